/*
 * Batches subscription events for one period: "Daily" uses the day queue and any other value uses
 * the week queue. doProcess() hands each event to a TimeSubscriptionImpl and counts down from a
 * configured message count. A worker thread in run() or run1() sleeps in ten-second steps and asks
 * the processor for a summary via doSum() when the count drops to 1 or below. It also sends a
 * final summary once the configured run time has passed since the thread started. The loop and
 * doProcess() coordinate through the static wip flag, _flushOne, _stop and maxCnt; the listener or
 * receiver is stopped before a summary and started again after it.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.client.DSForwardedEventReceiver;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

//
// TimeSubscription //
public class TimeSubscription implements DSListener, Runnable 
{
  //
  //  Attributes
  //
  String  period = null;
  /**
   * Extra properties from the three-argument constructor; null when the two-argument constructor
   * is used.
   */
  private String[] props = null;
  SubscriptionSVC svc;	

  /**
   * Built in the constructor around this object; doProcess() feeds it events, and the run loops
   * call its doSum() and start and stop its ut timer.
   */
  private TimeSubscriptionImpl tsvcImpl = null;	


  private long currTime = System.currentTimeMillis();
  /**
   * Updated by setCheckMark() on each event and after each batch summary; used only in log output.
   */
  private long lastEvent = currTime;
  /**
   * Set by the two-argument constructor to true when the server's enableSubscriptions property is
   * false.
   */
  private boolean flush = false;

  private int bk_slctr;


  /**
   * Seeded from a system property (default 25), but the constructor replaces it, fixedCnt and
   * maxCnt with the msgCnt configuration value.
   */
  int _tmaxmCnt = Integer.parseInt(System.getProperty("com.cymelia.docushare.msgCnt", "25")); 
  private int fixedCnt = _tmaxmCnt;
  private int maxCnt = fixedCnt;	
  /**
   * Length of one loop pass in run() and run1(): each pass sleeps 10,000 ms before it checks
   * anything.
   */
  private long tensec = 10000L; 
  private long twomin = 120000L;
  /**
   * Minutes times 60,000. The constructor replaces this with the runTime configuration value,
   * whose default "5" gives 300,000 ms.
   */
  long _runtime = Integer.parseInt(System.getProperty("com.cymelia.docushare.runTime", "8")) * 60000L; 	// default = 8 min
  private Locale _locale = null; 


  private static Logger _dscLog = SubscriptionSVC._dscLog;
  private final static String _pfix = "";

  /**
   * When true, doProcess() drops the next event unprocessed and clears the flag. It is set after a
   * batch limit is hit in doProcess() and when the final summary is sent.
   */
  private boolean _flushOne = false;
  private boolean _stop = false;
  /**
   * Static, so every instance shares it; each run() or run1() call resets it, and run time is
   * measured from the latest thread start.
   */
  private static long s_time = System.currentTimeMillis();

  private DSForwardedEventReceiver _fwdRcvr = null;	


  /**
   * Delegates with null props, then records whether subscriptions are currently disabled on the
   * server.
   */
  public TimeSubscription(SubscriptionSVC svc, String period) throws DSException	
  {
     this(svc, period, null);

     flush = ! ((Boolean) svc.session.getServerProperty("enableSubscriptions")).booleanValue();
  }

  //
  //  getLocale() 
  //
  public Locale getLocale()
  {
     // With no session locale captured at construction, this returns the JVM default. Otherwise it
     // returns svc.sess_locale as it is now, not the cached _locale.
     Locale locale;

     if (_locale == null)
     {
        locale = Locale.getDefault();
     }
     else
     {
        SubscriptionSVC svc = this.svc;

        locale = svc.sess_locale;
     }

     return locale;

  } // getLocale() //


  //
  //  TimeSubscription() //
  //
  public TimeSubscription(SubscriptionSVC svc, String period, String[] props) throws DSException
  {  

     this.period = period;
     this.props = props;
     this.svc = svc;

     _locale = (Locale) svc.sess_locale;

      // Defaults apply when a key is absent; a non-numeric value makes Integer.parseInt throw
      // NumberFormatException out of the constructor. For example, msgCnt "25" and runTime "5"
      // give maxCnt 25 and _runtime 300,000 ms.
      String mcnt = (String) svc.sconfig.get("msgCnt", "25");
      String rtime = (String) svc.sconfig.get("runTime", "5");
      int msgCount = Integer.parseInt(mcnt);
      _tmaxmCnt = msgCount;
      fixedCnt = _tmaxmCnt;
      maxCnt = _tmaxmCnt;
      _runtime = Integer.parseInt(rtime) * 60000L;
      // _dscLog is the logger shared with SubscriptionSVC, so this level change affects every user
      // of it.
      _dscLog.setLevel(SubscriptionConstants.LogPriority);	
      if (_dscLog.isTraceEnabled())
         _dscLog.trace(_pfix + period +" mcnt="+mcnt+",rtime="+ rtime);

      // Built last, after the counts and run time have been set.
      tsvcImpl = new TimeSubscriptionImpl(this);	


  } // TimeSubscription() //



  /**
   * Clears _flushOne so the first event after start is processed, then opens the forwarded-event
   * receiver; both run() and run1() call it.
   */
  private void initSVC() throws Exception
  {
    if (_dscLog.isDebugEnabled())
        _dscLog.debug(_pfix + "initSVC() : create timeSubscription JMSQListener for period = " + period);

    _flushOne = false;
    startReceiver();

  } // initSVC() //


  //
  //  doProcess()  - processing the usage event
  //
  public final boolean doProcess(DSEventObj event) throws Exception
  {
      // Returns false only when _stop is set. Every other path, including skipped, flushed and
      // failed events, returns true. The checks run in order: pending skip, then stop, then
      // processing.
      try
      {
          if ( _flushOne )
          {
              if (_dscLog.isTraceEnabled())
                  _dscLog.trace(_pfix + "doProcess() : *WARN*_flushOne is true, skip event=" + event.toString());
              // Only one event is dropped each time the flag is set.
              _flushOne = false;
              return true;
          }
          // _stop is set by the run loops after the final summary. Seeing it here removes the
          // listener and leaves it set, so the loop's next over-runtime pass terminates.
          if ( _stop )
          {		
              if (_dscLog.isTraceEnabled())
                  _dscLog.trace(_pfix + "doProcess() : *WARN*stop processing " + period + " subscription message.");
              stopListener();
              return false;
          }

          // The count drops before the enable check, so events flushed while subscriptions are
          // disabled still count toward the batch.
          setCheckMark();	

          // The server property is read again for each event, so enabling or disabling
          // subscriptions takes effect on the next event.
          if ( !((Boolean) svc.session.getServerProperty("enableSubscriptions")).booleanValue() )
          {
              if (_dscLog.isTraceEnabled())
                  _dscLog.trace(_pfix + "doProcess() : flush " + period + " event=" + event.toString());

              wip = false;		
              return true;
          }
          else
          {
              if (_dscLog.isTraceEnabled())
                  _dscLog.trace(_pfix + "doProcess() : ****processing " + period + " event=" + event.toString());

              // For example, with msgCnt 25 the 25th event brings maxCnt to 0: the listener is
              // removed and _flushOne makes the next delivered event be dropped. The run loop
              // normally summarizes earlier, at maxCnt 1.
              tsvcImpl.doEvent(event);
              if ((maxCnt <=0) || ( (System.currentTimeMillis() - s_time ) > _runtime) )
              {
                  if (_dscLog.isTraceEnabled())
                      _dscLog.trace(_pfix + "doProcess() : prepare to send batch " + period + " subscription message. process this event took -" + (System.currentTimeMillis() - lastEvent) + " msec.");

                  stopListener();
                  _flushOne = true;
              }
          }	

      }
      catch (DSException dexp)
      {
          // A DSException is treated as a request to quit this event. It is logged at trace level,
          // with a stack trace only when debug is on.
          if (_dscLog.isDebugEnabled())
              dexp.printStackTrace();

          _dscLog.trace(_pfix + "doProcess(): ***quit per requested, quit event-" + event.toString());
          return true;
      }
      catch (Exception e)
      {
          // Any other failure is logged, and the event is skipped rather than retried.
          _dscLog.error(_pfix + "doProcess():  ***skip event-" + event.toString() + " that caught " + e.toString());

          if (_dscLog.isTraceEnabled())
              e.printStackTrace();

          return true;
      }
      finally
      {
          // Clears the busy flag on every exit path, including the early returns above.
          wip = false;	
      }

      return true;

  }// doProcess() //


  /**
   * Static, so it is one flag for all instances; while it is true, the run loops skip their whole
   * pass.
   */
  private static boolean wip = false;

  private void setCheckMark()
  {
     // The decrement, busy flag and timestamp are updated together under this instance's lock.
     synchronized(this)
     {
        maxCnt--;
        //
        // busy
        //
        wip = true;
        lastEvent = System.currentTimeMillis();
     }

  } // setCheckMark() //


  //
  //  startReceiver() 
  //
  private void startReceiver()
  {
    // Registers the queue for event type 0 on the day or week queue chosen by period.
    int[] _types = new int[] {0};
    DSSessionSpecial _sess = (DSSessionSpecial)svc.session;
    String _qname = NotifConstants.QNAME_WEEK;

    if ( period.equals("Daily") )
       _qname = NotifConstants.QNAME_DAY;

    try
    {
       if (_dscLog.isTraceEnabled())
          _dscLog.trace(_pfix + "startListener(" + _qname + ") : call session.createNamedEventQueue then getForwardedEventReceiver()");

      try
      {
         // A failure to create the queue is ignored so the receiver lookup still runs.
         svc.session.createNamedEventQueue(_qname, _types);
      }
      catch (Exception aexp) {}	// ignored

      // If the lookup throws, the stack trace is printed and _fwdRcvr keeps its previous value.
      _fwdRcvr = _sess.getForwardedEventReceiver(_qname);

    } 
    catch (Exception exp)
    {
       exp.printStackTrace();
    }


  } // startReceiver() //


  //
  //  stopReceiver()
  //
  private void stopReceiver()
  {
    try
    {
      // Closing and then nulling the receiver makes repeated calls harmless.
      if (_fwdRcvr != null)
      {
          DSSessionSpecial _sess = (DSSessionSpecial)svc.session;
          _fwdRcvr.close();
          _fwdRcvr = null;
      }
      if (_dscLog.isDebugEnabled())
          _dscLog.debug(_pfix + "stopReceiver() no more listening to - " + period + " events.");
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }


  } // stopReceiver() //


  //
  //  run()  - the consumer thread method
  //
  public void run()
  {
    try
    {
      // Resets the shared start time that all run-time checks below measure against.
      s_time = System.currentTimeMillis();

      if (_dscLog.isTraceEnabled())
        _dscLog.trace(_pfix + "Start " + period + " subscription at " + (new Date(s_time)).toString() + ",rtime=" + _runtime +",mcnt=" + _tmaxmCnt);
 
      initSVC();

      boolean cont = true;
      int _mcnt = 25;
   
      // Stopped again in the finally block, whether the loop ends normally or by an exception.
      tsvcImpl.ut.starttimer();		

      //
      // Each loop sleeps tensec msec; once more than _runtime msec have
      //  passed since the thread started, the final summary is sent.
      //
      // lcnt counts down the loops; when it runs out (and tracing is on),
      //  msgCnt and runTime are read again from the configuration.
      //
      int lcnt = 12;
      if (_dscLog.isTraceEnabled())
          _dscLog.trace(_pfix + period + ".run() maxCnt=" + maxCnt + ",_runtime=" + _runtime);

      while (cont)	// main loop
      {
          long l_time = System.currentTimeMillis();
          // l_time is taken before the sleep, so the time check uses the start of the pass. For
          // example, with a 300,000 ms limit, a pass that starts at 295,000 ms does not trigger;
          // the next one, at 305,000 ms, does.
          Thread.sleep(tensec);
          // A pass that finds an event in progress skips everything, including the run-time check
          // and the lcnt countdown.
          if (wip)
          {
              if (_dscLog.isDebugEnabled())
                  _dscLog.debug(_pfix + period + " in processing. wait for completion.***");
              continue;		
          }

          if (_fwdRcvr != null)
          {
            DSEventObj[] _evts = new DSEventObj[0];
            for(int i=0;i < _evts.length; i++)
            {
              if (_dscLog.isDebugEnabled())
                _dscLog.debug(_pfix + "fwdReceiveEvent(" + period + ") process event-" + _evts[i].toString()); 
              boolean result=true;
              try
              {
                result = doProcess(_evts[i]);
              }
              catch (Exception exp1)
              {
                exp1.printStackTrace();
              }

              long doneTime = System.currentTimeMillis();
              if (_dscLog.isDebugEnabled())
                 _dscLog.debug(_pfix + "fwdReceiveEvent(" + period + ") complete process event at " + (new Date(doneTime)).toString()); 

              if ((doneTime-s_time) > _runtime)
              {
                 if (_dscLog.isDebugEnabled())
                    _dscLog.debug(_pfix + "fwdReceiveEvent(" + period + ") time exceeded, skip rest of events at " + (new Date(doneTime)).toString()); 
                 break;		// skip rest of messages
              }

            } // for all _evts //

          } // forwardEventReceiver for handling events queued //

          // Takes two passes. The first stops the receiver, sets _stop and _flushOne, sends the
          // final summary and restarts the receiver. The next over-time pass finds _stop set and
          // ends the loop, at least ten seconds later.
          if ( (l_time - s_time) > _runtime )	
          {
             stopReceiver();	// no more listening to events //

             if (_stop)
             {
                if (_dscLog.isTraceEnabled())
                   _dscLog.trace(_pfix + period + " terminate TimeSubscription process now.");
                cont = false;
                continue; 
             }
             else
             {
                // Between the two passes, any event that reaches doProcess() sees _stop, removes
                // the listener and returns false.
                _stop = true;
                _flushOne = true;
                if (_dscLog.isTraceEnabled())
                   _dscLog.trace(_pfix + period + " subscription is sending final summary message. event#=" + (fixedCnt-maxCnt));
                tsvcImpl.doSum();	
                if (_dscLog.isDebugEnabled())
                   _dscLog.debug(_pfix + period + " tsvc is done w/ final summary message-B.");
                startReceiver();      // start listener so we can receive events again
                if (_dscLog.isTraceEnabled())
                   _dscLog.trace(_pfix + period + " subscription is exceeding runtime.");
                continue; 
             }

          } 

          // Post-decrement from 12 fires on the 13th pass that gets this far, about every 130
          // seconds. The configuration is re-read only when tracing is on. A new runTime applies
          // at once, while a new msgCnt reaches maxCnt only at the next batch reset.
          if (lcnt-- <= 0)
          {
             
             if (_dscLog.isTraceEnabled())
             {
                String mcnt = (String) svc.sconfig.get("msgCnt", "25");
                String rtime = (String) svc.sconfig.get("runTime", "5");

                fixedCnt = _tmaxmCnt = Integer.parseInt(mcnt);
                _runtime = Integer.parseInt(rtime) * 60000L;  

                _dscLog.trace(_pfix + period + " mcnt=" + mcnt + ",rtime=" + rtime + ". event#=" + (fixedCnt-maxCnt)); 

                if (_dscLog.isDebugEnabled())
                   _dscLog.debug(_pfix + period + ".last active at " + (new Date(lastEvent)).toString() + ". loop at " + (new Date(l_time)).toString());
             }

             lcnt = 12;

          } // lcnt expires

          //
          // if maxCnt has reached the threshold, send the summary
          //
          if (maxCnt <= 1)	
          {
             // With fixedCnt 25, this fires after 24 counted events and logs event#=24. maxCnt is
             // then refilled and the receiver opened again for the next batch.
             if (_dscLog.isTraceEnabled())
                _dscLog.trace(_pfix + period + " events in a batch=====. event#=" + (fixedCnt-maxCnt));
             tsvcImpl.doSum();		

             if (_dscLog.isDebugEnabled())
                _dscLog.debug(_pfix + period + " tsvc is done w/ summary message-C.");

             lastEvent = System.currentTimeMillis();
             maxCnt = fixedCnt;	
             startReceiver();		// start listener so we can receive events again
          }

      } // stop running from while 
      
     } //try

      catch (Exception e)
      {
        	  // On any error out of the loop, the receiver is closed before the finally block
        	  // runs.
        	  _dscLog.error(_pfix + "run() : " + e.getMessage());
          if (_dscLog.isTraceEnabled())
             e.printStackTrace();

          stopReceiver();	// no more listening to  events //

      }
      finally 
      {
         try 
         {
           // A NullPointerException from stopping the timer is caught and logged at trace level,
           // so the finally block can go on to the flush below.
           tsvcImpl.ut.stoptimer();	
         } 
         catch (NullPointerException nexp)
         {
           if (_dscLog.isTraceEnabled())
             _dscLog.trace(_pfix + period + " ***exiting caught " + nexp.toString());
         }
         if (_dscLog.isTraceEnabled())
            _dscLog.trace(_pfix + period + " exiting.***");

         // Only the "Weekly" period asks the service to flush, on both normal and error exits.
         if ( period.equals("Weekly") )	
            svc.goFlush();

      }

  } // run() //


  //
  //  stopListener() 
  //
  private void stopListener()
  {
    // Failures to remove the listener are swallowed without logging.
    try
    {
      svc.session.removeEventListener(this);
      if (_dscLog.isDebugEnabled())
         _dscLog.debug(_pfix + "stopListener() no more listening to - " + period + " events.");
    }
    catch (Exception exp1) 
    {
    }

  } // stopListener() //


  //
  //  startListener()
  //
  private void startListener()
  {
     startListener(period);

  } // startListener() //


  //
  // startListener(period)  // used in run1() //
  //
  private void startListener(String period)
  {
    // Unlike startReceiver(), this registers this object itself as the listener. The queue is
    // created with a single int type argument rather than an array.
    try
    {
      if ( period.equals("Daily") )
      {
         if (_dscLog.isTraceEnabled())
            _dscLog.trace(_pfix + "startListener(" + NotifConstants.QNAME_DAY + ") : call session.createNamedEventQueue_2 then addEventListener_2()");

         // Errors here are logged, and a failed start leaves no listener.
         svc.session.createNamedEventQueue(NotifConstants.QNAME_DAY, 0); 
         svc.session.addEventListener(this, NotifConstants.QNAME_DAY);
      }
      else
      {
         if (_dscLog.isTraceEnabled())
            _dscLog.trace(_pfix + "startListener(" + NotifConstants.QNAME_WEEK + ") : call session.createNamedEventQueue_2 then addEventListener_2()");


              svc.session.createNamedEventQueue(NotifConstants.QNAME_WEEK, 0); 
              svc.session.addEventListener(this, NotifConstants.QNAME_WEEK);

      }
    }
    catch (Exception exp1)
    {
       _dscLog.error(_pfix + "startListener(" + period + ") : " + exp1.toString());
    }

  } // startListener(period) //


  //
  //  run1()  - listener-based variant of run()
  //
  public void run1()
  {
    try
    {
      // Same timing, summary and stop logic as run(), but it has no receiver drain step. It stops
      // and starts the session listener instead of the forwarded-event receiver.
      s_time = System.currentTimeMillis();

      if (_dscLog.isTraceEnabled())
        _dscLog.trace(_pfix + "Start.111 " + period + " subscription at " + (new Date(s_time)).toString() + ",rtime=" + _runtime +",mcnt=" + _tmaxmCnt);

      initSVC();

      boolean cont = true;

      tsvcImpl.ut.starttimer();		

      //
      // Each loop sleeps tensec msec; once more than _runtime msec have
      //  passed since the thread started, the final summary is sent.
      //
      // lcnt counts down the loops; when it runs out (and tracing is on),
      //  msgCnt and runTime are read again from the configuration.
      //
      int lcnt = 12;

      if (_dscLog.isTraceEnabled())
          _dscLog.trace(_pfix + period + ".run() maxCnt=" + maxCnt + ",_runtime=" + _runtime);

      while (cont)	// main loop
      {
          long l_time = System.currentTimeMillis();
          Thread.sleep(tensec);
          if (wip)
          {
              if (_dscLog.isDebugEnabled())
                  _dscLog.debug(_pfix + period + " in processing. wait for completion.***");
              continue;
          }

          if ( (l_time - s_time) > _runtime )
          {
             // Removing the listener here means no new events reach doProcess() while the summary
             // is built.
             stopListener();	// no more listening to  events //

             if (_stop)
             {
                if (_dscLog.isTraceEnabled())
                   _dscLog.trace(_pfix + period + " terminate TimeSubscription process now.");
                cont = false;
                continue;
             }
             else
             {
                _stop = true;
                _flushOne = true;
                if (_dscLog.isTraceEnabled())
                   _dscLog.trace(_pfix + period + " subscription is sending final summary message. event#=" + (fixedCnt-maxCnt));
                tsvcImpl.doSum();
                if (_dscLog.isDebugEnabled())
                   _dscLog.debug(_pfix + period + " tsvc is done w/ final summary message-B.");

                // After the final summary the listener is registered again. Events arriving before
                // termination then hit the _stop check in doProcess(), which removes the listener
                // and returns false.
                startListener(period);      // start listener so we can receive events again

                if (_dscLog.isTraceEnabled())
                   _dscLog.trace(_pfix + period + " subscription is exceeding runtime.");
                continue;
             }

          }

          // Same 13-pass reload as in run(); it happens only when tracing is enabled.
          if (lcnt-- <= 0)
          {

             if (_dscLog.isTraceEnabled())
             {
                String mcnt = (String) svc.sconfig.get("msgCnt", "25");
                String rtime = (String) svc.sconfig.get("runTime", "5");

                fixedCnt = _tmaxmCnt = Integer.parseInt(mcnt);
                _runtime = Integer.parseInt(rtime) * 60000L;

                _dscLog.trace(_pfix + period + " mcnt=" + mcnt + ",rtime=" + rtime + ". event#=" + (fixedCnt-maxCnt));

                if (_dscLog.isDebugEnabled())
                   _dscLog.debug(_pfix + period + ".last active at " + (new Date(lastEvent)).toString() + ". loop at " + (new Date(l_time)).toString());
             }

             lcnt = 12;

          } // lcnt expires

          //
          // if maxCnt has reached the threshold, send the summary
          //
          if (maxCnt <= 1)
          {
             if (_dscLog.isTraceEnabled())
                _dscLog.trace(_pfix + period + " events in a batch=====. event#=" + (fixedCnt-maxCnt));
             // Unlike run(), this restarts the listener after refilling maxCnt without having
             // stopped it first.
             tsvcImpl.doSum();

             if (_dscLog.isDebugEnabled())
                _dscLog.debug(_pfix + period + " tsvc is done w/ summary message-C.");

             lastEvent = System.currentTimeMillis();
             maxCnt = fixedCnt;

             startListener(period);

          }

      } // stop running from while

      } //try

      catch (Exception e)
      {
        	  _dscLog.error(_pfix + "run() : " + e.getMessage());
          if (_dscLog.isTraceEnabled())
             e.printStackTrace();

          // The error path removes the session listener; the finally block then stops the timer
          // and, for "Weekly", flushes the service.
          stopListener();	// no more listening to  events //
      }
      finally
      {
         try
         {
           tsvcImpl.ut.stoptimer();
         }
         catch (NullPointerException nexp)
         {
           if (_dscLog.isTraceEnabled())
             _dscLog.trace(_pfix + period + " ***exiting caught " + nexp.toString());
         }
         if (_dscLog.isTraceEnabled())
            _dscLog.trace(_pfix + period + " exiting.***");

         if ( period.equals("Weekly") )
            svc.goFlush();

      }

  } // run1() //


} // TimeSubscription.java //
