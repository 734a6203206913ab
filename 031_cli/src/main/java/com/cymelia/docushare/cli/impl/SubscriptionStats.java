/*
 * Console tool that prints the subscription service's statistics, either once or repeatedly at a
 * fixed interval. main parses the -s option, and the constructor connects to the DSServer and to
 * the subscription operations service. run then fetches a DSSubscriptionStats object on each pass
 * and prints its counters, averages, highest and lowest times, and the daily and weekly
 * scheduled-task figures. A connection failure in the constructor ends the process with status -1,
 * while a failure during sampling only ends run, and main then exits with status 0.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.impl.MonitorConfig;
import com.cymelia.docushare.subscription.DSSubscriptionStats;
import com.cymelia.docushare.subscription.DSSubscriptionSvcOps;

import java.io.File;
import java.util.Date;
import com.cymelia.docushare.config.ServiceLocator;

public class SubscriptionStats {

	/**
	 * Used only to print the connected host.
	 */
	DSServer server = null;
	/**
	 * Source of every stats object; set by the constructor and read on each pass of run.
	 */
	DSSubscriptionSvcOps ops = null;
	
	public SubscriptionStats() {
		try {
		
			// The path is resolved against the working directory, so ../config/Monitor.xml must
			// exist relative to where the tool is started.
			MonitorConfig mconfig = MonitorConfig.getConfig(".." + File.separator + "config" + 
				File.separator + "Monitor.xml");
			String port = mconfig.getRMIPortNumber();
			// The RMI port read from Monitor.xml is set as a system property before the DSServer
			// lookup and the subscription connect that follow.
			System.setProperty("com.cymelia.docushare.rmi.port", port);
		
			String sname = DSConnect.lookup("DSServer", ServiceLocator.DSSERVICE);
			DSFactorySpiImpl factory = new DSFactorySpiImpl();
			server = factory.createServer(sname);
			System.out.println("Connected to " + server.getHost());
		}
		catch(Exception e) {
			System.out.println("Caught this Exception trying to create the server: " +
				e.getClass().getName() + " with this message: " + e.getMessage());
			e.printStackTrace();
			// Any failure in reading the config, looking up or creating the server ends the
			// process before the subscription connection is tried.
			System.exit(-1);
		}
		try {
			ops = (DSSubscriptionSvcOps) DSConnect.connect("Subscription", ServiceLocator.OPS);
		}
		catch(Exception e) {
			System.out.println("Caught this Exception trying to create the server: " +
				e.getClass().getName() + " with this message: " + e.getMessage());
			e.printStackTrace();
			// Exiting here means run is never reached with ops unset.
			System.exit(-1);
		}
		
	}
	
	/**
	 * A sampleRate of zero or less prints one report; a positive value repeats the report every
	 * sampleRate seconds until an exception ends the loop.
	 */
	private void run(int sampleRate) {
		try {
			boolean sample = false;
			if (sampleRate > 0) {
				sample = true;
			}
			
			do {
			
				// Each pass asks ops for a new stats object, and every line of that report reads
				// from it.
				DSSubscriptionStats stats = ops.getSubscriptionStats();

				System.out.println("Is Active (enabled and licensed):   " + stats.isActive());
				System.out.println("Config change since start:          " + stats.configChangeSinceStart());
				System.out.println("Listener config change since start: " + stats.listenerConfigChangeSinceStart());
				Throwable t = stats.lastException();
				if (t == null) {
					System.out.println("Last exception:                     empty");
				}
				else {
					System.out.println("Last exception:                     " + t);
					System.out.println("Last exception time:                " + stats.lastExceptionTime());
				}
				System.out.println("");
				System.out.println("Batches received:       " + stats.batchesReceived());
				System.out.println("Batches committed:      " + stats.batchesCommitted());
				System.out.println("Run loop active:        " + stats.runLoopRunning());
				System.out.println("Queue active:           " + stats.queueActive());
				Date date = stats.lastEventLookup();
				System.out.println("Last event lookup:      " + ((date == null) ? "empty" : date.toString()));
				System.out.println("Processing events now:  " + stats.processingEvents());
				System.out.println("");
				System.out.println("Processing delay avg: " + stats.processingStartDelayAverage());
				// The highest and lowest arrays are printed as space-separated values in array
				// order; an empty array prints only its label.
				long[] arr = stats.processingStartDelayMax();
				String delays = "  highest delays:";
				for (int idx =0; idx < arr.length; idx++) {
					delays += " " + arr[idx];
				}
				System.out.println(delays);
				arr = stats.processingStartDelayMin();
				delays = "  lowest delays: ";
				for (int idx =0; idx < arr.length; idx++) {
					delays += " " + arr[idx];
				}
				System.out.println(delays);
				System.out.println("Event batch avg: " + stats.eventBatchProcessingAverage());
				arr = stats.eventBatchProcessingMax();
				String batches = "  highest batch times:";
				for (int idx =0; idx < arr.length; idx++) {
					batches += " " + arr[idx];
				}
				System.out.println(batches);
				arr = stats.eventBatchProcessingMin();
				batches = "  lowest batch times: ";
				for (int idx =0; idx < arr.length; idx++) {
					batches += " " + arr[idx];
				}
				System.out.println(batches);
				System.out.println("");
				System.out.println("Content rule processing avg: " + stats.contentRuleProcessingAverage());
				System.out.println("Script processing avg: " + stats.scriptProcessingAverage());
				System.out.println("");
				System.out.println("Email immediate initiated: " + stats.emailImmediateSubsInitiated());
				System.out.println("Email immediate finished:  " + stats.emailImmediateSubsFinished());
				System.out.println("Scripts initiated: " + stats.scriptSubsInitiated());
				System.out.println("Scripts finished:  " + stats.scriptSubsFinished());
				System.out.println("ContentRules initiated:    " + stats.contentRuleSubsInitiated());
				System.out.println("ContentRules finished:     " + stats.contentRuleSubsFinished());
				System.out.println("ContentRule subs disabled: " + stats.contentRuleSubsDisabled());
				System.out.println("Daily subs forwarded:  " + stats.dailySubsForwarded());
				System.out.println("Weekly subs forwarded: " + stats.weeklySubsForwarded());
				System.out.println("");
				System.out.println("Email jobs queued:           " + stats.emailJobsQueued());
				System.out.println("Email jobs begun processing: " + stats.emailsBegunProcessing());
				System.out.println("Email jobs sent:             " + stats.emailsSent());
				System.out.println("Send failures:               " + stats.sendFailures());
				System.out.println("");
				// The daily and weekly blocks print the same fields, each chosen by passing the
				// schedule name to the per-schedule getters.
				System.out.println("Daily processing:  " + 
					(stats.scheduledTaskRunning("daily") ? "running" : "not currently running"));
				System.out.println("    Last ran: " + ((stats.scheduledLastRan("daily") == null) ? "has not run" : stats.scheduledLastRan("daily")));
				System.out.println("    Batches received:  " + stats.scheduledBatchesReceived("daily"));
				System.out.println("    Batches committed: " + stats.scheduledBatchesCommitted("daily"));
				System.out.println("    Event batch avg:   " + stats.scheduledEventBatchProcessingAverage("daily"));
				arr = stats.scheduledEventBatchProcessingMax("daily");
				batches = "       highest batch times:";
				for (int idx =0; idx < arr.length; idx++) {
					batches += " " + arr[idx];
				}
				System.out.println(batches);
				arr = stats.scheduledEventBatchProcessingMin("daily");
				batches = "       lowest batch times: ";
				for (int idx =0; idx < arr.length; idx++) {
					batches += " " + arr[idx];
				}
				System.out.println(batches);
				System.out.println("    ContentRules initiated: " + stats.scheduledContentRulesInitiated("daily"));
				System.out.println("    ContentRules finished:  " + stats.scheduledContentRulesFinished("daily"));
				System.out.println("    EmailSubs initiated: " + stats.scheduledEmailSubsInitiated("daily"));
				System.out.println("    EmailSubs finished:  " + stats.scheduledEmailSubsFinished("daily"));
				System.out.println("");
				System.out.println("Weekly processing: " + 
					(stats.scheduledTaskRunning("weekly") ? "running" : "not currently running"));
				System.out.println("    Last ran: " + ((stats.scheduledLastRan("weekly") == null) ? "has not run" : stats.scheduledLastRan("weekly")));
				System.out.println("    Batches received:  " + stats.scheduledBatchesReceived("weekly"));
				System.out.println("    Batches committed: " + stats.scheduledBatchesCommitted("weekly"));
				System.out.println("    Event batch avg:   " + stats.scheduledEventBatchProcessingAverage("weekly"));
				arr = stats.scheduledEventBatchProcessingMax("weekly");
				batches = "       highest batch times:";
				for (int idx =0; idx < arr.length; idx++) {
					batches += " " + arr[idx];
				}
				System.out.println(batches);
				arr = stats.scheduledEventBatchProcessingMin("weekly");
				batches = "       lowest batch times: ";
				for (int idx =0; idx < arr.length; idx++) {
					batches += " " + arr[idx];
				}
				System.out.println(batches);
				System.out.println("    ContentRules initiated: " + stats.scheduledContentRulesInitiated("weekly"));
				System.out.println("    ContentRules finished:  " + stats.scheduledContentRulesFinished("weekly"));
				System.out.println("    EmailSubs initiated: " + stats.scheduledEmailSubsInitiated("weekly"));
				System.out.println("    EmailSubs finished:  " + stats.scheduledEmailSubsFinished("weekly"));
				System.out.println("");
				if (sample) {
					Thread.currentThread();
					// The multiplier is a long, so a large rate such as 3,000,000 seconds gives
					// 3,000,000,000 ms instead of overflowing int.
					Thread.sleep(sampleRate * 1000L);
				}
			} while (sample);
		}
		catch(Exception e) {
			// An exception ends sampling and run returns normally, so main still exits with status
			// 0.
			System.out.println("Caught this Exception: " +
				e.getClass().getName() + " with this message: " + e.getMessage());
		}
	}
	
	/**
	 * Prints command line usage information to the console and exit.
	 */
	private static void usage() {
		System.out.println("Usage: SubscriptionStats [-s <sample seconds>]");
		System.out.println("       -h (this message)");
		System.out.println("       -s <sample rate in seconds, default just run once>");
		System.exit(-1);
	}
	
	public static void main(String[] args) {
		
		int sampleRate = 0;
	
		// Every argument must be an option: -h prints usage at once, and any other option must be
		// followed by a value that does not start with a dash.
		for (int i=0; i < args.length; i++) {
			if (args[i].startsWith("-")) {
				if (args[i].equalsIgnoreCase("-h")) {
					usage();
				}
				// So -s -5 is rejected here, and a trailing -s with no value also shows usage.
				if (i+1 >= args.length || args[i+1].startsWith("-")) {
					System.out.println("Unrecognized command option: " + args[i] + " (empty)");
					usage();
				}
				if (args[i].equalsIgnoreCase("-s")) {
					// The value is consumed by advancing i; a non-numeric value throws
					// NumberFormatException out of main.
					sampleRate = new Integer(args[++i]).intValue();
				}
				else {
					System.out.println("Unrecognized command option: " + args[i]);
					usage();
				}
			}
			else {
				System.out.println("Unrecognized command option: " + args[i]);
				usage();
			}
		}
		SubscriptionStats ss = new SubscriptionStats();
		ss.run(sampleRate);
		// Exits once run returns, which happens after a single report or after an exception in
		// sampling mode.
		System.exit(0);
	}
}
