package com.cymelia.docushare.amber.pages.admin.services.conversion;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.conversion.ThumbnailPropertyBean;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This page allows an admin to set the properties of the thumbnail 
 * service on the server.
 * <p>
 * The page uses ThumbnailServicePage.jsp for the client-side display.
 */
public abstract class ThumbnailServicePage extends ServicePage {

  /**
	 * Method for getting the ThumbnailPropertyBean. Checks the request
	 * parameters on POST and validates them if they exist, sets them to the
	 * property bean and returns an xml conversion of the propery bean.
   * @param aRequest - the servlet request as received from the servlet engine.
   * @param aResponse - the servlet's response parameters
	 */
  protected void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
    throws ServletException,
           RedirectionException
  {
    IConfigurable configurable = null;
    ThumbnailPropertyBean thumbnail = null;
    HashMap xmlParametersHashMap = null;
		HashMap ignoreMethodsHashMap = null;

    configurable = getIConfigurable("thumbnail", 2);		
		
		xmlParametersHashMap = new HashMap ();
		xmlParametersHashMap.put("actionPage", "ThumbnailServicePage.jsp");
		// Thumbnail labels share the "service.conversion." prefix with the conversion pages.
		xmlParametersHashMap.put("prependLabel", "service.conversion.");
		ignoreMethodsHashMap = new HashMap ();
		// The destination and prefix are left out of the generated XML, so only width and height
		// are shown and edited.
		ignoreMethodsHashMap.put ("getDestination", null);
		ignoreMethodsHashMap.put ("getPrefix", null);
		xmlParametersHashMap.put ("ignore", ignoreMethodsHashMap);

    // if a POST has been submitted...
    if (mRequest.getParameter("Submit") != null) {
			try {
        thumbnail = (ThumbnailPropertyBean) configurable.getConfig("123");

        //retrieve the posted fields
        //initialize the validators and validate

        ArrayList validators = new ArrayList ();
        ArrayList validationField = new ArrayList ();		
        // Order matters: blank, then integer, then range, so the range check never sees text that
        // is not a number.
        FieldValidator [] integerFieldValidators = new FieldValidator [3];
        integerFieldValidators[0] = new BlankFieldValidator(mLocale);
        integerFieldValidators[1] = new IntegerFieldValidator();
        IntegerRangeFieldValidator integerRangeFieldValidator = 
                                          new IntegerRangeFieldValidator ();
        // Both width and height must lie between 75 and 150; the one array is shared by the two
        // fields.
        integerRangeFieldValidator.setRange(75,150);
        integerFieldValidators[2] = integerRangeFieldValidator;

        ValidationField thumbnailWidth = new ValidationField ("ImageWidth",
                                            aRequest.getParameter("ImageWidth"));										
        validationField.add(thumbnailWidth);
        validators.add(integerFieldValidators);

        ValidationField thumbnailHeight = new ValidationField ("ImageHeight",
                                            aRequest.getParameter("ImageHeight"));										
        validationField.add(thumbnailHeight);
        validators.add(integerFieldValidators);

        //after adding everything to the validationField arraylist 
        // we call the verify multiple method
        ErrorMessage[] errorMessages = 
          ValidationEngine.verifyMultiple(validationField, validators);

        if (errorMessages == null) {
          //if everything was ok we should set the values to the beans, and 
          // save the configuration with the new values
          thumbnail.setImageWidth(new Integer((String)thumbnailWidth.getValue()));
          thumbnail.setImageHeight(new Integer((String)thumbnailHeight.getValue()));
          configurable.setConfig(thumbnail, "123");	
          xmlParametersHashMap.put("success", 
                             parseToEntity(getMessage("dscommand.succeed")));
          // The change event is sent only after a successful save, so nothing is notified when
          // validation fails.
          emitConfigChangedEvent("thumbnail");
        }
        else {
          // put any error messages in the hashmap
          if (mLogger.isDebugEnabled())
            printErrors(errorMessages);
          xmlParametersHashMap.put("fields" , validationField); 
          xmlParametersHashMap.put("errors" , errorMessages);
        }
        //create xml
        generateXML(thumbnail, xmlParametersHashMap);
      }
      catch(ConnectException cex) {
        // A ConnectException or NotBoundException while reaching the service becomes DSException
        // CONV_SERVICE_UNAVAILABLE with a readable message; all other errors are redirected unchanged.
        throw redirect(new DSException(DSException.CONV_SERVICE_UNAVAILABLE, 
                                       "Conversion service not started."));
      }
      catch(NotBoundException nex) {
        throw redirect(new DSException(DSException.CONV_SERVICE_UNAVAILABLE, 
                                       "Conversion service not started."));
      }
      catch(Exception ex) {
        throw redirect (ex);
      }
    }

    // processes no post
    else {
      try
      {
        thumbnail = (ThumbnailPropertyBean) 
                      configurable.getConfig("123");
        //create xml
        generateXML(thumbnail, xmlParametersHashMap);
      }
      catch(ConnectException cex)
      {
        throw redirect(new DSException(DSException.CONV_SERVICE_UNAVAILABLE, 
                                       "Conversion service not started."));
      }
      catch(NotBoundException nex)
      {
        throw redirect(new DSException(DSException.CONV_SERVICE_UNAVAILABLE, 
                                       "Conversion service not started."));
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
