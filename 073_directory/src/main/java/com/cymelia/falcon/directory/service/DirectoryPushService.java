/*
 * Runs a persistent search against one configured directory server on its own thread. When the
 * search fails, it retries after 60 seconds until ten retries have failed. Every instance adds
 * itself to a static list when constructed. close() goes through that list and closes each server
 * connection, then stops each thread and starts a new empty list.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.bean.ServerBean;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class DirectoryPushService extends Thread
{
    private ServerBean _serverBean;
    private DirectoryServer ds;
    private String token;
    private DSServerChooser serverChooser;
    /**
     * Every constructed instance is added here whether or not it is ever started; close clears it.
     */
    private static ArrayList<DirectoryPushService> alDirectoryPushServices = new ArrayList<DirectoryPushService>();
    
    protected static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    /**
     * Counts failed attempts; it is never reset, so the limit applies over the life of the
     * instance.
     */
    private int error = 0;
    private boolean _stop = false;
    @Inject
    public DirectoryPushService(@Assisted String token, @Assisted ServerBean serverBean, DSServerChooser serverChooser)
    {
        this._serverBean = serverBean;
        this.token = token;
        this.serverChooser = serverChooser;
        alDirectoryPushServices.add(this);
    }

    public void run()
    {
        try
        {
            startPushService();
        }
        catch (InterruptedException e)
        {
            cat.error("DirectoryPushService.run: met interrupted exception " + e);
        }
        catch (Exception e)
        {
            cat.error("DirectoryPushService.run: met exception " + e);
        }
    }

    /**
     * Retries by recursion. Attempt 1 fails with error=1, then sleeps and retries; after attempt
     * 11 fails, error=11 exceeds 10 and it gives up, so there are at most 11 attempts and ten
     * one-minute sleeps.
     */
    private void startPushService() throws InterruptedException
    {
        try
        {
            // The server is created once and reused across retries.
            if (ds == null)
            {
                ds = serverChooser.getServer(token, _serverBean.get_iServerType(), _serverBean.get_sServerName());
            }
            ds.persistentSearch();
        }
        catch(Exception e)
        {
            error++;
            // _stop is consulted only after a failure, so once close has set it, a search that
            // then fails is not retried.
            if (_stop || error > 10)
            {
                cat.error("DirectoryPushService.startPushService: failed to start up push service for server "+_serverBean.get_sServerName());
            }
            else
            {
                sleep(60*1000);
                startPushService();
            }
        }
    }
    
    /**
     * Each service is flagged, its server closed and its thread stopped with Thread.stop. The list
     * is then replaced, so later instances start a new registry.
     */
    public static void close()
    {
        for(DirectoryPushService dps: alDirectoryPushServices)
        {
            dps._stop = true;
            if (dps.ds != null)
            {
                dps.ds.close();
            }
            dps.stop();
        }
        alDirectoryPushServices = new ArrayList<DirectoryPushService>();
    }
}
