package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only view of the mail server alias file settings from a MailagentBean.
 */
public class MailagentEmailServerIntegrationBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentEmailServerIntegrationBean object...
   *
   *@param bean the bean
   */
  public MailagentEmailServerIntegrationBean ( MailagentBean bean ) {
    this.bean = bean;
  }

  /**
   * Get the enableEmailServerAliasFile property.
   *
   *@return the enableEmailServerAliasFile value
   */
  public boolean getEnableEmailServerAliasFile() {
    // Flag is returned independently of aliasFilePath; a path may be set while the feature is off.
    return bean.getEnableEmailServerAliasFile();
  }

  /**
   * Get the aliasFilePath property.
   *
   *@return the aliasFilePath value
   */
  public String getAliasFilePath() {
    return bean.getaliasFilePath();
  }

  /**
   * Get the integratedMailDomain property.
   *
   *@return the integratedMailDomain value
   */
  public String getIntegratedMailDomain() {
    return bean.getIntegratedMailDomain();
  }

}
