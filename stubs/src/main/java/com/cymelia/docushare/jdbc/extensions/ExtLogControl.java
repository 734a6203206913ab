/*
 * Stand-in for ExtLogControl of the bundled JDBC drivers' extension interfaces, which are not shipped with the
 * drivers' wire-protocol layer; this declares only the members the drivers and their wrappers call.
 */
package com.cymelia.docushare.jdbc.extensions;

/** Switches the driver's logging of a connection on and off. */
public interface ExtLogControl {

    boolean getEnableLogging();

    void setEnableLogging(boolean enable);
}
