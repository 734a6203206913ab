package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSSubscription;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;

// Keeps the workflow application definitions found in the workflow directory
// and launches them for subscription events.

public class Wrkflow {
    private static DSLogger logger = SubscriptionSvc.getLogger();
  
    private static Hashtable applicationMap = null;
    private static Hashtable cacheMap = null;


    static File directory = null;


    // resolves the workflow directory on first use, then lists the applications for the event type.
    public static Iterator listWorkflowApplications(String type)
    {
        if (directory == null) {
            try {
                directory = new File(DSUtil.getSubscriptionWorkflowLocation());
            } catch (DSException dse) {
                // Unchecked, so public callers need not declare DSException; only the message text
                // is kept, not the cause.
                throw new RuntimeException("wrapped" + dse.getMessage());
            }
        }
        return listWorkflowApplications(type, directory);
    }

    // Finds all the application definition files (*app.xml) in the workflow directory
    // and builds the map of application objects.
    //
    // caller is responsible for synchronizing.

    static void initApplications() {
        try {

            if (directory == null) {
                try {
                    directory = new File(DSUtil.getSubscriptionWorkflowLocation());
                } catch (DSException dse) {
                    if (logger.isTraceEnabled())
                        logger.trace("Can't find application directory.", dse);
                    return;
                }
            }

            applicationMap = new Hashtable();
            // add file name filter
            class findApplicationFiles implements FilenameFilter {

                public boolean accept(File dir, String name) {
                    // Identity comparison works because listFiles passes back the same File
                    // object.
                    if (dir == directory &&
                        (name.toLowerCase().endsWith("app.xml"))) {
                        return true;
                    }
                    return false;
                }
            }
            File[] files = directory.listFiles(new findApplicationFiles());
            // listFiles returns null if the directory is missing or unreadable, which throws here;
            // the finally block still runs.
            for (int i = 0; i < files.length; i++) {
                try {
                    WrkflowApplication app = new WrkflowApplication(files[i]);
                    applicationMap.put(app.getName(), app);
                } catch (RuntimeException re) {
                    // skip workflow if not licensed
                    if (!re.getMessage().equals("Not Licensed")) {
                        throw re;
                    }
                }
            }
        } finally {
            // An empty map is reset to null so the next call retries the directory scan.
            if (applicationMap != null && applicationMap.size() == 0)
                applicationMap = null;
        }
    }

    // this is a static method that is called from multiple threads.  since it has to do
    // initialization the first time in, it is synchronized.
    static synchronized Iterator listWorkflowApplications(String type, File dir)
    {
        if (applicationMap == null) {
            initApplications();
        }
        Hashtable typemap = new Hashtable();
        // no applications were found
        if (applicationMap == null) {
            // Returns an empty iterator rather than null when no applications exist.
            return typemap.values().iterator();
        }
        Iterator iter = applicationMap.values().iterator();
        while (iter.hasNext()) {
            WrkflowApplication app = (WrkflowApplication)iter.next();

            if (app.compareEvents(type)) {
                // Keyed by name, so applications with the same name collapse to one.
                typemap.put(app.name, app);
            }
        }
        // Iterates a private copy, so callers don't see later changes to applicationMap.
        return typemap.values().iterator();
    }

 
    public static WrkflowApplication getWorkflowByName(String name)
    {
	   // Not synchronized and does no initialization; throws NullPointerException if the map has
	   // not been built or was empty.
	   return (WrkflowApplication)applicationMap.get(name);
    }

    // starts the named workflow (or the one defined by the subscription's properties) for an event.
    static void launchWorkflow(String name,
                               Document evt,
                               String instanceData,
                               DSObject subscription,
                               DSSession subOwnerSession,
                               DSSession principalSession)
    {
        try {
            WrkflowApplication wfa;  // the workflow application def

            // This reserved name builds the application from the subscription's own properties
            // instead of the directory map.
            if (name.equals("_DSPropertyDefinedWorkflow"))
            {
                    wfa = new WrkflowApplication( (DSSubscription) subscription,
                                  evt, subOwnerSession);
            } else {
                    // Initialization here is outside the lock, unlike the synchronized list
                    // method; if it leaves the map null, the get throws NullPointerException,
                    // which the catch below logs.
                    if (applicationMap == null) {
                        initApplications();
                    }
                    wfa = (WrkflowApplication)applicationMap.get(name);
            }

            if (wfa != null) {
                wfa.triggerWorkflow(evt, instanceData, subOwnerSession, principalSession);
            } else {
                logger.info("launchWorkflow unable to find application for workflow name " +
                            ((name == null) ? "(null)" : name));
            }
        } catch (RuntimeException re) {
            logger.error("launchWorkflow got this exception: " + re.toString());
            String msg = re.getMessage();
            // for BadWorkflow, don't die just log it
            if (msg != null && msg.equals(WrkflowApplication.BadWorkflowMessage)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Ignoring workflow that appears malformed. " +
                             subscription.getHandle());
                }
            }
        }
    }
}
