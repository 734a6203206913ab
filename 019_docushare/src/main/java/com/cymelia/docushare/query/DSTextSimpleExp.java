package com.cymelia.docushare.query;

/**
 * This class representes a simple text expression that matches a literal
 * using one of the search modifiers NONE, STEM, EXACT, EXACTCASE, THESAURUS,
 * SOUNDEX or TYPO.
 */
public class DSTextSimpleExp extends DSTextPatternExp
{
	/**
	 * NONE is accepted by isValidOperator and prints like STEM.
	 */
	public static final int NONE       = 0X00;
	
    /**
     * Stem search.
     */
    public static final int STEM       = 0x01;

    /**
     * Exact search.
     */
    public static final int EXACT     = 0x02;

    /**
     * Case-sensitive exact search.
     */
    public static final int EXACTCASE = 0x03;

    /**
     * Thesaurus search.
     */
    public static final int THESAURUS = 0x04;

    /**
     * Soundex search
     */
    public static final int SOUNDEX   = 0x05;

    /**
     * Typo search with <i>errordist</i> errors of margin.    
     */
    public static final int TYPO      = 0x06;

    /**
     * Error distance for typo searching.
     */
    public int errordist = 2;

    /**
     * Non-null literal is required because the printer writes it inside the text element.
     */
    public final String literal;

    /**
     * Constructs a simple text option expression.
     *
     * @param operator the operator
     * @param literal the string to match
     * @exception NullPointerException if the literal is null
     * @exception IllegalArgumentException if the operator is not valid
     */
    public DSTextSimpleExp(int operator, String literal)
    {
        if (literal == null)
        {
            throw new NullPointerException();
        }

        if (!isValidOperator(operator))
        {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        this.operator = operator;
        this.literal = literal; 
    }

    /**
     * Constructs a simple text option expression.
     *
     * @param operator the operator
     * @param literal the string to match
     * @param errordist the maximum error distance in typo searching
     * @exception NullPointerException if the literal is null
     * @exception IllegalArgumentException if the operator is not valid
*/
    public DSTextSimpleExp(int operator, String literal, int errordist)
    {
        if (literal == null)
        {
            throw new NullPointerException();
        }

        if (!isValidOperator(operator))
        {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        
        this.operator = operator;
        this.literal = literal;
        // errordist is stored for any operator and is not range-checked; the printer uses it only
        // for TYPO.
        this.errordist = errordist; 
    }
    
    /**
     * Calls <code>visitTextSimple</code> method of <code>DSQueryVisitor</code> interface.
     *
     */
    public void accept(DSQueryVisitor visitor)
    {
        visitor.visitTextSimple(this);
    }


    // ---------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------

    private boolean isValidOperator(int operator)
    {
        switch (operator)
        {
        	case NONE:
            case STEM:
            case EXACT:
            case EXACTCASE: 
            case THESAURUS:
            case SOUNDEX:
            case TYPO:
                return true;

            default:
                return false;
        }
    }
}
