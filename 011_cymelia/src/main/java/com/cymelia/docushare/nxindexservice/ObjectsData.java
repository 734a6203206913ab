/*
 * Collects what is needed to index a batch of index entries: each entry's property values, every
 * ancestor collection and either ready XML content or the source content to convert. The
 * constructor checks its input and fixes the select set and the filter tuples from the service
 * config. getData must run next: getAllObjects fills three handle-keyed maps (objects, ancestors,
 * preferred versions), then getAllInfo walks the entries, reading those maps and calling doProps,
 * getOtherProps, applyFilter and getContents in turn. Each accepted entry lands in one of two
 * result vectors, read through getCompletedEntries and getCvEntries; close drops the maps, so
 * getData must not follow it.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

public class ObjectsData implements Serializable {

	private static final long serialVersionUID = 3904682682318338102L;
    /**
     * Supplied by the constructor; used for the batched object, link and class queries.
     */
    private DSSession session = null;
    /**
     * Source of the config that gives the filter tuples and the "timing" flag.
     */
    private NXIndexService svc = null;
    /**
     * NXIndexEntry items; every lookup here is keyed by each entry's dshandle.
     */
    private Vector entries = null;
    /**
     * Filled by getAllInfo; an accepted entry goes into this vector or cvEntries, chosen by
     * entry.hasxml.
     */
    private Vector ixEntries = null;			// Entries that already have xml content
    private Vector cvEntries = null;			// Entries that need conversion first (only have source content)
    /**
     * DSHandle to DSObject, filled by getObjects; entries whose handle is absent are skipped by
     * getAllInfo.
     */
    private Map objectsMap = null; 
    /**
     * DSHandle to a Vector of all ancestor handles, direct and transitive, built by
     * getParentAncestors.
     */
    private Map parentCollections = null;
    /**
     * Document handle to its preferred version, prefetched in one query; getPreferredVersion falls
     * back to a per-document call on a miss.
     */
    private Map versionsMap = null;
	private boolean indexall = false;
	/**
	 * Taken from the first entry only, so the container link types for the whole batch are derived
	 * from that one class.
	 */
	private String classname = null;
    /**
     * Both tuple arrays come from config; a null or empty array turns that filter off.
     */
    private RenditionDetailPropertyTuple[] rendTuples = null;
    private CollectionDetailTuple[] collTuples = null;
	/**
	 * Used both to fetch the objects and, in doProps, as the list of properties copied into each
	 * entry.
	 */
	private DSSelectSet ss = null;
	/**
	 * Asked by getContents whether a mimetype can be converted to text/xml.
	 */
	private ConversionServer cvsvc = null;
    private static DSLogger log = DSLogger.getInstance(ObjectsData.class);

    //-- constructor
    public ObjectsData() {}

    /**
     * Same as the four-argument constructor with indexall set to false.
     */
    public ObjectsData(Vector entries, DSSession session, NXIndexService svc) throws DSException {
		this(entries, session, svc, false);
	}

    public ObjectsData(Vector entries, DSSession session, NXIndexService svc, boolean indexall) throws DSException {
	
		// A null or empty vector, or a missing session or service, is rejected with
		// INVALID_PARAMETER before any field is set.
		if ((entries == null) || (entries.size() == 0) || session == null || svc == null) {
			throw new DSException(DSException.INVALID_PARAMETER, "ObjectsData: invalid parameter");
		}
		this.entries = entries;
		this.session = session;
		this.svc = svc;
		this.indexall = indexall;
		this.objectsMap = new HashMap();
		this.parentCollections = new HashMap();
		this.versionsMap = new HashMap();
		this.classname = ((NXIndexEntry)entries.firstElement()).dshandle.getClassName();
		this.rendTuples = this.svc.getConfig().getRenditionDetailPropertyTuples();
		this.collTuples = this.svc.getConfig().getCollectionDetailTuples();
		// Must follow the line that sets rendTuples, because getSelectSet reads those tuples to
		// choose the properties to fetch.
		this.ss = getSelectSet();
		this.ixEntries = new Vector();
		this.cvEntries = new Vector();

		this.cvsvc = BackendServerImpl.getInstance().getConversionServer();
    }

    public void getData() throws DSException {	
		try {
			// Logging messages
			String h = ((NXIndexEntry)entries.firstElement()).dshandle.toExternalForm();
			if (log.isDebugEnabled()) {
				log.debug("getData: Starting to get data for chunk ("+h+"...), size = "+entries.size());
			}
			long t0 = System.currentTimeMillis();
			// Get objects, parents and preferred versions
			getAllObjects();
			// Get details and contents now
			getAllInfo(ss);

			long t1 = System.currentTimeMillis();

			if (log.isDebugEnabled()) {
				log.debug("getData: Done for chunk ("+h+"...), size = "+entries.size());
			}
			if (timingOn() || log.isDebugEnabled()) {
				log.info("getData: Time to get data = "+(t1-t0)+" ms.");
			}
		} catch (Exception e) {
			// Every failure, including the DSException raised when no object comes back, is
			// rewrapped as CAUGHT_EXCEPTION carrying only the message text.
			log.error("ObjectsData.getData: Caught Exception: "+e.getMessage());
			throw new DSException(DSException.CAUGHT_EXCEPTION, "ObjectsData.getData: Caught Exception: "+e.getMessage());
		}
	}

	/**
	 * Only the three maps are cleared and nulled; the result vectors stay readable, but getData
	 * would then hit null maps.
	 */
	public void close() {
		this.objectsMap.clear();
		this.objectsMap = null;
		this.parentCollections.clear();
		this.parentCollections = null;
		this.versionsMap.clear();
		this.versionsMap = null;
	}

	/**
	 * Counts accepted entries only; entries with no object, with a failed lookup or filtered out
	 * are not included.
	 */
	public int getFilteredCount() {
		return ixEntries.size()+cvEntries.size();
	}

	/**
	 * Returns the internal vector itself, so changes made by the caller are seen here.
	 */
	public Vector getCompletedEntries() {
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.getCompletedEntries: size = "+ixEntries.size());
		}
		return ixEntries;
	}

	public Vector getCvEntries() {
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.getCvEntries: size = "+cvEntries.size());
		}
		return cvEntries;
	}

	//----------------------------------------------------------
	// All private methods
	//----------------------------------------------------------

	private void getAllInfo(DSSelectSet ss) throws DSException {

		// Per entry the order matters: doProps and getOtherProps store the properties and
		// "parents" that applyFilter compares, and applyFilter sets "rendition_detail" and the
		// passed flag that getContents uses.
		Iterator eit = entries.iterator();
		boolean passed = false;
		boolean include = true;

		while (eit.hasNext()) {
			include = true;
			NXIndexEntry entry = (NXIndexEntry)eit.next();
			DSHandle h = entry.dshandle;
			String key = h.toExternalForm();
			h.getClassName(); 
			// The map is keyed by obj.getHandle() from getObjects, so an entry is found only when
			// its handle equals that key.
			DSObject obj = (DSObject)objectsMap.get(h);
			// An entry without a fetched object is logged and lands in neither result vector.
			if (obj == null) {
				log.error("getAllInfo: No object found for "+key);
				continue;
			}

			// Get properties
			try {
				// A failure while copying properties skips only this entry; the loop carries on
				// with the next one.
				doProps(obj, entry);
			} catch (Exception e) {
				log.error("getAllInfo: Error getting props for "+key+": "+e.getMessage()+": Skipping...");
				continue;
			}

			// Get other info: parents
			getOtherProps(obj.getHandle(), entry);

			// Apply rendition detail or collection detail filter as applicable
			passed = applyFilter(entry);
			if (log.isDebugEnabled()) {
				log.debug("getAllInfo: back from applyFilter: passed = "+passed);
			}

			// Finally, get content (and version for use later) based on the above filter results
			if (log.isDebugEnabled()) {
				log.debug("getAllInfo: getting contents...");
			}
			try {
				// A false result means the entry has neither usable XML nor an accepted
				// conversion, so it is dropped.
				include = getContents(obj, entry, passed);
			} catch (Exception e) {
				log.error("getAllInfo: Error getting content for "+key+": "+e.getMessage());
				continue;
			}

			if (!include) {
				if (log.isDebugEnabled()) {
					log.debug("ObjectsData.getAllInfo: "+key+" has been filtered out. Skipping.");
				}
				continue;
			} 
			// Now check if it had an xml rendition
			if (entry.hasxml) {
				// hasxml was set by getContents when XML content elements were attached; otherwise
				// the entry holds source content and a preferred version for later conversion.
				ixEntries.addElement(entry);
			} else {
				cvEntries.addElement(entry);
			}
		}
	}

	// This method only adds stuff to the passed entry
	private void doProps(DSObject obj, NXIndexEntry entry) throws DSException {
		
		// Copies every selected property, including content_type, into the entry as a display
		// string. A null or empty result is not stored, so applyRendFilter sees that property as
		// absent, which matches a tuple with an empty value.
		String[] propertyNames = this.ss.toArray();
		Object val = null;
		String value = null;

		if (log.isDebugEnabled()) {
			log.debug("doProps: getting props for "+obj.getHandle().toString()+"...");
		}
		for (int i = 0; i < propertyNames.length; i++) {
			val = obj.get(propertyNames[i]);
			value = getPropVal(val);
			if (value != null && value.length() != 0) {
				entry.addData(propertyNames[i], value);
			}
		}
	}

	private void getOtherProps(DSHandle dshandle, NXIndexEntry entry) throws DSException {

        // An entry with no ancestors gets no "parents" key, which makes applyCollFilter return
        // false for it.
        Vector phandles = (Vector)parentCollections.get(dshandle);
        if (phandles != null) {
			entry.addData("parents", phandles);
        }
    }

	private void getAllObjects() throws DSException {

		// Get object (property values). Also adds to objectsMap.
		long t0 = System.currentTimeMillis();
		// Runs first because getPreferredVersions takes its handles from the key set of
		// objectsMap; getParentCollections works from the entry handles directly.
		getObjects();		
		long t1 = System.currentTimeMillis();
		if (timingOn() ) {
			log.info("ObjectsData.getAllObjects: getObjects: count = "+entries.size()+", Elapsed time: "+(t1-t0)+" ms.");
		}

		// Get parent collections. This fills parentCollections
		long t4 = System.currentTimeMillis();
		getParentCollections();
		long t5 = System.currentTimeMillis();
		if (timingOn() ) {
			log.info("getParentCollections: Elapsed time: "+(t5-t4)+" ms.");
		}

		// Get the preferredVersion for all objects 
		long t6 = System.currentTimeMillis();
		getPreferredVersions();
		long t7 = System.currentTimeMillis();
		if (timingOn() ) {
			log.info("getPreferredVersions: Elapsed time: "+(t7-t6)+" ms.");
		}
	}

	private void getObjects() throws DSException {
	
		if (log.isDebugEnabled()) {
			log.debug("***ObjectsData.getObjects called...");
		}
		// All handles go out in one request with the shared select set, rather than one request
		// per entry.
		DSObjectIterator objectsIt = this.session.getObjects(getDSHandles(this.entries), this.ss);
		if (objectsIt == null) {
			log.error("*****Object iterator is null.");
			throw new DSException(DSException.INVALID_DATA, "Object iterator is null.");
		}
		while(objectsIt.hasNext()) {
			DSObject obj = objectsIt.nextObject();
			// Null objects from the iterator are skipped, so the map can end up smaller than the
			// entry list.
			if (obj != null) {
				objectsMap.put(obj.getHandle(), obj);
			}
		}
		// An empty map aborts the whole chunk with INVALID_DATA, which getData rewraps.
		if (objectsMap.size() == 0) {
			throw new DSException(DSException.INVALID_DATA, "No object to process.");
		}
		objectsIt.close();
		objectsIt = null;
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.getObjects: done.");
		}
	}
	
 	// map has entry handle as key, with value being a Vector of its parent collection handles
    private void getParentCollections() throws DSException {
	
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData: getParentCollections called...");
		}
		long t0 = System.currentTimeMillis();
		Vector vlinks = null;
		// Link types come from classname, which was taken from the first entry only.
		String[] contlinks = getAllContainerLinkTypes(this.session, this.classname);
		// With no container link types the method returns at once and parentCollections stays
		// empty, so no entry gets "parents".
		if (contlinks == null || contlinks.length == 0) {
			vlinks = null;
		} else {
			vlinks = new Vector(Arrays.asList(contlinks));
		}
		if (vlinks == null) {
			return;
		}
		// Filter out draftContainment and nativeMessage if present
		ListIterator it = vlinks.listIterator();
		// Removal goes through the ListIterator, which keeps the iteration valid while the vector
		// shrinks.
		while (it.hasNext()) {
			String link = (String)it.next();
			if ( link.equals("nativeMessage") || link.equals("draftContainment") ) {
				it.remove();
			}
		}
		// One query covers every entry handle and all remaining link types.
		DSHandle[] hs = getDSHandles(this.entries);
		// Get sources for this bunch of objects based on links
		DSLinkIterator lit =
		this.session.getSourcesLinkPairs(
			hs,
			(String[])vlinks.toArray(new String[0]),
			true,
			null,
			DSSelectSet.NO_PROPERTIES);
		vlinks.clear();
		vlinks = null;
		arrayClear(hs);
		hs = null;
		long t1 = System.currentTimeMillis();

		// itmap maps each item's handle to its linked-object handles, which getParentAncestors
		// treats as parents; items with either handle null are ignored.
		if (lit != null && lit.size() != 0) {
			if (log.isDebugEnabled()) {
				log.debug("getParentCollections: saving data into map...");
			}
			Map itmap = new HashMap();
			while(lit.hasNext()) {
				DSLinkItem li = lit.nextObject();
				if (li.getHandle() == null || li.getLinkedObjectHandle() == null) {
					continue;
				}
				addToMap(itmap, li.getHandle(), li.getLinkedObjectHandle());
			} 
			lit.close();
			lit = null;

			if (log.isDebugEnabled()) {
				log.debug("getParentCollections: processing parents data...");
			}
			DSHandle[] handles = getDSHandles(this.entries);
			Vector addedlist = new Vector();
			// addedlist is cleared for each entry, so duplicate removal applies within one entry's
			// ancestors and not across entries.
			for (int i = 0; i < handles.length; i++) {
				DSHandle handle = handles[i];
				if (log.isDebugEnabled()) {
					log.debug("getParentCollections: getting parents for " + handle.toExternalForm() + "...");
				}
				addedlist.clear();
				// The entry's own handle is passed twice: once as the key to record under and once
				// as the start of the climb.
				getParentAncestors(handle, handle, itmap, addedlist);

				Vector vp = (Vector)this.parentCollections.get(handle);
				if (log.isDebugEnabled()) {
					log.debug("getParentCollections: handle = " + handle.toExternalForm() + ", parents = " + vp);
				}
			}
			long t2 = System.currentTimeMillis();
		
			if (log.isDebugEnabled() || timingOn() ) {
				log.info("getParentCollections: time to getSourcesLinkPairs = "+(t1-t0)+" ms., processing time = "+(t2-t1)+" ms.");
			}
			arrayClear(handles);
			addedlist.clear();
			addedlist = null;
			itmap.clear();
			itmap = null;
		}
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData: getParentCollections done.");
		}
	}

	private void getParentAncestors(DSHandle orighandle, DSHandle handle, Map itmap, Vector addedlist) throws DSException {
			
		// Recursion stops at any handle with no recorded parents in itmap.
		Vector vparents = (Vector)itmap.get(handle);
		if (vparents == null || vparents.size() == 0) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("getParentAncestors: child = "+handle.toExternalForm()+", number of parents = "+vparents.size());
		}
		for (int i = 0; i < vparents.size(); i++) {
			DSHandle parent = (DSHandle)vparents.elementAt(i);
			// Parents are compared by external form, and a parent already seen is not visited
			// again, so shared ancestors and cycles end the walk. Example: itmap A→[B,C], B→[D],
			// C→[D] gives parentCollections[A] = [B, D, C]; the second D is skipped.
			if (!addedlist.contains(parent.toExternalForm())) {
				addedlist.addElement(parent.toExternalForm());
			} else {
				continue;  // Already been added and therefore been processed
			}
			if (log.isDebugEnabled()) {
				log.debug("getParentAncestors: Appending to map: parent = "+parent.toExternalForm());
			}
			addToMap(this.parentCollections, orighandle, parent);
			getParentAncestors(orighandle, parent, itmap, addedlist);
		}
	}

	/* Logic in this method:
	 - use an existing xml rendition when there is one
	 - determine the detail to use for getting xml rendition
	 - otherwise prepare data for conversion when the conversion server accepts it
	*/
	private boolean getContents(DSObject obj, NXIndexEntry entry, boolean passedFilter) throws DSException {

		if (log.isDebugEnabled()) {
			log.debug("ObjectsData: getContents called...");
		}
		String handle = obj.getHandle().toString();
		// The cast sits outside the try, so a non-document object throws here and getAllInfo's
		// catch skips the entry.
		DSDocument docobj = (DSDocument)obj;
		String mimetype = null;
		try {
			// The mimetype is stored on the entry even when the entry is later dropped.
			mimetype = (String)docobj.get("content_type");
			entry.mimetype = mimetype;
			// "XDBXML" is the detail used unless a matched tuple stored its own rendition_detail.
			String detail = "XDBXML";

			// Only entries that passed a filter can be queued for conversion; the rest are kept
			// only when XML already exists.
			if (passedFilter) {
				DSVersion ver = getPreferredVersion(docobj);

				String rdetail = (String)entry.getData("rendition_detail");	
				if (rdetail != null && rdetail.length() != 0) {
					detail = rdetail;
				}
				if (log.isDebugEnabled()) {
					log.debug("ObjectsData.getContents: detail = "+detail);
				}
				// An XML rendition with the chosen detail on the preferred version is taken as is;
				// a rendition whose content elements are null drops the entry.
				DSRendition ren = ver.getRendition("text/xml", detail, DSSelectSet.NO_PROPERTIES, false, null);
				if (ren != null) {
					DSContentElement[] rces = ren.getContentElements();
					if (rces != null) {
						// Let us copy contentelements to entry.data
						if (log.isDebugEnabled()) {
							log.debug("ObjectsData.getContents: "+handle+" has xml rendition with detail; copying contentelements to entry.data...");
						}
						entry.addData("contentElements", rces);
						entry.hasxml = true;
						return true;
					} else {
						log.error("ObjectsData.getContents: Cannot get ContentElements for "+handle+". Skipping.");
						return false;
					}
				} else {
					// Now check if we can convert this object, if so we need to get its version and CEs
					if (log.isDebugEnabled()) {
						log.debug("ObjectsData.getContents: "+handle+" has no xml rendition, needs conversion...");
					}
					// When the server accepts the mimetype-to-text/xml request, the source content
					// elements and the version are stored and true is returned without setting
					// hasxml, so the entry goes to cvEntries. When it refuses, control falls
					// through to the generic XML search below.
					ConversionRequest cr = new ConversionRequest(mimetype, "text/xml", null, detail, null, null);
					if (this.cvsvc.canAccept(cr)) {
						// Let us copy contentelements to entry.data for conversion later
						DSContentElement[] sces = docobj.getContentElements();
						entry.addData("source_contentElements", sces);
						entry.addData("preferredVersion", ver);
						return true;
					}	
				}
			} 
			// Let's check if a non filter or non-matching document has a default rendition which is already XML
			if (log.isDebugEnabled()) {
				log.debug("ObjectsData.getContents: "+handle+": there was no filter OR it did not pass filtering. Getting any xml rendition...");
			}
			// A document that is itself text/xml supplies its own content elements; a null
			// mimetype throws here and the catch returns false.
			if (mimetype.equals("text/xml")) {
				DSContentElement[] ces = docobj.getContentElements();
				if (ces != null) {
					// Let us copy contentelements to entry.data
					if (log.isDebugEnabled()) {
						log.debug("ObjectsData.getContents: "+handle+"'s preferred rendition is xml, copying contentelements to entry.data...");
					}
					entry.addData("contentElements", ces);
					entry.hasxml = true;
					return true;
				} else {
					log.error("ObjectsData.getContents: Cannot get ContentElements for "+handle+". Skipping.");
					return false;
				}
			}
			// Now look for an xml rendition of the preferred version
			DSVersion ver = getPreferredVersion(docobj);
			DSRendition ren = null;
			// First check if there is an xml rendition with the detail
			// Otherwise, take any xml rendition
			ren = ver.getRendition("text/xml", detail, DSSelectSet.NO_PROPERTIES, false, null);
			if (ren == null) {
				ren = ver.getRendition("text/xml", DSSelectSet.NO_PROPERTIES);
			}
			if (ren != null) {
				DSContentElement[] rces = ren.getContentElements();
				if (rces != null) {
					// Let us copy contentelements to entry.data
					if (log.isDebugEnabled()) {
						log.debug("ObjectsData.getContents: "+handle+" has xml rendition; copying contentelements to entry.data...");
					}
					entry.addData("contentElements", rces);
					entry.hasxml = true;
					return true;
				} else {
					log.error("ObjectsData.getContents: Cannot get ContentElements for "+handle+". Skipping.");
					return false;
				}
			}
			// There is no xml rendition
			if (log.isDebugEnabled()) {
				log.debug("ObjectsData.getContents: No xml rendition, returning false.");
			}
			// Reached when no XML source was found; the entry is filtered out.
			return false;
		} catch (Exception e) {
			// Any failure in the lookups becomes a false result, so the entry is dropped and the
			// rest of the batch continues.
			log.error("Error getting content for "+handle+": "+e.getMessage()+". Skipping.");
			return false;
		}
	}

	private DSSelectSet getSelectSet() throws DSException {

		// content_type is always fetched for getContents; each rendition tuple's property is added
		// so that applyRendFilter can compare values. Collection tuples need no properties.
		DSSelectSet selset = new DSSelectSet();
		selset.add("content_type");
		if (this.rendTuples != null) {
			for (int i = 0; i < this.rendTuples.length; i++) {
				if (this.rendTuples[i].propertyName != null) {
					selset.add(this.rendTuples[i].propertyName);
				}
			}
		}
		return selset;
	}

	private void appendStringToMap(Map map, DSHandle handle, String text) {

		// Joins onto the existing value with ", ". Example: a stored "a" plus "b" gives "a, b"; a
		// missing or empty stored value gives just the new text.
		if (map == null || handle == null) {
			return;
		}
		String current = null;
		if (map.containsKey(handle)) {
			current = (String)map.get(handle);
		} 
		String newstr = (current == null || current.length() == 0) ? text: current + ", " + text;
		map.put(handle, newstr);
	}

	private void addToMap(Map map, Object key, Object value) {
		// Each key holds a Vector in insertion order, and a value already present (by equals) is
		// not added again.
		if (!map.containsKey(key)) {
			map.put(key, new Vector(1));
		}
		Vector vval = (Vector) map.get(key);
		if (!vval.contains(value)) {
			vval.addElement(value);
		}
		map.put(key, vval);
	}

	private DSHandle[] getDSHandles(Vector ents) {

		// Returns null for an empty vector; otherwise the handles come back in entry order.
		if (ents == null || ents.size() == 0) {
			return null;
		} else {
			Vector hs = new Vector(ents.size());
			for (int i = 0; i < ents.size(); i++) {
				hs.addElement(((NXIndexEntry)ents.elementAt(i)).dshandle);
			}
			return (DSHandle[])hs.toArray(new DSHandle[0]);
		}
	}

	public static String getPropVal(Object raw) {
		// Gives the string that is indexed, or null when there is nothing to store; types not
		// listed below (for example Long or Double) also give null.
		if (raw == null) {
			return null;
		}
		String val = null;
		if (raw instanceof String) {
			val = (String) raw;
		} else if (raw instanceof String[]) {
			// Empty elements are left out and the trailing ", " is cut. Example: {"a","","b"}
			// gives "a, b", while an array of only empty strings gives null.
			String[] multi = (String[]) raw;
			if (multi.length == 0) {
				return null;
			}
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < multi.length; i++) {
				if (multi[i] != null && multi[i].length() != 0) {
					buf.append(multi[i] + ", ");
				}
			}
			String str = buf.toString();
			val = (str.length() != 0) ? str.substring(0, str.length() - 2) : null;
		} else if (raw instanceof Integer) {
			val = ((Integer) raw).toString();
		} else if (raw instanceof Boolean) {
			val = ((Boolean) raw).toString();
		} else if (raw instanceof Float) {
			val = ((Float) raw).toString();
		} else if (raw instanceof Date) {
			// Dates are formatted in the JVM's default time zone, for example "03-07-2021
			// 14:05:00".
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			val = sdf.format((Date) raw);
		} else if (raw instanceof Collection) {
			Collection coll = (Collection) raw;
			Iterator it = coll.iterator();
			StringBuffer sb = new StringBuffer();
			while (it.hasNext()) {
				// Each element is cast to String, so a non-String element throws and doProps's
				// caller skips the entry.
				sb.append((String) it.next());
				sb.append(", ");
			}
			// Example: ["x"] builds "x, " (length 3) and gives "x"; an empty collection or [""]
			// (length 2 or less) gives null.
			val = (sb.length() > 2) ? sb.substring(0, sb.length() - 2) : null;
		} else {
			val = null;
		}
		return val;
	}

    private String[] getAllContainerLinkTypes(DSSession dssession, String className) throws DSException {
        
        //These collections will hold container link types
        HashSet finalLinkTypes = new HashSet();
        // finalLinkTypes collects every type found; newLinkTypes holds the current frontier that
        // getClassParentLinkTypes grows outward from.
        HashSet newLinkTypes = new HashSet();

		// Add all version link types to link query
        if (className.equals("Version")) {
            // Versions are reached through these link types, and after that the class is handled
            // as Document.
            String linkType1 = "version";
            finalLinkTypes.add(linkType1);
            newLinkTypes.add(linkType1);

            String linkType2 = "draftVersion";
            finalLinkTypes.add(linkType2);
            newLinkTypes.add(linkType2);
            className = "Document";        
        }
		// Add annotations to weblogs and weblog entries to pull in correct parents
		if (className.equals("WeblogEntry") || className.equals("Weblog")) {
            // Annotation links are added for weblogs and weblog entries so that their parents are
            // picked up.
            String linkType = "annotation";
            finalLinkTypes.add(linkType);
            newLinkTypes.add(linkType);
        }
 
        //We need to get class for this object, since we only use its handle
        String[] classLinkSources = dssession.getDSClass(className).getContainerDestinationFor();
        // When the class is a destination for no container link, no expansion runs and only the
        // special types above are returned.
        if (classLinkSources != null && classLinkSources.length > 0) {
            for (int i = 0; i < classLinkSources.length; i++) {
                finalLinkTypes.add(classLinkSources[i]);
                newLinkTypes.add(classLinkSources[i]);
            }
            getClassParentLinkTypes(dssession, newLinkTypes, finalLinkTypes);
        }
        
        newLinkTypes.clear();
        newLinkTypes = null;
        
        // Result order follows HashSet iteration, not insertion order.
        return (String[])  finalLinkTypes.toArray(new String[finalLinkTypes.size()]);
    }

    private void getClassParentLinkTypes(DSSession dssession, HashSet newLinkTypes, HashSet finalLinkTypes) throws DSException{

        // Collects link types seen for the first time in this round; they become the next
        // frontier.
        HashSet newerLinkTypes = new HashSet();
        // Scans every class in the session on each round, so the cost grows with the number of
        // classes times the number of rounds.
        DSClass[] classes = dssession.getDSClasses();
        for (int i = 0; i < classes.length; i++) {
            classes[i].getName();
            //getContainerSourceFor() holds the names of the link types
            //this class can be a source for
            String[] canBeSourceFor = classes[i].getContainerSourceFor();
            // A class that can be the source of a frontier link type can contain the object, so
            // the ways that class itself can be contained are added too.
            if (canBeSourceFor != null && canBeSourceFor.length > 0) {
                for (int j = 0; j < canBeSourceFor.length; j++) {
                if (newLinkTypes.contains(canBeSourceFor[j])) {
                    String[] canBeDestinationFor = classes[i].getContainerDestinationFor();
                    if (canBeDestinationFor != null && canBeDestinationFor.length > 0) {
                        for (int k = 0; k < canBeDestinationFor.length; k++) {
                            // add returns false for a known type, so only new types reach the next
                            // round, which keeps the recursion finite.
                            if (finalLinkTypes.add(canBeDestinationFor[k])) {
                                newerLinkTypes.add(canBeDestinationFor[k]);
                            }
                        }
                    }
                    }
                }
            }
        }
        
        //analyse the newly found link types
        if (newerLinkTypes.size() > 0) {
            // Example: if Document is a destination of "containment" and the containing class is
            // also a destination only of "containment", nothing new is found and the recursion
            // ends after one round.
            getClassParentLinkTypes(dssession, newerLinkTypes, finalLinkTypes);
        }
        
        //don't need this anymore
        newerLinkTypes.clear();
        newerLinkTypes = null;
        return;
    }

	private void getPreferredVersions() throws DSException {
		
		// Uses only the handles that getObjects actually returned, not the full entry list.
		DSHandle[] dshandles = (DSHandle[]) objectsMap.keySet().toArray(new DSHandle[0]);		
		// One batched query for the preferredVersion links of every object replaces a call per
		// document.
		DSLinkIterator lit = this.session.getDestinationsLinkPairs(dshandles, new String[]{"preferredVersion"},1,null,DSSelectSet.NO_PROPERTIES);
		// A null iterator leaves versionsMap empty, and getPreferredVersion then fetches each
		// version on demand.
		if (lit != null) {
			while (lit.hasNext()) {
				DSLinkItem item = lit.nextObject();
				if (item.getHandle() == null || item.getLinkedObject() == null) {
					continue;
				} 
				// The linked object is stored under the document handle and later cast to
				// DSVersion.
				this.versionsMap.put(item.getHandle(), item.getLinkedObject());
			}
			lit.close();
		}
		arrayClear(dshandles);
	}

	private DSVersion getPreferredVersion(DSDocument doc) throws DSException {
	
		DSVersion ver = null;	

		// A hit in the prefetched map avoids a separate server call for this document.
		if (this.versionsMap != null && this.versionsMap.size() != 0) {
			ver = (DSVersion)this.versionsMap.get(doc.getHandle());	
		}
		// A document missing from the prefetch, or a map that is empty or already cleared, falls
		// back to a direct query.
		if (ver == null) {
			ver = doc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
		}
		return ver;
	}

	private void arrayClear(Object[] array) {
		// Only the array slots are nulled; the referenced objects are unchanged.
		if (array != null && array.length != 0) {
			for (int i = 0; i < array.length; i++) {
				array[i] = null;
			}
		}
	}

	// Returns true if an entry passes any applicable filter: rendition detail or collection handle
	// Returns false otherwise. 
	// First, matching is done with rendition details filter. If entry matched on that set, it stops matching there
	// If no rendition match, then goes on with matching collection filter. If matched on that set, it stops matching there
	private boolean applyFilter(NXIndexEntry entry) {
		
		// With no tuples of either kind no entry passes, so every entry goes through getContents's
		// generic XML search.
		if ( (this.collTuples == null || this.collTuples.length == 0) && (this.rendTuples == null || this.rendTuples.length == 0) ) {
			return false;
		}
		// The rendition filter is tried first; the collection filter runs only when no rendition
		// tuple matches.
		if ( (this.rendTuples != null && this.rendTuples.length != 0) ) {
			if (applyRendFilter(entry)) {
				return true;
			}
		}		
		if ( (this.collTuples != null && this.collTuples.length != 0) ) {
			if (applyCollFilter(entry)) {
				return true;
			}
		}
		return false;
	}

	// Returns true if an entry passes propertyname - propertyvalue filter, false otherwise
	private boolean applyRendFilter(NXIndexEntry entry) {

		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.applyRendFilter called...");
		}
		// Tuples are checked in config order and the first match wins, setting the rendition
		// detail and keepConversion.
		for (int i = 0; i < this.rendTuples.length; i++) {
		
			// A tuple with no property name is logged and skipped rather than failing the entry.
			if (this.rendTuples[i].propertyName == null || this.rendTuples[i].propertyName.length() == 0) {
				log.error("ObjectsData.applyRendFilter: Filter property name is null. Skipping.");
				continue; 
			}	
			if (log.isDebugEnabled()) {
				log.debug("ObjectsData.applyRendFilter: filtering for propname = "+this.rendTuples[i].propertyName+" and value = "+this.rendTuples[i].propertyValue);
			}
			String entryval = (String)entry.getData(this.rendTuples[i].propertyName);
			// Matches when both the entry value and the tuple value are absent or empty, or when
			// the strings are equal. Example: tuple (status, "final") matches an entry whose
			// status is "final", and tuple (status, "") matches an entry with no status.
			if ( 	((entryval == null || entryval.length() == 0) && 
					 (this.rendTuples[i].propertyValue == null || this.rendTuples[i].propertyValue.length() == 0)) ||
			 		(entryval != null && entryval.equals(this.rendTuples[i].propertyValue)) ) {

				if (log.isDebugEnabled()) {
					log.debug("ObjectsData.applyRendFilter: found a match on "+entry.dshandle.toString()+", propname = "+this.rendTuples[i].propertyName+" and propval = "+entryval);
				}
				// An empty tuple detail leaves "rendition_detail" unset, so getContents keeps
				// "XDBXML".
				if (this.rendTuples[i].rendition_detail != null && this.rendTuples[i].rendition_detail.length() != 0) {
					entry.addData("rendition_detail", this.rendTuples[i].rendition_detail);
				}
				entry.keepConversion = this.rendTuples[i].keepConversion;
				return true;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.applyRendFilter did not find a match. Returning false.");
		}
		return false;
	}

	// Returns true if an entry's parent handle matches the collection handle in the tuple, false otherwise
	private boolean applyCollFilter(NXIndexEntry entry) {

		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.applyCollFilter called...");
		}
		// The ancestors include indirect ones, so a document deep in subcollections matches a
		// tuple that names a collection higher up.
		Vector parents = (Vector)entry.getData("parents");
		if (parents == null || parents.size() == 0) {
			if (log.isDebugEnabled()) {
				log.debug("ObjectsData.applyCollFilter: Parents of entry is null; returning false.");
			}
			return false;
		}
		// Tuples are taken in config order and parents in stored order; the first tuple with a
		// match sets the detail and keepConversion.
		for (int i = 0; i < this.collTuples.length; i++) {
			String coll = this.collTuples[i].collectionHandleString;
			if (coll == null || coll.length() == 0) { continue; }	
			if (log.isDebugEnabled()) {
				log.debug("ObjectsData.applyCollFilter: filtering for collection handle = "+coll);
			}
			for (int j = 0; j < parents.size(); j++) {
				DSHandle ph = (DSHandle)parents.elementAt(j);
				// Compares the tuple string with the parent handle's toString, not with its
				// external form.
				if (coll.equals(ph.toString())) {
					if (log.isDebugEnabled()) {
						log.debug("ObjectsData.applyCollFilter: found a match on "+entry.dshandle.toString()+", " +" parent = "+coll);
					}
					if (this.collTuples[i].rendition_detail != null && this.collTuples[i].rendition_detail.length() != 0) {
						entry.addData("rendition_detail", this.collTuples[i].rendition_detail);
					}
					entry.keepConversion = this.collTuples[i].keepConversion;
					return true;
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ObjectsData.applyCollFilter did not find a match. Returning false.");
		}
		return false;
	}

	private boolean timingOn() {
		// Read from config on every call, not cached.
		return this.svc.getConfig().isEnabled("timing");
	}

	// To print handle array in readable form
	public String getStringHandles(Vector handles) {

		// Returns null for a null or empty vector; otherwise external forms joined by ", ", for
		// example "h1, h2" for two handles.
		if (handles == null || handles.size() == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < handles.size(); i++) {
			sb.append(((DSHandle)handles.elementAt(i)).toExternalForm());
			// The separator goes only between items, so there is no trailing ", ".
			if (i+1 < handles.size()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
