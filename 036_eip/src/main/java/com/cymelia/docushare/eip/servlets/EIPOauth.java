/*
 * Servlet that records OAuth client and user settings sent to it in a hex-encoded query string.
 * init sets up EIPConfig, the logger and a Freemarker configuration. service decodes the query
 * into name/value pairs and, depending on "test" or "authorizeCode", checks or stores OAuth data
 * through EIPConfigParser. It reports the outcome only through the HTTP status.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.HexCodec;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class for EIP Oauth
 */
public class EIPOauth extends HttpServlet {

	private static final long serialVersionUID = 1L;
	public static Logger logger = null;
	public Configuration cfg = null;
	public ResourceBundle EIPResourceBundle = null;   

	/**
	 * EIPConfig.init runs here first, because the config parser and ftl directory used below and
	 * in service depend on it.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException 
	{
		try 
		{
			super.init(config);

			String path = config.getServletContext().getContextPath();
			EIPConfig.init(path);
			
			logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
		    
			logger.info("ServletConfig...");
			
		    // Freemarker configuration object
		    cfg = new Configuration();
		    
		    // Templates load from the servlet context's "ftl" folder, the name
		    // EIPConfig.getFTLDirectory returns.
		    cfg.setServletContextForTemplateLoading(config.getServletContext(), EIPConfig.getFTLDirectory());
		    cfg.setObjectWrapper(new DefaultObjectWrapper());
		    cfg.setDefaultEncoding("UTF-8");
		    
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e); 
		}
	}

	/**
	 * The status starts as 500 and becomes 200 only on the success paths below; an unknown test
	 * value, an existing user, or a query with neither test nor authorizeCode leaves 500.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try 
		{
			logger.info("EIPOauth...");
			// Set the status message
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			// The whole query string goes through HexCodec.HexToByteArray, and the bytes are read
			// as UTF-8 before being split into pairs.
			String q = new String(HexCodec.HexToByteArray(request.getQueryString()), "utf-8");

			// Get the query string
			Map<String, Object> query = splitQuery(q);

			String test = (String)query.get("test");
			String falconRoot = (String)query.get("falconRoot");
			String username = (String)query.get("username");
			String clientHandle = (String)query.get("clientHandle");
			String clientID = (String)query.get("clientID");
			String clientSecret = (String)query.get("clientSecret");
			String authorizeCode = (String)query.get("authorizeCode");
			String redirectURI = (String)query.get("redirectURI");
		
			if(test != null)
			{
				// Returns 200 whether or not OAuth was already enabled; the client settings are
				// added only when it was not.
				if(test.equals("isApp"))
				{	
					response.setStatus(HttpServletResponse.SC_OK);			
					if(!EIPConfigParser.isOauthEnable())
					{
						EIPConfigParser.addOauthClient(falconRoot, redirectURI, clientHandle, clientID, clientSecret);
						// Set the status message
						response.setStatus(HttpServletResponse.SC_OK);
					}
				}
				else if(test.equals("isUser"))			
				{
					// Returns 200 only when the user is not yet stored.
					if(!EIPConfigParser.isOauthUser(username))
					{
						// Set the status message
						response.setStatus(HttpServletResponse.SC_OK);
					}
				}
			}
			else if (authorizeCode != null)
			{
				String accessToken = (String)query.get("accessToken");
				String refreshToken = (String)query.get("refreshToken");
				// A missing or non-numeric expiration throws here, so the catch below answers 500
				// and nothing is stored.
				Long expiration = Long.parseLong((String) query.get("expiration"));

				EIPConfigParser.addOauthUser(username, authorizeCode, accessToken, refreshToken, expiration);
				
				// Set the status message
				response.setStatus(200);
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			response.setStatus(500);
		}
	}
	
	/**
	 * Splits on "&" and then at the first "=", so "a=1&b=x=y" gives a→"1" and b→"x=y". Values are
	 * not URL-decoded, and a repeated name keeps its last value in its first position.
	 */
	public static Map<String, Object> splitQuery(String query) throws UnsupportedEncodingException {
	   Map<String, Object> query_pairs = new LinkedHashMap<String, Object>();
	   if (query != null)
	   {
		   final String[] pairs = query.split("&");
		   for (String pair : pairs) {
			   final int idx = pair.indexOf("=");
			   query_pairs.put( pair.substring(0, idx), pair.substring(idx + 1));
		   }
	   }
	   return query_pairs;
	}
}
