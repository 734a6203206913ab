package com.cymelia.docushare.shadow.features;

import java.util.Set;

import org.jdom.Document;

/**
 * getSchema returns every property, system ones included, while getLocalizedSchema is the
 * localized form meant for display.
 */
public interface Schema {

    /**
     *
     * @return a 'raw' version of the Database Schema. This is used when we need to
     * look at ALL properties, include system properties.
     */
    public Document getSchema();

    /**
     *
     * @return the localized version of the Database Schema.
     */
    public Document getLocalizedSchema();

    /**
     *
     * @return the Schema Version of the database.
     */
    public int getDbVersion();

    /**
     * Validate the file defining the changes proposed to the schema.
     * @param schemaChanges a DOM
     */
    public void validateSchemaChangesList(Document schemaChanges);

    /**
     * A site-level check, separate from validateSchemaChangesList.
     */
    public void validateSchemaChangesForSite(Document schemaChanges);

    /**
     * @param schemaChanges
     * @param dryRun
     * @return
     */
	public Document modifySchema(Document schemaChanges, boolean dryRun);


	/**
	 * Converts a schema-changes document to the current format in place, before it is validated or
	 * applied.
	 */
	public void upgradeSchemaDocumentFormat(Document schemaChanges);

    /**
     * Find the list of classes that descend from the specified ancestor 'rootClassName'
     * (including the root itself). This set of ancestors is based on 'ancestor' fields
     * in 'rootClassName' and its children.
     * @param rootClassName
     * @return a set of Strings.
     */
    public Set<String> getClassHierarchyUsingAncestor(String rootClassName);

    /**
     * Find the list of classes that descend from the specified ancestor 'rootClassName'
     * (including the root itself). This set of ancestors is based on 'eventscope' fields
     * in 'rootClassName' and its children.
     * @param rootClassName
     * @return a set of Strings.
     */
    public Set<String> getClassHierarchyUsingEventScope(String rootClassName);

    /**
     * @return true if the objects must convert to single user objects
     */
    public boolean isSingleUserRequired(Document newSchema);

    /**
     * Check the new schema against the current schema.
     * @param newSchema
     *
     * @return	a document describing the compatibility
     */
    public Document isCompatibleSchema(Document newSchema);

    /**
     * Reset the array of indexes, to be re-calculated next time they are needed.
     */
    public void resetIndexes();

}
