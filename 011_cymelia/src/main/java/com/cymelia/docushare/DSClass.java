package com.cymelia.docushare;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Locale;

/**
 * Describes a class in the server's schema: its properties, link rules, labels and clone
 * relationships.
 */
public interface DSClass {

public DSServer getServer() throws DSException;
public boolean isInstantiable() throws DSException;
public boolean isSystem() throws DSException;
public boolean isCloneable() throws DSException;
public boolean isContentIndexable() throws DSException;
/**
 * These two tests state the clone relationship in opposite directions: this class as the clone of
 * pCls, or as its original.
 */
public boolean isClonedFrom(DSClass pCls) throws DSException;
public boolean isOriginalOf(DSClass pCls) throws DSException;
/**
 * Unlike getClonedFrom, this names the original class of this class.
 */
public String getOriginalClassName() throws DSException;

/**
 * Returns the name of the base class from which this class was cloned.
 */
public String getClonedFrom() throws DSException;

/**
 * The name is what equals, hashCode and toString rely on.
 */
public String getName() throws DSException;

  /**
   * Get the property description for the specified (and valid) property.
   *
   * @param propertyName the name of the property
   * @return the description of the property
   */
public DSPropDesc getPropDesc(String propertyName) throws DSException;

  /**
   * Get all property names of this class and its ancestors.
   *
   * @return the array of property names
   */
public String[] getPropNames() throws DSException;

  /**
   * Get only the property names specifically of this class and not ancestors.
   *
   * @return the array of property names
   */
public String[] getPropNamesClassOnly() throws DSException;

  /**
   * Get all property descriptions of this class and its ancestors.
   *
   * @return the array of all property descriptions
   */
public DSPropDesc[] getPropDescs() throws DSException;

  /**
   * Get only the property descriptions specifically of this class and not
   * ancestors.
   *
   * @return the array of all property descriptions
   */
public DSPropDesc[] getPropDescsClassOnly() throws DSException;

  /**
   * Get the names of the link types which can be source for this class.
   *
   * @return the array of link types
   */
public String[] getSourceLinkTypes() throws DSException;

  /**
   * Get the names of the link types which can be destination for this class.
   *
   * @return the array of link types
   */
public String[] getDestinationLinkTypes() throws DSException;

  /**
   * Get the names of the container types this class can be destination for.
   *
   * @return the array of container classes
   */
public String[] getContainerDestinationFor() throws DSException;

  /**
   * Get the names of the container types this class can be source for.
   *
   * @return the array of container classes
   */
public String[] getContainerSourceFor() throws DSException;

  /**
   * Get the user level names for which this class is enabled
   *
   * @return the array of User Level names for which this class is enabled
   */
public String[] getEnabledUserLevels() throws DSException;

  /**
   * Creates an empty set of properties for this class.
   *
   * @return the DSProperties object
   */
public DSProperties createPrototype() throws DSException;

  /**
   * Gets the label for this class in the specified locale.
   *
   * @param locale Locale to retrieve the label for
   * @return The label
   */  
public String getLabel(Locale locale) throws DSException;

  /**
   * Gets the label for this class (in plural form) in the specified locale.
   *
   * @param locale Locale to retrieve the label for
   * @return The plural label
   */
public String getLabelPlural(Locale locale) throws DSException;

/**
 * Gets the label for the specified properties in this class in the 
 * specified locale.
 *
 * @param propName the property name to get the label of
 * @param locale Locale to retrieve the label for
 *
 * @return The label
 */
public String getPropLabel(String propName, Locale locale) throws DSException;


/**
 * Gets the help for the specified properties in this class in the 
 * specified locale.
 *
 * @param propName the property name to get the label of
 * @param locale Locale to retrieve the label for
 *
 * @return The text associated with the properties help.
 */
public String getPropHelpText(String propName, Locale locale) throws DSException;

/**
 * Gets the label for the true value of the specified boolean property in
 * this class in the specified locale.
 *
 * @param propName the property name to get the label of
 * @param locale Locale to retrieve the label for
 *
 * @return The label of the true value.
 */
public String getTrueLabel(String propName, Locale locale) throws DSException;


/**
 * Gets the label for the false value of the specified boolean property in
 * this class in the specified locale.
 *
 * @param propName the property name to get the label of
 * @param locale Locale to retrieve the label for
 *
 * @return The label of the false value.
 */
public String getFalseLabel(String propName, Locale locale) throws DSException;

/**
 * Gets the label for the specified menu entry of the specified property in
 * this class in the specified locale.
 *
 * @param propName the property name to get the label of
 * @param menuName the menu to get the label of
 * @param locale Locale to retrieve the label for
 *
 * @return The label of the menu entry.
 */
public String getMenuDescLabel(String propName, String menuName, 
							   Locale locale) 
						throws DSException;


/**
 * Gets the display sequence for this class.
 *
 * @return array of display sequence.
 */
public DSDisplaySequence[] getDisplaySequence() throws DSException;

/**
 * Gets the flag that tells if objects of this class can be records.
 * @return the flag
 */
public boolean canBeRecord() throws DSException;

/**
 * Converts this DSClass to a String of its name.
 *
 * @return name of this class
 */
@Override
public String toString();

/**
 * Returns a hash of this class's name.
 *
 * @return hash of the class's name
 */
@Override
public int hashCode();

/**
 * Compares this DSClass object with other for equality. It is equal
 * if the names are equal, and the server is the same.
 *
 * @param other the object to compare with this
 * @return true if equal, false if not
 */
@Override
public boolean equals(Object other);

}
