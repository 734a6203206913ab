package com.cymelia.docushare.ingester.impl.lister;

import org.jdom.Document;

/**
 * Acknowledges the source entity.
 * 
 * 
 */

public interface ZipXMLLoopback { 

  /**
   * Reports the status described by the given XML document back to the requester's callback service.
   * 
   * @param sURL the address of the requester's callback service
   * @param urlUsername the user name for authentication at the requester's callback service
   * @param urlPassword the password for authentication at the requester's callback service
   * @param externalLoopbackProxy the HTTP proxy host
   * @param proxyPort the HTTP proxy port
   * @param proxyUsername the HTTP proxy user name
   * @param proxyPassword the HTTP proxy password
   * @param xmlDocument the XML document to put into the body of the status report
   * @throws Exception if any problem happens during the call back.
   */
  public void acknowledge(String sURL,
                          String urlUsername,
                          String urlPassword,
                          String externalLoopbackProxy, 
                          String proxyPort,
                          String proxyUsername,
                          String proxyPassword,
                          Document xmlDocument) throws Exception;
}
