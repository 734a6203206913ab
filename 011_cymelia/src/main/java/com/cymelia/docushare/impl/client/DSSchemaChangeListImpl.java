/*
 * Records schema edits (new, removed and edited classes, property edits, new, removed and edited
 * link types, and a property storage choice) as DbConnection.SchemaChangeElement entries in one
 * ordered list. The class itself only records them. Each add method checks its arguments where
 * needed, builds one element and appends it. The get methods scan the same list, keep the elements
 * whose changeType equals a fixed code from 1 to 7, and turn them back into client-side objects or
 * names in insertion order. getChanges and getSchemaChangeList hand the raw entries on, and the
 * list is serialized along with the object.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An implementation of DSSchemaChangeList
 * 
 */
public class DSSchemaChangeListImpl implements DSSchemaChangeList, Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable across rebuilds. Because the
	 * list is serialized with the object, Java requires every element in it to be serializable
	 * too.
	 */
	static final long serialVersionUID = -3257992921465623795L;
	/**
	 * This is the single shared store for every add and get method, kept in insertion order. A raw
	 * ArrayList is used, so each reader casts its elements back to SchemaChangeElement.
	 */
	ArrayList changes = new ArrayList();

	/**
	 * Creates an empty change list.
	 */
	public DSSchemaChangeListImpl() {
	}

	/**
	 * Creates a change list holding the given schema changes.
	 */
	public DSSchemaChangeListImpl(DbConnection.SchemaChangeElement[] schemaChanges) {
		// The elements are copied one by one in array order. A null array throws
		// NullPointerException.
		for (int i = 0; i < schemaChanges.length; i++) {
			changes.add(schemaChanges[i]);
		}
	}

	/**
	 * Retrieve the array of changes as DbConnection.SchemaChangeElement.
	 */
	public com.cymelia.docushare.db.DbConnection.SchemaChangeElement[] getChanges() {
		// Passing a presized typed array makes toArray return a SchemaChangeElement[] holding
		// every element. It is a new array, so reordering it leaves this list unchanged.
		return (com.cymelia.docushare.db.DbConnection.SchemaChangeElement[]) changes.toArray(new com.cymelia.docushare.db.DbConnection.SchemaChangeElement[changes.size()]);
	}

	/**
	 * The argument must be a DSClassImpl, or the cast throws ClassCastException. The element
	 * stores the backing db class, which getNewClasses wraps again later.
	 */
	public void addNewClassChange(DSClass newClass) throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(((DSClassImpl) newClass).getDbClass()));
	}

	public void addRemoveClassChange(String className) throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(className));

	}

	public void addEditClassChange(String className, boolean instantiable, String[] sourceLinkTypes, String[] destinationLinkTypes, String[] containerLinkTypes, boolean cloneable, DSDisplaySequence[] displaySequence, boolean removeDisplaySequence, boolean canBeRecord, boolean isContentIndexable) throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(className, instantiable, sourceLinkTypes, destinationLinkTypes, containerLinkTypes, cloneable, displaySequence, removeDisplaySequence, canBeRecord, isContentIndexable));
	}

	public void addEditClassChange(String className, boolean instantiable, String[] sourceLinkTypes, String[] destinationLinkTypes, String[] containerLinkTypes) throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(className, instantiable, sourceLinkTypes, destinationLinkTypes, containerLinkTypes));

	}

	/**
	 * Every descriptor in modify and add is checked before anything is appended. If one fails, the
	 * whole call throws and the list is left unchanged. A null modify or add is skipped, and
	 * remove is never checked.
	 */
	public void addPropEditChange(String className, DSPropDesc[] modify, DSPropDesc[] add, String[] remove) throws DSException {
		if (modify != null) {
			for (int i = 0; i < modify.length; i++) {
				reportBadMultiValuedProps(modify[i]);
			}
		}
		if (add != null) {
			for (int i = 0; i < add.length; i++) {
				reportBadMultiValuedProps(add[i]);
			}
		}

		changes.add(new DbConnection.SchemaChangeElement(className, modify, add, remove));
	}

	public void addNewLinkChange(DSLinkDesc newLinkType) throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(((DSLinkDescImpl) newLinkType).getDbLinkDesc()));
	}

	public void addRemoveLinkChange(String linkName) throws DSException {
		// The extra int argument picks a different SchemaChangeElement constructor from the
		// single-String one that addRemoveClassChange uses.
		changes.add(new DbConnection.SchemaChangeElement(linkName, 0));
	}

	public void addLinkEditChange(String linkType, boolean readOnly, boolean multiSources, boolean multiDestinations, String[] indexablePropNames, boolean autoDeleteDestinations, int autoInheritPermissions, boolean export, boolean setsModified, int sourcePermissions, int destinationPermissions, int accessDestPermissions, boolean includeInRecord) {
		changes.add(new DbConnection.SchemaChangeElement(linkType, readOnly, multiSources, multiDestinations, indexablePropNames, autoDeleteDestinations, autoInheritPermissions, export, setsModified, sourcePermissions, destinationPermissions, accessDestPermissions, includeInRecord));
	}

	/**
	 * The whole list is scanned on each call. A new DSClassImpl is built for every changeType 1
	 * element, bound to the session's server, which must be a DSServerImpl.
	 */
	public DSClass[] getNewClasses(DSSession session) throws DSException {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 1) {
				returnThese.add(new DSClassImpl((DSServerImpl) session.getServer(), changeElement.newClass));
			}
		}

		// With no matches this returns an empty array and never null, so callers can loop over the
		// result without a null check.
		if (returnThese.size() == 0) {
			return new DSClass[0];
		} else {
			return (DSClass[]) returnThese.toArray(new DSClass[returnThese.size()]);
		}
	}

	/**
	 * This collects className from every changeType 2 element, in the order they were added.
	 * Duplicates are kept.
	 */
	public String[] getRemovedClassNames() {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 2) {
				returnThese.add(changeElement.className);
			}
		}

		if (returnThese.size() == 0) {
			return new String[0];
		} else {
			return (String[]) returnThese.toArray(new String[returnThese.size()]);
		}
	}

	/**
	 * Each changeType 3 element becomes a ClassChanges built from its name, instantiable flag,
	 * three link-type arrays and content-indexable flag. The display sequence and record flags
	 * stored by the long addEditClassChange are not part of the result.
	 */
	public ClassChanges[] getClassChanges() {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 3) {
				returnThese.add(new DSSchemaChangeList.ClassChanges(changeElement.className, changeElement.instantiable, changeElement.sourceLinkTypes, changeElement.destinationLinkTypes, changeElement.containerLinkTypes, changeElement.isContentIndexable));
				// changeElement.cloneable is not passed on.
			}
		}

		if (returnThese.size() == 0) {
			return new ClassChanges[0];
		} else {
			return (com.cymelia.docushare.DSSchemaChangeList.ClassChanges[]) returnThese.toArray(new ClassChanges[returnThese.size()]);
		}
	}

	/**
	 * Each changeType 4 element becomes a PropChanges carrying its modify, add and remove arrays,
	 * including any null ones, exactly as they were stored.
	 */
	public PropChanges[] getPropChanges() {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 4) {
				returnThese.add(new DSSchemaChangeList.PropChanges(changeElement.className, changeElement.modify, changeElement.add, changeElement.remove));
			}
		}

		if (returnThese.size() == 0) {
			return new PropChanges[0];
		} else {
			return (com.cymelia.docushare.DSSchemaChangeList.PropChanges[]) returnThese.toArray(new PropChanges[returnThese.size()]);
		}
	}

	/**
	 * This mirrors getNewClasses for links. A new DSLinkDescImpl is built on the session's server
	 * for every changeType 5 element.
	 */
	public DSLinkDesc[] getNewLinks(DSSession session) throws DSException {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 5) {
				returnThese.add(new DSLinkDescImpl((DSServerImpl) session.getServer(), changeElement.newLinkDesc));
			}
		}

		if (returnThese.size() == 0) {
			return new DSLinkDesc[0];
		} else {
			return (DSLinkDesc[]) returnThese.toArray(new DSLinkDesc[returnThese.size()]);
		}
	}

	/**
	 * Removed link names are read from linkType, not className, on changeType 6 elements.
	 */
	public String[] getRemovedLinkNames() {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 6) {
				returnThese.add(changeElement.linkType);
			}
		}

		if (returnThese.size() == 0) {
			return new String[0];
		} else {
			return (String[]) returnThese.toArray(new String[returnThese.size()]);
		}
	}

	/**
	 * Each changeType 7 element becomes a LinkChanges carrying all thirteen link settings in the
	 * order addLinkEditChange took them.
	 */
	public LinkChanges[] getLinkChanges() {
		ArrayList returnThese = new ArrayList();
		for (int i = 0; i < changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement = (DbConnection.SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 7) {
				returnThese.add(new DSSchemaChangeList.LinkChanges(changeElement.linkType, changeElement.readOnly, changeElement.multiSources, changeElement.multiDestinations, changeElement.indexablePropNames, changeElement.autoDeleteDestinations, changeElement.autoInheritPermissions, changeElement.export, changeElement.setsModified, changeElement.sourcePermissions, changeElement.destinationPermissions, changeElement.accessDestPermissions, changeElement.includeInRecord));
			}
		}

		if (returnThese.size() == 0) {
			return new DSSchemaChangeList.LinkChanges[0];
		} else {
			return (DSSchemaChangeList.LinkChanges[]) returnThese.toArray(new LinkChanges[returnThese.size()]);
		}
	}

	/**
	 * Set the property storage type.
	 * 
	 * @param choice
	 *            a storage type from 0 to 2
	 * @throws DSException
	 *             if choice is out of range
	 */
	public void setPropStorageType(int choice) throws DSException {
		// Only 0, 1 and 2 pass. For example, -1 or 3 throws ILLEGAL_VALUE and nothing is appended.
		if (choice < 0 || choice > 2) {
			throw new DSException(DSException.ILLEGAL_VALUE, "Invalid choice: " + choice);
		}
		changes.add(new DbConnection.SchemaChangeElement(choice));
	}

	/**
	 * Only STRING and MENU properties may be multi-valued. A multi-valued property of any other
	 * type throws WRONG_MULTIVALUED_PROP_TYPE with the property's name, and a single-valued
	 * property of any type passes.
	 */
	private void reportBadMultiValuedProps(DSPropDesc propDesc) throws DSException {
		if (propDesc.getType() == DSPropTypes.STRING || propDesc.getType() == DSPropTypes.MENU) {
			return;
		}
		if (propDesc.isMultiValued()) {
			throw new DSException(DSException.WRONG_MULTIVALUED_PROP_TYPE, propDesc.getName());
		}
	}

	/**
	 * This returns the backing list itself and not a copy, so anything a caller adds or removes
	 * changes what every get method returns afterwards.
	 */
	public ArrayList getSchemaChangeList() {
		return changes;
	}
}
