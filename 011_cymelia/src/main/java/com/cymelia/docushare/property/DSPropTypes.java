package com.cymelia.docushare.property;

//---------------------------------------------------------------------------
/**
 * High level class definition for property types.  This class contains 
 * the ordered, fixed types of valid property objects.
 *
 */

public final class DSPropTypes
{

 //-------------------------------------------------------------------------
 // Static values

  public static final int INTEGER     = 1;
  public static final int FLOAT       = 2;
  public static final int BOOLEAN     = 3;
  public static final int DATE        = 4;

  /**
   * The numbers are grouped by kind: scalar types from 1, string types from 10 and other types
   * from 20. isValidStringType relies on the 10 to 16 block being exactly the string types.
   */
  public static final int STRING   = 10;
  public static final int TEXT     = 11;
  public static final int TITLE    = 12;
  public static final int PASSWORD = 13;
  public static final int EMAIL    = 14;
  public static final int URL      = 15;
  public static final int LDAP     = 16;

  public static final int MENU = 20;
  public static final int XML = 21;
  public static final int BIGDECIMAL = 22;
  public static final int LONG = 23;


 //***************************************
 // constructor
 //***************************************

  private DSPropTypes()
  { // private constructor
  }



 //***************************************
 // public methods
 //***************************************



 //-------------------------------------------------------------------------
 //  isValidType
 //-------------------------------------------------------------------------
 /**
  * Validates the given type.
  *
  * @param type    the type to validate
  * @return        true if type is valid
  */

  static public boolean isValidType(
    int type)
  {
    // Accepts only the fifteen constants declared above. Any other int, including 0, 5 or -1, is
    // rejected.
    switch(type)
    {
      case INTEGER :
      case FLOAT :
      case BOOLEAN :
      case DATE :
      case STRING :
      case TEXT :
      case TITLE :
      case PASSWORD :
      case EMAIL :
      case URL :
      case LDAP :
      case MENU :
      case XML :
      case BIGDECIMAL :
      case LONG :

        return true;

      default :    // fail
        break;

    }
    return false;
  }

  //-------------------------------------------------------------------------
  //  isValidStringType
  //-------------------------------------------------------------------------
  /**
   * Validates the given string type.
   *
   * @param type    the type to validate
   * @return        true if type is valid
   */

  static public boolean isValidStringType(
    int type)
  {
    // Only the seven types from 10 to 16 count as string types. MENU, XML and the numeric, boolean
    // and date types are rejected even though they are valid property types.
    switch(type)
    {
      case STRING :
      case TEXT :
      case TITLE :
      case PASSWORD :
      case EMAIL :
      case URL :
      case LDAP :
        return true;

      default :    // fail
          break;

      }
      return false;
    }

    //-------------------------------------------------------------------------
    //  propTypesToString
    //-------------------------------------------------------------------------
    /**
     * returns the given propTypes type as a string.
     *
     * @param type    one of the property types
     * @return        a string representing the type
     */
    static public String propTypesToString(
          int type)
    {
      // Returns the same lowercase names that stringToPropTypes accepts, so a valid type survives
      // a round trip through the two methods.
      switch(type)
      {
        case INTEGER:
          return "integer";
        case FLOAT:
          return "float";
        case BOOLEAN:
          return "boolean";
        case DATE:
          return "date";
        case STRING:
          return "string";
        case TEXT:
          return "text";
        case TITLE:
          return "title";
        case PASSWORD:
          return "password";
        case EMAIL:
          return "email";
        case URL:
          return "url";
        case LDAP:
          return "ldap";
        case MENU:
          return "menu";
        case XML:
          return "xml";
        case BIGDECIMAL:
          return "bigdecimal";
        case LONG:
          return "long";
        default:
          // An unknown type maps to the empty string rather than throwing.
          return "";
      }
    }

    //-------------------------------------------------------------------------
    //  stringToPropTypes
    //-------------------------------------------------------------------------
    /**
     * returns the given string as one of the property types.
     *
     * @param type    the string representing the type
     * @return        one of the property types, or -1 if the
     *                string does not represent a type.
     */
    static public int stringToPropTypes(
          String type)
    {
      // Matching ignores case, so "Integer" and "INTEGER" both give INTEGER. A null argument
      // throws a NullPointerException from the first call.
      if(type.equalsIgnoreCase("integer"))
        return INTEGER;
      if(type.equalsIgnoreCase("float"))
        return FLOAT;
      if(type.equalsIgnoreCase("boolean"))
        return BOOLEAN;
      if(type.equalsIgnoreCase("date"))
        return DATE;
      if(type.equalsIgnoreCase("string"))
        return STRING;
      if(type.equalsIgnoreCase("text"))
        return TEXT;
      if(type.equalsIgnoreCase("title"))
        return TITLE;
      if(type.equalsIgnoreCase("password"))
        return PASSWORD;
      if(type.equalsIgnoreCase("email"))
        return EMAIL;
      if(type.equalsIgnoreCase("url"))
        return URL;
      if(type.equalsIgnoreCase("ldap"))
        return LDAP;
      if(type.equalsIgnoreCase("menu"))
        return MENU;
      if(type.equalsIgnoreCase("xml"))
        return XML;
      if(type.equalsIgnoreCase("bigdecimal"))
        return BIGDECIMAL;
      if(type.equalsIgnoreCase("long"))
        return LONG;

      // -1 is not one of the type constants, so callers can tell a failed lookup apart with
      // isValidType.
      return -1;
    }

 //-------------------------------------------------------------------------
}



// ---------------------   End of DSPropTypes.java   -------------------------
