package com.cymelia.docushare.autofile;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Files an object by a content rule: under each target collection it follows
 * the collection path (titles separated by '/'), creating the collections
 * that are missing, links the object into the last one and unlinks it from
 * the collections it was in before. The owner, a principal handle, becomes
 * the owner of the object and of the collections created.
 */
public class MoveObjectCR {

	private MoveObjectCR() {
	}

	/**
	 * @param dssession the session to work in
	 * @param path collection titles separated by '/', may be empty
	 * @param owner handle of the new owner, may be empty to keep the owner
	 * @param targetCollectionHandles collection handles separated by ','
	 * @param objectHandle handle of the object to file
	 */
	public static void applyContentRule(DSSession dssession, String path, String owner,
			String targetCollectionHandles, String objectHandle) throws DSException {
		// The object is fetched first, so a bad object handle fails before any collection is
		// created.
		DSObject object = dssession.getObject(new DSHandle(objectHandle));
		DSLoginPrincipal ownerPrincipal = null;
		// An owner of only spaces counts as empty, and ownerPrincipal stays null.
		if (owner.trim().length() > 0) {
			ownerPrincipal = (DSLoginPrincipal) dssession.makeEmptyObject(new DSHandle(owner.trim()));
		}

		List<DSHandle> newParents = new ArrayList<DSHandle>();
		StringTokenizer targets = new StringTokenizer(targetCollectionHandles, ",");
		while (targets.hasMoreTokens()) {
			String target = targets.nextToken().trim();
			if (target.length() == 0) {
				continue;
			}
			// The space property is selected because childCollection copies it into the
			// collections it creates under this one.
			DSObject container = dssession.getObject(new DSHandle(target), new DSSelectSet("space"));
			StringTokenizer titles = new StringTokenizer(path, "/");
			while (titles.hasMoreTokens()) {
				String title = titles.nextToken().trim();
				if (title.length() > 0) {
					container = childCollection(dssession, container, title, ownerPrincipal);
				}
			}
			// Targets whose paths end in the same collection link the object there only once. For
			// example, the targets "A,A" give one link.
			if (!newParents.contains(container.getHandle())) {
				newParents.add(container.getHandle());
				object.addSource("containment", container);
			}
		}

		// Unlink the object from its former collections.
		if (!newParents.isEmpty()) {
			// Nothing is unlinked when no target was given, so the object stays where it was. The
			// old links are gathered first and removed only after the iterator is closed, so the
			// containment links are not changed while they are being read.
			DSObjectIterator parents = object.getSources("containment", false, DSSelectSet.NO_PROPERTIES);
			List<DSObject> oldParents = new ArrayList<DSObject>();
			while (parents.hasNext()) {
				DSObject parent = parents.nextObject();
				if (!newParents.contains(parent.getHandle())) {
					oldParents.add(parent);
				}
			}
			parents.close();
			for (DSObject parent : oldParents) {
				object.removeSource("containment", parent);
			}
		}

		// The owner is set last, after the links have changed.
		if (ownerPrincipal != null) {
			object.setOwner(ownerPrincipal);
		}
	}

	/**
	 * Returns the collection with the given title inside parent, creating it
	 * (in the parent's space) when there is none.
	 */
	private static DSObject childCollection(DSSession dssession, DSObject parent, String title,
			DSLoginPrincipal owner) throws DSException {
		// Only direct children (depth 1) are searched. The first Collection whose title matches
		// exactly, with case, is used.
		DSObjectIterator children = parent.getDestinations("containment", 1, new DSSelectSet("title"));
		try {
			while (children.hasNext()) {
				DSObject child = children.nextObject();
				if (child.isTypeOf("Collection") && title.equals(child.getTitle())) {
					// The child is fetched again with its space selected, because it was read with
					// only its title and the next path step may create collections under it.
					return dssession.getObject(child.getHandle(), new DSSelectSet("space"));
				}
			}
		} finally {
			children.close();
		}
		DSProperties proto = dssession.getDSClass("Collection").createPrototype();
		proto.setPropValue("title", title);
		proto.setPropValue("space", parent.get("space"));
		// The owner is passed even when it is null.
		DSHandle handle = dssession.createObject(proto, "containment", parent, owner, null);
		return dssession.getObject(handle, new DSSelectSet("space"));
	}
}
