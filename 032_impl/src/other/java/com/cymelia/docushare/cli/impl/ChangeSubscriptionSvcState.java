/*
 * Command-line tool that sets the state of the subscription service to enable, pause or remove.
 * main checks the single argument, and the constructor then sets up a server, a session and a
 * subscription ops interface. run then writes the "enableSubscriptions" server property and, for
 * remove, waits for the service to stop before destroying its queue. run depends on both the
 * session and the ops interface that the constructor stores in fields.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.subscription.DSSubscriptionSvcOps;

/**
 * This class gives the possibility to enable, pause or remove the subscription service.
 *
 */
public class ChangeSubscriptionSvcState {

    /**
     * These fields are filled only by the constructor and stay null until then; run dereferences
     * dssession and ops without null checks.
     */
    DSServer server = null;
    DSSession dssession = null;
    DSSubscriptionSvcOps ops = null;

    /**
     * Any exception in either setup stage prints a message and ends the process with status -1, so
     * run is reached only after both stages have returned.
     */
    public ChangeSubscriptionSvcState () {
        System.out.println("About to try to connect to the server");
        try {
            /* Initialize the server. Connect to it then create a session */
            String _sXMLConfig = DSUtil.getConfigLocation("com.cymelia.docushare.monitor.config", "Monitor.xml");
            // This call runs for its effect before the connection lookups below; its return value
            // is discarded.
            MonitorConfig.getConfig(_sXMLConfig);
            // Get the docushare server interface and connect to it.
            String rmiName = DSConnect.lookup("DSServer", 1);
            server = new DSFactorySpiImpl().createServer(rmiName);
            // Establish a session to the DocuShare system
            DSService dssvc = (DSService)DSConnect.connect("DSServer", 1);
            DSCredential credential = dssvc.getCredential("123");
            dssession = server.createSession(credential);
        }
        catch (Exception e) {
            System.out.println("Caught this Exception trying to create the server: " + e.getClass().getName() +
                " with this message: " +e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
        // This step has its own try block so that the printed message tells which setup stage
        // failed.
        try {
            ops = (DSSubscriptionSvcOps)DSConnect.connect("Subscription", 0);
        }
        catch (Exception e) {
            System.out.println("Caught this Exception trying to get an ops interface: " +
                e.getClass().getName() + " with this message: " +
                e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
    }

    private void run (String stateChange) {
        try {
            // Every value other than "enable" clears the property; since main admits only enable,
            // pause or remove, "pause" does nothing beyond that.
            if (stateChange.equalsIgnoreCase("enable")) {
                // turn notification back on
                dssession.setServerProperty("enableSubscriptions", Boolean.TRUE);
            }
            else {
                dssession.setServerProperty("enableSubscriptions", Boolean.FALSE);
                // For "remove", the property is cleared first. The loop then polls isServiceActive
                // every 2 seconds with no upper bound, and an interrupt is ignored, so polling
                // simply continues.
                if (stateChange.equalsIgnoreCase("remove")) {
                    // now wait until subscription thread stops, then destroy the event queue
                    while (ops.isServiceActive()) {
                        System.out.println("... waiting for subscription service to finish shutting down");
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {}
                    }
                    // A failure here is printed, and execution still goes on to the status line
                    // below.
                    try {
                        ops.destroyQueue();
                        System.out.println("Destroyed the subscription queue");
                    }
                    catch (Exception e2) {
                        System.out.println("Could not destroy queue because of this Exception: " +
                            e2.getClass().getName() + " with this message: " + e2.getMessage());
                        e2.printStackTrace();
                    }
                }
            }

            // The status is read back from the server rather than taken from the request. For
            // example, "remove" prints "disabled, queue and events removed". The cast requires the
            // property value to be a Boolean.
            System.out.println("Subscription service state is now "
                               + (((Boolean)dssession.getServerProperty("enableSubscriptions")).booleanValue()?"enabled"
                                  : "disabled")
                               + (stateChange.equalsIgnoreCase("remove")?", queue and events removed":""));
        }
        catch (Exception e) {
            System.out.println("Caught this Exception: " + e.getClass().getName() +
                " with this message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The process exits with status 0 here, including when the argument is missing or unknown.
     */
    public static void usage() {
        System.out.println("Usage: ChangeSubscriptionSvcState <state change {enable|pause|remove}>");
        System.out.println("    enable: set to enabled ");
        System.out.println("    pause:  set to disabled, processing stops, events continue to accrue");
        System.out.println("    remove: set to disabled, processing and queueing stops, all queued events dropped");
        System.exit(0);
    }

    public static void main(String args[]) {
        // check arguments
        if (args.length < 1) {
            // usage never returns, so args[0] below is not read from an empty array.
            usage();
        }
        String stateChange = args[0];
        if (!stateChange.equalsIgnoreCase("enable") &&
            !stateChange.equalsIgnoreCase("pause") &&
            !stateChange.equalsIgnoreCase("remove")){
            usage();
        }
        ChangeSubscriptionSvcState t = new ChangeSubscriptionSvcState();
        // run catches its own exceptions, so "Done." and exit status 0 follow whether or not the
        // change succeeded.
        t.run(stateChange);
        System.out.println("Done.");
        System.exit(0);
    }

}
