/*
 * Serves the firewall-registration download behind a password prompt. init builds the FreeMarker
 * configuration, and service picks an action from the last path segment. A correct password on
 * LoginFirewall sets the session flag firewallAccess to "true" and forwards to ZIP. ZIP clears
 * that flag and then streams a zip of the firewall temp directory. Each request reloads the
 * localized bundle into the EIPResourceBundle field, and loginPrompt and login read that field, so
 * it must be set before they run. Any exception ends in ViewFirewallError.ftl.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;
import com.cymelia.docushare.eip.util.ZipUtils;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * EIPRegister Servlet
 *
 *
 */
public class EIPRegister extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared across all instances; assigned in init and used by every method for error logging.
	 */
	public static Logger logger = null;
	public Configuration cfg = null;
	/**
	 * Overwritten at the start of every service call with the bundle for that request's locale.
	 */
	public ResourceBundle EIPResourceBundle = null;

	//**********************************************************************
	// init 
	//**********************************************************************
	@Override
	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);

			String path = config.getServletContext().getContextPath();
			// EIPConfig must be initialised with the context path before getFTLDirectory is read
			// below.
			EIPConfig.init(path);

			logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
			logger.info("ServletConfig...");

			cfg = new Configuration();
			// Templates are resolved inside the web application under the configured FTL
			// directory, not on the file system.
			cfg.setServletContextForTemplateLoading(config.getServletContext(), EIPConfig.getFTLDirectory());
			cfg.setObjectWrapper(new DefaultObjectWrapper());
			cfg.setDefaultEncoding("UTF-8");
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
	
	//**********************************************************************
	// service
	//**********************************************************************
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			EIPConfig.setServerParam(request);

			logger.info("EIPRegister...");
			// Loaded before any branch because loginPrompt, login and both error paths read
			// strings from it.
			EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), request.getLocale(), EIPConfig.getResourceLoader(), new UTF8Control());

			request.setCharacterEncoding("UTF-8");
			String cmd = getCommand(request.getPathInfo());
			logger.info("EIPServer Command: " + cmd);

			HttpSession session = request.getSession();
			// parseBoolean yields true only for "true" in any letter case, so an absent attribute
			// or any other value denies access.
			boolean firewallAccess = Boolean.parseBoolean(StringUtil.notNull((String) session.getAttribute("firewallAccess")));

			// The LoginFirewall match is case-sensitive, while ZIP below is matched ignoring case.
			if (cmd.equals("LoginFirewall")) {
				login(request, response, cfg);
			} else if (cmd.equalsIgnoreCase("ZIP")) {
				if(!firewallAccess) {
					loginPrompt(request, response, cfg, EIPResourceBundle.getString("login_instruction_password"));
					return;
				}
				// The flag is cleared before zipping, so one successful login allows a single
				// download; repeating the request shows the prompt again.
				session.setAttribute("firewallAccess", "false");

				boolean canZip = zipit(request, response, cfg);
				// False means the temp directory has no Register.bat, so an error page is rendered
				// instead of a file.
				if(!canZip) {

					String message = EIPResourceBundle.getString("mfp_not_registered");
					logger.error(message);

					// Send template 
					String realPath = request.getContextPath();
					request.setCharacterEncoding("UTF-8");

					// Create tree
					Map<Object,Object> root = new HashMap<Object,Object>();

					// Set locale
					Locale locale = EIPConfig.getLocale(request.getLocale());
					root.put("locale", locale);

					// Set data
					root.put("EIP_RealPath", realPath);
					root.put("EIP_ErrorMessage", message);

					// Set template
					Template t = cfg.getTemplate("ViewFirewallError.ftl");

					// Execute template
					response.setContentType("text/html; charset=UTF-8");
					Writer out = response.getWriter();
					t.process(root, out);
				} // End canzip
			} else {
				// Every other command, including an empty one from a null path, just shows the
				// password form.
				loginPrompt(request, response, cfg, EIPResourceBundle.getString("login_instruction_password"));
			}

		} catch (Exception e) {
			// Renders the generic mfp_exception message; if rendering itself fails, the error is
			// only logged and the response stays as it was.
			try {
				logger.error(e.getMessage());
				
				// Send template 
				String realPath = request.getContextPath();
				request.setCharacterEncoding("UTF-8");
				
				// Create tree
				Map<Object,Object> root = new HashMap<Object,Object>();

				// Set locale
				Locale locale = EIPConfig.getLocale(request.getLocale());
				root.put("locale", locale);
				
				// Set data
				root.put("EIP_RealPath", realPath);
				root.put("EIP_ErrorMessage", EIPResourceBundle.getString("mfp_exception"));
				
				// Set template
				Template t = cfg.getTemplate("ViewFirewallError.ftl");
				
				// Execute template
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
			} catch (Exception e2) {
				logger.error(e2);
			}
		}
	}

	//**********************************************************************
	// getCommand
	//**********************************************************************
	protected String getCommand(String path)
	{
		// A null path maps to the empty command, which service treats as a request for the login
		// prompt.
		if (path == null) {
			return "";
		}

		// Reversing lets indexOf find the last slash: "/EIPRegister/ZIP" reverses to
		// "PIZ/retsigeRPIE/", the part before the first "/" is "PIZ", and reversing that again
		// gives "ZIP".
		StringBuffer buffer = new StringBuffer(path);
		buffer.reverse();
		String string = buffer.substring(0, buffer.indexOf("/"));
		buffer = new StringBuffer(string);
		buffer.reverse();

		// Anything from a "?" onward is dropped, so "ZIP?x=1" yields "ZIP".
		if (buffer.indexOf("?") != -1) {
			return buffer.substring(0, buffer.indexOf("?")).toString();
		}
		return buffer.toString();
	}

	//**********************************************************************
	// loginPrompt
	//**********************************************************************
	private void loginPrompt(HttpServletRequest request, HttpServletResponse response, Configuration cfg, String message)
	{
		// Failures are rethrown as EIPException so that service's catch renders the error page.
		try {
			Template t = null;
			String realPath = request.getContextPath();
			request.setCharacterEncoding("UTF-8");

			Map<Object, Object> root = new HashMap<Object, Object>();

			// Set locale
			Locale locale = EIPConfig.getLocale(request.getLocale());
			root.put("locale", locale);

			root.put("EIP_RealPath", realPath);

			// Strings 
			root.put("EIP_Password", EIPResourceBundle.getString("password"));
			root.put("EIP_Login", EIPResourceBundle.getString("login"));
			root.put("EIP_LoginButton", EIPResourceBundle.getString("login_button"));
			root.put("EIP_LoginMessage", message);
			// The form posts back to this servlet's LoginFirewall command, which routes to login.
			root.put("EIP_URLForward", realPath + "/EIPRegister/LoginFirewall");

			t = cfg.getTemplate("/LoginFirewall.ftl");

			// Execute template
			response.setContentType("text/html; charset=UTF-8");
			Writer out = response.getWriter();
			t.process(root, out);
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e.getMessage());
		}
	}

	//**********************************************************************
	// login
	//**********************************************************************
	private void login(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
	{
		try {
			// Get options
			String password = StringUtil.notNull(request.getParameter("Password"));

			// An empty configured password never matches, so access stays closed until one is set;
			// the comparison ignores letter case.
			if (!EIPConfig.getFirewallPassword().isEmpty() && password.equalsIgnoreCase(EIPConfig.getFirewallPassword())) {
				request.getSession().setAttribute("firewallAccess", "true");
				// The forward re-enters service with path info "/ZIP", where the session flag just
				// set lets the download proceed.
				RequestDispatcher dispatcher = request.getRequestDispatcher("/EIPRegister/ZIP");
				dispatcher.forward(request, response);
			} else {
				loginPrompt(request, response, cfg, EIPResourceBundle.getString("error_password"));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e.getMessage());
		}
	}

	//**********************************************************************
	// zipit
	//**********************************************************************
	private boolean zipit(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
	{
		String fileName;
		try {
			boolean canZip = false;
			String srcDir = EIPConfig.getFirewallTmpDir();
			// The archive sits inside the directory it zips and is named after it, for example
			// srcDir "/tmp/fw" gives "/tmp/fw/fw.zip".
			String zipFile = srcDir + System.getProperty("file.separator") + new File(srcDir).getName() + ".zip";

			String[] subDir = new File(srcDir).list();
			// Only the presence of Register.bat decides whether a download is offered.
			for (String filename : subDir) { 
				if(filename.equals("Register.bat")) {
					canZip = true;
					break;
				}
			}
			if(!canZip) {
				return false;
			}

			// Build the zip only once
			if (!new File(zipFile).exists()) {
				EIPConfig.appendBatchFile("");
				EIPConfig.appendBatchFile("pause");
				ZipUtils zip = new ZipUtils(srcDir, zipFile);
				zip.zipIt();
			}

			//get the zip file content
			int length = 0;
			File file = new File(zipFile);
			fileName = file.getName();
			response.setContentType("text/plain");
			// The declared length comes from the file size, cast to int.
			response.setContentLength((int) file.length());
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
			ServletOutputStream outStream = response.getOutputStream();

			byte[] byteBuffer = new byte[4096];
			DataInputStream in = new DataInputStream(new FileInputStream(file));

			//read in the file and write to the output stream
			while ((in != null) && ((length = in.read(byteBuffer)) != -1)) {
				outStream.write(byteBuffer, 0, length);
			}
			//close the file reader
			in.close();
			//close the output stream
			outStream.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e.getMessage());
		}
	}
}
