/*
 * Mutable tree node for one menu entry. A placeholder is built from a name alone and keeps its
 * other fields, priority included, null. A full item has its priority string parsed to an Integer,
 * with null or empty meaning 0. MenuImpl appends to the children list, searches it by name and
 * sorts it in place.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import java.util.ArrayList;
import java.util.List;

class MenuNode {
  private String name;
  private Presentation url;
  private String icon;
  private String nodePath;
  private String label;
  private String description;
  private String dependency;
  /**
   * Null only on name-only nodes; otherwise set by parsing a string.
   */
  private Integer priority;
  private String allowable;
  private List<MenuNode> children = new ArrayList<MenuNode>();
  public static final String DISABLE = "disable";

  // a menu node with all its details
  public MenuNode(String name, String nodePath, Presentation url,
                  String dependency, String icon, String label, String description,
                  String priority, String allowable) {
    addNode(name, nodePath, url, dependency, icon, label, description, priority, allowable);
  }

  // a menu node with only a name
  public MenuNode(String name) {
    addNode(name);
  }

  //put node details
  private void addNode(String name, String nodePath, Presentation url, String dependency,
      String icon, String label, String description, String priorityStr, String allowable) {
    this.name = name;
    this.nodePath = nodePath;
    this.url = url;
    this.dependency = dependency;
    this.icon = icon;
    this.label = label;
    this.description = description;
    // Integer.valueOf throws NumberFormatException on non-numeric text; "10" gives 10 and "" gives
    // 0.
    if(priorityStr != null && priorityStr.length() > 0) {
      this.priority = Integer.valueOf(priorityStr);
    }
    else {
      this.priority = 0;
    }
    setAllowable(allowable);
  }

  //put name only
  private void addNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNodePath() {
    return nodePath;
  }

  public void setNodePath(String nodePath) {
    this.nodePath = nodePath;
  }

  /**
   * Returns the live list, so a caller that sorts it reorders this node's children.
   */
  public List<MenuNode> getChildren() {
    return children;
  }

  public void addChild(MenuNode childNode) {
    children.add(childNode);
  }

  public void setChildren(List<MenuNode> children) {
    this.children = children;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Presentation getUrl() {
    return url;
  }

  public void setUrl(Presentation url) {
    this.url = url;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Integer getPriority() {
    return priority;
  }

  /**
   * Takes a string, unlike the getter, and parses it the same way as the full constructor: null or
   * "" sets 0.
   */
  public void setPriority(String priorityStr) {
    if(priorityStr != null && priorityStr.length() > 0) {
      this.priority = Integer.valueOf(priorityStr);
    }
    else {
      this.priority = 0;
    }
  }

  public String getAllowable() {
    return allowable;
  }

  /**
   * Stores the value as given; MenuImpl passes values already made non-null.
   */
  public void setAllowable(String allowable) {
    this.allowable=allowable;
  }

  public String getDependency() {
    return dependency;
  }

  public void setDependency(String dependency) {
    this.dependency = dependency;
  }
}
