/*
 * Base class for JSP pages that pulls their session manager and cookie setter from the Guice
 * injector stored in the servlet context.
 */
package com.cymelia.docushare.routing;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.cymelia.docushare.common.CookieSetter;
import com.cymelia.docushare.common.HTTPServletDSSessionManager;

import javax.servlet.UnavailableException;

import org.apache.jasper.runtime.HttpJspBase;

abstract public class RoutingJSPBase extends HttpJspBase {
    @Inject
    HTTPServletDSSessionManager sessionMgr;

    /**
     * A provider is used because the cookie setter is request-scoped while the page instance
     * serves many requests. Each get returns the current request's setter.
     */
    @Inject
    Provider<RoutingCookieSetter> cookieSetterProvider;

    protected HTTPServletDSSessionManager getHTTPServletDSSessionManager() {
        return sessionMgr;
    }

    protected CookieSetter getCookieSetter(){
        return cookieSetterProvider.get();
    }

    @Override
    public void _jspInit() {
        super._jspInit();

        // The injector is looked up under its class name. If it is absent, initialization fails
        // with an UnavailableException cause.
        Injector injector = (Injector)getServletConfig().getServletContext().getAttribute(Injector.class.getName());
        if (injector == null) {
            throw new RuntimeException(new UnavailableException("Guice Injector not found"));
        }

        // Field injection happens here, so sessionMgr and cookieSetterProvider stay null until _jspInit
        // has run.
        injector.injectMembers(this);
    }

}
