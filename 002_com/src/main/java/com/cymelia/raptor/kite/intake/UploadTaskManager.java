/*
 * Runs upload tasks on a fixed pool of numThreads threads fed by a bounded queue of queueSize
 * slots. When every thread is busy and the queue is full, BlockThenRunPolicy makes the submitting
 * thread wait for a free slot instead of failing the submit. Idle threads, core ones included, end
 * after 600 seconds. stop interrupts running tasks and drops the queued ones.
 * getNonFinalizedTaskCount reads the same queue the executor uses.
 */
package com.cymelia.raptor.kite.intake;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class UploadTaskManager {

    /**
     * The logger is bound to the ContentIntakeService category, so these messages appear under
     * that name rather than this class's.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.raptor.kite.service.ContentIntakeService");
    
    /**
     * This is the same instance handed to the executor, so its size is the number of tasks waiting
     * for a thread.
     */
    private final BlockingQueue<Runnable> queue;
    private final ExecutorService executor;
    
    // If we have to wait for an available queue slot then the default ReJectedExecutionHandler
    // would reject the job so we have to use our own RunPolicy
    private static class BlockThenRunPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            // ThreadPoolExecutor calls this handler when its own offer to the queue fails or when
            // the pool is shut down. The shutdown check comes first, because a task put into a
            // shut-down pool's queue would never run.
            BlockingQueue<Runnable> queue = executor.getQueue();
            
            if(executor.isShutdown()) {
                logger.error("BlockThenRunPolicy.rejectedExecution: ThreadPoolExecutor has shutdown while attempting to put a new task.");
    
                throw new RejectedExecutionException("ThreadPoolExecutor has shutdown while attempting to put a new task.");
            }

            try {
                // put blocks the submitting thread until a worker takes a task. If that wait is
                // interrupted, the error is logged and the task is left unqueued.
                queue.put(task);
            } catch(InterruptedException e) {
                logger.error("BlockThenRunPolicy.rejectedExecution: " + e);
            }
        }
    }

    @Inject
    public UploadTaskManager(@Assisted("numThreads") int numThreads, @Assisted("queueSize") int queueSize) {
        // ArrayBlockingQueue needs a queueSize of at least 1.
        queue = new ArrayBlockingQueue<Runnable>(queueSize);
        // Core and maximum size are both numThreads, so the pool never grows past it and
        // numThreads must be at least 1. The 600-second keep-alive also applies to core threads
        // because of the allowCoreThreadTimeOut call below.
        executor = new ThreadPoolExecutor(
            numThreads, 
            numThreads, 
            600, 
            TimeUnit.SECONDS, 
            queue,
            new BlockThenRunPolicy());

        ((ThreadPoolExecutor)executor).allowCoreThreadTimeOut(true);
    }

    public void stop() {
        // shutdownNow interrupts the workers and removes the tasks still waiting in the queue. Its
        // list of those tasks is not kept, so they never run.
        executor.shutdownNow();
    }

    public void submit(UploadTask task) {
        // When the queue is full this call blocks inside BlockThenRunPolicy. After stop it throws
        // RejectedExecutionException.
        executor.submit(task);
    }
    
    public ExecutorService getExecutor() {
    	return executor;
    }
    
    public int getNonFinalizedTaskCount() {
        // Only waiting tasks are counted, not running ones. With 4 threads busy and 3 tasks
        // queued, this returns 3.
        return queue.size();
    }
}
