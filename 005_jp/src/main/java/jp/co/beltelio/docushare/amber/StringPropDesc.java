package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSStringPropDesc;

/**
 *  A property description for all string type property value.
 */
public final class StringPropDesc extends PropDesc {

    /**
     *  Creates a user-defined property description with the specified type,
     *  name, declare class name, attributes and labels.
     *
     *  @param       type  the property type.
     *
     *  @param       name  the property name.
     *
     *  @param       declaredClassName  the object type that declared this property.
     *
     *  @param       label  short label describing this property to users.
     *
     *  @param       help  a longer blurb explaining the property.
     */
  public StringPropDesc(int type, String name, String declaredClassName, 
      boolean system, boolean readOnly, boolean required, boolean searchable, String label, String help, boolean basic, boolean visible)
  {
    // Defaults to an empty string and skips validating the default.
    this(type, name, declaredClassName, system, readOnly, required, searchable, basic, visible, label, help, new String(), true);
  }

  /**
   *  Creates a user-defined property description with the specified type,
   *  name, declare class name, attributes and labels.
   *
   *  @param       type  the property type.
   *
   *  @param       name  the property name.
   *
   *  @param       declaredClassName  the object type that declared this property.
   *
   *  @param       label  short label describing this property to users.
   *
   *  @param       help  a longer blurb explaining the property.
   *
   *  @param     defaultValue  the default value for the property.
   */
  public StringPropDesc(int type, String name, String declaredClassName,
			boolean system, boolean readOnly, boolean required, boolean searchable,
			boolean basic, boolean visible, String label, String help, String defaultValue)
  {
      // Validates the default through setDefaultValue.
      this(type, name, declaredClassName, system, readOnly, required, searchable, basic, visible, label, help,
	   defaultValue, false);
  }

  /**
   *  Private constructor used internally to create a user-defined
   *  string property description with the specified type, name, declare
   *  class name, default value and labels.
   *
   *  @param       type  the property type.
   *
   *  @param       name  the property name.
   *
   *  @param       declaredClassName  the object type that declared this property.
   *
   *  @param       label  short label describing this property to users.
   *
   *  @param       help  a longer blurb explaining the property.
   *
   *  @param     defaultValue  the default value for the property.
   *
   *  @param     ignoreDefaultCheck  never validate the default value. 
   */
  private StringPropDesc(int type, String name, String declaredClassName,
      boolean system, boolean readOnly, boolean required, boolean searchable,
      boolean basic, boolean visible,
      String label, String help, String defaultValue, boolean ignoreDefaultCheck)
  {
      super(type, name, declaredClassName, system, readOnly, 
	    false, // computed 
	    required, searchable, basic, visible, 
	    label, help);

    // Rejects non-string types after the super constructor has run.
    if (!DSPropTypes.isValidStringType(type)) {
      throw new IllegalArgumentException("invalid string type");
    }

    if (ignoreDefaultCheck)
	this.defaultValue = defaultValue;
    else
	setDefaultValue(defaultValue);
  }

  /**
   *  Creates a property description with the specified type and declare
   *  class name.  This is primarily used for base-class property descriptions.
   *  Non base-class property descriptions must use another constructor
   *  and provide a property name and labels.
   *
   *  @param       type  the property type.
   *
   *  @param       declaredClassName  the object type that declared this property.
   */
  public StringPropDesc(int type, String declaredClassName)
  {
    super(type, declaredClassName);

    setDefaultValue("");
  }

    /**
     *  Creates a property description for a DocuShare property description.
     *
     *  @param       propDesc  the DocuShare property description.
     *
     *  @param       session  the DocuShare session.
     *
     *  @exception com.cymelia.docushare.DSException  Thrown if the property description
     *               cannot be created.
     */
  public StringPropDesc(DSStringPropDesc propDesc, DSSession session) throws DSException {
      super(propDesc, session);
  }

  /**
   *  Returns true if the specified value is a valid value for this property.
   *
   *  @param       value  the new value.
   */
  public boolean isValidValue(Object value) {
      if (value instanceof String)
	  return (!required || ((String)value).length() > 0);
      return false;
  }

  /**
   *  Creates a DocuShare PropDesc from this property description.
   *
   *  @return   The <code>DSPropDesc</code> object.
   *
   */
  public DSPropDesc createDSPropDesc()
  {
      // The DS description is built with a fixed length of 256.
      return new DSStringPropDesc(getType(), getName(), getDeclaredClassName(), isSystem(),
				  isReadOnly(), isRequired(), isSearchable(), isBasicIdentifier(),
				  isVisible(), false, false, 256, (String)defaultValue);
  }

}
