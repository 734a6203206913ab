/*
 * Holds one comparison of a Duration property against a literal duration and passes itself to a
 * query visitor for evaluation.
 */
package com.cymelia.docushare.query;

import javax.xml.datatype.Duration;

/**
 * Relational expression on a Duration property type.
 * 
 */
public class DSDurationRelExp extends DSRelationalExp {
    public final String propname;
    public final Duration literal;
    public final int accurateTo;
    
    public static final int DATE_ONLY = 0;
    public static final int DATE_AND_TIME = 1;
    
    public DSDurationRelExp(int operator, String propname, Duration literal) {
        this(operator, propname, literal, DATE_ONLY);   
    }
    
    /**
     * A null literal, or an operator that isValidOperator rejects, fails at construction; propname
     * and accurateTo are stored unchecked, and the three-argument form uses DATE_ONLY.
     */
    public DSDurationRelExp(int operator, String propname, Duration literal, int accurateTo) {
        if (literal==null) throw new NullPointerException();
        if (!isValidOperator(operator)) throw new IllegalArgumentException("invalid operator: "+operator);
        this.operator = operator;
        this.propname = propname;
        this.literal = literal;
        this.accurateTo = accurateTo;
    }

    public void accept(DSQueryVisitor visitor) {
        // Double dispatch: the visitor's visitDurationRel receives this expression.
        visitor.visitDurationRel(this);
    }

}
