/*
 * Holds the account-policy settings in the form the admin page displays them, filled by
 * AccountPoliciesPage either from submitted form values or from the stored DSServer, Common and
 * Amber configuration. Here 0 stands for "off" in the age-interval, inactive-timeout and
 * failed-try fields, while the stored configuration uses an enable flag or Integer.MAX_VALUE for
 * the same meaning.
 */
package com.cymelia.docushare.amber.pages.admin.server;

public class AccountPoliciesBean {

  /**
   * The three allowed values of changePasswordAtFirstLogin; the page's save path only ever writes
   * ON or OFF, while its display path copies whatever the server configuration holds.
   */
  public static final int FIRST_LOGIN_PASSWORD_CHANGE_ON = 1;

  public static final int FIRST_LOGIN_PASSWORD_CHANGE_OFF = 2;

  public static final int FIRST_LOGIN_PASSWORD_CHANGE_OPTIONAL = 3;    
  
  /**
   * Days of password aging as entered; 0 means aging is off, because the page enables aging on the
   * server exactly when this value is non-zero.
   */
  private int passwordAgeInterval = 0;
      
  /**
   * Starts at 1, and the page's display path also shows 1 when the stored minimum is 0, so the
   * form never offers a zero length.
   */
  private int minimumPasswordLength = 1;

  private boolean adminChangePasswordReset = false;

  private boolean mustContainAlpha = false;

  private boolean mustContainNumeric = false;

  private boolean mustContainPunctuation = false;

  /**
   * True unless the form's noNameIncludeChk box was ticked; the page inverts that checkbox into
   * this "may" flag.
   */
  private boolean mayUseUsernameVariants = true;

  private boolean mustContainMixedCase = false;

  /**
   * Inverse of the form's noReuseChk checkbox, in the same way as mayUseUsernameVariants.
   */
  private boolean mayReuseCurrentPassword = true;

  /**
   * 0 means no inactivity timeout; the page stores Integer.MAX_VALUE in the Common configuration
   * for that case and maps it back to 0 here.
   */
  private int timeIntervalForInactiveSessions = 0;

  private int changePasswordAtFirstLogin = FIRST_LOGIN_PASSWORD_CHANGE_OFF;

  private boolean enablePersistentLogin = false;

  private boolean enablePasswordLoginFailMax = false;

  /**
   * 0 whenever the failed-login limit is disabled, even though the server configuration then holds
   * Integer.MAX_VALUE.
   */
  private int failedLoginMaxTries = 0;

  public int getPasswordAgeInterval() {
    return passwordAgeInterval;
  }

  public void setPasswordAgeInterval(int v) {
    passwordAgeInterval = v;
  }

  public int getChangePasswordAtFirstLogin() {
      return changePasswordAtFirstLogin;
  }
  
  public void setChangePasswordAtFirstLogin(int v) {
    changePasswordAtFirstLogin = v;
  }

  public int getMinimumPasswordLength() {
    return minimumPasswordLength;
  }

    public boolean getEnablePersistentLogin() {
    return enablePersistentLogin;
  }

    public void setMinimumPasswordLength(int v) {
    minimumPasswordLength = v;
  }

  public boolean getAdminChangePasswordReset() {
    return adminChangePasswordReset;
  }

  public void setAdminChangePasswordReset(boolean v) {
    adminChangePasswordReset = v;
  }

  public boolean getMustContainAlpha() {
    return mustContainAlpha;
  }

  public void setMustContainAlpha(boolean v) {
    mustContainAlpha = v;
  }

  public boolean getMustContainNumeric() {
    return mustContainNumeric;
  }

  public void setMustContainNumeric(boolean v) {
    mustContainNumeric = v;
  }


  public boolean getMustContainPunctuation() {
    return mustContainPunctuation;
  }

  public void setMayUseUsernameVariants(boolean v) {
      mayUseUsernameVariants = v;
  }

  public boolean getMayUseUsernameVariants() {
      return mayUseUsernameVariants;
  } 

  public void setMustContainPunctuation(boolean v) {
    mustContainPunctuation = v;
  }

  public boolean getMustContainMixedCase() {
    return mustContainMixedCase;
  }

  public void setMustContainMixedCase(boolean v) {
    mustContainMixedCase = v;
  }

  public boolean getMayReuseCurrentPassword() {
    return mayReuseCurrentPassword;
  }

  public void setMayReuseCurrentPassword(boolean v) {
    mayReuseCurrentPassword = v;
  }

  public int getTimeIntervalForInactiveSessions() {
    return timeIntervalForInactiveSessions;
  }
  
  public void setTimeIntervalForInactiveSessions(int v) {
      timeIntervalForInactiveSessions = v;     
  }

  public void setEnablePersistentLogin(boolean v) {
    enablePersistentLogin = v;
  }

  public boolean getEnablePasswordLoginFailMax() {
    return enablePasswordLoginFailMax;
  }

  public void setEnablePasswordLoginFailMax(boolean v) {
    enablePasswordLoginFailMax = v;
  }

  public int getFailedLoginMaxTries() {
    return failedLoginMaxTries;
  }

  public void setFailedLoginMaxTries(int v) {
    failedLoginMaxTries = v;
  }

}
