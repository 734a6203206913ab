package com.cymelia.docushare.printemail.impl;

import com.sun.mail.smtp.SMTPMessage;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.printemail.constants.PrintEmailConstants;
import com.cymelia.docushare.printemail.util.PrintEmailMessageDB;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * MobilePrintActionImpl Send to Print Server Action Implementation
 */
public class MobilePrintActionImpl {

	public static final int			DEL_FILE_MAX_TRIES		= 5;

	public static final long		DEL_FILE_SLEEP_INTERVAL	= 200;

	public static final String		PE_TEMP_DIR_PREFIX		= "PEtemp";

	private PrintEmailMessageDB		printEmailMessageObj	= null;

	private int						iHttpRetCode			= 0;

	private String					sHttpRetMessage			= "";

	/**
	 * Print Action
	 * 
	 * @param Redirect
	 *            redirect URL
	 * @param request
	 *            web request
	 * @param curLoginUserSession
	 *            current user session
	 * @param dshTopLevelObjHandles
	 *            top level object handles
	 * 
	 * @throws DSWebException
	 * @throws DSException
	 */
	public void doMobilePrint(String Redirect, WebRequest request, DSSession curLoginUserSession,
			DSHandle[] dshTopLevelObjHandles) throws DSWebException, DSException {
		String sRetErrorMsg = "";
		try {
			// A null request means the call did not come from a web page. Every outcome is then
			// reported through setHTTPRetValue rather than by a redirect with a user message.
			if (request == null) {
				printEmailMessageObj = null;
			} else {
				// The message DB is created once per instance and reused by later calls on the
				// same instance.
				if (printEmailMessageObj == null) {
					printEmailMessageObj = new PrintEmailMessageDB(request.getHttpRequest());
				}
			}

			// Settings are reloaded on every call, so configuration changes apply without a
			// restart.
			PrintEmailConfigImpl.reload();

			if (PrintEmailConfigImpl.getEnablePrintAction() == false) {
				PrintEmailConstants
						.getLogger()
						.warn(
								"MobilePrintActionImpl.doMobilePrint() Documents is not submitted for printing due to 'Enable Print Feature' is turn off.");
				if (printEmailMessageObj != null) {
					MobilePrintActionImpl
							.warningRedirect(
									printEmailMessageObj
											.getMessageEscValue("printEmail.printActionImpl.featureTurnOff"), Redirect,
									request);
					return;
				} else {
					setHTTPRetValue("printEmail.printActionImpl.featureTurnOff");
					return;
				}
			}

			DSHandle dshCurLoginUserHandle = curLoginUserSession.getLoginPrincipalHandle();
			DSUser dsuCurLoginUser = (DSUser) curLoginUserSession.getObject(dshCurLoginUserHandle);
			String sUserEmailAddr = dsuCurLoginUser.getEmail();

			if (sUserEmailAddr == null || sUserEmailAddr.length() < 1) {
				// mail box not available
				PrintEmailConstants
						.getLogger()
						.warn(
								"MobilePrintActionImpl.doMobilePrint() the email address of current login user is empty, can't send Mobile email due to no mail box to received PIN. dshCurLoginUserHandle="
										+ dshCurLoginUserHandle);
				if (printEmailMessageObj != null) {
					MobilePrintActionImpl.warningRedirect(
							printEmailMessageObj.getMessageEscValue("printEmail.printActionImpl.emptyEmail"), Redirect,
							request);
					return;
				} else {
					setHTTPRetValue("printEmail.printActionImpl.emptyEmail");
					return;
				}
			}

			String[] saTopLevelObjHandles = new String[dshTopLevelObjHandles.length];

			for (int i = 0; i < dshTopLevelObjHandles.length; i++) {
				saTopLevelObjHandles[i] = (dshTopLevelObjHandles[i]).toString();
			} // end of for i

			String[] saAttachments = generateAttachments(saTopLevelObjHandles, curLoginUserSession).getSaAttachments();

			String sErrorMessage = "";
			// Mail is sent either when at least one file was exported or when no objects were
			// selected at all. Selected objects that produced no files, for example only
			// non-document types, are refused without sending.
			if ((saAttachments != null && saAttachments.length >= 1)
					|| (saTopLevelObjHandles == null || saTopLevelObjHandles.length <= 0)) {
				sErrorMessage = processMobilePrint(sUserEmailAddr, saAttachments, curLoginUserSession,
						dshTopLevelObjHandles);
			} else {
				// refuse to send this email due to selected non-document objects
				if (printEmailMessageObj != null) {
					sErrorMessage = printEmailMessageObj
							.getMessageEscValue("printEmail.printActionImpl.invalidObjTypeNotPrinted");
				} else {
					sErrorMessage = "printEmail.printActionImpl.invalidObjTypeNotPrinted";
				}
			} // end of else

			if (sErrorMessage == null || sErrorMessage.length() < 1) {
				if (printEmailMessageObj != null) {
					MobilePrintActionImpl
							.infoRedirect(
									printEmailMessageObj
											.getMessageEscValue("printEmail.printActionImpl.sendSuccessfully"),
									Redirect, request);
					return;
				} else {
					setHTTPRetValue("printEmail.printActionImpl.sendSuccessfully");
					return;
				}
			} else {
				// The redirect runs only for web calls; a null request is reported through
				// setHTTPRetValue below.
				if (printEmailMessageObj != null) {
					MobilePrintActionImpl.warningRedirect(sErrorMessage, Redirect, request);
					return;
				} else {
					setHTTPRetValue("printEmail.printActionImpl.sendFail");
					return;
				}
			}
		} catch (DSException dse) {
			PrintEmailConstants.getLogger().error("MobilePrintActionImpl.doMobilePrint() met DSException.", dse);
			// Appending a null message to the empty string gives the text "null", which is why the
			// checks below compare against "null" rather than only against a null reference.
			sRetErrorMsg += dse.getMessage();
			if (sRetErrorMsg == null
					|| (sRetErrorMsg != null && sRetErrorMsg.equalsIgnoreCase("null"))) {
				if (printEmailMessageObj == null) {
					setHTTPRetValue("printEmail.printActionImpl.sendFail");
					return;
				} else {
					sRetErrorMsg = printEmailMessageObj.getMessageEscValue("printEmail.printActionImpl.sendFail");
				}
			}
			if (request != null) {
				MobilePrintActionImpl.warningRedirect(sRetErrorMsg, Redirect, request);
			} else {
				setHTTPRetValue("printEmail.printActionImpl.sendFail");
			}
		} catch (Exception e) {
			PrintEmailConstants.getLogger().error("MobilePrintActionImpl.doMobilePrint() met Exception.", e);
			sRetErrorMsg += e.getMessage();
			if (sRetErrorMsg == null
					|| (sRetErrorMsg != null && sRetErrorMsg.equalsIgnoreCase("null"))) {
				if (printEmailMessageObj == null) {
					setHTTPRetValue("printEmail.printActionImpl.sendFail");
					return;
				} else {
					sRetErrorMsg = printEmailMessageObj.getMessageEscValue("printEmail.printActionImpl.sendFail");
				}
			}
			if (request != null) {
				MobilePrintActionImpl.warningRedirect(sRetErrorMsg, Redirect, request);
			}
			if (printEmailMessageObj == null) {
				setHTTPRetValue("printEmail.printActionImpl.sendFail");
				return;
			}
		}

	}

	/**
	 * Print Action for Test
	 * 
	 * @param curLoginUserSession
	 *            current user session
	 * @param dshTopLevelObjHandles
	 *            top level object handles
	 * 
	 * @throws DSWebException
	 * @throws DSException
	 */
	public void doMobilePrintTest(DSSession curLoginUserSession, DSHandle[] dshTopLevelObjHandles)
			throws DSWebException, DSException {
		String sRetErrorMsg = "";
		try {
			PrintEmailConfigImpl.reload();

			if (PrintEmailConfigImpl.getEnablePrintAction() == false) {
				PrintEmailConstants
						.getLogger()
						.warn(
								"MobilePrintActionImpl.doMobilePrint() Documents is not submitted for printing due to 'Enable Print Feature' is turn off.");

				// This path has no web request, so the message DB field may still be null here.
				System.out.println(printEmailMessageObj
						.getMessageEscValue("printEmail.printActionImpl.featureTurnOff"));

				return;
			}

			DSHandle dshCurLoginUserHandle = curLoginUserSession.getLoginPrincipalHandle();
			DSUser dsuCurLoginUser = (DSUser) curLoginUserSession.getObject(dshCurLoginUserHandle);
			String sUserEmailAddr = dsuCurLoginUser.getEmail();

			if (sUserEmailAddr == null || sUserEmailAddr.length() < 1) {
				// mail box not available
				PrintEmailConstants
						.getLogger()
						.warn(
								"MobilePrintActionImpl.doMobilePrint() the email address of current login user is empty, can't send Mobile email due to no mail box to received PIN. dshCurLoginUserHandle="
										+ dshCurLoginUserHandle);

				PrintEmailConstants
						.getLogger()
						.info(
								"The email address of current login user is empty, can't send Mobile email due to no mail box to received PIN.");

				return;
			}

			String[] saTopLevelObjHandles = new String[dshTopLevelObjHandles.length];

			for (int i = 0; i < dshTopLevelObjHandles.length; i++) {
				saTopLevelObjHandles[i] = (dshTopLevelObjHandles[i]).toString();
			} // end of for i

			// refresh current setting before send out mail
			PrintEmailConfigImpl.reload();

			String[] saAttachments = generateAttachments(saTopLevelObjHandles, curLoginUserSession).getSaAttachments();
			String sErrorMessage = processMobilePrint(sUserEmailAddr, saAttachments, curLoginUserSession,
					dshTopLevelObjHandles);

			if (sErrorMessage == null || sErrorMessage.length() < 1) {
				PrintEmailConstants.getLogger().info("Send mobile print email successfully.");
			} else {
				PrintEmailConstants.getLogger().error(sErrorMessage);
			}
		} catch (DSException dse) {
			PrintEmailConstants.getLogger().error("MobilePrintActionImpl.doMobilePrint() met DSException.", dse);
			sRetErrorMsg += dse.getMessage();
			PrintEmailConstants.getLogger().error(sRetErrorMsg);
		} catch (Exception e) {
			PrintEmailConstants.getLogger().error("MobilePrintActionImpl.doMobilePrint() met Exception.", e);
			sRetErrorMsg += e.getMessage();
			PrintEmailConstants.getLogger().error(sRetErrorMsg);
		}

	}

	protected void setHTTPRetValue(String sKey) {
		if (PrintEmailConstants.HTTP_RET_CODE_MAP.containsKey(sKey)) {
			Integer IRetCode = PrintEmailConstants.HTTP_RET_CODE_MAP.get(sKey);
			iHttpRetCode = IRetCode.intValue();
			sHttpRetMessage = "[" + sKey + "]";
		} else {
			// A key missing from HTTP_RET_CODE_MAP gets code 416, and the key is returned as-is,
			// without brackets. Known keys are wrapped, for example
			// "[printEmail.printActionImpl.sendFail]".
			iHttpRetCode = 416;
			sHttpRetMessage = sKey;
		}
	}

	public int getHTTPRetCode() {
		return iHttpRetCode;
	}

	public String getHTTPRetMessage() {
		return sHttpRetMessage;
	}

	public static void infoRedirect(String msg, String Redirect, WebRequest request) throws DSException,
			DSWebException {
		HashMap<String, String> hmUserMsg = new HashMap<String, String>();
		hmUserMsg.put("type", "info");
		hmUserMsg.put("message", msg);
		request.getVDFSession().set_user_msg(hmUserMsg);
		request.sendRedirect(Redirect);
	}

	public static void warningRedirect(String msg, String Redirect, WebRequest request) throws DSException,
			DSWebException {
		HashMap<String, String> hmUserMsg = new HashMap<String, String>();
		hmUserMsg.put("type", "warning");
		hmUserMsg.put("message", msg);
		request.getVDFSession().set_user_msg(hmUserMsg);
		request.sendRedirect(Redirect);
	}

	/**
	 * Export the content of the given Document/Collection handles to a
	 * temporary folder.
	 * 
	 * @param topLevelObjHandles
	 *            The current doc/col handle
	 * @param dsSession
	 *            the current product session
	 * @return the paths of the exported files and the objects that are neither
	 *         documents nor collections
	 */
	public static ReturnedArray generateAttachments(String[] topLevelObjHandles, DSSession dsSession)
			throws DSException {
		// get a list of class names clones from Document class
		ArrayList<String> alClonedDocClassNames = getClonedDocColClassNames(dsSession, "Document");
		ArrayList<String> alClonedColClassNames = getClonedDocColClassNames(dsSession, "Collection");

		ArrayList<String> alRetFullPath = new ArrayList<String>();
		ArrayList<String> alInvalidObjectsHandle = new ArrayList<String>();

		String sTempDirPath = setTempFolder();

		for (int i = 0; i < topLevelObjHandles.length; i++) {
			ArrayList<String> alPath = null;
			if (isThisClass(topLevelObjHandles[i], alClonedDocClassNames)) {
				alPath = exportDocToTemp(topLevelObjHandles[i], dsSession, sTempDirPath);
			} else if (isThisClass(topLevelObjHandles[i], alClonedColClassNames)) {
				alPath = exportCollectionToTemp(topLevelObjHandles[i], dsSession, alClonedDocClassNames, sTempDirPath);
			} else {
				// document and collection are supported, invalid objects can
				// not be emailed
				alInvalidObjectsHandle.add(dsSession.getObject(new DSHandle(topLevelObjHandles[i]),
						new DSSelectSet("title")).getTitle()
						+ "[" + topLevelObjHandles[i] + "]");
			}

			if (alPath != null && alPath.size() > 0) alRetFullPath.addAll(alPath);
		} // end of for i

		return (new ReturnedArray(alRetFullPath.toArray(new String[alRetFullPath.size()]), alInvalidObjectsHandle
				.toArray(new String[alInvalidObjectsHandle.size()])));

	}

	/**
	 * Setup temporary folder to save attachment and return the path of that
	 * temporary folder
	 * 
	 * @return the path string of the temporary folder
	 */
	private static String setTempFolder() {
		String sPETmpFolderPath = "";
		File fTempFile = null;
		File fDSTmpDir = new File(System.getProperty("com.cymelia.docushare.install") + File.separator + "tmp");

		try {
			// createTempFile is used only to reserve a unique name in the install tmp folder. The
			// file is then deleted and a directory is made under the same name, so concurrent
			// requests get separate folders.
			fTempFile = File.createTempFile(PE_TEMP_DIR_PREFIX, ".dir", fDSTmpDir);

			boolean bDelTempFileSuccess = false;
			int iDelCount = 0;

			// delete the temporary file, create temporary dir using same name
			do {
				bDelTempFileSuccess = fTempFile.delete();
				iDelCount++;

			} while (bDelTempFileSuccess == false && iDelCount < DEL_FILE_MAX_TRIES);

			if (bDelTempFileSuccess) {
				boolean bCreateTempDirSuccess = false;
				int iCreateCount = 0;

				do {

					bCreateTempDirSuccess = fTempFile.mkdir();
					iCreateCount++;

				} while (bCreateTempDirSuccess == false && iCreateCount < DEL_FILE_MAX_TRIES);

				if (bCreateTempDirSuccess) {
					sPETmpFolderPath = fTempFile.getPath();
				} else {
					// can't create temporary folder
					sPETmpFolderPath = fDSTmpDir.getPath();
					PrintEmailConstants.getLogger().warn(
							"MobilePrintActionImpl.setTempFolder(): can't create temporary dir : "
									+ fTempFile.getPath() + ". Use " + sPETmpFolderPath + " as temporary folder.");
				}
			} else {
				sPETmpFolderPath = fDSTmpDir.getPath();
				PrintEmailConstants.getLogger().warn(
						"MobilePrintActionImpl.setTempFolder(): can't delet temporary file : " + fTempFile.getPath()
								+ ". Use " + sPETmpFolderPath + " as temporary folder.");
			}

		} catch (IOException ioe) {
			sPETmpFolderPath = fDSTmpDir.getPath();
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.setTempFolder(): Exception creating temporary folder : " + ioe
							+ ". Use " + sPETmpFolderPath + " as temporary folder.");
		}

		// Callers build file paths by appending a name directly to this value, so it must always
		// end with a separator.
		if (sPETmpFolderPath.endsWith(File.separator)) {
			return sPETmpFolderPath;
		} else {
			return sPETmpFolderPath + File.separator;
		}

	}

	private static ArrayList<String> exportCollectionToTemp(String sColHandle, DSSession dsSession,
			ArrayList<String> alClonedDocClassNames, String sTempDirPath) throws DSException {
		ArrayList<String> alRetPath = new ArrayList<String>();

		// get a flat list of document for this collection
		ArrayList<String> alDocHandles = getFlatDocForCollection(sColHandle, dsSession, alClonedDocClassNames);

		for (String theDocHandle : alDocHandles) {
			PrintEmailConstants.getLogger().info(
					"MobilePrintActionImpl.exportCollectionToTemp() ****exportCollectionToTemp**** theDocHandle = "
							+ theDocHandle);

			ArrayList<String> alTheDoc = exportDocToTemp(theDocHandle, dsSession, sTempDirPath);

			alRetPath.addAll(alTheDoc);

		} // end of for each document handle

		return alRetPath;
	}

	private static ArrayList<String> exportDocToTemp(String sHandle, DSSession dsSession, String sTempDirPath)
			throws DSException {
		ArrayList<String> alRetPath = new ArrayList<String>();

		DSDocument dsdocObj = (DSDocument) dsSession.getObject(new DSHandle(sHandle), new DSSelectSet(
				"original_file_name"));
		String sOriginalFileName = dsdocObj.getOriginalFileName();

		DSVersion dsverObj = dsdocObj.getPreferredVersion(DSSelectSet.NO_PROPERTIES);

		DSRendition dsrenObj = dsverObj.getPreferredRendition(DSSelectSet.NO_PROPERTIES);

		DSContentElement[] elms = dsrenObj.getContentElements();

		for (int i = 0; i < elms.length; i++) {
			try {
				PrintEmailConstants.getLogger().info(
						"MobilePrintActionImpl.exportDocToTemp() elms.length=" + elms.length);

				// A lone element whose preferred name contains "NoContent" is opened only to read
				// its length. If the length is 0 it is treated as a placeholder and not exported;
				// a non-empty one is exported as usual.
				if (elms.length == 1 && (elms[i].getPreferredFileName()).contains("NoContent")) {
					// may be place holder content

					elms[i].open();

					long lContentLength = elms[i].getContentLength();

					try {
						elms[i].close();
					} catch (IOException e) {
						PrintEmailConstants
								.getLogger()
								.error(
										"MobilePrintActionImpl.exportDocToTemp() close place holder content file met exception: "
												+ e.getMessage() + ". Ingore and continue.", e);
					}

					if (lContentLength == 0) continue; // place holder content,
					// do not copy it
				} // end of if place holder content

				// export the content file
				alRetPath.add(exportContentFile(elms[i], sOriginalFileName, i, elms.length == 1, sTempDirPath));

			} catch (NullPointerException npe) {
				PrintEmailConstants.getLogger().error(
						"MobilePrintActionImpl.exportDocToTemp() Empty content file name for " + sHandle
								+ ", please contact DocuShare support.", npe);
			}
		} // end of for i

		return alRetPath;
	}

	/**
	 * exportContentFile
	 * 
	 * @param celm
	 *            the content element
	 * @param prefix
	 *            the prefix (original file name) of the destination file name
	 * @param seq
	 *            the sequence number
	 * @param onlyOneElement
	 *            true if only one content element
	 * @return full path file name of exported file, empty string if met
	 *         exception
	 */
	protected static String exportContentFile(DSContentElement celm, String prefix, int seq, boolean onlyOneElement,
			String sTempDirPath) throws DSException {
		try {
			String contdir = sTempDirPath;
			prefix = getBaseFileName(prefix);

			// A single content element keeps the original name. With several elements, the index
			// is put in front to tell them apart, for example "0report.pdf" and "1report.pdf".
			if (onlyOneElement) {
				return copyFile(celm, contdir + prefix);
			} else {
				return copyFile(celm, contdir + seq + prefix);
			} // end of else

		} catch (Exception e) {
			// just continue
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.exportContentFile() Meet exception when exportContentFile(): "
							+ e.toString(), e);
			// On failure an empty path is returned instead of throwing. exportDocToTemp still adds
			// that empty entry to the result list.
			return "";
		} // end of catch
	}

	/**
	 * Returns the last name component of the given file name.
	 * 
	 * @param sFileName
	 *            the file name, may contain directory components
	 * @return the file name without any directory components
	 */
	private static String getBaseFileName(String sFileName) {
		if (sFileName == null) return sFileName;
		// Both slash styles are normalised so only the last path component survives. For example,
		// "C:\docs\a.pdf" and "docs/a.pdf" both become "a.pdf". The stored original name therefore
		// cannot place the export outside the temp folder.
		return new File(sFileName.replace('\\', '/').replace('/', File.separatorChar)).getName();
	}

	/**
	 * Copies a content element to a file.
	 * 
	 * @param celm
	 *            The content element to copy.
	 * @param ofn
	 *            Output File Name (Full Path).
	 * @return The canonical path of the file created
	 */
	protected static String copyFile(DSContentElement celm, String ofn) throws Exception {
		BufferedOutputStream fos = null;
		File ofile = null;

		try {
			ofile = createFile(ofn, false);

			PrintEmailConstants.getLogger().info(
					"MobilePrintActionImpl.copyFile() : input=\"" + celm.getPreferredFileName() + "\", destination="
							+ ofn);

			int nChar = 0;
			byte[] buffer = new byte[4096];
			fos = new BufferedOutputStream(new FileOutputStream(ofile));

			celm.open();
			while ((nChar = celm.read(buffer)) != -1) {
				fos.write(buffer, 0, nChar);
			}
			PrintEmailConstants.getLogger().info(
					"MobilePrintActionImpl.copyFile() : is done. " + celm.getContentLength() + " bytes were copied.");
			fos.close();
			celm.close();
		} catch (IOException e) {
			try {
				fos.close();
			} catch (Exception e2) {
				PrintEmailConstants
						.getLogger()
						.error(
								"MobilePrintActionImpl.copyFile (" + ofn + "). Close file caught exception: "
										+ e.getMessage(), e);
			}
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.copyFile (" + ofn + ") caught exception " + e.getMessage(), e);
			if (ofile != null) ofile.delete();
			ofile = null;
		}

		if (ofile != null)
			return ofile.getCanonicalPath();
		else
			return "";
	}

	private static String getNextPath(String pathname, boolean isDir) {
		int maxTry = 1001;
		int tryCount = 0;
		String newPathName = "";

		if (isDir) { // is directory
			do {
				newPathName = pathname + tryCount;
				++tryCount;
			} while (((new File(newPathName)).exists() == true) && tryCount < maxTry);
		} else { // is file
			// Existing names are tried with a counter from 0 to 1000. After 1001 attempts the last
			// candidate is returned even if it exists, and createNewFile in createFile then fails
			// with an exception.
			if (hasExtention(pathname)) { // file has extension
				do {
					newPathName = getNextFilename(pathname, tryCount);
					++tryCount;
				} while (((new File(newPathName)).exists() == true) && tryCount < maxTry);
			} else { // no extension
				do {
					newPathName = pathname + tryCount;
					++tryCount;
				} while (((new File(newPathName)).exists() == true) && tryCount < maxTry);
			}
		}

		return newPathName;
	}

	/**
	 * Get the next file name by attach an integer after the first '.'.
	 * 
	 * @param sPathname
	 *            The file path name.
	 * @param iTryCount
	 *            The integer to be attached to the file name.
	 * @return A new file name (full path).
	 */
	public static String getNextFilename(String sPathname, int iTryCount) {
		int idx = sPathname.lastIndexOf(File.separator);
		String sFileName = sPathname.substring(idx + 1);
		// The counter goes before the first dot, not the last. For example, "report.tar.gz" with 3
		// becomes "report3.tar.gz".
		int idx2 = sFileName.indexOf('.');

		if (idx2 > 0) {
			// When no separator is found, idx is -1 and the name alone is returned. With a
			// separator at index 0 the leading separator is dropped.
			if (idx > 0) {
				return sPathname.substring(0, idx + 1) + sFileName.substring(0, idx2) + iTryCount
						+ sFileName.substring(idx2);
			} else {
				return sFileName.substring(0, idx2) + iTryCount + sFileName.substring(idx2);
			}
		} else {
			return (sPathname + iTryCount);
		} // end of if
	}

	/**
	 * Check whether the file name of the given path has an extension.
	 * 
	 * @param sPathname
	 *            The file path name.
	 * @return true if the file name contains a '.' after its first character.
	 */
	public static boolean hasExtention(String sPathname) {
		int idx = sPathname.lastIndexOf(File.separator);
		String sFileName = sPathname.substring(idx + 1);
		// A dot at index 0, as in ".profile", does not count as an extension, so such names get
		// the counter appended at the end.
		if (sFileName.indexOf('.') > 0)
			return true;
		else
			return false;
	}

	/**
	 * Creates a file with the given name.
	 * 
	 * @param pathname
	 *            The full path +file name,
	 * @param isDir
	 *            Set true if this is for a directory.
	 * @return The File created.
	 * @throws Exception
	 *             If the file cannot be created.
	 */
	private static File createFile(String pathname, boolean isDir) throws Exception {
		String prestr = "createFile(): pathname=" + pathname + ", isDir=" + (isDir ? "true" : "false") + ". ";
		File outf = new File(pathname);

		try {
			if (outf.exists() == true) { // already exist
				String sNextPath = getNextPath(pathname, isDir);
				outf = new File(sNextPath);

				if (isDir)
					outf.mkdir();
				else if (outf.createNewFile() == false) {
					PrintEmailConstants.getLogger().error("MobilePrintActionImpl.createFile() " + pathname + " failed 1.");
					throw new Exception(prestr + " failed to create a file 1.");
				}
			} else {
				if (isDir)
					outf.mkdir();
				else if (outf.createNewFile() == false) {
					PrintEmailConstants.getLogger().error("MobilePrintActionImpl.createFile() " + pathname + " failed 2.");
					throw new Exception(prestr + " failed to create a file 2.");
				}
			}
		} catch (java.io.IOException e) {
			PrintEmailConstants.getLogger().error("MobilePrintActionImpl.createFile() " + pathname + " met exception.",
					e);
			throw new Exception(prestr + " " + e.getMessage());
		}

		return outf;

	}

	/**
	 * Verify if this class belongs to the given classes
	 * 
	 * @param sHandle
	 *            the object handle string
	 * @param thoseClassNames
	 *            the given classes
	 * @return true if this class is one of the classes in thoseClassNames, false
	 *         otherwise
	 */
	public static boolean isThisClass(String sHandle, ArrayList<String> thoseClassNames) {
		return (thoseClassNames.contains(getClassNameFromHandle(sHandle)));
	}

	/**
	 * get the classname from the given object handle string
	 * 
	 * @param sHandle
	 *            the object handle string
	 * @return the classname of the given handle
	 */
	private static String getClassNameFromHandle(String sHandle) {
		// The class name is the part of the handle before the first '-'. For example,
		// "Document-12" gives "Document". A handle without '-' throws
		// StringIndexOutOfBoundsException.
		return sHandle.substring(0, sHandle.indexOf("-"));
	}

	/**
	 * Get a list of class names clones from Document/collection class
	 * 
	 * @param session
	 *            the current DocuShare session
	 * @param sourceClassName
	 *            the name of the class the clones are made from
	 * @return an ArrayList<String> of class names clones from Document or
	 *         collection class
	 */
	public static ArrayList<String> getClonedDocColClassNames(DSSession session, String sourceClassName) {
		ArrayList<String> alClonedClassNames = new ArrayList<String>();

		try {

			// go through all DocuShare classes to check if this is a new type
			// of document
			DSClass[] dscAll = session.getDSClasses();
			DSClass srcClass = session.getDSClass(sourceClassName);

			// Only classes cloned from the source class are collected. If the lookup fails, the
			// list stays empty and no handle matches it.
			for (int i = 0; i < dscAll.length; i++) {
				if (dscAll[i].isClonedFrom(srcClass)) {
					alClonedClassNames.add(dscAll[i].getName());
				} // end of if theClassObj clones from this class
			} // end of for i

		} catch (DSException e) {
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.getClonedDocColClassNames() met exception.", e);
		}

		return alClonedClassNames;

	}

	/**
	 * Get a flat list of document(all clones and internal of Document) handles
	 * for given Collection
	 * 
	 * @param sCollectionHandle
	 *            the handle of the collectin; collection must be visible
	 * @param dsSession
	 *            the current DocuShare session
	 * @param alClonedDocClassNames
	 *            list of class name clones from Document class
	 * @return an ArrayList<String> of document handles for the given collection
	 *         which must be visible
	 */
	private static ArrayList<String> getFlatDocForCollection(String sCollectionHandle, DSSession dsSession,
			ArrayList<String> alClonedDocClassNames) throws DSAuthorizationException, DSException {

		ArrayList<String> alDocHandles = new ArrayList<String>();

		try {
			DSHandle[] hHandle = { new DSHandle(sCollectionHandle) };
			// The collection's own class is added to the class filter next to the document
			// classes. Only members whose class is a document class are returned, though.
			String[] saClassName = new String[alClonedDocClassNames.size()+1];
			int iCount = 0;
			for (String sClassName : alClonedDocClassNames) {
				saClassName[iCount++] = sClassName;
			}
			saClassName[iCount] = getClassNameFromHandle(sCollectionHandle);

			DSLinkIterator liLinkList = dsSession.getDestinationsLinkPairs(hHandle, new String[] { "containment",
					"draftContainment" }, 0, saClassName, DSSelectSet.NO_PROPERTIES);

			// The array is sized from the iterator before reading and filled one entry per item,
			// in the same order.
			DSLinkItem[] itemArray = new DSLinkItem[liLinkList.size()];
			int iNext = 0;

			while (liLinkList.hasNext()) {
				//  contained document might have associations
				itemArray[iNext++] = liLinkList.nextObject();

				String sMemeberHandle = itemArray[iNext-1].getLinkedObjectHandle().toString();
				if (alClonedDocClassNames.contains(getClassNameFromHandle(sMemeberHandle))) {
					// A document reached through several links is listed only once, so it is
					// printed only once.
					if (alDocHandles.contains(sMemeberHandle) == false) {
						// add to list rather than flat associations
						alDocHandles.add(sMemeberHandle);
					} // end of if not in list
				} // end of if this is a document
			}// end of while for collection

			return alDocHandles;

		} catch (DSAuthorizationException dsae) {
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.getFlatDocForCollection() met exception.", dsae);
			throw dsae;
		} catch (DSException dse) {
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.getFlatDocForCollection() met exception.", dse);
			throw dse;
		}
	}

	/**
	 * Filter the attachments by the supported file extensions and send them to
	 * the mobile print server.
	 * 
	 * @param fromEmailAddr
	 *            String of the address to send from
	 * @param saAttachments
	 *            Array of full path name and file name to be sent
	 * @param dsSession
	 *            DocuShare session, context for this action
	 * @param dshTopLevelObjHandles
	 *            top level object handles
	 * @return String the error message to the user interface
	 * @throws Exception
	 */
	public String processMobilePrint(String fromEmailAddr, String[] saAttachments, DSSession dsSession,
			DSHandle[] dshTopLevelObjHandles) throws Exception {
		PrintEmailConstants.getLogger().info(
				"MobilePrintActionImpl.processMobilePrint() host"
						+ PrintEmailConfigImpl.getPrintSMTPHost() + " mob_svc_add="
						+ PrintEmailConfigImpl.getMobilePrintServerEmailAddr() + " fromEmailAddr=" + fromEmailAddr);

		ArrayList<String> alSupportedExtention = getALSupportedExtention(PrintEmailConfigImpl
				.getSupportedFileExtension());

		String[] saFilteredAttachments = filterAttachments(saAttachments, alSupportedExtention);

		String errorMsg = "";

		if ((saFilteredAttachments != null && saFilteredAttachments.length >= 1) || saAttachments == null
				|| saAttachments.length <= 0) {

			errorMsg = sendMail(PrintEmailConfigImpl.getPrintSMTPType(), PrintEmailConfigImpl.getPrintSMTPHost(),
					PrintEmailConfigImpl.getPrintSMTPPort(), PrintEmailConfigImpl.getPrintSMTPUserName(),
					PrintEmailConfigImpl.getPrintSMTPUserPassword(), new String[] { PrintEmailConfigImpl
							.getMobilePrintServerEmailAddr() }, null, null, fromEmailAddr, saFilteredAttachments,
					true,
					// don't use resource file string
					null, null, false, printEmailMessageObj, dsSession, dshTopLevelObjHandles, true);

		} else {
			// refuse to send this email due to unsupported attachment file
			// selected
			if (printEmailMessageObj != null) {
				errorMsg = printEmailMessageObj.getMessageEscValue(
						"printEmail.printActionImpl.docNotAccepted", new String[] { alSupportedExtention.toString() });
			} else {
				errorMsg = "printEmail.printActionImpl.docNotAccepted";
			}

		}

		// The full attachment list is cleaned up, not only the filtered one, so files rejected for
		// their extension are deleted too. sendMail's finally block has usually deleted them
		// already; deleteTempFiles counts a missing file as deleted, so the repeat does no harm.
		if (saAttachments != null && saAttachments.length > 0) {
			// clear temporary file and file folder
			deleteTempFiles(saAttachments);
			// This must come after deleteTempFiles, because the folder can only be removed once it
			// is empty. Every attachment is exported into the same folder, so the parent of the
			// first path stands for all of them.
			deleteTempDirFromFile(saAttachments[0]);
		} // end of if

		return errorMsg;
	}

	/**
	 * filterAttachments
	 * 
	 * @param saFiles
	 *            String[]
	 * @param alSupportedExt
	 *            ArrayList<String>
	 * @return String[]
	 */
	public static String[] filterAttachments(String[] saFiles, ArrayList<String> alSupportedExt) {
		ArrayList<String> alSupportedFiles = new ArrayList<String>();

		for (int i = 0; i < saFiles.length; i++) {
			String theFileExt = getFileExtention(saFiles[i]);
			// A file without an extension yields null, which never matches a supported extension,
			// so it is filtered out.
			if (alSupportedExt.contains(theFileExt)) {
				alSupportedFiles.add(saFiles[i]);
			}
		} // end of for i

		// return null for not any
		if (alSupportedFiles.size() > 0) {
			return (alSupportedFiles.toArray(new String[alSupportedFiles.size()]));
		} else {
			return null;
		} // end of else
	}

	/**
	 * getFileExtention
	 * 
	 * @param sFile
	 *            String
	 * @return String the file extention start from '.'
	 */
	public static String getFileExtention(String sFile) {
		if (sFile != null && sFile.length() > 0) {
			// The extension runs from the last dot and is lower-cased. For example, "A.Tar.PDF"
			// gives ".pdf", and a name without a dot gives null.
			int idx0 = sFile.lastIndexOf(".");

			if (idx0 >= 0) {
				String sFileExt = sFile.substring(idx0);
				if (sFileExt != null) {
					return sFileExt.trim().toLowerCase();
				} else {
					return null;
				} // end of else

			} else {
				return null;
			} // end of else
		} else {
			return null;
		} // end of else
	}

	/**
	 * getALSupportedExtention
	 * 
	 * @param sAllExtInOneString
	 *            String
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getALSupportedExtention(String sAllExtInOneString) {
		// Each comma-separated entry must contain a dot to be kept. For example, ".PDF, doc" gives
		// [".pdf"], because "doc" has no dot and is dropped.
		String[] saExt = sAllExtInOneString.split(",");
		ArrayList<String> alSupportedExt = new ArrayList<String>();

		for (int i = 0; i < saExt.length; i++) {
			String sFileExt = getFileExtention(saExt[i]);
			if (sFileExt != null) {
				alSupportedExt.add(sFileExt);
			} // end of if not null
		} // end of for i

		return alSupportedExt;
	}

	/**
	 * sendMail
	 * 
	 * @param mSMTPType
	 *            String SMTP-SSL or SMTP-TLS or
	 *            SMTP-CUSTOM;key1:value1;key2:value2
	 * @param mSMTPHost
	 *            String
	 * @param mSMTPPort
	 *            String
	 * @param mSMTPUser
	 *            String can be null or emtpy
	 * @param mSMTPPassword
	 *            String can be null or emtpy
	 * @param sendTo
	 *            String[]
	 * @param sendCC
	 *            String[]
	 * @param sendBCC
	 *            String[]
	 * @param from
	 *            String
	 * @param saAttachments
	 *            String[]
	 * @param isFromAddrRequired
	 *            boolean
	 * @param sTitle
	 *            String can be null
	 * @param sBody
	 *            String can be null
	 * @param bUseHTMLFormat
	 *            boolean
	 * @param localPrintEmailMessageObj
	 *            PrintEmailMessageDB,can be null
	 * @param dsSession
	 *            DSSession can be null
	 * @param dshTopLevelObjHandles
	 *            DSHandle[] can be null
	 * @param bMustHasAttachment
	 *            boolean true if need at least one valid file to attach,
	 *            otherwise fail
	 * @return String the string of error message to send back to frontend user
	 *         interface
	 */
	public static String sendMail(String mSMTPType, String mSMTPHost, String mSMTPPort, String mSMTPUser,
			String mSMTPPassword, String[] sendTo, String[] sendCC, String[] sendBCC, String from,
			String[] saAttachments, boolean isFromAddrRequired, String sTitle, String sBody, boolean bUseHTMLFormat,
			PrintEmailMessageDB localPrintEmailMessageObj, DSSession dsSession, DSHandle[] dshTopLevelObjHandles,
			boolean bMustHasAttachment) {
		String errorMsg = "";

		try {
			String[] saFileterAttachments = saAttachments;
			String sMaxAttachmentSize = "";
			// isFromAddrRequired doubles as the print-versus-email switch. True selects the print
			// size limit, the print subject and body keys, a mandatory from address, and the print
			// event name.
			if (isFromAddrRequired) {
				sMaxAttachmentSize = PrintEmailConfigImpl.getPrintMaxEmailAttachmentSize();
			} else {
				sMaxAttachmentSize = PrintEmailConfigImpl.getEmailMaxEmailAttachmentSize();
			}

			// This default of 10240000 bytes applies only when the configured size string is null
			// or empty. A configured "0" passes through convertStrSizeToLong as 0 and disables the
			// size check.
			long lMaxAttachmentSize = 10240000L;
			if (sMaxAttachmentSize != null && sMaxAttachmentSize.length() > 0) {
				lMaxAttachmentSize = convertStrSizeToLong(sMaxAttachmentSize);
			}

			// check attachment file size is less than sConfigMaxAttachSize

			saFileterAttachments = checkFileSizeWithinLimit(saAttachments, lMaxAttachmentSize);

			if (saFileterAttachments == null || saFileterAttachments.length == 0) {
				if (saAttachments != null && saAttachments.length != 0) { // valid file exceeds config size limit
					PrintEmailConstants
							.getLogger()
							.error(
									"MobilePrintActionImpl.sendMail() warning: Total attachment size exceeds config setting, some of the files may not get deliveried.");
					if (localPrintEmailMessageObj != null) {
						errorMsg += localPrintEmailMessageObj
								.getMessageEscValue("printEmail.EmailActionImpl.exceedMaxSize");
					} else {
						errorMsg += "printEmail.EmailActionImpl.exceedMaxSize";
					} // end of if string message

					return errorMsg;
				} // end of if no valid file

			} else if (saFileterAttachments.length < saAttachments.length) {
				PrintEmailConstants
						.getLogger()
						.error(
								"MobilePrintActionImpl.sendMail() warning: Total attachment size exceeds config setting, some of the files may not get deliveried.");
				if (localPrintEmailMessageObj != null) {
					errorMsg += localPrintEmailMessageObj
							.getMessageEscValue("printEmail.EmailActionImpl.exceedMaxSize");
				} else {
					errorMsg += "printEmail.EmailActionImpl.exceedMaxSize";
				} // end of if string message

			} // end of else

			// bMustHasAttachment makes a message with no surviving attachment a failure. A false
			// value lets a body-only message be sent.
			if (bMustHasAttachment && (saFileterAttachments == null || saFileterAttachments.length <= 0)) {
				if (localPrintEmailMessageObj != null) {
					errorMsg += localPrintEmailMessageObj
							.getMessageEscValue("printEmail.EmailActionImpl.noValidAttachment");
				} else {
					errorMsg += "printEmail.EmailActionImpl.noValidAttachment";
				} // end of if string message

				return errorMsg;
			} // end of if

			String sSubject = null;
			if (sTitle != null && sTitle.length() >= 1) { // use given subject
				sSubject = sTitle;
			} else { // use resource string as subject
				if (localPrintEmailMessageObj != null) {
					sSubject = localPrintEmailMessageObj.getMessageEscValue((isFromAddrRequired) ? "printEmail.printActionImpl.defaultMailSubject"
							: "printEmail.EmailActionImpl.defaultMailSubject");
				} else {
					sSubject = (isFromAddrRequired) ? "DocuShare Mobile Print Request" : "DocuShare Email";

				} // end of if printEmailMessageObj
			} // end of if sTitle

			String sTxtContent = null;
			if (sBody != null && sBody.length() >= 1) {
				sTxtContent = sBody;
			} else { // use resource string as body
				if (localPrintEmailMessageObj != null) {
					sTxtContent = localPrintEmailMessageObj.getMessageEscValue((isFromAddrRequired) ? "printEmail.printActionImpl.defaultMailBody"
							: "printEmail.EmailActionImpl.defaultMailBody");
				} else {
					sTxtContent = (isFromAddrRequired) ? "This is the mobile print request email message generated by DocuShare."
							: "This email message was sent to you by a DocuShare user.";

				} // end of if printEmailMessageObj
			} // end of if sTxtContent

			// 1. get an environment properties object
			Properties props = new Properties();

			// 2. set Java SMTP properties to their appropriate values
			props.put("mail.smtp.host", mSMTPHost);
			props.put("mail.smtp.port", mSMTPPort);
			setSSLTLSProp(mSMTPType, props);

			// 3. get a session object using the properties
			Session session = null;

			// SMTP authentication is switched on only when both user name and password are
			// non-empty. Otherwise the session is created without an Authenticator.
			if (mSMTPUser != null && mSMTPUser.length() > 0 && mSMTPPassword != null && mSMTPPassword.length() > 0) {
				props.put("mail.smtp.auth", "true");

				// create an authenticator
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						// Only final or effectively final values can be read inside the anonymous
						// Authenticator, so the SMTP user and password parameters must not be
						// reassigned anywhere in this method.
						return new PasswordAuthentication(mSMTPUser, mSMTPPassword);
					}
				});
			} else {
				session = Session.getInstance(props, null);
			}

			// show debug mode
			session.setDebug(true);

			// This connection only proves the server can be reached and rejects bad credentials
			// before any message work is done. Transport.send further down is static and opens its
			// own connection from the session.
			Transport bus = session.getTransport("smtp");
			bus.connect();
			bus.close();

			// 4. create message
			SMTPMessage msg = new SMTPMessage(session);

			// 5. create address objects from the string addresses
			InternetAddress[] toAddress = convertStrToInternetAddress(sendTo);
			if (toAddress != null) {
				msg.setRecipients(Message.RecipientType.TO, toAddress);
			} // end of if

			InternetAddress[] ccAddress = convertStrToInternetAddress(sendCC);
			if (ccAddress != null) {
				msg.setRecipients(Message.RecipientType.CC, ccAddress);
			} // end of if

			InternetAddress[] bccAddress = convertStrToInternetAddress(sendBCC);
			if (bccAddress != null) {
				msg.setRecipients(Message.RecipientType.BCC, bccAddress);
			} // end of if

			// 7. create a from address
			InternetAddress IAFromAddress = null;

			// Only the plain email path may replace the sender with a configured agent address.
			// For print, the logged-in user's address stays as the from address.
			if (isFromAddrRequired == false) { // user the mail address for
				// mail.smtp.user as from
				// address if it's available

				String sAgentFrom = getEmailActionFromAddr(PrintEmailConfigImpl.getEmailSMTPSender());
				if (sAgentFrom != null && sAgentFrom.length() > 0) {
					from = sAgentFrom;
				} // end of if sAgentFrom
			} // end of if isFromAddrRequired

			if (isFromAddrRequired || (from != null && from.length() > 0)) {
				try {
					// validate given from address
					IAFromAddress = new InternetAddress(from, true);
				} catch (AddressException e2) {
					if (isFromAddrRequired) { // mandatory to set from
						// address, throw exception
						// and halt

						PrintEmailConstants.getLogger().error(
								"MobilePrintActionImpl.sendMail() Error: Invalid from address [" + from
										+ "], sendEmail() terminate!");
						if (localPrintEmailMessageObj != null) {
							errorMsg += localPrintEmailMessageObj
									.getMessageEscValue("printEmail.printActionImpl.invalidEmail");
						} else {
							errorMsg += "printEmail.printActionImpl.invalidEmail";
						}

						// clear temporary file and file folder
						if (saAttachments != null && saAttachments.length > 0) {
							deleteTempFiles(saAttachments);
						} // end of if

						return errorMsg;
					} else { // no from is required
						IAFromAddress = null; // set from to null
						PrintEmailConstants.getLogger().warn(
								"MobilePrintActionImpl.sendMail() Invalid from address " + from);
					} // end of else no from is required
				} // end of catch
			} // end of if from address is valid

			// When the email path has no usable from address, the envelope sender is set to the
			// null reverse path "<>". In SMTP that marks a message to which no bounce is sent.
			if (IAFromAddress != null) {
				msg.setFrom(IAFromAddress);
			} else if (isFromAddrRequired == false) { // set to null for log or
				// non delation notification
				msg.setEnvelopeFrom("<>");
			} // end of if IAFromAddress

			msg.setSubject(sSubject, "UTF-8");

			if (bUseHTMLFormat) { // set HTML body
				msg.setDataHandler(new DataHandler(new HTMLDataSource(sTxtContent)));
			} else {
				msg.setText(sTxtContent, "UTF-8");
			} // end of else bUseHTMLFormat

			// The message is refused when no TO, CC or BCC address parsed.
			// convertStrToInternetAddress silently drops invalid entries, so a non-empty sendTo
			// can still leave this empty.
			Address[] allReci = msg.getAllRecipients();
			if (allReci == null || allReci.length <= 0) {
				if (localPrintEmailMessageObj != null) {
					errorMsg += localPrintEmailMessageObj
							.getMessageEscValue("printEmail.printActionImpl.noRecipient");
				} else {
					errorMsg += "printEmail.printActionImpl.noRecipient";
				}

				// clear temporary file and file folder
				if (saAttachments != null && saAttachments.length > 0) {
					deleteTempFiles(saAttachments);
				} // end of if

				return errorMsg;
			} // end of if

			msg.setSentDate(new Date());

			// 6. setting multiple file to send as attachments
			if (saFileterAttachments != null && saFileterAttachments.length > 0) {
				setFileAsAttachment(msg, sTxtContent, saFileterAttachments, bUseHTMLFormat);
			}

			// saveChanges updates the headers from the final content. It has to run after the
			// multipart is attached and before sending.
			msg.saveChanges();

			// 7. send message
			Transport.send(msg);

			// 8. send PrintEmailEvent
			emitPrintEmailEvent(dsSession, localPrintEmailMessageObj, msg, dshTopLevelObjHandles, isFromAddrRequired,
					sendTo, sendCC, sendBCC);

		} catch (Exception e) {
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.sendMail() met Exception :[" + e.getMessage() + "] MessageIsNULL="
							+ (e.getMessage() == null), e);

			// A null exception message falls back to a localized or raw "sendFail" key. Otherwise
			// the raw exception text is what the user sees.
			String thisErrorMsg = e.getMessage();
			if (thisErrorMsg == null) {
				if (localPrintEmailMessageObj != null) {
					errorMsg += localPrintEmailMessageObj
							.getMessageEscValue((isFromAddrRequired) ? "printEmail.printActionImpl.sendFail"
									: "printEmail.EmailActionImpl.sendFail");

					return errorMsg;
				} else {
					errorMsg += (isFromAddrRequired) ? "printEmail.printActionImpl.sendFail"
							: "printEmail.EmailActionImpl.sendFail";

					return errorMsg;
				} // end of if printEmailMessageObj
			} // end og if thisErrorMsg

			errorMsg += thisErrorMsg;

			return errorMsg;
		} finally {
			// cleanup attachments
			if (saAttachments != null && saAttachments.length > 0) {
				// clear temporary file and file folder
				deleteTempFiles(saAttachments);
				deleteTempDirFromFile(saAttachments[0]);
			} // end of if
		}

		return errorMsg;
	}

	/**
	 * setSSLTLSProp
	 * 
	 * @param mSMTPType
	 *            String
	 * @param props
	 *            Properties
	 */
	public static void setSSLTLSProp(String mSMTPType, Properties props) {

		final String KEY_SEPARATOR = ";";
		final String VALUE_SEPARATOR = ":";

		if (mSMTPType != null && mSMTPType.length() > 0) {
			// SMTP-SSL opens the socket over SSL from the start. SMTP-TLS instead upgrades a plain
			// connection with STARTTLS.
			if (mSMTPType.equalsIgnoreCase("SMTP-SSL")) {
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

				PrintEmailConstants.getLogger().info(
						"MobilePrintActionImpl.sendMail() Infor: SMTP-SSL set prop key mail.smtp.socketFactory.class"
								+ " to value javax.net.ssl.SSLSocketFactory");
			} else if (mSMTPType.equalsIgnoreCase("SMTP-TLS")) {
				props.put("mail.smtp.starttls.enable", "true");

				PrintEmailConstants.getLogger().info(
						"MobilePrintActionImpl.sendMail() Infor: SMTP-TLS set prop key mail.smtp.starttls.enable"
								+ " to value true");
			} else if (mSMTPType.startsWith("SMTP-CUSTOM")) {
				// The format is "SMTP-CUSTOM;key1:value1;key2:value2". The prefix check is
				// case-sensitive, unlike the SSL and TLS checks. A pair is used only if it splits
				// into exactly two parts, so a value containing ':' (for example a host:port) is
				// skipped.
				String[] sArray = mSMTPType.split(KEY_SEPARATOR);
				for (int i = 0; i < sArray.length; i++) {
					if (sArray[i].equalsIgnoreCase("SMTP-CUSTOM")) {
						continue;
					} // end of if
					String[] sKeyValuePair = sArray[i].split(VALUE_SEPARATOR);
					if (sKeyValuePair != null && sKeyValuePair.length == 2) {
						props.put(sKeyValuePair[0], sKeyValuePair[1]);
						PrintEmailConstants.getLogger().info(
								"MobilePrintActionImpl.sendMail() Infor: SMTP-CUSTOM set prop key "
										+ sKeyValuePair[0] + " to value " + sKeyValuePair[1]);
					} // end of if sKeyValuePair
				} // end of for i
			} // end of if SMTP-CUSTOME
		} // end of if mSMTPType
	}

	/**
	 * getEmailActionFromAddr
	 * 
	 * @param sSMTPSender
	 *            String
	 * @return String
	 */
	public static String getEmailActionFromAddr(String sSMTPSender) {
		String sEmailFrom = "";
		if (sSMTPSender != null && sSMTPSender.length() > 0) {

			// "AGENT" alone uses the configured email SMTP user name as the sender. "AGENT:x@y"
			// uses the trimmed text after the colon. Any other value gives an empty string, and
			// the caller then keeps the given from address.
			if (sSMTPSender.equalsIgnoreCase("AGENT")) {
				sEmailFrom = PrintEmailConfigImpl.getEmailSMTPUserName();
			} else if (sSMTPSender.startsWith("AGENT:")) {
				sEmailFrom = sSMTPSender.substring("AGENT:".length());

				if (sEmailFrom != null && sEmailFrom.length() > 1) {
					sEmailFrom = sEmailFrom.trim();
				} // end of if sEmailFrom
			} // end of if sSMTPSender

			PrintEmailConstants.getLogger().info(
					"MobilePrintActionImpl.getEmailActionFromAddr() Infor: sSMTPSender=" + sSMTPSender
							+ " sEmailFrom=" + sEmailFrom);
		} // end of if

		return sEmailFrom;
	}

	/**
	 * Delete the parent folder of the given temporary file if it is a
	 * temporary folder.
	 * 
	 * @param tmpFilePath
	 *            String
	 */
	public static void deleteTempDirFromFile(String tmpFilePath) {
		File fTmpFile = new File(tmpFilePath);
		String sParentPath = fTmpFile.getParent();

		// Only a parent folder whose path contains PE_TEMP_DIR_PREFIX is removed. When
		// setTempFolder falls back to the shared install tmp folder, exported files sit directly
		// in it, and this check keeps that shared folder from being deleted.
		if (sParentPath != null && sParentPath.contains(PE_TEMP_DIR_PREFIX)) {
			// File.delete removes a directory only when it is empty. Callers must therefore delete
			// the files inside first, as processMobilePrint and sendMail do just before calling
			// this.
			deleteTempFiles(new String[] { sParentPath });
		} else {
			// Important: do not delete this folder
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.deleteTempDirFromFile(): " + "Something wrong here, don't delete this folder "
							+ sParentPath);
		} // end of else
	}

	private static void emitPrintEmailEvent(DSSession dssession, PrintEmailMessageDB localPrintEmailMessageObj,
			SMTPMessage msg, DSHandle[] dshTopLevelObjHandles, boolean bIsPrintAction, String[] sendTo,
			String[] sendCC, String[] sendBCC) {
		final String KEY_MAIL_SUBJECT = "mail_subject";
		final String KEY_MAIL_SENDER = "mail_sender";
		final String KEY_MAIL_TO = "mail_to";
		final String KEY_MAIL_CC = "mail_cc";
		final String KEY_MAIL_BCC = "mail_bcc";

		String sEventName = "";
		String sApplicationName = "";

		try {
			String[] locales = dssession.getLabelLanguages();

			if (bIsPrintAction) {
				// The event name is a run of spaces. It is used both to register the event
				// description and to emit the event, so the two values must stay equal.
				sEventName = " ";
				sApplicationName = "com.cymelia.docushare.printemail.impl.MobilePrintAction";
			} else {
				sEventName = "  ";
				sApplicationName = "com.cymelia.docushare.printemail.impl.EmailAction";
			} // end of if

			DSApplicationEventDataDescription dataDesc = new DSApplicationEventDataDescription(sEventName,
					sApplicationName);

			for (int j = 0; j < locales.length; j++) {
				java.util.Locale labelLanguage = null;
				// Chinese label languages need an explicit country. The other codes are passed as
				// a language only.
				if (locales[j].equalsIgnoreCase("zh_TW")) {
					labelLanguage = new Locale("zh", "TW");
				} else if (locales[j].equalsIgnoreCase("zh_CN")) {
					labelLanguage = new Locale("zh", "CN");
				} else {
					labelLanguage = new Locale(locales[j]);
				}
				String mailSubjectLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
						.getMessageEscValue("printEmail.printActionImpl." + KEY_MAIL_SUBJECT)
						: ("printEmail.printActionImpl." + KEY_MAIL_SUBJECT);

				String mailSenderLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
						.getMessageEscValue("printEmail.printActionImpl." + KEY_MAIL_SENDER) : ("printEmail.printActionImpl."
						+ KEY_MAIL_SENDER);

				String applicationLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
						.getMessageEscValue((bIsPrintAction) ? "printEmail.printActionImpl.application_label"
								: "printEmail.EmailActionImpl.application_label")
						: ((bIsPrintAction) ? "printEmail.printActionImpl.application_label"
								: "printEmail.EmailActionImpl.application_label");

				String actionEventLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
						.getMessageEscValue((bIsPrintAction) ? "printEmail.printActionImpl.event_label"
								: "printEmail.EmailActionImpl.event_label")
						: ((bIsPrintAction) ? "printEmail.printActionImpl.event_label"
								: "printEmail.EmailActionImpl.application_label");

				dataDesc.setApplicationLabel(applicationLabel, labelLanguage);
				dataDesc.setEventTypeLabel(actionEventLabel, labelLanguage);
				dataDesc.setProperty(KEY_MAIL_SUBJECT, mailSubjectLabel, labelLanguage);
				dataDesc.setProperty(KEY_MAIL_SENDER, mailSenderLabel, labelLanguage);

				if (bIsPrintAction == false) { // log for Email, additional labels
					// needed
					String mailToLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
							.getMessageEscValue("printEmail.EmailActionImpl." + KEY_MAIL_TO) : ("printEmail.EmailActionImpl."
							+ KEY_MAIL_TO);

					String mailCcLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
							.getMessageEscValue("printEmail.EmailActionImpl." + KEY_MAIL_CC) : ("printEmail.EmailActionImpl."
							+ KEY_MAIL_CC);

					String mailBccLabel = (localPrintEmailMessageObj != null) ? localPrintEmailMessageObj
							.getMessageEscValue("printEmail.EmailActionImpl." + KEY_MAIL_BCC) : ("printEmail.EmailActionImpl."
							+ KEY_MAIL_BCC);

					dataDesc.setProperty(KEY_MAIL_TO, mailToLabel, labelLanguage);
					dataDesc.setProperty(KEY_MAIL_CC, mailCcLabel, labelLanguage);
					dataDesc.setProperty(KEY_MAIL_BCC, mailBccLabel, labelLanguage);

				} // end of if bIsPrintAction
			} // end of for j

			// Register an event
			dssession.getServer().registerApplicationEvent(dataDesc);

			PrintEmailConstants.getLogger().debug("Application Name: " + dataDesc.getApplicationName());
			PrintEmailConstants.getLogger().debug("Application Label: " + dataDesc.getApplicationLabel(dssession.getLocale()));
			PrintEmailConstants.getLogger().debug("EventType Label: " + dataDesc.getEventTypeLabel(dssession.getLocale()));

			// Setup customized both string and binary data
			DSCustomEventCustomData eventData = new DSCustomEventCustomData();

			String sMailSubject = "";
			try {
				sMailSubject = msg.getSubject();
			} catch (MessagingException e) {
				PrintEmailConstants.getLogger().warn(
						"emitMobilePrintEvent get email subject met exception: " + e.getMessage()
								+ ". Ignore it and set as empty.");
				sMailSubject = "";
			} // end of catch
			eventData.setValue(KEY_MAIL_SUBJECT, sMailSubject);

			Address[] aFromAddr = null;
			try {
				aFromAddr = msg.getFrom();
			} catch (MessagingException e) {
				PrintEmailConstants.getLogger().warn(
						"emitMobilePrintEvent get email from address met exception: " + e.getMessage()
								+ ". Ignore it and set as empty.");
				aFromAddr = null;
			} // end of catch
			// Only the first From address is recorded. With no From header, an empty sender is
			// stored.
			eventData.setValue(KEY_MAIL_SENDER, (aFromAddr == null) ? "" : aFromAddr[0].toString());

			if (bIsPrintAction == false) {
				// additional information for Email
				eventData.setValue(KEY_MAIL_TO, strArrayToString(sendTo));
				eventData.setValue(KEY_MAIL_CC, strArrayToString(sendCC));
				eventData.setValue(KEY_MAIL_BCC, strArrayToString(sendBCC));
			} // end of if

			PrintEmailConstants.getLogger().debug("Emitting the events for subject: " + sMailSubject);

			dssession.emitCustomEvent(sEventName,
					dshTopLevelObjHandles, // object handles (can be null)
					eventData);

			PrintEmailConstants.getLogger().debug("Done emitting event.");
		} catch (DSException dse) {
			PrintEmailConstants.getLogger().error("emitMobilePrintEvent met exception:" + dse.getMessage(), dse);
		} // end of catch
	}

	/**
	 * strArrayToString
	 * 
	 * @param sArray
	 *            String[]
	 * @return String
	 */
	public static String strArrayToString(String[] sArray) {
		String sRet = "";
		if (sArray == null) return sRet;
		for (String s : sArray) {
			// Entries are joined with no separator. For example, {"a@x", "b@y"} gives "a@xb@y".
			sRet += s;
		}
		return sRet;

	}

	/**
	 * convertStrSizeToLong
	 * 
	 * @param sMaxAttachmentSize
	 *            String
	 * @return long
	 */
	public static long convertStrSizeToLong(String sMaxAttachmentSize) {
		StringBuffer sbSize = new StringBuffer();
		String sLowerCaseSize = sMaxAttachmentSize.toLowerCase();

		long lUnit = 1024;
		// Digits are joined in the order they appear, and each non-digit character resets the
		// unit, so the last letter decides it. For example, "10m" gives 10 × 1048576 = 10485760,
		// and "512" keeps the default unit of 1024, giving 524288. In "5mb" the final 'b' sets the
		// unit to 1, giving 5. Any other letter, space or dot sets the unit back to 1024.
		for (int i = 0; i < sLowerCaseSize.length(); i++) {
			if (sLowerCaseSize.charAt(i) >= '0' && sLowerCaseSize.charAt(i) <= '9') { // size byte number
				sbSize.append(sLowerCaseSize.charAt(i));
			} else { // byte unit
				switch (sLowerCaseSize.charAt(i)) {
				case 'b': // bytes
					lUnit = 1;
					break;

				case 'k': // kilo bytes
					lUnit = 1024;
					break;

				case 'm': // mega bytes
					lUnit = 1024 * 1024;
					break;

				default:
					lUnit = 1024;

					break;
				}
			} // end of if
		} // end of for i

		// With no digits at all, or a number too long for a long, the size falls back to 10000 in
		// the unit last set. For example, "m" gives 10000 × 1048576.
		long lSize = 10000;
		if (sbSize != null && sbSize.length() > 0) {
			try {
				lSize = Long.parseLong(sbSize.toString());
			} catch (Exception e) {
				PrintEmailConstants.getLogger().warn(
						"MobilePrintActionImpl.convertStrSizeToLong parse sbSize=" + sbSize + " met exception:"
								+ e.getMessage());
				lSize = 10000;
			} // end of catch
		} // end of if

		// The product is not range-checked; a very large configured number times the unit can
		// overflow a long.
		return (lSize * lUnit);
	}

	/**
	 * checkFileSizeWithinLimit
	 * 
	 * @param saFiles
	 *            String[]
	 * @param lMaxSize
	 *            long
	 * @return String[]
	 */
	public static String[] checkFileSizeWithinLimit(String[] saFiles, long lMaxSize) {
		// A null list yields null. An empty list also yields null, because nothing is collected.
		if (saFiles == null) return null;
		// A limit of 0 means no limit, so every file is returned without its size being checked.
		if (lMaxSize == 0) { // 0 - unlimited
			// no limitation
			return saFiles;
		} // end of if lMaxSize == 0

		long lTotalLength = 0;
		ArrayList<String> alFileCanBeSend = new ArrayList<String>();
		try {
			for (String sFileName : saFiles) {
				File thisFile = new File(sFileName);
				long lThisLength = thisFile.length();
				lTotalLength += lThisLength;
				// The limit applies to the running total, not to each file. Once the total passes
				// it, the list is cleared and the method returns null, so the result is all or
				// nothing. For example, with a limit of 100 bytes and files of 60 and 50 bytes,
				// the total reaches 110 and nothing is sent.
				if (lTotalLength > lMaxSize) { // total files size exceeds max limit
					alFileCanBeSend.clear();
					break;
				} else { // within range
					alFileCanBeSend.add(sFileName);
				} // end of else
			} // end of for sFileName
		} catch (Exception e) {
			PrintEmailConstants.getLogger().warn(
					"MobilePrintActionImpl.checkFileSizeWithinLimit() met exception:" + e.getMessage()
							+ ". Ignore it and continue.");
		}

		if (alFileCanBeSend.size() > 0) { // can send within range
			return alFileCanBeSend.toArray(new String[alFileCanBeSend.size()]);
		} else {
			return null;
		} // end of else
	}

	/**
	 * convertStrToInternetAddress
	 * 
	 * @param sendTo
	 *            String[]
	 * @return InternetAddress[]
	 */
	public static InternetAddress[] convertStrToInternetAddress(String[] sendTo) {
		InternetAddress theAddress = null;
		ArrayList<InternetAddress> alToAddress = null;

		// Null or empty entries are skipped, and entries that fail strict parsing are logged and
		// dropped. Null is returned instead of an empty array when nothing parses, and callers
		// test for null.
		if (sendTo != null && sendTo.length >= 1) {
			for (int i = 0; i < sendTo.length; i++) {
				try {
					if (sendTo[i] == null || sendTo[i].length() <= 0) {
						continue;
					} // end of if

					theAddress = new InternetAddress(sendTo[i], true);

					if (alToAddress == null) {
						alToAddress = new ArrayList<InternetAddress>();
					} // end of if

					alToAddress.add(theAddress);

				} catch (AddressException e) {
					theAddress = null;

					PrintEmailConstants.getLogger().warn(
							"MobilePrintActionImpl.convertStrToInternetAddress() email address [" + sendTo[i]
									+ "] met Exception. Will ignore it and continue.", e);
				}
			} // end of for i
		} // end of if

		if (alToAddress == null || alToAddress.size() < 1) {
			return null;
		} else {
			return (alToAddress.toArray(new InternetAddress[alToAddress.size()]));
		} // end of else
	}

	/**
	 * Rid of all the temp files from an array of filenames.
	 * 
	 * @param saAttachments
	 *            The String[] holding the filenames.
	 */
	public static void deleteTempFiles(String[] saAttachments) {

		// A null array throws here. Every caller checks for null first.
		for (String sFileName : saAttachments) {
			File fTempFile = new File(sFileName);
			boolean bDelSuccess = false;
			int iDelCount = 0;
			// Each file gets up to DEL_FILE_MAX_TRIES attempts, with a DEL_FILE_SLEEP_INTERVAL
			// pause after each failure. That is at most 5 × 200 ms = 1 s of waiting per file,
			// which allows a handle that is still closing, such as the mail transport's read of
			// the attachment. A file that no longer exists counts as deleted.
			do {
				if (fTempFile.exists()) {
					bDelSuccess = fTempFile.delete();
				} else {
					bDelSuccess = true;
				} // end of else

				iDelCount++;
				if (bDelSuccess == false) {
					try {
						Thread.sleep(DEL_FILE_SLEEP_INTERVAL);
					} catch (InterruptedException e) {
						PrintEmailConstants.getLogger().warn(
								"MobilePrintActionImpl.deleteTempFiles() met Exception. Will be ingored", e);
					} // end of catch

				}

			} while (bDelSuccess == false && iDelCount < DEL_FILE_MAX_TRIES);
		} // end of for sFileName
	}

	/**
	 * setFileAsAttachment
	 * 
	 * @param msg
	 *            Message
	 * @param sTxtContent
	 *            String
	 * @param filenames
	 *            String[]
	 * @throws MessagingException
	 */
	public static void setFileAsAttachment(Message msg, String sTxtContent, String[] filenames, boolean bUseHTMLFormat)
			throws MessagingException {
		// create the Multipart and add its parts to it
		// create and fill the first message part
		MimeBodyPart p1 = new MimeBodyPart();

		if (bUseHTMLFormat) {
			p1.setDataHandler(new DataHandler(new HTMLDataSource(sTxtContent)));
		} else {
			// For a plain-text body the first part carries the text; each file becomes its own
			// part below, named after its file name without the folder.
			p1.setText(sTxtContent);
		} // end of else

		Multipart mp = new MimeMultipart();
		mp.addBodyPart(p1);

		for (String sFileName : filenames) {
			// create and fill the second message part
			MimeBodyPart p2 = new MimeBodyPart();

			FileDataSource fds = new FileDataSource(sFileName);

			p2.setDataHandler(new DataHandler(fds));

			p2.setFileName(fds.getName());

			// create the Multipart and add part to it
			mp.addBodyPart(p2);
		} // end of for sFileName in saAttachments

		// add the Multipart to the message
		msg.setContent(mp);
	}

	/**
	 * 
	 * <p>
	 * Description:
	 * </p>
	 * Data source providing an HTML string as UTF-8 encoded mail content
	 */
	static class HTMLDataSource implements DataSource {
		private String	html;

		/**
		 * Constructor
		 * 
		 * @param htmlString
		 *            String
		 */
		public HTMLDataSource(String htmlString) {
			html = htmlString;
		}

		/**
		 * getInputStream
		 * 
		 * @return InputStream
		 * @throws IOException
		 */
		public InputStream getInputStream() throws IOException {
			// A null body fails only when the content is read, which happens while the message is
			// being sent.
			if (html == null) throw new IOException("Null HTML");
			return new java.io.ByteArrayInputStream(html.getBytes("UTF-8"));
		}

		/**
		 * getOutputStream
		 * 
		 * @return OutputStream
		 * @throws IOException
		 */
		public OutputStream getOutputStream() throws IOException {
			// This source only supplies content for reading; writing through it is not supported.
			throw new IOException("This DataHandler cannot write HTML");
		}

		/**
		 * getContentType
		 * 
		 * @return String
		 */
		public String getContentType() {
			// The body is encoded as UTF-8 in getInputStream, so the declared charset here has to
			// match it.
			return "text/html; charset=UTF-8";
		}

		/**
		 * getName
		 * 
		 * @return String
		 */
		public String getName() {
			return " ";
		}
	}
}
