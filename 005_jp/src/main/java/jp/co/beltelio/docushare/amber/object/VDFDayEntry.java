/*
 * Declares what a single time slot in a day view exposes: start, end and span in slot units, the
 * hours it starts and ends in, the slot's type, any attached event, and an HTML rendering driven
 * by an argument map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

public interface VDFDayEntry extends VDFProxyObject {

  VDFEvent event() throws DSWebException, DSException;
  int start();
  int end();
  int span() throws VDFInvalidArgumentException;
  int start(Map argsmap) throws VDFInvalidArgumentException;
  int type();
  int start_hour();
  int end_hour();
  boolean is_event();
  String make_html(Map argsmap) throws DSException;

}
