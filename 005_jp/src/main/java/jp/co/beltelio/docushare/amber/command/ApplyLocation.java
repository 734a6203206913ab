package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.Utils;

/**
 * Web command for the location chooser. The session-held LinkChooser takes add, remove, sort,
 * filter and show actions. "apply" writes the links. The request then goes back to a page.
 */
public class ApplyLocation implements WebCommand {

    @Override
	public void run(WebRequest request) throws DSWebException, DSException, ServletException {

		DSHandle handle = request.getHandle();
		DSObject dsobj = null;

		// A handle is required. A handle whose string is "Site" leaves dsobj null, so every later
		// use of dsobj assumes some other handle.
		if (handle == null)
			throw new DSWebIncompleteException("handle");

		// Retrieve the target object unless the handle refers to the site.
		if (!handle.toString().equals("Site")) {
			dsobj = request.getDSSession().makeEmptyObject(handle);
			if (dsobj == null) {
				throw new DSWebInfoException("not_exist");
			}
		}

		// Manage Location page functions for popups:
		// if the user clicked on the "apply" button AND if this is an enhanced apply location page
		// is up on the screen, then diverge from normal processing and process these parameters.
		if (request.getParameter("apply") != null && request.getParameter("alternativeFlow") != null)
		{
			// The popup flow takes precedence over everything below. It returns without reading or
			// removing the session LinkChooser.
			ProcessAlternativeFlow(request, dsobj);
			return;
		}

		String linkType = request.getParameter("linkType");
		String[] linkTypeArray = null;
		if ( linkType != null ) {
			// Whitespace around commas is tolerated, so "containment , workspace" gives
			// {"containment", "workspace"}. The array is only used for membership tests; update
			// gets the raw string.
			linkTypeArray = linkType.split("\\s*,\\s*");
		}

		SessionDataManager dataMgr = SessionDataManager.getInstance();
		String key = LinkChooser.createKey();
		String id = request.getId();
		LinkChooser dataset = (LinkChooser)dataMgr.get(id, key);

		// With no LinkChooser in the session this method does nothing: no forward and no redirect.
		if (dataset != null) {
			String chosenSpace = dataset.getSpace();
			if (chosenSpace != null) {
				// The chosen space is applied to the session before any of the search or update
				// actions below run.
				request.getDSSession().setSpace(chosenSpace);
			}
			String[] args = {handle.toString()};
			String redirectTo = request.getParameter("redirectThisPage");
			String redirectSubmitTo = request.getParameter("redirectSubmitPage");
			String operation = request.getParameter("operation");
			String tabLink = request.getParameter("tabLink");
			// Only the first button parameter that matches is handled, so the order of this chain
			// decides precedence when several are sent.
			if(request.getParameterValues("DownArrowAdd")!=null){
				String[] addHandleStrings = request.getParameterValues("add_parents");
				if (addHandleStrings != null && addHandleStrings.length > 0){
					for(int i=0; i<addHandleStrings.length;i++){
						// Blank option values are skipped rather than turned into handles.
						if(addHandleStrings[i].length()>0){
							dataset.add(new DSHandle(addHandleStrings[i]));
						}
					}
				}

			}else if(request.getParameterValues("UpArrowRemove")!=null){
				String[] removeHandleStrings = request.getParameterValues("remove_parents");
				if (removeHandleStrings != null && removeHandleStrings.length > 0){
					for(int i=0; i<removeHandleStrings.length;i++){
						if(removeHandleStrings[i].length()>0){
							dataset.remove(new DSHandle(removeHandleStrings[i]));
						}
					}
				}
			}else if(request.getParameter("go_sort")!=null) {
				dataset.sort(request.getDSSession(), request.getParameter("sortBy"));
			}else if (request.getParameter("filter")!=null) {
				String collectionString = request.getParameter("string_value1");
				DSObject[] collections = dataset.searchCollections(request.getDSSession(), collectionString, dsobj, Boolean.parseBoolean(request.getParameter("allSpaces")));

				// The search runs against the chooser before it is reset, and the reset happens
				// before the new possibles are loaded.
				dataset.initialize();
				dataset.initAllPossibles(request.getDSSession(), collections, request.getParameter("sortBy"));
				if ("Single".equals(operation)) {
					dataset.updateParentsInSelectedList(dsobj);
				}

			}else if (request.getParameter("showAll")!=null){

				System.currentTimeMillis();

				dataset.initialize();
				dataset.initAllPossibles(request.getDSSession(), true, request.getParameter("sortBy"), Boolean.parseBoolean(request.getParameter("allSpaces")));

				if ("Single".equals(operation)) {
					dataset.updateParentsInSelectedList(dsobj);
				}
			}
			else if (request.getParameter("showFavorites")!=null){

				DSObject[] collections = dataset.getFavorites(request.getDSSession(), dsobj);

				dataset.initialize();
				dataset.initAllPossibles(request.getDSSession(), collections, request.getParameter("sortBy"));

				if ("Single".equals(operation)) {
					dataset.updateParentsInSelectedList(dsobj);
				}
			}
			else if (request.getParameter("apply")!=null){

				// Only the exact value "Multi" selects the multi path. Null or anything else is
				// treated as single.
				boolean multi = "Multi".equals(operation);
				HttpSession httpSession = request.getVDFSession().getHttpSession();
				String bookmark = (String)httpSession.getAttribute("multi_process_bookmark");

				if (!multi) {
					redirectTo = redirectSubmitTo;
					// The associatedCollection path casts the target to DSGroup, so it needs a
					// group handle.
					if ( linkTypeArray != null && Arrays.asList(linkTypeArray).contains("associatedCollection") ) {
						String addHandleString = request.getParameter("add_parents");
						if (addHandleString!=null) {

							// remove first in any case
							((DSGroup)dsobj).removeAssociatedCollection();

							// An empty add_parents value only clears the association. A non-empty
							// one must name an existing collection.
							if ( addHandleString.length() > 0 ) {
								DSObject assocObj = request.getDSSession().makeEmptyObject(new DSHandle(addHandleString));
								if (assocObj == null) {
									throw new DSWebInfoException("not_exist");
								}
								((DSGroup)dsobj).addAssociatedCollection((DSCollection)assocObj);
							}
						}
					}
					else {
					    dataset.update(request.getDSSession(), dsobj, linkType);
					}

				}else { // multi

					/*
						process the multi collections
					*/
					if (bookmark != null && bookmark.length() != 0) {
						redirectTo = bookmark;
						// The bookmark is cleared once used, so a later multi run does not
						// redirect to it again.
						httpSession.setAttribute("multi_process_bookmark", "");
						if (redirectTo.indexOf("SearchContents") != -1)
							// if redirect to search result, we have to append
							// the search handle.
							redirectTo = redirectSubmitTo + "/" +
								handle.toString();
					}else
						redirectTo = redirectSubmitTo;

					DSSession dssession = request.getDSSession();
					String handlesKey = HandleDataSet.createKey();
					HandleDataSet dataSet;
					dataSet = (HandleDataSet)SessionDataManager.getInstance().get(
										request.getId(), handlesKey);
					// Expects a HandleDataSet already stored in the session for this request id.
					List list = dataSet.getHandles();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							DSHandle nextHandle = (DSHandle)list.get(i);
							// Null entries in the handle list are skipped.
							if (nextHandle != null) {
								DSObject nextObj = dssession.makeEmptyObject(nextHandle);
								dataset.update(dssession, nextObj, linkType);
							}
						}
					}
				}

				// The chooser is dropped when apply finishes, before any redirect below, so the
				// next visit starts fresh.
				dataMgr.remove(id, key);

                /*
                this deals with the "saveQueryString" that we may have sent over as a request parameter.
                The case here is some place like search page invokes something like manageLocation
                they want to be able to redirect back to that original page after manageLocation
                */
                String saveQueryString = request.getParameter("saveQueryString");
                if(saveQueryString!=null && saveQueryString.length()>0){
                    // saveQueryString is carried without its leading "?" (see the forward at the
                    // end), so one is added before parsing.
                    Map queryParamMap = Utils.parseQueryString("?"+saveQueryString);
                    String redirectHandleMulti = (String) queryParamMap.get("redirectHandleMulti");
                    String landingPage = (String) queryParamMap.get("landingPage");
                    if( redirectHandleMulti != null && redirectHandleMulti.length()>0 && landingPage != null && landingPage.length()>0 ){
                        //we still must verify that the redirectHandle is contained in the relative url
                        //eg  if landingPage = "ServicesLib/123/Edit", redirectHandle = "456"
                        //then we will just do redirect("ServicesLib/123/Edit")
                        //but if both was "456", we will do redirect("456")
                        if(landingPage.indexOf(redirectHandleMulti)>=0){
                            request.redirectTo(landingPage, (String[])null);
                        }else{
                            request.redirectTo(landingPage, new String[]{redirectHandleMulti} );
                        }
                        return;
                    }
                }

                // Multi apply always ends with this redirect and never reaches the forward below.
                if (multi ) {
                    request.redirectTo( redirectTo, (String[])null );
                    return;
                }
                if ( linkTypeArray != null && Arrays.asList(linkTypeArray).contains("associatedCollection")) {
                    request.redirectTo( redirectTo, handle.toString() );
                    return;
                }

                // Manage Collections for saved queries:
                // if the user specified that it is a new saved query being created
                // then we must process the following:
                // - get all parent collections of this saved query
                // - copy the acl entries of each parent onto the saved query
                // minus the acl entries of the current calling user
                if (request.getParameter("new_saved_query")!= null) {
                	// Each parent's entries, minus the caller's own, are passed to
                	// modifyAclEntries in a separate call per parent.
                	DSObjectIterator parentIter;
                	parentIter = dsobj.getParents(DSSelectSet.NO_PROPERTIES);
                	while (parentIter.hasNext()) {
                		DSObject nextParent = parentIter.nextObject();
                		// copy the acl entries from this current parent
                		// into the saved query
                		// except for the entries that belong to the current caller
                		DSAclEntry[] parentACL = nextParent.getAclEntries();
                		ArrayList finalACL = new ArrayList();
                		DSHandle thisCaller = request.getDSSession().getLoginPrincipalHandle();
                		for (int i=0; i<parentACL.length; i++) {
                			if (!parentACL[i].principal.equals(thisCaller))
                				finalACL.add(parentACL[i]);
                		}
                		// set this new acl train onto the saved query
                		dsobj.modifyAclEntries((DSAclEntry[])finalACL.toArray(new DSAclEntry[finalACL.size()]), null, null, false, false);
                	}
                }

                if("None".equals(tabLink)){
                	args = new String[]{handle.toString(), "false"};
                }else{
                    args = new String[]{handle.toString(), tabLink, "false"};
                }
			}

			// Reached by every non-apply action and by single apply. For a handle whose string is
			// H, the default target is "ServicesLib/H/Location".
			StringBuffer forwardBuf = new StringBuffer();

			// "Multi" can only get here without "apply", since multi apply has already redirected.
			if ("Multi".equals(operation)) {
				forwardBuf.append(redirectTo);
			} else {
				// Non-apply associatedCollection actions return to redirectThisPage with the
				// handle as the only path segment.
				if ( request.getParameter("apply") == null && linkTypeArray != null && Arrays.asList(linkTypeArray).contains("associatedCollection") ) {
						forwardBuf.append(redirectTo);
				} else {
					args = new String[]{handle.toString(), "Location"};
					forwardBuf.append("ServicesLib");
				}
			}

			for (int i = 0; i < args.length; i++) {
				forwardBuf.append("/");
				forwardBuf.append(args[i]);
			}

			String saveQueryString = request.getParameter("saveQueryString");
			// The saved query string is passed on so the next page can keep carrying it.
			if (saveQueryString==null || saveQueryString.length()==0) {
				request.forward(forwardBuf.toString());
			}
			else {
				request.forward(forwardBuf.toString() + "?" + saveQueryString);
			}
		}
	}

	// Manage Location page functions for popups
	public void ProcessAlternativeFlow(WebRequest request, DSObject dsobject) throws DSWebException, DSException
	{
		// Our purpose here is to determine if:
		// a) for each of the parents in remove_parents list, we need to remove it as a source
		//    so we basically loop through the remove_parents parameter
		//    but what we really need is a list of the source object in order to remove them
		//    as the source
		// b) for each of the parents in add_parents list, we need to add it as a source
		//

		DSSession dssession = request.getDSSession();

		// get the link type(s) that we can add a collection object to...
		// if none specified, assume containment and workspace by default.
		String[] linkType = dsobject.getDSClass().getContainerDestinationFor();
		// Falls back to containment and workspace when the class declares no destination link
		// types.
		if ( linkType == null || linkType.length == 0 ) {
			linkType = new String[]{ "containment", "workspace" };
		}

		// valid link types have been loaded up in "linkType" table.

		// get all the add_parents and remove_parents parameter items.
		String[] addParents = request.getParameterValues("add_parents");
		String[] removeParents = request.getParameterValues("remove_parents");
		String forwardTo = request.getParameter("vdf_result");

		// loop through each of the remove_parent parameter items and place them in a list variable.
		ArrayList addThese = new ArrayList();
		ArrayList removeThese = new ArrayList();
		// Only current sources whose external handle matches a requested string exactly are
		// collected. Requests that name non-sources are ignored.
		if (removeParents != null && removeParents.length > 0)
		{
			DSObjectIterator iter = null;

			// "false" returns empty objects as sources
			iter = dsobject.getSources(linkType, false, new DSSelectSet("title"));

			// for each of the ones for removal, are they in this current "parent" list?
			// - if yes, for those which are in it, store those parent objects so that we can do a remove_link later.
			if (iter != null)
			{
				while (iter.hasNext())
				{
					// check all the handles of parents in this list vs. the handles of the parents to be removed
					DSObject obj = iter.nextObject();
					String handleString = obj.getHandle().toExternalForm();
					for (int i=0; i<removeParents.length; i++)
					{
						if (removeParents[i].equals(handleString))
						{
							removeThese.add(obj);
							break;
						}
					}
				}
				iter.close();
			}
		}

		// the addParents parameter is a list of string... create a "add" table of DSObject handles.
		if (addParents != null && addParents.length > 0)
		{
			// Added parents are not matched against current sources. A duplicate add is handled by
			// the error-code check below.
			for (int k=0; k<addParents.length; k++)
				addThese.add( dssession.makeEmptyObject( new DSHandle(addParents[k] ) ) );
		}

		// outside of this for loop, prepare a "table" of name-value pairs: link-type(s) and legal objects that may be linked.
		// (legal objects = a list of DSHandle representing legal objects whose handle may be stored)
		//
		// given this name, value pair table, we compare "addThese" and "removeThese" tables vs the name-value pair table.
		// if the handle belongs to ONE belongs to a particular link-type, then we store this, so that in the next step, we
		// will loop through the link type list (only this time) and do the remove/Add source operation.
		// (we are doing this so that we stop doing unnecessary calls to the remove sources and add sources functions)

		Map legalEntryMap = initLegalEntries(request.getDSSession(), linkType );

		// Sorts the pending objects into per-link-type add and remove lists, so each link type
		// gets at most one add call and one remove call.
		if(addThese.size() > 0 ){
			addRemoveSources(  legalEntryMap, addThese, true );
		}

		if(removeThese.size() > 0){
			addRemoveSources( legalEntryMap ,removeThese, false );
		}

		// OK, now let's do the add_source and remove_source operation.
		Iterator iter = legalEntryMap.entrySet().iterator();
		// For each link type, adds run before removes.
		while(iter.hasNext()){

			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			LegalEntry data = (LegalEntry)entry.getValue();

			if (data.getAddList().size() > 0){
				try{
					List addList = data.getAddList();
					dsobject.addSources( data.linkType, (DSObject[]) addList.toArray( new DSObject[ addList.size() ]));
				}catch(DSException e){
					// Any other DSException is rethrown with its errorCode kept. Non-DS exceptions
					// are wrapped below.
					if ( e.errorCode != 1519 )  //Ignore DUPA, the rest must be unexpected behavior
						throw new DSException(e.errorCode, (e.detail == null) ? e : e.detail);
				}catch (Exception ex){
					throw new DSException(ex);
				}
			}
			if (data.getRemoveList().size() > 0){
				try{
					List removeList = data.getRemoveList();
					dsobject.removeSources( data.linkType, (DSObject[]) removeList.toArray( new DSObject[ removeList.size()]));
				}catch(DSException e){
					if ( e.errorCode != 1519 )  //Ignore DUPA, the rest must be unexpected behavior
						throw new DSException(e.errorCode, (e.detail == null) ? e : e.detail);
				}catch (Exception ex){
					throw new DSException(ex);
				}
			}
		}
		// forward back to the calling page.
		if (forwardTo != null)
		{
			// Returns to vdf_result with the target's external handle as the path argument.
			request.redirectTo(forwardTo, dsobject.getHandle().toExternalForm() );
		}
		else
		{
			request.sendRedirect( null );
		}
	}

	/**
	 * Each object goes to the first link type whose legal classes include its class name. HashMap
	 * iteration order is unspecified, so when several types match, the chosen one is not fixed.
	 * Objects that match no type are dropped.
	 */
	private void addRemoveSources(Map legalEntryMap, List list, boolean add )throws DSException {

		for(int i=0; i< list.size() ;i++){

			String classname = ((DSObject)list.get(i)).getHandle().getClassName();

			Iterator iter = legalEntryMap.entrySet().iterator();
			while( iter.hasNext() ){

				Map.Entry entry = (Map.Entry)iter.next();
				String key = (String)entry.getKey();
				LegalEntry data = (LegalEntry)entry.getValue();

				if(!data.getLegalClasses().contains(classname)){
					continue;
				}else{
					if( add ){
						data.addObject((DSObject)list.get(i));
					}else{
						data.removeObject((DSObject)list.get(i));
					}

					break;
				}
			}
		}
	}


	/**
	 * Builds one LegalEntry per link type, keyed by that type. A repeated type replaces the
	 * earlier entry.
	 */
	private Map initLegalEntries( DSSession dssession, String[] linkTypeArray ) throws DSException {

		Map legalEntryMap =  new HashMap();
		String[] legalClasses = null;
		for ( int j = 0 ; j < linkTypeArray.length ; j++ ){

			legalClasses = dssession.getLegalSourceClasses( linkTypeArray[j] );

			List legalClassList = Arrays.asList( legalClasses);

			LegalEntry entry = new LegalEntry( linkTypeArray[j], legalClassList );
			legalEntryMap.put( linkTypeArray[j], entry);
		}

		return legalEntryMap;
	}

	/**
	 * Holds one link type's legal source classes and the objects pending to be added or removed
	 * for it.
	 */
	class LegalEntry {

		public String linkType;
		private List legalClasses;
		private List addList = new ArrayList();
		private List removeList = new ArrayList();

		public LegalEntry ( String linkType, List legalClasses ){
			this.linkType = linkType;
			this.legalClasses = legalClasses;
		}

		public List getLegalClasses(){
			return legalClasses;
		}

		public void addObject ( DSObject theObject ){
			addList.add(theObject);
		}

		public void removeObject( DSObject theObject ){
			removeList.add(theObject );
		}

		public List getAddList(){
			return addList;
		}

		public List getRemoveList(){
			return removeList;
		}
	}
}
