/*
 * Emails the selected repository objects to the given recipients as HTML links, as one zip of
 * generated files, or as separate attachments. doEmailAction reloads the configuration, checks the
 * email feature switch, can store the TO/CC/BCC fields as instance properties on the logged-in
 * user, and can add the user's own address to CC, then takes a branch chosen by the choice string.
 * Each branch builds files or links, sends through MobilePrintActionImpl.sendMail, and merges
 * unusable objects into the result text through processInvalidHandleMsg. The outcome is shown as a
 * redirect when a message database exists, or kept in fields that getHTTPRetCode and
 * getHTTPRetMessage read after the call returns.
 */
package com.cymelia.docushare.printemail.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.printemail.constants.PrintEmailConstants;
import com.cymelia.docushare.printemail.util.PrintEmailMessageDB;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * One instance carries state between calls: the message database and the last recorded HTTP code
 * and message, so the getters report whatever the most recent call on the same instance recorded.
 */
public class EmailActionImpl {
	/**
	 * Message lookup built from the HTTP request. Whenever it is null, each outcome is recorded
	 * through setHTTPRetValue instead of being shown by a redirect.
	 */
	private PrintEmailMessageDB printEmailMessageObj = null;
	/**
	 * Stays 0 until setHTTPRetValue records an outcome, which happens only on paths where no
	 * message database exists.
	 */
	private int iHttpRetCode = 0;
	private String sHttpRetMessage = "";

	/**
	 * Passes a null servlet request, so a backend call made through this overload (request null)
	 * has no message database and reports only through the HTTP return fields.
	 */
	public void doEmailAction(String Redirect, WebRequest request,
			DSSession curLoginUserSession,
			DSHandle[] dshTopLevelObjHandles, final String toField,
			final String ccFieldInput, final String bccField, Boolean saveTO,
			Boolean saveCC, Boolean saveBCC, Boolean ccMe, final String subject,
			final String bodyField, String choice, String sRequestURL) throws DSWebException, DSException {
		doEmailAction(Redirect, request, curLoginUserSession, dshTopLevelObjHandles, toField, ccFieldInput, bccField, 
				saveTO, saveCC, saveBCC, ccMe, subject, bodyField, choice, sRequestURL, null);
		
	}

	/**
	 * A null WebRequest marks a backend call; httpSerReq then serves only to build a message
	 * database, so backend callers that pass it get redirects and localized messages instead of
	 * raw keys.
	 */
	public void doEmailAction(String Redirect, WebRequest request,
			DSSession curLoginUserSession,
			DSHandle[] dshTopLevelObjHandles, final String toField,
			final String ccFieldInput, final String bccField, Boolean saveTO,
			Boolean saveCC, Boolean saveBCC, Boolean ccMe, final String subject,
			final String bodyField, String choice, String sRequestURL,
			HttpServletRequest httpSerReq) throws DSWebException, DSException {
		String sRetErrorMsg = "";
		PrintEmailConstants.getLogger().debug(
				"doEmailAction get called with " + "toField=[" + toField
						+ "] ccField=" + ccFieldInput + " bccField=" + bccField
						+ " saveTO=" + saveTO + " saveCC=" + saveCC
						+ " saveBCC=" + saveBCC + " ccMe=" + ccMe + " subject="
						+ subject + " bodyField=" + bodyField + " choice="
						+ choice + " Redirect=" + Redirect);

		try {
			// Backend calls always replace the field, and set it to null when no servlet request
			// is given, so a database left over from an earlier web call on this instance is not
			// reused.
			if (request == null) {
				//called from backend
				if (httpSerReq != null) {
					printEmailMessageObj = new PrintEmailMessageDB(httpSerReq);
				} else {
					printEmailMessageObj = null;
				}
			} else {
				// Web calls keep a database built by an earlier call on the same instance and
				// build one only the first time.
				if (printEmailMessageObj == null) {
					printEmailMessageObj = new PrintEmailMessageDB(request.getHttpRequest());
				}
			}
			
			
			// Configuration is reloaded on every call before the switch is read, so a change to
			// the feature setting applies to the next send.
			PrintEmailConfigImpl.reload();
			if (!PrintEmailConfigImpl.getEnableEmailAction()) {
				PrintEmailConstants.getLogger().warn("MobilePrintActionImpl.doMobilePrint() Email message is not sent due to 'Enable Email Feature' is turn off.");
				
				if (printEmailMessageObj != null) {
					// warningRedirect receives the already localized and escaped text, while the
					// branch without a database records only the bare key.
					MobilePrintActionImpl.warningRedirect(printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.featureTurnOff"), Redirect, request);
					return;
				} else {
					setHTTPRetValue("printEmail.EmailActionImpl.featureTurnOff");
					return;
				}				
			}
			
			
			// get from email address
			// initialize
			DSHandle dshCurLoginUserHandle = curLoginUserSession
					.getLoginPrincipalHandle();
			DSUser dsuCurLoginUser = (DSUser) curLoginUserSession
					.getObject(dshCurLoginUserHandle);
			String sUserEmailAddr = dsuCurLoginUser.getEmail();
			// An empty address counts as no address, so ccMe then adds nothing and sendMail gets a
			// null sender address.
			if (sUserEmailAddr == null || sUserEmailAddr.length() < 1) {
				sUserEmailAddr = null;
			}

			// These Boolean parameters are unboxed, so passing null throws a NullPointerException,
			// which the outer catch turns into a failure message.
			if (saveTO) {
				// remember to field
				String strPropName = "ds_PrintEmail_to";
				// Saving an empty or null field removes any earlier stored value rather than
				// storing an empty one.
				saveInstanceProp(dsuCurLoginUser, strPropName, toField);
			}

			if (saveCC) {
				// remember cc field
				String strPropName = "ds_PrintEmail_cc";
				saveInstanceProp(dsuCurLoginUser, strPropName, ccFieldInput);
			}

			if (saveBCC) {
				// remember bcc field
				String strPropName = "ds_PrintEmail_bcc";
				saveInstanceProp(dsuCurLoginUser, strPropName, bccField);
			}

			String ccField = ccFieldInput;
			// For example, CC "a@x;b@y" with the user address "me@z" becomes "a@x;b@y;me@z", and
			// an empty CC becomes just "me@z".
			if (ccMe) {
				if (sUserEmailAddr != null) {
					if (ccField != null && ccField.length() >= 1) {
						ccField = ccField + ";" + sUserEmailAddr;
					} else {
						ccField = sUserEmailAddr;
					}
				}
			}

			String sChoice = choice;
			// Only backend calls normalize the choice: a missing or unknown value becomes
			// attachment, so the invalid-choice branch below can be reached only from a web
			// request.
			if (request == null) {
				// called from backend
				if (choice == null || choice.length() < 1) {
					sChoice = "attachment";
				} else {
					if (!sChoice.equalsIgnoreCase("link")
							&& !sChoice.equalsIgnoreCase("zip")
							&& !sChoice.equalsIgnoreCase("attachment")) {
						sChoice = "attachment";
					}
				}
			}
			
			if (sChoice.equalsIgnoreCase("link")) {
				// if link is checked, get prefix
				String sReqURL = "http://localhost:8080/docushare/printemail/EmailJob.jsp";
				if (request != null) {
					// called from jsp
					sReqURL = request.getHttpRequest().getRequestURL()
							.toString();
				} else {
					// called from back-end
					if (sRequestURL != null && sRequestURL.length() > 0) {
						sReqURL = sRequestURL;
					}
				}

				int idx0 = sReqURL
						.indexOf("/printemail");
				if (idx0 < 0) {
					int iJspIdx0 = sReqURL.toLowerCase().indexOf(
							".jsp");
					if (iJspIdx0 > 0) {
						int iSlashCount = 0;
						int i = 0;
						for (i = iJspIdx0; i > 0; i--) {
							if (sReqURL.charAt(i) == '/') {
								iSlashCount++;
								if (iSlashCount >= 2) {
									break;
								}
							}
						}
						idx0 = i;
					} else {
						// default

						int iSlashCount = 0;
						int i = 0;
						for (i = 0; i < sReqURL.length(); i++) {
							if (sReqURL.charAt(i) == '/') {
								iSlashCount++;
								if (iSlashCount >= 4) {
									break;
								}
							}
						}
						idx0 = i;
					}
				}
				String sBase = sReqURL.substring(0, idx0);

				ArrayList<String> alInvalidObj = new ArrayList<String>();
				// Objects that are neither documents nor collections are added to alInvalidObj as
				// "title[handle]" for the result message below.
				String sHTML = generateHTMLForTopLevelObj(curLoginUserSession,
						dshTopLevelObjHandles, sBase, alInvalidObj);
				// An empty string means no object could be linked, so no mail is sent and the
				// noValidAttachment message is used instead.
				if (sHTML != null && sHTML.length() > 1) {
					sRetErrorMsg = MobilePrintActionImpl.sendMail(
							PrintEmailConfigImpl.getEmailSMTPType(),
							PrintEmailConfigImpl.getEmailSMTPHost(),
							PrintEmailConfigImpl.getEmailSMTPPort(),
							PrintEmailConfigImpl.getEmailSMTPUserName(),
							PrintEmailConfigImpl.getEmailSMTPUserPassword(),
							strAddressToStrArray(toField),
							strAddressToStrArray(ccField),
							strAddressToStrArray(bccField), sUserEmailAddr,
							null, false, subject,
							(bodyField == null || bodyField.length() == 0 ? sHTML
									: bodyField + "<br>" + sHTML), true,
							printEmailMessageObj,
							curLoginUserSession, dshTopLevelObjHandles, false);
				} else {
					if (printEmailMessageObj != null) {
						sRetErrorMsg = printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.noValidAttachment");
					} else {
						sRetErrorMsg = "printEmail.EmailActionImpl.noValidAttachment";
					}					
				}

				// put invalid handles in prefixed message
				sRetErrorMsg = processInvalidHandleMsg(alInvalidObj
						.toArray(new String[alInvalidObj.size()]), sRetErrorMsg, printEmailMessageObj);
			} else if (sChoice.equalsIgnoreCase("zip")) {
				// convert DSHandle[] to invoke generateAttachments
				String[] saTopLevelObjHandles = new String[dshTopLevelObjHandles.length];
				for (int i = 0; i < dshTopLevelObjHandles.length; i++) {
					saTopLevelObjHandles[i] = dshTopLevelObjHandles[i]
							.toString();
				}
				ReturnedArray raRet = MobilePrintActionImpl
						.generateAttachments(saTopLevelObjHandles,
								curLoginUserSession);
				String[] saAttachments = raRet.getSaAttachments();

				// If formatting fails, the name simply lacks the timestamp part; the random suffix
				// still keeps it distinct.
				String sDateTime = "";
				try {
					Date date = new Date();
					Format formatter = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					sDateTime = formatter.format(date);
				} catch (Exception ed) {
					sDateTime = "";
					PrintEmailConstants
							.getLogger()
							.warn(
									"MobilePrintActionImpl.doMobilePrint() convert date time into string met exception:"
											+ ed.getMessage()
											+ ". Ignore and continue.");
				}

				// The zip is named after the second-level timestamp under the install directory,
				// plus a random suffix so that sends in the same second get separate files.
				String zipFileName = System
						.getProperty("com.cymelia.docushare.install")
						+ File.separator
						+ "DocuShareEmail" + "-" + sDateTime + "-" + UUID.randomUUID().toString() + ".zip";
				// With no generated files doZip returns without creating the zip, so the existence
				// check below falls through to sending the mail without an attachment.
				doZip(saAttachments, zipFileName);
				try {
					if ((new File(zipFileName)).exists()) {
						sRetErrorMsg = MobilePrintActionImpl.sendMail(
								PrintEmailConfigImpl.getEmailSMTPType(),
								PrintEmailConfigImpl.getEmailSMTPHost(),
								PrintEmailConfigImpl.getEmailSMTPPort(),
								PrintEmailConfigImpl.getEmailSMTPUserName(),
								PrintEmailConfigImpl
										.getEmailSMTPUserPassword(),
								strAddressToStrArray(toField),
								strAddressToStrArray(ccField),
								strAddressToStrArray(bccField), sUserEmailAddr,
								new String[] { zipFileName }, false, subject,
								bodyField, true, printEmailMessageObj,
								curLoginUserSession, dshTopLevelObjHandles, true);
						// Removed right after a successful send; the finally block checks
						// existence first, so it does not delete twice.
						MobilePrintActionImpl
								.deleteTempFiles(new String[] { zipFileName });
						MobilePrintActionImpl
								.deleteTempDirFromFile(zipFileName);
					} else {
						sRetErrorMsg = MobilePrintActionImpl.sendMail(
								PrintEmailConfigImpl.getEmailSMTPType(),
								PrintEmailConfigImpl.getEmailSMTPHost(),
								PrintEmailConfigImpl.getEmailSMTPPort(),
								PrintEmailConfigImpl.getEmailSMTPUserName(),
								PrintEmailConfigImpl
										.getEmailSMTPUserPassword(),
								strAddressToStrArray(toField),
								strAddressToStrArray(ccField),
								strAddressToStrArray(bccField), sUserEmailAddr,
								null, false, subject, bodyField, true, printEmailMessageObj,
								curLoginUserSession, dshTopLevelObjHandles, true);
					}
				} catch (Exception zipE) {
					PrintEmailConstants
							.getLogger()
							.warn(
									"MobilePrintActionImpl.doMobilePrint() Send zip Email message get exception.",
									zipE);
					// Rethrown after logging; the finally block still removes the temporary files,
					// and the outer catch then builds the failure message.
					throw zipE;
				} finally {
					if ((new File(zipFileName)).exists()) {
						MobilePrintActionImpl
								.deleteTempFiles(new String[] { zipFileName });
						MobilePrintActionImpl
								.deleteTempDirFromFile(zipFileName);
					}

					// The temporary directory is derived from the first attachment's path only.
					if (saAttachments.length > 0) {
						MobilePrintActionImpl.deleteTempFiles(saAttachments);
						MobilePrintActionImpl
								.deleteTempDirFromFile(saAttachments[0]);
					}
				}

				// Unusable handles here come from generateAttachments rather than from the link
				// builder.
				sRetErrorMsg = processInvalidHandleMsg(raRet.getInvalidHandles(), sRetErrorMsg, printEmailMessageObj);
			} else if (sChoice.equalsIgnoreCase("attachment")) {
				// convert DSHandle[] to invoke generateAttachments
				String[] saTopLevelObjHandles = new String[dshTopLevelObjHandles.length];
				for (int i = 0; i < dshTopLevelObjHandles.length; i++) {
					saTopLevelObjHandles[i] = dshTopLevelObjHandles[i]
							.toString();
				}
				ReturnedArray raRet = MobilePrintActionImpl
						.generateAttachments(saTopLevelObjHandles,
								curLoginUserSession);
				String[] saAttachments = raRet.getSaAttachments();

				try {
					// Files are attached as generated, one attachment per file, with the user body
					// unchanged.
					sRetErrorMsg = MobilePrintActionImpl.sendMail(
							PrintEmailConfigImpl.getEmailSMTPType(),
							PrintEmailConfigImpl.getEmailSMTPHost(),
							PrintEmailConfigImpl.getEmailSMTPPort(),
							PrintEmailConfigImpl.getEmailSMTPUserName(),
							PrintEmailConfigImpl.getEmailSMTPUserPassword(),
							strAddressToStrArray(toField),
							strAddressToStrArray(ccField),
							strAddressToStrArray(bccField), sUserEmailAddr,
							saAttachments, false, subject, bodyField, true,
							printEmailMessageObj,
							curLoginUserSession, dshTopLevelObjHandles, true);
				} catch (Exception attachmentE) {
					PrintEmailConstants
							.getLogger()
							.warn(
									"MobilePrintActionImpl.doMobilePrint() Send attachment Email message get exception.",
									attachmentE);
					throw attachmentE;
				} finally {
					if (saAttachments.length > 0) {
						MobilePrintActionImpl.deleteTempFiles(saAttachments);
						MobilePrintActionImpl
								.deleteTempDirFromFile(saAttachments[0]);
					}
				}
				sRetErrorMsg = processInvalidHandleMsg(raRet.getInvalidHandles(),
						sRetErrorMsg, printEmailMessageObj);
			} else {
				PrintEmailConstants
						.getLogger()
						.warn(
								"EmailActionImpl.doEmailAction() invalid choice " + choice + ". Expected doc, zip or url");
				// Reached only from a web call, since backend calls were normalized to one of the
				// three choices.
				if (printEmailMessageObj != null) {
					MobilePrintActionImpl.warningRedirect(printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.invalidChoice"), Redirect, request);
					return;
				} else {
					setHTTPRetValue("printEmail.EmailActionImpl.invalidChoice");
					return;
				}
			}
			PrintEmailConstants.getLogger().info("EmailActionImpl.doEmailAction() sRetErrorMsg=" + sRetErrorMsg);
			// sendMail signals success with an empty or null result; any other text is treated as
			// an error or warning to show.
			if (sRetErrorMsg == null || sRetErrorMsg.length() < 1) {
				if (printEmailMessageObj != null) {
					MobilePrintActionImpl.infoRedirect(printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.sendSuccessfully"), Redirect, request);
					return;
				} else {
					setHTTPRetValue("printEmail.EmailActionImpl.sendSuccessfully");
					return;
				}
			}
			
			// A non-empty result is shown as a warning. Without a message DB, it is stored as the
			// HTTP return value instead.
			if (printEmailMessageObj != null) {
				MobilePrintActionImpl.warningRedirect(sRetErrorMsg, Redirect, request);
				return;
			} else {
				setHTTPRetValue(sRetErrorMsg);
				return;
			}
		} catch (Exception e) {
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.doEmailAction() met Exception.", e);
			// Concatenation turns a null exception message into text: with an empty prior message
			// it yields "null", which the check below replaces with the generic sendFail message.
			sRetErrorMsg = sRetErrorMsg + e.getMessage();
			if (sRetErrorMsg == null
					|| (sRetErrorMsg != null && sRetErrorMsg
							.equalsIgnoreCase("null"))) {
				if (printEmailMessageObj == null) {
					setHTTPRetValue("printEmail.EmailActionImpl.sendFail");
					return;
				} else {
					sRetErrorMsg = printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.sendFail");
				}
			}
			// Without a database the raw text is recorded, so a key not present in the return-code
			// map ends up with status 416.
			if (printEmailMessageObj == null) {
				setHTTPRetValue(sRetErrorMsg);
				return;
			} else {
				MobilePrintActionImpl.warningRedirect(sRetErrorMsg, Redirect, request);
			}
		}
	}
	
	/**
	 * Runs the same flow with no web request and prints the outcome to standard output instead of
	 * redirecting or recording HTTP values; it uses whatever message database this instance
	 * already holds.
	 */
	public void doEmailActionTest(DSSession curLoginUserSession,
			DSHandle[] dshTopLevelObjHandles, final String toField,
			final String ccFieldInput, final String bccField, Boolean saveTO,
			Boolean saveCC, Boolean saveBCC, Boolean ccMe, final String subject,
			final String bodyField, String choice, String sRequestURL) throws DSWebException, DSException {
		String sRetErrorMsg = "";
		PrintEmailConstants.getLogger().debug(
				"doEmailAction get called with " + "toField=[" + toField
						+ "] ccField=" + ccFieldInput + " bccField=" + bccField
						+ " saveTO=" + saveTO + " saveCC=" + saveCC
						+ " saveBCC=" + saveBCC + " ccMe=" + ccMe + " subject="
						+ subject + " bodyField=" + bodyField + " choice="
						+ choice);

		try {
			PrintEmailConfigImpl.reload();
			if (!PrintEmailConfigImpl.getEnableEmailAction()) {
				PrintEmailConstants.getLogger().warn("MobilePrintActionImpl.doMobilePrint() Email message is not sent due to 'Enable Email Feature' is turn off.");
				
				System.out.println(printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.featureTurnOff"));
				return;										
			}
			
			
			// get from email address
			// initialize
			DSHandle dshCurLoginUserHandle = curLoginUserSession
					.getLoginPrincipalHandle();
			DSUser dsuCurLoginUser = (DSUser) curLoginUserSession
					.getObject(dshCurLoginUserHandle);
			String sUserEmailAddr = dsuCurLoginUser.getEmail();
			if (sUserEmailAddr == null || sUserEmailAddr.length() < 1) {
				sUserEmailAddr = null;
			}

			if (saveTO) {
				// remember to field
				String strPropName = "ds_PrintEmail_to";
				saveInstanceProp(dsuCurLoginUser, strPropName, toField);
			}

			if (saveCC) {
				// remember cc field
				String strPropName = "ds_PrintEmail_cc";
				saveInstanceProp(dsuCurLoginUser, strPropName, ccFieldInput);
			}

			if (saveBCC) {
				// remember bcc field
				String strPropName = "ds_PrintEmail_bcc";
				saveInstanceProp(dsuCurLoginUser, strPropName, bccField);
			}

			String ccField = ccFieldInput;
			if (ccMe) {
				if (sUserEmailAddr != null) {
					if (ccField != null && ccField.length() >= 1) {
						ccField = ccField + ";" + sUserEmailAddr;
					} else {
						ccField = sUserEmailAddr;
					}
				}
			}

			String sChoice = choice;
			// The condition is always true, so the choice is always normalized to link, zip or
			// attachment here.
			if (null == null) {
				// called from backend
				if (choice == null || choice.length() < 1) {
					sChoice = "attachment";
				} else {
					if (!sChoice.equalsIgnoreCase("link")
							&& !sChoice.equalsIgnoreCase("zip")
							&& !sChoice.equalsIgnoreCase("attachment")) {
						sChoice = "attachment";
					}
				}
			}
			
			if (sChoice.equalsIgnoreCase("link")) {
				// if link is checked, get prefix
				String sReqURL = "http://localhost:8080/docushare/printemail/EmailJob.jsp";
				// This branch never runs, so the base comes from sRequestURL or the default URL.
				if (null != null) {
					// called from jsp
				} else {
					// called from back-end
					if (sRequestURL != null && sRequestURL.length() > 0) {
						sReqURL = sRequestURL;
					}
				}

				int idx0 = sReqURL
						.indexOf("/printemail");
				if (idx0 < 0) {
					int iJspIdx0 = sReqURL.toLowerCase().indexOf(
							".jsp");
					if (iJspIdx0 > 0) {
						int iSlashCount = 0;
						int i = 0;
						for (i = iJspIdx0; i > 0; i--) {
							if (sReqURL.charAt(i) == '/') {
								iSlashCount++;
								if (iSlashCount >= 2) {
									break;
								}
							}
						}
						idx0 = i;
					} else {
						// default

						int iSlashCount = 0;
						int i = 0;
						for (i = 0; i < sReqURL.length(); i++) {
							if (sReqURL.charAt(i) == '/') {
								iSlashCount++;
								if (iSlashCount >= 4) {
									break;
								}
							}
						}
						idx0 = i;
					}
				}
				String sBase = sReqURL.substring(0, idx0);

				ArrayList<String> alInvalidObj = new ArrayList<String>();
				String sHTML = generateHTMLForTopLevelObj(curLoginUserSession,
						dshTopLevelObjHandles, sBase, alInvalidObj);
				// Unlike doEmailAction, mail is sent even when no object could be linked and sHTML
				// is empty.
				sRetErrorMsg = MobilePrintActionImpl.sendMail(
						PrintEmailConfigImpl.getEmailSMTPType(),
						PrintEmailConfigImpl.getEmailSMTPHost(),
						PrintEmailConfigImpl.getEmailSMTPPort(),
						PrintEmailConfigImpl.getEmailSMTPUserName(),
						PrintEmailConfigImpl.getEmailSMTPUserPassword(),
						strAddressToStrArray(toField),
						strAddressToStrArray(ccField),
						strAddressToStrArray(bccField), sUserEmailAddr,
						null, false, subject,
						(bodyField == null || bodyField.length() == 0 ? sHTML
								: bodyField + "<br>" + sHTML), true, printEmailMessageObj,
						curLoginUserSession, dshTopLevelObjHandles, false);

				// put invalid handles in prefixed message
				sRetErrorMsg = processInvalidHandleMsg(alInvalidObj
						.toArray(new String[alInvalidObj.size()]), sRetErrorMsg, printEmailMessageObj);
			} else if (sChoice.equalsIgnoreCase("zip")) {
				// convert DSHandle[] to invoke generateAttachments
				String[] saTopLevelObjHandles = new String[dshTopLevelObjHandles.length];
				for (int i = 0; i < dshTopLevelObjHandles.length; i++) {
					saTopLevelObjHandles[i] = dshTopLevelObjHandles[i]
							.toString();
				}
				ReturnedArray raRet = MobilePrintActionImpl
						.generateAttachments(saTopLevelObjHandles,
								curLoginUserSession);
				String[] saAttachments = raRet.getSaAttachments();

				String sDateTime = "";
				try {
					Date date = new Date();
					Format formatter = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					sDateTime = formatter.format(date);
				} catch (Exception ed) {
					sDateTime = "";
					PrintEmailConstants
							.getLogger()
							.warn(
									"MobilePrintActionImpl.doMobilePrint() convert date time into string met exception:"
											+ ed.getMessage()
											+ ". Ignore and continue.");
				}

				String zipFileName = System
						.getProperty("com.cymelia.docushare.install")
						+ File.separator
						+ "DocuShareEmail" + "-" + sDateTime + "-" + UUID.randomUUID().toString() + ".zip";
				
				// Zip handling and cleanup match doEmailAction: the zip is built only when
				// attachments exist, and both the zip and the generated files are deleted in the
				// finally block.
				doZip(saAttachments, zipFileName);
				try {
					if ((new File(zipFileName)).exists()) {
						sRetErrorMsg = MobilePrintActionImpl.sendMail(
								PrintEmailConfigImpl.getEmailSMTPType(),
								PrintEmailConfigImpl.getEmailSMTPHost(),
								PrintEmailConfigImpl.getEmailSMTPPort(),
								PrintEmailConfigImpl.getEmailSMTPUserName(),
								PrintEmailConfigImpl
										.getEmailSMTPUserPassword(),
								strAddressToStrArray(toField),
								strAddressToStrArray(ccField),
								strAddressToStrArray(bccField), sUserEmailAddr,
								new String[] { zipFileName }, false, subject,
								bodyField, true, printEmailMessageObj,
								curLoginUserSession, dshTopLevelObjHandles, true);
						MobilePrintActionImpl
								.deleteTempFiles(new String[] { zipFileName });
						MobilePrintActionImpl
								.deleteTempDirFromFile(zipFileName);
					} else {
						sRetErrorMsg = MobilePrintActionImpl.sendMail(
								PrintEmailConfigImpl.getEmailSMTPType(),
								PrintEmailConfigImpl.getEmailSMTPHost(),
								PrintEmailConfigImpl.getEmailSMTPPort(),
								PrintEmailConfigImpl.getEmailSMTPUserName(),
								PrintEmailConfigImpl
										.getEmailSMTPUserPassword(),
								strAddressToStrArray(toField),
								strAddressToStrArray(ccField),
								strAddressToStrArray(bccField), sUserEmailAddr,
								null, false, subject, bodyField, true, printEmailMessageObj,
								curLoginUserSession, dshTopLevelObjHandles, true);
					}
				} catch (Exception zipE) {
					PrintEmailConstants
							.getLogger()
							.warn(
									"MobilePrintActionImpl.doMobilePrint() Send zip Email message get exception.",
									zipE);
					throw zipE;
				} finally {
					if ((new File(zipFileName)).exists()) {
						MobilePrintActionImpl
								.deleteTempFiles(new String[] { zipFileName });
						MobilePrintActionImpl
								.deleteTempDirFromFile(zipFileName);
					}

					if (saAttachments.length > 0) {
						MobilePrintActionImpl.deleteTempFiles(saAttachments);
						MobilePrintActionImpl
								.deleteTempDirFromFile(saAttachments[0]);
					}
				}

				sRetErrorMsg = processInvalidHandleMsg(raRet.getInvalidHandles(), sRetErrorMsg, printEmailMessageObj);
			} else if (sChoice.equalsIgnoreCase("attachment")) {
				// convert DSHandle[] to invoke generateAttachments
				String[] saTopLevelObjHandles = new String[dshTopLevelObjHandles.length];
				for (int i = 0; i < dshTopLevelObjHandles.length; i++) {
					saTopLevelObjHandles[i] = dshTopLevelObjHandles[i]
							.toString();
				}
				ReturnedArray raRet = MobilePrintActionImpl
						.generateAttachments(saTopLevelObjHandles,
								curLoginUserSession);
				String[] saAttachments = raRet.getSaAttachments();

				try {
					sRetErrorMsg = MobilePrintActionImpl.sendMail(
							PrintEmailConfigImpl.getEmailSMTPType(),
							PrintEmailConfigImpl.getEmailSMTPHost(),
							PrintEmailConfigImpl.getEmailSMTPPort(),
							PrintEmailConfigImpl.getEmailSMTPUserName(),
							PrintEmailConfigImpl.getEmailSMTPUserPassword(),
							strAddressToStrArray(toField),
							strAddressToStrArray(ccField),
							strAddressToStrArray(bccField), sUserEmailAddr,
							saAttachments, false, subject, bodyField, true,
							printEmailMessageObj,
							curLoginUserSession, dshTopLevelObjHandles, true);
				} catch (Exception attachmentE) {
					PrintEmailConstants
							.getLogger()
							.warn(
									"MobilePrintActionImpl.doMobilePrint() Send attachment Email message get exception.",
									attachmentE);
					throw attachmentE;
				} finally {
					if (saAttachments.length > 0) {
						MobilePrintActionImpl.deleteTempFiles(saAttachments);
						MobilePrintActionImpl
								.deleteTempDirFromFile(saAttachments[0]);
					}
				}

				sRetErrorMsg = processInvalidHandleMsg(raRet.getInvalidHandles(),
						sRetErrorMsg, printEmailMessageObj);
			} else {
				PrintEmailConstants
						.getLogger()
						.warn(
								"EmailActionImpl.doEmailAction() invalid choice " + choice + ". Expected doc, zip or url");
				// Not reached, because the normalization above leaves only the three handled
				// choices.
				return;
			}
			PrintEmailConstants.getLogger().info("EmailActionImpl.doEmailAction() sRetErrorMsg=" + sRetErrorMsg);
			if (sRetErrorMsg == null || sRetErrorMsg.length() < 1) {
				System.out.println(printEmailMessageObj.getMessageEscValue("printEmail.printActionImpl.sendSuccessfully"));
			} else {
				System.out.println(sRetErrorMsg);
			}			
		} catch (Exception e) {
			PrintEmailConstants.getLogger().error(
					"MobilePrintActionImpl.doEmailAction() met Exception.", e);
			// As in doEmailAction, a null exception message becomes the text "null" and is
			// replaced by the sendFail message.
			sRetErrorMsg = sRetErrorMsg + e.getMessage();
			if (sRetErrorMsg == null
					|| (sRetErrorMsg != null && sRetErrorMsg
							.equalsIgnoreCase("null"))) {
				sRetErrorMsg = printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.sendFail");
			}
			System.out.println(sRetErrorMsg);			
		}
	}


	/**
	 * A key found in HTTP_RET_CODE_MAP records its mapped code and the key in brackets, for
	 * example "[printEmail.EmailActionImpl.sendFail]"; any other text, such as a free-form error
	 * from sendMail, records 416 and the text unchanged.
	 */
	protected void setHTTPRetValue(String sKey) {
		if (PrintEmailConstants.HTTP_RET_CODE_MAP.containsKey(sKey)) {
			Integer IRetCode = PrintEmailConstants.HTTP_RET_CODE_MAP.get(sKey);
			iHttpRetCode = IRetCode.intValue();
			sHttpRetMessage = "[" + sKey + "]";
		} else {
			iHttpRetCode = 416; //Requested Range Not Satisfiable
			sHttpRetMessage = sKey;
		}
	}

	/**
	 * Joins at most ten handles with commas and adds "..." when more exist; for example 12 handles
	 * give the first ten then "...", three give "a,b,c", and null or empty input gives "".
	 */
	public static String convertHandleArrayToStr(String[] saArray) {
		if (saArray == null) {
			return "";
		} else {
			if (saArray.length <= 0) {
				return "";
			}
		}

		String sRet = "";
		int iLoopCount = saArray.length;
		String sPostFix = "";
		if (saArray.length > 10) {
			iLoopCount = 10;
			sPostFix = "...";
		}

		for (int i = 0; i < iLoopCount; i++) {
			sRet = sRet + saArray[i]
					+ (i == (iLoopCount - 1) ? "" : ",");
		}

		sRet = sRet + sPostFix;
		return sRet;
	}

	/**
	 * Appends a list of unusable objects to the send result. When the result is empty, the
	 * localized success message is used as the lead so the user sees both outcomes; with no
	 * invalid handles the result is returned unchanged.
	 */
	public static String processInvalidHandleMsg(String[] saInvalidHandles,
			String sRetErrorMsg, PrintEmailMessageDB printEmailMessageObj) {
		String sTheErrorMsg = "";

		// put invalid handles in prefixed message
		if (saInvalidHandles != null && saInvalidHandles.length > 0) {
			String sAllInvalidHandles = convertHandleArrayToStr(saInvalidHandles);
			if (sRetErrorMsg != null && sRetErrorMsg.length() >= 1) {
				if (printEmailMessageObj != null) {
					sTheErrorMsg = sRetErrorMsg
							+ " "
							+ printEmailMessageObj
									.getMessageEscValue(
											"printEmail.EmailActionImpl.hasInvalidObjects",
											new String[] { sAllInvalidHandles });
				} else {
					// Without a database the key is appended directly to the existing text, with
					// no separator and without the handle list.
					sTheErrorMsg = sRetErrorMsg
							+ "printEmail.EmailActionImpl.hasInvalidObjects";
				}
			} else {
				if (printEmailMessageObj != null) {
					sTheErrorMsg = printEmailMessageObj
							.getMessageEscValue("printEmail.EmailActionImpl.sendSuccessfully")
							+ " "
							+ printEmailMessageObj
									.getMessageEscValue(
											"printEmail.EmailActionImpl.hasInvalidObjects",
											new String[] { sAllInvalidHandles });
				} else {
					// Without a database and with no earlier message, only the key is returned and
					// the handle list is dropped.
					sTheErrorMsg = "printEmail.EmailActionImpl.hasInvalidObjects";
				}
			}
		} else {
			sTheErrorMsg = sRetErrorMsg;
		}

		return sTheErrorMsg;
	}

	public int getHTTPRetCode() {
		return iHttpRetCode;
	}

	public String getHTTPRetMessage() {
		return sHttpRetMessage;
	}

	/**
	 * Builds an HTML table of links, one row per readable document or collection, under the base
	 * URL. It returns "" when no row was added, which doEmailAction reads as nothing to send.
	 * Other readable objects are added to alInvalidObjs as the caller's output.
	 */
	public String generateHTMLForTopLevelObj(DSSession dsSession,
			DSHandle[] dshTopLevelObjs, String baseURL, ArrayList<String> alInvalidObjs) {
		// get first/last name
		String sUserFirstName = "";
		String sUserLastName = "";
		boolean hasValidObject = false;
		
		// A failure to read the names is logged and leaves both names empty, so the greeting still
		// gets built.
		try {
			DSHandle dshCurLoginUserHandle = dsSession.getLoginPrincipalHandle();
			DSUser dsuCurLoginUser = (DSUser) dsSession.getObject(dshCurLoginUserHandle, new DSSelectSet(new String[] {
					"first_name", "last_name" }));
			sUserFirstName = dsuCurLoginUser.getFirstName();
			sUserLastName = dsuCurLoginUser.getLastName();
		} catch (DSException e1) {
			PrintEmailConstants
					.getLogger()
					.warn(
							"EmailActionImpl.generateHTMLForTopLevelObj() get user lastName and firstName get Exception:"
									+ e1.getMessage() + ". Ignore and continue.");
		}

		String sUserName = "";

		// For example last "Doe" and first "Jane" give "Doe,Jane"; only a first name gives "Jane";
		// neither gives "".
		if (sUserLastName != null && sUserLastName.length() >= 1) {
			if (sUserFirstName != null && sUserFirstName.length() >= 1) {
				sUserName = sUserLastName + "," + sUserFirstName;
			} else {
				sUserName = sUserLastName;
			}
		} else {
			sUserName = sUserFirstName;
		}

		String sHTML = "";
		if (printEmailMessageObj != null) {
			// The localized template receives the name as given, while the default text escapes it
			// itself.
			sHTML = printEmailMessageObj.getMessageEscValue("printEmail.EmailActionImpl.linkHTML",
					new String[] { sUserName });
		} else {
			// default
			sHTML = "User " + escapeHtml(sUserName)
					+ " sent you the following DocuShare URL. To view, click the link below to log into DocuShare.";
		}
		sHTML = sHTML + "<br><table>";
		// Class name lists are fetched once here and reused for every object in the loop.
		ArrayList<String> alClonedDocClassNames = MobilePrintActionImpl.getClonedDocColClassNames(dsSession,
				"Document");
		ArrayList<String> alClonedColClassNames = MobilePrintActionImpl.getClonedDocColClassNames(dsSession,
				"Collection");
		
		for (int i = 0; i < dshTopLevelObjs.length; i++) {
			try {
				DSObject dsoObj = dsSession.getObject(dshTopLevelObjs[i], new DSSelectSet("title"));
				// Documents link to /dsweb/Services/<handle> and collections to
				// /dsweb/View/<handle>; the class is judged from the handle string against the
				// lists fetched above.
				if (MobilePrintActionImpl.isThisClass(dsoObj.getHandle().toString(), alClonedDocClassNames)) {
					String sObjHTML = "<tr><td><a href=\"" + escapeHtml(baseURL) + "/dsweb/Services/"
							+ escapeHtml(dsoObj.getHandle().toString())
							+ "\">" + escapeHtml(dsoObj.getTitle()) + "</a></td></tr>";
					sHTML = sHTML + sObjHTML;
					hasValidObject = true;
				} else {
					if (MobilePrintActionImpl.isThisClass(dsoObj.getHandle().toString(), alClonedColClassNames)) {
						String sObjHTML = "<tr><td><a href=\"" + escapeHtml(baseURL) + "/dsweb/View/"
								+ escapeHtml(dsoObj.getHandle().toString())
								+ "\">" + escapeHtml(dsoObj.getTitle()) + "</a></td></tr>";
						sHTML = sHTML + sObjHTML;
						hasValidObject = true;
					} else {
						// Other objects are listed as "title[handle]", fetching the object a
						// second time to read the title.
						alInvalidObjs.add(dsSession.getObject(dshTopLevelObjs[i], new DSSelectSet("title")).getTitle() + "["
								+ dsoObj.getHandle().toString() + "]");
					}
				}
			} catch (DSAuthorizationException e) {
				PrintEmailConstants
						.getLogger()
						.warn(
								"EmailActionImpl.generateHTMLForTopLevelObj() get object title met DSAuthorizationException:"
										+ e.getMessage() + ". Ignore and continue.");
			} catch (DSException e) {
				PrintEmailConstants
						.getLogger()
						.warn(
								"EmailActionImpl.generateHTMLForTopLevelObj() get object title met DSException:"
										+ e.getMessage() + ". Ignore and continue.");
			}
		}
		sHTML = sHTML + "</table>";
		// Returns "" rather than a greeting with an empty table when no object was linkable.
		if (hasValidObject) {
			return sHTML;
		} else {
			return "";
		}
	}

	/**
	 * Escapes the five HTML special characters; for example "a<b & 'c'" becomes "a&lt;b &amp;
	 * &#39;c&#39;". String.valueOf turns null into the text "null".
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits on semicolons; null stays null, String.split drops trailing empty entries so
	 * "a@x;b@y;" gives two addresses, while "a@x;;b@y" keeps an empty middle entry.
	 */
	public static String[] strAddressToStrArray(String sAddr) {
		if (sAddr == null) {
			return null;
		}
		return sAddr.split(";");
	}

	/**
	 * Stores one string value as an instance property on the user. An existing property is removed
	 * and saved first, then added again only when the new value is non-empty, so an empty value
	 * clears it. Errors are logged and not thrown, so a failed save never stops the send.
	 */
	public static void saveInstanceProp(DSUser dsu, String sPropName,
			String sPropVal) {
		try {
			DSPropDesc dspd = dsu.getPropDesc(sPropName);
			if (dspd == null) {
				// not exist
				if (sPropVal != null && sPropVal.length() > 0) {
					dsu.addInstanceProperty(sPropName, 10,
							sPropVal, null, null);
					// Saved and then reloaded so the user object reflects the stored property for
					// later reads.
					dsu.save();
					dsu.load();
				}
			} else {
				dsu.removeInstanceProperty(sPropName);
				dsu.save();

				if (sPropVal != null && sPropVal.length() > 0) {
					dsu.addInstanceProperty(sPropName, 10,
							sPropVal, null, null);
					dsu.save();
					dsu.load();
				}
			}
		} catch (DSException e) {
			PrintEmailConstants.getLogger().warn(
					"EmailActionImpl.saveInstanceProp() met exception "
							+ e.getMessage());
		}
	}

	/**
	 * Zips the given files into one archive; an empty array returns at once without creating the
	 * file, which callers detect by checking existence. Errors inside zipFiles are logged there,
	 * so the stream is still closed and the file may exist with fewer entries.
	 */
	public static void doZip(String[] saFilePath, String sZipFileName)
			throws IOException {
		if (saFilePath.length <= 0) {
			return;
		}
		File[] files = new File[saFilePath.length];

		for (int i = 0; i < saFilePath.length; i++) {
			files[i] = new File(saFilePath[i]);
		}
		File zipFileName = new File(sZipFileName);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		zipFiles(files, out);
		out.close();
	}

	/**
	 * Each entry is named by the bare file name, so two inputs with the same name in different
	 * directories cause a duplicate-entry ZipException, an IOException that is logged here and
	 * ends the loop, leaving the remaining files out.
	 */
	public static void zipFiles(File[] files, ZipOutputStream zos) {
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			for (int i = 0; i < files.length; i++) {
				FileInputStream in = new FileInputStream(files[i]); // read the
																	// file
				// get just file name
				String sFileName = files[i].getName();
				zos.putNextEntry(new ZipEntry(sFileName));
				// read returns -1 at the end of the file, which ends the copy; each chunk of up to
				// 4096 bytes is written as read.
				while ((bytesRead = in.read(buffer)) > 0) {
					zos.write(buffer, 0, bytesRead);
				}
				in.close();
			}

		} catch (IllegalArgumentException iae) {
			PrintEmailConstants
					.getLogger()
					.error(
							"EmailActionImpl.zipFiles() met IllegalArgumentException exception "
									+ iae.getMessage(), iae);
		} catch (FileNotFoundException fnfe) {
			PrintEmailConstants
					.getLogger()
					.error(
							"EmailActionImpl.zipFiles() met FileNotFoundException exception "
									+ fnfe.getMessage(), fnfe);
		} catch (IOException ioe) {
			PrintEmailConstants.getLogger().error(
					"EmailActionImpl.zipFiles() met IOException exception "
							+ ioe.getMessage(), ioe);
		}
	}


}
