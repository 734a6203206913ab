/*
 * Runs the mail agent as an RMI-exported service. The constructor loads mailagent.properties into
 * a static MailagentBean, sets log levels, creates the queue manager and registers S/MIME content
 * handlers, then exports itself under the "mailagent" name for both configuration and service
 * control. A monitor then drives it through startService, changeState, statusService and
 * stopService, each gated by checkPassword. startSVC connects to the server, opens a session,
 * collects Collection subclasses, checks licensing and, when enabled, starts a MailDriver thread
 * and registers this object as the event listener whose events doProcess hands to
 * MailServerIntegrator. Most state lives in static fields, several of them public, so a restart
 * reuses the same bean, session and clone-class set.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.object.DSUser;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.BasicConfigurator;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Plays four roles: IConfigurable (getConfig/setConfig on the bean), DSService (monitor
 * start/stop/status calls), DSListener (server events through doProcess) and Runnable (run builds
 * its own session and then calls startService). Because it extends UnicastRemoteObject,
 * constructing it also exports it for remote calls.
 */
public class MailagentSVC
    extends UnicastRemoteObject
    implements
    IConfigurable,
    Runnable,
    DSService,
    DSListener
{

    /**
     * Created by initDSServerInfo through DSFactorySpiImpl; until then it is null, and the status
     * helpers return early when it is.
     */
    private static DSServer server = null;
    /**
     * Opened by initDSAdminSession with the stored credential, or by run with a credential fetched
     * from the server's own service; hasValidAlias, the listener and the schema helpers all query
     * through it.
     */
    public static DSSession session = null;
    /**
     * Set by startService just before startSVC, because initDSAdminSession builds the session from
     * it.
     */
    private DSCredential dsCredential = null;
    private String name = null;
    /**
     * Created lazily with the bean's message maximum; stopSVC cleans it and sets it to null, and
     * startSVC or getBean creates a fresh one.
     */
    public static QueueMgr qmgr = null;
    private MailUtil mutil = new MailUtil();

    /**
     * Replaced only by a non-blank site name, taken from the server property or the common
     * configuration.
     */
    public static String _site = "";
    /**
     * Copied from the bean's enableEmailagent in startSVC; when false, startSVC returns before any
     * driver thread or listener is started.
     */
    private static boolean en_emailagent = true;
    static DSURLInfo urlInfo = null;
    /**
     * Reported to the monitor by statusService; it moves from Booting to Initialized in the
     * constructor, then Running or Stopping.
     */
    private String state = "Unknown";
    /**
     * Last system state given by the monitor; statusLicense treats "Stopping" as a sign that the
     * service was stopped and may be restarted when the license returns.
     */
    private String mode = "ReadWrite";

    private static MailagentBean  mbean = null;
    private DSCommonPropsBean cbean = null;

    /**
     * Set once by _jsseSecurity so that later calls from initSVC or changeState skip the block.
     */
    public static boolean _setJsseSecurity = false;
    public static boolean _secure_smtp = false;

    /**
     * Driver and its thread; at most one thread is kept here, and an existing one is interrupted
     * before a new one replaces it.
     */
    static MailDriver md = null;
    private static Thread mdt = null;
    /**
     * Agent user read in initDSEmailAgentUser, or the site admin when no agent user is configured.
     */
    public static DSUser dsUserObject = null;
    private MailServerIntegrator msi = null;
    /**
     * Event kinds the listener asks for: creation, property change and expunge.
     */
    private static final int[] DS_EVENT_TYPES = { DSEventObj.OBJECT_CREATED, DSEventObj.OBJECT_PROP_CHANGED, DSEventObj.OBJECT_EXPUNGED };
    /**
     * Time of the last license check; statusLicense checks again only after ckIntvl has passed.
     */
    private long eTime = System.currentTimeMillis();
    /**
     * Start of the current expunge window; run resets it, and flushExpungMsgs restarts it each
     * time it clears the set.
     */
    static long sTime = System.currentTimeMillis();
    /**
     * 60000 * 60 = 3,600,000 ms, one hour.
     */
    private static long hrIntvl = (long) (60000 * 60);
    static boolean _flushMsgIDs = false;
    /**
     * Defaults to 60,000 ms; startSVC replaces it with the configured interval in seconds times
     * 1000, e.g. 300 gives 300,000 ms.
     */
    private long ckIntvl = (long) (1000 * 60);
    /**
     * Last license result seen; starting at true means a first check that returns false counts as
     * a change and stops the service.
     */
    private boolean oldLicense = true;

    /**
     * Message IDs kept for the current window; flushExpungMsgs empties the set once an hour.
     */
    static HashSet _sExpungeMsgs = new HashSet();

    /**
     * Becomes true once initSiteProps has run, so later calls return early; testSchema clears it
     * when modifySchema is "true" to force another run.
     */
    static boolean run_initSiteProps = false;
    /**
     * When this and run_initSiteProps are both true, the periodic block in statusService clears it
     * and calls updateCustomProps once.
     */
    static boolean _needUpdCustProps = false;
    /**
     * Result of callModifySchema in initSiteProps; when true, startSVC returns before starting the
     * driver.
     */
    static boolean quit_start = false;
    static HashMap _props = null;
    /**
     * Negation of the server's license check with code 81, set in initServer and refreshed by
     * statusEncrypt.
     */
    public static boolean _canEncrypt = true;
    /**
     * Earliest time the periodic block in statusService runs again; it starts at class-load time,
     * so the first poll runs it.
     */
    public static long _then = System.currentTimeMillis();

    /**
     * Property selections passed to getObject and instances calls; _objSel also fetches the
     * spam-control property named by TargetInfo.
     */
    public final static DSSelectSet  _objSel =
        new DSSelectSet( "title,Object,emailAlias,"+TargetInfo._spamControl
    + ",space" );
    public final static DSSelectSet  _docSel =
        new DSSelectSet( "title,Object,max_versions,original_file_name,"
                         + "author,space" );
    /**
     * Used for the agent user and the site admin; sendAdminMsg reads email and username through
     * it.
     */
    public final static DSSelectSet  _usrSel =
        new DSSelectSet( "title,Object,email,username" );

    public final static DSSelectSet  _usrAlternateSel =
        new DSSelectSet( "title,Object,alternateEmail,username" );

    public final static DSSelectSet  _usrMailSel =
        new DSSelectSet( "title,Object,email,email_format" );

    public final static DSSelectSet  _grpSel =
        new DSSelectSet( "title,Object,emailAlias,"+TargetInfo._spamControl );

    public final static DSSelectSet  _mailSel =
        new DSSelectSet( "title,Object,subject,body,messageID,"
                   + "space" );

   /**
    * Bean key; when its value is true and trace logging is on, the manifest log name is written at
    * info level.
    */
   private final String _printChangeLog = "printChangeLogs";
   static final String TEST_CUSTOMPROPS = "test.customProps";
   static final String TEST_MODIFYSCHEMA = "fake.modifySchema";
   static final String TEST_CONNECTSTUCK = "test.connectStuck";
   static final String TEST_CONNECTEXCEPTION = "test.connectException";

//new alias features:
   private static DSSelectSet ea_sel = new DSSelectSet( "emailAlias" );
   private static DSSelectSet un_sel = new DSSelectSet( "username" );
   /**
    * Names of every class that session.isTypeOf reports as a Collection type; entries are only
    * added here, never removed.
    */
   private static HashSet cloneCollection = new HashSet();
   private String manifestLog = "wizard";
   /**
    * Pending text for the site admin; statusService sends it once and then empties it.
    */
   static String _admMsg = "";
   /**
    * Time the admin message was sent; while it is non-zero no further message is sent, and this
    * class never resets it.
    */
   static long _msgSent = 0;

   boolean isLoggable( DSPriority p ) {
      return MailUtil.isLoggable( p );
   }

   /**
    * Only the base name "Collection" is supported, and the live set is returned rather than a
    * copy; any other base gives null.
    */
   public static HashSet getClone( String base ) {
      if ( base.equals( "Collection" ) ) {
         return cloneCollection;
      }
      return null;
   }

   /**
    * Resolves an address part to the first object of the named class kind whose alias property
    * matches ptn. "Collection" searches every class in cloneCollection in set order, "Workspace"
    * and "Group" search their own class, and "User" matches username instead of emailAlias. Any
    * other class name logs and returns null. A DSException for one class skips to the next, and a
    * search with no hit returns null.
    */
   public static DSObject hasValidAlias(String cln, String ptn)
   {
     HashSet mset = null;
     DSSelectSet _sel1 = ea_sel;
     String _prop1 = "emailAlias";
     String cls[] = null;
     if ( cln.equals( "Collection" ) ) {
       //iterate thru all the collection classes
       Object[] _c = cloneCollection.toArray( new String[0] );
       cls = (String[])_c;
     }
     else if ( cln.equals( "Workspace" ) || cln.equals( "Group" ) )
     {
       cls = new String[1];
       cls[0] = cln;
     } else if ( cln.equals( "User" ) ) {
       cls = new String[1];
       cls[0] = cln;
       _sel1 = un_sel;
       _prop1 = "username";
     } else {
       _dscLog.debug( "hasValidAlias(+AR16070+) unsupported class - "+ptn );

       return null;
     }

     for ( int i=0;i<cls.length;i++ ) {
       try {
         // session must already be open; only DSException is caught here.
         DSObjectIterator it = session.instances( cls[i], _sel1, _prop1, ptn );

         if ( it!=null && it.hasNext() ) {
           DSObject oo = it.nextObject();

           _dscLog.debug(
             "hasValidAlias(+AR16070+) found " + oo.getHandle() +
             " matched alias(" + ptn + ") of " + cls[i] );
           return oo;
         }
       }
       catch (DSException dexp) {}
     }
     _dscLog.debug(
       "hasValidAlias(+AR16070+) NO matched alias - " + ptn );
     return null;
   }

 /**
  * Parses cln as a handle and accepts only the classes Collection, Workspace and Group. Clone
  * classes are checked by isValidClone instead. Any parse or lookup failure, even an Error, ends
  * in false.
  */
 public static boolean isValidDSClass( String cln ) {

   try {
     String cls = new DSHandle(cln).getClassName();

     if ( cls.equals( "Collection" ) ||
          cls.equals( "Workspace" ) ||
          cls.equals( "Group" ) )
     {
       _dscLog.debug(
         "isValidTarget(+AR16070+) a valid DS class - " + cls );
       return true;
     } else {
       return false;
     }
   } catch ( Exception exp ) {}
   catch ( Throwable e ) {}

   return false;
 }

 /**
  * True only when the class name in the handle is one collected by initCloneClasses; a handle that
  * fails to parse gives false.
  */
 public static boolean isValidClone( String cln ) {
   try {
     String cls = new DSHandle(cln).getClassName();

     if ( cloneCollection.contains( cls ) ) {
       return true;
     } else {
       _dscLog.debug( "isValidClone(+AR16070+) NOT a clone class - " + cls );
       return false;
     }
   } catch ( Exception exp ) {}
   catch ( Throwable e ) {}

   return false;
 }

 /**
  * Adds the name of each server class that is a Collection type to cloneCollection, skipping names
  * already present. It needs both server and session, and returns quietly if either is null, for
  * example when startService calls it before the first session exists. A failure on one class is
  * logged and the loop continues; a failure to list the classes ends the method silently.
  */
 private void initCloneClasses() {

   if ( server==null || session==null ) {
     return ;
   }

   try {
      DSClass cls[] = session.getDSClasses();

      for (int i = 0; i < cls.length; i++) {
        try {
          String cln = cls[i].getName();

          if (session.isTypeOf(cln, "Collection")) {
            if ( cloneCollection.contains( cln ) ) {
              continue;
            }
            _dscLog.debug(
              "initCloneClasses(+AR16070+) add collection.cln=" + cln );
            cloneCollection.add( cln );
          }
        }
        catch (DSException dsexp) {
          _dscLog.warn("initCloneClasses(+AR16070+)**WARN** add" +
                   cls[i].toString() + ", caught " + dsexp.toString());
        }
      }
    } catch (DSException exp) {}
   }

  public static boolean isEnabled() {
    return en_emailagent;
  }

  /**
   * Registers for the three event kinds under the name "MailAgent", then makes sure the integrator
   * exists and rewrites its alias file on every start. The session must already be open, which is
   * why startSVC calls this last, after initServer.
   */
  private void initListener() throws DSException {
    //add listener on DS server.
    session.addEventListener( this, DS_EVENT_TYPES, "MailAgent" );
    if ( msi==null ) {
      msi = new MailServerIntegrator( mbean, session );
    }
    msi.createAliasFile();
  }

  public static void initDSURLInfo(){
      try {
              urlInfo = (DSURLInfo)DSConnect.connect(
                  "DSWebServlet",
                  ServiceLocator.OPS);
              String baseUrl = urlInfo.getProtocol() + "://" +urlInfo.getServerName();
                      baseUrl += ":" + urlInfo.getPort();

              baseUrl =
                  removeStandardPort(
      baseUrl,
      urlInfo.getProtocol(),
      urlInfo.getPort());

              baseUrl += urlInfo.getServletPath() + "dsweb/View/";
              mbean.setbaseURL(baseUrl);
              if(_dscLog.isDebugEnabled()) {
                      _dscLog.debug("setupURLInfo() : urlInfo=" + urlInfo.toString() + "\n\t" +
                                "setupURLInfo() : baseUrl=" + baseUrl);
              }
      }
      catch (Exception de) {
      _dscLog.error("setupURLInfo(): ****fail to get DSWEBSERVLET, caught " + de.toString());
      }
  }

  private static String removeStandardPort(
      String s,
      String protocol,
      int portNum) {
    String pn = "";
    if (portNum == 80
        && (protocol.equalsIgnoreCase("http")
            || protocol.equalsIgnoreCase("https"))) {
      pn = ":80";
    } else if (portNum == 443 && protocol.equalsIgnoreCase("https")) {
      pn = ":443";
    } else if (portNum == 8080 && protocol.equalsIgnoreCase("https"))
    {
      pn = ":8080";
    } else {
      return s;
    }

    int idx = s.indexOf(pn);
    if (idx < 0)
      return s;
    return s.substring(0, idx) + s.substring(idx + pn.length(), s.length());
  }


  /**
   * Creates and loads the bean on first use, and the queue manager if it is missing. A DSException
   * from initBean is logged as fatal, and the already created bean is returned, possibly without
   * the file's settings.
   */
  public static MailagentBean getBean() {
    try {
      if ( mbean == null ) {
        mbean = new MailagentBean();
        initBean();
      }
      if (qmgr == null) {
        qmgr = new QueueMgr(mbean.getmsgMax());
      }
    } catch (DSException dsexp) {
      _dscLog.fatal(_pfix + "***** getBean caught " + dsexp.toString());
    }

    return mbean;
  }

  /**
   * Loads the configuration file and writes the loaded bean straight back to the same path, then
   * applies the bean's log level. mbean must already exist. Any failure, whatever its cause, is
   * reported as error 3951 naming the missing config file.
   */
  public static void initBean() throws DSException {
    try {
      _dscLog.trace( _pfix + "initBean() : begin." );
      String configFileName = DSUtil.getConfigLocation( "mailagent.properties" );

      mbean.load( configFileName );
      mbean.store( configFileName );
      setLoggers( DSPriority.toDSPriority(mbean.getLogLevel()) );
    } catch ( Exception exp ) {
      throw new DSException(
        3951,
        "Mailagent couldn't find config file 'mailagent.properties'", exp );
    }
  }
  /**
   * Runs its body at most once per process and only when the bean's isSSL flag is true; it records
   * the step in _setJsseSecurity and logs it.
   */
  private void _jsseSecurity() {
    if (!_setJsseSecurity && mbean.isTrue(mbean.getIsSSL())) {
      String _pfix = "++17911++";

      _dscLog.trace(_pfix + "set to use jsse security!!!");
      // jsse - set security environment
      _setJsseSecurity = true;
      // jsse - the SunJSSE provider is registered by the JDK itself
      _dscLog.trace(_pfix + "done, use jsse security- sun.ssl....!!!!.");
    }
  }

  /**
   * Setup done before export. First it loads the bean, applies SSL handling, log level and queue,
   * then prints the manifest name if asked; any failure there becomes error 3951. Second it
   * installs the Bouncy Castle provider and maps the S/MIME content types to their handler classes
   * in the default command map, so JavaMail can read signed and encrypted parts. A
   * SecurityException while changing the default map becomes error 3952.
   */
  private void initSVC() throws Exception {
    if ( isLoggable( DSPriority.DEBUG ) )
      _dscLog.debug( _pfix + "init() : begin." );

    try {
      if ( mbean == null ) {
        mbean = new MailagentBean();
      }
      initBean();
      if ( mutil.isImapSSL( mbean ) ) {
        _jsseSecurity();
      }
      //jsse - the SunJSSE provider is registered by the JDK itself
     _dscLog.trace("+NOAA+ initSVC() use jsse security- sun.ssl....!!!!.");

      setLoggers( DSPriority.toDSPriority(mbean.getLogLevel()) );
      initQueue( mbean );

      if ( _dscLog.isTraceEnabled() && MailagentBean.isTrue( mbean.get( _printChangeLog ) ) ) {
        _dscLog.info( "Mailagent logs = ["+manifestLog+"]" );
      }

    } catch ( Exception exp ) {
      throw new DSException(
        3951,
        "Mailagent couldn't find config file 'mailagent.properties'", exp );
    }

    //java mail content handles

    try {
        _dscLog.debug( _pfix + "***** Adding Security provider-" );
	// Security.addProvider returns -1 without an error when a provider of the same name is already
	// installed, so calling this again on a restart is harmless.
	Security.addProvider( new org.bouncycastle.jce.provider.BouncyCastleProvider() );

        _dscLog.debug( _pfix + "***** Register Java SMIME Content handlers" );
      	// The cast relies on the default map being a MailcapCommandMap, which is what the
      	// activation framework installs unless something has replaced it.
      	MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
	_mailcap.addMailcap("application/pkcs7-signature;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_signature");
	_mailcap.addMailcap("application/pkcs7-mime;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_mime");
	_mailcap.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_signature");
	_mailcap.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_mime");
	_mailcap.addMailcap("multipart/signed;; x-java-content-handler=org.bouncycastle.mail.smime.handlers.multipart_signed");

        _dscLog.debug( _pfix + "***** Setting Security command map with Content handlers." );
      	CommandMap.setDefaultCommandMap(_mailcap);
    } catch ( SecurityException sexp ) {
      _dscLog.error( _pfix + "***** initSVC.setDefaultCommandMap caught " + sexp.toString() );
      throw new DSException ( 3952,
          "doesn't have permission to change the default." + sexp.toString() );
    }

  }

  private void initQueue( MailagentBean mbean ) {
    if (qmgr == null) {
      qmgr = new QueueMgr(mbean.getmsgMax());
    }
  }

  /**
   * The order matters. Server lookup also sets the SMTP host, site name and locale; the URL step
   * needs the bean; the session needs the server and the stored credential; the agent user and
   * clone classes need the session; and the encrypt flag needs the server. If the lookup fails,
   * server stays null and the createSession call throws a NullPointerException.
   */
  private void initServer() throws DSAuthenticationException,
                                   DSInvalidLicenseException,
                                   DSException {
    initDSServerInfo();

    initDSURLInfo();
    initDSAdminSession();
    initDSEmailAgentUser();
    initCloneClasses();
    _canEncrypt = !server.isLicensed( 81L );

    _dscLog.debug( "initServer() _Encrypt="+(_canEncrypt?"T":"F") );
  }

  /**
   * Runs initSVC and then exports this object twice under "mailagent", once as IConfigurable and
   * once as DSService. state moves from Booting to Initialized only when everything succeeds. Any
   * failure, including a bad config file, is rethrown as INTERNAL_ERROR with the RMI binding
   * message.
   */
  public MailagentSVC(String name, String props[])
      throws DSException, RemoteException {
      this.name = name;

      try {
        state = "Booting";
        initSVC();
        _dscLog.info(
          _pfix + "Binding the " + "mailagent"
            + " service's IConfigurable under this name: >"
            + "mailagent"
            + "< >" + ServiceLocator.CONFIG + "<" );
        DSConnect.export(
          "mailagent",
          ServiceLocator.CONFIG,
          this);

        _dscLog.info(
          _pfix + "Binding the " + "mailagent"
            + " service's DSService impl under this name: >"
            + "mailagent"
            + "< >" + ServiceLocator.DSSERVICE + "<" );
        _dscLog.info( _pfix + "constructor  thread_id=" + Thread.currentThread().getId() );
        DSConnect.export(
          "mailagent",
          ServiceLocator.DSSERVICE,
          this);
        state = "Initialized";
      } catch (Exception e2) {
        throw new DSException(
          DSException.INTERNAL_ERROR,
          "Mailagent Service couldn't bind its IConfigurable"
            + " or DSService implementation with RMI",
          e2);
      }
  }

  /**
   * Starts or restarts the mail processing. It connects and opens the session, then returns early
   * if the license check fails (state becomes Stopping), if initSiteProps changed the schema
   * (quit_start), or if the agent is disabled. Otherwise it sets the license interval, ensures a
   * queue, interrupts any previous driver thread, starts a new MailDriver thread and finally
   * registers the listener.
   */
  private void startSVC()
    throws DSException {
    _dscLog.trace( _pfix + "startSVC() : starts service = " + name +
       ",manifest=" + manifestLog );
    // This local shadows the static prefix, so every log line after this point in the method
    // carries an empty prefix.
    String _pfix = "";
    _dscLog.info( _pfix + "startSVC() : starts service = " + name + ",thread_Id=" + Thread.currentThread().getId() );

    initServer();

    if ( !checkLicense() ) {
      state = "Stopping";

      _dscLog.error( _pfix + "startService(): Mailagent service is not licensed and in STOPPING mode" );
      return;
    }
    if ( quit_start ) {
      _dscLog.trace( _pfix + "initSiteProp did modifySchema, quit_start is TRUE, quit spawn mailDriver!!thread_id=" + Thread.currentThread().getId() );

      return ;
    }
    _dscLog.trace( _pfix + "quit_start is FALSE, continue fork processes... !!thread_id=" + Thread.currentThread().getId() );
    if ( mbean == null ) {
      mbean = getBean();
    }
    ckIntvl = mbean.getCheckLicenseInterval() * 1000L;
    if ( qmgr==null ) {
      qmgr = new QueueMgr( mbean.getmsgMax() );
    }
    // Passes the server's license check with code 41 to the mail utility.
    mutil.setDSoD( server.isLicensed( 41L ) );
    en_emailagent = mutil.isTrue( mbean.getEnableEmailagent() );
    if ( !en_emailagent ) {
      _dscLog.trace( "startSVC(): emailagent is NOT configured and NOT enabled!! service is not started!!!" );
      return ;
    }

    // The old thread is only interrupted, not joined, so for a short time it may still be winding
    // down while the new one starts.
    if ( mdt!=null ) {
      _dscLog.trace( _pfix + "mailDriver() !!!! not null. It has been started."  );
      mdt.interrupt();
      mdt = null;
    }
    md = new MailDriver( null, null );
    mdt = new Thread( md );
    mdt.start();
    initListener();
    _dscLog.trace( _pfix + "startSVC(background) : start mailDriver() is done!!!" );
  }

  /**
   * Stops event delivery first, so no new events arrive while the driver is halted. It then
   * interrupts and drops the driver thread, and cleans and drops the queue manager, so startSVC
   * builds a fresh queue. A failure to remove the listener is logged and the shutdown continues.
   */
  private void stopSVC( boolean _forceStop ) {
    //now, close listener
    try {
      session.removeEventListener( this );
    } catch ( DSException dexp ) {
      if ( _dscLog.isDebugEnabled() ) {
        dexp.printStackTrace();
      }
      _dscLog.error( _pfix+"stopSVC() : caught "+dexp.toString() );
    }
    _dscLog.trace( _pfix + "stopSVC() : stop now..." );
    _dscLog.trace( _pfix + "stopSVC() : thread_id="+Thread.currentThread().getId() );
      if ( mdt!=null ) {
        mdt.interrupt();
        mdt = null;
        _dscLog.debug( _pfix + "stopSVC(background) interrupt mailDriver.");
      }
    if(qmgr!=null) {
    qmgr.clean();
    }
    qmgr = null;
  }

  /**
   * Looks up the server's RMI name, creates the client server object and records its host in the
   * bean. It then reads the common configuration for the SMTP host, site name and default locale.
   * Any failure is printed to standard output only; fields set before the failure keep their new
   * values and the rest stay as they were.
   */
  private static void initDSServerInfo() {
      String rmiLookupName = "";

      try {
        DSFactorySpiImpl factory = new DSFactorySpiImpl();

        rmiLookupName =
          DSConnect.lookup(
            "DSServer",
            ServiceLocator.DSSERVICE );
        server = factory.createServer(
          rmiLookupName);
        mbean.setdsHostname( server.getHost() );

        IConfigurable configurable =
          (IConfigurable)DSConnect.connect(
            "Common",
            ServiceLocator.CONFIG );
        DSCommonPropsBean dsCommonBean =
          (DSCommonPropsBean)configurable.getConfig( "123" );

        mbean.setsmtpHost( dsCommonBean.getSMTP_HOST() );
        _site = dsCommonBean.getSiteName();
        //geting preferred default Locale
        MessageFileImpl.setLocale( dsCommonBean.getDefaultLocale() );
      } catch (
        Exception
        e) {
        System.out.println(
          _pfix
          + "startService(DSSERVER): exception on "
          + rmiLookupName + ", " + e.getMessage());
     }
  }

  private void initDSAdminSession() throws
    DSAuthenticationException,
    DSInvalidLicenseException,
    DSException {

      // On the first start dsCredential is the one passed to startService; on later restarts the
      // same stored credential is reused.
      session = server.createSession( dsCredential );
  }

  /**
   * Loads the configured agent user by handle; when getObject returns null, the site admin is used
   * instead. Only the configured user's name is copied into the bean. A DSException leaves
   * dsUserObject as it was, which may be null.
   */
  private void initDSEmailAgentUser() {
    try {
      //obtain the DSEmailAgent adm
      dsUserObject = (DSUser)session.getObject( new DSHandle( mbean.getdsUserHandle() ), _usrSel );
      if ( dsUserObject == null ) {
        //fall back to the site admin
        _dscLog.warn( "+AR14435+ initDSEmailAgentUser() emailagent Admin is not defined, use site admin instead!" );
        dsUserObject = (DSUser)session.getObject( DSUser.admin_handle, _usrSel );
      } else {
        mbean.setdsUser( dsUserObject.getUserName() );
      }
    } catch ( DSException e ) {}
  }

  /**
   * Adds the mail agent's custom properties to the schema, but only once per process: a repeat
   * call returns at once and clears quit_start. With _upg it adds the attachments-only flag to
   * Collection, each clone class and Workspace, and the signed-by property to MailMessage. If any
   * add reports that labels need updating, callModifySchema is run and its result becomes
   * quit_start, which makes startSVC skip the driver. Without _upg it only marks the work as done.
   * Any exception is printed and the method returns normally.
   */
  private void initSiteProps( boolean _upg ) {

    String _pfix = "";
    if ( run_initSiteProps ) {
      //skip it.
      _dscLog.debug(
        _pfix + "initSiteProps() has been run, ignore this call now! run_initSiteProps" + (run_initSiteProps?"T":"F") );
      quit_start = false; //assuming did not run modifySchema.
      return;
    }

    boolean b = false;

     try {

       if (server == null ) {
          initDSServerInfo();
       }
       if ( session == null ) {
          initDSAdminSession();
       }

       SiteProps sp = new SiteProps();
       // Marked before the work starts, so a failure part way through is not retried by a later
       // call.
       run_initSiteProps = true;

       if ( _upg ) {
         //only do it when upgrading.
       //check to see if the attachmentsOnly property is set
       String t = _pfix;

       _pfix = "+AR19761+";
       _dscLog.debug( "initSiteProps.addAttachmentsOnly() starts..." );
       boolean rc = sp.addBooleanProperty( session, SiteProps.ATTACHMENTSONLY,
          "Collection", 3,
          sp.ATTACHMENTSONLY_LABEL, sp.ATTACHMENTSONLY_HELP,
          sp.ATTACHMENTSONLY_VALUE, sp.ATTACHMENTSONLY_TRUE,
          sp.ATTACHMENTSONLY_FALSE, false );
       if ( rc ) {
          _dscLog.trace( _pfix +
            "DSCollection.ATTACHMENTSONLY needs update help and label" );
       }
       _dscLog.debug(
         _pfix + "initSiteProps.addAttachmentsOnly(DSCollection) done add _pname=" +
         SiteProps.ATTACHMENTSONLY );
       /* for clone classes, add the property once for each class. */
       Object[] t_clones = cloneCollection.toArray( new String[0] );
       String[] _clones = (String[])t_clones;
       // One add per clone class, because each clone is its own class in the schema.
       for ( int i=0;i<_clones.length;i++ ) {
         b = sp.addBooleanProperty( session, SiteProps.ATTACHMENTSONLY,
            _clones[i], 3,
            sp.ATTACHMENTSONLY_LABEL, sp.ATTACHMENTSONLY_HELP,
            sp.ATTACHMENTSONLY_VALUE, sp.ATTACHMENTSONLY_TRUE,
            sp.ATTACHMENTSONLY_FALSE, false );
         if ( b ) {
            _dscLog.trace( _pfix +
              _clones[i]+".ATTACHMENTSONLY needs update help and label" );
            rc = true;
         }
       }
       _dscLog.debug(
         _pfix + "initSiteProps.addAttachmentsOnly() done add clones _pname=" +
         SiteProps.ATTACHMENTSONLY );

       b = sp.addBooleanProperty( session, SiteProps.ATTACHMENTSONLY,
            "Workspace", 3,
            sp.ATTACHMENTSONLY_LABEL, sp.ATTACHMENTSONLY_HELP,
            sp.ATTACHMENTSONLY_VALUE, sp.ATTACHMENTSONLY_TRUE,
            sp.ATTACHMENTSONLY_FALSE, false );
       if ( b ) {
          _dscLog.trace( _pfix + "DSWorkspace.ATTACHMENTSONLY needs update help and label" );
          rc = true;
       }
       _dscLog.debug(
         _pfix + "initSiteProps.addAttachmentsOnly(DSWorkspace) done add _pname=" +
         SiteProps.ATTACHMENTSONLY );
       b = sp.addProperty( session, SiteProps.SIGNEDBY,
          "MailMessage", 10,
          sp.signed_by_LABEL, sp.signed_by_HELP,
          sp.signed_by_VALUE,null,null,false, false );
       if ( b ) {
          _dscLog.trace( _pfix +
            "DSMailMessage.SIGNEDBY needs update help and label" );
          rc = true;
       }
       _dscLog.debug(
         _pfix + "initSiteProps.addSignedBy(DSMailMerssage) done add _pname=" +
          SiteProps.SIGNEDBY );
      //the following does not update, unless adding new....
      if ( rc ) {
          try {
            run_initSiteProps = true;
            quit_start = sp.callModifySchema( session );
          } catch ( DSException dexp ) {
          _dscLog.warn( _pfix + "initSiteProps() : sp.setSystemMode caught " +
            dexp.toString() );
          }
          _dscLog.trace( _pfix + "initSiteProps() : done with adding custom Properties!! quit_start="+(quit_start?"T":"F") );
      }
      else {
       _dscLog.trace( _pfix + "initSiteProps() : NO custom Properties added!!go normal process!" );
        run_initSiteProps = true;
      }
      // When SiteProps flags that class definitions changed, the server's cached classes are
      // reloaded and the flag is reset.
      if ( sp.updateClass() ) {
          _dscLog.trace( _pfix + "initSiteProps() call updateDSClasses..." );
          ((DSServerImpl)server).updateDSClasses();
          sp.resetUpdateClass();
      }
      _pfix = t; //after the iniSite prop work is done.
      } else {
        run_initSiteProps = true;
      }

    } catch ( Exception exp ) {
      if ( _dscLog.isDebugEnabled() ) {
        exp.printStackTrace();
      }
      System.out.println( _pfix + "initSiteProps(maialgent): caught " + exp.toString() );
    }

  }


  /**
   * Only checks the password; a wrong one throws ERROR_GETTING_SERVER and nothing is restarted.
   */
  public boolean serviceRestarted(
    String sPassword,
    String sServiceName)
    throws RemoteException, DSException, MonitorException {

    if (!checkPassword(sPassword)) {
      throw new DSException(
        DSException.ERROR_GETTING_SERVER,
        "restart(Mailagent) has invalid password.");
    }

    return true;
  }


  /**
   * Monitor entry point. A wrong password is logged and returns false with nothing changed.
   * Otherwise it stores the credential for initDSAdminSession, runs startSVC, and sets state to
   * Running and mode to the system state it was given.
   */
  public boolean startService(
    String sPassword,
    ServiceStatus ssStartState,
    DSCredential dsCredential)
    throws RemoteException, DSException, MonitorException {

    if (isLoggable( DSPriority.DEBUG )) {
      _dscLog.debug(_pfix + "startService(): start of method");
    }

    if (!checkPassword(sPassword)) {
      _dscLog.error( _pfix + "startService(): Invalid password, keep original mode" );
      return false;
    }

    this.dsCredential = dsCredential;

    // On the first start session is still null, so this returns at once; startSVC collects the
    // classes again after opening the session.
    initCloneClasses();
    startSVC();

    state = "Running";
    mode = ssStartState.getServiceSystemState();

    if (isLoggable( DSPriority.DEBUG )) {
      _dscLog.debug(_pfix + "startService() : Mailagent service initialized.");
    }

    return true ;
  }

  public boolean checkPassword(String sPassword) {
    // The literal comes first, so a null password gives false instead of an exception.
    return ("123".equals(sPassword));
  }
  /**
   * Uses the server's license check with code 36. server must already be set; a DSException is
   * logged and treated as unlicensed.
   */
  public static boolean checkLicense() {
    //check for license
    try {
      return server.isLicensed( 36L );
    } catch ( DSException dexp ) {
      _dscLog.error( _pfix + "checkLicense(): caught " + dexp.toString() );
    }
    return false;
  }

  /**
   * This overload always returns false; only the overload with a credential starts anything.
   */
  public boolean startService(String sPassword, ServiceStatus ssStartState)
      throws RemoteException, DSException, MonitorException {

    return false;
  }

  /**
   * After a password check, copies the settings from the previous configuration directory into the
   * current file through upgradeBean and returns true; upgrade errors are only logged.
   */
  public boolean updateConfig(
      String sPassword,
      ServiceStatus ssServiceState,
      String sPreviousConfigDir)
      throws RemoteException, MonitorException, DSException {

    if (!checkPassword(sPassword)) {
        _dscLog.error( _pfix + "updateConfig(): Invalid password - "+sPassword );

        return false;
    }

    upgradeBean( sPreviousConfigDir );

    return true;
  }

  /**
   * Migrates settings from prevDir/mailagent.properties.bak into the current bean, for example
   * "/old/mailagent.properties.bak" on a system whose separator is "/". It logs the current
   * values, then overwrites each property that the old file holds and logs the replacement unless
   * the name ends in key, Key or Password. It decides enableEmailagent when the old file lacks it,
   * then stores the result at the current config location. Any failure is logged at info level,
   * and the store is skipped if the failure came before it.
   */
  private void upgradeBean( String prevDir ) {
    _dscLog.info( "upgradeBean() start upgradeBean. prevDir="+prevDir );

    String oldMBConfig = prevDir +File.separator+ "mailagent.properties"+".bak";

    try {
      if ( mbean == null ) {
        mbean = new MailagentBean();
        initBean();
      }

      _dscLog.info( "upgradeBean() new settings before reset."  );
      String ps[] = mbean.getPropNames();
      for ( int i=0;i<ps.length;i++ ) {
        try {
          _dscLog.info( "upgradeBean() "+ps[i]+"="+mbean.get(ps[i]) );
        } catch ( Exception exp ) {}
      }
      MailagentBean oldBean = new MailagentBean();
      oldBean.load( oldMBConfig );

      String oprops[] = oldBean.getPropNames();
      for ( int i=0;i<oprops.length;i++ ) {
        String ov = oldBean.get( oprops[i] );
        String nv = mbean.set( oprops[i], ov );
        if ( !oprops[i].endsWith( "key" ) && !oprops[i].endsWith( "Key" )
              && !oprops[i].endsWith( "Password" ) )
        {
          _dscLog.info( "upgradeBean() replace property="+oprops[i]+"["+nv+"] with old setting["+ov+"]" );
        }
      }
      // an old config without enableEmailagent comes in as empty;
      // only enable if mail host and address were set.
      if (oldBean.get("enableEmailagent").equals("")) {
        // If either old value still equals the fixed value compared here, the agent stays
        // disabled; only when both differ is it enabled.
        if (oldBean.getMailHost().equals("mail.sample.company.com") || oldBean.getEmailAddress().equals("popaccount@sample.company.com")) {
          // leave disabled
          mbean.setEnableEmailagent("false");
        } else {
          // mail host was set, so enable emailagent
          mbean.setEnableEmailagent("true");
        }
      }
      mbean.store( DSUtil.getConfigLocation( "mailagent.properties" ) );
      _dscLog.info( "upgradeBean() reset old settings is done."  );
    } catch ( Exception exp ) {
      if ( _dscLog.isDebugEnabled() ) {
        exp.printStackTrace();
      }
      _dscLog.info( "upgradeBean() **ERROR** old=" + oldMBConfig + ", caught " + exp.toString() );
    }
  }

  /**
   * Marks the state Stopping, stops the listener, driver and queue, closes the mail utility and
   * starts a MailagentSVCCleanup thread. A wrong password returns false; any exception is logged
   * and rethrown as DSException UNKNOWN.
   */
  public boolean stopService(String sPassword)
          throws RemoteException, DSException, MonitorException {

   try {
      if ( !checkPassword(sPassword) ) {
      _dscLog.error( _pfix + "stopService(): Invalid password - "+sPassword );
      return false;
      }

      state = "Stopping";

      stopSVC( true );
      mutil.close();
      //setup thread to wait and kill SVC
      MailagentSVCCleanup ssc = new MailagentSVCCleanup();
      Thread tSSC = new Thread(ssc);
      tSSC.start();

    } catch(Exception exp){
     if(_dscLog.isDebugEnabled()){
       exp.printStackTrace();
      }
     _dscLog.error(_pfix + "stopService(): ...caught " + exp.toString() );
     throw new DSException(DSException.UNKNOWN,exp.toString());
    }

    return true;
  }

  /**
   * With a valid password it stops everything and ends the JVM with status -1. A wrong password is
   * only logged and nothing is thrown.
   */
  public void killService(String sPassword)
         throws RemoteException, DSException, MonitorException {
   if(checkPassword(sPassword)) {
      stopSVC( true );
      mutil.close();

    System.exit(-1);
   }
   else{
    _dscLog.error(_pfix + "killService(): Invalid password - "+sPassword );
   }
   }

  public boolean pauseService(String sPassword)
          throws RemoteException, DSException, MonitorException {
          return false;
  }

  /**
   * Runs at most once per ckIntvl; for example, with 60,000 ms and a poll every 10 s, the license
   * is read once a minute. On a change it flips oldLicense. A license that returns while mode is
   * Stopping restarts the service as ReadWrite and Running; a license that is lost while not
   * Stopping stops it and sets both mode and state to Stopping.
   */
  private void statusLicense() throws DSException {
    // check for license
    if ( server==null ) return ;
    if ( System.currentTimeMillis()-eTime > ckIntvl ) {
      eTime = System.currentTimeMillis();
      if ( checkLicense() != oldLicense ) {
        _dscLog.debug( _pfix+" statusService(): license bit changed. with mode="+mode );
        oldLicense = !oldLicense;

        if ( oldLicense ) { //wasn't licensed before and now gets licensed.
          if ( mode.equals( "Stopping" ) ) {
            startSVC();
            mode = "ReadWrite";
            state = "Running";
          }
        } else {
          if ( !mode.equals( "Stopping" ) ) {
            stopSVC( false );
            mode = "Stopping";
            state = "Stopping";
          }
        }
      }
    }
  }

  /**
   * Emails text t to the site admin. It uses the shared SMTP session when there is one, or else
   * builds one from the bean's SMTP host. The sender comes from SMTPSenderUtil, or else from the
   * bean's address and person name, and the subject comes from MailUtil.preERR in UTF-8. Any
   * failure in building or sending is logged and not thrown.
   */
  protected void sendAdminMsg( String t ) {
    _dscLog.debug( "sendAdminMsg() on "+new Date( System.currentTimeMillis()).toString() );

    javax.mail.Session msession = SMTPSenderUtil.getSession();
    if ( msession==null ) {
      // System.getProperties returns the live JVM properties, so the put below changes
      // mail.smtp.host for the whole process.
      Properties props = System.getProperties();
      String host = mbean.getsmtpHost();
      props.put( "mail.smtp.host", host );
      msession = javax.mail.Session.getInstance( props, null );
    }

    Message mmsg = new MimeMessage( msession );
    try {
      ((MimeMessage)mmsg).setSubject(MailUtil.preERR(), MimeUtility.mimeCharset("UTF-8"));
    } catch ( Exception e ) {
      _dscLog.error( "sendAdminMsg.setSubject() ***failed. caught "+e.toString() );
    }
    DSUser _to = null;
    try
    {
      InternetAddress i = SMTPSenderUtil.getFrom(mbean.getdsPersonName());
      if (i == null) {
  String _from = mbean.getEmailAddress();
        mmsg.setFrom( new InternetAddress( _from, mbean.getdsPersonName(), MimeUtility.mimeCharset( "UTF-8" )));
      } else {
        mmsg.setFrom( i);
      }

      _to = (DSUser)session.getObject( DSUser.admin_handle, _usrSel );
      Address _admin = new InternetAddress( _to.getEmail(), _to.getUserName(), MimeUtility.mimeCharset("UTF-8") );

      mmsg.addRecipient( javax.mail.internet.MimeMessage.RecipientType.TO, _admin);
      mmsg.setText( t );

      Transport.send( mmsg );

     } catch ( Exception exp ) {
        if ( _dscLog.isDebugEnabled() ) {
          exp.printStackTrace();
        }
        _dscLog.error( "+13018+ sendAdminMsg() fail to send admMsg="+t+"\n\tcaught "+exp.toString() );
    }
  }

  /**
   * With a valid password it returns the current state and mode, plus the local host name and
   * address when they can be resolved. Before that it checks the license, and at most once per
   * ckIntvl, tracked by _then, it refreshes the encrypt flag and clone classes, applies pending
   * custom labels and sends the admin message once. A wrong password throws INVALID_PASSWORD.
   */
  public ServiceStatus statusService(String sPassword)
          throws RemoteException, DSException, MonitorException {
    if (checkPassword(sPassword)) {
       statusLicense();
       if ( System.currentTimeMillis() >= _then ) {
         statusEncrypt(); //turn off or on the encrypt option when license changes.
         updateCloneClasses();
         if (run_initSiteProps && _needUpdCustProps) {
           _needUpdCustProps = false;
           updateCustomProps();
         }
         //check for send admin msg.
         if ( _admMsg.length()>0 && _msgSent==0 ) {
           _dscLog.warn( "+13018+ServiceStatus() send site admin for connection failure!" );
           sendAdminMsg( _admMsg );
           _msgSent = System.currentTimeMillis();
           _admMsg = "";
         }
         // Schedules the next run of the periodic block one check interval from now.
         _then = System.currentTimeMillis() + ckIntvl;
       }
       ServiceStatus ssReturn =
            new ServiceStatus("mailagent", state, mode);
       try {
         InetAddress ia = InetAddress.getLocalHost();
         ssReturn.setServiceHostName(ia.getHostName());
         ssReturn.setServiceHostAddress(ia.getHostAddress());
       }
       catch (UnknownHostException uhe) {
         //do nothing
       }
       return ssReturn;
    }
    else{
      _dscLog.error( _pfix+
    "statusService(): Invalid password - " +
    sPassword );

      throw new DSException(
    DSException.INVALID_PASSWORD,
    "statusService(): Invalid password - " +
    sPassword);
    }
  }

  /**
   * Writes localized labels for the custom properties in every installed language. It reads the
   * comma-separated installed_languages list from amber.properties, falling back to "en" if the
   * file cannot be read. For each language it loads the message files and updates the
   * attachments-only label, help and true/false labels on Collection, every clone class and
   * Workspace, plus the signed-by label and help on MailMessage. For example, "en,fr" gives two
   * full passes.
   */
  private void updateCustomProps() {
    Properties props = new Properties();
    String _all = "en";
    String _pf = "+AR19558+";

    //from the amber's config file, retrieve the _all
    try {
      String filename = DSUtil.getConfigLocation("amber.properties");

      props.load(new FileInputStream(filename));
      _all = props.getProperty("installed_languages", "en");
      if ( _dscLog.isDebugEnabled() ) {
        _dscLog.debug( _pf + "updateCustomProps() amber's installed_languages="+_all );
      }
    } catch ( Exception exp ) {
      if ( _dscLog.isDebugEnabled() ) {
        exp.printStackTrace();
      }
      _dscLog.error( _pf + "updateCustomProps() read amber config caught " + exp.toString() );
    }

    // StringTokenizer skips empty fields, so "en,,fr" yields two languages; spaces are kept, so
    // "en, fr" yields " fr".
    StringTokenizer tkns = new StringTokenizer( _all, "," );

    //setProperty to all the locales...
     try {
      DSAdminSession admSess = session.getAdminSession();
      String _help, _label, _trueLbl, _falseLbl;

      SiteProps _sp = new SiteProps();

      while ( tkns.hasMoreTokens() ) {
        String lc = tkns.nextToken();
        MessageFileImpl mf = new MessageFileImpl( lc );

        mf.initLMFs( lc );
        // Only a language code is given, so the Locale has no country part.
        Locale _l = new Locale( lc );

        _help = mf.getLocalizedString( "attachmentsOnly.help", lc, _sp.ATTACHMENTSONLY_HELP );
        _label = mf.getLocalizedString( "attachmentsOnly.label", lc, _sp.ATTACHMENTSONLY_LABEL );
        _trueLbl = mf.getLocalizedString( "attachmentsOnly.true", lc, _sp.ATTACHMENTSONLY_TRUE );
        _falseLbl = mf.getLocalizedString( "attachmentsOnly.false", lc, _sp.ATTACHMENTSONLY_FALSE );

        _dscLog.debug( "\n\n++AR19558+ setProp=Collection." + SiteProps.ATTACHMENTSONLY + " in locale=" + lc );

        checkSetText( admSess, "Collection", SiteProps.ATTACHMENTSONLY,
                      _l, true, _label, _help, _trueLbl, _falseLbl );

        Object[] t_clones = cloneCollection.toArray( new String[0] ) ;
        String[] _clones = (String[])t_clones;

        for ( int i=0;i<_clones.length;i++ ) {
          _dscLog.debug( "\n\n++AR19558+ for cloneclass=" +
                    _clones[i] +
                    ",setProp=" + "Collection" + "." + SiteProps.ATTACHMENTSONLY +
                    " in locale=" + lc );

          checkSetText(admSess, _clones[i], SiteProps.ATTACHMENTSONLY,
                      _l, true, _label, _help, _trueLbl, _falseLbl);
        }

        _dscLog.debug( "\n++AR19558+ setProp=Workspace." + SiteProps.ATTACHMENTSONLY + " in locale=" + lc );
        checkSetText( admSess, "Workspace", SiteProps.ATTACHMENTSONLY,
                      _l, true, _label, _help, _trueLbl, _falseLbl );

        _dscLog.debug( "\n++AR19558+ setProp=MailMessage." + SiteProps.SIGNEDBY + " in locale=" + lc );
        String _shelp = mf.getLocalizedString( "signed_by.help", lc, _sp.signed_by_HELP );
        String _slabel = mf.getLocalizedString( "signed_by.label", lc, _sp.signed_by_LABEL );

        checkSetText( admSess, "MailMessage", SiteProps.SIGNEDBY,
                       _l, false, _slabel, _shelp, null, null );
        // After each language pass, the shared message locale is reset to the session's locale so
        // other code is not left on the last language processed.
        try {
          MessageFileImpl.setLocale( session.getLocale().toString() );
        } catch ( Exception exp ) {}
      }
      _dscLog.debug( "\n\n++AR19558+ done with updateCustomProps()" );
    } catch ( Exception exp ) {
      if ( _dscLog.isDebugEnabled() ) {
        exp.printStackTrace();
      }
      _dscLog.error( _pf + "updateCustomProps() getAdminSession, caught " + exp.toString() );
    }
  }

  /**
   * Repeats the clone-class scan on each status cycle, so classes added to the server later become
   * valid clone targets; it does nothing until server is set.
   */
  private void updateCloneClasses() throws DSException {
    if ( server == null )
      return ;

    initCloneClasses();
  }

  /**
   * Brings one property's localized texts for locale _l in line with the given values. The name
   * written is "Class.prop". Label and help are always checked; true and false labels are checked
   * only when _b is set. A value that cannot be read counts as "", and a write happens only when
   * the stored text differs. A failed write is logged and the next text is still processed. An
   * unknown class logs once and writes nothing.
   */
  private void checkSetText( DSAdminSession admSess, String _clsname, String _prop,
                              Locale _l, boolean _b, String _label, String _help,
                              String _truel, String _falsel ) {
    String tmp = "";
    String _pf = "+AR19761+";
    String prop = _clsname + "." + _prop;
    DSClass _class = null;

    try {
      _class = admSess.getDSClass( _clsname );
    } catch ( Exception exp ) {
      _dscLog.warn(_pf +
        "checkSetText() getDSClass("+_clsname+"),caught " + exp.toString() );
      return ;
    }

    try {
      try {
        tmp = _class.getPropLabel( _prop, _l );
      } catch ( Exception exp1 ) {
        tmp = "";
      }
      if ( !tmp.equals( _label ) ) {
        admSess.setPropLabel( prop, _l, _label );
        _dscLog.debug( _pf + "checkSetText() setPropLabel(" + prop + ")" );
      }
    } catch ( DSException dexp ) {
      _dscLog.warn( _pf + "checkSetText() ***fail to setPropLabel(" + prop + ")" );
    }

    try {
      try {
        tmp = _class.getPropHelpText( _prop, _l );
      } catch ( Exception exp1 ) {
        tmp = "";
      }
      if ( !tmp.equals( _help ) ) {
        admSess.setPropHelp( prop , _l, _help );
        _dscLog.debug( _pf + "checkSetText() setPropHelp(" + prop + ")" );
      }
    } catch ( DSException dexp ) {
      _dscLog.warn( _pf + "checkSetText() ***fail to setPropHelp(" + prop + ")" );
    }

    if ( _b ) {
      try {
        try {
          tmp = _class.getTrueLabel( _prop, _l );
        } catch ( Exception exp1 ) {
          tmp = "";
        }
        if ( !tmp.equals( _truel ) ) {
          admSess.setTrueLabel( prop, _l, _truel );
          _dscLog.debug( _pf + "checkSetText() setTrueLabel(" + prop + ")" );
        }
      } catch ( DSException dexp ) {
        _dscLog.warn( _pf + "checkSetText() ***fail to setTrueLabel(" + prop + ")" );
      }

      try {
        try {
          tmp = _class.getFalseLabel( _prop, _l );
        } catch ( Exception exp1 ) {
          tmp = "";
        }
        if ( !tmp.equals( _falsel ) ) {
          admSess.setFalseLabel( prop, _l, _falsel );
          _dscLog.debug( _pf + "checkSetText() setFalseLabel(" + prop + ")" );
        }
      } catch ( DSException dexp ) {
        _dscLog.warn( _pf + "checkSetText() ***fail to setFalseLabel(" + prop + ")" );
      }
    }
  }

  /**
   * Recomputes the encrypt flag from the same license check as initServer, and logs only when it
   * changes.
   */
  private void statusEncrypt() throws DSException {
    if ( server==null ) return ;
    boolean b = !server.isLicensed( 81L );

    if ( b != _canEncrypt ) {
      _canEncrypt = b;
      _dscLog.debug( "statusEncrypt() change _Encrypt to "+(_canEncrypt?"T":"F") );
    }
  }

  public boolean canPause(String sPassword)
          throws RemoteException, DSException, MonitorException {
    return false;
  }

  /**
   * Applies a new system state from the monitor. A state other than ReadWrite or ReadOnly stops
   * the service and reports Stopping. Otherwise it re-applies SSL handling, runs startSVC again,
   * which replaces any running driver thread, and copies mode into state. A NullPointerException
   * is logged and still returns true; a wrong password and DSExceptions from startSVC propagate.
   */
  public boolean changeState(
    String sPassword,
    ServiceStatus ssNewState)
    throws RemoteException, DSException, MonitorException
  {
    try {
      String oldmode = mode;

      mode = ssNewState.getServiceSystemState();
      if ( !checkPassword( sPassword ) ) {
        throw new DSException( DSException.INVALID_PASSWORD, "Invalid password." );
      }
      if( !mode.equals( "ReadWrite" ) && !mode.equals( "ReadOnly" ) ) {
        if ( isLoggable( DSPriority.TRACE ) ) {
          _dscLog.trace(_pfix + "changeState(): server in >" + mode +
            "<, put Mailagent in >" + "Stopping" +
            "<old="+oldmode );
        }

    stopSVC( false );
    state = "Stopping";
        return true ;
      }

    if ( isLoggable( DSPriority.TRACE ) ) {
      _dscLog.trace(_pfix + "changeState(): server in >" + mode +  "<" );
    }
//the jsse security is turned on only when isSSL is set.
    if ( mutil.isImapSSL( mbean ) ) {
       _jsseSecurity();
    }

    if ( !mode.equals( "Running" )
              && !mode.equals( "ReadWrite" )
              && !mode.equals( "ReadOnly" ) )
    {
       if ( isLoggable( DSPriority.TRACE ) ) {
          _dscLog.trace(_pfix + "changeState(): stop listener, server in >" +
                       mode + "<,old=" + oldmode);
       }

       stopSVC( false );
    } else {
       if ( isLoggable( DSPriority.TRACE ) ) {
          _dscLog.trace(_pfix + "changeState(): start listener, server in >" +
                       mode + "<,old=" + oldmode);
       }
       _dscLog.info( _pfix + "changeState() thread_id=" + Thread.currentThread().getId() );

       startSVC();
    }
    if ( isLoggable( DSPriority.TRACE ) ) {
       _dscLog.trace(_pfix + "changeState(): change Mailagent to >" +
               mode + "<" );
    }

    state = mode;
    } catch ( NullPointerException ne ) {
      if ( _dscLog.isDebugEnabled() ) {
        ne.printStackTrace();
      }
      _dscLog.warn( _pfix + "changeState() mode=" + mode + ", caught " + ne.toString() );
    }
    return true;
  }


  /**
   * Always throws NOT_IMPLEMENTED, so callers cannot get a credential from this service.
   */
  public DSCredential getCredential(String sPassword)
   throws RemoteException, DSException, MonitorException {
       throw new DSException( DSException.NOT_IMPLEMENTED, "Not implemented" );
  }

   /**
    * Forwards each server event to the integrator, creating it on first use with the current bean
    * and session.
    */
   public boolean doProcess(DSEventObj event) throws Exception {
   if ( msi ==null ) {
     msi = new MailServerIntegrator( mbean, session);
   }
   return msi.doProcess(event);
   }


  /**
   * Runs only when no session exists yet. It fetches a credential from the server's own service,
   * opens the session and records the current license result as the baseline for statusLicense. It
   * then sets SMTP host, port, site name and locale from the common configuration, preferring the
   * server's non-blank siteName property. Finally it calls startService with Running and
   * ReadWrite, whose initServer opens a new session that replaces this one. Any exception is
   * logged and the thread ends.
   */
  public void run() {
    //set up the RMI calls to setup the DSSession.
    if(session != null){
    return;
    }

    try {
      if ( isLoggable( DSPriority.DEBUG ) ) {
        _dscLog.debug(_pfix + "run(): create server now.");
      }

      sTime = System.currentTimeMillis();
      DSService dssvc = (DSService)DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
      DSCredential cred = dssvc.getCredential( "123" );

      if (server == null) {
        initDSServerInfo();
      }
      session = server.createSession( cred );

      oldLicense = checkLicense();
      mutil = new MailUtil();
      IConfigurable iconf = lookUp( "Common" );
      if ( iconf != null ) {
        cbean = (DSCommonPropsBean)iconf.getConfig("123");
        mutil.setSmtpHost( cbean.getSMTP_HOST(), cbean.getSMTP_PORT() );
        setSiteName( iconf );
        //getting preferred default Locale
        MessageFileImpl.setLocale( cbean.getDefaultLocale() );
      }
      String site_name = (String) session.getServerProperty("siteName");

      if ((site_name != null) && (site_name.trim().length() > 0)) {
        _site = site_name;
      }
      else{
        setSiteName( iconf );
      }
      if (isLoggable( DSPriority.TRACE ) ) {
        _dscLog.trace(_pfix + "done w/ create session and initialization, session = " + session);
      }

      ServiceStatus sstate = new ServiceStatus("mailagent","Running","ReadWrite");

      startService( "123", sstate, cred );
    } catch (Exception e) {
      if ( _dscLog.isDebugEnabled() ) {
        e.printStackTrace();
      }
      _dscLog.error( _pfix + "run() - 1 : " + e.toString() );
    }
  }

  /**
   * Copies a non-blank site name from the common configuration into _site; a null iconf or any
   * failure leaves _site unchanged.
   */
  private void setSiteName( IConfigurable iconf ) {
    try{
      if ( iconf==null ) {
        _dscLog.trace( "setSiteName() iconfig is NULL." );

        return ;
      }

      cbean = (DSCommonPropsBean)iconf.getConfig( "123" );
      if ( isLoggable( DSPriority.DEBUG ) ) {
        _dscLog.debug("*getSiteName()=" + cbean.getSiteName() );
      }
      String _sn = cbean.getSiteName();

      if (_sn != null && _sn.trim().length() > 0) {
        _site = _sn;
      }
      if ( isLoggable( DSPriority.DEBUG ) ) {
        _dscLog.debug("getSiteName()=" + cbean.getSiteName() + ",_site=" +_site );
      }
    } catch ( Exception exp ) {
      _dscLog.trace( "setSiteName() caught "+exp.toString() );
    }
  }

  /**
   * Clears the saved message IDs once more than an hour has passed since sTime; for example, after
   * 3,700,000 ms the set is emptied and the window restarts.
   */
  static void flushExpungMsgs() {
   if ( (System.currentTimeMillis() - sTime) > hrIntvl ) {
      sTime = System.currentTimeMillis();
      _sExpungeMsgs.clear();
      _dscLog.debug( "flushMsgIds() flush saved message IDs." );
    }
  }

  /**
   * look up the named service
   **/
  private IConfigurable lookUp( String name ) {
    // Returns null on any lookup failure; every caller checks for null before use.
    try {
       IConfigurable iconf = (IConfigurable)DSConnect.connect(
         name,
         ServiceLocator.CONFIG);

         if (isLoggable( DSPriority.TRACE ) ) {
            _dscLog.trace(_pfix + "lookUp() name=" + name);
         }
         return iconf;
       } catch (Exception e) {
          _dscLog.info(_pfix + "lookUp() : failed to get " + name + ".");
          return (IConfigurable) null;
        }
   }

 /**
  * getConfig - returns the config bean after a credential check.
  **/
  public Object getConfig( Object credential) throws Exception {
    // Compares against the same fixed value used by checkPassword; the bean is created and loaded
    // on first request.
    if ( !"123".equals( credential ) ) {
      throw new Exception( "Invalid credential" );
    }

    return getBean();
  }

  /**
   * Applies a new configuration and restarts the agent. It returns early when nothing differs.
   * Otherwise it merges and saves the bean, resets log levels and stops the driver thread. It then
   * checks whether the schema needs the custom properties and, if so, adds them and writes their
   * labels. It saves again, because modifySchema may have changed, and restarts through startSVC.
   * Finally it refreshes SMTP settings, site name and locale from the common configuration.
   */
  public void setConfig(Object configData, Object credential) throws Exception {
    if ( !"123".equals( credential ) ) {
      throw new Exception( "Invalid credential" );
    }

    if ( !didAnythingChange(configData) ) {
        return;
    }

    if ( isLoggable( DSPriority.DEBUG ) ) {
       _dscLog.debug(_pfix + "setConfig(mbean) ...,enableEmailagent=" +
             ((MailagentBean)configData).getEnableEmailagent() +
             ",current=" +
             mbean.getEnableEmailagent() );
    }
    String confname = DSUtil.getConfigLocation( "mailagent.properties" );
    mbean.update((MailagentBean)configData, confname);
    setLoggers( DSPriority.toDSPriority(mbean.getLogLevel()) );

    if ( _dscLog.isTraceEnabled() && MailagentBean.isTrue( mbean.get( _printChangeLog ) ) ) {
        _dscLog.info( "Mailagent change logs = ["+manifestLog+"]" );
    }

    mbean.store( confname );

    if ( isLoggable( DSPriority.DEBUG ) ) {
       _dscLog.debug(_pfix + "setConfig(mbean) after modify config data.");
       mbean.list();
    }

    //stop the mail driver, then restart the service below.
    _dscLog.trace(_pfix + "setConfig(mbean) stop emailAgent.");
    if ( mdt!=null ) {
      mdt.interrupt();
      mdt = null;
    }

    boolean _schema = testSchema();
    if ( _schema ) {
      // Cleared before initSiteProps so the forced run happens only once; the second store below
      // saves this value.
      mbean.setModifySchema( "false" );
      initSiteProps( true );
      _dscLog.trace(_pfix + "setConfig(mbean) done with initSiteProps.");
    }
    _needUpdCustProps = false;
    if ( _schema ) {
       updateCustomProps();
    }
    if ( mutil.isTrue(mbean.getEnableEmailagent()) ) {
       _dscLog.trace( _pfix + "setConfig(mbean) schema up-to-date, no need to test again!");
       mbean.setModifySchema( "false" );
    }
    mbean.store( confname );
    _dscLog.trace(_pfix + "setConfig(mbean) restart emailAgent.");
    startSVC();
    _dscLog.trace(_pfix + "setConfig(mbean) restart completed.");

    checkLicense();
    //update mutil's smtp config in case it's changed....

    IConfigurable iconf = lookUp( "Common" );
    if ( iconf != null ) {
      cbean = (DSCommonPropsBean)iconf.getConfig("123");
      mutil.setSmtpHost( cbean.getSMTP_HOST(), cbean.getSMTP_PORT() );
      setSiteName( iconf );
      //getting preferred default Locale
      MessageFileImpl.setLocale( cbean.getDefaultLocale() );
    }
  }

  /**
   * Compares each property named by the new bean with the current bean, ignoring case, so "TRUE"
   * against "true" is not a change. Properties held only by the current bean are not compared.
   */
  private boolean didAnythingChange( Object configData ) {
    MailagentBean newConfig = (MailagentBean)configData;
    String propNames[] = newConfig.getPropNames();

    for ( int i=0; i<propNames.length; i++ ) {
      if ( !newConfig.get( propNames[i] ).equalsIgnoreCase( mbean.get( propNames[i] ) ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Decides whether the schema work must run. A modifySchema value of "false" skips it, and "true"
   * forces it by clearing run_initSiteProps. For any other value: if the work already ran,
   * modifySchema is set to "false" and it is skipped; otherwise the three properties are checked
   * in turn and the first one that needs an update returns true.
   */
  private boolean testSchema() {
    boolean rc = false;
    boolean b = false;
    SiteProps sp = new SiteProps();
    String _pf = "";

    _dscLog.debug( "testSchema() starts..." );

    String _schema = mbean.getModifySchema();
    if ( _schema.length()>0 ) {
      if ( _schema.equalsIgnoreCase( "false" ) ){
        _dscLog.debug( _pf +"testSchema() ModifySchema=" + _schema );
        return false;
      } else if ( _schema.equalsIgnoreCase( "true" ) ) {
        _dscLog.debug( _pf +"testSchema()force to run? - ModifySchema=" + _schema );
        run_initSiteProps = false;
        return true;
      }
    }

    if ( run_initSiteProps ) {
      _dscLog.debug( _pf +"testSchema() has run initSiteProps! skip now!!!!");
      mbean.setModifySchema( "false" );
      return false;
    }

    b = sp.checkSchema( session, SiteProps.ATTACHMENTSONLY,
               "Collection", 3,
               sp.ATTACHMENTSONLY_LABEL, sp.ATTACHMENTSONLY_HELP,
               sp.ATTACHMENTSONLY_VALUE, sp.ATTACHMENTSONLY_TRUE,
               sp.ATTACHMENTSONLY_FALSE, false );
    if ( b ) {
       _dscLog.debug( _pf +
          "DSCollection.ATTACHMENTSONLY need update help and label" );
       return true;
    }

    b = sp.checkSchema( session, SiteProps.ATTACHMENTSONLY,
               "Workspace", 3,
               sp.ATTACHMENTSONLY_LABEL, sp.ATTACHMENTSONLY_HELP,
               sp.ATTACHMENTSONLY_VALUE, sp.ATTACHMENTSONLY_TRUE,
               sp.ATTACHMENTSONLY_FALSE, false );
    if ( b ) {
       _dscLog.debug( _pf +
          "DSWorkspace.ATTACHMENTSONLY need update help and label" );
       return true;
    }

    b = sp.checkSchema( session, SiteProps.SIGNEDBY,
       "MailMessage", 10,
       sp.signed_by_LABEL, sp.signed_by_HELP,
       sp.signed_by_VALUE,null,null,false );
    if ( b ) {
       _dscLog.debug( _pf +
          "DSMailMessage.SIGNEDBY need update help and label" );
       return true;
    }
    _dscLog.info( _pfix + "checkSchema() exit! no schema change" );
    return false;
  }

  /**
   * After the credential check this always reports success and inspects nothing; canTestConfig
   * below reports that testing is not offered.
   */
  public boolean testConfig( Object configData, Object credential ) throws Exception {
      if ( !"123".equals( credential ) ) {
        throw new Exception( "Invalid credential" );
      }
      return true;
  }

  public boolean canTestConfig(Object credential) throws Exception {
      if ( !"123".equals( credential ) ) {
        throw new Exception( "Invalid credential" );
      }
      return false;
  }

  /**
   * Applies one level to this class's logger and to MailUtil's, then logs the change at that same
   * level, so the message shows only if that level is enabled.
   */
  private static void setLoggers( DSPriority p ) {
    _dscLog.setLevel( p );
    MailUtil.setLoggers( p );
    _dscLog.log( p, _pfix + "loglevel set to " + p.toString() + "." );
  }

   /**
    * Sets up basic log4j console output and builds the service, which exports itself; RMI's
    * non-daemon threads then keep the JVM running after main returns.
    */
   public static void main(String[] args) {
    try {
      BasicConfigurator.configure();
      String props[] = {};

      new MailagentSVC("mailagent", props );
    } catch (Exception exp) {
      _dscLog.error( _pfix+
        "Couldn't initialize MailagentSVC, caught " + exp.toString());
    }
  }

 private static String classname = "MailSVC";
 /**
  * Prefix "MailSVC-" used in most log lines; startSVC and initSiteProps hide it with local
  * variables.
  */
 private static String _pfix = classname+"-";
 public static com.cymelia.docushare.impl.util.DSLogger _dscLog =
   DSLogger.getInstance("mailagent");

}
