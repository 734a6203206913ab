/*
 * Restlet servlet adapter that RestServlet.getServer installs on its HTTP server helper. Both
 * overrides only delegate to ServletAdapter, so requests and responses convert exactly as in the
 * base adapter.
 */
package com.cymelia.docushare.spyglass.servlet;

import javax.servlet.ServletContext;

import org.restlet.engine.adapter.HttpRequest;
import org.restlet.engine.adapter.HttpResponse;
import org.restlet.engine.adapter.ServerCall;
import org.restlet.ext.servlet.ServletAdapter;

public class RestletHttpConverter extends ServletAdapter {

  public RestletHttpConverter( ServletContext context )
  {
    super( context );
  }
  
  @Override
  public HttpRequest toRequest(ServerCall httpCall)
  {
    HttpRequest httpRequest = super.toRequest(httpCall);
    return( httpRequest );
  }
  
  @Override
  public void commit(HttpResponse httpResponse)
  {
    super.commit(httpResponse);
  }
  
}
