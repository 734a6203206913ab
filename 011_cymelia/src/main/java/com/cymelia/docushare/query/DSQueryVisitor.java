package com.cymelia.docushare.query;

/**
 * DSQueryVisitor is implemented in order to traverse a DSQueryExp expression tree.
 * The expression node's accept() method calls the DSQueryVisitor's visitor 
 * method corresponding to the expression type.  Each DSQueryExp type has
 * a corresponding visitor method:
 * <ul>
 * <li>DSLogicalExp - visitLogical(DSLogicalExp)</li>
 * <li>DSNumberRelExp - visitNumberRel(DSNumberRelExp)</li>
 * <li>DSDateRelExp - visitDateRel(DSDateRelExp)</li>
 * <li>DSDurationRelExp - visitDurationRel(DSDurationRelExp)</li>
 * <li>DSBooleanRelExp - visitBooleanRel(DSBooleanRelExp)</li>
 * <li>DSTextMatchExp - visitTextMatch(DSTextMatchExp)</li>
 * <li>DSTextSimpleExp - visitTextSimple(DSTextSimpleExp)</li>
 * <li>DSTextProximityExp - visitTextProximity(DSTextProximityExp)</li>
 * <li>DSTextLikeExp - visitTextLike(DSTextLikeExp)</li>
 * </ul>
 * <p>
 * The visitor is responsible for traversing the children of an expression node.
 * For example, visitLogical(DSLogicalExp exp) will iterate over the children
 * of exp and call their accept() method.
 */
public interface DSQueryVisitor {

	/**
	 * Visits a logical node.
	 */
	public void visitLogical(DSLogicalExp exp);

	/**
	 * Visits a number relational node.
	 */
	public void visitNumberRel(DSNumberRelExp exp);

	/**
	 * Visits a date relational node.
	 */
	public void visitDateRel(DSDateRelExp exp);

	/**
	 * Visits a time duration relational node.
	 */
	public void visitDurationRel(DSDurationRelExp exp);

	/**
	 * Visits a boolean relational expression node.
	 */
	public void visitBooleanRel(DSBooleanRelExp exp);

	/**
	 * Visits a text match node.
	 */
	public void visitTextMatch(DSTextMatchExp exp);

	/**
	 * Visits a text proximity node.
	 */
	public void visitTextProximity(DSTextProximityExp exp);

	/**
	 * Visits a text simple node.
	 */
	public void visitTextSimple(DSTextSimpleExp exp);

	/**
	 * Visits a text like node.
	 */
	public void visitTextLike(DSTextLikeExp exp);
}
