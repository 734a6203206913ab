/*
 * Describes one pooled connection for diagnostic listings: who holds it, since when, its time
 * spent sleeping and a stack of caller comments. toElement renders this as an XML element. Only
 * the serial number decides equality.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import java.io.Serializable;
import java.util.Date;
import java.util.Stack;

import org.jdom.Element;

/**
 * data object for pool element listings
 */
public class PoolObject implements Serializable
{
  /**
   * The field is transient, so the connection is dropped when the object is serialized and only
   * the descriptive fields travel.
   */
  public transient DbCImpl theConnection = null;
  public String holder = "";
  public long startTime = 0;
  public long totalTimeSleepingMS = 0;
  public int serialNumber = -1;
  /**
   * A stack lets a pushed note hide the previous one until it is popped.
   */
  private Stack<String> commentStack = new Stack<String>();
  public boolean isAllocated;

  public PoolObject(DbCImpl theConnection, int mySerialNumber)
  {
    this.theConnection = theConnection;
    isAllocated = false;
    holder = "";
    startTime = 0;
    this.serialNumber = mySerialNumber;
  }

  public java.lang.String getComment()
  {
    if (commentStack.isEmpty())
    {
      return("(unknown caller)");
    }
    return(commentStack.peek());
  }

  public void pushComment(String newComment)
  {
    commentStack.push(newComment);
  }

  public void popComment()
  {
    // Stack.pop throws EmptyStackException when no comment has been pushed.
    commentStack.pop();
  }

  public void clearComment()
  {
    commentStack.clear();
  }

  public boolean hasComment()
  {
    return(!commentStack.isEmpty());
  }

  public org.jdom.Element toElement ()
  {
    Element root = new Element("PoolObject");
    root.addContent( new Element("isAllocated").addContent(isAllocated?"true":"false"));
    root.addContent( new Element("holder").addContent(holder));
    // A startTime of 0 shows as "empty". Any other value is read as epoch milliseconds and
    // formatted by Date.
    root.addContent( new Element("startTime").addContent(startTime==0?"empty":(new Date(startTime)).toString()));
    root.addContent( new Element("totalTimeSleepingMS").addContent(String.valueOf(totalTimeSleepingMS)));
    if (!commentStack.empty())
    { 
      root.addContent( new Element("comment").addContent(commentStack.peek()));
    }
    else
    {
      root.addContent( new Element("comment").addContent("(no comment)"));
    }
    root.addContent( new Element("serialNumber").addContent(String.valueOf(serialNumber)));

    return(root);
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof PoolObject)
    {
      PoolObject otherPoolObject = (PoolObject)other;
      return(otherPoolObject.serialNumber == this.serialNumber);
    }
    else
    {
      return(false);
    }
  }
}
