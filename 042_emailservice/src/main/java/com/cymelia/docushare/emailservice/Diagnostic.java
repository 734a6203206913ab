package com.cymelia.docushare.emailservice;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Diagnostic class to collect key information
 */
public class Diagnostic {
	
	// global email service information
	public static Map<String, String> service = Collections.synchronizedMap(new HashMap<String, String>());

	// specific incoming email information
	public static Map<String, Map<String, String>> incoming = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	
	// specific outgoing email information
	public static Map<String, Map<String, String>> outgoing = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	// used to control where exceptions are routed to (see function enableBlockingMode)
	private static boolean blockingModeEnabled = false;

	// Exceptions are routed to a blocking queue so that callers can wait using take()
	private static ArrayBlockingQueue<Exception> exceptionQueue = new ArrayBlockingQueue<Exception>(1000);

	/**
	 * Add value to the key in general service information
	 * @param key The key to store the value under
	 * @param value The value to associate with the key (can be String value of another type)
	 */	
	public static void addService(String key, String value) {
		synchronized(service) {
			service.put(key, value);
		}
	}

	/**
	 * Add value to the key in general outgoing information
	 * @param serverAlias Server alias associated to the outgoing settings
	 * @param key The key to store the value under
	 * @param value The value to associate with the key (can be String value of another type)
	 */	
	public static void addOutgoing(String serverAlias, String key, String value) {
		// Locking the outer map makes the lookup, create and put a single step, so two threads
		// cannot each create a separate inner map for the same alias.
		synchronized(outgoing) {
			Map<String, String> status = outgoing.get(serverAlias);
			if (status == null) {
				status = Collections.synchronizedMap(new HashMap<String, String>());
			} 
			status.put(key,value);
			outgoing.put(serverAlias,status);
		}
	}

	/**
	 * Increment the counter stored under the key in outgoing information
	 * @param serverAlias Server alias associated to the outgoing settings
	 * @param key The key to store the value under
	 */	
	public static void addOutgoing(String serverAlias, String key) {
		synchronized(outgoing) {
			Map<String, String> status;
			String value = null;

			status = outgoing.get(serverAlias);
			
			if (status == null) {
				// there is no status yet, so create one
				status = Collections.synchronizedMap(new HashMap<String, String>());
			} else {
				// status is non-null
				value = status.get(key);				
			}
					
			// if non-null, then there was a value in the status
			if (value != null) {
				// A stored value that is not a decimal long makes parseLong throw a
				// NumberFormatException.
				long l = Long.parseLong(value);
				// keep the counter from overflowing
				if(l == Long.MAX_VALUE){
					l -= 1;
				}
				l = l+1;
				value = String.valueOf(l);
			} else {
				value = "1";
			}
			// incremented or put, then put it into the status
			status.put(key, value);
			// and finally update the outgoing map
			outgoing.put(serverAlias,status);
		}
	}
	
	/**
	 * Add value to the key in general incoming information
	 * @param serverAlias Server alias associated to the incoming settings
	 * @param key The key to store the value under
	 * @param value The value to associate with the key (can be String value of another type)
	 */	
	public static void addIncoming(String serverAlias, String key, String value) {
		synchronized(incoming) {
			Map<String, String> status = incoming.get(serverAlias);
			if (status == null) {
				status = Collections.synchronizedMap(new HashMap<String, String>());
			}
			status.put(key,value);
			incoming.put(serverAlias,status);
		}
	}

	/**
	 * Increment the counter stored under the key in incoming information
	 * @param serverAlias Server alias associated to the incoming settings
	 * @param key The key to store the value under
	 */	
	public static void addIncoming(String serverAlias, String key) {
		synchronized(incoming) {
			Map<String, String> status = incoming.get(serverAlias);
			String value = null;

			if (status == null) {
				// there is no status yet, so create one
				status = Collections.synchronizedMap(new HashMap<String, String>());
			} else {
				// status is non-null
				value = status.get(key);				
			}
			
			// if non-null, then there was a value in the status
			if (value != null) {
				// Increments by one with no saturation, so a count at Long.MAX_VALUE would wrap to
				// Long.MIN_VALUE.
				value = String.valueOf((Long.parseLong(value)) + 1L);
			} else {
				value = "1";
			}

			// incremented or put, then put it into the status
			status.put(key,value);
			// and finally update the incoming map
			incoming.put(serverAlias,status);
		}
	}
	
	/**
	 * Static function to grab the stack trace from an exception.
	 * @param e Exception to retrieve string from
	 */
	public static String getStackTraceString(Exception e) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		return writer.toString();
	}

	/**
	 * Get the service map
	 */
	public static Map<String, String> getServiceDiags() {
		// synchronize on service while accessing service
		synchronized(service){
			// Returns the shared map, not a copy, so the lock is released when the method returns;
			// callers that iterate it must synchronize on it themselves.
			return service;
		}
	}

	/**
	 * Get the incoming map
	 */
	public static Map<String, Map<String, String>> getIncomingDiags() {
		// synchronize on incoming while accessing incoming map
		synchronized(incoming){
			return incoming;
		}
	}

	/**
	 * Get the outgoing map
	 */
	public static Map<String, Map<String, String>> getOutgoingDiags() {
		// synchronize on outgoing while accessing diags
		synchronized(outgoing){
			return outgoing;
		}
	}

	/**
	 * Reset the service, incoming and outgoing maps
	 */
	public static void resetDiags() {
		// synchronize on service while clearing diag
		synchronized(service){
			service.clear();
		}
		// synchronize on incoming while clearing diags
		synchronized(incoming){
			incoming.clear();
		}
		// synchronize on outgoing while clearing diags
		synchronized(outgoing){
			outgoing.clear();
		}
	}

	/**
	 * Reset the service map
	 */
	public static void resetServiceDiags() {
		// synchronize on service while clearing diag
		synchronized(service){
			service.clear();
		}
	}

	/**
	 * Reset the incoming map
	 */
	public static void resetIncomingDiags() {
		// synchronize on incoming while clearing diags
		synchronized(incoming){
			incoming.clear();
		}
	}

	/**
	 * Reset the outgoing map
	 */
	public static void resetOutgoingDiags() {
		// synchronize on outgoing while clearing diags
		synchronized(outgoing){
			outgoing.clear();
		}
	}

	/**
	 * Enable exceptionQueue
	 */
	public static void enableBlockingMode() {
		blockingModeEnabled = true;
	}

	/**
	 * Add an Exception to the ArrayBlockingQueue
	 * @param e Exception to add to the queue
	 * @see Diagnostic#enableBlockingMode()
	 */
	public static void addQueueException(Exception e) {
		// if blocking mode is enabled, then
		if (blockingModeEnabled) {
			// offer() drops the exception without blocking once 1000 are queued; before
			// enableBlockingMode() is called, exceptions are not queued at all.
			exceptionQueue.offer(e);
		}
	}

	/**
	 * Get the latest exception from the ArrayBlockingQueue.
	 * @exception e Exception if we're not running in blocking mode
	 */
	public static Exception getQueuedException() throws Exception {
		// if blocking mode is not enabled, then fail
		if (!blockingModeEnabled) {
			throw new Exception("Blocking mode not enabled");
		}
		// Blocks until an exception is queued.
		return exceptionQueue.take();
	}
}
