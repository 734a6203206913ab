/*
 * Task states as a closed set of six shared instances, values 0 through 5. Instances compare by
 * their int value and map back to a text key.
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;

public class DSTaskState
  implements Serializable
{
  public static final int READY_VALUE = 0;
  public static final int ACTIVE_VALUE = 1;
  public static final int DONE_VALUE = 2;
  public static final int ABORT_VALUE = 3;
  public static final int PASSIVE_VALUE = 4;
  public static final int UNKNOWN_VALUE = 5;
  public static final DSTaskState READY = new DSTaskState(READY_VALUE);
  public static final DSTaskState ACTIVE = new DSTaskState(ACTIVE_VALUE);
  public static final DSTaskState DONE = new DSTaskState(DONE_VALUE);
  public static final DSTaskState ABORT = new DSTaskState(ABORT_VALUE);
  public static final DSTaskState PASSIVE = new DSTaskState(PASSIVE_VALUE);
  public static final DSTaskState UNKNOWN = new DSTaskState(UNKNOWN_VALUE);
  /**
   * The -1 is always overwritten by the constructor, so no instance keeps it.
   */
  private int mState = -1;
  
  /**
   * The constructor is private, so code outside can only use the six constants. Deserialization
   * still yields distinct objects, which is why equals, not ==, is the reliable test.
   */
  private DSTaskState(int state)
  {
    this.mState = state;
  }
  
  public int getValue()
  {
    return this.mState;
  }
  
  /**
   * UNKNOWN_VALUE 5 has no case and reaches the default, which also returns "UNKNOWN".
   */
  public String getTextKey()
  {
    switch (this.mState)
    {
    case DONE_VALUE: 
      return "DONE";
    case READY_VALUE: 
      return "READY";
    case ACTIVE_VALUE: 
      return "ACTIVE";
    case ABORT_VALUE: 
      return "ABORT";
    case PASSIVE_VALUE: 
      return "PASSIVE";
    }
    return "UNKNOWN";
  }
  
  /**
   * Equality is by value only; hashCode matches it.
   */
  public boolean equals(Object obj)
  {
    // instanceof is false for null, so equals(null) returns false.
    if ((obj instanceof DSTaskState))
    {
      DSTaskState s = (DSTaskState)obj;
      return s.getValue() == this.mState;
    }
    return false;
  }
  
  public int hashCode()
  {
    return this.mState;
  }
}
