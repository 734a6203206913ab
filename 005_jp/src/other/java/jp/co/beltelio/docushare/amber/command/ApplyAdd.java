/*
 * Creates a new child object of the requested class under the request's handle, for form posts
 * (run, which redirects to Services) and XML posts (xmlPost, which returns the new object's
 * properties). Both go through doApplyAdd. It builds a property prototype from the request
 * parameters, either with createPrototype or with ApplyAddEvent's version for Event classes, and
 * checks it with validateProps. It then picks the link type and ACL, creates the object, clears
 * two session entries and queues an info message for the user. When a weblog entry is added to a
 * moderated weblog by a user who fails the parent permission check, the entry is linked as a draft
 * with no ACL entries, and createModerationWorkflow builds an approval workflow for it.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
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

/**
 *  To add the given object to the CDS and redirect
 *  back to the parent object.
 *
 */
public class ApplyAdd implements WebCommand, XMLPostable {

    public ApplyAdd() {
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.docushare.amber.command.XMLPostable#xmlPost(jp.co.beltelio.docushare.amber.XMLWebRequest)
     */
    @Override
    public Document xmlPost(XMLWebRequest request) throws DSWebException, DSException {
        // Performs the same add as run, then looks up the new object as a Restful and returns its
        // "/properties" document instead of redirecting.
        return ((Restful)request.getVDFObject(doApplyAdd(request))).get("/properties");
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.docushare.amber.command.WebCommand#run(jp.co.beltelio.docushare.amber.WebRequest)
     */
    @Override
    public void run(WebRequest request)
        throws DSWebException, DSException {

        // The object is created first; the code below only decides where the browser is sent
        // afterwards.
        DSHandle newObjHandle = doApplyAdd(request);

        String redirectURL = newObjHandle.toExternalForm();
        DSSession dssession = request.getDSSession();
        String classname = request.getClassname();
        DSClass dsclass = dssession.getDSClass(classname);
        // The original class name is compared, so a class derived from Event is also handled by
        // the calendar branch.
        if (dsclass.getOriginalClassName().equals("Event")) {
            String parentHandleString = request.getHandle().toString();
            String calendarView = request.getParameter("view");
            // A calendar redirect is used only when a non-empty view parameter is present;
            // otherwise the redirect goes to the new object's handle.
            if (calendarView != null && calendarView.length() > 0) {
                String newVdfResults = calendarView + "/" + parentHandleString;
                // Overwrites vdf_results in the parameter map with view + "/" + parent handle, so
                // the Services page shows the parent calendar in the chosen view.
                request.getParameterMap().put("vdf_results", new String[] {newVdfResults});
                
                DSEvent curEvent = (DSEvent) dssession.getObject(newObjHandle, new DSSelectSet(new String[] {"year", "month"}));
                String eventYear = Integer.toString(curEvent.getYear());
                String eventMonth = Integer.toString(curEvent.getMonth());
                String eventDay = Integer.toString(curEvent.getDay());
                // The redirect target becomes year/month/day of the new event, each written as a
                // plain integer with no zero padding.
                redirectURL = eventYear + "/" + eventMonth + "/" + eventDay;
            }
        }

        request.redirectTo("Services", redirectURL);
    }
    
    /**
     * Holds the steps shared by run and xmlPost and returns the new object's handle. It throws
     * before creating anything if the handle, the class name or the validated properties are
     * missing.
     */
    private DSHandle doApplyAdd(WebRequest request) throws DSWebException, DSException {

        /*
         *  Get the parent's handle.
         *  If the parent's handle is null, it's an error.
         */

        DSHandle parentHandle = ((WebRequest) request).getHandle();
        if (parentHandle == null) {
            throw new DSWebIncompleteException("handle");
        }

        /*
         *  Get the classname.
         *  If the target is null, it's an error.
         */

        String classname = request.getClassname();
        if (classname == null) {
            throw new DSWebIncompleteException("class");
        }

        DSSession dssession = request.getDSSession();
        DSClass dsclass = dssession.getDSClass(classname);
        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();

        DSProperties props = null;

        // Event classes get their prototype from ApplyAddEvent; every other class uses the generic
        // parameter mapping below.
        if (dsclass.getOriginalClassName().equals("Event")) {
            props = ApplyAddEvent.createPrototype(request, dsclass);
        } else {
            props = createPrototype(request, dsclass);
        }

        // Validation runs before any link type or ACL work, so invalid input fails without
        // touching the repository.
        validateProps(props);     // do validation here

        DSObject parent = dssession.makeEmptyObject(parentHandle);
        String linkType = null;

        String parentClassname = parentHandle.getClassName();
        // This flag is set only when the new weblog entry must go into the draft link; it later
        // suppresses the ACL entries and triggers the moderation workflow.
        boolean whoaThereHorsey = false;

        // The link type is chosen by a cascade: each later test runs only if the earlier ones left
        // linkType null, and the container link type from the session is the fallback.
        if (linkType == null)
            if (parent instanceof DSWeblog
                && ((DSSession) dssession).isTypeOf(classname, "WeblogEntry")) {
                // An entry goes straight into the weblog if the weblog is not moderated or the
                // parent permission check passes; otherwise it becomes a draft.
                if (!((DSWeblog)parent).getIsModerated() || parent.checkPermissions(1)) {
                    linkType = "weblog";
                } else {
                    whoaThereHorsey = true;
                    linkType = "draftWeblog";    
                }
            }
        // A weblog created under a document or wiki page is linked as an annotation of it.
        if (linkType == null)
            if (((DSSession) dssession).isTypeOf(classname, "Weblog")
                && (parent instanceof DSDocument
                 || parent instanceof DSWikiPage)) {
                linkType = "annotation";
            }
        // A weblog entry under another weblog entry becomes an annotation of that entry.
        if (linkType == null)
            if (((DSSession) dssession).isTypeOf(classname, "WeblogEntry")) {
                if (parent instanceof DSWeblog)
                    linkType = "weblog";
                else if (parent instanceof DSWeblogEntry)
                    linkType = "annotation";
            }
        if (linkType == null)
            linkType =
                dssession.getContainerLinkType(
                    parentHandle.getClassName(),
                    classname);

        // calculate ACL entries

        DSAclEntry[] aclEntries = 
            whoaThereHorsey ? null : 
                AclUtil.calculateAclEntries(parent, request.getInherit(), dssession);

        // Create a child object of the given class

        DSHandle newObjHandle = null;
        // The ACL entries come from the parent and the request's inherit setting, except for draft
        // entries, which pass null here.
        newObjHandle = dssession.createObject(props, linkType, parent, null, aclEntries);
        
        // For a draft weblog entry, the permission preference is stored on the new entry and the
        // approval workflow is built with the request's admin session.
        if (whoaThereHorsey && dssession.isTypeOf(newObjHandle.getClassName(), "WeblogEntry")) {
	  DSWeblogEntry weblogEntry = (DSWeblogEntry)dssession.makeEmptyObject(newObjHandle);
          AclUtil.persistPermissionPreference(weblogEntry, request.getInherit());
	  createModerationWorkflow(weblogEntry, parent, request.getAdminSession(), null, null);
        }

        // Remove the key value from the session so it won't come back.

        SessionDataManager dataMgr = SessionDataManager.getInstance();
        // Drops the cached paged listing for this request id, so the next listing is rebuilt and
        // includes the new object.
        dataMgr.remove(request.getId(), DSPagedObjectBean.createKey());

        // The key carries the session's space as a suffix, or nothing when the space is null; for
        // space "S" it is "com.cymelia.docushare.associatedCollectionS".
        String associatedCol = "com.cymelia.docushare.associatedCollection" + (dssession.getSpace() == null ? "" : dssession.getSpace());
        dataMgr.remove(request.getId(), associatedCol);

        HashMap<String, String> user_msg = new HashMap<String,String>();
        user_msg.put("provider","Add");
        user_msg.put("type","info");
        // The message is looked up under dsadd.added with the command base, the new handle and the
        // title. The title is passed through xss_safe_value because it comes from user input.
        user_msg.put("message",
                     dsConfig.getMessage("dsadd.added",
					 new Object[] {request.getCommandBase(),
						       newObjHandle.toString(),
						       AmberUtility.xss_safe_value((String) props.getPropValue("title"))},
					 request.getLocale()));
        request.getVDFSession().set_user_msg(user_msg);
        
        return newObjHandle;
    }

    /**
     * Maps request parameters onto a prototype of the class, one property descriptor at a time.
     * Missing values are skipped so that the prototype keeps its default. It throws
     * DSWebIncompleteException or DSWebIllegalFormatException, naming the property.
     */
    public static DSProperties createPrototype(WebRequest request, DSClass dsclass)
        throws DSException, DSWebException {

        DSProperties props = dsclass.createPrototype();
        DSPropDesc propdesc[] = dsclass.getPropDescs();

        for (int i = 0; i < propdesc.length; i++) {
            DSPropDesc propDesc = propdesc[i];
            Object value = null;

            // Multi-valued properties read every submitted value; if there are none, they fall
            // back to a single comma-separated parameter named <property>_commaList.
            if (propDesc.isMultiValued()) {
                String[] temp =
                    request.getParameterValues(propDesc.getName());
                if (temp != null && temp.length > 0) {
                    //handle as a list
                    List<String> newtemp = new ArrayList<String>();
                    if (temp != null) {
                        for (int k = 0; k < temp.length; k++) {
                            // Values are trimmed, and empty ones and the pseudo blank entry are
                            // dropped; for example, {"x", " ", "b_l_a_n_k"} becomes {"x"}.
                            temp[k] = temp[k].trim();
                            // add only if it is not empty and not the pseudo blank entry
                            if ((temp[k].length() > 0) && (!temp[k].equals("b_l_a_n_k"))) {
                                newtemp.add(temp[k]);
                            }
                        } //for
                    } //if temp != null
                    if (newtemp.size() > 0) {
                        value = (String[]) newtemp.toArray(new String[newtemp.size()]);
                    } else {
                        // If every submitted value was dropped, a required property fails; an
                        // optional one keeps a null value and is skipped below.
                        if (propDesc.isRequired()) {
                            throw new DSWebIncompleteException(propDesc.getName());
                        }
                    }
                }
                else {
                    //handle as a comma separated list
                    String commaList = request.getParameter(propDesc.getName() + "_commaList");

                    if ((commaList != null) && (commaList.length() > 0)) {
                        // The tokenizer skips empty fields and does not trim, so "a, b,,c" becomes
                        // {"a", " b", "c"}; a string with no comma becomes a one-element array.
                        StringTokenizer tokenizer = new StringTokenizer(commaList, ",", false);
                        if (commaList.indexOf(",") != -1 ) {
                            String[] tempAsArray = new String[tokenizer.countTokens()];
                            int currToken = 0;
                            while (tokenizer.hasMoreTokens())
                                tempAsArray[currToken++] = tokenizer.nextToken();
                            value = tempAsArray;
                        }
                        else {
                            String[] tempAsArray = new String[1];
                            tempAsArray[0] = commaList;
                            value = tempAsArray;
                        }
                    }
                }
            }
            else {
                /*
                 * the existance of "b_l_a_n_k" indicates that object references are
                 * required but none have been chosen (since it is the pseudo blank entry).
                 */

                if (propDesc.isRequired()) {
                    // For a required single-valued property of type code 20, choosing the pseudo
                    // blank entry counts as a missing value.
                    if (propDesc.getType() == 20) {
                        String temp = request.getParameter(propDesc.getName());
                        if ((temp != null) && (temp.equals("b_l_a_n_k"))) {
                            throw new DSWebIncompleteException(propDesc.getName());
                        }
                    }
                }
                // Single-valued properties are read through the descriptor-aware getParameter
                // overload, not by name.
                value = request.getParameter(propDesc);
            }

            // Null or empty values leave the prototype untouched. The only exception is
            // subscription_scope, which is set to allLevels when the parent handle's class is
            // BulletinBoard or Bulletin.
            if (value == null || value.equals("")) {
                //request doesn't have the value for this
                //set sensible default
                if (propDesc.getName().equals("subscription_scope")) {
                    DSHandle handle = request.getHandle();
                    if (handle.getClassName().equals("BulletinBoard") || handle.getClassName().equals("Bulletin"))
                        props.setPropValue(propDesc.getName(), "allLevels");
                }
                continue;
            } else {
                // For type code 21, a whitespace-only string is also treated as absent.
                if (propDesc.getType() == 21
                    && value instanceof String && ((String) value).trim().equals(""))
                    continue;

                // setPropValue rejects values that do not fit the property with
                // IllegalArgumentException, which is turned into a web exception naming the
                // property.
                try {
                    props.setPropValue(propDesc.getName(), value);
                } catch (IllegalArgumentException iex) {
                    if ((value instanceof String) && 
                        (((String) value).length() == 0) &&
                        propDesc.isRequired()) {
                        throw new DSWebIncompleteException(propDesc.getName());
                    }

                    throw new DSWebIllegalFormatException(propDesc.getName());
                }
            }
        }

        return props;
    }

    /**
    * Method validateProps.
    *
    * This method is to validate that the important information is present
    * and correct for this type of Add operation.
    * @param props DSProperties
    */
    public static void validateProps(DSProperties props) throws DSWebException {
        // Checks every property in the prototype. Only the first problem found is reported,
        // because each branch either fixes the value or throws.
        String[] keys = props.getPropNames();
        String className = props.getDSClassName();
        // For User and Group classes, a required expiration_date that is null or empty is set to
        // the current time instead of failing.
        boolean isUserGroupClass = className.equals("User") || className.equals("Group");
        for (int i = 0; i < keys.length; i++) {
            DSPropDesc propdesc = props.getPropDesc(keys[i]);
            Object value = props.getPropValue(keys[i]);
            // A required property fails if it is null or equal to the empty string; for example, a
            // required title of "" throws DSWebIncompleteException("title").
            if (value == null && propdesc.isRequired())
                if (isUserGroupClass && propdesc.getName().equals("expiration_date")) {
                    props.setPropValue("expiration_date", new Date());
                }
                else {
                    throw new DSWebIncompleteException(keys[i]);
                }
            else if (value != null && value.equals("") && propdesc.isRequired())
                if (isUserGroupClass && propdesc.getName().equals("expiration_date")) {
                    props.setPropValue("expiration_date", new Date());
                }
                else {
                    throw new DSWebIncompleteException(keys[i]);
                }
            else if (keys[i].equals("routing_template_id") &&
                     (value == null || ((Integer)value).intValue() == 0)) {
                    // A routing_template_id that is null or zero, combined with add_as_draft set
                    // to true, raises an info exception instead of creating the object.
                    Object addAsDraftValue = props.getPropValue("add_as_draft");
                    if (addAsDraftValue != null && ((Boolean)addAsDraftValue).booleanValue()) {
                        throw new DSWebInfoException("routing_slip_interaction_error");
                    }
            }
        }
    }

   
    /**
     * Builds and starts an approval workflow for a draft weblog entry, then stores the workflow id
     * on the entry. When no admin session is given, it opens one itself.
     */
    public static void createModerationWorkflow(DSWeblogEntry approvable, DSObject parent, DSSession adminSession, String workflowTitle, String workflowBody) throws DSException {

      // create the adminSession if not passed in
      if (adminSession == null) {
        // Any failure while connecting or creating the admin session is wrapped in a DSException
        // so that callers see a single exception type.
        try {
          DSService dssvc = (DSService)DSConnect.connect("DSServer", 1);
          adminSession = parent.getSession().getServer().createSession(dssvc.getCredential("123"), "Amber-Long-Lived");
        } catch (Exception e) {
          throw new DSException(28, e);
        }
      }
      
      // generate user's session
      DSHandle owner = approvable.getOwner().getHandle();
      // The workflow is created through a session opened with the entry owner's credential,
      // obtained through the admin session, so it belongs to the owner.
      DSSession dssession = adminSession.getServer().createSession(adminSession.getAdminSession().getCredential(owner), "Amber-Long-Lived");

      // get the weblog
      DSObjectIterator weblogIterator = approvable.getSources(new String[] {"weblog", "draftWeblog"}, false, DSSelectSet.NO_PROPERTIES);
      // Only the first weblog reached through a weblog or draftWeblog link is used; if there is
      // none, an exception is thrown before anything is created.
      DSWeblog weblog = null;
      if (weblogIterator.hasNext())
        weblog = (DSWeblog)weblogIterator.nextObject();     
      else
        throw new DSException(3, "Parent weblog not found on " + approvable.getHandle());
      
      DSAclEntry[] aclEntries = weblog.getAclEntries();
      HashSet recipients = new HashSet();
      ArrayList groups = new ArrayList();
      for(int i = 0; i < aclEntries.length; i++) {
        // Only principals whose ACL entry grants all five of these permissions on the weblog
        // become approvers.
        if(aclEntries[i].hasManagePermission() &&
           aclEntries[i].hasWriteObjectPermission() &&
           aclEntries[i].hasWriteLinkedPermission() &&
           aclEntries[i].hasReadObjectPermission() &&
           aclEntries[i].hasReadLinkedPermission()) {
          // Users are added directly; group principals are collected so their members can be
          // looked up in a single call.
          if(dssession.isTypeOf(aclEntries[i].principal.getClassName(), "User"))
            recipients.add(aclEntries[i].principal);
          else
            groups.add(aclEntries[i].principal);
        }                
      }
      
      // Members reached through membership links are added only if their class is User. The
      // HashSet keeps a user who is also listed directly from being added twice.
      if (groups.size() > 0) {
        // get group members
        DSLinkIterator iter = dssession.getDestinationsLinkPairs((DSHandle[])groups.toArray(new DSHandle[groups.size()]), new String[] {"membership"}, 0, null, DSSelectSet.NO_PROPERTIES);
        while(iter.hasNext()) {
          DSHandle h = iter.nextObject().getLinkedObjectHandle();
          if (h.getClassName().equals("User") )
            recipients.add(h);
        }
      }
      
      // build actual workflow
      DSWorkflowManager wfm = dssession.getDSWorkflowManager();
      DSWorkflow workflow = wfm.createWorkflow("DSWorkflow", "com.cymelia.docushare.workflow.impl.DSWorkflowImpl", "com.cymelia.docushare.workflow.impl.DefaultDSSynchronousTaskImpl");
      // The numeric workflow id is needed later in the completion task's title and is stored on
      // the entry at the end.
      int wfID = workflow.getDSWorkflowID().getValue();
      
      workflow.setAttribute("Owner", owner.toString());
      workflow.setAttribute("CreationTime", new java.util.Date());
      workflow.setAttribute("Action", "Approval");
      
      // A null title falls back to the entry's own title.
      if (workflowTitle == null)
        workflowTitle = approvable.getTitle();
        
      workflow.setAttribute("Subject", workflowTitle);
      
      // When no body is given, it comes from the message catalog. It stays empty if the lookup
      // throws or returns the key itself, which means no message was found.
      if (workflowBody == null) {
        // get workflow body from message catalog
        try {
          String entryClass = approvable.getHandle().getClassName();
          String parentClassTitle = parent.getHandle().getClassName() + " " + parent.getTitle();
          workflowBody =com.cymelia.docushare.amber.util.MessageDB.get("routing_dsapprovable_body", new Object[] {entryClass, parentClassTitle}, dssession.getLocale());
        } catch (Exception ex) {
          // do nothing
        }
        if (workflowBody == null || workflowBody.equals("routing_dsapprovable_body"))
          workflowBody = "";
      }
      
      workflow.setAttribute("Body", workflowBody);
      // Documents records the pair as "{" + weblog handle + "=" + entry handle + "}".
      workflow.setAttribute("Documents", "{" + weblog.getHandle() + "=" + approvable.getHandle() + "}");
      
      DSTask root = workflow.getRootTask();
      root.setResource(owner);
      
      // Each approval task is made a predecessor of this Or task, so it completes when any one
      // approver acts.
      DSOrTask approvalOr = (DSOrTask)wfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DSOrTaskImpl", "Approval Or");
      
      Iterator iter = recipients.iterator();
      while(iter.hasNext()) {
        DSHandle recipient = (DSHandle)iter.next();
        // Each recipient gets its own Approval routing task with the approvable callback attached.
        DSRoutingTask approvalTask = (DSRoutingTask)wfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DSRoutingTaskImpl", "Approval");
        approvalTask.setType("Approval");
        approvalTask.setResource(recipient);
        approvalTask.setDSTaskCallback("com.cymelia.docushare.routing.DSApprovableCallback");
        approvalOr.addPredecessor(approvalTask);
      }
      
      // The owner's completion task follows the Or task, so the owner is notified after the
      // approval step.
      DefaultDSAsynchronousTask notifyOwner = (DefaultDSAsynchronousTask)wfm.addChildTask(root, "com.cymelia.docushare.workflow.impl.DefaultDSAsynchronousTaskImpl", "Completion Re: " + wfID);
      notifyOwner.setResource(owner);
      notifyOwner.addPredecessor(approvalOr);
            
      // The workflow is activated only after all its tasks and attributes are in place.
      wfm.activateWorkflow(workflow);

      // now connect and update the approvable with the workflow id
      approvable.set("routing_template_id", new Integer(wfID));
      // The entry's routing_template_id is set to the new workflow id and saved, which ties the
      // draft to its approval workflow.
      approvable.save();
    }
   
}
