/*
 * Copies a scanned document registered under a file id to a network share, naming it from the
 * document's title metadata. Before the copy it can run server-side OCR, and it can also export a
 * metadata XML file beside the document. The destination path comes from the request or from the
 * button configuration, and it must lie within the button's configured path. The finally block
 * always removes the file registration and, when the file was found, deletes the temporary files
 * and records a Transaction. Any exception is logged and rethrown as an EIPException carrying a
 * localized message.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.FileInfo;
import com.cymelia.docushare.eip.util.FileLister;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.NetworkShareFileCopy;
import com.cymelia.docushare.eip.util.ScanStatus;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.Transaction;
import com.cymelia.docushare.eip.util.Transactions;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class CreateDocFolder extends Command{
	private static Logger logger			= LogFactory.getLogger("com.cymelia.xcm.connectkey");
	
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws ServletException, IOException {	
		FileInfo fileInfo = null;
		String scanfile = null;
		boolean status = false;
		
		// An encoded %26 is turned back into an ampersand. A missing parameter becomes empty,
		// which later selects the button's own path.
		String uncPath = StringUtil.notNull(request.getParameter("uncPath")).replace("%26", "&");
		
		Date scanDate           = new Date();
		String fileId 		 	= request.getParameter("fileId");
		String buttonId 		= request.getParameter("buttonId");
		String owner			= EIPConfigParser.getButtonAttribute(buttonId, "ownerName");

		ResourceBundle EIPResourceBundle = 
				ResourceBundle.getBundle(EIPConfig.getEipResourceName(), request.getLocale(), 
				EIPConfig.getResourceLoader(), new UTF8Control());
		
		try{
			logger.debug("CreateDocFolder...");
			// On an early return the finally block still runs, but fileInfo is still null, so no
			// temp file is deleted and no transaction is recorded.
			if (!ScanStatus.Check(request,response))
				return;
			
			DSData dsdata = new DSData(owner, null, request.getLocale());
			Locale locale = EIPConfig.getLocale(request.getLocale());
			String filename = null;
			String xmlFilename = null;
			fileInfo = FileLister.getFile(fileId);

			Map<Object, Object> metadata = fileInfo.getMetadata();
			Iterator<?> it = metadata.entrySet().iterator();
			// Each entry is passed through modifyMetaValue until the title key is reached, and
			// only that modified value is kept. Entries after the title are never visited.
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				String key = (String)pairs.getKey();
				String value = (String)pairs.getValue();
				value = ModifyMetaData.modifyMetaValue(request, dsdata, buttonId,
						key, value, null);
				if (key.equals ("com.cymelia.xcm.elf.Displayable.title")) {
					filename = value;
					break;
				}
			}
			// This happens when the metadata has no title key.
			if (filename == null) {
				logger.error("filename is null from meta field");
				throw new EIPException(EIPResourceBundle.getString("scan_failed"));
			}
			// Dots and carets are stripped too, so "Q1: report.v2" becomes "Q1 reportv2".
			filename = filename.replaceAll("[<>:\"/\\\\|?*.^]", "");	// replace all unsupported file name chars

			// check if exporting metadata is requested
			boolean exportMeta = Boolean.parseBoolean(StringUtil.notNullOrEmpty
					(EIPConfigParser.getButtonAttribute(buttonId, "exportMeta"), "false"));
			// The XML name is built before the extension is appended, giving "Q1 reportv2.xml"
			// rather than "Q1 reportv2.pdf.xml".
			if (exportMeta)
				xmlFilename = filename + ".xml";

			filename = filename + "." + fileInfo.getDocexctension();

			scanfile = fileInfo.getFullFilePath();
			
			// A null session attribute becomes empty, so the contains check does not fail.
			String ocr = StringUtil.notNull( (String) request.getSession().getAttribute("ocr") );
			if (ocr.contains("SERVER")) {
				EIPConfig.serverOCRInit();
				// The converted file replaces the source for the copy, and the finally block
				// deletes it separately when its path differs.
				scanfile = ServerOCR.convert(request.getSession(), scanfile, buttonId, locale.getLanguage());
				if (scanfile == null) {
					logger.error("Server OCR returned null for scanfile");
					throw new EIPException(EIPResourceBundle.getString("scan_failed"));
				}
			}

			String uncUser = EIPConfigParser.getButtonAttribute(buttonId, "uncUser");
			String uncPassword = SimpleCrypto.getDecodedPassword(EIPConfigParser.getButtonAttribute(buttonId, "uncPassword"));

			if(uncPath.isEmpty()) {
				// In case UNC Path is not set from device level it takes the default value from button level
				uncPath = EIPConfigParser.getButtonAttribute(buttonId, "uncPath");
			}
			// Rejects the path before any copy is made. When the button path was used as the
			// fallback, it is compared with itself.
			if (!BrowseCollection.isWithinBase(uncPath, StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId, "uncPath"))))
				throw new EIPException("Folder is outside the button's network path");
			NetworkShareFileCopy netCopy = new NetworkShareFileCopy(uncPath, uncUser, uncPassword);
			Boolean success =  netCopy.copyFiles(scanfile, filename);
			// A failed copy is only logged, leaving status false, and the metadata export is still
			// attempted.
			if (success) {
				logger.debug("Document created " + uncPath + System.getProperty("file.separator")	+ filename);
				status = true;
			} else {
				logger.debug("Document Could not be created " + uncPath + filename);
			}
	
			// create a metadata file along with scanned file if requested
			if (exportMeta) {	
				// The temporary XML path is the scan file's path with its extension replaced by
				// .xml.
				String tmpxml = ScanEnvelop.getMetadata(request, buttonId, filename, 
						FilenameUtils.removeExtension(fileInfo.getFullFilePath()) + ".xml");
				success =  netCopy.copyFiles(tmpxml, xmlFilename);
				if (success) {
					// The temporary XML is deleted only after a successful copy.
					new File(tmpxml).delete(); // delete it because it's copied
					logger.debug("Document created " + uncPath +System.getProperty("file.separator")+xmlFilename);
				} else {
					logger.debug("Document Could not be created "+uncPath+xmlFilename);
				}

			}
			if ("true".equalsIgnoreCase(EIPConfigParser.getButtonAttribute(buttonId, "scanConfirmation"))) { 
				RequestDispatcher dispatcher = request.getRequestDispatcher("/EIPServer/ScanSuccess");
				dispatcher.forward(request, response);
			}
		}
		catch(Exception e){
			// Every exception, including the EIPExceptions thrown above, is replaced by the
			// generic write-failure message.
			logger.error(e.getMessage());
			throw new EIPException(EIPResourceBundle.getString("failed_to_write_to_folder"));
		}
		
		finally{
			// Runs on every path, so the file id cannot be reused after this request.
			FileLister.removeFile(fileId);
			
			if(fileInfo != null) {
			
			logger.debug(fileInfo.getFullFilePath() + " temp file was deleted");
			new File(fileInfo.getFullFilePath()).delete();
			
			// Deletes the OCR output only when it is a separate file from the original scan.
			if (scanfile != null && !scanfile.equals(fileInfo.getFullFilePath()))
				new File(scanfile).delete();

			String username			= StringUtil.notNull((String) (request.getSession().getAttribute("username")));
			// Without a loginUser attribute the transaction is recorded under "-" instead of the
			// session username.
			if(request.getSession().getAttribute("loginUser") == null ) {
				username = "-";
			}
			
			String deviceId		 	= StringUtil.notNull((String) (request.getSession().getAttribute("deviceId")));
			String deviceHost		= DeviceConfigParser.getValue(deviceId, "host");
			String buttonName		= EIPConfigParser.getButtonAttribute(buttonId, "name");

			// Status reflects only the main document copy. It stays true even if the metadata copy
			// or the later forward fails.
			Transaction t = new Transaction(username, deviceHost, buttonName, uncPath, scanDate, status);
			Transactions.add(t);
			}
		}
	}
	
}
