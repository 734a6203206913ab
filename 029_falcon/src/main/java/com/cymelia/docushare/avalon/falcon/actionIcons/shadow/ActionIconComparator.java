/*
 * Orders FalconActionIcons for one object handle. Grouped icons sort before ungrouped ones, and
 * groups are ordered by configured priority and then by locale-collated label. Icons in the same
 * group, or two icons with no group, are ordered by their own priority and then by collated name.
 * Guice builds the comparator through the assisted factory with the handle, then calls initialize,
 * which must run before compare because it fills both maps from every ActionIconsGroupManager.
 */
package com.cymelia.docushare.avalon.falcon.actionIcons.shadow;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActionIconComparator implements Comparator<FalconActionIcon> {
    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private final Collator collator;
    private final String handle;
    private final ConfigMaster configMaster;
    /**
     * Maps each group name to its priority, merged from all managers; if two managers define the
     * same name, the one iterated later wins, in both maps.
     */
    private Map<String, Integer> groupPriorities;
    private Map<String, ActionIconsGroupManager> groupManagers;

    @Inject
    public ActionIconComparator(@Assisted String handle, Locale locale, ConfigMaster configMaster) {
        collator = Collator.getInstance(locale);
        this.handle = handle;
        this.configMaster = configMaster;
    }

    @Inject
    void initialize() {
        Collection<ActionIconsGroupManager> allGroupManagers = configMaster.getManagers(ActionIconsGroupManager.class);
        groupPriorities = new HashMap<String, Integer>();
        groupManagers = new HashMap<String, ActionIconsGroupManager>();
        for(ActionIconsGroupManager curr : allGroupManagers) {
            Map<String, Integer> groupsFromManager = curr.getGroupPriority();
            groupPriorities.putAll(groupsFromManager);
            for(String groupName : groupsFromManager.keySet()) {
              groupManagers.put(groupName, curr);
            }
        }
    }

    @Override
    public int compare(FalconActionIcon a1, FalconActionIcon a2) {
        String a1GroupName = a1.getGroupName(handle);
        String a2GroupName = a2.getGroupName(handle);
        if (a1GroupName == null) {
            // A null group name sorts last. When only a1 lacks a group it returns 1, and when both
            // lack one their individual priorities decide.
            return a2GroupName == null ? getIndividualPriority(a1, a2) : 1;
        }
        if (a2GroupName == null) {
            return -1;
        }
        if (logger.isDebugEnabled()) {
            // Make sure we know about the group priority of both a1GroupName an a2GroupName
            if (groupPriorities.get(a1GroupName) == null) {
                logger.debug("Requesting unknown group priority: " + a1GroupName);
            }
            if (groupPriorities.get(a2GroupName) == null) {
                logger.debug("Requesting unknown group priority: " + a2GroupName);
            }
        }
        // Groups missing from the priority map sort after known ones, and any two unknown groups
        // compare as equal, so their icons keep the order the sort received them in.
        if (groupPriorities.get(a1GroupName) == null) {
            return groupPriorities.get(a2GroupName) == null ? 0 : 1;
        }
        if (groupPriorities.get(a2GroupName) == null) {
            return -1;
        }
        // The lower number wins: a group with priority 1 precedes one with priority 3 because
        // compareTo returns a negative value. Ties reach the checks below.
        int groupCompare = groupPriorities.get(a1GroupName).compareTo(groupPriorities.get(a2GroupName));
        if (groupCompare != 0) {
            return groupCompare;
        }
        if (a1GroupName.equals(a2GroupName)) {
            // they are the same group: sort by priority
            return getIndividualPriority(a1, a2);
        }
        // Different groups with equal priority are ordered by the labels their own managers
        // supply, compared with the locale's Collator.
        return collator.compare(groupManagers.get(a1GroupName).getLabel(a1GroupName), groupManagers.get(a2GroupName).getLabel(a2GroupName));
    }

    /**
     * Lower priority values come first. For example, 2 against 5 gives -1, and 2 against 2 falls
     * back to comparing the icon names with the collator.
     */
    private int getIndividualPriority(FalconActionIcon a1, FalconActionIcon a2) {
        int a1Sort = a1.getPriority(handle);
        int a2Sort = a2.getPriority(handle);
        if (a1Sort < a2Sort) {
            return -1;
        }
        if (a1Sort > a2Sort) {
            return 1;
        }
        return collator.compare(a1.getName(), a2.getName());
    }
}
