/*
 * Runs a daemon thread that cancels a statement still executing after a given number of seconds. A
 * caller arms it with startTimeoutPeriod, disarms it with resetTimeoutPeriod when execution ends,
 * and stops it with exit. These calls and the run loop share statement and timeout under the
 * object's monitor.
 */
package com.cymelia.docushare.jdbc.db2base;

public class BaseQueryTimeoutEnforcer extends Thread
{
    private static final String footprint = "$Revision:   3.3.8.0  $"; //$NON-NLS-1$
    private BaseStatement statement;
    private int timeout = 0;
    private boolean continueRunning = true;
    /**
     * Read outside the lock by resetTimeoutPeriod, so it is volatile; true from the start of the
     * timed wait until run has finished any cancel.
     */
    private volatile boolean waitingForTimeout = false;
    
    BaseQueryTimeoutEnforcer() {
        setDaemon(true);
        setName("DataDirect Connect Query Timeout-Thread"); //$NON-NLS-1$
        start();
    }

    public synchronized void run()
    {
        while (continueRunning) {
            if (timeout == 0) {
                try {
                    wait();
                }
                catch (InterruptedException ignore){
                }
                
                continue;
            }
            
            waitingForTimeout = true;
            
            try {
                // Seconds become milliseconds, so 30 waits 30000 ms unless a notify wakes the
                // thread sooner.
                wait (timeout*1000);
            }
            catch (InterruptedException ignore) {
            }
            
            // A nonzero timeout after the wait means no reset arrived, so the flag is set before
            // cancel to mark the cancel as timeout-caused.
            if (timeout != 0) {
                try {
                    statement.timeoutEnforcerCanceledExecution = true;
                    statement.cancel();
                }
                catch (Exception ignore) {
                }
                
                timeout = 0;
            }
            
            waitingForTimeout = false;
        }   // end of while()
    }
    
    // Arms the timer for the given statement; timeout is in seconds
    synchronized void startTimeoutPeriod(BaseStatement s, int seconds) {
        statement = s;
        timeout = seconds;
        notify();
    }

    // Disarms the timer and waits until a pending timeout wait has ended
    void resetTimeoutPeriod() {
        synchronized (this) {
            timeout = 0;
            statement = null;
            notify();
        }
        
        // Busy-waits until run leaves its timed wait, so the caller returns only after any cancel
        // already under way has finished.
        while (waitingForTimeout) {
        }
    }

    // Stops the thread
    synchronized void exit() {
        continueRunning = false;
        timeout = 0;
        notify();
    }

}
