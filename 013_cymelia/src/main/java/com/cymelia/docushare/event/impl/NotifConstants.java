package com.cymelia.docushare.event.impl;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.notification.impl.NotificationPropertyBean;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;

public class NotifConstants {
 /**
  *  DocuShare service queue type constants
  */
  public final static String PROP_SELECTOR = "listenerID"; 
  public final static String SVC_VIDXING = "vindexingsvc"; 
  public final static String SVC_SUBSCRIPTION = "subscriptionsvc"; 
  public final static String SVC_SESSION = "session";
  public final static String SVC_WEBSERVLET = "webservlet";
  public final static String SVC_DSCLIENT = "dsclientsvc";
  public final static String SVC_DSARCHIVE = "dsarchive";
  public final static String SVC_CONTEXTSEARCH = "contextSearch";
  public final static String SVC_QTEST = "queuetest" ; //testing
  public final static String SVC_TTEST = "topictest" ; //testing
 /**
  * Message Queue logon constants 
  */
  public static String MQ_HOST = "localhost";
  /*
	* MQ_QCFACT is the name of the Queue Connection Factory
	*/
  public static String MQ_QCFACT = "DSQueueConnectionFactory"; 
  /*
	* MQ_TCFACT is the name of the Topic Connection Factory
	*/
  public static String MQ_TCFACT = "DSTopicConnectionFactory"; 
  /*
	* MQ_QCPORT is the name of the port to be used for
	* Queue Connection Factory communications
	*/
  public static String MQ_QCPORT = "7676"; 
  /*
	* MQ_TCPORT is the name of the port to be used for
	* Topic Connection Factory communications
	*/
  public static String MQ_TCPORT = "7676"; 
  /** 
	* MQ_ROUTER is the name of the router 
	*/
  public static String MQ_ROUTER = ""; 
  /** 
	* MQ_ADMIN is the admin user name required for logon to the message router 
	*/
  public static String MQ_ADMIN = "dsadmin";
  /** 
	* MQ_PASSWD is the password required for logon to the message router
	*/
  public static String MQ_PASSWD = "<MQ_PASSWORD>";
	/**
   * INITIAL_CONTEXT_FACTORY is the class used by the Naming Service
	 */
  public static String INITIAL_CONTEXT_FACTORY = 
		"com.sun.jndi.fscontext.RefFSContextFactory";
	/*
  * MQ_URL is the location of the shared administered object store
	*/
  public static String MQ_URL = new StringBuffer()
    .append("file:///").append(DSMainConstants.IMQ_DIR)
    .append(File.separator).append("var")
    .append(File.separator).append("instances").toString(); 
  /**
   * Email constants, set from the site configuration
   */
  public static String EM_FROM = "";
  public static String HTTP_HOST = "";
  public static String SMTP_HOST = "";
  public static String SMTP_PORT = "25";
  /**
   *  Queue names configured in the adminsitered object store
   */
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
  public static String TNAME_DSCLIENT = "dsclientT";
  public static String TNAME_DSCONFIG = "dsconfigT";
  /**
   * Parameters for subscription delivery.
   */
  public static int DailyHour = 0;
  public static int DailyMinute = 0;
  public static int WeeklyDay = Calendar.SUNDAY;
  public static int WeeklyHour = 0;
  public static int WeeklyMinute = 0;
  public static boolean initialized = false;

  /**
   * Overwrites the shared static settings, so every user in the JVM sees the new values. A null
   * argument or one of another class matches neither branch, yet still marks the class
   * initialized.
   */
  public static void setConstants( Serializable xconfig ) {
    if (xconfig instanceof NotificationPropertyBean) {
	    NotificationPropertyBean config = (NotificationPropertyBean)xconfig;
      MQ_ADMIN = config.getMQ_ADMIN();
      MQ_PASSWD = config.getMQ_PASSWD();
      MQ_ROUTER = config.getMQ_ROUTER();
      MQ_QCFACT = config.getMQ_QCFACT();
      MQ_TCFACT = config.getMQ_TCFACT();
      MQ_QCPORT = config.getMQ_QCPORT();
      MQ_TCPORT = config.getMQ_TCPORT();
      MQ_URL = config.getMQ_URL();
      INITIAL_CONTEXT_FACTORY = config.getINITIAL_CONTEXT_FACTORY();
      MQ_HOST = config.getMQ_HOST();
	    // The default queue names are passed as keys, so each lookup resolves the configured
	    // administered-object name for that queue.
	    QNAME_ERR= config.getMQ_ADMOBJ("errorQ");
	    QNAME_IDX= config.getMQ_ADMOBJ("indexingQ");
	    QNAME_SUBS= config.getMQ_ADMOBJ("subscriptionQ");
	    QNAME_DAY= config.getMQ_ADMOBJ("dayQ");
	    QNAME_WEEK= config.getMQ_ADMOBJ("weekQ");
	    QNAME_SVC= config.getMQ_ADMOBJ("serviceQ");
	    QNAME_EVT= config.getMQ_ADMOBJ("notificationQ");
	    QNAME_SERVLET = config.getMQ_ADMOBJ("webservletQ");
	    QNAME_DSARCHIVE = config.getMQ_ADMOBJ("dsarchiveQ");
	    QNAME_CONTEXTSEARCH = config.getMQ_ADMOBJ("contextSearchQ");
	    TNAME_DSCLIENT = config.getMQ_ADMOBJ("dsclientT");
	    TNAME_DSCONFIG = config.getMQ_ADMOBJ("dsconfigT");
      // parseInt throws NumberFormatException on a non-numeric or empty value. The fields assigned
      // above keep their new values and initialized stays false.
      DailyHour = Integer.parseInt(config.getDailyHour()); 
      DailyMinute = Integer.parseInt(config.getDailyMinute());
// NOTE: WeekDay is a numeric 1 - 7, starting with SUNDAY=1
      WeeklyDay = Integer.parseInt(config.getWeeklyDay());
      WeeklyHour = Integer.parseInt(config.getWeeklyHour());
      WeeklyMinute = Integer.parseInt(config.getWeeklyMinute()); 
    } else if (xconfig instanceof DSCommonPropsBean) {
      // The quoted name is added only for a non-empty site name, for example "\"Site\" " followed
      // by " <" and the admin email. An empty name leaves the From value starting with a space
      // before "<".
      String ss="";
      String s=((DSCommonPropsBean)xconfig).getSiteName();
      if (s.length() > 0)
        ss=new StringBuffer().append("\"").append(s).append("\" ").toString();
      EM_FROM = new StringBuffer()
        .append(ss).append(" <")
        .append(((DSCommonPropsBean)xconfig).getAdminEmail())
        .append(">").toString();
      SMTP_HOST = ((DSCommonPropsBean)xconfig).getSMTP_HOST();
      SMTP_PORT = ((DSCommonPropsBean)xconfig).getSMTP_PORT();
    }
    // Set after either branch and also when no branch matched, so it shows only that this method
    // ran to the end.
    initialized = true;
  }
  // The listener ID is the application ID itself.
  public static int genUniqueID(int types, int appSrcId) {
    // The types argument is ignored; the returned ID depends on appSrcId alone.
    return appSrcId;
  }

  public static int genUniqueID( int types, String appIdstr)
  {
    //hack: remove types from id
    return (appIdstr == null) ? 0 : appIdstr.hashCode();
  }
}
