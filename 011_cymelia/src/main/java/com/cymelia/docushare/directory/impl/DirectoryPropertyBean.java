package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.config.LoggingSetter;
import com.cymelia.docushare.directory.DirectoryException;

import java.io.Serializable;

/**
 * A class to contain both commonly-used and implementation specific
 * directory properties.
 *
 */
public class DirectoryPropertyBean implements LoggingSetter, Serializable {

  private DirectoryPropertyBeanCommon _dpbCommon = null;
  private DirectoryPropertyBeanLDAP   _dpbLdap   = null;
  /**
   * The flags only ever go from false to true; they let callers tell which of the two beans were
   * replaced through the setters.
   */
  private boolean _bCommonUpdated = false;
  private boolean _bLdapUpdated   = false;

  /**
   * Constructor for a new instance of DirectoryPropertyBean.
   */
  public DirectoryPropertyBean()
    throws DirectoryException {
    _dpbCommon = new DirectoryPropertyBeanCommon();
    _dpbLdap   = new DirectoryPropertyBeanLDAP();
  }

  /**
   * Constructor for a new instance of DirectoryPropertyBean.
   * 
   * @param dpbc a reference to a DirectoryPropertyBeanCommon bean
   * @param dpbl a reference to a DirectoryPropertyBeanLDAP bean
   *
   */
  public DirectoryPropertyBean(DirectoryPropertyBeanCommon dpbc,
                               DirectoryPropertyBeanLDAP dpbl)
    throws DirectoryException {
    // Both parts are required here, so the getters never return null after this constructor; the
    // setters, however, accept null.
    if (dpbc == null || dpbl == null) {
      throw new DirectoryException(
          8,
          "Invalid arguments");
    }
    _dpbCommon = dpbc;
    _dpbLdap   = dpbl;
  }

  /**
   * Get the directory bean common variables
   * 
   * @return the directory bean common variables
   */
  public DirectoryPropertyBeanCommon getPropertyBeanCommon() {
    return _dpbCommon;
  }

  /**
   * Set the directory bean common variables. Sets a flag indicating common
   * has been updated
   * 
   * @param dpbCommon a reference to a DirectoryPropertyBeanCommon bean
   * 
   */
  public void setPropertyBeanCommon(DirectoryPropertyBeanCommon dpbCommon) {
    _dpbCommon = dpbCommon;
    _bCommonUpdated = true;
  }

  /**
   * Get the directory bean variables for the LDAP service
   * 
   * @return the directory bean LDAP variables
   */
  public DirectoryPropertyBeanLDAP getPropertyBeanLdap() {
    return _dpbLdap;
  }

  /**
   * Set the directory bean variables for the LDAP service. Sets a flag 
   * indicating ldap has been updated.
   * 
   * @param dpbLdap a reference to a DirectoryPropertyBeanLDAP bean
   */
  public void setPropertyBeanLdap(DirectoryPropertyBeanLDAP dpbLdap) {
    _dpbLdap = dpbLdap;
    _bLdapUpdated = true;
  }

  /**
   * Indicates whether common variables have been updated.
   *
   * @return true if common bean has been updated, false otherwise
   */
  public boolean isCommonUpdated() {
    return _bCommonUpdated;
  }

  /**
   * Indicates whether ldap variables have been updated.
   *
   * @return true if ldap bean has been updated, false otherwise
   */
  public boolean isLdapUpdated() {
    return _bLdapUpdated;
  }

  public String getLogLevel() {
    // Log level is kept in the common bean; a null common bean set through the setter makes this
    // throw NullPointerException.
    return getPropertyBeanCommon().getLogLevel();
  }

    /**
     * Sets the log level of the bean
     */
  public void setLogLevel(String sLogLevel) {
      DirectoryPropertyBeanCommon bean = getPropertyBeanCommon();
      bean.setLogLevel(sLogLevel);
      // The same bean is set back so that the common-updated flag is raised and the log-level
      // change gets persisted.
      setPropertyBeanCommon(bean);
  }


}
