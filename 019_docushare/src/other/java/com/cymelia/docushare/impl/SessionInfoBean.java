/*
 * Captures a user's session state at login: the backend session, login principal, domain, user
 * level, group membership, licensed levels and two flags, all fixed by the constructor except the
 * locale. The server mode string is translated once into a numeric system mode, and the locale
 * stays null until setLocale is called.
 */
package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds information about a user session.
 */
public class SessionInfoBean extends Object
implements Serializable
{

	//for Serializable
	static final long serialVersionUID = -7349480873063436858L;
	BackendSession bsession = null;
	DSHandle       loginPrincipalhandle = null;
	String         domain = null;
	String         userLevel = null;
	Locale         locale = null;
	String[]       licensedUserLevels = null;
	/**
	 * Stays -1 when the server mode string matches none of the three known names.
	 */
	int            systemMode = -1;
	DSHandle[]     membership;
	boolean 	   isAnyAdmin = false;
	boolean		   glyphScanIsRunning = false;

	/**
	 * serverMode must be non-null, since the constructor calls equals on it.
	 */
	public SessionInfoBean(BackendSession  bsession ,
						   DSHandle        loginPrincipalhandle,
						   String          domain ,
						   String          userLevel,
						   String          serverMode,
						   DSHandle[]      membership,
						   boolean		   isAnyAdmin,
						   String[]        licensedUserLevels
	,boolean glyphScanIsRunning
	) throws DSException
	{
		super();

		// Set the class members
		this.bsession = bsession;
		this.loginPrincipalhandle = loginPrincipalhandle;
		this.domain = domain;
		this.userLevel = userLevel;
		this.locale = null;
		this.licensedUserLevels = licensedUserLevels;
		this.glyphScanIsRunning = glyphScanIsRunning;

		// Maps the mode name to a code: "Admin" gives 1, "ReadOnly" gives 2, "ReadWrite" gives 3;
		// any other string leaves systemMode at -1.
		if ( serverMode.equals( "Admin" ) )
		{
			this.systemMode = 1;
		}
		if ( serverMode.equals( "ReadWrite" ) )
		{
			this.systemMode = 3;
		}
		if ( serverMode.equals( "ReadOnly" ) )
		{
			this.systemMode = 2;
		}


		this.membership = membership;
		this.isAnyAdmin = isAnyAdmin;
	}

	public BackendSession getBSession()
	{
		return bsession;
	}

	public DSHandle getLoginPrincipalHandle()
	{
		return loginPrincipalhandle;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getUserLevel()
	{
		return userLevel;
	}

	/**
	 * Returns null unless setLocale has been called, because the constructor sets locale to null.
	 */
	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale( Locale locale )
	{
		this.locale = locale;
	}

	public int getSystemMode()
	{
		return this.systemMode;
	}

	public DSHandle[] getMembership()
	{
		return membership;
	}

	public boolean isAnyAdmin()
	{
		return isAnyAdmin;
	}

	public String[] getLicensedUserLevels()
	{
		return this.licensedUserLevels;
	}

	/**
	 * @return Returns the glyphScanIsRunning.
	 */
	public boolean glyphScanIsRunning() {
		return glyphScanIsRunning;
	}
}
