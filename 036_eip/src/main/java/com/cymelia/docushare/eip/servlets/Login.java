/*
 * Checks the credentials posted from the device login form and, on success, stores the user in the
 * session and forwards to /EIPServer/Browse. Every failure lands in the single catch block, which
 * renders Login.ftl with the localized labels and the error_login message instead. Such failures
 * include a missing username or password, a rejected login or an error in super.run. The form
 * therefore appears through that catch path whenever no credentials are posted. buttonId and
 * displayHeight are read from the session, where Init stores them.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet EIPServer/Login
 * 
 */
public class Login extends Command {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) throws IOException,
			ServletException {
		String realPath = request.getContextPath();
		request.setCharacterEncoding("UTF-8");
		HttpSession session = request.getSession();
		// Null if the session has not passed through Init; it is only used in the template model.
		String buttonId = (String) session.getAttribute("buttonId");

		Locale locale = EIPConfig.getLocale(request.getLocale());

		ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), locale,
				EIPConfig.getResourceLoader(), new UTF8Control());

		try {
			super.run(request, response, cfg);

			// The parameter names end with the EIP_DoNotShowEmbeddedKeyboard suffix that the
			// failure page passes to the template as EIP_suppressKeyboard.
			String username = StringUtil.notNull(request.getParameter("UsernameEIP_DoNotShowEmbeddedKeyboard"));
			String password = StringUtil.notNull(request.getParameter("PasswordEIP_DoNotShowEmbeddedKeyboard"));

			if (username.isEmpty() || password.isEmpty()) {
				// The bundle text in this exception is not displayed; the catch block always shows
				// error_login.
				throw new EIPException(EIPResourceBundle.getString("error_login"));
			}

			login(request, username, password, false);

			// These attributes are set only after login returns without throwing, so a failed
			// attempt leaves any earlier user in the session.
			session.setAttribute("loginUser", username);
			session.setAttribute("username", username);
			session.setAttribute("history", "false");
			RequestDispatcher dispatcher = request.getRequestDispatcher("/EIPServer/Browse");
			dispatcher.forward(request, response);
		} catch (Exception e) {
			try {
				Map<Object, Object> root = new HashMap<>();

				root.put("EIP_RealPath", realPath);
				root.put("EIP_ButtonId", buttonId);
				root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));
				root.put("EIP_Username", EIPResourceBundle.getString("username"));
				root.put("EIP_Password", EIPResourceBundle.getString("password"));
				root.put("EIP_Save", EIPResourceBundle.getString("save"));
				root.put("EIP_Cancel", EIPResourceBundle.getString("cancel"));
				root.put("EIP_Login", EIPResourceBundle.getString("login"));
				root.put("EIP_LoginButton", EIPResourceBundle.getString("login_button"));
				root.put("EIP_AllServices", EIPResourceBundle.getString("all_services"));
				root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
				root.put("EIP_URLScanForward", realPath + "/EIPServer/XRXScan");
				// history is "true" after a failed attempt or first display and "false" after a
				// successful login.
				session.setAttribute("history", "true");
				root.put("EIP_URLBrowseForward", realPath + "/EIPServer/Browse");
				root.put("EIP_URLForward", realPath + "/EIPServer/Login");
				root.put("EIP_LoginMessage", EIPResourceBundle.getString("error_login"));
				root.put("EIP_Keyboard", EIPResourceBundle.getString("keyboard_title"));
				root.put("EIP_DisplayHeight", StringUtil.notNull((String) session.getAttribute("displayHeight")));
				root.put("EIP_lang", locale.toString());
				root.put("EIP_suppressKeyboard", "EIP_DoNotShowEmbeddedKeyboard");

				// Load template, and dispatch it based on the request
				Template t = cfg.getTemplate("/Login.ftl");

				response.setContentType("text/html; charset=UTF-8");

				// Write to output stream
				Writer out = response.getWriter();

				t.process(root, out);
			} catch (Exception e2) {
				logger.error(e.getMessage());
				throw new EIPException(e2);
			}
		}

	}

	/**
	 * Validates credentials without keeping a result. With oauth it creates a token only when the
	 * user is not yet an oauth user; otherwise constructing DSData with the credentials serves as
	 * the check. Any exception is logged and replaced by EIPException("Wrong user/password"), so
	 * callers never see the underlying message.
	 */
	public static void login(HttpServletRequest request, String username, String password, boolean oauth)
			throws ServletException, IOException {
		request.getSession();
		try {
			if (oauth) {
				if (!EIPConfigParser.isOauthUser(username)) {
					EIPConfigParser.createOauthToken(username, password);
				}
			} else {
				new DSData(username, password);
			}
		} catch (Exception e) {

			logger.error(e.getMessage());
			throw new EIPException("Wrong user/password");
		}
	}

}
