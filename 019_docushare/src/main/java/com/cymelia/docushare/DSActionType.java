/*
 * Numbers the four action kinds 1 to 4, with MIN_ACTION and MAX_ACTION bounding that range for
 * checks.
 */
package com.cymelia.docushare;

public final class DSActionType
{
  public static final int READ_ACTION   = 1;
  public static final int EDIT_ACTION   = 2;
  public static final int CREATE_ACTION = 3;
  public static final int DELETE_ACTION = 4;
  public static final int MIN_ACTION    = READ_ACTION;
  public static final int MAX_ACTION    = DELETE_ACTION;
}
