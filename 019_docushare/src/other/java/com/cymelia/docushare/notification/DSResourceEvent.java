/*
 * Describes a low-resource condition on a server as an event carrying a severity, a resource type,
 * a subject and a message, plus whether that text is HTML. getSeverity and parseType turn the
 * severity and type codes into names, which toString and the default subject and message use.
 */
package com.cymelia.docushare.notification;

import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.object.DSUser;

/**
 * This class encapsulates a low resource problem in the server.
 */
public class DSResourceEvent
  extends DSEventObj
{
  public static final String classname
    = "DSResourceEvent";

  // Severities
  public static final int GREEN  = 0x000001;
  /**
   * Severities are single-bit values compared with ==, so a combined value such as YELLOW|RED
   * (0xa) prints as UNKNOWN_SEV(a).
   */
  public static final int YELLOW = 0x000002;
  public static final int ORANGE = 0x000004;
  public static final int RED    = 0x000008;

  // Event Types
  public static final int DB_SPACE   = 0x8000001; // Database space.
  public static final int HARD_DISK  = 0x8000002; // Disk space.
  public static final int MEMORY     = 0x8000004; // Free memory.
  public static final int SWAP_SPACE = 0x8000008; // pagefile(.sys) space.

  public static final boolean HTML = true;
  public static final boolean TEXT = false;

  private int     _severity = RED;
  /**
   * Built during field initialisation, after the superclass constructor and before the constructor
   * body sets _severity, so the default text always starts with "RED : Low in "; setSeverity does
   * not rebuild it.
   */
  private String  _fmtMsg = getSeverity() + " : Low in " + parseType();
  private String  _fmtSubj = getSeverity() + " : Low in " + parseType();
  private boolean _html = false;

  public DSResourceEvent(DSServerID sid,
                         int        type,
                         int        sev,
                         boolean    htm,
                         String     fmtsubj,
                         String     fmtmsg)
  {
    super(sid, type, DSUser.admin_handle);
    // load values
    _severity = sev;

    // A null argument keeps the default text built above.
    if ( fmtmsg != null )
      _fmtMsg = fmtmsg;

    if ( fmtsubj != null )
      _fmtSubj = fmtsubj;

    _html = htm;
  }

  public DSResourceEvent(DSServerID sid, String fmtsubj, String fmtmsg)
  {
    // Defaults to HARD_DISK, RED and plain text.
    this(sid, DSResourceEvent.HARD_DISK,
         RED, TEXT, fmtsubj, fmtmsg);
  }


  protected String parseType()
  {
    if ( type == DSResourceEvent.HARD_DISK )
      return "HARD_DISK";
    else if ( type == DSResourceEvent.DB_SPACE )
      return "DATABASE_SPACE";
    else if ( type == DSResourceEvent.MEMORY )
      return "MEMORY";
    else if ( type == DSResourceEvent.SWAP_SPACE )
      return "SWAP_SPACE";
    
    // Any other code is shown in hex, e.g. 0x10 gives UNKNOWN_TYPE<10>.
    return "UNKNOWN_TYPE<" + Integer.toHexString(type) + ">";
  }

  public void setSeverity(int sev)
  {
    _severity = sev;
  }

  public void setHtml(boolean h)
  {
    _html = h;
  }

  public boolean getHtml()
  {
    return _html;
  }

  public String getSeverity()
  {
    if ( _severity == RED )
      return "RED";
    else if ( _severity == GREEN )
      return "GREEN";
    else if ( _severity == YELLOW )
      return "YELLOW";
    else if ( _severity == ORANGE )
      return "ORANGE";

    return "UNKNOWN_SEV(" + Integer.toHexString(_severity) + ")";
  }

  public String getMessage()
  {
    return _fmtMsg;
  }

  public String getSubject()
  {
    return _fmtSubj;
  }


  public String toString()
  {
    return getClass().getName() + "[severity=" + getSeverity()
      + ": type=" + parseType()
      + ", subj=" + _fmtSubj
      + ", msg=" + _fmtMsg
      + ", in " + ( _html ? "HTML" : "TEXT" )
      + ", timestamp=" + parseTime(timestamp)
      + ", server=" + getServerID() + "]";
  }

};
