/*
 * Wraps a weblog for the web layer, lists and counts its entries, and serves its Atom feed and
 * templates as XML. Entry queries go through dsEntries, which picks a server call by the size of
 * the argument map: all entries, a start/count page, or a page within a from/to date range.
 * Results are sorted newest first by create_date, and each wrapper is bound back to this weblog.
 * The entry count, the extracted feed element and the templates document are cached in fields
 * after the first successful load, and getChildIterator reuses dsEntries only when paging
 * arguments are present.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSWeblog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class VDFWeblogImpl extends VDFRestfulObjectImpl implements VDFWeblog,
		Restful, Sizeable {

	/**
	 * Namespace bound to the atom prefix for the XPath that pulls the feed element out of the XML
	 * fields.
	 */
	private static final String ATOM_NS = "http://www.w3.org/2005/Atom";

	private static final Integer MAX_REPORTED_ENTRY_COUNT = new Integer(999);

	/**
	 * -1 means not loaded; size() fills the value once from the server, and setCachedSize can
	 * preset it.
	 */
	private int cachedSize = -1;
	/**
	 * Holds only the detached atom:feed element, as its own document. Like template, it stays
	 * null, and loading is retried, as long as loading yields nothing.
	 */
	private Document feed = null;
	private Document template = null;

	public VDFWeblogImpl(DSWeblog weblog, VDFSession vdfs) throws DSWebException {
		super(weblog, vdfs);
	}

	public long size() throws DSException {
		if (cachedSize == -1) {
			cachedSize = ((DSWeblog) dsobject)
					.getWeblogEntryCount(1);
		}
		return cachedSize;
	}

	public void setCachedSize(int s) {
		cachedSize = s;
	}

	public VDFArrayList parents() throws DSWebException, DSException {
		return super.parents();
	}

	/**
	 * Remote handles get the remote URL; otherwise the link is command base + "View/" + handle.
	 */
	public String get_url() throws DSException {
		if (handleIsRemote()) {
			return make_remote_url();
		}
		DSHandle dsHandle = dsobject.getHandle();
		String handle = dsHandle.toString();
		return session.getCommandBase(dsobject) + "View/" + handle;
	}

	public VDFArrayList entries() throws DSWebException, DSException {
		return entries(null);
	}

	/**
	 * Chooses the query by map size: null or 0 lists everything, 2 reads start and count, 4 reads
	 * from, to, start and count, and any other size is rejected. With four keys but an empty from
	 * or to, the date range is dropped and only start and count apply.
	 */
	private DSObject[] dsEntries(Map n) throws DSWebException, DSException {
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
						"start"), Utils.getIntArg(n, "count"));
				break;
			case 4:
				if (!"".equals(n.get("from"))
						&& !"".equals(n.get("to"))) {

					Calendar todate = Calendar.getInstance();
					todate.setTime(Utils.getDateArg(n, "to"));
					// a date without a time part covers the whole day
					if (((String) n.get("to")).indexOf("T") == -1) {
						// Setting HOUR to its maximum of 11, MINUTE and SECOND to 59 and AM_PM to
						// PM moves the end to 11:59:59 PM of the parsed day.
						todate.set(Calendar.HOUR, todate
								.getActualMaximum(Calendar.HOUR));
						todate.set(Calendar.MINUTE, todate
								.getActualMaximum(Calendar.MINUTE));
						todate.set(Calendar.SECOND, todate
								.getActualMaximum(Calendar.SECOND));
						todate.set(Calendar.AM_PM, todate
								.getActualMaximum(Calendar.AM_PM));
					}

					// start and count still page the results inside the date range.
					entriesArray = this.createEntries(Utils.getDateArg(n,
							"from"), todate.getTime(), Utils.getIntArg(
							n, "start"), Utils.getIntArg(n,
							"count"));
				} else {
					entriesArray = this.createEntries(Utils.getIntArg(n,
							"start"), Utils.getIntArg(n,
							"count"));
				}
				break;
			default:
				throw new VDFInvalidArgumentException("start,count,from,to", "");
			}
		}
		return entriesArray;
	}

	/**
	 * Binds each wrapper to this weblog through setWeblog so the entry need not look up its
	 * parent; a wrapper already bound to another weblog makes setWeblog throw.
	 */
	public VDFArrayList entries(Map n) throws DSWebException, DSException {

		DSObject[] entriesArray = dsEntries(n);

		VDFArrayList returnArrayList = new VDFArrayList();
		int n_length = entriesArray.length;
		for (int i = 0; i < n_length; i++) {
			VDFWeblogEntryImpl vfe = (VDFWeblogEntryImpl) this.session
					.getVDFObject(entriesArray[i]);
			vfe.setWeblog(this);
			returnArrayList.add(vfe);
		}
		return returnArrayList;
	}

	/**
	 * When either date is missing or empty, the cached total from size() is returned. Otherwise
	 * the server counts the entries between from and the to date, which is widened to the end of
	 * its day when it has no time part.
	 */
	public long countEntries(Map n) throws DSWebException, DSException {
		if ((n.get("from") == null || n.get("from").equals(""))
				|| (n.get("to") == null || n.get("to")
						.equals(""))) {
			return size();
		} else {

			Calendar todate = Calendar.getInstance();
			todate.setTime(Utils.getDateArg(n, "to"));
			if (((String) n.get("to")).indexOf("T") == -1) {
				todate.set(Calendar.HOUR, todate
						.getActualMaximum(Calendar.HOUR));
				todate.set(Calendar.MINUTE, todate
						.getActualMaximum(Calendar.MINUTE));
				todate.set(Calendar.SECOND, todate
						.getActualMaximum(Calendar.SECOND));
				todate.set(Calendar.AM_PM, todate
						.getActualMaximum(Calendar.AM_PM));
			}
			return ((DSWeblog) dsobject).getWeblogEntryCount(Utils.getDateArg(
					n, "from"), todate.getTime());
		}
	}

	public boolean has_size() {
		return true;
	}

	/**
	 * /feed returns the cached atom:feed element taken from the XML fields, and /templates returns
	 * the parsed templates XML. Each falls back to an empty root element when nothing loads, and
	 * any other resource goes to the superclass.
	 */
	public Document get(String resource) throws DSWebException, DSException {
		if (resource.equals("/feed")) {
			if (feed == null) {
				Document x = Utils.parseXML(((DSWeblog) dsobject)
						.getXMLFields());
				if (x != null) {
					feed = this.extractDocument(x, "atom:feed");
				}
			}
			if (feed == null) {
				return new Document(new Element("empty"));
			}

			return feed;
		} else if (resource.equals("/templates")) {

			if (template == null) {
				template = Utils.parseXML(((DSWeblog) dsobject)
						.getXMLTemplates());
			}

			if (template == null) {
				return new Document(new Element("empty"));
			}

			return template;
		}

		return super.get(resource);
	}

	public String getNewestEntryDate() throws DSException {
		DSWeblog weblog = (DSWeblog) dsobject;
		// The pattern gives local time to the second with no zone offset, and a new formatter is
		// built on each call.
		SimpleDateFormat isoDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		// fall back to the creation date when there is no entry date
		Date d = weblog.getNewestEntryDate();
		if (d == null) {
			d = weblog.getCreateDate();
		}
		return isoDateFormat.format(d);
	}

	/**
	 * Evaluates the XPath with the atom prefix bound and detaches the first match into a new
	 * document, which removes it from the source. No match gives null, and an XPath syntax error
	 * becomes an invalid argument error.
	 */
	private Document extractDocument(Document doc, String extract)
			throws VDFInvalidArgumentException {

		try {
			XPath xpath = XPath.newInstance(extract);
			xpath.addNamespace("atom", ATOM_NS);
			Element e = (Element) xpath.selectSingleNode(doc);
			if (e == null) {
				return null;
			} else {
				return new Document((Element) e.detach());
			}
		} catch (JDOMException jex) {
			throw new VDFInvalidArgumentException("xpath", extract, jex,
					"selectSingleNode");
		}
	}

	/**
	 * All three createEntries variants select the same entry fields and sort by create_date in
	 * reverse, newest first; they differ only in the paging and date arguments of the server call.
	 */
	private DSObject[] createEntries() throws DSWebException, DSException {
		DSWeblog weblog = (DSWeblog) this.dsobject;
		DSSelectSet ss = this.getWeblogEntriesDSSelectSet(new HashMap());
		return getSortedObjectArray(weblog.getWeblogEntries(ss,
				1), null, new ReverseComparator(
				new PropComparator("create_date")), session);
	}

	private DSObject[] createEntries(int start, int count)
			throws DSWebException, DSException {
		DSWeblog weblog = (DSWeblog) this.dsobject;
		DSSelectSet ss = this.getWeblogEntriesDSSelectSet(new HashMap());
		return getSortedObjectArray(weblog.getWeblogEntries(ss,
				start, count), null,
				new ReverseComparator(new PropComparator(
						"create_date")), session);
	}

	private DSObject[] createEntries(Date from, Date to, int start, int count)
			throws DSWebException, DSException {
		DSWeblog weblog = (DSWeblog) this.dsobject;
		DSSelectSet ss = this.getWeblogEntriesDSSelectSet(new HashMap());
		return getSortedObjectArray(weblog.getWeblogEntries(ss, from, to,
				start, count), null, new ReverseComparator(new PropComparator(
				"create_date")), session);

	}

	protected Iterator getChildIterator(Map args) throws DSException,DSWebException {
        // if we have paging arguments, return an iterator on an array of 
        // objects we must now load explicitly.
        if (args != null && !args.isEmpty()) {
            return new VDFObjectIteratorAdaptor(getSession(), dsEntries(args));
        }
        // otherwise return a valid iterator backed by DocuShare...
		DSSelectSet ss = getWeblogEntriesDSSelectSet(args);
		return new VDFObjectIteratorAdaptor(this.getSession(),
		 		((DSWeblog) dsobject).getWeblogEntries(ss, 1));
	}

	/**
	 * Fixed property list for entry listings, including approval_state, which comment listings do
	 * not request; the map argument is not read.
	 */
	protected DSSelectSet getWeblogEntriesDSSelectSet(Map n) {
		return new DSSelectSet(new String[] { "create_date",
							"title", 
							"modified_date",
				"summary", "description",
				"xmlFields", "approval_state"});
	} // getWeblogEntriesDSSelectSet

}
