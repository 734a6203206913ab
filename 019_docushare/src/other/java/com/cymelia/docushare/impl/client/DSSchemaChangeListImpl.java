/*
 * Collects a batch of schema edits as an ordered list of DbConnection.SchemaChangeElement records.
 * Each add or set method appends one element built by a different SchemaChangeElement constructor.
 * Each get method scans the same list, picks elements by their numeric changeType, and turns their
 * fields back into client objects or names. The array constructor and getChanges move the whole
 * list in and out, so a list can be rebuilt from elements that another list exported.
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

import java.io.Serializable;
import java.util.ArrayList;

public class DSSchemaChangeListImpl implements DSSchemaChangeList,
			Serializable
{

	/**
	 * Insertion order is kept, and every getter reports matches in that order; duplicates are not
	 * filtered, so adding the same change twice yields it twice.
	 */
	ArrayList changes = new ArrayList();


	public DSSchemaChangeListImpl() {
	}

	public DSSchemaChangeListImpl (
			DbConnection.SchemaChangeElement[] schemaChanges)

	{
		// Copies references one at a time; a null array throws NullPointerException, and null
		// entries are stored as given.
		for (int i=0; i<schemaChanges.length; i++) {
			changes.add(schemaChanges[i]);
		}
	}

	public DbConnection.SchemaChangeElement[] getChanges() {
		// Each call returns a new array, so changing it leaves this list alone, but the elements
		// themselves are shared.
		return (DbConnection.SchemaChangeElement[])
				changes.toArray(new DbConnection.SchemaChangeElement[changes.size()]);
	}


	public void addNewClassChange(DSClass newClass) throws DSException {
		// Only DSClassImpl is accepted; another DSClass implementation fails the cast with
		// ClassCastException. The element keeps the db form, which getNewClasses wraps again.
		changes.add(new DbConnection.SchemaChangeElement(
				((DSClassImpl)newClass).getDbClass()));
	}


	public void addRemoveClassChange(String className) throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(className));
	}


	public void addEditClassChange(
			String className, 			boolean instantiable, 			String[]
			sourceLinkTypes,
			String[] destinationLinkTypes,
			String[] containerLinkTypes,
			boolean cloneable,
			DSDisplaySequence[] displaySequence,
			boolean removeDisplaySequence,
			boolean canBeRecord) throws DSException {
		// This overload also carries the cloneable, display-sequence and record flags, but
		// getClassChanges passes on only the name, the instantiable flag and the three link-type
		// arrays.
		changes.add(new DbConnection.SchemaChangeElement(
				className, instantiable,
				sourceLinkTypes,
				destinationLinkTypes,
				containerLinkTypes,
				cloneable, displaySequence, removeDisplaySequence,
				canBeRecord));
	}

	public void addEditClassChange(
			String className, 			boolean instantiable, 			String[]
			sourceLinkTypes,
			String[] destinationLinkTypes, 			String[] containerLinkTypes) 		throws DSException {
		changes.add(new DbConnection.SchemaChangeElement(
				className, instantiable,
				sourceLinkTypes,
				destinationLinkTypes,
				containerLinkTypes));
	}


	public void addPropEditChange(String className, DSPropDesc[] modify,
			DSPropDesc[] add, String[] remove) throws DSException {
		// Both arrays are checked before anything is appended, so a rejected property leaves the
		// list unchanged; null arrays are skipped and remove is not checked.
		if (modify != null) {
			for (int i=0; i<modify.length; i++) {
				reportBadMultiValuedProps(modify[i]);
			}
		}

		if (add != null) {
			for (int i=0; i<add.length; i++) {
				reportBadMultiValuedProps(add[i]);
			}
		}

		changes.add(new DbConnection.SchemaChangeElement(
				className, modify, add, remove));
	}


	public void addNewLinkChange(DSLinkDesc newLinkType) throws DSException {
		// As with classes, only DSLinkDescImpl passes the cast.
		changes.add(new DbConnection.SchemaChangeElement(
				((DSLinkDescImpl) newLinkType).getDbLinkDesc()));
	}


	public void addRemoveLinkChange(String linkName) throws DSException {
		// The extra 0 selects the (String, int) constructor, which keeps this apart from the
		// single-String constructor that addRemoveClassChange uses.
		changes.add(new DbConnection.SchemaChangeElement(
				linkName, 0));
	}


	public void addLinkEditChange(String linkType, boolean readOnly,
			boolean multiSources, boolean multiDestinations,
			String[] indexablePropNames, boolean autoDeleteDestinations,
			int autoInheritPermissions,
			boolean export, boolean setsModified,
			int sourcePermissions, int destinationPermissions,
boolean includeInRecord) {
		changes.add(new DbConnection.SchemaChangeElement(
				linkType, readOnly, multiSources, multiDestinations,
				indexablePropNames, autoDeleteDestinations,
				autoInheritPermissions,
	export, setsModified, sourcePermissions, destinationPermissions,
includeInRecord));
	}

	public DSClass[] getNewClasses(DSSession session) throws DSException {
		ArrayList returnThese = new ArrayList();
		// Elements with changeType 1 supply newClass. Each is wrapped with the session's server,
		// which must be a DSServerImpl or the cast fails.
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			if (changeElement.changeType ==
					1) {
				returnThese.add(
						new DSClassImpl((DSServerImpl)session.getServer(),
								changeElement.newClass));
			}
		}
		// With no matches a zero-length array is returned, never null; every getter below does the
		// same.
		if (returnThese.size() == 0) {
			return new DSClass[0];
		}
		return (DSClass[])returnThese.toArray(new DSClass[returnThese.size()]);
	}

	public java.lang.String[] getRemovedClassNames() {
		ArrayList returnThese = new ArrayList();
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			// Only the className of changeType 2 elements is collected.
			if (changeElement.changeType ==
					2) {
				returnThese.add(changeElement.className);
			}
		}
		if (returnThese.size() == 0) {
			return new String[0];
		}
		return (String[])returnThese.toArray(new String[returnThese.size()]);
	}

	public ClassChanges[] getClassChanges() {
		ArrayList returnThese = new ArrayList();
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			if (changeElement.changeType ==
					3) {
				returnThese.add(new ClassChanges(changeElement.className,
						changeElement.instantiable,
						changeElement.sourceLinkTypes,
						changeElement.destinationLinkTypes,
						changeElement.containerLinkTypes));
			}
		}

		if (returnThese.size() == 0) {
			return new ClassChanges[0];
		}
		return (ClassChanges[])
				returnThese.toArray(new ClassChanges[returnThese.size()]);
	}

	public PropChanges[] getPropChanges() {
		ArrayList returnThese = new ArrayList();
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			if (changeElement.changeType ==
					4) {
				returnThese.add(new PropChanges(changeElement.className,
						changeElement.modify, changeElement.add,
						changeElement.remove));
			}
		}

		if (returnThese.size() == 0) {
			return new PropChanges[0];
		}
		return (PropChanges[])
				returnThese.toArray(new PropChanges[returnThese.size()]);
	}

	public DSLinkDesc[] getNewLinks(DSSession session) throws DSException {
		ArrayList returnThese = new ArrayList();
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			// changeType 5 elements are rewrapped with the session's server, just as new classes
			// are.
			if (changeElement.changeType ==
					5) {
				returnThese.add(new DSLinkDescImpl(
						(DSServerImpl)session.getServer(),
						changeElement.newLinkDesc));
			}
		}
		if (returnThese.size() == 0) {
			return new DSLinkDesc[0];
		}
		return (DSLinkDesc[])returnThese.toArray(
				new DSLinkDesc[returnThese.size()]);
	}

	public java.lang.String[] getRemovedLinkNames() {
		ArrayList returnThese = new ArrayList();
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			// changeType 6 elements contribute their linkType name.
			if (changeElement.changeType ==
					6) {
				returnThese.add(changeElement.linkType);
			}
		}
		if (returnThese.size() == 0) {
			return new String[0];
		}
		return (String[])returnThese.toArray(new String[returnThese.size()]);
	}

	public LinkChanges[] getLinkChanges() {
		ArrayList returnThese = new ArrayList();
		for (int i=0; i<changes.size(); i++) {
			DbConnection.SchemaChangeElement changeElement =
					(DbConnection.SchemaChangeElement)changes.get(i);
			if (changeElement.changeType ==
					7) {
				returnThese.add(new LinkChanges(
						changeElement.linkType, changeElement.readOnly,
						changeElement.multiSources,
						changeElement.multiDestinations,
						changeElement.indexablePropNames,
						changeElement.autoDeleteDestinations,
						changeElement.autoInheritPermissions,
						changeElement.export, changeElement.setsModified,
						changeElement.sourcePermissions,
						changeElement.destinationPermissions,
						changeElement.includeInRecord));
			}
		}

		if (returnThese.size() == 0) {
			return new LinkChanges[0];
		}
		return (LinkChanges[])
				returnThese.toArray(new LinkChanges[returnThese.size()]);
	}

	public void setPropStorageType(int choice) throws DSException {
		// Accepts 0, 1 or 2. For example, 3 throws DSException code 9 with "Invalid choice: 3",
		// and nothing is appended.
		if (choice < 0 || choice > 2) {
			throw new DSException(9,
					"Invalid choice: "+choice);
		}
		changes.add(new DbConnection.SchemaChangeElement(choice));
	}

	/*
	Only properties of type 10 or 20 may be multi-valued.
	*/
	private void reportBadMultiValuedProps(DSPropDesc propDesc)
			throws DSException {
		// Returns quietly for a type 10 or 20 property or for any single-valued one. A
		// multi-valued property of any other type falls through and throws DSException 1114 naming
		// it. A null array entry fails with NullPointerException on getType.
		if ((propDesc.getType() == 10)
				|| (propDesc.getType() == 20)
				|| !propDesc.isMultiValued()) {
			return;
		}
		throw new DSException(
				1114, propDesc.getName());
	}
}
