/*
 * Runs as a background thread that repeatedly asks the index server for objects needing indexing
 * and for object-expunged events, and passes each new batch to BlockMgr as a ChangeBlock. Before
 * polling, run waits for IndexUtil to report a valid schema or to finish initializing, waits for
 * the server to be in "readWrite" mode, and makes sure the index event trigger object exists. The
 * static vectors procuids and procxids hold handles and event IDs already submitted; they are
 * filtered out of later batches until other code releases them through removeFromProcUIDs and
 * removeFromProcXIDs. pause, go and close steer the loop through shared flags.
 */
package com.cymelia.docushare.elf.index.server;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class ChangeReceiver extends Thread 
{
    /**
     * Single shared instance: getChangeReceiver creates and starts it, and close clears it so the
     * next call builds a fresh thread.
     */
    private static ChangeReceiver rcvr=null;

    /**
     * Set only when the main loop fails outside its per-round handler; read through getException.
     */
    private Exception excp=null;
    private boolean stop=false;
    /**
     * Lifecycle code written by setStatus: 2 once run begins and 5 when it ends.
     */
    private static int status=0;
    private static int offset=0;
    /**
     * Newest NeedsIndexing changeTime seen so far; it is passed to getObjectsToIndex, and "0" asks
     * from the start.
     */
    private String lastChangeTime="0";
    /**
     * Number of objects in the last batch that share lastChangeTime; getUpdated widens its next
     * request by this amount.
     */
    private int sameTimeCount=0;
    /**
     * Upper bound on the limit that getUpdated requests, however large chunksize plus
     * sameTimeCount grows.
     */
    private static int maxLimit=1000;
    /**
     * Handles of updated objects already submitted in a ChangeBlock and not yet released.
     */
    private static Vector procuids=null;
    /**
     * eventIDs of expunge events already submitted and not yet released.
     */
    private static Vector procxids=null;
    private static boolean pause=false;

    private static boolean local=true;

    private static ReindexJob reindex=null;


    public ChangeReceiver() throws Exception {
	IndexServerImpl.cat.info("ChangeReceiver: creating new instance...");
	
	// The vectors are static, so a new instance created after close gives them back a value.
	procuids = new Vector();
	procxids = new Vector();
    }

    /**
     * Lazily creates the receiver and starts its thread on the first call; later calls return the
     * same running instance.
     */
    public static ChangeReceiver getChangeReceiver() throws Exception {
	if(rcvr == null) {
	    rcvr = new ChangeReceiver();
	    rcvr.start();
	}
	return rcvr;
    }

    public void setReindex(ReindexJob job) {
    	reindex = job;
    }

    public ReindexJob getReindex() {
    	return reindex;
    }


    public void run() {

	setStatus(2);

	boolean action=false;

	cat().info("ChangeReceiver.run called...***");

	try {
	   // Initial delay before any setup or polling.
	   Thread.sleep(BlockMgr.changeWait);
	} catch(Exception ett) {}

	long mywait = BlockMgr.enableIndexing? (long) (BlockMgr.changeWait) : 10*BlockMgr.changeWait;
	int mycount=0;

	try {
	   do {
		// Retries IndexUtil.init every 10 seconds until the schema is valid or initialization has
		// succeeded.
		if(IndexUtil.getIndexUtil().validschema || IndexUtil.getIndexUtil().initialized) {
			break;
		}
		try {
	  	   Thread.sleep(10000);
		} catch(Exception ett) {}
		IndexUtil.getIndexUtil().init();
	    } while (true);
	 } catch(Exception ev) {
		cat().error("ChangeReceiver.run: caught exception: "+ev+": "+ev.getMessage());
	 }

	 // create index_event_trigger object
	 try {
	    // waits until mode is "readWrite"
	    do {
        	if(IndexServerImpl.getServer().getMode().equals("readWrite")) {
			break;
		}
		try {
	   	    Thread.sleep(10000);
		} catch(Exception ett) {}
	    } while (true);

	    // The trigger object is created only once the server is writable, which is why the
	    // readWrite wait comes first.
	    if(!IndexUtil.getIndexUtil().hasIndexEventTriggerObject()) {
		IndexUtil.getIndexUtil().createIndexEventTriggerObj();
	    }
	} catch(Exception ec) {
	    cat().error("ChangeReceiver.run: caught exception: "+ec+": "+ec.getMessage());
	}

	 try {
	   do {
		action=false;

		// The pause loop runs before the stop check, so a receiver that is closed while paused
		// ends only after go is called.
		while(pause) {
			try {
	   		    Thread.sleep(1000);
			} catch(Exception ett) {}
		}

		if(stop) {			// terminate
			setStatus(5);
			return;
		}
	
		try {

		   // Fetching happens only while indexing is enabled and the server is writable; otherwise
		   // the thread sleeps one changeWait and checks again.
		   if(BlockMgr.enableIndexing && IndexServerImpl.getServer().getMode().equals("readWrite")) {
		
			Map expunged=null;
			Map updated=null;
	
			// Both fetches run before any filtering, so each round works from one snapshot of
			// updates and expunges.
			expunged = getExpunged();	
			updated = getUpdated();
	
			if(updated != null) {
				// Drops objects that are already in flight and only then records the rest, so a
				// handle is never added to procuids twice by this path.
				updated = removeActiveUpdated(updated);
	
				if(updated != null) {
					addToProcUIDs(updated);
				}
			}

			if(expunged != null) {
				expunged = removeActiveExpunged(expunged);
	
				if(expunged != null) {
					addToProcXIDs(expunged);
				}
			}
	
			// nothing to process: back off with a growing wait
	
			if(expunged==null && updated==null) {
				// sleep
				int maxmult=10;	// max 10
	
				// Idle back-off: mycount 0 to 4 gives k=1 and a wait of one changeWait, 5 to 9
				// gives k=2, and so on; once mycount reaches 45, k=10 and the wait stays at 10
				// times changeWait.
				int k=mycount/5 + 1;
				if(k >= maxmult) {
					mywait = maxmult * BlockMgr.changeWait;
				} else {
					mycount++;
					mywait = k * BlockMgr.changeWait;
				}
	
				cat().debug("ChangeReceiver.run: sleeping for "+mywait+" ms...");
				try {
		   		    Thread.sleep(mywait);
				} catch(Exception ett) {}
			} else {            // submit to BlockMgr
				action=true;
			
				if(cat().isDebugEnabled()) {
					cat().debug("ChangeReceiver.run: creating ChangeBlock from entries and submit to BlockMgr ...");
				}

				if(expunged != null) {
					cat().debug("expunged size="+expunged.size());
				}
				if(updated != null) {
					cat().debug("updated size="+updated.size());
				}
	
				// Either map may be null here, but not both, because this branch runs only when at
				// least one holds work.
				ChangeBlock chb = new ChangeBlock(expunged, updated);
			
				long t0 = System.currentTimeMillis();
				// The elapsed time around add is logged as a waiting time, because add may not
				// return at once.
				BlockMgr.add(chb);
				long t1 = System.currentTimeMillis();
	
				if(cat().isDebugEnabled() || BlockMgr.timing) {
					cat().info("ChangeReceiver.run: changeblock submitted; waiting time = "+(t1-t0)+" ms.");
				}
			}

			} else {
				cat().info("*** ChangeReceiver.run: indexing is disabled.");
				// sleep
				try {
	   			    Thread.sleep(BlockMgr.changeWait);
				} catch(Exception ett) {}
			}			

	 	} catch(Exception te) {
		    cat().error("ChangeReceiver.run: Caught Exception: "+te+": "+te.getMessage(), te);
			te.printStackTrace();
		}

	   } while(!stop);

	} catch(Exception e) {
		setStatus(5);
		cat().error("ChangeReceiver.run: Exception caught: "+e.getMessage());
		excp = new Exception("ChangeReceiver.run: Exception caught: "+e);
		return;
	} 

	setStatus(5);
    }

    /**
     * Removes from the updated document each object whose handle is already in procuids, and
     * refreshes lastChangeTime and sameTimeCount from the NeedsIndexing/changeTime values. It
     * returns null when the document has no objects or when every object was removed (for example
     * 3 objects, all 3 in flight), so nothing is submitted for that batch.
     */
    private Map removeActiveUpdated(Map map) throws Exception {
	if(map==null) {
		return null;
	}
	Document doc = (Document) map.get("doc");
	List elist=null;
	try {
	   elist = JDOMUtil.selectContents(doc, "/found/objects/object");

	   int objectSize = elist == null ? 0 : elist.size();

	   if(elist == null || elist.size() == 0) {
		return null;
	   }

	   if(BlockMgr.verbose) {
		cat().debug("ChangeReceiver.removeActiveUpdated: before: doc = "+IndexUtil.docToString(doc));
	   }

	   int count=0;

	   int compare=0;
	   // The count is rebuilt from this batch alone.
	   sameTimeCount=0;

	   for(Iterator it=elist.iterator(); it.hasNext(); ) {
		Element eobj = (Element) it.next();
		String handle = eobj.getAttributeValue("handle");

		if(procuids.contains(handle)) {
			if(cat().isDebugEnabled()) {
				cat().debug("ChangeReceiver.removeActiveUpdated: removing handle = "+handle+" from updated doc...");
			}
			eobj.getParent().removeContent(eobj);
			count++;
		}
		// Removed objects still count toward the changeTime tracking, because the next query
		// starts from lastChangeTime whether or not an object was submitted.
		String changeTime = JDOMUtil.ref(eobj, "NeedsIndexing/changeTime", null);
		cat().debug("changeTime="+changeTime);
		
		if(changeTime != null) {
			// String compareTo is lexicographic, so the ordering is numeric only when the
			// timestamps have the same length.
			compare = changeTime.compareTo(lastChangeTime);

			// Example: with lastChangeTime "500" and changeTimes "500", "600", "600", the count
			// goes 1, then resets to 1 on "600", then becomes 2.
			if(compare == 0) {
				sameTimeCount++;
				continue;
			} else {
			    if(compare > 0) {
				lastChangeTime = changeTime;
				sameTimeCount=1;

				cat().debug("lastChangeTime="+changeTime);
			    }
			}	
		}
			
	   }

	   cat().debug("ChangeReceiver.removeActiveUpdated: removed total of "+count+" from "+objectSize+" objects in updated doc.");
	   
	   if(BlockMgr.verbose) {
		cat().debug("ChangeReceiver.removeActiveUpdated: after: doc = "+IndexUtil.docToString(doc));
	   }

	   if(count == objectSize) {
		return null;
	   }

	   map.put("doc", doc);	// modified document

	   cat().debug("sameTimeCount="+sameTimeCount);

	} catch(Exception e) {
	    cat().error("ChangeReceiver.removeActiveUpdated: caught exception: "+e+": "+e.getMessage(), e);
	    throw e;
	}

	return map;
    }

    // map = Map ("doc", doc), ("getdatatime", (long) datatime);
    private Map removeActiveExpunged(Map map) throws Exception {
	if(map==null) {
		return null;
	}

	if(procxids.size() == 0) {
		return map;
	}

	Document doc = (Document) map.get("doc");

	List list=null;

	if(cat().isDebugEnabled()) {
	   cat().debug("ChangeReceiver.removeActiveExpunged: before: doc = "+IndexUtil.docToString(doc));
	}

	try {
	   list = JDOMUtil.selectContents(doc, "/events/com.cymelia.dsbu.events.elf.objectExpunged");
	   if(list == null) {
		return null;
	   }

	   int count=0;

	   for(Iterator it=list.iterator(); it.hasNext(); ) {
		Element evt = (Element) it.next();
		String id = evt.getChildText("eventID");
		if(procxids.contains(id)) {
			if(cat().isDebugEnabled()) {
				cat().debug("ChangeReceiver.removeActiveExpunged: removing eventID = "+id+" from expunged doc...");
			}
			evt.getParent().removeContent(evt);
			count++;
		}
	   }

	   if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.removeActiveExpunged: removed total of "+count+" eventIDs from expunged doc.");
	   }
	   
	   if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.removeActiveExpunged: after: doc = "+IndexUtil.docToString(doc));
	   }

	   List elist = JDOMUtil.selectContents(doc, "/events");

  	   // Null means either no events root remains or every event was already in flight, so no
  	   // expunge work goes into the ChangeBlock.
  	   if(elist == null || elist.size() == 0 || count == list.size()) {
		return null;
	   }

	   map.put("doc", doc);	// modified document

	} catch(Exception e) {
	    cat().error("ChangeReceiver.removeActiveExpunged: caught exception: "+e+": "+e.getMessage());
	    throw e;
	}

	return map;
    }
    

    // doc = updated
    private void addToProcUIDs(Map map) throws Exception {
	if(map==null) {
		return;
	}
	Document doc = (Document) map.get("doc");
	if(doc==null) {
		return;
	}
	Vector vhs = IndexUtil.getUpdatedHandlesFromDoc(doc);
	if(vhs==null || vhs.size() == 0) {
		return;
	}
	procuids.addAll(vhs);
	if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.addToProcUIDs: added "+vhs.size()+" handles into procuids; procuids.size = "+procuids.size());
	}
    }

    // doc = expunged
    private void addToProcXIDs(Map map) throws Exception {
	if(map==null) {
		return;
	}
	Document doc = (Document) map.get("doc");
	if(doc==null) {
		return;
	}
	Vector vids = IndexUtil.getExpungedEventIds(doc);
	if(vids==null || vids.size() == 0) {
		return;
	}
	procxids.addAll(vids);
	if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.addToProcXIDs: added "+vids.size()+" eventIDs into procxids; procxids.size = "+procxids.size());
	}
    }

    /**
     * Releases handles so that later batches can submit them again; removeAll removes every
     * occurrence of each handle.
     */
    public void removeFromProcUIDs(Vector handles) throws Exception {
	if(handles==null || handles.size() == 0) {
		return;
	}
	procuids.removeAll(handles);
	if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.removeFromProcUIDs: removed "+handles.size()+" handles from procuids; procuids.size = "+procuids.size());
	}
    }

    /**
     * Releases expunge eventIDs so that later batches can submit them again.
     */
    public void removeFromProcXIDs(Vector ids) throws Exception {
	if(ids==null || ids.size() == 0) {
		return;
	}
	procxids.removeAll(ids);
	if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.removeFromProcXIDs: removed "+ids.size()+" handles from procxids; procxids.size = "+procxids.size());
	}
    }
 

    // map = Map ("doc", doc), ("getdatatime", (long) datatime);
    private Map getExpunged() throws Exception {

	if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.getExpungedObjects: getting expunged objects ...");
	}

	long t0 = System.currentTimeMillis();

	Document doc=null;
	try {
		// The request is enlarged by the number of events in flight, because removeActiveExpunged
		// will drop those; for example, 20 in flight and a chunksize of 100 ask for 120.
		doc = IndexServerImpl.getServer().getExpungedObjects(procxids.size() + BlockMgr.chunksize);
	} catch(Exception e) {
		// A failed fetch is logged and treated as no data, so the loop backs off instead of
		// stopping.
		cat().error("ChangeReceiver.getExpunged: caught exception: "+e+": "+e.getMessage());
	}

	if(doc == null || !IndexUtil.hasExpungedEntry(doc)) {
		return null;
	}

	long t1 = System.currentTimeMillis();

	if(BlockMgr.timing || cat().isDebugEnabled()) {
		cat().info("ChangeReceiver.getExpunged: time to get expunged data = "+(t1-t0)+" ms.");
	}

	if(cat().isDebugEnabled()) {
		cat().debug("ChangeReceiver.getExpunged: doc = "+IndexUtil.getIndexUtil().docToString(doc));
	}

	Map map = new HashMap();
	map.put("doc", doc);
	map.put("getdatatime", new Long(t1-t0));
	return map;
    }

     // map = Map ("doc", doc), ("getdatatime", (long) datatime);
    private Map getUpdated() throws Exception {

	long t0 = System.currentTimeMillis();

	Document doc=null;
	try {
		// For example, a chunksize of 100 and 5 objects sharing the last changeTime ask for 105;
		// anything above maxLimit is cut to 1000.
		int limit = BlockMgr.chunksize+sameTimeCount;

		cat().debug("ChangeReceiver.getUpdated: getting objects to index ..."
			+" offset="+offset+" procuids.size="+procuids.size()+"limit="+limit);

		limit = limit < maxLimit? limit : maxLimit;
		doc = IndexServerImpl.getServer().getObjectsToIndex(offset, limit, lastChangeTime);
	} catch(Exception e) {
		cat().error("ChangeReceiver.getUpdated: caught exception: "+e+": "+e.getMessage());
	}

	if(doc == null || !IndexUtil.hasObject(doc)) {
		return null;
	}

	long t1 = System.currentTimeMillis();

	if(BlockMgr.timing || cat().isDebugEnabled()) {
		cat().info("ChangeReceiver.getUpdated: time to get updated data = "+(t1-t0)+" ms.");
	}

	Map map = new HashMap();
	map.put("doc", doc);
	map.put("getdatatime", new Long(t1-t0));
	return map;
    }

    /**
     * Synchronized on this instance while status is static.
     */
    public synchronized void setStatus(int stat) {
	status = stat;
    }
	
    public Exception getException() {
	return excp;
    }

    /**
     * Sets the stop flag, which run reads at the next check, then empties and drops both in-flight
     * vectors and the singleton.
     */
    public void close() {
	stop = true;

	if(procuids != null) {
		procuids.clear();
		procuids = null;
	}
	if(procxids != null) {
		procxids.clear();
		procxids = null;
	}

	rcvr = null;
    }

    public void pause() {
	cat().info("ChangeReceiver.pause called.");
	pause = true;
    }

    public void go() {
	cat().info("ChangeReceiver.go called.");
	pause = false;
    }

    private static Logger cat() {
        return IndexServerImpl.cat;
    }
}
