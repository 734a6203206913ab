/*
 * Renders the admin page for choosing the log level and, when the form is submitted with action
 * Apply, stores the chosen level through EIPConfig before rendering the same LogSettings.ftl page.
 * The template receives a fixed list of eight levels, each a map holding the level code and its
 * localized label from the EIP resource bundle. It also gets the currently selected code and a
 * status message, which is empty on plain display and a success text after saving.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet EIPAdmin/LogSettings.<br>
 * Manage the EIP log level.
 * 
 */
public class LogSettings extends AdminCommand {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
			throws IOException, ServletException {

		Locale locale = EIPConfig.getLocale(request.getLocale());
		Map<Object, Object> root = new HashMap<>();
		request.setCharacterEncoding("UTF-8");
		String realPath = request.getContextPath();
		String standAlone = String.valueOf(EIPConfig.isStandAlone(request));

		// Looked up with the raw request locale, while the template receives the locale resolved
		// by EIPConfig above; a missing key makes getString throw MissingResourceException, which
		// this method does not catch.
		ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), request.getLocale(),
				EIPConfig.getResourceLoader(), new UTF8Control());

		// Only the exact, case-sensitive value "Apply" takes the save branch; a missing action or
		// any other value just renders the page.
		String action = StringUtil.notNullOrEmpty(request.getParameter("action"), "false");

		root.put("EIP_RealPath", realPath);
		root.put("EIP_Save", EIPResourceBundle.getString("save"));
		root.put("locale", locale);
		root.put("standalone", standAlone);

		// Build the list of selectable log levels
		ArrayList<Map<String, String>> logLevelList = new ArrayList<>();
		// Entries are added in the order OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL, and the
		// list keeps that order; the code key holds the level name and the value key its localized
		// label.
		Map<String, String> logLevel = new HashMap<>();
		logLevel.put("code", "OFF");
		logLevel.put("value", EIPResourceBundle.getString("OFF"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "FATAL");
		logLevel.put("value", EIPResourceBundle.getString("FATAL"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "ERROR");
		logLevel.put("value", EIPResourceBundle.getString("ERROR"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "WARN");
		logLevel.put("value", EIPResourceBundle.getString("WARN"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "INFO");
		logLevel.put("value", EIPResourceBundle.getString("INFO"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "DEBUG");
		logLevel.put("value", EIPResourceBundle.getString("DEBUG"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "TRACE");
		logLevel.put("value", EIPResourceBundle.getString("TRACE"));
		logLevelList.add(logLevel);
		logLevel = new HashMap<>();
		logLevel.put("code", "ALL");
		logLevel.put("value", EIPResourceBundle.getString("ALL"));
		logLevelList.add(logLevel);

		try {
			// Get the currently selected log level
			root.put("EIP_LogLevelSelected", EIPConfig.getLogLevel());
		} catch (Exception e) {
			String error = e.getMessage();
			logger.error(error);
			throw new EIPException(error, e);
		}

		root.put("EIP_LogLevelList", logLevelList);

		if (!action.equals("Apply")) {
			try {
				root.put("EIP_Message", "");
				AdminCommand.setDSHeaderFooter(root, request);

				Template t = cfg.getTemplate("LogSettings.ftl");
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
			} catch (Exception e) {
				String error = e.getMessage();
				logger.error(error);
				throw new EIPException(error, e);
			}
		} else {
			try {
				// The success message is set first but only shown if setLogLevel and rendering
				// succeed; a missing logLevel parameter or any failure is wrapped in EIPException,
				// and this method then writes no page.
				root.put("EIP_Message", EIPResourceBundle.getString("config_operation_success"));

				String logLevelSelect = request.getParameter("logLevel");
				if (logLevelSelect == null)
					throw new EIPException("Log Level is null");
				EIPConfig.setLogLevel(logLevelSelect);
				// Overwrites the level read before the change, so the page shows the newly
				// submitted value, for example DEBUG right after saving DEBUG.
				root.put("EIP_LogLevelSelected", logLevelSelect);
				AdminCommand.setDSHeaderFooter(root, request);

				Template t = cfg.getTemplate("LogSettings.ftl");
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
			} catch (Exception e) {
				logger.error(e.getMessage());
				throw new EIPException(e);
			}
		}
	}
}
