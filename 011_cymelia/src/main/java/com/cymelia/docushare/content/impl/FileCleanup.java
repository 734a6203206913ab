/*
 * Runs as a background thread that retries deleting queued file paths every 60 seconds, keeping
 * each path queued until File.delete succeeds.
 */
package com.cymelia.docushare.content.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Background thread that deletes queued files once a minute.
 *
 *
 */

class FileCleanup extends Thread {

    private ArrayList<String> fileNamesToShoot = new ArrayList<String>();
    private int fileNameLimit = 10000;

    public FileCleanup() {

    }

    /**
     * Add a file name to our list of files to delete.
     * Returns false if the list is already full.
     */

    public boolean addFileToDelete(String fileName) {
        synchronized (fileNamesToShoot) {
            // Checked before adding, so the queue can reach 10001 entries: at 10000 the test 10000
            // > 10000 is false and one more name is added.
            if (fileNamesToShoot.size() > fileNameLimit) {
                return false;
            }
            fileNamesToShoot.add(fileName);
            return true;
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(60*1000);
                // The lock is held through every delete, so addFileToDelete blocks until the pass
                // ends.
                synchronized (fileNamesToShoot) {
                    Iterator nameIter = fileNamesToShoot.iterator();
                    while (nameIter.hasNext()) {
                        String nextFileName = (String)nameIter.next();
                        if ((new File(nextFileName)).delete()) {
                            nameIter.remove();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, InterruptedException included, is only printed, and the loop
                // carries on.
                System.out.println("Got this exception in FileCleanup: " + e.getClass().getName() + " with this message: "
                                   + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
