package com.cymelia.docushare.jdbc.db2base;

/**
 * A scalar function escape is used to invoke a JDBC scalar
 * function.  Each scalar function escape is similar:
 * '{' FN <function-attributes> '}'
 * Each scalar function can have from zero to three scalar 
 * function parameters.  These parameters can be either 
 * constants or the result of other escapes.
 *
 * This class provides the ability to retrieve the function-name.
 * It also provides the ability to determine the number of parameters
 * that exist and get each one of them in turn.
 *
 * Note that this class is generally applicable but the scalar function
 * name list is specific to these JDBC drivers.
 *
 */
public class BaseFunctionEscape extends BaseEscapeParameterList
{

    private static String footprint = "$Revision:   3.6.4.0  $";

    /**
	 * <b>scalarFunctionNames</b> is a list of valid JDBC scalar
	 * function names.
	 */
    protected static String[] scalarFunctionNames = 
	/**************** Array of Function Call Keywords Supported **************/
	{
		
		"ABS", 
		"ACOS",                  
		"ASCII",                 
		"ASIN",                  
		"ATAN",
		"ATAN2",                 
		"BIT_LENGTH", 
		"CEILING",               
		"CHAR",
		"CHAR_LENGTH",           
		"CHARACTER_LENGTH", 
		"CONCAT",                
		"CONVERT", 
		"COS",                   
		"COT",                   
		"CURDATE", 
		"CURRENT_DATE", 
		"CURRENT_TIME", 
		"CURRENT_TIMESTAMP", 
		"CURTIME", 
		"DATABASE", 
		"DAYNAME", 
		"DAYOFMONTH", 
    "DAYOFWEEK", 
		"DAYOFYEAR", 
    "DEGREES", 
		"DIFFERENCE", 
		"EXP",                   
		"EXTRACT", 
		"FLOOR",                 
		"HOUR", 
		"IFNULL", 
		"INSERT", 
		"LCASE", 
		"LEFT",                  
		"LENGTH",
    "LOCATE", 
		"LOG",                   
		"LOG10", 
		"LTRIM",                 
		"MINUTE", 
		"MOD",					 
		"MONTH", 
		"MONTHNAME", 
		"NOW", 
		"OCTET_LENGTH", 
		"PI", 
		"POSITION", 
		"POWER", 
		"QUARTER", 
		"RADIANS", 
		"RAND", 
		"REPEAT", 
		"REPLACE", 
		"RIGHT",                 
    "ROUND",
		"RTRIM", 
		"SECOND", 
		"SIGN", 
		"SIN", 
		"SOUNDEX", 
		"SPACE", 
		"SQRT", 
		"SUBSTRING", 
		"TAN", 
		"TIMESTAMPADD", 
		"TIMESTAMPDIFF", 
    "TRUNCATE",
		"UCASE",
		"USER",                  
		"WEEK",                  
		"YEAR"  ,
		"ATANH",
		"COSH",
		"SINH",
		"TANH"
    
	};
	/**************** End of Array of Function Call Keywords Supported **************/
	/**
	 * Constant denoting no scalar function.
	 */
    public final	static 	int NONE				= -1;
	/**
	 * Constant denoting ABS scalar function.
	 */
	public final	static	int ABS 				=	0;
	/**
	 * Constant denoting ACOS scalar function.
	 */
	public final	static	int ACOS 				=	1;
	/**
	 * Constant denoting ASCII scalar function.
	 */
	public final	static	int ASCII 				=	2;
	/**
	 * Constant denoting ASIN scalar function.
	 */
	public final	static	int ASIN 				=	3;
	/**
	 * Constant denoting ATAN scalar function.
	 */
	public final	static	int ATAN 				=	4;
	/**
	 * Constant denoting ATAN2 scalar function.
	 */
	public final	static	int ATAN2 				=	5;
	/**
	 * Constant denoting BIT_LENGTH scalar function.
	 */
	public final	static	int BIT_LENGTH 			=	6;
	/**
	 * Constant denoting CEILING scalar function.
	 */
	public final	static	int CEILING 			=	7;
	/**
	 * Constant denoting CHAR scalar function.
	 */
	public final	static	int CHAR 				=	8;
	/**
	 * Constant denoting CHAR_LENGTH scalar function.
	 */
	public final	static	int CHAR_LENGTH 		=	9;
	/**
	 * Constant denoting CHARACTER_LENGTH scalar function.
	 */
	public final	static	int CHARACTER_LENGTH 	= 	10;
	/**
	 * Constant denoting CONCAT scalar function.
	 */
	public final	static	int CONCAT 				=	11;
	/**
	 * Constant denoting CONVERT scalar function.
	 */
	public final	static	int CONVERT 			=	12;
	/**
	 * Constant denoting COS scalar function.
	 */
	public final	static	int COS 				=	13;
	/**
	 * Constant denoting COT scalar function.
	 */
	public final	static	int COT 				=	14;
	/**
	 * Constant denoting CURDATE scalar function.
	 */
	public final	static	int CURDATE 			=	15;
	/**
	 * Constant denoting CURRENT_DATE scalar function.
	 */
	public final	static	int CURRENT_DATE 		=	16;
	/**
	 * Constant denoting CURRENT_TIME scalar function.
	 */
	public final	static	int CURRENT_TIME 		=	17;
	/**
	 * Constant denoting CURRENT_TIMESTAMP scalar function.
	 */
	public final	static	int CURRENT_TIMESTAMP 	=	18;
	/**
	 * Constant denoting CURTIME scalar function.
	 */
	public final	static	int CURTIME 			=	19;
	/**
	 * Constant denoting DATABASE scalar function.
	 */
	public final	static	int DATABASE 			=	20;
	/**
	 * Constant denoting DAYNAME scalar function.
	 */
	public final	static	int DAYNAME 			=	21;
	/**
	 * Constant denoting DAYOFMONTH scalar function.
	 */
	public final	static	int DAYOFMONTH 			=	22;
	/**
	 * Constant denoting DAYOFWEEK scalar function.
	 */
	public final	static	int DAYOFWEEK  			=	23;
	/**
	 * Constant denoting DAYOFYEAR scalar function.
	 */
	public final	static	int DAYOFYEAR 			=	24;
    /**
     * Constant denoting DEGREES scalar function.
     */
    public final	static	int DEGREES        	=	25;
	/**
	 * Constant denoting DIFFERENCE scalar function.
	 */
	public final	static	int DIFFERENCE 			=	26;
	/**
	 * Constant denoting EXP scalar function.
	 */
	public final	static	int EXP 				=	27;
	/**
	 * Constant denoting EXTRACT scalar function.
	 */
	public final	static	int EXTRACT 			=	28;
	/**
	 * Constant denoting FLOOR scalar function.
	 */
	public final	static	int FLOOR 				=	29;
	/**
	 * Constant denoting HOUR scalar function.
	 */
	public final	static	int HOUR 				=	30;
	/**
	 * Constant denoting IFNULL scalar function.
	 */
	public final	static	int IFNULL 				=	31;
	/**
	 * Constant denoting INSERT scalar function.
	 */
	public final	static	int INSERT				=	32;
	/**
	 * Constant denoting LCASE scalar function.
	 */
	public final	static	int LCASE 				=	33;
	/**
	 * Constant denoting LEFT scalar function.
	 */
	public final	static	int LEFT				=	34;
  	/**
	 * Constant denoting LENGTH scalar function.
	 */
	public final	static	int LENGTH				=	35;
  	/**
	 * Constant denoting LOCATE scalar function.
	 */
	public final	static	int LOCATE 				=	36;
	/**
	 * Constant denoting LOG scalar function.
	 */
	public final	static	int LOG 				=	37;
	/**
	 * Constant denoting LOG10 scalar function.
	 */
	public final	static	int LOG10 				=	38;
	/**
	 * Constant denoting LTRIM scalar function.
	 */
	public final	static	int LTRIM				=	39;
	/**
	 * Constant denoting MINUTE scalar function.
	 */
	public final	static	int MINUTE 				=	40;
	/**
	 * Constant denoting MOD scalar function.
	 */
	public final	static	int MOD					=	41;
	/**
	 * Constant denoting MONTH scalar function.
	 */
	public final	static	int MONTH 				=	42;
	/**
	 * Constant denoting MONTHNAME scalar function.
	 */
	public final	static	int MONTHNAME  			=	43;
	/**
	 * Constant denoting NOW scalar function.
	 */
	public final	static	int NOW 				=	44;
	/**
	 * Constant denoting OCTET_LENGTH scalar function.
	 */
	public final	static	int OCTET_LENGTH 		=	45;
	/**
	 * Constant denoting PI scalar function.
	 */
	public final	static	int PI 					=	46;
	/**
	 * Constant denoting POSITION scalar function.
	 */
	public final	static	int POSITION 			=	47;
	/**
	 * Constant denoting POWER scalar function.
	 */
	public final	static	int POWER 				=	48;
	/**
	 * Constant denoting QUARTER scalar function.
	 */
	public final	static	int QUARTER 			=	49;
    /**
	 * Constant denoting RADIANS scalar function.
	 */
	public final	static	int RADIANS 			=	50;
	/**
	 * Constant denoting RAND scalar function.
	 */
	public final	static	int RAND 				=	51;
	/**
	 * Constant denoting REPEAT scalar function.
	 */
	public final	static	int REPEAT 				=	52;
	/**
	 * Constant denoting REPLACE scalar function.
	 */
	public final	static	int REPLACE 			=	53;
	/**
	 * Constant denoting RIGHT scalar function.
	 */
	public final	static	int RIGHT				=	54;
    /**
	 * Constant denoting ROUND scalar function.
	 */
	public final	static	int ROUND 				=	55;
	/**
	 * Constant denoting RTRIM scalar function.
	 */
	public final	static	int RTRIM				=	56;
	/**
	 * Constant denoting SECOND scalar function.
	 */
	public final	static	int SECOND 				=	57;
	/**
	 * Constant denoting SIGN scalar function.
	 */
	public final	static	int SIGN 				=	58;
	/**
	 * Constant denoting SIN scalar function.
	 */
	public final	static	int SIN 				=	59;
	/**
	 * Constant denoting SOUNDEX scalar function.
	 */
	public final	static	int SOUNDEX 			=	60;
	/**
	 * Constant denoting SPACE scalar function.
	 */
	public final	static	int SPACE 				=	61;
	/**
	 * Constant denoting SQRT scalar function.
	 */
	public final	static	int SQRT 				=	62;
	/**
	 * Constant denoting SUBSTRING scalar function.
	 */
	public final	static	int SUBSTRING 			=	63;
	/**
	 * Constant denoting TAN scalar function.
	 */
	public final	static	int TAN 				=	64;
	/**
	 * Constant denoting TIMESTAMPADD scalar function.
	 */
	public final	static	int TIMESTAMPADD		=	65;
	/**
	 * Constant denoting TIMESTAMPDIFF scalar function.
	 */
	public final	static	int TIMESTAMPDIFF 		=	66;
    /**
     * Constant denoting TRUNCATE scalar function.
     */
    public final	static	int TRUNCATE        =	67;	
    /**
     * Constant denoting UCASE scalar function.
     */
    public final	static	int UCASE           =	68;
    /**
     * Constant denoting USER scalar function.
     */
    public final	static	int USER            =	69;
	/**
	 * Constant denoting WEEK scalar function.
	 */
	public final	static	int WEEK			=	70;
	/**
	 * Constant denoting YEAR scalar function.
	 */
	public final static	int YEAR  	                	=	71;     
	
	/**
     * Constant denoting ATANH scalar function.
     */
    public final static int ATANH                         =       72;
	/**
     * Constant denoting COSH scalar function.
     */
	public final static int COSH                          =       73;
	/**
     * Constant denoting SINH scalar function.
     */
	public final static int SINH                          =       74;
	/**
     * Constant denoting TANH scalar function.
     */
	public final static int TANH                          =       75;

	/**
	 * Creates a new <code>BaseFunctionEscape</code> instance.
	 * Parameters to the exception will be mapped to the 
	 * correct sub-classed exceptions message.
	 *
	 * @param root The root of this Scalar Function Escape.
	 * @param baseExceptions The subclass of BaseExceptions that is appropriate 
	 * to the JDBC driver creating the scalar function escape.
	 */
    public BaseFunctionEscape(BaseSQLTreeNode root, BaseExceptions baseExceptions) {
	// The escape tree and the exception generator are handled by the superclass.
	super(root, baseExceptions);
    }

    /**
	 * Returns the constant representing the function type of this
	 * escape if valid, -1 otherwise.
	 * 
	 * @return The function type.
	 */
    protected static int validateScalarFunctionName(String functionName) {
	// The search is linear and ignores case, so "abs" and "ABS" both give 0. The first match wins,
	// and a null name throws NullPointerException.
	int index= -1;
	for(int i=0; i<scalarFunctionNames.length; i++) {
	    if(functionName.equalsIgnoreCase(scalarFunctionNames[i])) {
		index=i;
		break;
	    } 
	}
      
	return index;
    }
    
    /**
	 * Returns the token type of the function. 
	 * This "function type" defines the type of scalar function.
	 * 
	 * @return The function token type in an integer form.
	 */
    public final int getFunctionType() {
	//Functionescape node Functions '(' functionname '(' paramaterlist ')' ')' '}'
	BaseSQLTreeNode functionName =escapeRoot.leftMostChild().getRightSibling().getRightSibling();
	// Expects the tree layout escape start, FN, function name; the third child holds the name, and
	// a tree with fewer children throws NullPointerException.
	return functionName.type;	
    }
    
    /**
	 * Returns the token value of the function. 
	 * 
	 * @return The function name (text).
	 */
    public final String getFunctionTypeText() {
	BaseSQLTreeNode functionName =escapeRoot.leftMostChild().getRightSibling().getRightSibling();
	return functionName.value;
    }

    /**
	 * Returns a copy of the current function escape clause. This
	 * is returned as a string with the escape flags removed.
	 * For example, if the original text was:
	 *  {fn toupper('dude')}
	 *  this method will return:
	 *  toupper('dude')
	 * 
	 * @return A copy of the function with the curly braces ({}) removed. 
	 */ 
    public final String getFunctionText() {
		// The braces and the FN keyword are dropped. Parameter text comes from the superclass as
		// it is, so nested escapes appear as that method renders them.
		StringBuffer buffer = new StringBuffer();
		buffer.append(getFunctionTypeText());
		buffer.append("(");
		buffer.append(getAllParameters());
		buffer.append(")");
		return buffer.toString();
    }
    
    /**
	 * Constructs the pointer to the Left most node in the current
	 * function escape clause. This information is required by super class 
	 * and so it makes this function to construct such information.
	 * 
	 */ 
   void setLeftmostparameter()
    {
	// The walk goes start token, FN, name, parameter list, first parameter. The superclass
	// iterates parameters from this node, so a change in the tree layout breaks parameter access.
	leftmostParameter = escapeRoot.leftMostChild(); //ESCAPE_START
	leftmostParameter = leftmostParameter.getRightSibling(); //FN
	leftmostParameter = leftmostParameter.getRightSibling(); //function name
	leftmostParameter = leftmostParameter.getRightSibling(); //function params
	leftmostParameter = leftmostParameter.leftMostChild(); //paramater
 
    }
}
