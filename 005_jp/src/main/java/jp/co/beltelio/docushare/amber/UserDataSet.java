/*
 * Collects User candidates for choosing a new owner or delegate of a root object, along with a set
 * of handles to leave out of the candidates. A User root puts the set in DELEGATE mode and
 * excludes that user itself. Any other root is in OWNER mode and excludes its current owner when
 * the owner can be read. The exclude set is filled before initDefaultPossibles runs, and
 * getExcludeSet hands back that same set.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.HashSet;
import java.util.Set;

public class UserDataSet extends CandidateDataSet {
    public static final int OWNER = 0;
    public static final int DELEGATE = 1;

    private static final String POSSIBLE_CLASSES[] = { "User" };
    private static final String SEARCH_PROPS[] = { "title", "username" };
    private static final String USER_DATA_KEY = "user_data";
    private int type;
    private Set excludes;

    /**
     * Gives one key per root handle: the fixed prefix followed by the handle's string form.
     */
    public static String createKey(DSHandle handle) {
        return USER_DATA_KEY + handle.toString();
    }

    public UserDataSet(DSObject root) throws DSException, DSWebException {
        if (root == null) {
            throw new NullPointerException();
        }

        excludes = new HashSet();
        // Added in both modes, before the mode is chosen.
        excludes.add(root.getSession().getDomainPrincipal(1));

        if (root.isTypeOf("User")) {
            type = DELEGATE;
        } else {
            type = OWNER;
        }

        if(type == DELEGATE ) {
            excludes.add(root.getHandle());
        } else {
            DSLoginPrincipal orgOwner = null;
            // An authorization failure leaves orgOwner null, so no owner is excluded and
            // construction still succeeds.
            try {
                orgOwner = root.getOwner(new DSSelectSet(new String[]{"title", "last_name",
                    "first_name", "username", "User.domain", "modified_date"}));
            } catch(DSAuthorizationException ex) {
            }

            if(orgOwner != null) {
                excludes.add(orgOwner.getHandle());
            }
        }


        initDefaultPossibles(root.getSession());
    }

    protected Set getExcludeSet(DSSession session) throws DSException {
        return excludes;
    }

    protected String[] getPossibleClasses() {
        return POSSIBLE_CLASSES;
    }

    protected String [] getSearchProperties() {
    	return SEARCH_PROPS;
    }

    /*
     * An owner is not writeable generally.
     */
    protected boolean doCheckWritable() {
    	return false;
    }

	public void cleanup(){
		super.cleanup();

		// After cleanup, excludes is null and getExcludeSet returns null.
		excludes.clear();
		excludes = null;
	}
}
