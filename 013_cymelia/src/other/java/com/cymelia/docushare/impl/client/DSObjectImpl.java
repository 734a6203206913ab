/*
 * Client-side view of one server object identified by a DSHandle: it keeps a lazily filled cache
 * of property values and forwards owner, ACL, permission and link operations to the session's
 * remote back end. Reads go through get, which fetches from the server on first use or when a key
 * is missing, while set checks the value against a descriptor found in the class, among queued
 * instance properties or among the server's instance properties, then records it in both the cache
 * and a pending-changes map. Instance properties to add or remove are queued in two lists, and
 * save sends pending changes and both queues in one call before resetting them. load refreshes the
 * cache from the server and drops pending changes for whatever it reloads. Each RemoteException
 * caught is rethrown as a DSException carrying one fixed code.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DSObjectImpl extends DSSessionObjectImpl
         implements DSObject {
  /**
   * Identity of the server object; equals and hashCode combine it with the session's server, and
   * every back-end call addresses the object through it.
   */
  protected DSHandle       handle;
  /**
   * Property cache keyed by short property name, null until the first load or set. A key present
   * with a null value means the value was loaded and is null, while a missing key tells get that
   * the value has not been fetched.
   */
  protected Map            propertyMap;
  /**
   * Edits made through set since the last save or full load, keyed by short name; save sends
   * exactly this map and then clears it.
   */
  private Map              changes = new HashMap();
  /**
   * Set by set and removeInstanceProperty; save returns immediately while it is false, so anything
   * that stages a change must also raise it.
   */
  protected boolean        dirty;

  // Fields for instance properties
  ArrayList                newbees = new ArrayList();  // property infos to be added
  /**
   * Holds only names the server already reported as instance properties; names still queued in
   * newbees are dropped from that queue instead of being added here.
   */
  ArrayList                toBeRemoved = new ArrayList(); // list of property names to be removed
  /**
   * True when the cache may lack some class-declared properties; get then refetches on a missing
   * key even for built-in properties.
   */
  protected boolean        partial;
  /**
   * Lazily cached class of the object, filled on the first getDSClass call.
   */
  protected DSClass        _class;

  //
  //  constructor
  //
  public DSObjectImpl( DSSessionImpl session, DSHandle handle )
    throws DSException {
    super(session);

    // No server call happens here; the cache stays empty and partial is true, so the first get,
    // set or toProperties triggers fullLoad.
    if (handle == null)
      throw new IllegalArgumentException("No handle");
    this.handle = handle;
    propertyMap = null;
    partial = true;
    dirty = false;
  }

  public DSObjectImpl( DSSessionImpl session,
                   DbResultItem dbobj )
    throws DSException {
    super(session);

    // Both the item and its handle are required because the handle becomes the object's identity
    // and the item's properties become the cache.
    if (dbobj == null || dbobj.getHandle() == null)
      throw new IllegalArgumentException("Empty object");

    handle = dbobj.getHandle();
    // The item's property map is adopted directly as the cache, so later set calls write into that
    // same map instance.
    propertyMap = dbobj.getProperties();
    // Computed after the cache is assigned, because isPartial reads propertyMap's key set.
    partial = isPartial();
    dirty = false;
  }

  /**
   * Reports whether any property declared by the object's class, or by the class it was derived
   * from, is missing from the cache key set. For example, if the class declares title, summary and
   * keywords but the item carried only title and summary, it returns true on the first missing
   * name.
   */
  private boolean isPartial() {
    try {

      Set keySet = propertyMap.keySet();
      DSClass myClass = getDSClass();
      DSPropDesc [] descs = myClass.getPropDescs();
      for (int i=0; i<descs.length; i++) {
        if (!keySet.contains(descs[i].getName())) return true;
      }
      // A derived class may lack properties of its original class, so when the two names differ
      // the original class's descriptors are checked as well.
      if (!myClass.getOriginalClassName().equals
          (myClass.getName())) {
        descs = session.getDSClass(myClass.getOriginalClassName()).getPropDescs();
        for (int i=0; i<descs.length; i++) {
          if (!keySet.contains(descs[i].getName())) return true;
        }
      }
    } catch( DSException e ) {
      // Any lookup failure is treated as partial, which makes get fetch from the server instead of
      // trusting the cache.
      return true;
    }
    return false;
  }


  //------------------------------------------------------------------
  public String toString() {
    return handle.toString();
  }

  /**
   * XOR of the handle's and the server's hash codes, matching equals, which requires both the
   * handle and the server to be equal.
   */
  public int hashCode() {
    return handle.hashCode() ^ session.server.hashCode();
  }

  public boolean equals( Object obj ) {
    // Only DSObjectImpl instances can be equal; two wrappers for the same handle from sessions on
    // the same server compare equal even though their caches may differ.
    if (obj instanceof DSObjectImpl) {
      DSObjectImpl dsobj = (DSObjectImpl) obj;
      return handle.equals(dsobj.handle) &&
             session.server.equals( dsobj.session.server );
    }
    return false;
  }

  //------------------------------------------------------------------
  public boolean isOwner( DSLoginPrincipal principal ) throws DSException {
    // A null principal is never an owner; no server call is made.
    if (principal == null)
      return false;

    // The owner handle is fetched from the server on each call; when the object has no owner link,
    // the principal's handle is compared against null.
    return principal.getHandle().equals( getOwnerHandle() );
  }

  public boolean isOwner() throws DSException  {
    // Compares against the session's login principal handle, and returns false when no owner link
    // exists.
    DSHandle owner = getOwnerHandle();
    return owner != null && owner.equals(
                 session.loginPrincipalHandle );
  }

  /**
   * Reads the first destination of the "owner" link at depth 1 and returns its handle, or null
   * when the iterator is null or empty. No select set is passed because only the handle is used.
   */
  private DSHandle getOwnerHandle() throws DSException {
    try {
      DbResultIterator iter = session.getbsession().getDestinations(
        new String [] {"owner"},
        handle, 1, null );
      DSHandle h = null;
      if (iter != null && iter.hasNext()) {
        h = ((DbResultItem) iter.next()).getHandle();
      }
      return h;
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }
  //------------------------------------------------------------------
  public DSLoginPrincipal getOwner() throws DSException {
    return getOwner( null );
  }

  /**
   * Same lookup as getOwnerHandle, but the first result is turned into a Java object by the server
   * and cast to DSLoginPrincipal, loading only the properties named in selectList; returns null
   * when there is no owner.
   */
  public DSLoginPrincipal getOwner( DSSelectSet selectList ) throws DSException, DSAuthorizationException {
    try {
      DbResultIterator iter = session.getbsession().getDestinations(
        new String [] {"owner"},
         handle, 1, selectList );

      if (iter == null || !iter.hasNext())
        return null;
      DbResultItem item = iter.next();
      return (DSLoginPrincipal) session.server.createJavaObject(session, item);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  /**
   * Replaces every "owner" link destination with the single given principal; nothing cascades to
   * linked objects.
   */
  public void setOwner( DSLoginPrincipal owner ) throws DSException, DSAuthorizationException {
    if (owner == null)
      throw new IllegalArgumentException("Empty owner");

    try {
      session.getbsession().replaceDestinations( handle,
        "owner",
        new DSHandle [] {owner.getHandle()} );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  /**
   * Delegates to the back end's replaceOwner, which also receives the link types to follow and the
   * flag limiting the change to objects with the same owner; their handling happens on the server.
   */
  public void setOwner( DSLoginPrincipal owner, String [] cascadeLinkTypes, boolean sameOwnerOnly ) throws DSException, DSAuthorizationException {
    if (owner == null)
      throw new IllegalArgumentException("Empty owner");

    try {
      session.getbsession().replaceOwner(
        handle, owner.getHandle(), cascadeLinkTypes, sameOwnerOnly);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }
  //------------------------------------------------------------------
  public DSAclEntry [] getAclEntries() throws DSException, DSAuthorizationException {

    try {
      // Returns whatever array the back end supplies; the object's cache is not involved.
      return session.getbsession().getAclEntries( handle );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void replaceAclEntries( DSAclEntry [] entries, boolean cascade, boolean
strictHierarchy  )
    throws DSException, DSAuthorizationException {
    // A null array is rejected before any server call; an empty array is passed through.
    if (entries == null)
      throw new IllegalArgumentException("Empty entries");

    try {
      session.getbsession().replaceAclEntries( handle,
        entries, cascade, strictHierarchy  );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void removeAclEntries( DSHandle [] principals, boolean cascade, boolean
strictHierarchy  )
    throws DSException, DSAuthorizationException {
    // Only a null array is rejected; the message reads "Empty entries" although the argument holds
    // principal handles.
    if (principals == null)
      throw new IllegalArgumentException("Empty entries");

    try {
      session.getbsession().removeAclEntries( handle,
         principals, cascade, strictHierarchy  );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void modifyAclEntries( DSAclEntry [] entriesToAdd, DSAclEntry [] entriesToRemove,
boolean cascade, boolean
strictHierarchy  )
    throws DSException, DSAuthorizationException {

    // Unlike the replace and remove variants, neither array is checked here; both go to the back
    // end as given.
    try {
      session.getbsession().modifyAclEntries( handle,
         entriesToAdd,  entriesToRemove, cascade, strictHierarchy  );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }
  //------------------------------------------------------------------
  public boolean checkPermissions( DSPrincipal principal, int permission ) throws DSException, DSAuthorizationException {
    // A null principal yields false without contacting the server.
    if (principal == null)
      return false;
    try {
      return session.getbsession().checkPermissions( handle,
        principal.getHandle(), permission );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public boolean checkPermissions( int permission ) throws DSException {
    try {
      // Always evaluates for the session's login principal, fetched through the session on each
      // call.
      return session.getbsession().checkPermissions( handle,
        session.getLoginPrincipal().getHandle(), permission );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  /**
   * Each of the four can* methods passes one fixed constant to checkPermissions(int), so each
   * costs one server round trip for the login principal.
   */
  public boolean canManage()
    throws DSException, DSAuthorizationException {
    return checkPermissions( 1 );
  }

  public boolean canWrite()
    throws DSException, DSAuthorizationException {
    return checkPermissions( 2 );
  }

  public boolean canRead()
    throws DSException, DSAuthorizationException {
    return checkPermissions( 4 );
  }


  public boolean canSearch()
    throws DSException, DSAuthorizationException {
    return checkPermissions( 8 );
  }

  public int getPermissions( DSPrincipal principal ) throws DSException {
    try {
      // The principal is dereferenced without a null check, so a null principal ends in a
      // NullPointerException instead of a false or zero result.
      return session.getbsession().getPermissions( handle, principal.getHandle() );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public int getPermissions() throws DSException {
    // Resolves the login principal through the session and delegates to the one-argument form.
    return getPermissions( session.getLoginPrincipal() );
  }

  //------------------------------------------------------------------
  public DSHandle getHandle() {
    return handle;
  }

  /**
   * Looks the class up on the server by the handle's class name only once and keeps the result in
   * _class, so later calls cost nothing.
   */
  public DSClass getDSClass() throws DSException {
    if (_class == null) {
      _class = session.server.getDSClass(handle.getClassName());
      if (_class == null) throw new DSException(1105,
                                                "Not happen");
    }
    return _class;
  }

  public boolean isInstanceOf( DSClass dsclass ) throws DSException {
    if (dsclass == null)
      return false;

    // Compares by the class's name, so a DSClass from another server with the same name also
    // matches.
    return isInstanceOf( dsclass.getName() );
  }

  public boolean isInstanceOf( String classname ) throws DSException {
    if (classname == null)
      return false;

    // Exact match against the handle's own class name only; a derived class never matches its
    // original class here, unlike isTypeOf.
    return handle.getClassName().equals(classname);
  }

  public boolean isTypeOf( DSClass dsclass ) throws DSException {
    if (dsclass == null)
      return false;

    return isTypeOf( dsclass.getName() );
  }

  /**
   * Returns true if the class of this object, or the original class it was derived
   * from, is named <code>classname</code>.
   * @param classname the name of the class to check for
   * @return true or false
   * @exception DSException
   */
  public boolean isTypeOf( String classname ) throws DSException {
    if (classname == null)
      return false;

    // May trigger the one-time class lookup through getDSClass.
    return getDSClass().getOriginalClassName().equals(classname) ||
           getDSClass().getName().equals(classname) ;
  }

  //------------------------------------------------------------------
  public synchronized Object get( String propName )
    throws DSException, DSAuthorizationException {
    // The first read fetches either class properties only or, for a name the class does not
    // declare, every property including instance ones, so that instance properties arrive in the
    // same request.
    if (propertyMap == null)
      fullLoad(! isBuiltinProperty(propName));

    // Shortened after the first check, so the cache is always keyed by short name regardless of
    // the form callers pass.
    propName = DSPropDesc.getShortName(propName);


    Object val = propertyMap.get( propName );
    // A second fetch happens only when the key is absent, not merely null, and either the cache is
    // partial or the name is not a class property. For example, a fully loaded object with title
    // stored as null returns null at once, while an instance property not yet in the cache
    // triggers fullLoad(true).
    if (val == null &&
        (partial || !isBuiltinProperty(propName))
        && !propertyMap.containsKey(propName)) {
      fullLoad(!isBuiltinProperty(propName));
      // The refetch merges into the cache without overwriting non-null local values, so an unsaved
      // edit survives it.
      return propertyMap.get( propName );
    } else {
      return val;
    }
  }

  public synchronized Object set( String propName, Object value )
    throws DSException, DSAuthorizationException {


    // Normalized first so that the cache and the changes map use the same keys that get reads.
    propName = DSPropDesc.getShortName(propName);
    // Loads class properties before writing, so the later merge in fullLoad cannot put a newly set
    // key back under a missing-key assumption.
    if (propertyMap == null)
      fullLoad(false);

    DSClass dsclass = getDSClass();
    DSPropDesc propDesc = dsclass.getPropDesc(propName);

    if (propDesc == null) { // check if it is a newly added instance property
      // A property queued by addInstanceProperty is not yet known to the server, so its descriptor
      // is taken from the queue; addInstanceProperty relies on this when it calls set.
      for (int i = 0; i < newbees.size(); i++) {
        DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees.get(i);
        if (nextInfo.getPropDesc().getName().equals(propName)) {
          propDesc = nextInfo.getPropDesc();
          break;
        }
      }
      if (propDesc == null) { // check if it is a pre-existing instanceProperty
        DSPropDesc [] instancePropDescs = null;
        try {
          // Asks the server for the instance properties visible to the login principal; this costs
          // a round trip on every set of a name the class does not declare.
          instancePropDescs = session.getbsession().getInstancePropDescs(handle,
                                                                         session.getLoginPrincipal().getHandle());
        } catch (RemoteException e) {
          throw new DSException(28, e);
        }
        for (int i=0; i<instancePropDescs.length; i++) {
          if (instancePropDescs[i].getName().equals(propName)) {
            propDesc = instancePropDescs[i];
            break;
          }
        }
      }
      // An unknown name is ignored: nothing is recorded, dirty stays unchanged and null is
      // returned, which callers cannot tell apart from a previous value of null.
      if (propDesc == null) {
        return null;
      }
    }

    // Descriptor checks run before any state changes, so a rejected value leaves the cache, the
    // changes map and dirty untouched.
    if (propDesc.isReadOnly()) {
      throw new IllegalArgumentException
        ("property \"" + propName + "\" is read only.");
    }

    if (!propDesc.isValidValue(value))
      throw new IllegalArgumentException
        ("value [" + value + "] is invalid as \""
         + propName + "\".");

    dirty = true;

    // The value goes into both maps, so get sees the edit immediately and save sends it. The
    // result prefers the previously pending value; for example, setting title to A, then B,
    // returns A on the second call even if the cache held something else before.
    Object changesOld = changes.put( propName, value );
    Object propertyMapOld = propertyMap.put( propName, value );
    if (changesOld != null) {
      return changesOld;
    } else {
      return propertyMapOld;
    }
  }

  /**
   * Public path for a shared instance property, carrying localized labels and help texts keyed by
   * Locale.
   */
  public void addInstanceProperty(String name, int theDSPropTypesType, Object value,
                                  Map labelMap, Map helpTextMap) throws DSException {
    addInstanceProperty(name, theDSPropTypesType, value, false, labelMap, helpTextMap);
  }

  /**
   * Public path for a private instance property, with no labels or help texts.
   */
  public void addInstancePropertyPrivate(String name, int theDSPropTypesType, Object value) throws DSException {
    addInstanceProperty(name, theDSPropTypesType, value, true, null, null);
  }

  /**
   * Queues a new instance property and stages its value; nothing reaches the server until save.
   * Validation order is: name not already an instance property on the server, not declared by the
   * class, not already queued, then type code valid and value valid for the built descriptor.
   */
  private void addInstanceProperty(String name, int theDSPropTypesType, Object value,
                                   boolean isPrivate, Map labelMap, Map helpTextMap) throws DSException {


    DSPropDesc [] instancePropDescs = null;
    try {
      instancePropDescs = session.getbsession().getInstancePropDescs(handle,
                                                                     session.getLoginPrincipal().getHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
    for (int i=0; i<instancePropDescs.length; i++) {
      if (instancePropDescs[i].getName().equals(name))
        throw new DSException(1117, name);
    }

    // Distinct error code from the instance-property duplicate, so callers can tell a clash with a
    // class property apart.
    if (getDSClass().getPropDesc(name) != null) {
        throw new DSException(1118, name);
    }

    DbInstancePropertyInfo nextInfo;
    // Guards against adding the same name twice before a save; such names are not yet visible
    // through getInstancePropDescs.
    for (int i=0; i<newbees.size(); i++) {
      nextInfo = (DbInstancePropertyInfo) newbees.get(i);
      if (nextInfo.getPropDesc().getName().equals(name)) { // name like this already exists
        throw new DSException(1117,
                              "You already added this one: " + name);
      }
    }

    if (!DSPropTypes.isValidType(theDSPropTypesType)) {
      throw new IllegalArgumentException("Illegal property type: " + Integer.toString(theDSPropTypesType));
    }

    // The descriptor is built against the object's current class name with the requested type
    // code.
    DSPropertyFactory factory = new DSPropertyFactory(name, getDSClass().getName(), theDSPropTypesType);

    factory.setIsInstanceProperty(true);
    factory.setIsPrivate(isPrivate);

    // A value counts as multi-valued only for these five array types; any other array or an object
    // is treated as a single value.
    boolean isMultiValued =
      ( value instanceof String[] ||
        value instanceof int[]    ||
        value instanceof float[]  ||
        value instanceof boolean[] ||
        value instanceof Date[] );

    factory.setIsMultiValued(isMultiValued);

    // string-valued property types get a string size from the value
    if (theDSPropTypesType == 10 ||
        theDSPropTypesType == 12 ||
        theDSPropTypesType == 13 ||
        theDSPropTypesType == 14 ||
        theDSPropTypesType == 15 ||
        theDSPropTypesType == 16 ||
        theDSPropTypesType == 20) {
      if (isMultiValued) {
        // For the listed type codes the value must be a String or String[]; the string size is the
        // longest element, so {"ab", "wxyz"} gives 4, and an empty array gives 0.
        int longest = 0;
        String [] stringValue = (String []) value;
        for (int i=0; i<stringValue.length; i++) {
          if (stringValue[i].length() > longest) longest = stringValue[i].length();
        }
        factory.setStringSize(longest);
      } else {
        // A single string sets the size to its own length, for example "hello" gives 5.
        factory.setStringSize(((String) value).length());
      }
    }

    // Each map key must be a Locale and each value a String, because both are cast without checks.
    if (labelMap != null) {
      Iterator iter = labelMap.keySet().iterator();
      while (iter.hasNext()) {
        Locale nextLocale = (Locale) iter.next();
        String label = (String) labelMap.get(nextLocale);
        factory.setPropLabel(label, nextLocale);
      }
    }

    if (helpTextMap != null) {
      Iterator iter = helpTextMap.keySet().iterator();
      while (iter.hasNext()) {
        Locale nextLocale = (Locale) iter.next();
        String helpText = (String) helpTextMap.get(nextLocale);
        factory.setPropHelpText(helpText, nextLocale);
      }
    }

    DSPropDesc propDesc = factory.getPropDesc();
    // Validated against the freshly built descriptor, since set would otherwise look up a
    // descriptor that does not yet exist anywhere.
    if (!propDesc.isValidValue(value))  {
      throw new IllegalArgumentException
        ("value [" + value + "] is invalid as \"" + name + "\".");
    }

    // Queued before calling set so that set's search through newbees finds the descriptor; with
    // the order reversed, set would find no descriptor and silently return null.
    newbees.add(new DbInstancePropertyInfo(propDesc, isPrivate, session.getLoginPrincipal().getHandle()));
    set(name, value);
  }

  /**
   * Stages removal of an instance property. A property already on the server is queued for
   * deletion on save, while one only queued locally is simply dropped along with its pending
   * value, so the server never hears of it.
   */
  public void removeInstanceProperty(String name) throws DSException {

    DSPropDesc [] instancePropDescs = null;
    try {
      instancePropDescs = session.getbsession().getInstancePropDescs(handle,
                                                                  session.getLoginPrincipal().getHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
    for (int i=0; i<instancePropDescs.length; i++) {
      if (instancePropDescs[i].getName().equals(name)) {
        // Only names the server reports as instance properties are queued, so class properties and
        // unknown names never reach the removal list.
        toBeRemoved.add(name);
        break;
      }
    }

    DbInstancePropertyInfo nextInfo;
    for (int i=0; i<newbees.size(); i++) {
      nextInfo = (DbInstancePropertyInfo) newbees.get(i);
      if (nextInfo.getPropDesc().getName().equals(name)) {
        // Removing while iterating is safe here only because the loop breaks right away.
        newbees.remove(i);
        changes.remove(name);
        break;
      }

    }
    // Drops the cached value so get no longer returns it; a later get may refetch it from the
    // server until the removal is saved.
    if (propertyMap != null)
      propertyMap.remove(name);
    // Set even when the name matched nothing; save still sends nothing in that case because it
    // also requires a non-empty queue or change map.
    dirty = true;
  }

  public DSProperties toProperties() throws
    DSException, DSAuthorizationException {
    DSProperties properties = new DSProperties(getDSClass());

    // A full load is forced when the cache is empty or partial, and it merges without overwriting
    // non-null local values, so unsaved edits appear in the result.
    if (propertyMap == null || partial)
      fullLoad(false);

    // Every cached entry is copied, including instance properties and entries whose value is null.
    Iterator it = propertyMap.entrySet().iterator();
    while( it.hasNext() ) {
      Map.Entry e = (Map.Entry) it.next();
      properties.setPropValue( (String) e.getKey(), e.getValue() );
    }

    return properties;
  }

  /**
   * Same as the no-argument form except for the flag passed to the DSProperties constructor, whose
   * effect lies in that class.
   */
  public DSProperties toProperties(boolean excludeCreateUnsettable) throws
    DSException, DSAuthorizationException {
    DSProperties properties = new DSProperties(getDSClass(), excludeCreateUnsettable);

    if (propertyMap == null || partial)
      fullLoad(false);

    Iterator it = propertyMap.entrySet().iterator();
    while( it.hasNext() ) {
      Map.Entry e = (Map.Entry) it.next();
      properties.setPropValue( (String) e.getKey(), e.getValue() );
    }

    return properties;
  }

  /**
   * Returns class descriptors first, followed by the instance descriptors visible to the login
   * principal, in one new array of the combined length.
   */
  public DSPropDesc[] getPropDescs() throws DSException {

    DSPropDesc[] builtinPropDescs = getDSClass().getPropDescs();
    try {
    DSPropDesc [] instancePropDescs =
      session.getbsession().getInstancePropDescs(handle, session.getLoginPrincipal().getHandle());
    // For example, 12 class descriptors and 3 instance descriptors give an array of 15, with the
    // instance ones at indices 12 to 14.
    DSPropDesc [] returnThese = new DSPropDesc[builtinPropDescs.length + instancePropDescs.length];
    int next = 0;
    for (int i=0; i<builtinPropDescs.length; i++) {
      returnThese[next++] = builtinPropDescs[i];
    }
    for (int i=0; i<instancePropDescs.length; i++) {
      returnThese[next++] = instancePropDescs[i];
    }
    return returnThese;
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public boolean isDirty() {
    return dirty;
  }

  //------------------------------------------------------------------
  // Load all properties except instance properties.
  // If wantAllInstanceProperties is true, then it will load all instance
  // properties too.
  //
  private void fullLoad(boolean wantAllInstanceProperties) throws
    DSException, DSAuthorizationException {

    // Without instance properties the shared ALL_PROPERTIES select set is used; with them, an
    // explicit set is built from getPropDescs, which adds one more server round trip.
    DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
    if (wantAllInstanceProperties) {
      selectSet = new DSSelectSet();
      DSPropDesc [] allProperties = getPropDescs();
      for (int i=0; i<allProperties.length; i++) {
        selectSet.add(allProperties[i].getName());
      }
    }

    Map loadedMap;
    try {
      loadedMap = session.getbsession().loadProperties( handle, selectSet );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }

    // On the first load the server map becomes the cache outright; pending changes are left as
    // they are.
    if (propertyMap == null) {
      // if never loaded from server, set the map
      propertyMap = loadedMap;
      dirty = false;
    } else {
      // if already loaded OK, merge with server's list, don't overwrite, but
      // do put new keys
      Iterator it = loadedMap.entrySet().iterator();
      while( it.hasNext() ) {
        Map.Entry e = (Map.Entry) it.next();

        // A server value is applied only when the key is absent or locally null, so non-null local
        // edits win. For example, a locally set title of "Draft" stays, while a locally null
        // summary is replaced by the server's value.
        if (!(propertyMap.containsKey( e.getKey()) && propertyMap.get(e.getKey()) != null)) {
          propertyMap.put( e.getKey(), e.getValue() );
        }
      }
    }
    // Cleared even when called without instance properties, so later missing keys of class
    // properties are no longer refetched by get.
    partial = false;
  }

  public void load() throws DSException, DSAuthorizationException {
    // A null select list means a full refresh that discards local edits.
    load( null );
  }

  /**
   * Synchronized with get, set and save, so a reload cannot interleave with them on the same
   * object.
   */
  public synchronized void load( DSSelectSet  selectList ) throws DSException, DSAuthorizationException  {
    Map loadedMap;

    boolean fullSelect;
    try {
      loadedMap = session.getbsession().loadProperties( handle, selectList );
      // Computed only after a successful fetch; the catch blocks leave the method, so fullSelect
      // is always assigned when read below.
      fullSelect = (selectList == null);
    } catch (DSAuthorizationException e) { // on an authorization failure,
      // Dropping the cache means the next get starts over with fullLoad, and with dirty cleared
      // save will not send stale edits.
      propertyMap = null;                  // clear all loaded properties
      dirty = false;
      partial = false;
      throw e;                             // let the caller handle it
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }

    // A full refresh replaces the cache wholesale and discards every pending change; queued
    // instance-property additions and removals stay queued.
    if (fullSelect) {
      // simply use the newly loaded properties, including null values, and clear changes
      propertyMap = loadedMap;
      changes.clear();
      dirty = false;
      partial = false;
      return;
    }

    if (propertyMap == null) {
      // if never loaded from anything, set the map
      propertyMap = loadedMap;
      dirty = false;
      // Partial is judged by count alone: for example, 8 loaded entries against a class declaring
      // 10 descriptors gives true. Instance properties in the map count towards the total.
      partial = propertyMap.size() <
                getDSClass().getPropDescs().length;

    } else {
      // must merge with changes and anything else in the propertyMap
      int oldSize = propertyMap.size();
      // Unlike fullLoad, server values overwrite local ones for every loaded key, so a selective
      // reload discards unsaved edits to those names.
      propertyMap.putAll( loadedMap );
      // Dirty is raised when the merge added keys, and it is never lowered here even if the reload
      // undid every pending change.
      dirty = dirty || (propertyMap.size() > oldSize);
      partial = propertyMap.size() <
                getDSClass().getPropDescs().length;
    }

    // Pending changes for the reloaded names are dropped so save will not resend values the server
    // just overwrote in the cache.
    if (selectList != null) {
      Iterator iter = selectList.iterator();
      while (iter.hasNext()) {
        String name = (String) iter.next();
        changes.remove(name);
      }
    }
  }

  /**
   * Sends all staged work in one back-end call; on success the change map and both
   * instance-property queues are reset and dirty is cleared.
   */
  public synchronized void save() throws DSException, DSAuthorizationException {

    // Returns without a server call when nothing was staged, even if dirty is set, and also when
    // dirty is false with changes pending.
    if (!dirty || (changes.size() == 0 && newbees.size() == 0 && toBeRemoved.size() == 0))
      return;  // Trap for no changes pending

    try {

    // Values of properties being removed are purged from the cache so that get no longer returns
    // them after the save.
    if (propertyMap != null) {  // propertyMap may be null if we haven't either done a fullload or set anything
        for (int i=0; i < toBeRemoved.size(); i++) {
            propertyMap.remove(toBeRemoved.get(i));
        }
    }

    // A value set for a property that is also being removed is not sent, so the server is never
    // asked to update and delete the same name.
    if (changes.size() > 0) {
        for (int i=0; i < toBeRemoved.size(); i++) {
            changes.remove(toBeRemoved.get(i));
        }
    }

    // Changes, new instance properties and removal names travel together; if the call fails, the
    // exception leaves every queue intact so a later save can retry.
    session.getbsession().saveProperties(
         handle, changes,
         (DbInstancePropertyInfo []) newbees.toArray(new DbInstancePropertyInfo[newbees.size()]),
         (String []) toBeRemoved.toArray(new String[toBeRemoved.size()]));

    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }

    changes.clear();
    // Fresh lists replace the old ones, so arrays handed to the back end never see later
    // additions.
    newbees = new ArrayList();
    toBeRemoved = new ArrayList();
    dirty = false;
  }

  //------------------------------------------------------------------
  // Check auth.  Should only be called for NULL values.  If we have
  // a null value, one of the following is true:
  //  1) Its null
  //  2) We don't have permission to see the value.
  //
  // The method checks #2, and throws an exception to differentiate this case
  // from #1
  //
  protected void checkAuthIfNull( String propName ) throws
    DSException, DSAuthorizationException {

    // A non-null value proves read access, so the permission check and its server round trip are
    // skipped.
    if (get(propName) != null)
      return;

    // The exception carries the object's handle in its message so the caller can identify which
    // object was unreadable.
    if (!canRead()) {
      throw new DSAuthorizationException(
        5,
        "Do not have read access to this object.  If it was found in a search, then you probably only have 'Searcher' access, and cannot access any properties except 'basic' properties: " + getHandle());
    }
  }

  //------------------------------------------------------------------
  public String getTitle() throws DSException,
                                   DSAuthorizationException {
    // Each typed getter reads through get with a short property name and casts the result; a value
    // of another type ends in a ClassCastException.
    return (String) get( "title" );
  }

  public String getSummary() throws DSException,
                                   DSAuthorizationException {
    return (String) get( "summary" );
  }

  public String getDescription() throws DSException,
                                     DSAuthorizationException {
    return (String) get( "description" );
  }

  public String getKeywords() throws DSException,
                                     DSAuthorizationException {
    return (String) get( "keywords" );
  }

  public Date getCreateDate() throws DSException,
                                     DSAuthorizationException {
    return (Date) get( "create_date" );
  }

  public Date getModifiedDate() throws DSException,
                                     DSAuthorizationException {
    return (Date) get( "modified_date" );
  }

  public boolean getIsRoot() throws DSException,
                                     DSAuthorizationException {
    // A missing or null flag is reported as false, so absence and false cannot be told apart.
    Object rootValue = get( "isRoot" );
    if (rootValue == null)
      return false;
    return ((Boolean) rootValue).booleanValue();
  }

  public boolean getIsRecord() throws DSException,
                                     DSAuthorizationException {
    // Same null-to-false rule as getIsRoot.
    Object isRec = get( "isRecord" );
    if (isRec == null) {
        return false;
    } else {
        return ((Boolean) isRec).booleanValue();
    }
  }

  public String getObjectLocale() throws DSException,
                                         DSAuthorizationException {
    return (String) get( "locale" );
  }

  public Date getExpirationDate() throws DSException,
                                         DSAuthorizationException {
    return (Date) get( "expiration_date" );
  }

  /**
   * Each typed setter stages the value through set; nothing reaches the server until save, and a
   * read-only or invalid value throws IllegalArgumentException.
   */
  public void setTitle( String title ) throws DSException, DSAuthorizationException {
    set("title", title);
  }

  public void setSummary( String summary ) throws DSException,
                                                  DSAuthorizationException {
        set("summary", summary);
  }

  public void setDescription( String desc ) throws DSException,
                                                   DSAuthorizationException {
        set("description", desc);
  }

  public void setKeywords( String keywords ) throws DSException,
                                                    DSAuthorizationException {
        set("keywords", keywords);
  }

  public void setExpirationDate( Date dateValue ) throws DSException, DSAuthorizationException {
    set("expiration_date", dateValue);
  }

  //------------------------------------------------------------------
  public boolean isSourceTo( String linkType, DSObject destination )
    throws DSException, DSAuthorizationException {
    // Null or empty arguments yield false rather than an exception, unlike the add and remove link
    // methods.
    if (linkType == null || linkType.length() == 0 ||
        destination == null)
      return false;

    try {
      // This object is passed as the link's source and the argument as its destination.
      return session.getbsession().isSourceTo(
              linkType, handle, destination.getHandle() );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public boolean isDestinationFrom( String linkType, DSObject source )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        source == null)
      return false;

    try {
      // Argument order is reversed relative to isSourceTo: the given object is the source and this
      // object the destination.
      return session.getbsession().isDestinationFrom(
              linkType, source.getHandle(), handle );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public int getSourceCount(String linkType, boolean allAncestors) throws DSException, DSAuthorizationException {
    // Unlike the boolean link checks, a null or empty link type is rejected with an exception.
    if (linkType == null || linkType.length() == 0) {
      throw new IllegalArgumentException("null or empty linkType.");
    }

    try {
      return session.getbsession().getSourceCount(linkType, handle, allAncestors);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  /**
   *  Gets the number of Destination links for a certain linkType.
   */
  public int getDestinationCount(String linkType, int depth) throws DSException, DSAuthorizationException {
    // The depth value is passed to the back end unchanged.
    if (linkType == null || linkType.length() == 0) {
      throw new IllegalArgumentException("null or empty linkType.");
    }

    try {
      return session.getbsession().getDestinationCount(linkType, handle, depth);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }  }

  public DSObjectIterator getSources( String linkType,
                                          boolean allAncestors,
                                          DSSelectSet  selectList ) throws DSException, DSAuthorizationException {
    // Wraps the single type in an array so both overloads share one path.
    return getSources(new String[] {linkType}, allAncestors, selectList);
  }

  public DSObjectIterator getSources( String[] linkTypes,
                                          boolean allAncestors,
                                          DSSelectSet selectList )
    throws DSException, DSAuthorizationException {

    // Only the first entry is checked for emptiness, and the array is indexed before any server
    // call.
    if (linkTypes == null || linkTypes[0].length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
        DbResultIterator bi;
        bi = session.getbsession().
                getSources(linkTypes,
                           handle, allAncestors, selectList);

        // A null back-end iterator is returned to the caller as null, not as an empty iterator.
        if (bi == null)
            return null;
        return new DSObjectIteratorImpl( session, bi );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public DSLinkIterator getSourcesLinkPairs(String linkType, boolean allAncestors, String[] targetClasses,
                                            DSSelectSet selectList) throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0) {
      throw new IllegalArgumentException("null or empty linkType.");
    }

    try {
        // This returns a single iterator of object-link pairs
        DbResultIterator bi = session.getbsession().
            getSourcesLinkPairs(new DSHandle[] {handle},
                                new String[]{linkType},
                                allAncestors,
                                targetClasses, selectList);
        // The back end receives single-element arrays for the handle and the link type, and its
        // iterator yields object-link pairs that DSLinkIteratorImpl wraps.
        if (bi == null)
            return null;
        return new DSLinkIteratorImpl( session, bi );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public DSObjectIterator getAncestorSources( String linkType,
                                              DSSelectSet  selectList ) throws DSException, DSAuthorizationException {

    // Sends only this object's handle, the link type and the select list; ancestor traversal is
    // left to the back end's getAncestorSources.
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
        DbResultIterator bi;
        bi = session.getbsession().
               getAncestorSources( handle, linkType, selectList );

        if (bi == null)
            return null;
        return new DSObjectIteratorImpl( session, bi );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public DSObjectIterator getDestinations( String linkType,
                                           int depth,
                                           DSSelectSet selectList ) throws DSException, DSAuthorizationException {
    return getDestinations( new String [] {linkType}, depth, selectList);
  }

  public DSObjectIterator getDestinations( String[] linkTypes,
                                           int depth,
                                           DSSelectSet  selectList ) throws DSException, DSAuthorizationException {
    // Same first-entry-only validation as getSources.
    if (linkTypes == null || linkTypes[0].length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
        DbResultIterator bi = session.getbsession().
            getDestinations(linkTypes, handle, depth, selectList);

        if (bi == null)
            return null;
        return new DSObjectIteratorImpl( session, bi );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public DSLinkIterator getDestinationsLinkPairs(
    String linkType, int depth, String[] targetClasses,
    DSSelectSet selectList) throws DSException, DSAuthorizationException {
    // Mirrors getSourcesLinkPairs with depth in place of the ancestor flag.
    if (linkType == null || linkType.length() == 0) {
      throw new IllegalArgumentException("null or empty linkType.");
    }

    try {
      DbResultIterator bi = session.getbsession().
          getDestinationsLinkPairs(new DSHandle[] {handle},
                                       new String[] {linkType},
                                         depth, targetClasses, selectList);
        if (bi == null)
            return null;
        return new DSLinkIteratorImpl( session, bi );
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void addSource( String linkType, DSObject source )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        source == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
        // The given object becomes the link's source and this object its destination.
        session.getbsession().addLink(linkType, source.getHandle(), handle);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void addSources(String linkType, DSObject [] sources)
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        sources == null) {
      throw new IllegalArgumentException("null or empty parameter.");
    }

    try {
      // Every element must be non-null, since each handle is read without a check.
      DSHandle [] sourceHandles = new DSHandle [sources.length];
      for (int i=0; i<sources.length; i++) {
        sourceHandles[i] = sources[i].getHandle();
      }
      session.getbsession().addSources(handle, linkType, sourceHandles);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void addDestination( String linkType, DSObject destination )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        destination == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
        // This object becomes the source and the argument the destination.
        session.getbsession().addLink(linkType, handle, destination.getHandle());
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void addDestinations(String linkType, DSObject [] destinations)
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        destinations == null) {
      throw new IllegalArgumentException("null or empty parameter.");
    }

    try {
      // Handles are collected first so the back end receives the whole set in one call.
      DSHandle [] destHandles = new DSHandle[destinations.length];
      for (int i=0; i<destinations.length; i++) {
        destHandles[i] = destinations[i].getHandle();
      }
      session.getbsession().addDestinations(handle, linkType, destHandles);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void removeSource( String linkType, DSObject source )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        source == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
        // Removes the single link whose source is the argument and whose destination is this
        // object.
        session.getbsession().removeLink(linkType, source.getHandle(), handle);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void removeSources( String linkType, DSObject [] sources )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
      // A null sources array is not rejected; it reaches the back end as a null handle array.
      DSHandle [] sourceHandles = null;
      if (sources != null) {
        sourceHandles = new DSHandle [sources.length];
        for (int i=0; i<sources.length; i++) {
          sourceHandles[i] = sources[i].getHandle();
        }
      }
      session.getbsession().removeSources(handle, linkType, sourceHandles);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void removeDestination( String linkType, DSObject destination )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        destination == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
        // Removes the single link from this object to the argument.
        session.getbsession().removeLink(linkType, handle, destination.getHandle());
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void removeDestinations( String linkType, DSObject [] destinations )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
      // As in removeSources, a null array reaches the back end as null.
      DSHandle [] destHandles = null;
      if (destinations != null) {
        destHandles = new DSHandle [destinations.length];
        for (int i=0; i<destinations.length; i++) {
          destHandles[i] = destinations[i].getHandle();
        }
      }
      session.getbsession().removeDestinations(handle, linkType, destHandles);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void replaceDestinations( String linkType, DSObject [] newDestinations )
    throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 ||
        newDestinations == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
      // An empty array is allowed and is passed on unchanged; only null is rejected.
      DSHandle [] destHandles = new DSHandle [newDestinations.length];
      for (int i=0; i<newDestinations.length; i++) {
        destHandles[i] = newDestinations[i].getHandle();
      }
      session.getbsession().replaceDestinations(handle, linkType, destHandles);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }
  //------------------------------------------------------------------

  public DSLoginPrincipal getModifiedBy( DSSelectSet selectList )
    throws DSException, DSAuthorizationException {
    // Looks up the first "modifiedBy" destination at depth 1 and builds it as a DSLoginPrincipal;
    // returns null when there is none or when the item itself is null.
    try {
      DbResultIterator iter = session.getbsession().getDestinations(
        new String [] {"modifiedBy"},
        handle, 1, selectList );
      if (iter != null && iter.hasNext()) {
        DbResultItem dbobj = iter.next();

        if (dbobj != null) {
          return (DSLoginPrincipal)
            session.server.createJavaObject( session, dbobj );
        }
      }
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
    return null;
  }

  /**
   * Returns the number of parents.
   */
  public int getParentCount() throws DSException, DSAuthorizationException {
    // Reads the class straight from the server rather than through the cached getDSClass, and
    // returns 0 when the class declares no container link types.
    String[] linkTypes = session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
    // KLUDGE: assume there is only one connection type.
    if (linkTypes == null || linkTypes.length == 0) return 0;
    return  getSourceCount(linkTypes[0], false);
  }

  /**
   * get the parents of this object
   */
  public DSObjectIterator getParents(DSSelectSet selectList)
    throws DSException, DSAuthorizationException
  {
    String[] linkTypes = session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();
    // KLUDGE: assume there is only one connection type.
    String linkType = null;
    // Falls back to "containment" when the class declares no container link type, whereas
    // getParentCount returns 0 in that case.
    if (linkTypes == null || linkTypes.length == 0) {
      linkType = "containment";
    } else {
      linkType =  linkTypes[0];
    }

    return getSources(linkType, false, selectList);
  }

  public int getSubscriptionCount() throws DSException, DSAuthorizationException  {
     // Counts direct "subscription" destinations only, at depth 1.
     return getDestinationCount("subscription", 1);
  }

  public DSObjectIterator getSubscriptions(DSSelectSet selectList) throws DSException, DSAuthorizationException {
     // Same link type and depth as getSubscriptionCount, so the iterator yields what that count
     // reports.
     return getDestinations("subscription", 1, selectList);
  }


  //------------------------------------------------------------------

  public void addDestination( String linkType, DSHandle destination )
    throws DSException, DSAuthorizationException {
    // Takes a handle directly, so no DSObject needs to be built for the destination.
    if (linkType == null || linkType.length() == 0 ||
        destination == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
        session.getbsession().addLink(
               linkType, handle, destination);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }

  public void addDestinations( String linkType, DSHandle [] destinations )
    throws DSException, DSAuthorizationException {
    // The caller's handle array goes to the back end as is, with no per-element check.
    if (linkType == null || linkType.length() == 0 ||
        destinations == null )
      throw new IllegalArgumentException("null or empty parameter.");

    try {
        session.getbsession().addDestinations(
               handle, linkType, destinations);
    } catch( RemoteException e ) {
      throw new DSException(28, e);
    }
  }
//------------------------------------------------------------------

/**
  * Returns whether or not the supplied property name is a built-in property of this object's class.
  * @param propName The name of the property
  * @return true or false
  * @exception DSException
  */
  private boolean isBuiltinProperty(String propName) throws DSException {
        // Only descriptors declared by the class count; instance properties, whether queued or
        // already on the server, always yield false.
        return (getDSClass().getPropDesc(propName) != null);
    }
}
