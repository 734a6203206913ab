/*
 * Holds one time slot in a day as start and end values plus an optional event, and derives from
 * them 10-minute slot counts, hours and an HTML table fragment. The hour accessors divide by 60
 * and END_TIME is 24*60, so start and end are treated as minutes since midnight. make_html builds
 * on start_hour, so both read the same stored start.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSEvent;

import java.util.Map;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

public class VDFDayEntryImpl extends VDFBaseProxyObject implements VDFDayEntry {

  private int start;
  private int end;
  private DSEvent event;
  /**
   * 1440, the number of minutes in a day.
   */
  public static final int END_TIME = 24*60;

  VDFDayEntryImpl(int start, int end, VDFSession session) {
    this(start, end, null, session);
  }
  
  VDFDayEntryImpl(int start, int end, DSEvent event, VDFSession session) {
    super(session);
    this.start = start;
    this.end = end;
    if (event != null) {
      this.event = event;
    }
  }

  public VDFEvent event() throws DSWebException, DSException {
    // Builds a new wrapper on each call, passing the stored event as it is, even when no event was
    // given.
    return new VDFEventImpl(event, session);
  }

  public int start() {
    if (start == 0) {
      return 0;
    } else {
      // Index of the 10-minute slot, e.g. start 90 gives 9; the zero branch gives the same result
      // as the division.
      return start / 10;
    }
  }
  
  public int end() {
    if (end == 0) {
      return 0;
    } else {
      return end / 10;
    }
  }
  
  public int span() throws VDFInvalidArgumentException {
    // Divides the difference rather than subtracting slot indexes, so start 65 and end 124 give 59
    // / 10 = 5, not 12 - 6 = 6.
    return (end - start) / 10;
  }
  
  public int start(Map argsmap) throws VDFInvalidArgumentException {
    int base = getBase(argsmap);
    // With the default base 2 this is start / 30, a half-hour index, e.g. 90 gives 3. A base of 0
    // or above 60 makes the divisor zero and throws ArithmeticException.
    return start / (60 / base);
  }
  
  private int getBase(Map argsmap) throws VDFInvalidArgumentException {
    Object value = argsmap.get("base");
    int base = 0;
    // A missing or empty "base" entry falls back to 2.
    if (value == null || value.equals("")) {
      base = 2;
    } else {
      try {
        base = Integer.parseInt(value.toString());
      } catch (NumberFormatException e) {
        // A base that is not an integer is reported with the argument name and its raw value.
        throw new VDFInvalidArgumentException("base", value);
      }
    }
    return base;
  }
  
  // Number of 10-minute slots left until the next full hour
  public int type() {
    if (start == 0) {
      return 0;
    }

    int val = start / 10;

    // Example: start 80 gives val 8, and 8 % 6 = 2, so this returns 4 slots up to minute 120. A
    // start exactly on the hour returns 0.
    if ((val % 6) == 0) {
      return 0;
    } else {
      return (6 - (val % 6));
    }

  }

  public int start_hour() {
    if (start == 0) {
      return 0;
    }

    // Integer division truncates, so 90 minutes gives hour 1.
    return (start / 60);
  }
  
  public int end_hour() {
    if (end == 0) {
      return 0;
    }

    return (end / 60);
  }

  
  public boolean is_event() {
    if (event == null) {
      return false;
    }
    return true;
  }
  
  public String make_html(Map argsmap) throws DSException {
    StringBuffer buf = new StringBuffer();
    Object value = argsmap.get("span");
    Object typeObj = argsmap.get("type");
    
    // "span" and "type" are both required; a missing entry throws NullPointerException, and a
    // non-numeric one throws NumberFormatException.
    int span = Integer.parseInt(value.toString());
    int type = Integer.parseInt(typeObj.toString());
    
    ConfigManager cfm = ConfigManager.getInstance();
    String urlBase = cfm.getDSConfig().getUrlAmberBase();
    int hour = start_hour();
    
    // Writes span - 1 rows. When i % 6 equals type, the hour is incremented first and then
    // labelled in a cell spanning 6 rows. Example: start 80 (hour 1) with type 4 labels hour 2 at
    // i = 4, which is minute 80 + 40 = 120.
    for (int i=1; i<span; i++) {
      buf.append("<tr>");
      if ((i % 6) == type) {
        hour++;
        buf.append("<td rowspan=\"6\" width=\"10%\" bgcolor=\"#ddddff\">");
        buf.append(hour);
        buf.append("</td>");
      }
      buf.append("<td width=\"2%\" bgcolor=\"#eeeeff\">");
      buf.append("<img border=\"0\" src=\"");
      buf.append(urlBase);
      buf.append("images/local/sp.gif\"/>");
      buf.append("</td></tr>");
    }
    return buf.toString();
  }

  public String toExternalForm() {
    return "[VDFDayEntry]";
  }
  
}
