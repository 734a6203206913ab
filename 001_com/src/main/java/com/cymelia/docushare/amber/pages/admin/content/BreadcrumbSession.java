/*
 * Keeps a session's breadcrumb list in memory and saves it to a serialized file, one per session,
 * when the object is unbound from an HTTP session. On bind it reads that file back, but only if no
 * list was supplied. The servlet container drives both steps through the binding-listener
 * callbacks, which also record the session id that names the file. After unbind the list is
 * cleared, so it is only meaningful between a bind and the next unbind.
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

/**
 * Holds session breadcrumb data.
 */

public class BreadcrumbSession implements Serializable, HttpSessionBindingListener
{

	/**
	 * May be null; valueBound then tries to load it from the session's file.
	 */
	private ArrayList mList;
	private String mAmberHomeTemp;
	private String mSessionId;
	/**
	 * Appended to the temp directory and the session id, so that directory string must end with a
	 * separator; each session has its own file.
	 */
	private static final String SESSION_FILENAME = "_bc.tmp";
	private DSLogger mLogger;

	public BreadcrumbSession(ArrayList list, String tempDir, DSLogger logger) 
	{
		mList = list;
		mAmberHomeTemp = tempDir;
		mLogger = logger;
		mLogger.debug("Create BreadcrumbSession");
	}

	/* bind event */
	public void valueBound(HttpSessionBindingEvent event)
	{
		mLogger.debug("BreadcrumbSession.valueBound called.");
		// The id must be stored before reading, because it forms the file name, e.g. "/tmp/" +
		// "ABC" + "_bc.tmp" gives "/tmp/ABC_bc.tmp".
		mSessionId = event.getSession().getId();
		if (mList == null)
		{
			readSessionDataFromDisk();
		}
	}

	/* unbind event */
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		mLogger.debug("BreadcrumbSession.valueUnbound called.");
		mSessionId = event.getSession().getId();
		// Writing must come before clearing, because clearMemory empties the same list object; in
		// the other order an empty list would be saved.
		writeSessionDataToDisk();
		clearMemory();
	}

	public void setBreadcrumbList(ArrayList list)
	{
		mList = list;
	}

	public ArrayList getBreadcrumbList()
	{
		return mList;
	}

	private void readSessionDataFromDisk()
	{
		try
		{
			FileInputStream istream = new FileInputStream(mAmberHomeTemp+mSessionId+
								      SESSION_FILENAME);
			ObjectInputStream in = new ObjectInputStream(istream);
			// The cast expects the file to hold the ArrayList that writeSessionDataToDisk
			// serialized.
			mList = (ArrayList) in.readObject();
			istream.close();
		}
		catch (FileNotFoundException e)
		{
			//first time login so a file won't exist yet
		}
		catch (SecurityException securityEx)
		{
			if (mLogger != null)
			{
				mLogger.error(securityEx + ". File security exception: "+
					      mAmberHomeTemp+mSessionId+SESSION_FILENAME);
			}
		}
		catch (IOException ioEx)
		{
			if (mLogger != null)
			{
				mLogger.error(ioEx + ". File IO exception: "+
					      mAmberHomeTemp+mSessionId+SESSION_FILENAME);
			}
		}
		catch (ClassNotFoundException notFoundEx)
		{
			if (mLogger != null)
			{
				mLogger.error(notFoundEx + ". Class not found exception for "+
					      "file: "+mAmberHomeTemp+mSessionId+SESSION_FILENAME);
			}
		}		
	}

	private void writeSessionDataToDisk()
	{
		try
		{
			FileOutputStream ostream = new FileOutputStream(mAmberHomeTemp+mSessionId+
									SESSION_FILENAME);
			ObjectOutputStream out = new ObjectOutputStream(ostream);
			out.writeObject(mList);
			// Pushes any buffered object data into the file before the stream is closed.
			out.flush();
			ostream.close();
		}
		catch (FileNotFoundException e)
		{
			//the file could not be created; nothing is saved
		}
		catch (SecurityException securityEx)
		{
			if (mLogger != null)
			{
				mLogger.error(securityEx + ". File security exception: "+
					      mAmberHomeTemp+mSessionId+SESSION_FILENAME);
			}
		}
		catch (IOException ioEx)
		{
			if (mLogger != null)
			{
				mLogger.error(ioEx + ". File IO exception: "+
					      mAmberHomeTemp+mSessionId+SESSION_FILENAME);
			}
		}
	}
	
	private void clearMemory()
	{
		// Clears in place, so any reference a caller got from getBreadcrumbList becomes empty too.
		mList.clear();
	}

}
