/*
 * Deletes either the one object named by the request handle or the several named by the repeated
 * "handles" parameter. It then forwards the deleted count and a return_to handle to the view named
 * by "vdf_results", or DeleteResult when that is absent. Users are refused on both paths. The
 * handle for return_to is read before the delete call: from the first container source for
 * ordinary objects and batches, from the first calendar for events, and never for groups.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSEvent;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyDelete implements WebCommand {

	public void run(WebRequest request) 
		throws DSWebException, DSException {

		DSSession dssession = request.getDSSession();
		VDFSimpleObject vresult = new VDFSimpleObject();

		DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

		// check handle
		DSHandle handle = request.getHandle();

		String redirect_to = "";
		int result = 0;

		if(handle==null) {
			// trying to delete multiple objects
			String[] handles = request.getParameterValues("handles");
			if(handles==null || handles.length==0) {
				throw new DSWebIncompleteException("handle");
			}

			// Every handle string is converted and checked before anything is deleted, so one User
			// in the list rejects the whole batch and no object is removed.
			DSHandle[] dsHandles = new DSHandle[handles.length];
			for(int i=0; i<handles.length; i++) {
				dsHandles[i] = new DSHandle(handles[i]);
				if (dssession.makeEmptyObject(dsHandles[i]).isTypeOf("User")) {
					throw new DSWebInfoException("not_proper_object");
				}
			}

			DSObject dsobj = dssession.makeEmptyObject(dsHandles[0]);
			// The container-destination classes of the object's class name the links to follow
			// back to its parent; a null or empty list falls back to "containment". For a batch
			// only the first handle is looked at.
			String destClasses[] = dsobj.getDSClass().getContainerDestinationFor();
			if (destClasses == null || destClasses.length == 0) {
				destClasses = new String[] {"containment"};
			}
			DSObjectIterator iter =
				dsobj.getSources(destClasses, false, DSSelectSet.NO_PROPERTIES);
			// Only the first source is used; with no source, return_to stays the empty string.
			if (iter.hasNext()) {
				redirect_to = iter.nextObject().getHandle().toString();
			}

			result = delete(dsHandles, request, dsconfig);

			vresult.put("num_deleted", new Integer(result));
			vresult.put("return_to", redirect_to);
		} else {
			// deleting the single object
			DSObject dsobj = dssession.makeEmptyObject(handle);

			if (dsobj == null) {
				throw new DSWebInfoException("not_exist");
			}
			if (dsobj.isTypeOf("User")) {
				throw new DSWebInfoException("not_proper_object");
			} else if (dsobj.isTypeOf("Group")) {
				// Groups get no parent lookup, so return_to stays empty, and the count is fixed at
				// 1 instead of read from a delete report.
				dssession.deleteObject(dsobj.getHandle(), new DSSelectSet());
				result = 1;
			} else if (dsobj.isTypeOf("Event")) { // for handling Recur event
				// For events the return target is the first calendar holding the event, not a
				// container.
				DSObjectIterator iter = ((DSEvent) dsobj).getCalendars(DSSelectSet.NO_PROPERTIES);
				if (iter.hasNext()) {
					redirect_to = iter.nextObject().getHandle().toString();
				}

				String exclusions;
				String series = request.getParameter("series"); // id of event series
				String target = request.getParameter("target"); // defaults to all

				if (target == null || target.equals("")) {
					target = "all";
				}
				// A missing target means "all", and a missing series id also deletes the whole
				// event. Otherwise the series id is appended to the exclusions and the event is
				// saved, not deleted, so result stays 0. Example: target "one", series "s1",
				// existing exclusions "a" gives "a,s1".
				if (target.equals("all") || series == null || series.equals("")) {
					result = dssession.deleteObject(handle, new DSSelectSet()).deletedObjectCount();
				} else {
					exclusions = ((DSEvent) dsobj).getExclusions();
					if (exclusions == null || exclusions.equals("")) {
						exclusions = series;
					} else {
						exclusions = exclusions + "," + series;
					}
					((DSEvent) dsobj).setExclusions(exclusions);
					((DSEvent) dsobj).save();
				}
			} else {
				String destClasses[] = dsobj.getDSClass().getContainerDestinationFor();
				if (destClasses == null || destClasses.length == 0) {
					destClasses = new String[] {"containment"};
				}
				DSObjectIterator iter =
					dsobj.getSources(destClasses, false, DSSelectSet.NO_PROPERTIES);
				if (iter.hasNext()) {
					redirect_to = iter.nextObject().getHandle().toString();
				}

				result = dssession.deleteObject(handle, new DSSelectSet()).deletedObjectCount();
			}
			vresult.put("num_deleted", new Integer(result));
			vresult.put("return_to", redirect_to);
		}

		// The caller can choose the result view; without the parameter the DeleteResult view is
		// used.
		String vdfResult = request.getParameter("vdf_results");
		if (vdfResult == null) {
			vdfResult = "DeleteResult";
		}
		request.forwardTo(vdfResult, vresult);
	}

	/**
	 * Removes all handles in one deleteObjects call and returns how many objects the report says
	 * were deleted, which may differ from the number of handles passed.
	 */
	private int delete(final DSHandle[] handles, WebRequest request, DSConfig dsconfig) 
		throws DSException, DSWebException {

		DSSession dssession = request.getDSSession();
		DSDeleteReport deleteReport = dssession.deleteObjects(
			handles,
			new DSSelectSet(),
			true);
		
		return deleteReport.deletedObjectCount();
	}
}
