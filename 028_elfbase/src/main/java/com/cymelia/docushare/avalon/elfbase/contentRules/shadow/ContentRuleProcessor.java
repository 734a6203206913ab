package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.elf.WithSessionTransaction;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The content rule engine thread. It polls the content rule event queue for a batch of events,
 * runs one ContentRuleTask per event on a pool of numThreads workers, waits for the batch to
 * finish (each task commits its own event), and polls again. When the queue is empty it waits
 * pollInterval milliseconds; shutdown plus interrupt ends it.
 */
public class ContentRuleProcessor extends Thread {
	/**
	 * Logs under the ContentRuleService category, so its level follows that logger's settings.
	 */
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.avalon.elfbase.contentRules.shadow.ContentRuleService");

	private static final String EVENTS_XPATH = "/events/*";

	private final String token;
	private final long pollInterval;
	private final int numThreads;
	private final int batchSize;
	private final int walkerChunkSize;

	private final ContentRuleTaskFactory contentRuleTaskFactory;
	private final Provider<FetchEvents> fetchEventsProvider;
	private final Diagnostics diagnostics;

	/**
	 * volatile so that a shutdown set from another thread is seen by the loop.
	 */
	private volatile boolean shutdown = false;

	@Inject
	public ContentRuleProcessor(@Assisted("token") String token, @Assisted long pollInterval,
			@Assisted("numThreads") int numThreads, @Assisted("batchSize") int batchSize,
			@Assisted("walkerChunkSize") int walkerChunkSize,
			ContentRuleTaskFactory contentRuleTaskFactory, Provider<FetchEvents> fetchEventsProvider,
			Diagnostics diagnostics) {
		super("ContentRuleProcessor");
		this.token = token;
		this.pollInterval = pollInterval;
		this.numThreads = numThreads;
		this.batchSize = batchSize;
		this.walkerChunkSize = walkerChunkSize;
		this.contentRuleTaskFactory = contentRuleTaskFactory;
		this.fetchEventsProvider = fetchEventsProvider;
		this.diagnostics = diagnostics;
	}

	/**
	 * Asks the thread to end after the batch in progress; the caller interrupts it to cut a wait
	 * short.
	 */
	public void shutdown() {
		shutdown = true;
	}

	@Override
	public void run() {
		// The pool is created inside run and shut down in finally, so it lives only as long as the
		// loop.
		ExecutorService workers = Executors.newFixedThreadPool(numThreads);
		try {
			while (!shutdown) {
				List<Element> events;
				try {
					Document eventsDoc = fetchEventsProvider.get().fetch(token, batchSize);
					events = JDOMUtil.selectElements(eventsDoc, EVENTS_XPATH);
				} catch (Exception e) {
					logger.error("Unable to get content rule events", e);
					events = new ArrayList<Element>();
				}
				// Recorded on every poll, with 0 for empty and failed ones.
				diagnostics.eventsRetrieved(events.size());

				if (events.isEmpty()) {
					// An interrupt here throws InterruptedException and ends the loop. A shutdown
					// flag alone is only seen after the sleep.
					Thread.sleep(pollInterval);
					continue;
				}
				List<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
				for (Element event : events) {
					// The event is detached so that each task owns its element.
					tasks.add(Executors.callable(contentRuleTaskFactory.create(token, (Element) event.detach(), walkerChunkSize)));
				}
				// Blocks until every task has ended, so batches never overlap and the next fetch
				// comes after all commits. Task exceptions stay in the futures and are not
				// rethrown.
				workers.invokeAll(tasks);
			}
		} catch (InterruptedException e) {
			logger.debug("Content rule processor interrupted", e);
		} finally {
			// Interrupts tasks that are still running, e.g. when the thread is interrupted during
			// invokeAll.
			workers.shutdownNow();
		}
	}

	/**
	 * Reads one batch of events from the content rule queue inside a session of the service token.
	 */
	public static class FetchEvents extends WithSessionTransaction {
		private final Provider<Events> eventsProvider;
		private String token;
		private int batchSize;

		@Inject
		public FetchEvents(Provider<Events> eventsProvider) {
			this.eventsProvider = eventsProvider;
		}

		/**
		 * The arguments reach body through fields, so one instance must not run two fetches at
		 * once.
		 */
		public Document fetch(String token, int batchSize) throws Exception {
			this.token = token;
			this.batchSize = batchSize;
			return (Document) execute();
		}

		@Override
		public Object body() throws Exception {
			return eventsProvider.get().getEvents(ContentRuleConstants.CONTENT_RULE_QUEUE, batchSize, -1);
		}

		@Override
		public String getToken() {
			return token;
		}
	}
}
