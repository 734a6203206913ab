package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.common.ApplicationException;

import java.util.Map;

/**
 * VDFApplication defines the interface for all VDF applications.
 */
public interface VDFApplication extends VDFProxyObject {

    /**
     * @param argsmap
     *        args Map
     * @return VDFProxyObject
     * @throws ApplicationException
     *         invalid error code
     * @throws DSException
     *         exception error
     */
    VDFProxyObject get( Map argsmap ) throws ApplicationException, DSException; // GET

    /**
     * @param argsmap
     *        args map
     * @throws ApplicationException
     *         invalid error code
     *@return VDFProxyObject
     */
    VDFProxyObject getInstance( Map argsmap ) throws ApplicationException; // GET

    /**
     * @param argsmap
     *        args map
     * @throws ApplicationException
     *         invalid error code
     * @throws DSException
     *         exception error
     *@return VDFProxyObject
     */
    VDFProxyObject create( Map argsmap ) throws ApplicationException, DSException; // POST

    /**
     * @param argsmap
     *        args map
     * @throws ApplicationException
     *         invalid error code
     * @throws DSException
     *         exception error
     *@return VDFProxyObject
     */
    VDFProxyObject post( Map argsmap ) throws ApplicationException, DSException; // POST

    /**
     * @param argsmap
     *        return HTML directly
     * @throws ApplicationException
     *         invalid argument
     *@return String
     */
    String getMessage( Map argsmap ) throws ApplicationException;

    /**
     * @param argsmap
     *        return HTML directly
     * @throws ApplicationException
     *         invalid argument
     *@return String
     */
    String getHelpMessage( Map argsmap ) throws ApplicationException;


    /**
     * @return String
     */
    @Override
    String toExternalForm();

}
