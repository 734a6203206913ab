/*
 * Creates a Group object from a web form and then redirects to it. run calls doApplyAdd, which
 * builds the property set from the request, normalizes the domain, validates it and creates the
 * group through the session. It can then add a self ACL entry and add the logged-in principal as a
 * member. Both of those steps need the new handle, so they run only after creation. run then
 * redirects to the page named in vdf_results, or to Services, passing the handle's external form.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyAddGroup extends ApplyAdd
{

	public void run( WebRequest webr )
			throws DSWebException, DSException
	{
		DSHandle newGroupHandle = null;
		newGroupHandle = doApplyAdd( webr );

		// vdf_results names the page to return to. When it is absent the user lands on the new
		// group's Services page.
		String vdfResult = webr.getParameter("vdf_results");

		if (vdfResult == null)
		{
			webr.redirectTo("Services", newGroupHandle.toExternalForm());
		}
		else
		{
			/*
			 * If possible this should return us to where we started out from
			 * before we went to create a new group.
			 */
			webr.redirectTo(vdfResult, newGroupHandle.toExternalForm());
		}
	}


	public DSHandle doApplyAdd( WebRequest webr ) throws DSWebException, DSException {

			DSSession dssession = webr.getDSSession();

			DSClass dsclass = dssession.getDSClass("Group");
			DSProperties props = ApplyAddGroup.createPrototype(webr, dsclass);
			props.setPropValue("title", props.getPropValue("title"));

			String domain = webr.getParameter("domain");

			// A missing domain, an empty one and the literal "none" all store a null domain.
			if (domain == null || domain.equals("") || domain.equals("none"))
				props.setPropValue("domain", null);
			else
				props.setPropValue("domain", domain);

			validateProps(props);

			DSHandle newGroupHandle = null;
			try {
				// An authentication exception from createGroup is reported to the user as
				// group_already_exist; other DSExceptions propagate.
				newGroupHandle = dssession.createGroup(props, null);
			} catch (DSAuthenticationException e) {
				throw new DSWebInfoException("group_already_exist");
			}

			String membership = webr.getParameter("changeMembership");

			if (membership != null && membership.equals("member")) {
				DSObject dsobj = dssession.makeEmptyObject(newGroupHandle);

				try {
					// Grant the group permissions 14 on itself.
					DSAclEntry[] acl = { new DSAclEntry(
							newGroupHandle, 14) };
					dsobj.modifyAclEntries(acl, null, false, false);
				} catch (DSException e) {
					// Any DSException while changing the ACL is shown as not_exist, even though
					// the group already exists by then.
					throw new DSWebInfoException("not_exist");
				}

			}

			String addMe = webr.getParameter("addMe");
			// Only the exact value "yes" adds the logged-in principal to the new group's
			// membership link.
			if (addMe != null && addMe.equals("yes")) {
				DSObject newGroupObj = dssession.makeEmptyObject(newGroupHandle);
				newGroupObj.addDestination("membership",
						dssession.makeEmptyObject(webr.getLoginPrincipalHandle()));
			}

			return newGroupHandle;

	}

}
