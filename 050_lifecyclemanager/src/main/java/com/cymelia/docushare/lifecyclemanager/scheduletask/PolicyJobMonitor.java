/*
 * Keeps an in-memory list of policy jobs, in the order they were added, behind one eagerly created
 * shared instance.
 */
package com.cymelia.docushare.lifecyclemanager.scheduletask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolicyJobMonitor {

	private static PolicyJobMonitor instance = new PolicyJobMonitor();

	public static PolicyJobMonitor getInstance() {
		return instance;
	}

	private List<PolicyJob> jobList = new ArrayList<PolicyJob>();

	public void addJob(PolicyJob job) {
		// Null jobs are dropped, so the list holds only real jobs.
		if (job != null) {
			this.jobList.add(job);
		}
	}

	public List<PolicyJob> getJobList() {
		// Callers get a read-only view of the shared list, so they cannot add or remove jobs
		// through it.
		return Collections.unmodifiableList(jobList);
	}

	public PolicyJob getLatestJob() {
		// Returns null when no job has been added yet.
		if (this.jobList.isEmpty()) {
			return null;
		}
		return this.jobList.get(this.jobList.size() - 1);
	}
}
