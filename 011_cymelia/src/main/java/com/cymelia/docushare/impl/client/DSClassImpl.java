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

/**
 * Client side representation of a server class definition.
 * <p>
 */
public class DSClassImpl implements DSClass {
    
	// These are the java class names that handle each type of
	// server object.
	private final static Map classMap = new HashMap();
    
	
	/**
	 * Returns the Java class registered for the given original class name.
	 * @param originalClassName 
	 * @return Java Class, or null if none is registered
	 */
	static public Class getJavaClass(String originalClassName) {
	    // Lookup is by the original class name, so a cloned class resolves to the Java class of
	    // the class it was cloned from. An unregistered name yields null.
	    return (Class) classMap.get(originalClassName);
	}
	
    /*
	 * If we are guaranteed that the dbclass passed in is the owning class,
	 * then this call is not necessary. Actually, there exists a possibility
	 * that we could get the wrong class (subclass) -- but that does not
	 * matter at this level. We are always passing in the class that was
	 * used for the query. That said, it may always be the class that owns
	 * the object also.
	 */
	/**
	 * This is a static factory function to create DSObjectImpl (actually subclass) objects.
	 * @param originalClassName
	 * @param session
	 * @param dbobj
	 * @return DSObject
	 */
	// is this static method really nessecary? Could have separate CreateObject
	// functions for each of the java classes.
	static public DSObject createJavaObject(String originalClassName, DSSessionImpl session, DbResultItem dbobj) throws DSException {
	    // An unregistered name is reported as error 1105 before any reflection is attempted.
	    Class jclass = getJavaClass(originalClassName);
	    if (jclass == null)
	        throw new DSException(DSException.NO_SUCH_CLASS, "No such class");
	    try {
	        // Every registered class must declare a public constructor taking exactly
	        // (DSSessionImpl, DbResultItem); getConstructor finds only public constructors with
	        // that exact signature.
	        Class[] argTypes = { DSSessionImpl.class, DbResultItem.class };
	        Constructor constructor = jclass.getConstructor(argTypes);
	        return (DSObject) constructor.newInstance(new Object[] { session, dbobj });
	    }
	    catch (Exception e) {
	        // Any reflection failure, including a missing constructor or an exception thrown
	        // inside it, is wrapped as error 1107.
	        throw new DSException(DSException.CANNOT_CONSTRUCT_CLASS, e);
	    }
	}

	static {
		// The keys are original class names as reported by the server. A server class missing from
		// this table cannot be instantiated through createJavaObject.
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
        classMap.put("Space", DSSpaceImpl.class);
	}
	
    private final DSServerImpl server;
    
	/**
	 * Not final, because setDbClass can replace it after construction. propDescMap is rebuilt
	 * together with it so the two stay consistent.
	 */
	private DbClass dbclass;
	private Map propDescMap;
	
	/**
	 * Cache of labels per Locale, filled lazily by getPropLabels. A null locale is a valid key in
	 * HashMap.
	 */
	private Map labelStrings = new HashMap();

	public DSClassImpl(DSServerImpl server, DbClass dbclass) {
	    // Both arguments are dereferenced by later getters, so a null is rejected here instead of
	    // failing later.
	    if(server == null || dbclass == null)
	        throw new NullPointerException();
	    
		this.server = server;
		setDbClass(dbclass);
	}
	
	/**
	 * sets the underlying dbclass
	 * @param dbclass xudm class
	 */
	void setDbClass(DbClass dbclass) {
		// A null argument is ignored and the previous definition is kept, so the map is never left
		// empty by mistake.
		if (dbclass == null)
			return;
		
		this.dbclass = dbclass;
		// A fresh map is built rather than cleared, so a caller still iterating the old map sees
		// no change. If two descriptors share a name, the later one wins.
		propDescMap = new HashMap();
		DSPropDesc[] descs = dbclass.propDescs;
		for (int i = 0; i < descs.length; ++i)
		{
			propDescMap.put(descs[i].getName(), descs[i]);
		}
	}
	
	public DbClass getDbClass() {
		return dbclass;
	}

	@Override
	public DSServer getServer() throws DSException {
		return server;
	}

	/** 
	 * determines if the class is creatable
	 * @return boolean (is creatable)
	 */
	@Override
	public boolean isInstantiable() throws DSException {
		return dbclass.instantiable;
	}

	/** 
	 * determines if the class is system or custom
	 * @return boolean system
	 */
	@Override
	public boolean isSystem() throws DSException {
		return dbclass.system;
	}
	/** 
	 * determines if the class is cloneable
	 * @return boolean isCloneable
	 */
	@Override
	public boolean isCloneable() throws DSException {
		return dbclass.cloneable;
	}

	/** 
	 * determines if the objects of this class can be indexed (locate)
	 * @return boolean isContentIndexable
	 */
	@Override
	public boolean isContentIndexable() throws DSException {
		return dbclass.isContentIndexable;
	}
	
	@Override
	public boolean isClonedFrom(DSClass dsclass) throws DSException {
	    // Classes from different servers are never related, even if their names match.
	    if(dsclass != null && server.equals(dsclass.getServer()) )
	        return dbclass.originalName.equals(dsclass.getName());
	    
	    return false;
	}
	
	@Override
	public boolean isOriginalOf(DSClass dsclass) throws DSException {
	    if(dsclass != null && server.equals(dsclass.getServer()) )
	        return dbclass.name.equals(dsclass.getOriginalClassName());
	    
	    return false;
	}
	
	/** 
	 * returns the name of the original class of this class
	 * @return String originalClassName
	 */
	@Override
	public String getOriginalClassName() throws DSException {
		return dbclass.originalName;
	}
	/** 
	 * determines which class this class was cloned from
	 * @return String clonedFrom
	 */
	@Override
	public String getClonedFrom() throws DSException {
		return dbclass.clonedFrom;
	}

	/** 
	 * returns the name of a specific Class
	 * @return String name
	 */
	@Override
	public String getName() {
		return dbclass.name;
	}
	/** 
	 * locates the property definition from name
	 * @param propName name of the Property
	 * @return DSPropDesc the property descriptor is returned. If not 
   * found the result is null.
	 */
	@Override
	public DSPropDesc getPropDesc(String propName) throws DSException {
	    // Lookup is by the exact name as stored in the descriptor; an unknown name returns null.
	    return (DSPropDesc)propDescMap.get(propName);
	}
	
	/** 
	 * returns the array of property names
	 * @return Property Name[] names
	 */
	@Override
	public String[] getPropNames() throws DSException {
		// Order follows HashMap iteration, not server order.
		return (String[])propDescMap.keySet().toArray(new String[0]);
	}

	@Override
	public String[] getPropNamesClassOnly() throws DSException {

        ArrayList finalNames = new ArrayList();
	    
        // The "Object" class definition is fetched from the server on each call. Names it defines
        // are treated as inherited and are excluded from the result.
        String[] objectPropNames = server.getDSClass("Object").getPropNames();

        Iterator iter = propDescMap.keySet().iterator();
	    while (iter.hasNext()) {
	        String nextName = (String)iter.next();
	        boolean isObjectProperty = false;
	        // This is a linear scan per property, so the cost is (own properties × Object
	        // properties). For the "Object" class itself the result is empty.
	        for (int i = 0; i < objectPropNames.length; i++) {
	            if (nextName.equals(objectPropNames[i])) {
	                isObjectProperty = true;
	            }
	        }
	        
	        if (!isObjectProperty) finalNames.add(nextName);
	        
	    }
	    
        return (String[])finalNames.toArray(new String[finalNames.size()]);
	}    
	
	/** 
	 * returns the array of property definitions
	 * @return DSPropDesc[] descs
	 */
	@Override
	public DSPropDesc[] getPropDescs() throws DSException {
		return (DSPropDesc[])propDescMap.values().toArray(new DSPropDesc[0]);
	}

    @Override
    public DSPropDesc[] getPropDescsClassOnly() throws DSException {
        ArrayList finalNames = new ArrayList();
        
        String[] propNames = getPropNamesClassOnly();
        
        for (int i = 0; i < propNames.length; i++) {
            // Each name comes from propDescMap, so getPropDesc never returns null here.
            finalNames.add( getPropDesc(propNames[i]) );
        }
        
        return (DSPropDesc[])finalNames.toArray(new DSPropDesc[finalNames.size()]);
    }	
	
	/**
	 * returns the names of the link types for which this object is a valid source
	 * @return a String array of names
	 * @exception DSException
	 */
	@Override
	public String[] getSourceLinkTypes() throws DSException {
	    return dbclass.sourceLinkTypes;
	}
	
	/**
	 * returns the names of the link types for which this object is a valid destination
	 * @return a String array of names
	 * @exception DSException
	 */
	@Override
	public String[] getDestinationLinkTypes() throws DSException {
	    return dbclass.destinationLinkTypes;
	}

	/**
	 * returns the names of the containment types for which this object is a valid container
	 * @return a String array of names.
	 * @exception DSException
	 */
	@Override
	public String[] getContainerDestinationFor() throws DSException {
	    return dbclass.containerLinkTypes;
	}
	
	/**
	 * returns class names that can reside inside this object.
	 * @return a String array of names
	 * @exception DSException
	 */
	@Override
	public String[] getContainerSourceFor() throws DSException {
	    return dbclass.containerSourceFor();
	}
	
    /**
     * returns list of user levels for which this class is enabled
     * @return a String array of user levels
     * @exception DSException
     */
    @Override
    public String[] getEnabledUserLevels() throws DSException {
        return dbclass.enabledUserLevels;
    }
    
    public void invalidateClassLabels() {
        // The map is replaced rather than cleared, so labels in use by an earlier reader are not
        // disturbed.
        labelStrings = new HashMap();
    }
    
	public void invalidateClassLabels(Locale locale) {
	    labelStrings.remove(locale);
	}
	
	private DbClassLabels getPropLabels(Locale locale) throws DSException {
		DbClassLabels classLabels = (DbClassLabels)labelStrings.get(locale);
		if (classLabels == null) {
			// The server call may throw, in which case nothing is cached. Even a null result is
			// stored and then returned again on later calls.
			classLabels = server.getLabels(dbclass.name,locale); // throws error
			labelStrings.put(locale,classLabels);
		}
		return classLabels;
	}
	
	/**
	 * returns the display name for this class
	 * @return a String
	 * @exception DSException
	 */
	@Override
	public String getLabel(Locale locale) throws DSException {
	    DbClassLabels classLabels = getPropLabels(locale);
	    return classLabels.getClassName();
	}

    /**
     * returns the plural display name for this class
     * @return a String
     * @exception DSException
     */
    @Override
    public String getLabelPlural(Locale locale) throws DSException {
        DbClassLabels classLabels = getPropLabels(locale);
        return classLabels.getClassNamePlural();
    }
	
	
	@Override
	public String getPropLabel(String propName, Locale locale) throws DSException {
	    // An unqualified name is prefixed with this class's name. For example, "title" on class
	    // "Document" becomes "Document.title", because the label keys are fully qualified.
	    if(DSPropDesc.getClassNameFromPropName(propName).equals(""))
	        propName = getName() + "." + propName;
	    
		DbClassLabels classLabels = getPropLabels(locale);
	    return classLabels.getPropertyLabel(propName);
	}

	@Override
	public String getPropHelpText(String propName, Locale locale) throws DSException {
	    if(DSPropDesc.getClassNameFromPropName(propName).equals(""))
	        propName = getName() + "." + propName;
	    
	    DbClassLabels classLabels = getPropLabels(locale);
	    return classLabels.getPropertyHelp(propName);
	}
	
	@Override
	public String getTrueLabel(String propName, Locale locale) throws DSException {
	    if(DSPropDesc.getClassNameFromPropName(propName).equals(""))
	        propName = getName() + "." + propName;
	    
	    DbClassLabels classLabels = getPropLabels(locale);
	    // The labels for true and false are stored as suffixed property keys, for example
	    // "Document.flag.true".
	    return classLabels.getPropertyLabel(propName + ".true");
	}
	
	@Override
	public String getFalseLabel(String propName, Locale locale) throws DSException {
	    if(DSPropDesc.getClassNameFromPropName(propName).equals(""))
	        propName = getName() + "." + propName;
	    
	    DbClassLabels classLabels = getPropLabels(locale);
	    return classLabels.getPropertyLabel(propName + ".false");
	}
	
	@Override
	public String getMenuDescLabel(String propName, String menuValue, Locale locale) throws DSException {
	    if(DSPropDesc.getClassNameFromPropName(propName).equals(""))
	        propName = getName() + "." + propName;
	    
	    DbClassLabels classLabels = getPropLabels(locale);
	    // A menu value label key is "<qualified prop>.<menuValue>", matching how
	    // DSClassLabelsImpl.setMenuDescLabel stores them.
	    return classLabels.getPropertyLabel(propName + "." + menuValue);
	}
	
    // Create a prototype properties structure. This is most often
    // used to perform a search.
	@Override
	public DSProperties createPrototype() throws DSException {
	    return new DSProperties(this);
	}
	
	@Override
	public DSDisplaySequence[] getDisplaySequence() throws DSException {
	    return dbclass.displaySequence;
	}
	
	@Override
	public boolean canBeRecord() throws DSException {
	    return dbclass.canBeRecord;
	}
	
    @Override
    public String toString() {
        return dbclass.name;
    }
    
	@Override
	public int hashCode() {
	    // This combines the same two fields that equals compares, so equal objects hash alike.
	    return server.hashCode() ^ dbclass.name.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
	    
	    if(obj instanceof DSClassImpl) {
	        DSClassImpl dsclass = (DSClassImpl)obj;
	        // Identity is the class name plus server. Other fields of the DbClass, such as the
	        // property list, are ignored.
	        return dbclass.name.equals(dsclass.dbclass.name) && server.equals(dsclass.server);
	    }
	    
	    return false;
	}
	
}
