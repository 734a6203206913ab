package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.HashMap;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Process Apply Add form that adds a child object to a collection.
 */
public class ApplyAddSubscription extends ApplyAdd
{
	/**
	 * Run Apply Add form that adds a child object to a collection.
	 *
	 * @param request the http servlet request
	 * @exception DSWebException error processing command
	 * @exception DSException DocuShare error
	**/
	public void run(WebRequest request)
	     throws DSWebException, DSException
	{
	        DSHandle newSubHandle = doApplyAdd(request);
		request.redirectTo("Services", newSubHandle.toString());

	}
	/**
	 * Do Apply Add form that adds a child object to a collection.
	 *
	 * @param request the http servlet request
	 * @return handle of new object
	 * @exception DSWebException error processing command
	 * @exception DSException DocuShare error
	**/
	public DSHandle doApplyAdd(WebRequest request)
		throws DSWebException, DSException
	    {  
		// The generated title is kept within this many characters; each piece is added only if it
		// still fits.
		int maxsize = 256;
		DSHandle handle = request.getHandle();
		if (handle == null) throw new DSWebIncompleteException("handle");

		String classname = request.getParameter("class");
		DSSession dssession = request.getDSSession();
		// Only these properties are selected; the title of the publisher is used later in the
		// generated title.
		DSObject publisher = dssession.getObject(handle, new DSSelectSet(new String[] {"title", "isRoot", "content_type"}));
       
		DSLoginPrincipal loginPrincipal = request.getLoginPrincipal();

		// an e-mail address is required
		String email = (String)loginPrincipal.get("email");
		// A subscription is refused when the login principal has no e-mail address, whether it is
		// null or empty.
		if (email == null || email.equals(""))
		{
			throw new DSWebInfoException("empty_address");
		}

		DSClass     dsclass     = dssession.getDSClass(classname);
		DSProperties	props     = createPrototype(request, dsclass);

		DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();

		// A title is built only when the request has no title parameter; an empty title parameter
		// is kept as it is.
		if (request.getParameter("title")==null) {
			StringBuffer newTitle = new StringBuffer();

			try {
				// For each label lookup that fails, the raw key is used in its place, so building
				// the title never fails on a missing label.
				newTitle.append(dsclass.getPropLabel("Subscription.period", dssession.getLocale()));
			} catch (Exception e) {
				newTitle.append("Subscription.period");
			}
			String period	= (String)(props.getPropValue("period"));
			newTitle.append(": ");
			try {
				newTitle.append(dsclass.getMenuDescLabel("Subscription.period", period, dssession.getLocale()));
			} catch (Exception e) {
				newTitle.append("Subscription.period.").append(period);
			}
			newTitle.append(", ");
			
			try {
				newTitle.append(dsclass.getPropLabel("Subscription.events", dssession.getLocale()));
			} catch (Exception e) {
				newTitle.append("Subscription.events");
			}

			newTitle.append(": ");
			String temp	= null;
			String[] events = (String[])(props.getPropValue("events"));
			for(int i=0;i<events.length;i++) {
				try {
					temp = dsclass.getMenuDescLabel("Subscription.events", events[i], dssession.getLocale()); 
					// An event label that would push the title past maxsize is skipped, but later,
					// shorter labels can still be added.
					if (newTitle.length()+temp.length()<maxsize) {
						newTitle.append(temp);
						newTitle.append(", ");
					}
				} catch (Exception e) {
					temp ="Subscription.events."+events[i]; 
					if (newTitle.length()+temp.length()<maxsize) {
						newTitle.append(temp);
						newTitle.append(", ");
					}
				}
			}
			String linkLabel = null;
			try {

				linkLabel = dssession.getLinkLabel("subscription",true,dssession.getLocale()); 
			} catch (Exception e) {
				linkLabel = "subscription.source";
			}
			if (linkLabel==null ) linkLabel = "subscription.source"; 
			temp = linkLabel +": "+ publisher.getTitle();
			if (newTitle.length()+temp.length()<maxsize) {
				newTitle.append(temp);
				newTitle.append(", ");
			}
			try {
				linkLabel = dssession.getLinkLabel("owner", false,dssession.getLocale()); 

			} catch (Exception e) {
				linkLabel = "owner.destination";
			}
			if (linkLabel==null ) linkLabel = "owner.destination"; 
			temp = linkLabel+": "+loginPrincipal.get("username"); 
			if (newTitle.length()+temp.length()<maxsize)newTitle.append(temp);
			// This truncates to exactly maxsize; the trailing ", " may remain when the owner part
			// was skipped.
			if (newTitle.length()>=maxsize)newTitle.setLength(maxsize);

			props.setPropValue("title", newTitle.toString());
		}

		validateProps(props);

		// The script and workflow checks apply only to this admin level when feature 23 is
		// enabled; otherwise those fields are not checked.
		if(loginPrincipal.isAdmin(7) && dssession.isEnabled(23L))
		{
			   //validate that if notification_action is a "script" or "workflow", the field is not empty
			    if (props.getPropValue("notification_action").toString().equals("script"))
				{
					Object script = props.getPropValue("script");
					if (script == null || script.toString().length() == 0) {
						throw new DSWebInfoException("empty_field", dsclass.getPropLabel("Subscription.script", dssession.getLocale()));
					}
				}
				else if (props.getPropValue("notification_action").toString().equals("workflow"))
				{
					Object workflow = props.getPropValue("workflow_name");
					if (workflow == null || workflow.toString().length() == 0) {
						throw new DSWebInfoException("empty_field", dsclass.getPropLabel("Subscription.workflow_name", dssession.getLocale()));
					}
				}
		}

		DSAclEntry[] inherited_acls = null;

		String inherit = request.getInherit();
		if (inherit != null) {
			if (inherit.equals("owner")) {
				// no ACL entries are passed on
				inherited_acls = new DSAclEntry[0];
			}
			else if (inherit.equals("restrictWrite")) {
				// The publisher's ACL entries are changed in place and then passed as the new
				// object's ACL.
				DSAclEntry[] parentAcl = publisher.getAclEntries();
				if (parentAcl != null) {
					for (int i=0; i<parentAcl.length; i++) {
						if (!parentAcl[i].principal.equals(dssession.getDomainPrincipal(1004)) &&
						    !parentAcl[i].principal.equals(dssession.getDomainPrincipal(1005)) &&
						    !parentAcl[i].principal.equals(request.getLoginPrincipalHandle())) {

							// Clear permission bits 1, 2 and 0x10 from principals
							// other than the two domain principals and the current user.
							parentAcl[i].permissions &= ~1;
							parentAcl[i].permissions &= ~2;
							parentAcl[i].permissions &= ~0x10;
						}
					}
					// When the publisher has no ACL, this stays null, just as it does when no
					// inherit option is given.
					inherited_acls = parentAcl;
				}
			}
		}

		DSHandle newSubHandle = dssession.createObject(props, "subscription", publisher,
						null, inherited_acls);
		
		// Add the current user as a recipient
		DSSubscription newobj = (DSSubscription)dssession.makeEmptyObject(newSubHandle);
		// The recipient is added after creation, so the subscription already exists if this call
		// fails.
		if (newobj!=null) newobj.addRecipient(loginPrincipal);

		// Success message
		HashMap user_msg = new HashMap();
		user_msg.put("provider"	, "Add");
		user_msg.put("type"		, "info");

		// The title is escaped before it goes into the success message, because it can contain
		// user input.
		user_msg.put("message",
		 	dsConfig.getMessage("dsadd.added",
			new Object[] { request.getCommandBase(),
					newSubHandle.toString(),
					AmberUtility.xss_safe_value(((String)props.getPropValue("title"))) },
			request.getLocale()));
		request.getVDFSession().set_user_msg(user_msg);

		return newSubHandle;   // used for redirect
	}
	
	/**
	 * Save custom properties from request params.
	 *
	 * @param request the http servlet request
	 * @param dssession DocuShare session
	 * @param classname name of the class whose properties are read
	 * @param parameterMap map receiving the non-empty values
	 * @exception DSException DocuShare error
	**/
	private void saveCustomProperties(WebRequest request,
					DSSession dssession,
					String classname,
					HashMap parameterMap)
	     throws DSException
	{
		// This method is private and is not called from this class.
		DSClass	dsclass	= dssession.getDSClass(classname);
		dsclass.createPrototype();

		DSPropDesc[] propDescs = dsclass.getPropDescs();
		for (int i = 0; i < propDescs.length ; i++) {
			if( ! propDescs[i].isSystem() ) {
				String propName = propDescs[i].getName();
				String value	= request.getParameter(propName);
				if( value != null && value.length() > 0) {
					parameterMap.put(propName, value);
				}
			}
		}

	}
}
