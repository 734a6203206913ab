package com.cymelia.docushare.lifecyclemanager.events;

import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.ThirdPartyMessageDB;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.lifecyclemanager.bean.LifeCycleFormBean;
import com.cymelia.docushare.lifecyclemanager.constants.LifecycleManagerConstants;
import com.cymelia.docushare.lifecyclemanager.dbo.DBManager;
import com.cymelia.docushare.lifecyclemanager.logs.LifecycleManagerLogs;
import com.cymelia.docushare.lifecyclemanager.util.ProjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for registering and emitting the lifecycle policy custom event.
 */
public class EventUtils
{

	private static final EventUtils	singleton	= new EventUtils();

	public static EventUtils getInstance()
	{
		return singleton;
	}

	/**
	 * Method to register the lifecycle manager policy event with its labels for every label language
	 * @param dssession
	 */
	public static int createAnEventForLifeCycleManager(DSSession dssession)
	{
		try
		{
			//Below method is used to get all the resource bundle values
			ThirdPartyMessageDB lifeCycleMessageObj = ProjectUtils.getLCMMessagesObjectFromDSSession(dssession);
			String[] locales = dssession.getLabelLanguages();
			String policyEventType = "com.cymelia.docushare.lifecyclemanager.customEvent.eventpolicy";
			DSApplicationEventDataDescription dataDesc = new DSApplicationEventDataDescription(policyEventType,
					"com.cymelia.docushare.lifecyclemanager.customEvent.application");
			String policyEventLabel = null;
			String policyTitle = null;
			String policyApplicationLabel = null;
			// Labels are set per label language on one description, which is registered once after
			// the loop.
			for (int j = 0; j < locales.length; j++)
			{
				Locale labelLanguage = null;
				//As the locale zh_tw . zh_cn, pt_br is not recognized in Java, hence, hardcoding the same
				if (locales[j].equalsIgnoreCase("zh_TW"))
				{
					labelLanguage = new Locale("zh", "TW");
				}
				else if (locales[j].equalsIgnoreCase("zh_CN"))
				{
					labelLanguage = new Locale("zh", "CN");
				}
				else if (locales[j].equalsIgnoreCase("pt_BR"))
				{
					labelLanguage = new Locale("pt", "BR");
				}
				else
				{
					// Other codes become a language-only Locale, so any country part in the code
					// string is not split out.
					labelLanguage = new Locale(locales[j]);
				}
				policyEventLabel = AmberUtility.escapeValue(lifeCycleMessageObj.get("lifeCycleManager.policy_event_label",
						labelLanguage));
				policyTitle = AmberUtility.escapeValue(lifeCycleMessageObj.get(
						"lifeCycleManager.policy_title_property", labelLanguage));
				policyApplicationLabel = AmberUtility.escapeValue(lifeCycleMessageObj.get(
						"lifeCycleManager.application_label", labelLanguage));
				LifecycleManagerLogs.logger.debug("The label language is :"+labelLanguage);
				LifecycleManagerLogs.logger.debug("policyEventLabel for locale '"+locales[j]+"' is :"+ policyEventLabel);
				LifecycleManagerLogs.logger.debug("policyApplicationLabel for locale '"+locales[j]+"' is :"+ policyApplicationLabel);
				dataDesc.setApplicationLabel(policyApplicationLabel, labelLanguage);
				dataDesc.setEventTypeLabel(policyEventLabel, labelLanguage);
				dataDesc.setProperty("policy_name", policyTitle, labelLanguage);
			}
			dssession.getServer().registerApplicationEvent(dataDesc);
			return LifecycleManagerConstants.SUCCESS;
		}
		catch (Exception ex)
		{
			LifecycleManagerLogs.logger.error("Exception in createAnEventForLifeCycleManager() ",ex);
		}
		return LifecycleManagerConstants.EVENT_CREATION_UNSUCCESSFUL;
	}

	/**
	 * Method will emit the events for the docHandles passed across
	 * @param dssession
	 * @param policyEventType
	 * @param docHandles
	 * @param beanObj
	 */
	private static void emitAnEvent(DSSession dssession, String policyEventType, DSHandle[] docHandles,
			LifeCycleFormBean beanObj)
	{
		try
		{
			DSCustomEventCustomData eventData = new DSCustomEventCustomData();
			eventData.setValue("policy_name", beanObj.getPolicyTitle());
			LifecycleManagerLogs.logger.debug("Emitting the events for policy title: "+beanObj.getPolicyTitle()+" for handle: "+(docHandles.length > 0 ? docHandles[0] : null));
			dssession.emitCustomEvent(policyEventType, docHandles, eventData);
		}
		catch (DSException e)
		{
			LifecycleManagerLogs.logger.error("Exception in emitAnEvent() : ", e);
		}
	}

	/**
	 * This method will get the handles of the searched objects and pass them when emitting
	 * the event.
	 * @param dssession
	 * @param formBeanObj
	 * @param policyTitle
	 * @param owner
	 * @param previewOrRunNow
	 * @throws DSException
	 */
	public static void emitEventsForSearchedObjects(DSSession dssession, LifeCycleFormBean formBeanObj,
			String policyTitle, String owner, String previewOrRunNow) throws DSException
	{
		List<String> allObjectHandles = null;

		if (previewOrRunNow != null && previewOrRunNow.equalsIgnoreCase("RunNow"))
		{
			allObjectHandles = DBManager.getInstance().getRunNowOrPreviewResults(policyTitle, owner, previewOrRunNow);
		}
		else
		{
			allObjectHandles = DBManager.getInstance().getAllSearchResults();
		}

		List<DSHandle> docListForTriggeringLCMEvent = new ArrayList<DSHandle>();

		//The handles are emitted in batches of at most MAX_OBJECTS_IN_EVENT_QUEUE objects per emitCustomEvent() call
		int ii = 0;
		int initialLoopValue = 0;
		DSHandle[] docHandles = null;
		// Handles are collected until the batch reaches MAX_OBJECTS_IN_EVENT_QUEUE past the last
		// cut, then emitted. With a limit of 100 and 250 handles this gives batches of 100, 100
		// and 50. If there are no handles, one empty batch is still emitted.
		while (true)
		{

			if(ii < allObjectHandles.size() && ii < LifecycleManagerConstants.MAX_OBJECTS_IN_EVENT_QUEUE+initialLoopValue)
			{				
				docListForTriggeringLCMEvent.add(new DSHandle(allObjectHandles.get(ii)));
				ii++;
				continue;
			}
			docHandles = docListForTriggeringLCMEvent.toArray(new DSHandle[docListForTriggeringLCMEvent.size()]);
			emitAnEvent(dssession, "com.cymelia.docushare.lifecyclemanager.customEvent.eventpolicy", docHandles, formBeanObj);
			docListForTriggeringLCMEvent.clear();
			// The next batch limit is counted from here, so each batch restarts at zero items.
			initialLoopValue = ii;
			if(ii >= allObjectHandles.size())
				break; //all handles have been emitted
		}
	}

}
