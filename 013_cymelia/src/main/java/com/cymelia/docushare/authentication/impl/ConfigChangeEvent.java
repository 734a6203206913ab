/*
 * Event carrying the source object and a string that names which kind of configuration changed.
 */
package com.cymelia.docushare.authentication.impl;

import java.util.EventObject;

public class ConfigChangeEvent extends EventObject{
  private String _sConfigType;
  public ConfigChangeEvent(Object oSource, String sConfigType) {
    super(oSource);
    _sConfigType = sConfigType;
  }
  
  public String getConfigType() {
    return _sConfigType;
  }
}
