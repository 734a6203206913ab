/*
 * Handles the admin requests for database agents. It takes connection settings from the request,
 * or, when no dbname is posted, from the stored entry of an autoFill or simpleMenu agent, and then
 * acts on the action parameter. The connection actions test, dataSource, listTables and
 * listColumns reply with a status or a JSON array for any agent type. Any other action goes to the
 * branch for its agentType, which either renders a FreeMarker page or writes agent settings
 * through EIPConfigParser. Each request opens at most one JDBC connection, held in a local and
 * closed in the finally block, and any exception caught by the outer handler is answered with
 * status 500.
 */
package com.cymelia.docushare.eip.servlets;

import com.google.gson.Gson;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.JDBC;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Servlet responsible for handling DB Agents
 * 
 */
public class DBAgent  extends AdminCommand {
	
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	   	
	/**
	 * Default constructor. 
	 */
	public DBAgent() {
		super ();				
	}
	
	/**
	 * The servlet request.
	 * 
	 * @param request
	 *            the {@link HttpServletRequest} servlet request.
	 * @param response
	 *            the {@link HttpServletResponse} servlet response.
	 * @param cfg
	 *            the {@link Configuration} freemarker Configuration object.
	 * @throws IOException if processing output fails
	 * @throws ServletException if internal servlet error 
	 **/
	@Override
	public void run(HttpServletRequest request, HttpServletResponse response,
			Configuration cfg) throws IOException, ServletException {

		// Declared outside the try so that the finally block can close whatever connection a
		// branch opened; it stays null for actions that never connect.
		JDBC jdbc = null;

		try {

			/* Resource file */
			request.setCharacterEncoding("UTF-8");
			Locale locale = EIPConfig.getLocale(request.getLocale());
	        // The bundle is read only in the simpleMenu delete branch, to send a localized
	        // dependency message; UTF8Control is passed as the bundle's loading control.
	        final ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(
			        EIPConfig.getEipResourceName(),
			        locale,
			        EIPConfig.getResourceLoader(),
			        new UTF8Control());
			
			/* Setup Variables */
			String realPath      = request.getContextPath();						
			// Turned into a string because it is only passed to the templates.
			String standAlone    = String.valueOf(EIPConfig.isStandAlone(request));
			// "false" is passed as the fallback, and the template branches treat "false" the same
			// as "edit", so a page request with no action is handled as an edit.
			String action        = StringUtil.notNullOrEmpty(request.getParameter("action"),"false"); // default false
			String agentType     = StringUtil.notNullOrEmpty(request.getParameter("agentType"),""); 
			// The user name goes through getRemoteUserWithoutDomain before DSData is built; in the
			// autoFill edit path this object is later passed to updateMetaDataField.
			DSData dsData        = new DSData(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()), null);
			String dataSource    = StringUtil.notNull(request.getParameter("dataSource"));
			// Put into every template model so the page can list the available data sources.
			ArrayList<String> dataSources = new ArrayList<String>(Arrays.asList(JDBC.getDataSources()));
			
			String host      = StringUtil.notNull(request.getParameter("host"));
			String port      = StringUtil.notNull(request.getParameter("port"));
			String username  = StringUtil.notNull(request.getParameter("username"));
			// The posted password goes through SimpleCrypto.getDecodedPassword before it is used;
			// values reloaded from the config below are decoded the same way.
			String password  = SimpleCrypto.getDecodedPassword(StringUtil.notNull(request.getParameter("password")));
			
			String dbname    = StringUtil.notNull(request.getParameter("dbname"));	
			String name      = StringUtil.notNullOrEmpty(request.getParameter("name"),"");
                
			// An empty dbname means the connection fields were not posted, so all six values,
			// dataSource included, are replaced by those stored for the agent in name.
			// dependentMenu keeps the posted values. Any other agentType, including an empty one,
			// ends the request with 500 before any action runs.
			if(dbname.isEmpty()) {
				logger.debug("Initializing the parater values from the the config file");
				if (agentType.equalsIgnoreCase("autoFill")) {
					dataSource = EIPConfigParser.getDBAgentValue(name, "dataSource");
					host = EIPConfigParser.getDBAgentValue(name, "host");
					port = EIPConfigParser.getDBAgentValue(name, "port");
					dbname = EIPConfigParser.getDBAgentValue(name, "dbname");
					username = EIPConfigParser.getDBAgentValue(name, "username");
	                                password = SimpleCrypto.getDecodedPassword(EIPConfigParser
	                                                .getDBAgentValue(name, "password"));
				} else if (agentType.equalsIgnoreCase("simpleMenu")) {
					dataSource = EIPConfigParser.getMenuAgentValue(name, "dataSource");
					host = EIPConfigParser.getMenuAgentValue(name, "host");
					port = EIPConfigParser.getMenuAgentValue(name, "port");
					dbname = EIPConfigParser.getMenuAgentValue(name, "dbname");
					username = EIPConfigParser.getMenuAgentValue(name, "username");
	                                password = SimpleCrypto.getDecodedPassword(EIPConfigParser
	                                                .getMenuAgentValue(name, "password"));
				} else if (!agentType.equalsIgnoreCase("dependentMenu") ) {
					logger.error("agentType not provided");
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
			}
 
			// Action is checked before agentType, so the four connection actions are served for
			// any agent type that passed the check above.
			if(action.equals("test")) { // Test action
				
				try {		
					//test db connectivity
					jdbc = new JDBC(dataSource , host, port, dbname, username, password);
					// Success is judged only by connect() not throwing; no query is run and the
					// reply has no body.
					jdbc.connect();			
					response.setStatus(HttpServletResponse.SC_OK);
				} catch (Exception e) {	 
					logger.error("Cannot connect to database server  :" + e.getMessage());				 
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}				
			} else if (action.equals("dataSource")) {			
				// Builds the same list as dataSources and returns it as a JSON array through Gson.
				ArrayList <String> list = new ArrayList<String>(Arrays.asList(JDBC.getDataSources()));
				String json = new Gson().toJson(list);
				response.setContentType("application/json");
				response.setStatus(HttpServletResponse.SC_OK);
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(json);							
				
			} else if (action.equals("listTables")) {
				
				logger.debug("Action=listTables");
				
				try {
					jdbc = new JDBC(dataSource, host, port, dbname, username, password);
					jdbc.connect();
					// The table names from the live connection are returned to the caller as a
					// JSON array.
					String[] tables = jdbc.listTables();
					String json = new Gson().toJson(tables);
					response.setContentType("application/json");
					response.setStatus(HttpServletResponse.SC_OK);
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(json);										
				} catch (Exception e) {
					logger.error("Cannot connect to database server  :" + e.getMessage());
					
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} else if (action.equals("listColumns")) {
				
				logger.debug("Action=listColumns");
				
				try {
					
					// When no table is posted, the table stored for the menu agent with this name
					// is used instead.
					String table 	= StringUtil.notNull(request.getParameter("table"));
					
					if (table.isEmpty())
						table = StringUtil.notNull(EIPConfigParser.getMenuAgentValue(name, "table"));
								
					//connect to the database
					jdbc = new JDBC(dataSource, host, port, dbname, username, password);
					jdbc.connect();
					
					// The column names of that table are returned as a JSON array; a failed
					// connect or lookup gives 500 with no body.
					String[] columns = jdbc.listColumns(table);
					String json = new Gson().toJson(columns);
				    response.setContentType("application/json");
					response.setStatus(HttpServletResponse.SC_OK);
					response.setCharacterEncoding("UTF-8");
					response.getWriter().write(json);								
				} catch (Exception e) {
					logger.error("Cannot connect to database server  :" + e.getMessage());
					
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				
			} else if (agentType.equals("autoFill")) {
				
				// Reached only when action is none of the four connection actions; this match is
				// case-sensitive, while the reload step above uses equalsIgnoreCase.
				logger.debug("agentType=autoFill - action="+action);
			
				// Prepare variables for template file
				Map<Object, Object> root = new HashMap<Object, Object>();
				// The template model starts with the locale, page path, action and data sources
				// that every autoFill page gets.
				root.put("standalone", standAlone);
				root.put("locale", locale);
				root.put("action",action);
				root.put("EIP_RealPath", realPath);		
				root.put("dataSources", dataSources);
				
				// Adds the shared header and footer entries to the same model.
				AdminCommand.setDSHeaderFooter(root, request);
				
				// The whole EIP config file is parsed again on each request into a DOM model that
				// the template can read.
				root.put("serverConfigData", NodeModel.parse(new InputSource(
						 new FileInputStream(new File (EIPConfig.getEIPConfigFile()))))); 	
						
				if (action.equals("edit") || action.equals("false")) {

				    	// A posted table takes priority; otherwise the table stored for this DB
				    	// agent is used.
				    	String table = StringUtil.notNull(request.getParameter("table")); 
						
						if (table.isEmpty())
							table = StringUtil.notNull(EIPConfigParser.getDBAgentValue(name, "table"));
						
					    // Return to DBAgent page for this agent (edit)
				    	EIPConfigParser.updateMetaDataField(dsData, StringUtil.notNull(EIPConfigParser.getDBAgentValue(name, "documentType"))); 
				    	// Set to true before connecting and switched to false on failure, so the
				    	// page still renders, with empty table and column lists, when the database
				    	// cannot be reached.
				    	root.put("dbconnFlag", true);
						try{
							jdbc = new JDBC(dataSource , host, port, dbname, username, password);
							jdbc.connect();			
							
						} catch (Exception e){
							logger.error("Cannot connect to database server  :" + e.getMessage());
							root.put("dbconnFlag", false);
						}
						    
						// Empty arrays are the defaults so the template always gets lists;
						// listTables and listColumns run only on a live connection, and any
						// exception from them goes to the outer catch.
						String[] tables = new String[0];
						String[] columns = new String[0];
						if ((Boolean) root.get("dbconnFlag")) {
							tables = jdbc.listTables();
							columns = jdbc.listColumns(table);
						}
						
						root.put("name", name);
						root.put("EIP_DSData", dsData);
						root.put("DB_ListTables", tables);
						root.put("DB_ListColumns", columns);						
						Template t = cfg.getTemplate("/AutofillProfile.ftl"); 
						response.setContentType("text/html; charset=UTF-8");
						Writer out = response.getWriter();
						t.process(root, out);
										
				} else if (action.equals("add")) { // New = Create a new/blank page
					// A blank form: no name, tables or columns are put in the model.
					root.put("EIP_DSData", dsData);				
					Template t = cfg.getTemplate("/AutofillProfile.ftl"); 
					response.setContentType("text/html; charset=UTF-8");
					Writer out = response.getWriter();
					t.process(root, out);	
					
				} else if (action.equals("update")) {
				
					String documentType 	= StringUtil.notNull(request.getParameter("documentType")); 
					String table 			= StringUtil.notNull(request.getParameter("table")); 	
					
					if (table.isEmpty())
						table = StringUtil.notNull(EIPConfigParser.getDBAgentValue(name, "table"));

					// The "[]" parameters hold repeated form values; getParameterValues returns
					// null when one is absent, and the arrays are passed to setDBAgent as they
					// are.
					String columnNames[] 	= request.getParameterValues("columnNames[]");
					String dsProperty[] 	= request.getParameterValues("dsProperty[]");
					String primary[]		= request.getParameterValues("primary[]");
					String query 			=StringUtil.notNull(request.getParameter("query"));
					
					// The connection values saved here are the ones resolved above, so when dbname
					// was empty they are the stored values, not posted ones.
					EIPConfigParser.setDBAgent(name,
											   documentType,
											   dataSource,
											   host,
											   port,
											   username,
											   password,
											   dbname,											   
											   table,
											   columnNames,
											   dsProperty,
											   primary,
											   query);
					// Only a status is returned; the client gets no body.
					response.setStatus(HttpServletResponse.SC_OK);
				} else if (action.equals("delete")) {

					// Each name given in name[] is removed in turn.
					String names[]	= request.getParameterValues("name[]");
					
					for (int i = 0; i<names.length; i++) {
						//delete DB agent
						EIPConfigParser.deleteDBAgent(names[i]);
					}
															
					response.setStatus(HttpServletResponse.SC_OK);
				}
				
			} else if (agentType.equals("simpleMenu")) {
				
				// Prepare variables for template file
				Map<Object, Object> root = new HashMap<Object, Object>();
				// Unlike autoFill, EIP_DSData is added for every action here, and no metadata
				// update is made before rendering.
				root.put("standalone", standAlone);
				root.put("locale", locale);
				root.put("action",action);
				root.put("EIP_RealPath", realPath);		
				root.put("EIP_DSData", dsData);
				root.put("dataSources", dataSources);
				
				AdminCommand.setDSHeaderFooter(root, request);
				
				root.put("serverConfigData", NodeModel.parse(new InputSource(
						 new FileInputStream(new File (EIPConfig.getEIPConfigFile()))))); 
						
				
				// Same flow as the autoFill edit, but the stored values come from the menu agent
				// entry and the page is SimpleDataSourceMenu.ftl.
				if (action.equals("edit") || action.equals("false")) {

				    	String table = StringUtil.notNull(request.getParameter("table")); 
						
						if (table.isEmpty())
							table = StringUtil.notNull(EIPConfigParser.getMenuAgentValue(name, "table"));			    	
				    	
						root.put("dbconnFlag", true);
						try { 
							jdbc = new JDBC(dataSource , host, port, dbname, username, password);
							jdbc.connect();			
							
						} catch (Exception e){
							logger.error("Cannot connect to database server  :" + e.getMessage());
							root.put("dbconnFlag", false);
						}
						
						String[] tables = new String[0];
						String[] columns = new String[0];
						if ((Boolean) root.get("dbconnFlag")) {
							tables = jdbc.listTables();
							columns = jdbc.listColumns(table);
						}
						
						root.put("name", name); 
						root.put("EIP_DSData", dsData);				
						root.put("DB_ListTables", tables);
						root.put("DB_ListColumns", columns);						
						Template t = cfg.getTemplate("/SimpleDataSourceMenu.ftl"); 
						response.setContentType("text/html; charset=UTF-8");
						Writer out = response.getWriter();
						t.process(root, out);
										
				} else if (action.equals("add")) { // New = Create a new/blank page
					root.put("EIP_DSData", dsData);				
					Template t = cfg.getTemplate("/SimpleDataSourceMenu.ftl"); 
					response.setContentType("text/html; charset=UTF-8");
					Writer out = response.getWriter();
					t.process(root, out);	
					
				} else if (action.equals("update")) {
					
					String documentType 	= StringUtil.notNull(request.getParameter("documentType")); 
					// A menu agent stores one property and one column name and label pair, not the
					// column arrays an autoFill agent takes.
					String property 		= StringUtil.notNull(request.getParameter("property")); 
					String table 			= StringUtil.notNull(request.getParameter("table")); 
					
					if (table.isEmpty())
						table = StringUtil.notNull(EIPConfigParser.getMenuAgentValue(name, "table"));

					
					String columnName 		= StringUtil.notNull(request.getParameter("columnName"));
					String columnLabel 		= StringUtil.notNull(request.getParameter("columnLabel"));
					
					// The connection values saved here come from the same resolution step as in
					// the autoFill update.
					EIPConfigParser.setMenuAgent(name,
												  documentType,
												  property,
												  dataSource,
												  host,
												  port,
												  username,
												  password,
												  dbname,											   
												  table,
												  columnName,
												  columnLabel);
					response.setStatus(HttpServletResponse.SC_OK);
				} else if (action.equals("delete")) {

					String names[]	= request.getParameterValues("name[]");
					// When checkDependentMenusDependency returns false, none of the names are
					// deleted and the reply is 500 with the localized dependency_menu message.
					if(!EIPConfigParser.checkDependentMenusDependency(names))
					{
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						String errormsg = "dependency_menu";
						// Gson turns a single String into a quoted JSON string literal, not an
						// object.
						String json =new Gson().toJson(EIPResourceBundle.getString(errormsg));
					
					    response.setContentType("application/json");
						response.setCharacterEncoding("UTF-8");
				        response.getWriter().write(json);
				        
					}else {
						for (int i = 0; i<names.length; i++) {
							//delete menu agent
							EIPConfigParser.deleteMenuAgent(names[i]);
						}
								
						response.setStatus(HttpServletResponse.SC_OK);
					}
					
				}	 
				
			} 
		else if (agentType.equals("dependentMenu"))
		{
			// Prepare variables for template file
			Map<Object, Object> root = new HashMap<Object, Object>();
			// Dependent menus use the posted values; no connection is opened in this branch.
			root.put("standalone", standAlone);
			root.put("locale", locale);
			root.put("action",action);
			root.put("EIP_RealPath", realPath);		
			root.put("EIP_DSData", dsData);
			root.put("dataSources", dataSources);
			
			AdminCommand.setDSHeaderFooter(root, request);
			
			root.put("serverConfigData", NodeModel.parse(new InputSource(
					 new FileInputStream(new File (EIPConfig.getEIPConfigFile()))))); 
			// All the dependency parameters are read before the action is checked, though each
			// action uses only some of them.
			String primaryMenu		= StringUtil.notNullOrEmpty(request.getParameter("primaryMenu"), "");
			String dependentMenu	= StringUtil.notNullOrEmpty(request.getParameter("dependentMenu"), "");
			// keyValue[], keyLabel[], columnName[] and columnLabel[] are read as separate arrays
			// and passed to setDependencyMenu together.
			String[] keyValue 			= request.getParameterValues("keyValue[]");
			String[] keyLabel 		= request.getParameterValues("keyLabel[]");
			String[] columnNames 		= request.getParameterValues("columnName[]");
			String[] columnLabels 		= request.getParameterValues("columnLabel[]");
			
			String profileName		= StringUtil.notNullOrEmpty(request.getParameter("profileName"), "");
			if (action.equals("edit") || action.equals("false")) 
			{
		    	// populateDependencyMenus gives a string, which is encoded as UTF-8 and parsed as
		    	// XML into the menuData model for this profile.
		    	root.put("menuData", NodeModel.parse(new InputSource(IOUtils.toInputStream(EIPConfigParser.populateDependencyMenus(profileName), "UTF-8"))));
		    	root.put("profileName", profileName);
				Template t = cfg.getTemplate("/DependentDataSourceMenu.ftl"); 
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
								
			} else if (action.equals("add")) 
			{ 
				Template t = cfg.getTemplate("/DependentDataSourceMenu.ftl"); 
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
				
			} else if (action.equals("delete")) {
				String profileNames[] = request.getParameterValues("profileName[]");
				
				if (profileNames == null) {
					logger.error("profileNames[] is null");
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				
				if (profileNames != null) {
					// Each named profile is removed in its own call.
					for (int i = 0; i<profileNames.length; i++) {
						//delete Dependent menu agent profile
						EIPConfigParser.deleteDependentMenuAgentProfile(profileNames[i]);
					}
				}
				
				response.setStatus(HttpServletResponse.SC_OK);
			} else if (action.equals("updateProfile")) {
				
				String menuAgents[]	= request.getParameterValues("menuAgents[]");
				// Stores the menuAgents[] list under profileName.
				EIPConfigParser.setDependentMenuProfile(profileName, menuAgents);
				response.setStatus(HttpServletResponse.SC_OK);
			} else if (action.equals("updateDependencyMenu")) {
				EIPConfigParser.setDependencyMenu(profileName, dependentMenu, primaryMenu, keyValue, keyLabel,columnNames,columnLabels);
				response.setStatus(HttpServletResponse.SC_OK);
			}
			else if (action.equals("removeDependencyMenu")) {
				// Only keyValue is passed when removing; labels and columns are not needed here.
				EIPConfigParser.removeDependencyMenu(profileName, dependentMenu,primaryMenu, keyValue);
				response.setStatus(HttpServletResponse.SC_OK);
			}
		}

			
		} catch (Exception e) {	 
			// Catches template, parsing and config errors from every branch; the finally block
			// still runs after this return, so the connection is also closed on this path.
			logger.error(e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			// Closes the connection opened by whichever branch ran, whether or not it failed.
			if(jdbc != null)
				jdbc.close();
		}
	}

}
