/*
 * Bridges a SyncMultiBranch node to a DSSynchronousTaskImpl chosen by the DSTask attribute.
 * preActivate builds that implementation on first use, binds it to this task's remote counterpart,
 * caches it in syncTask and then calls its perform on every activation.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.workflow.Key;
import com.zalbetra.workflow.SyncMultiBranch;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.workflow.impl.DSSynchronousTaskImpl;

import java.rmi.RemoteException;

public class DralaSyncMultiBranchTask extends SyncMultiBranch {

	/**
	 * Stays null while creation fails, so each preActivate retries building it and skips perform.
	 */
	private DSSynchronousTaskImpl syncTask = null;
	
	public DralaSyncMultiBranchTask(Key key) {
		super(key);
	}

	public void preActivate() {
		if (syncTask == null) {
			String taskClassName = null;
			try {
				// The "DSTask" attribute names the task implementation class to wrap;
				// falls back to the default sync multi-branch implementation.
				taskClassName = (String) retrieveAttribute("DSTask");
				if (taskClassName == null || taskClassName.isEmpty()) {
					taskClassName = "com.cymelia.docushare.workflow.impl.DSSyncMultiBranchTaskImpl";
				}
				// Loads the class without running its static initializers; a class that is not a
				// DSSynchronousTaskImpl fails the asSubclass cast with an unchecked
				// ClassCastException that none of the catches below handle, and newInstance needs
				// an accessible no-argument constructor.
				Class<?> taskClass = Class.forName(taskClassName, false, DralaSyncMultiBranchTask.class.getClassLoader());
				DSSynchronousTaskImpl task = taskClass.asSubclass(DSSynchronousTaskImpl.class).newInstance();
				task.setRemoteDSTask(RemoteUtility.getRemoteDSTask(this));
				syncTask = task;
			}
			catch (ClassNotFoundException ex1) {
				System.err.println("ClassNotFoundException: " + taskClassName);
			}
			catch (IllegalAccessException ex2) {
				System.err.println("IllegalAccessException: " + taskClassName);
			} 
			catch (InstantiationException ex3) {
				System.err.println("IllegalAccessException: " + taskClassName);
			}
			catch (DSException dex) {
				System.err.println("DSException error code: " + dex.getErrorCode() + " - " + dex.getMessage());
				dex.printStackTrace();
			}
			catch (RemoteException rex) {
				rex.printStackTrace();
				System.err.println("RemoteException: " + rex.getMessage());
			}
			if (syncTask == null) return;
		}

		try {
			// Only DSException is caught; unchecked exceptions from perform propagate to the
			// caller.
			syncTask.perform();
		}
		catch  (DSException ex) {
			System.err.println("DSException error code: " + ex.getErrorCode() + " - " + ex.getMessage());
			ex.printStackTrace();
		}
	}

}
