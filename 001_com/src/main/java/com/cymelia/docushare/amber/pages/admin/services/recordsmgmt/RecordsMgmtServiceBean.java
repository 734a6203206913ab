package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

/**
 * Form bean holding the records-management connection settings and policies. Values are kept as
 * the strings entered, port included, with no checks.
 */
public class RecordsMgmtServiceBean {
    private String mHostname;
    private String mPort;
    private String mDatabaseName;
    private String mFilePlanViewName;
    private String mAgentName;
    private String mAgentPassword;
    private String mEmailMessagePolicy;
    private String mVersionRetention;
    private boolean mEnableAutoHostRegistration;
    

    /**
     * get the currently set RM port
     *
     * @return the RM port as specified in the admin page
     */
    public String getPort() {
        return(mPort);
    }

    /**
     *  sets the current RM port
     *
     * @param port the port to set
     */
    public void setPort(String port) {
        mPort = port;
    }

    /**
     * get the currently set RmaHost
     *
     * @return the RM host name as specified in the admin page
     */
    public String getHostname() {
        return(mHostname);
    }

    /**
     *  sets the current RM host Name
     *
     * @param hostname Name of the host to set
     */
    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    /**
     * get the currently set DatabaseName
     *
     * @return the DatabaseName name as specified in the admin page
     */
    public String getDatabaseName() {
        return(mDatabaseName);
    }

    /**
     *  sets the current DatabaseName
     *
     * @param databaseName the DatabaseName to set
     */
    public void setDatabaseName(String databaseName) {
        mDatabaseName = databaseName;
    }

    /**
     * get the currently set FilePlanViewName
     *
     * @return the FilePlanViewName name as specified in the admin page
     */
    public String getFilePlanViewName() {
        return(mFilePlanViewName);
    }

    /**
     *  sets the current FilePlanViewName
     *
     * @param filePlanViewName of the FilePlanViewName to set
     */
    public void setFilePlanViewName(String filePlanViewName) {
        mFilePlanViewName = filePlanViewName;
    }

    /**
     * get the current Agent name
     *
     * @return agentName as specified in the admin page
     */
    public String getAgentName() {
        return(mAgentName);
    }

    /**
     * set the current Agent name
     *
     * @param agentName as specified in the admin page
     */
    public void setAgentName(String agentName) {
        mAgentName = agentName;
    }


    /**
     * get the current Agent password
     *
     * @return agentPassword as specified in the admin page
     */
    public String getAgentPassword() {
        return(mAgentPassword);
    }

    /**
     * set the current Agent password
     *
     * @param agentPassword as specified in the admin page
     */
    public void setAgentPassword(String agentPassword) {
        mAgentPassword = agentPassword;
    }

    /**
     * Accessor names differ from the field: EmailMessages maps to mEmailMessagePolicy.
     */
    public String getEmailMessages() { return( mEmailMessagePolicy); }
    public void setEmailMessages(String emailMessagePolicy) { mEmailMessagePolicy = emailMessagePolicy; }

    public String getVersionRetention() { return( mVersionRetention); }
    public void setVersionRetention(String versionRetention) { mVersionRetention = versionRetention; }

    public boolean getEnableAutoHostRegistration() {return(mEnableAutoHostRegistration);}
    public void setEnableAutoHostRegistration(boolean enableAutoHostRegistration) {mEnableAutoHostRegistration = enableAutoHostRegistration;}
}
