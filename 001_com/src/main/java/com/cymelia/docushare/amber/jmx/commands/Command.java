/*
 * Holds a menu entry's label, command base and image, which the constructor sets once; there are
 * no setters.
 */
package com.cymelia.docushare.amber.jmx.commands;

import java.io.Serializable;

/**
 *  Command metadata for a menu entry. Holds the label, url, and image.
 *
 *
 */
public class Command implements Serializable
{
  private String mLabel;
  private String mCmdBase;
  private String mImage;

  public Command(String label, String cmdBase, String image)
  {
    this.mLabel = label;
    this.mCmdBase = cmdBase;
    this.mImage = image;
  }

  public String getLabel()
  {
    return mLabel;
  }

  public String getCmdBase()
  {
    return  mCmdBase;
  }

  public String getImage()
  {
    return  mImage;
  }

  /**
   * Builds a new array in the fixed order label, command base, image, so index 1 is always the
   * command base.
   */
  public String [] toStringArray()
  {
    String [] array = new String[3];
    array[0] = mLabel;
    array[1] = mCmdBase;
    array[2] = mImage;
    return array;
  }

}
