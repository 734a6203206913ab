/*
 * Describes a batch of schema edits: the add methods record new, removed or edited classes,
 * property sets and link types, and the get methods return them grouped by kind. The nested
 * ClassChanges, PropChanges and LinkChanges holders have public fields that match, in order, the
 * arguments of the five-argument addEditClassChange, addPropEditChange and addLinkEditChange. New
 * classes and links are read back through a DSSession, while removed names and edit holders need
 * none.
 */
package com.cymelia.docushare;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;

public interface DSSchemaChangeList {

    /**
     * Holds one class edit as given to the five-argument addEditClassChange; the longer overload's
     * extra arguments have no field here.
     */
    class ClassChanges {

        public String className;
        public boolean instantiable;
        public String[] sourceLinkTypes;
        public String[] destinationLinkTypes;
        public String[] containerLinkTypes;

        /**
         * Each field is assigned directly, so the arrays are the caller's own objects and later
         * changes to them show through; no argument is checked, so nulls are kept as they come.
         */
        public ClassChanges(String className,
                            boolean instantiable,
                            String[] sourceLinkTypes,
                            String[] destinationLinkTypes,
                            String[] containerLinkTypes) {
            this.className = className;
            this.instantiable = instantiable;
            this.sourceLinkTypes = sourceLinkTypes;
            this.destinationLinkTypes = destinationLinkTypes;
            this.containerLinkTypes = containerLinkTypes;
        }
    }

    /**
     * Groups the property edits of one class into three kinds: descriptors to modify, descriptors
     * to add, and property names to remove.
     */
    class PropChanges {

        public String className;
        public DSPropDesc[] modify;
        public DSPropDesc[] add;
        /**
         * Removal needs only the property name, so this is a String array rather than descriptors
         * like the other two fields.
         */
        public String[] remove;

        public PropChanges(String className,
                           DSPropDesc[] modify,
                           DSPropDesc[] add,
                           String[] remove) {
            this.className = className;
            this.modify = modify;
            this.add = add;
            this.remove = remove;
        }
    }

    /**
     * Carries every setting of one link type edit; the four permission and inheritance values are
     * kept as raw ints.
     */
    class LinkChanges {

        public String linkType;
        public boolean readOnly;
        public boolean multiSources;
        public boolean multiDestinations;
        public String[] indexablePropNames;
        public boolean autoDeleteDestinations;
        public int autoInheritPermissions;
        public boolean export;
        public boolean setsModified;
        public int sourcePermissions;
        public int destinationPermissions;
        public boolean includeInRecord;

        /**
         * Parameters are in the same order as addLinkEditChange, so values can be passed straight
         * through; nothing is copied or validated.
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
                           boolean includeInRecord) {
            this.linkType = linkType;
            this.readOnly = readOnly;
            this.multiSources = multiSources;
            this.multiDestinations = multiDestinations;
            this.indexablePropNames = indexablePropNames;
            this.autoDeleteDestinations = autoDeleteDestinations;
            this.autoInheritPermissions = autoInheritPermissions;
            this.export = export;
            this.setsModified = setsModified;
            this.sourcePermissions = sourcePermissions;
            this.destinationPermissions = destinationPermissions;
            this.includeInRecord = includeInRecord;
        }
    }

    /**
     * A new class is recorded from a whole DSClass, while removals and edits below refer to a
     * class only by name.
     */
    void addNewClassChange(DSClass dsclass)
            throws DSException;

    void addRemoveClassChange(String className)
            throws DSException;

    /**
     * Compared with the five-argument overload below, this one also takes ACL creation, display
     * sequence, author and metadata-only settings.
     */
    void addEditClassChange(String className,
                            boolean instantiable,
                            String[] sourceLinkTypes,
                            String[] destinationLinkTypes,
                            String[] containerLinkTypes,
                            boolean createACL,
                            DSDisplaySequence[] displaySequence,
                            boolean setAllAuthorsOnCreate,
                            boolean metadataOnly)
            throws DSException;

    void addEditClassChange(String className,
                            boolean instantiable,
                            String[] sourceLinkTypes,
                            String[] destinationLinkTypes,
                            String[] containerLinkTypes)
            throws DSException;

    void addPropEditChange(String className,
                           DSPropDesc[] modify,
                           DSPropDesc[] add,
                           String[] remove)
            throws DSException;

    void addNewLinkChange(DSLinkDesc dslinkdesc)
            throws DSException;

    void addRemoveLinkChange(String linkType)
            throws DSException;

    void addLinkEditChange(String linkType,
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
                           boolean includeInRecord)
            throws DSException;

    /**
     * Unlike the removed-name and edit getters, new classes and links are returned through a
     * session and can throw DSException.
     */
    DSClass[] getNewClasses(DSSession session)
            throws DSException;

    String[] getRemovedClassNames();

    ClassChanges[] getClassChanges();

    PropChanges[] getPropChanges();

    DSLinkDesc[] getNewLinks(DSSession session)
            throws DSException;

    String[] getRemovedLinkNames();

    LinkChanges[] getLinkChanges();
}
