/*
 * Running total duration and request count for one request URI, updated through atomics so
 * concurrent adds need no lock; the average is getTotal divided by getCount.
 */
package com.cymelia.docushare.spyglass.restlet;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StatisticsAggregate {

	private AtomicLong total;
	private AtomicInteger count;
	private String resourceURI;

	protected StatisticsAggregate (String resourceURI) {
		total = new AtomicLong(0);
		count = new AtomicInteger(0);

		this.resourceURI = resourceURI;
	}

	protected void add (long duration) {
		total.addAndGet(duration);
		count.incrementAndGet();
	}

	public long getTotal () {
		return total.get();
	}

	public int getCount () {
		return count.get();
	}

	public String getResourceURI () {
		return resourceURI;
	}

}
