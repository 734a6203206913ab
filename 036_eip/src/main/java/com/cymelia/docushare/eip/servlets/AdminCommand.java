package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Gets DocuShare admin page info.
 *
 */
public abstract class AdminCommand
{
	/** Logger */
	private static Logger logger = 
		LogFactory.getLogger("com.cymelia.xcm.connectkey");
	
	/**
	 * Calls Falcon to get the DocuShare admin header, footer and
	 * stylesheet.
	 * Stores these in the request session and lets other servlets
	 * get these and insert the results in a freemarker template
	 * 
	 * @param request
	 * @param response
	 * @param cfg
	 * @throws Exception
	 */
	public void run(HttpServletRequest request,
		HttpServletResponse response, Configuration cfg)
		throws Exception
	{
		// Header, footer and style are each fetched in turn and stored only after all three
		// succeed, so one failed fetch leaves the session attributes from any earlier run
		// unchanged.
		try
		{
			// DS admin page temporary space
			String ds_admin_header = null;
			String ds_admin_footer = null;
			String ds_admin_style = null;
    	String username = 
    	  StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser());
    	
        String baseURL = "";
        baseURL = EIPConfig.getDSProtocol() + "://" +
        EIPConfig.getDSHost() + ":" + EIPConfig.getDSPort() + 
        EIPConfigParser.getOauthClientValue("falconRoot");
        
        // get DS admin header
        String url = baseURL + "/spyglass/admin/index/header?includeReturn=falcon2";
        String header = doGet(username, url, request.getLocale());
        Document doc = parse(header);
        String xpath = "//div[@id='adminheader']";
        // Only the last matching element is kept. If nothing matches, the header stays null and a
        // null session attribute is stored below.
        List root = XPath.newInstance(xpath).selectNodes(doc);
        for (Iterator iter = root.iterator(); iter.hasNext();)
        {
            Element elem = (Element)iter.next();
            ds_admin_header = new XMLOutputter().outputString(elem);
        }
        
        // get DS admin footer
        url = baseURL + "/spyglass/admin/index/footer";
        String footer = doGet(username, url, request.getLocale());
        doc = parse(footer);
        // local-name() matches div elements whatever their namespace.
        xpath = "//*[local-name()='div']";
        root = XPath.newInstance(xpath).selectNodes(doc);
        for (Iterator iter = root.iterator(); iter.hasNext();)
        {
            Element elem = (Element)iter.next();
            // Unlike header and style, the footer keeps only the element's text content, not its
            // markup.
            ds_admin_footer = elem.getValue();
        }

        // get DS admin stylesheet
        url = baseURL + "/v1/shadow/admincss";
        String style = doGet(username, url, request.getLocale());
        doc = parse(style);
        xpath = "//*[local-name()='link']";
        root = XPath.newInstance(xpath).selectNodes(doc);
        for (Iterator iter = root.iterator(); iter.hasNext();)
        {
            Element elem = (Element)iter.next();
            ds_admin_style = new XMLOutputter().outputString(elem);
        }
        
        // store in session so other servlets can insert these
        // into freemarker templates
        request.getSession().setAttribute("adminHeader",ds_admin_header);
        request.getSession().setAttribute("adminFooter",ds_admin_footer);
        request.getSession().setAttribute("adminStyle",ds_admin_style);
  
		}
		catch(Exception e)
		{
			// Non-200 responses and parse errors from doGet arrive here already wrapped and are
			// wrapped again.
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	/**
	 * Set DS footer, header, style
	 * @param root
	 * @param request
	 */
	public static void setDSHeaderFooter(Map<Object, Object> root, HttpServletRequest request)
	{
		try
		{
          root.put("ds_admin_site_header", request.getSession().getAttribute("adminHeader"));
          root.put("ds_admin_site_footer", request.getSession().getAttribute("adminFooter"));
			    root.put("ds_admin_site_style", request.getSession().getAttribute("adminStyle"));			  
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	/**
	 * Sends GET request and returns result as String
	 * 
	 * @param username
	 * @param url
	 * @param locale
	 */
	public String doGet(String username, String url, Locale locale)
	{
		CloseableHttpResponse response = null;
		HttpClientLogin httpClientLogin = null;
		String result = null;
		
		try
		{			
			// A new login client is built for every GET, using the caller's name without its
			// domain.
			httpClientLogin = new HttpClientLogin(EIPConfig.getDSProtocol(),
			    EIPConfig.getDSHost(), Integer.parseInt(EIPConfig.getDSPort()), username, null);

  		    response = httpClientLogin.doGet(url, locale);
  		    
  			// get response result
  		    int status = response.getStatusLine().getStatusCode();
  		    logger.debug("status: " + status);
  		    
  		    // Any status other than 200, including redirects and other 2xx codes, is treated as
  		    // failure. The body is not read.
  		    if (status != 200)
  		    {
  		    	throw new EIPException("Status response = " + status);
  		    }

  		    // read the body as String, not Document object
  			result = EntityUtils.toString(response.getEntity());

		}
		catch(Throwable e)
		{
			logger.error(e.getMessage());
			throw new EIPException(e);			
		}
		finally
		{
			// The response is closed before the client. An exception while closing replaces any
			// result, so nothing is returned.
			try
			{
				if (response != null)
				{
					response.close();
				}
				if (httpClientLogin != null)
				{
					httpClientLogin.close();
				}
			}
			catch(Exception e)
			{
				logger.error(e.getMessage());
				throw new EIPException(e);			
			}			
		}
		
		return result;
	}
	
	/**
	 *  xml string to JDOM document
	 * @param xml
	 * @return
	 */
	public static Document parse(String xml)
	{
		try
		{
			// Names the JDK-internal Xerces parser class, so parsing depends on that class being
			// on the runtime classpath.
			SAXBuilder builder = 
			    new SAXBuilder("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			return builder.build(IOUtils.toInputStream(xml, "UTF-8"));
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
}
