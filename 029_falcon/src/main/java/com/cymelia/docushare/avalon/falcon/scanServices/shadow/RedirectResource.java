/*
 * Handles a GET whose path starts with the scan services application name and redirects to that
 * path under the server base. First it reads the OAuth application token object through
 * ShadowAccess and checks that scan services answers a hex-encoded isApp query. It then asks
 * whether the user is connected. If not, it gets an authorization code from the grantAuthorization
 * command, exchanges it at tokenEndpoint for tokens and sends them to scan services. Each failure
 * ends as a WebUserException built from the notInstalled or authError message.
 */
package com.cymelia.docushare.avalon.falcon.scanServices.shadow;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.shadow.features.Paths;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.routing.Variable;

/**
 * The RedirectResource class redirects from one url to another and makes sure the user is connected correctly
 * to the scanservices shadow.
 * <br>
 * The path parameter starts with the scan services application name, followed by the path to redirect to
 * below the server base. Prior to the redirect the scan services application and the logged in user are
 * connected to it if needed.
 * 
 */
@BaseRoute(value = "/shadow")
@Path(value = "/falcon/scanServices/redirect/{path}")
@Documentation(value = "documentation.xml")
@PathParameters(
	parameters = {
		@PathParameter(name = "path", type = Variable.TYPE_URI_PATH)
	}
)
public class RedirectResource extends ShadowResource {
	private static final String MESSAGE_FILE = "messages.xml";
	private static final String MESSAGE_PATH = "falcon/scanServices";

	// For getting messages
	private MessageFileUtil  messageFileUtil = null;
	private ShadowAccess     shadowAccess;
	private String           serverBase;
	private Paths            paths;
	private MutableProvider<String> remoteUserNameProvider;

	// For OAuth
	public static String tokenEndpoint = null;
	// Shadow resource paths relative to the shadow root, used with ShadowAccess get and post.
	public static String grantAuthorizationPOSTURL = "/elf/oauth/command/grantAuthorization";
	public static String sparqlPOSTURL = "/elf/search/noPrefixes";
	public static String applicationURL = "/falcon/scanServices/applicationToken";

	public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.falcon.scanServices.shadow.RedirectResources");

	public static final int HTTP_OK = 200;
	// Returned by urlConnect when the connection or request itself fails, so callers treat it like
	// any status other than 200.
	public static final int HTTP_ERROR = 500;
	// These keys are used both as exception messages and as keys into messages.xml, and the catch
	// block in represent matches on them.
	private static String message_notInstalled = "notInstalled";
	private static String message_authError = "authError";

	/**
	 * Constructor
	 * 
	 * @param shadowAccess
	 * @param messageFileUtil
	 */
	@Inject
	RedirectResource(
		final ShadowAccess shadowAccess,
			final MessageFileUtil messageFileUtil,
			@Named("com.cymelia.docushare.serverBase") final String        serverBase,
			@Named("remoteUserName") MutableProvider<String> remoteUserNameProvider,
			final Paths paths) {
		this.shadowAccess = shadowAccess;
		this.messageFileUtil = messageFileUtil;
		this.serverBase = serverBase;
		this.remoteUserNameProvider = remoteUserNameProvider;
		this.paths = paths;
	}

	/**
	 * Connects the logged in user to scan services if needed, then redirects to the requested path.
	 */
	@Get
	public Representation represent() throws Exception {
		// get redirectHere
		String redirectHere = (String) getRequest().getAttributes().get("path");

		// the scanservices portion
		String connectkey = redirectHere.substring(0, redirectHere.indexOf("/"));

		// /falcon or /falcon/testName
		String falconRoot = paths.getContextBase();
		// An empty context base adds no prefix; "falcon" becomes "/falcon". The path attribute
		// must contain a "/", because the substring that reads the application name runs before
		// the try block.
		if (!falconRoot.isEmpty()) {
			falconRoot = "/" + falconRoot;
		}
		// tokenEndpoint is static and is read by exchangeAuthorizationCodeForAccessToken, so it
		// must be assigned here before that method is called.
		tokenEndpoint = serverBase + falconRoot + "/oauth/accessToken";

		// user who is logged in and may need to be connected
		String username = remoteUserNameProvider.get();

		logger.debug("redirectHere:" + redirectHere);
		logger.debug("ScanServices Application Name:" + connectkey);
		logger.debug("username:" + username);

		try {
			// ScanServices is not installed if there is no application token.  If not installed report an error
			Document doc = shadowAccess.get(applicationURL);
			// If there is no handle attribute, no application token object was found, and the key
			// is thrown as the message.
			if (JDOMUtil.selectAttribute(doc, "/found/objects/object/@handle") == null) {
				logger.debug("RedirectResource - Scan services is not installed");
				throw new Exception(message_notInstalled);
			}

			String clientHandle = JDOMUtil.selectAttribute(doc, "/found/objects/object/@handle").getValue();
			// If any OAuthClient child is absent, selectElement's result is dereferenced and the
			// failure is reported as authError through the catch block.
			String clientID = JDOMUtil.selectElement(doc, "/found/objects/object/com.cymelia.xcm.elf.OAuthClient/ID").getValue();
			String clientSecret = JDOMUtil.selectElement(doc, "/found/objects/object/com.cymelia.xcm.elf.OAuthClient/secret").getValue();
			String redirectURI = JDOMUtil.selectElement(doc, "/found/objects/object/com.cymelia.xcm.elf.OAuthClient/redirectURI").getValue();

			// Make sure that ScanServices is connected to the app token
			String query = "test=isApp&falconRoot=" + falconRoot + "&clientHandle=" + clientHandle + "&clientID=" + clientID
					+ "&clientSecret=" + clientSecret + "&redirectURI=" + redirectURI;
			String uri = serverBase + "/" +  connectkey + "/EIPOauth?";
			// The whole query is hex-encoded, so its ampersands and values are sent as hex digits,
			// not URL-escaped; the EIPOauth endpoint must decode it.
			query = ByteArrayToHex(query.getBytes("utf-8"));
			logger.debug("RedirectResource connecting " + uri);
			if (urlConnect(uri + query) != HTTP_OK) {
				logger.debug("RedirectResource - Failed to connect to Scan Services");
				throw new Exception(message_authError);
			}

			// Make sure that the user is connected to ScanServices
			query = "username=" + username + "&test=isUser";
			query = ByteArrayToHex(query.getBytes("utf-8"));
			logger.debug("RedirectResource connecting " + uri);
			// A 200 answer to isUser starts the connect sequence; any other status skips straight
			// to the redirect.
			if (urlConnect(uri + query) == HTTP_OK) {
				// The user is not already connected to ScanServices.  Do the equivalent of a connect
				String authorizeCode = getAuthorizationCode(clientHandle, redirectURI);
				logger.debug("RedirectResource - getAuthorizationCode() was successful");
				ArrayList<Object> token = exchangeAuthorizationCodeForAccessToken(authorizeCode, clientID, clientSecret, redirectURI, null);
				logger.debug("RedirectResource - exchangeAuthorizationCodeForAccessToken() was successful");

				// The indexes follow the order in which exchangeAuthorizationCodeForAccessToken
				// fills its list: access token, refresh token, expiresIn. A null expiresIn fails
				// at longValue and is reported as authError.
				String accessToken = (String) token.get(0);
				String refreshToken = (String) token.get(1);
				Long exp = (Long)token.get(2);
				String expiration = Long.toString(exp.longValue());

				query = "username=" + username + "&authorizeCode=" + authorizeCode + "&accessToken=" + accessToken + "&refreshToken="
						+ refreshToken + "&expiration=" + expiration;
				query = ByteArrayToHex(query.getBytes("utf-8"));
				int status = urlConnect(uri + query);
				logger.debug("RedirectResource connecting " + uri);
				if (status != HTTP_OK) {
					logger.debug("RedirectResource - Failed to connect to Scan Services");
					throw new Exception(message_authError);
				}
			}
			logger.debug("Redirecting to:" + serverBase + "/" + redirectHere);
			// Restlet's temporary redirect sets the response status and Location header, and the
			// empty representation below serves as the body.
			redirectTemporary(serverBase + "/" + redirectHere);
		} catch (Exception e) {
			// Generate the error message
			String message = e.getMessage();
			logger.error("RedirectResource " + message);
			// Exceptions whose message is not one of the two keys, including a null message, are
			// mapped to authError, so the message lookup always uses a known key.
			if (!(message_notInstalled.equals(message)) && !(message_authError.equals(message))) {
				message = message_authError;
			}
			throw new WebUserException(messageFileUtil.getXMLMessage(MESSAGE_PATH, MESSAGE_FILE, message));
		}
		return new EmptyRepresentation();
	}

	/**
	 * Get an authorization code from falcon
	 */
	public String getAuthorizationCode(String oauthClientHandle, String redirectURI) throws Exception {
		Element requestEle = new Element("request");
		Element dataEle = new Element("data");
		Element clientHandleEle = new Element("clientHandle");
		Element allowed = new Element("allowed");
		Element state = new Element("state");
		Element redirectURIEle = new Element("redirectURI");

		clientHandleEle.addContent(oauthClientHandle);
		allowed.addContent("true");
		redirectURIEle.addContent(redirectURI);
		// Builds request/data with clientHandle, redirectURI, an empty state and allowed=true, in
		// that child order.
		dataEle.addContent(0, clientHandleEle);
		dataEle.addContent(1, redirectURIEle);
		dataEle.addContent(2, state);
		dataEle.addContent(3, allowed);
		requestEle.addContent(dataEle);

		DefaultJDOMFactory jdomFactory = new DefaultJDOMFactory();
		Document regDoc = jdomFactory.document(requestEle);
		Document responseDoc = shadowAccess.post(grantAuthorizationPOSTURL, regDoc);

		// Takes the text after the first "code=" in the returned redirectURI, so "...?code=XYZ"
		// yields "XYZ". If "code=" is absent, indexing [1] throws, and represent reports
		// authError.
		return JDOMUtil.selectElement(responseDoc, "/Response/grantAuthorization/redirectURI").getValue().split("code=")[1];
	}

	/**
	 * This will do an exchange between the newly provided authorize code or an refresh token for an access and refresh token.
	 * 
	 * @param authorizeCode
	 * @param clientID
	 * @param clientSecret
	 * @param redirectURI
	 * @param refreshToken
	 * @return ArrayList<Object> [accessToken, refreshToken, expiresIn]
	 * @throws OAuthProblemException
	 * @throws Exception
	 */
	public ArrayList<Object> exchangeAuthorizationCodeForAccessToken(String authorizeCode, String clientID, String clientSecret,
			String redirectURI, String refreshToken) throws OAuthProblemException, Exception {
		ArrayList<Object> tokens = new ArrayList<Object>();
		try {
			OAuthClientRequest request = null;
			// A null refreshToken selects the authorization-code grant; any other value selects
			// the refresh grant. represent always passes null.
			if (refreshToken == null) {
				request = OAuthClientRequest.tokenLocation(tokenEndpoint).setGrantType(GrantType.AUTHORIZATION_CODE).setClientId(clientID)
						.setClientSecret(clientSecret).setRedirectURI(redirectURI).setCode(authorizeCode).buildBodyMessage();
			} else {
				request = OAuthClientRequest.tokenLocation(tokenEndpoint).setGrantType(GrantType.REFRESH_TOKEN).setClientId(clientID)
						.setClientSecret(clientSecret).setRedirectURI(redirectURI).setRefreshToken(refreshToken).buildBodyMessage();
			}

			// create OAuth client that uses URLConnectionClient under the hood
			OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
			@SuppressWarnings("unchecked")
			OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(request, "POST", OAuthJSONAccessTokenResponse.class);

			// The list order is the contract readers depend on: access token, refresh token,
			// expiresIn.
			tokens.add(oAuthResponse.getAccessToken());	
			tokens.add(oAuthResponse.getRefreshToken());
			tokens.add(oAuthResponse.getExpiresIn());

			return tokens;
		} catch (OAuthProblemException oAuthEx) {
			logger.error("OAuthProblemException in exchangeAuthorizationCodeForAccessToken " + oAuthEx);
			logger.error("OAuthProblemException in exchangeAuthorizationCodeForAccessToken " + oAuthEx.getError());

			// OAuth problems are rethrown unchanged; other exceptions are wrapped, so their
			// message is the cause's toString and never matches a message key.
			throw oAuthEx;
		} catch (Exception e) {
			logger.error("Exception in exchangeAuthorizationCodeForAccessToken" + e);

			throw new Exception(e);
		}
	}

	public Document parse(String xml) {
		try {
			// SAXBuilder is given the JDK's internal Xerces parser class by name; both external
			// entity features are turned off before building. The method returns null after
			// logging any parse failure.
			SAXBuilder builder = new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return builder.build(IOUtils.toInputStream(xml,"UTF-8"));
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return null;
	}

	// Returns the HTTP status of a GET to uri, or HTTP_ERROR for a malformed URL or a failed
	// connection. Only the part before "?" is logged.
	public static int urlConnect(String uri) {
		int code = HTTP_ERROR;

		try {
			// the query may carry credentials, so it is not logged
			logger.debug("urlConnect:" + uri.split("\\?")[0]);
			URL url = new URL(uri);

			if (uri.startsWith("https")) {
				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

				con.setRequestMethod("GET");
				// getResponseCode sends the request and reads the status line; no body is read.
				code = con.getResponseCode();
			} else {
				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				con.setRequestMethod("GET");
				code = con.getResponseCode();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return code;
	}

	// Returns null for null input. Otherwise each byte becomes two lowercase hex digits, high
	// nibble first, so the output is twice the input length. The & 0xff keeps negative bytes in
	// range: -1 becomes 255, then "ff"; the byte 0x61 becomes "61".
	public static String ByteArrayToHex(byte[] data) {
		String digits = "0123456789abcdef";

		if (data == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer();

		int length = data.length;

		for (int i = 0; i != length; i++) {
			int v = data[i] & 0xff;

			buf.append(digits.charAt(v >> 4));
			buf.append(digits.charAt(v & 0xf));
		}

		return buf.toString();
	}
}
