package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only certificate and proxy settings drawn from a MailagentBean; the password getter never
 * exposes the bean's value.
 */
public class MailagentAdminCertificateBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentAdminCertificateBean object...
   *
   *@param bean the bean
   */
  public MailagentAdminCertificateBean ( MailagentBean bean ) {
    this.bean = bean;
  }

  /**
   * Get the emailAgentAccountCertificateFile property.
   *
   *@return the emailAgentAccountCertificateFile value
   */
  public String getEmailAgentAccountCertificateFile() {
    return bean.getdsPfx();
  }

  /**
   * Hide the emailAgentAccountCertificatePassword property.
   *
   *@return always null
   */
  public String getEmailAgentAccountCertificatePassword() {
    // Returns null no matter what is set, so the certificate password is never read back through
    // this view.
    return null;
  }

  /**
   * Get the emailAgentProxyAddress property.
   *
   *@return proxyAddr the emailAgentProxyAddress value
   */
  public String getEmailAgentProxyAddress() {
    return bean.getProxyAddr();
  }

  /**
   * Get the emailAgentProxyPort property.
   *
   *@return proxyPort the emailAgentProxyPort value
   */
  public String getEmailAgentProxyPort() {
    // Port is passed through as a String with no parsing or range check.
    return bean.getProxyPort();
  }


}
