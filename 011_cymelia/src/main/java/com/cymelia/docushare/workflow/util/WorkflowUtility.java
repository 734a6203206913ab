/*
 * Holds static, process-wide state for handing out sessions per workflow, set once by either of
 * two init methods, and also tests whether one object is a link source of another. The
 * two-argument init stores an admin session and a server, so getDSSession can open a long-lived
 * session under each workflow owner's credential. The one-argument init stores a single session,
 * which getDSSession returns only for workflows owned by that session's principal. Both forms set
 * the same flag, so only one of them can ever succeed, and getDSSession must be called after it.
 */
package com.cymelia.docushare.workflow.util;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.workflow.DSWorkflow;

import java.util.HashSet;

public class WorkflowUtility {

    private static DSHandle mLoginPrincipalHandle = null ;
    private static DSAdminSession mSession = null;
    private static DSServer mServer = null;
    /**
     * Both init methods set this and nothing resets it, so a second init of either kind throws.
     */
    private static boolean mInit = false;
	private static DSSession studioSession = null;

    public static void init(DSAdminSession session, DSServer server) throws DSException {
        if ((session == null) || (server == null))
            throw new DSException(DSException.INVALID_OPERATION, "Invalid DSAdminSession and/or DSSession instance.");

        if (mInit) {
            throw new DSException(DSException.INVALID_OPERATION, "WorkflowUtility already initialized.");
        }

        mSession = session;
        mServer = server;
        mLoginPrincipalHandle = mSession.getLoginPrincipalHandle();
        mInit = true;
    }
    
    public static void init(DSSession session) throws DSException {
        if (session == null)
            throw new DSException(DSException.INVALID_OPERATION, "Invalid DSAdminSession and/or DSSession instance.");

        if (mInit) {
            throw new DSException(DSException.INVALID_OPERATION, "WorkflowUtility already initialized.");
        }

        studioSession = session;
        mInit = true;
    }

    public static DSSession getDSSession(DSWorkflow workflow) throws DSException {
        if (!mInit) {
            throw new DSException(DSException.INVALID_OPERATION, "WorkflowUtility not initialized.");
        }
        // With the single-session form, ownership is tested by comparing the principal handle's
        // string form with the Owner attribute; a missing Owner casts to null and never matches.
        if( studioSession != null ) {
        	if(! studioSession.getLoginPrincipalHandle().toString().equals((String)workflow.getAttribute("Owner"))) {
        		throw new DSException(DSException.INVALID_OPERATION, "Workflow not owned by logged in user");
        	} else {
        		return studioSession;
        	}        		
        }
        // Reaching this point means the admin init ran, so mServer and mSession are set; the Owner
        // attribute is parsed as a handle, and that handle's credential opens the new session.
        DSHandle handle = new DSHandle((String)workflow.getAttribute("Owner"));        
        DSSession session = mServer.createSession(mSession.getCredential(handle), "DSServer-Long-Lived");
        session.setStartupTimeoutMS(Long.MAX_VALUE);

        // retrieve the "ContentRuleHistory" attr
        String history = (String) workflow.getAttribute("ContentRuleHistory");
        if (history != null) {
            HashSet<String> bag = new HashSet<String>();
            // A comma-separated history such as "a,b,a" becomes the set {a, b}, so duplicates
            // collapse and order is lost.
            String[] tmp = history.split(",");
            for (int i = 0; i < tmp.length; i++) {
                bag.add(tmp[i]);
            }
            System.out.println("Session history = " + history);
            // set the history onto the new session instance
            ((DSSessionSpecial)session).setContentRuleClientData(bag);
        }
        return session;
    }

    /**
     * return true if there exists a instanceof linkType from
     * the uparent to the iparent. Which means uparent is an
     * instanceof collection from the perspective of iparent.
     *
     * @param uparent The 'upper' parent
     * @param iparent The 'instance' parent.
     * @param linkTypes The link types in question.
     * @return boolean indicating whether or not a link exists from upper
     * parent to iparent.
     */
    public static boolean isDestinationFrom(DSObject uparent, DSObject iparent, String[] linkTypes) {
        // Walks iparent's sources along the given link types and returns true at the first one
        // whose handle equals uparent's; if there is no match or there are no sources, the result
        // is false.
        try {
            DSObjectIterator iter = iparent.getSources(linkTypes, true, DSSelectSet.NO_PROPERTIES);
            while (iter.hasNext()) {
                DSObject t = iter.nextObject();
                if (t.getHandle().equals(uparent.getHandle())) {
                    return true;
                }
            }
            return false;
        } catch (DSException dse) {
            dse.printStackTrace();
            throw new RuntimeException("got unexpected DSException at isDestinationFrom(String[])");
        }
    }

}
