/*
 * Builds lifecycle-policy notification mails and sends them over SMTP. SendNotification loads the
 * matching object handles from DBManager and cuts them into pages of
 * NO_OF_SEARCH_RESULTS_IN_ONE_GO. For each page it concatenates a summary section, a column header
 * row and one row per object, then hands the page to sendNotificationMail. In CSV mode the mail
 * body holds only the summary, and the rows go into a UTF-8 temporary file attached to the mail.
 * In HTML mode the header and row builders must run in that order, because each returns part of
 * one document that the row builder closes. After a non-preview run, the same objects can be
 * regrouped by owner email and mailed to each owner.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Holds no mutable state: every method is static and works only on its arguments, the session and
 * the DBManager, FileUtils and PropertyManager lookups.
 */
public class MailUtils {
	
	/**
	 * Quote character that wraps CSV fields; a quote inside a field is written as two of them,
	 * which the row builder does inline with replace and literal quotes rather than through these
	 * constants.
	 */
	public static final String csvEscChar = "\"";
	public static final String csvDoubleQuotes = csvEscChar + csvEscChar;
	/**
	 * Field separator for CSV rows; every field the row builder emits, the last one included, is
	 * followed by it, so each record ends in a comma.
	 */
	public static final String csvComma = ",";
	
	public static String getEmailList(DSSession dssession, String userGroupHandle, String externalRecipient, LifeCycleFormBean formBeanObj)
		throws DSException, DSAuthorizationException
	{
		String email = "";
		if (userGroupHandle.length()>0) {
	
			// Handles are split on commas and trimmed, so "h1, h2" yields two lookups; a token
			// made only of spaces becomes empty and is skipped.
			StringTokenizer userHandleToken = new StringTokenizer(userGroupHandle, ",");
			while (userHandleToken.hasMoreTokens()) {
				String token = userHandleToken.nextToken().trim();
				if (token!=null && !token.equals(""))
				{
					DSHandle ughdl = new DSHandle(token);
					email += DSUtils.getUserEmail(dssession, ughdl);
	
				} // if				
			} // while	
			
			// When handles were given, the external recipient goes after the looked-up addresses,
			// with its own trailing comma.
			if (externalRecipient.length()>1) {
				email += externalRecipient + ",";
			} // if
	
		} else if (externalRecipient.length()>1) {
			email = externalRecipient + ",";
		} // if
		
		if(email != null) {
			int length=email.length();
			// Only strings longer than two characters lose their last character, which is the
			// comma added after the external recipient when one was given; a result such as "a,"
			// is returned unchanged.
			if(length > 2) {
				email=email.substring(0,length-1);
			}
		}
			
		return email;
	}
	
	/**
	 * Starts the HTML body of one page with a style block, the outer report table and summary
	 * rows. Unless a preview finds nothing, it then opens the nested result table and writes its
	 * first header cells. pageNo is 1-based and noOfResultsInDB is the total across all pages;
	 * together they give the item count shown for this page. Header cells from
	 * getMailColumnHeadersByObjectType and rows from getLaterMailContentFromSearchResultTable are
	 * appended to this text by the caller.
	 */
	private static String getInitialMailContents(DSSession dssession, LifeCycleFormBean formBeanObj,
											ThirdPartyMessageDB lifeCycleMessageObj, 
											int pageNo, int noOfResultsInDB, 
											Locale currentLocale, boolean expiredDocuments, String previewOrRunNow, String policyAction)
	{
		String result = "<html> <head> <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=us-ascii\">";
		result += "<style>";
		
		// An empty configured font family or size falls back to Arial or 12; the size is written
		// into the style without a unit.
		String fontFamily = (LifecycleManagerConstants.MAIL_FONT_FAMILY.length() > 0) ? LifecycleManagerConstants.MAIL_FONT_FAMILY : "Arial";
		String fontSize = (LifecycleManagerConstants.MAIL_FONT_SIZE.length() > 0) ? LifecycleManagerConstants.MAIL_FONT_SIZE : "12";
		result += "body{font-size:" + fontSize + "; font-family:" + fontFamily + ";}";
		result += "hr{border:none;background-color:#e6e6e6;color:#e6e6e6;height:1px;}";
		result += "a:active { color:#4C67BF; text-decoration:none; } a:link { color:#4C67BF; text-decoration:none; } ";
		result += "a:visited { color:#4C67BF; text-decoration:none; }a:hover { color:#789AD1; text-decoration:underline; }";
		result += ".report th, .report td{color: #003366; font-family:" + fontFamily + "; margin:0;padding:3px 5px;border-bottom:1px solid #f3f3f3;}";
		result += ".report th {background: #ECF0F7;border-bottom:1px solid #d8e0ee; font-size:" + fontSize + "; }";
		result += ".report td{vertical-align:top; font-size:" + fontSize + ";}";
				
		result += "</style></head>";
		result += "<body>";
		
		result += "<table align=\"left\" border=\"0\" class=\"report\" width=\"100%\" cellspacing=\"4\">";
		
		// Page count is the ceiling of total over batch size: with a batch of 50 and 120 results,
		// 120/50 is 2 and the remainder 20 adds one, giving 3 mails.
		int noOfMailsToBeSent = (noOfResultsInDB / LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
		if ((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) {
			noOfMailsToBeSent = noOfMailsToBeSent + 1;
		}
		// Every page shows a full batch except the last one when there is a remainder. In the
		// example above, pages 1 and 2 show 50 and page 3 shows 20; with exactly 100 results, both
		// pages show 50.
		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if (((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) &&
				(pageNo == noOfMailsToBeSent)) {
				noOfObjectsInThisNotification = (noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
		}
		// The localized class label of the search object is the argument passed to several message
		// templates below.
		String classLabel = DSObjectPropertyManager.getClasslabel(dssession, currentLocale, formBeanObj.getSearchObject());
		String[] allClasslabels = new String[] { classLabel };
		
		String eventNotificationBoth = formBeanObj.getEventNotificationBoth();
		
		// Preview mode is chosen only by "Preview" in any letter case; null or any other value
		// falls through to the plain total row.
		if(previewOrRunNow != null && !previewOrRunNow.equals("") && previewOrRunNow.equalsIgnoreCase("Preview"))
		{
			// The current time and the next run date are both rendered with the locale's date-time
			// pattern looked up under the key date_time_long3.
			String dateFormat = DateUtils.getDateFormatFromLocaleForJava ("date_time_long3", currentLocale);
			DateFormat toFormat = new SimpleDateFormat(dateFormat, currentLocale);
			Calendar now = Calendar.getInstance();
	        String currentTime =  toFormat.format(now.getTime());
	        String[] current_date_time = new String[] {currentTime};
	        String nextRunDateObj = formBeanObj.getNextRunDate();
	        String nextRunDate = nextRunDateObj;
	        // The stored next run date is parsed and reformatted with the same pattern; if it does
	        // not parse, the error is logged and the stored string is shown unchanged.
	        try
	        {
	        	if(nextRunDateObj != null && !nextRunDateObj.equals("")) {
	        		Date nextRun = toFormat.parse(nextRunDateObj);
	        		nextRunDate = toFormat.format(nextRun);
	        	}
	        } catch (Exception ex) {
	        	LifecycleManagerLogs.logger.error("Exception while parsing dates in MailUtils in getInitialMailContents(): ", ex);
	        }
	        // A preview with no results reports zero; without this the count would show a full
	        // batch, since zero leaves no remainder.
	        if(noOfResultsInDB == 0) {
	        	noOfObjectsInThisNotification = 0;
	        }
	        
	        String[] next_run_date_time = new String[] {nextRunDate};
			// Each argument pair holds an escaped action label and the class label; in both mode
			// the send_both label is used for either count message.
			String[] eventAction = new String[] {AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_only_event", currentLocale)), classLabel};
			String[] notificationAction = new String[] {AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_notification", currentLocale)), classLabel};
			String[] sendBothAction = new String[] {AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_both", currentLocale)), classLabel};
	
	        result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
			AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.policy_preview_msg", current_date_time, currentLocale)) +
								"</b></td>";
			result += "</tr>";
			
			if(nextRunDate != null && !nextRunDate.equals("")) 
			{
				result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.next_run_time_msg", next_run_date_time, currentLocale)) +
				"</b></td>";
				result += "</tr>";
			}
			
			// At most one count row is written: notification and event modes each have their own
			// message, while both mode picks the notification or event message by policyAction,
			// NotificationOrBoth or EventOrBoth, and writes none for any other value.
			if(eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.notification"))
			{
				result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification", notificationAction, currentLocale)) +
								"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
				result += "</tr>";            
			}
			
			if(eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.event"))
			{
				result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event", eventAction, currentLocale)) +
								"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
				result += "</tr>";
			}
			
			if (eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("NotificationOrBoth")) {
				result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification", sendBothAction, currentLocale)) +
								"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
				result += "</tr>";            
			}
			
			if (eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("EventOrBoth")) {
				result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event", sendBothAction, currentLocale)) +
								"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
				result += "</tr>";
			}
			
			// A preview that found nothing ends the page with the optional no-expired line, the
			// title and the description, and returns without opening the result table; the caller
			// sends this text as the whole mail.
			if(noOfResultsInDB == 0)
			{
				if(expiredDocuments)
				{
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" +
					AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.no_expired_objects", allClasslabels, currentLocale)) +
									"</U></i></td>";
					result += "</tr>";
				}
		
				if (formBeanObj.getPolicyTitle()!=null) {
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) +
									":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td>";
					result += "</tr>";
				} // if
				if (formBeanObj.getDescription()!=null) {
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
									lifeCycleMessageObj.get("prop.Object.description", currentLocale) +
												":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td>";
					result += "</tr>";
				} // if
				
				return result;
			}
			
		}
		else
		{
			// Outside preview only the total for this page is reported, using the count computed
			// above.
			result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs", allClasslabels, currentLocale)) +
								"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
			result += "</tr>";
		}		

		// The expired-objects line and the policy title and description rows follow in both modes;
		// title and description are left out when the bean returns null for them.
		if(expiredDocuments)
		{
			result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" +
			AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.following_expired_objects", allClasslabels, currentLocale)) +
							"</U></i></td>";
			result += "</tr>";
		}

		if (formBeanObj.getPolicyTitle()!=null) {
			result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
				AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) +
								":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td>";
			result += "</tr>";
		} // if
		if (formBeanObj.getDescription()!=null) {
			result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
							lifeCycleMessageObj.get("prop.Object.description", currentLocale) +
											":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td>";
			result += "</tr>";
		} // if
		
		// Opens the nested result table inside a two-column row and starts its header row with the
		// title column, an unlabeled column for the action icons and the column for the checked
		// property; the header row is left open so the caller can append further cells.
		result += "<tr> <td valign=\"top\" colspan=\"2\">";
		result += "<table border=\"0\" width=\"100%\">";
		result += "<tr><th align=\"left\">" +
				DSObjectPropertyManager.getPropertyLabel(dssession, formBeanObj.getSearchObject() + "." + "title", null) +
				"</th>";
		result += "<th></th>";
		
		// Notification mode checks its own property name, while event and both modes check the
		// event property; the row builders choose the same name, so this header and their third
		// cell line up.
		String propName = ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification")) ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent());
		String propLabel = DSObjectPropertyManager.getPropertyLabel(dssession, formBeanObj.getSearchObject() + "." + propName, null);
		result += "<th align=\"left\">" + propLabel + "</th>";
				
		return result;
	}
	
	/**
	 * Builds header cells from the global notification column list, one cell for each property
	 * whose label is non-empty; unlike the object-type variant, it does not skip the checked
	 * property.
	 */
	private static String getMailColumnHeaders(DSSession dssession, LifeCycleFormBean formBeanObj,
												ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) {
		String result = "";
	
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumns();
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
		while (listIterator.hasNext()) {
			String value = (String) listIterator.next();
			String propertyLabel = DSObjectPropertyManager.getPropertyLabel(dssession, value, null);
			if(!propertyLabel.equals(""))
			result += "<th align=\"left\">" + propertyLabel + "</th>";
		} // while
		return result;
	}
	
	/**
	 * Builds the remaining header cells from the column list configured for the bean's search
	 * object type; a null list yields no cells. Entries are read as type.property, and the entry
	 * whose property part equals the checked property is skipped because getInitialMailContents
	 * already gave it a column.
	 */
	private static String getMailColumnHeadersByObjectType(DSSession dssession, LifeCycleFormBean formBeanObj,
			ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) {
		String sSearchObejct = formBeanObj.getSearchObject();
		
		String result = "";
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(sSearchObejct);
		if(columnsInNotificationFromPropFile == null)
		{
			return result;
		}
		String propName = ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification")) ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent());
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();

		while (listIterator.hasNext()) {
		String value = (String) listIterator.next();
		// The property part is everything after the first dot: "DSDocument.expiration_date" gives
		// "expiration_date", and an entry without a dot is kept whole because indexOf returns -1.
		String objPropName = value.substring(value.indexOf(".") + 1);
			// Remove duplicate entries
			if (propName.equals(objPropName.trim())) {
				continue;
			} // if
			String propertyLabel = DSObjectPropertyManager.getPropertyLabel(dssession, value, null);
			if(!propertyLabel.equals(""))
			result += "<th align=\"left\">" + propertyLabel + "</th>";
		} // while
		return result;
	}
	
	/**
	 * Gives the same page summary as getInitialMailContents, for mails whose rows go in a CSV
	 * attachment. The counts, preview lines, expired-objects line, title and description are
	 * identical. No nested result table or header row is opened, so the returned HTML is the whole
	 * mail body.
	 */
	private static String getInitialMailContentsCSV(DSSession dssession, LifeCycleFormBean formBeanObj,
			ThirdPartyMessageDB lifeCycleMessageObj, 
			int pageNo, int noOfResultsInDB, 
			Locale currentLocale, boolean expiredDocuments, String previewOrRunNow, String policyAction)
			{
				String result = "<html> <head> <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=us-ascii\">";
				result += "<style>";
				
				String fontFamily = (LifecycleManagerConstants.MAIL_FONT_FAMILY.length() > 0) ? LifecycleManagerConstants.MAIL_FONT_FAMILY : "Arial";
				String fontSize = (LifecycleManagerConstants.MAIL_FONT_SIZE.length() > 0) ? LifecycleManagerConstants.MAIL_FONT_SIZE : "12";
				result += "body{font-size:" + fontSize + "; font-family:" + fontFamily + ";}";
				result += "hr{border:none;background-color:#e6e6e6;color:#e6e6e6;height:1px;}";
				result += "a:active { color:#4C67BF; text-decoration:none; } a:link { color:#4C67BF; text-decoration:none; } ";
				result += "a:visited { color:#4C67BF; text-decoration:none; }a:hover { color:#789AD1; text-decoration:underline; }";
				result += ".report th, .report td{color: #003366; font-family:" + fontFamily + "; margin:0;padding:3px 5px;border-bottom:1px solid #f3f3f3;}";
				result += ".report th {background: #ECF0F7;border-bottom:1px solid #d8e0ee; font-size:" + fontSize + "; }";
				result += ".report td{vertical-align:top; font-size:" + fontSize + ";}";
						
				result += "</style></head>";
				result += "<body>";
				
				result += "<table align=\"left\" border=\"0\" class=\"report\" width=\"100%\" cellspacing=\"4\">";
				
				// Uses the same ceiling division and last-page remainder rule as
				// getInitialMailContents, so the summary count matches the records the CSV builder
				// writes for this page.
				int noOfMailsToBeSent = (noOfResultsInDB / LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
				if ((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) {
					noOfMailsToBeSent = noOfMailsToBeSent + 1;
				}
				int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
				if (((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) &&
						(pageNo == noOfMailsToBeSent)) {
						noOfObjectsInThisNotification = (noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
				}
				String classLabel = DSObjectPropertyManager.getClasslabel(dssession, currentLocale, formBeanObj.getSearchObject());
				String[] allClasslabels = new String[] { classLabel };
				
				String eventNotificationBoth = formBeanObj.getEventNotificationBoth();
				
				// Preview detection, the date formatting and the zero-result early return mirror
				// the HTML variant.
				if(previewOrRunNow != null && !previewOrRunNow.equals("") && previewOrRunNow.equalsIgnoreCase("Preview"))
				{
					String dateFormat = DateUtils.getDateFormatFromLocaleForJava ("date_time_long3", currentLocale);
					DateFormat toFormat = new SimpleDateFormat(dateFormat, currentLocale);
					Calendar now = Calendar.getInstance();
			        String currentTime =  toFormat.format(now.getTime());
			        String[] current_date_time = new String[] {currentTime};
			        String nextRunDateObj = formBeanObj.getNextRunDate();
			        String nextRunDate = nextRunDateObj;
			        try
			        {
			        	if(nextRunDateObj != null && !nextRunDateObj.equals("")) {
			        		Date nextRun = toFormat.parse(nextRunDateObj);
			        		nextRunDate = toFormat.format(nextRun);
			        	}
			        } catch (Exception ex) {
			        	LifecycleManagerLogs.logger.error("Exception while parsing dates in MailUtils in getInitialMailContents(): ", ex);
			        }
			        if(noOfResultsInDB == 0) {
			        	noOfObjectsInThisNotification = 0;
			        }
			        
			        String[] next_run_date_time = new String[] {nextRunDate};
					String[] eventAction = new String[] {AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_only_event", currentLocale)), classLabel};
					String[] notificationAction = new String[] {AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_notification", currentLocale)), classLabel};
					String[] sendBothAction = new String[] {AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.send_both", currentLocale)), classLabel};
			
			        result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
					AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.policy_preview_msg", current_date_time, currentLocale)) +
										"</b></td>";
					result += "</tr>";
					
					if(nextRunDate != null && !nextRunDate.equals("")) 
					{
						result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.next_run_time_msg", next_run_date_time, currentLocale)) +
						"</b></td>";
						result += "</tr>";
					}
					
					if(eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.notification"))
					{
						result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification", notificationAction, currentLocale)) +
										"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
						result += "</tr>";            
					}
					
					if(eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.event"))
					{
						result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event", eventAction, currentLocale)) +
										"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
						result += "</tr>";
					}
					
					if (eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("NotificationOrBoth")) {
						result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_notification", sendBothAction, currentLocale)) +
										"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
						result += "</tr>";            
					}
					
					if (eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.both") && policyAction.equalsIgnoreCase("EventOrBoth")) {
						result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs_for_event", sendBothAction, currentLocale)) +
										"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
						result += "</tr>";
					}
					
					if(noOfResultsInDB == 0)
					{
						if(expiredDocuments)
						{
							result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" +
							AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.no_expired_objects", allClasslabels, currentLocale)) +
											"</U></i></td>";
							result += "</tr>";
						}
				
						if (formBeanObj.getPolicyTitle()!=null) {
							result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
								AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) +
												":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td>";
							result += "</tr>";
						} // if
						if (formBeanObj.getDescription()!=null) {
							result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
											lifeCycleMessageObj.get("prop.Object.description", currentLocale) +
														":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td>";
							result += "</tr>";
						} // if
						
						return result;
					}
					
				}
				else
				{
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><b>" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.total_no_of_docs", allClasslabels, currentLocale)) +
										"&nbsp;:&nbsp;&nbsp;&nbsp;" + noOfObjectsInThisNotification + "</b></td>";
					result += "</tr>";
				}		

				if(expiredDocuments)
				{
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\"><i><U>" +
					AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.following_expired_objects", allClasslabels, currentLocale)) +
									"</U></i></td>";
					result += "</tr>";
				}

				if (formBeanObj.getPolicyTitle()!=null) {
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.event_title", currentLocale)) +
										":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getPolicyTitle()) + "</td>";
					result += "</tr>";
				} // if
				if (formBeanObj.getDescription()!=null) {
					result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
									lifeCycleMessageObj.get("prop.Object.description", currentLocale) +
												":&nbsp;&nbsp;&nbsp;" + AmberUtility.escapeValue(formBeanObj.getDescription()) + "</td>";
					result += "</tr>";
				} // if
						
				return result;
			}
	
	/**
	 * Returns the global column labels as CSV header fields, each followed by a comma; properties
	 * whose label is empty add nothing.
	 */
	private static String getMailColumnHeadersCSV(DSSession dssession, LifeCycleFormBean formBeanObj,
			ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) {
		String result = "";
	
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumns();
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
		while (listIterator.hasNext()) {
			String value = (String) listIterator.next();
			String propertyLabel = DSObjectPropertyManager.getPropertyLabel(dssession, value, null);
			if(!propertyLabel.equals(""))
			{
				result += propertyLabel + ",";
			}
		} // while
		return result;
	}
	
	/**
	 * Builds the CSV header line in the column order the CSV row builder writes: title, handle,
	 * object link, parent title, parent link, checked property, then the configured columns for
	 * the search object type. The checked property is skipped among the configured columns as in
	 * the HTML header, and a column labelled Owner is followed by an extra owner-handle column to
	 * match the two owner fields of each record. Labels are written without quotes.
	 */
	private static String getMailColumnHeadersByObjectTypeCSV(DSSession dssession, LifeCycleFormBean formBeanObj,
			ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale) {
		String sSearchObejct = formBeanObj.getSearchObject();
		
		String result = "";
		// The title label is looked up for the search object's type; the next four columns use
		// fixed message labels in the session locale.
		result += DSObjectPropertyManager.getPropertyLabel(dssession, formBeanObj.getSearchObject() + "." + "title", null) + ",";
		
		result += AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.handle", Localized.getDSSessionLocale(dssession))) + ",";
		
		result += AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.document_url", Localized.getDSSessionLocale(dssession))) + ",";
		
		result += AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.appears_in", Localized.getDSSessionLocale(dssession))) + ",";
		result += AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.appearsin_url", Localized.getDSSessionLocale(dssession))) + ",";
		
		String propertyName = ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification")) ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent());
		String propLabel = DSObjectPropertyManager.getPropertyLabel(dssession, formBeanObj.getSearchObject() + "." + propertyName, null);
		result += propLabel + ",";
		

		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(sSearchObejct);
		if(columnsInNotificationFromPropFile == null)
		{
			// With no configured columns the header holds only the six fixed columns.
			return result;
		}
		String propName = ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification")) ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent());
		ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();

		while (listIterator.hasNext()) {
		String value = (String) listIterator.next();
		String objPropName = value.substring(value.indexOf(".") + 1);
			// Remove duplicate entries
			if (propName.equals(objPropName.trim())) {
				continue;
			} // if
			String propertyLabel = DSObjectPropertyManager.getPropertyLabel(dssession, value, null);
			if(!propertyLabel.equals(""))
			{
				result += propertyLabel + ",";
			}
			// The owner-handle column is added for a column whose label, not property name, is
			// Owner in any letter case.
			if(propertyLabel.equalsIgnoreCase("Owner"))
			{
				result += AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.owner_handle", Localized.getDSSessionLocale(dssession))) + ",";
				
			}
		} // while
		return result;
	}
	
	
	/**
	 * Appends one CSV record per object on the given page to result and returns it; a non-final
	 * page also gets a note that more mails follow. pageNoMinusOne is 0-based. Each object is
	 * loaded once with a select set of the configured columns, title and the checked property, and
	 * its fields are written in the order of getMailColumnHeadersByObjectTypeCSV.
	 */
	private static String getLaterMailContentFromSearchResultTableCSV(DSSession dssession, LifeCycleFormBean formBeanObj, int pageNoMinusOne,
			List<String> allObjectHandlesForNotification, String result, String email, 
			ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale)
		throws DSException
	{
		
		int noOfResultsInDB = allObjectHandlesForNotification.size();
		int pageNo = pageNoMinusOne+1;
		int noOfMailsToBeSent = (noOfResultsInDB / LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
		if ((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) {
			noOfMailsToBeSent = noOfMailsToBeSent + 1;
		}
		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if (((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) &&
				(pageNo == noOfMailsToBeSent)) {
				noOfObjectsInThisNotification = (noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
		}
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(formBeanObj.getSearchObject());
		String propName = ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification")) ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent());
		String searchScope = formBeanObj.getSearchScope();
		List<String> tempPropertiesList = copyToTempListForSelectSetForNotifications(searchScope, propName, columnsInNotificationFromPropFile);
		String[] allProperties = tempPropertiesList.toArray(new String[0]);
		DSSelectSet selectSet = new DSSelectSet(allProperties);
		
		// Reads indexes pageNoMinusOne times batch up to that plus this page's count, which keeps
		// each index below the list size: with a batch of 50, 120 handles and pageNoMinusOne 2,
		// indexes 100 to 119 are read.
		for (int ii=pageNoMinusOne*LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
					ii<noOfObjectsInThisNotification+pageNoMinusOne*LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
					ii++)
		{
			try
			{
				DSObject dsObject = null;
				DSUser owner = null;
				DSHandle objectHandle = new DSHandle(allObjectHandlesForNotification.get(ii));
				// The object is fetched only when the search scope matches a key of the session's
				// object map, compared ignoring case; the owner is read from the same fetched
				// object.
				TreeMap hm  = DSUtils.getDSObjectsMap(dssession);
				Iterator it = hm.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry map = (Map.Entry) it.next();
					if(searchScope.equalsIgnoreCase(map.getKey().toString()))
					{
						dsObject = dssession.getObject(objectHandle, selectSet);
						owner = (DSUser)dsObject.getOwner();
						break;
					}
				}
				
				
				// An empty recipient string skips the record after the object has been loaded; a
				// null recipient does not skip it.
				if (email != null && email.length()==0) {
					// We have done our search in the database. No need to keep these objects.
					// No mails to be sent.
					continue;
				} // if 
				
				// The parent supplies the appears-in title and link; the checked property value is
				// read under its bare name from the same object.
				DSObject parent = DSUtils.getParent(dsObject);
	
				String tDate = DSObjectPropertyManager.getPropertyValue(dsObject, propName, dssession, null);
	
				
				LifecycleManagerLogs.logger.debug("Handle in getLaterMailContentFromSearchResultIterator :" + objectHandle.toString());
				
				String title = dsObject.getTitle();
				
				// Text fields are quoted with inner quotes doubled, so a title He said "hi"
				// becomes "He said ""hi"""; documents link to the Get path with the original file
				// name, other objects to the View path.
				if (searchScope.equalsIgnoreCase("Documents"))
				{
					result += "\"" + title.replace("\"", "\"\"") + "\"" +csvComma +
									"\"" + objectHandle.toString() + "\"" +csvComma +
									"\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "Get/" + objectHandle.toString() + "/" + ((DSDocument)dsObject).getOriginalFileName().replace("\"", "\"\"") + "\"" +csvComma;
				}	
				else 
				{
					result += "\"" + title.replace("\"", "\"\"") + "\"" +csvComma +
									"\"" + objectHandle.toString() + "\"" +csvComma +
									"\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "View/" + objectHandle.toString() + "\"" +csvComma;
				}
	
				// The parent object itself is concatenated into the View link, so its string form
				// becomes that path segment.
				if (parent != null) {
					ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
					result += "\"" + parent.getTitle().replace("\"", "\"\"") + "\"" +csvComma;					
					
					result += "\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + "View/" + parent + "\"" +csvComma;
					
				} // if
	
				// Without a parent, two empty fields keep the following columns aligned with the
				// header.
				if (parent == null) {
					result += csvComma + csvComma;
				} // if
				result += "\"" + tDate.replace("\"", "\"\"") + "\"" + csvComma ;
			
	
				// Configured columns are written in list order with the checked property skipped.
				// latestVersionDate, Owner and Handle are compared with the whole entry, so they
				// get special handling only when configured without a type prefix.
				ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
				while (listIterator.hasNext()) {
					String property = (String) listIterator.next();
					String objPropName = property.substring(property.indexOf(".") + 1);
					// Remove duplicate entries
					if (propName.equals(objPropName.trim())) {
						continue;
					} // if
					String strPropVal = "";
					if(property.equalsIgnoreCase("latestVersionDate"))
					{
						strPropVal = DocumentManager.getCreateDateOfPreferredVersion(dsObject, null, currentLocale);
						result += "\"" + strPropVal.replace("\"", "\"\"") + "\"" +csvComma;
					}
					else if(property.equalsIgnoreCase("Owner"))
					{
						// Owner gives two fields, the first and last names joined by a space and
						// the owner handle; both are empty when there is no owner.
						String strOwner = "";
						if(owner != null)
						{
							strOwner = owner.getFirstName() + " " + owner.getLastName();
						}
						result += "\"" + strOwner.replace("\"", "\"\"") + "\"" +csvComma;
						result += "\"" + (owner != null ? owner.getHandle() : "") + "\"" +csvComma;
					}
					else if(property.equalsIgnoreCase("Handle"))
					{
						result += "\"" + objectHandle.toString().replace("\"", "\"\"") + "\"" +csvComma;
					}
					else
					{
						// Any other entry is read by its property part after the first dot, so
						// "DSDocument.keywords" reads keywords.
						String propertyName = property.substring(property.indexOf(".") + 1);
						 
						strPropVal = DSObjectPropertyManager.getPropertyValue(dsObject, propertyName, dssession, null);
						result += "\"" + strPropVal.replace("\"", "\"\"") + "\"" +csvComma;
					}
				} // while
				// Each object's record ends with a newline after the trailing comma of its last
				// field.
				result += "\n";
			}
			catch(DSAuthorizationException e)
			{
				LifecycleManagerLogs.logger.debug("Authorization exception in getLaterMailContentFromSearchResultIterator:", e);
			}
		}
		
		// Every page except the last ends with a quoted note that more mails follow, written after
		// the last record as one field.
		if (pageNo < noOfMailsToBeSent) {
			
			
			result += "\"" + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.more_email_with_new_docs_for_policy", currentLocale)) + "\"" +(csvComma);
			
		}
	
		return result;
	}
	
	/*
	 * Builds the select set properties: the notification columns plus the title and the checked property.
	 */
	private static List<String> copyToTempListForSelectSetForNotifications(String searchScope, String propName, List<String> propNameList)
	{
		List<String> tempPropertiesList = new ArrayList<String>();
		// Entries are copied so the list read from FileUtils is not modified. Example: scope
		// Documents, property expiration_date and columns [DSDocument.keywords] give
		// [DSDocument.keywords, title, DSDocument.expiration_date, original_file_name].
		for(int i=0; i<propNameList.size(); i++)
		{
			tempPropertiesList.add(propNameList.get(i));
		}
		tempPropertiesList.add("title");
		// The scope is compared ignoring case; document scope also loads original_file_name, which
		// the row builders put into the Get link, and any other scope reads the checked property
		// as a DSCollection property.
		if (searchScope.equalsIgnoreCase("Documents"))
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

	
	
	/**
	 * HTML counterpart of the CSV row builder, covering the same page range and the same object
	 * loading. Each object gets a row with a linked title and an optional appears-in parent link,
	 * the action icons, the checked property value and the configured columns. After the rows it
	 * closes the nested table, adds the more-mails note on non-final pages and closes the outer
	 * table and the document. result must be the output of the header builders, since only this
	 * method writes the closing tags.
	 */
	private static String getLaterMailContentFromSearchResultTable(DSSession dssession, LifeCycleFormBean formBeanObj, int pageNoMinusOne,
			List<String> allObjectHandlesForNotification, String result, String email, 
			ThirdPartyMessageDB lifeCycleMessageObj, Locale currentLocale)
		throws DSException
	{
		
		int noOfResultsInDB = allObjectHandlesForNotification.size();
		int pageNo = pageNoMinusOne+1;
		int noOfMailsToBeSent = (noOfResultsInDB / LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
		if ((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) {
			noOfMailsToBeSent = noOfMailsToBeSent + 1;
		}
		int noOfObjectsInThisNotification = LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
		if (((noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO) > 0) &&
				(pageNo == noOfMailsToBeSent)) {
				noOfObjectsInThisNotification = (noOfResultsInDB % LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO);
		}
		List<String> columnsInNotificationFromPropFile = FileUtils.getNotificationColumnsByObjectType(formBeanObj.getSearchObject());
		String propName = ((formBeanObj.getEventNotificationBoth().equalsIgnoreCase("lifeCycleManager.notification")) ? formBeanObj.getPropertyNameToBelookedForInNotification() : formBeanObj.getPropertyNameToBelookedForInEvent());
		String searchScope = formBeanObj.getSearchScope();
		List<String> tempPropertiesList = copyToTempListForSelectSetForNotifications(searchScope, propName, columnsInNotificationFromPropFile);
		String[] allProperties = tempPropertiesList.toArray(new String[0]);
		DSSelectSet selectSet = new DSSelectSet(allProperties);
		
		for (int ii=pageNoMinusOne*LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
					ii<noOfObjectsInThisNotification+pageNoMinusOne*LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
					ii++)
		{
			try
			{
				DSObject dsObject = null;
				DSUser owner = null;
				DSHandle objectHandle = new DSHandle(allObjectHandlesForNotification.get(ii));
				TreeMap hm  = DSUtils.getDSObjectsMap(dssession);
				Iterator it = hm.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry map = (Map.Entry) it.next();
					if(searchScope.equalsIgnoreCase(map.getKey().toString()))
					{
						dsObject = dssession.getObject(objectHandle, selectSet);
						owner = (DSUser)dsObject.getOwner();
						break;
					}
				}
				
				
				if (email != null && email.length()==0) {
					// We have done our search in the database. No need to keep these objects.
					// No mails to be sent.
					continue;
				} // if 
				
				DSObject parent = DSUtils.getParent(dsObject);
	
				String tDate = DSObjectPropertyManager.getPropertyValue(dsObject, propName, dssession, null);
	
				
				LifecycleManagerLogs.logger.debug("Handle in getLaterMailContentFromSearchResultIterator :" + objectHandle.toString());
				
				String title = dsObject.getTitle();
								
				// The first cell pairs with the title header; documents link to the Get path with
				// their escaped original file name, other objects to the View path.
				result += "<tr><td align=\"left\">";
				if (searchScope.equalsIgnoreCase("Documents"))
				{
					result +="<a href=\"" + LifecycleManagerConstants.DS_LINK 
									+ DSUtils.getDSWeb() + "Get/" + objectHandle.toString() + "/" 
									+ AmberUtility.escapeValue(((DSDocument)dsObject).getOriginalFileName()) + "\">" + AmberUtility.escapeValue(title) + "</a>";
				}	
				else 
				{
					result +="<a href=\"" + LifecycleManagerConstants.DS_LINK 
									+ DSUtils.getDSWeb() + "View/" + objectHandle.toString() + "\">" + AmberUtility.escapeValue(title) + "</a>";
				}
	
				// The appears-in label is taken from the session's message object in the session
				// locale, not from lifeCycleMessageObj and currentLocale.
				if (parent != null) {
					ThirdPartyMessageDB lcmMessage = ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
					result += "<br>&nbsp;&nbsp;<font size=\"-2\">" + AmberUtility.escapeValue(lcmMessage.get("lifeCycleManager.appears_in", Localized.getDSSessionLocale(dssession))) + " &raquo;&raquo;   " + "</font>";
					result += "&nbsp;<a href=\"" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() 
									+ "View/" + parent + "\">" + AmberUtility.escapeValue(parent.getTitle()) + "</a>";					
				} // if
				result += "</td>";
				
				// The second cell fills the unlabeled header column with the configured action
				// icon links.
				result += "<td>" + getActionIconsForNotification(objectHandle) + "</td>";
				
				result += "<td align=\"left\">" + tDate + "</td>";
				
								
				// Column choice matches the CSV builder, except that Owner produces one cell with
				// the name only, matching the single Owner header cell of the HTML table.
				ListIterator<String> listIterator = columnsInNotificationFromPropFile.listIterator();
				while (listIterator.hasNext()) {
					String property = (String) listIterator.next();
					String objPropName = property.substring(property.indexOf(".") + 1);
					// Remove duplicate entries
					if (propName.equals(objPropName.trim())) {
						continue;
					} // if
					
					
					String strPropVal = "";
					if(property.equalsIgnoreCase("latestVersionDate"))
					{
						strPropVal = DocumentManager.getCreateDateOfPreferredVersion(dsObject, null, currentLocale);
						result += "<td align=\"left\">" + strPropVal + "</td>";
					}
					else if(property.equalsIgnoreCase("Owner"))
					{
						String strOwner = "";
						if(owner != null)
						{
							strOwner = owner.getFirstName() + " " + owner.getLastName();
						}
						result += "<td align=\"left\">" + strOwner  + "</td>";
					}
					else if(property.equalsIgnoreCase("Handle"))
					{
						result += "<td align=\"left\">" + objectHandle.toString()  + "</td>";
					}
					else
					{
						String propertyName = property.substring(property.indexOf(".") + 1);
						 
						strPropVal = DSObjectPropertyManager.getPropertyValue(dsObject, propertyName, dssession, null);
						result += "<td align=\"left\">" + strPropVal + "</td>";
					}				
				} // while
				result += "</tr>";
			}
			catch(DSAuthorizationException e)
			{
				LifecycleManagerLogs.logger.debug("Authorization exception in getLaterMailContentFromSearchResultIterator:", e);
			}
		}
		// Closes the nested result table opened in getInitialMailContents, then the outer row that
		// holds it.
		result += "</table>";
		
		result += "</td></tr>";
		
		if (pageNo < noOfMailsToBeSent) {
			result += "<tr><td align=\"left\" width=\"100%\" colspan=\"2\">" +
						AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.more_email_with_new_docs_for_policy", currentLocale)) +
									"</td>";
			result += "</tr>";
		}
		
		// Closing the outer report table and the document completes the page, which the caller
		// sends as it is.
		result += "</table>";
		result += "</body> </html>";			
	
		return result;
	}

	
	/**
	 * Sends one prepared page from the login user's own address to the comma-separated recipients.
	 * It returns an empty string on success or when nothing is sent, and otherwise the failing
	 * exception's message. Nothing is sent unless email is longer than one character and result is
	 * non-empty. With hasAttachment, resultCSV is first written to a temporary file whose path
	 * goes to the mail bean.
	 */
	private static String sendNotificationMail(String email, DSSession dssession, String collectionTitle, String result,
												String previewOrRunNow,	boolean hasAttachment, String resultCSV)
													throws DSException,	DSAuthorizationException
	{
		String statusMsg = "";
						
		// The sender address comes from the session's login principal, loaded with only the email
		// property; a failure here is not caught and reaches the caller.
		DSSelectSet objProperties = new DSSelectSet(new String[] {"email"} );
		DSUser userObject = (DSUser)dssession.getObject(dssession.getLoginPrincipalHandle(), objProperties);			
		LifecycleManagerLogs.logger.debug("Sender's email address " + userObject.getEmail());			
		
		
		Locale locale = Localized.getDSSessionLocale(dssession);	
					
		if (email !=null && email.length()>1) {
			if (result != null && result.length()>0) {
				try {
					// The SMTP host is read from the server's SMTP_HOST property for each mail.
					String smtpHost = (String)dssession.getServerProperty("SMTP_HOST");				
					LifecycleManagerLogs.logger.debug ("smtpHost: " + smtpHost + " Sending an email to " + email);
					
					ThirdPartyMessageDB lifecycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
					
					SendMailBean mailBean = new SendMailBean(smtpHost);		
					String subject = "";
					
					// Preview mails get the preview prefix before the collection title; both
					// subjects end with the alerts-for label and today's date in the session
					// locale's pattern.
					if(previewOrRunNow != null && !previewOrRunNow.equals("") && previewOrRunNow.equalsIgnoreCase("Preview"))
					{
						subject = (AmberUtility.escapeValue(lifecycleMessageObj.get("lifeCycleManager.preview_subject_msg", Localized.getDSSessionLocale(dssession))))   
										+ ": "  + collectionTitle + " " +
											AmberUtility.escapeValue(lifecycleMessageObj.get("lifeCycleManager.alerts_for", Localized.getDSSessionLocale(dssession))) + " " + DateUtils.getTodaysDateInString(DateUtils.getDateFormatFromLocaleForJava(locale));					
					}
					else
					{
						subject = collectionTitle + " " + AmberUtility.escapeValue(lifecycleMessageObj.get("lifeCycleManager.alerts_for", Localized.getDSSessionLocale(dssession))) + " " + 
														DateUtils.getTodaysDateInString(DateUtils.getDateFormatFromLocaleForJava(locale));					
					}
					if (hasAttachment) 
					{
						String attacheFilePath = writeCSVFile(resultCSV);
						mailBean.send(userObject.getEmail(), email, null, null, subject , result, attacheFilePath);
					}
					else
					{
						mailBean.send(userObject.getEmail(), email, subject , result);
					}
				} catch (Exception ex) {
					LifecycleManagerLogs.logger.error ("Exception: ", ex);
					statusMsg = ex.getMessage();
				}				
			}
		}
		return statusMsg;
	}
	
	
	/**
	 * Writes the CSV text to a new temporary file named LCMNotification_ with a .csv suffix, in
	 * UTF-8, and returns its absolute path, or an empty string if creating or writing fails.
	 */
	private static String writeCSVFile(String result)
	{
		Writer fileWriter = null;
		String filePath ="";
		try	{			
			File file = File.createTempFile("LCMNotification_", ".csv") ;
			fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
			
			// write the BOM (byte order mark) [U+FEFF] in the beginning of the file
			fileWriter.write(65279);
			
			// The text follows the mark unchanged, with the bare newline record endings written by
			// the row builder.
			fileWriter.write(result);			
			filePath = file.getAbsolutePath();
			
			} catch (IOException e) {     
			LifecycleManagerLogs.logger.error("Error writing the CSV file: " + e);
		}
		finally
		{
			try 
			{				
				// The writer is closed in finally, so the file is flushed and released even after
				// a write error; a failure to close is only logged.
				if(fileWriter != null)
				{
					fileWriter.close();
				}
			} catch (IOException e) {
				LifecycleManagerLogs.logger.error("Error closing the writer for CSV file: " + e);
			}
		}
		return filePath;
	}
	
	/**
	 * Builds the action icon links for one object from the PropertyManager parameters
	 * iconListingForNotification and urlsForAboveIconsInSequence, both separated by "::" and
	 * paired by position. Each URL gets the text documentHandle replaced with the object's handle
	 * and is prefixed with DS_LINK and the web path. Each icon is taken from the images folder
	 * under DS_CONTEXT_ROOT. Example: icons "a.gif::b.gif" and URLs
	 * "View/documentHandle::Get/documentHandle" give two image links.
	 */
	private static String getActionIconsForNotification(DSHandle docHandle)
	{
		String strActionIcons = "";
		
		try
		{
			String notificationIconsToBeShown = PropertyManager.getParameter("iconListingForNotification");
			String notificationURLs = PropertyManager.getParameter("urlsForAboveIconsInSequence");
			String[] listOfActions = notificationIconsToBeShown.split("\\:\\:");
			String[] listOfURLsInSequence = notificationURLs.split("\\:\\:");
			// The icon list drives the loop, so fewer URLs than icons throws and falls to the
			// catch, which discards every link built so far; extra URLs are ignored.
			for(int i=0; i<listOfActions.length; i++)
			{
				String actionIcon = listOfActions[i];
				String actionLink = listOfURLsInSequence[i];
				// replaceAll treats documentHandle as a regular expression and replaces every
				// occurrence in the URL.
				actionLink = actionLink.replaceAll("documentHandle", docHandle.toString());
				strActionIcons += "<a href='" + LifecycleManagerConstants.DS_LINK + DSUtils.getDSWeb() + actionLink + "' >";
				strActionIcons += "<img src='" + LifecycleManagerConstants.DS_LINK + LifecycleManagerConstants.DS_CONTEXT_ROOT + "images/" + actionIcon + "' "; 
				strActionIcons += " border='0'/></a> ";
				
			} // for
			
		} // try
		catch(Exception ex)
		{
			LifecycleManagerLogs.logger.error("Exception in getActionIconsForNotification():", ex);
			strActionIcons = "";
			
		} // catch
		
		return strActionIcons;
	} // getActionIconsForNotification()
	
	/**
	 * Entry point for one policy run: loads the matching handles, sends one mail per page to
	 * email, and then, when owners are included and the run is not a preview, mails each owner the
	 * objects they own. A non-empty previewOrRunNow reads stored run-now or preview results for
	 * policyTitle and owner, while null or empty reads all search results. The status of the last
	 * send is returned, empty when it succeeded; an exception in the owner step leaves the page
	 * status in place.
	 */
	public static String SendNotification(DSSession dssession, String email, Locale currentLocale,
													ThirdPartyMessageDB lifeCycleMessageObj,
													LifeCycleFormBean formBeanObj, String collectionTitle,
													boolean expiredDocuments, String policyTitle, String owner, String previewOrRunNow, String policyAction)
		throws DSException, DSAuthorizationException
	{
		String statusMsg = "";	
		String initialMailContents = "";
		boolean hasAttachment = false;
		List<String> allObjectHandlesForNotification = null;
		
		// get objects on policies
		if(previewOrRunNow != null && !previewOrRunNow.equals("")) 
		{			
			allObjectHandlesForNotification = DBManager.getInstance().getRunNowOrPreviewResults(policyTitle, owner, previewOrRunNow);
			
			//to send the preview mail if no results found
			if(previewOrRunNow.equals("Preview") && allObjectHandlesForNotification.size() <=0)
			{
				String previewInitialMailContents = null;
				String previewInitialMailContentsCSV = null;
				boolean isCSVAttachment = false;
				// With pageNo 0 and zero results, the summary count stays zero and
				// getInitialMailContents takes its early return; the CSV attachment, if chosen,
				// holds only the header line.
				previewInitialMailContents = getInitialMailContents(dssession, formBeanObj, lifeCycleMessageObj,
						(0), allObjectHandlesForNotification.size(), currentLocale, expiredDocuments, previewOrRunNow, policyAction);
				if (formBeanObj.getEmailOption()!=null && "csv".equals(formBeanObj.getEmailOption())) 
				{
					previewInitialMailContentsCSV = getMailColumnHeadersByObjectTypeCSV(dssession, formBeanObj, lifeCycleMessageObj, currentLocale) + "\n";
					isCSVAttachment = true;
				}
				statusMsg = sendNotificationMail(email, dssession, collectionTitle, previewInitialMailContents, previewOrRunNow, isCSVAttachment, previewInitialMailContentsCSV);
				return statusMsg;
			}
		}
		else
		{
			// Without a preview or run-now value, every stored search result is mailed.
			allObjectHandlesForNotification = DBManager.getInstance().getAllSearchResults();
		}
		
		// Page numbers are 1-based for the summary builders and passed as pageNo-1 to the row
		// builders.
		int pageNo = 1;
		
		
		// Mail will have max LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO entries
		// Hence the loop is incremented with LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO.
		for (int ii=0; ii<allObjectHandlesForNotification.size();
				ii=ii+LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO)
		{
			String result = "";
			String resultCSV = "";
		
			// Only the exact lower-case value csv selects attachment mode; any other value, or
			// null, gives an all-HTML mail.
			if (formBeanObj.getEmailOption()!=null && "csv".equals(formBeanObj.getEmailOption())) 
			{
				hasAttachment = true;
				result += getInitialMailContentsCSV(dssession, formBeanObj, lifeCycleMessageObj,
						(pageNo), allObjectHandlesForNotification.size(), currentLocale, expiredDocuments, previewOrRunNow, policyAction);
			    // The CSV header line is passed into the row builder, which appends this page's
			    // records to it.
			    resultCSV += getMailColumnHeadersByObjectTypeCSV(dssession, formBeanObj, lifeCycleMessageObj, currentLocale) + "\n";
				// The summary of the page is kept for the owner mails, which reuse the last page's
				// copy as the start of their body.
				initialMailContents = result;
				resultCSV = getLaterMailContentFromSearchResultTableCSV(dssession, formBeanObj, pageNo-1,
								allObjectHandlesForNotification, resultCSV, email, lifeCycleMessageObj, currentLocale);
			}				
			else 
			{	
				hasAttachment = false;
				result += getInitialMailContents(dssession, formBeanObj, lifeCycleMessageObj,
						(pageNo), allObjectHandlesForNotification.size(), currentLocale, expiredDocuments, previewOrRunNow, policyAction);
				result += getMailColumnHeadersByObjectType(dssession, formBeanObj, lifeCycleMessageObj, currentLocale);
				// In HTML mode the kept text also holds the open result table and its header
				// cells, so owner pages append their rows to it directly.
				initialMailContents = result;
				result = getLaterMailContentFromSearchResultTable(dssession, formBeanObj, pageNo-1,
								allObjectHandlesForNotification, result, email, lifeCycleMessageObj, currentLocale);
			}
			// Each page overwrites statusMsg, so a failure on an earlier page is only logged
			// inside the mail method and not returned.
			statusMsg = sendNotificationMail(email, dssession, collectionTitle, result, previewOrRunNow, hasAttachment, resultCSV);
			LifecycleManagerLogs.logger.debug("statusMsg: " + statusMsg);
	
			pageNo++;
		}
		
		/*
		 * Code for sending notification to object owner. 
		 */
		try
		{
			// Owner mails are never sent for previews; otherwise they go out only when the last
			// page left an empty status and the bean's include-owner flag is yes in any letter
			// case.
			if(previewOrRunNow != null && previewOrRunNow.equalsIgnoreCase("Preview"))
			{
				LifecycleManagerLogs.logger.debug("Notifications will not be sent to object owners when checking preview of a LCM policy.");
			}
			else if ((statusMsg == "") && (formBeanObj.getIncludeOwner().equalsIgnoreCase("yes")))
			{
				// check if notifications should be sent to object owner also
				
				statusMsg = SendNotificationToObjOwner(dssession, currentLocale, lifeCycleMessageObj,
						formBeanObj, collectionTitle, initialMailContents, allObjectHandlesForNotification);
				
				
			}
		} // try
		catch(Exception ex)
		{
			LifecycleManagerLogs.logger.error("Exception in EmailUtils class while sending notification to object owner: ", ex);
		}
		
		return statusMsg;
		
	} // SendNotification()
	
	/**
	 * Groups the handles by the trimmed email of each object's owner, then sends each owner their
	 * objects in pages of the batch size, with initialMailContents as the start of every body.
	 * Objects whose owner has no email are logged and left out. Pages are counted per owner, so an
	 * owner with 120 objects and a batch of 50 gets three mails. The status of the last send is
	 * returned.
	 */
	public static String SendNotificationToObjOwner(DSSession dssession, Locale currentLocale,
			ThirdPartyMessageDB lifeCycleMessageObj,
			LifeCycleFormBean formBeanObj, String collectionTitle,
			String initialMailContents, List<String> allObjectHandlesForNotification) throws DSException,
			DSAuthorizationException 
	{
		String statusMsg = "";
		DSObject dsObject = null;
		DSUser owner = null;
		String ownerEmail = "";
		List<String> objectList = null;
		String result = "";
		String resultCSV = "";
		
		 // Maps each owner email to the list of handle strings they own; HashMap iteration order
		 // decides the order in which owners are mailed.
		 HashMap ownerEmailAndObjsMap = new HashMap();
		
		boolean hasAttachment = false;
		
		// Group the objects by the email address of their owners.
		for(int i = 0; i<allObjectHandlesForNotification.size(); i++)
		{				
			DSHandle objectHandle = new DSHandle(allObjectHandlesForNotification.get(i));
			// Each object is loaded in full here only to read its owner; the row builders load it
			// again with their select set.
			dsObject = dssession.getObject(objectHandle);
			owner = (DSUser)dsObject.getOwner();
																	
				// A null owner email counts as empty, and addresses that differ only in
				// surrounding spaces share one group.
				ownerEmail = owner.getEmail() != null ? owner.getEmail().trim() : "";
				
				if(ownerEmail.length() > 0)
				{
				// An owner already in the map gets the handle added to the existing list.
				if(ownerEmailAndObjsMap.containsKey(ownerEmail))
				{
					List<String> existingObjList = (List<String>)ownerEmailAndObjsMap.get(ownerEmail);
					existingObjList.add(allObjectHandlesForNotification.get(i));
					ownerEmailAndObjsMap.put(ownerEmail, existingObjList);
				} // if
				else
				{
					// This is the case when HashMap doesn't contain an entry for this document owner's email
					objectList = new ArrayList<String>();
					objectList.add(allObjectHandlesForNotification.get(i));
					ownerEmailAndObjsMap.put(ownerEmail, objectList);
				} // else
				} // if
				else
				{
					LifecycleManagerLogs.logger.debug("Owner email for handle " + objectHandle + " is empty, hence cannot send notification to this owner.");
				} // else
		} // for
		
		
		
		if(ownerEmailAndObjsMap.size() > 0)
		{
			// Iterate the map and get email and object handles
			Iterator itr = ownerEmailAndObjsMap.entrySet().iterator();
			Map.Entry map;
			while(itr.hasNext())
			{
				map = (Map.Entry) itr.next();
				String mapKey = map.getKey().toString();
				List<String> mapValueList = (List<String>) map.getValue();
				
				// pageNo restarts for every owner, so the more-mails note depends only on that
				// owner's object count.
				int pageNo = 1;
				
				for (int ii=0; ii<mapValueList.size();
						ii=ii+LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO)
				{
					
					// In CSV mode the body is the kept summary unchanged and the rows go to a
					// fresh attachment; the owner's non-empty email is passed as recipient, so the
					// empty-recipient skip in the row builder never applies.
					if (formBeanObj.getEmailOption()!=null && "csv".equals(formBeanObj.getEmailOption())) 
					{
						result = initialMailContents;					
						resultCSV = getMailColumnHeadersByObjectTypeCSV(dssession, formBeanObj, lifeCycleMessageObj, currentLocale) + "\n";
						resultCSV = getLaterMailContentFromSearchResultTableCSV(dssession, formBeanObj, pageNo-1,
								mapValueList, resultCSV, mapKey, lifeCycleMessageObj, currentLocale);
						hasAttachment = true;
					}	
					else
					{
						// In HTML mode the owner's rows are appended to the kept summary, and the
						// row builder closes the tables and the document.
						result = getLaterMailContentFromSearchResultTable(dssession, formBeanObj, pageNo-1,
								mapValueList, initialMailContents, mapKey, lifeCycleMessageObj, currentLocale);
						hasAttachment = false;
					}	
					if(hasAttachment)
					{
						// Passing null as previewOrRunNow gives owners the regular subject without
						// the preview prefix.
						statusMsg = sendNotificationMail(mapKey, dssession, collectionTitle, result, null, hasAttachment, resultCSV);
					}
					else
					{
						statusMsg = sendNotificationMail(mapKey, dssession, collectionTitle, result, null, false, null);
					}			
					
					pageNo++;
				} // for
			}
		}
		
		return statusMsg;
	}
	
	
	/**
	 * Runs the icon builder once for a fixed sample handle against the configured parameters and
	 * exits with status 0; the markup it returns is discarded.
	 */
	public static void main(String[] args)
	{			
		DSHandle docHandle = new DSHandle("Document-21");
		getActionIconsForNotification(docHandle);
		System.exit(0);		
	}

}
