/*
 * Keeps class-wide static sessions and returns a DSSession that acts for a workflow's owner.
 * Exactly one successful call to either init method must come first, and any later init call
 * throws. In studio mode, set up by init with a DSSession, a session is returned only for
 * workflows owned by the logged-in principal. Otherwise a new session is created from the admin
 * session's credential for the owner, and that session carries the workflow's content rule
 * history.
 */
package com.cymelia.docushare.workflow.util;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.workflow.DSWorkflow;

import java.util.HashSet;

public class WorkflowUtility {
   private static DSHandle mLoginPrincipalHandle = null;
   private static DSAdminSession mSession = null;
   private static DSServer mServer = null;
   /**
    * Either init sets this flag and nothing clears it, so the class can be initialized only once
    * per class loading.
    */
   private static boolean mInit = false;
   private static DSSession studioSession = null;


    public static void init(DSAdminSession session, DSServer server) throws DSException {
        if (session == null || server == null) {
            throw new DSException (7,
            "Invalid DSAdminSession and/or DSSession instance.");
        } else if (mInit) {
            throw new DSException (7,
            "WorkflowUtility already initialized.");
        }
        mSession = session;
        mServer = server;
        mLoginPrincipalHandle = mSession.getLoginPrincipalHandle();
        mInit = true;
    }

    /**
     * Leaves mServer and mSession null, so getDSSession afterwards always takes the studio branch.
     */
    public static void init(DSSession session) throws DSException {
        if (session == null) {
            throw new DSException (7,
            "Invalid DSAdminSession and/or DSSession instance.");
        } else if (mInit) {
            throw new DSException (7,
            "WorkflowUtility already initialized.");
        }
        studioSession = session;

        mInit = true;
    }
    
    public static DSSession getDSSession(final DSWorkflow workflow) throws DSException {
     if (!mInit) {
        throw new DSException (7,
                             "WorkflowUtility not initialized.");
     }

     if (studioSession != null) {
        // Compares the principal handle's string form with the workflow's "Owner" attribute; a
        // null Owner never matches, so it throws.
        if (studioSession.getLoginPrincipalHandle().toString().equals((String) workflow.getAttribute("Owner"))) {
           return studioSession;
        } else {
           throw new DSException (7, "Workflow not owned by logged in user");
        }
     } else {
        final DSHandle handle = new DSHandle((String) workflow.getAttribute("Owner"));
        final DSSession session = mServer.createSession(mSession.getCredential(handle));

        // add the saved value for content rule history to the new session object
        String history = (String) workflow.getAttribute("ContentRuleHistory");
        if (history != null){
           HashSet<String> bag = new HashSet<String>();
           // For example, "a,b,a" yields the set {a, b}, because duplicates collapse.
           String [] tmp = history.split(",");
           for (String s : tmp) {
              bag.add(s);

           }
           System.out.println("Session history = " + history );
           ((DSSessionSpecial) session).setContentRuleClientData(bag);
        }
        return session;
     }
	
    }
}
