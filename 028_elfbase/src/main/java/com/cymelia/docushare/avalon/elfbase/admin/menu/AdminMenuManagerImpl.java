/*
 * Concrete admin menu manager that reads each item field through the getters inherited from
 * BaseAdminMenuManagerImpl and passes them to the menu.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

public class AdminMenuManagerImpl extends BaseAdminMenuManagerImpl implements
AdminMenuManager {
  AdminMenuManagerImpl() {}

  @Override
  public void addMenuNode(Menu menu){
    String nodeName = getMenuItemName();
    String menuPath = getMenuItemPath();
    String icon = getMenuItemIcon();
    String label = getMenuItemLabel();
    String priority = getMenuItemPriority();
    String description = getDescriptionLabel();
    Presentation presentation = getMenuItemPresentation();
    String dependency = getMenuItemDependency();
    String allowable = getAllowable();
    // addNode expects name, path, presentation, dependency, icon, label, description, priority,
    // allowable, so keep the arguments in that order.
    menu.addNode(nodeName, menuPath, presentation, dependency, icon, label, description, priority, allowable);
  }
}
