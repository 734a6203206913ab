package com.cymelia.raptor.kite.intake;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.jdom.Attribute;
import org.jdom.Element;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The metadata file of a batch, read as ContentUploader.execute reads it: each document element
 * reaches the uploader as it was written in the file.
 */
public class MetaDataHandlerTest {

    @Test
    public void passesMarkupCharactersOfADocumentThrough() throws Exception {
        final List<Element> documents = new ArrayList<Element>();
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(new MetaDataHandler(new MetaDataObserver() {
            public void start() {}
            public void processAttribute(Attribute attribute) {}
            public void processElement(Element element) { documents.add(element); }
            public void end() {}
        }));
        reader.parse(new InputSource(new StringReader("<documents><document id=\"O'Brien &lt;1&gt;\">"
                + "<title>a &lt; b &amp; c</title></document></documents>")));
        assertEquals(1, documents.size());
        assertEquals("O'Brien <1>", documents.get(0).getAttributeValue("id"));
        assertEquals("a < b & c", documents.get(0).getChildText("title"));
    }
}
