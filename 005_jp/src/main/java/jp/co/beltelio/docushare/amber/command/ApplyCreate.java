/*
 * Sends a create request on to the Services view of the object named by the request handle; a
 * request without a handle fails with an incomplete-request error.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSHandle;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyCreate implements WebCommand {

	public void run(WebRequest request) throws DSWebException {

		DSHandle handle = request.getHandle();
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		request.redirectTo("Services", handle.toExternalForm());
	}
}
