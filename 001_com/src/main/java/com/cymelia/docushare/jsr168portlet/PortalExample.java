/*
 * Runs one portlet outside any portal. main reorders the class path so the embedded container's
 * jars come first, then calls host through a new class loader. host copies two JSP pages into a
 * temporary application directory, fills the preferences and starts Tomcat on a free port. It then
 * fetches the page three times: view mode, the view form's action, and edit mode. Each request
 * reaches service, which hands the portlet dynamic proxies backed by this instance's maps, its
 * mode and the current HTTP request and response; service is synchronized because that state is
 * shared across requests.
 */
package com.cymelia.docushare.jsr168portlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.servlet.JasperInitializer;
import org.apache.jasper.servlet.JspServlet;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Example: does the portal's part for LoadDocushareObject.  The portlet application is laid out as
 * the web UI's portlet page packs it (its JSPs under jsp/) in an embedded Tomcat, whose JSP engine
 * renders the pages the portlet includes, with Pluto's portlet tag library.  The portal creates the
 * portlet with its config and the preferences the portlet page writes, then renders view mode,
 * runs the view form's action, renders view mode again and renders edit mode, printing each markup.
 * Arguments: the install home (its jsr168portlet pages and its messages for the labels), the
 * server address and the objects offered, each "handle(title)", the first one selected.
 */
public class PortalExample extends HttpServlet {

  /**
   * The logger is held in a static field so that the SEVERE level set in host stays in force,
   * since java.util.logging keeps loggers only weakly referenced.
   */
  private static final Logger LOG = Logger.getLogger("org.apache");

  /**
   * A single portlet instance serves every request and is initialised on the first one.
   */
  private final LoadDocushareObject portlet = new LoadDocushareObject();
  /**
   * Read through the preferences proxy's getValue; any key not in the map gets the caller's
   * default.
   */
  private final Map<String, String> preferences = new HashMap<String, String>();
  /**
   * One map stands in for the portlet session of every request, whatever HTTP session the
   * container assigns.
   */
  private final Map<String, Object> session = new HashMap<String, Object>();
  /**
   * Filled by setRenderParameter during an action and read by getParameter on later render
   * requests; it is never cleared.
   */
  private final Map<String, String> renderParameters = new HashMap<String, String>();
  /**
   * Set from the action or mode query parameter and by setPortletMode; it feeds getPortletMode and
   * the query of every URL the portlet creates.
   */
  private PortletMode mode = PortletMode.VIEW;
  /**
   * Replaced on each request; the dispatcher and URL proxies read these two fields lazily, so they
   * only work while service runs for that request.
   */
  private HttpServletRequest httpRequest;
  private HttpServletResponse httpResponse;

  public static void main(String[] args) throws Exception {
    // The portal runs on its container's servlet and JSP API, whose jars go before those of the
    // older API the program is built against.
    List<URL> path = new ArrayList<URL>();
    // Class path a.jar, tomcat-embed-core.jar, b.jar becomes tomcat-embed-core.jar, a.jar, b.jar:
    // a goes to index 0, the Tomcat jar is inserted at 0, and b is appended at index 2.
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      path.add(entry.contains("tomcat-embed") ? 0 : path.size(), new File(entry).toURI().toURL());
    }
    // The parent is the platform loader rather than the application loader, so class-path classes
    // are loaded again by this loader in the new order instead of being delegated.
    ClassLoader portal = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
    try {
      // host is called reflectively so that it, and everything it touches, comes from the new
      // loader; args is cast to Object so it is passed as one argument and not spread as varargs.
      portal.loadClass(PortalExample.class.getName()).getMethod("host", String[].class).invoke(null, (Object) args);
    } catch (InvocationTargetException e) {
      // The cause is whatever host threw; its trace is printed and the process ends with status 1.
      e.getCause().printStackTrace();
      System.exit(1);
    }
  }

  public static void host(String[] args) throws Exception {
    // A fresh temporary directory, so Files.copy below never finds the target pages already
    // present.
    File app = Files.createTempDirectory("portlet").toFile();
    new File(app, "jsp").mkdir();
    for (String page : new String[] { "docushare_doView.jsp", "docushare_doEdit.jsp" }) {
      Files.copy(new File(args[0], "jsr168portlet/" + page).toPath(), new File(app, "jsp/" + page).toPath());
    }
    PortalExample portal = new PortalExample();
    Properties messages = new Properties();
    try (InputStream in = new FileInputStream(new File(args[0], "amber/messages/messages_en.properties"))) {
      messages.load(in);
    }
    portal.preferences.put("docushare_server_address", args[1]);
    portal.preferences.put("availableDocushareObjects", String.join(",", Arrays.copyOfRange(args, 2, args.length)));
    // The selected handle is the text before '(' of the first object: "Collection-12(Reports)"
    // gives "Collection-12". At least three arguments are needed, and the first object must
    // contain '(' or substring throws.
    portal.preferences.put("selectedDocushareObjectHandle", args[2].substring(0, args[2].indexOf('(')));
    portal.preferences.put("docusharePortletHeight", "400");
    // A label missing from the messages file is stored as null, and the preferences proxy then
    // returns null instead of the portlet's default.
    portal.preferences.put("docushare.select.view.label", messages.getProperty("docushare_change_view"));
    portal.preferences.put("docushare.submit.label", messages.getProperty("button.submit"));
    portal.preferences.put("docushare.portlet.height.label", messages.getProperty("docushare_portlet_height"));
    LOG.setLevel(Level.SEVERE);

    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(app.getPath());
    // Port 0 lets the operating system choose a free port; the port actually bound is read back
    // after start.
    tomcat.setPort(0);
    Context context = tomcat.addContext("/portal", app.getAbsolutePath());
    // JSPs compiled in this context see the classes loaded by the reordered loader, among them the
    // portlet and its request attributes.
    context.setParentClassLoader(PortalExample.class.getClassLoader());
    ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
    context.addServletContainerInitializer(new JasperInitializer(), null);
    // Session tracking is limited to cookies, so no session id is rewritten into URLs.
    context.addServletContainerInitializer((c, ctx) -> ctx.setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE)), null);
    Tomcat.addServlet(context, "jsp", new JspServlet());
    context.addServletMappingDecoded("*.jsp", "jsp");
    Tomcat.addServlet(context, "portal", portal);
    context.addServletMappingDecoded("/page", "portal");
    // The connector is requested before start so that it exists and is started together with the
    // server.
    tomcat.getConnector();
    tomcat.start();
    String page = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/portal/page";
    String view = get(page);
    System.out.println("== view\n" + view);
    // the user sends the form of the view: its fields to its action
    Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(view);
    action.find();
    StringBuilder submit = new StringBuilder(action.group(1));
    // Each name/value pair is appended in order, with only the value URL-encoded: name="x"
    // value="a b" adds "&x=a+b". A name and value not adjacent and separated by exactly one space
    // are skipped.
    for (Matcher field = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(view); field.find();) {
      submit.append('&').append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8"));
    }
    // The action parameter makes service run processAction before rendering.
    System.out.println("== view, after the form's action\n" + get(submit.toString()));
    System.out.println("== edit\n" + get(page + "?mode=edit"));
    tomcat.stop();
    // exit ends the JVM even if container threads remain alive after stop.
    System.exit(0);
  }

  private static String get(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      // The whole body is decoded as UTF-8 and trimmed, so the printed markup has no leading or
      // trailing blank lines.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }
  }

  /** One page of the portal: the portlet's action when asked for, then its markup in the mode asked for. */
  @Override
  protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    // Kept for the proxies, which consult these fields only during this call.
    httpRequest = req;
    httpResponse = resp;
    try {
      // The config stays null until init has run, so the portlet is initialised on the first
      // request only.
      if (portlet.getPortletConfig() == null) {
        portlet.init(portletConfig());
      }
      if (req.getParameter("action") != null) {
        // The action parameter carries the mode the action URL was created in. It is set before
        // processAction so the action request reports it, and setPortletMode may still change it
        // before the render.
        mode = new PortletMode(req.getParameter("action"));
        portlet.processAction(request(ActionRequest.class), response(ActionResponse.class));
      } else if (req.getParameter("mode") != null) {
        mode = new PortletMode(req.getParameter("mode"));
      }
      // A render follows every request, including one that ran an action.
      portlet.render(request(RenderRequest.class), response(RenderResponse.class));
    } catch (PortletException e) {
      throw new IOException(e);
    }
  }

  /**
   * Every call on the proxy goes to the handler, toString, equals and hashCode included; each
   * handler below throws UnsupportedOperationException for any method it does not name.
   */
  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(PortalExample.class.getClassLoader(), new Class<?>[] { type }, handler));
  }

  private PortletConfig portletConfig() {
    // The context answers only getRequestDispatcher; its argument a[0] is the page path the
    // portlet asks for.
    final PortletContext context = proxy(PortletContext.class, (p, m, a) -> {
      if (!m.getName().equals("getRequestDispatcher")) {
        throw new UnsupportedOperationException(m.getName());
      }
      // the page sees the portlet's config, request and response as the portlet specification says
      return proxy(PortletRequestDispatcher.class, (d, dm, da) -> {
        httpRequest.setAttribute("javax.portlet.config", portlet.getPortletConfig());
        httpRequest.setAttribute("javax.portlet.request", da[0]);
        httpRequest.setAttribute("javax.portlet.response", da[1]);
        httpRequest.getServletContext().getRequestDispatcher((String) a[0]).include(httpRequest, httpResponse);
        return null;
      });
    });
    return proxy(PortletConfig.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getPortletContext": return context;
        case "getPortletName": return "LoadDocushareObject";
        // There are no init parameters, so every name gives null and the name enumeration is
        // empty.
        case "getInitParameter": return null;
        case "getInitParameterNames": return Collections.emptyEnumeration();
        case "getResourceBundle": return new ListResourceBundle() {
            protected Object[][] getContents() {
              return new Object[][] { { "javax.portlet.title", "DocuShare" } };
            }
          };
        default: throw new UnsupportedOperationException(m.getName());
      }
    });
  }

  private <T> T request(Class<T> type) {
    return proxy(type, (p, m, a) -> {
      switch (m.getName()) {
        // An action reads the HTTP parameters, i.e. the submitted form fields; a render sees only
        // the parameters the action set, never the query string.
        case "getParameter": return type == ActionRequest.class ? httpRequest.getParameter((String) a[0]) : renderParameters.get(a[0]);
        case "getPortletMode": return mode;
        case "getWindowState": return WindowState.NORMAL;
        case "getLocale": return Locale.ENGLISH;
        case "getAttribute": return httpRequest.getAttribute((String) a[0]);
        case "getPreferences": return proxy(PortletPreferences.class, (q, n, b) -> {
            if (!n.getName().equals("getValue")) {
              throw new UnsupportedOperationException(n.getName());
            }
            // containsKey rather than a null check, so a key stored with null returns null instead
            // of the default b[1].
            return preferences.containsKey(b[0]) ? preferences.get(b[0]) : b[1];
          });
        case "getPortletSession": return proxy(PortletSession.class, (q, n, b) -> {
            if (n.getName().equals("setAttribute")) {
              // put returns the previous value, as setAttribute's caller ignores it.
              return session.put((String) b[0], b[1]);
            } else if (n.getName().equals("getAttribute")) {
              return session.get(b[0]);
            }
            throw new UnsupportedOperationException(n.getName());
          });
        default: throw new UnsupportedOperationException(m.getName());
      }
    });
  }

  private <T> T response(Class<T> type) {
    return proxy(type, (p, m, a) -> {
      switch (m.getName()) {
        case "setContentType": httpResponse.setContentType((String) a[0]); return null;
        case "getWriter": return httpResponse.getWriter();
        case "setTitle": return null;
        // Each value stays in place for later renders, since the map is never cleared.
        case "setRenderParameter": renderParameters.put((String) a[0], (String) a[1]); return null;
        case "setPortletMode": mode = (PortletMode) a[0]; return null;
        // Both URLs carry the current mode: in view mode the action URL ends in "?action=view" and
        // the render URL in "?mode=view".
        case "createActionURL": return url("?action=" + mode);
        case "createRenderURL": return url("?mode=" + mode);
        default: throw new UnsupportedOperationException(m.getName());
      }
    });
  }

  private PortletURL url(String query) {
    final String url = httpRequest.getRequestURL() + query;
    return proxy(PortletURL.class, (p, m, a) -> {
      switch (m.getName()) {
        case "toString": return url;
        case "write": ((Writer) a[0]).write(url); return null;
        // setSecure is accepted and has no effect.
        case "setSecure": return null;
        default: throw new UnsupportedOperationException(m.getName());
      }
    });
  }
}
