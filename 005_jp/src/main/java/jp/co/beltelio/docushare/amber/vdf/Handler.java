/*
 * Turns the SAX events of one VDF file into a tree of nodes and a map of definitions. startElement
 * builds the node for each tag and pushes it on the stack; endElement pops it. A new node becomes
 * the root, is filed by its id when it is a define, or is attached to the innermost open element.
 * Character data collects in a buffer that flushText turns into one node whenever a tag or CDATA
 * section starts or ends, so each run of text between tags becomes a single node. A VDF error is
 * rethrown as a SAXParseException at the parser's position, and after parsing getRootElement and
 * getDefineMap hand out the result.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.ParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.SimpleNode;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParserTreeConstants;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Builds the tree of a VDF from the SAX events of its file: the viewdef root, the control tags
 * (if, elif, else, with), other tags as UnknownElements, text as DataNodes (or, when it holds
 * "$" references, as nodes evaluated on output) and CDATA sections as CDataNodes. The define
 * tags are not part of the tree: they go to the map of definitions by their id. Comments and
 * processing instructions are left out. External entities (DTDs) are not fetched.
 */
class Handler extends DefaultHandler2 {

    /**
     * Used only for its name, which goes into element positions and expression parse errors.
     */
    private final VDF vdf;
    /**
     * Shared with every element built here, and reset with ReInit for each text that holds a '$'.
     */
    private final VDFAttributeParser vdfAttributeParser;

    /**
     * Set by the SAX parser if it supports locators; it may stay null, so element positions and
     * error locations are set only when it exists.
     */
    private Locator locator;
    private ViewDefElement root = null;
    /**
     * A later define with the same id replaces the earlier one, as HashMap.put overwrites.
     */
    private final Map defineMap = new HashMap();
    /** elements open, innermost first */
    private final LinkedList stack = new LinkedList();
    /**
     * One run of text may arrive over several characters calls; the buffer joins them until a tag
     * or CDATA boundary flushes it.
     */
    private final StringBuffer text = new StringBuffer();
    /**
     * While true, flushText leaves the buffer alone so the section's text reaches endCDATA as it
     * stands.
     */
    private boolean inCData = false;

    Handler(VDF vdf, VDFManager manager, Locale locale, VDFAttributeParser vdfAttributeParser) {
        this.vdf = vdf;
        this.vdfAttributeParser = vdfAttributeParser;
    }

    /**
     * The viewdef element of the file.
     */
    ViewDefElement getRootElement() throws VDFParseException {
        // Still null when parsing never reached a first element.
        if (root == null) {
            throw new VDFParseException(VDFParseException.no_viewdef);
        }
        return root;
    }

    /**
     * id -&gt; DefineElement
     */
    Map getDefineMap() {
        return defineMap;
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Text before a start tag belongs to the parent, so it is added before the new element is.
        flushText();
        // A parser may leave qName empty, and then the local name is used.
        String name = (qName == null || qName.length() == 0) ? localName : qName;
        try {
            XMLElement element;
            if (name.equals(ViewDefElement.TAG_NAME)) {
                element = new ViewDefElement(attributes, vdfAttributeParser);
            } else if (name.equals(DefineElement.TAG_NAME)) {
                element = new DefineElement(attributes, vdfAttributeParser);
            } else if (name.equals(IfElement.TAG_NAME)) {
                element = new IfElement(attributes, vdfAttributeParser);
            } else if (name.equals(ElifElement.TAG_NAME)) {
                element = new ElifElement(attributes, vdfAttributeParser);
            } else if (name.equals(ElseElement.TAG_NAME)) {
                element = new ElseElement(attributes, vdfAttributeParser);
            } else if (name.equals(WithElement.TAG_NAME)) {
                element = new WithElement(attributes, vdfAttributeParser);
            } else {
                element = new UnknownElement(name, attributes, vdfAttributeParser);
            }
            if (locator != null) {
                element.setLocator(vdf.getName(), name, locator);
            }
            // The first element must be viewdef; any other tag at the top is a parse error.
            if (stack.isEmpty()) {
                if (!(element instanceof ViewDefElement)) {
                    throw new VDFParseException(VDFParseException.no_viewdef);
                }
                root = (ViewDefElement) element;
            } else if (element instanceof DefineElement) {
                defineMap.put(((DefineElement) element).getId(), element);
            } else {
                XMLElement parent = (XMLElement) stack.getFirst();
                // elif and else are accepted only as direct children of an if.
                if ((element instanceof ElifElement || element instanceof ElseElement)
                    && !(parent instanceof IfElement)) {
                    throw new VDFParseException(VDFParseException.illegal_child);
                }
                addChild(parent, element);
            }
            // Every element is pushed, the root and defines included, so each endElement pops
            // exactly the element it closes.
            stack.addFirst(element);
        } catch (VDFParseException e) {
            throw fail(e);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text before an end tag belongs to the element being closed, so it is flushed while that
        // element is still on top.
        flushText();
        stack.removeFirst();
    }

    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        // Whitespace is kept like any other text, so the output keeps the layout of the file.
        text.append(ch, start, length);
    }

    public void startCDATA() throws SAXException {
        // Text before the section becomes its own node, so the CDATA content starts from an empty
        // buffer.
        flushText();
        inCData = true;
    }

    public void endCDATA() throws SAXException {
        // The section's text goes into a CDataNode as it is, without the reference parsing and
        // escaping that flushText applies; outside any element it is dropped.
        if (!stack.isEmpty()) {
            try {
                addChild((XMLElement) stack.getFirst(), new CDataNode(text.toString()));
            } catch (VDFParseException e) {
                throw fail(e);
            }
        }
        // The buffer is emptied here so the section's text is not flushed a second time as
        // ordinary text.
        text.setLength(0);
        inCData = false;
    }

    public void comment(char[] ch, int start, int length) {
        // comments of the VDF are not output
    }

    /**
     * External DTDs and entities are not fetched: they read as empty.
     */
    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
        // An external DTD or entity therefore reads as an empty document, and no file or network
        // access happens.
        return new InputSource(new StringReader(""));
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    public void error(SAXParseException e) throws SAXException {
        // Recoverable errors also stop the parse here, where the default handler would ignore
        // them.
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }

    /**
     * UnknownElement and ViewDefElement decide which children they take, and any other parent
     * takes every child. A viewdef always takes a DataNode, so plain text may stand under the root
     * even when checkValidChild refuses it, while text with references must pass the check.
     */
    private void addChild(XMLElement parent, VDFNode child) throws VDFParseException {
        boolean valid = true;
        if (parent instanceof UnknownElement) {
            valid = ((UnknownElement) parent).checkValidChild(child);
        } else if (parent instanceof ViewDefElement) {
            valid = ((ViewDefElement) parent).checkValidChild(child) || child instanceof DataNode;
        }
        if (!valid) {
            throw new VDFParseException(VDFParseException.illegal_child);
        }
        parent.addChild(child);
    }

    /**
     * Puts the text read since the last tag into the open element.
     */
    private void flushText() throws SAXException {
        // An empty buffer yields no node, so tags that follow each other directly add nothing.
        if (inCData || text.length() == 0) {
            return;
        }
        String data = text.toString();
        // The buffer is cleared before the empty-stack check, so text outside the root, such as
        // whitespace before it, is dropped and not carried into the first element.
        text.setLength(0);
        if (stack.isEmpty()) {
            return;
        }
        try {
            VDFNode node;
            // Only text with a '$' is parsed. For example, 'Total: $count items' becomes a CData
            // node holding the Literal 'Total: ', a reference and the Literal ' items', and it is
            // evaluated on each output.
            if (data.indexOf('$') >= 0) {
                vdfAttributeParser.ReInit(data);
                SimpleNode cdata;
                try {
                    cdata = vdfAttributeParser.parseCDATA();
                } catch (ParseException e) {
                    throw new VDFParseException(e, vdf.getName());
                }
                // Only the literal parts are escaped here; what the references yield is written as
                // evaluation gives it.
                escapeLiterals(cdata);
                node = new ExpressionNode(cdata);
            } else {
                // The parser has already turned entities into characters, so they are escaped
                // again for output; for example, the text a < b is stored as a &lt; b.
                node = new DataNode(escape(data));
            }
            addChild((XMLElement) stack.getFirst(), node);
        } catch (VDFParseException e) {
            throw fail(e);
        }
    }

    /**
     * The plain text between the references is written as text of the output document.
     */
    private static void escapeLiterals(SimpleNode cdata) {
        // parseCDATA adds Literal nodes only as direct children of the CData node, so one level is
        // enough.
        for (int i = 0; i < cdata.jjtGetNumChildren(); i++) {
            SimpleNode child = (SimpleNode) cdata.jjtGetChild(i);
            if (child.getId() == VDFAttributeParserTreeConstants.JJTLITERAL) {
                child.setInfo(escape((String) child.getInfo()));
            }
        }
    }

    private static String escape(String data) {
        // Without any of the three characters, the same string is returned and nothing is copied.
        if (data.indexOf('&') < 0 && data.indexOf('<') < 0 && data.indexOf('>') < 0) {
            return data;
        }
        // The extra 16 characters leave room for a few entities before the buffer grows.
        StringBuffer sb = new StringBuffer(data.length() + 16);
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A VDF error as a SAX error, at the place the parser is.
     */
    private SAXParseException fail(VDFParseException e) {
        // The VDF error is kept as the cause; with no locator, the position is simply left empty.
        return new SAXParseException(e.getMessage(), locator, e);
    }

    /**
     * Text with references: evaluated each time it is output.
     */
    private static final class ExpressionNode implements VDFNode {

        /**
         * Built once at parse time and evaluated anew on each output, so the same tree gives
         * different text in different contexts.
         */
        private final SimpleNode cdata;

        ExpressionNode(SimpleNode cdata) {
            this.cdata = cdata;
        }

        public void print(Writer pout, VDFContext context) throws VDFException, DSWebException, IOException {
            pout.write(resolve(context));
        }

        public String resolve(VDFContext context) throws VDFException, DSWebException {
            return (String) cdata.accept(new EvaluatingVisitor(context), null);
        }

        public String toString() {
            // SimpleNode.toString gives the name of the node kind, not the text.
            return String.valueOf(cdata);
        }
    }
}
