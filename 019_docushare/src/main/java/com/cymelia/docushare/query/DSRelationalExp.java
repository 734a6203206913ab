package com.cymelia.docushare.query;

/**
 * Base of the query expressions that compare a property with a literal. The
 * operator is one of the codes below.
 */
public abstract class DSRelationalExp extends DSQueryExp {

	public static final int EQUAL = 1;
	public static final int NOTEQUAL = 2;
	public static final int LESSTHAN = 3;
	public static final int LESSOREQUAL = 4;
	public static final int GREATERTHAN = 5;
	public static final int GREATEROREQUAL = 6;

	/**
	 * Tells whether the operator is one of the relational operator codes.
	 * Subclasses whose properties do not compare by order narrow this.
	 */
	protected boolean isValidOperator(int op) {
		// The codes run from 1 to 6 without gaps, so a range test is enough. A new code must stay
		// inside this range or change this test. For example, 0 and 7 fail.
		return op >= EQUAL && op <= GREATEROREQUAL;
	}
}
