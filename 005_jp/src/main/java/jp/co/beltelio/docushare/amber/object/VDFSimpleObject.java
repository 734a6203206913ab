package jp.co.beltelio.docushare.amber.object;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * VDFSimpleObject object
 *
 */
public class VDFSimpleObject extends VDFProxyObjectImpl
{
    /**
     * The map of name/value pairs underlying the object.
     */
    private Map valueMap;

    /**
     * Create an empty simple object.
     */
    public VDFSimpleObject()
    {
        super();

        valueMap = new HashMap();
    }

    /**
     * Create a simple object from a Map
     *
     * @param   map A map contains name/value pairs.
     */
    public VDFSimpleObject(Map map)
    {
        // The given map is used directly, not copied, so changes on either side show in both.
        super();

        if(map != null) {
            valueMap = map;
        } else {
            valueMap = new HashMap();
        }
    }

    /**
     * Put a name/value pair into the object. Replaces previous value, if any.
     *
     * @param   name  Name of the property
     * @param   value Value of the property
     */
    public void put(String name, Object value)
    {
        valueMap.put(name, value);
    }

    /**
     * Retrieve a value from the object.
     *
     * @param   name the name of the property
     *
     * @return  the property value
     */
    public Object get(String name)
    {
        return valueMap.get(name);
    }

    /**
     * Get a value from the object. The value whose name is "key" in the argument
     * map will be used as the key in the object.
     *
     * @param   argmap A map of arguments passed in from script.
     *
     * @return  The value of the property whose name is "key".
     */
    public Object get(Map argmap) throws VDFInvalidArgumentException
    {
        // A missing "key" is an error, while a key with no entry just returns null.
        String key = (String)argmap.get("key");
        if(key == null) {
            throw new VDFInvalidArgumentException("key", null);
        }
        Object value = valueMap.get(key);
        // JDOM documents and elements are wrapped in proxy objects before they reach script; all
        // other values are returned as they are.
        if(value instanceof Document) {
            return new VDFXMLDocumentProxyObjectImpl((Document)value);
        } else if(value instanceof Element) {
            return new VDFXMLElementProxyObjectImpl((Element)value);
        } else {
            return value;
        }
    }

    /**
     * Return true if value store is empty.
     */
    public boolean isEmpty() {
        return valueMap.isEmpty();
    }

    /**
     * Invoke objects method
     *
     * @param   name     name of the method
     * @param   argmap    containes the arguments
     *
     * @return the returned value of the method invocation.
     *
     */
    public Object invoke(String name, Map argmap) throws DSWebException 
    {
        // "get" is the only method script can call; any other name throws.
        if(name.equals("get")) {
            return get(argmap);
        }
        throw new VDFNoSuchMethodException(name);
    }

    /**
     * Get a property from the object. 
     *
     * @param   name Name of the property.
     *
     * @return  The value of the property whose name is "name".
     */
    public Object invoke(String name) throws DSWebException 
    {
        // A property that is missing or set to null is reported as a missing method.
        Object value = valueMap.get(name);
        if(value == null) {
            throw new VDFNoSuchMethodException(name);
        } 
        return value;
    }


    /**
     * convert this object to a string.
     */
    public String toExternalForm()
    {
        // valueMap is never null after either constructor, so the null check is only a guard.
        if(valueMap != null && !isEmpty()) {
            return valueMap.toString();
        } else {
            return "[empty]";
        }
    }


}
