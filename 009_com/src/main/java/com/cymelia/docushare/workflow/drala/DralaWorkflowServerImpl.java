/*
 * Runs the workflow service: the constructor loads a configuration datastore class named by a
 * system property and sets up logging from its attributes, and start() launches the engine,
 * exposes it over RMI and publishes it through EngineStore so that stop() can shut it down. The
 * static DSSession must be supplied through setDSSession before start(), because start() reads the
 * login principal's email from it. Aborted workflows reach handleAbortedWorkflow from two paths:
 * the listener registered in start() and a daily timer poll. Each is then either passed to a
 * static handler class named on the workflow or reported by email, and is finally flagged with
 * ABORTHANDLED so that neither path repeats the work. processEvent refreshes the admin email on
 * configuration events and forwards every event to the manager that start() creates.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.RemoteEngine;
import com.zalbetra.workflow.RemoteResourceManager;
import com.zalbetra.workflow.RemoteWorkflowListenerProxy;
import com.zalbetra.workflow.RemoteWorkflowManager;
import com.zalbetra.workflow.Server;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowEvent;
import com.zalbetra.workflow.WorkflowListener;
import com.zalbetra.workflow.WorkflowManager;
import com.zalbetra.workflow.interfaces.Engine;
import com.zalbetra.workflow.interfaces.EngineStore;
import com.zalbetra.workflow.interfaces.InterfaceFactory;
import com.zalbetra.workflow.interfaces.rmi.RMIConfig;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.WorkflowInit;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowConfigDatastore;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DSWorkflowServer;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Implements the DSWorkflowServer interface to allow other
 * DocuShare components to manage the state of the workflow service.
 * The pluggable configuration datastore is abstracted via the
 * DSWorkflowConfigDatastore.
 *
 * Drala configuration properties are currently based on properties which
 * are system/environment configurable.
 */
public class DralaWorkflowServerImpl implements DSWorkflowServer {

    /**
     * Default datastore configuration is XMLWorkflowConfigDatastore.
     **/
    private static final String DEFAULT_DATASTORE =
        "com.cymelia.docushare.workflow.drala.XMLWorkflowConfigDatastore";

    /**
     * This instance of the <code>DSWorkflowConfigDatastore</code> to be used
     * for obtaining the custom workflow service configuration.
     */
    private DSWorkflowConfigDatastore mWorkflowDatastore = null;

    /**
     * This instance of the <code>DralaWorkflowManagerImpl</code> to be used as
     * the exposure of the workflow management methods based on the encapsulation
     * of zalbetra's API.
     */
    private DralaWorkflowManagerImpl mWorkflowManager = null;

    /**
     * Local Log4j logging mechanism.
     */
    private Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow");

    /**
     * Static, so a session set through any instance is seen by all of them, by the listener and by
     * getDSSession; start() hands it to SessionHolder and dereferences it, so it must be non-null
     * by then.
     */
    private static DSSession mDSSession = null;
    /**
     * Assigned in start() from InterfaceFactory.getEngine and published through
     * EngineStore.setEngine, which is where stop() reads the engine back from.
     */
    private Engine e = null;
    private MWFL mwfl = null;

    /**
     * Workflow attribute names used by abort handling; the flag is written as the string "TRUE"
     * and read with Boolean.parseBoolean, so a missing flag or any value other than a
     * case-insensitive "true" counts as not handled.
     */
    public static final String ABORT_HANDLED = "ABORTHANDLED";
    /**
     * Holds the recipient list, which InternetAddress.parse reads as a comma-separated string of
     * one or more addresses.
     */
    public static final String ABORT_EMAIL = "ABORTEMAIL";
    public static final String ABORT_MESSAGE = "ABORTMESSAGE";
    /**
     * When this attribute is absent, the mail is sent with an empty subject.
     */
    public static final String ABORT_SUBJECT = "ABORTSUBJECT";
    /**
     * Holds the fully qualified name of a class that declares a static handleAbort method taking
     * either a Workflow or a DSWorkflow.
     */
    public static final String ABORT_HANDLER = "ABORTHANDLER";

    /**
     * Passed to roundDate: true moves the time to 00:00:00.000 and false moves it to 23:59:59.000
     * of the same day.
     */
    static final boolean START_OF_DAY = true;
    static final boolean END_OF_DAY = false;

    /**
     * Creates the server, loads the configuration datastore and
     * configures logging from it.
     */
    public DralaWorkflowServerImpl() {

	String      systemDatastore    = null;

        System.out.println("DralaWorkflowServerImpl.constructor: start");

        // Falls back to DEFAULT_DATASTORE when the property is unset.
        systemDatastore =
            System.getProperty("com.cymelia.docushare.workflow.configdata", DEFAULT_DATASTORE);

        System.out.println("DralaWorkflowServerImpl.constructor: systemDatastore >" + systemDatastore + "<");

        try {
            System.out.println("DralaWorkflowServerImpl.constructor: create instance");
            // The class needs a public no-arg constructor; if loading, instantiating or casting
            // fails, the catch below only prints the trace, so mWorkflowDatastore stays null and
            // no appender or level is set.
            mWorkflowDatastore = (DSWorkflowConfigDatastore)
                Class.forName(systemDatastore).newInstance();
            System.out.println("DralaWorkflowServerImpl.constructor: instance created");
            WorkflowConfigBean bean = mWorkflowDatastore.getWorkflowConfigBean();
            System.out.println("DralaWorkflowServerImpl.constructor: got bean");
            Attribute[] attrs = bean.getAttributes();
            // Flattens the attributes into a name-to-value map; when a name repeats, the last
            // value wins.
            HashMap attributeMap = new HashMap();
            for (int x=0; x < attrs.length; x++) {
                attributeMap.put(attrs[x].getName(), attrs[x].getValue());
            }
            String patternLayout = attributeMap.get("PATTERN_LAYOUT") == null ?
                "%d{dd MMM yyyy HH:mm:ss} (%F:%L) - %m%n" :
                (String) attributeMap.get("PATTERN_LAYOUT");
            // Logger.getLogger returns one shared logger per name, so the console appender is
            // attached to that shared "com.cymelia.docushare.workflow" logger.
            mLogger.addAppender(new ConsoleAppender(new PatternLayout(
                patternLayout)));
            // Upper-cases the level name, so "warn" becomes WARN; log4j's Level.toLevel(String)
            // yields DEBUG for a name it does not recognise.
            String logLevel = attributeMap.get("LOGLEVEL") == null ? "INFO" :
                ((String) attributeMap.get("LOGLEVEL")).toUpperCase();
            mLogger.setLevel(Level.toLevel(logLevel));

            System.out.println("DralaWorkflowServerImpl.constructor: end of line");

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     *  workflow listener - has no instance data and instead queries
     *  workflows from WorkflowManager
     */
    class MWFL implements WorkflowListener {
        /**
         * Looks the workflow up by id through the static WorkflowManager instead of keeping any
         * state; per the inline comments, state ordinal 2 is COMPLETED and 3 is ABORTED, and every
         * other state is ignored.
         */
        public void inform(WorkflowEvent we) {
            int id = we.getWorkflowId();
            Workflow wf = WorkflowManager.getWorkflow(id);
            String tmp = null;
            switch (wf.getState().ord) {
                case 2: /* WorkflowState.COMPLETED */
                    // Acts only when DeleteOnDone parses as true; an absent attribute returns
                    // early and any other value leaves the finished workflow in place.
                    tmp = (String) wf.getAttribute("DeleteOnDone", false);
                    // if the attribute isn't there then leave as is
                    if (tmp == null) return;
                    if (Boolean.parseBoolean(tmp)) {
                        if (mDSSession != null) {
                            try {
                                // record an access entry with subject autocollection
                                DSPropSet pset = new DSPropSet();
                                String name = (String)wf.getAttribute("name", false);
                                if (name != null) {
                                    pset.addPropVal("name", 10, name, null, null);
                                }
                                pset.addPropVal("owner", 10, wf.getAttribute("Owner", false), null, null);
                                // A failure here is only logged, and the workflow is still removed
                                // below.
                                mDSSession.addAccessEntry(504,
                                                          mDSSession.getLoginPrincipalHandle(),
                                                          pset,
                                                          "autocollection");
                            } catch (DSException dse) {
                                dse.printStackTrace(System.err);
                                mLogger.error("Unexpected exception logging auto collect", dse);
                            }
                        }
                        // Removal does not depend on the session being set or on the access entry
                        // having been recorded.
                        WorkflowManager.removeWorkflow(id);
                    }
                    break;
                case 3: /* WorkflowState.ABORTED */
                    {
                    boolean handled = false;
                    // A quick pre-check; handleAbortedWorkflow repeats it under the instance lock,
                    // so the listener and the timer cannot both act on the same abort.
                    tmp = (String) wf.getAttribute(ABORT_HANDLED, false);
                    handled = Boolean.parseBoolean(tmp);
                    if (handled) return;
                    // handle abort handle completely
                    handleAbortedWorkflow(wf);
                    }
                    break;
            }
        }
    }

    /**
     * Start the DSWorkflowServer.  This starts the workflow engine
     * and registers the workflow listener.
     * @throws DSException Failure to initialize the DSWorkflowServer.
     */
    public void start() throws DSException {

        // The order matters: session sharing, security manager, Server.start, RMI engine lookup,
        // publishing, admin email, manager, routing init, listener, timer. Any exception is
        // wrapped in DSException, and steps that already ran are not undone.
        try {
            mLogger.info("DralaWorkflowServerImpl start of workflow engine init ...");

            String                      sHost       = null;
            String                      sPort       = null;
            String                      sServerURL  = null;
            RMIConfig                   rmi         = null;

            // share the session
            SessionHolder.setDSSession(mDSSession);

            // check for security manager
            mLogger.info("DralaWorkflowServerImpl check security manager ...");
            // A security manager is installed only when none exists, so one set up beforehand is
            // kept.
            if (System.getSecurityManager() == null) {
                mLogger.info("DralaWorkflowServerImpl get security manager ...");
                System.setSecurityManager(new RMISecurityManager());
            }

            // startup engine
            mLogger.info("DralaWorkflowServerImpl start engine ...");
            Server.start();

            // configure RMI
            rmi = new RMIConfig();

            mLogger.info("DralaWorkflowServerImpl get RMIConfig ...");
            sHost       = System.getProperty("com.cymelia.docushare.workflow.rmi.host");
            mLogger.info("DralaWorkflowServerImpl get RMIConfig ... sHost      = >" + sHost + "<");
            sPort       = System.getProperty("com.cymelia.docushare.workflow.rmi.port");
            mLogger.info("DralaWorkflowServerImpl get RMIConfig ... sPort      = >" + sPort + "<");
            sServerURL  = "rmi://" + sHost + ":" + sPort;
            mLogger.info("DralaWorkflowServerImpl get RMIConfig ... sServerURL = >" + sServerURL + "<");

            rmi.setServerURL(sServerURL);

            mLogger.info("DralaWorkflowServerImpl start engine ...");
            e = InterfaceFactory.getEngine(rmi);

            // publish the engine
            mLogger.info("DralaWorkflowServerImpl store engine ...");
            // Publishing the engine here is what allows stop() to find it later.
            EngineStore.setEngine(e);

            // store the DocuShare Admin Email
            mLogger.info("DralaWorkflowServerImpl find DocuShare admin email ...");
            // Requires setDSSession to have been called and the principal to be a DSUser;
            // otherwise the exception goes to the catch below and start() fails.
            DSLoginPrincipal    principal   = mDSSession.getLoginPrincipal();
            RemoteUtility.setAdminEmail(((DSUser) principal).getEmail());

            // create workflow manager
            mLogger.info("DralaWorkflowServerImpl binding Remote Objects ...");
            mLogger.info("DralaWorkflowServerImpl bind DralaWorkflowManagerImpl ...");
            // Creates the manager that processEvent forwards events to, so processEvent depends on
            // start() having reached this point.
            mWorkflowManager = new DralaWorkflowManagerImpl();

            /*
             * extra initialization
             */
            mLogger.info("DralaWorkflowServerImpl init routing ...");
            String initClass = "com.cymelia.docushare.routing.WorkflowInitImpl";
            // The routing initialiser is loaded by name; if init() returns false this is only
            // logged, and startup continues.
            WorkflowInit wfinit = (WorkflowInit) Class.forName(initClass).newInstance();
            if (!wfinit.init()) {
              mLogger.error("Failure in " + initClass + " initialization");
            } else {
              mLogger.info("DralaWorkflowServerImpl init routing complete ...");
            }

            mLogger.info("DralaWorkflowServerImpl bound successfully");
            mLogger.info("DralaWorkflowServerImpl start() finished...");

            if (mwfl == null) {
                // Wraps the listener in a remote proxy before adding it to the engine, so engine
                // events arrive at inform() through that proxy.
                WorkflowListener wfProxy = RemoteWorkflowListenerProxy.getProxy(new MWFL());
                e.addWorkflowListener(wfProxy);
            }

            // schedule periodic abort handling
            handleAborts();

         } catch(Exception ex) {

            ex.printStackTrace();
            throw new DSException(ex);

        }
    }

    // handle all the aborts
    void handleAborts() {
        // Sets up a daily poll that backs up the listener by finding aborted workflows it may have
        // missed.
        mLogger.info("DralaWorkflowServerImpl set up the handleAborts thread");
        TimerTask tt = new TimerTask() {
            public void run() {
             mLogger.info("DralaWorkflowServerImpl start of the handleAborts scheduled TimerTask");
             // sometimes listeners fail, so poll for aborted
             // workflows using the same getWorkflows call
             // as the admin gui
             int[] list = WorkflowManager.getWorkflows(8);
             for (int i = 0; i < list.length; i++) {
                 Workflow wf = WorkflowManager.getWorkflow(list[i]);
                 boolean handled = false;
                 String tmp = (String) wf.getAttribute(ABORT_HANDLED, false);
                 if (tmp != null) handled = Boolean.parseBoolean(tmp);
                 if (handled) continue;
                 // Runs on the timer thread, but handleAbortedWorkflow is synchronized on this
                 // instance, so it never runs at the same time as a listener call.
                 handleAbortedWorkflow(wf);
             }
             mLogger.info("DralaWorkflowServerImpl end of the handleAborts scheduled TimerTask");
            }
        };
        mLogger.info("DralaWorkflowServerImpl schedule the handleAborts TimerTask");
        // set up a reoccurring timer - once a day at the end of the day
        final long oneday = 24L * 3600L * 1000L;
        // The first run is at 23:59:59 today; scheduleAtFixedRate runs a first time that is
        // already past straight away and then repeats every day from that time.
        Date midnight = roundDate(new Date(), END_OF_DAY);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(midnight);
        midnight = calendar.getTime();
        // A Timer built with the no-arg constructor runs its task on a non-daemon thread.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(tt, midnight, oneday);
        // The period is logged as oneday/3600/1000 = 24 hours.
        mLogger.info("DralaWorkflowServerImpl handleAborts Mid-night timer scheduled at " + midnight + " for every " + oneday/3600/1000 + " hours");
    }

    // simple utility
    private static Date roundDate(Date aDate, boolean rounding) {
        // A null date is returned unchanged.
        Date endOfDayDate = aDate;
        if (aDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(aDate);
            // Uses the default time zone, so "day" means the local calendar day.
            calendar.set(Calendar.HOUR_OF_DAY,
							  rounding ? 0 : 23);
            calendar.set(Calendar.MINUTE,
							  rounding ? 0 : 59);
            calendar.set(Calendar.SECOND,
							  rounding ? 0 : 59);
            calendar.set(Calendar.MILLISECOND, 0);
            // Treats years below 1900 as two-digit years, e.g. 99 becomes 2099.
            if (calendar.get(Calendar.YEAR) < 1900) {
                calendar.set(Calendar.YEAR, 2000 +
							  calendar.get(Calendar.YEAR));
            }

            endOfDayDate = calendar.getTime();
        }

        return(endOfDayDate);

    }

  /*
   * hook for control and debug - not part of DSWorkflowServer
   */
  synchronized void handleAbortedWorkflow(Workflow wf) {
     // see if we can recover with a handler
     boolean handled = false;
     // Checked again here because the listener and the timer can both call this method for the
     // same workflow.
     String tmp = (String) wf.getAttribute(ABORT_HANDLED, false);
     if (tmp != null) handled = Boolean.parseBoolean(tmp);
     if (handled) return;
     String handlerString = (String) wf.getAttribute(ABORT_HANDLER, false);
     // With no handler attribute, control goes straight to the email path.
     if (handlerString != null) {
         boolean bhandled = false;
         try {
             // see if we can recoup
             Class awfhc = Class.forName(handlerString);
             // find the handler with signature handleAbort(Workflow)
             Class[] margs = new Class[] { Workflow.class };
             Object[] args = new Object[] { wf };
             // try machine Workflow method
             Method handler = null;
             try {
                 // getDeclaredMethod sees only methods declared in that class itself, so an
                 // inherited handleAbort is not found.
                 handler = awfhc.getDeclaredMethod("handleAbort", margs);
             } catch(NoSuchMethodException nsme) {
                 // fall back to the RMI version below
             }
             if (handler == null) {
                // try RMI version instead
                margs[0] = DSWorkflow.class;
                // The fallback looks for handleAbort(DSWorkflow) and swaps the argument for the
                // DSWorkflow that RemoteUtility returns for this id; if this is missing too,
                // NoSuchMethodException is logged below.
                handler =  awfhc.getDeclaredMethod("handleAbort", margs);
                args[0] = RemoteUtility.getDSWorkflow(wf.getId());
             }
             // invoke the static handler
             handler.invoke(null, args);
             bhandled = true;
         } catch(ClassNotFoundException cnfe) {
             mLogger.error("Registered Handler not found", cnfe);
         } catch(NoSuchMethodException nsme) {
             mLogger.error("Registered Handler method not found", nsme);
         } catch(InvocationTargetException ite) {
             mLogger.error("Registered Handler invocation", ite);
         } catch(IllegalAccessException iae) {
             mLogger.error("Registered Handler access", iae);
         } catch(RemoteException re) {
             mLogger.error("RemoteException", re);
         } catch(DSException dse) {
             mLogger.error("DSException", dse);
         }
         // The flag is written whether or not the handler succeeded; only a successful handler
         // skips the email, while a failed one falls through to it.
         wf.addAttribute(ABORT_HANDLED, "TRUE", "java.lang.String", false);
         if (bhandled) return;
     }
     // no handler took care of it - notify by email if an address is set
     String emailaddrs = (String) wf.getAttribute(ABORT_EMAIL, false);
     String message = null;
     if (emailaddrs != null) {
        try { 
          // try to send 
          message = (String) wf.getAttribute(ABORT_MESSAGE, false);
          Properties props = new Properties();
          // Server and port default to DWE.SMTPSERVER and DWE.SMTPPORT, and "dw.smtp" overrides
          // them: "hostA:2525" gives server hostA and port 2525, and "hostA" alone gives port 25.
          String smtpServer = System.getProperty("DWE.SMTPSERVER");
          String smtpPort = System.getProperty("DWE.SMTPPORT");
          String sTemp = System.getProperty("dw.smtp");
          if (sTemp != null) {
            StringTokenizer stSMTP = new StringTokenizer(sTemp, ":");
            if(stSMTP.hasMoreTokens()){
              smtpServer = stSMTP.nextToken();
            }
            if(stSMTP.hasMoreTokens()){
              smtpPort = stSMTP.nextToken();
            }
            else {
              smtpPort = "25";
            }
          }
          // Sending needs both values; the thrown exception is caught below with any other mail
          // failure, and the workflow is still flagged afterwards.
          if (smtpServer == null || smtpPort == null) {
              // This is caught and logged by the mail catch below, and the workflow is then
              // marked as handled like any other failed send.
              throw new MessagingException("Null smtpServer or smtpPort");
          }

          props.put("mail.smtp.host",smtpServer);
          props.put("mail.smtp.port",smtpPort);
          Session mailsession = Session.getInstance(props);
          mailsession.setDebug(false);

          MimeMessage msg = new MimeMessage(mailsession);
          // The sender is the admin email saved by start() or processEvent; this two-argument
          // constructor is what can throw UnsupportedEncodingException.
          msg.setFrom(new InternetAddress(
                           RemoteUtility.getAdminEmail(),
                             "Docushare Workflow Engine"));
          msg.setRecipients(Message.RecipientType.TO,
                                  InternetAddress.parse(emailaddrs));
          String subject = (String) wf.getAttribute(ABORT_SUBJECT, false);
          if (subject == null) {
              subject = "";
          }
          // The subject is encoded as UTF-8, with an empty string used when ABORT_SUBJECT is
          // absent.
          msg.setSubject(subject,
                         MimeUtility.mimeCharset("UTF-8"));
          String contentType = "text/plain;" +
             "charset=UTF-8";

          Multipart multiPart = new MimeMultipart();
          MimeBodyPart textBodyPart = new MimeBodyPart();
          // The body is the ABORT_MESSAGE text as a single UTF-8 plain-text part.
          textBodyPart.setContent( message, contentType);
          multiPart.addBodyPart( textBodyPart );
          msg.setContent(multiPart);

          msg.setSentDate(new java.util.Date());

          Transport.send(msg);

        } catch (MessagingException me) {
                // if address is this badly formatted we are really lost so handle as
                // if it doesn't exist at all
                mLogger.error("sending message to " + emailaddrs + " message " + message, me);
        } catch (UnsupportedEncodingException uee) {
                // most likely charset mime
                mLogger.error("sending message to " + emailaddrs + " message " + message, uee);
        }

     }
     // mark the workflow as handled
     wf.addAttribute(ABORT_HANDLED, "TRUE", "java.lang.String", false);
  }

    /**
     * Another startup path: it binds the engine's resource manager, workflow manager and the
     * engine itself into the RMI registry under names based on the local host.
     */
    public void start2() throws DSException {

        try {
            mLogger.info("DralaWorkflowManagerImpl start of workflow engine init ...");

            // share the session
            SessionHolder.setDSSession(mDSSession);

            // check for security manager
            mLogger.info("DralaWorkflowManagerImpl check security manager ...");
            if (System.getSecurityManager() == null) {
                mLogger.info("DralaWorkflowManagerImpl get security manager ...");
                System.setSecurityManager(new RMISecurityManager());
            }

            // startup engine
            mLogger.info("DralaWorkflowManagerImpl start engine ...");

            String hostname=InetAddress.getLocalHost().getHostName();
            // Registry names take the form "//<local host>/<object name>".
            String basename="//" + hostname + "/";

	    String rname, wname, ename;
	    rname = basename + "DWEResourceManager_EngineA";
	    wname = basename + "DWEWorkflowManager_EngineA";
	    ename = basename + "DWEEngine_EngineA";

	    mLogger.info("start !!!!");

	    mLogger.info("start server !!!!");
	    // The fully qualified class name is needed because Engine is also the name of the imported
	    // interface; the local e hides the field, so neither the field nor EngineStore is set by
	    // this method.
	    RemoteEngine e = com.zalbetra.workflow.Engine.getEngine().getRemoteEngine();
	    mLogger.info("server started!!!!");

	    RemoteResourceManager r = e.getResourceManager();
	    // Naming.rebind replaces any object already bound under the name instead of failing.
	    Naming.rebind(rname, r);
            mLogger.info("DWE Directory server bound");

	    RemoteWorkflowManager w = e.getWorkflowManager();
	    Naming.rebind(wname, w);
            mLogger.info("DWE workflow manager server bound");

	    Naming.rebind(ename, e);
            mLogger.info("DWE engine bound");

        } catch(Exception ex) {

            ex.printStackTrace();
            throw new DSException(ex);

        }
    }

    /**
     * Stop the DSWorkflowServer.
     * @throws DSException Failure to stop the DSWorkflowServer.
     */
    public void stop() throws DSException {
        // Reads the engine published by start(); if start() never reached that step, the engine is
        // not shut down and only a warning is logged.
        Engine engine = EngineStore.getEngine();
        if (engine == null) {
            mLogger.warn("stop failed to find engine - workflow may not have been stopped");
        } else {
            engine.shutdown();
        }
    }

    /**
     * Get the configuration bean of the DSWorkflowServer.
     * @return WorkflowConfigBean configuration of the
     *            DSWorkflowServer.
     * @throws DSException Failure in the datastore to persist the
     *            configuration data.
     */
    public WorkflowConfigBean getConfig() throws DSException {

        mLogger.debug("getConfig() called");

        try {
            // Any failure, including one from the datastore, is wrapped in DSException.
            return(mWorkflowDatastore.getWorkflowConfigBean());
        } catch (Exception ex) {
            throw new DSException(ex);
        }
    }

    /**
     * Sets the configuration bean of the DSWorkflowServer.
     * @param bean configuration of the
     *            DSWorkflowServer.
     * @throws DSException Failure in the datastore to persist the
     *            configuration data.
     */
    public void setConfig(WorkflowConfigBean bean) throws DSException {


        mLogger.debug("setConfig() called");

        try {

            // The bean is persisted before the level is applied, so a persistence failure leaves
            // the current log level as it was; the pattern layout is not re-applied here.
            mWorkflowDatastore.setWorkflowConfigBean(bean);

            // Update log4j config

            Attribute[] attrs = bean.getAttributes();
            HashMap attributeMap = new HashMap();
            for (int x=0; x < attrs.length; x++) {
                attributeMap.put(attrs[x].getName(), attrs[x].getValue());
            }
            String logLevel = attributeMap.get("LOGLEVEL") == null ? "INFO" :
                ((String) attributeMap.get("LOGLEVEL")).toUpperCase();
            mLogger.setLevel(Level.toLevel(logLevel));
             
        } catch (Exception ex) { throw new DSException(ex); }
    }

    /**
     * Request the DSWorkflowManager to the DSWorkflowServer.
     * @return DSWorkflowManager - currently null
     * @throws DSException Failure to get the Workflow Manager.
     */
    public DSWorkflowManager getWorkflowManager() throws DSException {
        // Always returns null, whether or not start() has run.
        return(null);
    }

    /**
     * Set the DSSession.
     * @param session DSSession to connect to.
     * @throws DSException Failure to set the DSSession.
     */
    public void setDSSession(DSSession session) throws DSException {

        // Writes the static field, so the change affects every instance and the listener.
        mDSSession = session;
    }

    /**
     * Process DocuShare event objects and send them to the
     * workflow.
     *
     * @param  eventObj the DSEventObj.
     * @throws DSException The DSEventObj has not been fully processed.
     */
    public void processEvent(DSEventObj eventObj) throws  DSException {

        mLogger.debug("DralaWorkflowServerImpl.processEvent: start");

        try {
            mLogger.debug("DralaWorkflowServerImpl.processEvent: process event");

            // The event is widened to Object before the instanceof test and the cast.
            if ((Object) eventObj instanceof DSConfigEvent) {

                // Extract the configuration object

                mLogger.debug("DralaWorkflowServerImpl.processEvent: process config event");

                DSConfigEvent   configEvent         = (DSConfigEvent) (Object) eventObj;
                String          description         = configEvent.getDescription();

                mLogger.debug("DralaWorkflowServerImpl.processEvent: event description >" + description + "<");

                mLogger.debug("DralaWorkflowServerImpl.processEvent: locate IConfigurable");
                // The event description is used as the lookup name for the configuration service.
                IConfigurable iconfigurable = (IConfigurable) DSConnect.connect(description, ServiceLocator.CONFIG);
                mLogger.debug("DralaWorkflowServerImpl.processEvent: located IConfigurable >" + iconfigurable + "<");
                DSCommonPropsBean dsCommonBean = (DSCommonPropsBean) iconfigurable.getConfig("Common");
                mLogger.debug("DralaWorkflowServerImpl.processEvent: get bean - set email value >" + dsCommonBean.getAdminEmail() + "<");
                // Updates the sender address that later abort emails use.
                RemoteUtility.setAdminEmail(dsCommonBean.getAdminEmail());
                mLogger.debug("DralaWorkflowServerImpl.processEvent: bean updated");
            }

            // Every event is forwarded, whether or not it is a configuration event.
            mWorkflowManager.publish(eventObj);
        } catch(DSException dex) {
            // A DSException is passed to the caller, while any other exception is only logged and
            // processEvent returns normally.
            throw(dex);
        } catch(Exception ex) {
            if (mLogger.isDebugEnabled()) {
                ex.printStackTrace();
            }
            mLogger.error(ex.getMessage());
        }

        mLogger.debug("DralaWorkflowServerImpl.processEvent: end of line");

    }

    /**
     * Gives other code in this package and subclasses the shared session set through setDSSession.
     */
    protected static DSSession getDSSession() {
        return(mDSSession);
    }

 }
