/*
 * Stand-in for com.zalbetra.workflow.interfaces.rmi.RMIConfig, part of the zalbetra workflow
 * engine (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces.rmi;

import java.io.Serializable;

/**
 * Where the engine is published over RMI, as an rmi://host:port URL.
 */
public class RMIConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverURL;

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
}
