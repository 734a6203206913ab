package com.cymelia.docushare.query;

/**
 * A unary relational query expression using the <code>isset</code> operator. 
 * <code>DSIsSetRelExp</code> represents a test of whether the property 
 * identified by its propname has a value actually set.
 * <P> 
 * <code>DSIsSetRelExp</code> can be further combined with other
 * instances of DSQueryExp using <code>DSLogicalExp</code>.  For example:
 * <blockquote><pre>
 * DSIsSetRelExp a = new DSIsSetRelExp("preview");
 * DSIsSetRelExp b = new DSIsSetRelExp("smartthumb");
 * DSLogicalExp c = new DSLogicalExp(DSLogicalExp.AND, new DSQueryExp[]{a,b} );
 * </pre></blockquote>
 * Leaves a and b represent two different propnames.
 * DSQueries can be executed against an abstract
 * <code>DSScope</code> or a
 * specific
 * <code>DSSearchScope</code>. 
 * @see DSQueryVisitor
 */
public class DSIsSetRelExp extends DSQueryExp {
    /** A Propname. */
    public final String propname;

    /** Constructs an <code>isset</code>query expression
     * @param propname  the internal name of the property being tested.
     */
    public DSIsSetRelExp(String propname) {
	// A null propname is accepted; when printed it becomes an empty propname element.
	this.propname = propname;
    }

    /**
     * An "Accept" method for implementing the "Visitor" design pattern.
     * @param  visitor  the <code>DSQueryVisitor</code> to accept this expression.
     */
    public void accept(DSQueryVisitor visitor) {
        // Printed as an isset element holding only the escaped property name.
        visitor.visitIsSet(this);
    }

}
