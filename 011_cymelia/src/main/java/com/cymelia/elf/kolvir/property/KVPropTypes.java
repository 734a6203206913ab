/*
 * Maps property type codes to lowercase names and back, and checks whether a code is known. The
 * codes are not contiguous (1–5, 10–11, 21–24 and 26), so validity is checked against the listed
 * cases, not a range. Unknown input gives "" when converting to a name and -1 when parsing a name.
 * Parsing ignores case, so stringToPropTypes("DateTime") returns 5 and propTypesToString(5)
 * returns "datetime". The class only holds static members and cannot be instantiated.
 */
package com.cymelia.elf.kolvir.property;

public final class KVPropTypes
{
    public static final int INTEGER     = 1;
    public static final int FLOAT       = 2;
    public static final int BOOLEAN     = 3;
    public static final int DATE        = 4;
    public static final int DATETIME    = 5;
    public static final int STRING      = 10;
    public static final int TEXT        = 11;
    public static final int XML         = 21;
    public static final int BIGDECIMAL  = 22;
    public static final int LONG        = 23;
    public static final int REFERENCE   = 24;
    public static final int CONTENT     = 26;


    /**
     * Any code not listed, including the -1 returned by stringToPropTypes, gives false.
     */
    public static boolean isValidType( int type )
    {
        switch( type ) {
        case INTEGER:
        case FLOAT:
        case BOOLEAN:
        case DATE:
        case DATETIME:
        case STRING:
        case TEXT:
        case XML:
        case BIGDECIMAL:
        case LONG:
        case REFERENCE:
        case CONTENT:
            return true;

        default:
            return false;
        }
    }

    /**
     * Only STRING, TEXT and XML count here; REFERENCE and CONTENT do not.
     */
    public static boolean isValidStringType( int type )
    {
        switch( type ) {
        case STRING:
        case TEXT:
        case XML:
            return true;

        default:
            return false;
        }
    }


    public static String propTypesToString( int type )
    {
        switch( type ) {
        case INTEGER:
            return "integer";

        case FLOAT:
            return "float";

        case BOOLEAN:
            return "boolean";

        case DATE:
            return "date";

        case DATETIME:
            return "datetime";

        case STRING:
            return "string";

        case TEXT:
            return "text";

        case XML:
            return "xml";

        case BIGDECIMAL:
            return "bigdecimal";

        case LONG:
            return "long";

        case REFERENCE:
            return "reference";

        case CONTENT:
            return "content";

        // Unknown codes map to the empty string, not to null.
        default:
            return "";
        }
    }


    /**
     * A null argument throws NullPointerException on the first comparison; callers should test the
     * -1 result with isValidType before use.
     */
    public static int stringToPropTypes( String type )
    {
        if ( type.equalsIgnoreCase( "integer" )) {
            return INTEGER;
        }

        if ( type.equalsIgnoreCase( "float" ) ) {
            return FLOAT;
        }

        if ( type.equalsIgnoreCase( "boolean" ) ) {
            return BOOLEAN;
        }

        if ( type.equalsIgnoreCase( "date" ) ) {
            return DATE;
        }

        if ( type.equalsIgnoreCase( "datetime" ) ) {
            return DATETIME;
        }

        if ( type.equalsIgnoreCase( "string" ) ) {
            return STRING;
        }

        if ( type.equalsIgnoreCase( "text" ) ) {
            return TEXT;
        }

        if ( type.equalsIgnoreCase( "xml" ) ) {
            return XML;
        }

        if ( type.equalsIgnoreCase( "bigdecimal" ) ) {
            return BIGDECIMAL;
        }

        if ( type.equalsIgnoreCase( "long" ) ) {
            return LONG;
        }

        if ( type.equalsIgnoreCase( "reference" ) ) {
            return REFERENCE;
        }

        if ( type.equalsIgnoreCase( "content" ) ) {
            return CONTENT;
        }

        return -1;
    }


    private KVPropTypes()
    {
        // Empty
    }
}
