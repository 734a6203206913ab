package com.cymelia.docushare.opencmis.fileshare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

import org.apache.commons.fileupload.MultipartStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class for retrieving content from DocuShare. */
public class DSGetHttp {
	private final Logger log = LoggerFactory.getLogger(this.getClass().getName());
	/** Accept header value sent with the Get request. */
	private final String _acceptHeaderValue = "image/gif, image/jpeg, image/pjpeg, application/x-ms-application, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-ms-xbap, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*";
	/** Server session reference. */
	private DSSession _session = null;
	/** Accept-Language value sent with the Get request. */
	private String _language;
	/** Server URL reference. */
	private String _serverURL;
	/** Selected properties list. */
	private DSSelectSet _selectSet;
	/** Get Content source reference. */
	protected DSHandle _contentSource = null;
	/** dscgi path. */
	protected String _dscgi ="dsweb/";
	/**
	 * Class for retrieving content from DocuShare.
	 * @param session - the DSSession object associated to the caller
	 */
	public DSGetHttp(DSSession session) {
		_session = session;
	}
	/**
	 * Return a raw HTTP request URL.
	 */
	public String getRequestURL(String serverURL) throws DSException {
		return serverURL + _dscgi + "Get/" + _contentSource.toString();
	}
	/**
	 * @param language - the Accept-Language value to send with the Get request.
	 * */
	public void setAcceptLanguage(String language) {
		_language = language;
	}
	/** @param - the object scope handle to act upon. */
	public void setContentSource(DSHandle source) {
		_contentSource = source;
	}

	
	/** Content-type filed value of non-encoded start of byte ranges data **/
	private static final String CONTENT_TYPE_BYTERANGES = "multipart/x-byteranges";
	/** marker for identifying byte ranges boundary in server response content header **/
	private static final String BOUNDARY_TAG = "boundary=";
	

	/** Content-Range value returned from the server. */
	private String _contentRange = null;
	/** Accept-Ranges value returned from the server. */
	private String _acceptRanges = null;
	/** Cache control value returned from the server. */
	private String _cacheControl = null;
	/** @return - the Accept-Ranges header returned from the previous Get request. */
	public String getAcceptRanges() {
		return _acceptRanges;
	}
	/** @return - the Cache-Control header returned from the previous Get request. */
	public String getCacheControl() {
		return _cacheControl;
	}
	/** @return - the Content-Range header returned from the previous Get request.
	 *    Only set when byteRange values were specified on the content request
	 */
	public String getContentRange() {
		return _contentRange;
	}

	/**
	 * Get object content of the current target.  The InputStream should
	 * be read completely or the Connection will not be released properly.
	 * @return - input stream for reading content read from the DocuShare server.
	 * */
	public InputStream get(BigInteger offset, BigInteger length) throws DSAuthorizationException, DSInvalidLicenseException, DSException  {
		// Status checks run after the try block, so the connection reference must stay in scope
		// for reading error headers.
		URL url = null;
		HttpURLConnection urlc = null;
		int responseCode = 0;
		InputStream inputStream;
		
		try {
			// If the server URL does not end in a slash, add a slash
			String serverURL = _session.getServer().getServerURL();
			// The request URL is built by plain concatenation, so without the slash the path would
			// run into the server's last path segment.
			if (!serverURL.endsWith("/")) {
				serverURL = serverURL + "/";
			}
			// Dispatches virtually, so a subclass can replace the whole path; this class needs a
			// content source set first.
			String getURL = getRequestURL(serverURL);
			if (log.isDebugEnabled()) {
				log.debug("GET request: " + getURL);
			}

			url = new URL(getURL);
			InetSocketAddress proxyAddress = _session.getServer().getProxy();
			if (proxyAddress != null) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
				urlc = (HttpURLConnection)url.openConnection(proxy);
			} else {
				urlc = (HttpURLConnection)url.openConnection();
			}
			urlc.setRequestMethod("GET");
	        urlc.setRequestProperty("User-Agent", "Mozilla/4.0");
            urlc.setRequestProperty( "Accept-Language", _language == null ? "en" : _language );
	        urlc.setRequestProperty("Accept","image/gif, image/jpeg, image/pjpeg, application/x-ms-application, application/vnd.ms-xpsdocument, application/xaml+xml, application/x-ms-xbap, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint, */*");
	        urlc.setRequestProperty("Cookie", _session.getCookie());

	        urlc.setRequestProperty( "applicationName", "mobileClient" );
	        
	        // allow byteranges - add header parameter - Range
	        if (offset != null || length != null) {
	        	String rangeSpecFirst = (offset == null) ? "" : offset.toString();
	        	String rangeSpecLast = (length == null) ? "":
	        		(offset == null) ? length.toString() : offset.add(length).subtract(BigInteger.ONE).toString();
	        	String rangeString = "bytes=" + rangeSpecFirst + "-" + rangeSpecLast;
	        	urlc.setRequestProperty("Range", rangeString );
	        }

	        urlc.setDoInput(true);

	        // Opens the http connection; an error status is left to the status checks below,
	        // since getInputStream would throw on it.
	        responseCode = urlc.getResponseCode();
			inputStream = (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) ? urlc.getInputStream() : null;
	        _cacheControl = urlc.getHeaderField("Cache-Control");
	        _acceptRanges = urlc.getHeaderField("Accept-Ranges");
		} catch (MalformedURLException mue) {
			throw new DSException(28);
		} catch (IOException ioe) {
			// Any other I/O failure is reported here as a generic code 0.
			log.error("IOException", ioe);
			throw new DSException(0);
		}
		if (log.isDebugEnabled()) {
			log.debug("GET response: " + Integer.toString(responseCode));
		}
		// 206 is the normal answer to a Range request; any other status outside 200 and 206 is an
		// error.
		if (responseCode != 200 && responseCode != 206) {
			if (responseCode == 401) {
				String errorResponse = urlc.getHeaderField("DocuShare-Error");
				// A 401 whose DocuShare-Error header begins with the expired-session text means
				// the cookie must be renewed; any other 401 is treated as lack of permission.
				boolean cookieExpired = errorResponse != null && errorResponse.startsWith("Docushare session has expired");
				if(cookieExpired)
					throw new DSAuthenticationException("cookieExpired");
				else
					throw new DSAuthorizationException("");
			}
			if (responseCode == 403 || responseCode == 402) {
				throw new DSInvalidLicenseException("");
			}
			throw new DSException("Unexpected GET response: " + Integer.toString(responseCode));
		}
		
		// Save off content-type filed value
		String contentType = urlc.getHeaderField( "Content-Type"  );
		// Check if content range flag is set with boundary-tag information
		if (contentType.startsWith(CONTENT_TYPE_BYTERANGES) ) {
			// The search for the boundary starts after the media type. If the parameter is absent,
			// indexOf returns -1 and the substring starts at the wrong place.
			int boundarytagIdx = contentType.indexOf(BOUNDARY_TAG, CONTENT_TYPE_BYTERANGES.length());
			String boundaryString = contentType.substring(boundarytagIdx+BOUNDARY_TAG.length());
			// Load/parse input stream into temp file and remove multipart boundaries 
			MultipartStream multipartStream = new MultipartStream(inputStream,boundaryString.getBytes());
			try {
				File tmpfile = File.createTempFile("MCC",null);
				if (tmpfile != null) {
					log.debug("created temp file: "+tmpfile.getPath());
				}
				OutputStream os = new FileOutputStream(tmpfile);
				// Process each segment into new file and check if boundary (EOF)
				for (boolean nextPart = multipartStream.skipPreamble(); nextPart; nextPart = multipartStream.readBoundary()) {
					String multipartHeadersString = multipartStream.readHeaders();
					// Get the Content-range value from within mulitpart-stream
					Scanner s = new Scanner(multipartHeadersString);
					while (s.hasNextLine()) {
						String v = s.nextLine();
						if ( v.startsWith("Content-Range:")) {
							_contentRange = v.substring("Content-Range:".length()).trim();
						}
					}
					// Done with scanner resource
					s.close();
					multipartStream.readBodyData(os);
				}
				// Done with ostream resource
				os.close();
				// Callers get a stream over the temp file instead of the network; the class name
				// shows the file is deleted on close.
				inputStream = new DeleteFileOnCloseOfInputStream(tmpfile);
			} catch (java.io.IOException ioe) {
				log.error("IOException", ioe);
				throw new DSException("IOException processing range bytes");
			}
			
		}
		return inputStream;
	}

}
