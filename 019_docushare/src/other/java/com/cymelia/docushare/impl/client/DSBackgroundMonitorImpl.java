/*
 * Runs a query against several federated servers when started as a thread, collecting one result
 * iterator or one exception per server. The constructor fixes the target servers, and run
 * dispatches to searchBackground, which hands each target to a pooled worker thread or searches
 * inline when the pool has none free, then polls the workers until all finish. Callers check
 * inProgress and read per-server results and exceptions from the two maps as they fill.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSBackgroundMonitor;
import com.cymelia.docushare.federated.DSMSearchMonitor;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSQuery;

public class DSBackgroundMonitorImpl extends Thread implements DSBackgroundMonitor, DSMSearchMonitor {

    private String command;

    /**
     * One pool, built with the argument 10, is shared by every monitor instance.
     */
    private static com.cymelia.docushare.impl.client.DSFederationThreadPool threadPool = new com
        .xerox.docushare.impl.client.DSFederationThreadPool(10);
    private com.cymelia.docushare.federated.DSMSession msession;
    private DSServerID[] targetIDs;
    private DSQuery q = null;
    private java.util.Map allResults = new java.util.HashMap();
    int offset;
    int numberOfResults;
    java.util.Map exceptions = new java.util.HashMap();
    boolean isCanceled = false;

    public DSBackgroundMonitorImpl(DSQuery q, int offset, int numberOfResults, com.cymelia.docushare.federated.DSMSession msession)
        throws DSException {

        this.command = "SEARCH";
        this.q = q;
        this.offset = offset;
        this.numberOfResults = numberOfResults;
        this.msession = msession;

        DSFederationScope federationScope = q.getFederationScope();
        // When the query names no servers, the search targets only the local session's own server.
        if (federationScope == null || federationScope.getServerIDs() == null || federationScope.getServerIDs()
            .length == 0) {
            this.targetIDs = new DSServerID[] {(msession.getLocalSession()).getServer().getID()};
        } else {
            this.targetIDs = federationScope.getServerIDs();
        }
    }

    public DSServerID[] getServerIDs() {

        return targetIDs;
    }

    /**
     * Example: with three targets, two stored iterators and one stored exception give 3, which is
     * not below 3, so the search is reported finished.
     */
    public boolean inProgress() {

        return (allResults.size() + exceptions.size() < targetIDs.length);
    }

    public void cancel(DSServerID id) {

        //  no implementation
    }

    /**
     * Only sets a flag that searchBackground checks before starting each further target.
     */
    public void cancel() {

        isCanceled = true;
    }

    public int getExceptionCount() {

        return exceptions.size();
    }

    public DSException getException(DSServerID id) {

        return (DSException) exceptions.get(id);
    }

    public DSException[] getExceptions() {

        return (DSException[]) exceptions.values().toArray(new DSException[exceptions.size()]);
    }

    public void run() {

        if (command.equals("SEARCH")) {
            searchBackground();
        }
    }

    private void searchBackground() {

        java.util.ArrayList threads = new java.util.ArrayList();
        // Cancelling stops new targets from starting; targets already started are still waited
        // for and released back to the pool.
        for (int i = 0; i < targetIDs.length && !isCanceled; i++) {

            // A failure on one target is recorded under its server ID and the loop moves on;
            // errors other than DSException are wrapped with code 0.
            try {
                DSSession dssession = msession.getSession(targetIDs[i]);
                DSFederationPooledThread t = threadPool.getThread();

                if (t != null) {

                    threads.add(t);
                    t.startSearch(q, offset, numberOfResults, dssession);

                } else {
                    // With no free pooled thread the search runs synchronously on this monitor's
                    // thread and its iterator is stored at once.
                    allResults.put(targetIDs[i], dssession.search(q).iterator());
                }
            } catch (DSException dse) {
                exceptions.put(targetIDs[i], dse);
            } catch (Exception e) {
                exceptions.put(targetIDs[i], new DSException(0, e));
            }
        }

        // Polls every 50 ms until all pooled searches finish.
        while (threads.size() > 0) //listening
        {

            java.util.Iterator iter = threads.iterator();

            while (iter.hasNext()) {

                DSFederationPooledThread nextThread = (DSFederationPooledThread) iter.next();

                // A finished worker's iterator and exception are copied into the maps before the
                // worker goes back to the pool and leaves the list, so a released worker is never
                // read again.
                if (nextThread.isDone()) {
                    DSResultIterator searchIterator = nextThread.searchIterator();

                    if (searchIterator != null) {
                        allResults.put(nextThread.getTargetServerID(), searchIterator);
                    }

                    DSException exception = nextThread.getException();

                    if (exception != null) {
                        exceptions.put(nextThread.getTargetServerID(), exception);
                    }

                    threadPool.releaseThread(nextThread);
                    iter.remove();
                }
            }

            // An interruption during the sleep is swallowed, so polling continues until every
            // worker is done.
            try {
                Thread.currentThread();
                Thread.sleep(50);
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Returns null for a server that has no result yet or that failed.
     */
    public DSResultIterator searchIterator(DSServerID id) throws DSException {

        return (DSResultIterator) allResults.get(id);
    }
}
