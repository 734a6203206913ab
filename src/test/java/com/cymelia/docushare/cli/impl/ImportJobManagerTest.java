/*
 * Gives a one-worker ImportJobManager a job that throws, then waits for the batch to count as
 * done.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

/** The parallel import job pool: a failing job must not leave the batch unfinished. */
public class ImportJobManagerTest {

    @Test
    public void batchFinishesAfterAJobThrows() throws Exception {
        Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("dsobject");
        ImportJobManager manager = new ImportJobManager(1);
        try {
            // The job ignores its node and throws at once. The node is a bare dsobject element
            // only because add takes one.
            manager.add(n -> { throw new IllegalStateException("bad object"); }, node);
            // Polls every 10 ms for up to 5 seconds, so a batch that never finishes fails the
            // assertion instead of hanging. stop runs in finally so the worker does not outlive
            // the test.
            long end = System.currentTimeMillis() + 5000;
            while (!manager.isJobBatchDone() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(manager.isJobBatchDone());
        } finally {
            manager.stop();
        }
    }
}
