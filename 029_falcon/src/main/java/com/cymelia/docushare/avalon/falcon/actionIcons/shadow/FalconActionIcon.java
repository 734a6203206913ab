/*
 * Contract for one action icon as the resources in this package use it. The create overloads build
 * its element for an object handle, and callers skip a null result. getGroupName and getPriority
 * feed the sort, while the describe methods and getDependencies serve the object-independent
 * listings.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.plugins.ActionManager;

import java.util.List;

import org.jdom.Element;

@Documentation("ActionIcon.xml")
public interface FalconActionIcon extends ActionManager {

    Element describe(String socket, boolean validate);

    Element create(String handle, String parentHandle);

    Element create(String handle, String parentHandle, String socket);

    Element create(String handle, String parentHandle, String socketName, String groupName, boolean excludeGroup);

    List<Element> getDependencies();

    /**
     * @return the name of the group to which this icon belongs (if any).
     */
    String getGroupName(String handle);

    int getPriority(String handle);

    Element describe();

    Element describeIcon();
}
