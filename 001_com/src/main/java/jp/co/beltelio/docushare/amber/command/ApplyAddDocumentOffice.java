/*
 * Adds a document uploaded from an office client. It reuses the inherited creation with singleAdd
 * true, then redirects to a redirectToOffice path built from the new handle and the title. Every
 * exception raised inside run is rethrown as a DSWebOfficeException, including the bad_request
 * errors for a non-multipart request or a missing handle.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.MultiPartFormDataWebRequest;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyAddDocumentOffice extends ApplyAddDocument {

	public DSLogger mLogger = DSLogger
			.getInstance("jp.co.beltelio.docushare.amber");

	/**
	 * Run method.
	 */
	public void run(WebRequest request) throws DSWebException {
		Map map = null;

		try {

			// Check request type
			if (request instanceof MultiPartFormDataWebRequest) {
				// Handle the multipart-form-data request
				map = handleMultipartFormDataRequest(
						(MultiPartFormDataWebRequest) request, true);

				// This is called after the handling of the request so if there
				// was a problem, we won't get here
				redirectRequest(
						(MultiPartFormDataWebRequest) request,
						new DSHandle((String) map.get("handle")),
						(String) map.get("title"));
			} else {
				throw new DSWebOfficeInfoException("bad_request");
			}
		} catch (Exception e) {
			throw new DSWebOfficeException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Private, so it is a separate method from the parent's private redirectRequest rather than an
	 * override; run calls this one.
	 */
	private void redirectRequest(MultiPartFormDataWebRequest request,
			DSHandle newDocHandle, String title) throws DSWebException,
			DSException, UnsupportedEncodingException {

		// Initialize values
		DSHandle handle = request.getHandle();
		if (handle == null) {
			// Thrown inside run's try, so it reaches the caller wrapped in a DSWebOfficeException.
			throw new DSWebOfficeInfoException("bad_request");
		}
		String newDocHandleString = newDocHandle.toString();
		
		// The title becomes the last path segment after the handle, so it goes through the
		// request's URI encoding first.
		String encodedTitle = request.uri_encode(title);
		System.out.println("redirectRequest encodedTitle="+encodedTitle);
		request.sendRedirect(request.getCommandBase()
				+ "redirectToOffice/" + newDocHandleString + "/" + encodedTitle);
	}
}
