package com.cymelia.docushare.shadow.servlet;

/**
 * Used to extract user details such as the user handle
 * from a REST token.
 */
public interface TokenInterpreter
{
  /**
   * Takes the token itself, whereas getUserName takes a handle obtained from it.
   */
  String getUserHandle(String token);
  String getClientName(String token);
  String getUserName(String userHandle);
  void removeUserHandle(String token);
}
