/*
 * Uploads one content stream and its properties to a DocuShare server as a multipart/form-data
 * POST to the APPLYUPLOAD URL. The URL is built from the server URL, the destination handle and an
 * optional class suffix. A caller configures the instance through the setters and then calls post.
 * post dereferences the destination and the properties, so both must be set first. post writes
 * each property as a form field and the content as the "file1" part, then reads the XML reply with
 * Saxon XPath to get the created handle and, for some reply shapes, a version handle that
 * getVersionHandle exposes afterwards. The session cookie is replaced from any Set-Cookie header,
 * and HTTP status codes are mapped onto the DSException subtypes.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Random;

import javax.xml.transform.sax.SAXSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.xpath.XPathEvaluator;

import org.apache.chemistry.opencmis.commons.impl.MimeTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * <code>DSApplyUploadHttpXml</code> provides access to the DocuShare APPLYUPLOAD method.
 * <p/>
 */
public class DSApplyUploadHttpXml extends DSMethodHttpXml {

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    /**
     * Alphabet for generateBoundary; it holds only letters, digits, '-' and '_', which are all
     * allowed in a MIME boundary.
     */
    private static final char[] MULTIPART_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final String CRLF = "\r\n";

    private DSSession _session = null;
    /**
     * Relative path placed after the server URL, which post first forces to end in '/'.
     */
    private String _dscgi = "dscgi/ds.py/";
    private DSHandle _destination = null;
    private DSLinkName _linkType = null;
    private String _language = null;
    private DSProperties _props = null;
    private boolean _responseLogging = false;
    private String _serverURL;
    private DSClassName _targetClass = null;
    /**
     * Changed only by post, and only when the reply has a document root; after a reply of the
     * other shape it keeps whatever an earlier post left.
     */
    private DSHandle _versionDSHandle = null;
    /**
     * Copy buffer shared by every post on this instance, so one instance must not upload on two
     * threads at once.
     */
    private final byte[] _buf = new byte[4096];

    public DSApplyUploadHttpXml(DSSession dsSession) {
        _session = dsSession;
    }

    public void enableResponseLogging(boolean enable) {
        _responseLogging = enable;
    }

    public DSHandle getVersionHandle() {
        return _versionDSHandle;
    }

    public void setAcceptLanguage(String language) {
        _language = language;
    }

    public void setDestination(DSHandle destination) {
        _destination = destination;
    }

    public void setLinkType(DSLinkName linkType) {
        _linkType = linkType;
    }

    public void setProps(DSProperties props) throws DSException {
        _props = props;
    }

    public void setTargetClass(DSClassName targetClass) {
        _targetClass = targetClass;
    }

    /**
     * Executes the method with the current configuration.
     *
     * @param contentStream, the InputStream to upload
     * @return, the handle of the object created on the DocuShare server.
     */
    public DSHandle post(InputStream contentStream)
            throws DSAuthorizationException, DSInvalidLicenseException, DSException {
        URL url = null;
        HttpURLConnection urlc = null;
        int responseCode = 0;
        OutputStream outputStream = null;
        PrintWriter writer = null;

        try {
            String serverURL = (_session == null) ? _serverURL : _session.getServer().getServerURL();
            if (!serverURL.endsWith("/")) serverURL += "/";
            String targetClassQualifier = "";
            // DSClassName.equals also accepts a String. Document gets no suffix; a target class
            // such as "TiffImage" adds "/TiffImage" after the destination.
            if (_targetClass != null && !_targetClass.equals("Document")) {
                targetClassQualifier = "/" + _targetClass.toString();
            }
            String applyUploadURL = serverURL + _dscgi + "APPLYUPLOAD/" +
                    ConvertToHttpXmlResource(_destination.toString()) + targetClassQualifier;
            if (log.isDebugEnabled()) log.debug("APPLYUPLOAD request: " + applyUploadURL);
            url = new URL(applyUploadURL);

            // Set proxy host if there is one...

            InetSocketAddress proxyAddress = _session.getServer().getProxy();
            if (proxyAddress != null) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                urlc = (HttpURLConnection) url.openConnection(proxy);
            } else {
                urlc = (HttpURLConnection) url.openConnection();
            }

            urlc.setRequestMethod("POST");

            // set headers
            String boundary = generateBoundary();
            urlc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            if (_linkType != null) {
                urlc.setRequestProperty("DocuShare-Link-Type", _linkType.toString());
            }
            urlc.setRequestProperty("DocuShare-Version", "6.2");
            urlc.setRequestProperty("User-Agent", "DsAxess/4.0");
            urlc.setRequestProperty("Accept-Language", (_language == null) ? "en" : _language);
            urlc.setRequestProperty("Accept", "*/*, text/html");
            // The session cookie authenticates the request; a Set-Cookie header in the reply
            // replaces it after the request completes.
            urlc.setRequestProperty("Cookie", _session.getCookie());
            urlc.setRequestProperty("applicationName", "mobileClient");

            // set IO parameters
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            // Chunked streaming sends the body without a known Content-Length and without
            // buffering it all first, which the open-ended content stream needs; 0 asks for the
            // default chunk size.
            urlc.setChunkedStreamingMode(0); // use default chunk size

            outputStream = urlc.getOutputStream();
            // Auto-flush acts only on println, printf and format, not append, so the explicit
            // flush calls below are what push header text out before raw bytes go to outputStream.
            writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

            // Iterate through _props and add one item to form-data (or set up mime type/filename) for each property
            String displayname = null;
            String filename = null;
            String mimetype = null;

            // Every property becomes a form field except "document", which only supplies the file
            // name, and "getcontenttype", which only supplies the part's Content-Type.
            for (DSPropertyName propName : _props.getPropertyNames()) {
                DSPropertyValue dsPropValue = _props.getValue(propName);
                // Menu properties send their position rather than their string form.
                String propValue = (dsPropValue instanceof DSMenuPropertyValue) ?
                        ((DSMenuPropertyValue) dsPropValue).getPosition()
                        : dsPropValue.getPropertyValueAsString();
                if (propName.equals("document")) {
                    filename = propValue;
                    continue;
                } else if (propName.equals("displayname")) {
                    // There is no continue here, so displayname is remembered as a fallback file
                    // name and also sent, renamed to the "title" field.
                    displayname = propValue;
                } else if (propName.equals("getcontenttype")) {
                    mimetype = propValue;
                    continue;
                }
                writer.append("--" + boundary).append(CRLF);
                writer.append("Content-Disposition: form-data; name=\"" +
                        ((propName.equals("displayname")) ? "title" : propName) + "\"").append(CRLF);
                if (log.isDebugEnabled())
                    log.debug("Adding " + ((propName.equals("displayname")) ? "title" : propName) +
                            " to form-data with value: " + propValue);
                writer.append(CRLF);
                writer.append(propValue).append(CRLF);
            }

            // Add file part header
            writer.append("--" + boundary).append(CRLF);

            // Without a "document" property, the display name becomes the file name in the part
            // header.
            if (filename == null) filename = displayname;
            writer.append("Content-Disposition: form-data; name=\"file1\"; filename=\"" + filename + "\"").append(CRLF);

            // If we have no mimetype, derive it from the filename
            if (mimetype == null) {
                // OpenCMIS MimeTypes maps the file extension, e.g. "report.pdf" gives
                // "application/pdf".
                mimetype = MimeTypes.getMIMEType(filename);
                if (log.isDebugEnabled())
                    log.debug("Generating mimetype from filename: " + filename);
            }

            if (log.isDebugEnabled())
                log.debug("mimetype is " + mimetype);

            writer.append("Content-Type: " + mimetype).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            writer.append(CRLF);
            // Without this flush the buffered part header could reach the stream after the content
            // bytes copied next.
            writer.flush();

            // Content bytes go straight to the raw stream, bypassing the UTF-8 writer so binary
            // data is not re-encoded.
            copy(outputStream, contentStream);

            writer.append(CRLF);
            // The closing delimiter is the boundary followed by "--", which ends the multipart
            // body.
            writer.append("--" + boundary + "--").append(CRLF);
            writer.flush();
            // Closing the writer also closes outputStream; the second close in the finally block
            // is wrapped in try/catch and any IOException from it is ignored.
            writer.close();

            responseCode = urlc.getResponseCode();
        } catch (MalformedURLException e) {
            throw new DSException(28);
        } catch (IOException e) {
            log.error("IOException", e);
            throw new DSException(0);
        } finally {
            // make sure we close any stream we left open
            if (contentStream != null) {
                try {
                    contentStream.close();
                } catch (IOException e) {
                }
                contentStream = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                outputStream = null;
            }
        }
        if (log.isDebugEnabled())
            log.debug("APPLYUPLOAD response: " + Integer.toString(responseCode));
        // Examine cookie and see if we need to update
        String cookie = urlc.getHeaderField("Set-Cookie");
        if (cookie != null) _session.setCookie(cookie);

        // Both 200 and 201 count as success and go on to parsing the XML body.
        if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
            // parse result
            InputStream responseStream;
            try {
                responseStream = urlc.getInputStream();
            } catch (IOException e) {
                throw new DSException("Unable to get PROPFIND response");
            }

            // The response body is logged only when trace logging is on and
            // enableResponseLogging(true) was called.
            if (log.isTraceEnabled() && _responseLogging) {
                responseStream = logStream(
                        responseStream, log);
            }
            String createdHandle = null;
            String createdVersionHandle = null;
            String displayName = null;
            try {
                // The Saxon object-model factory is requested by URI because the result is cast to
                // Saxon's XPathEvaluator to call setSource.
                XPathFactory xpf = XPathFactory.newInstance("http://saxon.sf.net/jaxp/xpath/om");
                XPath xpath = xpf.newXPath();
                InputSource is = new InputSource(responseStream);
                SAXSource ss = new SAXSource(is);
                NodeInfo docNode = ((XPathEvaluator) xpath).setSource(ss);
                // XPath string evaluation returns "" when the node is missing, which is why the
                // checks below test length rather than null.
                createdHandle = ConvertFromHttpXmlResource(
                        xpath.evaluate("/document/handle/dsref/@handle", docNode)); // attribute

                // Two reply shapes are handled: one rooted at document, which also carries a
                // preferred version handle, and one rooted at preferred_version, where the version
                // handle stays null.
                if (createdHandle.length() > 0) {
                    displayName =
                            xpath.evaluate("/document/handle/dsref/displayname/text()", docNode);
                    createdVersionHandle =
                            xpath.evaluate("/document/preferred_version/handle/dsref/@handle", docNode);
                } else {
                    createdHandle =
                            xpath.evaluate("/preferred_version/handle/dsref/@handle", docNode);
                    displayName =
                            xpath.evaluate("/preferred_version/handle/dsref/displayname/text()", docNode);
                }
            } catch (XPathException e) {
                throw new DSException("Unable to parse PROPFIND response");
            } catch (XPathExpressionException e) {
                throw new DSException("Unable to parse APPLYUPLOAD response");
            } catch (XPathFactoryConfigurationException e) {
                throw new DSException("Unable to create XML parser");
            } finally {
                try {
                    responseStream.close();
                } catch (IOException e) {
                }
            }
            // Either reply shape can still leave the handle empty; that is treated as a failed
            // upload.
            if (createdHandle.length() == 0) {
                throw new DSException("Handle missing from APPLYUPLOAD response");
            }
            if (log.isDebugEnabled()) log.debug("DSApplyUploadHttpXml.post returning " + createdHandle);
            if (createdVersionHandle != null) {
                _versionDSHandle = DSHandle.create(createdVersionHandle, null);
            }
            return DSHandle.create(createdHandle, displayName);
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            String errorResponse = urlc.getHeaderField("DocuShare-Error");
            boolean cookieExpired = (errorResponse != null && errorResponse.startsWith("Docushare session has expired"));
            if (cookieExpired) {
                throw new DSAuthenticationException("cookieExpired");
            } else {
                throw new DSAuthorizationException("");
            }
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN
                || responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
            throw new DSInvalidLicenseException("");
        } else {
            if (log.isErrorEnabled()) {
                log.error("APPLYUPLOAD resource:" + _destination.toString()
                        + ((_targetClass == null) ? "" : ("/" + _targetClass.toString())));
            }
            throw new DSException("Unexpected APPLYUPLOAD response: " + Integer.toString(responseCode));
        }
    }

    /**
     * Builds a boundary of random length: nextInt(11) yields 0 to 10, so the length is 30 to 40
     * characters drawn from MULTIPART_CHARS.
     */
    private String generateBoundary() {
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }


    /**
     * Copies until read returns -1; a read of 0 bytes just loops again. Neither stream is closed
     * here.
     */
    private void copy(OutputStream os, InputStream is) throws IOException {
        int numRead;
        while ((numRead = is.read(_buf)) >= 0) {
            os.write(_buf, 0, numRead);
        }
    }
}
