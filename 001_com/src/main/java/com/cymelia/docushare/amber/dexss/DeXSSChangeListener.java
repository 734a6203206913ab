/*
 * Receives change messages, optionally with a system id and the affected value.
 */
package com.cymelia.docushare.amber.dexss;

public interface DeXSSChangeListener {
	
	public void logXSSChange(String infoMsg);
	public void logXSSChange(String infoMsg, String systemId);
	public void logXSSChange(String infoMsg, String systemId, String value);
	
}
