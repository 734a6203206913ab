package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;

import java.util.ArrayList;

import javax.servlet.ServletException;

import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Applies membership changes from a group's Members page, or hands off to the member picker.
 */
public class ApplyMember implements WebCommand
{
	private static final String submitButton="ApplySubmit";
	private static final String memberButton="ChangeMembership";
	private static final String members="members";

    @Override
	public void run(WebRequest request) throws DSException, 
                                   DSWebInfoException,
                                   DSWebIncompleteException,
                                   DSWebException,
                                   ServletException
	{
		// Retrieve the target handle from the request
		DSHandle handle = request.getHandle();
		if (handle == null)
			throw new DSWebIncompleteException("handle");

		// Retrieve the target group object with no properties so that we can
		// chech to see if it exists
		DSObject group;
		group = request.getDSSession().makeEmptyObject(handle);
		if (group == null) {
			throw new DSWebInfoException("not_exist");
		}
		
		// If the user had hit SUBMIT button
		String applySubmit = request.getParameter(submitButton);
		String changeMembers = request.getParameter(memberButton);
		// Submit takes precedence over change-membership. With neither button set, nothing is sent
		// back.
		if (applySubmit != null)
		{
			// Get the selected member array
			String[] memberHandles = request.getParameterValues(members);
			// If we have no members, quietly ignore the request...
			if ((memberHandles == null) || (memberHandles.length == 0))
			{
				String[] args = {handle.toExternalForm(), "Members"};
				request.redirectTo("ServicesLib", args);
				return;
			}

			// separate the entries into those to add and those to remove

			ArrayList entriesToAdd = new ArrayList();
			ArrayList entriesToRemove = new ArrayList();

			// Construct array of DSAclEntry objects
			group.getAclEntries();
			for (int i = 0; i < memberHandles.length; i++)
			{
				DSHandle user = new DSHandle(memberHandles[i]);
					// A listed handle is added when a parameter named by that handle string is
					// present, and removed otherwise. Every listed handle therefore lands in
					// exactly one list.
					if (request.getParameter(memberHandles[i]) != null){
						entriesToAdd.add(new DSAclEntry( user, 127 ) );
				}else{
					entriesToRemove.add(new DSAclEntry( user, 127 ) );
				}
			}

			DSAclEntry[] addEntries = (DSAclEntry[])entriesToAdd.toArray(new DSAclEntry[entriesToAdd.size()]);
			group.modifyAclEntries(	addEntries,
									(DSAclEntry[])entriesToRemove.toArray(new DSAclEntry[entriesToRemove.size()]),
									false, false);

				// Remove session data so that we can recalculate the ACL list
				// and will not have corruption if the user were to bookmark
				String key = AclDataSet.createKey(handle);
				SessionDataManager.getInstance().
								remove(request.getId(), key);

				// Redirect back to the group's Members page in ServicesLib
				String[] args = {handle.toExternalForm(), "Members"};

				// The session ACL data has already been dropped, so the Members page reloads fresh
				// data.
				request.redirectTo("ServicesLib", args);
		}
		else if (changeMembers != null) {
			// Otherwise, we want to modify the membership, so here we go...
			request.forward("PickMemberForGroup/"+handle.toExternalForm());
		}
	}
}
