package jp.co.beltelio.docushare.webdav.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A utility class for printing the XML DOM tree to a writer.
 */
public class DOMPrinter {

    /**
     * START, END and NO_CONTENT are declared here but no method in this class reads them.
     */
    protected static final int START = 1;
    protected static final int END = 2;
    protected static final int NO_CONTENT = 3;

    protected Writer out;
    /**
     * All output collects here and reaches the writer only when sendData is called, so generate
     * methods never throw IOException.
     */
    protected StringBuffer buffer;
    protected boolean visible;
    protected int indent;
    
    /**
     * Constructs a new printer that prints to the specified writer.
     * <p>
     * No new lines/indentations are added between elements.
     * This version does not print comments.
     */
    public DOMPrinter(Writer o) {
        this(o, false);
    }

    /**
     * Constructs a new printer that prints to the specified writer.
     * <p>
     * An indentation of 2 spaces is added for each nesting level
     * when new lines and indentation are enabled.
     *
     * @param newlinesAndIndentation if false, no new line and indents.
     */
    public DOMPrinter(Writer o, boolean newlinesAndIndentation) {
        // The initial capacity of 1024 only sizes the first allocation and the buffer grows as
        // needed.
        this.buffer = new StringBuffer(1024);
        this.indent = 0;
        this.out = o;
        this.visible = newlinesAndIndentation;
    }

    
    public void generateXMLText(Document document, String encode) {
        // The declaration goes into the same buffer ahead of the root element and always ends with
        // a newline, whatever the indentation setting.
        generateXMLDeclaration(encode);
        generate(document);
    }

    
    public void generateXMLDeclaration(String encoding) {
        buffer.append("<?xml version=\"1.0\" encoding=\"");
        buffer.append(encoding);
        buffer.append("\" ?>\n");
    }


    protected void generate(Node node) {
        int type = node.getNodeType();
        // Node types without a case, such as comments and processing instructions, fall through
        // the switch and print nothing.
        switch (type) {
            // print document
            case Node.DOCUMENT_NODE: {
                generate((Document)node);
                break;
            }
            // print element with attributes
            case Node.ELEMENT_NODE: {
                generate((Element)node);
                break;
            }
            case Node.ATTRIBUTE_NODE: {
                generate((Attr)node);
                break;
            }
            case Node.TEXT_NODE: {
                generate((Text)node);
                break;
            }
            case Node.CDATA_SECTION_NODE: {
                generate((CDATASection)node);
                break;
            }
        } 
    }

    protected void generate(Attr attr) {
        buffer.append(attr.getName());
        buffer.append("=\"");
        // Quotes, ampersands and angle brackets in the value are written as entity references.
        buffer.append(escape(attr.getValue(), true));
        buffer.append("\"");
    }
    
    protected void generate(Text text) {
        String val = text.getData();
        // Whitespace-only text is dropped so that layout text between elements does not stack up
        // with the newlines added here; non-blank text keeps its surrounding spaces.
        if (val != null && !val.trim().equals("")) {
            buffer.append(escape(val, false));
        }
    }

    private static String escape(String s, boolean attribute) {
        if (s == null) return s;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (attribute && c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }

    protected void generate(CDATASection cdata) {
        buffer.append("<![CDATA[");
        buffer.append(cdata.getData());
        buffer.append("]]>");
    }

    /** Print the specified document node. */
    protected void generate(Document document) {
        generate(document.getDocumentElement());
    }

    /** Print the specified element. */
    protected void generate(Element element) {
        String tag = element.getTagName();
        for (int i = 0; i < this.indent; i++) {
            buffer.append(" ");
        }
        buffer.append("<" + tag);
        // display the attributes
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr)attrs.item(i);
            buffer.append(' ');
            generate(attr);
        }
        if (element.hasChildNodes()) {
            buffer.append(">");
            if (visible) buffer.append("\n");
            // Each nesting level adds 2 spaces, so a child at depth 3 is preceded by 6 spaces.
            if (visible) indent+=2;
            generateChild(element);
            if (visible) {
                // This undoes the earlier increment so the closing tag lines up with its opening
                // tag; both steps must stay under the same condition.
                indent -= 2;
                for (int i = 0; i < this.indent; i++) {
                    buffer.append(" ");
                }
            }
            // The closing tag always ends in a newline, even when indentation is off, unlike the
            // self-closing form below.
            buffer.append("</" + tag + ">\n");
        } else {
            buffer.append("/>");
            if (visible) buffer.append("\n");
        }
    }

    protected void generateChild(Node node) {
        // recursively print children
        NodeList child = node.getChildNodes();
        for (int i = 0; i < child.getLength(); i++) {
            generate(child.item(i));
        }
    }

    public int getLength() {
        // This counts UTF-16 chars of everything buffered since the last send, not encoded bytes.
        return buffer.toString().length();
    }

    public void sendData() throws IOException {
        if (out != null) {
            out.write(buffer.toString());
            out.flush();
            // The buffer is replaced only after a successful write and flush, so if either throws,
            // the content stays buffered.
            buffer = new StringBuffer();
        }
    }

}
