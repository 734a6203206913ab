/*
 * Queues document access records from server operations and writes them to the database in batches
 * from a background loop. addAccessData drops operations that are not in the enabled list and
 * turns property and ACL changes into XML change data before queuing a record. The run loop sleeps
 * for the flush interval and works only when the parent reports a read-write system. It
 * periodically trims records older than the retention period, rewrites operation 0 rendition
 * handles to their document, then writes the batch and starts a new list. shutdown ends the loop
 * by clearing keepGoing and interrupting the sleep.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbConnection.TrackerAccessData;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.xml.ACLChangeTuple;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLWriter;
import com.cymelia.docushare.xml.impl.DSXMLWriterImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AccessTrackerThread extends Thread
{
  private BackendServerImpl parent = null;
  private boolean keepGoing = true;
  /**
   * A distinct Boolean instance used only as the lock for accessData; the adders and the flush
   * loop both synchronize on it, and the flush holds it for its whole database pass, so callers
   * adding records wait while a batch is written.
   */
  private Boolean accessSynchronizer = new Boolean(true);
  /**
   * Replaced with a new list after a flush attempt rather than cleared; every add and every flush
   * happens under accessSynchronizer.
   */
  private List<TrackerAccessData> accessData = new ArrayList<TrackerAccessData>();
  private int flushEveryMS;
  private int[] enabledOps;
  private int numberOfDaysToKeep;
  private boolean enableAccessDataCapture;
  /**
   * Counts down the milliseconds until the next trim; starting at 0 makes the first read-write
   * pass trim at once, and a successful trim resets it to one day.
   */
  private int msToGoTilNextTrim = 0;
  /**
   * The thread executing run, captured there so that shutdown can interrupt its sleep.
   */
  private Thread runThread = null;

  public AccessTrackerThread( int flushEveryMS,
                              int[] enabledOps,
                              int numberOfDaysToKeep,
                              boolean enableAccessDataCapture,
                              BackendServerImpl parent )
  {
    this.parent = parent;
    this.flushEveryMS = flushEveryMS;
    this.enabledOps = enabledOps;
    this.numberOfDaysToKeep = numberOfDaysToKeep;
    this.enableAccessDataCapture = enableAccessDataCapture;
  }
  
  /**
   * New values take effect on the next loop pass, the interval at the next sleep and the other
   * settings when that pass reads them; the fields are written without taking accessSynchronizer.
   */
  public void resetConfigData( int flushEveryMS,
                               int[] enabledOps,
                               int numberOfDaysToKeep,
                               boolean enableAccessDataCapture )
  {
    this.flushEveryMS = flushEveryMS;
    this.enabledOps = enabledOps;
    this.numberOfDaysToKeep = numberOfDaysToKeep;
    this.enableAccessDataCapture = enableAccessDataCapture;
  }
  
  public void shutdown()
  {
    if (parent.logger.isDebugEnabled())
      parent.logger.debug("AccessTracker Shutdown called.");

    keepGoing=false;
    // The interrupt wakes the loop from its sleep, whose catch swallows it; with keepGoing false
    // the loop ends after finishing that pass, which can still flush the queue.
    runThread.interrupt();
  }

  /**
   * Linear scan of the configured list; an operation is tracked only if it appears there, so an
   * empty list turns all tracking off.
   */
  protected boolean opEnabled(int operation)
  {
    for (int i=0;i<enabledOps.length;i++)
    {
      if (enabledOps[i]==operation)
      {
        return true;
      }
    }
    return false;
  }
  
  public void addAccessData(DSHandle[] handles, int operation,
                             String commentText, Map propertyMap,
                            DSPropDesc[] propDescs,
                            DSAclEntry[] adds, DSAclEntry[] removes,
                            DSAclEntry[] replaces, DSHandle[] drops,
                             DSHandle userHandle, Date dateToUse )
  {
    if (!opEnabled(operation))
    {
      return;
    }

    // Stays empty when there is nothing to describe or when XML generation fails, so a record is
    // still queued in both cases.
    String changeData = "";
    try
    {
      if (propertyMap != null || propDescs != null || adds != null || removes != null || replaces != null || drops != null)
      {
        // Make the ACLChangeTuple array, if needed
        List<ACLChangeTuple> aclChanges = new ArrayList<ACLChangeTuple>();
        // Each non-null ACL array becomes one tuple, tagged 1 for adds, 2 for removes, 3 for
        // replaces and 4 for drops; drops hold handles rather than ACL entries, so they go in the
        // third argument.
        if (adds != null || removes != null || replaces != null || drops != null)
        {
          if (adds != null)
            aclChanges.add(new ACLChangeTuple(1, adds, null));
          if (removes != null)
            aclChanges.add(new ACLChangeTuple(2, removes, null));
          if (replaces != null)
            aclChanges.add(new ACLChangeTuple(3, replaces, null));
          if (drops != null)
            aclChanges.add(new ACLChangeTuple(4, null, drops));
        }
                  
        ACLChangeTuple[] aclTuples = null;
        // With no ACL arrays at all, the writer gets null instead of an empty array.
        if (aclChanges.size() > 0)
          aclTuples = aclChanges.toArray(new ACLChangeTuple[aclChanges.size()]);

        DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
        changeData = ((DSXMLWriterImpl)xmlWriter).accessDataToXML( propertyMap, propDescs, aclTuples );
      }
    }
    catch (DSException e)
    {
      parent.logger.error("AccessTracker.addAccessData: Trouble making XML for change data, continuing with empty change data.  " +
                            "Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
    }
    synchronized( accessSynchronizer )
    {
      accessData.add( new TrackerAccessData( handles, operation, commentText, changeData, userHandle, dateToUse) );
    }
  }

  public void addAccessData(DSHandle[] handles, int operation,
                             String commentText, DSPropSet propData,
                             DSHandle userHandle, Date dateToUse)
  {
    if (!opEnabled(operation))
    {
      return;
    }

    String changeData = "";
    // Only a property set produces change data in this variant; it carries no ACL changes, so null
    // is passed for the tuples.
    if (propData != null)
    {
      try
      {
        DSXMLWriter xmlWriter = DSXMLFactory.createXMLWriter();
        changeData = ((DSXMLWriterImpl)xmlWriter).accessDataToXML( propData.getPropertyMap(), propData.getPropDescs(), null );
      }
      catch (DSException e)
      {
        parent.logger.error("AccessTracker.addAccessData: Trouble making XML for prop data, continuing with empty prop data.  " +
                              "Got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
      }
    }
    synchronized( accessSynchronizer )
    {
      accessData.add( new TrackerAccessData( handles, operation, commentText, changeData, userHandle, dateToUse) );
    }
  }

  /**
   * Writes every argument of the multi-handle variant to the info log, one line per group, with a
   * comma after each item.
   */
  private void logAccessData(DSHandle[] handles, int operation,
                             String commentText, Map propertyMap,
                             DSPropDesc[] propDescs,
                             DSAclEntry[] adds, DSAclEntry[] removes,
                             DSAclEntry[] replaces, DSHandle[] drops,
                             DSHandle userHandle, Date dateToUse )
  {
      StringBuilder handleString = new StringBuilder();
      for ( int i = 0 ; i < handles.length ; i++ )
        handleString.append(handles[i].toString() + ",");
      parent.logger.info("+++ tracker.addAccessData - mult: op = " + operation + " handles: " + handleString.toString());

      if (propertyMap == null)
          parent.logger.info("+++   propMap: null");
      else
      {
          StringBuilder propNames = new StringBuilder();
          Iterator propsIter = propertyMap.keySet().iterator();
          while (propsIter.hasNext())
              propNames.append(propsIter.next() + ",");
          parent.logger.info("+++   propMap: " + propNames.toString());
          int descCount = 0;
          if (propDescs != null)
              descCount = propDescs.length;
          // Flags a property map and descriptor array of different sizes; a null descriptor array
          // counts as size 0.
          if (descCount != propertyMap.size())
              parent.logger.info("+++   **** propertyMap size is " + propertyMap.size() + " but propDescs is " + descCount);
      }
    
      if (propDescs == null)
          parent.logger.info("+++   propDescs: null");
      else
      {
          StringBuilder propDescNames = new StringBuilder();
          for (int i=0; i<propDescs.length; i++)
              propDescNames.append(propDescs[i].getName() + ",");
          parent.logger.info("+++   propDescNames: " + propDescNames.toString());
      }
    
      if (adds == null)
          parent.logger.info("+++   adds: null");
      else
      {
          StringBuilder addsBuf = new StringBuilder();
          for (int i=0; i<adds.length; i++)
              addsBuf.append("[" + adds[i].principal + "," + adds[i].permissions + "],");
          parent.logger.info("+++   adds: " + addsBuf.toString());
      }
    
      if (removes == null)
          parent.logger.info("+++   removes: null");
      else
      {
          StringBuilder removesBuf = new StringBuilder();
          for (int i=0; i<removes.length; i++)
              removesBuf.append("[" + removes[i].principal + "," + removes[i].permissions + "],");
          parent.logger.info("+++   removes: " + removesBuf.toString());
      }
    
      if (replaces == null)
          parent.logger.info("+++   replaces: null");
      else
      {
          StringBuilder replacesBuf = new StringBuilder();
          for (int i=0; i<replaces.length; i++)
              replacesBuf.append("[" + replaces[i].principal + "," + replaces[i].permissions + "],");
          parent.logger.info("+++   replaces: " + replacesBuf.toString());
      }
    
      if (drops == null)
          parent.logger.info("+++   drops: null");
      else
      {
          StringBuilder dropsString = new StringBuilder();
          for (int i=0; i<drops.length; i++)
              dropsString.append(drops[i].toString() + ",");
          parent.logger.info("+++   drops: " + dropsString.toString());
      }
    
      if (dateToUse == null)
          parent.logger.info("+++   dateToUse: null");
      else
          parent.logger.info("+++   dateToUse: " + dateToUse.toString());
  }
  
  private void logAccessData(DSHandle[] handles, int operation,
                            String commentText, DSPropSet propData,
                            DSHandle userHandle, Date dateToUse)
  {
      String handleString = "";
      for ( int i = 0 ; i < handles.length ; i++ )
          handleString = handleString + handles[i].toString();
      parent.logger.info("+++ tracker.addAccessData - propset: op = " + operation + " handles: " + handleString);

      parent.logger.info("+++   userHandle: " + (userHandle == null ? "null" : userHandle.toString()) +
                         ", dateToUse: " + (dateToUse == null ? "null" : dateToUse.toString()));
  }

  public void run()
  {
    parent.logger.trace("Starting access tracking thread");

    // Recorded here rather than in the constructor because shutdown must interrupt the thread that
    // is actually running the loop.
    runThread = Thread.currentThread();

    while (keepGoing) 
    {
      try
      {
        long timeSleepStarted = System.currentTimeMillis();
        try 
        {
          // An interrupt from shutdown, or any other exception, just ends the sleep early and the
          // pass carries on.
          Thread.sleep( flushEveryMS );
        }
        catch (Exception notUsed) { }
        boolean readWriteSystem;
        try
        {
          // If the mode cannot be determined, the system is treated as read-only, so nothing is
          // trimmed or written on that pass and the queue keeps growing.
          readWriteSystem = parent.readWriteModeNeeded();
        }
        catch (DSException e)
        {
          readWriteSystem = false;
        }
        if (!readWriteSystem) 
        {
          continue;
        }
        // All access data queued up to this point is written before the list is reset.
        msToGoTilNextTrim = (int)(msToGoTilNextTrim - (System.currentTimeMillis() - timeSleepStarted));

        int didThisMany = 0;
        synchronized( accessSynchronizer )
        {
          // The continue leaves the synchronized block and starts the next pass; while capture is
          // off, adders still queue records, and they wait here until capture is turned on again.
          if (!enableAccessDataCapture)
            continue;

          DbConnection connection = null;

          if (msToGoTilNextTrim <= 0)
          {
            // A negative retention turns trimming off, and 0 trims everything dated before now;
            // with 30 days kept, the cutoff is the current date and time minus 30 calendar days.
            if (numberOfDaysToKeep >= 0)
            {
              try
              {
                Calendar cal = new GregorianCalendar();
                cal.setTime( new Date() );
                cal.add( Calendar.DATE, -(numberOfDaysToKeep) );
                Date trimToThisDate = cal.getTime();
                connection = parent.getConnection("access trimming");
                connection.beginTransaction();
                connection.trimAccessBefore( trimToThisDate );
                connection.commit();
                // Reached only after a successful commit, so a failed trim leaves the countdown at
                // or below zero and is retried on the next pass.
                msToGoTilNextTrim = 24*60*60*1000;
              }
              catch (Exception e)
              {
                try 
                { 
                  if (connection != null)
                  {
                    connection.rollback();  
                  }
                } 
                catch (DatabaseException sqle) 
                {
                  parent.logger.error("Got this exception rolling back the transaction on a failed access tracking thread flush: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
                }
                parent.logger.fatal("Got this exception in the access tracking thread at flush time: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Holding the data, but failed to flush");
              }
              finally
              {
                if (connection != null)
                {
                  try 
                  {
                    parent.releaseConnection(connection);
                  }
                  catch (Exception re) 
                  {
                    parent.logger.error("Got this exception in the access tracking thread trying to release the connection after/while trying to trim: " + re.getClass().getName() + " with this message: " + re.getMessage() );
                  }
                }
              }
            }
          }

          // The continue jumps to the next pass; the trim block's finally has already released its
          // connection.
          if (accessData.size() == 0)
          {
            continue;
          }

          // Taken before the rendition pass, so the count in the trace message includes records
          // later removed as unresolvable.
          int chunkSize = accessData.size();
          if (parent.logger.isTraceEnabled()) 
          {
            parent.logger.trace("Access tracking thread: starting to process this many: " + chunkSize );
          }
          try 
          {
            connection = parent.getConnection("access tracking");

            // First, we loop through the accessData list and convert all rendition handles
            // to their doc handle equivalent.
            Iterator<TrackerAccessData> iter = accessData.iterator();
            while (iter.hasNext())
            {
              TrackerAccessData accessItem = iter.next();

              // Only operation 0 records whose first handle is a Rendition are rewritten; all
              // other records are written as they were queued.
              if (accessItem.operation == 0)
              {
                if (accessItem.handle[0].getClassName().equals( "Rendition" ))
                {
                  try
                  {
                    String[] sources = {"rendition","version","draftVersion"};
                    // NOTE: It is possible that the rendition has no links, so we'll just leave the 
                    //       handle as the rendition's handle.
                    DbResultIterator docIter = connection.getLinkSources( accessItem.handle[0], sources, true, DSSelectSet.NO_PROPERTIES, parent.getMembership(connection, parent.admin_handle));
                    while (docIter.hasNext())
                    {
                      // NOTE: We found a doc handle so we keep the rendition handle inside the comment text and use the doc handle as the handle.
                      DSHandle nextHandle = docIter.next().getHandle();
                      // The first linked source whose class is a Document type replaces the
                      // handle, and the rendition handle's text is appended to the comment with no
                      // separator; a null comment becomes just that handle text.
                      if (parent.isTypeOf(nextHandle.getClassName(),"Document"))
                      {
                        if (accessItem.commentText == null)
                        {
                          accessItem.commentText = accessItem.handle[0].toString();
                        }
                        else
                        {
                          accessItem.commentText = accessItem.commentText + accessItem.handle[0].toString();
                        }
                        accessItem.handle[0] = nextHandle;
                        break;
                      }
                    }
                  }
                  catch (Exception e)
                  {
                    parent.logger.error( "Got this exception processing access data item, flushing it and going on.  Here's the handle: " + accessItem.handle[0] + ", operation: " + accessItem.operation + ", exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                    e.printStackTrace();
                    // Removing through the iterator drops only this record and keeps the iteration
                    // valid.
                    iter.remove(); // it'll be flushed
                  }
                } // else just leave it the same
              }
            }
            // Finally, we write the accessData to a table
            try 
            {
              // The rendition pass may have removed every record, in which case no transaction is
              // started.
              if (accessData.size() > 0) 
              {
                connection.beginTransaction();
                connection.addAccessData( accessData.toArray(new TrackerAccessData[accessData.size()]) );
                connection.commit();
              }
            } 
            catch (Exception e) 
            {
              try 
              {
                parent.logger.error( "Got this exception writing access data: " + e.getClass().getName() + " with this message: " + e.getMessage() );
                e.printStackTrace();
                connection.rollback();
              } 
              catch (DatabaseException sqle) 
              {
                parent.logger.error( "Got this exception rolling back the transaction on a failed access tracking thread flush: " + sqle.getClass().getName() + " with this message: " + sqle.getMessage() );
              }
            }
            // Reached whether the write committed or was rolled back, so the batch is replaced
            // either way and is not written again.
            didThisMany = chunkSize;
            accessData = new ArrayList<TrackerAccessData>();
          }
          catch (Exception e)
          {
            // Catch exceptions out here to avoid killing the thread
            parent.logger.error("Access tracking loop got this exception: " + e.getClass().getName() + " with this message: " + e.getMessage() );
          }
          finally
          {
            if (connection != null)
            {
              try
              {
                parent.releaseConnection( connection );
              }
              catch (Exception re)
              {
                parent.logger.error( "Got this exception in the access tracking thread trying to release the connection: " + re.getClass().getName() + " with this message: " + re.getMessage() );
              }
            }
          }
        }
        if (didThisMany != 0 && parent.logger.isTraceEnabled()) 
        {
          parent.logger.trace("Access tracking thread just processed another " + didThisMany + " entries");
        }
      }
      catch (Exception e)
      {
        parent.logger.error("AccessTracker: Caught this error: " + e.getClass().getName() + " with this message: " + e.getMessage() + ".  Just going on.");
      }
    }
    // Checked outside the lock after the loop ends; records still queued are only reported, not
    // written.
    if (accessData.size() > 0)
    {
      parent.logger.fatal("Access tracking thread: quitting because I was told to, though I have " + accessData.size() + " queued elements left");
    }
  }
}
