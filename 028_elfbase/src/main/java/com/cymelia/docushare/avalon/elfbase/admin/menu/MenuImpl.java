/*
 * Holds admin menu items as a tree of MenuNode roots matched by name; addNode builds the tree and
 * toElement renders it. addNode splits an item's path into levels, reuses or creates name-only
 * placeholder nodes for each level, and puts the item under the last one, updating a same-named
 * node instead of duplicating it. toElement sorts siblings with MenuNodeComparator at each level
 * and drops any node, along with its subtree, whose allowable resource does not permit it, checked
 * through ShadowAccess at render time.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

class MenuImpl implements Menu {
  private final static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.admin");
  public static final String YES = "yes";
  public static final String PERMIT_XPATH = "/allowable/permit";
  private final Provider<ShadowAccess> shadowAccessProvider;
  private final MenuNodeComparator menuNodeComparator;
  private List<MenuNode> roots = new ArrayList<MenuNode>();

  @Inject
  public MenuImpl(MenuNodeComparator menuNodeComparator, Provider<ShadowAccess> shadowAccessProvider) {
    this.menuNodeComparator = menuNodeComparator;
    this.shadowAccessProvider = shadowAccessProvider;
  }

  @Override
  public void addNode(String name, String path, Presentation url,
      String dependency, String icon, String label, String description,
      String priority, String allowable) {
    // A null path becomes empty, and a leading slash is removed so that split does not yield an
    // empty first level: "/a/b" becomes levels ["a", "b"].
    String pathNode = removeFirstSlash(path);
    String[] levels = pathNode.split("/");
    MenuNode parentNode = null;
    // The empty path splits to [""] and is caught by the isEmpty check; "//" becomes "/", which
    // splits to a zero-length array. In both cases the item is a root with node path "/".
    if (levels.length == 0 || levels[0].isEmpty()) {
      //no path: put the node at root level
      String caption = name;
      parentNode = putRootIfAbsent(caption, name, "/", url, dependency, icon,
          label, description, priority, allowable);
    } else {
      int depth = 0;
      // For path "a/b" and name "n", depth 0 finds or adds a placeholder root "a", and depth 1
      // finds or adds a placeholder "b" under it. Because "b" is the last level, item "n" is then
      // put under "b" and stores the original path string as its node path.
      for (String caption : levels) {
        if (depth == 0) {
          parentNode = putRootIfAbsent(caption);
          if (depth == levels.length - 1) {
            caption = name;
            parentNode = putNodeIfAbsent(parentNode, caption, name, path, url,
                dependency, icon, label, description, priority, allowable);
          }
        } else {
          parentNode = putNodeIfAbsent(parentNode, caption);
          if (depth == levels.length - 1) {
            caption = name;
            parentNode = putNodeIfAbsent(parentNode, caption, name, path, url,
                dependency, icon, label, description, priority, allowable);
          }
        }
        depth++;
      }
    }
  }

  @Override
  public Element toElement() {
    Element menu = new Element("adminMenu");
    List<MenuNode> roots = getRoots();
    // Sorts the roots list in place on each call; a denied root hides its whole subtree.
    Collections.sort(roots, menuNodeComparator);
    for (MenuNode root : roots) {
      if (isAllowable(root)) {
        menu.addContent(toElement(root));
      }
    }
    return menu;
  }

  private String nonull(String x) {
    return x == null ? "" : x;
  }

  /**
   * Renders the Integer priority as decimal text; name-only placeholders have a null priority and
   * render as empty.
   */
  private String nonull(Integer x) {
    return x == null ? "" : String.valueOf(x);
  }

  /**
   * An empty allowable always shows the node. Otherwise the resource is fetched, and the node is
   * shown only if /allowable/permit exists and its trimmed text is empty or "yes"; a missing
   * document or element, or any logged exception, hides it.
   */
  private boolean isAllowable(MenuNode menu){
    if (menu.getAllowable().isEmpty()) return true;
    try {
      ShadowAccess shadowAccess = shadowAccessProvider.get();
      Document allowable = shadowAccess.get(menu.getAllowable());
      if (allowable == null) return false;
      Element permit = JDOMUtil.selectElement(allowable, PERMIT_XPATH);
      if (permit == null) return false;
      String permitValue = permit.getTextTrim();
      return  permitValue.isEmpty() ||
              permitValue.equals(YES);
    }
    catch(Exception e) {
      logger.error(e);
    }
    return false;
  }

  /**
   * Name, label, path, description and priority are always written, with null written as empty
   * text; icon, presentation, dependency and allowable are added only when non-empty. Children are
   * sorted and filtered recursively like roots.
   */
  private Element toElement(MenuNode node) {
    Element item = new Element("item")
      .setAttribute("name", node.getName())
      .addContent(new Element("label").addContent(nonull(node.getLabel())))
      .addContent(new Element("path").addContent(nonull(node.getNodePath())));
    if (node.getIcon() != null && !node.getIcon().equals("")) {
      item.addContent(new Element("icon").setAttribute("resource", node
          .getIcon()));
    }
    Presentation presentation = node.getUrl();
    if (presentation.url != null && !presentation.url.equals("")) {
      Element p = new Element("presentation");
      item.addContent(p);
      p.setAttribute("resource", presentation.url);
      p.setAttribute("show", presentation.show.name());
    }
    if (node.getDependency() != null && !node.getDependency().equals("")) {
      item.addContent(new Element("dependency").setAttribute("resource", node
          .getDependency()));
    }
    item.addContent(new Element("description").addContent(nonull(node.getDescription())))
        .addContent(new Element("priority").addContent(nonull(node.getPriority())));

    if (node.getAllowable() != null && !node.getAllowable().equals("")) {
      item.addContent(new Element("allowable").addContent(new Element("resource").addContent(node.getAllowable())));
    }

    List<MenuNode> list = node.getChildren();
    Collections.sort(list, menuNodeComparator);
    for (MenuNode child : list) {
      if (isAllowable(child)) {
        item.addContent(toElement(child));
      }
    }
    return item;
  }

  /**
   * Removes only one slash: "//a" becomes "/a".
   */
  private String removeFirstSlash(String path) {
    if (path == null) {
      return "";
    }
    if(path.startsWith("/")) {
      return path.substring(1);
    }
    return path;
  }

  private List<MenuNode> getRoots() {
    return roots;
  }

  /**
   * Intermediate level at the root: reuses the root with this name, otherwise adds a name-only
   * node. The search is linear.
   */
  private MenuNode putRootIfAbsent(String caption) {
    for (MenuNode root : getRoots()) {
      if (root.getName().equals(caption)) {
        return root;
      }
    }

    MenuNode rootNode = new MenuNode(caption);
    roots.add(rootNode);
    return rootNode;
  }

  /**
   * Root-level item: an existing root with the same name has its details replaced, keeping its
   * name and children.
   */
  private MenuNode putRootIfAbsent(String caption, String name,
      String nodePath, Presentation url, String dependency, String icon,
      String label, String description, String priority, String allowable) {
    for (MenuNode root : getRoots()) {
      if (root.getName().equals(caption)) {
        return editMenuNode(root, nodePath, url, dependency, icon, label,
            description, priority, allowable);
      }
    }

    MenuNode rootNode = newMenuNode(name, nodePath, url, dependency, icon,
        label, description, priority, allowable);
    roots.add(rootNode);
    return rootNode;
  }

  private MenuNode putNodeIfAbsent(MenuNode parent, String caption) {
    for (MenuNode node : parent.getChildren()) {
      if (node.getName().equals(caption)) {
        return node;
      }
    }
    MenuNode childNode = new MenuNode(caption);
    parent.addChild(childNode);
    return childNode;
  }

  /**
   * Matching is by name, so an item named like an existing placeholder or item at this spot fills
   * in or overwrites its details rather than adding a sibling.
   */
  private MenuNode putNodeIfAbsent(MenuNode parent, String caption,
      String name, String nodePath, Presentation url, String dependency,
      String icon, String label, String description, String priority,
      String allowable) {
    for (MenuNode node : parent.getChildren()) {
      if (node.getName().equals(caption)) {
        return editMenuNode(node, nodePath, url, dependency, icon, label,
            description, priority, allowable);
      }
    }
    MenuNode childNode = newMenuNode(name, nodePath, url, dependency, icon,
        label, description, priority, allowable);
    parent.addChild(childNode);
    return childNode;
  }

  /**
   * Turns null strings into empty ones so that the empty checks during rendering work; an empty
   * priority then becomes 0 in MenuNode.
   */
  private MenuNode newMenuNode(String name, String nodePath, Presentation url,
      String dependency, String icon, String label, String description,
      String priority, String allowable) {
    MenuNode newNode = null;
    newNode = new MenuNode(name, nonNull(nodePath), url, nonNull(dependency), nonNull(icon),
        nonNull(label), nonNull(description), nonNull(priority), nonNull(allowable));
    return newNode;
  }

  /**
   * Overwrites every detail field, and a null argument clears its field to empty, so the last item
   * added with a given name wins.
   */
  private MenuNode editMenuNode(MenuNode node, String nodePath,
      Presentation url, String dependency, String icon, String label,
      String description, String priority, String allowable) {
    node.setNodePath(nonNull(nodePath));
    node.setUrl(url);
    node.setDependency(nonNull(dependency));
    node.setIcon(nonNull(icon));
    node.setLabel(nonNull(label));
    node.setDescription(nonNull(description));
    node.setPriority(nonNull(priority));
    node.setAllowable(nonNull(allowable));
    return node;
  }

  private String nonNull(String x) {
    return x == null ? "" : x; //empty string
  }
}
