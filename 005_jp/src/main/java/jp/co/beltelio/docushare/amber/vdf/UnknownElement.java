/*
 * Renders a tag the view definition does not recognise back out as markup, evaluating any
 * attribute values that contain expressions against the current context. The constructor copies
 * the SAX attributes into three parallel arrays and pre-parses each value once. print streams the
 * result to a Writer, while resolve builds the same text as a String. Both choose between
 * writeEmptyTag and the writeStartTag, children, writeEndTag sequence, and both pass failures
 * through reportProblem. The start and end tags must make the same XForms and CDATA decision so
 * that any CDATA section they open is closed again.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFInvalidAttributeException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.ParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.SimpleNode;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

import org.xml.sax.Attributes;

/**
 * XMLや他のネストされた構造を含むかもしれない開始/終了タグを持つUnknownな
 * VDFタグを表します。
 *
 */
class UnknownElement extends XMLElement {

    /**
     * Tag name exactly as parsed; the prefix and case checks below compare against it as it
     * stands.
     */
    String name;
    /**
     * The names, values and nodes arrays are parallel and have the same length; all three stay
     * null when the tag has no attributes.
     */
    private String[] attributeNames;
    private String[] attributeValues;
    private SimpleNode[] attributeNodes;

    public UnknownElement(String name, Attributes attr,
                          VDFAttributeParser vdfAttributeParser)
        throws VDFParseException {

        this.name = name;
        // A null or empty attribute list leaves the arrays null, which writeStartTagContent and
        // toStringStart treat as "name only".
        if (attr != null) {
            int size = attr.getLength();
            if (size > 0) {
                attributeNames = new String[size];
                attributeValues = new String[size];
                attributeNodes = new SimpleNode[size];
                for (int i = 0; i < size; i++) {
                    attributeNames[i] = attr.getLocalName(i);
                    // When the SAX reader reports no local name, the qualified name is kept
                    // instead, so for example "xf:bind" still gets a usable name.
                    if (attributeNames[i].equals("")) {
                        attributeNames[i] = attr.getQName(i);
                    }
                    attributeValues[i] = attr.getValue(i);
                    // The raw value is kept alongside the parsed node because a null node means
                    // the raw value is written unchanged.
                    attributeNodes[i] = parseCDATA(attr.getValue(i),
                                                   vdfAttributeParser);
                }
            }
        }
    }

    /**
     * Returns null for values that cannot hold an expression, and otherwise the parse tree that
     * later produces the value at output time.
     */
    public SimpleNode parseCDATA(String data, VDFAttributeParser vdfAttributeParser)
        throws VDFParseException {

        // For example, "100%" contains neither "{" nor "$" and returns null, while "${title}" is
        // handed to the parser.
        if (data.equals("") || ((data.indexOf("{") == -1) &&
                                   (data.indexOf("$") == -1))) {
            return null;
        }
        // The attribute parser is shared, so it must be re-initialised with this input before each
        // parse.
        vdfAttributeParser.ReInit(data);
        try {
            return vdfAttributeParser.parseCDATA();
        } catch (ParseException e) {
            // Parser errors surface only as the "invalid_cdata" VDF error; the original
            // ParseException is not attached.
            throw new VDFParseException("invalid_cdata");
        }
    }

    /**
     * Streams this element and its children to pout and routes VDF and runtime failures through
     * reportProblem so that they carry this element's location.
     */
    public void print(Writer pout, VDFContext environment)
        throws VDFException, DSWebException, IOException {
        try {
            // A textarea is never self-closed, so an empty textarea still gets an explicit start
            // and end tag pair.
            if (!hasChildren() && !name.equalsIgnoreCase("textarea")) {
                writeEmptyTag(pout, environment);
            }
            else {
                writeStartTag(pout, environment);
                printChildren(pout, environment);
                writeEndTag(pout, environment);
            }
        } catch (VDFException e) {
            throw reportProblem(e);
        } catch (RuntimeException e) {
            throw reportProblem(e);
        }
    }

    /**
     * Produces the same markup as print, but collects it in a StringWriter and returns it.
     */
    public String resolve(VDFContext environment)
        throws VDFException, DSWebException {
        try {
            StringWriter result = new StringWriter();
            if (!hasChildren() && !name.equalsIgnoreCase("textarea")) {
                writeEmptyTag(result, environment);
            }
            else {
                writeStartTag(result, environment);
                // This check is needed because an empty textarea reaches this branch without any
                // children to resolve.
                if (hasChildren()) {
                    result.write(resolveChildren(environment));
                }
                writeEndTag(result, environment);
            }
            result.close();
            return result.toString();
        } catch (VDFException e) {
            throw reportProblem(e);
        } catch (IOException e) {
            // The StringWriter is not expected to raise an IOException; if one does occur, it is
            // reported as a runtime problem rather than declared.
            throw reportProblem(new RuntimeException("can't happen", e));
        } catch (RuntimeException e) {
            throw reportProblem(e);
        }
    }

    /**
     * Writes the opening tag. For non-XForms elements that the context marks as CDATA-section
     * elements, it also opens a CDATA section that writeEndTag later closes.
     */
    private void writeStartTag(Writer w, VDFContext env)
        throws VDFException, DSWebException, IOException {

        w.write("<");
        writeStartTagContent(w, env);
        w.write(">");

        // XForms要素は後処理が必要であることを記録する
        if (name.startsWith("xf:") || name.startsWith("xforms:")) {
            env.getEnvironment().noteXFormsPostProcesssingRequired();
        }
        else {
            // XForms-prefixed tags never open a CDATA section, even when the context lists them.
            if (env.isCDataSectionElement(name)) {
                if (name.equals("script")) {
                    // For script, the marker is prefixed with "//" so that it sits in a JavaScript
                    // line comment and does not break the script.
                    w.write("//<![CDATA[");
                }
                else {
                    w.write("<![CDATA[");
                }
            }
        }
    }

    /**
     * Writes a childless element as one unit; it never opens a CDATA section, so it needs no
     * matching writeEndTag.
     */
    private void writeEmptyTag(Writer w, VDFContext env)
        throws VDFException, DSWebException, IOException {

        // XForms要素は後処理が必要であることを記録する
        if (name.startsWith("xf:") || name.startsWith("xforms:")) {
            env.getEnvironment().noteXFormsPostProcesssingRequired();
        }
        // scriptは空要素にせず終了タグを明示する
        if (name.equals("script")) {
            w.write("<");
            writeStartTagContent(w, env);
            w.write(" > </script>");
        }
        else {
            w.write("<");
            writeStartTagContent(w, env);
            w.write(" />");
        }
    }

    /**
     * Writes the tag name and then each attribute in parse order. Each value is either the stored
     * literal or the result of evaluating its parsed node.
     */
    private void writeStartTagContent(Writer w, VDFContext env)
        throws VDFException, DSWebException, IOException {

        if (attributeNames == null) {
            w.write(name);
        }
        else {
            // A single visitor bound to env is reused for every attribute of this tag.
            EvaluatingVisitor visitor = new EvaluatingVisitor(env);
            int size = attributeNames.length;
            w.write(name);
            for (int i = 0; i < size; i++) {
                Object value = (attributeNodes[i]==null) ?
                                attributeValues[i] :
                                attributeNodes[i].accept(visitor, null);
                // An expression that evaluates to a non-String, such as a collection, is rejected
                // with "illegal_format", naming both the tag and the attribute.
                if (!(value instanceof String)) {
                    throw new VDFInvalidAttributeException(
                                                "illegal_format",
                                                name, attributeNames[i]);
                }
                String avalue = (String) value;
                w.write(" ");
                w.write(attributeNames[i]);
                w.write("=");
                // Only "<" and the double quote are escaped, and only when one of them is present;
                // for example a"b is written as "a&#34;b". Other characters, including "&", are
                // written as they are.
                if (avalue.indexOf("\"") != -1 || avalue.indexOf("<") != -1) {
                    w.write("\"");
                    int len = avalue.length();
                    for (int j = 0; j < len; j++) {
                        char c = avalue.charAt(j);
                        switch (c) {
                        case '<':
                            w.write("&lt;");
                            break;
                        case '\"':
                            w.write("&#34;");
                            break;
                        default:
                            w.write(c);
                            break;
                        }
                    }
                    w.write("\"");
                }
                else {
                    w.write("\"");
                    w.write(avalue);
                    w.write("\"");
                }
            }
        }
    }

    /**
     * Applies the same test as writeStartTag, so it closes a CDATA section only when one was
     * opened; for script, "//]]>" is followed by a newline before the closing tag.
     */
    private void writeEndTag(Writer w, VDFContext env) throws IOException {
        if (env.isCDataSectionElement(name)
                && !(name.startsWith("xf:") || name.startsWith("xforms:"))) {
            if (name.equals("script")) {
                w.write("//]]>\n</");
                w.write(name);
                w.write(">");
            }
            else {
                w.write("]]></");
                w.write(name);
                w.write(">");
            }
        }
        else {
            w.write("</");
            w.write(name);
            w.write(">");
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Rejects view-definition roots and elif/else branches as children; every other node type is
     * allowed inside an unknown tag.
     */
    public boolean checkValidChild(VDFNode child) {
        return((!(child instanceof ViewDefElement)) &&
                !(child instanceof ElifElement) &&
                !(child instanceof ElseElement));
    }

    /**
     * Appends a debug form of the opening tag: expression nodes are shown unevaluated, values are
     * not escaped, and the closing ">" is left to the caller.
     */
    protected void toStringStart(StringBuffer result) {
        result.append("<");
        result.append(name);
        if (attributeNames != null) {
            int size = attributeNames.length;
            for (int i = 0; i < size; i++) {
                String attribute = (attributeNodes[i]==null) ?
                                    attributeValues[i] :
                                    attributeNodes[i].toString();
                result.append(" ");
                result.append(attributeNames[i]);
                result.append("=\"");
                result.append(attribute);
                result.append("\"");
            }
        }
    }
}
