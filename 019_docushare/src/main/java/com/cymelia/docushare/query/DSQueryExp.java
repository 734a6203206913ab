package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 * A query expression is a tree composed of distinct types of objects.  The root can be
 * any type, but all leaves must inherit this interface.  It allows a client to
 * construct a tree and pass it to a query object without knowing the object's internal
 * structure.
 */
public abstract class DSQueryExp implements Serializable {

	/**
	 * Calls the appropriate accept method of <tt>visitor</tt>.
	 * 
	 * @param   visitor the visitor using this Composite.
	 * @see DSQueryVisitor
	 */
	public abstract void accept(DSQueryVisitor visitor);

	/**
	 * Zero until a subclass constructor sets a validated code; its meaning depends on the
	 * subclass.
	 */
	public int operator = 0;
	/**
	 * Never set by the classes here; it stays zero unless changed from outside.
	 */
	public int modifier = 0;

	/**
	 * @return  a textual representation of the query expression
	 * @see DSQueryPrinter
	 */
	@Override
	public String toString() {
		// Builds a new printer on every call, so the text always shows the current fields.
		DSQueryPrinter printer = new DSQueryPrinter(this);
		return printer.toString();
	}
}
