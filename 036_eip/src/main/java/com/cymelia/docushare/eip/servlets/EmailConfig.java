/*
 * Admin command that shows, saves and tests the outgoing email settings. All form fields are read
 * up front, and the two password fields are decoded through SimpleCrypto. The action parameter
 * chooses one branch. "edit", or no action, renders ConfigureEmail.ftl with the stored
 * configuration parsed from the EIP config XML. "update" saves the submitted values. "test" sends
 * a message built from the submitted values on an EmailServiceSender thread and waits for it,
 * answering with status 200 or 500.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.EmailServiceSender;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Email configuration command issued in admin mode
 *
 */
public class EmailConfig  extends AdminCommand{

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	//=====================================================================
	// run  
	//=====================================================================
	@Override
	public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
	throws IOException, ServletException {

		try{
			request.setCharacterEncoding("UTF-8");

			Locale locale = EIPConfig.getLocale(request.getLocale());

			String realPath = request.getContextPath();
			String standAlone = String.valueOf(EIPConfig.isStandAlone(request));
			// A missing action becomes "false", which is handled like "edit".
			String action=StringUtil.notNullOrEmpty(request.getParameter("action"),"false");
			String emailHost=StringUtil.notNull(request.getParameter("emailHost"));
			String emailProtocol=StringUtil.notNull(request.getParameter("emailProtocol"));
			String emailPort=StringUtil.notNull(request.getParameter("emailPort"));
			String emailUsername=StringUtil.notNull(request.getParameter("emailUsername"));
			// Both passwords arrive encoded and are decoded before being saved or used to send.
			String emailPassword=SimpleCrypto.getDecodedPassword(StringUtil.notNull(request.getParameter("emailPassword")));

			String emailAddressFrom=StringUtil.notNull(request.getParameter("emailAddressFrom"));
			String emailSubject=StringUtil.notNull(request.getParameter("emailSubject"));
			String emailBody=StringUtil.notNull(request.getParameter("emailBody"));
			// A missing isHTML flag defaults to "false".
			String isHTML=StringUtil.notNullOrEmpty(request.getParameter("isHTML"), "false");
			String emailTimeout=StringUtil.notNull(request.getParameter("emailTimeout"));
			String emailSSLCertKeystore=StringUtil.notNull(request.getParameter("emailSSLCertKeystore"));
			String emailKeystorePassword=SimpleCrypto.getDecodedPassword(StringUtil.notNull(request.getParameter("emailKeystorePassword")));
			
			/* Option when first entering */
			if (action.equals("edit") || action.equals("false")) {
				/* Create tree */
				Map<Object,Object> root = new HashMap<Object,Object>();

				/* Set data */
				root.put("standalone", standAlone);
				root.put("locale", locale);
				root.put("action", action);

				root.put("EIP_RealPath", realPath);

				// Adds the shared header and footer data provided by AdminCommand to the template
				// model.
				setDSHeaderFooter(root, request);

				// The config file is parsed into a DOM model so the template can show the
				// currently stored values.
				root.put("serverConfigData", NodeModel.parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));

				Template t = cfg.getTemplate("/ConfigureEmail.ftl");         

				/* Execute template */
				response.setContentType("text/html; charset=UTF-8"); 
				Writer out = response.getWriter(); 
				t.process(root, out);
			}

			/* Edit or update */
			if(action.equals("update")){
				// Persists exactly the submitted fields; the response carries only the status
				// code.
				EIPConfigParser.EditEmailConfig(emailHost, emailProtocol, emailPort, emailUsername, emailPassword, emailAddressFrom, emailSubject, emailBody, isHTML, emailTimeout, emailSSLCertKeystore, emailKeystorePassword);
				response.setStatus(HttpServletResponse.SC_OK);
			}
			else 
			/* Test with the submitted data, not the stored data */
			if(action.equals("test")){
				/* Test */
				ArrayList<String> to=new ArrayList<String>();
				ArrayList<String> attachments=new ArrayList<String>();
				
				// The test goes to the single address in emailAddress, with no attachments.
				String emailAddress=StringUtil.notNull(request.getParameter("emailAddress"));
				to.add(emailAddress);
				
				EmailServiceSender send=new EmailServiceSender(emailHost, emailProtocol, emailPort, emailUsername, emailPassword, emailAddressFrom, emailSubject, emailBody, 
						isHTML, emailTimeout, emailSSLCertKeystore, emailKeystorePassword, to, attachments);
				send.start();

				// Polls once per second until the sender reports done or records an exception;
				// this loop has no timeout of its own.
				while(true) {
					if(!send.isDone() && send.excp==null)
						Thread.sleep(1000); 
					else
						break;
				}

				// A recorded exception turns into status 500, otherwise the test reports 200.
				if(send.excp!=null) {
					logger.error(send.excp.getMessage());
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				else
					response.setStatus(HttpServletResponse.SC_OK);
			}
		}catch(Exception e) {
			logger.error(e.getMessage());
			// The 500 status is set before the exception is wrapped and rethrown.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw new EIPException(e);
		}
	}// End run()
}// End Class
