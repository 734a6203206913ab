/*
 * Keeps a registry of Solr shard endpoints read from the searcher configuration, plus a background
 * thread that tracks which of them can take work. Construction turns each shard element into a
 * property map holding its id, port, host, online flag, optional maxDocs cap, url and an
 * HttpSolrServer client. Each map goes into the static shardsmap keyed by id, and into the static
 * activeshards list when it is online and answers a ping. The run loop then re-pings every shard
 * about once a minute and adds maps to or removes them from activeshards, while getServer hands
 * out clients by their position in that list.
 */
package com.cymelia.docushare.elf.search.server.solr;

import com.cymelia.docushare.elf.search.server.SearchServerImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.common.SolrDocumentList;
import org.jdom.Element;

public class SolrSearchMgr extends Thread
{
  /**
   * Set only when the run loop ends through its outer catch; read through getException.
   */
  public Exception exp = null;

  private boolean stop = false;

  /**
   * Moves from NOT_READY to READY when init succeeds, to RUNNING once the thread is started, and
   * to STOPPED when run returns.
   */
  public int status = NOT_READY;
  /**
   * Keeps its previous value, 1 on first load, when the count attribute is missing or not an
   * integer.
   */
  public static int shardscount = 1; 
  /**
   * Sorted by shard id and static, so every caller sees the shards loaded by the latest
   * constructor call.
   */
  public static SortedMap<Integer, Map<String, Object>> shardsmap = null;
  /**
   * Holds the same map objects as shardsmap, in the order they were added; getServer indexes into
   * it, so positions shift whenever the run loop removes an entry.
   */
  public static Vector<Map> activeshards = null;

  public static final int NOT_READY = 0;
  public static final int READY = 1;
  public static final int RUNNING = 2;
  public static final int STOPPED = 3;

  private static Logger cat = SearchServerImpl.cat;

  private static SolrSearchMgr mgr = null;

  /**
   * Replaces both static collections before init fills them; if init throws, no manager is
   * created.
   */
  private SolrSearchMgr() throws Exception {
    shardsmap = new TreeMap();
    activeshards = new Vector();
    init();
    status = READY;
  }

  /**
   * Builds the manager on first call and starts its monitoring thread, then returns that same
   * instance on later calls; if construction throws, mgr stays null and the next call tries again.
   */
  public static SolrSearchMgr getSolrSearchMgr() throws Exception
  {
    if (mgr == null) {
      mgr = new SolrSearchMgr();

      mgr.start();

      mgr.status = RUNNING;
    }

    return mgr;
  }

  private void init() throws Exception
  {
    // Reads the count attribute of the shards element; a missing element yields null, which
    // parseInt rejects.
    String shcount = SolrSearcherConfig.getConfig().getConfigElementAttributeValue("/SearchServer/Searcher/shards", "count");
    cat.info("SolrSearchMgr.init: string shards count = " + shcount);


    try {
      shardscount = Integer.parseInt(shcount);
    } catch (Exception e) {
    }

    cat.info("SolrSearchMgr.init: int shardscount = " + shardscount);


    List elist = SolrSearcherConfig.getConfig().getConfigElements("/SearchServer/Searcher/shards/shard");
    cat.info("SolrSearchMgr.init: shards list = " + elist);

    Iterator it = elist.iterator();

    while (it.hasNext()) {
      Element shelem = (Element)it.next();

      Map map = new HashMap();

      // Each child element's name becomes a key in the shard map, and its text becomes the value.
      List eshprops = shelem.getChildren();
      Iterator shit = eshprops.iterator();
      while (shit.hasNext()) {
        Element eprop = (Element)shit.next();
        String pname = eprop.getName();
        String val = eprop.getText();
        cat.info("propname = " + pname + ", value = " + val);

        // Text that does not parse becomes 0, so two shards with unparseable ids share key 0 and
        // the later one replaces the earlier one in shardsmap.
        if (pname.equals("id") || pname.equals("port")) {
          int intval = 0;
          try {
            intval = Integer.parseInt(val);
          } catch (Exception e) {
          }
          map.put(pname, new Integer(intval));
        }
        else if (pname.equals("online")) {
          // Any text other than exactly "false", such as "False" or "no", marks the shard online.
          if (val == null || !val.equals("false"))
            map.put(pname, "true");
          else
            map.put(pname, "false");
        }
        else if (pname.equals("maxDocs")) {
          // The cap is stored only when it parses to a non-zero number, so "0" or "abc" leaves
          // maxDocs absent, meaning no cap.
          if (val != null && val.length() != 0) {
            long lval = 0;
            try {
              lval = Long.parseLong(val);
            } catch (Exception e) {
            }
            if (lval != 0)
              map.put(pname, new Long(lval));
          }
        }
        else
          map.put(pname, val);
      }


      String url = "http://" + (String)map.get("host") + ":" + ((Integer)map.get("port")).toString() + "/solr";
      cat.info("SolrSearchMgr.init: url = " + url);
      map.put("url", url);

      HttpSolrServer server = new HttpSolrServer(url);
      map.put("server", server);

      // The map must be stored before the ping, because pingServer looks the shard up by id.
      shardsmap.put((Integer)map.get("id"), map);

      // A full shard returns 0, not -1, so it still counts as reachable here.
      int stat = pingServer((Integer)map.get("id"));

      // Online comes from the configured flag alone; a shard element with no online child makes
      // this comparison throw.
      if (((String)map.get("online")).equals("true")
           && stat != -1) {
        cat.info(" Adding " + (String)map.get("name") + " to activeshards.");
        activeshards.addElement(map);
      }
    }


    // Failing here makes the constructor, and therefore getSolrSearchMgr, throw.
    if (activeshards.size() == 0) {
      throw new Exception("No available solr server.");
    }
  }

  /**
   * Flips the in-memory flag and persists it; mode strings other than "online" and "offline" do
   * nothing, and an unknown id throws. The shard joins or leaves activeshards on the run loop's
   * next check.
   */
  public static void setMode(Integer id, String mode) throws Exception
  {
    cat.info("setMode: id = " + id.intValue() + "; mode = " + mode);

    Map map = (Map)shardsmap.get(id);

    if (mode.equals("online")) {
      if (!((String)map.get("online")).equals("true")) {
        map.put("online", "true");
        // The config write saves the whole document, but only when the path matches a shard
        // element.
        SolrSearcherConfig.getConfig().setConfigElementValue("/SearchServer/Searcher/shards/shard[id='" + id.intValue() + "']/online", "true");
      }
    }
    else if (mode.equals("offline")) {
      if (!((String)map.get("online")).equals("false")) {
        map.put("online", "false");
        SolrSearcherConfig.getConfig().setConfigElementValue("/SearchServer/Searcher/shards/shard[id='" + id.intValue() + "']/online", "false");
      }
    }
  }


  /**
   * Setting stop ends the run loop after its current sleep; the static collections are emptied and
   * nulled.
   */
  public void close()
  {
    if (cat.isDebugEnabled())
      cat.debug("SolrSearchMgr.close is called...");

    stop = true;

    if (shardsmap != null) {
      Iterator it = shardsmap.keySet().iterator();
      while (it.hasNext()) {
        Map map = (Map)shardsmap.get(it.next());
        // Clearing these maps also empties the ones referenced from activeshards, since both
        // collections hold the same objects.
        map.clear();
        map = null;
      }
      shardsmap.clear();
      shardsmap = null;
    }

    if (activeshards != null) {
      activeshards.clear();
      activeshards = null;
    }


    if (cat.isDebugEnabled())
      cat.debug("SolrSearchMgr is closed.");
  }


  public void run()
  {
    status = RUNNING;
    stop = false;
    boolean action = false;

    cat.info("SolrSearchMgr.run called...***");

    // Starts the clock now, so the first recheck comes about a minute after start and init's own
    // pings cover startup.
    long lastchecked = System.currentTimeMillis();
    try {
    while (!stop) {
     try {
      // re-check the shards at most once a minute
      if ((System.currentTimeMillis() - lastchecked) >= 60000L) {

      lastchecked = System.currentTimeMillis();


      Iterator it = shardsmap.keySet().iterator();
      while (it.hasNext()) {
        Integer id = (Integer)it.next();
        Map map = (Map)shardsmap.get(id);
        int stat = pingServer(id);
        // Only -1 removes a shard; a full shard (0) is treated like a healthy one and kept or
        // added if its flag is online.
        if (stat == -1) {
          cat.info("*** SolrSearchMgr.run: " + (String)map.get("name") + " is NOT ok.");
          if (activeshards.contains(map)) {
            cat.info("SolrSearchMgr.run: removing " + (String)map.get("name") + " from activeshards.");
            activeshards.removeElement(map);
          }
        }
        else { 
          if (cat.isDebugEnabled())
            cat.debug("SolrSearchMgr.run: " + (String)map.get("name") + " is ok.");
          // This is where an offline flag set through setMode takes effect.
          if (isOnline(map)) {
            if (!activeshards.contains(map)) {
              cat.info("SolrSearchMgr.run: adding " + (String)map.get("name") + " to activeshards.");
              activeshards.addElement(map);
            }
          }
          else {
            if (activeshards.contains(map)) {
              cat.info("SolrSearchMgr.run: removing " + (String)map.get("name") + " from activeshards.");
              activeshards.removeElement(map);
            }
          }
        }
      }
      }
     } catch (Exception ea) {
       // Errors in one pass are logged and the loop keeps polling.
       cat.error("SolrSearchMgr.run: Caught Exception: " + ea.getMessage());
     }

      // With the 5-second sleep and the 60-second threshold, each recheck lands between 60 and 65
      // seconds after the previous one.
      if (action) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
        }
      }
      else {
        try {
          Thread.sleep(5000);
        } catch (Exception e) {
        }
      }
    }
    status = STOPPED;
    } catch (Exception e) {
      status = STOPPED;

      cat.error("SolrSearchMgr.run: Exception caught: " + e.getMessage());

      exp = new Exception("SolrSearchMgr.run: Exception caught: " + e);
    }
  }


  /**
   * Returns null instead of throwing when the index is out of range.
   */
  public static HttpSolrServer getServer(int i) throws Exception
  {

    try {
      Map map = activeshards.elementAt(i);
      return (HttpSolrServer)map.get("server");
    }
    catch (Exception e) {
      cat.error("SolrSearchMgr.getServer: Caught Exception: " + e + ": " + e.getMessage());
      return null;
    }
  }

  public Exception getException()
  {
    return exp;
  }

  /**
   * A missing flag counts as online; only the exact text "false" disables.
   */
  private boolean isOnline(Map map)
  {
    if (map == null)
      return false;

    String onl = (String)map.get("online");
    if (onl != null && onl.equals("false"))
      return false;
    else
      return true;
  }



  /**
   * Returns -1 for an unknown id, no response or any exception; 0 when the shard holds at least
   * maxDocs documents; 1 otherwise.
   */
  public int pingServer(Integer id)
  {
    int stat = -1;

    try {
      Map map = (Map)shardsmap.get(id);
      if (map == null)
        return -1;

      HttpSolrServer server = (HttpSolrServer)map.get("server");
      SolrPingResponse resp = server.ping();
      if (resp != null) {
        Long lmax = (Long)map.get("maxDocs");
        // A failed count returns -1, which never reaches a positive cap, so the shard is reported
        // as ok.
        if (lmax != null && getTotalIndexedCount(server) >= lmax) {
          stat = 0;
          cat.info("*** SolrSearchMgr.pingServer: " + server.getBaseURL() + " is FULL.");
        }
        else {
          stat = 1;
        }
      }
      else {
        if (cat.isDebugEnabled())
          cat.debug("SolrSearchMgr.pingServer: No response from solr server.");
        stat = -1;
      }

      // The status is recorded only on this path; exceptions return -1 and leave the previous
      // status in the map.
      map.put("status", ""+stat);

      return stat;
    }
    catch (Exception e) {
      cat.error("SolrSearchMgr.pingServer: caught exception: " + e + "; " + e.getMessage());
      return -1;
    }
  }

  /**
   * Counts every document with a match-all query and reads numFound, returning -1 if the query
   * fails.
   */
  private long getTotalIndexedCount(HttpSolrServer server) throws Exception
  {
    try {

      SolrQuery squery = new SolrQuery();
      squery.setQuery("*:*");

      QueryResponse resp = server.query(squery);
      SolrDocumentList docs = resp.getResults();
      long totalhits = docs.getNumFound();

      if (cat.isDebugEnabled())
        cat.debug("SolrSearchMgr.getTotalIndexedCount: totalhits = " + totalhits);

      return totalhits;

    }
    catch (Exception e) {
      cat.error("SolrSearchMgr.getTotalIndexedCount: caught exception: " + e + "; " + e.getMessage());
      return -1;
    }
  }



}
