package com.cymelia.docushare.avalon.falcon.addMenu.shadow;

import com.cymelia.docushare.shadow.plugins.GroupManager;

/**
 * Manage the add menu group manager interface.
 *
 * 
 *
 */
public interface AddMenuGroupManager extends GroupManager {
}
