/*
 * Lists users who may be picked as an owner or delegate, and carries out ownership changes on
 * DocuShare objects. Each constructor stores its sortBy argument as the chooser operation before
 * the inherited initAllPossibles runs. getExcludeSet reads that operation to decide which
 * principals drop out of the candidate list. update changes the owner of one object.
 * updateWithCascade and updateDoingUserDelete go through cascade, which also carries the new owner
 * along linked objects and can return a background job for collections.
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
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.docushare.amber.config.DSConfig;

public class UserChooser extends Chooser {

	public static final int OWNER          = 0;
	public static final int DELEGATE       = 1;

	private static final String[] POSSIBLE_CLASSES = {"User"};
	private static final String USER_DATA_KEY = "user_data";
	private int type;
	private boolean multipleChooser = false;
	private String chooserOperation = "single";
	private boolean doingUserDelete = false;

	public static String createKey() {
		return USER_DATA_KEY;
	}

	public UserChooser(DSSession dssession, boolean getAll, String sortBy) throws DSException, DSWebException {

		// The sortBy value doubles as the operation mode ("single", "multi" or
		// "multidoinguserdelete") that getExcludeSet checks.
		setChooserOperation(sortBy);

		initAllPossibles(dssession, getAll, sortBy);
	}

	public UserChooser(DSObject dsObject, boolean getAll, String sortBy) throws DSException, DSWebException {

		setChooserOperation(sortBy);

		initAllPossibles(dsObject, getAll, sortBy);
	}

	public void setCurrentObject(DSObject dsobject) {
		try {
			// Stores the owner of the given object, not the object itself; a null argument or a
			// failing lookup leaves the previous value in place.
			if (dsobject != null) currentObject = dsobject.getOwner();
		}catch (Exception e) {}
	}

	public DSObject getCurrentObject() {
		return currentObject;
	}

	public boolean currentObjectEqual(DSObject dsobject) {
		try {
			if (currentObject == null || dsobject == null) return false;
			// Compares against the owner of the argument, matching what setCurrentObject stores;
			// any exception counts as not equal.
			return currentObject.equals(dsobject.getOwner());
		}catch (Exception e) {
			return false;
		}
	}

	private DSBackgroundJobID cascade(DSSession dssession, DSObject dsobj,  String owner, boolean sameOwnerOnly) throws DSWebException, DSException {

		DSBackgroundJobID bg = null;
		// A null or blank owner string returns null with no change made.
		if (owner == null || owner.trim().length() == 0) return bg;

		DSHandle targetHandle = new DSHandle(owner);

		DSLoginPrincipal oldOwner = dsobj.getOwner();
		// The cast assumes the handle names a login principal; the empty object only carries the
		// handle for setOwner.
		DSLoginPrincipal newOwner = (DSLoginPrincipal)dssession.makeEmptyObject(targetHandle);

		// Without Manage permission nothing changes and null is returned.
		if (dsobj.checkPermissions(DSPermission.Manage)) {

			// The ownership change follows the session's container link types plus four extra link
			// names; for example, three container types give an array of seven.
			String[] links = dssession.getContainerLinkTypes();
			String linkArray[] = new String[links.length + 4];
			System.arraycopy(links, 0, linkArray, 0, links.length);
			linkArray[links.length]   = "version";
			linkArray[links.length+1] = "draftVersion";
			linkArray[links.length+2] = "rendition";
			linkArray[links.length+3] = "annotation";

			// Collections are changed as a background job whose ID is returned, unless a user
			// delete is in progress; every other case runs synchronously and returns null.
			if (dsobj.isTypeOf("Collection") && !doingUserDelete) {

				DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
				String description = dsconfig.getMessage("replaceOwnerDescriptionCascade", new Object[] {
						AmberUtility.untagify(dsobj.getTitle()), dsobj.getHandle()
				}, dsobj.getSession().getLocale());

				bg = dsobj.setOwnerBackground(newOwner, linkArray,
						sameOwnerOnly, description);
			} else {
				dsobj.setOwner(newOwner, linkArray, sameOwnerOnly);
			}

			// Non-admin previous owners of a group keep an ACL entry on it
			if (!oldOwner.isAdmin(36) &&
					!oldOwner.isAdmin(18)) {

				if (dsobj.isTypeOf("Group")) {
					DSAclEntry[] acls = new DSAclEntry[1];
					acls[0] = new DSAclEntry(oldOwner.getHandle(), 19);
					dsobj.modifyAclEntries(null, acls, null, false, false);
				}
			}
		}
		return bg;
	}

	/**
	 * Returns true only when the object's class reports container source links; mail messages
	 * always give false.
	 */
	private boolean isContainer(DSObject dsobj) throws DSException {

		String[] containerLinks = null;
		// Mail messages are not checked for container links
		if (!dsobj.isTypeOf("MailMessage")) {
			containerLinks = dsobj.getDSClass().getContainerSourceFor();
		}
		if (containerLinks != null && containerLinks.length > 0) {
			return true;
		}
		return false;

	}

	public DSBackgroundJobID updateWithCascade(DSSession dssession, DSObject dsobj, String owner) throws DSWebException, DSException {
		return cascade(dssession, dsobj, owner, false);
	}

	public DSBackgroundJobID updateDoingUserDelete(DSSession dssession, DSObject dsobj, String owner) throws DSWebException, DSException {
		// Once set, this flag stays true for the instance, so later cascades on it also take the
		// synchronous path.
		doingUserDelete = true;
		// sameOwnerOnly is true here, whereas updateWithCascade passes false.
		return cascade(dssession, dsobj, owner, true);
	}

	public void update(DSSession dssession, DSObject dsobj, String owner) throws DSWebException, DSException {

		if (owner == null || owner.trim().length() == 0) return;

		DSHandle targetHandle = new DSHandle(owner);

		DSLoginPrincipal oldOwner = dsobj.getOwner();
		DSLoginPrincipal newOwner = (DSLoginPrincipal)dssession.makeEmptyObject(targetHandle);

		// Unlike cascade, this skips the work when the owner would not change, and changes this
		// object only, following no links.
		if (!oldOwner.equals(newOwner) && dsobj.checkPermissions(DSPermission.Manage)) {

			dsobj.setOwner(newOwner);

			// Non-admin previous owners of a group keep an ACL entry on it
			if (!oldOwner.isAdmin(36) &&
					!oldOwner.isAdmin(18)) {

				if (dsobj.isTypeOf("Group")) {
					DSAclEntry[] acls = new DSAclEntry[1];
					acls[0] = new DSAclEntry(oldOwner.getHandle(), 19);
					dsobj.modifyAclEntries(null, acls, null, false, false);
				}
			}
		}
	}

	protected Set getExcludeSet(DSObject dsobject) throws DSException  {

		Set excludes = new HashSet();

		if (dsobject != null) {
			// With a non-null object, the domain principal is excluded in every mode.
			excludes.add(dsobject.getSession().getDomainPrincipal(1));
		}

		String operation = this.getChooserOperation();

		// A missing operation is treated as the single-choice case.
		if (operation == null) operation = "single";

		if (operation.equals("multi")) {
			return excludes;
		}else if (operation.equals("multidoinguserdelete")) {
			// the user being deleted cannot receive its own objects
			if (dsobject != null) {
				if (dsobject.isTypeOf("User")) {
					excludes.add(dsobject.getHandle());
				}
			}
			return excludes;
		}else {
			//single case

			if (dsobject != null && dsobject.isTypeOf("User")) {
				// The type field is overwritten on every call, so it reflects the object last
				// passed here.
				type = DELEGATE;
			}else {
				type = OWNER;
			}

			if (type == DELEGATE) {
				if (dsobject != null) {
					excludes.add(dsobject.getHandle());
				}
			} else {

				DSLoginPrincipal owner = null;

				// Only the listed properties are fetched; a failed authorization leaves owner
				// null, so only the domain principal is excluded.
				try{
					if (dsobject != null) {
						owner = dsobject.getOwner(new DSSelectSet(
								new String[] {"title",
										"last_name",
										"first_name",
										"username",
										"User.domain",
								"modified_date"}));
					}
				}catch (DSAuthorizationException e) {
				}

				if (owner != null) {
					excludes.add(owner.getHandle());
				}
			}
		}

		return excludes;
	}

	protected Set getExcludeSet(DSSession dssession) throws DSException  {

		Set excludes = new HashSet();

		// A chooser built from a session alone excludes nobody.
		return excludes;
	}

	public String[] setWhoCanDo(DSSession dssession, String sessionId) throws DSException {

		HashSet<DSClass> classes = new HashSet<DSClass>();

		// The handles chosen earlier are read from the per-session store under the handle data
		// key.
		HandleDataSet dataSet = (HandleDataSet)SessionDataManager
		.getInstance().get(sessionId, HandleDataSet.createKey());

		List<?> list = dataSet.getHandles();

		if (list != null) {
			for (int i=0; i<list.size(); i++) {
				DSHandle nextHandle = (DSHandle)list.get(i);
				// The HashSet keeps one entry per class, so several handles of the same class are
				// asked about once.
				classes.add(dssession.getDSClass(nextHandle.getClassName()));
			}
			// When the list is null, userLevels keeps its earlier value and that value is
			// returned.
			userLevels = dssession.whoCanDo(2, classes);
		}
		return userLevels;
	}

	public String[] setWhoCanDo(DSSession dssession, DSObject user) throws DSException {

			// Takes the session's full list of user levels, with no per-object check.
			userLevels = dssession.getUserLevels();

			return userLevels;
	}

	public String[] setWhoCanDo(DSSession dssession, DSClass dsclass) throws DSException {

			HashSet<DSClass> classes = new HashSet<DSClass>();

			classes.add(dsclass);

			userLevels = dssession.whoCanDo(2, classes);

			return userLevels;
	}

	protected String[] getPossibleClasses(DSSession dssession) throws DSException {
		return getPossibleClasses();
	}

	protected String[] getPossibleClasses() throws DSException {
		// Returns the shared static array itself, so callers must not change its contents.
		return POSSIBLE_CLASSES;
	}

	protected boolean doCheckWritable() {
		return false;
	}

	protected boolean isMultipleUserChooser() {
		return multipleChooser;
	}

	protected void setMultipleUserChooser(boolean multi) {
		multipleChooser = multi;
	}

	protected void setChooserOperation(String operation){
		chooserOperation = operation;
	}

	protected String getChooserOperation(){
		return chooserOperation;
	}

	protected DSSelectSet getSelectSet() {
		return USER;
	}
}
