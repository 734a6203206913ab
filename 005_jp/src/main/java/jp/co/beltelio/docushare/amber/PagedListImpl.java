/*
 * Base for the paged lists, with a logger and list helpers that subclasses such as the meetings
 * list reuse when they replace getList. Its default getList reads a collection's children with a
 * fixed set of requested properties and wraps each child through the session. It then sorts them
 * with a comparator chosen from the requested sort order and the session locale, and returns their
 * handles in that order.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSCollection;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFObject;

/**
 * List generators and sorters to keep this competent
 * with look and behavior of the paged library.
 *
 */
public abstract class PagedListImpl implements PagedList {
	/**
	 * When non-null, getList returns this list without reading the collection.
	 */
	ArrayList handleArrayList = null;
	/**
	 * Properties fetched with each child in the default getList.
	 */
	DSSelectSet set = new DSSelectSet(new String[]{"title",
			"modified_date", "isRecord"});
    protected DSLogger mLogger =
    DSLogger.getInstance("jp.co.beltelio.docushare.amber");

	//
	//  Local functions to dispatch the business logic
	//
	public ArrayList getList(Map arg) throws DSWebException, DSException {
		if (handleArrayList != null)
			return handleArrayList;

		// The map must hold VDFSession and DSObject entries, and the object is cast to
		// DSCollection; sortOrder may be absent.
		VDFSession session = (VDFSession)arg.get("VDFSession");
		DSObject dsObject = (DSObject)arg.get("DSObject");
		String sortOrder = (String)arg.get("sortOrder");
		DSObjectIterator childIterator = ((DSCollection)dsObject).children(set);
		// Children are fully sorted here; only the handles are copied out afterwards, keeping that
		// order.
		VDFArrayList childArrayList = createList(childIterator
				, getComparatorByProp(sortOrder,session.getLocale())
				, session);
		ArrayList handleArrayList = new ArrayList();
		Iterator childIter = childArrayList.iterator();
		while( childIter.hasNext())
		{
			VDFIteratorObject gettingToObject = (VDFIteratorObject)childIter.next();
			VDFObject nextVDFObject = (VDFObject)gettingToObject.getEnclosedObject();
			handleArrayList.add(nextVDFObject.dsHandle());
		}
		return handleArrayList;
	}
	
	  /**
	   * Get the integer value from the iterator, if it is found
	   *
	   * @param param Mapped key as a String
	   * @param argmap Mapped collection
	   * @param defaultValue Default if the parameter doesn't result a value
	   * @return int 
	   * @exception VDFInvalidArgumentException
	   */
	  protected int getIntegerArgument(String param, Map argmap, int defaultValue)
	          throws VDFInvalidArgumentException {
	    // A missing parameter gives the default; a present but non-numeric value raises
	    // VDFInvalidArgumentException carrying the parameter and value instead of falling back.
	    String valueStr = (String)argmap.get(param);
	    if (valueStr != null) {
	      try {
	        return Integer.parseInt(valueStr);
	      }
	      catch (NumberFormatException ex) {
	        throw new VDFInvalidArgumentException(param, valueStr);
	      }
	    }
	    return defaultValue;
	  }
	  
	  protected Comparator getComparatorByProp(String sortOrder, Locale locale)
			  throws DSException {
		  // "Date" selects a comparator on modified_date; any other non-null value is used as the
		  // property name with a collator for the locale; null uses the locale's default
		  // comparator.
		  if (sortOrder != null) {
			  if (sortOrder.equals("Date"))
				  return new WebPropComparator("modified_date", 1);
			  else
				  return new WebPropComparator(sortOrder, Collator.getInstance(locale));
		  } else
		  return WebPropComparator.getDefaultInstance(locale);
	  }

	  //
	  //  Corral the DSObjectIterator to an ArrayList for convenient
	  //  use by subclass implementations
	  //
	  protected VDFArrayList createList(DSObjectIterator iter,
			  Comparator comparator, VDFSession session)
	  throws DSWebException, DSException {
		  VDFArrayList list = new VDFArrayList();
		  while (iter.hasNext()) {
			  // Each child is converted through the session before sorting, so the comparator sees
			  // session objects rather than raw children.
			  list.add(session.getVDFObject(iter.nextObject()));
		  }
		  Collections.sort(list, comparator);
		  return list;
	  }

	  static VDFArrayList createList(DSLinkIterator iter,
			  Comparator comparator, VDFSession session)
	  throws DSWebException, DSException {
		  VDFArrayList list = new VDFArrayList();
		  while (iter.hasNext()) {
			  // Link variant: follows each link to its target object before wrapping, and is
			  // static so callers need no instance.
			  list.add(session.getVDFObject(iter.nextObject().getLinkedObject()));
		  }
		  Collections.sort(list, comparator);
		  return list;
	  }

}
