/*
 * Keeps a static, name-keyed cache of workflow applications loaded from files ending in app.xml in
 * the subscription workflow directory, and launches them. The directory is resolved once and
 * reused; the cache is filled lazily by initApplications on the first listing or launch. Listing
 * returns the cached applications whose events match a type. Launching builds or looks up the
 * application, opens a session with the subscription owner's credential, and requires the owner to
 * be allowed to run content rules before triggering it.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermit;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSSubscription;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * This class has static methodes for managing xml workflow 
 * applications.  It maintains a cache of application objects. 
 * Application files end with app.xml
 */

public class Workflow	{

	private  static Logger        _dscLog=SubscriptionSVC._dscLog;
    /**
     * Stays null until loaded, and is reset to null when loading finds no applications, so a later
     * call loads again.
     */
    private static Hashtable applicationMap = null;
    private static Hashtable cacheMap = null;
    /**
     * Resolved once from the configured location. The file filter compares against this exact File
     * object.
     */
    static File directory = null;

    /**
     * Resolves the directory on first use and wraps a lookup DSException in a RuntimeException.
     */
    public static Iterator listWorkflowApplications(String type)
    {
        if( directory == null ) 
        {
            try
            {
                directory = new File(DSUtil.getSubscriptionWorkflowLocation());
            }
            catch(DSException dse )
            {
                throw new RuntimeException("wrapped" + dse.getMessage());
            }
        }
        return listWorkflowApplications(type, directory );
    }


    static void initApplications()
    {
        try
        {
            // If the location cannot be resolved, the method logs and returns, leaving the cache
            // as it was.
            if( directory == null ) 
            {
                try
                {
                    directory = new File(DSUtil.getSubscriptionWorkflowLocation());
                }
                catch( DSException dse)
                {
                    _dscLog.trace("Can't find application directory.", dse);
                    return;
                }
            }
            applicationMap = new Hashtable();
            class findApplicationFiles implements FilenameFilter	{
                /**
                 * Accepts names ending in app.xml in any letter case, such as OrderApp.XML, and
                 * only when the listing's own directory object is passed in.
                 */
                public boolean accept(File dir, String name) {
                    if( dir == directory &&
                            name.toLowerCase().endsWith("app.xml") )
                        return true;
                    return false;
                }
            }
            File files[] = directory.listFiles(new findApplicationFiles());
            for( int i = 0; i < files.length; i++ )
            {
                // might find malformed application files, but we'll try ...
                try
                {
                    WorkflowApplication app = new WorkflowApplication(files[i]);
                    // A later file with the same application name replaces the earlier one.
                    applicationMap.put( app.getName(), app );
                }
                catch( RuntimeException re )
                {
                    // Only the "Not Licensed" failure is skipped; any other runtime failure ends
                    // the whole load.
                    if( re.getMessage().equals("Not Licensed") )
                    {
                        // unlicensed applications are skipped
                        continue;
                    }
                    throw re;
                }
            }
        }
        finally
        {
            // An empty result is turned back into null so the next listing or launch retries the
            // load.
            if( applicationMap != null && applicationMap.size() == 0 )
            {
                applicationMap = null;
            }
        }
    }


	/**
	 * Synchronized so that concurrent callers share one lazy load. It returns an iterator over a
	 * new table holding only applications whose compareEvents accepts the type.
	 */
	static synchronized Iterator listWorkflowApplications(String type,File directory)	{
        if( applicationMap == null )
            initApplications();
		// collect the applications matching the event type
		Hashtable typemap = new Hashtable();

		Iterator iter = applicationMap.values().iterator();
		while (iter.hasNext())  {
			WorkflowApplication app = (WorkflowApplication)iter.next();
			if( app.compareEvents(type) )
				typemap.put(app.name, app);
		}
		return typemap.values().iterator();
	}

    /**
     * Reads the cache without loading it first.
     */
    public static WorkflowApplication getWorkflowByName(String name)
    {
        return (WorkflowApplication)applicationMap.get(name);
    }

    // Launch the DSPropertyDefinedWorkflow or a named workflow application
    static void launchWorkflow(String name, Document evt, String instanceData, DSObject subscription)	{
        try {
            WorkflowApplication wfa;
            // This special name builds the application from the subscription object itself instead
            // of from the cache.
            if( name.equals("_DSPropertyDefinedWorkflow") )
            {
                wfa = new WorkflowApplication((DSSubscription) subscription);
            }
            else
            {
                if (applicationMap == null)
                    initApplications();
                wfa = (WorkflowApplication) applicationMap.get(name);
            }
            // run the workflow in a session of the subscription owner
            DSCredential    ownerCreds = null;
            DSSession       ownerSession = null;
            // The owner's credential comes from the admin session, so the workflow runs with the
            // owner's rights rather than the service's.
            ownerCreds = SubscriptionSVC.session.getAdminSession().getCredential(subscription.getOwner().getHandle());
            ownerSession = SubscriptionSVC.session.getServer().createSession (ownerCreds, "Subscription");
            // Permission is reported as a string; anything other than "yes" raises
            // INSUFFICIENT_PRIVILEGE, which the catch below rethrows as a RuntimeException.
            if( ((DSPermit)ownerSession).canDo("com.cymelia.docushare.runContentRule").equals("yes") == false)
                throw new DSException(DSException.INSUFFICIENT_PRIVILEGE);
            wfa.triggerWorkflow(evt, instanceData, ownerSession);
        } catch (com.cymelia.docushare.DSAuthenticationException dsae) {
            throw new RuntimeException("Unexpected DSAuthenticationException " + dsae.getMessage());
        } catch (DSException dse) {
            throw new RuntimeException("Unexpected DSAuthenticationException " + dse.getMessage());
        } catch (RuntimeException re) {
			// Runtime exceptions raised in the try are not rethrown; only those carrying the
			// bad-workflow message are logged.
			if (re.getMessage().equals(WorkflowApplication.BadWorkflowMessage)) {
				_dscLog.trace("Ignoring workflow that appears malformed. " + subscription.getHandle());
			}
		}
    }
}
