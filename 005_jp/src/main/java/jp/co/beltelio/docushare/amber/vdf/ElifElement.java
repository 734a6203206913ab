/*
 * Models an elif element. Construction hands the tag name to BranchElement, which checks
 * attributes and parses cond, so the inherited evaluateCond can later test it. print and resolve
 * render every child without consulting the condition, wrapping failures via reportProblem. The
 * class also exposes its own static list of required attribute names and a static set of allowed
 * ones through two protected overrides.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

class ElifElement extends BranchElement {

  // ================================================================
  // Class variables
  // ================================================================

  public static final boolean locationTracing = false;
  public static final String TAG_NAME = "elif";

  public static String[] requiredAttributeNames = {"cond"};
  /**
   * Filled once in the static block below and shared by every instance; it holds only "cond".
   */
  public static HashSet attributeSet = new HashSet();
  static {
    attributeSet.add("cond");
  }

  // ================================================================
  // Initialization and setup
  // ================================================================

  public ElifElement(Attributes attributes,
    VDFAttributeParser vdfAttributeParser)
    throws VDFParseException {
    // Passing TAG_NAME makes attribute errors raised during checking and parsing name this element
    // as elif.
    super(TAG_NAME, attributes, vdfAttributeParser);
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
      // No condition test happens here; deciding whether this branch runs is left to whoever calls
      // print.
      printChildren(pout, content);
    } catch (VDFException ex) {
      throw reportProblem(ex);
    } catch (RuntimeException ex) {
      throw reportProblem(ex);
    }
  }

  public String resolve(VDFContext content)
    throws VDFException, DSWebException {
    try {
      return resolveChildren(content);
    } catch (VDFException ex) {
      throw reportProblem(ex);
    } catch (RuntimeException ex) {
      throw reportProblem(ex);
    }
  }
  
  /**
   * Returns the shared static array itself, not a copy.
   */
  protected String[] getRequiredAttributeNames() {
    return requiredAttributeNames;
  }

  protected Set getAttributeSet() {
    return attributeSet;
  }
}
