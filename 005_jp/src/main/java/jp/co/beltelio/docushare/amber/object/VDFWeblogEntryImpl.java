/*
 * Wraps a weblog entry, whose children are comments, for the web layer. The parent is found
 * through weblog, draftWeblog or annotation links. weblog() climbs at most one level from an entry
 * to reach the weblog and caches the result, and the weblog wrapper can preset that cache through
 * setWeblog. The comment count and the parsed XML fields are loaded lazily and kept in fields, so
 * later calls reuse the first answer, and comment lists are sorted newest first by create_date.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSWeblogEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;

public class VDFWeblogEntryImpl extends VDFRestfulObjectImpl implements
		VDFWeblogEntry, Restful, Sizeable {

	/**
	 * -1 marks the comment count as not yet loaded; setCachedSize can preset a value so that no
	 * server call is made.
	 */
	private int cachedSize = -1;
	/**
	 * Parsed XML fields served for /entry. The field stays null, and parsing is retried on each
	 * call, as long as parsing yields nothing.
	 */
	private Document entry = null;

	VDFWeblog weblog;

	public VDFWeblogEntryImpl(DSWeblogEntry weblogEntry, VDFSession vdfSession)
			throws DSWebException {
		super(weblogEntry, vdfSession);
	}

	/**
	 * The binding is write-once: setting the same weblog again is allowed, but setting a different
	 * weblog once one is bound raises a RuntimeException.
	 */
	void setWeblog(VDFWeblog weblog) {
		if (this.weblog != null && this.weblog != weblog)
			throw new RuntimeException(
					"VDFweblogEntryImpl.setWeblog: cannot call setWeblog to "
							+ weblog + " when it is already set to "
							+ this.weblog);
		this.weblog = weblog;
	}

	/**
	 * Returns the first object among the sources linked by weblog, draftWeblog or annotation, so
	 * for a comment the parent can be another entry.
	 */
	public VDFObject parent() throws DSWebException, DSException {
		DSObjectIterator parentIterator = ((DSWeblogEntry) dsobject).getSources(
				new String[] { "weblog",
						"draftWeblog",
						"annotation" }, false, null);
		return getSession().getVDFObject(parentIterator.nextObject());
	}

	public VDFObject weblog() throws DSWebException, DSException {
		if (weblog == null) {
			VDFObject p = parent();
			if (p instanceof VDFWeblog) {
				return weblog = (VDFWeblog) p;
			} else if (p instanceof VDFWeblogEntry) {
				// When the parent is an entry, that entry's own parent is taken as the weblog;
				// only one level is climbed.
				return weblog = (VDFWeblog) ((VDFWeblogEntry) p).parent();
			} else {
				throw new RuntimeException("unknown parent object " + p);
			}
		} else {
			return weblog;
		}
	}

	/**
	 * Remote handles get the remote URL; otherwise the link is command base + "View/" + handle.
	 */
	public String get_url() throws DSException {
		if (handleIsRemote()) {
			return make_remote_url();
		}
		DSHandle dsHandle = dsobject.getHandle();
		return session.getCommandBase(dsobject) + "View/" + dsHandle;
	}

	protected String getParentLinkType() {
		return "weblog";
	}

	public boolean has_size() {
		return true;
	}

	public long size() throws DSException {
		if (cachedSize == -1) {
			cachedSize = ((DSWeblogEntry) dsobject).getCommentCount();
		}
		return cachedSize;
	}

	public void setCachedSize(int s) {
		cachedSize = s;
	}

	public VDFArrayList entries() throws DSWebException, DSException {
		return entries(null);
	}

	/**
	 * A null or empty map lists all comments, and a map with exactly two keys is read as start and
	 * count. A map of any other size is rejected with an invalid argument error that names
	 * start,count.
	 */
	public VDFArrayList entries(Map n) throws DSWebException, DSException {
		DSObject[] entriesArray = null;
		if (n == null) {
			entriesArray = this.createEntries();
		} else {
			switch (n.size()) {
			case 0:
				entriesArray = this.createEntries();
				break;
			case 2:
				entriesArray = this.createEntries(Utils.getIntArg(n,
						"start"), Utils.getIntArg(n,
						"count"));
				break;
			default:
				throw new VDFInvalidArgumentException("start,count", "");
			}
		}
		// Each raw comment is turned into its session wrapper, keeping the sorted order.
		VDFArrayList returnArrayList = new VDFArrayList();
        int n_length = entriesArray.length;
        for (int i=0; i < n_length; i++) {
			returnArrayList.add(this.session.getVDFObject(entriesArray[i]));
		}
		return returnArrayList;
	}

	/**
	 * Both variants fetch comments with the fields from getCommentsDSSelectSet and sort them by
	 * create_date in reverse, so the newest comment comes first.
	 */
	private DSObject[] createEntries() throws DSWebException, DSException {
		DSWeblogEntry entry = (DSWeblogEntry) this.dsobject;
		DSSelectSet ss = this.getCommentsDSSelectSet(new HashMap());
		return getSortedObjectArray(entry.getComments(ss,
				1), null, new ReverseComparator(
				new PropComparator("create_date")), session);
	}

	private DSObject[] createEntries(int start, int count)
			throws DSWebException, DSException {
		DSWeblogEntry entry = (DSWeblogEntry) this.dsobject;
		DSSelectSet ss = this.getCommentsDSSelectSet(new HashMap());
		return getSortedObjectArray(entry.getComments(ss,
				start, count), null,
				new ReverseComparator(new PropComparator(
						"create_date")), session);

	}

	/**
	 * Serves /entry from the cached parsed XML fields, or a document with an empty root element
	 * when nothing parses; any other resource goes to the superclass.
	 */
	public Document get(String resource) throws DSWebException, DSException {
		if (resource.equals("/entry")) {
			if (entry == null) {
				entry = Utils.parseXML(((DSWeblogEntry) dsobject)
						.getXMLFields());
			}
			if (entry == null) {
				return new Document(new Element("empty"));
			}

			return entry;
		} else {
			return super.get(resource);
		}
	}

	/**
	 * The comments are iterated lazily through the adaptor, and the args only reach the select-set
	 * builder, which does not read them.
	 */
	protected Iterator getChildIterator(Map args) throws DSException {
		DSSelectSet ss = getCommentsDSSelectSet(args);
		return new VDFObjectIteratorAdaptor(this.getSession(),
				((DSWeblogEntry) dsobject).getComments(ss, 1));
	}

	/**
	 * The map is not consulted, so every comment listing requests the same fixed property list.
	 */
	protected DSSelectSet getCommentsDSSelectSet(Map args) {
		return new DSSelectSet(new String[] { "create_date",
				"title", "modified_date",
				"summary", "description",
				"xmlFields" });
	}

}
