/*
 * Collects the settings for one property through setters and, when getPropDesc is called, builds
 * the DSPropDesc subclass picked by the type code given to the constructor. The constructor checks
 * the type code and fills in defaults. Setters only overwrite fields, so they can be called in any
 * order and any number of times before getPropDesc. getPropDesc passes the flags to the subclass
 * constructor, then applies the default value and the instance, private and multi-valued flags,
 * and copies every per-locale label and help text. Nothing is ever reset, so one instance reused
 * for several properties carries its earlier settings into later descs.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Create a property description without the hassle.
 * This class will NOT clear the data from one property to another. If you want that, please
 * create a new instance.
 *
 */
public class DSPropertyFactory extends Object
    implements Serializable
{
    /**
     * Label and help-text strings keyed by Locale; a second put for the same locale replaces the
     * first, and getPropDesc copies every entry onto each desc it builds.
     */
    private Map    propLabel     = new HashMap();
    private Map    propHelpText  = new HashMap();
    private String name;
    private String className;
    /**
     * Choices handed only to the menu desc built for type code 20; the array reference is stored
     * here as given, without copying.
     */
    private String[] possibleValues;

    /**
     * Type code checked by DSPropTypes.isValidType in the constructor; it picks the desc class in
     * getPropDesc.
     */
    private int    type;

    /**
     * Neither system nor searchable has a setter, so every desc this factory builds gets the
     * constructor values, false and true.
     */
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
    private boolean useDefinedOrder;  // defaults to true
    private boolean isInstance;  // false by default
    private boolean isPrivate;  // false by default

    private Object defaultValue;

    /**
     * Bounds passed only to the integer and float descs; the defaults leave the range open, with
     * the float floor at negative infinity and the ceiling at Float.MAX_VALUE.
     */
    private int    integerMIN = Integer.MIN_VALUE;
    private int    integerMAX = Integer.MAX_VALUE;
    private float  floatMIN   = Float.NEGATIVE_INFINITY;
    private float  floatMAX   = Float.MAX_VALUE;

    /**
     * Maximum string length handed to DSStringPropDesc for type codes 10 to 16; 256 matches the
     * limit the string desc uses when no size is given.
     */
    private int    stringSize  = 256;


    /**
     *
     * @param name The name of this property
     * @param className the classname this property will be associated with
     * @param type The DSPropTypes descriptor
     */
    public DSPropertyFactory(String name, String className, int type)
        throws DSException
    {
        // An unknown type code fails here, at construction, with IllegalArgumentException rather
        // than the declared DSException, so a factory is never created with a rejected code.
        if ( !DSPropTypes.isValidType(type) ){
            throw new IllegalArgumentException("The given property type, " + Integer.toString(type) + " is not a legal type");
        }
        this.type = type;
        this.name = name;
        this.className = className;
        // set some defaults...
        this.system = false;
        // Among these defaults only searchable, visible, copyOnChangeClass and useDefinedOrder
        // start true; everything else starts false or null.
        this.readOnly = false;
        this.multiValued = false;
        this.required = false;
        this.searchable = true;
        this.basic = false;
        this.visible = true;
        this.isExternal = false;
        this.isExternalReadonly = false;
        this.copyOnChangeClass = true;
        this.useDefinedOrder = true;
        this.isInstance = false;
        this.isPrivate = false;
        this.defaultValue = null;
        this.possibleValues = null;
    }

    public void setIsInstanceProperty(boolean value)
    {
        this.isInstance = value;
    }

    public void setIsPrivate(boolean value)
    {
        this.isPrivate = value;
    }

    public void setIsBasicIdentifier(boolean value)
    {
        this.basic = value;
    }

    public void setCopyOnChangeClass( boolean value )
    {
        this.copyOnChangeClass = value;
    }

    public void setUseDefinedOrder( boolean value )
    {
        this.useDefinedOrder = value;
    }

    public void setExternal ( boolean value )
    {
        this.isExternal = value;
    }

    public void setExternalReadonly ( boolean value )
    {
        this.isExternalReadonly = value;
    }

    public void setIsMultiValued(boolean value)
    {
        this.multiValued = value;
    }

    public void setIsReadonly(boolean value)
    {
        this.readOnly = value;
    }

    public void setIsVisible(boolean value)
    {
        this.visible = value;
    }

    public void setIsRequired(boolean value)
    {
        this.required = value;
    }

    /**
     * Kept as given and applied in getPropDesc only when non-null; a null here leaves the desc
     * with whatever default its constructor set.
     */
    public void setDefaultValue(Object value)
    {
        this.defaultValue = value;
    }

    public void setPossibleValues(String [] possibleValues)
    {
        this.possibleValues = possibleValues;
    }

    public void setIntegerMin(int minValue)
    {
        this.integerMIN = minValue;
    }

    public void setIntegerMax(int maxValue)
    {
        this.integerMAX = maxValue;
    }

    public void setFloatMin(float minValue)
    {
        this.floatMIN = minValue;
    }

    public void setFloatMax(float maxValue)
    {
        this.floatMAX = maxValue;
    }

    /**
     * This float overload of setIntegerMin writes floatMIN, the same field setFloatMin writes, so
     * it affects only float descs; setIntegerMax(float) likewise writes floatMAX.
     */
    public void setIntegerMin(float minValue)
    {
        this.floatMIN = minValue;
    }

    public void setIntegerMax(float maxValue)
    {
        this.floatMAX = maxValue;
    }

    public void setStringSize(int stringSize)
    {
        this.stringSize = stringSize;
    }

    /**
     * Takes the label first and the locale second, the reverse of the map's key and value order;
     * calling again with the same locale replaces the earlier label.
     */
    public void setPropLabel(String label, Locale locale)
    {
        propLabel.put(locale, label);
    }

    public void setPropHelpText(String label, Locale locale)
    {
        propHelpText.put(locale, label);
    }

    /**
     * Each call builds a new desc from the current fields, so more setter calls followed by
     * another getPropDesc give a second, independent desc.
     */
    public DSPropDesc getPropDesc()
        throws DSException
    {
        DSPropDesc returnThis = null;
        // Type codes map to classes as follows: 3 boolean, 1 integer, 2 float, 4 date, 10 through
        // 16 string, and 20 menu. Any other code that reaches here throws DSException.
        switch(this.type) {
        case 3:
            returnThis = new DSBooleanPropDesc( this.name, this.className,
                                                this.system, this.readOnly, this.required,
                                                this.searchable, this.basic, this.visible, this.isExternal, this.isExternalReadonly, null, this.copyOnChangeClass, this.useDefinedOrder
                );
            break;
        case 1:
            returnThis = new DSIntegerPropDesc( this.name, this.className,
                                                this.system, this.readOnly, this.required,
                                                this.searchable, this.basic, this.visible, this.isExternal, this.isExternalReadonly,
                                                this.integerMIN, this.integerMAX, null, this.copyOnChangeClass, this.useDefinedOrder
                );
            break;
        case 2:
            returnThis = new DSFloatPropDesc( this.name, this.className,
                                              this.system, this.readOnly, this.required,
                                              this.searchable, this.basic, this.visible, this.isExternal, this.isExternalReadonly,
                                              this.floatMIN, this.floatMAX, null, this.copyOnChangeClass, this.useDefinedOrder
                );
            break;
        case 4:
            returnThis = new DSDatePropDesc( this.name,  this.className,
                                             this.system, this.readOnly, this.required,
                                             this.searchable, this.basic, this.visible, this.isExternal, this.isExternalReadonly, null, this.copyOnChangeClass, this.useDefinedOrder
                );
            break;
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            // All seven string codes share one class, and the code itself is passed on together
            // with multiValued and stringSize.
            returnThis = new DSStringPropDesc( this.type,
                                               this.name, this.className,
                                               this.system, this.readOnly, this.multiValued,
                                               this.required, this.searchable, this.basic, this.visible, this.isExternal, this.isExternalReadonly,
                                               this.stringSize, null,
                                               this.copyOnChangeClass, this.useDefinedOrder
                );
            break;
        case 20:
            returnThis = new DSMenuPropDesc( this.name,  this.className,
                                             this.possibleValues,
                                             this.system, this.readOnly, this.multiValued,
                                             this.required, this.searchable,
                                             this.basic, this.visible,
                                             this.isExternal, this.isExternalReadonly,
                                             null, this.copyOnChangeClass, this.useDefinedOrder
                );
            break;
        default:
            throw new DSException(1504, "Internal error: Found a propdesc type I never heard of: " + this.type);
        }
        // Applied after construction because every constructor above receives null as its default
        // value.
        if ( this.defaultValue != null ){
            returnThis.setDefaultValue( this.defaultValue );
        }
        returnThis.setIsInstance(this.isInstance);
        returnThis.setIsPrivate(this.isPrivate);
        // The boolean, integer, float and date constructors take no multiValued argument, so this
        // call is what carries the flag to them; string and menu descs receive it a second time.
        returnThis.setIsMultiValued(this.multiValued);

        // Copies each stored label and then each help text, keyed by locale; HashMap iteration
        // gives no fixed locale order, and empty maps simply skip the loops.
        Iterator iter = propLabel.keySet().iterator();
        while (iter.hasNext()) {
            Locale nextLocale = (Locale) iter.next();
            String label = (String) propLabel.get(nextLocale);
            returnThis.setPropLabel(label, nextLocale);
        }
        Iterator iter1 = propHelpText.keySet().iterator();
        while (iter1.hasNext()) {
            Locale nextLocale = (Locale) iter1.next();
            String helpText = (String) propHelpText.get(nextLocale);
            returnThis.setPropHelpText(helpText, nextLocale);
        }

        return returnThis;
    }
}
