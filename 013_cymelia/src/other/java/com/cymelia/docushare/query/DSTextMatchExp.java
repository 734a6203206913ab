package com.cymelia.docushare.query;

/**
 * With text match expression. This class matches a property against
 * a text pattern expression.
 */
public class DSTextMatchExp extends DSQueryExp {
    /** contains operator. */
    public static final int CONTAINS = 1;
    /** matches operator. */
    public static final int MATCHES = 2;
    /** in operator. */
    public static final int IN = 3;
    /** The property name */
    public final String propname;
    /** the text expression bound by this expression */
    public final DSTextPatternExp textExpression;

    //Constructor
    public DSTextMatchExp(int operator,
            String propname,
            DSTextPatternExp expression) {
        // A null pattern is rejected because the printer calls accept on it directly.
        if (expression == null) {
            throw new NullPointerException();
        }
        if (!isValidOperator(operator)) {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        this.operator = operator;
        this.propname = propname;
        this.textExpression = expression;
    }

    /**
     * Accept part for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitTextMatch(this);
    }

    //Local Method
    private boolean isValidOperator(int operator) {
        // The printer maps these three codes to the contains, matches and in tags.
        switch (operator) {
            case CONTAINS:
            case MATCHES:
            case IN:
                return true;
            default:
                return false;
        }
    }
}
