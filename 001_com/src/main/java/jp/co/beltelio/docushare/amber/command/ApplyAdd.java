package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.AclUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.workflow.DSOrTask;
import com.cymelia.docushare.workflow.DSRoutingTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSPagedObjectBean;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Restful;

import org.jdom.Document;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * ApplyAdd web command implementation.
 */
public class ApplyAdd implements WebCommand, XMLPostable {

    /**
     * Executes the command invoked by POST.
     *
     * @param req XMLWebRequest object
     * @return Document DSProperties Document of the newly constructed document
     * @exception DSWebException
     * @exception DSException
     */
    public Document xmlPost(XMLWebRequest req)
        throws DSWebException, DSException {
        DSHandle newObjHandle = doApplyAdd(req);
        // The response body is the properties document of the object that was just created, not
        // the request that was posted.
        Document returnedDoc = ((Restful)req.getVDFObject(newObjHandle)).get("/properties");
        return returnedDoc;
    }

    /**
     * Executes the command.
     *
     * @param req WebRequest object
     * @exception DSWebException
     * @exception DSException
     */
    public void run(WebRequest req)
        throws DSWebException, DSException {

        DSHandle newObjHandle = doApplyAdd(req);

        String redirectURL = newObjHandle.toExternalForm();
        DSSession dssession = req.getDSSession();
        String classname = req.getClassname();
        DSClass dsclass = dssession.getDSClass(classname);
        String originalClassName = dsclass.getOriginalClassName();
        // Event redirects go to a calendar date path such as "2024/3/15", built from the event's
        // year, month and day, instead of to the object handle. This happens only when the request
        // has a non-empty "view" parameter.
        if (originalClassName.equals("Event")) {
	        String parentHandleString = req.getHandle().toString();

	        String calendarView = req.getParameter("view");

            if (calendarView != null && calendarView.length() > 0) {
	        	//make a common method if there are more usages
				String newVdfResults = calendarView + "/" + parentHandleString;
				// vdf_results is overwritten with the calendar view followed by the parent handle,
				// for example "month/Collection-12".
				req.getParameterMap().put("vdf_results", new String[] { newVdfResults });

				DSEvent curEvent = (DSEvent) dssession.getObject(
								newObjHandle, new DSSelectSet(new String[] { "year","month" }));

				String eventYear = Integer.toString(curEvent.getYear());
				String eventMonth = Integer.toString(curEvent.getMonth());
				String eventDay = Integer.toString(curEvent.getDay());

			    redirectURL = eventYear + "/" + eventMonth + "/" + eventDay;
			}
		}

        req.redirectTo("Services", redirectURL);
    }

    /**
     * Executes ApplyAdd command.
     * @exception DSWebException
     * @exception DSException
     */
    private DSHandle doApplyAdd(WebRequest req)
        throws DSWebException, DSException {
        DSHandle newObjHandle = null;

        DSHandle parentHandle = req.getHandle();
        if (parentHandle == null)
            throw new jp.co.beltelio.docushare.amber
                .DSWebIncompleteException("handle");

        String classname = req.getClassname();
        if (classname == null)
            throw new jp.co.beltelio.docushare.amber
                .DSWebIncompleteException("class");
        DSSession dssession = req.getDSSession();
        DSClass dsclass = dssession.getDSClass(classname);
        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
        String originalClassName = dsclass.getOriginalClassName();
        // create the DSProperties from the request
        DSProperties props = null;
        // Event properties are built by ApplyAddEvent. Every other class uses the generic builder
        // below, and the same validation runs on both.
        if (originalClassName.equals("Event")) {
            props = ApplyAddEvent.createPrototype(req, dsclass);
        } else {
            props = ApplyAdd.createPrototype(req, dsclass);
        }
        ApplyAdd.validateProps(props, req);

        DSObject parent = dssession.makeEmptyObject(parentHandle);
        String parentClassName = parentHandle.getClassName();

        // This flag is true only when the parent is a moderated weblog and the user fails the
        // permission check with mask 1. In that case the entry is linked as a draft, the ACL
        // calculation is skipped, and a moderation workflow is started.
        boolean whoaThereHorsey = false;

        //weblog has a different link type for entries
        String linkType = null;
        // The link-type rules are checked in order, and the first rule that matches wins. An entry
        // added to a weblog is handled here, so the later rule for a WeblogEntry under a weblog
        // applies only if this one did not match.
        if (linkType == null && parent instanceof DSWeblog
                 && dssession.isTypeOf(classname, "WeblogEntry")) {
            //if not moderated, add link as 'weblog' type, which is writable
            //otherwise, add link as 'draftWeblog' type.  'draftWeblog' links are read-only
            if (((DSWeblog)parent).getIsModerated() && !parent.checkPermissions(DSPermission.Manage)) {
                whoaThereHorsey = true;
                linkType = "draftWeblog";
             } else {
                linkType = "weblog";
             }
        }

        //weblog has a different link type for annotations
        if (linkType == null && dssession.isTypeOf(classname, "Weblog")
            && (parent instanceof DSDocument || parent instanceof DSWikiPage)) {
            linkType = "annotation";
        }
        if (linkType == null && dssession.isTypeOf(classname, "WeblogEntry")) {
            if (parent instanceof DSWeblog) {
                linkType = "weblog";
            } else if (parent instanceof DSWeblogEntry) {
                linkType = "annotation";
            }
        }

        // If none of the weblog rules applied, the session decides the link type from the parent
        // and child class names.
        if (linkType == null) {
            linkType = dssession.getContainerLinkType(parentHandle.getClassName(), classname);
        }
        // calculate ACLs up the container chain unless moderation is on
        DSAclEntry[] aclEntries = (whoaThereHorsey ? null : AclUtil.calculateAclEntries(parent, req.getInherit(), dssession));

        // create object
        newObjHandle = dssession.createObject(props, linkType, parent, null, aclEntries);

        //if the new object is a weblogEntry and the container is a moderated weblog
        //and the current user is unable to edit the entry, then send a moderation request to the weblog owner(s)
        if (whoaThereHorsey && dssession.isTypeOf(newObjHandle.getClassName(), "WeblogEntry")) {

            DSWeblogEntry weblogEntry = (DSWeblogEntry)dssession.makeEmptyObject(newObjHandle);
            AclUtil.persistPermissionPreference(weblogEntry, req.getInherit());
            // A null admin session is passed here, so the workflow code opens its own server admin
            // session. Passing null title and body makes it use the entry title and the default
            // message.
            ApplyAdd.createModerationWorkflow(weblogEntry, parent, req.getAdminSession(), null, null);

        }

        // expire the associatedCollection/pagedObject cached parent object with the parent session ID
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        // Both cached copies of the parent listing are removed under this request's session ID, so
        // the next page view reloads the listing and shows the new object.
        dataMgr.remove(req.getId(),DSPagedObjectBean.createKey());
        // The cache key ends with the session's space, or with nothing when there is no space. The
        // key removed must match the one used when the cache entry was stored.
        String associatedCol = "com.cymelia.docushare.associatedCollection"
            + ((dssession.getSpace() == null) ? "" : dssession.getSpace());
        dataMgr.remove(req.getId(),associatedCol);
        // set the user message
        HashMap<String,String> user_msg = new HashMap<String,String>();
        user_msg.put("provider", "Add");
        user_msg.put("type", "info");
        user_msg.put("message", dsConfig.getMessage("dsadd.added",
                new Object[] {req.getCommandBase(), newObjHandle.toString(), AmberUtility.xss_safe_value((String)props.getPropValue("title"))}, req.getLocale()));
        req.getVDFSession().set_user_msg(user_msg);
        // return the handle to the newly created object
        return newObjHandle;
    }

    /**
     * Creates a properties object, given a request.
     *
     * @param req WebRequest object
     * @param dsclass DSClass object
     * @exception DSException
     */
    public static DSProperties createPrototype(WebRequest req, DSClass dsclass)
        throws DSException, DSWebException {

        // create a prototype for the specified class
        DSProperties props = dsclass.createPrototype();
        DSPropDesc[] propDescs = dsclass.getPropDescs();

        // fill in the prototype with values from the request
        for (int i = 0; i < propDescs.length; i++) {
            DSPropDesc propDesc = propDescs[i];
            Object value = null;
            // special processing for multi-valued properties
            if (propDesc.isMultiValued()) {
                String[] temp = req.getParameterValues(propDesc.getName());
                // A multi-valued property submitted as a repeated parameter takes priority. The
                // "_commaList" form is read only when no repeated values are present.
                if (temp != null && temp.length > 0) {
                    List<String> newtemp = new ArrayList<String>();
                    // skip over empty strings and b_l_a_n_k entries
                    if (temp != null) {
                        for (int k = 0; k < temp.length; k++) {
                            // Each value is trimmed, and blank values and the "b_l_a_n_k"
                            // placeholder are dropped. If nothing remains and the property is
                            // required, the request is rejected. If nothing remains and the
                            // property is optional, the property stays unset.
                            temp[k] = temp[k].trim();
                            if (temp[k].length() > 0 && (!temp[k].equals("b_l_a_n_k"))) {
                                newtemp.add(temp[k]);
                            }
                        }
                    }
                    // use the remaining values, if any
                    if (newtemp.size() > 0) {
                        value = newtemp.toArray(new String[newtemp.size()]);
                    } else if (propDesc.isRequired()) {
                        throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propDesc.getPropLabel(req.getLocale()));
                    }
                }
                else {
                    // may be passed as a comma-separated list
                    String commaList = req.getParameter(propDesc.getName()+"_commaList");
                    if (commaList != null && commaList.length() > 0) {
                        // Empty tokens are dropped, so "a,,b" gives ["a","b"]. Tokens are not
                        // trimmed, so "a, b" gives ["a"," b"].
                        StringTokenizer tokenizer = new StringTokenizer(commaList, ",", false);
                        if (commaList.indexOf(",") != -1) {
                            String[] tempAsArray = new String[tokenizer.countTokens()];
                            int currToken = 0;
                            while (tokenizer.hasMoreTokens()) {
                                tempAsArray[currToken++] = tokenizer.nextToken();
                            }
                            value = tempAsArray;
                        } else {
                            // just one value (multivalued property)
                            String[] tempAsArray = new String[1];
                            tempAsArray[0] = commaList;
                            value = tempAsArray;
                        }
                    }
                }
            }
            else {
                // For a required single-valued property of type 20, the "b_l_a_n_k" placeholder
                // means the user made no choice, so it is rejected as a missing value.
                if (propDesc.isRequired() && propDesc.getType() == 20) {
                    String temp = req.getParameter(propDesc.getName());
                    if (temp != null) {
                        if (temp.equals("b_l_a_n_k")) {
                            throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propDesc.getPropLabel(req.getLocale()));
                        }
                    }
                }
                value = req.getParameter(propDesc);
            }
            if (value == null || value.equals("")) {
            	// When subscription_scope is left empty and the target is a BulletinBoard or a
            	// Bulletin, it is set to "allLevels". Any other empty value is left unset so the
            	// prototype keeps its default.
            	if (propDesc.getName().equals("subscription_scope")) {
            		DSHandle handle = req.getHandle();
            		if (handle.getClassName().equals("BulletinBoard") || handle.getClassName().equals("Bulletin")) {
            			props.setPropValue(propDesc.getName(), "allLevels");
            		}
            	}
            } else {
                // ignore empty properties, otherwise prototype init does not work (default values are not set)
                // editable=false properties are persisted, that's why we need to check for String here
                if (propDesc.getType() == 21 && value instanceof String && ((String)value).trim().equals("")) {
                    // skip it
                } else {
                    try {
                        props.setPropValue(propDesc.getName(), value);
                    }
                    catch (IllegalArgumentException iex) {
                        // If the value is rejected, the error is reported as a missing value when
                        // the property is required and the value is an empty string. In every
                        // other case it is reported as a format error. Both messages use the
                        // property's localized label.
                        if (value instanceof String && ((String)value).length() == 0 && propDesc.isRequired()) {
                            throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propDesc.getPropLabel(req.getLocale()));
                        }
                        throw new jp.co.beltelio.docushare.amber.DSWebIllegalFormatException(propDesc.getPropLabel(req.getLocale()));
                    }
                }
            }
        }
        return props;
    }

    /**
     * Validates proprety values for the properties object and raises DSWebIncompleteException
     * if a required property is missing or empty.
     *
     * @param props DSProperties object
     * @exception DSException
     */
    public static void validateProps(DSProperties props)
        throws DSException, DSWebException {

        // get property name and value
        String[] keys = props.getPropNames();

        // check each property and see if there is a prop value
        String className = props.getDSClassName();
        boolean isUserGroupClass = (className.equals("User") || className.equals("Group"));
        for (int i = 0; i < keys.length; i++) {
            DSPropDesc propdesc = props.getPropDesc(keys[i]);
            Object value = props.getPropValue(keys[i]);
            // A required property that is null or "" causes the request to be rejected, except
            // expiration_date on User or Group, which defaults to the current date. This overload
            // reports the raw property name.
            if (value == null && propdesc.isRequired()) {
                // special handling for User/Group's required 'expiration_date'. If it was
                // not specified, then set it to be current date
            	if (isUserGroupClass && propdesc.getName().equals("expiration_date")) {
                    props.setPropValue("expiration_date", new Date());
                } else {
                    throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propdesc.getName());
                }
            } else if (value != null && value.equals("") && propdesc.isRequired()) {
                // special handling for User/Group's required 'expiration_date'. If it was
                // not specified, then set it to be current date
                if (isUserGroupClass && propdesc.getName().equals("expiration_date")) {
                    props.setPropValue("expiration_date", new Date());
                } else {
                    throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propdesc.getName());
                }
            }
            // ugly hack for workflow. Browse version of the product does not support Yes/No general property type,
            // so we need to check for routing_template_id only.
            else if (keys[i].equals("routing_template_id") && (value == null || ((Integer)value).intValue() == 0))  {
                // check with the add_as_draft property
                Object addAsDraftValue = props.getPropValue("add_as_draft");
                if (addAsDraftValue != null && ((Boolean)addAsDraftValue).booleanValue())  {
                    // workflow and draft modes are selected simultaneously
                    throw new jp.co.beltelio.docushare.amber.DSWebInfoException("routing_slip_interaction_error");
                }
            }
        }
    }


    /**
     * Validates proprety values for the properties object and raises DSWebIncompleteException
     * if a required property is missing or empty.
     *
     * @param props DSProperties object
     * @param req Web request object
     * @exception DSException
     * @exception DSWebException
     */
    public static void validateProps(DSProperties props, WebRequest req)
        throws DSException, DSWebException {

        // get property name and value
        String[] keys = props.getPropNames();

        // check each property and see if there is a prop value
        String className = props.getDSClassName();
        boolean isUserGroupClass = (className.equals("User") || className.equals("Group"));
        for (int i = 0; i < keys.length; i++) {
            DSPropDesc propdesc = props.getPropDesc(keys[i]);
            Object value = props.getPropValue(keys[i]);
            // This check is the same as the one in the overload above, except that errors report
            // the localized property label instead of the raw name.
            if (value == null && propdesc.isRequired()) {
                // special handling for User/Group's required 'expiration_date'. If it was.
               // not specified, then set it to be current date
                if (isUserGroupClass && propdesc.getName().equals("expiration_date")) {
                    props.setPropValue("expiration_date", new Date());
                } else {
                    throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propdesc.getPropLabel(req.getLocale()));
                }
            } else if (value != null && value.equals("") && propdesc.isRequired()) {
                // special handling for User/Group's required 'expiration_date'. If it was
                // not specified, then set it to be current date
                if (isUserGroupClass && propdesc.getName().equals("expiration_date")) {
                    props.setPropValue("expiration_date", new Date());
                } else {
                    throw new jp.co.beltelio.docushare.amber.DSWebIncompleteException(propdesc.getPropLabel(req.getLocale()));
                }
            }
            // ugly hack for workflow. Browse version of the product does not support Yes/No general property type,
            // so we need to check for routing_template_id only.
            else if (keys[i].equals("routing_template_id") && (value == null || ((Integer)value).intValue() == 0))  {
                // check with the add_as_draft property
                Object addAsDraftValue = props.getPropValue("add_as_draft");
                if (addAsDraftValue != null && ((Boolean)addAsDraftValue).booleanValue())  {
                    // workflow and draft modes are selected simultaneously
                    throw new jp.co.beltelio.docushare.amber.DSWebInfoException("routing_slip_interaction_error");
                }
            }
        }
    }

    /**
     * Creates workflow for a moderatable object so that it can be approved.
     * If workflowTitle or workflowBody is null, it uses a default value.
     *
     * Also sets routing_template_id in the approvable to make it moderatable.
     *
     * @param approvable moderatable object
     * @param parent parent object which has an approvers ACL (e.g. a weblog)
     * @param adminSession session with administrative permissions. If null, a Server admin session is opened
     * @param workflowTitle title for workflow ("Approval" slip is created). If null uses the approvable.getTitle
     * @param workflowBody body of the approval request. If null, MessageDB.get("routing_dsapprovable_body") is used
     * @exception DSException
     */
    public static void createModerationWorkflow(DSWeblogEntry approvable, DSObject parent,
            DSSession adminSession, String workflowTitle, String workflowBody)
        throws DSException {

        if (adminSession == null) {
            try {
                // When no admin session is passed in, one is opened from the DSServer service; any
                // failure there is rethrown as a DSException with code NETWORK_COMMUNICATION_PROBLEM and the original cause
                // attached.
                DSService dssvc = (DSService) DSConnect.connect ("DSServer", ServiceLocator.DSSERVICE);
                adminSession = parent.getSession().getServer().createSession(dssvc.getCredential("123"), "Amber-Long-Lived");
            } catch (Exception e) {
                throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
            }
        }

        DSHandle owner = approvable.getOwner().getHandle();

        // the session must be owned by the owner so that DSS performs ACL evaluation correctly at the time the workflow is activated
        DSSession dssession = adminSession.getServer().createSession(adminSession.getAdminSession().getCredential(owner), "Amber-Long-Lived");

        // The approvers are the people with manage permission on the parent weblog
        DSObjectIterator weblogIterator = approvable.getSources(new String[] { "weblog", "draftWeblog" }, false, DSSelectSet.NO_PROPERTIES);
        DSWeblog weblog = null;
        if (weblogIterator.hasNext()) {
            weblog = (DSWeblog)weblogIterator.nextObject();
        } else {
            throw new DSException(DSException.NOT_FOUND, "Parent weblog not found on "+ approvable.getHandle());
        }
        DSAclEntry[] aclEntries = weblog.getAclEntries();

        // HashSet will not allow duplicate entries
        HashSet recipients = new HashSet();
        ArrayList groups = new ArrayList();
        for (int i = 0; i < aclEntries.length; i++) {
            // Only principals holding manage, write object, write linked, read object and read
            // linked permissions on the weblog become approvers. A principal that lacks any one of
            // these is skipped.
            if (aclEntries[i].hasManagePermission()
                && aclEntries[i].hasWriteObjectPermission() && aclEntries[i].hasWriteLinkedPermission() && aclEntries[i].hasReadObjectPermission() && aclEntries[i].hasReadLinkedPermission()) {
                // Principals whose class is a User type become recipients directly. Every other
                // principal is collected as a group and expanded through its membership links
                // below.
                if (dssession.isTypeOf(aclEntries[i].principal.getClassName(), "User")) {
                    recipients.add(aclEntries[i].principal);
                } else {
                    groups.add(aclEntries[i].principal);
                }
            }
        }
        if (groups.size() > 0) {
            // Group members are collected into the same HashSet as direct users, so a user who is
            // granted access both directly and through a group gets only one approval task.
            DSLinkIterator iter = dssession.getDestinationsLinkPairs((DSHandle[])groups.toArray(new DSHandle[groups.size()]), new String[] { "membership" }, 0, null, DSSelectSet.NO_PROPERTIES);
            while (iter.hasNext()) {
                DSHandle h = iter.nextObject().getLinkedObjectHandle();
                // Only members whose class name is exactly "User" are added. Nested groups found
                // among the members are not expanded further.
                if (h.getClassName().equals("User")) recipients.add(h);
            }
        }

        DSWorkflowManager wfm = dssession.getDSWorkflowManager();
        DSWorkflow workflow = wfm.createWorkflow("DSWorkflow", "com.cymelia.docushare.workflow.impl.DSWorkflowImpl", "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
        int wfID = workflow.getDSWorkflowID().getValue();

        workflow.setAttribute("Owner", owner.toString());
        workflow.setAttribute("CreationTime", new Date());
        workflow.setAttribute("Action", "Approval");
        if (workflowTitle == null) workflowTitle = approvable.getTitle();
        workflow.setAttribute("Subject", workflowTitle);
        if (workflowBody == null) {
            try {
                String entryClass = approvable.getHandle().getClassName();
                String parentClassTitle =  parent.getHandle().getClassName() + " " + parent.getTitle();
                workflowBody = MessageDB.get("routing_dsapprovable_body", new Object[] { entryClass, parentClassTitle }, dssession.getLocale());
            } catch (Exception ex) {}
            // If the message lookup throws, or returns its own key because no text was found, the
            // body falls back to an empty string.
            if (workflowBody == null || workflowBody.equals("routing_dsapprovable_body")) workflowBody = "";
        }
        workflow.setAttribute("Body", workflowBody);
        workflow.setAttribute("Documents", "{"+weblog.getHandle()+"="+approvable.getHandle()+"}");

        DSTask root = workflow.getRootTask();
        root.setResource(owner);

        // Each approval task below is added as a predecessor of this OR task, so approval from any
        // one recipient can complete it. If there are no recipients, the OR task is created with
        // no predecessors.
        DSOrTask approvalOr = (DSOrTask)wfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DSOrTaskImpl", "Approval Or");
        Iterator iter = recipients.iterator();
        while (iter.hasNext()) {
            DSHandle recipient = (DSHandle)iter.next();
            DSRoutingTask approvalTask = (DSRoutingTask)wfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl", "Approval");
            approvalTask.setType("Approval");
            approvalTask.setResource(recipient);
            approvalTask.setDSTaskCallback("com.cymelia.docushare.routing.DSApprovableCallback");
            approvalOr.addPredecessor(approvalTask);
        }

        // The workflow ID goes into the task name so that the owner's completion notice can be
        // matched to this workflow.
        DefaultDSAsynchronousTask notifyOwner = (DefaultDSAsynchronousTask)wfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", "Completion Re: "+ wfID);
        notifyOwner.setResource(owner);
        // The owner is notified only after the OR task completes, which means after one approver
        // has acted.
        notifyOwner.addPredecessor(approvalOr);
        wfm.activateWorkflow(workflow);

        // The workflow ID is stored on the entry as routing_template_id, which links the entry to
        // its approval workflow. This is done only after the workflow has been activated.
        approvable.set("routing_template_id", new Integer(wfID));
        approvable.save();
    }

}
