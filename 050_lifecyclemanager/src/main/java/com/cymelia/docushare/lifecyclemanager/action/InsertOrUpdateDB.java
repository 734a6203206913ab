/*
 * Turns the fields of a submitted lifecycle-policy form into a LifeCycleFormBean and passes it to
 * the DBManager singleton to insert or update the alert. The method reads parameters in a fixed
 * order. The send mode (notification, event or both) and the chosen criteria decide which request
 * parameters are read and which stay at their defaults. Most text values are trimmed, and missing
 * ones get a default. Any exception while reading, such as a non-numeric unit count, is logged and
 * ends the call with false before the database is touched.
 */
package com.cymelia.docushare.lifecyclemanager.action;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.dbo.DBManager;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no state; its one static method can be called from any request thread.
 */
public class InsertOrUpdateDB {
	/**
	 * Reads the policy definition from the request and inserts or updates the alert in the database.
	 * @param alertId : id of the alert to insert or update.
	 * @param request : HttpServletRequest has all the parameters that the user enters when defining a policy.
	 * @param loginPrincipalHdl : loginPrincipalHdl is used to set the value of the policy creator.
	 * @return boolean : true or false based on whether inserting policy in table was successful or not.
	 */
	static public boolean insertOrUpdateAlert(int alertId, HttpServletRequest request, DSHandle loginPrincipalHdl) {
		boolean result = true;
		// The bean is created outside the try so it is in scope for the insert or update below.
		LifeCycleFormBean formBeanObj = new LifeCycleFormBean();
		try {
			String notificationSearchCriteria = "";
			String policyTitle = null;
			String collectionHandle = null;
			String notificationLookupUnit = "";
			String propertyNameToBelookedForInNotification = "";
			int notificationNoOfUnits = 0;
			// The event section and the notification section both use count. The event section
			// parses it into eventNoOfUnits before the notification section overwrites it, so
			// those two blocks must stay in this order. It starts as "0" so that parseInt succeeds
			// when no branch assigns it.
			String count = "0";
			String includeOwner = null;
			String userHandle = "";
			String groupHandle = "";
			String tempHandle = null;
			String periodicity = null;
			String includeExpired = null;
			String sDate = "";
			String eDate = "";
			String status = null;
			String description = null;
			String searchScope = null;
			String searchObject = null;
			String externalRecipient = null;
			String additionalCriteria0 = "";
			String additionalCriteriaProp0 = "";
			String additionalCriteriaPropValue0 = "";
			String additionalCriteria1 = "";
			String additionalCriteriaProp1 = "";
			String additionalCriteriaPropValue1 = "";
			String additionalCriteria2 = "";
			String additionalCriteriaProp2 = "";
			String additionalCriteriaPropValue2 = "";
			String additionalCriteria3 = "";
			String additionalCriteriaProp3 = "";
			String additionalCriteriaPropValue3 = "";
			String additionalCriteria4 = "";
			String additionalCriteriaProp4 = "";
			String additionalCriteriaPropValue4 = "";
			String additionalCriteria5 = "";
			String additionalCriteriaProp5 = "";
			String additionalCriteriaPropValue5 = "";
			String emailOption = "";
			int maxDays = 0;
			// Stays null unless the event section runs, so in notification-only mode the bean gets
			// null for event criteria, not an empty string.
			String eventNotificationBoth = null;
			String eventSearchCriteria = null;
			String propertyNameToBelookedForInEvent = "";
			String eventLookUpUnit = "";
			int eventNoOfUnits = 0;
			String exactEventDate = "";
			String exactNotificationDate = "";
			String next_run_date = "";
			String next_run_time = "";

			// A missing how_to_send means notification-only mode. Every mode and criteria check
			// below uses equalsIgnoreCase, so the submitted values are matched without regard to
			// case.
			eventNotificationBoth = (request.getParameter("how_to_send") != null) ? request.getParameter("how_to_send")
					.trim() : "lifeCycleManager.notification";
			// Read first from search_criteria. In both mode it may be replaced just below.
			notificationSearchCriteria = (request.getParameter("search_criteria") != null) ? request
					.getParameter("search_criteria").trim() : "future_date";
			policyTitle = (request.getParameter("alert_title") != null) ? request.getParameter("alert_title").trim() : "";
			collectionHandle = (request.getParameter("collection_handle") != null) ? request
					.getParameter("collection_handle").trim() : "";
			searchScope = (request.getParameter("search_scope") != null) ? request.getParameter("search_scope").trim() : "";
			searchObject = (request.getParameter("search_object") != null) ? request.getParameter("search_object").trim()
					: "";

			// In both mode, search_criteria_both wins when present. If it is absent, the value
			// read from search_criteria, or its future_date default, is kept.
			if (eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.both")) // if user wants to define both.
			{
				notificationSearchCriteria = (request.getParameter("search_criteria_both") != null) ? request
						.getParameter("search_criteria_both").trim() : notificationSearchCriteria;
			}

			// Runs for event mode, for both mode and for any other how_to_send value that is not
			// the notification one.
			if (!eventNotificationBoth.equalsIgnoreCase("lifeCycleManager.notification")) // if user wants to define event or both.
			{
				// A missing value defaults to predefined_event_date. Any value that is neither
				// past_event_date nor future_event_date also falls into the final else branch.
				eventSearchCriteria = (request.getParameter("event_criteria") != null) ? request.getParameter("event_criteria").trim()
						: "predefined_event_date";
				// For event
				if (eventSearchCriteria.equalsIgnoreCase("past_event_date")) {
					count = (request.getParameter("no_of_units_after_date") != null) ? request.getParameter(
							"no_of_units_after_date").trim() : "0";
					eventLookUpUnit = (request.getParameter("look_up_unit_after_event") != null) ? request.getParameter(
							"look_up_unit_after_event").trim() : "";
					propertyNameToBelookedForInEvent = (request.getParameter("past_property_name1") != null) ? request.getParameter(
							"past_property_name1").trim() : "";
				}
				else if (eventSearchCriteria.equalsIgnoreCase("future_event_date")) {
					count = (request.getParameter("no_of_units_prior_event") != null) ? request.getParameter(
							"no_of_units_prior_event").trim() : "0";
					eventLookUpUnit = (request.getParameter("look_up_unit_prior_event") != null) ? request.getParameter(
							"look_up_unit_prior_event").trim() : "";
					propertyNameToBelookedForInEvent = (request.getParameter("property_name1") != null) ? request.getParameter(
							"property_name1").trim() : "";
				}
				else // predefined date selected
				{
					// In the predefined branch count is not assigned, so it is still the initial
					// "0" and eventNoOfUnits becomes 0.
					exactEventDate = (request.getParameter("predefined_event_trigger_date") != null) ? request.getParameter(
							"predefined_event_trigger_date").trim() : "";
					propertyNameToBelookedForInEvent = (request.getParameter("specific_property_name") != null) ? request.getParameter(
							"specific_property_name").trim() : "";
				}
				// The count is trimmed before parsing, so "3 " gives 3. An empty string or text
				// such as "abc" throws NumberFormatException, the catch returns false and nothing
				// is stored.
				eventNoOfUnits = Integer.parseInt(count);
			}

			// Any value other than past_date or future_date, including predefined_date, takes the
			// final else branch.
			if (notificationSearchCriteria.equalsIgnoreCase("past_date")) {
				// For notification
				count = (request.getParameter("past_no_of_units") != null) ? request.getParameter("past_no_of_units").trim() : "0";
				notificationLookupUnit = (request.getParameter("past_look_up_unit") != null) ? request.getParameter("past_look_up_unit")
						.trim() : "";
				propertyNameToBelookedForInNotification = (request.getParameter("past_property_name") != null) ? request.getParameter(
						"past_property_name").trim() : "";
				// maxDays is read only for past_date. In every other case it stays 0. A
				// non-numeric value aborts the whole call through the catch.
				maxDays = request.getParameter("past_max_days") != null ? Integer.parseInt(request.getParameter("past_max_days").trim()) : 0;
			}
			else if (notificationSearchCriteria.equalsIgnoreCase("future_date")) {
				// Logs the raw value before trimming, so surrounding spaces show up here but not
				// in the stored count.
				LifecycleManagerLogs.logger.debug("request.getParameter('no_of_units'): " + request.getParameter("no_of_units"));
				count = (request.getParameter("no_of_units") != null) ? request.getParameter("no_of_units").trim() : "0";
				notificationLookupUnit = (request.getParameter("look_up_unit") != null) ? request.getParameter("look_up_unit").trim() : "";
				propertyNameToBelookedForInNotification = (request.getParameter("property_name") != null) ? request.getParameter("property_name")
						.trim() : "";
			}
			else // this is the case when user selects predefined_date option in notification
			{
				exactNotificationDate = (request.getParameter("predefined_trigger_date") != null) ? request
						.getParameter("predefined_trigger_date").trim() : "";
				propertyNameToBelookedForInNotification = (request.getParameter("specific_property_name_notification") != null) ? request
						.getParameter("specific_property_name_notification").trim() : "";
			}

			LifecycleManagerLogs.logger.debug("Count value is: " + count);
			// For past_date and future_date this parses the count just read. In the predefined
			// branch count keeps whatever the event section left in it, or "0" if that section did
			// not assign it.
			notificationNoOfUnits = Integer.parseInt(count);
			periodicity = (request.getParameter("periodicity") != null) ? request.getParameter("periodicity").trim() : "";
			// Stored as the string "false" when absent, not as a boolean.
			includeExpired = (request.getParameter("include_expired") != null) ? request.getParameter("include_expired").trim()
					: "false";

			// tempHandle is trimmed. user_handle and group_handle below are not trimmed and are
			// stored as received.
			tempHandle = (request.getParameter("user_group_handle") != null) ? request.getParameter("user_group_handle").trim() : "";

			// The literal "none" in any case counts as no selection and leaves the handle as an
			// empty string.
			if (request.getParameter("user_handle") != null && (!request.getParameter("user_handle").equalsIgnoreCase("none"))) {
				userHandle = request.getParameter("user_handle");
			}

			if (request.getParameter("group_handle") != null && (!request.getParameter("group_handle").equalsIgnoreCase("none"))) {
				groupHandle = request.getParameter("group_handle");
			}

			includeOwner = (request.getParameter("owner") != null) ? request.getParameter("owner").trim() : "";
			externalRecipient = (request.getParameter("external_recipient") != null) ? request.getParameter("external_recipient").trim()
					: "";
			description = (request.getParameter("description") != null) ? request.getParameter("description").trim() : "";
			status = (request.getParameter("status") != null) ? request.getParameter("status").trim() : "";

			// Start and end dates are read only when status is predefined. Otherwise both stay
			// empty, even if the form sent them.
			if (status.equalsIgnoreCase("predefined")) {
				sDate = (request.getParameter("start_date") != null) ? request.getParameter("start_date").trim() : "";
				eDate = (request.getParameter("end_date") != null) ? request.getParameter("end_date").trim() : "";
			}

			// Taking the value of all the additional criteria
			additionalCriteriaProp0 = (request.getParameter("additional_criteria_prop0") != null) ? request.getParameter(
					"additional_criteria_prop0").trim() : "";
			// A property of "-1" means the slot is unused, and its value and combined criterion
			// stay empty. Otherwise the combined form is property::value. For example, property
			// title with value report gives "title::report". A property with an empty value
			// produces no combined criterion, although the property itself is still stored. Slots
			// 1 to 5 below repeat this exactly.
			if (!additionalCriteriaProp0.equalsIgnoreCase("-1")) {
				additionalCriteriaPropValue0 = (request.getParameter("prop_value0") != null) ? request.getParameter("prop_value0").trim()
						: "";
				if (additionalCriteriaPropValue0.length() > 0) {
					additionalCriteria0 = additionalCriteriaProp0 + "::" + additionalCriteriaPropValue0;
				}
			}

			additionalCriteriaProp1 = (request.getParameter("additional_criteria_prop1") != null) ? request.getParameter(
					"additional_criteria_prop1").trim() : "";
			if (!additionalCriteriaProp1.equalsIgnoreCase("-1")) {
				additionalCriteriaPropValue1 = (request.getParameter("prop_value1") != null) ? request.getParameter("prop_value1").trim()
						: "";
				if (additionalCriteriaPropValue1.length() > 0) {
					additionalCriteria1 = additionalCriteriaProp1 + "::" + additionalCriteriaPropValue1;
				}
			}

			additionalCriteriaProp2 = (request.getParameter("additional_criteria_prop2") != null) ? request.getParameter(
					"additional_criteria_prop2").trim() : "";
			if (!additionalCriteriaProp2.equalsIgnoreCase("-1")) {
				additionalCriteriaPropValue2 = (request.getParameter("prop_value2") != null) ? request.getParameter("prop_value2").trim()
						: "";
				if (additionalCriteriaPropValue2.length() > 0) {
					additionalCriteria2 = additionalCriteriaProp2 + "::" + additionalCriteriaPropValue2;
				}
			}

			additionalCriteriaProp3 = (request.getParameter("additional_criteria_prop3") != null) ? request.getParameter(
					"additional_criteria_prop3").trim() : "";
			if (!additionalCriteriaProp3.equalsIgnoreCase("-1")) {
				additionalCriteriaPropValue3 = (request.getParameter("prop_value3") != null) ? request.getParameter("prop_value3").trim()
						: "";
				if (additionalCriteriaPropValue3.length() > 0) {
					additionalCriteria3 = additionalCriteriaProp3 + "::" + additionalCriteriaPropValue3;
				}
			}

			additionalCriteriaProp4 = (request.getParameter("additional_criteria_prop4") != null) ? request.getParameter(
					"additional_criteria_prop4").trim() : "";
			if (!additionalCriteriaProp4.equalsIgnoreCase("-1")) {
				additionalCriteriaPropValue4 = (request.getParameter("prop_value4") != null) ? request.getParameter("prop_value4").trim()
						: "";
				if (additionalCriteriaPropValue4.length() > 0) {
					additionalCriteria4 = additionalCriteriaProp4 + "::" + additionalCriteriaPropValue4;
				}
			}

			additionalCriteriaProp5 = (request.getParameter("additional_criteria_prop5") != null) ? request.getParameter(
					"additional_criteria_prop5").trim() : "";
			if (!additionalCriteriaProp5.equalsIgnoreCase("-1")) {
				additionalCriteriaPropValue5 = (request.getParameter("prop_value5") != null) ? request.getParameter("prop_value5").trim()
						: "";
				if (additionalCriteriaPropValue5.length() > 0) {
					additionalCriteria5 = additionalCriteriaProp5 + "::" + additionalCriteriaPropValue5;
				}
			}

			// Defaults to "html" when the form sends no emailOption.
			emailOption = (request.getParameter("emailOption") != null) ? request.getParameter("emailOption").trim() : "html";
			next_run_date = (request.getParameter("next_run_date") != null) ? request.getParameter("next_run_date").trim() : "";
			next_run_time = (request.getParameter("next_run_time") != null) ? request.getParameter("next_run_time").trim() : "";
			// The two parts are joined with one space whether or not they are empty. If both are
			// absent the stored value is a single space " ", not an empty string.
			String next_run_date_time = next_run_date + " " + next_run_time;

			// Every value is copied into the bean only after all parsing has succeeded. An
			// exception above leaves the bean partly empty, but it is then never used.
			formBeanObj.setNextRunDate(next_run_date_time);
			formBeanObj.setEventNotificationBoth(eventNotificationBoth);
			// Slot 0 uses setters without a numeric suffix. Slots 1 to 5 use suffixed ones.
			formBeanObj.setAdditionalCriteria(additionalCriteria0);
			formBeanObj.setAdditionalCriteriaProp(additionalCriteriaProp0);
			formBeanObj.setAdditionalCriteriaPropValue(additionalCriteriaPropValue0);
			formBeanObj.setAdditionalCriteria1(additionalCriteria1);
			formBeanObj.setAdditionalCriteriaProp1(additionalCriteriaProp1);
			formBeanObj.setAdditionalCriteriaPropValue1(additionalCriteriaPropValue1);
			formBeanObj.setAdditionalCriteria2(additionalCriteria2);
			formBeanObj.setAdditionalCriteriaProp2(additionalCriteriaProp2);
			formBeanObj.setAdditionalCriteriaPropValue2(additionalCriteriaPropValue2);
			formBeanObj.setAdditionalCriteria3(additionalCriteria3);
			formBeanObj.setAdditionalCriteriaProp3(additionalCriteriaProp3);
			formBeanObj.setAdditionalCriteriaPropValue3(additionalCriteriaPropValue3);
			formBeanObj.setAdditionalCriteria4(additionalCriteria4);
			formBeanObj.setAdditionalCriteriaProp4(additionalCriteriaProp4);
			formBeanObj.setAdditionalCriteriaPropValue4(additionalCriteriaPropValue4);
			formBeanObj.setAdditionalCriteria5(additionalCriteria5);
			formBeanObj.setAdditionalCriteriaProp5(additionalCriteriaProp5);
			formBeanObj.setAdditionalCriteriaPropValue5(additionalCriteriaPropValue5);
			formBeanObj.setEmailOption(emailOption);
			formBeanObj.setPolicyTitle(policyTitle);
			formBeanObj.setCollectionHandle(collectionHandle);
			// The raw count string is stored alongside the parsed notification and event unit
			// numbers.
			formBeanObj.setCount(count);
			formBeanObj.setDescription(description);
			formBeanObj.seteDate(eDate);
			formBeanObj.setExternalRecipient(externalRecipient);
			formBeanObj.setIncludeExpired(includeExpired);
			formBeanObj.setIncludeOwner(includeOwner);
			formBeanObj.setNotificationLookupUnit(notificationLookupUnit);
			// This comes from count after the notification section, so it can differ from the
			// count used for eventNoOfUnits in both mode.
			formBeanObj.setNotificationNoOfUnits(notificationNoOfUnits);
			formBeanObj.setPeriodicity(periodicity);
			formBeanObj.setPropertyNameToBelookedForInNotification(propertyNameToBelookedForInNotification);
			// sDate and eDate are empty unless status was predefined.
			formBeanObj.setsDate(sDate);
			formBeanObj.setNotificationSearchCriteria(notificationSearchCriteria);
			formBeanObj.setSearchObject(searchObject);
			formBeanObj.setSearchScope(searchScope);
			formBeanObj.setStatus(status);
			// The trimmed user_group_handle is stored separately from the user and group handles
			// set on the next two lines.
			formBeanObj.setTempHandle(tempHandle);
			formBeanObj.setUserHandle(userHandle);
			formBeanObj.setGroupHandle(groupHandle);
			// This is 0 unless the notification criteria were past_date.
			formBeanObj.setMaxDays(maxDays);
			formBeanObj.setEventLookupUnit(eventLookUpUnit);
			formBeanObj.setEventNoOfUnits(eventNoOfUnits);
			formBeanObj.setExactEventDate(exactEventDate);
			// This is null in notification-only mode, as described where the variable is declared.
			formBeanObj.setEventSearchCriteria(eventSearchCriteria);
			formBeanObj.setPropertyNameToBelookedForInEvent(propertyNameToBelookedForInEvent);
			// If loginPrincipalHdl is null, toString throws NullPointerException inside the try.
			// The catch logs it and nothing is stored.
			formBeanObj.setPolicyCreatorHandle(loginPrincipalHdl.toString());
			// This is set only when the notification section took its predefined branch. Otherwise
			// it is an empty string.
			formBeanObj.setExactNotificationDate(exactNotificationDate);
		}
		catch (Exception ex) {
			// Any exception thrown while reading, parsing or filling the bean is caught here,
			// including NumberFormatException from parseInt and NullPointerException. The message
			// and stack trace are logged, and false is returned without calling DBManager.
			LifecycleManagerLogs.logger.error("Exception in insertOrUpdateAlert() : ", ex);
			return false;
		}
		// The database call runs only when reading the request above completed without an
		// exception.
		result = DBManager.getInstance().insertOrUpdateAlertInfoInTable(alertId, formBeanObj, request);
		return result;
	}
}
