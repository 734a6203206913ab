package com.cymelia.elf.kolvir.dbc;

import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;

import java.io.InputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;

/**
 * Interface to Database (DB) Connectors.
 */

public interface DbC
{
    /**
     * Database type names; the PostgreSQL value is lower case unlike the other two.
     */
    public static final String ORACLE = "Oracle";
    public static final String SQLSERVER = "SQLServer";
    public static final String POSTGRESQL = "postgresql";
    
    /**
     * Action names passed to getWalkerContext, discoverForAction and the other chunked walker
     * methods.
     */
    public static final String ARCHIVE_ACTION = "archive";
    public static final String DEEPCOPY_ACTION = "deepcopy";
    public static final String DELETE_ACTION = "delete";
    public static final String EXPUNGE_ACTION = "expunge";
    public static final String RESTORE_ACTION = "restore";
    public static final String EXPORT_ACTION = "export";
    public static final String SHRINKWRAP_ACTION = "shrinkWrapped";
    
	/**
	 * Property sets keyed by set name, each mapping property name to its descriptor.
	 */
	public Map<String, Map<String, KVPropDesc>> getPropertySets () throws KVException;
	
	public Map<String, KVPropDesc> getPropertySet (String setName) throws KVException;
	
	public Map<String, KVClass> getClasses() throws KVException;
	
	public Map<String, KVMixin> getMixins () throws KVException;
	
	public List<String> getMixinNames () throws KVException;
	
	/**
	 * Identifier of the schema currently loaded.
	 */
	public long getSchemaID();

    public String getSchemaDate();                  // cdate as formatted string
    
    public int getSchemaDocVersion();               // schema version IN schema doc
    
	/**
	 * this uses getClasses() to return a schema in docushare's standard
	 * schema.xml format
	 * 
	 * @return schema document
	 */
	public Document getSchema();
	
	/**
	 * This method queries the database to see if the incoming schema changes 
	 * requires single user.
	 * 
	 * @param schemaChanges
	 * @return true if single user is required
	 * @throws KVException
	 */
	public boolean requiresSingleUserModifySchema (Document schemaChanges) throws KVException;
	    
    /**
     * this method accepts a proposed schema change document and determines if
     * it's a set of changes that are acceptable for the entire site to apply. 
     * If they're not, a warning is logged but the method does not throw an exception.
     * 
     * @param schemaChanges - xml change doc
     * @throws KVException
     */
    public void validateSchemaChangesForSite (Document schemaChanges) throws KVException;
    
    /**
     * this method accepts a proposed schema change document and determines if
     * it's a valid set of changes to the existing schema. If invalid an 
     * exception is thrown (the proposed schema conflicts with the existing).
     * This method is called from the SchemaManager constructor (i.e. shadow:/schema)    
     */
    public void validateSchemaChangesList (Document schemaChanges) throws KVException;
	
	/**
	 * Applies the changes in the given schemaDoc to the database's schema making
	 * sure that if any of the schemaDoc's items exist in the database schema,
	 * they match (otherwise an error will be thrown with a message indicating 
	 * the nature of the incompatibility). The presence of any single-user-only 
	 * modifications (such as clippo or property type change) are determined and, if 
     * supported by the site, are automatically applied in singleUserMode with the 
     * default user name and password. Note that only Administrators may even 
     * attempt to process a schema change.
	 * 
	 * @see physicalSchema.xsd
	 * @param schemaDoc
	 * @return the list of schema changes (elements) required to modify the
	 * 		   existing schema to be like the one provided.
	 * @throws KVException
	 */
	@Deprecated
	public Document modifySchema (Document schemaDoc) throws KVException;
	
	/**
	 * Flag to control parsing at DBC level.
	 * 
	 * @param schemaDoc to parse
	 * @param singleUser is a boolean that controls parsing from DbC, assume
	 *                   singleUserMode if true rather than detect singleuser 
	 *                   if needed
	 * @return the list of schema changes (elements) required to modify the
	 * 		   existing schema to be like the one provided.
	 * @throws KVException
	 */	
	public Document modifySchema (Document schemaDoc, boolean singleUser) throws KVException;
	
	/**
	 * Compares the given schema with the database schema and returns the result as a document.
	 */
	public Document isCompatibleSchema (Document schemaDoc) throws KVException;
    
    /**
     * Converts a schema document in an older layout into the current format.
     */
    public Document upgradeSchemaDocumentFormat (Document schemaDoc) throws KVException;
	
	/**
	 * Runs a search using the provided query document
	 * 
	 * @param queryStream - content of SimpleQuery or CombinedQuery element
	 * @param securityContext - the principal making the request
	 * @return the search results document
	 * @throws KVException
	 */
	public Document search (InputStream queryStream, DbMembership securityContext) throws KVException;
	/**
	 * Same as the stream variant, with the query supplied as text.
	 */
	public Document search (String queryStream, DbMembership securityContext) throws KVException;
		
	/**
	 * Runs a search using the provided query document
	 * 
	 * @param queryString - query string to be parsed; if isSPARQL == true, the WHERE clause of a SPARQL
	 * 				query; otherwise, the WHERE clause (if any) of a SQL query 
	 * @param isSPARQL - if true, queryString contains (potentially partial) SPARQL WHERE clause
	 * 				   - if false, queryString contains (potentially partial) SQL WHERE clause
	 * @param userHandle - principal making the request
	 * @return the search results document
	 * @throws KVException
	 */
	public Document search (String queryString, boolean isSPARQL, DbMembership userHandle) throws KVException;
		
	/**
	 * Creates the objects described in the document and returns their handles.
	 */
	public List<String> createObjects (Document createDoc, DbMembership userHandle)	throws KVException;
	

	/**
	 * Save the properties in the document to the database for the specified object.  
	 * 
	 * @param changesDoc - updated properties to save
	 * @param clientID - user making the request
	 * @param isCPC - indicates if this is a client propert change (if false, then CIM planning)
	 * @return
	 * @throws KVException - e.g. if clientID doesn't have permission to complete the requested operation
	 */
	public HashSet<URI> saveProperties (Document changesDoc, long clientID, boolean isCPC, DbMembership userHandle) throws KVException;

	/**
     * Changes the class type and, if necessary, mutates data in other property tables.
	 * 
     * It return a set of field URIs affected by the change of class type so that notifications can be sent
     * if necessary.
     * 
	 * Save the class type specified to the object handle
	 * 
	 * @param changesDoc contains new class name and mutated old property values
	 * @param clientID - user making the request
	 * @return
	 * @throws KVException - e.g. if clientID doesn't have permission to complete the requested operation 
	 */
    public HashSet<URI> changeClassType (Document changesDoc, long clientID, DbMembership userHandle) throws KVException;
    
    /**
     * Must be called before the savePropertySideEffects and savePropertiesOnly methods, which take
     * the context it returns.
     */
    public SideEffectContext getSideEffectContext (String handle, DbMembership userHandle) throws KVException;
    
	/**
	 * Using the SideEffectContext populated via a prior call to getSideEffectContext call...
     *  as part of a paged loop processing over an entire class table...
     *    1) determine if property side effects must be processed
     *    2) process the side effects on the paged rows (if necessary).  rows "above" the paged
     *    set (but still in the class table) will still be referenceable in sql.
     *    
     * This method is intended to be used in a loop-and-page-through-a-class-table situation, ie after 
     * a new handle and/or (new or mutated) properties are set/added.
	 * 
	 * @param propDoc -  updated properties
	 * @param sect
	 * @param pagestart - updated row "number" within class table that is the first row to be amended
     * @param pagesize - max number of rows to amend
	 * @param userHandle
	 * @throws KVException
	 */
    public void savePropertySideEffectsPaged (Document propDoc, SideEffectContext sect, 
                                               int pagestart, int pagesize, DbMembership userHandle) 
            throws KVException;
    
	/**
	 * Using the SideEffectContext populated via a prior call to getSideEffectContext call, 
     * determine if property side effects must be processed.  if so, process them as a single unit
	 * 
	 * @param changesDoc - updated properties
	 * @param sect
	 * @param userHandle
	 * @throws KVException
	 */
    public void savePropertySideEffects (Document changesDoc, SideEffectContext sect, DbMembership userHandle) 
            throws KVException;
	
   /**
	 * Persists the properties without any side effects.  Returns any 
     * uris on supplied properties so that caller can send notifications
	 * 
	 * @param changesDoc
	 * @throws KVException
	 */
    public HashSet<URI> savePropertiesOnly (Document changesDoc, SideEffectContext sect, DbMembership userHandle) 
            throws KVException;
    
    /**
     * Expunges the given objects from data tables.
     *
     * @param handles - handles of objects to be expunged.
     */
    public HashSet<URI> directExpunge (List<String> handles, DbMembership userHandle) throws KVException;    
    
    /**
     * Expunges the given handles without a user context, unlike directExpunge.
     */
    public HashSet<URI> expungeObjects2 (List<String> handles) throws KVException;
    
    /**
     * Returns those of the given URIs that are no longer referenced.
     */
    public HashSet<URI> getUnreferencedURIs(HashSet<URI> uris) throws KVException;
    
    /**
     * Resolves a client id to a user name.
     */
    public String lookupUser(String clientId) throws KVException;
    
    /**
     * Returns the group membership list for the client.
     */
    public List<String> getMembership(String clientId) throws KVException;

    /**
     * Reports whether the user belongs to the group with the given handle.
     */
    public boolean isUserMemberOf(String userName, String groupHandle) throws KVException;
    
    /**
     * Returns the ACL entries on the object, restricted to the permitted permissions passed in.
     */
    public List<String> getACLs (String objectHandle, List<String> permittedPermissions, DbMembership userHandle) throws KVException;
    
    /**
	 * Obtain at most the given number of events from the event queue with the
     * given name (triggers for autoindexing, check in, etc.).
	 * 
	 * @param queueName name of queue to use - one of the KV event queues
	 * @param maxEvents max number of events to return
     * @return a document containing basic information about each event
	 * @throws KVException
	 */
    public Document getEvents (String queueName, int maxEvents, int eventCutoff, DbMembership userHandle) 
            throws KVException;
    
	/**
	 * Commit the given changes back to the event queue, removing any finished 
     * events and updating handles of unfinished events
	 * 
	 * @param queueName name of queue to use - one of the KV event queues
	 * @param changesDoc events to update and/or remove
     * @return number of events updated
	 * @throws KVException
	 */
    public int commitEvents (String queueName, Document changesDoc, DbMembership userHandle) 
            throws KVException;

	/**
	 * Add event to queues...
	 * @param queueNames names of queues to use - one of the KV event queues
	 * @param triggerHandle handle of object that triggered the event
	 * @param triggeringUser the user triggering the event
	 * @param eventDoc the actual event data
	 * @param creationRequestor the user that originally made the request
	 * @throws KVException
	 */
    public void triggerEvents (List<String> queueNames, String eventType, String triggerHandle, 
        String triggeringUser, Document eventDoc, String triggeringThread, DbMembership creationRequestor) throws KVException;

    /**
     * Adds a timed event to the queue.
     */
    public void simulatableTimedEvent (String queueName, Document timerEvent, DbMembership userHandle) throws KVException;

    /**
     * Fires a timed event immediately instead of waiting for its timer.
     */
    public void manuallyTriggerTimedEvent (String queueName, Document timerEvent, DbMembership userHandle) throws KVException;
    
    /**
	 * Determine if there are events waiting on any ancestor container of a given object.
	 * @param objHandle handle of object whose ancestors must be checked
	 * @param eventType event type of the caller
     * @param regAncestorExceptions ancestor entries that can be ignored
     * @param canonicalQsAllowedToBypass queues that are allowed to bypass the check
	 */
    public boolean haveEventsOnAncestor (String objHandle, String eventType, Set<String> regAncestorExceptions, 
                                         Set<String> canonicalQsAllowedToBypass) 
            throws KVException;
    
    
    /**
     * Creates and returns a new ElfWalkerContext object which the
     * caller can use to walk through part or all of the collections
     * in a database using repeated calls to the discoverForAction()
     * and nextChunkForAction() methods.  When final processing
     * is completed using the current context, the caller must call
     * cleanupForAction() to release the resources the context was using.
     *
     * @return context object to be used with discovery and work calls.
     */
    public ElfWalkerContext getWalkerContext(String action) throws KVException;
    
    /**
     * Variant without an action name.
     */
    public ElfWalkerContext getWalkerContext() throws KVException;
    
    /**
     * Given a specific object handle, discovers all objects immediately
     * and recursively (if the action requires) contained by the object,
     * and stores them in a context-specific table for future processing.
     *
     * @param action indicates the action that is to be performed on the collection.
     * @param objectHandle for collection that action will operate on.
     * @param ctx context in which the discovery will take place
     */
    public void discoverForAction(String action, ElfWalkerContext ctx, String objectHandle, DbMembership userHandle) throws KVException;

    /**
     * Multi-root variant; the handle and class id lists are expected to correspond by position.
     */
    public void discoverForAction(String action, ElfWalkerContext ctx, List<String> initialHandles, List<String> initialClassIds, DbMembership userHandle) throws KVException;
      
    /**
     * Returns the next chunk of handles to be processed for the action in the given context.
     *
     * @param action indicates the action that is to be performed on the collection.
     * @param ctx context in which the discovery will take place.
     * @return list of handles, in the proper order for processing.  May
     *  return a set smaller than the requested size when all objects 
     *  have been retrieved.
     */
    public List<String> nextChunkForAction (String action, ElfWalkerContext ctx, int maxChunkSize, DbMembership userHandle) throws KVException;
        
    /**
     * After having successfully processed a list of handles returned by a
     * call to nextChunkForAction(), the caller must call this method to remove
     * the handles from consideration on subsequent calls to nextChunkForAction().
     *
     * @param action indicates the action that is being performed on the collection
     * @param ctx the context in which the handles are being processed
     * @param handles the actual handles that have just finished processing
     */
    public void removeChunkForAction (String action, ElfWalkerContext ctx, List<String>  handles, DbMembership userHandle) throws KVException;
    
    /**
     * Releases the resources held for the action in the given context.
     *
     * @param action
     * @param ctx
     */
    public void cleanupForAction (String action, ElfWalkerContext ctx, DbMembership userHandle) throws KVException;
    
    /**
     * For the given objectHandle and user, returns the preference associated
     * with the most specific compatible userpref specified.
     *
     * @param objectHandle - handle of object in question
     * @param userName - user in whose scope the query is taking place.
     * @return the preference stored in the DB.
     */
    public String getObjectPreferenceByPrecedence(String preferenceName, String objectHandle, String userName, DbMembership userHandle) throws KVException;
    
    /**
     * For the given class, parent site, and user, returns the preference corresponding
     * to the most specific compatible preference specified for the given class.
     *
     * @param className - class used in discovery of commands.
     * @param siteName - parent site of discovered command
     * @param userName - user in whose scope the query is taking place.
     * @return the preference stored in the DB.
     */
    public String getClassPreferenceByPrecedence(String preferenceName, String className, String siteName, String userName, DbMembership userHandle) throws KVException;
    
    /**
     * For the given site, returns the preference associated with that site.
     *
     * @param siteName address of parent site from which need to retrieve command
     * @return the preference stored in the DB.
     */
    public String getSitePreferenceByPrecedence(String preferenceName, String siteName, DbMembership userHandle) throws KVException;
    
    /**
     * Reads a preference by name from the most specific scope among site, object, class and user;
     * LDAP tokens are expanded only when requested.
     */
    public String getPreference(String name, String siteHandle, String objectHandle, String className, String userName, boolean expandLDAPTokens, DbMembership user) throws KVException;
    
    /**
     * Stores a preference in the given scope, optionally validating the principals referenced in
     * the command.
     */
    public void setPreference(String name, String siteHandle, String objectHandle, String className, String userName, String prefCommand, boolean validatePrincipals, DbMembership user) throws KVException;
    
    /**
     * Removes the preference from one scope.
     */
    public void removePreference(String name, String siteHandle, String objectHandle, String className, String userName, boolean validatePrincipals, DbMembership user) throws KVException;
    
    /**
     * Removes the named preference from all matching scopes.
     */
    public void removeAllPreferences(String name, String expectedSiteHandle, String objectHandle, String className, String userName, String prefCommand, DbMembership user) throws KVException;
    
    /**
     * Adds a record to the disaster recovery table for the provided object handle and transaction.
     *
     * @param objectHandle of record to be recoverable.
     * @param transaction representing the process being attempted.
     * @param serializedParams containing any necessary information for recovery.
     */
    public void addDisasterRecord(String objectHandle, String transaction, Document serializedParams, DbMembership user) throws KVException;
    
    /**
     * Retrieves all disaster recovery records for the given object handle and action.
     *
     * @param objectHandle - may be null in which no objectHandle-specific filtering will be performed
     * @param action representing the process being attempted on the recoverable object - may be null
     * @param onlyIncomplete if true only recovery records where the action has not completed will be 
     *                       returned. If false all records will be returned and will meet the other
     *                       criteria provided to this method.
     * @return document with the matching disaster recovery records.
     */
    public Document getDisasterRecords(String objectHandle, String transaction, String action, boolean onlyIncomplete, long olderThanMS, DbMembership user) throws KVException;
    
    /** 
     * Deletes all disaster recovery records for the given ids
     * @param ids - ids of disaster records to delete
     * @throws KVException on error
     */
    public void deleteDisasterRecords(List<String> ids, DbMembership user) throws KVException;
    
    /**
     * Get configuration setting from system_config table or null if it doesn't exist
     * @param key - name of configuration property
     * @return value - configuration property value
     */
    
    public String getConfig(String key) throws KVException;
    
    /**
     * Set configuration setting in db. If configuration value already exists a KVException is thrown;
     * in this case the caller should consider using removeConfig followed by setConfig if they really
     * want to change the configuration setting.
     * @param key - name of configuration property
     * @param value - value to set property to
     */
    public void setConfig(String key, String value)  throws KVException;
    
    /**
     * Remove configuration setting in db. If not set then this call will return zero and not throw any exception,
     * otherwise it will return one.
     * @param key - name of configuration property to remove
     * @return number of configuration settings removed
     */
    public int removeConfig(String key)  throws KVException;
    
    /**
     * Get set of completed CIM tasks for object. If no entry exists, return an empty Set
     * @param objectHandle - handle of object to get CIM tasks for
     * @return Set<String> of CIM tasks completed for object
     */
    public Set<String> getCompletedCIMTasks (String objectHandle) throws KVException;
    
    /**
     * Add completed CIM task to db
     * @param objectHandle - handle of object to add
     * @param taskName - name of CIM task completed
     */
    public void addCompletedCIMTask (String objectHandle, String taskName) throws KVException;
    
    /**
     * Remove all completed CIM tasks for object
     * @param objectHandle - handle of object to remove
     */
    public void removeCIMTasks (String objectHandle) throws KVException;
    
    /**
     * get a null or SQL "cleaned up" string representation of the pDesc-typed
     * string. if non-string, e.g. integer what goes in as 'null' comes out as 'null' (no quotes). 
     * this is a convenience method for callers who are constructing SQL statements.
     * 
     * @param pVal -- the raw, direct-from-the-db value
     * @param pDesc
     * @return SQL cleaned-up String, ready to be concatenated into SELECT etc
     * @throws KVException
     */
    public String prepValueForSQL (String pVal, KVPropDesc pDesc) throws KVException;

	/**
	 * Wrapper around Connection.beginTransaction in JDBC. This should 
	 * be the single interface for managing transactions, rather than
	 * having plugins directly manipulate transactions on the Connection
	 * object.
	 * 
	 */
	public void beginTransaction () throws KVException;

	/**
	 * Wrapper around Connection.commit in JDBC. This should 
	 * be the single interface for managing transactions, rather than
	 * having plugins directly manipulate transactions on the Connection
	 * object.
	 * 
	 */
	public void commit () throws KVException;

	/**
	 * Wrapper around Connection.rollback in JDBC. This should 
	 * be the single interface for managing transactions, rather than
	 * having plugins directly manipulate transactions on the Connection
	 * object.
	 *
	 */
	public void rollback () throws KVException;

}
