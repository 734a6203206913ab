/*
 * Applies one button press from the user/group picker to the object named by the request handle.
 * The picker's LinkChooser state is looked up by request id. Exactly one action runs, picked by
 * the first button parameter present: add, remove, sort, filter search, show all, show favorites
 * or apply. The chooser is flagged in use throughout and reset in a finally block. Apply writes
 * the chosen links and, for a group with multiple managers enabled, removes ACL entries of removed
 * members other than the owner. It then discards the chooser and forwards to ServicesLib; every
 * other action forwards back to the picker page.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.Chooser;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
Class to apply changes made in PickUserGroup.jhtml.
@see PickUserGroup
 */

public class ApplyPickUserGroup implements WebCommand
{
	/*
	* (non-Javadoc)
	*
	* @see jp.co.beltelio.docushare.amber.command.WebCommand#run(jp.co.beltelio.docushare.amber.WebRequest)
	*/

	public void run(WebRequest request) throws DSWebException, DSException,
			ServletException
	{
		DSHandle handle = request.getHandle();
		if (handle == null)
		{
			// A missing handle or a nonexistent object throws before any chooser state is touched.
			throw new DSWebIncompleteException("handle");
		}
		DSObject dsobj = request.getDSSession().getObject(handle,
				new DSSelectSet());
		if (dsobj == null)
		{
			throw new DSWebInfoException("not_exist");
		}
		String linkType = request.getParameter("linkType");
		// get object and link tyoe for which we are choosing
		SessionDataManager dataMgr = SessionDataManager.getInstance();
		// get key into session manager for this LinkChooser
		String key = LinkChooser.createKey();
		String id = request.getId();
		// The fixed chooser key together with the request id selects the state. If none is stored,
		// the method returns without forwarding.
		LinkChooser dataset = (LinkChooser) dataMgr.get(id, key);
		if (dataset != null)
		{
			try
			{
				dataset.setInUse(Chooser.true_string);
				String tabLink = request.getParameter("tabLink");
				String args[] = null;
				// These become path segments after redirectTo, such as "PickMemberForGroup/"
				// followed by the handle's external form and then tabLink.
				if (tabLink != null)
					args = new String[]
						{ handle.toExternalForm(), tabLink };
				else
					args = new String[]
						{ handle.toExternalForm() };
				String redirectTo = request.getParameter("redirectThisPage");
				if (redirectTo == null)
					redirectTo = "PickMemberForGroup";
				// came from "Down Arrow, Add button
				if (request.getParameterValues("DownArrowAdd") != null)
				{
					String[] addHandleStrings = request.getParameterValues("add_parents");
					if (addHandleStrings == null || addHandleStrings.length <= 0)
						;
					else
					{
						for (int i = 0; i < addHandleStrings.length; i++)
						{
							if (addHandleStrings[i].length() > 0)
								dataset.add(new DSHandle(addHandleStrings[i]));
						}
					}
				}
				// else if came from "Up Arrow, Remove" button
				else if (request.getParameterValues("UpArrowRemove") != null)
				{

					String[] removeHandleStrings = request.getParameterValues("remove_parents");
					if (removeHandleStrings == null || removeHandleStrings.length <= 0)
						;
					else
					{
						for (int i = 0; i < removeHandleStrings.length; i++)
						{
							if (removeHandleStrings[i].length() > 0)
								dataset.remove(new DSHandle(removeHandleStrings[i]));
						}
					}
				}
				// else if came from/remain in Sort button
				else if (request.getParameter("go_sort") != null)
				{
					if (dataset != null)
					{
						dataset.sort(request.getDSSession(), request.getParameter("sortBy"));
					}
				}
				// else if came from/remain in Filter button
				else if (request.getParameter("filter") != null)
				{

					String userString = request.getParameter("string_value1");
					dataset.setDisplayClass(request.getParameter("displayClass"));
					// get search List from all possibles
					DSSearchResultSet resultSet = null;
					// Subscriber links search with the extra receiveSubscriptions argument. The
					// result set is closed after the chooser is rebuilt from it.
					if ("subscriber".equals(linkType))
						resultSet = dataset.searchUsersGroups(request.getDSSession(),
								userString,
								"com.cymelia.docushare.receiveSubscriptions");
					else
						resultSet = dataset.searchUsersGroups(request.getDSSession(), userString);

					DSResultIterator resultIter = resultSet.iterator();
					dataset.initialize();
					dataset.initAllPossibles(dsobj, resultIter,
							request.getParameter("sortBy"));
					resultSet.close();
				}
				// else if came from/remain in "All..." button
				else if (request.getParameter("showAll") != null)
				{
					dataset.setDisplayClass(request.getParameter("displayClass"));
					dataset.initialize();
					dataset.initAllPossibles(dsobj, true,
								request.getParameter("sortBy"));

				} else if (request.getParameter("showFavorites") != null)
				{
					dataset.setDisplayClass(request.getParameter("displayClass"));
					DSObject[] collections = null;

					if ("subscriber".equals(linkType))
						collections = dataset.getFavorites(request.getDSSession(), dsobj,
								"com.cymelia.docushare.receiveSubscriptions");
					else
						collections = dataset.getFavorites(request.getDSSession(), dsobj);
					dataset.initialize();
					dataset.initAllPossibles(request.getDSSession(), collections,
							request.getParameter("sortBy"));
				}
				// else if came from "Apply" button, update parents
				else if (request.getParameter("apply") != null)
				{
					DSSession dsSession = request.getDSSession();
					// The links are updated first. For groups, the removed members are then read
					// back from the chooser to prune ACL entries.
					dataset.update ( dsSession, dsobj, linkType );

					if (dsobj.isTypeOf("Group"))
					{
						if (ConfigManager.getInstance().getDSConfig()
								.enableMultipleGroupManagers(request
										.getLoginPrincipal(), dsSession))
						{

							// special for Group, also remove the ACL entries
							// of removed members other than the Group owner
							ArrayList removeMembers = dataset.getRemove(dsSession);
							// Only the first entry equal to the owner's handle is dropped, so the
							// owner keeps its ACL entries. The break ends the loop right after the
							// index removal.
							if (removeMembers != null && removeMembers.size() > 0)
							{
								DSHandle ownerHandle = dsobj.getOwner(DSSelectSet.NO_PROPERTIES).getHandle();
								for (int i = 0; i < removeMembers.size(); i++)
								{
									if (ownerHandle.equals(removeMembers.get(i)))
									{
										removeMembers.remove(i);
										break;
									}
								}
								dsobj.removeAclEntries((DSHandle[]) removeMembers.toArray(new DSHandle[removeMembers.size()]), false, true);
							}
						}
					}

					// Removing the chooser after apply means a later request with this id finds no
					// state and forwards nowhere.
					dataMgr.remove(id, key);

					if (tabLink != null)
					{
						args = new String[]
							{ handle.toExternalForm(), tabLink };
					} else
					{
						args = new String[]
							{ handle.toExternalForm(), "Members" };
					}
					// Apply always forwards to ServicesLib with the handle plus tabLink, or
					// "Members" when tabLink is absent.
					redirectTo = "ServicesLib";
				}
				StringBuffer forwardBuf = new StringBuffer(redirectTo);
				for (int i = 0; i < args.length; i++)
				{
					forwardBuf.append("/");
					forwardBuf.append(args[i]);
				}
				request.forward(forwardBuf.toString());
			} finally
			{
				// The in-use flag is reset even when an action throws.
				dataset.setInUse(Chooser.false_string);
			}
		}

	}

}
