package com.cymelia.docushare.property;

//---------------------------------------------------------------------------
/**
 * DSStringPropDesc is a property description for string properties.  The
 * string property can be of various types; e.g, "string," "title," "text,"
 * "ldap," etc.  A maximum size should be set for each property.
 *
 */

public final class DSStringPropDesc extends DSPropDesc
{
  static final long serialVersionUID = -5438783648576402330L;

 //-------------------------------------------------------------------------
 // Static values

  /**
  * The maximum number of characters a string property can contain
  */
  public static final int MAX_STRING_LENGTH = 4000;

 //-------------------------------------------------------------------------
 // Instance variables

  /**
  * To indicate that the max string length of a string property is unlimited
  */
  public static final int UNLIMITED_LENGTH = -1;

  /**
   * This value stays -1 (UNLIMITED_LENGTH) for TEXT, because the constructors assign maxSize only
   * for the other types.
   */
  private int maxSize = -1;

 //-------------------------------------------------------------------------
 // Public constructor

 //-------------------------------------------------------------------------
 //  DSStringPropDesc
 //-------------------------------------------------------------------------
 /**
   *
   *  Constructor that uses a preset size (256)
   *
   *  @param  type     the datatype of the property
   *  @param  name     the name of the property
   *  @param  system   true if this is a protected property
   *  @param  readOnly true if the property is read-only
   *  @param  required true if the property is required
   *  @param  searchable true if property is searchable
   *  @param  basic true if property is a basic identifier
   *  @param  visible true if the property is for public viewing
   *  @param  isExternal true if property is from an external source
   *  @param  isExternalReadonly true if property from external source is readonly
   */

  public DSStringPropDesc(
    int     type,
    String  name,
    String  className,
    boolean system,
    boolean readOnly,
    boolean required,
    boolean searchable,
    boolean basic,
    boolean visible,
    boolean isExternal,
    boolean isExternalReadonly)
  {
    // Delegates with a size of 256, no default value, copyOnChangeClass false and useDefinedOrder
    // true.
    this(type,
          name,
          className,
          system,
          readOnly,
          required,
          searchable,
          basic,
          visible,
          isExternal,
          isExternalReadonly,
          256,
          (Object)null,
          false,
          true);
  }



 //-------------------------------------------------------------------------
 //  DSStringPropDesc
 //-------------------------------------------------------------------------
 /**
   * Contructor that sets its own size parameter
   *
   * @param  type   the type of the property
   * @param  name   the name of the property
   * @param  system true if the property is a protected property
   * @param  readOnly true if the property is read-only
   * @param  required true if the property is required
   * @param  searchable true if property is searchable
   * @param  basic true if property is basic identifiern
   * @param  visible true if the property is for public viewing
   * @param  isExternal true if property is from an external source
   * @param  isExternalReadonly true if property from external source is readonly
   * @param  size   the size of the property
   */

  public DSStringPropDesc(
    int     type,
    String  name,
    String  className,
    boolean system,
    boolean readOnly,
    boolean required,
    boolean searchable,
    boolean basic,
    boolean visible,
    boolean isExternal,
    boolean isExternalReadonly,
    int     size)
  {
    // The same defaults as the constructor above, but with the caller's size.
    this(type,
          name,
          className,
          system,
          readOnly,
          required,
          searchable,
          basic,
          visible,
          isExternal,
          isExternalReadonly,
          size,
          (Object)null,
          false,
          true);
  }
  
  
 //-------------------------------------------------------------------------
 //  DSStringPropDesc
 //-------------------------------------------------------------------------
 /**
  * Constructor that sets its multi-valued status and maximum size
  * @param type the datatype of this property
  * @param name the name of this property
  * @param className the className of this property
  * @param system boolean to determine if this should be a system property
  * @param readOnly boolean to determine if this property should be readonly
  * @param multiValued boolean to determine if this property should be multi-values
  * @param required boolean to determine if this property is required to be part of an href's classes in order to exist on the href
  * @param searchable boolean to determine if this property will be indexed so that it is searchable
  * @param basic boolean to determine if this property can be used as an identifier for the href
  * @param visible boolean to determine if this property should be considered visible to everyone which would imply at least read access for every repository user
  * @param isExternal boolean to determine if this property can be discovered via a stylesheet value on the class on which it is defined
  * @param isExternalReadonly boolean to determine if this property is being used with an external value that is read-only.
  * @param size the maximum length of this property or -1 if the property is unlimited in size
  */
  public DSStringPropDesc(
    int     type,
    String  name,
    String  className,
    boolean system,
    boolean readOnly,
    boolean multiValued,
    boolean required,
    boolean searchable,
    boolean basic,
    boolean visible,
    boolean isExternal,
    boolean isExternalReadonly,
    int     size)
  {
    super(type,
          name,
          className,
          system,
          readOnly,
          multiValued,
          required,
          searchable,
          basic,
          visible,
          isExternal,
          isExternalReadonly);
    
    // Special case check for text property types since they are unlimited in size
    if(type != DSPropTypes.TEXT)
    {
      // validate the passed in size
      if(size > DSStringPropDesc.MAX_STRING_LENGTH)
      {
        throw new IllegalArgumentException("size greater than max");
      }
      // This check runs only for types other than TEXT. TEXT itself is a valid string type, so it
      // would pass it anyway.
      if( !DSPropTypes.isValidStringType(type) )
      {
        throw new IllegalArgumentException("invalid string type");
      }
      maxSize = size;
    }
  }

  //-------------------------------------------------------------------------
  //  DSStringPropDesc
  //-------------------------------------------------------------------------
  /**
   * Constructor that sets its multi-valued status, maximum size, and a default
   * value.
   * @param type the datatype of this property
   * @param name the name of this property
   * @param className the className of this property
   * @param system boolean to determine if this should be a system property
   * @param readOnly boolean to determine if this property should be readonly
   * @param multiValued boolean to determine if this property should be multi-valued
   * @param required boolean to determine if this property is required to be part of an href's classes in order to exist on the href
   * @param searchable boolean to determine if this property will be indexed so that it is searchable
   * @param basic boolean to determine if this property can be used as an identifier for the href
   * @param visible boolean to determine if this property should be considered visible to everyone which would imply at least read access for every repository user
   * @param isExternal boolean to determine if this property can be discovered via a stylesheet value on the class on which it is defined
   * @param isExternalReadonly boolean to determine if this property is being used with an external value that is read-only.
   * @param size the maximum length of this property or -1 if the property is unlimited in size
   * @param defaultValue the value to use as a default for the property.  If multi-valued, either a single string or array of Strings.  If singled-valued, it is up to this method to take the first
   * value of the array (if using an array) or use the string value as provided.
   * @param copyOnChangeClass boolean to determine if values of property on an instance should be copied to new instance for when the href class is updated
   * @param useDefinedOrder boolean to determine if the order of values of a property are defined by the class on which the property is defined or
   * if the values of the property should be stored in an array property
   */
  public DSStringPropDesc(
      int     type,
      String  name,
      String  className,
      boolean system,
      boolean readOnly,
      boolean multiValued,
      boolean required,
      boolean searchable,
      boolean basic,
      boolean visible,
      boolean isExternal,
      boolean isExternalReadonly,
      int     size,
      Object  defaultValue,
      boolean copyOnChangeClass,
      boolean useDefinedOrder)
  {
    super( type, name, className, system,
           readOnly, multiValued, required, searchable, basic,
           visible, isExternal, isExternalReadonly,
           null, copyOnChangeClass, useDefinedOrder);

    // Special case check for text property types since they are unlimited in size
    if(type != DSPropTypes.TEXT)
    {
      // validate the passed in size
      if(size > DSStringPropDesc.MAX_STRING_LENGTH)
      {
        throw new IllegalArgumentException("size greater than max");
      }
      if( !DSPropTypes.isValidStringType(type) )
      {
        throw new IllegalArgumentException("invalid string type");
      }
      maxSize = size;
    }

    // Need to set the multi-valued flag so that we know how to handle the object passed.
    this.multiValued = multiValued;
    if( defaultValue != null )
    {
      if( multiValued )
      {
        // A multi-valued default is normalised to a String[]. For example, "a" becomes {"a"}, and
        // {"a","b"} keeps only its first element, giving {"a"}.
        if (defaultValue instanceof String) 
        {
          // If given a String, use as base for new array
          setDefaultValue(new String[] { (String)defaultValue });
        }
        else if (defaultValue instanceof String[] && ((String[])defaultValue).length > 0)
        {
          // If given an array of Strings and it isn't empty, default is the first String
          setDefaultValue(new String[] { ((String[])defaultValue)[0] });
        }
        else {
          // If we get here, then we either weren't given an array of Strings or the array
          // is empty.  Either way, use an empty array for default value
          setDefaultValue( new String[0] );
        }        
      }
      else {
        // is single-valued
        if( defaultValue instanceof String )
        {
          // given a String object, use as default
          setDefaultValue(defaultValue);
        }
        else if( defaultValue instanceof String[] && ((String[])defaultValue).length > 0 )
        {
          // given an array of strings, use 0 element as default
          setDefaultValue(((String[])defaultValue)[0]);
        }
        else {
          // given something other than a String or array of Strings.  Use
          // empty String as base
          setDefaultValue( new String() );
        }
      }
    }
  }
  
  //-------------------------------------------------------------------------
 //  DSStringPropDesc
 //-------------------------------------------------------------------------
 /**
  * Constructor that sets its maximum size and a default value
  *
  * @param  type   the datatype of the property. It must be one of
  *                the string property types
  * @param  name   the name of the property
  * @param  className   the name of the class that defines the property
  * @param  system true if this is a protected property
  * @param  readOnly true if the property is read-only
  * @param  required true if the property is required
  * @param  searchable true if property is searchable
  * @param  basic true if property is a basic identifier
  * @param  visible true if the property is for public viewing
  * @param  isExternal true if property is from an external source
  * @param  isExternalReadonly true if property from external source is readonly
  * @param  size   the size of the String property.
  * @param  defaultValue the default value of the String property
  */

  public DSStringPropDesc(
    int     type,
    String  name,
    String  className,
    boolean system,
    boolean readOnly,
    boolean required,
    boolean searchable,
    boolean basic,
    boolean visible,
    boolean isExternal,
    boolean isExternalReadonly,
    int     size, Object defaultValue)
  {
    // Delegates with copyOnChangeClass false and useDefinedOrder true.
    this(type,
          name,
          className,
          system,
          readOnly,
          required,
          searchable,
          basic,
          visible,
          isExternal,
          isExternalReadonly,
          size, defaultValue, false, true);
  }
  
//------------------------------------------------------------------------
//constructor
//-------------------------------------------------------------------------
/**
* Constructor that sets its maximum size and a default value
*
* @param  type   the datatype of the property. It must be one of
*                the string property types
* @param  name   the name of the property
* @param  className   the name of the class that defines the property
* @param  system true if this is a protected property
* @param  readOnly true if the property is read-only
* @param  required true if the property is required
* @param  searchable true if property is searchable
* @param  basic true if property is a basic identifier
* @param  visible true if the property is for public viewing
* @param  isExternal true if property is from an external source
* @param  isExternalReadonly true if property from external source is readonly
* @param  size   the size of the String property.
* @param  defaultValue the default value of the String property
* @param  copyOnChangeClass boolean to determine if values of property on an instance should be copied to new instance for when the href class is updated
* @param  useDefinedOrder boolean to determine if the order of values of a property are defined by the class on which the property is defined or
* if the values of the property should be stored in an array property
*/

   public DSStringPropDesc( int type, String name, String className, boolean system,
                            boolean readOnly, boolean required, boolean searchable, boolean basic,
                            boolean visible, boolean isExternal, boolean isExternalReadonly,
                            int size, Object defaultValue, boolean copyOnChangeClass, boolean useDefinedOrder)
   {
     // Passes ignoreDefaultCheck false, so the default value is normalised rather than stored as
     // given.
     this(type, name, className, system, readOnly,
         required, searchable, basic, visible, isExternal,
         isExternalReadonly, size, defaultValue, false, copyOnChangeClass, useDefinedOrder);
   }

 //-------------------------------------------------------------------------
 //  DSStringPropDesc
 //-------------------------------------------------------------------------
 /**
  * Constructor that sets its maxiumum size and a default value
  * @param  type   the datatype of the property. It must be one of
  *                the string property types
  * @param  name   the name of the property
  * @param  className   the name of the class that defines the property
  * @param  system true if this is a protected property
  * @param  readOnly true if the property is read-only
  * @param  required true if the property is required
  * @param  searchable true if property is searchable
  * @param  basic true if property is a basic identifier
  * @param  visible true if the property is for public viewing
  * @param  size   the size of the String property.
  * @param  defaultValue the default value of the String property
  * @param  ignoreDefaultCheck boolean to determine if we should ignore the requirement that a default value object should be of the correct type and use the object without validating it at all
  * @param  copyOnChangeClass boolean to determine if values of property on an instance should be copied to new instance for when the href class is updated
  * @param  useDefinedOrder boolean to determine if the order of values of a property are defined by the class on which the property is defined or
  * if the values of the property should be stored in an array property
  */

  private DSStringPropDesc(
    int     type,
    String  name,
    String  className,
    boolean system,
    boolean readOnly,
    boolean required,
    boolean searchable,
    boolean basic,
    boolean visible,
    boolean isExternal,
    boolean isExternalReadonly,
    int     size, Object defaultValue, boolean ignoreDefaultCheck, 
    boolean copyOnChangeClass, boolean useDefinedOrder)
  {
    // This is a single-valued property
    super(type,
          name,
          className,
          system,
          readOnly,
          false,
          required,
          searchable,
          basic,
          visible,
          isExternal,
          isExternalReadonly,
          null, copyOnChangeClass, useDefinedOrder);
    
    // Special case check for text property types since they are unlimited in size
    if(type != DSPropTypes.TEXT)
    {
      // validate the passed in size
      if(size > DSStringPropDesc.MAX_STRING_LENGTH)
      {
        throw new IllegalArgumentException("size greater than max");
      }
      if( !DSPropTypes.isValidStringType(type) )
      {
        throw new IllegalArgumentException("invalid string type");
      }
      maxSize = size;
    }

    if( defaultValue != null )
    {
      // With the flag set, the object is stored exactly as passed, with no conversion to String or
      // String[].
      if( ignoreDefaultCheck )
      {
        // just use the value, though it could be a problem if it ends up
        // throwing an exception later on down the line when it is used.
        this.defaultValue = defaultValue;
      }
      else 
      {
        if( multiValued )
        {
          if (defaultValue instanceof String) 
          {
            // If given a String, use as base for new array
            setDefaultValue(new String[] { (String)defaultValue });
          }
          else if (defaultValue instanceof String[] && ((String[])defaultValue).length > 0)
          {
            // If given an array of Strings and it isn't empty, default is the first String
            setDefaultValue(new String[] { ((String[])defaultValue)[0] });
          }
          else {
            // If we get here, then we either weren't given an array of Strings or the array
            // is empty.  Either way, use an empty array for default value
            setDefaultValue( new String[0] );
          }        
        }
        else {
          // is single-valued
          if( defaultValue instanceof String )
          {
            // given a String object, use as default
            setDefaultValue(defaultValue);
          }
          else if( defaultValue instanceof String[] && ((String[])defaultValue).length > 0 )
          {
            // given an array of strings, use 0 element as default
            setDefaultValue(((String[])defaultValue)[0]);
          }
          else {
            // given something other than a String or array of Strings.  Use
            // empty String as base
            setDefaultValue( new String() );
          }
        }
      }
    }
  }

 //***************************************
 // public methods
 //***************************************

 //-------------------------------------------------------------------------
 //  has_size
 //-------------------------------------------------------------------------
 /**
  * Checks if this property has a size.
  *
  * @return true if this property type is limited in size
  */

  public boolean has_size()
  {
    // TEXT is left out because it is unbounded. XML is not a string type, so it is never listed
    // here.
    return (   type == DSPropTypes.STRING
            || type == DSPropTypes.TITLE
            || type == DSPropTypes.PASSWORD
            || type == DSPropTypes.EMAIL
            || type == DSPropTypes.URL
            || type == DSPropTypes.LDAP);
  }

 //-------------------------------------------------------------------------
 //  size
 //-------------------------------------------------------------------------
 /**
  * return the max size of the property.
  *
  * @return maximum size of this property
  */

  public int size()
  {
    // Returns -1 for TEXT, so callers should check has_size before treating this value as a limit.
    return maxSize;
  }



 //-------------------------------------------------------------------------
 //  isValidValue
 //-------------------------------------------------------------------------
 /**
  * Validates the given value.
  *
  * @param obj   value to check
  * @return      true if valid.
  */

  @Override
  public boolean isValidValue(Object obj)
  {
    // A null value is valid exactly when the property is not required.
    if (obj == null)
    {
      if (this.isRequired())
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      if( isMultiValued() )
      {  
        // multi-valued
        if( obj instanceof String[] )
        {
          // For a required property, only the first element is checked for being non-empty. Later
          // elements may be empty strings.
          if( this.isRequired() && ((((String[])obj).length == 0) ||
            ((String[])obj)[0].length() == 0 ) )
            return false;

          // type conversion
          String[] newValue = (String[]) obj;
          if (newValue == null)
            return false;

          // do not check size for TEXT and XML property
          if( (type != DSPropTypes.TEXT) && (type != DSPropTypes.XML) )
          {
            // Each non-null element must be no longer than size(). With a size of 256, a
            // 257-character element makes the whole array invalid.
            for (int i = 0; i < newValue.length; i++)
            {
              if (newValue[i] != null && newValue[i].length() > this.size())
                return false;
            }
          }
          return true;
        }
        else {
          // If not an array of String objects, can't be valid.
          return false;
        }
      }
      else {
        // single-valued
        if( obj instanceof String )
        {  
          // If required, then check to see if there is a value.
          if( this.isRequired() && ((String) obj).length() == 0 )
              return false;
            
          // do not check size for TEXT and XML property
          if( (type == DSPropTypes.TEXT) || (type == DSPropTypes.XML) )
            return true;
  
          // The length must not exceed maxSize. With a size of 256, a 256-character string passes
          // and a 257-character string fails.
          return ( (((String)obj).length() >= 0) &&
            (((String)obj).length() <= maxSize) );
        }
        else {
          // if not a String object, then we must have been given something else.
          // In this case, we'll say that is an invalid value
          return false;
        }
      }
    }
  }

  //-------------------------------------------------------------------------
  //  isValidDefaultValue
  //-------------------------------------------------------------------------
  /**
   * Validates the given value.  Like isValidValue(),
   * this function handles multi-valued Strings as
   * well as single-valued Strings.  isValidDefaultValue() is needed so that
   * multi-valued properties can specify a default of an empty array.
   *
   * @param obj   value to check
   * @return      true if valid.
   */
   @Override
   public boolean isValidDefaultValue( Object obj )
   {
    // A null obj fails both instanceof tests, so a null default is always rejected here.
    if( isMultiValued() )
    {  
      // multi-valued
      if( obj instanceof String[] )
      {
        // if the property is required, then we
        // need to check the array for a length > 0 and a String value whose length > 0.
        if( this.isRequired() )
        {
          // a required system property may use an empty array as its default value.
          if( isSystem() && ((String[])obj).length == 0 )
          {
            // A required system property may default to an empty array, which a required
            // non-system property may not.
            return true;
          }
          if( (((String[])obj).length == 0) || ((String[])obj)[0].length() == 0 ) {
            return false;
          }
        }
        // otherwise, even if the property is not required, any array of Strings
        // is accepted without further checks.
        return true;
      }
      else {
        // If not an array of String objects, can't be valid.
        return false;
      }
    }
    else {
      // single-valued
      if( obj instanceof String )
      {  
        // If required, then check to see if there is a value.
        if( this.isRequired() && ((String) obj).length() == 0 )
            return false;
          
        // do not check size for TEXT and XML property
        if( (type == DSPropTypes.TEXT) || (type == DSPropTypes.XML) )
          return true;

        return ( (((String)obj).length() >= 0) &&
          (((String)obj).length() <= maxSize) );
      }
      else {
        // if not a String object, then we must have been given something else.
        // In this case, we'll say that is an invalid value
        return false;
      }
    }
   }
   /**
    * Override so that a multi-valued property returns an empty array of Strings if it
    * has not been set up to use a default value.
    */
  @Override
  public Object getDefaultValue() {
    // If we're multi-valued and we don't have a default, then we should
    // return an empty String[] as the default value.  If we return null
    // here instead, then attempts to get the default value for the property
    // will result in null, which makes it look like it is not set when in fact,
    // the property does have a default value.
    if( isMultiValued() ) {
      // For a multi-valued property, a missing or empty default is reported as a new empty
      // String[] instead of null, so the default never looks unset.
      Object[] valArray = (Object[])defaultValue;
      if( (defaultValue == null) || (valArray.length == 0) ) {
        return new String[0];
      }
    }

    return defaultValue;
  }
}

// ---------------------   End of DSStringPropDesc.java   -------------------------
