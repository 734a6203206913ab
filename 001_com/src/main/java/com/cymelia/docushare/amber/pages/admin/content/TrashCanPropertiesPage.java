package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***********************************************************************************************************************************************************************************************
* Page for managing settings related to the TrashCan.
*
* @component trash_can TrashCan
* @tag trashcan_properties Admin
*/
public abstract class TrashCanPropertiesPage extends ServicePage {

	/*******************************************************************************************************************************************************************************************
	* Process routine
	*/
	 @Override
	 protected void process(HttpServletRequest aReq, HttpServletResponse aRes) throws ServletException {
	 	
		/** Domain. */
		String domain = null;
		
		// Try to retrieve the domain from the session.
		try {
			// Every later read and write is keyed by this domain, so a failure here ends the
			// request before any config is touched.
			domain = mDSSession.getDomain();
		}
		catch( Exception e ) {
			throw redirect(e);
		}
		
		/** Amber configurable for domain specified in session. */
 		IConfigurable aAmber = getAmberIConfigurable(domain);
 		
 		/** AmberSettingsBean bean. */
 		AmberSettingsBean amberBean = null;
 	
 		/** Common configurable. */
 		IConfigurable aCommon = getIConfigurable("Common", 2);
 		
 		/** DSCommonPropsBean bean. */
 		DSCommonPropsBean commonPropsBean = null;
		
		/** TrashCanPropertiesBean bean. */
		TrashCanPropertiesBean bean = null;
		
		// Ensure the page has data to work.
		HashMap settings = new HashMap();
		// The form posts back to this same page, which is why the Submit parameter is checked
		// below.
		settings.put("actionPage", "TrashCanPropertiesPage.jsp");
		
		// Provide data defining all the needed HTML types.
		HashMap htmlTypeArgs = new HashMap();
		htmlTypeArgs.put("TrashExpiration", "select");
		htmlTypeArgs.put("TrashPageSize", "select");
		
		// create the attribute array for the TrashExpiration html select list keys and values (in hours) to be displayed in it
		Attribute []TrashExpiration = new Attribute[10];		
		// The second value of each entry is the hour count posted back as TrashExpiration and
		// parsed with Integer.parseInt, so every value must stay an integer string.
		TrashExpiration[0] = new Attribute("ExpirePeriodNever", "0");	//Never	
		TrashExpiration[1] = new Attribute("ExpirePeriod1hour", "1");	//1 hour
		TrashExpiration[2] = new Attribute("ExpirePeriod1day", "24");		//24 hours
		TrashExpiration[3] = new Attribute("ExpirePeriod3days", "72");	//3 days
		TrashExpiration[4] = new Attribute("ExpirePeriod1week", "168");	//1 week
		TrashExpiration[5] = new Attribute("ExpirePeriod2weeks", "336");	//2 weeks
		// Only the day and week values are exact hour counts; 30 days is 30 * 24 = 720.
		TrashExpiration[6] = new Attribute("ExpirePeriod30days", "720");	//30 days (30*24=720)
		TrashExpiration[7] = new Attribute("ExpirePeriod2months", "2000");	//2 months
		TrashExpiration[8] = new Attribute("ExpirePeriod3months", "3000");	//3 months
		TrashExpiration[9] = new Attribute("ExpirePeriod6months", "6000");	//6 months

                // create the attribute array for the TrashPageSize html select list keys and values to be displayed in it
                Attribute []TrashPageSize = new Attribute[4];
                // Label and value are the same number, since the value is parsed straight into the
                // page size.
                TrashPageSize[0] = new Attribute("10", "10");
                TrashPageSize[1] = new Attribute("20", "20");
                TrashPageSize[2] = new Attribute("50", "50");
                TrashPageSize[3] = new Attribute("100", "100");		
 
		// add the attribute arrays to the htmlValues hashmap
		HashMap htmlValues= new HashMap();
		htmlValues.put("TrashExpiration", TrashExpiration);
                htmlValues.put("TrashPageSize", TrashPageSize);

		settings.put("htmlType", htmlTypeArgs);
		settings.put("htmlValues", htmlValues);
		
		
		// Keys must match TrashCanPropertiesBean getter names exactly, since they map each getter
		// to its display label.
		HashMap renameMethodArgs = new HashMap();
		renameMethodArgs.put("getEnableTrashcan", "admin_enable_trashcan_label");
		renameMethodArgs.put("getTrashExpiration", "admin_expiration_label");
                renameMethodArgs.put("getTrashPageSize", "admin_trashcan_page_size_label");
                renameMethodArgs.put("getEnableTrashPaging", "admin_enable_trashcan_paging_label");
		settings.put("renameMethods", renameMethodArgs);
		
		
		// Any parse or config failure in here, including a missing TrashExpiration or
		// TrashPageSize parameter, reaches the catch and redirects instead of saving part of the
		// form.
		try {
			// Get the settings bean for the amber object.
			amberBean = (AmberSettingsBean)aAmber.getConfig("123"); 
			
			// Get the common properties bean for the common object.
			commonPropsBean = (DSCommonPropsBean)aCommon.getConfig("123");			

			// Did the user modify the settings?
			if (mRequest.getParameter("Submit") != null) {
			
				// SET ***************************************************************************************************************************************************************************
			
				// Set EnableTrashcan.
				boolean enable = Boolean.valueOf(mRequest.getParameter("EnableTrashcan")).booleanValue();	
				
				// Set the config property in the common properties bean for the domain.
				commonPropsBean.setEnableUndelete(enable, domain);
				
				// Set TrashExpiration
				int days = Integer.parseInt(mRequest.getParameter("TrashExpiration"));
				// Expiration and trash can enablement are per domain and live in the Common
				// config, while paging lives in the Amber config, so both configs must be saved.
				commonPropsBean.setTrashExpiration(days, domain);
				
				// Set the common config property.
				aCommon.setConfig(commonPropsBean, "123");
				
				// Set TrashPageSize
				int size = Integer.parseInt(mRequest.getParameter("TrashPageSize"));
				// Page size and paging go to the Amber bean, which is saved separately after the
				// Common bean; a failure after the Common save leaves only the Common settings
				// changed.
				amberBean.setTrashcanPageSize(size);
				
				// Set EnableTrashPaging
				boolean enablePaging = Boolean.valueOf(mRequest.getParameter("EnableTrashPaging")).booleanValue();	
				amberBean.setEnableTrashcanPaging(enablePaging);
				
				// Set the amber config property.
				aAmber.setConfig(amberBean, "123");				
				
				
				// Provide success feedback to the user.
				settings.put("success", parseToEntity(getMessage("dscommand.succeed")));
				
				/** Emit the Amber config changed event. */
				if( mServer.getSystemDomain().equals(domain) ) {
					// The Admin settings page.
					System.out.println("++TrashCanPropertiesPage emit DSMainConstants.AMBER event");
					// The system domain uses the plain Amber event name; other domains append the
					// domain, matching the per-domain Amber configurable.
					try {
						// Event failures are swallowed, so the settings stay saved and the success
						// message still shows.
						emitConfigChangedEvent("Amber");
					}
					catch( Exception ee ) {
					}
				}
				else {
					// The Virtual Server settings page.
					System.out.println("++TrashCanPropertiesPage emit DSMainConstants.AMBER" + domain + " event");
					try {
						emitConfigChangedEvent("Amber" + domain);
					}
					catch( Exception ee ) {
					}
				}
				
				/** Also emit for the Common object, because the Common config bean holds the Trash Can settings changed above. */
				try {
					// Sent for every domain, because expiration and enablement were written to the
					// shared Common config.
					emitConfigChangedEvent("Common");
				}
				catch( Exception ee ) {
				}
				
			}//if
			
			/** TrashCanPropertiesBean bean. */
			bean = new TrashCanPropertiesBean();
			
			  // Set EnableTrashCan property.
			  bean.setEnableTrashcan(commonPropsBean.getEnableUndelete(domain));
			
			  // Set TrashExpiration property.
			  bean.setTrashExpiration(commonPropsBean.getTrashExpiration(domain));

                          // Set TrashPageSize.
                          bean.setTrashPageSize(amberBean.getTrashcanPageSize());

                          // Set EnableTrashPaging.
                          bean.setEnableTrashPaging(amberBean.getEnableTrashcanPaging());
			
			// Now generate the XML text.
			generateXML(bean, settings);
		
		}
		catch(Exception e) {
			// Reached also after a successful save if reading values back or generating XML fails.
			throw redirect(e);
		}//catch
		
		
	}//process
	
	
	/******************************************************************************************************************************************************************************************
	* This should be called after every process method.
	*/
	@Override
	protected void cleanup() {
		super.cleanup();
		// Drops the generated XML so it does not carry over to the next request handled by this
		// page object.
		mXML = null;
	}


}
