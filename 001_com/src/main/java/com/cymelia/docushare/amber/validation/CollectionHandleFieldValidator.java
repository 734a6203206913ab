package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

/**
 * This class validates that a handle names an existing collection (an object of the given
 * class or of a class cloned from it; Collection when no class is given).
 * This class accepts DSHandles and String.
 */
public class CollectionHandleFieldValidator extends BaseFieldValidator {

   private Object mValue = null;
   private DSSession dsSession = null;
   private String mClassName = null;
   private boolean mNullable = false;

   public CollectionHandleFieldValidator(DSSession dsSession, String className, boolean nullable) {
      this.dsSession = dsSession;
      // Without a class, any object whose class is Collection or a type of it passes.
      mClassName = (className == null) ? "Collection" : className;
      mNullable = nullable;
   }

   public boolean isValid(String param, Object value) {
      mValue = value;
      // A blank string counts as no value, just like null.
      if (this.isNull(value) || value.toString().trim().length() == 0) {
         return mNullable;
      }
      DSHandle handle = null;
      if (value instanceof DSHandle) {
         handle = (DSHandle) value;
      } else if (value instanceof String) {
         handle = new DSHandle(((String) value).trim());
      } else {
         // Only DSHandle and String are accepted.
         return false;
      }
      try {
         // The handle's class must be known to the session and be mClassName or a type of it.
         DSClass dsClass = dsSession.getDSClass(handle.getClassName());
         if (dsClass == null || !dsSession.isTypeOf(handle.getClassName(), mClassName)) {
            return false;
         }
         // the object must exist: getObject throws when it does not
         dsSession.getObject(handle, new DSSelectSet());
      } catch (DSException dse) {
         return false;
      } catch (RuntimeException re) {
         // a malformed handle
         return false;
      }
      return true;
   }

   /**
    * Get error message name.
    */
   public String getMessage() {
      return "CollectionHandleError";
   }

   public Object[] getTextFormats() {
      String[] format = new String[1];
      format[0] = mValue == null ? null : mValue.toString();
      return format;
   }
}
