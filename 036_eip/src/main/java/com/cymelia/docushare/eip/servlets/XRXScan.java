/*
 * Prepares a scan job for the device and renders the XRXScan.ftl page that starts it. run builds a
 * file id from the current time and the session serial. It registers a pdf FileInfo under that id
 * in the temp directory with the metadata typed by the user, and stores the chosen format and OCR
 * setting in the session. It then fills a TemplateGenerator with scan settings: request parameters
 * override button attributes from EIPConfigParser, and those override fixed defaults. The scan
 * template, localized texts, logout links and the create-document URL for the button's scanType go
 * to FreeMarker; any failure is logged and rethrown wrapped in an EIPException.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.FileInfo;
import com.cymelia.docushare.eip.util.FileLister;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class XRXScan extends Command {
    private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

    @Override
    public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
	    throws Exception {
		try {
		    request.setCharacterEncoding("UTF-8");
		    HttpSession session = request.getSession();
		    String serial = (String) session.getAttribute("serial");
	
		    // Concatenates the millisecond clock and the serial, e.g. 1234 and "ABC" give
		    // "1234ABC"; the same string is used as the file name.
		    String fileId = System.currentTimeMillis() + serial;
		    String filename = fileId;
	
		    //Button config
		    String buttonId = StringUtil.notNull((String) session.getAttribute("buttonId"));
		    String docFormat = StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId,"format"));
		    String resolution = StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId,"res"));
		    String ocr = StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId,"ocr"));
		    // Colour and orientation fall back to AUTO and PORTRAIT when the button attribute is
		    // null or empty.
		    String scanColor = StringUtil.notNullOrEmpty(EIPConfigParser.getButtonAttribute(buttonId,"scanColor"),"AUTO");
		    String scanOrient = StringUtil.notNullOrEmpty(EIPConfigParser.getButtonAttribute(buttonId,"scanOrient"),"PORTRAIT");
	
		    //Scan Template Generator
		    String scriptLocation = request.getContextPath() + "/EIPServer/UploadFile";
	
		    Locale locale = EIPConfig.getLocale(request.getLocale());
		    String lang = locale.getLanguage();
	
		    // Lang properties
		    ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(),
			     locale, EIPConfig.getResourceLoader(),
			     new UTF8Control());
	
		    // Meta data.
		    ArrayList<String> metaName = EIPConfigParser.getMetaDataAttrList(buttonId, "name");
		    Map<Object, Object> metadata = new HashMap<Object, Object>();
	
		    for (int i = 0; i < metaName.size(); i++) {
		        String key = metaName.get(i);
		    	// A value sent under the name plus the EIP_DoNotShowEmbeddedKeyboard suffix wins
		    	// over the plain name; if neither is sent, null is stored for that key.
		    	String value = request.getParameter(key + "EIP_DoNotShowEmbeddedKeyboard");			      
			    if (value == null) {		       
			        value = request.getParameter(key);
			    }
		        metadata.put(key, value);
		    }
	
		    // Request values override the button's format and OCR; the session keeps these values
		    // even if server OCR changes docFormat below.
		    docFormat = StringUtil.notNullOrEmpty(request.getParameter("scan_format"), docFormat);
		    ocr = StringUtil.notNullOrEmpty(request.getParameter("scan_ocr"), ocr);
		    session.setAttribute("docFormat", docFormat);
		    session.setAttribute("ocr", ocr);
	
			// docFormat for generating scan template
			String format = docFormat;
	
			// Strip the "MRC-" prefix
			if (docFormat.contains("MRC-")) {
			    // Drops the first four characters, e.g. "MRC-PDFA" becomes "PDFA", which the next
			    // step turns into "PDF/A"; docFormat keeps the prefix for TemplateGenerator.
			    format = docFormat.substring(4);
			}
	
			if (format.contains("PDFA")) {
			    format = format.replace("PDFA", "PDF/A");
			}
	
			// Server OCR: scan an image-only PDF
			if (ocr.contains("SERVER")) {
				    // Overrides both values chosen above, so any MRC or PDF/A choice is replaced
				    // when OCR runs on the server.
				    docFormat = "IMAGE_ONLY";
				    format = "PDF";
			}
	
			logger.debug("docFormat=" + docFormat);
			logger.debug("scan_format=" + format);
		    
			// Add file information
			String dir = EIPConfig.getTmpDir();
			// Registered before the page is rendered, with extension pdf whatever scan format was
			// chosen.
			FileInfo fileInfo = new FileInfo(fileId, dir, filename, "pdf", metadata);
			FileLister.addFile(fileInfo);
		
			//Get button properties
		    String collHandle = StringUtil.notNullOrEmpty(request.getParameter("collHandle"),EIPConfigParser.getButtonAttribute(buttonId,"collHandle"));
		    String uncPath = StringUtil.notNullOrEmpty(request.getParameter("uncPath"),EIPConfigParser.getButtonAttribute(buttonId,"uncPath"));
	
		    //Tag replacement			
		    String scan_format = format;
			// When the request omits a value, the defaults are one-sided, mixed type, compression
			// 128 and auto size; colour, resolution, OCR and orientation fall back to the button
			// settings read above.
			String scan_page = StringUtil.notNullOrEmpty(request.getParameter("scan_page"), "ONE_SIDED");
			String scan_type = StringUtil.notNullOrEmpty(request.getParameter("scan_type"), "MIXED");
			String scan_color = StringUtil.notNullOrEmpty(request.getParameter("scan_color"), scanColor);
			String scan_res = StringUtil.notNullOrEmpty(request.getParameter("scan_res"),resolution);
			String scan_ocr = StringUtil.notNullOrEmpty(request.getParameter("scan_ocr"),ocr);
		    String scan_compression = StringUtil.notNullOrEmpty(request.getParameter("scan_compression"), "128");
			String scan_size = StringUtil.notNullOrEmpty(request.getParameter("scan_size"), "AUTO");
			String scan_orient = StringUtil.notNullOrEmpty(request.getParameter("scan_orient"), scanOrient);
			// The configured protocol is upper-cased and prefixed, e.g. "https" gives "XRXHTTPS";
			// with none set, it is "XRXHTTP".
			String protocol = "XRX" + StringUtil.notNullOrEmpty(EIPConfig.getDSProtocol(), "HTTP").toUpperCase();
		    
		    // Built from docFormat rather than the stripped format; each replaceTag fills one
		    // placeholder, and getTemplate returns the filled text.
		    TemplateGenerator tg = new TemplateGenerator(docFormat);
			tg.replaceTag(TemplateGenerator.TAG_FILEID, fileId);
		    tg.replaceTag(TemplateGenerator.TAG_SCANPAGE, scan_page);
		    tg.replaceTag(TemplateGenerator.TAG_SCANTYPE, scan_type);
		    tg.replaceTag(TemplateGenerator.TAG_SCANCOLOR, scan_color);
		    tg.replaceTag(TemplateGenerator.TAG_SCANRES, scan_res);
		    tg.replaceTag(TemplateGenerator.TAG_SCANFORMAT, scan_format);
		    tg.replaceTag(TemplateGenerator.TAG_SCANOCR, scan_ocr);
		    // The OCR language is the language of the locale EIPConfig chose for the request, e.g.
		    // "fr" for French.
		    tg.replaceTag(TemplateGenerator.TAG_OCRLANG, lang);
		    tg.replaceTag(TemplateGenerator.TAG_SCANCOMPRESSION, scan_compression);
		    tg.replaceTag(TemplateGenerator.TAG_SCANINPUTSIZE, scan_size);
			tg.replaceTag(TemplateGenerator.TAG_SCANORIENT, scan_orient);
		    tg.replaceTag(TemplateGenerator.TAG_SERVERIP, EIPConfig.getDSHost());
			tg.replaceTag(TemplateGenerator.TAG_SERVERPORT, String.valueOf(EIPConfig.getDSPort()));
		    tg.replaceTag(TemplateGenerator.TAG_PROTOCOL, protocol);
		    tg.replaceTag(TemplateGenerator.TAG_SCRIPTLOCATION, scriptLocation);
		    
		    String scanTemplate = tg.getTemplate();
		    	    
			//Template
		    String realPath = request.getContextPath();
	
		    Map<Object, Object> root = new HashMap<Object, Object>();
	
		    root.put("EIP_RealPath", realPath);
		    root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));
		    root.put("EIP_FileId", fileId);
		    root.put("EIP_ScanTemplate", scanTemplate);
		    root.put("EIP_ButtonId", buttonId);
		    root.put("EIP_URLLogout", realPath + "/EIPServer/Logout");
			root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
			root.put("EIP_DisplayWidth", StringUtil.notNull((String) request.getSession().getAttribute("displayWidth")));
			root.put("EIP_DisplayHeight", StringUtil.notNull((String) request.getSession().getAttribute("displayHeight")));
	
		    root.put("EIP_AllServices", EIPResourceBundle.getString("all_services"));
		    root.put("EIP_ScanMessage", EIPResourceBundle.getString("scan_message"));
		    root.put("EIP_ScanFailed", EIPResourceBundle.getString("scan_failed"));
		    root.put("EIP_Cancel", EIPResourceBundle.getString("cancel"));
	
		    root.put("EIP_UserName", request.getSession().getAttribute("username"));
		    root.put("EIP_ButtonName", request.getSession().getAttribute("buttonName"));
		    root.put("EIP_EmailAddress", StringUtil.notNull(request.getParameter("emailAddress")));
		    root.put("EIP_CollHandle", collHandle);
		    root.put("EIP_uncPath", uncPath);
	
	
		    String scanType = StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId, "scanType"));
		    String createDoc = realPath; 
		
		    // Each scanType, compared case-insensitively, selects a different create endpoint; any
		    // other value, including empty, throws EIPException, and no page is rendered.
		    if (scanType.equalsIgnoreCase("DocuShare")) {
		    	createDoc += "/EIPServer/CreateDoc";
		    } else if (scanType.equalsIgnoreCase("Folder")) {
		    	createDoc += "/EIPServer/CreateDocFolder";
		    } else if (scanType.equalsIgnoreCase("Email")) {
		    	createDoc += "/EIPServer/CreateEmail";	     
		    } else {
				logger.error("scanType from EIPConfig.xml is corrupted: " + scanType);
				throw new EIPException("mfp_exception");
		    }
	
		    root.put("EIP_CreateDoc", createDoc);
	
		    if (session.getAttribute("loginUser") == null) {
		    	root.put("isGuest", true);
		    } else {
		    	root.put("isGuest", false);
		    }
	
			// The session must hold a Boolean under simulate; the template receives it as the
			// string true or false.
			if ((Boolean) session.getAttribute("simulate")) {
			    root.put("simulate", "true");
		    } else {
			    root.put("simulate", "false");
	    	}
	
			// Only a case-insensitive "true" in the button attribute turns confirmation on; null
			// or any other value gives false.
			if ("true".equalsIgnoreCase(EIPConfigParser.getButtonAttribute(buttonId, "scanConfirmation"))) {
			    root.put("scanConfirmation", "true");
			} else {
			    root.put("scanConfirmation", "false");
			}
		
		    Template t = cfg.getTemplate("/XRXScan.ftl");
	
		    response.setContentType("text/html; charset=UTF-8");
		    Writer out = response.getWriter();
		    t.process(root, out);
	    
	    } catch (Exception e) {
			// Logs only the message and rethrows it wrapped, including the EIPException thrown for
			// an unknown scanType.
			logger.error(e.getMessage());
			throw new EIPException(e);
	    }
    }
}
