package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSDocument;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.Method;
import jp.co.beltelio.docushare.webdav.amber.HttpXmlMethodManager;
import jp.co.beltelio.docushare.webdav.amber.Patch;
import jp.co.beltelio.docushare.webdav.resource.ObjectResourceIterator;
import jp.co.beltelio.docushare.webdav.resource.ResourceException;
import jp.co.beltelio.docushare.webdav.resource.ResourceManager;
import jp.co.beltelio.docushare.webdav.resource.WebdavResource;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;
import jp.co.beltelio.docushare.webdav.util.DumpInputStream;
import jp.co.beltelio.docushare.webdav.util.DumpOutputStream;
import jp.co.beltelio.docushare.webdav.xml.DOMPrinter;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class AbstractWebdavMethod
  implements Method {

    /** String constant for the OK status message. */
    public final static String OK_STATUS = "HTTP/1.1 200 OK";

    /** String constant for the Not Found status message. */
    public final static String NOT_FOUND_STATUS = "HTTP/1.1 404 Not Found";

    /** String constant for the Forbidden status message. */
    public final static String FORBIDDEN_STATUS = "HTTP/1.1 403 Forbidden";

    /** String constant for the Locked status message. */
    public final static String LOCKED_STATUS = "HTTP/1.1 423 Locked";

    /** User agent string modifier. */
    protected String _userAgent = null;
    /** client version */
    protected float _clientVersion = 0.0f;
    /** client enoding */
    protected String _clientEncoding = null;
    /** DSSession*/
    protected DSSession session;
    /** used to get client request.*/
    protected HttpServletRequest request;
    /** excecution result is setted to HttpServletResponse.*/
    protected HttpServletResponse response;
    /** commander. */
    protected WebdavMethodManager methodManager;
    /** used to manage data source. */
    protected ResourceManager resourceManager;
    /** URI separated by "/" */
    protected String[] pathArray;
    /** DocuShare WebDav configuration. */
    protected DSWebdavConfig _config = null;

    /**
     * Static, so every request shares it; run() sets it from the debug level on each call, which
     * overrides the system property read at class load.
     */
    private static boolean doDump = false;

    /**
     * Used for XML communication via HTTP.
     * If this is not null, it is set as the encoding of the request input source.
     */
    private String _xmlEncoding = null;

    private int status;

    private static DSLogger _dscLog =
      (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    private final static String LOG_CLASS_NAME =
       "AbstractWebdavMethod.";


    /**
     * run.
     *
     * @param request HttpServletRequest.
     * @param response HttpServletResponse.
     * @param session DSSession.
     * @param args pathArray.
     */
    public final void run( HttpServletRequest request, HttpServletResponse response, DSSession session, String[] args)
        throws DSAuthorizationException, DSWebdavException, DSException{
      final String LOG_HEADER = LOG_CLASS_NAME + "run: ";
      long start = System.currentTimeMillis();
      // If we're in debug mode set the local doDump variable to true
      // This turns on debug output of request/response data streams
      if (_dscLog.isDebugEnabled())
      {
        _dscLog.debug(LOG_HEADER + "Turning on dump of request / response data");
        doDump = true;
      }
      else
        doDump = false;

      /**
       * Add headers
       */

      // Add docushare version/build in HTTP header.
      response.addHeader("DocuShare-Version", methodManager.getVersion());

      /**
       * Compare the Client Version to the Server Version
       * Put the Error code in the Header and send an empty response
       * Only occurs if we have a schema version and 
       * enableValidateRequestSchemaVersion is true
       */
      if( (_config != null) &&
          _config.getEnableSchemaVersioning() &&
          _config.getEnableValidateRequestSchemaVersion() )
      {
        String clientSchemaVersion = 
          request.getHeader( "DocuShare-Schema-Version");
        if( clientSchemaVersion != null &&
            clientSchemaVersion.length() > 0 &&
            !clientSchemaVersion.equals("0") &&
              _config.getSchemaVersion() > new Long(clientSchemaVersion) )
        {
          // add the new schema version error code to the header
          response.addHeader( "DocuShare-Schema-Version", 
                               new Long(_config.getSchemaVersion()).toString());
          // send the error code for 199 (SWITCHING SCHEMA)
          response.setStatus(199, 
                             "SWITCHING SCHEMA");
          _dscLog.warn("WARNING: Client version [ " + clientSchemaVersion +
                       " ] less than current version [ " + 
            _config.getSchemaVersion() + " ] , sending " +
            "199 SWITCHING SCHEMA" + 
            " response");
          // The request is neither parsed nor executed, and the response carries only the schema
          // headers and status 199.
          return; // Exit out of here
        }
      }

      if (_dscLog.isDebugEnabled())
        _dscLog.debug(LOG_HEADER + "Current Space: " + session.getSpace());

      // This must run first, because it stores the session, request, response and path that
      // parseRequest() and runImpl() read.
      this.parseRequest0(session, request, response, args);
      // Call the parseRequest method which may have been overwritten.
      this.parseRequest();

      /**
       * If its enabled add the schema version to the response.
       */
      if( _config != null && _config.getEnableSchemaVersioning() )
      {
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "schema version: " + 
            _config.getSchemaVersion());
        response.addHeader( "DocuShare-Schema-Version", 
                       new Long(_config.getSchemaVersion()).toString());
      }

      if (_dscLog.isTraceEnabled())
      {
        long elapsedTime = (System.currentTimeMillis() - start);
        if (elapsedTime > 0)
          _dscLog.trace(LOG_HEADER + "Time (ms) to PREPROCESS this method: " + 
                        elapsedTime);
      }

      /* Finally perform the specific actions needed for this Webdav Method */
      runImpl();
    }

    /**
     * Returns a computed status code after running the method.
     *
     * @return The status code.
     */
    public final int getStatus() {
        return status;
    }

    // ------------------------------------------------------------ Constructors


    /**
     * Protected Constructor.
     * <BR>
     * @param methodManager WebdavMethodManager
     */
    protected AbstractWebdavMethod(WebdavMethodManager methodManager) {

        resourceManager = methodManager.getResourceManager();
        this.methodManager = methodManager;
        // The status defaults to 200 until a subclass calls setStatus().
        status = 200;

        try
        {
          _config = DSWebdavConfig.getConfig();
        }
        catch(DSWebdavException we)
        {
          // Unless the error code is 3121, try loading the
          // configuration from the configured file location.
          if( we.getErrorCode() != 3121)
          {
            try
            {
              // Retrieve the config file
              String sXMLConfigFile =
                DSUtil.getConfigLocation(
                  "jp.co.beltelio.docushare.webdav.config", 
                  "WebDAV.properties");
              _config = DSWebdavConfig.getConfig(sXMLConfigFile);
            }
            catch( DSException de )
            {
              // Continue without a configuration.
            }
          }
        }
    }


/**
 * This method must override method runImpl of the concrete class.
 */
protected void runImpl()
    throws DSAuthorizationException, DSWebdavException, DSException{
      final String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";
      Document doc = null;
      long start = System.currentTimeMillis();

      doc = execute();

      if (_dscLog.isTraceEnabled())
        _dscLog.trace(LOG_HEADER + "Time (ms) to execute method: " + 
                      (System.currentTimeMillis() - start));

      long outputDataTime = System.currentTimeMillis();

        // The status and headers are set before the body is written, because they cannot change
        // once the output stream is committed.
        response.setStatus(this.getStatus());

        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "Response status set to: " + 
                        this.getStatus());

        // Add docushare handle in HTTP header.
        DSHandle dsHandle = getHandle();

        // add docushare version/build in HTTP header.
        response.addHeader("DocuShare-Version", methodManager.getVersion());

        // The handle header is added only when a subclass overrides getHandle().
        if(dsHandle != null) {
            String handle = Patch.toFileHandle( dsHandle.toString() );
            response.addHeader("DocuShare-handle", handle);
        }
        response.setDateHeader("Date", new Date().getTime());

        // Without a response document, still send Content-Type and
        // Content-Length (0) in the HTTP header.
        if (doc == null) {
          if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + "Setting content-type to " + 
                          "text/xml" + 
                          " and the content length to 0");
          //check content type already set for response.
          if (response.containsHeader("Content-type")) {
              response.setHeader("Content-type",
                                 "text/xml");
          } else {
              response.addHeader("Content-type",
                                 "text/xml");
          }
          //check content length already set for response.
          if (response.containsHeader("Content-Length")) {
           response.setHeader("Content-Length", "0");
          } else {
              response.addHeader("Content-Length", "0");
          }
          return;
        } // End of check for null doc

        StringBuffer contentType = new StringBuffer(32);
        String ct = methodManager.getContentType();
        contentType.append(ct);
        contentType.append("; charset=");
        contentType.append(methodManager.getEncodingType());
        // The charset comes from the method manager, not from the client, and matches the encoding
        // passed to generateXMLText.
        response.setContentType(contentType.toString());

        if (_dscLog.isTraceEnabled())
        {
          long elapsedTime = (System.currentTimeMillis() - outputDataTime);
          if (elapsedTime > 0)
            _dscLog.trace(LOG_HEADER + 
                          "Time (ms) to PREPROCESS data for output: " + 
                          elapsedTime);
        }

        try{

          long setupOutputTime = System.currentTimeMillis();

          OutputStream out = createOutputStream();
          DOMPrinter printer = methodManager.createDOMPrinter(out);
          printer.generateXMLText(doc, methodManager.getEncodingType());

          if (_dscLog.isTraceEnabled())
          {
            long elapsedTime = (System.currentTimeMillis() - setupOutputTime);
            if (elapsedTime > 0)
              _dscLog.trace(LOG_HEADER + 
                            "Time (ms) to SETUP output stream for the " +
                            "data: " + elapsedTime);
          }

          long sendDataTime = System.currentTimeMillis();

          printer.sendData();

          if (_dscLog.isTraceEnabled())
          {
            long currentTime = System.currentTimeMillis();
            long elapsedTime = (currentTime - sendDataTime);
            if (elapsedTime > 0)
              _dscLog.trace(LOG_HEADER + 
                            "Time (ms) to SEND data: " + 
                            elapsedTime);
            elapsedTime = (currentTime - outputDataTime);
            if (elapsedTime > 0)
              _dscLog.trace(LOG_HEADER + 
                            "Total Time (ms) to OUTPUT data: " + 
                            elapsedTime);
          }
        }
        catch (IOException e){

          if (_dscLog.isDebugEnabled())
            _dscLog.debug(LOG_HEADER + 
                          "ERROR: Failure while sending XML data");
          // An I/O failure while writing is reported as a 500 DSWebdavException.
          throw new DSWebdavException(500, 
                                      "Failure while sending XML data");

        }

      if (_dscLog.isTraceEnabled())
        _dscLog.trace(LOG_HEADER + 
                      "Time (ms) to perform entire running of the method: " + 
                      (System.currentTimeMillis() - start));

    }


    /**
     * Parses POST / GET / PUT / DELETE requests.
     * override this method to implement
     * your parse method for POST / GET / PUT / DELETE.
     */
    protected void parseRequest()
        throws DSWebdavException {
    }

    /**
     * parse POST / GET / PUT / DELETE request.
     *
     * @param session
     * @param request
     * @param response
     * @param args
     */
    protected final void parseRequest0( DSSession session, HttpServletRequest request, HttpServletResponse response, String[] args)
       throws DSWebdavException {

        final String LOG_HEADER = LOG_CLASS_NAME + "runImpl: ";

        this.session = session;
        this.request = request;
        this.response = response;
        this.pathArray = args;
        // Keep uer-Agent .
        this._userAgent = request.getHeader("User-Agent");
        // The charset is trimmed at the first ';', so "utf-8;charset=UTF-8" becomes "utf-8"; with
        // no charset the default is ISO-8859-1.
        _clientEncoding = request.getCharacterEncoding();
        if (_clientEncoding != null) {
          // clean up this clientEncoding
          // ie. Strip the suffix ie. utf-8;charset=UTF-8
          // should result as utf-8
          int idx = _clientEncoding.indexOf(';');
          if (idx != -1) {
            if (_dscLog.isDebugEnabled())
              _dscLog.debug(LOG_HEADER + "Cleaning up this client encoding: " + 
                            _clientEncoding);
            _clientEncoding = _clientEncoding.substring(0, idx);
            if (_dscLog.isDebugEnabled())
              _dscLog.debug(LOG_HEADER + "client encoding: " + 
                            _clientEncoding);
          }
        } else {
          _clientEncoding = "ISO-8859-1";
        }
        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + "client encoding: " + _clientEncoding);

        if (methodManager.isHttpXml()) {
            try {

                // Get client version
                String clientVersion =
                    request.getHeader("DocuShare-Version");
                // Only the first two parts of a three-part version are kept, so "5.0.1" becomes
                // 5.0; a missing header or a bad number throws, the catch swallows it, and
                // _clientVersion stays 0.0.
                String[] temp = clientVersion.split("\\.");
                if( temp.length == 3){
                    clientVersion =
                        clientVersion.substring(0, clientVersion.lastIndexOf("."));
                }
                if( clientVersion != null && clientVersion.length() > 0 ){
                    _clientVersion = Float.parseFloat(clientVersion);
                }

                if (_dscLog.isDebugEnabled())
                  _dscLog.debug(LOG_HEADER + "client version: " + 
                                _clientVersion);

                ((HttpXmlMethodManager)methodManager).setClientVersion(_clientVersion);

                // _xmlEncoding is set only when the Content-Type has parameters; if
                // getContentType() returns null, the catch swallows it.
                if (request.getContentType().indexOf(";") > -1) {
                    _xmlEncoding = _clientEncoding;
                }
            } catch (Exception e) {
            }
        }

    }
    /**
     * Executes Webdav method.
     *
     * @return Response message.
     */
    protected Document execute()
       throws DSAuthorizationException, DSWebdavException, DSException {

        return null;
    }



    /**
     * Returns a data input stream. If built in trace mode is on, return an
     * input stream that prints the data on the screen as it is read
     * from the request.
     *
     * @return InputStream.
     */
    protected final InputStream createInputStream() throws IOException {
        if (doDump) {
            return new DumpInputStream(request.getInputStream(), System.out);
        }
        return request.getInputStream();
    }


    /**
     * Returns a data output stream. If built in trace mode is on, returns an
     * output stream that prints the data on the screen as it is written
     * to the response.
     *
     * @return OutputStream.
     */
    protected final OutputStream createOutputStream() throws IOException {
        if (doDump) {
            return new DumpOutputStream(response.getOutputStream(), System.out);
        }
        return response.getOutputStream();
    }

    /**
     * Performs locked check for target specified with resource and all
     * subordinate.
     *
     *
     * @param resource Target resource to be performed locked check.
     */
    protected void isLocked(WebdavResource resource)
        throws DSException, DSAuthorizationException, ResourceException {
        isLockedImpl(resource);

		// Locks are checked depth-first through every subcollection, and the iterator is closed
		// even when a locked child throws.
		ObjectResourceIterator children = resource.children(new DSSelectSet("title"));

        if ( children != null) {
			try {
				while (children.hasNext()) {
					WebdavResource child = children.nextResource();
					if (child.isCollection()) {
						isLocked(child);
					} else {
						isLockedImpl(child);
					}
				}
			} finally {
				children.close();
			}
		}
    }

    /**
     * Performs locked check to the target specified with resource.
     *
     * @throws ResourceException It is thrown when resource is locked.
     */
    protected void isLockedImpl(WebdavResource resource)
        throws DSException, DSAuthorizationException, ResourceException {
        DSObject obj = resource.getInnerObject();
        // Only documents can be locked; for other object types the check passes.
        if( obj.isTypeOf("Document") && ((DSDocument)obj).isLocked() ){
            // Status 423 (Locked) is carried in the exception together with the resource for the
            // multistatus report.
            throw new ResourceException(423, resource);
        }
    }


    /**
     * Sets a computed status code after running the method.
     * <BR>
     * @param status The status code.
     */
    protected final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns a handle.
     *
     * @return DSHandle.
     */
    protected DSHandle getHandle(){
        return null;
    }


/**
 * Creates InputSource for later use.
 *
 */
protected InputSource createInputSource(InputStream in){
    final String LOG_HEADER = LOG_CLASS_NAME + "createInputSource: ";
    try{

        if (methodManager instanceof HttpXmlMethodManager) {

            if (_dscLog.isDebugEnabled())
              _dscLog.debug(LOG_HEADER + 
                            "Creating InputSource for a HTTP XML request");

            // Clients at version 3.1 or lower, including the 0.0 default when no version was
            // parsed, are always read as ISO-8859-1, whatever charset the request declares.
            if (_clientVersion <= 3.1) {
                // Clients up to version 3.1 are read as ISO-8859-1.
                return new InputSource(
                    new InputStreamReader(in, "ISO-8859-1"));
            } else if (_xmlEncoding != null) {
                // Use the charset taken from the request content type.
                InputSource is = new InputSource(in);
                is.setEncoding(_xmlEncoding);
                return is;
            }

            return new InputSource(in);
        }

        if (_dscLog.isDebugEnabled())
          _dscLog.debug(LOG_HEADER + 
                        "Creating InputSource for a Webdav request");

        return new InputSource(in);
    } catch (UnsupportedEncodingException e) {
        // If the charset is not supported, the stream is returned without a reader and the XML
        // parser picks the encoding.
        return new InputSource(in);
    }
}

    static {
      /**
       * Configure dump trace mode. Used only for debugging the protocol
       * implementation, not recommended to be used in a production
       * environment since heavy IO involved.
       */
      try {
        String dumpProp = System.getProperty("docushare.webdav.trace");
        if (dumpProp != null && dumpProp.length() > 0) {
          // Only the exact string "true" turns dumping on at load time.
          doDump = "true".equals(dumpProp);
        }
      } catch (Exception e) {
          // Trace not enabled by default
      }
    }

}
