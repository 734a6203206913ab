/*
 * Runs lifecycle alerts. For each stored alert it pages through repository search results and
 * stages them in a database table, then mails notifications, emits events, or both, depending on
 * the alert's action setting. notificationActionInService serves the scheduler: it filters alerts
 * by a time window around their next run date, by end date and by periodicity, and then records
 * the run. notificationForPreviewOrRunNow runs one named alert on demand and scopes its staged
 * rows by policy title, login user and mode. Every search pass clears and refills its staging rows
 * before it calls the mail or event helper, so each pass starts from an empty set.
 */
package com.cymelia.docushare.lifecyclemanager.action;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.dbo.DBManager;
import com.cymelia.docushare.lifecyclemanager.events.EventUtils;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.search.SearchQuery;
import com.cymelia.docushare.lifecyclemanager.session.UserSession;
import com.cymelia.docushare.lifecyclemanager.util.DSUtils;
import com.cymelia.docushare.lifecyclemanager.util.DateUtils;
import com.cymelia.docushare.lifecyclemanager.util.Localized;
import com.cymelia.docushare.lifecyclemanager.util.MailUtils;
import com.cymelia.docushare.lifecyclemanager.util.ProjectUtils;
import com.cymelia.docushare.object.DSUser;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs the notification and event actions of lifecycle alerts.
 */
public class LCMActionInService
{
	/**
	 * Handles the events and notification action and sends notifications to concerned users based on selected options. This method will be called from Scheduler for notification and event generation feature.
	 * 
	 * @param dsSession
	 * @param policyTitle It will be NULL if alert will be run from scheduler. It will be some value if event will be emitted/notification sent through previre or runNow.
	 * @return String Returns status message
	 */
	public static String notificationActionInService(DSSession dsSession, String policyTitle, DSServer dsServer)
	{		
		// Holds the recipient list built during the notification pass. The include-expired
		// notification pass of the same alert reuses it, and it stays "" for an event-only alert.
		String email = "";
		// Each mail send and each last-run update overwrites statusMsg, so the method returns the
		// result of the last such call across all alerts, or "" if none ran.
		String statusMsg = "";		
		
		Locale loc = Localized.getDSSessionLocale(dsSession);
		List<LifeCycleFormBean> listFormBeanObj = null;
		
		// A null policyTitle means a scheduler run over all unexpired alerts; otherwise only the
		// alerts stored under that title are loaded.
		if(policyTitle == null)
			listFormBeanObj = DBManager.getInstance().getAllUnExpiredAlerts(loc);
		else
			listFormBeanObj = DBManager.getInstance().getPolicyDetailsWithPolicyTitle(policyTitle, loc);
		
		ThirdPartyMessageDB lifeCycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dsSession);
		// Only a named lookup that finds nothing returns early, with the escaped localized
		// message. In a scheduler run an empty list simply skips the loop and returns "".
		if(policyTitle!=null && listFormBeanObj.size() <=0)
		{
			return AmberUtility.escapeValue(lifeCycleMessageObj.get ("lifeCycleManager.policy_no_exist" , loc));
			
		}
		
		// The window runs from 14 minutes before now to 15 minutes after: the calendar moves +15
		// minutes and then -29. For a run at 10:00 the bounds are 9:46 and 10:15.
		String dateFormat = DateUtils.getDateFormatFromLocaleForJava ("date_time_long3", loc);
		DateFormat toFormat = new SimpleDateFormat (dateFormat, loc);
		Calendar cal = Calendar.getInstance ();
		cal.add (Calendar.MINUTE, 15);
		String minsAfterCurrDate = toFormat.format (cal.getTime ());
		cal.add (Calendar.MINUTE, -29);
		String minsBeforeCurrDate = toFormat.format (cal.getTime ());
		
		Date maxCurrDate = null;
		Date minCurrDate = null;
		
		// Formatting and then parsing back drops any precision the locale format lacks. The bounds
		// are then compared on the same terms as the next-run dates, which are parsed with the
		// same toFormat below.
		try
		{
			//Here Date Localization is required
			maxCurrDate = toFormat.parse (minsAfterCurrDate);
			minCurrDate = toFormat.parse (minsBeforeCurrDate);
		}
		catch (Exception exc)
		{
			LifecycleManagerLogs.logger.error("Exception in notificationActionInService() while parsing dates: ", exc);
		}
		// Holds the title of the alert currently being re-run as event-only after its notification
		// was found not yet due. It blocks the last-run update for that pass and triggers the
		// restore of the 'both' action at the end.
		String titleOfActionIsBoth = "";
		// The body can step the index back, so one alert can be processed twice in a row: first as
		// 'both', then as event-only.
		for(int i=0; i < listFormBeanObj.size(); i++)
		{
			// Each alert has its own try block, so a failure in one alert is logged and the loop
			// moves on to the next.
			try
			{	
				LifeCycleFormBean formBeanObj = listFormBeanObj.get(i);							
				//This will be printed in log file.
				LifecycleManagerLogs.logger.debug ("User Handles : " + formBeanObj.getUserHandle());
				LifecycleManagerLogs.logger.debug ("Group Handles : " + formBeanObj.getGroupHandle());
				
				String eventNotificationBoth = formBeanObj.getEventNotificationBoth();				
				// Today's date from DateUtils, compared below with the alert's end date and its
				// last-run date.
				Timestamp presentDate = DateUtils.getTodaysDate();
				
				//this will be done only if the alert is getting run through scheduler. In previw and runNow options, this check is not required.
				if(policyTitle==null || policyTitle.equals(""))
				{
					// The next run date is stored as text in the locale format, so it is parsed
					// with the same toFormat as the window bounds.
					String nextRunDate = formBeanObj.getNextRunDate ();
					
					Date policyNextRunDate = null;
					
					if (nextRunDate != null && !nextRunDate.equals (""))
					{
						//Here localized format required
						policyNextRunDate = toFormat.parse (nextRunDate);
					}
					if(policyNextRunDate == null ||  policyNextRunDate.equals(""))
					{
						// An alert without a next-run date is never fired by the scheduler.
						LifecycleManagerLogs.logger.debug ("Next run date for the Alert (" 
								+ formBeanObj.getPolicyTitle () + ") is null. Hence skipping this alert.");
						continue;
					}
					else
					{
						// The alert fires only when its next run lies inside the window, bounds
						// included: with bounds 9:46 and 10:15, a next run of exactly 9:46 or
						// 10:15 is triggered.
						if(minCurrDate.compareTo (policyNextRunDate) > 0 || policyNextRunDate.compareTo(maxCurrDate) > 0)
						{
							//here <= sign required
							
							if(policyNextRunDate.compareTo (minCurrDate) <= 0)
							{
								// This branch is reached only for a next run strictly before the
								// lower bound, since a date equal to it counts as inside the
								// window.
								LifecycleManagerLogs.logger.info ("Next run date for the Alert (" 
										+ formBeanObj.getPolicyTitle ()
										+ ") is passed. Will update next run time. ");
								LifecycleManagerLogs.logger.info ("Next run date for the Alert (" 
										+ formBeanObj.getPolicyTitle ()
										+ ") before policyNextRunDate=" 
										+ policyNextRunDate
										+ " minCurrDate="
										+ minCurrDate);
								// Each call stores and returns a new next-run date, and the loop
								// repeats until that date passes the lower bound. For a next run
								// of 9:30 against a bound of 9:46 it advances at least once. The
								// alert is then skipped now and picked up by a later scheduler
								// run. The loop relies on each call returning a later date.
								while(policyNextRunDate.compareTo (minCurrDate) <= 0)
								{
									policyNextRunDate = DBManager.getInstance ().updateTableForNextRunDate (formBeanObj, policyNextRunDate);
								}
								LifecycleManagerLogs.logger.info ("Next run date for the Alert (" 
										+ formBeanObj.getPolicyTitle ()
										+ ") after policyNextRunDate=" 
										+ policyNextRunDate);
								continue;
							}
							else
							{
								// A next run beyond the upper bound is left for a later scheduler
								// run, and nothing is updated.
								LifecycleManagerLogs.logger.info ("Next run date for the Alert ("
										+ formBeanObj.getPolicyTitle () + ") is not between "
										+ minCurrDate + " and " + maxCurrDate + ". Hence skipping this alert.");
								continue;
							}
						}
						else
							LifecycleManagerLogs.logger.debug ("Next run date for the Alert ("
								+ formBeanObj.getPolicyTitle () + ") is between "
								+ minCurrDate + " and " + maxCurrDate + ". Hence triggering this alert.");			
					}
				}
				
				//For predefined run criteria every day, generate every day till end date
				if(formBeanObj.getStatus().equalsIgnoreCase("predefined") && presentDate.after (formBeanObj.getEndDateObj ()))
				{
					// Only alerts with status "predefined" are checked against the end date. Such
					// an alert is skipped once today is after that date, even when it is otherwise
					// due.
					LifecycleManagerLogs.logger.info ("Already passed End Date for this policy: " + formBeanObj.getPolicyTitle ());
					continue;
				}
					
				//If not an event-only action and not the first run, check the periodicity
				if(!eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.event") && formBeanObj.getLastRunDateObj() != null)
				{
					// The periodicity check applies only when the action is not event-only and the
					// alert has run before. A daily alert is skipped when its last run date equals
					// today's date from DateUtils, so a second scheduler pass that day does
					// nothing for it.
					if(formBeanObj.getPeriodicity ().equalsIgnoreCase ("daily"))
					{
						if (formBeanObj.getLastRunDateObj ().equals (presentDate))
						{
							LifecycleManagerLogs.logger.info ("Alert (" + formBeanObj.getPolicyTitle ()
									+ ") already run \n");
							continue;
						}
					}
					else if (formBeanObj.getPeriodicity ().equalsIgnoreCase ("weekly"))
					{
						// A weekly alert is not due while the date from
						// DateUtils.getDateAfterAWeek, based on the last run, is still after
						// today.
						Date weeklyRunDate = DateUtils.getDateAfterAWeek (formBeanObj.getLastRunDateObj ());
						if (weeklyRunDate.after (presentDate))
						{
							LifecycleManagerLogs.logger.info ("The next run date for this Alert (" 
									+ formBeanObj.getPolicyTitle ()
									+ ") is : " + weeklyRunDate + "\n");
							// The notification is not yet due, but events still must be. The
							// action is switched to event, i is stepped back so the same bean
							// comes round again, and its title is recorded. On that second pass
							// the event-only action bypasses this periodicity block, so only the
							// event searches run.
							if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
							{
								LifecycleManagerLogs.logger.debug("Temporary set action to event for "+formBeanObj.getPolicyTitle ());
								eventNotificationBoth = "lifeCycleManager.event";
								formBeanObj.setEventNotificationBoth ("lifeCycleManager.event");
								--i;
								titleOfActionIsBoth = formBeanObj.getPolicyTitle ();
							}
							// A notification-only alert that is not due is simply skipped, and its
							// dates are left unchanged.
							continue;							
						}
					}
					else if (formBeanObj.getPeriodicity ().equalsIgnoreCase ("monthly"))
					{
						// Monthly alerts follow the weekly rule, with DateUtils.getDateAfterAMonth
						// supplying the due date.
						Date monthlyRunDate =  DateUtils.getDateAfterAMonth (formBeanObj.getLastRunDateObj ());
						if(monthlyRunDate.after (presentDate))
						{
							LifecycleManagerLogs.logger.info ("Next run date for this Alert is (" 
									+ formBeanObj.getPolicyTitle ()
									+ ") : " + monthlyRunDate);
							// A 'both' alert gets the same switch to event-only and the same step
							// back of i as in the weekly case.
							if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
							{
								LifecycleManagerLogs.logger.info ("Temporary set action to event for " 
										+ formBeanObj.getPolicyTitle ());
								eventNotificationBoth = "lifeCycleManager.event";
								formBeanObj.setEventNotificationBoth ("lifeCycleManager.event");
								--i;
								titleOfActionIsBoth = formBeanObj.getPolicyTitle ();
							}
							continue;
							
						}
					}
				}
				
				String CollectionTitle = null;				
				
				// "all" (any case) or an empty handle means no collection restriction, and the
				// localized repository label becomes the collection title shown in mails.
				if(formBeanObj.getCollectionHandle ().equalsIgnoreCase("all")|| formBeanObj.getCollectionHandle ().equals(""))
					CollectionTitle = lifeCycleMessageObj.get ("lifeCycleManager.docushare" , loc);
				else
				{
					CollectionTitle = DSUtils.getCollectionTitle (dsSession, formBeanObj.getCollectionHandle ());
					// When the collection title cannot be read, the alert is skipped without
					// updating its run dates.
					if(CollectionTitle == null)
					{
						continue;
					}
				}
				
				// Counters for the paged searches. Each loop runs until a page returns zero rows,
				// with offsetForSearch starting at 1 and advancing by one page size.
				int noOfResultsReturnedFromSearch = 0;
				int noOfSearchResultsReturnsForIncludeExpired = 0;
				int offsetForSearch = 1;
				
				String policyCreatorHandle = formBeanObj.getPolicyCreatorHandle ();
				LifecycleManagerLogs.logger.debug ("policyCreatorHandle : " + policyCreatorHandle);
				// Searches run in a session for the policy creator's handle, obtained through the
				// admin session. The mail and event helpers receive the caller's dsSession
				// instead.
				DSSession userDSSession = UserSession.getUserDSSession (
														DSUtils.getAdminSession (), 
														policyCreatorHandle,
														dsServer);
				////Do the notification for retrieved search results
				if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.notification")
						|| eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
				{
					// Clear the staging table before filling it for this alert's notification
					// pass.
					DBManager.getInstance ().deleteSearchResults ();
					int noOfSearchResults = 0;
					
					try
					{
						// Each page is appended to the staging table and counted. For a page size
						// of 100, offsets go 1, 101, 201, 301; a query matching 250 objects yields
						// pages of 100, 100, 50 and then 0, which ends the loop with
						// noOfSearchResults at 250.
						do
						{
							DSResultIterator iterator = null;
							
							// A 'both' alert searches with the "Both" criteria and a
							// notification-only alert with "Notification". The include flag is
							// false here and true in the include-expired pass.
							if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
							{								
								iterator = SearchQuery.SearchForAllValidObjects("Both", formBeanObj, false, userDSSession, offsetForSearch);
								if(iterator != null)
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for Both(for notification) in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : " + iterator.size() );
								else
									LifecycleManagerLogs.logger.debug ("Iterator for Both is NULL");
							}
							else
							{
								iterator = SearchQuery.SearchForAllValidObjects("Notification", formBeanObj, false, userDSSession, offsetForSearch);
								if(iterator != null)
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for notification in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : " + iterator.size() );
								else
									LifecycleManagerLogs.logger.debug ("Iterator for Notification is NULL");
							}		
							
							if(iterator != null)
							{
								DBManager.getInstance().insertAllRecordsIntoSearchResultsTable(iterator);
								noOfResultsReturnedFromSearch = iterator == null
								? 0
								: iterator.size ();
								offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;	
								LifecycleManagerLogs.logger.debug ("offsetForSearch for notification or both: " + offsetForSearch);
								LifecycleManagerLogs.logger.debug ("noOfResultsReturnedFromSearch : " + noOfResultsReturnedFromSearch);
								noOfSearchResults+=iterator.size();
							}
							
						}while(noOfResultsReturnedFromSearch > 0);
						
						// Recipients come from the alert's user and group handles, concatenated
						// into one string, together with its external recipients.
						String userGroupHandles = formBeanObj.getUserHandle()+formBeanObj.getGroupHandle();
						//Get Email Ids
						email = MailUtils.getEmailList (dsSession, userGroupHandles, formBeanObj.getExternalRecipient(), formBeanObj);
						LifecycleManagerLogs.logger.debug("Email ids :"+email);
						
						//Send an email to all for notification through email
						if (noOfSearchResults > 0)
						{
							// Mail is sent only when at least one object matched, with the false
							// flag for the regular pass. The four trailing nulls fill the places
							// where the preview/run-now path passes the policy title, login user,
							// mode and a tag.
							statusMsg = MailUtils.SendNotification (dsSession,
												email,
												loc,
												lifeCycleMessageObj,
												formBeanObj,
												CollectionTitle,
												false,
												null,
												null,
												null,
												null);
						}
					}
					catch(Exception ex)
					{
						// A failure in the search or the mail is logged, and the include-expired
						// pass below is still attempted.
						LifecycleManagerLogs.logger.error("Exception in LCMACtionInService class while sending notifications for the searched objects: ",ex);
					}
					//Generate results for expired records. If includeExpired is true
					if(formBeanObj.getIncludeExpired ().equalsIgnoreCase("true")
							&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("modified_date")
							&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("create_date"))
					{
						// The include-expired pass runs only when it is enabled and the alert's
						// date property is neither modified_date nor create_date. It reuses the
						// email list built above.
						DBManager.getInstance().deleteSearchResults();
						// The offset and count restart because the staging table was just emptied.
						offsetForSearch = 1;
						noOfSearchResults = 0;
						
						try
						{
							do								
							{		
								DSResultIterator iteratorForIncludeExpiredSearch = null;
								// This search always uses the "Notification" criteria, even for a
								// 'both' alert, with the include flag set to true.
								iteratorForIncludeExpiredSearch = SearchQuery.SearchForAllValidObjects ("Notification", formBeanObj, true, userDSSession, offsetForSearch);
								
								if(iteratorForIncludeExpiredSearch != null)
								{
									DBManager.getInstance().insertAllRecordsIntoSearchResultsTable(iteratorForIncludeExpiredSearch);
									noOfSearchResultsReturnsForIncludeExpired = iteratorForIncludeExpiredSearch == null ? 0 : iteratorForIncludeExpiredSearch.size();
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects already Expired for Notification are: \t"+noOfSearchResultsReturnsForIncludeExpired );
									offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;									
									noOfSearchResults += iteratorForIncludeExpiredSearch.size ();
								}
							}
							while(noOfSearchResultsReturnsForIncludeExpired > 0);
							
							//Send an email to all for notification through email for Already expired objects
							if (noOfSearchResults > 0)
							{
								// The true flag marks this mail as covering the already expired
								// objects, and it is sent only when at least one such object was
								// staged.
								statusMsg = MailUtils.SendNotification (dsSession,
													email,
													loc,
													lifeCycleMessageObj,
													formBeanObj,
													CollectionTitle,
													true,
													null,
													null,
													null,
													null);							
							}
						}
						catch (Exception e)
						{
							LifecycleManagerLogs.logger.error("Exception in LCMACtionInService class while sending notifications for the searched objects for include expired: ",e);
						}
					}
				}
				
				//Generate results for event action
				if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.event")
					|| eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
				{
					
					// The event pass clears the staging table again, so rows from the notification
					// passes are not mixed into the events.
					DBManager.getInstance().deleteSearchResults();
					offsetForSearch = 1;
					int noOfSearchResults = 0;
					
					try
					{
						do							
						{										
							DSResultIterator iterator = null;
							// Events use the "Event" criteria, so a 'both' alert runs separate
							// searches for its mail and for its events. Events are emitted only
							// once, after every page has been staged.
							iterator = SearchQuery.SearchForAllValidObjects ("Event", formBeanObj, false, userDSSession, offsetForSearch);
							if(iterator != null)
							{
								LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for event in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : " + iterator.size() );
								
								DBManager.getInstance().insertAllRecordsIntoSearchResultsTable(iterator);
								noOfResultsReturnedFromSearch = iterator == null
								? 0
								: iterator.size ();
								offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;	
								
								LifecycleManagerLogs.logger.debug ("offsetForSearch for events or both: " + offsetForSearch);
								LifecycleManagerLogs.logger.debug ("noOfResultsReturnedFromSearch : " + noOfResultsReturnedFromSearch);
								
								noOfSearchResults+=iterator.size ();
							}
							else
								LifecycleManagerLogs.logger.debug ("No valid results for event generation");
							
						} while(noOfResultsReturnedFromSearch > 0);
						
						//Emit events for results.
						if(noOfSearchResults > 0)
							EventUtils.emitEventsForSearchedObjects (dsSession, formBeanObj, null, null, null);
					}
					catch(Exception e)
					{
						// A failure in the event search or emission is logged. The table is still
						// cleared, and the include-expired event pass is still attempted.
						LifecycleManagerLogs.logger.error("Exception in LCMACtionInService class while sending events for the searched objects: ",e);
					}							
					
					//Generate results for expired records. If includeExpired is true.
					
					//Exclude for Notification here, since that is already done above
					DBManager.getInstance ().deleteSearchResults ();
					// The table is cleared and the counters are reset before the include check, so
					// the staging table ends up empty even when the expired pass does not run.
					offsetForSearch = 1;
					noOfSearchResults = 0;
					// The same condition as the expired notification pass: enabled, and the date
					// property is neither modified_date nor create_date.
					if(formBeanObj.getIncludeExpired().equalsIgnoreCase("true")
						&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("modified_date")
						&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("create_date"))
					{
											
						try
						{
							do							
							{				
								// Staged with the true flag; events for expired objects are
								// emitted in a separate call after this loop.
								DSResultIterator iteratorForIncludeExpiredSearch = SearchQuery.SearchForAllValidObjects ("Event", formBeanObj, true, userDSSession, offsetForSearch);
								
								if(iteratorForIncludeExpiredSearch != null)
								{
									// Each non-null page is logged, staged, counted and moves the
									// offset on. A null page only logs and leaves the counters as
									// they were.
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for include past due items in events in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : "+iteratorForIncludeExpiredSearch.size());
									DBManager.getInstance().insertAllRecordsIntoSearchResultsTable(iteratorForIncludeExpiredSearch);
									noOfSearchResultsReturnsForIncludeExpired = iteratorForIncludeExpiredSearch == null
									? 0
									: iteratorForIncludeExpiredSearch.size ();
									offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;	
									
									LifecycleManagerLogs.logger.debug ("offsetForSearch for include expired for events or both: " + offsetForSearch);
									LifecycleManagerLogs.logger.debug ("noOfSearchResultsReturnsForIncludeExpired : " + noOfSearchResultsReturnsForIncludeExpired);
									noOfSearchResults+=iteratorForIncludeExpiredSearch.size ();
								}
								else
									LifecycleManagerLogs.logger.debug ("No valid results for event generation for include past due items.");
								
							} while(noOfSearchResultsReturnsForIncludeExpired > 0);	
							
							//Emit events for results.
							if(noOfSearchResults > 0)
								EventUtils.emitEventsForSearchedObjects(dsSession, formBeanObj, null, null, null);
						}
						catch(Exception e)
						{
							// A failure here is logged and the alert still reaches the run-date
							// update below.
							LifecycleManagerLogs.logger.error("Exception in LCMACtionInService class while sending events for the searched objects for include expired: ",e);
						}							
					}
				}
				//Update last run and Next run date
				//For previed and runNow option do not update last run and next run date.
				//Update that after completing Notification in both case
				if(policyTitle==null && titleOfActionIsBoth!=formBeanObj.getPolicyTitle ())
				{
					// Only a scheduler run records a last-run date. The temporary event-only pass
					// of a 'both' alert is excluded, so that alert keeps its old last-run date and
					// its notification is checked again on later runs. The update result replaces
					// any mail status.
					statusMsg = DBManager.getInstance().updateTableForLastRunDate(formBeanObj, null);
				}
				if(titleOfActionIsBoth==formBeanObj.getPolicyTitle() && !titleOfActionIsBoth.equals(""))
				{
					// After the event-only pass, the bean's action is set back to 'both'.
					formBeanObj.setEventNotificationBoth("lifeCycleManager.both");
				}
			}
			catch(Exception ex)
			{
				LifecycleManagerLogs.logger.error("Exception in notificationActionInService(): ", ex);
			}
		}
		// Returns the last status recorded for any alert, or "" when no mail was sent and no date
		// was updated.
		return statusMsg;
	}
	/**
	 * Runs one named alert on demand; previewOrRunNow is compared, ignoring case, with "Preview"
	 * and "RunNow". There is no schedule window, end-date or periodicity check here. Staged rows
	 * are keyed by policy title, login user and mode, so each caller and mode works on its own
	 * rows. Only RunNow emits events and updates the last-run date, while Preview mails results to
	 * the caller alone.
	 */
	public static String notificationForPreviewOrRunNow(DSSession dsSession, String policyTitle, DSServer dsServer, String previewOrRunNow)
	{		
		// email holds the notification recipients. previewEmail holds the caller's own address,
		// which is used for the event preview mails.
		String email = "";
		String statusMsg = "";		
		
		Locale loc = Localized.getDSSessionLocale(dsSession);
		List<LifeCycleFormBean> listFormBeanObj = DBManager.getInstance().getPolicyDetailsWithPolicyTitle(policyTitle, loc);
		ThirdPartyMessageDB lifeCycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dsSession);
		String previewEmail = "";
		
		// A title that matches no stored alert returns the escaped localized message before any
		// search runs.
		if (policyTitle != null && listFormBeanObj.size() <= 0)
		{
			return AmberUtility.escapeValue(lifeCycleMessageObj.get ("lifeCycleManager.policy_no_exist" , loc));
		}
		
		for(int i=0; i < listFormBeanObj.size(); i++)
		{
			try
			{	
				LifeCycleFormBean formBeanObj = listFormBeanObj.get(i);							
			
				//This will be printed in log file.
				LifecycleManagerLogs.logger.debug ("User Handles : " + formBeanObj.getUserHandle());
				LifecycleManagerLogs.logger.debug ("Group Handles : " + formBeanObj.getGroupHandle());
				
				String eventNotificationBoth = formBeanObj.getEventNotificationBoth();	
				String CollectionTitle = null;				
				
				// A collection handle of "all" or "" uses the repository label. A collection whose
				// title cannot be read skips the alert.
				if(formBeanObj.getCollectionHandle ().equalsIgnoreCase("all") || formBeanObj.getCollectionHandle ().equals (""))
					CollectionTitle = lifeCycleMessageObj.get ("lifeCycleManager.docushare" , loc);
				else
				{
					CollectionTitle = DSUtils.getCollectionTitle (dsSession, formBeanObj.getCollectionHandle ());
					if(CollectionTitle == null)
						continue;
				}
				
				int noOfResultsReturnedFromSearch = 0;
				int noOfSearchResultsReturnsForIncludeExpired = 0;
				int offsetForSearch = 1;
				
				String policyCreatorHandle = formBeanObj.getPolicyCreatorHandle ();
				LifecycleManagerLogs.logger.debug ("policyCreatorHandle : " + policyCreatorHandle);
				// Searches run as the policy creator, the same as in the scheduler path.
				DSSession userDSSession = UserSession.getUserDSSession (
															DSUtils.getAdminSession (), 
															policyCreatorHandle,
															dsServer);
				
				// The caller's login principal handle, as a string, scopes the staged rows and is
				// turned back into a DSHandle to read the caller's email.
				String loginUser = dsSession.getLoginPrincipalHandle().toString();
				
				////Do the notification for retrieved search results
				if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.notification")
						|| eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
				{
					// Removes only this policy's rows for this user and mode before the
					// notification pass.
					DBManager.getInstance().deletePreviewOrRunNowResults(policyTitle, loginUser, previewOrRunNow);
					
					int noOfSearchResults = 0;
					
					try
					{
						// The same paging loop as the scheduler path, with rows stored through
						// insertPreviewOrRunNowResults under this policy, user and mode.
						do
						{
							DSResultIterator iterator = null;
							
							if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
							{								
								iterator = SearchQuery.SearchForAllValidObjects("Both", formBeanObj, false, userDSSession, offsetForSearch);
								if(iterator != null)
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for Both(for notification) in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : " + iterator.size() );
								else
									LifecycleManagerLogs.logger.debug ("Iterator for Both is NULL");
							}
							else
							{
								iterator = SearchQuery.SearchForAllValidObjects("Notification", formBeanObj, false, userDSSession, offsetForSearch);
								if(iterator != null)
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for notification in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : " + iterator.size() );
								else
									LifecycleManagerLogs.logger.debug ("Iterator for Notification is NULL");
							}		
							
							if(iterator != null)
							{
								DBManager.getInstance().insertPreviewOrRunNowResults(iterator, policyTitle, loginUser,previewOrRunNow);
								noOfResultsReturnedFromSearch = iterator == null
								? 0
								: iterator.size ();
								offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;	
								LifecycleManagerLogs.logger.debug ("offsetForSearch for notification or both: " + offsetForSearch);
								LifecycleManagerLogs.logger.debug ("noOfResultsReturnedFromSearch : " + noOfResultsReturnedFromSearch);
								noOfSearchResults+=iterator.size();
							}
							
						}while(noOfResultsReturnedFromSearch > 0);
						
						
						// RunNow mails the alert's real recipients. Preview sends only to the
						// caller's own email, trimmed, or "" when the user has none.
						if(previewOrRunNow.equalsIgnoreCase("RunNow"))
						{
							String userGroupHandles = formBeanObj.getUserHandle()+formBeanObj.getGroupHandle();
							//Get Email Ids
							email = MailUtils.getEmailList (dsSession, userGroupHandles, formBeanObj.getExternalRecipient(), formBeanObj);
						}
						else if(previewOrRunNow.equalsIgnoreCase("Preview"))
						{
							DSUser ownerObj = (DSUser)dsSession.getObject (new DSHandle(loginUser));
							email = ownerObj.getEmail () != null ? ownerObj.getEmail ().trim () : "";
						}
						LifecycleManagerLogs.logger.debug("Email ids :"+email);
						
						//Send an email to all for notification through email
						if (noOfSearchResults > 0)
						{
							// The "NotificationOrBoth" tag, passed together with the policy, user
							// and mode, tells SendNotification which part of the alert produced
							// this mail.
							String notificationOrBoth = "NotificationOrBoth";
							statusMsg = MailUtils.SendNotification (dsSession,
												email,
												loc,
												lifeCycleMessageObj,
												formBeanObj,
												CollectionTitle,
												false,
												policyTitle,
												loginUser,
												previewOrRunNow,
												notificationOrBoth);
						}
						// A Preview mail is sent even with zero matches, so the caller still
						// receives a preview. A RunNow with no matches sends nothing.
						if(previewOrRunNow.equalsIgnoreCase("Preview") && noOfSearchResults==0)
						{
							String notificationOrBoth = "NotificationOrBoth";
							statusMsg = MailUtils.SendNotification (dsSession,
					    		email,
					    		loc,
					    		lifeCycleMessageObj,
					    		formBeanObj,
					    		CollectionTitle,
					    		false,
					    		policyTitle,
					    		loginUser,
					    		previewOrRunNow,
					    		notificationOrBoth);
						}
					}
					catch(Exception ex)
					{
						// A failure is logged and the include-expired pass is still attempted.
						LifecycleManagerLogs.logger.error("Exception in LCMACtionInService.notificationForPreviewOrRunNow() method while sending notifications for the searched objects: ",ex);
					}
					//Generate results for expired records. If includeExpired is true
					if(formBeanObj.getIncludeExpired ().equalsIgnoreCase("true")
							&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("modified_date")
							&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("create_date"))
					{
						// Clears this user's rows again, so the expired pass stages only expired
						// objects.
						DBManager.getInstance().deletePreviewOrRunNowResults(policyTitle, loginUser, previewOrRunNow);
						
						offsetForSearch = 1;
						noOfSearchResults = 0;
						
						try
						{
							do								
							{		
								DSResultIterator iteratorForIncludeExpiredSearch = null;
								// The expired search uses the "Notification" criteria with the
								// include flag set to true, as in the scheduler path.
								iteratorForIncludeExpiredSearch = SearchQuery.SearchForAllValidObjects ("Notification", formBeanObj, true, userDSSession, offsetForSearch);
								
								if(iteratorForIncludeExpiredSearch != null)
								{
									DBManager.getInstance().insertPreviewOrRunNowResults(iteratorForIncludeExpiredSearch, policyTitle, loginUser,previewOrRunNow);
									noOfSearchResultsReturnsForIncludeExpired = iteratorForIncludeExpiredSearch == null
									? 0
									: iteratorForIncludeExpiredSearch.size ();
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects already Expired for Notification are: \t"+noOfSearchResultsReturnsForIncludeExpired );
									offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;										
									noOfSearchResults += iteratorForIncludeExpiredSearch.size ();
								}
							}
							while(noOfSearchResultsReturnsForIncludeExpired > 0);
							
							//Send an email to all for notification through email for Already expired objects
							if (noOfSearchResults > 0)
							{
								String notificationOrBoth = "NotificationOrBoth";
								statusMsg = MailUtils.SendNotification (dsSession,
													email,
													loc,
													lifeCycleMessageObj,
													formBeanObj,
													CollectionTitle,
													true,
													policyTitle,
													loginUser,
													previewOrRunNow,
													notificationOrBoth);							
							}
							
							// As in the regular pass, Preview mails the caller even when no
							// expired object matched.
							if(previewOrRunNow.equalsIgnoreCase("Preview") && noOfSearchResults==0)
							{
								String notificationOrBoth = "NotificationOrBoth";
								statusMsg = MailUtils.SendNotification (dsSession,
										email,
										loc,
										lifeCycleMessageObj,
										formBeanObj,
										CollectionTitle,
										true,
										policyTitle,
										loginUser,
										previewOrRunNow,
										notificationOrBoth);
							}
						}
						catch (Exception e)
						{
							LifecycleManagerLogs.logger.error("Exception in LCMACtionInService.notificationForPreviewOrRunNow() method while sending notifications for the searched objects for include expired: ",e);
						}
					}
				}
				
				//Generate results for event action
				if(eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.event")
					|| eventNotificationBoth.equalsIgnoreCase ("lifeCycleManager.both"))
				{
					// The event pass clears the rows that the notification passes left for this
					// policy, user and mode.
					DBManager.getInstance().deletePreviewOrRunNowResults(policyTitle, loginUser, previewOrRunNow);
					offsetForSearch = 1;
					int noOfSearchResults = 0;
					// The caller's email is read here and is used only for the preview mails in
					// this event section.
					DSUser ownerObj = (DSUser)dsSession.getObject(new DSHandle(loginUser));
					previewEmail = ownerObj.getEmail () != null ? ownerObj.getEmail ().trim () : "";
					try
					{
						do							
						{										
							DSResultIterator iterator = null;
							// Paged "Event" search, staged under the same policy, user and mode
							// keys.
							iterator = SearchQuery.SearchForAllValidObjects ("Event", formBeanObj, false, userDSSession, offsetForSearch);
							if(iterator != null)
							{
								LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for event in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : " + iterator.size() );
								
								DBManager.getInstance().insertPreviewOrRunNowResults(iterator, policyTitle, loginUser, previewOrRunNow);
								noOfResultsReturnedFromSearch = iterator == null
								? 0
								: iterator.size ();
								offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;
								LifecycleManagerLogs.logger.debug ("offsetForSearch for events or both: " + offsetForSearch);
								LifecycleManagerLogs.logger.debug ("noOfResultsReturnedFromSearch : " + noOfResultsReturnedFromSearch);
								
								noOfSearchResults+=iterator.size ();
							}
							else
								LifecycleManagerLogs.logger.debug ("No valid results for event generation");
							
						} while(noOfResultsReturnedFromSearch > 0);
						
						//Emit events on RunNow, send a preview mail on Preview.
						if(noOfSearchResults > 0 && previewOrRunNow.equalsIgnoreCase("RunNow"))
							EventUtils.emitEventsForSearchedObjects(dsSession, formBeanObj, policyTitle, loginUser,previewOrRunNow);						
						else if(noOfSearchResults > 0 && previewOrRunNow.equalsIgnoreCase("Preview"))
						{
							// With matches, RunNow emits events for the staged objects. A Preview
							// emits nothing and instead mails the caller the matched list, tagged
							// "EventOrBoth".
							String eventOrBoth = "EventOrBoth";
							statusMsg = MailUtils.SendNotification (dsSession,
									previewEmail,
									loc,
									lifeCycleMessageObj,
									formBeanObj,
									CollectionTitle,
									false,
									policyTitle,
									loginUser,
									previewOrRunNow,
									eventOrBoth);
						}
						else if(previewOrRunNow.equalsIgnoreCase("Preview") && noOfSearchResults==0)
						{
							// Preview with no matches still mails the caller. RunNow with no
							// matches neither emits nor mails.
							String eventOrBoth = "EventOrBoth";
							statusMsg = MailUtils.SendNotification (dsSession,
									previewEmail,
									loc,
									lifeCycleMessageObj,
									formBeanObj,
									CollectionTitle,
									false,
									policyTitle,
									loginUser,
									previewOrRunNow,
									eventOrBoth);
						}
						
					}
					catch(Exception e)
					{
						// A failure is logged. The rows are then cleared and the include-expired
						// event pass is still attempted.
						LifecycleManagerLogs.logger.error("Exception in LCMACtionInService.notificationForPreviewOrRunNow() method while sending events for the searched objects: ",e);
					}							
					
					//Generate results for expired records. If includeExpired is true
					//Exclude for Notification here, since that is already done above
					DBManager.getInstance().deletePreviewOrRunNowResults(policyTitle, loginUser, previewOrRunNow);
					// The reset and the clear happen before the include check, so no event rows
					// remain when the expired pass is skipped.
					offsetForSearch = 1;
					noOfSearchResults = 0;
					if(formBeanObj.getIncludeExpired().equalsIgnoreCase("true")
							&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("modified_date")
							&& !formBeanObj.getPropertyNameToBelookedForInNotification().equalsIgnoreCase("create_date"))
					{
						try
						{
							do							
							{				
								// Expired event search, using the true flag and the same page
								// size.
								DSResultIterator iteratorForIncludeExpiredSearch = SearchQuery.SearchForAllValidObjects ("Event", formBeanObj, true, userDSSession, offsetForSearch);
								
								if(iteratorForIncludeExpiredSearch != null)
								{
									LifecycleManagerLogs.logger.debug("The no of "+formBeanObj.getSearchObject()+" Objects that satisfy the criteria for include past due items in events in alert title: '"+ formBeanObj.getPolicyTitle() +"' are : "+iteratorForIncludeExpiredSearch.size());						
									DBManager.getInstance().insertPreviewOrRunNowResults(iteratorForIncludeExpiredSearch, policyTitle, loginUser, previewOrRunNow);
									noOfSearchResultsReturnsForIncludeExpired = iteratorForIncludeExpiredSearch == null
									? 0
									: iteratorForIncludeExpiredSearch.size ();
									offsetForSearch += LifecycleManagerConstants.NO_OF_SEARCH_RESULTS_IN_ONE_GO;									
									LifecycleManagerLogs.logger.debug ("offsetForSearch for include expired for events or both: " + offsetForSearch);
									LifecycleManagerLogs.logger.debug ("noOfSearchResultsReturnsForIncludeExpired : " + noOfSearchResultsReturnsForIncludeExpired);
									noOfSearchResults+=iteratorForIncludeExpiredSearch.size ();
								}
								else
									LifecycleManagerLogs.logger.debug ("No valid results for event generation for include past due items.");
								
							} while(noOfSearchResultsReturnsForIncludeExpired > 0);	
							
							//Emit events on RunNow, send a preview mail on Preview.
							if(noOfSearchResults > 0 && previewOrRunNow.equalsIgnoreCase("RunNow"))
								EventUtils.emitEventsForSearchedObjects(dsSession, formBeanObj, policyTitle, loginUser,previewOrRunNow);	
							else if(noOfSearchResults > 0 && previewOrRunNow.equalsIgnoreCase("Preview"))
							{
								// Preview of expired objects: the mail carries the true flag and
								// goes only to the caller.
								String eventOrBoth = "EventOrBoth";
								statusMsg = MailUtils.SendNotification (dsSession,
										previewEmail,
										loc,
										lifeCycleMessageObj,
										formBeanObj,
										CollectionTitle,
										true,
										policyTitle,
										loginUser,
										previewOrRunNow,
										eventOrBoth);
							}
							else if(previewOrRunNow.equalsIgnoreCase("Preview") && noOfSearchResults==0)
							{
								// Preview with no expired matches still sends the caller an empty
								// preview.
								String eventOrBoth = "EventOrBoth";
								statusMsg = MailUtils.SendNotification (dsSession,
										previewEmail,
										loc,
										lifeCycleMessageObj,
										formBeanObj,
										CollectionTitle,
										true,
										policyTitle,
										loginUser,
										previewOrRunNow,
										eventOrBoth);
							}
						}
						catch(Exception e)
						{
							LifecycleManagerLogs.logger.error("Exception in LCMACtionInService.notificationForPreviewOrRunNow() method while sending events for the searched objects for include expired: ",e);
						}							
					}
				}
				
				//Update last run date only for the RunNow option
				if(previewOrRunNow.equalsIgnoreCase("RunNow"))
					statusMsg = DBManager.getInstance().updateTableForLastRunDate(formBeanObj, policyTitle);
			}
			catch(Exception ex)
			{
				// A failure in one alert is logged and the loop goes on. Because the last-run
				// update comes last in the try block, a RunNow alert that throws before reaching
				// it keeps its old last-run date.
				LifecycleManagerLogs.logger.error("Exception in notificationForPreviewOrRunNow() method: ", ex);
			}
		}
		// Returns the last mail or update status, or "" when nothing was sent or updated.
		return statusMsg;
	}
	/**
	 * Command-line entry that runs one named alert through an admin session. Because a title is
	 * passed, the alert bypasses the schedule window but still goes through the end-date and
	 * periodicity checks.
	 */
	public static void main (String args[])
	{
		String statusMsg = "";
		DSSession dsAdminSession = DSUtils.getAdminSession ();	
		if(dsAdminSession == null)
		{
			LifecycleManagerLogs.logger.debug("LifecycleManager - Unable to login to Docushare Server: ");
			// Without an admin session nothing can run, so the JVM exits with status -1.
			System.exit (-1);
		}
		try
		{
			LifecycleManagerLogs.logger.debug("Performing LifecycleManager import");				
			// The server comes from the admin session itself, and the policy creator's session is
			// opened against that same server.
			statusMsg = LCMActionInService.notificationActionInService (dsAdminSession, "TestPolicy1", dsAdminSession.getServer ());
		}
		catch(Exception e)
		{
			LifecycleManagerLogs.logger.debug(e.getLocalizedMessage());
			LifecycleManagerLogs.logger.debug(e.getMessage());
			// An exception that escapes the call becomes the status message that is logged.
			statusMsg = e.getMessage();
		}

		LifecycleManagerLogs.logger.debug("Status Message: " + statusMsg);
		
		// Exits with status 0 once the call returns, whatever the status message says.
		System.exit(0);		
	}
}
