package com.cymelia.docushare.shadow.servlet;

import org.jdom.Document;

/**
 * A voter consulted by LicenseImpl.setLicense before a license is changed. Implementations are
 * bound into a Guice set; the first vote that does not permit the change refuses it.
 */
public interface LicenseChangePermitted {
  /**
   * @param licenseName name of the license to change
   * @param proposedLicense the license that would be set
   * @return LicenseVote.OK to permit, or a vote carrying the reason for refusing
   */
  LicenseVote vote(String licenseName, Document proposedLicense);
}
