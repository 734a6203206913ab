package com.cymelia.docushare;

import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Locale;

/**
 *  Describes a DocuShare class: its properties, links and labels.
 */
public interface DSClass {

    /**
     *  Gets the server this class belongs to.
     *
     *@return                   the DSServer
     *@exception  DSException   operation failed
     */
    public DSServer getServer()
            throws DSException;


    /**
     *  Indicates whether objects of this class can be instantiated.
     *
     *@return                          <code>true</code> if instantiable
     *@exception  DSException          operation failed
     */
    public boolean isInstantiable()
            throws DSException;


    /**
     *  Returns true if this is an internal DS class.
     */
    public boolean isSystem()
            throws DSException;


    /**
     *  Returns <code>true</code> if the class is cloneable.
     *
     *@return                      <code>true</code> if clone of the class
     *      allowed
     *@exception  DSException          operation failed
     */
    public boolean isCloneable()
            throws DSException;


    /**
     *  Indicates whether the class is cloned from the given class.
     *
     *@param  externalClass        class whose clones are checked.
     *@return                      <code>true</code> if cloned from this class.
     *@exception  DSException          operation failed
     */
    public boolean isClonedFrom(DSClass externalClass)
            throws DSException;


    /**
     *  Indicates whether the class is the original class from which the given
     *  class is cloned.
     *
     *@param  externalClass        class whose parent is checked.
     *@return                      <code>true</code> if the class is the
     *      original class
     *@exception  DSException          operation failed
     */
    public boolean isOriginalOf(DSClass externalClass)
            throws DSException;

    /**
     *  Returns the class name of the original class.
     *
     *@return                      the class name of the original class.
     *@exception  DSException          operation failed
     *@see                         DSClass#isClonedFrom
     */
    public String getOriginalClassName()
            throws DSException;

    /**
     *  Returns the class name of the class from which this class was cloned.
     *
     *@return                      the class name of the class cloned from.
     *@exception  DSException          operation failed
     *@see                         DSClass#isOriginalOf
     */
    public String getClonedFrom()
            throws DSException;


    /**
     *  Gets the name attribute of the class
     *
     *@return                      The name of the class
     *@exception  DSException      operation failed
     */
    public String getName()
            throws DSException;


    /**
     *  Gets the specified property descriptor.
     *
     *@param  propName             The internal name of the property
     *@return                      The requested property descriptor
     *@exception  DSException          operation failed
     */
    public DSPropDesc getPropDesc(String propName)
            throws DSException;


    /**
     *  Returns the internal names of the properties/attributes that an instance
     *  of this class should have.
     *
     *@return                      An array of the property names
     *@exception  DSException          operation failed
     */
    public String[] getPropNames()
            throws DSException;


    /**
     *  Returns the internal names of the properties of the class itself.
     *
     *@return                      An array of the class property names
     *@exception  DSException      operation failed
     */
    public String[] getPropNamesClassOnly()
            throws DSException;


    /**
     *  Simple accessor that returns an array of all the DSPropDesc for all the
     *  properties associated with instance of this class
     *
     *@return                      The propDescs attribute
     *@exception  DSException      operation failed
     */
    public DSPropDesc[] getPropDescs()
            throws DSException;


    /**
     *  Returns the property descriptors of the properties of the class itself.
     *
     *@return                      The class property descriptors
     *@exception  DSException      operation failed
     */
    public DSPropDesc[] getPropDescsClassOnly()
            throws DSException;


    /**
     *  Simple accessor that returns array of all the link types that an object
     *  can have as a source link
     *
     *@return                      array of all the link types that an object
     *      can have as a source link
     *@exception  DSException          operation failed
     */
    public String[] getSourceLinkTypes()
            throws DSException;


    /**
     *  Simple accessor that returns array of all the link types that an object
     *  can have as a destination link
     *
     *@return                      array of all the link types that an object
     *      can have as a destination link
     *@exception  DSException          operation failed
     */
    public String[] getDestinationLinkTypes()
            throws DSException;


    /**
     *  Return an array of class names of the container objects that this object
     *  may be placed. If null, parents of this class may be of any class.
     *
     *@return                         array of class names
     *@exception  DSException         operation failed
     */
    public String[] getContainerDestinationFor()
            throws DSException;


    /**
     *  Return an array of class names of the object whose container indirect
     *  relationship permits this object to be the parent. If the array is
     *  null, then an object of this class may be the parent of an object of any
     *  class.
     *
     *@return                         array of class names
     *@exception  DSException         operation failed
     */
    public String[] getContainerSourceFor()
            throws DSException;


    /**
     *  Creates a new set of properties, instantiated with the property
     *  definitions of this class.
     *
     *@return                      The resulting DSProperties object
     *@exception  DSException          operation failed
     */
    public DSProperties createPrototype()
            throws DSException;


    /**
     *  Returns the label for this class in the given locale.
     *
     *@param  loc                             the specified locale
     *@return                                 the label for this class in the
     *      given locale
     *@exception  DSException                 operation failed
     */
    public String getLabel(java.util.Locale loc)
            throws DSException;


    /**
     *  Returns the label for the plural form of this class for the given
     *  locale.
     *
     *@param  loc                             the specified locale
     *@return                                 the plural label for this class in
     *      the given locale
     *@exception  DSException                 operation failed
     */
    public String getLabelPlural(java.util.Locale loc)
            throws DSException;


    /**
     *  Returns the label for a property for a given locale.
     *
     *@param  propName                        the property name
     *@param  loc                             the specific locale in question
     *@return                                 the label for this property in the
     *      given locale
     *@exception  DSException                 operation failed
     */
    public String getPropLabel(String propName, java.util.Locale loc)
            throws DSException;


    /**
     *  Returns a string of help text for a property for a given locale.
     *
     *@param  propName                        the property name
     *@param  loc                             the specific locale in question
     *@return                                 the help text for this property in
     *      the given locale
     *@exception  DSException                 operation failed
     */
    public String getPropHelpText(String propName, java.util.Locale loc)
            throws DSException;


    /**
     *  Returns the label for a true value of a boolean property for a given
     *  locale.
     *
     *@param  propName                        the property name
     *@param  loc                             the specific locale in question
     *@return                                 the label for the true value of
     *      this boolean property in the given locale
     *@exception  DSException                 operation failed
     */
    public String getTrueLabel(String propName, java.util.Locale loc)
            throws DSException;


    /**
     *  Returns the label for a false value of a boolean property for a given
     *  locale.
     *
     *@param  propName                        the property name
     *@param  loc                             the specific locale in question
     *@return                                 the label for the false value of
     *      this boolean property in the given locale
     *@exception  DSException                 operation failed
     */
    public String getFalseLabel(String propName, java.util.Locale loc)
            throws DSException;


    /**
     *  Returns the label for a menuDesc property for a given
     *  locale and menuDesc.
     *
     *@param  propName                        the propName of the menuDesc
     *      property to be labeled.
     *@param  menuDesc                        the menuDesc to be labeled.
     *@param  loc                             the specific locale in question
     *@return                                 the label for this property in the
     *      given locale
     *@exception  DSException                 operation failed
     */
    public String getMenuDescLabel(String propName,
                                   String menuDesc,
                                   java.util.Locale loc)
            throws DSException;


    /**
     *  Returns an array of display sequences.
     *
     *@return                      For DisplayContext name, property names, or
     *      combinations are shown in order of appearance in array from left to
     *      right.
     *@exception  DSException      operation failed
     */
    public DSDisplaySequence[] getDisplaySequence()
            throws DSException;


    /**
     *  Returns whether objects of the class can be record-managed.
     */
    public boolean canBeRecord()
            throws DSException;


    /**
     *  Returns the String representation of this class.
     *
     *@return                         The String representation of this class.
     */
    public String toString();

    /**
     * Implementations that override equals must keep hashCode consistent with it, so classes can
     * be used as map keys.
     */
    public int hashCode();

    /**
     * Equality here is decided by the implementation; the interface only declares the method.
     */
    public boolean equals(Object o);
}
