package com.cymelia.docushare.property;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.util.JDOMUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public final class DSAclPropDesc extends DSPropDesc
{
    public DSAclPropDesc(String name,
                      String memberOfClass,
                      boolean isSystemProperty,
                      boolean isreadonly,
                      boolean isMultiValued,
                      boolean isRequired,
                      boolean isSearchable,
                      boolean indexedInDatabase,
                      boolean isSortable,
                      boolean isBasic,
                      boolean isExternal,
                      boolean isExternalIsModifiable,
                      boolean hasSpecialSetter,
                      DSHandle defaultVal,
                      boolean useDefinedOrder)
    {
      // Passes null as the default to super and sets it afterwards, so a non-null default goes
      // through setDefaultValue.
      super(25,name,memberOfClass,isSystemProperty,isreadonly,
            isMultiValued,isRequired,isSearchable,indexedInDatabase,
            isSortable,isBasic,isExternal,isExternalIsModifiable,hasSpecialSetter,
            null, useDefinedOrder);

        if (defaultVal != null)
        {
            setDefaultValue(defaultVal);
        }
    }
    
    /**
     * 
     * This method gives a SHA-256 signature of the final ACL entry.  This signature filters
     * out much of the XML from the ACL entry that does not effect the permission settings
     * of the ACL entry.  Two identical permission settings will generate the same signature,
     * regardless of update order.
     * 
     */
    public static String getAclSignature(String theAclXML) throws Exception {
    	// The signature will be the SHA-256 digest of each ACL entry, using only
    	// the principal and its permissions.
    	if(theAclXML == null) { 
    		return "";
    	}
    	MessageDigest md = MessageDigest.getInstance("SHA-256");
    	
    	// Get the entries of the ACL.
        Element rootElement = JDOMUtil.jdomParse(theAclXML).getRootElement();
        //  Get logical ACL entry
        List<Element> entryElements = JDOMUtil.selectElements(rootElement, "/AclEntries/AclEntry");
        // Principals are kept sorted so the digest does not depend on the order of entries in the
        // XML.
        ArrayList<String> sortedHandleStrings = new ArrayList<String>();
        HashMap<String, String> orderedBuiltinPermissions = new HashMap<String, String>();
        HashMap<String, List<String>> orderedCustomPermissions = new HashMap<String, List<String>>();
        for (Element entryElement : entryElements) {
        	DSHandle principalHandle = new DSHandle(JDOMUtil.ref(entryElement, "principal", ""));
    		// Every entry starts with its principal, so the same permissions on two principals
    		// hash differently.
    		StringBuffer nextBuiltinPermission = new StringBuffer(principalHandle.toString());

    		// We'll use a list to keep the custom permissions in a fixed (descending) order.
    		ArrayList<String> sortedCustomPermissions = new ArrayList<String>();
            Element thePermissionsElement = JDOMUtil.selectElement(entryElement, "permissions");
    		List<Element> permissionElements = thePermissionsElement.getChildren();
    		// Defaults for the built-in permissions.
 	        String readObjectString = "false";
 	        String readLinkedString = "false";
 	        String readHistoryString = "false";
 	        String writeObjectString = "false";
 	        String writeLinkedString = "false";
 	        String manageString = "false";
    		
    		for (Element nextPermissionElement : permissionElements) {
    			String name = nextPermissionElement.getName();
     	        String value = nextPermissionElement.getTextTrim();
     	        if (name.equals("readObject")) {
      	        	readObjectString = value;
      	        } else if (name.equals("readLinked")) {
     	        	readLinkedString = value;
     	        } else if (name.equals("readHistory")) {
    	        	readHistoryString = value;
    	        } else if (name.equals("writeObject")) {
    	        	writeObjectString = value;
    	        } else if (name.equals("writeLinked")) {
    	        	writeLinkedString = value;
    	        } else if (name.equals("manage")) {
    	        	manageString = value;
    	        } else {
    	        	 // Any other permission is kept as "_name_value" in sorted order, making
    	        	 // custom permission order irrelevant too.
    	        	 insertSorted("_" + name +"_" + value,
    	        			 sortedCustomPermissions);
    	        }
    		}
     	    // The six built-ins are always appended in this fixed order whatever order the XML
     	    // uses.
     	    nextBuiltinPermission.append("_readObject_" + readObjectString);
    	    nextBuiltinPermission.append("_readLinked_" + readLinkedString);
    	    nextBuiltinPermission.append("_readHistory_" + readHistoryString);
    	    nextBuiltinPermission.append("_writeObject_" + writeObjectString);
    	    nextBuiltinPermission.append("_writeLinked_" + writeLinkedString);
    	    nextBuiltinPermission.append("_manage_" + manageString);
             
    	    StringBuffer customPermissionBuffer = new StringBuffer();
    	    for (String nextCustomPermission : sortedCustomPermissions) {
    	    	customPermissionBuffer.append(nextCustomPermission);
    	    }
            String finalPermissionValue = nextBuiltinPermission.toString() + "_"
                + customPermissionBuffer.toString();

            
        	insertSorted(principalHandle.toString(), sortedHandleStrings);
        	// A principal listed twice keeps only its last entry's value, but its handle is
        	// inserted twice and hashed twice.
        	orderedBuiltinPermissions.put(
        			principalHandle.toString(), finalPermissionValue);
        }
        
        // Now update the message digest with the permission settings in the sorted order of 
        // the principal handles.
        for (String nextHandleString : sortedHandleStrings) {
        	// getBytes uses the platform default charset, so non-ASCII permission names can sign
        	// differently on another platform.
        	md.update(orderedBuiltinPermissions.get(nextHandleString).getBytes());
        }
        
    	return byteArrayToHexString(md.digest());
    }


    /**
     * Returns upper-case hex, two characters per byte, e.g. 0x3F becomes "3F"; null or empty input
     * returns null.
     */
    private static String byteArrayToHexString(byte[] byte_array) {
	    String ret = null;

	    if ((byte_array != null) &&
	        (byte_array.length > 0)) {
	        byte _byte = 0;
	        String[] pseudo = {
	          "0", "1", "2", "3", "4", "5", "6", "7",
	          "8", "9", "A", "B", "C", "D", "E", "F"
	        };

	        StringBuffer hex_string = new StringBuffer(byte_array.length * 2);

	        for (int i = 0; i < byte_array.length; ++i) {
	          _byte = (byte) (byte_array[i] & 0xf0);
	          // After masking with 0xf0 the byte may be negative; the shift and the second mask
	          // leave only the high nibble, 0 to 15.
	          _byte = (byte) (_byte >>> 4);
	          _byte = (byte) (_byte & 0x0f);

	          hex_string.append(pseudo[(int) _byte]);

	          _byte = (byte) (byte_array[i] & 0x0f);

	          hex_string.append(pseudo[(int) _byte]);
	        }

	        ret = new String(hex_string);
	      }

	    return ret;
	  }
    
    /**
     * Keeps the list in descending order: the new string goes before the first element not greater
     * than it, e.g. adding "b" to ["c","a"] gives ["c","b","a"].
     */
    private static void insertSorted(String nextPermission, ArrayList<String> sortedList) {

    	for (int i = 0;  i < sortedList.size(); ++i) {
    		if (sortedList.get(i).compareTo(nextPermission) <= 0) {
    			sortedList.add(i, nextPermission);
    			return;
    		}
    	}
    	sortedList.add(nextPermission);
    }

  /**
  * Verifies if a given property value is valid as a property value
  * for properties of this type.
  */
  public boolean isValidValue(Object value)
  {
    if(value == null)
    {
      if(isRequired())
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      if(isMultiValued())
      {
        // Multi-valued ACL properties are always rejected.
        return false;
      }
      else
    	  if(value instanceof DSHandle)
      {
        DSHandle theValue = (DSHandle)value;
        // we check whether the ACL object's className is valid
        // this does not mean that the ACL objectId is valid
        if(theValue.getClassName().equals("ACL")||
        	 theValue.getClassName().equals("SelfReference") )
        {
          return true;
        }
          else
          {
            return false;
          }
      }
      else   // not the right type arrived
      {
        return false;
      }
    }
  }

  /**
  * Verifies that the default value stored in this property description is valid.
  * The default value for a property is valid iff the value is null or
  * {@link #isValidValue(Object)} return true.
  *
  * @param value The value to check against this property description.
  * @return true if the value passed in is valid.
  */
  public boolean isValidDefaultValue(Object value)
  {
    return isValidValue(value);
  }

    /**
    * Test whether this object and another are equal.
    * @param obj the object to test against.
    * @return true if this object is equal to the other.
    */
    public boolean equals(Object obj)
    {
      if (super.equals(obj) && obj instanceof DSAclPropDesc)
      {
          return true;
      }

      return false;
    }
    


}
