/*
 * Assisted-inject factory; each create() call returns a new Menu.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

public interface MenuFactory {
  Menu create();
}
