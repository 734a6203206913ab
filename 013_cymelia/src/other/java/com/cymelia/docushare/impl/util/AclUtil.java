/*
 * Derives an object's ACL entries from a permission preference keyword and its parent's ACL, and
 * stores, reads or removes that keyword as an instance property on an object. The owner keyword
 * gives an empty array, and the three inheritance keywords give an adjusted parent ACL. Any other
 * input gives null, and getPermissionPreference falls back to SAME_AS_CONTAINER when nothing is
 * stored.
 */
package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropertyFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AclUtil {

	public static final String SAME_AS_CONTAINER = "yes";

	public static final String RESTRICTED_TO_OWNER = "owner";

	public static final String SAME_AS_CONTAINER_EXCEPT_WRITE_RESTRICTED_TO_OWNER = "restrictWrite";

	public static final String INHERIT_ALL_PERMISSIONS_EXCEPT_WRITE = "allButWrite";

	public static final String INHERIT_READERS_AS_WRITERS = "readersBecomeWriters";

	/**
	 * The array returned by parent.getAclEntries() has its entries changed in place and is then
	 * returned. A null preference, a null parent ACL or any other keyword, including
	 * SAME_AS_CONTAINER, leaves the result null.
	 */
	public static DSAclEntry[] calculateAclEntries(DSObject parent, String permissionPreference, DSSession session) throws DSException {

		DSAclEntry[] aclEntries = null;
		if (permissionPreference != null) {
			if (permissionPreference.equals(RESTRICTED_TO_OWNER)) {
				aclEntries = new DSAclEntry[0];
			}
			else if (permissionPreference.equals(SAME_AS_CONTAINER_EXCEPT_WRITE_RESTRICTED_TO_OWNER)) {
				DSAclEntry parentAcl[] = parent.getAclEntries();
				if (parentAcl != null) {
					// clear bits 0x1, 0x2 and 0x10 for all principals except domain principals 1004 and 1005
					for (int i = 0; i < parentAcl.length; i++) {
						if (!parentAcl[i].principal.equals(session.getDomainPrincipal(1004)) && !parentAcl[i].principal.equals(session.getDomainPrincipal(1005))) {
							// Example: permissions 0x37 become 0x24.
							parentAcl[i].permissions = parentAcl[i].permissions & ~1 & ~2
									& ~0x10;
						}
					}

					aclEntries = parentAcl;
				}
			}
			else if (permissionPreference.equals(INHERIT_ALL_PERMISSIONS_EXCEPT_WRITE)) {
				DSAclEntry parentAcl[] = parent.getAclEntries();
				if (parentAcl != null) {
					// clear bits 0x2 and 0x10 for all principals except domain principals 1004 and 1005
					for (int i = 0; i < parentAcl.length; i++) {
						if (!parentAcl[i].principal.equals(session.getDomainPrincipal(1004)) && !parentAcl[i].principal.equals(session.getDomainPrincipal(1005))) {
							// Example: permissions 0x37 become 0x25.
							parentAcl[i].permissions = parentAcl[i].permissions & ~2 & ~0x10;
						}
					}

					aclEntries = parentAcl;
				}
			}
			else if (permissionPreference.equals(INHERIT_READERS_AS_WRITERS)) {
				DSAclEntry parentAcl[] = parent.getAclEntries();
				if (parentAcl != null) {
					// entries holding both bits 0x4 and 0x20 also get bits 0x2 and 0x10
					for (int i = 0; i < parentAcl.length; i++) {
						// 0x24 equals 36, so the test holds only when both bits are set. For
						// example, 0x25 becomes 0x37, while 0x20 alone stays unchanged.
						if ((parentAcl[i].permissions & 0x24) == 36) {
							parentAcl[i].permissions = parentAcl[i].permissions | 2 | 0x10;
						}
					}
					aclEntries = parentAcl;
				}
			}

		}
		return aclEntries;

	}

	/**
	 * The same property name is used to store, read and remove the preference.
	 */
	private static String instancePropertyName = "ds_permission_preference_42";
	/**
	 * Holds one descriptor per class name. It is static and shared across all calls, so a
	 * concurrent map is used.
	 */
	private static final Map<String, DSPropDesc> instancePropDescs = new ConcurrentHashMap<String, DSPropDesc>();

	/**
	 * The property descriptor is built once per object class and then reused for later objects of
	 * that class.
	 */
	public static void persistPermissionPreference(DSObject object, String permissionPreference) throws DSException {
		String className = object.getHandle().getClassName();
		DSPropDesc propDesc = instancePropDescs.get(className);
		if (propDesc == null) {

			DSPropertyFactory factory = new DSPropertyFactory(instancePropertyName, className, 10);
			factory.setIsInstanceProperty(true);
			propDesc = factory.getPropDesc();
			instancePropDescs.put(className, propDesc);
		}
		// Any earlier value is cleared first, and that step also saves the object, before the new
		// instance property is added.
		removePermissionPreference(object);
		object.addInstanceProperty(propDesc, permissionPreference, false);
	}

	public static String getPermissionPreference(DSObject object) throws DSException {
		String preference = (String) object.get(instancePropertyName);
		if (preference == null) {
			// An object without the stored property is treated as following its container.
			return SAME_AS_CONTAINER;
		}
		return preference;
	}

	public static void removePermissionPreference(DSObject object) throws DSException {
		object.removeInstanceProperty(instancePropertyName);
		// The object is saved right after removal, so the removal is persisted even when no new
		// value is added afterwards.
		object.save();

	}

}
