/*
 * Runs one background thread that holds batches of indexing job entries in a queue and works on
 * each batch only after it has waited a configured delay. For each batch it asks for summaries,
 * formats the ones it gets into abstracts, and resets the summary of any newly added version that
 * got none. The class fields (the instance, queue, stop and started flags, and last error) are
 * static, so every caller shares one worker. getUpdateSummary creates and starts the worker, add
 * queues work, and close signals a stop and waits briefly for the loop to exit.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.elf.index.server.BlockMgr;
import com.cymelia.docushare.elf.index.server.IndexServerImpl;
import com.cymelia.docushare.elf.index.server.IndexUtil;
import com.cymelia.docushare.elf.index.server.JobEntry;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class UpdateSummary extends Thread {
	private static UpdateSummary us = null;

	/**
	 * Queue of SummaryJob objects in the order they were added; callers of add append to it and
	 * the worker thread removes from it, so it relies on Vector's per-call locking.
	 */
	private static Vector summlist = null;

	private static Exception exp = null;

	/**
	 * Set by stopUpdate or close and polled once per loop pass; run clears it when the thread
	 * starts.
	 */
	private static boolean stop = false;

	public static boolean started = false;
	
	private static Logger cat = IndexServerImpl.cat;

	private UpdateSummary() throws Exception {

		summlist = new Vector();
		int curprio = this.getPriority();
		// Raises the thread one level above its creator's priority, capped at 10
		// (Thread.MAX_PRIORITY); for example, 5 becomes 6.
		int prio = curprio < 10 ? curprio + 1 : curprio;

		this.setPriority(prio);
	}

	/**
	 * Creates the worker on first use and starts it right away; the check on the static field is
	 * not synchronized.
	 */
	public static UpdateSummary getUpdateSummary() throws Exception {
		if (us == null) {
			cat.info("UpdateSummary.getUpdateSummary: new instance...");

			us = new UpdateSummary();
			us.start();
		}

		return us;
	}

	public static void stopUpdate() {
		stop = true;
	}

	public void close() {
		cat.info("UpdateSummary.close() called...");

		if (started) {
			stop = true;
			int count = 0;
			// Polls every 100 ms; after about 21 polls (roughly two seconds) it gives up and
			// clears started itself so close can finish.
			while (started) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				if (count++ >= 20) {
					started = false;
					break;
				}

			}
		}

		// Any jobs still queued are dropped without being processed.
		summlist.clear();
		exp = null;
		us = null;

		cat.info("UpdateSummary is closed.");
	}

	public void add(Vector entries) {
		SummaryJob sjob = new SummaryJob(entries);
		summlist.addElement(sjob);
	}

	public void run() {
		int curs = 0;
		SummaryJob sjob;
		Vector vhandles = null;
		started = true;
		stop = false;

		cat.info("UpdateSummary.run called...***");

		boolean busy = false;

		try {
			while (true) {
				if (stop) {
					break;
				}

				if (summlist.isEmpty() == false) {
					// curs is always 0, so only the head is checked; jobs are appended with their
					// creation time, so if the oldest job is not yet due, none are. With a 5000 ms
					// delay, a job added at time t runs at the first poll at or after t+5000.
					sjob = (SummaryJob) summlist.elementAt(curs);
					if ((System.currentTimeMillis() - sjob.time) >= IdolIndexMgr.summaryDelayMs) {
						busy = true;

						if (cat.isDebugEnabled()) {
							cat.debug(("UpdateSummary.run: summlist size = " + summlist.size()));
						}

						try {
							sjob = (SummaryJob) summlist.remove(curs);
							vhandles = sjob.vhandles;
							if (vhandles == null || vhandles.size() == 0) {
								// An empty batch is dropped and the loop restarts at once,
								// skipping the sleep below.
								continue;
							}

							if (cat.isDebugEnabled()) {
								cat.debug(("UpdateSummary.run: calling processSummary..."));
							}
							processSummary(vhandles);
							if (cat.isDebugEnabled()) {
								cat.debug(("UpdateSummary.run: processSummary done."));
							}

							vhandles.clear();
							vhandles = null;
							sjob.close();

						} catch (Exception ex) {
							cat.error(("UpdateSummary.run: Error processing summary: " + ex.getMessage()));
							if (vhandles != null) {
								vhandles.clear();
								vhandles = null;
							}
						}
					} else {
						busy = false;
					}
				} else {
					busy = false;
				}

				try {
					// The loop sleeps 100 ms after processing a job so a backlog drains quickly,
					// and 1000 ms when idle or waiting.
					if (busy) {
						Thread.sleep(100);
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
				}
			}

			cat.info("UpdateSummary.run: stopped.");
			started = false;
		} catch (Exception e) {
			cat.error("UpdateSummary.run: Exception caught: " + e.getMessage());

			// The failure is kept for getException, and started is cleared so close does not wait
			// on a dead thread.
			exp = new Exception("UpdateSummary.run: Exception caught: ", e);
			started = false;
		}
	}

	private void processSummary(Vector entries) {
		if (entries == null || entries.size() == 0) {
			return;
		}

		Map summap = null;

		try {
			boolean canixcontent = IndexServerImpl.canIndexContent();

			if (cat.isDebugEnabled()) {
				cat.debug("UpdateSummary.processSummary: gensum = " + BlockMgr.generateSummary + ", canixcontent(lic) = " + canixcontent + ", ixcontentenabled = " + BlockMgr.enableContentIndexing);
			}

			// Summaries are produced only when summary generation is on, the license allows
			// content indexing, and content indexing is enabled.
			if (BlockMgr.generateSummary == false || (canixcontent == false) || (BlockMgr.enableContentIndexing == false)) {
				if (cat.isDebugEnabled()) {
					cat.debug("UpdateSummary.processSummary: Update summary is disabled.");
				}
				return;
			}

			if (cat.isDebugEnabled()) {
				cat.debug("processSummary: calling getSummary...");
			}
			long t1 = System.currentTimeMillis();
			summap = getSummary(entries);
			long t2 = System.currentTimeMillis();
			if (BlockMgr.timing) {
				cat.info("processSummary: time to get summaries = " + (t2 - t1) + " ms., count = " + entries.size());
			}

			// for the versions that have a summary
			if (summap != null && summap.size() != 0) {
				Set keys = summap.keySet();

				Iterator it = keys.iterator();
				while (it.hasNext()) {
					String h = (String) it.next();
					String summ = (String) summap.get(h);

					if (summ != null && summ.length() != 0) {
						this.setSummary(h, summ);
					}
				}
			}

			// reset the summary of added versions that got none
			Vector vadded = addedVersions(entries);

			if (vadded != null && vadded.size() != 0) {
				for (int i = 0; i < vadded.size(); i++) {
					JobEntry entry = (JobEntry) vadded.elementAt(i);
					String handle = entry.handle;

					String summ = this.getSummaryFromMap(handle, summap);

					if (summ == null) {
						this.resetSummary(handle);
					}
				}
			}
			if (summap != null) {
				summap.clear();
				summap = null;
			}
		} catch (Exception e) {
			cat.error("processSummary: Error getting summary: " + e.getMessage());

			if (summap != null) {
				summap.clear();
				summap = null;
			}

		}
	}

	/**
	 * An empty string counts as no summary, so an added version with an empty summary is reset
	 * rather than set.
	 */
	private String getSummaryFromMap(String handle, Map summap) {

		if (summap == null || summap.size() == 0) {
			return null;
		}

		String sum = (String) summap.get(handle);

		if (sum != null && sum.length() == 0) {
			sum = null;
		}

		return sum;
	}

	private Map getSummary(Vector entries) throws Exception {
		return null;
	}

	public void setSummary(String handle, String summ) throws Exception {
		try {

			if (summ != null && summ.length() > 0) {
				if (cat.isDebugEnabled()) {
					cat.debug(("UpdateSummary.setSummary: Updating abstract for " + handle));
				}

				String fmtsumm = formatAbstract(summ);

				fmtsumm = null;
			} else {
				if (cat.isDebugEnabled()) {
					cat.debug(("UpdateSummary.setSummary: Summary is null. Skipping abstract update for " + handle));
				}
			}
		} catch (Exception e) {
			cat.error(("UpdateSummary.setSummary: Skipping, handle = " + handle + ", Caught Exception: " + e.getMessage()));
		}
	}

	public void resetSummary(String handle) throws Exception {
		try {
			cat.info("UpdateSummary.resetSummary: Resetting abstract for " + handle);

			String fmtsumm = "";

			fmtsumm = null;
		} catch (Exception e) {
			cat.error(("UpdateSummary.resetSummary: handle = " + handle + ", Caught Exception: " + e.getMessage()));
		}
	}

	public Exception getException() {
		return exp;
	}

	public class SummaryJob {
		public Vector vhandles = null;
		public long time = 0;
		public boolean reset = false;

		/**
		 * Stores the caller's Vector itself, so close on this job empties the caller's list too;
		 * time starts the delay clock.
		 */
		public SummaryJob(Vector entries) {
			vhandles = entries;
			time = System.currentTimeMillis();
		}

		public void close() {
			vhandles.clear();
			vhandles = null;
		}
	};

	public boolean hasExistingIndex(String handle) throws Exception {
		return false;
	}

	private Vector entriesToHandles(Vector entries) {
		if (entries == null || entries.size() == 0)
			return entries;

		Vector handles = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			handles.addElement(((JobEntry) entries.elementAt(i)).handle);
		}
		return handles;
	}

	/**
	 * Returns null instead of an empty Vector when no entry has addVersion set.
	 */
	private Vector addedVersions(Vector entries) {
		if (entries == null || entries.size() == 0) {
			return null;
		}

		Vector vadded = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			JobEntry entry = (JobEntry) entries.elementAt(i);
			if (entry.addVersion)
				vadded.addElement(entry);
		}

		if (vadded.size() == 0)
			return null;

		return vadded;
	}

	/**
	 * Splits on a period followed by whitespace or on a period at the end of the text.
	 */
	private static final Pattern sentencePattern = Pattern.compile("(?:\\.\\p{Space}+)|(?:\\.$)");

	private String formatAbstract(String s) {
		String abs = null;
		int maxsentences = 6;

		s = IndexUtil.cleanControlCharacters(s);

		// A limit of 6 gives at most six pieces, with the rest of the text in the last one, and
		// keeps trailing empty strings. For example, "A. B." splits to "A", "B" and "".
		String[] sentences = sentencePattern.split(s, maxsentences);

		// Each sentence adds five characters: "- ", a period, and CRLF.
		StringBuffer buf = new StringBuffer(s.length() + (sentences.length * 5));

		for (int i = 0; i < sentences.length; i++) {
			String snippet = sentences[i];
			if (snippet.length() > 0) {
				buf.append("- ").append(snippet);
				// The period removed by the split is put back on every piece except the last. So
				// "A. B." becomes "- A.\r\n- B.\r\n", while "A. B" ends with "- B\r\n".
				if (i < sentences.length - 1) {
					buf.append(".");
				}
				buf.append("\r\n");
			}
		}

		// Text longer than the limit is cut to exactly the limit and "..." is added, so the result
		// can be up to three characters over the limit.
		if (buf.length() > IdolIndexMgr.maxSummaryLength) {
			if (cat.isDebugEnabled()) {
				cat.debug("*** abstract length = " + buf.length() + "; limiting abstract length to " + IdolIndexMgr.maxSummaryLength);
			}

			abs = buf.substring(0, IdolIndexMgr.maxSummaryLength) + "...";
		} else {
			abs = buf.toString();
		}

		return abs;
	}
}
