/*
 * Runs server-side OCR on a scanned file by driving an external OCR executable. canDo checks
 * whether the executable exists under the home path and records the version and feature flags in
 * static fields. convert needs ocrVersion, docOCRConfig and xmlSDKFile to be set beforehand. It
 * looks up the language in docOCRConfig, writes a per-run settings XML through OCRSDKParser and
 * starts a ServerOCRSDK thread. It then polls for up to timeout seconds and returns the output PDF
 * path, or null on failure or timeout.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.OCRSDKParser;
import com.cymelia.docushare.eip.util.StringUtil;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class ServerOCR {
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * These static fields are shared by all callers. canDo always overwrites ocrExe, and it sets
	 * the version and flags only when the executable is found.
	 */
	public static OCRVersion ocrVersion = null;
	public static String ocrExe = null;
	public static boolean mrcSupport = false;
	public static boolean pdfASupport = false;
	public static Document docOCRConfig = null; 
	/**
	 * The unit is seconds, because convert's wait loop sleeps one second per decrement.
	 */
	private static long timeout = 300;
	public static File xmlSDKFile = null;
	
	public static enum OCRVersion {OPCapture18EXE, OPCapture15EXE};
	
	public static boolean canDo() {
		boolean result = false;
		try {
			String fs = System.getProperty("file.separator");
			ocrExe = EIPConfig.getDSHomePath() + fs + "lib" + fs
					+ "ocr" + fs + "bin" + fs + "OPCapture18EXE.exe";
			// When the file is missing, canDo returns false and the version and flags keep their
			// previous values.
			if (new File(ocrExe).exists()) {
				ocrVersion = OCRVersion.valueOf("OPCapture18EXE");
				mrcSupport = true;
				pdfASupport = true;
				result = true;
			}
			return result;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	public static String convert(HttpSession session, String infile, String buttonId, String lang){
		String ocrFile = null;
		try {
			String languageIndex = null;
			String codepage = null;
			// the language is bound as an XPath variable rather than concatenated into the expression
			String xpath = "//SupportedLanguage[@isoname=$isoname]";
			String isoName = lang;
			
			// The comparison ignores case, so "PT-BR" also becomes "bra". Every other language
			// code is used unchanged.
			if(lang.equalsIgnoreCase("pt-br"))
    			{
    			    isoName = "bra";
    			}
			XPath root = XPath.newInstance(xpath);
			root.setVariable("isoname", isoName);
			List list = root.selectNodes(docOCRConfig);
			// If no SupportedLanguage matches, languageIndex and codepage stay null and are still
			// passed to setAttribute.
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				languageIndex = elem.getAttributeValue("index");
				codepage = elem.getAttributeValue("codepage");
			}
			File tmpFileDir = new File(EIPConfig.getTmpDir());
			// Three temp files are created in the configured tmp dir: the output PDF, a per-run
			// copy of the SDK settings XML, and a scratch file. Copying the XML keeps xmlSDKFile
			// unchanged when the copy is edited.
			File outputFile = File.createTempFile("ocr", ".pdf", tmpFileDir);
			String outputFileName = outputFile.getPath();
			File xmlFile = File.createTempFile("ocr", ".xml", tmpFileDir);
			String xmlFileName = xmlFile.getPath();
			File tempFile = File.createTempFile("ocr", ".opd", tmpFileDir);
			String tempFileName = tempFile.getPath();
			 
			OCRSDKParser.copyFile(xmlSDKFile, xmlFile);

			// init must come before the setters, and writeFile must come after them, because the
			// executable reads the saved XML.
			OCRSDKParser.init(xmlFileName);
			OCRSDKParser.setAttribute("codepage", codepage);
			OCRSDKParser.setAttribute("languageIndex", languageIndex);
			OCRSDKParser.setInputFile(infile);
			OCRSDKParser.setOutputFile(outputFile.getPath());
			OCRSDKParser.setTempFile(tempFileName);
			switch(ocrVersion) {
			case OPCapture18EXE:
				logger.debug("ServerOCR OPCapture18EXE was called");
				String docFormat = StringUtil.notNull((String)session.getAttribute("docFormat"));
				// The session's docFormat turns on options by substring: "MRC-" sets useMRC and
				// "PDFA" sets pdfa. A format containing both substrings sets both.
				if (docFormat.contains("MRC-")) {
					OCRSDKParser.setAttribute("useMRC", "1");
				}
				if (docFormat.contains("PDFA")) {
					OCRSDKParser.setAttribute("pdfa", "8");
				}
			// OPCapture18EXE falls through to this break, and OPCapture15EXE adds no options.
			case OPCapture15EXE:
				break;
			}

			OCRSDKParser.writeFile(xmlFileName);

			// The command line is the executable, -reco, the XML path, then two fixed numeric
			// arguments.
			String argument = ocrExe + " -reco " + xmlFileName + " 8136877 10182007";
			
			ServerOCRSDK ocrConvert = new ServerOCRSDK(argument);
			ocrConvert.start();

			long delay = timeout;
			// With timeout 300 this waits at most 300 one-second sleeps, about five minutes.
			while(!ocrConvert.isDone() && delay > 0) {
				Thread.sleep(1000);
				delay--;
			}
			
			// On failure all three temp files are deleted. On timeout the thread is interrupted
			// and the files are kept. On success only the PDF is kept, and its path is returned.
			if (ocrConvert.excp != null) {
				logger.error("Server OCR failed to process the document: " + ocrConvert.excp.getMessage());
				xmlFile.delete();
				tempFile.delete();
				outputFile.delete();
			} else if (!ocrConvert.isDone()) {
				// The interrupt makes waitFor in the worker throw InterruptedException, so the
				// worker returns without marking itself done. ocrFile stays null.
				ocrConvert.interrupt();
			} else {
				ocrFile = outputFileName;
				xmlFile.delete();
				tempFile.delete();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			
			throw new EIPException(e);
		}
		return ocrFile;
	}
}
