package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.CharToEntityReference;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSUserIdentityItem;
import com.cymelia.docushare.impl.util.DSURLInfo;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSWebServlet;

/**
 * This class handles the display of the list of server members and
 * serves the functionality that allows those lists to be administered.
 * Because both the server member list and the pending list must
 * support remove functionality, they are combined into one page.
 */
public abstract class FederationListMembersPage extends ServicePage
{

	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
	 	try
	 	{
	 		// save off the servlet path (and query string, if any)
	 		String newReturn = aRequest.getServletPath();
	 		// newReturn holds only the servlet path when there is no query string, and that
	 		// path is then stored as the last-page attribute.
	 		String queryString = aRequest.getQueryString();

	 		if (queryString != null)
	 			newReturn = newReturn + "?" + queryString;

			mHttpSession.setAttribute(FederationMembershipPage.lastPageKey, newReturn);

			// obtain page-specific request criteria
			String pendingParm = mRequest.getParameter("pending");
			boolean pending = false;

			if (pendingParm != null && pendingParm.length() > 0)
				pending = Boolean.valueOf(pendingParm).booleanValue();

			String removeFederation = mRequest.getParameter("removeFederation");

			if (removeFederation != null && removeFederation.length() > 0)
			{
				// user has requested leaving the active federation
				DSMSession mSession = mDSSession.getMSession();
				DSMAdminSession admin = mSession.getAdminSession();
				// This server leaves the federation, unlike removeMember, which acts on another
				// server by its ID.
				admin.leaveFederation();
		  		mSession.close();

				mResponse.sendRedirect(mDocumentBase + "jsp/admin/server/" + "FederationMembershipPage.jsp?refreshMenu=true");
  				return;
			}
			else
			{
				String cancelMembership = mRequest.getParameter("cancelMembership");

				if (cancelMembership != null && cancelMembership.length() > 0)
				{
					// user has requested server membership removal
					String serverId = mRequest.getParameter("cancelServer");
					// The cancelServer ID is removed from the applicant list when pending is true,
					// and from the member list otherwise. The listing below is built afterwards,
					// so it already reflects the removal.
					removeMember (serverId, pending);
				}

			}

			// retrieve member info
			mXML = getMemberXML(pending);
	 	}
	 	catch (IOException ioe)
	 	{
	 		throw redirect(ioe);
	 	}
	}

	protected void cleanup()
	{
	 	super.cleanup();
	}

	protected void removeMember (String serverID, boolean pending) throws DSException
	{
		// A missing or empty ID is a no-op, so a cancelMembership request without cancelServer
		// simply redisplays the list.
		if (serverID == null || serverID.length()  == 0)  return;  //nothing to do

		DSServerID removeServerID = new DSServerID (serverID);
		DSMSession mSession = mDSSession.getMSession();

		if (pending)//user was removing an applicant
		{
			DSMAdminSession admin = mSession.getAdminSession();
			admin.removeApplicant(new DSServerID(serverID) );
		}
		else
		{
			//user was removing an active member
			mSession.getAdminSession().removeFederationMember (removeServerID);
		}
		mSession.close();
	}

	protected String getMemberContact( DSUserIdentityItem contactInfo)throws DSException
	{
		return GenericUtil.getLongName(contactInfo.getLastName(),contactInfo.getFirstName(),
                    contactInfo.getUserLevel(),mDSSession);
	}

	/**
	 * Builds the XML for the member or pending list. Text values are passed through the entity
	 * converter. When this server is not federated, only an empty listing element is produced.
	 */
	protected String getMemberXML(boolean pending)
		throws DSException
	{
		// Get a converter instance
		CharToEntityReference toRef = CharToEntityReference.getInstance();
		DSMSession mSession = null;

		StringBuffer buf = new StringBuffer();

		buf.append("<federationListing label=\"");

		if (pending) {
			buf.append("FederationPendingMembersTitle\" pending=\"true\"");
		} else {
			buf.append("FederationListTitle\" pending=\"false\"");
		}

		buf.append(" locale=\"");
		buf.append(mLocale);
		buf.append("\" action=\"FederationListMembersPage.jsp?pending=");
		buf.append(pending);
		buf.append("\" ");

		if (mDSSession.isFederated())
		{
			// Get the moderator server
			mSession = mDSSession.getMSession();
			DSServerID moderatorID = mSession.getModeratorID();
			DSMAdminSession mAdminSession = mSession.getAdminSession();
			String federationName = null;
			try
			{
				DSServer dsServer = mSession.getServer(moderatorID);
				federationName = dsServer.getFederationName();
			}
			catch (DSException cantGetModerator )
			{
				//nothing... federation name stays null.
			}

			DSServerID thisServerID = mDSSession.getServer().getID();

			buf.append("moderatorServerID=\"");
			buf.append(moderatorID.toString());
			buf.append("\" ");

			if (federationName != null)
			{
                // The moderator attribute is set only when this server is itself the moderator.
                if (thisServerID.equals (moderatorID))
				{
	                buf.append("moderator=\"");		// overall moderator
	                buf.append(toRef.parse(federationName));
	                buf.append("\"  ");
                }

				buf.append("member=\"");
				buf.append(toRef.parse(federationName));
				buf.append("\" ");
			}

			buf.append(" >");
		 	DSServerID[] membersList = null;

			// Get an array of server IDs for the pending or member list
			if (pending)
			{
			    //pending list.
                if (thisServerID.equals (moderatorID))
				{
					membersList = mAdminSession.getApplicants();
					}
			}
			else
			{
			    //server member list
                membersList = mSession.getFederationMembers(0, true);
			}

			if (membersList != null)
			{
				DSServerID localServerID = mDSSession.getServer().getID();
				String contactName = null;

                // Each member gets its own error handling, so a failure on one server still writes
                // its serverID element and lets the loop continue.
                for (int i = 0; i < membersList.length; i++)
				{
					contactName = null;
					buf.append("<member ");

					try
					{
						DSServer memberServer = mSession.getServer(membersList[i]);

                        DSUserIdentityItem contactInfo = mAdminSession.getAdminContact (membersList[i]);

						// Create a redirect URL for the home page (href)
						String[] siteURL = getSiteURL(membersList[i], localServerID);

						String name = memberServer.getSiteName();

						// When no site name is available, the descriptive attributes are skipped
						// and only the ID and flags are written.
						if (name != null)
						{
							buf.append("name=\"");
	                    	buf.append(toRef.parse(name));
	                    	buf.append("\" description=\"");
	                    	buf.append(toRef.parse(memberServer.getSiteDescription()));
	                    	buf.append("\" ");

	                    	contactName = getMemberContact(contactInfo);

	                    	buf.append("contactAddr=\"");
	                    	buf.append(toRef.parse(contactInfo.getEmail()));
	                    	buf.append("\" ");

	                    	// Redirect the site URL
	                    	buf.append("url=\"");
	                    	// Index 0 is the clickthrough URL, or the plain home page when the
	                    	// member is this server.
	                    	buf.append(siteURL[0]);
	                    	buf.append("\" ");

	                    	// Don't redirect the home page URL
	                    	buf.append("homepage=\"");
	                    	buf.append(siteURL[1]);
	                    	buf.append("\" ");
						}
					}
					catch (DSException dse)
					{
						mLogger.error("Exceptiongetting member or invitee server information: " + dse.getMessage());
						if (mLogger.isTraceEnabled())
						{
						    mLogger.trace("Exception is getting member or invitee server information", dse);
						}
					}
					catch (RemoteException re)
					{
						re.printStackTrace();
						mLogger.error("Exception getting member or invitee server information: " + re.getMessage());
						if (mLogger.isTraceEnabled())
						{
						    mLogger.trace("Exception is getting member or invitee server information", re);
						}
					}

					// The serverID attribute is written for every member, even after an exception,
					// so the page can always address the member.
					buf.append("serverID=\"");
					buf.append(membersList[i].toString());

                    if (membersList[i].equals(moderatorID) )
					{
						buf.append("\" moderator=\"true\" ");
					}
					else
					{
						buf.append("\" moderator=\"false\" ");
					}

					if (pending)
					{
						buf.append(" invite=\"true\" pending=\"true\" ");
					}
					else
					{
						buf.append(" invite=\"false\" pending=\"false\" ");
					}

                    // If the current server is the moderator, it can remove the member
                    if (thisServerID.equals(moderatorID))
					{
						if (pending)
						{
							buf.append(" cancel=\"federation_cancelInvitation\"");
						}
						else
						{
							buf.append(" cancel=\"federation_remove\"");
						}
					}

					buf.append(">");
					if (contactName != null && contactName.length() > 0)
					{
						buf.append("<contactName>");
						buf.append(toRef.parse(contactName));
						buf.append("</contactName>");
                    }
					buf.append("</member>");
			    }
            }
            // The session is closed here only on the federated path, because mSession is set only
            // there.
            mSession.close();
		}
		else
			buf.append(" >");
		buf.append("</federationListing>");

		System.out.println("FederationListing=" + buf.toString());
		return buf.toString();
	}

	// Convenience method to return the DocuShare home page location
	// (e.g. http://server.example/docushare/dsweb).  If this is the local
	// server, just return its home page location.  Otherwise,
	// create a redirect through the current server to the target
	// server's home page.
	private String[] getSiteURL(DSServerID serverID, DSServerID localServerID)
		throws RemoteException, DSException
	{
		DSURLInfo urlInfo = DSWebServlet.getUrlInfo(serverID);
		String homePage = urlInfo.getHomePage();
		String siteUrl = null;

		// Create a redirect URL for the home page
		if (mDSSession.getServer().getID().equals(serverID))
		{
			siteUrl = homePage;
		}
		else
		{
			// This creates a uri like
			// "local docushare_command_location/clickthrough/remote_dsserverid?redirect=server_home_page"
			StringBuffer finalURL = new StringBuffer(DSWebServlet.getUrlInfo(localServerID).getCommandBase());
			finalURL.append("clickthrough/");
			finalURL.append(serverID.toString());
			finalURL.append("?redirect=");
			finalURL.append(homePage);
			siteUrl = finalURL.toString();
		}

		return new String[] { siteUrl, homePage };
	}
}
