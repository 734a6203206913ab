package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only CA certificate settings from a MailagentBean.
 */
public class MailagentCACertificateBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentCACertificateBean object...
   *
   *@param bean the bean
   */
  public MailagentCACertificateBean ( MailagentBean bean ) {
    this.bean = bean;
  }

  /**
   * Get the CACertificateFile property.
   *
   *@return the CACertificateFile value
   */
  public String getCACertificateFile() {
    return bean.getcaAuthorityP12();
  }

  /**
   * Get the CACertificateDisplayName property.
   *
   *@return the CACertificateDisplayName value
   */
  public String getCACertificateDisplayName() {
    return bean.getcaAuthorityAlias();
  }

  /**
   * Get the CACertificatePassword property.
   *
   *@return the CACertificatePassword value
   */
  public String getCACertificatePassword() {
    // Unlike the other admin beans, this getter passes the stored password straight through rather
    // than returning null.
    return bean.getcaAuthorityP12Password();
  }
}
