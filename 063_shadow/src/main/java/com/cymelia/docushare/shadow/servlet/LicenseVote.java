/*
 * Carries a license-change vote: the shared OK instance permits the change, while any other
 * instance refuses it and carries a localized error message.
 */
package com.cymelia.docushare.shadow.servlet;

public class LicenseVote
{
  public static LicenseVote OK = new LicenseVote();

  public LicenseVote(String localizedErrorMsg) {
    canBeApplied = false;
    this.localizedErrorMsg = localizedErrorMsg;
  }

  private LicenseVote()
  {
    canBeApplied = true;
  }

  private boolean canBeApplied = true;
  private String localizedErrorMsg;

  public boolean isPermitted()
  {
    return canBeApplied;
  }

  public String getErrorMessage()
  {
    return localizedErrorMsg;
  }
}
