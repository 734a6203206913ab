package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;

import java.io.Serializable;

/**
* This class provides a Java Bean representation of all the authentication service configuration
* properties.
*/

public class AuthenticationPropertyBean
	implements Serializable {

	/******************************************************************************************
	* CONSTRUCTOR
	******************************************************************************************/

	/**
	* Default Constructor
	*/
	public AuthenticationPropertyBean() throws AuthenticationException {
		_apbCommon = new AuthenticationPropertyBeanCommon();
	}

	/**
	* Operation-Specific Configuration Property Bean Constructor
	*/
	public AuthenticationPropertyBean(AuthenticationPropertyBeanCommon apbc)
		throws AuthenticationException {

		// A null common bean is rejected here, but setPropertyBeanCommon accepts null.
		if (apbc == null) {
			throw new AuthenticationException(8, "Invalid arguments");
		}

		_apbCommon = apbc;
	}

	/******************************************************************************************
	* OPERATIONS IN Property Bean
	******************************************************************************************/

	/**
	* This operation is used by a client to obtain the AuthenticationPropertyBeans Common object.
	*
	* @return the AuthenticationPropertyBeanCommon held by this bean
	*/
	public AuthenticationPropertyBeanCommon getPropertyBeanCommon() {
		return _apbCommon;
	}

	/**
	* This operation is used to set the AuthenticationPropertyBeans Common object.
	*
	* @param apbCommon the object containing common config information
	*/
	public void setPropertyBeanCommon(AuthenticationPropertyBeanCommon apbCommon) {

		_apbCommon = apbCommon;
		// This flag is never cleared, so once set it stays true for the life of the bean.
		_bCommonUpdated = true;
	}

	/**
	* Returns true if setPropertyBeanCommon is called.
	*/
	public boolean isCommonUpdated() { return _bCommonUpdated; }

	/******************************************************************************************
	* PRIVATE DATA MEMBERS of Property Bean
	******************************************************************************************/
	private AuthenticationPropertyBeanCommon _apbCommon = null;

	/******************************************************************************************
	* STATE FLAG MEMBERS of Property Bean
	******************************************************************************************/
	private boolean _bCommonUpdated = false;
}
