package com.cymelia.docushare.query;

/**
 * DSReferenceExp represents a Document link reference search proposition.
 * The current forms for search in DocuShare are:
 * <UL>
 * <LI>Document "referencedBy" Reference Set [search]
 * <LI>Document "references" Reference Set [search]
 * </UL>
 * For example: 
 * <nobr><code>"Search for the group of documents that are supportedDocuments for
 * proposals 1, 2, and 3".</code></nobr>
 * <P>
 * Initially a DSReferenceExp is based on this form and are typically specified
 * using a DSTextMatchExp or a DSTextProximityExp on the reference set.  It 
 * may also be specified to any level of DSQueryExp specificity.
 * <P>
 * DSReferenceExp can be further combined with other 
 * instances of DSQueryExp using DSLogicalExp. 
 * DSQueries can be executed against an abstract <code>DSScope</code>
 * or a specific
 * <code>DSSearchScope</code>. 
 * @see DSQueryVisitor
 */
public class DSReferenceExp extends DSQueryExp {
    /**
     * References operator.
     */
    public static final int REFERENCES = 1;
    /**
     * Referenced by operator. 
     */
    public static final int REFERENCEDBY = 2;

    /**
     * A Propname.
     */
    public final String propname;

    /**
     * 
     * A DSQueryExp.
     */
    public DSQueryExp expression;

    /**
     * Constructs a DSReferenceExp query expression
     * @param operator  one of REFERENCES, REFERENCEDBY.
     * @param propname  the internal name of the property being tested. 
     * Reference sets are properties, usually of Documents.
     * @param expression  a base of operation;
     *  called on the reference set.
     *
     */
 
    public DSReferenceExp(int operator, String propname,
                          DSQueryExp expression) {
	// The operator is stored without validation; propname and expression may be null, and a null
	// expression fails only when it is printed.
	this.operator = operator;
	this.propname = propname;
	this.expression = expression;
    }

    /**
     * An "Accept" method for implementing the "Visitor" design pattern.
     * @param  visitor  the <code>DSQueryVisitor</code> to accept this expression.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitReference(this);
    }

}
