/*
 * Collects LDAP diagnostics per server by passing each event to a ServerDiagnosis held in a map
 * keyed by server name and created on first use. getDiagnosis renders all of them under an
 * ldapDiagnosis element. Its numOfServer child counts the servers that have had at least one event
 * recorded.
 */
package com.cymelia.falcon.directory.util;

import java.util.HashMap;

import org.jdom.Element;

public class LDAPDiagnosis {

	/**
	 * Entries are never removed, so a server stays counted once any event has named it.
	 */
	private HashMap<String, ServerDiagnosis> hmServerDiagnosis = new HashMap<String, ServerDiagnosis>();

	/**
	 * Creates the entry on the first lookup, so it returns an object for any name, null included,
	 * since HashMap accepts a null key.
	 */
	private ServerDiagnosis getServerDiagonisis(String serverName) {
		if (!hmServerDiagnosis.containsKey(serverName)) {
			hmServerDiagnosis.put(serverName, new ServerDiagnosis(serverName));
		}
		return hmServerDiagnosis.get(serverName);
	}

	public Element getDiagnosis() {
		Element eLdapDiagnosis = new Element("ldapDiagnosis");
		eLdapDiagnosis.addContent(new Element("numOfServer").addContent(String
				.valueOf(hmServerDiagnosis.size())));
		// The server children follow HashMap iteration order, so their order is not stable between
		// calls.
		for (ServerDiagnosis sd :hmServerDiagnosis.values()){
			eLdapDiagnosis.addContent(sd.getDiagnosis());
		}
		return eLdapDiagnosis;
	}

	public void fullSync(String serverName, boolean successful, long duration) {
		getServerDiagonisis(serverName).fullSync(successful, duration);
	}
	
	public void partialSync(String serverName, boolean successful, long duration) {
		getServerDiagonisis(serverName).partialSync(successful, duration);
	}

	public void createUser(String serverName) {
		getServerDiagonisis(serverName).createUser();
	}
	
	public void modifyUser(String serverName) {
		getServerDiagonisis(serverName).modifyUser();
	}
	
	public void createGroup(String serverName) {
		getServerDiagonisis(serverName).createGroup();
	}
	
	public void modifyGroup(String serverName) {
		getServerDiagonisis(serverName).modifyGroup();
	}
	
	public void testConnection(String serverName, boolean successful) {
		getServerDiagonisis(serverName).testConnection(successful);
	}

	public void searchLdap(String serverName, boolean successful) {
		getServerDiagonisis(serverName).searchLdap(successful);
	}

	public void manualSync(String serverName, boolean successful) {
		getServerDiagonisis(serverName).manualSync(successful);
	}
	
	public void addUser(String serverName, boolean successful){
		ServerDiagnosis sd =getServerDiagonisis(serverName);
		if(sd!=null){
			sd.addUser(successful);
		}
	}

}
