/*
 * Servlet filter that reads a space name from the second segment of the servlet path. It stores
 * that name as a request attribute and forwards the request to the rest of the path. Requests
 * without a space name pass down the chain unchanged.
 */
package com.cymelia.docushare.amber.util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SpaceFilter implements Filter {
    /**
     * Request attribute key under which the extracted space name is stored for the forwarded
     * target.
     */
    public static String SPACE_ATTRIBUTE="com.cymelia.docushare.SPACE";
    private FilterConfig fc;


    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
    throws IOException, ServletException {
        String path= null;
        String spaceName= null;
        HttpServletRequest request= (HttpServletRequest)req;
        HttpServletResponse response= (HttpServletResponse)res;
        String servletPath= request.getServletPath();

        // space name is the second path segment; the rest is the forward path
        int slash1= 0;
        int slash2= servletPath.indexOf('/', slash1+1);
        // For "/space/eng/docs/a.jsp", slash2 is 6 and slash3 is 10, giving space "eng" and path
        // "/docs/a.jsp"; for "/space/eng" there is no third slash, so the space is "eng" and the
        // path is "/".
        if (slash2 != -1){
            int slash3= servletPath.indexOf('/',slash2+1);
            if (slash3 == -1){
                spaceName= servletPath.substring(slash2+1, servletPath.length());
                path= "/";
            } else {
                spaceName= servletPath.substring(slash2+1, slash3);
                path= servletPath.substring(slash3);
            }
        }

        // A path with no second slash, such as "/space", leaves the space null, and "/space/"
        // leaves it empty.
        if (spaceName == null || spaceName.equals("")){
            chain.doFilter(request, response);
        } else {
            // found space name, so set it as an attribute and pass along the request.
            request.setAttribute(SPACE_ATTRIBUTE, spaceName);
            // Forwarding hands the request to the new path instead of to the remaining filter
            // chain.
            RequestDispatcher rd= request.getRequestDispatcher(path);
            rd.forward(request, response);
        }
    }

    public void init(FilterConfig filterConfig)
    {
        this.fc = filterConfig;
    }

    public void destroy()
    {
        this.fc = null;
    }
}
