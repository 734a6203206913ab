/*
 * Command-line tool that sets the server property enableSubscriptions according to one argument:
 * enable, pause or remove. main checks the argument before anything connects, then the constructor
 * opens a session and obtains the subscription ops interface, and run uses both to change and
 * report the state. For remove, run waits until the ops interface reports the service inactive and
 * then destroys its queue. Any failure while connecting ends the JVM with status -1.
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
import com.cymelia.docushare.config.ServiceLocator;

/**
 *  Allow the use to easily change subscription service state
 */
public class ChangeSubscriptionSvcState {
    /**
     * Set only by the constructor; run relies on dssession and ops being non-null, which holds
     * because every constructor failure exits the JVM.
     */
    DSServer            server                = null;
    DSSession           dssession             = null;
	DSSubscriptionSvcOps ops                  = null;
	
	
	public ChangeSubscriptionSvcState() {
        System.out.println("About to try to connect to the server");
        try {
            // get the server object
            String _sXMLConfig =
                DSUtil.getConfigLocation(
                    "com.cymelia.docushare.monitor.config",
                    "Monitor.xml");
            // Configuration is loaded before the server lookup and connect calls below; its return
            // value is not kept.
            MonitorConfig.getConfig(_sXMLConfig);
            String rmiName = DSConnect.lookup("DSServer", ServiceLocator.DSSERVICE);
            server = new DSFactorySpiImpl().createServer(rmiName);
            DSService dssvc =
                (DSService) DSConnect.connect("DSServer", ServiceLocator.DSSERVICE);
            // create a session
            DSCredential credential = dssvc.getCredential("123");
            // The session is built from a credential issued by the connected service, and every
            // property read or write in run goes through it.
            dssession = server.createSession(credential);
        } catch (Exception e) {
            System.out.println(
                "Caught this Exception trying to create the server: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }

        try {
	        // Kept in its own try so the printed message tells a failed ops lookup apart from a
	        // failed server connection.
	        ops = (DSSubscriptionSvcOps) DSConnect.connect("Subscription", ServiceLocator.OPS);
		} catch (Exception e) {
              System.out.println("Caught this Exception trying to get an ops interface: "
                    + e.getClass().getName()
                    + " with this message: "
                   + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }	        
    }

	private void run(String stateChange) {
		/*
		 * set config value
		 */
		try {
			// Comparison ignores case, so "ENABLE" also enables; pause and remove both fall into
			// the else branch, and only remove does more than disable.
			if (stateChange.equalsIgnoreCase("enable")) {
				dssession.setServerProperty("enableSubscriptions", Boolean.TRUE);
			} else {
	            dssession.setServerProperty("enableSubscriptions", Boolean.FALSE);
	            
	            if (stateChange.equalsIgnoreCase("remove")) {
		            // Polls every 2 seconds with no time limit; an interrupt is swallowed and the
		            // loop keeps waiting, so the queue is never destroyed while the service still
		            // reports active.
		            while(ops.isServiceActive()) {
		                System.out.println("... waiting for subscription service to finish shutting down");
		                try {
		                    Thread.sleep(2000);
		                } catch (InterruptedException intException) {
		                }
		            }
		            
		            // now blow away the queue
		            try {
		                // A failure here is printed but not rethrown, so the final status line is
		                // still printed.
		                ops.destroyQueue();
		                System.out.println("Destroyed the subscription queue");
		            } catch (Exception e2) {
		                System.out.println("Could not destroy queue because of this Exception: "
		                        + e2.getClass().getName()
		                        + " with this message: "
		                        + e2.getMessage());
		                e2.printStackTrace();
		            }
			    }
			}
			// The state is read back from the server rather than echoed from the argument; the
			// cast assumes the property comes back as a Boolean.
			System.out.println("Subscription service state is now " + 
				(((Boolean)dssession.getServerProperty("enableSubscriptions")).booleanValue() ? "enabled" : "disabled") +
				(stateChange.equalsIgnoreCase("remove") ? ", queue and events removed" : ""));
        } catch (Exception e) {
            System.out.println("Caught this Exception: "
                    + e.getClass().getName()
                    + " with this message: "
                    + e.getMessage());
            e.printStackTrace();
        }
        return;
    }
    
	

  

    public static void usage() {
           // Also reached for a missing or unknown argument, and always exits with status 0.
           System.out.println("Usage: ChangeSubscriptionSvcState <state change {enable|pause|remove}>");
           System.out.println("    enable: set to enabled ");
           System.out.println("    pause:  set to disabled, processing stops, events continue to accrue");
           System.out.println("    remove: set to disabled, processing and queueing stops, all queued events dropped");
           System.exit(0);
   }

   public static void main(String[] args) {
       if (args.length < 1) {
           usage();
       }
       
       // parse the stateChange
       String stateChange = args[0];
       	// Checked before the constructor runs, so an invalid argument never opens a connection.
       	if ((!stateChange.equalsIgnoreCase("enable")) &&
       		(!stateChange.equalsIgnoreCase("pause")) &&
       		(!stateChange.equalsIgnoreCase("remove"))) {
	           usage();
       }

		   ChangeSubscriptionSvcState t = new ChangeSubscriptionSvcState();
		   t.run(stateChange);
		   System.out.println("Done.");
		   System.exit(0);
  }
}
