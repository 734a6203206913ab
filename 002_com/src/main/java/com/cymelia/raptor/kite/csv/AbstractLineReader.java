/*
 * Turns line-based text into calls to parseLine. The first line is read as a comma-separated
 * header whose entries become element names. Each later non-blank line is trimmed and handed to
 * the subclass.
 */
package com.cymelia.raptor.kite.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class AbstractLineReader extends AbstractXMLReader {
	
	private final List<String> names = new ArrayList<String>();
	
	public void parseInput(BufferedReader br) throws IOException, SAXException {
	
		String line = null;
		
		//look up table for element names, from header line.
	
		if((line=trim(br.readLine()))!=null) {
			Collections.addAll(names, line.split(","));
		}
		
		while((line=br.readLine())!=null) {
		
			line = line.trim();
			
			if(line.length()>0) {
			
				parseLine(line);
				
			}
		}
	}
	
	private String trim(String input) {
		if(input == null) {
			return null;
		}
		return input.replace("\"","");
	}
	
	public abstract void parseLine(String line) throws IOException, SAXException;
	
	/**
	 * Header names are looked up by column position; a column beyond the header, such as index 2
	 * under header a,b, falls back to "field".
	 */
	public String getElementName(int idx) {
		String result = "field";
		try {
			result=names.get(idx);
		} catch(IndexOutOfBoundsException e) {}
		return result;
	}
}
