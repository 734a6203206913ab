package com.cymelia.docushare.shadow.features;

/**
 *
 * Instances of this object are returned by classes implementing the Observer interface
 * in order to indicate whether the operation should proceed or roll back.
 *
 */
public class ObserverResults
{
    /**
     * The <code>NotificationReturn</code> enum describes the valid return values for a notification callback.
     */
    public enum NotificationReturn {
        /**
         * Every other value is an error; only COMPLETED lets the operation go ahead.
         */
        ERROR_PROHIBITED,       /** notification indicates that operation on the given object should be prohibited */
        ERROR_BAD_DATA,         /** notification indicates the request attempted to modify properties in an impossible way */
        COMPLETED               /** notification indicates the operation should proceed */
    }

    /**
     * Neither field is final, so both are set once in the constructors and only read afterwards.
     */
    private NotificationReturn returnCode;
    private String localizedErrorMsg;

    /**
     * Build an ObserverResults from the given Shadow data and error message.
     * @param returnCode Whether or not the operation should be allowed.
     * @param localizedErrorMsg If the operation isn't allowed, it should be
     * localized appropriately.
     */
    public ObserverResults(ObserverResults.NotificationReturn returnCode, String localizedErrorMsg)
    {
        this.returnCode = returnCode;
        this.localizedErrorMsg = localizedErrorMsg;
    }

    /**
     * Build an ObserverResults from the given Shadow data.
     *
     * @param returnCode Whether or not the operation should be allowed.
     */
    public ObserverResults(ObserverResults.NotificationReturn returnCode)
    {
        // The message is left null, so getErrorMessage returns null for results built this way.
        this.returnCode = returnCode;
    }

    /**
     * Returns the 'return code' associated with this set of results.
     *
     * @return the return code
     */
    public ObserverResults.NotificationReturn getReturnCode()
    {
        return returnCode;
    }

    /**
     * Returns the error message associated with this set of results.
     * If there is none then return null.
     *
     * @return the error message
     */
    public String getErrorMessage()
    {
        return localizedErrorMsg;
    }
}
