package com.cymelia.docushare.query;

/**
 * A query expression which relates a number property to a numeric literal.
 */
public class DSNumberRelExp extends DSRelationalExp {

	/**
	 * The name of a numeric property
	 */
	public final String propname;

	public final Number literal;

	/**
	 * Creates a new DSNumberRelExp.
	 *
	 * @param   operator  an operator defined in <tt>DSRelationalExp</tt>
	 * @param   propname  the name of a numeric property
	 * @param   literal   a <tt>Number</tt> to which the property will be compared
	 * @see DSRelationalExp
	 */
	public DSNumberRelExp(int operator, String propname, Number literal) {

		// A null number is rejected before the operator check.
		if (literal == null) {
			throw new NullPointerException();
		}

		// Uses the operator rules inherited from DSRelationalExp.
		if (!isValidOperator(operator)) {
			throw new IllegalArgumentException("invalid operator: " + operator);
		}

		this.operator = operator;
		this.propname = propname;
		this.literal = literal;
	}

	/**
	 * Calls the <tt>visitNumberRel</tt> method of <tt>visitor</tt>.
	 * 
	 * @param   visitor the visitor using this Composite.
	 * @see DSQueryVisitor
	 */
	@Override
	public void accept(DSQueryVisitor visitor) {
		visitor.visitNumberRel(this);
	}

}
