package com.cymelia.docushare.property;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 *
 * The details for a single item affected by a DSSession.modifySchema() call
 * can be retrieved through this data type
 *
 *
 */
public final class DSModifySchemaDetails implements Serializable
{
  static final long serialVersionUID = -712477788869532650L;


  private DSHandle handle;
  private String propertyName;

  private Object   originalValue;

  public DSModifySchemaDetails(DSHandle handle, String propertyName, Object originalValue)
  {
    this.handle = handle;
    this.propertyName = propertyName;

    this.originalValue = originalValue;

  }

  public DSHandle getHandle()
  {
    return handle;
  }

  public String getPropertyName()
  {
    return propertyName;
  }

  public Object getOriginalValue()
  {
    return originalValue;
  }

}
