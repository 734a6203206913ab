/*
 * Reads the user objects of one federation member site once, through the session that the master
 * session of dsSession opens for that server id. It keeps only active users unless getAll is set,
 * and sorts them by title with the collator of the local session's locale. createPossibleList
 * turns the kept list into handle, title and username entries for a picker. currentObjectEqual
 * checks whether the list was built for a given server, and cleanup empties it. createKey returns
 * the same key for every instance, whatever the server.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * The users of a member site of the federation, to pick the user there that a local user is
 * mapped to. The list is read once from the site, through the federation session, and sorted
 * by name.
 */
public class FederatedUserChooser implements SessionData {

    private static final String FEDERATED_USER_KEY = "federated_user_chooser";

    /**
     * Only these properties are fetched for each user: isActive is read by the filter in the
     * constructor, and title by the sort and by the list entries.
     */
    private static final DSSelectSet USER_PROPS = new DSSelectSet(new String[] {
        "title", "username", "first_name", "last_name", "User.domain", "isActive"
    });

    private final DSServerID serverID;
    private List users = new ArrayList();

    public static String createKey() {
        return FEDERATED_USER_KEY;
    }

    /**
     * getAll: also the users that are not active.
     */
    public FederatedUserChooser(DSSession dsSession, DSServerID serverID, boolean getAll)
            throws DSException, DSWebException {
        this.serverID = serverID;
        // The users are read on the remote site, through the master session's session for
        // serverID, not on the local site.
        DSSession remote = dsSession.getMSession().getSession(serverID);
        DSObjectIterator iter = remote.instances("User", USER_PROPS);
        try {
            while (iter.hasNext()) {
                DSObject obj = iter.nextObject();
                // A user is dropped only when isActive is exactly Boolean.FALSE, so a null or
                // non-Boolean value keeps the user even when getAll is false.
                if (getAll || !Boolean.FALSE.equals(obj.get("isActive"))) {
                    users.add(obj);
                }
            }
        } finally {
            // The iterator is closed even when reading a user throws.
            iter.close();
        }
        final Collator collator = Collator.getInstance(dsSession.getLocale());
        Collections.sort(users, new Comparator() {
            public int compare(Object o1, Object o2) {
                try {
                    // If getTitle throws for either user, the pair counts as equal, so an
                    // unreadable title leaves that user's place undefined instead of failing the
                    // constructor.
                    return collator.compare(((DSObject) o1).getTitle(), ((DSObject) o2).getTitle());
                } catch (DSException e) {
                    return 0;
                }
            }
        });
    }

    public boolean currentObjectEqual(DSServerID id) {
        // Compares with the server id given at construction; a null id gives false.
        return serverID.equals(id);
    }

    /**
     * One entry a user: handle, title and username.
     */
    public VDFArrayList createPossibleList() throws DSException {
        VDFArrayList list = new VDFArrayList();
        for (int i = 0; i < users.size(); i++) {
            DSObject user = (DSObject) users.get(i);
            VDFSimpleObject entry = new VDFSimpleObject();
            entry.put("handle", user.getHandle().toString());
            entry.put("title", user.getTitle());
            // username is added only for DSUser instances; any other object gets just handle and
            // title.
            if (user instanceof DSUser) {
                entry.put("username", ((DSUser) user).getUserName());
            }
            list.add(entry);
        }
        return list;
    }

    public void cleanup() {
        // After this, createPossibleList returns an empty list, while currentObjectEqual still
        // answers for the same server.
        users.clear();
    }
}
