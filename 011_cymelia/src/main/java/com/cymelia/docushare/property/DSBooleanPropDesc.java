package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An instance of this class represents a DSProperty Object with a
 * boolean value.
 *
 */
public final class DSBooleanPropDesc extends DSPropDesc
{
    /**
     * Maps a Locale to the label shown for true. There is no fallback between locales.
     */
    private Map trueLabels;
    /**
     * Maps a Locale to the label shown for false, with the same exact-locale lookup.
     */
    private Map falseLabels;

    /**
     * A constructor to be used when not having a default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     */

    public DSBooleanPropDesc(String propDescName, String typeName,
                             boolean isSystem, boolean readOnly,
                             boolean required, boolean searchable,
                             boolean basic, boolean visible,
                             boolean isExternal, boolean isExternalReadonly)
    {

        // No default is given. The overload taking a Boolean is chosen because null is passed, not
        // a primitive.
        this(propDescName, typeName, isSystem, readOnly,
        required, searchable, basic, visible, isExternal,
        isExternalReadonly, null, false, true);
    }

    /**
     * A constructor to be used when creating a property description with a
     * default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param defaultValue  The default value for this property.
     */
    public DSBooleanPropDesc(String propDescName, String typeName,
                    boolean isSystem, boolean readOnly,
                    boolean required, boolean searchable,
                    boolean basic, boolean visible,
                    boolean isExternal, boolean isExternalReadonly,
                    boolean defaultValue)
    {
        // Delegates with copyOnChangeClass false and useDefinedOrder true, like the other short
        // constructors.
        this(propDescName, typeName, isSystem, readOnly,
        required, searchable, basic, visible, isExternal,
        isExternalReadonly, defaultValue, false, true);
    }

    /**
     * A constructor to be used when creating a property description with a
     * default value.
     *
     * @param typeName Name of the property type.
     * @param readOnly <code>true</code> if this value is read-only.
     * @param propDescName Name of the property.
     * @param required <code>true</code> if this value must be entered.
     * @param searchable <code>true</code> if this value can be searched upon.
     * @param basic <code>true</code> if this is a basic metadata property field.  This variable is used to determine if this property is displayed on the web-client by the general (not-advanced) user.
     * @param visible <code>true</code> if this is a visible metadata property field.  It may be hidden from the web-client by the Data Dictionary.  The user will still see these fields in other clients
     * @param isExternal <code>true</code> if this type can be used in links to external objects  (e.g. URL's).
     * @param isExternalReadonly <code>true</code> if this property is not modifiable via clients that can edit external objects.
     * @param defaultValue  The default value for this property.
     * @param copyOnChangeClass <code>true</code> if the value should be copied if the object
     *                           changes class.  If false, the copy will be prevented (and the
     *                           source object's value forgotten) unless the new class is a
     *                           subclass of this property's container class.
     * @param useDefinedOrder <code>true</code> if a property presentation should follow the order
     *                                          that the user toggles, <code>false</code> if it should follow the chosen order within the dictionary.
     */
    public DSBooleanPropDesc(String propDescName, String typeName,
                    boolean isSystem, boolean readOnly,
                    boolean required, boolean searchable,
                    boolean basic, boolean visible,
                    boolean isExternal, boolean isExternalReadonly,
                    boolean defaultValue,
                    boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // The primitive default is boxed so that the overload taking a Boolean is the one called.
        this(propDescName, typeName, isSystem, readOnly,
            required, searchable, basic, visible, isExternal,
            isExternalReadonly, new Boolean(defaultValue), copyOnChangeClass, useDefinedOrder);
    }

     /** An internal constructor
     */
    public DSBooleanPropDesc(String propDescName, String typeName,
                    boolean isSystem, boolean readOnly,
                    boolean required, boolean searchable,
                    boolean basic, boolean visible,
                    boolean isExternal, boolean isExternalReadonly,
                    Boolean defaultValue,
                    boolean copyOnChangeClass, boolean useDefinedOrder)
    {
        // Boolean properties are always created single-valued, whatever the caller wants.
        super(3, propDescName, typeName,
              isSystem, readOnly, false, required, searchable, basic, visible, isExternal,
              isExternalReadonly, defaultValue, copyOnChangeClass, useDefinedOrder);
        // The label maps start empty. A get before the matching set throws DSException.
        this.trueLabels = new HashMap();
        this.falseLabels = new HashMap();
    }
    /**
     * Verifies that the proposed value is valid for this property description.
     *
     * @param obj  The object to test.
     * @return <code>true</code> if the value is valid; otherwise
     *     <code>false</code>.
     */
    public boolean isValidValue(Object obj)
    {
        // A null value is valid only when the property is not required.
        if (obj == null) {
            if (isRequired())
                return false;
            else
                return true;
        }
        // Because the constructor passes multiValued false, this branch is only reached if the
        // superclass changes that flag.
        if (isMultiValued())
            return obj instanceof Boolean[];

        return obj instanceof Boolean;
    }

    /**
     * Verifies that the value provided is valid as a default value.  This
     * method does not verify that the value is valid for this property
     * description.
     *
     * @param value  The default value to test.
     * @return <code>true</code> if the value is valid; otherwise
     *     <code>false</code>.
     */
    public boolean isValidDefaultValue(Object value)
    {
        return isValidValue(value);
    }

    /**
     * Sets the true label for this boolean property type.
     * @param label  The new true label.
     */
    public void setTrueLabel(String label, Locale locale)
    {
        // A later call for the same locale replaces the earlier label. A null locale is stored as
        // its own key.
        this.trueLabels.put(locale, label);
    }

    /**
     * Sets the false label for this boolean property type.
     * @param label  The new false label.
     */
    public void setFalseLabel(String label, Locale locale)
    {
        this.falseLabels.put(locale, label);
    }


    /**
     * Get the true label used by the boolean property type for the element
     * corresponding to this property description.
     */
    public String getTrueLabel(Locale locale) throws DSException
    {
        // A locale with no stored label, or a stored null label, both throw DSException 27. The
        // lookup matches the exact Locale only, so "en_US" does not fall back to "en".
        if(trueLabels.get(locale) == null)
            throw new DSException(DSException.LABEL_NOT_DEFINED, "The label for a given locale isn't in the database");
        else
            return (String)trueLabels.get(locale);
    }

    /**
     * Get the false label used by the boolean property type for the element
     * corresponding to this property description.
     */
    public String getFalseLabel(Locale locale) throws DSException
    {
        // This follows the same lookup rule as getTrueLabel, using the false-label map.
        if(falseLabels.get(locale) == null)
            throw new DSException(DSException.LABEL_NOT_DEFINED, "The label for a given locale isn't in the database");
        else
            return (String)falseLabels.get(locale);
    }
}
