package com.cymelia.docushare.amber.util;

import java.io.File;

/**
 * A background thread that periodically deletes old Amber workflow files
 * (names containing "wf_") from a directory.
 */

public class DirectoryCleanup extends Thread {

	private String mDirectory				= null;
	private boolean mIsValid				= false;
	private long mSleepTime 				= 1800000; /* 30 mins */
	private int mCount						= 0;
	private long mCurrentTime;
	
	public DirectoryCleanup(String directory) {
		this(directory,1800000);
	}

	public DirectoryCleanup(String directory, long millis) {
		mDirectory 				= directory;
		// The interval is never below 30 minutes: a smaller value is raised to 1800000 ms.
		mSleepTime				= (millis < mSleepTime) ? mSleepTime : millis;
		File test				= new File(mDirectory);
		// If the path is not an existing directory, run() returns at once and nothing is ever
		// deleted.
		if (test.isDirectory()) {
			mIsValid			= true;
		}
	}

	/**
	 * Run this background process.
	 */
	public void run() {
		while (mIsValid) {
			try {
				mCurrentTime = System.currentTimeMillis();
				File filterDir			= new File(mDirectory);
				doDelete(filterDir);
				sleep(mSleepTime);
				mCount					= 0;
			} catch (Exception ex) {
				// Any failure, including an interrupt during sleep, stops the loop for good.
				mCount					= 0;
				ex.printStackTrace();
				mIsValid				= false;
			}
		}
	}

	/**
	 * Delete old Amber workflow files whose names contain "wf_".
	 * @param filterDir the directory to delete files from.
	 */
	private int doDelete(File filterDir) {
		File[] files = filterDir.listFiles();
		for(int x = 0; x < files.length; x++) {
			String theName = files[x].getName();
			// A file is deleted only if its name contains "wf_" and it is older than one sleep
			// interval. mCount counts successful deletes only.
			if ((theName.indexOf("wf_") > -1) && 
				((mCurrentTime - files[x].lastModified() > mSleepTime) &&
					(files[x].delete()))) {
					mCount++;
			}
		}
		return mCount;
	}

}
