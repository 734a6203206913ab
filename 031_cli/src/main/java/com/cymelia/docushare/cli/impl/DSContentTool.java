/*
 * Command-line tool that inspects and manages the deferred events carrying the two detail names
 * held in details. The constructor opens a server session and takes that session's deferred event
 * receiver. main then passes its single argument to run, which picks one action: count the
 * matching events, list their handles page by page, delete them, or reset the receiver's
 * next-event position. Help is printed for a wrong argument count or a help word, and any other
 * word is reported as unsupported.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.event.DSDeferredEventReceiver;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import com.cymelia.docushare.config.ServiceLocator;

public class DSContentTool {

  private DSSession session;
  private String command = null;
  private DSDeferredEventReceiver rcvr = null;
  /**
   * Page size for list: each request asks the receiver for at most this many handles, and a
   * shorter page ends the listing.
   */
  private static final int countperpage = 100;
  private static final String COUNT = "count";
  private static final String LIST  = "list";
  private static final String CLEAR = "clear";
  private static final String RESET = "reset";
  /**
   * Detail names that every command filters on; run copies both into the Vector it passes to the
   * receiver.
   */
  private final static String[] details = new String[] {
            "com.cymelia.docushare.contentindex",
            "com.cymelia.docushare.contentindex.addversion"
  };


  private static Logger cat = Logger.getLogger(DSContentTool.class);

  /**
   * A session failure surfaces here as DSException, before run is reached.
   */
  public DSContentTool() throws DSException {
    this.session = getSession();
    this.rcvr = session.getDeferredEventReceiver();
  }

  private DSSession getSession () throws DSException {
    DSSession s = null;
    try {
      DSFactorySpiImpl factory = new DSFactorySpiImpl();
      // Looks up the server and the service through DSConnect, takes a credential from the
      // service, and opens a session under the name ContentIndexServer.
      s = factory.createServer(DSConnect.lookup("DSServer", ServiceLocator.OPS))
                 .createSession(((DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE)).getCredential("123"),
                                "ContentIndexServer");
      if (s == null) {
        System.out.println("Cannot get session.");
        // This exception is thrown inside the try, so the catch below rethrows it as
        // CAUGHT_EXCEPTION with the same message.
        throw new DSException(DSException.CANNOT_GET_SESSION, "Cannot get session.");
      }
    } catch (Exception ex) {
      System.out.println("getSession: Caught exception: " + ex.getMessage());
      throw new DSException(DSException.CAUGHT_EXCEPTION, ex.getMessage());
    }
    return s;
  }

  private void run (String command) throws Exception {
      Vector types = new Vector(2);
      types.addElement(details[0]);
      types.addElement(details[1]);
      // Command words are matched exactly and case-sensitively, so a word such as COUNT falls
      // through to the unsupported message.
      if(command.equals("-h") || command.equals("-help") ||
         command.equals("help") || command.equals("h"))
         printHelp();
      else if(command.equals(COUNT)) {
         int i = rcvr.getDetailCount(types);
         System.out.println(" count = " + i);
      }
      else if(command.equals(CLEAR)) {
        rcvr.deleteEventsByDetail(types);
      }
      else if(command.equals(LIST)) {
        // Paging cursor: it starts at 0 and is replaced by the key returned with each page, so the
        // next request continues from there.
        long now = 0;
        try {
          int count, i;
          BufferedReader buff = new BufferedReader(new InputStreamReader(System.in));
          while (true) {
            Map m = rcvr.getDeferredEventDetailHandles(types, now, countperpage);
            if (m == null || m.size() == 0) {
              break;
            }
            // Only the first key of the map is read; it is both the next cursor and the key of
            // this page's handle list.
            Long tmp = (Long)m.keySet().toArray()[0];
            now = tmp.longValue();
            ArrayList lh = (ArrayList)m.get(tmp);
            if ((lh == null) || (lh.size() == 0)) {
              break;
            }
            // count keeps the page size because lh is cleared below, and that size decides whether
            // another page follows.
            for (count = lh.size(), i=0; i < lh.size(); i++) {
              DSHandle dsh = (DSHandle) lh.get(i);
              System.out.println(" " + dsh.toString());
            }
            lh.clear();
            m.clear();
            // Example: 100 handles means the page was full, so the user is prompted; 37 means this
            // was the last page and the loop ends.
            if (count < countperpage) {
              break;
            }
            System.out.println("Hit return for more: ");
            // Blocks until a line is read from standard input; the text itself is ignored.
            buff.readLine();
          }
        } catch (Exception ex) {
          System.out.println("List error: " + ex.getMessage());
          throw ex;
        }
      }
      else if(command.equals(RESET)) {
         rcvr.resetNextDeferredEvent();
      }
      else
        System.out.println(" Unsupported command, " + command);
  }

  private static void printHelp () {
    System.out.println("Usage: dscontent <command>");
    System.out.println("Commands: = {count, list, clear, reset}");
    System.out.println("  count\t- prints the number of handles in the contentIndex list.");
    System.out.println("  list\t- prints the handles in the contentIndex list.");
    System.out.println("  clear\t- clears the contents of the contentIndex list.");
    System.out.println("  reset\t- resets the pointer to the beginning of contentIndex list.");
  }

  public static void main(String[] args) {
    if(args.length != 1) {
      printHelp();
      System.exit(0);
    }

    try {
      DSContentTool ct = new DSContentTool();

      ct.run(args[0]);
      System.out.println(" ");
      System.out.println("Done.");
    }
    catch(Exception e) {
      System.out.println("Exception: " + e);
      e.printStackTrace();
    }

    // Also reached after an exception, so the process ends with status 0 whether or not run
    // succeeded.
    System.exit(0);
  }
}
