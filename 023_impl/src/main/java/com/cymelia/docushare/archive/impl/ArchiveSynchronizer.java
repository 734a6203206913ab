/*
 * Keeps an archive repository's schema, labels, users and groups in line with a main repository,
 * both by full passes and by reacting to events raised on the main side. synchSchemas queues
 * class, property and display-sequence differences into one change list, commits it, then
 * reindexes and runs syncLabels. synchUsersAndGroups hands each principal missing on the archive
 * to syncThis, which recreates it, aligns its domain and recursively syncs group owners and
 * members. After startListener registers this object, doProcess routes each event type to the same
 * helpers. Entry points open fresh main and archive sessions and close them in finally, while
 * mainDSSession stays open for events and shared reads.
 */
package com.cymelia.docushare.archive.impl;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Implements DSListener so that doProcess receives the events queued on the named queue that
 * startListener creates. Data moves in one direction: main is read, and the changes are written to
 * the archive.
 */
public class ArchiveSynchronizer implements DSListener  {
    private Logger logger = null;
    /**
     * Main server and the credential that getMainSession reuses for every short-lived main
     * session. Neither is reassigned after construction.
     */
    private DSServer mainDSServer = null;
    private DSCredential mainDSCredential = null;
    /**
     * Archive server and credential. Unlike the main pair, getArchiveSession replaces both when a
     * session cannot be created, so their values can change over the object's lifetime.
     */
    private DSServer archiveDSServer = null;
    private DSCredential archiveDSCredential = null;
    /**
     * Supplies the RMI address and the admin domain, user name and password that getArchiveSession
     * uses to rebuild the archive connection. setBean can replace it at any time.
     */
    private DSArchivePropertyBean propertyBean = null;
    /**
     * Set through systemIsInAdminMode(boolean). While it is true, syncLabels and
     * syncClassesOnEvent sleep in five-second steps before doing any work.
     */
    private boolean systemIsInAdminMode = false;
    /**
     * Random value of at most 130 bits, written in base 32 (at most 26 characters), made once when
     * the class loads and shared by all instances. syncThis and syncUserNames set it as an archive
     * user's local password just before renaming that user, because changeLocalUsername takes the
     * password as its second argument.
     */
    private static String genericUserPassword=new BigInteger(130, new SecureRandom()).toString(32);
    /**
     * Long-lived main session opened in the constructor. It holds the event queue and the listener
     * registration, and several methods read classes, labels and objects through it instead of
     * through their own per-call main session.
     */
    DSSession mainDSSession =  null;

    /**
     * Stores both connections and the property bean, then opens mainDSSession at once. A failed
     * login to main therefore throws DSException from construction, while the archive is not
     * contacted until a sync method runs.
     */
    public ArchiveSynchronizer(DSServer mainDSServer, DSCredential mainDSCredential, 
        DSServer archiveDSServer, DSCredential archiveDSCredential,
        DSArchivePropertyBean propertyBean, Logger logger) throws DSException {  
        super();
        this.mainDSServer = mainDSServer;
        this.mainDSCredential = mainDSCredential;
        this.archiveDSServer = archiveDSServer;
        this.archiveDSCredential = archiveDSCredential;
        this.propertyBean = propertyBean;
        this.logger=logger;
        // This session is never closed by this class. stopListener only removes the listener from
        // it.
        mainDSSession = mainDSServer.createSession(mainDSCredential);
    }

    /**
     * Replaces the bean that getArchiveSession reads only on its recovery path. The stored archive
     * server and credential are left unchanged until the next failed session creation.
     */
    public void setBean(DSArchivePropertyBean propertyBean){
        this.propertyBean = propertyBean;      
    }
    
    /**
     * Returns a new session on every call, and the caller owns it and must close it. Because both
     * getters are synchronized on this instance, a main session and an archive session are never
     * being created at the same moment.
     */
    private synchronized DSSession getMainSession() throws DSException{
        return mainDSServer.createSession(mainDSCredential);
    }
    
    /**
     * Tries the stored server and credential first. On any exception it builds a new server from
     * the bean's RMI address, logs in with the bean's admin domain, user and password, takes the
     * admin user's credential from that admin session, stores both, and creates the session again.
     * Exceptions thrown during recovery go to the caller, and the first exception is logged only
     * as a fixed message.
     */
    private synchronized DSSession getArchiveSession() throws DSException{
        DSSession returnMe = null;
        try{
            returnMe = archiveDSServer.createSession(archiveDSCredential);
        }
        // recover if its failed
        catch (Exception e){
             logger.error("ArchiveSynchronizer.getArchiveSession: trying to recover from 'createSession' failure");
             // A new factory SPI builds the replacement server object, so the old archiveDSServer
             // reference is dropped.
             DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
             archiveDSServer = factorySPI.createServer(propertyBean.getRMIAddress());
             DSAdminSession archiveDocushareSession = archiveDSServer.createSession(propertyBean.getAdminDomainName(), 
                propertyBean.getAdminUserName(), propertyBean.getPassword()).getAdminSession(); 
             // The admin user's credential replaces archiveDSCredential, so later calls try this
             // credential first and skip recovery when it works.
             archiveDSCredential = archiveDocushareSession.getCredential(DSUser.admin_handle);
             // A failure in this second attempt propagates as is, with no further retry.
             returnMe = archiveDSServer.createSession(archiveDSCredential);
        }
        return returnMe;
    }
    
    /**
     * Full schema pass. It covers classes missing on the archive, properties missing or changed on
     * existing classes, and display sequences. One modifySchema call applies the whole list. A
     * DSException from that call is logged and ends the method without rethrowing, while
     * DSExceptions raised earlier are logged and rethrown. Reindexing and label sync happen only
     * after a successful commit of at least one change.
     */
    public void synchSchemas() throws DSException{
        DSSession mainSession = null;
        DSSession archiveDSSession = null;
        try{
            mainSession = getMainSession();
            
            // get a connection to the archive
            archiveDSSession = getArchiveSession();
            // Set by the first queued change. If it stays false, nothing is committed, reindexed
            // or relabelled, and the method only closes its sessions.
            boolean doModifySchema = false;  
            
            // here's the coup degras
           DSSchemaChangeList changeList = archiveDSSession.getAdminSession().makeSchemaChangeList();
           
           // for each class...
           DSClass mainClasses[] = mainDSSession.getDSClasses();
           // Classes come from mainDSSession in the order getDSClasses returns them. Each class
           // contributes at most one whole-class addition or at most one display-sequence edit,
           // plus any number of property edits.
           classLoop: for(int i=0; i < mainClasses.length; i++){
               DSClass mainClass = mainClasses[i];
               
                // add them if they don't exist
               DSClass archiveClass = archiveDSSession.getDSClass(mainClass.getName());
               // A class absent on the archive is queued whole from main's definition, so its
               // properties and display sequence are not compared separately and the loop moves to
               // the next class.
               if(archiveClass == null){
                   changeList.addNewClassChange(mainClass);
                   doModifySchema = true;
                   continue;
               }
               
               // for each propdesc...
               DSPropDesc[] mainPropDescs = mainClass.getPropDescs();
               for(int j=0; j < mainPropDescs.length; j++){
                   DSPropDesc mainPropDesc = mainPropDescs[j];
                   
                   // add it if it doesn't exist.
                   DSPropDesc archivePropDesc = archiveClass.getPropDesc(mainPropDesc.getName());
                   // A property missing on the archive class is queued as an addition. It passes
                   // through sanitizeAddedPropDesc, so the archive copy always has isRequired
                   // false, whatever main declares.
                   if(archivePropDesc == null){
                       changeList.addPropEditChange(mainClass.getName(), null,
                                new DSPropDesc[] { sanitizeAddedPropDesc(mainPropDesc) }, null); 
                       // set the flag to say we added a property
                       doModifySchema = true;                       
                   }
                   
                    // modify the propdescs if they are different...
                   else{   
                        // sanitize a copy of the changed propdesc
                        DSPropDesc sanitizedPropDesc = sanitizeModifiedPropDesc(mainPropDesc, archivePropDesc);
                        
                        // see if any of the basic values have changed
                        boolean propChanged = false;
                        // 1: integer
                        if ((archivePropDesc.getType() == 1) &&
                            (((DSIntegerPropDesc)archivePropDesc).getMinValue() != 
                                 ((DSIntegerPropDesc)sanitizedPropDesc).getMinValue() ||
                                 ((DSIntegerPropDesc)archivePropDesc).getMaxValue() != 
                                    ((DSIntegerPropDesc)sanitizedPropDesc).getMaxValue())){
                                    // The sanitized copy holds the wider of the two ranges, so a
                                    // difference here means main extends the archive's range. For
                                    // example, archive 0..100 against main 10..200 gives a
                                    // sanitized 0..200, whose maximum differs and marks the
                                    // property.
                                    propChanged = true;
                        }
                        // 2: float
                        if ((archivePropDesc.getType() == 2) &&
                            (((DSFloatPropDesc)archivePropDesc).getMinValue() != 
                                 ((DSFloatPropDesc)sanitizedPropDesc).getMinValue() ||
                                 ((DSFloatPropDesc)archivePropDesc).getMaxValue() != 
                                    ((DSFloatPropDesc)sanitizedPropDesc).getMaxValue())){
                                    // Same widening rule for float bounds. The values are compared
                                    // with !=, so any difference in either bound after widening
                                    // marks the property.
                                    propChanged = true;
                        }
                        // 23: long integer
                        if ((archivePropDesc.getType() == 23) &&
                            (((DSLongIntegerPropDesc)archivePropDesc).getMinValue() != 
                                 ((DSLongIntegerPropDesc)sanitizedPropDesc).getMinValue() ||
                                 ((DSLongIntegerPropDesc)archivePropDesc).getMaxValue() != 
                                    ((DSLongIntegerPropDesc)sanitizedPropDesc).getMaxValue())){
                                    // Same widening rule for long integer bounds, which are read
                                    // through DSLongIntegerPropDesc.
                                    propChanged = true;
                        }
                        
                        // These three flags are copied from main unchanged by
                        // sanitizeModifiedPropDesc, so a change on main in either direction marks
                        // the property.
                        if (archivePropDesc.isBasicIdentifier() != sanitizedPropDesc.isBasicIdentifier()){
                            propChanged = true;
                        }
                        if (archivePropDesc.isMultiValued() != sanitizedPropDesc.isMultiValued()){
                            propChanged = true;
                        }
                        if (archivePropDesc.isReadOnly() != sanitizedPropDesc.isReadOnly()){
                            propChanged = true;
                        }

                        // special case menus (type 20) for additional items
                        if (archivePropDesc.getType() == 20 &&
                            ((DSMenuPropDesc)archivePropDesc).getMenuItems().length !=
                            ((DSMenuPropDesc)sanitizedPropDesc).getMenuItems().length) {
                            // Only the item count is compared. Because the sanitized items are the
                            // union of main's and the archive's items, the count grows only when
                            // main has an item the archive lacks. For example, archive {A,B} and
                            // main {B,C} merge to three items and trigger an edit, while a removal
                            // or reordering on main leaves the count, and so the archive,
                            // unchanged.
                            propChanged = true;
                        }

                        // String size and visibility are written into the sanitized copy but are
                        // not compared, so a change to only those does not queue an edit. When an
                        // edit is queued, the whole archive descriptor is replaced by the
                        // sanitized one.
                        if (propChanged){
                            doModifySchema = true;
                            changeList.addPropEditChange(mainClass.getName(), 
                                new DSPropDesc[] { sanitizedPropDesc }, null, null);                      
                        }
                        
                   } 
               
               } // end for each propdesc
               
               // get the display sequences
               DSDisplaySequence[] mainDS = mainClass.getDisplaySequence();
               // Display sequences are checked after all properties of the class. The three
               // branches below queue at most one edit-class change per class, copying main's
               // other class attributes into it.
               DSDisplaySequence[] archiveDS = archiveClass.getDisplaySequence();

               // reset them to null
                     // if main is null but archive is not
               if(mainDS == null && archiveDS != null){
                   changeList.addEditClassChange(mainClass.getName(), 
                    mainClass.isInstantiable(), 
                    mainClass.getSourceLinkTypes(), 
                    mainClass.getDestinationLinkTypes(), 
                    mainClass.getContainerDestinationFor(), 
                    mainClass.isCloneable(), 
                    null,  
                    true, 
                    mainClass.canBeRecord(), 
                    mainClass.isContentIndexable());
                  doModifySchema = true;
               }
                
               // set them if they are different
               else if(mainDS != null){
                   // A missing archive sequence or a length difference replaces the whole sequence
                   // with main's. The continue skips the pairwise check, which would otherwise
                   // index archiveDS past its end when main's sequence is longer.
                   if(archiveDS == null || (mainDS.length != archiveDS.length)){
                       changeList.addEditClassChange(mainClass.getName(), 
                        mainClass.isInstantiable(), 
                        mainClass.getSourceLinkTypes(), 
                        mainClass.getDestinationLinkTypes(), 
                        mainClass.getContainerDestinationFor(), 
                        mainClass.isCloneable(), 
                        mainDS, 
                        false, 
                        mainClass.canBeRecord(), 
                       mainClass.isContentIndexable());
                      doModifySchema = true;
                       // This plain continue sits outside any inner loop, so it moves to the next
                       // class.
                       continue;
                   }
                   
                   // check for differences in the display sequence
                   boolean same = true;
                   // Lengths are equal here, so elements are compared pairwise with equals. The
                   // first mismatch queues one replacement and stops the scan. For example,
                   // [a,b,c] against [a,x,c] queues one edit at k=1 and skips the check of c.
                   for(int k=0; k < mainDS.length; k++){
                       if(!mainDS[k].equals(archiveDS[k])){
                           changeList.addEditClassChange(mainClass.getName(), 
                                mainClass.isInstantiable(), 
                                mainClass.getSourceLinkTypes(), 
                                mainClass.getDestinationLinkTypes(), 
                                mainClass.getContainerDestinationFor(), 
                                mainClass.isCloneable(), 
                                mainDS, 
                                false, 
                                mainClass.canBeRecord(), 
                               mainClass.isContentIndexable());
                          doModifySchema = true;
                          break;
                       }
                   }
               }

           } // end for each class
           
           // log the analysis
            logger.trace("ArchiveSynchronizer.synchSchemas: analyized the two schemas.  Should I commit a change?: " + doModifySchema);
                
            // actually modify the archive
            if(doModifySchema){
                // commit the change to the repository
                DSAdminSession as = archiveDSSession.getAdminSession();
                // A DSException from the commit is logged with its error code and returns at once,
                // skipping both the reindex and syncLabels. The finally block still closes both
                // sessions.
                try{
                    as.modifySchema(changeList);
                    logger.trace("ArchiveSynchronizer.synchSchemas: did the schemas.  Now do the labels and indexes");
                }
                // handle problems wiling changes
                catch(DSException dse){
                    logger.error("ArchiveSynchronizer.synchSchemas: Got this exception preparinng to synchronize schemas:" + 
                        dse.getClass().getName() + " with the message: " + 
                        dse.getMessage() + " with this error number: " + dse.getErrorCode());
                    dse.printStackTrace();
                    return;
                }

                // trigger the search index rebuild once the index is no longer busy (state 2)
                try{
                    // Sleeps five seconds before every status check and leaves the loop once the
                    // state is anything other than 2, or when the sleep is interrupted. At least
                    // one five-second pause always comes before rebuildSearchIndex. There is no
                    // upper bound on how many times the loop runs.
                    while (true) {
                        try {
                            Thread.currentThread().sleep(5000);
                        } catch (Exception e) {
                             break;
                        }
                        DSReindexAllStatus status = as.rebuildSearchIndexStatus();
                        if (status.getstate() != 2) break;
                    }
                    // A failure while polling or starting the rebuild is logged and swallowed, so
                    // label sync still runs after a committed schema change.
                    as.rebuildSearchIndex();
                }
                catch(Exception e2){
                    logger.error("ArchiveSynchronizer.synchSchemas: Got this exception dealing with the search subsystem in rebuildSearchIndex.  Continuing with no error: " + 
                        e2.getClass().getName() + " with the message: " + 
                        e2.getMessage());
                }
                // syncLabels opens its own pair of sessions while this method's pair is still
                // open. It also waits while systemIsInAdminMode is true, which can hold this
                // method up before its finally runs.
                syncLabels();
                logger.trace("ArchiveSynchronizer.synchSchemas: all done");   
            }
                    
        }
        catch(DSException e){
            logger.error("ArchiveSynchronizer.synchSchemas: Got this exception synchronizing schemas: " + e.getClass().getName() + 
                " with the message: " + e.getMessage());
            // DSExceptions from the analysis, such as failed class lookups, reach the caller after
            // logging. The commit failure above does not, because it returns earlier.
            throw e;
        }
        finally{
            // Each close has its own try with an empty catch, so a failure closing the main
            // session does not stop the archive session from being closed.
            if (mainSession != null) 
                try { mainSession.close(); } 
                catch (DSException e) { } 
            if (archiveDSSession != null) 
                try { archiveDSSession.close(); } 
                catch (DSException e) { } 

        }
    }
    
    // starts the listener for all the events of interest
    public void startListener(){
        // Creates the 'dsarchive' queue on mainDSSession for six event types, each a distinct
        // power of two and each one handled by doProcess, then registers this object on it. A
        // DSException from either step is logged and swallowed, so the caller gets no sign that
        // events will not arrive.
        try{
            mainDSSession.createNamedEventQueue("dsarchive", 
            new int[]{ 
                4096,       // classes changed
                8192,       // class label changed
                32,         // object property changed
                4,          // object created
                2048,       // link changed
                67108864    // change user
            }); 
            // Registration comes after queue creation because the listener is attached to the
            // queue by its name.
            mainDSSession.addEventListener(this, "dsarchive");
        }
        catch(DSException e){
            logger.error("ArchiveSynchronizer.startListener: got this exception either trying to declare the queue or to add a listener to the queue: " + e.getClass().getName() + 
                " with message: " + e.getMessage());
        }  
    } 

    // stops the listener
    void stopListener(){
        try{
            // Only the listener registration is removed. mainDSSession stays open, and the queue
            // is not touched here.
            mainDSSession.removeEventListener(this);
        }    
        catch(DSException e){
            logger.error("ArchiveSynchronizer.stopListener: got this exception trying to remove the listener: " + e.getClass().getName() + 
                " with message: " + e.getMessage());
        }        
    }
    
    /**
     * While set to true, syncLabels and syncClassesOnEvent poll every five seconds before
     * starting. An interrupt during the sleep ends that wait early.
     */
    public void systemIsInAdminMode(boolean adminState){
        systemIsInAdminMode = adminState;
    }
    
    /**
     * Full principal pass. It lists every User and Group handle on main and on the archive, then
     * gives main's handles and the archive's set to the private overload, which syncs only the
     * handles the archive lacks. Objects are fetched with NO_PROPERTIES, so only handles are used.
     * DSExceptions are logged and rethrown, and both sessions close in finally.
     */
    public void synchUsersAndGroups() throws DSException{
        // sync the users
        DSSession mainSession = null;
        DSSession archiveDSSession = null;
        try{
            mainSession = getMainSession();
            // Users are added to the list before groups, so the overload visits all missing users
            // before any missing group.
            ArrayList userGroupHandles = new ArrayList();
            DSObjectIterator allUsers = mainSession.instances("User", DSSelectSet.NO_PROPERTIES);
            while(allUsers.hasNext())
                userGroupHandles.add(allUsers.nextObject().getHandle());
            DSObjectIterator allGroups = mainSession.instances("Group", DSSelectSet.NO_PROPERTIES);
            while(allGroups.hasNext())
                userGroupHandles.add(allGroups.nextObject().getHandle());
            archiveDSSession = getArchiveSession();
            // Archive users and groups go into one HashSet, and the overload tests each main
            // handle against it.
            HashSet archivePrincipals = new HashSet();        
            DSObjectIterator allArchiveUsers = archiveDSSession.instances("User", DSSelectSet.NO_PROPERTIES);
            while(allArchiveUsers.hasNext())
                archivePrincipals.add(allArchiveUsers.nextObject().getHandle());
            DSObjectIterator allArchiveGroups = archiveDSSession.instances("Group", DSSelectSet.NO_PROPERTIES);
            while(allArchiveGroups.hasNext())
                archivePrincipals.add(allArchiveGroups.nextObject().getHandle());
            // The list becomes a typed DSHandle array whose size matches the list, so no trailing
            // null entries are left.
            synchUsersAndGroups(mainSession, archiveDSSession, (DSHandle[]) userGroupHandles.toArray(new DSHandle[userGroupHandles.size()]),
                archivePrincipals);
        }
        catch(DSException e){
                logger.error("ArchiveSynchronizer.synchUsersAndGroups: Got this exception discovering groups and users to do a sync: " + e.getClass().getName() + 
                " with the message: " + e.getMessage());
            throw e;
        }
        finally{
            if (mainSession != null) 
                try { mainSession.close(); } 
                catch (DSException e) { } 
            if (archiveDSSession != null) 
                try { archiveDSSession.close(); } 
                catch (DSException e) { } 

        }
    }    
    
    /**
     * Removes four properties from a principal's property set and sets 'space' to a single blank.
     * syncThis applies it to the prototype of every missing user or group before recreating it on
     * the archive.
     */
    public static void cleanupPrototype(DSProperties proto){
            proto.removeProperty("isInteractEnabled");
            proto.removeProperty("isRMEnabled");
            proto.removeProperty("isRecord");
            proto.removeProperty("isRoot");
            // The value is a one-character string holding a blank, not an empty string.
            proto.setPropValue("space", " "); 
    }
    
    /**
     * Returns as soon as the archive server lists mainDomain among getDomainNames(false).
     * Otherwise it adds the domain through the archive session's implementation class, so the
     * archive session must be a DSSessionImpl or the cast throws ClassCastException.
     */
    private void syncDomains(String mainDomain, DSSession mainSession, DSSession archiveDSSession) throws DSException{
        String archiveDomains[] = archiveDSSession.getServer().getDomainNames(false);       
        // Names are matched with equals, so the match is exact and case-sensitive. A domain that
        // differs only in case is treated as missing and added.
        for(int i=0; i < archiveDomains.length; i++){
            if(archiveDomains[i].equals(mainDomain))
                return;                
        }
        if (logger.isTraceEnabled()) logger.trace("syncDomains: about to sync this domain from main to archive: " + mainDomain);
        try{
            ((DSSessionImpl)archiveDSSession).addDomainForArchiving401(mainDomain);
        }
        catch(Exception e3){ throw e3; }
        if (logger.isTraceEnabled()) logger.trace("syncDomains: successfully create this domain on archive: " + mainDomain);
    }
    
    // recursive function to sync only these handles
    public void syncThis(DSSession mainSession, DSSession archiveDSSession, DSHandle handle) throws DSException{
         // Brings one principal on the archive in line with main. It recreates the principal if it
         // is absent and aligns its domain. For a group, it also adds the missing members, syncing
         // each one recursively first, and removes the extra ones. Users stop after the domain
         // step. The callers pass the sessions in and close them, and this method never closes a
         // session.
         if (logger.isTraceEnabled()) logger.trace("syncThis: doing this handle: " + handle);
         DSObject theArchiveObject = null;
         try{         
            // Any DSException from this lookup is taken to mean the object is missing.
            // theArchiveObject stays null, and that null drives recreation below.
            theArchiveObject = archiveDSSession.getObject(handle, DSSelectSet.NO_PROPERTIES);
         }
         catch(DSException e){
             // doesn't exist on the other side, continue below with this object
             if (logger.isTraceEnabled()) logger.trace("syncThis: The following object doesn't exist and must be synched: " + handle);
         }
         // if its a guest, the system already exists.  Stop and return
        if (handle.equals(mainDSSession.getServer().guest_handle()) ||
            handle.equals(mainDSSession.getServer().all_users_handle()) || 
            handle.equals(mainDSSession.getServer().registered_users_handle()) || 
            handle.equals(mainDSSession.getServer().minimum_users_handle()) || 
            handle.equals(mainDSSession.getServer().all_but_readonly_users_handle())){
            // The built-in handles come from mainDSSession's server, and this check runs after the
            // archive lookup, so a built-in principal still costs one archive read before the
            // method returns.
            if (logger.isTraceEnabled()) logger.trace("syncThis: no need to sync guest, all users, all registered users, readonly users, or all but readonly users");
            return;
        }  
        // The main object is read through the long-lived mainDSSession, not the mainSession
        // argument. Its property set becomes the prototype used for recreation.
        DSObject theMainObject = mainDSSession.getObject(handle, DSSelectSet.NO_PROPERTIES);
        
        // The domain is synced for every principal that is not built in, whether or not it exists
        // on the archive. This runs before any recreation, so a recreated principal's domain is
        // already present on the archive.
        DSProperties proto = theMainObject.toProperties();

        // sync the domain
        syncDomains((String) proto.getPropValue("domain"), mainSession, archiveDSSession);
        // if the object doesn't exist on the archive side then we'll have to recreate it
         if(theArchiveObject == null){
            theMainObject = mainDSSession.getObject(handle, DSSelectSet.NO_PROPERTIES);
            // remote_DN is removed and both quota values are set to -1 before the shared cleanup.
            // These edits happen only on the prototype, not on main's object.
            proto.removeProperty("remote_DN");
            proto.removeProperty("remote_DN");
            proto.setPropValue("contentSizeMBQuota", -1);
            proto.setPropValue("docCountQuota", -1);
            // The prototype is cleaned after the quota edits, and only then passed to recreateUser
            // or recreateGroup.
            cleanupPrototype(proto);
            // there are special recreation calls for users
            if(theMainObject.isTypeOf("User")){
                if (logger.isTraceEnabled()) logger.trace("syncThis: recreating this user: " + handle);
                // sanitize a user that might already exist
                DSHandle archiveUserHandle = archiveDSSession.lookupUser(((String)proto.getPropValue("domain")),
                    (String)proto.getPropValue("username"));
                // found another user with that name
                if(archiveUserHandle != null){
                    // Another archive user already holds this domain and username, under a
                    // different handle, because the lookup by main's handle found nothing. It is
                    // renamed to its username plus '/' plus its own handle.
                    DSUser archiveUser = (DSUser)archiveDSSession.getObject(archiveUserHandle, DSSelectSet.NO_PROPERTIES);
                    
                    // tack on /<handle of the existing archive user>
                    String newName = ((String)proto.getPropValue("username")) + "/" + archiveUser.getHandle();
                    // If the new name is taken too, the current time in milliseconds is appended,
                    // with no further check. For example, 'reports' held by archive handle H
                    // becomes 'reports/H', or 'reports/H' followed by the millisecond count.
                    if(archiveDSSession.lookupUser(((String)proto.getPropValue("domain")),
                        newName) != null){
                        // if that didn't work, tack on the time tick.
                        newName = newName + Long.toString(System.currentTimeMillis());                                  
                    }
                    if (logger.isTraceEnabled()) logger.trace("syncThis: user exists on the archive side (domain: " + (String) proto.getPropValue("domain") + 
                        "; username: " + (String) proto.getPropValue("username") + 
                        ").  We're in The AR 8227 Zone.  Renaming the user to " + newName);                       

                    // changeLocalUsername takes a password, so the colliding user's password is
                    // first set to genericUserPassword. The renamed user keeps that password
                    // afterwards.
                    archiveUser.changeLocalPassword(genericUserPassword);
                    archiveUser.changeLocalUsername(newName, genericUserPassword);
                }
                
                // okay, now we have one
                proto.setPropValue("password", new BigInteger(130, new SecureRandom()).toString(32));
                ((DSSessionSpecial)archiveDSSession).recreateUser(handle, proto);                               
                // Each recreated user gets a new random password, not main's, because the
                // prototype's password is overwritten just above. recreateUser is given main's
                // handle, and group syncing later fetches members from the archive by that same
                // handle. Users return here because they have no membership step, and their domain
                // comes from the prototype.
                return;
            }
            else if(theMainObject.isTypeOf("Group")){
                 // get the group owner to assure that they exist before recreating the group
                DSLoginPrincipal owner = theMainObject.getOwner(DSSelectSet.NO_PROPERTIES);
                // The owner is synced before the group because recreateGroup takes the owner's
                // handle. An owner that is itself a missing principal is recreated through the
                // same recursion.
                if (logger.isTraceEnabled()) logger.trace("syncThis: Assuring that the new group's owner exists before creating it.  New group: " + handle + ", owner: " + owner.getHandle());
                syncThis(mainSession, archiveDSSession, owner.getHandle());
                if (logger.isTraceEnabled()) logger.trace("syncThis: recreating this group: " + handle);
                ((DSSessionSpecial)archiveDSSession).recreateGroup(handle, proto, owner.getHandle(), null);
            }
         }

        // okay, its there now.  remaining work deals with existing objects on the archive side
        if(theArchiveObject == null)
            theArchiveObject = archiveDSSession.getObject(handle, DSSelectSet.NO_PROPERTIES);
            
        // first bring the domain in line with main
        if(!theArchiveObject.get("domain").equals(theMainObject.get("domain"))){
            // Recreated or not, the archive principal gets main's domain whenever the two values
            // differ. The cast chooses the DSUser or DSGroup setDomain according to the archive
            // object's type.
            if(theArchiveObject.isTypeOf("User"))
                ((DSUser)theArchiveObject).setDomain((String)theMainObject.get("domain"));
            else
                ((DSGroup)theArchiveObject).setDomain((String)theMainObject.get("domain"));
        }
        // nothings left for users, leave
        if(theArchiveObject.isTypeOf("User"))
            return;
        
        // synch the groups
        HashSet archiveMemberHandles = new HashSet();
        // From here on only groups remain. Both member sets hold handles rebuilt from class name
        // and index, so the two sides are compared on handles built the same way.
        if (logger.isTraceEnabled()) logger.trace("syncThis: getting members of " + theMainObject.getHandle() + " and of " + theArchiveObject.getHandle());
        DSObjectIterator mainMembers = ((DSGroup)theMainObject).getMembers(DSSelectSet.NO_PROPERTIES);
        DSObjectIterator archiveMembers = ((DSGroup)theArchiveObject).getMembers(DSSelectSet.NO_PROPERTIES);
        // The archive's current members are collected once, before any additions are made.
        while(archiveMembers.hasNext()){
            DSObject archiveObject = archiveMembers.nextObject();
            DSHandle shortArchiveHandle = new DSHandle(archiveObject.getHandle().getClassName(), archiveObject.getHandle().getIndex());
            archiveMemberHandles.add(shortArchiveHandle);
        }
        // check for main's members to add
        while(mainMembers.hasNext()){
            // Each main member missing from the archive group is synced first, which can recreate
            // it or fix its domain, and for a subgroup its own members. It is then fetched from
            // the archive by the same handle and added. For example, a missing subgroup S of group
            // G gets S created and filled before S is added to G.
            DSObject nextMainPrincipal = mainMembers.nextObject();
            DSHandle nextMainHandle = new DSHandle(nextMainPrincipal.getHandle().getClassName(), nextMainPrincipal.getHandle().getIndex());
            if(! archiveMemberHandles.contains(nextMainHandle)){
                if (logger.isTraceEnabled()) logger.trace("syncThis: next member of the group that needs to be added is: " + nextMainHandle);
                syncThis(mainSession, archiveDSSession, nextMainHandle);  
                if(theArchiveObject.isTypeOf("Group")){
                    DSObject newArchiveObject = archiveDSSession.getObject(nextMainHandle, DSSelectSet.NO_PROPERTIES);
                    ((DSGroup)theArchiveObject).addMember((DSPrincipal)newArchiveObject);
                }
            }            
        }
        
        // check for archive's members to remove
        HashSet mainMemberHandles = new HashSet();
        // reset rewinds main's member iterator so the same members can be read a second time to
        // build the comparison set for removals.
        mainMembers.reset();
        while(mainMembers.hasNext()){
            DSObject mainObject = mainMembers.nextObject();
            DSHandle shortMainHandle = new DSHandle(mainObject.getHandle().getClassName(), mainObject.getHandle().getIndex());
            mainMemberHandles.add(shortMainHandle);
        }
        // Archive members are fetched again because the add pass above may have grown the list.
        // Members that were just added are in mainMemberHandles, so they are kept.
        archiveMembers = ((DSGroup)theArchiveObject).getMembers(DSSelectSet.NO_PROPERTIES);
        while(archiveMembers.hasNext()){
            DSObject nextArchivePrincipal = archiveMembers.nextObject();
            DSHandle nextArchiveHandle = new DSHandle(nextArchivePrincipal.getHandle().getClassName(), nextArchivePrincipal.getHandle().getIndex());
            // An archive member that main's group does not list is removed from the archive group.
            // The member itself stays on the archive.
            if(! mainMemberHandles.contains(nextArchiveHandle)){
                if (logger.isTraceEnabled()) logger.trace("syncThis: next member of the group that needs to be removed is: " + nextArchiveHandle);
                if(theArchiveObject.isTypeOf("Group"))
                    ((DSGroup)theArchiveObject).removeMember((DSPrincipal)nextArchivePrincipal);
            }
        }
    }
    
    
    // label and help lookups that return null instead of throwing
    private String getLabel(DSClass c, Locale l){
       // Each wrapper below turns any exception from its lookup into null. syncLabels then treats
       // a failing lookup like a missing label: null on main skips the copy, and null on the
       // archive forces it.
       try{
        return c.getLabel(l);
       }
       catch(Exception e){ return null;}
    }
    private String getLabelPlural(DSClass c, Locale l){
       try{
        return c.getLabelPlural(l);
       }
       catch(Exception e){ return null;}
    }
    private String getPropLabel(DSClass c, String s, Locale l){
        // Property labels are looked up by property name within the given class.
        try{
        return c.getPropLabel(s, l);
       }
       catch(Exception e){ return null;}
    }
    private String getPropHelpText(DSClass c, String s, Locale l){
        try{
        return c.getPropHelpText(s, l);
       }
       catch(Exception e){ return null;}
    }
    private String getTrueLabel(DSClass c, String s, Locale l){
        // True and false labels are looked up for a named property. syncLabels calls them only for
        // properties of type 3.
        try{
        return c.getTrueLabel(s, l);
       }
       catch(Exception e){ return null;}
    }
    private String getFalseLabel(DSClass c, String s, Locale l){
        try{
        return c.getFalseLabel(s, l);
       }
       catch(Exception e){ return null;}
    }        
    private String getMenuDescLabel(DSClass c, String s, String i, Locale l){
        // Menu labels are keyed by property name and menu item together.
        try{
        return c.getMenuDescLabel(s, i, l);
       }
       catch(Exception e){ return null;}
    }   
    private String getLinkTypeLabel(DSSession s, String linkName, Locale l){
       // Link lookups go through a session rather than a class, so syncLabels passes mainDSSession
       // for one side and the archive session for the other.
       try{
        return s.getLinkTypeLabel(linkName, l);
       }
       catch(Exception e){ return null;}
    }
    private String getLinkLabel(DSSession s, String linkName,boolean b, Locale l){
       // The boolean selects one of two label forms per link type, and syncLabels copies both
       // forms, true first and then false.
       try{
        return s.getLinkLabel(linkName, b, l);
       }
       catch(Exception e){ return null;}
    }
    private String getLinkHelp(DSSession s, String linkName,boolean b, Locale l){
       try{
        return s.getLinkHelp(linkName, b, l);
       }
       catch(Exception e){ return null;}
    }

    
    private void syncLabels(){
        // Copies class, plural, property, help, boolean, menu-item and link labels from main to
        // the archive for every label language main reports. A value is written only when main has
        // one and the archive's value is missing or different, so this pass never clears an
        // archive label. DSExceptions are logged and swallowed, and callers get no failure signal.
        DSSession mainSession = null;
        DSSession archiveDSSession = null;
        try{
            // Waits before opening any session, so no sessions are held while the system is in
            // admin mode.
            while(systemIsInAdminMode){
                try{
                    Thread.currentThread().sleep(5000);
                }
                catch(InterruptedException e){ break; }
            }
            
            mainSession = getMainSession();
            // get a connection to the archive
            archiveDSSession = getArchiveSession();
          // for each class...
           DSClass mainClasses[] = mainDSSession.getDSClasses();
           // Classes and languages are read from mainDSSession. The class list is read once and
           // reused for every language.
           String labelLanguages[] = mainDSSession.getLabelLanguages();
           // for each label language...
           for(int i=0; i < labelLanguages.length; i++){
                String country = "";
                // Tags are split on '_' or '-': 'en_US' and 'en-US' both give Locale('en','US'),
                // 'fr' gives Locale('fr',''), and tokens after the second are ignored. An empty
                // tag makes nextToken throw NoSuchElementException, which the DSException catch
                // below does not handle.
                StringTokenizer token = new StringTokenizer(labelLanguages[i], "_-");
                String language = token.nextToken();
                if(token.hasMoreTokens())
                    country = token.nextToken();
                Locale locale = new Locale(language, country);
                   // for each class...
                   for(int j=0; j < mainClasses.length; j++){
                       DSClass mainClass = mainClasses[j];
                       // The archive class is looked up by main's class name. Every label write
                       // below goes to the archive session, which is cast directly to
                       // DSAdminSession.
                       DSClass archiveClass = archiveDSSession.getDSClass(mainClass.getName());
                       // Each condition calls the wrapper again inside equals and again for the
                       // value it writes, so the main label is read up to three times per copy.
                       if((getLabel(mainClass, locale) != null) && (getLabel(archiveClass, locale) == null ||
                                !(getLabel(mainClass, locale).equals(getLabel(archiveClass, locale)))))
                                ((DSAdminSession)archiveDSSession).setClassLabel(archiveClass.getName(), locale, getLabel(mainClass, locale));
                       if((getLabelPlural(mainClass, locale) != null) && (getLabelPlural(archiveClass, locale) == null ||
                                !(getLabelPlural(mainClass, locale).equals(getLabelPlural(archiveClass, locale)))))
                                ((DSAdminSession)archiveDSSession).setClassLabelPlural(archiveClass.getName(), locale, getLabelPlural(mainClass, locale));
                       
                       // for each propdesc...
                       DSPropDesc[] mainPropDescs = mainClass.getPropDescs();
                       for(int k=0; k < mainPropDescs.length; k++){
                           DSPropDesc mainPropDesc = mainPropDescs[k];
                           // The full name, not the short name, is the key for every
                           // property-level lookup and write in this loop.
                           String fullPropDescName =  mainPropDescs[k].getFullName();
                           if((getPropLabel(mainClass, fullPropDescName, locale) != null) && (getPropLabel(archiveClass, fullPropDescName, locale) == null || 
                                !(getPropLabel(mainClass, fullPropDescName, locale).equals(getPropLabel(archiveClass, fullPropDescName, locale)))))
                                ((DSAdminSession)archiveDSSession).setPropLabel(fullPropDescName, locale, getPropLabel(mainClass, fullPropDescName, locale));
                           if((getPropHelpText(mainClass, fullPropDescName, locale) != null) &&  (getPropHelpText(archiveClass, fullPropDescName, locale) == null || 
                                !(getPropHelpText(mainClass, fullPropDescName, locale).equals(getPropHelpText(archiveClass, fullPropDescName, locale)))))
                                ((DSAdminSession)archiveDSSession).setPropHelp(fullPropDescName, locale, getPropHelpText(mainClass, fullPropDescName, locale));
                            // 3: boolean
                            if(mainPropDesc.getType() == 3){
                                // The type test uses main's descriptor, so boolean labels are
                                // copied only for properties that are boolean on main.
                                if((getTrueLabel(mainClass, fullPropDescName, locale) != null) && (getTrueLabel(archiveClass, fullPropDescName, locale) == null || 
                                        !(getTrueLabel(mainClass, fullPropDescName, locale).equals(getTrueLabel(archiveClass, fullPropDescName, locale)))))
                                        ((DSAdminSession)archiveDSSession).setTrueLabel(fullPropDescName, locale, getTrueLabel(mainClass, fullPropDescName, locale));
                                if((getFalseLabel(mainClass, fullPropDescName, locale) != null) && (getFalseLabel(archiveClass, fullPropDescName, locale) == null || 
                                        !(getFalseLabel(mainClass, fullPropDescName, locale).equals(getFalseLabel(archiveClass, fullPropDescName, locale)))))
                                        ((DSAdminSession)archiveDSSession).setFalseLabel(fullPropDescName, locale, getFalseLabel(mainClass, fullPropDescName, locale));
                            }
                            // 20: menu
                            if(mainPropDesc.getType() == 20){
                                // Only main's menu items are visited, so labels for items that
                                // exist only on the archive are left as they are.
                                String menuItems[] = ((DSMenuPropDesc)mainPropDesc).getMenuItems();
                                for(int m=0; m < menuItems.length; m++){
                                    String menuItem = menuItems[m];
                                    if((getMenuDescLabel(mainClass, fullPropDescName, menuItem, locale) != null) && (getMenuDescLabel(archiveClass, fullPropDescName, menuItem, locale) == null || 
                                            !(getMenuDescLabel(mainClass, fullPropDescName, menuItem, locale).equals(getMenuDescLabel(archiveClass, fullPropDescName, menuItem, locale)))))
                                            ((DSAdminSession)archiveDSSession).setMenuDescLabel(fullPropDescName, menuItem, locale, getMenuDescLabel(mainClass, fullPropDescName, menuItem, locale));
                                }
                            }
                       }
                   } // end for each class
                   
                   // handle the link labels, link type labels and link help
                   DSLinkDesc[] linkDescs = mainDSSession.getLinkDescs();
                   // Link labels are handled once per language, after all classes. Each link type
                   // can receive up to five writes: its type label, and a label and a help text in
                   // each of the true and false forms.
                   for(int j=0; j < linkDescs.length; j++){
                       String linkName = linkDescs[j].getLinkType();
                        if((getLinkTypeLabel(mainDSSession, linkName, locale) != null) && (getLinkTypeLabel(archiveDSSession, linkName, locale) == null || 
                                    !(getLinkTypeLabel(mainDSSession, linkName, locale).equals(getLinkTypeLabel(archiveDSSession, linkName, locale)))))    
                                    ((DSAdminSession)archiveDSSession).setLinkTypeLabel(linkName, locale, getLinkTypeLabel(mainDSSession, linkName, locale));    
                        if((getLinkLabel(mainDSSession, linkName, true, locale) != null) &&(getLinkLabel(archiveDSSession, linkName, true, locale) == null || 
                                !(getLinkLabel(mainDSSession, linkName, true, locale).equals(getLinkLabel(archiveDSSession, linkName, true, locale)))))
                                ((DSAdminSession)archiveDSSession).setLinkLabel(linkName, true, locale, getLinkLabel(mainDSSession, linkName, true, locale));    
                        if((getLinkLabel(mainDSSession, linkName, false, locale) != null) &&  (getLinkLabel(archiveDSSession, linkName, false, locale) == null || 
                                !(getLinkLabel(mainDSSession, linkName, false, locale).equals(getLinkLabel(archiveDSSession, linkName, false, locale)))))
                                ((DSAdminSession)archiveDSSession).setLinkLabel(linkName, false, locale, getLinkLabel(mainDSSession, linkName, false, locale));        
                        if((getLinkHelp(mainDSSession, linkName, true, locale) != null) &&  (getLinkHelp(archiveDSSession, linkName, true, locale) == null || 
                                !(getLinkHelp(mainDSSession, linkName, true, locale).equals(getLinkHelp(archiveDSSession, linkName, true, locale)))))
                                ((DSAdminSession)archiveDSSession).setLinkHelp(linkName, true, locale, getLinkHelp(mainDSSession, linkName, true, locale)); 
                        if((getLinkHelp(mainDSSession, linkName, false, locale) != null) &&  (getLinkHelp(archiveDSSession, linkName, false, locale) == null || 
                                !(getLinkHelp(mainDSSession, linkName, false, locale).equals(getLinkHelp(archiveDSSession, linkName, false, locale)))))
                                ((DSAdminSession)archiveDSSession).setLinkHelp(linkName, false, locale, getLinkHelp(mainDSSession, linkName, false, locale));                                                
                    }
           } // end for each label language
                
        }
        catch(DSException e){
            logger.error("ArchiveSynchronizer.syncLabels: Got this exception synching labels: " + e.getClass().getName() + 
                " with the message: " + e.getMessage());
        }
        finally{
            if (mainSession != null) 
                try { mainSession.close(); } 
                catch (DSException e) { } 
            if (archiveDSSession != null) 
                try { archiveDSSession.close(); } 
                catch (DSException e) { } 

        }
    }
    
    /**
     * The event is not inspected. Every label change triggers a full syncLabels pass over all
     * languages, classes and links.
     */
    private void syncLabelChange(DSClassEvent classEvent){
        // just sync them all!
        syncLabels();
    }
    
    private void syncUserNames(DSHandle handle){
        // Copies main's username onto the archive user with the same handle. It first sets the
        // archive user's password to genericUserPassword because changeLocalUsername takes it. A
        // DSException is logged with the handle and swallowed.
        DSSession mainSession = null;
        DSSession archiveDSSession = null;
        try{
            mainSession = getMainSession();
            archiveDSSession = getArchiveSession();
            // Only 'username' is selected, which is the single property read from either user.
            DSUser archiveUser = (DSUser)archiveDSSession.getObject(handle, new DSSelectSet("username"));
            // The main user is read through mainDSSession, while the mainSession opened above is
            // only closed in finally.
            DSUser mainUser = (DSUser)mainDSSession.getObject(handle, new DSSelectSet("username"));
            archiveUser.changeLocalPassword(genericUserPassword);
            archiveUser.changeLocalUsername((String)mainUser.get("username"), genericUserPassword);                
        }
        catch(DSException e){
            logger.error("ArchiveSynchronizer.syncUserNames: Got this exception synching user names: " + e.getClass().getName() + 
                " with the message: " + e.getMessage() + " on this user: " + handle);
        }
        finally{
            if (mainSession != null) 
                try { mainSession.close(); } 
                catch (DSException e) { } 
            if (archiveDSSession != null) 
                try { archiveDSSession.close(); } 
                catch (DSException e) { } 

        }
    }
    
    // makes an added propdesc look just like we want it.
    private DSPropDesc sanitizeAddedPropDesc(DSPropDesc addedProp) throws DSException{
        // Rebuilds a descriptor through a property factory from name, declaring class and type. It
        // copies copy-on-change-class, the default value, the external flags, the identifier,
        // multi-valued, read-only and visible flags, the bounds for types 1, 2 and 23, the menu
        // items for type 20 and the string size for type 10.
        DSPropertyFactory factory = new DSPropertyFactory(addedProp.getName(),
            addedProp.getDeclaredClassName(), addedProp.getType());
        // Required is forced to false, and it is set again after the other flags, so the result is
        // never required whatever the source says.
        factory.setIsRequired(false);
        factory.setCopyOnChangeClass(addedProp.isCopyOnChangeClass());
        factory.setDefaultValue(addedProp.getDefaultValue());
        factory.setExternal(addedProp.isExternal());
        factory.setExternalReadonly(addedProp.isExternalReadonly());
        // 1: integer, 2: float, 23: long integer
        if(addedProp.getType() == 1){
            factory.setIntegerMax(((DSIntegerPropDesc)addedProp).getMaxValue());
            factory.setIntegerMin(((DSIntegerPropDesc)addedProp).getMinValue());
        }
        else if(addedProp.getType() == 2){
            factory.setFloatMax(((DSFloatPropDesc)addedProp).getMaxValue());
            factory.setFloatMin(((DSFloatPropDesc)addedProp).getMinValue());
        }
        else if(addedProp.getType() == 23){
            factory.setLongIntegerMax(((DSLongIntegerPropDesc)addedProp).getMaxValue());
            factory.setLongIntegerMin(((DSLongIntegerPropDesc)addedProp).getMinValue());
        }
        factory.setIsBasicIdentifier(addedProp.isBasicIdentifier());
        factory.setIsMultiValued(addedProp.isMultiValued());
        factory.setIsReadonly(addedProp.isReadOnly());
        factory.setIsRequired(false);
        factory.setIsVisible(addedProp.isVisible());
        // 20: menu, 10: string
        if(addedProp.getType() == 20)
            factory.setPossibleValues(((DSMenuPropDesc)addedProp).getMenuItems());
        if(addedProp.getType() == 10)
            factory.setStringSize(((DSStringPropDesc)addedProp).size());        
        // The descriptor built here is what callers pass to addPropEditChange or, through lists,
        // to cloneDSClass.
        return factory.getPropDesc();
    }
    
    // assures that property modifications won't narrow value ranges or drop menu items
    private DSPropDesc sanitizeModifiedPropDesc(DSPropDesc changedProp, DSPropDesc currentPropDesc) throws DSException{
        // Builds the descriptor that replaces an existing archive descriptor. Flags, visibility
        // and string size come from main, numeric bounds take the wider of the two sides, and menu
        // items take the union. Default value and external flags are not carried over. For types
        // 1, 2, 23 and 20, currentPropDesc must be non-null and of the same type, or the cast or
        // call fails.
        DSPropertyFactory factory = new DSPropertyFactory(changedProp.getName(),
            changedProp.getDeclaredClassName(), changedProp.getType());
        factory.setIsRequired(false);
        factory.setCopyOnChangeClass(changedProp.isCopyOnChangeClass());
        if(changedProp.getType() == 1){
            // Strictly greater means a tie keeps the archive's maximum, which is the same value
            // either way.
            if(((DSIntegerPropDesc)changedProp).getMaxValue() >  
                ((DSIntegerPropDesc)currentPropDesc).getMaxValue())
                    factory.setIntegerMax(((DSIntegerPropDesc)changedProp).getMaxValue());
            else 
                factory.setIntegerMax(((DSIntegerPropDesc)currentPropDesc).getMaxValue());
            
            // The smaller minimum wins. For example, main 10..50 against archive 0..40 gives
            // 0..50, keeping the archive's 0 and taking main's 50.
            if(((DSIntegerPropDesc)changedProp).getMinValue() <  
                    ((DSIntegerPropDesc)currentPropDesc).getMinValue())
                    factory.setIntegerMin(((DSIntegerPropDesc)changedProp).getMinValue());
                 else
                    factory.setIntegerMin(((DSIntegerPropDesc)currentPropDesc).getMinValue());
        }
        else if(changedProp.getType() == 2){
            if(((DSFloatPropDesc)changedProp).getMaxValue() >  
                    ((DSFloatPropDesc)currentPropDesc).getMaxValue())
                    factory.setFloatMax(((DSFloatPropDesc)changedProp).getMaxValue());
                else 
                    factory.setFloatMax(((DSFloatPropDesc)currentPropDesc).getMaxValue());
            
                if(((DSFloatPropDesc)changedProp).getMinValue() <  
                        ((DSFloatPropDesc)currentPropDesc).getMinValue())
                        factory.setFloatMin(((DSFloatPropDesc)changedProp).getMinValue());
                     else
                    factory.setFloatMin(((DSFloatPropDesc)currentPropDesc).getMinValue());           
        }
        else if(changedProp.getType() == 23){
            if(((DSLongIntegerPropDesc)changedProp).getMaxValue() >  
                    ((DSLongIntegerPropDesc)currentPropDesc).getMaxValue())
                    factory.setLongIntegerMax(((DSLongIntegerPropDesc)changedProp).getMaxValue());
                else 
                    factory.setLongIntegerMax(((DSLongIntegerPropDesc)currentPropDesc).getMaxValue());
            
                if(((DSLongIntegerPropDesc)changedProp).getMinValue() <  
                        ((DSLongIntegerPropDesc)currentPropDesc).getMinValue())
                        factory.setLongIntegerMin(((DSLongIntegerPropDesc)changedProp).getMinValue());
                     else
                    factory.setLongIntegerMin(((DSLongIntegerPropDesc)currentPropDesc).getMinValue());            
        }
        factory.setIsBasicIdentifier(changedProp.isBasicIdentifier());
        factory.setIsMultiValued(changedProp.isMultiValued());
        factory.setIsReadonly(changedProp.isReadOnly());
        factory.setIsVisible(changedProp.isVisible());
        if(changedProp.getType() == 20){
            // The first array, whatever its name, holds changedProp's items, and the second holds
            // the archive's. A HashSet drops duplicates and keeps no order, so the merged menu
            // order can differ from both inputs.
            HashSet possibleValues = new HashSet();
            String archivePossibleValues[] = ((DSMenuPropDesc)changedProp).getMenuItems();
            for(int k=0; k < archivePossibleValues.length; k++)
                possibleValues.add(archivePossibleValues[k]);
            String currentPossibleValues[] = ((DSMenuPropDesc)currentPropDesc).getMenuItems();
            for(int k=0; k < currentPossibleValues.length; k++)
                possibleValues.add(currentPossibleValues[k]);
            factory.setPossibleValues((String[]) possibleValues.toArray(new String[possibleValues.size()]));
        }
        // String size is taken from main as is, with no widening against the archive's size.
        if(changedProp.getType() == 10)
            factory.setStringSize(((DSStringPropDesc)changedProp).size());        
        return factory.getPropDesc();
    }  
        
        
    private void syncClassesOnEvent(DSClassEvent classEvent){
       // Replays one class-change event on the archive. The event's property additions and
       // modifications, class edits and new classes become a fresh archive change list, which is
       // committed while the archive is set to system mode 1, after which mode 3 is set and a
       // reindex is started. DSExceptions are logged and swallowed, and both sessions close in
       // finally.
       DSSession mainSession = null;
       DSSession archiveDSSession = null;
       try{
           logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processing schema change");
            // Waits before opening sessions while systemIsInAdminMode is true. An interrupt ends
            // the wait early and work goes on.
            while(systemIsInAdminMode){
                try{
                    Thread.currentThread().sleep(5000);
                }
                catch(InterruptedException e){ break; }
            }
            
            // initialize the sessions
            mainSession = getMainSession();
            archiveDSSession = getArchiveSession();     
            
            // wait while the archive is in system mode 1
            while(archiveDSSession.getSystemMode() == 1){
                try{
                    Thread.currentThread().sleep(5000);
                }
                catch(InterruptedException e){ break; }                
            }
              // Next, updateDSClasses is called on the main server through DSServerImpl, before
              // any class is read from mainSession below.
              logger.trace("ArchiveSynchronizer.syncClassesOnEvent: got sessions");
            // wack the dsclasses
            ((DSServerImpl)mainSession.getServer()).updateDSClasses();

            // here's the coup degras
           DSSchemaChangeList changeList = classEvent.getChangeList();
           // The event's list is only read. A separate list is built against the archive because
           // each descriptor must first be sanitized and checked against what the archive already
           // holds.
           DSSchemaChangeList changes = archiveDSSession.getAdminSession().makeSchemaChangeList();
            // Pre-change classes supply the old display sequence, which is used to detect that a
            // class's sequence was removed.
            Map originalClassMap = classEvent.getOriginalClasses(mainSession);   
            boolean didChanges = false;

           // for each prop change...
           DSSchemaChangeList.PropChanges propChanges[] = changeList.getPropChanges();
           if(propChanges != null){
                for(int i=0; i < propChanges.length; i++){
                    DSSchemaChangeList.PropChanges propChange = propChanges[i];
                    logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processing first of " + propChanges.length + " prop changes");

                    // for each additional prop...
                    DSPropDesc addedProps[] = propChange.add;
                    // An added property that already exists on the archive is skipped, so
                    // replaying the same event does not add it twice. The archive class is found
                    // by the property's declaring class name and must exist there.
                    if(addedProps != null){
                        for(int j=0; j < addedProps.length; j++){
                           DSPropDesc addedProp = addedProps[j];
                           logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processing prop addition: " + addedProp.getName());
                           // get this property class
                           DSClass archiveClass = archiveDSSession.getDSClass(addedProp.getDeclaredClassName());
                           // keep it as it is if it already exists there
                           if(archiveClass.getPropDesc(addedProp.getName()) != null){
                                continue;
                           }
                              
                            // sanitize the added propdesc
                            DSPropDesc sanitized = sanitizeAddedPropDesc(addedProp);
                           // add this 
                               changes.addPropEditChange(addedProp.getDeclaredClassName(), null,
                                new DSPropDesc[] { sanitized }, null); 
                            // set the flag to say we added a property
                            didChanges = true; 
                       }
                    }

                    // for each modified prop...
                    DSPropDesc changedProps[] = propChange.modify;
                    if(changedProps != null){
                        for(int j=0; j < changedProps.length; j++){
                           DSPropDesc changedProp = changedProps[j];
                           // Modifications are sanitized against the archive's current descriptor
                           // and queued without any comparison, unlike synchSchemas, which queues
                           // only differences.
                           DSPropDesc archivePropDesc =  archiveDSSession.getDSClass(changedProp.getDeclaredClassName()).
                                        getPropDesc(changedProp.getName());
                           logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processing prop modification: " + changedProp.getName());

                            // sanitize the changed propdesc
                            DSPropDesc sanitized = sanitizeModifiedPropDesc(changedProp, archivePropDesc);
                            changes.addPropEditChange(changedProp.getDeclaredClassName(), new DSPropDesc[] { sanitized }, null, null);
                            didChanges = true;                   
                        }
                    }
                }
           } // end for each prop change
               
            // for each class change...
            DSSchemaChangeList.ClassChanges classChanges[] = changeList.getClassChanges();
            // Each class change is replayed with the instantiable argument fixed to true. The link
            // types come from the event, and cloneable, display sequence, record and indexable
            // come from main's current class.
            if(classChanges != null){
               for(int i=0; i < classChanges.length; i++){
                   DSSchemaChangeList.ClassChanges classChange = classChanges[i];

                   // get the fields we'll need
                   DSClass mainClass = (DSClass)originalClassMap.get(classChange.className);    
                   DSClass currentClass = mainSession.getDSClass(classChange.className);   
                   logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processing next class change: " + 
                        classChange.className + ", here's the resulting display sequence: " + currentClass.getDisplaySequence());
                   // The removal flag is true only when the class had a sequence before the change
                   // and has none now. When both are null, it stays false and null is passed.
                   boolean removeDisplaySequence = false;
                   if(currentClass.getDisplaySequence() == null && mainClass.getDisplaySequence() != null)
                    removeDisplaySequence = true;
                   changes.addEditClassChange(classChange.className, 
                        true, 
                        classChange.sourceLinkTypes, 
                        classChange.destinationLinkTypes, 
                        classChange.containerLinkTypes, 
                        currentClass.isCloneable(), 
                        currentClass.getDisplaySequence(), 
                        removeDisplaySequence, 
                        currentClass.canBeRecord(), 
                       currentClass.isContentIndexable());
                    didChanges = true;
               }
            }
            
          // for each new class...
            DSClass newClasses[] = changeList.getNewClasses(mainDSSession);
            // Each new class is created on the archive by cloning the archive copy of the class it
            // was cloned from on main. cloneDSClass returns a class that is then queued as a
            // new-class change.
            if(newClasses != null){
               for(int i=0; i < newClasses.length; i++){
                   DSClass newClass = newClasses[i];
                   // getClonedFrom names the parent class on main, and that same name is looked up
                   // on the archive, so the parent must already exist there.
                   DSClass originalClass = archiveDSSession.getDSClass(newClass.getClonedFrom());
                   logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processing next new class: " + newClass);
                  
                   // sanitize the propdescs
                   ArrayList modifyPropDescs = new ArrayList();
                   ArrayList addedPropDescs = new ArrayList();
                   DSPropDesc[] propDescs = newClass.getPropDescs();
                   for(int j=0; j < propDescs.length; j++){
                       DSPropDesc propDesc = propDescs[j];
                       // System properties are left out. A non-system property that the archive
                       // parent already has is sent as a modification, and any other is sent as an
                       // addition.
                       if(!propDesc.isSystem()){
                            DSPropDesc sanitizedPropDesc = sanitizeAddedPropDesc(propDesc);
                            if(originalClass.getPropDesc(sanitizedPropDesc.getName()) != null){
                                modifyPropDescs.add(sanitizedPropDesc);
                            }
                            else{
                                addedPropDescs.add(sanitizedPropDesc);
                            }
                       }
                   }
                   // restore empty arrays to nulls
                 DSPropDesc propsToModify[] = (DSPropDesc[])modifyPropDescs.toArray(new DSPropDesc[modifyPropDescs.size()]);
                 DSPropDesc propsToAdd[] =  (DSPropDesc[])addedPropDescs.toArray(new DSPropDesc[addedPropDescs.size()]);
                 // Empty lists are passed as null, not as zero-length arrays. For example, a new
                 // class with only system properties passes null for both.
                 if(propsToModify.length == 0)
                    propsToModify = null;
                 if(propsToAdd.length == 0)
                    propsToAdd = null;
                 
                 // The display sequence, source, destination and container link types, record
                 // flag, indexable flag and enabled user levels are taken from main's new class.
                 DSClass clonedClass = archiveDSSession.getAdminSession().cloneDSClass(originalClass, 
                    newClass.getName(), 
                    propsToModify, 
                    propsToAdd, 
                    null, 
                    newClass.getSourceLinkTypes(), 
                    newClass.getDestinationLinkTypes(), 
                    newClass.getContainerDestinationFor(), 
                    true, 
                    newClass.getDisplaySequence(), 
                    false, 
                    newClass.canBeRecord(), 
                   newClass.isContentIndexable(),
                   newClass.getEnabledUserLevels());                  
                  // The cloned class joins the same change list as the property and class edits,
                  // so one commit applies them all together.
                  changes.addNewClassChange(clonedClass);
                  didChanges = true;
               }
            }
 
            // Nothing is committed, the system mode is not changed and no reindex is started when
            // no change was queued.
            if(didChanges){
               // commit the change to the repository
               DSAdminSession as = archiveDSSession.getAdminSession();
                  // Mode 1 is set before the try, so if this call throws, modifySchema is not
                  // attempted and the outer handler logs the exception.
                  as.setSystemMode(1);
               logger.trace("ArchiveSynchronizer.syncClassesOnEvent: processed all changes.  Committing");
               try{
                    as.modifySchema(changes);
               }
               // handle problems wiling changes
               catch(DSException dse){
                    logger.error("ArchiveSynchronizer.syncClassesOnEvent: Got this exception preparinng to synchronize schemas:" + 
                        dse.getClass().getName() + " with the message: " + 
                        dse.getMessage() + " with this error number: " + dse.getErrorCode());
                    dse.printStackTrace();
                    return;
               }
               finally{
                    // Runs whether the commit succeeds or throws, so the archive is set to mode 3
                    // before the early return on failure.
                    as.setSystemMode(3);
               }
               logger.trace("ArchiveSynchronizer.syncClassesOnEvent: committed all changes.  Doing reindex all");

               // trigger the search index rebuild once the index is no longer busy (state 2)
               while (true) {
                   // Same wait as in synchSchemas: a five-second sleep before each status check,
                   // leaving when the state is not 2 or the sleep is interrupted. Here a
                   // DSException from polling or the rebuild is not caught locally and goes to the
                   // outer handler.
                   try {
                       Thread.currentThread().sleep(5000);
                    } 
                    catch (Exception e) {
                         break;
                    }
                    DSReindexAllStatus status = as.rebuildSearchIndexStatus();
                    if (status.getstate() != 2) break;
               }
               as.rebuildSearchIndex(); 
               logger.trace("ArchiveSynchronizer.syncClassesOnEvent: reindex underway.  Returning...");
           }                
       } // end try
        catch(DSException e){
            logger.error("ArchiveSynchronizer.syncClassesOnEvent: Got this exception preparinng to synchronize schemas:" + 
                e.getClass().getName() + " with the message: " + 
                e.getMessage());
        }    
        finally{
            if (mainSession != null) 
                try { mainSession.close(); } 
                catch (DSException e) { } 
            if (archiveDSSession != null) 
                try { archiveDSSession.close(); } 
                catch (DSException e) { } 

        } 
    }
    
    /**
     * Syncs only main principals that the archive set lacks. Principals that exist on both sides
     * are not visited, so their domain and membership are updated only through event handling or
     * through the recursion from other principals.
     */
    private void synchUsersAndGroups(DSSession mainSession, 
        DSSession archiveDSSession, DSHandle[] mainHandles, HashSet archivePrincipals) throws DSException {
        logger.trace("ArchiveSynchronizer.synchUsersAndGroups: about to sync " + mainHandles.length + " main principals with " + 
            archivePrincipals.size() + " archive principals");
        for(int i=0; i < mainHandles.length; i++){
            // The handle is rebuilt from class name and index before both the set lookup and the
            // call to syncThis.
            DSHandle shortMainHandle = new DSHandle(mainHandles[i].getClassName(), mainHandles[i].getIndex());
            if(! archivePrincipals.contains(shortMainHandle)){
                logger.trace("ArchiveSynchronizer.synchUsersAndGroups: synching: " + shortMainHandle);
                syncThis(mainSession, archiveDSSession, shortMainHandle);
            }
        }
    }
    
    /**
     * Listener callback that dispatches on the event type: 4, 32, 4096, 2048, 8192 and 67108864,
     * as declared in startListener. Other types do nothing. Every path returns true, including
     * failures, which are logged by the handler of each case or by the outer catch.
     */
    public boolean doProcess(DSEventObj event){
            try{
                logger.trace("+AR14245+ ArchiveSynchronizer.doProcess() event-" + event.toString());
                switch(event.getType()){
                    // someone added users or groups.
                    case 4:
                            logger.trace("ArchiveSynchronizer.doProcess: OBJECT_CREATED event received");
                           DSObjectEvent objectEvent = (DSObjectEvent)event;
                            DSHandle newObjectHandle = objectEvent.getObjectHandle();
                            logger.trace("ArchiveSynchronizer.doProcess: OBJECT_CREATED event received-"+ newObjectHandle);
                            // Only User and Group creations are synced. Any other class returns at
                            // once without opening sessions.
                            if(!newObjectHandle.getClassName().equals("User") &&
                               !newObjectHandle.getClassName().equals("Group")){
                                return true;
                            }
                            DSSession mainSession = null;
                            DSSession archiveDSSession = null;
                            try{
                                mainSession = getMainSession();
                                archiveDSSession = getArchiveSession();        
                                logger.trace("ArchiveSynchronizer.doProcess: OBJECT_CREATED event received for this principal handle: " + newObjectHandle);
                                    // syncThis recreates the new principal on the archive under
                                    // the same handle, and for a group it also brings over its
                                    // owner and members.
                                    syncThis(mainSession, archiveDSSession, newObjectHandle);
                                return true;
                            }
                            catch(Exception e){
                                logger.error("ArchiveSynchronizer.doProcess (OBJECT_CREATED): got this exception processing the " + event.getType() + " event: " + 
                                    e.getClass().getName() + " with this message: " + e.getMessage());
                                e.printStackTrace();                                
                            }
                            finally{
                                if (mainSession != null) 
                                    try { mainSession.close(); } 
                                    catch (DSException e) { } 
                                if (archiveDSSession != null) 
                                    try { archiveDSSession.close(); } 
                                    catch (DSException e) { } 

                            }
                            // Reached after a logged failure, because the successful path returns
                            // inside the try. The finally block has already closed both sessions.
                            return true;
                            
                    // object properties changed
                    case 32:
                            // Only User handles are kept from the event, so property changes on
                            // groups or on other objects trigger nothing here.
                            logger.trace("ArchiveSynchronizer.doProcess: OBJECT_PROP_CHANGED event received - " + ((DSObjectEvent)event).getObjectHandle());
                            objectEvent = (DSObjectEvent)event;
                            // grab the user handles
                            ArrayList handleList = new ArrayList();
                            // A null handle array leaves the list empty. The username branch then
                            // does nothing, while the domain branch still opens and closes a
                            // session pair.
                            DSHandle[] handles = objectEvent.getObjectHandles();
                            if(handles != null){                                
                                for(int i=0; i < handles.length; i++){
                                    if(handles[i].getClassName().equals("User"))
                                        handleList.add(handles[i]);
                                }
                            }
                            String[] propertyNames = objectEvent.getPropertyNames();
                            // Without property names there is nothing to dispatch on, so the event
                            // is dropped.
                            if(propertyNames == null){
                                logger.trace("ArchiveSynchronizer.doProcess: OBJECT_PROP_CHANGED event: ERROR.  Got a null propertyNames.  Bailing");
                                return true;
                            }
                            // Property names are handled one at a time. An event naming both
                            // 'domain' and 'userLevel' runs the full syncThis pass twice for the
                            // same users.
                            for(int i=0; i < propertyNames.length; i++){  
                                logger.trace("ArchiveSynchronizer.doProcess: OBJECT_PROP_CHANGED event: next property name is " + propertyNames[i]);
                                // sync the user name if that's the change
                                if(propertyNames[i].equals("username")){             
                                    // should be only one handle
                                    if(handleList.size() > 0){
                                        // Only the first User handle is renamed. For example, an
                                        // event listing users A and B changes only A's username on
                                        // the archive.
                                        DSHandle nextHandle = (DSHandle)handleList.get(0);
                                        logger.trace("ArchiveSynchronizer.doProcess: OBJECT_PROP_CHANGED event: about to sync user names on " + nextHandle);
                                        syncUserNames(nextHandle);
                                    }
                                }
                                // sync the user's basic properties if those are the changes
                                else if(propertyNames[i].equals("domain") || propertyNames[i].equals("userLevel")){
                                     // 'domain' and 'userLevel' both go through syncThis, which
                                     // updates an existing user's domain only. A failure logs and
                                     // returns true at once, so the remaining property names are
                                     // skipped.
                                     mainSession = null;
                                     archiveDSSession = null;
                                    try{
                                        mainSession = getMainSession();
                                        archiveDSSession = getArchiveSession();        
                                        for(int j=0; j < handleList.size(); j++){
                                            DSHandle nextHandle = (DSHandle)handleList.get(j);
                                            syncThis(mainSession, archiveDSSession, nextHandle);        
                                        }
                                    }
                                    catch(Exception e){
                                        logger.error("ArchiveSynchronizer.doProcess (PROP_CHANGE): got this exception processing the " + event.getType() + " event: " + 
                                            e.getClass().getName() + " with this message: " + e.getMessage());
                                        e.printStackTrace();                                
                                        return true;
                                    }
                                    finally{
                                        if (mainSession != null) 
                                            try { mainSession.close(); } 
                                            catch (DSException e) { } 
                                        if (archiveDSSession != null) 
                                            try { archiveDSSession.close(); } 
                                            catch (DSException e) { } 

                                    }
                                }
                            }         
                            return true;
                            
                    // sync the classes
                    case 4096:
                            logger.trace("ArchiveSynchronizer.doProcess: CLASSES_CHANGED event received");
                            syncClassesOnEvent((DSClassEvent)event);
                            return true;
                            
                    // someone changed some user memberships
                    case 2048:
                            logger.trace("ArchiveSynchronizer.doProcess: LINK_CHANGED event received");
                            // Membership links add both the source and destination handles to a
                            // set, so a principal named in several links is synced once.
                            HashSet affectedPrincipals = new HashSet();
                            DSLinkEvent linkEvent = (DSLinkEvent)event;
                            // Link types, source handles and destination handles are read as
                            // parallel arrays indexed by i.
                            for(int i=0; i < linkEvent.getLinkTypes().length; i++){
                                // the only way someone can make a link on a user or group -
                                // set their membership
                                if(linkEvent.getLinkTypes()[i].equals("membership")){
                                    affectedPrincipals.add(linkEvent.getSourceHandles()[i]);
                                    affectedPrincipals.add(linkEvent.getDestinationHandles()[i]);
                                }
                            }          
                            // No sessions are opened when the event held no membership link.
                            if(affectedPrincipals.size() > 0){
                                mainSession = null;
                                archiveDSSession = null;
                                try{
                                    mainSession = getMainSession();
                                    archiveDSSession = getArchiveSession();
                                    Iterator iter = affectedPrincipals.iterator();
                                    while(iter.hasNext()){
                                        DSHandle handle = (DSHandle)iter.next();
                                        logger.trace("ArchiveSynchronizer.doProcess: synch'ing the membership of this handle: " + handle);
                                        syncThis(mainSession, archiveDSSession, handle);
                                    }
                                    return true;
                                }
                                catch(Exception e){
                                    logger.error("ArchiveSynchronizer.doProcess (LINK_CHANGED): got this exception processing the " + event.getType() + " event: " + 
                                        e.getClass().getName() + " with this message: " + e.getMessage());
                                    e.printStackTrace();                                
                                }
                                finally{
                                    if (mainSession != null) 
                                        try { mainSession.close(); } 
                                        catch (DSException e) { } 
                                    if (archiveDSSession != null) 
                                        try { archiveDSSession.close(); } 
                                        catch (DSException e) { } 

                                }
                            }  
                            return true;  
                    // handle the class label
                    case 8192:
                            logger.trace("ArchiveSynchronizer.doProcess: CLASS_LABEL_CHANGED event received");
                            DSClassEvent classEvent = (DSClassEvent)event;
                            // Labels are resynced only when the event says strings changed.
                            // Otherwise the event is ignored.
                            if(classEvent.stringsChanged()){
                                syncLabelChange((DSClassEvent)event);   
                                logger.trace("ArchiveSynchronizer.doProcess: CLASS_LABEL_CHANGED event processing completed...");
                            }
                            // break leads to the final return true, the same result that every
                            // case gives.
                            break;
                    // change a user
                    case 67108864:
                            logger.trace("ArchiveSynchronizer.doProcess: CHANGE_USER event received");
                            // The target user is synced first so that it exists on the archive,
                            // and the source user is not synced. Both handles become empty archive
                            // objects, and changeUser runs through the archive's admin session.
                            DSChangeUserEvent changeUserEvent = (DSChangeUserEvent)event;
                            mainSession = null;
                            archiveDSSession = null;
                            try{
                                mainSession = getMainSession();
                                archiveDSSession = getArchiveSession(); 
                                // recreate the new user if its not there
                                syncThis(mainSession, archiveDSSession, changeUserEvent.getToUser());
                                // convert the handles
                                DSUser fromUser = (DSUser)archiveDSSession.makeEmptyObject(changeUserEvent.getFromUser());
                                // makeEmptyObject creates an object for the handle on the archive
                                // session, and the result is cast straight to DSUser.
                                DSUser toUser = (DSUser)archiveDSSession.makeEmptyObject(changeUserEvent.getToUser());
                                logger.trace("ArchiveSynchronizer.doProcess: CHANGE_USER completed user sync"); 
                                archiveDSSession.getAdminSession().changeUser(fromUser, toUser);
                                // all done!
                                logger.trace("ArchiveSynchronizer.doProcess: CHANGE_USER event successfully changed from " + changeUserEvent.getFromUser() + " to " + changeUserEvent.getToUser()); 
                            }
                            catch(Exception e){
                                logger.error("ArchiveSynchronizer.doProcess (LINK_CHANGED): got this exception processing the " + event.getType() + " event: " + 
                                    e.getClass().getName() + " with this message: " + e.getMessage());
                                e.printStackTrace();                                
                            }
                            finally{
                                if (mainSession != null) 
                                    try { mainSession.close(); } 
                                    catch (DSException e) { } 
                                if (archiveDSSession != null) 
                                    try { archiveDSSession.close(); } 
                                    catch (DSException e) { } 

                            }
                            break;
                }
            }
            catch(Exception e3){
                // Any exception that escapes a case, such as a failed cast of the event to its
                // subtype, is logged here, and the method still returns true.
                logger.error("ArchiveSynchronizer.doProcess (final): got this exception processing the " + event.getType() + " event: " + 
                                e3.getClass().getName() + " with this message: " + e3.getMessage());
                e3.printStackTrace();
            }
            // The result is always true, so the caller never sees a false return from this
            // listener.
            return true;        
    }      
}
