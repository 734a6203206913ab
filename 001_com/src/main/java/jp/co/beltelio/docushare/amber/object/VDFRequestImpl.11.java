package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.DSDocumentCreateTimes;
import com.cymelia.docushare.impl.server.governedThreadInfo;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import java.util.Iterator;
import java.util.Map;

public class VDFRequestImpl extends VDFBaseProxyObject
    implements VDFRequest {

    /**
     * Generate the contents of the Command Usage report.  This method uses
     * the data collected by the governor diagnostic report to create an HTML
     * report in tabular form.
     * @return  The requested HTML content
     * @throws  DSException  if anything unexpected happens
     */
    @Override
    public String commandUsageReport() throws DSException {
        // property file sources of text we'll be putting out
        String commandBlockageSummary = MessageDB.get("commandBlockageSummary", session.getLocale());
        // The same column labels are reused by the later tables, so each one is looked up only
        // once per report.
        String commandLabel = MessageDB.get("commandLabel", session.getLocale());
        String numberOfBlockages = MessageDB.get("numberOfBlockages", session.getLocale());
        String blockageReason = MessageDB.get("blockageReason", session.getLocale());

        // the first table lists, per command, the number of blockages and
        // the reason for each
        StringBuffer html = new StringBuffer("<table border='1'><caption><em>" + commandBlockageSummary + "</em></caption><tr><th>" + commandLabel + "</th><th>" + numberOfBlockages + "</th><th>" + blockageReason + "</th></tr>");

        // collect the governor blockage data
        governorDiagnosticReport report = ((DSServerImpl) session.getDSSession().getServer()).getGovernorDiagnosticReport();

        // walk through the blockage reasons to build output lines for the
        //  table
        Iterator iter = report.blockedCommandReport.keySet().iterator ();
        // The map holds each command name mapped to a map of reason strings to counts. Each
        // command gets one row per distinct reason, so a command blocked for two reasons appears
        // twice.
        while (iter.hasNext()) {
            String nextCommand = (String)iter.next();
            // The value is cast unchecked to Map<String,Integer>. A value of any other shape fails
            // only when it is used further down.
            Map<String,Integer> reasonsAndCounts = (Map)report.blockedCommandReport.get(nextCommand);
            Iterator reasonIter = reasonsAndCounts.keySet().iterator();
            while (reasonIter.hasNext()) {
                String nextReason = (String)reasonIter.next();
                Integer blockedCount = reasonsAndCounts.get(nextReason);
                html.append("<tr><td>");
                html.append(nextCommand);
                html.append("</td><td>");
                html.append(blockedCount);
                html.append("</td><td>");
                html.append(getReasonFromReasonString(nextReason));
                html.append("</td></tr>");
            }
        }
        // Each table must be closed before the next one starts, because every section after this
        // opens a new table element.
        html.append("</table>");

        String waitingCommandsLabel = MessageDB.get("waitingCommandsLabel", session.getLocale());
        String waitingCommandsTimeLabel = MessageDB.get("waitingCommandsTimeLabel", session.getLocale());
        String userHandleLabel = MessageDB.get("userHandleLabel", session.getLocale());
        String waitingCommandsThreadNameLabel = MessageDB.get("waitingCommandsThreadNameLabel", session.getLocale());

        // This table lists commands still waiting on the governor, with the user, the wait time,
        // the thread and the reason.
        html.append("<BR/><BR/><table border='1'><caption><em>" + waitingCommandsLabel + "</em></caption><tr><th>" + commandLabel + "</th><th>" + userHandleLabel + "</th><th>" + waitingCommandsTimeLabel + "</th><th>" + waitingCommandsThreadNameLabel + "</th><th>" + blockageReason + "</th></tr>");

        // walk through the waiting commands and their reasons for blockage
        for (int i = 0; i < report.governedWaiters.size(); i++) {
            governedThreadInfo info = (governedThreadInfo)report.governedWaiters.get(i);
            html.append("<tr><td>");
            html.append(info.commandName);
            html.append("</td><td>");
            // The key must be a Long built from the session id so that it matches the map's keys.
            // If the session has no user entry, the cell shows "null".
            html.append(report.activeSessionUsers.get(new Long (info.sessionID)));
            html.append("</td><td>");
            // This is how long the command has waited so far, in milliseconds, measured against
            // the clock when the report is built.
            html.append(System.currentTimeMillis() - info.startTime);
            html.append("</td><td>");
            html.append(info.threadName);
            html.append("</td><td>");
            html.append(getReasonFromReasonString(info.reasonForBlockage));
            html.append("</td></tr>");
        }
        html.append("</table>");

        String runningCommandsLabel = MessageDB.get("runningCommandsLabel", session.getLocale());
        String affectedHandlesLabel = MessageDB.get("affectedHandlesLabel", session.getLocale());
        String affectedHandlesForWriteLabel = MessageDB.get("affectedHandlesForWriteLabel", session.getLocale());
        String threadNameLabel = MessageDB.get("threadNameLabel", session.getLocale());

        // walk through all the commands actually being run by the server and
        //  list them along with relevant data
        html.append("<BR/><BR/><table border='1'><caption><em>" + runningCommandsLabel + "</em></caption><tr><th>" + commandLabel + "</th><th>" + userHandleLabel + "</th><th>" + affectedHandlesLabel + "</th><th>" + affectedHandlesForWriteLabel + "</th><th>" + threadNameLabel + "</th></tr>");
        // This table lists commands currently running, with the handles they touch for reading and
        // for writing.
        for (int i = 0; i < report.governedRunners.size(); i++) {
            governedThreadInfo info = (governedThreadInfo)report.governedRunners.get(i);
            html.append("<tr><td>");
            html.append(info.commandName);
            html.append("</td><td>");
            html.append(report.activeSessionUsers.get(new Long (info.sessionID)));
            html.append("</td><td>");
            // Null and empty handle sets both leave the cell blank. Otherwise the handles are
            // joined with ", " and no separator comes before the first one.
            if (info.affectedHandlesRead != null && info.affectedHandlesRead.size () != 0) {
                boolean didOne = false;
                Iterator iter1 = info.affectedHandlesRead.iterator();
                while (iter1.hasNext()) {
                    if (didOne) html.append(", ");
                    html.append(iter1.next());
                    didOne = true;
                }
            }
            html.append("</td><td>");
            if (info.affectedHandlesWrite != null && info.affectedHandlesWrite.size () != 0) {
                boolean didOne = false;
                Iterator iter1 = info.affectedHandlesWrite.iterator();
                while (iter1.hasNext()) {
                    if (didOne) html.append(", ");
                    html.append(iter1.next());
                    didOne = true;
                }
            }
            html.append("</td><td>");
            html.append(info.threadName);
            html.append("</td></tr>");
        }
        html.append("</table>");

        String activeUIUserSessionsCaption = MessageDB.get("activeUIUserSessionsCaption", session.getLocale());
        String sessionIDLabel = MessageDB.get("sessionIDLabel", session.getLocale());
        String activeForLabel = MessageDB.get("activeForLabel", session.getLocale());
        String sinceLastRequestLabel = MessageDB.get("sinceLastRequestLabel", session.getLocale());


        // walk through all the active sessions created by the UI and dump them
        html.append("<BR/><BR/><table border='1'><caption><em>" + activeUIUserSessionsCaption + "</em></caption><tr><th>" + userHandleLabel + "</th><th>" + sessionIDLabel + "</th><th>" + activeForLabel + "</th><th>" + sinceLastRequestLabel + "</th></tr>");
        // This table lists active sessions created through the UI, keyed by session id.
        Iterator iter1 = report.activeUISessions.keySet().iterator ();
        while (iter1.hasNext()) {
            Long sessionID = (Long)iter1.next();
            DSHandle userHandle = (DSHandle)report.activeSessionUsers.get(sessionID);
            // This assumes every session in activeUISessions also has an entry in
            // activeSessionStartTimes. A missing start time makes the Long unboxing throw
            // NullPointerException.
            long duration = System.currentTimeMillis() - ((Long) report.activeSessionStartTimes.get(sessionID)).longValue();
            html.append("<tr><td>");
            html.append(userHandle);
            html.append("</td><td>");
            html.append(sessionID);
            html.append("</td><td>");
            html.append(duration);
            html.append("</td><td>");
            // The value in activeUISessions is taken as the time of the session's last request.
            // The elapsed time is computed as now minus that value, in milliseconds.
            html.append(System.currentTimeMillis() - ((Long) report.activeUISessions.get(sessionID)).longValue());
            html.append("</td></tr>");
        }

        // The final table is closed and spacing is added, so that content the caller appends
        // afterwards starts on a separate line.
        html.append("</table>");
        html.append("<BR/><BR/>");
        return html.toString();
    }

    /**
     * Looks up the localized text for a blockage reason string.
     * @param reasonString  The reason string
     * @return  Reason
     */
    private String getReasonFromReasonString(String reasonString) {
        // The reason string must contain a '.' that comes after its first character; the text
        // between the first character and the first '.' becomes the key suffix. For example
        // "#Lock.held" gives the key "blockageReasonLock". With no '.', indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException, which fails the whole report.
        return MessageDB.get("blockageReason" + reasonString.substring(1, reasonString.indexOf(".")), session.getLocale());
    }

    /**
     * Generate the contents of the document creation statistics report.
     * This method uses the data collected by the DSDocumentCreateTimes
     * structure to create an HTML report in tabular form.
     * @return  The content generated by the report
     * @throws  DSException if anything unexpected happens
     */
    @Override
    public String createDocStats() throws DSException {
        // we track the stats of each createDocument call in this one structure
        DSDocumentCreateTimes times = ((DSSessionImpl)session.getDSSession()).getDSDocumentCreateTimes();

        // default the sentence to No Stats yet
        String noDocumentCreateCallsWereMadeLabel = MessageDB.get("noDocumentCreateCallsWereMadeLabel", session.getLocale());
        
        // if we never executed a create call we must have had no stats yet
        if (times.numberOfCreateDocumentCalls == 0) return noDocumentCreateCallsWereMadeLabel;

        // normalize all the stats by the number of docs we created
        long mimeDiscoveryAverage = times.mimeDiscoveryTotal / times.numberOfCreateDocumentCalls;
        // Each average is integer division, so the fraction is dropped. For example, a total of 7
        // over 2 calls shows 3. The zero-call return above is what keeps these divisions from
        // throwing ArithmeticException.
        long ce_tableAverage = times.ce_tableTotal / times.numberOfCreateDocumentCalls;
        long createObjectAverage = times.createObjectTotal / times.numberOfCreateDocumentCalls;
        long linkAverage = times.linkTotal / times.numberOfCreateDocumentCalls;
        long eventAverage = times.eventTotal / times.numberOfCreateDocumentCalls;
        long commitAverage = times.commitTotal / times.numberOfCreateDocumentCalls;
        long getUserLevelAverage = times.getUserLevelTotal / times.numberOfCreateDocumentCalls;
        long assureCreateObjectACLAverage = times.assureCreateObjectACLTotal / times.numberOfCreateDocumentCalls;
        long validateHandlesAverage = times.validateHandlesTotal / times.numberOfCreateDocumentCalls;
        long allocateHandlesAverage = times.allocateHandlesTotal / times.numberOfCreateDocumentCalls;
        long emitEventsAverage = times.emitEventsTotal / times.numberOfCreateDocumentCalls;
        long addAccessDataAverage = times.addAccessDataTotal / times.numberOfCreateDocumentCalls;
        long copyContentAverage = times.copyContentTotal / times.numberOfCreateDocumentCalls;

        // the database total sums only the database-related components
        long databaseTotal = ce_tableAverage + createObjectAverage + linkAverage + eventAverage + commitAverage + assureCreateObjectACLAverage;

        // These labels head the summary table, which sits above the component breakdown.
        String totalNumberCreatesSinceSystemStartup = MessageDB.get("totalNumberCreatesSinceSystemStartup", session.getLocale());
        String dpsOverall = MessageDB.get("dpsOverall", session.getLocale());

        // summary table: total creates and documents per second overall
        StringBuffer html = new StringBuffer("<table border='1'><tr><td>" + totalNumberCreatesSinceSystemStartup + "</td></em><td>");
        // The raw call count is shown here, and the same count is the divisor for every average
        // above.
        html.append(times.numberOfCreateDocumentCalls);
        html.append("</td></tr><tr><td>" + dpsOverall + "</td><td>");
        // Documents per second is calls divided by total seconds, using double division so
        // fractions survive. For example, 50 calls over 20000 ms gives 50 / 20.0 = 2.5. If
        // totalCreateDocTotal is 0, the result prints as Infinity instead of throwing.
        html.append(new Double(times.numberOfCreateDocumentCalls).doubleValue() / (new Double(times.totalCreateDocTotal).doubleValue() / 1000.0));
        html.append("</td></tr></table>");
        html.append("<BR>");
        
        // All labels and descriptions are looked up with the session's locale, so the report
        // follows the caller's language.
        String averageDocCreationTimesSinceSystemStartup = MessageDB.get("averageDocCreationTimesSinceSystemStartup", session.getLocale());
        String creationComponent = MessageDB.get("creationComponent", session.getLocale());
        String creationComponentTime = MessageDB.get("creationComponentTime", session.getLocale());
        String creationComponentDescription = MessageDB.get("creationComponentDescription", session.getLocale());
        String copyContentAverageLabel = MessageDB.get("copyContentAverageLabel", session.getLocale());
        String copyContentAverageDescription = MessageDB.get("copyContentAverageDescription", session.getLocale());
        String databaseTotalLabel = MessageDB.get("databaseTotalLabel", session.getLocale());
        String databaseTotalDescription = MessageDB.get("databaseTotalDescription", session.getLocale());
        String emitEventsAverageLabel = MessageDB.get("emitEventsAverageLabel", session.getLocale());
        String emitEventsAverageDescription = MessageDB.get("emitEventsAverageDescription", session.getLocale());
        String mimeDiscoveryAverageLabel = MessageDB.get("mimeDiscoveryAverageLabel", session.getLocale());
        String mimeDiscoveryAverageDescription = MessageDB.get("mimeDiscoveryAverageDescription", session.getLocale());
        String ce_tableAverageLabel = MessageDB.get("ce_tableAverageLabel", session.getLocale());
        String ce_tableAverageDescription = MessageDB.get("ce_tableAverageDescription", session.getLocale());
        String createObjectAverageLabel = MessageDB.get("createObjectAverageLabel", session.getLocale());
        String createObjectAverageDescription = MessageDB.get("createObjectAverageDescription", session.getLocale());
        String linkAverageLabel = MessageDB.get("linkAverageLabel", session.getLocale());
        String linkAverageDescription = MessageDB.get("linkAverageDescription", session.getLocale());
        String eventAverageLabel = MessageDB.get("eventAverageLabel", session.getLocale());
        String eventAverageDescription = MessageDB.get("eventAverageDescription", session.getLocale());
        String commitAverageLabel = MessageDB.get("commitAverageLabel", session.getLocale());
        String commitAverageDescription = MessageDB.get("commitAverageDescription", session.getLocale());
        String getUserLevelAverageLabel = MessageDB.get("getUserLevelAverageLabel", session.getLocale());
        String getUserLevelAverageDescription = MessageDB.get("getUserLevelAverageDescription", session.getLocale());
        String assureCreateObjectACLAverageLabel = MessageDB.get("assureCreateObjectACLAverageLabel", session.getLocale());
        String assureCreateObjectACLAverageDescription = MessageDB.get("assureCreateObjectACLAverageDescription", session.getLocale());
        String validateHandlesAverageLabel = MessageDB.get("validateHandlesAverageLabel", session.getLocale());
        String validateHandlesAverageDescription = MessageDB.get("validateHandlesAverageDescription", session.getLocale());
        String allocateHandlesAverageLabel = MessageDB.get("allocateHandlesAverageLabel", session.getLocale());
        String allocateHandlesAverageDescription = MessageDB.get("allocateHandlesAverageDescription", session.getLocale());
        String addAccessDataAverageLabel = MessageDB.get("addAccessDataAverageLabel", session.getLocale());
        String addAccessDataAverageDescription = MessageDB.get("addAccessDataAverageDescription", session.getLocale());

        // table of average times per creation component
        html.append("<table border='1'><caption><em>" + averageDocCreationTimesSinceSystemStartup + "</em></caption>");
        html.append("<tr><th>" + creationComponent + "</th><th>" + creationComponentTime + "</th><th>" + creationComponentDescription + "</th></tr>");
        // The rows are ordered with content copy first and the database total second, followed by
        // the individual components. The database total repeats time that is also shown in its
        // component rows, so the rows do not add up to the whole.
        html.append("<tr><td>" + copyContentAverageLabel + "</td><td>");
        html.append(copyContentAverage);
        html.append("</td><td>" + copyContentAverageDescription + "</td></tr>");
        html.append("<tr><td>" + databaseTotalLabel + "</td><td>");
        html.append(databaseTotal);
        html.append("</td><td>" + databaseTotalDescription + "</td></tr>");
        html.append("<tr><td>" + emitEventsAverageLabel + "</td><td>");
        html.append(emitEventsAverage);
        html.append("</td><td>" + emitEventsAverageDescription + "</td></tr>");
        html.append("<tr><td>" + mimeDiscoveryAverageLabel + "</td><td>");
        html.append(mimeDiscoveryAverage);
        html.append("</td><td>" + mimeDiscoveryAverageDescription + "</td></tr>");
        html.append("<tr><td>" + ce_tableAverageLabel + "</td><td>");
        html.append(ce_tableAverage);
        html.append("</td><td>" + ce_tableAverageDescription + "</td></tr>");
        html.append("<tr><td>" + createObjectAverageLabel + "</td><td>");
        html.append(createObjectAverage);
        html.append("</td><td>" + createObjectAverageDescription + "</td></tr>");
        html.append("<tr><td>" + linkAverageLabel + "</td><td>");
        html.append(linkAverage);
        html.append("</td><td>" + linkAverageDescription + "</td></tr>");
        html.append("<tr><td>" + eventAverageLabel + "</td><td>");
        html.append(eventAverage);
        html.append("</td><td>" + eventAverageDescription + "</td></tr>");
        html.append("<tr><td>" + commitAverageLabel + "</td><td>");
        html.append(commitAverage);
        html.append("</td><td>" + commitAverageDescription + "</td></tr>");
        html.append("<tr><td>" + getUserLevelAverageLabel + "</td><td>");
        html.append(getUserLevelAverage);
        html.append("</td><td>" + getUserLevelAverageDescription + "</td></tr>");
        html.append("<tr><td>" + assureCreateObjectACLAverageLabel + "</td><td>");
        html.append(assureCreateObjectACLAverage);
        html.append("</td><td>" + assureCreateObjectACLAverageDescription + "</td></tr>");
        html.append("<tr><td>" + validateHandlesAverageLabel + "</td><td>");
        html.append(validateHandlesAverage);
        html.append("</td><td>" + validateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + allocateHandlesAverageLabel + "</td><td>");
        html.append(allocateHandlesAverage);
        html.append("</td><td>" + allocateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + addAccessDataAverageLabel + "</td><td>");
        html.append(addAccessDataAverage);
        html.append("</td><td>" + addAccessDataAverageDescription + "</td></tr>");
        html.append("</table>");
        html.append("<BR/><BR/>");

        // caption for the table of the most recent creation times
        String mostRecentDocumentCreationTimes = MessageDB.get("mostRecentDocumentCreationTimes", session.getLocale());
        
        // the database total sums only the database-related components
        databaseTotal = times.ce_tableLast + times.createObjectLast + times.linkLast + times.eventLast + times.commitLast + times.assureCreateObjectACLLast;

        // This table repeats the rows of the averages table in the same order, but shows times for
        // the most recent create call only. The label and description keys of the averages table
        // are reused for it.
        html.append("<table border='1'><caption><em>" + mostRecentDocumentCreationTimes + "</em></caption>");
        html.append("<tr><th>" + creationComponent + "</th><th>" + creationComponentTime + "</th><th>" + creationComponentDescription + "</th></tr>");
        html.append("<tr><td>" + copyContentAverageLabel + "</td><td>");
        html.append(times.copyContentLast);
        html.append("</td><td>" + copyContentAverageDescription + "</td></tr>");
        html.append("<tr><td>" + databaseTotalLabel + "</td><td>");
        // The database total here has been recomputed from the "Last" fields and replaces the
        // average value used in the earlier table.
        html.append(databaseTotal);
        html.append("</td><td>" + databaseTotalDescription + "</td></tr>");
        html.append("<tr><td>" + emitEventsAverageLabel + "</td><td>");
        html.append(times.emitEventsLast);
        html.append("</td><td>" + emitEventsAverageDescription + "</td></tr>");
        html.append("<tr><td>" + mimeDiscoveryAverageLabel + "</td><td>");
        html.append(times.mimeDiscoveryLast);
        html.append("</td><td>" + mimeDiscoveryAverageDescription + "</td></tr>");
        html.append("<tr><td>" + ce_tableAverageLabel + "</td><td>");
        html.append(times.ce_tableLast);
        html.append("</td><td>" + ce_tableAverageDescription + "</td></tr>");
        html.append("<tr><td>" + createObjectAverageLabel + "</td><td>");
        html.append(times.createObjectLast);
        html.append("</td><td>" + createObjectAverageDescription + "</td></tr>");
        html.append("<tr><td>" + linkAverageLabel + "</td><td>");
        html.append(times.linkLast);
        html.append("</td><td>" + linkAverageDescription + "</td></tr>");
        html.append("<tr><td>" + eventAverageLabel + "</td><td>");
        html.append(times.eventLast);
        html.append("</td><td>" + eventAverageDescription + "</td></tr>");
        html.append("<tr><td>" + commitAverageLabel + "</td><td>");
        html.append(times.commitLast);
        html.append("</td><td>" + commitAverageDescription + "</td></tr>");
        html.append("<tr><td>" + getUserLevelAverageLabel + "</td><td>");
        html.append(times.getUserLevelLast);
        html.append("</td><td>" + getUserLevelAverageDescription + "</td></tr>");
        html.append("<tr><td>" + assureCreateObjectACLAverageLabel + "</td><td>");
        html.append(times.assureCreateObjectACLLast);
        html.append("</td><td>" + assureCreateObjectACLAverageDescription + "</td></tr>");
        html.append("<tr><td>" + validateHandlesAverageLabel + "</td><td>");
        html.append(times.validateHandlesLast);
        html.append("</td><td>" + validateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + allocateHandlesAverageLabel + "</td><td>");
        html.append(times.allocateHandlesLast);
        html.append("</td><td>" + allocateHandlesAverageDescription + "</td></tr>");
        html.append("<tr><td>" + addAccessDataAverageLabel + "</td><td>");
        html.append(times.addAccessDataLast);
        html.append("</td><td>" + addAccessDataAverageDescription + "</td></tr>");
        html.append("</table>");
        // The same trailing spacing as the other reports is added, so that reports can be
        // concatenated.
        html.append("<BR/><BR/>");
        
        return html.toString();
    }
}
