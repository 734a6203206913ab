/*
 * A synchronous workflow task that takes its inputs through setters: a source object handle, a
 * rendition type and detail, a converter name and a retain flag. It reports one result, a created
 * rendition handle, through its only getter. Handles pass as plain Strings, not DSHandle objects.
 */
package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

public abstract interface DSInvokeConverterTask
  extends DSSynchronousTask
{
  /**
   * Each key's text is its constant name in mixed case. CREATED_RENDITION_HANDLE is the only key
   * that pairs with a getter rather than a setter.
   */
  public static final String DSOBJECT_HANDLE = "DSObjectHandle";
  public static final String RENDITION_TYPE = "RenditionType";
  public static final String RENDITION_DETAIL = "RenditionDetail";
  public static final String CONVERTER_NAME = "ConverterName";
  public static final String CREATED_RENDITION_HANDLE = "CreatedRenditionHandle";
  public static final String RETAIN_PREFERRED_RENDITION = "RetainPreferredRendition";
  
  public abstract void setDSObjectHandle(String handle)
    throws DSException;
  
  public abstract void setRenditionType(String renditionType)
    throws DSException;
  
  public abstract void setRenditionDetail(String renditionDetail)
    throws DSException;
  
  public abstract void retainPreferredRendition(boolean retain)
    throws DSException;
  
  public abstract void setConverterName(String converterName)
    throws DSException;
  
  public abstract String getCreatedRenditionHandle()
    throws DSException;
}
