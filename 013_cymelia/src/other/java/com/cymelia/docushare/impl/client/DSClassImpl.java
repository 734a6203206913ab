/*
 * Wraps a server-side DbClass record as a DSClass, answering flags, link types and property
 * descriptors from it and fetching localized labels through the server with a per-locale cache. A
 * static table, filled once at class load, maps original class names to implementation classes,
 * and createJavaObject uses it to build objects reflectively from a session and a DbResultItem.
 * The constructor installs the DbClass through setDbClass, which also indexes its property
 * descriptors by name, and later property lookups read that index. Equality and hashing depend
 * only on the server and the class name.
 */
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
import java.util.Locale;
import java.util.Map;

public class DSClassImpl implements DSClass {

	private static final Map classMap = new HashMap();  // Maps original class names to their implementing Java classes
	
	/**
	 * Cached Class handles shared by the static block and createJavaObject; they start null, so
	 * each conditional in the static block loads its class through classForName.
	 */
	static Class dsObjectImplClass;
	static Class dsUserImplClass;
	static Class dsGroupImplClass;
	static Class dsCollectionImplClass;
	static Class dsBulletinImplClass;
	static Class dsBulletinBoardImplClass;
	static Class dsURLImplClass;
	static Class dsDocumentImplClass;
	static Class dsVersionImplClass;
	static Class dsRenditionImplClass;
	static Class dsCalendarImplClass;
	static Class dsEventImplClass;
	static Class dsSavedQueryImplClass;
	static Class dsSubscriptionImplClass;
	static Class dsMailMessageImplClass;
	static Class dsSessionImplClass;
	static Class dbResultItemClass;
	
	static {
		// Each entry is loaded eagerly; if any named class is absent, classForName throws
		// NoClassDefFoundError and initialization of DSClassImpl fails, so every name here must
		// match a class on the classpath.
		classMap.put("Object", 
				dsObjectImplClass == null ? 
						(dsObjectImplClass = classForName("com.cymelia.docushare.impl.client.DSObjectImpl")) : 
							dsObjectImplClass);
		classMap.put("User", 
				dsUserImplClass == null ? 
						(dsUserImplClass = classForName("com.cymelia.docushare.impl.client.DSUserImpl")) : 
							dsUserImplClass);
		classMap.put("Group", 
				dsGroupImplClass == null ? 
						(dsGroupImplClass = classForName("com.cymelia.docushare.impl.client.DSGroupImpl")) : 
							dsGroupImplClass);
		classMap.put("Collection", 
				dsCollectionImplClass == null ? 
						(dsCollectionImplClass = classForName("com.cymelia.docushare.impl.client.DSCollectionImpl")) : 
							dsCollectionImplClass);
		classMap.put("Bulletin", 
				dsBulletinImplClass == null ? 
						(dsBulletinImplClass = classForName("com.cymelia.docushare.impl.client.DSBulletinImpl")) : 
							dsBulletinImplClass);
		classMap.put("BulletinBoard", 
				dsBulletinBoardImplClass == null ? 
						(dsBulletinBoardImplClass = classForName("com.cymelia.docushare.impl.client.DSBulletinBoardImpl")) : 
							dsBulletinBoardImplClass);
		classMap.put("URL", 
				dsURLImplClass == null ? 
						(dsURLImplClass = classForName("com.cymelia.docushare.impl.client.DSURLImpl")) : 
							dsURLImplClass);
		classMap.put("Document", 
				dsDocumentImplClass == null ? 
						(dsDocumentImplClass = classForName("com.cymelia.docushare.impl.client.DSDocumentImpl")) : 
							dsDocumentImplClass);
		classMap.put("Version", 
				dsVersionImplClass == null ? 
						(dsVersionImplClass = classForName("com.cymelia.docushare.impl.client.DSVersionImpl")) : 
							dsVersionImplClass);
		classMap.put("Rendition", 
				dsRenditionImplClass == null ? 
						(dsRenditionImplClass = classForName("com.cymelia.docushare.impl.client.DSRenditionImpl")) : 
							dsRenditionImplClass);
		classMap.put("Calendar", 
				dsCalendarImplClass == null ? 
						(dsCalendarImplClass = classForName("com.cymelia.docushare.impl.client.DSCalendarImpl")) : 
							dsCalendarImplClass);
		classMap.put("Event", 
				dsEventImplClass == null ? 
						(dsEventImplClass = classForName("com.cymelia.docushare.impl.client.DSEventImpl")) : 
							dsEventImplClass);
		classMap.put("SavedQuery", 
				dsSavedQueryImplClass == null ? 
						(dsSavedQueryImplClass = classForName("com.cymelia.docushare.impl.client.DSSavedQueryImpl")) : 
							dsSavedQueryImplClass);
		classMap.put("Subscription", 
				dsSubscriptionImplClass == null ? 
						(dsSubscriptionImplClass = classForName("com.cymelia.docushare.impl.client.DSSubscriptionImpl")) : 
							dsSubscriptionImplClass);
		classMap.put("MailMessage", 
				dsMailMessageImplClass == null ? 
						(dsMailMessageImplClass = classForName("com.cymelia.docushare.impl.client.DSMailMessageImpl")) : 
							dsMailMessageImplClass);
	}
	
	/**
	 * Lookup is by exact, case-sensitive key; any name not put in the static block yields null.
	 */
	public static Class getJavaClass(String originalClassName) {
		return (Class) classMap.get(originalClassName);
	}
	
	/**
	 * Builds the object through the public constructor taking (DSSessionImpl, DbResultItem). A
	 * name with no mapping fails with code 1105, while a missing constructor or any exception
	 * thrown while constructing is wrapped with code 1107.
	 */
	public static DSObject createJavaObject(String originalClassName, DSSessionImpl session, DbResultItem dbobj) throws DSException {
		Class jclass = getJavaClass(originalClassName);
		if (jclass == null) {
			throw new DSException(1105, "No such class");
		}
		try {
			// The two parameter classes are resolved on first use and cached in static fields.
			Class[] argTypes = new Class[] {
						dsSessionImplClass == null ? 
								(dsSessionImplClass = classForName("com.cymelia.docushare.impl.client.DSSessionImpl")) : 
									dsSessionImplClass, 
						dbResultItemClass == null ? 
								(dbResultItemClass = classForName("com.cymelia.docushare.db.DbResultItem")) : 
									dbResultItemClass
					
				};
			Constructor constructor = jclass.getConstructor(argTypes);
			// Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException
			// and are rewrapped below.
			return (DSObject) constructor.newInstance(new Object[] {session, dbobj});
		}
		catch (Exception e) {
			throw new DSException(1107, e);
		}
	}
	
	
	
	private final DSServerImpl server;
	private DbClass dbclass;
	/**
	 * Index of the current DbClass's property descriptors by name, rebuilt whole by each
	 * setDbClass call.
	 */
	private Map propDescMap;
		
	/*
	 * Cache of class labels, keyed by locale.
	 */
	private Map labelStrings = new HashMap();

	
	/**
	 * Both arguments are required; either being null throws NullPointerException before any state
	 * is set.
	 */
	public DSClassImpl(DSServerImpl server, DbClass dbclass) {
		if ((server == null) || (dbclass == null)) {
			throw new NullPointerException();
		}
		this.server = server;
		setDbClass(dbclass);
	}

	/**
	 * A null argument is ignored and the previous class and index stay. Otherwise a fresh map
	 * replaces the old one, so names dropped from the new DbClass do not linger; if two
	 * descriptors share a name, the later one in the array wins.
	 */
	void setDbClass(DbClass dbclass) {
		if (dbclass == null) {
			return;
		}
		
		this.dbclass = dbclass;
		propDescMap = new HashMap();
		
		DSPropDesc[] descs = dbclass.propDescs;
		
		for (int i = 0; i < descs.length; i++) {
			propDescMap.put(descs[i].getName(), descs[i]);
		}
	}
	
	public DbClass getDbClass() {
		return dbclass;
	}
	
	public DSServer getServer() throws DSException {
		return server;
	}
	
	public boolean isInstantiable() throws DSException {
		return dbclass.instantiable;
	}
	
	public boolean isSystem() throws DSException {
		return dbclass.system;
	}
	
	public boolean isCloneable() throws DSException {
		return dbclass.cloneable;
	}
	
	/**
	 * True when this class's original name equals the other class's name; classes from a different
	 * server never match.
	 */
	public boolean isClonedFrom(DSClass dsclass) throws DSException {
		if ((dsclass == null) || (!server.equals(dsclass.getServer()))) {
			return false;
		}
		return dbclass.originalName.equals(dsclass.getName());
	}
	
	/**
	 * The converse check: this class's name must equal the other's original class name, again only
	 * within one server.
	 */
	public boolean isOriginalOf(DSClass dsclass) throws DSException {
		if ((dsclass == null) || (!server.equals(dsclass.getServer()))) {
			return false;
		}
		return dbclass.name.equals(dsclass.getOriginalClassName());
	}
	
	public String getOriginalClassName() throws DSException {
		return dbclass.originalName;
	}

	public String getClonedFrom() throws DSException {
		return dbclass.clonedFrom;
	}
	
	public String getName() {
		return dbclass.name;
	}
	
	
	/*
	 * Maps the name of the property to the actual DSPropDesc.
	 * 
	 * @param String propName is the name of the DSPropDesc to return.
	 * 
	 * @return DSPropDesc that corresponds to propName passed in.
	 */
	public DSPropDesc getPropDesc(String propName) throws DSException {
		// Returns null for a name the class does not define.
		return (DSPropDesc) propDescMap.get(propName);
	}
	
	public String[] getPropNames() throws DSException {
		// Order follows the HashMap, so it is unspecified and may differ from the DbClass array.
		return (String[]) propDescMap.keySet().toArray( (new String[0]));
	}
	
	/**
	 * Keeps only the names not also defined by the server's Object class. For example, if this
	 * class has title and size and Object has title, the result is just size; called on the Object
	 * class itself, it returns an empty array.
	 */
	public String[] getPropNamesClassOnly() throws DSException {
		ArrayList finalNames = new ArrayList();

		// Fetched on every call; each of this class's names is compared against the whole list.
		String[] objectPropNames = server.getDSClass("Object").getPropNames();
		Iterator iter = propDescMap.keySet().iterator();
		while (iter.hasNext()) {
			String nextName = (String) iter.next();
			boolean isObjectProperty = false;
			for (int i = 0 ; i < objectPropNames.length; i++) {
				if (nextName.equals(objectPropNames[i])) {
					isObjectProperty = true;
				}
			}
			//If it isn't in object properties then it is just for that class.
			if (!isObjectProperty) {
				finalNames.add(nextName);
			}
		}
		return (String[]) finalNames.toArray(new String[finalNames.size()]);
	}
	
	public DSPropDesc[] getPropDescs() throws DSException {
		return (DSPropDesc[])propDescMap.values().toArray( (new DSPropDesc[0]));
	}
	
	public DSPropDesc[] getPropDescsClassOnly () throws DSException {
		ArrayList finalNames = new ArrayList();
		
		String[] propNames = getPropNamesClassOnly();
		
		for (int i = 0; i < propNames.length; i++) {
			finalNames.add(getPropDesc(propNames[i]));
		}
		return (DSPropDesc[]) finalNames.toArray(new DSPropDesc[finalNames.size()]);
	}
	
	public String[] getSourceLinkTypes() throws DSException {
		return dbclass.sourceLinkTypes;
	}
	
	public String[] getDestinationLinkTypes() throws DSException {
		return dbclass.destinationLinkTypes;
	}
	
	public String[] getContainerDestinationFor() throws DSException {
		return dbclass.containerLinkTypes;
	}
	
	public String[] getContainerSourceFor() throws DSException {
		return dbclass.containerSourceFor();
	}
	
	/**
	 * Drops every cached locale by swapping in a new map; labels are fetched again from the server
	 * on next use.
	 */
	public void invalidateClassLabels() {
		labelStrings = new HashMap();
	}
	
	public void invalidateClassLabels(Locale locale) {
		labelStrings.remove(locale);
	}
	
	/**
	 * Fetches and caches one DbClassLabels per locale through the server; the entry lives until
	 * one of the invalidate methods removes it.
	 */
	private DbClassLabels getPropLabels(Locale locale) throws DSException {
		DbClassLabels classLabels = (DbClassLabels) labelStrings.get(locale);
		if (classLabels == null) {
			classLabels = server.getLabels(dbclass.name, locale);
			labelStrings.put(locale, classLabels);
		}
		return classLabels;
	}
	
	public String getLabel(Locale locale) throws DSException {
		DbClassLabels classLabels = getPropLabels(locale);
		return classLabels.getClassName();
	}
	
	public String getLabelPlural(Locale locale) throws DSException {
		DbClassLabels classLabels = getPropLabels(locale);
		return classLabels.getClassNamePlural();
	}

	
	public String getPropLabel(String propName, Locale locale) throws DSException {
		// A name with no class part is qualified with this class's name, so title on class
		// Document is looked up as Document.title; an already qualified name is used unchanged.
		if(DSPropDesc.getClassNameFromPropName(propName).equals("")) 
			propName = getName() + "." + propName;
		
		DbClassLabels classLabels = getPropLabels(locale);
		return classLabels.getPropertyLabel(propName);
	}
	
	public String getPropHelpText(String propName, Locale locale) throws DSException {
		if(DSPropDesc.getClassNameFromPropName(propName).equals("")) 
			propName = getName() + "." + propName;
		
		DbClassLabels classLabels = getPropLabels(locale);
		return classLabels.getPropertyHelp(propName);
	}
	
	
	public String getTrueLabel(String propName, Locale locale) throws DSException {
		if(DSPropDesc.getClassNameFromPropName(propName).equals("")) 
			propName = getName() + "." + propName;
		
		DbClassLabels classLabels = getPropLabels(locale);
		
		// Boolean labels sit under the qualified name plus .true, e.g. Document.flag.true;
		// getFalseLabel uses .false the same way.
		return classLabels.getPropertyLabel(propName + ".true");
	}
	
	public String getFalseLabel(String propName, Locale locale) throws DSException {
		if(DSPropDesc.getClassNameFromPropName(propName).equals("")) 
			propName = getName() + "." + propName;
		
		DbClassLabels classLabels = getPropLabels(locale);
		return classLabels.getPropertyLabel(propName + ".false");
	}
	
	public String getMenuDescLabel(String propName, String menuValue, Locale locale) throws DSException {
		if(DSPropDesc.getClassNameFromPropName(propName).equals("")) 
			propName = getName() + "." + propName;
		
		DbClassLabels classLabels = getPropLabels(locale);
		// Menu choices use the qualified name plus the menu value, e.g. status with value open on
		// Document becomes Document.status.open.
		return classLabels.getPropertyLabel(propName + "." + menuValue);
		
	}
	
	public DSProperties createPrototype() throws DSException {
		return new DSProperties(this);
	}
	
	public DSDisplaySequence[] getDisplaySequence() throws DSException {
		return dbclass.displaySequence;
	}
	
	public boolean canBeRecord() throws DSException {
		return dbclass.canBeRecord;
	}
	
	public String toString() {
		return dbclass.name;
	}
	
	public int hashCode() {
		// Uses the same two fields as equals, so equal classes always hash alike.
		return server.hashCode() ^ dbclass.name.hashCode();
	}
	
	/**
	 * Only another DSClassImpl can be equal; a different DSClass implementation with the same name
	 * and server is not.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DSClassImpl) {
			DSClassImpl dsclass = (DSClassImpl) obj;
			return dbclass.name.equals(dsclass.dbclass.name) &&
					server.equals(dsclass.server);
		}
		return false;
	}
	
	/**
	 * A missing class becomes NoClassDefFoundError; as an Error it passes through
	 * createJavaObject's catch of Exception rather than becoming a DSException.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
