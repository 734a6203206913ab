package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBeanCommon;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.object.DSUser;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Session-scoped backend operations run on behalf of the principal in loginPrincipalHandle. Every
 * database call passes that principal's membership, so reads and writes are limited to what this
 * login may see.
 */
public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession 
{
	/** Reference to the server */
	private final BackendServerImpl server;

    /** Handle of the principal that logged in */
    private DSHandle loginPrincipalHandle;	

	private String domain;

	/**
	 * Returns the ACL of one object as seen by the session principal. A null result from the
	 * connection is reported as DSException code 3 ("No such handle"), not as an empty array.
	 */
	public DSAclEntry[]
		getAclEntries(DSHandle objectHandle)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.getAclEntries "  +objectHandle);

		// The mode check runs before argument validation, so a null handle in the wrong system
		// mode gets DSBadStateException, not IllegalArgumentException.
		if( !server.readModeNeeded() )
			throw
				new DSBadStateException(
					24,
					"Operation failed because system is not in read or " +
					"read-write mode");
				
		if (objectHandle == null)
			throw new IllegalArgumentException();

		DSAclEntry [] aclEntries = null;
		
		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("getAclEntries");

			aclEntries = connection.getAclEntries(objectHandle, server.getMembership(connection,loginPrincipalHandle));
		}
		finally
		{
			// The connection is released on both success and failure. The null test covers
			// getConnection itself throwing.
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.getAclEntries", beginTime);
		}
		// This check comes after the finally block, so the connection is already released when the
		// error is thrown.
		if (aclEntries == null)
		{
			DSException exc =
				new DSException(3, "No such handle");
			throw exc;
		}
		return aclEntries;
	}


	/**
	 * Replaces the whole ACL of an object, optionally cascading. The connection returns every
	 * handle whose ACL changed, and each one gets an event and an access record.
	 */
	public void 
		replaceAclEntries(	DSHandle objectHandle,
							DSAclEntry[] newAclEntries,
							boolean cascade, 
							boolean stooped)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.replaceAclEntries "  +objectHandle);

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");
				
		if (objectHandle == null  || newAclEntries == null)
		{
			throw new IllegalArgumentException();
		}
		
		DSHandle [] recursiveHandles = null;		

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("replaceAclEntries");

			recursiveHandles = connection.replaceAclEntries(objectHandle, newAclEntries,
											  					 cascade, stooped, server.getMembership(connection,loginPrincipalHandle));
		}
		catch(DSException dse)
		{
			// Rollback.
			connection.rollback();
			// The original DSException is rethrown unchanged after rollback, so callers see the
			// database error code.
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace( "BackendSessionImpl.replaceAclEntries", beginTime);
		}

		// Let the Event generator know about changes...
		if ( recursiveHandles != null ) 
		{
			DSEventObjectInfo[] eventObjectInfos =
				new DSEventObjectInfo[recursiveHandles.length];
			for (int xx=0; xx<recursiveHandles.length; xx++)
			{
				eventObjectInfos[xx] =
					new DSEventObjectInfo( recursiveHandles[xx], null, null, loginPrincipalHandle );
			}
			// An empty result array produces no event and no access data, even though an empty
			// info array was already built.
			if (recursiveHandles.length > 0) 
			{
				emitObjectEvent(16, eventObjectInfos, new String[0]);
												
				server.addAccessData(recursiveHandles, 4, "", 
										loginPrincipalHandle);
			}
		}		
	}


	/**
	 * Same flow as replaceAclEntries, but adds and removes individual entries. Neither entry array
	 * is checked for null here; that is left to the connection.
	 */
	public void 
		modifyAclEntries(DSHandle objectHandle,
						DSAclEntry[] entriesToAdd,
						DSAclEntry[] entriesToRemove,
						boolean cascade, 
						boolean stooped)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.modifyAclEntries "  +objectHandle);

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");
				
		if (objectHandle == null)
			throw new IllegalArgumentException();
		
		DSHandle [] recursiveHandles = null;		

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("modifyAclEntries");

			recursiveHandles = connection.modifyAclEntries(objectHandle, entriesToAdd, entriesToRemove,
											  					 cascade, stooped, server.getMembership(connection,loginPrincipalHandle));
		}
		catch(DSException dse)
		{
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace( "BackendSessionImpl.modifyAclEntries", beginTime);
		}

		// Let the Event generator know about changes...
		if ( recursiveHandles != null ) 
		{
			DSEventObjectInfo[] eventObjectInfos =
				new DSEventObjectInfo[recursiveHandles.length];
			for (int xx=0; xx<recursiveHandles.length; xx++)
			{
				eventObjectInfos[xx] =
					new DSEventObjectInfo( recursiveHandles[xx], null, null, loginPrincipalHandle );
			}
			if (recursiveHandles.length > 0) {
				emitObjectEvent(16, eventObjectInfos, new String[0]);
				server.addAccessData(recursiveHandles, 4, "", 
										loginPrincipalHandle);
			}

		}		

	}

	
	/**
	 * Removes ACL entries identified by handle, with the same event and access-data handling as
	 * the other ACL mutators.
	 */
	public void 
		removeAclEntries(DSHandle objectHandle,
						 DSHandle[] aclEntriesToRemove,
						 boolean cascade, 
						 boolean stooped)
		throws DSException, DSAuthorizationException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.removeAclEntries "  +objectHandle);

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");
				
		if (objectHandle == null)
			throw new IllegalArgumentException();
		
		DSHandle [] recursiveHandles = null;		

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("removeAclEntries");

			recursiveHandles = connection.removeAclEntries(objectHandle, aclEntriesToRemove, cascade, stooped,
						server.getMembership(connection,loginPrincipalHandle));
		}
		catch(DSException dse)
		{
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace( "BackendSessionImpl.removeAclEntries", beginTime);
		}

		// Let the Event generator know about changes...
		if ( recursiveHandles != null ) 
		{
			DSEventObjectInfo[] eventObjectInfos =
				new DSEventObjectInfo[recursiveHandles.length];
			for (int xx=0; xx<recursiveHandles.length; xx++)
			{
				eventObjectInfos[xx] =
					new DSEventObjectInfo( recursiveHandles[xx], null, null, loginPrincipalHandle );
			}
			if (recursiveHandles.length > 0) {
				emitObjectEvent(16, eventObjectInfos, new String[0]);
				server.addAccessData(recursiveHandles, 4, "", 
					loginPrincipalHandle);
			}
		}		

	}


	
	
	/**
	 * Renames an internal user and requires the user's current password. It checks the password
	 * against the stored encoding, then hands off to changeUserDistinguishedName with the old
	 * domain.
	 */
	public void 
	changeLocalUsername(DSHandle user, String newUsername, String password)
							throws DSException, DSAuthenticationException, DSAuthorizationException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.changeLocalUsername " +user);

		if( !server.readWriteModeNeeded() )
		throw
			new DSBadStateException(
				25,
				"Operation failed because system is not in read-write mode");

		if( (user == null) || (newUsername == null) )
			throw new IllegalArgumentException();

		if ( !user.getClassName().equals("User") )
			throw new IllegalArgumentException("not a user: " + user );

		if( password != null )
		{
			// The incoming password is decoded before use, so the comparison below works on the
			// decoded form.
			encodeUtility enc = new encodeUtility();
			password = enc.decodeThis(password);
		}

		// lower case on new username
		newUsername = newUsername.toLowerCase();


		String oldDomain = null;

		DbConnection connection = null;
		try
		{
			// Get a transient connection...
			connection = server.getConnection("changeLocalUsername");

			DbResultItem dbUser2 = connection.loadProperties(user,
															new DSSelectSet(new String[]{"domain", "password", "username"}),
															server.getMembership(connection,loginPrincipalHandle));
			oldDomain = (String)dbUser2.getProperties().get("domain");
			String oldEncodedPassword = (String)dbUser2.getProperties().get("password");
			String oldUserName = (String)dbUser2.getProperties().get("username");

			DomainTable dt = new DomainTableImpl();
			if( dt.isExternal(oldDomain) )
			{
				throw new IllegalArgumentException("not an internal user: " + user);
			}
			// the given password must match the current one
			else if (!AuthenticationUtilities.encodePassword(oldUserName.toLowerCase(), password).equals(oldEncodedPassword))
			{
				throw new IllegalArgumentException("cannot change password in this call.  Must provide actual, working password in this call (changeLocalUsername)");
			}

		}
		catch(DSException dse)
		{
			throw dse;
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.changeLocalUsername", beginTime);
		}
		// Passing oldDomain as the new domain routes the call into the "all three" branch. Because
		// the domain is equal, only the username and password change. This call happens after the
		// first connection is released, and it opens its own connection.
		changeUserDistinguishedName(user, oldDomain, newUsername, password);

	}


	/**
	 * Moves a group to another domain. Write permission (level 2) on the group is checked before
	 * any change. The save is wrapped in its own transaction.
	 */
	public void 
		changeGroupDomain(DSHandle group, String newDomainName)
							throws DSException, DSAuthorizationException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.changeGroupDomain " +group);

		if( (group == null) || (newDomainName == null))
			throw new IllegalArgumentException();

		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("changeGroupDomain");
			if(!connection.checkPermissions(group, 
											server.getMembership(connection,loginPrincipalHandle), 
											2))
			{
				throw new DSAuthorizationException(
									5,
									"must have write access");
			}
			Map propMap = new HashMap();
			propMap.put("domain", newDomainName);
			try
			{
				connection.beginTransaction();
				connection.saveProperties(group, propMap, 
										   server.getMembership(connection,loginPrincipalHandle), 
		true);
				connection.commit();
			}
			catch(DSException dse)
			{
				// Rollback.
				connection.rollback();
				throw dse;
			}
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.changeGroupDomain", beginTime);
		}

		String [] dssArray = {"domain"};

		DSEventObjectInfo info =
			new DSEventObjectInfo( group, null, null, loginPrincipalHandle );	

		// Event 32 reports only the "domain" attribute as changed. It fires only after a
		// successful commit, because any failure above has already thrown.
		emitObjectEvent(32, new DSEventObjectInfo[] {info}, dssArray);

		String reportIP = "";
		DSHandle[] handles = new DSHandle[1];
		handles[0] = group;
		server.addAccessData(handles, 1, reportIP, loginPrincipalHandle);
	}

	public DbOwnedContentItem
		ownedContent(DSHandle agentToTest)
		throws DSException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.ownedContent "  +agentToTest);

		if( !server.readModeNeeded() )
			throw
				new DSBadStateException(
					24,
					"Operation failed because system is not in read or " +
					"read-write mode");

		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("ownedContent");

			return connection.ownedContent(agentToTest);
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.ownedContent", beginTime);
		}
	}


	public DbResultIterator 
		ownedContent(String url, DSSelectSet selectList)
		throws DSException, RemoteException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.ownedContent 2 ");

		if( !server.readModeNeeded() )
			throw
				new DSBadStateException(
					24,
					"Operation failed because system is not in read or " +
					"read-write mode");
				
		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("ownedContent 2");

			return connection.ownedContent(url, selectList, server.getMembership(connection,loginPrincipalHandle));
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.ownedContent 2", beginTime);
		}
	}

	/**
	 * Registers newDomainName in the directory service's domain table as an internal domain.
	 * Nothing is written if the name is already present.
	 */
	public void 
		addDomainForArchiving401(String newDomainName)
						throws DSException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.addDomainForArchiving401");

		if( !server.readWriteModeNeeded() )
			throw
				new DSBadStateException(
					25,
					"Operation failed because system is not in read-write mode");


		try
		{
			//go to the config service
			ServiceLocator serviceLocator = null;
			try
			{
				serviceLocator = (ServiceLocator)
					ConfigLocatorFactory.createServiceLocator(new Properties());
			}
			catch(Exception e)
			{
				// Each lookup step logs and wraps its own failure. The outer catch then wraps and
				// logs that DSException again, so one failure yields two error log lines and a
				// nested DSException.
				server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception getting the service locator: " +e.getClass().getName() +" with this message: " +e.getMessage());
				throw new DSException(e);
			}
			String url = serviceLocator.getAddress("directory", 2);
			IConfigurable dirConfigurable = null;
			try
			{
				dirConfigurable = (IConfigurable)Naming.lookup(url);
			}
			catch(Exception r)
			{
				server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception looking up configurable: " +r.getClass().getName() +" with this message: " +r.getMessage());
				throw new DSException(r);
			}
			
			DirectoryPropertyBean directoryPropertyBean = null;
			try
			{		
				directoryPropertyBean = (DirectoryPropertyBean)dirConfigurable.getConfig("123");

			}
			catch(Exception e)
			{
				server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception getting config: " +e.getClass().getName() +" with this message: " +e.getMessage());
				throw new DSException(e);
			}

			DirectoryPropertyBeanCommon commonBean = directoryPropertyBean.getPropertyBeanCommon();
			Hashtable domainTable = commonBean.getDomainTable();
			if(domainTable.get(newDomainName) != null)
			{
				//Ok, this domain already is in the domain table.
				server.logger.trace("BackendSessionImpl.addDomainForArchiving401: Already have this domain: " +newDomainName +".  No need to add this one");
				// Returning here still runs the finally block, so tracing is closed. setConfig is
				// skipped.
				return;
			}
			// The system domain must already be in the table; its slots 1 and 3 are copied into
			// the new entry.
			String[] systemResults = (String[])domainTable.get(server.getSystemDomain());

			// Slot 7 is left null; only slots 0 to 6 are filled.
			String[] results = new String[8];

			// new internal domain, copying entries 1 and 3 from the system domain
			results[0] = "Internal";
			results[1] = systemResults[1];
			results[2] = "";
			results[3] = systemResults[3];
			results[4] = "";
			results[5] = new Boolean(true).toString();
			results[6] = "1";
			domainTable.put(newDomainName, results);
			commonBean.setDomainTable(domainTable);
			directoryPropertyBean.setPropertyBeanCommon(commonBean);

			// The modified table is written back as a whole bean. A concurrent change made through
			// the directory between getConfig and setConfig would be overwritten.
			dirConfigurable.setConfig(directoryPropertyBean, "123");

		}
		catch(Exception e)
		{
			server.logger.error("BackendSessionImpl.addDomainForArchiving401: Got this exception setting config: " +e.getClass().getName() +" with this message: " +e.getMessage());

			throw new DSException(e);
		}
     	finally
     	{
			if ( server.logger.isTraceEnabled() )
			{
				endTrace("BackendSessionImpl.addDomainForArchiving401", beginTime);
			}
		}

	}

	/**
	 * Changes a user's domain, username and password, or a supported subset of them. The supported
	 * combinations are: domain only; username with password; or all three. Any other combination
	 * is rejected after the connection is opened.
	 */
	public void 
		changeUserDistinguishedName(DSHandle user, String newDomain, String newUsername, String password)
								throws DSException, DSAuthenticationException, DSAuthorizationException
	{
		long beginTime = 0;
		if ( server.logger.isTraceEnabled() )
			beginTime = beginTrace( "BackendSessionImpl.changeUserDistinguishedName " +user);

		if( !server.readWriteModeNeeded() )
		throw
			new DSBadStateException(
				25,
				"Operation failed because system is not in read-write mode");

		if( (user == null) )
			throw new IllegalArgumentException();

		if ( !user.getClassName().equals("User") )
			throw new IllegalArgumentException("not a user: " + user );


		// lower case on new username
		if( newUsername != null )
		{
			newUsername = newUsername.toLowerCase();
		}

		if( password != null )
		{
			encodeUtility enc = new encodeUtility();
			password = enc.decodeThis(password);
		}

		// Username or password changes follow these rules. The admin account can be changed only
		// by admin. Other users can change their own account. Account admins can change anyone's.
		// Changing the domain alone skips this check and needs write permission (level 2) instead.
		if( ((newUsername != null) || (password != null)) )
		{
			// You can modify the password/username of the admin user if you are logged in as admin
			if (  user.equals( DSUser.admin_handle) )
			{
				if ( !loginPrincipalHandle.equals( DSUser.admin_handle ) )
					throw new DSException(6,"Insufficient privilege.");
			}
			// You can modify your own password/username
			else if( !user.equals( loginPrincipalHandle ) )
			{
				// only an account admin may modify other users' passwords/usernames
				if( !server.getMembership(loginPrincipalHandle).isAccountAdmin() )
				{
					throw new DSException(6, "Only user or account admin may change username/password.");
				}
			}
		}

		String[] dssArray = null;

		DbConnection connection = null;
		try
		{
			// Bring up a transient connection...
			connection = server.getConnection("changeUserDistinguishedName");
			// The write-permission check applies only to a domain-only change. Username and
			// password changes rely on the identity rules above.
			if( (newDomain != null) && (newUsername == null) && (password == null) &&
				 (!connection.checkPermissions(user, 
											server.getMembership(connection,loginPrincipalHandle), 
											2)) )
			{
				throw new DSAuthorizationException(
									5,
									"must have write access");
			}

			Map propMap = new HashMap();
			// You already have the user's handle, get the domain and username from the user
			DbResultItem dbUser = connection.loadProperties(user, 
										new DSSelectSet(new String[] {"domain", "username"}),
										server.getMembership(connection,loginPrincipalHandle));
			String oldDomain = (String)dbUser.getProperties().get("domain");
			String oldUserName = (String)dbUser.getProperties().get("username");

			//	 Changing domain but not username/passwd
			if( (newDomain != null) && (newUsername == null) )
			{
				// if new Domain is the same as current Domain, leave
				if( newDomain.equals(oldDomain) )
				{
					// Early returns inside the try still release the connection in finally. They
					// also skip the event and access record, because nothing was saved.
					return;
				}

				// then check if  user name used in new domain
				if(connection.lookupUser(oldUserName, newDomain) != null)
				{ 
					// if used, throw exception
					throw new DSException(4, "User name " +oldUserName +" is already used in this domain: " +newDomain);
				}
				propMap.put("domain", newDomain);
				dssArray = new String[] {"domain"};
			}
			//	 Changing user name(and passwd, always together) and not domain
			else if( (newDomain == null) && (newUsername != null) && (password != null))
			{
				// if new user name is the same as old user name, leave
				if( newUsername.equalsIgnoreCase(oldUserName) )
				{
					return;
				}

				// then check if new user name used in this domain
				if(connection.lookupUser(newUsername, oldDomain) != null)
				{ 
					// if used, throw exception
					throw new IllegalArgumentException("User name " +newUsername +" is already used in this domain: " +oldDomain);
				}
				// encode the password with the new user name
				String EncodedPassword = AuthenticationUtilities.encodePassword(newUsername, password);
				propMap.put("password", EncodedPassword);
				propMap.put("username", newUsername);
				dssArray = new String[] {"username"};
			}
			//	 Changing all three
			else if( (newDomain != null) && (newUsername != null) && (password != null))
			{

				// if new user name is the same as old user name, and domain is same, leave
				if( newDomain.equals(oldDomain) &&
					newUsername.equalsIgnoreCase(oldUserName) )
				{
					return;
				}

				// then check if new user name is used in new domain
				if(connection.lookupUser(newUsername, newDomain) != null)
				{ 
					// if used, throw exception
					throw new IllegalArgumentException("User name " +newUsername +" is already used in this domain: " +newDomain);
				}


				// Several conditions can each set dssArray, and the last match wins. If only the
				// username changes, the result is {"username","password"}. If only the domain
				// changes, it is {"username","domain"}. If both change, it is
				// {"domain","username","password"}.
				if( !newUsername.equalsIgnoreCase(oldUserName) )
				{
					// encode the password with the new user name
					String EncodedPassword = AuthenticationUtilities.encodePassword(newUsername, password);
					propMap.put("password", EncodedPassword);
					propMap.put("username", newUsername);
					dssArray = new String[] {"username", "password"};
				}

				// domain changed as well
				if( !newDomain.equals(oldDomain) )
				{
					propMap.put("domain", newDomain);
					dssArray = new String[] {"username", "domain"};
				}

				// if you changed domain and USERNAME, 
				//	then you changed password, too
				if( !newUsername.equalsIgnoreCase(oldUserName) &&
					!newDomain.equals(oldDomain) )
				{
					dssArray = new String[] {"domain", "username", "password"};
				}
			}
			//	 some other combo
			else
			{
				throw new IllegalArgumentException("Unsupported argument specification");
			}
			try
			{
				connection.beginTransaction();
				connection.saveProperties(user, propMap, 
										   server.getMembership(connection,loginPrincipalHandle), 
		true);
				connection.commit();
			}
			catch(DSException dse)
			{
				// Rollback.
				connection.rollback();
				throw dse;
			}
		}
		finally
		{
			if(connection != null)
				server.releaseConnection(connection);
			if ( server.logger.isTraceEnabled() )
				endTrace("BackendSessionImpl.changeUserDistinguishedName", beginTime);
		}

		DSEventObjectInfo info =
			new DSEventObjectInfo( user, null, null, loginPrincipalHandle );	

		// The event lists exactly the attributes recorded in dssArray for the branch taken above.
		emitObjectEvent(32, new DSEventObjectInfo[] {info}, dssArray);

		String reportIP = "";
		DSHandle[] handles = new DSHandle[1];
		handles[0] = user;
		server.addAccessData(handles, 1, reportIP, loginPrincipalHandle);

	}

}
