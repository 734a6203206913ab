/*
 * Answers an ajax request for the sub folders of either a collection or a network share folder,
 * returning them as XML. run reads the request parameters and picks a branch from searchType. Each
 * branch yields a list of maps with label, value and access keys, which become folder elements
 * under a folders root whose access attribute gives the top-level write right. The network branch
 * first checks the decoded path against the button's configured base with isWithinBase. Any
 * exception is logged and answered with status 500 and an empty error element, while createXML
 * separately builds a root node from a button name.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.NetworkShareFileCopy;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.output.XMLOutputter;

/**
 * This servlet is responsible for browsing DocuShare
 *  collections and network folders
 * 
 * The sub folders are returned as XML.
 */
public class BrowseCollection extends Command
{
	private static Logger logger = 
		LogFactory.getLogger("com.cymelia.xcm.connectkey"); 
	/**
	 * Values must match the searchType parameter exactly, since valueOf throws for any other
	 * string, including the empty string notNull supplies, sending the request to the error
	 * branch.
	 */
	public enum Commands { subCollection, subFolder };

	@Override
	public void run(HttpServletRequest request, 
		HttpServletResponse response, Configuration cfg)
		throws IOException, ServletException
	{

		// XML string to pass back to ajax
		String xml = null;
		
		try
		{
		    super.run(request, response, cfg);

		    // request parameters
			String searchType = StringUtil.notNull(request.getParameter("searchType"));
			String collHandle = StringUtil.notNull(request.getParameter("collHandle"));
			String uncPath = StringUtil.notNull(request.getParameter("uncPath"));
			String buttonId = StringUtil.notNull(request.getParameter("buttonId"));
			Commands cmd = Commands.valueOf(searchType);

			ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
			Map<String, String> subMap;

			// Defaults to write; only the collection branch can lower it, so network listings
			// always report write.
			String topLevelAccess = "write";
			String loginUser = (String)request.getSession().getAttribute("loginUser");

			switch(cmd)
			{
				case subCollection:
					{
						
						DSData dsData = new DSData(
							EIPConfigParser.getButtonAttribute(
								buttonId, 
								"ownerName"),
							null,
							request.getLocale());

						list = dsData.browseCollection(collHandle);

						if(!dsData.isWriteAccessToCollection(collHandle))
						{
							topLevelAccess = "read";
						}

						break;
					}
				case subFolder:
					{
						// With a missing path or button the list stays empty and an empty folders
						// element is returned.
						if (!uncPath.isEmpty() && !buttonId.isEmpty())
						{
							String decodedPath = URLDecoder.decode(uncPath, "UTF-8");
							String basePath = StringUtil.notNull(
								EIPConfigParser.getButtonAttribute(
									buttonId, "uncPath"));
							// Rejection throws before any credentials are read, so the share is
							// never opened for a path outside the button's base.
							if (!isWithinBase(decodedPath, basePath))
							{
								throw new ServletException(
									"Folder is outside the button's network path");
							}

							String uncUser = 
								EIPConfigParser.getButtonAttribute(
									buttonId, "uncUser");
							
							String uncPassword = SimpleCrypto.getDecodedPassword(
								EIPConfigParser.getButtonAttribute(
									buttonId, "uncPassword"));
							
							NetworkShareFileCopy cifs =
								new NetworkShareFileCopy(uncPath,
									uncUser, uncPassword);
							list = cifs.getDirList(decodedPath);
						}
						break;
					}
				default:
					break;
			}

			Element root = new Element("folders");
			root.setAttribute("access",topLevelAccess);

			for(int i = 0; i < list.size(); i++)	
			{
				Element folder = new Element("folder");
				subMap = list.get(i);
				// Ampersands become %26 in label and value; a map lacking label or value throws
				// here, and the whole reply becomes the error XML.
				folder.setAttribute("label",subMap.get("label").replace("&", "%26"));
				folder.setAttribute("value",subMap.get("value").replace("&", "%26"));
				folder.setAttribute("access",subMap.get("access"));
				root.addContent(folder);
			}

			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType("text/xml;charset=UTF-8");
			
			xml = new XMLOutputter().outputString(root);
			response.getWriter().write(xml);
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());

			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/xml;charset=UTF-8");
			
			Element root = new Element("error");
			xml = new XMLOutputter().outputString(root);
			response.getWriter().write(xml);
		}
	}

	/**
	 * Checks that a network path lies at or below the given base path.
	 * @param path The requested path
	 * @param base The button's configured path
	 * @return true if the path is the base path or one of its sub folders
	 */
	static boolean isWithinBase(String path, String base)
	{
		// Backslashes are turned into forward slashes so UNC and forward-slash forms compare
		// alike, and any ".." segment rejects the path outright.
		String p = path.replace('\\', '/');
		String b = base.replace('\\', '/');
		for (String segment : p.split("/"))
		{
			if (segment.equals(".."))
			{
				return false;
			}
		}
		while (b.endsWith("/"))
		{
			b = b.substring(0, b.length() - 1);
		}
		// An empty base, such as a button with no configured path or one made only of slashes,
		// matches nothing.
		if (b.isEmpty())
		{
			return false;
		}
		if (!p.regionMatches(true, 0, b, 0, b.length()))
		{
			return false;
		}
		// The prefix match ignores case, then requires a folder boundary: base "\\srv\share\"
		// becomes "//srv/share" (11 chars), so "//srv/share/docs" passes because char 11 is '/',
		// while "//srv/shareX" fails.
		return p.length() == b.length() || p.charAt(b.length()) == '/';
	}

	/**
	 * Builds the folders XML for the root node, using the button name
	 * as the folder label and the description.
	 * @param buttonName The button name
	 * @return The XML string, or an empty string on error
	 */
	public String createXML(String buttonName)
	{
		// Stays empty if building the XML fails; the failure is only logged.
		String result = "";

		try
		{
			Element root = new Element("folders");
			
			Element label = new Element("folder");
			label.setContent(new Text(buttonName));
			Element description = new Element("description");
			description.setContent(new Text(buttonName));

			root.addContent(label);
			root.addContent(description);

			result = new XMLOutputter().outputString(root);
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());
		}

		return result;
	}
}
