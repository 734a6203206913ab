package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the bare "/spyglass" path with a redirect to "/spyglass/", where the spyglass
 * application is served, keeping the query.
 */
@Singleton
public class SpyglassRedirectionServlet extends HttpServlet {
  private static final long serialVersionUID = -1L;

  /**
   * Overrides service, so every HTTP method gets the same redirect.
   */
  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // getRequestURI excludes the query, so the query is appended again after the slash to keep the
    // parameters.
    String location = request.getRequestURI() + "/";
    String query = request.getQueryString();
    if (query != null) {
      location += "?" + query;
    }
    response.sendRedirect(location);
  }
}
