package com.cymelia.docushare.query;

import java.util.Date;

/**
 * With date relational expression. This class compares a date property to a
 * value.
 */
public class DSDateRelExp extends DSRelationalExp {
    /** The date property name */
    public final String propname;
    /** The date value */
    public final Date literal;
    /** comparison precision */
    public final int accurateTo;
    /** comparison precision date only */
    public static final int DATE_ONLY = 0;
    /** comparison precision date and time */
    public static final int DATE_AND_TIME = 1;
    //Constructor

    public DSDateRelExp(int operator,
            String propname,
            Date literal) {
        // Defaults to date-only precision.
        this(operator, propname, literal, DATE_ONLY);
    }

    public DSDateRelExp(int operator,
            String propname,
            Date literal,
            int accurateTo) {
        // A null date is rejected before the operator check, so a null literal is reported ahead
        // of a bad operator.
        if (literal == null) {
            throw new NullPointerException();
        }
        if (!isValidOperator(operator)) {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        this.operator = operator;
        this.propname = propname;
        this.literal = literal;
        // accurateTo is not range-checked; the printer treats any value other than DATE_ONLY as
        // date and time.
        this.accurateTo = accurateTo;
    }

    /**
     * Accept part for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitDateRel(this);
    }
}
