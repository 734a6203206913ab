/*
 * Backs the routing pages with workflow calls. A static initializer opens an admin session, reads
 * routing.properties and amber.properties and fetches the workflow manager shared with
 * RoutingUtil; instances repair whatever is still missing. Pages call setDSSession first: it binds
 * the user's session and request and, when a routing is named, admits only admins, the owner,
 * recipients or users who can manage a routed document. Routing state lives in workflow and task
 * attributes, read by the getters and written by setTaskDone, setDraftsForUser and
 * setWorkFlowByDate. emitRoutingEvent publishes changes, and initRouting registers those events
 * and starts the daily cleanup timer and background threads.
 */
package com.cymelia.docushare.routing;

import com.cymelia.docushare.DSAcl;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.common.AmberUtilAPI;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.workflow.DSAsynchronousTask;
import com.cymelia.docushare.workflow.DSDocumentRoutingBean;
import com.cymelia.docushare.workflow.DSEscalateTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSTaskState;
import com.cymelia.docushare.workflow.DSTemplateID;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DSWorkflowState;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Helper class used by the routing pages to call into the DocuShare workflow API.
 */
public class DSRouting {

    /**
     * Cache of the sessions used to emit events, keyed by the handle string of the user an event
     * is attributed to. An entry is created on first use, or again when the cached session reports
     * itself closed. All reads and writes happen inside synchronized(eventSessions) in
     * emitRoutingEvent.
     */
    private static HashMap eventSessions = new HashMap();

    // Workflow names used for deleted and active routings
    public static final String DELETEDWORKFLOWNAME = "DSArchivedWorkflow";
    /**
     * Owner listings pass this name as the workflow-name argument to getResourceWorkflows, and
     * cleanupWorkflows runs its overdue check only on workflows that carry this exact name.
     */
    public static final String ROUTINGWORKFLOWNAME = "DSWorkflow";

    private static final int DEFAULT_WORKFLOWFILTER = 30;

    /**
     * contentType, charEncoding and urlInfoPrefix are filled together by getURLInfo. They stay
     * null if that lookup fails, so their getters and getRequestURL retry the lookup on each call
     * while they are still null.
     */
    private static String contentType = null;
    private static String charEncoding = null;
    private static String urlInfoPrefix = null;
    /**
     * Static and shared by all instances; RoutingUtil receives the same reference. Set by the
     * static initializer, or later by the constructor or setDSSession when it is still null.
     */
    static DSWorkflowManager dswfm = null;
    /**
     * Admin session used for lookups that must not depend on the page user's rights, for obtaining
     * credentials of per-user event sessions and by the warm-up threads. Created by
     * createAdminSession, or in setDSSession from adminCredential.
     */
    static DSSession mAdminSession = null;
    static DSCredential adminCredential = null;

    /**
     * Values read from routing.properties by readRoutingConfig. Each getter below substitutes its
     * own default when a value is null or not one of the words it accepts, so callers never see
     * null from the getters.
     */
    private static String workflowUpdateACL = null;
    private static String allowSetVersionACL = null;
    private static String changeACLBasedOn = null;
    private static String upgraded31Routing = null;
    private static String upgradedRoutingGroupRole = null;
    /**
     * The email settings are reduced by their getters to fixed words: admin or user for the
     * senders, email or user for the recipient, RoutingSubject or DocumentTitle for the second
     * subject parameter.
     */
    private static String emailSenderRequest = null;
    private static String emailSenderResponse = null;
    private static String emailRecipient = null;
    private static String emailSubjectParam0 = null;
    private static String emailSubjectParam1 = null;
    /**
     * Applied to the logger only when readRoutingConfig runs after the logger exists; DEBUG and
     * any unrecognized word leave the current level unchanged.
     */
    private static String logLevel = null;
    
    /**
     * Base URL read from amber.properties. getRequestURL substitutes it for the scheme, host and
     * port of the request URL when it starts with http and is longer than 8 characters, and may
     * append a trailing slash to it in place.
     */
    private static String C27630_http = null;
    /**
     * Per-instance state set by setDSSession or by getDateKeySuffix(HttpServletRequest). Methods
     * that act with the page user's rights, such as addVersionToRoutedDocument, isDocumentRemoved,
     * getUserFullName and getDateKeySuffix, need it set first.
     */
    private DSSession dsSession = null;
    private HttpServletRequest httprequest     = null;
    
    /**
     * Created lazily by initLogger the first time anything is logged, which happens inside the
     * static initializer itself.
     */
    static private DSLogger logger = null;

    
    static {
        // One-time setup when the class is loaded: admin session, routing config and workflow manager.
        log(" *** DSRouting.static: start");
        try {
            log("");
            log("--------------#### DSRouting: $Revision: 97211 $ ####----------------");
        } catch(Exception  e) {
            err(" *** DSRouting.static: start need throw - error of " + e.getMessage());
        }
        // The order matters: the workflow manager is fetched from mAdminSession, so
        // createAdminSession must succeed first. If it did not, the cast call on the null session
        // throws, the catch logs it, and dswfm stays null for the constructor or setDSSession to
        // retry.
        try {
            log(" *** DSRouting.static: createAdminSession()");
            createAdminSession();
            log(" *** DSRouting.static: createAdminSession completed");

            log(" *** DSRouting.static: readRoutingConfig()");
            readRoutingConfig();
            log(" *** DSRouting.static: readRoutingConfig() completed");

            log("----------------------------------------------------------------");
            log(" *** DSRouting.static: get workflow manager");
            dswfm = ((DSSessionImpl)mAdminSession).getDSWorkflowManager("123");
            log(" *** DSRouting.static: got workflow manager - save");
            // RoutingUtil gets the same manager reference, so its static helpers work on the same
            // workflows as this class.
            RoutingUtil.dswfm = dswfm;
            log("static: DSWorkflowManager obtained and set to RoutingUtil.");
        } catch(Exception e) {
            err("static: "+e);
        }
        log("----------------------------------------------------------------");
    }


    /**
     * Returns the routing logger, creating it on first use.
     */
    public static DSLogger getLogger() {
        // Every log and err call performs the same null check, so the logger exists as soon as
        // anything is logged, including during class loading.
        if (logger == null) initLogger();
        return logger;
    }

    
    /**
     * Builds the logger at DEBUG level and adds a rolling file appender. Any failure is printed to
     * standard output; if it happens after getInstance, the logger exists without the file
     * appender, and if getInstance itself fails the logger stays null.
     */
    private static void initLogger() {
        System.out.println("initLogger()");
        try {
            logger = DSLogger.getInstance("DSRouting");
            logger.setLevel(DSPriority.DEBUG);
            // Write Routing.log into the same directory as the tomcat stdout log.
            String sLogLoc = DSUtil.getLogLocation("tomcat.stdOut");
            // The directory is everything before the last separator of the stdout log path; for a
            // path such as logs/stdout.log the routing log becomes logs/Routing.log.
            int extensionPoint = sLogLoc.lastIndexOf(File.separator);
            String logDirectory = sLogLoc.substring(0, extensionPoint);
            String logFilename = logDirectory+File.separator+"Routing.log";
            File lf = new File(logFilename);
            // Each line holds a day-month-year timestamp with time, the level padded to five
            // characters, the thread name in brackets and the message.
            PatternLayout pl = new PatternLayout("%d{dd MMM yyyy HH:mm:ss} %-5p [%t] - %m%n");
            RollingFileAppender rfa = new RollingFileAppender(pl, logFilename);
            logger.addAppender(rfa);
        } catch (Exception e) {
            System.out.println("initLogger(): "+e);
        }
    }
    
    
    /**
     * Each instance repairs shared static state the static initializer could not set: the workflow
     * manager, the URL info and the routing config are each fetched only while still null, and
     * failures are only logged, so construction never throws.
     */
    public DSRouting() {
        log("");
        log("DSRouting: constructor " + new java.util.Date());
        log("");
        try {
            if (dswfm==null) {
                dswfm = ((DSSessionImpl)mAdminSession).getDSWorkflowManager("123");
                RoutingUtil.dswfm = dswfm;
                log("DSRouting(): DSWorkflowManager obtained and set to RoutingUtil.");
            }
            if (contentType==null || charEncoding==null || urlInfoPrefix==null) {
                getURLInfo();
            }
            if (workflowUpdateACL==null || changeACLBasedOn==null) {
                readRoutingConfig();
            }
        } catch(Exception e) {
            err("DSRouting constructor: "+e);
        }
    }

    
    /**
     * Registers one application event description per routing event name, labelled in every locale
     * the message API reports. Labels are message keys: the application name, the event name, and
     * the application name plus a dot plus a value name. Called from initRouting; any failure
     * stops the remaining registrations and is only logged.
     */
    private static void registerRoutingEvents() {
        try {
            String[] eventNames = new String[] { "com.cymelia.docushare.routing.acknowledged", "com.cymelia.docushare.routing.approved",
                                                 "com.cymelia.docushare.routing.reminder", "com.cymelia.docushare.routing.completed",
                                                 "com.cymelia.docushare.routing.deleted", "com.cymelia.docushare.routing.delivered",
                                                 "com.cymelia.docushare.routing.disapproved", "com.cymelia.docushare.routing.overdue",
                                                 "com.cymelia.docushare.routing.reviewed", "com.cymelia.docushare.routing.started",
                                                 "com.cymelia.docushare.routing.terminated", "com.cymelia.docushare.routing.recipient_approved",
                                                 "com.cymelia.docushare.routing.recipient_disapproved",
                                                 "com.cymelia.docushare.routing.recipient_reviewed",
                                                 "com.cymelia.docushare.routing.recipient_acknowledged",
                                                 "com.cymelia.docushare.routing.recipient_removed" };
            // These six names are keys that emitRoutingEvent sets in the event data; registering
            // them here gives those values localized labels.
            String[] valNames = new String[] { "workflow_id", "routing_subject", "routing_owner", "owner_handle", "recipients_status", "audit_data" };
            String   applicationName   = "com.cymelia.docushare.routing";
            DSServer server = mAdminSession.getServer();
            AmberUtilAPI ambAPI = RoutingUtil.getAmberUtilAPI();
            Locale[] localesAr = ambAPI.getLabelLocales();
            for (int li = 0; li < localesAr.length; li++) {
                log("ambAPI.getLabelLocales(): "+localesAr[li]+", displayName = "+localesAr[li].getDisplayName());
            }

            // Sixteen event names times the label locales: each event receives its application
            // label, its own label and six value labels per locale before it is registered with
            // the server.
            for (int i = 0; i < eventNames.length; i++) {
                DSApplicationEventDataDescription edd = new DSApplicationEventDataDescription(eventNames[i], applicationName);
                for (int j = 0; j < localesAr.length; j++) {
                    // Set "friendly" application label and event type label
                    String appLabel = ambAPI.getMessage(applicationName, localesAr[j]);
                    edd.setApplicationLabel(appLabel, localesAr[j]);
                    String eventTypeLabel = ambAPI.getMessage(eventNames[i], localesAr[j]);
                    edd.setEventTypeLabel(eventTypeLabel, localesAr[j]);
                    log(localesAr[j]+": after set appLabel "+appLabel+" and eventTypeLabel "+eventTypeLabel);

                    // Register the localized label of each event data value
                    for (int k = 0; k < valNames.length; k++) {
                        String propLabel = ambAPI.getMessage(applicationName+"."+valNames[k], localesAr[j]);
                        edd.setProperty(valNames[k], propLabel, localesAr[j]);
                    }
                }
                server.registerApplicationEvent(edd);
                log("registerRoutingEvents(): registered "+eventNames[i]);
            }
        } catch (Exception e) {
            err("registerRoutingEvents(): "+e);
        }
    }
    
    /**
     * Emits a routing event for the given workflow.
     *
     * @param eventType Either a workflow level event, or the event for a task.
     * @param dswf The affected workflow.
     */
    public static void emitRoutingEvent(String eventType, DSWorkflow dswf)  {
        // Any failure, including a null workflow, is logged and no event is emitted.
        try {
            emitRoutingEvent(eventType, dswf.getDSWorkflowID().getValue());
        } catch (Exception e) {
            err("emitRoutingEvents, getDSWorkflowID: "+e);
        }
    }

    
    /**
     * Emits a workflow level routing event.
     */
    public static void emitRoutingEvent(String eventType, int workflowID) {
        // Task id 0 stands for no task: the three-argument form then adds no task_id value and no
        // TaskID element to the audit data.
        emitRoutingEvent(eventType, workflowID, 0);
    }
    
    /**
     * Emits a routing event.  For recipient response events the recipient of the task emits the event;
     * for all other events the routing owner does.
     */
    public static void emitRoutingEvent(String eventType, int workflowID, int taskID) {
        // Builds the event in stages: resolve the owner handle, collect the routed document
        // handles, fill the custom data including an audit XML string, then emit through a cached
        // session of the user the event is attributed to.
        log("emitRoutingEvent("+eventType+", wf="+workflowID+", task="+taskID+")");
        try {
            // All data comes from getRoutingInfo. If it returns null, the owner lookup fails
            // inside its own catch and the Documents lookup then throws into the outer catch, so
            // no event is emitted.
            HashMap routingMap = getRoutingInfo(workflowID);

            // The owner comes from the routing info, or else from the root task of the workflow.
            DSHandle dsh = null;
            try {
                String ownerHandle = (String)routingMap.get("Owner");
                log("emitRoutingEvent, routingMap Owner: "+ownerHandle);
                if (ownerHandle!=null && !ownerHandle.isEmpty()) {
                    dsh = new DSHandle(ownerHandle);
                } else {
                    // Fallback owner is the resource of the root task, the same source
                    // getWorkFlowOwner reads.
                    dsh = dswfm.getWorkflow(new DSWorkflowID(workflowID)).getRootTask().getResource();
                }
            } catch (Exception e) {
                err("emitRoutingEvent, failed to get owner from routingMap: "+e);
            }
            ArrayList docHandles = (ArrayList)routingMap.get("Documents");
    
            // The event is attached to every routed document, converting the stored handle strings
            // to DSHandle objects.
            DSHandle[] aDocs = new DSHandle[docHandles.size()];
            for (int i = 0; i < aDocs.length; i++) {
                aDocs[i] = new DSHandle((String)docHandles.get(i));
            }
            DSCustomEventCustomData eventData = new DSCustomEventCustomData();
            eventData.setValue("workflow_id", ""+workflowID);
            String subject = (String)routingMap.get("Subject");
            eventData.setValue("routing_subject", subject);
            String owner;
            // owner starts as the raw Owner handle and is replaced by the full name only when an
            // owner handle was resolved; it feeds the RoutingInitiator element below.
            owner = (String)routingMap.get("Owner");
    
            if (dsh!=null) {
                eventData.setValue("owner_handle", dsh.toString());
                try {
                    owner = RoutingUtil.getAmberUtilAPI().getFullName(dsh, mAdminSession.getCredential());
                    eventData.setValue("routing_owner", owner);
                } catch(Exception e) {
                    err("emitRoutingEvent, ambAPI.getFullName("+dsh+"): "+e);
                    eventData.setValue("routing_owner", dsh.toString());
                }
            }
            // task_id is set only for a positive task id, so workflow-level events carry no
            // task_id value.
            if (taskID>0) eventData.setValue("task_id", ""+taskID);
            // Gather up the recipients and their status
            String recipients = "";
            String RemindedUser = "";
            String recipientsStatus = "";
            String RespondingUser = "";
            String ResponseValue ="";
            String ResponseComments = "";
            String ResponseTime = "";

            // Walks every task/recipient entry to build a comma list of user names and a status
            // list, and picks out the entry of the given task for the response and reminder
            // details.
            ArrayList tasksArray = (ArrayList)routingMap.get("TaskID_Recipients");
            for (int i = 0; i < tasksArray.size(); i++) {
                String taskRID = (String)tasksArray.get(i);
                // Each entry starts with <taskID>_<recipientHandle> followed by ':'
                int colon = taskRID.indexOf(':');
                String tidPrefix = taskRID.substring(0, colon);
                String recipientID = tidPrefix.substring(tidPrefix.indexOf('_')+1);
                String addthis = "";
                try {
                    DSUser dsu = getDSUser(recipientID);
                    addthis = dsu.getUserName();
                    // A user that cannot be read is left out of the recipients list and appears in
                    // the status list with an empty name.
                    recipients = recipients + addthis + ", ";
                } catch (Exception e) {
                    err("emitRoutingEvent() get User "+recipientID+": "+e);
                }
                // A task with a skip time is reported as skipped.
                String recStatus = (String)routingMap.get(tidPrefix+"_Status");
                if (routingMap.get(tidPrefix+"_SkipTime") != null) {
                    recStatus = "Skipped";
                }
                recipientsStatus = recipientsStatus + addthis + " (" + recipientID + ")=" + recStatus + ", ";                    
                // Matching on the task id plus an underscore keeps task 5 from picking up an entry
                // for task 57.
                if (tidPrefix.startsWith(taskID+"_")) {
                    RemindedUser = addthis;
                    RespondingUser = addthis;
                    ResponseValue = recStatus;
                    ResponseComments =  (String)routingMap.get(tidPrefix+"_Comment");
                    ResponseTime = routingMap.get(tidPrefix+"_StatusTime") + "";
                }
            }
            // Drops the trailing separator, so a (User-1)=Approved, b (User-2)=Skipped, followed
            // by a comma and space ends right after Skipped.
            if (recipientsStatus.endsWith(", ")) recipientsStatus = 
                recipientsStatus.substring(0, recipientsStatus.length()-2);
            log("recipients_status = "+recipientsStatus);
            eventData.setValue("recipients_status", recipientsStatus);
            
            try {
                String newline = "\n";
                // The root element carries the current time as Date.toString text; WorkflowID, an
                // optional TaskID, subject, routing type and initiator follow, then either the
                // recipient list or the single response's details.
                String line = "<AuditData EventDate=\"" + new Date() +"\">" + newline;
                line = line + "<WorkflowID>" + workflowID +"</WorkflowID>" + newline;
                if (taskID > 0) {
                    line = line + "<TaskID>" + taskID +"</TaskID>" + newline;
                }
                line = line + "<RoutingSubject>" + subject +"</RoutingSubject>" + newline;
                String Action = "" + routingMap.get("Action");
                line = line + "<RoutingType>" + Action + "</RoutingType>" + newline;
                line = line + "<RoutingInitiator>" + owner + "</RoutingInitiator>" + newline;
                // Recipient events, whose names contain .recipient_, describe one response; all
                // other events list every recipient instead.
                if (!eventType.contains(".recipient_")) {
                    line = line + "<Recipients>"  + recipients +"</Recipients>" +newline;
                } else {
                    line = line + "<RespondingUser>"  + RespondingUser +"</RespondingUser>" +newline;
                    line = line + "<ResponseValue>"  + ResponseValue +"</ResponseValue>" +newline;
                    line = line + "<ResponseComments>"  + ResponseComments +"</ResponseComments>" +newline;
                    line = line + "<ResponseTime>"  + ResponseTime +"</ResponseTime>" +newline;
                }
                if (eventType.contains(".recipient_")) {
                }
                else {
                    // Reminders name the reminded user, the recipient of the given task; other
                    // non-recipient events add the status list when it is not empty.
                    if (eventType.endsWith(".reminder")) {
                        line = line + "<RemindedUser>"  + RemindedUser +"</RemindedUser>" +newline;
                    } else if (recipientsStatus.length() > 0) {
                        line = line + "<RecipientsStatus>" +  recipientsStatus +"</RecipientsStatus>" + newline; 
                    }
                }
                line = line + "</AuditData>";
                eventData.setValue("audit_data", line);
                log("auditdata = "+ line);
                
           } catch(Exception e) {
                err("emitRoutingEvent() set auditdata: "+e);
            }

            // A recipient event is emitted by the recipient of the task, all others by the owner.
            DSHandle eventUser = dsh;
            // The task's resource is the responding recipient; if the task cannot be read or has
            // no resource, the event stays attributed to the owner.
            if (eventType.indexOf(".recipient_") > -1) {
                if (taskID > 0) {
                    try {
                        DSTask dst = dswfm.getTask(new DSTaskID(taskID));
                        DSHandle rc = dst.getResource();
                        if (rc!=null) eventUser = rc;
                    } catch(Exception e) {
                        log("emitRoutingEvent(): getTask("+taskID+"): "+e);
                    }
                }
            }
            log("emitRoutingEvent(): eventUser = "+eventUser);
            // Lookup, creation and emit share one lock, so two threads never open two sessions for
            // one user and emits are serialized across all users. The credential for the event
            // user is obtained through the admin session, so the event is emitted as that user.
            synchronized(eventSessions) {
                DSSession dss = (DSSession)eventSessions.get(eventUser.toString());
                if (dss==null || dss.isClosed()) {
                    log("emitRoutingEvent(): Caching session for = "+eventUser);
                    DSCredential cid = mAdminSession.getAdminSession().getCredential(eventUser);
                    dss = mAdminSession.getServer().createSession(cid);
                    eventSessions.put(eventUser.toString(), dss);
                }
                dss.emitCustomEvent(eventType, aDocs, eventData);
            }
            log("emitRoutingEvent(): after emitCustomEvent("+eventType+", docHandles, eventData)");
        } catch (Exception e) {
            err("emitRoutingEvent(): "+e);
            e.printStackTrace();
        }
    }
    
    /**
     * Connects to the web servlet's URL info service and caches the content type built from
     * getEncoding(2), the character encoding from getEncoding(1) and the URL prefix. On failure
     * the fields not yet assigned keep their previous values.
     */
    private static void getURLInfo() {
        try {
            DSURLInfo urlInfo = 
                (DSURLInfo)DSConnect.connect("DSWebServlet", ServiceLocator.OPS);

            contentType = "text/html; charset=" + urlInfo.getEncoding(2);
            charEncoding = urlInfo.getEncoding(1);
            urlInfoPrefix = urlInfo.getPrefix();
            log("getURLInfo: contentType = "+contentType);
            log("getURLInfo: charEncoding = "+charEncoding);
            log("getURLInfo: urlInfoPrefix = "+urlInfoPrefix);
        } catch (Exception e) {
            err("getURLInfo: "+e);
        }
    }
    
    /**
     * Retries the lookup on every call while the encoding is still null, so a failing service
     * costs one connection attempt per call.
     */
    public static String getCharEncoding() {
        if (charEncoding==null) getURLInfo();
        return charEncoding;
    }

    public static String getContentType() {
        if (contentType==null) getURLInfo();
        return contentType;
    }
    
    /**
     * Loads routing.properties and then amber.properties in two independent try blocks, so a
     * missing routing file does not stop C27630_http from being read. Missing keys take the
     * defaults given here. When a key appears more than once, Properties.load keeps the last
     * value, which is how the lines appended by initRouting's upgrade threads take effect on the
     * next read.
     */
    public static void readRoutingConfig() {
        try {
            log("DSRouting.readRoutingConfig: start");
            String rcFile = DSUtil.getConfigLocation("dummy.mismatch.key.value", "routing.properties");

            log("DSRouting.readRoutingConfig: configFileName >"+rcFile+"<");
            Properties rp = new Properties();
            rp.load(new FileInputStream(new File(rcFile)));
            workflowUpdateACL = rp.getProperty("workflowUpdateACL", "prompt");
            log("DSRouting.readRoutingConfig: workflowUpdateACL >"+workflowUpdateACL+"<");
            allowSetVersionACL = rp.getProperty("allowSetVersionACL", "false");
            log("DSRouting.readRoutingConfig: allowSetVersionACL >"+allowSetVersionACL+"<");
            changeACLBasedOn = rp.getProperty("changeACLBasedOn", "workflow");
            log("DSRouting.readRoutingConfig: changeACLBasedOn >"+changeACLBasedOn+"<");
            upgraded31Routing = rp.getProperty("upgraded31Routing", "false");
            log("DSRouting.readRoutingConfig: upgraded31Routing >"+upgraded31Routing+"<");
            upgradedRoutingGroupRole = rp.getProperty("upgradedRoutingGroupRole", "false");
            log("DSRouting.readRoutingConfig: upgradedRoutingGroupRole >"+upgradedRoutingGroupRole+"<");
            emailSenderRequest = rp.getProperty("emailSenderRequest", "admin");
            log("DSRouting.readRoutingConfig: emailSenderRequest >"+emailSenderRequest+"<");
            emailSenderResponse = rp.getProperty("emailSenderResponse", "admin");
            log("DSRouting.readRoutingConfig: emailSenderResponse >"+emailSenderResponse+"<");
            emailRecipient = rp.getProperty("emailRecipient", "email");
            log("DSRouting.readRoutingConfig: emailRecipient >"+emailRecipient+"<");
            emailSubjectParam0 = rp.getProperty("emailSubjectParam0", "RequestType");
            log("DSRouting.readRoutingConfig: emailSubjectParam0 >"+emailSubjectParam0+"<");
            emailSubjectParam1 = rp.getProperty("emailSubjectParam1", "RoutingSubject");
            log("DSRouting.readRoutingConfig: emailSubjectParam1 >"+emailSubjectParam1+"<");
            
            logLevel = rp.getProperty("logLevel", "DEBUG");
            log("DSRouting.readRoutingConfig: logLevel >"+logLevel+"<");

            // If the logger exists, set its level as described in the config file
            if (logger!=null && logLevel!=null) {
                // Only INFO, ERROR, FATAL, TRACE and WARN change the level, case-insensitively;
                // DEBUG, the default, and unknown words match no branch, so the level set by
                // initLogger stays.
                if (logLevel.equalsIgnoreCase("INFO")) logger.setLevel(DSPriority.INFO);
                else if (logLevel.equalsIgnoreCase("ERROR")) logger.setLevel(DSPriority.ERROR);
                else if (logLevel.equalsIgnoreCase("FATAL")) logger.setLevel(DSPriority.FATAL);
                else if (logLevel.equalsIgnoreCase("TRACE")) logger.setLevel(DSPriority.TRACE);
                else if (logLevel.equalsIgnoreCase("WARN")) logger.setLevel(DSPriority.WARN);
                log("logger.getLevel() = "+logger.getLevel());
            }
        } catch (Exception e) {
            err("readRoutingConfig() for routing.properties: "+e);
        }
        try {
            String attributeKey = "dummy.mismatch.key.value";
            String rcFile = DSUtil.getConfigLocation(attributeKey, "amber.properties");

            log("DSRouting.readRoutingConfig for amber.properties: configFileName >"+rcFile+"<");
            Properties rp = new Properties();
            rp.load(new FileInputStream(new File(rcFile)));
            // Defaults to the empty string, which getRequestURL ignores because it only uses a
            // value starting with http.
            C27630_http = rp.getProperty("C27630_http", "");
            log("amber.properties: C27630_http = "+ C27630_http);
        } catch (Exception e) {
            err("readRoutingConfig() for amber.properties: "+e);
        }
    }
    
    /**
     * Any configured text is passed through unchecked; only a never-read value yields prompt.
     */
    public static String getWorkflowUpdateACL() {
        if (workflowUpdateACL==null) return "prompt";
        return workflowUpdateACL;
    }
    
    /**
     * Same rule as getWorkflowUpdateACL: configured text is passed through, a null field yields
     * workflow.
     */
    public static String getChangeACLBasedOn() {
        if (changeACLBasedOn==null) return "workflow";
        return changeACLBasedOn;
    }

    /**
     * Only the exact lower-case text true enables it; True, yes or a missing value all count as
     * false.
     */
    public static boolean getAllowSetVersionACL() {
        if (allowSetVersionACL!=null && allowSetVersionACL.equals("true")) return true;
        return false;
    }
    
    /**
     * Only the exact value user is passed through; anything else, including null, becomes admin.
     */
    public static String getEmailSenderRequest() {
        if ("user".equals(emailSenderRequest)) return "user";
        return "admin";
    }

    /**
     * Same rule as getEmailSenderRequest, applied to emailSenderResponse.
     */
    public static String getEmailSenderResponse() {
        if ("user".equals(emailSenderResponse)) return "user";
        return "admin";
    }

    /**
     * Only the exact value user is kept; any other value, including null, yields email.
     */
    public static String getEmailRecipient() {
        if ("user".equals(emailRecipient)) return "user";
        return "email";
    }

    public static String getEmailSubjectParam0() {
        // Always the default value
        return "RequestType";
    }

    /**
     * Only the exact value DocumentTitle is honored; every other value maps to RoutingSubject.
     */
    public static String getEmailSubjectParam1() {
        if ("DocumentTitle".equals(emailSubjectParam1)) return "DocumentTitle";
        return "RoutingSubject";
    }

    /**
     * Looks up the DSServer address through a service locator built from the system properties,
     * creates a server object and a service connection for that address, takes the admin
     * credential from the service and opens mAdminSession with it. adminCredential is assigned
     * before createSession, so if session creation fails the credential is already there for
     * setDSSession to retry with.
     */
    static void createAdminSession() {
        try {
            log("DSRouting.createAdminSession: createAdminSession() from DSService:");
            String rmiName = ConfigLocatorFactory.createServiceLocator(System.getProperties()).getAddress("DSServer", 1);
            log("DSRouting.createAdminSession: rmiName = "+rmiName);
            DSServer dss = new DSFactorySpiImpl().createServer(rmiName);
            DSService dsvc = (DSService)DSConnect.connect(rmiName);
            adminCredential = dsvc.getCredential("123");
            mAdminSession = dss.createSession(adminCredential);
            log("DSRouting.createAdminSession: mAdminSession is " + mAdminSession);
        }
        catch(Exception  e) {
            err("createAdminSession(): " + e);
        }        
    }

    /**
     * Lets a servlet hand the admin credential to this class.
     */
    public void setAdminCredential(DSCredential newCredential) {
        log(new java.util.Date()+": setAdminCredential()");
        // adminCredential is static, so this replaces the credential for every instance;
        // setDSSession uses it only while no admin session exists.
        this.adminCredential = newCredential;
    }
    
    /**
     * Both helpers create the logger on demand, so they are usable from the static initializer
     * before anything else has run.
     */
    private static void log(String x) {
        if (logger==null) initLogger();
        logger.info(x);
    }
    private static void err(String x) {
        if (logger==null) initLogger();
        logger.error(x);
    }
    /**
     * Lets JSP pages write to Routing.log with a #JSPLog# prefix that separates their lines from
     * this class's messages.
     */
    public static void JSPLog(String x) {
        log("#JSPLog# "+x);
    }


    /**
     * Adds a new version built from the file at path to a routed document and tags it with the
     * workflow id through RoutingUtil.appendWfIdForVersion. Without bPublishNew it becomes the
     * user's draft for this routing and the preferred version is restored if adding the draft
     * changed it; with bPublishNew it is published with the document's ACL entries and optionally
     * made preferred. Needs dsSession from setDSSession; a null title falls back to the document
     * title.
     */
    public DSHandle addVersionToRoutedDocument(int workflowID, DSDocument dsDoc, String userHandle, boolean bPublishNew, String path, String mimeType, String title, String comment, boolean bSetPreferred) throws RemoteException,DSException {
        System.out.println("addVersionToRoutedDocument("+workflowID+", dsDoc, "+userHandle+", isPubNew = "+bPublishNew+", "+path+", "+mimeType+", "+title+", "+comment+", "+bSetPreferred+")");
        DSHandle newVersionHandle = null;
        try {
            AmberUtilAPI ambAPI = RoutingUtil.getAmberUtilAPI();
            Locale locale = dsSession.getLocale();
            DSClass verClass = dsSession.getDSClass("Version");
            DSClass renClass = dsSession.getDSClass("Rendition");
            DSProperties versionProperties = verClass.createPrototype();
            if (title==null) title = dsDoc.getTitle();
            versionProperties.setPropValue("title", title);
            if (comment!=null && !comment.equals("")) versionProperties.setPropValue("revision_comments", comment);
            DSProperties renditionProperties = renClass.createPrototype();
            renditionProperties.setPropValue("title", title);
            FileContentElement contentElement = new FileContentElement(path, mimeType, true);
    
            DSContentElement[] ces = new DSContentElement[] {contentElement};
            // The new version and its rendition receive the same ACL entries as the document
            // itself.
            DSAclEntry [] aclEntries = dsDoc.getAclEntries();
    
            if (!bPublishNew) {
                // The preferred version is captured before the draft is added so it can be
                // compared and restored afterwards.
                DSVersion prefV = dsDoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                System.out.println("addVersionToRoutedDocument(if): backup prefVersion = "+prefV.getHandle());
                newVersionHandle = dsDoc.addDraftVersion(versionProperties, renditionProperties, ces, aclEntries);
                System.out.println("addVersionToRoutedDocument(if): newVersionHandle = "+newVersionHandle);
                
                if (newVersionHandle== null) 
                      throw new DSException(DSException.UNKNOWN, "Could not create new version of re-routed document.");
                // Records the draft as this user's working copy under the attribute name
                // setDraftsForUser builds from the document and user handles, so getDraftsForUser
                // returns it later.
                setDraftsForUser(workflowID, userHandle, dsDoc.getHandle().toString(), newVersionHandle.toString());
                RoutingUtil.appendWfIdForVersion(newVersionHandle, dsSession, workflowID+"");
                if (prefV!=null) {
                    DSVersion prefValidate = dsDoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
                    System.out.println("addVersionToRoutedDocument(if): current prefVersion = "+prefValidate.getHandle());
                    // Compares the handles of the preferred version before and after; only a
                    // change triggers the restore, whose failure is logged and does not undo the
                    // draft.
                    if (!prefV.getHandle().equals(prefValidate.getHandle())) {
                        // Restore the preferred version that was in place before the new draft was added
                        try {
                            dsDoc.setPreferredVersion(prefV);
                            System.out.println("addVersionToRoutedDocument(if): after setPreferredVersion");
                        } catch (Exception e) {
                                    err("addVersionToRoutedDocument(if) setPreferredVersion: "+e);
                        }
                    }
                }
            } else {
                System.out.println("addVersionToRoutedDocument: owner publish new");
                newVersionHandle = dsDoc.addDraftVersion(versionProperties, renditionProperties, ces, aclEntries);
                System.out.println("addVersionToRoutedDocument(else): newVersionHandle = "+newVersionHandle);
                if (newVersionHandle== null) 
                      throw new DSException(DSException.UNKNOWN, ambAPI.getMessage("routing_error_creation_rerouted", locale));
                RoutingUtil.appendWfIdForVersion(newVersionHandle, dsSession, workflowID+"");
                // The version object is fetched without properties only to pass it to publish and
                // setPreferredVersion.
                DSVersion newVersion = (DSVersion)dsSession.getObject(newVersionHandle, DSSelectSet.NO_PROPERTIES);
                dsDoc.publish(new DSVersion[]{newVersion}, aclEntries);
                System.out.println("addVersionToRoutedDocument(else): new Version is published");
                // A failure to make the published version preferred is logged; the method still
                // returns the new handle.
                if (bSetPreferred) {
                    try {
                        dsDoc.setPreferredVersion(newVersion);
                        System.out.println("after "+dsDoc.getHandle()+".setPreferredVersion("+newVersion.getHandle()+")");
                    } catch (Exception e) {
                        err("dsDoc.setPreferredVersion(newVersion): "+e);
                    }
                }
            }
            if (newVersionHandle == null) {
                throw new DSException(DSException.UNKNOWN, ambAPI.getMessage("routing_error_update_draft", locale));
            }
        } catch (DSException e) {
            err("addVersionToRoutedDocument(): "+e);
            throw e;
        }
        return newVersionHandle;
    }    



    /**
     * Takes the DSSession from the request attribute, makes sure the admin session and the workflow manager
     * exist, and checks whether the user may access the routing named in the request.
     */
    public void setDSSession(HttpServletRequest req) throws DSException {
        // The request is kept for getDateKeySuffix, and the user's session comes from the request
        // attribute DSSession; a missing attribute leaves dsSession null.
        httprequest = req;
        dsSession = (DSSession)req.getAttribute("DSSession");
        // Admin session repair prefers a credential handed in through setAdminCredential and opens
        // the session on the user's server; otherwise it repeats the full lookup of
        // createAdminSession.
        if (mAdminSession==null) {
          try {
            log(new java.util.Date()+": setDSSession");
            if (adminCredential!=null) {
                log("create mAdminSession from adminCredential");
                mAdminSession = dsSession.getServer().createSession(adminCredential);
                log("created mAdminSession = "+mAdminSession);
            } else {
                createAdminSession();
            }
          } catch(Exception e) {
            err("create mAdminSession: "+e);
          } 
        }
        // Runs after the admin session repair because the manager is obtained from mAdminSession.
        if (dswfm==null) {
            try {
                dswfm = ((DSSessionImpl)mAdminSession).getDSWorkflowManager("123");
                 log("setDSSession: DSWorkflowManager obtained.");
            } catch(Exception e) {
                err("setDSSession: getDSWorkflowManager: "+e);
            }
        }
        // Authorization is checked on every call, after the sessions exist, and its
        // DSAuthorizationException propagates to the page.
        checkUserAuthorization(req);
    }


    /**
     * Allows admins, the routing owner, its recipients and users who can manage a routed document.
     * Requests without a routing identifier are not checked.
     */
    private void checkUserAuthorization(HttpServletRequest req) 
        throws DSAuthorizationException {
        try {
            boolean isAuthorized = false;
            // if this is admin (super user) situation then go ahead and return
            if (dsSession.isAdmin(2)) {
                return;
            }
            String userHandle = dsSession.getLoginPrincipalHandle().toString();
            // The routing is taken from the first present parameter: workFlowJobName and
            // routingSlipID are workflow ids, routingSlipRequestID is a task id mapped to its
            // workflow. A non-numeric value throws NumberFormatException, which the final catch
            // turns into Not Authorized.
            String sJob = req.getParameter("workFlowJobName");
            String sReq = req.getParameter("routingSlipRequestID");
            String sRID = req.getParameter("routingSlipID");
            int wid = 0;
            if (sJob!=null) {
                wid = Integer.parseInt(sJob);
            } else if (sReq!=null) {
                 wid = getWorkFlowForWorkFlowTask(Integer.parseInt(sReq));
            } else if (sRID!=null) {
                 wid = Integer.parseInt(sRID);
            } else {
                return;
            }
            // Non-owners pass if they are a recipient or can manage any routed document. The
            // documents are read with the user's own session, so a document the user cannot read
            // throws and the catch ends the document check.
            if (!userHandle.equals(getWorkFlowOwner(wid))) {
                ArrayList whoROs = getRecipients(wid);
                for (int i=0; i < whoROs.size(); i++) {
                    if (userHandle.equals(whoROs.get(i))) {
                        isAuthorized = true;
                        break;
                    }
                }
                try {
                    ArrayList documents = getDocuments(wid);
                    Iterator di = documents.iterator();
                    while (di.hasNext()) {
                        String docHandle = (String)di.next();
                        DSObject perms = dsSession.getObject(new DSHandle(docHandle), DSSelectSet.NO_PROPERTIES);
                        DSAcl dsaAcl = (DSAcl)perms;
                        if (dsaAcl.canManage()) {
                            isAuthorized = true;
                            break;
                        }
                    }
                } catch(Exception e) {
                    err("Get routed document: "+e);
                }
            } else { // owner!
                isAuthorized = true;
            }

            // Both refusal paths raise the same exception, so callers cannot tell a denied user
            // from a failed lookup.
            if (!isAuthorized) {
                throw new DSAuthorizationException(5, "Not Authorized!");
            }
        } catch (DSAuthorizationException e) {
            throw e;
        } catch (Exception e) {
            err("Get user: "+e);
            throw new DSAuthorizationException(5, "Not Authorized!");
        }
    }

    /**
     * returns workflow based on workflow id
     */
    private static DSWorkflow getWorkflow(int id) throws RemoteException, DSException {
        return(dswfm.getWorkflow(new DSWorkflowID(id)));
    }
    

    /**
     * returns the task object for the task id, or null if it cannot be read.
     */
    private DSTask getTask(int id) throws RemoteException, DSException {
        // A DSException is logged and turned into null, while a RemoteException propagates to the
        // caller.
        DSTask dsTask = null;
        DSTaskID dsTaskID = new DSTaskID(id);
        try {
           dsTask = dswfm.getTask(dsTaskID);
        } catch(DSException dsException) {
           err(dsException.getFullStackTraceString());
        }
        return (dsTask);
    }


    /**
     * Reads the user through the admin session so the caller's rights do not matter; returns null
     * when no admin session exists or the lookup fails, including when the object is not a DSUser.
     */
    public static DSUser getDSUser(String userHandle) throws DSException {
        try {
            if (mAdminSession == null) {
               return null;
            }
            return (DSUser)mAdminSession.getObject(new DSHandle(userHandle));
        } catch (Exception e) {
            err("getDSUser("+userHandle+"): "+e);
            return null;
        }

    }

    /**
     * Stores the choice as email or none on the user and saves it; a null user from getDSUser
     * makes the call throw, and that, like a failing save, is only logged.
     */
    public void setEMailNotifyForUser(String userHandle, boolean eMailNotify) throws RemoteException,DSException{
        // routing_choice: 'email' -> email notify, 'none' -> UI (no email)
        try {
            DSUser dsu = getDSUser(userHandle);
            dsu.setRoutingChoice(eMailNotify?"email":"none");
            dsu.save();
       } catch (Exception e) {
          err("setEMailNotifyForUser: dsUser.save() " + e);
       }
    }

    /**
     * Reads only the routing_choice property through the admin session; the comparison ignores
     * case, so EMAIL also means email notification.
     */
    public static boolean getEMailNotifyForUser(String userHandle) throws RemoteException,DSException{
        // routing_choice: 'email' -> email notify, 'none' -> UI (no email)
        DSSelectSet dss = new DSSelectSet("routing_choice");
        DSUser dsUser = (DSUser)mAdminSession.getObject(new DSHandle(userHandle), dss);
        String choice = dsUser.getRoutingChoice();
        log("getEMailNotifyForUser "+userHandle+": getRoutingChoice = "+choice);
        return (choice.toLowerCase().equals("email"));
    }

   private String getWorkflowStringAttribute(int id, String attributeName) throws RemoteException,DSException {
      return getWorkflowStringAttribute(new DSWorkflowID(id), attributeName);
   }
   /**
    * Returns the empty string, never null, when the workflow or attribute is missing, so callers
    * can call string methods on the result.
    */
   private String getWorkflowStringAttribute(DSWorkflowID wfid, String attributeName) throws RemoteException,DSException {
        String retStr    = "";
            DSWorkflow dsWorkflow = null;
            dsWorkflow = dswfm.getWorkflow(wfid);
            if(dsWorkflow != null){
                String attributeValue = (String)dsWorkflow.getAttribute(attributeName);
                if(attributeValue != null){
                    retStr = attributeValue;
                }
            }
        return retStr;
   }

    /**
     * Activates the workflow once it is ready.
     */
    public static boolean startJob(int id) throws RemoteException,DSException {
        // Wait for the workflow to become ready before activating it
        DSWorkflow dsWorkflow = getWorkflow(id);
        // Polls the state once per second, reading getState again each time, for at most 100
        // attempts; an interrupted sleep is ignored and still counts as an attempt.
        int maxTries = 100; // 100 seconds max
        int tries = 0;
        while (tries<maxTries && !DSWorkflowState.READY.equals(dsWorkflow.getState())) {
            try {
                Thread.sleep(1000); // 1 second
            } catch(Exception e) { }
            tries++;
        }
        // The started event is emitted only after activation; a workflow that never became ready
        // is logged and the method returns whatever isActivated reports.
        if (DSWorkflowState.READY.equals(dsWorkflow.getState())) {
            dswfm.activateWorkflow(dsWorkflow);
            emitRoutingEvent("com.cymelia.docushare.routing.started", id);
        } else {
            err("startJob("+id+") cannot activate not ready workflow!");
        }
        return dsWorkflow.isActivated();
    }



    /**
     * get the ids of all workflows.
     */
    public int[] getJobs() throws RemoteException,DSException {
        // Lists every workflow the manager returns, as plain int ids in the manager's order.
        DSWorkflowID[] dsWorkflowIDs = dswfm.getAllWorkflows();
        int[] wint = new int[dsWorkflowIDs.length];
        for(
           int i = 0;
           i < wint.length;
           i++
        ){
           wint[i] = dsWorkflowIDs[i].getValue();
        }
        return(wint);
    }



    /**
     * get the name of the workflow.
     */
    public String getJobName(int id) throws RemoteException, DSException{
        DSWorkflow dsWorkflow = getWorkflow(id);
        return(dsWorkflow.getName());
    }


   /**
    * Set the action of the workflow.
    */
    public void setWorkFlowAction(int id, String action) throws RemoteException, DSException {
        // Stored as given; getWorkFlowAction adds the For prefix on read, while getTaskType and
        // getRoutingStatus search this text for words such as Approv or Review.
        DSWorkflow dswf = getWorkflow(id);
        dswf.setAttribute("Action", action);
    }

    /**
     * Retrieves the action of the workflow as a "for" phrase like "ForApproval", used in report titles and headers.
     *
     * @param id is the workflow that corresponds to the job.
     *
     */
    public String getWorkFlowAction(int id) throws RemoteException, DSException {
        // Example: Approval gives ForApproval, ForReview is returned unchanged, and a missing
        // attribute gives just For.
        String action = getWorkflowStringAttribute(id,"Action");
        // The output must always start with "For"!!
        if (action.startsWith("For")) return (action);
        return "For"+action;
    }

    /**
     * getLocalizedTaskType returns a human-readable and localized version of a String which may be any of these:
     * - A basic task type: request, response, completion, termination, orphan request, overdue
     * - A step type such as "Step 2 Completion"
     */
    public String getLocalizedTaskType(String taskType_val, Locale theLocale) {
        try {
            AmberUtilAPI ambAPI = RoutingUtil.getAmberUtilAPI();
            // A null type becomes a dash, which matches no branch and is returned as is.
            if (taskType_val==null) taskType_val = "-"; 
            String localizeThisBasic = null;
            if (taskType_val.equalsIgnoreCase("Request")) localizeThisBasic = "routing_request";
            else if (taskType_val.equalsIgnoreCase("Response")) localizeThisBasic = "routing_response";
            else if (taskType_val.equalsIgnoreCase("Completion")) localizeThisBasic = "routing_completion";
            else if (taskType_val.equalsIgnoreCase("Termination")) localizeThisBasic = "routing_termination";
            else if (taskType_val.equalsIgnoreCase("OrphanRequest")) localizeThisBasic = "routing_orphan_request";
            else if (taskType_val.equalsIgnoreCase("Overdue")) localizeThisBasic = "routing_overdue";
            else if (taskType_val.startsWith("Step ")) { // figure out the step number and the second word
                String stepNum; 
                String action;
                // Example: Step 12 Overdue gives stepNum 12, the text from index 5 up to the last
                // space, and action Overdue, which becomes the key routing_overdue; any other last
                // word is passed to getMessage as its own key.
                int lastSpace = taskType_val.lastIndexOf(' ');
                stepNum = taskType_val.substring(5, lastSpace);
                String stepLabel = ambAPI.getMessage("routing_step", new Object[]{stepNum}, theLocale);
                action = taskType_val.substring(lastSpace+1);
                if (action.equalsIgnoreCase("Completion"))
                    action = "routing_completion";
                else if (action.equalsIgnoreCase("Overdue"))
                    action = "routing_overdue";
                return stepLabel+" "+ambAPI.getMessage(action, theLocale);
            }
        
            // Unknown types, for example Approval, come back unlocalized.
            if (localizeThisBasic==null) return taskType_val;
            return ambAPI.getMessage(localizeThisBasic, theLocale);
        }catch (Exception e) {
            err("getLocalizedTaskType("+taskType_val+", "+theLocale+"): "+e);
            return taskType_val;
        }
    }
    
    /**
     * getLocalizedStatus returns a human-readable and localized version of the passed status String.
     * Known status words are localized; "Step n: ..." and "Step n" get a localized step label;
     * anything else is returned unchanged.
     */
    public static String getLocalizedStatus(String status, Locale theLocale) {
        try {
            AmberUtilAPI ambAPI = RoutingUtil.getAmberUtilAPI();
            // A null status becomes empty, which matches no branch and is returned as the empty
            // string.
            if (status==null) status = "";
            String toLocalize = null;
            if (status.equalsIgnoreCase("Approved")) toLocalize = "routing_approved";
            else if (status.equalsIgnoreCase("Disapproved")) toLocalize = "routing_disapproved";
            else if (status.equalsIgnoreCase("Reviewed")) toLocalize = "routing_reviewed";
            else if (status.equalsIgnoreCase("Started")) toLocalize = "routing_started";
            else if (status.equalsIgnoreCase("Completed")) toLocalize = "routing_completed";
            else if (status.equalsIgnoreCase("Terminated")) toLocalize = "routing_terminated";
            else if (status.equalsIgnoreCase("Delivered")) toLocalize = "routing_delivered";
            else if (status.equalsIgnoreCase("Acknowledged")) toLocalize = "routing_acknowledged";
            else if (status.equalsIgnoreCase("All steps completed")) toLocalize = "routing_all_steps_completed";
            else if (status.equalsIgnoreCase("Deleted")) toLocalize = "routing_status_deleted";
            else if (status.equalsIgnoreCase("Overdue")) toLocalize = "routing_overdue";
            else {
                // Example: Step 2: Approval gives stepNum 2 and returns the localized step label
                // followed by : Approval, the text from the colon on left as is; Step 3 alone
                // returns only the localized label.
                int idColon = status.indexOf(':');
                if (status.startsWith("Step ") && idColon != -1) {
                    String stepNum = status.substring(5, idColon);
                    return ambAPI.getMessage("routing_step", new Object[]{stepNum}, theLocale) +
                           status.substring(idColon);
                } else if (status.startsWith("Step ")) { // no action yet
                    String stepNum = status.substring(5);
                    return ambAPI.getMessage("routing_step", new Object[]{stepNum}, theLocale);
                }
            }
            if (toLocalize==null) return status;
            return ambAPI.getMessage(toLocalize, theLocale);
        } catch (Exception e) {
            err("getLocalizedStatus("+status+", "+theLocale+"): "+e);
            return status;
        }
   }

    /**
      * Returns the report attributes of all workflows for the document, sorted by creation date.
      */
    public ArrayList getWorkFlowAllJobsForDocument(String dokey) throws RemoteException, DSException {
        // Uses the admin session's locale, not the page user's.
        return getWorkFlowAllJobsForDocument(dokey, mAdminSession.getLocale());
    }
    
    public ArrayList getWorkFlowAllJobsForDocument(String dokey, Locale theLocale) throws RemoteException, DSException {
        final long start = System.currentTimeMillis();
        ArrayList retArray = new ArrayList();
          // Builds one map per workflow of the document with subject, localized status, a display
          // date, owner name, report link and an overdue label, then orders the maps by workflow
          // creation time.
          int[] intArray = getWorkFlowJobsForDocument(dokey);
          if(intArray.length == 0){
             return(retArray);
          }
          Date dCurDate = new Date();
          for(
             int i = 0;
             i < intArray.length;
             i++
          ){
             int id = intArray[i];
             HashMap reportURLAttrs = new HashMap();
             reportURLAttrs.put("subject", getSubject(id));
             DSWorkflow dsWorkflow = dswfm.getWorkflow(new DSWorkflowID(id));
             String routingStatus = "Unknown";
             // Archived routings are reported as Deleted whatever status they stored.
             if (DELETEDWORKFLOWNAME.equals(dsWorkflow.getName())) {
                 routingStatus = "Deleted";
             } else {
                 routingStatus = getRoutingStatus(id);
             }
             String localizedRoutingStatus = getLocalizedStatus(routingStatus, theLocale);
             reportURLAttrs.put("routingStatus", localizedRoutingStatus);
             Date dStatusTime = null;
             // Sample "RepliesXML" value:
             // <Replies><Reply><RecipientComment>Testing the Repeater object.</RecipientComment>
             // <RecipientAction>Reviewed</RecipientAction>
             // <RecipientHandle>User-4</RecipientHandle>
             // <RecipientStatusTime>2006-01-11 14:12:55 -0800</RecipientStatusTime></Reply></Replies>
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
             String repliesXML = (String)dsWorkflow.getAttribute("RepliesXML");
             // The shown date is the time of the last reply: the substring runs from after the
             // last opening RecipientStatusTime tag to the next closing tag. Parsing stops at the
             // end of the pattern, so a trailing zone offset is ignored and the time is read in
             // the default time zone; values of 10 characters or fewer are skipped.
             if (repliesXML!=null) {
                  int lastIndexOfRSLB = 
                     repliesXML.lastIndexOf("<RecipientStatusTime>");
                  if (lastIndexOfRSLB!=-1) {
                      String sDate = repliesXML.substring(lastIndexOfRSLB+"<RecipientStatusTime>".length(), repliesXML.indexOf("</RecipientStatusTime>", lastIndexOfRSLB)); 
                      if (sDate!=null && sDate.length()>10) dStatusTime = sdf.parse(sDate, new ParsePosition(0));
                  }
             }
             if (dStatusTime!=null) { // creation date of last status...
                 reportURLAttrs.put("creationDate", dStatusTime);
             } else { // creation date of workflow
                 reportURLAttrs.put("creationDate", getWorkFlowJobCreationTime(id));
             }
             // Sorting always uses the workflow's creation time, even when creationDate shows the
             // last reply time.
             reportURLAttrs.put("sortCreationDate", getWorkFlowJobCreationTime(id));
             String owner = getWorkFlowOwner(id);
             String fullname = owner;
             try {
                // The owner name is the user name read through the admin session; any failure
                // silently keeps the handle.
                DSUser dsuserObj = (DSUser)mAdminSession.getObject(new DSHandle(owner), new DSSelectSet("username"));
                fullname = dsuserObj.getUserName();
             } catch (Exception e){
             }
             reportURLAttrs.put("ownerName", fullname);
             String action = getWorkFlowAction(id);
             // Example: action Approval gives reportType ForApprovalReport, so workflow 42 links
             // to report_base.jsp?reportType=ForApprovalReport&workFlowJobName=42.
             String sType = action+"Report";
             String reportUrlStr = new StringBuilder().append("report_base.jsp?reportType=").append(sType).append("&workFlowJobName=").append(id).toString();
             reportURLAttrs.put("reportUrlStr", reportUrlStr);
             // If the deadline has passed and the job is still running, add the overDue attribute:
             Date deadline = getWorkFlowByDate(id);
             String localizedOverdue = null;
             // Overdue needs a due date not after now, so a deadline equal to the current instant
             // counts, and a routing still running per isJobRunning; otherwise overDue is stored
             // as null.
             if (deadline!=null && !deadline.after(dCurDate) && isJobRunning(id)) {
                localizedOverdue = getLocalizedStatus("Overdue", theLocale);
             }
             reportURLAttrs.put("overDue", localizedOverdue);
             retArray.add(reportURLAttrs);
          }
          retArray = sortWFByCreationDate(retArray);
        final long end = System.currentTimeMillis();
        log("DSRouting.getWorkFlowAllJobsForDocument() = " + (end-start) + " ms");
          return(retArray);
    }


    /**
      * Returns the ids of the workflows for the document.
      */
    public int[] getWorkFlowJobsForDocument(String dokey) throws RemoteException, DSException {
        final long start = System.currentTimeMillis();
        log("getWorkFlowJobsForDocument("+dokey+")");
        // Only converts the manager's workflow ids to ints and logs how long the manager call
        // took.
        DSWorkflowID[] dswk = dswfm.getWorkflowsForDocument(new DSHandle(dokey));
        final long end = System.currentTimeMillis();
        log("dswfm.getWorkflowsForDocument() = " + (end-start) + " ms");
        int[] retIntArray = new int[dswk.length];
          for(
             int i = 0;
             i < retIntArray.length;
             i++
          ){
            retIntArray[i] = dswk[i].getValue();
          }
          return(retIntArray);
    }


    /**
     * getWorkFlowOwner returns a String representing the owner of the workflow passed in as int id.
     */
    public String getWorkFlowOwner(int id) throws RemoteException, DSException {
        // The owner is the resource of the root task; a missing workflow or resource gives the
        // empty string, which matches no user handle in checkUserAuthorization.
        DSWorkflow dswf = getWorkflow(id);
        if (dswf==null) return "";
        DSHandle dsh = dswf.getRootTask().getResource();
        if (dsh==null) return "";
        return dsh.toString();
    }
    
    /**
     * Returns the workflow subject; without one, the title of the first routed document, or "-".
     */
    public String getSubject(int id) throws RemoteException, DSException {
        // A subject of only spaces counts as missing. Then the first document in the workflow's
        // list supplies the title through the admin session, using the owning document when the
        // entry is a version; an empty list or unreadable document ends in the dash.
        String attributeValue = getWorkflowStringAttribute(id, "Subject");
        if (attributeValue!=null && attributeValue.trim().length()>0) return attributeValue;
        try {
            ArrayList wdList = getDocuments(id);
            String docHandle = (String)wdList.iterator().next();
            DSHandle dsh = new DSHandle(docHandle);
            Object obj = mAdminSession.getObject(dsh, new DSSelectSet("title"));
            if (obj instanceof DSVersion) obj = ((DSVersion)obj).getDocument(DSSelectSet.NO_PROPERTIES);
            return ((DSDocument)obj).getTitle();
        } catch (Exception e){
            err("getSubject("+id+"): "+e);
        }
        return "-";
    }

    /**
     * getBody returns the message body of the workflow.
     */
    public String getBody(int id) throws RemoteException, DSException {
        // Never null, since getWorkflowStringAttribute already maps a missing value to the empty
        // string.
        String attributeValue = getWorkflowStringAttribute(id, "Body");
        return (attributeValue== null? "":attributeValue);
    }

    /**
     * getNotifyProgress returns whether the owner asked to be notified of progress.
     */
    public boolean getNotifyProgress(int id) throws RemoteException, DSException {
        DSWorkflow dsWorkflow = getWorkflow(id);
        if (dsWorkflow==null) return false;
        // The attribute is cast to Boolean, so a value of another type throws ClassCastException
        // to the caller; an absent value means false.
        Boolean attributeValue = ((Boolean)dsWorkflow.getAttribute("NotifyProgress"));
        return (attributeValue == null? false:attributeValue.booleanValue());
    }

    /**
     * getNotifyCompletion returns whether the owner asked to be notified when the workflow ends.
     */
    public boolean getNotifyCompletion(int id) throws RemoteException, DSException {
        DSWorkflow dsWorkflow = getWorkflow(id);
        if (dsWorkflow==null) return false;
        Boolean attributeValue = ((Boolean)dsWorkflow.getAttribute("NotifyCompletion"));
        return (attributeValue == null? false:attributeValue.booleanValue());
    }

    /**
     * Returns the start date of the root task of the workflow.
     */
    public Date getWorkFlowJobCreationTime(int id) throws RemoteException, DSException {
        // Creation time is the root task's start date; getWorkFlowAllJobsForDocument sorts on it
        // and makeCommonTaskBean reports it as workflowDate_byMe.
        DSWorkflow dsWorkflow = getWorkflow(id);
        if (dsWorkflow==null) return null;
        DSTask dsTask = dsWorkflow.getRootTask();
        return dsTask.getStartDate();
    }


    /**
     * Moves the due date of the workflow by changing the delay of the earliest escalate task
     * whose target is active.  Returns false for a date in the past or if no such task exists.
     */
    public boolean setWorkFlowByDate(int id, Date byDate) throws RemoteException, DSException {
        boolean retVal = false;
        System.out.println("setWorkFlowByDate("+id+", "+byDate+")");
        // Dates before now are refused before any workflow access; a date equal to now passes.
        Date now = new Date();        
        if (byDate.before(now)) return false;

        DSWorkflow dswf = getWorkflow(id);
        Date endDate = null;
        DSEscalateTask latest = null;
        DSTask[] taskArray = dswf.getTasks();
        DSTask aTask;
        // Chooses, among escalate tasks whose target is active, the one with the earliest end
        // date. The stored comparison value is that end date minus 10 seconds, so a later task
        // replaces the choice only when its end is more than 10 seconds earlier: with ends
        // 12:00:00 and 11:59:55 the first stays chosen.
        for (int i = 0; i < taskArray.length; i++) {
            aTask = taskArray[i];
            if (aTask instanceof DSEscalateTask) {
                DSEscalateTask eT = (DSEscalateTask) aTask;
                Date thisEndDate = eT.getEndDate();
                System.out.println("DSEscalateTask " + eT.getDSTaskID().getValue() + " endDate = " + thisEndDate);
                DSTask target = eT.getTarget();
                if (target!=null && target.getState().equals(DSTaskState.ACTIVE)) {
                    if (endDate==null || endDate.after(thisEndDate)) {
                        endDate = thisEndDate;
                        // 10 seconds earlier than this end date
                        endDate = new Date(endDate.getTime() - 10000);
                        latest = eT;
                    }
                }
            }
        }
        if (latest!=null) {
            // The delay is measured from the chosen task's own start, so the new delay is byDate
            // minus that start in milliseconds; ByDate is also stored on the workflow for
            // getWorkFlowByDate and the overdue checks.
            latest.setDelay(byDate.getTime()-latest.getStartDate().getTime());
            System.out.println("setWorkFlowByDate() changed old EndDate "+endDate+" to new EndDate "+latest.getEndDate());
            dswf.setAttribute("ByDate", byDate);
            retVal = true;
        } else {
            System.out.println("Cannot find DSEscalateTask with active target");
            retVal = false;
        }
        return retVal;
    }

    /**
     * get workflow by date.
     */
    public Date getWorkFlowByDate(int id) throws RemoteException, DSException {
        DSWorkflow dsWorkflow = getWorkflow(id);
        if (dsWorkflow==null) return null;
        // A stored value of another type throws ClassCastException; no value gives null.
        Object attributeValue = dsWorkflow.getAttribute("ByDate");
        return (Date)attributeValue;
    }

    /**
     * get template id
     */
    public String getUseTemplate(int id) throws RemoteException, DSException {
        DSWorkflow dsWorkflow = getWorkflow(id);
        if (dsWorkflow==null) return null;
        // The attribute is returned as stored; null covers both a missing workflow and a missing
        // attribute.
        String attributeValue = (String)dsWorkflow.getAttribute("UseTemplate");
        return attributeValue;
    }

    /**
     * get document in document ID format
     */
    public static ArrayList getDocuments(DSWorkflow dswf) throws RemoteException, DSException {
        // Entries are handle strings, which callers cast to String; they may name documents or
        // versions.
        return dswf.getDocuments();
    }

    /**
     * getDocument accepts a document handle and returns a document version handle if one exists, or simply the original document handle if one doesn't exist.
     */
    public static String getDocument(DSWorkflow dswf, String dsDocHandle) throws RemoteException, DSException {
        // The workflow's entry for the handle is turned into text by concatenation; only an empty
        // result falls back to the given handle.
        String dsVersionHandle =  dswf.getDocument(dsDocHandle)+"";
        if (dsVersionHandle.length() > 0){
          return dsVersionHandle;
        }else{
          return (dsDocHandle);
        }
    }

    /**
     * get document for id in document ID format
     */
    public ArrayList getDocuments(int id) throws RemoteException, DSException {
        DSWorkflow dswf = getWorkflow(id);
        // A missing workflow gives null here, not an empty list.
        if (dswf==null) return null;
        return getDocuments(dswf);
   }

    /**
     * Sets the draft version of a document that the recipient will act on.
     */
    public boolean setDraftsForUser(int workflowID, String userHandle, String docHandle, String versionHandle) throws RemoteException, DSException {
    boolean retVal = false;
    try {
        log("setDraftsForUser("+workflowID+", "+userHandle+", "+docHandle+", "+versionHandle+")");
      DSWorkflow dswf = getWorkflow(workflowID);
      if (dswf==null) return false;
        // The handle may be a version; only the document handle is used to build the attribute name
        String docForDrafts = getDocFromDraft(docHandle);

        // Example: document Document-5 and user User-9 give the attribute name Document_5_User_9,
        // every hyphen becoming an underscore; getDraftsForUser reads the same name.
        String attributeName = (docForDrafts + "_" + userHandle).replace('-', '_');
        dswf.setAttribute(attributeName, versionHandle);
        log("after wf.setAttribute("+attributeName+", "+versionHandle+")");

        // For ordered routings the draft is also stored as the document's last review draft, which
        // getDraftsForUser hands to users who have no draft of their own.
        if (getWorkFlowAction(workflowID).endsWith("Ordered")) {
            String lastDraftAttrName = (docForDrafts+"_LastReviewDraft").replace('-', '_');
            dswf.setAttribute(lastDraftAttrName, versionHandle);
        }
        retVal = true;
    } catch(Exception e) {
        err("setDraftsForUser: "+e);
    }
    return retVal;
    }

    /**
     * Resolves a version handle to the handle string of its document through the admin session;
     * document handles, other objects and lookup failures all return the input unchanged.
     */
    private static String getDocFromDraft(final String handle) {
        try {
            Object docObj = mAdminSession.getObject(new DSHandle(handle), DSSelectSet.NO_PROPERTIES);
            String docHandle = null;
            if (docObj instanceof DSDocument) {
                docHandle = handle;
            } else if (docObj instanceof DSVersion) {
                DSVersion dsVersion = (DSVersion)docObj;
                docHandle = dsVersion.getDocument(DSSelectSet.NO_PROPERTIES).toString();
            } else {
                docHandle = handle;
            }
            return docHandle;
        } catch(Exception e) {
          System.out.println("getDocFromDraft("+handle+"): "+e);
        }
        return handle;
    }
   /**
   * getDraftsForUser returns the draft version handle for the recipient for each document,
   * or the document handle if there is no draft.
   */
   public ArrayList getDraftsForUser(int id, String userHandle) throws RemoteException, DSException {
     log("getDraftsForUser("+id+", "+userHandle+")");
      String docHandle, draftHandle;
      DSWorkflow dswf = getWorkflow(id);
      ArrayList retDraftHandles = new ArrayList();
      if (dswf==null) return retDraftHandles;
      ArrayList documents = getDocuments(dswf);
      if (documents == null) return retDraftHandles;
      Iterator outer = documents.iterator();
      // One entry per routed document, in the workflow's order. Lookups go from most to least
      // specific: the raw document_user name, the same with hyphens replaced, the document's
      // LastReviewDraft, and finally the workflow's version of the document through getDocument.
      while (outer.hasNext()) {
            docHandle = (String)outer.next();

          // note: getAttribute returns null if the attribute doesn't refer to any values
            draftHandle = (String)dswf.getAttribute(docHandle+"_"+userHandle);
            if (draftHandle == null){
                draftHandle = (String)dswf.getAttribute((docHandle+"_"+userHandle).replace('-','_'));
            }

            if (draftHandle == null){
                draftHandle = (String)dswf.getAttribute((docHandle+"_LastReviewDraft").replace('-','_'));
            }

            if (draftHandle != null){
                retDraftHandles.add(draftHandle);
            }else{
                retDraftHandles.add(getDocument(dswf, docHandle));
            }
      }
      return retDraftHandles;
   }

   /**
    * getBaseDraftForWorkflow returns the base draft version of the document for the workflow,
    * if any, otherwise the document handle as prescribed for retrieval of document.
    */
   public static String getBaseDraftForWorkflow(int id, String docHandle) throws RemoteException, DSException {
       // A handle that already names a version is returned as is, without reading the workflow.
       if (docHandle.startsWith("Version-")) {
           return docHandle;
       }
    String draft, baseDraft;
      DSWorkflow wf = getWorkflow(id);
      if (wf==null) return null;

      try {
          // getAttribute - returns null if the attribute doesn't refer to any values
          baseDraft = (String)wf.getAttribute(docHandle+"_BaseDraftVersion");
          // The second lookup uses the hyphen-free document part, for example
          // Document_5_BaseDraftVersion for Document-5; failures are logged and fall through to
          // getDocument.
          if (baseDraft==null) baseDraft = (String)wf.getAttribute(docHandle.replace('-','_')+"_BaseDraftVersion");
          if (baseDraft!=null) return baseDraft;
      } catch (Exception e) {
          err("getBaseDraftForWorkflow("+id+", "+docHandle+") getAttribute(doc+_BaseDraftVersion: "+e);
      }

       draft = getDocument(wf, docHandle);
          return draft;
   }


   public int addDraftDocumentForUser(String docHandle, String fileName, String fileType, int workflowID) throws RemoteException, ClassNotFoundException, DSException  {
      int retval = 0;
      retval = RoutingUtil.addDraftDocumentForUser(docHandle, fileName, fileType, workflowID);
      return retval;
   }

   public boolean isRecipientRemoved(int id) {
       try {
           DSWorkflow dsWorkflow = getWorkflow(id);
           if (dsWorkflow==null) return false;
           DSTask[] tasks = dsWorkflow.getTasks();
           DSHandle rc;
           // Any non-root task with no resource, or whose resource the admin session reads as
           // null, marks a removed recipient; any exception during the scan is logged and reported
           // as not removed.
           for (int i=0; i<tasks.length; i++) {
               if (tasks[i].isRoot()) continue; // Root task has Owner as the resource
               rc = tasks[i].getResource(); 
               if (rc==null) {
                   log("null rc, Recipient Removed for workflow "+id);
                   return true;
               } else {
                   DSUser dsUser = (DSUser) mAdminSession.getObject(rc, DSSelectSet.NO_PROPERTIES);
                   if (dsUser==null) {
                       log("null dsUser, it is removed");
                       return true;
                   }
               }
           }
       } catch (Exception e) {
           err("isRecipientRemoved("+id+"): getRecipients: "+e);
           return false;
       }
       
       return false;
    }
    /**
    * Returns true if any routed document of the workflow can no longer be read.
    */
   public boolean isDocumentRemoved(int id) throws RemoteException, Exception {
      // Reads each document with the page user's session, so a document the user may not read also
      // counts as removed; the first missing or failing document returns true.
      ArrayList documents = getDocuments(id);
      Iterator outer = documents.iterator();
      DSHandle docKey = null;
      while (outer.hasNext()) {
          String aDocHandle = (String)outer.next();
            try {
                    docKey = new DSHandle(aDocHandle);
                    Object doc = dsSession.getObject(docKey, DSSelectSet.NO_PROPERTIES);
                    if (doc == null){
                        log("isDocumentRemoved("+id+"): "+aDocHandle+" is removed");
                        return true;
                    }
            } catch(Exception e) {
                err("isDocumentRemoved("+id+"): "+aDocHandle+" is removed: "+e);
      return true;
            }
      }
      return false;
   }


  /**
   * Marks the workflow as terminated and aborts its active request tasks.
   */
   public void terminateWorkFlowJob(String sID) throws RemoteException,Exception{
       try {
              // RoutingStatus is set to Terminated before the event, so getRoutingStatus reports
              // Terminated from then on. Afterwards only active routing tasks whose names lack Re:
              // are aborted; failures per task are ignored, and a bad id or missing workflow is
              // only logged.
              int id = Integer.parseInt(sID);
              log("\nterminateWorkFlowJob("+sID+")");
              DSWorkflow wf = getWorkflow(id);
              wf.setAttribute("RoutingStatus", "Terminated");
              emitRoutingEvent("com.cymelia.docushare.routing.terminated",id);
              DSTask[] tasks = wf.getTasks();
              for (int i=0; i<tasks.length; i++) {
                  try{
                      if (tasks[i] instanceof DSRoutingTask) {
                          DSRoutingTask dsTask = (DSRoutingTask)tasks[i];
                          if (dsTask.getState().equals(DSTaskState.ACTIVE)) {
                            if (dsTask.getName().indexOf("Re: ") == -1) {
                                log("before abort: "+dsTask.getDSTaskID().getValue()+" = "+dsTask.getState().getTextKey());
                                dsTask.abort();
                                log(" after abort: "+dsTask.getDSTaskID().getValue()+" = "+dsTask.getState().getTextKey());
                            }
                          }
                      }
                  } catch(Exception e){
                  }
              }
       } catch(Exception e) {
              err("terminateWorkFlowJob: "+e);
       }
   }
    
   /**
    * Removes the workflow from the database.
    */
   public static void removeWorkflowFromDB(int id) throws DSException { 
        try {
            // Deletes through the manager, unlike removeWorkflow, which archives non-template
            // routings by renaming them; the DSException is logged and rethrown.
            dswfm.removeWorkflow(new DSWorkflowID(id));
            log("removeWorkflowFromDB("+id+"): workflow removed.");
        } catch (DSException e) {
            err("removeWorkflowFromDB("+id+"): "+e);
            throw e;
        }
   }

  /**
   * Removes the workflow template with the given id.
   */
   public void removeTemplate(String sID){
        try {
             // Any workflow id is deleted, template or not; a non-numeric id or a failure is only
             // logged.
             int id = Integer.parseInt(sID);
           removeWorkflowFromDB(id);
           log("removeTemplate("+sID+"): workflow template removed.");
        } catch (Exception e){
           err("removeTemplate("+sID+"): "+e);
        }
   }

   /**
    * removeWorkFlowJob(String sID)
    * ask dswfm to remove the workflow identified by id.
    */
     public void removeWorkFlowJob(String sID) throws RemoteException, Exception{
        // A non-numeric id throws NumberFormatException to the caller.
        int id = Integer.parseInt(sID);
        removeWorkFlowJob(id);
   }

    /**
     * removeWorkFlowJob(int id)
     * ask dswfm to remove the workflow identified by id.
     */
    public void removeWorkFlowJob(int id) throws RemoteException, DSException {
        removeWorkflow(id);
    }
    /**
    * Removes a template; other workflows are renamed to the deleted name and their active routing tasks aborted.
    */
    public void removeWorkflow(int id){
        // Templates are deleted outright. Other workflows are archived: the DELETEDWORKFLOWNAME
        // rename makes isJobRunning false and moves them to the archived-name listings, and every
        // active routing task is aborted, replies included, unlike terminateWorkFlowJob.
        try {
           DSWorkflow wf = dswfm.getWorkflow(new DSWorkflowID(id));
           if (wf.isTemplate()) {
               dswfm.removeWorkflow(new DSWorkflowID(id));
               log("removeWorkflow("+id+"): removed this template");
           } else {
               wf.setName(DELETEDWORKFLOWNAME);
               log("removeWorkflow("+id+"): workflow removed BY RENAMING to "+DELETEDWORKFLOWNAME);
               DSTask[] tasks = wf.getTasks();
               for (int i = 0; i < tasks.length; i++) {
                 try{
                   if (tasks[i] instanceof DSRoutingTask) {
                       DSTask dsRoutingTask = tasks[i];
                       if (dsRoutingTask.getState().equals(DSTaskState.ACTIVE)) {
                           int taskID = dsRoutingTask.getDSTaskID().getValue();
                           log("before abort: "+taskID+" = "+dsRoutingTask.getState().getTextKey());
                           dsRoutingTask.abort();
                           log(" after abort: "+taskID+" = "+dsRoutingTask.getState().getTextKey());
                       }
                   }
                 } catch(Exception e){
                 }
              }
           }
        } catch(Exception e) {
              err("removeWorkflow("+id+"): "+e);
        }
        // Emitted after the try block, so the deleted event is sent even when the removal failed.
        emitRoutingEvent("com.cymelia.docushare.routing.deleted", id);
    }

    /**
     * returns the task id of the job for recipient.
     */
    public int getWorkFlowTaskForUser(String rid, String sID) throws RemoteException,DSException {
        int id = Integer.parseInt(sID);
        return getWorkFlowTaskForUser(rid, id);
   }
   
    /**
     * A non-root task id is returned unchanged. For a root task, whose id is also the workflow id,
     * the first task in getTasks order whose resource equals rid is returned, which can be the
     * root itself when rid is the owner; 0 means no match.
     */
    public int getWorkFlowTaskForUser(String rid, int id) throws RemoteException,DSException {
        DSTask dst = getTask(id);
        if (!dst.isRoot()) return id;
        DSWorkflow wf = getWorkflow(id);
        DSTask tasks[] = wf.getTasks();
        for (int i = 0; i < tasks.length; i++) {
            DSHandle resource = tasks[i].getResource();   
            if (resource!=null && resource.toString().equals(rid)) {
                return tasks[i].getDSTaskID().getValue();
            }
        }
        return 0;
    }

    /**
     * Returns the id of the workflow the task belongs to.
     */
    public int getWorkFlowForWorkFlowTask(int id) throws RemoteException,DSException {
          // Turns task ids taken from requests and beans into the id of the workflow they belong
          // to.
          DSWorkflowID workflowID = dswfm.getTaskWorkflow(new DSTaskID(id));
        return workflowID.getValue();
    }

   /**
    * Returns the task ids of the workflow; entries for other task kinds stay 0.
    */
    public int[] getJobTasks(int wfId) throws RemoteException,DSException {
        DSWorkflow wf = getWorkflow(wfId);
        if (wf==null) return new int[0];
        DSTask tasks[] = wf.getTasks();
        // Same length as the workflow's task list, so positions line up with getTasks; for example
        // tasks escalate, routing 12 and asynchronous 13 give 0, 12, 13.
        int rTasks[] = new int[tasks.length];
        for (int i = 0; i < rTasks.length; i++) {
           if (tasks[i] instanceof DSRoutingTask
            || tasks[i] instanceof DefaultDSAsynchronousTask) {
           rTasks[i] = tasks[i].getDSTaskID().getValue();
           }
        }
        return rTasks;
    }


   /**
    * Returns the name of the task.
    */
    public String getTaskName(int id) throws RemoteException, DSException{
        return getTask(id).getName();
    }


   /**
    * Sets the notes of the task.
    */
    public void setTaskDescription(int id, String desc) throws RemoteException, DSException{
      // The description goes into the task's notes; getTaskDescription does not read it back but
      // builds its text from the workflow subject.
      DSTask task = getTask(id);
      task.setNotes(desc);
    }

   /**
    * Returns the subject of the task's workflow; for orphan requests the task name is appended.
    */
    public String getTaskDescription(int id) throws RemoteException, DSException{
        String description = "";
        try {
            // Example: an orphan request with task name Document-7 in a workflow with subject
            // Budget gives Budget [Document-7]. A DSException is logged and leaves whatever text
            // was built, possibly empty.
            description = getSubject(getWorkFlowForWorkFlowTask(id));
            String strTempRequesType = getTaskRequestType(id);
            if (strTempRequesType.indexOf("Orphan") != -1) { // Orphan
              DSTask dsTask = getTask(id);
              if (dsTask != null) { // Give more information by appending task name
                description += " [" + dsTask.getName() + "]";
              }
            }
        } catch (DSException e) {
            err("getTaskDescription("+id+"):\n"+e.getFullStackTraceString());
        }
        return description;
    }

    /**
     * getTaskRecipient(int tid) returns the recipient for the task whose identifier is tid.
     */
    public String getTaskRecipient(int tid) throws RemoteException, DSException {
        // An unreadable task or one without a resource gives the empty string rather than null.
        DSTask task = getTask(tid);
        if (task==null) return "";
        DSHandle dsh = task.getResource();
        if (dsh==null) return "";
        return dsh.toString();
    }


    /** Returns the time this 'task' was started/initiated
     */
    public Date getTaskCreationTime(int idTask) throws RemoteException,DSException {
      DSTask task = getTask(idTask);
      // ActiveTime, when the task carries it, wins over the task's start date.
      Date dCreationTime = (Date)task.getAttribute("ActiveTime");
      if (dCreationTime!=null) {
          return dCreationTime;
      }
      return task.getStartDate();
    }


   /**
    * Returns the handles of the recipients of the workflow.
    */
    public ArrayList getRecipients(int id) throws RemoteException,DSException {
        log("getRecipients("+id+"):");
        ArrayList userList = new ArrayList();
        DSWorkflow dswf = getWorkflow(id);
        if (dswf==null) return userList;
        DSTask dst = null;
        DSHandle dsh = null;
        DSTask[] alTaskEs = null;
        // Collects the resources of routing and asynchronous tasks other than the root and
        // replies; a user with several tasks appears once per task, and a failing task is logged
        // and skipped.
        alTaskEs = dswf.getTasks();
        for (int i=0; i<alTaskEs.length; i++) {
            try {
                if (alTaskEs[i] instanceof DSRoutingTask
                 || alTaskEs[i] instanceof DefaultDSAsynchronousTask) {
                    dst = alTaskEs[i];
                    if (!dst.isRoot()) {
                        // Replies are not recipients
                        if (dst.getName().indexOf("Re: ") == -1) {
                            dsh = dst.getResource();
                            if (dsh!=null) userList.add(dsh.toString());
                            log("rc.toString() = "+dsh);
                        }
                    }
                }
            } catch(Exception e) {
              err("getRecipients(): "+e);
            }
        }
        return userList;
    }

  private DSTask getTaskForWorkFlowRecipient(int workFlowID, String recipientHandle) throws RemoteException,DSException{
        // Returns the first of the recipient's tasks, in the manager's order, that is a routing or
        // asynchronous task and not a reply; null when none qualifies.
        DSTaskID dstIds[]  = dswfm.getResourceTasks(new DSWorkflowID(workFlowID), new DSHandle(recipientHandle));
        for(int i = 0; i < dstIds.length; i++){
            try{
                // A task ID equal to the workflow ID is the root task
                if (dstIds[i].getValue() == workFlowID) continue;
                DSTask task = dswfm.getTask(dstIds[i]);
                if( (task instanceof DSRoutingTask
                 || task instanceof DefaultDSAsynchronousTask)
                  && task.getName().indexOf("Re: ") == -1
                 ) return task;
            }catch(Exception e){
                err("getTaskForWorkFlowRecipient(): "+e);
            }
        }
        return null;
     }

   /**
    * setRecipientStatus(int wid, String rid, String status)
    */
    public void setRecipientStatus(int workFlowID, String recipientHandle, String status) throws RemoteException,DSException{
        // Writes status and time on the recipient's task only; nothing is appended to RepliesXML
        // and the task is not completed, unlike setTaskDone. No task for the recipient means
        // nothing is saved.
        DSTask dsTask = getTaskForWorkFlowRecipient(workFlowID, recipientHandle);
        if(dsTask == null) return;
        Date now = new Date();
        dsTask.setAttribute("RecipientStatus", status);
        dsTask.setAttribute("RecipientStatusTime", now);
    }
   /**
    * getRecipientStatus(int wid, String rid) gets the string status of the passed workflow id for the passed recipient.
    */
    public String getRecipientStatus(int workFlowID, String recipientHandle) throws RemoteException,DSException{
        // Null when the recipient has no qualifying task or the attribute was never set.
        DSTask dsTask = getTaskForWorkFlowRecipient(workFlowID, recipientHandle);
        String retString = null;
        if (dsTask==null){
            return retString;
        }
        retString = (String)dsTask.getAttribute("RecipientStatus");
        return(retString);
     }

    /**
    * getRecipientStatusTime returns the response time on the workflow for the recipient identified by the param rid.
    */
    public Date getRecipientStatusTime(int wid, String rid) throws RemoteException,DSException{
        DSTask dsTask = getTaskForWorkFlowRecipient(wid, rid);
        if (dsTask==null) return null;
        Date retDate = (Date)dsTask.getAttribute("RecipientStatusTime");
        return(retDate);
    }

   /**
    * setRecipientComment(int taskid, String recip, String comment)
    */
    public void setRecipientComment( int taskid, String recip, String comment)
        throws RemoteException,DSException{

        log("setRecipientComment("+taskid+", "+recip+", "+comment+")");
        // taskid may be a task id or a workflow id: a root task is resolved to the recipient's own
        // task in that workflow, where setTaskDone later reads RecipientComment.
        DSTask dsTask = getTask(taskid);
        if (dsTask.isRoot()) {
            dsTask = getTaskForWorkFlowRecipient(taskid, recip);
        }
        if (dsTask==null) return;
        dsTask.setAttribute("RecipientComment", comment);
    }
   /**
    * getRecipientComment returns the recipient comment for the
    * task or workflow identified by wid and the recipient rid.
    */
    public String getRecipientComment(int wid, String rid) throws RemoteException,DSException{
        // Resolves a workflow id to the recipient's task by the same rule as setRecipientComment.
        DSTask dsTask = getTask(wid);
        if (dsTask.isRoot()) {
            dsTask = getTaskForWorkFlowRecipient(wid, rid);
        }
        if (dsTask==null) return null;
        String retValue = (String)dsTask.getAttribute("RecipientComment");
        return(retValue);
     }

    /**
     * Archived names and workflows whose state value equals DONE_VALUE are not running; otherwise
     * the decision rests on the routing status text.
     */
    public static boolean isJobRunning(int id) throws RemoteException, DSException {
        DSWorkflow dsWorkflow = dswfm.getWorkflow(new DSWorkflowID(id));
        if (dsWorkflow.getName().equals(DELETEDWORKFLOWNAME)) return false;
        if (dsWorkflow.getState().getValue()==DSWorkflowState.DONE_VALUE) return false;
        return isRunningRoutingStatus(getRoutingStatus(id));
    }

    public static boolean isRunningRoutingStatus(String status) {
        // No status means running. Any text outside the final words below counts as running,
        // including Started, step texts such as Step 1/3: Review, and statuses that
        // getRoutingStatus truncated with three dots.
        if (status==null) return true;
        if (!status.equals("Completed") && !status.equals("Terminated") && !status.equals("Deleted") && !status.equals("Overdue")
         && !status.equals("Delivered") && !status.equals("Reviewed") && !status.equals("Acknowledged") && !status.equals("Approved")
         && !status.equals("Disapproved") && !status.equals("All steps completed")) {
            return true;
        }
        return false;
    }

    public static String getRoutingStatus(int id) throws RemoteException, DSException {
        // Turns the RoutingStatus attribute into a display status; checks run in order and the
        // first match wins: disapproval and termination, equal step counts, finished workflows,
        // then the stored text truncated to 22 characters, or Started.
        DSWorkflow dsWorkflow = dswfm.getWorkflow(new DSWorkflowID(id));
        String status = (String)dsWorkflow.getAttribute("RoutingStatus");
        log("getRoutingStatus("+id+"), wf.getAttribute(\"RoutingStatus\") = "+status);
        if (status!=null) {
            if (status.endsWith("Disapproved")) return "Disapproved";
            if (status.equals("Terminated")) return "Terminated";
            // equal numbers around the '/' mean every step is done
            int slash = status.indexOf('/');
            // Example: Step 3/3: Review has its slash at index 6; from moves back over 3 and to
            // moves forward over 3, both sides read 3, so the result is All steps completed. Step
            // 2/3 falls through, 12/12 also matches, and a slash without digits on both sides
            // never does.
            int from = slash, to = slash+1;
            while (from>0 && Character.isDigit(status.charAt(from-1))) from--;
            while (slash!=-1 && to<status.length() && Character.isDigit(status.charAt(to))) to++;
            if (slash!=-1 && from<slash && to>slash+1 && status.substring(from, slash).equals(status.substring(slash+1, to))) return "All steps completed";
        }
        // For a finished workflow any stored status other than Started is kept; otherwise the
        // Action text picks the final word, checked in the order Approv, Review, Acknowledge,
        // Information, else Completed.
        if (dsWorkflow.isDone()) {
            if (status!=null && !status.equals("Started")) return status;
            String action = (String)dsWorkflow.getAttribute("Action");
            if (action==null) return "Completed";
            if (action.indexOf("Approv")!=-1) return "Approved";
            if (action.indexOf("Review")!=-1) return "Reviewed";
            if (action.indexOf("Acknowledge")!=-1) return "Acknowledged";
            if (action.indexOf("Information")!=-1) return "Delivered";
            return "Completed";
        }
        if (status!=null && status.length()!=0) {
            // Example: a 30-character status keeps its first 22 characters and gets three dots
            // appended.
            if (status.length()>22) status = status.substring(0, 22)+"...";
        } else {
            status = "Started";
        }
        return status;
    }


   /**
    * getTaskType determines the type of the task: the routing type of a routing task, or
    * "Response", "... Completion", "... Overdue", "Orphan", or a type derived from the workflow action.
    */
    public String getTaskType(int id) {
        DSTask dsTask = null;
        try {
            // Routing tasks report their own type when set. Other tasks are classified by name: a
            // Re: prefix means Response, Step 2 Completion Re: x yields Step 2 Completion by
            // cutting after the word, likewise for Overdue, and names starting with Document- or
            // Version- mean Orphan. Everything else takes a type from the workflow's Action, or
            // Unknown; any failure also gives Unknown.
            dsTask = getTask(id);
            if (dsTask instanceof DSRoutingTask) {
                String routingType = ((DSRoutingTask)dsTask).getType();
                if (routingType != null) return routingType;
            } else {
              String name = dsTask.getName();
              if (name.startsWith("Re: ")) return "Response";
              else if (name.indexOf("Completion Re: ") != -1)
                  return name.substring(0, name.indexOf("Completion") + 10);
              else if (name.indexOf("Overdue Re: ") != -1)
                  return name.substring(0, name.indexOf("Overdue") + 7);
              else if (name.startsWith("Document-") 
                    || name.startsWith("Version-")) {
                  return "Orphan";
              }
            }
            String type = null;
            DSWorkflowID dswid = dswfm.getTaskWorkflow(new DSTaskID(id));
            DSWorkflow   dsw   = dswfm.getWorkflow(dswid);
            type = (String)dsw.getAttribute("Action");
            if (type==null) return "Unknown";
            else if (type.indexOf("Approval")!=-1) return "Approval";
            else if (type.indexOf("Review")!=-1) return "Review";
            else if (type.indexOf("Information")!=-1) return "Information";
            else if (type.indexOf("Acknowledge")!=-1) return "Acknowledge";
            else return "Unknown";
        } catch(Exception e) {
            err("getTaskType(): "+e);
            return "Unknown";
        }
    }



   /**
    * getTaskRequestType maps the task type to "Request", "OrphanRequest" or leaves it as it is.
    */
    public String getTaskRequestType(int id) throws RemoteException,DSException{
        try {
            // Example: Approval and Unknown become Request, Orphan becomes OrphanRequest, while
            // Response or Step 2 Completion pass through unchanged.
            String retString = getTaskType(id);
            if (retString.equals("Review")
             || retString.equals("Approval")
             || retString.equals("Information")
             || retString.equals("Acknowledge")
             || retString.equals("Unknown")
               ) retString = "Request";
            else if (retString.equals("Orphan")) retString="OrphanRequest";
            return retString;
        } catch(Exception e) {
            err("getTaskRequestType("+id+"): "+e);
            return "";
        }
    }

   /**
    * Builds the relative URL of the page that shows the task.
    */
    public String getTaskURI(int id) throws RemoteException,DSException{
        String toURI = "";
        DSTask task = getTask(id);
        if (task==null) return "";
        String type = getTaskType(id);
        String reqType = getTaskRequestType(id);
        // Only the last word is kept, so Step 2 Completion becomes Completion.
        if (reqType.lastIndexOf(' ')!=-1) reqType = reqType.substring(reqType.lastIndexOf(' ')+1);

        int workFlowJobId = getWorkFlowForWorkFlowTask(id);
        String reportBaseStr = "For";
        int requestID1 = 0;
        // Notices point at the request they refer to: a reply uses its first predecessor,
        // completion and overdue notices use the workflow id, and that request's type completes
        // the report name. Example: a reply to an Approval request gives ForApprovalResponse; a
        // failed lookup leaves For plus the request type, such as ForResponse.
        if (type.endsWith("Response") 
         || type.endsWith("Completion")
         || type.endsWith("Overdue")
           ) {
            String taskName = task.getName();
            // The report type is based on the request this notice refers to
            try {
                if (taskName.startsWith("Re: ")) requestID1 = ((DSTask) task.getPredecessors().get(0)).getDSTaskID().getValue();
                else requestID1 = workFlowJobId;
                String parentType = getTaskType(requestID1);
                reportBaseStr += parentType;
            } catch (Exception e) {
            }
        } else {
            reportBaseStr += type;
        }
        reportBaseStr += reqType;
        String reportBaseHrefHead = "report_base.jsp?reportType=" + reportBaseStr + "&";

        String toURIHead = reportBaseHrefHead;
        // Orphan requests go to OrphanDraftRequest.jsp and other requests to request_base.jsp;
        // notices keep the report page with the reportType built above.
        if (reqType.indexOf("Orphan")!=-1) toURIHead = "OrphanDraftRequest.jsp?";
        else if (reqType.endsWith("Request") || reqType.equals("Unknown")) toURIHead = "request_base.jsp?";

        // Example: reply task 88 to request 80 in workflow 77 gives
        // routingSlipRequestID=80&notifyID=88&workFlowJobName=77 plus aboutRecipient with request
        // 80's recipient; a plain request 80 gives routingSlipRequestID=80&workFlowJobName=77.
        String toURITail = "routingSlipRequestID="+(requestID1>0 ? requestID1+"&notifyID=" : "")+id+"&workFlowJobName="+workFlowJobId;
        if (type.endsWith("Response")) {
            String toWho = getTaskRecipient(requestID1);
            toURITail += "&aboutRecipient="+toWho;
        } else if (type.equals("Orphan")) {
            toURITail += "&document="+task.getName();
        }
        toURI = toURIHead + toURITail;
        return toURI;
   }



    /**
     * Returns whether the first predecessor of the task has successors.
     */
    public boolean hasParallelTask(int task) {
        boolean retBool = false;
        try {
            // True when the task has a predecessor whose successor list is not empty; the task is
            // read twice, and a null task or any failure gives false.
            if (getTask(task).getPredecessors().size() > 0) {
                if (((DSTask)getTask(task).getPredecessors().get(0)).getSuccessors().size() > 0){
                    retBool = true;
                }
            }
        } catch(Exception e) {
           err("hasParallelTask("+task+"): "+e);
        }
        return retBool;
    }

       public boolean hasPredecessorTask(int task){
          boolean retBool = false;
          try{
              String taskName = getTaskName(task);
              // Example: Review (3) has suffix 3, greater than 1, so true; Review (1) is false,
              // and a non-numeric suffix throws NumberFormatException, which is logged and gives
              // false.
              if(taskName.indexOf('(') != -1 && taskName.endsWith(")")){// Check the parallel task identifier.
                 String taslSuffix = taskName.substring(taskName.indexOf('(') + 1, taskName.length() - 1);
                 if(Integer.parseInt(taslSuffix) > 1){// not the first task
                    retBool = true;
                 }
              }
          }catch(Exception e){
              err("hasPredecessorTask("+task+"): "+e);
          }
          return retBool;
       }

        /**
         *  Completes the task with the given response status.
         */
    public void removeWorkFlowTaskForUser(String sRecipient, String toID, String sRespAction) throws RemoteException,Exception {
       removeWorkFlowTaskForUser(sRecipient, Integer.parseInt(toID), sRespAction);
    }
    /**
     * sRecipient is only logged; the task is completed by setTaskDone with the given status
     * regardless of who its recipient is. A missing task returns without error.
     */
    public void removeWorkFlowTaskForUser(String sRecipient, int taskID, String status) throws RemoteException,DSException {
        log("removeWorkFlowTaskForUser: recipient="+sRecipient+"; taskID="+taskID+"; status="+status);
        try {
           DSAsynchronousTask task = (DSAsynchronousTask)getTask(taskID);
           if (task==null) return;
           setTaskDone(task, status);
        } catch(RemoteException re) {
           err("removeWorkFlowTaskForUser: "+re);
           throw re;
        } catch(DSException de) {
           err("removeWorkFlowTaskForUser: "+de);
           throw de;
        }
    }

    /**
     * Checks whether a task is still active.
     */
    public boolean isTaskActive(int taskID) throws DSException {
       boolean retValue = false;
       try{
           DSTask dsTask =  getTask(taskID);
           // Any failure, including a null task, is logged and reported as not active.
           retValue = (dsTask.getState().equals(DSTaskState.ACTIVE));
       }catch(Exception e){
           err("isTaskActive("+taskID+"): "+e);
       }
       return(retValue);
    }


   /**
    * Builds a list of 'reply xml' objects for insertion into report.
    */
   public ReplyBean[] getRepliesXML(int workFlowJob) {
      final ArrayList  replies  = new ArrayList();
      try {
           DSWorkflow dsw = getWorkflow(workFlowJob);
           String replies_xml = (String)dsw.getAttribute("RepliesXML");
           if (replies_xml==null) replies_xml = "";
           log("getRepliesXML() RepliesXML:\n"+replies_xml);
           // Cuts the text into one piece per Reply element, from each opening tag to its closing
           // tag, then searches the next opening tag after the previous closing one. Each piece is
           // parsed by ReplyBean and a failing piece is skipped; a missing attribute gives an
           // empty array.
           int begin = replies_xml.indexOf("<Reply>");
           int end = replies_xml.indexOf("</Reply>");
           while (end!=-1) {
               String one_reply = replies_xml.substring(begin, end+"</Reply>".length());
               log("getRepliesXML() reply:\n"+one_reply);
               try {
                   replies.add(new ReplyBean(one_reply));
               } catch(Exception e) {
                   err("getRepliesXML() parse "+one_reply+": "+e);
               }
               begin = replies_xml.indexOf("<Reply>", end);
               if (begin==-1) end = -1;
               else end = replies_xml.indexOf("</Reply>", begin);
           }
      } catch(Exception e) {
                err("getRepliesXML(): "+e);
      }
                return (ReplyBean[])replies.toArray(new ReplyBean[replies.size()]);
   }

    private void setTaskDone(DSTask dsTask, String status) throws DSException {
        try {
            int tid = dsTask.getDSTaskID().getValue();
            log("setTaskDone("+tid+", "+status+")");
            Date now = new Date();
            // Routing tasks must receive a status fitting their type: Approval takes Approved or
            // Disapproved, Review takes Reviewed, Acknowledge takes Acknowledged; other types,
            // such as Information, accept any status. The task's condition is set false only for
            // Disapproved.
            if (dsTask instanceof DSRoutingTask) {
                log("setTaskDone("+tid+", "+status+") instanceof DSRoutingTask");
                DSRoutingTask dsrt = (DSRoutingTask)dsTask;
                String type = dsrt.getType();
                if (   ("Approval".equals(type) && !"Approved".equals(status) && !"Disapproved".equals(status))
                    || ("Review".equals(type) && !"Reviewed".equals(status))
                    || ("Acknowledge".equals(type) && !"Acknowledged".equals(status))
                ) {
                    throw new DSException(DSException.ILLEGAL_VALUE, "Invalid status "+status+" for "+((DSRoutingTask)dsTask).getType()+" task "+tid);
                }

                ((DSRoutingTask)dsTask).setCondition(!status.equals("Disapproved"));
            }
            log("setTaskDone - setAttribute RecipientStatus  " + status);
            dsTask.setAttribute("RecipientStatus", status);
            log("setTaskDone - setAttribute RecipientStatusTime  " + now);
            dsTask.setAttribute("RecipientStatusTime", now);
            // Append the reply to the workflow's RepliesXML
            try {
                log("setTaskDone - get DSWorkflow");
                DSWorkflowID dsWorkflowId = dswfm.getTaskWorkflow(dsTask.getDSTaskID());
                DSWorkflow wf = dswfm.getWorkflow(dsWorkflowId);
                try {
                    // An inactive workflow is activated before the reply is recorded; an
                    // activation failure is only logged.
                    if (!wf.isActivated()) {
                       dswfm.activateWorkflow(wf);
                    }
                } catch(Exception e) {
                    err("setTaskDone - dswfm.activateWorkflow(wf): "+e);
                }
                String xml = (String)wf.getAttribute("RepliesXML");
                // An empty RepliesXML starts as an empty Replies element; each new reply is
                // inserted before the closing tag, so replies stay in completion order. Any
                // non-null PrivateComment marks the reply private.
                if (xml==null || xml.equals("")) xml = "<Replies>\n</Replies>";
                String xhead = xml.substring(0, xml.indexOf("</Replies>"));
                ReplyBean rb = new ReplyBean();
                rb.setStep(dsTask.getName());
                rb.setTaskID(tid);
                rb.setRecipientHandle(dsTask.getResource()+"");
                rb.setRecipientComment(dsTask.getAttribute("RecipientComment")+"");
                rb.setPrivateComment(dsTask.getAttribute("PrivateComment")!=null);
                rb.setRecipientStatus(status);
                rb.setRecipientStatusTime(now);
                xml = xhead+rb.toString()+"\n</Replies>";
                wf.setAttribute("RepliesXML",xml);
            } catch(Exception e) {
                err("update Workflow ReplyXML: "+e);
            }
            try {
                log("task state = "+dsTask.getState().getTextKey());
                // setDone is tried first and forceDone only after it fails; the method throws only
                // when both fail. Status, time and reply are saved before this step, so they
                // remain even if completion fails.
                dsTask.setDone();
                log("setTaskDone - set done");
            } catch(Exception e) {
                err("setDone(): "+e+". Try forceDone():");
                try {
                    dsTask.forceDone();
                    log("setTaskDone - force done");
                } catch(Exception e2) {
                    err("forceDone(): "+e2);
                    throw new DSException(DSException.WORKFLOW_RUNTIME_EXCEPTION, "setTaskDone("+tid+", "+status+") failed at setDone() & forceDone(): "+e2);
                }
            }
        } catch(DSException de) {
           err("setTaskDone: "+de);
           throw de;
        }
    }

    private TaskBean makeCommonTaskBean(int taskID, String[] fields) throws DSException {
        // The bean always holds id; each requested field name adds one entry. Unknown field names
        // are read as task attributes with the workflow attribute of the same name as fallback,
        // and an empty string counts as missing.
        TaskBean bean = new TaskBean();
        bean.set("id", new Integer(taskID));
        if (fields==null) return bean;
        try {
            int origTaskID = taskID;
            int workflowID = getWorkFlowForWorkFlowTask(origTaskID);
            // For a reply, the values are taken from the request it refers to
            try {
                DSTask dsTask = getTask(taskID);
                String name = dsTask.getName();
                // A name starting with Re: refers to its first predecessor; other names containing
                // Re:, the completion and overdue notices, refer to the root task, whose id equals
                // the workflow id. origTaskID keeps the real task for requestType, uri and
                // taskDate_toMe.
                if (name.indexOf("Re: ") != -1) {
                    if (name.startsWith("Re: ")) {
                        taskID = ((DSTask)dsTask.getPredecessors().get(0)).getDSTaskID().getValue();
                    } else {
                        taskID = workflowID;
                    }
                }
            } catch (Exception e) {
                err("makeCommonTaskBean("+taskID+") get refID: "+e);
            }
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].equals("subject")) {
                    bean.set("subject", getTaskDescription(taskID));
                } else if (fields[i].equals("action")) {
                    bean.set("action", getWorkFlowAction(workflowID));
                } else if (fields[i].equals("taskId")) {
                    bean.set("taskId", new Integer(taskID));
                } else if (fields[i].equals("requestType")) {
                    bean.set("requestType", getTaskRequestType(origTaskID));
                } else if (fields[i].equals("uri")) {
                    bean.set("uri", getTaskURI(origTaskID));
                } else if (fields[i].equals("taskDate_toMe")) {
                    bean.set("taskDate_toMe", getTaskCreationTime(origTaskID));
                } else if (fields[i].equals("workflowId")) {
                    bean.set("workflowId", new Integer(workflowID));
                } else if (fields[i].equals("routingStatus")) {
                    bean.set("routingStatus", getRoutingStatus(workflowID));
                } else if (fields[i].equals("workflowDate_byMe")) {
                    bean.set("workflowDate_byMe", getWorkFlowJobCreationTime(workflowID));
                } else if (fields[i].equals("dueDate")) {
                    bean.set("dueDate", getWorkFlowByDate(workflowID));
                } else {
                    // A task attribute, or else the workflow attribute of the same name
                    Object taskValue = dswfm.getTask(new DSTaskID(taskID)).getAttribute(fields[i]);
                    boolean hasValue = false;
                    if (taskValue != null) {
                        if (taskValue instanceof String) {
                            if (((String)taskValue).length() > 0) hasValue = true;
                        } else {
                            hasValue = true;
                        }
                    }
                    if (hasValue) {
                        bean.set(fields[i], taskValue);
                    } else {
                        DSWorkflowID dswID = dswfm.getTaskWorkflow(new DSTaskID(taskID));
                        Object wfValue = dswfm.getWorkflow(dswID).getAttribute(fields[i]);
                        if (wfValue != null) bean.set(fields[i], wfValue);
                    }
                }
            }
        } catch (RemoteException e) {
            err("makeCommonTaskBean("+taskID+") may return empty "+bean+" : "+e.getMessage());
        }
        return bean;
    }

    /**
     * Pages through the user's workflows, highest id first. startIndex and endIndex are 1-based
     * and inclusive: with 25 ids, 11 to 20 reads positions 10 to 19, and 11 to 40 stops at
     * position 24. Each workflow id is passed to makeCommonTaskBean as a task id, naming its root
     * task.
     */
    public ArrayList getTaskBean(String userHandle, String[] fields, int startIndex, int endIndex) {
        ArrayList beans = new ArrayList();
        DSWorkflowID[] wfIDs = sortWorkflowID(getAllDSWorkflowIDByResource(userHandle), false);
        int last = wfIDs.length > endIndex ? endIndex : wfIDs.length;
        for (int i = startIndex-1; i < last; i++) {
            try {
                if (wfIDs[i] != null) beans.add(makeCommonTaskBean(wfIDs[i].getValue(), fields));
            } catch (DSException e) {
                err("getTaskBean(...) DSWorkflowID ID = ["+wfIDs[i].getValue()+"] "+e.toString());
            }
        }
        return beans;
    }

    public ArrayList getTaskBeanForRecipient(String userHandle, String[] fields, int startIndex, int endIndex) {
        // Paging happens in the manager: the 1-based startIndex becomes offset startIndex minus 1
        // and the count is the inclusive range size, so 1 to 10 asks for 10 tasks from offset 0. A
        // failing worklist call gives an empty list.
        int count = endIndex - startIndex + 1;
        DSTaskID[] taskIds = new DSTaskID[0];
        try {
            taskIds = dswfm.getResourceWorklist(new DSHandle(userHandle), true, true, startIndex-1, count);
        } catch (DSException e) {
            err("getTaskBeanForRecipient(..."+startIndex+","+endIndex+") calls getResourceWorklist(...): "+e.getMessage());
        }
        ArrayList beans = new ArrayList();
        for (int i = 0; i < taskIds.length; i++) {
            try {
                beans.add(makeCommonTaskBean(taskIds[i].getValue(), fields));
            } catch (IndexOutOfBoundsException e) {
            } catch (Exception e) {
                err("getTaskBeanForRecipient(..."+startIndex+","+endIndex+") calls makeCommonTaskBean("+taskIds[i].getValue()+",...): "+e.getMessage());
            }
        }
        return beans;
    }

    public ArrayList getTaskBeanForOwner(String userHandle, String[] fields, int startIndex, int endIndex) {
        ArrayList beans = new ArrayList();
        // Same paging as getTaskBean, over the workflows returned by the owner query with the
        // routing workflow name.
        DSWorkflowID[] wfIDs = sortWorkflowID(getDSWorkflowIDForOwner(userHandle), false);
        int last = wfIDs.length > endIndex ? endIndex : wfIDs.length;
        for (int i = startIndex-1; i < last; i++) {
            try {
                if (wfIDs[i] != null) beans.add(makeCommonTaskBean(wfIDs[i].getValue(), fields));
            } catch (DSException e) {
                err("getTaskBeanForOwner(...) DSWorkflowID ID = ["+wfIDs[i].getValue()+"] "+e.toString());
            }
        }
        return beans;
    }

    public ArrayList getTaskBeanHistory(String userHandle, String[] fields, int startIndex, int endIndex) {
        ArrayList beans = new ArrayList();
        // Same paging as getTaskBean, over the owner query that passes the archived workflow name.
        DSWorkflowID[] wfIDs = sortWorkflowID(getHistoryDSWorkflowIDForOwner(userHandle), false);
        int last = wfIDs.length > endIndex ? endIndex : wfIDs.length;
        for (int i = startIndex-1; i < last; i++) {
            try {
                if (wfIDs[i] != null) beans.add(makeCommonTaskBean(wfIDs[i].getValue(), fields));
            } catch (DSException e) {
                err("getHistoryTaskBean(...) DSWorkflowID ID = ["+wfIDs[i].getValue()+"] "+e.toString());
            }
        }
        return beans;
    }

    public ArrayList getUnclassifiedTaskBean(String userHandle, String[] fields, int startIndex, int endIndex) {
        ArrayList beans = new ArrayList();
        // Same paging as getTaskBean, over the query whose last argument is the name pattern for
        // routing, archived and template workflows.
        DSWorkflowID[] wfIDs = sortWorkflowID(getUnclassifiedDSWorkflowID(userHandle), false);
        int last = wfIDs.length > endIndex ? endIndex : wfIDs.length;
        for (int i = startIndex-1; i < last; i++) {
            try {
                if (wfIDs[i] != null) beans.add(makeCommonTaskBean(wfIDs[i].getValue(), fields));
            } catch (DSException e) {
                err("getHistoryTaskBean(...) DSWorkflowID ID = ["+wfIDs[i].getValue()+"] "+e.toString());
            }
        }
        return beans;
    }

    private DSWorkflowID[] getDSWorkflowIDForOwner(String userHandle) {
        // Each of these query helpers returns an empty array when the manager call fails, so the
        // matching count method reports 0.
        DSWorkflowID[] wfIDs = new DSWorkflowID[0];
        try {
            wfIDs = dswfm.getResourceWorkflows(new DSHandle(userHandle), 30, true, ROUTINGWORKFLOWNAME, null);
        } catch (DSException e) {
            err("getDSWorkflowIDForOwner("+userHandle+"): "+e.getMessage());
        }
        return wfIDs;
    }

    private DSWorkflowID[] getAllDSWorkflowIDByResource(String userHandle) {
        DSWorkflowID[] wfIDs = new DSWorkflowID[0];
        try {
            wfIDs = dswfm.getResourceWorkflows(new DSHandle(userHandle), 30, false, null, DELETEDWORKFLOWNAME);
        } catch (DSException e) {
            err("getAllDSWorkflowIDByResource("+userHandle+"): "+e.getMessage());
        }
        return wfIDs;
    }

    private DSWorkflowID[] getHistoryDSWorkflowIDForOwner(String userHandle) {
        DSWorkflowID[] wfIDs = new DSWorkflowID[0];
        try {
            wfIDs = dswfm.getResourceWorkflows(new DSHandle(userHandle), 63, true, DELETEDWORKFLOWNAME, null);
        } catch (DSException e) {
            err("getHistoryDSWorkflowIDForOwner("+userHandle+"): "+e.getMessage());
        }
        return wfIDs;
    }

    private DSWorkflowID[] getUnclassifiedDSWorkflowID(String userHandle) {
        DSWorkflowID[] wfIDs = new DSWorkflowID[0];
        try {
            wfIDs = dswfm.getResourceWorkflows(new DSHandle(userHandle), 63, false, null,
                    "DSWorkflow|DSArchivedWorkflow|.*.template");
        } catch (DSException e) {
            err("getUnclassifiedDSWorkflowID("+userHandle+"): "+e.getMessage());
        }
        return wfIDs;
    }

    /**
     * Counts with the same two flags as getTaskBeanForRecipient's worklist call, so the total
     * matches the paged list.
     */
    public int getTaskBeanForRecipientCount(String userHandle) {
        int count = 0;
        try {
            count = dswfm.getResourceWorklistCount(new DSHandle(userHandle), true, true);
        } catch (DSException e) {
            err("getWorkFlowTasksForRecipientCount("+userHandle+"): "+e.getMessage());
        }
        return count;
    }

    public int getTaskBeanForOwnerCount(String userHandle) {
        // The count methods run the same helper queries as the list methods, so totals match the
        // paged lists; each call queries the manager again.
        return getDSWorkflowIDForOwner(userHandle).length;
    }

    public int getTaskBeanCount(String userHandle) {
        return getAllDSWorkflowIDByResource(userHandle).length;
    }

    public int getTaskBeanHistoryCount(String userHandle) {
        return getHistoryDSWorkflowIDForOwner(userHandle).length;
    }

    public int getUnclassifiedTaskBeanCount(String userHandle) {
        return getUnclassifiedDSWorkflowID(userHandle).length;
    }

    /**
     * Sorts the ids in place, ascending or descending.
     */
    private DSWorkflowID[] sortWorkflowID(DSWorkflowID[] wfIDs, boolean ascending) {
        // Exchange sort in place: each position is swapped with any later id that should precede
        // it, so the caller's array is reordered and returned. Every caller here passes false,
        // giving the highest id first: 12, 40, 7 becomes 40, 12, 7.
        for (int i = 0; i < wfIDs.length - 1; i++) {
            for (int j = i + 1; j < wfIDs.length; j++) {
                if (ascending && wfIDs[i].getValue() > wfIDs[j].getValue()
                 || !ascending && wfIDs[i].getValue() < wfIDs[j].getValue()) {
                    DSWorkflowID tmp = wfIDs[i];
                    wfIDs[i] = wfIDs[j];
                    wfIDs[j] = tmp;
                }
            }
        }
        return wfIDs;
    }

    public int[] getWorkFlowTasksForRecipient(String recipient) throws RemoteException,DSException {
        try {
            log("getWorkFlowTasksForRecipient("+recipient+")");
            DSWorkflowManager dswfuser = dswfm;
            final long start = System.currentTimeMillis();
            LinkedList wts = new LinkedList();
            DSHandle dsh = new DSHandle(recipient);
            if (dsh==null) return new int[0];
            // Fetches the whole worklist, then keeps only asynchronous and routing tasks whose
            // state value is 1; an unreadable task is logged and skipped. The manager call and the
            // whole method are timed, and any failure gives an empty array.
            DSTaskID [] taskIds = dswfuser.getResourceWorklist(dsh, true, true);
            final long dswfmGetResourceWorklist = System.currentTimeMillis();
            for (int i = 0; i < taskIds.length; i++) {
                try {
                    DSTask st = dswfuser.getTask(taskIds[i]);
                    if (st==null) {
                       log("null task for "+taskIds[i]);
                    } else if ((st instanceof DefaultDSAsynchronousTask
                             || st instanceof DSRoutingTask)
                            && st.getState().getValue()==1) {
                        wts.add(new Integer(taskIds[i].getValue()));
                        log("  Tid = "+taskIds[i].getValue());
                    }
                } catch (Exception e) {
                    err("getWorkFlowTasksForRecipient(), getTask ID="+taskIds[i].getValue()+": "+e);
                }
            }
            Integer[] swti = (Integer[])wts.toArray(new Integer[wts.size()]);
            int[] dti = new int[swti.length];
            for (int i = 0; i < dti.length; i++) {
                dti[i] = swti[i].intValue();
            }
            final long end = System.currentTimeMillis();
            log("getWorkFlowTasksForRecipient: dswfm.getResourceWorklist time = " + (dswfmGetResourceWorklist-start) + " milliseconds");
            log("getWorkFlowTasksForRecipient: total time = " + (end-start) + " milliseconds");
            return dti;
        } catch (DSException eDs) {
            err(eDs.getMessage() + eDs.getFullStackTraceString());
        } catch (Exception e) {
            err(e.toString());
        }
        return new int[0];
    }

    public void cleanupWorkflows() {
        try {
            log("cleanupWorkflows() at "+new java.util.Date());
            // A read-only admin session skips all cleanup. Each workflow is then visited once;
            // unnamed workflows and templates are skipped.
            if (mAdminSession.isReadOnly()) return;
            DSWorkflowID wfIDs[];
            wfIDs = dswfm.getAllWorkflows();
            for (int i = 0; i < wfIDs.length; i++) {
                int id = wfIDs[i].getValue();
                DSWorkflow wf = dswfm.getWorkflow(wfIDs[i]);
                String wfName = wf.getName();
                if (wfName==null || wfName.endsWith(".template")) continue;
                int state = wf.getState().getValue();
                // Remove finished helper workflows; check running 3.1 workflows for being overdue
                if (state==2 || state==3) {
                    // Only helper workflows named DSTrackDraftWorkflow, sendEmail or 31NotifyUser
                    // are removed, through the admin workflow manager; routings in these states
                    // are kept.
                    try {
                        if (wfName!=null 
                            && (wfName.equals("DSTrackDraftWorkflow")
                             || wfName.equals("sendEmail")
                             || wfName.equals("31NotifyUser"))
                           ) {
                            dswfm.getAdminWorkflowManager().removeWorkflow(wfIDs[i]);
                            log("removed Workflow "+id+": "+wfName);
                        }
                    } catch(Exception e) {
                        err("cleanupWorkflows: removeWorkflow "+id+": "+e);
                    }
                } else {
                    try {
                        // The overdue check applies only to routings without StepXML or
                        // StepInfoArray. Once the due date is not in the future, the creator is
                        // passed once to RoutingUtil.eMailUser and notifyUser; the Overdue
                        // attribute set afterwards, or a root task of Type Overdue, prevents
                        // repeats on later runs.
                        if (wfName.equals("DSWorkflow")) {
                            Object attributeValue = wf.getAttribute("StepXML");
                            if (attributeValue==null) attributeValue = wf.getAttribute("StepInfoArray");
                            if (attributeValue==null) {
                                Object dateValue = wf.getAttribute("ByDate");
                                Date byDate = (dateValue!=null)?(Date)dateValue:null;
                                if (byDate!=null && !new Date().before(byDate)) {
                                    log("3.1 Workflow "+id+" is overdue");
                                    if (wf.getAttribute("Overdue")==null) {
                                        DSTask startTask = wf.getRootTask();
                                        if (!((startTask.getAttribute("Type")+"").equals("Overdue"))) {
                                            DSHandle creator = startTask.getResource();
                                            if (creator!=null) {
                                                String creatorID = creator.toString();
                                                RoutingUtil.eMailUser(creatorID, id, "Overdue");
                                                RoutingUtil.notifyUser(creatorID, id, "Overdue");
                                                wf.setAttribute("Overdue", Boolean.TRUE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        err("cleanupWorkflows: check 3.1 Workflow "+id+" overdue: "+e);
                    }
                }
            }
        } catch(Exception e) {
            err("cleanupWorkflows(): "+e);
        }
    }
    
    
    public static void startupTimer() {
        // Each run makes a new DSRouting, so the constructor's repairs of shared state happen
        // before the cleanup.
        TimerTask ttask = new TimerTask() {
             public void run() {
                 DSRouting bean = new DSRouting();
                 bean.cleanupWorkflows();
             }
        };
        // The first run time comes from RoutingUtil.roundDate; the Calendar round trip returns the
        // same instant, and if it is already past, Timer runs the task at once.
        Date firstTime = RoutingUtil.roundDate(new Date(), false);
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstTime);
        firstTime = cal.getTime();
        // new Timer() runs its tasks on one non-daemon thread; every call to startupTimer creates
        // another timer and schedule.
        Timer timer = new Timer();
        // 1000*60*60*24 is 86,400,000 ms, one day; the log divides by 3600 and 1000 to print 24.
        // With fixed-rate scheduling, delayed runs are followed by catch-up runs to keep the daily
        // cadence.
        long period = 1000*60*60*24;
        timer.scheduleAtFixedRate(ttask, firstTime, period);
        log("Mid-night timer scheduled at "+firstTime+" for every "+(period/3600/1000)+" hours");
    }
    
    public void removeWorkFlowTemplate(String tName) throws RemoteException {
        try {
            // Resolves the name with getWorkFlowTemplate; 0 means not found and nothing is
            // removed. All failures are ignored without a log entry.
            int wfID = getWorkFlowTemplate(tName);
            if (wfID==0) return;
            dswfm.getAdminWorkflowManager().removeWorkflow(new DSWorkflowID(wfID));
        } catch (Exception e) {}
    }
    
    public int getWorkFlowTemplate(String tempName) throws RemoteException, DSException {
        int wfId = 0;
        try {
          // The search pattern is the name with .template appended, each character above 255
          // replaced by ?, and names of 50 or more characters cut to their first 40 plus
          // .template: a 45-character name plus .template, 54 in all, becomes 49. Candidates must
          // match the full tempName exactly, by TemplateName attribute or, without it, by workflow
          // name.
          if (!tempName.endsWith(".template")) tempName += ".template";
          char[] ca = tempName.toCharArray();
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i<ca.length; i++) {
              if (ca[i]>255) sb.append('?');
              else sb.append(ca[i]);
          }
          String namePattern = sb.toString();
          if (namePattern.length()>=50) {
            namePattern = namePattern.substring(0, 40)+".template";
          }
          DSWorkflowID[] wfIDs = dswfm.getWorkflowsByNamePattern(namePattern);
          log("dswfm.getWorkflowsByNamePattern("+namePattern+"): wfs.length = "+wfIDs.length);
          DSWorkflow dsw = null;
          for (int i = 0; i < wfIDs.length; i++) {
              dsw = dswfm.getWorkflow(wfIDs[i]);
              if (dsw==null) continue;
              String templateName = (String)dsw.getAttribute("TemplateName");
              if (templateName==null) {
                  // Without the attribute, match the workflow name exactly
                  if (tempName.equals(dsw.getName())) return wfIDs[i].getValue();
              } else if (templateName.equals(tempName)) return wfIDs[i].getValue();
          }
        } catch (Exception e) {
                err("getWorkFlowTemplate: "+e);
        }
        return wfId; // 0 denotes not found...
    }
    
    
    public String[] getWorkFlowTemplateNames() throws RemoteException, DSException {
        // One slot per template id; a template that cannot be read leaves its slot null.
        // TemplateName overrides the workflow name, and a trailing .template is cut at the last
        // dot, so Budget.template becomes Budget.
        DSWorkflowID[] wfIDs = dswfm.getWorkflowTemplates();
        String[] wfNames = new String[wfIDs.length];
        for (int i = 0; i<wfNames.length; i++) {
           DSWorkflow dsw = dswfm.getWorkflow(wfIDs[i]);
           if (dsw==null) continue;
           wfNames[i] = dsw.getName();
           String aName = (String)dsw.getAttribute("TemplateName");
           if (aName!=null) wfNames[i] = aName;
           // remove the ".template" suffix
           if (wfNames[i].endsWith(".template")) {
            wfNames[i] = wfNames[i].substring(0, wfNames[i].lastIndexOf('.'));
           }
        }
        return wfNames;
    }
    
    /**
     * Returns names, owners, ids, "private"/"public" and usage counts of the templates that are
     * public or owned by the given user.
     */
    public String[][] getWorkFlowTemplateNamesWithOwners(String ownerTest) throws RemoteException, DSException {
        DSWorkflowID[] wfIDs = dswfm.getWorkflowTemplates();
        ArrayList wfNames = new ArrayList();
        ArrayList wfOwners = new ArrayList();
        ArrayList wfIds = new ArrayList();
        ArrayList wfPrivates = new ArrayList();
        ArrayList wfUsages = new ArrayList();
        // Templates whose PrivateTemplate attribute exists at all are private and listed only for
        // their owner, compared as strings; others are listed for everyone. Each kept template
        // adds one value to each of five lists, so index i of every returned row describes the
        // same template; a failing template is logged and left out of all five.
        for (int i = 0; i<wfIDs.length; i++) {
         try {
           DSWorkflow dsw = dswfm.getWorkflow(wfIDs[i]);
           if (dsw==null) continue;
           String owner = dsw.getRootTaskOwner()+"";
           Boolean amIPrivate = (Boolean)dsw.getAttribute("PrivateTemplate");
           // The usage count is the number of workflows created from the template, computed before
           // the privacy filter.
           int useCount = dswfm.getWorkflowsFromTemplate(new DSTemplateID(wfIDs[i].getValue())).length;
           if (!owner.equals(ownerTest+"") && amIPrivate!=null) continue;
           String aName = dsw.getName();
           String aTemplateName = (String)dsw.getAttribute("TemplateName");
           if (aTemplateName!=null) aName = aTemplateName;
           // remove the ".template" suffix
           if (aName.endsWith(".template")) {
              aName = aName.substring(0, aName.lastIndexOf('.'));
           }
           wfNames.add(aName);
           wfOwners.add(owner);
           wfIds.add(wfIDs[i].getValue()+"");
           wfPrivates.add(amIPrivate!=null?"private":"public");
           wfUsages.add(useCount+"");
         } catch (Exception e) {
                err("getWorkFlowTemplateNamesWithOwners("+ownerTest+") Id "+wfIDs[i].getValue()+": "+e);
         }
        }
        String[][] retArr = new String[5][];
        retArr[0] = (String[])wfNames.toArray(new String[wfNames.size()]);
        retArr[1] = (String[])wfOwners.toArray(new String[wfOwners.size()]);
        retArr[2] = (String[])wfIds.toArray(new String[wfIds.size()]);
        retArr[3] = (String[])wfPrivates.toArray(new String[wfPrivates.size()]);
        retArr[4] = (String[])wfUsages.toArray(new String[wfUsages.size()]);
        return retArr;
    }
    
    public String getUserFullName(String handle) {
        return getUserFullName(handle, dsSession);
    }
    
    /**
     * Formats as last name, comma, space, first name, or only the last name when the first name is
     * empty; both parts are trimmed. Missing objects and database errors give routing_deleted, no
     * permission gives routing_no_access, and a null user or any other failure gives the handle.
     */
    public static String getUserFullName(String handle, DSSession dsSession) {
        try {
            DSUser user = (DSUser)dsSession.getObject(new DSHandle(handle), new DSSelectSet(new String[]{"first_name", "last_name"}));
            if (user==null) {
                return handle;
            } else return user.getLastName().trim()+((user.getFirstName()==null?"":user.getFirstName().trim()).equals("")?"":(", "+user.getFirstName().trim()));
        } catch (DbNoSuchObjectException e) {
            return "routing_deleted";
        } catch (DatabaseException e) {
            return "routing_deleted";
        } catch (DSAuthorizationException e) {
            return "routing_no_access";
        } catch (Exception e) {
              return handle;
        }
    }
    
    
    public String parseDoubleQuote(String inStr) {
        return RoutingUtil.parseDoubleQuote(inStr);
    }

    public String escape(String inStr) {
        return RoutingUtil.escape(inStr);
    }
    
    public String quotcode(String inStr) {
        return RoutingUtil.quotcode(inStr);
    }
    
    public static String unescape(String inStr) {
        return RoutingUtil.unescape(inStr);
    }

    /** 
      *  Returns the routing info map of the workflow, completed with subject, owner name,
      *  step and recipient name entries.
      */
    public static HashMap getRoutingInfo(int workflowID) {
        HashMap retVal = null;
        // Starts from the manager's routing bean map and enriches it in place with Subject and
        // ownerName fallbacks, an isDocumentRemoved flag, StepActionOrder and ByDate entries per
        // step, and a fullname entry per step recipient. Returns null when the bean is missing or
        // the first lookup fails; later failures are logged and return the partly enriched map.
        try {
            DSDocumentRoutingBean routingInfo = 
                dswfm.getDocRoutingBean(new DSWorkflowID(workflowID));
                
            if (routingInfo==null) return retVal;
            retVal = routingInfo.routingInfo;
            try {
                // Subject falls back to the first document's title, or its handle when unreadable;
                // once set, later documents leave it alone. A document the admin session cannot
                // read sets isDocumentRemoved.
                ArrayList wdList = (ArrayList) retVal.get("Documents");
                Iterator di2 = wdList.iterator();
                while (di2.hasNext()) {
                    String adoc = (String)di2.next();
                    DSObject  ds2 = null;
                    try {
                        ds2 = mAdminSession.getObject(new DSHandle(adoc), new DSSelectSet("title"));
                    } catch (Exception e2) {
                    }
                    if (ds2 == null){
                        retVal.put("isDocumentRemoved", Boolean.TRUE);
                    }
                    String subject = (String)retVal.get("Subject");
                    if (subject==null || subject.length()<1) {
                        String docName = adoc;
                        if (ds2!=null) {
                            docName = ds2.getTitle();
                        }
                        retVal.put("Subject", docName);
                    }
                    // When OwnerName is empty, the Owner handle is copied under the lower-case key
                    // ownerName.
                    String ownerName = (String) retVal.get("OwnerName");
                    if (ownerName==null || ownerName.length()<1) {
                        ownerName = (String) retVal.get("Owner");
                        if (ownerName!=null && ownerName.length()>0) {
                            retVal.put("ownerName", ownerName);
                        }
                    }
                }
                // Example: step 2 with action order Approval adds StepActionOrder_2 with the text
                // Step 2: Approval, plus ByDate2 when the step has a due date.
                if (routingInfo.stepXML!=null) {
                    ArrayList a = WizardBean.XMLToStepArray(routingInfo.stepXML);
                    for (Iterator i = a.iterator(); i.hasNext(); ) {
                        StepData sd = (StepData) i.next();
                        int step = sd.step;
                        retVal.put("StepActionOrder_"+step, "Step "+step+": "+sd.getActionOrder()); // example: Step 2: Approval
                        if (sd.byDate!=null) retVal.put("ByDate"+step, sd.byDate);
                        else if (sd.byDays!=null) {
                        }
                    }
                } else if (routingInfo.stepInfos!=null) {
                    ArrayList a = routingInfo.stepInfos;
                    for (Iterator i = a.iterator(); i.hasNext(); ) {
                        StepInfo sd = (StepInfo) i.next();
                        retVal.put("StepActionOrder_"+sd.step, "Step "+sd.step+": "+sd.getActionOrder());
                        if (sd.byDate!=null) retVal.put("ByDate"+sd.step, sd.byDate);
                    }
                    // Step infos are converted to StepXML and saved on the workflow, so later
                    // calls take the StepXML branch; the bean's copy is updated as well for the
                    // recipient loop below.
                    String stepXML = WizardBean.stepInfosToXML(routingInfo.stepInfos);
                    dswfm.getWorkflow(new DSWorkflowID(workflowID)).setAttribute("StepXML", stepXML);
                    routingInfo.stepXML = stepXML;
                }
                try {
                    // recipients and recipientNames are read as parallel lists by index, adding
                    // for example User-9_fullname with that recipient's stored name.
                    ArrayList steps = WizardBean.XMLToStepArray(routingInfo.stepXML);
                    for (int si = 0; si<steps.size(); si++) {
                        StepData stepData = (StepData)steps.get(si);
                        for (int ri = 0; ri<stepData.recipients.size(); ri++) {
                            String handle = (String)stepData.recipients.get(ri);
                            String recipientFullName = (String)stepData.recipientNames.get(ri);
                            retVal.put(handle+"_fullname", recipientFullName);
                        }
                    }
                } catch(Exception e) {
                    err("getRoutingInfo("+workflowID+") save recipient name:"+e);
                }
            } catch (Exception e) {
                err("getRoutingInfo("+workflowID+") check Recipient, document removed:"+e);
            }
        } catch(Exception e) {
            err("getRoutingInfo("+workflowID+"):"+e);
        }
        return retVal;
    }

    public static HashMap getTaskRoutingInfo(int taskID) {
        HashMap retVal = null;
        try {
            DSTaskID dstid = new DSTaskID(taskID);
            // Same map as getRoutingInfo for the task's workflow; null on any failure.
            retVal = getRoutingInfo(dswfm.getTaskWorkflow(dstid).getValue());
        } catch(Exception e) {
            err("getTaskRoutingInfo("+taskID+"): "+e);
        }
        return retVal;
    }

    public void setCommentPrivate(int taskID) {
        try {
            DSTask dsTask = dswfm.getTask(new DSTaskID(taskID));
            // setTaskDone marks a reply private when any PrivateComment value exists, so this must
            // run before the task is completed to affect RepliesXML.
            dsTask.setAttribute("PrivateComment", Boolean.TRUE);
        } catch(Exception e) {
                err("setCommentPrivate("+taskID+"): "+e);
        }
    }
    
    
    public String getBgcolor() {

        String retVal = "";
        try {
            // Reads amber.properties again on every call; a missing key returns null, a read
            // failure the empty string.
            String rcFile = DSUtil.getConfigLocation("amber.properties");
            FileInputStream fis = new FileInputStream(new File(rcFile));
            Properties props = new Properties();
            props.load(fis);
            fis.close();
            retVal = props.getProperty("bgcolor");
        } catch (Exception e) {
                err("Failed to read property "+"bgcolor"+" from "+"amber.properties"+": "+e.getMessage());
        }
        return retVal;
    }
    
    public String getBackground() {

        String retVal = "";
        try {
            // Same lookup as getBgcolor, for the background key.
            String rcFile = DSUtil.getConfigLocation("amber.properties");
            FileInputStream fis = new FileInputStream(new File(rcFile));
            Properties props = new Properties();
            props.load(fis);
            fis.close();
            retVal = props.getProperty("background");
        } catch (Exception e) {
            err("Failed to read property "+"background"+" from "+"amber.properties"+": "+e.getMessage());
        }
        return retVal;
    }
    

    public String getDateKeySuffix() {
        try {
            // Walks the request's locales in preference order: the first that is en_US gives
            // _en_US, the first starting with the session locale gives the empty string. Example:
            // session locale fr with fr_FR, en_US returns the empty string; with en_US, fr_FR it
            // returns _en_US. Needs httprequest and dsSession set.
            String dsLoc = dsSession.getLocale().toString();
            Enumeration locales = httprequest.getLocales();
            String aLoc;
            while (locales.hasMoreElements()) {
              aLoc = ""+locales.nextElement();
              if (aLoc.equals("en_US")) return "_en_US";
              if (aLoc.startsWith(dsLoc)) return "";
            }
            return "";
        }catch (Exception e) {
            err("getDateKeySuffix(): "+e);
            return "";
        }
    }
    public String getDateKeySuffix(HttpServletRequest req) {
        // Rebinds this instance to the request without the authorization check that setDSSession
        // performs.
        httprequest = req;
        dsSession = (DSSession)req.getAttribute("DSSession");
        return getDateKeySuffix();
    }

    
    /**
     * removePoisonChars replaces filename-illegal characters in a title and escapes the result.
     */
    public static String removePoisonChars(String badTitle) {
        // Example: Q1/Q2: plan? becomes Q1_Q2_ plan_ before escaping; spaces stay spaces because
        // no replacement is passed, and a null title returns null.
        if (badTitle==null) return badTitle;
        return append_or_escape_url(badTitle.replace('/', '_').replace('\\', '_').replace(':', '_').replace('*', '_').replace('?', '_').replace('<', '_').replace('>', '_').replace('"', '_').replace('%', '_'), null, null, null); 
    }

    /**
     * Replaces HTML-special characters with numeric character references and percent-encodes
     * (as UTF-8) every character outside the safe set.
     * @param sep replaces '/' if not null
     * @param spaceChar replaces ' ' if not null
     * @param keep characters below 0x7f listed here are always percent-encoded
     */
    public static String append_or_escape_url(String absoluteURI, String sep, String spaceChar, String keep) {
    final char dPct = '%';    // char before hex
    
    int len = absoluteURI.length();
    StringBuffer out = new StringBuffer(len);
    for (int i = 0; i < len; i++) {
        char c = absoluteURI.charAt(i);
        char c2 = c;

        // Characters listed in keep are always percent-encoded
        if (keep != null && c < 127 && keep.indexOf(c) != -1) {
            out.append(dPct);
            out.append(Integer.toHexString(c));
            continue;
        }

        // HTML-special characters become numeric references, for example < becomes &#60;; these
        // checks run before the safe-character lists.
        if (c == '<') { out.append("&#60;"); continue; }
        else if (c == '>') { out.append("&#62;"); continue; }
        else if (c == '&') { out.append("&#38;"); continue; }
        else if (c == '"') { out.append("&#34;"); continue; }
        else if (c == '\'') { out.append("&#39;"); continue; }

        else if ('A' <= c && c <= 'Z') { out.append(c2); }
        else if ('a' <= c && c <= 'z') { out.append(c2); }
        else if ('0' <= c && c <= '9') { out.append(c2); }
        else if (c == ' ') {
            if (spaceChar!=null) out.append(spaceChar);
            else out.append(' ');
        }
        else if (c == '/') {
            if (sep!=null) out.append(sep);
            else out.append(c2);
        }
        else if (c == '?') {
            out.append(c2);
        }
        else if (c == '=') {
            out.append(c2);
        }
        else if (c == '-' || c == '_' || c == '.' || c == '!' || c == '~'
                 || c == '*' || c == '\'' || c == '(' || c == ')'
                 ) {
            // keep these
            out.append(c2);
        }
        else if (c == ':') {
            out.append(c2);
        }
        else if (c <= 0x7f) {
             // Remaining ASCII is percent-encoded with lowercase hex digits, so # (0x23) becomes
             // %23.
             out.append(dPct);
             out.append(Integer.toHexString(c));
        }
        else if (c <= 0x07ff) { // 80-7ff
             // Two-byte UTF-8: é (0xE9) gives 0xC0|3 = c3 and 0x80|0x29 = a9, written %c3%a9.
             out.append(dPct);
             out.append(Integer.toHexString(0xC0 | (c >> 6)));
             out.append(dPct);
             out.append(Integer.toHexString(0x80 | (c & 0x3F)));
        } else { // 800-ffff
             // Three-byte UTF-8: € (0x20AC) gives e2, 82 and ac, written %e2%82%ac.
             out.append(dPct);
             out.append(Integer.toHexString(0xE0 | (c >> 12)));
             out.append(dPct);
             out.append(Integer.toHexString(0x80 | ((c >> 6) & 0x3F)));
             out.append(dPct);
             out.append(Integer.toHexString(0x80 | (c & 0x3F)));
        }
    }
      
    return out.toString();
    }    

    public String getRequestURL(HttpServletRequest req) {
        // Rewrites the request URL in two passes: first an optional configured base replaces
        // everything up to the slash after the host, then scheme and port come from the servlet's
        // URL prefix while the host is kept from the URL.
        String retVal = ""+req.getRequestURL();

        // Replace scheme, host and port with the configured C27630_http base URL
        try {
            if (C27630_http!=null && C27630_http.startsWith("http") && C27630_http.length()>8) {
                if (!C27630_http.endsWith("/")) C27630_http += "/";
                retVal = C27630_http+retVal.substring(1+retVal.indexOf('/', 8)); // after the slash that follows the host
                log("C27630: requestURL = "+retVal);
            }
        } catch (Exception e) {
                err("C27630, getRequestURL(): "+e);
        }
        
        try {
            if (urlInfoPrefix==null) getURLInfo();
            if (urlInfoPrefix!=null) {
                // Take scheme and port from the URL prefix and the host from the request
                int scheme1 = urlInfoPrefix.indexOf(':');
                int scheme2 = retVal.indexOf(':');
                int host1 = urlInfoPrefix.indexOf(':', 6);
                int host2 = retVal.indexOf(':', 6);
                if (host2<0) host2 = retVal.indexOf('/', 7);
                String prefix = urlInfoPrefix.substring(0, scheme1);
                String host = retVal.substring(scheme2, host2);
                String port = "";
                if (host1>=0) port = urlInfoPrefix.substring(host1);
                retVal = prefix + host + port + retVal.substring(retVal.indexOf('/', 8));
            }
        } catch (Exception e) {
            err("getRequestURL(): "+e);
        }
        
        log("getRequestURL() returns "+retVal);
        return retVal;
    }
    
    public static void initRouting() {
        try {
            log(" *** initRouting() ...");
            // Startup sequence: event registration and the event listener first, then the daily
            // cleanup timer, then the config check; the remaining work runs on background threads,
            // and this method returns without waiting for them.
            registerRoutingEvents();

            RoutingUtil.addDSEventListener();

            boolean is31upgraded = true;
            boolean isRoleUpgraded = true;
            log(" *** initRouting() ... startupTimer()");
            startupTimer();
            log(" *** initRouting() ... startupTimer() called");

            if (upgraded31Routing==null || upgradedRoutingGroupRole==null) {
                log(" *** initRouting() ... read routing config");
                readRoutingConfig();
                log(" *** initRouting() ... read routing config --- read");
            }
            // Only the exact value false triggers an upgrade; true or any other text skips it.
            if (upgraded31Routing.equals("false")) {
                log(" *** need to upgrade 31Routing");
                is31upgraded = false;
            } 
            if (upgradedRoutingGroupRole.equals("false")) {
                log(" *** need to upgrade RoutingGroupRole");
                isRoleUpgraded = false;
            } 
            if (is31upgraded==false || isRoleUpgraded==false) log(" *** initRouting() ... upgrade");
            
            // The upgrades run in their own threads and record their completion in routing.properties
            if (is31upgraded==false) {
                Thread upgradeThread = new Thread() {
                    public void run() {
                        try {                    
                            log(" *** initRouting() ... upgrade templates");
                            RoutingUtil.upgradeDS31Templates();
                            log(" *** initRouting() ... upgrade notifications");
                            RoutingUtil.upgradeDS31Notifications();
                            
                            // The flag is set in memory and appended to routing.properties with
                            // explanatory lines; because Properties keeps the last occurrence of a
                            // key, the appended true wins on the next read even if an earlier
                            // false line remains. A failure in either upgrade skips the append, so
                            // the upgrade runs again at the next start.
                            upgraded31Routing = "true";
                            String rcFile = DSUtil.getConfigLocation("dummy.mismatch.key.value", "routing.properties");
                            log(" *** Writing upgraded31Routing=true into "+rcFile);
                            PrintWriter pw = new PrintWriter(new FileOutputStream(rcFile, true), true);
                            pw.println();
                            pw.println("## If this value is false or this entry is removed, at startup routing app will upgrade 3.1 routing templates and notifications.");
                            pw.println("## If this value is true, nothing will be done.");
                            pw.println("upgraded31Routing=true");
                            pw.close();
                        } catch (Exception e) {
                            err(" *** thread.run(): "+e);
                        }
                    }                
                };
                log(" *** start thread to upgrade DS3.1 routing ...");                    
                upgradeThread.start();
            }
            
            if (isRoleUpgraded==false) {
                Thread rUpgradeThread = new Thread() {
                    public void run() {
                        try {                    
                            log(" *** initRouting() ... upgrade templates");
                            RoutingUtil.upgradeRoutingGroupRole(); 
                            // Same append scheme as the 3.1 upgrade thread, recording
                            // upgradedRoutingGroupRole.
                            upgradedRoutingGroupRole = "true";
                            String rcFile = DSUtil.getConfigLocation("dummy.mismatch.key.value", "routing.properties");
                            log(" *** Writing upgradedRoutingGroupRole=true into "+rcFile);
                            PrintWriter pw = new PrintWriter(new FileOutputStream(rcFile, true), true);
                            pw.println();
                            pw.println("## If this value is false or this entry is removed, at startup routing app will upgrade routing templates to include Group Role info");
                            pw.println("## If this value is true, nothing will be done.");
                            pw.println("upgradedRoutingGroupRole=true");
                            pw.close();
                        } catch (Exception e) {
                            err(" *** thread.run(): "+e);
                        }
                    }                
                };
                log(" *** start thread to upgrade routing group role ...");                    
                rUpgradeThread.start();
            }
            
            log(" *** initRouting() ... before build caching for WorkflowsForDocument");
            // Two warm-up threads each issue one query with fixed handles through the admin
            // session's workflow manager; only completion or failure is logged and the results are
            // discarded.
            Thread bildCacheThread = new Thread(){
              public void run(){
                    try{                
                        mAdminSession.getDSWorkflowManager().getWorkflowsForDocument(new DSHandle("Document-11"), 63);
                        log(" *** Thread to build caching for WorkflowsForDocument completed!");
                    }catch(Exception e){
                        err("build caching for WorkflowsForDocument met exception:"+e.getMessage());
                    }
                }
            };
            log(" *** start thread to build caching for WorkflowsForDocument ...");
            bildCacheThread.start();
            
            log(" *** initRouting() ... before build caching for getResourceOwnedWorkflows");
            Thread bildCacheThread_1 = new Thread(){
              public void run(){
                    try{                
                        mAdminSession.getDSWorkflowManager().getResourceWorkflows(new DSHandle("User-2"), 30, true, "DSWorkflow", null);
                        log(" *** Thread to build caching for getResourceOwnedWorkflows completed!");
                    }catch(Exception e){
                        err("build caching for getResourceOwnedWorkflows met exception:"+e.getMessage());
                    }
                }
            };
            log(" *** start thread to build caching for getResourceOwnedWorkflows ...");
            bildCacheThread_1.start();
            
            log(" *** initRouting() ... before patchRoutingTplOwnerName");
            // The owner-name patch of templates runs on its own thread with the admin session; a
            // failure is only logged.
            Thread patchRRouting = new Thread(){
                public void run(){
                    try{
                        RoutingUtil.patchRoutingTplOwnerName(mAdminSession);
                        log(" *** Thread for patchRoutingTplOwnerName completed!");                        
                    }catch(Exception exp){
                        err("patchRoutingTplOwnerName met exception:"+exp.getMessage());
                    }
                }
            };
            log(" *** start thread for patchRoutingTplOwnerName ...");
            patchRRouting.start();

        } catch(Exception e) {
            err(" *** initRouting(): "+e);
        }
    }

    /**
     * Wraps each map with its sortCreationDate, sorts ascending so the earliest creation comes
     * first, and unwraps; Collections.sort is stable, so equal dates keep their input order. A
     * null input yields an empty list.
     */
    ArrayList sortWFByCreationDate(ArrayList infoList){
        ArrayList sortedInfoList = new ArrayList();
        if (infoList == null) return sortedInfoList;
            ArrayList sortList = new ArrayList();
            for(Iterator wfInfo = infoList.iterator(); wfInfo.hasNext();){
                HashMap thisInfoMap = (HashMap)wfInfo.next();
                Date sortDate = (Date)thisInfoMap.get("sortCreationDate");
                sortList.add(new SortWFData(thisInfoMap, sortDate));
            }
            Collections.sort(sortList); // sorts by creation date
            for(Iterator wfInfo = sortList.iterator(); wfInfo.hasNext();){
                SortWFData wfData = (SortWFData)wfInfo.next();
                sortedInfoList.add(wfData.mInfoMap);
            }
        return sortedInfoList;
    }
    
    /**
     * Orders by the date only; the map is carried along unchanged so the sorted maps can be
     * unwrapped.
     */
    class SortWFData implements Comparable<SortWFData> {
        public int compareTo(SortWFData compareData) {
            int retVal = 0;
            retVal = mSortDate.compareTo(compareData.mSortDate);
            return retVal;
        }
        SortWFData(HashMap infoMap, Date sortDate){
            mInfoMap = infoMap;
            mSortDate = sortDate;
        }
        Date mSortDate;
        HashMap mInfoMap;
    }
    
}
