/*
 * Drives the portlet through a view, an edit-mode action and a second view, with dynamic proxies
 * in place of the container's request, response, config and context objects. The proxies share the
 * test's maps and lists, so session attributes and render parameters set during the action reach
 * the next render, and every dispatcher call is recorded by path.
 */
package com.cymelia.docushare.jsr168portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

import org.junit.Test;

/**
 * The view of LoadDocushareObject after edit mode's action, when the view page's own action has not
 * run yet: the portal address is not in the session, so the view page is shown again.
 */
public class LoadDocushareObjectTest {

    /**
     * Backs every PortletSession proxy, so attributes stored during the action are read by the
     * next render.
     */
    private final Map<String, Object> session = new HashMap<String, Object>();
    /**
     * Filled by setRenderParameter on the action response and read by getParameter on render
     * requests, as a container carries them from action to render.
     */
    private final Map<String, String> renderParameters = new HashMap<String, String>();
    /**
     * One entry for each call on a dispatcher, holding the path the context was asked for.
     */
    private final List<String> included = new ArrayList<String>();
    private final StringWriter out = new StringWriter();

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(LoadDocushareObjectTest.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /**
     * Answers only the calls listed; any other call fails with UnsupportedOperationException.
     * Action requests read parameters from the given map, render requests from renderParameters.
     */
    private <T> T request(final Class<T> type, final Map<String, String> actionParameters) {
        return proxy(type, (p, m, a) -> {
            switch (m.getName()) {
                case "getParameter": return type == ActionRequest.class ? actionParameters.get(a[0]) : renderParameters.get(a[0]);
                case "getPortletMode": return PortletMode.EDIT;
                case "getWindowState": return WindowState.NORMAL;
                // Every preference lookup answers its default, the second argument.
                case "getPreferences": return proxy(PortletPreferences.class, (q, n, b) -> b[1]);
                // setAttribute stores into the shared session map; any other call looks up its
                // first argument as the key.
                case "getPortletSession": return proxy(PortletSession.class, (q, n, b) ->
                    n.getName().equals("setAttribute") ? session.put((String) b[0], b[1]) : session.get(b[0]));
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    private <T> T response(Class<T> type) {
        return proxy(type, (p, m, a) -> {
            switch (m.getName()) {
                case "setContentType": return null;
                case "getWriter": return new PrintWriter(out, true);
                case "setRenderParameter": renderParameters.put((String) a[0], (String) a[1]); return null;
                case "setPortletMode": return null;
                default: throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    @Test
    public void viewAfterEditActionShowsTheViewPageUntilThePortalAddressIsKnown() throws Exception {
        LoadDocushareObject portlet = new LoadDocushareObject();
        // Any context call, such as getRequestDispatcher, returns a dispatcher whose every call
        // records the path the context was given.
        final PortletContext context = proxy(PortletContext.class, (p, m, a) ->
            proxy(PortletRequestDispatcher.class, (d, dm, da) -> included.add((String) a[0])));
        portlet.init(proxy(PortletConfig.class, (p, m, a) -> m.getName().equals("getPortletContext") ? context : null));

        // the first view shows the view page
        portlet.doView(request(RenderRequest.class, null), response(RenderResponse.class));
        // the user picks an object in edit mode and submits it, which returns to view mode
        Map<String, String> edit = new HashMap<String, String>();
        edit.put("objectSelected", "User-2");
        edit.put("docushare_portlet_height", "400");
        portlet.processAction(request(ActionRequest.class, edit), response(ActionResponse.class));
        portlet.doView(request(RenderRequest.class, null), response(RenderResponse.class));

        // Two includes, one for each doView, the second being the view page again because the
        // portal address is still not in the session.
        assertEquals(2, included.size());
        assertEquals("/jsp/docushare_doView.jsp", included.get(1));
        assertTrue(out.toString(), out.toString().isEmpty());
    }
}
