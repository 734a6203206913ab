package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.subscription.DSSubscriptionStats;
import com.cymelia.docushare.subscription.DSSubscriptionSvcOps;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the subscription service diagnostics as localized HTML tables on top of the base proxy
 * object's session.
 */
public class VDFRequestImpl extends VDFBaseProxyObject implements VDFRequest {
    
    /**
     * Returns an HTML fragment of five tables: the service summary, the per-type subscription
     * counts, the email queue, and the daily and weekly scheduled runs. It connects to the
     * "Subscription" service with index 0 on every call. All labels use the session locale, and
     * all dates use the session's long 24-hour format.
     */
    @Override
    public String subscriptionStats() throws DSException {
        String isActive = "failed";
        String configChangeSinceStart = "failed";
        String listenerConfigChangeSinceStart = "failed";
        String batchesReceived = "failed";
        String batchesCommitted = "failed";
        String delayAvg = "failed";
        String delayMaxes = "failed";
        String delayMins = "failed";
        String procTimeAvg = "failed";
        String procTimeMaxes = "failed";
        String procTimeMins = "failed";
        String lastEventLookup = "failed";
        String processingEvents = "failed";
        String queueActive = "failed";
        String runLoopRunning = "failed";
        String lastException = "failed";
        String lastExceptionTime = "failed";
        String emailImmediateSubsInitiated = "failed";
        String emailImmediateSubsFinished = "failed";
        String contentRuleSubsInitiated = "failed";
        String contentRuleSubsFinished = "failed";
        String contentRuleSubsDisabled = "failed";
        String contentRuleProcTimeAvg = "failed";
        String scriptSubsInitiated = "failed";
        String scriptSubsFinished = "failed";
        String scriptProcTimeAvg = "failed";
        String dailySubsForwarded = "failed";
        String weeklySubsForwarded = "failed";
        String emailJobsInQueue = "failed";
        String emailsBegunProcessing = "failed";
        String emailsSent = "failed";
        String sendFailures = "failed";
        String dailyOn = "failed";
        String dailyLastRan = "failed";
        String dBatchesReceived = "failed";
        String dBatchesCommitted = "failed";
        String dProcTimeAvg = "failed";
        String dProcTimeMaxes = "failed";
        String dProcTimeMins = "failed";
        String dEmailSubsInitiated = "failed";
        String dEmailSubsFinished = "failed";
        String dContentRulesInitiated = "failed";
        String dContentRulesFinished = "failed";
        String weeklyOn = "failed";
        String weeklyLastRan = "failed";
        String wBatchesReceived = "failed";
        String wBatchesCommitted = "failed";
        String wProcTimeAvg = "failed";
        String wProcTimeMaxes = "failed";
        String wProcTimeMins = "failed";
        String wEmailSubsInitiated = "failed";
        String wEmailSubsFinished = "failed";
        String wContentRulesInitiated = "failed";
        String wContentRulesFinished = "failed";
        String statsTime = "failed";
        
        DSSubscriptionSvcOps ops = null;
        DSSubscriptionStats stats = null;
		
        try	{
           ops = (DSSubscriptionSvcOps)DSConnect.
		connect("Subscription",0);
	   stats = ops.getSubscriptionStats();
		}
		catch (RemoteException re)	{
		// Any failure to reach the service or read its stats, including a RemoteException, ends
		// the call with a DSException of code 28, so no partial table is ever built.
		throw new DSException(28, "Cannot connect to the Subscription service to obtain stats information, given this RMI name: Subscription / 0", re);
		    }
		catch (Exception e)	{
		// This catches every other exception from the lookup, the cast and the stats call, and
		// wraps it with the same code and message as the RMI case, so callers cannot tell the two
		// apart.
		throw new DSException(28, "Cannot connect to the Subscription service to obtain stats information, given this RMI name: Subscription / 0", e);
		    }
		
        statsTime = new Date().toString();

        // The active, configuration-change and scheduled-task-running rows use these true/false
        // labels. The processing, queue and run-loop rows use the yes/no labels below instead.
        String subscriptionStatsTrue = MessageDB.get("subscriptionStatsTrue", session.getLocale());
        String subscriptionStatsFalse = MessageDB.get("subscriptionStatsFalse", session.getLocale());
        
        isActive = ((stats.isActive()) ? subscriptionStatsTrue : subscriptionStatsFalse);
        configChangeSinceStart = ((stats.configChangeSinceStart()) ? subscriptionStatsTrue : subscriptionStatsFalse);
        listenerConfigChangeSinceStart = ((stats.listenerConfigChangeSinceStart()) ? subscriptionStatsTrue : subscriptionStatsFalse);
        // Counters are written as plain decimal text, so 1234 shows as "1234" with no grouping
        // separator.
        batchesReceived = (new Integer(stats.batchesReceived())).toString();
        batchesCommitted = (new Integer(stats.batchesCommitted())).toString();
        // Averages come from the service as longs and are shown unscaled in whatever unit the
        // service reports.
        delayAvg = (new Long(stats.processingStartDelayAverage())).toString();
        long[] maxDelays = stats.processingStartDelayMax();
        delayMaxes = "";
        // Each value gets a leading space, so [12, 40] becomes " 12 40", and an empty array leaves
        // the cell as an empty string.
        for (int i=0; i<maxDelays.length; i++)
            delayMaxes = delayMaxes + " " + maxDelays[i];
        long[] minDelays = stats.processingStartDelayMin();
        delayMins = "";
        for (int i=0; i<minDelays.length; i++)
            delayMins = delayMins + " " + minDelays[i];
        procTimeAvg = (new Long(stats.eventBatchProcessingAverage())).toString();
        long[] maxProcTime = stats.eventBatchProcessingMax();
        procTimeMaxes = "";
        for (int i=0; i<maxProcTime.length; i++)
            procTimeMaxes = procTimeMaxes + " " + maxProcTime[i];
        long[] minProcTime = stats.eventBatchProcessingMin();
        procTimeMins = "";
        for (int i=0; i<minProcTime.length; i++)
            procTimeMins = procTimeMins + " " + minProcTime[i];
        
        // These labels are for the processing, queue and run-loop state rows, so keep them
        // separate from the true/false labels above.
        String subscriptionStatsYes = MessageDB.get("subscriptionStatsYes", session.getLocale());
        String subscriptionStatsNo = MessageDB.get("subscriptionStatsNo", session.getLocale());
        String hasNotRun = MessageDB.get("hasNotRun", session.getLocale());
        // The named pattern is resolved by the session, while the locale comes from the underlying
        // DS session. The two come from different objects, so changing one does not change the
        // other.
        String format = session.getDateTimeStringFormat("date_time_long2_24");
        Locale locale = session.getDSSession().getLocale();
        // A bare "th" session locale is replaced by th_TH before formatting. Every other locale is
        // passed as it is, so all dates in the table share one pattern and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format,locale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : locale);
        
        // With no event lookup yet, the cell is empty rather than a formatted date.
        lastEventLookup = (stats.lastEventLookup()==null) ? "" : dateFormat.format(stats.lastEventLookup());
        processingEvents = ((stats.processingEvents()) ? subscriptionStatsYes : subscriptionStatsNo);
        queueActive = ((stats.queueActive()) ? subscriptionStatsYes : subscriptionStatsNo);
        runLoopRunning = ((stats.runLoopRunning()) ? subscriptionStatsYes : subscriptionStatsNo);
        lastException = "";
        // The full stack trace goes into a single table cell as multi-line text, and an empty
        // string means no exception was recorded.
        if (stats.lastException()!=null) {
            StringWriter output = new StringWriter();
            stats.lastException().printStackTrace(new PrintWriter(output));
            lastException = output.toString();
        }
        // As with the event lookup, a missing exception time shows as an empty cell.
        lastExceptionTime = (stats.lastExceptionTime()==null) ? "" : dateFormat.format(stats.lastExceptionTime());
        contentRuleProcTimeAvg = (new Long(stats.contentRuleProcessingAverage())).toString();
        scriptProcTimeAvg = (new Long(stats.scriptProcessingAverage())).toString();
        emailImmediateSubsInitiated = (new Integer(stats.emailImmediateSubsInitiated())).toString();
        emailImmediateSubsFinished = (new Integer(stats.emailImmediateSubsFinished())).toString();
        scriptSubsInitiated = (new Integer(stats.scriptSubsInitiated())).toString();
        scriptSubsFinished = (new Integer(stats.scriptSubsFinished())).toString();
        contentRuleSubsInitiated = (new Integer(stats.contentRuleSubsInitiated())).toString();
        contentRuleSubsFinished = (new Integer(stats.contentRuleSubsFinished())).toString();
        contentRuleSubsDisabled = (new Integer(stats.contentRuleSubsDisabled())).toString();
        dailySubsForwarded = (new Integer(stats.dailySubsForwarded())).toString();
        weeklySubsForwarded = (new Integer(stats.weeklySubsForwarded())).toString();
        emailJobsInQueue = (new Integer(stats.emailJobsQueued())).toString();
        emailsBegunProcessing = (new Integer(stats.emailsBegunProcessing())).toString();
        emailsSent = (new Integer(stats.emailsSent())).toString();
        sendFailures = (new Integer(stats.sendFailures())).toString();
        
        // Daily figures are read by passing the task name "daily" to the scheduled-stats calls.
        dailyOn = ((stats.scheduledTaskRunning("daily")) ? subscriptionStatsTrue : subscriptionStatsFalse);
        // A daily task that has not run shows the localized hasNotRun text instead of an empty
        // cell, unlike the last event lookup and last exception time rows.
        dailyLastRan = (stats.scheduledLastRan("daily")==null) ? hasNotRun : dateFormat.format(stats.scheduledLastRan("daily"));
        dBatchesReceived = (new Integer(stats.scheduledBatchesReceived("daily"))).toString();
        dBatchesCommitted = (new Integer(stats.scheduledBatchesCommitted("daily"))).toString();
        dProcTimeAvg = (new Long(stats.scheduledEventBatchProcessingAverage("daily"))).toString();
        // This reuses the arrays from the service-wide rows. The service-wide strings were already
        // built above, so overwriting the arrays here does not change them.
        maxProcTime = stats.scheduledEventBatchProcessingMax("daily");
        dProcTimeMaxes = "";
        for (int i=0; i<maxProcTime.length; i++)
            dProcTimeMaxes = dProcTimeMaxes + " " + maxProcTime[i];
        minProcTime = stats.scheduledEventBatchProcessingMin("daily");
        dProcTimeMins = "";
        for (int i=0; i<minProcTime.length; i++)
            dProcTimeMins = dProcTimeMins + " " + minProcTime[i];
        dContentRulesInitiated = (new Integer(stats.scheduledContentRulesInitiated("daily"))).toString();
        dContentRulesFinished = (new Integer(stats.scheduledContentRulesFinished("daily"))).toString();
        dEmailSubsInitiated = (new Integer(stats.scheduledEmailSubsInitiated("daily"))).toString();
        dEmailSubsFinished = (new Integer(stats.scheduledEmailSubsFinished("daily"))).toString();
        
        weeklyOn = ((stats.scheduledTaskRunning("weekly")) ? subscriptionStatsTrue : subscriptionStatsFalse);
        weeklyLastRan = (stats.scheduledLastRan("weekly")==null) ? hasNotRun : dateFormat.format(stats.scheduledLastRan("weekly"));
        wBatchesReceived = (new Integer(stats.scheduledBatchesReceived("weekly"))).toString();
        wBatchesCommitted = (new Integer(stats.scheduledBatchesCommitted("weekly"))).toString();
        wProcTimeAvg = (new Long(stats.scheduledEventBatchProcessingAverage("weekly"))).toString();
        // Weekly figures use the same scheduled-stats calls as daily, keyed by "weekly" instead of
        // "daily".
        maxProcTime = stats.scheduledEventBatchProcessingMax("weekly");
        wProcTimeMaxes = "";
        for (int i=0; i<maxProcTime.length; i++)
            wProcTimeMaxes = wProcTimeMaxes + " " + maxProcTime[i];
        minProcTime = stats.scheduledEventBatchProcessingMin("weekly");
        wProcTimeMins = "";
        for (int i=0; i<minProcTime.length; i++)
            wProcTimeMins = wProcTimeMins + " " + minProcTime[i];
        wContentRulesInitiated = (new Integer(stats.scheduledContentRulesInitiated("weekly"))).toString();
        wContentRulesFinished = (new Integer(stats.scheduledContentRulesFinished("weekly"))).toString();
        wEmailSubsInitiated = (new Integer(stats.scheduledEmailSubsInitiated("weekly"))).toString();
        wEmailSubsFinished = (new Integer(stats.scheduledEmailSubsFinished("weekly"))).toString();
         
        // Every row label is a MessageDB key looked up in the session locale. Renaming a key here
        // without changing the message store changes the text shown in that row.
        String serviceString = MessageDB.get("subscriptionService", session.getLocale());
        String subscriptionIsActive = MessageDB.get("subscriptionIsActive", session.getLocale());
        String subscriptionConfigChangedSinceStart = MessageDB.get("subscriptionConfigChangedSinceStart", session.getLocale());
        String subscriptioinListenerConfigChanges = MessageDB.get("subscriptioinListenerConfigChanges", session.getLocale());
        String subscriptionEventBatchesReceived = MessageDB.get("subscriptionEventBatchesReceived", session.getLocale());
        String eventBatchesCommitted = MessageDB.get("eventBatchesCommitted", session.getLocale());
        String averageProcessingDelay = MessageDB.get("averageProcessingDelay", session.getLocale());
        String maxProcessingDelays = MessageDB.get("maxProcessingDelays", session.getLocale());
        String minProcessingDelays = MessageDB.get("minProcessingDelays", session.getLocale());
        String avgEventBatchTime = MessageDB.get("avgEventBatchTime", session.getLocale());
        String maxEventBatchTimes = MessageDB.get("maxEventBatchTimes", session.getLocale());
        String minEventBatchTimes = MessageDB.get("minEventBatchTimes", session.getLocale());
        String lastEventLookupLabel = MessageDB.get("lastEventLookupLabel", session.getLocale());
        String processingEventLabel = MessageDB.get("processingEventLabel", session.getLocale());
        String queueActiveLabel= MessageDB.get("queueActiveLabel", session.getLocale());
        String runLoopRunningLabel= MessageDB.get("runLoopRunningLabel", session.getLocale());
        String lastExceptionLabel = MessageDB.get("lastExceptionLabel", session.getLocale());
        String lastExceptionTimeLabel= MessageDB.get("lastExceptionTimeLabel", session.getLocale());
        String eventImmediateInitiated = MessageDB.get("eventImmediateInitiated", session.getLocale());
        String emailImmediateFinished = MessageDB.get("emailImmediateFinished", session.getLocale());
        String contentRulesInitiated = MessageDB.get("contentRulesInitiated", session.getLocale());
        String contentRulesFinished = MessageDB.get("contentRulesFinished", session.getLocale());
        String contentRulesDisabled = MessageDB.get("contentRulesDisabled", session.getLocale());
        String contentRuleAverageTime = MessageDB.get("contentRuleAverageTime", session.getLocale());
        String scriptsInitiated = MessageDB.get("scriptsInitiated", session.getLocale());
        String scriptsFinished = MessageDB.get("scriptsFinished", session.getLocale());
        String scriptAverageTime = MessageDB.get("scriptAverageTime", session.getLocale());
        String dailySubscriptionsForwarded = MessageDB.get("dailySubscriptionsForwarded", session.getLocale());
        String weeklySubscriptionsForwarded = MessageDB.get("weeklySubscriptionsForwarded", session.getLocale());
        String emailStringDiag = MessageDB.get("emailStringDiag", session.getLocale());
        String jobsInEmailQueue = MessageDB.get("jobsInEmailQueue", session.getLocale());
        String emailJobsBegunProcessing = MessageDB.get("emailJobsBegunProcessing", session.getLocale());
        String emailJobsSentToMailService = MessageDB.get("emailJobsSentToMailService", session.getLocale());
        String sendFailuresString = MessageDB.get("sendFailures", session.getLocale());
        String dailyProcessing = MessageDB.get("dailyProcessing", session.getLocale());
        String dailyProcessingRunningNow = MessageDB.get("dailyProcessingRunningNow", session.getLocale());
        String dailyProcessingLastRan = MessageDB.get("dailyProcessingLastRan", session.getLocale());
        String dailyBatchesReceived = MessageDB.get("dailyBatchesReceived", session.getLocale());
        String dailyBatchesCommitted = MessageDB.get("dailyBatchesCommitted", session.getLocale());
        String dailyAverageEventBatchTime = MessageDB.get("dailyAverageEventBatchTime", session.getLocale());
        String dailyMaxEventBatchTimes = MessageDB.get("dailyMaxEventBatchTimes", session.getLocale());
        String dailyMinEventBatchTimes = MessageDB.get("dailyMinEventBatchTimes", session.getLocale());
        String dailyEmailSubsInitiated = MessageDB.get("dailyEmailSubsInitiated", session.getLocale());
        String dailyEmailSubsFinished = MessageDB.get("dailyEmailSubsFinished", session.getLocale());
        String dailyContentRulesInitiated = MessageDB.get("dailyContentRulesInitiated", session.getLocale());
        String dailyContentRulesFinished = MessageDB.get("dailyContentRulesFinished", session.getLocale());
        String weeklyProcessing = MessageDB.get("weeklyProcessing", session.getLocale());
        String weeklyProcessingRunningNow = MessageDB.get("weeklyProcessingRunningNow", session.getLocale());
        String weeklyProcessingLastRan = MessageDB.get("weeklyProcessingLastRan", session.getLocale());
        String weekyBatchesReceived = MessageDB.get("weekyBatchesReceived", session.getLocale());
        String weeklyBatchesCommitted = MessageDB.get("weeklyBatchesCommitted", session.getLocale());
        String weeklyAverageEventBatchTime = MessageDB.get("weeklyAverageEventBatchTime", session.getLocale());
        String weeklyMaxEventBatchTimes = MessageDB.get("weeklyMaxEventBatchTimes", session.getLocale());
        String weeklyMinEventBatchTimes = MessageDB.get("weeklyMinEventBatchTimes", session.getLocale());
        String weeklyEmailBatchesInitiated = MessageDB.get("weeklyEmailBatchesInitiated", session.getLocale());
        String weeklyEventBatchesFinished = MessageDB.get("weeklyEventBatchesFinished", session.getLocale());
        String weeklyContentRulesInitiated = MessageDB.get("weeklyContentRulesInitiated", session.getLocale());
        String weeklyContentRulesFinished = MessageDB.get("weeklyContentRulesFinished", session.getLocale());        
         
        // Each table is border 1 and 664 wide. Only the first data row sets the label column to
        // 375, and later rows follow that column width.
        StringBuffer html = new StringBuffer();
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        // Title rows span both columns, while data rows are always a label cell followed by a
        // value cell.
        html.append("<tr><td colspan='2'><strong>" + serviceString + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + subscriptionIsActive + "</td><td>" + isActive + "</td></tr>");
        html.append("<tr><td>" + subscriptionConfigChangedSinceStart + "</td><td>" + configChangeSinceStart + "</td></tr>");
        html.append("<tr><td>" + subscriptioinListenerConfigChanges + "</td><td>" + listenerConfigChangeSinceStart + "</td></tr>");
        html.append("<tr><td>" + subscriptionEventBatchesReceived + "</td><td>" + batchesReceived + "</td></tr>");
        html.append("<tr><td>" + eventBatchesCommitted + "</td><td>" + batchesCommitted + "</td></tr>");
        html.append("<tr><td>" + averageProcessingDelay + "</td><td>" + delayAvg + "</td></tr>");
        html.append("<tr><td>" + maxProcessingDelays + "</td><td>" + delayMaxes + "</td></tr>");
        html.append("<tr><td>" + minProcessingDelays + "</td><td>" + delayMins + "</td></tr>");
        html.append("<tr><td>" + avgEventBatchTime + "</td><td>" + procTimeAvg + "</td></tr>");
        html.append("<tr><td>" + maxEventBatchTimes + "</td><td>" + procTimeMaxes + "</td></tr>");
        html.append("<tr><td>" + minEventBatchTimes + "</td><td>" + procTimeMins + "</td></tr>");
        html.append("<tr><td>" + lastEventLookupLabel + "</td><td>" + lastEventLookup + "</td></tr>");
        html.append("<tr><td>" + processingEventLabel + "</td><td>" + processingEvents + "</td></tr>");
        html.append("<tr><td>" + queueActiveLabel + "</td><td>" + queueActive + "</td></tr>");
        html.append("<tr><td>" + runLoopRunningLabel + "</td><td>" + runLoopRunning + "</td></tr>");
        html.append("<tr><td>" + lastExceptionLabel + "</td><td>" + lastException + "</td></tr>");
        html.append("<tr><td>" + lastExceptionTimeLabel + "</td><td>" + lastExceptionTime + "</td></tr>");
        html.append("</table>");
      
        // Two line breaks separate each table from the next.
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        // This table has no title row. Its first row sets the label column width directly.
        html.append("<tr><td width='375'>" + eventImmediateInitiated + "</td><td>" + emailImmediateSubsInitiated + "</td></tr>");
        html.append("<tr><td>" + emailImmediateFinished + "</td><td>" + emailImmediateSubsFinished + "</td></tr>");
        html.append("<tr><td>" + contentRulesInitiated + "</td><td>" + contentRuleSubsInitiated + "</td></tr>");
        html.append("<tr><td>" + contentRulesFinished + "</td><td>" + contentRuleSubsFinished + "</td></tr>");
        html.append("<tr><td>" + contentRulesDisabled + "</td><td>" + contentRuleSubsDisabled + "</td></tr>");
        html.append("<tr><td>" + contentRuleAverageTime + "</td><td>" + contentRuleProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + scriptsInitiated + "</td><td>" + scriptSubsInitiated + "</td></tr>");
       
        html.append("<tr><td>" + scriptsFinished  + "</td><td>" + scriptSubsFinished + "</td></tr>");
        html.append("<tr><td>" + scriptAverageTime + "</td><td>" + scriptProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + dailySubscriptionsForwarded + "</td><td>" + dailySubsForwarded + "</td></tr>");
        html.append("<tr><td>" + weeklySubscriptionsForwarded + "</td><td>" + weeklySubsForwarded + "</td></tr>");
        html.append("</table>");
        
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        html.append("<tr><td colspan='2'><strong>" + emailStringDiag + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + jobsInEmailQueue + "</td><td>" + emailJobsInQueue + "</td></tr>");
        html.append("<tr><td>" + emailJobsBegunProcessing + "</td><td>" + emailsBegunProcessing + "</td></tr>");
        html.append("<tr><td>" + emailJobsSentToMailService + "</td><td>" + emailsSent + "</td></tr>");
        html.append("<tr><td>" + sendFailuresString + "</td><td>" + sendFailures + "</td></tr>");
        html.append("</table>");
        
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        html.append("<tr><td colspan='2'><strong>" + dailyProcessing + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + dailyProcessingRunningNow + "</td><td>" + dailyOn + "</td></tr>");
        html.append("<tr><td>" + dailyProcessingLastRan + "</td><td>" + dailyLastRan + "</td></tr>");
        html.append("<tr><td>" + dailyBatchesReceived + "</td><td>" + dBatchesReceived + "</td></tr>");
        html.append("<tr><td>" + dailyBatchesCommitted + "</td><td>" + dBatchesCommitted + "</td></tr>");
        html.append("<tr><td>" + dailyAverageEventBatchTime + "</td><td>" + dProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + dailyMaxEventBatchTimes + "</td><td>" + dProcTimeMaxes + "</td></tr>");
        html.append("<tr><td>" + dailyMinEventBatchTimes + "</td><td>" + dProcTimeMins + "</td></tr>");
        html.append("<tr><td>" + dailyEmailSubsInitiated + "</td><td>" + dEmailSubsInitiated + "</td></tr>");
        html.append("<tr><td>" + dailyEmailSubsFinished + "</td><td>" + dEmailSubsFinished + "</td></tr>");
        html.append("<tr><td>" + dailyContentRulesInitiated + "</td><td>" + dContentRulesInitiated + "</td></tr>");
        html.append("<tr><td>" + dailyContentRulesFinished + "</td><td>" + dContentRulesFinished + "</td></tr>");
        html.append("</table>");
        
        html.append("<BR><BR>");
        
        html.append("<table border='1' cellspacing='0' cellpadding='4' width='664'>");
        html.append("<tr><td colspan='2'><strong>" + weeklyProcessing + "</strong></td></tr>");
        html.append("<tr><td width='375'>" + weeklyProcessingRunningNow + "</td><td>" + weeklyOn + "</td></tr>");
        html.append("<tr><td>" + weeklyProcessingLastRan + "</td><td>" + weeklyLastRan + "</td></tr>");
        // The label key keeps its spelling as it stands, because it must match the key in the
        // message store.
        html.append("<tr><td>" + weekyBatchesReceived + "</td><td>" + wBatchesReceived + "</td></tr>");
        html.append("<tr><td>" + weeklyBatchesCommitted + "</td><td>" + wBatchesCommitted + "</td></tr>");
        html.append("<tr><td>" + weeklyAverageEventBatchTime + "</td><td>" + wProcTimeAvg + "</td></tr>");
        html.append("<tr><td>" + weeklyMaxEventBatchTimes + "</td><td>" + wProcTimeMaxes + "</td></tr>");
        html.append("<tr><td>" + weeklyMinEventBatchTimes + "</td><td>" + wProcTimeMins + "</td></tr>");
        html.append("<tr><td>" + weeklyEmailBatchesInitiated + "</td><td>" + wEmailSubsInitiated + "</td></tr>");
        // This row pairs the weeklyEventBatchesFinished label with the weekly email subscriptions
        // finished count.
        html.append("<tr><td>" + weeklyEventBatchesFinished+ "</td><td>" + wEmailSubsFinished + "</td></tr>");
        html.append("<tr><td>" + weeklyContentRulesInitiated + "</td><td>" + wContentRulesInitiated + "</td></tr>");
        html.append("<tr><td>" + weeklyContentRulesFinished + "</td><td>" + wContentRulesFinished + "</td></tr>");
        html.append("</table>");

        
        // The result is a fragment of tables only, with no enclosing page elements.
        return html.toString();
    }

}
