/*
 * Orders service managers for display. Grouped services come before ungrouped ones, and groups
 * with a configured priority come before unknown groups, lower priorities first. Services inside
 * one group are ordered by sort priority and then by name. initialize gathers each group's
 * priority and owning manager once from every ServicesGroupManager, and all text comparisons use a
 * Collator for the injected Locale.
 */
package com.cymelia.docushare.avalon.falcon.services.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class ServicesComparator implements Comparator<ServiceManager> {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    private final Collator collator;
    private Map<String, Integer> groupPriorities;
    private Map<String, ServicesGroupManager> groupManagers;
    private final ConfigMaster configMaster;

    @Inject
    public ServicesComparator(Locale locale, ConfigMaster configMaster) {
        this.collator = Collator.getInstance(locale);
        this.configMaster = configMaster;
    }
    
    /**
     * Guice calls this after construction, so configMaster is already set. When two managers
     * define the same group name, the later one in iteration order overwrites both its priority
     * and its manager.
     */
    @Inject
    void initialize() {
        Collection<ServicesGroupManager> allGroupManagers = configMaster.getManagers(ServicesGroupManager.class);
        groupPriorities = new HashMap<String, Integer>();
        groupManagers = new HashMap<String, ServicesGroupManager>();
        for (ServicesGroupManager curr : allGroupManagers) {
            Map<String, Integer> groupsFromManager = curr.getGroupPriority();
            groupPriorities.putAll(groupsFromManager);
            for (String groupName : groupsFromManager.keySet()) {
                groupManagers.put(groupName, curr);
            }
        }
    }
    
    @Override
    public int compare(ServiceManager a1, ServiceManager a2) {
        String a1GroupName = a1.getGroupPriorityName();
        String a2GroupName = a2.getGroupPriorityName();
        
        if (a1GroupName == null) {  // Group == null, has low priority relative to group != null
            // Two ungrouped services fall back to sort priority and name; an ungrouped service
            // sorts after a grouped one.
            return (a2GroupName == null) ? getIndividualPriority(a1, a2) : 1;
        } else {
            if (a2GroupName == null) {
                return -1;
            }
        }
        
        // The debug message only reports an unknown group; unknown groups are ordered after known
        // groups below.
        if (logger.isDebugEnabled()) {
            if (groupPriorities.get(a1GroupName) == null) {
                logger.debug("Requesting unknown group priority: " + a1GroupName);
            }
            if (groupPriorities.get(a2GroupName) == null) {
                logger.debug("Requesting unknown group priority: " + a2GroupName);
            }
        }
        Integer a1Priority = groupPriorities.get(a1GroupName);
        Integer a2Priority = groupPriorities.get(a2GroupName);
        // A known group sorts before an unknown one. Two unknown groups are ordered by collated
        // group name, or by individual priority when the names match.
        if (a1Priority == null || a2Priority == null) {
            if (a1Priority != null) {
                return -1;
            }
            if (a2Priority != null) {
                return 1;
            }
            return a1GroupName.equals(a2GroupName) ? getIndividualPriority(a1, a2) : collator.compare(a1GroupName, a2GroupName);
        }
        // For example, priorities 10 and 20 give a negative result, which places the priority-10
        // group first.
        int groupCompare = a1Priority.compareTo(a2Priority);
        if (groupCompare != 0) {
            return groupCompare;
        }

        // if the group names match, getIndividualPriority returns the proper value for these two (sortNumber, then name)
        // if the group names do not match, compare the group labels for consistent ordering
        if (a1GroupName.equals(a2GroupName)) {
            return getIndividualPriority(a1, a2);
        } else {
            // Equal priorities on different groups are broken by their collated labels. Both names
            // are known here, so groupManagers has an entry for each.
            return collator.compare(groupManagers.get(a1GroupName).getLabel(a1GroupName), groupManagers.get(a2GroupName).getLabel(a2GroupName));
        }
    }

    private int getIndividualPriority(ServiceManager a1, ServiceManager a2) {
        // Explicit comparisons rather than subtraction avoid int overflow. For example, sort
        // priorities 3 and 3 fall through to collating the names.
        int a1Sort = a1.getSortPriority(), a2Sort = a2.getSortPriority();
        if (a1Sort < a2Sort) {
            return -1;
        } else if (a1Sort > a2Sort) {
            return 1;
        } else {
            return collator.compare(a1.getName(), a2.getName());
        }
    }
}
