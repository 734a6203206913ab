/*
 * Runs one full synchronization of a single directory server on its own thread. run() first claims
 * the server name in a static map so that only one task per server proceeds, then calls
 * syncServer. syncServer syncs the known users, then the known groups, then optionally adds new
 * users, saves users and groups, and records the outcome with LDAPDiagnosis. The shared LDAPSignal
 * is set for the duration, and the map entry is released when the task ends. The static stop
 * methods set a flag that the loops check before each item, so a stopped task finishes early and
 * reports SYNC_RESULT_CANCELLED.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.DSServer.DSServerChooser;
import com.cymelia.falcon.directory.DSServer.DirectoryServer;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.util.LDAPDiagnosis;
import com.cymelia.falcon.directory.util.LDAPSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Use this thread class to do the synchronization
 */
public class DirectoryPeriodicalSyncTask extends Thread
{
    private final String token;
    private final String serverName;
    private final DSServerChooser serverChooser;
    private final DirectoryServiceConfig ldapConfig;
    private final FalconObjectsManagerFactory objectsManagerFactory;
    private final DirectoryServiceSyncFactory serviceSyncFactory;
    private final LDAPSignal ldapSignal;
    private final LDAPDiagnosis ldapDiagnosis;
    
    private static Logger                       cat            = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    /**
     * Result codes returned by syncServer and exposed through getSyncResult.
     */
    public static final int SYNC_RESULT_SUCCESSFUL = 0;
    public static final int SYNC_RESULT_WITHERROR = 1;
    public static final int SYNC_RESULT_EMPTY_ROOT = 2;
    public static final int SYNC_RESULT_CANCELLED = 3;
    public static final int SYNC_RESULT_SYNCING = 4;
    /**
     * Stays at SYNC_RESULT_WITHERROR while run has not finished, and also when syncServer throws,
     * because the assignment in run is then skipped.
     */
    private int syncResult = SYNC_RESULT_WITHERROR;
    
    /**
     * Set only through stopTask; every sync loop checks it before taking the next item.
     */
    private boolean bStop = false;

    /**
     * The map holds at most one running task per server name. It is a static HashMap shared by
     * all tasks; access is guarded by synchronizing on the map.
     */
    private static HashMap<String, DirectoryPeriodicalSyncTask> hmSyncMap = new HashMap<String, DirectoryPeriodicalSyncTask>();

    @Inject
    public DirectoryPeriodicalSyncTask(@Assisted("token") String token, @Assisted("servername") String sServerName, DSServerChooser serverChooser, DirectoryServiceConfig ldapConfig, FalconObjectsManagerFactory objectsManagerFactory, DirectoryServiceSyncFactory serviceSyncFactory, LDAPSignal ldapSignal, LDAPDiagnosis ldapDiagnosis)
    {
        this.token = token;
        this.serverName = sServerName;
        this.serverChooser = serverChooser;
        this.ldapConfig = ldapConfig;
        this.objectsManagerFactory = objectsManagerFactory;
        this.serviceSyncFactory = serviceSyncFactory;
        this.ldapSignal = ldapSignal;
        this.ldapDiagnosis = ldapDiagnosis;
    }

    public void run()
    {
        try
        {
            boolean registered = false;
            // Check and insert happen under one lock, so of two tasks started for the same server
            // only one registers. The other reports SYNC_RESULT_SYNCING without contacting the
            // server.
            synchronized (hmSyncMap)
            {
                if (hmSyncMap.get(serverName) == null)
                {
                    hmSyncMap.put(serverName, this);
                    registered = true;
                }
            }
            if (registered)
            {
                syncResult = syncServer(serverName);
            }
            else
            {
                syncResult = SYNC_RESULT_SYNCING;
            }
        }
        catch (Exception e)
        {
            // The exception is only logged here; the task ends normally and the result stays at
            // its initial value.
            cat.error("DirectoryPeriodicalSyncTask.run() met Exception: " + e.getMessage());
        }
        finally
        {
            // Only remove the entry registered by this task
            synchronized (hmSyncMap)
            {
                // Compared by identity, so a task that found the name taken does not remove the
                // entry of the task that is still running.
                if (hmSyncMap.get(serverName) == this)
                {
                    hmSyncMap.remove(serverName);
                }
            }
        }
    }
    
    private void stopTask()
    {
        bStop = true;
    }

    /**
     * Holds the LDAPSignal flag for the server from setSyncing until the finally block. The flag
     * is a second guard beside the static map, because the map only knows tasks of this class
     * while the signal is a singleton shared through DirectoryModule.
     */
    private int syncServer(String serverName) throws Exception
    {
        if (!ldapSignal.isSyncing(serverName))
        {
            boolean metError = false;
            long startime = System.currentTimeMillis();
            DirectoryServiceSync sync = this.serviceSyncFactory.create(token);
            cat.info("DirectoryPeriodicalSyncTask.run: " + serverName);
            ldapSignal.setSyncing(serverName);
            cat.debug("DirectoryPeriodicalSyncTask.run: locked signal");
            DirectoryServer ds = null;
            FalconObjectsManager objectsManager = null;
            ArrayList<String> filteredUsers = null;
            try
            {
                // Server type and name are read from the configured ServerBean, so a server name
                // without a bean fails here and goes through the exception path below.
                ds = this.serverChooser.getServer(this.token, this.ldapConfig.getServerBean(serverName).get_iServerType(),
                        this.ldapConfig.getServerBean(serverName).get_sServerName());

                filteredUsers = ds.getFilteredUsers();
                // An empty or null list returns SYNC_RESULT_EMPTY_ROOT without touching existing
                // users. The finally block still releases the signal, updates the last sync time
                // and closes the server.
                if (filteredUsers == null || filteredUsers.size() < 1)
                {
                    return SYNC_RESULT_EMPTY_ROOT;
                }
                // The objects manager holds the users and groups already known for this server;
                // the loops below work from its key sets.
                objectsManager = this.objectsManagerFactory.create(token, serverName);

                // A failure on one user is logged and counted, and the loop moves on. A stop
                // request ends the loop, and the keys not yet reached are skipped.
                for (Iterator itUserKey = objectsManager.getFalconUsersKeySet().iterator(); itUserKey.hasNext() && !bStop;)
                {
                    try
                    {
                        String userRdn = (String) itUserKey.next();
                        sync.syncUser(userRdn, objectsManager);
                    }
                    catch (Exception e)
                    {
                        cat.error("DirectoryPeriodicalSyncTask.syncServer() met error " + e.getMessage());
                        metError = true;
                        objectsManager.logDisaster("", e);
                        continue;
                    }
                }

                // Groups are synced after all users.
                for (Iterator itGroupKey = objectsManager.getFalconGroupsKeySet().iterator(); itGroupKey.hasNext() && !bStop;)
                {
                    try
                    {
                        String groupRdn = (String) itGroupKey.next();
                        sync.syncGroup(groupRdn, objectsManager);
                    }
                    catch (Exception e)
                    {
                        cat.error("DirectoryPeriodicalSyncTask.syncServer() met error " + e.getMessage());
                        metError = true;
                        objectsManager.logDisaster("", e);
                        continue;
                    }
                }

                // Add users to DocuShare
                if (ldapConfig.getServerBean(serverName).is_bEnableAutoCreateUser())
                {
                    for (String rdn : filteredUsers)
                    {
                        if (bStop)
                        {
                            break;
                        }
                        try
                        {
                            if (!objectsManager.getHmFalconUsers().containsKey(rdn) && !objectsManager.isInactiveUser(rdn))
                            {
                                LDAPObjectBean itemBean = ds.getUser(rdn);
    
                                sync.addUser(itemBean, objectsManager);
                            }
                        }
                        catch (Exception e)
                        {
                            cat.error("DirectoryPeriodicalSyncTask.syncServer() met error " + e.getMessage());
                            metError = true;
                            objectsManager.logDisaster("", e);
                        }
                    }
                }

                // Changes collected during the loops are saved only here, so a cancelled run still
                // saves whatever it synced before the stop.
                objectsManager.updateUsers();
                objectsManager.updateGroups();
                
                // Cancellation is checked before errors, so a stopped run that also hit errors
                // reports SYNC_RESULT_CANCELLED.
                if (bStop)
                {
                    // fullSync receives the server name, a success flag and the elapsed
                    // milliseconds since the start.
                    ldapDiagnosis.fullSync(serverName, false, (System.currentTimeMillis() - startime));
                    return SYNC_RESULT_CANCELLED;
                }
                if (objectsManager.isFailed() || metError)
                {
                    ldapDiagnosis.fullSync(serverName, false, (System.currentTimeMillis() - startime));
                    return SYNC_RESULT_WITHERROR;
                }
                ldapDiagnosis.fullSync(serverName, true, (System.currentTimeMillis() - startime));
                return SYNC_RESULT_SUCCESSFUL;
            }
            catch (Exception e)
            {
                // A failure outside the per-item handlers is recorded as an unsuccessful full sync
                // and rethrown to run.
                ldapDiagnosis.fullSync(serverName, false, (System.currentTimeMillis() - startime));
                cat.info("DirectoryPeriodicalSyncTask.run met exception: " + e);
                throw e;
            }
            finally
            {
                // Runs on every exit, including the empty-root return and exceptions, so the
                // signal is always released and the last sync time saved, even after a failed run.
                ldapSignal.releaseSyncing(serverName);
                ldapConfig.updateLastSyncTime(serverName);//Save the last sync time
                if (objectsManager != null)
                {
                    objectsManager.close();
                }
                if (filteredUsers != null)
                {
                    filteredUsers = null;
                }
                if (ds != null)
                {
                    ds.close();
                }
                cat.debug("DirectoryPeriodicalSyncTask.run: released signal");
            }
        }
        else
        {
            cat.info("DirectoryPeriodicalSyncTask.run: Falcon is currently synchronizing, pull service will be skipped for this time");
            return SYNC_RESULT_SYNCING;
        }
    }
    
    /**
     * Meaningful only after run has returned; see the initial value of syncResult.
     */
    public int getSyncResult()
    {
        return syncResult;
    }
    
    /**
     * Stop all tasks
     */
    public static void stopAllTasks()
    {
        // Holds the map lock while flagging, so no task can register or unregister during the
        // loop. Tasks that have not yet registered are not affected.
        synchronized (hmSyncMap)
        {
            for(String serverName : hmSyncMap.keySet())
            {
                hmSyncMap.get(serverName).stopTask();
            }
        }
    }
    
    /**
     * Does nothing when no task is registered for the name.
     */
    public static void stopTask(String serverName)
    {
        synchronized (hmSyncMap)
        {
            if (hmSyncMap.get(serverName) != null)
            {
                hmSyncMap.get(serverName).stopTask();
            }
        }
    }
}
