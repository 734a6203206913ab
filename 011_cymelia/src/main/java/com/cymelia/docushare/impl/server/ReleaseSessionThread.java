package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.BackendSession;

import java.rmi.RemoteException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the sessions that the server has released out of the RMI runtime. This is done on a
 * thread of its own because the call that released a session may still be running in it, and a
 * session is only unexported once no call is running in it.
 */
class ReleaseSessionThread extends Thread {

    private final BackendServerImpl parent;
    private final LinkedBlockingQueue<BackendSession> released = new LinkedBlockingQueue<BackendSession>();

    ReleaseSessionThread(BackendServerImpl parent) {
        super("ReleaseSessionThread");
        this.parent = parent;
        // As a daemon it never keeps the JVM alive by itself.
        setDaemon(true);
    }

    /** Queues the session to be unexported. */
    void releaseThisSession(BackendSession session) {
        // The queue is unbounded, so offer neither blocks nor refuses.
        released.offer(session);
    }

    @Override
    public void run() {
        while (true) {
            BackendSession session;
            try {
                session = released.take();
            } catch (InterruptedException e) {
                // An interrupt ends the thread, and any sessions still queued are never
                // unexported.
                return;
            }
            // Sessions of any other type are taken off the queue and dropped.
            if (session instanceof AbstractBackendImpl) {
                try {
                    ((AbstractBackendImpl) session).unexportObject();
                } catch (RemoteException e) {
                    // A failed unexport is logged and the loop goes on with the next session.
                    parent.logger.info("ReleaseSessionThread: continuing after failing to unexport a session: "
                                       + e.getMessage());
                }
            }
        }
    }
}
