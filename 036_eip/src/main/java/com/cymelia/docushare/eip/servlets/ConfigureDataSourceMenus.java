/*
 * Builds the data-source menu admin page. The AdminCommand base runs first. The model then gets
 * the locale, the standalone flag as a string, the context path, a DSData built for the current
 * user with the domain removed, and the EIP configuration XML parsed fresh from disk. After the
 * header and footer are added, the page is rendered to the response as UTF-8 HTML.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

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

public class ConfigureDataSourceMenus extends AdminCommand {
	private static Logger logger = LogFactory.getLogger(ConnectKeyConstants.ConnectKeyLogger);

	public void run(HttpServletRequest req, HttpServletResponse res, Configuration cfg) throws ServletException,
			IOException {
		try {
			Locale locale = EIPConfig.getLocale(req.getLocale());
			super.run(req, res, cfg);

			// Only affects parameter decoding if nothing has read the parameters before this
			// point.
			req.setCharacterEncoding("UTF-8");

			String realPath = req.getContextPath();
			String standAlone = String.valueOf(EIPConfig.isStandAlone(req));

			// The domain part of the remote user is stripped before DSData is built, with null as
			// its second argument.
			DSData dsData = new DSData(StringUtil.getRemoteUserWithoutDomain(req.getRemoteUser()), null);
			Map<Object, Object> data = new HashMap<Object, Object>();

			data.put("locale", locale);
			data.put("standalone", standAlone);
			data.put("EIP_RealPath", realPath);
			data.put("EIP_DSData", dsData);
			data.put("buttonData",
					NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));

			AdminCommand.setDSHeaderFooter(data, req);

			// The template path spells Datasource with a lower-case s, unlike the class name; it
			// must match the template file name as the loader resolves it.
			Template t = cfg.getTemplate("/ConfigureDatasourceMenus.ftl");
			res.setContentType("text/html; charset=UTF-8");
			Writer out = res.getWriter();
			t.process(data, out);

		} catch (Exception e) {
			// Only the message reaches the log; the full exception is wrapped in EIPException for
			// the caller.
			logger.error(e.getMessage());

			throw new EIPException(e);
		}
	}
}
