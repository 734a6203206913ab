/*
 * Converts CSV text into SAX events shaped as a csv root holding one record per data line, with
 * each record holding field elements whose name attribute comes from the header column.
 * parseImplementation opens the document and root, lets parseInput read the header and call
 * parseLine for each line, then closes them. The content handler is cached in a field when parsing
 * starts, so parseLine only works inside a parse. An optional FieldFormat rewrites each value by
 * column name.
 */
package com.cymelia.raptor.kite.csv;

import com.cymelia.raptor.kite.intake.FieldFormat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class CSVReader extends AbstractLineReader {
	
	private ContentHandler ch=null;
	private FieldFormat format = null;
	
	public CSVReader(FieldFormat format) {
		this.format = format;
	}

	public void parseImplementation(BufferedReader br) throws IOException, SAXException {
		
		ch = getContentHandler();		
		ch.startDocument();
		ch.startElement("","csv","csv", new AttributesImpl());
		
		parseInput(br);
		
		ch.endElement("","csv","csv");
		ch.endDocument();
	}
	
	public void parseLine(String line) throws IOException, SAXException {
		
		// Splits on commas outside quotes; empty fields are kept so later fields keep their column names.
		ch.startElement("","record" , "record", new AttributesImpl());
		int i=0;
		for(String field : splitLine(line)) {
			parseElement(field, getElementName(i++));
		}
		ch.endElement("","record" , "record");
	}
	
	/**
	 * A double quote toggles the quoted state, and commas count only outside it; the quotes stay
	 * in the field for cleanQuotes to remove. Example: 1,"x,y", gives 1, then "x,y" with its
	 * quotes, then an empty last field.
	 */
	private List<String> splitLine(String line) {
		List<String> fields = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for(int j = 0; j < line.length(); j++) {
			char c = line.charAt(j);
			if(c == '"') {
				quoted = !quoted;
			} else if(c == ',' && !quoted) {
				fields.add(line.substring(start, j));
				start = j + 1;
			}
		}
		fields.add(line.substring(start));
		return fields;
	}
	
	private void parseElement(String element, String name) throws IOException, SAXException {
		AttributesImpl attr = new AttributesImpl();
		attr.addAttribute("","name", "name", "string", name);
		ch.startElement("", "field", "field", attr);
		
		element = cleanQuotes(element);
		if(format!=null) {
			element = format.formatValue(name, element);
		}
		ch.characters(element.toCharArray(), 0, element.length());
		
		ch.endElement("", "field", "field");
	}
	
	/**
	 * Only one pair of enclosing quotes is removed; quotes inside the value, such as doubled ones,
	 * are left as they are.
	 */
	private String cleanQuotes(String element) {
		if(element.startsWith("\"") && element.endsWith("\"")) {
			return element.substring(1, element.length() - 1);
		} else {
			return element;
		}
	}
	
	/**
	 * Writes args[0] as indented XML to args[0] plus .xml, using an identity TransformerHandler as
	 * the content handler and no field formatting.
	 */
	public static void main(String[] args) throws Exception {
		String csvFile = args[0];
		
		SAXTransformerFactory saxTransFact = (SAXTransformerFactory)TransformerFactory.newInstance();
		TransformerHandler transHand = saxTransFact.newTransformerHandler();
		transHand.getTransformer().setOutputProperty(OutputKeys.INDENT,"yes");
		String xmlFile=csvFile+".xml";
		System.out.println("Transforming: "+csvFile+" to: "+xmlFile);
		transHand.setResult(new StreamResult(new FileWriter(xmlFile)));		
		
		XMLReader reader = new CSVReader(null);
		InputSource is = new InputSource(new FileReader(csvFile));
		
		reader.setContentHandler(transHand);
		reader.parse(is);		
	}
}
