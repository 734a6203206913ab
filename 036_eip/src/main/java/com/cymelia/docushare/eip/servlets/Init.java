/*
 * Handles the entry request a device sends when its button is pressed. It records the button, its
 * dsdomain and the device id in the HTTP session, plus model, serial and display size when device
 * info is known, then sends the client on to /EIPServer/Home. Normally it renders Init.ftl with
 * the forward URL for the page to follow. In debug mode, allowed only when the referer contains
 * /EIPAdmin/Emulator, it forwards to Home on the server side and marks the session as simulated.
 * Later commands such as Login read the session attributes stored here.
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
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet EIPServer/Init
 * 
 */
public class Init extends Command {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
			throws ServletException, IOException {
		try {
			super.run(request, response, cfg);

			Map<Object, Object> root = new HashMap<>();
			String realPath = request.getContextPath();
			String urlForward = "/EIPServer/Home";

			request.setCharacterEncoding("UTF-8");
			HttpSession session = request.getSession();

			String deviceId = StringUtil.notNull(request.getParameter("deviceId"));
			String debug = request.getParameter("debug");
			// Reset on every request, so simulate stays true only when this request passes the
			// debug check below.
			session.setAttribute("simulate", false);

			// Fall back to the debug value stored in the session
			if (debug == null)
				debug = (String) session.getAttribute("debug");

			// A debug value already stored in the session keeps debug mode on for later requests
			// that lack the parameter; if the referer check fails, the method returns without
			// writing any response.
			if (debug != null) {
				// Make sure the request is from the emulator if trying to
				// access debug interactively
				String referer = request.getHeader("referer");
				if (referer != null) {
					if (!(request.getHeader("referer").contains("/EIPAdmin/Emulator"))) {
						return;
					}
				} else {
					return;
				}

				session.setAttribute("debug", debug);
				session.setAttribute("simulate", true);
			}

			EIPConfig.serverOCRInit();

			String buttonId = request.getParameter("buttonId");
			String dsdomain = EIPConfigParser.getButtonAttribute(buttonId, "dsdomain");
			session.setAttribute("buttonId", buttonId);
			session.setAttribute("dsdomain", dsdomain);
			session.setAttribute("topButtonId", buttonId);
			session.setAttribute("deviceId", deviceId);

			// Find the Model and DisplayWidth and insert into the root to be displayed on
			// the ftl
			boolean info = DeviceConfigParser.checkDeviceInfo(deviceId);
			if (info) {
				String model = StringUtil.notNull(DeviceConfigParser.getDeviceInfo(deviceId, "model"));
				root.put("EIP_Model", model);
				session.setAttribute("model", model);
				session.setAttribute("serial", StringUtil.notNull(DeviceConfigParser.getDeviceInfo(deviceId, "serial")));
				session.setAttribute("displayWidth", StringUtil.notNull(DeviceConfigParser.getDeviceInfo(deviceId, "displayWidth")));
				session.setAttribute("displayHeight", StringUtil.notNull(DeviceConfigParser.getDeviceInfo(deviceId, "displayHeight")));
			}

			root.put("EIP_RealPath", realPath);
			root.put("EIP_DeviceId", deviceId);
			root.put("EIP_ButtonId", buttonId);
			// For context path "/eip" this gives "/eip/EIPServer/Home"; the dispatcher below takes
			// the path without the context.
			root.put("EIP_URLForward", realPath + urlForward);

			if (debug == null) {
				// Load template, and dispatch it based on the request
				Template t = cfg.getTemplate("Init.ftl");

				response.setContentType("text/html; charset=UTF-8");

				// Write to output stream
				Writer out = response.getWriter();
				t.process(root, out);
			} else { // in debug mode skip the Init template and forward directly
				RequestDispatcher dispatcher = request.getRequestDispatcher(urlForward);
				dispatcher.forward(request, response);
			}
		} catch (Exception e) {

			logger.error(e.getMessage());
			// Any failure, including one from super.run, is logged and rethrown wrapped in
			// EIPException; the early returns above are not failures and write nothing.
			throw new EIPException(e);
		}
	}
}
