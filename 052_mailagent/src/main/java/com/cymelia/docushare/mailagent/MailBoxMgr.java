/*
 * Polls one mail folder over POP3 or IMAP, turns each eligible message into a
 * WatcherMessageObject, resolves the body or upload target commands it carries and hands it to a
 * QueueMgr. run() drives everything: it pauses, connects through connect() or connectImapSSL()
 * when not connected, and otherwise calls getMessages() followed by closeConnection(). Connections
 * are reference-counted by _connCnt, so repeated connects reuse an open folder and
 * closeConnection() only closes once no queue, pre-read count, running pass or other holder
 * remains. Message progress is kept in mail flags plus two shared sets: the static in-process ID
 * set here and MailagentSVC._sExpungeMsgs, which closeConnection() flushes when it actually
 * closes.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;

/**
 * Runnable so one instance can run its own polling thread; connection state is per instance, while
 * mbean, mutil, the in-process set, longPause, deleteMail, connect_time and testCnt are static and
 * shared by every instance.
 */
public class MailBoxMgr implements Runnable
{
    /**
     * Static, so each constructor replaces the bean seen by all instances, including any instance
     * already running.
     */
    static public MailagentBean mbean = null;
    private static MailUtil mutil = new MailUtil();
    /**
     * Holds message IDs that were queued; markMessage adds one on _READ and removes one on _ERROR
     * or _DELETE, and shouldSkip consults it before looking at flags.
     */
    private static HashSet _msgsIP = new HashSet();  //cross instnace in-process tracking.

    private QueueMgr qmgr = null;
    /**
     * Gates the do-while in getMessages(); run() declares a local of the same name and does not
     * read this field.
     */
    private boolean cont = true;
    private String mhostName = "";
    private String foldername = "";

    private MailInfo minfo = new MailInfo();

    private boolean retryConn = true;   //retry connect
    private int retryCnt = 3;
    /**
     * Polling interval and retry delay in milliseconds; the constructor replaces it with the
     * bean's polling interval, which pause() hands straight to Thread.sleep.
     */
    private int gcTime = 5*60*1000;  //5 min default
    /**
     * Static: each constructor sets it from the longPause property in hours, so "3" gives
     * 10,800,000 ms for every instance.
     */
    private static long longPause =  3*60*60*1000;
    /**
     * Set when a connect attempt gives up; run() then sleeps longPause instead of the polling
     * interval.
     */
    private boolean goLongPause = false;
    /**
     * Selectors for markMessage: _ERROR and _DELETE set DELETED, _READ sets SEEN, _INFO changes no
     * flag.
     */
    private final int _ERROR = 0;
    private final int _READ = 1;
    private final int _INFO = 2;
    private final int _DELETE = 8;

    /**
     * Number of holders of the connection: each connect() or connectImapSSL() call adds one,
     * failure paths undo their own increment, and closeConnection() subtracts one and closes only
     * when it reaches zero.
     */
    private int _connCnt = 0;
    private Properties props= new Properties();
    private Session msession = null;
    private String mailProtocol=null;
    private String sProtocol = null;
    private String sMport=null;
    private Store mstore = null;
    private Folder mfolder = null;
    /**
     * True until the first getMessages() pass ends, so SEEN messages are picked up only on the
     * first poll after construction.
     */
    private boolean reRead = true;
    /**
     * When the recover runtime flag is on, messages carrying ANSWERED, which the logs label ERROR,
     * are processed again instead of skipped.
     */
    private boolean b_resume = MailUtil.runtimeBool("com.cymelia.docushare.mailagent.recover");
    /**
     * Reentry guard for getMessages(); closeConnection() also defers while it is set.
     */
    private boolean wip = false;
    private boolean bconnected =false;
    /**
     * Static switch read only by delMessage().
     */
    static boolean deleteMail = true;
    private boolean notification = true;
    /**
     * Set when connect retries run out; run() then skips one cycle before reconnecting.
     */
    private boolean _connectionFailed = false;
    private boolean _glyphFeeder = false;
    private String _command = "";
    private String _upload = "";

    /**
     * Stamped with the current time before each connection step; only written within this class.
     */
    static long connect_time = System.currentTimeMillis();
    /**
     * Decremented once per folder read in getMessages(); connect() passes testCnt < 0 to
     * mutil.fakeError.
     */
    static int testCnt = 5;

/**
 * Reads every setting from the bean once, so host, folder and protocol stay fixed for the life of
 * the instance. A null QueueMgr is replaced by a new one sized by the bean's message maximum. The
 * polling interval, longPause and connectRetry values are parsed directly, so a non-numeric value
 * throws NumberFormatException here.
 */
public MailBoxMgr ( MailagentBean o, QueueMgr qm) {

    mbean = o;
    mhostName = mbean.getMailHost();
    foldername = mbean.getmailFolder();
    qmgr = (qm==null) ? new QueueMgr(mbean.getmsgMax()) : qm;
    reRead = true;
    msession = Session.getInstance(props);

    mailProtocol = mbean.getmailProtocol();
    // Secure protocol name used only by connectImapSSL(): imap maps to imaps and any other
    // protocol to pop3s.
    sProtocol =
        (mailProtocol.equalsIgnoreCase("imap")) ? "imaps" : "pop3s";

    gcTime = Integer.parseInt(mbean.getMbxPollingInterval());
    longPause = Long.parseLong(mbean.getNonNullProp("longPause","3" )) * 3600000L; // default 3 hr
    goLongPause = false;
    notification = mbean.getEnableNotifications();
    // Sets the attempt budget of both connect loops; with the default 5, failures leave cnt at 4,
    // 3 and 2 with a pause after each, and the fourth failure (cnt 1) gives up, so four attempts
    // are made.
    retryCnt = Integer.valueOf(mbean.getNonNullProp("connectRetry","5"));
    testCnt = 5;
    _command = mbean.getbodyCommand().toLowerCase();
    _upload = mbean.getuploadCommand().toLowerCase();
}
public QueueMgr getQMgr() { return qmgr;}
public boolean inLongpause() { return goLongPause; }

/**
 * Connects without SSL in three synchronized phases: obtain a Store for the configured protocol,
 * log in with retries, then open the folder read-write. Returns true at once when the connection
 * is already held. Returns false and sets goLongPause when the store cannot be created or retries
 * run out; throws DSException 3902 when the folder cannot be opened, after closing the store and
 * undoing its own count increment.
 */
public boolean connect()throws DSException, InterruptedException {

    String errMsg="";
    retryConn = false;

    synchronized (this) {
        // Reuse path: a positive count or an open folder means the connection is live, so only the
        // count grows; each successful call needs a matching closeConnection() to balance it.
        if (_connCnt > 0 || (mfolder != null && mfolder.isOpen()) ) {
            ++_connCnt; bconnected = true;
            if (MailUtil.isLoggable(DSPriority.DEBUG)) {
                _dscLog.debug(_pfix+" mailhost="+mhostName + " " + mbean.getEmailAddress() +
                  " " + mbean.getmailFolder() + " is open, no need to reconnect. increase connect count to ="+_connCnt);
            }
            return true;
        }
        else {
            bconnected=false;
            ++_connCnt;
            if (MailUtil.isLoggable(DSPriority.DEBUG)) {
                if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))

                _dscLog.debug(_pfix+" start connect to mailhost="+mhostName+" "+
                    mbean.getEmailAddress()+" ... increase connect count to ="+_connCnt);
            }
            try {
                connect_time = System.currentTimeMillis();

                // Uses the session built in the constructor from empty Properties, so only the
                // protocol name selects the provider.
                mstore = msession.getStore(mailProtocol);
            }
            catch (Exception e0) {
                bconnected=false; --_connCnt;
                _dscLog.trace(_pfix+"  fail to get mailstore. go long pause. quit now.");
                errMsg = MessageFileImpl.getMessage(
                    "connection.failure",
                    new String[] {"getStore(e0)", e0.toString()});
                // While _msgSent is non-zero the existing administrator message is left alone; a
                // successful connect later resets both _admMsg and _msgSent.
                if (MailagentSVC._msgSent == 0L){
                    _dscLog.warn("+13018+ "+mailProtocol+".store caught "+e0.toString() +" on " +
                            new Date(System.currentTimeMillis()).toString());
                    MailagentSVC._admMsg = errMsg;
                }
                goLongPause = true;    // long pause
                return false;
            }
        }
    }
    if (_dscLog.isDebugEnabled()) {

        _dscLog.debug("start connect to " + mbean.getMailHost() + "." + mbean.getEmailAddress() +
            ",user=" + mbean.getMailboxLoginName());
    }

    synchronized (this) {
    // A fresh copy of retryCnt per call, so every call gets the full budget.
    int cnt = retryCnt;
    while(true) {
        try {
        connect_time = System.currentTimeMillis();

        if (mutil.fakeError("test.connectStuck", "email",testCnt < 0)) {
          _dscLog.trace(_pfix+ "++AR14482++test.connectStuck - fake fail-return-on-connect-call by sleep 7*pollingInterval. ");
          Thread.sleep(7L*MailagentSVC.md.lpInterval);
        }

        // Setting the pop3.connect property to false forces one failure: the property is put back
        // to true before the throw, and the generic catch below returns false without retrying.
        if (mbean.isFalse(mbean.getNonNullProp("pop3.connect", "true")) ) {
          _dscLog.warn("+13018+ set pop3.connect=false");
          mbean.set("pop3.connect","true");
          throw new Exception("pop3/imap force to throw "+MailagentException.convertCode(3901));
        }    
    
        // POP3 connects on the mailbox port and every other protocol on the IMAP port; only the
        // POP3 branch checks isConnected() before clearing the administrator message.
        if (mbean.getmailProtocol().equalsIgnoreCase("pop3")) {
            int mport = Integer.parseInt( mbean.getMailboxPort());
            mstore.connect(mhostName, mport,
                       mbean.getMailboxLoginName(),
                       mbean.getMailboxPassword());
            if ( mstore.isConnected() ) {
                MailagentSVC._admMsg = "";
                MailagentSVC._msgSent = 0L;
                if (_dscLog.isDebugEnabled() ) {
                    _dscLog.debug("connect(22) connected to " + mbean.getMailHost() + " " + mbean.getEmailAddress() +
                            ",user=" + mbean.getMailboxLoginName()+",port="+mport);
                }
            } else {
                if (_dscLog.isDebugEnabled() ) {
                    _dscLog.debug("connect(22) !!!NOT connected to " + mbean.getMailHost() + " " + mbean.getEmailAddress() +
                            ",user=" + mbean.getMailboxLoginName());
                }
            }
        } else {
            int mport = Integer.parseInt( mbean.getImapMailboxPort());
            mstore.connect(mhostName, mport,
                       mbean.getMailboxLoginName(),
                       mbean.getMailboxPassword());
            if (_dscLog.isDebugEnabled() ) {
                _dscLog.debug("connect(22) connected to imap " + mbean.getMailHost() + " " +
                            mbean.getEmailAddress() +
                            ",user=" + mbean.getMailboxLoginName()+",port="+mport);
            }
            MailagentSVC._admMsg = "";
            MailagentSVC._msgSent = 0L;
        }
        // Success clears all failure state, so run() goes back to the normal polling interval.
        bconnected = true;
        goLongPause = false;   // reset long pause flag and error msg
        _connectionFailed = false;
        retryConn = false;
        break;
        }
        catch (MessagingException mexp) {
            --cnt;
            _dscLog.warn(_pfix+"Failed at "
                      + new Date(System.currentTimeMillis()).toString() + ", " +
                      "will try "+cnt+" times to reconnect");
            bconnected = false;

            // Giving up at cnt <= 1 while counting down from retryCnt allows retryCnt - 1
            // attempts; the store is closed and dropped so the next connect() obtains a new one.
            if (cnt<=1) {
                 _connectionFailed = true;
                if (_dscLog.isDebugEnabled()) {
                    mexp.printStackTrace();
                }
                _dscLog.warn(_pfix+"exceed retry limit to connect at "
                      + new Date(System.currentTimeMillis()).toString() );
                try { mstore.close(); } catch (Exception exp1) {}
                mstore=null;
                --_connCnt; 
                retryConn = false;
                _dscLog.trace(_pfix+ " run out of retry to connect. go long pause!!");
                goLongPause = true;
                errMsg = MessageFileImpl.getMessage(
                    "connection.failure",
                    new String[] {"connect(mexp)", mexp.toString()});
                if (MailagentSVC._msgSent == 0L) {
                    _dscLog.warn("+13018+ "+mailProtocol+".connect caught "+mexp.toString() +" on " +
                            new Date(System.currentTimeMillis()).toString());
                    MailagentSVC._admMsg = MessageFileImpl.getMessage(
                        "connection.failure",
                        new String[] {"connect(mexp."+mailProtocol+")", mexp.toString()});
                }
                return false;
            }
            _dscLog.debug(_pfix+" will retry "+cnt+" time to connect!!");
            // Waits a full polling interval between attempts while still holding this instance's
            // monitor, so other synchronized blocks on the instance wait as well.
            pause(gcTime);     // sleep before connect again
            retryConn = true;

            if (retryConn) continue ;
        }
        catch ( Exception exp ) {
            if (_dscLog.isDebugEnabled()) {
                exp.printStackTrace();
            }
            _dscLog.error(_pfix+"**+13018+ERROR** "+mailProtocol+".connect quit while caught " + exp.toString());
            if (MailagentSVC._msgSent == 0L) {
                _dscLog.warn("+13018+ "+mailProtocol+".connect caught "+exp.toString() +" on " +
                            new Date(System.currentTimeMillis()).toString());
                MailagentSVC._admMsg = MessageFileImpl.getMessage(
                    "connection.failure",
                    new String[] {"connect(exp."+mailProtocol+")", exp.toString()});
            }
            return false;
        }
        break;
    }
    }

    synchronized (this) {
        try {
            connect_time = System.currentTimeMillis();

            // A folder name beginning with imap: is treated as a full URL and resolved through
            // URLName; any other name is looked up inside the store.
            if (foldername.startsWith("imap:")) {
                URLName urlname = new URLName(foldername);
                mfolder = mstore.getFolder(urlname);
            }
            else {
                mfolder = mstore.getFolder(foldername);
            }
            if (mutil.fakeError("test.connectException", "email",testCnt < 0)){
              _dscLog.trace(_pfix+ "++AR14482++test.connectException - fake to thow MailagentException!! ");
              throw new DSException(3901, _pfix+"++AR14482++test.connectException - fake to throw exception");}
            // Read-write access is needed because markMessage() sets SEEN and DELETED and
            // closeConnection() expunges.
            mfolder.open(Folder.READ_WRITE);
        }
        catch (MessagingException mexp){
            if (mfolder == null) {
                _dscLog.error(_pfix+ "failed to get folder - " + foldername);
            }
            else {
                _dscLog.error(_pfix+ "failed to open folder in r/w - " + foldername);
            }
            try { mstore.close(); } catch(Exception exp2) {}
            mstore = null;
            bconnected = false;
            --_connCnt;
            _dscLog.trace(_pfix+ "open folder failed. decrease connect count to =" + _connCnt);
            throw (new DSException ( 3902,
                "open folder failed. caught " + mexp.toString() ) );
        }
        _dscLog.debug(_pfix+ "Folder opened for read_write.");
        bconnected = true;
    }
    return bconnected;
}

/**
 * Connects over SSL with the same three-phase pattern as connect(), but builds a new Session whose
 * IMAP socket factory is javax.net.ssl.SSLSocketFactory with fallback disabled, and addresses the
 * store through a URLName carrying protocol, host, port, user and password. Returns true at once
 * when the connection is already held, false when retries run out or a non-messaging error occurs,
 * and throws DSException 3902 when the folder cannot be opened.
 */
public boolean connectImapSSL() throws DSException,InterruptedException {

    String errMsg="";
    retryConn = true;
    // Local prefix shadows the class-wide _pfix for this method's log lines.
    String _pfix = "++17911++connectSSL() ";
    URLName urlname = null;

    synchronized (this) {
        if (_connCnt > 0 || (mfolder != null && mfolder.isOpen()) ) {
            ++_connCnt; bconnected = true;
            if (MailUtil.isLoggable(DSPriority.DEBUG)) {
                _dscLog.debug(_pfix+" mailhost="+mhostName + " " + mbean.getEmailAddress() +
                  " " + foldername + " is open, no need to reconnect. increase imap connect count to ="+_connCnt);
            }
            return true;
        }
        else {
        bconnected=false;
        ++_connCnt;
        if (MailUtil.isLoggable(DSPriority.DEBUG)) {
            if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
            _dscLog.debug(_pfix+" start imap connect to mailhost="+mhostName+" "+
                           mbean.getEmailAddress()+" ... increase connect count to ="+_connCnt);
        }
        // Local Properties shadows the field, so the new session carries only the SSL settings; it
        // replaces msession for later calls.
        Properties props= new Properties();
        // Port follows the plain protocol: the IMAP port for imap, the mailbox port otherwise; it
        // is parsed as an int inside the loop, so a non-numeric value ends the attempt through the
        // generic catch.
        sMport = (mailProtocol.equalsIgnoreCase("imap")) ?
                    mbean.getImapMailboxPort() : mbean.getMailboxPort();

        props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        props.setProperty("mail.imap.socketFactory.fallback", "false");
        props.setProperty("mail.imap.socketFactory.port", sMport);

        if (_dscLog.isTraceEnabled()) {
            _dscLog.trace(_pfix+ "create session instance, mhostName="+ mhostName +
                                ",mport=" + sMport + ",sProtocol=" + sProtocol +
                                "\n\t,Emailaddress=" + mbean.getEmailAddress() +
                                ",User=" + mbean.getMailboxLoginName() +
                                ",Passwd=*****");
        }

        try {
            connect_time = System.currentTimeMillis();

            msession = Session.getInstance(props);
        }
        catch (Exception e0) {
            bconnected=false; --_connCnt; e0.printStackTrace();
            _dscLog.trace(_pfix+"  fail to get mailstore. go long pause. quit now.");
            errMsg = MessageFileImpl.getMessage(
                _pfix + "connection.failure",
                new String[] {"getStore(eo.imap)", e0.toString()});
            goLongPause = true;    // long pause
            return false;
        }
        }
    }

    synchronized (this) {
    int cnt = retryCnt;
    retryConn = true;
    while(true) {
        try {
        connect_time = System.currentTimeMillis();

        urlname = new URLName( sProtocol , mhostName, Integer.parseInt(sMport),
                               null, mbean.getMailboxLoginName(), mbean.getMailboxPassword());
        _dscLog.debug(_pfix+"get urlname to mstore, urlname(.1.)=***");
        // A new Store is requested on each attempt, so a store from a failed attempt is simply
        // replaced.
        mstore = msession.getStore(urlname);
        if (_dscLog.isDebugEnabled()) {
            if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
            _dscLog.debug("start imap connect to mstore, " + mbean.getMailHost() + "." + mbean.getEmailAddress() +
            ",user=" + mbean.getMailboxLoginName());
        }

        // imap.connect=false forces one failure the same way pop3.connect does in connect().
        if (mbean.isFalse(mbean.getNonNullProp("imap.connect", "true")) ) {
          _dscLog.warn("+13018+ set imap.connect=false");
          mbean.set("imap.connect","true");
          throw new Exception("+13018+ imap.connect force to throw "+MailagentException.convertCode(3901));
        }
        // Credentials travel in the URLName, so this connect takes no arguments.
        mstore.connect();
        if (mstore.isConnected() ) {
            if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
            _dscLog.debug(_pfix+"connect to store.");
            retryConn = false;
            MailagentSVC._admMsg = "";
            MailagentSVC._msgSent = 0L;
        } else {
            if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
            _dscLog.debug(_pfix+"does NOT connect to store!!!");
        }
        // bconnected is set even when isConnected() reports false; only the folder phase below can
        // still fail.
        bconnected = true;
        goLongPause = false;   // reset long pause flag and error msg
        _connectionFailed = false;
        break;
        } catch (MessagingException mexp) {

        --cnt;
        _dscLog.warn(_pfix+"Failed at "
                  + new Date(System.currentTimeMillis()).toString() + ", " +
                  "will try "+cnt+" times to reconnect");
        _dscLog.debug("Error: " + mexp.getMessage());
        bconnected = false;

        // Same budget as connect(): retryCnt - 1 attempts before giving up and requesting a long
        // pause.
        if (cnt<=1) {
            _connectionFailed = true;
            mexp.printStackTrace();
            _dscLog.warn(_pfix+"exceed retry limit to connect at "
                      + new Date(System.currentTimeMillis()).toString() );
            try { mstore.close(); } catch (Exception exp1) {}
            mstore=null;
            --_connCnt; 
            retryConn = false;
            _dscLog.trace(_pfix+ " run out of retry to connect. go long pause!!");
            goLongPause = true;
            errMsg = MessageFileImpl.getMessage(
                    "connection.failure",
                    new String[] {"connect(mexp."+sProtocol+")", mexp.toString()});
            if (MailagentSVC._msgSent == 0L) {
                _dscLog.warn("+13018+ "+sProtocol+".connect caught "+mexp.toString() +" on " +
                            new Date(System.currentTimeMillis()).toString());
                MailagentSVC._admMsg = MessageFileImpl.getMessage(
                    "connection.failure",
                    new String[] {"connect(mexp."+sProtocol+")", mexp.toString()});
            }
            return false;
        }
        _dscLog.debug(_pfix+" will retry "+cnt+" time to connect!!");
        pause(gcTime);
        if (retryConn) continue ;
        }
        catch ( Exception exp ) {
            exp.printStackTrace();
            _dscLog.error(_pfix+"**+13018+ERROR** "+sProtocol+".connect quit while caught " + exp.toString());
            if (MailagentSVC._msgSent == 0L) {
                _dscLog.warn("+13018+ caught "+exp.toString() +" on " +
                            new Date(System.currentTimeMillis()).toString());
                MailagentSVC._admMsg = MessageFileImpl.getMessage(
                    "connection.failure",
                    new String[] {"connect(exp."+sProtocol+")", exp.toString()});
            }
            try { mstore.close(); } catch (Exception exp1) {}
            mstore=null;
            bconnected = false;
            --_connCnt;
        return false;
        }
        break;
    }
    }   // connect
    // The folder is looked up by plain name only, and any exception, not just MessagingException,
    // closes the store and raises DSException 3902.
    synchronized (this) {
        try {
            connect_time = System.currentTimeMillis();

            _dscLog.debug(_pfix+"get mfolder = "+foldername);
            mfolder = mstore.getFolder(foldername);
            _dscLog.debug(_pfix+"get mfolder OK!!!");
            mfolder.open(Folder.READ_WRITE);
            _dscLog.debug(_pfix+"mfolder got opened with R/W mode!!!");
        }
        catch (Exception mexp){
            mexp.printStackTrace();
            if (mfolder == null) {
                _dscLog.error(_pfix+ "failed to get folder - " + foldername);
            }
            else {
                _dscLog.error(_pfix+ "failed to open folder in r/w - " + foldername);
            }
            try { mstore.close(); } catch(Exception exp2) {}
            mstore = null;
            bconnected = false;
            --_connCnt;
            _dscLog.trace(_pfix+ "open folder failed. decrease connect count to =" + _connCnt);
            throw (new DSException ( 3902,
                "open folder failed. caught " + mexp.toString() ) );
        }
        _dscLog.debug(_pfix+ "Folder opened for read_write.");
        bconnected = true;
    }

    return bconnected;
}

/**
 * Decides whether a message came from an automatic sender. An X-NXMAIL header answers true
 * outright; otherwise headers are scanned in order and the first decisive one sets the result: a
 * name starting with x-auto gives true, an x-spam-status value decides by its ending, and once
 * both subject and thread-topic have been seen they go to isOutlookAutoreply with CR and LF
 * removed. With no decisive header the result is false.
 */
private boolean isAutogenerated(Message m)
throws MessagingException {

    if (m.getHeader("X-NXMAIL") != null) {
        _dscLog.debug("message contians X-NXMAIL header.");
        return true;
    }

    Enumeration eEnum = m.getAllHeaders();
    String _subj = "";
    String _threadTopic = "";
    
    while(eEnum.hasMoreElements()) {
        Header elm = (Header) eEnum.nextElement();
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("header name= "+ elm.getName() +",val="+elm.getValue());
        }
        if (elm.getName().toLowerCase().startsWith("x-auto")) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("**isAutogenerated() header name= "+ elm.getName() +",val="+elm.getValue());
            }
            return true;
        }
        else if (elm.getName().toLowerCase().startsWith("subject")) {
            _subj = elm.getValue();
            // The comparison runs when the second of the pair arrives, in whichever order the two
            // headers appear.
            if (_threadTopic.length() > 0) {
                return isOutlookAutoreply(_subj.replaceAll("[\n\r]", ""), _threadTopic.replaceAll("[\n\r]", ""));
            }
        }
        else if (elm.getName().toLowerCase().startsWith("thread-topic")) {
            _threadTopic = elm.getValue();
            if (_subj.length() > 0 ) {
                return isOutlookAutoreply(_subj.replaceAll("[\n\r]", ""), _threadTopic.replaceAll("[\n\r]", ""));
            }
        }
        else if (elm.getName().toLowerCase().startsWith("x-spam-status")) {
            if (_dscLog.isDebugEnabled()) 
            _dscLog.debug("yahooAutoreply() v=" + elm.getValue());
            // An x-spam-status header ends the scan even when its value does not match, so headers
            // after it are never examined.
            return ( elm.getValue().trim().endsWith("FORGED_YAHOO_RCVD") ) ? true : false;
        }
    }
    return false;
}

/**
 * Compares the subject, after mutil.rmvPrefix and trimming, with the thread topic. Equal lengths
 * mean an automatic reply only when the texts differ; otherwise, when the topic starts with
 * MailUtil.preReply() or preERR(), the result is whether the subject ends with the topic, and any
 * other topic gives false. For example a trimmed subject Budget against topic Budget gives false,
 * while Budget against Budgex gives true.
 */
private boolean isOutlookAutoreply(String subj, String th_topic) {
    String _subj = mutil.rmvPrefix(subj).trim();
    if (th_topic.length() == _subj.length()) {
        _dscLog.debug("isOutlookAutoreply() length equal!!!" + th_topic);
        return (th_topic.trim().equals(_subj)) ? false : true;
    }
    else if (th_topic.startsWith(MailUtil.preReply()) || th_topic.startsWith(MailUtil.preERR())) {
        _dscLog.debug("isOutlookAutoreply() length NOT equal!!!" + th_topic);
        return (_subj.endsWith(th_topic));
    }
    _dscLog.debug("**AR14482**isOutlookAutoreply() th_topic not startwith _preReply or _preError - do not skip!");
    return false;
}

/**
 * A null key is never in process; otherwise membership in the static set decides.
 */
private boolean isInProcess( String key) {
    synchronized(this) {
    if (key == null || !_msgsIP.contains(key)) {
        _dscLog.debug("***Not in processing, messageID="+key);
        return false;
    }
    else {
        _dscLog.trace("****In processing, messageID="+key);
        return true;
    }
    }
}

/**
 * Returns false when the ID is already present; markMessage ignores the result.
 */
private boolean insertIP( String key) {
    synchronized(this) {
    if (_msgsIP.add(key)) {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("***add inProcess messageID="+key);
        }
        return true;
    }
    else {
        return false;
    }
    }
}

/**
 * Returns false when the ID was not tracked, logging that at trace level only.
 */
private boolean removeIP( String key) {
    synchronized(this) {
    if (_msgsIP.remove(key)) {
        _dscLog.debug("***remove inProcess messageID="+key);
        return true;
    }
    else {
        _dscLog.trace("***Not found, remove inProcess messageID="+key);
        return false;
    }
    }
}

/**
 * Returns true for messages the current getMessages() pass must leave alone. Checks run in order:
 * an ID already in process, then the first set flag among SEEN, DELETED, ANSWERED and FLAGGED,
 * then the automatic-sender test, which also marks the message for deletion. Any exception,
 * including a ClassCastException for a message that is not a MimeMessage, means skip, so such a
 * message is left untouched and examined again on the next poll.
 */
private boolean shouldSkip(Message m)
throws MessagingException {

    _dscLog.debug("***in shouldSkip()***");
    try {
    String mID = ((MimeMessage)m).getMessageID();
    // Messages without a Message-ID get a key from mutil.handleNullMessageID so the in-process and
    // expunge sets can still track them.
    if (mID==null) {
        mID = mutil.handleNullMessageID(m);
    }

    if (isInProcess(mID)) {
        _dscLog.debug(_pfix+"shouldSkip() message is in processing. skip "+m.getSubject());
        return true;
    }
    // The flags form an else-if chain, so only the first set flag counts: while reRead is true a
    // SEEN message falls through to the automatic-sender test even if it also carries DELETED.
    if (m.isSet(Flags.Flag.SEEN)){
        _dscLog.debug("SEEN subj="+m.getSubject()+", mId="+mID);
        if (!reRead) return true;
    }
    else if (m.isSet(Flags.Flag.DELETED)){
        _dscLog.debug("DELETED subj="+m.getSubject()+", mId="+mID);
        return true;
    }
    else if (m.isSet(Flags.Flag.ANSWERED)){
        _dscLog.debug("ERROR subj="+m.getSubject()+", mId="+mID);
        if (!b_resume) return true;
    }
    else if (m.isSet(Flags.Flag.FLAGGED)){
        _dscLog.debug("RETRY subj="+m.getSubject()+", mId="+mID);
        return false;
    }

    if (!isAutogenerated(m)) {
        return false;
    }
    _dscLog.debug("****It is a auto-generated message, skip archiving " + m.getSubject());
    markMessage(_DELETE, m);

    return true;
    }
    catch (Exception e) {

        return true;
    }
}

/**
 * Applies one selector to a message and keeps the shared sets in step: _ERROR and _DELETE set
 * DELETED and drop the ID from the in-process set, _READ sets SEEN and adds it, and _INFO only
 * logs. Every selector except _INFO also records the ID in MailagentSVC._sExpungeMsgs for the
 * flush in closeConnection(). Messaging failures are logged and swallowed, so callers cannot tell
 * whether the flag was set; an unknown selector does nothing.
 */
private void markMessage(int flag, Message m) {
    try {

        String mID = ((MimeMessage)m).getMessageID();

        if (mID == null) {
            mID = mutil.handleNullMessageID(m);
        }

        switch ( flag) {
        case _ERROR:
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(_pfix+"markMessage(+51256+) set ERROR***mId="+mID);
            }
            if ( MailagentSVC._sExpungeMsgs.add(mID)  && _dscLog.isDebugEnabled() ) {
                _dscLog.debug(_pfix+"markMessage() add ERROR to _sExpungeMsgs, mId="+mID);
            }
            m.setFlag(Flags.Flag.DELETED, true);
            removeIP(mID);
            break;
        case _READ:
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.debug(_pfix+"markMessage() set READ***mId="+mID);
            }
            if (MailagentSVC._sExpungeMsgs.add(mID)  && _dscLog.isDebugEnabled() ) {
                _dscLog.debug(_pfix+"markMessage() add READ to _sExpungeMsgs, mId="+mID);
            }
            m.setFlag(Flags.Flag.SEEN, true);
            insertIP(mID);
            break;
        case _INFO:
            if ( _dscLog.isDebugEnabled() ) {
                _dscLog.error(_pfix+"markMessage(+51256+) ignore set FLAGGED***mId="+mID);
            }
            break;
        case _DELETE:
            if ( _dscLog.isDebugEnabled())
                 _dscLog.debug(_pfix+"markMessage() set DELETED***mId="+mID);
            if (MailagentSVC._sExpungeMsgs.add(mID)  && _dscLog.isDebugEnabled()) {
                _dscLog.debug(_pfix+"markMessage() add DELETED to _sExpungeMsgs, mId="+mID);
            }
            m.setFlag(Flags.Flag.DELETED, true);
            removeIP(mID);
            break;
        default: break;
        }

        // Traces every flag now set on the message, only when debug logging is enabled.
        if (MailUtil.isLoggable(DSPriority.DEBUG)) {
        if (m.isExpunged()) {
            _dscLog.trace(_pfix+"markMessage() "+m.getSubject()+" got expunged!!!!");
        }
        if ( m.isSet(Flags.Flag.SEEN)){
    _dscLog.trace(_pfix+"markMessage() set SEEN***-"+m.getSubject()+",mId="+mID);
        }
        if ( m.isSet(Flags.Flag.DELETED)){
    _dscLog.trace(_pfix+"markMessage() set DELETED***-"+m.getSubject()+",mId="+mID);
        }
        if ( m.isSet(Flags.Flag.ANSWERED)){
    _dscLog.trace(_pfix+"markMessage() set ERROR***-"+m.getSubject()+",mId="+mID);
        }
        if ( m.isSet(Flags.Flag.FLAGGED)){
    _dscLog.trace(_pfix+"markMessage() set FLAGGED***-"+m.getSubject()+",mId="+mID);
        }
        }
    }
    catch (MessagingException mexp) {
        if ( _dscLog.isDebugEnabled()) {
            mexp.printStackTrace();
        }
        _dscLog.error(_pfix+ "setflag caught "+ mexp.toString() );
    }
}

/**
 * Resolves the targets of a body command: dls[0] is the command word and dls[1] onward are
 * targets. Email addresses become user targets through addTargetedUsers, illegal targets are
 * skipped, and legal workspaces, collections and groups are added to the message object. When a
 * workspace or collection has its attachment property set to true, the whole command goes to
 * processUploadCommand, which walks dls again from index 1 into the same target collection, and
 * this method returns.
 */
public void processToCommand(String [] dls, WatcherMessageObject wmo) throws DSException {

	_dscLog.debug("***** Inside process To: Command in "+ (wmo.commandInSubject ? "subject" : "body")+". "+dls[0]);

	for (int i=1;i<dls.length; i++) {
            if (MailUtil.isValidEmailAddress(dls[i])) {
                if (_dscLog.isDebugEnabled()){
                    _dscLog.debug("Target DL("+dls[i]+") is an email address.");
                }
                addTargetedUsers(wmo, dls[i], false);
            } else {
                if (_dscLog.isDebugEnabled()){
                    _dscLog.debug("Target DL("+dls[i]+") will be processed.");
                }

                TargetInfo tc = new TargetInfo();
                tc.setTargetString(dls[i]);
                if (! tc.getIsMailMessageLegal()) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.warn("+AR18092+ Upload Target DL("+dls[i]+") is not valid and not a group.");
                    }
                    continue;
                } else {
                    boolean _att = false;
                    if (tc.getIsWorkspace()) {
                        if (_dscLog.isDebugEnabled()){
                            _dscLog.debug("Target DL("+dls[i]+") is a workspace - "+
                            tc.getCollection().getHandle() );
                        }
                        try {
                            // A missing property or collection surfaces as NullPointerException
                            // and is read as not attachments-only; a non-Boolean value would throw
                            // ClassCastException to the caller.
                            _att = ((Boolean)tc.getCollection().get(mbean.getattachmentProperty())).booleanValue();}
                        catch (NullPointerException nexp){
                            _att = false;
                        }
                        if (_att) {
                            _dscLog.trace("To: Targeted "+"workspace("+dls[i]+") is set to be attachmentsOnly! "+"switch to upload: !!!+18578+");
                            processUploadCommand(dls,wmo);
                            return;
                        }
                    } else if (! tc.getIsGroup()) {
                                    //targeted collection (no 's')
                      if (tc.getCollection() == null) {
                        _dscLog.trace("To: Target DL("+dls[i]+") is invalid. skip it.");
                        continue;
                      }
                      else {
                        try {
                            _att = ((Boolean)tc.getCollection().get(mbean.getattachmentProperty())).booleanValue();
                        } catch (NullPointerException nexp){
                            _att = false;
                        }
                        if (_att) {
                            _dscLog.trace("To: " + "Targeted "+"collection("+dls[i]+") is set to be attachmentsOnly! "+"switch to upload: !!!+18578+");
                            processUploadCommand(dls,wmo);
                            return;
                        }
                      }
                    } else { 
                        if (!tc.getIsGroup() && tc.getCollection() == null) {
                            _dscLog.trace( "To: Target DL("+dls[i]+") is invalid. skip it.");
                            continue;
                        }
                    }
                    if (_dscLog.isDebugEnabled()){
                        _dscLog.debug("Target DL("+dls[i]+") is added.");
                    }
                    // Legal groups, and workspaces or collections without the attachments-only
                    // setting, are added here.
                    wmo.getTargetCollection().add(tc);
                }
            }
        }
    _dscLog.debug("processToCommand(+AR16070+) wmo.targetcollection.sz="+wmo.getTargetCollection().size());
}


/**
 * Treats every target as attachments-only: the message's MailInfo is flagged first, email
 * addresses become attachment-only user targets, illegal targets and non-group, non-workspace
 * targets without a collection are skipped, and all others are added. Unlike processToCommand, the
 * attachment property of the target is not consulted.
 */
public void processUploadCommand(String [] dls, WatcherMessageObject wmo) throws DSException {
        _dscLog.debug ("***** Inside process Upload: Command in "+ (wmo.commandInSubject ? "subject" : "body")+". "+dls[0]);
        wmo.getMailInfo().setAttachmentsOnly(true);
        for (int i=1;i<dls.length; i++) {
            if (MailUtil.isValidEmailAddress(dls[i])) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug ("upload: Target DL("+dls[i]+") is an email address.");
                }
                addTargetedUsers (wmo, dls[i], true);
                continue;
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug ("Upload target DL("+dls[i]+") will be processed.");
                }
                TargetInfo tc = new TargetInfo();
                tc.setIsAttachmentOnly(true);
                tc.setTargetString(dls[i]);

                if (! tc.getIsMailMessageLegal()) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.warn("+AR18092+ Upload Target DL("+dls[i]+") is not valid and not a group.");
                    }
                    continue;
                } else {
                    if (tc.getIsWorkspace()) {
                        if (_dscLog.isDebugEnabled()) {
                            _dscLog.debug ("upload: Target DL("+dls[i]+") is a workspace.");
                        }
                    } else if (!tc.getIsGroup()) {
                        if (tc.getCollection() == null) {
                            _dscLog.trace("Upload: Target DL("+dls[i]+") is invalid.");
                            continue;
                        }
                    } 
                }
                if (_dscLog.isDebugEnabled()){
                    _dscLog.debug("Upload: Target DL("+dls[i]+") is added.");
                }
                wmo.getTargetCollection().add(tc);
            }
        }
}

/**
 * Adds one TargetInfo per user handle that mutil.findUsers returns for the address, using the
 * handle's string form as the target. Any exception is printed and logged at debug level, so the
 * address adds no further targets, while handles added before the failure remain.
 */
private void addTargetedUsers( WatcherMessageObject wmo, String email, boolean attach)
{
    try {
        DSHandle[] hs = mutil.findUsers(email);
        for (int i=0; i<hs.length; i++) {
            _dscLog.debug("addTargetedUsers("+email+") insert associated user - "+hs[i]);
            TargetInfo tc = new TargetInfo();
            tc.setIsAttachmentOnly(attach);
            tc.setTargetString(hs[i].toString());
            wmo.getTargetCollection().add(tc);
        }
    } catch (Exception exp) {
        exp.printStackTrace();
        _dscLog.debug ("addTargetedUsers("+email+") no matched user found, ignore it! caught"+exp.toString());
    }
}
/**
 * Finds the first delimited command in the subject and dispatches it. The delimiter pair comes
 * from the bean and falls back to <> unless it is exactly two characters. The subject is tokenized
 * with delimiters kept as tokens, and the first opening delimiter whose token two places later is
 * a closing delimiter yields the command between them: with <>, Report <cmd> now splits into
 * Report , <, cmd, > and now, giving cmd.
 */
public void processSubjectCommands(String subj, WatcherMessageObject wmo)
throws DSException, IOException, MessagingException {

    if (_dscLog.isDebugEnabled ()) {
        _dscLog.debug("***** Inside processSubjectCommands - subj="+subj);
    }

    if (subj == null) {
        return;
    }

    String delm = mbean.getCommandDelimiter();
    delm = (delm.length() == 2)? delm : "<>";
    char delm1 = delm.charAt(0);
    char delm2 = delm.charAt(1);

    StringTokenizer tkns = new StringTokenizer(subj, delm, true);
    // Fewer than three tokens cannot hold an opening delimiter, a command and a closing delimiter.
    if (tkns.countTokens() < 3) { return; }

    int idx=0;
    String cmd="";
    String [] parts = new String[tkns.countTokens()];
    while (tkns.hasMoreTokens()) {
        parts[idx++]=tkns.nextToken();
    }

    idx=0;
    while (idx < parts.length){
        if (parts[idx].charAt(0) == delm1) {
            if (idx+2 < parts.length) {
            if (parts[idx+2].charAt(0) == delm2) {
                cmd = parts[idx+1];
                _dscLog.debug("**processSubjectCommands** found subject_command="+cmd+ "+AR14289+ delm1="+delm1+", delm2="+delm2);
                String [] objs = mutil.parseSubjectCommand(cmd, wmo);
                // Null or a single element means no targets and is ignored; otherwise the first
                // element selects the body or upload handler, matched without case against the
                // bean's command words, and any other word is ignored.
                if (objs != null && objs.length > 1) {
                    // Targets are recorded on this instance's MailInfo, not on the message
                    // object's.
                    minfo.setTargetDLs(objs);
                    _dscLog.debug("**text/plain** has target DLs in subject. sz=" + objs.length);
                    if (objs[0].equalsIgnoreCase(mbean.getbodyCommand())) {
                        processToCommand(objs, wmo);
                    }
                    else if (objs[0].equalsIgnoreCase(mbean.getuploadCommand())) {
                        processUploadCommand(objs, wmo);
                    }
                }
                else{
                    _dscLog.debug("**text/plain** no valid target DL specified in subject. ");
                }
                // Only the first delimited command is parsed, even when the subject holds more.
                break;
            }
            }
        }
        ++idx;
    }
}

/**
 * Walks a MIME part recursively looking for a body command and dispatches it as
 * processSubjectCommands does. Signature attachments and other attachments are ignored, pkcs7-mime
 * attachments are opened with SMIMESigned and their content searched, text/plain and text/html
 * bodies are parsed, multipart/alternative uses only its first text/plain alternative, and other
 * multiparts are searched part by part. Each part found to hold a command is dispatched.
 */
public void processForCommands(Part part, WatcherMessageObject wmo)
throws DSException, IOException, MessagingException {

    if ( _dscLog.isDebugEnabled()) {
        _dscLog.debug("***** Inside processForCommands with part: " + part +
                      " that has content type: \n" + part.getContentType() + "\nand disposition: \n" + part.getDisposition());}

    String disp = part.getDisposition();
    // The command words are re-read from the bean on every call, so a configuration change applies
    // from the next part.
    _command = mbean.getbodyCommand().toLowerCase();
    _upload =  mbean.getuploadCommand().toLowerCase();
    ContentType ct = null;
    String basetype = null;

    try {
        ct = new ContentType(part.getContentType());
        basetype = ct.getBaseType();
    }
    catch (Exception e) {
        _dscLog.error("This mime type is not processed for commands");
    }

    if ((disp != null) && (basetype != null) &&
        (disp.equalsIgnoreCase("attachment")) &&
        (basetype.equals("application/x-pkcs7-signature") || basetype.equals("application/pkcs7-signature"))
        ) {
        _dscLog.debug("This is an smime.p7s attachment - it is not processed for commands");
    }
    else if ((disp != null) && (basetype != null) &&
             (disp.equalsIgnoreCase("attachment")) &&
             (basetype.equals("application/x-pkcs7-mime") || basetype.equals("application/pkcs7-mime"))
             ) {

        SMIMESigned s;
        // Any failure to parse the signed structure, or a part of the wrong type, silently
        // abandons the command search in this part.
        try { s = new SMIMESigned(part); } catch ( MessagingException e) { return;}
        catch (CMSException e) { return; }
        catch (SMIMEException e) { return; }
        catch (ClassCastException e) { return; }
        MimeBodyPart p = s.getContent(); // the actual content
        // Every exception from the inner content is swallowed here, so errors inside signed
        // content never reach getMessages().
        try { processForCommands(p, wmo); } catch (Exception e ) { return; }
    }
    else if ((disp != null) && (disp.equalsIgnoreCase("attachment")) ){
        _dscLog.debug("This is an attachment - it is not processed for commands");
    }
    else if (part.isMimeType("text/plain")) {

    String messageBody = null;
        // A ClassCastException from this cast propagates to getMessages(), which marks the message
        // as an error.
        messageBody = (String) part.getContent();
    if (_dscLog.isDebugEnabled()) {
        // The body text is logged only when printMessageBody is on; otherwise a fixed placeholder
        // line is logged.
        if (mbean.getPrintMessageBody())
        _dscLog.debug("This is a message body with text: \n" + messageBody + "\nThis message is being processed for commands") ;
        else
        _dscLog.debug("The message body is: ***HIDDEN TEXT,printMessageBody=no***") ;
    }

    // A local MailUtil shadows the shared static instance for body parsing.
    MailUtil mutil = new MailUtil();
    String [] objs =mutil.parseBodyCommand(messageBody);

    if (objs != null && objs.length > 1) {
            minfo.setTargetDLs(objs);
            _dscLog.debug("**text/plain** has target DLs. sz="+objs.length+",cmd0="+objs[0]);
        // Case-insensitive match here, whereas the text/html branch compares case-sensitively
        // against the lowercased command words.
        if (objs[0].equalsIgnoreCase(_command)) {
                processToCommand (objs, wmo);
            }
        else if (objs[0].equalsIgnoreCase(_upload)) {
                processUploadCommand(objs, wmo);
            }
    }
    else {
            _dscLog.debug("**text/plain** no target DL specified. ");
    }
    }
    else if (part.isMimeType("text/html")) {

        String htmStr = ((String)part.getContent());
    _dscLog.debug("**test/html** html content="+htmStr);
        // HTML bodies are parsed by mutil.parseCommandInHTML and dispatched the same way as plain
        // text.
        String [] objs =mutil.parseCommandInHTML (htmStr);

    if (objs != null && objs.length > 1){
            minfo.setTargetDLs(objs);
            _dscLog.debug("**text/html** has target DLs. sz="+objs.length);
        if (objs[0].equals(_command)) {
                processToCommand(objs, wmo);
            }
        else if (objs[0].equals(_upload)) {
                processUploadCommand(objs, wmo);
            }
    }
    else {
            _dscLog.debug("**text/html** no target DL specified. ");
    }
    }
    else if (part.isMimeType("multipart/alternative")) {
     _dscLog.debug("This is a multipart/alternative - it recursively calls processForCommands, part="+part.toString());
        Multipart mpa = (Multipart) part.getContent();
        int count = mpa.getCount();
        // Only the first text/plain alternative is examined; with none present the part yields no
        // command.
        for (int k=0; k<count; k++) {
            Part p = mpa.getBodyPart(k);
            if (p.isMimeType("text/plain") ) {
                processForCommands(p, wmo);
                return;
            }
        }
    }
    else if (part.isMimeType("multipart/*")) {

        _dscLog.debug("This is a multipart/*, basetype="+basetype);


    if (part.isMimeType("multipart/signed") || part.isMimeType("multipart/mixed") ) { }

        // Each body part is searched in order, so several parts may each dispatch a command.
        Multipart mp = (Multipart) part.getContent();
        int count = mp.getCount();

        for (int k=0; k<count; k++)
            processForCommands(mp.getBodyPart(k), wmo);
    }
    else if (part.isMimeType("message/rfc822")) {
        // The content is fetched, but an attached message is not searched for commands.
        part.getContent();
        _dscLog.debug("This is message/rfc822 - it is not processed for commands");
    }
    else {
    _dscLog.debug("This is an unknown type, part="+part.toString());
        part.getContent();
    _dscLog.debug("This mime type is not processed for commands");
    }
    }

/**
 * Runs sender processing for the message and logs the receipt and notification settings. The
 * result is always false and getMessages() ignores it; rejection comes through exceptions such as
 * DSException or MailAuthorizationException, which getMessages() turns into error replies.
 */
public boolean preParse(WatcherMessageObject wmo)
throws DSException, MessagingException, Exception {

    _dscLog.debug("***** prelimParse");

    boolean found = false;

    wmo.processSender();

    _dscLog.debug("***preParse() getReceipt="+ (wmo.getDistribution().checkReceipt()?"T":"F") + 
             ",EnableNotifications="+(mbean.getEnableNotifications()?"T":"F") + 
             ",IncludeSuccessNotifications="+(mbean.getIncludeSuccessNotifications()?"T":"F") );

    return found;
}

/**
 * Delegates to the message object; any exception it throws reaches the per-message catch in
 * getMessages() and marks the message as an error.
 */
private void finalValidation( WatcherMessageObject wmo)
throws DSException  {
    wmo.finalValidation();
}

/**
 * Reads every message in the open folder and pushes each eligible one through the pipeline: skip
 * test, WatcherMessageObject creation, duplicate check, CSV audit line, sender check, subject then
 * body command parsing, group distribution, final validation and queueing. A queued message is
 * marked SEEN and tracked as in process; most failures mark it as an error, which sets DELETED,
 * and send an error reply when notifications are on. The QueueMgr pre-read count starts at the
 * message total and drops once per handled message, so a remainder after the loop means unhandled
 * messages.
 */
private void getMessages()
    throws DSException {

    synchronized(this){
    // A second caller returns at once while a pass is running; wip is also what makes
    // closeConnection() defer.
    if ( wip ) { return; }
    wip = true;
    }

    if ( mfolder == null || !mfolder.isOpen() ) {
        _dscLog.debug("getmessages(**JPL_loadtest**) mail folder is not open!!! skip !!!");
        synchronized(this) {wip = false;}
        return;
    }

    // cont is cleared before the first pass and nothing below sets it back, so the loop body runs
    // once per call.
    cont = false;

    do{
        if (MailUtil.isLoggable(DSPriority.DEBUG)) {
        _dscLog.debug(_pfix+" in getMessages().");
        }
        Message[] msgs = null;
        int i=0;
        try {
            msgs = mfolder.getMessages();
            testCnt--;
            if ( _dscLog.isTraceEnabled() ) _dscLog.trace("getmessages() number of msg in INBOX - "+msgs.length);
    
            // The pre-read count lets closeConnection() keep the folder open while messages of
            // this pass are still being handled.
            qmgr.setPreReadIn(msgs.length);

            for (i = 0; i < msgs.length; i++) {

                _dscLog.trace(_pfix+" currently is processing "+ (i+1) + " of "+ msgs.length + "msgs.");
                try {

                // Skipped messages keep their flags and are reconsidered next poll, apart from
                // automatic ones that shouldSkip already marked for deletion.
                if (shouldSkip(msgs[i])) {
                    qmgr.decreasePreReadInCount();
                    continue;
                }
                WatcherMessageObject wmo = genWMO(msgs[i]);
                if (wmo == null) {
                    _dscLog.trace(_pfix+ " failed to generate WMO, retry at next getMessages() "+
                                msgs[i].toString() );
                    qmgr.decreasePreReadInCount();
                    continue;
                }
                else {

                    // discard duplicate WMO
                    if (wmo.processForDuplicateMessageId() ) {
                        _dscLog.trace(_pfix+ " found duplicate messageId!!! - "+
                        msgs[i].getSubject()+", messageID="+wmo.getMsgId() );
                        // Duplicates are removed through delMessage(), which does nothing when
                        // deleteMail is off; the message then stays unflagged and is seen again on
                        // the next poll.
                        delMessage(msgs[i]);
                        qmgr.decreasePreReadInCount();
                        continue;
                    }
                }

                // The CSV audit line is best effort: any failure is logged and processing
                // continues.
                try {
                    String [] csvblock = new String[mutil._headers.length];
                    Address [] rcpt = null;
                    try {
                        rcpt = msgs[i].getRecipients(Message.RecipientType.TO);
                    }
                    catch (MessagingException mexp) {
                        _dscLog.error( "getMessages() getRecipients caught "+mexp.toString());
                    }

                    mutil.fillData(csvblock,msgs[i], "receive", rcpt);
                    mutil.getCsv().println(mutil.getCsv().parseString(csvblock));
                }
                catch (Exception exp1) {
                    if (_dscLog.isDebugEnabled()) {
                        exp1.printStackTrace();
                    }
                    _dscLog.error( "getMessages() printCSV log caught "+exp1.toString());
                }

                try {
                     preParse(wmo);

                     // A read-only owner is rejected and answered with an error reply whatever the
                     // notification setting, unlike the other error paths.
                     if (wmo.getMailInfo().getisReadOnly()) {
                            _dscLog.warn("+20648+ "+
                                 wmo.getMailInfo().getObjectOwner().getHandle()+
                                 " is a read-only DSUser, not allow to upload email. Reject it!");
                            markMessage(_ERROR, msgs[i]);
                            SendMessage mro = new SendMessage();
                            String emro = null;
                            String error = MailagentSVC.session.getServer().getErrorCodeString(63, MailagentSVC.session.getLocale());

                            emro = MessageFileImpl.getMessage(
                                        "sendError.stackdump",
                                        new String[] {"getmessages.preParse(emRO)", error});
                            mro.sendError(msgs[i], emro, minfo);
                            qmgr.decreasePreReadInCount();
                            continue;
                        }
                    }
                    catch ( DSException dexp ) {

                        _dscLog.warn("getmessages.preParse(em2)"+dexp.getErrorCode()+
                                ", anoymous disallowed, message got skip.");
                        if (_dscLog.isDebugEnabled()) { dexp.printStackTrace();}
                        markMessage(_ERROR, msgs[i]);
                        SendMessage m2 = new SendMessage();
                        String em2 = null;
                        if (notification) {
                            String error = MailagentSVC.session.getServer().getErrorCodeString(dexp.getErrorCode(), MailagentSVC.session.getLocale());

                            em2 = MessageFileImpl.getMessage(
                                    "sendError.stackdump",
                                    new String[] {"getmessages.preParse(em2)", error});
                            m2.sendError(msgs[i], em2, minfo);
                        }

                        // A network problem is only logged in addition; the message is still
                        // marked as an error above.
                        if ( dexp.errorCode == DSException.NETWORK_COMMUNICATION_PROBLEM) {
                            _dscLog.error("Network Connection Problem");
                        }

                        qmgr.decreasePreReadInCount();
                        continue;
                    }

                    catch ( MailAuthorizationException mexp ) {

                        _dscLog.warn("getmessages.preParse(em2a), anoymous disallowed, message got skip.");
                        if (_dscLog.isDebugEnabled()) {
                            mexp.printStackTrace();
                        }
                        markMessage(_ERROR, msgs[i]);
                        SendMessage m2a = new SendMessage();
                        String em2a = null;
                        if (notification) {
                            em2a = MessageFileImpl.getMessage(
                                        "sendError.anonymousDisallowed",
                                        new String[]{ "","","","", MailagentSVC._site, mexp.getMessage() });
                            m2a.sendError(msgs[i], em2a, minfo);
                        }
                        qmgr.decreasePreReadInCount();
                        continue;
                    }

                try {
                    // The body is searched only when wmo.commandInSubject is false after the
                    // subject pass.
                    processSubjectCommands ( msgs[i].getSubject(), wmo);
                    if (!wmo.commandInSubject) processForCommands(msgs[i], wmo);
                }
                catch (FolderClosedException fcexp) {
                    if (_dscLog.isDebugEnabled()) {
                        fcexp.printStackTrace();
                    }
                    _dscLog.warn(_pfix+ "processSubjectCommands(fcexp) retry again. caught " + fcexp.toString());
                    qmgr.decreasePreReadInCount();
                    continue;
                }
                catch (Exception exp) {
                    _dscLog.warn( "getmessages.processForCommands(m2), caught "+
                    exp.toString() + ", retry at next getMessages(+51256+)");
                    if (_dscLog.isDebugEnabled()) {
                        exp.printStackTrace();
                    }
                    markMessage(_ERROR, msgs[i]);
                    SendMessage m2 = new SendMessage();
                    String em = null;
                    if (notification) {

                        em = MessageFileImpl.getMessage(
                                "sendError.stackdump",
                                new String[] {"getmessages.processForCommands(exp)", exp.getMessage()});
                        m2.sendError(msgs[i], em, minfo);
                    }
                    qmgr.decreasePreReadInCount();
                    continue;
                }

                try {
                    // Group members are expanded only when the bean enables forwarding and the
                    // message is not enveloped.
                    if ( mbean.getFwGroupMembers() && !(wmo.getMailInfo().getIsEnveloped()) ) {
                        wmo.getDistribution().processTargetDLs( wmo.getJMesaage(), wmo.getTargetCollection(), wmo.getMailInfo());
                    }
                }
                catch (FolderClosedException fcexp) {
                        if (_dscLog.isDebugEnabled()) {
                        fcexp.printStackTrace();
                    }
                    _dscLog.warn(_pfix+"processTargetDLs(fcexp) retry again. caught " + fcexp.toString());
                    qmgr.decreasePreReadInCount();
                    continue;
                }
                catch (Exception exp) {
                    _dscLog.warn("getmessages().processTargetDLs, caught "+
                        exp.toString() + ", retry at next getMessages(+51256+)");
                    if (_dscLog.isDebugEnabled()) {
                        exp.printStackTrace();
                    }
                    markMessage(_ERROR, msgs[i]);
                    SendMessage m2 = new SendMessage();
                    String em = null;
                    if (notification) {
                        em = MessageFileImpl.getMessage(
                            "sendError.stackdump",
                        new String[] {"getmessages.processTargetDLs(exp)", exp.getMessage()});
                        m2.sendError(msgs[i], em, minfo);
                    }
                    qmgr.decreasePreReadInCount();
                    continue;
                }

                finalValidation(wmo);

                // A failed put stops the pass: this message stays unflagged for the next poll, and
                // the remaining messages keep their share of the pre-read count, which the log
                // below reports.
                if (!qmgr.put(wmo)) {
                    _dscLog.warn(_pfix+ "getMessages() failed to put into queue. msg="+
                    msgs[i].getSubject());
                    qmgr.decreasePreReadInCount();
                    break;
                }
                qmgr.decreasePreReadInCount();
                // Marking after queueing adds the ID to the in-process set, which shouldSkip
                // checks before any flag.
                markMessage(_READ, msgs[i]);

                }
                catch (MessagingException mexp) {
                    // The reply depends on the notification flag, and the message is marked as an
                    // error after the reply is sent.
                    _dscLog.warn(_pfix+ "getMessages(mexp) caught " + mexp.toString());
                    if (_dscLog.isDebugEnabled()) {
                        mexp.printStackTrace();
                    }
                    SendMessage im = new SendMessage();
                    String iss = null;
                    if (notification) {
                    iss = mutil.getErrorText(MessageFileImpl.getMessage(
                            "sendError.mailerror",
                             new String[] {"getmessages(mexp)", mexp.getMessage()}),
                             "getmessages(mexp).MessagingException(003)");
                    im.sendError(msgs[i], iss, minfo);
                    }
                    mexp.printStackTrace();
                    markMessage(_ERROR, msgs[i]);
                    qmgr.decreasePreReadInCount();
                }
                catch (Exception exp11) {
                    if (_dscLog.isDebugEnabled()) {
                        exp11.printStackTrace();
                    }
                    _dscLog.warn("getmessages(exp11) caught " + exp11.toString() + ", retry on next getMessages()");
                    SendMessage m2 = new SendMessage();
                    String em = null;
                    if (notification) {

                        em = MessageFileImpl.getMessage(
                                    "sendError.mailerror",
                                    new String[] {"getmessages(exp11)", exp11.getMessage()});

                            m2.sendError(msgs[i], em, minfo);
                    }
                    markMessage(_ERROR, msgs[i]);
                    qmgr.decreasePreReadInCount();
                }
            }
            if (qmgr.preReadInCount()==0) {
                _dscLog.trace(_pfix+" finish read in all msgs.");
            } else {
                _dscLog.trace(_pfix+" "+qmgr.preReadInCount()+" msg(s) failed to read in correctly");
            }
            // Reset so closeConnection() does not defer on a count left by messages this pass
            // never reached.
            qmgr.setPreReadIn(0);
            cont = false;
        }
        catch (FolderClosedException fcexp) {
            if (_dscLog.isDebugEnabled()) {
                fcexp.printStackTrace();
            }
            _dscLog.warn(_pfix+ "getMessages(fcexp) retry again. caught " + fcexp.toString());
        }
        catch (MessagingException mexp) {
            _dscLog.warn(_pfix+ "getMessages(mexp) caught " + mexp.toString());
            if (_dscLog.isDebugEnabled()) {
                mexp.printStackTrace();
            }
            // The reentry guard is cleared here as well as at the end of the method.
            synchronized(this){ wip = false;}
            cont = false;
        }
        catch (Exception exp) {
            if (_dscLog.isDebugEnabled()) {
                exp.printStackTrace();
            }
            _dscLog.warn( "getmessages(exp) set error flag to skip.caught "+ exp.toString());
            // i points to the message being handled when the failure struck; no message is marked
            // when msgs is still null.
            if (msgs != null && i < msgs.length) markMessage(_ERROR, msgs[i]);
        }
        // Cleared after the first pass, so later polls skip SEEN messages.
        reRead  = false;

    } while (cont);

    if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no"))) {
        _dscLog.debug("getmessages() exiting...");
    }
    // Releases the reentry guard so the next poll and closeConnection() see the pass as finished.
    wip = false;
}

/**
 * Wraps a message in a WatcherMessageObject. A closed folder returns null without marking, so the
 * next poll retries; DSException or MessagingException marks the message as an error, which sets
 * DELETED, before returning null. Runtime exceptions propagate to getMessages().
 */
private WatcherMessageObject genWMO(Message m) {

    try {
        WatcherMessageObject wmo = new WatcherMessageObject(m);
        if (MailUtil.isLoggable(DSPriority.DEBUG)) {
            _dscLog.debug(_pfix+ "process - " + m.getSubject());
        }
        return wmo;
    }
    catch (FolderClosedException fcexp) {
        if (_dscLog.isDebugEnabled()) {
            fcexp.printStackTrace();
        }
        _dscLog.warn(_pfix+ "WatcherMessageObject(fcexp) retry again. caught "+ fcexp.toString());
        return null;
    }
    catch (DSException dexp) {
        dexp.printStackTrace();
        _dscLog.warn(_pfix+"create WMO caught "+dexp.toString()
                   +", retry on next get +51256+");
        markMessage(_ERROR, m);
        return null;
    }
    catch (MessagingException mexp) {
        _dscLog.warn(_pfix+"create WMO caught "+mexp.toString()
                   +", retry on next get +51256+");
        markMessage(_ERROR, m);
        return null;
    }
}

/**
 * Marks for deletion only when the static deleteMail switch is on; removal happens when
 * closeConnection() expunges and closes the folder.
 */
public void delMessage(Message m) {

    if ( deleteMail ) {
        markMessage(_DELETE, m);
        _dscLog.trace("delMessage() Message marked for deletion.");
    }
}

/**
 * Releases one hold on the connection and closes it only when nothing is pending. It returns
 * early, keeping the folder open and bconnected true, while pre-read messages remain with a single
 * holder, while the queue holds messages, while a pass is running, or while other holders remain
 * after decrementing; only that last path lowers _connCnt. It always returns true, and close
 * errors are ignored.
 */
public boolean closeConnection() {

    synchronized(this){
    if (mstore == null) {return true;}

        if ( _dscLog.isDebugEnabled()) {
        _dscLog.debug(_pfix+" There are " + qmgr.wmoCount() + " messages in queue, "+
                qmgr.wipCount()+" messages in process.");
        }

    // For example with _connCnt 2 and nothing pending, the count drops to 1 and the connection
    // stays open; a later call at count 1 closes it.
    if (_connCnt == 1 && qmgr.preReadInCount() > 0) {
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug( _pfix +
                "closeConnection() !!!!more messages pending in pre-read in stage. "+
                "don't close now. connect count="+_connCnt);
        }
            return true;
    }
    else if ( !qmgr.isEmpty() ) {
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug( _pfix +
                "closeConnection() !!!!more messages pending in queue mgr. "+
                "don't close now. connect count="+_connCnt);
        }
        return true;
    }
    else if ( wip ) {
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug( _pfix +
                "closeConnection() !!!!more messages pending in MailBoxMgr. "+
                "don't close now.");
        }
        return true;
    }
    else if (--_connCnt > 0) {
        if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug( _pfix +
                "closeConnection() !!!! don't close now. decrease connect count="+_connCnt);
        }
        return true;
    }

    _connCnt = 0;   // reset if it is a negative number

    if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no"))) {
        _dscLog.debug( _pfix +
             "!!! in closeconnection() proceed to close connection. !!!");
    }

    if ( mfolder != null ) {
        try {
            // IMAP folders are expunged explicitly; close(true) below expunges for every protocol.
            if (mailProtocol.equalsIgnoreCase("imap")) {
                mfolder.expunge();
                 if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug(_pfix+" Folder expunged!!!.");
                 }
            }
            // IDs recorded by markMessage are flushed through MailagentSVC, and the in-process set
            // is cleared only in this case, so IDs stay tracked across polls until such a flush.
            if ( !MailagentSVC._sExpungeMsgs.isEmpty()) {
                if ( _dscLog.isDebugEnabled() ) {
                    _dscLog.debug(_pfix+" clear pending inbox flag settings.");
                }
                MailagentSVC.flushExpungMsgs();
                _msgsIP.clear();
            }
            mfolder.close(true);
        }  
        catch (Exception ex0) {}
    }
    if ( mstore != null ) {
        try { mstore.close();} catch (Exception ex1) {}
    }

    // Resets the pre-read count so a later close does not defer on a stale value.
    qmgr.setPreReadIn(0);
    mfolder = null;
    mstore = null;
    bconnected = false;
    }

    return true;
}

/**
 * Clears cont, which ends the do-while in getMessages() but not run(), whose loop uses its own
 * local, then makes one closeConnection() call, which may defer like any other.
 */
public void stop() {

    cont = false;
    try {
        closeConnection();
    }
    catch (Exception e) {
        _dscLog.warn(_pfix+" Connection close failed with ["+e.getMessage()+"]. ignoring");
    }
    return;
}

/**
 * Same as stop(); run() calls both on interruption.
 */
public void clean() {
    stop();
}

public void list() {
}

/**
 * Sleeps t milliseconds; values below 10, including zero and negatives, return at once.
 * InterruptedException passes to the caller.
 */
public void pause(long t)
throws InterruptedException {

    if (t<10) return;
    Thread.sleep(t);
    if ( _dscLog.isDebugEnabled() ) {
        if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
        _dscLog.debug("wake up from pause ["+t+"] msec.");
    }
    return;
}

/**
 * Polling loop of the instance thread. Each cycle first sleeps, longPause after a failed connect
 * or the polling interval otherwise, with no sleep on the first cycle or right after a successful
 * connect. It then stops if the mailbox is misconfigured, skips one cycle after a failed
 * connection, connects when not connected, or reads messages and releases the connection when
 * connected. The loop ends on interruption or when the mail agent is disabled.
 */
@Override
public void run() {

    boolean cont = true;
    int longCount = 0;
    if ( _dscLog.isDebugEnabled() ) {
	_dscLog.debug(_pfix+ " started at "+ (new Date()).toString() );
    }
    long _pause = 0;
	    
    do {

        try {
            if ( _pause > 0 ) {
                if (goLongPause) {
                    // longCount counts consecutive long pauses and resets on a successful connect;
                    // past three the message is logged as an error instead of a warning.
                    if (++longCount>3) {
                        _dscLog.error("MailBoxMgr()***ERROR*** mailserver connection has been failed for "+longCount+" hours at "+
                            new Date(System.currentTimeMillis()).toString());
                    }
                    else
                        _dscLog.warn("MailBoxMgr() connect failed , do "+longCount+"th long pause at "+
                            new Date(System.currentTimeMillis()).toString());

                    _dscLog.debug("MailBoxMgr()"+"going to long pause at "+
                    new Date(System.currentTimeMillis()).toString());

                    pause(longPause);
                    _dscLog.debug("MailBoxMgr()"+" wake up from long pause at "+
                    new Date(System.currentTimeMillis()).toString());
                }
                else {
                    if ( mbean.isTrue(mbean.getNonNullProp("printDebugLog", "no")))
                    _dscLog.trace("MailBoxMgr()"+ " pause at "+
                        new Date(System.currentTimeMillis()).toString());
                    pause(_pause);
                }
            }
            else {  // init, no pause;
                // First cycle: no sleep, and the polling interval becomes the normal pause.
                _pause = gcTime;
            }
        }
        catch (InterruptedException iexp) {
            _dscLog.trace(_pfix+ " process got interrupted. ");
            stop(); cont = false; clean(); return;
        }

        if ( !mbean.checkMbxConfig() ) {
            _dscLog.debug(" MailBox not properly configured. NOT trying to connect!!.");
            return;
        }

        // A failed connect also sets goLongPause, so cycle N fails, cycle N+1 long-pauses and then
        // skips here, and cycle N+2 long-pauses again before reconnecting.
        if ( _connectionFailed ) {
            _connectionFailed = false;
            if (_dscLog.isTraceEnabled() ) {
            _dscLog.trace(" last Mailbox connection attempt failed. NOT connecting now. Wait for some time and try again later.");
            }
            continue;
        }

        if (_dscLog.isDebugEnabled()) {
        _dscLog.debug(_pfix+ " SSL setting is " + mbean.getIsScanMailSSL());
        }

        if ( !bconnected ) {
            try {
                if ( mbean.isTrue(mbean.getEnableEmailagent())){
                        // isSSL selects connectImapSSL() regardless of the configured protocol; a
                        // DSException from opening the folder lands in the catch below and leaves
                        // bconnected false.
                        bconnected = ( mbean.isTrue(mbean.getIsSSL()) == true ) ? connectImapSSL() : connect();
                    if (_dscLog.isDebugEnabled() ) {
                    _dscLog.debug("run() "+(bconnected ? "":"NOT")+" connected!");
                    }
                }
                else {
                    // A disabled agent clears the pause state and ends the loop after this cycle.
                    _pause = 0; goLongPause = false; longCount = 0;
                    cont = false;
                    if (_dscLog.isDebugEnabled() ) {
                        _dscLog.debug("run(disable) "+(bconnected ? "":"NOT")+" connected!");
                    }
                }
                // Setting _pause to 0 makes the next cycle skip its sleep, so messages are read
                // right after connecting.
                if ( bconnected){ _pause = 0; goLongPause = false; longCount = 0;}
            }
            catch (InterruptedException iexp) {
                _dscLog.trace(_pfix + " connect got interrupted. quit now ");
                stop(); cont = false; clean(); return; 
            }
            catch (DSException dexp1) {
                bconnected = false;
                _dscLog.error(_pfix+ "start mailboxMgr failed on connect. caught " + dexp1.toString());
            }
        }
        else {  // connected already
            try {
                // Each read is followed by closeConnection(), which either closes or, while work
                // is pending, leaves bconnected true so the next cycle reads again without
                // reconnecting.
                if( bconnected ) { getMessages(); }
            }
            catch (DSException dexp2) {
                _dscLog.warn(_pfix+"!!!getMessages() caught "+dexp2.toString());
            }
            catch (Exception e) {
                _dscLog.warn(_pfix+"!!!getMessages() caught this exception: "+e.toString());
            }
            closeConnection();
        }
    } while (cont);
}

/**
 * Instance method, not a program entry point: it builds another MailBoxMgr from a null bean and
 * queue, starts it on a new thread, and logs any exception thrown while doing so.
 */
public void main(String args[]) {

    try {
    MailBoxMgr mmb = new MailBoxMgr( null, null);
    Thread tmbm = new Thread(mmb);
    _dscLog.trace("main() start MailBoxMgr!!!!.");
    tmbm.start();
    }
    catch (Exception exp) {
        _dscLog.trace("main() exit. caught "+exp.toString() );
    }
}

private static String classname = "mbxMgr";
/**
 * Log prefix; although declared at the end, it is static and set when the class initializes,
 * before any instance runs.
 */
private static String _pfix= classname+"-";

/**
 * Shared logger taken from MailagentSVC when this class initializes.
 */
public static DSLogger _dscLog = MailagentSVC._dscLog;

}
