package com.cymelia.docushare.amber.jmx.commands;

/**
 *  A datastore interface for the ClassCommands.xml file
 *
 */
public interface IClassCommandPropertyDatastore
{

  /**
   * The args parameter is unused by the XML implementation.
   */
  public ClassCommandsBean getClassCommandsBean(Object args)throws Exception;
  
  public void setClassCommandsBean(Object args)throws Exception;

}
