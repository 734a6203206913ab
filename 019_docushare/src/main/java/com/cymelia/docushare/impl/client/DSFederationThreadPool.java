/*
 * Limits how many federation search threads exist at once. getThread creates and counts a new
 * thread while the count is under the limit and returns null otherwise, and releaseThread lowers
 * the count; both change the count under one lock.
 */
package com.cymelia.docushare.impl.client;

public class DSFederationThreadPool {
	int maxAllowedSize;
	int numberOfCurrentThreads = 0 ;
	Boolean syncThreadCount = new Boolean(true);  // synchronization object any time we change the thread count

	public DSFederationThreadPool(int maxSize) {
		maxAllowedSize = maxSize;
	}

	public DSFederationPooledThread getThread() {
		synchronized (syncThreadCount) {
			if ( numberOfCurrentThreads < maxAllowedSize ) {
				numberOfCurrentThreads++;
				return new DSFederationPooledThread();
			} else {
				return null;
			}
		}
	}

	public void releaseThread(DSFederationPooledThread t) {
		synchronized (syncThreadCount) {
			numberOfCurrentThreads--;
		}
	}
}
