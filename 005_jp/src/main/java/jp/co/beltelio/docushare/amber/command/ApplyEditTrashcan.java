/*
 * Expunges deleted objects from the trash or restores them, choosing the handle set and the action
 * from the "operation" parameter. It then forwards success and reject counts to the view named by
 * the required "vdf_results" parameter. Handle sets come from every deleted object in the session,
 * from the "handles" parameter, or from getExpiredHandles. Expunge and restore both skip handles
 * that are not currently deleted and count them as rejected.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyEditTrashcan implements WebCommand {

	public void run(WebRequest request)
		throws DSWebException, DSException {

		// check required parameter (operation)
		String operation = request.getParameter("operation");
		// Both required parameters are checked before any work, so a request missing "vdf_results"
		// changes nothing.
		if (operation == null) {
			throw new DSWebIncompleteException("operation");
		}

		// check required parameter ('vdf_results')
		String vdfResult = request.getParameter("vdf_results");
		if (vdfResult == null) {
			throw new DSWebIncompleteException("vdf_results");
		}

		VDFSimpleObject vresult = null;

		// Each operation name pairs a handle source with an action; any other value is rejected as
		// malformed.
		if (operation.equals("expunge_all")) {
			DSHandle[] handles = getDeletedHandles(request);
			vresult = expunge(request, handles);
		} else if (operation.equals("expunge_expired")) {
			DSHandle[] handles = getExpiredHandles(request);
			vresult = expunge(request, handles);
		} else if (operation.equals("expunge_selected")) {
			DSHandle[] handles = getSelectedHandles(request);
			vresult = expunge(request, handles);
		} else if (operation.equals("restore_all")) {
			DSHandle[] handles = getDeletedHandles(request);
			vresult = restore(request, handles);
		} else if (operation.equals("restore_expired")) {
			DSHandle[] handles = getExpiredHandles(request);
			vresult = restore(request, handles);
		} else if (operation.equals("restore_selected")) {
			DSHandle[] handles = getSelectedHandles(request);
			vresult = restore(request, handles);
		} else {
			throw new DSWebIllegalFormatException("operation");
		}

		request.forwardTo(vdfResult, vresult);
	}

	private DSHandle[] getSelectedHandles(WebRequest request) throws DSWebException {
		String[] handles;
		DSSession dssession;
		DSHandle[] dshandles;

		handles = request.getParameterValues("handles");
		if (handles == null || handles.length == 0) {
			throw new DSWebIncompleteException("handle");
		}

		dssession = request.getDSSession();
		// Strings are converted one for one without checking the trash here; expunge and restore
		// check each handle themselves.
		dshandles = new DSHandle[handles.length];
		for (int i=0; i<handles.length; i++) {
			dshandles[i] = new DSHandle(handles[i]);
		}

		return dshandles;
	}

	private DSHandle[] getExpiredHandles(WebRequest request) throws DSWebException {
		throw new Error("NOT IMPLEMENTED");
	}

	private DSHandle[] getDeletedHandles(WebRequest request)
		throws DSWebException, DSException {

		DSSession dssession;
		ArrayList list;
		DSDeletedObjectInfoIterator iterator;
		DSDeletedObjectInfo next;
		DSHandle[] r;

		dssession = request.getDSSession();
		// The deleted-object count only sizes the list; its contents and the array length come
		// from what the iterator returns.
		list = new ArrayList(dssession.getDeletedObjectCount());
		iterator = dssession.getDeletedObjects(new DSSelectSet());
		while (iterator.hasNext()) {
			next = iterator.nextInfo();
			list.add(next.getHandle());
		}
		r = (DSHandle[]) list.toArray(new DSHandle[list.size()]);

		return r;
	}

	private VDFSimpleObject expunge(WebRequest request, DSHandle[] handles)
		throws DSWebException, DSException {

		DSSession dssession;
		VDFSimpleObject vresult;
		int success = 0, failure = 0;

		dssession = request.getDSSession();
		// Handles are expunged one at a time. success adds each report's count, so it counts
		// objects expunged rather than handles.
		for (int i=0; i<handles.length; i++) {
			if (dssession.isDeletedObject(handles[i])) {
				DSExpungeReport report;

				report = dssession.expungeObject(handles[i], new DSSelectSet());
				success += report.expungedObjectCount();
			} else {
				failure++;
			}
		}
		vresult = new VDFSimpleObject();
		// The expunged total is reported under num_deleted, the same key the delete commands use.
		vresult.put("num_deleted", new Integer(success));
		vresult.put("num_rejected", new Integer(failure));

		return vresult;
	}

	private VDFSimpleObject restore(WebRequest request, DSHandle[] handles)
		throws DSWebException, DSException {

		DSSession dssession;
		int[] result = new int[2];
		VDFSimpleObject vresult;
		int success = 0, failure = 0;
		ArrayList list;
		DSHandle[] r;

		dssession = request.getDSSession();

		// restore only the objects that are actually deleted
		list = new ArrayList();
		// Restore filters first and then makes a single batch call, so success counts handles
		// passed on, not restores confirmed. Example: three handles with two in the trash give
		// num_deleted 2 and num_rejected 1.
		for (int i=0; i<handles.length; i++) {
			if (dssession.isDeletedObject(handles[i])) {
				list.add(handles[i]);
				success++;
			} else {
				failure++;
			}
		}
		r = (DSHandle[]) list.toArray(new DSHandle[list.size()]);
		dssession.restoreObjects(r);

		vresult = new VDFSimpleObject();
		vresult.put("num_deleted", new Integer(success));
		vresult.put("num_rejected", new Integer(failure));

		return vresult;
	}
}
