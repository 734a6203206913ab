/*
 * Keeps one domain's users and static groups in step with an LDAP server by registering a JNDI
 * naming listener on the domain's search base. The constructor snapshots the connection settings.
 * It takes the domain's own LDAP server XML from the domain table when that XML parses to a
 * non-empty map, and the global LDAP config otherwise. run() loops on this thread until
 * createServerContext connects and the listener registers, waiting between attempts. The inner
 * listener turns remove, rename and change events for user and static-group entries into
 * synchronization calls. shoudIRestart lets a caller compare the snapshot with the current
 * configuration, and close releases both contexts.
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
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Implements persistent search for a given domain
 */
public class PersistentSearch extends Thread implements DirectoryListener{
		/**
		 * Global LDAP config; shoudIRestart reloads it, so event handling reads the object classes
		 * from the most recent reload.
		 */
		private DirectoryConfigLDAP _dcLdap = null;
		private DirectoryUtilsLDAP _duLdap = null;
    private String _sAgentDn = null;                        // Agent DN
    private String _sAgentPassword = null;                  // Agent Password
		private String _sSearchBase = null;
		private String _sDomainName = null;
    private static DSLogger _dscLog = DSLogger.getInstance( "com.cymelia.docushare.directory" );
    static final String LOG_CLASS_NAME = "PersistentSearch";

		private LdapContext _lcContext                =   null;	// LdapContext
    private EventDirContext _eventContext         =   null; // EventDirContext for persistent search
		private DSLDAPEventListener _listener         =   null;	// Internal class for receiving object change events
    /**
     * Environment reused by every createServerContext call; entries put on an earlier call stay in
     * place unless they are overwritten.
     */
    private Hashtable _hEnv                       =   new Hashtable(); // JNDI context environment
    private NameParser _nameParser                =   null;	// Parser for converting string to JNDI Name
    /**
     * 1 means bind with _sAgentDn and _sAgentPassword; any other value binds anonymously in
     * createServerContext.
     */
    private int _iAgentType                       =   0; // System agent mode
    private String[] _saLdapUrls                  =   null; // URL for init context
    private String _authLevel											=		null;
    private boolean _bEnableSSL                   =   false;
		private boolean _bDisableEncryption           =   false;	// Switch used to disable encryption
		/**
		 * Scope for the listener's search controls; the constructor replaces this default with the
		 * domain's own scope.
		 */
		private int _iSearchScope											= 	SearchControls.ONELEVEL_SCOPE;
		/**
		 * 0 after close, 1 when the last connect attempt failed, 2 once a context exists and
		 * listener registration begins.
		 */
		private int _iListenerStatus											=		0;
		private String _sUsernameMappedProp						=   null; 
		/**
		 * Milliseconds run() waits after a failed connect before it tries again.
		 */
		private long connRetryInterval									=		10000;
		/**
		 * Stays null when the global config is used, which is how shoudIRestart chooses which
		 * settings to compare.
		 */
		private String _sDomainLdapXML                =   null; // Domain specific LDAP server config in use

		/**
		 * Snapshots every setting the connection and listener need; it throws DirectoryException
		 * only when the license check fails with a DSException other than an invalid license.
		 */
		public PersistentSearch(String domain_name) throws DirectoryException {
			_dcLdap = DirectoryConfigLDAP.getConfig();
      _duLdap = new DirectoryUtilsLDAP();
			boolean useGlobalConfig = true;
			
			try {
        // Encryption is disabled when license feature 81 is present
	      BackendServerImpl backendServer = BackendServerImpl.getInstance();
				_bDisableEncryption = backendServer.isLicensed(81L);
			} catch ( DSInvalidLicenseException dsile ){
				// An invalid license leaves encryption enabled instead of failing construction.
				_bDisableEncryption = false;
			} catch ( DSException dse ){
	      throw new DirectoryException(1713, dse );
      }

			try {
        DomainTableImpl dti = new DomainTableImpl();
        // The domain's own server settings as XML; null or empty keeps the global config.
        String ldapXML = dti.getLdapServer(domain_name);
        if (ldapXML != null && ldapXML.length() > 0) {
          _dscLog.debug("ldapConfig length=" + ldapXML.length());
          HashMap ldapHM = DirectoryUtilsLDAP.parseLdapServer(ldapXML);
          _dscLog.debug("ldapHM keys=" + (ldapHM != null ? ldapHM.keySet() : null));
          if (ldapHM != null && ldapHM.size() > 0) {
						// A non-empty parsed map switches this instance to per-domain settings and
						// records the XML for later comparison.
						useGlobalConfig = false;
						_sDomainLdapXML = ldapXML;
            _dscLog.debug("ldapHM.size=" + ldapHM.size());
            if (_dscLog.isDebugEnabled()) {
              for (Iterator it = ldapHM.keySet().iterator(); it.hasNext();) {
                String key = (String)it.next();
                // The agent password value is masked so it never reaches the debug log.
                String val = "agentpassword".equals(key) ? "********" : (String)ldapHM.get(key);
                _dscLog.debug("ldapHM  key=" + key + " val=" + val);
              }
            }
            String sslValue = "no";
            if (ldapHM.containsKey("ssl")) {
            	// Compared in lower case, so "Yes", "TRUE" and "yes" all enable SSL; any other
            	// value or a missing key leaves it off.
            	sslValue = ((String) ldapHM.get("ssl")).toLowerCase();
            }
            if (sslValue.equals("true") || sslValue.equals("yes")) {
            	_bEnableSSL = true;
            }
            // Port precedence: a nonzero domain port, else the global SSL port when SSL is on,
            // else the global port.
            int portValue = _dcLdap.getPort();
            if (_bEnableSSL) {
            	portValue = _dcLdap.getSslPort();
            }

            String sPortValue = "";
            int iDomainPort = 0;
            if (ldapHM.containsKey("port")) {
            	sPortValue  = (String) ldapHM.get("port");
            	if (sPortValue  != null) {
            		sPortValue = sPortValue.trim();
            		if (sPortValue.length() > 0) {
            			// Try to convert the port setting to int
            			try {
										// A value such as " 636 " is trimmed and parsed to 636;
										// "abc" fails and leaves 0, so the global port chosen
										// above is kept.
										iDomainPort = Integer.parseInt(sPortValue);
            			} catch (Exception e) {
            				iDomainPort = 0;
   		        			}
            		}
            	}
            }
            if (iDomainPort != 0) {
               portValue = iDomainPort;
            }

            // Blank or missing domain hosts fall back to the global host list.
            String sHostsValue = _dcLdap.getHosts();
            String sTmpHosts = "";
            if (ldapHM.containsKey("hosts")) {
            	sTmpHosts = (String) ldapHM.get("hosts");
              if (sTmpHosts != null) {
                sTmpHosts = sTmpHosts.trim();
              }
            }
            if (sTmpHosts != null && sTmpHosts.length() > 0) {
              sHostsValue = sTmpHosts;
            }

            // Unlike the global path below, this overload is given the chosen port and hosts
            // explicitly.
            _saLdapUrls = _duLdap.getLdapUrls(_bEnableSSL, _bDisableEncryption, portValue, sHostsValue);

            String sTmpAgentDNValue = "";
            if (ldapHM.containsKey("agentdn")) {
            	sTmpAgentDNValue =  (String) ldapHM.get("agentdn");
            	if (sTmpAgentDNValue != null) {
            		sTmpAgentDNValue = sTmpAgentDNValue.trim();
            	}
            }
            // A non-blank DN or password from the domain switches to agent binding, and each
            // replaces only its own field; the other keeps null unless it is set here too.
            if (sTmpAgentDNValue != null && sTmpAgentDNValue.length() > 0) {
              _sAgentDn = sTmpAgentDNValue;
              _iAgentType = 1;
            }

            String sTmpAgentPassValue = "";
            if (ldapHM.containsKey("agentpassword")) {
            	sTmpAgentPassValue =  (String) ldapHM.get("agentpassword");
            	if (sTmpAgentPassValue != null) {
            		sTmpAgentPassValue = sTmpAgentPassValue.trim();
            	}
            }
            if (sTmpAgentPassValue != null && sTmpAgentPassValue.length() > 0) {
              _sAgentPassword = sTmpAgentPassValue;
              _iAgentType = 1;
            }
          }
        }
			} catch (Exception e) {
      	// Any failure while reading or parsing falls back to the global config; the block below
      	// overwrites the SSL, URL and agent fields that may have been partly set.
      	useGlobalConfig = true;
  			_dscLog.error("PersistentSearch: Get ldap config for domain " + domain_name + " met exception:" + e.getMessage() + ". Continue with default global config.");
			}

			// Build ldap connection parameters
			if (useGlobalConfig == true) {
				_sDomainLdapXML = null;
				_bEnableSSL = _dcLdap.getEnableSsl();
				_saLdapUrls = _duLdap.getLdapUrls(_bEnableSSL, _bDisableEncryption);
				_sAgentPassword = _dcLdap.getAgentPassword();
				_iAgentType = _dcLdap.getAgentType();
				_sAgentDn = _dcLdap.getAgentDn();
			}
			// The auth level always comes from the global config, even for per-domain servers.
			_authLevel = _dcLdap.getAuthLevel();

			// Get event namespace
			_sDomainName = domain_name;
			// Scope and base are read once here; shoudIRestart compares them with fresh values.
			_iSearchScope = _duLdap.getDomainSearchScope(domain_name);
			_sSearchBase = _duLdap.getNamespace(domain_name).toString();

	    // Username mapped property
	    Hashtable hGlobalPropertyUserMap = _dcLdap.getGlobalPropertyMapUsers();
	    String[] saRow = null;
	    if (hGlobalPropertyUserMap != null){
	    	saRow = (String[]) hGlobalPropertyUserMap.get("username");
	    }
	    // The first entry of the "username" row in the global user property map wins; otherwise
	    // the RDN key is used, e.g. "uid=" becomes "uid" below.
	    _sUsernameMappedProp = ( saRow != null ? saRow[0] : _dcLdap.getRdnKey() );
	    // Remove trailing "="
	    if ( _sUsernameMappedProp != null && _sUsernameMappedProp.length() > 0 ){
	    	_sUsernameMappedProp = _sUsernameMappedProp.trim();
	    	if ( _sUsernameMappedProp.endsWith( "=" ) ){
	    		_sUsernameMappedProp = _sUsernameMappedProp.substring( 0, _sUsernameMappedProp.length()-1 );
	    	}
	    } else {
	    	// Null or empty falls back to "uid"; a whitespace-only value passes the length check
	    	// and is trimmed to an empty string.
	    	_sUsernameMappedProp = "uid";
	    }
	  }
		
		/**
		 * Get domain name that this thread is listening to
		 * @return domain name string
		 */
		public String getDomainName(){
			return _sDomainName;
		}

		/**
		 * Check if LDAP configuration is changed
		 */	
		public boolean shoudIRestart() throws DirectoryException  {
		  // Returns true at the first setting that differs from the constructor's snapshot; the
		  // reloaded global config also becomes the one the listener reads from now on.
		  _dcLdap = DirectoryConfigLDAP.getConfig();
		  
		  // Global-config instances compare agent and SSL settings, while per-domain instances
		  // compare the stored XML text as a whole.
		  if (_sDomainLdapXML == null) {
		    if (java.util.Objects.equals(_sAgentDn, _dcLdap.getAgentDn()) == false)
		      return true;

		    if (java.util.Objects.equals(_sAgentPassword, _dcLdap.getAgentPassword()) == false)
		      return true;

		    if (_iAgentType != _dcLdap.getAgentType() )
		      return true;

		    if (_bEnableSSL != _dcLdap.getEnableSsl())
		      return true;
		  } else {
		    String sLdapXML = _sDomainLdapXML;
		    DomainTableImpl dti = null;
		    try {
		      dti = new DomainTableImpl();
		      // If reading the domain table fails, sLdapXML keeps the stored XML, so this check
		      // reports no change.
		      sLdapXML = dti.getLdapServer(_sDomainName);
		    } catch (Exception e) {
		    } finally {
		      if (dti != null) dti.close();
		    }
		    // A domain whose XML now reads as null differs from the stored non-null text and
		    // triggers a restart.
		    if (_sDomainLdapXML.equals(sLdapXML) == false)
		      return true;
		  }

		  if (_authLevel.equals(_dcLdap.getAuthLevel()) == false )
		    return true;

		  // If the domain table cannot be read, this list stays empty and the membership test
		  // below returns true.
		  ArrayList alExtDomain = new ArrayList();
		  try {
		    DomainTableImpl dt = new DomainTableImpl();
		    
		    // Check if eventListener was deleted
		    if (dt.isEnableListener(_sDomainName) == false)
		      return true;
		    
		    String[] extDomain = dt.listDomainsExternal();
		    for (int i = 0; i < extDomain.length; i++) {
		      alExtDomain.add(extDomain[i]);
		    }
		  } catch (Exception e) {}
		  // A domain no longer listed as external needs a restart.
		  if (alExtDomain.contains(_sDomainName) == false)
		    return true;
		  
		  if (_iSearchScope != _duLdap.getDomainSearchScope(_sDomainName) )
	      return true;

		  if (_sSearchBase.equals(_duLdap.getNamespace(_sDomainName).toString()) == false )
	      return true;

      // Username mapped property
      Hashtable hGlobalPropertyUserMap = _dcLdap.getGlobalPropertyMapUsers();
      String[] saRow = null;
      String sUsernameMappedProp = "";
      if (hGlobalPropertyUserMap != null){
        saRow = (String[]) hGlobalPropertyUserMap.get("username");
      }
      // Derived exactly as in the constructor so the two strings can be compared directly.
      sUsernameMappedProp = ( saRow != null ? saRow[0] : _dcLdap.getRdnKey() );
      // Remove trailing "="
      if ( sUsernameMappedProp != null && sUsernameMappedProp.length() > 0 ){
      	sUsernameMappedProp = sUsernameMappedProp.trim();
      	if ( sUsernameMappedProp.endsWith( "=" ) ){
      		sUsernameMappedProp = sUsernameMappedProp.substring( 0, sUsernameMappedProp.length()-1 );
      	}
      } else {
      	sUsernameMappedProp = "uid";
      }
      if ( sUsernameMappedProp.equals(_sUsernameMappedProp) == false ){
      	return true;
      }

		  return false;
		}

		/**
		 * Get the status of the listener
		 * @return listener status
		 */
		public int getStatus() {
			return _iListenerStatus;
		}
		
    /**
     * Create the server context
     *
     * @param bSetAgentPrincipal set the system agent credentials
     * @param bResetContext close and recreate an existing context
     * @return 0 on success, otherwise an error code
     */
    private final int createServerContext(boolean bSetAgentPrincipal, boolean bResetContext) {
			String LOG_HEADER = LOG_CLASS_NAME + " createServerContext: ";
			
			// 256 is returned when no URL is tried because the list is empty, or when the last URL
			// failed with an unexpected exception.
			int iResult = 256;

			// If these settings remain unchanged after startup, no need to ever create context
			if (bResetContext == false && bSetAgentPrincipal == false && _lcContext != null) {
        _dscLog.debug( LOG_HEADER + "INFO: Using existing context");
				return 0;
			}

			if (bResetContext) {
        _dscLog.debug( LOG_HEADER + "INFO: Resetting Context");
				try {
					if (_lcContext != null) {
            _lcContext.close();
            _lcContext = null;
					}
				} catch (NamingException ne) {
					// A failed close still drops the reference so that a new context is built.
					_lcContext = null;
				}
			}

	    _hEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
	    // Batch size 1 returns search results one at a time, and aliases are never dereferenced.
	    _hEnv.put(Context.BATCHSIZE, "1");
	    _hEnv.put("java.naming.ldap.derefAliases", "never");

	    if (_bEnableSSL) {
	      _hEnv.put(Context.SECURITY_PROTOCOL, "ssl");
	    }

	    if (bSetAgentPrincipal) {
        _dscLog.debug( LOG_HEADER + "INFO: Setting System Agent");
        // Matters only when a context survives, that is when bResetContext is false; on a reset
        // the context was already closed above.
        if (_lcContext != null) {
	        	try {
                _lcContext.removeFromEnvironment(Context.SECURITY_PRINCIPAL);
                _lcContext.removeFromEnvironment(Context.SECURITY_CREDENTIALS);
              } catch (NamingException ne) {
                _dscLog.debug( LOG_HEADER + "WARNING: was unable to remove principal and credentials from context");
              }
      	}

	      // Agent mode needs both DN and password; if either is missing, 5 is returned before any
	      // connection is tried.
	      if (_iAgentType == 1) {
	        if (_sAgentDn == null || _sAgentPassword == null) {
            _dscLog.error( LOG_HEADER + "ERROR: System agent mode is Agent and no Agent data is available");
	          return 5;
	        }
          if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug( LOG_HEADER + "INFO: Using Agent as System Agent");
          }
          _hEnv.put(Context.SECURITY_PRINCIPAL, _sAgentDn);
	        _hEnv.put(Context.SECURITY_CREDENTIALS, _sAgentPassword);
	      } else {
          if ( _dscLog.isDebugEnabled() ) {
            _dscLog.debug( LOG_HEADER + "INFO: Using Anonymous as System Agent");
          }
        }
	    }

      _dscLog.debug( LOG_HEADER + "INFO: Creating new server context");
	    int iIndex = 0;
			String sLdapUrl = null;

	    // Tries each URL in order. Communication failures and unexpected exceptions fall through
	    // to the next URL; authentication, name and other naming errors stop the loop at once.
	    // With two URLs where the first is unreachable, the first sets 3 and the second can still
	    // end with 0.
	    while (iIndex < _saLdapUrls.length) {
				try {
          sLdapUrl = _saLdapUrls[iIndex++];
          if ( _dscLog.isDebugEnabled() ) {
	          _dscLog.debug( LOG_HEADER + "INFO: Context Principal: " + _hEnv.get(Context.SECURITY_PRINCIPAL) );
	          _dscLog.debug( LOG_HEADER + "INFO: Connection URL: " + sLdapUrl);
          }
	        _hEnv.put(Context.PROVIDER_URL, sLdapUrl);
	        _lcContext = new InitialLdapContext(_hEnv, null);
          // The name parser is refreshed with each new context.
          _nameParser = _lcContext.getNameParser("");
          // A constructor either returns an object or throws, so reaching this line means the
          // connection succeeded.
          if (_lcContext != null) {
            iResult = 0;
            break;
          }
	      } catch (AuthenticationException ae) {
          _dscLog.error( LOG_HEADER + "ERROR: AuthenticationException while creating a server context. REASON: " + ae.getMessage());
          iResult = 1;
	        break;
	      } catch (NameNotFoundException nnfe) {
          _dscLog.error( LOG_HEADER + "ERROR: NameNotFoundException while creating a server context. REASON: " + nnfe.getMessage());
	        iResult = 2;
	        break;
	      } catch (CommunicationException ce) {
          _dscLog.error( LOG_HEADER + "ERROR: CommunicationException while creating a server context. REASON: " + ce.getMessage());
          Throwable root = ce.getRootCause();
          _dscLog.debug( LOG_HEADER + "INFO: Root cause: " + (root != null ? root.getMessage() : null));
	        iResult = 3;
	      } catch (NamingException ne) {
          _dscLog.error( LOG_HEADER + "ERROR: NamingException while creating a server context. REASON: " + ne.getMessage());
          iResult = 4;
	        break;
	      } catch (Exception e) {
          _dscLog.error( LOG_HEADER + "ERROR: Exception while creating a server context. REASON: " + e.getMessage());
          iResult = 256;
	      }
	    }
			
	    return iResult;
    }

		public void run() {
			String LOG_HEADER = LOG_CLASS_NAME + " run: ";
			
			// Loops until the listener registers. After a failed connect it sleeps
			// connRetryInterval, and continue jumps to the while test, skipping the fixed sleep at
			// the end. An interrupt only cuts the current sleep short; the loop keeps going.
			boolean addListenerSuccess = false;
			
			do {
				_dscLog.error( LOG_HEADER + "Start Connection establishing for PersistentSearch." );
			    
			    try {
			      // Passing true twice closes any previous context and binds again with the agent
			      // or anonymous credentials.
			      int iResult = createServerContext(true, true);
					
			      if ( iResult != 0 ) {
			    	  _dscLog.error( LOG_HEADER + "Connection not open." );
			        _iListenerStatus = 1;
					 
			    	  // Wait for 10 seconds and retry
					  try {
			    	  	Thread.sleep(connRetryInterval);
					  } catch (InterruptedException ie) {}
			    	  
			    	  continue;
			      }
			    
			   	  // Get the event context and register the listener
					_iListenerStatus = 2;
					// The listener is attached to a context rooted at the search base, so event
					// binding names are relative to _sSearchBase; the handlers append it to
					// rebuild full DNs.
					_eventContext = (EventDirContext)_lcContext.lookup(_sSearchBase);
			   	  _listener = new DSLDAPEventListener(_sDomainName);
			   	  SearchControls searchCtls = new SearchControls();
			   	  searchCtls.setSearchScope(_iSearchScope);
			   	  // Events carry only objectClass and the mapped username attribute, which are the
			   	  // only attributes the handlers read.
			   	  String[] returnedAtts = {"objectClass",_sUsernameMappedProp};
			   	  searchCtls.setReturningAttributes(returnedAtts);
			   	  
			   	  // Get persistent search filter from user and group object class in config
			   	  String userClassFilter = "(objectClass=" + _dcLdap.getUserObjectClass() + ")";
			   	  String staticGroupFilter = "(objectClass=" + _dcLdap.getStaticGroupObjectClass() + ")";
			   	  // e.g. user class person and group class groupOfNames give
			   	  // (|(objectClass=person)(objectClass=groupOfNames)).
			   	  String listenerFilter = "(|" + userClassFilter + staticGroupFilter + ")";
			   	  				
			   	  // Register the listener
			   	  _eventContext.addNamingListener("", listenerFilter, searchCtls, _listener);
			   	 
				  // Set only after registration succeeds; a NamingException before this leaves it
				  // false and the loop retries.
				  addListenerSuccess = true;
			   	  
				} catch (AuthenticationException e) {
					_dscLog.error( LOG_HEADER + "Met AuthenticationException during register lister for domain " + _sDomainName +
						". Exception:" + e.getMessage() );
				} catch (NamingException e) {
					_dscLog.error( LOG_HEADER + "Met NamingException during register lister for domain " + _sDomainName +
						". Exception:" + e.getMessage() );
				}
				
				// Wait for 10 seconds and retry
				try {
				  // This sleep also runs once after success, delaying the thread's exit by 10
				  // seconds.
				  Thread.sleep(10000);
				} catch (InterruptedException ie) {}
				
			} while (addListenerSuccess == false);
				
			_dscLog.error( LOG_HEADER + "Finish Connection establishing for PersistentSearch." );
		}

		public void close() {
			String LOG_HEADER = LOG_CLASS_NAME + "close: ";
      _dscLog.trace( LOG_HEADER + "INFO: Closing connections and stop PersistentSearch on " + _sDomainName );

			// The listener is removed before its context is closed.
			if (_eventContext != null) {
				try {
					_eventContext.removeNamingListener(_listener);
					_eventContext.close();
					_eventContext = null;
          _dscLog.debug( LOG_HEADER + "INFO: Context closed");
				} catch (NamingException ne) {
					_dscLog.error( LOG_HEADER + "ERROR: Exception while closing _eventContext. REASON: " + ne.getMessage());
				}
			}
			
	    if (_lcContext != null) {
	      try {
	        _lcContext.close();
	        _lcContext = null;
          _dscLog.debug( LOG_HEADER + "INFO: Context closed");
	      } catch (NamingException ne) {
          _dscLog.error( LOG_HEADER + "ERROR: Exception while closing context. REASON: " + ne.getMessage());
	      }
	    }
	    
	    // Status 0 marks the instance as stopped whether or not the closes succeeded.
	    _iListenerStatus = 0;
	    
		  // Also closes the helper used for URL, scope and namespace lookups, which shoudIRestart
		  // calls as well.
		  if (_duLdap != null) {
		    _duLdap.close();	
		  }
	  
		}

    protected void finalize() {
			String LOG_HEADER = LOG_CLASS_NAME + "finalize: ";
      _dscLog.debug( LOG_HEADER + "PersistenSearch.finalize() is called" );
      // The context branches in close are skipped on a second call because close nulls each
      // context when it closes successfully.
      close();
	   }

		
		boolean isPersistentSearchSupported(LdapContext rootContext)
		throws NamingException {
		  
		  // See if the provider supports persistent search by examining Root DSE
		  String [] attrNames = {"supportedControl"};
		  //we need to search the root context with the base of ""
		  String searchBase = "";
		   //create controls
		   SearchControls searchControls = new SearchControls();
		   // A count limit of 0 means no limit; object scope with the empty base reads only the
		   // root DSE entry.
		   searchControls.setCountLimit(0);
		   searchControls.setReturningAttributes(attrNames);
		   searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
		   //get the result
		   NamingEnumeration searchResults =
		rootContext.search(searchBase, "(objectClass=*)", searchControls);
		   //list through result
		   while (searchResults.hasMore())
		{
		  SearchResult rootDSE =
		(SearchResult)searchResults.next();
		  Attributes  attrs = rootDSE.getAttributes();
		  for (NamingEnumeration attrEnum = attrs.getAll();
					attrEnum.hasMore();)
	  {
		  Attribute  attr = (Attribute)attrEnum.next();
		  for (NamingEnumeration  values = attr.getAll();
					 values.hasMore();)
		 {
				String value = (String) values.next();
				// Returns true at the first supportedControl value equal to PERSISTENT_SEARCH_OID;
				// no match across all entries gives false.
				if (value.equals(PERSISTENT_SEARCH_OID) == true)
		  {
					return true;
		  }
		 }
	  }
		}
		return false;
	  }
		 
		 /**
		  * Compared against the root DSE supportedControl values in isPersistentSearchSupported.
		  */
		 static final String PERSISTENT_SEARCH_OID = "2.16.840.1.113730.3.4.3";
			
		/**
			* Event Listener to receive change events
			*/
		class DSLDAPEventListener
		implements NamespaceChangeListener, ObjectChangeListener  {
		
			/**
			 * Domain captured at registration and used only in log text; the synchronization calls
			 * pass the outer _sDomainName.
			 */
			private String domainName;
			
			public DSLDAPEventListener( String theDomainName ) { domainName = theDomainName; }
		
			public void objectAdded(NamingEvent evt) {
				// Additions are only logged; no synchronization is done for them.
				_dscLog.debug( " domain=" + domainName + ">>> object added event. Object Name: " + evt.getNewBinding().getName());
			}
		
			public void objectRemoved(NamingEvent evt) {
				String LOG_HEADER = LOG_CLASS_NAME + ".objectRemoved(e) ";
				
				// Removal events carry only the old binding, so the name and attributes come from
				// it.
				String srDN = evt.getOldBinding().getName();
				
				_dscLog.debug(  LOG_HEADER + " domain=" + domainName + ">>> object removed event. Object Name: " + srDN);
				
				// Check if it's User or Group object
				ArrayList alObjCls = getObjectClass((SearchResult)evt.getOldBinding());
				// Both sides are lowercased so the class match ignores case; an entry that has
				// both classes is handled as a user.
				if (alObjCls.contains(_dcLdap.getUserObjectClass().toLowerCase())) {
					// User object
					String username = getUserName((SearchResult)evt.getOldBinding());
					username = DirectoryServerLDAPImpl.getPureUsername( username );
					// An entry without the mapped attribute yields an empty name and is only
					// logged as a warning.
					if (username != null && username.length() > 0 ) {
						DirectoryServerLDAPImpl directoryServer = null;
						
						try {
				  			directoryServer = new DirectoryServerLDAPImpl();
				  			// Call synchronize with the delete event flag
				  			directoryServer.synchronizeUserForListener(_sDomainName, username, 0);
							
			      		} catch ( Exception de ) {
							_dscLog.error( LOG_HEADER + "Met exception during synchronize user " + srDN +
								". Exception:" + de.getMessage() );
						} finally {
							if (directoryServer != null) {
								directoryServer.close();
							}
						}
					} else {
						_dscLog.warn( LOG_HEADER + "Username is empty during synchronize user " + srDN );
					}
				} else if (alObjCls.contains(_dcLdap.getStaticGroupObjectClass().toLowerCase())) {
					// static group object
					String groupDN = srDN + "," + _sSearchBase;
					RdnSequence gropuRdn = new RdnSequence( groupDN );
					DirectoryServerLDAPImpl directoryServer = null;
						
					try {
				  		directoryServer = new DirectoryServerLDAPImpl();
				  		directoryServer.synchronizeGroup( gropuRdn, false, false );
							
			      	} catch ( Exception de ) {
						_dscLog.error( LOG_HEADER + "Met exception during synchronize group " + srDN +
							". Exception:" + de.getMessage() );
					} finally {
						if (directoryServer != null) {
							directoryServer.close();
						}
					}
				}
			}
		
			public void objectRenamed(NamingEvent evt) {
				String LOG_HEADER = LOG_CLASS_NAME + ".objectRenamed(e) ";
				
				// The old DN comes from the old binding, while the classes and the new user name
				// come from the new binding.
				String srDN = evt.getOldBinding().getName();

				// Check if it's User or Group object
				ArrayList alObjCls = getObjectClass((SearchResult)evt.getNewBinding());
				if (alObjCls.contains(_dcLdap.getUserObjectClass().toLowerCase())) {
					// The object is User object, update its distinguished name
					String oldDn = srDN + "," + _sSearchBase;
					RdnSequence oldRdn = new RdnSequence( oldDn );
					String newUsername = getUserName((SearchResult)evt.getNewBinding( ));
					newUsername = DirectoryServerLDAPImpl.getPureUsername( newUsername );
					
					if (newUsername != null && newUsername.length() > 0 && oldRdn != null) {
						DirectoryServiceAdminLDAPImpl directoryServer = null;
						
						try {
							directoryServer = new DirectoryServiceAdminLDAPImpl();
							// The user is found by the old full DN and given the new user name;
							// the search base is passed along.
							directoryServer.changeUserDistinguishedName( _sDomainName, oldRdn, newUsername, _sSearchBase);
							
				      	} catch ( Exception de ) {
							_dscLog.error( LOG_HEADER + "Met exception during synchronize user " + srDN +
								". Exception:" + de.getMessage() );
						} finally {
							if (directoryServer != null) {
								try {
									// A failure in close is logged so it does not propagate out of
									// the handler.
									directoryServer.close();
								} catch (Exception ex ) {
									_dscLog.error( LOG_HEADER + "Met exception during DirectoryServiceAdminLDAPImpl.close() " + srDN +
										". Exception:" + ex.getMessage() );
								}
							}
						}
					} else {
						_dscLog.warn( LOG_HEADER + "Username is empty during synchronize user " + srDN );
					}
				} else if (alObjCls.contains(_dcLdap.getStaticGroupObjectClass().toLowerCase())) {
					// The object is static group
					String oldGroupDN = srDN + "," + _sSearchBase;
					// The group moves from the old full DN to the new one, both rebuilt by
					// appending the search base.
					String newGroupDN = evt.getNewBinding().getName() + "," + _sSearchBase;
					RdnSequence oldGroupRdn = new RdnSequence( oldGroupDN );
					RdnSequence newGroupRdn = new RdnSequence( newGroupDN );
					DirectoryServiceAdminLDAPImpl directoryServer = null;
					
					try {
				  		directoryServer = new DirectoryServiceAdminLDAPImpl();
				  		directoryServer.changeGroupDistinguishedName( _sDomainName, oldGroupRdn, newGroupRdn );
							
			      	} catch ( Exception de ) {
						_dscLog.error( LOG_HEADER + "Met exception during synchronize group " + srDN +
							". Exception:" + de.getMessage() );
					} finally {
						if (directoryServer != null) {
							try {
								directoryServer.close();
							} catch (Exception ex ) {
								_dscLog.error( LOG_HEADER + "Met exception during DirectoryServiceAdminLDAPImpl.close() " + srDN +
									". Exception:" + ex.getMessage() );
							}
						}
					}
				}
				
				_dscLog.debug( LOG_HEADER + "Finish rename event process for " + srDN + " domain=" + _sDomainName);
			}
		
			public void objectChanged(NamingEvent evt) {
				String LOG_HEADER = LOG_CLASS_NAME + ".objectChanged(e) ";
				
				// Change events are read from the new binding only.
				String srDN = evt.getNewBinding().getName();
				
				_dscLog.debug( LOG_HEADER + " domain=" + domainName + ">>> object changed event. Object Name: " + srDN);
				
				// Check if it's User or Group object
				ArrayList alObjCls = getObjectClass((SearchResult)evt.getNewBinding());
				if (alObjCls.contains(_dcLdap.getUserObjectClass().toLowerCase())) {
					// The object is User object
					String username = getUserName((SearchResult)evt.getNewBinding( ));
					username = DirectoryServerLDAPImpl.getPureUsername( username );
					if (username != null && username.length() > 0 ) {
						DirectoryServerLDAPImpl directoryServer = null;
						
						try {
				  			directoryServer = new DirectoryServerLDAPImpl();
				  			// Same path as removal, but with flag 2 instead of 0.
				  			directoryServer.synchronizeUserForListener(_sDomainName, username, 2);
							
				      	} catch ( Exception de ) {
							_dscLog.error( LOG_HEADER + "Met exception during synchronize user " + srDN +
								". Exception:" + de.getMessage() );
						} finally {
							if (directoryServer != null) {
								directoryServer.close();
							}
						}
					} else {
						_dscLog.warn( LOG_HEADER + "Username is empty during synchronize user " + srDN );
					}
				} else if (alObjCls.contains(_dcLdap.getStaticGroupObjectClass().toLowerCase())) {
					// The object is static group
					String groupDN = srDN + "," + _sSearchBase;
					RdnSequence gropuRdn = new RdnSequence( groupDN );
					DirectoryServerLDAPImpl directoryServer = null;
						
					try {
				  		directoryServer = new DirectoryServerLDAPImpl();
				  		// Group changes run the same synchronizeGroup call as group removal.
				  		directoryServer.synchronizeGroup( gropuRdn, false, false );
							
			      	} catch ( Exception de ) {
						_dscLog.error( LOG_HEADER + "Met exception during synchronize group " + srDN +
							". Exception:" + de.getMessage() );
					} finally {
						if (directoryServer != null) {
							directoryServer.close();
						}
					}
				}
			}
		
		  	/**
		  	 * Only logs; the context and status are left as they are, and nothing here registers
		  	 * the listener again.
		  	 */
		  	public void namingExceptionThrown(NamingExceptionEvent evt) {
				String LOG_HEADER = LOG_CLASS_NAME + ".namingExceptionThrown(e) ";
		  		_dscLog.debug( LOG_HEADER + " domain=" + domainName + ">>> Listener received a naming exception");
			}
			
			/**
			 * Get lowercase object classes from search result
			 */
			private ArrayList getObjectClass(SearchResult sr) {
				// Returns an empty list when the attribute is missing or enumeration fails, so
				// neither class branch matches.
				Attribute objClsAttr = sr.getAttributes().get("objectClass");
				ArrayList alObjCls = new ArrayList();
				if (objClsAttr != null) {
					try {
						for (NamingEnumeration e = objClsAttr.getAll(); e.hasMore();) {
							// Values are lowercased to match the lowercased config classes.
							alObjCls.add(e.next().toString().toLowerCase());
						}
					} catch (Exception e) {}
				}
				return alObjCls;
			}
			
			
			/**
			 * Get user name from SearchResult
			 */
			private String getUserName(SearchResult sr) {
				// Reads _sUsernameMappedProp, one of the two attributes requested in run().
				Attribute usernameAttr = sr.getAttributes().get(_sUsernameMappedProp);
				String username = "";
				if (usernameAttr != null) {
					try {
						NamingEnumeration e = usernameAttr.getAll();
						if (e.hasMore()) {
							// Only the first value is used, lowercased; e.g. values "JDoe" and
							// "jd" give "jdoe".
							username = e.next().toString().toLowerCase();
						}
					} catch (Exception e) {
						username = "";
					}
				}
				return username;
			}
		}
	}
