package com.cymelia.docushare.query;

/**
 * Visitor pattern interface class
 * @see         <A HREF="DSQueryPrinter.html">DSQueryPrinter</A>
 */
public interface DSQueryVisitor {
    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitLogical(DSLogicalExp exp);

    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitNumberRel(DSNumberRelExp exp);

    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitDateRel(DSDateRelExp exp);

    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitTextMatch(DSTextMatchExp exp);

    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitTextProximity(DSTextProximityExp exp);

    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitTextSimple(DSTextSimpleExp exp);

    /**
     * Visitor pattern.
     * @param exp expression to handle
     */
    void visitBooleanRel(DSBooleanRelExp exp);
}
