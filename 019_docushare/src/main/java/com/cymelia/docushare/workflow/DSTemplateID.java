/*
 * Wraps a single int template ID with no equals override, so two instances holding the same number
 * are not equal.
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;

public class DSTemplateID
  implements Serializable
{
  private int mId;
  
  public DSTemplateID(int id)
  {
    this.mId = id;
  }
  
  public int getValue()
  {
    return this.mId;
  }
}
