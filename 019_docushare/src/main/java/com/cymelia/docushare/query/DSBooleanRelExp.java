package com.cymelia.docushare.query;

/**
 * A query expression which relates a boolean property to a boolean literal.
 */
public class DSBooleanRelExp extends DSRelationalExp {

	/**
	 * The name of a boolean property
	 */
	public final String propname;

	public final Boolean literal;

	/**
	 * Creates a new DSBooleanRelExp.
	 * 
	 * @param   operator  an operator as specified in <tt>DSRelationalExp</tt>
	 * @param   propname  the name of a boolean property
	 * @param   bool      a boolean to which the property will be compared
	 * @see DSRelationalExp
	 */
	public DSBooleanRelExp(int operator, String propname, boolean bool) {
		// Wraps the primitive so both constructors share the null and operator checks.
		this(operator, propname, new Boolean(bool));
	}
	
	public DSBooleanRelExp(int operator, String propname, Boolean literal) {
		// The literal is mandatory; propname is stored without any check.
		if (literal == null) {
			throw new NullPointerException();
		}

		// Only operators 1 and 2 pass; the other relational operators are rejected for booleans.
		if (!isValidOperator(operator)) {
			throw new IllegalArgumentException("invalid operator: " + operator);
		}

		this.operator = operator;
		this.propname = propname;
		this.literal = literal;
	}

	/**
	 * Calls the <tt>visitBooleanRel</tt> method of <tt>visitor</tt>.
	 * 
	 * @param   visitor the visitor using this Composite.
	 * @see DSQueryVisitor
	 */
	@Override
	public void accept(DSQueryVisitor visitor) {
		visitor.visitBooleanRel(this);
	}

	@Override
	protected boolean isValidOperator(int op) {
		boolean result;

		// The accepted codes come from DSRelationalExp; any other value makes the constructor
		// throw.
		switch (op) {
			case 1 :
			case 2 :
				result = true;
				break;

			default :
				result = false;
		}
		
		return result;
	}

}
