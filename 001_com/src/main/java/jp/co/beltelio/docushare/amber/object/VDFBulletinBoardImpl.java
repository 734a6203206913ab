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

public class VDFBulletinBoardImpl extends VDFRestfulObjectImpl implements VDFBulletinBoard, Restful, Sizeable {

	/**
	 * Codes stored in the board's expire property. Any other value makes getLimitDate throw.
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

	// The cached array of bulletins: the first few are current and the rest is expired.
    private DSObject[] bulletins;
    
    // If the browser already knows the size, it passes it to us here. If so, we punt
    // and avoids building the list to find the size.
    private int cachedSize = -1;
    	   
	/**
	 * Constructor to get a VDFObject associated with a DSBulletinBoard.
	 */
	public VDFBulletinBoardImpl(DSBulletinBoard bulletin, VDFSession session) throws DSWebException {
		super(bulletin, session);
	}
	
	/**
	 * Return the size (count of bulletins) in the bulletinboard.
	 */
    public long size() throws DSException {
    	// A size passed in by the caller takes priority over the stored count.
    	if (cachedSize != -1) {
    		return cachedSize;
    	}
		return ((DSBulletinBoard) dsobject).getBulletinCount();
    }
	
    /**
     * Return the URL for this object.
     */
    public String get_url() throws DSException {
        if (handleIsRemote()) {
            return make_remote_url();
        } 
            
        DSHandle dsHandle = dsobject.getHandle();
        String handle = dsHandle.toExternalForm();
        return session.getCommandBase(dsobject) + "View/" + handle + "?init=true";
        
    }
    
    /**
     * Return all current bulletins in the bulletin board.
     */
    public VDFArrayList current_bulletins() throws DSWebException, DSException {
        if (bulletins == null) {
            bulletins = createBulletins();
        }
		VDFArrayList result = new VDFArrayList();
		// Current bulletins occupy indices 0 to n-1 of the newest-first array.
		int n = findFirstUnexpiredBulletin(bulletins);
		for (int i=0; i<n; i++) {
            result.add(session.getVDFObject(bulletins[i]));
        }
		return result;
    }
    
    /**
     * Return the number of current bulletins in the bulletin board.
     */
    public int num_current_bulletins() throws DSException, DSWebException {
        if (bulletins == null) {
            bulletins = createBulletins();
        }
		return findFirstUnexpiredBulletin(bulletins);
    }
    
    /**
     * Return one page of current bulletins starting at offset.
     * <p>
     * @param args Name-value pairs: the only supported name is "offset", the index of the first bulletin to return.
     */
    public VDFArrayList current_bulletins(Map args) throws DSWebException, DSException {
        if (bulletins == null) {
            bulletins = createBulletins();
        }
		int offset;
        int size;
		String offsetArg = (String) args.get("offset");
		if (offsetArg != null) {
			try {
				offset = Integer.parseInt(offsetArg) ;                
			} catch (NumberFormatException e) {
				throw new VDFInvalidArgumentException("offset", offsetArg);
			}
			// With an offset, one page of config.getNumItemsParPage() items is returned. Without
			// one, the page size is the whole array.
			size = config.getNumItemsParPage();
		} else {
			offset = 0;
			size = bulletins.length;				
		}
        
		VDFArrayList result = new VDFArrayList();
        findFirstUnexpiredBulletin(bulletins);
		// The end is capped at the last current bulletin. Example: 12 current, offset 10, page 5
		// gives n = 12, so 2 items are returned.
		int n = Math.min(findFirstUnexpiredBulletin(bulletins), offset + size);
		for (int i=offset; i<n; i++) {
            result.add(session.getVDFObject(bulletins[i]));
        }
		return result;
    }
    
    /**
     * Return all expired bulletins in the bulletin board.
     */
    public VDFArrayList expired_bulletins() throws DSWebException, DSException {
        if (bulletins == null) {
            bulletins = createBulletins();
        }
		VDFArrayList result = new VDFArrayList();
		for (int i=findFirstUnexpiredBulletin(bulletins); i<bulletins.length; i++) {
            result.add(session.getVDFObject(bulletins[i]));
        }
		return result;
    }
    
    /**
     * Return one page of expired bulletins starting at offset.
     * <p>
     * @param args Name-value pairs: the only supported name is "offset", the index of the first expired bulletin to return.
     */
    public VDFArrayList expired_bulletins(Map args) throws DSWebException, DSException {
        if (bulletins == null) {
            bulletins = createBulletins();
        }
        int offset;
        int size;
        String offsetArg = (String) args.get("offset");
        if (offsetArg != null) {
            try {
                offset = Integer.parseInt(offsetArg) ;                
            } catch (NumberFormatException e) {
                throw new VDFInvalidArgumentException("offset", offsetArg);
            }
            size = config.getNumItemsParPage();
        } else {
            offset = 0;
            size = bulletins.length;                
        }
        
		VDFArrayList result = new VDFArrayList();
		// The offset counts from the first expired bulletin. Example: 12 current and offset 0
		// start the page at index 12.
		offset = offset + findFirstUnexpiredBulletin(bulletins);
		int n = Math.min(bulletins.length, offset + size);
		for (int i=offset; i<n; i++) {
            result.add(session.getVDFObject(bulletins[i]));
        }
		return result;
    }
    
    /**
     * Return the number of expired bulletins in the bulletin board.
     */
    public int num_expired_bulletins() throws DSWebException, DSException {
        if (bulletins == null) {
            bulletins = createBulletins();
        }
		return bulletins.length - findFirstUnexpiredBulletin(bulletins);
    }
    
    /**
	 * VDFBulletinBoard implements Sizeable, so we return true.
	 */
	public boolean has_size() {
		return true;
	}


	/**
	 * Given an array of bulletins sorted newest first, find the index of the first
	 * expired one; every bulletin before it is current.
	 */
	private int findFirstUnexpiredBulletin(DSObject[] bulletins) throws DSException, DSWebException {
		// A null limit means nothing expires, so every bulletin counts as current.
		Date limitDate = getLimitDate();
		if (limitDate == null) {
			return bulletins.length;
		} else {
			for (int i=0; i<bulletins.length; i++) {
				DSBulletin bulletin = (DSBulletin) bulletins[i];
				// This relies on newest-first order: the first bulletin created before the limit
				// ends the current run.
				if (bulletin.getCreateDate().before(limitDate)) return i;
			}
			return bulletins.length;
		}
 	}
 
	/**
	 * Get the time before which messages expire. Null means they don't expire.
	 */
	private Date getLimitDate() throws DSException, DSWebException {
		// The property always exists, so if it is null, that's an error.
		String val = ((DSBulletinBoard) dsobject).getExpire();
		if (val == null) throw new DSWebInvalidPropertyException(dsobject.getHandle(), "expire");
 		String expire = val;
 		// Starts from the current time, so the split between current and expired moves as time
 		// passes.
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
			// Calendar clamps month arithmetic. For example, 31 March minus one month gives the
			// last day of February.
			cal.add(Calendar.MONTH, -1);
		} else if (expire.equals(EXPIRE_2MONTHS)) {
			cal.add(Calendar.MONTH, -2);
		} else if (expire.equals(EXPIRE_NONE)) {
			return null;
		} else {
			throw new DSWebInvalidPropertyException(dsobject.getHandle(), "expire");
		}
        return cal.getTime();
	}
			 
	/**
	 * Create an array of bulletins, newest first.
	 */
	private DSObject[] createBulletins() throws DSWebException, DSException {
		DSBulletinBoard bulletinBoard = (DSBulletinBoard) dsobject;
		// Sorted by create_date and then reversed, which gives the newest-first order
		// findFirstUnexpiredBulletin depends on.
		return getSortedObjectArray(bulletinBoard.getBulletins(null), null, 
									new VDFObjectImpl.ReverseComparator(new VDFObjectImpl.PropComparator("create_date")), session);
	}

	/**
	 * Cache the size of the bulletin board, typically because the caller has passed it in.
	 * @param size Number of bulletins in the bulletin board.
	 */
	public void setCachedSize(int size) {
		cachedSize = size;
	}
	
	/**
	 * Is asked to save the sort order.
	 */
	public VDFSimpleObject sortOrderClicked(Map args) {
		String application = (String) args.get("appl");
        // The stored order is kept per handle and application. A missing or empty value is treated
        // as "Date_asc".
        String order = (String) session.getPagingValue(handle(), application, "order", null);
		if (order == null || order.length()==0) order = "Date_asc";
		// Flips between "Date_asc" and "Date". Any other stored value becomes "Date_asc".
		String newOrder = order.equals("Date_asc") ? "Date" : "Date_asc";  
	    session.setPagingValue(handle(), application, "order", newOrder);
		VDFSimpleObject data = new VDFSimpleObject();
	    // Reports the order that was in effect before the flip, not the newly saved one.
	    data.put("order", order);
		return data;
	}
}
