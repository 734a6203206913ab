package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal class to support persistence of label info on an individual
 * class object, for a given locale.  ClassObject needs to create a new
 * DbClassLabels for each supported locale and attach to it all of the
 * localized label data.
 */
public class DbClassLabels implements Serializable {

  /**
   * Serializable version number
   */
  static final long serialVersionUID = 2693507371789397021L;

  /**
   * The class (displayed, translatable) name for this class in the given
   * locale.
   */
  private String className = null;

  /**
   * The class (displayed, translatable) PLURAL name for this class in the
   * given locale.
   */
  private String classNamePlural = null;

  /**
   * Map indexed by (symbolic) property name, whose contents are the label
   * to be used for that property in the given locale.
   */
  private Map propertyLabels = null;

  /**
   * Map indexed by (symbolic) property name, whose contents are the help
   * text to be used for that property in the given locale.
   */
  private Map propertyHelpText = null;

/** Constructor */
public DbClassLabels()
{
  // Both maps are created here, so the add and get methods never see a null map.
  super();

  propertyLabels = new HashMap();
  propertyHelpText = new HashMap();
}

/**
 * Returns the class name specified for the given locale.
 * @exception DSException if no such class name for the locale
 */
 public String getClassName()
  throws DSException
{
  // A missing label raises LABEL_NOT_DEFINED rather than returning null, so callers must handle
  // the exception for each locale without this label.
  if (className == null)
    throw new DSException(DSException.LABEL_NOT_DEFINED, "The class name label for a given locale isn't in the database");

  return className;
}

/**
 * Returns the class plural name specified for the given locale.
 * @exception DSException if no such class name for the locale
 */
 public String getClassNamePlural()
  throws DSException
{
  if (classNamePlural == null)
    throw new DSException(DSException.LABEL_NOT_DEFINED, "The plural class name label for a given locale isn't in the database");

  return classNamePlural;
}

/**
 * Returns the property label specified for the given property & locale.
 * @exception DSException if no such property label for the locale
 */
 public String getPropertyLabel(String propertyName)
  throws DSException
{
  // A property whose label was stored as null reads the same as one with no label and throws.
  String propLabel = (String)propertyLabels.get(propertyName);
  if (propLabel == null)
    throw new DSException(DSException.LABEL_NOT_DEFINED, "The property label for a given locale isn't in the database for this property name: "+propertyName);

  return propLabel;
}

/**
 * Returns the property help text specified for the given property & locale.
 * @exception DSException if no such help text for the locale
 */
 public String getPropertyHelp(String propertyName)
  throws DSException
{
  String propHelp = (String)propertyHelpText.get(propertyName);
  if (propHelp == null)
    throw new DSException(DSException.LABEL_NOT_DEFINED, "The property help text for a given locale isn't in the database for this property name: "+propertyName);

  return propHelp;
}

/** Mutator methods */
public void setClassName(String className)
{ this.className = className; }

public void setClassNamePlural(String classNamePlural)
{ this.classNamePlural = classNamePlural; }

/**
 * Adding the same property name again replaces the earlier label.
 */
public void addPropertyLabel(String propertyName, String propertyLabel)
{ this.propertyLabels.put(propertyName, propertyLabel); }

public void addPropertyHelp(String propertyName, String propertyHelp)
{ this.propertyHelpText.put(propertyName, propertyHelp); }

/**
 * The names under which property labels are kept (menu, true and false labels included).
 */
public java.util.Set<String> getPropertyNameKeys()
{ return new java.util.HashSet<String>(this.propertyLabels.keySet()); }

/**
 * The names under which property help texts are kept.
 */
public java.util.Set<String> getPropertyHelpKeys()
{ return new java.util.HashSet<String>(this.propertyHelpText.keySet()); }

} // DbClassLabels
