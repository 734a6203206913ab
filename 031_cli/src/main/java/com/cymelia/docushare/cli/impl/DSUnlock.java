/*
 * Implements the dsunlock command: it opens a local session, optionally switches the session's
 * login principal to the User given with -u, and then unlocks each document handle passed as an
 * argument. The switch happens before any unlock, so every unlock in one run is done as the same
 * principal. Bad handles, non-documents and authorization refusals become warnings and are
 * skipped, so the remaining arguments are still processed.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSDocument;

// ------------------------------------------------------------------------------------------------
/**
 * Class DSUnlock is the implementation of the "dsunlock" operation.
 * Usage:
 *    dsunlock [ <object id> ]+
 *      -u <DSLoginPrincipal object id>
 * 
 * Example:
 *    dsunlock Document-2 Document-3
 *    dsunlock -u User-6 Document-2 Document-3
 *
 */
// ------------------------------------------------------------------------------------------------
public class DSUnlock extends DSCommand
{
	static {
		registerCommandName("dsunlock");
		// The -u value is read back in run as a DSHandle; its help text comes from the message key
		// help.user.
		registerOption("-u", getMessage("help.user"), 4);
	}
	static final String msgUnlock = "dsunlock.set";
		// -----------------------------------------------------------------------------------------
	public DSUnlock()
		// -----------------------------------------------------------------------------------------
	{
		super();
		_dscLog = DSLogger.getInstance(DSUnlock.class);					
	}
		// -----------------------------------------------------------------------------------------
	public void run() 
		throws CommandException, DSException
		// -----------------------------------------------------------------------------------------
	{
		// The session must exist first, since both the user lookup and every unlock go through
		// dssession.
		createLocalSession();
		//	if a user is given, switch to that user.
		if (hasOption("-u")) {
			DSHandle	hUser	= (DSHandle)getOption("-u");
			// -------------------------------------------------------------------------------------
			//	check param
			// -------------------------------------------------------------------------------------
			if (!hUser.getClassName().equals("User"))	throw new CommandException(3403, "-u " + hUser.toString());
			// -------------------------------------------------------------------------------------
			//	get the user
			// -------------------------------------------------------------------------------------
			DSLoginPrincipal	u;
			// Only a handle whose class name is exactly User reaches this point, other classes
			// fail with code 3403. The object is fetched without properties because only its
			// handle is used, and a missing object fails with code 3402.
			u = (DSLoginPrincipal)dssession.getObject(hUser, DSSelectSet.NO_PROPERTIES);
			if (u==null)			throw new CommandException(3402, hUser.toString());
			// -------------------------------------------------------------------------------------
			// set login principal
			// -------------------------------------------------------------------------------------
			printMessage("unlockDocument(" + u.getHandle() + ") : before - " + dssession.getLoginPrincipalHandle());
			// The before and after prints show the principal handle around the switch, which makes
			// an ignored switch visible in the output.
			setLoginPrincipal(u.getHandle());
			printMessage("unlockDocument(" + u.getHandle() + ") : after - " + dssession.getLoginPrincipalHandle());
		}
		//	process each document
		for (int i=0; i<args.length; i++) 
			unlockDocument((String)args[i]);
	}		
		// -----------------------------------------------------------------------------------------
	private void unlockDocument(
		String handle)
		throws DSException,CommandException
		// -----------------------------------------------------------------------------------------
	{
		// A malformed handle is only warned about, so the loop in run carries on with the next
		// argument.
		if (Utils.parseHandle(handle,dssession)==null) {
			printMessage(DSPriority.WARN, "unlockDocument(): invalid DSHandle - " + handle);	      	
			return;
		}
		DSHandle 	pHandle	= new DSHandle(handle);
		DSObject	obj;
		obj = dssession.getObject(pHandle, DSSelectSet.NO_PROPERTIES);
		// instanceof is also false when getObject returns null, so a missing object takes this
		// same warning path.
		if (!(obj instanceof DSDocument)) {
			printMessage(DSPriority.WARN, "unlockDocument(): " + handle + " is not an valid DSDocument class.");
	      	return;
	    }
	    DSDocument doc = (DSDocument)obj;
	    try {
	    	// Only an authorization failure becomes a warning; any other DSException from unlock
	    	// propagates out of run and stops the remaining arguments.
	    	doc.unlock();
			printMessage(getMessage(msgUnlock, handle));
	  	} catch (DSAuthorizationException e) {
			printMessage(DSPriority.WARN, dssession.getLoginPrincipalHandle() + " is not authorized to unlock >" + pHandle + "<");
	      	return;
	    }
	}
}
