/*
 * Runs an input string through a DeXSSParser and writes the resulting SAX events as markup into a
 * caller's Writer, with changes reported to a DeXSSChangeListener. Instances come only from
 * createInstance, which wraps the Writer in a TagSoup XMLWriter. process can then be called once
 * per string, and each call reuses the same InputSource.
 */
package com.cymelia.docushare.amber.dexss;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.transform.OutputKeys;

import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DeXSS {

	private DeXSSParser dexssParser = new DeXSSParser();
	
	private InputSource inputSource;
	
    public static DeXSS createInstance(DeXSSChangeListener xssChangeListener, Writer writer) throws IOException, SAXException {
    	XMLWriter xmlWriter = new XMLWriter(writer);
        // Output has no XML declaration, uses UTF-8 with no indentation, and forceNSDecl makes the
        // writer declare the XHTML namespace URI.
        xmlWriter.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");        
        xmlWriter.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        xmlWriter.setOutputProperty(OutputKeys.INDENT, "no");
        xmlWriter.forceNSDecl("http://www.w3.org/1999/xhtml");
        DeXSS dexss = new DeXSS(xssChangeListener, xmlWriter);
        return dexss;
    }

    private DeXSS(DeXSSChangeListener xssChangeListener, ContentHandler contentHandler) throws IOException, SAXException {
    	dexssParser.setDeXSSChangeListener(xssChangeListener);
    	dexssParser.setContentHandler(contentHandler);
        inputSource = new InputSource();
    }

    public void process(String inputString) throws IOException, SAXException {
        // Each call sets a fresh StringReader, which replaces the previous stream on the shared
        // InputSource.
        inputSource.setCharacterStream(new StringReader(inputString));
        inputSource.setEncoding("UTF-8");
        dexssParser.parse(inputSource);
        
    }
    
}
