/*
 * Contract for loading a ClassIconsBean from, and saving one to, a backing store.
 */
package com.cymelia.docushare.amber.jmx.display;

public interface IClassIconsPropertyDatastore
{


  public ClassIconsBean getClassIconsBean(Object param) throws Exception;
  public void setClassIconsBean(Object param) throws Exception;

}
