/*
 * Answers menu-value, handle and dependency-menu lookups as XML text. The searchType parameter
 * picks a branch, and each branch assigns the XML string. A null string after the switch means
 * status 500. Any exception is logged and answered with 500 and an empty error element.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SearchDB extends Command {
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Constant names must match the searchType parameter exactly, because it is converted with
	 * Commands.valueOf.
	 */
	public enum Commands {
		metaMenuValue,
		metaDependentMenuValue,
		handle,
		queryDependencyMenus
	};
	
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) 
		throws java.io.IOException, ServletException {
		String xml = null;
		
		try {
			String searchType = StringUtil.notNull(request.getParameter("searchType"));	
			String stringSearch = StringUtil.notNull(request.getParameter("stringSearch"));
			String searchObject = StringUtil.notNull(request.getParameter("searchObject"));
			String menuAgent = StringUtil.notNull(request.getParameter("menuAgent"));
			String profileName = StringUtil.notNull(request.getParameter("profileName"));
			String keyValue = StringUtil.notNull(request.getParameter("keyValue"));
			String buttonId = StringUtil.notNull(request.getParameter("buttonId"));
			Commands cmd = Commands.valueOf(searchType);	

			switch (cmd) {
			case metaMenuValue:
				// The menu values go in as element text and the agent name as an attribute, so
				// XMLOutputter escapes both. The result looks like <agent name="m">values</agent>.
				Element agent = new Element("agent");
				agent.setAttribute("name", menuAgent);
				agent.setText(EIPConfigParser.getMenuValues(menuAgent));
				xml = new XMLOutputter().outputString(agent);
				break;
			case metaDependentMenuValue:
				agent = new Element("agent");
				agent.setAttribute("name", menuAgent);
				agent.setText(EIPConfigParser.getDependentMenuValues(menuAgent, profileName, keyValue));
				xml = new XMLOutputter().outputString(agent);
				break;
			case handle:
				// The string starts empty rather than null, so a search with no hits still gets
				// 200 with an empty body.
				xml = "";
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// The search runs as the owner stored on the button, not as the remote user.
				String owner = EIPConfigParser.getButtonAttribute(buttonId, "ownerName");
				DSData dsData = new DSData(owner, null);
				list = dsData.searchObjectHandle(searchObject, stringSearch);
				for (int i = 0; i < list.size(); i++) {
					Map<String, String> subMap = list.get(i);
					Element collection = new Element("collection");
					collection.setAttribute("value", subMap.get("value"));
					collection.setAttribute("label", subMap.get("label"));
					// Each hit is appended as its own collection element with no enclosing root.
					// Two hits give two sibling elements, each carrying value and label
					// attributes.
					xml += new XMLOutputter().outputString(collection);
				}
				break;
			case queryDependencyMenus:
				xml = EIPConfigParser.populateDependencyMenus(profileName);
				break;
			}
			
			// XMLOutputter.outputString and the handle branch always produce a string. Null here
			// can only come from the populateDependencyMenus result.
			if (xml != null) {
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml;charset=UTF-8");
				response.getWriter().write(xml);
			} else {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/xml;charset=UTF-8");
			// The client gets an empty error element, while the exception message goes only to the
			// log.
			Element error = new Element("error");
			response.getWriter().write(new XMLOutputter().outputString(error));
		} 
	}
	
}
