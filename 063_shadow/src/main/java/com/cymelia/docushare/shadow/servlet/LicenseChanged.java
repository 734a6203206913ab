package com.cymelia.docushare.shadow.servlet;

import org.jdom.Document;

/**
 * Told of a license after it has been set (see LicenseImpl.setLicense). Implementations are
 * bound into a Guice set (ServletModule) and each is notified in turn.
 */
public interface LicenseChanged {
  /**
   * @param licenseName name of the license that changed, e.g. "server"
   * @param oldLicense the license in force before the change
   * @param newLicense the license now in force
   */
  void notify(String licenseName, Document oldLicense, Document newLicense);
}
