package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.config.LoggingSetter;

import java.io.Serializable;
import java.util.Map;

/**
 * A class to contain directory properties that are common to all 
 * directory server implementations.
 *
 */
public class DirectoryPropertyBeanCommon implements LoggingSetter, Serializable {
  /*
   * This is the common info that must be set for each specific provider
   * implementation-specific data can be added to the appropriate specific
   * bean
   */
  private Map<String, String[]> _hDomainTable;
  /**
   * Maps provider label to a row of strings; DirectoryFactorySpiImpl reads column 1 as the class
   * name and column 3 as the enabled flag.
   */
  private Map<String, String[]> _hProviderTable;
  private Object[] _oaProviderComboTable;
  private String _sSpiFactory;
  private String mLogLevel;

  /**
   * Constructor for a new instance of DirectoryPropertyBeanCommon.
   * All properties start out unset.
   */
  public DirectoryPropertyBeanCommon() {
    _sSpiFactory         = null;
    _hDomainTable        = null;
    _hProviderTable      = null;
    _oaProviderComboTable = null;
    mLogLevel = null;
  }

  public String getSpiFactory() {
    return _sSpiFactory;
  }

  public void setSpiFactory(String sSpiFactory) {
    _sSpiFactory = sSpiFactory;
  }

  public Map<String, String[]> getDomainTable() {
    // The stored map is returned as it is, so changes a caller makes to it affect this bean.
    return _hDomainTable;
  }

  public void setDomainTable(Map<String, String[]> hDomainTable) {
    _hDomainTable = hDomainTable;
  }

  public Map<String, String[]> getProviderTable() {
    return _hProviderTable;
  }

  public void setProviderTable(Map<String, String[]> hProviderTable) {
    _hProviderTable = hProviderTable;
  }

  /**
   * Returns the provider table in the form of an object array. This
   * is used for combo box setup.
   *
   * @return Object[] names of providers
   */
  public Object[] getProviderComboTable() {
    // The array is neither copied nor kept in sync with the provider table; whoever fills the bean
    // has to set both.
    return _oaProviderComboTable;
  }

  public void setProviderComboTable(Object[] oaProviderComboTable) {
    _oaProviderComboTable = oaProviderComboTable;
  }

  public String getLogLevel() {
    return mLogLevel;
  }

  public void setLogLevel(String sLogLevel) {
      mLogLevel = sLogLevel;
  }

}
