/*
 * Builds the interact service settings page and saves edits from it, including derived URL and
 * path properties. The configurable for "Sparrow" supplies an InteractPropertyBean, and
 * generateXML renders it with options shown as a yes/no select for XmlRendition. On submit, the
 * bean gets the web app's real path and three request values. Five derived properties are built
 * from the servlet URL and that path before the bean is saved. The class also reports a fixed
 * license code through LicenseCheckPage.
 */
package com.cymelia.docushare.amber.pages.admin.services.interact;

import com.parc.sparrow.Config;
import com.parc.sparrow.config.InteractPropertyBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;

import java.io.File;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Presenter for the Interact Service page
 *
 */
public abstract class InteractServicePage extends ServicePage implements LicenseCheckPage {
	
    
    /**
     * Method defined for general Interact service Configuration.
     */
      @Override
      protected void process(HttpServletRequest aRequest,HttpServletResponse aResponse) throws ServletException {
        //configuration for Sparrow
        IConfigurable configUtil = getIConfigurable("Sparrow",2);
        InteractPropertyBean configBean = null;
        
      //declarations for params
        HashMap params = new HashMap();
        params.put ("prependLabel", "service.interact.");
        params.put("actionPage", "InteractServicePage.jsp");
       
        
        //declarations for html types like radio /choosefile etc
        HashMap htmlType = new HashMap(); 
        // XmlRendition is the only field rendered as a select; its two options use the same text
        // as label and value.
        htmlType.put("XmlRendition","select");
        params.put("htmlType", htmlType);
                
        
       //setting values for select elements
        Attribute[] selectElement = null;
        
        //setting values of xml rendition
        selectElement= new Attribute[2];  
        selectElement[0] = new Attribute("no","no");  
        selectElement[1] = new Attribute("yes","yes");
        HashMap htmlValues = new HashMap();
        htmlValues.put("XmlRendition",selectElement);
            
        params.put ("htmlValues", htmlValues);  
        
       //Add fields to ignore
        HashMap ignore = new HashMap();
        // Keys name the getters to leave off the page, with null values.
        ignore.put("LogLevel",null);
        ignore.put("getSpiFactory",null);
        ignore.put("getProperty",null);
        ignore.put("getProperties",null);
        ignore.put("getServletBasePath",null);
        
        params.put("ignore", ignore);


        if (mRequest.getParameter("Submit") != null) {
            try {
                configBean = (InteractPropertyBean)configUtil.getConfig("123");
                // getRealPath("/") gives the filesystem path of the web app root; it is stored on
                // the bean and reused for both path properties below.
                String servletBasePath = getServletContext().getRealPath("/");
                configBean.setServletBasePath(servletBasePath);
                                
                //set the DSServletURL in to the configuration
                String bDSServletUrl = mRequest.getParameter("DSServletUrl").toString();
                configBean.setDSServletUrl(bDSServletUrl);
                
                //set the max Versions in to the configuration
            	String bMaxVersions = mRequest.getParameter("MaxVersions").toString();
            	configBean.setMaxVersions(bMaxVersions);
               
            	String bXmlRendition = mRequest.getParameter("XmlRendition").toString();
            	configBean.setXmlRendition(bXmlRendition);
            	
            	 // populate module-specific URL properties
                String srvURL = bDSServletUrl;
                // With servlet URL U and home dir name H, home is U/H/, images is U/H/img/ and the
                // servlet URL is U/dsweb/ followed by the servlet name.
                String homeURL = srvURL + "/" + Config.getHomeDirName() + "/";
                configBean.setProperty("sparrow.url.home", homeURL);
                configBean.setProperty("sparrow.url.images", homeURL + "img" + "/");
                configBean.setProperty("sparrow.url.servlet", bDSServletUrl + "/dsweb" + "/" + Config.getServletName());
                // Filesystem paths join with File.separator while URLs use "/"; the base path is
                // joined directly to the next segment.
                configBean.setProperty("sparrow.path.home", servletBasePath + Config.getHomeDirName() + File.separator);
                configBean.setProperty("sparrow.path.servermap", servletBasePath + "WEB-INF" + File.separator + "servermap.xml");
                // The bean is saved only after all fields and derived properties are set, so a
                // failure before this line stores nothing.
                configUtil.setConfig(configBean,"123");
               
         	   params.put("success", parseToEntity( getMessage("dscommand.succeed")));
               generateXML(configBean, params);
            } catch (Exception e) {
                throw redirect(e);
            }
           
         } else {
            try {
                 // Without Submit, the stored bean is rendered as is.
                 configBean = (InteractPropertyBean)configUtil.getConfig("123");
                 generateXML(configBean, params);
            } catch (Exception e) {
                throw redirect(e);
            }
            
         }
    	
     }
    
    @Override
    public long getDSLicenseCode() {
        // Fixed value returned for the LicenseCheckPage contract.
        return 32L;
    }

     @Override
     protected void cleanup() {
        super.cleanup();
     }
    
}
