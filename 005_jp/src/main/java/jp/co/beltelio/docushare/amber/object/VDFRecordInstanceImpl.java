/*
 * Wraps one records-management entry for display, built either from an already declared RM object
 * or from classification data for an item not yet declared. It exposes the entry's title,
 * location, record type, path, state, URL and date as strings. The first constructor calls the
 * label, path, state, URL and date accessors at once so their results are cached; the second
 * leaves them to fill on first access. Those accessors cache into fields. The label, path and date
 * lookups swallow failures and fall back to the raw id text or an empty string.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.Date;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFRecordInstanceImpl extends VDFBaseProxyObject implements
		VDFRecordInstance {
	private static DSLogger mLogger = DSLogger
			.getInstance("jp.co.beltelio.docushare.amber");

	/**
	 * State codes: DECLARED is set by the DSRMObject constructor. DECLARE_READY or CLASSIFIED is
	 * set by the classification constructor, chosen by getReadyForDeclare.
	 */
	private static final int DECLARED = 1;
	private static final int DECLARE_READY = 2;
	private static final int CLASSIFIED = 3;

	private VDFRecord record = null;
	private DSSession dsSession = null;
	private DSRMSession rmSession = null;

	private DSHandle recordDsHandle = null;
	private DSHandle callerHandle = null;

	private DSRMComponentID locationId = null;
	private DSRMRecordType recordType = null;

	private String idLabel = null;
	private String recLabel = null;
	private String title = null;
	private String path = null;
	private String rmInstanceHandle = null;
	private String temp_url = null;
	private String url = null;
	private String serverIdString = null;
	private String recordState = null;

	private int state = 0;
	private String stateString = null;
	private String declareString = null;
	private String declareReadyString = null;
	private String classifiedString = null;

	/**
	 * True when the object lives on this session's own server. Only then do getURL and date query
	 * the object directly; otherwise the URL reported by the RM object is used as is.
	 */
	private boolean localObject = false;

	/**
	 * Null until setRootRecordId is called; nothing in this class sets it otherwise.
	 */
	private String rootRecordInstanceId = null;

	private String dateStr = null;

	/**
	 * "single", "separate" or "both" for mail messages from the classification constructor; stays
	 * null for other types, other mode codes, or when the type check throws.
	 */
	private String filingMode = null;

	public VDFRecordInstanceImpl(VDFSession session, VDFRecord record,
			DSHandle handle, DSRMObject dsRmObject) throws DSWebException,
			DSException {
		super(session);
		this.record = record;
		this.callerHandle = handle;
		dsSession = session.getDSSession();
		rmSession = record.getRmSession();
		locationId = dsRmObject.getLocationComponentID();
		recordType = dsRmObject.getRecordType();
		rmInstanceHandle = dsRmObject.get_rm_instance_handle();
		title = dsRmObject.getDisplayName();
		// A null or empty display name falls back to the plain object name.
		if (title == null || title.length() == 0) {
			title = dsRmObject.getName();
		}
		temp_url = dsRmObject.getURL();
		serverIdString = dsRmObject.getServerIDString();
		recordDsHandle = dsRmObject.getDSHandle();

		state = DECLARED;

		DSServerID serverId = dsSession.getServer().getID();
		// Locality is decided by comparing this session server's id text with the server id string
		// the RM object reports.
		if (serverId.toString().equals(serverIdString)) {
			localObject = true;
		}
		
		// make eager
		location_id_label();
		record_type_label();
		path();
		state_str();
		// getURL does not catch errors, so a failure creating the local object for its URL makes
		// this constructor throw.
		getURL();
		date();
	}

	/**
	 * The one handle serves as both record handle and caller handle, and the object is always
	 * treated as local. No URL or instance handle is taken from the data, so temp_url and
	 * rmInstanceHandle stay null.
	 */
	public VDFRecordInstanceImpl(VDFSession session, VDFRecord record,
			DSHandle handle, DSClassificationData data) throws DSWebException,
			DSException {
		super(session);
		this.record = record;
		recordDsHandle = handle;
		callerHandle = handle;
		dsSession = session.getDSSession();
		rmSession = record.getRmSession();

		locationId = data.getComponentID();
		recordType = data.getRecordType();
		title = data.getName();

		if (data.getReadyForDeclare()) {
			state = DECLARE_READY;
		} else {
			state = CLASSIFIED;
		}
		localObject = true;

		// Any failure while checking the type or reading the filing mode leaves filingMode null
		// and does not stop construction.
		try {
			if (dsSession.isTypeOf(recordDsHandle.getClassName(),
					"MailMessage")) {
				int emailMode = data.getMailMessageFilingMode();
				switch (emailMode) {
				case 1:
					filingMode = "single";
					break;
				case 2:
					filingMode = "separate";
					break;
				case 3:
					filingMode = "both";
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	public String title() {
		if (title == null) {
			return "";
		}
		return title;
	}

	public String location_id() {
		if (locationId == null) {
			return "";
		}
		return locationId.toString();
	}

	public String location_id_label() throws DSException, DSWebException {
		if (locationId == null) {
			return "";
		}
		// Cached after the first call. For example, if getWorkingComponentLabel throws or returns
		// null, the label becomes locationId.toString() and is kept, so the lookup is not retried.
		if (idLabel == null) {
			try {
				idLabel = rmSession.getWorkingComponentLabel(locationId);
			} catch (Exception e) {
				idLabel = null;
			}
			if (idLabel == null) {
				idLabel = locationId.toString();
			}
		}
		return idLabel;
	}

	public String record_type() {
		if (recordType == null) {
			return "";
		}
		return recordType.toString();
	}

	public String record_type_label() throws DSException, DSWebException {
		if (recordType == null) {
			return "";
		}
		if (recLabel == null) {
			try {
				recLabel = rmSession.getRecordTypeLabel(recordType);
			} catch (Exception e) {
				recLabel = null;
			}
			if (recLabel == null) {
				recLabel = recordType.toString();
			}
		}
		return recLabel;
	}

	public String path() throws DSException, DSWebException {
		if (locationId == null) {
			return "";
		}
		// A failed or null path lookup caches an empty string, which is then returned on every
		// later call.
		if (path == null) {
			try {
				path = rmSession.getPathFromComponentID(locationId);
			} catch (Exception e) {
				path = null;
			}
			if (path == null) {
				path = "";
			}
		}
		return path;
	}

	public String instance_handle() throws DSException, DSWebException {
		if (rmInstanceHandle == null) {
			return "";
		}
		return rmInstanceHandle;
	}

	public String state_str() throws DSException, DSWebException {
		// The text is resolved once with the locale current at first call; later locale changes do
		// not alter it.
		if (stateString == null) {
			switch (state) {
			case DECLARED:
				stateString = MessageDB
						.get("declared", session.getLocale());
				break;
			case DECLARE_READY:
				stateString = MessageDB.get("declare_ready",
						session.getLocale());
				break;
			case CLASSIFIED:
				stateString = MessageDB.get("classified", session.getLocale());
				break;
			default:
				stateString = "";
				break;
			}
		}
		return stateString;
	}

	public int state() throws DSException, DSWebException {
		return state;
	}

	public String getURL() throws DSException, DSWebException {
		if (url == null) {
			dsSession.getServer().getID();
			if (localObject) {
				// Prefers the record handle and falls back to the caller's handle.
				DSHandle thisHandle = (recordDsHandle != null ? recordDsHandle
						: callerHandle);
				DSObject dsObject = dsSession.makeEmptyObject(thisHandle);
				VDFObject obj = null;
				// Documents and mail messages take their URL from their own wrapper's get_url. Any
				// other local type falls back to temp_url, which is null for objects built from
				// classification data, so nothing is cached in that case.
				if (dsObject.isTypeOf("Document")) {
					obj = new VDFDocumentImpl((DSDocument) dsObject, session);
				} else if (dsObject.isTypeOf("MailMessage")) {
					obj = new VDFMailMessageImpl((DSMailMessage) dsObject,
							session);
				}
				url = (obj != null ? obj.get_url() : temp_url);
			} else {
				url = temp_url;
			}
		}
		return url;
	}
	
	public String date() throws DSException, DSWebException {
		// Empty string is stored first, so a remote object, a missing handle or any lookup failure
		// leaves "" cached. The select set asks the server for modified_date only.
		if (dateStr == null) {
			dateStr = "";
			try {
				if (localObject && recordDsHandle != null) {
					DSObject dsObject = dsSession.getObject(recordDsHandle,
							new DSSelectSet("modified_date"));
					Date value = dsObject.getModifiedDate();
					dateStr = GenericUtil.dateToStringShort2(value,
							session.getLocale());
				}
			} catch (Exception e) {
				// Nothing. Just leaving dateStr as empty string.
			}
		}
		return dateStr;
	}

	public String getRootRecordId() {
		return rootRecordInstanceId;
	}

	public void setRootRecordId(String id) {
		rootRecordInstanceId = id;
	}

	public String getEmailFilingMode() {
		return filingMode;
	}

	/**
	 * Title, or empty string when none was found.
	 */
	public String toExternalForm() {
		if (title != null) {
			return title;
		}
		return "";
	}

	public String toString() {
		return toExternalForm();
	}

}
