package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

/** DSHandleRelExp represents a comparison to a DSHandle value,
 * analogous to the SQL expression:
 * <nobr><code>handleValue operator DSHandle</code></nobr>.
 * handleValue is used to infer the expression's type.
 * <P>
 * DSHandleRelExp can be further combined with other
 * instances of
 * DSQueryExp using DSLogicalExp.  For example:
 * <blockquote>
 * <pre><code>
 *    DSHandleRelExp a = new DSHandleRelExp(DSRelationalExp.EQUAL, "userContainedBy", DSUser);
 *    DSHandleRelExp b = new DSHandleRelExp(DSRelationalExp.EQUAL, "groupContainedBy", DSGroup);
 *    DSLogicalExp c = new DSLogicalExp(DSLogicalExp.OR, new DSQueryExp[]{a,b} );
 * </code></pre>
 * User or Group is controlled by the value of the DSHandle used in the
 * construction of a and b.
 * </blockquote>
 * DSQueries can be executed against an abstract <code>DSScope</code>
 * or a specific <code>DSSearchScope</code>.
 *
 * @see DSQueryVisitor
 */
public class DSHandleRelExp extends DSQueryExp {
    /** A String. */
    public String propname;

    /** A DSHandle literal. */
    public DSHandle literal;

    /** Constructs a relational query expression.
     * @param operator  one of EQUALS, NOTEQUAL, GREATERTHAN,
     *                  LESSTHAN, LESSOREQUAL, or GREATEROREQUAL.
     * @param propname  the internal name of the property being
     *                  tested.
     * @param literal  a value to search for.
     */
    public DSHandleRelExp(int operator, String propname,
	    DSHandle literal) {
	// The operator is stored without validation; DSQueryPrinter writes a tag only for 1 (equal)
	// and 2 (not equal), so other values print an unwrapped body.
	this.operator = operator;
	this.propname = propname;
	// A null literal is allowed here and is printed as the text "null" rather than causing an
	// error.
	this.literal = literal;
    }

    /** An "Accept" method for implementing the "Visitor" design pattern.
     * @param visitor the <code>DSQueryVisitor</code> to accept this expression.
     */
    public void accept(DSQueryVisitor visitor) {
	visitor.visitHandleRel(this);
    }
}
