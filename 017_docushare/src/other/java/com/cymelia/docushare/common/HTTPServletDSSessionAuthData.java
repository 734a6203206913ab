package com.cymelia.docushare.common;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSSession;

/**
 * Plain holder for session, session id and credential; nothing is validated and every getter may
 * return null until its setter has been called.
 */
public
class HTTPServletDSSessionAuthData
{
	private DSSession	session		= null;
	private String		sessionID	= null;
	private DSCredential	credential	= null;


   /**
    * set created session object
    */
   public
   void setSession(DSSession	session)
	{
		this.session = session;
	}


   public
   void setSessionId(String sessionID)
	{
		this.sessionID = sessionID;
	}


   public
   void setCredential(DSCredential credential)
	{
		this.credential = credential;
	}


	/**
	 * get created session object, may be null if not set
	 */
	public
	DSSession getSession()
	{
		return session;
	}


	/**
	 * get session id
	 */
	public
	String getSessionId()
	{
		return sessionID;
	}


	/**
	 * get credential used to create session object
	 */
	public
	DSCredential getCredential()
	{
		return credential;
	}

}
