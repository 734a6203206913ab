/*
 * Locks the document named by the request's handle and redirects to the Services command for that
 * handle. If the handle is missing or the object is not a Document, an exception is thrown
 * instead.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSDocument;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class Lock implements WebCommand {
	/**
	 * Create a new Lock command object.
	 */
	public Lock() {
		super();
	}

	/**
	 * Perform the locking of the given document.
	 */
	public void run(WebRequest request) throws DSWebException, DSException {
		DSHandle handle = request.getHandle();
		if (handle == null){
			throw new DSWebIncompleteException("handle");
		}

		DSObject dsobj = request.getDSSession().makeEmptyObject(handle);
		// The cast to DSDocument happens only after this type check, so any other object type
		// raises not_proper_object rather than being locked.
		if (dsobj.isTypeOf("Document")) {
			((DSDocument) dsobj).lock();
			request.redirectTo("Services", handle.toExternalForm());
		} else {
			throw new DSWebInfoException("not_proper_object");
		}
		return;
	}
}
