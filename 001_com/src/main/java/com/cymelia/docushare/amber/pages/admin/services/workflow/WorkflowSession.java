package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Workflow page display session object.  This object maintains the display setting
 * between individual requests. Allows user to enable or disable display of
 * workflows based on the status, for instance, to display completed workflows or not.
 *
 */
public class WorkflowSession implements Serializable, HttpSessionBindingListener {
    
	/**
	 * All filters default to off and paging starts at 0; clearMemory returns the object to exactly
	 * these values.
	 */
	private boolean mShowCompleted = false;
	private boolean mShowActive = false;
	private boolean mShowUnactivated = false;
	private boolean mShowAborted = false;
	private boolean mShowAbortedTasks = false;
	private boolean mShowTemplate = false;
    private int mPageStart = 0;
    
    private DSLogger mLogger = null;
    private String mTempDir = null;
    private String mSessionId = null;
    /**
     * Appended to mTempDir and the session id with no separator, so the temp dir must end with one
     * if the file is meant to go inside that directory.
     */
    private static final String SESSION_FILENAME = "_wf.tmp";
    
     /**
     * @param theTempDir directory prefix of the file the display settings are stored in
     * @param theLogger logger for debug and error messages
     */
    public WorkflowSession(String theTempDir, DSLogger theLogger) {       
        mLogger = theLogger;
        mTempDir = theTempDir;
    }
	
	public void setShowActive(boolean showActive) {
		mShowActive = showActive;
	}
	
	public boolean getShowActive() {
		return mShowActive;
	}
	
	public void setShowCompleted(boolean showCompleted) {
		mShowCompleted = showCompleted;
	}
	
	public boolean getShowCompleted() {
		return mShowCompleted;
	}
	
	public void setShowUnactivated(boolean showUnactivated) {
		mShowUnactivated = showUnactivated;
	}
	
	public boolean getShowUnactivated() {
		return mShowUnactivated;
	}
	
	public void setShowAborted(boolean showAborted) {
		mShowAborted = showAborted;
	}

	public boolean getShowAborted() {
		return mShowAborted;
	}
	
	public void setShowAbortedTasks(boolean showAbortedTasks) {
		mShowAbortedTasks = showAbortedTasks;
	}

	public boolean getShowAbortedTasks() {
		return mShowAbortedTasks;
	}
	
	public void setShowTemplate(boolean showTemplate) {
		mShowTemplate = showTemplate;
	}
	
	public boolean getShowTemplate() {
		return mShowTemplate;
	}
	
	public void setPageStart(int start) {
		mPageStart = start;
	}
	
	public int getPageStart() {
		return mPageStart;
	}
    
    /**
     * Called when the object is placed in a session; disk values then overwrite the in-memory
     * settings.
     */
    public void valueBound(HttpSessionBindingEvent event) {
        //when this object is being placed into a session
        mLogger.debug("WorkflowSession.valueBound called.");
        mSessionId = event.getSession().getId();
        
        // A negative page start resets the settings, but the disk read that follows can still
        // bring back saved values.
        if (mPageStart < 0) {
            //negative page start: reset the display settings
            clearMemory();
        }
        
        readSessionDataFromDisk();
    }    
    
    public void valueUnbound(HttpSessionBindingEvent event) {
        //when the session goes away take care of persistance
        mLogger.debug("WorkflowSession.valueUnbound called.");
        mSessionId = event.getSession().getId();
        writeSessionDataToDisk();
        clearMemory();
    }
    
    /**
     * The read order must exactly match the write order in writeSessionDataToDisk: six Booleans,
     * then one Integer.
     */
    private void readSessionDataFromDisk() {
        //we need to read in a serialized file off the disk and replace the 
        //values in this object
        
        try {
            // The file name has the session id in it, so each session under the same temp dir has
            // its own saved settings.
            FileInputStream sinstream = new FileInputStream(mTempDir + mSessionId + SESSION_FILENAME);
            ObjectInputStream objstream = new ObjectInputStream(sinstream);
                                    
            mShowCompleted = ((Boolean) objstream.readObject()).booleanValue();	    	
            mShowActive = ((Boolean) objstream.readObject()).booleanValue();
            mShowUnactivated = ((Boolean) objstream.readObject()).booleanValue();
            mShowAborted = ((Boolean) objstream.readObject()).booleanValue();	
            mShowAbortedTasks = ((Boolean) objstream.readObject()).booleanValue();	
            mShowTemplate = ((Boolean) objstream.readObject()).booleanValue();
            mPageStart = ((Integer) objstream.readObject()).intValue();
            
            // The stream is closed only on success; on an exception it is left open, and fields
            // read before the failure keep their new values.
            sinstream.close();
        } 
        catch (FileNotFoundException fe) {
            //the file does not exist (possibly never created)
        }
        catch (SecurityException se) {
            // mLogger is null-checked here, although valueBound and valueUnbound call it without a
            // check.
            if (mLogger != null) {
                mLogger.error(se + ". File security exception: " + mTempDir + mSessionId + SESSION_FILENAME);
            }
        }
        catch (IOException ioe) {
            if (mLogger != null) {
                mLogger.error(ioe + ". File IO exception: " + mTempDir + mSessionId + SESSION_FILENAME);
            }
        }
        catch (ClassNotFoundException cnfe) {                
            if (mLogger != null) {
                mLogger.error(cnfe + ". Class not found exception for file: " + mTempDir + mSessionId + SESSION_FILENAME );
            }
        }
    }
    
    /**
     * Overwrites any earlier file; the field order here defines the file format.
     */
    private void writeSessionDataToDisk() {
        //we are inactive and need to be persisted
    
        try {
            FileOutputStream soutstream = new FileOutputStream(mTempDir + mSessionId + SESSION_FILENAME);
            ObjectOutputStream oobjstream = new ObjectOutputStream(soutstream);
            
            oobjstream.writeObject(new Boolean(mShowCompleted));
            oobjstream.writeObject(new Boolean(mShowActive));
            oobjstream.writeObject(new Boolean(mShowUnactivated));
            oobjstream.writeObject(new Boolean(mShowAborted));	
            oobjstream.writeObject(new Boolean(mShowAbortedTasks));	
            oobjstream.writeObject(new Boolean(mShowTemplate));
            oobjstream.writeObject(new Integer(mPageStart));
            
            oobjstream.flush();
            // Closed only on success; a failure partway through can leave a truncated file, which
            // the next read reports as an IO error.
            soutstream.close();
        }
        catch (FileNotFoundException fe) {
            //no writable file on the disk, nothing is persisted
        }
        catch (SecurityException se) {
            if (mLogger != null) {
                mLogger.error(se + ". File security exception: " + mTempDir + mSessionId + SESSION_FILENAME);
            }
        }
        catch (IOException ioe) {
            if (mLogger != null) {
                mLogger.error(ioe + ". File IO exception: " + mTempDir + mSessionId + SESSION_FILENAME);
            }
        }        
    }
    
    /**
     * Called after writing on unbind so that a reused instance starts from the defaults.
     */
    private void clearMemory() {
        //reset all display settings to their defaults
        mShowCompleted = false;
        mShowActive = false;	    
        mShowUnactivated = false;
        mShowAborted = false;
        mShowAbortedTasks = false;
        mShowTemplate = false;
        mPageStart = 0;
    }
}
