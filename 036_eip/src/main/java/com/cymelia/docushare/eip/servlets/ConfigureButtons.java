/*
 * Builds the button configuration admin page. run lets the AdminCommand base run first. It then
 * puts the locale, the standalone flag as text and the context path into a FreeMarker model. Two
 * XML files parsed from disk on each call are added: the EIP configuration as buttonData and the
 * device configuration as deviceData. The shared header and footer are added next, and
 * ConfigureButtons.ftl is written as UTF-8 HTML.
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

public class ConfigureButtons extends AdminCommand {
	private static Logger logger = LogFactory.getLogger(ConnectKeyConstants.ConnectKeyLogger);

	public void run(HttpServletRequest req, HttpServletResponse res, Configuration cfg) throws ServletException,
			IOException {
		try {
			Locale locale = EIPConfig.getLocale(req.getLocale());
			super.run(req, res, cfg);

			// Takes effect only if no request parameter has been read yet.
			req.setCharacterEncoding("UTF-8");

			String realPath = req.getContextPath();
			String standAlone = String.valueOf(EIPConfig.isStandAlone(req));

			Map<Object, Object> root = new HashMap<Object, Object>();
			root.put("locale", locale);
			root.put("standalone", standAlone);
			root.put("EIP_RealPath", realPath);
			root.put("buttonData",
					NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));

			// Unlike the menu and autofill pages, this page also needs the device list, so
			// deviceData is parsed as well.
			root.put("deviceData",
					NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getDeviceConfigFile())))));

			AdminCommand.setDSHeaderFooter(root, req);

			Template t = cfg.getTemplate("/ConfigureButtons.ftl");
			res.setContentType("text/html; charset=UTF-8");
			Writer out = res.getWriter();
			t.process(root, out);

		} catch (Exception e) {
			// Every failure, including XML parse and template errors, ends here and is rethrown as
			// EIPException.
			logger.error(e.getMessage());

			throw new EIPException(e);
		}
	}
}
