/*
 * Acts as the front controller for the device-facing pages. init prepares a FreeMarker
 * configuration loading from the FTL directory. On each request, service records the button id in
 * the session and takes the command name from the last path segment. It then creates the matching
 * Command object and calls run with the request, the response and the shared configuration.
 * SetLogLevel is handled inline. Unknown commands and failures render ViewError.ftl, while a
 * missing resource key is rethrown.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * EIPServer Servlet
 *
 */
public class EIPServer extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static Logger logger = null;
	public Configuration cfg = null;
	public ResourceBundle EIPResourceBundle = null;

	//**********************************************************************
	// init 
	//**********************************************************************
	@Override
	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);

			String path = config.getServletContext().getContextPath();
			EIPConfig.init(path);

			logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
			cfg = new Configuration();
			cfg.setServletContextForTemplateLoading(config.getServletContext(), EIPConfig.getFTLDirectory());
			cfg.setObjectWrapper(new DefaultObjectWrapper());
			cfg.setDefaultEncoding("UTF-8");
		} catch (Exception e) {
			logger.error(e.getMessage());
			// The wrapped message names the failing step as EIPServer.init.
			throw new EIPException("EIPServer.init", e);
		}
	}

	//**********************************************************************
	// service 
	//**********************************************************************
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// This local shadows the field and is declared outside try so both catch blocks can read
		// it.
		ResourceBundle EIPResourceBundle = null;
		try {
			EIPConfig.setServerParam(request);

			Command command = null;
			String cmd = getCommand(request.getPathInfo());
			logger.info("EIPServer Command: " + cmd);

			HttpSession session = request.getSession();
			// Loaded per request so strings follow the client's locale.
			EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), request.getLocale(), EIPConfig.getResourceLoader(), new UTF8Control());

			// Set encoding
			request.setCharacterEncoding("UTF-8");

			// Store buttonId, falling back to topButtonId
			String buttonId = request.getParameter("buttonId");
			// When the request omits buttonId, the session value is replaced with topButtonId,
			// which may itself be null.
			if (buttonId != null) {
				session.setAttribute("buttonId", buttonId);
			} else {
				session.setAttribute("buttonId", session.getAttribute("topButtonId"));
			}

			// Call commands for each request
			if (cmd.equals("Home")) {
				command = new Home();
				command.run(request, response, cfg);
			} else if (cmd.equals("Browse")) {
				command = new Browse();
				command.run(request, response, cfg);
			} else if (cmd.equals("SearchDB")) {
				command = new SearchDB();
				command.run(request, response, cfg);
			} else if (cmd.equals("Logout")) {
				command = new Logout();
				command.run(request, response, cfg);
			} else if (cmd.equals("ScanSuccess")) {
				command = new ScanSuccess();
				command.run(request, response, cfg);
			} else if (cmd.equals("HardLogout")) {
				command = new HardLogout();
				command.run(request, response, cfg);
			} else if (cmd.equals("Login")) {
				command = new Login();
				command.run(request, response, cfg);
			} else if (cmd.equals("CreateDoc")) {
				command = new CreateDoc();
				command.run(request, response, cfg);
			} else if (cmd.equals("CreateDocFolder")) {
				command = new CreateDocFolder();
				command.run(request, response, cfg);
			} else if (cmd.equals("CreateEmail")) {
				command = new CreateEmail();
				command.run(request, response, cfg);
			} else if (cmd.equals("XRXScan")) {
				command = new XRXScan();
				command.run(request, response, cfg);
			} else if (cmd.equals("Init")) {
				command = new Init();
				command.run(request, response, cfg);
			} else if (cmd.equals("UploadFile")) /* Upload from file input */{
				command = new UploadFile();
				command.run(request, response, cfg);
			} else if (cmd.equals("GetDescription")) /* Get file description */{
				command = new GetDescription();
				command.run(request, response, cfg);
			} else if (cmd.equals("BrowseCollection")) {
				command = new BrowseCollection();
				command.run(request, response, cfg);
			} else if (cmd.equals("ValidateMetadata")) {
				command = new ValidateMetadata();
				command.run(request, response, cfg);
			} else if (cmd.equals("SetLogLevel")) {
				// Only changes the level when a level parameter is present and writes no response
				// body.
				String level = request.getParameter("level");
				if (level != null) {
					LogFactory.setLogLevel(level);
				}
			} else {
				// An unknown command is thrown here and caught by the generic handler below, which
				// shows the error page.
				throw new EIPException(EIPResourceBundle.getString("not_implemented") + ": " + cmd);
			}
		} catch (MissingResourceException e) {
			String error = EIPResourceBundle.getString("resource_not_found");
			logger.error(error, e);
			throw new EIPException(error + e);
		} catch (Exception e) {
			logger.error(e.getMessage());
			try {
				// Send template 
				String realPath = request.getContextPath();
				request.setCharacterEncoding("UTF-8");

				// Create tree
				Map<Object, Object> root = new HashMap<Object, Object>();

				// Set locale
				Locale locale = EIPConfig.getLocale(request.getLocale());
				root.put("locale", locale);

				// Set data
				root.put("EIP_RealPath", realPath);
				// Style and display size come from the session so the error page matches the
				// device screen; absent values pass through notNull.
				root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));
				root.put("EIP_Error", EIPResourceBundle.getString("error"));
				root.put("EIP_ErrorMessage", EIPResourceBundle.getString("mfp_exception"));
				root.put("EIP_AllServices", EIPResourceBundle.getString("all_services"));
				// The all-services link on the error page leads to HardLogout.
				root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
				root.put("EIP_DisplayWidth", StringUtil.notNull((String) request.getSession().getAttribute("displayWidth")));
				root.put("EIP_DisplayHeight", StringUtil.notNull((String) request.getSession().getAttribute("displayHeight")));

				// Set template
				Template t = cfg.getTemplate("ViewError.ftl");

				// Execute template
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
			} catch (Exception e2) {
				logger.error(e2);
			}
		}
	}

	//**********************************************************************
	// getCommand
	//**********************************************************************
	protected String getCommand(String path)
	{
		// Same last-segment extraction as EIPRegister: "/EIPServer/Browse" gives "Browse", and a
		// trailing "?..." is cut off.
		StringBuffer buffer = new StringBuffer(path);
		buffer.reverse();
		String string = buffer.substring(0, buffer.indexOf("/"));
		buffer = new StringBuffer(string);
		buffer.reverse();

		if (buffer.indexOf("?") != -1) {
			return buffer.substring(0, buffer.indexOf("?")).toString();
		}
		return buffer.toString();
	}
}
