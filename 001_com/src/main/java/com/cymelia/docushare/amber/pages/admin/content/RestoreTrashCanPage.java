/*
 * Restores trash can items picked by the request's "operation" parameter. Each branch collects
 * DSHandles, either from request parameters or from the TrashCanSession stored in the HTTP
 * session, and passes them to restoreDocuments. That method restores collections in a background
 * job and all other items directly. It then gives restored workspaces and spaces a membership
 * group if they lack one, and removes the restored handles from the session's item list. The
 * results are held in fields for the page to read, and cleanup resets the count, the job id and
 * the requery flag.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkDeletedIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSpace;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is an abstract class which holds shared method for restoring objects.
 */
public abstract class RestoreTrashCanPage extends ServicePage {
	
	/**
	 * Number of objects restored directly by the last restoreObjects call; it is 0 when the handle
	 * list was empty.
	 */
	protected int mCount = 0;
        /**
         * Background job for restored collections; it stays null when there were no collections or
         * the server returned no job.
         */
        protected DSBackgroundJobID jobID = null;
	protected boolean mRequery = false;
	protected int mWorkspacesRestoredCount = 0;
	protected int mSpacesRestoredCount = 0;
        /**
         * Description, id and handle count of the collection background job, filled only when a
         * job id comes back.
         */
        protected String mBgType = null;
        protected String mBgJobId = null;
        protected int mBgCount = 0;

	/**
     * Process the request.
     *
     * @param aRequest  	The request to process.
     * @param aResponse 	The response to write to.
     * @exception ServletException
     */
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
	    throws ServletException {
		try {
			boolean restoreAll     = false;
			boolean restoreExpired = false;
			boolean restoreSelected = false;
			
			String operation = mRequest.getParameter("operation");
			
			if (mLogger.isDebugEnabled()){
				 mLogger.debug("operation = " + operation);
			}
			
			// A missing operation parameter makes this throw NullPointerException, which the catch
			// turns into a redirect.
			if ( operation.equals("restoreAll")) {
				restoreAll();
				// Setting this before the call is too late to matter here, since restoreAll has
				// already run restoreDocuments; the flag only stops pruning on a later call made
				// before cleanup.
				mRequery = true;
			} else
                        if ( operation.equals("restoreAllDisplayed")) {
                                restoreAllDisplayed();
                        } else
			if ( operation.equals("restoreExpired")) {
				restoreExpired();
			} else {
				// Any other value, including an unknown one, restores the checked items whose
				// parameter names carry the "_selected" suffix.
				restoreSelected("_selected");
			}

		} catch (Exception ex) {
			throw redirect(ex);
		}
	}

	
	/**
     * This function interogates the parameters and restores all items specified in the list which are displayed
     * @exception Exception
     */   
    private void restoreAllDisplayed( )
       throws Exception {
        
        Enumeration eEnum = mRequest.getParameterNames();
        ArrayList list = new ArrayList();
        int exIndex = -1;
        while ( eEnum.hasMoreElements() ) {
            String param = (String)eEnum.nextElement();
            // A name that holds "_handle" anywhere counts, and the handle is read from the
            // parameter's value, not from its name.
            exIndex = param.indexOf("_handle");
            if(exIndex > -1) {
                DSHandle dsHandle = new DSHandle(mRequest.getParameter(param));
                list.add(dsHandle);
            }
        }
        restoreDocuments(list);
    }   
	
	/**
     * This function restores everything in the trash can
     * @exception Exception
     */   
    private void restoreAll( )
       throws Exception {
        
        ArrayList list = new ArrayList();
        // This needs the TrashCanSession attribute to be present; if it is null, getTrashCanItems
        // throws.
        TrashCanSession tSession = (TrashCanSession)mRequest.getSession().getAttribute("TrashCanSession");
        ArrayList items = tSession.getTrashCanItems();
        for (int x = 0; x < items.size(); x++) {
            TrashCanItem item = (TrashCanItem)items.get(x);
            list.add(item.getHandle());
        }
        restoreDocuments(list);
    }   
	
	
    /**
     * This function interogates the parameters and restores all items specified in the list which are checked
     * @exception Exception
     */   
    private void restoreSelected(String suffix )
       throws Exception {

        Enumeration eEnum = mRequest.getParameterNames();
        ArrayList list = new ArrayList();
        int exIndex = -1;
        while ( eEnum.hasMoreElements() ) {
            String param = (String)eEnum.nextElement();
            exIndex = param.indexOf(suffix);
            if(exIndex > -1) {
                // The handle is the part of the name before the suffix, so a parameter named
                // "X_selected" gives the handle "X".
                DSHandle dsHandle = new DSHandle(param.substring(0, exIndex));
                list.add(dsHandle);
            }
        }
        restoreDocuments(list);
    }
    
    /**
     * This function restores all items listed as expired
     * @exception Exception
     */   
    private void restoreExpired( )
       throws Exception {

        ArrayList list = new ArrayList();
        TrashCanSession tSession = (TrashCanSession)mRequest.getSession().getAttribute("TrashCanSession");
        ArrayList items = tSession.getTrashCanItems();
        // A missing class parameter means "All"; "all" in any case turns the filter off, but a
        // real class name must match exactly.
        String selectedClass = (mRequest.getParameter("class") == null) ? "All" : mRequest.getParameter("class");
        boolean filterOn = (!selectedClass.equalsIgnoreCase("All"));
        for (int x = 0; x < items.size(); x++) {
            TrashCanItem item = (TrashCanItem)items.get(x);
            if (filterOn) {
                if (item.getClassName().equals(selectedClass)) {
                    if (item.isExpired()) {
                        list.add(item.getHandle());
                    }
                }
            } else 
            if (item.isExpired()) {
                list.add(item.getHandle());
            }
        }
        restoreDocuments(list);
    }

    /**
     * This function is used by all restore methods.
     *
     * @param restoreHandles - the handles of the objects to be restored.
     * @exception Exception
     */
    private void restoreDocuments( ArrayList restoreHandles )
       throws Exception {
                
		// An empty list restores nothing and also leaves the session item list unpruned.
		if (restoreHandles.isEmpty()){
			mCount = 0;
			return;
		}

		DSHandle[] handles = (DSHandle[])restoreHandles.toArray( new DSHandle[restoreHandles.size()] );
		
		ArrayList spaces = new ArrayList();
		ArrayList workspaces = new ArrayList();
		ArrayList collections = new ArrayList();
		ArrayList everyThing = new ArrayList();
                
		// Workspace is tested before Space, so a class that is both is handled as a workspace.
		// Collections go only to the background job, never into everyThing.
		for (DSHandle thisHandle : handles) {
		    if ( mDSSession.isTypeOf(thisHandle.getClassName(), "Workspace") ) {
		        workspaces.add(thisHandle);
			    everyThing.add(thisHandle);
		    } else if ( mDSSession.isTypeOf(thisHandle.getClassName(), "Space") ) {
				spaces.add(thisHandle);
				everyThing.add(thisHandle);
		    } else if ( mDSSession.isTypeOf(thisHandle.getClassName(), "Collection") ) {
			    collections.add(thisHandle);
		    } else {
		    	everyThing.add(thisHandle);		    	
		    }
		}


		if (!workspaces.isEmpty()){
		    DSHandle[] workspaceHandles = (DSHandle[])workspaces.toArray( new DSHandle[workspaces.size()] );
		    DSLinkDeletedIterator containedObjects;
		    // This adds the deleted objects of workspace classes linked from these workspaces. The
		    // additions happen after everyThing is built, so they are not restored here; they only
		    // get the membership-group check below.
		    containedObjects = mDSSession.getDestinationsLinkPairsDeleted(workspaceHandles, new String[] { "workspace" }, 0, true, getWorkspaceClasses(), new DSSelectSet( new String[] {"title"} ));
		    
		    if (containedObjects != null) {
		        while(containedObjects.hasNext()) {
		            DSHandle contained = containedObjects.nextObject().getLinkedObjectHandle();
		            workspaces.add(contained);
		        }
		    }

		}

		if (!collections.isEmpty()) {
		    String description = MessageDB.get("restoreDescription",  mLocale);
		    // A null job id leaves the background fields as they were.
		    jobID = mDSSession.restoreObjectsBackground((DSHandle[])collections.toArray( new DSHandle[collections.size()] ), description); 
		    if (jobID != null ) {
		        DSBackgroundJobInfo info = mDSSession.getBackgroundJobInfo(jobID);
			    mBgType = info.getDescription();
			    mBgJobId = info.getBackgroundID().toString();		        
			    mBgCount = collections.size();
			}
		}
		if (!everyThing.isEmpty()) {
		    // This overwrites mCount, which therefore excludes collections; those are counted in
		    // mBgCount instead.
		    mCount = mDSSession.restoreObjects( (DSHandle[])everyThing.toArray( new DSHandle[everyThing.size()] ));
		}
		if (!workspaces.isEmpty()) {
            // Objects are fetched only after the restore above, so that this lookup sees them.
            DSObjectIterator iter = mDSSession.getObjects((DSHandle[])workspaces.toArray(new DSHandle[workspaces.size()]),
                                                          new DSSelectSet( new String[] { "title" }));

            DSWorkspace curr;
            while (iter.hasNext()) {
                curr = (DSWorkspace)iter.nextObject();
                addMembershipGroup(curr);
            }
        }
        if (!spaces.isEmpty()) {
            DSObjectIterator iter = mDSSession.getObjects((DSHandle[])spaces.toArray(new DSHandle[spaces.size()]),
                    new DSSelectSet( new String[] { "title" }));

            DSSpace curr;
            while (iter.hasNext()) {
                curr = (DSSpace)iter.nextObject();
                addMembershipGroup(curr);
            }
        }

		// Only handles from the original list are dropped, matched through DSHandle equality, so
		// contained workspaces found through links stay in the session list.
		if (!mRequery) {
			ArrayList newList = new ArrayList();
	        TrashCanSession tSession = (TrashCanSession)mRequest.getSession().getAttribute("TrashCanSession");
	        ArrayList items = tSession.getTrashCanItems();
	        for (int x = 0; x < items.size(); x++) {
	            TrashCanItem item = (TrashCanItem)items.get(x);
	            if (!(restoreHandles.contains(item.getHandle()))) {
	            	newList.add(item);
	            }
	        }
	        tSession.setTrashCanItems(newList);                        
		}
		return;           
    }
 
    
	/**
	 * Only workspaces and spaces are handled. Any existing membershipGroup destination means
	 * nothing is done; an exception while checking is ignored and a group is created anyway. The
	 * new group is titled from a message using the object's title, takes its domain from the owner
	 * (which must be a DSUser), gets the owner as its member, and replaces the object's
	 * membershipGroup link.
	 */
	private void addMembershipGroup ( DSObject dsObj) throws DSException {
		if (!dsObj.isTypeOf("Workspace") && !dsObj.isTypeOf("Space")){
			return;
		}
		try {
			DSObjectIterator iter = dsObj.getDestinations( "membershipGroup", 1, DSSelectSet.NO_PROPERTIES );
			if ( iter.hasNext() ) return;
		} catch (Exception e) {

		}

		String objectTitle = dsObj.getTitle();
		String titleKey = (dsObj.isTypeOf("Workspace")) ? "wsGroupTitle" : "SpaceMembershipGroup";
		String groupTitle = MessageDB.get(titleKey,  new Object[] { objectTitle }, mLocale);

		DSLoginPrincipal objOwner = dsObj.getOwner();

		DSClass dsclass = mDSSession.getDSClass( "Group" );
		DSProperties props = dsclass.createPrototype();
		props.setPropValue( "title", groupTitle);
		
		DSUser owner = (DSUser)mDSSession.getObject( objOwner.getHandle(), new DSSelectSet(new String[] { "domain" }) );
		props.setPropValue( "domain", owner.getDomain() );
		
		DSHandle dsGroupHandle = mDSSession.createGroup( props, objOwner );
		DSGroup dsGroup = (DSGroup)mDSSession.makeEmptyObject(dsGroupHandle);
		dsGroup.addMember( objOwner );

		dsObj.replaceDestinations( "membershipGroup", new DSObject[] { dsGroup } );
	}

	
	
  	/**
  	 * Builds the class filter for the linked-object query, keeping every repository class name
  	 * that isTypeOf reports as a Workspace.
  	 */
  	private String[] getWorkspaceClasses() throws DSException{
		 ArrayList onlyWorkspaces = new ArrayList();
		
		DSClass[] dsClasses = mDSSession.getDSClasses();
		for ( int i=0; i<dsClasses.length; i++ ) {
			String thisClassName = dsClasses[i].getName();
			if (mDSSession.isTypeOf(thisClassName, "Workspace")) {
				onlyWorkspaces.add(thisClassName);
			}
		}
		return (String[])onlyWorkspaces.toArray(new String[onlyWorkspaces.size()]);
                
                
	}
                
	
	/**
     * Cleanup the request parameters.
     */
	@Override
	protected void cleanup() {
		// Only these three fields are reset here; the background job fields keep their last
		// values.
		mCount = 0;
                jobID = null;
		mRequery = false;
		
		super.cleanup();
	}
}
