/*
 * Base servlet that wraps a Restlet application with per-request setup and teardown. init
 * prestarts and then starts the subclass's application. Each request then passes through
 * doService, which binds the negotiated locale and a shadow session to the thread. It then
 * enforces the license, authentication and service-mode checks and stores the caller's identity
 * and statistics in injected providers. Only after that does it hand off to the Restlet service.
 * Subclasses supply the application and the two policy flags and turn the Web*Exception types
 * thrown here into HTTP responses, while nested finally blocks run the cleanup even when a step
 * fails.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebAuthenticationException;
import com.cymelia.docushare.shadow.error.WebLicenseException;
import com.cymelia.docushare.shadow.error.WebModeException;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.features.elf.UserNameGovernanceGroup;
import com.cymelia.docushare.shadow.features.elf.UserNameToHandle;
import com.cymelia.docushare.shadow.i18n.RequestLocaleParser;
import com.cymelia.docushare.shadow.restlet.RestletApplication;
import com.cymelia.docushare.shadow.restlet.Statistics;
import com.cymelia.docushare.shadow.servlet.LicenseImpl;
import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;
import com.cymelia.docushare.spyglass.restlet.StatisticsAggregateMap;
import com.cymelia.docushare.spyglass.restlet.StatisticsMap;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService.ServiceMode;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.restlet.Application;
import org.restlet.Component;
import org.restlet.engine.adapter.HttpServerHelper;
import org.restlet.ext.servlet.ServerServlet;

public abstract class RestServlet extends ServerServlet {
  private static Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");
  private static final long serialVersionUID = -1L;

  @Inject
  private ShadowSessionImplFactory shadowSessionImplFactory;
  @Inject
  private ThreadLocaleProvider threadLocaleProvider;
  @Inject
  private RequestLocaleParser requestLocaleParser;
  @Inject @Named("com.cymelia.docushare.amber.WebUIToken")
  private Provider<String> elfSessionTokenProvider;

  @Inject
  private Provider<Statistics> statisticsProvider;
  // Sets the ShadowSessionUID to be used to look up a shadowSession
  @Inject @Named("com.cymelia.docushare.shadow.ShadowSession")
  private Provider <String> shadowSessionUIDProvider;

  @Inject
  private Provider<ElfSession> elfSessionProvider;
  @Inject @Named("remoteUserName")
  private Provider<MutableProvider<String>> remoteUserNameProvider;
  /**
   * Receives the OAuth client name chosen in doService.
   */
  @Inject @Named("onBehalfOfToken")
  private Provider<MutableProvider<String>> sessionTokenProvider;
  @Inject
  private Provider<UserHandleProvider> userHandleProvider;
  // Maps a user name to its handle
  @Inject
  private UserNameToHandle userNameToHandle;
  /**
   * So that we can check for administrators group / identify the site administrator
   */
  @Inject
  private UserNameGovernanceGroup userNameGovernanceGroup;

  /**
   * Its value decides whether install, modifySchema or upgrade rules apply in doService.
   */
  @Inject
  private MutableProvider<ServiceMode> modeProvider;
  @Inject
  private Provider<StatisticsMap> statisticsMapProvider;
  @Inject
  private Provider<StatisticsAggregateMap> statisticsAggregateMapProvider;

  @Inject
  private LicenseImpl licenseImpl;
  /**
   * Non-standard HTTP status that subclasses send when the license check in doService fails.
   */
  protected static final int INVALID_LICENSE = 525;

  @Override
  public abstract Application getApplication();

  @Override
  public Component getComponent() {
    // getApplication must return a RestletApplication, or this cast fails.
    return ((RestletApplication) getApplication()).getComponent();
  }

  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    super.init(servletConfig);
    Application application = getApplication();
    try {
      ((RestletApplication)application).prestart();
      application.start();
    }
    catch (Exception e) {
      logger.error("Unable to initialize " + application.getName(), e);
      throw new ServletException(e);
    }
  }

  /**
   * @return true if authentication errors should be reported as XML
   */
  protected abstract boolean wantXMLAuthenticationErrors();

  /**
   *
   * @return true if the service level should check during ugprade for a service level condition
   */
  protected abstract boolean wantUpgradeModeCheck();

  /**
   * Every failed check is a thrown exception, which the catch logs with the elapsed time and
   * rethrows for the subclass's service method to translate.
   */
  protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception{
    long startTime = System.currentTimeMillis();
    Locale oldLocale = null;
    ShadowSessionImpl shadowSessionImpl = null; // The shadow session context.
    long end = 0;
    try {
       // Place the user's locale in request-scoped attribute.
      Locale locale = this.requestLocaleParser.getLocale(request.getHeader("accept-language"));
      if (logger.isDebugEnabled()) {
        logger.debug("RestServlet.service " + request.getRequestURI() );
        logger.debug("RestServlet.service Negotiated Locale=" + locale.toString());
      }
      // enter returns the previous thread locale, which finally hands back to exit; oldLocale
      // stays null if an earlier step throws.
      oldLocale = this.threadLocaleProvider.enter(locale);
      // Activate the shadow session object for the duration of this request.
      shadowSessionImpl = this.shadowSessionImplFactory.associate();
      if (logger.isDebugEnabled()) {
        logger.debug("RestServlet.service " + request.getRequestURI()  + " uid " + shadowSessionUIDProvider.get());
      }

      String remoteUser =  getRemoteUser(request);

      if (logger.isDebugEnabled() && remoteUser != null) {
        logger.debug("RestServlet found remoteUser: " + remoteUser);
      }

      /*
       * Throw an exception if the license is invalid, still allow administrators in
       */
      if ((!ServiceMode.install.equals(this.modeProvider.get()))) {
       if (!this.licenseImpl.isValidServerLicense() && remoteUser != null && !this.userNameGovernanceGroup.isGovernanceGroupMember(remoteUser,
                "administrators")) {
         throw new WebLicenseException(remoteUser);
       }
      }


      String userHandle = null;

      // userHandle also stays null when the name maps to no handle, which is then treated like an
      // anonymous request.
      if (remoteUser != null) {
        userHandle = userNameToHandle.getHandle(remoteUser);
      }


      /*
       * Don't throw an authentication exception if we're in install mode.
       */
      if ((userHandle == null) && (!ServiceMode.install.equals(this.modeProvider.get()))) {
        throw new WebAuthenticationException(remoteUser);
      }

      // Get the oauth client name if any is supplied, or use our default WebUI token string
      String oauthClientName = request.getHeader("FalconOAuthClientName");
      // An empty header counts as absent, so both cases fall back to "WebUI".
      if ((oauthClientName == null) || oauthClientName.isEmpty()) {
        oauthClientName = "WebUI";
      }

      // Unpack the the user's security context.
      this.sessionTokenProvider.get().set(oauthClientName);
      this.remoteUserNameProvider.get().set(remoteUser);
      this.userHandleProvider.get().set(userHandle);

        // Statistics are registered under their session UID before the mode checks, so requests
        // refused for mode still appear in the map and get an end time in finally.
        Statistics statistics = this.statisticsProvider.get();

        statistics.setStartTime(startTime);

        statistics.setRequestURI(request.getRequestURI());

        this.statisticsMapProvider.get().put( statistics.getSessionUID(), statistics);
      // modifySchema blocks every subclass, while upgrade blocks only subclasses whose
      // wantUpgradeModeCheck returns true.
      if (ServiceMode.modifySchema.equals(getMode())) {
        throw new WebModeException(ServiceMode.modifySchema);
      }

      if (wantUpgradeModeCheck() &
          ServiceMode.upgrade.equals(getMode())) {
          throw new WebModeException(ServiceMode.upgrade);
      }

      // Actual Restlet dispatch, reached only after every check above has passed.
      super.service(request, response);

      end = System.currentTimeMillis();

      // For example, a start of 1000 and an end of 1250 logs "Shadow GET /docs 250ms".
      long time = end - startTime;
      if (logger.isInfoEnabled()) {
        logger.info(String.format("Shadow %s %s %dms", request.getMethod(), request.getPathInfo(), time));
      }
    } catch (Exception e) {
      logger.warn("RestServlet.service: Exception thrown, reason: " + e.getMessage(), e);
      end = System.currentTimeMillis();
      long time = end - startTime;
      if (logger.isInfoEnabled()) {
        String pathInfo = request.getPathInfo();
        // The failure line logs the path without its leading slash, so "/docs/1" is shown as
        // "docs/1".
        if ((pathInfo != null) && (pathInfo.length() > 0) && (pathInfo.startsWith("/"))) {
          pathInfo = pathInfo.substring(1);
        }
        logger.info(String.format("Shadow %s %s %dms FAILED", request.getMethod(), pathInfo, time));
      }
      // Rethrown so the subclass's service method can map it to a status code.
      throw e;
    }
    finally {
      try {
        // end is still 0 here only when a Throwable that is not an Exception escaped the try,
        // since both other paths set it.
        if (end == 0) {
          end = System.currentTimeMillis();
        }
        Statistics statistics = this.statisticsProvider.get();
        statistics.setEndTime(end);
        // Aggregates are collected only when this request's statistics have the flag set.
        if (statistics.isCollectAggregateStatistics()) {
          this.statisticsAggregateMapProvider.get().put(statistics);
        }
      }
      finally {
        // Nested finally blocks make sure the locale is restored and the session dissociated even
        // if recording statistics throws.
        try {
          this.threadLocaleProvider.exit(oldLocale);
        }
        finally {
          // null when associate was never reached or threw.
          if (shadowSessionImpl != null)
            shadowSessionImpl.dissociate();
        }
      }
    }

    // Reached only on success, because the catch rethrows every exception.
    if (logger.isTraceEnabled())
      logger.trace("Total time for " + request.getPathInfo() + " is " + (System.currentTimeMillis() - startTime));
  }

  private boolean isRemoteUser(HttpServletRequest request) {
    Enumeration<String> headerNames = request.getHeaderNames();

    while (headerNames.hasMoreElements()) {
      String next = headerNames.nextElement();

      logger.info("Checking remote user.  Found " + next + ": " + request.getHeader(next));
    }


    return getRemoteUser(request)!= null;
  }
  /**
   * Removes everything up to and including the last backslash from the container's remote user.
   */
  private String getRemoteUser(HttpServletRequest request) {
    String remoteUser = request.getRemoteUser();
    if (remoteUser == null)
      return null;
    // Extract just the personal name (without domain)
    int index = remoteUser.lastIndexOf('\\');
    return -1 == index ? remoteUser : remoteUser.substring(index + 1);// implies '\\'
                                                                      // was found
                                                                      // at
                                                                      // index
  }

  /**
   * Installs the custom Restlet adapter on the first call.
   */
  private boolean firstCall = true;

  @Override
  public HttpServerHelper getServer(HttpServletRequest request) {
    HttpServerHelper result = super.getServer(request);
    // Only the first call installs the adapter; later calls return the helper unchanged from
    // super.
    if (this.firstCall) {
      result.setAdapter(new RestletHttpConverter(getServletContext()));
      this.firstCall = false;
    }
    return result;
  }

  /*
   * Writes the exception message and stack trace to the response as plain text.
   */
  protected void carefullyReportError(Exception e, HttpServletResponse response) {
    // Failures inside the try are logged rather than rethrown; if the response's output stream was
    // already taken, getWriter fails and only the log entry remains.
    response.setContentType("text/plain");
    try
    {
      PrintWriter out = response.getWriter();

      String message = e.getMessage();
      if (message != null) {
        out.println(message);
      }

      e.printStackTrace(out);

      out.flush();
    }
    catch (Exception e2) {
      logger.error("carefullyReportError: error reporting error to HTTP client", e2);
    }
  }

  protected ServiceMode getMode() {
    return (ServiceMode) this.modeProvider.get();
  }
}
