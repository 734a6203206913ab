/*
 * Resolves one target string from an email into the repository destination for its content and
 * carries per-target result flags. setTargetString fixes the case of "Collection-" and "Group-"
 * prefixes and tries the string as a handle through the main session; if that throws, it searches
 * aliases instead. A collection is used directly, a group or user is replaced by its associated
 * archive collection, and a workspace is stored as a plain object. setSpamControl turns the spam
 * control setting into the registered-user-only and group-members-only flags, while authorization,
 * upload and duplicate flags are set by callers.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

public class TargetInfo {

    /**
     * Each instance takes the main session when it is created, and every lookup below runs through
     * it.
     */
    private DSSession dsAdminSession = DSMainSession.getDSMainSession();
    private DSObject collection = null;
    private String collectionHandleString = null;
    private DSHandle collectionDSHandle = null;
    private boolean isGroup = false;
    private boolean isWorkspace = false;
    /**
     * Starts true and is changed only in setTargetString, from MailUtil.isMailMessageLegal on the
     * resolved object.
     */
    private boolean isMailMessageLegal = true;
    private boolean isValidCollection = false;
    private boolean isAuthorized = false;
    private boolean isAllowable = false;
    private boolean isUploaded = false;
    private boolean isPartiallyUploaded = false;
    private boolean isDuplicateTarget = false;
    private String errorMessage = null;
    private String originalTargetString = null;
    private DSObject groupObject = null;

    private boolean isDSUserOnly = false;
    private boolean isGroupMembersOnly = false;
    private boolean isAttachmentOnly = false;

    public static String _spamControl = "spamControl";
    /**
     * The spam control values that restrict senders; any other non-null value leaves the flags as
     * they are.
     */
    private static String _onlyDSUser = "onlyDSUser";
    private static String _onlyGroupMember = "onlyGroupMember";

    public TargetInfo() throws DSException {}

    public String getOriginalTargetString() {
        return originalTargetString;
    }

    public DSObject getCollection() {
        return collection;
    }

    /**
     * getObject and getCollection return the same field, which both setCollection and setObject
     * write, so a workspace target is also returned by getCollection.
     */
    public DSObject getObject() {
        return collection;
    }

    public String getCollectionHandleString() {
        return collectionHandleString;
    }

    public DSHandle getCollectionDSHandle() {
        return collectionDSHandle;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public boolean getIsWorkspace() {
        return isWorkspace;
    }

    public boolean getIsValidCollection() {
        return isValidCollection;
    }

    public boolean getIsAuthorized() {
        return isAuthorized;
    }

    public boolean getIsAllowable() {
        return isAllowable;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }

    public boolean getIsPartiallyUploaded() {
        return isPartiallyUploaded;
    }

    public boolean getIsDuplicateTarget() {
        return isDuplicateTarget;
    }

    public boolean getIsDSUserOnly() {
        return isDSUserOnly;
    }

    public boolean getIsGroupMembersOnly() {
        return isGroupMembersOnly;
    }

    public boolean getIsAttachmentOnly() {
        return isAttachmentOnly;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean getIsMailMessageLegal() {
        return isMailMessageLegal;
    }

    public void setCollection(DSCollection value) {
        collection = value;
    }

    public void setObject(DSObject value) {
        collection = value;
    }

    /**
     * Only Collection and Group objects are read; for any other type the value stays null, so both
     * flags are cleared. A null value or an exception clears both flags. A recognized value sets
     * its own flag but never clears the other one, and an unrecognized value changes nothing.
     */
    public void setSpamControl(DSObject object) {
        String elems = null;

        try {
            if (object.isTypeOf("Collection"))
                elems = ((DSCollection) object).getSpamControl();
            else if (object.isTypeOf("Group"))
                elems = ((DSGroup) object).getSpamControl();

            if (elems == null) {
                MailagentSVC._dscLog.debug("setSpamControl(1111) undefined, assume no restrict***" + object.getHandle());
                isGroupMembersOnly = false;
                isDSUserOnly = false;
            }
            else if (elems.equals(_onlyDSUser)) {
                isDSUserOnly = true;
                MailagentSVC._dscLog.debug("setSpamControl() registered user only***" + object.getHandle());
            }
            else if (elems.equals(_onlyGroupMember)) {
                isGroupMembersOnly = true;
                MailagentSVC._dscLog.debug("setSpamControl() group member only***" + object.getHandle());
            }
            else
                MailagentSVC._dscLog.debug("setSpamControl() spam type=" + elems + ", assume no restriction.");
        }
        catch (Exception exp) {
            isGroupMembersOnly = false;
            isDSUserOnly = false;
            MailagentSVC._dscLog.debug("setSpamControl(2222) caught exception, assume no restrict***" + object.getHandle());
        }
    }

    /**
     * The raw string is kept in originalTargetString, while collectionHandleString ends up holding
     * the resolved destination. A DSException from the alias search passes to the caller.
     */
    public void setTargetString(String targetString) throws DSException {
        originalTargetString = targetString;
        targetString = fixHandleStringCases(targetString);
        collectionHandleString = targetString;

        DSHandle dsh = null;
        DSCollection dsc = null;
        DSObject obj = null;

        // Try the string as handle
        dsh = new DSHandle(targetString);
        try {
            obj = dsAdminSession.getObject(dsh, MailagentSVC._objSel);
        }
        catch (DSException e) {
            obj = lookupAlias(targetString);
        }
        // Nothing was found, so the target is marked invalid and the other fields keep their
        // values.
        if (obj == null) {
            setIsValidCollection(false);
            return;
        }

        isMailMessageLegal = MailUtil.isMailMessageLegal(obj);
        // Both strings are cleared, and isValidCollection keeps its prior value.
        if (!isMailMessageLegal) {
            originalTargetString = "";
            collectionHandleString = "";
            return;
        }

        dsh = obj.getHandle();

        // Objects of any other type fall through with no destination set.
        if (obj.isTypeOf("Collection")) {
            dsc = (DSCollection) obj;
            setCollectionDSHandle(dsh);
            setCollection(dsc);
            collectionHandleString = dsh.toString();
            setIsValidCollection(true);
            setSpamControl(dsc);
        }
        else if (obj.isTypeOf("Group")) {
            isGroup = true;
            setGroupDSObject(obj);
            DSObject assoc = getGroupArchive(dsh);
            setSpamControl(obj);

            // A group without an associated collection is invalid, but isGroup and the group's
            // spam flags are kept.
            if (assoc == null) {
                setIsValidCollection(false);
                return;
            }

            dsc = (DSCollection) assoc;
            setCollectionDSHandle(dsc.getHandle());
            setCollection(dsc);
            // The group's flags are saved first because the archive's setting may be null, which
            // would clear them. ORing keeps any restriction from either side; for example, a group
            // set to onlyGroupMember with an archive that has no setting still ends with
            // isGroupMembersOnly true.
            boolean groupMembersOnly = isGroupMembersOnly;
            boolean dsUserOnly = isDSUserOnly;
            setSpamControl(dsc);
            isGroupMembersOnly = isGroupMembersOnly || groupMembersOnly;
            isDSUserOnly = isDSUserOnly || dsUserOnly;
            collectionHandleString = dsc.toString();
            setIsValidCollection(true);
        }
        else if (obj.isTypeOf("User")) {
            DSObject assoc = getUserArchive(dsh);
            if (assoc == null) {
                setIsValidCollection(false);
                return;
            }

            dsc = (DSCollection) assoc;
            setCollectionDSHandle(dsc.getHandle());
            setCollection(dsc);
            collectionHandleString = dsc.toString();
            setIsValidCollection(true);
            setSpamControl(dsc);
        }
        else if (obj.isTypeOf("Workspace")) {
            // No spam control is applied to workspace targets.
            isWorkspace = true;
            setCollectionDSHandle(dsh);
            setObject(obj);
            collectionHandleString = dsh.toString();
            setIsValidCollection(true);
        }
    }

    /**
     * The alias is lowercased, for example "Sales" becomes "sales", and searched in order: group
     * emailAlias, user username, collection alias through MailagentSVC, then workspace emailAlias.
     * The first search that finds anything wins, and its first object is returned; a collection
     * match returns at once. Exceptions from the group and user searches reach the caller, while
     * later failures are swallowed and give null.
     */
    private DSObject lookupAlias(String _alias) throws DSException {
        DSObject obj = null;

        String alias = _alias.toLowerCase();
        DSObjectIterator iter = dsAdminSession.instances("Group", MailagentSVC._grpSel, "emailAlias", alias);
        // A matching group stops the search here.
        if (iter != null && iter.size() > 0)
            ;
        else {
            iter = dsAdminSession.instances("User", MailagentSVC._usrSel, "username", alias);
            try {
                if (iter != null && iter.size() > 0)
                    ;
                else {
                    obj = MailagentSVC.hasValidAlias("Collection", alias);
                    if (obj != null)
                        return obj;

                    iter = dsAdminSession.instances("Workspace", new DSSelectSet("emailAlias"), "emailAlias", alias);
                }
            }
            catch (Exception exp) { }
        }

        if (iter != null && iter.size() > 0) {
            if (iter.hasNext())
                obj = iter.nextObject();

            return obj;
        }

        return null;
    }

    /**
     * Fixes only the prefix case, so "collection-12" becomes "Collection-12" and "GROUP-5" becomes
     * "Group-5". indexOf finds the dash that ends the prefix, so everything after it is kept
     * unchanged; any other string is returned as it is.
     */
    public String fixHandleStringCases(String handleString) {
        if (handleString.toLowerCase().startsWith("Collection".toLowerCase() + "-")) {
            int index = handleString.indexOf("-");
            return "Collection" + handleString.substring(index, handleString.length());
        }
        if (handleString.toLowerCase().startsWith("Group".toLowerCase() + "-")) {
            int index = handleString.indexOf("-");
            return "Group" + handleString.substring(index, handleString.length());
        }

        return handleString;
    }

    private DSObject getGroupArchive(DSHandle groupHandle) throws DSException {
        DSGroup groupObj = (DSGroup) dsAdminSession.getObject(groupHandle, MailagentSVC._grpSel);
        // The associated collection is fetched without any properties.
        return groupObj.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
    }

    /**
     * Returns the first associated collection whose "space" property is exactly a single space, or
     * null if none matches.
     */
    private DSObject getUserArchive(DSHandle userHandle) throws DSException {
        DSUser uObj = (DSUser) dsAdminSession.getObject(userHandle, MailagentSVC._usrSel);

        DSObjectIterator iter = uObj.getAssociatedCollections(new DSSelectSet("space"));

        while (iter.hasNext()) {
            DSObject nextObject = iter.nextObject();
            if (((String) nextObject.get("space")).equals(" ")) {
                return nextObject;
            }
        }
        return null;
    }

    public DSObject getGroupDSObject() {
        return groupObject;
    }

    public void setOriginalTargetString(String ts) {
        originalTargetString = ts;
    }

    private void setGroupDSObject(DSObject go) {
        groupObject = go;
    }

    public void setCollectionDSHandle(DSHandle value) {
        collectionDSHandle = value;
    }

    public void setIsValidCollection(boolean value) {
        isValidCollection = value;
    }

    public void setIsAuthorized(boolean value) {
        isAuthorized = value;
    }

    public void setIsAllowable(boolean value) {
        isAllowable = value;
    }

    public void setIsUploaded(boolean value) {
        isUploaded = value;
    }

    public void setIsDuplicateTarget(boolean value) {
        isDuplicateTarget = value;
    }

    public void setIsPartiallyUploaded(boolean value) {
        isPartiallyUploaded = value;
    }

    public void setIsDSUserOnly(boolean value) {
        isDSUserOnly = value;
    }

    public void setIsGroupMembersOnly(boolean value) {
        isGroupMembersOnly = value;
    }

    public void setIsAttachmentOnly(boolean value) {
        isAttachmentOnly = value;
    }

    public void setErrorMessage(String value) {
        errorMessage = value;
    }
    
}
