package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only basic mailbox settings from a MailagentBean; the password is deliberately hidden.
 */
public class MailagentBasicAdminBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentBasicAdminBean object...
   *
   *@param bean the bean
   */
  public MailagentBasicAdminBean ( MailagentBean bean ) {
    this.bean = bean;
  }

  /**
   * Get the dedicatedEmailAddress property.
   *
   *@return the dedicatedEmailAddress value
   */
  public String getDedicatedEmailAddress() {
    return bean.getEmailAddress();
  }

  /**
   * Get the emailAddressUsername property.
   *
   *@return the emailAddressUsername value
   */
  public String getEmailAddressUsername() {
    return bean.getMailboxLoginName();
  }

  /**
   * Hide the emailAddressPassword property.
   *
   *@return always null
   */
  public String getEmailAddressPassword() {
    // Always null, so the mailbox password never leaves the bean through this view.
    return null;
  }

  /**
   * Get the emailAddressServer property.
   *
   *@return the emailAddressServer value
   */
  public String getEmailAddressServer() {
    return bean.getMailHost();
  }

  /**
   * Get the emailAddressServerType property.
   *
   *@return the emailAddressServerType value
   */
  public String getEmailAddressServerType() {
    return bean.getmailProtocol();
  }

  /**
   * Get the mailFolder property for unattended mail.
   *
   *@return the mailFolder value
   */
  public String getMailFolder() {
    return bean.getmailFolder();
  }

  /**
   * Get the enableEmailagent property.
   *
   *@return the enableEmailagent value
   */
  public boolean getEnableEmailagent() {
    // The bean holds this flag in a form that needs MailagentBean.isTrue to become a boolean,
    // unlike the boolean accessors used elsewhere.
    return MailagentBean.isTrue( bean.getEnableEmailagent() );
  }

}
