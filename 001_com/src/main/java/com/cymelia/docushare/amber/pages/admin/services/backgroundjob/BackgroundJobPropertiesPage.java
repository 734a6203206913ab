package com.cymelia.docushare.amber.pages.admin.services.backgroundjob;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.jobservice.DSBackgroundJobPropertyBean;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This page allows the user to read, modify properties of 
 * the background job service.
 * HTML page uses BackgroundJobPropertiesPage.jsp file
 */

public abstract class BackgroundJobPropertiesPage extends ServicePage {

  /**
	 * Method for getting the DSBackgroundJobPropertyBean. Checks the 
	 * request parameters on POST and validates them if exists, sets them to 
	 * the property bean and return an xml conversion of the property bean. 
   * @param aRequest - the servlet request as received from the servlet engine
   * @param aResponse - the servlet's response parameters
	 */
  protected void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
    throws ServletException,
           RedirectionException {

    IConfigurable configurable = null;
    DSBackgroundJobPropertyBean jobBean = null;
    HashMap xmlParametersHashMap = null;
		HashMap ignoreMethodsHashMap = null;
		ArrayList validationField = new ArrayList ();
		
    // The trailing 2 is passed through unchanged to ServicePage; the same value is used by every
    // service page here.
    configurable = getIConfigurable("DSBackgroundJobService", 2);		
		
		xmlParametersHashMap = new HashMap ();
		xmlParametersHashMap.put("actionPage", "BackgroundJobPropertiesPage.jsp");
		ignoreMethodsHashMap = new HashMap ();
		// getLogLevel is listed under "ignore" so the XML generated from the bean leaves out the
		// log level; only the map's keys matter, so the value is null.
		ignoreMethodsHashMap.put ("getLogLevel", null);
		xmlParametersHashMap.put ("ignore", ignoreMethodsHashMap);		
		// Labels in the generated XML take this prefix, for example
		// "service.backgroundjob.JobCheckIntervalSeconds".
		xmlParametersHashMap.put ("prependLabel", "service.backgroundjob.");
		//processes post
		if (mRequest.getParameter("Submit") != null)
		{
			try
      {				
				//get the property bean
				jobBean = (DSBackgroundJobPropertyBean) configurable.getConfig("123");
				//retrive the posted fields
				String jobCheckIntervalSeconds = mRequest.getParameter("JobCheckIntervalSeconds");
				String maxConnectionsDuringJobCheckInterval = mRequest.getParameter("MaxConnectionsDuringJobCheckInterval");
				
				//validate
				ArrayList validators = new ArrayList ();
				FieldValidator [] intFieldValidators;
				
				// Each field gets its own validator array, and the two lists stay index-aligned:
				// entry i of validators checks entry i of validationField.
				intFieldValidators = new FieldValidator [1];
				intFieldValidators[0] = new IntegerFieldValidator();
				ValidationField jobCheckIntFieldValidatorTempVariable = 
          new ValidationField ("JobCheckIntervalSeconds", jobCheckIntervalSeconds);										
				validationField.add(jobCheckIntFieldValidatorTempVariable);
				validators.add(intFieldValidators);
				
				intFieldValidators = new FieldValidator [1];
				intFieldValidators[0] = new IntegerFieldValidator();
				ValidationField maxConnectionsField = 
          new ValidationField ("MaxConnectionsDuringJobCheckInterval", maxConnectionsDuringJobCheckInterval);
				validationField.add(maxConnectionsField);
				validators.add(intFieldValidators);
				
				//after adding everything to the validationField arraylist we call the verify multiple method
				ErrorMessage[] errorMessages = ValidationEngine.verifyMultiple (validationField, 
                                                                        validators);
				// A null result means every field passed; only then is parseInt reached, so an
				// unparsable value never throws here.
				if (errorMessages == null)
				{
					//if everything was ok we should set the values to the beans, and 
					// save the configuration with the new values
					jobBean.setJobCheckIntervalSeconds(Integer.parseInt(jobCheckIntervalSeconds));
 					jobBean.setMaxConnectionsDuringJobCheckInterval(Integer.parseInt(maxConnectionsDuringJobCheckInterval));
					// The bean is saved only after both setters have run, so a save never carries
					// just one of the two new values.
					configurable.setConfig(jobBean, "123");
					xmlParametersHashMap.put("success", parseToEntity(getMessage("dscommand.succeed")));
				}
				else
				{
					//put any error messages in the hashmap
					xmlParametersHashMap.put("fields" , validationField); 
					xmlParametersHashMap.put("errors" , errorMessages);
				}				
				//create xml
				generateXML(jobBean, xmlParametersHashMap);
			}
      catch(Exception ex)
      {
        // Any failure, including a null configurable or bean, is turned into a redirect to the
        // error page.
        throw redirect (ex);
			}
		}
		else 
		{
			try
      {
				// Without a Submit parameter the request is a plain view: the stored bean is
				// rendered unchanged.
				jobBean = (DSBackgroundJobPropertyBean) configurable.getConfig("123");				
				generateXML(jobBean, xmlParametersHashMap);
			}
      catch(Exception ex)
      {
				throw redirect (ex);
			}
		}
  } 

  /**
   * After processing xsl page do cleanup
   */
  protected void cleanup(){    
    super.cleanup();
  }
}
