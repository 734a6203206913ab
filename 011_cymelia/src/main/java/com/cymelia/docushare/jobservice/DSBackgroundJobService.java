package com.cymelia.docushare.jobservice;

import java.rmi.Remote;

/**
 * The remote type of the background job service. The service is reached from outside through its
 * DSService and IConfigurable calls; the job calls themselves (getBackgroundJobIDs,
 * deleteObjectsBackground, ...) are made in the server's own process on
 * DSBackgroundJobServiceImpl.
 */
public interface DSBackgroundJobService extends Remote {
}
