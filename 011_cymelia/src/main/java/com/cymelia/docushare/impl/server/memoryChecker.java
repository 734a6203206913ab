package com.cymelia.docushare.impl.server;

/**
 * Watches the free memory of the server's heap, so that the governor can hold commands back
 * while too little is free. When the share of free memory drops under the required percentage,
 * a garbage collection is asked for and, after the configured wait, the share is measured again.
 */
class memoryChecker extends Thread {

    /**
     * Pause between two measures. While memory is low, each round also waits waitAfterGCms, so
     * such a round lasts waitAfterGCms plus this second.
     */
    private static final long SAMPLE_INTERVAL_MS = 1000L;

    private final BackendServerImpl parent;
    private final double requiredPercentFree;
    private final long waitAfterGCms;
    private volatile boolean memoryLow = false;

    memoryChecker(BackendServerImpl parent, double requiredPercentFree, long waitAfterGCms) {
        super("memoryChecker");
        this.parent = parent;
        this.requiredPercentFree = requiredPercentFree;
        this.waitAfterGCms = waitAfterGCms;
        // A daemon thread, so the checker alone does not keep the JVM running.
        setDaemon(true);
    }

    private static double percentFree() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Room the heap may still grow into counts as free. With a maximum of 1000 MB, 600 MB
        // taken and 100 MB of that free, 500 MB is used and 50% is free.
        return 100.0 * (runtime.maxMemory() - used) / runtime.maxMemory();
    }

    /** Whether, at the last measure, less memory was free than required. */
    boolean worryAboutMemory() {
        return memoryLow;
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (percentFree() < requiredPercentFree) {
                    System.gc();
                    Thread.sleep(waitAfterGCms);
                    // Only the measure taken after the collection and the wait decides. A low
                    // reading that the collection clears therefore does not hold commands back.
                    memoryLow = percentFree() < requiredPercentFree;
                    if (memoryLow) {
                        parent.logger.warn("memoryChecker: only " + (int) percentFree()
                                           + "% of the heap is free; commands are held back");
                    }
                } else {
                    memoryLow = false;
                }
                Thread.sleep(SAMPLE_INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the loop. The flag is cleared so that nothing stays held back once
            // no one is measuring.
            memoryLow = false;
        }
    }
}
