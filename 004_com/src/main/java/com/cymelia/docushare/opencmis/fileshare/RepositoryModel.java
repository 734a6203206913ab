package com.cymelia.docushare.opencmis.fileshare;

// Indicates the repository model that a property is associated with.
public enum RepositoryModel
{
    /**
     * Used to choose which query name applies to a property.
     */
    DOCUSHARE,
    FALCON,
}
