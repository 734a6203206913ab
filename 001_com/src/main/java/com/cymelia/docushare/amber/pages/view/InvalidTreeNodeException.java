/*
 * Checked exception carrying an optional message about a tree node.
 */
package com.cymelia.docushare.amber.pages.view;

class InvalidTreeNodeException extends Exception
{

  public InvalidTreeNodeException()
  {
  }


  public InvalidTreeNodeException(String s)
  {
    super(s);
  }
}
