package com.cymelia.docushare.query;

/**
 * This class representes a DocuShare-specific extension to the DAV-compliant
 * query syntax. It is a basic, non-full-text query that allows simple string
 * matching on a specific property.
 *
 * @tag docushare
 */
public class DSTextMatchExp extends DSQueryExp
{
    /**
     * Does property contain string?
     */
    public static final int CONTAINS = 0x01;

    /**
     * Does property match string?
     */
    public static final int MATCHES = 0x02;

    /**
     * Is property in string
     */
    public static final int IN = 0x03;


    public final String propname;
    public final DSTextPatternExp textExpression;

    /**
     * Constructs a text match expression.
     *
     * @param operator the operator
     * @param propname the name of the property used in the expression
     * @param expression the text pattern expression
     * @exception NullPointerException if expression is null
     * @exception IllegalArgumentException if the operator is not valid
     */
    public DSTextMatchExp(int operator, String propname,
                          DSTextPatternExp expression)
    {
        // propname is not checked and may be null; the printer then writes an empty property name.
        if (expression == null)
        {
            throw new NullPointerException();
        }

        // operator is inherited from DSQueryExp and set only after validation, so an invalid value
        // never reaches it.
        if (!isValidOperator(operator))
        {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        this.operator = operator;
        this.propname = propname;
        this.textExpression = expression;
    }

    /**
     * Calls <code>visitTextMatch</code> method of <code>DSQueryVisitor</code> interface.
     *
     */
    public void accept(DSQueryVisitor visitor)
    {
        visitor.visitTextMatch(this);
    }


    // ---------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------

    private boolean isValidOperator(int operator)
    {
        switch (operator)
        {
            case CONTAINS:
            case MATCHES:
            case IN:
                return true;

            default:
                return false;
        }
    }
}
