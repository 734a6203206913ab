/*
 * Models an else element. It takes no required or optional attribute names, since the constructor
 * passes null for both lists to checkAttributes. print and resolve render all children
 * unconditionally, wrapping failures through reportProblem. Unlike elif it keeps no cond tree, so
 * nothing here tests a condition.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

class ElseElement extends VDFElement {

  // ================================================================
  // Class variables
  // ================================================================

  public static final boolean locationTracing = false;
  public static final String TAG_NAME = "else";

  // ================================================================
  // Initialization and setup
  // ================================================================

  public ElseElement(Attributes attributes,
    VDFAttributeParser vdfAttributeParser)
    throws VDFParseException {
    // Both lists are null, so the check runs without any permitted attribute names supplied.
    checkAttributes(TAG_NAME, null, null, attributes);
  }

  // ================================================================
  // Public functions
  // ================================================================

  public String getName() {
    return TAG_NAME;
  }

  public void print(Writer pout, VDFContext content)
    throws VDFException, DSWebException, IOException {
    try {
      printChildren(pout, content);
    } catch (VDFException ex) {
      // Both caught kinds go through reportProblem, which returns the exception to throw.
      // DSWebException and IOException pass through untouched.
      throw reportProblem(ex);
    } catch (RuntimeException ex) {
      throw reportProblem(ex);
    }
  }

  public String resolve(VDFContext content)
    throws VDFException, DSWebException {
    try {
      // Returns the children's combined resolved text, computed by resolveChildren.
      return resolveChildren(content);
    } catch (VDFException ex) {
      throw reportProblem(ex);
    } catch (RuntimeException ex) {
      throw reportProblem(ex);
    }
  }
}
