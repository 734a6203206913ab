/*
 * Abstract base for elements driven by a "cond" attribute. The constructor checks the attributes,
 * then parses the cond text into a syntax tree once, and stores that tree in condNode. Later,
 * evaluateCond walks that stored tree with an EvaluatingVisitor bound to the current context.
 * Because parsing happens at construction, cond syntax errors surface as VDFParseException with
 * the element's location, before any rendering.
 */
package jp.co.beltelio.docushare.amber.vdf;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFInvalidAttributeException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.ParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.SimpleNode;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

abstract class BranchElement extends VDFElement {

  public static String[] requiredAttrNames = {"cond"};

  SimpleNode condNode;

  public BranchElement(String name, Attributes attributes,
    VDFAttributeParser vdfAttributeParser)
    throws VDFParseException {

    checkAttributes(name, requiredAttrNames, null, attributes);
    condNode = parseCond(attributes, vdfAttributeParser);
  }

  protected SimpleNode parseCond(Attributes attributes,
    VDFAttributeParser vdfAttributeParser)
    throws VDFParseException {

    int index = attributes.getIndex("cond");
    String cond = attributes.getValue(index);
    // The parser is passed in and reused, so ReInit must reset its input to this cond text before
    // parsing.
    vdfAttributeParser.ReInit(cond);

    try {
      return vdfAttributeParser.parseCondAttribute();
    } catch (ParseException e) {
      // Wrapping the ParseException with getLocation() ties the syntax error to this element's
      // place in the template.
      throw new VDFParseException(e, getLocation());
    }
  }

  protected boolean evaluateCond(VDFContext content)
    throws VDFException, DSWebException {

    EvaluatingVisitor visitor = new EvaluatingVisitor(content);
    Boolean tempBoolean = null;
    tempBoolean = (Boolean) condNode.accept(visitor, null);
    // A visitor result of null is reported as an illegal_format error on this element's cond
    // attribute instead of being treated as false.
    if (tempBoolean == null) {
		throw new VDFInvalidAttributeException(
			"illegal_format", getName(), "cond");
    }
    return tempBoolean.booleanValue();
  }
}
