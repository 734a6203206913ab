package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.EIPConfig;
import com.cymelia.docushare.eip.servlets.HttpClientLogin;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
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

public class OauthUtils {
	
	public static String adminUser = null;
	public static String adminPassword = null;

	/**
	 * These URLs are built once at class load from the DocuShare protocol, host and port, so
	 * configuration changes need a reload to take effect.
	 */
	public static String redirectURI = EIPConfigParser.getOauthClientValue("redirectURI");
	public static String falconRoot = EIPConfigParser.getOauthClientValue("falconRoot");
	public static String tokenEndpoint = EIPConfig.getDSProtocol() + "://" + EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + falconRoot + "/oauth/accessToken";
	public static String registerClientPOSTURL = EIPConfig.getDSProtocol() + "://" + EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + falconRoot + "/v1/shadow/elf/oauth/command/registerClient";
	public static String grantAuthorizationPOSTURL = EIPConfig.getDSProtocol() + "://" + EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + falconRoot + "/v1/shadow/elf/oauth/command/grantAuthorization";
	public static String sparqlPOSTURL = EIPConfig.getDSProtocol() + "://" + EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + falconRoot + "/v1/shadow/elf/search/noPrefixes";

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Although this is an instance method, it sets static fields, so the credentials apply to
	 * every caller of doPost.
	 */
	public void setUserCredential (String username, String password) {
		adminUser = username;
		adminPassword = password;
	}


	
	/**
	 * 
	 * @param oauthClientHandle - client Handle
	 * @return authorization code. 
	 * @throws Exception 
	 */
	public String getAuthorizationCode(String oauthClientHandle) throws Exception {
		
		//Build xml to post: <request><data><clientHandle/><redirectURI/><state/><allowed>true</allowed></data></request>
		Element requestEle = new Element("request");
		Element dataEle = new Element("data");
		Element clientHandleEle = new Element("clientHandle");
		Element allowed = new Element("allowed");
		Element state = new Element("state");
		Element redirectURIEle = new Element("redirectURI");
		clientHandleEle.addContent(oauthClientHandle);
		allowed.addContent("true");
		redirectURIEle.addContent(redirectURI);

		// Children are inserted at fixed indexes to keep the order clientHandle, redirectURI,
		// state, allowed; state is sent empty.
		dataEle.addContent(0, clientHandleEle);
		dataEle.addContent(1, redirectURIEle);
		dataEle.addContent(2, state);
		dataEle.addContent(3, allowed);
		requestEle.addContent(dataEle);
		
        DefaultJDOMFactory jdomFactory = new DefaultJDOMFactory();
        Document regDoc= jdomFactory.document(requestEle);
        Document responseDoc = doPost(grantAuthorizationPOSTURL, JDOMUtil.jdomToString(regDoc),ContentType.APPLICATION_XML);
                
        //the authorization code is the "code=" part of the returned redirectURI
        return JDOMUtil.selectElement(responseDoc, "/Response/grantAuthorization/redirectURI").getValue().split("code=")[1];
	    
	}	
	
	/**
	 * 
	 * @param authorizeCode - Authorization code
	 * @param clientID ClientID (Client key)
	 * @param clientSecret Client secret
	 * @param refreshToken - For first time pass in null.  To refresh, pass in refresh token
	 * @return access token, refresh token and expiry
	 * @throws OAuthProblemException
	 */
	public ArrayList<Object> exchangeAuthorizationCodeForAccessToken(String authorizeCode, String clientID, String clientSecret, String refreshToken) throws OAuthProblemException {
		ArrayList<Object> tokens = new ArrayList<Object>();

		try {			
			OAuthClientRequest request = null;
			// A null refresh token means a first request with the authorization code; otherwise
			// the refresh grant is used and authorizeCode is ignored.
			if (refreshToken == null) { //Request first time, pass in authorization code.
				request = OAuthClientRequest
						.tokenLocation(tokenEndpoint)
						.setGrantType(GrantType.AUTHORIZATION_CODE)
						.setClientId(clientID)
						.setClientSecret(clientSecret)
						.setRedirectURI(redirectURI)
						.setCode(authorizeCode)
						.buildBodyMessage();
			} else {
				request = OAuthClientRequest
						.tokenLocation(tokenEndpoint)
						.setGrantType(GrantType.REFRESH_TOKEN)
						.setClientId(clientID)
						.setClientSecret(clientSecret)
						.setRedirectURI(redirectURI)
						.setRefreshToken(refreshToken)
						.buildBodyMessage();
			}
			OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
			OAuthJSONAccessTokenResponse oAuthResponse = oAuthClient.accessToken(request, "POST");
			// List order is fixed: access token, refresh token, expiry, which callers read by
			// index.
			tokens.add(oAuthResponse.getAccessToken());
			tokens.add(oAuthResponse.getRefreshToken());
			tokens.add(oAuthResponse.getExpiresIn());
 
		} catch (OAuthProblemException oAuthEx) {
			//React to OAuth protocol errors
			logger.error("OAuthProblemException in exchangeAuthorizationCodeForAccessToken "+ oAuthEx);
			logger.error("OAuthProblemException in exchangeAuthorizationCodeForAccessToken "+ oAuthEx.getError());
			throw oAuthEx;
		} catch (Exception e) {  
			logger.error("Exception in exchangeAuthorizationCodeForAccessToken" + e);
			throw new EIPException(e);
		}
		return tokens; 
	}
	/**
	 * Make Post to expected  DS url.  Check status of response,
	 * and parse into Document. 
	 * @param url - Expected DS URL
	 * @param document - XML document as string to post.
	 * @param contentType - see ContentType class
	 * @return Parsed document if status is 200
	 * @throws Exception - All errors
	 */
	public static Document doPost(String url, String document, ContentType contentType) throws Exception {

		Document doc = new Document();
		HttpClientLogin httpClientLogin = null;
		CloseableHttpResponse response = null;

		try {
			
			// A new login client is created for every post, using the static admin credentials.
			httpClientLogin = new HttpClientLogin(EIPConfig.getDSProtocol(), EIPConfig.getDSHost(), Integer.parseInt(EIPConfig.getDSPort()), adminUser, adminPassword);
			response = httpClientLogin.doPost(url,document,contentType);
			// The body is read before the status check, so the response is consumed even when the
			// status is rejected.
			String xmlEntity = EntityUtils.toString(response.getEntity());
			int status = response.getStatusLine().getStatusCode();
			// Only 200 is accepted; any other status, including other 2xx codes, throws.
			if (status != HttpStatus.SC_OK) {
				throw new EIPException("Status response = " + status);
			}
			
			doc = parse(xmlEntity);
			
		} catch (Throwable e) {
			logger.error(e.getMessage());
			throw new EIPException(e); 
		} finally {
			//Close client response and httpClientLogin.
			if (response != null) {response.close();}
			if (httpClientLogin != null) {httpClientLogin.close();}
		}
		return doc;

	}
	
	/**
	 * Parse an xml string into a JDOM Document
	 * @param xml - XML string
	 * @return parsed document
	 */
	public static Document parse(String xml)  {
		try {
			// The parser class is named explicitly, so this depends on the JDK's internal Xerces.
			SAXBuilder builder = new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			//do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setExpandEntities(false);
			return builder.build(IOUtils.toInputStream(xml, "UTF-8"));
		}
		catch(Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	
}
