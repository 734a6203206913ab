/*
 * Uploads one scanned file as a new document. run reads the button, device and file from the
 * request and session, then checks the scan status. It rewrites each metadata value through
 * ModifyMetaData, optionally picks a leaf subcollection, adds MFP properties and optionally runs
 * server OCR. It then builds the create request with createDocumentXml and uploads it through
 * FalconCreate, retrying once when the upload returns code 1. The finally block always removes the
 * file entry from FileLister. When a file was found, it also deletes the temporary files and
 * records a Transaction.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.FalconSchemaParser;
import com.cymelia.docushare.eip.util.FileInfo;
import com.cymelia.docushare.eip.util.FileLister;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.MFPInfo;
import com.cymelia.docushare.eip.util.ScanStatus;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.Transaction;
import com.cymelia.docushare.eip.util.Transactions;
import com.cymelia.docushare.eip.util.UTF8Control;
import com.cymelia.docushare.util.JDOMUtil;

import freemarker.template.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;

public class CreateDoc extends Command {
	private static Logger logger = LogFactory.getLogger(ConnectKeyConstants.ConnectKeyLogger);

	public void run(HttpServletRequest req, HttpServletResponse res, Configuration cfg) throws ServletException,
			IOException {
		// These are declared outside the try so the finally block can delete the files and record
		// the outcome; status stays false unless the upload returns 0.
		FileInfo fileInfo = null;
		String scanfile = null;
		boolean status = false;
		Date scanDate = new Date();

		String buttonId = req.getParameter("buttonId");
		String deviceId = StringUtil.notNull((String) req.getSession().getAttribute("deviceId"));
		String deviceHost = DeviceConfigParser.getValue(deviceId, "host");
		String devicename = DeviceConfigParser.getValue(deviceId, "name");
		String collHandle = req.getParameter("collHandle");
		String fileId = req.getParameter("fileId");
		String owner = EIPConfigParser.getButtonAttribute(buttonId, "ownerName");
		// loginUser is captured before the try; if it is null, the finally block records "-" as
		// the transaction user.
		String loginUser = (String) req.getSession().getAttribute("loginUser");

		try {
			logger.debug("CreateDoc...");

			// When the check fails, the method returns at once. The finally block still removes
			// the file entry, but fileInfo is still null, so no file is deleted and no transaction
			// is recorded.
			if (!ScanStatus.Check(req, res)) {
				return;
			}

			Locale locale = EIPConfig.getLocale(req.getLocale());
			DSData dsdata = new DSData(owner, null);
			// The owner comes from the button's ownerName attribute; its handle becomes the owner
			// element in the request XML.
			String ownerHandle = dsdata.getUserInfo(owner).get("handle");

			super.run(req, res, cfg);

			ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), locale,
					EIPConfig.getResourceLoader(), new UTF8Control());
			ArrayList<String> subCollections = EIPConfigParser.getSubCollections(buttonId);
			String documentType = EIPConfigParser.getButtonAttribute(buttonId, "documentType");
			String dbAgent = EIPConfigParser.getButtonAttribute(buttonId, "dbAgent");
			Map<String, String> primary = new HashMap<String, String>();
			// This maps metadata keys to primary-key names for the button's dbAgent; primary
			// collects the value of each matching key.
			Map<String, String> property2Primary = EIPConfigParser.getPropertiesToPrimaryKeys(dbAgent);

			fileInfo = FileLister.getFile(fileId);
			scanfile = fileInfo.getFullFilePath();
			Map<Object, Object> metadata = fileInfo.getMetadata();

			// Each value is replaced in place with Map.Entry.setValue, so metadata carries the
			// modified values into the subcollection lookup and the XML.
			Iterator<?> it = metadata.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				String key = (String) pairs.getKey();
				String value = (String) pairs.getValue();
				if (property2Primary.get(key) != null) {
					primary.put(property2Primary.get(key), value);
				}

				String type = dsdata.getPropertyType(documentType, key);
				String modifiedValue = ModifyMetaData.modifyMetaValue(req, dsdata, buttonId, key, value, type);
				// An empty result falls back to the document type's default for that property.
				if (modifiedValue.isEmpty()) {
					modifiedValue = dsdata.getDocumentPropertyDefaultValue(
							EIPConfigParser.getButtonAttribute(buttonId, "documentType"), key);
				}
				pairs.setValue(modifiedValue);
			}

			// With configured subcollections, the target becomes the leaf chosen from the
			// metadata, replacing the collHandle parameter; the transaction records this final
			// handle.
			if (!subCollections.isEmpty()) {
				collHandle = ModifyMetaData.getLeafSubCollection(req, dsdata, owner, collHandle, subCollections,
						metadata);
			}

			// The user id must be set before setMFPPropertyValue, which copies it into the
			// mfp__UserID property.
			fileInfo.getMFPInfo().setUserId(
					StringUtil.notNull((String) req.getSession().getAttribute("username")));

			// deviceHost is passed as the deviceId argument and the device name as location.
			setMFPPropertyValue(dsdata, metadata, fileInfo.getMFPInfo(), documentType, scanDate, deviceHost, devicename);

			String ocr = StringUtil.notNull((String) req.getSession().getAttribute("ocr"));

			// A session ocr value containing SERVER makes the upload use the file that ServerOCR
			// produces; a null result aborts with the localized scan_failed message.
			if (ocr.contains("SERVER")) {
				EIPConfig.serverOCRInit();
				scanfile = ServerOCR.convert(req.getSession(), fileInfo.getFullFilePath(), buttonId,
						locale.getLanguage());

				if (scanfile == null) {
					logger.error("Server OCR returned null for scanfile");
					throw new EIPException(EIPResourceBundle.getString("scan_failed"));
				}
			}

			String docXML = createDocumentXml(documentType, collHandle, ownerHandle, metadata, scanfile, false);

			// Code 0 means success, and code 1 triggers the single retry below with a unique
			// title. Any other code leaves status false and leads to an EIPException.
			int error = FalconCreate.uploadDocument(req, owner, scanfile, docXML);

			// retry once with a unique title
			if (error == 1) {
				docXML = createDocumentXml(documentType, collHandle, ownerHandle, metadata, scanfile, true);
				error = FalconCreate.uploadDocument(req, owner, scanfile, docXML);
			}

			logger.debug("Document created ");

			if (error == 0)
				status = true;

			if (status == false)
				throw new EIPException("Could upload file");

			// The request is forwarded to ScanSuccess only when scanConfirmation is "true" in any
			// letter case; otherwise nothing is written here.
			if ("true".equalsIgnoreCase(EIPConfigParser.getButtonAttribute(buttonId, "scanConfirmation"))) {
				RequestDispatcher dispatcher = req.getRequestDispatcher("/EIPServer/ScanSuccess");
				dispatcher.forward(req, res);
			}

		} catch (Exception e) {
			// Every failure, including the EIPExceptions thrown above, is logged and wrapped
			// again.
			logger.error(e.getMessage());
			throw new EIPException(e);
		} finally {
			FileLister.removeFile(fileId);
			if (fileInfo != null) {
			logger.debug(fileInfo.getFullFilePath() + " temp file was deleted");
			// The original scan file is always deleted; an OCR output with a different path is
			// deleted as well.
			new File(fileInfo.getFullFilePath()).delete();

			if (scanfile != null && !scanfile.equals(fileInfo.getFullFilePath())) {
				new File(scanfile).delete();
			}

			// The transaction is recorded on failure as well as success; status tells which.
			String username = StringUtil.notNull((String) req.getSession().getAttribute("username"));

			if (loginUser == null) {
				username = "-";
			}

			String buttonName = EIPConfigParser.getButtonAttribute(buttonId, "name");
			Transaction t = new Transaction(username, deviceHost, buttonName, collHandle, scanDate, status);
			Transactions.add(t);
			}
		}
	}

	/**
	 * Builds the create request XML. Each metadata key is split at its last dot into an element
	 * name and a property name: "com.cymelia.xcm.elf.Displayable.title" gives element
	 * com.cymelia.xcm.elf.Displayable with a child title.
	 */
	private static String createDocumentXml(String documentType, String collHandle, String ownerHandle, Map metadata,
			String scanfile, boolean uniqueTitle) {
		try {
			String filename = null;
			boolean isFilename = true;
			String ext = FilenameUtils.getExtension((new File(scanfile).getAbsolutePath()));

			// The result is a request element holding objects and then one object. The object's
			// children are added in this order: BaseClassType, one element per metadata prefix,
			// Containable, an optional ContentBearing and Owned.
			Element root = new Element("request");
			Element objs = new Element("objects");
			Element obj = new Element("object");
			obj.setAttribute("class", "com.cymelia.xcm.falcon.Document");
			Element BaseClassType = new Element("com.cymelia.xcm.elf.BaseClassType");
			Element classType = new Element("classType");
			classType.setContent(new Text(documentType));
			BaseClassType.addContent(classType);
			obj.addContent(BaseClassType);

			String domain = "";
			Element elem = null;
			Element e = null;

			// Sorting puts keys with the same prefix before the last dot next to each other. Each
			// run of one prefix becomes one element, added when the prefix changes and, for the
			// last run, after the loop. Keys a.B.x, a.B.y and c.D.z give element a.B with children
			// x and y, then c.D with z.
			SortedSet<String> keys = new TreeSet<String>(metadata.keySet());

			for (String key : keys) {
				String value = (String) metadata.get(key);

				// A key with no dot gives dot = -1, so substring(0, -1) throws and the catch wraps
				// the exception.
				int dot = key.lastIndexOf(".");
				String propName = key.substring(dot + 1);

				if (!domain.equals(key.substring(0, dot))) {
					if (!domain.isEmpty())
						obj.addContent(elem);
					domain = key.substring(0, dot);
					elem = new Element(domain);
				}

				e = new Element(propName);

				// In unique mode the millisecond time is appended to the title first, so the
				// derived filename carries it too. Characters not allowed in file names are
				// stripped and the extension added: title Report:Q1 with ext pdf gives
				// ReportQ1.pdf.
				if (key.equalsIgnoreCase("com.cymelia.xcm.elf.Displayable.title")) {
					if (uniqueTitle)
						value += "-" + System.currentTimeMillis();
					if (filename == null)
						filename = value.replaceAll("[<>:\"/\\\\|?*^]", "") + "." + ext;
				} else if (key.equalsIgnoreCase("com.cymelia.xcm.elf.ContentBearing.filename")) {
					if (!value.isEmpty()) {
						value = value.replaceAll("[<>:\"/\\\\|?*^]", "");
						if (!value.contains("."))
							value += "." + ext;
						isFilename = false;
					}
				}
				e.setContent(new Text(value));
				elem.addContent(e);
			}
			obj.addContent(elem);
			Element Containable = new Element("com.cymelia.xcm.falcon.Containable");
			Element parent = new Element("parent");
			parent.setContent(new Text(collHandle));
			Containable.addContent(parent);
			obj.addContent(Containable);

			// This branch is reached when no non-empty filename property was present; if no title
			// key was present either, filename is still null here.
			if (isFilename) {
				Element ContentBearing = new Element("com.cymelia.xcm.elf.ContentBearing");
				Element f = new Element("filename");
				f.setContent(new Text(filename));
				ContentBearing.addContent(f);
				obj.addContent(ContentBearing);
			}

			Element Owned = new Element("com.cymelia.xcm.elf.Owned");
			Element Owner = new Element("owner");
			Owner.setContent(new Text(ownerHandle));
			Owned.addContent(Owner);
			obj.addContent(Owned);
			objs.addContent(obj);
			root.addContent(objs);

			Document doc = new Document();
			doc.setRootElement(root);
			return JDOMUtil.jdomToString(doc);

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}

	/**
	 * These values are written after the metadata loop in run, so they bypass modifyMetaValue.
	 * Nothing is written when the scan reported zero pages.
	 */
	private void setMFPPropertyValue(DSData dsdata, Map<Object, Object> metadata, MFPInfo mfpInfo, String documentType,
			Date scanDate, String deviceId, String location) {
		if (mfpInfo.getNScanPages() == 0)
			return;
		try {
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__JobId, mfpInfo.getJobId());
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__DeviceID, deviceId);
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__ScanDate,
					ModifyMetaData.getStringDate(scanDate));
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__Location, location);
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__UserID, mfpInfo.getUserId());
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__DoubleSided,
					Boolean.toString(mfpInfo.getDoubleSided()));
			FalconSchemaParser.setMFPProperty(metadata, documentType, Constants.mfp__DoubleSided,
					Integer.toString((mfpInfo.getNScanPages())));
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
}
