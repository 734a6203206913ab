/*
 * Contract for loading a LocaleSettingsBean from, and saving one to, a backing store.
 */
package com.cymelia.docushare.amber.jmx.locale;

public interface ILocaleSettingsPropertyDatastore
{


  public LocaleSettingsBean getLocaleSettingsBean(Object param) throws Exception;
  public void setLocaleSettingsBean(Object param) throws Exception;

}
