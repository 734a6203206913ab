/*
 * Records one governed command running on a thread: its command name, its session, the handles it
 * reads and writes, the principals it affects, and the thread with its start time. The class is
 * serializable, but the thread reference is transient, so only the name captured from it survives
 * serialization.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

public class governedThreadInfo implements Serializable {
    public String commandName;
    public long sessionID;

    public HashSet<DSHandle> affectedHandlesRead;
    public HashSet<DSHandle> affectedHandlesWrite;
    public HashSet<DSHandle> affectedPrincipals;

    public transient Thread theThread;
    public long startTime;
    public String threadName;
    public boolean threadMayRun = false;
    public String reasonForBlockage = "";

    /**
     * The three sets are kept by reference, not copied, and null entries are removed from them in
     * place, so the caller's sets change too. All three sets and theThread must be non-null.
     */
    public governedThreadInfo(String commandName, long sessionID, HashSet<DSHandle> affectedHandlesRead,
            HashSet<DSHandle> affectedHandlesWrite, HashSet<DSHandle> affectedPrincipals, Thread theThread, long startTime) {
        {
            Iterator<DSHandle> readIter = affectedHandlesRead.iterator();
            while (readIter.hasNext()) {
                if (readIter.next() == null) {
                    readIter.remove();
                }
            }
        }
        {
            Iterator<DSHandle> writeIter = affectedHandlesWrite.iterator();
            while (writeIter.hasNext()) {
                if (writeIter.next() == null) {
                    writeIter.remove();
                }
            }
        }
        {
            Iterator<DSHandle> principalsIter = affectedPrincipals.iterator();
            while (principalsIter.hasNext()) {
                if (principalsIter.next() == null) {
                    principalsIter.remove();
                }
            }
        }

        this.commandName = commandName;
        this.sessionID = sessionID;
        this.affectedHandlesRead = affectedHandlesRead;
        this.affectedHandlesWrite = affectedHandlesWrite;
        this.affectedPrincipals = affectedPrincipals;
        this.theThread = theThread;
        this.startTime = startTime;
        // The name is captured here because theThread is transient and is lost on serialization,
        // while this string is kept.
        this.threadName = theThread.getName();
    }

}
