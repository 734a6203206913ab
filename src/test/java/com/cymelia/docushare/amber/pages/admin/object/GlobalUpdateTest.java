/*
 * Drives the GlobalUpdate admin page through its button handling and its label text, with JDK
 * dynamic proxies standing in for the repository session, the admin session, the servlet request,
 * the HTTP session and the servlet objects. In the first test, the request's HTTP session hands
 * back a BrowseSession whose schema change list and modify report are empty. The submit parameter
 * is set, and the admin-session proxy records whether rebuildSearchIndex was invoked; the
 * assertion requires that call. The second test only needs the request's session to hold a default
 * BrowseSession, and checks the label line built from it.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSModifySchemaDetails;
import com.cymelia.docushare.property.DSModifySchemaReport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.junit.Test;

/** Applying schema changes with "reindex now" rebuilds the search index. */
public class GlobalUpdateTest {

    /**
     * The cast is unchecked because newProxyInstance returns Object. The proxy implements just the
     * one interface given and is defined in that interface's class loader.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    @Test
    public void reindexNowRebuildsSearchIndex() throws Exception {
        DSLogger logger = DSLogger.getInstance("test");
        // A one-element array lets the lambda set the flag, since a lambda can only capture
        // effectively final locals. The |= keeps the flag true once any call was
        // rebuildSearchIndex, whatever is invoked after it.
        boolean[] rebuilt = { false };
        // This handler returns null for every method, which suits calls with object or void
        // results; a method with a primitive result would throw NullPointerException when the
        // proxy unboxes the null.
        DSAdminSession admin = proxy(DSAdminSession.class, (p, m, a) -> {
            rebuilt[0] |= m.getName().equals("rebuildSearchIndex");
            return null;
        });
        DSSession session = proxy(DSSession.class,
            (p, m, a) -> m.getName().equals("getAdminSession") ? admin : m.getName().equals("isEnabled") ? false : null);
        // This subclass replaces the two schema steps so the test needs no repository. The change
        // list reports no new classes and no removed class names, and it answers every other
        // method with an empty PropChanges array.
        BrowseSession browse = new BrowseSession(logger, null) {
            public DSSchemaChangeList buildSchemaChangeList(DSSession s, DSLogger l) {
                return proxy(DSSchemaChangeList.class, (p, m, a) -> m.getName().equals("getNewClasses") ? new DSClass[0]
                    : m.getName().equals("getRemovedClassNames") ? new String[0] : new DSSchemaChangeList.PropChanges[0]);
            }
            public DSModifySchemaReport modifySchema(DSSession s, DSSchemaChangeList c, AmberUtility u, DSLogger l) {
                return new DSModifySchemaReport(new DSModifySchemaDetails[0], new String[0], false);
            }
        };
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("browseSession", browse);
        // a[0] is the attribute name, so only browseSession resolves to a value and every other
        // name reads as null.
        HttpSession httpSession = proxy(HttpSession.class, (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
        // The only parameter present is SubmitFinalButton, with the value Submit, so
        // processButtons sees that button pressed; every other parameter reads as null.
        HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getSession") ? httpSession
            : m.getName().equals("getParameter") && a[0].equals("SubmitFinalButton") ? "Submit" : null);
        ServletContext context = proxy(ServletContext.class, (p, m, a) -> null);
        ServletConfig config = proxy(ServletConfig.class, (p, m, a) -> m.getName().equals("getServletContext") ? context : null);
        Servlet servlet = proxy(Servlet.class, (p, m, a) -> m.getName().equals("getServletConfig") ? config : null);
        // Jasper's factory builds a real PageContext over the proxies, asking the servlet for its
        // config and then the config for its context, which is why those two calls are answered.
        // The trailing arguments are a null error page URL, needsSession true, a buffer size of 0
        // and autoFlush false.
        PageContext pageContext = new JspFactoryImpl().getPageContext(servlet, request,
            proxy(HttpServletResponse.class, (p, m, a) -> null), null, true, 0, false);

        // The instance initializer runs after GlobalUpdate's constructor and injects the logger
        // and session. Configuration lookups get a proxy whose getConfig returns a ClassIconsBean,
        // message lookups return the key itself, and the JSP body does nothing.
        new GlobalUpdate() {
            {
                mLogger = logger;
                mDSSession = session;
            }
            protected IConfigurable getIConfigurable(String name, int type) {
                return proxy(IConfigurable.class, (p, m, a) -> m.getName().equals("getConfig") ? new ClassIconsBean() : null);
            }
            protected String getMessage(String key) {
                return key;
            }
            public void _jspService(HttpServletRequest q, HttpServletResponse r) {
            }
        }.processButtons(pageContext, request);

        assertTrue(rebuilt[0]);
    }

    /** The page's label line reads the browse session of the request's session. */
    @Test
    public void labelsLineShowsWhetherLabelsChanged() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("browseSession", new BrowseSession(DSLogger.getInstance("test"), null));
        HttpSession httpSession = proxy(HttpSession.class, (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
        HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getSession") ? httpSession : null);
        // getMessage returns its key unchanged, so the assertion can look for the message key
        // itself instead of localized text.
        String text = new GlobalUpdate() {
            protected String getMessage(String key) {
                return key;
            }
            public void _jspService(HttpServletRequest q, HttpServletResponse r) {
            }
        }.getHaveLabelsChangedText(request);
        assertTrue(text, text.contains("form.schema.labelsNotChanged"));
    }
}
