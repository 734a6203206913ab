/*
 * Runs one background thread that periodically opens a DocuShare session and calls
 * ScanUtil.getScanRepository, which deletes expired documents in the scan collection as a side
 * effect. It then sets the sleep time to when the next remaining document will expire. The static
 * interval is shared between run and checkInterval: a zero value ends the loop and clears the
 * instance, so a later createInstance call can start a fresh thread.
 */
package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;

import java.util.Date;

/**
 * Background process for deleting expired scanned files.
 */
public class ScanDeleteExpired extends Thread {

    private static ScanDeleteExpired theInstance = null;
    private static long interval = 0;

    private ScanDeleteExpired() {
    }

    /**
     * Allocates the singleton instance of this background thread.
     */
    public static synchronized void createInstance() {
        if (theInstance == null) {
            // The check inside this synchronized method keeps a second thread from starting while
            // one is running.
            theInstance = new ScanDeleteExpired();
            System.out.println("ScanDeleteExpired-Instantiated");
            theInstance.start();
        }
    }

    /**
     * The main process for deleting scan files.
     */
    @Override
    public void run() {
        System.out.println("ScanDeleteExpired-Instance started");
        // The first check deletes expired files at once and sets the interval, so a zero result
        // means the loop body never runs.
        checkInterval();
        while (interval > 0) {
            try {
                sleep(interval);
                checkInterval();
            } catch (InterruptedException e) {
                System.err.println(e.getMessage());
                e.printStackTrace();
            }
        }
        // Clearing the reference lets createInstance start a new thread after this one ends.
        theInstance = null;
        System.out.println("ScanDeleteExpired-Instance removed");
    }

    private static void checkInterval() {
        DSSession session = null;
        try {
            DSCredential credential = null;
            DSServer myServer = null;
            // The server is first located through a DSConnect lookup, with a credential from the
            // monitor service. On any failure it falls back to the server name in properties and a
            // null credential.
            try {
                DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
                String serverUrl = DSConnect.lookup("DSServer", 0);
                myServer = factorySPI.createServer(serverUrl);
                DSService svc = (DSService)
                        DSConnect.connect("DSServer", 1);
                credential = svc.getCredential("123");
            } catch (Exception e) {
                String serverName = ScanUtil.getDSServerName();
                myServer = DSFactory.createServer(serverName);
            }
            session = myServer.createSession(credential);
        } catch (DSException e) {
            System.err.println("DSException " +
                "while connecting to Server: " + e.getMessage());
            e.printStackTrace();
            // A failed connection stops the thread until createInstance is called again.
            interval = 0;
            return;
        }

        // Passing false means a missing collection is never created here; expired documents are
        // already gone when this returns.
        DSCollection scanCollection = ScanUtil.getScanRepository(session,
                                                                 false);
        if (scanCollection == null) {
            // We'll come back when the scan collection is created.
            interval = 0;
        } else {
            try {
                DSSelectSet null_set = new DSSelectSet(new String[] {
                    "create_date", "modified_date"});
                final int HOURS_TO_MILLIS = (60 * 60 * 1000);
                ScanPropsBean spb = ScanPropsBean.getInstance();
                // Hours times 3,600,000, computed in long arithmetic.
                long expire_time = (spb.getFileExpire() * (long) HOURS_TO_MILLIS);
                if (expire_time == 0) {
                    // We'll come back when the file expire time is changed.
                    interval = 0;
                } else {
                    DSObjectIterator dsiter =
                        scanCollection.children(null_set);

                    final int MINUTES_TO_MILLIES = 60 * 1000;
                    // timeDifferent tracks the shortest remaining lifetime, starting from a full
                    // expiry period.
                    long timeDifferent = expire_time;
                    interval = expire_time;
                    while (dsiter.hasNext()) {
                        DSObject dsObj =  dsiter.nextObject();
                        if (dsObj.getDSClass().toString().equals("Document")) {
                            DSDocument myObj =  (DSDocument)dsObj;
                            // With a 24 hour expiry (86,400,000 ms) and a document modified 23.5
                            // hours ago, this gives 1,800,000 ms. Adding one second yields
                            // 1,801,000, which becomes the next interval.
                            long newTimeDifferent = expire_time +
                                myObj.getModifiedDate().getTime() -
                                new Date().getTime();
                            if (timeDifferent > newTimeDifferent
                                || timeDifferent == 0) {
                                timeDifferent = newTimeDifferent+1000;
                            }
                        }
                    }
                    if (interval > timeDifferent || interval == 0) {
                        // A document already past expiry gives a negative difference, so the wait
                        // is clamped to one minute.
                        if (timeDifferent < MINUTES_TO_MILLIES) {
                            interval = MINUTES_TO_MILLIES;
                        } else {
                            interval = timeDifferent;
                        }
                    }
                    // The session is closed below whether or not inspection threw.
                    dsiter.close();
                }
            } catch (DSException e) {
                System.err.println("Exception " +
                    "while inspecting scan files: " + e.getMessage());
                e.printStackTrace();
            }
        }
        try {
            session.close();
        } catch (Exception e) {
            System.err.println("Exception " +
                "while closing session: " + e.getMessage());
        }
    }
}
