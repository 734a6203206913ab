package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.event.DSEventRemainingCapacity;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.ingester.DSSocketStats;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds read-only diagnostic pages as HTML fragments. Every label comes from MessageDB in the
 * session's locale, and every value is read from live server-side statistics at the moment of the
 * call.
 */
public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {

    /**
     * Renders one row per event queue, followed by a one-row table with the handle total summed
     * across all queues.
     */
    @Override
    public String diagEvent() throws DSException {
        MessageDB.get("diagEventCaption", session.getLocale());
        String max = MessageDB.get("maxEventsBeforeBlocking", session.getLocale());
        String now = MessageDB.get("currentNumberEventsHeld", session.getLocale());
        String handles = MessageDB.get("numberHandlesHeldInAllEventsThisQueue", session.getLocale());
        String total = MessageDB.get("numberOfEventsTotal", session.getLocale());
        String queuename = MessageDB.get("queueName", session.getLocale());

        StringBuffer html = new StringBuffer("<table border='1'>");
        html.append("<tr><th>" + queuename + "</th><th>" + max + "</th><th>" + now + "</th><th>" + handles + "</th></tr>");

        // The session must be a DSSessionImpl, or this cast throws ClassCastException before any
        // HTML is returned.
        DSEventRemainingCapacity[] rc = ((DSSessionImpl) session.getDSSession()).getAdminSession().getEventRemainingCapacity();
        int totalhc = 0;
        for (int i = 0; i < rc.length; i++) {
            html.append("<tr>");
            html.append("<td>");
            html.append(rc[i].getQueueName());
            html.append("</td>");
            html.append("<td>");
            html.append(rc[i].getQueueLimit());
            html.append("</td>");
            html.append("<td>");
            // Events currently held is derived as limit minus remaining capacity. For example, a
            // limit of 1000 with 750 remaining shows 250 held.
            html.append(rc[i].getQueueLimit() - rc[i].getRemainingCapacity());
            html.append("</td>");
            html.append("<td>");
            html.append(rc[i].getTotalHandleCount());
            html.append("</td>");
            html.append("</tr>");
            // The total is accumulated in the same pass that renders the rows. With no queues, the
            // loop never runs and the summary shows 0.
            totalhc += rc[i].getTotalHandleCount();
        }

        html.append("</table>");
        html.append("<BR/><BR/>");
        html.append("<table border='1'><tr><em><td>" + total + "</td></em><td>");
        html.append(totalhc);
        html.append("</td></tr></table>");

        return html.toString();
    }


    /**
     * Renders five stacked tables separated by blank lines: data fetch averages, filter averages,
     * running jobs, job history and event block processing. Each average is printed as 0 when its
     * count is zero, so an idle server never divides by zero.
     */
    @Override
    public String indexStats() throws DSException {
        // messages
        String averageDataFetchTimes = MessageDB.get("averageDataFetchTimes", session.getLocale());

        String averageTimeToGetData = MessageDB.get("averageTimeToGetData", session.getLocale());

        String totalNumberOfObjects = MessageDB.get("totalNumberOfObjects", session.getLocale());

        String averageTimeToGetDataLast = MessageDB.get("averageTimeToGetDataLast", session.getLocale());

        String numberOfObjectsInLastBatch = MessageDB.get("numberOfObjectsInLastBatch", session.getLocale());

        String currentlyFetchingData = MessageDB.get("currentlyFetchingData", session.getLocale());

        String currentlyFetchingDataYes = MessageDB.get("currentlyFetchingDataYes", session.getLocale());

        String currentlyFetchingDataNo = MessageDB.get("currentlyFetchingDataNo", session.getLocale());

        // One stats snapshot is fetched and reused for every table, so all sections describe the
        // same object.
        IndexStats indexStats = ((DSSessionImpl) session.getDSSession()).getIndexStats();
        StringBuffer html = new StringBuffer("<table border='1'><caption><em>" + averageDataFetchTimes + "</em></caption>");
        html.append("<tr><td>" + averageTimeToGetData + "</td><td>");
        // The average is the total divided by the count. For example, a total of 5000 over a count
        // of 20 shows 250. The overall and last-batch figures use separate counters and are shown
        // in separate rows.
        html.append(indexStats.timeToGetDataTotalCount == 0 ? 0 : indexStats.timeToGetDataTotal / indexStats.timeToGetDataTotalCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalNumberOfObjects + "</td><td>");
        html.append(indexStats.timeToGetDataTotalCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageTimeToGetDataLast + "</td><td>");
        html.append(indexStats.timeToGetDataLastCount == 0 ? 0 : indexStats.timeToGetDataLast / indexStats.timeToGetDataLastCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + numberOfObjectsInLastBatch + "</td><td>");
        html.append(indexStats.timeToGetDataLastCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + currentlyFetchingData + "</td><td>");
        html.append(indexStats.currentlyFetchingData ? currentlyFetchingDataYes : currentlyFetchingDataNo);
        html.append("</td></tr></table>");


        html.append("<BR><BR>");


        // messages

        String averageDataFilterTimes = MessageDB.get("averageDataFilterTimes", session.getLocale());

        String averageFilterTimePerObjectOverall = MessageDB.get("averageFilterTimePerObjectOverall", session.getLocale());

        String averageFileSizePerObjectOverall = MessageDB.get("averageFileSizePerObjectOverall", session.getLocale());

        String totalFilteredCount = MessageDB.get("totalFilteredCount", session.getLocale());

        String averageFilterTimeLastBatch = MessageDB.get("averageFilterTimeLastBatch", session.getLocale());

        String averageFileSizeLastBatch = MessageDB.get("averageFileSizeLastBatch", session.getLocale());

        String objectCountLastBatch = MessageDB.get("objectCountLastBatch", session.getLocale());

        html.append("<table border='1'><caption><em>" + averageDataFilterTimes + "</em></caption>");
        html.append("<tr><td>" + averageFilterTimePerObjectOverall + "</td><td>");
        // Time and file size are both averaged over the same filtered count, so one zero check
        // covers both rows. The same holds for the last-batch pair below.
        html.append(indexStats.filteredCountTotal == 0 ? 0 : indexStats.timeToFilterTotal / indexStats.filteredCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageFileSizePerObjectOverall + "</td><td>");
        html.append(indexStats.filteredCountTotal == 0 ? 0 : indexStats.filterFileSizeTotal / indexStats.filteredCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalFilteredCount + "</td><td>");
        html.append(indexStats.filteredCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageFilterTimeLastBatch + "</td><td>");
        html.append(indexStats.filteredCountLast == 0 ? 0 : indexStats.timeToFilterLast / indexStats.filteredCountLast);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageFileSizeLastBatch + "</td><td>");
        html.append(indexStats.filteredCountLast == 0 ? 0 : indexStats.filterFileSizeLast / indexStats.filteredCountLast);
        html.append("</td></tr>");

        html.append("<tr><td>" + objectCountLastBatch + "</td><td>");
        html.append(indexStats.filteredCountLast);
        html.append("</td></tr></table>");


        html.append("<BR><BR>");


        // messages

        String currentlyRunningIDOLJobs = MessageDB.get("currentlyRunningIDOLJobs", session.getLocale());

        String jobID = MessageDB.get("jobID", session.getLocale());

        String objectCount = MessageDB.get("objectCount", session.getLocale());

        String indexingOrDeleteJob = MessageDB.get("indexingOrDeleteJob", session.getLocale());

        String indexJob = MessageDB.get("indexJob", session.getLocale());

        String deleteJob = MessageDB.get("deleteJob", session.getLocale());

        String noCurrentlyRunningIDOLJobs = MessageDB.get("noCurrentlyRunningIDOLJobs", session.getLocale());

        // The header row is opened here and is closed by whichever branch runs next, so both
        // branches must end their text with the closing row tag.
        html.append("<table border='1'><caption><em>" + currentlyRunningIDOLJobs + "</em></caption><tr>");
        // When no jobs are running, a single message cell replaces the three column headings.
        if (indexStats.runningIDOLJobObjectCount.size() > 0) {
            html.append("<th>" + jobID + "</th>");
            html.append("<th>" + objectCount + "</th>");
            html.append("<th>" + indexingOrDeleteJob + "</th></tr>");
            // Rows follow the iteration order of the map's key set. The job name is used as the
            // key into both the count map and the set of index jobs.
            for (String threadName : indexStats.runningIDOLJobObjectCount.keySet()) {
                html.append("<tr><td>");
                html.append(threadName);
                html.append("</td><td>");
                html.append((Object) indexStats.runningIDOLJobObjectCount.get(threadName));
                html.append("</td><td>");
                // Any running job whose name is not in the start-index set is labelled a delete
                // job. There is no third category.
                html.append(indexStats.runningIDOLJobStartIndexJobs.contains(threadName) ? indexJob : deleteJob);
                html.append("</td></tr>");
            }
        } else
            html.append("<td>" + noCurrentlyRunningIDOLJobs + "</td></tr>");

        html.append("</table>");


        html.append("<BR><BR>");


        // messages

        String historyOfIDOLJobs = MessageDB.get("historyOfIDOLJobs", session.getLocale());

        String numberOfIDOLJobsStarted = MessageDB.get("numberOfIDOLJobsStarted", session.getLocale());

        String numberOfObjectsInAllIDOLJobs = MessageDB.get("numberOfObjectsInAllIDOLJobs", session.getLocale());

        String numberOfIDOLJobsEnded = MessageDB.get("numberOfIDOLJobsEnded", session.getLocale());

        String numberOfOjbectInAllEndedJobs = MessageDB.get("numberOfOjbectInAllEndedJobs", session.getLocale());

        String timeSpendInAllEndedJobs = MessageDB.get("timeSpendInAllEndedJobs", session.getLocale());

        String idolJobObjectsPerSecond = MessageDB.get("idolJobObjectsPerSecond", session.getLocale());

        html.append("<table border='1'><caption><em>" + historyOfIDOLJobs + "</em></caption>");
        html.append("<tr><td>" + numberOfIDOLJobsStarted + "</td><td>");
        html.append(indexStats.totalNumberOfIDOLJobsStarted);
        html.append("</td></tr><tr><td>" + numberOfObjectsInAllIDOLJobs + "</td><td>");
        html.append(indexStats.totalNumberOfObjectsInAllIDOLJobsStarted);
        html.append("</td></tr><tr><td>" + numberOfIDOLJobsEnded + "</td><td>");
        html.append(indexStats.totalNumberOfIDOLJobsEnded);
        html.append("</td></tr><tr><td>" + numberOfOjbectInAllEndedJobs + "</td><td>");
        html.append(indexStats.totalNumberOfObjectsInAllIDOLJobsEnded);
        html.append("</td></tr><tr><td>" + timeSpendInAllEndedJobs + "</td><td>");
        html.append(indexStats.totalIDOLJobTimeInJobs);
        html.append(" / ");
        // The same time value is shown twice, first raw and then divided by 1000. For example,
        // 7500 is shown as "7500 / 7" if the field is integral, or "7500 / 7.5" if it is floating
        // point.
        html.append(indexStats.totalIDOLJobTimeInJobs / 1000);
        html.append("</td></tr><tr><td>" + idolJobObjectsPerSecond + "</td><td>");

        // This is computed before the zero check on purpose. Floating-point division by zero
        // yields Infinity or NaN rather than throwing, and the line below substitutes 0 in that
        // case. For example, 300 objects over 6000 gives 6.0 seconds, which is 50.0 objects per
        // second.
        double objectsPerSecond = (new Double(indexStats.totalNumberOfObjectsInAllIDOLJobsEnded)) /
                (new Double(indexStats.totalIDOLJobTimeInJobs) / 1000.0);

        html.append(indexStats.totalIDOLJobTimeInJobs == 0 ? 0 : objectsPerSecond);
        html.append("</td></tr></table>");


        html.append("<BR><BR>");


        // messages

        String averageEventBlockProcessingTimes = MessageDB.get("averageEventBlockProcessingTimes", session.getLocale());

        String averageEventBlockProcessingTimesPerEvent = MessageDB.get("averageEventBlockProcessingTimesPerEvent", session.getLocale());

        String totalEventCountOverall = MessageDB.get("totalEventCountOverall", session.getLocale());

        String averageBlockProcessingTimePerHandle = MessageDB.get("averageBlockProcessingTimePerHandle", session.getLocale());

        String totalIDOLHandleCountOverall = MessageDB.get("totalIDOLHandleCountOverall", session.getLocale());

        String averageEventBlockProcessingTimeMostRecent = MessageDB.get("averageEventBlockProcessingTimeMostRecent", session.getLocale());

        String mostRecentEventCount = MessageDB.get("mostRecentEventCount", session.getLocale());

        String averageEventProcessingPerHandleMostRecent = MessageDB.get("averageEventProcessingPerHandleMostRecent", session.getLocale());

        String mostRecentHandleCount = MessageDB.get("mostRecentHandleCount", session.getLocale());

        html.append("<table border='1'><caption><em>" + averageEventBlockProcessingTimes + "</em></caption>");
        html.append("<tr><td>" + averageEventBlockProcessingTimesPerEvent + "</td><td>");
        // The per-event and per-handle averages divide the same block time by different counts, so
        // each needs its own zero check.
        html.append(indexStats.blockProcessingEventCountTotal == 0 ? 0 : indexStats.blockProcessingTimeTotal / indexStats.blockProcessingEventCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalEventCountOverall + "</td><td>");
        html.append(indexStats.blockProcessingEventCountTotal);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageBlockProcessingTimePerHandle + "</td><td>");
        html.append(indexStats.blockProcessingTimeTotalHandleCount == 0 ? 0 : indexStats.blockProcessingTimeTotal / indexStats.blockProcessingTimeTotalHandleCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + totalIDOLHandleCountOverall + "</td><td>");
        html.append(indexStats.blockProcessingTimeTotalHandleCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + averageEventBlockProcessingTimeMostRecent + "</td><td>");
        // The most-recent figures mirror the overall ones, but they use the last counters, which
        // are independent of the totals.
        html.append(indexStats.blockProcessingEventCountLast == 0 ? 0 : indexStats.blockProcessingTimeLast / indexStats.blockProcessingEventCountLast);
        html.append("</td></tr>");

        html.append("<tr><td>" + mostRecentEventCount + "</td><td>");
        html.append(indexStats.blockProcessingEventCountLast);
        html.append("</td></tr><tr><td>" + averageEventProcessingPerHandleMostRecent + "</td><td>");
        html.append(indexStats.blockProcessingTimeLastHandleCount == 0 ? 0 :
                indexStats.blockProcessingTimeLast / indexStats.blockProcessingTimeLastHandleCount);
        html.append("</td></tr>");

        html.append("<tr><td>" + mostRecentHandleCount + "</td><td>");
        html.append(indexStats.blockProcessingTimeLastHandleCount);
        html.append("</td></tr>");

        html.append("</table>");

        return html.toString();
    }


    /**
     * Renders ingester totals first, then a block of tables for each socket. Each socket block
     * contains its counters, then its last processing exception and its last create-document
     * exception, or a "none" message in place of each.
     */
    @Override
    public String CIMStats() throws DSException {
        // messages

        String contentIntakeStatistics = MessageDB.get("contentIntakeStatistics", session.getLocale());

        String numberOfAttemptedDocumentCreations = MessageDB.get("numberOfAttemptedDocumentCreations", session.getLocale());

        String numberOfSuccessfulDocumentCreations = MessageDB.get("numberOfSuccessfulDocumentCreations", session.getLocale());

        String averageTimeCreatingDocsInclBlocked = MessageDB.get("averageTimeCreatingDocsInclBlocked", session.getLocale());

        String blockageCount = MessageDB.get("blockageCount", session.getLocale());

        String totalBlockedTime = MessageDB.get("totalBlockedTime", session.getLocale());

        // The server must be a DSServerImpl, or this cast throws ClassCastException.
        DSIngesterStats stats = ((DSServerImpl) session.getDSSession().getServer()).getIngesterStats();

        StringBuffer html = new StringBuffer("<table border='1'><caption><em>" + contentIntakeStatistics + "</em></caption>");
        html.append("<tr><td>" + numberOfAttemptedDocumentCreations + "</td><td>");
        html.append(stats.attemptedDocumentCreations);
        html.append("</td></tr><tr><td>" + numberOfSuccessfulDocumentCreations + "</td><td>");
        html.append(stats.successfulDocumentCreations);
        html.append("</td></tr><tr><td>" + averageTimeCreatingDocsInclBlocked + "</td><td>");
        // The average is computed in floating point, so fractional milliseconds are kept. For
        // example, a total of 1000 over 3 attempts shows 333.333…, and zero attempts show 0.
        if (stats.attemptedDocumentCreations != 0) {
            html.append(new Double(stats.totalTimeInCreateDocNotCountingBlocking).doubleValue() /
                    new Double(stats.attemptedDocumentCreations).doubleValue());
        } else {
            html.append(0);
        }
        html.append("</td></tr><tr><td>" + blockageCount + "</td><td>");
        html.append(stats.blockedThreadCount);
        html.append("</td></tr><tr><td>" + totalBlockedTime + "</td><td>");
        html.append(stats.totalTimeSpentBlocked);
        html.append("</td></tr>");
        html.append("</table>");


        // messages

        String socketSpecificStats = MessageDB.get("socketSpecificStats", session.getLocale());

        String numberFilesThisSocketProcessed = MessageDB.get("numberFilesThisSocketProcessed", session.getLocale());

        String numberDocsThisSocketProduced = MessageDB.get("numberDocsThisSocketProduced", session.getLocale());

        String numberSuccessesThisSocket = MessageDB.get("numberSuccessesThisSocket", session.getLocale());

        String numberFailuresThisSocket = MessageDB.get("numberFailuresThisSocket", session.getLocale());

        String numberPrepFailures = MessageDB.get("numberPrepFailures", session.getLocale());

        String totalSocketWaitTime = MessageDB.get("totalSocketWaitTime", session.getLocale());

        String totalSocketProcessingTime = MessageDB.get("totalSocketProcessingTime", session.getLocale());

        String lastSocketProcessingException = MessageDB.get("lastSocketProcessingException", session.getLocale());

        String noSocketProcessingExceptions = MessageDB.get("noSocketProcessingExceptions", session.getLocale());

        String lastSocketCreateDocException = MessageDB.get("lastSocketCreateDocException", session.getLocale());

        String noSocketCreateDocExceptions = MessageDB.get("noSocketCreateDocExceptions", session.getLocale());

        // One block is rendered per socket, in key-set order. With no sockets, only the totals
        // table is returned.
        for (String socketName : stats.socketStats.keySet()) {
            DSSocketStats socketStats = (DSSocketStats) stats.socketStats.get(socketName);

            // Each socket block starts with its own spacing, so the totals table and every block
            // are separated the same way.
            html.append("<BR><BR>");
            html.append("<table border='1'><caption><em>" + socketSpecificStats + " " + socketName + "</em></caption>");
            html.append("<tr><td>" + numberFilesThisSocketProcessed + "</td><td>");
            html.append(socketStats.sourceFilesProcessed);
            html.append("</td></tr><tr><td>" + numberDocsThisSocketProduced + "</td><td>");
            html.append(socketStats.attemptedDocumentsProduced);
            html.append("</td></tr><tr><td>" + numberSuccessesThisSocket + "</td><td>");
            html.append(socketStats.successfulCreations);
            html.append("</td></tr><tr><td>" + numberFailuresThisSocket + "</td><td>");
            html.append(socketStats.failedCreations);
            html.append("</td></tr><tr><td>" + numberPrepFailures + "</td><td>");
            html.append(socketStats.processingFailures);
            html.append("</td></tr><tr><td>" + totalSocketWaitTime + "</td><td>");
            html.append(socketStats.waitTime);
            html.append("</td></tr><tr><td>" + totalSocketProcessingTime + "</td><td>");
            html.append(socketStats.overheadTime);
            html.append("</td></tr></table>");
            // The exception message is printed first, then the full stack trace captured through a
            // StringWriter. The trace text usually repeats the message in its first line.
            if (socketStats.lastOverheadException != null) {
                html.append("<BR>");
                html.append("<table border='1'><caption><em>" + lastSocketProcessingException + " " + socketName + "</em></caption>");
                StringWriter output = new StringWriter();
                socketStats.lastOverheadException.printStackTrace(new PrintWriter(output));
                String lastOverheadException = output.toString();
                html.append("<tr><td>");
                html.append(socketStats.lastOverheadException.getMessage());
                html.append("<BR><BR>");
                html.append(lastOverheadException);
                html.append("</td></tr></table>");
            } else
                html.append("<table border='1'><tr><td>" + noSocketProcessingExceptions + "</td></tr></table>");

            // The create-document exception is handled the same way as the processing exception
            // above, and independently of it, so a socket can show either, both or neither.
            if (socketStats.lastCreateDocumentException != null) {
                html.append("<BR>");
                html.append("<table border='1'><caption><em>" + lastSocketCreateDocException + " " + socketName + "</em></caption>");
                StringWriter output = new StringWriter();
                socketStats.lastCreateDocumentException.printStackTrace(new PrintWriter(output));
                String lastCreateDocumentException = output.toString();
                html.append("<tr><td>");
                html.append(socketStats.lastCreateDocumentException.getMessage());
                html.append("<BR><BR>");
                html.append(lastCreateDocumentException);
                html.append("</td></tr></table>");
            } else
                html.append("<table border='1'><tr><td>" + noSocketCreateDocExceptions + "</td></tr></table>");
        }


        // With no sockets, the result contains only the totals table.
        return html.toString();
    }

}
