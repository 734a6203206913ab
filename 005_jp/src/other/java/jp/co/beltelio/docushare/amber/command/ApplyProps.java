/*
 * Applies submitted form values to a repository object's properties, reached either through run,
 * which redirects to the Services view, or through xmlPost, which answers with an XML properties
 * document. Both go through doApplyProps, which refuses GET requests, loads the object, may change
 * its root status and checks max_versions. It then calls setProperties and either saves the object
 * or, for records, submits the collected changes. setProperties walks the writable property
 * descriptors of the object's class, reads the matching request parameters, normalizes and
 * validates them, and applies only values that differ from the stored ones. For records it writes
 * changes into recordEditPropMap instead of the object, and doApplyProps reads that map
 * afterwards, so setProperties must run first.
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

/**
 * Set properties of object specified in handle of WebRequest
 */
public class ApplyProps implements WebCommand, XMLPostable
{
    /**
     * Collects property changes for record objects, keyed by property name, with null meaning
     * clear. setProperties fills it and doApplyProps submits it instead of saving the object.
     */
    Map recordEditPropMap = new HashMap();

    /**
     * The logger.
     */
    private DSLogger mLogger =
        (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.amber");


    /**
     * Properties update method for XML post
     */
    public Document xmlPost(XMLWebRequest request)
        throws DSWebException, DSException
    {
        Document doc = null;
        // One-element holder that doApplyProps fills with the loaded object, so the catch block
        // can still reach the object when a later step fails.
        DSObject[] objectThunk = new DSObject[1];

        try {
            DSHandle handle = doApplyProps(request, objectThunk);
            // The request's view object for the handle is cast to Restful, and its /properties
            // document becomes the reply, marked edited.
            Restful restfulObject = (Restful) request.getVDFObject(handle);
            doc = restfulObject.get("/properties");
            org.jdom.Element  element = doc.getRootElement();
            element.setAttribute("edited", "true");
        }
        catch (DSException ex) {
            switch (ex.errorCode) {
                // Error code 62 is answered with a conflict document instead of an exception;
                // every other code is rethrown unchanged.
                case 62:
                    doc = makeConflictDocument(request, objectThunk[0]);
                    break;
                default:
                    throw ex;
            }
        }

        return doc;
    }

    /**
     * Add elements to auto-save errors.
     */
    private Document makeConflictDocument(XMLWebRequest request, DSObject object)
        throws DSException
    {
        // Builds the conflict reply from the XML the client posted, not from stored properties:
        // conflict is set, edited is removed, and the last modifier's handle and user name are
        // added when they can be found.
        Document doc = request.getXML();
        org.jdom.Element element = doc.getRootElement();
        String modifiedBy = null;
        String modifiedByUserName = null;

        element.setAttribute("conflict", "true");

        //
        // new DSObject modifiedBy & modifiedByUserName
        //
        element.removeAttribute("edited");

        // The object is null when the failure came before doApplyProps stored it, and the reply
        // then carries no modifier attributes.
        if (object != null) {
            // Only username is selected for the modifier, which is the only property read from it.
            DSSelectSet ss = new DSSelectSet("username");
            DSUser user = (DSUser)object.getModifiedBy(ss);

            if (user != null) {
                element.setAttribute("modifiedBy", user.getHandle().toString());
                element.setAttribute("modifiedByUserName", user.getUserName());
            }
        }

        return doc;
    }

    /**
     * Properties update method for HTTP GET/POST
     */
    public void run(WebRequest request)
        throws DSException, DSWebException
    {
        // The GET refusal inside doApplyProps applies here too, so only non-GET requests reach the
        // redirect.
        DSHandle handle = doApplyProps(request);

        request.redirectTo("Services", handle.toExternalForm());
    }


    /**
     * Properties update method
     */
    private DSHandle doApplyProps(WebRequest request)
        throws DSWebException, DSException
    {
        // No holder is passed because no conflict document is built on this path.
        return doApplyProps(request, null);
    }

    /**
     * Properties update method
     */
    private DSHandle doApplyProps(WebRequest request, DSObject[] objectThunk)
        throws DSWebException, DSException
    {
        DSObject dsobj;
        String      label;

        DSHandle    handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }

        // The method name is compared in lower case, so GET in any letter case is refused with a
        // localized no-such-method message.
        if (request.getHttpRequest().getMethod().toLowerCase().equals("get")) {
            throw new DSWebSystemException(MessageDB.get("vdf_evaluate.no_such_method",
                        request.getLocale()));
        }

        DSSession dsSession = request.getDSSession();
        dsobj = request.getVDFSession().getDSObject(handle, DSSelectSet.NO_PROPERTIES);

        // The holder is filled right after loading, before any check or save that can fail, so a
        // conflict reply can report who last modified the object.
        if (objectThunk != null)
            objectThunk[0] = dsobj;

        //
        // Set Root Obj
        //
        if (dsSession.isAdmin(18)) {
            // Root status is changed only for sessions passing isAdmin(18), and only when the
            // requested state differs from the current one.
            String rooted = request.getParameter("isRoot");
            // new Boolean(String) is true only for "true" in any letter case, so a missing isRoot
            // parameter reads as false and removes an existing root.
            boolean    mark_rooted = new Boolean(rooted).booleanValue();
            boolean    is_rooted = dsSession.isRootObject(dsobj);
            DSAdminSession adminSession = dsSession.getAdminSession();

            if (mark_rooted && !is_rooted) {
                adminSession.addRoot(dsobj);
            }
            else if (!mark_rooted && is_rooted) {
                adminSession.removeRoot(dsobj);
            }
        }

        // For Document
        // max_version must be greater than 0
        if (dsobj.isTypeOf("Document")) {
            try {
                // A missing or non-numeric max_versions makes parseInt throw
                // NumberFormatException, which is caught below, so only a submitted number of zero
                // or less is rejected.
                int max_versions = Integer.parseInt(request.getParameter("max_versions"));

                if (max_versions <=0) {

                    label = "max_versions";
                    try {
                        DSClass dsclass_label = dsobj.getDSClass();

                        // The error names the class's localized label for max_versions when it can
                        // be found, and otherwise the raw property name.
                        label  = dsclass_label.getPropLabel("max_versions",request.getLocale());
                    }
                    catch (DSException e) {
                             //do nothing
                    }

                    throw new DSWebInfoException("greater_than_zero",label);
                }
            }
            catch (NumberFormatException ex) {
                // do nothing
            }
        }

        // A max_versions error stops before any property is applied, although a root change above
        // has already been made.
        boolean isModified = setProperties(request, dsobj);

        if (isModified) {

            // Records are not saved directly. Their collected changes are submitted only when the
            // map is non-empty and the login principal passes hasRMRole(1); otherwise nothing is
            // written.
            if (dsobj.getIsRecord ()) {
                DSLoginPrincipal loginPrincipal = request.getLoginPrincipal();
                if (!recordEditPropMap.isEmpty() && loginPrincipal.hasRMRole(1)){
                    dsSession.getRMSession().submitRecordPropertyChange(dsobj.getHandle(), recordEditPropMap);
                }
            }
            else {
                // A nonzero transaction token is passed to save as a Date; zero selects the plain
                // save.
                long tran_token = request.getTransactionToken();
                if (tran_token != 0) {
                    dsobj.save(new Date(tran_token));
                } else {
                    dsobj.save();
                }
            }
        }

        if (dsobj instanceof DSGroup) {
            String changeMembership = request.getParameter("changeMembership");
            String orig = request.getParameter("orig_changeMembership");

            // Membership handling runs only when the submitted choice differs from
            // orig_changeMembership, so resubmitting the form unchanged does nothing.
            if (changeMembership != null && !changeMembership.equals(orig)) {
                try {
                    // "owner" removes the ACL entries for the request's handle from this group;
                    // any other value adds an ACL entry with 14 for that handle.
                    if (changeMembership.equals("owner")) {
                        DSHandle[] group = {request.getHandle()};
                        dsobj.removeAclEntries(group, false, false);
                    }
                    else {
                        DSAclEntry[] acl = {
                            new DSAclEntry(request.getHandle(), 14)
                        };
                        dsobj.modifyAclEntries(acl, null, false, false);
                    }
                } catch (DSException e) {
                    // A failure of either ACL change is reported as not_exist.
                    throw new DSWebInfoException("not_exist");
                }
            }
        }

        // Returns the request's handle, which run uses for the redirect and xmlPost for the reply.
        return handle;
    }

    /**
     * Set the object properties from request parameters.
     */
    protected boolean setProperties(WebRequest request, DSObject dsobj)
        throws DSException, DSWebException
    {
        DSClass     dsclass = null;
        DSPropDesc[] propdescs = null;

        try {
            // Class and descriptor lookup failures become system errors, since no property can be
            // applied without the descriptors.
            dsclass = dsobj.getDSClass();
            propdescs = dsclass.getPropDescs();
        } catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }

        DSSession dsSession = request.getDSSession();

        // Subscriptions get required-field checks when the session passes isAdmin(7) and
        // isEnabled(23L). The script action needs a non-empty script and the workflow action a
        // non-empty workflow_name, each reported by its localized label.
        if (dsSession.isAdmin(7)
            && dsSession.isEnabled(23L)
            && dsobj instanceof DSSubscription
            ) {
            String action = request.getParameter("notification_action");
            if (action != null) {
                if (action.equals("script")) {
                    String script = request.getParameter("script");
                    if (script == null || script.length() == 0) {
                        throw new DSWebInfoException("empty_field",
                                         dsclass.getPropLabel("Subscription.script",
                                                              dsSession.getLocale()));
                    }

                }
                else if (action.equals("workflow")) {
                    String workflow_name = request.getParameter("workflow_name");
                    if (workflow_name == null || workflow_name.length() == 0) {
                        throw new DSWebInfoException("empty_field",
                                         dsclass.getPropLabel("Subscription.workflow_name",
                                                              dsSession.getLocale()));
                    }
                }
            }
        }

        // Routing slip check
        Object  save_routing_template_id = null;
        Object  save_add_as_draft = null;

        boolean isModified = false;

        for (int i = 0; i < propdescs.length; i++) {
            if (propdescs[i].isReadOnly())
                continue;

            String name = propdescs[i].getName();
            // isRoot is skipped here because doApplyProps handles root status, and last_whats_new
            // is never applied from the form.
            if (name.equals("isRoot") || name.equals("last_whats_new"))
                continue;

            Object value = null;
            boolean propValueSet = false;

            // A property whose parameter is absent from the request is left untouched; only
            // parameters that are present are applied.
            String thisValue = request.getParameter(name);

            if (thisValue != null) {
                // Entries are trimmed before filtering, so for type 20 the list "a ", "
                // b_l_a_n_k", "" becomes just "a", while other types keep empty entries. If
                // nothing remains, the value is an empty array, and a required property throws.
                if (propdescs[i].isMultiValued()) {
                    //handle multi value
                    String[] temp = request.getParameterValues(propdescs[i].getName());
                    List newtemp = new ArrayList();

                    // If getParameterValues returns null, the value stays null and the null branch
                    // below decides what happens.
                    if (temp != null) {
                        for (int k = 0; k < temp.length; k++) {
                            temp[k] = temp[k].trim();
                            //skip b_l_a_n_k placeholders and empty strings
                            if (propdescs[i].getType() == 20 &&
                               (temp[k].equals("b_l_a_n_k") || temp[k].length() == 0)) {
                               continue;
                            }
                            newtemp.add(temp[k]);
                        }
                        if (newtemp.size() > 0) {
                            value = (String[])newtemp.toArray(new String[newtemp.size()]);
                        } else {
                            value = new String[0];
                            if (propdescs[i].isRequired()) {
       			                throw new DSWebIncompleteException(name);
       		                }
                        }
                    }
                }
                else {
                    if (propdescs[i].isRequired() &&
                        propdescs[i].getType() == 20) {
                        String temp = request.getParameter(propdescs[i].getName());
                        //if property is a string and set as b_l_a_n_k,throw exception                        
                        if (temp != null && temp.equals("b_l_a_n_k")) {
                            throw new DSWebIncompleteException(name);
                        }
                    }
                    // The single value is read through the descriptor overload rather than as a
                    // raw string; later steps cast it to Boolean or Integer for some properties.
                    value = request.getParameter(propdescs[i]);
                }

                // The stored value is read for comparison, so an unchanged value is neither set
                // nor counted as a modification.
                Object oldValue = dsobj.get(propdescs[i].getName());

                if (value == null) {
                    // Clear the property only for these types and only if it had a value.
                    if ((propdescs[i].getType() == 4 ||
                         propdescs[i].getType() == 1 ||
                         propdescs[i].getType() == 2) && (oldValue != null)) {

                        // Clearing counts as a modification: records queue a null in
                        // recordEditPropMap, and other objects are set to null at once.
                        isModified = true;

                        if (dsobj.getIsRecord()) {
                            recordEditPropMap.put(name, null);
                        }
                        else {
                            safeSet(dsobj, name, null);
                        }
                    }
                }
                else {
                    // An empty string for a required property is incomplete input; arrays and
                    // other objects never equal "" and pass this check.
                    if ((value != null) && (value.equals("")) && (propdescs[i].isRequired()))
                        throw new DSWebIncompleteException(name);

                    // A blank value of this type is skipped.
                    if (value != null
                        && propdescs[i].getType() == 21
                        && value instanceof String
                        && ((String)value).trim().equals(""))
                        continue;

                    // User email addresses and group or collection aliases are lowercased before
                    // the comparison with the stored value.
                    if (((name.equals("emailAlias")) && dsobj.isTypeOf("Group"))
                        || ((name.equals("emailAlias")) && dsobj.isTypeOf("Collection"))
                        || ((name.equals("email")) && dsobj.isTypeOf("User"))) {
                       // email is expected to be lowercase
                       value = ((String)value).toLowerCase();
                    }

                    // An empty string for a property with no stored value is skipped. The catch
                    // lets non-String values, whose cast fails, go on to the comparison.
                    try {
                        if (value != null
                                && ((String)value).length() == 0
                                && oldValue == null) {
                            continue;
                        }
                    }
                    catch (Exception ex) {}

                    // A property is applied only when it had no stored value or the stored value
                    // is not equal to the new one.
                    if (oldValue == null ||
                       (oldValue != null && !oldValue.equals(value))) {

                        // After the comparison, an empty type 20 string is turned into null, so
                        // the property is cleared rather than set to an empty string.
                        if ("".equals(value)
                            && ((propdescs[i].getType() == 20))) {
                            value = null;
                        }

                        if (dsobj instanceof DSUser) {
                            if (name.equals("last_name") || name.equals("first_name")) {

                                // set the title using separate first and last name
                                String lastName = request.getParameter("last_name");
                                String firstName = request.getParameter("first_name");
                                // The title is built from both name parameters of the request, not
                                // from stored values, and is set only when a last name was
                                // submitted. The name property itself is still applied below.
                                String title = createTitle(lastName, firstName, request.getLocale());

                                if (title != null) {
                                    if (dsobj.getIsRecord()) {
                                        recordEditPropMap.put("title", title);
                                    }
                                    else {
                                        safeSet(dsobj, "title", title);
                                    }
                                }
                            }
                            else if (name.equals("canDeclareIfContributor")
                                    && dsSession.isAdmin(4) ) {

                                // With isAdmin(4) this flag goes through the admin session instead
                                // of set, and continue skips the modification count and the
                                // routing captures.
                                DSAdminSession adminSession = dsSession.getAdminSession();
                                adminSession.setUserContributorDeclareEnable(new DSHandle[]{dsobj.getHandle()}, (Boolean)value);
                                continue;
                            }
                            else if ("homeSpace".equals(name)) {
                                if (" ".equals((String)value) ) {
                                    value = " ";
                                }
                                ((DSUser)dsobj).setHomeSpace((String)value);
                                // setHomeSpace has already applied the value, so propValueSet
                                // stops the later safeSet, though the change is still counted and,
                                // for records, queued.
                                propValueSet = true;
                            }
                        }
                        else if (dsobj.isTypeOf("Collection")) {
                            // check and force SessionDataManager to copare sort_order
                            // then apply latest sort_order changes

                            String sort = request.getParameter("sort_order");

                            // When the new value matches the submitted sort_order, the cached
                            // paged bean for this request id is dropped and the stored sort paging
                            // value is reset to empty.
                            if ( (value != null) && (value.equals(sort)) ) {

                                SessionDataManager dataMgr = SessionDataManager.getInstance();
                                dataMgr.remove(request.getId(), "paged_object_bean");

                                request.getVDFSession().setPagingValue(dsobj.toString(),
                                    "Paging",
                                    "sort",
                                    "");
                            }

                            // Collection aliases must pass the email form check and be unique
                            // through the admin session. A DSException during either check is
                            // reported as server_unavailable.
                            if (name.equals("emailAlias")) {
                                // check whether the email form is correct
                                try {
                                    if(CommandUtil.isValidEmailForm(value, true)) {
                                        // check if the email alias is unique
                                        if (!CommandUtil.isUnique(request.getAdminSession(),
                                                                  name, value)) {
                                            System.out.println("setProperties() failed on check unique collection " + value);
                                            throw new DSWebInfoException("alias_already_exist");
                                        }
                                    }
                                    else {
                                        throw new DSWebInfoException("invalid_alias_format");
                                    }
                                } catch (DSException dse) {
                                    throw new DSWebInfoException("server_unavailable");
                                }

                            }
                        }
                        else if (dsobj.isTypeOf("Group")==true && name.equals("emailAlias")) {
                            // Group aliases get the same form and uniqueness checks as collection
                            // aliases, with the same server_unavailable mapping.
                            try {
                                // check whether the email form is correct
                                if(CommandUtil.isValidEmailForm(value, true)) {
                                    // check if the email alias is unique
                                    if (!CommandUtil.isUnique(request.getAdminSession(),
                                                              name, value)) {
                                        System.out.println("setProperties()failed to check unique group " + value);
                                        throw new DSWebInfoException("alias_already_exist");
                                    }
                                }
                                else {
                                    throw new DSWebInfoException("invalid_alias_format");
                                }
                            } catch (DSException dse) {
                                System.out.println("setProperties() caught " + dse.toString());
                                throw new DSWebInfoException("server_unavailable");
                            }
                        }
                        else if (dsobj.isTypeOf("Workspace")==true && name.equals("emailAlias")) {
                            // Workspace aliases get the same form and uniqueness checks as
                            // collection aliases.
                            try {
                                // check whether the email form is correct
                                if(CommandUtil.isValidEmailForm(value, true)) {
                                    // check if the email alias is unique
                                    if (!CommandUtil.isUnique(request.getAdminSession(),
                                                              name, value)) {
                                        System.out.println("setProperties()failed to check unique workspace " + value);
                                        throw new DSWebInfoException("alias_already_exist");
                                    }
                                }
                                else {
                                    throw new DSWebInfoException("invalid_alias_format");
                                }
                            } catch (DSException dse) {
                                System.out.println("setProperties() caught " + dse.toString());
                                throw new DSWebInfoException("server_unavailable");
                            }
                        }
                        else if ((dsobj.isTypeOf("Event")==true) && (name.equals("num_repeat")==true)) {

                            //special case
                            if (value.toString().equals("0")) {
                                // An event repeat count of 0 is stored as 1.
                                value = new Integer(1);
                            }
                        }

                        isModified = true;

                        // Records queue the change in recordEditPropMap. Other objects are set now
                        // through safeSet, unless propValueSet shows the value was already
                        // applied.
                        if (dsobj.getIsRecord()) {
                            recordEditPropMap.put(name, value);
                        }
                        else {
                            if (!propValueSet) {
                                safeSet(dsobj, name, value);
                            }
                        }
                    }

                    // The routing template id and add_as_draft are captured whenever a value
                    // reaches this point, changed or not, for the check after the loop.
                    if (name.equals("routing_template_id"))
                        save_routing_template_id = value;

                    if (name.equals("add_as_draft"))
                        save_add_as_draft = value;
                }
            }
        }

        // add_as_draft true with a routing template id that is missing or 0 is rejected as
        // routing_slip_interaction_error; the casts expect an Integer and a Boolean.
        if ((save_routing_template_id == null
             || ((Integer)save_routing_template_id).intValue() == 0)
           && (save_add_as_draft != null)
           && (((Boolean)save_add_as_draft).booleanValue() == true))
            throw new DSWebInfoException("routing_slip_interaction_error");

        // flush contents area cache
        request.getVDFSession().removePagingValue(dsobj.getHandle().toString(),
                                        "Paging",
                                        "view");

        // Returns whether any property was set, cleared or queued; the paging view cache above is
        // removed on every call regardless.
        return isModified;
    }

    /**
     * Set a property.  Convert the IllegalArgumentException into
     * the more informative DSWebInvalidPropertyException.
     */
    private void safeSet(DSObject dsobj, String name, Object value)
        throws DSException, DSWebInvalidPropertyException
    {
        try {
            dsobj.set(name, value);
        } catch (IllegalArgumentException iex) {
            String v = "";
            try {
                // When the value is null, its toString fails and the reported value text stays
                // empty.
                v = value.toString();
            } catch (Exception eex) {
                // ignore
            }

            throw new DSWebInvalidPropertyException(dsobj.getHandle(), name,
                                                    v, iex);
        }
    }

    /**
     * This method creates a title string from lastName and firstName
     * correctly formated for a given locale.
     * @param String -the last name of the user
     * @param String - the first name of the user
     * @param Locale - the locale whose conventions will be used
     *
     * @return String - the correctly formated title for the user
     */
    public String createTitle(String lastName, String firstName, Locale locale)
    {
        String title = null;

        // @FIXME: Internationalize.
        if ((lastName != null) && (!lastName.equals(""))) {
            // The title is the first name, a space, then the last name, so first "A" and last "B"
            // give "A B". An empty first name gives just "B", and an empty or null last name gives
            // null whatever the first name.
            if ((firstName != null) && (!firstName.equals(""))) {
                StringBuffer buf = new StringBuffer();
                buf.append(firstName);
                buf.append(" ");
                buf.append(lastName);
                title = buf.toString();
            }
            else {
                title = lastName;
            }
        }

        return title;
    }

}
