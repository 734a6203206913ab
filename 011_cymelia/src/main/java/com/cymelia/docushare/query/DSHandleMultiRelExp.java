package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

/** DSHandleMultiRelExp represents a comparison to a DSHandle value tested
 * against one or more properties. It is equivalent to: <nobr><code>(string
 * ('.' string)*) operator DSHandle</code></nobr>.
 * <P>
 * 
 * DSHandleMultiRelExp can be further combined with other instances of
 * DSQueryExp using DSLogicalExp. For example: <blockquote> <pre><code>
 * DSHandleMultiRelExp a = new DSHandleMultiRelExp(DSRelationalExp.EQUAL,
 * new String[]("userHasRole", "userContainedBy"), DSUser));
 * DSHandleMultiRelExp b = new DSHandleMultiRelExp(DSRelationalExp.EQUAL,
 * new String[]("userHasRole", "userContainedBy"), DSGroup));
 * DSLogicalExp c = new DSLogicalExp(DSLogicalExp.OR, new DSQueryExp[]{a, b} );
 * </code></pre> The leaves of a and b share the same underlying
 * <code>DSHandle</code> property. User or Group is controlled by the value of the
 * respective DSHandle used in the construction of a and b. </blockquote>
 * DSQueries can be executed against an abstract <code>DSScope</code> or a
 * specific <code>DSSearchScope</code>.
 *
 * @see DSQueryVisitor
 */
public class DSHandleMultiRelExp extends DSQueryExp {
    /** The relational operator. */
    public int operator;

    /** An array of strings (property names). */
    public String[] propnames;

    /** A DSHandle literal. */
    public DSHandle literal;

    /** Constructs a relational query expression.
     * @param operator  one of EQUALS, NOTEQUAL, GREATERTHAN,
     *                  LESSTHAN, LESSOREQUAL, or GREATEROREQUAL.
     * @param propnames  the string name of the property being tested.
     *                   Properties are searched for in the order they
     *                   appear in the array.  Values in the latter
     *                   properties are used only if properties in the
     *                   earlier ones are missing.
     * @param literal  a value to search for.
     */
    public DSHandleMultiRelExp(int operator, String[] propnames,
			       DSHandle literal) {
	// No checks are made here: operator, propnames and literal are stored as given, so a null
	// array or null handle is accepted and only fails later, when a visitor reads it.
	this.operator = operator;
	// The array is stored by reference, so changing it afterwards changes the expression; its
	// order decides which property is tried first.
	this.propnames = propnames;
	this.literal = literal;
    }

    /** An "Accept" method for implementing the "Visitor" design pattern.
     * @param visitor the <code>DSQueryVisitor</code> to accept this expression.
     */
    public void accept(DSQueryVisitor visitor) {
	// DSQueryPrinter always prints this as an equality test, whatever operator holds, and joins
	// the property names with "/".
	visitor.visitHandleMultiRel(this);
    }
}
