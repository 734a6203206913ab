/*
 * Wraps an Apache HttpClient for one user and runs GET and POST calls against a configured server.
 * The constructor chooses the mode. With a password, the client carries basic credentials scoped
 * to that host and port. With a null password, it is a default client, the user's OAuth token is
 * refreshed at once, and each request then adds a Bearer header built from the decrypted stored
 * access token. Callers own each returned response and must close it, then call close() on this
 * object.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.SimpleCrypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;

public class HttpClientLogin {

	// server
	private String server=null;      
	// protocol
	private String protocol=null;    
	// port
	private int port = 0;    
	// Connection
	private CloseableHttpClient httpclient = null;
	// login user ?
	private boolean isLoggedIn=false;
	// username
	private String username=null;

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Constructor creates an HttpClient for the DocuShare server
	 */
	public HttpClientLogin(String protocol, String server, int port, String username, String password) throws IOException {

		this.username=username;

		// check if not logged in
		if (password == null){
			// Use OAuth2 bearer token
			httpclient = HttpClients.createDefault();
		} else {
			// Create a client that passes authentication
			CredentialsProvider credsProvider =
					new BasicCredentialsProvider();
			// The scope accepts any realm and scheme but only this host and port, so the
			// credentials are offered only to that server.
			credsProvider.setCredentials(
					new AuthScope(server,port,AuthScope.ANY_REALM,AuthScope.ANY_SCHEME),
					new UsernamePasswordCredentials(username, password));
			httpclient = HttpClients.custom().
					setDefaultCredentialsProvider(credsProvider)
					.build();
			// isLoggedIn is true only in password mode, and it later suppresses the Bearer header
			// in every request method.
			isLoggedIn = true;
		}

		// Store the params
		this.protocol = protocol;
		this.server = server;
		this.port = port;

		if (! isLoggedIn) {
			// The stored token is refreshed only in token mode, and only once per instance, before
			// any request reads it.
			EIPConfigParser.refreshOauthToken(username);
		}
	}


	/**
	 * Return if login user
	*/
	public boolean getLoginUser(){
		// True means basic-auth mode was chosen in the constructor, not that the server accepted a
		// login, since no request has been made.
		return isLoggedIn;
	}

	/** 
	 * Return the server
	 * 
	 * @return host
	 * */
	public String getServer(){
		return server;
	}

	/** 
	 * Return the protocol
	 * 
	 * @return protocol
	 * */
	public String getProtocol(){
		return protocol;
	}

	/** 
	 * Return the port
	 * 
	 * @return port
	 * */
	public int getPort(){
		return port;
	}

	/** 
	 * Return the client
	 * 
	 * @return httpClient
	 * */
	public CloseableHttpClient getHttpClient(){
		return httpclient;
	}

	/** 
	 * Close the client
	 * */
	public void close() throws IOException{
		if (httpclient != null){
			// Call this only after closing every response obtained from this instance.
			httpclient.close();
		}
	}

	/**
	 * Execute the GET request.
	 * 
	 * @param url
	 */
	public CloseableHttpResponse doGet(String url) throws Exception {
		// A null locale means no Accept-Language header is sent.
		return doGet(url, null);
	}

	/**
	 * Execute the GET request, asking for answers in the language of the locale when one is
	 * given.
	 * 
	 * @param url
	 * @param locale
	 */
	public CloseableHttpResponse doGet(String url, Locale locale) throws Exception {
		CloseableHttpResponse response = null;		

		try {
			HttpGet httpGet = new HttpGet(url);
			if (locale != null) {
				// toLanguageTag gives the BCP 47 form, for example Locale.CANADA_FRENCH becomes
				// "fr-CA".
				httpGet.setHeader("Accept-Language", locale.toLanguageTag());
			}

			if (! isLoggedIn){
				// The stored token is looked up and decrypted on every request rather than cached
				// in this object.
				httpGet.setHeader("Authorization", "Bearer " + SimpleCrypto.decrypt(EIPConfigParser.getOauthUserValue(username,"accessToken")));
			}

			response = httpclient.execute(httpGet);
			return response;
		} catch (Throwable e){
			logger.error(e.getMessage());
			// Any failure, including the token lookup, surfaces as EIPException and no response is
			// returned.
			throw new EIPException(e);			
		} 						
	}

	/**
	 * Execute the POST request.
	 * 
	 * @param url
	 */
	public CloseableHttpResponse doPost(String url, String docXML, ContentType contentType) {

		CloseableHttpResponse response = null;	

		try {       
			HttpPost httpPost = new HttpPost(url);
			if (! isLoggedIn){
				httpPost.setHeader("Authorization", "Bearer " + SimpleCrypto.decrypt(EIPConfigParser.getOauthUserValue(username,"accessToken")));
			}
			HttpEntity entity = new StringEntity(docXML,contentType); 
			httpPost.setEntity(entity);

			// execute
			response = httpclient.execute(httpPost);

			return response;  

		} catch (Throwable e) {
			logger.error(e.getMessage());
			throw new EIPException(e);			
		}
	}

	/**
	 * Execute the POST request.
	 * 
	 * @param url
	 */
	public CloseableHttpResponse doPost(String url, String filename, String docXML, ContentType contentType) {

		CloseableHttpResponse response = null;	
		// Resolved before the try, so an invalid path string fails with the NIO path exception
		// rather than EIPException.
		Path source= Paths.get(filename);

		try {       
			HttpPost httpPost = new HttpPost(url);
			if (! isLoggedIn){
				httpPost.setHeader("Authorization", "Bearer " + SimpleCrypto.decrypt(EIPConfigParser.getOauthUserValue(username,"accessToken")));
			}
			FileBody content = new FileBody(source.toFile());
			StringBody request = new StringBody(docXML,contentType);
			// The boundary is a name-based UUID of the path string, so repeated uploads of one
			// path reuse the same 36-character boundary.
			String boundary = UUID.nameUUIDFromBytes(source.toString().getBytes()).toString();
			// The server receives two parts, content holding the file and request holding the XML,
			// with headers encoded as UTF-8 in browser-compatible mode.
			HttpEntity entity = MultipartEntityBuilder.create()
					.setBoundary(boundary)
					.setCharset(Charset.forName("UTF-8"))
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.addPart("content", content)
					.addPart("request", request)
					.build();

			httpPost.setEntity(entity);
			
			// execute
			response = httpclient.execute(httpPost);
			return response;        
		} catch (Throwable e) {
			logger.error(e.getMessage());
			throw new EIPException(e);			
		}		
	}

}
