package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Internal implementation of DSClass.
 */
public class DSClassImpl implements DSClass {

  private DbClass dbclass;
  private Map propDescMap;

  private final DSServerImpl server;

  /**
   * Filled once by the static block and only read afterwards; maps a server class name to its
   * client implementation.
   */
  private static final Map classMap = new HashMap();

  /**
   * Returns null for any name not in classMap; createJavaObject turns that into DSException 1105.
   */
  public static Class getJavaClass(String originalClassName) {
    return ((Class)classMap.get(originalClassName));
  }

  /**
   * From the class name and dbobj,find the correct java object 
   * for it and create a java object instance.
   */
  public static DSObject createJavaObject(String originalClassName, DSSessionImpl session, DbResultItem dbobj) 
  throws DSException {
    // find class from classes set
    Class jclass = getJavaClass(originalClassName);
    if (jclass == null) {
      throw new DSException(1105, "No such class");
    }
    try {
      // find the constructor
      Class[] argTypes = new Class[] { DSSessionImpl.class, DbResultItem.class };
      // Every mapped class must have a public (DSSessionImpl, DbResultItem) constructor, or this
      // throws and is reported as 1107.
      Constructor constructor = jclass.getConstructor(argTypes);

      // return java object
      return (DSObject)constructor.newInstance(new Object[] { session, dbobj });

    } catch (Exception e) {
      // Any reflection failure, including an exception thrown by the constructor itself, is
      // wrapped as DSException 1107.
      throw new DSException(1107, e);
    }
  }

  static {
    // Keys must be the exact original class names; createJavaObject has no lookup for any other
    // name.
    classMap.put("Object", DSObjectImpl.class);
    classMap.put("User", DSUserImpl.class);
    classMap.put("Group", DSGroupImpl.class);
    classMap.put("Collection", DSCollectionImpl.class);
    classMap.put("Bulletin", DSBulletinImpl.class);
    classMap.put("BulletinBoard", DSBulletinBoardImpl.class);
    classMap.put("URL", DSURLImpl.class);
    classMap.put("Document", DSDocumentImpl.class);
    classMap.put("Version", DSVersionImpl.class);
    classMap.put("Rendition", DSRenditionImpl.class);
    classMap.put("Calendar", DSCalendarImpl.class);
    classMap.put("Event", DSEventImpl.class);
    classMap.put("SavedQuery", DSSavedQueryImpl.class);
    classMap.put("Subscription", DSSubscriptionImpl.class);
    classMap.put("MailMessage", DSMailMessageImpl.class);
    classMap.put("Workspace", DSWorkspaceImpl.class);
    classMap.put("Weblog", DSWeblogImpl.class);
    classMap.put("WeblogEntry", DSWeblogEntryImpl.class);
    classMap.put("Wiki", DSWikiImpl.class);
    classMap.put("WikiPage", DSWikiPageImpl.class);
  }

  public DSClassImpl(DSServerImpl server, DbClass dbclass) {
    // Both arguments are required; every other method depends on them without checking.
    if (server == null || dbclass == null) {
      throw new NullPointerException();
    }
    this.server = server;
    setDbClass(dbclass);
  }

  void setDbClass(DbClass dbclass) {
    // A null dbclass is ignored, so the previous descriptors stay in place.
    if (dbclass == null) return;
    this.dbclass = dbclass;
    // A new map is built on each call, so descriptors dropped from the new DbClass do not remain.
    this.propDescMap = new HashMap();
    DSPropDesc descs[] = dbclass.propDescs;
    for (int i = 0; i < descs.length; i++) {
      // Descriptors with the same name overwrite one another; the last one in the array wins.
      propDescMap.put(descs[i].getName(), descs[i]);
    }
  }

  public DbClass getDbClass() { return dbclass; }

  public DSServer getServer() throws DSException {
    return server;
  }

  /** Returns true if this DSClass describes instantiable objects. */
  public boolean isInstantiable() throws DSException {
    return dbclass.instantiable;
  }

  /** Returns true if this DSClass describes system classes. */
  public boolean isSystem() throws DSException {
    return dbclass.system;
  }

  /** Returns true if this DSClass describes clonable classes. */
  public boolean isCloneable() throws DSException {
    return dbclass.cloneable;
  }

  /** 
   * Returns true if the original class of this class is the given class.
   *
   * @param dsclass the class to compare with; must belong to the same server.
   */
  public boolean isClonedFrom(DSClass dsclass) throws DSException {
    // Classes from a different server are never treated as related, even if their names match.
    if ((dsclass == null) || !server.equals(dsclass.getServer())) {
      return false;
    }
    return dbclass.originalName.equals(dsclass.getName());
  }

  /** 
   * Returns true if this class is the original class
   * of the given class.
   */
  public boolean isOriginalOf(DSClass dsclass) throws DSException{
    if ((dsclass == null) || !server.equals(dsclass.getServer())) {
      return false;
    }
    return dbclass.name.equals(dsclass.getOriginalClassName());
   }

  /**
   * Returns the name of the original class that this class is based on.
   */
  public String getOriginalClassName() throws DSException {
    return dbclass.originalName;
  }

  /** 
   * Returns the name of the class that this class was
   * cloned from.
   */
  public String getClonedFrom() throws DSException {
    return dbclass.clonedFrom;
  }

  public String getName() {
    return dbclass.name;
  }

  /** Returns the property descriptor with the given property name. */
  public DSPropDesc getPropDesc(String propertyName) throws DSException {
    return (DSPropDesc)propDescMap.get(propertyName);
  }

  /** Returns an array of the names of supported properties. */
  public String[] getPropNames() throws DSException {
    return (String[])propDescMap.keySet().toArray(new String[0]);
  }

  /** Returns an array of the names of property descriptors for supported properties defined on the class and not the super classes */
  public String[] getPropNamesClassOnly() throws DSException {

    List finalNames = new ArrayList();

    // Everything the "Object" class defines is treated as inherited; names not found there count
    // as defined on this class.
    String[] objectPropNames = server.getDSClass("Object").getPropNames();

    Iterator iter = propDescMap.keySet().iterator();
    while (iter.hasNext()) {
      String nextName = (String)iter.next();
      boolean isObjectProperty = false;
      // Linear scan for each name, so cost is properties times Object properties.
      for (int i = 0; i < objectPropNames.length; i++) {
        if (nextName.equals(objectPropNames[i])) {
          isObjectProperty = true;
        }
      }

      if (!isObjectProperty) {
        finalNames.add(nextName);
      }
    }
    return (String[])finalNames.toArray(new String[finalNames.size()]);
  }

  /** Returns an array of property descriptors for supported properties. */
  public DSPropDesc[] getPropDescs() throws DSException {
    return (DSPropDesc[])propDescMap.values().toArray(new DSPropDesc[0]);
  }

  /** Returns an array of property descriptors for supported properties defined on the class and not the super classes */
  public DSPropDesc[] getPropDescsClassOnly() throws DSException {

    List finalNames = new ArrayList();
    // Each name comes from propDescMap, so getPropDesc never returns null here.
    String[] propNames = getPropNamesClassOnly();

    for (int i = 0; i < propNames.length; i++) {
      finalNames.add(getPropDesc(propNames[i]));
    }

    return (DSPropDesc[])finalNames.toArray(new DSPropDesc[finalNames.size()]);
  }

  /** Returns an array of names of valid source link types. */
  public String[] getSourceLinkTypes() throws DSException {
    return dbclass.sourceLinkTypes;
  }

  //  Returns the valid destination link types for this class
  public String[] getDestinationLinkTypes() throws DSException {
    return dbclass.destinationLinkTypes;
  }

  //  Returns the valid container destination for this class
  public String[] getContainerDestinationFor() throws DSException {
    return dbclass.containerLinkTypes;
  }

  //  Returns the valid container sourcefor this class
  public String[] getContainerSourceFor() throws DSException {
    return dbclass.containerSourceFor();
  }

  /** Returns an array of names of the user levels enabled for this class. */
  public String[] getEnabledUserLevels() throws DSException {
    return dbclass.enabledUserLevels;
  }

  /**
   * Label cache keyed by Locale; it is never evicted except through the invalidate methods.
   */
  private Map labelStrings = new HashMap();
  
  
  public void invalidateClassLabels() {
    // Swaps in a new map rather than clearing the existing one.
    labelStrings = new HashMap();
  }

  public void invalidateClassLabels(Locale locale) {
    labelStrings.remove(locale);
  }
  

  private DbClassLabels getPropLabels(Locale locale) throws DSException {
    DbClassLabels classLabels = (DbClassLabels)labelStrings.get(locale);
    if (classLabels == null) {
      // The result is cached even if it is null; a later lookup for that locale then misses again
      // and queries once more.
      classLabels = server.getLabels(dbclass.name, locale);
      labelStrings.put(locale, classLabels);
    }
    return classLabels;
  }
  
  /** Returns the localized display name of this class. */
  public String getLabel(Locale locale) throws DSException {
    DbClassLabels classLabels = getPropLabels(locale);
    return classLabels.getClassName();
  }

  /** Returns the localized display plural name of this class. */
  public String getLabelPlural(Locale locale) throws DSException {
    DbClassLabels classLabels = getPropLabels(locale);
    return classLabels.getClassNamePlural();
  }

  /** Returns the localized display name of the given property. */
  public String getPropLabel(String propName, Locale locale) throws DSException {
    // An unqualified name gets this class as its prefix; for example, "title" on class "Document"
    // becomes "Document.title".
    if (DSPropDesc.getClassNameFromPropName(propName).equals("") ) {
      propName = this.getName() + "." + propName;
    }
    DbClassLabels classLabels = getPropLabels(locale);
    return classLabels.getPropertyLabel(propName);
  }
  
  /** 
   * Returns the localized help text strings for property
   */
  public String getPropHelpText(String propName, Locale locale)
  throws DSException {
    if (DSPropDesc.getClassNameFromPropName(propName).equals("") ) {
      propName = this.getName() + "." + propName;
    }
    DbClassLabels classLabels = getPropLabels(locale);
    return classLabels.getPropertyHelp(propName);
  }


  /** 
   * Returns the true label strings for boolean property
   */
  public String getTrueLabel(String propName, Locale locale)
      throws DSException {
    if (DSPropDesc.getClassNameFromPropName(propName).equals("") ) {
      propName = this.getName() + "." + propName;
    }
    DbClassLabels classLabels = getPropLabels(locale);
    // True and false labels are keys under the qualified property name, e.g. "Document.flag.true".
    return classLabels.getPropertyLabel(propName + ".true");
  }


  /** 
   * Returns the false label strings for boolean property
   */
  public String getFalseLabel(String propName, Locale locale)
      throws DSException {
    if (DSPropDesc.getClassNameFromPropName(propName).equals("") ) {
      propName = this.getName() + "." + propName;
    }
    DbClassLabels classLabels = getPropLabels(locale);
    return classLabels.getPropertyLabel(propName + ".false");
  }


  /** 
   * getMenuDescLabel returns the label for a menu descriptor.
   */
  public String getMenuDescLabel(String propName, String menuValue, Locale locale)
      throws DSException {
    if (DSPropDesc.getClassNameFromPropName(propName).equals("") ) {
      propName = this.getName() + "." + propName;
    }
    DbClassLabels classLabels = getPropLabels(locale);
    // Menu labels use the key qualified name + "." + value, e.g. "Document.color.red".
    return classLabels.getPropertyLabel(propName + "." + menuValue);
  }
  
  /** Returns a DSProperties prototype for this class with no values. */
  public DSProperties createPrototype() throws DSException {
    return new DSProperties(this);
  }

  /** Returns an array of DSDisplaySequence. */
  public DSDisplaySequence[] getDisplaySequence() throws DSException {
    return dbclass.displaySequence;
  }
  
  /** Returns true if the class can be a record. */
  public boolean canBeRecord() throws DSException {
    return dbclass.canBeRecord;
  }
  
  
  /** Returns the name. */
  public String toString() { return dbclass.name; }

  /** Returns the hash code. */
  public int hashCode() { return server.hashCode() ^ dbclass.name.hashCode(); }

  /** Returns true if they are the same. */
  public boolean equals(Object obj) {
    if (obj instanceof DSClassImpl) {
      DSClassImpl dsclass = (DSClassImpl)obj;
      // Identity is class name plus server; the DbClass contents are not compared.
      return (dbclass.name.equals(dsclass.dbclass.name) && server.equals(dsclass.server));
    }
    return false;
  }
}
