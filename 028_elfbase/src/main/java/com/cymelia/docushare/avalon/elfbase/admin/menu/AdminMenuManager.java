/*
 * Config manager contract for contributing one item to an admin Menu.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import com.cymelia.docushare.shadow.application.config.ConfigManager;

public interface AdminMenuManager extends ConfigManager {

  void addMenuNode(Menu menu);

}
