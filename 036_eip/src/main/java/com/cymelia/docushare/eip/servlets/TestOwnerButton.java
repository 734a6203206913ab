/*
 * Checks whether the owner chosen for a button can log in with the given password, and answers
 * only with a status code. It runs the inherited admin step, resolves the owner handle to a user
 * name as the remote user, and tries to log in. OAuth owners skip the login and are accepted. It
 * answers 200 on success and 500 on any failure.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.template.Configuration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class TestOwnerButton extends AdminCommand {
	private static Logger logger =LogFactory.getLogger("com.cymelia.xcm.connectkey");

	public void run(HttpServletRequest request, HttpServletResponse response,
			Configuration cfg) throws ServletException, IOException {
		
		try {
			// If the inherited admin step throws, the outer catch answers 500 and nothing below
			// runs.
			super.run(request, response, cfg);
			request.setCharacterEncoding("UTF-8");
			String ownerHandle = request.getParameter("ownerHandle");
			String ownerPassword = request.getParameter("ownerPassword");
			DSData dsData = new DSData(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()), null);
			String ownerName = dsData.getUserName(ownerHandle);
			
			try {
				if (!EIPConfigParser.isOauthUser(ownerName)) {
					// A failed login is caught by the inner catch and answered with 500.
					Login.login(request, ownerName, ownerPassword, true);
				}
				response.setStatus(HttpServletResponse.SC_OK);
			} catch (Exception e) {
				logger.error(e.getMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} 
		} catch (Exception e) {
			logger.error(e.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
