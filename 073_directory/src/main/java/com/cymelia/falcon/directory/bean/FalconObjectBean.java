package com.cymelia.falcon.directory.bean;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a user or group on the handle side; membership changes are kept in separate add and remove
 * lists next to the full list.
 */
public class FalconObjectBean  {
	
	
	/**
	 * _iHandle: The handle for the bean which is the uuid of the websphere user
	 * which this bean belongs to. 
	 * _sServerName: The LDAPObject acquire its provider name from the top spot, and
	 * it becomes invalid when it is in IBMWebSphere Domain.
	 * _sRDN: A string starts from CN and end with Namspace.
	 * _alMemberof: here we use the handle if those who are in same namepace or 
	 * sasl_id if not
	 */
	private String _sHandle;
	/**
	 * Set from the provider argument.
	 */
	private String _sServerName;
	private String _sRDN;
	/*
	 * Here we use the handle which is the uuid in the IBM websphere domain to get
	 * those falconGroup beans
	 */
	private ArrayList<String> _alMemberof;
	/*
	 * New added membership uuid
	 */
	private ArrayList<String> _alMemberofAdd=new ArrayList<String>();
	/*
	 * Stale membership uuid to remove
	 */
	private ArrayList<String> _alMemberofRemove=new ArrayList<String>();
	
	private HashMap<String,String> _hmProperties;
	/*
	 * by default we think the ObjectBain is not modified
	 */
	private boolean bModified=false;
	/*
	 * represents new added object
	 */
	private boolean bNewAdded=false;
	
	/*
	 * in this case we need to remove this it from ibm ws
	 */
	private boolean bDeleted=false;
	@Inject
	public FalconObjectBean(@Assisted String sHandle, 
			@Assisted String provider,
			@Assisted String rdn,
			@Assisted ArrayList<String> al,
			@Assisted HashMap<String,String> hm)
	{
		_sHandle=sHandle;
		_sServerName=provider;
		_sRDN=rdn;
		if(al!=null)
		{
			// Clones the list, so later changes to the caller's list do not reach this bean; the
			// strings themselves are shared.
			_alMemberof=(ArrayList<String>) al.clone();
		}	
		else
		{
			_alMemberof=new ArrayList<String>();
		}	
		// Kept by reference and may be null, unlike the no-argument constructor, which always
		// creates an empty map.
		_hmProperties=hm;
	}
	
	public FalconObjectBean()
	{
		_alMemberof = new ArrayList<String>();
		_hmProperties = new HashMap<String,String>(); 
	}
	
	/**
	 * @return the _iHandle
	 */
	public String get_iHandle() {
		return _sHandle;
	}

	/**
	 * @param _iHandle the _iHandle to set
	 */
	public void set_iHandle(String _iHandle) {
		this._sHandle = _iHandle;
	}

	/**
	 * @return the _sServerName
	 */
	public String get_sServerName() {
		return _sServerName;
	}

	/**
	 * @param serverName the _sServerName to set
	 */
	public void set_sServerName(String serverName) {
		_sServerName = serverName;
	}


	
	/**
	 * @return the _sRDN
	 */
	public String get_sRDN() {
		return _sRDN;
	}

	/**
	 * @param _sRDN the _sRDN to set
	 */
	public void set_sRDN(String _sRDN) {
		this._sRDN = _sRDN;
	}

	/**
	 * @return the _alMemberof
	 */
	public ArrayList<String> get_alMemberof() {
		return _alMemberof;
	}

	
	public ArrayList<String> get_alMemberofAdd() {
		return _alMemberofAdd;
	}
	/**
	 * For add a new uuid to the _alMemberofAdd 
	 */
	public void addNewMembership(String handle)
	{
		// The contains check keeps the add list free of duplicates, at a linear cost per call.
		if(!_alMemberofAdd.contains(handle))
		{
		    _alMemberofAdd.add(handle);
		}
	}
	/**
	 * @return the _alMemberofRemove
	 */
	public ArrayList<String> get_alMemberofRemove() {
		return _alMemberofRemove;
	}
	/**
	 * For add a new uuid to the _alMemberofRemove 
	 */
	public void removeStaleMembership(String handle)
	{
		// Duplicates are skipped here too; nothing keeps a handle from being in both the add and
		// the remove list.
		if(!_alMemberofRemove.contains(handle))
		{
			_alMemberofRemove.add(handle);
		}
	}
	/**
	 * @param _alMemberof the _alMemberof to set
	 */
	public void set_alMemberof(ArrayList<String> _alMemberof) {
		// Stores the given list without copying and accepts null, unlike the constructor.
		this._alMemberof = _alMemberof;
	}


	
	/**
	 * @return the _hmProperties
	 */
	public HashMap<String, String> get_hmProperties() {
		return _hmProperties;
	}

	/**
	 * @param _hmProperties the _hmProperties to set
	 */
	public void set_hmProperties(HashMap<String, String> _hmProperties) {
		this._hmProperties = _hmProperties;
	}

	/**
	 * @return the bModified
	 */
	public boolean isbModified() {
		return bModified;
	}

	/**
	 * @param bUpdated the bModified to set
	 */
	public void setbModified(boolean bUpdated) {
		this.bModified = bUpdated;
	}

	/**
	 * @return the bNewAdded
	 */
	public boolean isbNewAdded() {
		return bNewAdded;
	}

	/**
	 * @param bNewAdded the bNewAdded to set
	 */
	public void setbNewAdded(boolean bNewAdded) {
		this.bNewAdded = bNewAdded;
	}

	/**
	 * @return the bDeleted
	 */
	public boolean isbDeleted() {
		return bDeleted;
	}

	/**
	 * @param bDeleted the bDeleted to set
	 */
	public void setbDeleted(boolean bDeleted) {
		this.bDeleted = bDeleted;
	}
    
}
