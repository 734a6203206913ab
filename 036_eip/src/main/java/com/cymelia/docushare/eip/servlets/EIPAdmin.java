/*
 * Front servlet for the admin pages. init prepares EIPConfig, the logger and a FreeMarker
 * configuration that loads templates from the FTL directory. service then picks a command object
 * from the last segment of the request path and runs it with that configuration. Each request
 * first passes authenticate, which admits only users that EIPConfigParser reports as OAuth users.
 * Failures become an error page, or a plain authentication message when the session has no
 * adminHeader attribute.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EIPAdmin extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Static and assigned only in init, yet the static authenticate also uses it; it stays null
	 * until init has run.
	 */
	public static Logger logger = null;
	public Configuration cfg = null;
	/**
	 * Reloaded for the request locale on every service call; the error handling in service reads
	 * this same field.
	 */
	public ResourceBundle EIPResourceBundle = null;
	
	public EIPAdmin() {
		super();
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);
			String path = config.getServletContext().getContextPath();
			// EIPConfig is initialized with the context path before the template directory is read
			// from it.
			EIPConfig.init(path);
			logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

			logger.info("ServletConfig...");
			
			/* Initialize Freemarker Configuration */
			cfg = new Configuration();
			cfg.setServletContextForTemplateLoading(config.getServletContext(),
					EIPConfig.getFTLDirectory());
			cfg.setObjectWrapper(new DefaultObjectWrapper());
			
			/* set the default encoding */
			cfg.setDefaultEncoding("UTF-8");
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Per-request settings are recorded in EIPConfig before any command runs.
			EIPConfig.setStandAlone(request);
			EIPConfig.setServerParam(request);
			
			AdminCommand command = null;
			String cmd = StringUtil.notNull(getCommand(request.getPathInfo()));
			logger.info("EIPAdmin Command: "+ cmd + " with RemoteUser=" + StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()));
			EIPResourceBundle = ResourceBundle.getBundle(
					EIPConfig.getEipResourceName(), request.getLocale(), EIPConfig.getResourceLoader(), new UTF8Control());
			// Authentication runs after the bundle is loaded because the failure message is
			// localized from it. The exception thrown here is caught below, and its message is
			// compared to choose the error text.
			if(!authenticate(request)) {
				throw new EIPException(EIPResourceBundle.getString("authentication_failed"));
			}
			request.setCharacterEncoding("UTF-8");
			// An empty command, as from a path ending in "/", selects ConfigureButtons.
			if (cmd.isEmpty()) {
				cmd = "ConfigureButtons";
			}
			// Each recognized name creates a fresh command and runs it. ResetOauthApplication and
			// ResetDevice call the parsers directly and write no response body. Any other name
			// throws with the not_implemented message.
			if (cmd.equals("DeviceRegister")) {
				command = new DeviceRegister();
				command.run(request, response, cfg);
			} else if (cmd.equals("Search")) {
				command = new Search();
				command.run(request, response, cfg);
			}else if (cmd.equals("ConfigureButtons")) {
				command = new ConfigureButtons();
				command.run(request, response, cfg);
			} else if (cmd.equals("ConfigureDevices")) {
				command = new ConfigureDevices();
				command.run(request, response, cfg);
			} else if (cmd.equals("EIPTransactions")) {
				command = new EIPTransactions();
				command.run(request, response, cfg);
			} else if (cmd.equals("Button")) {
				command = new Button();
				command.run(request, response, cfg);
			} else if (cmd.equals("Device")) {
				command = new Device();
				command.run(request, response, cfg);
			} else if (cmd.equals("LogSettings")) {
				command = new LogSettings();
				command.run(request, response, cfg);
			} else if (cmd.equals("DownloadLogFile")) {
				command = new DownloadLogFile();
				command.run(request, response, cfg);
			} else if (cmd.equals("ScanningLog")) {
				command = new ScanningLog();
				command.run(request, response, cfg);
			} else if (cmd.equals("FolderAccessTest")) {
				command = new FolderAccessTest();
				command.run(request, response, cfg);
			} else if (cmd.equals("ConfigureServer")) {
				command = new ServerConfig();
				command.run(request, response, cfg);
			} else if (cmd.equals("ConfigureEmail")) {
				command = new EmailConfig();
				command.run(request, response, cfg);
			} else if (cmd.equals("AutofillProfiles")) {
				command = new ConfigureAutofillProfiles();
				command.run(request, response, cfg);
			} else if (cmd.equals("DataSourceMenus")) {
				command = new ConfigureDataSourceMenus();
				command.run(request, response, cfg);
			} else if (cmd.equals("DBAgent")) {
				command = new DBAgent();
				command.run(request, response, cfg);
			} else if (cmd.equals("ConfigureDependentMenus")) {
				command = new ConfigureDependentMenus();
				command.run(request, response, cfg);
			} else if (cmd.equals("Emulator")) {
				command = new Emulator();
				command.run(request, response, cfg);
			} else if (cmd.equals("TestOwnerButton")) {
				command = new TestOwnerButton();
				command.run(request, response, cfg);
			} else if (cmd.equals("ResetOauthApplication")) {
				EIPConfigParser.resetOauthApplication(request.getParameter("username"));
			} else if (cmd.equals("ResetDevice")) {
				DeviceConfigParser.resetDevice(request.getParameter("hostname"));
			} else {
				throw new EIPException(EIPResourceBundle.getString("not_implemented") + ": " + cmd);
			}
		} catch (MissingResourceException e) {
			// Missing bundle keys are logged with the resource_not_found text and rethrown instead
			// of rendering the error page.
			String error = EIPResourceBundle.getString("resource_not_found");
			logger.error(error);
			throw new EIPException(e);
		} catch (Exception e) {
			logger.error(e.getMessage());
			try {
				// The adminHeader session attribute decides the format. With it,
				// ViewAdminError.ftl is rendered with the header and footer and a message chosen
				// by comparing the exception text with authentication_failed. Without it, only the
				// authentication_failed text is written.
				if(request.getSession().getAttribute("adminHeader") != null){
					/* Render the ViewAdminError template */
					String realPath = request.getContextPath();
					request.setCharacterEncoding("UTF-8");
					Map<Object, Object> root = new HashMap<Object, Object>();
					Locale locale = EIPConfig.getLocale(request.getLocale());
					root.put("locale", locale);
					root.put("EIP_RealPath", realPath);
					String standAlone = String.valueOf(EIPConfig.isStandAlone(request));
					root.put("standalone", standAlone);
					/* Pass messages stored in EIPResourceBundle */
					root.put("EIP_Error", EIPResourceBundle.getString("error"));
					if (EIPResourceBundle.getString("authentication_failed").equalsIgnoreCase(e.getMessage())) {
						root.put("EIP_ErrorMessage", EIPResourceBundle.getString("authentication_failed"));
					} else {
						root.put("EIP_ErrorMessage", EIPResourceBundle.getString("admin_exception"));
					}
					AdminCommand.setDSHeaderFooter(root, request);
					Template t = cfg.getTemplate("ViewAdminError.ftl");
					response.setContentType("text/html; charset=UTF-8");
					Writer out = response.getWriter();
					t.process(root, out);
				}else{
					response.getWriter().write(EIPResourceBundle.getString("authentication_failed"));
				}
			} catch (Exception ex) {
				// Errors while reporting are only logged, so the client may receive an empty or
				// partial response.
				logger.error(ex.getMessage());
			}
		}
	}

	/**
	 * Returns the text after the last '/', cut at the first '?'. For "/admin/DeviceRegister", the
	 * reversed buffer "retsigeReciveD/nimda/" is cut at its first '/' to "retsigeReciveD", and
	 * reversing that again gives "DeviceRegister". getPathInfo, when non-null, starts with '/', so
	 * a slash is always found.
	 */
	private static String getCommand(String path) {
		if (path == null)
			return null;
		StringBuffer buffer = new StringBuffer(path);
		buffer.reverse();
		String string = buffer.substring(0, buffer.indexOf("/"));
		buffer = new StringBuffer(string);
		buffer.reverse();

		if (buffer.indexOf("?") != -1)
			return buffer.substring(0, buffer.indexOf("?")).toString();
		return buffer.toString();
	}
	
	/**
	 * The domain part is stripped from the remote user before the OAuth lookup. Any exception is
	 * logged and treated as not authenticated.
	 */
	static boolean authenticate(HttpServletRequest request){
		boolean result=false;
	  	try{
	  		logger.debug("remote user in EIPAdmin is ="+request.getRemoteUser());
			/* Only OAuth users are allowed */
			if(EIPConfigParser.isOauthUser(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()))){
				result = true;
			    }
	    }catch(Exception e){
	    	logger.error(e.getMessage());
	    }
	    return result;
	}
}
