/*
 * Builds a tree of menu items addressed by path and renders it as XML.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import org.jdom.Element;

public interface Menu {

  void addNode(String name, String path, Presentation url,
      String dependency, String icon, String label, String description,
      String priority, String allowable);

  Element toElement();
}
