package com.cymelia.docushare.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/*
 * This is a class that has utility functions 
 * for reading, replacing and removing the DTD of XML files.
 */

public abstract class XMLBaseDatastore {	

	/** Looks for the DTD string within an XML File
	 *  and returns it. Looks for statements beginning
	 *  with <!DOCTYPE and ending with ]> (the end of the DTD),
	 *  or with > for a DOCTYPE without an internal subset.
	 *  @param xmlFile The file with DTD
	 *  @return The entire DTD as a String, or NULL if not found.
	 */
	public String getDTD(File xmlFile) throws Exception {
		StringBuffer buf = new StringBuffer();
		//string buffer to fill with DTD, if found
		BufferedReader bStream = new BufferedReader(new FileReader(xmlFile));
		String line=null;
		String sEndString = "]>";
		boolean process = false;//flag to indicate whether we should flush to the buffer

		// Reading stops at the first line after the DOCTYPE that holds the end marker, so nothing
		// past the DTD is read.
		while ((line=bStream.readLine()) != null) {
			if(line.indexOf("<!DOCTYPE") > -1) {
				// A web-app DOCTYPE, or one without an internal subset ("["), ends at the first
				// ">" instead of "]>".
				if (line.indexOf("web-app") > -1 || line.indexOf("[") < 0)
					sEndString = ">";
				process = true;
			} else if (process && line.indexOf("[") > -1)
				sEndString = "]>";
			if (!process) continue;
			buf.append(line);        			
			buf.append("\n");         			
			// The end marker is also checked on the line that opened the DOCTYPE, so a one-line
			// DOCTYPE yields just that line.
			if(line.indexOf(sEndString) > -1) break; //we're done after we hit this
		}
		bStream.close();      		       		      		       
		// Null means no line contained "<!DOCTYPE". Otherwise each DTD line is returned with a
		// "\n" after it.
		return !process ? null : buf.toString();
	}

	/** This function sets the DTD of the XML file 
	 * specified to the DTD string specified.
	 * The file is actually copied to the destination 
	 * file specified.
	 */
	public void setDTD(File orginal, File destination, String dtd) throws Exception {
		setDTD(orginal, destination, dtd, false);
	}

	public void removeDTD(File fOriginal, File fDestination) throws Exception {
		FileWriter fwWriter = new FileWriter(fDestination);
		BufferedReader brStream = new BufferedReader(new FileReader(fOriginal));
		String sLine = null;
		boolean bFoundDTD = false;
		boolean bEndDTD = false;
		String sEndString = "]>";

		//read in original xml file and copy everything except the DTD
		while ((sLine = brStream.readLine()) != null) {

			if (sLine.indexOf("<!DOCTYPE") > -1) {
				// Without an internal subset ("[") the DOCTYPE ends at the first ">".
				if (sLine.indexOf("web-app") > -1 || sLine.indexOf("[") < 0)
					sEndString = ">";

				//indicate we found the DTD
				bFoundDTD = true;
			} else if (bFoundDTD && !bEndDTD && sLine.indexOf("[") > -1)
				sEndString = "]>";

			//do not output DTD lines
			if ((!bFoundDTD)||(bFoundDTD && bEndDTD)) {
				sLine = sLine + "\n";
				fwWriter.write(sLine,0,sLine.length());
			}

			// This runs after the write, so the line holding the end marker is itself dropped.
			// Only the lines after it are copied.
			if(bFoundDTD && sLine.indexOf(sEndString) > -1) {
				bEndDTD = true;
			}//end if dtd tag
		}//end while   

		//close file streams
		fwWriter.flush();
		fwWriter.close();
		brStream.close();

	}//end removeDTD

	/** This function sets the DTD of the XML file 
	 * specified to the DTD string specified. 
	 *
	 * The file is actually copied to the destination 
	 * file specified
	 *
	 * optionally skips blank lines while copying
	 */
	public void setDTD(File original, File destination, String dtd, boolean skipBlankLines) throws Exception {
		FileWriter fWriter = new FileWriter(destination);
		BufferedReader dStream = new BufferedReader(new FileReader(original));
		String line=null;
		boolean wroteDTD = false;
		boolean suspend = false;
		String sEndString = "]>";

		//copy each line, dropping any existing DTD
		while ((line=dStream.readLine()) != null) {

			// Blank lines are skipped before any DOCTYPE check, so blank lines inside an old DTD
			// are dropped as well.
			if (skipBlankLines && line.trim().length()==0) continue;

			if(line.indexOf("<!DOCTYPE") > -1) {
				if (line.indexOf("web-app") > -1)
					sEndString = ">";
				// A DOCTYPE line that holds any ">" counts as complete. Otherwise the following
				// lines are skipped until the end marker appears.
				suspend = line.indexOf(">") > -1 ? false : true;
				continue;
			}

			if (suspend) {
				if (line.indexOf(sEndString) > -1) {
					suspend = false;
				}
				continue;
			}

			line = line + "\n";   
			//no XML declaration, so write the DTD before the first content line
			if(!wroteDTD && line.indexOf("<?xml") < 0 && line.trim().length() > 0) {
				fWriter.write(dtd,0,dtd.length());
				wroteDTD = true;
			}
			fWriter.write(line,0,line.length());

			//now write the DTD in
			if(!wroteDTD && line.indexOf("<?xml") > -1) {
				fWriter.write(dtd,0,dtd.length());
				wroteDTD = true;
			}
		}

		fWriter.flush();
		fWriter.close();
		dStream.close();
	}
}
