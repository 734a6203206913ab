package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only view over a MailagentBean for the account settings; each getter delegates to the
 * wrapped bean, so values reflect that bean's current state.
 */
public class MailagentAccountAdminBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentAccountAdminBean object...
   *
   *@param bean the bean
   */
  public MailagentAccountAdminBean ( MailagentBean bean ) {
    // Stored as given with no null check; any getter then fails if bean is null.
    this.bean = bean;
  }

  /**
   * Get the emailAgentDSUserHandle property.
   *
   *@return the emailAgentDSUserHandle value
   */
  public String getEmailAgentDSUserHandle() {
    return bean.getdsUserHandle();
  }

  /**
   * Get the defaultCollection property.
   *
   *@return the defaultCollection value
   */
  public String getDefaultCollection() {
    return bean.getdsDefaultCollectionString();
  }
}
