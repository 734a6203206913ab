package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A copy of the governor's state, for the diagnostic tools: how often each command was blocked
 * for each reason, the commands waiting and running, and the user interface sessions with their
 * users, start times and last request times.
 */
public class governorDiagnosticReport implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Command name to (reason for blockage to count). */
    public final Map<String, Map<String, Integer>> blockedCommandReport;
    public final List<governedThreadInfo> governedWaiters;
    public final List<governedThreadInfo> governedRunners;
    /** Session id to the time its last request completed. */
    public final Map<Long, Long> activeUISessions;
    public final Map<Long, DSHandle> activeSessionUsers;
    public final Map<Long, Long> activeSessionStartTimes;

    public governorDiagnosticReport(Map<String, Map<String, Integer>> blockedCommandReport,
                                    List<governedThreadInfo> governedWaiters, List<governedThreadInfo> governedRunners,
                                    Map<Long, Long> activeUISessions, Map<Long, DSHandle> activeSessionUsers,
                                    Map<Long, Long> activeSessionStartTimes) {
        // Inner maps are copied too, so counts added later do not change the report.
        this.blockedCommandReport = new HashMap<String, Map<String, Integer>>();
        // Each source is locked only while it is copied, one at a time. The report is consistent
        // per map, not across maps, and the governor must lock the same objects when it changes
        // them.
        synchronized (blockedCommandReport) {
            for (Map.Entry<String, Map<String, Integer>> command : blockedCommandReport.entrySet()) {
                this.blockedCommandReport.put(command.getKey(), new HashMap<String, Integer>(command.getValue()));
            }
        }
        synchronized (governedWaiters) {
            // This copy is shallow: the governedThreadInfo elements are shared with the governor.
            this.governedWaiters = new ArrayList<governedThreadInfo>(governedWaiters);
        }
        synchronized (governedRunners) {
            this.governedRunners = new ArrayList<governedThreadInfo>(governedRunners);
        }
        synchronized (activeUISessions) {
            this.activeUISessions = new HashMap<Long, Long>(activeUISessions);
        }
        synchronized (activeSessionUsers) {
            this.activeSessionUsers = new HashMap<Long, DSHandle>(activeSessionUsers);
        }
        synchronized (activeSessionStartTimes) {
            this.activeSessionStartTimes = new HashMap<Long, Long>(activeSessionStartTimes);
        }
    }
}
