/*
 * Describes one link type and the rules that govern it: whether it allows several sources or
 * destinations, a list of indexable property names, the permission masks needed on each end, and
 * flags for deletion, inheritance, traversal, export and record inclusion. The longer constructor
 * runs the shorter one's checks first and then sets three extra fields, so both ways of building a
 * descriptor enforce the same constraints. The public fields and the getters expose the stored
 * values, arrays included, without copying.
 */
package com.cymelia.docushare.db;

import java.io.Serializable;

public final class DbLinkDesc implements Serializable
{
   public String linkType;
   public boolean system;
   public boolean readOnly;
   public boolean requiredBySource;
   public boolean multiSources;
   public boolean multiDestinations;
   /**
    * Must be non-null but may be empty; each entry is checked to be a non-empty string, and a
    * non-empty list forbids multiple destinations.
    */
   public String[] indexablePropNames;
   public boolean autoDeleteDestinations;
   public int autoInheritPermissions;
   public int addToSourceACL;
   public boolean cascadeTraverse;
   public boolean export;
   public boolean setsModified;
   /**
    * Bit masks; the constructor rejects zero for either the source or the destination mask.
    */
   public int sourcePermissions;
   public int destinationPermissions;
   public boolean includeInRecord;
   /**
    * Permissions on the destination that following the link needs.
    */
   public int accessDestPermissions;
   /**
    * The user levels the link type is enabled for; null or empty means every level.
    */
   public String[] enabledUserLevels;
   /**
    * Whether the link type is used by the server only and not offered to users.
    */
   public boolean internal;

   /**
    * Validates in order: link type, the single-destination rules, non-zero masks, then each
    * indexable name; the first failure throws IllegalArgumentException and no field is set.
    */
   public DbLinkDesc(String linkType, boolean system, boolean readOnly,
	    boolean requiredBySource, boolean multiSources,
	    boolean multiDestinations, String[] indexablePropNames,
	    boolean autoDeleteDestinations, int autoInheritPermissions,
	    int addToSourceACL, boolean cascadeTraverse, boolean export,
	    boolean setsModified, int sourcePermissions,
	    int destinationPermissions, boolean includeInRecord) {
	if (linkType == null || linkType.length() == 0)
	    throw new IllegalArgumentException("invalid linkType");
	// A link the source requires must point at exactly one destination, so requiredBySource
	// together with multiDestinations is rejected.
	if (requiredBySource && multiDestinations)
	    throw new IllegalArgumentException
		      ("requiredBySource link must have a single destination");
	// Reads the array length before any null check, so a null indexablePropNames array throws
	// NullPointerException instead of IllegalArgumentException.
	if (indexablePropNames.length > 0 && multiDestinations)
	    throw new IllegalArgumentException
		      ("indexable link must have a single destination");
	if (sourcePermissions == 0 || destinationPermissions == 0)
	    throw new IllegalArgumentException
		      ("bit mask permissions must not be empty");
	// Example: {"title", ""} fails on the second entry with "invalid indexable properties list".
	for (int i = 0; i < indexablePropNames.length; i++) {
	    if (indexablePropNames[i] == null
		|| indexablePropNames[i].length() == 0)
		throw new IllegalArgumentException
			  ("invalid indexable properties list");
	    if ((setsModified
		 && ((sourcePermissions | 2 | 1) == 0)))
		throw new IllegalArgumentException
			  ("setsModified must require Write or Manage"
			   + " permission on source");
	}
	this.linkType = linkType;
	this.system = system;
	this.readOnly = readOnly;
	this.requiredBySource = requiredBySource;
	this.multiSources = multiSources;
	this.multiDestinations = multiDestinations;
	// The caller's array is kept by reference, so later changes to it show through this field and
	// getIndexablePropNames().
	this.indexablePropNames = indexablePropNames;
	this.autoDeleteDestinations = autoDeleteDestinations;
	this.autoInheritPermissions = autoInheritPermissions;
	this.addToSourceACL = addToSourceACL;
	this.cascadeTraverse = cascadeTraverse;
	this.export = export;
	this.setsModified = setsModified;
	this.sourcePermissions = sourcePermissions;
	this.destinationPermissions = destinationPermissions;
	this.includeInRecord = includeInRecord;
    }

    /**
     * Creates a link descriptor with the destination access permissions, the user levels it is
     * enabled for and whether it is internal.
     */
    public DbLinkDesc(String linkType, boolean system, boolean readOnly,
	    boolean requiredBySource, boolean multiSources,
	    boolean multiDestinations, String[] indexablePropNames,
	    boolean autoDeleteDestinations, int autoInheritPermissions,
	    int addToSourceACL, boolean cascadeTraverse, boolean export,
	    boolean setsModified, int sourcePermissions,
	    int destinationPermissions, int accessDestPermissions,
	    boolean includeInRecord, String[] enabledUserLevels, boolean internal) {
	// Delegating first applies every check of the shorter constructor; the three extra fields,
	// left at 0, null and false by that constructor, are set only after it succeeds.
	this(linkType, system, readOnly, requiredBySource, multiSources, multiDestinations,
	     indexablePropNames, autoDeleteDestinations, autoInheritPermissions, addToSourceACL,
	     cascadeTraverse, export, setsModified, sourcePermissions, destinationPermissions,
	     includeInRecord);
	this.accessDestPermissions = accessDestPermissions;
	this.enabledUserLevels = enabledUserLevels;
	this.internal = internal;
    }

    public int getAccessDestPermissions() {
        return accessDestPermissions;
    }

    public String[] getEnabledUserLevels() {
        return enabledUserLevels;
    }

    public boolean isInternal() {
        return internal;
    }

    public String getLinkType() {
        return linkType;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isRequiredBySource() {
        return requiredBySource;
    }

    public boolean hasMultiSources() {
        return multiSources;
    }

    public boolean hasMultiDestinations() {
        return multiDestinations;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getIndexablePropNames() {
        return indexablePropNames;
    }

    public boolean isAutoDeleteDestinations() {
        return autoDeleteDestinations;
    }


    public int getAutoInheritPermissions() {
        return autoInheritPermissions;
    }


    public int getAddToSourceACL() {
        return addToSourceACL;
    }

    public boolean isCascadeTraverse() {
        return cascadeTraverse;
    }

    public boolean isExported() {
        return export;
    }

    public boolean setsModified() {
        return setsModified;
    }

    public int getSourcePermissions() {
        return sourcePermissions;
    }

    public int getDestinationPermissions() {
        return destinationPermissions;
    }

    public boolean getIncludeInRecord() {
        return includeInRecord;
    }
}
