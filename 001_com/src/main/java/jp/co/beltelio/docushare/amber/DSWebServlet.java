/*
 * Turns each request path into a command name plus arguments and sends it down one of three
 * routes. XML POSTs go to registered web commands that answer in XML. Requests from HTTP XML
 * clients go to named protocol methods, which answer errors with HTTP status codes. Everything
 * else takes the HTML route: it authenticates, handles a set of special commands, then renders a
 * VDF template or runs a registered WebCommand. init builds the state every route reads: the
 * service wrapper, the command factory, the VDF manager and the object registry. Each route
 * authenticates through authenticate, closes its own non-admin DS session in a finally block, and
 * turns library exceptions into error pages or status codes.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.SpaceFilter;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.common.ObjectRegistry;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.util.DOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.command.WebCommand;
import jp.co.beltelio.docushare.amber.command.WebCommandFactory;
import jp.co.beltelio.docushare.amber.command.XMLPostable;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFRequestImpl;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;
import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.Method;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;

import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Servlet for DocuShare web operations. This servlet handles command-based
 * requests, formed as
 * &lt;base&gt;/&lt;command&gt;{/arg1{/arg2 ...}}[?queryString].
 */
public class DSWebServlet extends HttpServlet {
	/**
	 * Shared by every method here; the debug and trace checks around it keep the header dumps and
	 * memory figures in service from being built when those levels are off.
	 */
	public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

	/**
	 * Singleton set in initDSService; every route uses it for authentication, access and error
	 * logging, error-code text and the admin-session test that decides whether a session is
	 * closed.
	 */
	private ServletUtils servletUtils;

	private FederationUtils federationUtils;

	/**
	 * Created in initDSService; its state and mode gate the HTML route, and it supplies the admin
	 * session, the federation utilities, the URL info and the method manager used by runXml.
	 */
	private AmberDSService amberDSService;

	private AmberCredentialMgr amberCredentialMgr;

	/**
	 * User-Agent identifiers used to tell legacy DocuShare SDK clients from
	 * web browsers.
	 */
	private static final String USER_AGENT_DSSDK = "dsaxess";
	/**
	 * Compared case-sensitively against the start of the User-Agent header in isWebClient; a
	 * client matching either is never treated as an HTTP XML client unless it also matches the
	 * legacy marker.
	 */
	private static final String USER_AGENT_MSIE = "MSIE";
	private static final String USER_AGENT_MOZILLA = "Mozilla";

	/**
	 * Filters on "Accept" HTTP Header to differentiate normal web client,
	 * normal Amber ASP client, and legacy HTTP XML SDK clients.
	 */
	private static final String[] ACCEPT_XML_TYPES = { "text/xml", "application/xml" };

	private static final String METHODMGR_CLASS = "jp.co.beltelio.docushare.webdav.amber.HttpXmlMethodManager";

	/**
	 * Subfolder names handed to VDFManager together with the templates directory in
	 * initVDFManager.
	 */
	private static final String[] VDF_PATHS = { "local", "system" };

	/**
	 * Request attribute keys under which processVDF publishes the WebRequest, the VDFSession and
	 * the VDFRequest before the template is printed.
	 */
	public static final String VDF_WEB_REQUEST_KEY = "WebRequest";
	public static final String VDF_SESSION_KEY = "VDFSession";
	public static final String VDF_REQUEST_KEY = "VDFRequest";

	/**
	 * This allows paths of this Servlet to access an external server.
	 */
	public static final String ARCHIVE_NAME = "dsarchive";


	/**
	 * The command factory used to look up web commands.
	 */
	protected WebCommandFactory commandFactory;

	/**
	 * Order matters: initDSService creates the service wrapper and ServletUtils that requests
	 * depend on, the config must exist before the command factory and VDF manager read it, and any
	 * exception from these steps is wrapped in a ServletException so the container does not put
	 * the servlet into service.
	 */
	public void init() throws ServletException {

		try {
			initDSService();
			AmberUtility amberUtility = AmberUtility.getInstance();
			ConfigManager configManager = ConfigManager.getInstance();
			DSConfig config = configManager.getDSConfig();
			if (config == null) {
				throw new ServletException("Can't access Config Database.");
			}
			initObjectRegistry();
			initWebCommandFactory(config);
			initVDFManager(config, amberUtility);
			initMemoryManagement();
					
			// Publishes the web application's real filesystem root as a JVM-wide system property
			// so code outside the servlet context can read it.
			System.setProperty("com.cymelia.docushare.realcontextpath", getServletConfig().getServletContext().getRealPath(""));
			
			// Done last, so AmberUtility only receives the servlet config after the VDF manager
			// has been set on it in initVDFManager.
			amberUtility.setServletConfig(getServletConfig());
		} catch (Exception e) {
			throw new ServletException("DSWebServlet failed init: " + e.getMessage(), e);
		}
	}

	/**
	 * Loads the object registry for the JVM and creates the DSSessionManager singleton early, so
	 * it exists before any request or other servlet asks for it; a DSException here stops init.
	 */
	private void initObjectRegistry() throws ServletException {

		try {
			ObjectRegistry.initialize();
			mLogger.debug("DSWebServlet.init(): Loaded object registry for the JVM");
			DSSessionManager.getInstance();
			mLogger.debug("DSWebServlet.init(): Instantiated DSSessionManager for other servlets to use.");
		} catch (DSException e) {
			throw new ServletException("DSWebServlet.init(): Failed to loading object registry. Reason: " + e.getMessage(), e);
		}
	}

	/**
	 * Starts session-data memory management; service later calls manageMemory on the same
	 * singleton after each request that runs to the end.
	 */
	private void initMemoryManagement() {

		SessionDataManager sdm = SessionDataManager.getInstance();
		sdm.initMemoryManagement();
		// Registers a callback with the SessionDataManager; its freeSessionData body is empty.
		sdm.addMemoryManager(new SessionDataManager.MemoryDataManager() {

			public void freeSessionData(HttpSession httpSession) {
			}
		});
	}

	/**
	 * Each configured entry is a class name; the command name it is registered under is the text
	 * after the last dot, so "x.y.Search" is registered as "Search", and an entry without a dot
	 * (lastIndexOf gives -1) is registered under the whole string.
	 */
	private void initWebCommandFactory(DSConfig config) {

		commandFactory = new WebCommandFactory();

		List commandList = (List) config.getWebCommands();
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Got the add-on command list: " + commandList);
		}

		// A null list from the config registers no add-on commands; the factory is still created,
		// so newCommand can be called safely later.
		if (commandList != null) {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Adding this many commands: " + commandList.size());
			}
			for (Iterator iter = commandList.iterator(); iter.hasNext();) {
				String item = (String) iter.next();
				int index = item.lastIndexOf('.');
				String name = item.substring(index + 1);

				if (mLogger.isDebugEnabled()) {
					mLogger.debug("Adding this command: " + name + " (" + item + ")");
				}
				commandFactory.registerCommand(name, item);
			}
		}
	}

	/**
	 * The templates directory must exist on disk; if the path is null or missing, init fails with
	 * "Templates path not found." and no requests are served.
	 */
	private void initVDFManager(DSConfig config, AmberUtility amberUtility) throws ServletException {

		String templatesPath = config.getTemplatesPath();
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Here's the templates path: " + templatesPath);
		}
		if (templatesPath != null && (new File(templatesPath)).exists()) {
			// The single VDF manager shared by all requests and handed to AmberUtility; the HTML
			// and XML POST routes look templates up in it by command name and locale.
			vdfManager = new VDFManager(new File(templatesPath), VDF_PATHS);
			amberUtility.setVDFManager(vdfManager);
		} else {
			throw new ServletException("Templates path not found.");
		}
	}

	/**
	 * Failures here are only logged, not rethrown, so init goes on even if the RMI export of the
	 * associated-collection bean fails.
	 */
	private void initDSService() {

		try {
			amberDSService = new AmberDSService();
			amberCredentialMgr = new AmberCredentialMgrImpl();
			servletUtils = ServletUtils.getInstance();
			AssociatedCollectionBean associatedCollectionBean = new AssociatedCollectionBean(true);
			// Makes the bean reachable over RMI from other processes.
			associatedCollectionBean.exportRMI();
		} catch (Exception e) {
			mLogger.error("Failed to bind for this reason: " + e.getMessage() + " in this exception: " + e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for every HTTP method; it parses the path, picks a route, and then runs memory
	 * management for the session.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		if (mLogger.isDebugEnabled()) {
			Enumeration e = request.getHeaderNames();
			while (e.hasMoreElements()) {
				String header = (String) e.nextElement();
				mLogger.debug("Header " + header + " = " + request.getHeader(header));
			}
		}
		
		String URL = request.getRequestURL().toString();
		// OPTIONS and PROPFIND on any URL containing "/dsweb/Get" get status 405 and nothing more:
		// no cache headers, no authentication and no memory management.
		if(URL.contains("/dsweb/Get") && 
				(request.getMethod().equalsIgnoreCase("OPTIONS") 
						|| request.getMethod().equalsIgnoreCase("PROPFIND")) ) {
			response.setStatus(405);
			mLogger.debug("Setting status code  for "+request.getMethod()+ " Method to --> " + 405);
			return;
		}

		// Keep responses out of shared caches and mark them as already expired.
		response.setHeader("Cache-Control", "private");
		// An Expires value of "-1" is not a valid date, so clients treat the response as already
		// expired.
		response.setHeader("Expires", "-1");

		// getLocale also stores the locale string as the "locale" request attribute for later
		// pages.
		Locale locale = getLocale(request);
		ConfigManager.getInstance().getDSConfig();

		String[] args = null;
		boolean httpXml = false;
		boolean xmlPost = false;

		// The XML POST test runs first, so a request with an XML content type takes the XML POST
		// route even if it would also pass the HTTP XML test; all three branches split the path
		// the same way and differ only in the flags they set.
		if (isXmlPost(request)) {
			args = getArgs(request.getPathInfo());
			xmlPost = true;
		} else if (isHttpXmlRequest(request)) {
			args = getArgs(request.getPathInfo());
			httpXml = true;
		} else {
			args = getArgs(request.getPathInfo());
		}

		boolean archiveRequest = false;
		String[] commandArgs = null;
		// Safe to index: getArgs never returns an empty array, because an empty path falls back to
		// "HomePage".
		String commandName = args[0];
		// Request URL can be like /dsweb/dsarchive/HomePage or
		// /dsweb/dsarchive/<command>/<arg0>/<arg1>
		// so for dsarchive requests, need to adjust command and first arg
		if (args[0].equals(ARCHIVE_NAME) && args.length > 1) {
			archiveRequest = true;
			commandName = args[1];
			commandArgs = new String[args.length - 2];
			if (args.length > 2) {
				System.arraycopy(args, 2, commandArgs, 0, commandArgs.length);
			}
		} else {
			// Example: "/View/Document-5" gives the arguments [Document-5]; a single-element path
			// such as "/HomePage" gives an empty argument array, not null.
			commandArgs = new String[args.length - 1];
			if (args.length > 1) {
				System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
			}
		}

		long startTime = 0;

		// startTime is set only under trace or debug; the end-of-request log uses the same test,
		// so the elapsed time it prints always has a real start.
		if (mLogger.isTraceEnabled() || mLogger.isDebugEnabled()) {
			startTime = System.currentTimeMillis();
			Runtime myRuntime = Runtime.getRuntime();
			mLogger.trace(commandName + " (begin): Free memory: " + myRuntime.freeMemory() + " of " + myRuntime.totalMemory() + ", For {{"
					+ Thread.currentThread().getName() + "}}");
		}

		if (xmlPost) {
			runXmlPost(request, response, commandName, commandArgs, locale, archiveRequest);
		} else if (httpXml && !commandName.equals("xdbquery")) {
			runXml(request, response, commandName, commandArgs, locale);
		} else {

			// convertArgs receives the full args, including a leading "dsarchive"; when it returns
			// a URL, the browser is redirected before any authentication, and the memory
			// management at the end is skipped.
			String redirectURL = convertArgs(args);
			if (redirectURL != null) {
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("redirectURL: commandName is : " + commandName);
					mLogger.debug("redirectURL: Context/PathInfo is : " + request.getContextPath() + request.getPathInfo());
				}
				response.sendRedirect(redirectURL);
				return;

			}

			runHtml(request, response, commandName, commandArgs, locale, archiveRequest);
		}

		if (mLogger.isTraceEnabled() || mLogger.isDebugEnabled()) {
			Runtime myRuntime = Runtime.getRuntime();
			mLogger.trace(commandName + " (end): Free memory: " + myRuntime.freeMemory() + " of " + myRuntime.totalMemory() + ", Elapsed: "
					+ (System.currentTimeMillis() - startTime) + ", For {{" + Thread.currentThread().getName() + "}}");
		}

		// The session is passed only when the client sent a valid session id, so getSession here
		// returns the existing session instead of creating a new one for cookie-less requests.
		SessionDataManager.getInstance().manageMemory(request.isRequestedSessionIdValid() ? request.getSession() : null);
	}

	/**
	 * Handles browser requests. It creates the WebRequest, authenticates, applies the
	 * password-change rule and the special commands, then renders a VDF or runs a WebCommand.
	 * Every exception is turned into an error page through printException.
	 */
	private void runHtml(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, Locale locale, boolean archiveRequest)
			throws ServletException, IOException {

		long startTime = System.currentTimeMillis();
		
		DSConfig config = ConfigManager.getInstance().getDSConfig(); 

		WebRequest webRequest = null;
		DSSession dssession = null;
		DSSession archiveDSSession = null;
		Map sessionMap = new HashMap();
		String sessionId = null;

		try {
			// Requests are served only while the service reports "Running" and is not in "Admin"
			// mode; otherwise the else branch near the end writes a not-ready page.
			if (amberDSService.getState().equals("Running") && !amberDSService.getMode().equals("Admin")) {
				request.setAttribute("AdminSession", amberDSService.getAdminSession());

				try {
					// Exposes the memory limits to templates; any failure to set them is ignored
					// so it cannot block the request.
					request.setAttribute("docushare.maxMemory", new Long(SessionDataManager.maxMemory));
					request.setAttribute("docushare.memFloor", new Long(SessionDataManager.memFloor));
				} catch (Exception e) {
				}

				String contentType = request.getContentType();
				if (contentType != null) {
					contentType = contentType.toLowerCase();
				}

				try {
					// The WebRequest is built before authentication, so a failure here is reported
					// as a bare HTML error page; dssession is still null at this point, so the
					// error log gets no session.
					webRequest = WebRequest.createWebRequest(getServletConfig().getServletContext(), contentType, null, null, request, response, commandName,
							commandArgs, request.getQueryString(), vdfManager, locale);

					// persist portalStyle to session
					String portalStyle = webRequest.getParameter("portalStyle");
					if (portalStyle != null && portalStyle.length() > 0) {
						webRequest.getHttpSession().setAttribute("portalStyle", portalStyle);
					}
					String portalAddress = webRequest.getParameter("portalAddress");
					if (portalAddress != null && portalAddress.length() > 0) {
						webRequest.getHttpSession().setAttribute("portalAddress", portalAddress);
					}

				} catch (DSException e) {
					servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
					PrintWriter out = response.getWriter();
					out.print("<html><title>ERROR</title><body>" + e.getMessage() + "</body></html>");
					out.close();
					return;
				} catch (DSWebException e) {
					servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
					PrintWriter out = response.getWriter();
					out.print("<html><title>ERROR</title><body>" + e.getMessage() + "</body></html>");
					out.close();
					return;
				}

				// A null result means the federation code has already sent a redirect to another
				// site, so nothing more may be written to the response.
				HTTPServletDSSessionAuthData data = authenticate(request, response, commandName, commandArgs, false);
				if (data == null) {
					return; // this means we redirected to another site
				}
				if (data != null) {
					webRequest.initAuthData(data);
				}
				// This session id comes from the authentication data; it is replaced by the
				// WebRequest's own id a few lines below, before any use that depends on it.
				sessionId = data.getSessionId();
				dssession = data.getSession();
				// The request locale is pushed onto the DS session so server-side messages and
				// formatting follow the browser's language.
				dssession.setLocale(locale);

				if (mLogger.isDebugEnabled()) {
					mLogger.debug("DSWebServlet: DSSession.getLocale() = " + dssession.getLocale().toString() + "; DSSession was set with this locale: "
							+ locale.toString());
				}

				// Optional init of External Server Session for Archive requests
				if (archiveRequest) {
					// The archive session is opened for the same login principal; if it comes back
					// null, the request goes on with no external session, against the local
					// session only.
					archiveDSSession = DSSessionManager.getInstance().createArchiveSession(dssession.getLoginPrincipalHandle());
					if (archiveDSSession != null) {
						archiveDSSession.setLocale(dssession.getLocale());
						sessionMap.put(ARCHIVE_NAME, archiveDSSession);
						webRequest.setExternalSession(sessionMap);
						webRequest.setExternalServerName(ARCHIVE_NAME);
					}
				}

				sessionId = webRequest.getId();

				/*
				 * A user who must change the password is confined to the
				 * commands listed below.
				 */
				if (dssession.mustChangePassword() && !commandName.equals("Login") && !commandName.equals("Logout") && !commandName.equals("PropHelp")
						&& !commandName.equals("ChangeExpiredPassword") && !commandName.equals("ApplyPassword") && !commandName.equals("ApplyLogin")
						&& !commandName.equals("ApplyError")) {
					// not allowed - now redirect.
					webRequest.redirectTo("ChangeExpiredPassword", dssession.getLoginPrincipal().getHandle().toExternalForm());
					// Returning here skips access logging; the finally block still closes the
					// session and the WebRequest.
					return;
				}

				// For these two commands the session objects are put on the request and the
				// request is forwarded to "/servlet/sparrow" plus the arguments; for example,
				// arguments [a, b] give "/servlet/sparrow/a/b".
				if (commandName.equals("interact") || commandName.equals("sparrow")) {
					DSUser dsLP = webRequest.getLoginPrincipal();
					// The user name and credential are exposed only for a real login; a guest gets
					// just the locale, session and URL info.
					if (!dsLP.isGuestUser()) {
						request.setAttribute("DSUsername", GenericUtil.getShortName(dsLP, dssession));
						request.setAttribute("DSCredential", dssession.getCredential());
					}
					request.setAttribute("DSSessionLocale", dssession.getLocale());
					request.setAttribute("DSSession", dssession);
					request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
					String sparrowServlet = "/servlet/sparrow";
					StringBuffer targetPage = new StringBuffer(sparrowServlet);
					for (int i = 0; i < commandArgs.length; i++) {
						targetPage.append("/");
						targetPage.append(commandArgs[i]);
					}

					getServletConfig().getServletContext().getRequestDispatcher(targetPage.toString()).forward(request, response);

					// After the forward, the cached paged-listing beans for this session are
					// flagged for reload, so the next listing fetches fresh data instead of the
					// cached page.
					SessionDataManager dataMgr = SessionDataManager.getInstance();
					DSPagedObjectBean bean = null;
					DSPagedObjectBean bean2 = null;
					// The associated-collection key is the fixed prefix plus the session's space
					// name, or the bare prefix when the session has no space.
					String associatedCol = "com.cymelia.docushare.associatedCollection" + ((null == dssession.getSpace()) ? "" : dssession.getSpace());
					// A failed lookup is ignored and leaves the bean null, so only beans that were
					// actually found are flagged.
					try {
						bean = (DSPagedObjectBean) dataMgr.get(webRequest.getId(), "paged_object_bean");
						bean2 = (DSPagedObjectBean) dataMgr.get(webRequest.getId(), associatedCol);
					} catch (Exception e) {
					}
					if (bean != null) {
						bean.setReload(true);
					}
					if (bean2 != null) {
						bean2.setReload(true);
					}
				}
				// Written for every HTML request that got past the password rule, before the
				// clickthrough, attachment and routing branches below.
				servletUtils.writeAccessLog(dssession, request, commandName, commandArgs);

				/*
				 * Handle clickthrough to the remote site. The command name is
				 * the word "clickthrough". The first arg is the remote
				 * serverIDString. The "redirect" parameter is the actual URL
				 * for the redirection, as seen by the remote web server.
				 */
				if (commandName.equals("clickthrough")) {
					// The first argument must be the remote server id; with no arguments this
					// indexing throws, and the general Exception handler shows a system error
					// page.
					String serverIDString = commandArgs[0];

					// The enabler comes from the service's federation utilities, not from the
					// private getFederationEnabler cache further down.
					FederationEnabler e = amberDSService.getFederationUtils().getFederationEnabler(serverIDString);

					String actualURL = request.getParameter("redirect");

					DSServerID remoteServerID = new DSServerID(serverIDString);
					// Looks up this user's login on the remote server through the multi-server
					// session, so the remote site is told its own handle for the user, not the
					// local one.
					DSHandle remoteUserHandle = dssession.getMSession().getSession(remoteServerID).getLoginPrincipalHandle();
					if (mLogger.isDebugEnabled()) {
						mLogger.debug("clickthrough command: Though I'm " + dssession.getLoginPrincipalHandle()
								+ " on this site, I'm telling Site B that this is the user: " + remoteUserHandle + " and this is the actual url: " + actualURL);
					}

					// The remote site returns the URL the browser must go to, which may differ
					// from the requested "redirect" value.
					String realURL = e.setupClickthrough(remoteUserHandle, actualURL);

					if (mLogger.isDebugEnabled()) {
						mLogger.debug("clickthrough command: Site B told me to redirect to here: " + realURL);
					}
					response.sendRedirect(realURL);
					return;
				}

				/*
				 * Handle mail reader - download attachment Find the document in
				 * the MailMessage and just redirect to its rendition url.
				 */
				if ((request.getParameter("attachment") != null) && (commandArgs.length > 0)) {
					DSHandle mailHandle = new DSHandle(commandArgs[0]);
					if (dssession.isTypeOf(mailHandle.getClassName(), "MailMessage")) {
						DSMailMessage mm = (DSMailMessage) dssession.getObject(mailHandle, DSSelectSet.NO_PROPERTIES);
						String attachmentFileName = request.getParameter("attachment");
						// Only the original_file_name property is fetched for each attachment,
						// because it is the only property compared.
						for (DSObjectIterator iter = mm.getAttachments(new DSSelectSet("original_file_name")); iter.hasNext();) {
							DSObject obj = iter.nextObject();
							if (obj.isTypeOf("Document")) {
								// The name must match exactly; the first matching Document wins
								// and the browser is redirected to element [1] of its URL info.
								if (((DSDocument) obj).getOriginalFileName().equals(attachmentFileName)) {
									// getUrlInfo caches the URL-info service for each server, so
									// repeated attachment downloads do not reconnect.
									String targetURL = getUrlInfo(dssession.getServer().getID()).getURLInfo(obj.getHandle())[1];
									response.sendRedirect(targetURL);
									return;
								}
							}
						}

					}
				}
				/*
				 *  Hooking into Scanner: dispatch to the scan servlet.
				 */				
				if (commandName.equals("Scan")) {
					request.setAttribute("DSSession", dssession);
					request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
					StringBuffer docs = new StringBuffer();
					docs.append("");
					for (int i = 0; i < commandArgs.length; i++) {
						docs.append(commandArgs[i]);
						docs.append("/");
					}
					String scanClassName = "com.cymelia.docushare.scan.ScanServlet";
					String targetPage = "";
					try {
						Class.forName(scanClassName);
					} catch (ClassNotFoundException e) {
						targetPage = "/jsp/scan/NotInstalled.jsp";
					}
					String scanURLPattern = "scan";
					targetPage = "/servlet/" + scanURLPattern + "/" + docs.toString();

					getServletConfig().getServletContext().getRequestDispatcher(targetPage).forward(request, response);
					return;
				}

				/*
				 *   Hooking into Routing
				 *   
				 *   If commandName is Route, forward to the routing jsp page.
				 *   If there are documents, convert to query parameter.
				 *		Path format : "handle1/handle..."
				 *		Query string format : "documents=path", multiple documents are joined by "&"
				 *   Redirect to the request page, forward the querystring. 
				 */
				if (commandName.equals("Route")) {					
					// The outer loop runs at most once because of the break, and only when there
					// is at least one argument; without arguments the page gets no documents
					// parameter.
					String targetPage = "/dsweb/routing/routingslip.jsp";
					for (int i = 0; commandArgs != null && i < commandArgs.length && commandArgs.length >= 1; i++) {
						
						StringBuffer docs = new StringBuffer();
						// Each handle is URL-encoded and joined with '&', and the joined list is
						// then encoded again, so [Document-1, Document-2] becomes
						// "documents=Document-1%26Document-2" and the '&' does not split the outer
						// query.
						for (i = 0; i < commandArgs.length; i++) {
							if (i > 0)
								docs.append('&');
							docs.append(URLEncoder.encode(commandArgs[i], "UTF-8"));
						}
						targetPage += "?documents=" + URLEncoder.encode(docs.toString(), "UTF-8");
						break;
					}
					
					String queryString = request.getQueryString();
					if (queryString != null && queryString.length() > 0) {
						// Any query string of the original request is appended after '?' or '&',
						// depending on whether the documents parameter already added a '?'.
						targetPage += (targetPage.indexOf('?') == -1 ? "?" : "&") + queryString;
					}

					// A redirect under the context path makes the browser issue a new request for
					// the routing page, outside this servlet.
					response.sendRedirect(request.getContextPath() + targetPage);
					return;
				}

				/*
				 *   Hooking into WebEx
				 */
				if (commandName.equals("webex")) {
					// The loop body returns on its first pass, so it acts as "if there is at least
					// one argument"; with no arguments nothing here happens and the request goes
					// on to the VDF and command lookup below.
					String targetPage = "/jsp/webex";
					
					for (int i = 0; commandArgs != null && i < commandArgs.length && commandArgs.length >= 1; i++) {
						request.setAttribute("AdminSession", amberDSService.getAdminSession());
						request.setAttribute("WebSession", webRequest);
						request.setAttribute("DSSession", dssession);
						request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
						
						boolean enableJavascript = false;
						// JavaScript is enabled only if the config allows it for this session and
						// the user's "javascriptOn" property can be read as a Boolean; any failure
						// leaves it false.
						if (config.enableJavascript(dssession)) {
							try {
								DSUser user = webRequest.getLoginPrincipal();
								enableJavascript = ((Boolean) user.get("javascriptOn")).booleanValue();
							} catch (Exception e) {
								// use default value
							}
						}
						request.setAttribute("EnableJavascript", enableJavascript ? Boolean.TRUE : Boolean.FALSE);
						
						for (i = 0; i < commandArgs.length; i++) {
							// Example: arguments [a, b] and query "x=1" give the forward target
							// "/jsp/webex/a/b?x=1".
							targetPage += "/" + commandArgs[i];
						}
						String queryString = request.getQueryString();
						if (queryString != null && queryString.length() > 0) {
							targetPage += "?" + queryString;
						}
	
						getServletConfig().getServletContext().getRequestDispatcher(targetPage).forward(request, response);
						return;
					}
				} else if (commandName.equals("Tasks")) {
					// Tasks always ends in a redirect under the context path, whether or not
					// arguments were given.
					String targetPage = "/dsweb/routing/my_tasks_tabbed.jsp";						
					for (int i = 0; commandArgs != null && i < commandArgs.length && commandArgs.length >= 1; i++) {
						
						for (i = 0; i < commandArgs.length; i++) {
							targetPage += "/" + commandArgs[i];
						}
						String queryString = request.getQueryString();
						if (queryString != null && queryString.length() > 0) {
							targetPage += "?" + queryString;
						}
						
					}
					String queryString = request.getQueryString();
					if (queryString != null && queryString.length() > 0) {
						targetPage += (targetPage.indexOf('?') == -1 ? "?" : "&") + queryString;
					}
					response.sendRedirect(request.getContextPath() + targetPage);		
					return;
				}else if (commandName.equals("routing")) {
					// Same one-pass forward as the webex branch, with "/jsp/routing" as the base
					// path; with no arguments it falls through to the lookup below.
					String targetPage = "/jsp/routing";
					
					for (int i = 0; commandArgs != null && i < commandArgs.length && commandArgs.length >= 1; i++) {
						request.setAttribute("AdminSession", amberDSService.getAdminSession());
						request.setAttribute("WebSession", webRequest);
						request.setAttribute("DSSession", dssession);
						request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
						
						boolean enableJavascript = false;
						if (config.enableJavascript(dssession)) {
							try {
								DSUser user = webRequest.getLoginPrincipal();
								enableJavascript = ((Boolean) user.get("javascriptOn")).booleanValue();
							} catch (Exception e) {
								// use default value
							}
						}
						request.setAttribute("EnableJavascript", enableJavascript ? Boolean.TRUE : Boolean.FALSE);
						
						for (i = 0; i < commandArgs.length; i++) {
							targetPage += "/" + commandArgs[i];
						}
						String queryString = request.getQueryString();
						if (queryString != null && queryString.length() > 0) {
							targetPage += "?" + queryString;
						}
	
						getServletConfig().getServletContext().getRequestDispatcher(targetPage).forward(request, response);
						return;
					}
				}

				// A VDF template for this command and locale takes priority, but only if it is
				// marked URL-accessible; otherwise a registered WebCommand is tried, then the
				// built-in "xhtml" command, and finally a 404.
				VDF vdf = vdfManager.lookup(commandName, locale);

				if (vdf != null && vdf.isURLAccessable()) {
					processVDF(request, response, commandName, commandArgs, sessionId, locale, webRequest, dssession, vdf, archiveRequest, sessionMap);
				} else {
					WebCommand command = commandFactory.newCommand(commandName);
					if (command != null) {
						command.run(webRequest);
					} else if (commandName.equals("xhtml") && commandArgs.length > 0) {
						OutputStream out = null;
						try {
							String templatesPath = config.getTemplatesPath();
							String filename = commandArgs[0];
							// Only files under the templates "xhtml" folder may be served;
							// isInsideFolder compares canonical paths, so a name such as ".."
							// resolves to the templates folder itself and is refused with a 404.
							File xhtmlDir = new File(templatesPath + "/xhtml");
							File file = new File(templatesPath + "/xhtml/" + filename);
							if (file.exists() && isInsideFolder(xhtmlDir, file)) {
								InputSource inputSource = new InputSource(new FileInputStream(file));
								Document document = DOMUtil.domParse(inputSource);

								// Plain HTML is sent unless the client has negotiated XForms, the
								// file is not ".xhtml", or "viewsource=true" is asked for; in
								// those cases ".xhtml" files go out as XHTML and other files as
								// generic XML.
								if (!webRequest.xformsNegotiated() && filename.endsWith(".xhtml") && !"true".equals(request.getParameter("viewsource"))) {
									response.setContentType("text/html; charset=UTF-8");
								} else {
									if (filename.endsWith(".xhtml")) {
										response.setContentType("application/xhtml+xml; charset=UTF-8");
									} else {
										response.setContentType("application/xml; charset=UTF-8");
									}
								}
								out = response.getOutputStream();
								serializeDocument(document, out);
								// Returning inside the try still runs the finally block, which
								// closes the output stream.
								return;
							} else {
								printArgs(commandName, commandArgs, webRequest.getParameterMap(), response);
							}
						} finally {
							try {
								if (out != null) {
									out.close();
								}
							} catch (Exception e) {
							}
						}
					} else {
						printArgs(commandName, commandArgs, webRequest.getParameterMap(), response);
					}
				}

			} else {
				// Reached when the service is not running or is in Admin mode; the localized
				// message falls back to fixed English text if the config lookup fails.
				String systemNotUpMessage = null;
				try {
					systemNotUpMessage = config.getMessage("system_mode_not_ready", locale);
				} catch (Exception ex) {
					systemNotUpMessage = "The DocuShare system is still undergoing its startup sequence or is undergoing a standalone Admin operation, and will be done shortly.  Please try this operation later.";
				}
				response.setContentType("text/html;charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print("<html><title>" + systemNotUpMessage + "</title><body>" + systemNotUpMessage + "</body></html>");
				return;
			}
		} catch (FederationUtils.ClickThroughRedirectException e) {
			// already redirected to remote site
			return;
		} catch (DSWebOfficeException e) {
			// Office and system web exceptions are shown as they are, with the stack trace logged
			// by the two-argument printException.
			printException(webRequest, e);
		} catch (DSWebSystemException e) {
			printException(webRequest, e);
		} catch (DSWebException e) {
			// When the web exception wraps a DSException, its error code picks the page; for
			// example, code 3 or 14 becomes "not_found", or "not_found_archive" when the request
			// ran against the archive server.
			boolean dsexception = e.getDetail() == null ? false : e.getDetail() instanceof DSException;
			if (dsexception && (((DSException) e.getDetail()).errorCode == 3 || ((DSException) e.getDetail()).errorCode == 14)) {
				if (webRequest.getExternalServerName() != null) {
					printException(webRequest, new DSWebInfoException("not_found_archive"));
				} else {
					printException(webRequest, new DSWebInfoException("not_found"));
				}
			} else if (dsexception && ((DSException) e.getDetail()).errorCode == 2702) { // bad query expression, user needs to be reminded
				printException(webRequest, new DSWebInfoException("invalid_query_expression"));
			} else if (dsexception && ((DSException) e.getDetail()).errorCode == 35) {
				String errorMsg = e.getMessage();
				try {
					// The localized text for code 35 replaces the exception message; if the lookup
					// fails, the original message is kept.
					errorMsg = servletUtils.getErrorCodeString(35, locale);
				} catch (Exception ex) {
				}
				printException(webRequest, new DSWebSystemException(errorMsg));
			} else if (dsexception && (e.getDetail() instanceof DSLicenseException)) {
				int code = ((DSException) e.getDetail()).errorCode;
				String msg = "";
				try {
					msg = servletUtils.getErrorCodeString(code, locale);
				} catch (Exception ex) {
				}
				printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e));
			} else if (dsexception && e.getDetail() instanceof DSWebWrongSpaceException) {
				DSWebWrongSpaceException w = ((DSWebWrongSpaceException) e.getDetail());
				String rightBase = w.getRightBase();
				// A wrong-space error, whether wrapped or thrown directly, redirects the browser
				// to the same path and query under the base URL of the right space.
				String newUrl = spaceRedirectionUrl(request, rightBase);
				response.sendRedirect(newUrl);
			} else if (e instanceof DSWebWrongSpaceException) {
				DSWebWrongSpaceException w = ((DSWebWrongSpaceException) e);
				String rightBase = w.getRightBase();
				String newUrl = spaceRedirectionUrl(request, rightBase);
				response.sendRedirect(newUrl);
			} else if (e instanceof DSWebAuthenticationException || e instanceof DSWebAuthorizationException) {
				// Authentication and authorization failures are shown without logging a stack
				// trace.
				printException(webRequest, e, false);
			} else if (dsexception && e.getDetail() instanceof DSBadStateException) {
				int code = ((DSException) e.getDetail()).errorCode;
				String msg = e.getMessage();
				try {
					msg = servletUtils.getErrorCodeString(code, locale);
				} catch (Exception ex) {
				}
				printException(webRequest, new DSWebInfoException("server_unavailable", msg));
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);

			} else if (dsexception && ((DSException) e.getDetail()).errorCode == 43) {
				String msg = config.getMessage(((DSException) e.getDetail()).getMessage(), locale);
				printException(webRequest, new DSWebInfoException("server_unavailable", msg));
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			} else {
				printException(webRequest, e);
			}
			// Every DSWebException reaches this log call, including the wrong-space redirects.
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} catch (AuthenticationException e) {
			// A plain authentication failure is wrapped into the web exception type so the error
			// page can render it.
			printException(webRequest, new DSWebAuthenticationException(e.getMessage(), e), false);
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} catch (DSAuthorizationException e) {
			// Saves the requested page as the session bookmark unless the command is
			// ApplyClassify; setBookmark itself skips password-change and AcceptCookie paths.
			if (commandName != null && !commandName.equals("ApplyClassify")) {
				setBookmark(request);
			}
			// Error code 51 gets the session-expired page; any other authorization code gets the
			// generic authorization page.
			if (e.errorCode == 51) {
				printException(webRequest, new DSWebSessionExpiredException(e.getMessage(), e), false);
			} else {
				printException(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false);
			}
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} catch (DSAuthenticationException e) {
			printException(webRequest, new DSWebAuthenticationException(e.getMessage(), e), false);
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} catch (DSInvalidLicenseException e) {
			int code = e.errorCode;
			if (code == 35) {
				// Code 35 uses the fixed message key for the guest-user limit instead of the
				// per-code text used for every other code.
				String localizedMessage = MessageDB.get("license.exceed_guest_user_limit", locale);
				printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), localizedMessage, e));
			} else {
				String msg = servletUtils.getErrorCodeString(e.getErrorCode(), locale);
				printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e));
			}
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);

		} catch (DSLicenseException e) {
			// The license message is tried as a date string with the legacy Date(String)
			// constructor; if it parses, the error is reported as an expiry with a localized date,
			// otherwise as a plain license error.
			boolean isDate = true;
			Date date = null;
			try {
				date = new Date(e.getMessage());
			} catch (Exception ex) {
				isDate = false; // license error, not date error.
			}
			if (!isDate) {
				String msg = servletUtils.getErrorCodeString(e.getErrorCode(), locale);
				printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e));
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			} else { // it is really a date expiration error
				int code = e.errorCode;
				String message = "";
				try {
					String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
					String localizedStrDate = GenericUtil.dateToString(date, locale);
					Object arguments[] = { localizedStrDate };
					// The per-code text is escaped and then used as a MessageFormat pattern with
					// the localized date as argument {0}; any failure falls back to the bare error
					// code as text.
					message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
				} catch (Exception ex) {
					message = String.valueOf(code);
				}
				printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), message, e));
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			}
		} catch (DSBadStateException e) {
			int code = e.errorCode;
			String msg = e.getMessage();
			try {
				// The localized text for the code replaces the message when it can be found; the
				// page always uses the "server_unavailable" key.
				msg = servletUtils.getErrorCodeString(code, locale);
			} catch (Exception ex) {
			}
			printException(webRequest, new DSWebInfoException("server_unavailable", msg));
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);

		} catch (DSPasswordPolicyException e) {
			// The message starts as the bare code; if the lookup or formatting fails, a system
			// error is printed and logged, and the policy error below is still printed with the
			// bare code.
			int code = e.errorCode;
			String message = String.valueOf(code);
			try {
				String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
				Object arguments[] = { e.getMessage() };
				message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
			} catch (Exception ex) {
				printException(webRequest, new DSWebSystemException(ex.getMessage(), ex));
				servletUtils.writeErrorLog(ex, dssession, request, commandName, commandArgs);
			}
			printException(webRequest, new DSWebPasswordPolicyException(message));
		} catch (DSException e) {
			mLogger.error("Error from DSWebServlet DSException error code = " + e.errorCode + ", with this message: " + e.getMessage());
			// The remaining DSException codes each map to a specific page; codes 5, 40 and 36 also
			// save a bookmark and skip stack-trace logging, and any code not listed becomes a
			// system error.
			switch (e.errorCode) {
			case 5:
				setBookmark(request);
				// Within code 5, a command name containing "filepicker" gets the office variant of
				// the access-policy page.
				if (commandName != null && commandName.contains("filepicker")) {
					printException(webRequest, new DSWebOfficeAccessPolicyException(e.getMessage(), e), false);
				} else {
					printException(webRequest, new DSWebAccessPolicyException(e.getMessage(), e), false);
				}
				break;
			case 3:
				printException(webRequest, new DSWebInfoException("not_found"));
				break;
			case 1157:
				printException(webRequest, new DSWebInfoException("quota_exceeded"));
				break;
			case 34:
				printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), e));
				break;
			case 40:
				setBookmark(request);
				printException(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false);
				break;
			case 43:
				// For code 43, the exception message is used as a key into the config's message
				// catalog rather than shown directly.
				String msg = config.getMessage(e.getMessage(), locale);
				printException(webRequest, new DSWebInfoException("server_unavailable", msg));
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
				break;
			case 1533:
				printException(webRequest, new DSWebInfoException("cannot_change_record"));
				break;
			case 35:
				String errorMsg = e.getMessage();
				try {
					errorMsg = servletUtils.getErrorCodeString(e.errorCode, locale);
				} catch (Exception ex) {
				}
				printException(webRequest, new DSWebSystemException(errorMsg));
				break;
			case 36:
				setBookmark(request);
				printException(webRequest, new DSWebTooManyFailedLoginsException(), false);
				break;
			default:
				printException(webRequest, new DSWebSystemException(e.getMessage(), e));
				break;
			}
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} catch (Exception e) {
			printException(webRequest, new DSWebSystemException(e.getMessage(), e));
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} finally {
			// The shared admin session is never closed here, since later requests still use it;
			// any per-request session and the WebRequest are closed on every exit path, and close
			// failures are ignored.
			if (dssession != null && !servletUtils.isAdminSession(dssession)) {
				try {
					dssession.close();
				} catch (DSException e) {
				}
			}
			if (webRequest != null) {
				try {
					webRequest.close();
				} catch (Exception e) {
				}
			}
		}
		if (mLogger.isTraceEnabled()) {
			mLogger.trace("Total time to do the HTML " + commandName + " command is " + (System.currentTimeMillis() - startTime));
		}
	}

	private String spaceRedirectionUrl(HttpServletRequest request, String rightBase) {
		String pathInfo = request.getPathInfo();
		if (pathInfo == null)
			pathInfo = "";
		else if (pathInfo.startsWith("/")) {
			pathInfo = pathInfo.substring(1);
		}
		String queryString = request.getQueryString();
		if (queryString == null) {
			return rightBase + pathInfo;
		} else {
			return rightBase + pathInfo + "?" + queryString;
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing; a trailing separator is added to
	 * the base so that a sibling such as "xhtml2" is not taken to be inside "xhtml".
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Converts the parsed W3C DOM to JDOM and writes it in raw format with "\n" line breaks, so no
	 * indentation is added; the caller owns and closes the stream.
	 */
	private void serializeDocument(Document dom, OutputStream outputStream) throws IOException {

		DOMBuilder builder = new DOMBuilder();
		org.jdom.Document jdocument = builder.build(dom);
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		XMLOutputter outputter = new XMLOutputter(format);
		outputter.output(jdocument, outputStream);
	}

	/**
	 * Stores the request path plus any query string as the session "bookmark" attribute; it stores
	 * nothing when the path contains "ChangeExpiredPassword" or "AcceptCookie", or when the path
	 * is null.
	 */
	private void setBookmark(HttpServletRequest request) {
		HttpSession hs = request.getSession();
		String redirectUrl = request.getPathInfo();
		if (redirectUrl != null && redirectUrl.contains("ChangeExpiredPassword")){
			return;
		}
		if (request.getQueryString() != null) {
			redirectUrl = redirectUrl + "?" + request.getQueryString();
		}
		if (redirectUrl != null && redirectUrl.indexOf("AcceptCookie") == -1) {
			hs.setAttribute("bookmark", redirectUrl);
		}
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("DSWebServlet.setBookmark to " + redirectUrl);
		}
	}

	/**
	 * Logs only when logStackTrace is set, and always renders HTML errors; with a null WebRequest
	 * the error can only be logged, and the client gets no error body from here.
	 */
	public void printException(WebRequest webRequest, DSWebException exception, boolean logStackTrace) throws ServletException, IOException {
		if (logStackTrace) {
			mLogger.error("printException: got this exception: " + exception.getClass().getName() + " with this message: " + exception.getMessage(), exception);
		}
		if (webRequest == null) {
			mLogger.error("printException: cannot print exception because webRequest=null", exception);
		} else {
			boolean wantsXMLErrors = false;
			webRequest.printException(exception, wantsXMLErrors);
		}
	}

	/**
	 * Logs the error with a stack trace and sends it back to the client.
	 */
	protected void printException(WebRequest webRequest, DSWebException exception) throws ServletException, IOException {
		if (webRequest == null) {
			mLogger.error("printException: cannot print exception because webRequest=null: " + exception.getClass().getName() + " with this message: " + exception.getMessage(),
					exception);
		} else {
			// The session locale is added to the log line to help trace localized error text; it
			// is null when no session was set.
			DSSession dssession = webRequest.getDSSession();
			Locale locale = dssession == null ? null : dssession.getLocale();
			mLogger.error("printException: got this exception: " + exception.getClass().getName() + " with this message: " + exception.getMessage() + ", dssession.locale="
					+ locale, exception);
		}

		exception.printStackTrace();
		if (webRequest != null) {
			boolean wantsXMLErrors = false;
			try { // use webRequest to determine how to print the error
				// XML error output is used only when there is a DS session and a VDF session that
				// asks for XML errors; any failure while deciding is logged and leaves HTML.
				if (webRequest.getDSSession() != null) {
					wantsXMLErrors = webRequest.getVDFSession() != null && webRequest.getVDFSession().wantsXMLErrors();
				}
			} catch (Exception e) {
				try { // just in case somehow this second level printException fails.
					mLogger.error("printException: exception reporting exception: ", e);
				} catch (Exception e2) {
				}
			}
			webRequest.printException(exception, wantsXMLErrors);
		}
	}

	/**
	 * Logs the error and sends it back to the client of an XML POST, as XML
	 * when wantsXMLErrors is set. The stack trace is printed only when
	 * logStackTrace is set.
	 */
	protected void printExceptionXMLPost(WebRequest webRequest, DSWebException exception, boolean logStackTrace, 
			boolean wantsXMLErrors) throws ServletException, IOException {
		// Same logging as the two-argument printException, but the caller decides both the stack
		// trace and the XML format, because XML POST clients choose the format through their
		// Accept header.
		if (webRequest == null) {
			mLogger.error("printException: cannot print exception because webRequest=null: " + exception.getClass().getName() + " with this message: " + exception.getMessage(),
					exception);
		} else {
			DSSession dssession = webRequest.getDSSession();
			Locale locale = dssession == null ? null : dssession.getLocale();
			mLogger.error("printException: got this exception: " + exception.getClass().getName() + " with this message: " + exception.getMessage() + ", dssession.locale="
					+ locale, exception);
		}

		if (logStackTrace) {
			exception.printStackTrace();
		}
		if (webRequest != null) {
			webRequest.printException(exception, wantsXMLErrors);
		}
	}

	/**
	 * @param request
	 * @param response
	 * @param commandName
	 * @param commandArgs
	 * @return HTTPServletDSSessionAuthData or null if redirect
	 * @throws Exception
	 * @throws DSWebException
	 * @throws DSException
	 * @throws DSInvalidLicenseException
	 * @throws DSAuthenticationException
	 * @throws DSAuthorizationException
	 * @throws FederationUtils.ClickThroughRedirectException
	 * @throws AuthenticationException
	 */
	private HTTPServletDSSessionAuthData authenticate(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, boolean isXml)
			throws FederationUtils.ClickThroughRedirectException, AuthenticationException, DSAuthorizationException, DSAuthenticationException,
			DSInvalidLicenseException, DSException, DSWebException, Exception {
		// The federation check runs before normal authentication; if it has already redirected the
		// client to another site, null tells every caller to stop writing to the response.
		boolean thisCallRedirected = amberDSService.getFederationUtils().redirectIfClickto(request, response, commandName, commandArgs, isXml);
		if (thisCallRedirected) { // clickthrough
			return null;
		}
		// isXml is passed through so ServletUtils can answer failed logins in a form suited to XML
		// clients rather than browsers.
		return servletUtils.authenticate(request, response, commandName, isXml);
	}

	/**
	 * Handle all requests using the HTTP XML protocol.
	 */
	private void runXml(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, Locale locale)
			throws ServletException, IOException {

		// Serves HTTP XML clients; every failure is reported only as an HTTP status code through
		// sendError, never as a page.
		long startTime = System.currentTimeMillis();

		// if HS is enabled don't allow HTTPXML requests
		if (amberDSService.getAdminSession().isEnabled(41L)) {
			mLogger.warn("DSWebServlet.runXml: Hosted Services is enabled therefore HTTPXML requests are disabled");
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("DSWebServlet.runXml: request = " + request.getCookies());
			mLogger.debug("runXml: commandName is : " + commandName);
			mLogger.debug("runXml: charcterEncoding is : " + request.getCharacterEncoding());
			mLogger.debug("runXml: ContentType is : " + request.getContentType());
			mLogger.debug("runXml: Context/PathInfo is : " + request.getContextPath() + request.getPathInfo());
			mLogger.debug("runXml: applicationName header is : " + request.getHeader("applicationName"));
		}

		if (amberDSService.getState().equals("Running") && amberDSService.getMode().equals("Admin")) {
			/* service admin console */
		}

		HTTPServletDSSessionAuthData data = null;
		DSSession dssession = null;
		String sessionId = null;

		try {
			// Login first clears any session data and credential still tied to the session cookie,
			// so a session that was never logged out does not leak into the new login.
			if (commandName.equalsIgnoreCase("Login")) {
				try {
					sessionId = DSSessionManager.getInstance().getSessionIdFromCookie(request);
				} catch (Exception e) {
					// not doing anything with session or credential, so just
					// swallow it.
				}

				if (sessionId != null) { // a previous session was not logged out
					SessionDataManager.getInstance().removeAll(sessionId);
					DSSessionManager.getInstance().removeCredential(sessionId);
				}
				response.addHeader("DocuShare-Version", "6.5.1");
				// The version headers are added before loginWithXml writes the response, since
				// headers cannot be added once the response is committed; the schema-version
				// header is sent only when the WebDAV config enables schema versioning.
				servletUtils.loginWithXml(request, response);
				DSWebdavConfig webdavConfig = DSWebdavConfig.getConfig();
				if (webdavConfig != null && webdavConfig.getEnableSchemaVersioning()) {
					response.addHeader("DocuShare-Schema-Version", new Long(webdavConfig.getSchemaVersion()).toString());
				}
			} else if (commandName.equalsIgnoreCase("Logout")) {
				// Unlike Login, a failure to read the cookie here is not swallowed and ends in a
				// 500 from the general Exception handler.
				sessionId = DSSessionManager.getInstance().getSessionIdFromCookie(request);
				SessionDataManager.getInstance().removeAll(sessionId);
				DSSessionManager.getInstance().removeCredential(sessionId);
			} else {
				// the "PROPFIND /server" command runs with the admin session
				if (commandName.equalsIgnoreCase("PROPFIND") && commandArgs.length > 0 && commandArgs[0].equalsIgnoreCase("server")) {
					// "PROPFIND server" runs on the shared admin session, scoped to the space that
					// SpaceFilter stored on the request; the finally block leaves this session
					// open because it is the admin session.
					String spaceName = (String) request.getAttribute(SpaceFilter.SPACE_ATTRIBUTE);
					if (mLogger.isDebugEnabled()) {
						mLogger.debug("runXml: request spacename is : " + spaceName);
					}
					dssession = amberDSService.getAdminSession();
					dssession.setSpace(spaceName);
				} else {
					data = authenticate(request, response, commandName, commandArgs, true);
					if (data == null) {
						return;
					}
					dssession = data.getSession();
				}

				if (dssession != null) {
					dssession.setLocale(locale);
					if (mLogger.isDebugEnabled()) {
						mLogger.debug("runXml: session spacename is : " + dssession.getSpace());
					}
				}

				// An unknown command name yields no method; the response is then left as it is and
				// only the access log is written.
				Method method = amberDSService.methodManager.getMethod(commandName);
				if (method != null) {
					method.run(request, response, dssession, commandArgs);
				}
			}

			servletUtils.writeAccessLog(dssession, request, commandName, commandArgs);

		} catch (FederationUtils.ClickThroughRedirectException e) {
			// already redirected to remote site
			return;
		} catch (DSWebdavException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(e.getErrorCode());
		} catch (AuthenticationException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} catch (DSAuthorizationException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} catch (DSAuthenticationException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} catch (DSInvalidLicenseException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} catch (DSLicenseException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} catch (DSBadStateException e) {
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		} catch (DSException e) {
			// Maps library error codes to HTTP statuses: 3, 14 and 1105 give 404; 4, 8, 9 and 12
			// give 409; 5, 40 and 37 give 401; 6 gives 400; 34 gives 403; 2712 gives 503; anything
			// else gives 500.
			int errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			mLogger.debug("DSWebServlet.runXml: DSException thrown, errorCode: " + e.errorCode);
			switch (e.errorCode) {
			case 3:
			case 14:
			case 1105:
				errorCode = HttpServletResponse.SC_NOT_FOUND;
				break;
			case 4:
			case 8:
			case 9:
			case 12:
				errorCode = HttpServletResponse.SC_CONFLICT;
				break;
			case 5:
			case 40:
				errorCode = HttpServletResponse.SC_UNAUTHORIZED;
				break;
			case 6:
				errorCode = HttpServletResponse.SC_BAD_REQUEST;
				break;
			case 34:
				errorCode = HttpServletResponse.SC_FORBIDDEN;
				break;
			case 37:
				errorCode = HttpServletResponse.SC_UNAUTHORIZED;
				break;
			case 2712:
				errorCode = HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;
			default:
				errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
				break;
			}
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			mLogger.debug("DSWebServlet.runXml: sending errorCode: " + e.errorCode);
			response.sendError(errorCode);
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from method processing is treated as a malformed client
			// request and answered with 400.
			int errorCode = HttpServletResponse.SC_BAD_REQUEST;
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(errorCode);
		} catch (Exception e) {
			mLogger.debug("DSWebServlet.runXml: Exception thrown, reason: " + e.getMessage());
			e.printStackTrace();
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (dssession != null && !servletUtils.isAdminSession(dssession)) {
				try {
					dssession.close();
				} catch (DSException e) {
				}
			}
		}

		if (mLogger.isTraceEnabled()) {
			mLogger.trace("Total time to do the XML " + commandName + " command is " + (System.currentTimeMillis() - startTime));
		}
	}
	
	/*
	 * Handle XML POST requests. This is basically the same as runXml but for
	 * WebCommand instances instead of WebDAV commands.
	 */
	private void runXmlPost(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, Locale locale,
			boolean archiveRequest) throws ServletException, IOException {

		// Serves XML POSTs with WebCommands instead of protocol methods. Errors are written as a
		// body through printExceptionXMLPost rather than as status codes, except for code 37.
		long startTime = System.currentTimeMillis();
		DSConfig config = ConfigManager.getInstance().getDSConfig();
		
		// Errors are XML unless the client accepts HTML or XHTML; a request with no Accept header
		// therefore gets XML errors.
		boolean wantsXMLErrors = !isAcceptHtml(request);

		// if HS is enabled don't allow HTTPXML requests
		if (amberDSService.getAdminSession().isEnabled(41L)) {
			mLogger.warn("DSWebServlet.runXml: Hosted Services is enabled therefore HTTPXML requests are disabled");
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		if (mLogger.isDebugEnabled()) {
			mLogger.debug("DSWebServlet.runXmlPost: request = " + request.getCookies());
			mLogger.debug("runXmlPost: commandName is : " + commandName);
			mLogger.debug("runXmlPost: charcterEncoding is : " + request.getCharacterEncoding());
			mLogger.debug("runXmlPost: ContentType is : " + request.getContentType());
			mLogger.debug("runXmlPost: Context/PathInfo is : " + request.getContextPath() + request.getPathInfo());
		}

		if (amberDSService.getState().equals("Running") && amberDSService.getMode().equals("Admin")) {
			/* service admin console */
		}

		DSSessionManager.getInstance();
		DSSession dssession = null;
		DSSession archiveDSSession = null;
		Map sessionMap = new HashMap();

		String sessionId = null;
		XMLWebRequest webRequest = null;

		try {
			HTTPServletDSSessionAuthData data = null;
			// Authentication runs before the XMLWebRequest exists, so an authentication failure
			// reaches printExceptionXMLPost with a null request and is only logged, with no error
			// body sent.
			data = authenticate(request, response, commandName, commandArgs, true);
			if (data == null) {
				return;
			}
			dssession = data.getSession();
			if (dssession != null) {
				dssession.setLocale(locale);
			}
			sessionId = data.getSessionId();

			// dispatch to the appropriate WebCommand for the commandName
			if (commandName.equals("doPost")) {
				// doPost is refused as a command name with a RuntimeException, which the general
				// handler turns into a system error.
				throw new RuntimeException("can't happen -- commandName = " + commandName + "Context/PathInfo is" + request.getContextPath() + request.getPathInfo());
			}

			webRequest = new XMLWebRequest(getServletConfig().getServletContext(), sessionId, dssession, request, response, commandName, commandArgs,
					request.getQueryString(), vdfManager, locale);
			if (archiveRequest) {
				archiveDSSession = DSSessionManager.getInstance().createArchiveSession(dssession.getLoginPrincipalHandle());
				if (archiveDSSession != null) {
					archiveDSSession.setLocale(dssession.getLocale());
					sessionMap.put(ARCHIVE_NAME, archiveDSSession);
					webRequest.setExternalSession(sessionMap);
					webRequest.setExternalServerName(ARCHIVE_NAME);
				}
			}

			sessionId = webRequest.getId();

			WebCommand command = commandFactory.newCommand(commandName);
			if (command != null) {
				// Commands implementing XMLPostable build an XML document that is written as the
				// response; other commands run exactly as on the HTML route.
				if (command instanceof XMLPostable) {
					webRequest.respondXMLDocument(((XMLPostable) command).xmlPost(webRequest));
				} else {
					command.run(webRequest);
				}
			} else {
				// look for a VDF for certain "xform/xhtml" semantics
				VDF vdf = vdfManager.lookup(commandName, locale);
				if (vdf != null && vdf.isURLAccessable()) {
					processVDF(request, response, commandName, commandArgs, sessionId, locale, webRequest, dssession, vdf, archiveRequest, sessionMap);
				}
			}

			servletUtils.writeAccessLog(dssession, request, commandName, commandArgs);
		} catch (FederationUtils.ClickThroughRedirectException e) {
			// already redirected to remote site
			return;
		} catch (DSWebSystemException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			printExceptionXMLPost(webRequest, e, true, wantsXMLErrors);
		} catch (DSWebException e) {
			boolean dsexception = e.getDetail() == null ? false : e.getDetail() instanceof DSException;
			if (dsexception && (((DSException) e.getDetail()).errorCode == 3 || ((DSException) e.getDetail()).errorCode == 14)) {
				// As on the HTML route, codes 3 and 14 become "not_found", or "not_found_archive"
				// when the request ran against the archive server.
				if (webRequest.getExternalServerName() != null) {
					printExceptionXMLPost(webRequest, new DSWebInfoException("not_found_archive"), true, wantsXMLErrors);
				} else {
					printExceptionXMLPost(webRequest, new DSWebInfoException("not_found"), true, wantsXMLErrors);
				}
			} else if (dsexception && ((DSException) e.getDetail()).errorCode == 35) {
				String errorMsg = e.getMessage();
				try {
					errorMsg = servletUtils.getErrorCodeString(35, locale);
				} catch (Exception ex) {
				}
				printExceptionXMLPost(webRequest, new DSWebSystemException(errorMsg), false, wantsXMLErrors);
			} else if (dsexception && (e.getDetail() instanceof DSLicenseException)) {
				int code = ((DSException) e.getDetail()).errorCode;
				String msg = "";
				try {
					msg = servletUtils.getErrorCodeString(code, locale);
				} catch (Exception ex) {
				}
				printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e), false, wantsXMLErrors);
			} else if (e instanceof DSWebAuthenticationException || e instanceof DSWebAuthorizationException) {
				printExceptionXMLPost(webRequest, e, false, wantsXMLErrors);
			} else if (dsexception && e.getDetail() instanceof DSBadStateException) {
				int code = ((DSException) e.getDetail()).errorCode;
				String msg = ((DSException) e.getDetail()).getMessage();
				try {
					msg = servletUtils.getErrorCodeString(code, locale);
				} catch (Exception ex) {
				}
				printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), true, wantsXMLErrors);
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			} else if (dsexception && ((DSException) e.getDetail()).errorCode == 43) {
				String msg = config.getMessage(((DSException) e.getDetail()).getMessage(), locale);
				printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), false, wantsXMLErrors);
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			} else {
				printExceptionXMLPost(webRequest, e, true, wantsXMLErrors);
			}
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
		} catch (AuthenticationException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			printExceptionXMLPost(webRequest, new DSWebAuthenticationException(e.getMessage(), e), false, wantsXMLErrors);
		} catch (DSAuthorizationException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			if (e.errorCode == 51) {
				printExceptionXMLPost(webRequest, new DSWebSessionExpiredException(e.getMessage(), e), false, wantsXMLErrors);
			} else {
				printExceptionXMLPost(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false, wantsXMLErrors);
			}
		} catch (DSAuthenticationException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			// An authentication failure is reported to XML POST clients with the authorization
			// exception type.
			printExceptionXMLPost(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false, wantsXMLErrors);
		} catch (DSInvalidLicenseException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), e), false, wantsXMLErrors);
		} catch (DSLicenseException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			boolean isDate = true;
			Date date = null;
			try {
				// Same date test as the HTML route: a message that parses as a date is reported as
				// an expiry, with the localized date formatted into the per-code text.
				date = new Date(e.getMessage());
			} catch (Exception ex) {
				isDate = false; // license error, not date error.
			}
			if (!isDate) {
				int code = e.getErrorCode();
				String msg = e.getMessage();
				try {
					msg = servletUtils.getErrorCodeString(code, locale);
				} catch (Exception ex) {
				}
				printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e), true, wantsXMLErrors);
			} else { // it is really a date expiration error
				int code = e.errorCode;
				String message = String.valueOf(code);
				try {
					String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
					String localizedStrDate = GenericUtil.dateToString(date, locale);
					Object arguments[] = { localizedStrDate };
					message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
				} catch (Exception ex) {
				}
				printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(message, e), false, wantsXMLErrors);
			}
		} catch (DSBadStateException e) {
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			String msg = e.getMessage();
			try {
				int code = e.errorCode;
				msg = servletUtils.getErrorCodeString(code, locale);
			} catch (Exception ex) {
			}
			printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), true, wantsXMLErrors);

		} catch (DSPasswordPolicyException e) {
			int code = e.errorCode;
			String message = String.valueOf(code);
			try {
				String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
				Object arguments[] = { e.getMessage() };
				message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
			} catch (Exception ex) {
			}
			printExceptionXMLPost(webRequest, new DSWebPasswordPolicyException(message), false, wantsXMLErrors);

		} catch (DSException e) {
			// Only code 37 sets errorCode, and it is then answered with sendError 401 instead of
			// an error body; every other case prints through printExceptionXMLPost and leaves
			// errorCode at 0.
			int errorCode = 0;
			mLogger.debug("DSWebServlet.runXmlPost: DSException thrown, errorCode: " + e.errorCode);
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			switch (e.errorCode) {
			case 5:
				printExceptionXMLPost(webRequest, new DSWebAccessPolicyException(e.getMessage(), e), false, wantsXMLErrors);
				break;
			case 40:
				printExceptionXMLPost(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false, wantsXMLErrors);
				break;
			case 3:
				printExceptionXMLPost(webRequest, new DSWebInfoException("not_found"), true, wantsXMLErrors);
				break;
			case 1157:
				printExceptionXMLPost(webRequest, new DSWebInfoException("quota_exceeded"), true, wantsXMLErrors);
				break;
			case 34:
				printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), e), false, wantsXMLErrors);
				break;
			case 1533:
				printExceptionXMLPost(webRequest, new DSWebInfoException("cannot_change_record"), true, wantsXMLErrors);
				break;
			case 35:
				String errorMsg = e.getMessage();
				try {
					errorMsg = servletUtils.getErrorCodeString(e.errorCode, locale);
				} catch (Exception ex) {
				}
				printExceptionXMLPost(webRequest, new DSWebSystemException(errorMsg), false, wantsXMLErrors);
				break;
			case 36:
				printExceptionXMLPost(webRequest, new DSWebTooManyFailedLoginsException(), false, wantsXMLErrors);
				break;
			case 37:
				errorCode = HttpServletResponse.SC_UNAUTHORIZED;
				break;
			case 43:
				String msg = config.getMessage(e.getMessage(), locale);
				servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
				printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), false, wantsXMLErrors);
				break;
			default:
				printExceptionXMLPost(webRequest, new DSWebSystemException(e.getMessage(), e), true, wantsXMLErrors);
				break;
			}
			if (errorCode != 0) {
				mLogger.debug("DSWebServlet.runXmlPost: sending errorCode: " + e.errorCode);
				response.sendError(errorCode);
			}
		} catch (Exception e) {
			mLogger.warn("DSWebServlet.runXmlPost: Exception thrown, reason: " + e.getMessage(), e);
			servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
			printExceptionXMLPost(webRequest, new DSWebSystemException(e.getMessage(), e), true, wantsXMLErrors);
		} finally {
			// Same cleanup as runHtml: only per-request sessions are closed, the shared admin
			// session stays open, and close failures are ignored.
			if (dssession != null && !servletUtils.isAdminSession(dssession)) {
				try {
					dssession.close();
				} catch (DSException e) {
				}
			}
			if (webRequest != null) {
				try {
					webRequest.close();
				} catch (Exception e) {
				}
			}
		}

		if (mLogger.isTraceEnabled()) {
			mLogger.trace("Total time to do the XML POST " + commandName + " command is " + (System.currentTimeMillis() - startTime));
		}
	}

    /**
     * Uses AmberUtility to resolve the request's locale and stores its string form in the "locale"
     * request attribute; subclasses may override it.
     */
    protected Locale getLocale(HttpServletRequest request) throws ServletException {
    	AmberUtility amberUtility = AmberUtility.getInstance();
    	Locale locale = amberUtility.getLocale(request);

        request.setAttribute("locale", locale.toString());
        return locale;
    }

	// override parsing for something other than '/' delimited arguments.
	public String[] getArgs(String pathInfo) {
		// The HTML and XML routes split the path without turning '+' into spaces.
		return getArgs(pathInfo, false);
	}

	/**
	 * Splits the path into non-empty segments on '/'; a null path or one with only slashes gives
	 * [HomePage], and with plusHack each '+' in a segment becomes a space, so "a+b" gives "a b".
	 */
	public static String[] getArgs(String pathInfo, boolean plusHack) {
		if (pathInfo == null) {
			pathInfo = "HomePage";
		}
		// Anything up to and including "/dscgi/ds.py" (12 characters) is dropped, so
		// "/dscgi/ds.py/View/x" is treated as "/View/x".
		int dscgiIndex = pathInfo.indexOf("/dscgi/ds.py");
		if (dscgiIndex > -1) {
			pathInfo = pathInfo.substring(dscgiIndex + 12, pathInfo.length());
		}

		StringTokenizer st = new StringTokenizer(pathInfo, "/");
		int length = st.countTokens();
		if (length == 0) {
			pathInfo = "HomePage";
			st = new StringTokenizer(pathInfo, "/");
			length = st.countTokens();
		}
		String[] args = new String[length];
		for (int i = 0; i < length; i++) {
			String arg = st.nextToken();
			if (plusHack) {
				// replace the '+' characters with the space character
				if (arg.indexOf('+') != -1) {
					arg = arg.replace('+', ' ');
				}
			}
			args[i] = arg;
		}

		return args;
	}

	/**
	 * Check if we have a command from an older version, or from the current
	 * drop, but where it has been renamed. In addition, edit File- handles. We
	 * convert : <br>
	 * <ul>
	 * <li>/NewVersion becomes /Add/Version
	 * <li>/History becomes /ViewVersions
	 * <li>/GetRepr becomes /GetRendition
	 * <li>/ViewProps becomes /Services
	 * <li>/File-1234 becomes /Document-1234
	 * </ul>
	 * 
	 * @param args
	 * @return the redirect url, or null if no modifications have been made.
	 */
	private String convertArgs(String args[]) {
		// Example: [History, File-12] gives base + command prefix + "ViewVersions/Document-12/";
		// [NewVersion, Document-5, x] gives ".../Add/Document-5/Version", dropping extra segments;
		// [Search] with no File- handle is unchanged, so null is returned.
		if (args.length == 0) {
			return null;
		}
		boolean isModified = false;
		String command = args[0];
		String handle = null;
		String appends = null;
		int length = 0;
		if (commandConvMap.containsKey(args[0])) {
			isModified = true;
			command = ((String[]) commandConvMap.get(args[0]))[0];
			appends = ((String[]) commandConvMap.get(args[0]))[1];
		}
		if (args.length > 1) {
			handle = args[1];
			// Only the second segment is checked, and only for the exact "File-" prefix; the rest
			// of the handle is kept as it is.
			if (handle.startsWith(filePrefix)) { // Change File- to Document- in
													// operation
				handle = documentPrefix + handle.substring(filePrefix.length());
				isModified = true;
			}
		}
		if (isModified) {
			DSConfig config = ConfigManager.getInstance().getDSConfig();	
			StringBuffer buf = new StringBuffer(config.getUrlAmberBase());
			buf.append(config.getUrlAmberCommand());
			buf.append(command);
			if (handle != null) {
				buf.append("/");
				buf.append(handle);
				// length records the buffer size right after the handle, so the check below can
				// tell whether anything followed it.
				length = buf.length();
			}
			if (appends != null && !appends.equals("")) {
				buf.append("/");
				buf.append(appends);
			} else {
				// Extra segments are carried over only when the mapping adds none of its own.
				if (args.length > 2) {
					for (int i = 2; i < args.length; i++) {
						buf.append("/");
						buf.append(args[i]);
					}
				}
			}
			// tag a slash on to signify this is a handle
			if (buf.length() == length) {
				buf.append("/");
			}
			return buf.toString();
		}
		return null;
	}

	/**
	 * Is this a clean one way XML POST.
	 * 
	 * Filters out legacy clients. A legacy client for POST is distinguished by
	 * User-Agent HTTP header. The one and only legacy client we care about is
	 * the HTTP XML SDK.
	 * 
	 * Requires a Content-Type starting with "application/" while containing
	 * either "/xml" or "+xml". This will match following content types:
	 * 
	 * application/xml application/traditional+xml application/xml-foo
	 * application/foo+xml application/foo+xml-bar+xml
	 * 
	 * @param request
	 *            the servlet request instance
	 * @return true if this is a legitimate HTTP XML request, false otherwise.
	 */
	private boolean isXmlPost(HttpServletRequest request) {

		// Excludes the legacy SDK client first, whatever its content type, so it falls to the HTTP
		// XML test instead.
		String userAgent = request.getHeader("User-Agent");
		if (userAgent != null && isLegacyClient(userAgent)) {
			return false;
		}

		String contentType = request.getContentType();
		if (contentType == null) {
			return false;
		}

		contentType = contentType.toLowerCase();

		// Example: "application/atom+xml" and "application/xml" qualify, while "text/xml" does
		// not, because it lacks the "application/" prefix.
		return (contentType != null && contentType.startsWith("application/")
				&& (contentType.indexOf("/xml") != -1 || contentType.indexOf("+xml") != -1));
	}

	/**
	 * Is this an HTTP XML (SDK) request. Legacy clients are always HTTP XML
	 * clients, web browsers never are; any other client is one if it accepts
	 * an XML content type.
	 * 
	 * @param request
	 *            the servlet request instance
	 * @return true if this is an HTTP XML request, false otherwise.
	 */
	private boolean isHttpXmlRequest(HttpServletRequest request) {

		// A request with no User-Agent is never an HTTP XML request, even if it accepts XML.
		String userAgent = request.getHeader("User-Agent");
		if (userAgent == null) {
			return false;
		}
		if (isLegacyClient(userAgent)) {
			return true;
		}
		if (isWebClient(userAgent)) {
			return false;
		}

		Enumeration e = request.getHeaders("Accept");
		while (e.hasMoreElements()) {
			String accept = (String) e.nextElement();
			for (int i = 0; i < ACCEPT_XML_TYPES.length; i++) {
				if (accept.startsWith(ACCEPT_XML_TYPES[i])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Determines if we're willing call the request's response the "HTML"
	 * response. For the purposes of HTML capable clients for DocuShare, we're
	 * interested in HTML or XHTML.
	 */
	private boolean isAcceptHtml(HttpServletRequest request) {

		// An absent Accept header returns false, which runXmlPost reads as a wish for XML errors.
		Enumeration e = request.getHeaders("Accept");

		if (!e.hasMoreElements()) {
			return false;
		}

		while (e.hasMoreElements()) {
			String accept = (String) e.nextElement();
			// Only the start of each header value is checked, so "text/html" must be listed first
			// in a combined header.
			if (accept.startsWith("text/html")) {
				return true;
			}
			if (accept.startsWith("application/xhtml+xml")) {
				return true;
			}
		}

		return false;
	}

	private boolean isLegacyClient(String userAgent) {
		// Case-insensitive substring match, so the marker may appear anywhere in the User-Agent.
		return userAgent.toLowerCase().indexOf(USER_AGENT_DSSDK.toLowerCase()) != -1;
	}

	private boolean isWebClient(String userAgent) {
		// Case-sensitive prefix match at the start of the header, unlike the legacy-client test.
		return userAgent.regionMatches(false, 0, USER_AGENT_MSIE, 0, USER_AGENT_MSIE.length())
				|| userAgent.regionMatches(false, 0, USER_AGENT_MOZILLA, 0, USER_AGENT_MOZILLA.length());
	}

	/**
	 * Answers an unmatched command on the HTML route with status 404.
	 */
	private void printArgs(String commandName, String[] args, Map params, HttpServletResponse response) throws ServletException, IOException {
		
			response.setStatus(404);
	}

	/**
	 * Constructs a Locale object from the String object representing an
	 * abbreviated locale, such as "hy-arn" or "ru". The language is lowercased
	 * and the country uppercased.
	 * 
	 * @param localeStr
	 *            the locale string.
	 */
	private Locale constructLocale(String localeStr) {
		// Splits on '_' or '-': "hy-arn" gives language "hy" and country "ARN", and "ru" gives
		// language only; an empty string leaves the language null, and lowercasing it then throws
		// a NullPointerException.
		Locale theLocale = null;
		String theLanguage = null;
		String theCountry = null;
		StringTokenizer theTokens = new StringTokenizer(localeStr, "_-");
		if (theTokens.hasMoreTokens()) {
			theLanguage = theTokens.nextToken();
		}
		if (theTokens.hasMoreTokens()) {
			theCountry = theTokens.nextToken();
		}
		// build the appropriate Locale
		if (theCountry != null) {
			theLocale = new Locale(theLanguage.toLowerCase(), theCountry.toUpperCase());
		} else {
			theLocale = new Locale(theLanguage.toLowerCase());
		}
		return theLocale;
	}

	/**
	 * Maps a legacy command name to a pair {new command, extra path segment}; an empty second
	 * element means the request's remaining segments are kept instead.
	 */
	private static HashMap commandConvMap = new HashMap();
	static {
		commandConvMap.put("NewVersion", new String[] { "Add", "Version" });
		commandConvMap.put("History", new String[] { "ViewVersions", "" });
		commandConvMap.put("GetRepr", new String[] { "GetRendition", "" });
		commandConvMap.put("ViewProps", new String[] { "Services", "" });
	}

	/**
	 * convertArgs swaps the first prefix for the second on the handle segment.
	 */
	private static final String filePrefix = "File-";
	private static final String documentPrefix = "Document-";

	// DSURLInfo caching variables
	private static Map urlBindMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Returns the cached URL-info service for a server after a ping confirms it is alive; a failed
	 * ping evicts the entry and throws, so the next call connects again. The whole lookup,
	 * including the network connect, runs under the map's lock, so concurrent callers wait for
	 * each other.
	 */
	public static DSURLInfo getUrlInfo(DSServerID serverID) throws DSException {

		DSURLInfo urlInfo = null;
		synchronized (urlBindMap) {
			urlInfo = (DSURLInfo) urlBindMap.get(serverID);
			if (urlInfo != null) {
				try {
					if (urlInfo != null) {
						urlInfo.ping();
					}
					return urlInfo;
				} catch (RemoteException rm) {
					urlBindMap.remove(serverID);
					urlInfo = (DSURLInfo) urlBindMap.get(serverID);
					throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot get 'URL info' for site " + serverID.toString(), rm);
				}
			}

			try {
				String serverIdString = serverID.toString();

				// Port 1099 is added when the server id has none, so "host" and "host:1099" give
				// the same bind name.
				if (serverIdString.indexOf(":") == -1) {
					serverIdString = serverIdString + ":1099";
				}

				// For example, server id "host" gives the bind name
				// "//host:1099/DSWebServlet.ops".
				String bindName = "//" + serverIdString + "/" + "DSWebServlet.ops";
				urlInfo = (DSURLInfo) DSConnect.connect(bindName);
			} catch (Exception e) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "Cannot find 'URL info service' for site " + serverID.toString(), e);
			}

			urlBindMap.put(serverID, urlInfo);

			return urlInfo;
		}
	}

	/**
	 * Publishes the VDF session, the WebRequest and the VDF request as request attributes, then
	 * prints the template. Archive requests build the VDF session on the archive session taken
	 * from sessionMap instead of the local one.
	 */
	private void processVDF(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, String sessionId, Locale locale,
			WebRequest webRequest, DSSession dssession, VDF vdf, boolean archiveRequest, Map sessionMap) throws ServletException, DSException, DSWebException, IOException,
			Exception {

		/*
		 * Remember the requested page as the bookmark, except for the
		 * commands listed here.
		 */
		if (!(commandName.equals("Login") || commandName.equals("PropHelp") || commandName.equals("API1") || commandName.equals("API2") || commandName.equals("Atom") || commandName.equals("AtomSummary") || commandName.startsWith("ImageStore") || commandName.equals("ChangeExpiredPassword") || commandName
				.equals("ApplyError") || commandName.indexOf("Confirmation") != -1)) {
			// Saves the bookmark for every page except the login, help, API, Atom, ImageStore,
			// password-change and error pages and any command containing "Confirmation".
			setBookmark(request);
		}

		DSConfig config = ConfigManager.getInstance().getDSConfig();
		String commandUrl = config.getUrlAmberCommand();

		VDFSession vdfSession = null;
		// Set up the VDF session, on the archive session for archive requests
		if (!archiveRequest) {
			vdfSession = new VDFSession(dssession, vdfManager, sessionId, commandUrl, request.getSession(), request, response);
		} else {
			vdfSession = new VDFSession((DSSession) sessionMap.get(ARCHIVE_NAME), vdfManager, sessionId, commandUrl, request.getSession(), request, response);
		}

		// The VDF session and the WebRequest are linked in both directions before the VDF request
		// is built, because the VDF request is created from the VDF session.
		request.setAttribute(VDF_SESSION_KEY, vdfSession);
		webRequest.setVDFSession(vdfSession);
		request.setAttribute(VDF_WEB_REQUEST_KEY, webRequest);
		vdfSession.setWebRequest(webRequest);

		VDFRequestImpl vdfRequest = null;
		if (!archiveRequest) {
			vdfRequest = new VDFRequestImpl(vdfSession, vdf.getArgs(), commandArgs, webRequest.getParameterMap(), sessionId, commandName);
		} else {
			vdfSession.setExternalSession(sessionMap);
			vdfSession.setExternalServerName(ARCHIVE_NAME);
			vdfRequest = new VDFRequestImpl(vdfSession, vdf.getArgs(), commandArgs, webRequest.getParameterMap(), sessionId, commandName, ARCHIVE_NAME, sessionMap);
		}

		request.setAttribute(VDF_REQUEST_KEY, vdfRequest);

		// Finally print the VDF

		webRequest.printVDF(vdf, vdfRequest, !servletUtils.isAdminSession(dssession));
	}

	/**
	 * Set once in initVDFManager and read by every route.
	 */
	protected VDFManager vdfManager;

	/**
	 * Public names of HTTP session attributes, declared here so other code can share the same
	 * keys.
	 */
	public static final String HISTORY_SESSION_BEAN = "docushare.historyCircularQueue";
	public static final String BREADCRUMB_SESSION_BEAN = "docushare.breadcrumbCircularQueue";
	public static final String CLIPBOARD_SESSION_BEAN = "docushare.clipboardCircularQueue";
	public static final String CUT_CLIPBOARD_SESSION_BEAN = "docushare.cutClipboardCircularQueue";
	public static final String CUT_FROM_SPACE_CLIPBOARD_SESSION_BEAN = "docushare.cutFromSpaceClipboardCircularQueue";
	public static final String CLIPBOARD_SHORTCUT_SESSION_BEAN = "docushare.clipboardShortcutCircularQueue";
	public static final String USER_MSGS_SESSION_BEAN = "docushare.userMsgsCircularQueue";
	public static final String ERROR_MSGS_SESSION_BEAN = "docushare.errorMsgsSet";
	public static final String COMPLETION_MSG_SESSION_BEAN = "docushare.completionMsg";
	public static final String DRAGDROP_LIMIT_REMOVED_FILES_SESSION = "docushare.dragDropLimitRemovedFiles";
	public static final String ERROR_FILES_STRING_SESSION = "docushare.errorFilesString";

	/**
	 * Returns a cached federation enabler, or connects to "//host:port/DSWebServlet.ops.enabler"
	 * (port 1099 added when missing) and caches it; a connection failure becomes a DSException
	 * marked as a network problem.
	 */
	private FederationEnabler getFederationEnabler(String serverIDString) throws DSException {
		synchronized (federationEnablerCache) {
			FederationEnabler e;

			e = (FederationEnabler) federationEnablerCache.get(serverIDString);

			if (e != null) {
				return e;
			}

			try {

				if (serverIDString.indexOf(":") == -1) {
					serverIDString = serverIDString + ":1099";
				}

				String bindName = "//" + serverIDString + "/" + "DSWebServlet.ops.enabler";
				e = (FederationEnabler) DSConnect.connect(bindName);
				federationEnablerCache.put(serverIDString, e);

				return e;
			} catch (Exception exception) {
				throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, "DSWebServlet.getFederationEnabler, trying this serverIDString: " + serverIDString, exception);
			}
		}
	}

	/**
	 * Guarded by synchronizing on the map itself in getFederationEnabler.
	 */
	private HashMap federationEnablerCache = new HashMap();

	private DSService dsservice = null;
	private Locale defaultLocale = null;

}
