package com.cymelia.docushare.query;

/**
 * Represents a text match expression.
 */
public class DSTextMatchExp extends DSQueryExp {

	/** Text operators */
  	public static final int CONTAINS = 1;
  	public static final int MATCHES  = 2;
  	public static final int IN = 3;
  	public static final int STRING = 4;

	/** Property name  */
    public final String propname;
    
    /** Text pattern expression  */
    public final DSTextPatternExp textExpression;

	/**
	 * Creates a DSTextMatchExp comparing a property to a text expression.	 
	 * @param operator  text operator
	 * @param propname  property name
	 * @param expression text pattern expression
	 * @throws IllegalArgumentException   if operator is invalid
	 * @throws NullPointerException       if expression is null
	 */
	public DSTextMatchExp(int operator, String propname, DSTextPatternExp expression) {
		// The null check runs before the operator check, so a null expression with a bad operator
		// throws NullPointerException. propname may be null; the printer then writes it as empty.
		if (expression == null) {
			throw new NullPointerException();
		}
		if (!isValidOperator(operator)) {
			throw new IllegalArgumentException("invalid operator: " + operator);
		}
		this.operator = operator;
		this.propname = propname;		
		this.textExpression = expression;
	}
	
	public void accept(DSQueryVisitor visitor) {
		visitor.visitTextMatch(this);
	}
	
	/**
	 * Only the four constants above are valid. The printer relies on this to choose an element
	 * name.
	 */
	private boolean isValidOperator(int operator) {
		switch (operator) {
		case CONTAINS:
		case MATCHES:
		case IN:
		case STRING:
			return true;
		default:
			return false;
		}
	}
}
