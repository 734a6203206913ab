package com.cymelia.docushare.monitor;

/**
 * This is a class to contain the current status of a service.
 * The status contains the service type and service state.
 *
 */
public class ServiceStatus implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

    private String  _sServiceName        = null;
    private String  _sServiceClass       = null;
    /**
     * Both state strings start as "Unknown", but every constructor overwrites them, even with
     * null.
     */
    private String  _sServiceState       = "Unknown";
    private String  _sServiceSystemState = "Unknown";
    private String  _sServiceHostName    = null;
    private String  _sServiceHostAddress = null;
    private java.util.Vector<ServiceStatus>  _vNativeServices = null;
    /**
     * Services are taken to be on the Monitor's own box unless setOnBox(false) is called.
     */
    private boolean _bOnBox         = true;

    /**
     * Default constructor.
     * @param	sServiceName	The name of the ServiceStatus.
     * @param	sServiceState	The state of this ServiceStatus.
     * @param	sServiceSystemState	The system state of this ServiceStatus.
     */
    public ServiceStatus(String sServiceName, String sServiceState,
                         String sServiceSystemState) {
        _sServiceName  = sServiceName;
        _sServiceState  = sServiceState;
        _sServiceSystemState  = sServiceSystemState;
        // This assignment repeats the field default; the class stays null unless it is given in a
        // later call.
        _sServiceClass  = null;
    }

    /**
     * Constructor which allows a service class to be specified.
     * @param	sServiceName	The name of the ServiceStatus.
     * @param	sServiceState	The state of this ServiceStatus.
     * @param	sServiceSystemState	The system state of this ServiceStatus.
     * @param	sServiceClass	The class of this ServiceStatus.
     */
    public ServiceStatus(String sServiceName, String sServiceState,
                         String sServiceSystemState, String sServiceClass) {
        _sServiceName  = sServiceName;
        _sServiceState  = sServiceState;
        _sServiceSystemState  = sServiceSystemState;
        _sServiceClass  = sServiceClass;
    }

    /**
     * Constructor which allows a service class to be specified; the
     * service location is accepted but not stored.
     * @param	sServiceName	The name of the ServiceStatus.
     * @param	sServiceState	The state of this ServiceStatus.
     * @param	sServiceSystemState	The system state of this ServiceStatus.
     * @param	sServiceClass	The class of this ServiceStatus.
     * @param	sServiceLocation	The location of this ServiceStatus (unused).
     */
    public ServiceStatus(String sServiceName, String sServiceState,
                         String sServiceSystemState, String sServiceClass,
                         String sServiceLocation) {
        // sServiceLocation is discarded; no field holds a location.
        _sServiceName  = sServiceName;
        _sServiceState  = sServiceState;
        _sServiceSystemState  = sServiceSystemState;
        _sServiceClass  = sServiceClass;
    }

    /**
     * Get the name of this ServiceStatus.
     * @return	The name of the ServiceStatus.
     */
    public String getServiceName()  {
        return _sServiceName;
    } //Method getServiceName

    /**
     * Get the state of this ServiceStatus.
     * @return	The state of this ServiceStatus.
     */
    public String getServiceState()  {
        return _sServiceState;
    } //Method getServiceState

    /**
    * set to true if on same box as MonitorService.
    * @param	bOnBox		whether the service is on the same box
    */
    public void setOnBox(boolean bOnBox)  {
        _bOnBox = bOnBox;
    } //Method setOnBox

    /**
    * gets 'OnBox' status
    */
    public boolean getOnBox()  {
        return _bOnBox;
    } //Method getOnBox

    /**
     * Get the systemstate of this ServiceStatus.
     * @return	The systemstate of this ServiceStatus.
     */
    public String getServiceSystemState()  {
        return _sServiceSystemState;
    } //Method getServiceSystemState

    /**
     * set the service class.
     */
    public void setServiceClass(String sServiceClass)  {
        _sServiceClass = sServiceClass;
    } //Method setServiceClass

    /**
     * get the service class.
     * @return	The service class.
     */
    public String getServiceClass()  {
        return _sServiceClass;
    } //Method getServiceClass

    /**
     * Set the host DNS name that this ServiceStatus is running on.
     */
    public void setServiceHostName(String sServiceHostName)  {
        _sServiceHostName = sServiceHostName;
    } //Method setServiceHostName

    /**
     * Get the host DNS name that this ServiceStatus is running on.
     * @return	the host DNS name.
     */
    public String getServiceHostName()  {
        return _sServiceHostName;
    } //Method getServiceHostName

    /**
     * Set the host Address that this ServiceStatus is running on.
     */
    public void setServiceHostAddress(String sServiceHostAddress)  {
        _sServiceHostAddress = sServiceHostAddress;
    } //Method setServiceHostAddress

    /**
     * Get the host Address that this ServiceStatus is running on.
     * @return	the host Address.
     */
    public String getServiceHostAddress()  {
        return _sServiceHostAddress;
    } //Method getServiceHostAddress

    /**
     * Add the status from a native subscript.
     * @param	ssStatus	A ServiceStatus object.
     */
    public void addNativeService(ServiceStatus ssStatus) {
        // The list is created on the first add, so a status with no native services returns null,
        // not an empty vector.
        if (_vNativeServices == null) {
            _vNativeServices = new java.util.Vector<ServiceStatus>();
        } //if _vNativeServices null
        // Duplicates and nulls are appended as given; nothing is removed or checked.
        _vNativeServices.add(ssStatus);
    } //Method addNativeService

    /**
     * Get the list of the native subscript status.
     * @return	A vector of the native subscript status, or null if none was added.
     */
    public java.util.Vector<ServiceStatus> getNativeStatus()  {
        // The live vector is returned, so callers' changes affect this object.
        return _vNativeServices;
    } //Method getNativeStatus
}
