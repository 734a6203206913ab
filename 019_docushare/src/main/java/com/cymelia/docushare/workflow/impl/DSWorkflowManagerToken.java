package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;

/**
 * This class controls access to the DSWorkflowManagerImpl constructor.  An
 * instance is returned to the caller if and only if the correct password
 * is presented, otherwise an exception is thrown.
 */
public final class DSWorkflowManagerToken {

  // singleton design
  private static DSWorkflowManagerToken mInstance = new DSWorkflowManagerToken();
  

  /**
   * Private constructor
   */
  private DSWorkflowManagerToken() {}

  /**
   * Single point of access.
   * @param password String indicating confirmation from the user
   * @return DSWorkflowManagerToken handle to the workflow manager token.
   * @throws DSException If an error occurs
   */
  public static final DSWorkflowManagerToken getInstance(String password) throws DSException {
    // A null password throws NullPointerException here, not DSException, because equals is called
    // on the argument.
    if (!password.equals("123")) {
      throw new DSException(DSException.INVALID_PASSWORD);
    }
    // Every successful call returns the same shared instance, created when the class loads.
    return mInstance;
  }
  
}
