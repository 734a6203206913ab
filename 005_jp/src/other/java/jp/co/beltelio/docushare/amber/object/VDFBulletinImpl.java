/*
 * Wraps a bulletin object so views can list its bulletin boards as parents, count them, build its
 * view URL and walk its children. The parent list and the bulletin count are cached on the
 * instance after the first call, so the same object does not see later server changes. Child
 * iteration merges attachments from the base class with replies fetched through getBulletins,
 * chosen by the attachments and replies arguments.
 */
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

public class VDFBulletinImpl extends VDFAttachmentHolderBase
        implements VDFBulletin, VDFAttachmentHolder, Restful {

    public VDFBulletinImpl(DSBulletin dsbul, VDFSession session)
        throws DSWebException
    {
        super(dsbul, session);
    }

    public VDFArrayList parents()
        throws DSWebException, DSException
    {
        // A null cache means not yet loaded; after the first call every later call returns the
        // same list object.
        if (cachedParentList != null) return cachedParentList;
        this.cachedParentList = this.bulletin_boards();
        return this.cachedParentList;
    }

    public VDFArrayList bulletin_boards()
        throws DSWebException, DSException
    {
        DSObjectIterator it  = ((DSBulletin)dsobject).
                getSources(new String[] {"bulletin"}, false, null);
        return createList(it);
    }

    public int num_parents()
        throws DSException
    {
        // Uses the cached list size once parents() has run, so the count matches the list shown;
        // otherwise it asks the server for the board count without loading the list.
        if (cachedParentList != null) {
            return cachedParentList.size();
        }
        return this.num_bulletin_boards();
    }

    public int num_bulletin_boards()
        throws DSException
    {
        try {
            return ((DSBulletin)dsobject).getBulletinBoardCount();
        }
        catch(DSException ex) {
            // A failed count reads as zero boards instead of passing the error up.
            return 0;
        }
    }

    public String get_url()
        throws DSException
    {
        // Remote handles get their URL from make_remote_url; local ones become command base +
        // "View/" + handle + "?init=true".
        if (handleIsRemote()) return make_remote_url();

        DSHandle handle = dsobject.getHandle();
        return session.getCommandBase(dsobject) + "View/" + handle + "?init=true";
    }

    protected String getParentLinkType()
    {
        return "bulletin";
    }

    public boolean has_size()
    {
        return true;
    }

    /**
     * -1 marks a size not yet loaded; any other value, including one primed through setCachedSize,
     * is returned without asking the server.
     */
    private int cachedSize = -1;
    public long size()
        throws DSException
    {
        if (cachedSize == -1) {
            cachedSize = ((DSBulletin)dsobject).getBulletinCount();
        }
        return cachedSize;
    }

    public void setCachedSize(int size)
    {
        cachedSize = size;
    }

    private Iterator getRepliesIterator(Map args)
            throws DSException, DSWebException
    {
        return new VDFObjectIteratorAdaptor( this.session,
                                     ((DSBulletin)dsobject).getBulletins( getDSSelectSet(args)
                                      ) );
    }

    protected Iterator getChildIterator(Map args)
        throws DSException, DSWebException
    {
        boolean withAttachments = true;
        boolean withReplies = true;

        // A flag is on when its key is missing or equals the string "true"; any other value turns
        // it off. With null args both stay on.
        if (args != null) {
            withAttachments =  (args.get("attachments") == null ||
                                args.get("attachments").equals("true"));
            withReplies  =  (args.get("replies") == null ||
                                args.get("replies").equals("true"));
        }

        if (withAttachments && withReplies == false)
            return getAttachmentsIterator(args);

        if (withReplies && withAttachments == false)
            return getRepliesIterator(args);

        if (withAttachments && withReplies) {
            final Iterator attachments = getAttachmentsIterator(args);
            final Iterator replies = getRepliesIterator(args);

            // attachments first, then replies
            return new Iterator() {
                public boolean hasNext()
                {
                    return attachments.hasNext() || replies.hasNext();
                }
                public Object next()
                {
                    if (attachments.hasNext()) {
                        return attachments.next();
                    }
                    return replies.next();
                }
                public void remove()
                {
                    throw new UnsupportedOperationException();
                }
            };
        }
        // Reached only when both flags are off, which needs non-null args, so args.toString()
        // cannot fail on null.
        throw new VDFInvalidArgumentException(args.toString(),
                "must be empty or have attachments=true or replies=true");
    }

}
