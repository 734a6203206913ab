package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that keeps per-session, per-key SessionData and expires it from a background Timer
 * thread.
 */
public class SessionDataManager
{
    /**
     * Stays false unless initMemoryManagement finds both system properties; the expiration task
     * and manageMemory then use only the inactivity rules.
     */
    boolean wantMemoryManagement = false;

    private Runtime myRuntime;

    static long maxMemory;      // always in bytes!!!
    static long minMemoryPercent;    // percent of maxMemory below which session data is freed.
    static long memFloor;            // memFloor = percent of maxMemory.

    private Map sessionDataMap;
    private Timer timer;
    private static long maxInactiveTime = 900000;	// fifteen minutes
    private static long expiretionPeriod = 600000;	// ten minutes
    private static long fiveMinutes = 300000;       // five minutes.

    private DSLogger mLogger = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    private static final SessionDataManager sessionDataManager = new SessionDataManager();

    public static SessionDataManager getInstance()
    {
        return sessionDataManager;
    }

    /**
     * The Timer is created here and never cancelled, so its thread lives as long as the singleton;
     * the first expiration run is 10 seconds after construction, then every expiretionPeriod.
     */
    SessionDataManager()
    {
        sessionDataMap = new HashMap();
        timer = new Timer();
        // schedule one task
        timer.schedule(new ExpirationTask(), 10000, expiretionPeriod);
    }

    /**
     * Reads under the inner map's lock and touches the access time, so any read postpones
     * expiry of that entry.
     */
    public SessionData get(String sessionId, String key)
    {
        Map dataMap = getSessionDataMap(sessionId, false);
        TempSessionData data = null;
        if (dataMap != null) {
            // @context: serialized access to dataMap.
            synchronized (dataMap) {
                data = (TempSessionData)dataMap.get(key);
            }
        }
        if (data != null) {
            data.updateAccessTime();
            return data.sessionData;
        } else
            return null;
    }

    /**
     * Creates the session's map on first put; a put on an existing key replaces the wrapper, so
     * its access time restarts.
     */
    public void put(String sessionId, String key, SessionData value)
    {
        Map dataMap = getSessionDataMap(sessionId, true);

        // @context: serialized access to dataMap.
        synchronized(dataMap) {
            if (dataMap.containsKey(key)) {
                dataMap.remove(key);
            }

            TempSessionData data = new TempSessionData(value);
            dataMap.put(key, data);
        }
    }

    /**
     * cleanup runs outside the lock so a slow SessionData.cleanup never blocks other users of the
     * same session.
     */
    public void remove(String sessionId, String key)
    {
        Map dataMap = getSessionDataMap(sessionId, false);
        if (dataMap != null) {
            TempSessionData removeData = null;

            // @context: serialized access to dataMap.
            synchronized (dataMap) {
                if (dataMap.containsKey(key)) {
                    removeData = (TempSessionData)dataMap.get(key);
                    dataMap.remove(key);
                }
            }

            if (removeData != null) {
                removeData.cleanup();
                removeData = null;
            }
        }
    }

    /**
     * The session entry is detached first under the outer lock, then its data is cleaned under the
     * inner lock, so the two locks are never held together.
     */
    public void removeAll(String sessionId)
    {
        Map dataMap = null;

        // @context: serialized access into the session data.
        synchronized(sessionDataMap) {
            if (sessionDataMap.containsKey(sessionId)) {
                dataMap = (Map)sessionDataMap.get(sessionId);
                sessionDataMap.remove(sessionId);
            }
        }

        if (dataMap != null) {
            // @context: serialized access to the data map.
            synchronized (dataMap) {
                for (Iterator iter = dataMap.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String key = (String)entry.getKey();
                    TempSessionData data = (TempSessionData)entry.getValue();
                    data.cleanup();
                }

                dataMap.clear();
                dataMap = null;
            }
        }
    }

    /**
     * With create false, an unknown session gives null; callers must check for it.
     */
    private Map getSessionDataMap(String sessionId, boolean create)
    {
        // @context: serialized access to the session data.
        synchronized(sessionDataMap) {
            if (sessionDataMap.containsKey(sessionId)) {
                return (Map)sessionDataMap.get(sessionId);
            } else {
                if (create) {
                    Map dataMap = new HashMap();
                    sessionDataMap.put(sessionId, dataMap);
                    return dataMap;
                }
            }
        }

        return null;
    }

    /**
     * Wraps SessionData with the time of last access, which all expiry rules compare against.
     */
    private class TempSessionData
    {
        SessionData sessionData;
        long lastAccess = System.currentTimeMillis();

        private TempSessionData(SessionData sessionData)
        {
            this.sessionData = sessionData;
        }

        synchronized void updateAccessTime()
        {
            lastAccess = System.currentTimeMillis();
        }

        void cleanup()
        {
            if (sessionData != null) {
                sessionData.cleanup();
                sessionData = null;
            } 
        }
    }

    /**
     * Frees only Chooser entries idle for over five minutes that report they are not in use; other
     * data is left alone here.
     */
    public void removeOlderThanFiveMinutes()
    {
        long current = System.currentTimeMillis();
        List removeSessions = new ArrayList();
        List expirationData = new ArrayList();

	// The outer map is copied under its lock and the copy is walked, so gets and puts from other
	// threads may go on.
	List entries;
	synchronized(sessionDataMap) {
	    entries = new ArrayList(sessionDataMap.entrySet());
	}
	Iterator iter = entries.iterator();
        boolean isRemoved = false;
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry)iter.next();
	    String sessionKey = (String)entry.getKey();

            Map dataMap = (Map)entry.getValue();
            List removeKeys = new ArrayList();

            // Removes choosers not in use which have been inactive for more than five minutes
            // @context: serialized access to dataMap.
            synchronized(dataMap){
                for (Iterator it = dataMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry ent = (Map.Entry)it.next();
                    String key = (String)ent.getKey();
                    TempSessionData data = (TempSessionData)ent.getValue();

                    if ((current - data.lastAccess) > fiveMinutes) {
                        // SessionData objects in use shouldn't be removed
                        if (data.sessionData instanceof Chooser) {
                            Chooser clo = (Chooser)data.sessionData;
                            if (!clo.isInUse()) {
                                removeKeys.add(key);
                                expirationData.add(data);
                                isRemoved = true;
                            }
                        }
                    }
                }

                // Removes session data from map
                for (Iterator itr = removeKeys.iterator(); itr.hasNext(); ) {
                    dataMap.remove((String)itr.next());
                }
            }
            removeKeys.clear();

            // Checked again under the outer lock below, since a put may refill the map in between.
            if (dataMap.isEmpty())
                removeSessions.add(sessionKey);
        }

        // removes empty session
        // SessionDataManager synchronizer
        synchronized(sessionDataMap) {
            for (Iterator it = removeSessions.iterator(); it.hasNext(); ) {
                String id = (String)it.next();
                Map map = (Map)sessionDataMap.get(id);
                // Only maps still empty are dropped, so data put after the scan is kept.
                if (map != null && map.isEmpty())
                    sessionDataMap.remove(id);
            }
        }
        removeSessions.clear();

        // Clean them by themselves.   GC will also take out the memory.
        for (Iterator it = expirationData.iterator(); it.hasNext(); ) {
            TempSessionData data = (TempSessionData)it.next();
            data.cleanup();
        }
        expirationData.clear();

        // Log if some data was actually freed.
        if (isRemoved && mLogger.isInfoEnabled()) {
            mLogger.info("SessionDataManager: Must free session data!!! Operating at under "+minMemoryPercent+"% memory!!!");
        }
    }

    /**
     * Periodic sweep. Under memory pressure only idle, unused Choosers older than five minutes go;
     * otherwise anything idle longer than maxInactiveTime goes.
     */
    private class ExpirationTask extends TimerTask
    {
        public void run()
        {
            long current = System.currentTimeMillis();
            List removeSessions = new ArrayList();
            List expirationData = new ArrayList();
            boolean isRemoved = false;

            List entries;
            synchronized(sessionDataMap) {
                entries = new ArrayList(sessionDataMap.entrySet());
            }
            for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry)iter.next();
                String sessionKey = (String)entry.getKey();

                Map dataMap = (Map)entry.getValue();
                List removeKeys = new ArrayList();

                // @context: serialized access to dataMap.
                synchronized(dataMap) {
                    for (Iterator it = dataMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry ent = (Map.Entry)it.next();
                        String key = (String)ent.getKey();
                        TempSessionData data = (TempSessionData)ent.getValue();
                        if (wantMemoryManagement) {
                            // This is maxMemory - totalMemory + freeMemory, unlike the formula in
                            // manageMemory.
                            long memAvail = maxMemory - myRuntime.totalMemory() + myRuntime.freeMemory();
                            if (memAvail < memFloor) {
                                // want to remove even closos if inactive for over 5 minutes
                                if ((current - data.lastAccess) > fiveMinutes) {
                                    // SessionData objects in use shouldn't be removed
                                    if (data.sessionData instanceof Chooser) {
                                        Chooser clo = (Chooser)data.sessionData;
                                        if (!clo.isInUse()) {
                                            removeKeys.add(key);
                                            expirationData.add(data);
                                            isRemoved = true;
                                        }
                                    }
                                }
                            } else {
                                if ((current - data.lastAccess) > maxInactiveTime) {
                                    // Otherwise data stays in memory
                                    // until it hasn't been accessed for maxInactiveTime
                                    removeKeys.add(key);
                                    expirationData.add(data);
                                }
                            }
                        } else {
                            // Data stays in memory until it hasn't been accessed for maxInactiveTime
                            if ((current - data.lastAccess) > maxInactiveTime) {
                                removeKeys.add(key);
                                expirationData.add(data);
                            }
                        }
                    }
                    for (Iterator itr = removeKeys.iterator(); itr.hasNext(); ) {
                        dataMap.remove((String)itr.next());
                    }
                }
                removeKeys.clear();

                if (dataMap.isEmpty())
                    removeSessions.add(sessionKey);
            }

            synchronized(sessionDataMap) {
                for (Iterator it = removeSessions.iterator(); it.hasNext(); ) {
                    String id = (String)it.next();
                    Map map = (Map)sessionDataMap.get(id);
                    if (map != null && map.isEmpty())
                        sessionDataMap.remove(id);
                }
            }
            removeSessions.clear();

            for (Iterator it = expirationData.iterator(); it.hasNext(); ) {
                TempSessionData data = (TempSessionData)it.next();
                data.cleanup();
            }
            expirationData.clear();

            if (isRemoved && mLogger.isInfoEnabled()) {
                mLogger.info("SessionDataManager: Free session data!!! Operating at under "+minMemoryPercent+"% memory!!!");
            }
        }
    }

    ////////////////////  SMARTER CLOSO MEMORY MANAGEMENT
    public interface MemoryDataManager 
    {
        public void freeSessionData(javax.servlet.http.HttpSession s);
    }

    /**
     * Registers removeOlderThanFiveMinutes as a memory manager and reads ds.tomcat.maxmemory and
     * ds.tomcat.memcheck; both must be set for memory management to be turned on.
     */
    void initMemoryManagement()
    {
        addMemoryManager(new MemoryDataManager() {
                             public void freeSessionData(javax.servlet.http.HttpSession s) {
                                 SessionDataManager.this.removeOlderThanFiveMinutes();
                             }
                         });

        myRuntime = Runtime.getRuntime();

        // Command line can set our view of the max via a ds variable:  ds.tomcat.maxmemory
        // and the desired free memory percent via:  ds.tomcat.memcheck.

        String sMaxMem = System.getProperty("ds.tomcat.maxmemory");
        String sMinMemoryPercent = System.getProperty("ds.tomcat.memcheck");

        if (sMaxMem == null || sMinMemoryPercent == null) {
            wantMemoryManagement = false;
        } else {  // compute some params, assuming no errors.
            try {
                if (sMaxMem != null) {
                    if (sMaxMem.endsWith("m")) {
                        String tempMaxMem = sMaxMem.substring(0, sMaxMem.length()-1);
                        // An "m" suffix is taken as units of 1024000 bytes, so "512m" gives
                        // 524288000.
                        maxMemory = Long.parseLong(tempMaxMem) * 1024000;
                    } else {
                        maxMemory = Long.parseLong(sMaxMem);
                    }
                } else {   // won't ever need to get here, cause we preCheck above.
                    maxMemory = myRuntime.totalMemory();
                }
                
                if (sMinMemoryPercent != null)  {
                    minMemoryPercent = Long.parseLong(sMinMemoryPercent);
                } else {
                    minMemoryPercent = 10;    // default free memory at which we clean up.
                }
                
            } catch (NumberFormatException e) {
                maxMemory = myRuntime.totalMemory();
                minMemoryPercent = 10;
            }
            
            // cleanup memory when less than minMemoryPercent left, view maxMemory as set for tomcat.

            float percent = ((float)minMemoryPercent) / ((float)100);
            // Example: maxMemory 524288000 at 10 percent gives a memFloor of 52428800 bytes.
            memFloor = (long)(maxMemory * percent);
            
            wantMemoryManagement = true;
        }

        if (wantMemoryManagement && mLogger.isInfoEnabled()) {
            mLogger.info("Max memory="+maxMemory+", free memory when less than "+memFloor+" which is "+minMemoryPercent+"% of max memory");
        }
    }

    List<MemoryDataManager> memoryDataManagers = new LinkedList<MemoryDataManager>();  // this guy doesn't need to be synchronized
                                              // since there is no dynamic add/replacement.
    void addMemoryManager(MemoryDataManager mgr)
    {
        memoryDataManagers.add(mgr);
    }

    // Only one thread at a time frees session data; all other threads keep running.
    private static Integer cleanupSynchronizer = new Integer(123);
    private static boolean cleanupToken = false;

    /**
     * Called per request; does nothing unless memory management is on, and collects garbage once
     * before deciding that cleanup is needed.
     */
    void manageMemory(javax.servlet.http.HttpSession session)
    {
        if (!wantMemoryManagement) {
            return;
        }

        long memoryAvailable = maxMemory - (myRuntime.totalMemory() - myRuntime.freeMemory());
        if (memoryAvailable < memFloor) {
            // System.gc() is only a best effort, so free memory might not change at all;
            // check again afterwards.
            System.gc();
            memoryAvailable = maxMemory - (myRuntime.totalMemory() - myRuntime.freeMemory());
        }
        
	if (memoryAvailable < memFloor) {
            mLogger.info("SessionDataManager: Free session data!!! Operating at under "+minMemoryPercent+"% memory!!!");
	    boolean thisThreadCleansUP = false;
	    try {
		// Only the thread that flips the token runs the managers; the others go on without
		// waiting.
		synchronized(cleanupSynchronizer) {
		    // check under synchronization when possible
		    if (!cleanupToken) {
			thisThreadCleansUP = true;
			cleanupToken = true;
		    }
		}
		// never allow any more than one thread of this program to do this cleanup at a time.
		// however, allow all other threads continue forward!!!
		if (thisThreadCleansUP) {
		    mLogger.info("SessionDataManager: I'm the thread that's going to free session data.");
		    for(MemoryDataManager mgr : memoryDataManagers) {
			mgr.freeSessionData(session);
		    }
		    System.gc();
		}
            } finally {
                // Released in finally so an exception from a manager doesn't block later cleanups.
                if (thisThreadCleansUP) 
                    cleanupToken = false;
            }
        }
    }
}
