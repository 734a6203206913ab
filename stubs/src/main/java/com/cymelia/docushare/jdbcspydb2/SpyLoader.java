/*
 * Stand-in for SpyLoader of the DB2 driver's spy layer (JDBC call logging), which is not shipped with
 * the drivers' wire-protocol layer; this holds only the members the spy wrappers call.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ParameterMetaData;
import java.util.Arrays;

/** Builds the spy wrappers that have no class of their own: their calls are logged and passed on. */
public final class SpyLoader {

    private SpyLoader() {
    }

    public static ParameterMetaData NewSpyParameterMetaData(final ParameterMetaData real, final SpyLogger spyLogger) {
        return (ParameterMetaData) Proxy.newProxyInstance(ParameterMetaData.class.getClassLoader(),
                new Class<?>[] { ParameterMetaData.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        spyLogger.println("\nParameterMetaData." + m.getName() + (args == null ? "()" : Arrays.toString(args)));
                        spyLogger.enter();
                        Object r;
                        try {
                            r = m.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            spyLogger.leave();
                            throw spyLogger.sqlException(e.getCause());
                        }
                        spyLogger.leave();
                        spyLogger.println("OK (" + r + ")");
                        return r;
                    }
                });
    }
}
