/*
 * Builds the admin menu XML. Each call creates a fresh Menu from the injected factory, lets every
 * AdminMenuManager registered in the ConfigMaster add its item, and then renders the menu with
 * toElement.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;

import org.jdom.Element;

public class AdminMenuBuilder {

  private final ConfigMaster configMaster;
  private final MenuFactory menuFactory;

  @Inject
  public AdminMenuBuilder(ConfigMaster configMaster, MenuFactory menuFactory) {
    this.configMaster = configMaster;
    this.menuFactory = menuFactory;
  }

  public Element getAdminMenu() {
    final Menu menu = menuFactory.create();
    addMenuItems(menu);
    return menu.toElement();
  }

  private void addMenuItems(Menu menu) {
    for (AdminMenuManager config : configMaster.getManagers(AdminMenuManager.class)) {
      config.addMenuNode(menu);
    }
  }
}
