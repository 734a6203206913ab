/*
 * Receives core-server events and forwards each one to every registered listener that wants its
 * type, then to every proxied listener, and can mail resource warnings to the administrator. The
 * constructor stores the notification server and config in static fields, loads the common
 * settings and builds the server event listener that every JMS component is created with. run()
 * calls initialize through startservice to create the queue emitters, topic publisher and
 * event-queue listener, then idles until interrupted and calls stopservice. doProcess opens a
 * shared administrator session on first use, matches listeners by type bitmask, chooses a topic
 * before a queue in doEmit, and sends failed events to the error queue.
 */
package com.cymelia.docushare.notification.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.DSEventAdapter;
import com.cymelia.docushare.event.impl.DSEventListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxy;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.notification.DSResourceEvent;
import com.cymelia.docushare.notification.NotifServiceListener;
import com.cymelia.docushare.notification.NotificationException;
import com.cymelia.docushare.notification.NotificationFactory;
import com.cymelia.docushare.notification.NotificationLoggingConstants;
import com.cymelia.docushare.notification.impl.comm.JMSPublisher;
import com.cymelia.docushare.notification.impl.comm.JMSQEmitter;
import com.cymelia.docushare.notification.impl.comm.JMSQListener;
import com.cymelia.docushare.notification.impl.comm.JMSUtil;
import com.cymelia.docushare.object.DSUser;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.NamingException;

/**
 * Class to implement a listener for initiating processing server
 * activities. Notification Manager can be registered to the
 * notification server to receive evnet notifications from the core
 * server.
 */
public class NotificationManager implements DSListener, ExceptionListener, Runnable
{
    /**
     * constructor to create an instance of Notification Manager.
     * 
     * @param server
     *            notification server which this manager will be a
     *            registered listener.
     * @param config
     *            properties used to configure this manager.
     */

    public NotificationManager (NotificationServerImpl server, Properties config)
    {
        // Any failure in this block, including building the server event listener or restoring
        // listeners, is only logged, so the object can exist with serverEL or the restored
        // listeners unset.
        try
        {
            // These are static fields, so every NotificationManager shares them and a later
            // constructor call replaces the values for all instances.
            NotificationManager.config = config;
            NotificationManager.dsn = server;
            try
            {
                // A failure here is logged at trace level only and construction goes on, which can
                // leave _commonBean or _bserver null and the server ID at whatever dsn already
                // held.
                _commonBean = NotificationServerImpl.loadCommonConfig();
                _bserver = BackendServerImpl.getInstance();
                server.setServerID (_bserver.getID());
                if (isLoggable (DSPriority.TRACE))
                {
                    _dscLog.trace ("constructor () - set serverID OK.");
                }
            }
            catch (Exception ee)
            {
                if (isLoggable (DSPriority.TRACE))
                {
                    _dscLog.trace ("constructor () - failed to get/set serverID. caught " + ee.toString());
                }
            }
            // Built after setServerID so it carries the backend's ID; this listener is passed to
            // each JMS emitter, publisher and listener created in initialize.
            NotificationManager.serverEL = new NotifServiceListener (DSUser.admin_handle,
                                                                 2080767, dsn.getServerID(), this);
            // Reloads the persisted event listeners into the server with this manager as their
            // handler, so doProcess can find them through getRegListeners.
            dsn.restoreEventListeners (DSUser.admin_handle, this);
        }

        catch (Exception e)
        {
            _dscLog.error ("failed to construct a NotificationManager");
        }
    }

    /**
     * Checks the factory-wide level, not _dscLog's own level, so setLogLevel does not change which
     * of these guarded messages are built.
     */
    private boolean isLoggable (DSPriority level)
    {
        return NotificationFactory.isLoggable (level);
    }

    /**
     * initialize resets the logger to NotificationLoggingConstants.LogPriority, so a level set
     * before the service starts is replaced when it starts.
     */
    public void setLogLevel (DSPriority level)
    {
        _dscLog.setLevel (level);
    }

    /**
     * intialize notification manager. This method will create the
     * JMS components needed for the manager and register a listener
     * on the event queue.
     * 
     */
    private synchronized void initialize() throws NotificationException
    {
        // Synchronized so that startservice and onException cannot create the four JMS components
        // at the same time; each call replaces every component field with a new object.
        if (isLoggable (DSPriority.TRACE))
        {
            _dscLog.trace ("initialize(): starts.");
        }

        // Applied on every start and every reconnect through onException.
        _dscLog.setLevel (NotificationLoggingConstants.LogPriority);

        // create a JMS Queue Emitter to send events to Service
        // Notification Queue.

                emitter = new JMSQEmitter (serverEL, NotifConstants.QNAME_SVC);

        // create a JMS Topic Publisher to send events to
        // DSConfiguration Topic.

                publisher = new JMSPublisher (serverEL, NotifConstants.TNAME_DSCONFIG);

        // create a JMS Queue Emitter to send events to Error Queue.

        errEmitter = new JMSQEmitter (serverEL, NotifConstants.QNAME_ERR);

        // register to Event Queue for listening to event notification
        // from core server.

        listener = new JMSQListener (serverEL, NotifConstants.QNAME_EVT);
    }

    /**
     * Called whenever a JMS exception occurs on this connection.
     * 
     * @param e the JMS exception
     */
    public void onException (JMSException e)
    {

        // The three fields are cleared before rebuilding; initialize then assigns them and
        // errEmitter again with new objects built on the same serverEL.
        this.listener = null;
        this.emitter = null;
        this.publisher = null;

        // re-create the JMS components; failures are logged
        try
        {
            // A failed rebuild is only logged, so the fields cleared above can stay null until a
            // later exception triggers another attempt.
            initialize();
        }
        catch (Exception rf)
        {
            _dscLog.error ("onException(): failed to re-create JMS components, " + rf.toString());
        }
        // The original JMS exception is logged only at trace level and after the rebuild attempt.
        if (isLoggable (DSPriority.TRACE))
        {
            _dscLog.trace ("onException(): re-register message listener." + e.toString());
        }
    }

    /**
     * process Core server events received and emit them to any
     * listeners registered to this manager.
     * 
     * @param DSEventObj
     *            An event notification from the core server.
     * 
     * @return A true or false value indicating success/failure of a
     *         processing (event emitting) task. A failure indicates
     *         any problem occured while emitting a core event to any
     *         listeners
     */
    public boolean doProcess (DSEventObj event) throws Exception
    {
        // rtn starts true and only turns false through a failed emit or the outer catch; it
        // decides in the finally block whether the event is also sent to the error queue. The
        // static session is opened lazily on the first call, and a failure to open it throws
        // before any listener is tried.
        boolean rtn = true;
        // Breadcrumb string that grows with each step and each listener, logged on failure to show
        // how far processing got.
        String stackTrace = "nmgr.doProcess()> "; // debugging aid

        // session is an Object of BackendSession class.
        if (session == null)
            if (!openDSSession (_bserver))
                throw new NotificationException (2707, "doProcess.openDSSession() failed to create DSSession.");

        if (isLoggable (DSPriority.DEBUG))
        {
            _dscLog.debug ("nmgr.doProcess() enter." + event.toString());
        }

        try
        {
            stackTrace += "getRegListeners()> ";
            // Each entry maps a listener ID string to its DSEventAdapter; the array is walked in
            // order with no early exit.
            Map.Entry [] ents = dsn.getRegListeners (DSUser.admin_handle);
            // Start time for the total timing logged after the proxies are handled.
            long t1 = System.currentTimeMillis();
            int first10 = 10;

            // check all relevant listeners registered in database and
            // emit to each one. Server will execute this processing
            // list sequentially. This loop will not continue until
            // all listeners are processed.

            // for each registered listener, check their interested
            // event types against the input event, if any interest
            // in/match the event, send it to that listener.

            boolean notConfEvt = (event.getType() & 0x8000) == 0; // any
            // other
            // events
            // than
            // config
            // notification

            int i;
            // Listeners are handled one after another on this thread, so a slow emit delays every
            // listener after it.
            for (i = 0; i < ents.length; i++)
            {
                try
                {
                    long t2 = System.currentTimeMillis();
                    stackTrace += "?isExisted()> ";
                    // Entries whose key the server no longer reports as existing are skipped
                    // without emitting.
                    if (dsn.isExisted ((String)ents [i].getKey()))
                    {

                        stackTrace += "getValue()> ";
                        // The interested-types mask on this adapter is ANDed with the event type
                        // below; a zero result means the listener is not sent the event.
                        DSEventAdapter lnr = (DSEventAdapter)ents [i].getValue();
                        if (isLoggable (DSPriority.DEBUG))
                        {
                            _dscLog.debug ("doProcess(): done w/ ents.getValue()=" + lnr.getID() + ",ty="
                                       + lnr.toString());
                        }

                        // when receiving certain event types,
                        // certain registerede listeners should be
                        // notified. so we check first if this
                        // listener interested in.
                        if ((event.getType() & lnr.getInterestedTypes()) != 0)
                        {

                            // notConfEvt is true when bit 0x8000 is clear. Example: type 0x8001
                            // takes the config branch, type 0x0001 the non-config branch.
                            if (notConfEvt)
                            {
                                // if this listener is subscription
                                // servicelistener and subscription
                                // is disabled, then send only
                                // changes to the configuration
                                if ((lnr.getID() == _subsId) && (!_commonBean.getEnableSubscriptions()))
                                {

                                    // Reached only for the listener whose ID equals _subsId while
                                    // subscriptions are disabled in the common settings; config
                                    // events still reach it through the other branch.
                                    if (isLoggable (DSPriority.DEBUG))
                                    {
                                        _dscLog.debug ("doProcess(): subscription is disabled, skip "
                                                   + " nonConfig events.");
                                    }
                                    // Skips the emit for this listener only; the loop moves on to
                                    // the next entry.
                                    continue;
                                }

                            }
                            else
                            {
                                // if the config change was in common,
                                // reload the common settings.

                                if (((DSConfigEvent)event).getDescription().equals ("Common"))
                                {
                                    // The cast to DSConfigEvent depends on the 0x8000 bit marking
                                    // a config event.
                                    if (isLoggable (DSPriority.DEBUG))
                                    {
                                        _dscLog.debug ("doProcess(): is a common config change, reload the "
                                                   + "commonBean.");
                                    }
                                    // Reloading here lets later events in this loop and later
                                    // calls see the new enable-subscriptions setting.
                                    _commonBean = NotificationServerImpl.loadCommonConfig();
                                }
                            }
                            // emit the event to this listener only if
                            // they are interested
                            stackTrace += "doEmit()> ";
                            // Only listeners whose mask overlaps the event type get here.
                            if (isLoggable (DSPriority.DEBUG))
                            {
                                _dscLog.debug ("call doEmit()");
                            }
                            // doEmit is on the left of && so it runs even after an earlier
                            // failure; with rtn already false it is still called, and rtn stays
                            // false.
                            rtn = doEmit (event, lnr) && rtn;
                            if (isLoggable (DSPriority.TRACE))
                            {
                                _dscLog.trace ("call doEmit(): emit event to listener (" + lnr.getID() + ") took "
                                           + (System.currentTimeMillis() - t2) + " msec.");
                            }
                        }
                    }
                }
                // if the listener to be emitted vanishes
                // (disconnected programatically) in the loop, just
                // catch and continue (to the next one)
                catch (Exception e)
                {
                    // A failure on one listener is logged and the loop continues with the next
                    // entry.
                    _dscLog.info ("nmgr.doProcess() stacks--> " + stackTrace + ", except=" + e.toString());
                    _dscLog.error ("doProcess() : Exception while emitting to listener="
                               + ((DSEventAdapter)ents [i].getValue()).getID() + ", " + e.toString());
                }
            }

            // Proxied listeners are handled after all registered listeners, using the same &&
            // order so doProxy always runs.
            rtn = doProxy (event) && rtn;
            if (isLoggable (DSPriority.TRACE))
            {
                _dscLog.trace ("===doProcess()==>: emit event to all services took "
                           + (System.currentTimeMillis() - t1) + " msec.");
            }
        }
        catch (Exception e)
        {
            // The method still returns true here, but the finally block runs with rtn false, so
            // the event goes to the error queue.
            e.printStackTrace();
            _dscLog.error ("doProcess() : stacks-->\n\t" + stackTrace + ", Exception =" + e.toString());
            rtn = false;
            return true;
        }
        finally
        {
            if (!rtn)
            {
                // Records the event queue name on the event before it is sent to the error queue.
                event.setValue ("queue", NotifConstants.QNAME_EVT);
                _dscLog.info ("nmgr.doProcess() stacks-->\n\t" + stackTrace);
                errEmitter.emitEvent (event);
            }
            // Clears the breadcrumb after it has been logged.
            stackTrace = "";
        }

        // Every normal return is true; a failure shows up as an error-queue message, not as the
        // return value.
        return true;
    }

    // look at all the proxied services and see if we need to
    // dispatch the app.
    private boolean doProxy (DSEventObj event)
    {

        // Entries map an Integer app ID to either a NotifServiceListener or a
        // DSClientEventListenerProxy.
        Set ents = dsn.getProxyListeners().entrySet();
        if (ents.isEmpty())
        {
            if (isLoggable (DSPriority.TRACE))
            {
                _dscLog.trace ("nmgr.doProxy(1) proxys is empty.");
            }
            // With no proxies there is nothing to do, which counts as success.
            return true;
        }
        // toArray gives a separate array, so removing a stale entry from the live map below does
        // not disturb this loop.
        Map.Entry [] proxys = (Map.Entry [])ents.toArray (new Map.Entry [0]);
        // rtn is never set to false in this method, so doProxy returns true on every path.
        boolean rtn = true;

        for (int i = 0; i < proxys.length; i++)
        {
            try
            {
                if (isLoggable (DSPriority.TRACE))
                {
                    _dscLog.trace ("nmgr.doProxy(2) appId=" + ((Integer)proxys [i].getKey()).intValue()
                               + ", classname=" + proxys [i].getValue().getClass().getName());
                }

                Object dcl = proxys [i].getValue();
                // A NotifServiceListener holds its app ID under "appId", its type mask under
                // "types" and its proxy under "listener_proxy".
                if (dcl instanceof NotifServiceListener)
                {
                    NotifServiceListener nl = (NotifServiceListener)dcl;
                    if (isLoggable (DSPriority.DEBUG))
                    {
                        _dscLog.debug ("nmgr.doProxy(3) appid=" + ((Integer)nl.get ("appId")).intValue() + ",type=0x"
                                   + Integer.toHexString (((Integer)nl.get ("types")).intValue()));
                    }
                    // Example: types 0x0003 and event type 0x0004 give 0, so this proxy is
                    // skipped; event type 0x0002 would match and be processed.
                    if ((((Integer)nl.get ("types")).intValue() & event.getType()) == 0)
                    {
                        if (isLoggable (DSPriority.DEBUG))
                        {
                            _dscLog.debug ("nmgr.doProxy(4) event.type=0x" + Integer.toHexString (event.getType())
                                       + " is not match. skip");
                        }
                        continue;
                    }
                    try
                    {
                        if (isLoggable (DSPriority.DEBUG))
                        {
                            _dscLog.debug ("nmgr.doProxy(5) event.type=0x" + Integer.toHexString (event.getType())
                                       + " is match. process it");
                        }
                        DSClientEventListenerProxy dclp = (DSClientEventListenerProxy)nl.get ("listener_proxy");
                        if (isLoggable (DSPriority.DEBUG))
                        {
                            _dscLog.debug ("nmgr.doProxy(6) call doProcessProxy()");
                        }
                        dclp.doProcessProxy (event);
                        if (isLoggable (DSPriority.DEBUG))
                        {
                            _dscLog.debug ("nmgr.doProxy(7) DONE IT");
                        }
                    }
                    catch (Exception e)
                    { // look for stale proxys
                        if (isLoggable (DSPriority.DEBUG))
                        {
                            _dscLog.debug ("nmgr.doProxy(8) listener(" + ((Integer)proxys [i].getKey()).intValue()
                                       + ") failed,***REMOVE IT*** caught " + e.toString());
                        }
                        // A NotifServiceListener whose proxy call fails is removed from the shared
                        // proxy map, so later events no longer reach it.
                        dsn.getProxyListeners().remove (proxys [i].getKey());
                    }

                }
                else
                {
                    // either it is something else or a
                    // DSClientEventListenerProxy
                    if (dcl instanceof DSClientEventListenerProxy)
                    {
                        // A bare DSClientEventListenerProxy is called directly; its failures are
                        // only logged and it stays in the map.
                        if (isLoggable (DSPriority.TRACE))
                        {
                            _dscLog.trace ("nmgr.doProxy(9) appId>" + ((Integer)proxys [i].getKey()).intValue()
                                       + "< is a DSClientEventListenerProxy listener. go process it. class="
                                       + dcl.getClass().getName());
                        }
                        try
                        {
                            ((DSClientEventListenerProxy)dcl).doProcessProxy (event);
                        }
                        catch (Exception ex)
                        {
                            if (isLoggable (DSPriority.TRACE))
                            {
                                _dscLog.trace ("nmgr.doProxy(10) appId>" + ((Integer)proxys [i].getKey()).intValue()
                                           + "< caught " + ex.toString());
                            }
                        }
                    }
                    else
                    {
                        // Entries of any other type are logged and kept in the map.
                        if (isLoggable (DSPriority.TRACE))
                        {
                            _dscLog.trace ("nmgr.doProxy(11) appId>" + ((Integer)proxys [i].getKey()).intValue()
                                       + "< is an invalid listener type. class=" + dcl.getClass().getName());
                        }
                    }
                }
            }
            catch (Exception ee)
            {
                // Catches failures outside the inner handlers, such as a key that is not an
                // Integer, and goes on to the next proxy.
                if (isLoggable (DSPriority.DEBUG))
                {
                    _dscLog.debug ("nmgr.doProxy(12) " + i + "." + proxys.length + " caught " + ee.toString());
                }
            }
        }
        return rtn;
    }

    // mail a resource warning to the administrator
    boolean doWarn (DSResourceEvent event)
    {
        // Returns true on every path; failures are only logged.
        if (isLoggable (DSPriority.DEBUG))
        {
            _dscLog.debug ("doWarn(): **dev_tag** enter.");
        }
        // A new Properties object is built on each call to hold the SMTP host and port.
        Properties props = new Properties();
            props.clear();

        String eStr = "doWarn(): smtp host is not defined. cannot post Resource Crisis message.";
        // Without an SMTP host or a non-empty port no mail is attempted.
        if ((NotifConstants.SMTP_HOST == null) || (NotifConstants.SMTP_PORT == null)
            || (NotifConstants.SMTP_PORT.length() == 0))
        {
            _dscLog.error (eStr + NotifConstants.SMTP_HOST);
            return true;
        }
            props.put ("mail.smtp.host", NotifConstants.SMTP_HOST);
            props.put ("mail.smtp.port", NotifConstants.SMTP_PORT);

        try
        {
            // Reads only the admin's email and last name through ss_adm, using the static session
            // that doProcess opens.
            Map admProps = session.loadProperties (DSUser.admin_handle, ss_adm);
            String adm_email = (String)admProps.get ("email");
            String adm_name = (String)admProps.get ("last_name");
            // With no email address the warning cannot be delivered, so it is logged and skipped.
            if (adm_email == null || adm_email.length() == 0)
            {
                _dscLog.error ("doWarn(): admin does not have email address. "
                           + "cannot post Resource Crisis message." + NotifConstants.SMTP_HOST);
                return true;
            }

            // Session.getDefaultInstance returns the JVM-wide default mail session, which is
            // created with the properties of the first call that makes it.
            Session msess = Session.getDefaultInstance (props, null);
            msess.setDebug (false);
            MimeMessage msg = new MimeMessage (msess);
            // The admin address is used as both sender and recipient.
            InternetAddress addr = new InternetAddress (adm_email, adm_name);

            if (isLoggable (DSPriority.DEBUG))
            {
                _dscLog.debug ("doWarn(): construct Resource Crisis message.");
            }
            msg.setSentDate (new java.util.Date());
            msg.setFrom (addr);
            msg.setRecipient (Message.RecipientType.TO, addr);
            msg.setSubject (event.getSubject());
            // The event's html flag selects the MIME type of the body.
            if (event.getHtml())
            {
                msg.setContent (event.getMessage(), "text/html");
            }
            else
            {
                msg.setContent (event.getMessage(), "text/plain");
            }

            // The warning text is also written to the log at warn level before sending.
            _dscLog.warn ("doWarn() send msg=>" + event.getMessage() + "<");

            // Sends synchronously through the SMTP host configured above; delivery errors land in
            // the catch blocks.
            Transport.send (msg);

        }
        catch (MessagingException me)
        { // just log it and continue
            // Mail failures often wrap the underlying error as the next exception, so that one is
            // printed too.
            me.printStackTrace();
            Exception e = null;
            if ((e = me.getNextException()) != null)
            {
                e.printStackTrace();
            }
            _dscLog.error ("doWarn() : MessagingException - " + me.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            _dscLog.error ("doWarn() : Exception - " + e.toString());
        }

        return true;
    }

    /**
     * emit event object to listener. a topic registered for the
     * listener is published to; otherwise the event is sent to the
     * listener's queue.
     */
    private boolean doEmit (DSEventObj event, DSEventAdapter lnr) throws NotificationException
    {
        // Tries the listener's topic first; the listener's queue is used only when no Topic is
        // registered for its ID.
        try
        {

            if (isLoggable (DSPriority.TRACE))
            {
                _dscLog.trace ("doEmit(): get queue, lnr=" + lnr.getID());
            }

            // for client events topics are created

            Object o = dsn.svcTopics.get (new Integer (lnr.getID()));

            // The topic map is keyed by the listener ID boxed as an Integer.
            if (o != null)
            {
                if (isLoggable (DSPriority.DEBUG))
                {
                    _dscLog.debug ("doEmit(*1*): topic.o=" + o.toString());
                }

                // A non-Topic value found in the topic map falls through to the queue lookup.
                if (o instanceof Topic)
                {
                    if (isLoggable (DSPriority.DEBUG))
                    {
                        _dscLog.debug ("doEmit(t): topic=" + ((Topic)o).toString());
                    }
                    return publisher.emitEvent (event, (Topic)o);
                }
            }

            // for service events queues
            o = dsn.svcQueues.get (new Integer (lnr.getID()));
            // With neither a topic nor a queue the event is dropped with an error log but reported
            // as success.
            if (o == null)
            {
                _dscLog.error ("doEmit(q): **************topic and queue are null, lnr=" + lnr.toString());
                return true;
            }

            if (isLoggable (DSPriority.DEBUG))
            {
                _dscLog.debug ("doEmit(*2*): queue.o=" + o.toString());
            }

            // Queue sends go through emitter; topic sends use publisher.
            if (o instanceof Queue)
            {
                if (isLoggable (DSPriority.DEBUG))
                {
                    _dscLog.debug ("doEmit(q): queue=" + ((Queue)o).toString());
                }
                return emitter.emitEvent (event, (Queue)o);
            }
            else
            {
                // Any other object in the queue map is treated as an error with code 0, which
                // doProcess catches per listener.
                throw new NotificationException (0, "doEmit(q): Invalid Queue - " + o.toString());
            }
        }
        catch (ClassCastException e)
        {
            // A bad cast is wrapped in a NotificationException with code 26 for the caller's
            // per-listener catch.
            e.fillInStackTrace();
            throw new NotificationException (26, "doEmit(final): caught" + e.toString());
        }
    }

    // Create session with Docushare's Adminstrator login privilege
    // because all NotificationManager's tasks are initiated by
    // Adminstrator.

    private synchronized boolean openDSSession (BackendServerImpl server)
    {
        // Returns true only after a session has been created; every failure is logged and gives
        // false, which makes doProcess throw code 2707.
        try
        {
            // A missing backend server is raised as code 1100 and handled by the catch blocks
            // below.
            if (server == null)
            {
                throw new NotificationException (1100,
                                               "****Server was not instantiated.****");
            }
            else
            {
                BackendCredential admin_credential;

                // All manager work runs under the administrator handle.
                admin_credential = server.createCredential (DSUser.admin_handle);
                // Keeps the notification server's ID in step with the backend it opens the session
                // on.
                dsn.setServerID (server.getID());
                // Stored in the static field, so the session is shared by all instances and by
                // doWarn.
                session = server.createSession (admin_credential).getBSession();

                if (isLoggable (DSPriority.DEBUG))
                {
                    _dscLog.debug ("openDSSession() : create session is completed.");
                }
            }

            return true;
        }

        catch (DSInvalidLicenseException dsile)
        {
            _dscLog.error ("openDSSession()***** : DSInvalidLicenseException-" + dsile.getMessage());
        }
        catch (DSException dse)
        {
            _dscLog.error ("openDSSession()***** : DSException-" + dse.getMessage());
        }
        catch (Exception e)
        {
            _dscLog.error ("openDSSession()***** : Exception-" + e.getMessage());
        }
        // Reached only through one of the catch blocks.
        return false;
    }

    /*
     * Lookup a queue
     */
    private Queue getQueue (String qn) throws NotificationException
    {

        // Resolved by name through JNDI; a failed lookup becomes a NotificationException with code
        // 2501.
        Queue que = null;

        try
        {
            // The cast assumes the JNDI entry is a javax.jms.Queue.
            que = (Queue)JMSUtil.jndiLookup (qn);
        }
        catch (NamingException e)
        {
            _dscLog.error ("getQueue() : JNDI lookup problem, " + e.getMessage());
            // Wraps the naming error together with the queue name that failed.
            throw new NotificationException (2501, "getQueue(): "
                                         + "JNDI lookup problem. qn= " + qn + ", " + e.getMessage());
        }
        return que;
    }

    /*
     * Stop the notification manager
     */
    synchronized void stopservice()
    {
        // Nothing is done unless a listener exists, so calling this a second time after a stop
        // does nothing.
        try
        {
            // if running as a queue listener, make sure its not there
            // before
            // attempting to kill the listener
            if (listener != null)
            {
                // The listener is stopped before the fields are cleared.
                listener.stop();
                listener = null;
                emitter = null;
                errEmitter = null;
            }
            // Logged even when no listener was running.
            if (isLoggable (DSPriority.DEBUG))
            {
                _dscLog.debug ("stopservice(): notification manager is stopped");
            }
        }
        catch (Exception e)
        {
            _dscLog.error ("stopservice() : Exception = " + e.getMessage());
        }
    }

    /**
     * Thread body: start the service, idle until interrupted, then stop.
     */
    public void run()
    {

        try
        {

            // startservice logs failures itself, so the idle loop begins even if the JMS
            // components could not be created.
            startservice();

            // The interrupt flag is checked about every ten seconds.
            while (!Thread.currentThread().isInterrupted())
            {
                // Infinite loop to keep notification manager thread
                // alive.
                Thread.currentThread();
                // An interrupt during this sleep throws InterruptedException and goes straight to
                // the catch, skipping stopservice; an interrupt while awake ends the loop and runs
                // stopservice.
                Thread.sleep (10000);
            }
            // Reached only when the loop ends through the interrupt flag.
            if (isLoggable (DSPriority.DEBUG))
            {
                _dscLog.debug ("run(): notificationManager is interrupted. service is going down");
            }
            // Releases the event-queue listener and clears the emitter fields.
            stopservice();
        }
        catch (InterruptedException e)
        {
            // thread exiting, just clean up and exit
            // (break;)
        }
    }

    /**
     * Runs initialize under this object's monitor, the same lock that the synchronized initialize
     * and stopservice take.
     */
    private void startservice()
    {

        try
        {
            // The lock can be taken again by the synchronized initialize on the same thread.
            synchronized (this)
            {
                initialize();
                _dscLog.info ("startservice(): notification manager is started");
            }
        }
        catch (Exception e)
        {
            // A failed start is printed and logged, and run continues into its idle loop.
            e.printStackTrace();
            _dscLog.error ("startservice() : Exception = " + e.getMessage());
        }
    }

    /**
     * Set by the constructor and shared by all instances; supplies listener maps, topic and queue
     * maps and proxy listeners.
     */
    private static NotificationServerImpl dsn = null; // the notification server instance

    /**
     * Consumes the event queue; it is created in initialize and stopped in stopservice.
     */
    private JMSQListener listener = null; // JMS Queue listener

    /**
     * Sends to service queues from doEmit.
     */
    private JMSQEmitter emitter = null; // JMS Queue emitter

    /**
     * Publishes to listener topics from doEmit.
     */
    private JMSPublisher publisher = null; // JMS Topic publisher

    /**
     * Receives events whose processing failed in doProcess.
     */
    private JMSQEmitter errEmitter = null; // JMS Event Error Queue emitter

    /**
     * Built once in the constructor and passed to every JMS component.
     */
    private static DSEventListener serverEL = null; // Server Event Listener

    /**
     * Opened lazily by doProcess and reused by doWarn; shared across instances.
     */
    private static BackendSession session = null;

    /**
     * Holds the Properties passed to the most recent constructor call.
     */
    private static Properties config = null;

    private int rc;

    /** attribute for tracking connection thread */
    private int cnt = 0;

    /** attribute for generating event */
    private int genEvt = 0;

    /** commId */
    private long commId = 0;

    /**
     * Limits the administrator properties loaded in doWarn to email and last name.
     */
    private DSSelectSet ss_adm = new DSSelectSet (new String [] {
                                                              "email",
                                                              "last_name" });

    /**
     * ID compared with listener IDs in doProcess to find the subscription service listener.
     */
    private static int _subsId = "subscriptionsvc".hashCode();
    /**
     * Set in the constructor and used by doProcess to open the admin session.
     */
    private static BackendServerImpl _bserver = null;
    /**
     * Common settings; loaded in the constructor and reloaded when a "Common" config event
     * arrives.
     */
    private DSCommonPropsBean _commonBean = null;

    /** class logger */
    private static DSLogger _dscLog = DSLogger.getInstance (NotificationManager.class);

}
