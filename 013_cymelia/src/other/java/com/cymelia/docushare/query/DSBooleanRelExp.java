package com.cymelia.docushare.query;

/**
 * With boolean relational expression. These compare a boolean property to a value.
 */
public class DSBooleanRelExp extends DSRelationalExp {
    /** The boolean property name */
    public final String propname;
    /** The boolean value */
    public final Boolean literal;
    //Constructor

    public DSBooleanRelExp(int operator,
            String propname,
            boolean literal) {
        // The primitive is boxed so the other constructor can enforce the same operator and null
        // checks.
        this(operator, propname, new Boolean(literal));
    }

    public DSBooleanRelExp(int operator,
            String propname,
            Boolean literal) {
        // A null literal is rejected first, so the printer can always call toString on it.
        if (literal == null) {
            throw new NullPointerException();
        }
        // Only operator codes 1 and 2 pass, so ordering comparisons cannot be built on a boolean.
        if (!isValidOperator(operator)) {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        // The operator field is inherited from DSQueryExp, so it is assigned here rather than
        // being final.
        this.operator = operator;
        this.propname = propname;
        this.literal = literal;
    }

    /**
     * Accept part for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitBooleanRel(this);
    }

    //Local Methods
    // only equality and inequality apply to booleans
    protected boolean isValidOperator(int op) {
        // Codes 1 and 2 open the eq and ne tags in the printer; 3 to 6 are orderings that have no
        // meaning for a boolean.
        switch (op) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }
}
