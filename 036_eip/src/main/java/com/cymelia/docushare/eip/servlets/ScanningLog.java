/*
 * Renders the admin scanning-log page from ScanningLog.ftl. run first calls AdminCommand.run. It
 * then builds a model with the context path, locale, a standalone flag, the EIP configuration file
 * parsed as a FreeMarker DOM node, and the DS header and footer from setDSHeaderFooter, and writes
 * the result as UTF-8 HTML.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * A simple viewer for the log of scanning history.
 * 
 */
public class ScanningLog extends AdminCommand {
 
	private static Logger logger = LogFactory
			.getLogger("com.cymelia.xcm.connectkey");

	public void run(HttpServletRequest request, HttpServletResponse response,
			Configuration cfg) throws IOException, ServletException {
		try {
			logger.debug("Loading Scanning Log Page...");

			Locale locale = EIPConfig.getLocale(request.getLocale());

			// Calls super class execution
			super.run(request, response, cfg);
			
			request.setCharacterEncoding("UTF-8");
			String realPath = request.getContextPath();
			String standAlone = String.valueOf(EIPConfig.isStandAlone(request));

			Map<Object, Object> root = new HashMap<Object, Object>();

			request.setCharacterEncoding("UTF-8");
			root.put("EIP_RealPath", realPath);	
			
			root.put("locale", locale);							
			root.put("standalone", standAlone);
			// buttonData is the whole EIP configuration XML as a FreeMarker node tree, read from
			// disk on each request. A missing or malformed file ends in an EIPException.
			root.put("buttonData", NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));

			AdminCommand.setDSHeaderFooter(root,
					request);
			
			Template t = cfg.getTemplate("ScanningLog.ftl");

			// The content type is set before getWriter so the page is written as UTF-8.
			response.setContentType("text/html; charset=UTF-8");

			Writer out = response.getWriter();
			t.process(root, out);
			return;
		} catch (Exception e) {
			// Any failure, including one from super.run or template processing, is logged and
			// rethrown as an EIPException.
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
}
