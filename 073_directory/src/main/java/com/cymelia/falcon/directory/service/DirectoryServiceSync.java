/*
 * Applies directory change events and per-object checks to a server's set of known users and
 * groups. runPushOP is the entry point for pushed events. For every operation except delete, it
 * first checks the entry against the server's filter and fills in its memberships. It then calls
 * add, modify, rename or delete on a FalconObjectsManager created for that server, and those calls
 * persist through updateUsers and updateGroups. syncUser and syncGroup re-read a single known
 * object from the directory and reconcile its name, memberships and properties. checkAndAddUser
 * adds one user on request and reports every failure as a string that starts with "[ERROR]". The
 * beans work with both directory RDNs and handles: maps are keyed by RDN, and get_alMemberof on
 * stored beans holds handles.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.bean.FalconGroupBean;
import com.cymelia.falcon.directory.bean.FalconObjectBean;
import com.cymelia.falcon.directory.bean.FalconUserBean;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.util.LDAPDiagnosis;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;
import com.cymelia.falcon.directory.util.LDAPSignal;

import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Each instance is bound to one token, which is passed to every serverChooser.getServer and
 * objectsManagerFactory.create call it makes.
 */
public class DirectoryServiceSync {
	protected static Logger cat = Logger.getLogger(KVServiceImpl.class);

	/**
	 * Supplied by whoever calls the assisted-injection factory, not by the injector; it selects
	 * the connection and object set for every operation.
	 */
	private final String token;
	private final DirectoryServiceConfig ldapConfig;
	private final DSServerChooser serverChooser;
	private final FalconObjectsManagerFactory objectsManagerFactory;
	private final LDAPRdnUtil rdnUtil;
	private final LDAPSignal ldapSignal;
	private final LDAPDiagnosis ldapDiagnosis;

	/**
	 * Operation codes accepted by runPushOP; any other value skips the switch but still records a
	 * successful partial sync unless the manager reports failure.
	 */
	final public int OP_PUSH_ADD = 1;
	final public int OP_PUSH_MODIFY = 2;
	final public int OP_PUSH_RENAME = 3;
	final public int OP_PUSH_DETETE = 4;

	/**
	 * Guice builds this through an assisted factory, so the token is the only argument callers
	 * pass and the rest come from bindings.
	 */
	@Inject
	public DirectoryServiceSync(@Assisted String token,
			DirectoryServiceConfig ldapConfig, DSServerChooser serverChooser,
			FalconObjectsManagerFactory objectsManagerFactory,
			LDAPRdnUtil rdnUtil, LDAPSignal ldapSignal,
			LDAPDiagnosis ldapDiagnosis) {
		this.token = token;
		this.ldapConfig = ldapConfig;
		this.serverChooser = serverChooser;
		this.objectsManagerFactory = objectsManagerFactory;
		this.rdnUtil = rdnUtil;
		this.ldapSignal = ldapSignal;
		this.ldapDiagnosis = ldapDiagnosis;
	}

	/**
	 * Handles one pushed change, records its outcome and elapsed milliseconds through
	 * ldapDiagnosis.partialSync, and swallows any exception after logging it. The directory
	 * connection and objects manager opened here are closed in the finally block on every path,
	 * including the early filtered-out returns.
	 */
	public void runPushOP(int op, LDAPObjectBean itemBean) {
		// While a full-site sync of the same server is running, push events are dropped rather
		// than queued, so the full sync is expected to pick up the change.
		if (ldapSignal.isSyncing(itemBean.get_sServerName())) {
			cat.info("DirectoryServiceSync.runPushOP: " + "Falcon is doing full-site synchronzation with this server, discard push event for "
					+ itemBean.get_sRDN() + " OP(" + op + ")");
			return;
		}
		long startime = System.currentTimeMillis();
		DirectoryServer ds = null;
		FalconObjectsManager objectsManager = null;
		try {
			// Deletes need nothing from the directory, so ds stays null for them and only the
			// objects manager is opened.
			if (op != OP_PUSH_DETETE) {
				ds = serverChooser.getServer(token, itemBean.get_sServerName());
				String filter = ldapConfig.getServerBean(
						itemBean.get_sServerName()).get_sUserAccessFilter();
				// The filter check applies only to servers of type 0 with a non-empty user access
				// filter; other servers accept every pushed entry.
				if (ldapConfig.getServerBean(itemBean.get_sServerName()).get_iServerType() == 0
						&& filter != null && filter.length() > 0) {
					String rdn;
					// On a rename the entry already lives under the new RDN in the directory, so
					// that is the name to look up.
					if (itemBean.get_sNewRDN() == null) {
						rdn = itemBean.get_sRDN();
					} else {
						rdn = itemBean.get_sNewRDN();
					}
					ArrayList<String> alFilteredRdn = null;
					if (itemBean.isUser()) {
						alFilteredRdn = ds.getFilteredUsers(rdnUtil
								.getRdnfromDN(rdn));
					} else {
						alFilteredRdn = ds.getFilteredGroups(rdnUtil
								.getRdnfromDN(rdn));
					}
					// Exactly one match is required: zero means the filter excludes the entry, and
					// two or more means the RDN is ambiguous, so the event is dropped in both
					// cases without touching stored objects.
					if (alFilteredRdn.size() == 0) {
						cat.info("DirectoryServiceSync.runPushOP:"
								+ "" + rdn + " is filtered out");
						return;
					} else if (alFilteredRdn.size() > 1) {
						cat.error("DirectoryServiceSync.runPushOP: " + "duplicate  id "
								+ alFilteredRdn.get(0) + " & "
								+ alFilteredRdn.get(1));
						return;
					}
				}

				// An empty memberOf list is filled in by asking the server for all parents of the
				// entry's current RDN (the new RDN when one is given).
				if (itemBean.get_alMemberof().size() == 0) {
					ArrayList<String> alParents = ds.getAllParentForUser(itemBean
							.get_sNewRDN() != null ? itemBean.get_sNewRDN() : itemBean
							.get_sRDN());
					itemBean.set_alMemberof(alParents);
				}

				// A group's member list is cut down to the children that pass the filter, so add
				// and modify never grant membership to filtered-out entries.
				if (!itemBean.isUser() && filter != null && filter.length() > 0) {
					itemBean.set_alMember(ds.getFilteredChildren(itemBean
							.get_alMember()));
				}
			}

			// Created only after the directory checks pass, so a filtered-out event never opens a
			// manager.
			objectsManager = objectsManagerFactory.create(token,
					itemBean.get_sServerName());
			switch (op) {
			case OP_PUSH_ADD:
				add(itemBean, objectsManager);
				break;
			case OP_PUSH_MODIFY:
				modify(itemBean, objectsManager);
				break;
			case OP_PUSH_RENAME:
				rename(itemBean, objectsManager);
				break;
			case OP_PUSH_DETETE:
				delete(itemBean, objectsManager);
				break;
			}
			// A manager that reports failure counts as a failed partial sync even when add,
			// modify, rename or delete returned normally.
			if (objectsManager.isFailed()) {
				ldapDiagnosis.partialSync(itemBean.get_sServerName(), false,
						System.currentTimeMillis() - startime);
			} else {
				ldapDiagnosis.partialSync(itemBean.get_sServerName(), true,
						System.currentTimeMillis() - startime);
			}
		} catch (Exception e) {
			ldapDiagnosis.partialSync(itemBean.get_sServerName(), false,
					System.currentTimeMillis() - startime);
			cat.error("DirectoryServiceSync.runPushOP: " + "exception: "
					+ e.getMessage());
		} finally {
			// Both resources are closed here even after an early return inside the try block.
			if (ds != null) {
				ds.close();
			}
			if (objectsManager != null) {
				objectsManager.close();
			}
		}
	}

	/**
	 * Adds a pushed user or group unless auto-creation for that kind is turned off on the server.
	 * Users already known by RDN are skipped as duplicates. Changes are persisted only when
	 * something was added.
	 */
	private void add(LDAPObjectBean itemBean, FalconObjectsManager objectsManager)
			throws Exception {
		try {
			if (itemBean.isUser()) {
				if (!ldapConfig.getServerBean(itemBean.get_sServerName())
						.is_bEnableAutoCreateUser()) {
					return;
				}
				// A repeated add event for a known RDN is logged and ignored, so the user's
				// memberships are not rebuilt.
				if (objectsManager.getHmFalconUsers().containsKey(
						itemBean.get_sRDN())) {
					cat.info("DirectoryServiceSync.add: "
							+ "user has already been added into Falcon,"
									+ " duplicate request: " + itemBean.get_sRDN());
					return;
				}
				addUser(itemBean, objectsManager);
				objectsManager.updateUsers();
				objectsManager.updateGroups();
				return;
			} else {
				if (ldapConfig.getServerBean(itemBean.get_sServerName())
						.is_bEnableAutoCreateGroup()) {
					// A new group is created only if at least one of its members is already a
					// known user, so groups with no known users, or only group members, are not
					// imported.
					boolean ignore = true;
					for (String childRDN : itemBean.get_alMember()) {
						if (objectsManager.getHmFalconUsers().containsKey(
								childRDN)) {
							ignore = false;
							break;
						}
					}
					if (ignore) {
						return;
					}
					String newParentHandle = addGroup(itemBean,
							objectsManager);
					// A null handle means addGroup skipped or failed to create the group, so there
					// is nothing to persist.
					if (newParentHandle != null) {
						objectsManager.updateUsers();
						objectsManager.updateGroups();
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.add: " + e);
			throw e;
		}
	}

	/**
	 * Same as the three-argument form with no explicit user-level group, so the group is picked
	 * from the server's DIT-root mapping or its default.
	 */
	public String addUser(LDAPObjectBean itemBean,
			FalconObjectsManager objectsManager) throws Exception {
		return addUser(itemBean, objectsManager, null);
	}

	/**
	 * Builds the new user's membership list as group handles and adds the user through the objects
	 * manager. The return value is the user's handle, or null if the user is inactive or the
	 * manager returned no bean. Note that itemBean.get_alMemberof is replaced, so the caller's
	 * bean afterwards holds handles, not RDNs.
	 */
	public String addUser(LDAPObjectBean itemBean,
			FalconObjectsManager objectsManager, String usrLevelGrp)
					throws Exception {
		try {
			// Users the manager reports as inactive are skipped with a null result, which
			// checkAndAddUser turns into an error string.
			if (objectsManager.isInactiveUser(itemBean.get_sRDN())) {
				// Inactive users are not added
				return null;
			}
			DirectoryServer ds = serverChooser.getServer(token,
					itemBean.get_sServerName());
			ArrayList<String> alMemberof = new ArrayList<String>();
			// Known parents give their existing handle. Unknown parents are created first when
			// group auto-creation is on, and are otherwise dropped from the list.
			for (String parent : itemBean.get_alMemberof()) {
				if (objectsManager.getHmFalconGroups().containsKey(parent)) {
					alMemberof.add(objectsManager.getHmFalconGroups().get(parent)
							.get_iHandle());
				} else if (ldapConfig.getServerBean(itemBean.get_sServerName())
						.is_bEnableAutoCreateGroup()) {
					String newParentHandle = addGroup(ds.getGroup(parent),
							objectsManager);
					if (newParentHandle != null) {
						alMemberof.add(newParentHandle);
					}
				}
			}
			ds.close();

			String userLevelGroup = null;
			HashMap<String, String> hmUserLevelGroupMapping = ldapConfig.getServerBean(
					itemBean.get_sServerName())
					.get_hmUserLevelGroupMapping();
			// Picks the mapping key that is contained in the user's RDN, moving to a new key only
			// if it contains the one chosen so far. For example, with keys "dc=x" and "ou=a,dc=x"
			// and RDN "cn=u,ou=a,dc=x", either iteration order ends on "ou=a,dc=x", the more
			// specific root.
			String userDitRoot = "";
			for (String ditroot : hmUserLevelGroupMapping.keySet()) {
				if (itemBean.get_sRDN().contains(ditroot)
						&& ditroot.contains(userDitRoot)) {
					userDitRoot = ditroot;
				}
			}
			// An explicit usrLevelGrp overrides both the mapping and the server default.
			if (usrLevelGrp == null) {
				if (userDitRoot.length() > 0) {
					userLevelGroup = hmUserLevelGroupMapping.get(userDitRoot);
				} else {
					userLevelGroup = ldapConfig.getServerBean(
							itemBean.get_sServerName()).get_sDefaultUserLevelGroup();
				}
			} else {
				userLevelGroup = usrLevelGrp;
			}
			// The user-level group is appended after the directory-derived parents and is added
			// even when it is null.
			alMemberof.add(userLevelGroup);

			itemBean.set_alMemberof(alMemberof);
			FalconUserBean userBean = objectsManager.addUser(itemBean);

			if (userBean == null) {
				return null;
			}

			String handle = userBean.get_iHandle();
			cat.info("DirectoryServiceSync.add: New user Handle: " + handle);
			return handle;
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.addUser met an exception ", e);
			throw e;
		}
	}

	/**
	 * Adds one group, converts its parent RDNs to handles, and gives its handle to every known
	 * user and group named in its member list. The result is the new handle, or null when
	 * escapeGroup excludes the RDN or the manager returns no bean.
	 */
	private String addGroup(LDAPObjectBean itemBean,
			FalconObjectsManager objectsManager) throws Exception {
		DirectoryServer ds = null;
		try {
			if (objectsManager.escapeGroup(itemBean.get_sRDN())) {
				return null;
			}
			ds = serverChooser.getServer(token, itemBean
					.get_sServerName());
			// Only parents already known are kept; unlike addUser, parents that are not yet known
			// are not created here.
			itemBean.set_alMemberof(transferGroupRdntoHandle(itemBean
					.get_alMemberof(), objectsManager.getHmFalconGroups()));

			FalconGroupBean groupBean = objectsManager.addGroup(itemBean);
			if (groupBean == null) {
				return null;
			}
			String handle = groupBean.get_iHandle();

			// A child gains the handle only when it does not already have it, which keeps repeated
			// adds from listing it twice and limits setbModified to children that actually
			// changed.
			for (String childRDN : itemBean.get_alMember()) {
				if (objectsManager.getHmFalconUsers().containsKey(childRDN)) {
					if (!objectsManager.getHmFalconUsers().get(childRDN)
							.get_alMemberof().contains(handle)) {
						objectsManager.getHmFalconUsers().get(
								childRDN).addNewMembership(handle);
						objectsManager.getHmFalconUsers().get(
								childRDN).setbModified(true);
					}
				}

				if (objectsManager.getHmFalconGroups().containsKey(childRDN)) {
					if (!objectsManager.getHmFalconGroups().get(childRDN)
							.get_alMemberof().contains(handle)) {
						objectsManager.getHmFalconGroups().get(
								childRDN).addNewMembership(handle);
						objectsManager.getHmFalconGroups().get(
								childRDN).setbModified(true);
					}
				}
			}
			cat.info("DirectoryServiceSync.add: New Group Handle: " + handle);
			return handle;
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.addGroup: " + e);
			throw e;
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
	}

	/**
	 * Re-reads one known user from the directory and brings the stored bean up to date. The user
	 * is deleted when the filter no longer matches or the entry is gone, and an exception is
	 * thrown when the RDN is ambiguous. Otherwise the RDN, memberships and, when login synch is
	 * on, properties are reconciled. The caller owns objectsManager and persists the result; this
	 * method only marks beans modified or deleted.
	 */
	public void syncUser(String userRdn, FalconObjectsManager objectsManager)
			throws Exception {
		DirectoryServer ds = null;
		try {
			FalconUserBean userBean = objectsManager.getHmFalconUsers().get(
					userRdn);

			ds = serverChooser.getServer(token, userBean
					.get_sServerName());
			// Looking up by short RDN lets a user who moved in the tree still match one entry,
			// which is then returned under its current full RDN.
			ArrayList<String> alFilteredRdn = ds.getFilteredUsers(rdnUtil
					.getShortRdn(userBean.get_sRDN(), userBean
							.get_sServerName(), true));
			if (alFilteredRdn.size() == 0) {
				deleteUser(userBean, objectsManager);
				return;
			} else if (alFilteredRdn.size() > 1) {
				cat.error("DirectoryServiceSync.syncUser: " + "duplicate user id "
						+ alFilteredRdn.get(0) + " & "
						+ alFilteredRdn.get(1));
				throw new Exception("Duplicate user id");
			}
			String newRdn = alFilteredRdn.get(0);
			// On a move, the bean is re-keyed under the new RDN; the put happens before the remove
			// so the bean is never missing from the map, and later steps use the new name.
			if (!userRdn.equals(newRdn)) {
				cat.info("DirectoryServiceSync.syncUser: " + "rdn Changed from "
						+ userRdn + " to " + newRdn);
				objectsManager.getHmFalconUsers().put(newRdn, userBean);
				objectsManager.getHmFalconUsers().remove(userRdn);
				userBean.set_sRDN(newRdn);
				userBean.setbModified(true);
				userRdn = newRdn;
			}

			// The entry can still be missing after the filter matched, in which case it is treated
			// as deleted.
			LDAPObjectBean itemBean = ds.getUser(userRdn);
			if (itemBean == null) {
				deleteUser(userBean, objectsManager);
				return;
			}

			isMemberShipChanged(userBean, itemBean, ds, objectsManager);

			if (ldapConfig.getServerBean(itemBean.get_sServerName())
					.is_bEnableLoginSynch()) {
				isPropertiesChanged(userBean, itemBean);
			}
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.syncUser met an exception", e);
			throw e;
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
	}

	/**
	 * The group counterpart of syncUser, with the same delete, duplicate and re-key rules.
	 * Properties are compared only when is_bEnableGroups is set.
	 */
	public void syncGroup(String groupRdn, FalconObjectsManager objectsManager)
			throws Exception {
		DirectoryServer ds = null;
		try {
			FalconGroupBean groupBean = objectsManager.getHmFalconGroups().get(
					groupRdn);

			ds = serverChooser.getServer(token, groupBean
					.get_sServerName());
			ArrayList<String> alFilteredRdn = ds.getFilteredGroups(rdnUtil
					.getShortRdn(groupBean.get_sRDN(),
							groupBean.get_sServerName(), false));
			if (alFilteredRdn.size() == 0) {
				deleteGroup(groupBean, objectsManager);
				return;
			} else if (alFilteredRdn.size() > 1) {
				cat.error("DirectoryServiceSync.syncGroup:"
						+ " duplicate id 2 " + alFilteredRdn.get(0)
						+ " & " + alFilteredRdn.get(1));
				throw new Exception("Duplicate group id");
			}
			String newRdn = alFilteredRdn.get(0);
			if (!groupRdn.equals(newRdn)) {
				cat.info("DirectoryServiceSync.syncUser: "
						+ "rdn Changed 2 from " + groupRdn + " to "
						+ newRdn);
				objectsManager.getHmFalconGroups().put(newRdn, groupBean);
				objectsManager.getHmFalconGroups().remove(groupRdn);
				groupBean.set_sRDN(newRdn);
				groupBean.setbModified(true);
				groupRdn = newRdn;
			}

			LDAPObjectBean itemBean = ds.getGroup(groupRdn);
			if (itemBean == null) {
				deleteGroup(groupBean, objectsManager);
				return;
			}

			isMemberShipChanged(groupBean, itemBean, ds, objectsManager);
			if (ldapConfig.getServerBean(itemBean.get_sServerName())
					.is_bEnableGroups()) {
				isPropertiesChanged(groupBean, itemBean);
			}
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.group met an exception", e);
			throw e;
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
	}

	/**
	 * Reconciles a stored bean's membership handles with the directory's parent RDNs in itemBean.
	 * Parents that are known but missing from the bean are added. Handles the directory no longer
	 * lists are removed, unless they belong to a local group.
	 */
	private void isMemberShipChanged(FalconObjectBean objectsManagerBean,
			LDAPObjectBean itemBean, DirectoryServer ds,
			FalconObjectsManager objectsManager) throws Exception {
		ArrayList<String> alParents_new_rdn = itemBean.get_alMemberof();
		// A copy of the current handles; every handle that the directory confirms is struck off,
		// so what is left at the end is stale. For example, with stored handles [H1, H2] and a
		// directory parent that maps only to H1, H2 is left and gets removed.
		ArrayList<String> alRemoved = (ArrayList<String>) objectsManagerBean
				.get_alMemberof().clone();
		FalconGroupBean newPareantBean = null;
		for (String newParentRdn : alParents_new_rdn) {
			newPareantBean = objectsManager.getHmFalconGroups().get(
					newParentRdn);
			if (newPareantBean != null) {
				if (!objectsManagerBean.get_alMemberof().contains(
						newPareantBean.get_iHandle())) {
					cat.info("DirectoryServiceSync."
							+ "isMemberShipChanged: Changed!");
					objectsManagerBean.addNewMembership(newPareantBean.get_iHandle());
					objectsManagerBean.setbModified(true);
				} else {
					alRemoved.remove(newPareantBean.get_iHandle());
				}
			} else {
				// An unknown parent of a user causes the group to be auto-created if allowed. Any
				// membership for this user then comes only from addGroup's loop over that group's
				// members, not from this method; unknown parents of groups are ignored.
				if (itemBean.isUser()) {
					cat.info("DirectoryServiceSync."
							+ "isMemberShipChanged: Changed!");
					if (ldapConfig.getServerBean(
							itemBean.get_sServerName())
							.is_bEnableAutoCreateGroup()) {
						addGroup(ds.getGroup(newParentRdn), objectsManager);
					}
				}
			}
		}

		// Local groups are not from the directory, so their absence from the directory's parent
		// list is not a reason to drop them.
		for (String handle : alRemoved) {
			if (objectsManager.isLocalGroup(handle)) {
				cat.debug("DirectoryServiceSync.isMemberShipChanged(): " + handle
						+ " is local group");
				continue;
			}
			cat.info("DirectoryServiceSync.isMemberShipChanged: " + "Changed!");
			objectsManagerBean.removeStaleMembership(handle);
			objectsManagerBean.setbModified(true);
		}
	}

	/**
	 * Copies the directory's properties onto the stored bean when they differ. Comparison is
	 * case-insensitive and driven by the stored keys, so a key missing from the directory counts
	 * as a change. The first difference replaces the whole map.
	 */
	private void isPropertiesChanged(FalconObjectBean objectsManagerBean,
			LDAPObjectBean itemBean) throws NamingException {
		// A bean already marked modified will be written anyway, so it gets the directory's
		// properties without any comparison.
		if (!objectsManagerBean.isbModified()) {
			for (String dsProp : objectsManagerBean.get_hmProperties().keySet()) {
				if (!objectsManagerBean.get_hmProperties().get(dsProp)
						.equalsIgnoreCase(itemBean.get_hmProperties().get(dsProp))) {
					objectsManagerBean.setbModified(true);
					objectsManagerBean.set_hmProperties(itemBean.get_hmProperties());
					cat.info("DirectoryServiceSync.isPropertiesChanged: " + "Changed!");
					return;
				}
			}
		} else {
			objectsManagerBean.set_hmProperties(itemBean.get_hmProperties());
		}
	}

	/**
	 * Applies a pushed change or rename. For known users, the new RDN and, when login synch is on,
	 * properties are applied. Unknown users and groups are auto-created under the new RDN when
	 * allowed. Known groups are reconciled against their directory member list, which adds and
	 * removes the group's handle on every stored user and group.
	 */
	private void modify(LDAPObjectBean itemBean, FalconObjectsManager objectsManager)
			throws Exception {
		boolean syncUserProp = ldapConfig.getServerBean(
				itemBean.get_sServerName()).is_bEnableLoginSynch();
		boolean syncGroupProp = ldapConfig.getServerBean(
				itemBean.get_sServerName()).is_bEnableGroups();

		DirectoryServer ds = null;
		try {
			if (itemBean.isUser()) {
				if (objectsManager.getHmFalconUsers().containsKey(
						itemBean.get_sRDN())) {
					FalconUserBean userBean = objectsManager
							.getHmFalconUsers().get(itemBean.get_sRDN());
					// The new RDN is set on the bean but the map key stays the old RDN.
					if (itemBean.get_sNewRDN() != null) {
						userBean.set_sRDN(itemBean.get_sNewRDN());
						userBean.setbModified(true);
					}
					if (syncUserProp) {
						isPropertiesChanged(userBean, itemBean);
					}
					// Only users are persisted on this path because a user change here does not
					// touch any group bean.
					objectsManager.updateUsers();
				} else {
					if (ldapConfig.getServerBean(
							itemBean.get_sServerName())
							.is_bEnableAutoCreateUser()) {
						// A renamed entry is created under its new name so later events keyed by
						// the new RDN find it.
						if (itemBean.get_sNewRDN() != null) {
							itemBean.set_sRDN(itemBean.get_sNewRDN());
						}
						addUser(itemBean, objectsManager);
						objectsManager.updateUsers();
						objectsManager.updateGroups();
					}
				}
			} else {
				// An unknown group is added only when is_bEnableAutoCreateGroup is set, as in
				// add().
				if (!objectsManager.getHmFalconGroups().containsKey(itemBean.get_sRDN())) {
					if (!ldapConfig.getServerBean(itemBean.get_sServerName())
							.is_bEnableAutoCreateGroup()) {
						return;
					}
					if (itemBean.get_sNewRDN() != null) {
						itemBean.set_sRDN(itemBean.get_sNewRDN());
					}
					boolean ignore = true;
					for (String childRDN : itemBean.get_alMember()) {
						if (objectsManager.getHmFalconUsers().containsKey(
								childRDN)) {
							ignore = false;
							break;
						}
					}
					if (ignore) {
						return;
					}
					String newParentHandle = addGroup(itemBean, objectsManager);
					if (newParentHandle != null) {
						objectsManager.updateUsers();
						objectsManager.updateGroups();
					}
					return;
				}

				FalconGroupBean groupBean = objectsManager.getHmFalconGroups().get(
						itemBean.get_sRDN());

				if (itemBean.get_sNewRDN() != null) {
					groupBean.set_sRDN(itemBean.get_sNewRDN());
					groupBean.setbModified(true);
				}
				if (syncGroupProp) {
					isPropertiesChanged(groupBean, itemBean);
				}

				// For each known user, four cases decide the outcome. A user who already has the
				// group and is listed keeps it, and is struck from the member list. A user who has
				// it but is not listed loses it. A listed user who lacks it gains it. Anyone else
				// is unchanged. For example, with members [A, B], where A holds the handle, C
				// holds it too and B does not, A keeps it, C loses it and B gains it.
				for (String childUserRdn : objectsManager
						.getHmFalconUsers().keySet()) {
					FalconUserBean childUser = objectsManager
							.getHmFalconUsers().get(childUserRdn);
					if (childUser.get_alMemberof().contains(
							groupBean.get_iHandle())) {
						if (itemBean.get_alMember().contains(childUserRdn)) {
							itemBean.get_alMember().remove(childUserRdn);
						} else {
							childUser.removeStaleMembership(groupBean.get_iHandle());
							childUser.setbModified(true);
						}
					} else {
						if (itemBean.get_alMember().contains(childUserRdn)) {
							childUser.addNewMembership(groupBean.get_iHandle());
							childUser.setbModified(true);
						}
					}
				}
				// The same four-way reconcile for nested groups; itemBean's member list has been
				// shortened by the user loop, but group RDNs are checked against it the same way.
				for (String childGroupRdn : objectsManager
						.getHmFalconGroups().keySet()) {
					FalconGroupBean childGroup = objectsManager
							.getHmFalconGroups().get(childGroupRdn);
					if (childGroup.get_alMemberof().contains(
							groupBean.get_iHandle())) {
						if (itemBean.get_alMember().contains(childGroupRdn)) {
							itemBean.get_alMember().remove(childGroupRdn);
						} else {
							childGroup.removeStaleMembership(groupBean.get_iHandle());
							childGroup.setbModified(true);
						}
					} else {
						if (itemBean.get_alMember().contains(childGroupRdn)) {
							childGroup.addNewMembership(groupBean.get_iHandle());
							childGroup.setbModified(true);
						}
					}
				}

				objectsManager.updateUsers();
				objectsManager.updateGroups();
			}

		} catch (Exception e) {
			cat.error("DirectoryServiceSync.modify: " + e);
			if (ds != null) {
				ds.close();
			}
			throw e;
		}
	}

	/**
	 * Renames need no separate handling, since modify reads get_sNewRDN and applies it.
	 */
	private void rename(LDAPObjectBean itemBean, FalconObjectsManager objectsManager)
			throws Exception {
		modify(itemBean, objectsManager);
	}

	/**
	 * Looks the RDN up as a user first and then as a group, so an RDN found in both maps is
	 * treated only as a user. An RDN found in neither is ignored without persisting anything.
	 */
	private void delete(LDAPObjectBean itemBean, FalconObjectsManager objectsManager)
			throws Exception {
		try {
			FalconUserBean userBean = objectsManager.getHmFalconUsers()
					.get(itemBean.get_sRDN());
			if (userBean == null) {
				FalconGroupBean groupBean = objectsManager.getHmFalconGroups()
						.get(itemBean.get_sRDN());
				if (groupBean == null) {
					return;
				}
				deleteGroup(groupBean, objectsManager);
			} else {
				deleteUser(userBean, objectsManager);
			}
			objectsManager.updateUsers();
			objectsManager.updateGroups();
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.delete: " + e);
			throw e;
		}
	}

	/**
	 * Marks a user deleted and strips its directory memberships, keeping local-group handles;
	 * nothing happens when auto-remove of users is off. Persisting is left to the caller.
	 */
	private void deleteUser(FalconUserBean userBean, FalconObjectsManager objectsManager) {
		if (!ldapConfig.getServerBean(userBean.get_sServerName())
				.is_bEnableAutoRemoveUser()) {
			cat.info("DirectoryServiceSync.deleteUser: " + "auto remove user is disabled,"
					+ " skip deleted user " + userBean.get_iHandle());
			return;
		}

		cat.info("DirectoryServiceSync.deleteGroup: " + "going to remove stale memberships for"
				+ " deleted user " + userBean.get_iHandle());
		for (String handle : userBean.get_alMemberof()) {
			if (objectsManager.isLocalGroup(handle)) {
				cat.debug("DirectoryServiceSync.deleteUser(): " + handle
						+ " is local group");
				continue;
			}
			userBean.removeStaleMembership(handle);
			userBean.setbModified(true);
		}
		// The bean is flagged rather than removed from the map; the objects manager acts on the
		// flag when it persists.
		userBean.setbDeleted(true);
	}

	/**
	 * Like deleteUser, but without setting a deleted flag; after stripping the group's own
	 * non-local memberships, it removes the group's handle from every known user and group that
	 * holds it.
	 */
	private void deleteGroup(FalconGroupBean groupBean, FalconObjectsManager objectManager) {
		if (!ldapConfig.getServerBean(groupBean.get_sServerName())
				.is_bEnableAutoRemoveGroup()) {
			cat.info("DirectoryServiceSync.deleteGroup: auto remove group is disabled,"
					+ " skip deleted group " + groupBean.get_iHandle());
			return;
		}

		cat.info("DirectoryServiceSync.deleteGroup: going to remove stale memberships for"
				+ " deleted group " + groupBean.get_iHandle());
		for (String handle : groupBean.get_alMemberof()) {
			if (objectManager.isLocalGroup(handle)) {
				cat.debug("DirectoryServiceSync.deleteUser(): " + handle
						+ " is local group");
				continue;
			}
			groupBean.removeStaleMembership(handle);
			groupBean.setbModified(true);
		}

		cat.info("DirectoryServiceSync.deleteGroup: going to remove stale related memberships for"
				+ " deleted group " + groupBean.get_iHandle());
		// Every stored user and group is scanned because the group bean does not list its children
		// by handle.
		for (FalconUserBean childUser : objectManager.getHmFalconUsers()
				.values()) {
			if (childUser.get_alMemberof().contains(groupBean.get_iHandle())) {
				childUser.removeStaleMembership(groupBean.get_iHandle());
				childUser.setbModified(true);
			}
		}
		for (FalconGroupBean childGroup : objectManager.getHmFalconGroups()
				.values()) {
			if (childGroup.get_alMemberof().contains(groupBean.get_iHandle())) {
				childGroup.removeStaleMembership(groupBean.get_iHandle());
				childGroup.setbModified(true);
			}
		}
	}

	/**
	 * Maps group RDNs to handles in input order and drops RDNs not in the map. For example,
	 * ["cn=g1", "cn=x"] where only cn=g1 is known with handle "7" gives ["7"].
	 */
	private static ArrayList<String> transferGroupRdntoHandle(ArrayList<String> alGroups,
			HashMap<String, FalconGroupBean> hmFalconGroups) throws Exception {
		ArrayList<String> alHandle = new ArrayList<String>();
		for (String sDN : alGroups) {
			if (hmFalconGroups.keySet().contains(sDN)) {
				alHandle.add(hmFalconGroups.get(sDN).get_iHandle());
			}
		}
		return alHandle;
	}

	/**
	 * Same as the three-argument form with no explicit user-level group.
	 */
	public String checkAndAddUser(String rdn, String serverName) {
		return checkAndAddUser(rdn, serverName, null);
	}

	/**
	 * Adds one directory user on request and returns the new handle. Every failure, including
	 * thrown exceptions, is returned as a string starting with "[ERROR]", so callers must check
	 * the prefix. The manager and connection are opened and closed here.
	 */
	public String checkAndAddUser(String rdn, String serverName, String usrLevelGrp) {
		DirectoryServer ds = null;
		FalconObjectsManager objectsManager = null;
		try {
			// An unconfigured server name is rejected before anything is opened.
			if (ldapConfig.getServerBean(serverName) == null) {
				return "[ERROR]Server Name is incorrect!";
			}
			objectsManager = objectsManagerFactory.create(token, serverName);
			// The duplicate check ignores case, so an RDN differing only in letter case from a
			// stored one counts as existing.
			for (String userRdn : objectsManager.getFalconUsersKeySet()) {
				if (userRdn.equalsIgnoreCase(rdn)) {
					return "[ERROR]User already exists.";
				}
			}
			ds = serverChooser.getServer(token, serverName);
			ArrayList<String> alFilteredRdn = ds.getFilteredUsers(rdnUtil
					.getRdnfromDN(rdn));
			boolean found = false;
			// The RDN passes only if the filtered lookup returns it, ignoring case; extra matches
			// are tolerated here, unlike in runPushOP.
			if (alFilteredRdn.size() > 0) {
				for (String filteredRdn : alFilteredRdn) {
					if (filteredRdn.equalsIgnoreCase(rdn)) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				return "[ERROR]Given DN is incorrect: no users found in LDAP Server."
				+ " It may be caused by the restrictive filter configured";
			}
			LDAPObjectBean itemBean = ds.getUser(rdn);

			String handle;
			if (usrLevelGrp == null) {
				handle = addUser(itemBean, objectsManager);
			} else {
				handle = addUser(itemBean, objectsManager, usrLevelGrp);
			}
			// Null comes from addUser when the user is inactive or the manager rejected the bean.
			if (handle == null) {
				return "[ERROR]ADD user failed, for details please check log files";
			}
			return handle;
		} catch (Exception e) {
			cat.error("DirectoryServiceSync.checkAndAddUser: " + "exception: "
					+ e.getMessage());
			// The exception message becomes the error text, so a null message yields
			// "[ERROR]null".
			return "[ERROR]" + e.getMessage();
		} finally {
			if (ds != null) {
				ds.close();
			}
			if (objectsManager != null) {
				objectsManager.close();
			}
		}
	}
}
