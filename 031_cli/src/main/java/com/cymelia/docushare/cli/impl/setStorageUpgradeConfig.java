/*
 * Shows and optionally changes the content store's storage-upgrade settings: an enable flag and
 * daily start and stop times. main turns the command-line flags into values where -1 or null means
 * "not given". runTest fetches the config bean through an IConfigurable proxy, prints the old
 * values and applies only those given values that differ. It writes the bean back with setConfig
 * only if something changed, then prints the current values.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.impl.MonitorConfig;

import java.util.Calendar;
import com.cymelia.docushare.config.ServiceLocator;

/**
 *   Sets the config for the storage upgrader
 */

public class setStorageUpgradeConfig {
   
   
   /**
    * Each argument set to -1 or null is left unchanged. A failure while connecting or fetching the
    * config exits with -1, while later exceptions are only printed.
    */
   private void runTest(String enable, int hour, int minute, int endhour, int endminute) {
      
      ContentStorePropertyBeanXML config = null;
      IConfigurable proxy = null;
      
      try {
         // The Monitor.xml location is resolved through DSUtil, and its RMI port is put in the
         // system property before the proxy is connected.
         String portConfigFile = DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", "Monitor.xml");

         System.setProperty("com.cymelia.docushare.rmi.port", MonitorConfig.getConfig(portConfigFile).getRMIPortNumber());

         proxy = (IConfigurable)DSConnect.connect("ContentStore", ServiceLocator.CONFIG);
         // The bean is changed locally; nothing reaches the store until setConfig is called below.
         config = (ContentStorePropertyBeanXML)proxy.getConfig("123");
      }
      catch (Exception e) {
         System.out.println("Caught this Exception trying to accesss the config: " + e.getClass().getName() + " with this message: "
               + e.getMessage());
         e.printStackTrace();
         System.exit(-1);
      }
      
      try {
         
         // if any options were specified on the command line:
         if (enable != null || hour != -1 || minute != -1 || endhour != -1 || endminute != -1) {
            
            // Set by any of the setters below, so one setConfig call carries all changes.
            boolean updateConfig = false;
            
            System.out.println("Values before change:");
            System.out.println("Enable:       " + config.getEnableStorageUpgrade());
            System.out.println("Start Hour:   " + config.getStorageUpgradeStartHour());
            System.out.println("Start Minute: " + config.getStorageUpgradeStartMinute());
            System.out.println("End Hour:     " + config.getStorageUpgradeStopHour());
            System.out.println("End Minute:   " + config.getStorageUpgradeStopMinute());
            System.out.println("");
            
            
            // Set enable on/off
            if (enable != null && enable.equalsIgnoreCase("on") != config.getEnableStorageUpgrade()) {
               // The condition holds when the requested state differs from the current flag: "OFF"
               // while enabled compares false with true and sets the flag to false.
               config.setEnableStorageUpgrade(enable.equalsIgnoreCase("on"));
               updateConfig = true;
            }
            
            // set hour
            if (hour != -1 && hour != config.getStorageUpgradeStartHour()) {
               // Each schedule field is written only when it was given and differs from the stored
               // value.
               config.setStorageUpgradeStartHour(hour);
               updateConfig = true;
            }
            
            // set minute
            if (minute != -1 && minute != config.getStorageUpgradeStartMinute()) {
               config.setStorageUpgradeStartMinute(minute);
               updateConfig = true;
            }
            
            // set stop hour
            if (endhour != -1 && endhour != config.getStorageUpgradeStopHour()) {
               config.setStorageUpgradeStopHour(endhour);
               updateConfig = true;
            }
            
            //set stop minute
            if (endminute != -1 && endminute != config.getStorageUpgradeStopMinute()) {
               config.setStorageUpgradeStopMinute(endminute);
               updateConfig = true;
            }
            
            
            // update the config if needed:
            if (updateConfig) {
               System.out.println("Updating config...");
               // The whole modified bean is sent back in a single call.
               proxy.setConfig(config, "123");
            }
            else {
               System.out.println("No change needed");
            }
            
         }
         
         // These values are read from the local bean, so after an update they show what was sent,
         // not a fresh read from the store.
         System.out.println("");
         System.out.println("Current values:");
         System.out.println("Enable:       " + config.getEnableStorageUpgrade());
         System.out.println("Start Hour:   " + config.getStorageUpgradeStartHour());
         System.out.println("Start Minute: " + config.getStorageUpgradeStartMinute());
         System.out.println("End Hour:     " + config.getStorageUpgradeStopHour());
         System.out.println("End Minute:   " + config.getStorageUpgradeStopMinute());
      }
      catch (Exception e) {
         // No exit here, so main still exits with status 0 after such an error.
         System.out.println("Caught this exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
         e.printStackTrace();
      }

   }

   /**
    * Every call ends the process with -1, so argument parsing stops at the first problem.
    */
   private static void usage() {
      System.out.println("Usage: setStorageUpgradeConfig [-h] [<zero or more change options>]");
      System.out.println("       -h (this message)");
      System.out.println("       change options:");
      System.out.println("         -enable <on|off>       enables or disables the storage upgrader");
      System.out.println("         -starthour <hour>      (0-23) hour to begin upgrade each day");
      System.out.println("         -startminute <minute>  (0-59) minute of the hour to begin");
      System.out.println("         -endhour <hour>        (0-23) hour after which upgrade should end");
      System.out.println("         -endminute <minute>    (0-59) minute of the hour to end");
      System.out.println("       run now:");
      System.out.println("         -run (sets enable to on and start time to the current time)");
      System.exit(-1);
      
   }
   
   public static void main(String args[]) {
      
      int hour = -1;
      int minute = -1;
      int endhour = -1;
      int endminute = -1;
      String enable = null;
      
      for (int i = 0; i < args.length; i++) {
         // Value tokens are consumed by ++i, so only stray tokens without a leading "-" reach this
         // check.
         if (!args[i].startsWith("-")) {
            System.out.println("Unrecognized command option: " + args[i]);
            usage();
         }
         if (args[i].equalsIgnoreCase("-h")) {
            setStorageUpgradeConfig.usage();
         }
         else if (args[i].equalsIgnoreCase("-run")) {
            // -run turns the upgrader on and schedules its start three minutes from now; the end
            // time is not touched.
            Calendar now = Calendar.getInstance();
            long timeNow = System.currentTimeMillis();
            now.setTimeInMillis(timeNow);
            int h = now.get(Calendar.HOUR_OF_DAY);
            int m = now.get(Calendar.MINUTE);
            enable = "on";
            // At 14:50 the start becomes 14:53. At 14:58, 58+3 is 61, so the minute becomes 1 and
            // the hour 15. At 23:58 it wraps to hour 0, minute 1.
            if (m + 3 < 60) {
               minute = m + 3;
               hour = h;
            } else {
               minute = (m+3)%60;
               hour = h == 23 ? 0 : h+1;
            }
         }
         else {
            // This check runs before the option name is matched. An option with no following
            // value, or followed by another flag, exits here, and so does an unknown option in
            // last position.
            if (i+1 >= args.length || args[i+1].startsWith("-")) {
               System.out.println("Unrecognized command option: " + args[i] + " (empty)");
               setStorageUpgradeConfig.usage();
            }
            if (args[i].equalsIgnoreCase("-enable")) {
               // The pre-increment consumes the value token so the loop does not treat it as an
               // option.
               enable = args[++i];
               if (!enable.equalsIgnoreCase("on") && !enable.equalsIgnoreCase("off")) {
                  System.out.println("Unrecognized enable value: " + enable);
                  usage();
               }
            }
            else if (args[i].equalsIgnoreCase("-starthour")) {
               // A non-numeric value throws NumberFormatException, which is not caught; numbers
               // outside 0 to 23 go to usage.
               hour = new Integer(args[++i]).intValue();
               if (hour < 0 || hour > 23) {
                  System.out.println("Unrecognized starthour value: " + hour);
                  usage();
               }
            }
            else if (args[i].equalsIgnoreCase("-startminute")) {
               minute = new Integer(args[++i]).intValue();
               if (minute < 0 || minute > 59) {
                  System.out.println("Unrecognized startminute value: " + minute);
                  usage();
               }
            }
            else if (args[i].equalsIgnoreCase("-endhour")) {
               endhour = new Integer(args[++i]).intValue();
               if (endhour < 0 || endhour > 23) {
                  System.out.println("Unrecognized endhour value: " + endhour);
                  usage();
               }
            }
            else if (args[i].equalsIgnoreCase("-endminute")) {
               endminute = new Integer(args[++i]).intValue();
               if (endminute < 0 || endminute > 59) {
                  System.out.println("Unrecognized endminute value: " + endminute);
                  usage();
               }
            }
            else {
               System.out.println("Unrecognized command option: " + args[i]);
               setStorageUpgradeConfig.usage();
            }
         }
      }
      
      // If an option repeats, the later one wins; for example, -starthour 2 -starthour 5 gives 5,
      // and -run after -starthour overrides the hour.
      setStorageUpgradeConfig x = new setStorageUpgradeConfig();
      x.runTest(enable, hour, minute, endhour, endminute);
      // Reached after any runTest outcome other than a connection failure, including a printed
      // exception.
      System.exit(0);
   }
   
}
