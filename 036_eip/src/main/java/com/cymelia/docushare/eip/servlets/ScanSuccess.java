/*
 * Renders the page shown after a scan through the FreeMarker template ScanSuccess.ftl. run
 * collects the context path, style, localized labels, link targets, and the session's button, user
 * and display size into one model map. It picks the message from the button's scanConfirmation
 * setting, marks guests by a missing loginUser and writes the HTML as UTF-8.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * ScanSuccess page includes success message and buttons home and log out
 * 
 * Template file is ScanSuccess.ftl
 */
public class ScanSuccess extends Command {
    
    private final static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

    public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg) {

    	try {
    		
			String realPath = request.getContextPath();
			request.setCharacterEncoding("UTF-8");

			Map<Object,Object> root = new HashMap<Object,Object>();
			
			root.put("EIP_RealPath", realPath);
			root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));
			
		    String buttonId = StringUtil.notNull((String) request.getSession().getAttribute("buttonId"));

			// Load the localized messages
			ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(), request.getLocale(), EIPConfig.getResourceLoader(), new UTF8Control());
			// The all-services link goes through HardLogout, while the scan-forward link returns
			// to Home.
			root.put("EIP_AllServices", EIPResourceBundle.getString("all_services"));
			root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
			root.put("EIP_URLScanForward", realPath + "/EIPServer/Home");
			// A button with no scanConfirmation attribute is treated as not set to "true".
			if ("true".equalsIgnoreCase(EIPConfigParser.getButtonAttribute(buttonId, "scanConfirmation"))){
				// With confirmation on, the page shows scan_success; otherwise it shows
				// scan_another, the same text used for EIP_ReScan.
				root.put("EIP_ScanSuccess", EIPResourceBundle.getString("scan_success"));	
			}else{
				root.put("EIP_ScanSuccess", EIPResourceBundle.getString("scan_another"));
			}
			root.put("EIP_ButtonId", buttonId);
			root.put("EIP_ReScan", EIPResourceBundle.getString("scan_another"));	
			root.put("EIP_URLLogout", realPath + "/EIPServer/Logout");
			root.put("EIP_UserName", request.getSession().getAttribute("username"));
			root.put("EIP_ButtonName", request.getSession().getAttribute("buttonName"));
			root.put("EIP_GoBack", "true");
			root.put("EIP_DisplayWidth", StringUtil.notNull((String)request.getSession().getAttribute("displayWidth")));
			root.put("EIP_DisplayHeight", StringUtil.notNull((String)request.getSession().getAttribute("displayHeight")));

			// isGuest is true exactly when the session holds no loginUser.
			if(request.getSession().getAttribute("loginUser") == null)
				root.put("isGuest", true);
			else
				root.put("isGuest", false);

			request.getSession().setAttribute("history", "false");
			Template t = cfg.getTemplate("ScanSuccess.ftl");
	        // The content type is set before getWriter, so the writer encodes the page in UTF-8.
	        response.setContentType("text/html; charset=UTF-8");
	        Writer out = response.getWriter();
	        t.process(root, out);		            
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new EIPException(e);
		}      
    }
}
