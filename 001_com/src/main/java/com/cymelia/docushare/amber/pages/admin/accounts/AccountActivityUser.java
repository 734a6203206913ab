package com.cymelia.docushare.amber.pages.admin.accounts;

import java.util.Date;

/**
 * Struct to hold the info about a user necessary to sort users into
 * an order based on the last login date.
 * 
 */
public class AccountActivityUser {

  /**
   * mDateString is the text shown on the page, while mLastLogin is the raw date used for sorting
   * and may be null.
   */
  public String mHandle, mName, mDateString;
  public java.util.Date mLastLogin;

  public AccountActivityUser(String aHandle, Date aLastLogin, String aName, String aDateString) {
    mHandle = aHandle;
    mLastLogin = aLastLogin;
    mName = aName;
    mDateString = aDateString;
  }

  public String getLastLogin() {
    return mDateString;
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof AccountActivityUser) {
      AccountActivityUser accountActivityUser = (AccountActivityUser) obj;
      return mHandle.equals(accountActivityUser.mHandle);
    } else {
      return false;
    }
  }

}
