/*
 * Callback for visiting SimpleNode trees; Node.jjtAccept takes one.
 */
package jp.co.beltelio.docushare.amber.vdf.parser;

public interface VDFAttributeParserVisitor {

    Object visit(SimpleNode node, Object data);
}
