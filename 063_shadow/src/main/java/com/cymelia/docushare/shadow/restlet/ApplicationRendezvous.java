/*
 * Callback that each application uses to report, by name, that it has started.
 */
package com.cymelia.docushare.shadow.restlet;

public interface ApplicationRendezvous {
    public void started(String appName);
}
