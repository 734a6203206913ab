package com.cymelia.docushare.db;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal class definitions used for persistence. These record
 * externalizable representations of classes.
 */
public class DbClass implements Serializable {

  /**
   * Serializable version number
   */
  static final long serialVersionUID = 6429395439852376872L;

  /**
   * The name of this class.
   */
  public final String name;

  /**
   * Original Name of this class.
   */
  public final String originalName;

  /**
   * The name of the class this class was cloned from.
   */
  public final String clonedFrom;

  /**
   * Flag indicating if instances can be directly created.
   */
  public final boolean instantiable;

  /**
   * System Level Class, not user defined (ex. Document, Tag, Rendition)
   */
  public final boolean system;

  /**
   * Flag indicating if this class can create a clone
   */
  public final boolean cloneable;

  /**
   * Flag indicating if instances of this class can be records.
   */
  public final boolean canBeRecord;

  /**
   * Complete list of properties that this class inherits
   * and implements
   */
  public DSPropDesc[] propDescs;

  /**
   * Complete list of link types that this class can
   * create and support as the source.
   */
  public String[] sourceLinkTypes;

  /**
   * Complete list of link types that this class can
   * support as the destination.
   */
  public String[] destinationLinkTypes;

  /**
   * Complete list of container link types
   * this class supports as the container.
   */
  public String[] containerLinkTypes;

  /**
   * Complete list of class types that can
   * contain this class.
   */
  public String[] containerSourceTypes;

  /**
   * Ordered list of display properties for user
   * interaction
   */
  public DSDisplaySequence[] displaySequence;

  /**
   * The user levels the class is enabled for; null or empty means every level.
   */
  public String[] enabledUserLevels;

  /**
   * Whether the content of file-based objects of the class is indexed.
   */
  public boolean isContentIndexable = true;

  /**
   * Names of the mixin property sets the class uses.
   */
  public List<String> mixinNames = new ArrayList<String>();

  /**
   * Class, property and mixin names are shorter than this, the width of the name columns.
   */
  public static final int LEGAL_PROPNAME_LENGTH = 64;

  /**
   * Constructor that specifies fields to initialize.
   */
  public DbClass(String name, String originalName, String clonedFrom,
      boolean instantiable, boolean system, boolean cloneable,
      DSPropDesc[] propDescs,
      String[] sourceLinkTypes, String[] destinationLinkTypes,
      String[] containerLinkTypes, DSDisplaySequence[] displaySequence,
      boolean canBeRecord) {

    // The name is checked before any field is set, so no DbClass exists with an illegal name.
    if ( ! isLegalName(name))
      throw new IllegalArgumentException("Class names must start with a letter, and contain only letters, numbers, or underscore");

    this.name = name;
    this.originalName = originalName;
    this.clonedFrom = clonedFrom;
    this.instantiable = instantiable;
    this.system = system;
    this.cloneable = cloneable;

    // The arrays are stored as given and the fields stay public and mutable, so callers share them
    // with this object.
    this.propDescs = propDescs;
    this.sourceLinkTypes = sourceLinkTypes;
    this.destinationLinkTypes = destinationLinkTypes;
    this.containerLinkTypes = containerLinkTypes;
    this.displaySequence = displaySequence;
    this.canBeRecord = canBeRecord;
  }

  /**
   * Creates a class that is enabled for the given user levels and says whether the content
   * of its objects is indexed.
   */
  public DbClass(String name, String originalName, String clonedFrom,
      boolean instantiable, boolean system, boolean cloneable,
      DSPropDesc[] propDescs,
      String[] sourceLinkTypes, String[] destinationLinkTypes,
      String[] containerLinkTypes, DSDisplaySequence[] displaySequence,
      boolean canBeRecord, String[] enabledUserLevels, boolean isContentIndexable) {
    this(name, originalName, clonedFrom, instantiable, system, cloneable, propDescs,
         sourceLinkTypes, destinationLinkTypes, containerLinkTypes, displaySequence, canBeRecord);
    this.enabledUserLevels = enabledUserLevels;
    this.isContentIndexable = isContentIndexable;
  }

  /**
   * Set list of containerSource link types.
   */
  public void setContainerSourceTypes(String[] containerSourceTypes) {
    // This field is not set by the constructor, so it is null until this is called.
    this.containerSourceTypes = containerSourceTypes;
  }

  /**
   * Get the list of class this class can contain
   */
  public String[] containerDestinationFor() {
    return containerLinkTypes;
  }

  /**
   * Get the list of the class that can contain this
   * class
   */
  public String[] containerSourceFor() {
    return containerSourceTypes;
  }

  /**
   * The rule is a letter first, then only letters, digits or underscores; null or empty names are
   * rejected. For example "Doc_2" passes, while "2Doc" and "Doc-2" fail.
   */
  public static boolean isLegalName(String name) {
    if (name == null || name.length() == 0 || name.length() >= LEGAL_PROPNAME_LENGTH)
      return false;

    // Character.isLetter accepts any Unicode letter, not only ASCII.
    if (!Character.isLetter(name.charAt(0)))
      return false;

    for (int i = 1; i < name.length(); i++) {
      if  (!Character.isDigit(name.charAt(i)) && !Character.isLetter(name.charAt(i)) && !name.substring(i,i+1).equals("_"))
        return false;
    }

    return true;
  }

/**
 * Returns the DSPropDesc object for the named property.
 * NOTE: Class-qualified prop names (e.g., "Document.DSLengthVersion") are
 *       accepted; the class qualifier is ignored.
 *
 * @param propName display name of the property, with or without class qualifier.
 */
public DSPropDesc getPropDesc(String propName)
{
    // Only the text after the first dot is kept, so "Document.DSLengthVersion" becomes
    // "DSLengthVersion" and "a.b.c" becomes "b.c".
    int dotAt = propName.indexOf(".");
    if (dotAt != -1)
        {
        propName = propName.substring(dotAt+1);
        }
    // This is a linear search returning the first exact, case-sensitive match. A null propDescs
    // throws NullPointerException, and a missing name returns null.
    for (int i=0; i < propDescs.length; i++)
        {
        if (propDescs[i].getName().equals(propName))
                return propDescs[i];
        }
    return null;
}

} // DbClass
