/*
 * Builds date-based search conditions from a lifecycle form bean and runs them as a paged
 * repository search. SearchForAllValidObjects picks either the expired-documents builder or the
 * calendar builder, and the calendar builder may hand "Both" jobs to one of three helpers.
 * Builders that produce a date condition pass it through getQueryExpressionWithAdditionalCriteria.
 * That method appends wildcard property matches and packs everything into the front of a 50-slot
 * array. The caller drops the null slots, ANDs what remains and searches from the given offset in
 * batches of NO_OF_SEARCH_RESULTS_IN_ONE_GO. Within one calendar build a single Calendar is
 * shifted in place, so the order of its add calls fixes the window.
 */
package com.cymelia.docushare.lifecyclemanager.search;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.DateUtils;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * This is the main class for Life Cycle Manager Engine.
 * It contains methods for 
 * -constructing the search expression required for finding the objects with specified criteria
 * -performing a search and retriving the objects . If objects are matched the number of objects is filtered
 * base on maximum number of objects an email notification/Action can act upon at a given time.
 *
 */
public class SearchQuery {	
	/**
	 *  This method search for all objects for which an event is matching.
	 *  If  bLookingForIncludeExpiredDocs = true, then we have to do a 
	 *  search for documents which have expired. Else,
	 *  If eventOrNotification = "Event", then, there should be events to acton upon else, if there is any 
	 *  notification jobs then send out a notification to the owner.
     *  
     *   @ param eventOrNotification
     *   @ param formBeanObj 
     *   @ param bLookingForIncludeExpiredDocs
     *   @ param dssession 
     *   @ param offSet 
     *   Out parameter 
     *   - DSResultIterator (result Set Iterator)
	 */
	public static DSResultIterator SearchForAllValidObjects( 
			String eventOrNotification,
			LifeCycleFormBean formBeanObj,
			boolean bLookingForIncludeExpiredDocs,
			DSSession dssession,
			int offSet) {

		
		DSQuery theQuery = null;
		DSResultIterator iterator = null;
		try{

			DSQueryExp[] queryExps = null;
			// The expired-documents search ignores the calendar criteria and only compares the
			// date property against the current instant; all other runs go through the event or
			// notification windows.
			if(bLookingForIncludeExpiredDocs==false){
				queryExps = getQueryExpressionBasedOnCalendarEvents(eventOrNotification, formBeanObj);
			}else{ // we are looking for expired docs.
				queryExps = getQueryExpressionBasedOnIncludeExpiredDocs(eventOrNotification, formBeanObj);
			}
			
			DSLogicalExp queryExp = null;
			// A null array means there is nothing to search, so the caller gets null, the same
			// result it gets on any error.
			if(queryExps==null)
				return null;	// No Docs to search for
				
			// Builders return a 50-slot array whose unused tail holds null, because
			// getQueryExpressionWithAdditionalCriteria fills the given array in place. Dropping
			// the nulls leaves only real conditions: a date condition plus two additional criteria
			// shrink the 50 slots to 3.
			queryExps = Arrays.stream(queryExps).filter(Objects::nonNull).toArray(DSQueryExp[]::new) ;
			// Two or more conditions are ANDed into one logical expression; a single condition is
			// used directly below. When nothing survives the filter, queryExps[0] throws
			// ArrayIndexOutOfBoundsException, and the outer catch logs it and returns null.
			if(queryExps.length>1)
					 queryExp = DSQuery.and(queryExps);	
			DSCollectionScope collectionScope = null;
			try{
				// The value "all", in any letter case, leaves the collection scope null so no
				// collection limit is applied; any other value is taken as a single collection
				// handle, with the second DSCollectionScope argument set to true.
				if(!formBeanObj.getCollectionHandle().equalsIgnoreCase("all"))
				{
					DSHandle[] handle={new DSHandle(formBeanObj.getCollectionHandle())};
					collectionScope = new DSCollectionScope(handle, true);
				}
			}catch(Exception ex)
			{
				// An unusable or null collection handle ends the search here with null rather than
				// falling back to an unscoped search.
				LifecycleManagerLogs.logger.error("Exception 1 in SearchForAllValidObjects(): ",ex);
				return null;
			}
			// The class scope is the single class the session resolves for the form's search
			// object name.
			String[] classScope = {dssession.getDSClass(formBeanObj.getSearchObject()).getName()};
			// Sorting by handle gives repeated calls with growing offsets one consistent order to
			// page through.
			DSSortSpec[] sortSpecs = { new DSSortSpec("handle", 0)};
			
			// The query requests no properties and sets no limit of its own (Integer.MAX_VALUE);
			// batching is applied only by the search call below.
			theQuery = new DSQuery((queryExp!=null)?queryExp:queryExps[0],
									DSSelectSet.NO_PROPERTIES,
									collectionScope,
									classScope,
									sortSpecs,
									java.lang.Integer.MAX_VALUE);

			LifecycleManagerLogs.logger.debug("Query :" +theQuery.toString());
			int maxResultsInOneGo=LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO; // check if this number is > the total number of objects. is it OK if it is greater
			// than total no. of objects we are searching for
			LifecycleManagerLogs.logger.debug("offset: "+offSet);
			LifecycleManagerLogs.logger.debug("maxResultsInOneGo  "+maxResultsInOneGo);
			// At most maxResultsInOneGo results are returned, starting at offSet; further batches
			// come from calling again with a larger offSet.
			iterator = dssession.search (theQuery,offSet, maxResultsInOneGo);	
		}catch(Exception ex)
		{
			// Any failure while building or running the query, including resolving the class
			// scope, is logged and turns into a null result.
			LifecycleManagerLogs.logger.error("Exception 2 in SearchForAllValidObjects(): ",ex);
			return null;
		}
		return iterator;
	}
	
	
	/**
	 * This method contains the logic for finding matching objects for notification/Event search. It is called from 
	 * SearchForAllValidObjects() method. 
	 * 
	 *   @ param eventOrNotification
     *   @ param formBeanObj 
     *  
	 */
	private static DSQueryExp[] getQueryExpressionBasedOnCalendarEvents(
			String eventOrNotification,
			LifeCycleFormBean formBeanObj) {
		String searchCriteria = "";
		String lookUpUnit = "";
		int noOfUnits = 0;
		// maxDays widens an exact-date match into a window of days; for "Both" jobs it may be
		// overwritten below.
		int maxDays = formBeanObj.getMaxDays();
		String propertyName="";
		
		// The six additional criteria pairs are read once and handed unchanged to whichever
		// builder runs below.
		String additionalCriteriaProp0 = formBeanObj.getAdditionalCriteriaProp();
		
		String additionalCriteriaValue0 = formBeanObj.getAdditionalCriteriaPropValue();
		String additionalCriteriaProp1 = formBeanObj.getAdditionalCriteriaProp1();
		
		String additionalCriteriaValue1 = formBeanObj.getAdditionalCriteriaPropValue1();
		String additionalCriteriaProp2 = formBeanObj.getAdditionalCriteriaProp2();
		
		String additionalCriteriaValue2 = formBeanObj.getAdditionalCriteriaPropValue2();
		String additionalCriteriaProp3 = formBeanObj.getAdditionalCriteriaProp3();
		
		String additionalCriteriaValue3 = formBeanObj.getAdditionalCriteriaPropValue3();
		String additionalCriteriaProp4 = formBeanObj.getAdditionalCriteriaProp4();
		
		String additionalCriteriaValue4 = formBeanObj.getAdditionalCriteriaPropValue4();
		String additionalCriteriaProp5 = formBeanObj.getAdditionalCriteriaProp5();
		
		String additionalCriteriaValue5 = formBeanObj.getAdditionalCriteriaPropValue5();
		String searchObject = formBeanObj.getSearchObject();
		String predefindDate = "";
		
		// Only "Notification" reads the notification settings; "Event", "Both" and any other value
		// read the event settings. A "Both" job therefore starts from the event criteria and mixes
		// in notification values below.
		if(eventOrNotification.equalsIgnoreCase("Notification")){
			 searchCriteria = formBeanObj.getNotificationSearchCriteria();
			 lookUpUnit = formBeanObj.getNotificationLookupUnit();
			 noOfUnits = formBeanObj.getNotificationNoOfUnits();
			 propertyName=formBeanObj.getPropertyNameToBelookedForInNotification();
			 predefindDate = formBeanObj.getExactNotificationDate();
		}else{
			searchCriteria = formBeanObj.getEventSearchCriteria();
			lookUpUnit = formBeanObj.getEventLookupUnit();
			noOfUnits = formBeanObj.getEventNoOfUnits();
			propertyName=formBeanObj.getPropertyNameToBelookedForInEvent();
			predefindDate = formBeanObj.getExactEventDate();
		}
		
		// cal starts at the current instant, including the time of day, and the branches below
		// shift it in place. It is also handed to the future-event helper, which shifts it
		// further.
		Calendar cal = Calendar.getInstance();
		

		java.util.Date currentDate = DateUtils.getCurrentDate();
		// Today's date is round-tripped through a string and parsed with MM/dd/yyyy, the same
		// pattern used for the predefined date, so equals can compare the two as plain days.
		currentDate =  DateUtils.convertStringToDate(DateUtils.getStringFromDate(currentDate), "MM/dd/yyyy");
		
		// Fifty slots exceed the eight expressions getQueryExpressionWithAdditionalCriteria can
		// produce, so that method fills this array in place and leaves the remaining slots null.
		DSQueryExp[] queryExps = new DSQueryExp[50];
		
		
		
		// A "Both" job combines an event offset with a notification offset. Depending on the two
		// criteria, it either adjusts noOfUnits or maxDays and falls through to the shared
		// branches, or delegates to a helper and returns early.
		if(eventOrNotification.equalsIgnoreCase("Both")){
			// For a past event with a future_date notification, the notification count becomes the
			// window length in days. With an event offset of 30 days and a notification of 5, the
			// past branch moves cal back 30 days and then forward 5, matching values from 30 to 25
			// days ago; a notification count of 0 falls back to an exact match.
			if(searchCriteria.equalsIgnoreCase("past_event_date")){
				if(formBeanObj.getNotificationSearchCriteria().equalsIgnoreCase("future_date")){
					maxDays = formBeanObj.getNotificationNoOfUnits();
				}else{
					// Otherwise the three offsets are summed and applied in the event's unit,
					// although maxDays counts days. Event 30 days, notification 5 and maxDays 2
					// give 37, and because maxDays is above zero the window runs from 37 to 35
					// days back.
					noOfUnits = formBeanObj.getEventNoOfUnits() + formBeanObj.getNotificationNoOfUnits() + maxDays;
				}
			}else if(searchCriteria.equalsIgnoreCase("future_event_date")){
				if(formBeanObj.getNotificationSearchCriteria().equalsIgnoreCase("future_date")){
					// A future event with a future_date notification extends the forward window:
					// 10 plus 5 units looks from today to 15 units ahead, in the event's unit.
					noOfUnits = formBeanObj.getEventNoOfUnits() + formBeanObj.getNotificationNoOfUnits();
				}else{
					// Any other notification on a future event looks back by the difference of the
					// two offsets. Notification 10 and event 3 give 7, applied in the event's unit
					// by getQueryExpForNotifyBeforeFutureEvent. A larger event offset makes the
					// difference negative, which moves cal forward instead.
					noOfUnits = formBeanObj.getNotificationNoOfUnits()- formBeanObj.getEventNoOfUnits();
					queryExps = getQueryExpForNotifyBeforeFutureEvent(
							lookUpUnit,
							noOfUnits,
							maxDays,
							propertyName,
							additionalCriteriaProp0,
							additionalCriteriaValue0,
							additionalCriteriaProp1,
							additionalCriteriaValue1,
							additionalCriteriaProp2,
							additionalCriteriaValue2,
							additionalCriteriaProp3,
							additionalCriteriaValue3,
							additionalCriteriaProp4,
							additionalCriteriaValue4,
							additionalCriteriaProp5,
							additionalCriteriaValue5,
							searchObject,
							cal,
							currentDate,
							queryExps
							);
					// This path returns before the shared branches below, so the additional
					// criteria are applied only inside the helper.
					return queryExps;

				}
			}else{
				// Any other event criterion, such as a predefined event date, is measured from the
				// predefined date with the notification's own unit and count instead of the
				// event's.
				if(formBeanObj.getNotificationSearchCriteria().equalsIgnoreCase("future_date")){
					noOfUnits = formBeanObj.getNotificationNoOfUnits();
					lookUpUnit = formBeanObj.getNotificationLookupUnit();
					queryExps = getQueryExpressionToNotifyBeforePredefinedEvent(
							lookUpUnit,
							noOfUnits,
							propertyName,
							additionalCriteriaProp0,
							additionalCriteriaValue0,
							additionalCriteriaProp1,
							additionalCriteriaValue1,
							additionalCriteriaProp2,
							additionalCriteriaValue2,
							additionalCriteriaProp3,
							additionalCriteriaValue3,
							additionalCriteriaProp4,
							additionalCriteriaValue4,
							additionalCriteriaProp5,
							additionalCriteriaValue5,
							searchObject,
							predefindDate,
							cal,
							queryExps);
				}else{
					noOfUnits = formBeanObj.getNotificationNoOfUnits();
					lookUpUnit = formBeanObj.getNotificationLookupUnit();
					queryExps = getQueryExpressionToNotifyAfterPredefinedEvent(
							lookUpUnit,
							noOfUnits,
							maxDays,
							propertyName,
							additionalCriteriaProp0,
							additionalCriteriaValue0,
							additionalCriteriaProp1,
							additionalCriteriaValue1,
							additionalCriteriaProp2,
							additionalCriteriaValue2,
							additionalCriteriaProp3,
							additionalCriteriaValue3,
							additionalCriteriaProp4,
							additionalCriteriaValue4,
							additionalCriteriaProp5,
							additionalCriteriaValue5,
							searchObject,
							predefindDate,
							cal,
							queryExps);
				}
				// Both predefined helpers return queryExps untouched, all null, when today falls
				// outside their window, so the caller ends with a null result for that run.
				return queryExps;
			}
		}
		try{
			

			// Property names are qualified by the search object's class unless a branch below
			// switches to the "Object." prefix for modified_date or expiration_date.
			String objectToSearch = searchObject + ".";
			
			
			DSQueryExp exp1 = null;
			DSQueryExp exp2 = null;

			// Past criteria move cal back by noOfUnits in the chosen unit; an unknown unit leaves
			// cal at the current instant, so newDate is simply now.
			if(searchCriteria.equalsIgnoreCase("past_date") || searchCriteria.equalsIgnoreCase("past_event_date")){
				LifecycleManagerLogs.logger.debug("Debugging: eventOrNotification: " + eventOrNotification + "; propertyName: " + propertyName);
				if(lookUpUnit.equals("days")){
					LifecycleManagerLogs.logger.debug("Current Day before Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
					cal.add(Calendar.DAY_OF_YEAR, -noOfUnits);
					LifecycleManagerLogs.logger.debug("Current Day After Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
				}else if(lookUpUnit.equals("weeks")){
					LifecycleManagerLogs.logger.debug("Current week before Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
					cal.add(Calendar.WEEK_OF_YEAR, -noOfUnits);
					LifecycleManagerLogs.logger.debug("Current week After Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
				}else if(lookUpUnit.equals("months")){
					LifecycleManagerLogs.logger.debug("Current month before Changing the date :"+cal.get(Calendar.MONTH) + " No of days to roll back the Calendar :"+ noOfUnits);
					cal.add(Calendar.MONTH, -noOfUnits);
					LifecycleManagerLogs.logger.debug("Current month After Changing the date :"+cal.get(Calendar.MONTH) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
				}
				java.util.Date newDate = new java.util.Date(cal.getTimeInMillis());
				
				LifecycleManagerLogs.logger.debug("Current date is : \t"+currentDate+" New date is : \t"+newDate);
				// Only modified_date gets the "Object." prefix here; the future and predefined
				// branches do this for expiration_date instead.
				if(propertyName.equalsIgnoreCase("modified_date")){
					objectToSearch = "Object.";
				}
				//get the date window
				if(eventOrNotification.equalsIgnoreCase("Notification") && maxDays>0){
					cal.add(Calendar.DAY_OF_YEAR, -maxDays);
					java.util.Date windowDate = new java.util.Date(cal.getTimeInMillis());
					exp1 = DSQuery.ge(objectToSearch + propertyName, windowDate, 0);
					exp2 = DSQuery.le(objectToSearch + propertyName, newDate, 0);
				}else if(eventOrNotification.equalsIgnoreCase("Both") && maxDays>0){
					cal.add(Calendar.DAY_OF_YEAR, maxDays);
					java.util.Date windowDate = new java.util.Date(cal.getTimeInMillis());
					exp1 = DSQuery.ge(objectToSearch + propertyName, newDate, 0);
					exp2 = DSQuery.le(objectToSearch + propertyName, windowDate, 0);
				}else{
					// Without a window the property must equal newDate exactly, and newDate still
					// carries the current time of day from cal.
					exp1 = DSQuery.eq(objectToSearch + propertyName, newDate, 0);
					exp2 = null;
				}
				LifecycleManagerLogs.logger.debug("Query Expression :"+queryExps.toString());
			}else if(searchCriteria.equalsIgnoreCase("future_date") || searchCriteria.equalsIgnoreCase("future_event_date")){

				// Future criteria push cal ahead by noOfUnits, counting weeks as seven days each.
				// The window starts at today's date without time and ends at that shifted instant,
				// inclusive: 2 weeks covers today through 14 days from now.
				if(lookUpUnit.equals("days")){
					LifecycleManagerLogs.logger.debug("the current Day before add is : "+cal.get(Calendar.DAY_OF_MONTH));
				    cal.add( Calendar.DAY_OF_MONTH, noOfUnits);
				    LifecycleManagerLogs.logger.debug("the current Day after add is : "+cal.get(Calendar.DAY_OF_MONTH));
				}
				if(lookUpUnit.equals("weeks")){
					LifecycleManagerLogs.logger.debug("the current Week before add is : "+cal.get(Calendar.WEEK_OF_YEAR));
					cal.add( Calendar.DAY_OF_MONTH, noOfUnits * 7);
					LifecycleManagerLogs.logger.debug("the Week after add is : "+cal.get(Calendar.WEEK_OF_YEAR));
				}
				if(lookUpUnit.equals("months")){
					LifecycleManagerLogs.logger.debug("the current Month before add is : "+cal.get(Calendar.MONTH));
					cal.add( Calendar.MONTH, noOfUnits);
					LifecycleManagerLogs.logger.debug("the Month after add is : "+cal.get(Calendar.MONTH));
				}
				java.util.Date newDate = new java.util.Date(cal.getTimeInMillis());
				
				LifecycleManagerLogs.logger.debug("the current date is : \t"+currentDate);
				LifecycleManagerLogs.logger.debug("the new date is : \t"+newDate);
				if(propertyName.equalsIgnoreCase("expiration_date")){
					objectToSearch = "Object.";
				}
				exp1 = DSQuery.ge(objectToSearch + propertyName, currentDate, 0);
				exp2 = DSQuery.le(objectToSearch + propertyName, newDate, 0);
				
			}else if(searchCriteria.equalsIgnoreCase("predefined_date") || searchCriteria.equalsIgnoreCase("predefined_event_date")){
				java.util.Date predefinedDateObj = DateUtils.convertStringToDate(predefindDate, "MM/dd/yyyy");
				
				// exp1 gets a condition only when the predefined day is today, matching documents
				// whose property equals that day.
				if(predefinedDateObj.equals(currentDate)){
					if(propertyName.equalsIgnoreCase("expiration_date")){
						objectToSearch = "Object.";
					}
					exp1 = DSQuery.eq(objectToSearch + propertyName, predefinedDateObj, 0);
					exp2 = null;
				}
					
			}
			
			//Add additional criteria props to the queryExps
			queryExps = getQueryExpressionWithAdditionalCriteria(
					additionalCriteriaProp0,
					additionalCriteriaValue0,
					additionalCriteriaProp1,
					additionalCriteriaValue1,
					additionalCriteriaProp2,
					additionalCriteriaValue2,
					additionalCriteriaProp3,
					additionalCriteriaValue3,
					additionalCriteriaProp4,
					additionalCriteriaValue4,
					additionalCriteriaProp5,
					additionalCriteriaValue5,
					searchObject,
					queryExps, 
					exp1, 
					exp2
					);	
		}catch (Exception ex)
		{
			// Exceptions are logged only at debug level. Whatever queryExps holds is returned,
			// which is still the initial all-null array if the failure came before the
			// additional-criteria call.
			LifecycleManagerLogs.logger.debug("Exception: ", ex);
		}
		return queryExps;
	}
	
	
	/**
	 * This method is called from 
	 * getQueryExpressionBasedOnCalendarEvents() to construct search expression for notification job created
	 * to get an email notification about a predetermined date.
	 */
	private static DSQueryExp[] getQueryExpressionToNotifyBeforePredefinedEvent(
			String lookUpUnit,
			int noOfUnits,
			String propertyName,
			String additionalCriteriaProp0,
			String additionalCriteriaValue0,
			String additionalCriteriaProp1,
			String additionalCriteriaValue1,
			String additionalCriteriaProp2,
			String additionalCriteriaValue2,
			String additionalCriteriaProp3,
			String additionalCriteriaValue3,
			String additionalCriteriaProp4,
			String additionalCriteriaValue4,
			String additionalCriteriaProp5,
			String additionalCriteriaValue5,
			String searchObject,
			String predefindDate,
			Calendar cal,
			DSQueryExp[] queryExps){
		
		try{
			
		// Today's date is normalised the same way as in the calendar builder, so equals can match
		// it against the parsed predefined date.
		java.util.Date TodaysDate = DateUtils.getCurrentDate();
		TodaysDate = DateUtils.convertStringToDate(DateUtils.getStringFromDate(TodaysDate), "MM/dd/yyyy");	
		Calendar cal2 = Calendar.getInstance();
		java.util.Date predefinedDateObj = DateUtils.convertStringToDate(predefindDate, "MM/dd/yyyy");
		// cal2 starts at the predefined date and is moved back by the notification offset; the cal
		// passed in is only read for log output and is never shifted here.
		cal2.setTime(predefinedDateObj);
		
		String objectToSearch = searchObject + ".";
		if(lookUpUnit.equals("days")){
			LifecycleManagerLogs.logger.debug("Current Day before Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
			cal2.add(Calendar.DAY_OF_YEAR, -noOfUnits);
			LifecycleManagerLogs.logger.debug("Current Day After Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
		}else if(lookUpUnit.equals("weeks")){
			LifecycleManagerLogs.logger.debug("Current week before Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
			cal2.add(Calendar.WEEK_OF_YEAR, -noOfUnits);
			LifecycleManagerLogs.logger.debug("Current week After Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
		}else if(lookUpUnit.equals("months")){
			LifecycleManagerLogs.logger.debug("Current month before Changing the date :"+cal.get(Calendar.MONTH) + " No of days to roll back the Calendar :"+ noOfUnits);
			cal2.add(Calendar.MONTH, -noOfUnits);
			LifecycleManagerLogs.logger.debug("Current month After Changing the date :"+cal.get(Calendar.MONTH) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
		}
		
		java.util.Date notifyStartingDate = new java.util.Date(cal2.getTimeInMillis());
		DSQueryExp exp1 = null;
		DSQueryExp exp2 = null;
		// The check is inclusive at both ends: with 5 days before predefined day D, runs on D-5
		// through D match. On any other day queryExps is returned unchanged.
		if(TodaysDate.equals(notifyStartingDate) ||
		   TodaysDate.equals(predefinedDateObj) || 
		   (TodaysDate.after(notifyStartingDate) && 
				TodaysDate.before(predefinedDateObj))){
			// Here modified_date, not expiration_date, gets the "Object." prefix.
			if(propertyName.equalsIgnoreCase("modified_date")){
				objectToSearch = "Object.";
			}
		    // The condition matches the predefined date itself, not the current day, so every run
		    // inside the window finds the same documents.
		    exp1 = DSQuery.eq(objectToSearch + propertyName, predefinedDateObj, 0);
			exp2 = null;
			queryExps = getQueryExpressionWithAdditionalCriteria(
					additionalCriteriaProp0,
					additionalCriteriaValue0,
					additionalCriteriaProp1, 
					additionalCriteriaValue1, 
					additionalCriteriaProp2,
					additionalCriteriaValue2,
					additionalCriteriaProp3, 
					additionalCriteriaValue3, 
					additionalCriteriaProp4,
					additionalCriteriaValue4, 
					additionalCriteriaProp5, 
					additionalCriteriaValue5, 
					searchObject, 
					queryExps, 
					exp1, 
					exp2);
		}
		
		}catch (Exception ex)
		{
			LifecycleManagerLogs.logger.debug("Exception: ", ex);
		}
		
		return queryExps;

	}
	
	/**
	 * This method is called from 
	 * getQueryExpressionBasedOnCalendarEvents() to construct search expression for I&R jbobs.
	 * 
	 */
	private static DSQueryExp[] getQueryExpressionToNotifyAfterPredefinedEvent(
			String lookUpUnit,
			int noOfUnits,
			int maxDays,
			String propertyName,
			String additionalCriteriaProp0,
			String additionalCriteriaValue0,
			String additionalCriteriaProp1,
			String additionalCriteriaValue1,
			String additionalCriteriaProp2,
			String additionalCriteriaValue2,
			String additionalCriteriaProp3,
			String additionalCriteriaValue3,
			String additionalCriteriaProp4,
			String additionalCriteriaValue4,
			String additionalCriteriaProp5,
			String additionalCriteriaValue5,
			String searchObject,
			String predefindDate,
			Calendar cal,
			DSQueryExp[] queryExps){
		
		try{
		java.util.Date TodaysDate = DateUtils.getCurrentDate();
		TodaysDate = DateUtils.convertStringToDate(DateUtils.getStringFromDate(TodaysDate), "MM/dd/yyyy");
		Calendar cal2 = Calendar.getInstance();
		java.util.Date predefinedDateObj = DateUtils.convertStringToDate(predefindDate, "MM/dd/yyyy");
		cal2.setTime(predefinedDateObj);
		
		String objectToSearch = searchObject + ".";
		// The offsets move cal2 forward from the predefined date, so the window opens after it.
		if(lookUpUnit.equals("days")){
			LifecycleManagerLogs.logger.debug("Current Day before Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
			cal2.add(Calendar.DAY_OF_YEAR, noOfUnits);
			LifecycleManagerLogs.logger.debug("Current Day After Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
		}else if(lookUpUnit.equals("weeks")){
			LifecycleManagerLogs.logger.debug("Current week before Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
			cal2.add(Calendar.WEEK_OF_YEAR, noOfUnits);
			LifecycleManagerLogs.logger.debug("Current week After Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
		}else if(lookUpUnit.equals("months")){
			LifecycleManagerLogs.logger.debug("Current month before Changing the date :"+cal.get(Calendar.MONTH) + " No of days to roll back the Calendar :"+ noOfUnits);
			cal2.add(Calendar.MONTH, noOfUnits);
			LifecycleManagerLogs.logger.debug("Current month After Changing the date :"+cal.get(Calendar.MONTH) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
		}
		
		java.util.Date notifyStartingDate = new java.util.Date(cal2.getTimeInMillis());
		// With maxDays of zero or less, the window is a single day; otherwise it spans maxDays
		// more days. With 10 days after day D and maxDays 3, runs on D+10 through D+13 match.
		java.util.Date notifyEndDate = notifyStartingDate;
		if(maxDays>0){
			cal2.add(Calendar.DAY_OF_YEAR, maxDays);	
			notifyEndDate = new java.util.Date(cal2.getTimeInMillis());
		}
		
		DSQueryExp exp1 = null;
		DSQueryExp exp2 = null;
		if(TodaysDate.equals(notifyStartingDate) ||
		   TodaysDate.equals(notifyEndDate) || 
		   (TodaysDate.after(notifyStartingDate) && 
				TodaysDate.before(notifyEndDate))){
			if(propertyName.equalsIgnoreCase("modified_date")){
				objectToSearch = "Object.";
			}
		    // As in the before case, the query targets the predefined date itself; the window only
		    // decides whether any date condition is produced on a given day.
		    exp1 = DSQuery.eq(objectToSearch + propertyName, predefinedDateObj, 0);
			exp2 = null;
			queryExps = getQueryExpressionWithAdditionalCriteria(
					additionalCriteriaProp0, 
					additionalCriteriaValue0, 
					additionalCriteriaProp1, 
					additionalCriteriaValue1, 
					additionalCriteriaProp2,
					additionalCriteriaValue2,
					additionalCriteriaProp3, 
					additionalCriteriaValue3, 
					additionalCriteriaProp4, 
					additionalCriteriaValue4,
					additionalCriteriaProp5, 
					additionalCriteriaValue5, 
					searchObject, 
					queryExps, 
					exp1, 
					exp2);
		}
		
		}catch (Exception ex)
		{
			LifecycleManagerLogs.logger.debug("Exception: ", ex);
		}
		
		return queryExps;

	}
	

	/**
	 * This method is called from 
	 * getQueryExpressionBasedOnCalendarEvents() to construct search expression for notification job created
	 * to get an email notification about a before a event of a predetermined date.
	 */
	private static DSQueryExp[] getQueryExpForNotifyBeforeFutureEvent(
	    String lookUpUnit,
	    int noOfUnits,
	    int maxDays,
	    String propertyName,
	    String additionalCriteriaProp0,
	    String additionalCriteriaValue0,
	    String additionalCriteriaProp1,
	    String additionalCriteriaValue1,
	    String additionalCriteriaProp2,
	    String additionalCriteriaValue2,
	    String additionalCriteriaProp3,
	    String additionalCriteriaValue3,
	    String additionalCriteriaProp4,
	    String additionalCriteriaValue4,
	    String additionalCriteriaProp5,
	    String additionalCriteriaValue5,
	    String searchObject,
	    Calendar cal,
	    java.util.Date currentDate,
	    DSQueryExp[] queryExps) {

		try {
			String objectToSearch = searchObject + ".";

	        // This helper shifts the caller's cal in place and relies on receiving it unshifted;
	        // noOfUnits arrives as the notification offset minus the event offset.
	        if (lookUpUnit.equals("days")) {
	        	LifecycleManagerLogs.logger.debug("Current Day before Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
	            cal.add(Calendar.DAY_OF_YEAR, -noOfUnits);
	            LifecycleManagerLogs.logger.debug("Current Day After Changing the date :"+cal.get(Calendar.DAY_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
	        } else if (lookUpUnit.equals("weeks")) {
	        	LifecycleManagerLogs.logger.debug("Current week before Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " No of days to roll back the Calendar :"+ noOfUnits);
	            cal.add(Calendar.WEEK_OF_YEAR, -noOfUnits);
	            LifecycleManagerLogs.logger.debug("Current week After Changing the date :"+cal.get(Calendar.WEEK_OF_YEAR) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
	        } else if (lookUpUnit.equals("months")) {
	        	LifecycleManagerLogs.logger.debug("Current month before Changing the date :"+cal.get(Calendar.MONTH) + " No of days to roll back the Calendar :"+ noOfUnits);
	            cal.add(Calendar.MONTH, -noOfUnits);
	            LifecycleManagerLogs.logger.debug("Current month After Changing the date :"+cal.get(Calendar.MONTH) + " New Date :"+ (cal.get(Calendar.MONTH))+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
	        }

	        java.util.Date newDate = new java.util.Date(cal.getTimeInMillis());

	        LifecycleManagerLogs.logger.debug("Current date is : \t" + currentDate + " New date is : \t" + newDate);

	        if (propertyName.equalsIgnoreCase("modified_date")) {
	            objectToSearch = "Object.";
	        }
	        DSQueryExp exp1 = null;
	        DSQueryExp exp2 = null;

	        // Any non-zero maxDays builds a window ending at newDate. A shift of 7 days with
	        // maxDays 2 matches values later than 9 days ago up to and including 7 days ago;
	        // unlike the other windows, the far end is excluded.
	        if (maxDays != 0) {
	            cal.add(Calendar.DAY_OF_YEAR, -maxDays);
	            java.util.Date windowDate = new java.util.Date(cal.getTimeInMillis());
	            //get the date window
	            exp1 = DSQuery.le(objectToSearch + propertyName, newDate, 0);
	            exp2 = DSQuery.gt(objectToSearch + propertyName, windowDate, 0);
	        } else {
	            // With maxDays zero the property must equal newDate, which still includes the
	            // current time of day.
	            exp1 = DSQuery.eq(objectToSearch + propertyName, newDate, 0);
	            exp2 = null;
	        }
	        //add additional criteria props to the queryExps
	        queryExps = getQueryExpressionWithAdditionalCriteria(additionalCriteriaProp0,
	            additionalCriteriaValue0,
	            additionalCriteriaProp1,
	            additionalCriteriaValue1,
	            additionalCriteriaProp2,
	            additionalCriteriaValue2,
	            additionalCriteriaProp3,
	            additionalCriteriaValue3,
	            additionalCriteriaProp4,
	            additionalCriteriaValue4,
	            additionalCriteriaProp5,
	            additionalCriteriaValue5,
	            searchObject,
	            queryExps,
	            exp1,
	            exp2);
    	} catch (Exception ex) {
    		// Failures are logged only at debug level, and the incoming all-null array is returned
    		// when they occur before the additional-criteria call.
    		LifecycleManagerLogs.logger.debug("Exception: ", ex);
    		}

		return queryExps;
	}

	
	/**
	 * This method is called from 
	 * SearchForAllValidObjects() method. Here we a re interested in finding
	 * the objects which have reached their expiration date.
	 */
	private static DSQueryExp[] getQueryExpressionBasedOnIncludeExpiredDocs(
			String eventOrNotification,
			LifeCycleFormBean formBeanObj){
		
		String propertyName="";
		String additionalCriteriaProp0 = formBeanObj.getAdditionalCriteriaProp();
		
		String additionalCriteriaValue0 = formBeanObj.getAdditionalCriteriaPropValue();
		String additionalCriteriaProp1 = formBeanObj.getAdditionalCriteriaProp1();
		
		String additionalCriteriaValue1 = formBeanObj.getAdditionalCriteriaPropValue1();
		String additionalCriteriaProp2 = formBeanObj.getAdditionalCriteriaProp2();
		
		String additionalCriteriaValue2 = formBeanObj.getAdditionalCriteriaPropValue2();
		String additionalCriteriaProp3 = formBeanObj.getAdditionalCriteriaProp3();
		
		String additionalCriteriaValue3 = formBeanObj.getAdditionalCriteriaPropValue3();
		String additionalCriteriaProp4 = formBeanObj.getAdditionalCriteriaProp4();
		
		String additionalCriteriaValue4 = formBeanObj.getAdditionalCriteriaPropValue4();
		String additionalCriteriaProp5 = formBeanObj.getAdditionalCriteriaProp5();
		
		String additionalCriteriaValue5 = formBeanObj.getAdditionalCriteriaPropValue5();
		String searchObject = formBeanObj.getSearchObject();
		
		// Only "Notification" uses the notification property; every other value, "Both" included,
		// uses the event property.
		if(eventOrNotification.equalsIgnoreCase("Notification")){
			 propertyName=formBeanObj.getPropertyNameToBelookedForInNotification();
		}else{
			propertyName=formBeanObj.getPropertyNameToBelookedForInEvent();
		}
		
		Calendar cal = Calendar.getInstance();
		LifecycleManagerLogs.logger.debug("the current time is: "+cal.getTime());
		// Unlike the calendar builder, the cutoff keeps the current time of day, so the comparison
		// is against this instant rather than the start of today.
		java.util.Date currentDate = new java.util.Date(cal.getTimeInMillis());
		
		DSQueryExp[] queryExps = new DSQueryExp[50];	
			try{

				String objectToSearch = searchObject + ".";
				// expiration_date is the one property qualified with "Object." here; every other
				// property is qualified by the search object's class.
				if(propertyName.equalsIgnoreCase("expiration_date")){
					objectToSearch = "Object.";
				}
				DSQueryExp exp1 = null;
				DSQueryExp exp2 = null;
				// The comparison is strictly less than, so a date equal to the current instant is
				// not yet counted as expired. There is no second date condition, so exp2 stays
				// null.
				exp1 = DSQuery.lt(objectToSearch  + propertyName, currentDate, 0);
				
				//add additional criteria props to the queryExps
				queryExps = getQueryExpressionWithAdditionalCriteria(
						additionalCriteriaProp0,
						additionalCriteriaValue0,
						additionalCriteriaProp1, 
						additionalCriteriaValue1, 
						additionalCriteriaProp2,
						additionalCriteriaValue2,
						additionalCriteriaProp3, 
						additionalCriteriaValue3, 
						additionalCriteriaProp4, 
						additionalCriteriaValue4,
						additionalCriteriaProp5, 
						additionalCriteriaValue5, 
						searchObject, 
						queryExps, 
						exp1, 
						exp2
						);	
	    	}catch (Exception ex)
			{
				// Failures are only logged at debug level. The all-null array is returned, which
				// leads the caller to return null.
				LifecycleManagerLogs.logger.debug("Exception: ", ex);
				}
		return queryExps;
		
	}
	
	
	/**
	 * This method constructs the search expression the additional property and value criteria.
	 */
	public static DSQueryExp[] getQueryExpressionWithAdditionalCriteria(
			String additionalCriteriaProp0,
			String additionalCriteriaValue0,
			String additionalCriteriaProp1,
			String additionalCriteriaValue1,
			String additionalCriteriaProp2,
			String additionalCriteriaValue2,
			String additionalCriteriaProp3,
			String additionalCriteriaValue3,
			String additionalCriteriaProp4,
			String additionalCriteriaValue4,
			String additionalCriteriaProp5,
			String additionalCriteriaValue5,
			String searchObject,
			DSQueryExp[] queryExps,
			DSQueryExp exp1,
			DSQueryExp exp2
			){
		// Up to six property/value pairs become wildcard matches. They are combined below with the
		// one or two date conditions into at most eight expressions.
		ArrayList <DSQueryExp> listOfQueryExp = new ArrayList <DSQueryExp>();
		DSQueryExp exp3 = null;
		DSQueryExp exp4 = null;
		DSQueryExp exp5 = null;
		DSQueryExp exp6 = null;
		DSQueryExp exp7 = null;
		DSQueryExp exp8 = null;
		
		// A pair is skipped when either side is null or empty, so a property without a value, or a
		// value without a property, adds nothing.
		if(additionalCriteriaProp0 == null || 
				additionalCriteriaValue0 == null ||
				additionalCriteriaProp0.equals("")|| 
				additionalCriteriaValue0.equals("")){
			
		}else{
			// The value is wrapped in asterisks, so it matches anywhere inside the property: value
			// abc becomes *abc*. The property is qualified by the search object's class, never by
			// "Object.".
			exp3 = DSQuery.matches(searchObject + "." + additionalCriteriaProp0, "*" + additionalCriteriaValue0 + "*");
		}
		
		if(additionalCriteriaProp1 == null || 
				additionalCriteriaValue1 == null ||
				additionalCriteriaProp1.equals("")|| 
				additionalCriteriaValue1.equals("")){
			
		}else{
			exp4 = DSQuery.matches(searchObject + "." + additionalCriteriaProp1, "*" + additionalCriteriaValue1 + "*");
		}
		
		if(additionalCriteriaProp2 == null || 
				additionalCriteriaValue2 == null ||
				additionalCriteriaProp2.equals("")|| 
				additionalCriteriaValue2.equals("")){
			
		}else{
			exp5 = DSQuery.matches(searchObject + "." + additionalCriteriaProp2, "*" + additionalCriteriaValue2 + "*");
		}
		
		if(additionalCriteriaProp3 == null || 
				additionalCriteriaValue3 == null ||
				additionalCriteriaProp3.equals("")|| 
				additionalCriteriaValue3.equals("")){
			
		}else{
			exp6 = DSQuery.matches(searchObject + "." + additionalCriteriaProp3, "*" + additionalCriteriaValue3 + "*");
		}
		
		if(additionalCriteriaProp4 == null || 
				additionalCriteriaValue4 == null ||
				additionalCriteriaProp4.equals("")|| 
				additionalCriteriaValue4.equals("")){
			
		}else{
			exp7 = DSQuery.matches(searchObject + "." + additionalCriteriaProp4, "*" + additionalCriteriaValue4 + "*");
		}
		
		if(additionalCriteriaProp5 == null || 
				additionalCriteriaValue5 == null ||
				additionalCriteriaProp5.equals("")|| 
				additionalCriteriaValue5.equals("")){
			
		}else{
			exp8 = DSQuery.matches(searchObject + "." + additionalCriteriaProp5, "*" + additionalCriteriaValue5 + "*");
		}
		
		// exp1 is always added first, even when null; the rest keep their fixed order and are
		// added only when built.
		listOfQueryExp.add(exp1);
		if(exp2 != null){
			listOfQueryExp.add(exp2);
		}
		if(exp3 != null){
			listOfQueryExp.add(exp3);
		}
		if(exp4 != null){
			listOfQueryExp.add(exp4);
		}
		if(exp5 != null){
			listOfQueryExp.add(exp5);
		}
		if(exp6 != null){
			listOfQueryExp.add(exp6);
		}
		if(exp7 != null){
			listOfQueryExp.add(exp7);
		}
		if(exp8 != null){
			listOfQueryExp.add(exp8);
		}
		// When the list fits, toArray fills the passed array and sets the slot right after the
		// last element to null, leaving later slots as they were. The 50-slot arrays passed in by
		// this class always fit, so two conditions fill slots 0 and 1 and leave 2 to 49 null. A
		// null queryExps would throw NullPointerException here.
		queryExps = listOfQueryExp.toArray(queryExps);
		
		return queryExps;
	}
	

}
