/*
 * Describes a single-valued decimal property with a limit on total digits (precision) and on
 * fractional digits (scale), and turns it into the DS-library descriptor. The shorter constructors
 * fill in type code 22, precision 30 and scale 2, and the forms without limits also add a zero
 * default. All of these shorter constructors funnel into the full int-based constructor, which
 * passes a fixed multi-valued flag of false to PropDesc and stores the limits. isValidValue checks
 * candidate values against the stored limits. createDSPropDesc builds the DS-side descriptor,
 * first replacing any zero limit with 30 or 2.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.math.BigDecimal;

public final class BigDecimalPropDesc extends PropDesc {
    /**
     * Fixed so that serialized instances keep the same stream identifier after the class is
     * recompiled; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * convert to String from BigDecimal
     *
     * @param val the specified BigDecimal
     *
     * @return the String formatted
     */
    public static String toString( final BigDecimal val ) {
        // Uses BigDecimal.toString, which can produce exponent notation, e.g. new
        // BigDecimal("1E+3") prints as 1E+3; a null argument throws NullPointerException.
        return val.toString();
    }

    /**
     * The specified String convert to BigDecimal format
     *
     * @param val the specified String formatted
     *
     * @return the converted object
     */
    public static BigDecimal parseBigDecimal( final String val ) {
        // Text BigDecimal cannot parse, such as "1,5" or "abc", is reported as
        // IllegalArgumentException("format error") without the original exception as its cause; a
        // null string throws NullPointerException from the BigDecimal constructor, which this
        // catch does not cover.
        try {
            return new BigDecimal( val );
        } catch( final NumberFormatException nfe ) {
            throw new IllegalArgumentException( "format error" );
        }
    }

    // precision (total digits) and scale (decimal digits) have
    // default values of 30 and 2
    private int precision = 0;
    /**
     * Stays 0 until a constructor sets it; constructors given explicit limits store them
     * unchecked, so a 0 from the two-argument constructor or from a caller remains until
     * createDSPropDesc replaces it.
     */
    private int scale = 0;

    public BigDecimalPropDesc( final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help ) {
        // Short form with type code 22, precision 30, scale 2 and a default of zero, so a
        // descriptor built this way always has a non-null default.
        this( 22, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              30, // default precision
              2, // default scale
              new BigDecimal( 0 ) );
    }

    /**
     * Same limits as above but with the caller's default; a null default leaves no default set,
     * because the full constructor calls setDefaultValue only for non-null values.
     */
    public BigDecimalPropDesc( final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final BigDecimal defaultValue ) {
        this( 22, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              30, // default precision
              2, // default scale
              defaultValue );
    }

    /**
     * Caller-chosen limits with a null default, so unlike the forms that take no limits, no zero
     * default is recorded.
     */
    public BigDecimalPropDesc( final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final int precision,
                               final int scale ) {
        this( 22, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              precision, 
              scale, 
              null );
    }

    /**
     * Caller-chosen limits and default, with only the type code fixed at 22.
     */
    public BigDecimalPropDesc( final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final int precision,
                               final int scale,
                               final BigDecimal defaultValue ) {
        this( 22, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              precision, 
              scale, 
              defaultValue );
    }

    /**
     * Like the first constructor, but the caller picks the type code passed to PropDesc.
     */
    public BigDecimalPropDesc( final int propDescType,
                               final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help ) {
        this( propDescType, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              30, // default precision
              2, // default scale
              new BigDecimal( 0 ) );
    }

    /**
     * Caller-chosen type code and default with the 30/2 limits.
     */
    public BigDecimalPropDesc( final int propDescType,
                               final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final BigDecimal defaultValue ) {
        this( propDescType, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              30, // default precision
              2, // default scale
              defaultValue );
    }

    /**
     * Caller-chosen type code and limits; the default is left unset, as in the other limit-taking
     * form without a default.
     */
    public BigDecimalPropDesc( final int propDescType,
                               final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final int precision,
                               final int scale ) {
        this( propDescType, 
              name, 
              declaredClassName, 
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              precision, 
              scale, 
              null );
    }

    /**
     * All seven shorter constructors end here; the multi-valued flag handed to PropDesc is always
     * false.
     */
    public BigDecimalPropDesc( final int propDescType,
                               final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final int precision,
                               final int scale,
                               final BigDecimal defaultValue ) {
        super( propDescType, 
               name, 
               declaredClassName, 
               isSystem, 
               isReadOnly, 
               false, // multi-valued
               isRequired, 
               isSearchable, 
               isBasicIdentifier, 
               isVisible, 
               label, 
               help );

        // Stored without range checks: zero or negative values are kept as given, and a scale
        // larger than the precision is not rejected.
        this.precision = precision;
        this.scale = scale;

        // A null default skips setDefaultValue, so this class records no default in that case.
        if( defaultValue != null )  {
            setDefaultValue( defaultValue );
        }
    }

    /**
     * Boxed variant for callers holding Integer limits; none of the other constructors reach it. A
     * null precision or scale throws NullPointerException on unboxing below, after the PropDesc
     * part has already been built.
     */
    public BigDecimalPropDesc( final int propDescType,
                               final String name,
                               final String declaredClassName,
                               final boolean isSystem,
                               final boolean isReadOnly,
                               final boolean isRequired,
                               final boolean isSearchable,
                               final boolean isBasicIdentifier,
                               final boolean isVisible,
                               final String label,
                               final String help,
                               final Integer precision,
                               final Integer scale,
                               final BigDecimal defaultValue ) {
        super( propDescType, 
               name, 
               declaredClassName, 
               isSystem, 
               isReadOnly, 
               false, // multi-valued
               isRequired, 
               isSearchable, 
               isBasicIdentifier, 
               isVisible, 
               label, 
               help );

        this.precision = precision.intValue();
        this.scale = scale.intValue();

        if( defaultValue != null )  {
            setDefaultValue( defaultValue );
        }
    }

    /**
     * Leaves precision and scale at 0 and sets no default, so isValidValue rejects every value
     * until createDSPropDesc fills in 30 and 2.
     */
    public BigDecimalPropDesc( final int propDescType,
                               final String declaredClassName )  {
        super( propDescType, declaredClassName );
    }

    public BigDecimalPropDesc( final DSBigDecimalPropDesc dsDateTimePropDesc, 
                               final DSSession session )
        throws DSException {
        // The superclass constructor receives the DS descriptor and session; this constructor then
        // reads only precision and scale from the descriptor.
        super( dsDateTimePropDesc, session );

        // zero values fall back to the defaults
        precision = 
            ( dsDateTimePropDesc.getPrecision() == 0 ? 
              30 :
              dsDateTimePropDesc.getPrecision() );
        
        // Example: a DS descriptor with precision 10 and scale 0 yields precision 10 and scale 2,
        // so a stored scale of 0 cannot survive this path.
        scale = 
            ( dsDateTimePropDesc.getScale() == 0 ? 
              2 :
              dsDateTimePropDesc.getScale() );        
    }

    /**
     * @return the valid DigitLength
     */
    public Integer getPrecision() {
        // Boxed copy of the field; after createDSPropDesc has run, a former 0 reads as 30.
        return Integer.valueOf( precision );
    }

    /**
     * @return the valid fraction digit length
     */
    public Integer getScale() {
        // Boxed copy of the field; after createDSPropDesc has run, a former 0 reads as 2.
        return Integer.valueOf( scale );
    }

    /**
     * return true when the value is a BigDecimal whose precision and scale
     * are within the limits of this property
     *
     * @param value this property object
     *
     * @return true if valid
     */
    public boolean isValidValue( final Object value ) {
        // Both comparisons are inclusive, so with precision 30 and scale 2 the values 1.5 and 1.25
        // pass but 1.255 (scale 3) fails; null or any non-BigDecimal gives false.
        if( value instanceof BigDecimal &&
            ( ( ( BigDecimal )value ).precision() <= precision ) &&
            ( ( ( BigDecimal )value ).scale()     <= scale ) ) {
            // Negative scales pass the scale check: new BigDecimal("1E+3") has precision 1 and
            // scale -3, so it is accepted under the 30/2 limits.
            return true;
        } else {
            // Also reached for every value while precision is still 0, since
            // BigDecimal.precision() is never below 1.
            return false;
        }
    }

    public DSPropDesc createDSPropDesc() {
        // This changes the stored fields, not just the values sent on, so getPrecision and
        // isValidValue also see 30 from here on; a descriptor from the two-argument constructor
        // starts accepting values only after this call.
        if( precision == 0 ) {
            precision = 30;
        }

        // Same rule for scale: a caller who passed scale 0 on purpose ends up with 2, e.g.
        // precision 5 and scale 0 become 5 and 2.
        if( scale     == 0 ) {
            scale     = 2;
        }

        // The label and help resource flags are sent as false. The default is cast to BigDecimal,
        // so it has to be a BigDecimal or null when this runs, or a ClassCastException is thrown.
        DSPropDesc dsPropDesc = new DSBigDecimalPropDesc( getName(),
                                                          getDeclaredClassName(),
                                                          isSystem(),
                                                          isReadOnly(),
                                                          isMultiValued(),
                                                          isRequired(),
                                                          isSearchable(),
                                                          isBasicIdentifier(),
                                                          isVisible(),
                                                          // LabelResourceID of BigDecimalPropDesc
                                                          false,
                                                          // HelpResourceID of BigDecimalPropDesc
                                                          false,
                                                          precision,
                                                          scale,
                                                          ( BigDecimal )defaultValue,
                                                          false,
                                                          false );

        return dsPropDesc;
    }
}
