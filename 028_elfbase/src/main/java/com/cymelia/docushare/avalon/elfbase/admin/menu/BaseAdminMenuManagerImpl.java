/*
 * Reads one admin menu item from a configuration element. Name, path, priority and messageFile
 * come from child text; icon, presentation, dependency and allowable come from paths under the
 * element. Labels are looked up in the message file. Subclasses combine these getters in
 * addMenuNode.
 */
package com.cymelia.docushare.avalon.elfbase.admin.menu;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.FileNotFoundException;

import org.jdom.Element;

/**
 * <p>
 * Base config manager that reads an admin menu item from its configuration
 * element.
 *
 */
abstract class BaseAdminMenuManagerImpl extends BaseConfigManager
{
  private static final String MESSAGE_FILE = "messageFile";

  @Inject
  private MessageFileUtil messageFileUtil;

  /**
   * Adds the configured item to the admin menu.
   * @param menu the menu to add the item to
   */
  public abstract void addMenuNode(Menu menu);

  protected String getMenuItemName()
  {
    return getNodeText("name");
  }

  protected String getMenuItemPriority()
  {
    return getNodeText("priority");
  }

  protected String getMenuItemPath()
  {
    return getNodeText("path");
  }

  protected String getMenuItemIcon()
  {
    return JDOMUtil.ref(getElement(),"icon/@resource",null);
  }

  protected Presentation getMenuItemPresentation()
  {
    return new Presentation(JDOMUtil.ref(getElement(),"presentation/@resource",""),
                            Presentation.Show.valueOf(JDOMUtil.ref(getElement(),"presentation/@show",
                                                          Presentation.Show.embed.name())));
  }

  protected String getMenuItemDependency()
  {
    return JDOMUtil.ref(getElement(), "dependency/@resource", null);
  }

  protected String getAllowable()
  {
    // The path names a resource child element under allowable rather than an @resource attribute
    // as the other getters use.
    return JDOMUtil.ref(getElement(), "allowable/resource", null);
  }

  protected String getDescriptionLabel()
  {
    return label("description", getLabels());
  }

  protected String getMenuItemLabel()
  {
    return label("name", getLabels());
  }

  /**
   * With a key attribute on the named child and a labels element, the key is looked up in labels
   * with the key itself passed as the default; otherwise the bare node name is returned, for
   * example label("description", null) gives "description".
   */
  protected String label(String nodeName, Element labels)
  {
    String key = JDOMUtil.ref(getElement(), nodeName+"/@key", null);
    if (key != null && labels != null) {
      return JDOMUtil.ref(labels, key, key);
    } else {
      return nodeName;
    }
  }

  /**
   * Return the message element from the configured message file.
   *
   * @return the message element from the configured message file.
   */
  protected Element getLabels()
  {
    Element labels = null;
    String labelsFileName = null;
    try {
      // Without a messageFile child this returns null, which label treats as having no labels. The
      // file is resolved against this manager's getPath(), and a missing file becomes an unchecked
      // WebSystemException.
      labelsFileName = getNodeText(MESSAGE_FILE);
      if(labelsFileName != null) {
        labels = messageFileUtil.getXMLElement(getPath(), labelsFileName);
      }
      return labels;
    }
    catch (FileNotFoundException e) {
      throw new WebSystemException(e);
    }
  }

  @Override
  public String toString()
  {
    return super.toString() + ";name=" + getName();
  }

  private String getNodeText(String nodeName)
  {
    // getChildTextTrim gives null for an absent child, so the name, path, priority and messageFile
    // getters can return null.
    return getElement().getChildTextTrim(nodeName);
  }
}
