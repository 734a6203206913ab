/*
 * Keeps one directory listener thread running for each external LDAP domain whose listener is
 * enabled. startService reads the domain table and starts a listener for each qualifying domain
 * into the shared _listeners list. Once at least one listener runs, it schedules a daemon timer
 * whose checkListeners call replaces listeners that ask for a restart or cannot answer. An LDAP
 * configuration change closes every listener and runs startService again. stopService cancels the
 * timer, closes the listeners and unregisters from configuration events.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryListener;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a listener for every external domain that has real-time synchronization enabled: an
 * ADNotificationMonitor when the LDAP server is an Active Directory, a PersistentSearch otherwise.
 * A listener that lost its connection or whose settings changed is started again.
 */
public class DirectoryListenerService implements ConfigChangeListener {

    /** How often the listeners are checked, in milliseconds. */
    private static final long CHECK_INTERVAL = 60 * 1000L;

    private static DSLogger _dscLog = DSLogger.getInstance("com.cymelia.docushare.directory");

    /**
     * Running listeners in start order, with a restarted one appended at the end; every change
     * happens inside a method synchronized on the service.
     */
    private final List<DirectoryListener> _listeners = new ArrayList<DirectoryListener>();
    /**
     * Null until startService first has a listener to watch, and again after stopService; a
     * cancelled Timer takes no new tasks, so it is dropped rather than reused.
     */
    private Timer _checkTimer = null;

    public DirectoryListenerService() throws DirectoryException {
        DirectoryConfigLDAP.getConfig().addConfigChangeListener(this);
    }

    /** Starts the listeners of the domains that have one enabled. */
    public synchronized void startService() {
        DomainTableImpl dt = null;
        try {
            dt = new DomainTableImpl();
            String[] domains = dt.listDomainsExternal();
            for (int i = 0; i < domains.length; i++) {
                // Only domains whose listener flag is set and whose directory label is "LDAP" get
                // a listener.
                if (dt.isEnableListener(domains[i]) && "LDAP".equals(dt.getDomainDirectoryLabel(domains[i]))) {
                    startListener(domains[i]);
                }
            }
        } catch (DirectoryException e) {
            // A table error ends the loop, but listeners already started keep running and still
            // get the timer below.
            _dscLog.error("DirectoryListenerService.startService: " + e.getMessage());
        } finally {
            if (dt != null) {
                dt.close();
            }
        }
        // The timer is created at most once, so a later call reuses it; with no listener running
        // none is made, and the first check comes one interval after scheduling.
        if (_checkTimer == null && !_listeners.isEmpty()) {
            _checkTimer = new Timer(true);
            _checkTimer.schedule(new TimerTask() {
                public void run() {
                    checkListeners();
                }
            }, CHECK_INTERVAL, CHECK_INTERVAL);
        }
    }

    /** Stops every listener. */
    public synchronized void stopService() {
        if (_checkTimer != null) {
            _checkTimer.cancel();
            _checkTimer = null;
        }
        for (DirectoryListener listener : _listeners) {
            listener.close();
        }
        _listeners.clear();
        DirectoryConfigLDAP.removeConfigChangeListener(this);
    }

    /** The LDAP settings changed: the listeners start again with them. */
    public void configChanged(ConfigChangeEvent cceEvent) {
        if (DirectoryConfigLDAP.CONFIG_TYPE_LDAP.equals(cceEvent.getConfigType())) {
            // Listeners are rebuilt rather than updated, so startService reads the domain table
            // and the server type again.
            synchronized (this) {
                for (DirectoryListener listener : _listeners) {
                    listener.close();
                }
                _listeners.clear();
            }
            startService();
        }
    }

    private void startListener(String sDomain) {
        try {
            Thread listener;
            if (DirectoryConfigLDAP.getConfig().getServerType() == DirectoryConfigLDAP.SERVER_TYPE_ACTIVE_DIRECTORY) {
                listener = new ADNotificationMonitor(sDomain);
            } else {
                listener = new PersistentSearch(sDomain);
            }
            // setDaemon has to precede start, since Thread refuses it afterwards; as daemons the
            // listeners do not keep the JVM alive.
            listener.setDaemon(true);
            listener.start();
            // The listener is recorded only after it started; when its constructor throws, the
            // domain stays without a listener until the next startService.
            _listeners.add((DirectoryListener) listener);
            _dscLog.info("LDAP listener started for domain " + sDomain);
        } catch (DirectoryException e) {
            _dscLog.error("LDAP listener for domain " + sDomain + " not started: " + e.getMessage());
        }
    }

    private synchronized void checkListeners() {
        // Iterates over a copy because a restart removes the old listener from _listeners and
        // appends a new one.
        for (DirectoryListener listener : new ArrayList<DirectoryListener>(_listeners)) {
            boolean restart;
            try {
                restart = listener.shoudIRestart();
            } catch (DirectoryException e) {
                // A listener that cannot report its state is treated as needing a restart.
                restart = true;
            }
            if (restart) {
                String domain = listener.getDomainName();
                _dscLog.info("Restarting the LDAP listener of domain " + domain);
                listener.close();
                _listeners.remove(listener);
                startListener(domain);
            }
        }
    }
}
