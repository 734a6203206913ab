/*
 * Checks that DOMPrinter escapes markup characters. It builds a one-element document whose
 * attribute holds quotes and an ampersand and whose text holds an ampersand and angle brackets. It
 * prints the document to a string, parses that string back and expects both values unchanged.
 */
package jp.co.beltelio.docushare.webdav.xml;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.util.DOMUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Responses are printed as well-formed XML, whatever the values they carry.
 */
public class DOMPrinterTest {

    @Test
    public void valuesWithMarkupCharactersArePrintedAsTheyStand() throws Exception {
        Document doc = DOMUtil.newDocument();
        Element title = doc.createElement("title");
        title.setAttribute("id", "Q1 \"R&D\"");
        title.appendChild(doc.createTextNode("R&D <draft>"));
        doc.appendChild(title);
        StringWriter out = new StringWriter();
        DOMPrinter printer = new DOMPrinter(out);
        // The document is printed with UTF-8 as its encoding, and sendData then runs before the
        // writer's text is read.
        printer.generateXMLText(doc, "UTF-8");
        printer.sendData();

        // The text is turned back into UTF-8 bytes, the encoding given to generateXMLText. A raw &
        // or < in the printed text would make this parse throw, because neither is allowed
        // unescaped in XML character data.
        Element read = DOMUtil.domParse(new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)))
            .getDocumentElement();
        assertEquals("Q1 \"R&D\"", read.getAttribute("id"));
        assertEquals("R&D <draft>", read.getTextContent());
    }
}
