package com.cymelia.docushare.amber.jmx.commands;

import java.io.Serializable;

/**
 *  Has 2 properties, the classname, and the commands which belong to
 *  its property menu.
 *
 *
 */
public class ClassCommand implements Serializable
{
  private String mClassName;
  private Command[] mCommands;

  /**
   * Keeps the given array as is; getCommands returns that same array.
   */
  public ClassCommand(String className, Command[] commands)
  {
    this.mClassName = className;
    this.mCommands = commands;
  }

  public String getClassName()
  {
    return  mClassName;
  }

  public Command[] getCommands()
  {
    return  mCommands;
  }
}
