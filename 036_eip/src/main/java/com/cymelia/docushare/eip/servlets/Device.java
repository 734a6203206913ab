/*
 * Renders the virtual device form page for the edit and add actions. Both build a FreeMarker model
 * with the locale, server host, stand-alone flag and context path, parse the EIP config and device
 * config files into DOM models, add the shared header and footer, and process Device.ftl. Edit
 * also passes the posted deviceId. Any failure is logged and thrown again wrapped in EIPException,
 * and any other action, including none, writes nothing.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Servlet responsible for managing virtual devices. 
 * 
 *
 */
public class Device extends AdminCommand {
	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");
	
	/**
	 * Default constructor. 
	 */
	public Device() {
		super ();				
	}
	
	/**
	 * The servlet request.
	 * 
	 * @param request
	 *            the {@link HttpServletRequest} servlet request.
	 * @param response
	 *            the {@link HttpServletResponse} servlet response.
	 * @param cfg
	 *            the {@link Configuration} freemarker Configuration object.
	 */
	@Override
	public void run(HttpServletRequest request, HttpServletResponse response,
			Configuration cfg) throws IOException, ServletException {

		logger.debug("Edit or Add Single Device...");
		
		Locale locale = EIPConfig.getLocale(request.getLocale());
		String realPath    = request.getContextPath();
		String serverName  = EIPConfig.getDSHost();
		String standAlone  = String.valueOf(EIPConfig.isStandAlone(request));
		
		// Must run before the first getParameter call, because the servlet API applies the request
		// encoding only to parameters that have not been read yet.
		request.setCharacterEncoding("UTF-8");
		// With the fallback "false", neither branch below matches, so the response is left empty.
		String action      = StringUtil.notNullOrEmpty(request.getParameter("action"),"false"); // default false
		// Used only by the edit branch, where it is put into the model.
		String deviceId    = StringUtil.notNull(request.getParameter("deviceId"));
 
	    if (action.equals("edit")) { //edit action
			 
    		try {

				// Prepare variables for template file
    	    	Map<Object, Object> root = new HashMap<Object, Object>();
    	    	root.put("standalone", standAlone);
    	    	root.put("locale", locale);
     	    	root.put("serverName", serverName);
     	    	root.put("action",action);
    	    	root.put("EIP_RealPath", realPath);
    	    	// The EIP config file is parsed into buttonData; the device config is parsed
    	    	// separately into deviceData.
    	    	root.put("buttonData", NodeModel.parse(new InputSource(
   						 new FileInputStream(new File (EIPConfig.getEIPConfigFile())))));
    	    	root.put("deviceData", NodeModel.parse(new InputSource(
   	  				     new FileInputStream(new File (EIPConfig.getDeviceConfigFile()))))); 
    	    	root.put("deviceId", deviceId);
    	    			
   				AdminCommand.setDSHeaderFooter(root, request);
   			
    	    	// Return to the input page for this device (edit)
   				Template t = cfg.getTemplate("/Device.ftl"); 
    			response.setContentType("text/html; charset=UTF-8");
    			Writer out = response.getWriter();
    			t.process(root, out); 
		    
			} catch (Exception e){
			    logger.error(e.getMessage());
				// The error is thrown again instead of being turned into a status code here, so
				// the caller decides the reply.
				throw new EIPException(e);
			}	
		    
		    	
	    	
		} else if (action.equals("add")) { // New = Create a new/blank page
			
			// Builds the same model as edit, but with no deviceId, so the template gets a blank
			// form.
			try { 
				 
	    	    // Prepare variables for template file
	    	    Map<Object, Object> root = new HashMap<Object, Object>(); 
	    	    root.put("locale", locale);    
	    	    root.put("serverName", serverName);
	     	    root.put("standalone", standAlone);
	     	    root.put("action",action);
				root.put("EIP_RealPath", realPath);
				root.put("buttonData", NodeModel.parse(new InputSource(
						 new FileInputStream(new File (EIPConfig.getEIPConfigFile())))));
		    	root.put("deviceData", NodeModel.parse(new InputSource(
					     new FileInputStream(new File (EIPConfig.getDeviceConfigFile())))));
		    	
	   			AdminCommand.setDSHeaderFooter(root, request); 
	   			
	   			// Return to the input page for this device (add)
	   			Template t = cfg.getTemplate("/Device.ftl"); 
	    		response.setContentType("text/html; charset=UTF-8");
	    		Writer out = response.getWriter();
	    		t.process(root, out); 
	    	    	 
			} catch (Exception e) {
				logger.error(e.getMessage()); 
				throw new EIPException(e);
			}	
		    
	    }	
		

	}

}
