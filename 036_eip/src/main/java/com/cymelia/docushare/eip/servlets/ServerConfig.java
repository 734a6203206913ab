/*
 * Shows and saves the server connection settings page. With action "edit", or with no action (the
 * default "false"), it renders ConfigureServer.ftl filled with submitted or current values. With
 * "update" it writes the values into the stored server config and into EIPConfig's in-memory
 * settings. Any other action writes nothing and sends no body. Failures in either branch are
 * logged and rethrown as EIPException.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServerConfig extends AdminCommand {
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");
	
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) 
		throws java.io.IOException, ServletException {

		Locale locale = EIPConfig.getLocale(request.getLocale());
		String realPath = request.getContextPath();
		// This must run before any getParameter call. The servlet container decodes parameters on
		// the first read, and the encoding cannot be changed after that.
		request.setCharacterEncoding("UTF-8");
		
		String standAlone = String.valueOf(EIPConfig.isStandAlone(request));
		String serverName = StringUtil.notNull(request.getParameter("serverName"));
		String protocol = StringUtil.notNull(request.getParameter("protocol"));
		String port = StringUtil.notNull(request.getParameter("port"));
		String password = StringUtil.notNull(request.getParameter("firewallPassword"));
		String dateFormat = StringUtil.notNullOrEmpty(request.getParameter("dateFormat"), EIPConfigParser.getServerConfig("dateFormat"));
		// Only serverName decides whether connection settings are saved. Example: serverName empty
		// and port "8443" gives modified false, so the form shows 8443 but an update does not
		// store it.
		boolean modified = true;
		
		if (serverName.isEmpty()) {
			modified = false;
			serverName = EIPConfig.getDSHost();
		}
		if (protocol.isEmpty())
			protocol = EIPConfig.getDSProtocol();
		if (port.isEmpty())
			port = EIPConfig.getDSPort();
		// A blank password field falls back to the stored password, so submitting it blank keeps
		// the existing one.
		if (password.isEmpty())
			password = EIPConfigParser.getServerConfig("password");

		String action = StringUtil.notNullOrEmpty(request.getParameter("action"), "false");
		// "false" is the value used when no action is sent, so a plain request renders the form.
		if (action.equals("edit") || action.equals("false")) {
			try {
				Map<Object, Object> root = new HashMap<Object, Object>();
				root.put("standalone", standAlone);
				root.put("locale", locale);
				root.put("action", action);
				root.put("EIP_RealPath", realPath);
				root.put("EIP_serverName", serverName);
				root.put("EIP_protocol", protocol);
				root.put("EIP_port", port);
				root.put("EIP_password", password);
				root.put("EIP_DownloadURL", EIPConfig.getMFDFirewallURL(request));
				root.put("EIP_RegDevices", DeviceConfigParser.getTotalRegDevices());
				root.put("EIP_dateFormat", StringUtil.notNull(dateFormat));

				AdminCommand.setDSHeaderFooter(root, request);
				
				Template t = cfg.getTemplate("/ConfigureServer.ftl");
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
			} catch (Exception e) {
				logger.error(e.getMessage());

				throw new EIPException(e);
			}
		} else if (action.equals("update")) {
			try {
				Map<Object, Object> root = new HashMap<Object, Object>();
				root.put("locale", locale);
				root.put("standalone", standAlone);
				root.put("action", action);
				root.put("EIP_RealPath", realPath);
				root.put("EIP_DownloadURL", EIPConfig.getMFDFirewallURL(request));
				AdminCommand.setDSHeaderFooter(root, request);

				// This is skipped only when both the submitted and the stored password are empty.
				if (!password.isEmpty()) {
					EIPConfigParser.setServerConfig("password", password);
				}
				EIPConfigParser.setServerConfig("dateFormat", dateFormat);
				// Server name, protocol and port are stored and applied to EIPConfig together,
				// along with the "modified" flag, and only when a serverName was submitted.
				if (modified) {
					EIPConfigParser.setServerConfig("serverName", serverName);
					EIPConfigParser.setServerConfig("protocol", protocol);
					EIPConfigParser.setServerConfig("port", port);
					EIPConfigParser.setServerConfig("modified", "true");
					EIPConfig.setDSHost(serverName);
					EIPConfig.setDSProtocol(protocol);
					EIPConfig.setDSPort(port);
				}
				// The in-memory firewall password is set on every update, even when the value came
				// from the stored config.
				EIPConfig.setFirewallPassword(password);
				response.setStatus(HttpServletResponse.SC_OK);
			} catch (Exception e) {
				logger.error(e.getMessage());

				throw new EIPException(e);
			}
		}
	}
}
