/*
 * Removes access rights that a list of principals hold on one repository object, in a synchronous
 * workflow step. perform reads the object handle, a whitespace-separated list of principal handles
 * and a permission string, then asks the session whether the server runs in three-permission mode.
 * Depending on that mode and on the flags given, it either removes the principals outright by
 * handle or builds one permission mask and applies it to every principal as ACL entries through
 * modifyAclEntries.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Key;
import com.zalbetra.workflow.SynchronousTask;
import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.util.WorkflowUtility;

public class DralaRemoveGroupPermissionsTask extends SynchronousTask
{

    public DralaRemoveGroupPermissionsTask(Key arg0)
    {
        super(arg0);
    }


    /**
     * Adds Task_Initialized as "false" only when it is absent, so a repeated call does not reset
     * it.
     */
    public void initialized()
    {
        if (!attributeExists("Task_Initialized", false)) {
            System.out.println("DralaRemoveGroupPermissionsTask.initialized(): Added Initialized flag.");
            addAttribute("Task_Initialized", "false", "java.lang.String", false);
        }
    }

    public final void perform()
    {

        System.out.println("DralaRemoveGroupPermissionsTask.perform()");

        try{

            String objectHandle = null;
            objectHandle = (String)getAttribute("dsHandle", false);
            // A missing attribute only prints and returns; unlike later failures, it does not
            // throw.
            if(objectHandle == null) {
                System.out.println("Missing target dsobject handle!");
                return;
            }


            String groupToRemove = null;
            groupToRemove = (String)getAttribute("removeACLGroup", false);
            if(groupToRemove == null) {
                System.out.println("Missing target groupToRemove!");
                return;
            }


            String permissions = null;
            permissions = (String)getAttribute("permissions", false);
            if(permissions == null) {
                System.out.println("Missing target permissions!");
                return;
            }

            DSTask dsTask = DSTaskWrapper.wrapTask(this);
            DSWorkflow workflow = dsTask.getWorkflow();
            DSSession dssession = WorkflowUtility.getDSSession(workflow);
            System.out.println("DralaRemoveGroupPermissionsTask.perform(): DEBUG: Remove group permissions.");

            DSObject objectWhoseAclHasToBeModified = dssession.getObject(new DSHandle(objectHandle), DSSelectSet.NO_PROPERTIES);
            // Principal handles are split on runs of whitespace, so "h1  h2" gives two handles,
            // and one entry per handle is built below.
            String[] strHandleArray = groupToRemove.toString().split("\\s+");
            // If the server property comes back null, unboxing throws and the catch at the end
            // rethrows it.
            boolean is3bit = (Boolean)dssession.getServerProperty("threePermissionMode");
            // Every mask starts with bit 3 set (value 8) and gains bits for each flag found; the
            // flag checks ignore case.
            int myPermission = 1 << 3;

            if( is3bit ){
                // All three letters select the remove-by-handle call; any subset builds a mask
                // instead, and a string with none of them leaves the mask at 8.
                if( permissions.toUpperCase().contains("R") && permissions.toUpperCase().contains("W") && permissions.toUpperCase().contains("M")){
                    //To remove all permissions for a list of principles pass in ALL three flags (Read, Write, Manage) and use modifyAclEntries with the 3rd parameter (DSHandle[] handles as opposed to entries)
                    DSHandle[] principalToRemove = new DSHandle[strHandleArray.length];
                    for (int k = 0; k < strHandleArray.length; k++){
                        principalToRemove[k] = new DSHandle(strHandleArray[k]);
                    }
                    objectWhoseAclHasToBeModified.modifyAclEntries(null, null, principalToRemove, true, false);

                } else {
                    //create an int of permissions
                    if( permissions.toUpperCase().contains("R")  ){
                        // Decimal 100 is bits 6, 5 and 2, the same bits RH, RC and RP set in
                        // six-permission mode; with "RW" the mask becomes 8|100 = 108, then
                        // 108|2|16 = 126.
                        myPermission = myPermission | 100;
                    }
                    if( permissions.toUpperCase().contains("W")  ){
                        myPermission = myPermission | 1 << 1 | 1 << 4;
                    }
                    if( permissions.toUpperCase().contains("M")  ){
                        // M adds bit 0, so "M" alone gives 8|1 = 9.
                        myPermission = myPermission | 1 << 0;
                    }
                    DSAclEntry[] entriesToRmv = new DSAclEntry[strHandleArray.length];
                    for (int j = 0; j < strHandleArray.length; j++) {
                        String strHandle = strHandleArray[j];
                        DSAclEntry thisEntry = new DSAclEntry(new DSHandle(strHandle), myPermission);
                        entriesToRmv[j] = thisEntry;
                    }
                    objectWhoseAclHasToBeModified.modifyAclEntries(null, entriesToRmv, null, true, false);
                }
            } else {

                // All six two-letter codes must appear for the remove-by-handle call; the check is
                // by substring, so their order and separators do not matter.
                if( permissions.toUpperCase().contains("RP") && permissions.toUpperCase().contains("RC") && permissions.toUpperCase().contains("RH") && permissions.toUpperCase().contains("WP") && permissions.toUpperCase().contains("WC") && permissions.toUpperCase().contains("M")){
                    //To remove all permissions for a list of principles pass in ALL 6 flags (RP, RC, RH, WP, WC, M) and use modifyAclEntries with the 3rd parameter (DSHandle[] handles as opposed to entries)
                    DSHandle[] principalToRemove = new DSHandle[strHandleArray.length];
                    for (int k = 0; k < strHandleArray.length; k++){
                        principalToRemove[k] = new DSHandle(strHandleArray[k]);
                    }
                    objectWhoseAclHasToBeModified.modifyAclEntries(null, null, principalToRemove, true, false);

                } else {
                    //create an int of permissions, left bit shifted here for easy visual comparison
                    if( permissions.toUpperCase().contains("RP")  ){
                        // Each code sets one bit: RP 2, RC 5, RH 6, WP 1, WC 4 and M 0; for
                        // example, "RP,WC" gives 8|4|16 = 28.
                        myPermission = myPermission | 1 << 2;
                    }
                    if( permissions.toUpperCase().contains("RC")  ){
                        myPermission = myPermission | 1 << 5;
                    }
                    if( permissions.toUpperCase().contains("RH")  ){
                        myPermission = myPermission | 1 << 6;
                    }
                    if( permissions.toUpperCase().contains("WP")  ){
                        myPermission = myPermission | 1 << 1;
                    }
                    if( permissions.toUpperCase().contains("WC")  ){
                        myPermission = myPermission | 1 << 4;
                    }
                    if( permissions.toUpperCase().contains("M")  ){
                        myPermission = myPermission | 1 << 0;
                    }
                    DSAclEntry[] entriesToRmv = new DSAclEntry[strHandleArray.length];
                    for (int j = 0; j < strHandleArray.length; j++) {
                        String strHandle = strHandleArray[j];
                        DSAclEntry thisEntry = new DSAclEntry(new DSHandle(strHandle), myPermission);
                        entriesToRmv[j] = thisEntry;
                    }
                    // The same mask is used for every principal in the list, passed as the second
                    // argument with no handles.
                    objectWhoseAclHasToBeModified.modifyAclEntries(null, entriesToRmv, null, true, false);
                }

            }

            System.out.println("DralaRemoveGroupPermissionsTask.perform(): Remove Permissions: DONE");
        } catch(Exception e) {
            // Any failure, including a failed cast or ACL change, is printed and rethrown
            // unchecked, so the caller sees it, unlike the missing-attribute returns.
            System.out.println("DralaRemoveGroupPermissionsTask.perform(): " + e);
            throw new RuntimeException(e);
        }

    }

}
