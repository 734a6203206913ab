package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.config.LoggingSetter;

import java.io.Serializable;

/**
 * Implements the JavaBeans convention which allows data to be bound to
 * DSRME core properties
 */
public class DSRMEPropertyBean implements LoggingSetter, Serializable
{
    //The following constants define the types of agents that RMAgents
    //will support on the RM Server
    public static final int SITE_AGENT_TYPE_USER2 = 0;
    /**
     * Agent types take 0 to 2 and guest types continue at 3 and 4, so no agent value equals a
     * guest value.
     */
    public static final int SITE_AGENT_TYPE_RMAGENT = 1;
    public static final int SITE_AGENT_TYPE_RMADMIN = 2;

    //The following constants define the types of guests that RMAgents
    //will support on the RM Server
    public static final int SITE_GUEST_TYPE_USER1 = 3;
    /**
     * A new agent or guest type needs a number above 4 to keep every type value distinct.
     */
    public static final int SITE_GUEST_TYPE_RMGUEST = 4;


    /**
     * Default constructor
     */
    public DSRMEPropertyBean() {
    }

    /**
     * Gets the LogLevel property
     *
     * @return String the Log level
     */
    public String getLogLevel() {
        // Returns null until a level is set; the bean itself applies no level.
        return _sLogLevel;
    }

    /**
     * Sets the LogLevel property
     *
     * @param sLogLevel the Log level
     */
    public void setLogLevel(String sLogLevel)
    {
        _sLogLevel = sLogLevel;
    }

    /**
     * Gets the RMServerHost property - the hostname of the machine
     * where the RM Server should reside
     *
     * @return String the host name
     */
    public String getRMServerHost() {
        return _sRMServerHost;
    }

    /**
     * Sets the RMServerHost property - the hostname of the machine
     * where the RM Server resides.
     *
     * @param sHost  the host name
     */
    public void setRMServerHost(String sHost)
    {
        // Stored as given, with no check on format or null.
        _sRMServerHost = sHost;
    }

    /**
     * Gets the RMServer port property - the port number
     * of the machine where the RM Server should reside
     *
     * @return String the port number as a string
     */
    public String getRMServerPort() {
        return _sRMServerPort;
    }

    /**
     * Sets the RMServerPort property - the port number
     * of the machine where the RM Server resides.
     *
     * @param sPort  the port number as a string
     */
    public void setRMServerPort(String sPort)
    {
        // Stored exactly as given; nothing here checks that it is non-null or parses as a port
        // number.
        _sRMServerPort = sPort;
    }

    /**
     * Gets the database name used by RMAgent
     *
     * @return the name of the database
     *
     */
    public String getIrmDbName() {
        // Returns null until setIrmDbName is called; no default name is supplied.
        return _sDatabase;
    }

    /**
     * Sets the database name for use by RMAgent
     *
     * @param sDatabase The name of the database
     */
    public void setIrmDbName(String sDatabase) {
        _sDatabase = sDatabase;
    }

    /**
     * Gets the file plan view name for use with RMAgent
     *
     * @return String the file plan view name
     */
    public String getIrmFilePlanViewName() {
        return _sFilePlan;
    }

    /**
     * Sets the file plan view name for use with RMAgent
     *
     * @param sFilePlan the file plan view name
     */
    public void setIrmFilePlanViewName(String sFilePlan) {
        _sFilePlan = sFilePlan;
    }

    /**
     * Gets the enableAutoHostRegistration flag value
     *
     * @return boolean the enableAutoHostRegistration value
     */
    public boolean getEnableAutoHostRegistration() {
        return _bAutoRegister;
    }

    /**
     * Sets the enableAutoHostRegistration flag value
     *
     * @param bAutoRegister the value of the registration flag
     */
    public void setEnableAutoHostRegistration(boolean bAutoRegister) {
        _bAutoRegister = bAutoRegister;
    }

    /**
     * Gets the credentials (i.e. name) for the RMAgent on RM Server
     *
     * @return String the RMAgent name
     */
    public String getRMAgentName() {
        return _sRMAgentName;
    }

    /**
     * Sets the credentials (i.e. name) for the RMAgent on RM Server
     *
     * @param sRMAgentName the RMAgent name
     */
    public void setRMAgentName(String sRMAgentName) {
        _sRMAgentName = sRMAgentName;
    }

    /**
     * Gets the credentials (i.e. password) for the RMAgent on RM Server
     *
     * @return String the RMAgent password
     */
    public String getRMAgentPassword() {
        return _sRMAgentPassword;
    }

    /**
     * Sets the credentials (i.e. password) for the RMAgent on RM Server
     *
     * @param sRMAgentPassword the RMAgent password
     */
    public void setRMAgentPassword(String sRMAgentPassword) {
        _sRMAgentPassword = sRMAgentPassword;
    }

    //RM Server information (hostname and port)
    private String _sRMServerHost = null;
    private String _sRMServerPort = null;

    //The application log level setting
    private String _sLogLevel = null;

    private String _sDatabase = null;
    private String _sFilePlan = null;
    /**
     * Not initialized, so it is false until the setter is called; the string fields stay null
     * until set.
     */
    private boolean _bAutoRegister;

    //Credentials for the RMAgent on the RM Server
    private String _sRMAgentName = null;
    private String _sRMAgentPassword = null;

}
