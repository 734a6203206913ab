package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Class to manage the queue of incoming message objects and the
 * work-in-progress map of messages being processed. This class relies
 * explictly upon LinkedList for now.
 */
public class QueueMgr
{
  /**
   * Remaining free slots, shared by put() and feed(); get() leaves it unchanged and remove() gives
   * one back.
   */
  private int qmax = 40;

  private int mcap = 40; // mximun queue size

  private LinkedList wmos = new LinkedList();

  private LinkedList sInfos = new LinkedList();

  private Map wip = new HashMap();

  // total message read in counter, used to control pre-read in message
  private int preReadIn = 0;

  private MailBoxMgr mbmgr = null;

  /**
   * Constructor Init a bounded queue.
   */
  public QueueMgr()
  {
    this(40);
  }

  /**
   * Constructor
   */
  public QueueMgr(
    int n)
  {
    setQueMax(n);
  }

  /**
   * Set queue max size.
   */
  public synchronized void setQueMax(
    int n)
  {
    // Shifts free capacity by the change in the maximum, so slots already in use stay counted.
    // With mcap 40 and qmax 40, setQueMax(10) gives qmax 10, and setQueMax(60) from there gives
    // qmax 60.
    qmax += n - mcap; // some messages reamin in WMO queue.

    mcap = n;
  }

  /**
   * Check queue availability. Return the remaining capacity before the queue
   * becomes full.
   */
  public synchronized int checkAvailability()
  {
    return qmax;
  }

  /**
   * Check queue empty status. Return true if no messages remain in either
   * WMOQ or WIPQ.
   */
  public synchronized boolean isEmpty()
  {
    return wmos.isEmpty() && wip.isEmpty();
  }

  /**
   * Return messages in WMO(Wrapped Message Object) queue.
   */
  public synchronized int wmoCount()
  {
    return wmos.size();
  }

  /**
   * Return messages in WIP(Working In Progress) queue.
   */
  public synchronized int wipCount()
  {
    return wip.size();
  }

  /**
   * Set total message pre-read in counter.
   */
  public synchronized void setPreReadIn(
    int n)
  {
    preReadIn = n;
  }

  /**
   * Get pre-read in message framework.
   */
  public synchronized int preReadInCount()
  {
    return preReadIn;
  }

  /**
   * Reduce pre-read in message framework.
   */
  public synchronized void decreasePreReadInCount()
  {
    preReadIn--;
  }

  /**
   * Get the mailbox manager.
   */
  public MailBoxMgr getMailBoxMgr()
  {
    return mbmgr;
  }

  /**
   * Set the mailbox manager.
   */
  public void setMailBoxMgr(
    MailBoxMgr MBMgr)
  {
    mbmgr = MBMgr;
  }

  /**
   * Add a message object. Return true if a new message is included, false if
   * the queue is full.
   */
  public synchronized boolean put(
    WatcherMessageObject wmo)
  {
	  try {
		    _dscLog.trace(_pfix + "put() ...sync starts. qmax=" + qmax); 
		    // When qmax reaches 0, further messages are refused until remove() frees a slot.
		    if (qmax > 0)
		    {
		      qmax--; // get out, do work.
		      wmos.addLast(wmo);
		      
			  _dscLog.debug("Message put into queue.");
			  _dscLog.debug("Message Subject=" + wmo.getMailInfo().getMessageSubject());
			  _dscLog.debug("Message Date=" + wmo.getMailInfo().getMessageSentDate());
		      
		      return true;
		    }
		    _dscLog.trace(_pfix + "put() exceed the system limit, try later.");
	  } finally {
		  _dscLog.debug(_pfix + "put() ...sync end.qmax" + qmax);
	  }
	  
    return false;
  } // end of put()

  /**
   * Get a message object from WMO queue and move it to the WIP queue. Returns
   * null if the queue is empty. Processes message by message in order received.
   */
  public synchronized WatcherMessageObject get()
  {
	  try {
		    _dscLog.debug(_pfix + "get() ...sync starts.");
		    // removeFirst throws NoSuchElementException on an empty list, and the catch turns that
		    // into a null return.
		    WatcherMessageObject wmo = (WatcherMessageObject) wmos.removeFirst();
		    if (wmo != null)
		      transfer(wmo);

		    _dscLog.debug("Message transferred to WIP queue.");
		    _dscLog.debug("Message Subject=" + wmo.getMailInfo().getMessageSubject());
			_dscLog.debug("Message Date=" + wmo.getMailInfo().getMessageSentDate());

		    return wmo; // don't catch the exception here
		  }
		  catch (NoSuchElementException nexp)
		  {
		    _dscLog.debug(_pfix + "get() empty WMO queue.");
		  } finally {
			  _dscLog.debug(_pfix + "get() ...sync end.");
		  }
		  
		    return null;
  } // end of get();

  /**
   * Remove a message object from the WIP queue and release its capacity.
   */
  public synchronized boolean remove(
    WatcherMessageObject wmo)
  {
	  try {
		    _dscLog.debug(_pfix + "remove() ...sync starts." + "qmax=" + qmax);    
		    if (wip.isEmpty())
		    {
		      _dscLog.trace(_pfix + "remove() wip is empty, something is wrong." + wmo.toString());
			  _dscLog.debug("Message trying to remove is:");
			  _dscLog.debug("Message Subject=" + wmo.getMailInfo().getMessageSubject());
			  _dscLog.debug("Message Date=" + wmo.getMailInfo().getMessageSentDate());
		      
		      return false;
		    }
		    // remove from wip Map, release resource and add a qmax
		    Object rtn = wip.remove(wmo.getMsgId());
		    if (rtn == null)
		    {
		      _dscLog.warn(_pfix + "transfer() wmo not found, something is wrong." + wmo.toString());
			  _dscLog.debug("Message trying to remove is:");
			  _dscLog.debug("Message Subject=" + wmo.getMailInfo().getMessageSubject());
			  _dscLog.debug("Message Date=" + wmo.getMailInfo().getMessageSentDate());
		    }
		    else
		    {
		      _dscLog.debug("Message removed from queue.");
		      _dscLog.debug("Message Subject=" + wmo.getMailInfo().getMessageSubject());
			  _dscLog.debug("Message Date=" + wmo.getMailInfo().getMessageSentDate());
			      
		      wmo.clear();

		      // Capacity comes back only when the id was actually found, so a mismatched or
		      // repeated remove cannot push qmax above its limit.
		      qmax++; // put back once capacity occupied by message recently
		    }
		    return true;
		  }
		  finally
		  {
		    _dscLog.trace(_pfix + "remove() ...sync end." + "qmax=" + qmax);
		  }
  } // end of remove()

  /**
   * Transfer WMO to WIP queue
   */
  private synchronized void transfer(
    WatcherMessageObject wmo)
  {
    try
    {
      _dscLog.debug(_pfix + "transfer() ...sync starts.");

      // A duplicate id overwrites the earlier entry, and the later remove() frees only one slot
      // for both.
      Object rtn = wip.put(wmo.getMsgId(), wmo);
      if (rtn == null)
        return;

      // wip.put() return the previous wmo, this is unlikely and we are just
      // writing for sync the map with correct map.put() API.
      _dscLog.warn(_pfix + "transfer() a duplicate wmo, something is wrong." + rtn.toString());
	  _dscLog.debug(_pfix + "duplicate wmo: Subject=" + wmo.getMailInfo().getMessageSubject());
	  _dscLog.debug(_pfix + "duplicate wmo: Date=" + wmo.getMailInfo().getMessageSentDate());
    }
    finally
    {
      _dscLog.debug(_pfix + "transfer() ...sync end.");
    }

  } // end of transfer()

  /**
   * Feed scan message information into the queue.
   * 
   * @return Returns true if the information was accepted.
   */
  public synchronized boolean feed(
    ScanMailInfo sinfo)
  {
    try
    {
      _dscLog.trace(_pfix + "feed() ...sync starts. qmax=" + qmax);

      // Takes a slot from the same qmax as put(), but these entries never pass through wip, so
      // remove() never gives the slot back.
      if (qmax > 0)
      {
        qmax--;
        sInfos.addLast(sinfo);

        if (_dscLog.isDebugEnabled())
        {
          _dscLog.debug("Message put into queue.");
        }
        return true;
      }
      _dscLog.trace(_pfix + "feed() exceed the system limit, try later.");
    }
    finally
    {
      _dscLog.debug(_pfix + "feed() ...sync end.qmax" + qmax);
    }
    return false;
  } // end of feed()

  /**
   * clean the working queue if we have to
   */
  public void clean()
  {
    // dump entries from wmos and release internal resource
    for (int i = 0; i < mcap; i++)
    {
      WatcherMessageObject wmo = get();
      if (wmo == null)
        break; // done

      remove(wmo);
    }
  } // end of clean()

  /**
   * Dump queued entries and release their internal resources.
   */
  public void run()
  {
    // dump entries from wmos and release internal resource
    for (int i = 0; i < mcap; i++)
    {
      WatcherMessageObject wmo = get();
      if (wmo == null)
        break; // done

      remove(wmo);
    }
  } // end of run()

  /**
   * Just for testing stand alone.
   */
  public void main(
    String[] args)
  {

  } // end of main()

  private static String classname = "QueueMgr";

  private static String _pfix = classname + "-";

  public static DSLogger _dscLog = MailagentSVC._dscLog;

} // end of QueueMgr class
