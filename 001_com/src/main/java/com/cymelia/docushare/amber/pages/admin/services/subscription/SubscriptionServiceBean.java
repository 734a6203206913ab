/*
 * Holds subscription service settings as plain mutable fields, each with a matching getter and
 * setter and no validation or logic. Schedule and network values are kept as strings, limits as
 * ints and switches as booleans. The first ten fields are initialised explicitly to false or null,
 * and the rest rely on Java defaults.
 */
package com.cymelia.docushare.amber.pages.admin.services.subscription;

/**
 * Bean class to hold SubscriptionServicePropertyBean properties in Amber.
 *
 */
public class SubscriptionServiceBean
{
    private boolean mEnableSubscriptions = false;
    private String mAdminEmail = null;
    private String mSMTPHost = null;
    /**
     * Stored as text, so any string is accepted. For example, "abc" is kept as given, and turning
     * it into a number is left to whoever reads it.
     */
    private String mSMTPPort = null;
    /**
     * The schedule parts are strings with no range check. setDailyHour("25") stores "25"
     * unchanged.
     */
    private String mDailyHour = null;
    private String mDailyMinute = null;
    private String mWeeklyDay = null;
    private String mWeeklyHour = null;
    private String mWeeklyMinute = null;
    private String mLogLevel = null;

    /**
     * Fields from here have no initialiser. A new bean reports 0 for the int limits, false for the
     * flags and null for the strings until a setter is called.
     */
    private String mToEmailAddress;
    /**
     * The int limits accept any value, including zero and negatives, because the setters store
     * their argument directly.
     */
    private int mSubscriptionScopeLimit;
    private int mMaxEmailRecipients;
    private int mMaxSummariesPerMessage;
    private boolean mEnableTemplate;
    private boolean mUpdateTemplate;
    private String mTemplateProperty;
    private boolean mDisplayAbstract;

    public boolean getEnableSubscriptions()
    {
        return mEnableSubscriptions;
    }
    public void setEnableSubscriptions(boolean aEnableSubscriptions)
    {
        mEnableSubscriptions = aEnableSubscriptions;
    }

    public String getAdminEmail()
    {
        return mAdminEmail;
    }
    public void setAdminEmail(String aAdminEmail)
    {
        mAdminEmail = aAdminEmail;
    }

    public String getSMTPHost()
    {
        return mSMTPHost;
    }
    public void setSMTPHost(String aSMTPHost)
    {
        mSMTPHost = aSMTPHost;
    }

    public String getSMTPPort()
    {
        return mSMTPPort;
    }
    public void setSMTPPort(String aSMTPPort)
    {
        mSMTPPort = aSMTPPort;
    }

    public String getDailyHour()
    {
        return mDailyHour;
    }
    public void setDailyHour(String aDailyHour)
    {
        mDailyHour = aDailyHour;
    }

    public String getDailyMinute()
    {
        return mDailyMinute;
    }
    public void setDailyMinute(String aDailyMinute)
    {
        mDailyMinute = aDailyMinute;
    }

    public String getWeeklyDay()
    {
        return mWeeklyDay;
    }
    public void setWeeklyDay(String aWeeklyDay)
    {
        mWeeklyDay = aWeeklyDay;
    }

    public String getWeeklyHour()
    {
        return mWeeklyHour;
    }
    public void setWeeklyHour(String aWeeklyHour)
    {
        mWeeklyHour = aWeeklyHour;
    }

    public String getWeeklyMinute()
    {
        return mWeeklyMinute;
    }
    public void setWeeklyMinute(String aWeeklyMinute)
    {
        mWeeklyMinute = aWeeklyMinute;
    }

    public String getToEmailAddress()
    {
        return mToEmailAddress;
    }
    /**
     * The parameter name differs from the field, but the value goes straight into mToEmailAddress.
     * null is accepted.
     */
    public void setToEmailAddress(String emailAddress)
    {
        mToEmailAddress = emailAddress;
    }

    public int getSubscriptionScopeLimit()
    {
        return mSubscriptionScopeLimit;
    }
    /**
     * No bounds check, so setSubscriptionScopeLimit(-1) leaves -1 for getSubscriptionScopeLimit to
     * return.
     */
    public void setSubscriptionScopeLimit(int limit)
    {
        mSubscriptionScopeLimit = limit;
    }

    public int getMaxEmailRecipients()
    {
        return mMaxEmailRecipients;
    }
    /**
     * The value is stored as passed. Any cap on recipients must be enforced by the caller.
     */
    public void setMaxEmailRecipients(int max)
    {
        mMaxEmailRecipients = max;
    }

    public int getMaxSummariesPerMessage()
    {
        return mMaxSummariesPerMessage;
    }
    /**
     * As with the other limits, zero is stored as zero and not replaced by a default.
     */
    public void setMaxSummariesPerMessage(int max)
    {
        mMaxSummariesPerMessage = max;
    }

    public boolean getEnableTemplate()
    {
        return mEnableTemplate;
    }

    /**
     * Independent of mUpdateTemplate. Setting one flag does not change the other.
     */
    public void setEnableTemplate(boolean enableTemplate)
    {
        mEnableTemplate = enableTemplate;
    }

    public boolean getUpdateTemplate()
    {
        return mUpdateTemplate;
    }
    public void setUpdateTemplate(boolean updateTemplate)
    {
        mUpdateTemplate = updateTemplate;
    }

    public String getTemplateProperty()
    {
        return mTemplateProperty;
    }

    /**
     * Stored as given. It stays null until this setter is called with a value.
     */
    public void setTemplateProperty(String templateProperty)
    {
        mTemplateProperty = templateProperty;
    }

    public boolean getDisplayAbstract()
    {
        return mDisplayAbstract;
    }
    /**
     * A plain flag. Its default is false until this setter is called.
     */
    public void setDisplayAbstract(boolean displayAbstract)
    {
        mDisplayAbstract = displayAbstract;
    }
}
