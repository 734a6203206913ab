package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSession;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FederationAddMembersPage extends ServicePage {

	/**
	 * These names are shared by the request parameters and the XML field names, so a field in
	 * error can be matched to its input.
	 */
	private static String inviteeFieldName = "moderatorServerID";
	private static String passwordFieldName = "federationPC";

	/**
     * Override of super
     */
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
    					   throws ServletException {
        try {
        	// Remember this page as the return point
        	String newReturn = aRequest.getServletPath();
        	// The servlet path is recorded as the return point, with the query string when there
        	// is one.
        	String queryString = aRequest.getQueryString();
        	if (queryString != null) {
        		newReturn = newReturn + "?" + queryString;
        	}
        	mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, newReturn);

        	// See if we are looking at the pending invites, or the federation members
        	String pendingParm = mRequest.getParameter("pending");
        	boolean pending = false;
        	if (pendingParm != null && pendingParm.length() > 0) {
        		// Anything other than "true" (ignoring case) means the federation members are
        		// shown rather than the pending invites.
        		pending = Boolean.valueOf(pendingParm).booleanValue();
        	}

        	// See which button they pressed
        	String newMember = mRequest.getParameter("newMember");
            HashMap errors = new HashMap();
        	// Check for new member button
        	if (newMember != null && newMember.length() > 0) {
        		// Get new member parameters
        		String inviteeServerID = mRequest.getParameter(inviteeFieldName).trim();
        		// The passcode is not trimmed, since spaces may be part of it.
        		String password = mRequest.getParameter(passwordFieldName);// can't trim
        		// verify the inputs
        		if (inviteeServerID == null || inviteeServerID.length() == 0) {
                    errors.put(inviteeFieldName, "BaseFieldError");
        			mXML = getAddXML(pending, inviteeServerID, password, errors);
        			return; // Force failure
        		}
        		if (password == null || password.length() == 0) {
                    errors.put(passwordFieldName , "BaseFieldError");
        			mXML = getAddXML(pending, inviteeServerID, password, errors);
        			return; // Force failure
        		}
        		// Validate that this server ID is a server - can't be done without
        		// trying to access it
        		DSServerID invitee = new DSServerID(inviteeServerID);
        		DSServer inviteeSvr = null;
        		try {
        			// The only way to tell whether the ID names a real server is to try to create
        			// a connection to it.
        			inviteeSvr = DSFactory.createServer(invitee);
        		} catch (DSException dse) {
        			errors.put(inviteeFieldName, "federation_invalidServerID");
        			mXML = getAddXML(pending, inviteeServerID, password, errors);
        			return; // Force failure
        		}
        		// Validate that the new member has federation enabled
        		if (inviteeSvr.isLicensed(44L) == false) {
        			errors.put(inviteeFieldName, "federation_notLicensed");
        			mXML = getAddXML(pending, inviteeServerID, password, errors);
        			return; // Force failure
        		}

        		// Invite the server
          		DSMSession mSession = mDSSession.getMSession();
                DSMAdminSession madmin = mSession.getAdminSession();
                madmin.enableJoinFederation(invitee, password);
            	mSession.close();

        		mResponse.sendRedirect(mDocumentBase + "jsp/admin/server/FederationListMembersPage.jsp?pending=" + pending);
                // After the redirect only a minimal XML block is needed, since this page is not
                // rendered again.
                mXML = getSmallXML();
                return;
        	}

        	// Check for cancel button
        	String cancel = mRequest.getParameter("cancel");
        	if (cancel != null && cancel.length() > 0) {
        		mResponse.sendRedirect(mDocumentBase + "jsp/admin/server/FederationListMembersPage.jsp?pending=" + pending);
                mXML = getSmallXML();
                return;
        	}
        	// Default - show the panel
        	mXML = getAddXML(pending, null, null, null);
        } catch(DSException e) {
            throw redirect(e);
        } catch(IOException ioe) {
        	throw redirect(ioe);
        }
    }

    /**
     * Override of super
     */
    protected void cleanup() {
        super.cleanup();
    }

    private String getSmallXML() {
    	// We are about to move to the next page, no need for the XML block
    	StringBuffer buf = new StringBuffer();
    	buf.append("<federationSettings heading=\"federation_addMember\" />");
    	return buf.toString();
    }

	private String getAddXML(boolean pending, String inviteeServerID, String password, HashMap errors) throws DSException {
    	// Get moderator name
    	DSServerID thisServerID = mDSSession.getServer().getID();
  		DSMSession mSession = mDSSession.getMSession();
        // The federation name is read from the moderator's server, which is reached through its
        // ID.
        DSServer moderatorDSServer = mSession.getServer(mSession.getModeratorID()); // fed/mod ID
    	String federationName = moderatorDSServer.getFederationName();
    	// Format the attributes appropriately
    	CharToEntityReference charToEntityReference = CharToEntityReference.getInstance();
    	StringBuffer buf = new StringBuffer();
    	// Assemble the member XML
    	buf.append("<federationSettings heading=\"federation_addMember\" applyName=\"newMember\" action=\"FederationAddMemberPage.jsp?pending=");
    	buf.append(pending);
    	buf.append("\"");
    	// Tell the calling page the locale
    	buf.append(" locale=\"");
    	buf.append(mLocale);
    	buf.append("\"");
    	// Send the federation name
    	if (mSession.isModerator(thisServerID)) {
    		buf.append(" moderator=\"");
    		buf.append(charToEntityReference.parse(federationName));
    		buf.append("\"");
    	} else if (mDSSession.isFederated()) {
    		buf.append(" member=\"");
    		buf.append(charToEntityReference.parse(federationName));
    		buf.append("\"");
    	}

    	// The error flag is set only when at least one field error was recorded.
    	if (errors != null && errors.isEmpty() == false)
       		buf.append(" error=\"true\"");
       	// The multi-server session is closed before the method returns; its values were already
       	// read above.
       	mSession.close();

    	buf.append(" >");

    	addInvitationInformation(buf, inviteeServerID, password, errors);
    	buf.append("</federationSettings>");
    	return buf.toString();
    }

    private void addInvitationInformation(StringBuffer buf, String inviteeServerID, String password, HashMap errors) {
        buf.append("<section label=\"federation_newMemberInfo\" help=\"federation_newMemberInfoHelp\" >");

        buf.append("<field name=\"");
        buf.append(inviteeFieldName);
        buf.append("\" label=\"federation_newMemberServer\" edit=\"true\" textarea=\"false\"");
        if (errors != null && errors.get(inviteeFieldName) != null) {
	        buf.append(" error=\"");
			buf.append((String)errors.get(inviteeFieldName));
			buf.append("\"");
        }
        // The entered server ID is placed back into the form so the user can correct it. The
        // passcode is never written back into the XML.
        if (inviteeServerID != null && inviteeServerID.length() > 0) {
        	buf.append(">");
        	// escape user input before placing it in the XML
        	buf.append(CharToEntityReference.getInstance().parse(inviteeServerID));
       	} else {
        	buf.append(">");
       	}
        buf.append("</field>");

        // Federation passcode
        buf.append("<field name=\"");
        buf.append(passwordFieldName);
        buf.append("\" label=\"federation_passcode\" edit=\"true\" textarea=\"false\" obscure=\"true\"");
        if (errors != null && errors.get(passwordFieldName) != null) {
	        buf.append(" error=\"");
			buf.append((String)errors.get(passwordFieldName));
			buf.append("\"");
        }
        buf.append(" />");

        buf.append("</section>");
    }
}
