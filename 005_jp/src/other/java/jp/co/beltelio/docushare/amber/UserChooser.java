/*
 * Lets a user pick a new owner from User objects and applies the owner change to an object. The
 * operation string given to a constructor is stored before initAllPossibles runs, and
 * getExcludeSet reads it to decide which handles to leave out. The default, single, excludes the
 * root or its owner; multi excludes only the domain principal; multidoinguserdelete also excludes
 * a User root. update changes one object's owner, while updateWithCascade and
 * updateDoingUserDelete go through cascade, which also passes the change along link types and may
 * return a background job id. The setWhoCanDo overloads fill the inherited userLevels.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.docushare.amber.config.DSConfig;

public class UserChooser extends Chooser {
	public static final int OWNER = 0;
	public static final int DELEGATE = 1;

	private static final String POSSIBLE_CLASSES[] = { "User" };
	private static final String USER_DATA_KEY = "user_data";
	private int type;
	private boolean multipleChooser = false;
	private String chooserOperation = "single";
	private boolean doingUserDelete = false;

	/**
	 * Unlike UserDataSet.createKey, this key does not depend on any handle.
	 */
	public static String createKey() {
		return USER_DATA_KEY;
	}

	public UserChooser(DSSession session, boolean isSearchable, String operation)
		throws DSException, DSWebException {
		setChooserOperation(operation);
		initAllPossibles(session, isSearchable, operation);
	}

	public UserChooser(DSObject obj, boolean isSearchable, String operation)
		throws DSException, DSWebException {
		setChooserOperation(operation);
		initAllPossibles(obj, isSearchable, operation);
	}

	/**
	 * Stores the object's owner, not the object itself. A null object or a failed lookup leaves
	 * currentObject as it was.
	 */
	public void setCurrentObject(DSObject obj) {
		try {
			if (obj != null) {
				currentObject = obj.getOwner();
			}
		} catch (Exception ex) {
			;
		}
	}

	public DSObject getCurrentObject() {
		return currentObject;
	}

	public boolean currentObjectEqual(DSObject obj) {
		try {
			// Compares the stored owner with obj's owner; a null on either side or a failed lookup
			// gives false.
			if (currentObject == null || obj == null) {
				return false;
			} else {
				return currentObject.equals(obj.getOwner());
			}
		} catch (Exception ex) {
			return false;
		}
	}

	private DSBackgroundJobID cascade(
		DSSession session,
		DSObject obj,
		String newOwnerHandle,
		boolean sameOwnerOnly)
		throws DSWebException, DSException {

		DSBackgroundJobID id = null;
		// A blank handle changes nothing and returns null.
		if (newOwnerHandle == null || newOwnerHandle.trim().length() == 0) {
			return id;
		}
		DSHandle targetHandle = new DSHandle(newOwnerHandle);
		DSLoginPrincipal oldOwner = obj.getOwner();
		DSLoginPrincipal newOwner = (DSLoginPrincipal) session.makeEmptyObject(targetHandle);

		// Without this permission nothing changes and null is returned.
		if (obj.checkPermissions(1)) {

			String types[] = session.getContainerLinkTypes();
			// Holds the container link types plus four more. With 3 link types the array has 7
			// entries, the last four being version, draftVersion, rendition and annotation.
			String tmp[] = new String[types.length + 4];
			System.arraycopy(types, 0, tmp, 0, types.length);
			tmp[types.length] = "version";
			tmp[types.length + 1] = "draftVersion";
			tmp[types.length + 2] = "rendition";
			tmp[types.length + 3] = "annotation";

			// A Collection, outside a user delete, is handed to a background job described with
			// its untagified title and handle, and that job id is returned. Every other object,
			// and any object once doingUserDelete is set, is changed at once and null is returned.
			if (obj.isTypeOf("Collection") && doingUserDelete == false) {
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				String description =
					config.getMessage(
						"replaceOwnerDescriptionCascade",
						new Object[] {
							AmberUtility.untagify(obj.getTitle()),
								obj.getHandle()
							},
						obj.getSession().getLocale());
				id = obj.setOwnerBackground(newOwner, tmp, sameOwnerOnly, description);
			} else {
				obj.setOwner(newOwner, tmp, sameOwnerOnly);
			}
			//if old owner is not system or administrator, give delete permission.
			if (oldOwner.isAdmin(36)
				|| oldOwner.isAdmin(18)) {
			} else {
				// Only a Group whose old owner passes neither isAdmin check gets an ACL entry for
				// that old owner with the value 19.
				if (obj.isTypeOf("Group")) {
					obj.modifyAclEntries(null, new DSAclEntry[] { new DSAclEntry(oldOwner.getHandle(), 19)}, null, false, false);
				}
			}
		}
		return id;
	}

	private boolean isContainer(DSObject obj) throws DSException {
		String[] thisLinks = null;
		if (obj.isTypeOf("MailMessage")) {
		} else {
			thisLinks = obj.getDSClass().getContainerSourceFor();
		}
		if (thisLinks != null && thisLinks.length > 0) {
			return true;
		}
		return false;
	}

	public DSBackgroundJobID updateWithCascade(
		DSSession session,
		DSObject obj,
		String newOwnerHandle)
		throws DSWebException, DSException {

		// Passes sameOwnerOnly as false to setOwner or setOwnerBackground.
		return cascade(session, obj, newOwnerHandle, false);
	}

	public DSBackgroundJobID updateDoingUserDelete(
		DSSession session,
		DSObject obj,
		String newOwnerHandle)
		throws DSWebException, DSException {
		// The flag is never reset, so later cascades through this chooser also skip the background
		// path.
		doingUserDelete = true;
		return cascade(session, obj, newOwnerHandle, true);
	}

	public void update(DSSession session, DSObject obj, String newOwnerHandle)
		throws DSWebException, DSException {

		if (newOwnerHandle == null || newOwnerHandle.trim().length() == 0) {
			return;
		}

		DSHandle targetHandle = new DSHandle(newOwnerHandle);
		DSLoginPrincipal oldOwner = obj.getOwner();
		DSLoginPrincipal newOwner =
			(DSLoginPrincipal) session.makeEmptyObject(targetHandle);

		// Makes no change when the owner is already the target; cascade has no such check.
		if (oldOwner.equals(newOwner)) {
			return;
		}

		if (obj.checkPermissions(1)) {
			// Only this object changes; no link types are passed.
			obj.setOwner(newOwner);
			//if old owner is not system or administrator, give delete permission.
			if (oldOwner.isAdmin(36)
				|| oldOwner.isAdmin(18)) {
			} else {
				if (obj.isTypeOf("Group")) {
					obj.modifyAclEntries(null, new DSAclEntry[] { new DSAclEntry(oldOwner.getHandle(), 19)}, null, false, false);
				}
			}
		}
	}

	protected Set getExcludeSet(DSObject root) throws DSException {
		Set set = new HashSet();
		if (root != null) {
			// The domain principal is excluded in every operation whenever root is given.
			set.add(root.getSession().getDomainPrincipal(1));
		}

		String operation = getChooserOperation();
		// A null operation behaves as single.
		if (operation == null) {
			operation = "single";
		}

		if (operation.equals("multi")) {
			return set;
		}

		if (operation.equals("multidoinguserdelete")) {
			// In this operation only a User root itself is added, and type is not updated.
			if (root != null && root.isTypeOf("User")) {
				set.add(root.getHandle());
			}
		} else {

			// As in UserDataSet, a User root is excluded as a delegate; otherwise the root's owner
			// is excluded if it can be read.
			if (root != null && root.isTypeOf("User")) {
				type = DELEGATE;
			} else {
				type = OWNER;
			}

			if (type == DELEGATE) {
				if (root != null) {
					set.add(root.getHandle());
				}

			} else {
				DSLoginPrincipal orgOwner = null;
				// An authorization failure leaves orgOwner null, so no owner is excluded.
				try {
					if (root != null) {
						orgOwner = root.getOwner(new DSSelectSet(new String[] { "title", "last_name", "first_name", "username", "User.domain", "modified_date" }));
					}
				} catch (DSAuthorizationException ex) {
					;
				}
				if (orgOwner != null) {
					set.add(orgOwner.getHandle());
				}
			}
		}
		return set;
	}

	protected Set getExcludeSet(DSSession session) throws DSException {
		// The session form returns a new empty set every time.
		Set set = new HashSet();
		return set;
	}

	public String[] setWhoCanDo(DSSession session, String key) throws DSException {
		HashSet dsclassSet = new HashSet();
		// Handles come from the HandleDataSet stored under key. Each handle's class is added once,
		// since the set drops duplicate classes.
		HandleDataSet allSet = (HandleDataSet)SessionDataManager.getInstance().get(key, HandleDataSet.createKey());
		List list = allSet.getHandles();
		// With a null handle list, userLevels keeps its previous value and that value is returned.
		if (list != null) {
			DSHandle handle;
			for (int i = 0; i < list.size(); i++) {
				handle = (DSHandle) list.get(i);
				dsclassSet.add(session.getDSClass(handle.getClassName()));
			}
			userLevels = session.whoCanDo(2, dsclassSet);
		}
		return userLevels;
	}
	public String[] setWhoCanDo(DSSession session, DSObject obj) throws DSException {
		// obj is not used; the session's user levels are returned as they are.
		userLevels = session.getUserLevels();
		return userLevels;
	}
	public String[] setWhoCanDo(DSSession session, DSClass dsclass) throws DSException {
		HashSet dsclassSet = new HashSet();
		dsclassSet.add(dsclass);
		// Runs the same query as the key form, but for a single class.
		userLevels = session.whoCanDo(2, dsclassSet);
		return userLevels;
	}

	protected String[] getPossibleClasses(DSSession session)
		throws DSException {
		// session is not used.
		return getPossibleClasses();
	}

	protected String[] getPossibleClasses() throws DSException {
		return POSSIBLE_CLASSES;
	}
	protected boolean isMultipleUserChooser() {
		return multipleChooser;
	}
	protected void setMultipleUserChooser(boolean multipleChooser) {
		this.multipleChooser = multipleChooser;
	}
	protected void setChooserOperation(String chooserOperation) {
		this.chooserOperation = chooserOperation;
	}
	protected String getChooserOperation() {
		return chooserOperation;
	}
	protected boolean doCheckWritable() {
		return false;
	}

	protected DSSelectSet getSelectSet() {
		return USER;
	}

}
