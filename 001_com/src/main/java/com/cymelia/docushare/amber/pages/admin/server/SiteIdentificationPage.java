package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The SiteIdentificationPage class is responsible for generating the xml
 * data for the user to configure the server.<br><br>
 * <table border="0" cellpadding="2" cellspacing="0" width="100%">
 *   <tr bgcolor="#CCCCCC">
 *     <td align="left"><font size="2" face="Arial, Helvetica, sans-serif"
 *       color="#FF0000">Note: ServicePage is the preferred parent for all
 *       amber web pages.  To get read only access to the DSSession object
 *       use the mDSSession member variable. A Java bean can be set as a
 *        property of the web page. Use the getXXX(), where XXX is the name of
 *        a method, in order to expose the bean properties. Use the service's
 *        name as the file name (e.g., UserService.jsp becomes UserServicePage).
 *   </font></td>
 *     </tr>
 *   <tr bgcolor="#CCCCCC">
 *     <td align="left"><font size="2" face="Arial, Helvetica, sans-serif"
 *       color="#FF0000">Hint: In the JSP, add the code: &lt;jsp:setProperty
 *       name="classname" property="*" /&gt; to auto-populate the bean.</font></td>
 *   </tr>
 * </table>
 */
public abstract class SiteIdentificationPage extends ServicePage {
	/**
	 * These are filled in by process and read by the JSP through the protected getters.
	 */
	private String siteName = null;
	private String siteDescription = null;
	
	/**
	 * These are state flags for the JSP; cleanup resets them so that no state leaks into the next
	 * request.
	 */
	protected boolean nameError = false;
	protected boolean printCompletedSuccessfully = false;

	/**
	 * Reads or stores the site name and description.
	 */
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		try {
			IConfigurable commonConfig = getIConfigurable("Common", 2);
			DSCommonPropsBean commonBean = (DSCommonPropsBean) commonConfig.getConfig("123");
			String applyValue = aRequest.getParameter("apply");
			
			//if the apply button has not yet been hit we collect the site name and 
			// description from the db and return.
			if((applyValue == null) || (applyValue.length() <= 0)){
				siteName = commonBean.getSiteName();
				siteDescription = commonBean.getSiteDescription();
				return;
			}
			
			//if the apply button was hit then we get the values from the request object.
			//if the siteName is null or empty then we had an error and we set the proper state
			//to notify the jsp file
			siteName = aRequest.getParameter("siteName");
			siteDescription = aRequest.getParameter("siteDescription");
			// An empty site name is rejected without saving. The submitted values stay in the
			// fields so the form can redisplay them. The description may be empty.
			if((siteName == null) || (siteName.length() <= 0)){
				nameError = true;
				printCompletedSuccessfully = false;				
				return;
			}
			
			//if everything is valid then we set the new data and set the state
			//machine to notify the jsp file to complete state.
			commonBean.setSiteName(siteName);
			commonBean.setSiteDescription(siteDescription);
			// The success flag is set only after the save returns; if the save throws, the
			// exception is redirected and the flag stays false.
			commonConfig.setConfig(commonBean, "123");
			printCompletedSuccessfully = true;
		}catch (Exception e){
			throw redirect(e);
		}
	}

	protected String getSiteName(){
		return siteName;
	}

	protected String getSiteDescription(){
		return siteDescription;
	}

	protected String getServerId() throws DSException {
		return mDSSession.getServer().getID().toString();
	}
	
	@Override
	protected void cleanup() {
		super.cleanup();
		nameError = false;
		printCompletedSuccessfully = false;
	}
}
