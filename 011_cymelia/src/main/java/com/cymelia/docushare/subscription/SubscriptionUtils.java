/*
 * Declares what subscription code obtains from its host: admin sessions, handles drawn from event
 * arrays, the SubscriptionBean configuration, mail, disaster and message file services, URLs for
 * handles, template property names, and license and event mask checks.
 */
package com.cymelia.docushare.subscription;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.subscription.disaster.DSDisasterService;
import com.cymelia.docushare.subscription.impl.EmailMessageFile;
import com.cymelia.docushare.subscription.mailService.EmailHandler;
import com.cymelia.docushare.subscription.mailService.EmailServiceManager;

import java.util.List;

public interface SubscriptionUtils {
	public abstract DSSession getAdminSession() throws DSException;

	public abstract void closeSession(DSSession session) throws DSException;

	/**
	 * Both methods turn the same event array into a list of handles; the second serves content
	 * rules, while getEventTriggerHandle below yields a single handle.
	 */
	public abstract List<DSHandle> getEventHandles(DSEventObj[] events);

	public abstract List<DSHandle> getEventHandlesForContentRule(DSEventObj[] events);

	public abstract DSHandle getEventTriggerHandle(DSEventObj[] events);

	/**
	 * The returned bean supplies defaults for unset keys, such as 20 for maxSummariesPerMessage.
	 */
	public abstract SubscriptionBean getConfig();

	public abstract void setLastException(Throwable throwable);

	public abstract EmailServiceManager getMailService();

	public abstract EmailHandler getEmailHandler();

	public abstract void needToShutdown();

	public abstract DSDisasterService getDisasterService();

	public abstract EmailMessageFile getMessageFile(String name) throws DSException;

	public abstract DSURLInfo getURLInfo() throws DSException;

	public abstract String getHttpHost() throws DSException;

	public abstract String getRefURL(DSHandle handle) throws DSException;

	public abstract String getRefURL(DSHandle handle, boolean flag) throws DSException;

	public abstract String getHttpURL() throws DSException;

	public abstract String getPropURL(DSHandle handle) throws DSException;

	public abstract String getImageName(DSHandle handle) throws DSException;

	public abstract String[] getTemplatePropNames();

	public abstract boolean isLicensed(long feature);

	/**
	 * Expands a long bit mask into an int array of events; isLicensed likewise takes its feature
	 * as a long.
	 */
	public abstract int[] eventArrayFromMask(long mask);
}
