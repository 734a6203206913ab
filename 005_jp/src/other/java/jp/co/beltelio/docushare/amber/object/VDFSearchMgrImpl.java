package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.PropDescComparator;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

/**
 * 
 * Support for the manager that controls the choices in the
 * basic search and advanced property search
 * Every call to this constructor creates a new empty list, which is fine.
 *
 */

public class VDFSearchMgrImpl extends VDFBaseProxyObject implements VDFSearchMgr {

  /**
   * @param s VDFSession
   */
  
  public VDFSearchMgrImpl(VDFSession s) {
    super(s);
  } // constructor
  
  /**
   * For Javascript's benefit.
   * @return String
   */

  public String toExternalForm() {
    return "[Search manager object]";
  } // toExternalForm
  
  /**
   * Supplies the basic search propDescs to choose from.
   * @return VDFArrayList of properties
   * @throws DSWebException
   * @throws com.cymelia.docushare.DSException
   */

  public VDFArrayList searchable_props() throws DSWebException, DSException {
    // A set, so a property description inherited by several classes is offered only once.
    Set propDescSet = new HashSet();
    DSClass[] dsclasses = session.getDSSession().getDSClasses(1);
    DSPropDesc[] propDescs = null;
    for(int i = 0; i < dsclasses.length; i++) {
      propDescs = dsclasses[i].getPropDescs();
      for(int j = 0; j < propDescs.length; j++) {
    	// skip content_type of Document
    	if((dsclasses[i].getOriginalClassName().equals("Document") && (propDescs[j].getName().equals("content_type")))) {
    	  continue; }
       	// skip the date parts of Event
    	if((dsclasses[i].getName().equals("Event") || dsclasses[i].getOriginalClassName().equals("Event")) &&
    		(propDescs[j].getName().equals("start_time") ||
    		 propDescs[j].getName().equals("end_time") || propDescs[j].getName().equals("day") ||
    		 propDescs[j].getName().equals("month") || propDescs[j].getName().equals("year"))) { continue; }
    	// skip type 4 properties declared by Object
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getType() == 4)) {
	    	// Object-declared date properties are left out here; the date lists supply them
	    	// instead.
	    	continue; }
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getName().equals("title"))) {
	    	continue; }		
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getName().equals("summary"))) {
	    	continue; }		
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getName().equals("isRecord"))) {
	    	continue; }	
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getName().equals("readyForDeclare"))) {
	    	continue; }		
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getName().equals("description"))) {
	    	continue; }		
	    if(("Object".equals(propDescs[j].getDeclaredClassName())) && (propDescs[j].getName().equals("keywords"))) {
	    	continue; }		
	   	// Only descriptions that pass every skip rule above are collected.
	   	propDescSet.add(propDescs[j]);
      } // for j
    } // for i
    // The set has no order, so sorting is needed for a stable, locale-aware display order.
    propDescs = (DSPropDesc[])propDescSet.toArray(new DSPropDesc[0]);
    Arrays.sort(propDescs, new PropDescComparator(session.getDSSession(), session.getLocale()));
    
    VDFArrayList list = new VDFArrayList();

    // Only searchable properties of these types are offered;
    // the numeric types are left out of this list
    for(int i = 0; i < propDescs.length; i++) {
      if(propDescs[i].isSearchable() &&
    	((propDescs[i].getType() == 11) ||
    	(propDescs[i].getType() == 21) ||
    	(propDescs[i].getType() == 10) ||
    	(propDescs[i].getType() == 12) ||
    	(propDescs[i].getType() == 14) ||
    	(propDescs[i].getType() == 15) ||
    	(propDescs[i].getType() == 20) ||
    	(propDescs[i].getType() == 3) ) ) {
    		list.add(VDFPropertyImpl.createInstance(propDescs[i], session));
      } // if
    } // for
    return list;
  } // searchable_props  
  
    /**
     * The list is cached per manager instance once it has been filled.
     */
    VDFArrayList numericList = new VDFArrayList();
    boolean filledNumericList = false;

    /**
     * Returns the searchable numeric properties, filling the list on first use
     * @throws DSException
     * @throws DSWebException
     * @return VDFArrayList
     */
   
    public VDFArrayList searchable_numeric_props() throws DSWebException, DSException {
    	// Returns the cached list without querying the session again.
    	if(filledNumericList) { return numericList; }
    	numericList = fillNumericList();
    	return numericList;
    } // searchable_numeric_props
 
    /**
     * Supports the user interface for numerics
     * @throws DSException
     * @throws DSWebException
     * @return int
     */
    
    public int searchable_numeric_props_size() throws DSWebException, DSException {
    	if(filledNumericList) { return numericList.size(); }
    	numericList = fillNumericList();
    	return numericList.size();
    } // searchable_numeric_props_size
     
    /**
     * Unlike searchable_props, this walks every class and applies no name-based skipping.
     */
    private VDFArrayList fillNumericList() throws DSWebException, DSException {
  
	    // collect the propDescs of all classes
        Set propDescSet = new HashSet();
        DSClass[] dsclasses = session.getDSSession().getDSClasses();
        DSPropDesc[] propDescs = null;
        for(int i = 0; i < dsclasses.length; i++) {
          propDescs = dsclasses[i].getPropDescs();
          for(int j = 0; j < propDescs.length; j++) {
            propDescSet.add(propDescs[j]);
          } // for j
        } // for i
        propDescs = (DSPropDesc[])propDescSet.toArray(new DSPropDesc[0]);
        Arrays.sort(propDescs, new PropDescComparator(session.getDSSession(), session.getLocale()));
        // fill the list
	    for(int i = 0; i < propDescs.length; i++) {
	      if(propDescs[i].isSearchable() &&
	    		 ((propDescs[i].getType() == 2) || (propDescs[i].getType() == 1) ||
	    		 (propDescs[i].getType() == 23) || (propDescs[i].getType() == 22))) {
	    		// This appends to the field, so calling fill twice would duplicate entries; the
	    		// flag checks in the callers prevent that.
	    		numericList.add(VDFPropertyImpl.createInstance(propDescs[i], session));
	      } // if
	    } // for    
	    // Set only after the list is fully built, so a thrown exception leaves the next call to
	    // retry the fill.
	    filledNumericList = true;
	    return numericList; 	
    }
    
    /**
     * Returns a VDFArrayList of properties, supplies the non-object date propDescs
     * plus the Object date propDescs that match the filter
     * @throws DSException
     * @throws DSWebException
     * @return VDFArrayList
     */
    
    public VDFArrayList searchable_non_object_date_props(Map argmap) throws DSWebException, DSException {
    	ArrayList propDescArrayList = new ArrayList();
    	ArrayList filteredObjectProps = new ArrayList();
    	// Object's own searchable date properties; when other classes inherit them, they are
    	// dropped unless they also pass the filter.
    	ArrayList skipThese = new ArrayList(); // bypass Object props that have already been added
    	DSClass objectClass = session.getDSSession().getDSClass("Object");
    	// find searchable Object datetime props that also match the filter and add them
    	DSPropDesc[] propDescs = VDFObjectMgrImpl.getFilteredPropDescs(session, objectClass, argmap);
        for(int j = 0; j < propDescs.length; j++) {
	       if((propDescs[j].getType() == 4) && (propDescs[j].isSearchable()) ) { 
	    	   filteredObjectProps.add(propDescs[j]); }
        } // for j    	
    	// get all the searchable Object datetime props, for later comparison
    	propDescs = objectClass.getPropDescs();
        for(int j = 0; j < propDescs.length; j++) {
	       if((propDescs[j].getType() == 4) && (propDescs[j].isSearchable()) ) { 
	    	   skipThese.add(propDescs[j]); }
        } // for j       
    	// get all the searchable visible datetime props of the classes
        DSClass[] dsclasses = session.getDSSession().getDSClasses(true);
        for(int i = 0; i < dsclasses.length; i++) {
          propDescs = dsclasses[i].getPropDescs();
          for(int j = 0; j < propDescs.length; j++) {
           	if((propDescs[j].getType() == 4) && (propDescs[j].isSearchable()) &&
         	   (propDescs[j].isVisible()) ){
         	   // Properties not declared by Object are always kept; Object's are reconsidered only
         	   // when the current class is Object itself.
         	   if(!skipThese.contains(propDescs[j])) { propDescArrayList.add(propDescs[j]); }
         	   else if (dsclasses[i].getName().equals("Object")) {
         		   // For example, if Object has two searchable dates and the filter passes one,
         		   // only that one is listed.
         		   if(filteredObjectProps.contains(propDescs[j])) { propDescArrayList.add(propDescs[j]); } } 
            } // if 
          } // for j
        } // for i
        // Sorted by the session's locale so the order matches the other property lists.
        Collections.sort(propDescArrayList, new PropDescComparator(session.getDSSession(), session.getLocale()));
        // fill the array list 
        VDFArrayList list = new VDFArrayList();
       	Iterator iter = propDescArrayList.iterator();
   		while (iter.hasNext()) {
           DSPropDesc nextPropDesc = (DSPropDesc) iter.next();
           list.add(VDFPropertyImpl.createInstance(nextPropDesc, session));
        }
	    return list; 	
    }
    
    /**
     * Returns a VDFArrayList of properties, supplies the non-object date propDescs
     * @throws DSException
     * @throws DSWebException
     * @return VDFArrayList of properties
     */

    public VDFArrayList searchable_non_object_date_props() throws DSWebException, DSException {
     	ArrayList propDescArrayList = new ArrayList();
    	ArrayList skipThese = new ArrayList(); // bypass Object props that have already been added
        // get all the searchable Object datetime props, for later comparison
    	DSClass objectClass = session.getDSSession().getDSClass("Object");
    	DSPropDesc[] propDescs = objectClass.getPropDescs();
        for(int j = 0; j < propDescs.length; j++) {
	       if((propDescs[j].getType() == 4) && (propDescs[j].isSearchable()) ) { 
	    	   skipThese.add(propDescs[j]); }
        } // for j       
    	// filter this list out of all the searchable datetime props for all classes
        DSClass[] dsclasses = session.getDSSession().getDSClasses(true);
        for(int i = 0; i < dsclasses.length; i++) {
          // Object is skipped outright, and inherited Object dates are removed through skipThese
          // below.
          if(!dsclasses[i].getName().equals("Object")) { // only want the subclassed date props here
            propDescs = dsclasses[i].getPropDescs();
            for(int j = 0; j < propDescs.length; j++) {
           	if((propDescs[j].getType() == 4) && (propDescs[j].isSearchable()) &&
           	   (propDescs[j].isVisible()) &&
           	    !(skipThese.contains(propDescs[j])) ){
           		propDescArrayList.add(propDescs[j]); }
           } // for j
          } // if
        } // for i
        Collections.sort(propDescArrayList, new PropDescComparator(session.getDSSession(), session.getLocale()));
        // fill the array list 
        VDFArrayList list = new VDFArrayList();
       	Iterator iter = propDescArrayList.iterator();
   		while (iter.hasNext()) {
           DSPropDesc nextPropDesc = (DSPropDesc) iter.next();
           list.add(VDFPropertyImpl.createInstance(nextPropDesc, session));
        }
	    return list;
	} // non-object date props
        
}//end VDFSearchMgrImpl
