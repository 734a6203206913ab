/*
 * Wraps the JNDI directory context so each getAttributes and search call runs under a watchdog
 * thread. The watchdog interrupts the calling thread once the LDAP connection timeout passes. Each
 * call starts its own tracker, delegates to InitialDirContext, and stops the tracker in a finally
 * block, so the interrupt can only fire while the call is still running.
 */
package com.cymelia.docushare.directory.impl;

import java.util.Hashtable;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DSInitialDirContext extends InitialDirContext{
	/**
	 * Copied once when the class loads and used in milliseconds, as passed to sleep; later changes
	 * to the source field are not seen here.
	 */
	private static long ldapConnectionTimeOut = DirectoryServerLDAPImpl.ldapConnectionTimeOut;
  public DSInitialDirContext(boolean lazy) throws NamingException {
    super(lazy);
  }

  public DSInitialDirContext(Hashtable environment)
        throws NamingException {
    super(environment);
  }

  public DSInitialDirContext() throws NamingException {
  }
  
  public Attributes getAttributes(Name name, String[] attrIds) 
		  throws NamingException {
	Attributes tempAttributes = null;
	ConnectionTimeTracker theConnTimeTracker = null;

	theConnTimeTracker = new ConnectionTimeTracker();
	theConnTimeTracker.start();

	try {
	  tempAttributes = super.getAttributes(name,attrIds);
	} finally {
	  if (theConnTimeTracker != null) {
	    theConnTimeTracker.stop();
	  }
	}

	return tempAttributes;
  }

  /**
   * Unlike the other overloads this one is synchronized, so String-name searches on one context
   * run one at a time.
   */
  public synchronized NamingEnumeration<SearchResult> search(String name, String filter,
		         SearchControls cons)
			     throws NamingException {
	NamingEnumeration<SearchResult> tempResult = null;
	ConnectionTimeTracker theConnTimeTracker = null;

	theConnTimeTracker = new ConnectionTimeTracker();
	theConnTimeTracker.start();

	try {
	  tempResult = super.search(name,filter,cons);
	} finally {
	  if (theConnTimeTracker != null) {
        theConnTimeTracker.stop();
	  }
	}

	return tempResult;
  }

  public NamingEnumeration<SearchResult> search (Name name, String filter, SearchControls cons) 
  throws NamingException {
	NamingEnumeration<SearchResult> tempResult = null;
    ConnectionTimeTracker theConnTimeTracker = null;

    theConnTimeTracker = new ConnectionTimeTracker();
    theConnTimeTracker.start();

    try {
      tempResult = super.search(name,filter,cons);
    } finally {
      if (theConnTimeTracker != null) {
        theConnTimeTracker.stop();
      }
    }

    return tempResult;

  }

  // interrupts the calling thread once the LDAP connection timeout has elapsed
  class ConnectionTimeTracker extends Thread{
    boolean bInterrupted = false;
    /**
     * Captured when the tracker is constructed, which happens on the thread making the directory
     * call, so that thread is the one interrupted.
     */
    Thread parent = Thread.currentThread();

    public void run() {
	  try {
	    sleep(ldapConnectionTimeOut);
	  } catch (InterruptedException ie) {
	    bInterrupted = true;
	  }

	  // An interrupt of the tracker during its sleep cancels the timeout and leaves the caller
	  // untouched.
	  if (!bInterrupted) {
        parent.interrupt();
	  }

    }

    @Override
    protected void finalize() throws Throwable {
      try {
        parent = null;
      } finally {
        super.finalize();
      }
    }

  }
}
