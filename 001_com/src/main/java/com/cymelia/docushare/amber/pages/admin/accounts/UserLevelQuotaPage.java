/*
 * Shows and saves two server-wide size limits, one for CPX documents and one for DocuShare
 * documents, kept in the DSCommonPropsBean read from the "Common" configurable under key "123". On
 * a plain request, process loads the bean, turns each stored integer into form text and renders it
 * through generateXML. When the request carries Submit, it reads the two form fields into a
 * UserLevelQuotaBean and validates both. Only when validation passes does it write the converted
 * integers back into the same bean and key. convertToString and convertToInteger are inverses
 * around the INFINITY sentinel, so a blank field and -1 map to each other.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class UserLevelQuotaPage extends ServicePage
{
    private static final long serialVersionUID = 1L;
    /**
     * Value stored for a blank quota field: convertToInteger produces it for empty input and
     * convertToString turns it back into an empty string, so the blank state round-trips through
     * the form.
     */
    private static final int INFINITY = -1;
  
	/**
	 * This page handles the display for the admin console
	 * "User Level Quota" page
	 * 
	 * @param  aRequest The HttpServletRequest of the user request.
	 * @param  aResponse The HttpServletResponse of the server response.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
		throws ServletException, RedirectionException
	{
		// Determine if user submitted request, or if the page is simply displaying
		
		// Setup variables
		IConfigurable commonConfig = getIConfigurable("Common", 2); 
		DSCommonPropsBean commonBean = null;
		UserLevelQuotaBean quotaBean = new UserLevelQuotaBean();
		
    	// Extra values handed to generateXML with the bean: the target JSP and the label prefix,
    	// then either success or fields plus errors.
    	HashMap args = new HashMap();
    	args.put("actionPage", "UserLevelQuotaPage.jsp");
    	args.put("prependLabel", "accounts.userLevel.quota.");
		
		if (mRequest.getParameter("Submit") != null)
		{ // user submitted the request
            try
            {        
                // Retrieve the values of the fields
            	commonBean = (DSCommonPropsBean) commonConfig.getConfig("123");
            	// The raw request strings are kept on quotaBean, so a rejected submit is rendered
            	// with exactly what was typed.
            	quotaBean.setMaxCPXDocumentMegaByteCount(mRequest.getParameter("MaxCPXDocumentMegaByteCount"));
            	quotaBean.setMaxDocuShareDocumentMegaByteCount(mRequest.getParameter("MaxDocuShareDocumentMegaByteCount"));
            		
            	
	          	// validate the input
                ArrayList validators = new ArrayList();
                // validationField and validators are parallel lists: the field at index i is
                // checked by the validator array at index i, so each pair must be added in the
                // same order.
                ArrayList validationField = new ArrayList();
                
                // validate MaxCPXDocumentMegaByteCount
                FieldValidator checkCPXDocumentMegaByteCountValidator[] = new FieldValidator[1];
                // Allows whole numbers from 0 up to Integer.MAX_VALUE, so an entry such as -5 is
                // reported as an error rather than stored.
                checkCPXDocumentMegaByteCountValidator[0] = new IntegerRangeFieldValidator(0, Integer.MAX_VALUE, true);
                ValidationField checkCPXDocumentMegaByteCountField = new ValidationField("MaxCPXDocumentMegaByteCount", quotaBean.getMaxCPXDocumentMegaByteCount());
                validationField.add(checkCPXDocumentMegaByteCountField);
                validators.add(checkCPXDocumentMegaByteCountValidator);

                // validate MaxDocuShareDocumentMegaByteCount
                FieldValidator maxDocuShareDocumentMegaByteCountValidator[] = new FieldValidator[1];
                maxDocuShareDocumentMegaByteCountValidator[0] = new IntegerRangeFieldValidator(0, Integer.MAX_VALUE, true);
                ValidationField maxDocuShareDocumentMegaByteCountField = new ValidationField("MaxDocuShareDocumentMegaByteCount", quotaBean.getMaxDocuShareDocumentMegaByteCount());
                validationField.add(maxDocuShareDocumentMegaByteCountField);
                validators.add(maxDocuShareDocumentMegaByteCountValidator);
                
                // A null result means every field passed; any failure gives a non-null array and
                // skips the save.
                ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField, validators);
                // check to see if validation failed
                if (errors == null)
                {
                	// Blank input is stored as -1; anything else is parsed after trimming, e.g. "
                	// 250 " becomes 250.
                	commonBean.setMaxCPXDocumentByteCount(convertToInteger(quotaBean.getMaxCPXDocumentMegaByteCount()));              	
                	commonBean.setMaxDocuShareDocumentByteCount(convertToInteger(quotaBean.getMaxDocuShareDocumentMegaByteCount()));
                	// Writes the whole bean back under the key it was read from, so the other
                	// settings loaded into it are saved as they were.
                	commonConfig.setConfig(commonBean, "123");	
                	
                	args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                }
                else
                { // validation failed
                	// Both lists go to generateXML, so the rendered page gets the submitted values
                	// together with their errors.
                	args.put("fields", validationField);
                	args.put("errors", errors);
                }

                // Runs on both outcomes; the entries in args decide whether the success message or
                // the errors are rendered.
                generateXML(quotaBean, args);
            }
            catch (Exception ex)
            {
                // Any failure, including a config read or write error, leaves through redirect
                // instead of rendering the page.
                throw redirect(ex);
            }
        }
        else
		{
            try
            {   
            	// need to get from config 
            	commonBean = (DSCommonPropsBean) commonConfig.getConfig("123");
            	// A stored -1 is shown as an empty field; any other value appears as its decimal
            	// text.
            	quotaBean.setMaxCPXDocumentMegaByteCount(convertToString(commonBean.getMaxCPXDocumentByteCount()));              	
              	quotaBean.setMaxDocuShareDocumentMegaByteCount(convertToString(commonBean.getMaxDocuShareDocumentByteCount()));	
                generateXML(quotaBean, args);
            }
            catch (Exception ex)
            {
                throw redirect(ex);
            }
        }
	}

    
    private String convertToString(int maxByteCount)
    {
    	// if -1 return empty string
    	
    	if (maxByteCount == INFINITY)
    	{
    		return "";
    	}
    	else
    	{
    		return Integer.toString(maxByteCount);
    	}
    }
    
    /**
     * process validates before calling this, so a non-blank value is expected to parse; a
     * NumberFormatException would still reach the catch in process.
     */
    private int convertToInteger(String maxMegaByteCount)
    {
    	// if null or empty string return -1
    	
    	if (maxMegaByteCount == null || maxMegaByteCount.trim().isEmpty())
    	{
    		return INFINITY;
    	}
    	else
    	{
    		return Integer.parseInt(maxMegaByteCount.trim());
    	}
    }    
	/**
	 * Cleans up the page state
	 */
	protected void cleanup()
	{
		super.cleanup();
	}

}
