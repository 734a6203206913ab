/*
 * Tracks one batch of sequenced events: how many are expected, which sequence numbers arrived,
 * when the batch started, and which recipients were already served. Callers record arrivals with
 * receive, then poll isDone, or isDone with a timeout to force a partial batch, reading getReason
 * for the cause.
 */
package com.cymelia.docushare.subscription.impl;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

class batchObject {
    private String batchId;
    private int maxCnt;
    private int  count;
    private int  rcvd;
    private long stime;
    private Vector seqs=null;
    private Set rcpts = new HashSet();
    String reason="";
    /**
     * Cap on batch size: an incomplete batch whose count exceeds it is forced through at once by
     * the timeout check.
     */
    final int _max=1000;

    public batchObject(String bid, int cnt, int seq ) {
        batchId = bid;
        count = cnt;
        // A count of 1500 gives maxCnt 1000, while 20 stays 20.
        maxCnt=(cnt>_max? _max:cnt);  // set a limit to max events in a batch
        seqs=new Vector(cnt);
        // The constructor records the first sequence number, so rcvd starts at 1.
        receive(seq);

        stime=System.currentTimeMillis();
    }

    public String getBatchId() {
        return batchId;
    }

    public int getEventCount() {
        return count;
    }

    public int  getReceived() {
        return rcvd;
    }

    public void receive(int seq) {
        //TODO: check to see possibly duplicate seqNo
        seqs.add(Integer.toString(seq));
        rcvd++;
    }

    public boolean hasSent(Object r) {
        // Set.add reports whether the recipient was new, so this is false on first sight and true
        // after.
        return !rcpts.add(r);
    }

    public boolean isDone() { // Ready to process !
        return (count<=rcvd);
    }

    public String getReason() {
        return reason;
    }

    /**
     * With count 5 and rcvd 3 it returns true past the timeout (70000 ms elapsed on a 60000 limit)
     * and false within it; a count of 2000 returns true at once.
     */
    public boolean isDone(long t) { // timeout, force to process
        boolean rtn = (count<=rcvd);
        if(!rtn) {
            if(count > maxCnt) {//return directly
              reason="***Incomplete batch-"+ batchId + ", rcv "
               +rcvd+" out of "+count + ", exceed max events limit=" + maxCnt;
              return true;
            }
            long now=System.currentTimeMillis();
            if(now-stime > t) {//timeout
               reason="***Incomplete batch-"+ batchId + ", rcv "
               +rcvd+" out of "+count + ", exceed "+ (now-stime) +" ms on limit="+t;
               rtn=true;
            }
            else{
               reason="***Incomplete batch-"+ batchId + ", rcv "
               +rcvd+" out of "+count + ", within time limit="+t;
               rtn=false;
            }
        }
        return rtn;
    }

    public void clear() {
        // Only recipients are reset; received sequence numbers and counts remain.
        if(!rcpts.isEmpty()) rcpts.clear();
    }

    /**
     * {"1","2"} gives "1,2" and an empty array gives "".
     */
    public static String array2Str(String [] ss) {
        String rtn="";
        for(int i=0;i<ss.length;i++)
	        rtn+=(i>0 ?",":"") + ss[i];
        return rtn;
    }

    public String toString() {
        String str="";
        try {
          str="Batch("+ batchId+") at "+new Date(stime).toString();
          str+="\n\treceive "+rcvd+" ["+ array2Str((String[])seqs.toArray(new String[0])) +"] of "+count + " events";
          str+="\n\tsent to recipients of ["+ array2Str((String[])rcpts.toArray(new String[0])) + "] ";
          return str;
        }catch(Exception e) { //ArrayStoreException    
          return str;
        }
    }
}
