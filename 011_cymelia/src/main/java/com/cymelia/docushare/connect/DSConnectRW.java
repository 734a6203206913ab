package com.cymelia.docushare.connect;

import com.cymelia.docushare.config.ServiceLocator;

import java.io.Serializable;
import java.rmi.Remote;

/**
 * The class <strong><tt>DSConnectRW</tt></strong> holds information about the
 * DocuShare services that want to register with the 
 * {@link com.cymelia.docushare.monitor.MonitorServiceControl}.
 */


public class DSConnectRW implements Serializable {

  /**
   * A fixed serial version keeps serialized records compatible as long as the field layout is
   * unchanged.
   */
  private static final long serialVersionUID = 0L;
  
    /** the string server name used to identify RMI object exports */
    private String _sServerName = "Unknown";

    /** the server RMI type of the server's implementation */
    private int _iServerType = ServiceLocator.UNKNOWN;

    /** the server RMI handle used to exchange messages between client and server */
    private Remote _rServerHandle = null;

    /** a boolean which keeps track of whether or not this service has been sent to the monitor */
    private boolean _bSent = false;

    /**
     * The constructor for DSConnectRW. Creates the DSConnectRW with important information
     *
     * @param sServerName The name of the DS server registering with the monitor.
     * @param iServerType The type of the RMI in the server.
     * @param rServerHandle The object to be sent across RMI.
     */
    public DSConnectRW(String sServerName, int iServerType, Remote rServerHandle) {

	// Arguments are stored as given; a null name or handle is not rejected.
	_sServerName = sServerName;
	_iServerType = iServerType;
	_rServerHandle = rServerHandle;

    }

    /**
     * Sets the service name.
     *
     * @param sServerName The service name.
     */
    public void setServerName(String sServerName) {
	// Changing the name or type after the record is added leaves it filed under its old key, so a
	// later removeService with the new values misses it.
	_sServerName = sServerName;
    }

    /**
     * Gets the service name.
     *
     * @return The service name.
     */
    public String getServerName() {
	return _sServerName;
    }

    /**
     * Sets the service type.
     *
     * @param iServerType The service type.
     */
    public void setServerType(int iServerType) {
	_iServerType = iServerType;
    }

    /**
     * Gets the service type.
     *
     * @return The service type.
     */
    public int getServerType() {
	return _iServerType;
    }

    /**
     * Sets the service handle.
     *
     * @param rServerHandle The service handle.
     */
    public void setServerHandle(Remote rServerHandle) {
	_rServerHandle = rServerHandle;
    }

    /**
     * Gets the service handle.
     *
     * @return The service handle.
     */
    public Remote getServerHandle() {
	return _rServerHandle;
    }

    /**
     * Sets the sent flag.
     *
     * @param bSent The flag state.
     */
    public void setSent(boolean bSent) {
	_bSent = bSent;
    }

    /**
     * Gets service sent flag status.
     *
     * @return The send status.
     */
    public boolean getSent() { 
	return _bSent;
    }


}
