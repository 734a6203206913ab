/*
 * Loads the directory configuration and the localized labels and button texts used by the domain
 * administration page. process first fetches the configurable, then fills each label field from
 * the message bundle; before process runs, all of these fields are null. cleanup adds nothing
 * beyond the parent's.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This class contains the resources for the domain administration page
 */

public abstract class Domains extends ServicePage
  implements LicenseCheckPage
{

  protected IConfigurable configurable = null;
  protected Object[] sortedKeys = null;

  // Resource strings
  protected String nameLabel = null;
  protected String typeLabel = null;
  protected String subtreeEnabledLabel = null;
  protected String listenerEnabledLabel = null;
  protected String defaultDomainEnabledLabel = null;
  protected String ldapServerLabel = null;
  protected String authLocatorLabel = null;
  protected String dirLocatorLabel = null;
  protected String providerCombo = null;
  protected String delOption1 = null;
  protected String delOption2 = null;
  protected String back = null;
  protected String update = null;
  protected String apply = null;
  protected String refresh = null;

  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
    throws ServletException
  {
    // Fetched again on every call to process instead of being kept from an earlier request.
    configurable = getIConfigurable("directory", 2);

    // get resources
    nameLabel = getMessage("form.domain.name");
    // Each label is looked up by its message key on every request, overwriting the previous value.
    typeLabel = getMessage("form.type");
    subtreeEnabledLabel = getMessage("form.subtreeEnabled");
    listenerEnabledLabel = getMessage("form.listenerEnabled");
    defaultDomainEnabledLabel = getMessage("form.defaultDomainEnabled");
    ldapServerLabel = getMessage("form.ldapServer");
    authLocatorLabel = getMessage("form.domain.authLocator");
    dirLocatorLabel = getMessage("form.domain.dirLocator");
    providerCombo = getMessage("form.domain.providerCombo");
    apply = getMessage("button.apply");
    back = getMessage("button.back");
    update = getMessage("button.update");
    refresh = getMessage("button.refresh");
    delOption1 = getMessage("form.domain.delete.option1");
    delOption2 = getMessage("form.domain.delete.option2");
  }

  // LicenseCheckPage method
  public long getDSLicenseCode() {
       // Same fixed license code that ConvertInt2ExtUser reports.
       return 31L;
  }

  /**
   * Nothing is reset here; the configurable and labels are overwritten the next time process runs.
   */
  protected void cleanup() {
    super.cleanup();
  }

}
