/*
 * Defines a node of a VDF: a node can write its output to a Writer, or resolve to a String, both
 * within a VDFContext.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;

interface VDFNode {

    public void print(Writer writer, VDFContext context) throws VDFException, DSWebException, IOException;

    public String resolve(VDFContext context) throws VDFException, DSWebException;

    public String toString();

}
