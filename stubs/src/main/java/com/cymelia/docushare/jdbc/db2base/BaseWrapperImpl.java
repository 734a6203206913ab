/*
 * Stand-in for BaseWrapperImpl of the JDBC base layer of the bundled DB2 driver. That layer (it speaks the
 * database servers' wire protocols) is not shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.jdbc.db2base;

/** JDBC 4 wrapper support: an object wraps the interfaces it implements. */
public final class BaseWrapperImpl {

    private BaseWrapperImpl() {
    }

    public static boolean isWrapperFor(Class<?> iface, Object wrapper) {
        return iface.isInstance(wrapper);
    }

    /** The wrapper as iface, or null if it is not one. */
    public static Object unwrap(Class<?> iface, Object wrapper) {
        return iface.isInstance(wrapper) ? wrapper : null;
    }
}
