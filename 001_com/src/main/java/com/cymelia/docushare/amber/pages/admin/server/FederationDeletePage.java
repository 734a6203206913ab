package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSession;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin page for ending a federation, either fully through "confirm" or partially through
 * "partial", or for backing out through "cancel". The session and moderator fields are set on each
 * process call and are cleared in cleanup.
 */
public abstract class FederationDeletePage extends ServicePage
{
	private DSMSession mSession = null;
	private DSServerID moderatorID = null;
	private DSServer moderatorDSServer = null;

	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
	 	try
	 	{
	 		mSession = mDSSession.getMSession();

			moderatorID = mSession.getModeratorID();
			// moderatorDSServer is read by getFederationName and getFederationDescription, so
			// those only work after process has run this far.
			moderatorDSServer = mSession.getServer(moderatorID);

			String confirm = mRequest.getParameter("confirm");

			if (confirm != null && confirm.length() > 0)
			{
				// User has indicated that they really
				// want to end the federation.

				// save off the servlet path
				mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, aRequest.getServletPath());

				deleteFederation();

				mResponse.sendRedirect(mDocumentBase + "jsp/admin/server/" + "FederationMembershipPage.jsp?refreshMenu=true");
  				return;
			}
			else
			{
				String cancel = mRequest.getParameter("cancel");

				if (cancel != null && cancel.length() > 0)
				{
					// User has decided not to end the federation.

					// get the last page that was visited
					String returnHere = (String)mHttpSession.getAttribute(FederationMembershipPage.lastPageKey);

					// return to that page
					if (returnHere != null && returnHere.startsWith("/"))
					{
						returnHere = returnHere.substring(1);
					}

					// The current path is recorded only after the previous one has been read,
					// because otherwise the redirect would come back to this page.
					mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, aRequest.getServletPath());
					mResponse.sendRedirect(mDocumentBase + returnHere);
  					return;
				}
				else
				{
					String partial = mRequest.getParameter("partial");

					if (partial != null && partial.length() > 0)
					{
						// get the last page that was visited
						String returnHere = (String)mHttpSession.getAttribute(FederationMembershipPage.lastPageKey);

						// return to that page
						if (returnHere != null && returnHere.startsWith("/"))
						{
							returnHere = returnHere.substring(1);
						}
						mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, aRequest.getServletPath());

						// Members are removed before the redirect, so the redirect is not sent if
						// removal throws.
						partialDelete();//doesn't disolve federation, only removes members that are up.

						mResponse.sendRedirect(mDocumentBase + returnHere);
  						return;
					}
				}

			}
	 	}
	 	catch (IOException ioe)
	 	{
	 		throw redirect(ioe);
	 	}
	}

	protected void cleanup()
	{
	try {
	 	if (mSession != null)
			mSession.close();
	 	} catch(DSException e)
	 	{
	 		throw redirect(e);
	 	}
		// The field is cleared even when close was skipped because the session was null.
		mSession = null;
	 	super.cleanup();
	}

	protected boolean isModerator() throws DSException
	{
		boolean moderator = mSession.isModerator(mDSSession.getServer().getID());

		return moderator;
	}

	protected String getFederationName() throws DSException {
	String fedName = moderatorDSServer.getFederationName();
		return fedName;
	}
	protected String getFederationDescription() throws DSException {
	String fedDescription = moderatorDSServer.getFederationDescription();
		return fedDescription;
	}

	/**
	 * Returns the IDs of members that are down. As a side effect it stores the IDs of members that
	 * are up in the HTTP session, and partialDelete reads that list. This method must therefore
	 * run on an earlier request, or partialDelete will find no list.
	 */
	protected String[] getNonConnectedMembers() throws DSException
	{
		DSServerID[] membersUp = mSession.getFederationMembers(1, false);
		DSServerID[] allMembers = mSession.getFederationMembers(0, false);
		ArrayList downMembers = new ArrayList();

		String[] upMembers = new String[membersUp.length];
		int currUpMembers = 0;
		// When the two counts match, every member is treated as up and no membership lookup is
		// done.
		if (membersUp.length != allMembers.length)//check first if there are members that are down
		{
			for (int i = 0; i < allMembers.length; i++) // loop through all members
			{
				DSServerID currMember = allMembers[i];
				if (!isMemberUp(membersUp, currMember))//if not up, add it to the down lists...
				{
					downMembers.add(currMember.toString() );
				}
				else
				{
					// upMembers is sized from membersUp, so this only fits if every member found
					// up in allMembers is also in membersUp.
					upMembers[currUpMembers++] = currMember.toString();
				}
			}
		}
		else
		{
			for (int i = 0; i < allMembers.length; i++) // all members are up
			{
				upMembers[currUpMembers++] = allMembers[i].toString();
			}
		}

		//put the membersUp we have obtained in the session for the partial delete. That way, safe identifiers can be passed
		//  for up servers.
		mHttpSession.setAttribute (FederationDeletePage.class.getName() + ".UpMembers", upMembers);

		return (String[])downMembers.toArray(new String[downMembers.size()] );
	}

	private boolean isMemberUp(DSServerID[] membersUp, DSServerID member) {
		//returns true if member is up, false otherwise
		for (int i = 0; i < membersUp.length; i++)
		{
			if (member.equals (membersUp[i] ) ) return true;
	    }
	    return false;
	} //isMemberUp

	private void deleteFederation() throws DSException {
		DSMAdminSession madmin = mSession.getAdminSession();

	    // Up members are removed first. Members that are down cannot be reached and are left to
	    // the federation-level delete.
	    partialDelete();//remove all members that are up

		madmin.deleteFederation();	//all servers except the ones who are down have been deleted at this point
										//so delete the federation.
	} //deleteFederation


	private void partialDelete() throws DSException
	{
		DSMAdminSession madmin = mSession.getAdminSession();

		// This list was stored by getNonConnectedMembers and holds string IDs rebuilt into
		// DSServerID below.
		String[] upMembers = (String[] )mHttpSession.getAttribute (FederationDeletePage.class.getName() + ".UpMembers");

		for (int i=0;i<upMembers.length;i++) {
			madmin.removeFederationMember (new DSServerID(upMembers[i] ) );
		}
	}//partialDelete

}
