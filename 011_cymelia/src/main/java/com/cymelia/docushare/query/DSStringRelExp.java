package com.cymelia.docushare.query;

/** DSStringRelExp is a query expression that tests the equality of a
 * string property with a literal.
 * <P>
 * DSQueryExp can be further combined with other
 * instances of DSQueryExp using DSLogicalExp.
 * For example:
 * <blockquote>
 * <pre><code>
 *    DSStringRelExp a = new DSStringRelExp(DSRelationalExp.EQUAL, "numberOfSheets", "5");
 *    DSStringRelExp b = new DSStringRelExp(DSRelationalExp.EQUAL, "numberOfSheets", "6");
 *    DSLogicalExp c = new DSLogicalExp(DSLogicalExp.OR, new DSQueryExp[]{a,b} );
 * </code></pre>
 * Leaves a and b represent two different comparisons.
 * DSQueries can be executed against an abstract
 * <code>DSScope</code> or a
 * specific
 * <code>DSSearchScope</code>. 
 * @see  DSBooleanRelExp
 * @see  DSNumberRelExp
 * @see  DSDateRelExp
 * @see  DSDurationRelExp
 * @see  DSLogicalExp
 * @see  DSQueryVisitor
 */
public class DSStringRelExp extends DSRelationalExp {

    /**
     *  The property.
     */
    public final String propname;
    /**
     *  A String literal.
     */  
    public final String literal;
    
    /** Constructs a relational query expression.
     * 
     * @param operator
     *            one of EQUALS, NOTEQUAL, GREATERTHAN, LESSTHAN, LESSOREQUAL,
     *            or GREATEROREQUAL.
     * @param propname
     *            the internal name of the property being tested.
     * @param literal
     *            a value to search for.
     */
    public DSStringRelExp(final int operator, final String propname,
            final String literal) {
        // Only the literal is checked for null; propname may be null and prints as an empty
        // element.
        if (literal == null)
            throw new NullPointerException();
        // The null check comes first, so a null literal with a bad operator throws
        // NullPointerException, not IllegalArgumentException.
        if (!isValidOperator(operator))
            throw new IllegalArgumentException("invalid operator: " + operator);
        this.operator = operator;
        this.propname = propname;
        this.literal = literal;
    }

    /**
     * An "Accept" method for implementing the "Visitor" design pattern.
     * 
     * @param visitor
     *            the <code>DSQueryVisitor</code> to accept this expression.
     */
    public void accept(final DSQueryVisitor visitor) {
        visitor.visitStringRel(this);
    }

}
