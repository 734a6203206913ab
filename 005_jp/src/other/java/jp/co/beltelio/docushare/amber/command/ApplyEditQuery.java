/*
 * Replaces the query held by the saved-query object named by the request handle with one that
 * CompoundQuery builds from the form parameters. It then saves the object and redirects to its
 * Services page. Other object types are refused before any query is built.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplyEditQuery extends ApplyProps {

	public void run(WebRequest request)
		throws DSWebException, DSException {

		DSSession dssession = request.getDSSession();

		DSHandle handle = request.getHandle();
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		DSObject dsobj = dssession.makeEmptyObject(handle);
		if (!(dsobj instanceof DSSavedQuery)) {
			throw new DSWebInfoException("not_proper_object");
		}

		DSQuery dsquery;
		CompoundQuery query = new CompoundQuery(request);
		dsquery = query.createDSQuery(dssession);

		// Failures in changeQuery or save are rewrapped as system errors carrying the repository
		// message; errors from createDSQuery propagate unchanged.
		try {
			((DSSavedQuery) dsobj).changeQuery(dsquery);
			dsobj.save();
		} catch (DSException e) {
			throw new DSWebSystemException(e.getMessage(), e);
		}

		request.redirectTo("Services", dsobj.getHandle().toExternalForm());
	}
}
