package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * Read-only scan mailbox settings from a MailagentBean, with the glyph scan flag gated by a global
 * check.
 */
public class MailagentScanAdminBean implements Serializable {

  private MailagentBean bean;

  /**
   * Constructs an MailagentScanAdminBean object...
   *
   *@param bean the bean
   */
  public MailagentScanAdminBean ( MailagentBean bean ) {
    this.bean = bean;
  }

  /**
   * Get the scanMailAddress property.
   *
   *@return the scanMailAddress value
   */
  public String getScanMailAddress() {
    return bean.getScanMailAddress();
  }

  /**
   * Get the scanMailUsername property.
   *
   *@return the scanMailUsername value
   */
  public String getScanMailUsername() {
    return bean.getScanMailLoginName();
  }

  /**
   * Get the scanMailPassword property.
   *
   *@return the scanMailPassword value
   */
  public String getScanMailPassword() {
    // The stored scan password is returned as is, not hidden like the basic mailbox password.
    return bean.getScanMailPassword();
  }

  /**
   * Get the scanBoxServer property.
   *
   *@return the scanBoxServer value
   */
  public String getScanBoxServer() {
    return bean.getScanMailHost();
  }

  /**
   * Get the scanBoxServerType property.
   *
   *@return the scanBoxServerType value
   */
  public String getScanBoxServerType() {
    return bean.getScanMailProtocol();
  }

  /**
   * Get the scanMailFolder property.
   *
   *@return the scanMailFolder value
   */
  public String getScanMailFolder() {
    return bean.getScanMailFolder();
  }

  /**
   * Get the enabledGlyphScanMail property.
   *
   *@return the enabledGlyphScanMail value
   */
  public boolean getEnabledGlyphScanMail() {
    // True only when the bean's flag passes isTrue and GlyphScanUtil also reports glyph scanning
    // enabled; either one false yields false.
    return MailagentBean.isTrue(bean.getEnabledGlyphScanMail()) &&
            GlyphScanUtil.isEnabled();
  }

  /**
   * Get the scanMailPollingInterval property.
   *
   *@return the scanMailPollingInterval value
   */
  public String getScanMailPollingInterval() {
    return bean.getScanMailPollingInterval();
  }

}
