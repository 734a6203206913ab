package com.cymelia.docushare.shadow.shrinkWrap;

import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;
import com.cymelia.elf.kolvir.dbc.impl.shrinkWrapDbc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A simple command object to encapsulate database execution
 * methods into a transaction.
 * 
 */
public class ShrinkWrapSessionExecutor {
    
    //SUPPRESS CHECKSTYLE LineLength
    private enum METHOD {DISCOVER_FOR_ACTION, DISCOVER_CLASSES_FOR_ACTION, NEXT_CHUNK_FOR_ACTION_BY_CLASSNAME, GET_NEXT_CHUNK_UNMARKED_OBJECTS, PREDEPLOY_OBJECTS, 
                         /**
                          * Every constant needs a matching case in run. A constant added without a
                          * case falls to the default branch and returns null, with no error, so
                          * the missing case is easy to overlook.
                          */
                         LOAD_OBJECTS, LOAD_DEPENDENCE, MAP_HANDLES, GET_HANDLE_MAPPINGS_BY_HOST_OBJECTS, GET_HANDLE_MAPPINGS, NEXT_CHUNK_AVAILABLE_OBJECTS, 
                         NEXT_CHUNK_VERSIONALIZED_OBJECTS, NEXT_CHUNK_VERSIONALIZED_HANDLES, NEXT_CHUNK_OBJECTS_WITH_NOT_FINAL_REFPROP, RECORD_UNFINISHED_OBJECTS, 
                         NEXT_CHUNK_OF_UNFINISHED_OBJECTS, REMOVE_CHUNK_OF_UNFINISHED_OBJECTS, IS_COMPLETED, ADD_ACCESS_TOKEN, GET_ACCESS_TOKEN, CLEAN_UP, 
                         UNDISCOVER_HANDLE, GET_UNMARKED_IN_LIST, LOAD_MAPPED_OBJECTS, NEXT_CHUNK_OF_MAPPED_OBJECTS, REMOVE_CHUNK_OF_MAPPED_OBJECTS, 
                         GET_EXPORTS_OF_CLASS, CLEAN_UP_FOR_ACTION}
    /**
     * Parameters are kept by position, not by name. Each getExecutorFor... factory must add values
     * in exactly the order its matching helper reads them back with get(0), get(1) and so on.
     * Swapping two adds still compiles but fails at run time with a ClassCastException, or quietly
     * passes two values of the same type in the wrong order, such as action and className.
     */
    private ArrayList<Object> lsParameters = new ArrayList<Object>();
    /** The method to be called when setting up a transaction.  */
    public final METHOD excutionMethod;
    
    /**
     * private Constructor to enforce creation via static methods. 
     * @param method the method to run
     */
    private ShrinkWrapSessionExecutor(METHOD method) {
        // The method is fixed for the executor's lifetime and nothing here clears lsParameters.
        // Calling run twice repeats the same database call with the same arguments, so a second
        // run of a load or remove operation performs that work again.
        this.excutionMethod = method;
    }
    
    /**
     * Called to run the transaction
     * @param dbc The shrinkWrapDbc to be used
     * @return the result or null
     */
    public Object run(shrinkWrapDbc dbc) {
        // Run declares no checked exception, yet most helpers it calls declare KVException, so
        // KVException can only be an unchecked type here. A failure from the database layer
        // reaches the caller of run as it was thrown, with nothing caught or wrapped on the way.
        switch (this.excutionMethod) {
        case DISCOVER_FOR_ACTION :
            return discoverForAction(dbc);
        case DISCOVER_CLASSES_FOR_ACTION :
            return discoveredClassesForAction(dbc);
        case NEXT_CHUNK_FOR_ACTION_BY_CLASSNAME :
            return nextChunkForActionByClassName(dbc);
        case GET_NEXT_CHUNK_UNMARKED_OBJECTS :
            return getNextChunkUnmarkedObjects(dbc);
        case PREDEPLOY_OBJECTS :
            return shrinkWrappedPreDeployObjects(dbc);
        case LOAD_OBJECTS :
            return shrinkWrappedLoadObjects(dbc);
        case LOAD_DEPENDENCE :
            return shrinkWrappedloadDependence(dbc);
        case MAP_HANDLES :
            return shrinkWrappedMapHandles(dbc);
        case GET_HANDLE_MAPPINGS_BY_HOST_OBJECTS :
            return shrinkWrappedGetHandleMappingsByHostObjects(dbc);
        case GET_HANDLE_MAPPINGS :
            return shrinkWrappedGetHandleMappings(dbc);
        case NEXT_CHUNK_AVAILABLE_OBJECTS :
            return shrinkWrappedGetNextChunkAvailableObjects(dbc);
        case NEXT_CHUNK_VERSIONALIZED_OBJECTS :
            return shrinkWrappedGetNextChunkVersionalizedObjects(dbc);
        case NEXT_CHUNK_VERSIONALIZED_HANDLES :
            return shrinkWrappedGetNextChunkVersionalizedHandles(dbc);
        case NEXT_CHUNK_OBJECTS_WITH_NOT_FINAL_REFPROP :
            return shrinkWrappedGetNextChunkObjectsWithNotFinalRefProp(dbc);
        case RECORD_UNFINISHED_OBJECTS :
            return shrinkWrappedRecordUnfinishedObjects(dbc);
        case NEXT_CHUNK_OF_UNFINISHED_OBJECTS :
            return shrinkWrappedNextChunkOfUnfinishedObjects(dbc);
        case REMOVE_CHUNK_OF_UNFINISHED_OBJECTS :
            return shrinkWrappedRemoveChunkOfUnfinishedObjects(dbc);
        case IS_COMPLETED :
            return shrinkWrappedIsCompleted(dbc);
        case ADD_ACCESS_TOKEN :
            return shrinkWrappedAddAccessToken(dbc);
        case GET_ACCESS_TOKEN :
            return shrinkWrappedGetAccessToken(dbc);
        case CLEAN_UP :
            return shrinkWrappedCleanUp(dbc);
        case UNDISCOVER_HANDLE :
            return shrinkWrappedUnDiscoverHandle(dbc);
        case GET_UNMARKED_IN_LIST :
            return shrinkWrappedGetUnmarkedInList(dbc);
        case LOAD_MAPPED_OBJECTS :
            return shrinkWrappedLoadMappedObjects(dbc);
        case NEXT_CHUNK_OF_MAPPED_OBJECTS :
            return shrinkWrappedNextChunkOfMappedObjects(dbc);
        case REMOVE_CHUNK_OF_MAPPED_OBJECTS :
            return shrinkWrappedRemoveChunkOfMappedObjects(dbc);
        case GET_EXPORTS_OF_CLASS :
            return getExportsOfClass(dbc);
        case CLEAN_UP_FOR_ACTION :
            return shrinkWrappedCleanUpForAction(dbc);
        // Only reached by a constant that has no case above. Callers cannot tell this null apart
        // from the null returned by the operations that produce no result.
        default :
            return null;
        }
    }

    /**
     * Get a configured ShrinkWrapSessionExecutor for discoverForAction
     * @param action The action string
     * @param walkerContext The ElfWalkerContext to add to
     * @param lsHandles List of handles
     * @param lsSkipEnabledMixin a list of Strings to be passed along to discoverForAction
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForDiscoverForAction(String action,ElfWalkerContext walkerContext, List<String> lsHandles, List<String> lsSkipEnabledMixin) {
        // Add order here must stay action, walkerContext, lsHandles, lsSkipEnabledMixin, because
        // discoverForAction reads indexes 0 to 3 in that order.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.DISCOVER_FOR_ACTION);
        executor.lsParameters.add(action);
        executor.lsParameters.add(walkerContext);
        executor.lsParameters.add(lsHandles);
        executor.lsParameters.add(lsSkipEnabledMixin);
        return executor;
    }


    /**
     * Called to run discoverForAction
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */        
    public Object discoverForAction(shrinkWrapDbc dbc) {
        String action = (String)lsParameters.get(0);
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(1);
        // The cast is unchecked. A list holding elements of another type passes here and only
        // fails later, wherever the database layer reads an element as a String.
        List<String> lsHandles = (List<String>)lsParameters.get(2);
        List<String> lsSkipEnabledMixin = (List<String>)lsParameters.get(3);
        // The database call works by side effect, so this helper always returns null whatever the
        // call did.
        dbc.discoverForAction(action,walkerContext,lsHandles, lsSkipEnabledMixin);
        return null;
    }

    /**
     * Get a configured ShrinkWrapSessionExecutor for discoveredClassesForAction
     * @param action The action string
     * @param walkerContext The ElfWalkerContext to add to
     * @param chunkSize the chunk size
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForDiscoveredClassesForAction(String action, ElfWalkerContext walkerContext, int chunkSize) {
        // Add order here must stay action, walkerContext, chunkSize, to match
        // discoveredClassesForAction.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.DISCOVER_CLASSES_FOR_ACTION);
        executor.lsParameters.add(action);
        executor.lsParameters.add(walkerContext);
        // The int is boxed to Integer on add. Every chunk-size read in this class relies on this
        // to cast back with (Integer).
        executor.lsParameters.add(chunkSize);
        return executor;
    }

    /**
     * Called to run discoveredClassesForAction
     * @param dbc shrinkWrapDbc to run the method on
     * @return A List<String> of class names
     */    
    public List<String> discoveredClassesForAction(shrinkWrapDbc dbc) {
        String action = (String)lsParameters.get(0);
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(1);
        // The chunk size was autoboxed to Integer when added, and is unboxed here. The value is
        // handed on unchanged: zero or a negative number is not rejected by this class.
        int chunkSize = (Integer)lsParameters.get(2);
        return dbc.discoveredClassesForAction(action,walkerContext,chunkSize);
    }
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for nextChunkForActionByClassName
     * @param action - class discovery action
     * @param className - class name
     * @param walkerContext - active walker context
     * @param chunkSize - number of handles to return
     * @return the configured shrinkWrapSessionExecutor
     */ 
    public static ShrinkWrapSessionExecutor getExecutorNextChunkForActionByClassName(String action,String className, ElfWalkerContext walkerContext, int chunkSize) {
        // Add order here must stay action, className, walkerContext, chunkSize. This is the only
        // factory where the walker context is third rather than second.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_FOR_ACTION_BY_CLASSNAME);
        executor.lsParameters.add(action);
        executor.lsParameters.add(className);
        executor.lsParameters.add(walkerContext);
        executor.lsParameters.add(chunkSize);
        return executor;
    }

    /**
     * Called to run nextChunkForActionByClassName
     * @param dbc shrinkWrapDbc to run the method on
     * @return A List<String> of handles
     */    
    public List<String> nextChunkForActionByClassName(shrinkWrapDbc dbc) {
        String action = (String)lsParameters.get(0);
        String className = (String)lsParameters.get(1);
        // Index 2 holds the walker context here, not the chunk size, because className was added
        // before it.
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(2);
        int chunkSize = (Integer)lsParameters.get(3);
        return dbc.nextChunkForActionByClassName(action,className,walkerContext,chunkSize);
    }
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for getNextChunkUnmarkedObjects
     * @param action - class discovery action
     * @param walkerContext The ElfWalkerContext to add to
     * @param chunkSize the chunk size
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForNextChunkUnmarkedObjects(String action, ElfWalkerContext walkerContext, int chunkSize) {
        // Add order here must stay action, walkerContext, chunkSize, to match
        // getNextChunkUnmarkedObjects.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.GET_NEXT_CHUNK_UNMARKED_OBJECTS);
        executor.lsParameters.add(action);
        executor.lsParameters.add(walkerContext);
        executor.lsParameters.add(chunkSize);
        return executor;
    }




    /**
     * Called to run getNextChunkUnmarkedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return A List<String> of handles
     */    
    public List<String> getNextChunkUnmarkedObjects(shrinkWrapDbc dbc) {
        String action = (String)lsParameters.get(0);
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(1);
        int chunkSize = (Integer)lsParameters.get(2);
        return dbc.getNextChunkUnmarkedObjects(action,walkerContext,chunkSize);
    }
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for ShrinkWrappedPreDeployObjects
     * @param tablePrefix - table prefix
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForPreDeployObjects(String tablePrefix) {
        // The table prefix is the only parameter, read back at index 0.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.PREDEPLOY_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        return executor;
    }

    /**
     * Called to run shrinkWrappedPreDeployObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */            
    public Object shrinkWrappedPreDeployObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);   
        dbc.shrinkWrappedPreDeployObjects(tablePrefix);
        return null;
    }

    /**
     * Get a configured ShrinkWrapSessionExecutor for ShrinkWrappedLoadObjects
     * @param tablePrefix - table prefix
     * @param eObjects
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForLoadObjects(String tablePrefix, List<Element> eObjects) {
        // The caller's element list is stored as is, so it must not be altered before run if the
        // load should see the current content.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.LOAD_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(eObjects);
        return executor;
    }

    /**
     * Called to run shrinkWrappedLoadObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */         
    public Object shrinkWrappedLoadObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        // The cast is unchecked. Elements of another type fail only when the database layer uses
        // them.
        List<Element> eObjects = (List<Element>)lsParameters.get(1);
        dbc.shrinkWrappedLoadObjects(tablePrefix, eObjects);
        return null;
    }
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedloadDependence
     * @param tablePrefix - table prefix
     * @param hmDependence
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForLoadDependence(String tablePrefix, HashMap<String,HashMap<String,Integer>> hmDependence) {
        // The nested map is stored by reference, and its inner maps are not copied either.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.LOAD_DEPENDENCE);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(hmDependence);
        return executor;
    }

    /**
     * Called to run shrinkWrappedloadDependence
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */          
    public Object shrinkWrappedloadDependence(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);   
        // The cast only checks for HashMap. The key and value types are not verified until the
        // maps are used.
        HashMap<String,HashMap<String,Integer>> hmDependence = (HashMap<String,HashMap<String,Integer>>)lsParameters.get(1);
        dbc.shrinkWrappedloadDependence(tablePrefix, hmDependence);
        return null;
    }
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedMapHandles
     * @param tablePrefix - table prefix
     * @param hmHandles
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForMapHandles(String tablePrefix, HashMap<String,String> hmHandles) {
        // The handle map is stored by reference, so entries the caller adds before run are
        // included in the mapping.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.MAP_HANDLES);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(hmHandles);
        return executor;
    }

    /**
     * Called to run shrinkWrappedMapHandles
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */    
    public Object shrinkWrappedMapHandles(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);   
        HashMap<String,String> hmHandles = (HashMap<String,String>)lsParameters.get(1);
        dbc.shrinkWrappedMapHandles(tablePrefix, hmHandles);
        return null;
    }    

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetHandleMappingsByHostObjects
     * @param tablePrefix - table prefix
     * @param handles
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetHandleMappingsByHostObjects(String tablePrefix, List<String> handles) {
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.GET_HANDLE_MAPPINGS_BY_HOST_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(handles);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetHandleMappingsByHostObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return the handle mappings
     */ 
    public HashMap<String,String> shrinkWrappedGetHandleMappingsByHostObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);   
        List<String> handles = (List<String>)lsParameters.get(1);
        // The result of the database call is returned unchanged, so a null from the database layer
        // reaches the caller as null.
        return dbc.shrinkWrappedGetHandleMappingsByHostObjects(tablePrefix, handles);
    }    

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetHandleMappings
     * @param tablePrefix - table prefix
     * @param objectHandles
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetHandleMappings(String tablePrefix, List<String> objectHandles) {
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.GET_HANDLE_MAPPINGS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(objectHandles);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetHandleMappings
     * @param dbc shrinkWrapDbc to run the method on
     * @return the handle mappings
     */ 
    public HashMap<String,String> shrinkWrappedGetHandleMappings(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);   
        List<String> objectHandles = (List<String>)lsParameters.get(1);
        // The result of the database call is returned unchanged, like the host-object lookup
        // above.
        return dbc.shrinkWrappedGetHandleMappings(tablePrefix, objectHandles);
    }    
 
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetNextChunkAvailableObjects
     * @param tablePrefix - table prefix
     * @param chunkSize
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetNextChunkAvailableObjects(String tablePrefix, int chunkSize) {
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_AVAILABLE_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(chunkSize);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetNextChunkAvailableObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return the next chunk of available objects
     */     
    public List<Element> shrinkWrappedGetNextChunkAvailableObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        // The value at index 1 was added from an int, so it is never null and unboxing cannot
        // fail.
        int chunkSize = (Integer)this.lsParameters.get(1);
        return dbc.shrinkWrappedGetNextChunkAvailableObjects(tablePrefix,chunkSize);
    }        

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetNextChunkVersionalizedObjects
     * @param tablePrefix - table prefix
     * @param objectHandles
     * @param chunkSize
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetNextChunkVersionalizedObjects(String tablePrefix, List<String> objectHandles, int chunkSize) {
        // Add order here must stay tablePrefix, objectHandles, chunkSize, to match the reader's
        // indexes 0 to 2.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_VERSIONALIZED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(objectHandles);
        executor.lsParameters.add(chunkSize);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetNextChunkVersionalizedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return the next chunk of versionalized objects
     */     
    public List<Element> shrinkWrappedGetNextChunkVersionalizedObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        List<String> objectHandles = (List<String>)lsParameters.get(1);
        int chunkSize = (Integer)this.lsParameters.get(2);
        return dbc.shrinkWrappedGetNextChunkVersionalizedObjects(tablePrefix,objectHandles,chunkSize);
    }                    

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetNextChunkVersionalizedHandles
     * @param tablePrefix - table prefix
     * @param className
     * @param chunkSize
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetNextChunkVersionalizedHandles(String tablePrefix, String className, int chunkSize) {
        // className is a String like tablePrefix, so swapping these two adds would not fail and
        // would pass them reversed.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_VERSIONALIZED_HANDLES);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(className);
        executor.lsParameters.add(chunkSize);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetNextChunkVersionalizedHandles
     * @param dbc shrinkWrapDbc to run the method on
     * @return the next chunk of versionalized handles
     */     
    public List<String> shrinkWrappedGetNextChunkVersionalizedHandles(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        String className = (String)lsParameters.get(1);
        int chunkSize = (Integer)this.lsParameters.get(2);
        return dbc.shrinkWrappedGetNextChunkVersionalizedHandles(tablePrefix,className,chunkSize);
    }                    

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetNextChunkObjectsWithNotFinalRefProp
     * @param tablePrefix - table prefix
     * @param chunkSize
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetNextChunkObjectsWithNotFinalRefProp(String tablePrefix, int chunkSize) {
        // Add order here must stay tablePrefix, chunkSize.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_OBJECTS_WITH_NOT_FINAL_REFPROP);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(chunkSize);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetNextChunkObjectsWithNotFinalRefProp
     * @param dbc shrinkWrapDbc to run the method on
     * @return the next chunk of objects with a not final reference property
     */     
    public List<Element> shrinkWrappedGetNextChunkObjectsWithNotFinalRefProp(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        int chunkSize = (Integer)this.lsParameters.get(1);
        return dbc.shrinkWrappedGetNextChunkObjectsWithNotFinalRefProp(tablePrefix,chunkSize);
    }                        
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedRecordUnfinishedObjects
     * @param tablePrefix - table prefix
     * @param eObjects
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForRecordUnfinishedObjects(String tablePrefix, Document eObjects) {
        // A whole document is stored here, not a list of elements as for the load operations, and
        // it is passed on by reference.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.RECORD_UNFINISHED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(eObjects);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedRecordUnfinishedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */     
    public Object shrinkWrappedRecordUnfinishedObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        // Read back as a Document. Any other type at index 1 fails here with a ClassCastException.
        Document eObjects = (Document)this.lsParameters.get(1);
        dbc.shrinkWrappedRecordUnfinishedObjects(tablePrefix,eObjects);
        return null;
    }                    

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedNextChunkOfUnfinishedObjects
     * @param tablePrefix - table prefix
     * @param chunkSize
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForNextChunkOfUnfinishedObjects(String tablePrefix, int chunkSize) {
        // Add order here must stay tablePrefix, chunkSize.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_OF_UNFINISHED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(chunkSize);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedNextChunkOfUnfinishedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return the next chunk of unfinished objects
     */     
    public Document shrinkWrappedNextChunkOfUnfinishedObjects(shrinkWrapDbc dbc) throws KVException {
        // Returns a Document, while the other chunk readers return lists.
        String tablePrefix = (String)lsParameters.get(0);
        int chunkSize = (Integer)this.lsParameters.get(1);
        return dbc.shrinkWrappedNextChunkOfUnfinishedObjects(tablePrefix,chunkSize);
    }                    
 
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedRemoveChunkOfUnfinishedObjects
     * @param tablePrefix - table prefix
     * @param handles
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForRemoveChunkOfUnfinishedObjects(String tablePrefix, List<String> handles) {
        // The handle list is stored by reference and passed to the removal as is.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.REMOVE_CHUNK_OF_UNFINISHED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(handles);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedRemoveChunkOfUnfinishedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */    
    public Object shrinkWrappedRemoveChunkOfUnfinishedObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        List<String> handles = (List<String>)this.lsParameters.get(1);
        dbc.shrinkWrappedRemoveChunkOfUnfinishedObjects(tablePrefix,handles);
        return null;
    }
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedLoadMappedObjects
     * @param tablePrefix - table prefix
     * @param eObjects
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForLoadMappedObjects(String tablePrefix, List<Element> eObjects) {
        // The element list is stored by reference, the same as for LOAD_OBJECTS.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.LOAD_MAPPED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(eObjects);
        return executor;
    }

    /**
     * Called to run shrinkWrappedLoadMappedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */            
    public Object shrinkWrappedLoadMappedObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);   
        List<Element> eObjects = (List<Element>)lsParameters.get(1);
        dbc.shrinkWrappedLoadMappedObjects(tablePrefix, eObjects);
        return null;
    }

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedNextChunkOfMappedObjects
     * @param tablePrefix - table prefix
     * @param chunkSize
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForNextChunkOfMappedObjects(String tablePrefix, int chunkSize) {
        // Add order here must stay tablePrefix, chunkSize.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.NEXT_CHUNK_OF_MAPPED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(chunkSize);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedNextChunkOfMappedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return the next chunk of mapped objects
     */     
    public List<Element> shrinkWrappedNextChunkOfMappedObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        int chunkSize = (Integer)this.lsParameters.get(1);
        // The helper name differs from the database method it calls,
        // shrinkWrappedGetNextChunkMappedObjects.
        return dbc.shrinkWrappedGetNextChunkMappedObjects(tablePrefix,chunkSize);
    }                    
 
     
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedRemoveChunkOfMappedObjects
     * @param tablePrefix - table prefix
     * @param handles
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForRemoveChunkOfMappedObjects(String tablePrefix, List<String> handles) {
        // The handle list is stored by reference and passed to the removal as is.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.REMOVE_CHUNK_OF_MAPPED_OBJECTS);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(handles);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedRemoveChunkOfMappedObjects
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */    
    public Object shrinkWrappedRemoveChunkOfMappedObjects(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        List<String> handles = (List<String>)this.lsParameters.get(1);
        dbc.shrinkWrappedRemoveChunkOfMappedObjects(tablePrefix,handles);
        return null;
    }

    
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedIsCompleted
     * @param tablePrefix - table prefix
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForIsCompleted(String tablePrefix) {
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.IS_COMPLETED);
        executor.lsParameters.add(tablePrefix);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedIsCompleted
     * @param dbc shrinkWrapDbc to run the method on
     * @return whether the shrink wrap is completed
     */     
    public boolean shrinkWrappedIsCompleted(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        // The primitive result is autoboxed when run returns it as Object.
        return dbc.shrinkWrappedIsCompleted(tablePrefix);
    }                    
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedAddAccessToken
     * @param tablePrefix - table prefix
     * @param hmServices
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForAddAccessToken(String tablePrefix, HashMap<String,HashMap<String,String>> hmServices) {
        // The nested service map is stored by reference, and its inner maps are not copied.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.ADD_ACCESS_TOKEN);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(hmServices);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedAddAccessToken
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */     
    public Object shrinkWrappedAddAccessToken(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        HashMap<String,HashMap<String,String>> hmServices = (HashMap<String,HashMap<String,String>>)this.lsParameters.get(1);
        dbc.shrinkWrappedAddAccessToken(tablePrefix,hmServices);
        return null;
    }                    

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedGetAccessToken
     * @param tablePrefix - table prefix
     * @param serviceName
     * @param userHandle
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetAccessToken(String tablePrefix, String serviceName, String userHandle) {
        // serviceName and userHandle are both Strings, so their add order must match indexes 1 and
        // 2 below. A swap compiles and silently passes the values reversed.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.GET_ACCESS_TOKEN);
        executor.lsParameters.add(tablePrefix);
        executor.lsParameters.add(serviceName);
        executor.lsParameters.add(userHandle);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetAccessToken
     * @param dbc shrinkWrapDbc to run the method on
     * @return the access token
     */     
    public String shrinkWrappedGetAccessToken(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        String serviceName = (String)this.lsParameters.get(1);
        // Index 2 is the user handle and index 1 the service name, matching the order of the
        // factory's adds.
        String userHandle = (String)this.lsParameters.get(2);
        return dbc.shrinkWrappedGetAccessToken(tablePrefix,serviceName,userHandle);
    }                  

    /**
     * Get a configured ShrinkWrapSessionExecutor for shrinkWrappedCleanUp
     * @param tablePrefix - table prefix
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForCleanUp(String tablePrefix) {
        // The table prefix is the only parameter.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.CLEAN_UP);
        executor.lsParameters.add(tablePrefix);
        return executor;
    }

    /**
     * Called to run shrinkWrappedCleanUp
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */         
    public Object shrinkWrappedCleanUp(shrinkWrapDbc dbc) throws KVException {
        String tablePrefix = (String)lsParameters.get(0);
        dbc.shrinkWrappedCleanUp(tablePrefix);
        return null;
    }
    
     /**
     * Get a configured ShrinkWrapSessionExecutor for unDiscoverHandle
     * @param walkerContext The ElfWalkerContext to add to
     * @param beginningHandle starting handle
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForUnDiscoverHandle(ElfWalkerContext walkerContext, String beginningHandle) {
        // The walker context comes first in this family, unlike the table-prefix operations, where
        // index 0 is always the prefix.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.UNDISCOVER_HANDLE);
        executor.lsParameters.add(walkerContext);
        executor.lsParameters.add(beginningHandle);
        return executor;
    }
    
    /**
     * Called to run unDiscoverHandle
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */     
    public Object shrinkWrappedUnDiscoverHandle(shrinkWrapDbc dbc) throws KVException {
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(0);
        String beginningHandle = (String)this.lsParameters.get(1);
        // The database method name lacks the shrinkWrapped prefix that the helper name has.
        dbc.unDiscoverHandle(walkerContext, beginningHandle);
        return null;
    }                      
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for GetUnmarkedInList
     * @param walkerContext
     * @param handles
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetUnmarkedInList(ElfWalkerContext walkerContext, List<String> handles) {
        // Add order here must stay walkerContext, handles.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.GET_UNMARKED_IN_LIST);
        executor.lsParameters.add(walkerContext);
        executor.lsParameters.add(handles);
        return executor;
    }
    
    /**
     * Called to run shrinkWrappedGetUnmarkedInList
     * @param dbc shrinkWrapDbc to run the method on
     * @return the unmarked handles of the list
     */     
    public List<String> shrinkWrappedGetUnmarkedInList(shrinkWrapDbc dbc) throws KVException {
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(0);
        List<String> handles = (List<String>)this.lsParameters.get(1);
        // The handle list is passed on as stored. An empty list goes through unchanged.
        return dbc.getUnmarkedInList(walkerContext, handles);
    }                      
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for getExportsOfClass
     * @param walkerContext
     * @param className
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForGetExportsOfClass(ElfWalkerContext walkerContext, String className) {
        // Add order here must stay walkerContext, className.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.GET_EXPORTS_OF_CLASS);
        executor.lsParameters.add(walkerContext);
        executor.lsParameters.add(className);
        return executor;
    }
    
    /**
     * Called to run getExportsOfClass
     * @param dbc shrinkWrapDbc to run the method on
     * @return the exports of the class
     */     
    public List<String> getExportsOfClass(shrinkWrapDbc dbc) throws KVException {
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(0);
        String className = (String)this.lsParameters.get(1);
        return dbc.getExportsOfClass(walkerContext, className);
    }                      
    
    /**
     * Get a configured ShrinkWrapSessionExecutor for cleanUpForAction
     * @param walkerContext
     * @return The configured ShrinkWrapSessionExecutor
     */    
    public static ShrinkWrapSessionExecutor getExecutorForCleanUpForAction(ElfWalkerContext walkerContext) {
        // The walker context is the only parameter.
        ShrinkWrapSessionExecutor executor = new ShrinkWrapSessionExecutor(METHOD.CLEAN_UP_FOR_ACTION);
        executor.lsParameters.add(walkerContext);
        return executor;
    }
    
    /**
     * Called to run cleanUpForAction
     * @param dbc shrinkWrapDbc to run the method on
     * @return null
     */     
    public Object shrinkWrappedCleanUpForAction(shrinkWrapDbc dbc) throws KVException {
        ElfWalkerContext walkerContext = (ElfWalkerContext)lsParameters.get(0);
        // The database call works by side effect, so the helper returns null.
        dbc.cleanUpForAction(walkerContext);
        return null;
    }                      

}
