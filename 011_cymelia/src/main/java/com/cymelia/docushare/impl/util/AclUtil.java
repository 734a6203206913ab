package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility methods for working with ACLs.
 */
public class AclUtil {

	// ACL inheritance preference constants
	public static final String SAME_AS_CONTAINER = "yes";
	public static final String RESTRICTED_TO_OWNER = "owner";
	public static final String SAME_AS_CONTAINER_EXCEPT_WRITE_RESTRICTED_TO_OWNER = "restrictWrite";
	public static final String INHERIT_ALL_PERMISSIONS_EXCEPT_WRITE = "allButWrite";
	public static final String INHERIT_READERS_AS_WRITERS = "readersBecomeWriters";

	/**
	 * Calculates the ACL entries that should be assigned to an object given the
	 * aclPreference.
	 * 
	 * @param parent
	 *            the parent DSObject
	 * @param aclPreference
	 *            one of the following:
	 *            <ul>
	 *            <li>AclUtil.SAME_AS_CONTAINER -
	 *            <code><b>yes</b></code></li>
	 *            <li>AclUtil.RESTRICTED_TO_OWNER -
	 *            <code><b>owner</b></code></li>
	 *            <li>
	 *            AclUtil.SAME_AS_CONTAINER_EXCEPT_WRITE_RESTRICTED_TO_OWNER -
	 *            <code> <b>restrictWrite</b> </code></li>
	 *            <li>AclUtil.INHERIT_ALL_PERMISSIONS_EXCEPT_WRITE -
	 *            <code> <b>allButWrite</b> </code></li>
	 *            <li>AclUtil.INHERIT_READERS_AS_WRITERS -
	 *            <code> <b>readersBecomeWriters</b> </code></li>
	 *            </ul>
	 * @param session
	 *            the session used to look up the domain principals
	 * @return a valid DSAclEntry[] or null
	 * @throws DSException
	 */
	public static DSAclEntry[] calculateAclEntries(DSObject parent,
			String aclPreference, DSSession session) throws DSException {
		DSAclEntry aclEntries[] = null;
		if (aclPreference != null) {
			// An empty array differs from the null returned for SAME_AS_CONTAINER, null or
			// unrecognised preferences, so callers can tell "no entries" from "no calculation".
			if (aclPreference.equals(RESTRICTED_TO_OWNER)) {
				aclEntries = new DSAclEntry[0];
			} else if (aclPreference
					.equals(SAME_AS_CONTAINER_EXCEPT_WRITE_RESTRICTED_TO_OWNER)) {
				// The parent's own entry objects are changed in place and returned, not copies. A
				// null array from the parent leaves the result null.
				DSAclEntry[] parentAclEntries = parent.getAclEntries();
				if (parentAclEntries != null) {
					for (int i = 0; i < parentAclEntries.length; i++) {
						// entries of the domain principals 1004 and 1005 are kept unchanged
						if (!(parentAclEntries[i].principal
								.equals(session
										.getDomainPrincipal(1004)) || (parentAclEntries[i].principal
								.equals(session
										.getDomainPrincipal(1005))))) {
							// Clears bits 1, 2 and 0x10 for every other principal. Example:
							// permissions 0x37 become 0x24.
							parentAclEntries[i].permissions = parentAclEntries[i].permissions
									& ~1
									& ~2
									& ~0x10;
						}
					}
					aclEntries = parentAclEntries;
				}
			} else if (aclPreference.equals(INHERIT_ALL_PERMISSIONS_EXCEPT_WRITE)) {
				DSAclEntry[] parentAclEntries = parent.getAclEntries();
				if (parentAclEntries != null) {
					for (int i = 0; i < parentAclEntries.length; i++) {
						// entries of the domain principals 1004 and 1005 are kept unchanged
						if (!(parentAclEntries[i].principal
								.equals(session
										.getDomainPrincipal(1004)) || (parentAclEntries[i].principal
								.equals(session
										.getDomainPrincipal(1005))))) {
							// Clears only bits 2 and 0x10, so bit 1 survives, unlike
							// restrictWrite. Example: 0x37 becomes 0x25. Entries for principals
							// 1004 and 1005 are skipped.
							parentAclEntries[i].permissions = parentAclEntries[i].permissions
									& ~2
									& ~0x10;
						}
					}
					aclEntries = parentAclEntries;
				}
			} else if (aclPreference.equals(INHERIT_READERS_AS_WRITERS)) {
				DSAclEntry[] parentAclEntries = parent.getAclEntries();
				if (parentAclEntries != null) {
					for (int i = 0; i < parentAclEntries.length; i++) {
						// Both bits of 0x24 must be set before bits 2 and 0x10 are added. Example:
						// 0x24 becomes 0x36, while 0x04 stays 0x04. Every principal is checked
						// here, with no exception for 1004 or 1005.
						if ((parentAclEntries[i].permissions & 0x24) == 0x24) {
							parentAclEntries[i].permissions = parentAclEntries[i].permissions
									| 2
									| 0x10;
						}
					}
					aclEntries = parentAclEntries;
				}
			}
		}
		return aclEntries;
	}

	private static String instancePropertyName = "ds_permission_preference_42";
	private static final Map<String, DSPropDesc> instancePropDescs = new ConcurrentHashMap<String, DSPropDesc>();

	/**
	 * Save the user's aclPreference.
	 * 
	 * @param object
	 *            the folder or collection for which the aclPreference was set
	 * @param aclPreference
	 *            valid values are described in the method descriptor for
	 *            calculateAclEntries()
	 * @throws DSException
	 */
	public static void persistPermissionPreference(DSObject object,
			String aclPreference) throws DSException {
		// A descriptor is built once per object class and then cached in a static map. The
		// unsynchronised check can build one twice under concurrent calls.
		String className = object.getHandle().getClassName();
		DSPropDesc propDesc = instancePropDescs.get(className);
		if (propDesc == null) {
			DSPropertyFactory propFactory = new DSPropertyFactory(
					instancePropertyName, className,
					10);
			propFactory.setIsVisible(false);
			propFactory.setIsInstanceProperty(true);
			propDesc = propFactory.getPropDesc();
			instancePropDescs.put(className, propDesc);
		}

		// The old value is removed and saved first, so the property is never added twice. The new
		// value is added without a further save here.
		removePermissionPreference(object);
		object.addInstanceProperty(propDesc, aclPreference, false);
	}

	/**
	 * Get the user's saved aclPreference. If none found defaults to
	 * AclUtil.SAME_AS_CONTAINER (<code><b>yes</b></code>).
	 * 
	 * @param object
	 *            the folder or collection for which the aclPreference was set
	 * @return aclPreference
	 * @throws DSException
	 */
	public static String getPermissionPreference(DSObject object)
			throws DSException {
		// The cast fails with ClassCastException if the stored property is not a String.
		String permissionPreference = (String) object
				.get(instancePropertyName);

		// if nothing is loaded then the permissionPreference was never set; but
		// we
		// will use the least restrictive setting
		if (permissionPreference == null) {
			// The default is never written back, so a later call still finds nothing stored.
			permissionPreference = SAME_AS_CONTAINER;
		}

		return permissionPreference;
	}

	/**
	 * Clear the user's saved aclPreference on the object.
	 * 
	 * @param object
	 *            the folder or collection for which the aclPreference was set
	 * @throws DSException
	 */
	public static void removePermissionPreference(DSObject object)
			throws DSException {
		// The save happens even when no property was present.
		object.removeInstanceProperty(instancePropertyName);
		object.save();
	}

}
