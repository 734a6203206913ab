/*
 * Runs a background thread that listens to one Active Directory domain for change notifications
 * and mirrors user and group changes into the local directory. The constructor resolves connection
 * settings, taking the domain's own LDAP server configuration from the domain table when it parses
 * to a non-empty map and the global configuration otherwise. run() connects through
 * createServerContext, opens one long-lived notification search, and blocks on each result. It
 * classifies each result as delete, add, change or rename, then hands users and groups to the
 * synchronization services; a NamingException makes it sleep and reconnect. close() sets the stop
 * flag and closes the shared context, and shoudIRestart lets a caller compare the stored settings
 * with the current configuration.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryListener;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * The listener thread and the thread that calls close() or shoudIRestart share the context, the
 * environment table and the status fields below; only the stop flag is volatile.
 */
class ADNotification
  extends Thread implements DirectoryListener
{
  /**
   * Configuration snapshot; shoudIRestart replaces it with a fresh one, so later reads in run see
   * the newer settings.
   */
  private DirectoryConfigLDAP     _dcLdap                = null;
  private DirectoryUtilsLDAP      _duLdap                = null;
  private String                  _sAgentDn              = null;
  private String                  _sAgentPassword        = null;
  private String                  _sSearchBase           = null;
  private String                  _sDomainName           = null;
  private static DSLogger         _dscLog                = DSLogger.getInstance(
      "com.cymelia.docushare.directory");
  static final String             LOG_CLASS_NAME         = "ADNotification"; //$NON-NLS-1$
  private LdapContext             _lcContext             = null;
  /**
   * One environment table reused across reconnects: createServerContext fills it, and run builds
   * its second context from the same table, so both bind with the same principal and the provider
   * URL that last connected.
   */
  private Hashtable               _hEnv                  = new Hashtable();
  private NameParser              _nameParser            = null;
  /**
   * The value 1 makes createServerContext bind with the agent DN and password; any other value
   * binds anonymously.
   */
  private int                     _iAgentType            = 0;
  /**
   * Candidate server URLs, tried in array order by createServerContext.
   */
  private String[]                _saLdapUrls            = null;
  private String                  _authLevel             = null;
  private boolean                 _bEnableSSL            = false;
  private boolean                 _bDisableEncryption    = false;
  private int                     _iSearchScope          = SearchControls.ONELEVEL_SCOPE;
  /**
   * 0 before the first connect and after close, 1 while a connection attempt has failed, 2 once
   * the notification search is being set up.
   */
  private int                     _iListenerStatus       = 0;
  /**
   * Attribute read as the user name and as the new name on renames; derived in the constructor and
   * rederived in shoudIRestart for comparison.
   */
  private String                  _sUsernameMappedProp   = null;
  /**
   * Maps a result DN, as returned by the search and relative to the search base, to the time in
   * milliseconds of its last accepted synchronization; used only by shouldISync.
   */
  private HashMap                 synchronizedMap        = new HashMap();
  /**
   * Minimum gap in milliseconds between two synchronizations of the same DN.
   */
  private long                    syncAfterThisLong      = 1000; // 1 sec.

  /**
   * False while run is blocked waiting for the next result, true while one result is being
   * handled.
   */
  private boolean                 isProcessing = false;

  /**
   * Pause in milliseconds before each reconnect attempt.
   */
  private long                    connRetryInterval      = 10*1000;

  /**
   * Volatile because close() sets it from another thread while run reads it at the top of the
   * reconnect loop.
   */
  private volatile boolean        _bStopRequested        = false;

  /**
   * Non-null only when the per-domain configuration was used; shoudIRestart uses it to choose
   * which settings to compare.
   */
  private String                  _sDomainLdapXML        = null;

  /**
   * Event codes held in run's eventType; the values are not in declaration order, with change at 2
   * and rename at 3.
   */
  public static final int         EVENT_DELETE           = 0;
  public static final int         EVENT_ADD              = 1;
  public static final int         EVENT_RENAME           = 3;
  public static final int         EVENT_CHANGE           = 2;
  public static final int         EVENT_INVALID          = -1;


  //---------------------------------------------------------------------
  public ADNotification(String domain_name)
	throws DirectoryException
  {
    // Global configuration is always loaded, because even a per-domain setup takes its default
    // ports, hosts, auth level and user mapping from it.
    _dcLdap = DirectoryConfigLDAP.getConfig();
    _duLdap = new DirectoryUtilsLDAP();

    boolean useGlobalConfig  = true;
    try
    {
        // The license result decides _bDisableEncryption, which is passed to getLdapUrls. An
        // invalid license counts as unlicensed, while any other DSException aborts construction
        // with error 1713.
        _bDisableEncryption = BackendServerImpl.getInstance().isLicensed( 81L );
    }
    catch(DSInvalidLicenseException dsile)
    {
        _bDisableEncryption = false;
    }
    catch(DSException dse)
    {
        throw new DirectoryException( 1713, dse );
    }

    DomainTableImpl dti = null;
    try
    {
        // The domain table is closed in the finally block whether or not the lookup succeeds.
        dti = new DomainTableImpl();
        String ldapXML = dti.getLdapServer( domain_name );
        // A null or empty server entry for the domain leaves useGlobalConfig true.
        if( ldapXML != null && ldapXML.length() > 0 )
        {
            _dscLog.debug("ldapConfig length="+ldapXML.length());

            //new configuration for this domain
            HashMap ldapHM = DirectoryUtilsLDAP.parseLdapServer( ldapXML );
            _dscLog.debug("ldapHM keys="+(ldapHM != null ? ldapHM.keySet() : null));

            // there should always be some mappings
            if( ldapHM != null && ldapHM.size() > 0 )
            {
                //all configurations come from per domain configuration
                useGlobalConfig  = false;
                _sDomainLdapXML  = ldapXML;

                _dscLog.debug("ldapHM.size="+ldapHM.size());
                if(_dscLog.isDebugEnabled())
                {
                    Iterator it = ldapHM.keySet().iterator();
                    while(it.hasNext())
                    {
                        String key = (String)it.next();
                        String val = (String)ldapHM.get(key);
                        // The agent password is masked so it never reaches the debug log.
                        _dscLog.debug("ldapHM  key="+key + " val="+("agentpassword".equals(key) ? "****" : val));
                    }
                }


                // enable ssl
                String sslValue = "no";
                // Only "true" or "yes", in any letter case, enables SSL; an absent key keeps "no".
                // A key present with a null value throws in toLowerCase and lands in the catch
                // below, which falls back to global config.
                if( ldapHM.containsKey("ssl") )
                {
                    sslValue = ((String)ldapHM.get("ssl")).toLowerCase();
                }

                if( sslValue.equals("true") || sslValue.equals("yes") )
                {
                    _bEnableSSL = true;
                }

                // port
                int portValue = _dcLdap.getPort();
                if( _bEnableSSL )
                {
                    portValue     = _dcLdap.getSslPort();
                }
                String sPortValue = "";
                int iDomainPort = 0;
                if(ldapHM.containsKey("port") )
                {
                    sPortValue = (String)ldapHM.get("port");
                    if( sPortValue != null )
                    {
                        sPortValue = sPortValue.trim();
                        if( sPortValue.length() > 0 )
                        {
                            try
                            {
                                iDomainPort = Integer.parseInt( sPortValue );
                            }
                            catch( Exception e )
                            {
                                iDomainPort = 0;
                            }
                        }
                    }
                }
                if(iDomainPort != 0 )
                {
                    portValue = iDomainPort;
                }

                // A non-blank domain "hosts" value replaces the global host list; otherwise the
                // global hosts are used with the port chosen above.
                String sHostsValue = _dcLdap.getHosts();
                String sTmpHosts = "";
                if(ldapHM.containsKey("hosts") )
                {
                    sTmpHosts = (String)ldapHM.get("hosts");
                    if( sTmpHosts != null )
                        sTmpHosts = sTmpHosts.trim();
                }
                if( sTmpHosts != null && sTmpHosts.length() > 0 )
                {
                    sHostsValue = sTmpHosts;
                }

                _saLdapUrls = _duLdap.getLdapUrls( _bEnableSSL, _bDisableEncryption, portValue, sHostsValue );

                // agent dn
                String sTmpAgentDNValue = "";
                if(ldapHM.containsKey("agentdn") )
                {
                    sTmpAgentDNValue = (String)ldapHM.get("agentdn");
                    if( sTmpAgentDNValue != null )
                    {
                        sTmpAgentDNValue = sTmpAgentDNValue.trim();
                    }
                }

                if( sTmpAgentDNValue != null && sTmpAgentDNValue.length() > 0 )
                {
                    _sAgentDn = sTmpAgentDNValue;
                    _iAgentType = 1;
                }


                // agent password
                String sTmpAgentPassValue = "";
                if(ldapHM.containsKey("agentpassword") )
                {
                    sTmpAgentPassValue = (String)ldapHM.get("agentpassword");
                    if( sTmpAgentPassValue != null )
                    {
                        sTmpAgentPassValue = sTmpAgentPassValue.trim();
                    }
                }

                if( sTmpAgentPassValue != null && sTmpAgentPassValue.length() > 0 )
                {
                    _sAgentPassword = sTmpAgentPassValue;
                    _iAgentType     = 1;
                }

            }
        }
    }
    catch (Exception e)
    {
        // Any failure while reading the domain setup discards it. The global block below then
        // overwrites every connection field, including any that were set partway through.
        useGlobalConfig  = true;
        _dscLog.error("ADNotification: Get ldap config for domain " + domain_name + " met exception:"+ e.getMessage()+". Continue with default global config.");
    }
    finally
    {
        if(dti != null)
            dti.close();
    }

    // Construct configration for DS server
    if( useGlobalConfig )
    {
        // Global mode clears the stored XML, so shoudIRestart compares agent and SSL settings
        // against the global configuration.
        _sDomainLdapXML = null;
        _bEnableSSL     = _dcLdap.getEnableSsl();
        _saLdapUrls     = _duLdap.getLdapUrls( _bEnableSSL, _bDisableEncryption );
        _sAgentPassword = _dcLdap.getAgentPassword();
        _iAgentType     = _dcLdap.getAgentType();
        _sAgentDn       = _dcLdap.getAgentDn();
    }


    // Auth level, search scope, search base and the user-name mapping come from shared settings in
    // both modes.
    _authLevel        = _dcLdap.getAuthLevel();
    _sDomainName      = domain_name;
    _iSearchScope     = _duLdap.getDomainSearchScope( domain_name );
    _sSearchBase      = _duLdap.getNamespace( domain_name ).toString();

    // The user-name attribute is the first entry of the global "username" property row, or else
    // the RDN key. It is trimmed and loses one trailing "=", so "sAMAccountName=" becomes
    // "sAMAccountName"; a null or empty value becomes "cn".
    Hashtable hGlobalPropertyUserMap = _dcLdap.getGlobalPropertyMapUsers();
    String[] saRow = null;
    if( hGlobalPropertyUserMap != null )
    {
        saRow = (String[])hGlobalPropertyUserMap.get("username");
    }

    _sUsernameMappedProp = saRow != null ? saRow[0] : _dcLdap.getRdnKey();
    if( _sUsernameMappedProp != null && _sUsernameMappedProp.length() > 0 )
    {
        _sUsernameMappedProp = _sUsernameMappedProp.trim();
        if( _sUsernameMappedProp.endsWith( "=" ) )
        {
            _sUsernameMappedProp = _sUsernameMappedProp.substring( 0, _sUsernameMappedProp.length() -1 );
        }
    }
    else
    {
        _sUsernameMappedProp = "cn";
    }
  }


  public String getDomainName()
  {
      return _sDomainName;
  }

  /**
   * Returns true when any setting this listener was built with no longer matches the current
   * configuration, or when the domain's listener is disabled or the domain is no longer external.
   * A listener built from the domain's own server settings is compared with those settings, any
   * other with the global config.
   */
  public boolean shoudIRestart()
		  throws DirectoryException
  {
      // Reassigns the shared field, so this check also refreshes the configuration that run reads
      // for object classes.
      _dcLdap = DirectoryConfigLDAP.getConfig();
      // Agent and SSL settings are compared only for global-mode listeners; a per-domain listener
      // is covered by comparing its raw server XML further down.
      if( _sDomainLdapXML == null )
      {
          if( !java.util.Objects.equals( _sAgentDn, _dcLdap.getAgentDn() ) )
              return true;
          if( !java.util.Objects.equals( _sAgentPassword, _dcLdap.getAgentPassword() ) )
              return true;
          if( _iAgentType != _dcLdap.getAgentType() )
              return true;
          if( _bEnableSSL != _dcLdap.getEnableSsl() )
              return true;
      }
      // Throws NullPointerException if the stored auth level is null.
      if( !_authLevel.equals( _dcLdap.getAuthLevel() ) )
          return true;


      // Filled inside the try; if the table lookup throws, it stays empty.
      ArrayList alExtDomain = new ArrayList();
      DomainTableImpl dt = null;
      try
      {
          dt = new DomainTableImpl();
          // listener removed or disabled
          if( !dt.isEnableListener( _sDomainName ) )
          {
              return true;
          }
          // the domain's own server settings changed
          if( _sDomainLdapXML != null && !_sDomainLdapXML.equals( dt.getLdapServer( _sDomainName ) ) )
          {
              return true;
          }

          //check current domain is still an external domain
          String[] extDomain = dt.listDomainsExternal();
          for( int i = 0; i < extDomain.length; i++ )
          {
              alExtDomain.add( extDomain[i] );
          }
      }
      catch( Exception e )
      {
          // ignore; the domain then counts as not external
      }
      finally
      {
          if( dt != null )
              dt.close() ;
      }

      // not external domain
      if( !alExtDomain.contains( _sDomainName ) )
      {
          return true;
      }


      // Search scope and search base are rechecked because run uses them for every search.
      if( _iSearchScope != _duLdap.getDomainSearchScope( _sDomainName ) )
          return true;
      if( !_sSearchBase.equals( _duLdap.getNamespace( _sDomainName ).toString() ) )
          return true;


      // Repeats the constructor's derivation step for step; if the two ever differ, every check
      // reports a change and the listener restarts each time.
      Hashtable hGlobalPropertyUserMap = _dcLdap.getGlobalPropertyMapUsers();
      String[] saRow = null;
      String sUsernameMappedProp = "";

      if( hGlobalPropertyUserMap != null )
      {
          saRow = (String[])hGlobalPropertyUserMap.get("username");
      }

      sUsernameMappedProp = saRow != null ? saRow[0] : _dcLdap.getRdnKey();
      if( sUsernameMappedProp != null && sUsernameMappedProp.length() > 0 )
      {
    	  sUsernameMappedProp = sUsernameMappedProp.trim();
          if( sUsernameMappedProp.endsWith( "=" ) )
          {
        	  sUsernameMappedProp = sUsernameMappedProp.substring( 0, sUsernameMappedProp.length() -1 );
          }
      }
      else
      {
    	  sUsernameMappedProp = "cn";
      }
      if( !sUsernameMappedProp.equals( _sUsernameMappedProp ) )
      {
          return true;
      }

      return false;
  }

  /**
   * Throttles synchronization per DN. The first event for a DN always passes and records the time;
   * a later one passes only when strictly more than syncAfterThisLong ms have elapsed. With a last
   * sync at 10000, an event at 11000 is skipped and one at 11001 passes. Only accepted events
   * refresh the stamp, so events at 0, 300, 600, 900 and 1200 ms let through the first and the
   * last.
   */
  private boolean shouldISync(String dn)
  {
      long currentTime    = System.currentTimeMillis();
      Long lastSyncTicTime = (Long)synchronizedMap.get(dn);
      if( lastSyncTicTime == null )
      {
          // not synced yet
          synchronizedMap.put( dn, new Long(currentTime) );
          return true;
      }

      // If over 1 sec since last sync for this user, go ahead.
      if( (lastSyncTicTime.longValue() + syncAfterThisLong) < currentTime )
      {
          // refresh timestamp
          synchronizedMap.put( dn, new Long( currentTime ));
          return true;
      }

      return false;
  }

  /**
   * Returns 0 when a context is open (reused or newly made). Otherwise it returns 1 for
   * authentication failure, 2 for name not found, 3 for a communication error, 4 for another
   * naming error, 5 when agent binding lacks a DN or password, and 256 for an unexpected error or
   * an empty URL list.
   */
  private final int createServerContext(boolean bSetAgentPrincipal, boolean bResetContext)
  {
      String LOG_HEADER = "ADNotification createServerContext: "; //$NON-NLS-1$
      int iResult = 256;
      // Neither flag set and a context exists: the current context is reused untouched.
      if(!bResetContext && !bSetAgentPrincipal && _lcContext != null)
      {
          return 0;
      }
      try
      {
          // On reset the old context is closed first; if closing fails, the reference is dropped
          // anyway so a new one is built.
          if(bResetContext && _lcContext != null)
          {
              _lcContext.close();
              _lcContext = null;
          }
      }
      catch(NamingException ne)
      {
          _lcContext = null;

      }

      // Set up the environment for creating the initial context
      _hEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      _hEnv.put("java.naming.ldap.attributes.binary", "objectGUID");                   //$NON-NLS-1$ //$NON-NLS-2$

      //Add SSL stuff
      if(_bEnableSSL)
      {
          _hEnv.put(Context.SECURITY_PROTOCOL, "ssl"); //$NON-NLS-1$
      }

      // Login as System Agent
      if(bSetAgentPrincipal)
      {
          //Cleanup principal and credentials
          if(_lcContext != null)
          {
              try
              {
                  _lcContext.removeFromEnvironment(Context.SECURITY_PRINCIPAL);
                  _lcContext.removeFromEnvironment(Context.SECURITY_CREDENTIALS);
              }
              catch(NamingException ne)
              {
                  // should not happen - swallow this one.
                  _dscLog.debug(LOG_HEADER + "WARNING: was unable to remove principal and credentials from context");
              }
          }

          if(_iAgentType == 1 )
          {
              if(_sAgentDn == null || _sAgentPassword == null)
              {
                  _dscLog.error(LOG_HEADER + "ERROR: System agent mode is Agent and no Agent data is available"); //$NON-NLS-1$
                  // Fails before any URL is tried, so no connection is attempted with half of the
                  // agent credentials.
                  return 5;
              }
              _dscLog.debug(LOG_HEADER + "INFO: Using Agent as System Agent");    //$NON-NLS-1$
              _hEnv.put(Context.SECURITY_PRINCIPAL, _sAgentDn);
              _hEnv.put(Context.SECURITY_CREDENTIALS, _sAgentPassword);
          }
          else
          {
              _dscLog.debug(LOG_HEADER + "INFO: Using Anonymous as System Agent");  //$NON-NLS-1$
          }
      }
      int iIndex = 0;
      String sLdapUrl = null;
      // try the next URL only on communication or unexpected errors
      while(iIndex < _saLdapUrls.length)
      {
          try
          {
              // The index advances before connecting, so a failure on this URL moves the next pass
              // to the following one.
              sLdapUrl = _saLdapUrls[iIndex++];

              _dscLog.debug(LOG_HEADER + "INFO: Context Principal: " + _hEnv.get(Context.SECURITY_PRINCIPAL) );    //$NON-NLS-1$
              _dscLog.debug(LOG_HEADER + "INFO: Connection URL: " + sLdapUrl );    //$NON-NLS-1$
              _hEnv.put(Context.PROVIDER_URL, sLdapUrl);
              // The new context replaces the shared one, and the name parser is taken from it; the
              // provider URL left in _hEnv is the one that succeeded.
              _lcContext = new InitialLdapContext( _hEnv, null );
              _nameParser = _lcContext.getNameParser("");                             //$NON-NLS-1$
              if(_lcContext != null)
              {
                  return 0;
              }
          }
          catch (AuthenticationException ae)
          {
              _dscLog.error(LOG_HEADER + "ERROR: AuthenticationException while creating a server context. REASON: " + ae.getMessage() ); 	//$NON-NLS-1$
              iResult = 1;
              break;
          }
          catch (NameNotFoundException nnfe)
          {
              _dscLog.error(LOG_HEADER + "ERROR: NameNotFoundException while creating a server context. REASON: " + nnfe.getMessage() );    //$NON-NLS-1$
              iResult = 2;
              break;
          }
          catch (CommunicationException ce)
          {
              _dscLog.error(LOG_HEADER + "ERROR: CommunicationException while creating a server context. REASON: " + ce.getMessage() );   //$NON-NLS-1$
              Throwable root = ce.getRootCause();
              // The root cause may be null.
              _dscLog.debug(LOG_HEADER + "INFO: Root cause: " + (root != null ? root.getMessage() : null) );    //$NON-NLS-1$
              iResult = 3;
          }
          catch (NamingException ne)
          {
              _dscLog.error(LOG_HEADER + "ERROR: NamingException while creating a server context. REASON: " + ne.getMessage() ); 	 //$NON-NLS-1$
              iResult = 4;
              break;
          }
          catch (Exception e)
          {
              _dscLog.error(LOG_HEADER + "ERROR: Exception while creating a server context. REASON: " + e.getMessage() );  //$NON-NLS-1$
              iResult = 256;
          }
      }

      return iResult;
  }

  /**
   * Reports the value last set by run or close: 0, 1 or 2.
   */
  public int getStatus()
  {
	  return _iListenerStatus;
  }

  /**
   * A failure to close is only logged, so callers can drop the reference afterwards either way.
   */
  private static void closeDirContext(DirContext ctx)
  {
      if( ctx != null )
      {
          try
          {
              ctx.close();
          }
          catch( NamingException ne )
          {
              _dscLog.debug("ADNotification: unable to close directory context: " + ne.getMessage());
          }
      }
  }

  public boolean getIsProcessing()
  {
	  return isProcessing;
  }
  //---------------------------------------------------------------------
  public void run()
  {
      // A second plain context built from the same environment serves the GUID lookups. Request
      // controls set on _lcContext apply to its own later operations, so keeping the lookups on a
      // separate context keeps the notification control out of them.
      DirContext dirCtx             = null;
      NamingEnumeration answer      = null;
      String LOG_HEADER = "ADNotification run: "; //$NON-NLS-1$

      int eventType  = EVENT_INVALID;

      // Last DN, GUID filter and time recorded for a change or rename; they carry over between
      // results to detect a rename reported as two events in quick succession.
      long lastEventTimeStamp = 0;
      String lastEventDN = "";
      String lastEventGUID = "";

      // Details of the rename just detected; they are cleared after each rename is handled.
      String strRenameOldRDN = "";
      String strRenameNewRDN = "";
      String strRenameNewName = "";

      SearchControls guidSearchCtls = null;
      // Matches every object under the search base; the object class is filtered later in the
      // loop.
      String searchFilter = "(objectClass=*)";


      // The stop flag is checked only here, between connections. A stop request while blocked on a
      // result takes effect once the search ends with an exception.
      while( !_bStopRequested )
      {
	      _dscLog.debug(LOG_HEADER + "Start Connection establishing.");
	      try
	      {
	         //reconnect
	        if( createServerContext( true, true ) != 0 )
	        {
	            _dscLog.error(LOG_HEADER + "Connection not open.");

	            _iListenerStatus = 1;

	            try
				{
					Thread.sleep( connRetryInterval );
				}
				catch( InterruptedException e )
				{
					// An interrupt during the retry pause ends the thread instead of retrying.
					break;
				}
	            continue;
	        }

	        // The previous lookup context is closed before a new one is built from the environment
	        // that just connected successfully.
	        closeDirContext( dirCtx );
	        dirCtx = new InitialDirContext(_hEnv);

	        //Initialize a search control for GUID search only
		    guidSearchCtls = new SearchControls();
		    // GUID lookups fetch only the user-name attribute, which supplies the new name on a
		    // rename.
		    guidSearchCtls.setReturningAttributes( new String[]{_sUsernameMappedProp} );
		    guidSearchCtls.setSearchScope( _iSearchScope );

		    //we are listening now
	        _iListenerStatus = 2;

		    SearchControls searchCtls = null;

	        // Initialize a search control
	        searchCtls = new SearchControls();
	        // These attributes are exactly the ones the classification below reads: deletion flag,
	        // timestamps, GUID, class and user name.
	        String[] returnedAtts = { "objectClass", _sUsernameMappedProp, "isDeleted", "objectGUID", "whenCreated", "whenChanged"  } ;
	        searchCtls.setReturningAttributes(returnedAtts);
	        searchCtls.setSearchScope( _iSearchScope );
	        // A time limit of 0 means the search may wait indefinitely.
	        searchCtls.setTimeLimit( 0 );

	        // Request change notifications
	        Control[] rqstCtls = new Control[] { new NotifyControl() };

	        // Controls set on the context apply to the search issued next.
	        _lcContext.setRequestControls( rqstCtls );

	        //find AD changes
	        answer = _lcContext.search( _sSearchBase, searchFilter, searchCtls );

	        // Left only by an exception, which the NamingException handler below turns into a
	        // reconnect.
	        while( true )
	        {
	            _dscLog.debug("ADNotification waiting for changes...");

	            isProcessing = false;
	            // This call will give us the results.  It will block until there are results.
                SearchResult sr = (SearchResult) answer.next( );
                isProcessing = true;

                // The name is relative to the search base; later steps append "," plus the base
                // when a full DN is needed.
                String srDN = sr.getName();
                _dscLog.debug("Receive event from:"+srDN + " toStr=" + sr.toString());

                Attributes attrs = sr.getAttributes();

                // Only the first isDeleted value is used; a read error counts as not deleted.
                Attribute isDeletedAttr = attrs.get( "isDeleted" );
                String isDeletedStr = "";
                if( isDeletedAttr!=null )
                {
                    NamingEnumeration isDeletedEnum = isDeletedAttr.getAll();
                    try
                    {
                        if( isDeletedEnum.hasMore() )
                        {
                            isDeletedStr = isDeletedEnum.next().toString();
                        }
                    }
                    catch (Exception ex)
                    {
                        isDeletedStr = "";
                    }
                }

                // step 1 : check event type by isDeleted, whenCreated, whenChanged
                if(isDeletedStr.equalsIgnoreCase("TRUE"))
                {
                    _dscLog.debug("EVENT=The AD object is deleted!");
                    eventType = EVENT_DELETE;

                    // For a deleted object, take the DN from the text of the search result.
                    String pURL = (String) _hEnv.get( "java.naming.provider.url" );
                    int idxP1 = pURL.lastIndexOf( ":" );
                    String lastPartURL = pURL.substring( idxP1 );

                    String startKey = "";
                    if( lastPartURL.endsWith("/") )
                    {
                        startKey = lastPartURL;
                    }
                    else
                    {
                        startKey = lastPartURL+"/";
                    }
                    String endKey = "%5c";

                    String ldapEvent = sr.toString();

                    //find DN of deleted object
                    int startIndex1 = ldapEvent.indexOf( startKey );
                    int endIndex1 = ldapEvent.indexOf( endKey );
                    String trueDN = null;
                    if( startIndex1>=0 && endIndex1>=0 && endIndex1> startIndex1+ startKey.length() )
                    {
                        trueDN = ldapEvent.substring( startIndex1+ startKey.length(), endIndex1 );
                    }

                    if(trueDN != null && trueDN.length() > 1)
                        srDN = trueDN;

                    _dscLog.debug("Deleted AD object infor is "+ ldapEvent + " trueDN is " +trueDN);

                }
                else
                {
                    // The defaults "0" and "1" differ on purpose, so missing timestamps never
                    // compare equal and never count as an add.
                    Attribute createdAttr = attrs.get( "whenCreated" );
                    String createdTS = "0";
                    if( createdAttr!=null )
                    {
                        NamingEnumeration createdEnum = createdAttr.getAll();
                        try
                        {
                            if( createdEnum.hasMore() )
                            {
                                createdTS = createdEnum.next().toString();
                            }
                        }
                        catch (Exception ex)
                        {
                            createdTS = "0";
                        }
                    }

                    Attribute changedAttr = attrs.get( "whenChanged" );
                    String changedTS = "1";
                    if( changedAttr!=null )
                    {
                        NamingEnumeration changedEnum = changedAttr.getAll();
                        try
                        {
                            if( changedEnum.hasMore() )
                            {
                                changedTS = changedEnum.next().toString();
                            }
                        }
                        catch (Exception ex)
                        {
                            changedTS = "1";
                        }
                    }

                    // Identical creation and modification timestamps mean the object has not been
                    // modified since creation, so the event counts as an add.
                    if( changedTS.equals(createdTS) )
                    {
                        _dscLog.debug("EVENT=The AD object is new Added!");
                        eventType = EVENT_ADD;
                    }
                    else
                    {
                        //Through objectGUID, it is possible to distinguish between change and rename event in AD:
                        //the DN found for the GUID is compared with the event DN and with the last event.
                        Attribute guidAttr = attrs.get( "objectGUID" );
                        String guidFilter = "";
                        NamingEnumeration guidEnum = guidAttr.getAll();
                        if (guidEnum.hasMore())
                        {
                            // Each GUID byte becomes a backslash and two lowercase hex digits, the
                            // escaped form an LDAP filter needs for binary values. Bytes 0x0A and
                            // 0xF3 give "\0a\f3"; the & 0xFF keeps negative bytes from producing
                            // "ff…" prefixes.
                            byte[] asBytes = (byte[]) guidEnum.next();
                            for (int i = 0; i < asBytes.length; i++)
                            {
                                byte asByte = asBytes[i];
                                String tmp = Integer.toString(asByte, 16);
                                String hexString=Integer.toHexString(asBytes[i] & 0xFF);
                                if(hexString.length() == 1)
                                {
                                    hexString = "0" + hexString;
                                }
                                guidFilter += "\\" + hexString;
                            }

                            // Initialize a search filter
                            String myFilter = "(objectGUID=" + guidFilter +")" ;

                            // Use GUID to retrieve DN
                            NamingEnumeration names = dirCtx.search(_sSearchBase, myFilter, guidSearchCtls);
                            String dnFromGUID = "";
                            String newName = "";
                            // If the lookup returns several entries, the last one wins; with none,
                            // dnFromGUID stays "" and newName stays "".
                            while(names.hasMoreElements())
                            {
                                SearchResult result = (SearchResult)names.nextElement();
                                dnFromGUID = result.getName();
                                Attribute newNameAttr = result.getAttributes().get( _sUsernameMappedProp );
                                if( newNameAttr!=null )
                                {
                                    NamingEnumeration newNameEnum = newNameAttr.getAll();
                                    try
                                    {
                                        if( newNameEnum.hasMore() )
                                        {
                                            newName = newNameEnum.next().toString();
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                    }
                                }
                            }

                            //If the GUID is the same and the DN is the same, it is a change
                            //if the GUID is the same yet DN is different, it is rename!
                            if(dnFromGUID.equals(srDN))
                            {
                                if(lastEventGUID.equals(guidFilter) && System.currentTimeMillis()-lastEventTimeStamp < 1000 && !lastEventDN.equals(srDN))
                                {
                                    _dscLog.debug("EVENT=Object is renamed! from " + lastEventDN + " to " +  srDN + " new name is " + newName);
                                    eventType = EVENT_RENAME;
                                    strRenameOldRDN = lastEventDN + "," + _sSearchBase;
                                    strRenameNewRDN = srDN + "," + _sSearchBase;
                                    strRenameNewName = newName;
                                }
                                else
                                {
                                    _dscLog.debug("EVENT=Object is updated!");
                                    eventType = EVENT_CHANGE;
                                }
                                lastEventTimeStamp = System.currentTimeMillis();
                                lastEventDN = srDN;
                                lastEventGUID = guidFilter;
                            }
                            else
                            {
                                //no object found for the GUID
                                if( dnFromGUID.equals(""))
                                {
                                    _dscLog.debug("EVENT=Assume Object is updated!");
                                    eventType = EVENT_CHANGE;
                                    lastEventDN = srDN;
                                }
                                else
                                {
                                    // The object already sits under another DN, so this event is a
                                    // rename from the reported DN to the current one. Recording
                                    // the new DN as the last DN makes an immediate follow-up event
                                    // at that DN count as a change, not a second rename.
                                    _dscLog.debug("EVENT=Object is renamed from " + srDN + " to " +  dnFromGUID + " new name is" + newName);
                                    eventType = EVENT_RENAME;
                                    lastEventDN = dnFromGUID;
                                    strRenameOldRDN = srDN + "," + _sSearchBase;
                                    strRenameNewRDN = dnFromGUID + "," + _sSearchBase;
                                    strRenameNewName = newName;
                                }
                                lastEventTimeStamp = System.currentTimeMillis();
                                lastEventGUID = guidFilter;
                            }
                        }
                    }
                 }

                // step 2 : process event
                Attribute objClsAttr = attrs.get( "objectClass" );
                ArrayList alObjCls = new ArrayList();
                NamingEnumeration objClsEnum = objClsAttr.getAll();
                while( objClsEnum.hasMore() )
                {
                    alObjCls.add((objClsEnum.next().toString()).toLowerCase());
                }

                if( alObjCls.contains(_dcLdap.getUserObjectClass().toLowerCase()))
                {
                    // To prevent multiple synchronize actions for the same user simultaneously,
                    // a user is synchronized only:
                    //  1. If the user does not exist in the list yet.
                    //  2. If more than syncAfterThisLong has passed since the last sync.
                    if( shouldISync( srDN ) )
                    {
                        // Factor out user name
                        Attribute usernameAttr = attrs.get( _sUsernameMappedProp );
                        NamingEnumeration usernameEnum = usernameAttr != null ? usernameAttr.getAll() : null;
                        String username = "";
                        if( usernameEnum != null && usernameEnum.hasMore() )
                        {
                            username = DirectoryServerLDAPImpl.getPureUsername(usernameEnum.next().toString());
                        }

                        // The throttle stamp is already recorded at this point, so a repeat event
                        // for this DN within the next second is also skipped.
                        if( username==null || username.length()<=0 )
                        {
                            _dscLog.warn("Username is empty during synchronize user " + srDN);
                            continue;
                        }
                        try
                        {
                            // Each synchronization uses a fresh service object closed in finally,
                            // and failures are only logged, so one bad event does not stop the
                            // listener.
                            switch(eventType)
                            {
                            case EVENT_DELETE:
                            case EVENT_ADD:
                            case EVENT_CHANGE:
                                DirectoryServerLDAPImpl directoryServer = null;
                                try
                                {
                                    // for all update sync
                                    directoryServer = new DirectoryServerLDAPImpl();
                                    _dscLog.debug("5 sync user domain="+ _sDomainName + " uname="+username + " isDel="+isDeletedStr.equalsIgnoreCase("TRUE"));

                                    directoryServer.synchronizeUserForListener( _sDomainName, username, isDeletedStr.equalsIgnoreCase("TRUE") ? 0 : 2 );
                                }
                                catch( Exception du1 )
                                {
                                    _dscLog.error("Met exception during synchronize user " + srDN + ". DU1 Exception:" + du1.getMessage() );
                                }
                                finally
                                {
                                    if (directoryServer!=null)
                                    {
                                        directoryServer.close();
                                    }
                                }

                                break;
                            case EVENT_RENAME:
                                // User renames pass the old full DN and the new name value;
                                // strRenameNewRDN is not used for users.
                                RdnSequence oldRdn = new RdnSequence(strRenameOldRDN);
                                DirectoryServiceAdminLDAPImpl adm_directoryServer = null;
                                try
                                {
                                    adm_directoryServer = new DirectoryServiceAdminLDAPImpl();
                                    _dscLog.debug("6 rename user domain="+ _sDomainName + " oldRdn="+oldRdn.toString()
                                    		+ " strRenameNewName="+strRenameNewName+ " searchBase="+_sSearchBase);
                                    adm_directoryServer.changeUserDistinguishedName( _sDomainName, oldRdn, strRenameNewName, _sSearchBase );
                                }
                                catch( Exception du2 )
                                {
                                    _dscLog.error("Met exception during synchronize user " + srDN + ". DU2 Exception:"+ du2.getMessage() );
                                }
                                finally
                                {
                                    if (adm_directoryServer!=null)
                                        adm_directoryServer.close();

                                    // Cleared so the rename fields hold values only for the rename
                                    // that was just detected.
                                    strRenameOldRDN = "";
                                    strRenameNewRDN = "";
                                    strRenameNewName = "";
                                }
                                break;
                            }
                        }
                        catch( Exception de )
                        {
                            _dscLog.error("Met exception during synchronize user " + srDN + ". Exception:"+ de.getMessage() );
                        }

                    }//shouldISync(srDN)
                    else
                    {
                        _dscLog.debug("Too close to last sync. No need synchronize user " + srDN);
                    }
                }
                else
                {
                    if( alObjCls.contains(_dcLdap.getStaticGroupObjectClass().toLowerCase()))
                    {
                        // To prevent multiple synchronize actions for the same group simultaneously,
                        // a group is synchronized only:
                        //  1. If the group does not exist in the list yet.
                        //  2. If more than syncAfterThisLong has passed since the last sync.
                        if( shouldISync( srDN ) )
                        {
                            // Factor out group Name
                            String groupDN = srDN + "," + _sSearchBase;

                            RdnSequence gropuRdn = new RdnSequence(groupDN);

                            try
                            {
                                // Only delete, change and rename have cases here; an add event for
                                // a group matches none and does nothing.
                                switch(eventType)
                                {
                                case EVENT_DELETE:
                                case EVENT_CHANGE:
                                    DirectoryServerLDAPImpl directoryServer = null;
                                    try
                                    {
                                        // for all update sync
                                        directoryServer = new DirectoryServerLDAPImpl();
                                        _dscLog.debug("7 sync grp gropuRdn="+gropuRdn.toString());
                                        directoryServer.synchronizeGroup( gropuRdn, false, false );
                                    }
                                    catch (Exception dg1)
                                    {
                                        _dscLog.error("Met exception during synchronize group " + srDN + ". DG1 Exception:" + dg1.getMessage() );
                                    }
                                    finally
                                    {
                                        if (directoryServer!=null)
                                            directoryServer.close();
                                    }

                                    break;
                                case EVENT_RENAME:
                                    RdnSequence oldGroupRdn = new RdnSequence(strRenameOldRDN);
                                    RdnSequence newGroupRdn = new RdnSequence(strRenameNewRDN);
                                    DirectoryServiceAdminLDAPImpl adm_directoryServer = null;
                                    try
                                    {
                                        adm_directoryServer = new DirectoryServiceAdminLDAPImpl();
                                        _dscLog.debug("8 rename grp domain="+ _sDomainName + " oldRdn="+oldGroupRdn.toString() +" newGroupRdn="+newGroupRdn.toString()+ " searchBase="+_sSearchBase);
                                        adm_directoryServer.changeGroupDistinguishedName( _sDomainName, oldGroupRdn, newGroupRdn );
                                    }
                                    catch (Exception dg2)
                                    {
                                        _dscLog.error("Met exception during synchronize group " + srDN + ". DG2 Exception:" + dg2.getMessage() );
                                    }
                                    finally
                                    {
                                        if (adm_directoryServer!=null)
                                            adm_directoryServer.close();

                                        strRenameOldRDN = "";
                                        strRenameNewRDN = "";
                                        strRenameNewName = "";
                                    }
                                    break;
                                }
                            }
                            catch( Exception de )
                            {
                                _dscLog.error("Met exception during synchronize group " + srDN + ". Exception:" + de.getMessage() );
                            }

                        }//shouldISync(srDN)
                        else
                        {
                            _dscLog.debug("Too close to last sync. No need synchronize group " + srDN);
                        }
                    }
                    else
                    {
                        _dscLog.debug( "The LDAP object is neither user nor group, skip it " + srDN );
                    }
                }//isgroup
	        }//while find results
      	}//try to search
		catch (NamingException e)
		{
			String errMsg = e.getMessage() ;
			//normal stopping
			if( !errMsg.contains( "cancel" ) )
			{
				_dscLog.error("LDAP ADNotification failure for domain "+_sDomainName + " Exception= " + errMsg );
	        }

			isProcessing = false;

			try
			{
				Thread.sleep( connRetryInterval );
			}
			catch( InterruptedException e1 )
			{
				break;
			}
			continue;
		}
      }//while reconnect
      // Only the lookup context is closed on exit; the notification context is closed by close().
      closeDirContext( dirCtx );
   }//run

  //---------------------------------------------------------------------
  public void close()
  {
      String LOG_HEADER = "ADNotificationclose: "; //$NON-NLS-1$
      _dscLog.debug(LOG_HEADER + "ADNotification.Close() is called" );
      _bStopRequested = true;
      if(_lcContext != null)
      {
          try
          {
              _lcContext.close();
              _lcContext = null;

              _dscLog.debug("ADNotificationclose: INFO: Context closed"); //$NON-NLS-1$
          }
          catch (NamingException ne)
          {
              _dscLog.error("ADNotificationclose: ERROR: Exception while closing context. REASON: " + ne.getMessage() ); 	//$NON-NLS-1$
          }
      }
      if( _duLdap != null)
      {
    	  _duLdap.close();
      }

      // Status goes back to 0, the same value as before the first connect.
      _iListenerStatus = 0;
   }

  //---------------------------------------------------------------------
  protected void finalize()
  {
      String LOG_HEADER = "ADNotificationfinalize: "; //$NON-NLS-1$
      _dscLog.debug(LOG_HEADER + "ADNotification.finalize() is called" );
      close();
   }


}
