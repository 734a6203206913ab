package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only view of the advanced settings; getters map to differently named MailagentBean
 * accessors, so renaming either side breaks the mapping.
 */
public class MailagentAdvancedAdminBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentAdvancedAdminBean object...
   *
   *@param bean the bean
   */
  public MailagentAdvancedAdminBean ( MailagentBean bean ) {
    this.bean = bean;
  }

  /**
   * Get the requireSignature property.
   *
   *@return the requireSignature value
   */
  public boolean getRequireSignature() {
    // Property name differs from the bean accessor: requireSignature reads the bean's signRequired
    // value.
    return bean.getSignRequired();
  }

  /**
   * Get the enableNotifications property.
   *
   *@return the enableNotifications value
   */
  public boolean getEnableNotifications() {
    return bean.getEnableNotifications();
  }

  /**
   * Get the notifySuccess property.
   *
   *@return the notifySuccess value
   */
  public boolean getNotifySuccess() {
    // notifySuccess comes from includeSuccessNotifications; it is read independently of
    // enableNotifications, so callers combine the two if needed.
    return bean.getIncludeSuccessNotifications();
  }

  /**
   * Get the emailBodyLocationsTrigger property.
   *
   *@return the emailBodyLocationsTrigger value
   */
  public String getEmailBodyLocationsTrigger() {
    return bean.getbodyCommand();
  }

  /**
   * Get the certificationRevocationListFile property.
   *
   *@return the certificationRevocationListFile value
   */
  public String getCertificationRevocationListFile() {
    return bean.getxcaCrlFile();
  }

  /**
   * Get the emailUploadLocationsTrigger property.
   *
   *@return the emailUploadLocationsTrigger value
   */
  public String getEmailUploadLocationsTrigger() {
    return bean.getuploadCommand();
  }

  /**
   * Get the emailAgentPollingInterval property.
   *
   *@return the emailAgentPollingInterval value
   */
  public String getEmailAgentPollingInterval() {
    // Interval is handed back as the raw String from the bean, without conversion to a number or
    // unit check.
    return bean.getMbxPollingInterval();
  }

  /**
   * Get the commandDelimiter property.
   *
   *@return the commandDelimiter value
   */
  public String getCommandDelimiter() {
    return bean.getCommandDelimiter();
  }

}
