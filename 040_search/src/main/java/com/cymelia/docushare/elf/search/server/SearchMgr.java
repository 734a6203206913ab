/*
 * Background thread that keeps trying to load the SearchUtil schema until it is valid, then idles
 * in five-second sleeps until close sets the stop flag. getSearchMgr creates and starts one shared
 * instance on its first call.
 */
package com.cymelia.docushare.elf.search.server;

import org.apache.log4j.Logger;

public class SearchMgr extends Thread {

	private static SearchMgr smgr = null;	
	private Exception excp = null;
	private boolean stop = false;
	public int status;
	public static final int NOT_READY = 0;
	public static final int READY = 1;
	public static final int RUNNING = 2;
	public static final int DONE = 3;
	public static final int STOPPING = 4;
	public static final int STOPPED = 5;	

	private static Logger cat = Logger.getLogger(SearchServerImpl.class);

	public SearchMgr() throws Exception {
		super();
		status = NOT_READY;
		cat.info("SearchMgr: creating new instance...");		
	}
	
	/**
	 * The first call builds the thread and starts it, and later calls return that same running
	 * instance.
	 */
	public static SearchMgr getSearchMgr() throws Exception {
		if(smgr == null) { 
			smgr = new SearchMgr();
			smgr.start();
		}
		return smgr ; 
	}	    

	@Override
	public void run() {
		// Status becomes RUNNING when the thread starts, and nothing here changes it when run
		// returns.
		setStatus(RUNNING);
		cat.info("SearchMgr.run called...***");		
		while(true) {
			try {			
				// A reload is attempted only while validschema is false, so once the schema is
				// loaded each pass just sleeps.
				if(!SearchUtil.getSearchUtil().validschema) {
					SearchUtil.getSearchUtil().init(null);
				}
				
				// The stop flag is checked after the load attempt, so close takes effect after at
				// most one 5000 ms sleep plus any load in progress.
				if(stop) return;
				
				try {
					Thread.sleep(5000);
				} catch(Exception e) {
				}
				
			} catch (final Exception se) {
				// Failures are logged and the loop continues, so a failing load is retried on the
				// next pass.
				cat.error("SearchMgr.run: Exception caught: " + se.getMessage());
			}
		}
	}	
	   
	public synchronized void setStatus(int stat) {
		status = stat;
	}	
	
	public Exception getException() {		
		return excp;
	}
	
	public void close() {
		stop = true;		
	}


}
