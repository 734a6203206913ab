/*
 * Caps concurrent searches at the size of a fixed thread pool. Each runLimitedSearch hands the
 * query to the parent's realSearch on a pool thread and blocks its caller until that search
 * finishes, so extra searches wait in the executor's queue. getThreadStatistics reports the pool's
 * state as XML, and shutdown stops the pool from taking new searches.
 */
package com.cymelia.docushare.elf.search.server.autonomy;

import com.cymelia.docushare.elf.search.server.SearchServerImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.jdom.Document;
import org.jdom.Element;

/*
 * class that limits the number of concurrent searches
 * to the size of a fixed thread pool.
 *
 */
class SearchLimiter {
    int     numberOfAllowedThreads      = 0;
    IdolSearcher     parent                      = null;
    ExecutorService executor = null;

    public SearchLimiter(int numberOfAllowedThreads , IdolSearcher parent) {
        this.numberOfAllowedThreads = numberOfAllowedThreads;
        this.parent =parent;
        // newFixedThreadPool throws IllegalArgumentException for a count of zero or less, so the
        // count must be at least one.
        executor =   Executors.newFixedThreadPool(numberOfAllowedThreads);
    }


    public Document runLimitedSearch(final String squery, final Object clientData) throws Exception {
    	Future<Document> future =
    			executor.submit(new Callable<Document>() {
    			    public Document call() throws Exception {
    			    	return parent.realSearch(squery, clientData);
    			    }
    			});
    	try {
			// Blocks until the search ends; with a pool of 2 and 3 callers, the third search waits
			// until a thread frees up.
			return future.get();
		} catch (ExecutionException e) {
			SearchServerImpl.cat.error("SearchLimiter exception: " + e.getClass().getName() +
					" with message " + e.getMessage());
			// The search's own exception is the cause of this ExecutionException, not the thrown
			// object itself.
			throw e;
		}
    }
    
    public void shutdown() {
        // Later submissions throw RejectedExecutionException, while searches already queued still
        // run.
        executor.shutdown();
    }
    
    public Element getThreadStatistics() {
    	// The cast holds because newFixedThreadPool returns a ThreadPoolExecutor, whose active and
    	// task counts are approximate.
    	int activeThreadsCount = ((ThreadPoolExecutor)executor).getActiveCount();
    	int queueSize = ((ThreadPoolExecutor)executor).getQueue().size();
    	int poolSize = ((ThreadPoolExecutor)executor).getCorePoolSize();
    	long taskCount = ((ThreadPoolExecutor)executor).getTaskCount(); 
    
    	
    	Element searchLimiterElem = new Element("searchLimiter");
    	Element poolSizeElem = new Element("poolSize");    	
    	poolSizeElem.addContent(String.valueOf(poolSize));
    	searchLimiterElem.addContent(poolSizeElem);
    	
    	Element activeThreadsElem = new Element("activeThreads");
    	activeThreadsElem.addContent(String.valueOf(activeThreadsCount));
    	searchLimiterElem.addContent(activeThreadsElem);
    	
    	Element queueSizeElem = new Element("queueSize");
    	queueSizeElem.addContent(String.valueOf(queueSize));
    	searchLimiterElem.addContent(queueSizeElem);
    	
    	Element taskCountElem = new Element("searchCount");
    	taskCountElem.addContent(String.valueOf(taskCount));
    	searchLimiterElem.addContent(taskCountElem);
    	
    	return searchLimiterElem;
    }
}
