/*
 * Holds record-management connection and agent settings as plain get/set pairs, and is
 * serializable so the whole set can be passed or stored together. No setter validates, trims or
 * converts its input.
 */
package com.cymelia.docushare.recordsmgmt;

import java.io.Serializable;

public class DSRMEPropertyBean implements Serializable {

    public String getLogLevel() { return _sLogLevel; }
    public void setLogLevel(String sLogLevel) { _sLogLevel = sLogLevel; }

    public String getRMServerHost() { return _sRMServerHost; }
    public void setRMServerHost(String sHost) { _sRMServerHost = sHost; }
       /**
        * The port is kept as a String and is never parsed, so whatever text the caller supplies is
        * stored and returned unchanged.
        */
       public String getRMServerPort() { return _sRMServerPort; }

    public void setRMServerPort(String sPort) { _sRMServerPort = sPort; }
    public String getIrmDbName() { return _sDatabase; }

    public void setIrmDbName(String sDatabase) { _sDatabase = sDatabase; }
    public String getIrmFilePlanViewName() { return _sFilePlan; }

    public void setIrmFilePlanViewName(String sFilePlan) { _sFilePlan = sFilePlan; }
    public boolean getEnableAutoHostRegistration() { return _bAutoRegister; }

    public void setEnableAutoHostRegistration(boolean bAutoRegister) { _bAutoRegister = bAutoRegister; }
    public String getRMAgentName() { return _sRMAgentName; }

    public void setRMAgentName(String sRMAgentName) {_sRMAgentName = sRMAgentName; }
    public String getRMAgentPassword() { return _sRMAgentPassword; }

    public void setRMAgentPassword(String sRMAgentPassword) {_sRMAgentPassword = sRMAgentPassword; }

    /**
     * These five constants use one range, 0 to 4, across both the agent and guest groups, so each
     * value is distinct without naming its group. No field in this bean stores them.
     */
    public static final int SITE_AGENT_TYPE_USER2 = 0;
    public static final int SITE_AGENT_TYPE_RMAGENT = 1;
    public static final int SITE_AGENT_TYPE_RMADMIN = 2;

    public static final int SITE_GUEST_TYPE_USER1 = 3;
    public static final int SITE_GUEST_TYPE_RMGUEST = 4;

    private String _sRMServerHost = null;
    private String _sRMServerPort = null;
    private String _sLogLevel = null;
    private String _sDatabase = null;
    private String _sFilePlan = null;
    /**
     * Stays at the Java default of false until setEnableAutoHostRegistration is called, while the
     * String fields start as null.
     */
    private boolean _bAutoRegister;
    private String _sRMAgentName = null;
    private String _sRMAgentPassword = null;

}
