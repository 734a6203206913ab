package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.template.Configuration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * A command of the device side of the application (EIPServer): one page or action of the device
 * browser.  The pages call run here first: it keeps the device browser from showing a cached
 * page and logs which device and button the request serves.
 */
public abstract class Command {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
			throws Exception {
		// Together these headers stop caching by HTTP/1.1 clients, HTTP/1.0 clients and proxies.
		// An Expires value of 0 is a date already past.
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		// getSession creates a session when none exists. Attributes not yet set are logged as
		// "null".
		HttpSession session = request.getSession();
		logger.debug(getClass().getSimpleName() + ": device " + session.getAttribute("deviceId")
				+ ", button " + session.getAttribute("buttonId") + ", user " + session.getAttribute("loginUser"));
	}
}
