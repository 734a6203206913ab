package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Chooser of the users and groups in the access list of an object (PickUserForACL). The
 * principals of the list start selected; update puts the choice into the AclDataSet being
 * edited for the object.
 */
public class AclChooser extends Chooser {

    private static final String[] POSSIBLE_CLASSES = {"User", "Group"};
    private static final String ACL_CHOOSER_KEY = "acl_chooser";

    /** Permissions of a principal added by the chooser: reader. */
    private static final int NEW_ENTRY_PERMISSIONS = DSPermission.Search | DSPermission.AllRead;

    public static String createKey() {
        return ACL_CHOOSER_KEY;
    }

    public AclChooser(DSSession dssession, boolean getAll, String sortBy) throws DSException, DSWebException {
        initAllPossibles(dssession, getAll, sortBy);
    }

    /**
     * chosen are the principals now in the access list, removed those taken out of it.
     */
    public AclChooser(DSObject dsObject, boolean getAll, String sortBy, List chosen, List removed)
            throws DSException, DSWebException {
        // carry fills this map, so it must exist before the carry calls.
        currentEntries = new HashMap();
        DSSession session = dsObject.getSession();
        // The place and the starting place are the same, so update sees no change for these
        // entries until the user moves them.
        carry(session, chosen, SELECTED);
        carry(session, removed, POSSIBLE);
        initAllPossibles(dsObject, getAll, sortBy);
    }

    /**
     * Keeps the principals with their place, which is also the place they start from.
     */
    private void carry(DSSession session, List handles, int boxLocation) throws DSException {
        if (handles == null) {
            return;
        }
        for (Iterator it = handles.iterator(); it.hasNext();) {
            DSHandle handle = (DSHandle) it.next();
            DSObject dsobj = session.getObject(handle, getSelectSet());
            // Handles that no longer resolve to an object are left out of the chooser.
            if (dsobj == null) {
                continue;
            }
            PossibleEntry entry = new PossibleEntry(handle, saveEntryForSort(dsobj), boxLocation, boxLocation,
                                                    dsobj.getDSClass().getOriginalClassName());
            entry.setProps(dsobj);
            currentEntries.put(handle, entry);
        }
    }

    public void add(DSHandle handle, DSObject dsobj, WebRequest request) throws DSException {
        add(handle);
    }

    public void remove(DSHandle handle, DSObject dsobj, WebRequest request) throws DSException {
        remove(handle);
    }

    /**
     * Puts the choice into the access list being edited for the object: principals moved into
     * the selection are added as readers, principals moved out are removed.
     */
    public void update(DSObject dsobj, WebRequest request) throws DSException, DSWebException {
        // Nothing has been offered yet, so there is no choice to apply.
        if (possibleEntries == null) {
            return;
        }
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        String key = AclDataSet.createKey(dsobj.getHandle());
        String id = request.getId();
        // The data set is kept per request id and object. When it is missing, it starts from the
        // stored ACL so the changes last across pages.
        AclDataSet dataset = (AclDataSet) dataMgr.get(id, key);
        if (dataset == null) {
            dataset = new AclDataSet(dsobj);
            dataMgr.put(id, key, dataset);
        }
        for (int i = 0; i < possibleEntries.length; i++) {
            PossibleEntry entry = possibleEntries[i];
            // Only entries the user moved are applied; all others leave the data set as it was.
            if (entry.boxLocation == entry.initBoxLocation) {
                continue;
            }
            if (entry.boxLocation == SELECTED) {
                // A principal that was taken out and is now selected again gets reader rights, not
                // its earlier permissions.
                dataset.addAclEntry(entry.handle, NEW_ENTRY_PERMISSIONS);
            } else {
                // Principals not in the data set are ignored by removeAclEntry.
                dataset.removeAclEntry(entry.handle);
            }
        }
    }

    /**
     * The owner has all rights anyway and is not offered.
     */
    protected Set getExcludeSet(DSObject dsobject) throws DSException {
        Set excludes = new HashSet();
        if (dsobject != null) {
            DSObject owner = dsobject.getOwner(DSSelectSet.NO_PROPERTIES);
            if (owner != null) {
                excludes.add(owner.getHandle());
            }
        }
        return excludes;
    }

    protected Set getExcludeSet(DSSession dssession) throws DSException {
        return new HashSet();
    }

    public String[] setWhoCanDo(DSSession dssession, String sessionId) throws DSException {
        userLevels = dssession.getUserLevels();
        return userLevels;
    }

    public String[] setWhoCanDo(DSSession dssession, DSObject dsobj) throws DSException {
        userLevels = dssession.getUserLevels();
        return userLevels;
    }

    public String[] setWhoCanDo(DSSession dssession, DSClass dsclass) throws DSException {
        HashSet classes = new HashSet();
        classes.add(dsclass);
        userLevels = dssession.whoCanDo(2, classes);
        return userLevels;
    }

    protected String[] getPossibleClasses(DSSession dssession) throws DSException {
        return getPossibleClasses();
    }

    protected String[] getPossibleClasses() throws DSException {
        return POSSIBLE_CLASSES;
    }

    protected boolean doCheckWritable() {
        return false;
    }

    protected DSSelectSet getSelectSet() {
        return USER;
    }
}
