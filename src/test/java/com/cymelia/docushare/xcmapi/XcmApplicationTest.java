package com.cymelia.docushare.xcmapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.xcmapi.resource.DeleteDocument;
import com.cymelia.docushare.xcmapi.resource.DomainHandler;

import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;

import org.junit.Test;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.routing.Route;
import org.restlet.routing.Router;

/**
 * The XCM API application as the servlet builds it: its resources come from the services
 * registration and are routed by their Path; a request reaches the resource of its path, with
 * the methods it declares, and other paths are not found. The domain resource reads the domains
 * from the running server's directory service.
 */
public class XcmApplicationTest {

    /**
     * The base ref is the /xcm root, so the router matches only the remainder of the path against
     * its templates, as under the servlet mapping.
     */
    private static Response handle(XcmApplication app, Method method, String path) {
        Request request = new Request(method, "http://localhost/xcm" + path);
        request.getResourceRef().setBaseRef("http://localhost/xcm");
        return app.handle(request);
    }

    @Test
    public void routesEveryRegisteredResourceByItsPath() throws Exception {
        XcmApplication app = XcmApplication.getInstance();
        app.setContext(new Context());
        app.start();

        Set<String> registered = new HashSet<String>();
        for (XCMResource resource : ServiceLoader.load(XCMResource.class)) {
            // A leading slash is stripped and put back, so Path values written with or without one
            // compare equal to the route patterns.
            registered.add("/" + resource.getClass().getAnnotation(Path.class).value().replaceFirst("^/", ""));
        }
        // Adding or removing a registered resource changes this count.
        assertEquals(10, registered.size());
        Set<String> routed = new HashSet<String>();
        for (Route route : ((Router) app.getInboundRoot()).getRoutes()) {
            routed.add(((org.restlet.routing.TemplateRoute) route).getTemplate().getPattern());
        }
        // Every registered path has a route, and there is no route without a registered resource.
        assertEquals(registered, routed);

        // the domain resource answers with the domains of the running server's directory
        CoreServer.start();
        Response domain = handle(app, Method.GET, DomainHandler.class.getAnnotation(Path.class).value());
        String text = domain.getEntity().getText();
        assertEquals(text, Status.SUCCESS_OK, domain.getStatus());
        assertTrue(text, text.contains("<Domain>DocuShare</Domain>"));
        // the delete resource answers DELETE only
        String delete = DeleteDocument.class.getAnnotation(Path.class).value().replace("{handle}", "Document-1");
        // A matched path with an undeclared method gives 405, whereas an unknown path gives 404.
        assertEquals(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, handle(app, Method.GET, delete).getStatus());
        assertEquals(Status.CLIENT_ERROR_NOT_FOUND, handle(app, Method.GET, "/shadow/xcmAPI/nothing").getStatus());
    }
}
