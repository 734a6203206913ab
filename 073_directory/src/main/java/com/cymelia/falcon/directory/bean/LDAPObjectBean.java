package com.cymelia.falcon.directory.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one changed directory entry as it is passed to the sync push operations.
 */
public class LDAPObjectBean {

	
	/**
	 * _sServerName: The domain name to which it belongs.
	 * _sRDN: A string starts from different attributes based on what integrated server is.
	 * _sNewRDN: For rename on operation will use it.
	 * _alMemberof: for this it should be also a RDN 
	 * _alMember: In fact we should get this variable if there is no change in integrated server
	 */
	
	private String _sServerName;
	private String _sRDN;
	/**
	 * Set only for a rename event, holding the full DN after the rename.
	 */
	private String _sNewRDN;
	/*
	 * Here we use the rdn to get those domains to which this user/group belongs 
	 */
	private ArrayList<String> _alMemberof;
	
	/*
	 * Here we use the RDN to get the purified LDAPOBject bean
	 */
	private ArrayList<String> _alMember;
	
		
	private HashMap<String,String> _hmProperties;
	
	/**
	 * Defaults to true, so a bean reads as a user unless setUser(false) is called.
	 */
	private boolean bUser=true;
	
	
	/**
	 * The lists and the map start empty and non-null, so callers can add to them at once.
	 */
	public LDAPObjectBean()
	{
	
	    _alMemberof = new ArrayList<String>();
	    _alMember=new ArrayList<String>();
		_hmProperties = new HashMap<String,String>(); 
	}
	

	public String get_sServerName() 
	{
		return _sServerName;
	}
	/**
	 * @param serverName the _sServerName to set
	 */
	public void set_sServerName(String serverName) 
	{
		_sServerName = serverName;
	}
	
	/**
	 * @return the _sRDN
	 */
	public String get_sRDN() 
	{
		return _sRDN;
	}

	/**
	 * @param _sRDN the _sRDN to set
	 */
	public void set_sRDN(String _sRDN) 
	{
		this._sRDN = _sRDN;
	}

	/**
	 * @return the _alMemberof
	 */
	public ArrayList<String> get_alMemberof() 
	{
		return _alMemberof;
	}

	/**
	 * @param _alMemberof the _alMemberof to set
	 */
	public void set_alMemberof(ArrayList<String> _alMemberof) 
	{
		this._alMemberof = _alMemberof;
	}


	
	/**
	 * @return the _hmProperties
	 */
	public HashMap<String, String> get_hmProperties() 
	{
		return _hmProperties;
	}

	/**
	 * @param _hmProperties the _hmProperties to set
	 */
	public void set_hmProperties(HashMap<String, String> _hmProperties) 
	{
		this._hmProperties = _hmProperties;
	}


	public boolean isUser() 
	{
		return bUser;
	}


	public void setUser(boolean isUser) 
	{
		this.bUser = isUser;
	}


	/**
	 * @return the _sNewRDN
	 */
	public String get_sNewRDN() 
	{
		return _sNewRDN;
	}


	/**
	 * @param _sNewRDN the _sNewRDN to set
	 */
	public void set_sNewRDN(String _sNewRDN) 
	{
		this._sNewRDN = _sNewRDN;
	}


	/**
	 * @return the _alMember
	 */
	public ArrayList<String> get_alMember() 
	{
		return _alMember;
	}


	/**
	 * @param _alMember the _alMember to set
	 */
	public void set_alMember(ArrayList<String> _alMember) 
	{
		this._alMember = _alMember;
	}


	
    
}
