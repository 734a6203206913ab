/*
 * Registers the shadow, spyglass and OAuth routes with Guice's servlet module. Each route gets its
 * own map of init parameters. These maps give Restlet's ServerServlet distinct servlet-context
 * attribute names for its component, server and application, so the Restlet stacks behind
 * different routes use separate attributes.
 */
package com.cymelia.docushare.spyglass.servlet;

import com.google.inject.servlet.ServletModule;
import com.cymelia.docushare.spyglass.Module;
import com.cymelia.docushare.spyglass.servlet.oauth.OAuthServlet;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains routs required as well as shadow route
 */
public class ServletsModule extends ServletModule implements Module {

  @Override
  public void configureServlets() {

    // for shadow API
    Map<String, String> params = new HashMap<String, String>();
    {
      params.put("org.restlet.attribute.component", "com.cymelia.docushare.shadow.component");
      params.put("org.restlet.attribute.server", "com.cymelia.docushare.shadow.server");
      params.put("org.restlet.attribute.application", "com.cymelia.docushare.shadow.application");
      serve("/v1/shadow/*").with(ShadowServlet.class, params);
    }

    // for spyglass API
    Map<String, String> spyglassParams = new HashMap<String, String>();
    {
      spyglassParams.put("org.restlet.attribute.component", "com.cymelia.docushare.spyglass.component");
      spyglassParams.put("org.restlet.attribute.server", "com.cymelia.docushare.spyglass.server");
      spyglassParams.put("org.restlet.attribute.application", "com.cymelia.docushare.spyglass.application");
      // The bare "/spyglass" path goes to the redirection servlet.
      serve("/spyglass").with(SpyglassRedirectionServlet.class, spyglassParams);
      // Uses the same parameter map as the redirection servlet, so both servlets share one set of
      // spyglass attribute names.
      serve("/spyglass/*").with(SpyglassServlet.class, spyglassParams);
    }

    // for oauth Authorization
    Map<String, String> oauthParams = new HashMap<String, String>();
    {
      oauthParams.put("org.restlet.attribute.component", "com.cymelia.docushare.oauth.component");
      oauthParams.put("org.restlet.attribute.server", "com.cymelia.docushare.oauth.server");
      oauthParams.put("org.restlet.attribute.application", "com.cymelia.docushare.oauth.application");
      // OAuthServlet gets its own oauth-prefixed attribute names, keeping its Restlet objects
      // apart from the shadow and spyglass ones.
      serve("/oauth/*").with(OAuthServlet.class, oauthParams);
    }
  }
}
