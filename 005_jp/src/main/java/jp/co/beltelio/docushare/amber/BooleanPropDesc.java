/*
 * Describes a single-valued true/false property with a display label for each state, converts
 * values to and from the exact strings "true" and "false", and builds the matching DS-library
 * descriptor. The constructors that take explicit attributes pass type code 3 to PropDesc, as does
 * the one taking only a class name. Those constructors record Boolean.FALSE when no default is
 * given. The constructor built from a DS descriptor instead sets labels derived from the property
 * name and no default. createDSPropDesc reads the stored default back, treating null as false, and
 * passes the attribute flags on without the labels.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

public final class BooleanPropDesc extends PropDesc {
    private String trueLabel;
    private String falseLabel;

    /**
     * convert to String from Boolean
     *
     * @param b True or False
     *
     * @return String true or false
     */
    public static String toString( final boolean b ) {
        // Output matches exactly what parseBoolean accepts, so parseBoolean(toString(b)) returns
        // b.
        return( b ? "true" : "false" );
    }

    /**
     * parse String to Boolean
     * if the string is true / false, then return to Boolean.
     *
     * @param b "true" or "false"
     *
     * @return boolean Boolean
     */
    public static boolean parseBoolean( final String b ) {
        // Matching is exact and case-sensitive: "TRUE" or " true" throws IllegalArgumentException,
        // and a null argument throws NullPointerException from equals.
        if( b.equals( "true" ) )
            return true;
        else if( b.equals( "false" ) )
            return false;

        throw new IllegalArgumentException( "format error" );
    }

    public BooleanPropDesc( final String name,
                            final String declaredClassName,
                            final boolean isSystem,
                            final boolean isReadOnly,
                            final boolean isRequired,
                            final boolean isSearchable,
                            final boolean isBasicIdentifier,
                            final boolean isVisible,
                            final String label,
                            final String help,
                            final String trueLabel,
                            final String falseLabel ) {
        // Delegates with a null default, which the next constructor turns into Boolean.FALSE.
        this( name, 
              declaredClassName,
              isSystem, 
              isReadOnly, 
              isRequired, 
              isSearchable, 
              isBasicIdentifier, 
              isVisible, 
              label, 
              help, 
              trueLabel, 
              falseLabel, 
              null ); // default value false
        this.trueLabel = trueLabel;
        this.falseLabel = falseLabel;
    }

    public BooleanPropDesc( final String name,
                            final String declaredClassName,
                            final boolean isSystem,
                            final boolean isReadOnly,
                            final boolean isRequired,
                            final boolean isSearchable,
                            final boolean isBasicIdentifier,
                            final boolean isVisible,
                            final String label,
                            final String help,
                            final String trueLabel,
                            final String falseLabel,
                            final Boolean defaultValue ) {
        // Type code 3 and a multi-valued flag of false are fixed for every boolean property built
        // through this constructor.
        super( 3, 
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
        this.trueLabel = trueLabel;
        this.falseLabel = falseLabel;

        // if defaultValue is null, then set default value to false
        if( defaultValue == null ) {
            setDefaultValue( Boolean.FALSE );
        } else {
            setDefaultValue( defaultValue );
        }
    }

    /**
     * Minimal form with empty labels and a false default, so createDSPropDesc always finds a
     * non-null default here.
     */
    public BooleanPropDesc( final String declaredClassName )  {
        super( 3, declaredClassName );
        trueLabel = "";
        falseLabel = "";
        setDefaultValue( Boolean.FALSE );
    }

    public BooleanPropDesc( final DSBooleanPropDesc dsBooleanPropDesc, 
                            final DSSession currentSession )
        throws DSException {
        // This constructor sets no default itself; createDSPropDesc maps a null default to false.
        super( dsBooleanPropDesc, currentSession );

        // placeholder labels built from the property name
        trueLabel = dsBooleanPropDesc.getName() + "FAKE TRUE label!!!";
        falseLabel = dsBooleanPropDesc.getName() + "FAKE FALSE label!!!";
    }

    public boolean isValidValue( final Object value ) {
        // null and strings such as "true" give false; only Boolean instances pass.
        return value instanceof Boolean;
    }

    public String getTrueLabel() {
        // Returns the label exactly as the constructor stored it, including null if a caller
        // passed null.
        return trueLabel;
    }

    public String getFalseLabel() {
        return falseLabel;
    }

    public DSPropDesc createDSPropDesc() {
        // The cast expects the stored default to be a Boolean or null.
        final Boolean defaultValueObject = ( Boolean )getDefaultValue();

        final boolean defaultValue;
        // A null default, possible after the DS-descriptor constructor, is sent as false.
        if( defaultValueObject == null ) {
            defaultValue = false;
        } else {
            defaultValue = defaultValueObject.booleanValue();
        }

        // Unlike the decimal descriptor, no multi-valued flag is passed here; the true and false
        // labels stay on this object and are not handed to the DS descriptor.
        final DSPropDesc dsPropDesc = 
            new DSBooleanPropDesc( getName(),
                                   getDeclaredClassName(),
                                   isSystem(),
                                   isReadOnly(),
                                   isRequired(),
                                   isSearchable(),
                                   isBasicIdentifier(),
                                   isVisible(),
                                   // LabelResourceID of BooleanPropDesc
                                   false,
                                   // HelpResourceID of BooleanPropDesc
                                   false,
                                   defaultValue );

        return dsPropDesc;
    }
}
