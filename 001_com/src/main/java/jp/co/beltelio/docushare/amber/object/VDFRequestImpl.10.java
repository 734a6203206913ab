package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAPIUsageItem;
import com.cymelia.docushare.DSAPIUsageReport;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.PNGImageUtility;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.DiagJDBC;
import com.cymelia.docushare.db.jdbc.PoolObject;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.WorkflowSearchDto;
import java.util.List;
import java.util.Map;
import jp.co.beltelio.docushare.amber.DSWebException;

public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {

	private VDFSimpleObject result = null;

	private VDFArrayList allTasks = null;

	/**
	 * collects all of the routing tasks in one list. The list holds the
	 * workflows of the logged-in user and, if it is not among them, the
	 * given task.
	 * 
	 * @param taskInt
	 * @return list of all tasks defined for use.
	 */
	private VDFArrayList getRoutingTasks(int taskInt) throws DSException, DSWebException {
		// if we set this up before, don't get all of the names again
		if (allTasks != null) return allTasks;
		// remember if we find the task in this list
		boolean taskInList = false;

		// The field is assigned before the lookups, so if any lookup throws, the partly filled
		// list is still cached and returned.
		allTasks = new VDFArrayList();
		try {
			DSSession dssession = session.getDSSession();
			// get the handle of the logged-in user
			DSHandle wantThisOwner = dssession.getLoginPrincipalHandle();
			// get the object of the user
			DSUser grouchoObject = (DSUser) dssession.getObject(wantThisOwner);
			// get the user's name
			String userName = grouchoObject.getUserName();
			// get the workflow manager
			DSWorkflowManager wfm = dssession.getDSWorkflowManager();
			// get all of the workflows using the user name
			List<WorkflowSearchDto> workflows = wfm.getWorkflowsWithOwnerPrivateTemplate(userName);
			// if we got some
			if (workflows != null && !workflows.isEmpty()) {
				for (WorkflowSearchDto dto : workflows) {
					// The task is marked found here so it is not added a second time below.
					if (dto.getId() == taskInt) taskInList = true;
					VDFSimpleObject task = new VDFSimpleObject();
					task.put("name", dto.getName());
					task.put("value", Integer.toString(dto.getId()));
					allTasks.add(task);
				}
			}
			// if the one we got isn't in the list and we have a legal one
			if (!taskInList && taskInt != 0) {
				// get the name for the workflow
				String name = getRoutingTaskName(taskInt);
				// if we got one and it is legal
				if (name != null && name.length() > 0) {
					// make a dictionary for it with a name and a value
					VDFSimpleObject task = new VDFSimpleObject();
					task.put("name", name);
					task.put("value", Integer.toString(taskInt));
					// put it on the list we made earlier
					allTasks.add(task);
				}
			}
		} catch (Exception e) {
			// Failures are only printed, and the caller gets whatever was collected up to that
			// point.
			e.printStackTrace();
		}
		return allTasks;
	}

	/**
	 * getRoutingTaskName(Map) gets the task id from the map and then uses it to
	 * get it's name in getRoutingTaskName(int).
	 * 
	 * @param args
	 * @return String name of the task
	 */
	@Override
	public String getRoutingTaskName(Map args) throws DSException, DSWebException {
		// say we start with 0 and we may or may not modify that
		int task = 0;
		try {
			// grab up the task id if we can
			String taskNumberString = (String) args.get("task_id");
			// A missing or non-numeric "task_id" makes this throw, and the catch turns that into
			// an empty name.
			Integer taskNumber = new Integer(taskNumberString);
			task = taskNumber.intValue();
			// if it is 0 then we just bail
			if (task == 0) return "";
			// try to get the name for the workflow
			return getRoutingTaskName(task);
			// any failure gives an empty name
		} catch (Exception e) {
			// Any failure gives "" rather than an exception, including a failure while looking up
			// the name.
			return "";
		}
	}

	/**
	 * getRoutingTaskName(int) get the routing task name as stored by the
	 * workflow manager
	 * 
	 * @param taskInt
	 *            workflow ID or template ID (same)
	 * @return String name of the routingTask
	 * @throws DSWebException
	 * @throws DSException
	 */
	private String getRoutingTaskName(int taskInt) throws DSException, DSWebException {
		// get the session
		DSSession dssession = session.getDSSession();
		// use it to get the workflow manager
		DSWorkflowManager wfm = dssession.getDSWorkflowManager();
		// now we'd like to find out the name of this workflow
		DSWorkflowID wfId = new DSWorkflowID(taskInt);
		// use the manager to get the name
		String templateName = wfm.getWorkflowName(wfId);
		// if we don't have a name
		if (templateName == null) {
			// try using the workflow to handle the getting of the name
			DSWorkflow wf = wfm.getWorkflow(wfId);
			// getting the name from the workflow
			templateName = wf.getName();
			// if we didn't get a name
			if (templateName == null)
				// just use the number
				templateName = Integer.toString(taskInt);
		}

		// strip the ".template" extension from the name
		if (templateName.endsWith(".template"))
			templateName = templateName.substring(0, templateName.lastIndexOf('.'));

		// make the name safe to hand over to a web page
		templateName = AmberUtility.xss_safe_value(templateName);

		// never return a blank name
		templateName = (templateName.length() == 0) ? "-" : templateName;

		return templateName;
	}

	@Override
	public String getTrashItemImage(Map arg) throws DSWebException, DSException {
		String image = null;
		// A missing "trash_item" entry reaches getTrashValue as null. A value of the wrong type
		// fails the String cast.
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		image = getTrashValue("image", trashCanItemPropertiesStr);

		PNGImageUtility pngImageUtil = new PNGImageUtility(session.getDSSession(), session.getVDFManager(), session
				.getHttpRequest());
		// The value parsed from the "image" key is handed to the PNG utility, which produces the
		// string returned to the page.
		image = pngImageUtil.getImage(image);

		return image;
	}

	@Override
	public String getTrashItemOwner(Map arg) throws DSWebException, DSException {
		String owner = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		owner = getTrashValue("owner", trashCanItemPropertiesStr);

		return owner;
	}

	@Override
	public String getTrashItemDeleteBy(Map arg) throws DSWebException, DSException {
		String deletedBy = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		deletedBy = getTrashValue("deletedBy", trashCanItemPropertiesStr);

		return deletedBy;
	}

	@Override
	public String getTrashItemTitle(Map arg) throws DSWebException, DSException {
		String title = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		title = getTrashValue("title", trashCanItemPropertiesStr);

		// Only the title is passed through xss_safe_value. The other trash values are returned as
		// parsed.
		return AmberUtility.xss_safe_value(title);
	}

	@Override
	public String getTrashItemDeleteDate(Map arg) throws DSWebException, DSException {
		String deleteDate = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		deleteDate = getTrashValue("deleteDate", trashCanItemPropertiesStr);

		return deleteDate;
	}

	@Override
	public String getTrashItemHandle(Map arg) throws DSWebException, DSException {
		String handle = null;
		String trashCanItemPropertiesStr = (String) arg.get("trash_item");

		handle = getTrashValue("handle", trashCanItemPropertiesStr);

		return handle;
	}

	/**
	 * Returns "" when the key is absent or every match has an empty value. A null properties
	 * string throws NullPointerException.
	 */
	private String getTrashValue(String key, String trashPropertiesStr) {
		String keyValue = "";

		// Removing a blank before '=' lets "key =" still match the "key=" search below. A blank
		// after '=' is kept and becomes part of the value.
		trashPropertiesStr = trashPropertiesStr.replaceAll(" =", "=");
		// The extra commas, braces and surrounding blanks split a "{k=v, k2=v2}" style string into
		// "k=v" pieces. Example: "{title=A, owner=b}" gives "", "title=A" and "owner=b". A value
		// containing a comma or brace is cut at that character.
		String[] values = trashPropertiesStr.split("\\s*[,{}]+\\s*");
		for (int i = 0; i < values.length; i++) {
			// indexOf matches anywhere in the piece, so a key that is a suffix of another key
			// ("title" inside "subtitle=") also matches. The first piece with a non-empty value
			// wins.
			int keyPos = values[i].indexOf(key + "=");
			if (keyPos >= 0) {
				String firstSubStr = values[i].substring(keyPos + key.length() + 1);
				if (firstSubStr != null && firstSubStr.length() > 0) {
					keyValue = firstSubStr;
					break;
				}
			}
		}

		return keyValue;
	}

	@Override
	public String getJSR168BookMark() {
		String jsr168BookMark = null;
		if (result != null) jsr168BookMark = (String) result.get("jsr168BookMark");
		return jsr168BookMark;
	}

	@Override
	public VDFArrayList callUsage() throws DSException {
		// This needs the session to be a DSSessionSpecial, or the cast throws ClassCastException.
		DSAPIUsageItem[] usageItems = ((DSSessionSpecial) session.getDSSession()).getAPIUsageItems();

		VDFArrayList list = new VDFArrayList();
		for (int i = 0; i < usageItems.length; i++) {
			DSAPIUsageItem u = usageItems[i];
			list.add(u.getCommandName()
					+ (u.getTraceInfo() != null ? " called from " + u.getTraceInfo() : "")
					+ " ran for "
					+ u.getTimeRunningMS()
					+" and slept for "
					+u.getTimeSleepingMS()
					+"<br/>"
					);
		}
		return list;
	}
	

	@Override
	public String siteCallConnectionSummary() throws DSException {
		// Labels come from MessageDB for the session locale, and the cells hold the raw counts
		// from the report.
		String siteCallConnectionSummaryCaption = MessageDB.get("siteCallConnectionSummaryCaption", session.getLocale());
		String numberOfCallsTotalLabel = MessageDB.get("numberOfCallsTotalLabel", session.getLocale());
		String numberOfBlockedCallsTotalLabel = MessageDB.get("numberOfBlockedCallsTotalLabel", session.getLocale());
		String numberOfTimedOutCallsLabel = MessageDB.get("numberOfTimedOutCallsLabel", session.getLocale());

		// builds the table of stats we are interested in
		StringBuffer html = new StringBuffer(
							"<table border='1'> <caption><em>" + siteCallConnectionSummaryCaption + "</em></caption> " +
							"<tr><th>" + numberOfCallsTotalLabel + "</th><th>" + numberOfBlockedCallsTotalLabel + "</th><th>" + numberOfTimedOutCallsLabel + "</th></tr><tr>"
							);
		// ask the session for an API Usage Report and operate on it
		// to get our stats
		DSAPIUsageReport report = ((DSSessionSpecial) session.getDSSession()).getAPIUsageReport();
		// how many calls?
		html.append("<td>");
		html.append(Long.toString(report.getNumberOfRequests()));
		html.append("</td>");
		// how many blocked?
		html.append("<td>");
		html.append(Long.toString(report.getNumberOfWaiters()));
		html.append("</td>");
		// how many timed out?
		html.append("<td>");
		html.append(Long.toString(report.getNumberOfTimedOutWaiters()));
		html.append("</td>");

		html.append("</tr></table>");
		return html.toString();
	}

	@Override
	public String siteCallPerfStats() throws DSException {
		// labels for caption fields
		String detailsOnEachCallCaption = MessageDB.get("detailsOnEachCallCaption", session
				.getLocale());
		String serverStatsCommandLabel = MessageDB.get("serverStatsCommandLabel", session
				.getLocale());
		String serverStatsNumCallsLabel = MessageDB.get("serverStatsNumCallsLabel", session
				.getLocale());
		String serverStatsAverageTimeLabel = MessageDB.get("serverStatsAverageTimeLabel", session
				.getLocale());
		String serverStatsAverageTimeMinusHighestLowestLabel = MessageDB.get(
				"serverStatsAverageTimeMinusHighestLowestLabel", session.getLocale());
		String serverStatsFirstFastestLabel = MessageDB.get("serverStatsFirstFastestLabel",
				session.getLocale());
		String serverStatsSecondFastestLabel = MessageDB.get("serverStatsSecondFastestLabel",
				session.getLocale());
		String serverStatsThirdFastestLabel = MessageDB.get("serverStatsThirdFastestLabel", session
				.getLocale());
		String serverStatsFourthFastestLabel = MessageDB.get("serverStatsFourthFastestLabel",
				session.getLocale());
		String serverStatsFirstSlowestLabel = MessageDB.get("serverStatsFirstSlowestLabel",
				session.getLocale());
		String serverStatsSecondSlowestLabel = MessageDB.get("serverStatsSecondSlowestLabel",
				session.getLocale());
		String serverStatsThirdSlowestLabel = MessageDB.get("serverStatsThirdSlowestLabel",
				session.getLocale());
		String serverStatsFourthSlowestLabel = MessageDB.get("serverStatsFourthSlowestLabel",
				session.getLocale());

		// builds the table full of stats on each call (with a caption)
		// of each call type we have seen
		StringBuffer html = new StringBuffer(
				"<table border='1'>"
						+ "<caption><em>" + detailsOnEachCallCaption + "</em></caption>"
						+
						// headers for each column at top
						"<tr>" + "<th>" + serverStatsCommandLabel + "</th>" + "<th>"
						+ serverStatsNumCallsLabel + "</th>" + "<th>"
						+ serverStatsAverageTimeLabel + "</th>" + "<th>"
						+ serverStatsAverageTimeMinusHighestLowestLabel + "</th>" + "<th>"
						+ serverStatsFirstFastestLabel  + "</th>"
						+ "<th>" + serverStatsSecondFastestLabel +"</th>"
						+ "<th>" + serverStatsThirdFastestLabel  + "</th>"
						+ "<th>" + serverStatsFourthFastestLabel + "</th>"
						+ "<th>" + serverStatsFirstSlowestLabel  + "</th>"
						+ "<th>" + serverStatsSecondSlowestLabel +"</th>"
						+ "<th>" + serverStatsThirdSlowestLabel  + "</th>"
						+ "<th>" + serverStatsFourthSlowestLabel + "</th></tr>");

		// ask the session for the report to operate on
		DSAPIUsageReport report = ((DSSessionSpecial) session.getDSSession()).getAPIUsageReport();
		// get all the command names we have seen, use them for each call
		String[] commands = report.getCommandNames();
		for (int i = 0; i < commands.length; i++) {
			// add the cell with the command name
			html.append("<tr><td>");
			html.append(commands[i]);

			// add the cell with the number of calls
			html.append("</td><td>");
			html.append(Integer.toString(report.getNumberOfCalls(commands[i])));

			// add the cell with the average time
			html.append("</td><td>");
			// Integer division truncates: a total of 10 ms over 3 calls shows 3. A command with a
			// call count of 0 would throw ArithmeticException here, so every name from
			// getCommandNames() is assumed to have at least one call.
			html.append(Long.toString(report.getTotalTimeRunningMS(commands[i])
					/ report.getNumberOfCalls(commands[i])));

			// add the cell with the average time without the highest and
			// the lowest time. An unset highest (-1) or lowest
			// (Long.MAX_VALUE) counts as 0 in this calculation.
			long highest = report.getHighest(commands[i])[0];
			// The unset markers are -1 for the highest slots and Long.MAX_VALUE for the lowest
			// slots. They must be zeroed before the subtraction, or subtracting Long.MAX_VALUE
			// would give a huge negative average.
			if (highest == -1) highest = 0;
			long lowest = report.getLowest(commands[i])[0];
			if (lowest == Long.MAX_VALUE) lowest = 0;
			// a single call has no meaningful value here, so it gets a '-'
			if (report.getNumberOfCalls(commands[i]) != 1) {
				// The trimmed average still divides by the full call count, not by the count minus
				// two, so it is the total without the extremes spread over every call. Example:
				// times 2, 5 and 20 give (27 - 20 - 2) / 3 = 1.
				html.append(Long
						.toString((report.getTotalTimeRunningMS(commands[i]) - highest - lowest)
								/ report.getNumberOfCalls(commands[i])));
			} else html.append("-");

			// next four fastest times; a stat that hasn't been set
			// gets a '-' in it's place.
			html.append("</td><td>");
			// Each column re-reads the report instead of caching the arrays. Index 0 is the
			// fastest call and each array must hold at least four entries, or indexes 1 to 3
			// throw.
			html.append(report.getLowest(commands[i])[0] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[0]) : "-");
			html.append("</td><td>");
			html.append(report.getLowest(commands[i])[1] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[1]) : "-");
			html.append("</td><td>");
			html.append(report.getLowest(commands[i])[2] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[2]) : "-");
			html.append("</td><td>");
			html.append(report.getLowest(commands[i])[3] != Long.MAX_VALUE ? Long.toString(report
					.getLowest(commands[i])[3]) : "-");
			// next four slowest times; a stat that hasn't been set
			// gets a '-' in it's place.
			html.append("</td><td>");
			// The slowest columns mirror the fastest ones, but an unset slot is -1 here rather
			// than Long.MAX_VALUE.
			html.append(report.getHighest(commands[i])[0] != -1 ? Long.toString(report
					.getHighest(commands[i])[0]) : "-");
			html.append("</td><td>");
			html.append(report.getHighest(commands[i])[1] != -1 ? Long.toString(report
					.getHighest(commands[i])[1]) : "-");
			html.append("</td><td>");
			html.append(report.getHighest(commands[i])[2] != -1 ? Long.toString(report
					.getHighest(commands[i])[2]) : "-");
			html.append("</td><td>");
			html.append(report.getHighest(commands[i])[3] != -1 ? Long.toString(report
					.getHighest(commands[i])[3]) : "-");

			// ends row for each call
			html.append("</td></tr>");

		}

		// ends the whole table
		html.append("</table>");
		return html.toString();
	}

	DiagJDBC diagJDBC = null; // Use this to hook up with the internals

	static final int ISDISPLAY = 0;

	static final int ISVIEWEDIT = 1;

	/**
	 * takes a snapshot of the JDBC pool objects so we can get a list of
	 * information on all the calls currently in progress.
	 */
	@Override
	public String callSnapshot() throws DSException {
		// connect to the JDBC diagnostics service
		if (diagJDBC == null) try {
			// The connection is made lazily and kept in the field, so later calls reuse it until a
			// failure resets it.
			diagJDBC = (DiagJDBC) DSConnect.connect("Database_JDBC", 1);
		} catch (Exception e) {
			throw new DSException(28, e);
		}
		// ask the service to take a snapshot
		PoolObject[] poolObjects = null;
		try {
			poolObjects = diagJDBC.getPoolObjects();
		} catch (Exception r) {
			// if this didn't work so well, reset the DiagJDBC object to null
			// so it is discovered again next time
			diagJDBC = null;
			throw new DSException(
					28,
					"Trying to call the 'DiagJDBC' service.  "
							+ "Resetting for another try at discovery.  Try again.", r);
		}
		// define some labels to use, they will be translated by the locale

		// what are the calls we are making?
		String currentCallsInProgressLabel = MessageDB.get("currentCallsInProgressLabel", session
				.getLocale());
		// is the slot being used for a call?
		String allocatedLabel = MessageDB.get("allocatedLabel", session.getLocale());
		String unallocatedLabel = MessageDB.get("unallocatedLabel", session.getLocale());
		String inuseLabel = MessageDB.get("inuseLabel", session.getLocale());
		// what method does the call correspond to?
		String serverStatsCommandLabel = MessageDB.get("serverStatsCommandLabel", session
				.getLocale());
		// how long has the call been running?
		String serverStatsRunningForLabel = MessageDB.get("serverStatsRunningForLabel", session
				.getLocale());
		// how long was it sleeping?
		String serverStatsSleepingForLabel = MessageDB.get("serverStatsSleepingForLabel", session
				.getLocale());
		// build the HTML to fill the table

		// add the beginning stuff in
		StringBuffer html = new StringBuffer("<table border='1'>"
					+ "<caption><em>"+ currentCallsInProgressLabel +"</em></caption>"
					+ "<tr><th>" + allocatedLabel+ "</th><th>" + serverStatsCommandLabel + "</th><th>"
					+ serverStatsRunningForLabel + "</th><th>" + serverStatsSleepingForLabel
					+ "</th></tr>" );

		// step through the objects we got back, report them in the table
		for (int i = 0; i < poolObjects.length; i++) {
			if (poolObjects[i].isAllocated) { // the object is allocated
				html.append("<tr><td>"+ inuseLabel + "</td>");
				html.append("<td>");
				// The comment text is written into the page without escaping.
				html.append(poolObjects[i].comment);
				html.append("</td>");
				html.append("<td>");
				// The running time is measured against this server's clock at the moment of the
				// snapshot.
				html.append(Long.toString(System.currentTimeMillis() - poolObjects[i].startTime));
				html.append("</td>");
				html.append("<td>");
				html.append(Long.toString(poolObjects[i].totalTimeSleepingMS));
				html.append("</td>");
				html.append("</tr>");
			} else { // the object is not allocated
				html.append("<tr><td>"+ unallocatedLabel + "</td>");
				html.append("<td>-</td>");
				html.append("<td>-</td>");
				html.append("<td>-</td>");
				html.append("</tr>");
			}
		}
		html.append("</table>");
		return html.toString();
	}
}
