/*
 * Deletes expired bulletins from the bulletin board named by the request handle, then redirects to
 * that board's ViewExpired page. A bulletin is expired when its creation date is before a limit
 * derived from the board's expire code and the current time. When an "all" parameter is present
 * every bulletin on the board is checked; otherwise only those listed in "handles" are. Each
 * removal goes through removeObject, which counts objects the user cannot manage, or whose delete
 * is refused, as rejected rather than failing the request.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSBulletinBoard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyDeleteExpired implements WebCommand {

	/**
	 * Codes held in the board's expire property; getLimitDate turns each into a span back from
	 * now, and EXPIRE_NONE turns expiry off.
	 */
	private final String EXPIRE_1HOUR = "0";
	private final String EXPIRE_1DAY = "1";
	private final String EXPIRE_2DAYS = "2";
	private final String EXPIRE_3DAYS = "3";
	private final String EXPIRE_4DAYS = "4";
	private final String EXPIRE_5DAYS = "5";
	private final String EXPIRE_1WEEK = "6";
	private final String EXPIRE_2WEEKS = "7";
	private final String EXPIRE_1MONTH = "8";
	private final String EXPIRE_2MONTHS = "9";
	private final String EXPIRE_NONE = "10";

	private final String ALL = "all";
	private final String SELECTED = "selected";

	public ApplyDeleteExpired() { 
	}

	public void run(WebRequest request) 
		throws DSWebException, DSException {

		DSBulletinBoard bulletinBoard = getTargetBulletinBoard(request);
		VDFSimpleObject vresult = null;

		// Only the presence of "all" matters, not its value; without it the selected-handles path
		// runs.
		if (request.getParameter(ALL) != null) {
			vresult = removeAllExpiredBulletin(bulletinBoard, request);
		} else {
			vresult = 
				removeSelectedExpiredBulletin(
					bulletinBoard, request.getParameterValues("handles"), request);
		}
		request.redirectTo("Services",
			new String[] {bulletinBoard.getHandle().toString(), "ViewExpired"});
	}

	private DSBulletinBoard getTargetBulletinBoard(WebRequest request) 
		throws DSWebException, DSException {

		DSHandle handle = request.getHandle();
		if (handle == null) {
			throw new DSWebIncompleteException("handle");
		}

		DSObject dsobject = request.getDSSession().makeEmptyObject(handle);
		// A handle that names anything other than a bulletin board is reported as a malformed
		// handle.
		if (dsobject == null || !dsobject.isTypeOf("BulletinBoard")) {
			throw new DSWebIllegalFormatException("handle");
		}

		return (DSBulletinBoard) dsobject;
	}

	private VDFSimpleObject removeSelectedExpiredBulletin(
		DSBulletinBoard bulletinBoard, String[] handles, WebRequest request) 
	        throws DSWebException, DSException {

		int numDeleted = 0;
		VDFArrayList rejectedItems = new VDFArrayList();

		// The limit is computed once, so every listed bulletin is compared with the same instant.
		Date limitDate = getLimitDate(bulletinBoard);
		List expiredBulletins = new ArrayList();

		// Every listed handle is validated before any removal: one non-bulletin or unexpired entry
		// throws and nothing is deleted. A null handle list gives a result with zero counts.
		if (handles != null) {
			for (int i=0; i<handles.length; i++) {
				DSObject dsobject = request.getDSSession().getObject(
					new DSHandle(handles[i]), new DSSelectSet("create_date"));
				if (dsobject == null || !dsobject.isTypeOf("Bulletin")) {
					throw new DSWebIllegalFormatException("handles");
				}
				// a board without expiration has no expired bulletins
				if (limitDate == null || !dsobject.getCreateDate().before(limitDate)) {
					throw new DSWebInfoException("not_expired");
				}

				expiredBulletins.add(dsobject);
			}
		}

		// remove
		Iterator iter = expiredBulletins.iterator();
		while (iter.hasNext()) {
			DSObject bulletin = (DSObject) iter.next();
			if (removeObject(bulletin, request)) {
				++numDeleted;
			} else {
				rejectedItems.add(request.getVDFObject(bulletin));
			}
		}

		return createResultObject(numDeleted, rejectedItems);
	}

	private VDFSimpleObject removeAllExpiredBulletin(
		DSBulletinBoard bulletinBoard, WebRequest request)
		throws DSWebException, DSException {

		int numDeleted = 0;
		VDFArrayList rejectedItems = new VDFArrayList();

		// get limit date for expiration
		Date limitDate = getLimitDate(bulletinBoard);

		// get bulletins
		DSObjectIterator iter = bulletinBoard.getBulletins(new DSSelectSet("create_date"));

		// remove expired bulletins
		while (iter.hasNext()) {
			DSBulletin bulletin = (DSBulletin) iter.nextObject();
			// On a board with EXPIRE_NONE, limitDate is null, so no bulletin is removed and the
			// counts stay zero.
			if (limitDate != null && bulletin.getCreateDate().before(limitDate)) {
				if (removeObject(bulletin, request)) {
					++numDeleted;
				} else {
					rejectedItems.add(request.getVDFObject(bulletin));
				}
			}
		}

		return createResultObject(numDeleted, rejectedItems);
	}

	/**
	 * Returns true only when the user can manage the object and the delete succeeds; an
	 * authorization failure during the delete returns false, while any other repository error
	 * propagates.
	 */
	private boolean removeObject(DSObject object, WebRequest request)
		throws DSWebException, DSException {

		if (object.canManage()) {
			try {
				request.getDSSession().deleteObject(object.getHandle(), new DSSelectSet());
				return true;
			} catch (DSAuthorizationException dsae) {
				return false;
			}
		}

		return false;
	}

	/**
	 * num_rejected is the size of the rejected list, which holds view objects for the bulletins
	 * that were not removed.
	 */
	private VDFSimpleObject createResultObject(int numDeleted, List rejectedItems) {
		VDFSimpleObject vresult = new VDFSimpleObject();
		vresult.put("num_deleted", new Integer(numDeleted));
		vresult.put("num_rejected", new Integer(rejectedItems.size()));
		vresult.put("rejected", rejectedItems);

		return vresult;
	}

	private Date getLimitDate(DSBulletinBoard bulletinBoard)
		throws DSException, DSWebException {
		String val = bulletinBoard.getExpire();
		// A missing expire property and an unrecognised code both raise the same invalid-property
		// error for the board.
		if (val == null) {
			throw new DSWebInvalidPropertyException(bulletinBoard.getHandle(), "expire");
		}
		String expire = val;

		// The calendar starts at the current time and is moved back by the chosen span. Example:
		// code "7" at time T gives T minus 14 days. Month steps clamp the day, so one month back
		// from the 31st lands on the last day of a shorter month.
		Calendar cal = Calendar.getInstance();

		if (expire.equals(EXPIRE_1HOUR)) {
			cal.add(Calendar.HOUR, -1);
		} else if (expire.equals(EXPIRE_1DAY)) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		} else if (expire.equals(EXPIRE_2DAYS)) {
			cal.add(Calendar.DAY_OF_MONTH, -2);
		} else if (expire.equals(EXPIRE_3DAYS)) {
			cal.add(Calendar.DAY_OF_MONTH, -3);
		} else if (expire.equals(EXPIRE_4DAYS)) {
			cal.add(Calendar.DAY_OF_MONTH, -4);
		} else if (expire.equals(EXPIRE_5DAYS)) {
			cal.add(Calendar.DAY_OF_MONTH, -5);
		} else if (expire.equals(EXPIRE_1WEEK)) {
			cal.add(Calendar.DAY_OF_MONTH, -7);
		} else if (expire.equals(EXPIRE_2WEEKS)) {
			cal.add(Calendar.DAY_OF_MONTH, -14);
		} else if (expire.equals(EXPIRE_1MONTH)) {
			cal.add(Calendar.MONTH, -1);
		} else if (expire.equals(EXPIRE_2MONTHS)) {
			cal.add(Calendar.MONTH, -2);
		} else if (expire.equals(EXPIRE_NONE)) {
			// not expired
			return null;
		}
		// invalid format
		else {
			throw new DSWebInvalidPropertyException(bulletinBoard.getHandle(), "expire");
		}

		return cal.getTime();
	}

}
