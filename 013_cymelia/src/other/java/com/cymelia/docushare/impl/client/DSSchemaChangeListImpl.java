/*
 * Collects schema edits as an ordered list of SchemaChangeElement records and reads them back
 * grouped by kind. Each add method wraps its arguments in one element and appends it, so the list
 * keeps the order of calls and keeps duplicates. getChanges hands the whole list out as an array,
 * and the second constructor rebuilds a list from such an array. Each get method scans the list
 * once and keeps only the elements whose changeType equals one fixed code. It then copies their
 * fields into the interface's result type or wraps them against the session's server.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbConnection.SchemaChangeElement;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.util.ArrayList;

public class DSSchemaChangeListImpl implements DSSchemaChangeList, Serializable {

	/**
	 * Shared store for every add and get method; it must hold only SchemaChangeElement objects,
	 * since each get method casts every entry to that type.
	 */
	ArrayList changes = new ArrayList();
	
	public DSSchemaChangeListImpl() {
	}
	
	/**
	 * Copies the entries in order; a null array throws NullPointerException, while a null entry is
	 * kept and later fails the changeType read in any get method.
	 */
	public DSSchemaChangeListImpl(SchemaChangeElement[] changes) {
		for (int i=0; i < changes.length; i++) this.changes.add(changes[i]);
	}
	
	/**
	 * Returns a new array on each call, so later adds do not appear in an array already returned;
	 * its elements are the same objects held in the list.
	 */
	public SchemaChangeElement[] getChanges() {
		return (SchemaChangeElement[])
			changes.toArray(new SchemaChangeElement[changes.size()]);
	}
	
	
	/**
	 * The cast requires a DSClassImpl; any other DSClass implementation throws ClassCastException
	 * before anything is appended.
	 */
	public void addNewClassChange(DSClass newClass) throws DSException {
		changes.add(new SchemaChangeElement(((DSClassImpl)newClass).getDbClass()));			
	}
	
	public void addRemoveClassChange(String className) throws DSException {
		changes.add(new SchemaChangeElement(className));
	}
	
	/**
	 * Stores all nine settings in one element; the link type arrays and display sequence are
	 * handed on as given, null included.
	 */
	public void addEditClassChange(String className,
							boolean instantiable,
							String[] sourceLinkTypes,
							String[] destinationLinkTypes,
							String[] containerLinkTypes,
							boolean cloneable,
							DSDisplaySequence[] display,
							boolean setForAllVersions,
							boolean canBeRecord) throws DSException {

		changes.add(new SchemaChangeElement(className,
									instantiable,
									sourceLinkTypes,
									destinationLinkTypes,
									containerLinkTypes,
									cloneable,
									display,
									setForAllVersions,
									canBeRecord));
	}
	
	/**
	 * Shorter overload that hands only the name, instantiable flag and three link type arrays to
	 * the five-argument SchemaChangeElement constructor.
	 */
	public void addEditClassChange(String className,
      		boolean instantiable,
      		String[] possibleSourceTypes,
      		String[] possibleDestinationTypes,
      		String[] possibleContainerTypes) throws DSException {
	    		  
		changes.add(new SchemaChangeElement(className,
									instantiable,
									possibleSourceTypes,
									possibleDestinationTypes,
									possibleContainerTypes));			  			  
	}
	
	public void addPropEditChange(String className,
							DSPropDesc[] modify,
							DSPropDesc[] add,
							String[] remove) throws DSException {
		
		// Both arrays are checked before the element is appended, so a bad descriptor throws and
		// leaves the list unchanged; a null array skips its check, and remove is not checked at
		// all.
		if (modify != null) {
			for (int i=0; i < modify.length; i++)
				reportBadMultiValuedProps(modify[i]);
		}

		if (add != null) {
			for (int i=0; i < add.length; i++)
				reportBadMultiValuedProps(add[i]);			
		}

		changes.add(new SchemaChangeElement(className, modify, add, remove));	
	}
	
	
	/**
	 * The cast requires a DSLinkDescImpl, otherwise ClassCastException is thrown and nothing is
	 * added.
	 */
	public void addNewLinkChange(DSLinkDesc newLinkType) throws DSException {
		changes.add(new SchemaChangeElement(((DSLinkDescImpl)newLinkType).getDbLinkDesc()));
	}
	
	public void addRemoveLinkChange(String linkName) throws DSException {
		// The int argument makes Java pick the String-and-int constructor rather than the
		// one-String constructor used by addRemoveClassChange.
		changes.add(new SchemaChangeElement(linkName, 0));
	}
	
	public void addLinkEditChange(String linkType,
							boolean readOnly,
							boolean multiSources,
							boolean multiDestinations,
							String[] indexablePropNames,
							boolean autoDeleteDestinations,
							int autoInheritPermissions,
							boolean export,
							boolean setMetadata,
							int sourcePermission,
							int destinationPermission,
							boolean includeInRecord ) {

		// Unlike the other add methods, no DSException is declared and no argument is checked
		// before appending.
		changes.add(new SchemaChangeElement(linkType,
									readOnly,
									multiSources,
									multiDestinations,
									indexablePropNames,
									autoDeleteDestinations,
									autoInheritPermissions,
									export,
									setMetadata,
									sourcePermission,
									destinationPermission,
									includeInRecord));
	}	
	
	
	/**
	 * Builds a new DSClassImpl for each code 1 element, in list order, each bound to the session's
	 * server, which must be a DSServerImpl or the cast throws; nothing is cached, so each call
	 * yields new wrappers.
	 */
	public DSClass[] getNewClasses(DSSession session) throws DSException {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 1)
				returnThese.add( new DSClassImpl((DSServerImpl)session.getServer(),changeElement.newClass) );
		}
		
		// Shortcut for an empty result; callers get a zero-length array, never null.
		if (returnThese.size() == 0) return new DSClass[0];
		return (DSClass[]) returnThese.toArray(new DSClass[returnThese.size()]);
	}
	
	
	public String[] getRemovedClassNames() {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 2)
				returnThese.add(changeElement.className);
		}
		
		if (returnThese.size() == 0) return new String[0];
		return (String[]) returnThese.toArray(new String[returnThese.size()]);		
	}
	
	
	/**
	 * Only the name, instantiable flag and three link type arrays reach ClassChanges; cloneable,
	 * display, setForAllVersions and canBeRecord given to the longer addEditClassChange are not
	 * read here.
	 */
	public ClassChanges[] getClassChanges() {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 3)
				returnThese.add(new ClassChanges(changeElement.className,
											changeElement.instantiable,
											changeElement.sourceLinkTypes,
											changeElement.destinationLinkTypes,
											changeElement.containerLinkTypes));
		}
		
		if (returnThese.size() == 0) return new ClassChanges[0];
		return (ClassChanges[]) returnThese.toArray(new ClassChanges[returnThese.size()]);
	}
	
	
	/**
	 * Each code 4 element becomes its own PropChanges in list order, so two edits for one class
	 * name give two entries, not a merged one.
	 */
	public PropChanges[] getPropChanges() {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 4)
				returnThese.add(new PropChanges(changeElement.className,
											changeElement.modify,
											changeElement.add,
											changeElement.remove));
		}
		
		if (returnThese.size() == 0) return new PropChanges[0];
		return (PropChanges[]) returnThese.toArray(new PropChanges[returnThese.size()]);
	}
	
	
	/**
	 * Same scan as getNewClasses for code 5, wrapping each stored link descriptor in a new
	 * DSLinkDescImpl tied to the session's server.
	 */
	public DSLinkDesc[] getNewLinks(DSSession session) throws DSException {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 5)
				returnThese.add( new DSLinkDescImpl((DSServerImpl)session.getServer(), changeElement.newLinkDesc) );
		}
		
		if (returnThese.size() == 0) return new DSLinkDesc[0];
		return (DSLinkDesc[]) returnThese.toArray(new DSLinkDesc[returnThese.size()]);
				
	}
	
	
	/**
	 * Reads linkType, not className, from the code 6 elements.
	 */
	public String[] getRemovedLinkNames() {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 6)
				returnThese.add(changeElement.linkType);
		}
		
		if (returnThese.size() == 0) return new String[0];
		return (String[]) returnThese.toArray(new String[returnThese.size()]);
	}
	
					
	/**
	 * The element's setsModified, sourcePermissions and destinationPermissions fields fill the
	 * LinkChanges arguments in the positions that setMetadata, sourcePermission and
	 * destinationPermission hold in addLinkEditChange.
	 */
	public LinkChanges[] getLinkChanges() {
		ArrayList returnThese = new ArrayList();
				
		for (int i=0; i < changes.size(); i++) {
			SchemaChangeElement changeElement = (SchemaChangeElement) changes.get(i);
			if (changeElement.changeType == 7)
				returnThese.add(new LinkChanges(changeElement.linkType,
										changeElement.readOnly,
										changeElement.multiSources,
										changeElement.multiDestinations,
										changeElement.indexablePropNames,
										changeElement.autoDeleteDestinations,
										changeElement.autoInheritPermissions,
										changeElement.export,
										changeElement.setsModified,
										changeElement.sourcePermissions,
										changeElement.destinationPermissions,
										changeElement.includeInRecord));
		}
		
		if (returnThese.size() == 0) return new LinkChanges[0];
		return (LinkChanges[]) returnThese.toArray(new LinkChanges[returnThese.size()]);
	}

	// Property types 10 and 20 can not be multi-valued
	private void reportBadMultiValuedProps(DSPropDesc propDesc) throws DSException {
		// Types other than 10 and 20 take the empty branch and pass whatever their multi-valued
		// flag. For example, a type 20 descriptor with isMultiValued true throws DSException with
		// code 1114 and the property's name.
		if (propDesc.getType() != 10 && propDesc.getType() != 20) {
			// other property types may be multi-valued
		} else {
			if (propDesc.isMultiValued())
				throw new DSException(1114, propDesc.getName());
		}
	}

}
