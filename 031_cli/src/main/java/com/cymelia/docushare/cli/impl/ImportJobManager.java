package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;

import java.util.LinkedList;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Fixed pool of worker threads taking jobs in FIFO order from one queue. The queue's monitor
 * guards both the queue and all waiting.
 */
public class ImportJobManager {

    private final int nThreads;

    private final PoolWorker[] threads;

    private final LinkedList queue;
    
	private long timekeeper;
	
	/**
	 * 
	 * @param nThreads
	 */	
	public ImportJobManager(int nThreads) {
		this.nThreads = nThreads;
		queue = new LinkedList();
		threads = new PoolWorker[this.nThreads];

		for (int i = 0; i < this.nThreads; i++) {
			threads[i] = new PoolWorker();
			threads[i].start();
		}
	}
	
	/**
	 * Queues an import job; blocks while the queue is full.
	 * 
	 * @param xmlCB
	 * @param objnode
	 */	
	public void add(XMLReaderCallback xmlCB, Node objnode) {
		Runnable r = new ImportThread(xmlCB, objnode);
		synchronized (queue) {
			
			// Backpressure: add blocks while more than nThreads*100 jobs are queued. With 4
			// threads it blocks once 401 jobs are waiting, until a worker removes one.
			while (queue.size() > nThreads*100) {
				
				try {					
					queue.wait();
				
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			
			queue.addLast(r);
			// Wakes one thread waiting on the queue.
			queue.notify();
		}
	}

	/**
     * When import is in parallel mode, this method can be called to wait until
     * all import jobs are finished.
     * 
     * @throws DSException
     */
	public void waitForJobsToFinish() throws DSException {
        // Polls every 10 ms. The batch is done when no worker is BUSY and the queue is empty.
        while (!isJobBatchDone()) {
        	try {
    			Thread.currentThread().sleep(10);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    			System.exit(-1);
    		}
    		
    		// Fails with code 2 once 100000 ms (100 s) pass since a worker last took a job.
    		if ( System.currentTimeMillis() - timekeeper > 100000) {
    			throw new DSException(
    					DSException.INTERNAL_ERROR,
    					"Import job timeout.");
    		}
    	}
	}

	
	/**
	 * 
	 * @return
	 */
	public boolean isJobBatchDone() {
		boolean isDone = true;
		synchronized (queue) {
        for (int i = 0; i < nThreads; i++) {
            if ( threads[i].getWorkingState() == PoolWorker.BUSY ) {
            	isDone = false;
            	break;
            }
        }
        if (!isDone) //Jobs are not finished yet.
        	return false;
        else if (queue.isEmpty()) //Jobs are finished.
        	return true;
        else //There are still jobs in the queue that are not executed yet.
    		return false; 
		}
	}
	
	
	public void stop() {
		synchronized (queue) {
			for (int i = 0; i < nThreads; i++)
				threads[i].stopWorking();
			queue.notifyAll();
		}
	}
	
	/** 
	 * This is the worker class of the thread pool. run() loops until
	 * stopWorking is called from outside. While no job is waiting in the queue,
	 * the thread waits until it is notified that a new Runnable was added.
	 */
	private final class PoolWorker extends Thread {

		public static final int READY = 0;
		public static final int BUSY = 1;
		private int state = READY;
		private boolean isAlive = true;

		public void run() {
			while (isAlive) {
				Runnable r;
				synchronized (queue) {
					// When no job is in the queue, the thread will stop
					// here.						
					while (queue.isEmpty()) {							
						if (!isAlive)
							return;
						try {								
							queue.wait();
						}	
						catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
			
					// BUSY is set before the job leaves the queue, so a taken job is always either
					// queued or marked busy.
					state = BUSY;
					r = (Runnable) queue.removeFirst(); //ImportJob
					timekeeper = System.currentTimeMillis();
					queue.notify();
				}

				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					state = READY;
				}
			}
		}
		public void stopWorking() { isAlive = false; }
		public int getWorkingState() {return state;}
	}
	
	/**
     * ImportThread implements Runnable interface. Each of the ImportThread instances
     * is running in a thread which is managed by the ImportJobManager.
     */
	private final class ImportThread implements Runnable {
		
		private Node objnode = null;
		private XMLReaderCallback xmlCB = null;
		
		public ImportThread(XMLReaderCallback xmlCB, Node objnode) {					
            this.objnode = objnode;
            this.xmlCB = xmlCB;
        }

        public void run() {
        	// A null node makes the job a no-op. A SAX or security error ends the whole JVM with
        	// status -1.
        	if (objnode == null)
        		return;
        	try {
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				xmlCB.processObjectNode(objnode);
			} catch (SAXException e) {
				e.printStackTrace();
				System.exit(-1);
			} catch (SecurityException e) {
				e.printStackTrace();
				System.exit(-1);
			} finally {				
				// References are dropped after the run so the node can be collected while the
				// worker still holds this Runnable.
				objnode = null;				
				xmlCB = null;
			}
        }
    }
}
