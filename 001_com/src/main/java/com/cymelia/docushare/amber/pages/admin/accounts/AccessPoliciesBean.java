/*
 * Holds the site access, account authority, registry access and group authority values as plain
 * strings, each null until its setter runs, so AccessPoliciesPage can hand them to generateXML as
 * one object.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

public class AccessPoliciesBean {

  private String mSiteAccess = null;
  private String mAccountAuthority = null;
  /**
   * AccessPoliciesPage fills this field from the Amber settings without a domain argument, while
   * the other three come from the common properties for the current domain.
   */
  private String mRegistryAccess = null;
  private String mGroupAuthority = null;

  public AccessPoliciesBean() {
  }

  public String getSiteAccess() {
    return mSiteAccess;
  }

  public void setSiteAccess(String aSiteAccess) {
    mSiteAccess = aSiteAccess;
  }

  public String getAccountAuthority() {
    return mAccountAuthority;
  }

  public void setAccountAuthority(String aAccountAuthority) {
    mAccountAuthority = aAccountAuthority;
  }

  public String getGroupAuthority() {
    return mGroupAuthority;
  }

  public void setGroupAuthority(String aGroupAuthority) {
    mGroupAuthority = aGroupAuthority;
  }

  public String getRegistryAccess() {
    return mRegistryAccess;
  }

  public void setRegistryAccess(String registryAccess) {
    this.mRegistryAccess = registryAccess;
  }

}
