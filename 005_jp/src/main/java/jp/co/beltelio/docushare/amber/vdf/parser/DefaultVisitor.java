/*
 * Evaluates parsed attribute-expression trees by sending each SimpleNode, according to its numeric
 * id, to one protected handler for that node kind. Every handler here throws VDFEvaluateException
 * with the key no_such_method. A subclass overrides only the kinds it can evaluate, and the rest
 * fail with a checked, reportable error. The data argument reaches the chosen handler unchanged,
 * and that handler's return value becomes the result of visit.
 */
package jp.co.beltelio.docushare.amber.vdf.parser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFException;

/**
 * Implements Visitor rather than VDFAttributeParserVisitor, so visit and its handlers may throw
 * VDFException and DSWebException.
 */
public class DefaultVisitor implements Visitor {

    /**
     * Does not walk into the node's children itself; any traversal of the subtree is left to the
     * handler chosen for this node.
     */
    public Object visit(SimpleNode node, Object data)
    throws VDFException, DSWebException {

        // The id is one of the VDFAttributeParserTreeConstants values, and every case below
        // returns at once, so at most one handler runs per call.
        int id = node.getId();
    switch(id) {
	case VDFAttributeParserTreeConstants.JJTCDATA:
	    return cdata(node, data);
	case VDFAttributeParserTreeConstants.JJTCONDITION:
	    return condition(node, data);
	case VDFAttributeParserTreeConstants.JJTLITERAL:
	    return literal(node, data);
	case VDFAttributeParserTreeConstants.JJTLOCALREFERENCE:
	    return localReference(node, data);
	case VDFAttributeParserTreeConstants.JJTVIEWDEFREFERENCE:
            return viewdefReference(node, data);
	case VDFAttributeParserTreeConstants.JJTREQUESTREFERENCE:
	    return requestReference(node, data);
	case VDFAttributeParserTreeConstants.JJTQUALIFIEDCONTEXTREFERENCE:
	    return qualifiedContextReference(node, data);
	case VDFAttributeParserTreeConstants.JJTCONTEXTREFERENCE:
	    return contextReference(node, data);
	case VDFAttributeParserTreeConstants.JJTREFERENCESEQUENCE:
	    return referenceSequence(node, data);
	case VDFAttributeParserTreeConstants.JJTREFERENCESEGMENT:
	    return referenceSegment(node, data);
	// Argument-list nodes go to expressionList, whose name does not follow the constant's name.
	case VDFAttributeParserTreeConstants.JJTARGUMENTEXPRESSIONLIST:
	    return expressionList(node, data);
	case VDFAttributeParserTreeConstants.JJTASSIGNMENTEXPRESSION:
            return assignmentExpression(node, data);
	case VDFAttributeParserTreeConstants.JJTIDENTIFIER:
	    return identifier(node, data);
	case VDFAttributeParserTreeConstants.JJTSTRING:
	    return string(node, data);
	case VDFAttributeParserTreeConstants.JJTAND:
	    return and(node, data);
	case VDFAttributeParserTreeConstants.JJTOR:
	    return or(node, data);
	case VDFAttributeParserTreeConstants.JJTNOT:
	    return not(node, data);
	case VDFAttributeParserTreeConstants.JJTCOMPARISON:
	    return comparison(node, data);
	case VDFAttributeParserTreeConstants.JJTINCHECK:
	    return inCheck(node, data);
	case VDFAttributeParserTreeConstants.JJTADD:
	    return add(node, data);
	case VDFAttributeParserTreeConstants.JJTSUB:
	    return sub(node, data);
	case VDFAttributeParserTreeConstants.JJTMUL:
	    return mul(node, data);
	case VDFAttributeParserTreeConstants.JJTDIV:
	    return div(node, data);
	case VDFAttributeParserTreeConstants.JJTMOD:
	    return mod(node, data);
	case VDFAttributeParserTreeConstants.JJTMINUS:
	    return minus(node, data);
	// Strjoin nodes are routed to joinString.
	case VDFAttributeParserTreeConstants.JJTSTRJOIN:
	    return joinString(node, data);
	case VDFAttributeParserTreeConstants.JJTTUPLE:
	    return tuple(node, data);
	case VDFAttributeParserTreeConstants.JJTINTEGER:
	    return integer(node, data);
    // Ids with no case land here, for example JJTVOID (1) or the operator ids JJTLESS through
    // JJTNOTEQUAL (20 to 25). A node with id 22 therefore throws an unchecked Error, not a
    // VDFException, so code catching VDFException will not see it.
    default:
	    throw new Error("NOT HAPPEN");
    }
    }

    /**
     * Handles JJTCDATA (0). Like every handler below, this default throws
     * VDFEvaluateException("no_such_method") until a subclass overrides it to produce a value for
     * that kind.
     */
    protected Object cdata(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object refAttr(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object literal(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTLOCALREFERENCE (4).
     */
    protected Object localReference(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTVIEWDEFREFERENCE (5).
     */
    protected Object viewdefReference(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTREQUESTREFERENCE (6).
     */
    protected Object requestReference(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTQUALIFIEDCONTEXTREFERENCE (7). JJTCONTEXTREFERENCE (8) goes to contextReference
     * instead, so overriding one of the two does not cover the other.
     */
    protected Object qualifiedContextReference(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object contextReference(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTREFERENCESEQUENCE (9), while each JJTREFERENCESEGMENT (10) goes to
     * referenceSegment.
     */
    protected Object referenceSequence(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object referenceSegment(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object expressionList(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTASSIGNMENTEXPRESSION (12).
     */
    protected Object assignmentExpression(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object identifier(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object string(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTINTEGER (34), the highest id in the switch.
     */
    protected Object integer(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object andTest(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object notTest(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTAND (16), with or and not below taking JJTOR (15) and JJTNOT (17).
     */
    protected Object and(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object or(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object not(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTCOMPARISON (18), the only comparison-related id that visit dispatches.
     */
    protected Object comparison(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTCONDITION (2).
     */
    protected Object condition(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTADD (26). The sub, mul, div and mod handlers below map one to one onto ids 27 to
     * 30.
     */
    protected Object add(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object sub(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object mul(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object div(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    protected Object mod(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTMINUS (31), a node kind separate from JJTSUB (27).
     */
    protected Object minus(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTSTRJOIN (32).
     */
    protected Object joinString(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTTUPLE (33).
     */
    protected Object tuple(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

    /**
     * Handles JJTINCHECK (19). The switch lists it after comparison although its id is lower,
     * because the order of the cases does not affect which handler is chosen.
     */
    protected Object inCheck(SimpleNode node, Object data) throws VDFException, DSWebException {
	throw new VDFEvaluateException("no_such_method");
    }

}
