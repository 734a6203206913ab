package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.net.URL;

/**
 * The remote workflow callback web service.
 */
public interface RemoteWorkflowCallback {

    /** The service's SOAP port at the address. */
    public RemoteWorkflowCallbackSoap getRemoteWorkflowCallbackSoap(URL portAddress);
}
