package com.cymelia.docushare.query;

/**
 * This interface is used for traversing a DSQueryExp tree.
 * @tag docushare
 */
public interface DSQueryVisitor
{
    /**
     * @param exp the logical expression
     */
    public void visitLogical(DSLogicalExp exp);
    
    /**
     * @param exp the relational expression
     */
    public void visitNumberRel(DSNumberRelExp exp);
    
    /**
     * @param exp the relational expression
     */
    public void visitDateRel(DSDateRelExp exp);
    
    /**
     * @param exp the Text expression
     */
    public void visitTextMatch(DSTextMatchExp exp);
    
    /**
     * @param exp the text proximity expression
     */
    public void visitTextProximity(DSTextProximityExp exp);
    
    /**
     * @param exp the text simple expression
     */
    public void visitTextSimple(DSTextSimpleExp exp);
    
    /**
     * @param exp the boolean relational expression
     */
    public void visitBooleanRel(DSBooleanRelExp exp);
    
    /**
     * @param exp the text like expression
     */
    public void visitTextLike(DSTextLikeExp exp);
}
