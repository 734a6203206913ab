/*
 * Callbacks fired by the Clear, OK and Close buttons of UserAndGroupDialog.
 */
package com.cymelia.docushare.workflow.drala.studio;

public interface UserAndGroupDialogListener
{
  public void clearButtonPressed();
  public void okButtonPressed();
  public void closeButtonPressed();
}
