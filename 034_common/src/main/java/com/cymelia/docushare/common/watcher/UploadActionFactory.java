/*
 * Builds the upload action by reflection, choosing a class name from the argument, then the
 * "docushare.watcher.action" system property, then DSDefaultUploadAction. The class needs a public
 * no-argument constructor. Any failure, including a class that does not extend
 * DSDefaultUploadAction, is printed and returns null.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSDefaultUploadAction;

public class UploadActionFactory
{
  public static final String defaultFactory = DSDefaultUploadAction.class.getName();

  public static DSDefaultUploadAction getUploadAction(String actionClassName)
  {
    try
    {
      if (actionClassName == null || actionClassName.length() <= 0)
      {
        String className = System.getProperty("docushare.watcher.action", defaultFactory);
        return (DSDefaultUploadAction)Class.forName(className).newInstance();
      }
      else
      {
        return (DSDefaultUploadAction)Class.forName(actionClassName).newInstance();
      }
    }
    catch (Throwable ex)
    {
      System.err.println("UploadActionFactory static Throwable ex: " + ex);
      return null;
    }
  }
}
