/*
 * Stand-in for BaseDataSourceFactory of the bundled DB2 driver's javax.sql layer (data sources, pooled and XA
 * connections, wrappers), which is not shipped with the drivers' wire-protocol layer; this holds only
 * the members the drivers call.
 */
package com.cymelia.docushare.jdbcx.db2base;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a data source from its JNDI reference: the class named in the reference, its text settings
 * set through their setters; the driver's factory subclass loads the settings of other types.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory {

    /** Loads the settings of the driver's own properties. */
    protected abstract void implLoadProperties(Reference ref, BaseDataSource ds);

    public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable<?, ?> env) throws Exception {
        if (!(obj instanceof Reference)) {
            return null;
        }
        Reference ref = (Reference) obj;
        Object o = Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();
        if (!(o instanceof BaseDataSource)) {
            return null;
        }
        BaseDataSource ds = (BaseDataSource) o;
        for (Enumeration<RefAddr> e = ref.getAll(); e.hasMoreElements(); ) {
            RefAddr a = e.nextElement();
            String p = a.getType();
            try {
                Method set = ds.getClass().getMethod("set" + Character.toUpperCase(p.charAt(0)) + p.substring(1), String.class);
                set.invoke(ds, (String) a.getContent());
            } catch (NoSuchMethodException ex) {
                // not a text setting: the driver's factory loads it
            }
        }
        implLoadProperties(ref, ds);
        return ds;
    }
}
