package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The access list of one object while a user edits it on the permissions pages. It starts as
 * the stored ACL; entries added, changed or removed are kept here (per HTTP session and object)
 * until the changes are applied, so each entry tells what changed against the stored ACL.
 * The users and groups not yet in the list are the possibles to pick from.
 */
public class AclDataSet extends CandidateDataSet {

    private static final String[] POSSIBLE_CLASSES = { "User", "Group" };
    private static final String[] SEARCH_PROPS = { "title" };
    private static final String ACL_DATA_KEY = "acl_data";

    /** principal -> AclEntry, in the order of the stored ACL, then as added */
    private Map entries = new LinkedHashMap();

    /**
     * Keys are per object, e.g. "acl_data" followed by the handle text.
     */
    public static String createKey(DSHandle handle) {
        // There is no separator: handle text "User-5" gives the key "acl_dataUser-5".
        return ACL_DATA_KEY + handle.toString();
    }

    public AclDataSet(DSObject dsobject) throws DSException, DSWebException {
        if (dsobject == null) {
            // Fails at once rather than on the first use of the object.
            throw new NullPointerException();
        }
        DSAclEntry[] acl = dsobject.getAclEntries();
        if (acl != null) {
            for (int i = 0; i < acl.length; i++) {
                // Stored entries start with equal current and stored permissions, so no bit reads
                // as changed.
                entries.put(acl[i].principal, new AclEntry(acl[i].principal, acl[i].permissions, false));
            }
        }
        initDefaultPossibles(dsobject.getSession());
    }

    /**
     * All entries, removed ones included (isRemoved tells).
     */
    public synchronized AclEntry[] getAclEntries() {
        // A new array each call, but its elements are the live entries and change with later
        // edits.
        return (AclEntry[]) entries.values().toArray(new AclEntry[entries.size()]);
    }

    /**
     * Gives the principal these permissions: a principal not in the stored ACL becomes a new
     * entry, a removed one is back in the list.
     */
    public synchronized void addAclEntry(DSHandle principal, int permissions) {
        AclEntry entry = (AclEntry) entries.get(principal);
        if (entry == null) {
            // A new entry leaves the possibles at once.
            entries.put(principal, new AclEntry(principal, permissions, true));
            removePossible(principal);
        } else {
            // Replaces every bit and clears removed. storedPermissions stays, so changes are still
            // measured against the stored ACL.
            entry.permissions = permissions;
            entry.removed = false;
        }
    }

    /**
     * Takes the principal out of the list: a new entry is dropped, a stored one marked removed.
     */
    public synchronized void removeAclEntry(DSHandle principal) {
        AclEntry entry = (AclEntry) entries.get(principal);
        if (entry == null) {
            return;
        }
        if (entry.isNew) {
            // A new entry has nothing stored to undo, so it is dropped. A stored one is kept,
            // marked, so its removal can be applied and shown.
            entries.remove(principal);
        } else {
            entry.removed = true;
        }
        // The principal can be picked again.
        addPossible(principal);
    }

    /**
     * The principals in the list are no possibles.
     */
    protected synchronized Set getExcludeSet(DSSession session) throws DSException {
        Set excludes = new HashSet();
        for (Iterator it = entries.values().iterator(); it.hasNext();) {
            AclEntry entry = (AclEntry) it.next();
            // Removed entries are not excluded, so they are offered among the possibles again.
            if (!entry.removed) {
                excludes.add(entry.principal);
            }
        }
        return excludes;
    }

    protected String[] getPossibleClasses() {
        return POSSIBLE_CLASSES;
    }

    protected String[] getSearchProperties() {
        return SEARCH_PROPS;
    }

    protected boolean doCheckWritable() {
        return false;
    }

    public void cleanup() {
        super.cleanup();
        entries.clear();
    }

    /**
     * One principal of the list with its permissions now and as stored.
     */
    public static class AclEntry {
        public final DSHandle principal;
        /** Not in the stored ACL. */
        public final boolean isNew;
        private final int storedPermissions;
        private int permissions;
        private boolean removed = false;

        AclEntry(DSHandle principal, int permissions, boolean isNew) {
            this.principal = principal;
            this.permissions = permissions;
            // A new entry has no stored bits, so every bit it holds reads as changed. For example,
            // a new reader shows isSearchPermissionChanged as true.
            this.storedPermissions = isNew ? 0 : permissions;
            this.isNew = isNew;
        }

        public int getPermissions() {
            return permissions;
        }

        public boolean isRemoved() {
            return removed;
        }

        public boolean hasManagePermission() {
            return has(DSPermission.Manage);
        }

        public boolean hasSearchPermission() {
            return has(DSPermission.Search);
        }

        public boolean hasReadPropertiesPermission() {
            return has(DSPermission.ReadObject);
        }

        public boolean hasReadContentPermission() {
            return has(DSPermission.ReadLinked);
        }

        public boolean hasReadHistoryPermission() {
            return has(DSPermission.ReadHistory);
        }

        public boolean hasWritePropertiesPermission() {
            return has(DSPermission.WriteObject);
        }

        public boolean hasWriteContentPermission() {
            return has(DSPermission.WriteLinked);
        }

        public boolean isManagePermissionChanged() {
            return changed(DSPermission.Manage);
        }

        public boolean isSearchPermissionChanged() {
            return changed(DSPermission.Search);
        }

        public boolean isReadPropertiesPermissionChanged() {
            return changed(DSPermission.ReadObject);
        }

        public boolean isReadContentPermissionChanged() {
            return changed(DSPermission.ReadLinked);
        }

        public boolean isReadHistoryPermissionChanged() {
            return changed(DSPermission.ReadHistory);
        }

        public boolean isWritePropertiesPermissionChanged() {
            return changed(DSPermission.WriteObject);
        }

        public boolean isWriteContentPermissionChanged() {
            return changed(DSPermission.WriteLinked);
        }

        /**
         * Reader rights as one (three-permission mode): any read bit changed.
         */
        public boolean isReadPermissionChanged() {
            return changed(DSPermission.AllRead);
        }

        /**
         * Writer rights as one (three-permission mode): any write bit changed.
         */
        public boolean isWritePermissionChanged() {
            return changed(DSPermission.AllWrite);
        }

        private boolean has(int mask) {
            // True when any bit of the mask is set, which for a single-permission mask means that
            // permission.
            return (permissions & mask) != 0;
        }

        private boolean changed(int mask) {
            // Compares only the bits in the mask and ignores removed. A removed entry whose bits
            // are unchanged reports no change here.
            return (permissions & mask) != (storedPermissions & mask);
        }
    }
}
