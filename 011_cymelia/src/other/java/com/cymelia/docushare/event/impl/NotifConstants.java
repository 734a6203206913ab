/*
 * Holds shared names and settings for the notification code as static fields: fixed service names,
 * plus server settings and queue names that any caller can reassign. setConstants copies the
 * sender address and SMTP settings from a DSCommonPropsBean. genUniqueID turns an application id
 * into the listener id that DSEventAdapter stores.
 */
package com.cymelia.docushare.event.impl;

import java.io.Serializable;

/**
 * This is an internal implementation class of DSEventAdapter.<br/>
 * <b>Note:</b><br/>This class is a proprietary class and is subject to change without notice.
 * @see com.cymelia.docushare.event.impl.DSEventAdapter
*/
public class NotifConstants {

  /* Session properties */
  public static final String PROP_SELECTOR = "listenerID";

  /* listeners */
  public static final String SVC_VIDXING = "vindexingsvc";
  public static final String SVC_SUBSCRIPTION = "subscriptionsvc";
  public static final String SVC_SESSION = "session";
  public static final String SVC_WEBSERVLET = "webservlet";
  public static final String SVC_DSCLIENT = "dsclientsvc";
  public static final String SVC_DSARCHIVE = "dsarchive";
  public static final String SVC_CONTEXTSEARCH = "contextSearch";
  public static final String SVC_QTEST = "queuetest";
  public static final String SVC_TTEST = "topictest";

  /* server properties */
  public static String EM_FROM = "";
  public static String HTTP_HOST = "";
  public static String SMTP_HOST = "";
  /**
   * These defaults hold until setConstants runs, and setConstants never updates HTTP_HOST.
   */
  public static String SMTP_PORT = "25";

  /* queue/topic names */
  public static String QNAME_ERR = "errorQ";
  public static String QNAME_IDX = "indexingQ";
  public static String QNAME_SUBS = "subscriptionQ";
  public static String QNAME_DAY = "dayQ";
  public static String QNAME_WEEK = "weekQ";
  public static String QNAME_SVC = "serviceQ";
  public static String QNAME_EVT = "notificationQ";

  public static String QNAME_DSARCHIVE = "dsarchiveQ";
  public static String QNAME_CONTEXTSEARCH = "contextSearchQ";
  public static String QNAME_SERVLET = "webservletQ";

  /* misc */
  public static boolean initialized = false;

  public static void setConstants(Serializable config) {
      if (config instanceof com.cymelia.docushare.impl.server.DSCommonPropsBean) {
          String ss="";
          String s=((com.cymelia.docushare.impl.server.DSCommonPropsBean)config).getSiteName();
          // getSiteName must not return null. Only a non-empty site name is quoted in: for site
          // Docs and admin email X the result is "Docs"  <X> with two spaces, and with an empty
          // site name just " <X>".
          if (s.length()>0) ss="\"" + s + "\" ";

      		NotifConstants.EM_FROM = ss
              + " <" + ((com.cymelia.docushare.impl.server.DSCommonPropsBean)config).getAdminEmail() + ">";

      		//for smtp sender
      		NotifConstants.SMTP_HOST = ((com.cymelia.docushare.impl.server.DSCommonPropsBean)config).getSMTP_HOST();
      		NotifConstants.SMTP_PORT = ((com.cymelia.docushare.impl.server.DSCommonPropsBean)config).getSMTP_PORT();
      }
      // Set even when config is not a DSCommonPropsBean, so true only means that setConstants was
      // called.
      initialized = true;
  }

  // returns the app defined ID; types are ignored
  public static int genUniqueID( int types, int appId)
  {
    return appId;
  }
  
  /**
   * Equal strings give equal ids, distinct strings can share a hash code and so an id, and the
   * types argument is unused.
   */
  public static int genUniqueID( int types, String appIdstr)
  {
    //hack: remove types from id
    return (appIdstr == null) ? 0 : appIdstr.hashCode();
  }
}
