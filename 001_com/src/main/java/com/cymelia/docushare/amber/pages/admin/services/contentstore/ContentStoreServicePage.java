package com.cymelia.docushare.amber.pages.admin.services.contentstore;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This page allows an admin to set the properties of the content store
 * service. 
 * <p>
 * The page uses ContentStoreServicePage.jsp for the client-side display.
 */
public abstract class ContentStoreServicePage extends ServicePage {
  /**
   * Method for getting the ContentStorePropertyBeanXML. Checks the request
   * parameters on POST and validates them, if they exist, sets them to 
   * the property bean and returns an XML conversion of the property bean. 
   * @param aRequest - the servlet request as received from the servlet engine
   * @param aResponse - the servlet's response parameters
   */
  protected void process(HttpServletRequest aRequest,
      HttpServletResponse aResponse) throws ServletException {

    // The ContentStore page sets no "prependLabel", so its labels come without a prefix.
    IConfigurable configurable = getIConfigurable("ContentStore", 2);
    ContentStorePropertyBeanXML props = null;
    HashMap xmlParameters = new HashMap ();
    xmlParameters.put("actionPage", "ContentStoreServicePage.jsp");
    HashMap ignoreMethodsHashMap = new HashMap ();
    // getContentStoreRoot is left out of the generated XML, so this page neither shows nor edits
    // the store root.
    ignoreMethodsHashMap.put("getContentStoreRoot", null);
    xmlParameters.put ("ignore", ignoreMethodsHashMap);

    //processes post
    if (mRequest.getParameter("Submit") != null) {

      try
      {
        props = (ContentStorePropertyBeanXML) configurable.getConfig("123");
        //retrive the posted fields
				//initialize the validator, and validate

        ArrayList validators = new ArrayList ();
        ArrayList validationField = new ArrayList ();		
        // Checks run in array order: not blank, then an integer, then within range, so range is
        // checked only on integer input.
        FieldValidator [] integerFieldValidators = new FieldValidator [3];
        integerFieldValidators[0] = new BlankFieldValidator(mLocale);
        integerFieldValidators[1] = new IntegerFieldValidator();
        IntegerRangeFieldValidator integerRangeFieldValidator = new IntegerRangeFieldValidator ();
        // The allowed range is 1 to 10 * 1024 = 10240, and it applies to both fields.
        integerRangeFieldValidator.setRange(1,10 *1024);
        integerFieldValidators[2] = integerRangeFieldValidator;

        ValidationField numberOfDirectories = new ValidationField ("NumberOfDirectories",
                                      mRequest.getParameter("NumberOfDirectories"));
        validationField.add(numberOfDirectories);
        // The same validator array is added for both fields; it is shared, so a change to it
        // changes both.
        validators.add(integerFieldValidators);

        ValidationField bufferSize = new ValidationField ("BufferSize",
                                           mRequest.getParameter("BufferSize"));
        validationField.add(bufferSize);
        validators.add(integerFieldValidators);

        //after adding everything to the validationField arraylist we call the verify multiple method

        ErrorMessage[] errorMessages = 
          ValidationEngine.verifyMultiple (validationField, validators);

        // Values are parsed only after validation returned null, so parseInt sees only blank-free
        // integers within range.
        if (errorMessages == null)
        {
          //if everything was ok we should set the values to the beans, and 
          // save the configuration with the new values

          props.setNumberOfDirectories(
            Integer.parseInt((String)numberOfDirectories.getValue()));

          props.setBufferSize(
            Integer.parseInt((String)bufferSize.getValue()));	

          // The success message is added before setConfig; if the save throws, the catch redirects
          // and the message is never shown.
          xmlParameters.put("success", parseToEntity(getMessage("dscommand.succeed")));
          configurable.setConfig(props, "123");
        }
        else
        {
          //put any error messages in the hashmap
          xmlParameters.put("fields" , validationField); 
          xmlParameters.put("errors" , errorMessages);
        }

        //create xml
        generateXML(props, xmlParameters);
      }
      catch(Exception ex)
      {
        throw redirect (ex);
      }
    }

    // processes no post
      else 
      {	
        try
        {
          props = (ContentStorePropertyBeanXML) configurable.getConfig("123");
          //create xml
          generateXML(props, xmlParameters);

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
