package com.cymelia.docushare.scan;

public class ScanCleanup implements Runnable {

	/*
	 * Waits three seconds, then terminates the JVM.
	 */
	@Override
	public void run() {
		// The delay lets pending work and output finish before the JVM ends; an interrupt only
		// shortens the wait.
		mySleep (3000);
		System.exit(0);
	}
	
	private void mySleep(int iTime) {
		try {
			Thread.sleep(iTime);
		} catch (Exception e) {
		}

	}

}
