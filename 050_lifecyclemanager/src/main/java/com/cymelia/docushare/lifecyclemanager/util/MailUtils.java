/*
 * Builds and sends lifecycle-policy notification e-mails that list the objects a policy matched,
 * either as an HTML table in the body or as a CSV attachment with a short HTML summary body.
 * SendNotification loads the matched object handles from DBManager and splits them into pages of
 * NO_OF_SEARCH_RESULTS_IN_ONE_GO. For each page it chains a summary builder, a column-header
 * builder and a row builder, then passes the text to sendNotificationMail. In HTML mode that order
 * is required, because the summary opens the tables that the row builder closes. After a
 * non-preview run it can repeat the paging per object owner, grouping handles by the owner's
 * e-mail address.
 */
package com.cymelia.docushare.lifecyclemanager.util;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.dbo.DBManager;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Raw TreeMap, HashMap, Iterator and Map.Entry are used in the object-map and owner-grouping
 * loops, and their values are cast to List<String>, so these warnings are silenced for the whole
 * class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MailUtils
{
	  // Quote character that wraps every CSV field written by the CSV row builder; a quote inside
	  // a field is doubled with csvDoubleQuotes, the usual CSV convention, so a title a "b" c is
	  // written as "a ""b"" c".
	  public static final String csvEscChar = "\"";
	  public static final String csvDoubleQuotes = "\"\"";
	  // Field separator; every header and data cell, including the last one on a line, is followed
	  // by it, so each CSV line ends with a trailing comma before its newline.
	  public static final String csvComma = ",";


	// Builds a comma-separated recipient string from a comma-separated list of user or group
	// handles plus an optional extra address string. Each non-blank handle is resolved with
	// DSUtils.getUserEmail and appended exactly as returned; the messaging string is used only
	// when longer than one character and is followed by a comma. formbeanObj is not read, and both
	// string arguments must be non-null because their lengths are read.
	public static String getEmailList(DSSession session, String userGroupHandleParam,String messaging, LifeCycleFormBean formbeanObj) throws DSException, DSAuthorizationException {
		String email="";
		StringTokenizer ugHandles;
		String strLoginPricipal=null;
		DSHandle ughdl;

		// An empty handle string skips the tokenizer and falls through to the messaging-only
		// branch.
		if (userGroupHandleParam.length() > 0){
			ugHandles = new StringTokenizer(userGroupHandleParam, ",");
			while (ugHandles.hasMoreTokens()) {
				// Tokens are trimmed, so " a , b " yields handles a and b, and a token made only
				// of spaces is skipped by the check below.
				strLoginPricipal=ugHandles.nextToken().trim();
				if(strLoginPricipal!=null && !strLoginPricipal.equals("")){
					ughdl= new DSHandle(strLoginPricipal);
					// No separator is added between resolved addresses here.
					email = email + DSUtils.getUserEmail(session, ughdl);
				}
			}
			// A messaging value of zero or one character is ignored.
			if (messaging.length() > 1) {
	            email = email + messaging + ",";
	         }
		}
		else if (messaging.length() > 1) {
			email = messaging + ",";
        }

		// Drops the final character, which is the comma added after messaging when messaging was
		// used. Only strings longer than two characters are trimmed: with no handles and messaging
		// "ab", email is "ab," (three characters) and becomes "ab".
		if (email != null) {
			int length=email.length();
			if (length>2) {
				email = email.substring(0, length-1);
			}
		}
		return email;
	}

	// Starts the HTML body for one page: inline styles, the outer report table, summary rows and,
	// unless it returns early, a nested results table with its first header cells. The returned
	// string ends inside open table, row and header elements, which
	// getMailColumnHeadersByObjectType extends and getLaterMailContentFromSearchResultTable
	// closes. Only in the preview-with-no-results case does it return summary rows alone, which
	// are then sent as the whole body.
	private static String getInitialMailContents(DSSession ses, LifeCycleFormBean formBeanObj, ThirdPartyMessageDB lifeCycleMessageObj,
			int pageNo, int noOfResultsInDB, Locale currentLocale,boolean expiredDocuments,String previewOrRunNow,String policyAction){
	    String result = "<html> <head>";
	    result = result + " <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=us-ascii\">";
	    result = result + "<style>";
	    // Empty configured font values fall back to Arial and 12, and the chosen values are
	    // repeated in the body, th and td style rules.
	    String fontFamily = LifecycleManagerConstants.MAIL_FONT_FAMILY.length() > 0 ? LifecycleManagerConstants.MAIL_FONT_FAMILY : "Arial";
	    String fontSize = LifecycleManagerConstants.MAIL_FONT_SIZE.length() > 0 ? LifecycleManagerConstants.MAIL_FONT_SIZE : "12";
	    result += "body{font-size:"+fontSize+"; font-family:"+fontFamily+";}";
	    result += "hr{border:none;background-color:#e6e6e6;color:#e6e6e6;height:1px;}";
	    result += "a:active { color:#4C67BF; text-decoration:none; } a:link { color:#4C67BF; text-decoration:none; } ";
	    result += "a:visited { color:#4C67BF; text-decoration:none; }a:hover { color:#789AD1; text-decoration:underline; }";
	    result += ".report th, .report td{color: #003366; font-family:"+fontFamily+"; margin:0;padding:3px 5px;border-bottom:1px solid #f3f3f3;}";
	    result += ".report th {background: #ECF0F7;border-bottom:1px solid #d8e0ee; font-size:"+fontSize+"; }";
	    result += ".report td{vertical-align:top; font-size:"+fontSize+";}";
	    result += "</style></head>";
	    result = result + "<body>";
	    result = result + "<table align=\"left\" border=\"0\" class=\"report\" width=\"100%\" cellspacing=\"4\">";

		// Page count is the ceiling of results over the batch size: with a batch size of 50 and
		// 120 results, 120/50 is 2 and the remainder of 20 raises it to 3.
		int NoOfMailsToBeSent=noOfResultsInDB/LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if(noOfResultsInDB%LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO>0){
			NoOfMailsToBeSent++;
		}

		// Every page reports a full batch except the last when there is a remainder; in the
		// example pages 1 and 2 report 50 and page 3 reports 20. A count that divides evenly
		// reports a full batch on every page.
		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;

		if((noOfResultsInDB%LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO>0) && (pageNo==NoOfMailsToBeSent)){
			noOfObjectsInThisNotification=noOfResultsInDB%LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		}
		String searchObject=formBeanObj.getSearchObject();
        // Localized label of the searched object class, passed as an argument to several message
        // templates below.
        String classLabel=DSObjectPropertyManager.getClasslabel(ses, currentLocale, searchObject);
        String[] allClasslabels = new String[]{classLabel};
        // The configured action; the branches below compare it with the notification, event and
        // both message keys, and for both they also consult policyAction to pick the wording.
        String policyAction1=formBeanObj.getEventNotificationBoth();

        // Preview mode adds a timestamp row, an optional next-run row and an action-specific count
        // row; any other mode, including null, gets only the generic total row.
        if((previewOrRunNow!=null) && (previewOrRunNow.equals("")==false) && (previewOrRunNow.equalsIgnoreCase("Preview"))){
        	// Current time formatted with the locale's date_time_long3 pattern, used as the
        	// argument of the preview message.
        	String dateFormat = DateUtils.getDateFormatFromLocaleForJava("date_time_long3", currentLocale);
            DateFormat formatter = new SimpleDateFormat(dateFormat,currentLocale);
        	Calendar ruuNowTimeCalender=Calendar.getInstance();
            String currentDateTime=formatter.format(ruuNowTimeCalender.getTime());
            String[] current_date_time = new String[]{currentDateTime};
            String formattedNextRunDate=formBeanObj.getNextRunDate();
        	try{
        	   if(formattedNextRunDate!=null && !formattedNextRunDate.equals("")){
        	     // Normalises the stored next-run date by parsing and re-formatting it with the
        	     // same pattern; if parsing fails the exception is logged and the stored text is
        	     // shown unchanged.
        	     formattedNextRunDate=formatter.format(formatter.parse(formattedNextRunDate));
        	   }
        	} catch(Exception e){
        	   LifecycleManagerLogs.logger.error("Exception while parsing dates in MailUtils in getInitialMailContents(): ", e);
        	}
        	// With zero results the count above would still be a full batch, because 0 % batch is
        	// 0 and the remainder branch is skipped, so it is forced to 0 for the preview count
        	// rows.
        	if(noOfResultsInDB==0){
        		noOfObjectsInThisNotification=0;
        	}
        	String[] next_run_date_time = new String[]{formattedNextRunDate};
        	// Each two-element array fills a template with an action phrase and the class label.
        	String[] eventAction = new String[]{(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_only_event",currentLocale))),classLabel};
            String[] notificationAction = new String[]{(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_notification",currentLocale))),classLabel};
            String[] sendBothAction = new String[]{(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_both",currentLocale))),classLabel};
    	    result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +  AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.policy_preview_msg",current_date_time,currentLocale)) + "</b></td></tr>";
            if(formattedNextRunDate!=null && !formattedNextRunDate.equals("")){
            result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.next_run_time_msg",next_run_date_time,currentLocale)) + "</b></td></tr>";
            }
	        // At most one of these four count rows is added: notification, event, or both split by
	        // policyAction into NotificationOrBoth and EventOrBoth, which reuse the notification
	        // and event templates with the send_both phrase.
	        if(policyAction1.equalsIgnoreCase("lifeCycleManager.notification")){
		        result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification",notificationAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
			}
		    if(policyAction1.equalsIgnoreCase("lifeCycleManager.event")){
		    	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event",eventAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
	        }
		    if(policyAction1.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("NotificationOrBoth")){
		    	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification",sendBothAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
		    }
		    if(policyAction1.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("EventOrBoth")){
		    	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event",sendBothAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
		 	}
		    // Added only when the caller marks the run as an expiry check.
		    if(noOfResultsInDB==0 && expiredDocuments){
			    result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.no_expired_objects",allClasslabels,currentLocale)) + "</U></i></td></tr>";
			}
	        // With no results in preview mode, only the title and description rows follow and the
	        // method returns early, so no results table or column headers are opened.
	        if(noOfResultsInDB==0){
	        	 if(formBeanObj.getPolicyTitle()!=null){
	           		result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td></tr>";
	           	  }
	              if(formBeanObj.getDescription()!=null){
	                 result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + lifeCycleMessageObj.get("prop.Object.description", currentLocale) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td></tr>";
	              }
	              return result;
	        }
		}else{
			 // Non-preview runs show the generic total with this page's count, for example 20 on
			 // the last page of the 120-result case.
			 result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs",allClasslabels,currentLocale)) + "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
		}
		if (expiredDocuments) {
		                result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.following_expired_objects",allClasslabels,currentLocale)) + "</U></i></td></tr>";
		}

		if(formBeanObj.getPolicyTitle()!=null){
	       result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td></tr>";
	    }
		if(formBeanObj.getDescription()!=null){
        	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + lifeCycleMessageObj.get("prop.Object.description", currentLocale) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td></tr>";
        }
		// Opens a nested table inside a two-column cell of the outer table; its header row starts
		// with the title column.
		result = result + "<tr> <td valign=\"top\" colspan=\"2\">";
		result = result + "<table border=\"0\" width=\"100%\">";
		result = result + "<tr><th align=\"left\">" + DSObjectPropertyManager.getPropertyLabel(ses,formBeanObj.getSearchObject()+".title",null) + "</th>";
		// Blank header above the action-icon column written by
		// getLaterMailContentFromSearchResultTable.
		result = result + "<th></th>";

        // The property shown in the third column depends on the configured action: the
        // notification property for notification policies, otherwise the event property, including
        // for both.
        String propName=formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent();
        String propLabel = DSObjectPropertyManager.getPropertyLabel(ses,formBeanObj.getSearchObject()+"."+propName,null);
		result = result+"<th align=\"left\">"+propLabel+"</th>";

		// Returns with the header row still open so getMailColumnHeadersByObjectType can append
		// further th cells.
		return result;
	}

	// Builds th cells for the generic notification column list from FileUtils, skipping properties
	// whose label is an empty string. The bean, message database and locale are not read.
	private static String getMailColumnHeaders(DSSession ses,LifeCycleFormBean formBeanObj, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale){
		String result="";
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumns();
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
		while(listIterator.hasNext()){
			String value=listIterator.next();
			String propertyLabel = DSObjectPropertyManager.getPropertyLabel(ses, value, null);
			if(!propertyLabel.equals("")){
			   result = result +"<th align=\"left\">"+propertyLabel +"</th>";
			}
		}
		return result;
	}

	// Appends a th for each column configured for the searched object type, in configured order,
	// skipping the property already shown in the fixed third column. An entry such as
	// DSDocument.title is compared as title; an entry with no dot is compared whole, since indexOf
	// gives -1 and substring(0) keeps everything. A null configured list yields an empty string.
	private static String getMailColumnHeadersByObjectType(DSSession ses, LifeCycleFormBean formBeanObj, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale)
	{
		String sSearchObejct=formBeanObj.getSearchObject();
		String result="";
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(sSearchObejct);
		if(columnsInNotificationFromPropFile==null){
			return result;
		}

		String propertyName=formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent();
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
		String propertyLabel=null;
		while(listIterator.hasNext()){
		   String value=listIterator.next();
	   	   String objPropName = value.substring(value.indexOf(".") + 1);
		   // This skip mirrors the one in both row builders; without it the header and data cells
		   // would fall out of line.
		   if(propertyName.equals(objPropName.trim())){
			continue;
           }
           propertyLabel = DSObjectPropertyManager.getPropertyLabel(ses,value,null);
           // Columns whose label is empty get no header cell.
           if(!propertyLabel.equals("")){
              result = result + "<th align=\"left\">"+ propertyLabel +"</th>";
            }
        }
		return result;
     }

	// CSV-mode counterpart of getInitialMailContents with the same styles and summary rows, but it
	// opens no nested results table because the object rows go into the attachment. Callers send
	// the returned string as the message body as it stands.
	private static String getInitialMailContentsCSV(DSSession ses, LifeCycleFormBean formBeanObj, ThirdPartyMessageDB lifeCycleMessageObj, int pageNo, int noOfResultsInDB, Locale currentLocale,boolean expiredDocuments,String previewOrRunNow,String policyAction){
	    String result = "<html> <head>";
	    result = result + " <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=us-ascii\">";
	    result = result + "<style>";
	    String fontFamily = LifecycleManagerConstants.MAIL_FONT_FAMILY.length() > 0 ? LifecycleManagerConstants.MAIL_FONT_FAMILY : "Arial";
	    String fontSize = LifecycleManagerConstants.MAIL_FONT_SIZE.length() > 0 ? LifecycleManagerConstants.MAIL_FONT_SIZE : "12";
	    result += "body{font-size:"+fontSize+"; font-family:"+fontFamily+";}";
	    result += "hr{border:none;background-color:#e6e6e6;color:#e6e6e6;height:1px;}";
	    result += "a:active { color:#4C67BF; text-decoration:none; } a:link { color:#4C67BF; text-decoration:none; } ";
	    result += "a:visited { color:#4C67BF; text-decoration:none; }a:hover { color:#789AD1; text-decoration:underline; }";
	    result += ".report th, .report td{color: #003366; font-family:"+fontFamily+"; margin:0;padding:3px 5px;border-bottom:1px solid #f3f3f3;}";
	    result += ".report th {background: #ECF0F7;border-bottom:1px solid #d8e0ee; font-size:"+fontSize+"; }";
	    result += ".report td{vertical-align:top; font-size:"+fontSize+";}";
	    result += "</style></head>";
	    result = result + "<body>";
	    result = result + "<table align=\"left\" border=\"0\" class=\"report\" width=\"100%\" cellspacing=\"4\">";

		// Same page arithmetic as getInitialMailContents; the reported count matches the slice
		// that getLaterMailContentFromSearchResultTableCSV writes for the page.
		int NoOfMailsToBeSent=noOfResultsInDB/LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if(noOfResultsInDB%LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO>0){
			NoOfMailsToBeSent++;
		}

		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;

		if((noOfResultsInDB%LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO>0) && (pageNo==NoOfMailsToBeSent)){
			noOfObjectsInThisNotification=noOfResultsInDB%LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		}
		String searchObject=formBeanObj.getSearchObject();
        String classLabel=DSObjectPropertyManager.getClasslabel(ses, currentLocale, searchObject);
        String[] allClasslabels = new String[]{classLabel};
        String policyAction1=formBeanObj.getEventNotificationBoth();

        // Preview branch identical to the HTML version, including the early return when nothing
        // matched.
        if((previewOrRunNow!=null) && (previewOrRunNow.equals("")==false) && (previewOrRunNow.equalsIgnoreCase("Preview"))){
        	String dateFormat = DateUtils.getDateFormatFromLocaleForJava("date_time_long3", currentLocale);
            DateFormat formatter = new SimpleDateFormat(dateFormat,currentLocale);
        	Calendar ruuNowTimeCalender=Calendar.getInstance();
            String currentDateTime=formatter.format(ruuNowTimeCalender.getTime());
            String[] current_date_time = new String[]{currentDateTime};
            String formattedNextRunDate=formBeanObj.getNextRunDate();
        	try{
        	   if(formattedNextRunDate!=null && !formattedNextRunDate.equals("")){
        	     formattedNextRunDate=formatter.format(formatter.parse(formattedNextRunDate));
        	   }
        	} catch(Exception e){
        	   LifecycleManagerLogs.logger.error("Exception while parsing dates in MailUtils in getInitialMailContents(): ", e);
        	}
        	if(noOfResultsInDB==0){
        		noOfObjectsInThisNotification=0;
        	}
        	String[] next_run_date_time = new String[]{formattedNextRunDate};
        	String[] eventAction = new String[]{(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_only_event",currentLocale))),classLabel};
            String[] notificationAction = new String[]{(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_notification",currentLocale))),classLabel};
            String[] sendBothAction = new String[]{(AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_both",currentLocale))),classLabel};
    	    result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +  AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.policy_preview_msg",current_date_time,currentLocale)) + "</b></td></tr>";
            if(formattedNextRunDate!=null && !formattedNextRunDate.equals("")){
            result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.next_run_time_msg",next_run_date_time,currentLocale)) + "</b></td></tr>";
            }
	        if(policyAction1.equalsIgnoreCase("lifeCycleManager.notification")){
		        result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification",notificationAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
			}
		    if(policyAction1.equalsIgnoreCase("lifeCycleManager.event")){
		    	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event",eventAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
	        }
		    if(policyAction1.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("NotificationOrBoth")){
		    	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification",sendBothAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
		    }
		    if(policyAction1.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("EventOrBoth")){
		    	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event",sendBothAction,currentLocale))+ "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
		 	}
		    if(noOfResultsInDB==0 && expiredDocuments){
			    result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.no_expired_objects",allClasslabels,currentLocale)) + "</U></i></td></tr>";
			}
	        if(noOfResultsInDB==0){
	        	 if(formBeanObj.getPolicyTitle()!=null){
	           		result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td></tr>";
	           	  }
	              if(formBeanObj.getDescription()!=null){
	                 result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + lifeCycleMessageObj.get("prop.Object.description", currentLocale) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td></tr>";
	              }
	              return result;
	        }
		}else{
			 result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs",allClasslabels,currentLocale)) + "&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td></tr>";
		}
		if (expiredDocuments) {
		                result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.following_expired_objects",allClasslabels,currentLocale)) + "</U></i></td></tr>";
		}

		if(formBeanObj.getPolicyTitle()!=null){
	       result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td></tr>";
	    }
		if(formBeanObj.getDescription()!=null){
        	result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" + lifeCycleMessageObj.get("prop.Object.description", currentLocale) + ":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td></tr>";
        }

		return result;
	}

	// Comma-terminated CSV header labels for the generic column list, skipping empty labels.
	private static String getMailColumnHeadersCSV(DSSession ses,LifeCycleFormBean formBeanObj, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale){
		String result="";
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumns();
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
		while(listIterator.hasNext()){
			String value=listIterator.next();
			String propertyLabel = DSObjectPropertyManager.getPropertyLabel(ses, value, null);
			if(!propertyLabel.equals("")){
			   result = result + propertyLabel + csvComma;
			}
		}
		return result;
	}

	// Builds the CSV header line in the column order the CSV row builder writes: title, handle,
	// document URL, appears-in, appears-in URL, the primary property, then each configured column
	// except the primary, with an extra owner-handle header after Owner. Labels are not quoted.
	// When no columns are configured for the type it returns after the fixed headers.
	private static String getMailColumnHeadersByObjectTypeCSV(DSSession ses, LifeCycleFormBean formBeanObj, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale)
	{
		String sSearchObejct=formBeanObj.getSearchObject();
		String result="";
		result = result + DSObjectPropertyManager.getPropertyLabel(ses,formBeanObj.getSearchObject()+".title",null) + csvComma;
		// Fixed labels come from the message database in the session's locale, not from the
		// currentLocale argument.
		result = result + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.handle",Localized.getDSSessionLocale(ses))) + csvComma;
        result = result + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.document_url",Localized.getDSSessionLocale(ses))) + csvComma;
        result = result +AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.appears_in",Localized.getDSSessionLocale(ses))) + csvComma;
        result = result + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.appearsin_url",Localized.getDSSessionLocale(ses))) + csvComma;

		String propertyName=formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent();
        String propLabel = DSObjectPropertyManager.getPropertyLabel(ses,formBeanObj.getSearchObject()+"."+propertyName,null);

        result = result+propLabel + csvComma;

		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(sSearchObejct);
		if(columnsInNotificationFromPropFile==null){
			return result;
		}

		propertyName=formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent();
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
		String propertyLabel=null;
		while(listIterator.hasNext()){
		   String value=listIterator.next();
	   	   String objPropName = value.substring(value.indexOf(".") + 1);
		   if(propertyName.equals(objPropName.trim())){
			continue;
           }
           propertyLabel = DSObjectPropertyManager.getPropertyLabel(ses,value,null);
           if(!propertyLabel.equals("")){
              result = result + propertyLabel + csvComma;
            }
           // The CSV row builder writes two cells for Owner, the name and the owner handle, so a
           // second header keeps the columns aligned. The whole entry is compared, ignoring case,
           // so an entry with a class prefix does not match here or in the row builder.
           if(value.equalsIgnoreCase("Owner"))
           {
        	   result = result + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.owner_handle", Localized.getDSSessionLocale(ses))) + csvComma;
           }
        }
		return result;
	}

	// Appends one CSV line for each object on the given zero-based page of the handle list to
	// result and returns it. A line holds the quoted title, handle and link, then appears-in title
	// and link, the primary property value and the configured extra columns. Objects the session
	// may not read are left out with a debug log. The email argument only gates output: rows are
	// written unless it is an empty string.
	private static String getLaterMailContentFromSearchResultTableCSV(DSSession sess, LifeCycleFormBean formBeanObj, int pageNumMinusOne, List<String> allObjectHandlesForNotification, String result, String email, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) throws DSException{
	
		// Page size for this call, computed as in getInitialMailContents: with 120 handles, a
		// batch size of 50 and pageNumMinusOne 2, it is 20.
		int noOfResultsInDB = allObjectHandlesForNotification.size();
		int pageNo = pageNumMinusOne + 1;
		int NoOfMailsToBeSent = noOfResultsInDB / LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if(noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO > 0)
		{
			NoOfMailsToBeSent++;
		}
		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if(noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO > 0
				&& pageNo == NoOfMailsToBeSent)
		{
			noOfObjectsInThisNotification = noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		}
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(formBeanObj.getSearchObject());
		String propName = formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent();
		String searchScope = formBeanObj.getSearchScope();
		// Properties fetched with each object, so the title, primary property, file name and
		// configured columns come back in one request.
		List<String> tempPropertiesList = copyToTempListForSelectSetForNotifications(searchScope, propName, columnsInNotificationFromPropFile);
		String[] allProperties = tempPropertiesList.toArray(new String[0]);
		DSSelectSet selectSet = new DSSelectSet(allProperties);		
		// Walks indices from page times batch up to that plus the page count: in the example, 100
		// to 119. The count keeps the last page from reading past the end of the list.
		for (int ii = pageNumMinusOne * LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO; ii < (noOfObjectsInThisNotification + (pageNumMinusOne * LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO)); ii++)
		{
			try
			{
				DSObject dsObject = null;
				DSUser owner = null;
				DSHandle objectHandle = new DSHandle(allObjectHandlesForNotification.get(ii));
			    
				// The object is fetched only when the search scope matches a key of the session's
				// object map, ignoring case; the first match ends the scan.
				TreeMap hm = DSUtils.getDSObjectsMap(sess);
				
				 Iterator it=hm.entrySet().iterator();
			     while (it.hasNext())
			     {
					 Map.Entry map = (Map.Entry)it.next();
					 if(searchScope.equalsIgnoreCase(map.getKey().toString()))
					 {								 
						 dsObject = sess.getObject(objectHandle, selectSet);
						 // Owner is captured here so the Owner column can print the name and
						 // handle without another lookup.
						 owner = (DSUser) dsObject.getOwner();
						 break;
					 }
			    }
				
								
				// Rows are written for a null email and for any non-empty one; only an empty
				// string suppresses them. Callers pass the recipient list or, for owner mails, the
				// owner's address.
				if (email == null || email.length() != 0)
				{
					DSObject parent = DSUtils.getParent(dsObject);
					String tDate=DSObjectPropertyManager.getPropertyValue(dsObject, propName,sess,null);
					
					LifecycleManagerLogs.logger.debug("Handle in getLaterMailContentFromSearchResultIterator :" + objectHandle.toString());
										
					String title = dsObject.getTitle();
					if (searchScope.equalsIgnoreCase("Documents"))
					{
						// Documents link through Get with the original file name as the last path
						// segment; quotes in the title and file name are doubled for CSV.
						result = result + csvEscChar + (title.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
								  csvComma + 
								  csvEscChar + (objectHandle.toString()) + csvEscChar + 
								  csvComma + 
								  csvEscChar + (LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "Get/" + objectHandle.toString() + "/" + ((DSDocument)dsObject).getOriginalFileName().replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
								  csvComma;
					}
					else
					{
						// Other objects link to their View page.
						result = result + csvEscChar + (title.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
								  csvComma +
								  csvEscChar + (objectHandle.toString()) + csvEscChar + 
								  csvComma + 
								  csvEscChar + (LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "View/" + objectHandle.toString()) + csvEscChar + 
								  csvComma;
					}
					// With a parent, the parent's title and View link fill the two appears-in
					// columns. Without one, Workspaces and Spaces scopes read appears-in values as
					// properties instead, and other scopes write nothing there.
					if(parent != null)
					{
						ProjectUtils.getLCMMessagesObjectFromDSSession(sess);
						result = result + csvEscChar + (parent.getTitle().replace(csvEscChar, csvDoubleQuotes))  + csvEscChar + 
								  csvComma + 
								  csvEscChar + (LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "View/" + parent) + csvEscChar + 
								  csvComma;
					}					
					else if(searchScope.equalsIgnoreCase("Workspaces") || searchScope.equalsIgnoreCase("Spaces"))
					{
						String appearsIn=DSObjectPropertyManager.getPropertyValue(dsObject, "lifeCycleManager.appears_in",sess,null);
						result = result + csvEscChar + (appearsIn.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
								  csvComma;
						String appearsInURL=DSObjectPropertyManager.getPropertyValue(dsObject, "lifeCycleManager.appearsin_url",sess,null);
						result = result + csvEscChar + (appearsInURL.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
								  csvComma;
					}												
					// Primary property value as text from DSObjectPropertyManager.
					result = result + csvEscChar + (tDate.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
							  csvComma;

					
					// Extra columns configured for this object type
					ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
					while(listIterator.hasNext())
					{
						String property = listIterator.next();
					   	// Same skip rule as the header builder, so the primary property is not
					   	// repeated among the extra columns.
					   	String objPropName = property.substring(property.indexOf(".") + 1);
						if(propName.equals(objPropName.trim()))
						{							
							continue;
						}
						String strPropVal = "";
						// latestVersionDate, Owner and Handle are matched against the whole entry,
						// ignoring case, and get special values; any other entry is read as the
						// property named after its first dot.
						if(property.equalsIgnoreCase("latestVersionDate"))
						{
							// Creation date of the preferred version, formatted for currentLocale.
							strPropVal = DocumentManager.getCreateDateOfPreferredVersion(dsObject,null,currentLocale);
							result = result + csvEscChar + (strPropVal.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
							  csvComma;
						}
						else if(property.equalsIgnoreCase("Owner"))
						{
							// Owner writes two cells, full name then owner handle; with no owner
							// both are empty quoted cells.
							String strOwner = "";
							if(owner != null)
							{
							   strOwner = owner.getFirstName() + " " + owner.getLastName();
							}
							result = result + csvEscChar + (strOwner.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
							  csvComma +
							  csvEscChar + (owner != null ? owner.getHandle() : "") + csvEscChar + 
							  csvComma;
						}
						else if(property.equalsIgnoreCase("Handle"))
						{
							String strHandle = "";
							strHandle = objectHandle.toString();
							result = result + csvEscChar + (strHandle.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
							  csvComma;
						}
						else
						{
							// For an entry without a dot, the whole entry is used as the property
							// name.
							String propertyName = property.substring(property.indexOf(".")+1);
							strPropVal = DSObjectPropertyManager.getPropertyValue(dsObject,propertyName,sess,null);
							result = result + csvEscChar + (strPropVal.replace(csvEscChar, csvDoubleQuotes)) + csvEscChar + 
							  csvComma;
						}
					}	
					// Each object's line ends with a newline after its trailing comma.
					result = result + "\n";
				}
			}catch(DSAuthorizationException e){
				// An unreadable object is left out, so a page may hold fewer lines than its
				// reported count.
				LifecycleManagerLogs.logger.debug("Authorization exception in getLaterMailContentFromSearchResultIterator:", e);
			}
		}
		// Pages before the last get a quoted cell saying more mails follow; it is added after the
		// last newline, on a line of its own.
		if(pageNo < NoOfMailsToBeSent)
		{
			result = result +csvEscChar + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.more_email_with_new_docs_for_policy", currentLocale)) + csvEscChar + csvComma;
		}
		return result;
	}

	// Returns a new list holding the configured column names followed by title, the primary
	// property qualified by DSDocument or DSCollection, and for documents original_file_name, for
	// use as a DSSelectSet. The input list is not changed but must not be null, because its size
	// is read.
	private static List<String> copyToTempListForSelectSetForNotifications(String searchScope, String propName, List<String> propNameList)
	{
		List<String> tempPropertiesList = new ArrayList<String>();
		for(int i = 0; i<propNameList.size(); i++)
		{
			tempPropertiesList.add(propNameList.get(i));
		}
		tempPropertiesList.add("title");
		if(searchScope.equalsIgnoreCase("Documents"))
			{
				tempPropertiesList.add("DSDocument." + propName);
				tempPropertiesList.add("original_file_name");
			}				
			else
			{
				tempPropertiesList.add("DSCollection." + propName);
			}
		return tempPropertiesList;
	}

	// HTML counterpart of the CSV row builder: appends one row for each readable object on the
	// page to the string started by getInitialMailContents and getMailColumnHeadersByObjectType.
	// It then closes the nested table, its cell, the outer table and the document. Cells are the
	// title link with an optional appears-in line, action icons, the primary property value, then
	// the configured columns in header order.
	private static String getLaterMailContentFromSearchResultTable(DSSession sess, LifeCycleFormBean formBeanObj, int pageNumMinusOne, List<String> allObjectHandlesForNotification, String result, String email, ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) throws DSException{
		int noOfResultsInDB = allObjectHandlesForNotification.size();
		int pageNo = pageNumMinusOne + 1;
		int NoOfMailsToBeSent = noOfResultsInDB / LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if(noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO > 0)
		{
			NoOfMailsToBeSent++;
		}
		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if(noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO > 0
				&& pageNo == NoOfMailsToBeSent)
		{
			noOfObjectsInThisNotification = noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		}
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(formBeanObj.getSearchObject());
		String propName = formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification") ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent();
		String searchScope = formBeanObj.getSearchScope();
		List<String> tempPropertiesList = copyToTempListForSelectSetForNotifications(searchScope, propName, columnsInNotificationFromPropFile);
		String[] allProperties = tempPropertiesList.toArray(new String[0]);
		DSSelectSet selectSet = new DSSelectSet(allProperties);		
		for (int ii = pageNumMinusOne * LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO; ii < (noOfObjectsInThisNotification + (pageNumMinusOne * LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO)); ii++)
		{
			try
			{
				DSObject dsObject = null;
				DSUser owner = null;
				DSHandle objectHandle = new DSHandle(allObjectHandlesForNotification.get(ii));
			    
				TreeMap hm = DSUtils.getDSObjectsMap(sess);
				
				 Iterator it=hm.entrySet().iterator();
			     while (it.hasNext())
			     {
					 Map.Entry map = (Map.Entry)it.next();
					 if(searchScope.equalsIgnoreCase(map.getKey().toString()))
					 {								 
						 dsObject = sess.getObject(objectHandle, selectSet);
						 owner = (DSUser) dsObject.getOwner();
						 break;
					 }
			    }
				
								
				if (email == null || email.length() != 0)
				{
					DSObject parent = DSUtils.getParent(dsObject);
					String tDate=DSObjectPropertyManager.getPropertyValue(dsObject, propName,sess,null);
					
					LifecycleManagerLogs.logger.debug("Handle in getLaterMailContentFromSearchResultIterator :" + objectHandle.toString());
										
					String title = dsObject.getTitle();
					result = result + "<tr><td align=\"left\">";
					if (searchScope.equalsIgnoreCase("Documents"))
					{
						// Title and file name are HTML-escaped with AmberUtility.escapeValue; the
						// handle is inserted as it stands.
						result = result + "<a href=\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "Get/" + objectHandle.toString() + "/" + AmberUtility.escapeValue(((DSDocument)dsObject).getOriginalFileName())+ "\">" + AmberUtility.escapeValue(title) + "</a>";
					}
					else
					{
						result = result + "<a href=\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "View/" + objectHandle.toString() + "\">" + AmberUtility.escapeValue(title) + "</a>";
					}
					// With a parent, a small appears-in line linking to the parent's View page
					// follows the title in the same cell.
					if(parent != null)
					{
						ThirdPartyMessageDB lifecycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(sess);
						result = result + "<br>&nbsp;&nbsp;<font size=\"-2\">"+AmberUtility.escapeValue(lifecycleMessageObj.get("lifeCycleManager.appears_in",Localized.getDSSessionLocale(sess)))+ " &raquo;&raquo;   </font>";

						result = result + "&nbsp;<a href=\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "View/" + parent + "\">" + AmberUtility.escapeValue(parent.getTitle()) + "</a>";
					}										
					result = result + "</td>";
					
					// Action icons built from configuration, under the blank header added by
					// getInitialMailContents.
					result = result + "<td>"+getActionIconsForNotification(objectHandle)+"</td>";
					
					result = result + "<td align=\"left\">"+tDate+"</td>";

					
					// Extra columns configured for this object type
					ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
					while(listIterator.hasNext())
					{
						String property = listIterator.next();
					   	String objPropName = property.substring(property.indexOf(".") + 1);
						if(propName.equals(objPropName.trim()))
						{							
							continue;
						}
						String strPropVal = "";
						if(property.equalsIgnoreCase("latestVersionDate"))
						{
							strPropVal = DocumentManager.getCreateDateOfPreferredVersion(dsObject,null,currentLocale);
							result = result + "<td align=\"left\">" + strPropVal + "</td>";
						}
						else if(property.equalsIgnoreCase("Owner"))
						{
							// Unlike the CSV version, Owner yields a single name cell, matching
							// getMailColumnHeadersByObjectType, which adds no owner-handle header.
							String strOwner = "";
							if(owner != null)
							{
							   strOwner = owner.getFirstName() + " " + owner.getLastName();
							}
							result = result + "<td align=\"left\">" + strOwner + "</td>";
						}
						else if(property.equalsIgnoreCase("Handle"))
						{
							String strHandle = "";
							strHandle = objectHandle.toString();
							result = result + "<td align=\"left\">" + strHandle + "</td>";
						}
						else
						{
							String propertyName = property.substring(property.indexOf(".")+1);
							strPropVal = DSObjectPropertyManager.getPropertyValue(dsObject,propertyName,sess,null);
							result = result + "<td align=\"left\">" + strPropVal + "</td>";
						}
					}						
					result = result + "</tr>";
				}
			}catch(DSAuthorizationException e){
				LifecycleManagerLogs.logger.debug("Authorization exception in getLaterMailContentFromSearchResultIterator:", e);
			}
		}
		// Closing order matters: the nested table and its cell close first, then the optional
		// more-mails row is placed in the outer table before that table and the document close.
		result = result + "</table>";
		result = result + "</td></tr>";
		if(pageNo < NoOfMailsToBeSent)
		{
			result = result + "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">"+AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.more_email_with_new_docs_for_policy", currentLocale))+"</td></tr>";
		}
		result = result + "</table>";
		result = result + "</body> </html>";
		return result;
	}

	// Sends one message from the logged-in user's address to the comma-separated recipients
	// through the server's SMTP_HOST. Nothing is sent when the recipient string is null or shorter
	// than two characters, or when the body is null or empty. Returns an empty string on success
	// or when nothing was sent, and the exception message when a send fails; failures in loading
	// the sender object are not caught here.
	private static String sendNotificationMail(String email, DSSession dssession, String collectionTitle, String result, String previewOrRunNow, boolean hasAttachment, String resultCSV) throws DSException, DSAuthorizationException  {
	        String statusMsg = "";	        
	        DSSelectSet objProperties = new DSSelectSet (new String[] {"email"});
	        // The sender's address is loaded with a select set limited to the email property.
	        DSUser userObject = (DSUser) dssession.getObject(dssession.getLoginPrincipalHandle(), objProperties);
	        LifecycleManagerLogs.logger.debug("Sender's email address " + userObject.getEmail());
	        Locale locale = Localized.getDSSessionLocale(dssession);		
			if(email!=null && email.length()>1 && result!=null && result.length()>0){
	        	try{
			    	String smtpHost = (String) dssession.getServerProperty("SMTP_HOST");
			    	LifecycleManagerLogs.logger.debug("smtpHost: " + smtpHost + " Sending an email to " + email);

		            ThirdPartyMessageDB lifecycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
		    		SendMailBean mailBean = new SendMailBean(smtpHost);
		    		String subject = "";
		    		// Both subject forms are the collection title, the alerts_for message and
		    		// today's date in the session locale's format; previews are prefixed with the
		    		// preview_subject_msg text.
		    		if((previewOrRunNow!=null) && (previewOrRunNow.equals("")==false) && (previewOrRunNow.equalsIgnoreCase("Preview")))
		    		{
		    			subject = lifecycleMessageObj.get("lifeCycleManager.preview_subject_msg",Localized.getDSSessionLocale(dssession)) + ": " + collectionTitle + " " + lifecycleMessageObj.get("lifeCycleManager.alerts_for",Localized.getDSSessionLocale(dssession)) + " " + DateUtils.getTodaysDateInString(DateUtils.getDateFormatFromLocaleForJava(locale));
		    		}
		    		else
		    		{
		    			subject = collectionTitle + " " + lifecycleMessageObj.get("lifeCycleManager.alerts_for",Localized.getDSSessionLocale(dssession)) + " "+ DateUtils.getTodaysDateInString(DateUtils.getDateFormatFromLocaleForJava(locale));
		    		}
		    		// With an attachment, the CSV text is first written to a temporary file and
		    		// its path passed to the seven-argument send, with two null arguments between
		    		// recipients and subject; an empty path from a failed write is passed on
		    		// unchanged.
		    		if(hasAttachment == true) {
		    			String attacheFilePath = writeCSVFile(resultCSV);
		    			mailBean.send(userObject.getEmail(), email, null, null, subject, result, attacheFilePath);
		    		}
		    		else
			    		mailBean.send(userObject.getEmail(), email, subject, result);
	        	}catch(Exception e){
	        		LifecycleManagerLogs.logger.error("Exception: ", e);
	        		statusMsg = e.getMessage();
	        	}
	        }
	        return statusMsg;
	    }
	  
	// Writes the string to a UTF-8 temp CSV file (with BOM) and returns its path, or "" on failure
			private static String writeCSVFile (String result)
			{
			Writer fileWriter = null;
			String filePath = "";
			try
			{
			  // Created in the platform's default temporary directory with a generated name
			  // between the LCMNotification_ prefix and the .csv suffix.
			  File file = File.createTempFile("LCMNotification_", ".csv");
			  fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			  // The byte-order mark lets readers detect that the text is UTF-8.
			  fileWriter.write('\ufeff');
			  fileWriter.write(result);      
			  // The path is set only after the write succeeds; the writer is closed in finally
			  // either way.
			  filePath = file.getAbsolutePath();
			}
			catch (IOException e)
			{
			   LifecycleManagerLogs.logger.error("Error writing the CSV file: " + e);
			} 
			finally
			{
			    if (fileWriter != null)
			    {
			    	try 
			    	{
			    	    fileWriter.close();
					}
			    	catch (IOException e)
					{
					     LifecycleManagerLogs.logger.error("Error closing the writer for CSV file: " + e);
					}
			    }
			}
			return filePath;
			}

	   // Builds action-icon links for one object from two configuration parameters,
	   // iconListingForNotification and urlsForAboveIconsInSequence, each a list separated by ::.
	   // The i-th icon is paired with the i-th URL, and the text documentHandle in that URL is
	   // replaced by the object's handle. Any exception, for example from fewer URLs than icons,
	   // is logged and yields an empty string, so the row still renders.
	   private static String getActionIconsForNotification(DSHandle docHandle)
	   {
		 String strActionIcons="";
		 try
		 {
			String notificationIconsToBeShown=PropertyManager.getParameter("iconListingForNotification");
 		    String notificationURLs=PropertyManager.getParameter("urlsForAboveIconsInSequence");

 		    String[] listOfActions;
 		    // Example: icons a.gif::b.gif with URLs Edit/documentHandle::Delete/documentHandle
 		    // give two links, the first pointing at DS_LINK, the web root and Edit/ followed by
 		    // the handle.
 		    listOfActions=notificationIconsToBeShown.split("\\:\\:");
 		    String[] listOfURLsInSequence=notificationURLs.split("\\:\\:");
 		    for(int i=0;i<listOfActions.length;i++)
 		    {
 		      String actionIcon=listOfActions[i];
 		      String actionLink=listOfURLsInSequence[i];
 		      // replaceAll treats documentHandle as a regular expression and the handle text as
 		      // the replacement string.
 		      actionLink=actionLink.replaceAll("documentHandle", docHandle.toString());
  		      strActionIcons+="<a href='" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + actionLink + "' >";
  		      strActionIcons+="<img src='"+LifecycleManagerConstants.DS_LINK + LifecycleManagerConstants.DS_CONTEXT_ROOT +"images/"+actionIcon+"' ";
  		      strActionIcons+=" border='0'/></a> ";
 		    }
	     }
	     catch(Exception e)
	     {
		   LifecycleManagerLogs.logger.error("Exception in getActionIconsForNotification():", e);
		   strActionIcons="";
	     }

		 return strActionIcons;
	   }

	// Sends the policy's notification to email and returns the last status message. With a
	// non-empty previewOrRunNow the handles come from DBManager for that policy title and owner;
	// otherwise all stored search results are used. The list is mailed in pages of
	// NO_OF_SEARCH_RESULTS_IN_ONE_GO, one message per page, and an emailOption of csv chooses CSV
	// attachments over HTML tables. After a non-preview run, object owners may also be mailed.
	public static String SendNotification(DSSession dssession, String email, Locale currentLocale, ThirdPartyMessageDB lifeCycleMessageObj, LifeCycleFormBean formBeanObj, String collectionTitle, boolean expiredDocuments, String policyTitle,String owner,String previewOrRunNow, String policyAction) throws DSException, DSAuthorizationException{        
	        String statusMsg = "";
	        String result="";
	        String resultCSV="";
	        String initialMailContents = "";
	        boolean hasAttachment = false;
	    	List<String> allObjectHandlesForNotification=null;
	    	if(previewOrRunNow!=null && !previewOrRunNow.equals("")){
	    		allObjectHandlesForNotification=DBManager.getInstance().getRunNowOrPreviewResults(policyTitle,owner,previewOrRunNow);
	    		// A preview that matched nothing still sends one message: summary rows only, plus
	    		// in CSV mode an attachment holding just the header line. This path needs the
	    		// exact spelling Preview, while later preview checks ignore case.
	    		if(previewOrRunNow.equals("Preview") && allObjectHandlesForNotification.size()<=0){
    		      	String previewInitialMailContents = null;
		        	String previewInitialMailContentsCSV = null;
		           	boolean isCSVAttachment = false;
		        	previewInitialMailContents = getInitialMailContents(dssession, formBeanObj, lifeCycleMessageObj, 0,allObjectHandlesForNotification.size(),currentLocale,expiredDocuments,previewOrRunNow,policyAction);
		        	if(formBeanObj.getEmailOption() != null && "csv".equals(formBeanObj.getEmailOption())) {
		        		previewInitialMailContentsCSV = getMailColumnHeadersByObjectTypeCSV(dssession,formBeanObj,lifeCycleMessageObj,currentLocale)+"\n";
		        		isCSVAttachment = true;
		        	}
		        	statusMsg = sendNotificationMail(email,dssession,collectionTitle,previewInitialMailContents,previewOrRunNow,isCSVAttachment,previewInitialMailContentsCSV);
    		    	return statusMsg;
	    		}
	    	}
	    	else{
	    		allObjectHandlesForNotification=DBManager.getInstance().getAllSearchResults();
	    	}
	    	int pageNo = 1;
	    	// One pass per page: with 120 handles and a batch size of 50, ii takes 0, 50 and 100
	    	// while pageNo is 1, 2 and 3. An empty list outside this preview path sends nothing.
	    	for(int ii=0;ii<allObjectHandlesForNotification.size();ii+= LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO){
	    		// Body and attachment text are rebuilt from scratch for each page.
	    		result="";
	    		resultCSV="";
	    		if(formBeanObj.getEmailOption() != null && "csv".equals(formBeanObj.getEmailOption())) {
	    		  hasAttachment = true;
		    	  // CSV mode: the body is the summary only, and the attachment is the header line
		    	  // plus this page's rows.
		    	  result = result + getInitialMailContentsCSV(dssession, formBeanObj, lifeCycleMessageObj,pageNo,allObjectHandlesForNotification.size(),currentLocale,expiredDocuments,previewOrRunNow,policyAction);
		    	  resultCSV = resultCSV + getMailColumnHeadersByObjectTypeCSV(dssession,formBeanObj,lifeCycleMessageObj,currentLocale)+"\n";
		    	  // Holds the current page's summary, so after the loop it has the last page's;
		    	  // the owner notification reuses it.
		    	  initialMailContents = result;
		    	  resultCSV = getLaterMailContentFromSearchResultTableCSV(dssession, formBeanObj, pageNo-1,allObjectHandlesForNotification,resultCSV,email,lifeCycleMessageObj,currentLocale);
	    		}
	    		else {
	    		  hasAttachment = false;
		          // HTML mode: summary, then configured column headers, then rows; the row builder
		          // appends to the combined string and closes its tables.
		          result = result + getInitialMailContents(dssession, formBeanObj, lifeCycleMessageObj,pageNo,allObjectHandlesForNotification.size(),currentLocale,expiredDocuments,previewOrRunNow,policyAction);
		          result = result + getMailColumnHeadersByObjectType(dssession,formBeanObj,lifeCycleMessageObj,currentLocale);
		          initialMailContents = result;
		          result = getLaterMailContentFromSearchResultTable(dssession, formBeanObj, pageNo-1,allObjectHandlesForNotification,result,email,lifeCycleMessageObj,currentLocale);
	    		}
		    	// Overwritten on each page, so only the last page's status is returned and checked
		    	// below.
		    	statusMsg = sendNotificationMail(email,dssession,collectionTitle,result,previewOrRunNow,hasAttachment,resultCSV);
		    	LifecycleManagerLogs.logger.debug("statusMsg: " + statusMsg);
		    	pageNo++;
	    	}
	    	try{
	    		 // Owners are never mailed for previews, and otherwise only when the last send
	    		 // left the status empty and includeOwner is yes. Any exception from this step is
	    		 // logged and leaves the returned status unchanged.
	    		 if(previewOrRunNow!=null && previewOrRunNow.equalsIgnoreCase("Preview")){
	    		       LifecycleManagerLogs.logger.debug("Notifications will not be sent to object owners when checking preview of a LCM policy.");
	    		 }else{
	 	    		 if(statusMsg=="" && formBeanObj.getIncludeOwner().equalsIgnoreCase("yes")){
	 	    		        statusMsg=SendNotificationToObjOwner(dssession, currentLocale,lifeCycleMessageObj,formBeanObj,collectionTitle,initialMailContents,allObjectHandlesForNotification);
	 	    		 }
	    		 }
	    	}catch(Exception e){
	    		 LifecycleManagerLogs.logger.error("Exception in EmailUtils class while sending notification to object owner: ", e);
	    	}
	    	return statusMsg;
	 }
	

	// Mails each object owner about their own objects. Handles are grouped by the owner's trimmed
	// e-mail; owners without an address are skipped with a debug log, and each owner's list is
	// paged like the main notification. Both body forms start from initialMailContents, so the
	// summary rows, including the count, come from the main run. Returns the status of the last
	// message sent, or an empty string if none was sent.
	public static String SendNotificationToObjOwner(DSSession dssession, Locale currentLocale, ThirdPartyMessageDB lifeCycleMessageObj, LifeCycleFormBean formBeanObj, String collectionTitle,String initialMailContents, List<String> allObjectHandlesForNotification) throws DSException, DSAuthorizationException{        
	        String statusMsg = "";	      	        
	        DSObject dsObject = null;
	        DSUser owner = null;
	        String ownerEmail= "";
	        List<String> objectList = null;
	        String result="";
	        String resultCSV="";
	        HashMap ownerEmailAndObjsMap = new HashMap();
			boolean hasAttachment = false;
	        
	        // Group the object handles by owner e-mail
	        for(int i=0;i<allObjectHandlesForNotification.size();i++){
	          DSHandle objectHandle = new DSHandle(allObjectHandlesForNotification.get(i));
	    	  // Each object is loaded without a select set so that its owner can be read.
	    	  dsObject = dssession.getObject(objectHandle);
	    	  owner = (DSUser) dsObject.getOwner();
		      ownerEmail=owner.getEmail()!= null?owner.getEmail().trim():"";
		      if(ownerEmail.length()>0){
		        // Handles keep their original order within each owner's list, but HashMap gives no
		        // order between owners.
		        if(ownerEmailAndObjsMap.containsKey(ownerEmail)){
			       List<String> existingObjList=(List<String>)ownerEmailAndObjsMap.get(ownerEmail);
		           existingObjList.add(allObjectHandlesForNotification.get(i));
		           ownerEmailAndObjsMap.put(ownerEmail,existingObjList);
		        }else{
			       objectList = new ArrayList<String>();
		           objectList.add(allObjectHandlesForNotification.get(i));
		           ownerEmailAndObjsMap.put(ownerEmail,objectList);
		        }
		      }else{
		    	LifecycleManagerLogs.logger.debug("Owner email for handle "+ objectHandle + " is empty, hence cannot send notification to this owner.");
		      }
	        }

	    	if(ownerEmailAndObjsMap.size()>0){
	    	  Iterator itr=ownerEmailAndObjsMap.entrySet().iterator();
	    	    while (itr.hasNext())
	    	    {
	    	  	 Map.Entry map = (Map.Entry)itr.next();
	    	     String mapKey=map.getKey().toString();
	    	     List<String> mapValueList=(List<String>)map.getValue();
	    		 int pageNo = 1;
	    		 // Pages are counted per owner, so an owner with 120 objects and a batch size of
	    		 // 50 gets three messages.
	    		 for(int ii=0;ii<mapValueList.size();ii+= LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO){
		    	     
	    		    if(formBeanObj.getEmailOption() != null && "csv".equals(formBeanObj.getEmailOption())) {
		    		  result = initialMailContents;
		    		  resultCSV = getMailColumnHeadersByObjectTypeCSV(dssession,formBeanObj,lifeCycleMessageObj,currentLocale)+"\n";
		    		  // The owner's address is passed as the email argument, and the grouping
		    		  // above only keeps non-empty addresses, so rows are always written.
		    		  resultCSV = getLaterMailContentFromSearchResultTableCSV(dssession, formBeanObj, pageNo-1,mapValueList,resultCSV,mapKey,lifeCycleMessageObj,currentLocale);
		    		  hasAttachment = true;
		    		}
		    		else {
		    		  result = getLaterMailContentFromSearchResultTable(dssession, formBeanObj,pageNo-1,mapValueList,initialMailContents,mapKey,lifeCycleMessageObj,currentLocale);	
		    		  hasAttachment = false;
		    		}
	    		    
                   if (hasAttachment)
			    	{  
			    		// Owner mails pass null for previewOrRunNow, so they always get the
			    		// non-preview subject.
			    		statusMsg = sendNotificationMail(mapKey,dssession,collectionTitle,result,null,hasAttachment,resultCSV);
			    	}
			    	else
			    	{
			    		statusMsg = sendNotificationMail(mapKey,dssession,collectionTitle,result,null,false,null);
			    	}
			    	pageNo++;
	    		 }
	    	    }
	    	}
	        return statusMsg;
	    }

	   // Calls getActionIconsForNotification with a sample handle, discards the result and exits.
	   public static void main( String[] args )
	   {
		   getActionIconsForNotification(new DSHandle("Document-21"));
		   System.exit(0);
	   }
}
