/*
 * Wraps a DSBulletinBoard and splits its bulletins into current and expired ones using the board's
 * expire code. The bulletins are fetched once, sorted with the create_date comparator reversed,
 * and cached in an array. findFirstUnexpiredBulletin returns the index of the first one created
 * before the cutoff that getLimitDate derives, and every list and count method treats indices
 * below it as current and the rest as expired. The variants that take a map page through those two
 * slices by an offset argument.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSBulletinBoard;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFBulletinBoardImpl extends VDFRestfulObjectImpl implements
		VDFBulletinBoard, Restful, Sizeable {

	/**
	 * These are expire codes "0" to "10" as stored on the board. getLimitDate turns each into a
	 * cutoff: for example, "6" becomes seven days before now and "10" means no cutoff at all.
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

	/**
	 * Filled on the first call of any bulletin list or count method and reused by all later calls.
	 */
	private DSObject[] bulletins;
	
	/**
	 * -1 means unset; setCachedSize lets size() skip asking the board for its bulletin count.
	 */
	private int cachedSize = -1;

	public VDFBulletinBoardImpl(DSBulletinBoard bulletin, VDFSession session)
			throws DSWebException {
		super(bulletin, session);
	}

	public long size() throws DSException {
		if (cachedSize != -1) {
			return cachedSize;
		}
		return ((DSBulletinBoard) dsobject).getBulletinCount();
	}

	/**
	 * A local handle yields the command base, "View/", the handle's external form and
	 * "?init=true", so a handle printing as H gives base + "View/H?init=true". A remote handle
	 * goes through make_remote_url instead.
	 */
	public String get_url() throws DSException {
		if (handleIsRemote()) {
			return make_remote_url();
		} else { // get_url returns external form
			DSHandle dsHandle = dsobject.getHandle();
			String handle = dsHandle.toExternalForm();
			return session.getCommandBase(this.dsobject) + "View/" + handle + "?init=true";
		}
		
	}

	public VDFArrayList current_bulletins() throws DSWebException, DSException {
		if (bulletins == null) {
			bulletins = createBulletins();
		}

		VDFArrayList result = new VDFArrayList();
		int n = findFirstUnexpiredBulletin(bulletins);
		for (int i = 0; i < n; i++) {
			result.add(session.getVDFObject(bulletins[i]));
		}
		return result;
	}

	public int num_current_bulletins() throws DSException, DSWebException {
		if (bulletins == null) {
			bulletins = createBulletins();
		}

		return findFirstUnexpiredBulletin(bulletins);
	}

	/**
	 * With an offset argument, returns one page of getNumItemsParPage current bulletins starting
	 * at the offset, capped at the current count. With 25 current, a page size of 10 and offset
	 * "20", indices 20 to 24 are returned. A non-numeric offset raises
	 * VDFInvalidArgumentException, and with no offset all current bulletins are returned.
	 */
	public VDFArrayList current_bulletins(Map argmap) throws DSWebException,
			DSException {
		if (bulletins == null) {
			bulletins = createBulletins();
		}

		int offset;
		int size;

		String offsetArg = (String) argmap.get("offset");
		if (offsetArg != null) {
			try {
				offset = Integer.parseInt(offsetArg);
			} catch (NumberFormatException e) {
				throw new VDFInvalidArgumentException("offset", offsetArg);
			}
			size = config.getNumItemsParPage();
		} else {
			offset = 0;
			size = bulletins.length;
		}

		VDFArrayList result = new VDFArrayList();
		findFirstUnexpiredBulletin(bulletins);
		int n = Math.min(findFirstUnexpiredBulletin(bulletins), offset + size);
		for (int i = offset; i < n; i++) {
			result.add(session.getVDFObject(bulletins[i]));
		}
		return result;
	}

	public VDFArrayList expired_bulletins() throws DSWebException, DSException {
		if (bulletins == null) {
			bulletins = createBulletins();
		}

		VDFArrayList result = new VDFArrayList();
		for (int i = findFirstUnexpiredBulletin(bulletins); i < bulletins.length; i++) {
			result.add(session.getVDFObject(bulletins[i]));
		}
		return result;
	}

	public VDFArrayList expired_bulletins(Map argmap) throws DSWebException,
			DSException {
		if (bulletins == null) {
			bulletins = createBulletins();
		}

		int offset;
		int size;

		String offsetArg = (String) argmap.get("offset");
		if (offsetArg != null) {
			try {
				offset = Integer.parseInt(offsetArg);
			} catch (NumberFormatException e) {
				throw new VDFInvalidArgumentException("offset", offsetArg);
			}
			size = config.getNumItemsParPage();
		} else {
			offset = 0;
			size = bulletins.length;
		}

		VDFArrayList result = new VDFArrayList();
		// Here the offset counts from the first expired bulletin. With 30 bulletins, 25 of them
		// current, a page size of 10 and offset "0", indices 25 to 29 are returned.
		offset += findFirstUnexpiredBulletin(bulletins);
		int n = Math.min(bulletins.length, offset + size);
		for (int i = offset; i < n; i++) {
			result.add(session.getVDFObject(bulletins[i]));
		}
		return result;
	}

	public int num_expired_bulletins() throws DSWebException, DSException {
		if (bulletins == null) {
			bulletins = createBulletins();
		}

		return bulletins.length - findFirstUnexpiredBulletin(bulletins);
	}

	public boolean has_size() {
		return true;
	}

	/**
	 * Scans from index 0 and stops at the first bulletin created before the cutoff; everything
	 * from that index on is counted as expired. With no cutoff, or with no older bulletin, it
	 * returns the array length, so all bulletins are current. For create dates newer, newer,
	 * older, the result is 2.
	 */
	private int findFirstUnexpiredBulletin(DSObject[] bulletins)
			throws DSException, DSWebException {
		Date limitDate = getLimitDate();
		if (limitDate == null)
			return bulletins.length;
		for (int i = 0; i < bulletins.length; i++) {
			DSBulletin bulletin = (DSBulletin) bulletins[i];
			if (bulletin.getCreateDate().before(limitDate)) {
				return i;
			}
		}
		return bulletins.length;
	}

	/**
	 * Subtracts the period for the expire code from the current time. "0" is one hour, "1" to "5"
	 * are days, "6" and "7" are 7 and 14 days, and "8" and "9" are calendar months. A null or
	 * unknown code raises DSWebInvalidPropertyException.
	 */
	private Date getLimitDate() throws DSException, DSWebException {
		String val = ((DSBulletinBoard) dsobject).getExpire();
		if (val == null)
			throw new DSWebInvalidPropertyException(dsobject.getHandle(),
					"expire");

		String expire = val;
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
			return null;
		} else {
			throw new DSWebInvalidPropertyException(dsobject.getHandle(),
					"expire");
		}

		return cal.getTime();
	}

	/**
	 * Requests all bulletins with a null select set and sorts them through the inherited
	 * getSortedObjectArray, using the create_date comparator reversed.
	 */
	private DSObject[] createBulletins() throws DSWebException, DSException {
		DSBulletinBoard bulletinBoard = (DSBulletinBoard) dsobject;
		DSObject[] bulletins = getSortedObjectArray(
				bulletinBoard.getBulletins(null), null,
				new VDFObjectImpl.ReverseComparator(new VDFObjectImpl.PropComparator("create_date")),session);
		return bulletins;

	}

	public void setCachedSize(int size) {
		cachedSize = size;
	}
}
