package com.cymelia.docushare.xcmapi;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.ServletUtils;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Server;
import org.restlet.data.Protocol;
import org.restlet.engine.adapter.HttpServerHelper;
import org.restlet.engine.adapter.ServerCall;
import org.restlet.ext.servlet.internal.ServletCall;

/**
 * 
 * Xcm API Servlet Servlet implementation class XcmAPIServlet
 */
public class XcmAPIServlet extends HttpServlet {
	/**
	 * Init parameter that can override the servlet context attribute name under which the server
	 * helper is stored and shared.
	 */
	private static final String NAME_SERVER_ATTRIBUTE = "org.restlet.attribute.server";
	/**
	 * Used when that parameter is absent, with "." and the servlet name appended.
	 */
	private static final String NAME_SERVER_ATTRIBUTE_DEFAULT = "com.noelios.restlet.ext.servlet.ServerServlet.server";
	private static final long serialVersionUID = 1L;

    /** The wrapped Restlet application if available. */
    private Application application;

    private Component component;

  
	/**
	 * Lazily takes the shared XcmApplication singleton.
	 */
	public Application getApplication() {
		if(application==null){
			application = XcmApplication.getInstance();
		}
		return application;
	}


	 /**
     * Returns the Restlet component, creating it if it is missing.
     * 
     * @return The Restlet component.
     */
    public Component getComponent() {
    	if(component==null){
    		component = new Component();
    	}
    	return component;
    }

	/**
     * Create a HTTP call from a servlet request/response.
     * 
     * @param server
     *            The parent HTTP server
     * @param request
     *            The servlet request.
     * @param response
     *            The servlet response.
     * @return The new and initialized HTTP call.
     */
    protected ServerCall createCall(Server server,
            HttpServletRequest request, HttpServletResponse response) {
        return new ServletCall(server, request, response);
    }
    

    /**
     * Creates a Restlet HTTP server. By default, it uses the servlet's request
     * local address and port number.
     * 
     * @param request
     *            The servlet request.
     * @return The new Restlet HTTP server.
     */
    protected HttpServerHelper createServer(HttpServletRequest request) {
        // Returns null only when the component or the application is missing. The application is
        // attached under context path plus servlet path, so its routes are matched relative to
        // that prefix.
        HttpServerHelper result = null;
        Component component = getComponent();
        Application application = getApplication();
        if (component != null && application != null) {
            // create the HTTP server helper
            Server server = new Server(component.getContext()
                    .createChildContext(), (List<Protocol>) null, request
                    .getLocalAddr(), request.getLocalPort(), component);
            result = new HttpServerHelper(server);

            // create the internal router connected to the application
            String uriPattern = request.getContextPath()
                    + request.getServletPath();

            // concrete attach of the application on the local host.
            component.getDefaultHost().attach(uriPattern, application);
        }
        
        return result;
    }
    
    
    /**
     * Called by the servlet container to indicate to a servlet that the
     * servlet is being taken out of service. This method can be overridden if
     * you need to execute custom code at the destruction of the servlet.
     * By default, it stops the application.
     */
    @Override
    public void destroy() {
        // The application is the shared singleton, so stopping it here stops it for every holder.
        if (getApplication()!=null && getApplication().isStarted()) {
            try {
                getApplication().stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.destroy();
    }


    /**
     * Returns a servlet initialization parameter that can be set in the web.xml
     * file via the init-param tags. If the parameter is not set, the provided
     * default value is returned.
     * 
     * @param name
     *            The parameter name.
     * @param defaultValue
     *            The default value to return if the parameter is not set.
     * @return A servlet initialization parameter.
     */
    public String getInitParameter(String name, String defaultValue) {
        String result = getServletConfig().getInitParameter(name);

        if (result == null) {
            result = getServletConfig().getServletContext().getInitParameter(
                    name);
        }

        if (result == null) {
            result = defaultValue;
        }

        return result;
    }
    

    /**
     * Returns the HTTP server. If none is defined, looks it up in the servlet
     * context under the attribute named by the "org.restlet.attribute.server"
     * init parameter, which defaults to
     * "com.noelios.restlet.ext.servlet.ServerServlet.server" followed by the
     * servlet name. Finally, it creates a new one via the createServer()
     * method and stores it in that attribute.
     * 
     * @param request
     *            The servlet request.
     * @return The Restlet HTTP server.
     */
    public HttpServerHelper getServer(HttpServletRequest request) {
        // Double-checked creation: the volatile helper field makes the unlocked first read see a
        // fully built helper. A helper already stored in the context attribute is reused before a
        // new one is created.
        HttpServerHelper result = this.helper;
        if (result == null) {
            synchronized (this) {
                result = this.helper;
                if (result == null) {
                    String serverAttributeName = getInitParameter(
                            NAME_SERVER_ATTRIBUTE,
                            NAME_SERVER_ATTRIBUTE_DEFAULT + "."
                                    + getServletName());
                    result = (HttpServerHelper) getServletContext()
                            .getAttribute(serverAttributeName);

                    if (result == null) {
                        result = createServer(request);
                        getServletContext().setAttribute(serverAttributeName,
                                result);
                    }

                    this.helper = result;
                }
            }
        }

        return result;
    }
    /**
     * Called by the servlet container to indicate to a servlet that the
     * servlet is being placed into service.
     * 
     * @param servletConfig
     *            The servlet configuration.
     */
    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        
    }
    
    
    /**
     * Authentication runs before any REST handling. Any exception ends the request with 401 (when
     * the response is not yet committed) and the REST call is skipped. On success, the DSSession
     * is stored as the request attribute "dssession".
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	
    	//auth

        try {
        	System.out.println("**************** auth");
			ServletUtils servletUtils = ServletUtils.getInstance();
			HTTPServletDSSessionAuthData data = servletUtils.authenticate(request, response, "", true);
			DSSession session = data.getSession();
			request.setAttribute("dssession", session);


		} catch (DSWebException e) {
			e.printStackTrace();
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			}
			return;
		}
        
        

        // Handle the REST call
        HttpServerHelper helper = getServer(request);

        // 500 when no helper could be created.
        if (helper != null) {
            helper.handle(createCall((Server) helper.getHelped(), request,
                    response));
        } else {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Transient, so it is not serialized with the servlet; volatile for the double-checked read in
     * getServer.
     */
    private transient volatile HttpServerHelper helper;

}
