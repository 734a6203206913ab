/*
 * Tracks event batches by batch id in a static map shared by all instances, whose monitor
 * serialises every access that holds it. add creates a batch record on the first event of a batch
 * and reports later sequence numbers to it. hasSent asks that record whether a given recipient has
 * already been mailed for the batch, and clear drops records that report themselves done. Batches
 * are removed lazily, either by an explicit clear call or when add pushes the count past 1000.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.event.DSEventObj;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

// lazy clear out Batch!
public class Filters2 {
  private static HashMap db = null; // this is also key for all threads
  private static int _boCnt = 0; // batchObj count
  private Logger _dscLog = SubscriptionSVC._dscLog;

  /**
   * The map is created by the first instance constructed; later instances reuse it.
   */
  public Filters2() {
    if (db == null) db = new HashMap();
  }

  public void clear() { // clear off finished batches
    synchronized(db) {
      if (db.isEmpty()) return;
      batchObject[] bos = (batchObject[])db.values().toArray(new batchObject[0]);
      long t = SubscriptionSVC._gcTime;
      String _p = "+AR15353+";

      // The count is reset to the current number of records and then decremented for each cleared
      // batch, so after the loop it equals the number of records kept.
      _boCnt = bos.length;
      for (int i = 0; i < bos.length; i++) {
        // Whether a batch is done is judged by batchObject against SubscriptionSVC._gcTime.
        if (bos[i].isDone(t)) {
          if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(_p+"clear() batch-"+bos[i].getBatchId()+" is cleared!!"
              +(bos[i].getReason().length()<=0?"":"reason=")
              +(bos[i].getReason()));
          }
          bos[i].clear();
          db.remove(bos[i].getBatchId());
          _boCnt--;
        }
        else {
          if (_dscLog.isDebugEnabled())
            _dscLog.debug(_p+"clear() batch-"+bos[i].getBatchId()+" is not done, keep it!");
        }
      }
    }
  }

  public void add(DSEventObj event) {
    String bid = event.getBatchID();
    synchronized(db) {
      batchObject bo = (batchObject)db.get(bid);
      if (bo == null) {
        _dscLog.debug("add() new batch-"+bid+" is added!");
        // The record is seeded with the batch's total event count and the sequence number of the
        // event that created it.
        db.put(bid, new batchObject(bid, event.getEventsCount(),
          event.getSequenceNumber()));
        _boCnt++;
        // At a count of 1001, clear runs inside the same lock, which this thread can re-enter.
        if (_boCnt > 1000) {
          _dscLog.debug
          ("+AR15353+add() batch count exceed 1000"
            +", go clear out!boCnt="+_boCnt);
          clear(); // Whenever boCnt > Max, call clear out
        }
      }
      else {
        if (_dscLog.isDebugEnabled()) {
          _dscLog.debug("add() batch-"+bid+" receives "
            +event.getSequenceNumber()+"th event.");
        }
        bo.receive(event.getSequenceNumber());
      }
    }
  }

  public boolean hasSent(String bid, Object r) {
    // With spam allowed, every recipient is reported as not yet sent, so mail always goes out.
    if( SubscriptionSVC._spamOK) {
      _dscLog.debug("hasSent() batch-"+bid+" spamOk is true, go send anyway!!");
      return false;
    }
    synchronized(db) {
      batchObject bo = (batchObject)db.get(bid);
      if (bo == null) {
        if (_dscLog.isTraceEnabled()) {
          _dscLog.trace("+AR13966+ hasSent() batch-"+bid+" object is not found!!");
        }
        // An unknown batch also counts as not sent.
        return false;
      } else { // send if it is not mailed to it
        boolean b= bo.hasSent(r);
        if (b) {
          if (_dscLog.isDebugEnabled()) _dscLog.debug
            ("+AR13966+ hasSent() batch-"+bid+" - no need to send "+r.toString());
        } else {
          if (_dscLog.isDebugEnabled()) _dscLog.debug
            ("+AR13966+ hasSent() batch-"+bid+" - need send to "+r.toString());
        }
        return b;
      }
    }
  }
  public void list() {
    synchronized(db) {
      if (db.isEmpty()) {
        _dscLog.debug("+AR13966+ list() no batches!");
        return;
      }
      Iterator keys = db.keySet().iterator();
      String k;
      while (keys.hasNext()) {
        k = (String)keys.next();
        list(k);
      }
    }
  }

  public void list(String bid) {
    batchObject bo = (batchObject)db.get(bid);
    if (_dscLog.isDebugEnabled()) {
      _dscLog.debug("+AR13966+ "+ bo.toString());
    }
  }
}
