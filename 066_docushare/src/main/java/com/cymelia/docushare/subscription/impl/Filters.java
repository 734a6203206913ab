/*
 * Keeps a cache of DSHandles in one static set shared by all instances, with every access locking
 * that set. Adding refuses Subscription handles. When the counter reaches the configured maximum,
 * the whole cache is flushed at once rather than single entries being evicted.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSHandle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

// lazy clear out Handles!
public class Filters {
  private static Set db = new HashSet();
  static int objCnt = 0;
  private static Logger _dscLog = SubscriptionSVC._dscLog;

  public void clear() { // clear off cached handles
    synchronized(db) {
      db.clear();
      objCnt = 0;
    }
  }
  public boolean contain(DSHandle h) {
    synchronized(db) {
      return db.contains(h);
    }
  }
  public boolean add(DSHandle h) {
    if (h.getClassName().equals("Subscription") ) return false;

    synchronized(db) {
      // The limit is SubscriptionSVC._maxCacheCount. When it is reached, every cached handle is
      // dropped before the new one is added, so the returned value reflects the emptied set.
      if ( objCnt >= SubscriptionSVC._maxCacheCount) {
          if (_dscLog.isTraceEnabled()) _dscLog.trace("add("+h+"): "
            +"+AR14260+ exceed max cached limit! go flush!");
          clear();
      }
      return db.add(h);
    }
  }
  public boolean remove(DSHandle h) {

    // Returns true only if the handle was present.
    synchronized(db) { // modify operation
      boolean _OK = true;
      return db.remove(h);
    }
  }
  public void list() {
    Iterator it;
    synchronized(db) {
      it = db.iterator();
    }
    if (_dscLog.isDebugEnabled()) _dscLog.debug("list() "
      +"+AR14260+ all cahced handles=[" + it2String(it) + "] \n");
  }

  String it2String(Iterator it) {
    String r = "";
    boolean _first = true;
    while (it.hasNext()) {
      DSHandle h = (DSHandle) it.next();
      r += ((_first?"":",")+ h.toString());
      _first = false;
    }
    return r;
  }

  public String toString() {
    Iterator it;
    synchronized(db) {
      it = db.iterator();
    }
    return it2String(it);
  }

}
