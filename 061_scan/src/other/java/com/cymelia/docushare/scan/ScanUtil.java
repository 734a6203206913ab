package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.AmberUtilAPI;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;

import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Static utility routines for the scan repository.
 */
public class ScanUtil {

    static ScanPropsBean spb = ScanPropsBean.getInstance();

    private static AmberUtilAPI amberUtilAPI = null;

    /**
     * Retrieves the name of the DocuShare server stored in properties.
     */
    public static String getDSServerName() {
        return spb.getDSServer();
    }

    /**
     * Retrieves the handle of the DocuShare scan collection stored in
     * properties.
     */
    public static String getCollectionHandle() {
        return spb.getCollHandle();
    }

    /**
     * Returns the DocuShare scan collection stored in properties, after
     * deleting its expired documents.  If it does not exist or cannot be
     * accessed, it will be created if createIf is true.
     */
    static synchronized DSCollection getScanRepository(DSSession session, boolean createIf) {

        // Reloads properties on every call so a changed expiry or collection handle takes effect.
        spb.loadProperties();

        DSCollection scanCollection = null;

        /* Make sure the scan files collection exists. */
        scanCollection = (DSCollection) findScanRepository(session, createIf);
        if (scanCollection == null) {
            return null;
        } else {
            try {
                //Delete any documents that are expired
                DSSelectSet null_set = new DSSelectSet(new String[] {
                    "create_date",
                    "modified_date"});
                // Documents are collected first and deleted after the iterator is closed, so the
                // collection is not modified while being iterated.
                Vector myVec = new Vector();
                final int HOURS_TO_MILLIS = (60 * 60 * 1000);
                long expire_time = ((long) spb.getFileExpire() * HOURS_TO_MILLIS);
                // An expiry of zero hours disables deletion; the vector then stays empty.
                if (expire_time != 0) {
                    DSObjectIterator dsiter =
                        scanCollection.children(null_set);
                    while (dsiter.hasNext()) {
                        DSObject dsObj =  dsiter.nextObject();
                        if (dsObj.getDSClass().toString().equals("Document")) {
                            DSDocument myDoc =  (DSDocument)dsObj;
                            long myNow = (new Date()).getTime();
                            // Strictly greater: a document exactly expire_time old is kept until
                            // the next pass.
                            if ((myNow - myDoc.getModifiedDate().getTime()) > expire_time) {
                                myVec.add(myDoc);
                            }
                        }
                    }
                    dsiter.close();
                }
                Enumeration keys = myVec.elements();
                while (keys.hasMoreElements()) {
                    DSObject myDoc =  (DSObject)keys.nextElement();
                    System.out.println("removed old doc="+(DSObject)myDoc);
                    // One failing delete throws out of the loop and skips the remaining documents.
                    session.deleteObject(myDoc.getHandle(),null_set);
                }
            } catch (DSException e) {
                System.err.println("Error while trying to delete old scan files.");
                e.printStackTrace();
            }
        }
        return scanCollection;
    }

    /**
     * Uses the given properties bean and returns the DocuShare scan
     * collection stored in it.  If it does not exist or cannot be accessed,
     * it will be created if createIf is true.
     */
    public static synchronized DSCollection findScanRepository(DSSession session,
                                                               ScanPropsBean bean,
                                                               boolean createIf) {
        // Replaces the shared bean for all later calls of every method in this class, not just
        // this one.
        spb = bean;
        return findScanRepository(session,createIf);
    }

    /**
     * Returns the DocuShare scan collection stored in properties.  If it does
     * not exist or cannot be accessed, it will be created if createIf is
     * true.
     */
    static synchronized DSCollection findScanRepository(DSSession session,
                                                        boolean createIf) {

        DSCollection scanCollection = null;
        DSObject obj = null;

        /* See if the scan collection is valid. */
        if (spb.getCollHandle().length() != 0) {
            try {
                obj = session.getObject(new DSHandle(spb.getCollHandle()));
                if (obj.getDSClass().toString().equals("Collection")) {
                    scanCollection = (DSCollection)obj;
                    spb.setCollName (scanCollection.getTitle());
                }
            } catch (DSException ex) {}
        }

        if (scanCollection == null) {
            // find the top level collection that matches the stored collection name
            if (spb.getCollName().length() == 0) {
                //had no name, so use the localized default name
                try {
                    Locale mLocale = session.getLocale();
                    AmberUtilAPI ambAPI = getAmberUtilAPI(session);
                    spb.setCollName(ambAPI.getMessage("Temporary_Scan_Repository", mLocale));
                } catch (Exception e) {
                    //incase problem
                    spb.setCollName("Temporary Scan Repository");
                }
            }

            DSCollection dsColl = null;
            if ((dsColl = getRootCollectionFromTitle(session)) != null) {
                try {
                    scanCollection = dsColl;
                    spb.setCollName(scanCollection.getTitle());
                    spb.setCollHandle(scanCollection.getHandle().toString());
                    // Persists the found handle so later calls can use the direct lookup.
                    spb.store();
                } catch (Exception ex) {
                    System.err.println("Cannot get collection's title");
                    ex.printStackTrace();
                }
            }
        }

        /*
         * If the collection still doesn't exist and we were
         * told to create one, then try to create one.
         */
        try {
            if (scanCollection != null) {  //colleciton already exists
                return scanCollection;
            }
            if (createIf) {  //colleciton needs to be created
                // createScanRepository returns null on failure; the following getTitle() then
                // throws and the catch returns null.
                scanCollection = createScanRepository(session);
                spb.setCollName(scanCollection.getTitle());
                spb.setCollHandle(scanCollection.getHandle().toString());
                spb.store();
                return scanCollection;
            }
        } catch (Exception ex) {
            System.err.println("Error while trying to create the Scan " +
                "Repository.");
            ex.printStackTrace();
            return scanCollection;
        }

        return null;

    }

    /**
     * Creates the scan collection as a root collection and returns it,
     * or null on failure.
     */
    static DSCollection createScanRepository(DSSession session) {
        DSCollection dsColl = null;
        try {
            DSClass dsclass = session.getDSClass("Collection");
            /* Create an empty collection object. */
            DSProperties props = dsclass.createPrototype();
            FtpWatcherUtil.presetCollProps(session,props);
            //setup collections properties
            String newName= spb.getCollName();
            if ((newName==null)||(newName.equals(""))) {
                //name is invalid, create default name
                try {
                    Locale  mLocale = session.getLocale();
                    AmberUtilAPI ambAPI = getAmberUtilAPI(session);
                    newName = ambAPI.getMessage("Temporary_Scan_Repository", mLocale);
                } catch (Exception e) {
                    newName = "Temporary Scan Repository";
                }
            }
            props.setPropValue("title",newName);

            DSObject parent = null;
            String linkType = "containment";
            // By default no access entries are given; registered users are added only when the
            // properties allow reading the collection.
            DSAclEntry[] aclEntries = new DSAclEntry[0];
            //registered users get access only when configured
            if (spb.getUserReadCollection()) {
                aclEntries = new DSAclEntry[] {
                    new DSAclEntry(DSGroup.registered_users_handle,
                                   100)};
            }
            //finish setting up collection
            DSHandle new_obj_h = session.createObject(props,
                                                      linkType,
                                                      parent,
                                                      null,
                                                      aclEntries);
            // The returned handle is resolved to a live object so it can be passed to addRoot and
            // logged.
            dsColl = (DSCollection) session.getObject(new_obj_h);

            // Make this collection a root object.
            session.getAdminSession().addRoot(dsColl);
            System.out.println("Created new \""+spb.getCollName()+
                                "\" with handle "+dsColl);
        } catch (DSException e) {
            e.printStackTrace();
        }


        return dsColl;
    }


    /**
     * Verifies that the currently
     * logged-in user is an administrator of the currently logged-in
     * DocuShare server.
     */
    static boolean isScanAdmin(DSSession session) {
        boolean myRet = false;
        if (session == null) return myRet;
        try {
            DSUser user = (DSUser)session.makeEmptyObject(session.getLoginPrincipalHandle());
            myRet = user.isAdmin(7);
        }
        catch (DSException e) { e.printStackTrace(); }
        return myRet;
    }


    /**
     * Returns the first root collection whose title equals the stored name exactly, or null;
     * errors are logged and give null.
     */
    private static DSCollection getRootCollectionFromTitle(DSSession session) {
        DSCollection scanColl = null;
        try {
        DSObjectIterator dsiter = session.rootObjects(null);
        // Stops at the first match, so duplicate titles resolve to whichever root the server lists
        // first.
        while (dsiter.hasNext() && scanColl == null) {
            DSObject obj =  dsiter.nextObject();
            if (obj.getDSClass().toString().equals("Collection")) {
                DSCollection myColl =  (DSCollection)obj;
                if (myColl.getTitle().equals(spb.getCollName())) {
                    scanColl = myColl;
                }
            }
        }
        dsiter.close();
      } catch (DSException e) {
          System.err.println("Error while trying to find the Scan Repository.");
          e.printStackTrace();
      }
      return scanColl;
    }

    /**
     * The RMI stub is cached for the life of the class; a failed lookup leaves it null and is
     * retried on the next call.
     */
    private static AmberUtilAPI getAmberUtilAPI(DSSession session) {
        if (amberUtilAPI == null) {
            try {
            String serverIDString = session.getServer().getID().toString();
            // A server id without a port gets the default RMI registry port 1099, e.g. host
            // becomes //host:1099/AmberUtilAPI.
            if (serverIDString.indexOf(":") == -1) {
                serverIDString = serverIDString +":1099";
            }
            String rmiURL = "//"+ serverIDString +"/AmberUtilAPI";
            amberUtilAPI = (AmberUtilAPI) DSConnect.connect(rmiURL);
            System.out.println("ScanUtil.getAmberUtilAPI() after RMI lookup "+rmiURL);
            } catch (Exception e) {
                System.out.println("AmberUtilAPI(): "+e);
            }
        }
        return amberUtilAPI;
    }
}
