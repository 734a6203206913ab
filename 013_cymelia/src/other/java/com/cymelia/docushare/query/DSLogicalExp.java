package com.cymelia.docushare.query;

import java.util.Arrays;
import java.util.List;

/**
 * With logical expression. This class combines multiple expressions
 * together with boolean logical operators.
 */
public class DSLogicalExp extends DSQueryExp {
    /** logical not operator */
    public static final int NOT = 1;
    /** logical and operator */
    public static final int AND = 2;
    /** logical or operator */
    public static final int OR = 3;
    /** accrue operator */
    public static final int ACCRUE = 4;
    /** The subexpressions combined by this expression */
    public final List expressions;
    //Constructor

    public DSLogicalExp(int operator,
            DSQueryExp expressions[]) {
        // Checked before length, so a null array gives NullPointerException rather than
        // IllegalArgumentException.
        if (expressions == null) {
            throw new NullPointerException();
        }
        if (!isValidOperator(operator)) {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        // NOT takes exactly one operand; AND, OR and ACCRUE each need at least two.
        if (operator == NOT) {
            if (expressions.length != 1) {
                throw new IllegalArgumentException("Too many expressions for NOT");
            }
        } else if (expressions.length < 2) {
            throw new IllegalArgumentException("Too few expressions");
        }
        this.operator = operator;
        // Arrays.asList is a view of the caller's array, so later writes to that array change this
        // expression's operands.
        this.expressions = Arrays.asList(expressions);
    }

    /**
     * Accept part for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitLogical(this);
    }

    //Local Methods
    private boolean isValidOperator(int operator) {
        // These four codes are the only ones the printer maps to an opening and closing tag.
        switch (operator) {
            case NOT:
            case AND:
            case OR:
            case ACCRUE:
                return true;
            default:
                return false;
        }
    }
}
