/*
 * Holds the orphan list for one HTTP session and moves it between memory and a temp file as the
 * object is bound to or unbound from the session. On unbind, the list is serialized to a file
 * named from the temp directory, the session id and _orphans.tmp, and then emptied in memory. On
 * bind with a null list, the list is read back from that file. File errors are only logged, and
 * the list stays as it was. The list held here is the same object the list page works on, so
 * emptying it on unbind empties the page's reference too.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class ListOrphansSession implements Serializable, HttpSessionBindingListener {
    private ArrayList mList;

    private String mAmberHomeTemp;

    private String mSessionId;

    private static final String SESSION_FILENAME = "_orphans.tmp";

    private DSLogger mLogger;

    public ListOrphansSession(ArrayList list, String tempDir, DSLogger logger) {
        mList = list;
        mAmberHomeTemp = tempDir;
        this.mLogger = logger;
        mLogger.debug("Create TrashCanSession");
    }

    public void valueBound(HttpSessionBindingEvent event) {
        mLogger.debug("ListOrphansSession.valueBound called.");
        // The session id is captured here because the file name is built from it.
        mSessionId = event.getSession().getId();
        // A list given to the constructor is kept as is; only a null list is restored from disk.
        if (mList == null) {
            readSessionDataFromDisk();
        }
    }

    public void valueUnbound(HttpSessionBindingEvent event) {
        mLogger.debug("ListOrphansSession.valueUnbound called.");
        mSessionId = event.getSession().getId();
        // The write happens before the clear, so the file holds the full list. Replacing the
        // attribute with a new ListOrphansSession triggers this on the old object.
        writeSessionDataToDisk();
        clearMemory();
    }

    public void setListOrphanItems(ArrayList list) {
        this.mList = list;
    }

    public ArrayList getListOrphanItems() {
        return mList;
    }

    private void readSessionDataFromDisk() {
        try {
            // The path is the temp directory, session id and file name joined directly, so the
            // directory value must end with a separator.
            FileInputStream istream = new FileInputStream(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            ObjectInputStream objectIn = new ObjectInputStream(istream);
            // If reading fails, mList stays null and getListOrphanItems returns null.
            mList = (ArrayList) objectIn.readObject();
            istream.close();
        } catch (FileNotFoundException e) {
            if (this.mLogger != null) {
                this.mLogger.error(e + ". File not found exception: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        } catch (SecurityException fs) {
            if (mLogger != null) {
                this.mLogger.error(fs + ". File security exception: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        } catch (IOException io) {
            if (mLogger != null) {
                this.mLogger.error(io + ". File IO exception: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        } catch (ClassNotFoundException nf) {
            if (mLogger != null) {
                this.mLogger.error(nf + ". Class not found exception for file: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        }
    }

    private void writeSessionDataToDisk() {
        try {
            // Each write overwrites this session's file.
            FileOutputStream ostream = new FileOutputStream(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            ObjectOutputStream objectOut = new ObjectOutputStream(ostream);
            // The whole ArrayList is serialized, so every entry must be Serializable; otherwise a
            // NotSerializableException, which is an IOException, is logged.
            objectOut.writeObject(this.mList);
            objectOut.flush();
            ostream.close();
        } catch (FileNotFoundException e) {
            if (mLogger != null) {
                this.mLogger.error(e + ". File not found exception: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        } catch (SecurityException fs) {
            if (this.mLogger != null) {
                this.mLogger.error(fs + ". File security exception: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        } catch (IOException io) {
            if (mLogger != null) {
                this.mLogger.error(io + ". File IO exception: " + this.mAmberHomeTemp + mSessionId + SESSION_FILENAME);
            }
        }
    }

    private void clearMemory() {
        // Empties the list object itself, so any other holder of the same reference sees an empty
        // list.
        mList.clear();
    }
}
