/*
 * Turns servlet requests into document-server sessions: it reuses a session already tied to the
 * request, then tries a remote-user identity, and otherwise falls back to the admin session or a
 * new guest session. It also writes access and error log entries and logs in clients that send an
 * XML authorization body. One shared instance holds the server and the admin session. Both must be
 * set through the package-level setters before authenticate, getDSHandleFromRemoteUser or
 * loginWithXml run, because those methods use them directly. Successful logins are registered with
 * the session manager, which returns the session id that the cookies carry.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.SpaceFilter;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.ext.DSAccessLog;
import com.cymelia.docushare.ext.DSErrorLog;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.util.DOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.webdav.DSWebdavException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Used as one shared instance; the private constructor leaves getInstance as the only way to reach
 * it.
 */
public class ServletUtils
{
	/**
	 * Error-log channel; writeErrorLog writes to it only when the config's log switch allows.
	 */
	private DSLogger mErrorLogger = DSLogger.getInstance( "DocuShare.error" );

    /**
     * Access-log channel; writeAccessLog writes to it under the same config switch.
     */
    private DSLogger mAccessLogger = DSLogger.getInstance( "DocuShare.access" );

    private DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * Admin session set by setAdminSession. It looks up users, supplies credentials for remote
     * users and serves login commands that have no user session.
     */
    DSSession adminSession;

    /**
     * Server that creates user, guest and change-password sessions and supplies the default login
     * and system domains.
     */
    DSServer dsserver;

	/**
	 * Cached answer of isDomainEnabled; null means the admin session has not been asked yet.
	 */
	Boolean isDomainEnabled;
	
	Runtime myRuntime;

    /**
     * Response header names that updateCookiesForXml fills with the logged-in handle and user
     * name.
     */
    private static final String DOCUSHARE_HANDLE = "DocuShare-handle";
    private static final String DOCUSHARE_USER =  "DocuShare-user";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ServletUtils singleton = new ServletUtils();
	
	private ServletUtils()
	{
	}

	public static ServletUtils getInstance()
	{
		return singleton;
	}
	
	void setAdminSession( DSSession session )
	{
		adminSession = session;
	}
	
	/**
	 * Compares object identity, not equality, so only the exact object passed to setAdminSession
	 * matches.
	 */
	boolean isAdminSession( DSSession session )
	{
		return session == adminSession;
	}
	
	void setDSServer( DSServer dsserver )
	{
		this.dsserver = dsserver;
	}

	DSServer getDSServer( )
	{
		return dsserver;
	}

	/**
	 * Passes through to the registered server, as do the next two methods.
	 */
	public String getErrorCodeString(int errorCode, Locale locale) throws DSException
	{
		return dsserver.getErrorCodeString( errorCode,  locale );
	}

	public String getEffectiveVersion() throws DSException
	{
		return dsserver.getEffectiveVersion();
	}
	
	public boolean isLicensed(long moduleCode) throws DSException
	{
		return dsserver.isLicensed(moduleCode);
	}
	/**
	 * ask the admin session whether module 31 is enabled, to find out if the
	 * Application is configured for domain authentication
	 *
	 * @return true if domain authentication is enabled
	 * @throws DSException
	 */
	boolean isDomainEnabled() throws DSException
	{
		// The answer is cached only when the call succeeds. A license exception returns false
		// without caching, so the next call asks the admin session again.
		if( isDomainEnabled == null )
		{
			try
			{
				isDomainEnabled = adminSession.isEnabled(31L) ;
			}
			catch( DSInvalidLicenseException ile)
			{
				return false;
			}
		}
		return isDomainEnabled;
	}
	/**
	 * Get a named cookie from the request
	 */
	private String getCookieValue(HttpServletRequest request,
			String cookieName, String cookieDomain)
	{
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (int x = 0; x < cookies.length; x++)
			{
				if (cookies[x].getName().equals(cookieName)
						&& cookies[x].getDomain().equals(cookieDomain))
				{
					return cookies[x].getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Tries three sources in order and stops at the first that yields a session: the existing
	 * session for the request, the remote-user identity, then a fallback. Login-type commands fall
	 * back to the admin session; other commands get a newly created guest session.
	 */
	public HTTPServletDSSessionAuthData authenticate( HttpServletRequest request, HttpServletResponse response, 
	                                                   String commandName, boolean isXml )
	 	throws AuthenticationException, DSAuthorizationException, DSAuthenticationException, DSInvalidLicenseException, DSException, DSWebException, Exception
	 {
	        HTTPServletDSSessionAuthData data = null;
	        DSSession dssession = null;
	        // XML callers default to the unattended application name. A request header can replace
	        // it for every session this method creates.
	        String applicationName = isXml ? "unattended" : "Amber";
	        if( request.getHeader("applicationName") != null ) {
	            applicationName = request.getHeader("applicationName");
	            mLogger.debug("ServletUtils.authenticate got applicationName header of " + applicationName);
	        }
	        DSConfig config = ConfigManager.getInstance().getDSConfig();
	        try {
	        	// Is there a session associated with this request
	        	data = DSSessionManager.getInstance().createSessionFromRequest(request, response, isXml);
	        	// A null result just means no existing session; the remote-user and fallback steps
	        	// below then try to build one.
	        	if (data != null) {
	        		dssession = data.getSession();
	        	}
	        } catch ( DSException de ) {
	            // An error coded 51 on an ordinary command becomes an authorization failure
	            // carrying error and version headers. Login, ApplyLogin and Logout pass through so
	            // the user can sign in again. Other failures are ignored and the next source is
	            // tried.
	            if( de.getErrorCode() == 51 &&
					 !commandName.equals( "Login" ) && !commandName.equals( "ApplyLogin" ) && !commandName.equals( "Logout" ) ) {
	               response.addHeader("DocuShare-Error", "Docushare session has expired, please login again.");
	               response.addHeader("DocuShare-Version", "6.5.1");
	               throw new DSAuthorizationException( 51, "Docushare session has expired, please login again.");
	            }
	        } catch ( Exception e ) {
	        }

	        if( dssession == null ) {
				Boolean ds22Cookies = Boolean.valueOf("false");

				if (mLogger.isDebugEnabled()) {
					if (dssession == null) {
						mLogger.debug("Config parameter DS22Cookies = " +
								ds22Cookies +
	                            ", attempt 2.2 cookie authentication");
					}
					else {
						mLogger.debug("Config parameter DS22Cookies = " +
								ds22Cookies +
								"; Authenticated with 3.0 cookie as user = " +
								dssession.getLoginPrincipalHandle().toExternalForm());
					}
				}

				try {
					if ( (dssession == null) && (ds22Cookies.booleanValue()) ) {
	                    data = DSSessionManager.getInstance().createSessionFrom2_2Cookie( request, response, isXml );
	                    dssession = data.getSession();

						if (mLogger.isDebugEnabled() && (dssession != null)) {
							mLogger.debug("Authenticated with 2.2 cookie as user = " +
								dssession.getLoginPrincipalHandle().toExternalForm());
						}
	                }
				} catch ( DSException de ) {
				}
			}

	    	// Remote-user mode applies only when the config enables it. It logs in as whatever
	    	// identity the container or a proxy header reports, with no password check here.
	    	if( dssession == null ) {
	    		if (mLogger.isDebugEnabled()) {
	        		mLogger.debug("Remote user enabled="+config.enableRemoteUser()+", remote user="+request.getRemoteUser() + ".");
	    		}
				try {
					if( config.enableRemoteUser()) {
						// We're in remote user mode, which means we'll try to figure out what user to log in as.
						if (mLogger.isDebugEnabled()) {
							mLogger.debug("Header auth-type="+request.getHeader("auth-type"));
							mLogger.debug("Header remote-user="+request.getHeader("remote-user"));
							mLogger.debug("Header remote_user="+request.getHeader("remote_user"));
						}

						// Precedence is the container's remote user, then the hyphenated header,
						// then the underscored header. The first non-null value wins.
						String remoteUser = request.getRemoteUser();
				        if (remoteUser==null) {
				        	remoteUser = request.getHeader("remote-user");
				        	if (remoteUser==null) {
						        remoteUser = request.getHeader("remote_user");
							}
						}

	                    if(remoteUser!=null) {
	                    	// The config's strip-domain flag is passed as useLoginDefaultDomain,
	                    	// so when it is set any domain prefix in the remote user is ignored.
	                    	DSHandle withHandleForDomain = getDSHandleFromRemoteUser(remoteUser, config.getStripDomain());
							if (mLogger.isDebugEnabled()) {
								if (withHandleForDomain != null) {
									mLogger.debug("Here's the XML remote user handle: "+withHandleForDomain.toString());
								} else {
									mLogger.debug("Unable to resolve user handle from remote user");
								}
							}

							DSCredential credential = null;
							if( withHandleForDomain != null ) {
								// The credential comes from the admin session's own admin session,
								// since the remote user supplies no password.
								credential = adminSession.getAdminSession().getCredential( withHandleForDomain );
							}

							if( credential != null ) {
								dssession = dsserver.createSession( credential, applicationName );
							}
							if( dssession != null ) {
								setSpace(dssession, request);
								if (mLogger.isDebugEnabled()) {
									mLogger.debug("Here's the remote user who's logged in: "+((DSUser)dssession.getLoginPrincipal()).getUserName());
								}
								// The last-login stamp is written through the admin session's
								// internal update, except when the system mode is 2.
								if( adminSession.getSystemMode() != 2 ) {
									((DSSessionSpecial) adminSession).updatePropertyInternal( withHandleForDomain, "last_login", new java.util.Date() );
								}

								// Registers the new session and sets its cookie on the response.
								// The returned id goes into the auth data together with the
								// session and credential.
								String sessionId = DSSessionManager.getInstance().updateMapsAndCookie(request, response, dssession, credential, false );
								data = new HTTPServletDSSessionAuthData();
								data.setSession( dssession );
								data.setSessionId(sessionId);
								data.setCredential( credential );
								((DSSessionSpecial)dssession).enableAPIUsageItems(true);
							}
	                    }
					}
				} catch (Exception e) {
					// Any failure in the remote-user path is logged and clears the session, so the
					// request drops to the admin or guest fallback below instead of failing.
					mLogger.error("Caught this Exception in authenticate: "+e.getClass().getName()+" with this message: "+e.getMessage());
					dssession = null;
				}
				if (dssession==null) {
			        data = new HTTPServletDSSessionAuthData();
		            // These login-related commands get the admin session with id "0"; no new
		            // session or cookie is created for them.
		            if (commandName.equals("Login")
		                    || commandName.equals("ApplyLogin")
		                    || commandName.equals("CookiesInfo")
		                    || commandName.equals("filepickerLogin")) {
					   data.setSession( adminSession );
					   data.setSessionId("0");
					}
					else {
						// An XML request that still carries the auth cookie set by
						// updateCookiesForXml, but has no valid session, is refused rather than
						// silently becoming a guest.
						if( isXml && DSSessionManager.getInstance().getCookieValue( request, "AmberUser" ) != null ) {
							throw new DSException( DSException.ACCESS_DENIED, "User is not allowed access" );
						}
    				    // Guest session created with only the application name. It is registered
    				    // and given a cookie only when it exposes a credential.
    				    dssession = dsserver.createSession(applicationName);
    				    setSpace(dssession, request);

						data.setSession( dssession );
						if( dssession != null ) {
	                        DSCredential credential = dssession.getCredential();
	                        if( credential != null ) {
	                            String sessionId = DSSessionManager.getInstance().updateMapsAndCookie(request, response, dssession, credential, false );
	                            data.setSessionId(sessionId);
	                            data.setCredential( credential );
	    				        ((DSSessionSpecial)dssession).enableAPIUsageItems(true);
	                            if (mLogger.isDebugEnabled()) {
	        				        mLogger.debug("The user is logged in as guest.");
	    					    }
							}
						}
					}
	    		}
	    	}
	    	// Returns the auth data from the first source that produced a session, or fresh data
	    	// holding the admin or guest session.
	    	return data;
	 }

	 // map a domain/username string to a DS user
	 DSHandle getDSHandleFromRemoteUser(String remoteUser, boolean useLoginDefaultDomain) throws DSException {
		 DSHandle handles[] = null;
		 String domain = null;
		 String username = null;
		 // Both slash and backslash split the string, and runs of separators count as one. In
		 // "a/b/c" only "a" and "b" are read. An empty string gives no tokens, so no lookup
		 // happens and the method returns null.
		 StringTokenizer theTokens = new StringTokenizer(remoteUser,"/\\");
		 String temp = null;
		 if(theTokens.hasMoreTokens()) {
			 temp = theTokens.nextToken();
		 }
		 if(theTokens.hasMoreTokens()) {
			 username = theTokens.nextToken();
			 if (isDomainEnabled() && !useLoginDefaultDomain) {
				 domain = temp;
			 }
		 } else {
			 username = temp;
		 }
		 if( mLogger.isDebugEnabled() ) {
			 if( domain != null ) {
				 mLogger.debug("DocuShare found remote user = " + domain + "/" + username);
			 } else {
				 mLogger.debug("DocuShare found remote user = " + username);
			 }
		 }
		 if (username != null) {
			 if (domain != null) {
				 handles = adminSession.lookupUsers(domain,username.toLowerCase());
			 } else {
				 handles = adminSession.lookupUsers(dsserver.getDefaultLoginDomain(),username.toLowerCase());
			 }
		 }
		 // Ambiguous lookups are rejected rather than picking the first match.
		 if( handles != null && handles.length == 1 ) {
			 return handles[0];
		 }
		 return null;
	 }

	 /**
	  * Logs one access entry per command when logging is enabled. A null session is allowed and
	  * logs a null principal handle.
	  */
	 public void writeAccessLog( DSSession dssession, HttpServletRequest request, String commandName, String[] commandArgs )
	 {
		DSLogger log = mAccessLogger;
		DSConfig config = ConfigManager.getInstance().getDSConfig();

        boolean enableLog = false;

        try
        {
        	// Asks for the per-session log setting first. If that throws, the global setting
        	// decides.
        	enableLog = config.enableLog( dssession );
        }
        catch(DSException e)
        {
        	enableLog =  config.enableLog();
        }

        if ( ! enableLog ) 
        {
            return;
        }

		// A failure while building the entry drops it silently, so logging never interrupts the
		// request.
		try
		{
			DSHandle handle = dssession != null ? dssession.getLoginPrincipalHandle() : null;
			String userAgent = request.getHeader ("User-Agent");
			String remoteAddress = request.getRemoteAddr ();

			DSAccessLog dsAccessLog = new DSAccessLog( handle, userAgent, remoteAddress, commandName, commandArgs );
			log.info( dsAccessLog );
			
		}
		catch (DSException dse)
		{
		}
	}

	/**
	 * Unlike writeAccessLog, this returns at once for a null session, so errors raised before any
	 * session exists are never written.
	 */
	public void writeErrorLog( Exception exp, DSSession dssession, HttpServletRequest request, String commandName, String[] commandArgs )
	{
		DSLogger log = mErrorLogger;
	       if (dssession == null)
           {
              return;
           }

             DSConfig config = ConfigManager.getInstance().getDSConfig();

            boolean enableLog = false;

            try
            {
           	     enableLog = config.enableLog( dssession );
            }
            catch( DSException e )
            {
            	enableLog = config.enableLog();
            }

	        if( ! enableLog ) 
	        {
	             return;
	        }
	   
		try
		{
			String exceptionName = exp.getClass().getName();
			// Keeps only the simple class name; "java.io.IOException" becomes "IOException". A
			// name with no dot gives index -1 + 1 = 0, which keeps the whole name.
			exceptionName = exceptionName.substring(exceptionName.lastIndexOf('.')+1);
			DSHandle handle = dssession.getLoginPrincipalHandle();
			String userAgent = request.getHeader ("User-Agent");
			String remoteAddress = request.getRemoteAddr ();
 
			DSErrorLog dsErrorLog = new DSErrorLog( exceptionName, handle, userAgent, remoteAddress, commandName, commandArgs );
			log.info( dsErrorLog.toString() );
		}
		catch( DSException dse )
		{
		}
	}

	/**
	 * Handle authentication when processing DAV requests
	 */
	void loginWithXml(HttpServletRequest request,
			HttpServletResponse response) throws DSWebdavException, DSException,
			Exception
	{
		// Read auth data from the body of the request
		Document doc = null;
		// Parse errors map to HTTP codes: a read failure gives 500 and malformed XML gives 400. A
		// missing body stream is treated as a bad request.
		try
		{
			InputStream bodyStream = request.getInputStream();
			if (bodyStream == null)
			{
				throw new DSWebdavException(
						HttpServletResponse.SC_BAD_REQUEST,
						"No input stream from request");
			}
			doc = DOMUtil.domParse(bodyStream);
		} catch (IOException e)
		{
			throw new DSWebdavException(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"IO Exception while parsing the request input stream");
		} catch (SAXException e)
		{
			throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
					"SAX Exception while parsing the request input stream");
		}

		Element root = doc.getDocumentElement();
		// The root element must be named exactly authorization; any other root is rejected with
		// 400.
		if ( ! "authorization".equals(root.getTagName()))
		{
			if (mLogger.isDebugEnabled())
			{
				mLogger.debug("loginWithXml: could not find authorization body");
			}
			throw new DSWebdavException(
					HttpServletResponse.SC_BAD_REQUEST,
					"No authorization header in request");
		}
		mLogger.debug("loginWithXml: got auth block");

        NodeList children = root.getChildNodes();
        int nChildren = children.getLength();

		String domain = null;
		String username = null;
		String password = null;
		String newpassword = null;
		// Reads only direct child elements named domain, username, password and newpassword.
		// Unknown tags and non-element nodes are skipped. A repeated tag keeps its last value.
		for (int i = 0; i < nChildren; ++i)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element) child;
				if ("domain".equals(element.getTagName()))
				{
					domain = nodeStringValue(child);
				}
				if ("username".equals(element.getTagName()))
				{
					username = nodeStringValue(child);
				}
				if ("password".equals(element.getTagName()))
				{
					password = nodeStringValue(child);
				}
				if ("newpassword".equals(element.getTagName()))
				{
					newpassword = nodeStringValue(child);
				}
			}
		}

		DSSession newSession = null;

		// A missing or empty user name is always a bad request, whatever the auth mode.
		if (username == null || username.length() == 0)
		{
			throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
					"No username provided");
		}

		// An empty password is accepted only in remote-user mode. The identity then comes from the
		// container or proxy headers, with the same precedence that authenticate uses.
		if (password == null || password.length() == 0)
		{
			try {
				DSConfig config = ConfigManager.getInstance().getDSConfig();
				if( !config.enableRemoteUser()) {
					// Remote user authentication isn't enabled.  No password is bad.
					throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
							"No password provided");
				}

				// We're in remote user mode, which means we'll try to figure out what user to log in as.
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("XML Header auth-type="+request.getHeader("auth-type"));
					mLogger.debug("XML Header remote-user="+request.getHeader("remote-user"));
					mLogger.debug("XML Header remote_user=="+request.getHeader("remote_user"));
				}

				// The body's user name is not used in this branch; only the remote-user value
				// decides who logs in.
				String remoteUser = request.getRemoteUser();
		        if (remoteUser==null) {
		        	remoteUser = request.getHeader("remote-user");
		        	if (remoteUser==null) {
				        remoteUser = request.getHeader("remote_user");
					    }
				}
				// We found a remote user
				if(remoteUser!=null) {
					  DSHandle withHandleForDomain = getDSHandleFromRemoteUser(remoteUser, config.getStripDomain());
					  if (mLogger.isDebugEnabled()) {
						if (withHandleForDomain != null) {
							mLogger.debug("Here's the XML remote user handle: "+withHandleForDomain.toExternalForm());
						} else {
							mLogger.debug("Unable to resolve user handle from remote user");
						}
					  }

					  DSCredential credential=null;
					  if (withHandleForDomain!=null) {
					      credential = adminSession.getAdminSession().getCredential( withHandleForDomain );
					  }
					  if (credential!=null) {
						// XML logins always use the unattended application name; the
						// applicationName header is not consulted here.
						newSession = dsserver.createSession( credential, "unattended" );
					  }
					  if (newSession!=null) {
					    setSpace(newSession, request);
					    if (mLogger.isDebugEnabled()) {
						  mLogger.debug("Here's the XML remote user who's logged in: "+((DSUser)newSession.getLoginPrincipal()).getUserName());
					    }
					    // Domain and password are null for remote users, and the raw remote-user
					    // string is stored as the user name.
					    updateCookiesForXml(request, response, newSession, null, remoteUser, null, credential);
					    ((DSSessionSpecial)newSession).enableAPIUsageItems(true);
				       } else {
					  throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
							"Unable to create admin session for remote user mode");
				       }

				}
			} catch(Exception e) {
				throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST,
						"Unknown exception while processing remote user");			
			} finally {
				// The session is closed before returning, on success or failure, after
				// updateCookiesForXml has already stored its credential.
				if( newSession != null ) {
					newSession.close();
				}
			}
		}
	    else {

            // An omitted domain defaults to the server's system domain, not the default login
            // domain used for remote users.
            if( domain == null )
            {
                domain = dsserver.getSystemDomain();
            }

            try
            {
            	// ensure that if new password is set, it is set first
            	if( newpassword != null )
            	{
                    // Opens a change-password session with the old password and finds the user
                    // through the admin session. After a successful change, the login below uses
                    // the new password. If any step throws, the login is never attempted.
                    DSChangePasswordSession cpSession = dsserver.createChangePasswordSession(domain, username, password);
                    DSHandle userHandle = adminSession.lookupUser( domain, username );
                    DSUser user = (DSUser)adminSession.makeEmptyObject( userHandle );
                    cpSession.changeLocalPassword( user, newpassword );

                    // change password works so switch the password so the new session uses newpassword
                    password = newpassword;
            	}

			    newSession = dsserver.createSession(domain, username, password, "unattended");
			    setSpace(newSession, request);
				updateCookiesForXml(request, response, newSession, domain, 
										username, password, null );

				((DSSessionSpecial)newSession).enableAPIUsageItems(true);

            }
            catch (DSAuthenticationException ex)
            {
                // The failure headers echo the user name, domain and message so the client can
                // show the error. The exception itself is rethrown unchanged.
                response.addHeader("DocuShare-User", username);
                response.addHeader("DocuShare-Domain", domain);
                response.addHeader(
                        "DocuShare-Error",
                        ex.getMessage());
                throw ex;
            }
            catch(DSException ex)
            {
                // The same headers are set for every other server error before it is rethrown or
                // converted.
                response.addHeader("DocuShare-User", username);
                response.addHeader("DocuShare-Domain", domain);
                response.addHeader(
                        "DocuShare-Error",
                        ex.getMessage());

                // rethrow error code 36 as an authentication failure
	            if ( ex.getErrorCode() == 36 ) 
	            {
	                throw new DSAuthenticationException( ex.getErrorCode(), 
	                                                     ex );
	            } 
	            else 
	            {
                    throw ex;	            	
	            }

            } 
            finally
            {
				if( newSession != null ) {
					newSession.close();
				}
            }
	    }
	}

	/**
	 * Joins the data of the node's direct Text children, which includes CDATA sections. Text
	 * inside nested elements is skipped, so <username>a<b>x</b>c</username> yields "ac". An empty
	 * element yields "".
	 */
	private String nodeStringValue(Node node)
	{

		StringBuffer buffer = new StringBuffer();

        NodeList children = node.getChildNodes();

        int nChildren = children.getLength();

        for( int i = 0; i < nChildren; i++ )
        {
            Node child = children.item(i);

            if( child instanceof Text )
            {
                Text text = ((Text)child);

                buffer.append(text.getData());
            }
        }

        return buffer.toString();
	}

    /**
     * Registers the credential with the session manager and gets back a session id. It then
     * encrypts the login data bound to that id into the auth cookie and echoes the handle and user
     * name as response headers. Remote-user logins pass a credential and null domain and password.
     * Password logins pass null and let the credential come from the session.
     */
    private void updateCookiesForXml( 
        HttpServletRequest request,  
        HttpServletResponse response, 
        DSSession            dssession,
        String               domain, 
        String               username,
        String               password,
        DSCredential         cred ) throws DSException, Exception
    {
        DSSessionManager sessionMgr = DSSessionManager.getInstance();

        // get the DSCredential for the session if it is not passed
        try   
        {                
            // A failure to read the session's credential is ignored, and cred stays null.
            if ( cred == null ) 
            {
                cred = dssession.getCredential();
            }        
        } 
        catch ( Exception e ) 
        {
        }

        // The client's remote address is recorded alongside the credential.
        String sessionId = sessionMgr.addCredential( cred,
                                                     domain,
                                                     username,
                                                     password,
                                                     false,
                                                     request.getRemoteAddr());

        // Determines the handle
        DSHandle handle = null;
        if( cred != null ) 
        {
            handle = cred.getLoginPrincipalHandle();
        }

        // The encrypted value includes the session id, which ties the cookie to the entry just
        // registered.
        String hexAuthStr = sessionMgr.encryptAuthData( dssession, domain, username, password, false, sessionId);
        // Set the cookie
		DSConfig config = ConfigManager.getInstance().getDSConfig();

        Cookie authCookie = new Cookie( "AmberUser", hexAuthStr );
        // Over HTTPS the cookie is marked secure unless the config explicitly allows insecure
        // cookies. Over plain HTTP it is never marked secure.
        if( ( "https".equalsIgnoreCase( request.getScheme() ) ) && 
            ( config.getHttpsAllowInsecureCookies() == false ) )
        {
            authCookie.setSecure( true );
        }
        // A blank context path means the application is deployed at the root. In that case the
        // cookie path falls back to the configured base URL instead of an empty path.
        if( request.getContextPath().trim().length() == 0 )
        {
            authCookie.setPath( config.getUrlAmberBase() );
        }
        else
        {
            authCookie.setPath( request.getContextPath() );
        }
        // Version 0 sends an old-style cookie without the version attribute.
        authCookie.setVersion( 0 );
        response.addCookie( authCookie );

        // Set the user headers
        if( handle != null )
        {
            response.setHeader( DOCUSHARE_HANDLE, handle.toString() );
        }
        if( username != null ) 
        {
            response.setHeader( DOCUSHARE_USER, username );
        }
    }

    /**
     * Applies the space name that SpaceFilter stored as a request attribute. When the attribute is
     * absent the session is left unchanged.
     */
    private void setSpace(DSSession dssession, HttpServletRequest request) throws DSException {
    	String spaceName = (String) request.getAttribute(SpaceFilter.SPACE_ATTRIBUTE);
    	if( spaceName != null) {
    		dssession.setSpace(spaceName);
    	}
    }

}
