package com.cymelia.docushare.notification.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Named Notification Properties to encapsulate the common properties
 * parsing functionality.
 *
 */
public class NotificationPropertyBean implements Serializable {

    private Properties valueMap = new Properties();

    public String getMQ_ADMOBJ(String tag) {
        String name = valueMap.getProperty("messagequeue"+tag);
        return (name == null) ? tag : name;
    }

    public void setMQ_ADMOBJ(String name) {
     	valueMap.setProperty("messagequeue"+name, name);
    }


    public String getMQ_QCFACT() {
        return valueMap.getProperty("messagequeueQConnectionFactory");
    }

    public void setMQ_QCFACT(String MQ_QCFACT) {
    	valueMap.setProperty("messagequeueQConnectionFactory", MQ_QCFACT);
    }

    public String getMQ_TCFACT() {
        return valueMap.getProperty("messagequeueTopicConnectionFactory");
    }

    public void setMQ_TCFACT(String MQ_TCFACT) {
    	valueMap.setProperty("messagequeueTopicConnectionFactory", MQ_TCFACT);
    }

    public String getMQ_ROUTER() {
        return valueMap.getProperty("messagequeueRouter");
    }

    public void setMQ_ROUTER(String MQ_ROUTER) {
    	valueMap.setProperty("messagequeueRouter", MQ_ROUTER);
    }

    public String getMQ_QCPORT() {
        return valueMap.getProperty("messagequeueQConnectionPort");
    }

    public void setMQ_QCPORT(String MQ_QCPORT) {
    	valueMap.setProperty("messagequeueQConnectionPort", MQ_QCPORT);
    }

    public String getMQ_TCPORT() {
        return valueMap.getProperty("messagequeueTopicConnectionPort");
    }

    public void setMQ_TCPORT(String MQ_TCPORT) {
    	valueMap.setProperty("messagequeueTopicConnectionPort", MQ_TCPORT);
    }

    public String getMQ_ADMIN() {
        return valueMap.getProperty("messagequeueAdmin");
    }

    public void setMQ_ADMIN(String MQ_ADMIN) {
    	valueMap.setProperty("messagequeueAdmin", MQ_ADMIN);
    }

    public String getMQ_PASSWD() {
        return valueMap.getProperty("messagequeueAdminPassword");
    }

    public void setMQ_PASSWD(String MQ_PASSWD) {
    	valueMap.setProperty("messagequeueAdminPassword", MQ_PASSWD);
    }

    public String getINITIAL_CONTEXT_FACTORY() {
        return valueMap.getProperty("messagequeueJndiInitialContextFactory");
    }

    public void setINITIAL_CONTEXT_FACTORY(String INITIAL_CONTEXT_FACTORY) {
    	valueMap.setProperty("messagequeueJndiInitialContextFactory", INITIAL_CONTEXT_FACTORY);
    }

    public String getMQ_HOST() {
        return valueMap.getProperty("messagequeueHost");
    }

    public void setMQ_HOST(String MQ_HOST) {
    	valueMap.setProperty("messagequeueHost", MQ_HOST);
    }

    public String getMQ_URL() {
        return valueMap.getProperty("messagequeueURL");
    }

    public void setMQ_URL(String MQ_URL) {
    	valueMap.setProperty("messagequeueURL", MQ_URL);
    }



    /**
     * @return daily interval hour
     */
    public String getDailyHour() {
        return valueMap.getProperty("DailyHour");
    }

    public void setDailyHour(String DailyHour) {
    	valueMap.setProperty("DailyHour", DailyHour);
    }


    /**
     * @return daily interval Minute
     */
    public String getDailyMinute() {
        return valueMap.getProperty("DailyMinute");
    }

    public void setDailyMinute(String DailyMinute) {
    	valueMap.setProperty("DailyMinute", DailyMinute);
    }

    /**
     * @return weekly interval Day
     */
    public String  getWeeklyDay() {
        return valueMap.getProperty("WeeklyDay");
    }

    public void setWeeklyDay(String WeeklyDay) {
    	valueMap.setProperty("WeeklyDay", WeeklyDay);
    }

    /**
     * @return weekly interval Hour
     */
    public String  getWeeklyHour() {
        return valueMap.getProperty("WeeklyHour");
    }

    public void setWeeklyHour(String WeeklyHour) {
    	valueMap.setProperty("WeeklyHour", WeeklyHour);
    }

    /**
     * @return weekly interval Minute
     */
    public String  getWeeklyMinute() {
        return valueMap.getProperty("WeeklyMinute");
    }

    public void setWeeklyMinute(String WeeklyMinute) {
    	valueMap.setProperty("WeeklyMinute", WeeklyMinute);
    }

    /**
     * @return true if the federation moderator flag is yes or true
     */
    public boolean getFederationModerator() {
        return isTrue(valueMap.getProperty("federationModerator"));
    }

    public void setFederationModerator(String val) {
    	valueMap.setProperty("federationModerator",val);
    }

    public void setFederationModerator(boolean val) {
    	valueMap.setProperty("federationModerator",(val?"true":"false"));
    }


    /**
     * Get a value from the Notification Properties
     * @param key
     * @return the value, or empty if not set
     */
    public String get(String key) {
        return nonNull(valueMap.getProperty(key));
    }

    /**
     * Set a value on the Notification properties
     * @param key
     * @param val
     */
    public void set(String key, String val) {
    	valueMap.setProperty(key,val);
    }


    /**
     * Ensure that the passed string is non-null, and return empty if it is,
     * otherwise return the passed value
     * @param v    Value to be checked
     */
    private String nonNull(String v) {
        return (v == null) ? "" : v;
    }

    /**
     * Convenience method to make it simpler to convert a property value to a boolean
     * returning the default if the passed value is null
     * @param v    Value to be checked
     * @param def  Default to return
     */
    public boolean getBool(String v,boolean def) {
        return (v == null) ? def : getBool(v);
    }

    /**
     * Convenience method to make it simpler to convert a property value to a boolean
     * returning true if the passed value is yes or true.
     * @param v    Value to be checked
     */
    public boolean getBool(String v) {
        return (v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true")));
    }

    /**
     * Convenience method to make it simpler to check for yes or true in a property value.
     * (Different to getBool in that it does not use a default)
     * @param v    Value to be checked
     */
    public boolean isTrue(String v) {
        return (v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true")));
    }

    /**
     * Get the message queue log level
     */
    public String getLogLevel() {
		return valueMap.getProperty("logLevel");
    }

    /**
     * set the message queue log level
     */
    public void setLogPriority(String LogLevel) {
		valueMap.setProperty("logLevel", LogLevel);
    }



    /**
     * Store this Notification Properties to file
     * @pre filename != null
     */
    public void store(String fileName) throws IOException, FileNotFoundException {
    	FileOutputStream os = new FileOutputStream(new File(fileName));
    	valueMap.remove("SMTP_HOST");
    	valueMap.remove("SMTP_PORT");
    	valueMap.store(os, "Notification Properties - DO NOT EDIT ");
    }

    /**
     * Load notification properties from a file, then override the
     * message queue settings with those from the JMS configuration.
     * @param fileName
     * @throws IOException
     */
    public void load(String fileName) throws IOException, FileNotFoundException {
        FileInputStream is = new FileInputStream(new File(fileName));
        valueMap.load(is);
        this.valueMap.remove("SMTP_HOST");
		this.valueMap.remove("SMTP_PORT");
		JMSConfig jc = new JMSConfig();
		this.setMQ_QCPORT(jc.getPort());
        this.setMQ_TCPORT(jc.getPort());
        this.setMQ_ROUTER(jc.getRouter());
        this.setMQ_QCFACT(jc.getQCF());
        this.setMQ_TCFACT(jc.getTCF());
        this.setINITIAL_CONTEXT_FACTORY(jc.getICtx());
        this.setMQ_URL(jc.getURL());
    }


}
