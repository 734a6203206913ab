package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.util.List;

import org.jdom.Attribute;

public class KVHandleHelper
{

  /**
   * get the handle ID out of the string version of a handle
   * @param handleStr the handle string
   * @return db engine id from the string
   * @exception com.cymelia.elf.kolvir.KVException is there is a problem
   */
  static public long idFromHandleString(String handleStr) throws KVException
  {
    try
    {
      // A null handle maps to id 0 instead of raising an error.
      if (handleStr == null)
        return 0;
      // Handles may carry a prefix before the first "-"; only the text after it is parsed, so
      // "x-42" gives 42. Any parse failure becomes KVException code 9.
      if (handleStr.indexOf("-") < 0)
        return (new Long(handleStr)).longValue();
      else
        return (new Long(handleStr.substring(handleStr
            .indexOf("-") + 1))).longValue();
    }
    catch (Exception ex)
    {
      throw new KVException(9, "bad handle: " + handleStr);
    }
  }

  /**
   * get the handle string from the handle id
   * @param handle_id the db engine id
   * @return the handle string
   * @exception com.cymelia.elf.kolvir.KVException is there is a problem
   */
  static public String handleStringFromID(long handle_id) throws KVException
  {
    // The handle string is just the decimal id, with no prefix.
    return("" + handle_id);
  }

  /**
   * get the handle from a func/find document.  Throws an exception if this document
   * returned multiple handles.
   * @param findFuncDocument from a find/func call
   * @return the handle string
   * @exception com.cymelia.elf.kolvir.KVException is there is a problem
   */
  static public String getHandleFromDocument(org.jdom.Document findFuncDocument)
  	throws KVException
  {
  	List<String> handles = KVHandleHelper.getHandlesFromDocument(findFuncDocument);

  	// No handles makes get(0) throw IndexOutOfBoundsException rather than a KVException; more than
  	// one throws KVException code 1010.
  	if(handles.size() > 1)
  		throw new KVException(1010,
  			"KVHandleHelper");

  	return handles.get(0);
  }

  /**
   * get all handles from a func/find document.  This could return multiple handles.
   * @param findFuncDocument from a find/func call
   * @return the handle strings
   * @exception com.cymelia.elf.kolvir.KVException is there is a problem executing XPath
   */
  static public List<String> getHandlesFromDocument(org.jdom.Document findFuncDocument)
  	throws KVException
  {
  	// Only handle attributes of object elements under /found/objects are collected, in document
  	// order.
  	List<Attribute> handleEl =  JDOMUtil.selectAttributes(findFuncDocument,
            "/found/objects/object/@handle");

  	java.util.ArrayList<String> returnThis = new java.util.ArrayList<String>();
  	for (Attribute att : handleEl)
  		returnThis.add(att.getValue());

  	return returnThis;
  }

}
