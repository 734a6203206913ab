/*
 * Outputs at most one branch of an if tag. The children are scanned in order: those before the
 * first elif or else are the if's own branch, printed when its condition holds. Otherwise the
 * first elif whose condition holds is printed, or else the else child. addChild refuses any child
 * after an else, so an else can only be last, and resolve gives the same output as a string.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

/**
 * The "if" tag: its content up to the first elif or else child is output when its condition
 * holds; otherwise the first elif child whose condition holds, else the else child.
 */
class IfElement extends BranchElement {

  public static final String TAG_NAME = "if";

  public IfElement(Attributes attributes, VDFAttributeParser vdfAttributeParser)
    throws VDFParseException {
    super(TAG_NAME, attributes, vdfAttributeParser);
  }

  public String getName() {
    return TAG_NAME;
  }

  /**
   * After an else, nothing more may follow.
   */
  public void addChild(VDFNode child) throws VDFParseException {
    // The check walks all children on each addition, and any child after an else is refused.
    if (hasChildren()) {
      for (Iterator it = getChildren(); it.hasNext();) {
        if (it.next() instanceof ElseElement) {
          throw new VDFParseException(VDFParseException.double_else);
        }
      }
    }
    super.addChild(child);
  }

  public void print(Writer pout, VDFContext context)
    throws VDFException, DSWebException, IOException {
    try {
      // For example, with children [A, elif1, else], a true condition prints A and stops at elif1.
      // A false one skips A, then tests elif1, and prints else only if elif1 fails.
      boolean inChosenBranch = evaluateCond(context);
      boolean done = false;
      for (Iterator it = getChildren(); it.hasNext() && !done;) {
        VDFNode node = (VDFNode) it.next();
        if (node instanceof ElifElement) {
          // Reaching an elif while in the chosen branch ends the output, and no later condition is
          // evaluated.
          if (inChosenBranch) {
            done = true;
          } else if (((ElifElement) node).evaluateCond(context)) {
            node.print(pout, context);
            done = true;
          }
        } else if (node instanceof ElseElement) {
          if (!inChosenBranch) {
            node.print(pout, context);
          }
          // An else always ends the scan, whether or not it was printed.
          done = true;
        } else if (inChosenBranch) {
          node.print(pout, context);
        }
      }
    } catch (VDFException ex) {
      // Errors are passed through reportProblem so they carry this element's place in the file.
      throw reportProblem(ex);
    } catch (RuntimeException ex) {
      throw reportProblem(ex);
    }
  }

  public String resolve(VDFContext context) throws VDFException, DSWebException {
    try {
      StringWriter result = new StringWriter();
      print(result, context);
      return result.toString();
    } catch (IOException e) {
      // a StringWriter does not fail
      throw reportProblem(new RuntimeException(e));
    }
  }
}
