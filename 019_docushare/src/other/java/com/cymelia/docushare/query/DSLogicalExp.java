package com.cymelia.docushare.query;

import java.util.Arrays;
import java.util.List;

/**
 * A query expression that represents a logical combination 
 * of a set of query expressions.
 */
public class DSLogicalExp extends DSQueryExp {

	/**
	 * The query expressions which are combined by this composite.
	 */
	public final List expressions;

	public static final int NOT = 1;
	public static final int AND = 2;
	public static final int OR = 3;
	public static final int ACCRUE = 4;

	/**
	 * Creates a new DSLogicalExp.
	 * 
	 * @param   operator     must be one of DSLogicalExp.NOT, AND, OR or ACCRUE defined above.
	 * @param   expressions  a DSQueryExp array which are the subexpressions. 
	 *                       If operator is NOT, expressions should have 1 element; 
	 *                       otherwise at least two elements are required.
	 * @see DSQueryExp
	 */
	public DSLogicalExp(int operator, DSQueryExp[] expressions) {
		// The array is checked for null but its elements are not.
		if (expressions == null) {
			throw new NullPointerException();
		}

		if (!isValidOperator(operator)) {
			throw new IllegalArgumentException("invalid operator: " + operator);
		}

		// NOT takes exactly one subexpression; AND, OR and ACCRUE take two or more.
		if (operator == NOT) {
			if (expressions.length != 1) {
				throw new IllegalArgumentException("Too many expressions for NOT");
			}
		} else {
			if (expressions.length < 2) {
			    throw new IllegalArgumentException("Too few expressions");
			}
		}

		this.operator = operator;
		// The list is fixed-size and backed by the caller's array, so later writes to that array
		// show through.
		this.expressions = Arrays.asList(expressions);
	}

	/**
	 * Calls the <tt>visitLogical</tt> method of <tt>visitor</tt>.
	 * 
	 * @param   visitor the visitor using this Composite.
	 * @see DSQueryVisitor
	 */
	@Override
	public void accept(DSQueryVisitor visitor) {
		visitor.visitLogical(this);
	}

	/**
	 * Private, so it accepts only this class's NOT, AND, OR and ACCRUE codes.
	 */
	private boolean isValidOperator(int operator) {
		boolean result;
		switch (operator) {
			case NOT :
			case AND :
			case OR :
			case ACCRUE :
				result = true;
				break;

			default :
				result = false;
		}
		return result;
	}
}
