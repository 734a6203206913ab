package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

//---------------------------------------------------------------------------
/**
 * Factory for generating various property types 
 *
 */
public class DSPropertyFactory implements Serializable
{
  // member data
  private int type;
  private String name;
  private String className;
  private boolean system;
  private boolean readOnly;
  private boolean multiValued;
  private boolean required;
  private boolean searchable;
  private boolean basic;
  private boolean visible;
  private boolean isExternal;
  private boolean isExternalReadonly;
  private boolean copyOnChangeClass;
  private boolean useDefinedOrder;  
  private boolean isInstance;
  private boolean isPrivate;
  private Object defaultValue;
  private Map propLabel = new HashMap();
  private Map propHelpText = new HashMap();
  private String[] possibleValues;

  // specific member data (used only by specific factories)
  private int integerMIN = Integer.MIN_VALUE;
  private int integerMAX = Integer.MAX_VALUE;
  private long longMIN = Long.MIN_VALUE;
  private long longMAX = Long.MAX_VALUE;
  private float floatMIN = Float.NEGATIVE_INFINITY;
  private float floatMAX = Float.MAX_VALUE;
  private int bigDecimalPrecision = 30;
  private int bigDecimalScale = 2;
  /**
   * This is the size handed to string descriptors. A value above
   * DSStringPropDesc.MAX_STRING_LENGTH (4000) makes getPropDesc throw, except for TEXT, which
   * ignores the size.
   */
  private int stringSize = 256;
  private boolean alwaysWellFormed = true;
  private String indexableValuePath = null;

  /** Constructor for a new property factory 
   *
   * @param name  name of the new property
   * @param className  the name of the new property's class
   * @param type  type of the new property
   */
  public DSPropertyFactory(
    String name,
    String className,
    int    type
  ) throws DSException
  {
    // An invalid type is rejected here, before any state is set, so getPropDesc only ever sees a
    // type that passed isValidType.
    if( !DSPropTypes.isValidType(type) )
    {
      throw new IllegalArgumentException("The given property type, " +
        Integer.toString(type) + " is not a legal type");
    }

    this.type = type;

    // set defaults
    this.name = name;
    this.className = className;
    system = false;
    readOnly = false;
    multiValued = false;
    required = false;
    searchable = true;
    basic = false;
    visible = true;
    isExternal = false;
    isExternalReadonly = false;
    copyOnChangeClass = true;
    useDefinedOrder = true;
    isInstance = false;
    isPrivate = false;
    defaultValue = null;
    possibleValues = null;
    // XML property has some default behaviors that need to be set
    if(type == DSPropTypes.XML)
    {
      visible = false;
      searchable = false;
    }
  }
  /** Constructor for a factory that makes the given property description for another class,
   * such as a mixin property for a class that takes the mixin.
   *
   * @param className  the name of the class the new property description is for
   * @param propDesc  the property description to copy
   */
  public DSPropertyFactory(String className, DSPropDesc propDesc) throws DSException
  {
    this(propDesc.getName(), className, propDesc.getType());
    system = propDesc.isSystem();
    readOnly = propDesc.isReadOnly();
    multiValued = propDesc.isMultiValued();
    required = propDesc.isRequired();
    searchable = propDesc.isSearchable();
    basic = propDesc.isBasicIdentifier();
    visible = propDesc.isVisible();
    isExternal = propDesc.isExternal();
    isExternalReadonly = propDesc.isExternalReadonly();
    copyOnChangeClass = propDesc.isCopyOnChangeClass();
    useDefinedOrder = propDesc.useDefinedOrder();
    isInstance = propDesc.isInstanceProperty();
    isPrivate = propDesc.isPrivate();
    defaultValue = propDesc.getDefaultValue();
    if (propDesc instanceof DSIntegerPropDesc) {
      integerMIN = ((DSIntegerPropDesc) propDesc).getMinValue();
      integerMAX = ((DSIntegerPropDesc) propDesc).getMaxValue();
    } else if (propDesc instanceof DSLongIntegerPropDesc) {
      longMIN = ((DSLongIntegerPropDesc) propDesc).getMinValue();
      longMAX = ((DSLongIntegerPropDesc) propDesc).getMaxValue();
    } else if (propDesc instanceof DSFloatPropDesc) {
      floatMIN = ((DSFloatPropDesc) propDesc).getMinValue();
      floatMAX = ((DSFloatPropDesc) propDesc).getMaxValue();
    } else if (propDesc instanceof DSBigDecimalPropDesc) {
      bigDecimalPrecision = ((DSBigDecimalPropDesc) propDesc).getPrecision();
      bigDecimalScale = ((DSBigDecimalPropDesc) propDesc).getScale();
    } else if (propDesc instanceof DSStringPropDesc) {
      stringSize = ((DSStringPropDesc) propDesc).size();
    } else if (propDesc instanceof DSMenuPropDesc) {
      possibleValues = ((DSMenuPropDesc) propDesc).getMenuItems();
    } else if (propDesc instanceof DSXMLPropDesc) {
      alwaysWellFormed = ((DSXMLPropDesc) propDesc).isAlwaysWellFormed();
      indexableValuePath = ((DSXMLPropDesc) propDesc).getIndexableValuePath();
    }
  }

  // set functions
  // sets whether or not this property should be used on the instance
  // as well as the class
  public void setIsInstanceProperty(boolean value){isInstance = value;}
  // sets whether or not this property can be seen on an instance that is
  // private
  public void setIsPrivate(boolean value){ isPrivate = value;}
  // sets whether or not this property can be used as a basic identifier
  public void setIsBasicIdentifier(boolean value){basic = value;}
  // sets whether or not this property should be copied if the href class
  // for any of its instances changes.
  public void setCopyOnChangeClass(boolean value){copyOnChangeClass = value;}
  // sets whether or not this property should use the order defined for
  // each value for that class
  public void setUseDefinedOrder(boolean value){useDefinedOrder = value;}

  
  // sets whether or not this property is from an external source.
  public void setExternal(boolean value) { isExternal = value; }
  // sets whether or not this property from an external source is read-only.
  public void setExternalReadonly(boolean value) { isExternalReadonly = value; }
  // sets whether or not the new property is multi-valued
  public void setIsMultiValued(boolean value) { multiValued = value; }
  // sets whether or not the new property is readonly
  public void setIsReadonly(boolean value) { readOnly = value; }
  // sets whether or not the new property is visible
  public void setIsVisible(boolean value) { visible = value; }
  // sets whether or not the new property is required
  public void setIsRequired(boolean value) { required = value; }
  // sets whether or not the new property is searchable
  public void setIsSearchable(boolean value) { searchable = value; }
  // sets whether or not the new property is a system property
  public void setIsSystem(boolean value) { system = value; }
  // sets the default value for the new property
  public void setDefaultValue(Object value) { defaultValue = value; }
  /**
   * Set the possibleValues array for menu properties, through a DSPropertyFactory.
   *
   * @param possibleValues values for the menu
   */
  public void setPossibleValues(String[] possibleValues) {
    this.possibleValues = possibleValues;
  }
  // sets the minimum value for the new INTEGER property
  public void setIntegerMin(int minValue) { integerMIN = minValue; }
  // sets the maximum value for the new INTEGER property
  public void setIntegerMax(int maxValue) { integerMAX = maxValue; }
  // sets the minimum value for the new LONG INTEGER property
  public void setLongIntegerMin(long minValue) { longMIN = minValue; }
  // sets the maximum value for the new LONG INTEGER property
  public void setLongIntegerMax(long maxValue) { longMAX = maxValue; }
  // sets the minimum value for the new FLOAT property
  public void setFloatMin(float minValue) { floatMIN = minValue; }
  // sets the maximum value for the new FLOAT property
  public void setFloatMax(float maxValue) { floatMAX = maxValue; }
  // sets the minimum value for the new FLOAT property
  public void setIntegerMin(float minValue) { floatMIN = minValue; }
  // sets the maximum value for the new FLOAT property
  public void setIntegerMax(float maxValue) { floatMAX = maxValue; }
  /** 
   * Set the scale for BigDecimal values
   **/
  public void setBigDecimalScale(int scale){ bigDecimalScale = scale; }
  /** 
   * Set the precision for BigDecimal values
   **/
  public void setBigDecimalPrecision(int precision){bigDecimalPrecision = precision;}
  /**
   * Set the maximum length of a string 
   * @param stringSize - the maximum number of characters allowed in a string property
   */
  public void setStringSize( int stringSize ) { this.stringSize = stringSize; }
  /** 
    * @param alwaysWellFormed describes whether this property should only contain well-formed XML
    * when alwaysWellFormed is true, this XML property should not be allowed to contain 
    * invalid XML.
    * this is only relevant for the XML propType
    * @see DSXMLPropDesc
    */
  public void setAlwaysWellFormed(boolean alwaysWellFormed)
  { 
    this.alwaysWellFormed = alwaysWellFormed; 
  }
   /**
    * Set the path into the XML content property value that should be indexed.
    * This value becomes the indexable value for the XML content property.
    * @param xPathExpression The xPath that should be indexed for the xml content.
    * @see DSXMLPropDesc
    */
  public void setIndexableValuePath(String xPathExpression)
  { 
    this.indexableValuePath = xPathExpression; 
  }
  
  /** Set the label for the given locale.  The label is what is used when
  * the propdesc is viewed on a gui.
  * @param label   the new label
  * @param locale  the locale for the new label
  */
  public void setPropLabel(String label, Locale locale)
  {
           // Labels are keyed by locale, so a second label for the same locale replaces the first.
           propLabel.put(locale, label);
  }
 /** Set the help text for the given locale.  The text is what is used when
 * the propdesc is viewed on a gui.
 * @param label   the new help text
 * @param locale  the locale for the new help text
 */
 public void setPropHelpText(String label, Locale locale)
 {
          // Help text follows the same rule as labels: one entry per locale, and the last one set
          // wins.
          propHelpText.put(locale, label);
 }
  /**
    * Returns a DSPropDesc for the information that has been gathered thus far.
    *
    * @return DSPropDesc of specified type
    * @exception DSException if unable to create the desired DSPropDesc
    */
  public DSPropDesc getPropDesc()
    throws DSException
  {
    DSPropDesc returnThis = null;
    // Every type accepted by isValidType needs a case here. A type added to DSPropTypes without a
    // case falls through to the DSException below.
    switch(type)
    {
      case DSPropTypes.XML:
        returnThis = new DSXMLPropDesc(
                                       name, className, system, readOnly, 
                                       multiValued, required, searchable, basic,
                                       visible, isExternal, isExternalReadonly,
                                       alwaysWellFormed, 
                                       null, copyOnChangeClass, useDefinedOrder);
        // The XML path is applied only when one was set, so the descriptor keeps its own default
        // otherwise.
        if(this.indexableValuePath != null)
        {
          ((DSXMLPropDesc)returnThis).setIndexableValuePath(indexableValuePath);
        }
        break;
      case DSPropTypes.MENU:
        returnThis = new DSMenuPropDesc(
                                        name, className, possibleValues, system, 
                                        readOnly, multiValued, required,
                                        searchable, basic, visible, 
                                        isExternal, isExternalReadonly,
                                        defaultValue, copyOnChangeClass, useDefinedOrder);
        break;
      // This constructor takes no multiValued argument. The flag reaches the integer descriptor
      // only through setIsMultiValued after the switch.
      case DSPropTypes.INTEGER:
        returnThis = new DSIntegerPropDesc(
                                           name, className, system, readOnly, required,
                                           searchable, basic, visible, 
                                           isExternal, isExternalReadonly,
                                           integerMIN, integerMAX, null, copyOnChangeClass,
                                           useDefinedOrder);
        break;
      case DSPropTypes.LONG:
        returnThis = new DSLongIntegerPropDesc(
                                               name, className, system, readOnly, required,
                                               searchable, basic, visible, isExternal, isExternalReadonly,
                                               longMIN, longMAX, null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.FLOAT:
        returnThis = new DSFloatPropDesc(
                                         name, className, system, readOnly, required,
                                         searchable, basic, visible, isExternal, isExternalReadonly,
                                         floatMIN, floatMAX, null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.BIGDECIMAL:
        returnThis = new DSBigDecimalPropDesc(name, className, 
                                              system, readOnly,  multiValued, required,
                                              searchable, basic, visible, 
                                              isExternal, isExternalReadonly,
                                              bigDecimalPrecision, bigDecimalScale, null, 
                                              copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.BOOLEAN:
        returnThis = new DSBooleanPropDesc(
                                           name, className, system, readOnly, required,
                                           searchable, basic, visible, isExternal, isExternalReadonly,
                                           null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.DATE:
        returnThis = new DSDatePropDesc(
                                        name, className, system, readOnly, multiValued, required,
                                        searchable, basic, visible, isExternal, isExternalReadonly,
                                        null, copyOnChangeClass, useDefinedOrder);
        break;
      // LDAP and STRING share one branch and pass the factory's own type through, so each keeps
      // its own type code.
      case DSPropTypes.LDAP:
      case DSPropTypes.STRING:
        returnThis = new DSStringPropDesc(
                                          type, name, className, system, readOnly, multiValued, 
                                          required, searchable, basic, visible, 
                                          isExternal, isExternalReadonly, stringSize, 
                                          null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.TITLE:
        returnThis = new DSStringPropDesc(
                                          DSPropTypes.TITLE, name, className, system, readOnly, multiValued, 
                                          required, searchable, basic, visible, 
                                          isExternal, isExternalReadonly, stringSize, 
                                          null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.TEXT:
        returnThis = new DSStringPropDesc(
                                          DSPropTypes.TEXT, name, className, system, readOnly, multiValued, 
                                          required, searchable, basic, visible, 
                                          isExternal, isExternalReadonly, stringSize, 
                                          null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.PASSWORD:
        returnThis = new DSStringPropDesc(
                                          DSPropTypes.PASSWORD, name, className, system, readOnly, multiValued, 
                                          required, searchable, basic, visible, 
                                          isExternal, isExternalReadonly, stringSize, 
                                          null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.URL:
        returnThis = new DSStringPropDesc(
                                          DSPropTypes.URL, name, className, system, readOnly, multiValued, 
                                          required, searchable, basic, visible, 
                                          isExternal, isExternalReadonly, stringSize, 
                                          null, copyOnChangeClass, useDefinedOrder);
        break;
      case DSPropTypes.EMAIL:
        returnThis = new DSStringPropDesc(
                                          DSPropTypes.EMAIL, name, className, system, readOnly, multiValued, 
                                          required, searchable, basic, visible, 
                                          isExternal, isExternalReadonly, stringSize, 
                                          null, copyOnChangeClass, useDefinedOrder);
        break;
        
      // if we get here then there is a new propDesc type that needs to be 
      // added to this factory.
      default:
        throw new DSException(DSException.INVALID_PROPDESC_TYPE,
                            "Internal error: Found a propdesc type I never heard of: " + type);
    }
    // handle information common to all prop desc types
    if(defaultValue != null)
      returnThis.setDefaultValue(defaultValue);
    // These flags are pushed after construction because most of the constructors above do not
    // accept them.
    returnThis.setIsInstance(isInstance);
    returnThis.setIsPrivate(isPrivate);
    returnThis.setIsMultiValued(multiValued);
    // set the labels (if any)
    Locale nextLocale;
    String label, helpText;
    // Labels are copied in HashMap iteration order, which is unspecified. Each label is keyed by
    // its locale, so the order does not change the result.
    Iterator iter = propLabel.keySet().iterator();
    while(iter.hasNext())
    {
      nextLocale = (Locale)iter.next();
      label = (String)propLabel.get(nextLocale);
      returnThis.setPropLabel(label, nextLocale);
    }

    // Help text is copied the same way as labels, one entry per locale.
    Iterator iter1 = propHelpText.keySet().iterator();
    while(iter1.hasNext())
    {
      nextLocale = (Locale)iter1.next();
      helpText = (String)propHelpText.get(nextLocale);
      returnThis.setPropHelpText(helpText, nextLocale);
    }
    return returnThis;
  }
}



// ----------------------------   End of DSPropertyFactory.java   --------------------------------------------
