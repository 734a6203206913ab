package com.cymelia.docushare.query;

/**
 * With number relational expression. This class compares a numeric property to a
 * numeric value.
 */
public class DSNumberRelExp extends DSRelationalExp {
    /** the numerical property name */
    public final String propname;
    /** the numerical value */
    public final Number literal;

    public DSNumberRelExp(int operator,
            String propname,
            Number literal) {
        // A null number is rejected, since the printer calls toString on the literal.
        if (literal == null) {
            throw new NullPointerException();
        }
        // Inherited check that accepts codes 1 and 2 only.
        if (!isValidOperator(operator)) {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        this.operator = operator;
        this.propname = propname;
        this.literal = literal;
    }

    /**
     * Accept part for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitNumberRel(this);
    }
}
