package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.cymelia.docushare.shadow.plugins.ActionManager;

import java.util.Set;

import org.jdom.Element;

/**
 * <p>
 * Describes an Action that can be carried out for a set of handles.
 * </p>
 */
public interface FalconEditSelected extends ActionManager {
    /**
     * A plugin can be attached to several sockets; resources match on whether the socket is a
     * member of this set.
     */
    public Set<String> getSocketName();
    
    /**
     * Null socketName asks for a socket-independent description. An implementation may return null
     * to be left out of the full listing.
     */
    public Element toElement(String socketName);
    
    public Element describeIcon();

    public String getLabel();

    /**
     * <p>
     * Confirm that the action is generally valid in the system (i.e. do not presently validate the
     * handles.)
     * </p>
     * @return true if the action is generally (i.e. without reference to the handles) valid.
     */
    public boolean validate();

    /**
     * Determine which of the given handles can be acted upon.
     * 
     * @param handles
     * @return handles which can use this action.
     */
    public Set<String> validate(Set<String> handles, String parentHandle);

    /**
     * @return the name of the group e.g. "DEVICE_GROUP". This refers back to a "GroupPriority".
     */
    public String getGroupPriorityName();

    /**
     * @return sort priority - lowest comes first. Used for sorting actions within groups.
     */
    public int getSortPriority();
}
