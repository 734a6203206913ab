/*
 * Resets database indexes from the command line, but only when the monitor service cannot be
 * pinged, since a reachable monitor means the system is running. Options are parsed next: -h
 * prints usage, and -l names a log file that replaces stdout as the stream handed to
 * setupDatabase.resetIndexes. The log stream is closed afterwards, and the process exits with
 * status 0.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.jdbc.setupDatabase;
import com.cymelia.docushare.monitor.MonitorServiceControl;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RMISecurityManager;
import java.util.Date;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Command-line tool that resets the DocuShare database indexes.
 */
public class resetIndexes {

  private static void usage() {
    System.out.println("Usage: resetIndexes [-h] [-l <logfile full path>]");
    System.out.println("       -h (this message)");
    System.out.println("       -l Log file for output.  Default is stdout.");

    System.exit(0);
  }


  private static boolean docushareRunning() {
    boolean rc = false;
    // Installs an RMI security manager only when none is set, before the remote lookup of the
    // monitor service.
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new RMISecurityManager());
    }
    try {
      MonitorServiceControl monitor = (MonitorServiceControl)DSConnect.connect("monitor", ServiceLocator.OPS);
      //  any successful ping means the monitor is up
      monitor.pingMonitor("123");
      rc = true;
    }
    catch (Exception e) {
      // do nothing
    }
    // Any failure to connect or ping leaves rc false, so an unreachable monitor counts as not
    // running.
    return rc;
  }

  public static void main(String args[]) {

    //  First, be sure that docushare is not running
    if (docushareRunning() ) {
      System.out.println("\n\n    Docushare running .. no resetindexes allowed\n\n");
      return;
    }

    String cmdFile = null;
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("-")) {
        if (args[i].equalsIgnoreCase("-h")) usage();
        else {
          // Any option other than -h needs a following value that does not start with a dash; a
          // trailing "-l" or "-l -x" prints usage and exits.
          if (i+1 >= args.length || args[i+1].startsWith("-")) {
            System.out.println("Unrecognized command option: " + args[i] + " (empty)");
            usage();
          }

          if (args[i].equalsIgnoreCase("-l")) {
            // The pre-increment consumes the value so the loop skips it; a repeated -l keeps the
            // last path.
            cmdFile = args[++i];
          }
          else {
            System.out.println("Unrecognized command option: " + args[i]);
            usage();
          }
        }
      }
      else {
        System.out.println("Unrecognized command option: " + args[i]);
        usage();
      }
    }

    PrintStream outputStream = null;
    if (cmdFile == null) {
      outputStream = System.out;
    }
    else {
      try {
        // The false argument truncates an existing file; the true argument flushes the stream on
        // each println.
        outputStream = new PrintStream(new FileOutputStream(cmdFile, false), true);
        System.out.println("Sending message output to " + cmdFile);
      }
      catch(Exception e) {
        System.out.println("Can't setup logfile " + cmdFile + " because of this exception: " + e.getMessage());
      }
    }

    try {
      System.out.println("Beginning resetIndexes on " + new java.util.Date().toString());
      setupDatabase db = new setupDatabase();
      db.resetIndexes(outputStream);
    }
    catch(Exception e) {
      System.out.println("Failed because of this exception: ");
      e.printStackTrace();
    }
    finally {
      //  close out the printstream
      if (outputStream != null && outputStream != System.out) {
        try { outputStream.flush(); outputStream.close(); } catch(Exception e) {};
      }
    }

    System.out.println("Done.");
    System.exit(0);

  }   //  end of main()

} // resetIndexes
