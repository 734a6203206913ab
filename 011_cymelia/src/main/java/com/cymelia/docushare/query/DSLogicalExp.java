package com.cymelia.docushare.query;

import java.util.Arrays;
import java.util.List;

/** DSLogicalExp models logical Boolean combinations of expressions:
 * <UL>
 * <LI>logicalExp NOT
 * <LI>logicalExp AND logicalExp
 * <LI>logicalExp OR DSLogicalExp
 * <LI>logicalExp ACCRUE DSLogicalExp
 * </UL>
 * DSLogicalExp can be further combined with other instances of
 * DSQueryExp using DSLogicalExp.  For example:
 * <blockquote><pre>
 * <code>
 * DSLogicalExp a = new DSLogicalExp(DSLogicalExp.NOT, new DSQueryExp[]{a1});
 * DSLogicalExp b = new DSLogicalExp(DSLogicalExp.NOT, new DSQueryExp[]{b1});
 * DSLogicalExp c = new DSLogicalExp(DSLogicalExp.AND, new DSQueryExp[]{a,b} );
 * </code>
 * </pre></blockquote>
 * The interior expressions a1 and b1 can be any valid DSQueryExp.
 * <DL>
 * <DT>For example: <DD>
 * <UL>
 * <LI>a1 = DSLogicalExp
 * <LI>a1 = DSDateRelExp
 * <LI>a1 = DSStringRelExp
 * <LI>...
 * </UL>
 * </DL>
 *
 * DSQueries can be executed against an abstract
 * <code>DSScope</code> or a specific
 * <code>DSSearchScope</code>.
 *
 * @see  DSQueryVisitor
 */
public class DSLogicalExp extends DSQueryExp {
    /** Not logical operator. */
    public static final int NOT = 1;

    /** And logical operator. */
    public static final int AND = 2;

    /** Or logical operator. */
    public static final int OR = 3;

    /** Accrue logical operator. */
    public static final int ACCRUE = 4;

    /** An immutable list of DSQueryExp's. */
    public final List<DSQueryExp> expressions;

    /**
     * Constructs a logical expression from an array of sub-expressions.
     * 
     * @param operator
     *            one of NOT, AND, OR, ACCRUE
     * @param expressions
     *            expressions that are operands for the relation.
     * @throws IllegalArgumentException
     *             if the number of expressions is inappropriate with respect to
     *             the operator
     * @throws IllegalArgumentException
     *             if the operator is not one of NOT, AND, OR, ACCRUE
     * @throws NullPointerException
     *             if expressions is null;
     */
    public DSLogicalExp(final int operator, final DSQueryExp[] expressions) {
        // Checked first, so a null array fails before the operator or length rules are applied.
        if (expressions == null)
            throw new NullPointerException();
        if (!isValidOperator(operator))
            throw new IllegalArgumentException("invalid operator: " + operator);

        // NOT needs exactly one operand; an empty array also fails here despite the wording of the
        // message.
        if (operator == NOT) {
            if (expressions.length != 1)
                throw new IllegalArgumentException("Too many expressions for NOT");
        } else {
            // AND, OR and ACCRUE need at least two operands, so a single-element array is
            // rejected.
            if (expressions.length < 2)
                throw new IllegalArgumentException("Too few expressions");
        }
        this.operator = operator;
        // The list is fixed-size but backed by the caller's array, so later writes to that array
        // show through here.
        this.expressions = Arrays.asList(expressions);
    }

    /**
     * An "Accept" method for implementing the "Visitor" design pattern.
     * 
     * @param visitor
     *            the <code>DSQueryVisitor</code> to accept this expression.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitLogical(this);
    }

    /**
     * Only the four constants 1 to 4 are accepted; any other value makes the constructor throw.
     */
    private boolean isValidOperator(int operator) {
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
