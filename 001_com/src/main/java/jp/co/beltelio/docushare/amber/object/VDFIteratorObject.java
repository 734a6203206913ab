package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;

/**  VDFIteratorObject is an intermediary between the VDF engine and a true DocuShareObject.
* it's purpose is to allow us to track details on lists such as "_last", and "_sequence".
*/
public class VDFIteratorObject extends VDFProxyObjectImpl implements VDFEnclosingObject {
    private int sequence;
    private boolean isLast;
    private Object innerObj;


    /**
     * Wraps one list element with its position and whether it is the last one, so templates can
     * ask for "_sequence" and "_last".
     */
    public VDFIteratorObject
        (
        Object obj,
        int sequence,
        boolean isLast
        ) {
            innerObj = obj;
            this.isLast = isLast;
            this.sequence = sequence;
    }

    /**
     * Implementator of the VDFProxyObject interface
     *
     * @param name    The name of the method to be invoked.
     * @param argsmap  A  Map of arguments indexed by argument name.
     *
     * @return  The value of the designated method.
     * @exception  DSException, DSWebException if an error occurs.
     */
    public Object invoke(String name, Map argsmap) throws DSWebException, DSException  {
		// Calls with arguments are forwarded only to VDFProxyObjectImpl inner objects; anything
		// else reports the method as unknown.
		if (innerObj == null) {
			throw new VDFNoSuchMethodException(name);
		}

        if (!(innerObj instanceof VDFProxyObjectImpl)) {
            throw new VDFNoSuchMethodException(name);
        }

        return ((VDFProxyObjectImpl)this.innerObj).invoke(name, argsmap);
    }

    /**
     * Implementator of the VDFProxyObject interface
     *
     * @param name    The name of the method to be invoked.
     *
     * @return  The value of the designated method.
     * @exception  DSException, DSWebException if an error occurs.
     */
    public Object invoke(String name) throws DSWebException, DSException {
		// "_last" and "_sequence" are answered by the wrapper itself even when the inner object is
		// null, so they shadow any inner methods with the same names.
		if (name.equals("_last")) {
           return isLast ? Boolean.TRUE : Boolean.FALSE;
		} else if (name.equals("_sequence")) {
           return new Integer(this.sequence);
        } else {
			if (innerObj == null) {
				throw new VDFNoSuchMethodException(name);
			}

			// An inner object without the invoke of VDFProxyObjectImpl has no such method.
			if (!(innerObj instanceof VDFProxyObjectImpl)) {
				throw new VDFNoSuchMethodException(name);
			}

			return ((VDFProxyObjectImpl)innerObj).invoke(name);
        }
    }

    /**
     * Return the external representation of the underlying object
     * A String with the externalized object
     */
    public String toExternalForm() throws DSWebException {
        // A null inner object externalizes as an empty string; an object that is not a proxy uses
        // its toString().
        if (innerObj == null) {
            return "";
        }

        if (!(innerObj instanceof VDFProxyObject)) {
            return innerObj.toString();
        }

        return ((VDFProxyObject)this.innerObj).toExternalForm();
    }

    /**
     * Returns the underlying object handled by this invokable
     */
    public Object getEnclosedObject() {
        return innerObj;
    }
}
