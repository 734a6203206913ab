/*
 * Reads group definitions from this manager's configuration element. It maps each group name to a
 * numeric priority, and finds a group's display label through a localization document named in the
 * configuration. ShadowAccess is obtained from its provider each time a label is requested and
 * loads that document.
 */
package com.cymelia.docushare.shadow.plugins;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public abstract class BaseGroup extends BaseConfigManager implements GroupManager {

    /**
     * Held as a Provider, so ShadowAccess is resolved when a label is requested rather than when
     * the group is constructed.
     */
    @Inject
    private Provider<ShadowAccess> shadowAccessProvider;
    
    @Override
    public String getLabel(String groupName) {
        // Get the label element.
        String labelResource = JDOMUtil.ref(getElement(), String.format(
                GroupConstants.LABEL_XPATH_FORMAT, groupName), null);
        
        // The format selects the label href of the group whose name child equals groupName, for
        // example group[name = 'admin']/label/@href. If no such group or href exists, the method
        // fails instead of inventing a label.
        if (labelResource == null)
            throw new IllegalArgumentException("Label missing for group "
                    + groupName);
        
        // Read the label localization file.
        Document labelDoc = shadowAccessProvider.get().get(labelResource);
        
        // Get the label.
        String label = JDOMUtil.ref(labelDoc, GroupConstants.LABEL_XPATH, null);
        
        // Check for null again.
        if (label == null) {
            // Use the group name as a last resort. However, you wouldn't have
            // done this if you could avoid it. 
            label = groupName;
        }
        // The label is the value of the first child of the labels root in the loaded document.
        // When that value is null, the group name is returned instead.
        return label;
    }

    @Override
    public Map<String, Integer> getGroupPriority() {
        // A new map is built on each call from the current element's group children.
        Map<String, Integer> groups = new HashMap<String, Integer>();
        for (Element priorityElement :
                JDOMUtil.getElementChildren(getElement(), GroupConstants.GROUP)) {
            String name = priorityElement.getChildTextTrim(GroupConstants.NAME);
            String priority = priorityElement.getChildTextTrim(GroupConstants.PRIORITY);
            // Groups with a missing or blank name are skipped. A duplicate name overwrites the
            // earlier entry, so the last group with that name wins.
            if (name != null && name.length() > 0) {
                try {
                    // Text "10" becomes 10. A missing priority gives null, and
                    // Integer.valueOf(null) throws NumberFormatException, so both a missing and a
                    // non-numeric priority end in WebSystemException.
                    groups.put(name, Integer.valueOf(priority));
                    
                } catch (NumberFormatException e) {
                    throw new WebSystemException(
                            "BaseGroup.getGroupPriority: "
                            + GroupConstants.PRIORITY + " = " + priority, e);
                }
            }
        }
        return groups;
    }
}
