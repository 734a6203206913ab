package com.cymelia.raptor.kite.service;

import com.cymelia.raptor.kite.intake.AtomicValueCounter;
import com.cymelia.raptor.kite.intake.ValueCountersContainer;

import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom.Element;

/**
 * Diagnostics of the content intake service: for each queue, the data files found and done, the
 * documents started and completed, the transforms, the waits for memory and the errors, with their
 * times; the uploaders and watchers report to it while they work, and the service's diagnostics
 * command reads it. Times are in milliseconds.
 */
public class CIMDiags {

    /** How many of the latest errors each queue keeps. */
    private static final int MAX_ERRORS = 20;

    /**
     * Keyed by queue name. A null name is stored under "", so all reports without a name share one
     * entry.
     */
    private final Map<String, QueueDiags> queues = new ConcurrentHashMap<String, QueueDiags>();
    /**
     * Volatile because reset swaps in a new counter, and the reporting threads and toElement must
     * see the new one.
     */
    private volatile AtomicValueCounter perTaskCreateTimes = new AtomicValueCounter();
    private volatile long since = System.currentTimeMillis();

    /** The counters of one queue. */
    private static class QueueDiags {
        /**
         * Sorted, so toElement lists the files in name order. It can be changed while toElement
         * iterates it. A null file name throws.
         */
        private final Set<String> files = new ConcurrentSkipListSet<String>();
        /**
         * Holds the timed counters under the names dataFile, batch, transform and document, used
         * below.
         */
        private final ValueCountersContainer counters = new ValueCountersContainer();
        private final AtomicLong dataFilesFound = new AtomicLong();
        private final AtomicLong documentsStarted = new AtomicLong();
        private final AtomicLong transformsStarted = new AtomicLong();
        private final AtomicLong errors = new AtomicLong();
        private final AtomicLong memoryWaits = new AtomicLong();
        /**
         * Oldest error first. updateErrorList trims it to MAX_ERRORS.
         */
        private final Deque<Element> errorList = new ConcurrentLinkedDeque<Element>();
        /**
         * Only the latest batch is kept; each setBatchDPS overwrites it.
         */
        private volatile double lastBatchDPS;
    }

    /**
     * Fast path without the lock, then a second look under it. Without the lock, two threads
     * reporting first for the same queue could each put a QueueDiags, and the counts added to the
     * replaced one would be lost.
     */
    private QueueDiags queue(String queueName) {
        // ConcurrentHashMap takes no null keys.
        String key = queueName == null ? "" : queueName;
        QueueDiags diags = queues.get(key);
        if (diags == null) {
            synchronized (queues) {
                diags = queues.get(key);
                if (diags == null) {
                    diags = new QueueDiags();
                    queues.put(key, diags);
                }
            }
        }
        return diags;
    }

    /** A data file was found in the queue's folder and queued. */
    public void gotDataFile(String queueName) {
        queue(queueName).dataFilesFound.incrementAndGet();
    }

    /** The data file is being processed. */
    public void updateFileList(String queueName, String fileName) {
        queue(queueName).files.add(fileName);
    }

    /** The data file is no longer being processed. */
    public void removeFile(String queueName, String fileName) {
        queue(queueName).files.remove(fileName);
    }

    /** A data file was done with, after the time it took. */
    public void doneWithDataFile(String queueName, long time) {
        queue(queueName).counters.get("dataFile").addValue(time);
    }

    /** A batch of documentsTotal documents was read in the time: gives its documents per second. */
    public void setBatchDPS(String queueName, long documentsTotal, long time) {
        // The product is a double before the division, so nothing is truncated: 500 documents in
        // 2000 ms give 500 * 1000.0 / 2000 = 250.0. A time of zero or less gives 0.0 instead of
        // dividing by it.
        queue(queueName).lastBatchDPS = time <= 0 ? 0.0 : documentsTotal * 1000.0 / time;
        queue(queueName).counters.get("batch").addValue(time);
    }

    public void transformStarted(String queueName) {
        queue(queueName).transformsStarted.incrementAndGet();
    }

    public void transformCompleted(String queueName, long time) {
        queue(queueName).counters.get("transform").addValue(time);
    }

    public void documentStarted(String queueName) {
        queue(queueName).documentsStarted.incrementAndGet();
    }

    /** A document's upload task completed after the time it took. */
    public void documentCompleted(String queueName, long taskTime) {
        queue(queueName).counters.get("document").addValue(taskTime);
    }

    /** The time an upload task took, over all queues. */
    public void updatePerTaskCreateTimes(long taskTime) {
        perTaskCreateTimes.addValue(taskTime);
    }

    /** The queue waited for free memory before reading a batch. */
    public void updateWaitCount(String queueName) {
        queue(queueName).memoryWaits.incrementAndGet();
    }

    public void errorEncountered(String queueName) {
        queue(queueName).errors.incrementAndGet();
    }

    /** Keeps the error among the latest ones of the queue. */
    public void updateErrorList(String queueName, Exception e) {
        QueueDiags diags = queue(queueName);
        // The time is in Date.toString form, in the server's default time zone.
        Element error = new Element("error")
            .setAttribute("time", new Date().toString())
            .setAttribute("class", e.getClass().getName());
        // An exception without a message still gets an error element, with empty text.
        error.setText(e.getMessage() == null ? "" : e.getMessage());
        diags.errorList.addLast(error);
        // Drops the oldest errors: the 21st error removes the first, so at most MAX_ERRORS (20)
        // stay.
        while (diags.errorList.size() > MAX_ERRORS) {
            diags.errorList.pollFirst();
        }
    }

    /** Starts all the counts anew. */
    public void reset() {
        // Queues are made anew on their next report, starting from zero.
        queues.clear();
        perTaskCreateTimes = new AtomicValueCounter();
        since = System.currentTimeMillis();
    }

    /**
     * @return the diagnostics as a "cim" element, one "queue" element per queue
     */
    public Element toElement() {
        Element cim = new Element("cim").setAttribute("since", new Date(since).toString());
        cim.addContent(counter("taskTime", perTaskCreateTimes));
        // A TreeMap copy, so the queues come out sorted by name, with the unnamed "" queue first.
        for (Map.Entry<String, QueueDiags> entry : new TreeMap<String, QueueDiags>(queues).entrySet()) {
            QueueDiags diags = entry.getValue();
            Element queue = new Element("queue").setAttribute("name", entry.getKey());
            queue.addContent(value("dataFilesFound", diags.dataFilesFound.get()));
            queue.addContent(counter("dataFilesDone", diags.counters.get("dataFile")));
            queue.addContent(counter("batches", diags.counters.get("batch")));
            // Two decimals, formatted in the default locale.
            queue.addContent(new Element("lastBatchDocumentsPerSecond").setText(String.format("%.2f", diags.lastBatchDPS)));
            queue.addContent(value("transformsStarted", diags.transformsStarted.get()));
            queue.addContent(counter("transformsCompleted", diags.counters.get("transform")));
            queue.addContent(value("documentsStarted", diags.documentsStarted.get()));
            queue.addContent(counter("documentsCompleted", diags.counters.get("document")));
            queue.addContent(value("memoryWaits", diags.memoryWaits.get()));
            Element files = new Element("files");
            // The files still being processed, between updateFileList and removeFile.
            for (String file : diags.files) {
                files.addContent(new Element("file").setText(file));
            }
            queue.addContent(files);
            Element errors = new Element("errors").setAttribute("count", Long.toString(diags.errors.get()));
            for (Element error : diags.errorList) {
                // Cloned because a JDOM element can have only one parent. Adding the stored
                // element itself would tie it to this tree and fail on the next call.
                errors.addContent((Element) error.clone());
            }
            queue.addContent(errors);
            cim.addContent(queue);
        }
        return cim;
    }

    private static Element value(String name, long value) {
        return new Element(name).setText(Long.toString(value));
    }

    private static Element counter(String name, AtomicValueCounter counter) {
        return new Element(name)
            .setAttribute("count", Long.toString(counter.getCount()))
            .setAttribute("totalTime", Long.toString(counter.getValue()))
            .setAttribute("averageTime", String.format("%.2f", counter.getAverage()));
    }
}
