package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * A processing thread to proces a WatcherMessageObject
 */
public class ProcessMgr
  implements Runnable
{
  public static MailUtil mutil = new MailUtil();

  private MailagentBean mbean = MailagentSVC.getBean();

  private QueueMgr qmgr = null;

  private MailBoxMgr mbmgr = null;

  private WatcherMessageObject wmo = null;

  private MailInfo minfo = null;

  private Parser parser = null;

  private Archive archive = null;

  private Forward forward = null;

  private long oneMin = 60000;

  /**
   * Half the mailbox polling interval, parsed as an integer of milliseconds; a non-numeric setting
   * makes construction throw NumberFormatException.
   */
  private int longPauseTime = Integer.parseInt(mbean.getMbxPollingInterval()) >> 1;

  private int shortPauseTime = 100;

  private String _name = "";

  private Message msg = null;

  private ArrayList sourceDocuments;

  private boolean collectionRequest;

  private boolean searchRequest;

  private boolean notification = true;

  private boolean successNotification = false;

  // max number of WMO to process after a connection was established.
  private int maxMsg = 40;

  /**
   * Shared by every ProcessMgr instance and reset at each connect, release and idle sleep, so it
   * holds the most recent activity time of any processing thread.
   */
  static long connect_time = System.currentTimeMillis();

  /**
   * Constructor
   * 
   * @param mb mailbox manager supplying the queue.
   * @param n name of this processing thread.
   */
  public ProcessMgr(MailBoxMgr mb, String n)
  {
    mbmgr = mb;
    QueueMgr qm = mbmgr.getQMgr();

    _name = n;
    // Overwrites the static prefix, so the most recently constructed thread's name appears in log
    // lines from all instances.
    _pfix = classname + "." + n + "-";

    qmgr = qm;
    maxMsg = mbean.getmsgMax();

    parser = new Parser();
    archive = new Archive();
    forward = new Forward();

    notification = mbean.getEnableNotifications();
    successNotification = mbean.getIncludeSuccessNotifications();

    // Capped at one minute: a polling interval of 200000 gives 100000, which is cut to 60000,
    // while 30000 gives 15000 unchanged.
    longPauseTime = Integer.parseInt(mbean.getMbxPollingInterval()) >> 1;
    longPauseTime =
        (longPauseTime > 60000) ? 60000 : longPauseTime;

  } // end of ProcessMgr constructor

  /**
   * Process pending WMOs taken from the queue.
   */
  public void onProcess()
  {
    // Drains the queue one message at a time, removing each from the work-in-progress map when it
    // is done. The loop repeats until the queue is empty or maxMsg messages have been processed.
    boolean cont = true;
    int msgCnt = 0;

    do
    {
      boolean confirmReceipt = false; // DocuShare may have confirmReceipt too,
                                      // need
      // to check this at user level.
      boolean networkConnectionError = false;
      connect_time = System.currentTimeMillis();

      try
      {
        wmo = qmgr.get();

        // An empty queue breaks out before qmgr.remove, because there is nothing in progress to
        // release.
        if (wmo == null)
        { // at the end of WorkInProgress queue
          _dscLog.debug(_pfix + " no pending message, exit loop to sleep at "
              + MailUtil.currentTime());
          cont = false;

          break;
        }

        msgCnt++;
        _dscLog.trace(_pfix + " got message, proceed to process msg=" + msgCnt);
        minfo = wmo.getMailInfo();
        msg = wmo.getJMesaage();

        // Adds the raw size of the message to the running total kept in MailInfo.
        minfo.increaseSize(msg.getSize());
        if (_dscLog.isTraceEnabled())
          _dscLog.trace("java message.sz=" + msg.getSize());

        // Archive the message according to the MBean settings.
        archive.doArchive(wmo);

        // wmo forward
        if (mbean.getFwGroupMembers() && !minfo.getIsEnveloped())
        {
          forward.doForward(wmo);
        }
        
        confirmReceipt = wmo.getDistribution().checkReceipt();
        // A distribution list that turns off receipt confirmation suppresses every notification,
        // even when site-wide notifications are enabled.
        if ( wmo.getDistribution().size() > 0  && confirmReceipt == false )
          _dscLog.trace(_pfix + "Distribution.confirmReceipt=false, overrides site-wide setting");
         
        else if ( confirmReceipt == true || notification == true )
        { // if there's a distribution list, site-wide setting is overriden by
          // this setting.
          _dscLog.trace("***call buildmessage()");
          SendMessage sm = new SendMessage();
          String m =
              sm.buildMessage(wmo.getTargetCollection(),
                  minfo, true);
          if ( m.equals("") )
            _dscLog.debug("***sm.buildMessage() return empty message body.");
          else
          {
            // Notification goes out whenever an upload error occurred or email archiving is off; a
            // plain success is reported only when successNotification is set.
            if ( wmo.uploadErrorOccurred          // if error occurs, notif always
                || wmo._noEmailArchive        // if email archive setting is not enabled, notif always
                || ( ! wmo.uploadErrorOccurred && ! wmo._noEmailArchive && successNotification )  )  
            {
              Address to = mutil.getFrom(msg)[0];
              sm.sendErrorsAndNotifs(msg, m, minfo, sm.getEmailFormat(minfo));
            }
            else if ( ! wmo.uploadErrorOccurred && ! wmo._noEmailArchive && ! successNotification ) 
              _dscLog.debug("*** Success notification is skipped, due to Email Agent admin setting.");
          }
        }

        // delete messages
        if (mbmgr.deleteMail == true)
        {
          // This only flags the message; it is removed from the mailbox when the folder is
          // expunged or closed.
          msg.setFlag(Flags.Flag.DELETED, true);
          _dscLog.debug("onProcess(): Message marked for deletion.");
        }
      }
      catch (DSException dexp)
      {
        _dscLog.error(_pfix + " caught-DS " + dexp.toString());

        SendMessage m = new SendMessage();
        String em = null;
        if (notification == true)
        {
          em = MessageFileImpl.getMessage("sendError.mailerror", new String[] {
              "onProcess(dexp)",
              dexp.getMessage() });
          m.sendError(msg, em, minfo);
        }
        dexp.printStackTrace();
        // flag a network outage (repository connection error)
        if (dexp.errorCode == DSException.NETWORK_COMMUNICATION_PROBLEM)
        {
          _dscLog.error("Network Connection Problem");
          networkConnectionError = true;
        }

        // delete messages
        if (mbmgr.deleteMail == true)
        {
          try
          {
            msg.setFlag(Flags.Flag.DELETED, true);
          }
          catch (Exception e111)
          {}
          _dscLog.debug("onProcess().DSException: Message marked for deletion.");
        }
      }
      catch (IOException ioexp)
      {
        _dscLog.error(_pfix + " caught-IO " + ioexp.toString());

        if (notification == true)
          {
              SendMessage im = new SendMessage();
              // The returned body is discarded; only the error text built below is sent.
              im.buildMessage(wmo.getTargetCollection(), minfo, confirmReceipt);
              String is1 =
                com.cymelia.docushare.mailagent.MessageFileImpl
                  .getMessage("sendError.mailerror", new String[] {
                    "onProcess(ioexp)",
                    ioexp.getMessage() });
              // Falls back to the default HTML setting if reading the sender or the format throws,
              // so the error mail is still sent.
              boolean emailFmt = im.defHtml;
              try
              {
                Address to = mutil.getFrom(msg)[0];
                emailFmt = im.getEmailFormat(minfo);
              }
              catch (Exception exp)
              {}
              im.sendError(msg, is1, minfo, emailFmt);
          }
        
        // delete messages
        if (mbmgr.deleteMail == true)
        {
          try
          {
            msg.setFlag(Flags.Flag.DELETED, true);
          }
          catch (Exception e111)
          {}
          _dscLog.debug("onProcess().IOException: Message marked for deletion.");
        }
      }
      catch (MessagingException mexp)
      {
        _dscLog.error(_pfix + " caught-ME " + mexp.toString());

        SendMessage im = new SendMessage();
        String em = null;
        if (notification == true)
        {
          em =
            com.cymelia.docushare.mailagent.MessageFileImpl.getMessage("sendError.mailerror", new String[] {
              "onProcess(mexp)",
              mexp.getMessage() });
          im.sendError(msg, em, minfo);
        }
        mexp.printStackTrace();

        // delete messages
        if (mbmgr.deleteMail == true)
        {
          try
          {
            msg.setFlag(Flags.Flag.DELETED, true);
          }
          catch (Exception e111)
          {}
          _dscLog.debug("onProcess().MessagingException: Message marked for deletion.");
        }
      }
      catch (Exception exp)
      {
        exp.printStackTrace();
        _dscLog.error(_pfix + " caught-DS " + exp.toString());

        SendMessage m = new SendMessage();
        String em = null;
        if (notification == true)
        {
          em = MessageFileImpl.getMessage("sendError.mailerror", new String[] {
              "onProcess(mexp)",
              exp.getMessage() });
          m.sendError(msg, em, minfo);
        }

        // delete messages
        if (mbmgr.deleteMail == true)
        {
          try
          {
            msg.setFlag(Flags.Flag.DELETED, true);
          }
          catch (Exception e111)
          {}
          _dscLog.debug("onProcess().Exception: Message marked for deletion.");
        }
      }

      // Runs after every path that got a message, success or caught exception, so its slot in the
      // queue capacity is always given back.
      qmgr.remove(wmo); // don't catch the exception here

    }
    while ( cont == true && msgCnt < maxMsg );
  } // end of onProcess()

  /**
   * Stop processing
   */
  public void stop()
  {
    clean();
  } // end of stop()

  /**
   * clean the working queue if we have to
   */
  public void clean()
  {
  } // end of clean()

  /**
   * Display current WIP queue.
   */
  public void list()
  {
  } // end of list()

  /**
   * Build error or success notification for processes or documents.
   */
  public void notifySender(WatcherMessageObject wmo)
  {
      
    _dscLog.debug(_pfix + "***** Inside notifySender(). ");
    if (wmo.getDistribution().size() > 0
        && wmo.getDistribution().checkReceipt() == false)
    {
      _dscLog.debug(_pfix + "Distribution.confirmReceipt=false, overrides site-wide setting");
      return;
    }
    else if (wmo.getDistribution().checkReceipt() == true
        || mbean.getEnableNotifications() == true)
    { // if there's a distribution list, site-wide setting is overriden by this
      // setting.
      _dscLog.debug(_pfix + "***call buildmessage()");
      SendMessage sm = new SendMessage();
      String m =
          sm.buildMessage(wmo.getTargetCollection(), minfo, wmo
              .getDistribution().checkReceipt());
      if (m.equals(""))
        _dscLog.debug(_pfix + "***sm.buildMessage() return empty message body.");
      else if (wmo.uploadErrorOccurred       // if error exists, notif always
          || wmo._noEmailArchive )    // if email archive setting is not enabled, notif always
      {
        boolean emailFmt = sm.defHtml;
        try
        {
          Address to = mutil.getFrom(wmo.getJMesaage())[0];
          emailFmt = sm.getEmailFormat(minfo);
        }
        catch (Exception exp)
        {}
        sm.sendErrorsAndNotifs(wmo.getJMesaage(), m, minfo, emailFmt);
      }
    }
    
    _dscLog.debug(_pfix + "***** exit notifySender(). ");
  } // end of notifySender()

  /**
   * Implements the run method of the Runnable interface.
   */
  @Override
  public void run()
  {
    try
    {
      // Waits once before the first poll so the mailbox manager has time to fill the queue.
      Thread.sleep(longPauseTime);

      if (qmgr != null)
      {
        boolean cont = true;

        boolean bConnect = false;
        do
        {
          try
          {

            if (qmgr.wmoCount() > 0)
            {
              mbmgr = qmgr.getMailBoxMgr();
              connect_time = System.currentTimeMillis();
              _dscLog.trace(_pfix + qmgr.wmoCount() + " in WMO queue, make connection at "
                  + (new Date()).toString());

              // Takes two iterations per batch: the first opens the connection, the next processes
              // the queue and closes the connection, so no work happens while the connection is
              // not open.
              if (bConnect == false)
              {
                bConnect =
                    mutil.isImapSSL(mbean) ? mbmgr.connectImapSSL() : mbmgr.connect();
              }
              else
              {
                if (bConnect == true)
                  onProcess();

                _dscLog.debug(_pfix + " done with onProcess(), release connection.");
                // closeConnection's return value resets bConnect, so the next batch reconnects
                // before processing.
                bConnect = mbmgr.closeConnection(); // quick get a lock on
                                                    // connection time.
                connect_time = System.currentTimeMillis();

                Thread.sleep(shortPauseTime);
              }
            }
            else
            {
              connect_time = System.currentTimeMillis();
              Thread.sleep(longPauseTime);
            }
          }
          catch (InterruptedException iexp)
          {
            _dscLog.debug(_pfix + " going to quit.");
            cont = false;
          }

        }
        while (cont == true);
      }
      else
        _dscLog.error(_pfix + " invalid configured. ");
    }
    catch (Exception exp)
    {
      _dscLog.debug(_pfix + " shutdown.");
      stop();
    }

  } // end of run()

  /**
   * Just for testing stand alone.
   */
  public void main(
    String[] args)
  {

    try
    {
      ProcessMgr pm = new ProcessMgr(null, "myPMgr");
      Thread t = new Thread(pm);

    }
    catch (Exception exp)
    {
      _dscLog.debug(_pfix + "main() exit now.");
    }

  } // end of main()

  private static String classname = "ProcessMgr";

  private static String _pfix = classname + "-";

  public static DSLogger _dscLog = com.cymelia.docushare.mailagent.MailagentSVC._dscLog;

} // end of ProcessMgr class
