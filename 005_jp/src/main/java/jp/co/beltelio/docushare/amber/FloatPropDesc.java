package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

/**
 * A lightweight version of <code>DSFloatPropDesc</code>.  
 * This class is a placeholder used to store information about a 
 * DocuShare Float type property.     
 *
 * @see com.cymelia.docushare.property.DSFloatPropDesc
 */
public final class FloatPropDesc extends PropDesc 
{
    /**
     * A null bound means the range is open on that side. The DSFloatPropDesc copy constructor
     * produces null from the server's sentinel values, and createDSPropDesc turns null back into
     * those sentinels.
     */
    private Float minValue;
    private Float maxValue;

    /**
     * Utility for converting a float to a formatted string.
     * 
     * @param number The float value.
     * 
     * @return The string.
     * 
     */
    public static String toString(float number) {
        // Float.toString gives the shortest text that parses back to the same float, for example
        // 1.5F becomes "1.5" and 1.0E10F becomes "1.0E10".
        return Float.toString(number);
    }

    /**
     * Utility for converting a formatted string to a float.
     * 
     * @param number The String.
     * 
     * @return The value.
     */
    public static float parseFloat(String number)
    {
        // A null argument makes Float.parseFloat throw NullPointerException rather than
        // NumberFormatException, so it is not converted below and reaches the caller as is.
        try
        {
            return Float.parseFloat(number);                        
        }
        catch(NumberFormatException nfe)
        {
            // The original NumberFormatException is not attached as the cause, so only "format
            // error" reaches the caller.
            throw new IllegalArgumentException("format error");
        }
    }

    /**
     * Constructor.
     *
     * <p>The default value for this constructor is the 0.0F.
     *
     * @param name The name.
     * @param category The category.
     * @param isSystem Whether this is a system property.
     * @param isReadOnly Whether this property cannot be modified.
     * @param isRequired Whether a valid value is required for this property.
     * @param isSearchable Whether the value of this property can be used in searches.
     * @param isBasic The property's identifier type.
     * @param isVisible Whether this property is visible.
     * @param shortLabel The short, connected label.
     * @param description The description of this property.
     */
    public FloatPropDesc(String name, 
                          String category, 
                          boolean isSystem, 
                          boolean isReadOnly, 
                          boolean isRequired, 
                          boolean isSearchable,
                          boolean isBasic, 
                          boolean isVisible, 
                          String shortLabel,
                          String description)
    {
        // With no range given, the bounds are negative and positive infinity, so any non-NaN float
        // passes isValidValue. The default value is 0.0F.
        this(name, category, isSystem, isReadOnly, isRequired, isSearchable,
        isBasic, isVisible, shortLabel, description, 
        Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, new Float(
        0.0F));                
    }
    
    /**
     * Constructor.
     *
     * @param name The name.
     * @param category The category.
     * @param isSystem Whether this is a system property.
     * @param isReadOnly Whether this property cannot be modified.
     * @param isRequired Whether a valid value is required for this property.
     * @param isSearchable Whether the value of this property can be used in searches.
     * @param isBasic The property's identifier type.
     * @param isVisible Whether this property is visible.
     * @param shortLabel The short, connected label.
     * @param description The description of this property.
     * @param defaultValue The value used in the PropDesc.  
     */
    public FloatPropDesc(String name, 
                          String category, 
                          boolean isSystem, 
                          boolean isReadOnly, 
                          boolean isRequired, 
                          boolean isSearchable,
                          boolean isBasic, 
                          boolean isVisible, 
                          String shortLabel,
                          String description,
                          float defaultValue)
    {
        // The range is unbounded as in the constructor above; only the default value differs.
        this(name, category, isSystem, isReadOnly, isRequired, isSearchable,
        isBasic, isVisible, shortLabel, description, 
        Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, new Float(
        defaultValue));                
    }



    /**
     * Constructor.
     *
     * <p>No default value is set by this constructor.
     *
     * @param name The name.
     * @param category The category.
     * @param isSystem Whether this is a system property.
     * @param isReadOnly Whether this property cannot be modified.
     * @param isRequired Whether a valid value is required for this property.
     * @param isSearchable Whether the value of this property can be used in searches.
     * @param isBasic The property's identifier type.
     * @param isVisible Whether this property is visible.
     * @param shortLabel The short, connected label.
     * @param description The description of this property.
     * @param minValue The lowest value allowed for this property.
     * @param maxValue The highest value allowed for this property.
     */
    public FloatPropDesc(String name, 
                          String category, 
                          boolean isSystem, 
                          boolean isReadOnly, 
                          boolean isRequired, 
                          boolean isSearchable,                        
                          boolean isBasic, 
                          boolean isVisible, 
                          String shortLabel,
                          String description,
                          float minValue,
                          float maxValue)

    {
        // Passing a null default means setDefaultValue is never called, so the property keeps
        // whatever default the superclass starts with.
        this(name, 
             category, 
             isSystem, 
             isReadOnly, 
             isRequired, 
             isSearchable, 
             isBasic, 
             isVisible, 
             shortLabel, 
             description, 
             minValue, 
             maxValue, 
             null);
    }

    /**
     * Constructor.
     *
     * @param name The name.
     * @param category The category.
     * @param isSystem Whether this is a system property.
     * @param isReadOnly Whether this property cannot be modified.
     * @param isRequired Whether a valid value is required for this property.
     * @param isSearchable Whether the value of this property can be used in searches.
     * @param isBasic The property's identifier type.
     * @param isVisible Whether this property is visible.
     * @param shortLabel The short, connected label.
     * @param description The description of this property.
     * @param minValue The lowest value allowed for this property.
     * @param maxValue The highest value allowed for this property.
     * @param defaultValue The value used in the PropDesc. 
     */
    public FloatPropDesc(String name, 
                         String category, 
                         boolean isSystem, 
                         boolean isReadOnly, 
                         boolean isRequired, 
                         boolean isSearchable, 
                         boolean isBasic, 
                         boolean isVisible, 
                         String shortLabel,
                         String description,
                         float minValue,
                         float maxValue,
                         float defaultValue)
    {
        // The primitive default is boxed so that it goes through the private constructor, which
        // swaps reversed bounds.
        this(
             name, 
             category, 
             isSystem, 
             isReadOnly, 
             isRequired,                         
             isSearchable,
             isBasic, 
             isVisible, 
             shortLabel, 
             description, 
             minValue, 
             maxValue, 
             new Float(defaultValue)
            );            
    }
    

    /**
     * Constructor.
     *
     * @param name The name of this property.
     * @param category The category of the property.
     * @param isSystem Whether the property is a system property.
     * @param isReadOnly Whether the property is read-only.
     * @param isRequired Whether the property must have a value in order to be valid.
     * @param isSearchable Whether the value of this property can be used in searches.
     * @param isBasic Whether this is one of the 'basic' DocuShare properties.
     * @param isVisible Whether the property is visible.
     * @param shortLabel The short, connected label.
     * @param description The description.
     * @param minValue The minimum value allowed for this property.
     * @param maxValue The maximum value allowed for this property.
     * @param defaultValue The value used in the PropDesc. 
     */
    public FloatPropDesc(String name, 
                          String category, 
                          boolean isSystem, 
                          boolean isReadOnly, 
                          boolean isRequired, 
                          boolean isSearchable,                           
                          boolean isBasic, 
                          boolean isVisible, 
                          String shortLabel,
                          String description,
                          Float minValue,
                          Float maxValue,
                          Float defaultValue)       
    {
        // 2 is the float property type
        super(2, 
            name, 
            category, 
            isSystem, 
            isReadOnly, 
            false, 
            isRequired, 
            isSearchable, 
            isBasic, 
            isVisible, 
            shortLabel, 
            description);
        // Unlike the private constructor, this one stores the bounds exactly as given, without
        // swapping them when min is greater than max. A null bound is kept as null.
        this.minValue = minValue;
        this.maxValue = maxValue;
        
        // A null default leaves the superclass default untouched instead of setting it to null.
        if(defaultValue != null)
        {
            setDefaultValue(defaultValue);
        }
    }    
    
    /**
     * This is the shared target of the float-bounded constructors; it is private so that the Float
     * overload stays the public choice for null arguments.
     */
    private FloatPropDesc(
         String name, 
         String category, 
         boolean isSystem, 
         boolean isReadOnly, 
         boolean isRequired, 
         boolean isSearchable,
         boolean isBasic, 
         boolean isVisible, 
         String shortLabel,
         String description,
         float minValue,
         float maxValue,
         Float defaultValue
        )
    {
        // 2 is the float property type
        super(2, 
            name, 
            category, 
            isSystem, 
            isReadOnly, 
            false, 
            isRequired, 
            isSearchable, 
            isBasic, 
            isVisible, 
            shortLabel, 
            description);

        // The bounds are ordered here, so min 10 and max 2 are stored as 2..10. If either bound is
        // NaN the comparison is false and the else branch stores them swapped.
        if(minValue <= maxValue)
        {
            this.minValue = new Float(minValue);
            this.maxValue = new Float(maxValue);
        }
        else
        {
            //just reverse them
            this.minValue = new Float(maxValue);
            this.maxValue = new Float(minValue);
        }
        
        if(defaultValue != null)
        {
            setDefaultValue(defaultValue);
        }
    }

    /**
     * Constructor.
     *
     * @param declaredClassName the declared class name.
     */                    
    public FloatPropDesc(String declaredClassName)
    {
        // 2 is the float property type
        super(2, declaredClassName);
    }
    
    /**
     * Constructor.
     *
     * @param source The property description we're copying.
     * @param session Allows us to check properties with the server.
     *
     * @exception DSException Unable to sync with server
     */
    public FloatPropDesc(DSFloatPropDesc source, DSSession session) 
    throws DSException
    {
        super(source, session);
        // The sentinels are not symmetric: an open maximum arrives as Float.MAX_VALUE, but an open
        // minimum arrives as Float.NEGATIVE_INFINITY. createDSPropDesc writes these same values
        // back, so a round trip keeps null as null.
        this.maxValue = source.getMaxValue() == Float.MAX_VALUE ? 
                        null : new Float(source.getMaxValue());
        this.minValue = 
            source.getMinValue() == Float.NEGATIVE_INFINITY ? 
            null : new Float(source.getMinValue());
    }

    /**
     * Get the lowest value allowed for this property.
     *
     * @return The lowest value allowed for this property.
     */
    public Float getMinValue() 
    {
        return minValue;
    }

    /**
     * Get the highest value allowed for this property.
     *
     * @return The highest value allowed for this property.
     */
    public Float getMaxValue() 
    {
        return maxValue;
    }
    
    /** 
     * Tells whether a proposed value fits within the min-max range.
     * 
     * A value that is not a number is always considered invalid; an
     * undefined bound leaves the range open on that side.
     *    
     * @param value The value to test.
     *
     * @return <code>true</code> if the value falls within the min-max range;
     * <code>false</code> otherwise.
     */
    @Override
    public boolean isValidValue(Object value)
    {
        if(value instanceof Number)
        {
            // Any Number is narrowed to float. A double beyond float range becomes infinity, and a
            // NaN value is rejected below.
            float test = ((Number)value).floatValue(); 
            // A null bound means the range is open on that side.
            if(!Float.isNaN(test))
            {
                // Both ends are inclusive: with a range of 2..10, both 2 and 10 pass.
                return (minValue == null || minValue <= test)
                    && (maxValue == null || test <= maxValue);
            }
        }
        return false;
    }

     /**
     * Create a DSPropDesc that is identical to this one.  This is not 
     * generally used by clients, it is used internally.
     * @return the newly created PropDesc
     */
    @Override
    public DSPropDesc createDSPropDesc() 
    {
        // Null bounds become the same sentinels the copy constructor maps back to null, namely
        // NEGATIVE_INFINITY for min and MAX_VALUE for max.
        float min;
        if(minValue == null)
        {
            min = Float.NEGATIVE_INFINITY;
        }
        else 
        {
            min = minValue.floatValue();
        }
        float max;
        if(maxValue == null)
        {
            max = Float.MAX_VALUE;
        }
        else 
        {
            max = maxValue.floatValue();
        }
        // The inherited defaultValue is cast to Float, so this path assumes only a Float default
        // was ever stored.
        if(defaultValue != null)
        {
            return new DSFloatPropDesc(
                getName(), 
                getDeclaredClassName(),
                isSystem(),
                isReadOnly(),
                isRequired(),
                isSearchable(),
                isBasicIdentifier(),
                isVisible(),
                false,
                false,
                min,
                max,
                ((Float)defaultValue).floatValue());

        }
        else 
        {
            return new DSFloatPropDesc(
                getName(), 
                getDeclaredClassName(),
                isSystem(),
                isReadOnly(),
                isRequired(),
                isSearchable(),
                isBasicIdentifier(),
                isVisible(),
                false,
                false,
                min,
                max);
            
        }
    }
}
