package com.cymelia.docushare.emailservice;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

/**
 * Used by the pools of the mail readers: a task that finds the pool busy and its queue full waits
 * for room in the queue, so no mail is dropped. A pool that is shut down refuses the task with a
 * RejectedExecutionException.
 */
public class RejectedExecutionHandelerReader implements RejectedExecutionHandler {

	private static Logger logger = LogFactory.getLogger(EmailService.class);

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		if (executor.isShutdown()) {
			logger.error("Task refused, the pool is shut down: " + r);
			throw new RejectedExecutionException("Email service pool is shut down");
		}
		try {
			// put blocks the submitting thread until a worker frees a place in the queue.
			executor.getQueue().put(r);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller still sees the interrupt.
			Thread.currentThread().interrupt();
			throw new RejectedExecutionException("Interrupted while waiting to queue " + r, e);
		}
	}
}
