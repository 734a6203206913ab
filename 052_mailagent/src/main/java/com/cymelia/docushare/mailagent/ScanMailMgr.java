/*
 * Polls a configured mailbox folder for scan messages, passes each valid one to ScanMailInfo, and
 * then marks it deleted. run() loops on a polling interval. When not connected it calls connect()
 * or connectImapSSL(); when connected it runs getScans() over the folder's messages and then calls
 * closeConnection(), which expunges and closes only once the queue is empty and the connect count
 * falls to zero. The _connCnt reference count lets several callers share one open store and
 * folder, while the static _msgsIP set and MailagentSVC._sExpungeMsgs track message IDs across
 * passes. Failed connects are retried with gcTime pauses, after which the run loop switches to
 * long pauses of longPause milliseconds.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.GlyphScanUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

/**
  * the ScanMailMgr is a manager class for the scan mail server
  * according to its configuration settings, the ScanMailMgr makes a connection to the enabled mail server.
  * it expunges/deletes every message from its content.
**/
public class ScanMailMgr implements Runnable
{
  
  /**
   * This field is static, so every instance and every static caller sees the bean passed to the
   * most recently constructed instance.
   */
  public static  MailagentBean    mbean = null; // mailagent bean instance
  static        MailUtil          mutil = new MailUtil();
  /**
   * The default is three hours in milliseconds (3*60*60*1000 = 10,800,000). The constructor
   * replaces it from the longPause property, which is given in hours.
   */
  private static long             longPause = 3*60*60*1000;  //max 3 hours pause
  /**
   * Holds the message IDs currently being handled, shared by all instances because it is static.
   * markMessage adds an ID on READ and removes it on ERROR, INFO or DELETE, and closeConnection
   * clears the whole set after flushing pending expunge IDs.
   */
  private static HashSet          _msgsIP = new HashSet();  //messages in processing
  private  QueueMgr   qmgr = null;
  /**
   * Loop condition of the do-while in getScans; stop() clears it. run() uses a local variable of
   * the same name, not this field.
   */
  private  boolean    cont = true;
  private  String     mhostName = "";
  private  String     foldername = "";

  private MailInfo                minfo = new MailInfo();  //mailInfo object
  private ScanMailInfo            sminfo = new ScanMailInfo();  //scanMailInfo object

  private boolean                 retryConn = true;
  /**
   * Retry budget for the connect loops. Each failure decrements a copy of it, and the loop gives
   * up when that copy reaches 1, so a value of N allows N-1 attempts. The constructor replaces
   * this default of 3 with connectRetry, which defaults to 5.
   */
  private int                     retryCnt = 3;
  /**
   * Poll interval in milliseconds: 3,600,000/12 = 300,000 ms, or five minutes. The constructor
   * overwrites it with the configured polling interval, which pause() uses directly as
   * milliseconds. It also sets the wait between connect retries.
   */
  private int                     gcTime = (1*3600*1000/12);  /* 5 minutes by default */
  /**
   * Set when connect attempts run out or no store can be obtained; run() then sleeps longPause
   * instead of the normal interval until a connect succeeds.
   */
  private boolean                 goLongPause = false;
  
  /**
   * Selectors for markMessage. Any other value falls into the empty default case, and only the
   * debug flag readback runs.
   */
  private final int               _ERROR = 0;
  private final int               _READ = 1;
  private final int               _INFO = 2;
  private final int               _DELETE = 8;
  
  /**
   * Reference count of callers using the open store and folder. Each connect call that returns
   * true through the shared path adds one, and each closeConnection call with an empty queue
   * subtracts one; the connection closes only at zero. The failure paths in the connect methods
   * undo their own increment.
   */
  private int                     _connCnt = 0;
  
  private Properties              props = new Properties();
  /**
   * Built from the empty props field in the constructor. connectImapSSL replaces it with a session
   * that carries SSL socket factory settings.
   */
  private Session                 msession = null;  /* created properties. implicitly */
  private String                  mailProtocol = null;
  private String                  sProtocol = null;
  /**
   * Port string chosen in connectImapSSL and parsed when each URLName is built.
   */
  private String                  sMport = null;
  private Store                   mstore = null;
  private   Folder                mfolder = null;
  /**
   * While true, shouldSkip lets already SEEN messages through. It starts true and getScans sets it
   * false after its first pass, so only the first scan after construction re-reads seen messages.
   */
  private boolean                 reRead = true;
  private boolean                 b_resume = MailUtil.runtimeBool("com.cymelia.docushare.mailagent.recover");
  /**
   * Guards getScans against overlapping passes; it is set under the instance lock.
   */
  private boolean                 wip = false;  //working in progress
  private boolean                 bconnected = false;
  /**
   * Read by delMessage: when false, processed messages are not flagged DELETED.
   */
  static  boolean                 deleteMail = true;
  private boolean                 notification = true;
  /**
   * Set when the connect retries are exhausted. run() consumes it by clearing it and skipping one
   * connect round.
   */
  private boolean                 _connectionFailed = false;
  private boolean                 _scanEnabled = false;
  static  long                    connect_time = System.currentTimeMillis();
  static  boolean                 _save = true;
  /**
   * Name of the property for saved headers; the constructor falls back to "description" when the
   * configured name is unusable.
   */
  static  String                  _metaPropName = "";
  static  int                     testCnt = 5;

    /**
     * Constructor 
     */
    public ScanMailMgr(MailagentBean o, QueueMgr qm) 
    {
        mbean = o;
        _scanEnabled = GlyphScanUtil.isEnabled();
        // The |= leaves the flag true when either GlyphScanUtil or the bean's config test says
        // yes. connect() and run() still recheck GlyphScanUtil.isEnabled() on each use.
        _scanEnabled |= mbean.testGlyphScanMailConfig();
        if( !_scanEnabled ) {
        _dscLog.info( _pfix+"constructor() ****service is disabled! ****");
        }

        mhostName = mbean.getScanMailHost();
        foldername = mbean.getScanMailFolder();
        qmgr = qm;
        reRead = true;
        // connect() obtains its store from this session by protocol name.
        msession = Session.getInstance(props); /* created properties. implicitly */
        mailProtocol = mbean.getScanMailProtocol();
        // Any protocol other than "imap" (compared case-insensitively) maps to pop3s, which
        // connectImapSSL uses as the URLName protocol.
        sProtocol = (mailProtocol.equalsIgnoreCase( "imap" ) ? "imaps" : "pop3s");
        // Integer.parseInt throws NumberFormatException on a non-numeric interval, and that
        // exception propagates out of the constructor.
        gcTime = (Integer.parseInt( mbean.getScanMailPollingInterval() ));
        longPause = Long.parseLong( mbean.getNonNullProp("longPause","3") );
        // Hours to milliseconds; for example, the default "3" becomes 3 * 3,600,000 = 10,800,000
        // ms.
        longPause *= (1000*60*60);  //convert to milli-seconds
        goLongPause = false;
        notification = mbean.getEnableNotifications();
        // With the default of "5", the connect loops count 5→4→3→2→1 and stop at 1, making four
        // attempts.
        retryCnt = Integer.valueOf(mbean.getNonNullProp("connectRetry","5"));
        _save = mbean.isTrue(mbean.getNonNullProp("saveHeaders","true"));
        _metaPropName = mbean.getNonNullProp("headersProp","");

        // An empty headersProp, or a name that mutil.exists does not confirm for "Object", is
        // replaced by "description". The || short-circuits, so exists is only called with a
        // non-empty name.
        if( (_metaPropName.length() == 0) || 
            !mutil.exists("Object",_metaPropName) ) {
          _dscLog.warn( _pfix+
            "constructor - invalid value of headersProp ["+_metaPropName+"]"+
            ", use '"+"description"
            +"' instead!!!");
          _metaPropName = "description";
        }

        testCnt = 5;
    }


    /**
     * Return current queue
     */
    public QueueMgr getQMgr() { return qmgr;}  
    
    public boolean inLongpause() { return goLongPause; }
    
    /**
     * Connect to the scan's mail server
     * @throws DSException
     */
    public boolean connect() throws DSException, InterruptedException
    {
      // Works in three locked phases: reuse or create the store, connect it with retries, then
      // open the folder read-write. It returns false when the service is disabled, when no store
      // can be obtained, or when retries run out. It throws DSException 3902 when the folder
      // cannot be opened, and InterruptedException from a retry pause escapes to the caller.
      String errMsg = "";
      retryConn = false;

      // The disabled check runs before any counter changes, so a disabled service leaves _connCnt
      // untouched.
      if( !_scanEnabled || !GlyphScanUtil.isEnabled() ) {
        return false;
      }
      
      int c;
      // The count is checked and raised under the instance lock, so two callers cannot both start
      // a fresh connection.
      synchronized( this ) {
        //handling for concurrent usage
        if( (_connCnt > 0) ||
            ( (mfolder != null) && mfolder.isOpen() )) {
          // An existing user or an already open folder means the connection is shared. The count
          // is raised without reconnecting, and the matching closeConnection call lowers it again.
          int c1 = ++_connCnt;
          bconnected = true;
		  if ( _dscLog.isDebugEnabled() ) {
		      _dscLog.debug( _pfix+ "- scanMailhost="+mhostName+" "+mbean.getScanMailAddress() +
		          " "+mbean.getScanMailFolder() +" is open, no need to reconnect."+
		          " increase connect count to ="+c1);
		  }
          return true;
        }
        
        bconnected = false;
        // The count is raised before the attempt; each failure path below lowers it again so
        // increments and decrements stay balanced.
        c = ++_connCnt;
		if ( _dscLog.isDebugEnabled() ) {
            if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog","no")) ) {
		        _dscLog.debug( _pfix+"- start connect to mailhost="+mhostName+" "+
			        mbean.getScanMailAddress() +" ... increase connect count to ="+c);
            }
		}
        try {
          connect_time = System.currentTimeMillis();
          mstore = msession.getStore(mailProtocol);  //get Store(mssession,protocol)
        } catch (Exception e0) {
          bconnected = false;
          c = --_connCnt;
          errMsg = MessageFileImpl.getMessage("connection.failure",
                        new String[] { "getScanStore()", e0.toString() });
          // Failing to obtain a store does not lead to a retry; run() goes straight into the long
          // pause.
          goLongPause = true;
          if( _dscLog.isTraceEnabled() ) {
            _dscLog.trace( _pfix+"fail to get scanMailStore. go long pause. quit now."+
                "errMsg="+errMsg );
          }
          return false;
        } 
      }
		
		
		if( _dscLog.isDebugEnabled() )  {
		  _dscLog.debug( _pfix+"start connect to "+mbean.getScanMailHost()+
	      "."+mbean.getScanMailAddress() + ",user="+mbean.getScanMailLoginName());
		}
        synchronized( this ) {
          // Worked example: with retryCnt 5, failures take cnt to 4, 3 and 2, each followed by
          // pause(gcTime), and the fourth failure takes it to 1 and gives up. That makes four
          // attempts with three pauses between them.
          int cnt = retryCnt;
          
          //retry for retryCnt times before give up
		  while (true) {
            try {
              connect_time = System.currentTimeMillis();
              // Test hook: when MailUtil.fakeError reports the connectStuck case active, the
              // thread sleeps seven times MailagentSVC.md.lpInterval before connecting.
              if( mutil.fakeError("test.connectStuck","scan",(testCnt<0)) ) {
                _dscLog.debug( _pfix+
                  "++AR14482++test.connectStuck - fake fail-return-on-connect-call by sleep "+
                  (7)+"*pollingInterval. ");
                Thread.sleep( 7L * MailagentSVC.md.lpInterval);
              }
              // pop3 uses the mailbox port and any other protocol uses the IMAP port. Both
              // branches connect with host, port, login name and password, and a non-numeric port
              // throws NumberFormatException, which this catch does not handle.
              if ( mbean.getScanMailProtocol().equalsIgnoreCase("pop3") ) {
                int mport = (Integer.parseInt(mbean.getScanMailMailboxPort()));
			    mstore.connect( mhostName, mport, 
				  mbean.getScanMailLoginName(), mbean.getScanMailPassword());
                
                // isConnected affects only the logging here; success is taken as soon as connect
                // returns without throwing.
                if( mstore.isConnected() ) {
                  if ( _dscLog.isDebugEnabled() )  {
        		    _dscLog.debug( "connect(22) connected to "+mbean.getScanMailHost()+
        	            " "+mbean.getScanMailAddress() + ",user="+
        	            mbean.getScanMailLoginName());
                  } else if( _dscLog.isTraceEnabled() ) {
        		    _dscLog.trace( "connect(22) !!!NOT connected to "+mbean.getScanMailHost()+
        	            " "+mbean.getScanMailAddress() + ",user="+
        	            mbean.getScanMailLoginName());
                  }
                }
              } else {  //imap
                int mport = (Integer.parseInt(mbean.getScanMailImapMailboxPort()));
			    mstore.connect( mhostName, mport, 
				  mbean.getScanMailLoginName(), mbean.getScanMailPassword());
        		if ( _dscLog.isDebugEnabled() )  {
		          _dscLog.debug( "connect(22) connected to imap "+mbean.getScanMailHost()+
		              " "+mbean.getScanMailAddress() + ",user="+
		              mbean.getScanMailLoginName());
                }
              }
              // Success clears retryConn, so the check after the try breaks out of the loop.
              bconnected = true;
			  goLongPause =false;
              _connectionFailed = false;
			  retryConn = false;
            } catch (MessagingException mexp) {
              cnt--;
              _dscLog.warn(_pfix+"Failed at "+
                    (new Date( System.currentTimeMillis() ) ).toString()+
                    ", will try "+
                    cnt+" times to reconnect");
              bconnected = false;
              // This is the last allowed failure. The store is closed and nulled, the count is
              // undone and the long pause is requested.
              if (cnt <= 1) {
                _connectionFailed = true;
                mexp.printStackTrace();
                _dscLog.warn(_pfix+"exceed retry limit to connect at "+
                    (new Date( System.currentTimeMillis() ) ).toString());
                try {
                  mstore.close();
                } catch (Exception exp) {
                }
                mstore = null;
                c = --_connCnt;
                retryConn = false;
                goLongPause = true;
                errMsg = MessageFileImpl.getMessage(_pfix+"connection.failure",
                            new String[] { "connect()", mexp.toString() });
                if( _dscLog.isTraceEnabled() ) {
                  _dscLog.trace( _pfix+"- run out of retry to connect. go long pause!!"+
                    "errMsg="+errMsg);
                }
                return false;
              }
              if ( _dscLog.isDebugEnabled() )  {
                _dscLog.debug( _pfix+"will retry "+cnt+" time to connect!!");
              }
              // wait for gcTime
              //gc time in milli-second
              pause( gcTime );
			  // Setting retryConn to true keeps the loop going after the pause.
			  retryConn = true;
		    }
		    if(!retryConn) break;
		  }
		}

        synchronized( this ) {
              try {
                  connect_time = System.currentTimeMillis();
                  // Test hook: fakeError can force DSException 3901 here, before the folder is
                  // looked up.
                  if( mutil.fakeError("test.connectException","scan",(testCnt<0)) ) {
                    _dscLog.trace( _pfix+
                      "++AR14482++test.connectException - fake to thow MailagentException!! ");
                    throw new DSException( 3901,_pfix+
                      "++AR14482++test.connectException- fake throw exception");
                  }
                  
                  // foldername is either an IMAP URL or just the folder name
                  if( foldername.startsWith( "imap:" ) ) {
                      // A folder setting that starts with imap: is parsed as a full URLName.
                      // Otherwise it is treated as a folder name on the connected store.
                      URLName urlname = new URLName( foldername );
                      mfolder = mstore.getFolder( urlname );
                  } else {
                      mfolder = mstore.getFolder( foldername );
                  }
                  // READ_WRITE is required because markMessage sets the SEEN and DELETED flags and
                  // closeConnection expunges the folder.
                  mfolder.open( Folder.READ_WRITE );
              } catch( MessagingException mexp ) {
                  // Which error is logged depends on whether mfolder is still null when the
                  // exception is caught.
                  if( mfolder == null ) {
                      _dscLog.error( _pfix+
                              "failed to get scan folder - "+foldername );
                  } else {
                      _dscLog.error( _pfix+
                              "failed to open scan folder in r/w - "+foldername );
                  }
                  try {
                      mstore.close();
                  } catch( Exception exp ) {
                  }
                  // Nulling the store makes a later closeConnection return at once.
                  mstore = null;
                  bconnected = false;
                  c = --_connCnt;
                  _dscLog.trace( _pfix+
                    "-open scan folder failed. decrease connect count to ="+c);
                  // run() catches this exception and leaves bconnected false, so the next poll
                  // tries again.
                  throw new DSException( 3902,
                          "open scan folder failed. caught "+mexp.toString() );
              }
            
        _dscLog.trace( _pfix+"Scan Folder opened for read_write.");
        
        bconnected = true;
        }
        return bconnected;
    }
       
    /**
     * Connect to the imap server over SSL
     * @throws DSException
     */
    public boolean connectImapSSL() throws DSException, InterruptedException
    {
		// Follows the same three phases as connect(), but it builds a fresh session with SSL
		// socket factory properties and connects through a URLName made from sProtocol, host, port
		// and credentials. A MessagingException is retried as in connect(). Any other exception
		// ends the method at once with false. While MailagentSVC._msgSent is zero, the failure
		// text is also stored in MailagentSVC._admMsg.
		String errMsg = "";
		retryConn = true;
		// This local _pfix shadows the class-wide prefix, so every log line from this method
		// carries this tag.
		String _pfix = "++17911++connectSSL() ";

        URLName urlname = null;
        int c;
		synchronized( this ) {
		  //handling for concurrent usage
		  if( (_connCnt > 0) ||
			  ( (mfolder != null) && mfolder.isOpen() )) {
			// Same shared-connection shortcut as in connect(): the count is raised and no new
			// session is made.
			int c1 = ++_connCnt;
			bconnected = true;
			if ( MailUtil.isLoggable(DSPriority.DEBUG) ) {
			  _dscLog.debug( _pfix+ " mailhost="+mhostName+" "+mbean.getScanMailAddress() +
				  " "+foldername+" is open, no need to reconnect."+
				  " increase imap connect count to ="+c1);
			}
			return true;
		  }
		  
		  bconnected = false;
		  c = ++_connCnt;
		  if ( MailUtil.isLoggable(DSPriority.DEBUG) ) {
			  if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog","no")) ) {
				  _dscLog.debug( _pfix+" start imap connect to mailhost="+mhostName+" "+
					  mbean.getScanMailAddress() +" ... increase connect count to ="+c);
			  }
		  }

          // This local shadows the props field, so only the session created here gets the SSL
          // settings.
          Properties props = new Properties();

          // The IMAP port is used when the protocol is imap; otherwise the mailbox port is used.
          sMport = ( mailProtocol.equalsIgnoreCase( "imap" ) ?
                  mbean.getScanMailImapMailboxPort() :
                  mbean.getScanMailMailboxPort());
          //create the JavaMail Session with an SSL socket factory
          props.setProperty( "mail.imap.socketFactory.class",
            "javax.net.ssl.SSLSocketFactory");
          // With fallback set to false, JavaMail does not fall back to a plain socket when the SSL
          // socket cannot be created.
          props.setProperty( "mail.imap.socketFactory.fallback", "false");
          props.setProperty( "mail.imap.socketFactory.port", sMport);
          if( _dscLog.isTraceEnabled() ) {
            _dscLog.trace( _pfix+"create session instance, mhostName="+mhostName+",mport="+sMport+
                ",sProtocol="+sProtocol+
                "\n\t"+
                ",Emailaddress="+mbean.getScanMailAddress()+
                ",User="+mbean.getScanMailLoginName()+
                ",Passwd=*****"
              );
          }
          try {
              connect_time = System.currentTimeMillis();
              // Replaces the msession field, so later calls to connect() also use this
              // SSL-configured session.
              msession = Session.getInstance( props );
          } catch (Exception e0) {
              bconnected = false;
              c = --_connCnt;
              e0.printStackTrace();
              _dscLog.trace( _pfix+"  fail to get mailstore. go long pause. quit now." );
              errMsg = MessageFileImpl.getMessage(_pfix+"connection.failure",
                          new String[] { "getStore(eo."+sProtocol+")", e0.toString() });
              goLongPause = true;
              return false;
		  }
		}
		
        synchronized( this ) {
          // The budget matches connect(): retryCnt N allows N-1 attempts. retryConn starts true so
          // that a failure below continues the loop.
          int cnt = retryCnt;
          retryConn = true;
          
          //retry for retryCnt times before give up
          while (true) {
            try {
              connect_time = System.currentTimeMillis();
              // The URLName is rebuilt on each attempt. A non-numeric sMport throws
              // NumberFormatException, which the general catch turns into an immediate false.
              urlname = new URLName( sProtocol, mhostName, Integer.parseInt(sMport), 
                  null, mbean.getScanMailLoginName(), mbean.getScanMailPassword());
              _dscLog.debug( _pfix+"get urlname to mstore, urlname(.1.)=***" );
              mstore = msession.getStore( urlname );
              if ( _dscLog.isDebugEnabled() )  {
                  if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog","no")) ) {
                      _dscLog.debug( "start imap connect to mstore, "+mbean.getScanMailHost()+
                          "."+mbean.getScanMailAddress() +",user="+mbean.getScanMailLoginName());
                  }
              }

              // One-shot switch: when imap.connect is false, it is reset to true and a plain
              // Exception is thrown, which the general catch below turns into a false return
              // without retrying.
              if( mbean.isFalse( mbean.getNonNullProp("imap.connect","true") ) ) {
                _dscLog.warn( "+13018+ set imap.connect=false");
                mbean.set("imap.connect","true");
                throw new Exception( "+13018+ "+sProtocol+
                   ".connect force to throw "+
                   MailagentException.convertCode(3901));
              }
              
              // connect() with no arguments takes host, port and credentials from the URLName the
              // store was created with.
              mstore.connect();

              // On a confirmed connection, the stored admin message and its sent counter are reset
              // for the next failure report.
              if( mstore.isConnected() ) {
                if( mbean.isTrue(mbean.getNonNullProp("printDebugLog","no")) ) {
                  _dscLog.debug( _pfix+"connect to store.");
                }
                retryConn = false;
                MailagentSVC._admMsg = "";
                MailagentSVC._msgSent = 0;
              } else {
                if( mbean.isTrue(mbean.getNonNullProp("printDebugLog","no")) ) {
                  _dscLog.debug( _pfix+"does NOT connect to store!!!");
                }
              }
              // These flags are set whenever connect returned without an exception, whatever
              // isConnected reported. The break after the try then leaves the loop.
              bconnected = true;
              goLongPause = false;
              _connectionFailed = false;
            } catch (MessagingException mexp) {
              cnt--;
              _dscLog.warn(_pfix+"Failed at "+
                  (new Date( System.currentTimeMillis() ) ).toString()+", will try "+
                  cnt+" times to reconnect");
              _dscLog.debug("Error: "+mexp.getMessage());
              mexp.printStackTrace();
              bconnected = false;
						
              // This is the last allowed failure. The store is closed and nulled, the count is
              // undone and the long pause is requested.
              if (cnt <= 1) {
                _connectionFailed = true;
                mexp.printStackTrace();
                _dscLog.warn(_pfix+"exceed retry limit to connect at "+
                    (new Date( System.currentTimeMillis() ) ).toString());
                
                try {
                  mstore.close();
                } catch (Exception exp) {
                }
                mstore = null;
                c = --_connCnt;
                retryConn = false;
                _dscLog.trace( _pfix+" run out of retry to connect. go long pause!!");
                goLongPause = true;
                errMsg = 
                    MessageFileImpl.getMessage("connection.failure",
                    new String[] { "connect(mexp."+sProtocol+")", mexp.toString() });
                // The admin message is recorded only while MailagentSVC._msgSent is zero, so an
                // earlier unsent report is overwritten but none is recorded once one has been
                // sent.
                if( MailagentSVC._msgSent == 0 ) {
                  _dscLog.warn("+13018+ "+sProtocol+
                      ".connect caught "+mexp.toString()+" on "+
                      (new Date( System.currentTimeMillis() ) ).toString());
                  MailagentSVC._admMsg = 
                      MessageFileImpl.getMessage("connection.failure",
                      new String[] { "connect(mexp."+sProtocol+")", mexp.toString() });
                }
                return false;
              }
              _dscLog.debug( _pfix+" will retry "+cnt+" time to connect!!");
              pause( gcTime );
              // retryConn is still true on this path, so the loop continues with another attempt.
              if( retryConn ) continue;
              break;
	        } catch (Exception exp) {
              // Any non-messaging exception ends the method with no retry and no long pause: the
              // store is closed and the count is undone.
              exp.printStackTrace();
              _dscLog.error( _pfix+"**+13018+ERROR** "+sProtocol+
                  ".connect quit while caught "+exp.toString());
              if( MailagentSVC._msgSent == 0 ) {
                _dscLog.warn("+13018+ caught "+exp.toString()+" on "+
                  (new Date( System.currentTimeMillis() ) ).toString());
                MailagentSVC._admMsg = 
                  MessageFileImpl.getMessage("connection.failure",
                  new String[] { "connect(exp."+sProtocol+")", exp.toString() });
              }
              try {
                mstore.close();
              } catch (Exception e1) {
              }
              mstore = null;
              bconnected = false;
              c = --_connCnt;
              return false;
            }
            // Reached only after a try with no exception, and it ends the retry loop.
            break;
		  }
        }
        
        synchronized( this ) {
              try {
                  connect_time = System.currentTimeMillis();
                  _dscLog.debug( _pfix+"get mfolder = "+foldername );
                  // Unlike connect(), an imap: URL is not parsed here; the folder name is passed
                  // to the store as given.
                  mfolder = mstore.getFolder( foldername );
                  _dscLog.debug( _pfix+"get mfolder OK!!!");
                  mfolder.open( Folder.READ_WRITE );
                  _dscLog.debug( _pfix+"mfolder got opened with R/W mode!!!");
              } catch( Exception mexp ) {
                  mexp.printStackTrace();
                  if( mfolder == null ) {
                      _dscLog.error( _pfix+"failed to get folder - "+foldername );
                  } else {
                      _dscLog.error( _pfix+"failed to open folder in r/w - "+foldername );
                  }
                  try {
                      mstore.close();
                  } catch( Exception exp ) {
                  }
                  mstore = null;
                  bconnected = false;
                  c = --_connCnt;
                  _dscLog.trace( _pfix+"open folder failed. decrease connect count to ="+c);
                  // Thrown after the store is released and the count is undone, as in connect().
                  throw new DSException(3902,
                          "open folder failed. caught "+mexp.toString() );
              }
            
            _dscLog.debug( _pfix+"Folder opened for read_write.");
            bconnected = true;
        }
        return bconnected;
    }
        
    /**
     * Returnes true if the message is auto-generated. 
     * checks whether there are any X-Auto- headers in the message
     * @param Message
     */
    private boolean isAutogenerated( Message m )
	throws MessagingException
    {
         // Two checks run in order: first for an X-NXMAIL header, then for any header whose
         // lowercased name starts with x-auto. For example, X-Auto-Response-Suppress matches.
         if( (m.getHeader("X-NXMAIL")) != null ) {
           if(_dscLog.isDebugEnabled()) {
		     _dscLog.debug( _pfix+"****message contians X-NXMAIL header."+m.getSubject() );
           }
           return true;
         }
        
		 Enumeration eEnum = m.getAllHeaders();
		 while (eEnum.hasMoreElements()) {
            Header elm = (Header) eEnum.nextElement();
			if (elm.getName().toLowerCase().startsWith("x-auto")) {
		      if(_dscLog.isDebugEnabled()) {
		        _dscLog.debug( _pfix+"**isAutogenerated() header name= "+
		          elm.getName()+
				  ",val="+elm.getValue());
              }
              return true;
			}
		}
		return false;
    }
	
    /**
     * Returnes true if the message is in processing 
     * @param Message
     */
    private boolean isInProcess( Message m )
    {
       // Looks up the message ID in the shared in-process set under the instance lock. A null ID,
       // or a MessagingException while reading the ID, counts as not in process.
       String key = "";
       try {
         synchronized( this ) {
           key = ((MimeMessage) m).getMessageID();
           if( key!=null && _msgsIP.contains(key) ) {
             if(_dscLog.isDebugEnabled()) {
               _dscLog.debug("****In processing, messageID="+key+", subj="+m.getSubject());
             }
             return true;
           }
           if(_dscLog.isDebugEnabled()) {
             _dscLog.debug("***Not in processing, messageID="+key+", subj="+m.getSubject());
           }
         }
         return false;
       } catch (MessagingException mexp) {
         _dscLog.warn("****check existing, caught "+mexp.toString());
         return false;
       }
    }
   
    /**
     * Returnes true : insert messageID into _msgsIP.
     * @param Message
     */
    private boolean insertIP( Message m )
    {
       // Returns false when the ID is already in the set or when reading the ID fails.
       String key = "";
       try {
         synchronized( this ) {
           key = ((MimeMessage) m).getMessageID();
           if( _msgsIP.add(key) ) {
             if(_dscLog.isDebugEnabled()) {
               _dscLog.debug("***add inProcess messageID="+key+", subj="+m.getSubject());
             }
             return true;
           } 
         }
       } catch (MessagingException mexp) {
         _dscLog.warn("****insertIP caught "+mexp.toString());
       }
       return false;
    }
   
    /**
     * Returnes true : remove messageID from _msgsIP.
     * @param Message
     */
    private boolean removeIP( Message m )
    {
       // Returns false when the ID was not in the set or when reading the ID fails.
       String key = "";
       try {
         synchronized( this ) {
           key = ((MimeMessage) m).getMessageID();
           if( _msgsIP.remove(key) ) {
             _dscLog.trace("***remove inProcess messageID="+key);
             return true;
           } 
           _dscLog.trace("***Not found, remove inProcess messageID="+key);
         }
         return false;
       } catch (MessagingException mexp) {
         _dscLog.warn("****removeIP caught "+mexp.toString());
         return false;
       }
    }
   
    /** 
     * checks if the given message should be skipped or not
     * @param Message
     */
    private boolean shouldSkip( Message m )
    throws MessagingException
    {
      _dscLog.trace("***in shouldSkip()***");
	  try {
      // skip messages already in processing
      if( isInProcess(m) ) {
        if(_dscLog.isDebugEnabled()) {
          _dscLog.debug( _pfix+"shouldSkip() message is in processing. skip "+m.getSubject());
        }
        return true;
      }

      if( m.isSet( Flags.Flag.SEEN ) ) { // mark whether message already read or not
		if(_dscLog.isDebugEnabled()) {
          _dscLog.debug( _pfix+"SEEN subj="+m.getSubject()+
				", mId="+((MimeMessage) m).getMessageID());
        }
		// After the first pass reRead is false, so seen messages are skipped from then on.
		if (!reRead){
		  return true;
        }
      } else if( m.isSet( Flags.Flag.DELETED ) ) { //already processed, marked as deleted.
		if(_dscLog.isDebugEnabled()) {
          _dscLog.debug( _pfix+"DELETED subj="+m.getSubject()+
				", mId="+((MimeMessage) m).getMessageID());
        }
		return true;
      }
      // This check can be reached by a SEEN message during the first pass, because the else-if
      // skips the DELETED check for SEEN messages.
      if( isAutogenerated( m )) {
        _dscLog.debug( _pfix+
          "****It is a auto-generated message, skip archiving "+m.getSubject() );
					
        // mark it for deletion
        markMessage( _DELETE, m);
        return true;
      }
      } catch (Exception e) {
		return true;
	  }

      return false;
    }
			
    private void markMessage( int flag, Message message)
    {
        // ERROR and DELETE record the ID in MailagentSVC._sExpungeMsgs, set DELETED and drop the
        // ID from the in-process set. READ records the ID, sets SEEN and adds it to the in-process
        // set. INFO sets DELETED and drops the ID without recording it. Flag errors are logged and
        // swallowed.
        try {
            switch( flag ) {
            case _ERROR: {
			if(_dscLog.isDebugEnabled()) {
                _dscLog.debug( _pfix+"-markMessage() set ERROR***mId="+
                  ((MimeMessage) message).getMessageID());
            }
            // add returns false when the ID is already recorded; only the debug log depends on it.
            if( MailagentSVC._sExpungeMsgs.add( ((MimeMessage) message).getMessageID() ) ) {
              if(_dscLog.isDebugEnabled()) {
                _dscLog.debug( _pfix+"-markMessage() add ERROR to _sExpungeMsgs, mId="+
                  ((MimeMessage) message).getMessageID());
              }
            }
						message.setFlag( Flags.Flag.DELETED, true );
            removeIP( message );
            
            break; }
            
            case _READ: {
			if(_dscLog.isDebugEnabled()) {
                _dscLog.debug( _pfix+"-markMessage() set READ***mId="+
                  ((MimeMessage) message).getMessageID());
            }
            if( MailagentSVC._sExpungeMsgs.add( ((MimeMessage) message).getMessageID() ) ) {
              if(_dscLog.isDebugEnabled()) {
                _dscLog.debug( _pfix+"-markMessage() add READ to _sExpungeMsgs, mId="+
                  ((MimeMessage) message).getMessageID());
              }
            }
            message.setFlag( Flags.Flag.SEEN, true );
            insertIP( message );  //in process now
            break; }
 
            case _INFO: {
						// Unlike ERROR and DELETE, INFO does not add the ID to the expunge set.
						message.setFlag( Flags.Flag.DELETED, true );
            removeIP( message );  //processed
            break; }
            
            case _DELETE: {
			if(_dscLog.isDebugEnabled()) {
                _dscLog.debug( _pfix+"-markMessage() set DELETED***mId="+
                  ((MimeMessage) message).getMessageID());
           	}
				if( MailagentSVC._sExpungeMsgs.add( ((MimeMessage) message).getMessageID() ) ) {
                  if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug( _pfix+"-markMessage() add DELETED to _sExpungeMsgs, mId="+
                      ((MimeMessage) message).getMessageID());
                  }
                }
				message.setFlag( Flags.Flag.DELETED, true );
                removeIP( message );  //deleted, processed
            break; }
  
            default: {
           	}
        }
		// Debug-only readback of the flags after the change, to confirm what the server reported.
		if( MailUtil.isLoggable(DSPriority.DEBUG) ) {
          if( message.isExpunged() == true ) {
             _dscLog.trace( _pfix+"-markMessage() "+
                 message.getSubject()+" got expunged!!!!");
          }
          if( message.isSet( Flags.Flag.SEEN ) ) { 
            _dscLog.trace( _pfix+"-markMessage() set SEEN***-"+
                  message.getSubject()+",mId="+((MimeMessage) message).getMessageID());
		  }
          if( message.isSet( Flags.Flag.DELETED)) {
             _dscLog.trace( _pfix+"-markMessage() set DELETED***-"+
                   message.getSubject()+",mId="+((MimeMessage) message).getMessageID());
          }
        }
		} catch ( MessagingException mexp ) {
          if( _dscLog.isTraceEnabled() ) {
            mexp.printStackTrace();
          }
          // The caller is not told that setting the flag failed.
          _dscLog.error(_pfix+"-setflag caught "+mexp.toString());
		}
    }
    
   /**
     * Process the messages in the scan folder
     * @throws DSException
     */
    private void getScans() throws DSException
    {
		// The wip check and set are atomic under the lock, so a second concurrent call returns at
		// once instead of scanning the same folder.
		synchronized( this ) {
		  if( wip ) return;
		  wip = true;
        }
		// When the folder is closed, wip must be reset here; otherwise every later call would
		// return early.
		if( !mfolder.isOpen() ) {
		  _dscLog.trace( _pfix+"scanMail folder is not open!!! skip !!!");
		  synchronized( this ) {
		    wip = false;
		  }
		  return;
		}
        // cont is cleared before the loop and never set back to true in this class, so the body
        // runs once per call.
        cont = false;
        do {
            if(_dscLog.isDebugEnabled()) {
		      _dscLog.debug( _pfix+ "- in getScans().");
            }

		Message[] msgs = null;
		int i = 0;
		try {
		  // getMessages returns every message still in the folder, including ones flagged earlier;
		  // shouldSkip filters those out.
		  msgs = mfolder.getMessages();
		
		  if ( _dscLog.isTraceEnabled() ) {
		    _dscLog.trace( _pfix+"number of msg in ScanBox - " + msgs.length );
          }
		  
		  for ( i = 0; i < msgs.length; i++) {
		    try {
			  boolean rc = false;
			
			  if( shouldSkip(msgs[i]) ) {
			    continue;
              }
		      
              // Each message gets a fresh ScanMailInfo: init decides whether it is a valid scan,
              // and feed hands it on.
              ScanMailInfo sinfo = new ScanMailInfo();
              if( !isGlyphScan( msgs[i],sinfo) ) {
		          if ( _dscLog.isTraceEnabled() ) {
		            _dscLog.trace( _pfix+"invalid scan format! skip "+msgs[i].getSubject());            
                  }
			      rc = false;
              } else {
                 if ( _dscLog.isDebugEnabled() ) {
                   _dscLog.debug( _pfix+ "place scanned image into ingester's watch directory - "
                              + msgs[i].getSubject());
                 }
                 rc = sinfo.feed();
              }

              /* #regardless# of where it is, delete it now */
              delMessage( msgs[i] );
            // The CSV log line is written after the message is flagged, in its own try, so a
            // logging failure does not mark the message as an error.
            try {
              // One column for each entry in MailUtil._headers; fillData fills them from the
              // message.
              String[] csvblock = new String[MailUtil._headers.length]; //specific for scan
              Address[] rcpt = null;
              // A recipient lookup failure is only logged. rcpt then stays null and is passed to
              // fillData as null.
              try {
                rcpt = msgs[i].getRecipients( Message.RecipientType.TO );
              } catch( MessagingException mexp ) {
                _dscLog.error( _pfix+
                   "getRecipients caught "+mexp.toString() );
              }
        
              mutil.fillData( csvblock,msgs[i],"scan",rcpt );
              MailUtil.getCsv().println( MailUtil.getCsv().parseString( csvblock ));
            } catch (Exception exp1) {
              if( _dscLog.isTraceEnabled() ) {
                exp1.printStackTrace();
              }
              _dscLog.error( _pfix+"getScans() printCSV log caught "+exp1.toString());
            }
            
			    } catch ( MessagingException mexp ) {
              // A per-message MessagingException notifies the sender when notifications are on,
              // then marks the message ERROR so it is flagged deleted and leaves the in-process
              // set.
              _dscLog.warn( _pfix+ "-getScans(mexp) caught "+ mexp.toString());
              if( _dscLog.isTraceEnabled() ) {
                mexp.printStackTrace();
              }
			  
			  SendMessage im = new SendMessage();
              String iss = null;
              if( notification == true ) {
                iss = MessageFileImpl.getMessage(_pfix+"sendError.mailerror",
                                 new String[] { "getmessages(mexp)", 
								 						    mexp.getMessage() } );
                im.sendError( msgs[i], iss, minfo);
              }
              mexp.printStackTrace();
							
              markMessage( _ERROR, msgs[i] );
		    } catch ( Exception exp1) {
              if( _dscLog.isTraceEnabled() ) {
                exp1.printStackTrace();
              }
              // Any other per-message failure is handled the same way, and the loop carries on
              // with the next message.
              _dscLog.warn( _pfix+ "getScans(exp11) caught "+ exp1.toString());
		      SendMessage m = new SendMessage();
              String em = null;
              if( notification == true ) {
                em = MessageFileImpl.getMessage(_pfix+"sendError.mailerror",
                                new String[] { "getmessages(exp11)", 
								 							   exp1.getMessage() } );
                m.sendError( msgs[i], em, minfo );
              }
                              
              markMessage( _ERROR, msgs[i] );
		    }
		  }
		  
		  /** success to processMessages() */
		  cont = false;   //wait for next polling interval
	  	} catch (FolderClosedException fcexp) {
          // wip is not reset in this branch but at the end of the method, and messages keep their
          // flags so the next pass retries them.
          if( _dscLog.isDebugEnabled() ) {
            fcexp.printStackTrace();
          }
          _dscLog.warn( _pfix+ "getScans(fcexp) skip set error flag, retry again. caught "+fcexp.toString());
	  	} catch ( MessagingException mexp ) {
          // getMessages failed outright; wip is released and the pass ends until the next poll.
          _dscLog.warn( _pfix+ "-getMessages(mexp) caught "+ mexp.toString());

          if( _dscLog.isTraceEnabled() ) {
            mexp.printStackTrace();
          }
		  synchronized( this ) {
		    wip = false;
		  }
		  cont = false;   //wait for next polling interval
	  	} catch (Exception exp ) {
          if( _dscLog.isDebugEnabled() ) {
            exp.printStackTrace();
          }
          _dscLog.warn( _pfix+ "getMessages(exp) set error flag to skip.caught "+exp.toString());
			
		  // i is the index reached when the failure happened. If getMessages itself threw, msgs is
		  // still null here and no message is marked.
		  if( msgs != null ) markMessage( _ERROR, msgs[i] );
		}
        // Cleared after the first pass, so SEEN messages are re-read only once per instance.
        reRead = false;
        if(_dscLog.isDebugEnabled()) {
		  _dscLog.debug( _pfix+"getScans()end of loop...");
        }
        } while( cont );
        
        if(_dscLog.isDebugEnabled()) {
		  _dscLog.debug( _pfix+"getScans() exiting...");
        }
		// Set without the lock, unlike the other writes to wip.
		wip = false;
	}
	

    /**
     * Usage : Processes the scan.  
     * @param Message
     * @param ScanMessage
     */
   private boolean isGlyphScan( Message m, ScanMailInfo sinfo )
   {
       // Any exception from init is treated as not a scan message, and getScans then only deletes
       // and logs it.
       try {
           return sinfo.init( m );
       }
      catch (Exception exp ) {
        if( _dscLog.isDebugEnabled() ) {
          exp.printStackTrace();
          _dscLog.debug( _pfix+ "isGlyphScan() caught "+exp.toString());
        }
      }
      return false;
    }
     

    /**
     * Mark a given message for deletion
     * @param Message
     */
    public void delMessage( Message message )
    {
		// Flags the message only when the static deleteMail is true; the actual removal happens
		// when closeConnection expunges or closes the folder.
		if ( deleteMail ) {
            markMessage( _DELETE, message );
          _dscLog.trace("delMessage() Message marked for deletion.");
        }
    }
   
    /**
     * Expunge the folder and close the connection
     * @throws DSException
     */
    public boolean closeConnection()
    {
		// A null store means the connection is already closed or was never opened, and true is
		// returned.
		synchronized( this ) {
		  if( mstore==null ) return true;
          
          if(_dscLog.isDebugEnabled()) {
            _dscLog.debug( _pfix+"- There are "+qmgr.wmoCount()+
                " messages in queue, "+ qmgr.wipCount()+
                " messages in process.");
          }
          // The || short-circuits: while the queue has entries, _connCnt is not decremented.
          // Example: with the queue empty and _connCnt 2, this call lowers it to 1 and keeps the
          // connection open, and the next call lowers it to 0 and closes.
          if( !qmgr.isEmpty()|| (--_connCnt>0) ) {
            if(_dscLog.isDebugEnabled()) {
              _dscLog.debug( _pfix+"-closeConnection() !!!!more messages pending."+
                  " don't close now. decrease connect count="+_connCnt);
            }
            return true;  
		  }
                      
          // Resets the count so a value below zero from unbalanced calls does not carry into the
          // next connect.
          _connCnt = 0;
          _dscLog.debug( _pfix+"-!!! in closeconnection() proceed to close connection. !!!");	
          if( mfolder != null ) {
            try {
              // Only IMAP is expunged explicitly; for POP3, deleted messages are removed by
              // close(true) below.
              if( mailProtocol.equalsIgnoreCase( "imap" ) ) {
                mfolder.expunge();
                if(_dscLog.isDebugEnabled()) {
                  _dscLog.debug( _pfix+"- Folder expunged!!!.");
                }
              }
              
              if( !MailagentSVC._sExpungeMsgs.isEmpty() ) {
                  if(_dscLog.isDebugEnabled()) {
                    _dscLog.debug( _pfix+"- clear pending inbox flag settings.");
                  }
                  // The in-process set is cleared only when there were pending expunge IDs to
                  // flush.
                  MailagentSVC.flushExpungMsgs();
                  _msgsIP.clear();
              }
            
              // close(true) expunges messages flagged DELETED. Errors from it are swallowed, so a
              // failed close still nulls the fields below.
              mfolder.close( true );
            } catch( Exception e ) {}
          }
          if( mstore != null ) { 
              try {
                mstore.close();
              } catch( Exception e ) {}
              
          }
                        
          // Clearing both fields and bconnected makes run() reconnect on its next poll.
          mfolder = null;
          mstore = null;
          bconnected = false;
		}
		return true;
    }
   
   /**
    * this method may be called to stop this instance.
    */
   public void stop()
   {
     // Clears the getScans loop condition and releases this caller's hold on the connection. The
     // connection closes only when the count allows it.
     this.cont = false;
     try {
       closeConnection();
     } catch (Exception e) {
       _dscLog.warn(_pfix+" Connection close failed with [" + e.getMessage() + "]. ignoring");
     }
   }
   
   /**
    * this method may be called to stop and clean up the resources used by this object.
    */
   public void clean() 
   {
     stop();
   }
   
   /** 
     * sleeps for the given number of milliseconds; values below 10 are ignored.
     */
   public void pause(long t)
   throws InterruptedException
   {
     // Values under 10 ms return at once, so an interval of 0 does not sleep at all.
     // InterruptedException from the sleep propagates to the caller.
     if( t < 10 ) return;  //no suspend
     Thread.sleep( t );
    	if(_dscLog.isDebugEnabled()) {
         if( mbean.isTrue(mbean.getNonNullProp("printDebugLog","no")) ) {
		   _dscLog.debug( _pfix+"wake up from pause ["+t+"] msec.");
       }
     }
   }
    
    /**
     * Main execution thread for loading messages
     */
    public void run()
    {
      // This local shadows the cont field, so stop() does not end this loop; it ends on
      // interruption, on return, or on the break when the service is disabled.
      boolean cont = true;
			int longCount = 0;
      if( _dscLog.isDebugEnabled() ) {
		    _dscLog.debug( _pfix+ "- started at "+new Date().toString() );
      }

      // _pause starts at 0, so the first iteration does not sleep and only sets _pause to gcTime.
      long _pause=0;
      while( cont ) {
        try {
		  if( _pause > 0 ) {
            // While the long pause is active, each iteration sleeps longPause and counts it. From
            // the fourth consecutive long pause on, the log level rises from warn to error.
            if( goLongPause ) {
              ++longCount;
              if( longCount > 3 ) {
                _dscLog.error( _pfix+"***ERROR*** mailserver connection has been failed for "+
				  longCount + " hours at "+(new Date( System.currentTimeMillis() ) ).toString());
              } else {
                _dscLog.warn( _pfix+"connect failed , do "+longCount+
				  "th long pause at "+(new Date( System.currentTimeMillis() ) ).toString());
		      	}
              pause( longPause );
              _dscLog.debug( _pfix+"wake up from long pause at "+(new Date( System.currentTimeMillis() ) ).toString());
            } else {
              _dscLog.trace( _pfix+"pause at "+(new Date( System.currentTimeMillis() ) ).toString());
              pause( _pause );
            }
          } else {
            // After a successful connect, _pause is set to 0 so the next iteration scans right
            // away and then restores the normal interval here.
            _pause = gcTime;
          }
        } catch( InterruptedException iexp ) {
            _dscLog.trace( _pfix+ "process got interrupted. ");
            stop();
            cont = false;
            clean();
            return;
        }

        // The three checks are re-evaluated on every poll. When any of them fails, the else branch
        // breaks out of the loop and the thread ends.
        if( _scanEnabled && mbean.testGlyphScanMailConfig() && GlyphScanUtil.isEnabled() ) {
	  	  
          // A failed connect skips exactly one round: the flag is cleared so the next poll tries
          // again.
          if( _connectionFailed ) {
            _connectionFailed = false;
            if( _dscLog.isTraceEnabled() ) {
              _dscLog.trace( _pfix+
                " last Mailbox connection attempt failed. NOT connecting now. Wait for some time and try again later.");
            }
		  } else {
		    if( _dscLog.isDebugEnabled() ) {
                _dscLog.debug( _pfix+" SSL setting is "+mbean.getIsScanMailSSL());

            }
            // Depending on the bean's SSL setting, connectImapSSL or connect is chosen. A false
            // result with goLongPause set makes the next iteration take the long pause.
            if( (!bconnected) ) {
			  try {
                bconnected = (mbean.isTrue( mbean.getIsScanMailSSL() ) ?
                              connectImapSSL() : connect() );
			    if( _dscLog.isDebugEnabled() ) {
                  _dscLog.debug( _pfix+"run() "+(bconnected ? "" : "NOT")+
                    " connected!");
                }
                if( bconnected ) {
                  // Setting _pause to 0 makes the next iteration skip the sleep, so the scan
                  // follows the connect at once.
                  _pause = 0;
				  goLongPause = false;
                  longCount = 0;
                }
			  } catch( InterruptedException iexp ) {
                _dscLog.trace( _pfix+ "-connect got interrupted. quit now ");
                stop();
                cont = false;
                clean();
                return;
              } catch( DSException dexp1 ) {
                // A folder-open failure leaves the thread disconnected. The next poll waits the
                // normal interval and tries again.
                bconnected = false;
                _dscLog.error( _pfix+"-start mailboxMgr failed on connect. caught "+dexp1.toString());
              }
		  } else {  //bconnected==true
              try {
  			    if( bconnected ) {
  				  // One cycle is scan, then closeConnection. When that actually closes, bconnected
  				  // becomes false and the next poll reconnects after gcTime.
  				  getScans();
                }
              } catch( DSException dexp2 ) {
                _dscLog.warn( _pfix+"-!!!getScans() caught "+dexp2.toString());
              }
  		      closeConnection();
  		    }
		  }
        } else {
	  	  if( !GlyphScanUtil.isEnabled() ) {
		    _dscLog.debug( _pfix+"GlyphScan is disabled. DO NOT connect!!.");
          } else {
      	    _dscLog.debug( _pfix+"glyphScanMailBox not properly configured or enabled . DO NOT connect!!.");
          }
          // Leaving the loop ends run() and the thread; nothing here restarts it when the
          // configuration becomes valid.
          break;
        }
        if( !cont ) return;
      }
    }
 
   /**
     * Starts a ScanMailMgr thread
     */
    public void main( String[] args )
    {
       // Builds an instance with no bean or queue and starts it on a new thread. Any exception
       // from construction or start is only logged at trace level.
       try {
         ScanMailMgr mmb = new ScanMailMgr( null,null );
         Thread tmbm = new Thread( mmb );
         _dscLog.trace( "main() start ScanMailMgr!!!!.");
         tmbm.start();
       } catch( Exception exp ) {
         _dscLog.trace( "main() ScanMailMgr exit. caught "+exp.toString());
       }
    }
  
    /**
     * Class name
     */
    private static String classname = "ScanMailMgr";
    /**
     * Declared after classname; static initializers run in textual order, so _pfix already holds
     * "ScanMailMgr-".
     */
    private static String _pfix = classname+"-";
  
	/**
	 * Copied from MailagentSVC._dscLog when this class initializes, so a later reassignment of
	 * that field is not seen here.
	 */
	public static DSLogger _dscLog = MailagentSVC._dscLog;
  
} // ScanMailMgr
