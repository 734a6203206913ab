package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.impl.util.DSLevel;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A serializable copy of the common settings for clients. Changes here do not reach
 * AuthenticationConfigCommon on their own.
 */
public class AuthenticationPropertyBeanCommon
	implements Serializable {

	/******************************************************************************************
	* METHODS IN Common Property Bean
	******************************************************************************************/

	/**
	* Retrieve the Authentication SPI factory class name
	* for this DocuShare Common Authentication Service.
	*/
	public String getSpiFactory() {
		return _sSpiFactory;
	}

	/**
	* Set the Authentication SPI factory class name
	* for this DocuShare Common Authentication Service.
	*/
	public void setSpiFactory(String sSpiFactory) {
		_sSpiFactory = sSpiFactory;
	}

	/******************************************************************************************
	* Accessor methods for information contained
	* in Hashtable containing Authentication Provider Table info
	******************************************************************************************/

	/**
	* Retreives the authentication provider table
	*/
	public Hashtable getProviderTable() {
		return _hProviderTable;
	}

	/**
	* Sets the authentication provider table
	*/
	public void setProviderTable(Hashtable hProviderTable) {
		_hProviderTable = hProviderTable;
	}

	public DSLevel getLogLevel ()
	{
		// The level is stored as text and converted on every call, so an unknown or null value is
		// handled by toDSLevel.
		return DSLevel.toDSLevel (mLogLevel);
	}

	public void setLogLevel (String sLogLevel)
	{
		mLogLevel = sLogLevel;
	}

	/******************************************************************************************
	* PRIVATE DATA MEMBERS of Common Property Bean
	******************************************************************************************/
	private Hashtable	_hProviderTable = null; // Hashtable mapping provider label to String[] table row
	private String		_sSpiFactory = null;
	private String		mLogLevel = null;
}
