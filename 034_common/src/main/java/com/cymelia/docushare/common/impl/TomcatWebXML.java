/*
 * Fills in servlet init-params in a web.xml and then swaps the edited file in for the original.
 * The constructor writes defaults into the passed TomcatConfig; update then calls updateXML, which
 * parses the file, edits the servlets named dsweb, docushareJSP, webdav and sparrow.sparrow, and
 * writes the result to side files next to the original. update then deletes the original, renames
 * the right side file onto its name and removes leftovers. The static _bDTD flag is set by
 * updateXML and read by update, so the two must run in that order within one update call, and the
 * static home path and debug flag are shared by every instance.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.util.XMLBaseDatastore;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Updates web.xml for Tomcat
 *
 */
public class TomcatWebXML extends XMLBaseDatastore {
	/**
	 * Static, so each new instance overwrites it for all others; updateXML returns false while it
	 * is null, before any file is read.
	 */
	private static String _sDocuShareHome = null;
	/**
	 * Only changed when the debug system property is present, so without that property it keeps
	 * whatever an earlier instance set.
	 */
	private static boolean _bDebug = false;
	/**
	 * Suffix of the pretty-printed output, e.g. web.xml becomes web.xml.hld.
	 */
	private static final String _sTempExt = ".hld";
	/**
	 * Suffix of the copy that is parsed when the source has a DOCTYPE.
	 */
	private static final String _sWorkExt = ".wrk";
	/**
	 * Suffix of the output with the DOCTYPE written back in; only produced when one was found.
	 */
	private static final String _sWorkExt2 = ".wr2";
	/**
	 * The same object the caller passed in, so the defaults filled in by the constructor are
	 * visible to the caller too.
	 */
	private TomcatConfig _tcConfig = null;
	/**
	 * Static. Reset at the start of each updateXML call and set to true when that file has a
	 * DOCTYPE, so update takes the DTD rename path only for such a file.
	 */
	private static boolean _bDTD = false;

	public TomcatWebXML(String sDocuShareHome, TomcatConfig
			tcConfig) {
		_sDocuShareHome = sDocuShareHome;
		_tcConfig = tcConfig;
		// new Boolean(String) is true only for "true" in any letter case, so any other value, such
		// as "yes", turns debug off.
		String sDebug = System.getProperty("com.cymelia.docushare.install.debug");
		if (sDebug != null) {
			_bDebug = new Boolean(sDebug).booleanValue();
		}
		// Policy and trust store defaults replace only null, while the two memory settings below
		// also replace an empty string.
		if (_tcConfig.getSecurityPolicyFile() == null) {
			_tcConfig.setSecurityPolicyFile("policy");
		}
		if (_tcConfig.getTrustStoreFile() == null) {
			_tcConfig.setTrustStoreFile("dstruststore");
		}
		// E.g. a config with max memory "" ends up with "128m", and one with memory percent null
		// ends up with "10".
		if (_tcConfig.getTomcatMaxMemory() == null || _tcConfig.getTomcatMaxMemory().equals("")) {
			  _tcConfig.setTomcatMaxMemory("128m");
		}
		if (_tcConfig.getTomcatMemPercent() == null || _tcConfig.getTomcatMemPercent().equals("")) {
			  _tcConfig.setTomcatMemPercent("10");
		}
	}

	/**
	 * Updates the web.xml configuration file and replaces it with the
	 * updated version
	 */
	public boolean update(String sXMLFile)
	{
		// These names must match the ones updateXML builds from the same argument, since update
		// deletes and renames the files that method wrote.
		String sXMLOutput = sXMLFile + _sTempExt;
		String sXMLFileWork = sXMLFile + _sWorkExt;
		String sXMLDTD = sXMLFile + _sWorkExt2 ;
		boolean bResult = false;
		if (_bDebug) {
			System.out.println("TomcatWebXML.update: about to call updateXML");
		}
		// On success this result is overwritten by the file operations below, so the return value
		// reflects only the last delete or rename attempted.
		bResult = updateXML(sXMLFile);
		// Nothing is renamed or deleted on failure, so the original file stays in place along with
		// any side file updateXML had already written.
		if (!bResult) {
			return false;
		}
		File fXMLFile = new File(sXMLFile);
		File fXMLOutput = new File(sXMLOutput);
		File fXMLFileWork = new File(sXMLFileWork);
		File fXMLDTD = new File(sXMLDTD);
		if (_bDebug) {
			System.out.println("now to rename the files");
		}
		// Chooses which side file becomes the new web.xml: the .wr2 holding the restored DOCTYPE,
		// or otherwise the plain .hld output.
		if (_bDTD == true) { // use a different rename scheme
			// delete the original sXMLFile, rename sXMLDTD with new  sXMLFile
			mySleep(250);
			bResult = fXMLFile.delete();
			if (_bDebug) {
				System.out.println("(DTD) try to delete sXMLFile = " + Boolean.toString(bResult));
			}
			mySleep(250);
			bResult = fXMLDTD.renameTo(fXMLFile);
			if (_bDebug) {
				System.out.println("(DTD) try to rename sXMLFile = " + Boolean.toString(bResult));
			}
		} else {
			// delete the original sXMLFile, rename sXMLOutput with new  sXMLFile
			mySleep(250);
			bResult = fXMLFile.delete();
			if (_bDebug) {
				System.out.println("(no DTD) try to delete sXMLFile = " + Boolean.toString(bResult));
			}
			mySleep(250);
			bResult = fXMLOutput.renameTo(fXMLFile);
			if (_bDebug) {
				System.out.println("(no DTD) try to rename sXMLFile = " + Boolean.toString(bResult));
			}
		}
		// delete anything extra
		if (fXMLOutput.exists()) {
			// On the DOCTYPE path the .hld output is still present after the .wr2 rename and is
			// removed here; on the other path it remains only if its rename did not succeed.
			mySleep(250);
			bResult = fXMLOutput.delete();
			if (_bDebug) {
				System.out.println("sXMLOutput exists and delete = " + Boolean.toString(bResult));
			}
		}
		if (fXMLFileWork.exists()) {
			mySleep(250);
			bResult = fXMLFileWork.delete();
			if (_bDebug) {
				System.out.println("sXMLFileWork exists and delete = " + Boolean.toString(bResult));
			}
		}
		if (fXMLDTD.exists()) {
			mySleep(250);
			bResult = fXMLDTD.delete();
			if (_bDebug) {
				System.out.println("sXMLDTD exists and delete = " + Boolean.toString(bResult));
			}
		}
		// E.g. with a DOCTYPE and every step succeeding, the .wr2 is gone after its rename, so the
		// .wrk delete is the last step run and its result is returned.
		return bResult;
	}



	/*
	 * Creates subelements
	 */
	private Element createInitParam(String sName, String sValue)
	{
		// Builds a detached init-param element holding a param-name and param-value pair; callers
		// append it to the end of the servlet element, after any existing children.
		Element eInitialParam = new Element("init-param");
		Element eInitialParamName = new Element("param-name");
		eInitialParamName.setText(sName);
		Element eInitialParamValue = new Element("param-value");
		eInitialParamValue.setText(sValue);
		eInitialParam.addContent(eInitialParamName);
		eInitialParam.addContent(eInitialParamValue);
		return eInitialParam;
	}

	/**
	 * Reads the web.xml configuration file and writes the updated version
	 * to temporary files
	 */
	private boolean updateXML(String sXMLFile)
	{
		String sXMLProcess = null;
		sXMLProcess = sXMLFile; // assume that we do not need to read/write from 2 different files
		String sXMLOutput = sXMLFile + _sTempExt;
		String sXMLFileWork = sXMLFile + _sWorkExt;
		String sXMLDTD = sXMLFile + _sWorkExt2;
		boolean bResult = false;
		// Reset on every call because the flag is static and would otherwise carry over from a
		// previous file.
		_bDTD = false;

		if (_sDocuShareHome == null) {
			return false;
		}

		try {
			/**
			 * Read in the XML file
			 */
			String sDTD = getDTD(new File(sXMLFile)); // switch files if we have a DTD
			if (_bDebug) {
				System.out.println("dtd = " + sDTD);
			}
			// A DOCTYPE makes the method parse the .wrk copy instead of the original, and it later
			// drives the extra .wr2 output.
			if (sDTD != null ) {
				_bDTD = true;
				removeDTD(new File(sXMLFile), new File(sXMLFileWork)); // stream the file to a new file with no doctype element
				sXMLProcess = sXMLFileWork; // set the process file name to the new work file
			}
			// A non-validating parser, so the document is not checked against any DTD.
			SAXBuilder builder = new SAXBuilder(false);
			Document doc = builder.build(new File(sXMLProcess));
			if (doc == null) {
				System.out.println("TomcatWebXML.updateXML: well that did not work");
				return false;
			}
			Element root = doc.getRootElement();

			/**
			 * Look at the child tags of root (ie: <web-app> )
			 */
			List lWebApps = root.getChildren("servlet");
			// Only direct servlet children of the root are scanned, and servlet-name is compared
			// exactly, so surrounding whitespace in the name means no match.
			Iterator iWebApps = lWebApps.iterator();
			while (iWebApps.hasNext()) {
				Element eWebApp = (Element) iWebApps.next();
				if (eWebApp == null) {
					continue;
				}
				Element eChild = eWebApp.getChild("servlet-name");
				if (eChild == null) {
					continue;
				}
				String sValue = eChild.getText();
				if (sValue == null) {
					continue;
				}
				/**
				 * Looks for the one with "dsweb"
				 */
				if (sValue.equals("dsweb")) {
					if (_bDebug) {
						System.out.println("TomcatWebXML.updateXML: found dsweb");
					}
					/**
					 * Delete "load-on-startup" if it's there
					 */
					Element lLoadOnStart = eWebApp.getChild("load-on-startup");
					// JDOM removeChild drops only the first child of that name; the fresh
					// load-on-startup added below is appended as the last child.
					if (lLoadOnStart != null) {
						eWebApp.removeChild("load-on-startup");
					}
					List lServletInitParams = eWebApp.getChildren("init-param");
					// find out if params are present
					boolean bDocuShareInstall = false;
					boolean bPolicy = false;
					boolean bTrustStore = false;
					boolean bMaxMemory = false;
					boolean bMaxCheck = false;
					boolean bImageDirCheck = false;
					Iterator iServerInitParams = lServletInitParams.iterator();
					while (iServerInitParams.hasNext()) {
						Element eServerInitParam = (Element)
								iServerInitParams.next();
						// <param-name>
						Element eServerInitParamName = eServerInitParam.getChild(
								"param-name");
						// If an init-param has no param-name child, this throws, the outer catch
						// handles it and updateXML returns false without writing output.
						String sName = eServerInitParamName.getText();
						if (sName.equals("com.cymelia.docushare.install")) {
							bDocuShareInstall = true;
						}
						if (sName.equals("java.security.policy")) {
							bPolicy = true;
						}
						if (sName.equals("javax.net.ssl.trustStore")) {
							bTrustStore = true;
						}
						if (sName.equals("ds.tomcat.maxmemory")) {
							bMaxMemory = true;
						}
						if (sName.equals("ds.tomcat.maxcheck")) {
							bMaxCheck = true;
						}
						if (sName.equals("com.cymelia.docushare.realcontextpath")) {
							bImageDirCheck = true;
						}
					}
					/**
					 * Add elements if needed
					 */
					if (!bDocuShareInstall) {
						Element eInitialParam = this.createInitParam(
								"com.cymelia.docushare.install", _sDocuShareHome);
						eWebApp.addContent(eInitialParam);
					}
					if (!bPolicy) {
						Element eInitialParam = this.createInitParam(
								"java.security.policy",
								_tcConfig.getSecurityPolicyFile());
						eWebApp.addContent(eInitialParam);
					}
					if (!bTrustStore) {
						String sTrustStoreFile =_sDocuShareHome + File.separator + DSMainConstants.JDK_VERSION
						+ File.separator;
						Element eInitialParam = this.createInitParam(
								"javax.net.ssl.trustStore",
								_tcConfig.getTrustStoreFile());
						eWebApp.addContent(eInitialParam);
					}
					if (!bMaxMemory) {
						Element eInitialParam = this.createInitParam(
								"ds.tomcat.maxmemory", _tcConfig.getTomcatMaxMemory());
						eWebApp.addContent(eInitialParam);
					}
					if (!bMaxCheck) {
						Element eInitialParam = this.createInitParam(
								"ds.tomcat.maxcheck", _tcConfig.getTomcatMemPercent());
						eWebApp.addContent(eInitialParam);
					}
					if (!bImageDirCheck) {
						// E.g. home /opt/ds with current root docushare gives
						// /opt/ds/tomcat/webapps/docushare on a system whose separator is "/"; an
						// unset root is concatenated as the text null.
						String sImageDir = _sDocuShareHome + File.separator + "tomcat" + File.separator +
								"webapps" + File.separator + _tcConfig.getCurrentRoot();
						Element eInitialParam = this.createInitParam(
								"com.cymelia.docushare.realcontextpath", sImageDir);
						eWebApp.addContent(eInitialParam);
					}
					// Always set to 1 for dsweb, whatever value was there before.
					lLoadOnStart = new Element("load-on-startup");
					lLoadOnStart.setText("1");
					eWebApp.addContent(lLoadOnStart);
					continue;
				}
				// Gets the same six params as dsweb, but its load-on-startup element is left as it
				// is.
				if (sValue.equals("docushareJSP")) {
					if (_bDebug) {
						System.out.println("TomcatWebXML.updateXML: found docushareJSP");
					}
					List lServletInitParams = eWebApp.getChildren("init-param");
					// find out if params are present
					boolean bDocuShareInstall = false;
					boolean bPolicy = false;
					boolean bTrustStore = false;
					boolean bMaxMemory = false;
					boolean bMaxCheck = false;
					boolean bImageDirCheck = false;
					Iterator iServerInitParams = lServletInitParams.iterator();
					while (iServerInitParams.hasNext()) {
						Element eServerInitParam = (Element)
								iServerInitParams.next();
						// <param-name>
						Element eServerInitParamName = eServerInitParam.getChild(
								"param-name");
						String sName = eServerInitParamName.getText();
						if (sName.equals("com.cymelia.docushare.install")) {
							bDocuShareInstall = true;
						}
						if (sName.equals("java.security.policy")) {
							bPolicy = true;
						}
						if (sName.equals("javax.net.ssl.trustStore")) {
							bTrustStore = true;
						}
						if (sName.equals("ds.tomcat.maxmemory")) {
							bMaxMemory = true;
						}
						if (sName.equals("ds.tomcat.maxcheck")) {
							bMaxCheck = true;
						}
						if (sName.equals("com.cymelia.docushare.realcontextpath")) {
							bImageDirCheck = true;
						}
					}
					/**
					 * Add elements if needed
					 */
					if (!bDocuShareInstall) {
						Element eInitialParam = this.createInitParam(
								"com.cymelia.docushare.install", _sDocuShareHome);
						eWebApp.addContent(eInitialParam);
					}
					if (!bPolicy) {
						Element eInitialParam = this.createInitParam(
								"java.security.policy",
								_tcConfig.getSecurityPolicyFile());
						eWebApp.addContent(eInitialParam);
					}
					if (!bTrustStore) {
						String sTrustStoreFile =_sDocuShareHome + File.separator + DSMainConstants.JDK_VERSION
						+ File.separator;
						Element eInitialParam = this.createInitParam(
								"javax.net.ssl.trustStore",
								_tcConfig.getTrustStoreFile());
						eWebApp.addContent(eInitialParam);
					}
					if (!bMaxMemory) {
						Element eInitialParam = this.createInitParam(
								"ds.tomcat.maxmemory", _tcConfig.getTomcatMaxMemory());
						eWebApp.addContent(eInitialParam);
					}
					if (!bMaxCheck) {
						Element eInitialParam = this.createInitParam(
								"ds.tomcat.maxcheck", _tcConfig.getTomcatMemPercent());
						eWebApp.addContent(eInitialParam);
					}
					if (!bImageDirCheck) {
						String sImageDir = _sDocuShareHome + File.separator + "tomcat" + File.separator +
								"webapps" + File.separator + _tcConfig.getCurrentRoot();
						Element eInitialParam = this.createInitParam(
								"com.cymelia.docushare.realcontextpath", sImageDir);
						eWebApp.addContent(eInitialParam);
					}
					continue;
				}
				// Only the install and policy params are checked here, and load-on-startup is
				// reset to 1.
				if (sValue.equals("webdav")) {
					if (_bDebug) {
						System.out.println("TomcatWebXML.updateXML: found webdav");
					}
					// Delete "load-on-startup" if it's there
					Element lLoadOnStart = eWebApp.getChild("load-on-startup");
					if (lLoadOnStart != null) {
						eWebApp.removeChild("load-on-startup");
					}
					List lServletInitParams = eWebApp.getChildren("init-param");
					// find out if params are present
					boolean bDocuShareInstall = false;
					boolean bPolicy = false;
					Iterator iServerInitParams = lServletInitParams.iterator();
					while (iServerInitParams.hasNext()) {
						Element eServerInitParam = (Element)
								iServerInitParams.next();
						// <param-name>
						Element eServerInitParamName = eServerInitParam.getChild(
								"param-name");
						String sName = eServerInitParamName.getText();
						if (sName.equals("com.cymelia.docushare.install")) {
							bDocuShareInstall = true;
						}
						if (sName.equals("java.security.policy")) {
							bPolicy = true;
						}
					}
					/**
					 * Add elements if needed
					 */
					if (!bDocuShareInstall) {
						Element eInitialParam = this.createInitParam(
								"com.cymelia.docushare.install", _sDocuShareHome);
						eWebApp.addContent(eInitialParam);
					}
					if (!bPolicy) {
						Element eInitialParam = this.createInitParam(
								"java.security.policy",
								_tcConfig.getSecurityPolicyFile());
						eWebApp.addContent(eInitialParam);
					}
					lLoadOnStart = new Element("load-on-startup");
					lLoadOnStart.setText("1");
					eWebApp.addContent(lLoadOnStart);
					continue;
				}
				// Handled the same way as webdav: two params, then load-on-startup set to 1.
				if (sValue.equals("sparrow.sparrow")) {
					if (_bDebug) {
						System.out.println("TomcatWebXML.updateXML: found sparrow.sparrow");
					}
					// Delete "load-on-startup" if it's there
					Element lLoadOnStart = eWebApp.getChild("load-on-startup");
					if (lLoadOnStart != null) {
						eWebApp.removeChild("load-on-startup");
					}
					List lServletInitParams = eWebApp.getChildren("init-param");
					// find out if params are present
					boolean bDocuShareInstall = false;
					boolean bPolicy = false;
					Iterator iServerInitParams = lServletInitParams.iterator();
					while (iServerInitParams.hasNext()) {
						Element eServerInitParam = (Element)
								iServerInitParams.next();
						// <param-name>
						Element eServerInitParamName = eServerInitParam.getChild(
								"param-name");
						String sName = eServerInitParamName.getText();
						if (sName.equals("com.cymelia.docushare.install")) {
							bDocuShareInstall = true;
						}
						if (sName.equals("java.security.policy")) {
							bPolicy = true;
						}
					}
					/**
					 * Add elements if needed
					 */
					if (!bDocuShareInstall) {
						Element eInitialParam = this.createInitParam(
								"com.cymelia.docushare.install", _sDocuShareHome);
						eWebApp.addContent(eInitialParam);
					}
					if (!bPolicy) {
						Element eInitialParam = this.createInitParam(
								"java.security.policy",
								_tcConfig.getSecurityPolicyFile());
						eWebApp.addContent(eInitialParam);
					}
					lLoadOnStart = new Element("load-on-startup");
					lLoadOnStart.setText("1");
					eWebApp.addContent(lLoadOnStart);
					continue;
				}
			}

			/**
			 * Save the output to a temp file
			 */

			if (_bDebug) {
				System.out.println("now to output to " + sXMLOutput);
			}
			// Written to the .hld file, never to the original; only update replaces the original.
			File originalFile = new File(sXMLOutput);
			XMLOutputter xmloutput = new XMLOutputter();
			Format format = Format.getPrettyFormat();
			// A fixed "\n" line separator is used, whatever the platform default is.
			format.setLineSeparator("\n");
			format.setExpandEmptyElements(true); // write empty elements as start/end tag pairs

			xmloutput.setFormat(format);
			// FileWriter writes with the platform default character encoding.
			FileWriter writer = new FileWriter(originalFile);
			xmloutput.output(doc, writer);

			writer.flush();
			writer.close();
			// Pause after closing so the .hld file is complete before setDTD works from it.
			mySleep(250);

			// put the DTD string back in
			if (sDTD != null) { // only produce write to a different output file if DTD is not null
				// setDTD takes the .hld output, the .wr2 target and the DOCTYPE text read earlier;
				// update later moves the .wr2 into place.
				setDTD (new File(sXMLOutput), new File(sXMLDTD), sDTD);
				// do not rename work files until all the fileWriter flush(es) are done 
			}
			bResult = true;
		}
		catch (Exception e) {
			// Any failure while reading, parsing or writing lands here and returns false, so
			// update leaves the original untouched.
			System.out.println("caught an exception " + e.getMessage());
			e.printStackTrace();
			bResult = false;
		}

		return bResult;
	} // end updateXML

	/**
	 * Waits the given number of milliseconds; an interrupt or any other exception is swallowed, so
	 * the pause may end early.
	 */
	private static void mySleep(int iTime) {
		try {
			Thread.sleep(iTime);
		}
		catch (Exception e) {}
	}

}
