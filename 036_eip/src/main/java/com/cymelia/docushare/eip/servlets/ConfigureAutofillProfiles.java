/*
 * Builds the autofill-profile admin page. run lets the AdminCommand base handle the request first.
 * It then fills a FreeMarker data model with the resolved locale, the standalone flag as a string,
 * the context path, a DSData for the signed-in user and the parsed EIP configuration XML. Finally
 * it adds the shared header and footer and writes ConfigureAutofillProfiles.ftl as UTF-8 HTML.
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

public class ConfigureAutofillProfiles extends AdminCommand {
	private static Logger logger = LogFactory.getLogger(ConnectKeyConstants.ConnectKeyLogger);

	public void run(HttpServletRequest req, HttpServletResponse res, Configuration cfg) throws ServletException,
			IOException {
		try {
			Locale locale = EIPConfig.getLocale(req.getLocale());
			super.run(req, res, cfg);

			// Per the servlet API, the request encoding only applies if no parameter has been read
			// before this call.
			req.setCharacterEncoding("UTF-8");

			String realPath = req.getContextPath();
			String standAlone = String.valueOf(EIPConfig.isStandAlone(req));

			// The remote user name has its domain part removed before DSData is built; the second
			// argument is null.
			DSData dsData = new DSData(StringUtil.getRemoteUserWithoutDomain(req.getRemoteUser()), null);

			Map<Object, Object> root = new HashMap<Object, Object>();
			root.put("locale", locale);
			root.put("standalone", standAlone);
			root.put("EIP_RealPath", realPath);
			root.put("EIP_DSData", dsData);
			// The configuration file is parsed from disk on every request, so the template sees
			// the file's current contents.
			root.put("buttonData",
					NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));

			AdminCommand.setDSHeaderFooter(root, req);

			Template t = cfg.getTemplate("/ConfigureAutofillProfiles.ftl");
			res.setContentType("text/html; charset=UTF-8");
			Writer out = res.getWriter();
			t.process(root, out);

		} catch (Exception e) {
			// Only the message is logged; the caller gets the full cause inside EIPException.
			logger.error(e.getMessage());

			throw new EIPException(e);
		}
	}
}
