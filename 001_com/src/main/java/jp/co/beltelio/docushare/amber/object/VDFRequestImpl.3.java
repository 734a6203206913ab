package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.archive.DSArchiveOperations;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.property.DSLinkDesc;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import jp.co.beltelio.docushare.amber.CutQueueObject;
import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.Queue;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebPropComparator;

/**
 * Request-scoped proxy that reads the handle dataset stored for this session in SessionDataManager
 * and builds VDF objects, archive lists and breadcrumb paths from it.
 */
public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {
    
    private DSHandle handle;
    private VDFUtility utility;
    private String sessionId = "";

    /**
     * Holds the breadcrumb path picked by findPathThatMatchesHistory; it keeps its value across
     * calls on the same instance.
     */
    ArrayList<DSObject> thePathOfChoice = new ArrayList<DSObject>();
    
    /*
     * Dataset operation (UI)
     * Information about the objects in the dataset
     * Queries and commands
     * Construct a VDFArrayList
     */
    /**
     * @throws DSWebException 
     * @see VDFRequest#dataset(Map)
    **/
    @Override
    public List dataset(Map args) throws DSException, DSWebException {
        boolean wantOwner = false;
        boolean wantAppearsIn = false;
        boolean lockedBy = false;
        boolean wantArchive = false;
        boolean wantRestore = false;
        boolean wantOwnedCount = false;

        ArrayList linkTypesList = new ArrayList();
        String ownerString = (String) args.get("owner");
        if (  (ownerString != null) && (ownerString.equals("true"))  ) {
            wantOwner = true;
            linkTypesList.add("owner");
        }

        String appearsInString = (String) args.get("appearsIn");
        if (  (appearsInString != null) && (appearsInString.equals("true"))  ) {
            wantAppearsIn = true;
            linkTypesList.add("appearsIn");
        }

        String lockedByString = (String) args.get("lockedBy");
        // Unlike the other flags, this accepts "true" in any letter case; a null or missing value
        // gives false.
        if(new Boolean(lockedByString).booleanValue()) {
            lockedBy = true;
            linkTypesList.add("locked_by");
        }

        String archive = (String) args.get("archive");
        if(archive != null && archive.equals("true")) {
            wantArchive = true;
        }
        
        String restore = (String) args.get("restore");
        if(restore != null && restore.equals("true")) {
            wantRestore = true;
        }

        String ownedCount = (String) args.get("ownedCount");
        if (  (ownedCount != null) && (ownedCount.equals("true"))  ) {
            wantOwnedCount = true;
            linkTypesList.add("ownedCount");
        }
        // On Paste, objects that were cut from the Site are marked using
        // the cut clipboard queue.
        boolean isPaste = false;

        String action = (String) args.get("action");
        if("Paste".equals(action)) {
            isPaste = true;
        }

        VDFArrayList vdfObjects = new VDFArrayList();

        //////////// START GET HANDLES /////////////
        //////// this section in common with size() method
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = HandleDataSet.createKey();
        HandleDataSet handleDataSet = (HandleDataSet) dataMgr.get(sessionId, key);
        if (handleDataSet == null) {
            return vdfObjects;
        }
        List handles = (List) handleDataSet.getHandles();
        if ((handles == null)  ||  (handles.size() == 0)) {
            return vdfObjects;
        }
        DSHandle[] handleArray = (DSHandle[]) handles.toArray(new DSHandle[handles.size()]);
        /////////// END GET HANDLES //////////////


        // Populate selectSet.
        DSSelectSet set = new DSSelectSet(new String[] { "title", "modified_date", "last_name", "first_name", "username",  "userLevel",  "original_file_name", "content_type", "author", "size", "events", "default_scale", "url", "space" });

        DSSession dssession = null; 
        
        if(wantRestore) {
            // Restore reads from the archive server, so a separate session is opened for the same
            // login principal and given the same locale, which the final sort also uses.
            dssession = DSSessionManager.getInstance().createArchiveSession(session.getDSSession().getLoginPrincipalHandle());
            dssession.setLocale(session.getDSSession().getLocale());
            // make sure top level archive objects
            try {
                DSArchiveOperations ops = (DSArchiveOperations)DSConnect.connect("dsarchive", 0);
                // If the archive connection or lookup throws, the original handles are used
                // unchanged.
                handleArray = ops.getTopLevelRestoreHandles(handleArray);
            } catch(Exception de) {
            }
            
        }
        if(wantArchive) {
            handleArray = getTopLevelArchiveHandles(handleArray);
            // An empty array after filtering means nothing can be archived, so an empty list is
            // returned; a null array is passed on as is.
            if((handleArray != null) && (handleArray.length == 0)) {
                return vdfObjects;
            }
        }
        // Falls back to the normal session whenever no archive session was opened.
        if(dssession == null) {
            dssession = session.getDSSession();
        }
        // Only the link types requested through the flags are fetched along with the properties;
        // archive and restore add no links.
        String[] linkTypes = (String[]) linkTypesList.toArray(new String[linkTypesList.size()]);
        VDFPagingUtility utility = new VDFPagingUtility(session);
        DSCompoundSelectSet cs = utility.createDSCompoundSelectSet(set, linkTypes);
        // fetch the objects with the selected properties and links
        DSObjectIterator objs = dssession.getObjects(handleArray, cs);
        
        HashMap isTypeOfDocument=new HashMap();
        isTypeOfDocument.put("classname", "Document");
        HashMap map = null;
        while (objs.hasNext()) {
            DSObject dsObject = objs.nextObject();
            
            VDFObject vdfObject = session.getVDFObject(dsObject);
            if(wantRestore) {
                vdfObject.setFromExternalServer(true);
            }
            if(isPaste) {
                // The cut-handle to parent-handle map is built once, while handling the first
                // object, and reused for every later object.
                if(map != null) {
                    String parentHandleString = (String) map.get(vdfObject.handle());
                    if ("Site".equals(parentHandleString)) {
                        vdfObject.setObjectCutFromSite(true);
                    }
                } else {
                    // If there is no cut clipboard, the map stays empty but non-null, so later
                    // lookups find nothing and no object is marked.
                    map = new HashMap();            
                    Queue cut_clipboard = (Queue)session.getHttpSession().getAttribute("docushare.cutClipboardCircularQueue");
                    if(cut_clipboard != null) {                    
                        ArrayList cutList = new ArrayList(cut_clipboard.getQueueMostRecentFirst());                
                        Iterator iter = cutList.iterator();                                  	                         
                        while(iter.hasNext()) {        
                            CutQueueObject next = (CutQueueObject)iter.next();            			            
                            // Keys and values are handle strings, so lookups use
                            // vdfObject.handle() as a string; a handle cut more than once keeps
                            // the parent from the oldest entry, because the list is read most
                            // recent first.
                            map.put(next.cutHandle.toString(),next.parentHandle.toString());                            
                        }
                        String parentHandleString = (String) map.get(vdfObject.handle());
                        if ("Site".equals(parentHandleString)) {
                            vdfObject.setObjectCutFromSite(true);
                        }
                    }
                }
            }            
            vdfObjects.add(vdfObject);
        }        

        // Default sort is by type and title
        Collections.sort(vdfObjects, new WebPropComparator("TypeAndTitle", Collator.getInstance(dssession.getLocale())));

        return vdfObjects;
    }

    /**
     * @see VDFRequest#dataset_size()
     * The dataset size is the number of handles in the dataset.
     */
    @Override
    public int dataset_size() throws DSException, DSWebException {

        // The size counts stored handles, not objects that still exist, so it can differ from the
        // length of dataset().
        HandleDataSet handleDataSet = (HandleDataSet) SessionDataManager.getInstance().
        get(sessionId, HandleDataSet.createKey());
        if(handleDataSet != null) {          
            List handles = (List) handleDataSet.getHandles();
            return handles.size();
         }
        return 0;
        
    }

    /**
     * @see VDFRequest#dataset_delete()
     * Delete the dataset from the session.
    **/
    @Override
    public String dataset_delete() throws DSException, DSWebException {
        // Any failure while removing is ignored, and the method always returns an empty string.
        try {
            SessionDataManager dataMgr = SessionDataManager.getInstance();
            String key = HandleDataSet.createKey();
            dataMgr.remove(sessionId, key);
        } catch(Exception e) {
        }

        return "";
    }

    @Override
    public boolean dataset_has_containers() throws DSException, DSWebException {
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = HandleDataSet.createKey();
        HandleDataSet handleDataSet = (HandleDataSet) dataMgr.get(sessionId, key);
        if (handleDataSet == null) {
            return false;
        }
        List handles = (List) handleDataSet.getHandles();

        // get a list of the unique classnames in the dataset
        HashSet classNames = new HashSet();
        Iterator iter = handles.iterator();
        while(iter.hasNext()) {
            DSHandle nextHandle = (DSHandle)iter.next();
            // Handles are reduced to distinct class names so each class is looked up only once.
            classNames.add(nextHandle.getClassName());
        }
        
        // get the DSSession
        DSSession dssession = session.getDSSession();
        
        // for each of the unique classnames: 
        iter = classNames.iterator();
        while(iter.hasNext()) {
	        String nextClassName = (String)iter.next();
	        // get the DSClass
	        DSClass nextClass = dssession.getDSClass(nextClassName);
	        
            // get the container source for
            String[] containers = nextClass.getContainerSourceFor();
            // Classes that cannot be a container source for any link are skipped.
            if((containers == null) || (containers.length <= 0) ){
                continue;
            }
            for(int i=0; i<containers.length; i++) {
                // get the linkDesc for containerSourceFor
                DSLinkDesc linkDesc = dssession.getLinkDesc(containers[i]);
                // determine if containment or workspace
                if(linkDesc.getLinkType().equals("containment") || linkDesc.getLinkType().equals("workspace")) {
                    // return true
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dataset_has_spaces() throws DSException, DSWebException {

        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = HandleDataSet.createKey();
        HandleDataSet handleDataSet = (HandleDataSet) dataMgr.get(sessionId, key);
        if (handleDataSet == null) {
            return false;
        }
        List handles = (List) handleDataSet.getHandles();

        // get the DSSession
        DSSession dssession = session.getDSSession();

        // for each item in our dataset:  
        // is it a space?
        Iterator iter = handles.iterator();
        while(iter.hasNext()) {
            DSHandle nextHandle = (DSHandle)iter.next();
            // Subclasses of Space count as well, because isTypeOf is used rather than a name
            // match.
            if(dssession.isTypeOf(nextHandle.getClassName(), "Space")){
                return true;

            }
        }
        return false;
    }
    // top level class names that can be archived, fetched once
    String[] archiveableClassNames = null;
    
    /**
     * Get the labels of the top level classes that can be moved
     * to the archive.
     * 
     * @return an empty list if error
     */
    @Override
    public VDFArrayList getLegalArchiveClassnames() throws DSException {
        // Returns class labels in the session locale, not class names; any failure gives the
        // labels gathered so far, possibly none.
        VDFArrayList topLevelNames = new VDFArrayList();   
        try {
            // The archivable class names are cached on this instance; a null result is fetched
            // again on the next call.
            if(archiveableClassNames == null) {
                DSArchiveOperations ops = (DSArchiveOperations)DSConnect.connect("dsarchive", 0);
                archiveableClassNames = ops.getTopLevelArchiveClassnames();
            }
            if(archiveableClassNames != null) {
                DSSession dssession = session.getDSSession();
                String classLabel = null;
                DSClass dsclass = null;
                for(int i = 0; i < archiveableClassNames.length; i++) {
                    dsclass = dssession.getDSClass(archiveableClassNames[i]);
                    classLabel = dsclass.getLabel(dssession.getLocale());
                    topLevelNames.add(classLabel);
                }
            }
        } catch(Exception e) {
        }
        return topLevelNames;
    }
    
    /**
     * Replaces the selection with the handles that can be archived at top level and stores their
     * count in the "num" command argument; on any failure the input is returned unchanged.
     */
    private DSHandle[] getTopLevelArchiveHandles(DSHandle[] selectedHandles) throws DSException {
        try {
            if(archiveableClassNames == null) {
                DSArchiveOperations ops = (DSArchiveOperations)DSConnect.connect("dsarchive", 0);
                archiveableClassNames = ops.getTopLevelArchiveClassnames();
            }
            if(archiveableClassNames != null) {
                List archiveableHandleList = new ArrayList();
                DSSession dssession = session.getDSSession();
                DSObjectIterator selected = dssession.getObjects(selectedHandles, DSSelectSet.NO_PROPERTIES);
                DSObject dsObject = null;
                while(selected.hasNext()) {
                    dsObject = selected.nextObject();
                    // A Collection is never kept itself; it is replaced by those of its direct
                    // containment children whose class is archivable.
                    if(dsObject.isTypeOf("Collection")) {
                        String[] targetClass;
                        targetClass = dssession.getLegalDestinationClasses("containment", true);        	
                        DSHandle[] handles = { dsObject.getHandle() };
                        String[] linkTypes = { "containment" };
                        DSSelectSet set = new DSSelectSet(new String[] { "title", "space" });   
                        DSObject child = null;
                        DSLinkIterator childIter = dssession.getDestinationsLinkPairs(handles, linkTypes, 0, targetClass, set);
                        while(childIter.hasNext()) {
                            child = childIter.nextObject().getLinkedObject();
                            for(int i = 0; i < archiveableClassNames.length; i++) {
                                // The break stops a child that matches several archivable classes
                                // from being added more than once.
                                if(child.isTypeOf(archiveableClassNames[i])) {
                                    archiveableHandleList.add(child.getHandle());
                                    break;
                                }
                            }
                        }
                    } else {
                        for(int i = 0; i < archiveableClassNames.length; i++) {
                            if(dsObject.isTypeOf(archiveableClassNames[i])) {
                                archiveableHandleList.add(dsObject.getHandle());
                                break;
                            }
                        }
                    }
                }
                // Record the number of archivable handles as the 'num' command argument
                selectedHandles = (DSHandle[])archiveableHandleList.toArray(new DSHandle[archiveableHandleList.size()]);
                // For example, a selection of two Collections holding 3 and 4 archivable children
                // sets "num" to "7".
                String number = Integer.toString(selectedHandles.length);
                setCmdArg("num", number);
            }
        } catch(Exception e) {
        }
        return selectedHandles;        
    }

    // ----- need to know about groups can't be destroyed -----
    @Override
    public boolean isGroupSystemObject() throws DSException {
		// if this is a group, check whether it is one of the system groups
        DSObject dsobj = session.getDSSession().makeEmptyObject(handle);
        
		if(dsobj.isTypeOf("Group")) {
            // Only the five domain principals with these numbers count; any other group, or any
            // non-group, gives false.
            return (  handle.equals(session.getDSSession().getDomainPrincipal(1001)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1005)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1004)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1002)) ||
                   handle.equals(session.getDSSession().getDomainPrincipal(1003)));
		}


		// it's not a group
		return  false;
	}
    
    
    // Find the semantically equivalent link types that appear
    // upstairs for any link types below them in the tree
    private boolean expandParentLinkTypes(HashSet linkTypeList, DSSession dssession) throws DSException
    {
        // Returns true only when at least one new link type was added, so the caller can repeat
        // until nothing changes; this ends because the set only grows and the number of link types
        // is finite.
        boolean addedSomething = false;
        String [] linkTypes = (String [])linkTypeList.toArray(new String[linkTypeList.size()]);
        for(int i=0; i<linkTypes.length; i++)
        {
            // for each class
            DSClass[] classes = dssession.getDSClasses();
            for(int j=0; j<classes.length; j++)
            {
                // get the container source link types
                String[] canBeSourceFor = classes[j].getContainerSourceFor();
                // Every link type in the set, old or new, is checked again against every class on
                // each pass.
                for(int k=0; k<canBeSourceFor.length; k++)
                {
                    if(canBeSourceFor[k].equals(linkTypes[i]))
                    {
                        // for this class/link pair, add the dest link types
                        String[] canBeDestFor = classes[j].getContainerDestinationFor();
                        for(int l=0; l<canBeDestFor.length; l++)
                            if(linkTypeList.add(canBeDestFor[l]))
                                addedSomething = true;
                    }
                }
            }
        }

        return addedSomething;
    }




    /**
     * Fills list with rows of objects, each row starting at dsobject and followed by successive
     * parents, one row per distinct parent route.
     */
    private void getBread(ArrayList<ArrayList> list, DSObject dsobject) 
            throws DSException {


        DSSession dssession = session.getDSSession();

        // HashSet excludes any duplicates automatically.
        // This is all the parent-child links we care about.
        HashSet<String> linkTypeList = new HashSet<String>();

        // Find out what kinds of immediate parents this object could have
        String[] immediateParentTypes = dsobject.getDSClass().getContainerDestinationFor();

        // These are the link types by which this object's class can be held by a container.
        if((immediateParentTypes != null) && (immediateParentTypes.length >0)){
            for(int i=0; i<immediateParentTypes.length; i++) {
	            // Save this classes direct parent link types.
	            linkTypeList.add(immediateParentTypes[i]);
            }
        }

        // Special objects are tied to their parent by their own link types

        // Subscriptions know who their owner is via a link. Use the link:
        if (dsobject.isTypeOf("Subscription")){
            linkTypeList.add("subscription");                                                                                    
        } else if (dsobject.isTypeOf("Version")){
            linkTypeList.add("version");
        } else if (dsobject.isTypeOf("Rendition")){
            linkTypeList.add("rendition");
        } else if (dsobject.isTypeOf("Weblog") || dsobject.isTypeOf("WeblogEntry")) {
            linkTypeList.add("annotation");
        } else if (dsobject.isTypeOf("WeblogEntry")) {
            linkTypeList.add("weblog");
        } else if (dsobject.isTypeOf("WikiPage")) {	
            linkTypeList.add("wikiPage");
        }

        // Keep expanding the parent link list until it won't expand any more
        while(expandParentLinkTypes(linkTypeList, dssession)) {;};

        
        // get the whole list of what might be a parent and is a child:
        DSHandle[] handles = { dsobject.getHandle() };
        // The set now holds every link type that may join dsobject to any ancestor.
        String[] linkTypes = (String[])linkTypeList.toArray(new String[linkTypeList.size()]); 

        // pairs of (child, parent) objects
        ArrayList<DSObject[]> linkPairs = new ArrayList<DSObject[]>();

        // With no link types, list is left unchanged.
        if(linkTypes==null || linkTypes.length == 0){
            return;
        }
        else {
	        // At this point we have a list of all the interesting parent link types
	        DSLinkIterator linkList = dssession.getSourcesLinkPairs(
	                handles,
	                linkTypes,
	                true,
	                null, // all possible source/destination pairs 
	                new DSSelectSet(new String[] { "title", "space" }));

            // Convert this iterator into an array that I can look through
            // multiple times.
            DSLinkItem Items[] = new DSLinkItem[linkList.size()];
            // The iterator is copied into an array because parents are matched against every item,
            // which needs more than one pass.
            int next = 0;
            while(linkList.hasNext()){
                Items[next++] = (DSLinkItem)linkList.nextObject();
            }

        // Determine which linked objects are parent and which are the children
        for(int i=0; i<Items.length; i++) {

		    // Keep this object and it's parent
	        DSHandle nextHandle = Items[i].getHandle();
	        
	        // Items not sourced at dsobject belong to some ancestor; its own parent link is found
	        // by matching its handle to another item's linked object.
	        if(!nextHandle.equals(dsobject.getHandle())){
                // This is an object with a parent so I have to figure out who it's parent is.
                for(int j=0; j<Items.length; j++) {
                    // The item whose linked object is this source holds the child
                    if(Items[i].getHandle().equals(Items[j].getLinkedObjectHandle())) {
                        linkPairs.add(new DSObject[] {Items[j].getLinkedObject(), Items[i].getLinkedObject()});                                                
                        break;                                                
                    }
                }
            }
            else
            {
                // this is a link from the object itself, so just go with it
                linkPairs.add(new DSObject[] {dsobject, Items[i].getLinkedObject()});                                                
            }
            // After this loop the complete linkPairs list will be equal to the child linked to it's immediate parent.

        }

        // Start a row for each immediate parent of this object
        for(int i=0; i<linkPairs.size(); i++) {
            DSObject[] nextPair = (DSObject[])linkPairs.get(i);            
            // Each pair whose child is dsobject starts a new two-item row: the object and one
            // direct parent.
            if(nextPair[0].equals(dsobject)) {
                // We have a new list starting at dsobj
                ArrayList<DSObject> newRow = new ArrayList<DSObject>(2);                
                newRow.add(dsobject);
                newRow.add(nextPair[1]);
                // Add this to the Array List
                list.add(newRow);
            }        
        }

        // Keep this many levels of parents, just that's it.
        for(int level=1; level<6; level++) {
            // Search each row item at level
            for(int i=0; i<list.size(); i++) {
	            // Rows grow one level per pass, up to six items: the object and five ancestors.
	            ArrayList<DSObject> nextRow = list.get(i);
	            // If the row meets the level number 
	            if(nextRow.size()==(level+1)) {
		            // Find the parent of item at the current level
		            DSObject findParentOfThis = nextRow.get(level);

                    // The first parent found extends the row in place; each further parent forks a
                    // new row.
                    boolean foundOneAlready = false;
		            
		            // for every item in linkPairs
		            for(int j=0; j<linkPairs.size(); j++) {
			            // this is item to match on
			            DSObject[] nextPair = (DSObject[])linkPairs.get(j);						
						
			            // If is the parent of item at current level 
			            if(nextPair[0].equals(findParentOfThis)) {
                            DSObject parentOfThat = nextPair[1];
                            // If this is not the first
                            if(foundOneAlready) {
                                // Copy the current list up to the current level
                                ArrayList<DSObject> newRow = new ArrayList<DSObject>(nextRow.size()+1);                                
                                // The row already holds the first parent, so dropping its last
                                // item gives back the row before this level. For example, [A, B,
                                // C] with parents C and D gives [A, B, C] and a new row [A, B, D].
                                for(int k=0; k<(nextRow.size()-1); k++) {
                                    newRow.add(nextRow.get(k));
                                }
                                newRow.add(parentOfThat);
                                // A forked row is one item longer than the current level, so it is
                                // not grown again in this pass but is reached at the next level.
                                list.add(newRow);
                            } else {
                                // This is the first instance of a parent so we can grow the list directly.
        	                    // Grow this row
     	                   		nextRow.add(parentOfThat);
                            }
                            foundOneAlready=true;
			            }
		            }
	            }
            }
        }

        }

        return;

    } // End method getBread()  

    // Removes rows longer than three items in which the first item
    // appears again at least twice (circular paths).
    private void dumpCirculars(ArrayList<ArrayList> list){

        // Rows are copied to an array and walked from the end, so removing index i never shifts a
        // row not yet checked.
        ArrayList[] rows = (list.toArray(new ArrayList[list.size()]));

        for(int i = rows.length-1; i >= 0; i--){
	        ArrayList<DSObject> thisRow = rows[i];
            // Now the row to use is a list
            if(thisRow.size() <= 3){
            	continue;
            }
            // Get the first item of the row
            DSObject endItem = (DSObject)thisRow.get(0);
            
            int matchCount = 0;
            // For each item in this row
            for(int j = 1; j < thisRow.size(); j++){                        
                DSObject nextItem = (DSObject)thisRow.get(j);

                if(nextItem.equals(endItem)) {
                    matchCount++;
                }
            }

            // For example, [A, B, A, C, A] has two later A's and is removed; rows of three or
            // fewer items are always kept.
            if(matchCount >= 2){
                list.remove(i);
            }
        }
	}

    // Chooses the path that matches the most recent breadcrumb history,
    // otherwise the shortest one, and records it in the breadcrumb queue.
    private void findPathThatMatchesHistory(List<ArrayList> list) {

        ArrayList[] rows = null;
        // Sorted longest first, so walking the array from its end tries the shortest rows first,
        // and the last row is the shortest.
        Collections.sort(list, new ArrayListLengthComparator());

        rows = (list.toArray(new ArrayList[list.size()]));
                     
        ArrayList<DSObject> breadcrumbPartsList = null;
        ArrayList<DSObject> breadcrumbPartsListReversed = null;
        // Extraneous complexity is needed here because:
        //   * I want to start matching from the leaf end
        //   * I want to record most recent the leaf end also
        Queue breadcrumbQueue = getQueue();
        if(null != breadcrumbQueue)
        {
            // Takes the most recent breadcrumb off the queue; the chosen path is added back below.
            breadcrumbPartsList = (ArrayList)breadcrumbQueue.queueRemoveMostRecent();
            if(null != breadcrumbPartsList)
            {
                breadcrumbPartsListReversed = new ArrayList(breadcrumbPartsList);
                Collections.reverse(breadcrumbPartsListReversed);
            }
        }
        if(null != breadcrumbPartsListReversed)
        {
            // Work from the smallest to the largest
            for(int i = rows.length-1; i >= 0; i--) 
            {
                ArrayList<DSObject> thisRow = rows[i];
                ArrayList<DSObject> thisRowReversed = new ArrayList(thisRow);
                int matchCount = 0;
    
                // Both lists are reversed so they are compared from the far end, since index 0 of
                // a row is the object itself.
                Collections.reverse(thisRowReversed);

                // For each item in this row
                for(int j = 0; 
                    j < thisRowReversed.size()  &&  j < breadcrumbPartsListReversed.size();
                    j++)
                {                        
                    // Compare the items for equality
                    String nextItemHandleString = ((DSObject)thisRowReversed.get(j)).getHandle().toString();
                    String nextBreadcrumbPartHandle = ((DSObject)breadcrumbPartsListReversed.get(j)).getHandle().toString();
                    
                    if(!nextBreadcrumbPartHandle.equals(nextItemHandleString)) {
                        break;
                    }
                    matchCount++;
                } // end: for j...
                // A row matches when one list is wholly a prefix of the other in that order,
                // including the case where both are equal.
                if((matchCount == thisRowReversed.size()) ||
                   (matchCount == breadcrumbPartsListReversed.size()))
                {
                    thePathOfChoice = new ArrayList(thisRow);
                    
                    // Consume the matched row
                    list.remove(i);
                    break;
                }                
            } // end: for i...
        }
            
        // Otherwise take the last one, which is the shortest
        if((thePathOfChoice.size() == 0)  &&  (list.size() > 0))
        {
            thePathOfChoice = new ArrayList(list.get(list.size()-1));
            list.remove(list.size()-1);
        }
        
        // Record the chosen path in the breadcrumb queue
        if(breadcrumbQueue != null)
        {
            ArrayList<DSObject> path = new ArrayList(thePathOfChoice);
        	if(path != null && path.size() > 0){
                DSObject leafObj = path.get(0);
                try
                {
                    // if the leaf is NOT a container, drop it
                    if(! isContainer(leafObj) )
                    {
                        // Only containers are recorded as history; if the check throws, the leaf
                        // is kept.
                        path.remove(0);
                    }
                }
                catch(Exception e)
                {
                	
                }
                // When the queue refuses the add, the oldest entry is removed to make room and the
                // add is retried once.
                if(!breadcrumbQueue.queueAdd(path)) {
                    breadcrumbQueue.queueRemove();
                    breadcrumbQueue.queueAdd(path);
                }
        	}
        }
    }

    // Orders the longest array lists first
    public static final class ArrayListLengthComparator implements Comparator
    {
        /**
         * Sorts by size in descending order; rows of equal size compare as 0, so the stable sort
         * keeps their order.
         */
        @Override
        public int compare(Object o1, Object o2)
        {
             
        	ArrayList e1 = (ArrayList) o1;
        	ArrayList e2 = (ArrayList) o2;

            int retval = 0;
            if(e1.size() < e2.size()) {
                retval = 1;
            }
            if(e1.size() > e2.size()) {
                retval = -1;
            } 
            return(retval);
        }
    }

}
