/*
 * Client-side space object whose accessors read and write named properties through the inherited
 * get and set. Writes of the class-name list and the space settings pass only if canManage holds.
 * The overridden set refuses those two property names, so the checking setters reach the property
 * by calling super.set directly. Member listing walks two link kinds and keeps only users, and the
 * emptiness test is a remote call on the session.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSUser;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;

public class DSSpaceImpl
    extends DSObjectImpl
    implements com.cymelia.docushare.object.DSSpace
{
	public DSSpaceImpl(DSSessionImpl session, DSHandle handle)
			throws DSException
	{
		super(session, handle);
	}

    public DSSpaceImpl(DSSessionImpl session, DbResultItem dbobj)
			throws DSException
	{
		super(session, dbobj);
	}

	public String[] getClassNames()
			throws DSException
	{
		String[] classnames = (String[])get("classNames");
		return classnames;
	}

	public void setClassNames(String[] replacementClassNames)
			throws com.cymelia.docushare.DSAuthorizationException, DSException
	{
		boolean isLegalClassName = false;
		if(!canManage())
			throw new DSAuthorizationException(63, "Must be space administrator");

		// All classes known to the session are fetched once, and each replacement name is matched
		// by exact, case-sensitive equals against them. For {"A","B"} where only A is a known
		// class, A passes, B throws IllegalArgumentException and nothing is stored; an empty array
		// passes and is stored.
		DSClass[] classes = session.getDSClassesAll();

		// verify replacement names
		for(int i=0; i<replacementClassNames.length; i++)
		{
			isLegalClassName = false;	//default
			for(int j=0; j<classes.length; j++)
			{
				if(classes[j].getName().equals(replacementClassNames[i]))
				{
					isLegalClassName = true;
					break;
				}
			}
			if(!isLegalClassName)
			{
				throw new IllegalArgumentException("Not a legal class name: "+replacementClassNames[i]);
			}
		}
		// super.set is needed here because this class's own set override rejects "classNames".
		super.set("classNames", replacementClassNames);
	}

	public String getSpaceName()
			throws DSException
	{
		return (String)get("spaceName");
	}

	public String getSpaceSettings()
			throws DSException
	{
		return (String)get("spaceSettings");
	}

	public void setSpaceSettings(String replacementSpaceSettings)
			throws DSAuthorizationException, DSException
	{
		if(!canManage())
			throw new DSAuthorizationException(63, "Must be space administrator");
		// Goes through super.set for the same reason: the set override refuses "spaceSettings".
		super.set("spaceSettings", replacementSpaceSettings);
	}

	public synchronized Object set(String propName, Object value)
			throws DSException, DSAuthorizationException
	{
		// Only these two names are refused; every other property falls through to the inherited
		// set.
		if(!propName.equals("classNames") && !propName.equals("spaceSettings"))
			return super.set(propName, value);
		else
			throw new IllegalArgumentException("property \""+propName+"\" cannot be set with set method.");
	}

	public com.cymelia.docushare.object.DSUser[] getSpaceMemberList(DSSelectSet selectSet)
			throws DSException
	{
		com.cymelia.docushare.DSObjectIterator iter = getDestinations(new String[]{"membershipGroup","membership"}, 0, selectSet);
		// result set is in no particular order
		// use a hashset to get rid of duplicates
		HashSet members = new HashSet();
		DSUser nextUser;

		while(iter.hasNext())
		{
			com.cymelia.docushare.DSObject nextObject = iter.nextObject();
			// Objects reached over these links that are not users are dropped.
			if(nextObject.isTypeOf("User"))
				members.add(nextObject);
		}
		// The iterator is closed once it has been drained, before the array is built.
		iter.close();
		Iterator memberIter = members.iterator();
		while(memberIter.hasNext())
			nextUser = (DSUser)memberIter.next();

		return (DSUser[])members.toArray(new DSUser[members.size()]);
	}

	// returns true if the space has no members
    public boolean isEmpty() throws DSException
    {
        try
        {
            return session.getbsession().isSpaceEmpty(handle);
        }
        catch (RemoteException e)
        {
            // A RemoteException from the session call is rewrapped as a network-communication
            // DSException, so callers see one exception type.
            throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
        }
    }
}
