/*
 * Deletes one repository handle through an HTTP request to the server and maps the response code
 * to success or to an exception. The caller sets the file handle, and optionally the source
 * container and the language, then calls post. The session supplies the server URL, the proxy and
 * the cookie, and any Set-Cookie header in the reply updates the session cookie. A 204 reply is
 * the only success; every other status throws.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSDeleteHttpXml extends DSMethodHttpXml
{
   private static final Logger log = LoggerFactory.getLogger(DSDeleteHttpXml.class);

   // incoming from caller
   private DSSession _session = null;

   /**
    * Path segment placed after the server URL; the request URL becomes the server URL, then
    * dscgi/ds.py/DELETE/, then the converted handle.
    */
   private String _dscgi = "dscgi/ds.py/";
   private DSHandle _fileToDelete = null;
   private String _language = null;
   // where in the container to find the file
   private DSHandle _source = null;
   private boolean _responseLogging = false;
   private String _serverURL;

   public DSDeleteHttpXml(DSSession dsSession)
   {
      _session = dsSession;
   }

   public void enableResponseLogging(boolean enable)
   {
      _responseLogging = enable;
   }

   public void setAcceptLanguage(String language)
   {
      _language = language;
   }

   public void setDeleteFrom(DSHandle from)
   {
      // Optional container handle, sent in a From header; null leaves the header out.
      _source = from;
   }

   public void setFileToDelete(DSHandle fileToDelete)
   {
      // Must be set before post, which calls toString on it.
      _fileToDelete = fileToDelete;
   }

   public void post() throws DSAuthorizationException, DSInvalidLicenseException, DSException
   {
      URL url = null;
      HttpURLConnection urlc = null;
      int responseCode = 0;
      try {
         String serverURL = (_session == null)? _serverURL : _session.getServer().getServerURL();
         // A server URL without a trailing slash gets one, so the cgi path joins it correctly.
         if (!serverURL.endsWith("/"))
            serverURL += "/";
         String deleteURL = serverURL + _dscgi + "DELETE/" + ConvertToHttpXmlResource(_fileToDelete.toString());
         if (log.isDebugEnabled()) {
            log.debug("DELETE request: " + deleteURL);
         }
         url = new URL(deleteURL);
         // A proxy address from the server settings routes the connection through an HTTP proxy;
         // null connects directly.
         InetSocketAddress proxyAddress = _session.getServer().getProxy();
         if (proxyAddress != null) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
            urlc = (HttpURLConnection) url.openConnection(proxy);
         } else {
            urlc = (HttpURLConnection) url.openConnection();
         }
         // The delete goes out as a POST to the DELETE path with an empty body of fixed length
         // zero.
         urlc.setRequestMethod("POST");
         urlc.setFixedLengthStreamingMode(0);

         if (_source != null) {
            String source = ConvertToHttpXmlResource(_source.toString());
            urlc.setRequestProperty("From", source);
            if (log.isDebugEnabled()) {
               log.debug("Deleting from " + source);
            }
         }

         urlc.setRequestProperty("DocuShare-Version", "5.0");
         urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
         // Defaults to en when no language was set.
         urlc.setRequestProperty("Accept-Language", (_language == null)? "en" : _language);
         urlc.setRequestProperty("Accept", "*/*, text/html");
         urlc.setRequestProperty("Cookie", _session.getCookie());
         urlc.setRequestProperty("applicationName", "mobileClient");
         urlc.setDoInput(true);
         urlc.setDoOutput(true);

         // getResponseCode sends the request and waits for the status. Any IOException here
         // becomes DSException UNKNOWN, and a malformed URL becomes NETWORK_COMMUNICATION_PROBLEM.
         responseCode = urlc.getResponseCode();
      } catch (MalformedURLException e) {
         throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM);
      } catch (IOException e) {
         log.error("IOException", e);
         throw new DSException(DSException.UNKNOWN);
      }

      if (log.isDebugEnabled()) {
         log.debug("DELETE response: " + Integer.toString(responseCode));
      }

      // extract the cookie
      String cookie = urlc.getHeaderField("Set-Cookie");
      // Runs before the status is checked, so the session cookie is updated even when the delete
      // then fails.
      if (cookie != null)
         _session.setCookie(cookie);

      switch (responseCode) {
      case HttpURLConnection.HTTP_NO_CONTENT:
         return;
      case HttpURLConnection.HTTP_UNAUTHORIZED:
         String errorResponse = urlc.getHeaderField("DocuShare-Error");
         // Only a DocuShare-Error header that starts with the session-expired text counts as an
         // expired cookie and raises DSAuthenticationException; any other 401 raises
         // DSAuthorizationException.
         boolean cookieExpired = (errorResponse != null && errorResponse.startsWith("Docushare session has expired"));
         if (cookieExpired) {
            throw new DSAuthenticationException("cookieExpired");
         } else {
            throw new DSAuthorizationException("");
         }
      // 402 and 403 are both reported as a license problem.
      case 402: // payment required
      case HttpURLConnection.HTTP_FORBIDDEN:
         throw new DSInvalidLicenseException("");
      // Any other status, including 200, is an error whose message carries the code.
      default:
         throw new DSException("Unexpected DELETE response: " + Integer.toString(responseCode));
      }
   }
}
