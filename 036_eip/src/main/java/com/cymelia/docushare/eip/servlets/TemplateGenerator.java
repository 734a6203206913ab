/*
 * Loads a device template file into a string and lets callers substitute placeholder tags before
 * reading the result. A docFormat containing "MRC" selects the MRC template, and any other format
 * selects the default one. Callers call replaceTag once per tag and then getTemplate.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.log4j.Logger;

public class TemplateGenerator { 

	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Each tag is literal text that replaceTag swaps verbatim wherever it appears.
	 */
	public static String TAG_FILEID = "<<!fileId!>>";
	public static String TAG_SCANPAGE = "<<!scan_page!>>";
	public static String TAG_SCANCOLOR = "<<!scan_color!>>";
	public static String TAG_SCANFORMAT = "<<!scan_format!>>";	
	public static String TAG_SCANRES = "<<!scan_res!>>";
	public static String TAG_SCANOCR = "<<!scan_ocr!>>";
	public static String TAG_OCRLANG = "<<!ocr_lang!>>";
	public static String TAG_SCANINPUTSIZE = "<<!scan_inputsize!>>";
	public static String TAG_SCANORIENT = "<<!scan_orient!>>";
	public static String TAG_SERVERIP = "<<!server_ip!>>";
	public static String TAG_SERVERPORT = "<<!server_port!>>";
	public static String TAG_SCANTYPE = "<<!scan_type!>>";
	public static String TAG_SCANCOMPRESSION = "<<!scan_compression!>>";
	public static String TAG_PROTOCOL = "<<!protocol!>>";
	public static String TAG_SCRIPTLOCATION = "<<!script_location!>>";

	private String template;

	public TemplateGenerator(String docFormat) {
		//get template file based on the file format
		String templatePath = EIPConfig.getDefaultMFDTemplate();
		if (docFormat.contains("MRC")) {
			templatePath = EIPConfig.getMRCMFDTemplate();
		} 
		template = new String("");
		try {
			File templateFile = new File(templatePath);
			BufferedReader input = new BufferedReader (new FileReader (templateFile));
			// Each line is followed by the two characters backslash and n, not a real newline.
			// Example: lines a and b become the single line a\nb\n.
			while (input.ready()) {
				template=template+input.readLine();
				template=template+"\\n";
			}
			input.close();
		} catch (Exception e) {
			logger.error(e.getMessage());

			// A read failure throws from the constructor, so no generator is built with a partial
			// template.
			throw new EIPException(e);
		}
	}

	public void replaceTag(String tag, String value) {
		// Every occurrence is replaced. A null value makes String.replace throw
		// NullPointerException.
		template = template.replace(tag, value);
		logger.debug("replaceTag: " + tag + " => " + value);
	}


	public String getTemplate() {
		logger.debug("getTemplate:");
		logger.debug(template);

		return template;
	}


}
