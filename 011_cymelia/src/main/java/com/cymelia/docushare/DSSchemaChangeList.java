package com.cymelia.docushare;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;

/**
 * A utility API for changing a schema.
 * <p>
 * Schema changes are collected in this list, which is then applied
 * to the server's schema.
 * </p>
 *
 */
public interface DSSchemaChangeList {

	/** Property storage type default storage.  Value is 0. */
	public static final int DEFAULT_PROP_STORAGE = 0;
	/** Property storage type main storage.  Value is 1. */
	public static final int MAIN_PROP_STORAGE = 1;
	/** Property storage type alternate storage.  Value is 2. */
	public static final int ALT_PROP_STORAGE = 2;


	/**
	 * Adds a <code>DSClass</code> to this change list for schema creation.
	 * @param newClass The class to be added.
	 *
	 * @throws DSException If a class with the same name already exists in the list for creation.
	 */
	public void addNewClassChange(DSClass newClass) throws DSException;

	/**
	 * Adds a class change for schema deletion to this schema change list.
	 * @param className The name of the class to be deleted
	 *
	 * @throws DSException If a class with the name already exists in the list for deletion.
	 */
	public void addRemoveClassChange(String className) throws DSException;

	/**
	 * Adds a class change to this change list that specifies the changes
	 * to be made <b>without</b> specifying the complete class definition.
	 * @param className The name of the class to be modified
	 * @param canInstantiate <code>true</code> if instances can be made of this class,
	 * <code>false</code> otherwise.
	 * @param validTypesForSourceLinks The list of valid class types which are limit
	 * objects when linking to this class as a destination. If the list is <code>null</code> then
	 * there is no restriction.
	 * @param validTypesForDestinationLinks The list of valid class types which are limit
	 * objects when linking to this class as a source.
	 * @param validTypesForParentLinks The list of valid class types which are limit
	 * objects when linking to this class as a container. If the list is <code>null</code> then
	 * there is no restriction.
	 * @param isContentIndexable <code>true</code> if the defined class is content
	 * 			 indexable, <code>false</code> otherwise.
	 * @param displaySequences the default display sequence
	 * @param isHidden <code>true</code> if entirely hidden from the eyes of clients, including admin clients.
	 * @param abstractInstance add cannot be set for this class
	 * @param systemClass is set for objects such as view profile
	 *
	 * @throws DSException If a class with the same name already exists in the list for editing.
	 */
	public void addEditClassChange(String className,
								   boolean canInstantiate,
								   String[] validTypesForSourceLinks,
								   String[] validTypesForDestinationLinks,
								   String[] validTypesForParentLinks,
								   boolean isContentIndexable,
								   DSDisplaySequence[] displaySequences,
								   boolean isHidden,
								   boolean abstractInstance,
								   boolean systemClass) throws DSException;
	/**
	 * Adds a class change to this change list that specifies the changes
	 * to be made <b>without</b> specifying the complete class definition.
	 * @param className The name of the class to be modified
	 * @param canInstantiate <code>true</code> if instances can be made of this class,
	 * <code>false</code> otherwise.
	 * @param validTypesForSourceLinks The list of valid class types which are limit
	 * objects when linking to this class as a destination. If the list is <code>null</code> then
	 * there is no restriction.
	 * @param validTypesForDestinationLinks The list of valid class types which are limit
	 * objects when linking to this class as a source.
	 * @param validTypesForParentLinks The list of valid class types which are limit
	 * objects when linking to this class as a container. If the list is <code>null</code> then
	 * there is no restriction.
	 *
	 * @throws DSException If a class with the same name already exists in the list for editing.
	 */
	public void addEditClassChange(String className,
								   boolean canInstantiate,
								   String[] validTypesForSourceLinks,
								   String[] validTypesForDestinationLinks,
								   String[] validTypesForParentLinks) throws DSException;

	/**
	 * Adds a property edit change to this change list that specifies the
	 * properties to modify, add, and remove from the class. Modified properties
	 * must already exist and added properties must not exist.
	 *
	 * @param className The name of the class to be modified
	 * @param dirty The list of <code>DSPropDesc</code>s to be modified.
	 * The properties must already exist.
	 * @param add The list of <code>DSPropDesc</code>s to be added to the class. The
	 * properties must not already exist.
	 * @param removeList The list of <code>String</code>s containing the names of the properties to be removed.
	 *
	 * @throws DSException If the class name cannot be found on the target server
	 */
	public void addPropEditChange(String className, DSPropDesc[] dirty, DSPropDesc[] add, String[] removeList) throws DSException;

	/**
	 * Adds a <code>DSLinkDesc</code> to this change list for schema creation.
	 * @param newLink The link to be added.
	 *
	 * @throws DSException If a link with the same name already exists in the list for creation.
	 */
	public void addNewLinkChange(DSLinkDesc newLink) throws DSException;

	/**
	 * Adds a link change for schema deletion to this schema change list.
	 * @param linkType The link to be deleted
	 *
	 * @throws DSException If a link with the name already exists in the list for deletion.
	 */
	public void addRemoveLinkChange(String linkType) throws DSException;

	/**
	 * Adds a link definition change to this change list that specifies the changes
	 * to be made <b>without</b> specifying the complete link definition.
	 * @param linkType The type of link to modify
	 * @param readOnly Flag to indicate if link is read-only
	 * @param multiSources Flag to indicate the link can have multiple sources
	 * @param multiDestinations Flag to indicate the link can have multiple destinations
	 * @param reverseProperties The indexable property names of the link
	 * @param autoDeleteDestinations Flag to indicate the destination should be automatically
	 *  deleted when the source is deleted
	 * @param autoInheritPermissions The type of automatic inheritance of permissions
	 * @param exported Flag to indicate the link is exported
	 * @param modifiesLastModified Flag to indicate the link changes the modification date
	 * @param sourcePermissions Set of permissions on the source required to create the link
	 * @param destinationPermissions  Set of permissions on the destination required to create the link
	 * @param permissionsForDestinationAdmin Set of permissions on the destination for access
	 * @param includeInExport Flag to include this link in records
	 *
	 * @throws DSException If a link with the same name already exists in the list for editing.
	 */
	public void addLinkEditChange(String linkType,
								  boolean readOnly,
								  boolean multiSources,
								  boolean multiDestinations,
								  String[] reverseProperties,
								  boolean autoDeleteDestinations,
								  int autoInheritPermissions,
								  boolean exported,
								  boolean modifiesLastModified,
								  int sourcePermissions,
								  int destinationPermissions,
								  int permissionsForDestinationAdmin,
								  boolean includeInExport) throws DSException;

	/**
	 * Returns an array of classes that were added to the
	 * change list.
	 *
	 * @throws DSException If creating a class from the description failed
	 */
	public DSClass[] getNewClasses(DSSession session) throws DSException;

	/**
	 * Returns an array of the names of the classes removed
	 * from the schema.
	 */
	public String[] getRemovedClassNames();

	/**
	 * Returns an array of <code>ClassChanges</code> values
	 * that represent changes to the schema <b>not</b> involving add or delete.
	 */
	public ClassChanges[] getClassChanges();

	/**
	 * Returns an array of <code>PropChanges</code> values
	 * that represent property changes to the schema.
	 */
	public PropChanges[] getPropChanges();


	/**
	 * Returns an array of links that were added to the
	 * change list.
	 *
	 * @throws DSException If creating a link definition from the description failed
	 */
	public DSLinkDesc[] getNewLinks(DSSession session) throws DSException;

	/**
	 * Returns an array of the names of the links removed
	 * from the schema.
	 */
	public String[] getRemovedLinkNames();

	/**
	 * Returns an array of <code>LinkChanges</code> values
	 * that represent changes to the schema <b>not</b> involving add or delete.
	 */
	public LinkChanges[] getLinkChanges();


	/**
	 * Sets the storage type of the custom property tables.
	 *
	 */
	public void setPropStorageType(int storageType) throws DSException;

	/**
	 * Returns the actual schema change list.
	 */
	ArrayList getSchemaChangeList() ;

	/**
	 *  Container for schema changes that are <b>not</b> add or delete.
	 *  @exclude
	 */
	public static class ClassChanges {

		/**
		 * Holds only six of the settings accepted by the longer addEditClassChange. The display
		 * sequences, hidden, abstract and system flags have no field here.
		 */
		public String className;
		public boolean instantiable;
		/**
		 * Per addEditClassChange, null means there is no restriction on source-link class types.
		 * An empty array is a different value and is not treated as null by anything shown.
		 */
		public String[] sourceLinkTypes;
		public String[] destinationLinkTypes;
		/**
		 * Null means any container class type is allowed, as with the source list.
		 */
		public String[] containerLinkTypes;
		public boolean isContentIndexable;

		/**
		 * No argument is checked or defaulted here, so null arrays and a null class name are
		 * stored unchanged.
		 */
		public ClassChanges(String className,
							boolean instantiable,
							String[] sourceLinkTypes,
							String[] destinationLinkTypes,
							String[] containerLinkTypes,
							boolean isContentIndexable) {

			this.className = className;
			this.instantiable = instantiable;
			// The arrays are stored by reference, not copied. Changes the caller makes to them
			// after construction show through this object. The public fields can also be
			// reassigned at any time.
			this.sourceLinkTypes = sourceLinkTypes;
			this.destinationLinkTypes = destinationLinkTypes;
			this.containerLinkTypes = containerLinkTypes;
			this.isContentIndexable = isContentIndexable;
		}
	}

	/**
	 *  Container for property changes to a class.
	 *  @exclude
	 */
	public static class PropChanges {

		/**
		 * Groups the three lists passed to addPropEditChange under one class name. A single class
		 * may need modify, add and remove lists at once.
		 */
		public String className;
		/**
		 * Entries in this list must already exist on the class.
		 */
		public DSPropDesc[] modify;
		/**
		 * Entries in this list must not already exist on the class. The same property name in both
		 * modify and add conflicts with those two rules.
		 */
		public DSPropDesc[] add;
		/**
		 * Holds property names only, not descriptors.
		 */
		public String[] remove;

		public PropChanges(String className,
						   DSPropDesc[] modify,
						   DSPropDesc[] add,
						   String[] remove) {

			this.className = className;
			// Arrays are kept by reference, as in ClassChanges. Callers should not reuse them for
			// a later change.
			this.modify = modify;
			this.add = add;
			this.remove = remove;
		}
	}

	/**
	 *  Container for link changes that are <b>not</b> add or delete.
	 *  @exclude
	 */
	public static class LinkChanges {

		/**
		 * The field names differ from the addLinkEditChange parameter names they carry.
		 * reverseProperties becomes indexablePropNames. exported becomes export.
		 * modifiesLastModified becomes setsModified. permissionsForDestinationAdmin becomes
		 * accessDestPermissions. includeInExport becomes includeInRecord. Match callers by
		 * position, not by name.
		 */
		public String linkType;
		public boolean readOnly;
		public boolean multiSources;
		public boolean multiDestinations;
		public String[] indexablePropNames;
		public boolean autoDeleteDestinations;
		/**
		 * This is an int code for the kind of permission inheritance, not a boolean. Its values
		 * are defined outside this class.
		 */
		public int autoInheritPermissions;
		public boolean export;
		public boolean setsModified;
		/**
		 * These three ints are each a set of permissions. Their constructor arguments are adjacent
		 * and of the same type, so swapping two of them compiles without error.
		 */
		public int sourcePermissions;
		public int destinationPermissions;
		public int accessDestPermissions;
		public boolean includeInRecord;

		/**
		 * The constructor takes thirteen positional arguments, many of the same type, so a wrong
		 * order is only caught at run time. The order must match the field list above.
		 */
		public LinkChanges(String linkType,
						   boolean readOnly,
						   boolean multiSources,
						   boolean multiDestinations,
						   String[] indexablePropNames,
						   boolean autoDeleteDestinations,
						   int autoInheritPermissions,
						   boolean export,
						   boolean setsModified,
						   int sourcePermissions,
						   int destinationPermissions,
						   int accessDestPermissions,
						   boolean includeInRecord) {

			this.linkType = linkType;
			this.readOnly = readOnly;
			this.multiSources = multiSources;
			this.multiDestinations = multiDestinations;
			// Stored by reference, not copied. Null and empty are kept as given.
			this.indexablePropNames = indexablePropNames;
			this.autoDeleteDestinations = autoDeleteDestinations;
			this.autoInheritPermissions = autoInheritPermissions;
			this.export = export;
			this.setsModified = setsModified;
			this.sourcePermissions = sourcePermissions;
			this.destinationPermissions = destinationPermissions;
			this.accessDestPermissions = accessDestPermissions;
			this.includeInRecord = includeInRecord;
		}
	}
}
