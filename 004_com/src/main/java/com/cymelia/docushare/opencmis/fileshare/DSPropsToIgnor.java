/*
 * Keeps four fixed sets of property names, one each for documents, URLs, collections and
 * workspaces, which callers consult to decide whether a property is ignored for that kind of
 * object. The sets are filled once, when the single enum constant is created, and are only read
 * afterwards. Each lookup method matches the property's string form against its own set. For
 * example, "space" is in all four sets, but "logo" is only in the collection set.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashSet;

public enum DSPropsToIgnor
{
    /**
     * The only instance, so every caller shares the same four sets.
     */
    INSTANCE;

    private HashSet<String> _documentPropsSet;

    private HashSet<String> _urlPropsSet;

    private HashSet<String> _collectionPropsSet;

    private HashSet<String> _workspacePropsSet;

    /**
     * Class: DSPropsToIgnor
     * 
     * Description: To maintain the lists of ignored properties for Docushare
     * Objects
     * 
     */
    DSPropsToIgnor() {
        // DOCUMENT
        _documentPropsSet = new HashSet<String>();
        _documentPropsSet.add("add_as_draft");
        _documentPropsSet.add("parents");
        _documentPropsSet.add("space");
        _documentPropsSet.add("aclId");

        // URL
        _urlPropsSet = new HashSet<String>();
        _urlPropsSet.add("parents");
        _urlPropsSet.add("space");

        // COLLECTION
        _collectionPropsSet = new HashSet<String>();
        _collectionPropsSet.add("logo");
        _collectionPropsSet.add("space");
        _collectionPropsSet.add("readyForDeclare");
        _collectionPropsSet.add("aclId");

        // WORKSPACE
        _workspacePropsSet = new HashSet<String>();
        _workspacePropsSet.add("space");
        _workspacePropsSet.add("readyForDeclare");
    }

    public boolean collectionProp(DSPropertyName dsPropName)
    {
        // The property name must be non-null because its toString() result is the lookup key; a
        // name absent from the set returns false.
        return _collectionPropsSet.contains(dsPropName.toString());
    }

    public boolean documentProp(DSPropertyName dsPropName)
    {
        return _documentPropsSet.contains(dsPropName.toString());
    }

    public boolean urlProp(DSPropertyName dsPropName)
    {
        return _urlPropsSet.contains(dsPropName.toString());
    }

    public boolean workspaceProp(DSPropertyName dsPropName)
    {
        return _workspacePropsSet.contains(dsPropName.toString());
    }
}
