/*
 * Client-side model of one stored object, identified by a DSHandle, that keeps its property values
 * in propertyMap and forwards every other operation to the remote session from
 * session.getbsession(): ownership, access control, permission checks, access history and link
 * reading or editing. Each RemoteException is wrapped in a DSException. Properties load lazily:
 * get, set and toProperties call fullLoad when values are missing, and load merges or replaces
 * values on request. Edits from set, addInstanceProperty and removeInstanceProperty build up in
 * changes, newbees and toBeRemoved, with the dirty flag, until save sends them in one call and
 * resets them. When built from a DbResultItem, that item also caches ACL entries, instance
 * property descriptors, link counts and linked objects, and those caches are checked before the
 * server is asked.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAccessIterator;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExistence;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbLinkTypeAncestors;
import com.cymelia.docushare.db.DbLinkTypeDepth;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.query.DSSortSpec;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Equality and hashing rest on the handle together with the session's server, so two instances for
 * the same object on the same server compare equal even when their cached properties or pending
 * edits differ.
 */
public class DSObjectImpl extends DSSessionObjectImpl implements DSObject {
  /**
   * Never null after construction, because both constructors reject a missing handle. It also
   * supplies the class name used by getDSClass, isInstanceOf and getIsRecord, and it identifies
   * this object in every remote call.
   */
  protected DSHandle handle;
  /**
   * Cached property values keyed by short property name. Null means nothing is loaded yet, which
   * makes get, set and toProperties call fullLoad. set writes each edited value here as well as
   * into changes, so reads see unsaved edits.
   */
  protected Map propertyMap;
  /**
   * Pending edits keyed by short property name. save sends them and then clears them. A full
   * load(null) discards them, and a partial load drops only the entries for the names it reloaded.
   */
  private Map changes = new HashMap();
  /**
   * save returns at once while this is false, even if edits are queued. set,
   * removeInstanceProperty and a merging load that adds new keys turn it on. fullLoad on an empty
   * cache, a full load and a successful save turn it off.
   */
  protected boolean dirty;

  /**
   * Turned on by classificationOnly(), after which save sends pending edits through
   * saveClassificationProperties instead of saveProperties. Nothing here turns it back off.
   */
  private boolean classificationOnly = false;

  /**
   * Non-null only when the object was built from a query result. It then acts as a per-object
   * cache for ACL entries, instance property descriptors, source and destination counts and linked
   * objects. Handle-only instances skip all those caches and always ask the server.
   */
  protected DbResultItem dbResultItem = null;

  /**
   * Instance properties added since the last save, as DbInstancePropertyInfo entries. They are
   * searched by name to reject duplicate additions and to give set a descriptor for a property the
   * server does not know yet. save replaces the list with a fresh one.
   */
  ArrayList newbees = new ArrayList(); // of DbInstancePropertyInfo objects
  /**
   * Names of server-side instance properties queued for deletion. removeInstanceProperty adds a
   * name only when it appears among the server's instance descriptors. save first strips these
   * names from propertyMap and changes.
   */
  ArrayList toBeRemoved = new ArrayList(); // of String, property short name

  /**
   * True when propertyMap may lack some class properties. get uses it to decide whether a missing
   * key is worth a fullLoad, and toProperties reloads while it is true. fullLoad and a full load
   * clear it.
   */
  protected boolean partial;

  /**
   * Creates an unloaded object: propertyMap stays null and partial is true, so the first get, set
   * or toProperties fetches properties from the server.
   */
  public DSObjectImpl(DSSessionImpl session, DSHandle handle)
      throws DSException {
    super(session);
    if (handle == null)
      throw new IllegalArgumentException("No handle");
    this.handle = handle;
    this.propertyMap = null; // load later
    this.partial = true;
    this.dirty = false;
  }

  /**
   * Creates an object pre-filled from a query result. It adopts the result's property map and
   * keeps the item as its cache. partial is computed against the class descriptors, so a result
   * that already carried every property avoids a later fullLoad.
   */
  public DSObjectImpl(DSSessionImpl session, DbResultItem dbobj)
      throws DSException {
    super(session);
    if (dbobj == null || dbobj.getHandle() == null)
      throw new IllegalArgumentException("Empty object");
    this.handle = dbobj.getHandle();
    this.propertyMap = dbobj.getProperties();
    // Must run after handle and propertyMap are assigned, because isPartial reads the key set and
    // resolves the class through getDSClass, which needs the handle.
    this.partial = isPartial();
    this.dirty = false;
    this.dbResultItem = dbobj;
  }

  /* Does this propertyMap contain all props in this DSClass ? */
  private boolean isPartial() {
    // Returns true as soon as one descriptor name is missing from the keys. For example, keys
    // {title, summary} checked against descriptors {title, summary, keywords} give true. When the
    // class's original class name differs from its own name, that original class's descriptors
    // must also all be present. Any DSException while resolving the classes counts as partial,
    // which at worst costs a later reload.
    try {
      Set keySet = propertyMap.keySet();
      DSClass myClass = getDSClass();
      DSPropDesc[] descs = myClass.getPropDescs();
      for (int i = 0; i < descs.length; i++) {
        if (!keySet.contains(descs[i].getName()))
          return true;
      }

      if (!myClass.getOriginalClassName().equals(myClass.getName())) {
        descs = session.getDSClass(myClass.getOriginalClassName())
            .getPropDescs();
        for (int i = 0; i < descs.length; i++) {
          if (!keySet.contains(descs[i].getName()))
            return true;
        }
        return false;
      }

      return false;
    } catch (DSException e) {
      return true;
    }
  }

  public String toString() {
    return handle.toString();
  }

  public int hashCode() {
    // XOR of the handle's and the server's hash codes, consistent with equals, which compares the
    // same two values.
    return (handle.hashCode() ^ session.server.hashCode());
  }

  public boolean equals(Object obj) {
    // Only another DSObjectImpl can be equal. Any other DSObject implementation compares unequal
    // here, even for the same handle.
    if (obj instanceof DSObjectImpl) {
      DSObjectImpl dsobj = (DSObjectImpl) obj;
      return (handle.equals(dsobj.handle) && session.server
          .equals(dsobj.session.server));
    }
    return false;
  }

  /**
   * Compares the principal's handle with the handle of the first 'owner' destination. A null
   * principal is not the owner, and no remote call is made for it.
   */
  public boolean isOwner(DSLoginPrincipal principal) throws DSException {
    if (principal == null)
      return false;
    // When the object has no owner link, getOwnerHandle returns null and this returns false.
    return principal.getHandle().equals(getOwnerHandle());
  }

  /**
   * Same test for the session's logged-in principal. It uses the handle held in the session rather
   * than loading a principal object.
   */
  public boolean isOwner() throws DSException {
    DSHandle owner = getOwnerHandle();
    return owner != null && owner.equals(session.loginPrincipalHandle);
  }

  /**
   * Follows the 'owner' link one level deep and asks for no properties, since only the handle is
   * needed. A null or empty iterator means no owner. When the result item has the link cached,
   * getDestinations answers without a server call.
   */
  private DSHandle getOwnerHandle() throws DSException {
    DSObjectIterator iter = getDestinations(new String[] { "owner" },
        1, DSSelectSet.NO_PROPERTIES);
    if (iter == null || iter.size() == 0)
      return null;
    return iter.nextObject().getHandle();
  }

  public DSLoginPrincipal getOwner() throws DSException {
    return getOwner(null);
  }

  /**
   * Returns the first 'owner' destination cast to DSLoginPrincipal, or null when the link is
   * absent. selectList decides which of its properties are loaded, and the no-argument form passes
   * null straight through.
   */
  public DSLoginPrincipal getOwner(DSSelectSet selectList) throws DSException,
      DSAuthorizationException {
    DSObjectIterator iter = getDestinations(new String[] { "owner" }, 1, selectList);
    return (iter != null && iter.size() != 0) ? (DSLoginPrincipal) iter.nextObject() : null;
  }

  /**
   * Replaces the owner on the server with no cascading: it passes null link types and false for
   * sameOwnerOnly. A null owner is refused before any remote call.
   */
  public void setOwner(DSLoginPrincipal owner) throws DSException,
      DSAuthorizationException {
    if (owner == null)
      throw new IllegalArgumentException("Empty owner");
    try {
      session.getbsession().replaceOwner(handle, owner.getHandle(), null, false);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Passes cascadeLinkTypes and sameOwnerOnly to replaceOwner unchanged. Only the owner argument
   * is checked locally.
   */
  public void setOwner(DSLoginPrincipal owner, String[] cascadeLinkTypes,
      boolean sameOwnerOnly) throws DSException, DSAuthorizationException {
    if (owner == null)
      throw new IllegalArgumentException("Empty owner");
    try {
      session.getbsession().replaceOwner(handle, owner.getHandle(),
          cascadeLinkTypes, sameOwnerOnly);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Served from the result item when it already holds entries. Otherwise the entries are fetched
   * from the server and, when a result item exists, stored in it so later calls skip the round
   * trip. clearCachedACL empties that cache again.
   */
  public DSAclEntry[] getAclEntries() throws DSException,
      DSAuthorizationException {
    if (dbResultItem != null && dbResultItem.getAclEntries() != null) {
      return dbResultItem.getAclEntries();
    }
    try {
      DSAclEntry[] entries = session.getbsession().getAclEntries(handle);
      if (dbResultItem != null)
        dbResultItem.setAclEntries(entries);
      return entries;
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Rejects a null array before any remote call. cascade and strictHierarchy are forwarded
   * unchanged.
   */
  public void replaceAclEntries(DSAclEntry[] entries, boolean cascade,
      boolean strictHierarchy) throws DSException, DSAuthorizationException {
    if (entries == null)
      throw new IllegalArgumentException("Empty entries");

    try {
      session.getbsession().replaceAclEntries(handle, entries, cascade,
          strictHierarchy);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Same request as replaceAclEntries, with a description added. It returns the DSBackgroundJobID
   * that the remote call hands back.
   */
  public DSBackgroundJobID replaceAclEntriesBackground(DSAclEntry[] entries,
      boolean cascade, boolean strictHierarchy, String description)
      throws DSException, DSAuthorizationException {
    if (entries == null)
      throw new IllegalArgumentException("Empty entries");
    try {
      return session.getbsession().replaceAclEntriesBackground(handle, entries,
          cascade, strictHierarchy, description);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Takes principal handles rather than ACL entries. A null array is refused with the same message
   * the entry-based methods use.
   */
  public void removeAclEntries(DSHandle[] principals, boolean cascade,
      boolean strictHierarchy) throws DSException, DSAuthorizationException {
    if (principals == null)
      throw new IllegalArgumentException("Empty entries");
    try {
      session.getbsession().removeAclEntries(handle, principals, cascade,
          strictHierarchy);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Neither array is checked here. This form passes null for the principals-to-remove argument of
   * the remote modifyAclEntries call.
   */
  public void modifyAclEntries(DSAclEntry[] entriesToAdd,
      DSAclEntry[] entriesToRemove, boolean cascade, boolean strictHierarchy)
      throws DSException, DSAuthorizationException {

    try {
      session.getbsession().modifyAclEntries(handle, entriesToAdd,
          entriesToRemove, null, cascade, strictHierarchy);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Full form that also forwards the principal handles to remove, all in the same single remote
   * call.
   */
  public void modifyAclEntries(DSAclEntry[] entriesToAdd,
      DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove,
      boolean cascade, boolean strictHierarchy) throws DSException,
      DSAuthorizationException {

    try {
      session.getbsession().modifyAclEntries(handle, entriesToAdd,
          entriesToRemove, principalsToRemove, cascade, strictHierarchy);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Background form of the full modify call. It returns the job identifier from the server, and
   * description is forwarded with the request.
   */
  public DSBackgroundJobID modifyAclEntriesBackground(DSAclEntry[] entriesToAdd,
      DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove,
      boolean cascade, boolean strictHierarchy, String description)
      throws DSException, DSAuthorizationException {

    try {
      return session.getbsession().modifyAclEntriesBackground(handle,
          entriesToAdd, entriesToRemove, principalsToRemove, cascade,
          strictHierarchy, description);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Asks the server whether the principal holds the given permission bits. A null principal is
   * answered false without a remote call.
   */
  public boolean checkPermissions(DSPrincipal principal, int permissions)
      throws DSException, DSAuthorizationException {
    if (principal == null)
      return false;
    try {
      return session.getbsession().checkPermissions(handle,
          principal.getHandle(), permissions);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Same check made for the session's login principal handle.
   */
  public boolean checkPermissions(int permissions) throws DSException {
    try {
      return session.getbsession().checkPermissions(handle,
          session.getLoginPrincipalHandle(), permissions);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * canManage, canWrite, canRead and canSearch each pass one fixed single-bit value (1, 2, 4 and 8
   * in that order) to checkPermissions for the login principal.
   */
  public boolean canManage() throws DSException, DSAuthorizationException {
    return checkPermissions(1);
  }

  public boolean canWrite() throws DSException, DSAuthorizationException {
    return checkPermissions(2);
  }

  public boolean canRead() throws DSException, DSAuthorizationException {
    return checkPermissions(4);
  }

  public boolean canSearch() throws DSException, DSAuthorizationException {
    return checkPermissions(8);
  }

  /**
   * Returns the server's permission value for the principal. Unlike checkPermissions, a null
   * principal is not screened and throws NullPointerException at getHandle().
   */
  public int getPermissions(DSPrincipal principal) throws DSException {
    try {
      return session.getbsession().getPermissions(handle, principal.getHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public int getPermissions(DSHandle principalHandle) throws DSException {
    try {
      return session.getbsession().getPermissions(handle, principalHandle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Permission value for the session's login principal.
   */
  public int getPermissions() throws DSException {
    try {
      return session.getbsession().getPermissions(handle,
          session.getLoginPrincipalHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public DSHandle getHandle() {
    return handle;
  }

  /**
   * Class of this object, resolved lazily from the handle's class name by getDSClass and reused
   * afterwards.
   */
  protected DSClass _class;

  /**
   * Looks the class up on the session's server by the handle's class name. A null lookup raises a
   * DSException instead of returning null, so callers can dereference the result directly.
   */
  public DSClass getDSClass() throws DSException {
    if (_class == null) {
      _class = session.server.getDSClass(handle.getClassName());
      if (_class == null)
        // not happen;
        throw new DSException(1105, "Not happen");
    }
    return _class;
  }

  public boolean isInstanceOf(DSClass dsclass) throws DSException {
    if (dsclass == null)
      return false;
    return isInstanceOf(dsclass.getName());
  }

  /**
   * Exact match against the handle's class name only. isTypeOf also accepts the class's original
   * class name.
   */
  public boolean isInstanceOf(String classname) throws DSException {
    if (classname == null)
      return false;
    return handle.getClassName().equals(classname);
  }

  public boolean isTypeOf(DSClass dsclass) throws DSException {
    if (dsclass == null)
      return false;
    return isTypeOf(dsclass.getName());
  }

  /**
   * True when classname equals either the class's name or its original class name. For example, a
   * class named Report whose original class name is Document matches both 'Report' and 'Document'.
   */
  public boolean isTypeOf(String classname) throws DSException {
    if (classname == null)
      return false;
    return getDSClass().getOriginalClassName().equals(classname)
        || getDSClass().getName().equals(classname);
  }

  /**
   * Returns the cached value for a property and loads from the server when needed. With no map yet
   * it runs fullLoad, asking explicitly for every instance property only when propName is not a
   * class property. The name is then shortened and looked up. A null value triggers a second
   * fullLoad only when the key is absent and either the map is partial or the name is not a class
   * property. A key that is present with a null value is returned as null without reloading.
   */
  public synchronized Object get(String propName) throws DSException,
      DSAuthorizationException {
    if (propertyMap == null) {
      // Optional diagnostic. When system property selectSetLogging is set and is not 'off', the
      // unloaded access is reported: as a plain line for 'notrace', or with a stack trace for
      // 'trace'. Any other value prints nothing here.
      if (System.getProperty("selectSetLogging") != null
          && (!System.getProperty("selectSetLogging")
              .equalsIgnoreCase("off"))) {
        String evilMsg = "Pending evil for 'get' on this handle: " + handle
            + ": have no props, caller is asking for property '" + propName
            + "'";
        if (System.getProperty("selectSetLogging").equalsIgnoreCase(
            "notrace")) {
          System.out.println(evilMsg);
        } else if (System.getProperty("selectSetLogging").equalsIgnoreCase(
            "trace")) {
          Throwable t = new Throwable(evilMsg);
          t.printStackTrace(System.out);
        }
      }
      // Runs before the short-name conversion, so isBuiltinProperty sees the name exactly as the
      // caller passed it.
      fullLoad(!isBuiltinProperty(propName));
    }

    // Keys in propertyMap are short names, so the lookup and every later test use the shortened
    // form.
    propName = DSPropDesc.getShortName(propName);

    Object val = propertyMap.get(propName);

    // Example: on a fully loaded map, a missing key 'custom1' reloads because custom1 is not a
    // class property. A missing class property on a full map returns null at once, since partial
    // is false.
    if (val == null
        && (partial || !isBuiltinProperty(propName))
        && (!propertyMap.containsKey(propName))) {

      if (System.getProperty("selectSetLogging") != null
          && !System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
        String evilMsg = "Pending 2 evil for 'get' on this handle: "
            + handle
            + ": have no props, caller is asking for property '"
            + propName
            + "'";

        if (System.getProperty("selectSetLogging").equalsIgnoreCase(
            "notrace")) {
          System.out.println(evilMsg);
        } else if (System.getProperty("selectSetLogging").equalsIgnoreCase(
            "trace")) {
          Throwable t = new Throwable(evilMsg);
          t.printStackTrace(System.out);
        }
      }

      // This merges into the existing map and keeps values already present, so unsaved edits
      // survive the reload.
      fullLoad(!isBuiltinProperty(propName));
      return propertyMap.get(propName);
    }

    return val;
  }

  /**
   * Instance descriptors from the server, kept for set. save resets this to null, so the first set
   * after a save fetches them again.
   */
  private DSPropDesc[] instancePropDescs = null;

  /**
   * Validates and records one property edit. The descriptor is looked up in the class first, then
   * among instance properties added since the last save, then among the server's instance
   * descriptors. An unknown name returns null and records nothing. A read-only descriptor or an
   * invalid value raises IllegalArgumentException. The value goes into both changes and
   * propertyMap.
   */
  public synchronized Object set(String propName, Object value)
      throws DSException, DSAuthorizationException {
    propName = DSPropDesc.getShortName(propName);
    // Loading first makes sure propertyMap exists for the put below. fullLoad(false) asks for all
    // properties through the plain ALL_PROPERTIES select set.
    if (propertyMap == null)
      fullLoad(false);

    DSClass dsclass = getDSClass();
    DSPropDesc propDesc = dsclass.getPropDesc(propName);
    if (propDesc == null) {

      for (int i = 0; i < newbees.size(); i++) {
        DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees
            .get(i);
        if (nextInfo.getPropDesc().getName().equals(propName)) {
          propDesc = nextInfo.getPropDesc();
          break;
        }
      }

      if (propDesc == null) {
        // Server instance descriptors are fetched once and kept for later set() calls until a
        // save. Properties added or removed on the server by others are not seen here.
        if (instancePropDescs == null) {
          try {
            instancePropDescs = this.session.getbsession()
                .getInstancePropDescs(handle, session.getLoginPrincipalHandle());
          } catch (RemoteException e) {
            throw new DSException(28, e);
          }
        }
        for (int i = 0; i < instancePropDescs.length; i++) {
          if (instancePropDescs[i].getName().equals(propName)) {
            propDesc = instancePropDescs[i];
            break;
          }
        }
      }

      if (propDesc == null) {
        return null;
      }
    }
    if (propDesc.isReadOnly()) {
      throw new IllegalArgumentException("property \"" + propName
          + "\" is read only.");
    }
    if (!propDesc.isValidValue(value)) {
      throw new IllegalArgumentException("value [" + value
          + "] is invalid as \"" + propName + "\".");
    }

    dirty = true;
    // The return value is the previous pending change if there was one, otherwise the previous map
    // value. For example, setting title to 'B' after an unsaved set to 'A' returns 'A', while a
    // first edit returns the loaded value.
    Object changesOld = changes.put(propName, value);
    Object propertyMapOld = propertyMap.put(propName, value);
    if (changesOld != null) {
      return changesOld;
    } else {
      return propertyMapOld;
    }
  }

  /**
   * Public entry for a shared, non-private instance property. It takes optional per-locale labels
   * and help text, each keyed by Locale with String values.
   */
  public void addInstanceProperty(String name, int propType, Object value,
      Map labelMap, Map helpTextMap) throws DSException {

    addInstanceProperty(name, propType, value, false, labelMap, helpTextMap);
  }

  /**
   * Private variant with no labels and no help text.
   */
  public void addInstancePropertyPrivate(String name, int propType, Object value)
      throws DSException {

    addInstanceProperty(name, propType, value, true, null, null);
  }

  /**
   * Builds a descriptor for a new per-object property and queues it. Names that clash with a class
   * property or with an earlier pending addition are rejected before anything changes. Whether the
   * property is multi-valued is taken from the value's runtime type: String[], int[], float[],
   * boolean[] or Date[]. The value is checked against the descriptor, the descriptor is appended
   * to newbees, and set then records the value after finding that descriptor in newbees.
   */
  private void addInstanceProperty(String name, int propType, Object value,
      boolean isPrivate, Map labelMap, Map helpTextMap) throws DSException {
    // check that name is not a built-in property name
    if (getDSClass().getPropDesc(name) != null) {
      throw new DSException(1118, name);
    }
    for (int i = 0; i < newbees.size(); i++) {
      DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees.get(i);
      if (nextInfo.getPropDesc().getName().equals(name)) {
        throw new DSException(1117,
            "You already added this one: " + name);
      }
    }

    // check that the type is valid.
    if (!DSPropTypes.isValidType(propType)) {
      throw new IllegalArgumentException("Illegal property type: "
          + Integer.toString(propType));
    }

    DSPropertyFactory factory = new DSPropertyFactory(name, getDSClass()
        .getName(), propType);
    factory.setIsInstanceProperty(true);
    factory.setIsPrivate(isPrivate);
    // A single scalar value, or a null value, makes a single-valued descriptor. Arrays of any
    // other element type also count as single-valued.
    boolean isMultiValued = ((value instanceof String[])
        || (value instanceof int[]) || (value instanceof float[])
        || (value instanceof boolean[]) || (value instanceof Date[]));
    factory.setIsMultiValued(isMultiValued);

    if ((propType == 10) || (propType == 12)
        || (propType == 13) || (propType == 14)
        || (propType == 15) || (propType == 16)
        || (propType == 20)) {
      factory.setStringSize(4000);
    }
    if (propType == 20) {
      // For type 20 the given value, or each element of a String array, becomes an allowed
      // choice. Any other non-String value fails here with ClassCastException.
      factory.setPossibleValues(value instanceof String[] ? (String[]) value
          : new String[] { (String) value });
    }

    // Each key must be a Locale and each value a String, or the casts throw ClassCastException
    // part way through filling the factory.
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

    // On failure nothing has been added to newbees yet, so the object stays unchanged.
    DSPropDesc propDesc = factory.getPropDesc();
    if (!propDesc.isValidValue(value)) {
      throw new IllegalArgumentException("value [" + value
          + "] is invalid as \"" + name + "\".");
    }

    // add new new property to newbees list
    newbees.add(new DbInstancePropertyInfo(propDesc, isPrivate, session
        .getLoginPrincipalHandle()));
    // set value of new property
    set(name, value);
  }

  /**
   * Variant that takes a descriptor the caller built, which must report isInstanceProperty().
   * After queuing, set records the value and applies its read-only and validity checks. If set
   * throws, the descriptor stays in newbees.
   */
  public void addInstanceProperty(DSPropDesc propDesc, Object value,
      boolean isPrivate) throws DSException {

    // check that name is not a built-in property name
    if (getDSClass().getPropDesc(propDesc.getName()) != null) {
      throw new DSException(1118, propDesc.getName());
    }
    if (!propDesc.isInstanceProperty()) {
      throw new DSException(
          1138,
          "This property description must describe an instance property: (isInstanceProperty() returns true) "
              + propDesc.getName());
    }
    for (int i = 0; i < newbees.size(); i++) {
      DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees.get(i);
      if (nextInfo.getPropDesc().getName().equals(propDesc.getName())) {
        throw new DSException(1117,
            "You already added this one: " + propDesc.getName());
      }
    }

    // add new new property to newbees list
    newbees.add(new DbInstancePropertyInfo(propDesc, isPrivate, session
        .getLoginPrincipalHandle()));
    // set value of new property
    set(propDesc.getName(), value);
  }

  /**
   * Schedules a per-object property for deletion. The server's instance descriptors are always
   * fetched fresh here. If the name is among them, it is queued in toBeRemoved. If it was only
   * added locally since the last save, its newbees entry and its pending change are dropped. A
   * name found in neither place is only removed from the map, and the object is still marked
   * dirty.
   */
  public void removeInstanceProperty(String name) throws DSException {

    // check that property is an instance property (ie, is NOT a built-in
    // property)
    int i;
    // This local array hides the field that set uses, so that field is neither used nor refreshed
    // by this method.
    DSPropDesc[] instancePropDescs = null;
    try {
      instancePropDescs = this.session.getbsession().getInstancePropDescs(
          handle, session.getLoginPrincipalHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
    for (i = 0; i < instancePropDescs.length; i++) {
      if (instancePropDescs[i].getName().equals(name)) {
        // add the old property to the toBeRemoved list
        toBeRemoved.add(name);
        break;
      }
    }
    // check newbees list and remove from the list.
    for (int k = 0; k < newbees.size(); k++) {
      DbInstancePropertyInfo nextInfo = (DbInstancePropertyInfo) newbees.get(k);
      if (nextInfo.getPropDesc().getName().equals(name)) {
        newbees.remove(k);
        changes.remove(name);
        break;
      }
    }

    // remove property from propertyMap, if it was loaded.
    if (propertyMap != null)
      propertyMap.remove(name);
    dirty = true;
  }

  /**
   * Copies every property value into a DSProperties for this class, after a fullLoad when the map
   * is missing or partial. Type 20 properties are skipped when null, when a single value is the
   * empty string, or when a multi-valued array has no elements or an empty first element. For
   * example, a multi-valued value {"", "x"} is skipped, because only the first element is checked.
   */
  public DSProperties toProperties() throws DSException,
      DSAuthorizationException {
    DSProperties properties = new DSProperties(getDSClass());
    if (propertyMap == null || partial)
      fullLoad(false);

    Iterator it = propertyMap.entrySet().iterator();
    while (it.hasNext()) {
      java.util.Map.Entry e = (java.util.Map.Entry) it.next();
      // skip empty dropdown values
      DSPropDesc propDesc = getDSClass().getPropDesc((String) e.getKey());
      if (propDesc != null && propDesc.getType() == 20) {
        if (e.getValue() == null)
          continue;
        if (propDesc.isMultiValued()) {
          String[] val = (String[]) e.getValue();
          if (val.length == 0 || val[0].equals(""))
            continue;
        } else {
          if (((String) e.getValue()).equals(""))
            continue;
        }
      }
      properties.setPropValue((String) e.getKey(), e.getValue());
    }
    return properties;
  }

  /**
   * Same copy, with excludeCreateUnsettable handed to the DSProperties constructor. Only null
   * values or single empty-string values of type 20 are skipped here. An empty array is copied,
   * since an array never equals "".
   */
  public DSProperties toProperties(boolean excludeCreateUnsettable)
      throws DSException, DSAuthorizationException {
    DSProperties properties = new DSProperties(getDSClass(),
        excludeCreateUnsettable);
    if (propertyMap == null || partial)
      fullLoad(false);

    Iterator it = propertyMap.entrySet().iterator();
    while (it.hasNext()) {
      java.util.Map.Entry e = (java.util.Map.Entry) it.next();
      DSPropDesc propDesc = getDSClass().getPropDesc((String) e.getKey());
      if (propDesc != null && propDesc.getType() == 20
          && (e.getValue() == null || "".equals(e.getValue())))
        continue;
      properties.setPropValue((String) e.getKey(), e.getValue());
    }
    return properties;
  }

  /**
   * Returns class descriptors followed by instance descriptors in one new array. Without a result
   * item, the instance descriptors come from the server on every call. With one, they are fetched
   * once, stored in the item and reused until save clears them after adding or removing instance
   * properties.
   */
  public DSPropDesc[] getPropDescs() throws DSException {
    DSPropDesc[] instancePropDescs = null;
    DSPropDesc[] builtinPropDescs = getDSClass().getPropDescs();

    try {
      if (dbResultItem == null) {
        instancePropDescs = this.session.getbsession().getInstancePropDescs(
            handle, session.getLoginPrincipalHandle());
      } else if ((instancePropDescs = dbResultItem.getInstancePropDescs()) == null) {
        if (System.getProperty("selectSetLogging") != null
            && !System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
          String evilMsg = "Minor evil on this handle: " + handle + " getting instance property property descriptions ";
          if (System.getProperty("selectSetLogging").equalsIgnoreCase(
              "notrace")) {
            System.out.println(evilMsg);
          } else if (System.getProperty("selectSetLogging").equalsIgnoreCase(
              "trace")) {
            Throwable t = new Throwable(evilMsg);
            t.printStackTrace(System.out);
          }
        }
        instancePropDescs = this.session.getbsession().getInstancePropDescs(
            handle, session.getLoginPrincipalHandle());
        dbResultItem.setInstancePropDescs(instancePropDescs);
      } else
        instancePropDescs = dbResultItem.getInstancePropDescs();

      // Example: 12 class descriptors and 2 instance descriptors give an array of 14, with the
      // instance ones at indexes 12 and 13.
      DSPropDesc[] returnThese = new DSPropDesc[builtinPropDescs.length
          + instancePropDescs.length];
      int next = 0;

      for (int i = 0; i < builtinPropDescs.length; i++) {
        returnThese[next++] = builtinPropDescs[i];
      }
      for (int i = 0; i < instancePropDescs.length; i++) {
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

  /**
   * Loads properties from the server and fills the cache. With the flag false it asks for
   * DSSelectSet.ALL_PROPERTIES. With true it builds a select set naming every class and instance
   * descriptor returned by getPropDescs. An empty cache takes the loaded map as it is. Otherwise
   * only keys that are absent or null are filled, so edited values in propertyMap are kept. In
   * both cases partial becomes false.
   */
  private void fullLoad(boolean wantAllInstanceProperties) throws DSException,
      DSAuthorizationException {
    // Diagnostic banner, printed whenever selectSetLogging is set to anything except 'off',
    // including values other than 'trace' and 'notrace'.
    if (System.getProperty("selectSetLogging") != null
        && !System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
      System.out.println("E                  E");
      System.out.println("  V                  V");
      System.out.println("    I                   I");
      System.out.println("       L                   L");
      System.out.println("            !                   !");
      System.out.println("                !                   !");
    }
    DSSelectSet selectSet = DSSelectSet.ALL_PROPERTIES;
    if (wantAllInstanceProperties) {
      selectSet = new DSSelectSet();
      DSPropDesc[] allProperties = getPropDescs();
      for (int i = 0; i < allProperties.length; i++) {
        selectSet.add(allProperties[i].getName());
      }
    }
    Map loadedMap;
    try {
      loadedMap = session.getbsession()
          .loadProperties(handle, selectSet);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }

    // dirty is reset only in this branch. Merging into an existing map leaves it as it was, so
    // pending edits still get saved.
    if (propertyMap == null) {
      propertyMap = loadedMap;
      dirty = false;
    } else {
      Iterator it = loadedMap.entrySet().iterator();
      // keep values already present, only fill in missing ones
      while (it.hasNext()) {
        java.util.Map.Entry e = (java.util.Map.Entry) it.next();
        if (!propertyMap.containsKey(e.getKey())
            || propertyMap.get(e.getKey()) == null) {
          propertyMap.put(e.getKey(), e.getValue());
        }
      }
    }

    partial = false;
  }

  /**
   * load(null) is the full reload: it replaces the map and throws away pending changes.
   */
  public void load() throws DSException, DSAuthorizationException {
    load(null);
  }

  /**
   * Loads the given properties, or all of them when selectList is null. A null list replaces the
   * map, clears changes and marks the object clean and complete. A non-null list either seeds an
   * empty cache or overwrites matching entries in the current one. It then recomputes partial by
   * comparing map size with the class descriptor count, and drops pending changes for the loaded
   * names. Queued instance property additions and removals are left untouched in every case.
   */
  public synchronized void load(DSSelectSet selectList) throws DSException,
      DSAuthorizationException {
    Map loadedMap;
    boolean full;
    try {
      loadedMap = session.getbsession().loadProperties(handle, selectList);
      full = (selectList == null);
    } catch (DSAuthorizationException e) {
      propertyMap = null;
      dirty = false;
      partial = false; // propertyMap stores nothing
      throw e;
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }

    if (full) {
      propertyMap = loadedMap;
      changes.clear();
      dirty = false;
      partial = false; // propertyMap stores all properties
      return;
    }

    if (propertyMap == null) {
      propertyMap = loadedMap;
      dirty = false;
      // partial is judged by count alone. For example, 5 loaded keys against 20 class descriptors
      // gives true. Instance property keys also add to the size.
      partial = propertyMap.size() < getDSClass().getPropDescs().length;
    } else {
      int oldSize = propertyMap.size();
      propertyMap.putAll(loadedMap);
      // A merge keeps pending changes dirty, and marks dirty if the load added keys that were not
      // there before. Existing entries are overwritten by the loaded values.
      dirty = dirty || (propertyMap.size() > oldSize);
      partial = propertyMap.size() < getDSClass().getPropDescs().length;
    }

    // clear changes made for loaded values
    if (selectList != null) {
      Iterator iter = selectList.iterator();
      while (iter.hasNext()) {
        changes.remove(iter.next());
      }
    }
  }

  /**
   * Saves with no explicit modified date, which save(Date) sends to the server as 0.
   */
  public synchronized void save() throws DSException, DSAuthorizationException {
    save(null);
  }

  /**
   * Sends all pending edits in one remote call and resets the edit state. Nothing happens unless
   * the object is dirty and at least one of changes, newbees or toBeRemoved is non-empty. Queued
   * additions are first checked against the server's current instance descriptors, and the save
   * fails with a DSException listing every clash. Removed names are then taken out of the map and
   * out of changes, so a removal wins over a pending value for the same name.
   */
  public synchronized void save(Date modifiedDate) throws DSException,
      DSAuthorizationException {
    if (!dirty || (changes.size() == 0 && newbees.size() == 0 && toBeRemoved.size() == 0))
      return;

    try {
      // check that none of the items being added already exist at the
      // instance level.
      if (newbees.size() > 0) {
        // Comma-separated list of clashing names. For example, clashes on a and then b give 'a,
        // b'.
        String baddies = "";
        int baddyCount = 0;
        DSPropDesc[] instancePropDescs = this.session.getbsession()
            .getInstancePropDescs(handle, session.getLoginPrincipalHandle());
        for (int i = 0; i < instancePropDescs.length; i++) {
          for (int j = 0; j < newbees.size(); j++) {
            String newbeePropertyName = ((DbInstancePropertyInfo) newbees
                .get(j)).getPropDesc().getName();
            if (instancePropDescs[i].getName().equals(newbeePropertyName)) {
              if (baddyCount > 0)
                baddies = baddies + ", ";
              baddies = baddies + newbeePropertyName;
              baddyCount++;
            }
          }
        }

        if (baddyCount > 0) {
          throw new DSException(1117,
              baddies);
        }
      }

      // first remove toBeRemoved properties from propertyMap
      if (this.propertyMap != null) {
        for (int i = 0; i < toBeRemoved.size(); i++) {
          propertyMap.remove(toBeRemoved.get(i));
        }
      }

      // remove toBeRemoved properties from changes
      if ((changes.size() > 0)) {
        for (int i = 0; i < toBeRemoved.size(); i++) {
          changes.remove(toBeRemoved.get(i));
        }
      }

      // classificationOnly() selects the classification save path, which takes no modified date.
      // The regular path converts the date to milliseconds and uses 0 when none was given.
      if (classificationOnly) {
        session.getbsession().saveClassificationProperties(
            handle,
            changes,
            (DbInstancePropertyInfo[]) newbees
                .toArray(new DbInstancePropertyInfo[newbees.size()]),
            (String[]) toBeRemoved.toArray(new String[toBeRemoved.size()]));
      } else {
        session.getbsession().saveProperties(
            handle,
            changes,
            (DbInstancePropertyInfo[]) newbees
                .toArray(new DbInstancePropertyInfo[newbees.size()]),
            (String[]) toBeRemoved.toArray(new String[toBeRemoved.size()]),
            modifiedDate != null ? modifiedDate.getTime() : 0L);
      }
      // invalidate the cached instance property descriptions
      if (dbResultItem != null
          && ((newbees != null && newbees.size() > 0)
          || (toBeRemoved != null && toBeRemoved.size() > 0)))
        dbResultItem.setInstancePropDescs(null);

      // State is reset only after the remote call returns. If it throws, every pending edit stays
      // queued for a retry. newbees and toBeRemoved get fresh lists, and the cached instance
      // descriptors for set are dropped.
      changes.clear();
      newbees = new ArrayList();
      toBeRemoved = new ArrayList();
      dirty = false;
      this.instancePropDescs = null;
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /* ACCESS */
  public DSAccessIterator getMetadataHistory() throws DSException {
    // Asks the session for access records of this one handle, filtered by the single code 1, with
    // no user filter.
    return session.getAccessData(new DSHandle[] { handle }, null,
        new int[] { 1 });
  }

  /**
   * Adds a user filter and a date window to the same query. The next overload also passes cutoff
   * through.
   */
  public DSAccessIterator getMetadataHistoryWithin(DSHandle[] userHandles,
      java.util.Date afterThisDate, java.util.Date beforeThisDate)
      throws DSException {
    return session
        .getAccessDataWithin(new DSHandle[] { handle }, userHandles,
            new int[] { 1 }, afterThisDate,
            beforeThisDate);
  }

  public DSAccessIterator getMetadataHistoryWithin(DSHandle[] userHandles,
      java.util.Date afterThisDate, java.util.Date beforeThisDate, int cutoff)
      throws DSException {
    return session.getAccessDataWithin(new DSHandle[] { handle }, userHandles,
        new int[] { 1 }, afterThisDate,
        beforeThisDate, cutoff);
  }

  public void classificationOnly() {
    this.classificationOnly = true;
  }

  /**
   * Returns quietly when the property has a value. A null value cannot tell a missing value from a
   * hidden one, so the method then checks read permission and raises DSAuthorizationException when
   * the login principal cannot read the object.
   */
  protected void checkAuthIfNull(String propName) throws DSException,
      DSAuthorizationException {
    if (get(propName) != null)
      return;
    if (!canRead())
      throw new DSAuthorizationException(5,
          "Do not have read access to this object.  If it was found in a search, then you probably only have 'Searcher' access, and cannot access any properties except 'basic' properties: " + getHandle());
  }

  /**
   * Each typed getter casts the result of get, so a stored value of another type throws
   * ClassCastException. Missing values come back as null.
   */
  public String getTitle() throws DSException, DSAuthorizationException {
    return (String) get("title");
  }

  public String getSummary() throws DSException, DSAuthorizationException {
    return (String) get("summary");
  }

  public String getDescription() throws DSException, DSAuthorizationException {
    return (String) get("description");
  }

  public String getKeywords() throws DSException, DSAuthorizationException {
    return (String) get("keywords");
  }

  public Date getCreateDate() throws DSException, DSAuthorizationException {
    return (Date) get("create_date");
  }

  public Date getModifiedDate() throws DSException, DSAuthorizationException {
    return (Date) get("modified_date");
  }

  /**
   * The boolean getters turn a missing or null value into false rather than throwing.
   */
  public boolean getIsRoot() throws DSException, DSAuthorizationException {
    Object rootValue = get("isRoot");
    if (rootValue == null)
      return false;
    return ((Boolean) rootValue).booleanValue();
  }

  public boolean getIsRecord() throws DSException, DSAuthorizationException {
    // Classes that cannot be records answer false without loading any property.
    if (!session.server.getDSClass(handle.getClassName()).canBeRecord())
      return false;
    Object isRec = get("isRecord");
    if (isRec == null)
      return false;
    return ((Boolean) isRec).booleanValue();
  }

  public boolean getReadyForDeclare() throws DSException,
      DSAuthorizationException {
    Object ready = get("readyForDeclare");
    if (ready == null)
      return false;
    return ((Boolean) ready).booleanValue();
  }

  public String[] getRMInstanceHandle() throws DSException,
      DSAuthorizationException {
    return (String[]) get("rm_instance_handle");
  }

  public String getObjectLocale() throws DSException, DSAuthorizationException {
    return (String) get("locale");
  }

  public Date getExpirationDate() throws DSException, DSAuthorizationException {
    return (Date) get("expiration_date");
  }

  /**
   * These setters go through set, so read-only or invalid values throw at once, and nothing
   * reaches the server until save.
   */
  public void setTitle(String title) throws DSException,
      DSAuthorizationException {
    set("title", title);
  }

  public void setSummary(String summary) throws DSException,
      DSAuthorizationException {
    set("summary", summary);
  }

  public void setDescription(String desc) throws DSException,
      DSAuthorizationException {
    set("description", desc);
  }

  public void setKeywords(String keywords) throws DSException,
      DSAuthorizationException {
    set("keywords", keywords);
  }

  public void setExpirationDate(Date dateValue) throws DSException,
      DSAuthorizationException {
    set("expiration_date", dateValue);
  }

  public boolean isSourceTo(String linkType, DSObject destination)
      throws DSException, DSAuthorizationException {
    // A null or empty link type, or a null destination, answers false without a remote call.
    // Otherwise the server checks for a link from this object to the destination.
    if (linkType == null || linkType.length() == 0 || destination == null)
      return false;

    try {
      return session.getbsession().isSourceTo(linkType, handle,
          destination.getHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Mirror of isSourceTo: asks whether a link runs from source to this object, with the same null
   * and empty handling.
   */
  public boolean isDestinationFrom(String linkType, DSObject source)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || source == null)
      return false;
    try {
      return session.getbsession().isDestinationFrom(linkType,
          source.getHandle(), handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public int getSourceCount(String linkType, boolean allAncestors)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    // The count cached in the result item is used only for direct sources, with allAncestors
    // false. Ancestor counts always go to the server.
    if (!allAncestors && dbResultItem != null
        && dbResultItem.getSourceCount(linkType) != null)
      return dbResultItem.getSourceCount(linkType).intValue();

    try {
      return session.getbsession().getSourceCount(linkType, handle,
          allAncestors);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public int getDestinationCount(String linkType, int depth)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    // Only depth 1 can be answered from the result item's cached count. Any other depth goes to
    // the server.
    if (depth == 1 && dbResultItem != null
        && dbResultItem.getDestinationCount(linkType) != null)
      return dbResultItem.getDestinationCount(linkType).intValue();

    try {
      return session.getbsession().getDestinationCount(linkType, handle, depth);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Counts across several link types, with an optional class filter that is passed through. The
   * cache is never consulted.
   */
  public int getDestinationCount(String[] linkTypes,
      String[] onlyCountTheseClasses) throws DSException,
      DSAuthorizationException {
    if (linkTypes == null || linkTypes.length == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
      return session.getbsession().getDestinationCount(linkTypes, handle,
          onlyCountTheseClasses);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /*
   * linkType not allAncestors, held all for all linkTypes
   */
  private DbResultIterator holdingAllSources(String[] linkTypes,
      boolean allAncestors) throws DSException, DSAuthorizationException {
    // Collects the cached sources for every link type into one iterator, or returns null as soon
    // as one type has no cache key at all. A key cached with a list adds its items and,
    // recursively, their own cached items under the same key.
    DbResultIterator newIter = new DbResultIterator();
    for (int i = 0; i < linkTypes.length; i++) {
      DbLinkTypeAncestors key = new DbLinkTypeAncestors(linkTypes[i],
          allAncestors);
      if (dbResultItem.getSourcesLinkedTo().get(key) != null) {
        fillIteratorFromCacheSources(newIter, dbResultItem, key);
      } else if (!dbResultItem.getSourcesLinkedTo().keySet().contains(key))
        return null;

      // a key cached with a null value marks an empty result
    }
    return newIter;
  }

  private boolean holdingMarkersForAllSources(String[] linkTypes,
      boolean allAncestors) {
    // True only when every link type has a key in the cache, including keys whose cached value is
    // null.
    boolean allIsGood = true;
    for (int i = 0; i < linkTypes.length; i++) {
      DbLinkTypeAncestors key = new DbLinkTypeAncestors(linkTypes[i],
          allAncestors);
      if (!dbResultItem.getSourcesLinkedTo().keySet().contains(key))
        allIsGood = false;
    }
    return allIsGood;
  }

  public DSObjectIterator getSources(String linkType, boolean allAncestors,
      DSSelectSet selectList) throws DSException, DSAuthorizationException {
    return getSources(new String[] { linkType }, allAncestors, selectList);
  }

  public DSObjectIterator getSources(String[] linkTypes, boolean allAncestors,
      DSSelectSet selectList) throws DSException, DSAuthorizationException {
    if (linkTypes == null || linkTypes.length == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    // When every requested link type has a cache key, the answer is built from the cache, and
    // types cached as empty add nothing. Otherwise the optional diagnostic is printed and the
    // server is asked. A null answer from the server is passed on as null.
    if (dbResultItem != null && dbResultItem.getSourcesLinkedTo() != null) {
      DbResultIterator newIter = holdingAllSources(linkTypes, allAncestors);
      if (newIter != null)
        return new DSObjectIteratorImpl(session, newIter);

      boolean possibleFoundEmptyMarker = holdingMarkersForAllSources(linkTypes, allAncestors);

      if (possibleFoundEmptyMarker) {
        return null;
      } else {
        if (System.getProperty("selectSetLogging") != null
            && !System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
          String evilMsg = "Minor evil on this handle: " + handle + ": getSources on linkType " + linkTypes[0];
          if (System.getProperty("selectSetLogging").equalsIgnoreCase(
              "notrace")) {
            System.out.println(evilMsg);
          } else if (System.getProperty("selectSetLogging").equalsIgnoreCase(
              "trace")) {
            Throwable t = new Throwable(evilMsg);
            t.printStackTrace(System.out);
          }
        }
      }
    }

    try {
      DbResultIterator bi = session.getbsession().getSources(linkTypes, handle,
          allAncestors, selectList);
      if (bi == null)
        return null;
      return new DSObjectIteratorImpl(session, bi);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Puts this object and the link type into one-element arrays for the batched remote call, and
   * returns link pairs rather than objects. No cache is consulted.
   */
  public DSLinkIterator getSourcesLinkPairs(String linkType,
      boolean allAncestors, String[] targetClasses, DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
      DbResultIterator bi = session.getbsession().getSourcesLinkPairs(
          new DSHandle[] { handle }, new String[] { linkType }, allAncestors,
          targetClasses, selectList);
      if (bi == null)
        return null;
      return new DSLinkIteratorImpl(session, bi);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Always asks the server, and returns null when the server does.
   */
  public DSObjectIterator getAncestorSources(String linkType,
      DSSelectSet selectList) throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");

    try {
      DbResultIterator bi = session.getbsession()
          .getAncestorSources(handle, linkType, selectList);
      if (bi == null)
        return null;
      return new DSObjectIteratorImpl(session, bi);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /*
   * linkType depth, held all for all linkTypes
   */
  private DbResultIterator holdingAllDestinations(String[] linkTypes, int depth)
      throws DSException, DSAuthorizationException {
    // Cache keys combine link type and depth, so results cached for depth 1 are never reused for a
    // request at another depth.
    DbResultIterator newIter = new DbResultIterator();
    for (int i = 0; i < linkTypes.length; i++) {
      DbLinkTypeDepth key = new DbLinkTypeDepth(linkTypes[i], depth);
      if (dbResultItem.getDestsLinkedFrom().get(key) != null) {
        fillIteratorFromCacheDests(newIter, dbResultItem, key);
      } else if (!dbResultItem.getDestsLinkedFrom().keySet().contains(key))
        return null;

      // a key cached with a null value marks an empty result
    }
    return newIter;
  }

  private boolean holdingMarkersForAllDestinations(String[] linkTypes, int depth) {
    // Fails on the first link type with no cache key. Keys cached with a null value count as
    // present.
    for (int i = 0; i < linkTypes.length; i++) {
      DbLinkTypeDepth key = new DbLinkTypeDepth(linkTypes[i], depth);
      if (!dbResultItem.getDestsLinkedFrom().keySet().contains(key))
        return false;
    }
    return true;
  }

  public DSObjectIterator getDestinations(String linkType, int depth,
      DSSelectSet selectList) throws DSException, DSAuthorizationException {
    return getDestinations(new String[] { linkType }, depth, selectList);
  }

  public DSObjectIterator getDestinations(String[] linkTypes, int depth,
      DSSelectSet selectList) throws DSException, DSAuthorizationException {
    if (linkTypes == null || linkTypes.length == 0)
      throw new IllegalArgumentException("null or empty linkType.");
    // Same cache-first logic as getSources, using keys that combine link type and depth. The
    // server is asked only when some requested type has no cache key.
    if (dbResultItem != null && dbResultItem.getDestsLinkedFrom() != null) {
      DbResultIterator newIter = holdingAllDestinations(linkTypes, depth);
      if (newIter != null)
        return new DSObjectIteratorImpl(session, newIter);

      boolean possibleFoundEmptyMarker = holdingMarkersForAllDestinations(linkTypes, depth);

      if (possibleFoundEmptyMarker) {
        return null;
      } else {
        if (System.getProperty("selectSetLogging") != null
            && !System.getProperty("selectSetLogging").equalsIgnoreCase("off")) {
          String evilMsg = "Minor evil on this handle: " + handle
              + ": getDestinations on linkType " + linkTypes[0];
          if (System.getProperty("selectSetLogging").equalsIgnoreCase(
              "notrace")) {
            System.out.println(evilMsg);
          } else if (System.getProperty("selectSetLogging").equalsIgnoreCase(
              "trace")) {
            Throwable t = new Throwable(evilMsg);
            t.printStackTrace(System.out);
          }
        }
      }
    }

    try {
      DbResultIterator bi = session.getbsession().getDestinations(linkTypes,
          handle, depth, selectList);
      if (bi == null)
        return null;
      return new DSObjectIteratorImpl(session, bi);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Depth-first walk: each cached item is added, then its own cached destinations under the same
   * key, before its next sibling. For example, if A caches [B, C] and B caches [D], the order is
   * B, D, C. The walk stops at items that hold no list for the key.
   */
  private void fillIteratorFromCacheDests(DbResultIterator newIter,
      DbResultItem resultItem, DbLinkTypeDepth key) throws DSException {
    ArrayList linkedItems = (ArrayList) resultItem.getDestsLinkedFrom().get(
        key);
    for (int i = 0; i < linkedItems.size(); i++) {
      DbResultItem nextLinkedItem = (DbResultItem) linkedItems.get(i);
      newIter.add(nextLinkedItem);
      if (nextLinkedItem.getDestsLinkedFrom().get(key) != null) {
        fillIteratorFromCacheDests(newIter, nextLinkedItem, key);
      }
    }
  }

  /**
   * Same depth-first walk over cached sources, keyed by link type and ancestor flag.
   */
  private void fillIteratorFromCacheSources(DbResultIterator newIter,
      DbResultItem resultItem, DbLinkTypeAncestors key) throws DSException {
    ArrayList linkedItems = (ArrayList) resultItem.getSourcesLinkedTo().get(key);
    for (int i = 0; i < linkedItems.size(); i++) {
      DbResultItem nextLinkedItem = (DbResultItem) linkedItems.get(i);
      newIter.add(nextLinkedItem);
      if (nextLinkedItem.getSourcesLinkedTo().get(key) != null) {
        fillIteratorFromCacheSources(newIter, nextLinkedItem, key);
      }
    }
  }

  /**
   * Empties both cached link maps, so later link queries for this object go to the server.
   * Handle-only objects have no cache, and nothing happens for them.
   */
  protected void clearCachedLinks() {
    if (dbResultItem != null) {
      dbResultItem.getDestsLinkedFrom().clear();
      dbResultItem.getSourcesLinkedTo().clear();
    }
  }

  /**
   * Makes the next getAclEntries fetch entries from the server and cache them again.
   */
  protected void clearCachedACL() {
    if (dbResultItem != null) {
      dbResultItem.setAclEntries(null);
    }
  }

  public DSObjectIterator getDestinationsSorted(String[] linkTypes,
      Date fromThisDate, Date toThisDate, String titleFilter, int startIndex,
      int count, DSSortSpec[] sortedBy, DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    // Fails fast with a DSException on a closed session. Otherwise the date filter, title filter,
    // paging and sort specs go to the server in one call, and the result is always wrapped, even
    // when it is null.
    if (session.isClosed())
      throw new DSException(1119,
          "Cannot use a closed DSSession");

    try {
      DbResultIterator db = session.getbsession().getDestinationsSorted(handle,
          linkTypes, fromThisDate, toThisDate, titleFilter, startIndex, count,
          sortedBy, selectList);
      return new DSObjectIteratorImpl(session, db);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public DSObjectIterator getDestinationsPaged(String[] linkTypes, int offset,
      int size, DSSortSpec[] sortSpec, String[] restrictToTheseClasses,
      DSCompoundSelectSet ss) throws DSException, DSAuthorizationException {
    if (session.isClosed())
      throw new DSException(1119,
          "Cannot use a closed DSSession");

    // once one of the special sort properties is used, the following sort
    // properties must be of a string-like type
    boolean wierdOneFound = false;
    // 'classname' is always accepted. 'owner', 'modifiedBy', 'lockedBy' and 'Document.size' are
    // accepted and set a flag. After that flag is set, every later spec must name a property of
    // type 10, 12, 13, 14, 15, 16 or 20. Any other property must resolve to a class descriptor,
    // and types 11 and 21 are refused outright.
    if (sortSpec != null && sortSpec.length > 0) {
      for (int i = 0; i < sortSpec.length; i++) {
        String property = sortSpec[i].getProperty();
        if (property.equals("owner") || property.equals("modifiedBy")
            || property.equals("lockedBy")
            || property.equals("Document.size")) {
          wierdOneFound = true;
        } else if (!property.equals("classname")) {
          // Both the class name and the short name come from the spec's property. If either cannot
          // be resolved to a descriptor, a DSException is raised before any remote call.
          String className = DSPropDesc.getClassNameFromPropName(property);
          String shortPropertyName = DSPropDesc.getShortName(property);
          if (session.getDSClass(className) == null || session.getDSClass(className).getPropDesc(shortPropertyName) == null)
            throw new DSException(1121,
                "Short property name required: " + property);
          int type = session.getDSClass(className).getPropDesc(shortPropertyName).getType();
          if (type == 11 || type == 21) throw new DSException(1147, property);
          if (wierdOneFound && type != 10 && type != 12 && type != 13
              && type != 14 && type != 10 && type != 15
              && type != 16 && type != 20) {
            throw new DSException(1143,
                property);
          }

        }
      }
    }

    try {
      DbResultIterator db = session.getbsession().getDestinationsPaged(handle,
          linkTypes, offset, size, sortSpec, restrictToTheseClasses, ss);
      return new DSObjectIteratorImpl(session, db);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public DSExistence getDestinationExistence(String[] linkTypes,
      String propertyName, Object[] propertyValues) throws DSException {
    if (linkTypes == null || linkTypes.length == 0)
      throw new IllegalArgumentException("null or empty linkTypes.");
    // A null or empty value array returns an empty result without a remote call. A null or empty
    // linkTypes array is rejected before that.
    if (propertyValues == null || propertyValues.length == 0)
      return new DSExistenceImpl(new HashSet());
    try {
      return new DSExistenceImpl(session.getbsession().getDestinationExistence(
          handle, linkTypes, propertyName, propertyValues));
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public DSLinkIterator getDestinationsLinkPairs(String linkType,
      int generationIndex, String[] targetClasses, DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    // Sends one-element arrays for the handle and the link type, forwards generationIndex
    // unchanged, and returns null when the server does.
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");
    try {
      DbResultIterator bi = session.getbsession().getDestinationsLinkPairs(
          new DSHandle[] { handle }, new String[] { linkType },
          generationIndex, targetClasses, selectList);
      if (bi == null)
        return null;
      return new DSLinkIteratorImpl(session, bi);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addSource(String linkType, DSObject source) throws DSException,
      DSAuthorizationException {
    // The link runs from source to this object. addDestination builds the opposite direction with
    // the same addLink call.
    if (linkType == null || linkType.length() == 0 || source == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().addLink(linkType, source.getHandle(), handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addSource(String linkType, DSHandle sourceHandle)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || sourceHandle == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().addLink(linkType, sourceHandle, handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Converts the objects to handles before one batched call. A null element throws
   * NullPointerException at getHandle().
   */
  public void addSources(String linkType, DSObject[] sources)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || sources == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      DSHandle[] sourceHandles = new DSHandle[sources.length];
      for (int i = 0; i < sources.length; i++)
        sourceHandles[i] = sources[i].getHandle();
      session.getbsession().addSources(handle, linkType, sourceHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addSources(String linkType, DSHandle[] sourceHandles)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || sourceHandles == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().addSources(handle, linkType, sourceHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addDestination(String linkType, DSObject destination)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || destination == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().addLink(linkType, handle, destination.getHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addDestination(String linkType, DSHandle destinationHandle)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || destinationHandle == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().addLink(linkType, handle, destinationHandle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addDestinations(String linkType, DSObject[] destinations)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || destinations == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      DSHandle[] destHandles = new DSHandle[destinations.length];
      for (int i = 0; i < destinations.length; i++)
        destHandles[i] = destinations[i].getHandle();
      session.getbsession().addDestinations(handle, linkType, destHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void addDestinations(String linkType, DSHandle[] destinationHandles)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || destinationHandles == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().addDestinations(handle, linkType,
          destinationHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeSource(String linkType, DSObject source)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || source == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().removeLink(linkType, source.getHandle(), handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeSource(String linkType, DSHandle sourceHandle)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || sourceHandle == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().removeLink(linkType, sourceHandle, handle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeSources(String linkType, DSObject[] sources)
      throws DSException, DSAuthorizationException {
    // Unlike the add methods, a null array is allowed here and is passed to the server as null.
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");
    try {
      DSHandle[] sourceHandles = null;
      if (sources != null) {
        sourceHandles = new DSHandle[sources.length];
        for (int i = 0; i < sources.length; i++)
          sourceHandles[i] = sources[i].getHandle();
      }
      session.getbsession().removeSources(handle, linkType, sourceHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeSources(String linkType, DSHandle[] sourceHandles)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");
    try {
      session.getbsession().removeSources(handle, linkType, sourceHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeDestination(String linkType, DSObject destination)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || destination == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().removeLink(linkType, handle, destination.getHandle());
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeDestination(String linkType, DSHandle destinationHandle)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0 || destinationHandle == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().removeLink(linkType, handle, destinationHandle);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeDestinations(String linkType, DSObject[] destinations)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");
    try {
      DSHandle[] destHandles = null;
      if (destinations != null) {
        destHandles = new DSHandle[destinations.length];
        for (int i = 0; i < destinations.length; i++)
          destHandles[i] = destinations[i].getHandle();
      }
      session.getbsession().removeDestinations(handle, linkType, destHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void removeDestinations(String linkType, DSHandle[] destinationHandles)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0)
      throw new IllegalArgumentException("null or empty linkType.");
    try {
      session.getbsession().removeDestinations(handle, linkType,
          destinationHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Requires a non-null array, which may be empty. Each element is converted to its handle before
   * the single replace call.
   */
  public void replaceDestinations(String linkType, DSObject[] newDestinations)
      throws DSException, DSAuthorizationException {
    if (linkType == null || linkType.length() == 0
        || newDestinations == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      DSHandle[] destHandles = new DSHandle[newDestinations.length];
      for (int i = 0; i < newDestinations.length; i++)
        destHandles[i] = newDestinations[i].getHandle();
      session.getbsession().replaceDestinations(handle, linkType, destHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  public void replaceDestinations(String linkType,
      DSHandle[] newDestinationHandles) throws DSException,
      DSAuthorizationException {
    if (linkType == null || linkType.length() == 0
        || newDestinationHandles == null)
      throw new IllegalArgumentException("null or empty parameter.");
    try {
      session.getbsession().replaceDestinations(handle, linkType,
          newDestinationHandles);
    } catch (RemoteException e) {
      throw new DSException(28, e);
    }
  }

  /**
   * Follows the 'modifiedBy' link one level and returns the first destination cast to
   * DSLoginPrincipal, or null if there is none.
   */
  public DSLoginPrincipal getModifiedBy(DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    DSObjectIterator iter = getDestinations(
        new String[] { "modifiedBy" },
        1, selectList);
    if (iter == null || iter.size() == 0)
      return null;
    return (DSLoginPrincipal) iter.nextObject();
  }

  /*
   * Be lazy: delegate it to other generic bean method
   */
  public int getParentCount() throws DSException, DSAuthorizationException {
    // Uses the class's container destination link types. None gives 0. A single type goes through
    // getSourceCount, which can be answered from a cached count. Several types count the combined
    // iterator from getSources, with 0 when that is null.
    String[] destTypes = session
        .server
        .getDSClass(handle.getClassName())
        .getContainerDestinationFor();
    if (destTypes == null || destTypes.length == 0)
      return 0;
    if (destTypes.length == 1) {
      return getSourceCount(destTypes[0], false);
    } else {
      DSObjectIterator sources = getSources(destTypes, false,
          DSSelectSet.NO_PROPERTIES);
      return sources == null ? 0 : sources.size();
    }
  }

  public DSObjectIterator getParents(DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    String[] destTypes = session
        .server
        .getDSClass(handle.getClassName())
        .getContainerDestinationFor();
    // With no container link types an empty iterator is returned rather than null. Otherwise the
    // result is the direct sources over all those link types.
    if (destTypes == null || destTypes.length == 0) {
      return new DSObjectIteratorImpl(session, new DbResultIterator());
    } else {
      return getSources(destTypes, false, selectList);
    }
  }

  public int getSubscriptionCount() throws DSException,
      DSAuthorizationException {
    // Direct 'subscription' destinations only, so a cached depth-1 count can answer without a
    // server call.
    return (getDestinationCount("subscription", 1));
  }

  public DSObjectIterator getSubscriptions(DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    return (getDestinations("subscription",
        1, selectList));
  }

  public DSObjectIterator getAnnotations(DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    return (getDestinations("annotation",
        1, selectList));
  }

  public void addAnnotation(DSHandle annotationHandle) throws DSException,
      DSAuthorizationException {
    // Annotations and shortcuts are stored as 'annotation' and 'favorite' destination links, added
    // through the batched addDestinations.
    this.addDestinations("annotation", new DSHandle[] { annotationHandle });
  }

  public void addAnnotation(DSObject annotation) throws DSException,
      DSAuthorizationException {
    this.addDestinations("annotation", new DSObject[] { annotation });
  }

  public DSObjectIterator getShortcut(DSSelectSet selectList)
      throws DSException, DSAuthorizationException {
    return (getDestinations("favorite",
        1, selectList));
  }

  public void addShortcut(DSObject shortcut) throws DSException,
      DSAuthorizationException {
    this.addDestinations("favorite", new DSObject[] { shortcut });
  }

  public void addShortcut(DSHandle shortcutHandle) throws DSException,
      DSAuthorizationException {
    this.addDestinations("favorite", new DSHandle[] { shortcutHandle });
  }

  private boolean isBuiltinProperty(String propName) throws DSException {
    // A name counts as built in when the object's class has a descriptor for it. Instance
    // properties added to this object are not class descriptors, so they count as not built in.
    return getDSClass().getPropDesc(propName) != null;
  }
}
