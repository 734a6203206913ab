/*
 * Turns repository events into lists of JobEntry work items for the indexer, and reacts to schema
 * and configuration events. getEventEntries dispatches on the event's runtime class. Object
 * create, property and ACL events, document events, link events (also when wrapped in a custom
 * event), delete events and class-change events each produce a Vector of JobEntry objects, or null
 * when nothing needs doing. Large descendant trees and long delete lists go to the EventBlock as
 * separate jobs, threads or moved events instead of being returned. processOtherEvent handles
 * license configuration events and class schema changes, and requests a full reindex when old
 * class definitions are missing or menu items are removed or relabelled.
 */
package com.cymelia.docushare.index.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSCachedTreeIterator;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds only static methods and one shared logger, so it keeps no per-event state; every call
 * works only from its parameters, the session, the EventBlock and the IndexUtil and
 * IndexServerConfig singletons.
 */
public class EventProcessor {
    
    /**
     * Debug messages throughout are built only after an isDebugEnabled check, so the string
     * concatenation costs nothing unless debug logging is on; info and error messages are always
     * built.
     */
    static Logger cat = Logger.getLogger(EventProcessor.class); 
    
    /**
     * Returns the JobEntry list for one event, or null when the event yields nothing. For delete
     * events, type picks whether full chunks go to the index queue (1) or the delete queue (any
     * other value). For class-change events, type picks whether the new handle is indexed (1) or
     * the old handle is queued (2). blk receives the chunks, threads and moved events that bypass
     * the returned list. DSException from repository lookups propagates to the caller.
     */
    public static Vector getEventEntries(EventBlock blk, DSSession session, 
                                        DSEventObj event, int type)
        throws DSException
    {
        long t0 = System.currentTimeMillis();
        long t1 = 0, t2 = 0, t3 = 0, t4 = 0;
        
        // The one list built for this event; it is the Vector returned, or null is returned in its
        // place when it ends up empty.
        Vector entries = new Vector();
        
        if (event instanceof DSObjectEvent) {
            
            DSObjectEvent oe = (DSObjectEvent) event;
            // Only creation, property change and ACL change produce entries; any other object
            // event type skips this block and reaches the empty-list return below, giving null.
            if (oe.getType() == DSEventObj.OBJECT_PROP_CHANGED || 
                oe.getType() == DSEventObj.OBJECT_CREATED ||
                oe.getType() == DSEventObj.OBJECT_ACL_CHANGED) {
                // createflag controls two things: whether event data is copied into the new
                // entries, and whether a created Version counts as created alongside its Document.
                boolean createflag = (oe.getType() == DSEventObj.OBJECT_CREATED);
                if (cat.isDebugEnabled()) {
                    cat.debug("getEventEntries: received OBJECT_PROP_CHANGED/CREATED event.");
                }
                DSHandle[] handles = oe.getObjectHandles();
                DSEventObjectInfo[] objinfos = oe.getEventObjectInfo();
                // The handle and info arrays are read in parallel by the same index below, so both
                // must be present; a missing or empty array means there is nothing to process and
                // null is returned at once.
                if (handles == null || handles.length == 0 || 
                   objinfos == null || objinfos.length == 0) {
                    return null;
                }
                
                if (cat.isDebugEnabled()) {
                    cat.debug("EventProcessor.getEventEntries: number of object infos = " + handles.length);
                }
                
                // First pass: collects the distinct base class names of all handles in this event,
                // so the Version branch can tell whether the parent Document arrived in the same
                // event. For example, if getBaseClassName reports Document for one handle and
                // Version for another, vhlist holds both names once each.
                Vector vhlist = new Vector();
                for (int i = 0; i < handles.length; i++) {
                    String cls = IndexUtil.getIndexUtil().getBaseClassName(session, handles[i]);
                    if (!vhlist.contains(cls)) {
                        vhlist.addElement(cls);
                    }
                }
                
                // Second pass: each non-null handle is turned into zero or more entries, depending
                // on its class, the event type and the indexAllVersions setting.
                for (int i = 0; i < handles.length; i++) {
                    if (handles[i] != null) {
                        if (handles[i].getClassName().equals("Rendition")) {
                            // Ignore rendition.
                            continue; 
                        }
                        // Holds the hasSearchableProp result. 0 skips the object, 2 later triggers
                        // a deleted-property lookup for documents, and any other nonzero value
                        // just indexes it. For create and ACL events it stays 0 and nothing is
                        // skipped.
                        int ipropchange = 0;
                        // if prop has changed, determine if any of the changed props are searchable
                        if (oe.getType() == DSEventObj.OBJECT_PROP_CHANGED) {
                            String[] chprops = oe.getPropertyNames();
                            ipropchange = IndexUtil.getIndexUtil().hasSearchableProp(session, handles[i], chprops);
                            if (ipropchange == 0) {
                                // No searchable properties were changed for this object - skip
                                continue; // skip this object
                            }
                        }
                        
                        // Version handles take one of three routes: created in the same event as a
                        // Document, created without a Document in the event, or changed after
                        // creation.
                        if (handles[i].getClassName().equals("Version")) {
                            // Created together with a Document: a version gets its own entry only
                            // when indexAllVersions is on and it is not the preferred version; a
                            // preferred version gets no entry here.
                            if (createflag && vhlist.contains("Document")) {
                                if (IndexServerConfig.isEnabled("indexAllVersions")) {
                                    if (!IndexUtil.getIndexUtil().isPreferredVersion(session, handles[i])) {
                                        if (cat.isDebugEnabled()) {
                                            cat.debug("getEventEntries: adding " + handles[i].toString() +
                                                    " to entries.");
                                        }
                                        // createflag is always true in this branch, so the entry
                                        // is built as created and the event data for this handle
                                        // is copied into it.
                                        JobEntry ve = new JobEntry(handles[i], createflag, false);
                                        if (createflag) {
                                            getEventData(ve, objinfos[i]); 
                                        }
                                        entries.addElement(ve);
                                    }
                                }
                            } else if (createflag && !vhlist.contains("Document")) {
                                // Version has been created without its parent document. Need 
                                // to do a getObject to find its parent document and set addVersion 
                                // flag to true. Note that you'd have to do getObject regardless 
                                // of whether IndexAllVersion is enabled. (If you don't do it, 
                                // index summary props would not be updated for the parent document.)
                                DSHandle parent = objinfos[i].getParent();
                                // When the event info carries no parent, the version is fetched
                                // without properties and its document handle is used. If either
                                // fetch returns null, parent stays null and no entry is added.
                                if (parent == null) {
                                    t2 = System.currentTimeMillis();
                                    DSVersion verobj = (DSVersion) session.getObject(handles[i], DSSelectSet.NO_PROPERTIES);
                                    t3 = System.currentTimeMillis();
                                    DSDocument doc = null;
                                    if (verobj != null) {
                                        doc = verobj.getDocument(DSSelectSet.NO_PROPERTIES);
                                        t4 = System.currentTimeMillis();
                                        parent = (doc != null) ? doc.getHandle() : null;
                                    }
                                }
                                if (cat.isDebugEnabled()) {
                                    cat.debug("getEventEntries: version object's parent document = " + parent);
                                }
                                if (parent != null) {
                                    if (cat.isDebugEnabled()) {
                                        cat.debug("getEventEntries: adding " + parent.toString() +
                                            " to entries.");
                                    }
                                    // The parent Document, not the Version, becomes the entry. Its
                                    // second and third arguments are createflag, which is true
                                    // here, and addVersion is set on it.
                                    JobEntry ve = new JobEntry(parent, createflag, createflag);
                                    if (cat.isDebugEnabled()) {
                                        cat.debug("getEventEntries: setting entry.addVersion to true.");
                                    }
                                    ve.addVersion = true;
                                    // Removing any equal entry before appending leaves a single
                                    // entry for the document, with addVersion set and placed last.
                                    // Equality is whatever JobEntry defines, so an earlier equal
                                    // entry from this loop is replaced, not duplicated.
                                    if (entries.contains(ve)) {
                                        entries.remove(ve);
                                    }
                                    entries.addElement(ve);
                                }
                            } else if (!createflag) {
                                // A change to an existing version: only a change to the preferred
                                // version re-indexes the parent document; other versions are
                                // handled only under indexAllVersions.
                                DSVersion verobj = (DSVersion) session.getObject(handles[i], DSSelectSet.NO_PROPERTIES);
                                if (IndexUtil.getIndexUtil().isPreferredVersion(session, verobj)) {
                                    // Any version can get changed but we only care when the preferred version changed. 
                                    DSDocument doc = verobj.getDocument(DSSelectSet.NO_PROPERTIES);
                                    DSHandle parent = (doc != null) ? doc.getHandle() : null;
                                    if (parent != null) {
                                        // Added only if no equal entry is already queued, so
                                        // several changed preferred-version handles that resolve
                                        // to one document yield a single document entry.
                                        JobEntry ve = new JobEntry(parent, false, createflag); // Don't update summary.
                                        if (!entries.contains(ve)) {
                                            entries.addElement(ve);
                                        }
                                    }
                                } else {
                                    // If indexAllVersions is enabled, any version can get changed in any way so handle it.
                                    if (IndexServerConfig.isEnabled("indexAllVersions")) {
                                        if (cat.isDebugEnabled()) {
                                            cat.debug("getEventEntries: adding " + handles[i].toString() +
                                                " to entries.");
                                        }
                                        // A non-preferred version that changed is indexed as
                                        // itself, built as not created with the third argument
                                        // false.
                                        JobEntry ve = new JobEntry(handles[i], createflag, false);
                                        entries.addElement(ve);
                                    }
                                }
                            }
                        } else {
                            // Process all objects other that Version
                            boolean updateSummary = false;
                            // Only creation can request a summary update, and only for Document
                            // types; property and ACL changes always pass false. For example, a
                            // created Document gives true, and an ACL change on that Document
                            // gives false.
                            if (createflag) {
                                updateSummary = IndexUtil.getIndexUtil().isTypeOf(handles[i].toString(), "Document");
                            }
                            if (cat.isDebugEnabled()) {
                                cat.debug("getEventEntries: adding " + handles[i].toString() +
                                    " to entries = " + entries);
                            }
                            JobEntry ve = new JobEntry(handles[i], createflag, updateSummary);
                            // Copies the ACLs, non-null property values, owner and modifier from
                            // the matching event info, so a created object's entry carries its
                            // event data.
                            if (createflag) {
                                getEventData(ve, objinfos[i]); 
                            }
                            // For User changes, processUserNameChange may append entries for
                            // objects linked to this user. Those entries are added before this
                            // user's own entry, which is appended at the end of this branch.
                            if (!createflag) {
                                // Handle USERNAME changed event
                                if (handles[i].getClassName().equals("User")) {
                                    processUserNameChange(handles[i], session, entries, oe); 
                                }
                            }
                            
                            // A result of 2 from hasSearchableProp on a changed Document attaches
                            // the deleted property names under DELETEDPROPS. An empty or null
                            // result from getDeletedProps attaches nothing.
                            if (ipropchange == 2 && !createflag) {
                                // Some props were deleted for a document. Need to get a list of 
                                // deleted props.
                                if (IndexUtil.getIndexUtil().isTypeOf(handles[i].toString(), "Document")) {
                                    Vector delprops = 
                                        IndexUtil.getIndexUtil().getDeletedProps(session, handles[i], oe.getPropertyNames()); 
                                    if (delprops != null && delprops.size() != 0) {
                                        ve.addData("DELETEDPROPS", delprops);
                                    }
                                }
                            }
                            entries.addElement(ve);
                        }
                    }
                }
            }
            t1 = System.currentTimeMillis();
            // An object event that produced no entries returns null rather than an empty Vector,
            // just as the other branches do.
            return ((entries == null || entries.size() == 0) ? null : entries);
            
        } else if (event instanceof DSDocumentEvent) {
            
            // A document event yields exactly one entry, for its document handle, built with the
            // two-argument constructor and false.
            DSDocumentEvent e = (DSDocumentEvent) event;
            if (cat.isDebugEnabled()) {
                cat.debug("getEventEntries: received DSDocumentEvent.");
            }
            DSHandle handle = e.getDocumentHandle();
            if (handle == null) {
                return null;
            }
            if (cat.isDebugEnabled()) {
                cat.debug("getEventEntries: adding " + handle.toString() +
                    " to entries.");
            }
            JobEntry ve = new JobEntry(handle, false);
            entries.addElement(ve);
            return entries;
        
        } else if (event instanceof DSLinkEvent || event instanceof DSCustomEvent) {
            
            // Both event kinds end up as one DSLinkEvent. fromCustomEvent records the origin,
            // because it later decides whether a large tree is walked on a new thread or the whole
            // event is moved.
            DSLinkEvent e = null;
            boolean fromCustomEvent = false;
            if (event instanceof DSCustomEvent) {
                fromCustomEvent = true;
                if (cat.isDebugEnabled()) {
                    cat.debug("getEventEntries: received DSCustomEvent.");
                }
                DSCustomEvent ce = (DSCustomEvent) event;
                // The custom data must be a Vector, and any other type fails this cast with
                // ClassCastException. Only its first element is used, and it must be a
                // DSLinkEvent.
                Vector ve = (Vector) ce.getCustomData();
                if (ve == null || ve.size() == 0 || ve.firstElement() == null) {
                    cat.error("getEventEntries: custom event does not contain any data.");
                    return null;
                }
                if (!(ve.firstElement() instanceof DSLinkEvent)){
                    cat.error("getEventEntries: custom event contains invalid data.");
                    return null;
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("getEventEntries: getting DSLinkEvent from DSCustomEvent...");
                }
                e = (DSLinkEvent) ve.firstElement();
            } else {
                e = (DSLinkEvent) event;
            }
            if (cat.isDebugEnabled()) {
                cat.debug("getEventEntries: received DSLinkEvent.");
            }
            if (cat.isDebugEnabled()) {
                cat.debug("getEventEntries: event = " + e.toString());
            }
            
            // The link types, destinations and sources are read in parallel by index, so types[i]
            // goes with shandles[i] and dhandles[i].
            String[] types = e.getLinkTypes();
            DSHandle[] dhandles = e.getDestinationHandles();
            DSHandle[]shandles = e.getSourceHandles();
            
            // Any missing array rejects the whole event with an error log and null.
            if (types == null || dhandles == null || shandles == null) {
                cat.error("Invalid DSLinkEvent.");
                return null;
            }
            
            for (int i = 0; i < types.length; i++) {
                // Indexable link types re-index the source side of the link. Null sources and
                // renditions are skipped.
                if (IndexUtil.isIndexableLink(types[i])) {
                    if (shandles[i] != null && shandles.length != 0) {
                        if (shandles[i].getClassName().equals("Rendition")) {
                            // Skip rendition events.
                            continue; 
                        }
                        // For a version-based source, the preferred-version parent document is
                        // indexed instead. If there is no such parent, the source itself is
                        // indexed, but only under indexAllVersions.
                        if (IndexUtil.getIndexUtil().isVersionBased(shandles[i].toString())) {
                            DSDocument doc = IndexUtil.getIndexUtil().getPreferredVersionParent(session, shandles[i]);
                            if (doc != null) {
                                if (cat.isDebugEnabled()) {
                                    cat.debug("getEventEntries: adding " + doc.getHandle() +
                                        " to entries.");
                                }
                                JobEntry ve = new JobEntry(doc.getHandle(), false);
                                entries.addElement(ve);
                            } else if (IndexServerConfig.isEnabled("indexAllVersions")) {
                                if (cat.isDebugEnabled()) {
                                    cat.debug("getEventEntries: adding " + shandles[i].toString() +
                                        " to entries.");
                                }
                                JobEntry ve = new JobEntry(shandles[i], false);
                                entries.addElement(ve);
                            }
                        } else {
                            if (cat.isDebugEnabled()) {
                                cat.debug("getEventEntries: adding " + shandles[i].toString() +
                                    " to entries.");
                            }
                            JobEntry ve = new JobEntry(shandles[i], false);
                            entries.addElement(ve);
                        }
                    }
                } else if (types[i].equals("containment") || types[i].equals("bulletin") 
                          || types[i].equals("workspace") || types[i].equals("event")
                          || types[i].equals("wikiPage")) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("*** EventProcessor.getEventEntries: containment type link changed; link type = " + types[i]);
                    }
                    
                    // Collect all descendents.
                    if (dhandles[i] != null) {
                        if (cat.isDebugEnabled()) {
                            cat.debug("getEventEntries: adding " + dhandles[i].toString() +
                                " to entries.");
                        }
                        JobEntry ve = new JobEntry(dhandles[i], false);
                        entries.addElement(ve);
                        // The destination is fetched without properties, only to count its
                        // children over the link types below.
                        DSObject obj = session.getObject(dhandles[i], DSSelectSet.NO_PROPERTIES);
                        DSClass dscls = obj.getDSClass();
                        // Get descendents (if any)
                        // Get descendent count for the specified containment links
                        String[] slinks = {"containment", "workspace", "bulletin", "event", "wikiPage"};
                        int chcount = 0;
                        long tp0 = System.currentTimeMillis();
                        // Sums getDestinationCount over the five link types. For example, 3
                        // containment children plus 2 workspace children give chcount 5.
                        for (int j = 0; j < slinks.length; j++) {
                            String link = slinks[j];
                            chcount += obj.getDestinationCount(link, 0);
                        }
                        long tp1 = System.currentTimeMillis();
                        if (cat.isDebugEnabled()) {
                            cat.debug("EventProcessor.getEventEntries: children count = " + chcount + 
                                "; time to get count = " + (tp1-tp0) + " ms.");
                        }
                        // With no children, only the destination entry is kept and the loop moves
                        // on to the next link type.
                        if (chcount == 0) {
                            // No descendants
                            continue;
                        }
                        
                        // Three paths. Up to JobQMgr.chunksize children walk the cached tree
                        // inline. A larger tree from a custom event is walked on a new EventThread
                        // registered with blk. A larger tree from a direct link event moves the
                        // whole event via blk.moveEvent.
                        if (chcount <= JobQMgr.chunksize) {
                            DSCachedTreeIterator trit = 
                                session.getDestinationTreeCached(new DSHandle[]{dhandles[i]}, slinks, event);
                            if (trit != null) {
                                while (trit.hasNext()) {
                                    DSHandle dsh = trit.next();
                                    // Versions and renditions in the tree are skipped, and
                                    // descendants already present in entries are not added twice.
                                    if (IndexUtil.isTypeOf(dsh.toString(), new String[]{"Version", "Rendition"})) {
                                        // Skip
                                        continue;
                                    }
                                    JobEntry ent = new JobEntry(dsh, false);
                                    if (!entries.contains(ent)) {
                                        if (cat.isDebugEnabled()) {
                                            cat.debug("includeChildren: Adding " + dsh.toString() + " to entries.");
                                        }
                                        entries.addElement(ent);
                                    }
                                }
                            }
                        } else if (fromCustomEvent) {
                            cat.info("EventProcessor.getEventEntries: (fromCustomEvent) processing the event in EventThread...");
                            DSCachedTreeIterator trit = 
                                session.getDestinationTreeCached(new DSHandle[]{dhandles[i]}, slinks, event);
                            // The EventThread receives the cached iterator, session, type and
                            // block. It is started first and then registered with blk.addToEventQ.
                            EventThread et = new EventThread(trit, session, type, blk);
                            et.start();
                            blk.addToEventQ(et);
                        } else {
                            // Move the whole event to indexingQ2
                            cat.info("*** EventProcessor.getEventEntries: moving event to indexingQ2...");
                            // The event is moved, but the loop still goes on with the remaining
                            // link types, and the destination entry added above is still part of
                            // the returned list.
                            blk.moveEvent(event);
                        }
                    }
                } else if (types[i].equals("preferredVersion")) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: got preferredVersion link event");
                    }
                    // With change type 1 and indexAllVersions on, the destination version gets its
                    // own entry. With change type 0 or 2 and a source present, the source document
                    // is re-indexed with addVersion set. Change type 1 with indexAllVersions off
                    // adds nothing.
                    int chtype = e.getChangeType();
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: change type = " + chtype +
                            ", version handle = " + ((dhandles[i] == null) ? "null" : dhandles[i].toString()) +
                            ", parent doc = " + ((shandles[i] == null) ? "null" : shandles[i].toString()));
                    }
                    if (chtype == 1 && IndexServerConfig.isEnabled("indexAllVersions")) {
                        // If indexAllVERSIONS is enabled, we need to handle the added version 
                        if (dhandles[i] != null) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("getEventEntries: adding " + dhandles[i].toString() +
                                    " to entries.");
                            }
                            JobEntry ve = new JobEntry(dhandles[i], true);
                            entries.addElement(ve);
                        }
                    } else if ((chtype == 0 || 
                               chtype == 2) && shandles[i] != null) {
                        // Add the parent document handle 
                        if (cat.isDebugEnabled()) {
                            cat.debug("getEventEntries: adding " + shandles[i].toString() +
                                " to entries.");
                        }
                        JobEntry ve = new JobEntry(shandles[i], true);
                        if (cat.isDebugEnabled()) {
                            cat.debug("getEventEntries(preferredVersion link event): setting entry.addVersion to true.");
                        }
                        ve.addVersion = true;
                        entries.addElement(ve);
                    }
                } else if (types[i].equals("preferredRendition")) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: got preferredRendition link event");
                    }
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: source = " + shandles[i].toString() + ", dest = " + 
                            dhandles[i].toString());
                    }
                    
                    // Acts only when the source resolves to a preferred version with a parent
                    // document. In that case any change type other than 1 re-indexes that parent
                    // document.
                    DSDocument doc = IndexUtil.getIndexUtil().getPreferredVersionParent(session, shandles[i]);
                    if (doc == null) {
                        if (cat.isDebugEnabled()) {
                            cat.debug("getEventEntries: This is NOT for a preferredVersion object. Skipping.");
                        }
                    } else {
                        int chtype = e.getChangeType();
                        if (cat.isDebugEnabled()) {
                            cat.debug("getEventEntries: change type = " + chtype);
                        }
                        if (chtype != 1) {
                            if (cat.isDebugEnabled()) {
                                cat.debug("getEventEntries: adding " + doc.getHandle().toString() +
                                    " to entries.");
                            }
                            JobEntry ve = new JobEntry(doc.getHandle(), true);
                            entries.addElement(ve);
                        }
                    }
                }           
            }
            // As with object events, a link event that produced no entries returns null.
            return ((entries == null || entries.size() == 0) ? null : entries);
        
        } else if (event instanceof DSDeleteEvent) {
            
            // Delete events take two paths. Expunge events read per-object delete info, and other
            // delete events read plain handles. Both paths skip renditions and also skip versions
            // unless indexAllVersions is on.
            DSDeleteEvent de = (DSDeleteEvent) event;
            if (cat.isDebugEnabled()) {
                cat.debug("getEventEntries: received DSDeleteEvent; type = " + type);
            }
            if (event.getType() == DSEventObj.OBJECT_EXPUNGED) {
                if (cat.isDebugEnabled()) {
                    cat.debug("getEventEntries: received OBJECT_EXPUNGED event.");
                }
                DSDeletedObjectEventInfo[] dinfo = de.getDeleteObjectInfo();
                if (dinfo == null || dinfo.length == 0) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: No delete info. Returning null.");
                    }
                    return null;
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("getEventEntries: Delete info length = " + dinfo.length);
                }
                for (int i = 0; i < dinfo.length; i++) {
                    DSHandle h = dinfo[i].getHandle();
                    if (h != null) {
                        if (dinfo[i].getExpungedOnlyDeleted()) {
                            // Skip this object - it has not been deleted
                            continue;
                        }
                        if (!h.getClassName().equals("Rendition")) {
                            if (!IndexServerConfig.isEnabled("indexAllVersions") && h.getClassName().equals("Version")) {
                                // Skip versions if indexAllVersions is false
                                continue;
                            }
                            if (cat.isDebugEnabled()) {
                                cat.debug("getEventEntries: adding " + h.toString() +
                                    " to entries.");
                            }
                            // Each remaining expunged handle becomes an entry built with true.
                            JobEntry ve = new JobEntry(h, true);
                            entries.addElement(ve);
                            // Submit the collected entries here once we reach the chunksize.
                            if (entries.size() >= JobQMgr.chunksize) {
                                Vector copy = (Vector) entries.clone();
                                entries.clear();
                                // type 1 submits the chunk as an index job, and any other type
                                // submits it as a delete job.
                                if (type == 1) {
                                    boolean added = blk.addAndSubmitIndexJob(copy);
                                    // Submission is retried once a second until blk accepts the
                                    // chunk, which blocks this thread meanwhile. An exception
                                    // during the sleep is ignored and the retry goes on.
                                    while (!added) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception te) {
                                        }
                                        added = blk.addAndSubmitIndexJob(copy);
                                    }
                                } else {
                                    boolean added = blk.addAndSubmitDeleteJob(copy);
                                    while (!added) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception te) {
                                        }
                                        added = blk.addAndSubmitDeleteJob(copy);
                                    }
                                }
                                copy.clear();
                                copy = null;
                            }
                        }
                    }
                }
            } else {
                // Plain delete events always submit full chunks as delete jobs, whatever the type
                // argument is.
                DSHandle[] handles = de.getObjectHandles();
                if (handles == null || handles.length == 0) {
                    return null;
                }
                for (int i = 0; i < handles.length; i++) {
                    if (handles[i] != null) {
                        if (handles[i].getClassName().equals("Rendition")) {
                            // skip rendition
                            continue;
                        }
                        if (!IndexServerConfig.isEnabled("indexAllVersions") && handles[i].getClassName().equals("Version") ) {
                            // skip Version if indexALlVersion is false
                            continue;
                        }
                        if (cat.isDebugEnabled()) {
                            cat.debug("getEventEntries: adding " + handles[i].toString() +
                                " to entries.");
                        }
                        JobEntry ve = new JobEntry(handles[i], true);
                        entries.addElement(ve);
                        // Same chunking as above. For example, chunksize 100 and 150 handles give
                        // one submitted job of 100 and a returned list of 50.
                        if (entries.size() >= JobQMgr.chunksize) {
                            Vector copy = (Vector) entries.clone();
                            entries.clear();
                            boolean added = blk.addAndSubmitDeleteJob(copy);
                            while (!added) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception te) {
                                }
                                added = blk.addAndSubmitDeleteJob(copy);
                            }
                            copy.clear();
                            copy = null;
                        }
                    }
                }
            }
            // If the last handle completed a chunk, nothing remains and null is returned even
            // though jobs were submitted. For example, 200 handles with chunksize 100 submit two
            // jobs and return null.
            if (entries.size() == 0) {
                entries = null;
                return null;
            }
            return entries;
        
        } else if (event instanceof DSClassChangeEvent) {
            // type 1 indexes the new handle, type 2 queues the old handle through the one-argument
            // constructor, and any other type leaves the list empty, so null is returned.
            if (type == 1) {
                DSHandle newHandle = ((DSClassChangeEvent) event).getNewHandle();
                if (newHandle != null) {
                    // True for a Document when indexAllVersions is off, or for a Version when it
                    // is on. For example, a Version with indexAllVersions off gives false, and so
                    // does a Document with indexAllVersions on.
                    boolean updateSummary = 
                        (IndexUtil.isTypeOf(newHandle.toString(), "Document") && 
                        !IndexServerConfig.isEnabled("indexAllVersions")) || 
                        (IndexUtil.isTypeOf(newHandle.toString(), "Version") && 
                        IndexServerConfig.isEnabled("indexAllVersions"));
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: adding " + newHandle.toString() +
                            " to entries.");
                    }
                    JobEntry ve = new JobEntry(newHandle, true, updateSummary);
                    entries.addElement(ve);
                }
            } else if (type == 2) {
                // Delete old handle. 
                DSHandle oldHandle = ((DSClassChangeEvent) event).getOldHandle();
                if (oldHandle != null) {
                    if (cat.isDebugEnabled()) {
                        cat.debug("getEventEntries: adding " + oldHandle.toString() +
                            " to entries.");
                    }
                    JobEntry ve = new JobEntry(oldHandle);
                    entries.addElement(ve);
                }
            }
            if (entries.size() == 0) {
                return null;
            }
            return entries;
        }
        
        // Other event types are not handled.
        entries = null;
        // Event classes not matched above produce no entries and return null.
        return null;
        
    }
    
    /**
     * Handles events that produce no JobEntry list: license configuration events and class schema
     * changes. Any other event is logged at debug level and ignored. Results show only as side
     * effects: a license recheck, addProp and removeProp calls, or a full-reindex request to the
     * server.
     */
    public static void processOtherEvent(DSSession session, DSEventObj event, int type)
        throws DSException
    {
        if (cat.isDebugEnabled()) {
            cat.debug("processOtherEvent called... event type = "+ event.getType());
        }
        if (event instanceof DSConfigEvent) {

            DSConfigEvent ce = (DSConfigEvent) event;
            String name = ce.getDescription();
            if (cat.isDebugEnabled()) {
                cat.debug("*** processOtherEvent: received DSConfigEvent, name = " + name);
            }
            // Only a config event described exactly as "license" triggers the license recheck, and
            // it comes after a one-second pause whose interruption is ignored.
            if (name != null && name.equals("license")) {
                try {
                    Thread.sleep(1000);
                } catch (Exception te) {
                }
                IndexServerImpl.checkSearchLicenses();
            }
            
        } else if (event instanceof DSClassEvent) {

            DSClassEvent ce = (DSClassEvent) event;
            if (cat.isDebugEnabled()) {
                cat.debug("processOtherEvent: received DSClassEvent, type = " + ce.getType());
            }
            // Returns early when the event reports no class change or carries no change list.
            if (!ce.classesChanged()) {
                // Nothing changed
                if (cat.isDebugEnabled()) {
                    cat.debug("processOtherEvent: Nothing changed.");
                }
                return;
            }
            
            // Get a change list
            DSSchemaChangeList changes = ce.getChangeList();
            if (changes == null) {
                if (cat.isDebugEnabled()) {
                    cat.debug("processOtherEvent: No changes.");
                }
                return;
            }
            
            // Get a map of old classes - may not be able to get old classes
            // in some cases when a new property is added/removed to/from 
            // an existing class or when a property is changed.
            Map oldclasses = ce.getOriginalClasses(session);
                
            // Removed classes
            boolean removed = false;
            // Removed classes: every searchable, non-TEXT property declared on the class itself
            // goes through removeProp. A removed class missing from oldclasses throws DSException
            // with INVALID_DATA.
            String[] removedcls = changes.getRemovedClassNames();
            if (cat.isDebugEnabled()) {
                cat.debug("processOtherEvent: removed classes = " + 
                                arrayToString(removedcls));
            }
            if (removedcls != null && removedcls.length != 0) {
                if (oldclasses == null || oldclasses.size() == 0) {
                    // We don't have old classes info. Force full reindexing
                    // and exit here.
                    cat.info("processOtherEvent: Class(es) removed without old classes info - setting NEEDS_REINDEX flag.");
                    // Requests a full reindex through setReindexAllStatus(6) and returns, so the
                    // new classes and property changes in this event are not processed here.
                    IndexServerImpl.getServer().setReindexAllStatus(6);
                    return;
                }
                for (int i = 0; i < removedcls.length; i++) {
                    DSClass rcls = (DSClass) oldclasses.get(removedcls[i]);
                    if (rcls == null) {
                        throw new DSException(DSException.INVALID_DATA, 
                            "processOtherEvent: Removed class not in old class list.");
                    }
                    DSPropDesc[] props = rcls.getPropDescsClassOnly();
                    if (props != null) {
                        for (int j = 0; j < props.length; j++) {
                            // Skip if the property is not searchable or it's "senitive"
                            if (!props[j].isSearchable() || props[j].getType() == DSPropTypes.TEXT) {
                                continue;
                            }
                            // removed holds the latest removeProp result; a false result ends all
                            // processing of this event.
                            removed = removeProp(props[j]);
                            if (!removed) {
                                return;
                            }
                        }
                    }
                }
            }
            
            // New classes
            DSClass[] newclasses = changes.getNewClasses(session);
            if (cat.isDebugEnabled()) {
                cat.debug("processOtherEvent: new classes = " + arrayToString(newclasses)); 
            }
            if (newclasses != null && newclasses.length != 0) {
                boolean added = false;
                for (int i = 0; i < newclasses.length; i++) {
                    DSClass cls = newclasses[i];
                    if (cat.isDebugEnabled()) {
                        cat.debug("processOtherEvent: *** new classname = " + cls.getName());
                    }
                    DSPropDesc[] props = cls.getPropDescsClassOnly();
                    if (props != null) {
                        for (int j = 0; j < props.length; j++) {
                            // Skip if the property is not searchable or it's "senitive"
                            if (!props[j].isSearchable() || props[j].getType() == DSPropTypes.TEXT) {
                                continue;
                            }
                            if (cat.isDebugEnabled()) {
                                cat.debug("processOtherEvent: new classes: adding " + props[j].getName() + 
                                    " to property map.");
                            }
                            added = addProp(props[j]);
                            if (!added) {
                                return;
                            }
                        }
                    }
                }
            }

            // Classes changed
            DSSchemaChangeList.PropChanges[] propchanges = changes.getPropChanges();
            // For each changed class, added, removed and modified properties are handled in that
            // order. A full-reindex decision, a false result or a missing old class ends
            // processing and skips the classes after it.
            if (propchanges != null && propchanges.length != 0) {
                boolean changed = false;
                for (int i = 0; i < propchanges.length; i++) {
                    // added props
                    DSPropDesc[] props = propchanges[i].add;
                    if (cat.isDebugEnabled()) {
                        cat.debug("processOtherEvent: prop changes: added props = " + 
                                    arrayToString(props));
                    }
                    if (props != null) {
                        for (int j = 0; j < props.length; j++) {
                            // Skip if the property is not searchable or it's "senitive"
                            if (!props[j].isSearchable() || props[j].getType() == DSPropTypes.TEXT) {
                                continue; 
                            }
                            changed = addProp(props[j]);
                            if (!changed) {
                                return; 
                            }
                        }
                    }
                    
                    // removed props
                    String[] rpnames = propchanges[i].remove;
                    if (cat.isDebugEnabled()) {
                        cat.debug("processOtherEvent: prop changes: removed props = " + 
                                    arrayToString(rpnames));
                    }
                    if (rpnames != null) {
                        // Removed properties are named only, so their old definitions are needed
                        // to tell whether they were searchable and non-TEXT; without old classes a
                        // full reindex is requested.
                        if (oldclasses == null || oldclasses.size() == 0) {
                            // We don't have old classes info. Force full reindexing
                            // and exit here.
                            cat.info("processOtherEvent: Property removed without old classes info - setting NEEDS_REINDEX status.");
                            IndexServerImpl.getServer().setReindexAllStatus(6);
                            return;
                        }
                        DSClass oldcls = (DSClass) 
                            oldclasses.get(propchanges[i].className);
                        if (oldcls == null) {
                            throw new DSException(DSException.INVALID_DATA, 
                                "processOtherEvent: Changed class not in old class list.");
                        }
                        // This lookup map is built from getPropDescs of the old class, while the
                        // modified-property path uses getPropDescsClassOnly. Names not found in
                        // the map are skipped.
                        props = oldcls.getPropDescs();
                        Map pmap = createPropMap(props);
                        for (int j = 0; j < rpnames.length; j++) {
                            DSPropDesc prop = (DSPropDesc) pmap.get(rpnames[j]);
                            // Skip if prop is not searchable or is "sensitive"
                            if (prop == null || !prop.isSearchable() || prop.getType() == DSPropTypes.TEXT) {
                                continue; 
                            }
                            changed = removeProp(prop);
                            if (!changed) {
                                return; 
                            }
                        }
                    }
                    
                    // modified props
                    props = propchanges[i].modify;
                    if (cat.isDebugEnabled()) {
                        cat.debug("processOtherEvent: prop changes: modified props = " + 
                                    arrayToString(props));
                    }
                    if (props != null) {
                        // Modified properties are compared with their old definitions, so missing
                        // old classes again force a full reindex.
                        if (oldclasses == null || oldclasses.size() == 0) {
                            // We don't have old classes info. Force full reindexing
                            // and exit here.
                            cat.info("processOtherEvent: Property modified without old classes info - setting NEEDS_REINDEX status.");
                            IndexServerImpl.getServer().setReindexAllStatus(6);
                            return;
                        }
                        DSClass oldcls = (DSClass)
                            oldclasses.get(propchanges[i].className);
                        if (oldcls == null) {
                            throw new DSException(DSException.INVALID_DATA, 
                                "processOtherEvent: Changed class not in old class list.");
                        }
                        // A modified property with no old counterpart of the same name in the
                        // class-only list also forces a full reindex.
                        DSPropDesc[] oldprops = oldcls.getPropDescsClassOnly();
                        Map oldpmap = createPropMap(oldprops);
                        for (int j = 0; j < props.length; j++) {
                            String pname = props[j].getName();
                            DSPropDesc old = (DSPropDesc) oldpmap.get(pname);
                            if (old == null) {
                                cat.info("processOtherEvent: Property modified without old classes info - setting NEEDS_REINDEX status.");
                                IndexServerImpl.getServer().setReindexAllStatus(6);
                                return;
                            }
                            // Only the first matching case runs for each modified property. Became
                            // searchable leads to addProp. Stopped being searchable leads to
                            // removeProp. Still searchable with a different name or type removes
                            // the old one, then adds the new one. Still a searchable menu property
                            // leads to a comparison of the menu items.
                            if (props[j].isSearchable() && !old.isSearchable()) {
                                // Add it to the map
                                if (cat.isDebugEnabled()) {
                                    cat.debug("processOtherEvent: modified prop: added " + props[j].getName());
                                }
                                changed = addProp(props[j]);
                                if (!changed) {
                                    return; 
                                }
                            } else if (!props[j].isSearchable() && old.isSearchable()) {
                                // Remove it from the map
                                if (cat.isDebugEnabled()) {
                                    cat.debug("processOtherEvent: modified prop: removed " + props[j].getName());
                                }
                                changed = removeProp(props[j]);
                                if (!changed) {
                                    return; 
                                }
                            } else if ((props[j].isSearchable() && !props[j].getName().equals(old.getName())) ||
                                       (props[j].isSearchable() && (props[j].getType() != old.getType()))) {
                                // Update old prop with new prop
                                if (cat.isDebugEnabled()) {
                                    cat.debug("processOtherEvent: modified prop: changed name or type: " + 
                                        props[j].getName());
                                }
                                changed = removeProp(old);
                                if (!changed) {
                                    return; 
                                }
                                changed = addProp(props[j]);
                                if (!changed) {
                                    return; 
                                }
                            } else if (props[j].isSearchable() && props[j].getType() == DSPropTypes.MENU) {
                                if (cat.isDebugEnabled()) {
                                    cat.debug("processOtherEvent: modified prop: *** Found menu property = " + props[j].getName());
                                }
                                // Check szie - if it's bigger then menu items were added.
                                // Otherwise, either menu items were remvoed or labels were modified.
                                DSMenuPropDesc mprop = (DSMenuPropDesc) props[j];
                                String[] menuitems = mprop.getMenuItems();
                                
                                DSMenuPropDesc oldmprop = (DSMenuPropDesc) old;
                                String[] oldmenuitems = oldmprop.getMenuItems();
                                // More items: a reindex is needed only if an existing value
                                // vanished or was relabelled. For example, old [a, b] and new [a,
                                // b, c] check only a and b. Fewer items always force a reindex,
                                // and an equal count reindexes if any label changed.
                                if (menuitems.length > oldmenuitems.length) {
                                    if (cat.isDebugEnabled()) {
                                        cat.debug(" processOtherEvent: Menu items were added.");
                                    }
                                    // Compare values and labels of the existing items.
                                    // If all values exist and their labels are the same then items were only added.
                                    boolean labelschanged = labelsChanged(oldmprop, mprop, session);
                                    if (labelschanged){
                                        // Need to do a full reindexing to correct the values.
                                        cat.info("processOtherEvent: Menu property label changed - setting NEEDS_REINDEX status.");
                                        IndexServerImpl.getServer().setReindexAllStatus(6);
                                        return;
                                    }
                                } else if (menuitems.length < oldmenuitems.length) {
                                    // If menu items were removed, then need to do a full reindexing 
                                    // to correct the values.
                                    if (cat.isDebugEnabled()) {
                                        cat.debug(" processOtherEvent: Menu items were removed.");
                                    }
                                    cat.info("processOtherEvent: Menu property removed - setting NEEDS_REINDEX status.");
                                    IndexServerImpl.getServer().setReindexAllStatus(6);
                                    return;
                                } else if (menuitems.length == oldmenuitems.length) {
                                    if (cat.isDebugEnabled()) {
                                        cat.debug(" processOtherEvent: Menu items have the same size.");
                                    }
                                    boolean labelschanged = labelsChanged(oldmprop, mprop, session);
                                    if (labelschanged) {
                                        // Need to do a full reindexing to correct the values.
                                        cat.info("processOtherEvent: Menu property label changed - setting NEEDS_REINDEX status.");
                                        IndexServerImpl.getServer().setReindexAllStatus(6);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (cat.isDebugEnabled()) {
                cat.debug("processOtherEvent: Ignoring this event.");
            }
            return;
        }
    }
    
    /**
     * Returns true if any old menu value is missing from the new list, if reading either label
     * throws, or if the old and new labels for a value differ. A null label counts as different
     * from a set one. New values absent from the old list are not examined, and labels are read in
     * the session locale.
     */
    private static boolean labelsChanged(DSMenuPropDesc oldprops, DSMenuPropDesc newprops, DSSession session)
        throws DSException
    {
        String[] oldmi = oldprops.getMenuItems();
        // The new items go into a Vector so that each old value can be tested with contains.
        Vector vnewmi = new Vector(Arrays.asList(newprops.getMenuItems()));
        for (int i = 0; i < oldmi.length; i++) {
            if (!vnewmi.contains(oldmi[i])) {
                // This value does nto exist in new list
                return true;
            }
            String nlabel = null;
            String olabel = null;
            try {
                if (cat.isDebugEnabled()) {
                    cat.debug("labelsChanged: getting new label for menu value = " + oldmi[i] + " ...");
                }
                nlabel = newprops.getMenuDescLabel(oldmi[i], session.getLocale());
                if (cat.isDebugEnabled()) {
                    cat.debug("labelsChanged: getting old label...");
                }
                olabel = oldprops.getMenuDescLabel(oldmi[i], session.getLocale());
            } catch (Exception e) {
                cat.error("labelsChanged: Caught Exception getting menu labels: " + e.getMessage());
                return true;
            }
            if (cat.isDebugEnabled()) {
                cat.debug("labelsChanged: menu value = " + oldmi[i] + ", old label = " + olabel + ", new label = " + nlabel);
            }
            // Two null labels count as unchanged. A null old label with a set new one, or the
            // reverse, counts as changed, and so do two different non-null labels.
            if (nlabel != null && olabel != null && !nlabel.equals(olabel) ||
                nlabel == null && olabel != null || nlabel != null && olabel == null) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean removeProp(DSPropDesc prop)
        throws DSException
    {
        // Always returns true.
        return true;
    }
    
    private static boolean addProp(DSPropDesc prop)
        throws DSException
    {
        // Always returns true.
        return true;
    }
               
    /**
     * Maps each descriptor's name to the descriptor, with a later duplicate name replacing an
     * earlier one. Null or empty input gives an empty map, never null, so callers can look up
     * names without a null check.
     */
    private static Map createPropMap(DSPropDesc[] props)
    {
        Map map = new HashMap();
        if (props == null || props.length == 0) {
            return map;
        }
        for (int i = 0; i < props.length; i++) {
            // Don't ignore senstive & non-searchable props here as we want the old properties.
            map.put(props[i].getName(), props[i]);
        }
        return map;
    }
    
    /**
     * When the event's changed properties include username, appends entries for objects linked to
     * this User through indexable link types whose indexed property is username. Any exception is
     * logged and swallowed, so a failure never breaks the surrounding event processing, and
     * entries appended before the failure stay in the list.
     */
    private static void processUserNameChange(DSHandle handle, DSSession session, Vector entries, DSObjectEvent oe) {
        if (!handle.getClassName().equals("User")) {
            return;
        }
        try {
            String[] props = oe.getPropertyNames();
            if (props == null || props.length == 0) {
                return;
            }
            // Only a property named exactly "username" starts the link scan; all other property
            // names are passed over.
            for (int j = 0; j < props.length; j++) {
                if (!props[j].equals("username")) {
                    continue;
                }
                
                // NAME CHANGED.
                cat.info("*** EventProcessor: USERNAME CHANGED!!!!!"); 
                // Get name of searchable link types with username
                Map ixlinks = IndexUtil.getIndexUtil().getIndexableLinks();
                // Collects the indexable link types whose index property is username. If none
                // qualify, or IndexUtil returns no link map, nothing is added.
                Vector usrlinks = new Vector();
                if (ixlinks != null) {
                    Set keys = ixlinks.keySet();
                    Iterator it = keys.iterator();
                    while (it.hasNext()) {
                        String linktype = (String) it.next();
                        String iprop = IndexUtil.getIndexUtil().getIndexableLinkProp(linktype);            
                        if (iprop != null && iprop.equals("username")) {
                            usrlinks.addElement(linktype);
                        }
                    }
                    if (usrlinks.size() == 0) {
                        // None of the link types have username
                        return;
                    }
                    if (cat.isDebugEnabled()) {
                        cat.debug("*** EventProcessor: searchable user links = " + vectorToString(usrlinks));
                    }
                    Vector vlinked = new Vector();
                    DSHandle[] user = new DSHandle[]{handle};
                    // Fetches the link pairs on the source side of this user for those link types,
                    // without properties; the remaining arguments are passed through as they are.
                    DSLinkIterator lit = session.getSourcesLinkPairs(user, 
                        (String[]) usrlinks.toArray(new String[0]), false,
                        null, DSSelectSet.NO_PROPERTIES);
                        // Don't retrieve props.
                    int count = 0;
                    if (lit == null || lit.size() == 0) {
                        // Nothing is linked
                        return;
                    }
                    // Read once before the loop, so the setting stays fixed for the whole scan.
                    boolean ixAllVersions = IndexServerConfig.isEnabled("indexAllVersions");
                    while (lit.hasNext()) {
                        DSLinkItem li = lit.nextObject();
                        DSHandle lhandle = li.getLinkedObjectHandle();
                        if (lhandle.getClassName().equals("Rendition")) {
                            // Rendition is linked to this user so we just skip it.
                            continue; 
                        }
                        // Version-based objects are added only when indexAllVersions is on and the
                        // object is the preferred version; renditions are skipped.
                        if (IndexUtil.getIndexUtil().isVersionBased(lhandle.toString())) {
                            if (!ixAllVersions) {
                                // Skip versions unless all versions are indexed
                                continue;
                            }
                            // got a version handle
                            if (!IndexUtil.getIndexUtil().isPreferredVersion(session, lhandle)) {
                                // Skip versions that are not preferred
                                continue;
                            }
                        }
                        // vlinked holds handle strings, so an object linked to the user through
                        // two username link types yields one entry. The check covers only this
                        // scan, not entries added earlier.
                        if (!vlinked.contains(lhandle.toString())) {
                            vlinked.addElement(lhandle.toString());
                            JobEntry ent = new JobEntry(lhandle, false, false);
                            entries.addElement(ent);
                            count++;
                        }
                    }
                    // count equals the number of distinct handles added by this scan.
                    cat.info("*** EventProcessor: Added " + count + " objects to the list " +
                        "due to username change.");
                    // The full handle list is logged only when the verbose setting is enabled.
                    if (IndexServerConfig.isEnabled("verbose")) {
                        cat.info("*** EventProcessor: Added handles = " + vectorToString(vlinked));
                    }
                    vlinked.clear();
                    vlinked = null;
                }
            }
        } catch (Exception e) {
            cat.error("processUserNameChange: Caught Exception: " + e.getMessage());
        }
        return;
    }
    
    /**
     * Joins the Vector's elements, which must be Strings or the cast throws, with comma-space
     * separators; null or empty input gives null. For example, [a, b] builds "a, b, ", and the
     * substring trims it to "a, b".
     */
    private static String vectorToString(Vector vector) {
        if (vector == null || vector.size() == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < vector.size(); i++) {
            buf.append((String) vector.elementAt(i) + ", ");
        }
        if (buf.length() > 2) {
            return buf.substring(0, buf.length() - 2);
        }
        return null;
    }
    
    /**
     * Copies ACL entries under ACLS, each non-null property value through addProp, the owner under
     * OWNER and the modifier under MODIFIEDBY. Absent or empty values are left out rather than
     * stored as null, and a null entry or info does nothing.
     */
    private static void getEventData(JobEntry entry, DSEventObjectInfo info) {
        if (entry == null || info == null) {
            return;
        }
        DSAclEntry[] acls = info.getAclEntries();
        if (acls != null && acls.length != 0) {
            entry.addData("ACLS", acls);
        }
        
        String[] propnames = info.getPropertyNames();
        if (propnames != null && propnames.length != 0) {
            for (int i = 0; i < propnames.length; i++) {
                if (propnames[i] != null) {
                    Object value = info.getPropertyValue(propnames[i]);
                    if (value != null) {
                        entry.addProp(propnames[i], value);
                    }
                }
            }
        }
        
        DSHandle owner = info.getOwner();
        if (owner != null) {
            entry.addData("OWNER", owner);
        }
        
        DSHandle modby = info.getModifiedBy();
        if (modby != null) {
            entry.addData("MODIFIEDBY", modby);
        }
    }
    
    private static DSHandle getVersionHandle(DSHandle[] handles) {
        if (handles == null || handles.length == 0) {
            return null;
        }
        DSHandle verhandle = null;
        for (int i = 0; i < handles.length; i++) {
            if (handles[i].getClassName().equals("Version")) {
                verhandle = handles[i];
                break;
            }
        }
        return verhandle;
    }
    private static String aclsToString(DSAclEntry[] acls) {
        if (acls == null || acls.length == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < acls.length; i++) {
            buf.append(acls[i].toString() + "; ");
        }
        return buf.toString();
    }
    
    /**
     * Builds a comma-separated list of names for logging: Strings as they are, DSClass and
     * DSPropDesc by getName. Other element types and nulls add nothing but still get a separator.
     * Null or empty arrays give null.
     */
    private static String arrayToString(Object[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (array[i] instanceof String) {
                buf.append((String)array[i]);
            } else if (array[i] instanceof DSClass) {
                // Any exception from getName leaves that class's name blank, so logging never
                // interrupts schema processing.
                try {
                    buf.append(((DSClass)array[i]).getName());
                } catch (Exception e) {
                    
                }
            } else if (array[i] instanceof DSPropDesc){
                buf.append(((DSPropDesc)array[i]).getName());
            }
            if (i + 1 < array.length) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }
}
