/*
 * A Runnable that ends the whole JVM with status 0 three seconds after it starts running, logging
 * each step at debug level. An interrupted sleep is ignored, so the exit comes early rather than
 * being cancelled.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.impl.util.DSCategory;

public class BackendServerCleanup implements Runnable {

    private static DSCategory _cCategory = (DSCategory) DSCategory.getInstance(BackendServerCleanup.class);

    /** Creates new BackendServerCleanup */
    public BackendServerCleanup() {
        _cCategory.debug("BackendServerCleanup.constructor: new ConversionCleanup");
    }

    public void run() {
        _cCategory.debug("BackendServerCleanup.run: calling mySleep");
        mySleep(3000);
        _cCategory.debug("BackendServerCleanup.run: calling System.exit");
        System.exit(0);
    }

    private void mySleep(int iTime) {
        try {
            Thread.currentThread().sleep(iTime);
        } catch (Exception exception) {
        }
    }

}
