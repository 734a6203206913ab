package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;

/**
 * Base of the objects that VDF scripts call: "$obj:name" invokes the public method name() of
 * the object, "$obj:name(a=1, b=2)" the public method name(Map) with the arguments by name
 * (normalized by normalizeArgumentDispatch).
 * Subclasses override invoke to answer names that are no Java method (keywords, properties).
 */
public abstract class VDFProxyObjectImpl implements VDFProxyObject
{
    protected VDFProxyObjectImpl()
    {
    }

    /**
     * The external form: a list of these objects (VDFArrayList) prints its elements with it.
     */
    public String toString()
    {
        try {
            return toExternalForm();
        } catch (DSWebException e) {
            // Falls back to the Object form so that printing never throws.
            return super.toString();
        }
    }

    /**
     * Calls the method name() of this object; a method name(Map) is called with no arguments
     * when there is no method without parameters.
     */
    public Object invoke(String name) throws DSWebException, DSException
    {
        // The method without parameters wins when both exist.
        Method method = findMethod(name, false);
        if (method != null) {
            return call(method, name, new Object[0]);
        }
        method = findMethod(name, true);
        if (method != null) {
            // A fresh empty map, so the method may change it freely.
            return call(method, name, new Object[] {new HashMap()});
        }
        throw new VDFNoSuchMethodException(name);
    }

    /**
     * Calls the method name(Map) of this object with the arguments; a method name() is called
     * when there are no arguments and no method taking them.
     */
    public Object invoke(String name, Map argmap) throws DSWebException, DSException
    {
        Method method = findMethod(name, true);
        if (method != null) {
            // A new map, so normalizing leaves the caller's argmap as it was. Keys must be
            // Strings; another key type fails the cast.
            Map args = new HashMap();
            if (argmap != null) {
                for (Iterator it = argmap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String argname = (String) entry.getKey();
                    args.put(argname, normalizeArgumentDispatch(name, argname, entry.getValue()));
                }
            }
            return call(method, name, new Object[] {args});
        }
        // When arguments are given and there is no name(Map), name() is not called, since the
        // arguments would be lost.
        if (argmap == null || argmap.isEmpty()) {
            method = findMethod(name, false);
            if (method != null) {
                return call(method, name, new Object[0]);
            }
        }
        throw new VDFNoSuchMethodException(name);
    }

    /**
     * The value of an argument as the method gets it: the methods read their arguments as text,
     * so numbers, booleans and proxy objects (their external form) become strings. Subclasses
     * leave the values of some methods as they are.
     */
    protected Object normalizeArgumentDispatch(String method, String argname, Object value) throws DSWebException
    {
        if (value instanceof VDFProxyObject) {
            return ((VDFProxyObject) value).toExternalForm();
        }
        // For example, Integer 3 becomes "3" and Boolean true becomes "true"; other values pass as
        // they are.
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private Method findMethod(String name, boolean withMap)
    {
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // Static methods are never called.
            if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class[] params = m.getParameterTypes();
            // A parameter of type Map, HashMap or Object accepts the HashMap that invoke passes.
            if (withMap ? (params.length == 1 && params[0].isAssignableFrom(HashMap.class))
                        : params.length == 0) {
                return m;
            }
        }
        return null;
    }

    private Object call(Method method, String name, Object[] args) throws DSWebException, DSException
    {
        try {
            // public methods of a non-public class are not accessible through the class itself
            method.setAccessible(true);
            return method.invoke(this, args);
        }
        catch (InvocationTargetException ite) {
            // The method's own DS, runtime and error exceptions are rethrown as they are; only
            // other checked exceptions are wrapped with the method name.
            Throwable t = ite.getTargetException();
            if (t instanceof DSWebException) {
                throw (DSWebException) t;
            }
            if (t instanceof DSException) {
                throw (DSException) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new DSWebSystemException(name + ": " + t.getMessage(), t);
        }
        catch (IllegalAccessException iae) {
            // A method that cannot be accessed is reported like a missing one.
            throw new VDFNoSuchMethodException(name);
        }
    }
}
