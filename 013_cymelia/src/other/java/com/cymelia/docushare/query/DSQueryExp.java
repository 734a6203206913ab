package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 * An abstract base class for building query expressions.
 */
public abstract class DSQueryExp implements Serializable {
    /** The expression operator. */
    public int operator = 0;
    /** The modifier for this expression. */
    public int modifier = 0;

    /**
     * Method accept for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public abstract void accept(DSQueryVisitor visitor);

    /**
     * The string representation of every sub-class is the query expression
     * of that sub-class.
     * @return The string representation of the query expression.
     */
    public String toString() {
        // A new printer is built on each call, so the text is the XML fragment for this subtree,
        // rebuilt every time.
        DSQueryPrinter printer = new DSQueryPrinter(this);
        return printer.toString();
    }
}
