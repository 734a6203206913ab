/*
 * Tracks, per LDAP server name, whether a synchronization is running, so callers can check one
 * server or all of them. A name that is not in the map counts as not syncing.
 */
package com.cymelia.falcon.directory.util;

import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class LDAPSignal {
	
	protected static Logger cat = Logger
	.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");	
	
	private HashMap<String,Boolean> hmIsSyncing=new HashMap<String,Boolean>();
	
	public void initSyncSignals(Set<String> serverNames){
		for (String serverName: serverNames){
			cat.debug("LDAPSignal init: serverName "+serverName);
			if (hmIsSyncing.containsKey(serverName)){
				// Putting back the current value keeps an in-progress flag through a second init;
				// only new names start at false.
				hmIsSyncing.put(serverName,hmIsSyncing.get(serverName));
			}
			else {
				hmIsSyncing.put(serverName, false);	
			}
	
		}

	}
	
	public boolean isSyncing(String servername){
		if(hmIsSyncing.containsKey(servername)){
			return hmIsSyncing.get(servername);
		}
		else{
			return false;
		}
	}
	
	/**
	 * True when any server is flagged. With no servers registered, the answer is false.
	 */
	public boolean isSyncing(){
		for (boolean syncing: hmIsSyncing.values() ){
			if(syncing){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the flag without checking it first, and also adds servers that were never passed to
	 * initSyncSignals.
	 */
	public synchronized void setSyncing(String servername){
		hmIsSyncing.put(servername, true);
	}
	
	public synchronized void releaseSyncing(String servername){
		hmIsSyncing.put(servername, false);
	}


}
