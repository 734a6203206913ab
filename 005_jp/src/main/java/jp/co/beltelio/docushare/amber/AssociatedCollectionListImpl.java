/*
 * Produces the DSHandles of the objects in the session's associated collection, creating that
 * collection first if the session has none. With a "viewClasses" parameter it follows containment
 * links one level down, to the listed classes or all legal destination classes. Without it, the
 * collection's direct children are used. Both paths are sorted by createList with a comparator
 * chosen from "sortOrder", which defaults to "TypeAndTitle". The handles are then unwrapped into a
 * plain ArrayList.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.object.DSCollection;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFObject;

public class AssociatedCollectionListImpl extends PagedListImpl implements PagedList
{
	/**
	 * Returned by getKey to identify this list type.
	 */
	public static final String PAGED_OBJECT_KEY ="com.cymelia.docushare.associatedCollection";	
	
	public AssociatedCollectionListImpl() {
		
	}
	
	public ArrayList getList(Map paramsMap)
		throws DSWebException, DSException
	{
		// If the inherited handleArrayList is already set, it is returned as is and the parameters
		// are ignored.
		if (handleArrayList != null) {
			return handleArrayList;
		}
		
		// The map must hold a VDFSession under this key; without it the getDSSession call below
		// throws a NullPointerException.
		VDFSession session = (VDFSession) paramsMap.get("VDFSession");	
		DSObject assocColl;
		String sortOrder = (String)paramsMap.get("sortOrder");
		
		if ( sortOrder == null) {
			sortOrder = "TypeAndTitle";
		}
		
		// Only these three properties are fetched for each object, on both the link and children
		// paths.
		DSSelectSet selects = new DSSelectSet(new String[] { "title", "modified_date", "space"} );
		
		DSSession dssession = session.getDSSession();
		
		
		
		// Returns null when the session has no associated collection yet.
		assocColl = dssession.getAssociatedCollection(selects);

		if (assocColl == null)
		{
			// no associated collection exists yet, so create one
			try
			{
				System.out.println("INSTANTIATING BEAN");
				AssociatedCollectionBean assocCollBean = new AssociatedCollectionBean();
				System.out.println("CREATING ASSOCIATED COLLECTION");
				assocColl = assocCollBean.createAssociatedCollection(dssession);
			}
			catch (RemoteException re)
			{
				System.out.println("ERROR: AssociatedCollectionListImpl -- REMOTE EXCEPTION THROWN. Reason: " + 
						re.getMessage());
				// Creation failures are reported on standard output and give an empty list rather
				// than an exception.
				return new ArrayList();
			}
			catch (Exception e) 
			{
				System.out.println("ERROR: AssociatedCollectionListImpl -- EXCEPTION THROWN. Reason: " + e.getMessage());
				return new ArrayList();
			}			
		}

		// create local instance of the array
		ArrayList handleArray = new ArrayList();
		
		// Covers the case where creation returned null without throwing.
		if (assocColl == null) {
			// we can not do anything now that isn't already done so return
			return handleArray;
		}
		
		String viewCliases = (String) paramsMap.get("viewClasses");
		
		VDFArrayList vArray = null;
		
		if (viewCliases != null) {
			DSHandle handles[] = new DSHandle[1];
			handles[0] = assocColl.getHandle();
			String[] linkTypes = new String[] {"containment" };
			String[] classes = null;

			DSLinkIterator linkIter = null;
			ArrayList legalClasses = new ArrayList(); // legal classes to graph
			DSClass[] legClassesToGraph = null; // array of classes to graph

			if (viewCliases.equalsIgnoreCase("All"))
			{	// only the classes legal as containment destinations
				classes = dssession.getLegalDestinationClasses("containment");
			}
			else
			{
				// The regex trims spaces around commas only. For example, "Document , Collection"
				// gives ["Document", "Collection"], but leading or trailing spaces on the whole
				// string remain.
				classes = viewCliases.split("\\s*,\\s*");
			}
			
			// Depth 1 with the "containment" link type yields only the collection's immediate
			// destinations of the chosen classes.
			linkIter = dssession.getDestinationsLinkPairs(handles, linkTypes, 1, classes, selects);
			vArray = createList(linkIter, getComparatorByProp(sortOrder,session.getLocale()), session);
			
		} else { 
			// we just get the simple ObjectInterator for this collection.
			DSObjectIterator objIter = ((DSCollection) assocColl).children(selects);
			vArray = createList(objIter, getComparatorByProp(sortOrder,session.getLocale()), session);
		}

		// A null from createList means there is nothing to list, so the empty array is returned.
		if (vArray == null) {
			// no live children, so we have nothing to do; simply return. 
			return handleArray;
		}
		
		// collect the DSHandles of the enclosed objects into a plain ArrayList
		Iterator iter = vArray.iterator();
		while (iter.hasNext()) {
			VDFIteratorObject it_object = (VDFIteratorObject)iter.next();
			// Each entry wraps a VDFObject whose DSHandle is what callers receive.
			VDFObject dso =  (VDFObject)it_object.getEnclosedObject();
			handleArray.add(dso.dsHandle());
		}
		
		return handleArray;
	}

	public int getTotalCount(DSPagedObjectBean dsPagedBean, Map params)
			throws DSWebException, DSException {
		// Always returns 0, whatever the bean and parameters.
		return 0;
	}

	public int getIncrement() {
		// Fixed page step of 5.
		return 5;
	}

	public ArrayList getPrefixList() {
		// there are no working prefix lists
		return null;
	}

	public String getKey() {
		return PAGED_OBJECT_KEY;
	}

}
