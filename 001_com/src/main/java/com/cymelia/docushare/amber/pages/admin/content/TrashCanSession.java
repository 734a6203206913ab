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

/**
 * Keeps the trash can listing for an HTTP session; when unbound it writes both lists to a temp
 * file and empties them, and when bound again it reloads them if either list is null.
 */
public class TrashCanSession implements Serializable, HttpSessionBindingListener {
	
	/** ArrayList containing the TrashCanItem objects to be displayed on the page. */
	private ArrayList mList;
	
	/** ArrayList containing all the handles string representations. */
	private ArrayList mHandleList;
	
	/** 
	* Indicates the directory in which we should save the temp TrashCan session file.
	*/
	private String mAmberHomeTemp;
	private String mSessionId;
	/**
	 * Appended to mAmberHomeTemp and the session id with no separator, so the directory string must
	 * end with a path separator; each session has its own file.
	 */
	private final static String SESSION_FILENAME = "_tc.tmp";
	
	/** Server log. */
	private DSLogger mLogger;
	
	/** Deleted by retrieved flag. **/
	private boolean mDeletedByRetrieved = false;
	
	/*******************************************************************************************************************************************************************************************
	* Constructor. Takes the session data from the given information object.
	*
	* @param aInfo TrashCanInformation object containing the session data.
	* @param aAmberHomeTemp String containing the directory in which we should save the temp TrashCan session file.
	* @param aLogger DSLogger server log.
	*/
	public TrashCanSession(TrashCanInformation aInfo, String aAmberHomeTemp, DSLogger aLogger) {
		// The lists are shared with aInfo, not copied, so clearMemory also empties the lists held
		// by aInfo.
		mList = aInfo.getItems();
		mHandleList = aInfo.getHandles();
		mAmberHomeTemp = aAmberHomeTemp;
		mLogger = aLogger;
	}
	
	
	/*******************************************************************************************************************************************************************************************
	* This method implements the HttpSessionBindingListener interface. Reads the session data from disk if it is not in memory.
	*/
	public void valueBound(HttpSessionBindingEvent event) {
		mLogger.debug("TrashCanSession.valueBound called.");
		mSessionId = event.getSession().getId();
		
		// Reload only when a list is missing; lists emptied by clearMemory are not null, so they
		// are not reloaded here.
		if (mList == null || mHandleList == null) {
			// On any read failure the lists keep their prior values, which may still be null.
			readSessionDataFromDisk();
		}
	}
	
	
	/*******************************************************************************************************************************************************************************************
	* This method implements the HttpSessionBindingListener interface. Writes the session data to disk and clears it from memory.
	*/
	public void valueUnbound(HttpSessionBindingEvent event) {
		mLogger.debug("TrashCanSession.valueUnbound called.");
		mSessionId = event.getSession().getId();
		
		// Writing must come before clearing; reversing the order would save empty lists.
		writeSessionDataToDisk();
		// Throws NullPointerException if either list is null, for example after a failed disk
		// read.
		clearMemory();
	}
	
		
	/*******************************************************************************************************************************************************************************************
	* Sets the TrashCan objects.
	*
	* @param aList java.util.ArrayList containing TrashCanItem objects.
	*/
	public void setTrashCanItems(ArrayList aList) {
		mList = aList;
	}
	
	/*******************************************************************************************************************************************************************************************
	* Returns the TrashCan objects as an ArrayList.
	*
	* @return java.util.ArrayList containing TrashCanItem objects.
	*/
	public ArrayList getTrashCanItems() {
		return mList;
	}
	
	
	/*******************************************************************************************************************************************************************************************
	* Sets the handles list.
	*
	* @param aHandles java.util.ArrayList containing the handles.
	*/
	public void setHandles(ArrayList aHandles) {
		mHandleList = aHandles;
	}
	
	/*******************************************************************************************************************************************************************************************
	* Gets the handles list.
	*
	* @return java.util.ArrayList containing the handles.
	*/
	public ArrayList getHandles() {
		return mHandleList;
	}
	
	
	/*******************************************************************************************************************************************************************************************
	* Sets the boolean mDeletedByRetrieved.
	*
	* @param aDeletedByRetrieved The deleted by retrieved flag.
	*/
	public void setDeletedByRetrieved(boolean aDeletedByRetrieved) {
		mDeletedByRetrieved = aDeletedByRetrieved;
	}
	
	/*******************************************************************************************************************************************************************************************
	* Gets the boolean mDeletedByRetrieved.
	*
	* @return boolean containing the deleted by retrieved flag.
	*/
	public boolean getDeletedByRetrieved() {
		return mDeletedByRetrieved;
	}
	
	
	/*******************************************************************************************************************************************************************************************
	* Reads the item and handle lists from the temp session file.
	*/
	private void readSessionDataFromDisk() {
		// Read order must match write order: items first, then handles.
		try {
			/** FileInputStream for the temp file. */
			FileInputStream istream = new FileInputStream(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			
			/** ObjectInputStream. */
			ObjectInputStream input = new ObjectInputStream(istream);

			// Read the items list.
			mList = (ArrayList)input.readObject();
	
			// Read the handles list.
			mHandleList = (ArrayList)input.readObject();
			
			// Close the input stream.
			istream.close();
		}
		catch(FileNotFoundException e) {} // No temp file written yet. This is ok.
		catch(SecurityException fs) {
			// mLogger may be null here since the constructor accepts it as given, so each log call
			// is guarded; valueBound logs without this guard.
			if (mLogger != null) {
				mLogger.error(fs + ". File security exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			}
		}
		catch(IOException io) {
			if (mLogger != null) {
				mLogger.error(io + ". File IO exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			}
		}
		catch(ClassNotFoundException nf) {
			if (mLogger != null) {
				mLogger.error(nf + ". Class not found exception for file: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			}
		}
	}
	
	
	/*******************************************************************************************************************************************************************************************
	* Writes the item and handle lists to the temp session file.
	*/
	private void writeSessionDataToDisk() {
		// Creating the stream truncates any earlier file of this session, so only its latest lists
		// survive.
		try {
			/** FileOutputStream for the temp file. */
			FileOutputStream ostream = new FileOutputStream(mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			
			/** ObjectOutputStream. */
			ObjectOutputStream output = new ObjectOutputStream(ostream);
			
			// Save off the items list.
			output.writeObject(mList);
			
			// Save off the handles list.
			output.writeObject(mHandleList);
			
			// Flush the object output stream.
			output.flush();
			
			// Close the output stream.
			ostream.close();
		}
		catch(FileNotFoundException e) {}
		catch(SecurityException fs) {
			if (mLogger != null) {
				mLogger.error(fs + ". File security exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			}
		}
		catch(IOException io) {
			if (mLogger != null) {
				mLogger.error(io + ". File IO exception: " + mAmberHomeTemp + mSessionId + SESSION_FILENAME);
			}
		}
	}
	
	/*********************************************************************************************************************************
	* Clears the memory objects for the session data.
	*/
	private void clearMemory() {
		// Empties the lists in place rather than dropping them, so other holders of the same lists
		// also see them empty.
		mList.clear();
        mHandleList.clear();
	}
	
	
}
