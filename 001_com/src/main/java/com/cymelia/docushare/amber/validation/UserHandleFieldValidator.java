package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

/**
 * This class validates the handle and the user mentioned exists.
 * This class accepts DSHandles and String.
 * 
 * 
 */

public class UserHandleFieldValidator extends BaseFieldValidator {

   private Object mValue = null; 
   private DSSession dsSession = null;
            
   public UserHandleFieldValidator(DSSession dsSession) { 
      this.dsSession = dsSession;
   } 
  
   /** 
    * Check to see that a user name or handle exists.
    * 
    */
   public boolean isValid(String param, Object value) {
      mValue = value;
                                                  
      if (this.isNull(value)) {
         return false;
      }
      
      if (value instanceof String) {
         String sValue = (String) value;
         
         // When the trimmed text does not name a known class, it may still be a "User-..." handle;
         // the class name is compared without regard to case and then rebuilt with the canonical
         // "User" prefix.
         sValue = sValue.trim();
         DSHandle handle = new DSHandle(sValue);
         try {         
            DSClass dsClass =  dsSession.getDSClass (handle.getClassName());
            if (dsClass==null) {
               // Could just be a username
               int hyphenIndex = sValue.indexOf('-');
               // A plain name with no hyphen is rejected rather than looked up as a username.
               if (hyphenIndex == -1) {
                  return false;
               } 

               //if it is not username then a classname has been entered... test it
               String handleClass = sValue.substring(0, hyphenIndex);
               if (!"User".equalsIgnoreCase(handleClass)) {
                  return false;
               }
                
               // Reform handle from remaining string...
               handle = new DSHandle ("User-" + sValue.substring( hyphenIndex+1 ));
            } else {
               // A handle of a known class that is not a User type is rejected here
               // instead of letting getObject fail below.
               boolean isUserType = dsSession.isTypeOf (handle.getClassName(), "User");
               if (!isUserType) {
                  //input is a DSHandle but it is not a user handle type - therefore it is invalid
                  return false;
               }
            }
            
    		// try creating a selectset and doing a get object to verify that it exists
    		DSSelectSet dsSelectSet = new DSSelectSet();
    		// Existence is proven only by getObject completing; a DSException from it, or from the
    		// class lookups, means the value is invalid.
    		dsSession.getObject( handle, dsSelectSet );
    				    		
         } catch (DSException dse) {
            return false;
         }
      } else if (value instanceof DSHandle) {
         DSHandle handle = (DSHandle) value;
         try {                    
            // check the class of the handle before fetching the object
            boolean isUserType = dsSession.isTypeOf (handle.getClassName(), "User");
            if (!isUserType) {
               //input is a DSHandle but it is not a user handle type - therefore it is invalid
               return false;
            }
            // create a selectset and do a get object to verify it exists
            DSSelectSet dsSelectSet = new DSSelectSet();
            // The same type check and fetch are applied to DSHandle input, but with no string
            // parsing.
            dsSession.getObject(handle, dsSelectSet );
         } catch (DSException dse) {
            return false;
         }
      } else {
         // Any other value type is rejected.
         return false;
      }
      return true;
   }
       
   /**
    * Get error message name.
    *
    * @return the message tag of the message to retrieve
    */
   public String getMessage() {
      return "UserHandleError";
   }
 
   public Object[] getTextFormats() {
      String[] format = new String[1];
      if (mValue instanceof String) {
         // The format slot stays null when the value was neither a String nor a DSHandle.
         format[0] = (String)mValue;
      } else if (mValue instanceof DSHandle) {
         format[0] = ((DSHandle)mValue).toString();
      }
      return format;
   }   
}
