/*
 * Task filters as bit flags: each single state has its own power of two, and ALL combines them.
 * The shared instances wrap those constants, but the public constructor accepts any int, including
 * combinations.
 */
package com.cymelia.docushare.workflow;

public class DSTaskFilter
{
  private int value;
  public static final int READY_VALUE = 1;
  public static final int ACTIVE_VALUE = 2;
  public static final int DONE_VALUE = 4;
  public static final int ABORT_VALUE = 8;
  public static final int PASSIVE_VALUE = 16;
  /**
   * 31 is 1+2+4+8+16, every flag set at once.
   */
  public static final int ALL_VALUE = 31;
  public static final DSTaskFilter READY = new DSTaskFilter(READY_VALUE);
  public static final DSTaskFilter ACTIVE = new DSTaskFilter(ACTIVE_VALUE);
  public static final DSTaskFilter DONE = new DSTaskFilter(DONE_VALUE);
  public static final DSTaskFilter ABORT = new DSTaskFilter(ABORT_VALUE);
  public static final DSTaskFilter PASSIVE = new DSTaskFilter(PASSIVE_VALUE);
  public static final DSTaskFilter ALL = new DSTaskFilter(ALL_VALUE);
  
  public DSTaskFilter(int aValue)
  {
    this.value = aValue;
  }
  
  /**
   * Only the five single flags and 31 have names. A combined value such as READY|DONE = 1+4 = 5,
   * or 0, falls through to "UNKNOWN".
   */
  public static String getTextValue(int filterState)
  {
    switch (filterState)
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
    case ALL_VALUE: 
      return "ALL";
    }
    return "UNKNOWN";
  }
  
  public int getValue()
  {
    return this.value;
  }
}
