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
 * Implements {@link VDFSearchMgr}
 * 
 */
public class VDFSearchMgrImpl extends VDFBaseProxyObject implements VDFSearchMgr {
  /**
   * All lookups go through this session's DocuShare session and locale, so one manager serves one
   * session.
   */
  public VDFSearchMgrImpl(VDFSession newSession) {
    super(newSession);
  }

  @Override
  public String toExternalForm() {
    return "[Search manager object]";
  }

  /**
   * TODO This needs work!  Make Exclusions a pref or similar!
   * 
   * @return searchable props
   * @throws DSWebException
   * @throws DSException
   * @see jp.co.beltelio.docushare.amber.object.VDFSearchMgr#searchable_props()
   */
  @Override
  public VDFArrayList searchable_props() throws DSWebException, DSException {
    // A set, so a descriptor returned by several classes is added once.
    Set propDescSet = new HashSet();
    DSClass[] dsclasses = session.getDSSession().getDSClasses(1);
    DSPropDesc[] propDescs = null;
    for (int i = 0; i < dsclasses.length; i++) {
      propDescs = dsclasses[i].getPropDescs();
      for (int j = 0; j < propDescs.length; j++) {
           
         
        // Don't include these properties 
        if (dsclasses[i].getOriginalClassName().equals("Document") && 
            propDescs[j].getName().equals("content_type")) { 
          // Skip the content_type property since it should not be searchable 
          // (aside from the Simple Search).    
        } else if ((dsclasses[i].getName().equals("Event") || 
            dsclasses[i].getOriginalClassName().equals("Event")) && 
            (propDescs[j].getName().equals("start_time") || 
            propDescs[j].getName().equals("end_time") || 
            propDescs[j].getName().equals("day") || 
            propDescs[j].getName().equals("month") || 
            propDescs[j].getName().equals("year"))) { 
          // Skip these Event properties.  They aren't working as expected
          // when the search is executed from the UI.  We need to look
          // into this later.
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
                propDescs[j].getType() == 4) {
          // Skip anything that gets defined on Object that is of data type
          // PropertyType.OBJECT.  These are internal properties, so we'll
          // just check for these with a hardcoded check rather than
          // enumerating the properties.
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
                propDescs[j].getName().equals("title")) {
          // Skip these providing they are declared on "Object" since 
          // simple search handles them.
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
                propDescs[j].getName().equals("summary")) {
          // Skip these providing they are declared on "Object" since 
          // simple search handles them.
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
                propDescs[j].getName().equals("isRecord")) {
          // Skip these providing they are declared on "Object" since 
          // advanced search handles it differently (can't use these
          // controls as the property is boolean and we don't have a
          // boolean control.  Besides, they don't make sense based on
          // where you are searching anyway).
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
                propDescs[j].getName().equals("readyForDeclare")) {
          // Skip these providing they are declared on "Object" since 
          // advanced search handles it differently (can't use these
          // controls as the property is boolean and we don't have a
          // boolean control.  Besides, they don't make sense based on
          // where you are searching anyway).
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
               propDescs[j].getName().equals("description")) { 
         // Skip these providing they are declared on "Object" since 
         // simple search handles them.
        } else if ("Object".equals(propDescs[j].getDeclaredClassName()) &&
               propDescs[j].getName().equals("keywords")) { 
         // Skip these providing they are declared on "Object" since 
         // simple search handles them.     
     
        } else {
            // Type filtering is deferred to the copy loop below, after sorting, so this set may
            // still hold unsearchable or non-listed types.
            propDescSet.add(propDescs[j]);
        }
      }
    }
    
    // Now convert to an array and sort.
    propDescs = (DSPropDesc[])propDescSet.toArray( new DSPropDesc[propDescSet.size()] );
    // toArray fills a new array sized to the collected set, so it holds exactly every collected
    // descriptor, and is empty if no class is returned.
    Arrays.sort(propDescs, new PropDescComparator(session.getDSSession(), session.getLocale()));
    
    // Now copy the list into a VDFArrayList.
    VDFArrayList list = new VDFArrayList();
    for (int i = 0; i < propDescs.length; i++) {
      // Only searchable descriptors of the listed type codes are kept; numeric, menu and
      // object-typed descriptors are served by the other methods.
      if (propDescs[i].isSearchable() && 
          (propDescs[i].getType() == 11 || propDescs[i].getType() == 21 ||
              propDescs[i].getType() == 10 || propDescs[i].getType() == 12 ||
              propDescs[i].getType() == 14 || propDescs[i].getType() == 15 ||
              propDescs[i].getType() == 3)
          ) {
        list
            .add(VDFPropertyImpl.createInstance(propDescs[i], session));
      }
    }  
    return list;
  }


  /**
   * Cached per instance; once filled it is never rebuilt, so later class or property changes are
   * not seen by this object.
   */
  VDFArrayList numericList = new VDFArrayList();
  boolean filledNumericList = false;


  /** 
   * @see jp.co.beltelio.docushare.amber.object.VDFSearchMgr#searchable_numeric_props()
   */
  @Override
  public VDFArrayList searchable_numeric_props() throws DSWebException, DSException {
    // Returns the same list instance on every call, so callers that modify it change the cache.
    if (this.filledNumericList) {
      return this.numericList;
    } 


    this.numericList = this.fillNumericList();  
    return this.numericList;
  } 


  /**
   * @see jp.co.beltelio.docushare.amber.object.VDFSearchMgr#searchable_numeric_props_size()
   */
  @Override
  public int searchable_numeric_props_size() throws DSWebException, DSException {
    // Filling through the size call also sets the cache, so a later searchable_numeric_props()
    // returns the same list.
    if (this.filledNumericList) {
      return this.numericList.size();
    }
   
    this.numericList = this.fillNumericList();
    return this.numericList.size();
  } 


  /**
   * Collects the searchable numeric properties of all classes, sorted,
   * into the cached numeric list.
   */
  private VDFArrayList fillNumericList() throws DSWebException, DSException {
    // Unlike searchable_props(), no name exclusions apply and all classes are read, not
    // getDSClasses(1).
    Set propDescSet = new HashSet();
    DSClass[] dsclasses = session.getDSSession().getDSClasses();
    DSPropDesc[] propDescs = null;
    for (int i = 0; i < dsclasses.length; i++) {
      propDescs = dsclasses[i].getPropDescs();
      for (int j = 0; j < propDescs.length; j++) {
        propDescSet.add(propDescs[j]);
      }
    }
    
    // Now convert to an array and sort.
    propDescs = (DSPropDesc[])propDescSet.toArray( new DSPropDesc[propDescSet.size()] );
    Arrays.sort(propDescs, new PropDescComparator(session.getDSSession(), 
                                                    session.getLocale()));
    
    // Now copy the list into a VDFArrayList.
    for (int i = 0; i < propDescs.length; i++) {
      if (propDescs[i].isSearchable() && (propDescs[i].getType() == 2 || 
         propDescs[i].getType() == 1 || propDescs[i].getType() == 23 || 
         propDescs[i].getType() == 22)) {
        // Appends to the field directly; the caller reassigns the same instance, so the list is
        // not duplicated as long as the fill runs once.
        numericList.add(VDFPropertyImpl.createInstance(
                            propDescs[i], session));
          
      }
    }  
    
    // Set only after the loop completes, so an exception part way leaves the flag false and a
    // partly filled list that a retry appends to again.
    this.filledNumericList = true;
    return this.numericList;
  } 


  /**
   * Cached per instance like the numeric list, with the same never-refreshed behaviour.
   */
  VDFArrayList menuList = new VDFArrayList();
  boolean filledMenuList = false;


  /** 
   * @see jp.co.beltelio.docushare.amber.object.VDFSearchMgr#searchable_menu_props()
   */
  @Override
  public VDFArrayList searchable_menu_props() throws DSWebException, DSException {
    // Returns the cached instance itself, not a copy.
    if (this.filledMenuList) {return this.menuList;}     
    this.menuList = this.fillMenuList();  
    return this.menuList;
  } 


  /** 
   * @see jp.co.beltelio.docushare.amber.object.VDFSearchMgr#searchable_menu_props_size()
   */
  @Override
  public int searchable_menu_props_size() throws DSWebException, DSException {
    if (this.filledMenuList) {return this.menuList.size();}    
    this.menuList = this.fillMenuList();
    return this.menuList.size();
  } 


  /**
   * Collects the searchable menu properties of all classes, sorted,
   * into the cached menu list.
   */
  private VDFArrayList fillMenuList() throws DSWebException, DSException {
    // Collects descriptors from every class without exclusions; selection is by type only.
    Set propDescSet = new HashSet();
    DSClass[] dsclasses = session.getDSSession().getDSClasses();
    DSPropDesc[] propDescs = null;
    for (int i = 0; i < dsclasses.length; i++) {
      propDescs = dsclasses[i].getPropDescs();
      for (int j = 0; j < propDescs.length; j++) {
        propDescSet.add(propDescs[j]);
      }
    }
    
    // Now convert to an array and sort.
    propDescs = (DSPropDesc[])propDescSet.toArray( new DSPropDesc[propDescSet.size()] );
    Arrays.sort(propDescs, new PropDescComparator(session.getDSSession(), 
                                                    session.getLocale()));
    
    // Now copy the list into a VDFArrayList.
    for (int i = 0; i < propDescs.length; i++) {
      // Only type code 20 descriptors are kept here.
      if (propDescs[i].isSearchable() && (propDescs[i].getType() == 20)) {
        menuList.add(VDFPropertyImpl.createInstance(
                         propDescs[i], session));
          
      } 
    }  
    
    // As with the numeric list, a failure before this line leaves entries that a retry duplicates.
    this.filledMenuList = true;
    return this.menuList;
  } 

  /**
   * Method similar to searchable_non_object_date_props() without args,
   * except it honors the filter arguments.  Also handles the "All"
   * filter.
   * 
   * @param argmap
   * @return
   * @throws DSWebException
   * @throws DSException
   */
  @Override
  public VDFArrayList searchable_non_object_date_props(Map argmap) throws DSWebException, DSException
  {
    ArrayList propDescArrayList = new ArrayList();
    ArrayList filteredObjectProps = new ArrayList();
    ArrayList skipThese = new ArrayList();
    
    // Object properties are treated specially: only the ones passing the caller's filter in argmap
    // are kept.
    DSClass objectClass = session.getDSSession().getDSClass("Object");
    DSPropDesc[] propDescs = VDFObjectMgrImpl.getFilteredPropDescs(session, objectClass, argmap);
    
    // Get object properties excluding additionally filtered ones so we can 
    // compare to see which ones are not filtered on later.
    for (int j = 0; j < propDescs.length; j++) {

      // Filtered Object descriptors of type 4 that are searchable; membership is tested later with
      // contains, which uses equals on DSPropDesc.
      if (propDescs[j].getType() == 4 && propDescs[j].isSearchable()) {
        filteredObjectProps.add(propDescs[j]);
      }
    }
    
    propDescs = objectClass.getPropDescs();
    for (int j = 0; j < propDescs.length; j++) {

      // Every searchable type 4 descriptor of Object, used to recognise inherited Object
      // properties in other classes.
      if (propDescs[j].getType() == 4 && propDescs[j].isSearchable()) {
        skipThese.add(propDescs[j]);
      }
    }

    DSClass[] dsclasses = session.getDSSession().getDSClasses(true);


    for (int i = 0; i < dsclasses.length; i++) {
      propDescs = dsclasses[i].getPropDescs();
      
      for (int j = 0; j < propDescs.length; j++) {
        if (propDescs[j].getType() == 4 && propDescs[j].isSearchable()
              && propDescs[j].isVisible()) {

          // An Object property is added only when met on the Object class itself and passing the
          // filter, so inherited copies in subclasses are not listed again.
          if (skipThese.contains(propDescs[j])) {
            // Account for the filter condition.
            if (dsclasses[i].getName().equals("Object")) {
              if (filteredObjectProps.contains(propDescs[j])) {
                // This is an Object property but it was included in the filter.  Add it.
                propDescArrayList.add(propDescs[j]);
              }
            }
          } else {
            // Not an Object property.
            propDescArrayList.add(propDescs[j]);
          }
        }
      }
    }
    
    // No de-duplication is done; a non-Object property reported by several classes appears once
    // per class.
    Collections.sort(propDescArrayList, new PropDescComparator(
          session.getDSSession(), session.getLocale()));

    // Now convert to a VDFArrayList.
    VDFArrayList list = new VDFArrayList();
    Iterator iter = propDescArrayList.iterator();
    while (iter.hasNext()) {
      DSPropDesc nextPropDesc = (DSPropDesc)iter.next();
      list.add(VDFPropertyImpl.createInstance(nextPropDesc, session));
    }
    
    return list;
  } 

  /**
   * Returns the searchable, visible properties of data type
   * PropertyType.OBJECT that are not Object properties, for advanced
   * object search.
   */
  @Override
  public VDFArrayList searchable_non_object_date_props()
        throws DSWebException, DSException {
    ArrayList propDescArrayList = new ArrayList();
    ArrayList skipThese = new ArrayList();
    // Without a filter, Object properties are excluded entirely.
    DSClass objectClass = session.getDSSession().getDSClass("Object");
    DSPropDesc[] propDescs = objectClass.getPropDescs();
    
    // Get object properties so we can compare to see which ones are not filtered on later.
    for (int j = 0; j < propDescs.length; j++) {

      if (propDescs[j].getType() == 4 && propDescs[j].isSearchable()) {
        skipThese.add(propDescs[j]);
      }
    }

    DSClass[] dsclasses = session.getDSSession().getDSClasses(true);


    for (int i = 0; i < dsclasses.length; i++) {
      // The Object class is skipped outright, and its properties are skipped again when inherited
      // by other classes.
      if (!dsclasses[i].getName().equals("Object")) {
        propDescs = dsclasses[i].getPropDescs();
        
        for (int j = 0; j < propDescs.length; j++) {
          if (propDescs[j].getType() == 4 && propDescs[j].isSearchable()
                    && propDescs[j].isVisible()) {

            // As in the filtered variant, the same descriptor from several classes may be added
            // more than once.
            if (!skipThese.contains(propDescs[j])) {
              // Not an Object property.
              propDescArrayList.add(propDescs[j]);
            }
          }
        }
      }
    }
    
    Collections.sort(propDescArrayList, new PropDescComparator(
          session.getDSSession(), session.getLocale()));

    // Now convert to a VDFArrayList.
    VDFArrayList list = new VDFArrayList();
    Iterator iter = propDescArrayList.iterator();
    while (iter.hasNext()) {
      DSPropDesc nextPropDesc = (DSPropDesc)iter.next();
      list.add(VDFPropertyImpl.createInstance(nextPropDesc, session));
    }
    
    return list;
  } 
}
