/*
 * Holds notification settings as shared static fields: service source names, queue names and mail
 * settings. setConstants loads the sender address and SMTP host and port from a DSCommonPropsBean
 * and then sets the initialized flag. genUniqueID derives an int ID from a sequence number or a
 * name.
 */
package com.cymelia.docushare.event.impl;

import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.io.Serializable;

public class NotifConstants {

    // Constants used in Notification service
    public static final String PROP_SELECTOR = "listenerID";
    // Event source for messaging......
    public static final String SVC_VIDXING	= "vindexingsvc";
    public static final String SVC_SUBSCRIPTION = "subscriptionsvc";
    public static final String SVC_SESSION = "session";
    public static final String SVC_WEBSERVLET = "webservlet";
    public static final String SVC_DSCLIENT = "dsclientsvc";
    public static final String SVC_DSARCHIVE = "dsarchive";
    public static final String SVC_CONTEXTSEARCH = "contextSearch";
    public static final String SVC_QTEST = "queuetest";
    public static final String SVC_TTEST = "topictest";				 			       

    public static String EM_FROM 	= "";	// "SiteName" <admin email>, set by setConstants
    public static String HTTP_HOST	= "";
    public static String SMTP_HOST	= "";
    public static String SMTP_PORT	= "25";

    // QUEUE names
    public static String QNAME_ERR	= "errorQ";
    public static String QNAME_IDX	= "indexingQ";
    public static String QNAME_IDX2	= "fulltextIndexQ";
    public static String QNAME_SUBS = "subscriptionQ";
    public static String QNAME_DAY  = "dayQ";
    public static String QNAME_WEEK	= "weekQ";
    public static String QNAME_SVC	= "serviceQ";
    public static String QNAME_EVT	= "notificationQ";
    public static String QNAME_DSARCHIVE = "dsarchiveQ";
    public static String QNAME_CONTEXTSEARCH = "contextSearchQ";
    public static String QNAME_SERVLET = "webservletQ";

    public static boolean initialized = false;

    public static void setConstants(Serializable xconfig) {
        if (xconfig instanceof DSCommonPropsBean) {
	    String ss = "";
	    String s = ((DSCommonPropsBean)xconfig).getSiteName();
	    // With site name Docs, ss becomes "Docs" plus a space, so EM_FROM reads "Docs"  <admin
	    // email> with two spaces; an empty site name gives " <admin email>".
	    if (s.length() > 0)
		ss = "\""+s+"\" ";
            EM_FROM = ss+" <" + ((DSCommonPropsBean)xconfig).getAdminEmail() + ">";
	    SMTP_HOST = ((DSCommonPropsBean)xconfig).getSMTP_HOST();
	    SMTP_PORT = ((DSCommonPropsBean)xconfig).getSMTP_PORT();
        }
        // This runs for any xconfig, so initialized can be true while the mail fields still hold
        // their defaults.
        initialized = true;
    }

    public static int genUniqueID(int objectType, int seqid) {
	// objectType plays no part; the sequence number is returned unchanged.
	return seqid;
    }
    public static int genUniqueID(int objectType, String name) {
	// A null name gives 0; any other name gives its String.hashCode, and objectType is not used.
	if (name == null) return 0;
	return name.hashCode();
    }

}
