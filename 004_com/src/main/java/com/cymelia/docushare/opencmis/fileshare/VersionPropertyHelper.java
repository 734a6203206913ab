/*
 * Tracks values for the document version properties named by a DSSelectSet, keyed by
 * DSPropertyName, where a null value marks a property still unanswered. The constructor seeds
 * every selected name with null, then overlays the returned nodes by their local names. update
 * then replaces entries one at a time. getDSSelectSet builds what to select again, and
 * getDSPropValues returns the nodes held so far. Both iterate a HashMap, so their order is not
 * fixed.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionPropertyHelper
{
    private static final Logger log = LoggerFactory.getLogger(VersionPropertyHelper.class);

    // Document version properties.
    private DSSelectSet _selectSet;
    /**
     * Keys are the selected names plus any names from returned or updated nodes. A null value
     * means no node for that name yet.
     */
    private HashMap<DSPropertyName, NodeInfo> _propsMap;

    public VersionPropertyHelper(DSSelectSet selectSet, List<NodeInfo> propValues)
    {
        // Set up the version properties. Properties with no values will
        // have null as their NodeInfo.
        _selectSet = selectSet;
        _propsMap = new HashMap<DSPropertyName, NodeInfo>(selectSet.getPropertyCount());
        Set<DSPropertyName> dsPropsQueried = selectSet.getPropertyNames();
        for (DSPropertyName dsPropQueriedName : dsPropsQueried)
        {
            // Seeding with null keeps unanswered properties as keys, so getDSSelectSet can find
            // and select them again.
            _propsMap.put(dsPropQueriedName, null);
        }

        // Fill in the property values, keyed by the local name of each node.
        for (NodeInfo item : propValues)
        {
            // Names are always built under RepositoryModel.DOCUSHARE from the node's local part. A
            // node whose name was not selected is added as a new key, and with duplicate names the
            // later node wins.
            DSPropertyName dsPropQueriedName =
                DSPropertyName.create(item.getLocalPart(), RepositoryModel.DOCUSHARE);
            _propsMap.put(dsPropQueriedName, item);
        }
    }

    public DSSelectSet getDSSelectSet()
    {
        // Properties still without a value, plus the display name, are selected again.
        DSSelectSet currentSelectSet = new DSSelectSet();
        for (DSPropertyName propName : _propsMap.keySet())
        {
            // The display name is selected again even when it already has a value.
            if (_propsMap.get(propName) == null ||
                propName.equals(DSPropertyName.DISPLAY_NAME))
            {
                currentSelectSet.add(_selectSet.getPropertyID(propName));
            }
        }
        return currentSelectSet;
    }

    public List<NodeInfo> getDSPropValues()
    {
        ArrayList<NodeInfo> returnedProps = new ArrayList<NodeInfo>();
        for (DSPropertyName propName : _propsMap.keySet())
        {
            NodeInfo item = _propsMap.get(propName);
            if (item != null)
            {
                returnedProps.add(item);
            }
        }
        return returnedProps;
    }

    public void update(DSPropertyName propName, NodeInfo replaceNode)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Updating " + propName + " with value " + replaceNode.getStringValue());
        }

        // put replaces the existing entry, or adds the name as a new key when it was not seeded.
        _propsMap.put(propName, replaceNode);
    }
}
