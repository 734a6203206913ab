/*
 * Turns an OAuth HTTP request into a command document for the Kolvir OAuth service, and its answer
 * into JSON. doGet and doPost take the same path. The command name comes from the request path and
 * the parameters go into a request document that the injected KVServiceProcessor runs. The
 * answer's command element, or an error, is then written through sendError and write, which share
 * one JSON response format.
 */
package com.cymelia.docushare.spyglass.servlet.oauth;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.elf.kolvir.KVException;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.json.JSONObject;

/**
 * The OAuth endpoints under "/oauth/" (the token endpoint "/oauth/accessToken"), which OAuth
 * clients call with their own credentials in the request rather than as a logged-in user. The last
 * path segment names the command of the OAuth service and the request parameters become its data,
 * as the shadow OAuth command resource does; the children of the answer's
 * /Response/&lt;command&gt; element are given back as a JSON object, as OAuth clients expect.
 */
@Singleton
public class OAuthServlet extends HttpServlet {
  private static final long serialVersionUID = -1L;
  private static final Logger logger = Logger.getLogger("com.cymelia.docushare.spyglass");

  /** The Kolvir OAuth service. */
  private static final String OAUTH_SERVICE = "com.cymelia.elf.oauth.KVServiceImpl";

  @Inject
  private KVServiceProcessor kvServiceProcessor;

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doPost(request, response);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String pathInfo = request.getPathInfo();
    // Only the last path segment counts: "/accessToken" gives "accessToken" and "/a/b" gives "b".
    // A null path, or one ending in '/', gives an empty command and a 404.
    String command = pathInfo == null ? "" : pathInfo.substring(pathInfo.lastIndexOf('/') + 1);
    if (command.isEmpty()) {
      sendError(response, HttpServletResponse.SC_NOT_FOUND, "invalid_request", "No OAuth command given");
      return;
    }

    Element data = new Element("data");
    for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
      String name = names.nextElement();
      // getParameter returns only the first value of a repeated parameter, so any later values are
      // dropped.
      data.addContent(new Element(name).setText(request.getParameter(name)));
    }
    Element eRequest = new Element("request");
    eRequest.addContent(new Element("command").setText(command));
    eRequest.addContent(data);

    Document answer;
    try {
      answer = kvServiceProcessor.runCommand(OAUTH_SERVICE, new Document(eRequest));
    } catch (RuntimeException e) {
      // Only runtime failures are caught here. The KVException may sit anywhere in the cause
      // chain, and when none is found the code counts as UNKNOWN, which falls to the server_error
      // branch.
      KVException kve = findKVException(e);
      int code = kve == null ? KVException.UNKNOWN : kve.getErrorCode();
      if (code == KVException.INVALID_REQUEST) {
        sendError(response, HttpServletResponse.SC_BAD_REQUEST, "invalid_request", e.getMessage());
      } else if (code == KVException.INSUFFIENT_PERMISSION || code == KVException.ACCESS_DENIED) {
        sendError(response, HttpServletResponse.SC_BAD_REQUEST, "invalid_grant", e.getMessage());
      } else {
        logger.error("OAuthServlet: the OAuth command " + command + " failed", e);
        sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "server_error", e.getMessage());
      }
      return;
    }

    JSONObject json = new JSONObject();
    // The root element's name is not checked; only its child named after the command is read. For
    // command "accessToken", an answer <Response><accessToken><a>x</a></accessToken></Response>
    // gives {"a":"x"}. A null answer, or no such child, still gives 200 with {}.
    Element result = answer == null ? null : answer.getRootElement().getChild(command);
    if (result != null) {
      for (Object child : result.getChildren()) {
        Element e = (Element) child;
        // A repeated child name overwrites the earlier entry, so the last one wins. Only the
        // child's own trimmed text is kept, not the text of any nested elements.
        json.put(e.getName(), e.getTextTrim());
      }
    }
    write(response, HttpServletResponse.SC_OK, json);
  }

  private static KVException findKVException(Throwable t) {
    for (; t != null; t = t.getCause()) {
      if (t instanceof KVException) {
        return (KVException) t;
      }
    }
    return null;
  }

  private void sendError(HttpServletResponse response, int status, String error, String description)
      throws IOException {
    JSONObject json = new JSONObject();
    json.put("error", error);
    // A null message, as e.getMessage() may give, leaves error_description out instead of writing
    // a null value.
    if (description != null) {
      json.put("error_description", description);
    }
    write(response, status, json);
  }

  private void write(HttpServletResponse response, int status, JSONObject json) throws IOException {
    response.setStatus(status);
    response.setContentType("application/json; charset=UTF-8");
    // Every answer, success or error, carries no-store, so caches must not keep any response from
    // these endpoints.
    response.setHeader("Cache-Control", "no-store");
    response.getWriter().write(json.toString());
    response.getWriter().flush();
  }
}
