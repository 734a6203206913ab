package com.cymelia.docushare.monitor;

import com.cymelia.docushare.impl.util.DSLevel;

/**
 * The SystemState represents a snapshot of the state of the
 * monitored system.
 *
 */
public class SystemState implements java.io.Serializable {

	/**
	 * Changing the serialized fields here needs this UID bumped so that older copies sent over RMI
	 * are rejected.
	 */
	private static final long serialVersionUID = 2L;

    private String _sSystemState = "Unknown";
    private String _sCurrentVersion = null;
    private String _sCurrentUpdate = null;
    private String _sRMIPort = null;
    private boolean _bTomcatRunning = false;
    private java.util.Vector<ServiceStatus> _vSystemState = null;
    private java.util.Vector<MonitorTomcatConfig> _vTomcatConfig = null;
    private String _sHostID = null;
    private String _sLevel = null;
    private boolean _bSystemRestart = false;
    private java.util.Date _dDate = null;

    // Checkpoint phase and handle map
    private String _sPhase=null;
    /**
     * The array reference is stored and returned as is, with no copy, so its contents can be
     * changed from outside.
     */
    private String[] _sHandleMap=null;

    /**
     * Default Constructor.
     * @param	sSystemState	The state of the whole System.
     */
    public SystemState(String sSystemState) {
        _sSystemState = sSystemState;
        // These fields are always null at this point, so both vectors are always created;
        // addSubcomponent and addTomcatConfig rely on that and never see null.
        if (_vSystemState == null)
            _vSystemState = new java.util.Vector<ServiceStatus>();
        if (_vTomcatConfig == null)
            _vTomcatConfig = new java.util.Vector<MonitorTomcatConfig>();
    }

    /**
     * Get the state of the server as a whole.
     * @return	The state of the server as a whole.
     */
    public String getSystemState() {
        return _sSystemState;
    } //Method getSystemState

    /**
     * Set whether Tomcat is running.
     */
    public void setTomcatRunning(boolean bTomcatRunning) {
        _bTomcatRunning = bTomcatRunning;
    } //Method SetTomcatRunning

    public void setPhase(String sPhase) { _sPhase = sPhase; }
    public String getPhase() { return _sPhase; }

    /**
     * Get the state of the Tomcat.
     * @return	The Tomcat running Status.
     */
    public boolean getTomcatRunning() {
        return _bTomcatRunning;
    } //Method getTomcatRunning

    /**
     * Set the state of the server as a whole.
     * @param	sSystemState	The state of the server as a whole.
     */
    public void setSystemState(String sSystemState) {
        _sSystemState = sSystemState;
    } //Method setSystemState

    /**
     * set current major ver.
     * @param	sCurrentVersion	current major ver.
     */
    public void setCurrentVersion(String sCurrentVersion) {
        _sCurrentVersion = sCurrentVersion;
    } //Method setCurrentVersion

    /**
     * get current major ver.
     * @return	current major ver.
     */
    public String getCurrentVersion() {
        return _sCurrentVersion ;
    } //Method getCurrentVersion

    /**
     * set current patch ver.
     * @param	sCurrentUpdate	current patch ver.
     */
    public void setCurrentUpdate(String sCurrentUpdate) {
        _sCurrentUpdate = sCurrentUpdate;
    } //Method setCurrentUpdate

    /**
     * get current patch ver.
     * @return	current patch ver.
     */
    public String getCurrentUpdate() {
        return _sCurrentUpdate ;
    } //Method getCurrentUpdate

    /**
     * set the system host id.
     * @param	sHostID	the system host id.
     */
    public void setHostID(String sHostID) {
        _sHostID = sHostID;
    } //Method setHostID

    /**
     * get the system host id.
     * @return	the system host id.
     */
    public String getHostID() {
        return _sHostID ;
    } //Method getHostID


    public boolean getSystemRestart() {
        return _bSystemRestart;
    } //Method getSystemRestart

    /**
     * set the system to be restarted.
     */
    public void setSystemRestart(boolean bSystemRestart) {
        _bSystemRestart = bSystemRestart;
    } //Method setSystemRestart

    /**
     * record the list of components of the System.
     */
    public void addSubcomponent(ServiceStatus ssStatus) {
        _vSystemState.add(ssStatus);
    } //Method addSubcomponent

    /**
     * get the status of the subcomponents.
     * @return	A vector of subcomponent status.
     */
    public java.util.Vector<ServiceStatus> getStatus() {
        // Returns the live vector, never null unless it was set that way by deserialization.
        return _vSystemState;
    } //Method getStatus

    public void addTomcatConfig(MonitorTomcatConfig mtcConfig) {
        _vTomcatConfig.add(mtcConfig);
    }

    public java.util.Vector<MonitorTomcatConfig> getTomcatConfig() {
        return _vTomcatConfig;
    }

    public void setRMIPort(String sRMIPort) {
        _sRMIPort = sRMIPort;
    }

    public String getRMIPort() {
        return _sRMIPort;
    }

    public void setLoggingLevel(DSLevel dslLevel)  {
        // Only the string form is stored, so the level crosses serialization as text; a null level
        // throws NullPointerException here.
        _sLevel = dslLevel.toString();
    } //Method setLoggingLevel


    public DSLevel getLoggingLevel()  {
        // The stored string is turned back into a DSLevel on every call; what happens when it is
        // null depends on toDSLevel.
        DSLevel dsLevel = DSLevel.toDSLevel(_sLevel);

        return dsLevel;
    } //Method getLoggingLevel


    /**
    * @param dDate Date
    */
    public void setStartTime(java.util.Date dDate) {
        // The Date is kept by reference, so later changes to the caller's Date show up here.
        _dDate = dDate;
    }

    /**
    * @return Date
    */
    public java.util.Date getStartTime() {
        return _dDate;
    }


    public void setHandleMap(String[] sHandleMap) {
        _sHandleMap=sHandleMap;
    }


    public String[] getHandleMap() {
        return _sHandleMap;
    }
}
