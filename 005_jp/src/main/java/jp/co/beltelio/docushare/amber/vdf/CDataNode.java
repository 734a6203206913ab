/*
 * Holds the raw text of a CDATA section and reproduces it wrapped again in CDATA delimiters,
 * whether printed or resolved. The context argument is ignored.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;

final class CDataNode implements VDFNode {

  // ================================================================
  // Instance variables
  // ================================================================

  String data;

  // ================================================================
  // Initialization and setup
  // ================================================================

  CDataNode(String data) throws VDFParseException {
    this.data = data;
  }

  // ================================================================
  // Public functions
  // ================================================================

  public void print(Writer pout, VDFContext content)
    throws VDFException, DSWebException, IOException {
    // Writes the resolved string, so printed output always equals resolve().
    pout.write(resolve(content));
  }

  public String resolve(VDFContext content)
    throws VDFException, DSWebException {
    return toString();
  }

  public String toString() {
    // Example: data "a<b" yields "<![CDATA[a<b]]>", so the text stays protected in the produced
    // markup.
    return "<![CDATA[" + data + "]]>";
  }
}
