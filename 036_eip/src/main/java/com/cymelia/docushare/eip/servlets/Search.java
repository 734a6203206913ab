/*
 * Serves search lookups for the admin pages and returns each result as JSON. It reads the request
 * parameters and uses searchType to pick one lookup. Each branch fills one of four holders: a list
 * of maps, a map, a list of strings or a single string. After the switch, the first holder that
 * has data is serialized, checked in that order. The collection branch can first log in as the
 * collection's owner and then repeat the search as that owner. Any exception is logged and
 * answered with status 500 and no body.
 */
package com.cymelia.docushare.eip.servlets;

import com.google.gson.Gson;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Search extends AdminCommand {
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Constant names must match the searchType parameter exactly, because the parameter is
	 * converted with Commands.valueOf. Renaming a constant changes which request value is
	 * accepted.
	 */
	public enum Commands {
		docObjectList,
		docRequiredProperties,
		docPropertiesMenuAgent,
		docProperties,
		handle,
		user,
		group,
		collection,
		buttonList,
		duplicateButton,
		dbAgent,
		menuAgent,
		metaMenuValue,
		metaDependentMenuValue,
		columnLabelValue
		};
		
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) 
		throws java.io.IOException, ServletException {
		try {
			String json = null;	
			// The lookup helper starts as the remote user with the domain part removed, and only
			// the collection branch replaces it.
			DSData dsData = new DSData(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()), null);
			String searchType = StringUtil.notNull(request.getParameter("searchType"));
			String searchObject = StringUtil.notNull(request.getParameter("searchObject"));
			String stringSearch = StringUtil.notNull(request.getParameter("stringSearch"));
			String property = StringUtil.notNull(request.getParameter("property"));
			String menuAgent = StringUtil.notNull(request.getParameter("menuAgent"));
			String profileName = StringUtil.notNull(request.getParameter("profileName"));
			String keyValue = StringUtil.notNull(request.getParameter("keyValue"));
			// A searchType that names no constant, including an empty one, makes valueOf throw
			// IllegalArgumentException. The outer catch then answers 500.
			Commands cmd = Commands.valueOf(searchType);	
			
			// The holders start empty or null so the serialization chain below can tell which
			// branch produced data. A branch whose lookup returns nothing leaves its holder empty
			// and falls through to the next test.
			ArrayList<String> stringList = new ArrayList<String>();
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Map<String, String> searchMap = new HashMap<String, String>();
			String menuValues = null;
			
			switch (cmd) {
			case docObjectList: 
				list = dsData.getDocumentObjectList();
				break;
			case docRequiredProperties:
				list = dsData.getDocumentRequiredProperties(stringSearch);
				break;
			case docProperties:
				list = dsData.getDocumentProperties(stringSearch);
				break;
			case docPropertiesMenuAgent:
				searchMap = dsData.getDocumentPropertiesMenuAgents(stringSearch);
				break;
			case dbAgent:
				stringList = EIPConfigParser.getDBAgent(stringSearch);
				break;
			case menuAgent:
				stringList = EIPConfigParser.getMenuAgents(stringSearch, property);
				break;
			case metaMenuValue:
				menuValues = EIPConfigParser.getMenuValues(menuAgent);
				break;
			case metaDependentMenuValue:
				menuValues = EIPConfigParser.getDependentMenuValues(menuAgent, profileName, keyValue);
				break;
			case handle:
				list = dsData.searchObjectHandle(searchObject, stringSearch);
				break;			
			case user:
			// User and group share one lookup and pass searchType itself as the object type.
			case group:
				list = dsData.searchObject(searchType, stringSearch);
				break;
			case collection:
				if (searchType.equals("collection")) {
					String ownerHandle = StringUtil.notNull(request.getParameter("ownerHandle")); 
					// Without an owner handle there is no one to search as, so the request ends
					// with 500 and writes no JSON.
					if (ownerHandle.isEmpty()) {
						logger.debug("ownerHandle " + ownerHandle + " is missing ");
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						return;
					}
					String ownerName = dsData.getUserName(ownerHandle);
					/* Only user from DS should login to DS. OAuth user does not login to the DS. */
					if (!EIPConfigParser.isOauthUser(ownerName)) {
						String ownerPassword = StringUtil.notNull(request.getParameter("ownerPassword"));
						try {
							// A failed owner login ends the request with 500 instead of searching
							// under the caller's own account.
							Login.login(request, ownerName, ownerPassword, true);
						} catch (Exception e) {
							logger.error(e.getMessage());
							response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
							return;
						}
					}
					// Swapping the helper makes the collection search below run as the owner. This
					// also happens for OAuth owners, who skip the login.
					dsData = new DSData(ownerName, null);
				}
				list = dsData.searchObject(searchType, stringSearch);
				break;
			case buttonList:
				String parentId = StringUtil.notNull(request.getParameter("parentId"));
				// With no parentId the list stays empty and the response falls through to the JSON
				// empty string.
				if (!parentId.isEmpty()) 
					list = EIPConfigParser.getButtons(parentId);
				break;
			case duplicateButton:
				parentId = StringUtil.notNull(request.getParameter("parentId"));
				// Both a parentId and a search string are needed; if either is missing nothing is
				// looked up.
				if (!parentId.isEmpty() && !stringSearch.isEmpty()) 
					list = EIPConfigParser.duplicateButton(stringSearch, parentId);
				break;
			case columnLabelValue:
				String dbname =  StringUtil.notNull(request.getParameter("dbname"));
				String dataSource = StringUtil.notNull(request.getParameter("dataSource"));
				String host = StringUtil.notNull(request.getParameter("host"));
				String port = StringUtil.notNull(request.getParameter("port"));
				String username = StringUtil.notNull(request.getParameter("username"));
				String password = StringUtil.notNull(request.getParameter("password"));
				String table = StringUtil.notNull(request.getParameter("table"));
				String column = StringUtil.notNull(request.getParameter("column"));
				String columnLabel = StringUtil.notNull(request.getParameter("columnLabel"));
				// The connection details come from request parameters rather than from stored
				// configuration.
				list = EIPConfigParser.getColumnLabelValue(dataSource, host, port, username, password, dbname, table, column, columnLabel);
				break;
			}
			
			// Example: a metaMenuValue lookup returning a,b leaves list, searchMap and stringList
			// empty, so the fourth test writes the JSON string "a,b". If every holder is empty,
			// the output is "".
			if (!list.isEmpty()) {
				json = new Gson().toJson(list);
			} else if (!searchMap.isEmpty()) {
				json = new Gson().toJson(searchMap);
			} else if (!stringList.isEmpty())  {
				json = new Gson().toJson(stringList);
			} else if (menuValues != null) {
				json = new Gson().toJson(menuValues);
			} else {
				json = new Gson().toJson("");
			}
			
			// The content type and encoding are set only on this success path. The failure paths
			// set the status alone.
			response.setContentType("application/json");
			response.setStatus(HttpServletResponse.SC_OK);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(json);			
		} catch (Exception e) {
			logger.error(e.getMessage());
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} 
	}
}
