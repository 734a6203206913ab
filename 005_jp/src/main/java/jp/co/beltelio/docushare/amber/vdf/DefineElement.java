/*
 * Models a define element. The constructor validates the required id and optional access
 * attributes and records them. print and resolve render the child content, routing VDFException
 * and RuntimeException through reportProblem. getDefinition returns the sole child text when
 * getSingletonChild yields one; otherwise it returns the element itself, so callers receive either
 * a plain string or renderable content.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

public class DefineElement extends VDFElement {

  // ================================================================
  // Class variables
  // ================================================================

  public static final boolean locationTracing = false;
  /**
   * Used both as the name given to checkAttributes and as the result of getName.
   */
  public static final String TAG_NAME = "define";

  public static String[] requiredAttrNames = {"id"};
  public static String[] optionalAttrNames = {"access"};

  // ================================================================
  // Instance variables
  // ================================================================

  public String id;
  boolean publicAccess = true;   // Default is public access.

  // ================================================================
  // Initialization and setup
  // ================================================================

  public DefineElement(Attributes attributes,
    VDFAttributeParser vdfAttributeParser)
    throws VDFParseException {
    checkAttributes(TAG_NAME, requiredAttrNames, optionalAttrNames, attributes);

    int index = attributes.getIndex("id");
    id = attributes.getValue(index);

    // Set the access flag; only "private" turns public access off.
    //
    int accessidx = attributes.getIndex("access");
    // getIndex returns -1 when the attribute is absent, which leaves the default in place. The
    // comparison is case-sensitive, so access="Private" still keeps public access.
    if (accessidx >= 0) {
      String access = attributes.getValue(accessidx);
      publicAccess = !("private".equals(access));
    }
  }

  // ================================================================
  // Public functions
  // ================================================================

  public String getName() {
    return TAG_NAME;
  }

  public String getId() {
    return id;
  }

  public boolean hasPublicAccess() {
    return publicAccess;
  }

  public void print(Writer pout, VDFContext content)
    throws VDFException, DSWebException, IOException {
    try {
      printChildren(pout, content);
    } catch (VDFException ex) {
      // reportProblem returns the exception to throw. DSWebException and IOException are not
      // caught here and propagate unchanged.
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

  public Object getDefinition() {
    // A non-null result means the definition is just that text; null means the children must be
    // rendered, so the element is returned instead.
    String definitionText = getSingletonChild();
    if (definitionText != null) {
      return definitionText;
    }
    else {
      return this;
    }
  }
}
