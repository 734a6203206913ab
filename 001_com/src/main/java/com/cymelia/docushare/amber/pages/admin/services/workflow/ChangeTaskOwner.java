package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSAdminWorkflowManager;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSTaskID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the users or groups that can own a task and applies a submitted owner change. Tasks in
 * states 2 and 3 are never changed.
 */
public abstract class ChangeTaskOwner extends ServicePage implements LicenseCheckPage {
    protected int mTotalCount = 0;
    
    protected int mPageStart = 0;
    protected int mPageEnd = 0;
    
    protected int mPageSize = 0;
    protected boolean mEnableTrashcanPaging = false;
    
    // toggle 'viewing' parameters
    protected boolean mShowActive = false;
    protected boolean mShowCompleted = false;
    protected boolean mShowUnactivated = false;
    protected boolean mShowAborted = false;
    protected boolean mShowAbortedTasks = false;
    protected boolean mShowTemplate = false;
    
    private ArrayList mList = null;
    
    private static final String WORKFLOW_SESSION = "WorkflowSession";
    
    // the WorkflowManager
    private DSAdminWorkflowManager mWorkflowManager = null;
    
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
    			throws ServletException {
        
					// The WorkflowServer configurable is only checked for existence. Without it
					// the page redirects before any workflow call.
					IConfigurable configurable = getIConfigurable("WorkflowServer",
                2);
            
        if (configurable == null) {
            throw redirect(new DSException(DSException.REMOTE_INTERFACE_PROBLEM));
        }
        
        try {

		    // the admin session gives access to the DSWorkflowManager
		    DSAdminSession adminSession = mDSSession.getAdminSession();
            DSWorkflowManager workflowManager = ((DSSessionImpl)adminSession).getDSWorkflowManager(
                    "123");
            mWorkflowManager = workflowManager.getAdminWorkflowManager();
        } catch (Exception ex) {
            throw redirect(ex);
        }
        
        // get the parameter data
        DSTask task = null;
        //do we want to change role or user
        boolean isUser = true;
	// With no "id", task stays null and the later task.getState() throws. That exception is caught
	// and redirected.
	if (mRequest.getParameter("id") != null) {
            try {
                task = mWorkflowManager.getTask(new DSTaskID(Integer.parseInt(
                    mRequest.getParameter("id"))));
            } catch (Exception ex) {
                throw redirect(ex);
            }
	}
            // "user" chooses between assigning a user resource and a group role. It defaults to
            // user when absent.
            if (mRequest.getParameter("user") != null)
                isUser = Boolean.valueOf(mRequest.getParameter("user")).booleanValue();
        
        // check to see if changes are being submitted
        String submit = mRequest.getParameter("Submit");
        String owner = mRequest.getParameter("owner");
        try{
            DSObjectIterator allOwners = null;		//all of the objects than can be assigned
            DSSelectSet selectSet = null;
            // A submit changes the owner and returns a short confirmation document. The owner list
            // is not built in this case.
            if (submit != null) {	// if we are submitting changes
                StringBuffer buf;
                boolean disallowed = false;
                // States 2 and 3 are refused both here and in the listing below. The two switches
                // must stay in step.
                int state = task.getState().getValue();
                switch (state) {
                    case 2:
                    case 3:
                        // task can't be changed in these states
                        disallowed = true;
                        break;
                    default:
                        if (isUser)
                            task.setResource(new DSHandle(owner));// if we are changing to a type USER
                        else
                            task.setDSGroupRole(new DSHandle(owner));// if we are changing to a type GROUP
                        disallowed = false;
                }
                //set up the XML output with a submit message!
                buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                // The root element tells the page whether the change was refused (TaskCompleted)
                // or applied (ChangedTaskOwner). The open and close tags must match.
                if (disallowed) {
                    buf.append("<TaskCompleted>\n");
                } else {
                    buf.append("<ChangedTaskOwner>\n");
                }
                buf.append("<local>");
                buf.append(mLocale);
                buf.append("</local>\n");
                buf.append("\t<TaskID>" + task.getDSTaskID().getValue() + "</TaskID>\n");
                buf.append("\t<TaskName>" + AmberUtility.escapeValue(task.getName()) + "</TaskName>\n");
                   
                // An empty or absent owner skips the Owner element. Any object that is not a
                // DSUser is cast to DSGroup, so another kind of object would throw.
                if ((owner != null) && (!owner.equals(""))) {	//if we are have an owner!
                    DSHandle dsowner = new DSHandle(owner);		//get handle to owner
                    DSObject dsObject = mDSSession.getObject(dsowner);	//get the object
                	
                    if ( dsObject instanceof DSUser)	//set html for user	
                        buf.append("\t<Owner>" + AmberUtility.escapeValue(((DSUser)dsObject).getUserName()) + "</Owner>\n");
                    else //set html for Group
                        buf.append("\t<Owner>" + AmberUtility.escapeValue(((DSGroup)dsObject).getTitle()) + "</Owner>\n");
                }
                if (disallowed) {
                    buf.append("</TaskCompleted>\n");
                } else {
                    buf.append("</ChangedTaskOwner>\n");
                }
                mXML = buf.toString();
                System.out.println(mXML);
                return;
            } 
            
                
            // The listing covers every user, or every group, with only the attributes the labels
            // need.
            if (isUser) {// if we are listing a User
                selectSet = new DSSelectSet(new String[] {"first_name", "last_name",
                                "username", "domain"});
                allOwners = mDSSession.instances("User", selectSet);
            } else {// if we are listing a Group
                selectSet = new DSSelectSet(new String[] {"title"});
                allOwners = mDSSession.instances("Group", selectSet);
            } 
            // A task in state 2 or 3 gets an empty TaskCompleted document instead of an owner
            // list.
            int state = task.getState().getValue();
            switch (state) {
            	case 2:
            	case 3:
            		// task can't be changed in these states
            		mXML = "<TaskCompleted/>";
            		break;
            	default:
            		mXML = groupUsertoXML(task, isUser, allOwners);
            		break;
            }
        } catch (Exception ex) {
            throw redirect(ex);
        }
    }
    
    //constructs the XML for the Users or Groups in DocuShare
    private String groupUsertoXML(DSTask task, boolean isUser, DSObjectIterator allOwners) throws DSException {
        DSObject owner = null;	//current owner of the task
        
        if (isUser) {	//if we are displaying users
            try {
                // A blank or missing resource leaves owner null, so no option is selected. A
                // lookup failure for a user that no longer exists is swallowed for the same
                // result.
                DSHandle taskResource = task.getResource();
                if(taskResource != null && !"".equals(taskResource.toString().trim())) {
                    owner = mDSSession.getObject(taskResource);//getting the resource associated with the task
                }
                //catching this avoids having a non-existing user failing in the workflow server
            } catch (DSException e) {
                //	if the user doesn't exist when we try to get the object we get an exception
            }
        } else {	//if we are displaying group owner
            // Unlike the user branch, a failure to look up the group role is not caught here. It
            // reaches the caller's redirect.
            owner = mDSSession.getObject(task.getDSGroupRole());
        }
        //set up the return XML string
        StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<ChangeTaskOwner action=\"ChangeWorkflowTaskOwner.jsp\">\n");
        buf.append("<local>");
        buf.append(mLocale);
        buf.append("</local>");
        buf.append("<TaskID>"+task.getDSTaskID().getValue()+"</TaskID>\n");
        buf.append("<TaskName>"+AmberUtility.escapeValue(task.getName())+"</TaskName>\n");
        buf.append("<Owners type=\"");
        if (isUser)
            buf.append("User");
        else
            buf.append("Group");
        buf.append("\">\n");

        while (allOwners.hasNext()) { //for each potential owner
            Object obj = allOwners.next();
            DSObject tobj = (DSObject)obj;
            boolean isSelected =  ((owner == null)?false:tobj.equals(owner));	//if this is current object
            addOption(buf, getLabel(isUser, tobj), tobj.getHandle().toString(), isSelected);	//add it to the XML string
        }
        buf.append("</Owners>\n</ChangeTaskOwner>\n");
        System.out.println(buf.toString());
        return buf.toString();
    }
    
    //method for quickly adding an option tag to a buffer
    protected void addOption(StringBuffer buf, String name, String value, boolean selected) {
        // The value is the handle string and is written unescaped. The name goes through
        // escapeValue.
        buf.append("<Option ");
        buf.append("selected=\"");
        buf.append(Boolean.toString(selected));
        buf.append("\" name=\"");
        buf.append(AmberUtility.escapeValue(name));
        buf.append("\" value=\"");
        buf.append(value);
        buf.append("\"/>\n");
    }
    
    //get the display name for a group or user
    protected String getLabel(boolean isUser, DSObject owner) throws DSException {
        // User example: "Smith, Ann (handle)". With domains enabled it becomes "Smith, Ann
        // (handle, ann:dom)". The comma is left out when the first name is empty.
        StringBuffer value = new StringBuffer();
        if (isUser) {
            DSUser user = (DSUser)owner;
            String firstName = user.getFirstName();
            value.append(user.getLastName());
            if (firstName != null && firstName.length() > 0) {
                value.append(", ");
                value.append(firstName);
            }
            value.append(" (");
            value.append(user.getHandle().toString());
            if (isDomainEnabled()) {
                value.append(", ");
                value.append(user.getUserName());
                value.append(":");
                value.append(user.getDomain());
            }
            value.append(")");
        } else {
            DSGroup group = (DSGroup)owner;
            // The group label uses the group's title followed by the handle in parentheses.
            value.append(group.getTitle());
            value.append("("+group.getHandle().toString()+")");
        }
        return value.toString();
    }
    
    public long getDSLicenseCode() {
	return 28L;
    }
    
    protected void cleanup() {
    	
        super.cleanup();
        
        mWorkflowManager = null;
    }
    
}
