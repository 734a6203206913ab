package jp.co.beltelio.docushare.amber.vdf.parser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;

/**
 * Version of VDFAttributeParserVisitor whose visit method can
 * throw declared exceptions.
 */
public interface Visitor {
    /**
     * Same signature as VDFAttributeParserVisitor.visit but allowed to throw VDF and DSWeb
     * exceptions.
     */
    Object visit(SimpleNode node, Object data)
        throws VDFException, DSWebException;
}
