package com.cymelia.docushare.query;

import java.util.Date;

/**
 * A query expression which relates a date property to a date literal.
 */
public class DSDateRelExp extends DSRelationalExp {

	/**
	 * The name of a date property.
	 */
	public final String propname;

	/**
	 * Indicates that the expression will match the literal to the property 
	 * exactly.
	 * 
	 * @see #accurateTo
	 */
	public static final int DATE_AND_TIME = 1;

	/**
	 * Indicates that the expression will match only the date, ignoring 
	 * the time of day. <tt>DATE_ONLY</tt> is specified by the simpler 
	 * constructor, which omits <tt>accurateTo</tt>.
	 * @see #accurateTo
	 */
	public static final int DATE_ONLY = 0;
	
	/**
	 * Never null; the constructor rejects a null literal.
	 */
	public final Date literal;
	/**
	 * Not range checked, so values other than DATE_ONLY and DATE_AND_TIME are stored as given.
	 */
	public final int accurateTo;

	/**
	 * Creates a new DSDateRelExp.
	 * 
	 * @param operator  an operator defined in <tt>DSRelationalExp</tt>
	 * @param propname  the name of a date property
	 * @param literal   a <tt>Date</tt> to which the property 
	 *                  will be compared
	 * @see DSRelationalExp
	 */
	public DSDateRelExp(int operator, String propname, Date literal) {
		// Defaults to DATE_ONLY, so the time of day in literal is ignored.
		this(operator, propname, literal, DSDateRelExp.DATE_ONLY);
	}

	/**
	 * Creates a new DSDateRelExp.
	 * 
	 * @param operator    an operator defined in <tt>DSRelationalExp</tt>
	 * @param propname    the name of a date property
	 * @param literal     a <tt>Date</tt> to which the property
	 *                    will be compared
	 * @param accurateTo  a constant specifying whether to match just the date, 
	 *                    or exact time of day
	 * @see DSRelationalExp
	 */
	public DSDateRelExp(int operator, String propname, Date literal, int accurateTo) {
		// A null date would make every comparison undefined, so it is rejected before the operator
		// check.
		if (literal == null) {
			throw new NullPointerException();
		}

		// Validity is decided by the inherited isValidOperator, which this class does not
		// override.
		if (!isValidOperator(operator)) {
			throw new IllegalArgumentException("invalid operator: " + operator);
		}

		this.operator = operator;
		this.propname = propname;
		this.literal = literal;
		this.accurateTo = accurateTo;
	}

	/**
	 * Calls the <tt>visitDateRel</tt> method of <tt>visitor</tt>.
	 * 
	 * @param   visitor the visitor using this Composite.
	 * @see DSQueryVisitor
	 */
	@Override
	public void accept(DSQueryVisitor visitor) {
		visitor.visitDateRel(this);
	}

}
