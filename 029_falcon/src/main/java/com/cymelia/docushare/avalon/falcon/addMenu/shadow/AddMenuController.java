/*
 * Builds the session's add menu lookup tables from the configured managers: each group's priority
 * and the manager that declared it, and each add item's group and priority. Guice runs the
 * injected initialize method after the constructor, and reset re-runs it to rebuild all four maps.
 * The getters are plain map lookups that return null for unknown names. The add menu comparator
 * and BaseAddResource call them while they sort items and nest them into groups.
 */
package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Manage the Add Menu.
 * 
 *
 */
@ShadowSessionScoped
public class AddMenuController {

	//
	// Fields
	//
	private final ConfigMaster configMaster;
	/**
	 * Group name to priority, merged from every AddMenuGroupManager; when two managers declare the
	 * same group, the one iterated last wins.
	 */
	private Map<String, Integer> groupPriorities;
	/**
	 * Group name to the manager that declared it, used to resolve the group's label.
	 */
	private Map<String, AddMenuGroupManager> groupManagers;
	/**
	 * Add item id to group name; items missing here are treated as ungrouped by the sorting code.
	 */
	private Map<String, String> itemGroups;
	private Map<String, Integer> itemPriorities;

	@Inject
	public AddMenuController(ConfigMaster configMaster) {
		this.configMaster = configMaster;
	}

	//
	// Initialization
	//

	@Inject
	void initialize() {
		Collection<AddMenuGroupManager> allGroupManagers = configMaster.getManagers(AddMenuGroupManager.class);
		groupPriorities = new HashMap<String, Integer>();
		groupManagers = new HashMap<String, AddMenuGroupManager>();
		for(AddMenuGroupManager curr : allGroupManagers) {
			Map<String, Integer> gs = curr.getGroupPriority();
			groupPriorities.putAll(gs);
			for(String groupName : gs.keySet()) {
				groupManagers.put(groupName, curr);
			}
		}
		
		Collection<FalconAddManager> addMgrs = configMaster.getManagers(FalconAddManager.class);
		itemGroups = new HashMap<String, String>();
		itemPriorities= new HashMap<String, Integer>();
		for(FalconAddManager curr : addMgrs) {
			// As with groups, a later FalconAddManager overrides an earlier one's entry for the
			// same item id.
			itemGroups.putAll(curr.getGroups());
			itemPriorities.putAll(curr.getPriorities());
		}
	}

	/**
	 * Rebuilds every table from the managers ConfigMaster currently returns.
	 */
	public void reset() {
		synchronized (groupManagers) {
			initialize();
		}
	}
	
	//
	// Implementation
	//
	
	public String getGroupLabel(String groupName) {
		// The label comes from the manager that declared the group, not from a shared label table.
		return groupManagers.get(groupName).getLabel(groupName);
	}
	
	public Integer getGroupPriority(String groupName) {
		return groupPriorities.get(groupName);
	}

	public String getGroup(String addId) {
		return itemGroups.get(addId);
	}

	public Integer getItemPriority(String addId) {
		return itemPriorities.get(addId);
	}
}
