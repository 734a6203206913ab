package com.cymelia.docushare.amber.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLBaseDatastore extends DefaultHandler {

    public void replaceNode(Node node, Node newNode) {
        Node parent = node.getParentNode();
        parent.replaceChild(newNode, node);
    }

    public Node createNode(Document doc, String name, String value) {
        Element e = doc.createElement(name);
        e.appendChild(doc.createTextNode(value));
        return e;
    }

    /**
     * This method assumes that there is only one DTD in the xml source document.
     * Returns contents of the DTD which has been found in the xml file.
     *
     * @return string output of the dtd found in the xml file, or null if none.
     */
    public String getDTD(File xmlFile) throws Exception {
    	StringBuffer buf = new StringBuffer();
        BufferedReader bStream = new BufferedReader(new FileReader(xmlFile));
		
		String line = null;
		boolean process = false;
		String sEndString = "]>";
		while((line = bStream.readLine() ) != null) {
			// Turn on processing of the line.
			if (line.indexOf("<!DOCTYPE") > -1) {
				process = true;
				// Without an internal subset ("[") the DOCTYPE ends at the first ">".
				if (line.indexOf("[") < 0)
				    sEndString = ">";
			} else if (process && line.indexOf("[") > -1) {
				sEndString = "]>";
			}
			// Skip lines (if any) not in DTD
			if (process == false)
				continue;
			// append the line to the buffer
            buf.append(line);
            buf.append("\n");
		   
            // Found end of the DTD (if any)
            if (line.indexOf(sEndString) > -1)
                break;
		}
		
		// no DTD was found in the file
		if (process == false)
			return null;
			
        return buf.toString();
    }

    /**
     * Copies the original file to the destination, writing the given DTD
     * right after the xml declaration line, or before the first content line
     * when there is none.
     */
    public void setDTD(File original, File destination, String dtd) throws Exception {
        FileWriter fWriter = new FileWriter(destination);		
        BufferedReader dStream = new BufferedReader(new FileReader(original));
		
		String line = null;
		boolean wroteDTD = false;
        while((line = dStream.readLine())  != null) {
            // write the line to the destination
            line = line + "\n";
            // no XML declaration, so write the DTD before the first content line
            if (wroteDTD == false && line.indexOf("<?xml") < 0 && line.trim().length() > 0) {
                fWriter.write(dtd, 0, dtd.length());
                wroteDTD = true;
            }
            fWriter.write(line, 0, line.length());
			
			// If we haven't written the new DTD yet, write it if
			// line is the xml line.
			if (wroteDTD == false && line.indexOf("<?xml") > -1) {
			    fWriter.write(dtd, 0, dtd.length());	
				wroteDTD = true;
			}
			fWriter.flush();		
        }
    }
}
