package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * Describes one link type. The constructor enforces the consistency rules between its flags.
 */
public final class DbLinkDesc implements Serializable
{
    public String linkType;
    public boolean system;
    public boolean readOnly;
    public boolean requiredBySource;
    public boolean multiSources;
    public boolean multiDestinations;
    public String[] indexablePropNames;
    public boolean autoDeleteDestinations;
    public int autoInheritPermissions;
    public int addToSourceACL;
    
    public boolean cascadeTraverse;
    public boolean export;
    public int sourcePermissions;
    public int destinationPermissions;
    public int accessDestPermissions;
    public boolean setsModified;
    public boolean includeInRecord;
    public String[] enabledUserLevels;
    public boolean internal;

    /**
     * Create a new DbLinkDesc
     *
     * @param linkType text name of the linkType
     * @param system true if this is a system-built linkType
     * @param readOnly true if DirMan will manage links of this type
     * @param requiredBySource true if this link must not be dangling.
     *                         only when readOnly is false
     * @param multiSources true if this linkType allows multiple sources
     *                     to a given destination
     * @param multiDestinations true if this linkType allows multiple
     *                     destinations from a given source
     * @param indexablePropNames  an array of the names of Properties of this
     *                            link type that are indexed
     * @param autoDeleteDestinations true if auto-delete will cause destinations
     *                  to be deleted when last source is removed/deleted
     * @param autoInheritPermissions zero or more of the following bits:
     *                     Permissions.PERMISSION_MANAGE,
     *                     Permissions.PERMISSION_WRITE,
     *                     Permissions.PERMISSION_READ
     * @param addToSourceACL zero or more of the following bits:
     *                     Permissions.PERMISSION_MANAGE,
     *                     Permissions.PERMISSION_WRITE,
     *                     Permissions.PERMISSION_READ
     *               Defines which of the above permissions need to be transfered
     *               when a new link is added while autoInheritPermissions is on
     */
    public DbLinkDesc (String linkType, 
		       boolean system, 
		       boolean readOnly, 
		       boolean requiredBySource,
		       boolean multiSources, 
		       boolean multiDestinations,
		       String[] indexablePropNames,
		       boolean autoDeleteDestinations, 
		       int autoInheritPermissions,
		       int addToSourceACL,
		       boolean cascadeTraverse, 
		       boolean export,
                       boolean setsModified,
		       int sourcePermissions,  
		       int destinationPermissions,              
                       int accessDestPermissions,
		       boolean includeInRecord,
		       String[] enabledUserLevels, 
		       boolean internal)
    {
        // Rules checked here: a nonempty linkType; no multiple destinations when the link is
        // requiredBySource or has indexable properties; nonzero permission masks; and no null or
        // empty names in either array. Both arrays must be non-null or a NullPointerException is
        // thrown.
        if ((linkType == null) || (linkType.length() == 0)) {
            throw new IllegalArgumentException ("invalid linkType");
        }

        if (requiredBySource && multiDestinations) {
            throw new IllegalArgumentException ("requiredBySource link must have a single destination");
        }

        if ((indexablePropNames.length > 0) && multiDestinations) {
            throw new IllegalArgumentException ("indexable link must have a single destination");
        }

        if (sourcePermissions == 0 || destinationPermissions == 0 
                           ||accessDestPermissions == 0) {
            throw new IllegalArgumentException ("bit mask permissions must not be empty");
        }
 	for(int i = 0; i<indexablePropNames.length; i++) {
	  if((indexablePropNames[i] == null) ||  (indexablePropNames[i].length() == 0)) {
	    throw new IllegalArgumentException ("invalid indexable properties list");
	  }
	}

        // the source must require one of the manage or write bits (2, 1)
        if (setsModified && sourcePermissions > 0 &&
               ((sourcePermissions & (2 | 1)) == 0))
                throw new IllegalArgumentException (
                    "setsModified must require Write or Manage permission on source");
	for(int i = 0; i<enabledUserLevels.length; i++) {
	  if((enabledUserLevels[i] == null) ||  (enabledUserLevels[i].length() == 0)) {
	    throw new IllegalArgumentException ("invalid enabledUserLevels list");
	  }
	}

        this.linkType = linkType;
        this.system = system;
        this.readOnly = readOnly;
        this.requiredBySource = requiredBySource;
        this.multiSources = multiSources;
        this.multiDestinations = multiDestinations;
        this.indexablePropNames = indexablePropNames;
        this.autoDeleteDestinations = autoDeleteDestinations;
        this.autoInheritPermissions = autoInheritPermissions;
        this.addToSourceACL = addToSourceACL;
        this.cascadeTraverse = cascadeTraverse;
        this.export = export;
        this.setsModified = setsModified;
        this.sourcePermissions = sourcePermissions;  
        this.destinationPermissions = destinationPermissions;
        this.accessDestPermissions = accessDestPermissions;
  	this.includeInRecord = includeInRecord;
	this.enabledUserLevels = enabledUserLevels;
	this.internal = internal;
    }
    
    public String getLinkType (){
        return linkType;
    }
    public boolean isSystem (){ 
      return system; 
    }
    public boolean isReadOnly (){
        return readOnly;
    }
    public boolean isRequiredBySource (){
        return requiredBySource;
    }
    public boolean hasMultiSources (){
        return multiSources;
    }
    public boolean hasMultiDestinations (){
        return multiDestinations;
    }
    
    public String[] getIndexablePropNames ()
    {
        return indexablePropNames;
    }
    
    public boolean isAutoDeleteDestinations ()
    {
        return autoDeleteDestinations;
    }
    
    public int getAutoInheritPermissions ()
    {
        return autoInheritPermissions;
    }
    
    public int getAddToSourceACL ()
    {
        return addToSourceACL;
    }

    public boolean isCascadeTraverse (){
        return cascadeTraverse;
    }
    public boolean isExported (){
        return export;
    }

    public boolean setsModified (){
        return setsModified;
    }

    public int getSourcePermissions()
    {
      return sourcePermissions;
    }
    
    public int getAccessDestPermissions(){
      return accessDestPermissions;
    }
    
    
    public int getDestinationPermissions()
    {
      return destinationPermissions;
    }
   
    public boolean getIncludeInRecord()
    {
      return includeInRecord;
    }
    
    public String[] getEnabledUserLevels()
    {
	return enabledUserLevels;
    }

    public boolean isInternal(){
	return internal;
    }
}
