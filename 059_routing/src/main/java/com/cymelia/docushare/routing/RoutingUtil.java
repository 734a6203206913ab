/*
 * Static helpers for document routing: parsing and rounding dates, escaping text, building
 * workflows that track draft documents, notify users and send routing e-mail, and one-time upgrade
 * and patch passes over templates and users. The methods share static state: the workflow manager
 * dswfm, DSRouting's admin session, and caches for the AmberUtilAPI stub, the server URL and the
 * date-format flag. Each cache is filled lazily the first time an e-mail method finds it empty.
 * Each workflow is built in the same order: createWorkflow, then addChildTask for each task, then
 * task setters, then activateWorkflow.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberUtilAPI;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
import com.cymelia.docushare.workflow.DSEscalateTask;
import com.cymelia.docushare.workflow.DSNotificationTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import com.cymelia.docushare.config.ServiceLocator;

public class RoutingUtil {

	/**
	 * Used by every workflow operation here but not assigned anywhere in this class, so it has to
	 * be set before any method that creates, reads or upgrades workflows runs.
	 */
	static DSWorkflowManager dswfm = null;

        // Amber properties Utility
	private static AmberUtilAPI amberUtilAPI = null;

	/**
	 * Filled on first use by log or err from DSRouting.getLogger(), so logging works without an
	 * explicit setup call.
	 */
	private static DSLogger logger = null;

	// Used by parseDate() to round the date time.
	// If startOfDay = true then set the hour, minute, second, millisecond to 0
	// If startOfDay = false then set the hour, minute, second to 23, 59, 59 and millisecond to 0
	static final boolean START_OF_DAY = true;
	/**
	 * Passed as the startOfDay flag of parseDate and roundDate; END_OF_DAY is what the
	 * two-argument parseDate, daysToDate and the start dates of new tasks use.
	 */
	static final boolean END_OF_DAY = false;
	
	/**
	 * Empty means no custom pattern. Only the String overload of parseDate sets it, and the value
	 * stays in force for every later parseDate call in the process, whichever caller made it.
	 */
	static String customDateFormat = "";
	
	/**
	 * Instance property on a document version that holds the workflow IDs joined by wfIdDelimiter,
	 * for example "12,34" after two appends.
	 */
	static final String wfIdPropName = "inst_prop_workflowID";
	static final String wfIdDelimiter = ",";
	
	/**
	 * Base URL ending in "/", cached by loadDSServerURL. Empty means not loaded yet or the last
	 * load failed, and both e-mail methods reload it in that case.
	 */
	static String DSServerURL = "";  
	
	/**
	 * Set after addDSEventListener has built its handler, so later calls return at once.
	 */
	private static boolean addedDSEventListener = false;
	/**
	 * Value of date_format_en from amber.properties. It stays null until readAmberDateFormat
	 * succeeds, so a failed read is tried again before the next e-mail.
	 */
	private static String amberDateFormat = null;

	
	// AmberUtilAPI
	public static AmberUtilAPI getAmberUtilAPI() {
		// The first successful lookup is cached for all later calls. On failure the field stays
		// null, null is returned and the next call tries the lookup again.
		if (amberUtilAPI == null) {
			try {
				// get DSSession if needed to get Server URL
				if ( DSRouting.mAdminSession == null )
					DSRouting.createAdminSession();

				// The stub is looked up over RMI under the admin session's server ID; for an ID
				// "srv" with no port the address becomes "//srv:1099/AmberUtilAPI".
				String mServerID = DSRouting.mAdminSession.getServer().getID().toString();
				// append the default RMI port if the server ID has none
				if (mServerID.indexOf(":") == -1)
					mServerID += ":1099";
				String connStr = "//" + mServerID + "/AmberUtilAPI";
				
				amberUtilAPI = (AmberUtilAPI) DSConnect.connect(connStr);
				log("RoutingUtil.getAmberUtilAPI() after RMI lookup " + connStr);
				
			} catch (Exception e) {
				err("AmberUtilAPI(): " + e);
			}
		}

		return amberUtilAPI;
	}
	
	
	public static Date parseDate(String dateStr, Locale locale, String fmt) throws ParseException {
		// Stores the pattern in the shared static field, so it also affects later two-argument
		// calls.
		customDateFormat = fmt;
		return parseDate(dateStr, locale);
	}

	public static Date parseDate(String dateStr, Locale locale) throws ParseException
	{
		// Rounds to the end of the day, 23:59:59.000.
		return parseDate(dateStr, locale, END_OF_DAY);
	}
	
	public static Date parseDate(String dateStr, Locale locale, boolean startOfDay) throws ParseException
	{
			// a precomputed date format string passed in.
			if (customDateFormat.length() > 0) {
				// The custom pattern is tried first; if it fails to parse, the locale formats
				// below are tried without any error being reported.
				try {
					return roundDate(new SimpleDateFormat(customDateFormat).parse(dateStr), startOfDay);
				} catch (ParseException e) {
					// ignore, try other formats
				}				
			}
			
			// Tries the locale's SHORT, MEDIUM and LONG date styles in that order and returns the
			// first that parses. Only a LONG failure surfaces, as a new ParseException at offset 0
			// that names the input.
			try {
					return roundDate(DateFormat.getDateInstance(DateFormat.SHORT, locale).parse(dateStr), startOfDay);
			} catch (ParseException e) {
					// if first try failed try again with the less strict 'medium' attribute
			}
			
			try {
					return roundDate(DateFormat.getDateInstance(DateFormat.MEDIUM, locale).parse(dateStr), startOfDay);
			} catch (ParseException e) {
					// fall through to the 'long' format
			}
			
			try {
					return roundDate(DateFormat.getDateInstance(DateFormat.LONG, locale).parse(dateStr), startOfDay);
			} catch (ParseException e) {
					throw new ParseException("Error parsing date: " + dateStr, 0);
			}

	}
	
	public static Date roundDate(Date d, boolean startOfDay)
	{
		Date res = d;
		// Null input is returned unchanged. Otherwise the time fields are overwritten in the
		// default time zone, so 10:15 becomes 00:00:00.000 or 23:59:59.000 on the same day.
		if (d != null) {
			Calendar calD = Calendar.getInstance();
			calD.setTime(d);
			calD.set(Calendar.HOUR_OF_DAY, startOfDay ? 0 : 23);
			calD.set(Calendar.MINUTE, startOfDay ? 0 : 59);
			calD.set(Calendar.SECOND, startOfDay ? 0 : 59);
			calD.set(Calendar.MILLISECOND, 0);

			// treat a two digit year as 20xx
			if (calD.get(Calendar.YEAR) < 1900) {
				// A year below 1900 is shifted into this century, so a pattern with "yyyy" that
				// reads "24" gives year 24, which becomes 2024.
				calD.set(Calendar.YEAR, calD.get(Calendar.YEAR) + 2000);
			}
			
			res = calD.getTime();
		}
				
		return res;
	}

	/**
	 * Returns startDate plus the given days at 23:59:59. A zero or negative count leaves the day
	 * as it is and only rounds it.
	 */
	public static Date daysToDate(Date startDate, int days) {
		Calendar calD = Calendar.getInstance();
		calD.setTime(startDate);
		if (days > 0) {
			// Multiples of 30 are added as calendar months, so 60 days adds 2 months while 45 adds
			// 45 days.
			if ( (days/30)*30 == days )
				calD.add(Calendar.MONTH, days/30);  // add whole months
			else
				calD.add(Calendar.DATE, days);
		}
		
		return roundDate(calD.getTime(), false);
	}
	
	// Escape each double quote with a backslash.
	public static String parseDoubleQuote(String str) {
		// Every double quote gets a backslash in front, even one already escaped: a"b becomes
		// a\"b, and a\"b becomes a\\"b.
		StringBuffer sbuf = new StringBuffer();
		char nextChar;

		for (int i = 0; i < str.length(); i++) {
			
			nextChar = str.charAt(i);
			if (nextChar == '"') {
				sbuf.append('\\');
			}
			sbuf.append(str.charAt(i));
			
		}
		
		return sbuf.toString();
	}


	public static String escape(String s) {
		if ( s == null )
			return "";
		
		// Carriage returns are dropped, each line feed becomes the two characters backslash and n,
		// and quotes and apostrophes get a backslash. Null gives "".
		StringBuffer sbuf = new StringBuffer();
		char nextChar, lastChar= ' ';
		char[] arr = s.toCharArray();

		for (int i = 0; i < arr.length; i++) {
			nextChar = arr[i];
			if (nextChar =='\r' ) {
				// ignore
			} else if ( nextChar=='\n' ) {
				sbuf.append("\\n");
			} else {
				// lastChar is the previous input character, so a quote already preceded by a
				// backslash is left alone: " becomes \" but \" stays \".
				if ((nextChar=='"' || nextChar=='\'') && lastChar!='\\')
					sbuf.append('\\');
				sbuf.append(nextChar);
			}
			lastChar = nextChar;
		}

		return sbuf.toString();
	}

	public static String quotcode(String str) {
		if ( str == null )
			return "";
		
		// In regex form \" matches a plain double quote, so each " becomes &quot;, the same result
		// doubleQuot gives.
		return str.replaceAll("\\\"", "&quot;");
	}

	
	public static String doubleQuot(String str) {
		if ( str == null )
			return "";
		
		return str.replaceAll("\"", "&quot;");
	}

	// Encode plain text for inclusion in an HTML message.
	private static String htmlEscape(String s) {
		// Unlike the other helpers, null gives null here rather than "". For example <a & 'b'>
		// becomes &lt;a &amp; &#39;b&#39;&gt;.
		if ( s == null )
			return null;
		StringBuffer sbuf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sbuf.append("&amp;"); break;
				case '<': sbuf.append("&lt;"); break;
				case '>': sbuf.append("&gt;"); break;
				case '"': sbuf.append("&quot;"); break;
				case '\'': sbuf.append("&#39;"); break;
				default: sbuf.append(c);
			}
		}
		return sbuf.toString();
	}

	public static String unescape(String s) {
		
		if ( s == null )
			return "";
		
		StringBuffer sbuf = new StringBuffer();
		char[] arr = s.toCharArray();

		for (int i = 0; i < arr.length; i++) {
			
			// Every backslash is dropped, whatever follows it, because none of the branches
			// appends anything; all other characters are copied. So a\"b becomes a"b.
			if ( arr[i] == '\\' ) {
				if ( i >= arr.length-1 ) {
					;
				} else if ( arr[i+1] == '"' ) {
					;
				} else if ( arr[i+1] == '\'' ) {
					;
				}
			} else { // ( arr[i] != '\\' )
				sbuf.append(arr[i]);
			}
				
		}

		return sbuf.toString();
	}

	
	// Return a name (int: name) given an integer value of a DSException error
	public static String DSExceptionCodeName(int code) {
		// Searches DSException's public fields for one whose int value equals code and returns
		// "code: FIELDNAME", or "code: CodeName unknown" when none matches.
		String res;
		try {
			Class cex = Class.forName("com.cymelia.docushare.DSException");
			Field[] f = cex.getFields();

			for ( int i = 0; i < f.length; i++ ) {
				// getInt ignores its argument for static fields. Any exception, such as a field
				// that cannot be read as an int, ends the whole search and falls through to the
				// unknown result.
				if ( f[i].getInt(cex) == code ) {
					res = code + ": " + f[i].getName();
					return res;
				}
			}
		} catch ( Exception e ) {}

		res = code + ": CodeName unknown";
		return res;
	}

	private static void log(String message) {
		if (logger == null)
			logger = DSRouting.getLogger();

		logger.info("#RoutingUtil# " + message);
	}

	private static void err(String message) {
		if (logger == null)
			logger = DSRouting.getLogger();

		logger.error("#RoutingUtil# " + message);
	}

	/**
	 * Adds a task named by the version handle string to a draft-tracking workflow. The workflow is
	 * either the existing one given by routingId or a new one bound to the document. A mail task
	 * is also added, and the workflow ID is returned.
	 */
	public static int addDraftDocumentForUser(String doc_handle_str,
			String doc_handle_version, String docTitle, int routingId)
			throws RemoteException, ClassNotFoundException, DSException {

		int wfId = 0;

		Date today = roundDate(new Date(), false);
		DSHandle docHandle = null;
		// A null handle string leaves docHandle null, and the new workflow and task are then
		// created with a null resource.
		if (doc_handle_str != null)
			docHandle = new DSHandle(doc_handle_str);
		
		String wfTaskImpl = "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl";

		DSWorkflow wf = null;

		if (routingId > 0) {

			// Get workflow corresponding to routingId
			wf = dswfm.getWorkflow(new DSWorkflowID(routingId));

			try {
				DSTask[] tasks = wf.getTasks();
				for (int i = 0; i < tasks.length; i++) {
					// A task whose name equals the version string means the version is already
					// tracked, so the existing ID is returned and nothing changes. An exception
					// while listing tasks is swallowed and the method goes on to add the task.
					if (doc_handle_version.equals(tasks[i].getName())) {
						// task already present, nothing to add
						wfId = routingId;
						return wfId;
					}
				}
			} catch (Exception e) {
				// task not found, let's add it
			}

		}

		// wf is still null when routingId is 0 or less or getWorkflow returned null. A new
		// workflow is then created for the document, with docTitle as its Subject; addEmailTask
		// later reads that Subject for the mail.
		if (wf == null) {

			wf = dswfm.createWorkflow("DSTrackDraftWorkflow",
					"com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
					docHandle,
					wfTaskImpl);

			wf.setAttribute("Subject", docTitle);

		}

		DSTask childConfTask;
		// For a workflow whose state value is 1, a synchronous sibling task named by the version
		// is created first and passed as the notify list together with today's end-of-day start.
		// In any other state the plain child gets its earliest start date set afterwards.
		if (wf.getState().getValue() == 1) {
			DSTask[] notify = new DSTask[1];
			notify[0] = dswfm.addChildTask(wf.getRootTask(),
			"com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl", doc_handle_version);
			
			childConfTask = dswfm.addChildTask(wf.getRootTask(),		
				wfTaskImpl, doc_handle_version, today, notify);
		} else {
			childConfTask = dswfm.addChildTask(wf.getRootTask(),		
				wfTaskImpl, doc_handle_version);
			childConfTask.setEarliestStartDate(today);
		}
		// The document handle is the task's resource. addEmailTask uses doc_handle_str to find the
		// user and address to mail.
		childConfTask.setResource(docHandle);

		// Caps the title at 30 characters before it becomes part of the mail task name, which is
		// "title [version]"; a 45-character title keeps its first 30.
		if (docTitle.length() > 30) {
			docTitle = docTitle.substring(0, 30);
			log("addDraftDocumentForUser:restrict workflow task name length"
			    + " passing to addEmailTask, title after curtailed: "
			    + docTitle);
		}
		// Send email to user about this document
		addEmailTask(wf, doc_handle_str, docTitle + " [" + doc_handle_version + "]",
			childConfTask.getDSTaskID().getValue());

		// Only a workflow in state 0 is activated; one already past that state is left running as
		// it is.
		if (wf.getState().getValue() == 0)
			dswfm.activateWorkflow(wf);

		wfId = wf.getDSWorkflowID().getValue();
		
		return wfId;		

	}

	// add email task to a newly created workflow by adding a notification task.
	private static void addEmailTask(DSWorkflow wf, String doc_handle, String docTitle, int routingTaskId) {

		// Every problem ends in a silent return or a logged error and is never thrown, so the
		// caller's draft task survives a failed mail setup.
		try {

			log("addEmailTask(workflow, " + doc_handle + ", " + docTitle + ")");


			// No mail is set up when the user has notifications off, cannot be found, or has an
			// address without '@'.
			if (DSRouting.getEMailNotifyForUser(doc_handle) == false)
				return;

			DSUser dsUser = DSRouting.getDSUser(doc_handle);
			if (dsUser == null)
				return;
			String user_email = dsUser.getEmail();
			if (user_email == null || user_email.indexOf('@') == -1)
				return;

			// Get server URL
			if (DSServerURL == null || DSServerURL.length() == 0)
				loadDSServerURL();
			String dss = DSServerURL;

			String routingTask_url  = new DSRouting().getTaskURI(routingTaskId);
			// A task URI such as "a?b" is rewritten to "routing_email.jsp?url=a&b" and then put
			// under DSServerURL + "dsweb/routing/", which relies on the cached URL ending in "/".
			int idx_qmark =	routingTask_url.indexOf('?');
			if (idx_qmark != -1)
				routingTask_url = "routing_email.jsp?url=" + routingTask_url.substring(0, idx_qmark) + "&" + routingTask_url.substring(idx_qmark+1);
			String routingTaskURI = dss + "dsweb/routing/" + routingTask_url;

			AmberUtilAPI amberUtilAPI = getAmberUtilAPI();
			Locale targetLocale = Locale.US;
			if ( DSRouting.mAdminSession != null )
				targetLocale = DSRouting.mAdminSession.getLocale();
			

			String msgNotifySubject = null;
			String msgNotifyBody = null;

			// check and determine the usage of US English date format
                        if ( amberDateFormat == null ) {
                                readAmberDateFormat();
                        }
                        // When date_format_en is en_US, message keys get the suffix "_en_US", so
                        // "date_time_long_24_en_US" is looked up first.
                        String applyUsSlash = "en_US".equals(amberDateFormat)? "_en_US" : "";

			String date_time_long_x = amberUtilAPI.getMessage("date_time_long_24"+applyUsSlash, targetLocale);
			// A null result, or the key echoed back, is treated as a missing entry, and the plain
			// key is used instead.
			if (date_time_long_x==null || date_time_long_x.equals("date_time_long_24"+applyUsSlash)) {
			    date_time_long_x = amberUtilAPI.getMessage("date_time_long_24", targetLocale);

			}
			System.out.println("addEmailTask(): locale = " + targetLocale + ", keySuffix = " + applyUsSlash + ", date_time_long_24 = " + date_time_long_x);

			SimpleDateFormat sdf = new SimpleDateFormat(date_time_long_x);
			// The Date's toString is the fallback text. The null check always passes, so the
			// pattern format is what gets used.
			String sDate = new Date() + "";
                        if ( sdf != null )
                                sDate = sdf.format(new Date());
			try {
				// Missing strings fall back to built-in English text. The subject combines the
				// orphan-request label with the workflow's Subject attribute; the body gets the
				// title, the date, the URI, the reminder and an empty fifth argument.
				String routingOrphanRequest = amberUtilAPI.getMessage("routing_orphan_request", targetLocale);
				if ( routingOrphanRequest == null )
					routingOrphanRequest = "Unpublished";

				String routingEmailUnpublished = amberUtilAPI.getMessage("routing_email_unpublished", targetLocale);
				if ( routingEmailUnpublished == null )
					routingEmailUnpublished = "Please publish, route, or delete unpublished document.";

				// use the workflow's subject if there is one.
				String templateSubject = "";
				templateSubject = (String) wf.getAttribute("Subject");
				if ( templateSubject == null )
					templateSubject = "";

				msgNotifySubject = amberUtilAPI.getMessage("routing_email_notify_subject", new Object[] {routingOrphanRequest, templateSubject}, targetLocale);
				log("addEmailTask: subject = " + msgNotifySubject);
				msgNotifyBody = amberUtilAPI.getMessage("routing_email_notify_body", new Object[] { docTitle, sDate, routingTaskURI, routingEmailUnpublished,""}, targetLocale);
				log("addEmailTask: body = " + msgNotifyBody);
			} catch (Exception e) {
				err("addEmailTask: getMessage: " + e);
			} 

			// An empty or failed lookup falls back to fixed English subject and body text, so the
			// mail is never sent blank.
			if (msgNotifySubject == null || msgNotifySubject.length()==0)
				msgNotifySubject = "New DocuShare document routing task (Unpublished)";
			if (msgNotifyBody == null || msgNotifyBody.length()==0)
				msgNotifyBody = "You have a new DocuShare document routing task:\n\nSubject: " + docTitle + "\nDate : " + sDate +
						"\n\nTo view your pending document routing tasks, click on the link below " +
						"to login to DocuShare and then select My Tasks:\n\n " + routingTaskURI;

			// Add Task
			String wfTaskEmail = "com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl";

			Date today = roundDate(new Date(), false);
			DSNotificationTask childEmailTask = null;
			// Same state-dependent way of adding a task as in addDraftDocumentForUser: for state 1
			// a synchronous notify task named after the title is added alongside.
			if (wf.getState().getValue() == 1) {
				
				DSTask[] notify = new DSTask[1];
	            notify[0] = dswfm.addChildTask(wf.getRootTask(),
	            "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl", docTitle);
				
				childEmailTask = (DSNotificationTask) dswfm.addChildTask(wf.getRootTask(),
					wfTaskEmail, docTitle, today, notify);
			} else {
				childEmailTask = (DSNotificationTask) dswfm.addChildTask(wf.getRootTask(),
					wfTaskEmail, docTitle);
				childEmailTask.setEarliestStartDate(today);
			}

			childEmailTask.setContentType("text/plain; charset=UTF-8");
			
			childEmailTask.setToEmail(user_email);
			childEmailTask.setSubject(msgNotifySubject);
			childEmailTask.setMessage(msgNotifyBody);

		} catch (Exception e) {
			err("addEmailTask: " + e);
		}
	}

	// Add a notification task for doc_user about this task
	public static void notifyUser(String doc_user, int publishTaskID,  String intent) throws RemoteException, DSException {
		// Creates a one-task workflow for the user whose asynchronous child task records a notice
		// about publishTaskID, and activates it at once. All failures are logged, not thrown.
		try {
			DSHandle docHandle = new DSHandle(doc_user);
			if ( docHandle == null ) 
				return;

			String wfTaskImpl = "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl";
			DSWorkflow wf = dswfm.createWorkflow("31NotifyUser",
				"com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
				docHandle,
				wfTaskImpl);

			log("notifyUser workflow created. ID = " + wf.getDSWorkflowID().getValue());


			// Add Task
			String taskName = "Re: " + publishTaskID;
			// Only Completion and Overdue are put in the name: intent "Overdue" with ID 17 gives
			// "Overdue Re: 17", any other intent gives "Re: 17". upgradeDS31Templates skips tasks
			// whose names contain "Re: ".
			if ( intent.equals("Completion") || intent.equals("Overdue") ) {
				taskName = intent + " " + taskName;
			}
			DefaultDSAsynchronousTask childConfTask = (DefaultDSAsynchronousTask) dswfm.addChildTask(wf.getRootTask(),		
				"com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", 
				taskName);
			childConfTask.setResource(docHandle);

			dswfm.activateWorkflow(wf);

			log("notify added to " + doc_user + " for task " + publishTaskID + " " + intent);

		} catch (Exception e) {
			err("notifyUser: " + e);
		}
	}
	
	// Send notification e-mail to doc_user for this task.
	public static void eMailUser(String doc_user, int publishTaskID, String intent) throws RemoteException, DSException {
		// Same as the four-argument form with no step text, so no step prefix is added to the
		// title.
		eMailUser(doc_user, publishTaskID, intent, null);
	}
	
	// Send notification e-mail to doc_user for this task, with step text
	public static void eMailUser(String doc_user, int publishTaskID, String intent, String stepText) throws RemoteException, DSException {
		// Builds a localized subject and body from the routing map of publishTaskID, creates a
		// workflow whose root notification task carries the message, optionally sets a user as
		// sender, and activates it. Any failure is logged and the method returns without throwing.
		try {

			String emailSenderRequest = DSRouting.getEmailSenderRequest();
			String emailSenderResponse = DSRouting.getEmailSenderResponse();
			String emailRecipient = DSRouting.getEmailRecipient();
			String emailSubjectParam1 = DSRouting.getEmailSubjectParam1();

			if (DSRouting.getEMailNotifyForUser(doc_user) == false)
				return;

			DSUser dsUser = DSRouting.getDSUser(doc_user);
			if (dsUser == null)
				return;
			String user_email = "";

			// "first_name last_name" <email>
			if ( emailRecipient.equals("user") ) {
				String user_fullname = "";
				if (dsUser.getFirstName() != null && dsUser.getFirstName().length() > 0) {
					user_fullname = dsUser.getFirstName() + " " + dsUser.getLastName();
				} else {
					user_fullname = dsUser.getLastName();

				}
				user_email = "\" " + user_fullname + " \" < " + dsUser.getEmail() + " >" ;
			}
			 else {
				user_email = dsUser.getEmail();
			}

			// The '@' check runs on the composed string, so the display-name form passes whenever
			// the raw address has one.
			if (user_email == null || user_email.indexOf('@') == -1)
				return;

			// Get server URL
			if (DSServerURL == null || DSServerURL.length() == 0)
				loadDSServerURL();
			String dss = DSServerURL;

			HashMap routingMap = DSRouting.getTaskRoutingInfo(publishTaskID);
			
			String routingTaskURI = new DSRouting().getTaskURI(publishTaskID);
			int idx_qmark =	routingTaskURI.indexOf('?');
			if (idx_qmark != -1) {
				// Same URI rewrite as addEmailTask: "a?b" becomes "routing_email.jsp?url=a&b".
				routingTaskURI = "routing_email.jsp?url=" + routingTaskURI.substring(0, idx_qmark) + "&" + routingTaskURI.substring(idx_qmark+1);
				log("eMailUser: getTaskURI(" + publishTaskID + ") = " + routingTaskURI );
			}
			routingTaskURI = dss + "dsweb/routing/" + routingTaskURI;

			Locale targetLocale = Locale.US;
			if ( DSRouting.mAdminSession != null )
				targetLocale = DSRouting.mAdminSession.getLocale();

		        String msgNotifySubject = null;
		        String msgNotifyBody = null;
		        String docTitle = null;
		        String routingDueDateLabel = "routing_due_date";
		        String msgBehalfTitle = null;

			// determine the usage of US English date format
			if ( amberDateFormat == null )
				readAmberDateFormat();
			
			String applyUsSlash = "en_US".equals(amberDateFormat) ? "_en_US" : "";
			AmberUtilAPI amberUtilAPI = getAmberUtilAPI();

        		String date_medium_x = amberUtilAPI.getMessage("date_medium" + applyUsSlash, targetLocale);
			String date_time_long_x = amberUtilAPI.getMessage("date_time_long_24"+applyUsSlash, targetLocale);
			// Each date pattern first tries the en_US-suffixed key and falls back to the plain key
			// when the entry is missing. sdf gives due dates and sdf2 gives date-times.
			if (date_medium_x==null || date_medium_x.equals("date_medium"+applyUsSlash)) {
				date_medium_x = amberUtilAPI.getMessage("date_medium", targetLocale);
			}
			if (date_time_long_x==null || date_time_long_x.equals("date_time_long_24"+applyUsSlash)) {
			    date_time_long_x = amberUtilAPI.getMessage("date_time_long_24", targetLocale);

			}
			System.out.println("eMailUser(): locale = " + targetLocale + ", keySuffix = " + applyUsSlash + ", date_medium = " + date_medium_x + ", date_time_long_24 = " + date_time_long_x);

			SimpleDateFormat sdf = new SimpleDateFormat(date_medium_x);
			SimpleDateFormat sdf2 = new SimpleDateFormat(date_time_long_x);
			
			try {
				// The intent picks the title key, for example "Overdue" gives "routing_overdue".
				String emailType = "routing_"+intent.toLowerCase();

				String msgTitle = amberUtilAPI.getMessage(emailType, targetLocale);
				if ( stepText==null || stepText.equals("") )
					stepText = "";
				
				// Attach a step indicator "step #" to the msgTitle
				// if a stepText string was passed in
				if ( ! stepText.equals("") )
					msgTitle = amberUtilAPI.getMessage("routing_step", new Object[] {stepText}, targetLocale) + " " + msgTitle;

				// The subject uses the first document title when the setting is DocumentTitle, and
				// otherwise the routing Subject.
				if ( emailSubjectParam1.equals("DocumentTitle") ) {
					ArrayList docTitleArrayList = (ArrayList) routingMap.get("DocTitleArray");
					docTitle = (String) docTitleArrayList.get(0);
				} else {
					docTitle = (String) routingMap.get("Subject");
				}
				
				msgNotifySubject = amberUtilAPI.getMessage("routing_email_notify_subject", new Object[] { msgTitle, docTitle }, targetLocale);
				log("eMailUser subject = " + msgNotifySubject);

				String body = (String) routingMap.get("Body");

				if ( body == null )
					body = "";

				String str = "";

				// Every intent other than Request, not only Completion, goes into this branch and
				// starts the summary string with the title.
				if ( ! intent.equals("Request") ) {  // handle both COMPLETE & OVERDUE
					str += msgTitle + ": ";
					if ( intent.equals("Overdue") ) {
						try {
							Date d = (Date) routingMap.get("ByDate"+stepText);
							str += sdf.format(d);
						} catch (Exception e) {
							err("format(routingMap.get(ByDate" + stepText + ")): " + e);
						}
					} else {  // COMPLETE
			
						ArrayList arr = (ArrayList)routingMap.get("TaskID_Recipients");
						// Each entry is cut at its first ':' to get the task key, and the user
						// handle follows the key's first '_'. For "k_h1:x" the key is "k_h1" and
						// the handle is "h1". A bad entry is logged and skipped.
						for (Iterator it=arr.iterator(); it.hasNext(); ) {
                            try {
							    String taskID_Recipient = (String)it.next();
							    String userTaskID = taskID_Recipient.substring(0, taskID_Recipient.indexOf(':'));

							    // the user handle follows the first '_' of the userTaskID
							    String userHandle = userTaskID.substring(userTaskID.indexOf('_') + 1);

							    DSUser userRecipient = null;
							    userRecipient = ( DSUser )DSRouting.mAdminSession.getObject( new DSHandle( userHandle ),
							    		new DSSelectSet( new String[] { "first_name", "last_name" }) );

							    String userRecipientFirstName = userRecipient.getFirstName();
							    if ( userRecipientFirstName == null )
								    userRecipientFirstName = "";
							    else
								    userRecipientFirstName = userRecipientFirstName.trim();

							    // Each recipient line reads "Last, First, date-time status:
							    // comment". The first-name part is left out when it is blank.
							    str += "\n\n" + userRecipient.getLastName().trim() +
								( userRecipientFirstName.equals("") ? "" : ", " + userRecipientFirstName );

							    Date d = (Date)routingMap.get(userTaskID+"_StatusTime");
							    if (d != null) 
								    str += ", " + sdf2.format(d); 
							    

							    String s_status = (String) routingMap.get(userTaskID+"_Status");
							    if ( s_status != null ) {
								    str += " " + amberUtilAPI.getMessage(("routing_"+s_status).toLowerCase(), targetLocale);
							    }

							    // A comment is shown when the mail goes to the routing owner or
							    // the comment is not marked private.
							    if ( doc_user.equals(routingMap.get("Owner")) || routingMap.get(userTaskID+"_PrivateComment")==null ) {
								    String s_comment = (String) routingMap.get(userTaskID+"_Comment");
	
								    if ( s_comment != null ) {
									    str += ": " + s_comment;
								    }
							    }
                            } catch(Exception e) {
                                err("set routing email body details: " + e);
                            }
						}
					}
				} else {    // REQUEST
					// For Request, a localized due-date line plus a line with the label and the
					// ISO date, "(routing_due_date): 2024-05-01", are put before the body. The
					// HTML step below looks for that label.
					Date d = (Date) routingMap.get("ByDate"+stepText);
					log("byDate = " + d);
					if ( d != null ) {
						String date_str = "";
						date_str += amberUtilAPI.getMessage(routingDueDateLabel, targetLocale) + ": " + sdf.format(d);

						String ISO_date = new SimpleDateFormat("yyyy-MM-dd").format(d); 
						date_str += "\n(" + routingDueDateLabel + "): " + ISO_date;

						if ( body != null && ! body.equals("") )
							body = date_str + "\n\n" + body;
						else
							body = date_str;
					}
					log("cmt = " + body);
				}

				msgNotifyBody = amberUtilAPI.getMessage( "routing_email_notify_body", new Object[] { docTitle, sdf2.format(new Date()), routingTaskURI, body,str}, targetLocale );              

				// HTML recipients get the same template with every inserted value escaped and the
				// URI turned into a link.
				if ( dsUser.getEmailFormat() ) {
					String htmlTaskURI = htmlEscape(routingTaskURI);
					msgNotifyBody = amberUtilAPI.getMessage( "routing_email_notify_body", new Object[] { htmlEscape(docTitle), sdf2.format(new Date()), "<a href=\"" + htmlTaskURI + "\">" + htmlTaskURI + "</a>" , htmlEscape(body), htmlEscape(str)}, targetLocale );              
				}

				// collapse runs of blank lines
				int idx;
				// Each pass drops two newlines from the first run of four, until no run of four is
				// left; six newlines in a row end as two, five as three.
				while ( (idx=msgNotifyBody.indexOf("\n\n\n\n")) != -1 ) {
						msgNotifyBody = msgNotifyBody.substring(0, idx) + msgNotifyBody.substring(idx+2);
				}

			} catch (Exception e) {
				err("eMailUser: get method: " + e);
			}

			// append an additional message when the property is set,
			// indicating routing emails sent on someone else's behalf
			String onBehalfStr = System.getProperty("com.cymelia.docushare.mail.onbehalf");
			// When the system property is "true", the owner's name and address are appended
			// through the on-behalf template. With no owner, both are empty.
			if ( onBehalfStr!=null && onBehalfStr.equalsIgnoreCase("true") ) {
				String ownerHandle = (String)routingMap.get("Owner"); 
				String ownerName = "";
				String ownerEmail = "";
				if ( ownerHandle != null && ownerHandle.length() > 0 ) {
					DSUser onBehalfUser = DSRouting.getDSUser(ownerHandle);
					ownerName = onBehalfUser.getFirstName() + " " + onBehalfUser.getLastName();
					ownerEmail = onBehalfUser.getEmail();
					if ( dsUser.getEmailFormat() ) {
						ownerName = htmlEscape(ownerName);
						ownerEmail = htmlEscape(ownerEmail);
					}
				}
					msgBehalfTitle = amberUtilAPI.getMessage( "routing_email_notify_behalf", new Object[] { ownerName, ownerEmail  }, targetLocale );
					msgNotifyBody += msgBehalfTitle; 
			}

			boolean emailFormat = dsUser.getEmailFormat();
			String msgNotifyContentType = emailFormat ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";

			if ( emailFormat) {
				// Newlines become "<br>\n". The ISO due-date line is then wrapped in an HTML
				// comment.
				msgNotifyBody = msgNotifyBody.replaceAll("\n", "<br>\n");
				// hide the ISO due date line inside an HTML comment
				int endTitleIndex = msgNotifyBody.indexOf("(" + routingDueDateLabel + "):");
				if ( endTitleIndex > -1 ) {
					String temp = msgNotifyBody.substring(0, endTitleIndex);
					temp += "<!-- ";
					// The cut spans "(" + label + "): " plus the 10-character ISO date, which is
					// label length + 14. The next four characters are skipped when the rest is
					// appended.
					temp += msgNotifyBody.substring(endTitleIndex, endTitleIndex + routingDueDateLabel.length() + 14);
					temp += " -->";
					temp += msgNotifyBody.substring(endTitleIndex + routingDueDateLabel.length() + 18);
					msgNotifyBody = temp;
				}
			}

			// The mail goes out through its own workflow whose root task is the notification task,
			// bound to the recipient's handle.
			DSWorkflow wf = dswfm.createWorkflow("sendEmail",
					"com.cymelia.docushare.workflow.impl.DSWorkflowImpl", dsUser.getHandle(),
					"com.cymelia.docushare.workflow.impl.DSNotificationTaskImpl");

			log("eMailUser: email workflow created. ID = " + wf.getDSWorkflowID().getValue());
			DSNotificationTask task = (DSNotificationTask) wf.getRootTask();

			task.setContentType(msgNotifyContentType);

			task.setToEmail(user_email);
			task.setSubject(msgNotifySubject);
			task.setMessage(msgNotifyBody);

			String from = null;
			String sname = null;

			// For Request with the sender set to "user", the routing owner's address and name
			// become the sender.
			if ( intent.equals("Request") && emailSenderRequest.equals("user") ) {
				DSUser request_owner = null;
			 	if ( DSRouting.mAdminSession != null ) {
					request_owner = (DSUser) DSRouting.mAdminSession.getObject( new DSHandle( (String)routingMap.get("Owner")), 
								new DSSelectSet( 
											new String[]{ 
												"first_name", 
												"last_name", 
												"email"
												}  
										)
							);
				}		
					from = request_owner.getEmail();
					sname = request_owner.getFirstName() + " " + request_owner.getLastName();

				task.setFromEmail(from);
				task.setSenderName(sname);
			}
			else if ( intent.equals("Response") && emailSenderResponse.equals("user") ) {
				DSUser response_responder = null;
				DSTask responseTask = dswfm.getTask( new DSTaskID(publishTaskID) );
				String taskName = responseTask.getName();
				if ( taskName!=null && taskName.length() > 4 ) {
					// A response task name is expected to start with a 4-character prefix followed
					// by the request task ID, so "Re: 123" gives 123. That task's resource is the
					// responder used as sender.
					int requestTaskID = Integer.parseInt(taskName.substring(4));
					if ( DSRouting.mAdminSession != null ) {
					    response_responder = (DSUser) DSRouting.mAdminSession.getObject( dswfm.getTask( new DSTaskID(requestTaskID) ).getResource(),
									new DSSelectSet( new String[]{ "first_name", "last_name", "email" }  )
								);
					}
				}
					from = response_responder.getEmail();
					sname = response_responder.getFirstName() + " " + response_responder.getLastName();
					task.setFromEmail(from);
					task.setSenderName(sname);
			}

				dswfm.activateWorkflow(wf);

			log("email sent to " + doc_user + " for task " + publishTaskID + " " + intent + "from " + sname + " " + from);

		} catch (Exception e) {
			err("eMailUser: " + e);
		}
	}


	// save the workflow ID of this workflow to the DOCUMENT_VERSION 
	// that is published due to this workflow
	public static void appendWfIdForVersion(DSHandle docVersionHandle, DSSession session, String wfId) {
		
			// Adds wfId to the comma-joined list on the version by removing the instance property
			// and adding it again with the longer value; "12" plus "34" gives "12,34".
			try {
				
				Map names = new HashMap();
				Map descriptions = new HashMap();
				names.put(session.getLocale(), wfIdPropName);
				descriptions.put(session.getLocale(), wfIdPropName);
				DSVersion apiVer = (DSVersion)session.getObject(docVersionHandle, DSSelectSet.NO_PROPERTIES);
				String wfIdValue = (String)apiVer.get(wfIdPropName); 
				// removeWfIdForVersion fetches and saves its own copy of the version. The copy
				// read here is then given the property back and saved.
				if ( wfIdValue != null ) {
					// remove the existing instance property first
					removeWfIdForVersion(docVersionHandle, session);
					
					wfIdValue += wfIdDelimiter + wfId;
				} else {
					wfIdValue = wfId;
				}

				log("appendWfIdForVersion(), version = " 
								+ docVersionHandle.toString() 
								+ ", appended WorkflowID = " 
								+ wfId 
								+ ", " 
								+ wfIdPropName 
								+ " = " 
								+ wfIdValue 
								);

				int propInstLen = 10;
				apiVer.addInstanceProperty(wfIdPropName, propInstLen, wfIdValue, names, descriptions);

				apiVer.save();

			} catch (Exception e) {
				err("appendWfIdForVersion: " + e);
			}
	}

	//remove the workflow ID instance property to this DOCUMENT_VERSION, 
	//since there is no more routing associated with this document
	public static void removeWfIdForVersion(DSHandle docVersionHandle, DSSession session) {
			
			// Removes the workflow-ID property from the version and saves. Any error is only
			// logged.
			try {
				DSVersion apiVer = (DSVersion)session.getObject(docVersionHandle, DSSelectSet.NO_PROPERTIES);
				apiVer.removeInstanceProperty(wfIdPropName);
				apiVer.save();
			} catch (Exception e) {
				err("removeWfIdForVersion: " + e);
			}
	}


    // Builds the server URL from the prefix and servlet path of the DSWebServlet's DSURLInfo,
    // falling back to the http settings in amber.properties.
    //
    // For DS server at http://localhost:8888/sales/, the prefix would be:
    // 		http://localhost:8888
    static void loadDSServerURL() {

        // Sets DSServerURL, first from the servlet's DSURLInfo and, if that fails or gives
        // nothing, from amber.properties. The result always ends in "/". If the whole step fails,
        // DSServerURL is set to "" so the next call tries again.
        try {

            try {
                DSURLInfo urlInfo = (DSURLInfo)DSConnect.connect("DSWebServlet", ServiceLocator.OPS);

                DSServerURL = urlInfo.getPrefix() + urlInfo.getServletPath();
                DSServerURL = removeStandardPort(DSServerURL, urlInfo.getProtocol(), urlInfo.getPort());

                log("loadDSServerURL() with urlInfo: DSServerURL = " + DSServerURL);
            }
            catch (Exception e) {
                  err("loadDSServerURL() with urlInfo: " + e);
            }

            if (DSServerURL == null)
                  DSServerURL = "";

            if (DSServerURL.equals(""))	{
                String dsPropFileName = com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("amber.properties");
                FileInputStream tmpinputStream = new FileInputStream(new File(dsPropFileName));
                Properties amberProperties = new Properties();
                amberProperties.load(tmpinputStream);
                tmpinputStream.close();
                String protocol = amberProperties.getProperty("http_protocol");
                amberProperties.getProperty("http_port");
                DSServerURL = protocol + "://" + amberProperties.getProperty("http_host");
                if (!protocol.equalsIgnoreCase("https"))
                    DSServerURL +=  ":" + amberProperties.getProperty("http_port");
                DSServerURL += "/" + amberProperties.getProperty("docushare_root");
            }

            if (!(DSServerURL.endsWith("/")))
                DSServerURL += "/";

            // collapse a doubled slash after the scheme part
            int colonIndex =  DSServerURL.indexOf("//", 8);
            if ( colonIndex != -1 )
                    DSServerURL = DSServerURL.substring(0, colonIndex) + DSServerURL.substring(colonIndex+1);

            log("loadDSServerURL(): DSServerURL = " + DSServerURL);

        }
        catch (Exception e) {
              err("loadDSServerURL(): " + e);
              DSServerURL = "";
        }
}

    // Remove standard port 80 for "http" or "https" protocol, and port 443 for "https" protocol.
    private static String removeStandardPort(String fullPrefix, String protocol, int port) {
        // Removes the first ":80" (http or https) or ":443" (https) found in the prefix. Any other
        // combination is returned unchanged.
        String stdPort = "";
        if (port == 80
            && (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")))
            stdPort = ":80";
        else if (port == 443 && protocol.equalsIgnoreCase("https"))
            stdPort = ":443";
        else
            return fullPrefix;

        int stdPortIndex = fullPrefix.indexOf(stdPort);
        if (stdPortIndex < 0)
            return fullPrefix;

        return fullPrefix.substring(0, stdPortIndex)
            + fullPrefix.substring(stdPortIndex + stdPort.length(), fullPrefix.length());
    }
	

	// Converts routing templates without step information into a single
	// step stored as "StepXML", built from the template's old attributes and tasks.
	public static void upgradeDS31Templates() throws RemoteException, DSException {

		// Templates that already have StepXML or StepInfoArray, or that lack an Action, are
		// skipped, so running this again changes nothing. Each template is handled in its own try,
		// so one failure does not stop the rest.
		log("\nupgradeDS31Templates() ...");
		
		DSSession s = DSRouting.mAdminSession;
		DSWorkflowID[] ids = dswfm.getWorkflowTemplates();
		for (int j = 0; j < ids.length; j++) {
			try {
				DSWorkflow wf = dswfm.getWorkflow(ids[j]);
				if ( wf == null )
					continue;

				// skip if already upgraded
				if ( wf.getAttribute("StepXML") != null || wf.getAttribute("StepInfoArray") != null )
					continue;

				ArrayList stepInfoArray = new ArrayList();
				StepData stepData = new StepData();
				stepData.action = (String) wf.getAttribute("Action");
				if ( stepData.action == null )
					continue;
				// A leading "For" is removed, so "ForReview" becomes "Review", which is used as
				// both the action and the type.
				if ( stepData.action.startsWith("For") )
					stepData.action = stepData.action.substring(3);
				stepData.type = stepData.action;
				if ( wf.getAttribute("NotifyProgress") != null )
					stepData.notifyReply = true;
				if ( wf.getAttribute("NotifyCompletion") != null )
					stepData.notifyCompletion = true;
				// A by-date on the template also turns on overdue notice.
				Date d = (Date) wf.getAttribute("ByDate");
				if ( d != null ) {
					stepData.byDate = d;
					stepData.notifyOverdue  = true;
				}
				stepData.recipients = new ArrayList();
				stepData.recipientNames = new ArrayList();

				DSTask[] t = wf.getTasks();
				for (int i = 0; i < t.length; i++) {
				    try {
					// Recipients come from non-root routing or asynchronous tasks whose names lack
					// "Re: ", which excludes the notification tasks that notifyUser adds.
					if ( (t[i] instanceof DSRoutingTask  || t[i] instanceof DefaultDSAsynchronousTask)
							&& ! t[i].isRoot() && t[i].getName().indexOf("Re: ") == -1) {
						DSHandle DSTaskObj_handle = t[i].getResource();
						if (DSTaskObj_handle != null) {
							stepData.recipients.add(DSTaskObj_handle.toString());
							String userFullName = DSTaskObj_handle.toString();
							try {
								DSUser userRecipient = (DSUser)s.getObject( DSTaskObj_handle, new DSSelectSet( 
										new String[] { "first_name", "last_name", "username", "domain" }
									)
								);
								String firstName = userRecipient.getFirstName();
    							if (firstName == null )
									firstName = "";
								else
									firstName = firstName.trim();
								// Each name reads "Last, First (handle, username:domain)". If the
								// lookup fails, the plain handle string is kept as the name.
								userFullName = userRecipient.getLastName().trim() + ( firstName.equals("")? "" : ", " + firstName );
								userFullName += " (" + userRecipient.getHandle() + ", " + userRecipient.getUserName() + ":" + userRecipient.getDomain() + ")";
							} catch (Exception e1) {
								err("get user " + userFullName + ": " + e1);
							}
							stepData.recipientNames.add(userFullName);
						}
					}
				    }
				    catch (Exception e0) {
						err("getRecipients(): " + e0);
				    }
				}

				stepInfoArray.add(stepData);
				wf.setAttribute("StepXML", WizardBean.StepArrayToXML(stepInfoArray) );
				log("updated " + wf.getName());

			} catch (Exception e) {
				err("upgradeDS31Templates(): " + e);
			}
		}

	} // upgradeDS31Templates()


	// upgradeRoutingGroupRole
	// Add DSGroupRole to each Group Routing Task
	public static void upgradeRoutingGroupRole() throws RemoteException, DSException {
		// For every template task whose title contains "Group", sets the group role to the text
		// from "Group" up to the title's last space, unless a role is already set, so a rerun
		// changes nothing.
		log("\nupgradeRoutingGroupRole() ...");

		DSSession s = DSRouting.mAdminSession;
		DSWorkflowID[] ids = dswfm.getWorkflowTemplates();
		for (int j = 0; j < ids.length; j++) {
			try {
				DSWorkflow wf = dswfm.getWorkflow(ids[j]);
				log("before get dsTasksIDName " + wf.getDSWorkflowID() + ": " + wf.getName());

				HashMap dsTasksIDName = wf.getTasksIDName();

				log("after get dsTasksIDName " + wf.getDSWorkflowID() + " task length: " + dsTasksIDName.size());
				Iterator dsTasksIDNameEntries = dsTasksIDName.entrySet().iterator();
				while ( dsTasksIDNameEntries.hasNext() ) {
					try {
					Map.Entry entryTasksIDName = (Map.Entry)dsTasksIDNameEntries.next();

					String taskIDTitle = entryTasksIDName.getValue().toString();

					if ( taskIDTitle.indexOf("Group") == -1)
						continue;
				
					// For "a Group-3 b" the role handle is "Group-3". If the last space comes
					// before "Group", substring throws, and only that task is skipped.
					String groupRole = taskIDTitle.substring( taskIDTitle.indexOf("Group"), taskIDTitle.lastIndexOf(" ") );
					DSTask wfTask = wf.getTask((DSTaskID)entryTasksIDName.getKey());
					
					if ( wfTask.getDSGroupRole() == null ) {
						wfTask.setDSGroupRole(new DSHandle(groupRole));
						log("add " + groupRole + " task " + ((DSTaskID)entryTasksIDName.getKey()).getValue() + "(" + entryTasksIDName.getValue() + ")");
					}

					} catch (Exception e1) {
						err("upgradeRoutingGroupRole() setDSGroupRole: " + e1);
					}
				}

				log("updated " + wf.getName());

			} catch (Exception e) {
				err("upgradeRoutingGroupRole(): " + e);
			}
		}

	} // upgradeRoutingGroupRole()


	// Converts the routingIDs saved on each User object into
	// notification workflow tasks.
	public static void upgradeDS31Notifications() throws RemoteException, DSException {

		log("\nupgradeDS31Notifications() ...");
		
		// Runs the per-user upgrade for every User; a failure for one user is logged and the loop
		// moves on.
		DSObjectIterator users = DSRouting.mAdminSession.instances("User", DSSelectSet.NO_PROPERTIES);
		while ( users.hasNext() ) {
			try {
				// upgrade the User's notifications objects.
					upgradeDS31Notifications(((DSUser)users.nextObject()).getHandle());
			} catch (Exception e) {
				err("upgradeDS31Notifications(): " + e);
			}
		}
	}


	public static void upgradeDS31Notifications(DSHandle docHandle) throws RemoteException, DSException {

		// Turns the user's routingIDs attribute into notification tasks in a new workflow, then
		// clears the attribute so a second run stops early.
		try {
			String RoutingIDs = "";
			try {
				RoutingIDs = dswfm.getUserAttribute(docHandle, "routingIDs");
			} catch (Exception e) {
				err("dswfm.getUserAttribute(" + docHandle + ", \"routingIDs\"): " + e);
			}

			log("upgradeDS31Notifications(" + docHandle + "): routingIDs = " + RoutingIDs);
			// A failed read leaves "", and values shorter than 3 characters are treated as holding
			// no IDs.
			if (RoutingIDs == null || RoutingIDs.length() < 3)
				return;

			String wfTaskImpl = "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl";
			DSWorkflow wf = dswfm.createWorkflow("31NotifyUser",
				"com.cymelia.docushare.workflow.impl.DSWorkflowImpl",
				docHandle,
				wfTaskImpl);

			log("31NotifyUser workflow created. ID = " + wf.getDSWorkflowID().getValue());

	  		// The first character is dropped before splitting on commas; for ",12,34" the IDs are
	  		// 12 and 34. IDs that do not parse, or that parse to 0, are skipped.
	  		StringTokenizer st = new StringTokenizer(RoutingIDs.substring(1), ","); // skip the leading character
	  		while (st.hasMoreTokens()) {

				String iStr = st.nextToken();

		  		int publishTaskID = 0; 
		  		try {
					publishTaskID = Integer.parseInt(iStr);
				} catch (Exception e) {
					err("upgradeDS31Notifications(), parseInt(" + iStr + "): " + e);
				}
		  		if (publishTaskID == 0)
					continue;
				
				try {
					DSTask publishTask = dswfm.getTask(new DSTaskID(publishTaskID));
					if ( publishTask == null )
						continue;

					// A missing Type gives "null", which names the task like any intent other than
					// Completion or Overdue.
					String intent = "" + publishTask.getAttribute("Type");

							
					// Add Task
					String taskName = "Re: " + publishTaskID;
					if ( intent.equals("Completion") || intent.equals("Overdue") ) {
						taskName = intent + " " + taskName;
					}
					DefaultDSAsynchronousTask childConfTask = (DefaultDSAsynchronousTask) dswfm.addChildTask(wf.getRootTask(),		
						"com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", 
						taskName);
					childConfTask.setResource(docHandle);
					// ActiveTime starts as the recipient status time. It is then replaced by the
					// start date for Overdue, or by the end date (falling back to the start date)
					// for Completion.
					Date recipientStatusTime = (Date) publishTask.getAttribute("RecipientStatusTime");
					if (recipientStatusTime != null)
						childConfTask.setAttribute("ActiveTime", recipientStatusTime);
					
					// Overdue uses the start date, Completion the end date (or start date)
					// as the active time of the notification.
					if ( intent.equals("Overdue") ) {
						Date startDate = publishTask.getStartDate();
						if (startDate != null)
							childConfTask.setAttribute("ActiveTime", startDate);
					} else if ( intent.equals("Completion") ) {
						Date completeDate = publishTask.getEndDate(); 
						if ( completeDate==null )
							completeDate = publishTask.getStartDate();

						if (completeDate != null)
							childConfTask.setAttribute("ActiveTime", completeDate);
					}

					log("added notification task " + taskName);

				} catch (Exception e) {
					err("upgradeDS31Notifications(), dswfm.getTask(" + publishTaskID + "): " + e);
				}
			}

			// Reset user's RoutingId's so we don't process this user again.
			dswfm.setUserAttribute(docHandle, "routingIDs", "");

			dswfm.activateWorkflow(wf);

			log("");
		} catch (Exception e) {
			err("upgradeDS31Notifications(" + docHandle + "): " + e);
		}
	}


	// add DSEventHandler in case there was none
	public static void addDSEventListener() {
		// Builds a DSEventHandler on the admin session, creating the session if needed. The flag
		// limits this to one handler per class load.
		if ( addedDSEventListener == true )
			return;

		if ( DSRouting.mAdminSession == null )
			DSRouting.createAdminSession();
		new DSEventHandler(DSRouting.mAdminSession);
		log("RoutingUtil added DSEventHandler");
		addedDSEventListener = true;
	}

	// read in an amber property that determines if US English date/time format should be used
	public static void readAmberDateFormat() {
		// On any failure amberDateFormat stays null and the error is logged, so callers read the
		// file again next time.
		try {
			String propPath = com.cymelia.docushare.impl.util.DSUtil.getConfigLocation("amber.properties");
			FileInputStream fis  = new FileInputStream(new File(propPath));
			Properties props = new Properties();
			props.load(fis);
			fis.close();
			amberDateFormat = props.getProperty("date_format_en");
			System.out.println("RoutingUtil.readAmberDateFormat() got date_format_en = " + amberDateFormat + " from " + "amber.properties");
		} catch(Exception e) {
			err("Failed to date_format_en from amber.properties: " + e.getMessage());
		}
	} // readAmberDateFormat

	/**
	 * Pass in a number of days, this method will change the
	 * delay time that the ESCALATE task of the given step uses
	 * and return the new by date.
	 *
	 * @param byDays number of days after "now" until this should happen
	 */
	public static Date setEscalateDelayDays( DSWorkflowID wfID, int stepIndex, int byDays ) {
		// Converts days into a delay from now. With byDays 30, the new by-date is one month ahead
		// at 23:59:59 and the delay is that time minus now.
		System.out.println("RoutingUtil.setEscalateDelayDays(" + wfID.getValue() + ", " + stepIndex + ", byDays= " + byDays + ")");
		Date newByDate = daysToDate(new Date(), byDays);  
		System.out.println("newByDate = " + newByDate);
		long newDelay = newByDate.getTime() - System.currentTimeMillis();
		setEscalateDelayMillis(wfID, stepIndex, newDelay );
		return newByDate;	
	}
	
	/**
	 * Pass in a new delay, this method will set the
	 * delay time that the ESCALATE task of the given step uses,
	 * counted from the task's start date.
	 *
	 * @param delayMs number of ms late until this should happen
	 */
	public static void setEscalateDelayMillis( DSWorkflowID wfID, int stepIndex, long delayMs ) {
		 // Changes the delay of the first escalate task named "Step N ByDate Escalate" for the
		 // given step. When none matches, nothing changes and nothing is reported.
		 System.out.println("RoutingUtil.setEscalateDelayMillis(" + wfID.getValue() + ", " + stepIndex + ", delayMillis= " + delayMs + ")");
		try {
			DSWorkflow wf = dswfm.getWorkflow( wfID );

			DSTask tasks[] = wf.getTasks();
			for ( int i = 0; i < tasks.length; ++i ) {
				/* Escalate tasks are named "Step 2 ByDate Escalate"
				   where the number is the stepCtr. */
				if ( !(tasks[i] instanceof DSEscalateTask ) )
					continue;

				if( !("Step " + stepIndex + " ByDate Escalate").equals(tasks[i].getName()) )
					continue;
				 
				/* We found the task.  Change the due date. */
				DSEscalateTask escTask = (DSEscalateTask)tasks[i];

				 // The delay counts from the task's start, so the time already elapsed is added: a
				 // task started 2 hours ago that should fire in 1 day gets a delay of 26 hours.
				 long delaySoFar = System.currentTimeMillis() - escTask.getStartDate().getTime();
				 if ( delaySoFar > 0 ) 
				 	delayMs = delaySoFar + delayMs;

				 System.out.println("DSEscalateTask " + escTask.getDSTaskID().getValue() + ": old delay = " + escTask.getDelay());
				 escTask.setDelay( delayMs );
				 System.out.println("After escTask.setDelay(" + delayMs + "), new delay = " + escTask.getDelay());
				 return;
			}
		}
		catch ( Exception ex ) {
			  System.out.println("RoutingUtil.setEscalateDelayMillis(" + wfID.getValue() + ", " + stepIndex + ", delayMillis= " + delayMs + "): " + ex);
		}
	}

    /**
     * This method will patch the 'OwnerName' attribute of the routing tpl .template files.
     *
     * @param session A DSSession object
     * @return boolean value which is true if the patch is done, else false;
     */
	public static boolean patchRoutingTplOwnerName(DSSession session) {
		    // Runs the patch only when the flag file exists under the install's config directory,
		    // then deletes the file so later starts skip it. The result is true whenever the patch
		    // ran, even if the delete failed.
		    int result = 0;
		    boolean performed = false;
			try {
					String installPath = System.getProperty("com.cymelia.docushare.install");
				    String flagPath = installPath + java.io.File.separator + "config" + java.io.File.separator + "patchRoutingTplOwnerName.tmp";
				    File flagFile = new File(flagPath);
				    if (flagFile.isFile()) {
                        System.out.println("[patchRoutingTplOwnerName] Start. ") ;
						patchRoutingTplOwnerNameImpl(session);
                        //Delete the flag file after the patching is done
                        if (flagFile.delete()) {
                            System.out.println("[patchRoutingTplOwnerName] " + flagFile.getName() + " is deleted!");
                        } else {
                            System.out.println("[patchRoutingTplOwnerName] Delete operation is failed.");
                        }
						performed = true;
				    } else {
                        System.out.println("[patchRoutingTplOwnerName] do not need to patch Routing Tpl OwnerName. ") ;
				    }
              } catch (Exception e) {
                  System.out.println("[patchRoutingTplOwnerName] met exception: " + e.getMessage());
              }
              return  performed;
	}

    /**
     * This method will patch the 'OwnerName' attribute of the routing tpl .template files.
     *
     * @param session A DSSession object
     */
	public static void patchRoutingTplOwnerNameImpl(DSSession session) {
        // For each template whose name contains ".template", sets OwnerName to the root task
        // owner's username when it is missing, equals "null" or starts with "User-". Errors are
        // printed for each template and the loop goes on.
        try {
            System.out.println("[patchRoutingTplOwnerNameImpl] start to patchRoutingTplOwnerName. " ) ;

			DSWorkflowManager workflowManager = ( ( DSSessionImpl ) session ).getDSWorkflowManager( "123" );
			DSAdminWorkflowManager adminMngr = workflowManager.getAdminWorkflowManager();
            DSWorkflowID[] wfIDs = adminMngr.getWorkflowTemplates();

			for (int index = 0; index < wfIDs.length; index++) {
			    try {
					DSWorkflow workflow = adminMngr.getWorkflow(wfIDs[index]);
					String tplName = workflow.getName();
    	    		System.out.println("[patchRoutingTplOwnerNameImpl] name = " + tplName) ;
					if (tplName.indexOf(".template") > -1) {
  						Object ownerName = workflow.getAttribute("OwnerName");
    	    			if ((ownerName == null) || (ownerName.toString().equals("null")) || (ownerName.toString().startsWith("User-")) ) {
    	    				String ownerHandle = workflow.getRootTaskOwner();
							DSUser tplOwner = (DSUser)session.getObject(new DSHandle(ownerHandle));
							String ownerUserName = tplOwner.getUserName();
        						System.out.println("[patchRoutingTplOwnerNameImpl] owner = " + ownerHandle + " username = " + ownerUserName + " OwnerName = " + ownerName) ;
    	    				workflow.setAttribute("OwnerName", ownerUserName);
    	    			}
					}
					
			    } catch (Exception e) {
					System.out.println("[patchRoutingTplOwnerNameImpl] met exception when processing one template. " + e.getMessage()) ;
					e.printStackTrace();
			    }		
			}
        } catch (Exception e) {
            System.out.println("[patchRoutingTplOwnerNameImpl] met exception: " + e.getMessage()) ;
            e.printStackTrace();
        } 
	}

}
