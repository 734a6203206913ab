package com.cymelia.docushare.lifecyclemanager.bean;

import java.util.Date;

/**
 * Plain holder for one lifecycle policy form; no method validates, converts or copies, so every
 * value is stored and returned exactly as given.
 */
public class LifeCycleFormBean {
	
	int alertId = 0;
	String notificationSearchCriteria = null;
	String policyTitle = null;
	String eventNotificationBoth = null;
	/**
	 * The only String field that starts as an empty string rather than null, so callers reading it
	 * before any set get "" here but null from the other String fields.
	 */
	String eventSearchCriteria = "";
	String exactEventDate = null;
	/**
	 * Kept alongside exactEventDate with no link between them; setting one never updates the
	 * other, so callers must keep both in step.
	 */
	Date  exactEventDateObj = null;
	String collectionHandle = null;
	String propertyNameToBelookedForInNotification = null;
	String notificationLookupUnit = null;
	/**
	 * A primitive with default 0, so "never set" and "set to zero" look the same to callers.
	 */
	int notificationNoOfUnits =0;
	String propertyNameToBelookedForInEvent = null;
	String eventLookupUnit = null;
	int eventNoOfUnits = 0;
	
	String  exactNotificationDate = null;
	/**
	 * Independent of exactNotificationDate; setting the string leaves this Date unchanged.
	 */
	Date  exactNotificationDateObj = null;
	/**
	 * Held as a String, not a number, so any parsing and its failure on bad or null input happen
	 * in the caller.
	 */
	String count = null;
	String includeOwner = null;
	String userGroupHandle = null;
	String tempHandle = null;
	String periodicity = null;
	String includeExpired =null;
	/**
	 * Start and end dates are stored twice, as strings here and as Date objects below, and this
	 * class never keeps the two forms consistent.
	 */
	String sDate = null;
	String eDate = null;
	String lastRunDate = null;
	
	/**
	 * Date is mutable and the getters return this same reference, so a caller changing the
	 * returned Date changes the bean's state too.
	 */
	Date startDateObj = null;
	Date endDateObj = null;
	Date lastRunDateObj = null;
	
	String status = null;
	String description = null;
	String searchScope = null;
	String searchObject = null;
	String externalRecipient = null;
    String additionalCriteria = null;
    String additionalCriteriaProp = null;
	String additionalCriteriaPropValue = null;
    /**
     * Default 0 as with the other int fields; no range check is made on set.
     */
    int maxDays = 0;
    /**
     * Null until set, like most fields, so readers must handle a missing creator handle.
     */
    String policyCreatorHandle=null;
    
    
	/**
	 * @return Returns the exactNotificationDate.
	 */
	public String getExactNotificationDate() {
		// May be null when the form gave no exact notification date.
		return exactNotificationDate;
	}
	/**
	 * @param exactNotificationDate The exactNotificationDate to set.
	 */
	public void setExactNotificationDate(String exactNotificationDate) {
		this.exactNotificationDate = exactNotificationDate;
	}
	/**
	 * @return Returns the exactNotificationDateObj.
	 */
	public Date getExactNotificationDateObj() {
		// Returns the stored reference itself, not a copy.
		return exactNotificationDateObj;
	}
	/**
	 * @param exactNotificationDateObj The exactNotificationDateObj to set.
	 */
	public void setExactNotificationDateObj(Date exactNotificationDateObj) {
		this.exactNotificationDateObj = exactNotificationDateObj;
	}
	/**
	 * @return Returns the policyCreatorHandle.
	 */
	public String getPolicyCreatorHandle() {
		return policyCreatorHandle;
	}
	/**
	 * @param policyCreatorHandle The policyCreatorHandle to set.
	 */
	public void setPolicyCreatorHandle(String policyCreatorHandle) {
		this.policyCreatorHandle = policyCreatorHandle;
	}
	/**
	 * @return Returns the exactEventDateObj.
	 */
	public Date getExactEventDateObj() {
		return exactEventDateObj;
	}
	/**
	 * @param exactEventDateObj The exactEventDateObj to set.
	 */
	public void setExactEventDateObj(Date exactEventDateObj) {
		// Stores the caller's Date reference; later changes to that Date show up here.
		this.exactEventDateObj = exactEventDateObj;
	}
	/**
	 * @return Returns the alertId.
	 */
	public int getAlertId() {
		return alertId;
	}
	/**
	 * @param alertId The alertId to set.
	 */
	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}
	/**
	 * @return Returns the notificationSearchCriteria.
	 */
	public String getNotificationSearchCriteria() {
		return notificationSearchCriteria;
	}
	/**
	 * @param notificationSearchCriteria The notificationSearchCriteria to set.
	 */
	public void setNotificationSearchCriteria(String notificationSearchCriteria) {
		this.notificationSearchCriteria = notificationSearchCriteria;
	}
	/**
	 * @return Returns the policyTitle.
	 */
	public String getPolicyTitle() {
		return policyTitle;
	}
	/**
	 * @param policyTitle The policyTitle to set.
	 */
	public void setPolicyTitle(String policyTitle) {
		this.policyTitle = policyTitle;
	}
	/**
	 * @return Returns the eventNotificationBoth.
	 */
	public String getEventNotificationBoth() {
		return eventNotificationBoth;
	}
	/**
	 * @param eventNotificationBoth The eventNotificationBoth to set.
	 */
	public void setEventNotificationBoth(String eventNotificationBoth) {
		this.eventNotificationBoth = eventNotificationBoth;
	}
	
	/**
	 * @return Returns the eventSearchCriteria.
	 */
	public String getEventSearchCriteria() {
		// Returns "" rather than null if never set, unless a caller explicitly set null.
		return eventSearchCriteria;
	}
	/**
	 * @param eventSearchCriteria The eventSearchCriteria to set.
	 */
	public void setEventSearchCriteria(String eventSearchCriteria) {
		this.eventSearchCriteria = eventSearchCriteria;
	}
	
	/**
	 * @return Returns the exactEventDate.
	 */
	public String getExactEventDate() {
		return exactEventDate;
	}
	/**
	 * @param exactEventDate The exactEventDate to set.
	 */
	public void setExactEventDate(String exactEventDate) {
		this.exactEventDate = exactEventDate;
	}
	/**
	 * @return Returns the collectionHandle.
	 */
	public String getCollectionHandle() {
		return collectionHandle;
	}
	/**
	 * @param collectionHandle The collectionHandle to set.
	 */
	public void setCollectionHandle(String collectionHandle) {
		this.collectionHandle = collectionHandle;
	}
	
	/**
	 * @return Returns the propertyNameToBelookedForInNotification.
	 */
	public String getPropertyNameToBelookedForInNotification() {
		return propertyNameToBelookedForInNotification;
	}
	/**
	 * @param propertyNameToBelookedForInNotification The propertyNameToBelookedForInNotification to set.
	 */
	public void setPropertyNameToBelookedForInNotification(
			String propertyNameToBelookedForInNotification) {
		this.propertyNameToBelookedForInNotification = propertyNameToBelookedForInNotification;
	}
	/**
	 * @return Returns the notificationLookupUnit.
	 */
	public String getNotificationLookupUnit() {
		return notificationLookupUnit;
	}
	/**
	 * @param notificationLookupUnit The notificationLookupUnit to set.
	 */
	public void setNotificationLookupUnit(String notificationLookupUnit) {
		this.notificationLookupUnit = notificationLookupUnit;
	}
	/**
	 * @return Returns the notificationNoOfUnits.
	 */
	public int getNotificationNoOfUnits() {
		return notificationNoOfUnits;
	}
	/**
	 * @param notificationNoOfUnits The notificationNoOfUnits to set.
	 */
	public void setNotificationNoOfUnits(int notificationNoOfUnits) {
		this.notificationNoOfUnits = notificationNoOfUnits;
	}
	/**
	 * @return Returns the propertyNameToBelookedForInEvent.
	 */
	public String getPropertyNameToBelookedForInEvent() {
		return propertyNameToBelookedForInEvent;
	}
	/**
	 * @param propertyNameToBelookedForInEvent The propertyNameToBelookedForInEvent to set.
	 */
	public void setPropertyNameToBelookedForInEvent(
			String propertyNameToBelookedForInEvent) {
		this.propertyNameToBelookedForInEvent = propertyNameToBelookedForInEvent;
	}
	/**
	 * @return Returns the eventLookupUnit.
	 */
	public String getEventLookupUnit() {
		return eventLookupUnit;
	}
	/**
	 * @param eventLookupUnit The eventLookupUnit to set.
	 */
	public void setEventLookupUnit(String eventLookupUnit) {
		this.eventLookupUnit = eventLookupUnit;
	}
	/**
	 * @return Returns the eventNoOfUnits.
	 */
	public int getEventNoOfUnits() {
		return eventNoOfUnits;
	}
	/**
	 * @param eventNoOfUnits The eventNoOfUnits to set.
	 */
	public void setEventNoOfUnits(int eventNoOfUnits) {
		this.eventNoOfUnits = eventNoOfUnits;
	}
	/**
	 * @return Returns the count.
	 */
	public String getCount() {
		return count;
	}
	/**
	 * @param count The count to set.
	 */
	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * @return Returns the includeOwner.
	 */
	public String getIncludeOwner() {
		return includeOwner;
	}
	/**
	 * @param includeOwner The includeOwner to set.
	 */
	public void setIncludeOwner(String includeOwner) {
		this.includeOwner = includeOwner;
	}
	/**
	 * @return Returns the userGroupHandle.
	 */
	public String getUserGroupHandle() {
		return userGroupHandle;
	}
	/**
	 * @param userGroupHandle The userGroupHandle to set.
	 */
	public void setUserGroupHandle(String userGroupHandle) {
		this.userGroupHandle = userGroupHandle;
	}
	/**
	 * @return Returns the tempHandle.
	 */
	public String getTempHandle() {
		return tempHandle;
	}
	/**
	 * @param tempHandle The tempHandle to set.
	 */
	public void setTempHandle(String tempHandle) {
		this.tempHandle = tempHandle;
	}
	/**
	 * @return Returns the periodicity.
	 */
	public String getPeriodicity() {
		return periodicity;
	}
	/**
	 * @param periodicity The periodicity to set.
	 */
	public void setPeriodicity(String periodicity) {
		this.periodicity = periodicity;
	}
	/**
	 * @return Returns the includeExpired.
	 */
	public String getIncludeExpired() {
		return includeExpired;
	}
	/**
	 * @param includeExpired The includeExpired to set.
	 */
	public void setIncludeExpired(String includeExpired) {
		this.includeExpired = includeExpired;
	}
	/**
	 * @return Returns the sDate.
	 */
	public String getsDate() {
		// Accessor names keep the lower-case letter after get and set, getsDate and setsDate,
		// matching the field name sDate.
		return sDate;
	}
	/**
	 * @param sDate The sDate to set.
	 */
	public void setsDate(String sDate) {
		this.sDate = sDate;
	}
	/**
	 * @return Returns the eDate.
	 */
	public String geteDate() {
		// Named geteDate to match the field eDate; code that looks accessors up by name must use
		// this exact spelling.
		return eDate;
	}
	/**
	 * @param eDate The eDate to set.
	 */
	public void seteDate(String eDate) {
		this.eDate = eDate;
	}
	/**
	 * @return Returns the lastRunDate.
	 */
	public String getLastRunDate() {
		return lastRunDate;
	}
	/**
	 * @param lastRunDate The lastRunDate to set.
	 */
	public void setLastRunDate(String lastRunDate) {
		this.lastRunDate = lastRunDate;
	}
	/**
	 * @return Returns the startDateObj.
	 */
	public Date getStartDateObj() {
		// Gives out the internal reference, so changing the returned Date changes this bean.
		return startDateObj;
	}
	/**
	 * @param startDateObj The startDateObj to set.
	 */
	public void setStartDateObj(Date startDateObj) {
		this.startDateObj = startDateObj;
	}
	/**
	 * @return Returns the endDateObj.
	 */
	public Date getEndDateObj() {
		return endDateObj;
	}
	/**
	 * @param endDateObj The endDateObj to set.
	 */
	public void setEndDateObj(Date endDateObj) {
		this.endDateObj = endDateObj;
	}
	/**
	 * @return Returns the lastRunDateObj.
	 */
	public Date getLastRunDateObj() {
		return lastRunDateObj;
	}
	/**
	 * @param lastRunDateObj The lastRunDateObj to set.
	 */
	public void setLastRunDateObj(Date lastRunDateObj) {
		this.lastRunDateObj = lastRunDateObj;
	}
	/**
	 * @return Returns the status.
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status The status to set.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return Returns the searchScope.
	 */
	public String getSearchScope() {
		return searchScope;
	}
	/**
	 * @param searchScope The searchScope to set.
	 */
	public void setSearchScope(String searchScope) {
		this.searchScope = searchScope;
	}
	/**
	 * @return the searchObject
	 */
	public String getSearchObject() {
		return searchObject;
	}
	/**
	 * @param searchObject the searchObject to set
	 */
	public void setSearchObject(String searchObject) {
		this.searchObject = searchObject;
	}
	/**
	 * @return the externalRecipient
	 */
	public String getExternalRecipient() {
		return externalRecipient;
	}
	/**
	 * @param externalRecipient the externalRecipient to set
	 */
	public void setExternalRecipient(String externalRecipient) {
		this.externalRecipient = externalRecipient;
	}
	/**
     * @return the additionalCriteria
     */
    public String getAdditionalCriteria() {
        return additionalCriteria;
    }
    /**
     * @param additionalCriteria the additionalCriteria to set
     */
    public void setAdditionalCriteria(String additionalCriteria) {
        this.additionalCriteria = additionalCriteria;
    }
	
	
	/**
	 * @return Returns the additionalCriteriaProp.
	 */
	public String getAdditionalCriteriaProp() {
		return additionalCriteriaProp;
	}
	/**
	 * @param additionalCriteriaProp The additionalCriteriaProp to set.
	 */
	public void setAdditionalCriteriaProp(String additionalCriteriaProp) {
		this.additionalCriteriaProp = additionalCriteriaProp;
	}
	/**
	 * @return Returns the additionalCriteriaPropValue.
	 */
	public String getAdditionalCriteriaPropValue() {
		return additionalCriteriaPropValue;
	}
	/**
	 * @param additionalCriteriaPropValue The additionalCriteriaPropValue to set.
	 */
	public void setAdditionalCriteriaPropValue(String additionalCriteriaPropValue) {
		this.additionalCriteriaPropValue = additionalCriteriaPropValue;
	}
	/**
	 * Unlike the other accessors this pair has no doc comment; behaviour is the same plain get and
	 * set.
	 */
	public int getMaxDays() {
        return maxDays;
    }
    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }
	
}
