package com.cymelia.docushare.amber.pages.common;

/**
 * A page implementing this is checked in MultithreadedAuthenticatedPage.authorize. The session
 * must have the returned code enabled, or the user is redirected to the login page.
 */
public interface LicenseCheckPage
{
  /**
   * returns the DocuShare license that the page requires
   */
  public long getDSLicenseCode();
}
