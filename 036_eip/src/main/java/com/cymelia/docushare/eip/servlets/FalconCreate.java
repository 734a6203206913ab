/*
 * Sends XML requests to a server's shadow REST path on behalf of a named user, either uploading a
 * file with its XML description or creating objects from XML. Each public call opens its own
 * HttpClientLogin in token mode, with a null password, and posts. It reads the whole response
 * body, then decides the outcome from the status code and, on failure, from the error name in the
 * body. Response and client are closed in finally, and any exception, including XML parse errors,
 * is logged and rethrown as EIPException.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class FalconCreate {
	/**
	 * Computed once when the class loads. For example, a falconRoot of "/r" gives "/r/v1/shadow/",
	 * so the upload URL ends in "/r/v1/shadow/falcon/object/create".
	 */
	private static String shadowpath = EIPConfigParser.getOauthClientValue("falconRoot") + "/v1/shadow/";
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	public static int uploadDocument(HttpServletRequest request,String user, String filename, String docXML) {

		HttpClientLogin httpClientLogin = null; 
		CloseableHttpResponse response = null;
		// 0 = success, 1 = duplicate title, 2 = failed
		int error=2;		

		try {

			// login
			httpClientLogin = new HttpClientLogin(EIPConfig.getDSProtocol(), EIPConfig.getDSHost(), Integer.parseInt(EIPConfig.getDSPort()), user, null);

			// create url
			String url = EIPConfig.getDSProtocol() + "://" + EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + shadowpath + "falcon/object/create";     
			// HTTP Post
			response = httpClientLogin.doPost(url, filename, docXML, ContentType.APPLICATION_XML);
			// The body is read before the status check because the non-200 branch parses it for
			// the duplicate-title error.
			String xmlEntity = EntityUtils.toString(response.getEntity());

			// Get status code (200 means success)
			int status = response.getStatusLine().getStatusCode();
			logger.debug("status: " + status);
			if (status == HttpStatus.SC_OK) {
				// set error to success
				error=0;
			} else {
				// if duplicate title, set error to duplicate title,
				// otherwise, leave it as failed.
				if (isDuplicateTitle(xmlEntity)) {
					error=1;
				}
			}		
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		} catch (Throwable e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		} finally {
			try {
				if(response != null){
					response.close();
				}
				if(httpClientLogin != null){
					httpClientLogin.close();
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw new EIPException(e);		
			}			
		}
		return error;
	}

	public static String createFolder(String docXML, String username){

		CloseableHttpResponse response = null;
		HttpClientLogin httpClientLogin = null;

		// handle, if folder already exist, set it to "0" 
		String result=null;

		try {

			// login
			httpClientLogin = new HttpClientLogin(EIPConfig.getDSProtocol(), EIPConfig.getDSHost(), Integer.parseInt(EIPConfig.getDSPort()), username, null);

			// create url
			String url = EIPConfig.getDSProtocol() + "://" + EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + shadowpath + "falcon/objects";     

			// HTTP Post        
			response = httpClientLogin.doPost(url, docXML, ContentType.APPLICATION_XML);
			String xmlEntity = EntityUtils.toString(response.getEntity());

			// Get status code (200 means success)
			int status = response.getStatusLine().getStatusCode();
			logger.debug("status: " + status);
			if (status == HttpStatus.SC_OK) {
				// get handle only in case of success
				result = getHandle(xmlEntity);
			} else {
				// if duplicate title, set result to duplicate title,
				// otherwise, leave result null
				if (isDuplicateTitle(xmlEntity)) {
					// "0" marks an existing object rather than a handle, so callers must test for
					// it before using the result as a handle.
					result="0";
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);        
		} catch (Throwable e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		} finally {
			try {
				if(response != null){
					response.close();
				}
				if(httpClientLogin != null){
					httpClientLogin.close();
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw new EIPException(e);		
			}
		}
		return result;
	}

	/**
	 * Parse falcon response to get the object handle
	 */
	private static String getHandle(String xml) throws ParseException, IOException, XPathExpressionException {
		InputSource inputSource = new InputSource(new StringReader(xml));
		XPath xpath = XPathFactory.newInstance().newXPath();
		// XPath STRING evaluation yields an empty string rather than null when the attribute is
		// absent, so a 200 reply without a handle does not return null.
		String handle = ((String) xpath.evaluate("/objects/object/@handle", inputSource, XPathConstants.STRING));
		return handle;
	}

	/**
	 * Parse falcon error to check if error type is ValueNotUnique
	 */
	private static boolean isDuplicateTitle(String xml) throws ParseException, IOException, XPathExpressionException {
		InputSource inputSource = new InputSource(new StringReader(xml));
		XPath xpath = XPathFactory.newInstance().newXPath();
		// Only the name attribute of a root error element is checked. A body with another root
		// gives an empty string and so false, while text that is not XML throws.
		String code = ((String) xpath.evaluate("/error/@name", inputSource, XPathConstants.STRING));
		if (code.contains("ValueNotUnique")) {
			return true;
		}

		return false;
	}

}
