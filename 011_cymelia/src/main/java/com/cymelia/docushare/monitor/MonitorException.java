package com.cymelia.docushare.monitor;

/**
 * This class is the base class for all DocuShare Monitor
 * exceptions. In particular, this class should be thrown
 * whenever an operation the Monitor needs to perform fails
 */
public class MonitorException extends java.io.IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Contains low-level exception details.
     */
    public final Throwable detail;
    /**
     * Default constructor
     * @param	_sReason	The reason for the excetion.
     */
    public MonitorException(String _sReason) {
        super(_sReason);
        detail = null;
    }
    /**
     * Default constructor, includes a low-level exception.
     * @param	_sReason	The reason for the excetion.
     * @param	_exDetail	A low level exception.
     */
    public MonitorException(String _sReason, Throwable _exDetail ) {

        super(_sReason);
        detail = _exDetail;
    }
    /**
     * Default constructor, wraps a low-level exception.
     * @param	_exDetail	A low level exception.
     */
    public MonitorException(Throwable _exDetail) {

        // Throws NullPointerException if _exDetail is null, because toString() is called on it
        // before the other constructor runs.
        this(_exDetail.toString(), _exDetail);
    }
    /**
     * Constructor to handle exceptions in a remote VM.
     * @param	errorKey	The message of the exception.
     * @param	_details	A simple string of details.
     * @param   InetAddress In dot number format with preceeding brackets
     * eg, [203.0.113.4]
     */
    public MonitorException(String errorKey, String _details, String InetAddress) {

        // The InetAddress argument is not stored anywhere; only the key and the details string are
        // kept.
        super(errorKey);
        detail = null;
        // This constructor is the only place details is set; every other constructor leaves it as
        // the empty string.
        details = _details;
    }
    /**
     * Get the details of this exception.
     * @return	Details of this exception.
     */
    public String getDetails() {
        return (details);
    }
    /**
     * Set the error key for looking up the localized message for this exception.
     * @param	_sErrorKey	The error key for looking up the localized message for this exception.
     */
    public void setErrorKey(String _sErrorKey) {
        errorKey = _sErrorKey;
    }
    /**
     * Get the error key for looking up the localized message for this exception.
     * @return	The error key for looking up the localized message for this exception.
     */
    public String getErrorKey() {
        return (errorKey);
    }

    /**
     * Field initializers run after super() and before the constructor body, so a value set in a
     * body overrides these defaults.
     */
    private String details = "";
    private String errorKey = "ERROR_NOT_AVAILABLE";
}
