/*
 * Handles one file of a multi-file upload. It reuses the inherited document creation with
 * singleAdd set to false, so the confirmation message uses the multi-add text. It answers with a
 * status code instead of a redirect: 200 on success and 400 on any failure. On failure it also
 * stores an error message in the VDF session and, when the session already holds an error-files
 * string, appends this file's name so a batch builds a comma-separated list.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Arrays;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.MultiPartFormDataWebRequest;
import jp.co.beltelio.docushare.amber.ServletUtils;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

public class ApplyAddDocumentMulti extends ApplyAddDocument {

	/**
	 * Each failure branch writes one error line to this logger while its stack trace goes to
	 * standard output.
	 */
	public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

	/**
	 * Run method.
	 */
	public void run(WebRequest request)
			throws DSWebException, DSException {

		// Check request type
		if (request instanceof MultiPartFormDataWebRequest) {
			
			// Read before the try so every catch block can add this name to the session's
			// failed-files list, even when creation fails early.
			String filename = ((MultiPartFormDataWebRequest) request).getFileName();
			
			//Now handle request
			try {
				handleMultipartFormDataRequest(
				(MultiPartFormDataWebRequest) request, false);
				// Reached only if creation returned normally; no redirect is sent, so the status
				// is the whole response.
				request.setResponseStatus(200);
				}
			catch(DSWebException i)	{
				String localMsg = i.getMessage();
				// The trace is taken from the exception's parameter map for the request locale and
				// cast to String; println prints "null" if the map has no such entry.
				String stacktrace = (String)i.getParameterMap(request.getLocale()).get("stacktrace");
				mLogger.error("Error uploading document: " + localMsg);
				System.out.println(stacktrace);

				// For English use the original message,
				// otherwise a localized generic error
				if (request.getLocale().getLanguage().equals(
						(new Locale("en","","")).getLanguage() )) {
					// It's the default language, use original
					request.getVDFSession().set_error_msg(localMsg);
				} else {
					DSConfig config = ConfigManager.getInstance().getDSConfig();				
					String localError = config.getMessage(
							"uploadDocError", request.getLocale() );
					request.getVDFSession().set_error_msg(localError);
				}
				String filenames = request.getVDFSession().get_error_files_String();
				// A null string means no list is being kept, so nothing is appended; an empty one
				// takes the name without a separator, e.g. "" becomes "a.pdf", then "a.pdf,
				// b.pdf".
				if (filenames != null) {
					// Some have already errored - append to the string
					StringBuffer files = new StringBuffer(filenames); 
					if (!filenames.isEmpty()) {					
						files.append(", ");
					}
					files.append(filename);
					request.getVDFSession().set_error_files_String(files.toString());
				}
				request.setResponseStatus(400);				
				}
			catch(DSException ds) {
				int code = ds.errorCode;
				String stacktrace = ds.getFullStackTraceString();
				mLogger.error("Error uploading document: " + ds.getMessage());
				System.out.println(stacktrace);
				StringBuffer msg = new StringBuffer(); 

				DSConfig config = ConfigManager.getInstance().getDSConfig();
				try {
					// Prefer the text registered for the numeric error code; only if that lookup
					// throws does it fall back to the same English-or-localized choice as the
					// other branches.
					msg.append(ServletUtils.getInstance().getErrorCodeString(code,request.getLocale())); 
					}
				catch(Exception e1) {
					// For English use the original message,
					// otherwise a localized generic error
					if (request.getLocale().getLanguage().equals(
							(new Locale("en","","")).getLanguage() )) {
						// It's the default language, use original
						msg.append(ds.getMessage());
					} else {							
						String localError = config.getMessage(
								"uploadDocError", request.getLocale() );
						msg.append(localError);
					}
				}					
				request.getVDFSession().set_error_msg(msg.toString());
				String filenames = request.getVDFSession().get_error_files_String();
				if (filenames != null) {
					// Some have already errored - append to the string
					StringBuffer files = new StringBuffer(filenames); 
					if (!filenames.isEmpty()) {					
						files.append(", ");
					}
					files.append(filename);
					request.getVDFSession().set_error_files_String(files.toString());
				}
				request.setResponseStatus(400);				
				}
			catch (Exception e) {
				String msg = e.getMessage();
				// A generic exception has no prepared trace string, so its stack frames are joined
				// with Arrays.toString.
				String stacktrace = Arrays.toString(e.getStackTrace());
				mLogger.error("Error uploading document: " + msg);
				System.out.println(stacktrace);

				// For English use the original message,
				// otherwise a localized generic error
				if (request.getLocale().getLanguage().equals(
						(new Locale("en","","")).getLanguage() )) {
					// It's the default language, use original
					request.getVDFSession().set_error_msg(msg);
				} else {
					DSConfig config = ConfigManager.getInstance().getDSConfig();				
					String localError = config.getMessage(
							"uploadDocError", request.getLocale() );
					request.getVDFSession().set_error_msg(localError);
				}
				String filenames = request.getVDFSession().get_error_files_String();
				if (filenames != null) {
					// Some have already errored - append to the string
					StringBuffer files = new StringBuffer(filenames); 
					if (!filenames.isEmpty()) {					
						files.append(", ");
					}
					files.append(filename);
					request.getVDFSession().set_error_files_String(files.toString());
				}				
				request.setResponseStatus(400);
				}
			
		} else {
			// A non-multipart request creates nothing and gets 400 without any session error
			// message.
			request.setResponseStatus(400);
			mLogger.debug("Request data was not of type MultiPartFormData");
		}
	}
}
