package jp.co.beltelio.docushare.amber.object.attribute;

/**
 * Names for property types and their mapping to numeric type ids.
 */
public class VDFAttributeTypes
{
    /**
        Unformatted property value is a java.lang.String
    */
    static public final String STRING = "String";

    /**
        Unformatted property value is a java.lang.String
    */    
    static public final String TEXT = "Text";

    /**
        Unformatted property value is a java.lang.String
    */    
    static public final String XML = "Xml";
    
    /**
        Unformatted property value is a java.lang.Boolean
        <code>true</code> or <code>false</code>
    */    
    static public final String BOOLEAN = "Boolean";

    /**
        Unformatted property value is a java.lang.String
        this refers to an integer, which refers to indexing
        a list of strings.
    */
    static public final String MENU = "Menu";
    
    /**
        Unformatted property value is a java.util.Date
    */
    static public final String DATE = "Date";
    
    /**
     * Has no entry in types, so getTypeId("Time") returns -1.
     */
    static public final String TIME = "Time";

    /**
        Unformatted property value is a java.lang.Integer
    */
    static public final String INTEGER = "Integer";

    /**
        Unformatted property value is a java.lang.Float
    */
    static public final String FLOAT = "Float";

    /**
        Unformatted property value is a java.lang.String
    */
    static public final String EMAIL = "Email";

    /**
        Unformatted property value is a java.lang.String
    */
    static public final String URL = "URL";
    
    /**
        Unformatted property value is a java.lang.String
    */
    static public final String LDAP = "LDAP";

    /**
        Unformatted property value is a java.lang.String
    */    
    static public final String PASSWORD = "Password";

    /**
        Unformatted property value is a java.math.BigDecimal
    */
    static public final String BIGDECIMAL = "BigDecimal";

    /**
        Unformatted property value is a java.lang.Long
    */
    static public final String LONG = "Long";
    
    
    public static class PropType {

        public int id;
        public String name;

        public PropType (int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * BIGDECIMAL (22) and LONG (23) appear twice; lookups stop at the first match, so the repeats
     * are never reached. Boolean's id 3 is also hardcoded in VDFBooleanSimpleAttribute.
     */
    public static final PropType[] types= {
        new PropType(10,STRING),
        new PropType(11,TEXT),
        new PropType(21,XML),
        new PropType(3,BOOLEAN),
        new PropType(20,MENU),
        new PropType(4,DATE),
        new PropType(1,INTEGER),
        new PropType(23, LONG),
        new PropType(22, BIGDECIMAL),
        new PropType(2,FLOAT),
        new PropType(14,EMAIL),
        new PropType(15,URL),
        new PropType(16,LDAP),
        new PropType(13,PASSWORD),
        new PropType(22,BIGDECIMAL),
        new PropType(23,LONG) };

    /**
     * Linear scan; an unlisted id yields "unknown" rather than null.
     */
    public static String getTypeName (int propType) {
        for (int i=0; i<types.length; i++) {
            if (types[i].id == propType)
                return types[i].name;
        }
        return "unknown";
    }

    /**
     * Case sensitive; an unlisted name yields -1.
     */
    public static int getTypeId(String propType) {
        for (int i=0; i<types.length; i++)
            if (types[i].name.equals(propType))
                return types[i].id;
        return -1;
    }
}
