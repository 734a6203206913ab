package com.cymelia.docushare.ext;

/** A class which locates keys in the dsmessages resource bundle.
  */

public class DSMessageKey {

  /**
   * Gets the key for the class label resource
   * @param className the name of the class (i.e. "DSHandle")
   * @return the resource name for the label
   */
  public static String getClassLabelKey(String className) {
    // Every key is a fixed prefix plus the name as given, with no checking. A null name gives the
    // text "null" in the key.
    return "class." + className;
  }

  /**
   * Gets the key for the class label plural resource
   * @param className the name of the class (i.e. "DSHandle")
   * @return the resource name for the plural label
   */
  public static String getClassLabelPluralKey(String className) {
    return "classPlural." + className;
  }

  /**
   * Gets the key for the name of propFullName.
   * @param propFullName the full name of a DSProperty.
   * @return a key which is unique for the property.
   */
  public static String getPropLabelKey(String propFullName) {
    return "prop." + propFullName;
  }

  /**
   * Gets the key for help corresponding with propFullName
   * @param propFullName the full name of a DSProperty.
   * @return a key which is unique for the property.
   */
  public static String getPropHelpKey (String propFullName) {
    return "propHelp." + propFullName;
  }

  /**
   * Gets a key for the true choice for a boolean property.
   *
   * @param propFullName DSProperty in question
   * @return a key for the true choice for the specified property.
   */
  public static String getPropLabelTrueKey(String propFullName) {
    // Boolean labels share the "prop." prefix with getPropLabelKey and add ".true" or ".false". A
    // menu item named "true" or "false" therefore yields the same key as these.
    return "prop." + propFullName + ".true";
  }

  /**
   * Gets a key for the false choice for a boolean property.
   * @param propFullName DSProperty in question
   * @return a key for the false choice for the specified property.
   */
  public static String getPropLabelFalseKey(String propFullName) {
    return "prop." + propFullName + ".false";
  }

  /**
   * Gets a key for a menu item of a property.
   * @param propFullName DSProperty in question
   * @param menuItem in question
   * @return a key for a menu item for the specified property value.
   */
  public static String getPropLabelMenuKey(
    String propFullName, String menuItem) 
  {
    // Gives "prop.<name>.<item>". A property whose full name itself has dots can collide with a
    // different name and item pair, since the dot is not escaped.
    return "prop." + propFullName + "." + menuItem;
  }

  /**
   * Gets the key corresponding with the specified property type.
   * @param typeName DSProperty type in question:
   * "number", "text", "choice", "date", "time", "user", "boolean",
   * "unique number".  This does not include object types.
   * @return a key for the specified property type name.
   */
  public static String getPropTypeLableKey (String typeName) {
    // The method name is spelled "Lable". Callers depend on that spelling, so renaming it breaks
    // them.
    return "propType." + typeName;
  }

  /**
   * Gets the key corresponding with the source name for a specific link type.
   * @param linkType DSLink type in question.
   * @return a key for the source for the specified link type.
   */
  public static String getLinkLabelSrcKey(String linkType) {
    // Source and destination labels differ only in their suffix, so one link type has two keys.
    return "link." + linkType + ".source";
  }

  /**
   * Gets the key corresponding with the destination name for a specific link
   * type.
   * @param linkType DSLink type in question.
   * @return a key for the destination for the specified link type.
   */
  public static String getLinkLabelDstKey(String linkType) {
    return "link." + linkType + ".destination";
  }

}
