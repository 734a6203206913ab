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
    String additionalCriteria1 = null;
    String additionalCriteriaProp1 = null;
    String additionalCriteriaPropValue1 = null;
    String additionalCriteria2 = null;
    String additionalCriteriaProp2 = null;
    String additionalCriteriaPropValue2 = null;
    String additionalCriteria3 = null;
    String additionalCriteriaProp3 = null;
    String additionalCriteriaPropValue3 = null;
    String additionalCriteria4 = null;
    String additionalCriteriaProp4 = null;
    String additionalCriteriaPropValue4 = null;
    String additionalCriteria5 = null;
    String additionalCriteriaProp5 = null;
    String additionalCriteriaPropValue5 = null;
    String userHandle = null;
    String groupHandle = null;
    String emailOption = null;
    String nextRunDate = null;
    String lastImmediateRunDate = null;
    String lastRunDateToDisplay = null;
    
    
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
	
	/**
	 * @return Returns the additionalCriteria1.
	 */
	public String getAdditionalCriteria1() {
		return additionalCriteria1;
	}
	/**
	 * @param additionalCriteria1 The additionalCriteria1 to set.
	 */
	public void setAdditionalCriteria1(String additionalCriteria1) {
		this.additionalCriteria1 = additionalCriteria1;
	}
	/**
	 * @return Returns the additionalCriteriaProp1.
	 */
	public String getAdditionalCriteriaProp1() {
		return additionalCriteriaProp1;
	}
	/**
	 * @param additionalCriteriaProp1 The additionalCriteriaProp1 to set.
	 */
	public void setAdditionalCriteriaProp1(String additionalCriteriaProp1) {
		this.additionalCriteriaProp1 = additionalCriteriaProp1;
	}
	/**
	 * @return Returns the additionalCriteriaPropValue1.
	 */
	public String getAdditionalCriteriaPropValue1() {
		return additionalCriteriaPropValue1;
	}
	/**
	 * @param additionalCriteriaPropValue1 The additionalCriteriaPropValue1 to set.
	 */
	public void setAdditionalCriteriaPropValue1(String additionalCriteriaPropValue1) {
		this.additionalCriteriaPropValue1 = additionalCriteriaPropValue1;
	}
	/**
	 * @return Returns the additionalCriteria2.
	 */
	public String getAdditionalCriteria2() {
		return additionalCriteria2;
	}
	/**
	 * @param additionalCriteria2 The additionalCriteria2 to set.
	 */
	public void setAdditionalCriteria2(String additionalCriteria2) {
		this.additionalCriteria2 = additionalCriteria2;
	}
	/**
	 * @return Returns the additionalCriteriaProp2.
	 */
	public String getAdditionalCriteriaProp2() {
		return additionalCriteriaProp2;
	}
	/**
	 * @param additionalCriteriaProp2 The additionalCriteriaProp2 to set.
	 */
	public void setAdditionalCriteriaProp2(String additionalCriteriaProp2) {
		this.additionalCriteriaProp2 = additionalCriteriaProp2;
	}
	/**
	 * @return Returns the additionalCriteriaPropValue2.
	 */
	public String getAdditionalCriteriaPropValue2() {
		return additionalCriteriaPropValue2;
	}
	/**
	 * @param additionalCriteriaPropValue2 The additionalCriteriaPropValue2 to set.
	 */
	public void setAdditionalCriteriaPropValue2(String additionalCriteriaPropValue2) {
		this.additionalCriteriaPropValue2 = additionalCriteriaPropValue2;
	}
	/**
	 * @return Returns the additionalCriteria3.
	 */
	public String getAdditionalCriteria3() {
		return additionalCriteria3;
	}
	/**
	 * @param additionalCriteria3 The additionalCriteria3 to set.
	 */
	public void setAdditionalCriteria3(String additionalCriteria3) {
		this.additionalCriteria3 = additionalCriteria3;
	}
	/**
	 * @return Returns the additionalCriteriaProp3.
	 */
	public String getAdditionalCriteriaProp3() {
		return additionalCriteriaProp3;
	}
	/**
	 * @param additionalCriteriaProp3 The additionalCriteriaProp3 to set.
	 */
	public void setAdditionalCriteriaProp3(String additionalCriteriaProp3) {
		this.additionalCriteriaProp3 = additionalCriteriaProp3;
	}
	/**
	 * @return Returns the additionalCriteriaPropValue3.
	 */
	public String getAdditionalCriteriaPropValue3() {
		return additionalCriteriaPropValue3;
	}
	/**
	 * @param additionalCriteriaPropValue3 The additionalCriteriaPropValue3 to set.
	 */
	public void setAdditionalCriteriaPropValue3(String additionalCriteriaPropValue3) {
		this.additionalCriteriaPropValue3 = additionalCriteriaPropValue3;
	}
	/**
	 * @return Returns the additionalCriteria4.
	 */
	public String getAdditionalCriteria4() {
		return additionalCriteria4;
	}
	/**
	 * @param additionalCriteria4 The additionalCriteria4 to set.
	 */
	public void setAdditionalCriteria4(String additionalCriteria4) {
		this.additionalCriteria4 = additionalCriteria4;
	}
	/**
	 * @return Returns the additionalCriteriaProp4.
	 */
	public String getAdditionalCriteriaProp4() {
		return additionalCriteriaProp4;
	}
	/**
	 * @param additionalCriteriaProp4 The additionalCriteriaProp4 to set.
	 */
	public void setAdditionalCriteriaProp4(String additionalCriteriaProp4) {
		this.additionalCriteriaProp4 = additionalCriteriaProp4;
	}
	/**
	 * @return Returns the additionalCriteriaPropValue4.
	 */
	public String getAdditionalCriteriaPropValue4() {
		return additionalCriteriaPropValue4;
	}
	/**
	 * @param additionalCriteriaPropValue4 The additionalCriteriaPropValue4 to set.
	 */
	public void setAdditionalCriteriaPropValue4(String additionalCriteriaPropValue4) {
		this.additionalCriteriaPropValue4 = additionalCriteriaPropValue4;
	}
	/**
	 * @return Returns the additionalCriteria5.
	 */
	public String getAdditionalCriteria5() {
		return additionalCriteria5;
	}
	/**
	 * @param additionalCriteria5 The additionalCriteria5 to set.
	 */
	public void setAdditionalCriteria5(String additionalCriteria5) {
		this.additionalCriteria5 = additionalCriteria5;
	}
	/**
	 * @return Returns the additionalCriteriaProp5.
	 */
	public String getAdditionalCriteriaProp5() {
		return additionalCriteriaProp5;
	}
	/**
	 * @param additionalCriteriaProp5 The additionalCriteriaProp5 to set.
	 */
	public void setAdditionalCriteriaProp5(String additionalCriteriaProp5) {
		this.additionalCriteriaProp5 = additionalCriteriaProp5;
	}
	/**
	 * @return Returns the additionalCriteriaPropValue5.
	 */
	public String getAdditionalCriteriaPropValue5() {
		return additionalCriteriaPropValue5;
	}
	/**
	 * @param additionalCriteriaPropValue5 The additionalCriteriaPropValue5 to set.
	 */
	public void setAdditionalCriteriaPropValue5(String additionalCriteriaPropValue5) {
		this.additionalCriteriaPropValue5 = additionalCriteriaPropValue5;
	}
	/**
	 * @return Returns the userHandle.
	 */
	public String getUserHandle() {
		return userHandle;
	}
	/**
	 * @param userHandle The userHandle to set.
	 */
	public void setUserHandle(String userHandle) {
		this.userHandle = userHandle;
	}
	/**
	 * @return Returns the groupHandle.
	 */
	public String getGroupHandle() {
		return groupHandle;
	}
	/**
	 * @param groupHandle The groupHandle to set.
	 */
	public void setGroupHandle(String groupHandle) {
		this.groupHandle = groupHandle;
	}
	/**
	 * @return Returns the emailOption.
	 */
	public String getEmailOption() {
		return emailOption;
	}
	/**
	 * @param emailOption The emailOption to set.
	 */
	public void setEmailOption(String emailOption) {
		this.emailOption = emailOption;
	}
	/**
	 * @return Returns the nextRunDate.
	 */
	public String getNextRunDate() {
		return nextRunDate;
	}
	/**
	 * @param nextRunDate The nextRunDate to set.
	 */
	public void setNextRunDate(String nextRunDate) {
		this.nextRunDate = nextRunDate;
	}
	/**
	 * @return Returns the lastImmediateRunDate.
	 */
	public String getLastImmediateRunDate() {
		return lastImmediateRunDate;
	}
	/**
	 * @param lastImmediateRunDate The lastImmediateRunDate to set.
	 */
	public void setLastImmediateRunDate(String lastImmediateRunDate) {
		this.lastImmediateRunDate = lastImmediateRunDate;
	}
	/**
	 * @return Returns the lastRunDateToDisplay.
	 */
	public String getLastRunDateToDisplay() {
		return lastRunDateToDisplay;
	}
	/**
	 * @param lastRunDateToDisplay The lastRunDateToDisplay to set.
	 */
	public void setLastRunDateToDisplay(String lastRunDateToDisplay) {
		this.lastRunDateToDisplay = lastRunDateToDisplay;
	}
}
