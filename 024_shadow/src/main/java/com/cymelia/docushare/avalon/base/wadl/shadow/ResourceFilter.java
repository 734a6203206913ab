package com.cymelia.docushare.avalon.base.wadl.shadow;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.Filter;

/**
 * Class to filter certain resources based on whether their path contains
 * the filter and/or whether their level attribute matches the requested level.
 */
public class ResourceFilter implements Filter {
  private final String filter;
  private final String level;

  /**
   * Both arguments are compared with equalsIgnoreCase, so a null filter or level throws once a
   * resource with a path is tested.
   */
  ResourceFilter(String filter, String level) {
    this.filter = filter;
    this.level = level;
  }

  @Override
  public boolean matches(Object obj) {
    // Non-element nodes, such as text, are kept without being cast.
    if (!(obj instanceof Element))
      return false;
    String path = Element.class.cast(obj).getAttributeValue("path");
    String thisLevel = Element.class.cast(obj).getAttributeValue("level",
        Namespace.getNamespace("http://docushare.cymelia.com/2010/04/wadl"));

    // Returning false keeps every child without a path attribute, including non-resource content.
    if (path == null)
      return false;
    //return true (remove) if the filter is not all and the path does not
    // contain the filter
    if (!(filter.equalsIgnoreCase("all")) && !(path.contains(filter)))
      return true;
    //keep the resource if the level is all
    if (level.equalsIgnoreCase("all"))
      return false;
    // A resource with no level attribute is removed whenever a specific level is requested.
    return !level.equalsIgnoreCase(thisLevel);

  }

}
