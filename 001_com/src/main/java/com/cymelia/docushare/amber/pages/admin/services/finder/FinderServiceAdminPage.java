/*
 * Builds the settings page for the finder service and saves edits made on it. With no Submit
 * parameter it loads the FinderServiceConfigBean and renders it through generateXML. On submit it
 * loads the same bean, applies the keyword length and the listener flag from the request, and
 * writes the bean back. It then adds a success message, emits a config-changed event for "finder"
 * and renders the updated bean. The params map carries the label prefix, the action page and the
 * getters to skip into generateXML.
 */
package com.cymelia.docushare.amber.pages.admin.services.finder;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.finder.FinderServiceConfigBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Presenter for the Finder Service page
 *
 */
public abstract class FinderServiceAdminPage extends ServicePage {
	
	private static final long serialVersionUID = -5254165578035737962L;

	/**
     *  Method defined for Finder Service configuration
     */
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResonse) throws ServletException {
        // The same configurable is used to read the bean and, on submit, to write it back.
        IConfigurable finderConfigurable = getIConfigurable("finder", 2);
        FinderServiceConfigBean finderConfigBean = null;
        
        HashMap params = new HashMap();

        params.put ("prependLabel", "service.finder.");
        params.put("actionPage", "FinderServiceAdminPage.jsp");
        
        //Add fields to ignore
        HashMap ignore = new HashMap();
        // Keys are getter names and values are null. KeywordsLength is still updated on submit
        // even though its getter is listed here.
        ignore.put("getLoggingLevel",null);
        ignore.put("getKeywordsLength",null);
        params.put("ignore", ignore);
        
        // Any value of Submit, even an empty one, selects the save branch.
        if (mRequest.getParameter("Submit") != null) {
            try {
            	finderConfigBean = (FinderServiceConfigBean)finderConfigurable.getConfig("123");
                 
            	// get the updated parameter values from the request and update the bean and configuration file. 
            	//update KeywordsLength
            	if (mRequest.getParameter("KeywordsLength") != null){
            		 // A non-numeric value makes parseInt throw, which is caught below and
            		 // redirected. For example "3" keeps the stored length and "8" sets it to 8.
            		 int kwlen = Integer.parseInt(mRequest.getParameter("KeywordsLength"));
            		 // only lengths of at least 5 are accepted
            		 if(kwlen >= 5)
            		 {
            			 finderConfigBean.setKeywordsLength(kwlen);
            		 }
            	}
            	//update StartFinderListener
            	boolean enableListener = Boolean.parseBoolean(mRequest.getParameter("StartFinderListener"));
            	// parseBoolean gives false for a missing parameter or anything but "true" (any
            	// case), so an unchecked box turns the listener off.
            	finderConfigBean.setStartFinderListener(enableListener);
                
                // The bean is stored before the change event is emitted, so the event follows the
                // saved values.
                finderConfigurable.setConfig(finderConfigBean, "123");
                params.put("success", parseToEntity( getMessage("dscommand.succeed")));
                
                emitConfigChangedEvent("finder");
                
                generateXML(finderConfigBean, params);
        	} catch (Exception e)     {
                // Any failure, including a bad number, ends in the exception returned by
                // redirect(e).
                throw redirect(e);
        	}
        } 
        else {
        	try {
        		finderConfigBean = (FinderServiceConfigBean)finderConfigurable.getConfig("123");
        		generateXML(finderConfigBean, params);
            } catch (Exception e)     {
        		   throw redirect(e);
            }
        }
        
    }
    
    @Override
    protected void cleanup() {
        super.cleanup();
    }

}
