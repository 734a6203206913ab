/*
 * Emails a scanned file to one address given in the request, then deletes the scan and logs the
 * outcome. It finds the scan by fileId and takes its title metadata, after per-button changes, as
 * both subject and file name. It can swap the scan for a server OCR result and can attach an XML
 * metadata file. The mail is sent on an EmailServiceSender thread that the method polls until it
 * finishes. A send failure renders NoAccess.ftl with an email-connection message; any other
 * failure is rethrown as a localized scan_failed error. The finally block drops the file entry
 * and, when the file was found, deletes the files and adds a Transaction.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.EmailServiceSender;
import com.cymelia.docushare.eip.util.FileInfo;
import com.cymelia.docushare.eip.util.FileLister;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.ScanStatus;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.Transaction;
import com.cymelia.docushare.eip.util.Transactions;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class CreateEmail extends Command{
	private static Logger logger			= LogFactory.getLogger("com.cymelia.xcm.connectkey");

	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws ServletException, IOException {	
		FileInfo fileInfo 			= null;
		String scanFile 			= null;
		boolean status 				= false;
		// Captured before any work, so the recorded transaction time is when the request started,
		// not when the mail was sent.
		Date scanDate           	= new Date();
		String emailAddress 		= "";
		String xmlFilename			= null;
		// Set only when the sender thread reports an exception, so the catch block can tell a mail
		// failure from every other failure.
		boolean emailConnectionError = false;
		String filename 			= null;
		String subject 			= null;
		String ocrFile 				= null;

		String fileId 		 		= request.getParameter("fileId");
		String buttonId 			= request.getParameter("buttonId");
		String loginUser			= (String) request.getSession().getAttribute("loginUser");
		String owner				= EIPConfigParser.getButtonAttribute(buttonId, "ownerName");
		
		ResourceBundle EIPResourceBundle = 
				ResourceBundle.getBundle(EIPConfig.getEipResourceName(), request.getLocale(), 
				 EIPConfig.getResourceLoader(), new UTF8Control());
		
		try{
			logger.debug("CreateEmail...");
			// An early return here still runs the finally block, but fileInfo is still null, so
			// only removeFile runs and no transaction is recorded.
			if (!ScanStatus.Check(request,response))
				return;

			DSData dsdata = new DSData(owner, null, request.getLocale());
			Locale locale = EIPConfig.getLocale(request.getLocale());

			emailAddress = request.getParameter("emailAddress");
			// A missing parameter makes isEmpty throw, and the generic catch turns that into a
			// scan_failed error.
			if (emailAddress.isEmpty()) {
				logger.error("EmailAddress is not set");
				throw new EIPException(EIPResourceBundle.getString("no_email"));
			}
			
			fileInfo = FileLister.getFile(fileId);
			scanFile = fileInfo.getFullFilePath();
	
			Map<Object, Object> metadata = fileInfo.getMetadata();
			// Every value up to the title is passed through modifyMetaValue, but only the title's
			// value is kept. If no title key exists, filename and subject stay null, and the file
			// keeps its name.
			Iterator<?> it = metadata.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry)it.next();
				String key = (String)pairs.getKey();
				String value = (String)pairs.getValue();
				value = ModifyMetaData.modifyMetaValue(request, dsdata, buttonId, 
						key, value, null);
				if (key.equals ("com.cymelia.xcm.elf.Displayable.title")) {
					filename = value;
					subject = value;
					break;
				}
			}

			String ocr = StringUtil.notNull( (String) request.getSession().getAttribute("ocr") );
			// A substring test, so any session value containing SERVER turns on server OCR.
			if (ocr.contains("SERVER")) {
				EIPConfig.serverOCRInit();
				ocrFile = ServerOCR.convert(request.getSession(), scanFile, buttonId, locale.getLanguage());
				if (ocrFile == null  ) {
					logger.error("Server OCR failed");
					throw new EIPException(EIPResourceBundle.getString("scan_failed"));
				}
			}
			// The OCR output replaces the scan for the rest of the method, and the original scan
			// is deleted at once.
			if (ocrFile != null) {
				// all other than ocr must be using the new ocr file
				new File(scanFile).delete();
				scanFile = ocrFile;
			}
			if(filename != null){
				// Example: the title "Q3: report.v2" loses the colon and the dot and becomes "Q3
				// reportv2". With a pdf scan it is renamed to "Q3 reportv2.pdf" in the scan's own
				// directory.
				filename = filename.replaceAll("[<>:\"/\\\\|?*.^]", ""); // replace all unsupported file name chars
				String extension = FilenameUtils.getExtension(scanFile);
				filename = filename + "." + extension;	
				filename = scanFile.substring(0, scanFile.lastIndexOf(File.separator)) + File.separator + filename;
				new File(scanFile).renameTo(new File(filename));
				scanFile = filename;
			}

			ArrayList<String> to = new ArrayList<String>();	
			to.add(emailAddress);

			ArrayList<String> attachments = new ArrayList<String>();	
			attachments.add(scanFile);
			
			// check if exporting metadata is requested
			boolean exportMeta = Boolean.parseBoolean(StringUtil.notNullOrEmpty
					(EIPConfigParser.getButtonAttribute(buttonId, "exportMeta"), "false"));
			if (exportMeta) {
				// The XML file gets the scan's path with its extension replaced by .xml, so the
				// finally block can delete it next to the scan.
				xmlFilename = ScanEnvelop.getMetadata(request, buttonId, subject, 
						FilenameUtils.removeExtension(scanFile) + ".xml");
				attachments.add(xmlFilename);
			}		

			EmailServiceSender send = null;
			send = new EmailServiceSender(null, null, null, null, null,
					null, subject, null, "false", null,
					StringUtil.notNull(EIPConfigParser.getEmailAttribute("emailSSLCertKeystore")),
					StringUtil.notNull(EIPConfigParser.getEmailAttribute("emailKeystorePassword")),
					to, attachments);
			
			send.start();
			
			// Polls once a second until the thread is done or has stored an exception.
			while(!send.isDone() && send.excp == null) {
				Thread.sleep(1000);
			}
			
			// The flag must be set before throwing so the catch block renders the error page
			// instead of rethrowing.
			if(send.excp != null) {
				logger.error(send.excp.getMessage());
				emailConnectionError = true;
				throw new EIPException("Email Connection failure");
			}
			// Status becomes true only after the send succeeded, before any confirmation forward,
			// so the transaction reflects delivery.
			status = true;
			
			// The match ignores case. When confirmation is not "true", nothing is written to the
			// response here.
			if ("true".equalsIgnoreCase(EIPConfigParser.getButtonAttribute(buttonId, "scanConfirmation"))) { 
				RequestDispatcher dispatcher = request.getRequestDispatcher("/EIPServer/ScanSuccess");
				dispatcher.forward(request, response);
			}	
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			try {
				// Only a mail failure builds the NoAccess.ftl page. Its model holds the header
				// links, the display size and the localized email_connection message.
				if(emailConnectionError) {
					Map<Object, Object> root= new HashMap<Object, Object>();
					HttpSession session		= request.getSession();
					String realPath			= request.getContextPath();
					
					root.put("EIP_RealPath", realPath); 
					// Guest status comes from loginUser as read at the start of the request.
					if(loginUser == null){
						root.put("isGuest",true);
					}else{
						root.put("isGuest",false);
					}
					String buttonName = StringUtil.notNull(EIPConfigParser.getButtonAttribute(buttonId, "name"));
					root.put("EIP_ButtonName", buttonName);
					
					root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));
					root.put("EIP_UserName", session.getAttribute("username"));
					root.put("EIP_AllServices",EIPResourceBundle.getString("all_services"));
					root.put("EIP_LogoutLabel",EIPResourceBundle.getString("logout"));
					root.put("EIP_URLLogout", realPath + "/EIPServer/Logout");
					root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
					root.put("EIP_DisplayWidth", StringUtil.notNull((String) session.getAttribute("displayWidth")));
					root.put("EIP_DisplayHeight",StringUtil.notNull((String) session.getAttribute("displayHeight")));
					root.put("EIP_RealPath", realPath);
					root.put("EIP_Error", EIPResourceBundle.getString("error"));
					root.put("EIP_ErrorMessage",EIPResourceBundle.getString("email_connection"));				
	
					Template t;
	
					t = cfg.getTemplate("/NoAccess.ftl");
					response.setContentType("text/html; charset=UTF-8");
					Writer out =response.getWriter();
					t.process(root, out);
					return;
				}
			}
			catch(Exception e3) {}

			// Reached for every failure except a rendered mail error. The original message is only
			// logged.
			throw new EIPException(EIPResourceBundle.getString("scan_failed"));
		}
		finally {
			FileLister.removeFile(fileId);
			// The file cleanup and the transaction record run only when the scan entry was found.
			if(fileInfo != null) {
			
			// By now scanFile names the renamed or OCR file, so that file is the one deleted.
			if(scanFile != null) {
				new File(scanFile).delete();
				logger.debug(scanFile + " file was deleted");
			}
			if(xmlFilename != null) {
				logger.debug(xmlFilename + " XML file was deleted");
				new File(xmlFilename).delete();
			}
			
			String username			= StringUtil.notNull((String) (request.getSession().getAttribute("username")));
			// Guests are recorded with "-" as the user name.
			if(request.getSession().getAttribute("loginUser") == null ) {
				username = "-";
			}
			
			String deviceId		 	= StringUtil.notNull((String) (request.getSession().getAttribute("deviceId")));
			String deviceHost		= DeviceConfigParser.getValue(deviceId, "host");
			String buttonName		= EIPConfigParser.getButtonAttribute(buttonId, "name");
	
			Transaction t = new Transaction(username, deviceHost, buttonName, emailAddress, scanDate, status);
			Transactions.add(t);
			}
		}
	}
}
