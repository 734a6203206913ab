package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.object.DSBulletin;

import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFBulletinImpl extends VDFAttachmentHolderBase implements VDFBulletin, VDFAttachmentHolder, Restful {
	/**
	 * -1 means not yet known. The first size() call fills it from the bulletin's reply count.
	 */
	private int cachedSize = -1;
	
	public VDFBulletinImpl(DSBulletin bulletin, VDFSession session) throws DSWebException {
		super(bulletin, session);
	}
	
	public VDFArrayList parents() throws DSWebException, DSException {
		// The parent list is computed once and then reused from the cache.
		if (cachedParentList != null) {
			return cachedParentList;
		} else {
			cachedParentList = bulletin_boards();
		}
		return cachedParentList;
	}
	
	public VDFArrayList bulletin_boards() throws DSWebException, DSException {
        // Sources reached by the "bulletin" link, the same link type getParentLinkType returns.
        DSObjectIterator iterator = ((DSBulletin) dsobject).getSources( new String[] {"bulletin"}, false, null);
		return createList(iterator);
	}
	
	/**
	 * When nothing is cached yet, this counts without building the list.
	 */
	public int num_parents() throws DSException {
		if (cachedParentList != null) {
			return cachedParentList.size();
		} else {
			return num_bulletin_boards();
		}
	}

	public int num_bulletin_boards() throws DSException {
		try {
			// Any DSException while counting is reported as 0 rather than propagated.
			return ((DSBulletin) dsobject).getBulletinBoardCount();
		} catch (DSException e) {
			// A failed count is reported as no bulletin boards.
			return 0;
		}
	}
		
    /**
     * Return the URL for this object.
     */
    public String get_url() throws DSException {
        if (handleIsRemote()) {
            return make_remote_url();
        } 

        DSHandle dsHandle = dsobject.getHandle();
        return session.getCommandBase(dsobject) + "View/" + dsHandle + "?init=true";
    }
    
    protected String getParentLinkType() {
    	return "bulletin";
    }
    
    /**
	 * VDFBulletin implements Sizeable, so we return true.
	 */
	public boolean has_size() {
		return true;
	}
	
	/**
	 * Return the size (count of bulletin replies) in the bulletin.
	 */
    public long size() throws DSException {
    	// Unlike the board's size(), the count is stored, so later calls skip the lookup.
    	if (cachedSize == -1) {
    		cachedSize = ((DSBulletin) dsobject).getBulletinCount();
    	}
    	return cachedSize;
    }
	
    /**
     * Cache the number of replies, typically because the caller has passed it in.
     * @param size Number of replies to the bulletin.
     */
    public void setCachedSize(int size) {
        this.cachedSize = size;
    }
	
    /**
     * Return an iterator over the replies.
     */
    private Iterator getRepliesIterator(Map args) throws DSException, DSWebException {
        return new VDFObjectIteratorAdaptor(session, ((DSBulletin)dsobject).getBulletins(getDSSelectSet(args)));
    }
	
    /**
     * Return an iterator for the replies and/or attachments. The iterator returns
     * VDFObject objects. The order is attachments followed by replies.
     * The selection is indicated by arguments:
     * <p>
     * @param args Name-value pairs: "attachments" should be "false" to eliminate attachments.
     * "replies" should be "false" to eliminate replies.
     */
    protected Iterator getChildIterator(Map args) throws DSException, DSWebException {
		boolean wantAttachments = true;
		boolean wantReplies = true;
		if (args != null) {
			// Only an absent key or the exact string "true" keeps that kind. Any other value, such
			// as "TRUE", excludes it.
			wantAttachments = args.get("attachments") == null || args.get("attachments").equals("true");
			wantReplies = args.get("replies") == null || args.get("replies").equals("true");
		}
		if (wantAttachments && !wantReplies) {
			return getAttachmentsIterator(args);
		} else if (wantReplies && !wantAttachments) {
			return getRepliesIterator(args);
		} else if (wantAttachments && wantReplies) {
			// Both iterators are created up front. Attachments are drained fully before any reply
			// is returned.
			final Iterator attachments = getAttachmentsIterator(args);
			final Iterator replies = getRepliesIterator(args);
			Iterator result = new Iterator() {
				public boolean hasNext() {
					return attachments.hasNext() || replies.hasNext();
				}
				
				public Object next() {
					// When both are exhausted, the call falls through to replies.next(), whose
					// behaviour at the end decides what the caller sees.
					return attachments.hasNext() ? attachments.next() : replies.next();
				}
				
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
			return result;
		} else {
			// Reached only when both attachments and replies were excluded.
			throw new VDFInvalidArgumentException(args.toString(), "must be empty or have attachments=true or replies=true");
		}
	}

	/**
	 * Is asked to save the sort order.
	 */
	public VDFSimpleObject sortOrderClicked(Map args) {
		String application = (String) args.get("appl");
        String order = (String) session.getPagingValue(handle(), application, "order", null);
		if (order == null || order.length()==0) order = "Date_asc";
		String newOrder = order.equals("Date_asc") ? "Date" : "Date_asc";  
	    session.setPagingValue(handle(), application, "order", newOrder);
		VDFSimpleObject data = new VDFSimpleObject();
	    data.put("order", order);
		return data;
	}
}
