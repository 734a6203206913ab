/*
 * Orders edit-selected plugins for display. Plugins with a group name come before those without,
 * grouped ones are ordered by their group's priority number, a tie between different groups falls
 * back to a collator comparison of the group labels, and plugins in the same group, like ungrouped
 * ones, go by sort priority and then label. Priorities and labels come from every GroupManager in
 * configuration, loaded once by initialize after construction.
 */
package com.cymelia.docushare.avalon.falcon.editSelected.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.plugins.GroupManager;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * Sorts Edit Selected actions according the GroupManager and then the managers sort priority.
 * </p>
 *
 */
public class EditSelectedComparator implements Comparator<FalconEditSelected> {

    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

    @Inject
    public EditSelectedComparator(Collator collator, ConfigMaster configMaster) {
        this.collator = collator;
        this.configMaster = configMaster;
    }

    /**
     * Merges the priority maps of all managers; a group name declared by several managers keeps
     * the priority and manager of the last one iterated.
     */
    @Inject
    void initialize() {
        Collection<GroupManager> allGroupManagers = configMaster.getManagers(GroupManager.class);
        groupPriorities = new HashMap<String, Integer>();
        groupManagers = new HashMap<String, GroupManager>();
        for (GroupManager curr : allGroupManagers) {
            Map<String, Integer> groupsFromManager = curr.getGroupPriority();
            groupPriorities.putAll(groupsFromManager);
            for (String groupName : groupsFromManager.keySet()) {
                groupManagers.put(groupName, curr);
            }
        }
    }

    @Override
    public int compare(FalconEditSelected es1, FalconEditSelected es2) {
        String es1GroupName = es1.getGroupPriorityName();
        String es2GroupName = es2.getGroupPriorityName();

        // Null group names sort last: ungrouped against grouped returns 1, and two ungrouped
        // plugins compare by individual priority.
        if (es1GroupName == null) {
            return (es2GroupName == null) ? getIndividualPriority(es1, es2) : 1;
        }

        if (es2GroupName == null) {
            return -1;
        }

        if (logger.isDebugEnabled()) {
            if (groupPriorities.get(es1GroupName) == null) {
                logger.debug("Requesting unknown group priority: " + es1GroupName);
            }
            if (groupPriorities.get(es2GroupName) == null) {
                logger.debug("Requesting unknown group priority: " + es2GroupName);
            }
        }
        // A group name with no configured priority makes the comparison throw, which aborts the
        // whole sort in the caller.
        if (groupPriorities.get(es1GroupName) == null) {
            throw new WebSystemException("EditSelectedComparator: unknown group name: "
                    + es1GroupName);
        } else if (groupPriorities.get(es2GroupName) == null) {
            throw new WebSystemException("EditSelectedComparator: unknown group name: "
                    + es2GroupName);
        }
        // Lower numbers sort first: priorities 10 and 20 give a negative result, putting the 10
        // group ahead.
        int groupCompare = groupPriorities.get(es1GroupName).compareTo(
                groupPriorities.get(es2GroupName));
        if (groupCompare != 0) {
            return groupCompare;
        }

        // groups equal;
        if ((es1.getGroupPriorityName()).equals(es2.getGroupPriorityName())) {
            return getIndividualPriority(es1, es2);
        } else {
            return collator.compare(
                    groupManagers.get(es1GroupName).getLabel(es1GroupName),
                    groupManagers.get(es2GroupName).getLabel(es2GroupName));
        }
    }

    /**
     * Ascending sort priority, so 1 comes before 5; equal priorities fall back to the
     * locale-sensitive collator on the labels.
     */
    private int getIndividualPriority(FalconEditSelected es1, FalconEditSelected es2) {
        int es1Sort = es1.getSortPriority();
        int es2Sort = es2.getSortPriority();

        if (es1Sort < es2Sort) {
            return -1;
        } else if (es1Sort > es2Sort) {
            return 1;
        } else {
            return collator.compare(es1.getLabel(), es2.getLabel());
        }
    }

    private final Collator collator;
    private final ConfigMaster configMaster;
    private Map<String, Integer> groupPriorities;
    private Map<String, GroupManager> groupManagers;
}
