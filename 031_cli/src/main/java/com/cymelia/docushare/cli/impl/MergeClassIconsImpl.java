/*
 * Merges class-to-icon mappings from one XML file into a second and overwrites the second file
 * with the result. The constructor checks that both files exist and reads a debug flag from a
 * system property. merge parses both files with JDOM, walks the param entries under file 1's first
 * category element, and updates or appends the matching entries in file 2's tree. That tree is
 * written to a .hld work file beside file 2, file 2 is deleted, the work file is renamed into its
 * place, and merge returns whether the rename succeeded.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.util.XMLBaseDatastore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * This class reads in two DocuShare class XML files and merges them. The result
 * is into the second file.
 * 
 */

public class MergeClassIconsImpl extends XMLBaseDatastore {

	/** first XML file for merging */
	private String _sFile1 = null;

	/** second XML File for merging */
	private String _sFile2 = null;

	/** debug flag */
	private boolean _bDebug = false;

	/** DTD Validation ? */
	private boolean _bDTD = false;

	/** Work files get this extension */
	private static final String _sTempExt = ".hld";

	/** Work files get this extension */
	private static final String _sWorkExt = ".wrk";

	/** Work files get this extension */
	private static final String _sWorkExt2 = ".wr2";

	/**
	 * Constructor
	 * 
	 * @param sFile1
	 *            an XML file with class icon mappings
	 * @param sFile2
	 *            a second XML file with class icon mappings
	 */
	public MergeClassIconsImpl(String sFile1, String sFile2)
			throws FileNotFoundException {

        // /////////////////////////////////////
        // Check the file are there
        File fFile1 = new File(sFile1);
        File fFile2 = new File(sFile2);

        if (!fFile1.exists()) {
            throw (new java.io.FileNotFoundException("File 1 " + sFile1
                    + " does not exist"));
        }
        if (!fFile2.exists()) {
            throw (new java.io.FileNotFoundException("File 2 " + sFile2
                    + " does not exist"));
        }

		// /////////////////////////////////////
		// check out the system properties for anything
		String sDebug = System
				.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null) {
			// new Boolean(String) is true only for "true" in any letter case, so any other value
			// leaves debug output off; debug messages go to standard output.
			_bDebug = (new Boolean(sDebug)).booleanValue();
		}

		_sFile1 = sFile1;
		_sFile2 = sFile2;
	}

	/**
	 * Perform the merger. Basically read in file two and add in anything in
	 * file 1.
	 *
	 * @return true for success, false for failure
	 */
	public boolean merge() {
		boolean err = false;

		String sXMLFile1 = _sFile1;
		String sXMLFile2 = _sFile2;
		// The work file sits beside file 2, e.g. icons.xml gives icons.xml.hld, so the final
		// rename stays within one directory.
		String sTempFile1 = _sFile2 + _sTempExt;

		boolean rename = true;

		try {
			boolean validate = false;
			// false turns off DTD validation while parsing.
			SAXBuilder builder = new SAXBuilder(validate);

			Document docf1 = builder.build(new File(sXMLFile1));
			if (docf1 == null) {
				System.out
						.println("MergeClassIconsImpl.merge: well that did not work on file 1");
				return (false);
			}

			Document docf2 = builder.build(new File(sXMLFile2));
			if (docf2 == null) {
				System.out
						.println("MergeClassIconsImpl.merge: well that did not work on file 2");
				return (false);
			}

			// doc is a JDOM Document
			Element rootf1 = docf1.getRootElement();
			Element rootf2 = docf2.getRootElement();

			// getChild takes only the first category element; params under any later category are
			// neither read nor merged.
			Element categoryf1 = rootf1.getChild("category");
			Element categoryf2 = rootf2.getChild("category");
			// A missing category in either file returns false before anything is written, leaving
			// both files untouched.
			if ((categoryf1 == null) || (categoryf2 == null)) {
				if (_bDebug && (categoryf1 == null)) {
					logMessage("MergeClassIconsImpl.merge: did not get >category< for file 1");
				}
				if (_bDebug && (categoryf2 == null)) {
					logMessage("MergeClassIconsImpl.merge: did not get >category< for file 2");
				}
				return (false);
			} else {
				if (_bDebug) {
					logMessage("MergeClassIconsImpl.merge: got >category<");
				}
			}

            List lf1 = categoryf1.getChildren("param");
            List lf2 = categoryf2.getChildren("param");

            Iterator iterf1 = lf1.iterator();
            Element elem1 = null;
            Element elem2 = null;
            Element child1 = null;
            Element child2 = null;
			String contentf1f2 = null;
			String contentf1f1 = null;

			String namef1 = null;
			String valuef1 = null;
            Element eValue = null;
			String namef2 = null;
			String valuef2 = null;
			boolean found = false;

			while (iterf1.hasNext()) {
				elem1 = (Element) iterf1.next();
				if (elem1 == null) {
					if (_bDebug) {
						logMessage("MergeClassIconsImpl.merge: got a ClassIcon that is null for file 1");
					}
					continue;
				}
				//
				child1 = elem1.getChild("param-name");
				// A param without a param-name or param-value child throws NullPointerException
				// here, which the outer catch turns into a false result with nothing written.
				namef1 = child1.getText();

				child2 = elem1.getChild("param-value");
				valuef1 = child2.getText();

				// ///////////////////////////////////////////////////////
				// now check out all in file one against file two
                Iterator iterf2 = lf2.iterator();
				found = false;

				// A linear search over file 2 for each file 1 entry; the break at the first equal
				// name leaves eValue on that entry's value element.
				while (iterf2.hasNext()) {
					elem2 = (Element) iterf2.next();
					if (elem2 == null) {
						if (_bDebug) {
							logMessage("MergeClassIconsImpl.merge: got a ClassIcon that is null for file 2");
						}
						continue;
					}
					//
					child1 = elem2.getChild("param-name");
					namef2 = child1.getText();

                    eValue = elem2.getChild("param-value");
                    valuef2 = eValue.getText();
					
					// is this the same
					if (namef1.equals(namef2)) {
						found = true;
						break;
					}
				}

				if (found) {
					if (_bDebug) {
						logMessage("MergeClassIconsImpl.merge: Found a similar class icon !!! >"
										+ namef1 + "<");
					}

					if (_bDebug) {
						logMessage("MergeClassIconsImpl.merge: icon 1 >" + valuef1 + "<");
					}

					if (_bDebug) {
						logMessage("MergeClassIconsImpl.merge: icon 2 >" + valuef2 + "<");
					}

					// find out if they are the same
					StringTokenizer st1f1 = new StringTokenizer(valuef1, ".");
					StringTokenizer st1f2 = new StringTokenizer(valuef2, ".");

					// Only the text before the first dot is compared, so folder.gif against
					// folder.png counts as the same and file 2 keeps its value, while doc.gif
					// against file.gif sets file 2's value to doc.gif. An empty value makes
					// nextToken throw, which ends the merge with false.
					contentf1f1 = st1f1.nextToken();
					contentf1f2 = st1f2.nextToken();
					if (contentf1f1.equals(contentf1f2)) {
						if (_bDebug) {
							logMessage("MergeClassIconsImpl.merge: icons same - >"
											+ contentf1f1 + "< >" + contentf1f2
											+ "< use file 2");
						}
					} else {
						if (_bDebug) {
							logMessage("MergeClassIconsImpl.merge: icons not the same - use file 1");
						}
						// just set the icon text to the same as file 1
						eValue.setText(valuef1);
					}
				} else {
					if (_bDebug) {
						logMessage("MergeClassIconsImpl.merge: Found a type in file 1 only !!! >"
										+ namef1 + "<");
					}
					// lets add it to file 2
					Element nParam = new Element("param");

					// A name found only in file 1 is appended as a new param at the end of file
					// 2's category.
					Element nParamName = new Element("param-name");
					nParamName.setText(namef1);

					Element nParamValue = new Element("param-value");
					nParamValue.setText(valuef1);

					nParam.addContent(nParamName);
					nParam.addContent(nParamValue);

					// JDOM child lists are live, so this new entry is visible to later searches; a
					// name repeated in file 1 is then compared against it instead of being
					// appended twice.
					categoryf2.addContent(nParam);
				}
			}

			if (_bDebug) {
				logMessage("now to output to " + sTempFile1);
			}

			File fTmp1 = new File(sTempFile1);
			XMLOutputter serializer = new XMLOutputter();
			// Pretty printing with \n line ends and expanded empty elements, so an empty tag is
			// written as an open and close pair.
			Format format = Format.getPrettyFormat();
			format.setLineSeparator("\n");
			format.setExpandEmptyElements(true);

			serializer.setFormat(format);

			FileWriter writer = new FileWriter(fTmp1);
			// Only the in-memory file 2 tree is written; file 1 is read but never changed.
			serializer.output(docf2, writer);
			writer.flush();
			writer.close();

            mySleep(250);
            mySleep(250);

			fTmp1 = new File(sTempFile1);
			File sFile2 = new File(sXMLFile2);

			// The delete result is only logged; success is judged by the rename alone.
			boolean ret = sFile2.delete();
			if (_bDebug) {
				logMessage("try to delete sXMLFile = " + Boolean.toString(ret));
			}
			
			mySleep(250);
			// A failed rename leaves the merged content in the .hld file and sets err.
			ret = fTmp1.renameTo(sFile2);
			if (_bDebug) {
				logMessage("try to rename sXMLFile = " + Boolean.toString(ret));
			}

			if (!ret) {
				err = true;
			}
		} catch (Exception e) {
			System.out.println("caught an exception " + e.getMessage());
			e.printStackTrace();
			err = true;
		}
		// rename stays true only if no exception occurred and the rename returned true.
		if (err) {
			rename = false;
		}
		return (rename);
	}

	private void addAttribute(Element inElement, //
			Element ouElement, //
			String aName) {

		String aValue = inElement.getAttributeValue(aName);
		ouElement.setAttribute(new Attribute(aName, aValue));
	}

	private void logMessage(String theText) {
		System.out.println(theText);
	}


	/**
	 * Pauses for nTime milliseconds and ignores any interruption.
	 */
	private static void mySleep(int nTime) {
		try {
			Thread.sleep(nTime);
		} catch (Exception e) {
		}
	} 
} // end MergeClassIconsImpl
