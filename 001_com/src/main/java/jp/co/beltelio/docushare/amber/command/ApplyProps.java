/*
 * Applies the property edits from a POST request to the object named by the request handle, then
 * redirects to that object's page or, for XML posts, returns its property document marked edited.
 * doApplyProps loads the object, updates global-root status, checks max_versions on documents and
 * lets setProperties validate and copy each writable property from the request parameters.
 * Ordinary objects are changed in place and saved; for records, setProperties fills
 * recordEditPropMap, which doApplyProps then submits through the records-management session. On an
 * object conflict, the XML path reports the last modifier of the object caught in a one-slot
 * array.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import jp.co.beltelio.docushare.amber.object.Restful;

import org.jdom.Document;
import org.jdom.Element;

public class ApplyProps implements WebCommand, XMLPostable
{
    /**
     * Pending changes for record objects, keyed by property name, where a null value means clear
     * the property. As an instance field it keeps its entries between calls on the same command
     * instance; setProperties fills it and doApplyProps submits it.
     */
    Map recordEditPropMap = new HashMap();
    private DSLogger mLogger =  DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    /**
     * XML aspect of ApplyProps
     */
    public Document xmlPost (XMLWebRequest req)
        throws DSWebException, com.cymelia.docushare.DSException {
        // Runs the same apply logic as run, but returns the object's "/properties" document with
        // edited="true" instead of redirecting. Only error code 62 becomes a conflict document;
        // any other DSException is rethrown to the caller.
        Document xml = null;

        /**
         * thunk is used to pass the dsobj back in the case of an Object Conflict.
         */
        DSObject[] thunk = {null};
        int code = 0;

        try {
            // doApplyProps puts the loaded object into thunk[0] before it saves, so the catch
            // block below can still name the last modifier when the save fails with a conflict.
            Restful r = (Restful) req.getVDFObject(doApplyProps(req,thunk));
            xml = r.get("/properties");
            xml.getRootElement().setAttribute("edited", "true");
        }
        catch (com.cymelia.docushare.DSException ex) {
            code = ex.errorCode;
            switch (code) {
                case 62: // object conflict
                    // thunk[0] is still null if the exception came before the object was loaded;
                    // in that case makeConflictDocument only sets the conflict flag.
                    xml = makeConflictDocument(req,thunk[0]);
                    break;
                default:
                    throw ex;
                }
            }
        return xml;
    }

    /**
     * Makes the XML object for an Object Conflict
     *
     * @param      req             the XML request whose document is returned
     * @param      obj             the conflicting object, may be null
     * 
     */
    private Document makeConflictDocument (XMLWebRequest req, DSObject obj)
        throws com.cymelia.docushare.DSException {
        // The reply is the request's own posted XML document, changed in place, so the client gets
        // back what it sent plus the conflict attributes.
        Document doc = req.getXML();
        Element root = doc.getRootElement();
        String modifiedByUserName = null;
        String modifiedBy = null;
        root.setAttribute("conflict", "true");
        // Removing "edited" means the reply never carries both flags, even if the posted document
        // already had that attribute.
        root.removeAttribute("edited");
        if (obj != null) {
            // The select set asks only for username, the one property read from the modifier
            // besides its handle.
            DSUser user = (DSUser) obj.getModifiedBy(new DSSelectSet("username"));
            if (user != null) {
                root.setAttribute("modifiedBy", user.getHandle().toString());
                root.setAttribute("modifiedByUserName", user.getUserName());
            }
        }
        return doc;
    }

    /**
     * Standard version of ApplyProps. 
     *
     * @param      request             the WebRequest
     */
    public void run (WebRequest request) throws com.cymelia.docushare.DSException, DSWebException
    {
        // The redirect target is the request handle itself, which doApplyProps returns unchanged
        // after the edit.
        request.redirectTo("Services", doApplyProps(request).toExternalForm());
    }

    private DSHandle doApplyProps(WebRequest request) throws DSWebException, com.cymelia.docushare.DSException {
        // A null thunk tells doApplyProps that the caller does not need the loaded object for
        // conflict reporting.
        return doApplyProps(request, null);
    }

    /**
     *
     * @param      request             the WebRequest
     * @param      thunk               a handle to the DSObject, used during Object Conflict
     *
     */
     private DSHandle doApplyProps(WebRequest request, DSObject[] thunk) 
        throws DSWebException, com.cymelia.docushare.DSException {
        DSHandle handle = request.getHandle();

        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        // The method name is lowercased before the check, so both "GET" and "get" are rejected;
        // every other method goes on to apply changes.
        if (request.getHttpRequest().getMethod().toLowerCase().equals("get")) {
            throw new DSWebSystemException(MessageDB.get("vdf_evaluate.no_such_method", request.getLocale()));
        }
        DSSession session = request.getDSSession();
        // The object is loaded with no properties; setProperties later reads only the ones it
        // needs through dsobj.get.
        DSObject dsobj = request.getVDFSession().getDSObject(handle, DSSelectSet.NO_PROPERTIES);
        if (thunk != null) {
            thunk[0] = dsobj;
        }
        // Special permission required to make an object a global root.
        if (session.isAdmin(18)) {
            String param = request.getParameter("isRoot");
            // new Boolean(String) is true only for "true" in any letter case, so when this branch
            // runs, a missing or empty isRoot parameter removes root status from a current root.
            boolean setAsRoot = (new Boolean(param)).booleanValue();
            boolean isRoot = session.isRootObject(dsobj);
            DSAdminSession adminSession = session.getAdminSession();
            // The admin session is called only when the requested state differs from the current
            // one, so sending the current value changes nothing.
            if (setAsRoot && !isRoot) {
                adminSession.addRoot(dsobj);
            } else if (!setAsRoot && isRoot) {
                adminSession.removeRoot(dsobj);
            }
        }

        // set the properties of the object if max_versions
        // is greater than zero
        if (dsobj.isTypeOf("Document")) {
            try {
                // A missing or non-numeric value makes parseInt throw NumberFormatException, which
                // is ignored below. Only a parsed value of zero or less, e.g. "0" or "-3", stops
                // the request.
                int max_versions = Integer.parseInt(request.getParameter("max_versions"));
                if (max_versions <= 0) {
                    String max_versions_label = "max_versions";
                    try {
                        // If the label lookup fails, the error message falls back to the raw name
                        // "max_versions".
                        max_versions_label = dsobj.getDSClass().getPropLabel("max_versions", request.getLocale());
                    } catch (com.cymelia.docushare.DSException dsex2) {}
                    throw new DSWebInfoException("greater_than_zero", max_versions_label);
                }
            } catch (NumberFormatException nfe2) {
                // ignore any other error, just proceed with setting the properties
            }
        }
        // setProperties validates and, for ordinary objects, writes each property to dsobj; for
        // records it only fills recordEditPropMap. Nothing is stored until the branch below runs.
        boolean modified = setProperties(request, dsobj);
        if (modified) {
            if (dsobj.getIsRecord()) {
				// record properties are changed through the records management session
		         DSLoginPrincipal loginPrincipal = request.getLoginPrincipal();
		         // Record changes are submitted only when the map has entries and the login
		         // principal holds records-management role 1; otherwise nothing is submitted and
		         // no error is raised.
		         if (!recordEditPropMap.isEmpty() && loginPrincipal.hasRMRole(1)) {
		              session.getRMSession().submitRecordPropertyChange(dsobj.getHandle(), recordEditPropMap);
		         }
            } else {
                // A nonzero transaction token is passed to save as a Date built from the token as
                // milliseconds; zero takes the plain save.
                long tran = request.getTransactionToken();
                if (tran != 0) {
                    dsobj.save(new Date (tran));
                } else {
                dsobj.save();
                }
            }
        }

		// Change membership setting of groups
		if (dsobj instanceof DSGroup){
			// The membership setting is applied after the property save, and only when
			// changeMembership is present and differs from orig_changeMembership.
			String changeMembership = request.getParameter("changeMembership");
			String orig = request.getParameter("orig_changeMembership");
			if (changeMembership != null && !changeMembership.equals(orig)){
				try{
					if (changeMembership.equals("owner")) {
						// "owner" removes the ACL entry for the request handle, which is this
						// group's own handle; any other value adds or modifies that entry with
						// permission code 14.
						DSHandle[] l2d = {request.getHandle()};
                        dsobj.removeAclEntries(l2d, false, false);
					}else {
						DSAclEntry[] l2a = {new DSAclEntry(request.getHandle(), 14)};
                        dsobj.modifyAclEntries(l2a, null, false, false);
					}
				}catch (com.cymelia.docushare.DSException e){
					// Any ACL failure is reported as not_exist, and the original exception is
					// dropped.
					throw new DSWebInfoException("not_exist");
				}
			}
		}

        return handle;
    }

    /**
     * Walks the class's property descriptors and, for each writable one that has a same-named
     * request parameter, validates the value and writes it to dsobj or, for records, to
     * recordEditPropMap. Properties without a parameter are left untouched, so a partial form
     * edits only what it sends. Returns true if at least one change was recorded.
     */
    protected boolean setProperties(WebRequest request, DSObject dsobj) throws com.cymelia.docushare.DSException, DSWebException {

        DSClass cls = null;
        DSPropDesc[] propDescs = null;
        try {
            cls = dsobj.getDSClass();
            propDescs = cls.getPropDescs();
        }
        catch (com.cymelia.docushare.DSException dsex) {
            // A failure to read the class or its descriptors is rethrown as a system error that
            // keeps the original exception as its cause.
            throw new DSWebSystemException(dsex.getMessage(), dsex);
        }
        DSSession session = request.getDSSession();

        // For subscriptions, choosing the script or workflow action requires the matching field to
        // be non-empty; the error message names that field's localized label.
        if (session.isAdmin(7) &&
            session.isEnabled(23L) &&
            (dsobj instanceof DSSubscription)) {
            String notificationAction = request.getParameter("notification_action");
            if (notificationAction != null) {
                if (notificationAction.equals("script")) {
                    String script = request.getParameter("script");
                    if (script == null || script.length() == 0) {
                        throw new DSWebInfoException("empty_field", cls.getPropLabel("Subscription.script", session.getLocale()));
                    }
                } else if (notificationAction.equals("workflow")) {
                    String workflowName = request.getParameter("workflow_name");
                    if (workflowName == null || workflowName.length() == 0) {
                        throw new DSWebInfoException("empty_field", cls.getPropLabel("Subscription.workflow_name", session.getLocale()));
                    }
                }
            }
        }

        /* remember the routing template id and add_as_draft values.
           If add_as_draft is true while no routing template id is set,
           we throw a DSWebException. */
        Object save_routing_template_id = null;
        // These hold the last seen routing_template_id and add_as_draft values, whether changed or
        // not, so the check after the loop can reject a draft that has no routing template.
        Object save_add_as_draft = null;
        boolean modified = false;
        for (int i = 0; i < propDescs.length; i++) {
            // Read-only descriptors are skipped, so no request parameter can change them.
            if (!propDescs[i].isReadOnly()) {                         
                String propName = propDescs[i].getName();
                if (propName.equals("isRoot") || // global root set separately
                    propName.equals("last_whats_new")) { // never permit change
                    continue;
                }
                Object value = null;
                boolean propValueSet = false;
                String thisValue = request.getParameter(propName);
                // thisValue only tests whether the parameter was sent; the value actually used is
                // read again below, in a way that depends on the descriptor.
                if (thisValue == null) { // means parameter not passed
                    continue; 
                } else {
                    if (propDescs[i].isMultiValued()) {
                        // Each value is trimmed; for type 20, the "b_l_a_n_k" token and empty
                        // strings are also dropped. For example, ["a ", "b_l_a_n_k", ""] becomes
                        // ["a"]. For other types, empty strings are kept.
                        String[] temp = request.getParameterValues(propDescs[i].getName());
                        List newtemp = new ArrayList();
                        if ( temp != null)
                        {
                            for (int k = 0; k<temp.length; k++) {
                                temp[k] = temp[k].trim();
                                if (propDescs[i].getType() == 20) {  //strip blank tokens
                                    if (temp[k].equals("b_l_a_n_k")||temp[k].length() == 0) {continue;}
                                }
                                    newtemp.add(temp[k]);
                            }
                            // a required multi-valued property must keep at least one entry
                            if (newtemp.size() > 0) {
                                value = (String[])newtemp.toArray(new String[newtemp.size()]);
                            } else {
                                    // A list left empty becomes a zero-length array, not null, so
                                    // it skips the deletion branch and takes the write path below.
                                    value = new String[0];
                                    if (propDescs[i].isRequired()) {
                                        throw new DSWebIncompleteException(propName);
                                }
                            }
                        }
                    } else {
                        // A required single-valued type-20 property that was submitted as the
                        // "b_l_a_n_k" token is treated as missing.
                        if (propDescs[i].isRequired() && propDescs[i].getType() == 20) {
                            String temp = request.getParameter(propDescs[i].getName());
                            if (temp != null && temp.equals("b_l_a_n_k")) {
                                throw new DSWebIncompleteException(propName);
                            }
                        }
                        // The overload that takes a descriptor returns a typed value; a null
                        // result takes the deletion branch below.
                        value = request.getParameter(propDescs[i]);
                    }
                    Object oldValue = dsobj.get(propDescs[i].getName());
                    if (value == null) {
                        // deleted property
                        int type = propDescs[i].getType();
                        // A null value clears the property only for types 4, 1 and 2, and only
                        // when an old value exists; for other types, a null value changes nothing.
                        if ((type == 4) || (type == 1) || (type == 2)) {
                            if (oldValue != null) {
								if (dsobj.getIsRecord()) {
				                   recordEditPropMap.put(propName, null);
								} else {
                                safeSet (dsobj, propName, null);
								}
                                modified = true;
                            }
                        }
                    } else { // value is not null
                        // An empty string for a required property is rejected as incomplete before
                        // any other checks run.
                        if ((value != null) && (value.equals("")) && (propDescs[i].isRequired())) {
                                throw new DSWebIncompleteException(propName);
                        } else {
                            // For type 21, a blank string leaves the stored value as it is.
                            if  (value == null || (propDescs[i].getType() == 21 && value instanceof java.lang.String && ((String)value).trim().equals(""))) {
                                continue;
                            }
                            /*
                             * Store emailAlias of Collection/Group and email of User in lower case
                             */
                             if ( ((propName.equals("emailAlias")) && dsobj.isTypeOf("Group")) ||
                                  ((propName.equals("emailAlias")) && dsobj.isTypeOf("Collection")) ||
                                   (propName.equals("email") && dsobj.isTypeOf("User"))) {
                                 value = ((String)value).toLowerCase();
                             }
                            // an empty string for a property without a value is not set
                            try {
                                // Casting a non-String value throws ClassCastException, and the
                                // empty catch absorbs it, so typed and array values go straight on
                                // to the comparison.
                                if ((value != null) && (((String)value).length() == 0) && oldValue == null) {
                                    // skip setting the new prop
                                    continue;
                                }
                            } catch (Exception e) {}

                            // An unchanged value skips the write, but the routing values are still
                            // recorded here, because continue bypasses the assignments at the end
                            // of the loop.
                            if (oldValue != null && oldValue.equals(value)) {
                                if (propName.equals("routing_template_id")) {
                                    save_routing_template_id = value;
                                }
                                if (propName.equals("add_as_draft")) {
                                    save_add_as_draft = value;
                                }
                                continue;
                            }

                            // special case clear for some types
                            if ("".equals(value) && propDescs[i].getType() == 20) {
                                // An empty string for type 20 reaches this point only when an old
                                // value exists, so turning it into null clears that value.
                                value = null;
                            }
                            if (dsobj instanceof DSUser) {
                                if (propName.equals("last_name") || propName.equals("first_name")) {
                                    // The title is rebuilt from both name parameters whenever
                                    // either name changes. createTitle returns null for an empty
                                    // last name, and the title is then left as it is; the name
                                    // itself is still written further down.
                                    String last_name = request.getParameter("last_name");
                                    String first_name = request.getParameter("first_name");
                                    String title = createTitle(last_name, first_name, request.getLocale());
                                    if (title != null) {
										if (dsobj.getIsRecord()) {
						                recordEditPropMap.put("title", title);
										} else {
                                        safeSet (dsobj, "title", title);
										}
                                    }
                                } else if (propName.equals("canDeclareIfContributor") && session.isAdmin(4)) {
                                    // set through the admin session instead of as a property
                                    DSAdminSession adminSession = session.getAdminSession();
                                    DSHandle[] object = {dsobj.getHandle()};
                                    // This flag is set through the admin session for this user's
                                    // handle, and continue skips the generic write, so it does not
                                    // count toward modified.
                                    adminSession.setUserContributorDeclareEnable(object,(Boolean)value);
                                    continue;
                                } else if ("homeSpace".equals(propName)) {
                                    if (" ".equals((String)value)) value = " ";
                                    ((DSUser)dsobj).setHomeSpace((String)value);
                                    // propValueSet stops the generic write below from setting
                                    // homeSpace a second time, but the change still counts as
                                    // modified.
                                    propValueSet = true;
                                }
                            } else if (dsobj.isTypeOf("Collection")) {
                                String sort_order = request.getParameter("sort_order");
                                // This matches whenever the current property's value equals the
                                // sort_order parameter, including when sort_order itself changes.
                                // It drops the cached paged bean and resets this collection's sort
                                // paging value.
                                if (value != null && value.equals(sort_order)) {
                                    // drop the cached paged object bean for this request
                                    SessionDataManager mgr = SessionDataManager.getInstance();
                                    mgr.remove(request.getId(), "paged_object_bean");
                                    //reset paging session attributes
                                    request.getVDFSession().setPagingValue(dsobj.toString(),"Paging","sort","");
                                }
                                if (propName.equals("emailAlias")) {
                                    try {
                                            // The alias must have a valid email form and be unique
                                            // across the admin session; any DSException from these
                                            // checks is reported as server_unavailable. The Group
                                            // and Workspace branches below repeat these same
                                            // checks.
                                            if (!CommandUtil.isValidEmailForm(value , true)) {
                                                throw new DSWebInfoException("invalid_alias_format");
                                            }
                                            if (!CommandUtil.isUnique(request.getAdminSession() , propName , value)) {
                                                System.out.println ("setProperties() failed on check unique collection " + value);
                                                throw new DSWebInfoException("alias_already_exist");
                                            }

                                    } catch (com.cymelia.docushare.DSException e) {
                                        throw new DSWebInfoException("server_unavailable");
                                    }
                                }
                            } else if (dsobj.isTypeOf("Group") &&
                                       propName.equals("emailAlias")) {
                                try{
                                    if (!CommandUtil.isValidEmailForm(value , true)) {
                                        throw new DSWebInfoException("invalid_alias_format");
                                    }
                                    if (!CommandUtil.isUnique(request.getAdminSession() , propName , value)) {
                                        System.out.println ("setProperties()failed to check unique group " + value);
                                        throw new DSWebInfoException("alias_already_exist");
                                    }
                                }catch (com.cymelia.docushare.DSException e) {
                                    System.out.println ("setProperties() caught " + e.toString());
                                    throw new DSWebInfoException("server_unavailable");
                                }
                            } else if (dsobj.isTypeOf("Workspace") &&
                                       propName.equals("emailAlias")) {
                                try {
                                    if (!CommandUtil.isValidEmailForm(value , true)) {
                                        throw new DSWebInfoException("invalid_alias_format");
                                    }
                                    if (!CommandUtil.isUnique(request.getAdminSession() , propName , value)) {
                                        System.out.println ("setProperties()failed to check unique workspace " + value);
                                        throw new DSWebInfoException("alias_already_exist");
                                    }
                                } catch (com.cymelia.docushare.DSException e) {
                                    System.out.println ("setProperties() caught " + e.toString());
                                    throw new DSWebInfoException("server_unavailable");
                                }

                                /*
                                 * A num_repeat of "0" for an Event is replaced by 1.
                                 */
                            } else if (dsobj.isTypeOf("Event")) {
                                // toString makes the check work whether the value arrives as an
                                // Integer or a String; for example, "0" is stored as 1.
                                if (propName.equals("num_repeat") && value.toString().equals("0")) {
                                    value = new Integer(1);
                                }
                             }
                            // Reaching this point means the value passed every skip check above
                            // and differs from the stored one.
                            modified = true;
							if (dsobj.getIsRecord()) {
		                   	    recordEditPropMap.put(propName, value);
							} else {
		                  	    if (!propValueSet) safeSet(dsobj, propName, value);
							}
                        }
                    }
                }
                // Reached only when no continue fired, so the null result of a deletion also
                // replaces the remembered value.
                if (propName.equals("routing_template_id")) {
                    save_routing_template_id = value;
                }
                if (propName.equals("add_as_draft")) {
                    save_add_as_draft = value;
                }
            }
        } // for

        // The office integration opt-out is an instance property of the user;
        // it is added when it does not exist yet and is being turned on.
        if (dsobj instanceof DSUser) {
            // The opt-out parameter is handled outside the descriptor loop because the property
            // may not exist on the user yet.
            String thisValue = request.getParameter("dsOptOutOfficeIntegration");
            if (thisValue != null) {  // if no such parameter, don't operate on field
                try
                {
                    if (dsobj.getPropDesc("dsOptOutOfficeIntegration") != null) {
                        Boolean propValue = (Boolean)dsobj.get("dsOptOutOfficeIntegration");
                        // An existing property is rewritten only when its stored value is non-null
                        // and differs from the parsed parameter; a null stored value is left as it
                        // is.
                        if ((propValue != null) && (propValue.booleanValue() != Boolean.parseBoolean(thisValue))) {
                            dsobj.set("dsOptOutOfficeIntegration", Boolean.valueOf(thisValue));
                            modified = true;
                        }
                    }
                    else {
                        if (Boolean.parseBoolean(thisValue)) {
                            DSPropDesc propDesc = new DSBooleanPropDesc("dsOptOutOfficeIntegration", "User", true, false, false, true, false, true, false, false, false);
                            propDesc.setIsInstance(true);
                            dsobj.addInstanceProperty(propDesc, Boolean.valueOf(thisValue), false);
                            modified = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the opt-out handling is printed and swallowed, so the rest of
                    // the edit still goes ahead.
                    e.printStackTrace();
                }
            } // if thisValue != null
        }

        // For example, add_as_draft true with routing_template_id missing, null or 0 is rejected.
        // The throw comes after the in-memory writes but before doApplyProps saves, so nothing is
        // stored.
        if ((save_routing_template_id == null || ((Integer)save_routing_template_id).intValue() == 0) &&
            (save_add_as_draft != null && ((Boolean)save_add_as_draft).booleanValue())) {
            throw new DSWebInfoException("routing_slip_interaction_error");
        }

        // The view paging value for this object's handle is removed on every call, whether or not
        // anything changed.
        request.getVDFSession().removePagingValue(dsobj.getHandle().toString(),"Paging","view");

        return modified;
    }

    /**
     * An IllegalArgumentException from set is rethrown with the object's handle, the property name
     * and the value as text; a null value gives "", because its toString failure is caught.
     */
    private void safeSet (DSObject dsobj, String name, Object value) throws com.cymelia.docushare.DSException, DSWebInvalidPropertyException {
        try {
            dsobj.set(name, value);
        } catch (IllegalArgumentException iex) {
            String v = "";
            try {
                v = value.toString();
            } catch (Exception eex) {;}
            throw new DSWebInvalidPropertyException(dsobj.getHandle(), name, v, iex);
        }
    }

    /**
     * For example, ("Smith", "Anna") gives "Anna Smith" and ("Smith", null) gives "Smith"; a null
     * or empty last name gives null whatever the first name is. The locale is not used.
     */
    public String createTitle (String lastName, String firstName, Locale locale)
    {
        String title = null;

        if (lastName == null || lastName.length() == 0) {
            title = null;
        } else {
            if (firstName == null || firstName.length() == 0) {
                return lastName;
            }
            StringBuffer buf = new StringBuffer();
            buf.append(firstName);
            buf.append(" ");
            buf.append(lastName);

            return buf.toString();
        }
        return null;
    }
}
