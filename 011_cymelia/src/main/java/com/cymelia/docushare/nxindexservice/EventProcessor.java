package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSLinkDesc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class EventProcessor
{
	private static DSLogger log = DSLogger.getInstance(EventProcessor.class);
	private static Map indexableLinks = null;
	
	/**
	 * Parse event objects.  
	 * Return the index entries that need to be processed due to changes
	 * found in the event object, or null if there are none.
	 * @param sess Active DSSession
	 * @param event DSEventObj event to parse
	 * @param reconcile_type for class change events: 1 indexes the new handle, 2 removes the old handle
	 */
	public static Vector getEventEntries(DSSession sess, DSEventObj event, int reconcile_type) throws DSException
	{
		// Every branch returns null rather than an empty vector when nothing needs indexing, so
		// callers must check for null.
		Vector entries = new Vector(); // holds NXIndexEntry objects
		
		/**
		 * DSObjectEvent cases:
		 * 1. The object is a document that has been updated.
		 * 2. There is a new Version on the document - update the parent
		 */
		if (event instanceof DSObjectEvent)
		{
			DSObjectEvent e = (DSObjectEvent)event;
			if ((e.getType() != DSEventObj.OBJECT_PROP_CHANGED) && (e.getType() != DSEventObj.OBJECT_CREATED)&&(e.getType() != DSEventObj.OBJECT_ACL_CHANGED)
			){
				entries = null;
				return null;
			}
			boolean createflag = false;
			// The flag is passed into each Document entry, so only a created event marks its
			// entries with true.
			if (e.getType() == DSEventObj.OBJECT_CREATED){
				createflag = true;
			}
			if (log.isDebugEnabled()) log.debug("getEventEntries: received OBJECT_PROP_CHANGED/CREATED event.");
			DSHandle[] obchandles = e.getObjectHandles(); 
			if ((obchandles == null)  ||  (obchandles.length == 0)){
				return null;
			}

			// This copy is never read; the loop works on the raw array.
			Vector objhandles = new Vector(Arrays.asList(obchandles));
			
			for (int i=0; i<obchandles.length; i++)	{
				if (obchandles[i] == null)	continue;
				DSHandle h = obchandles[i];
				if (sess.isTypeOf(h.getClassName(), "Document")){
					// It's a Document.
					NXIndexEntry me = new NXIndexEntry(h, createflag);
					entries.addElement(me); 
				}
				// check for new Version
				else if (h.getClassName().equals("Version")){
					// Only a Version in the first slot of a creation event updates its parent, and
					// only the first event info is read for that parent.
					if ((i == 0)&&(createflag == true)){
						// get object Parent of to pass to indexing service.
						 DSEventObjectInfo[] objinfos = e.getEventObjectInfo();
						 DSHandle parent = null;
						 // The parent is assigned inside the condition, so a null info array, a
						 // null first entry or a null parent all add nothing.
						 if ((objinfos != null) && (objinfos[0] != null) && (parent = objinfos[0].getParent()) != null){
							NXIndexEntry  ve = new NXIndexEntry(parent, false); // to "update" the parent
							entries.addElement(ve);
						}
					}
				}
				}
			if (entries.size() == 0)
				return null;
			return entries;
		}
		/**
		 * DSDocumentEvent   
		 * Check if containing document needs to be re-indexed
		 */
		else if (event instanceof DSDocumentEvent)
		{
			DSDocumentEvent e = (DSDocumentEvent)event;
			if (log.isDebugEnabled()) log.debug("getEventEntries: received DSDocumentEvent.");
			DSHandle h = e.getDocumentHandle();
			// The handle is not type-checked or null-checked here, so every document event always
			// produces exactly one entry.
			NXIndexEntry ve = new NXIndexEntry(h, false);
			entries.addElement(ve);
			return entries;
		}
		/**
		 * DSLinkEvent
		 */
		else if (event instanceof DSLinkEvent) {
			DSLinkEvent e = (DSLinkEvent)event;
			if (log.isDebugEnabled()) log.debug("getEventEntries: received DSLinkEvent.");
			if (log.isDebugEnabled()) log.debug("getEventEntries: event = " + e.toString());

			String[] types = e.getLinkTypes();
			DSHandle[] dhandles = e.getDestinationHandles();
			DSHandle[] shandles = e.getSourceHandles();

			/**
			 * Validity checks
			 **/
			if ((types == null) || (dhandles == null) || (shandles == null)) {
				log.error("Invalid DSLinkEvent.");
				return null;
			}


			for (int i=0; i<types.length; i++)	{
				/**
				 * Cases:
				 * 1. Link is indexable.
				 * 2. Link is containment.
				 */
				
				/**
				 * 1. An indexable link between a document and another object has been
				 * added or removed. Add the source document to the list to be indexed.
				 */
				if (isIndexableLink(sess, types[i])) {
					// The index is checked against the source array before its length is, so a
					// source array shorter than the types array throws rather than being skipped.
					if ((shandles[i]!= null) && (shandles.length!=0)) {
						if (sess.isTypeOf(shandles[i].getClassName(), "Document")) {
							NXIndexEntry ve = new NXIndexEntry(shandles[i], false);
		                    entries.addElement(ve);
						}
					}
				} // end if isIndexablelink
				
				/**
				 * 2. Containment link has changed.
				 */
				else 	if (types[i].equals("containment")) {
					/**
					 * If the destination is a document, put it on the list to be indexed.
					 * For a document or collection, also put its contained documents
					 * onto the list.
					 */
					if (log.isDebugEnabled()) log.debug("getEventEntries: containment link changed.");
					// A destination that is a Document is indexed itself and then walked, while a
					// Collection is only walked for its contents.
					if (sess.isTypeOf(dhandles[i].getClassName(), "Document") ||
						sess.isTypeOf(dhandles[i].getClassName(), "Collection")) {
						
						// It's a Document.
						if (sess.isTypeOf(dhandles[i].getClassName(), "Document")){
							NXIndexEntry ve = new NXIndexEntry(dhandles[i], false);
							entries.addElement(ve);
							
							// add destination object's children.
							DSObject obj = sess.getObject(dhandles[i], DSSelectSet.NO_PROPERTIES);
							includeChildren(sess, obj, entries);
						}
						else // it's a Collection
						if (sess.isTypeOf(dhandles[i].getClassName(), "Collection")) {
							// include children of collection for indexing.
							DSObject obj = sess.getObject(dhandles[i], DSSelectSet.NO_PROPERTIES);
							includeChildren(sess, obj, entries);
						} // end if Collection
						
					} // end if document or collection
					
				} // end if containment
				
				
			} // end for i < types

			// done with all types in this event.
			if (entries.size() == 0) {
				entries = null;
				return null;
			}
			else return entries;		
			
		} // end DSLinkEvent


		
		/**
		 * DSDeleteEvent
		 */
		else if (event instanceof DSDeleteEvent)
		{
			DSDeleteEvent de = (DSDeleteEvent)event;
			if (log.isDebugEnabled()) log.debug("getEventEntries: received DSDeleteEvent.");
			if (event.getType() == DSEventObj.OBJECT_EXPUNGED)
			{
				if (log.isDebugEnabled()) log.debug("getEventEntries: received OBJECT_EXPUNGED event.");
				DSDeletedObjectEventInfo[] dinfo = de.getDeleteObjectInfo();
				if ((dinfo == null) || (dinfo.length==0)){
					if (log.isDebugEnabled()) log.debug("getEventEntries: No delete info. Returning null.");
					return null;
				}
				if (log.isDebugEnabled()) log.debug("getEventEntries: Delete info length = " + dinfo.length);
				for (int i=0; i<dinfo.length; i++){
					DSHandle h = dinfo[i].getHandle();
					if (dinfo[i].getExpungedOnlyDeleted()){
						if (log.isDebugEnabled()) log.debug("getEventEntries: Expunging a deleted object, " +
														h.toExternalForm() +
														". Skipping.");
						continue;
					}
					if (sess.isTypeOf(h.getClassName(), "Document")){
						// True is passed here for documents removed by delete or expunge, the same
						// flag that marks creation in the object event branch.
						NXIndexEntry ve = new NXIndexEntry(h, true);
						entries.addElement(ve);
					}
				}
			}
			else{
				DSHandle[] handles = de.getObjectHandles();
				if ((handles == null)  ||  (handles.length == 0)){
					return null;
				}
				for (int i=0; i<handles.length; i++)	{
					if (handles[i] == null)	continue;
					DSHandle h = handles[i];
					if (sess.isTypeOf(h.getClassName(), "Document")){
						// It's a Document, remove it from search engine.
						NXIndexEntry ve = new NXIndexEntry(h, true);
						entries.addElement(ve);
					}
				}
			}
			if (entries.size()==0){
				entries = null;
				return null;
			}
			else
				return entries;
		}

		/**
		 * DSClassChangeEvent
		 */
		else if (event instanceof DSClassChangeEvent){
			DSClassChangeEvent dce = (DSClassChangeEvent)event;
			// Type 1 indexes the new handle and type 2 builds an entry for the old handle; any
			// other value yields null.
			if (reconcile_type == 1){
				DSHandle newHandle = dce.getNewHandle();
				if ((newHandle != null) && (sess.isTypeOf(newHandle.getClassName(), "Document"))){
					NXIndexEntry ve = new NXIndexEntry(newHandle, true);
					entries.addElement(ve);
				}
			}
			else if (reconcile_type == 2){
				DSHandle oldHandle = dce.getOldHandle();
				if ((oldHandle != null) && (sess.isTypeOf(oldHandle.getClassName(), "Document"))){
					// This uses the one-argument constructor, unlike the other branches, which
					// pass a flag.
					NXIndexEntry ve = new NXIndexEntry(oldHandle);
					entries.addElement(ve);
				}
			}
			if (entries.size() == 0) return null;
			else return entries;
		}
		
		else	{ 
			entries = null;
			return null;
		}
	}

	/**
	 * Add a collection or subscription's children to the list.
	 *
	 */
	private static void includeChildren(DSSession sess, DSObject obj, Vector entries){
		if ((obj == null) || (entries == null))
			return;
		// Documents have no children to include.
		if (obj instanceof DSDocument)
			return;

		try {
			DSClass cls = obj.getDSClass();
			String[] slinks = cls.getContainerSourceFor();		
			if ((slinks == null) || (slinks.length == 0))
				return;

			
			Vector vslinks = new Vector(Arrays.asList(slinks));
			    // These two link types are dropped so drafts and native messages are not walked as
			    // children. If nothing remains, the call returns without a destinations query.
			    if (vslinks.contains("draftContainment")) {
			    	vslinks.remove("draftContainment");
			    }
			    if (vslinks.contains("nativeMessage")) {
			    	vslinks.remove("nativeMessage");
			    }
			    if (vslinks.size() == 0)
			    	return;
			

			slinks = (String[])vslinks.toArray(new String[0]);

			// get all the objects that this collection contains.	
			DSObjectIterator oit = obj.getDestinations(slinks, 1, DSSelectSet.NO_PROPERTIES);

			if ((oit == null) || (oit.size() == 0)){
				return;
			}

			// go through every accessible document or collection in obj.
			while (oit.hasNext()){
				DSObject lobj = oit.nextObject();
				if (lobj == null)
					continue;

				DSHandle handle = lobj.getHandle();

				if (sess.isTypeOf(handle.getClassName(), "Document")){
					// add lobj only if it is not already in the vector.
					NXIndexEntry ve = new NXIndexEntry(lobj.getHandle(), false);
					// Deduplication relies on NXIndexEntry equality. A document reached by two
					// paths is added and descended into only once, which also stops cycles through
					// documents.
					if (!entries.contains(ve)){
						if (log.isDebugEnabled())log.debug("includeChildren: Adding " + lobj.getHandle().toExternalForm() + " to entries.");
						entries.addElement(ve);
						// Since only add this item in entries if it's not already there, 
						// must recursively process nested collections here;
						// otherwise, won't get objects lower in hierarchy for reindex.
						includeChildren(sess, lobj, entries);
					}
				}
				else // object is a collection
					if (sess.isTypeOf(handle.getClassName(), "Collection")){
						// Collections are not recorded in the entries, so the recursion has no
						// visited check for them, and a collection that contains itself would
						// recurse without end.
						includeChildren(sess, lobj, entries);
					}
			}
		}
		catch (Exception oe){
			log.error("includeChildren: Error getting children objects: " + oe.getMessage());
		}
	}

	/**
	 * Builds a map from link type to its indexable property names.
	 * If a link has at least one indexable property, then it's indexable.
	 */
	private static synchronized Map getIndexableLinks(DSSession sess) throws DSException {
		/**
		 * Create the map on the very first invocation.
		 */
		if (indexableLinks == null) {
			// Synchronized so two first callers do not both build the map, but isIndexableLink
			// reads the field without the lock.
			indexableLinks = new HashMap();
		}
		else {
			// make sure all members are removed just to make sure.
			indexableLinks.clear();
		}
		
		try {
			DSLinkDesc[] descs = sess.getLinkDescs();
			for (int i=0; i<descs.length; i++) {
				DSLinkDesc d = descs[i];
				
				// Is this link indexable?
				String[] props = d.getIndexablePropNames();
				
				// If the link has indexable properties, then it itself 
				// is indexable
				if ((props == null) || (props.length == 0)) {
					continue;
				}
				else {
					indexableLinks.put(d.getType(), props);
				}
			}
			return indexableLinks;
		}
		catch (Exception e) {
			log.error("getIndexableLinks exception: " + e.getMessage());
			indexableLinks = null;
			// Stop processing the link - something's wrong.
			throw new DSException(DSException.CAUGHT_EXCEPTION, "getIndexableLinks exception: " + e.getMessage());
		}
	}
		
	private static boolean isIndexableLink(DSSession sess, String linkType) throws DSException {
		// The map is built once, on first use, and after that this never reloads it, so link types
		// whose indexable properties change later are not seen until the process restarts.
		if (indexableLinks == null) getIndexableLinks(sess);
		return indexableLinks.containsKey(linkType);
	}

}
