/*
 * Ends the device user's login by removing loginUser and username from the session, keeping other
 * attributes such as buttonId and deviceId, then forwards to /EIPServer/Home.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;

import freemarker.template.Configuration;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet EIPServer/Logout
 * 
 */
public class Logout extends Command {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws ServletException,
			IOException {

		try {
			HttpSession session = request.getSession();
			session.removeAttribute("loginUser");
			session.removeAttribute("username");
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
		// The forward sits outside the try, so its exceptions propagate unwrapped rather than as
		// EIPException.
		RequestDispatcher dispatcher = request.getRequestDispatcher("/EIPServer/Home");
		dispatcher.forward(request, response);
	}
}
