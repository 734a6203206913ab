/*
 * Caches at most one search result set per session id, tagged with the search id it belongs to.
 * get returns the result only when the search id matches, and refreshes its access time. put
 * replaces any earlier entry and closes the replaced result set. remove drops the entry only when
 * the search id matches. A Timer task started by the constructor evicts entries idle longer than
 * maxInactiveTime. All map access synchronizes on dataMap, and cleanup of removed entries runs
 * after that lock is released.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchResultManager {
    private Map dataMap = new HashMap();
    private Timer timer = new Timer();

    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes of inactivity; expiretionPeriod uses the same ten
     * minutes as the interval between expiry sweeps.
     */
    private static long maxInactiveTime = 10 * 60 * 1000; // ms
    private static long expiretionPeriod = 10 * 60 * 1000; // ms

    /**
     * Created when the class initializes, so the expiry Timer thread starts as soon as the class
     * is first used.
     */
    private static final SearchResultManager resultMgr = new SearchResultManager();

    /**
     * 
     * @return SearchResultMgr
     */
    public static SearchResultManager getInstance() {
        return resultMgr;
    }

    /**
     * Create a Thread to check the expired search resultset
     */
    SearchResultManager() {
        // The first sweep runs 10000 ms after construction, then every expiretionPeriod
        // milliseconds.
        this.timer.schedule(new ExpirationTask(), 10000L, expiretionPeriod);
    }

    /**
     * @param sessionId 
     * @param searchId 
     * @return null if there is no search resultset available for the given sessionId,
     *         otherwise, a DSSearchResultSet object
     */
    public DSSearchResultSet get(String sessionId, String searchId) {
        SearchResult data = null;
        synchronized (this.dataMap) {
            if (this.dataMap.containsKey(sessionId)) {
                data = (SearchResult) this.dataMap.get(sessionId);

                // An entry stored under a different search id counts as a miss but stays in the
                // map.
                if (!data.searchId.equals(searchId)) {
                    data = null;
                }
            }
        }

        if (data != null) {
            // The timestamp is updated outside the map lock; updateAccessTime synchronizes on the
            // entry itself instead.
            data.updateAccessTime();
            return data.result;
        }
        return null;
    }

    /**
     * Save the search resultset associated with the session id into cache
     * 
     * @param sessionId
     * @param value
     * @param session 
     */
    public void put(String sessionId, String searchId, DSSearchResultSet value, DSSession session) {
        SearchResult removeData = null;

        synchronized (this.dataMap) {
            removeData = (SearchResult) this.dataMap.get(sessionId);

            SearchResult data = new SearchResult(searchId, value);
            this.dataMap.put(sessionId, data);
        }

        // The replaced result set is closed only after the map lock is released, so a slow close
        // does not block other sessions.
        if (removeData != null) {
            removeData.cleanup(session);
            removeData = null;
        }
    }

    /**
     * Remove the searh resultset associated with the session id
     * 
     * @param sessionId 
     * @param searchId 
     */
    public void remove(String sessionId, String searchId) {
        SearchResult removeData = null;

        synchronized (this.dataMap) {
            removeData = (SearchResult) this.dataMap.get(sessionId);
            // The entry is removed only when both the session id and the search id match;
            // otherwise the map is left untouched.
            if ((removeData != null) && (removeData.searchId.equals(searchId))) {
                this.dataMap.remove(sessionId);
            } else {
                removeData = null;
            }
        }
        if (removeData != null) {
            removeData.cleanup();
            removeData = null;
        }
    }

    private class ExpirationTask extends TimerTask {

        /**
         * Expire the search resultset that no one access for 'maxInactiveTime'
         */
        @Override
        public void run() {
            long current = System.currentTimeMillis();

            List removeKeys = new ArrayList();
            List expirationData = new ArrayList();

            synchronized (SearchResultManager.this.dataMap) {
                for (Iterator iter = SearchResultManager.this.dataMap.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    String key = (String) entry.getKey();

                    SearchResultManager.SearchResult data = (SearchResultManager.SearchResult) entry.getValue();

                    // Strictly greater than: an entry last used exactly 600000 ms ago survives
                    // this sweep, while one used 600001 ms ago is evicted.
                    if (current - data.lastAccess > SearchResultManager.maxInactiveTime) {
                        removeKeys.add(key);
                        expirationData.add(data);
                    }
                }
            }

            // Keys are collected first and removed in a second pass so the entry-set iterator
            // above is never used while the map is being modified.
            synchronized (SearchResultManager.this.dataMap) {
                for (Iterator iter = removeKeys.iterator(); iter.hasNext();) {
                    String key = (String) iter.next();

                    SearchResultManager.this.dataMap.remove(key);
                }
            }

            for (Iterator iter = expirationData.iterator(); iter.hasNext();) {
                SearchResultManager.SearchResult data = (SearchResultManager.SearchResult) iter.next();

                data.cleanup();
            }

            removeKeys.clear();
            expirationData.clear();
        }
    }

    private class SearchResult {
        DSSearchResultSet result;

        String searchId;

        /**
         * Starts at creation time, so a result put and never read expires ten minutes after the
         * put.
         */
        long lastAccess = System.currentTimeMillis();

        private SearchResult(String searchId, DSSearchResultSet result) {
            this.searchId = searchId;
            this.result = result;
        }

        synchronized void updateAccessTime() {
            this.lastAccess = System.currentTimeMillis();
        }

        void cleanup() {
        }

        /**
         * Closes the result set only if it is still open and then drops the reference. A
         * DSException from isClosed or close is swallowed, leaving result non-null.
         */
        void cleanup(DSSession session) {
            if (this.result != null) {
                try {
                    if (!this.result.isClosed()) {
                        this.result.close();
                    }
                    this.result = null;
                } catch (DSException e) {
                }
            }
        }
    }
}
