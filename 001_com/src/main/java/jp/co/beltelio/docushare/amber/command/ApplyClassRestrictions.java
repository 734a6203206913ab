/*
 * Handles a web form that sets which classes a collection may hold, stored as the multi-valued
 * instance property "dsClassRestrictions". run reads the submitted class names and always adds
 * "MailMessage" and "SavedQuery". It then either drops the property, when the resulting count
 * equals the submitted total, or writes the list through applyClassRestrictions. Before writing,
 * applyClassRestrictions runs a one-time cleanup, triggered by a marker file in the install's
 * config directory. The cleanup opens an admin session and removes a null "dsClassRestrictions"
 * instance property from instances of classes cloned from Collection. Every path ends by
 * redirecting to "Services" for the submitted handle.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyClassRestrictions implements WebCommand {

    public ApplyClassRestrictions() {
    }

    @Override
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        DSObject dsobj = null;
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        // The "Site" handle skips the object lookup and leaves dsobj null; any other handle must
        // resolve to an object or the request fails with "not_exist".
        if (!handle.toString().equals("Site")) {
            dsobj = request.getDSSession().makeEmptyObject(handle);
            if (dsobj == null) {
                throw new DSWebInfoException("not_exist");
            }
        }
        VDFSimpleObject vresult = new VDFSimpleObject();
        // The collection to change comes from the "handle" parameter, read separately from
        // request.getHandle().
        String collectionHandle = request.getParameter("handle");
        String[] selectedRestrictedClassesArray = request.getParameterValues("dsClassRestrictions");
        // "dsClassRestrictions_len" must be present and numeric, or parseInt throws
        // NumberFormatException before anything is saved.
        int selectedRestrictedClassesArraySize = Integer.parseInt(request.getParameter("dsClassRestrictions_len"));
        if (selectedRestrictedClassesArray != null) {
            selectedRestrictedClassesArray = modifyRestrictedClassesList(selectedRestrictedClassesArray);
            System.out.println("ApplyClassRestrictions:run List " + Arrays.toString(selectedRestrictedClassesArray));

            // check if "apply button" has been clicked
            if (request.getParameterValues("apply_button") != null) {
                if (selectedRestrictedClassesArray.length > 0) {
                    // The collection is loaded with no preselected properties;
                    // "dsClassRestrictions" is read on demand through get().
                    DSCollection dsCol = (DSCollection) request.getDSSession().getObject(new DSHandle(collectionHandle), DSSelectSet.NO_PROPERTIES);

                    // The count is taken after the two always-included classes are added. Example:
                    // a total of 5 with 3 submitted classes, neither of them MailMessage or
                    // SavedQuery, becomes 5 and takes this branch.
                    if (selectedRestrictedClassesArray.length == selectedRestrictedClassesArraySize) {
                        String[] values = null;
                        try {
                            // A read failure is only logged; values stays null and nothing is
                            // removed.
                            values = (String[]) dsCol.get("dsClassRestrictions"); //restricted classes
                        } catch (Exception ex) {
                            System.out.println("ApplyClassRestrictions.run(): fail to get valid classes. ");
                        }

                        if (values != null) { //all classes selected: drop the restriction property
                            dsCol.removeInstanceProperty("dsClassRestrictions");
                            dsCol.save();
                        }
                    } else {
                        //call applyClassRestrictions
                        applyClassRestrictions(request.getDSSession(), collectionHandle, selectedRestrictedClassesArray);

                        String[] values = (String[]) dsCol.get("dsClassRestrictions"); //restricted classes
                        System.out.println("ApplyClassRestrictions:run New Restrict classes value --> " + Arrays.toString(values));

                        vresult.put("success", "true");
                    }
                } else {
                    System.out.println("ApplyClassRestrictions:run Restrict classes empty");
                }
            }
        }
        request.redirectTo("Services", collectionHandle);
    }

    /**
     * Errors from the repository are logged here and then passed on to the caller as
     * DSException.
     */
    public void applyClassRestrictions(DSSession dsSession, String collectionHandle, String[] selectedRestrictedClassesHandlesArray) throws DSException {
        try {
            // Runs before every write, but does real work only while the marker file exists; its
            // result is not checked here.
            removeInvalidClassRestrictions();

            DSHandle hcollectionHandle = new DSHandle(collectionHandle);
            DSCollection dsCol = (DSCollection) dsSession.getObject(hcollectionHandle, DSSelectSet.NO_PROPERTIES);
            if (dsCol != null) {
                String[] values = null;
                try {
                    values = (String[]) dsCol.get("dsClassRestrictions"); //restricted classes
                } catch (Exception ex) {
                    System.out.println("ApplyClassRestrictions.applyClassRestrictions(): fail to get valid classes. ");
                }

                // Absent or unreadable values both lead here, so the property is created on the
                // instance rather than set.
                if (values == null) { //the propery was not added to the instance
                    //add the property to the instance
                    DSPropDesc propDesc = new DSStringPropDesc(10, "dsClassRestrictions", hcollectionHandle.getClassName(), true, false, false, false, false, false, false, false, 2048);
                    propDesc.setIsInstance(true);
                    propDesc.setIsMultiValued(true);
                    dsCol.addInstanceProperty(propDesc, selectedRestrictedClassesHandlesArray, false);
                } else {
                    // set replaces the stored array as a whole; earlier entries are not merged.
                    dsCol.set("dsClassRestrictions", selectedRestrictedClassesHandlesArray);
                }
                dsCol.save();
            }
        } catch (DSException ex) {
            System.out.println("ApplyClassRestrictions:applyClassRestrictions met exception:  " + ex.getFullStackTraceString());
            throw ex;
        }
    }
    
    /**
     * Returns a new array with the input order kept and any missing "MailMessage" or "SavedQuery"
     * appended at the end, in that order. Example: ["Document", "SavedQuery"] becomes ["Document",
     * "SavedQuery", "MailMessage"]. Duplicates already in the input stay. run calls it only with a
     * non-null array.
     */
    public String[] modifyRestrictedClassesList(String[] selectedRestrictedClassesArray) throws DSException {
        ArrayList<String> includeObjectList = new ArrayList<String>() {{
            add("MailMessage");
            add("SavedQuery");
        }};
        ArrayList<String> selectedRestrictedClassesArrayList = new ArrayList<String>(Arrays.asList(selectedRestrictedClassesArray));
        for (String className: includeObjectList) {
            if (!selectedRestrictedClassesArrayList.contains(className)) {
                selectedRestrictedClassesArrayList.add(className);
            }
        }
        return selectedRestrictedClassesArrayList.toArray(new String[selectedRestrictedClassesArrayList.size()]);
    }

    /**
     * Returns true when the property is absent, unreadable or empty, or when it holds exactly the
     * two always-included classes. In that last case it also removes the property and saves the
     * collection. If the collection is null, the get call fails inside the inner catch, so values
     * stays null and the result is true. A DSException from loading or saving is logged and also
     * yields true.
     */
    public boolean isEmptyClassRestrictions(DSSession dsSession, String collectionHandle) {
        boolean empty = true;

        try {
            DSCollection dsCol = (DSCollection) dsSession.getObject(new DSHandle(collectionHandle), DSSelectSet.NO_PROPERTIES);

            String[] values = null;
            try {
                values = (String[]) dsCol.get("dsClassRestrictions"); //restricted classes
            } catch (Exception ex) {
                System.out.println("ApplyClassRestrictions.isEmptyClassRestrictions(): fail to get valid classes. ");
            }
            if (values == null || values.length == 0) {
                return empty; //return true
            }

            /**
             * Only the always-included "MailMessage" and "SavedQuery" are present: the restriction
             * counts as empty and the property is removed.
             */
            if (values.length == 2
                    && Arrays.asList(values).contains("MailMessage")
                    && Arrays.asList(values).contains("SavedQuery")) {
                if (dsCol != null) {
                    dsCol.removeInstanceProperty("dsClassRestrictions");
                    dsCol.save();
                }
            } else {
                empty = false;
            }
        } catch (DSException ex) {
            System.out.println("ApplyClassRestrictions:isEmptyClassRestrictions met exception:  " + ex.getFullStackTraceString());
        }
        return empty;
    }

    /**
     * Returns true once the marker file was found and the cleanup loop ran. That holds even if a
     * class failed or the marker could not be deleted. Any exception is logged and yields false.
     */
    private boolean removeInvalidClassRestrictions() {
        boolean bExist = false;
        boolean bRemoved = false;
        try {
            String dshome = System.getProperty("com.cymelia.docushare.install");
            //check if it is a first time to remove the class restrictions from new cloned class
            String tmpFile_ClassRestrictions = dshome + File.separator + "config" + File.separator + "doRemoveInvalidClassRestrictions.tmp";
            File file = new File(tmpFile_ClassRestrictions);
            bExist = file.isFile();
            if (bExist) {
                //patch class restrictions
                System.out.println("\nPatchClassRestrictions Start. ");

                // If no admin session could be created, the failure surfaces in the calls below
                // and lands in the outer catch. The marker file is then left in place, so the
                // cleanup is attempted again on the next write.
                DSSession adminSession = getAdminSession();

                ArrayList<DSClass> clonedclasslist = getClonedClassList(adminSession);
                if (!clonedclasslist.isEmpty()) {
                    for (int i = 0; i < clonedclasslist.size(); i++) {
                        DSClass dsclass = clonedclasslist.get(i);
                        // Each class is handled independently; a failing class only yields
                        // "[fail]" in the log and the loop continues.
                        String status = removeClassRestrictions(adminSession, dsclass);
                        System.out.println("Status = " + status);
                    }
                }

                // the marker file is removed so the patch runs only once
                if (file.delete()) {
                    System.out.println(file.getName() + " is deleted!");
                } else {
                    System.out.println("Delete operation is failed.");
                }
                bRemoved = true;
            } else {
                System.out.println("ApplyClassRestrictions.removeInvalidClassRestrictions() do not need to remove ClassRestrictions for cloned collections. ");
            }
        } catch (Exception e) {
            System.out.println("ApplyClassRestrictions.removeInvalidClassRestrictions() met exception: " + e.getMessage());
        }
        return bRemoved;
    }

    /**
     * Walks every instance of the given class and removes the instance property only where
     * "dsClassRestrictions" reads as null, saving each changed object. The first DSException stops
     * the walk and turns the returned status into "[fail]". Objects already saved by then stay
     * changed.
     */
    private static String removeClassRestrictions(DSSession adminSession, DSClass clonedclass) {
        String status = "[success]";
        try {
            DSObjectIterator dsobjects = adminSession.instances(clonedclass.getName(), DSSelectSet.NO_PROPERTIES);
            while (dsobjects.hasNext()) {
                DSObject dsobject = dsobjects.nextObject();
                Object classRestrictions = dsobject.get("dsClassRestrictions");
                if (classRestrictions == null) { //clean up: remove instance prop for cloned classes
                    System.out.println("ApplyClassRestrictions.removeClassRestrictions(): removed instance prop for " + dsobject.getHandle().toString());
                    dsobject.removeInstanceProperty("dsClassRestrictions");
                    dsobject.save();
                }
            }
        } catch (DSException e) {
            System.out.println("ApplyClassRestrictions.removeClassRestrictions() met exception: " + e.getMessage());
            e.printStackTrace();
            status = "[fail]";
        }
        return status;
    }

    /**
     * Collects every class cloned from Collection, excluding Collection itself. On a DSException
     * it returns whatever was gathered before the failure, possibly an empty list.
     */
    private static ArrayList<DSClass> getClonedClassList(DSSession adminSession) {
        ArrayList<DSClass> clonedclasslist = new ArrayList<>();

        try {
            DSClass collectionclass = adminSession.getDSClass("Collection");
            DSClass[] dsclasses = adminSession.getDSClassesAll(); //check it is cloned class by API: isClonedFrom(classname)
            for (DSClass dsclass : dsclasses) {
                if (!dsclass.getName().equals("Collection") && dsclass.isClonedFrom(collectionclass)) {
                    clonedclasslist.add(dsclass);
                    System.out.println("ApplyClassRestrictions.getClonedClassList(): clonedclasslist add " + dsclass);
                }
            }
        } catch (DSException e) {
            System.out.println("ApplyClassRestrictions.getClonedClassList() met exception: " + e.getMessage());
            e.printStackTrace();
        }
        return clonedclasslist;
    }

    //obtain the administrative session
    private static DSAdminSession getAdminSession() {
        DSSession adminSession = null;
        try {
            String dsHome = System.getProperty("com.cymelia.docushare.install");
            MonitorConfig mc = MonitorConfig.getConfig(dsHome + File.separator + "config" + File.separator + "Monitor.xml");
            String sRMIPort = mc.getRMIPortNumber();
            System.setProperty("com.cymelia.docushare.rmi.port", sRMIPort);
            //ServiceLocator to get a rmi name for the DSServer
            ServiceLocator serviceLocator = ConfigLocatorFactory.createServiceLocator(new Properties());
            String rmiName = serviceLocator.getAddress("DSServer", 1);
            DSServer dsserver = new DSFactorySpiImpl().createServer(rmiName);
            DSService dssvc = (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
            DSCredential cred = dssvc.getCredential("123");
            adminSession = dsserver.createSession(cred);
        } catch (Exception e) {
            System.out.println("ApplyClassRestrictions.getAdminSession(): Exception in getAdminSession: " + "Caught Exception: Failed to createSession via IConfigurable/ServiceLocator. try DSFactorySpi instead" + e.getMessage());
        }

        if (adminSession == null) {
            System.out.println("ApplyClassRestrictions.getAdminSession(): Failed to createSession via IConfigurable/ServiceLocator and DSFactorySpi.");
        }
        return (DSAdminSession) adminSession;
    }
}
