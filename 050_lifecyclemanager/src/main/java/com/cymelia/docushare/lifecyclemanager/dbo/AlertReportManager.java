/*
 * Builds the list of lifecycle policy rows for an alert report, as display-ready beans.
 * getAlertReportDetails reads dsLifecycleManager ordered by title. When DSUtils.isUserDSAdminUser
 * says the logged-in user is not an admin, it keeps only that user's own rows. Each row goes
 * through findReportInfoParse, which turns its columns into localized strings on a
 * LifeCycleFormBean. Both methods log exceptions instead of throwing them, so a caller gets a
 * partial or empty list rather than an error.
 */
package com.cymelia.docushare.lifecyclemanager.dbo;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.DSUtils;
import com.cymelia.docushare.lifecyclemanager.util.DateUtils;
import com.cymelia.docushare.lifecyclemanager.util.Localized;
import com.cymelia.docushare.lifecyclemanager.util.ProjectUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class AlertReportManager {

  /**
   * Has no WHERE or ORDER BY because getAlertReportDetails appends them. Every column that
   * findReportInfoParse reads by name must stay in this select list.
   */
  private static final String GET_ALERT_REPORT_DETAILS_QUERY =
      "select pm.sno,pm.policy_title,pm.event_alert_both,pm.collection_handle,pm.notification_property_name,pm.search_object, "
          + " pm.periodicity, pm.status, pm.start_date, pm.end_date, pm.policy_creator_handle,pm.event_property_name, pm.last_run_date, pm.next_run_date, pm.last_immediate_run_date from dsLifecycleManager pm";

  /**
   * Created eagerly, and the class has no instance fields, so every request shares this one
   * instance without any per-call state.
   */
  private static final AlertReportManager singleton = new AlertReportManager();

  public static AlertReportManager getInstance() {
    return singleton;
  }

  /**
   * Never returns null. If any step fails, the exception is logged and the method returns the
   * beans already added, which may be none.
   */
  public List<LifeCycleFormBean> getAlertReportDetails(DSSession dssession, HttpServletRequest request) {

    LifecycleManagerLogs.logger.debug("===== In getAlertReportDetails() =====");

    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    List<LifeCycleFormBean> reportInfoList = new ArrayList<LifeCycleFormBean>();

    try {
      con = GetConnections.getDataBaseConnection();

      String query = GET_ALERT_REPORT_DETAILS_QUERY;

      // non-admin users only see the policies they created
      boolean filterByCreator = !DSUtils.isUserDSAdminUser(dssession, dssession.getLoginPrincipalHandle());
      // The creator filter has to go in before the ORDER BY. The placeholder is bound only when
      // the filter was added, because only the filtered statement has a parameter.
      if (filterByCreator) {
        query = query + " where policy_creator_handle=?";
      }
      query = query + " order by pm.policy_title";

      pstmt = con.prepareStatement(query);
      if (filterByCreator) {
        pstmt.setString(1, dssession.getLoginPrincipalHandle().toString());
      }
      LifecycleManagerLogs.logger.debug("Query: " + query);
      rs = pstmt.executeQuery();

      while (rs.next()) {
        // findReportInfoParse catches its own exceptions, including SQLException, so each row adds
        // a bean even if that bean was only partly filled.
        reportInfoList.add(findReportInfoParse(rs, dssession, request));
      }

    } catch (Exception ex) {
      LifecycleManagerLogs.logger.error("Exception in getReportDetails() : ", ex);
    } finally {
      try {
        if (con != null) {
          con.close();
        }
        closePreStatementAndResultSet(rs, pstmt);
      } catch (Exception e) {
      }
    }

    LifecycleManagerLogs.logger.debug("Returns list of report detail bean object");

    return reportInfoList;
  }

  /**
   * Reads the current row into a new bean. The message keys stored in event_alert_both and status
   * are translated with the message object for the request's locale. If this fails partway, the
   * bean keeps only the fields set before the failure.
   */
  private LifeCycleFormBean findReportInfoParse(ResultSet rs, DSSession dssession, HttpServletRequest request) throws SQLException {

    LifeCycleFormBean repoInfoBean = new LifeCycleFormBean();
    try {
      ThirdPartyMessageDB lifeCycleMessageObj = ProjectUtils.getLCMMessagesObjectFromRequest(request);

      Locale currentLocale = Localized.getRequestLocale(request);

      int sno = rs.getInt("sno");

      String eventFlag = rs.getString("event_alert_both");
      // Only the title goes through AmberUtility.escapeValue. The other text columns are copied as
      // stored, and a null becomes an empty string.
      String alertTitle = (rs.getString("policy_title") != null) ? AmberUtility.escapeValue(rs.getString("policy_title")) : "";
      String collectionHandle = (rs.getString("collection_handle") != null) ? rs.getString("collection_handle") : "";
      String searchObject = (rs.getString("search_object") != null) ? rs.getString("search_object") : "";
      String propertyNameAlert = (rs.getString("notification_property_name") != null) ? rs.getString("notification_property_name") : "";
      String propertyNameEvent = (rs.getString("event_property_name") != null) ? rs.getString("event_property_name") : "";
      String periodicity = (rs.getString("periodicity") != null) ? rs.getString("periodicity") : "";
      String policyCreatorHandle = (rs.getString("policy_creator_handle") != null) ? rs.getString("policy_creator_handle") : "";
      // A null, empty or whitespace-only status becomes "", and that value still goes through the
      // message lookup further down.
      String status = (rs.getString("status") != null && (rs.getString("status").trim().length()) > 0) ? rs.getString("status") : "";
      // Formatted with the request's date format. These two values are used only to build the text
      // for a predefined status.
      String startDate = DateUtils.getStringFromDate(rs.getDate("start_date"), request);
      String endDate = DateUtils.getStringFromDate(rs.getDate("end_date"), request);
      Timestamp nextRunDateTS = rs.getTimestamp("next_run_date");
      Timestamp lastRunDateTS = rs.getTimestamp("last_run_date");
      Timestamp lastImmediateRunDateTS = rs.getTimestamp("last_immediate_run_date");

      repoInfoBean.setPolicyTitle(alertTitle);
      repoInfoBean.setSearchObject(searchObject);
      repoInfoBean.setPropertyNameToBelookedForInNotification(propertyNameAlert);
      repoInfoBean.setPropertyNameToBelookedForInEvent(propertyNameEvent);
      repoInfoBean.setPeriodicity(periodicity);
      repoInfoBean.setEventNotificationBoth(lifeCycleMessageObj.get(eventFlag, currentLocale));
      repoInfoBean.setCollectionHandle(collectionHandle);

      String dateFormat = GenericUtil.getDateTimeStringFormat("date_time_long3", currentLocale);
      // A bare "th" locale is widened to th_TH so the formatter also gets a country. All other
      // locales pass through unchanged.
      DateFormat to = new SimpleDateFormat(dateFormat, currentLocale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : currentLocale);

      // Setting Next Run Date , Last Run Date and Last Immediate Run Date
      String nextRunDate = "";
      String lastRunDate = "";
      String lastImmediateRunDate = "";
      Date cronDate = null;
      Date runNowDate = null;
      // A null timestamp column leaves its display string as "". Any other value is formatted with
      // the long date-time pattern.
      if (nextRunDateTS != null && !nextRunDateTS.equals("")) {
        Date nextRunDateTemp = new Date(nextRunDateTS.getTime());
        nextRunDate = to.format(nextRunDateTemp);
      }
      if (lastRunDateTS != null && !lastRunDateTS.equals("")) {
        Date lastRunDateTemp = new Date(lastRunDateTS.getTime());
        lastRunDate = to.format(lastRunDateTemp);
      }
      if (lastImmediateRunDateTS != null && !lastImmediateRunDateTS.equals("")) {
        Date lastImmediateRunDateTemp = new Date(lastImmediateRunDateTS.getTime());
        lastImmediateRunDate = to.format(lastImmediateRunDateTemp);
      }

      repoInfoBean.setLastRunDate(lastRunDate);
      repoInfoBean.setNextRunDate(nextRunDate);
      repoInfoBean.setLastImmediateRunDate(lastImmediateRunDate);

      // The formatted strings are parsed back with the same formatter so the two runs can be
      // compared. The comparison only sees what the pattern keeps, so two runs that format the
      // same count as equal, and then the scheduled date wins.
      if (lastRunDate != null && !lastRunDate.equals("")) {
        cronDate = to.parse(lastRunDate);
      }
      if (lastImmediateRunDate != null && !lastImmediateRunDate.equals("")) {
        runNowDate = to.parse(lastImmediateRunDate);
      }
      // Shows the later of the scheduled and immediate runs. If only one of them exists it is
      // shown, and if neither exists the value is "".
      if (cronDate != null && !cronDate.equals("")) { // a scheduled run date is present
        if (runNowDate != null && !runNowDate.equals("")) { // if runNowDate is not null then compare both the dates
          if (cronDate.before(runNowDate)) {// set lastImmediateRunDate
            repoInfoBean.setLastRunDateToDisplay(lastImmediateRunDate);
          } else {
            repoInfoBean.setLastRunDateToDisplay(lastRunDate);
          }
        } else {
          repoInfoBean.setLastRunDateToDisplay(lastRunDate);
        }
      } else { // cronDate is null then show the last immediate run date
        repoInfoBean.setLastRunDateToDisplay(lastImmediateRunDate);
      }
      repoInfoBean.setAlertId(sno);
      // Any status other than "predefined" (compared without case) is used as a message key. A
      // predefined status becomes "From: <start> To: <end>" with localized labels when both dates
      // are present. Otherwise it becomes the fixed English text below.
      if (!status.equalsIgnoreCase("predefined")) {
        repoInfoBean.setStatus(
            lifeCycleMessageObj.get(status, currentLocale));
      } else {
        if (startDate.length() > 0 && endDate.length() > 0) {
          repoInfoBean.setStatus(
              AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.from", currentLocale)) + ": " +
                  startDate + " " + AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.to", currentLocale)) + ": " + endDate);
          
        } else {
          repoInfoBean.setStatus("Predefined Period");
        }
      }
      repoInfoBean.setPolicyCreatorHandle(policyCreatorHandle.toString());

    } catch (Exception ex) {
      LifecycleManagerLogs.logger.error("Exception in QueueManager in findReportInfoParse(): ", ex);
    }
    return repoInfoBean;
  }

  /**
   * Closes the result set before its statement. Null arguments are skipped, and each close ignores
   * its own failure so a failure in one does not stop the other.
   */
  public static void closePreStatementAndResultSet(ResultSet rs, PreparedStatement pstmt) {
    if (rs != null) {
      try {
        rs.close();
      } catch (Exception e) {
      }
    }
    if (pstmt != null) {
      try {
        pstmt.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Standalone check: gets an admin session from DSUtils, prints it and closes it, ignoring any
   * failure on close.
   */
  public static void main(String[] args) {

    DSSession dssession = DSUtils.getAdminSession();

    System.out.println("DSSession :" + dssession);

    try {
      dssession.close();
    } catch (Exception e) {
    }

  }

}
