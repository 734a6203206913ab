package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.net.URL;

/**
 * Makes the SOAP port of the remote workflow callback service for an address.
 */
public class RemoteWorkflowCallbackLocator implements RemoteWorkflowCallback {

    public RemoteWorkflowCallbackSoap getRemoteWorkflowCallbackSoap(URL portAddress) {
        // Each call makes a new stub, so credentials and session cookies set on one port do not
        // reach another.
        return new RemoteWorkflowCallbackSoapStub(portAddress);
    }
}
