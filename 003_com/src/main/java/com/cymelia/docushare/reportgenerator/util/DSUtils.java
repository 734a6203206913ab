/*
 * Static helpers that open an admin session from property settings, list the repository's root
 * objects or their handles in handle order, and build web addresses from the URL info that
 * DSConnect returns for "DSWebServlet". Each method catches its own checked failures, logs them
 * and returns a fallback instead of throwing: a null session, a partial or empty list, or an empty
 * string. Callers must therefore check results before use. getURLLink, getContextRoot and getDSWeb
 * each make their own DSConnect call and share no state; getURLLink also passes its assembled
 * address through removePort.
 */
package com.cymelia.docushare.reportgenerator.util;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.reportgenerator.comparator.DSObjectHandleComparator;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This is a utility class to get the common objects and common data from DocuShare Object
 *
 */
public class DSUtils {

  /**
   * This method creates an admin session using the server, domain and user settings from the properties.
   * 
   * 
   */
  public static DSAdminSession getAdminSession(LogWriter logger) {

    DSAdminSession adminSession = null;
    try {

      String dsHost = PropertyManager.getProperty("dshost");
      String port = PropertyManager.getProperty("dsport");
      // Integer.parseInt throws NumberFormatException when the port property is missing or not
      // numeric, and the broad catch below turns that into a null return.
      int dsPort = Integer.parseInt(port);
      String dsDomain = PropertyManager.getProperty("dsdomain");
      String dsUser = PropertyManager.getProperty("dsuser");
      DSServer dsServer = DSFactory.createServer(dsHost, dsPort);
      String dsPwd = PropertyManager.getProperty("dspassword");
      // The cast assumes the created session is an admin session; a ClassCastException or a login
      // failure is caught below like any other error.
      adminSession = (DSAdminSession) dsServer.createSession(dsDomain, dsUser, dsPwd, "LCM");
    }
    catch (Exception ex) {
      logger.write("Exception in getAdminSession in Report Generator: ", 1, ex);
    }
    // Null whenever any step above failed, so callers must test for null before using the session.
    return adminSession;
  }

  /**
   * This method returns the list of root objects, sorted by handle
   * 
   * @param dssession
   * @return
   */
  public static List<DSObject> getRootObjects(DSSession dssession) {
    List<DSObject> rootList = new ArrayList<DSObject>();

    try {
      DSObjectIterator objIterator = dssession.rootObjects(DSSelectSet.NO_PROPERTIES);
      while (objIterator.hasNext()) {
        try {
          DSObject rootObject = objIterator.nextObject();
          rootList.add(rootObject);
        }
        catch (DSAuthorizationException e) {
          // An authorization failure skips only that object and iteration continues; it is logged
          // only when LOGLEVEL exceeds 2, so the result can silently omit roots the session may
          // not read.
          if (ReportGeneratorConstants.LOGLEVEL > 2) {
            ReportGeneratorConstants.getLogger().write("Authorization exception in getRootObjects is ", 9, e);
          }
        }
      }
    }
    catch (DSException dse) {
      // A DSException ends the loop early, but the objects gathered so far are still sorted and
      // returned, so an empty list can mean either no roots or a failure.
      ReportGeneratorConstants.getLogger().write("The DSException in getRootObjects is ", 1, dse);
    }
    Collections.sort(rootList, new DSObjectHandleComparator());
    return rootList;
  }

  /**
   * This method derives the handle from each root object, adds it to the list and returns the sorted list
   * 
   * @param dssession
   * @return
   */
  public static List<DSHandle> getRootHandles(DSSession dssession) {
    List<DSHandle> rootList = new ArrayList<DSHandle>();

    try {
      DSObjectIterator objIterator = dssession.rootObjects(DSSelectSet.NO_PROPERTIES);
      while (objIterator.hasNext()) {
        try {
          DSObject rootObject = objIterator.nextObject();
          // Only the handle is kept; the object itself is discarded after this call.
          rootList.add(rootObject.getHandle());
        }
        catch (DSAuthorizationException e) {
          if (ReportGeneratorConstants.LOGLEVEL > 2) {
            ReportGeneratorConstants.getLogger().write("Authorization exception in getRootHandles is ", 9, e);
          }
        }
      }
    }
    catch (DSException dse) {
      ReportGeneratorConstants.getLogger().write("The DSException in getRootHandles is ", 1, dse);
    }
    // The same comparator sorts DSHandle values here and DSObject values in getRootObjects, which
    // compiles only if it compares a common supertype of both.
    Collections.sort(rootList, new DSObjectHandleComparator());
    return rootList;
  }

  /**
   * This method returns the base URL (protocol, server name and port) of the DocuShare web server
   * 
   * @return String URL
   */
  public static String getURLLink() {
    StringBuffer sb = new StringBuffer();
    String DSServerURL = "";
    try {
      DSURLInfo urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
      // A null result is logged and turned into an empty string rather than an exception.
      if (urlInfo != null) {
        sb.append(urlInfo.getProtocol());
        sb.append("://");
        sb.append(urlInfo.getServerName());
        sb.append(":");
        sb.append(urlInfo.getPort());
        DSServerURL = removePort(sb.toString(), urlInfo.getProtocol(), urlInfo.getPort());
        return DSServerURL;
      }
      else {
        ReportGeneratorConstants.getLogger().write("URLInfo object is null from DSConnect", 1);
        return "";
      }
    }
    catch (RemoteException e) {
      ReportGeneratorConstants.getLogger().write("Exception 1 in getURLLink():", 1, e);
      return "";
    }
    catch (NotBoundException e) {
      ReportGeneratorConstants.getLogger().write("Exception 2 in getURLLink():", 1, e);
      return "";
    }
    catch (DSException e) {
      ReportGeneratorConstants.getLogger().write("Exception 3 in getURLLink():", 1, e);
      return "";
    }
  }

  public static String getContextRoot() {
    String dsContextRoot = "/docushare/";
    try {
      DSURLInfo urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
      // On success the servlet path from the URL info is returned; each caught failure returns an
      // empty string, which callers must handle.
      dsContextRoot = urlInfo.getServletPath();
      return dsContextRoot;

    }
    catch (RemoteException e) {
      ReportGeneratorConstants.getLogger().write("Exception 1 in getContextRoot():", 1, e);
      return "";
    }
    catch (NotBoundException e) {
      ReportGeneratorConstants.getLogger().write("Exception 2 in getContextRoot():", 1, e);
      return "";
    }
    catch (DSException e) {
      ReportGeneratorConstants.getLogger().write("Exception 3 in getContextRoot():", 1, e);
      return "";
    }
  }

  /**
   * This method returns the dsweb command base of DocuShare
   * 
   * @return String
   */
  public static String getDSWeb() {
    String dsWeb = "/docushare/dsweb/";
    try {
      DSURLInfo urlInfo = (DSURLInfo) DSConnect.connect("DSWebServlet", ServiceLocator.OPS);
      // Same lookup as getContextRoot, but returns the command base; failures again yield an empty
      // string.
      dsWeb = urlInfo.getCommandBase();
      return dsWeb;

    }
    catch (RemoteException e) {
      ReportGeneratorConstants.getLogger().write("Exception 1 in getDSWeb():", 1, e);
      return "";
    }
    catch (NotBoundException e) {
      ReportGeneratorConstants.getLogger().write("Exception 2 in getDSWeb():", 1, e);
      return "";
    }
    catch (DSException e) {
      ReportGeneratorConstants.getLogger().write("Exception 3 in getDSWeb():", 1, e);
      return "";
    }
  }

  /**
   * This method checks and removes the port from the URL
   */
  private static String removePort(String s, String protocol, int portNum) {
    // pn holds the ":port" text to strip; it is set only for port 80 with http or https, 443 with
    // https, and 8080 with https, all compared case-insensitively.
    String pn = "";
    if ((portNum == 80) && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))) {
      pn = ":80";
    }
    else if ((portNum == 443) && (protocol.equalsIgnoreCase("https"))) {
      pn = ":443";
    }
    else if ((portNum == 8080) && (protocol.equalsIgnoreCase("https"))) {
      pn = ":8080";
    }
    else {
      // Any other protocol and port pair leaves the address unchanged.
      return s;
    }
    int idx = s.indexOf(pn);
    if (idx < 0) {
      return s;
    }
    return (s.substring(0, idx)) + (s.substring(idx + pn.length(), s.length()));
  }
}
