package com.cymelia.docushare.archive.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.object.DSBulletinBoard;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Background thread that periodically moves objects whose archive date has
 * passed from the main server to the archive server, and that restores
 * archived objects back to the main server.
 */
public class ObjectArchiver extends Thread 
	{
	private Logger logger = null;
	/**
	 * Main server connection; getMainSession opens every main-side session from this pair, and
	 * nothing after the constructor assigns it.
	 */
	private DSServer mainDSServer = null;
	private DSCredential mainDSCredential = null;
	/**
	 * Archive server connection; getArchiveSession overwrites both this and archiveDSCredential
	 * when opening a session with them throws, so later sessions use the rebuilt pair.
	 */
	private DSServer archiveDSServer = null;
	private DSCredential archiveDSCredential = null;
	/**
	 * Cleared by shutdown; run tests it at the top of each pass and again after an interrupted
	 * sleep, returning at once in the second case.
	 */
	private boolean keepGoing = true;
	/**
	 * Supplies the check interval, the archive-date property name and the reconnect settings used
	 * by getArchiveSession; setBean replaces it while the loop may be running.
	 */
	private DSArchivePropertyBean propertyBean = null;
	/**
	 * Used only by run, which hands it to archiveNow; callers of the public archiveNow pass their
	 * own synchronizer instead.
	 */
	private ArchiveSynchronizer synchronizer = null;
	/**
	 * Set through systemIsInAdminMode; while true, each run pass waits in a 5-second polling loop
	 * before it opens any session.
	 */
	private boolean systemIsInAdminMode = false;
	/**
	 * The thread executing run, recorded when run starts; it stays null until then, so setBean
	 * interrupts nothing before the loop begins.
	 */
	private Thread runThread = null;
	
	/**
	 * Stores its arguments only; no session is opened here, so a bad server or credential first
	 * shows up when a method or the run loop asks for a session.
	 */
	public ObjectArchiver 
		(
		DSServer mainDSServer, 
		DSCredential mainDSCredential, 
		DSServer archiveDSServer, 
		DSCredential archiveDSCredential,
		DSArchivePropertyBean propertyBean,
		ArchiveSynchronizer synchronizer,
		Logger logger
		) 
		{
		this.mainDSServer = mainDSServer;
		this.mainDSCredential = mainDSCredential;
		this.archiveDSServer = archiveDSServer;
		this.archiveDSCredential = archiveDSCredential;
		this.propertyBean = propertyBean;
		this.synchronizer = synchronizer;
		this.logger = logger;
		}
	
	public void shutdown()
		{
		// Cleared before the interrupt so that run, woken from its sleep, sees the flag and
		// returns instead of starting another pass; a pass already under way finishes and the loop
		// then ends at its next keepGoing check.
		keepGoing = false;
		this.interrupt();
		
		// run the cleanup in a thread of its own
		DSArchiveCleanup dsac = new DSArchiveCleanup();
		// The cleanup thread is started and not joined, so shutdown returns without waiting for it
		// to finish.
		Thread tDSAC = new Thread(dsac);
		tDSAC.start();
		}
		
	public void systemIsInAdminMode (boolean adminState)
		{
		// Only flips the flag; a pass waiting in run's admin-mode loop notices a cleared flag at
		// its next 5-second check, and a flag set in the middle of a pass takes effect only at the
		// start of the next pass.
		systemIsInAdminMode = adminState;
		}

	public void setBean (DSArchivePropertyBean propertyBean)
		{
		// The new bean is stored before the interrupt, so a sleeping run wakes, re-reads the check
		// interval from the new bean, performs a pass unless that interval is zero, and then
		// sleeps for the new interval.
		this.propertyBean = propertyBean;
		if (runThread != null) runThread.interrupt();
		}	
		
	/**
	 * Opens a fresh session on each call; the caller owns it and must close it, which every caller
	 * here does in a finally block. Being synchronized on this, it never runs at the same time as
	 * getArchiveSession.
	 */
	private synchronized DSSession getMainSession() throws DSException
		{
		return mainDSServer.createSession(mainDSCredential);
		}
	
	/**
	 * On any failure of the first attempt it rebuilds the connection from the bean's RMI address,
	 * logs in with the bean's admin domain, user and password, and asks that admin session for the
	 * credential of DSUser.admin_handle. The new server and credential are stored in the fields,
	 * so later calls go straight through the normal path. An exception thrown during this recovery
	 * propagates to the caller.
	 */
	private synchronized DSSession getArchiveSession() throws DSException
		{
	    DSSession returnSession = null;
	    try {
		    returnSession = archiveDSServer.createSession(archiveDSCredential);
		    } 
		catch (Exception e) 
			{
			// reconnect to the archive server and log in again as its admin
			logger.error("ArchiveSynchronizer.getArchiveSession: trying to recover from 'createSession' failure");
			DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
			DSServer dsArchiveServer =
			    factorySPI.createServer(propertyBean.getRMIAddress());
			// Stored before use so the createSession calls below, and every later call, go to the
			// new connection.
			this.archiveDSServer = dsArchiveServer;
			DSSession archiveSession = archiveDSServer.createSession(
			    propertyBean.getAdminDomainName(),
			    propertyBean.getAdminUserName(),
			    propertyBean.getPassword());
			// The admin session from this login serves only to fetch the credential of
			// DSUser.admin_handle, which replaces archiveDSCredential.
			DSAdminSession archiveDocushareSession = archiveSession.getAdminSession();
		    this.archiveDSCredential = 
		    	archiveDocushareSession.getCredential(DSUser.admin_handle);
		    // The session returned is opened with the stored admin credential, the same form the
		    // normal path uses.
		    returnSession = archiveDSServer.createSession(this.archiveDSCredential);
			}
        return returnSession;

		}

	/**
	 * Opens a session as the given user on the admin session's server, using a credential the
	 * admin session gets for that user, then closes the admin session. A failure to close it is
	 * ignored. If opening the user session fails, the admin session is left open.
	 */
	private static DSSession switchToUser(DSSession adminSession, DSHandle asThisUser)
		throws DSException
		{
		// The credential is fetched through the admin session while it is still open, and only
		// after the user session exists is the admin session closed; a failure therefore leaves
		// the caller's variable holding the admin session, for its finally block to close.
		DSSession userSession = adminSession.getServer().createSession(
			adminSession.getAdminSession().getCredential(asThisUser));
		try { adminSession.close(); } catch (DSException e) {}
		return userSession;
		}
		
	// true if the class of the handle, or the class it was derived from,
	// has the given name.
	private boolean isTypeOf 
		(
		DSSession session, 
		DSHandle handle, 
		String classname
		) 
		throws DSException 
		{
		// A handle without a class name matches nothing, so in the dispatch chains of archiveNow
		// and restoreFromArchive it falls through to the final else branch.
		if (handle.getClassName() == null) 
			{
			return false;
			}
		// Matching on the original class name lets a derived class behave like its base. For a
		// class named Memo derived from Document, isTypeOf(s, h, "Document") is true through
		// getOriginalClassName and isTypeOf(s, h, "Memo") is true through getName.
		DSClass theClass = session.getDSClass(handle.getClassName());
		return (theClass.getOriginalClassName().equals(classname) ||
				theClass.getName().equals(classname));
		}
		
	// returns the names of the classes whose objects can be archived or
	// restored as top-level objects: Document and MailMessage and the
	// classes derived from them.
	public String[] getTopLevelArchiveClassnames ()
			throws DSException 
		{
		// Opens its own main session and closes it in finally, so each call costs one session;
		// archiveNow and restoreFromArchive call this before opening their working sessions, and
		// run calls it once per pass.
		DSSession mainDSSession = null;
		try 
			{
			mainDSSession = getMainSession();
			
			ArrayList keeperClassNames = new ArrayList();
			
			DSClass[] classes = mainDSSession.getDSClasses();
			for (int i = 0; i < classes.length; i++)
				{
				// Only the original class name is tested, so derived classes are kept under their
				// own names. Example: classes Document, Memo derived from Document, and Collection
				// give the array [Document, Memo]. Callers compare handle class names against
				// these exact strings.
				if (classes[i].getOriginalClassName().equals("Document") ||
					classes[i].getOriginalClassName().equals("MailMessage"))
					{
					keeperClassNames.add(classes[i].getName());
					}
				}
				
			return (String[])keeperClassNames.toArray(new String[keeperClassNames.size()]);
			}
		catch (DSException e)
			{
			// The exception is logged and rethrown unchanged; the finally block still closes the
			// session.
			logger.error("ObjectArchiver.getTopLevelArchiveClassnames: " +
							"Got this exception: " + e.getClass().getName() + " with the message: " + e.getMessage());
			throw e;
			}
		finally 
			{
			// Close failures are swallowed so they cannot replace the result or the exception
			// already propagating.
			if (mainDSSession != null) 
				try 
					{
					mainDSSession.close();
					} 
				catch (DSException e) 
					{
					//nothing to do.
					}
			}
		}
		
	/**
	 * Finds the top-level handles for a selection of handles on the archive
	 * server.  A selected handle that is linked as a child of another object
	 * through one of its container link types is replaced by its parent (or,
	 * if that parent is itself a child, by the grandparent); the selected
	 * handles that have no such parent are returned as they are.
	 * @param selectedHandles the handles of the objects selected for restoring.
	 * @throws DSException If things go wrong.
	 * @return An array of top-level DSHandle objects.
	 */
	public DSHandle[] getTopLevelRestoreHandles (DSHandle[] selectedHandles) 
			throws DSException 
		{
		// An archive session is used because the selected handles refer to objects on the archive
		// server; it is closed in finally even when the link query throws.
		DSSession archiveDSSession = null;
		try 
			{
			archiveDSSession = getArchiveSession();
			
			HashSet finalHandles = new HashSet();
			HashSet linkTypes = new HashSet();
			
			// get all the candidate link types for finding parents of the incoming handles
			for (int i = 0; i < selectedHandles.length; i++)
				{
				DSHandle handle = selectedHandles[i];
				
				DSClass dsClass = archiveDSSession.getDSClass(handle.getClassName());
				String[] destinationLinkTypes = dsClass.getContainerDestinationFor();
				// A class that is no container's destination contributes nothing; if none
				// contributes, the query runs with an empty link-type array.
				if (destinationLinkTypes != null)
					{
					for (int j = 0; j < destinationLinkTypes.length; j++)
						{
						linkTypes.add(destinationLinkTypes[j]);
						}
					}
				}
			
			// One query returns a link item for each parent link of a selected handle over those
			// link types; the loops below treat getHandle as the selected child and
			// getLinkedObjectHandle as its parent.
			DSLinkIterator linkIter = archiveDSSession.getSourcesLinkPairs(
				selectedHandles,
				(String[])linkTypes.toArray(new String[linkTypes.size()]),
				false, 
				null,
				DSSelectSet.NO_PROPERTIES);
			// The pairs are copied into two parallel arrays sized by linkIter.size(), because the
			// grandparent check below compares every link against every other link.
			DSHandle[] handle = new DSHandle[linkIter.size()];
			DSHandle[] linkedObjectHandle = new DSHandle[linkIter.size()];
			int next = 0;
			while (linkIter.hasNext()) 
				{
				DSLinkItem linkItem = linkIter.nextObject();
				handle[next] = linkItem.getHandle();
				linkedObjectHandle[next++] = linkItem.getLinkedObjectHandle();
				}
			// start by adding in all the parents from the links;
			// a parent that is itself a child is replaced by its own parent
			for (int i = 0; i < handle.length; i++)
				{
				boolean itsAGrandchild = false;
				for (int j = 0; j < handle.length; j++)
					{
					if (linkedObjectHandle[i].equals(handle[j]))
						{
						finalHandles.add(linkedObjectHandle[j]);
						itsAGrandchild = true;
						break;
						}
					}
				if (! itsAGrandchild) 
					{
					finalHandles.add(linkedObjectHandle[i]);
					}
				}

			// ...then any selected handles that aren't linked as children
			// of another object
			for (int i = 0; i < selectedHandles.length; i++)
				{
				linkIter.reset();
				boolean foundIt = false;
				while (linkIter.hasNext()) 
					{
					DSLinkItem linkItem = linkIter.nextObject();
					
					if (selectedHandles[i].equals(linkItem.getHandle()))
						{
						foundIt = true;
						break;
						}
					}
				if (! foundIt) finalHandles.add(selectedHandles[i]);
				}
			
			// The set removes duplicates, and the order of the returned array is not defined.
			return (DSHandle[])
				finalHandles.toArray(new DSHandle[finalHandles.size()]);
			}
		catch (DSException e)
			{
			logger.error("ObjectArchiver.getTopLevelRestoreHandles: " +
							"Got this exception: " + e.getClass().getName() + " with the message: " + e.getMessage());
			throw e;
			}
		finally 
			{
			if (archiveDSSession != null) 
				try 
					{
					archiveDSSession.close();
					} 
				catch (DSException e) 
					{
					//nothing to do.
					}
			}		
		}
		
	/**
	 * Restores an archived object, together with its children, from the
	 * archive server to the main server, working as the given user.  Once
	 * everything has been re-created on the main server, the archived objects
	 * are expunged from the archive server.  If anything goes wrong, the
	 * objects already re-created on the main server are expunged again.
	 *
	 * @param handleOnArchive The handle of the object on the archive server.
	 * @param asThisUser The user to work as.
	 * @return The handle of the restored object.
	 * @throws DSException If anything goes wrong during the process.
	 */
	public DSHandle restoreFromArchive (DSHandle handleOnArchive, DSHandle asThisUser) 
		throws DSException 
		{
		// Replaces the caller's handle with a new DSHandle built from its class name and index,
		// the same form localizeHandle produces.
		asThisUser = new DSHandle(asThisUser.getClassName(),asThisUser.getIndex());
		
		// bail out if you can't restore any objects of this class
		String[] legalClasses = getTopLevelArchiveClassnames();
		boolean isLegal = false;
		for (int i = 0; i < legalClasses.length; i++)
			{
			if (handleOnArchive.getClassName().equals(legalClasses[i]))
				{
				isLegal = true;
				break;		
				}
			}
		// Thrown before any session or list is created, so there is nothing to roll back.
		if (! isLegal)
			throw new DSException("Cannot restore objects of this class: " + 
				handleOnArchive.getClassName());
			
			
		DSSession mainDSSession = null;
		DSSession archiveDSSession = null;
		// Both lists are filled by the recursive overload: expungeThese collects archive-side
		// handles to remove after success, and rollTheseBack collects main-side handles already
		// re-created, for the catch block to remove on failure.
		ArrayList expungeThese = new ArrayList();
		ArrayList rollTheseBack = new ArrayList();
		try 
			{	
			mainDSSession = getMainSession();
			// If switchToUser throws, the assignment does not happen and the variable still holds
			// the admin session, so the finally block closes that one instead.
			mainDSSession = switchToUser(mainDSSession, asThisUser);

			archiveDSSession = getArchiveSession();
			// Both sessions act as the same user, so reads on the archive and writes on the main
			// server are made as that user.
			archiveDSSession = switchToUser(archiveDSSession, asThisUser);
				
			// All re-creation happens in the recursive overload; it returns the handle it was
			// given, which is also the handle the object has on the main server.
			DSHandle returnThis = restoreFromArchive (handleOnArchive, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);

			// Handles are expunged in the order the recursion finished them, so queued descendants
			// such as a document's comments or a message's attachments come before the object that
			// owns them.
			for (int i = 0; i < expungeThese.size();i++)
				{
				try 
					{
					DSClass theClass = 
						archiveDSSession.getDSClass(((DSHandle)expungeThese.get(i)).getClassName());
					
					// collections are expunged together with their children
					boolean childrenToo =
						theClass.getOriginalClassName().equals("BulletinBoard") || 
						theClass.getOriginalClassName().equals("Calendar") ||
						theClass.getOriginalClassName().equals("MailMessage");
					
					archiveDSSession.expungeObject((DSHandle)expungeThese.get(i),DSSelectSet.NO_PROPERTIES,childrenToo);
					} 
				catch (DSException dse) 
					{
					logger.error("ObjectArchiver.restoreFromArchive: " +
			        	"got this error expunging this archive handle after the restore step succeeded: " + 
						(DSHandle)expungeThese.get(i) + ": " + dse.getClass().getName() + " with the message: " + dse.getMessage());
					// A failed expunge is logged and rethrown into the catch below, which then
					// also expunges the copies re-created on the main server.
					throw dse;
					}
				}

			return returnThis;
			}
		catch (DSException e)
			{
			logger.error("ObjectArchiver.restoreFromArchive: Got this exception: " + 
				e.getClass().getName() + " with the message: " + e.getMessage());
			// The stack trace goes to standard error, while the log gets only the exception's
			// class and message.
			e.printStackTrace();
			logger.error("ObjectArchiver.restoreFromArchive: attempting 1 to roll handles back");
				
			// expunge the objects already re-created on the main server;
			// the archived objects stay on the archive server.
			DSSession mainAdminSession = null;
			try
				{
				// Rollback runs on a fresh admin session from getMainSession rather than on the
				// user session, which stays open until the outer finally.
				mainAdminSession = getMainSession();
				
				// rollTheseBack holds only what the branches registered: documents, bulletin
				// boards, weblogs, calendars, mail messages and generic objects; versions,
				// renditions, bulletins, events and weblog entries are never listed on their own.
				for (int i = 0; i < rollTheseBack.size(); i++)
					{
					try 
						{
						DSHandle rollThisBack = (DSHandle)rollTheseBack.get(i);
						
						DSClass theClass = 
							mainAdminSession.getDSClass(rollThisBack.getClassName());

						// collections are expunged together with their children
						boolean childrenToo = 
							theClass.getOriginalClassName().equals("BulletinBoard") || 
							theClass.getOriginalClassName().equals("Calendar") ||
							theClass.getOriginalClassName().equals("MailMessage");
							
						mainAdminSession.expungeObject(
							rollThisBack,
							DSSelectSet.NO_PROPERTIES,
							childrenToo);
						} 
					catch (DSException dse) 
						{
						// A failure on one handle is only logged, so the remaining handles are
						// still tried.
						logger.error("ObjectArchiver.restoreFromArchive: " +
							"failed to roll this handle back because of this error: " + 
							dse.getClass().getName() + " with this message: " + dse.getMessage());
						}
					}
				}
			finally
				{
				if (mainAdminSession != null)
					{
					try { mainAdminSession.close(); } catch (DSException e1) {}
					}
				}
			
			// The original exception is rethrown after the rollback, so the caller sees the cause
			// rather than any rollback error.
			throw e;
			}
		finally
			{
			// Both user sessions are closed here whether the restore succeeded, failed, or rolled
			// back.
			if (mainDSSession != null)
				{
				try { mainDSSession.close(); } catch (DSException e) {}
				}
			if (archiveDSSession != null)
				{
				try { archiveDSSession.close(); } catch (DSException e) {}
				}
			}
		}
		
	/**
	 * Rebuilds a handle from its class name and index alone; null passes through unchanged, so
	 * optional parents can be localized without a separate check.
	 */
	private DSHandle localizeHandle (DSHandle handle)
		{
		if (handle == null) return null;
		return new DSHandle(handle.getClassName(),handle.getIndex());
		}

	/**
	 * Re-creates one archived object on the main server, then dispatches on its class in a fixed
	 * order: Document, Version, Rendition, BulletinBoard, Bulletin, Weblog, WeblogEntry, Calendar,
	 * Event, MailMessage, then everything else. Because isTypeOf also matches derived classes, the
	 * first branch whose base matches wins. Branches with children recurse with the same sessions
	 * and lists, always after the parent exists on the main server, and the handle returned is the
	 * one passed in.
	 */
	private DSHandle restoreFromArchive (DSHandle restoreThisHandle, DSSession mainDSSession, DSSession archiveDSSession, ArrayList expungeThese, ArrayList rollTheseBack) 
		throws DSException 
		{
		if (logger.isTraceEnabled())
			{
			logger.trace("ObjectArchiver.restoreFromArchive: about to restore this: " + restoreThisHandle + " as this archive-side user: " + archiveDSSession.getLoginPrincipalHandle());
			}
			
		// Loaded with all properties from the archive server; the prototype below starts from
		// these values.
		DSObject restoreThisObject = archiveDSSession.getObject(restoreThisHandle, DSSelectSet.ALL_PROPERTIES);

		// get the property collection from the archived object and remove the
		// archive-specific properties from it
		DSProperties originalProto = restoreThisObject.toProperties();

		ArchiveSynchronizer.cleanupPrototype(originalProto);
		
		// The archive bookkeeping properties are removed before the merge so they cannot be copied
		// onto the restored object.
		originalProto.removeProperty("archivedParents");
		originalProto.removeProperty("archivedAncestors");
		originalProto.removeProperty("archivedDate");
		
		// now we take the final proto for this particular DSObject's class type, 
		// and stuff into it all of the property values as from the original object
		DSProperties proto = 
			mainDSSession.getDSClass(restoreThisHandle.getClassName()).createPrototype();

		// mergePrototypes copies only properties that the main class prototype defines, so values
		// for properties the main class lacks are dropped, and empty string values leave the
		// prototype's defaults in place.
		mergePrototypes(proto, originalProto);

		// Removed again because the main class prototype may define these properties itself with
		// default values, which the merge leaves untouched when the source no longer has them.
		proto.removeProperty("archivedParents");
		proto.removeProperty("archivedAncestors");
		proto.removeProperty("archivedDate");
			
		// The configured archive-date property is removed under both its full name and its short
		// name, so the restored object does not carry the past date that run's archive query
		// selects on.
		proto.removeProperty(propertyBean.getArchiveDateProp());
		proto.removeProperty(DSPropDesc.getShortName(propertyBean.getArchiveDateProp()));

		// Only ACL entries whose principals still exist on the main server survive; the rest are
		// dropped without a log entry.
		DSAclEntry[] aclEntries = getRestoreAcl(mainDSSession,restoreThisObject);
				
		ArrayList parentHandles = new ArrayList();
		
		if (logger.isTraceEnabled())
			{
			logger.trace("ObjectArchiver.restoreFromArchive: have final acl: " + aclEntries.length + " entries on " + restoreThisHandle);
			}
		// The same four classes are skipped when archiveNow records parents, so both checks must
		// stay in step; for these classes parentHandles stays empty.
		if (isTypeOf(mainDSSession, restoreThisHandle, "Version") ||
			isTypeOf(mainDSSession, restoreThisHandle, "Rendition") ||
			isTypeOf(mainDSSession, restoreThisHandle, "Bulletin") ||
			isTypeOf(mainDSSession, restoreThisHandle, "Event"))
			{
			// these are re-created under their parent object, so no
			// parents were recorded for them.
			}
		else 
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: getting parents-to-be for " + restoreThisHandle);
				}
			// keep only the recorded parents that still exist on the main server
			String[] parentHandleStrings = (String[])restoreThisObject.get("archivedParents");
			
			// archivedParents is read from the archived object rather than from the stripped
			// prototype. Each string is parsed with the DSHandle string constructor and kept only
			// if the main session can load it; example: recorded parents C1 and C2, with C2
			// deleted meanwhile, leave parentHandles as [C1].
			if (parentHandleStrings != null)
				{
				for (int i = 0; i < parentHandleStrings.length; i++)
					{
					DSHandle parentCandidate = new DSHandle(parentHandleStrings[i].toString());
					
					if (exists(mainDSSession,parentCandidate))
						{
						parentHandles.add(parentCandidate);
						}
					}
				}
			}
			
		// The owner handle is rebuilt from its string form; the check below replaces it with the
		// session's login principal, the acting user, when that owner no longer exists on the main
		// server.
		DSHandle ownerHandle = 
			new DSHandle(restoreThisObject.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());

		// fall back to the current user if the owner no longer exists
		if (! exists(mainDSSession, ownerHandle)) 
			{
			ownerHandle = mainDSSession.getLoginPrincipalHandle();
			}

		// Document branch: the document is re-created together with its oldest version and that
		// version's original rendition in one recreateDocument call; later versions, extra
		// renditions and comments follow through recursion.
		if (isTypeOf(mainDSSession, restoreThisHandle, "Document"))
			{
			// content_type is removed only when the document has exactly one content element, and
			// size always, so neither value is carried over from the archive copy.
			if (((DSDocument)restoreThisObject).getContentElements().length==1)
				{
				proto.removeProperty("content_type");
				}
				
			proto.removeProperty("size");
			
			// The preferred version is remembered now because the versions are re-created one at a
			// time, and the preference is set again at the end of this branch.
			DSHandle preferredVersionHandle = new DSHandle(((DSDocument)restoreThisObject).getPreferredVersion(DSSelectSet.NO_PROPERTIES).getHandle().toString());
			
			DSObjectIterator versionIter = 
				((DSDocument)restoreThisObject).getVersions(new DSSelectSet("version_number"));
				
			// Versions are keyed by their version_number property value; the Integer lookups below
			// find an entry only when that stored value equals an Integer of the same number.
			HashMap theVersions = new HashMap();
			
			// 999999 is the starting minimum of the scan; with versions 1, 2 and 3 the scan ends
			// at 1. The code relies on a document having at least one version, since otherwise the
			// lookup below returns null.
			int lowestVersionNumber = 999999;
			while (versionIter.hasNext()) 
				{
				DSVersion nextVersion = (DSVersion)versionIter.nextObject();
				theVersions.put(
					nextVersion.get("version_number"),
					nextVersion);
				
				int versionNumber = nextVersion.getVersionNumber();
				if (versionNumber < lowestVersionNumber) lowestVersionNumber = versionNumber;
				}
			
			DSVersion oldestVersion = (DSVersion)theVersions.get(new Integer(lowestVersionNumber));
			// The oldest version is removed from the map so only the later versions remain for the
			// loop further down.
			theVersions.remove(new Integer(lowestVersionNumber));
			DSProperties versionProto = oldestVersion.toProperties();

			ArchiveSynchronizer.cleanupPrototype(versionProto);
			
			// The version and rendition prototypes are stripped of the archive properties the same
			// way as the document's.
			versionProto.removeProperty("archivedParents");
			versionProto.removeProperty("archivedAncestors");
			versionProto.removeProperty("archivedDate");

			// The version and its rendition each get their own filtered ACL and owner, with the
			// same fallback to the acting user when an owner no longer exists.
			DSAclEntry[] versionACL = getRestoreAcl(mainDSSession, oldestVersion);
			DSHandle versionOwner = 
				new DSHandle(oldestVersion.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());

			if (! exists(mainDSSession, versionOwner)) 
				{
				versionOwner = mainDSSession.getLoginPrincipalHandle();
				}

			DSRendition originalRendition = oldestVersion.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
			DSProperties renditionProto = originalRendition.toProperties();
			
			ArchiveSynchronizer.cleanupPrototype(renditionProto);
			
			renditionProto.removeProperty("archivedParents");
			renditionProto.removeProperty("archivedAncestors");
			renditionProto.removeProperty("archivedDate");
			// size is removed from the rendition prototype, as it was from the document's.
			renditionProto.removeProperty("size");
			
			DSAclEntry[] rendACL = getRestoreAcl(mainDSSession, originalRendition);
			DSHandle rendOwner = 
				new DSHandle(originalRendition.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());
				
			if (! exists(mainDSSession, rendOwner)) 
				{
				rendOwner = mainDSSession.getLoginPrincipalHandle();
				}

			// The bundle carries three ACLs and three owners in document, version, rendition
			// order, each owner localized.
			DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle (aclEntries, versionACL, rendACL, localizeHandle(ownerHandle), localizeHandle(versionOwner), localizeHandle(rendOwner));
			
			// The first surviving recorded parent becomes the container passed to recreateDocument
			// and is removed from the list, so the loop below links only the others. With no
			// surviving parent the container is null and defaultBasicLinkType falls back to
			// containment.
			DSHandle firstOldParentHandle = null;
			if (parentHandles.size() > 0) 
				{
				firstOldParentHandle = (DSHandle)parentHandles.get(0);
				parentHandles.remove(0);
				}
			if (firstOldParentHandle != null) 
				{
				// The new document, version and rendition all take the space property of that
				// container, read from the main server.
				String parentsSpace = (String)mainDSSession.getObject(firstOldParentHandle, new DSSelectSet("space")).get("space");
				proto.setPropValue("space", parentsSpace);
				versionProto.setPropValue("space", parentsSpace);
				renditionProto.setPropValue("space", parentsSpace);
				}
			DSHandle docHandle = ((DSSessionSpecial)mainDSSession).recreateDocument(
				localizeHandle(restoreThisHandle), 
				localizeHandle(oldestVersion.getHandle()), 
				localizeHandle(originalRendition.getHandle()), 
				proto, 
				versionProto, 
				renditionProto, 
				originalRendition.getContentElements(), 
				defaultBasicLinkType(localizeHandle(firstOldParentHandle),localizeHandle(restoreThisHandle),mainDSSession),
				localizeHandle(firstOldParentHandle), principals);
			// Registered right after creation, so a failure anywhere later in this subtree
			// expunges the new document during rollback.
			rollTheseBack.add(docHandle);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: just did document " + restoreThisHandle + " with version " + oldestVersion.getHandle() + " with rendition " + originalRendition.getHandle());
				}

			// Each remaining parent is linked as an extra source, using the link type the main
			// server reports for the parent and child classes. Example: parents [C1, C2, C3] make
			// C1 the container and link C2 and C3 here.
			if (parentHandles.size() > 0) 
				{
				// The object is fetched by restoreThisHandle on the main server, which relies on
				// recreateDocument keeping the archived handle.
				DSObject restoredObject = 
				mainDSSession.getObject(restoreThisHandle, DSSelectSet.NO_PROPERTIES);
				
				for (int i = 0; i < parentHandles.size();i++)
					{
					String linkType = defaultBasicLinkType(
						(DSHandle)parentHandles.get(i),restoredObject.getHandle(),mainDSSession);
					restoredObject.addSource(linkType, 
						mainDSSession.getObject(
						(DSHandle)parentHandles.get(i), 
						DSSelectSet.NO_PROPERTIES));
					}
				}

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: recreated initial version of " + restoreThisHandle + ", proceeding with the remaining " + theVersions.size() + " versions.");
				}

			// Only non-generated renditions other than the original are restored; the original
			// came with recreateDocument and generated ones are not carried over. Each goes
			// through the Rendition branch.
			DSObjectIterator allRenditions = oldestVersion.getRenditions(
				new DSSelectSet("generated"));
		
			while (allRenditions.hasNext()) 
				{
				DSRendition nextObject = (DSRendition)allRenditions.nextObject();
		
				if ((! nextObject.getGenerated()) && (! nextObject.getHandle().equals(originalRendition.getHandle()))) 
					{
					
					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.restoreFromArchive: about to restore additional rendition " + nextObject.getHandle() + " to document " + restoreThisHandle);
						}
				
					restoreFromArchive(nextObject.getHandle(), mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
					}
				}
			
			
			// Remaining versions are restored in ascending number: each pass rescans the map for
			// the smallest key, restores that version through the Version branch and removes it.
			// Example: versions {2, 3, 5} left are restored in the order 2, 3, 5.
			while (theVersions.size() > 0)
				{
				lowestVersionNumber = 999999;
				Iterator iter = theVersions.keySet().iterator();
				while (iter.hasNext())
					{
					DSVersion nextVersion = (DSVersion)theVersions.get(iter.next());
					
					int versionNumber = nextVersion.getVersionNumber();
					if (versionNumber < lowestVersionNumber) lowestVersionNumber = versionNumber;
					}
				
				DSVersion oldestVersionLeft = 
					(DSVersion)theVersions.get(new Integer(lowestVersionNumber));
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive: the next remaining version of " + restoreThisHandle + " is " + oldestVersionLeft.getHandle() + " which is version # " + oldestVersionLeft.getVersionNumber());
					}
				
				restoreFromArchive(oldestVersionLeft.getHandle(), mainDSSession,
					archiveDSSession, expungeThese, rollTheseBack);
				theVersions.remove(new Integer(lowestVersionNumber));
				}

			// Comments are the document's annotation destinations on the archive; they are
			// restored only after the document exists on the main server, so a branch that links
			// them to it can find it there.
			DSObjectIterator commentIter = restoreThisObject.getDestinations("annotation",1,DSSelectSet.NO_PROPERTIES);
			while (commentIter.hasNext())
				{
				restoreFromArchive(new DSHandle(commentIter.nextObject().getHandle().toString()), mainDSSession, archiveDSSession,expungeThese, rollTheseBack);
				}
			
			// the versions were re-created one by one, so set the
			// preferred version of the restored document again.
			DSDocument restoredDoc = 
				(DSDocument)mainDSSession.getObject(restoreThisHandle, 
				DSSelectSet.NO_PROPERTIES);
			// preferredVersionHandle was read on the archive; fetching it from the main server
			// relies on versions keeping their handles when re-created.
			restoredDoc.setPreferredVersion((DSVersion)mainDSSession.getObject(preferredVersionHandle, DSSelectSet.NO_PROPERTIES));
			// Only the document itself is queued for expunge; its versions and renditions are not
			// listed separately.
			expungeThese.add(restoreThisHandle);
			}
		else if (isTypeOf(mainDSSession, restoreThisHandle, "Version"))
			{
			// Version branch, reached by recursion from the Document branch: the version is added
			// to its parent document with its original rendition under the version link type.
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: getting the rendition");
				}
			
			DSRendition originalRendition = ((DSVersion)restoreThisObject).getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: the rendition is " + originalRendition.getHandle());
				}
				
			DSProperties renditionProto = originalRendition.toProperties();
			
			ArchiveSynchronizer.cleanupPrototype(renditionProto);
			
			renditionProto.removeProperty("archivedParents");
			renditionProto.removeProperty("archivedAncestors");
			renditionProto.removeProperty("archivedDate");
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: got a cleaned-up prototype");
				}

			// The rendition's ACL is filtered against the main server, and its owner falls back to
			// the acting user when missing.
			DSAclEntry[] rendACL = getRestoreAcl(mainDSSession, originalRendition);
			DSHandle rendOwner = 
				new DSHandle(originalRendition.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());
				
			if (! exists(mainDSSession, rendOwner)) 
				{
				rendOwner = mainDSSession.getLoginPrincipalHandle();
				}

			// This bundle form holds two ACLs and two owners: the version's own, from aclEntries
			// and ownerHandle, then its rendition's.
			DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle (aclEntries, rendACL, localizeHandle(ownerHandle), localizeHandle(rendOwner));
			
			// The parent document comes from the archive copy; its handle already exists on the
			// main server because the Document branch re-creates the document before recursing
			// into its versions.
			DSDocument parentDoc = 
				((DSVersion)restoreThisObject).getDocument(DSSelectSet.NO_PROPERTIES);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: the document is " + parentDoc.getHandle() + " and the archivee is this: " + restoreThisHandle + " and the original rendition is this: " + originalRendition.getHandle() + " and the number of CEs is this: " + originalRendition.getContentElements().length + " and the owner is " + ownerHandle);
				}

			((DSSessionSpecial)mainDSSession).recreateVersion(
				localizeHandle(parentDoc.getHandle()), 
				localizeHandle(restoreThisObject.getHandle()), 
				localizeHandle(originalRendition.getHandle()), 
				proto,
				renditionProto, 
				originalRendition.getContentElements(),
				"version",
				principals);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: restored version " + restoreThisObject.getHandle() + " with rendition " + originalRendition.getHandle() + " to document " + parentDoc.getHandle());
				}

			// now also recreate all of its non-generated renditions other
			// than the original one
			DSObjectIterator allRenditions = 
				((DSVersion)restoreThisObject).getRenditions(
				new DSSelectSet("generated"));
		
			// Same rule as for the oldest version: only non-generated renditions other than the
			// original are restored, each through the Rendition branch.
			while (allRenditions.hasNext()) 
				{
				DSRendition nextObject = (DSRendition)allRenditions.nextObject();
		
				if ((! nextObject.getGenerated()) && (! nextObject.getHandle().equals(originalRendition.getHandle()))) 
					{
					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.restoreFromArchive: about to add in this extra rendition to version " + restoreThisObject.getHandle() + ": " + nextObject.getHandle());
						}
						
					restoreFromArchive(nextObject.getHandle(), mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
					}
				}

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: restored the next version");
				}
			}
		else if (isTypeOf(mainDSSession, restoreThisHandle, "Rendition"))
			{			
			// Rendition branch: an extra rendition is added to its parent version, which by then
			// exists on the main server because versions are re-created before their extra
			// renditions are visited.
			DSProperties nextRenditionProto = restoreThisObject.toProperties();
			
			ArchiveSynchronizer.cleanupPrototype(nextRenditionProto);
			
			nextRenditionProto.removeProperty("archivedParents");
			nextRenditionProto.removeProperty("archivedAncestors");
			nextRenditionProto.removeProperty("archivedDate");
				
			DSVersion parentVersion = 
				((DSRendition)restoreThisObject).getVersion(DSSelectSet.NO_PROPERTIES);
					
			// The rendition's owner is taken from getOwner as it is, without the existence check
			// and fallback the other branches apply.
			DSDocumentPrincipalsBundle renditionBundle = new DSDocumentPrincipalsBundle (this.getRestoreAcl(mainDSSession, restoreThisObject), localizeHandle(restoreThisObject.getOwner().getHandle()));

			((DSSessionSpecial)mainDSSession).recreateRendition(
				localizeHandle(parentVersion.getHandle()), 
				localizeHandle(restoreThisObject.getHandle()), 
				nextRenditionProto, 
				((DSRendition)restoreThisObject).getContentElements(), 
				renditionBundle);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: just restored this rendition: " + restoreThisObject.getHandle() + " to this version " + parentVersion.getHandle());
				}
			}
		else if (isTypeOf(mainDSSession, restoreThisHandle, "BulletinBoard"))
			{
			// Same container and space handling as the Document branch: the first surviving parent
			// is the container and the others are linked after creation.
			DSHandle firstOldParentHandle = null;
			if (parentHandles.size() > 0) 
				{
				firstOldParentHandle = (DSHandle)parentHandles.get(0);
				parentHandles.remove(0);
				}
			if (firstOldParentHandle != null) 
				{
				String parentsSpace = (String)mainDSSession.getObject(firstOldParentHandle, new DSSelectSet("space")).get("space");
				proto.setPropValue("space", parentsSpace);
				}		
			DSHandle bullHandle = ((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle),
				proto,
				defaultBasicLinkType(localizeHandle(firstOldParentHandle),localizeHandle(restoreThisHandle),mainDSSession),
				localizeHandle(firstOldParentHandle), 
				localizeHandle(ownerHandle), 
				aclEntries);
				
			// Registered for rollback before any bulletin is restored, so a failing bulletin
			// removes the new board.
			rollTheseBack.add(bullHandle);
			
			if (parentHandles.size() > 0) 
				{
				DSObject restoredObject = 
				mainDSSession.getObject(restoreThisHandle, DSSelectSet.NO_PROPERTIES);
				
				for (int i = 0; i < parentHandles.size();i++)
					{
					String linkType = defaultBasicLinkType(
						(DSHandle)parentHandles.get(i),restoredObject.getHandle(),mainDSSession);
					restoredObject.addSource(linkType, 
						mainDSSession.getObject(
						(DSHandle)parentHandles.get(i), 
						DSSelectSet.NO_PROPERTIES));
					}
				}
			
			// Each bulletin destination is restored after the board exists, so the Bulletin branch
			// can link it to the board by handle.
			DSObjectIterator bullIter = 
				((DSBulletinBoard)restoreThisObject).getDestinations("bulletin",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: Did BB, doing each of the " + bullIter.size() + " Bulletins");
				}
			while (bullIter.hasNext())
				{
				DSHandle nextBullHandle = 
					new DSHandle(bullIter.nextObject().getHandle().toString());
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(BB): about to do next Bulletin: " + nextBullHandle);
					}

				restoreFromArchive(nextBullHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(BB): done doing next Bulletin: " + nextBullHandle);
					}
				}
				
			// The board is queued for expunge; the archive-side expunge includes its children
			// because BulletinBoard is one of the collection classes.
			expungeThese.add(restoreThisHandle);
			}
		else if (isTypeOf(mainDSSession, restoreThisHandle, "Bulletin"))
			{
			((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle), 
				proto, 
				defaultBasicLinkType(null,localizeHandle(restoreThisHandle),mainDSSession), 
				null, 
				localizeHandle(ownerHandle), 
				aclEntries);
			// The bulletin was created with a null parent and the containment fallback link; its
			// real parents are re-linked here from its bulletin sources on the archive, which must
			// already exist on the main server. A child bulletin finds its parent because each
			// bulletin is re-created before its children are visited.
			DSObjectIterator bullSourceIter = 
				restoreThisObject.getSources("bulletin",false,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(Bulletin):  Done recreating " + restoreThisHandle + " and now must do the " + bullSourceIter.size() + " sources");
				}
			while (bullSourceIter.hasNext())
				{
				DSHandle bullParentHandle = 
					new DSHandle(bullSourceIter.nextObject().getHandle().toString());
				
				// Both objects are fetched again for every source, by the same handles they have
				// on the archive.
				DSObject restoredNewBull = 
					mainDSSession.getObject(restoreThisHandle, 
					DSSelectSet.NO_PROPERTIES);
				
				DSObject restoredNextBullParent = 
					mainDSSession.getObject(bullParentHandle, 
					DSSelectSet.NO_PROPERTIES);
					
				restoredNewBull.addSource("bulletin", restoredNextBullParent);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Bulletin):  hooked up next source " + restoredNextBullParent.getHandle() + " to " + restoredNewBull.getHandle());
					}
				}
			
			// Child bulletins are this bulletin's bulletin destinations; each recursion re-creates
			// the child and then links it back to this bulletin through the loop above.
			DSObjectIterator bullIter = 
				restoreThisObject.getDestinations("bulletin",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(Bulletin):  now need to restore this bulletins bulletin children.  There are " + bullIter.size() + " of them");
				}
			while (bullIter.hasNext())
				{
				DSHandle nextBullHandle = 
					new DSHandle(bullIter.nextObject().getHandle().toString());
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Bulletin): about to restore the child bulletin " + nextBullHandle + " as a child of " + restoreThisHandle);
					}

				restoreFromArchive(nextBullHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Bulletin): done restoring child bulletin " + nextBullHandle + " as a child of " + restoreThisHandle);
					}
				}
			}		
		else if (isTypeOf(mainDSSession, restoreThisHandle, "Weblog"))
			{
			// The parent document is found through the annotation link on the archive server; a
			// weblog with no such source cannot be restored, and the exception aborts the whole
			// restore and triggers the rollback.
			DSObjectIterator parentDocumentIter = 
				archiveDSSession.makeEmptyObject(localizeHandle(restoreThisHandle)).getSources("annotation",false,DSSelectSet.NO_PROPERTIES);
			
			if (! parentDocumentIter.hasNext())
				{
				throw new DSException("Attempt to restore a Comment (" + restoreThisHandle + ") with no parent document");
				}
			
			DSHandle parentDocumentHandle = 
				new DSHandle(parentDocumentIter.nextObject().getHandle().toString());

			// Re-created directly under that document with the annotation link type, so it is not
			// reattached through archivedParents.
			DSHandle newW = ((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle), 
				proto, 
				"annotation", 
				localizeHandle(parentDocumentHandle), 
				localizeHandle(ownerHandle), 
				aclEntries);
			rollTheseBack.add(newW);

			// Entries are the weblog's weblog destinations, each restored after the weblog exists.
			DSObjectIterator weIter = 
				((DSWeblog)restoreThisObject).getDestinations("weblog",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: Did Weblog, doing each of the " + weIter.size() + " Weblog Entries");
				}
			while (weIter.hasNext())
				{
				DSHandle nextWeHandle = 
					new DSHandle(weIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Weblog): about to do next WeblogEntry: " + nextWeHandle);
					}
				
				restoreFromArchive(nextWeHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Weblog): done doing next WeblogEntry: " + nextWeHandle);
					}
				}
				
			// The weblog is queued for expunge on the archive once the whole tree is restored.
			expungeThese.add(restoreThisHandle);
			}		
		else if (isTypeOf(mainDSSession, restoreThisHandle, "WeblogEntry"))
			{
			((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle),
				proto, 
				"weblog", 
				null, 
				localizeHandle(ownerHandle), 
				aclEntries);
			
			// restoreThisObject belongs to the archive session, so these link pairs come from the
			// archive; each pair's link type, weblog or annotation, is reused when linking the
			// restored entry to the same parent handle on the main server.
			DSLinkIterator weSourceIter = 
				restoreThisObject.getSession().getSourcesLinkPairs(
				new DSHandle[]{restoreThisObject.getHandle()},
				new String[]{"weblog","annotation"},
				false,
				null,
				DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(Weblog Entry):  Done recreating " + restoreThisHandle + " and now must do the " + weSourceIter.size() + " sources");
				}
			while (weSourceIter.hasNext())
				{
				DSLinkItem nextItem = weSourceIter.nextObject();
			
				DSHandle weParentHandle = 
					new DSHandle(nextItem.getLinkedObjectHandle().toString());
				
				DSObject restoredNewWe = 
					mainDSSession.getObject(restoreThisHandle, 
					DSSelectSet.NO_PROPERTIES);
				
				DSObject restoredNextWeParent = 
					mainDSSession.getObject(weParentHandle, 
					DSSelectSet.NO_PROPERTIES);
					
				restoredNewWe.addSource(nextItem.getlinkType(), restoredNextWeParent);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Weblog Entry):  hooked up next source " + restoredNextWeParent.getHandle() + " to " + restoredNewWe.getHandle());
					}
				}
			
			// Child entries are this entry's annotation destinations; they are restored after it,
			// so their own source links find it on the main server.
			DSObjectIterator weIter = 
				restoreThisObject.getDestinations("annotation",1,DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(Weblog Entry):  now need to restore this WeblogEntry's Weblog Entry children.  There are " + weIter.size() + " of them");
				}
			while (weIter.hasNext())
				{
				DSHandle nextWeHandle = 
					new DSHandle(weIter.nextObject().getHandle().toString());
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Weblog Entry): about to restore the child WeblogEntry" + nextWeHandle + " as a child of " + restoreThisHandle);
					}

				restoreFromArchive(nextWeHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Weblog Entry): done restoring child WeblogEntry " + nextWeHandle + " as a child of " + restoreThisHandle);
					}
				}
			}		
		else if (isTypeOf(mainDSSession, restoreThisHandle, "Calendar"))
			{
			
			// Same container and space handling as the other collection branches.
			DSHandle firstOldParentHandle = null;
			if (parentHandles.size() > 0) 
				{
				firstOldParentHandle = (DSHandle)parentHandles.get(0);
				parentHandles.remove(0);
				}
			if (firstOldParentHandle != null) 
				{
				String parentsSpace = (String)mainDSSession.getObject(firstOldParentHandle, new DSSelectSet("space")).get("space");
				proto.setPropValue("space", parentsSpace);
				}		
			DSHandle calendarHandle = ((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle), 
				proto, 
				defaultBasicLinkType(localizeHandle(firstOldParentHandle),localizeHandle(restoreThisHandle),mainDSSession),
				localizeHandle(firstOldParentHandle), 
				localizeHandle(ownerHandle), 
				aclEntries);
			// Registered for rollback before any event is restored.
			rollTheseBack.add(calendarHandle);
			
			if (parentHandles.size() > 0) 
				{
				DSObject restoredObject = 
				mainDSSession.getObject(restoreThisHandle, DSSelectSet.NO_PROPERTIES);
				
				for (int i = 0; i < parentHandles.size();i++)
					{
					String linkType = defaultBasicLinkType(
						(DSHandle)parentHandles.get(i),restoredObject.getHandle(),mainDSSession);
					restoredObject.addSource(linkType, 
						mainDSSession.getObject(
						(DSHandle)parentHandles.get(i), 
						DSSelectSet.NO_PROPERTIES));
					}
				}

			// Each event is restored after the calendar exists, so the Event branch can place it
			// under the calendar.
			DSObjectIterator calIter = 
				restoreThisObject.getDestinations("event",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: Did Calendar, doing each of the " + calIter.size() + " Events");
				}
			while (calIter.hasNext())
				{
				DSHandle nextEventHandle = 
					new DSHandle(calIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Calendar): about to do next Event: " + nextEventHandle);
					}
				
				restoreFromArchive(nextEventHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(Calendar): done doing next Event: " + nextEventHandle);
					}
				}

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(Calendar): done with events.  Expunging the whole thing");
				}

			// The calendar is expunged on the archive together with its children, Calendar being
			// one of the collection classes.
			expungeThese.add(restoreThisHandle);
			}		
		else if (isTypeOf(mainDSSession, restoreThisHandle, "Event")) 
			{
			// The first event source on the archive is taken as the calendar; with none, the event
			// is re-created with a null parent and the containment fallback.
			DSObjectIterator calIter = 
				restoreThisObject.getSources("event",false,DSSelectSet.NO_PROPERTIES);
				
			DSHandle parentCalendarHandle = null;
			
			if (calIter.hasNext()) parentCalendarHandle = new DSHandle(calIter.nextObject().getHandle().toString());
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(Event): about to do this one: " + restoreThisHandle + " with this parent: " + parentCalendarHandle);
				}
			
			((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle), 
				proto, 
				defaultBasicLinkType(parentCalendarHandle,localizeHandle(restoreThisHandle),mainDSSession),
				localizeHandle(parentCalendarHandle), 
				localizeHandle(ownerHandle), 
				aclEntries);
			}				
		else if (isTypeOf(mainDSSession, restoreThisHandle, "MailMessage"))
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): about to do this one: " + restoreThisHandle);
				}
			
			// Same container and space handling as the other branches; the container is passed to
			// recreateObject as found, without localizeHandle.
			DSHandle firstOldParentHandle = null;
			if (parentHandles.size() > 0) 
				{
				firstOldParentHandle = (DSHandle)parentHandles.get(0);
				parentHandles.remove(0);
				}
			if (firstOldParentHandle != null) 
				{
				String parentsSpace = (String)mainDSSession.getObject(firstOldParentHandle, new DSSelectSet("space")).get("space");
				proto.setPropValue("space", parentsSpace);
				}		
			DSHandle mailHandle = ((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle), 
				proto, 
				defaultBasicLinkType(firstOldParentHandle, localizeHandle(restoreThisHandle),mainDSSession),
				firstOldParentHandle, 
				localizeHandle(ownerHandle), 
				aclEntries);
			// Registered for rollback before attachments and native messages are restored.
			rollTheseBack.add(mailHandle);
			
			if (parentHandles.size() > 0) 
				{
				DSObject restoredObject = 
				mainDSSession.getObject(restoreThisHandle, DSSelectSet.NO_PROPERTIES);
				
				for (int i = 0; i < parentHandles.size();i++)
					{
					String linkType = defaultBasicLinkType(
						(DSHandle)parentHandles.get(i),restoredObject.getHandle(),mainDSSession);
					restoredObject.addSource(linkType, 
						mainDSSession.getObject(
						(DSHandle)parentHandles.get(i), 
						DSSelectSet.NO_PROPERTIES));
					}
				}

			// Attachments are restored through recursion before the native messages.
			DSObjectIterator attachmentIter = 
				restoreThisObject.getDestinations("attachment",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): Need to archive the " + attachmentIter.size() + " attachments");
				}
			while (attachmentIter.hasNext())
				{
				DSHandle nextAttachmentHandle = 
					new DSHandle(attachmentIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): doing next attachment: " + nextAttachmentHandle);
					}
				
				restoreFromArchive(nextAttachmentHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): did next attachment: " + nextAttachmentHandle);
					}
				}

			DSObjectIterator nativeMessageIter = 
				restoreThisObject.getDestinations("nativeMessage",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): Need to restore the " + nativeMessageIter.size() + " native message(s)");
				}
			while (nativeMessageIter.hasNext())
				{
				DSHandle nextNativeMessageHandle = 
					new DSHandle(nativeMessageIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): doing next native message: " + nextNativeMessageHandle);
					}
				
				// Each native message is restored first and then linked with addNativeMessage; the
				// mail message already exists on the main server because it was re-created above.
				restoreFromArchive(nextNativeMessageHandle, mainDSSession, archiveDSSession, expungeThese, rollTheseBack);
				DSDocument nativeMessageObject = (DSDocument)mainDSSession.getObject(nextNativeMessageHandle, DSSelectSet.NO_PROPERTIES);
				
				DSMailMessage restoredObject = 
				(DSMailMessage)mainDSSession.getObject(restoreThisHandle, DSSelectSet.NO_PROPERTIES);
				restoredObject.addNativeMessage(nativeMessageObject);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.restoreFromArchive(MailMessage): did next native message: " + nextNativeMessageHandle);
					}
				}
				
			// The message is expunged on the archive together with its children, MailMessage being
			// one of the collection classes.
			expungeThese.add(restoreThisHandle);
			}
		
		else 
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: re-creating " + restoreThisHandle);
				}
			
			// Generic branch: the object is re-created under its first surviving parent with the
			// first container link type of its class, or a null link type when the class declares
			// none.
			String containerLinkType = null;
			
			String[] containerLinkTypes = 
				restoreThisObject.getDSClass().getContainerDestinationFor();
				
			if ((containerLinkTypes != null) && 
				(containerLinkTypes.length > 0)) 
				{
				containerLinkType = containerLinkTypes[0];
				}

			DSHandle firstOldParentHandle = null;
			if (parentHandles.size() > 0) 
				{
				firstOldParentHandle = (DSHandle)parentHandles.get(0);
				parentHandles.remove(0);
				}
			if (firstOldParentHandle != null) 
				{
				String parentsSpace = (String)mainDSSession.getObject(firstOldParentHandle, new DSSelectSet("space")).get("space");
				proto.setPropValue("space", parentsSpace);
				}		
				
			DSHandle objectHandle = 
				((DSSessionSpecial)mainDSSession).recreateObject(
				localizeHandle(restoreThisHandle), 
				proto, 
				containerLinkType, 
				localizeHandle(firstOldParentHandle), 
				localizeHandle(ownerHandle), 
				aclEntries);
			rollTheseBack.add(objectHandle);
			
			if (parentHandles.size() > 0) 
				{
				DSObject restoredObject = 
				mainDSSession.getObject(restoreThisHandle, DSSelectSet.NO_PROPERTIES);
				
				for (int i = 0; i < parentHandles.size();i++)
					{
					// Further surviving parents are linked with the nativeMessage link type rather
					// than a type looked up per parent.
					restoredObject.addSource("nativeMessage", mainDSSession.getObject((DSHandle)parentHandles.get(i), DSSelectSet.NO_PROPERTIES));
					}
				}
					
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: expunging " + restoreThisHandle);
				}
			// Queued for expunge only after its creation succeeded.
			expungeThese.add(restoreThisHandle);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.restoreFromArchive: success with " + restoreThisHandle);
				}
			}

		// The archive handle is returned as the restored handle, since the recreate calls received
		// the same class name and index.
		return restoreThisHandle;
		}
		
	/**
	 * Chooses the link type for placing a child under a parent: with both handles given, the main
	 * server's container link type for the two class names; with either missing, containment,
	 * logged at info level. Callers pass a null parent when no recorded parent survives, so that
	 * case always ends at containment.
	 */
	public String defaultBasicLinkType 
		(
		DSHandle restoreToThisParent, 
		DSHandle restoreThisHandle, 
		DSSession dssession) 
			throws DSException 
		{
		if ((restoreToThisParent != null) && (restoreThisHandle != null)) return dssession.getContainerLinkType(restoreToThisParent.getClassName(), restoreThisHandle.getClassName());
		else 
			{
			logger.info("ObjectArchiver.defaultBasicLinkType: BE even more SUSPICIOUS: reverting to 'containment' link type where the destination handle is " + restoreThisHandle);
			return "containment";
			}
		}
		
	/**
	 * Archives an object, together with its children, working as the given
	 * user: the objects are re-created on the archive server and, once that
	 * has succeeded, expunged from the main server.  If anything goes wrong,
	 * the objects already re-created on the archive server are expunged again.
	 * Users and groups are not archived.
	 * @param archiveThis The handle of the object on the main server.
	 * @param asThisUser The user to work as.
	 * @param synchronizer Used to copy the needed principals to the archive server.
	 * @throws DSException If anything goes wrong
	 */
	public void archiveNow (DSHandle archiveThis, DSHandle asThisUser, ArchiveSynchronizer synchronizer) 
		throws DSException 
		{
		// Rebuilt from class name and index before anything else, so every later call sees that
		// form.
		archiveThis = new DSHandle(archiveThis.getClassName(),archiveThis.getIndex());
		if (logger.isTraceEnabled())
			{
			logger.trace("public ObjectArchiver.archiveNow: about to archive handle " + archiveThis);
			}
		
			
		// bail out if you can't archive any objects of this class
		String[] legalClasses = getTopLevelArchiveClassnames();
		// Same check as restoreFromArchive: only Document, MailMessage and their derived classes,
		// matched by exact class name.
		boolean isLegal = false;
		for (int i = 0; i < legalClasses.length; i++)
			{
			if (archiveThis.getClassName().equals(legalClasses[i]))
				{
				isLegal = true;
				break;		
				}
			}
		if (! isLegal)
			throw new DSException("Cannot archive objects of this class: " + 
				archiveThis.getClassName());
			
		DSSession mainDSSession = null;
		DSSession archiveDSSession = null;
		ArrayList expungeThese = new ArrayList();
		ArrayList rollTheseBack = new ArrayList();
		try 
			{
			// Both sessions start with the configured admin credentials.
			mainDSSession = getMainSession();
			archiveDSSession = getArchiveSession();
			
			// Synchronization runs while both sessions are still admin sessions and before
			// switchToUser asks the archive server for a credential of asThisUser.
			synchronizer.syncThis(mainDSSession, archiveDSSession, asThisUser);		
			
			// The archive session is switched first; if that throws, the main variable still holds
			// its admin session and the finally block closes both.
			archiveDSSession = switchToUser(archiveDSSession, asThisUser);
				
			mainDSSession = switchToUser(mainDSSession, asThisUser);

			// Users and groups end the call quietly with nothing archived; the finally block still
			// closes the sessions.
			if (isTypeOf(mainDSSession, archiveThis, "User")
					||  isTypeOf(mainDSSession, archiveThis, "Group"))
				{
				return;
				}
			// Checked after switching, so the class lookup runs as the acting user.
			if (isTypeOf(mainDSSession, archiveThis, "Version") ||
				isTypeOf(mainDSSession, archiveThis, "Rendition"))
				{
				// CANNOT_ARCHIVE_THIS refuses interior objects given directly. They are archived only
				// by recursion from their document.
				throw new DSException(DSException.CANNOT_ARCHIVE_THIS,
					"Cannot archive interior objects; must archive the parent object first: " + archiveThis);
				}
			archiveNow (mainDSSession, archiveDSSession, synchronizer, archiveThis, expungeThese, rollTheseBack);	
	
			// The main-side expunge happens only after the whole tree exists on the archive
			// server; handles come in the order the recursion finished them, so a document's
			// comments or a message's attachments are expunged before their owner.
			for (int i = 0; i < expungeThese.size();i++)
				{
				DSHandle expungeThis = (DSHandle)expungeThese.get(i);
				
				try 
					{
					DSClass theClass = 
						mainDSSession.getDSClass(expungeThis.getClassName());
					
					// collections are expunged together with their children
					boolean childrenToo =
						theClass.getOriginalClassName().equals("BulletinBoard") || 
						theClass.getOriginalClassName().equals("Calendar") ||
						theClass.getOriginalClassName().equals("MailMessage");
					
					mainDSSession.expungeObject(
						expungeThis,
						DSSelectSet.NO_PROPERTIES,
						childrenToo);
					}
				catch (DSException dse) 
					{
					logger.error("ObjectArchiver.archiveNow: " +
			        	"Got this exception expunging this object or a child of it: " + expungeThis +
						", : " + dse.getClass().getName() + " with the message: "
				        + dse.getMessage());
					logger.error("ObjectArchiver.archiveNow: attempting 2 to roll handles back");
					// Rethrown into the catch below, which then expunges the archive copies listed
					// in rollTheseBack.
					throw dse;
					}
				}
			}
		catch (DSException e)
			{
			// expunge the objects already re-created on the archive server
			logger.error("ObjectArchiver.archiveNow: " +
			   "Got this exception archiving this object or a child of it: " + archiveThis +
				", : " + e.getClass().getName() + " with the message: "
				+ e.getMessage());
			// getFullStackTraceString adds the server-side trace carried by the DSException to the
			// log.
			logger.error("ObjectArchiver.archiveNow: here's the server-side trace: " + e.getFullStackTraceString());
			logger.error("ObjectArchiver.archiveNow: attempting 3 to roll handles back");
			
			DSSession archiveAdminSession = null;
			try
				{
				// Rollback uses a separate admin session on the archive server rather than the
				// user session.
				archiveAdminSession = getArchiveSession();
				
				for (int i = 0; i < rollTheseBack.size(); i++)
					{
					try 
						{
						DSHandle rollThisBack = (DSHandle)rollTheseBack.get(i);
						// Class information comes from the main session, while the expunge itself
						// runs on the archive admin session.
						DSClass theClass = 
							mainDSSession.getDSClass(rollThisBack.getClassName());

						// collections are expunged together with their children
						boolean childrenToo =
							theClass.getOriginalClassName().equals("BulletinBoard") || 
							theClass.getOriginalClassName().equals("Calendar") ||
							theClass.getOriginalClassName().equals("MailMessage");
							
						archiveAdminSession.expungeObject(
							rollThisBack,
							DSSelectSet.NO_PROPERTIES,
							childrenToo);
						} 
					catch (DSException dse) 
						{
						// A failure on one handle is only logged, so the remaining handles are
						// still tried.
						logger.error("ObjectArchiver.archiveNow: " + 
							"failed to roll this handle back 2 because of this error: " + 
							dse.getClass().getName() + " with this message: " + dse.getMessage());
						}
					}
				}
			finally
				{
				if (archiveAdminSession != null)
					{
					try { archiveAdminSession.close(); } catch (DSException e1) {}
					}
				}

			// The original exception is rethrown after the rollback attempt.
			throw e;
			}
		finally 
			{
			// Both user sessions are closed in every outcome, and close failures are ignored.
			if (mainDSSession != null) 
				try 
					{
					mainDSSession.close();
					} 
				catch (DSException e) 
					{
					//nothing to do.
					}
			if (archiveDSSession != null) 
				try 
					{
					archiveDSSession.close();
					} 
				catch (DSException e) 
					{
					//nothing to do.
					}
			}		
		}
	
	// copies into finalProto the values of those of its properties that
	// originalProto has; empty string values are not copied.
	private void mergePrototypes (
		DSProperties finalProto, 
		DSProperties originalProto)	
		throws DSException 
		{		
		// Iterates over the target prototype's names, so only properties the target class defines
		// can receive values; properties only the source has are ignored.
		String[] archivePropNames = finalProto.getPropNames();
		for (int i = 0; i < archivePropNames.length; i++) 
			{
			if (originalProto.containsProperty(archivePropNames[i])) 
				{
				DSPropDesc nextPropDesc = originalProto.getPropDesc(archivePropNames[i]);
				// For descriptor type 20 the values are read as String or String[], and empty
				// values are skipped so the target keeps its default. Example: a single value ""
				// leaves the default; a multi-value ["", "x"] is skipped too, because only its
				// first element is tested.
				if (nextPropDesc.getType() == 20) 
					{
					if (! nextPropDesc.isMultiValued()) 
						{
						String originalValue = 
							(String)originalProto.getPropValue(archivePropNames[i]);
						if ((originalValue != null) && (! originalValue.equals("")))
							finalProto.setPropValue(archivePropNames[i], originalValue);
						}
					else 
						{
						String[] originalValue = 
							(String[])originalProto.getPropValue(archivePropNames[i]);
						if ((originalValue != null) && (originalValue.length > 0) &&
							(! originalValue[0].equals(""))) 
							{
							finalProto.setPropValue(archivePropNames[i], originalValue);
							}
						}
					}
				else 
					{
					// Every other type is copied as it is, a null value included.
					finalProto.setPropValue(
						archivePropNames[i], 
						originalProto.getPropValue(archivePropNames[i]));
					}
				}
			}
		}
			
	/**
	 * Re-creates an object and its children on the archive server.
	 * @param mainDSSession main docushare session
	 * @param archiveDSSession archive docushare session
	 * @param synchronizer Used to copy the needed principals to the archive server.
	 * @param archiveThis The handle of the object on the main server
	 * @param expungeThese Collects the handles to expunge from the main server
	 * once everything has been archived.
	 * @param rollTheseBack Collects the handles to expunge from the archive
	 * server if something goes wrong.
	 * @throws DSException If anything goes wrong
	 */
	private void archiveNow (
		DSSession mainDSSession, 
		DSSession archiveDSSession, 
		ArchiveSynchronizer synchronizer, 
		DSHandle archiveThis, 
		ArrayList expungeThese, 
		ArrayList rollTheseBack) 
			throws DSException 
		{
		if (logger.isTraceEnabled())
			{
			logger.trace("ObjectArchiver.archiveNow: about to archive this: " + archiveThis);
			}
		
		// archiveThis arrives either from the public archiveNow in localized form or from a child
		// iterator, rebuilt from its string form.
		DSObject archiveThisObject = 
			mainDSSession.getObject(archiveThis, DSSelectSet.NO_PROPERTIES);
		
		// get the property collection from the object
		DSProperties originalProto = archiveThisObject.toProperties();

		ArchiveSynchronizer.cleanupPrototype(originalProto);
		
		// now we take the final proto for this particular DSObject's class type, 
		// and stuff into it all of the property values as from the original object
		DSClass archiveClass = archiveDSSession.getDSClass(archiveThis.getClassName());
		// The prototype comes from the archive server's definition of the same class name, so that
		// class must exist there.
		DSProperties proto = archiveClass.createPrototype();

		this.mergePrototypes(proto, originalProto);
		
		// Besides copying the ACL, getAndSyncAcl passes each of its principals to the synchronizer
		// for the archive server; unlike the restore side, entries are not filtered.
		DSAclEntry[] aclEntries = getAndSyncAcl(mainDSSession, archiveDSSession, archiveThisObject, synchronizer);	

		if (logger.isTraceEnabled())
			{
			logger.trace("ObjectArchiver.archiveNow: have synchronized acl: " + aclEntries.length + " entries on " + archiveThis);
			}
		// Parents are not recorded for these four classes; the restore side skips the same list,
		// so the two checks must stay in step.
		if (isTypeOf(mainDSSession, archiveThis, "Version") ||
			isTypeOf(mainDSSession, archiveThis, "Rendition") ||
			isTypeOf(mainDSSession, archiveThis, "Bulletin") ||
			isTypeOf(mainDSSession, archiveThis, "Event"))
			{
			// these are re-created under their parent object, so their
			// parents are not recorded.
			}
		else 
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: getting 'parent' properties on " + archiveThis);
				}
		
			// record the parents and ancestors so a restore can put the
			// object back in place
			DSObjectIterator parentIter = archiveThisObject.getParents(DSSelectSet.NO_PROPERTIES);
		
			ArrayList parentHandles = new ArrayList();
			while (parentIter.hasNext()) parentHandles.add(parentIter.nextObject().getHandle().toString());
		
			// archivedParents holds the string form of every current parent, the form
			// restoreFromArchive parses back with the DSHandle string constructor.
			proto.setPropValue(
				"archivedParents",
				(String[])parentHandles.toArray(new String[parentHandles.size()]));
	
			parentIter = archiveThisObject.getParents(DSSelectSet.NO_PROPERTIES);
			
			parentHandles = new ArrayList();
			while (parentIter.hasNext()) parentHandles.add(parentIter.nextObject().getHandle().toString());
				
			// Ancestors are collected over containment plus every container link type of the
			// class; the set drops duplicates when containment is also among those types.
			HashSet linkTypes = new HashSet();
			linkTypes.add("containment");
			String[] containmentTypes = 
				archiveThisObject.getDSClass().getContainerDestinationFor();
			for (int i = 0; i < containmentTypes.length; i++)
				{
				linkTypes.add(containmentTypes[i]);
				}
			String[] linkTypeArray = (String[])
				linkTypes.toArray(new String[linkTypes.size()]);
		
			DSObjectIterator ancestorIter = archiveThisObject.getSources(
				linkTypeArray,
				true,
				DSSelectSet.NO_PROPERTIES);
			
			ArrayList ancestorHandles = new ArrayList();
			while (ancestorIter.hasNext()) ancestorHandles.add(ancestorIter.nextObject().getHandle().toString());
	
			proto.setPropValue(
				"archivedAncestors",
				(String[])ancestorHandles.toArray(new String[ancestorHandles.size()]));
			}
		
		if (logger.isTraceEnabled())
			{
			logger.trace("ObjectArchiver.archiveNow: setting final archive properties on " + archiveThis);
			}
		// archivedDate records when the object was archived; restoreFromArchive removes it again.
		proto.setPropValue("archivedDate", new Date());
		
		// The owner is rebuilt from its string form and, unlike on restore, is not checked for
		// existence.
		DSHandle ownerHandle = 
			new DSHandle(archiveThisObject.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());
			
		// Drafts are refused before anything for this document is created on the archive server,
		// so no rollback entry exists yet for it.
		if (isTypeOf(mainDSSession, archiveThis, "Document"))
			{
			// CANNOT_ARCHIVE_DRAFTS refuses a document that is itself a draft or has draft versions.
			if (((DSDocument)archiveThisObject).isDraft() || ((DSDocument)archiveThisObject).getDraftVersionCount() != 0) 
				{
				throw new DSException(DSException.CANNOT_ARCHIVE_DRAFTS, archiveThisObject.getHandle().toString());
				}
			// Same content_type and size removal as on restore, so neither value is copied from
			// the source.
			if (((DSDocument)archiveThisObject).getContentElements().length==1)
				{
				proto.removeProperty("content_type");
				}
			
			proto.removeProperty("size");
			
			// Remembered now because the versions are re-created one at a time and the preference
			// is set again at the end of this branch.
			DSHandle preferredVersionHandle = new DSHandle(((DSDocument)archiveThisObject).getPreferredVersion(DSSelectSet.NO_PROPERTIES).getHandle().toString());
			
			DSObjectIterator versionIter = 
				((DSDocument)archiveThisObject).getVersions(new DSSelectSet("version_number"));
				
			HashMap theVersions = new HashMap();
			
			// Same minimum scan as on restore: versions 1, 2 and 3 give 1; at least one version is
			// needed for the lookup below to find an entry.
			int lowestVersionNumber = 999999;
			while (versionIter.hasNext()) 
				{
				DSVersion nextVersion = (DSVersion)versionIter.nextObject();
				theVersions.put(
					nextVersion.get("version_number"),
					nextVersion);
				
				int versionNumber = nextVersion.getVersionNumber();
				if (versionNumber < lowestVersionNumber) lowestVersionNumber = versionNumber;
				}
			
			DSVersion oldestVersion = (DSVersion)theVersions.get(new Integer(lowestVersionNumber));
			theVersions.remove(new Integer(lowestVersionNumber));
			DSProperties versionProto = oldestVersion.toProperties();

			ArchiveSynchronizer.cleanupPrototype(versionProto);
			
			// The version and rendition ACLs are filtered against the main server with
			// getRestoreAcl and are not synced, whereas the document's ACL went through
			// getAndSyncAcl.
			DSAclEntry[] versionACL = this.getRestoreAcl(mainDSSession, oldestVersion);
			DSHandle versionOwner = 
				new DSHandle(oldestVersion.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());
			
			DSRendition originalRendition = 
				oldestVersion.getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
			DSProperties renditionProto = originalRendition.toProperties();

			ArchiveSynchronizer.cleanupPrototype(renditionProto);

			renditionProto.removeProperty("size");
		
			DSAclEntry[] rendACL = this.getRestoreAcl(mainDSSession, originalRendition);
			DSHandle rendOwner = 
				new DSHandle(originalRendition.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());
			
			// Bundle in document, version, rendition order, with the owners used without an
			// existence check.
			DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle (aclEntries, versionACL, rendACL, ownerHandle, versionOwner, rendOwner);
			
			// The version and rendition handles are rebuilt from class name and index for the
			// recreate call.
			DSHandle versionHandle = new DSHandle(oldestVersion.getHandle().getClassName(),oldestVersion.getHandle().getIndex());
			DSHandle renditionHandle = new DSHandle(originalRendition.getHandle().getClassName(),originalRendition.getHandle().getIndex());
			// On the archive side the document is always created with containment and no parent;
			// its original placement survives only in archivedParents.
			DSHandle newArchiveDocument = ((DSSessionSpecial)archiveDSSession).recreateDocument(
				archiveThis, 
				versionHandle, 
				renditionHandle, 
				proto,
				versionProto, 
				renditionProto,
				originalRendition.getContentElements(),																										
				"containment",
				null,
				principals);	
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: recreated initial version of " + archiveThis + " with version " + oldestVersion.getHandle() + " with rendition " + originalRendition.getHandle() + ", proceeding with the remaining " + theVersions.size() + " versions.");
				}
			
			// Registered for rollback right after creation, before any version, rendition or
			// comment is archived.
			rollTheseBack.add(newArchiveDocument);
			
			// also recreate all of its non-generated renditions other than
			// the original one
			DSObjectIterator allRenditions = 
				oldestVersion.getRenditions(new DSSelectSet("generated"));
		
			// Only non-generated renditions other than the original are archived, each through the
			// Rendition branch.
			while (allRenditions.hasNext()) 
				{
				DSRendition nextObject = (DSRendition)allRenditions.nextObject();
		
				if ((! nextObject.getGenerated()) && (! nextObject.getHandle().equals(originalRendition.getHandle()))) 
					{
					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.archiveNow: about to add in addition rendition " + nextObject.getHandle() + " to version " + oldestVersion.getHandle());
						}
				
					archiveNow(mainDSSession, archiveDSSession, synchronizer, nextObject.getHandle(), expungeThese, rollTheseBack);
					}
				}
			
			// Remaining versions are archived in ascending number, one minimum scan per pass.
			// Example: {2, 3, 5} are archived in the order 2, 3, 5.
			while (theVersions.size() > 0)
				{
				lowestVersionNumber = 999999;
				Iterator iter = theVersions.keySet().iterator();
				while (iter.hasNext())
					{
					DSVersion nextVersion = (DSVersion)theVersions.get(iter.next());
					
					int versionNumber = nextVersion.getVersionNumber();
					if (versionNumber < lowestVersionNumber) lowestVersionNumber = versionNumber;
					}
				
				DSVersion oldestVersionLeft = 
					(DSVersion)theVersions.get(new Integer(lowestVersionNumber));
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow: the next remaining version of " + archiveThis + " is " + oldestVersionLeft.getHandle() + " which is version # " + oldestVersionLeft.getVersionNumber());
					}
				
				archiveNow(mainDSSession, archiveDSSession, synchronizer, oldestVersionLeft.getHandle(), expungeThese, rollTheseBack);
				theVersions.remove(new Integer(lowestVersionNumber));
				}
				
			// Comments are archived after the document exists on the archive, because the Weblog
			// branch places each one under its parent document there.
			DSObjectIterator commentIter = archiveThisObject.getDestinations("annotation",1,DSSelectSet.NO_PROPERTIES);
			while (commentIter.hasNext())
				{
				DSHandle archiveThisComment = new DSHandle(commentIter.nextObject().getHandle().toString());
				
				archiveNow(mainDSSession, archiveDSSession, synchronizer, archiveThisComment, expungeThese,rollTheseBack);
				}
			
			// the versions were re-created one by one, so set the
			// preferred version of the archived document again.
			DSDocument archivedDoc = 
				(DSDocument)archiveDSSession.getObject(
					archiveThis, 
					DSSelectSet.NO_PROPERTIES);
			// The preferred version is fetched on the archive by its main-server handle, which
			// relies on versions keeping their handles when re-created.
			archivedDoc.setPreferredVersion(
				(DSVersion)archiveDSSession.getObject(
					preferredVersionHandle, 
					DSSelectSet.NO_PROPERTIES));

			// Only the document itself is queued for expunge from the main server.
			expungeThese.add(archiveThis);
			}
		else if (isTypeOf(mainDSSession, archiveThis, "Version"))
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: getting the rendition");
				}
			
			// Version branch, reached by recursion from the Document branch: the version is added
			// to its parent document on the archive with its original rendition.
			DSRendition originalRendition = ((DSVersion)archiveThisObject).getOriginalRendition(DSSelectSet.ALL_PROPERTIES);
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: the rendition is " + originalRendition.getHandle());
				}
				
			DSProperties renditionProto = originalRendition.toProperties();
			
			ArchiveSynchronizer.cleanupPrototype(renditionProto);
			
			// size is removed from the rendition prototype as it was for the oldest version.
			renditionProto.removeProperty("size");
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: got a cleaned-up prototype");
				}

			DSAclEntry[] rendACL = this.getRestoreAcl(mainDSSession, originalRendition);
			DSHandle rendOwner = 
				new DSHandle(originalRendition.getOwner(DSSelectSet.NO_PROPERTIES).getHandle().toString());
				
			// Two ACLs and two owners: the version's synced ACL and owner, then its rendition's
			// filtered ACL and owner.
			DSDocumentPrincipalsBundle principals = new DSDocumentPrincipalsBundle (aclEntries, rendACL, ownerHandle, rendOwner);
			
			DSDocument parentDoc = 
				((DSVersion)archiveThisObject).getDocument(DSSelectSet.NO_PROPERTIES);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: the document is " + parentDoc.getHandle() + " and the archivee is this: " + archiveThis + " and the original rendition is this: " + originalRendition.getHandle() + " and the number of CEs is this: " + originalRendition.getContentElements().length + " and the owner is " + ownerHandle);
				}

			// Handles are rebuilt from their string forms before the recreateVersion call.
			DSHandle parentDocHandle = new DSHandle(parentDoc.getHandle().toString());
			DSHandle archiveThisObjectHandle = new DSHandle(archiveThisObject.getHandle().toString());
			DSHandle originalRenditionHandle = new DSHandle(originalRendition.getHandle().toString());
			((DSSessionSpecial)archiveDSSession).recreateVersion(
				parentDocHandle,
				archiveThisObjectHandle,
				originalRenditionHandle,
				proto,
				renditionProto, 
				originalRendition.getContentElements(),
				"version",
				principals);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: Just added version " + archiveThisObject.getHandle() + " to document " + parentDoc.getHandle());
				}

			// now also recreate all of its non-generated renditions other
			// than the original one
			DSObjectIterator allRenditions = 
				((DSVersion)archiveThisObject).getRenditions(new DSSelectSet("generated"));
		
			// Extra non-generated renditions follow the version, each through the Rendition
			// branch.
			while (allRenditions.hasNext()) 
				{
				DSRendition nextObject = (DSRendition)allRenditions.nextObject();
		
				if ((! nextObject.getGenerated()) && (! nextObject.getHandle().equals(originalRendition.getHandle()))) 
					{
					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.archiveNow: adding additional rendition " + nextObject.getHandle() + " to version " + archiveThisObject.getHandle());
						}
						
					archiveNow(mainDSSession, archiveDSSession, synchronizer, nextObject.getHandle(), expungeThese, rollTheseBack);
					}
				}

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: archived the next version");
				}
			}
		else if (isTypeOf(mainDSSession, archiveThis, "Rendition"))
			{
			DSProperties nextRenditionProto = archiveThisObject.toProperties();
			ArchiveSynchronizer.cleanupPrototype(nextRenditionProto);
			
			nextRenditionProto.removeProperty("size");
			
			DSVersion parentVersion = 
				((DSRendition)archiveThisObject).getVersion(DSSelectSet.NO_PROPERTIES);
			
			// The rendition's own ACL goes through getAndSyncAcl, so its principals are passed to
			// the synchronizer too; the owner handle is used as getOwner returns it.
			DSDocumentPrincipalsBundle renditionBundle = new DSDocumentPrincipalsBundle (this.getAndSyncAcl(mainDSSession, archiveDSSession, archiveThisObject, synchronizer), archiveThisObject.getOwner().getHandle());

			DSHandle parentVersionHandle = new DSHandle(parentVersion.getHandle().getClassName(), parentVersion.getHandle().getIndex());
			DSHandle archiveThisObjectHandle = new DSHandle(archiveThisObject.getHandle().getClassName(), archiveThisObject.getHandle().getIndex());
			// The handle returned by recreateRendition is only logged.
			DSHandle finalHandle = ((DSSessionSpecial)archiveDSSession).recreateRendition(parentVersionHandle, archiveThisObjectHandle, nextRenditionProto, ((DSRendition)archiveThisObject).getContentElements(), renditionBundle);

			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: just recreated additional rendition " + archiveThisObject.getHandle() + " onto version " + parentVersion.getHandle() + " (actual: " + finalHandle + ")");
				}
			}
		else if (isTypeOf(mainDSSession, archiveThis, "BulletinBoard"))
			{
			// Collections are created on the archive with containment and no parent, like
			// documents.
			DSHandle newBB = ((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"containment", 
				null, 
				ownerHandle, 
				aclEntries);
				
			// Registered for rollback before any bulletin is archived.
			rollTheseBack.add(newBB);
			
			DSObjectIterator bullIter = 
				((DSBulletinBoard)archiveThisObject).getDestinations("bulletin",1,DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: Did BB, doing each of the " + bullIter.size() + " Bulletins");
				}
			while (bullIter.hasNext())
				{
				DSHandle nextBullHandle = 
					new DSHandle(bullIter.nextObject().getHandle().toString());
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(BB): about to do next Bulletin: " + nextBullHandle);
					}

				// Bulletins are archived after the board exists on the archive, so the Bulletin
				// branch can link them to it.
				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextBullHandle, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(BB): done doing next Bulletin: " + nextBullHandle);
					}
				}
			
			// The board is queued for expunge from the main server together with its children.
			expungeThese.add(archiveThis);
			}
		else if (isTypeOf(mainDSSession, archiveThis, "Bulletin"))
			{
			((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"bulletin", 
				null, 
				ownerHandle, 
				aclEntries);

			// Mirror of the restore side: the bulletin's bulletin sources on the main server are
			// re-linked on the archive, where each parent already exists because parents are
			// archived before their children.
			DSObjectIterator bullSourceIter = 
				archiveThisObject.getSources("bulletin",false,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(Bulletin):  Done recreating " + archiveThis + " and now must do the " + bullSourceIter.size() + " sources");
				}
			while (bullSourceIter.hasNext())
				{
				DSHandle bullParentHandle = 
					new DSHandle(bullSourceIter.nextObject().getHandle().toString());
				
				DSObject archivedNewBull = 
					archiveDSSession.getObject(archiveThis, 
					DSSelectSet.NO_PROPERTIES);
				
				DSObject archivedNextBullParent = 
					archiveDSSession.getObject(bullParentHandle, 
					DSSelectSet.NO_PROPERTIES);
					
				archivedNewBull.addSource("bulletin", archivedNextBullParent);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Bulletin):  hooked up next source " + archivedNextBullParent.getHandle() + " to " + archivedNewBull.getHandle());
					}
				}
			
			DSObjectIterator bullIter = 
				archiveThisObject.getDestinations("bulletin",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(Bulletin):  now need to archive this bulletins bulletin children.  There are " + bullIter.size() + " of them");
				}
			while (bullIter.hasNext())
				{
				DSHandle nextBullHandle = 
					new DSHandle(bullIter.nextObject().getHandle().toString());

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Bulletin): about to archive the child bulletin " + nextBullHandle + " as a child of " + archiveThis);
					}

				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextBullHandle, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Bulletin): done archiving child bulletin " + nextBullHandle + " as a child of " + archiveThis);
					}
				}
			}	
		else if (isTypeOf(mainDSSession, archiveThis, "Weblog"))
			{
			// makeEmptyObject gives an object to query links on; the first annotation source is
			// the parent document, which already exists on the archive because the Document branch
			// archives comments after re-creating the document.
			DSObjectIterator parentDocumentIter = 
				mainDSSession.makeEmptyObject(archiveThis).getSources("annotation",false,DSSelectSet.NO_PROPERTIES);
			
			if (! parentDocumentIter.hasNext())
				{
				throw new DSException("Attempt to archive a Comment (" + archiveThis + ") with no parent document");
				}
			
			DSHandle parentDocumentHandle = 
				new DSHandle(parentDocumentIter.nextObject().getHandle().toString());

			DSHandle newW = ((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"annotation", 
				parentDocumentHandle, 
				ownerHandle, 
				aclEntries);
			// Registered for rollback before any entry is archived.
			rollTheseBack.add(newW);
			
			DSObjectIterator weIter = 
				((DSWeblog)archiveThisObject).getDestinations("weblog",1,DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: Did Weblog, doing each of the " + weIter.size() + " Weblog entries");
				}
			while (weIter.hasNext())
				{
				DSHandle nextWeHandle = 
					new DSHandle(weIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Weblog): about to do next Weblog Entry: " + nextWeHandle);
					}

				// Each entry is archived after the weblog exists on the archive.
				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextWeHandle, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Weblog): done doing next Weblog Entry: " + nextWeHandle);
					}
				}
			
			// The weblog is queued for expunge from the main server.
			expungeThese.add(archiveThis);
			}
		else if (isTypeOf(mainDSSession, archiveThis, "WeblogEntry"))
			{
			((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"weblog", 
				null, 
				ownerHandle, 
				aclEntries);
				
			// The link pairs come from the main session, and each pair's link type is reused when
			// linking the new entry to the same parent handle on the archive.
			DSLinkIterator weSourceIter = 
				archiveThisObject.getSession().getSourcesLinkPairs(
				new DSHandle[]{archiveThisObject.getHandle()},
				new String[]{"weblog","annotation"},
				false,
				null,
				DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(Weblog Entry):  Done recreating " + archiveThis + " and now must do the " + weSourceIter.size() + " sources");
				}
			while (weSourceIter.hasNext())
				{
				DSLinkItem nextItem = weSourceIter.nextObject();
			
				DSHandle weParentHandle = 
					new DSHandle(nextItem.getLinkedObjectHandle().getClassName(),nextItem.getLinkedObjectHandle().getIndex());
				
				DSObject archivedNewWe = 
					archiveDSSession.getObject(archiveThis, 
					DSSelectSet.NO_PROPERTIES);
				
				DSObject archivedNextWeParent = 
					archiveDSSession.getObject(weParentHandle, 
					DSSelectSet.NO_PROPERTIES);

				archivedNewWe.addSource(nextItem.getlinkType(),archivedNextWeParent);
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Weblog Entry):  hooked up next source " + archivedNextWeParent.getHandle() + " to " + archivedNewWe.getHandle());
					}
				}
			
			// Child entries are this entry's annotation destinations, archived after it so their
			// own source links find it.
			DSObjectIterator weIter = 
				archiveThisObject.getDestinations("annotation",1,DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(Weblog Entry):  now need to archive this Weblog Entry's Weblog Entry children.  There are " + weIter.size() + " of them");
				}
			while (weIter.hasNext())
				{
				DSHandle nextWeHandle = 
					new DSHandle(weIter.nextObject().getHandle().toString());
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Weblog Entry): about to archive the child Weblog Entry" + nextWeHandle + " as a child of " + archiveThis);
					}

				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextWeHandle, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Weblog Entry): done archiving child Weblog Entry " + nextWeHandle + " as a child of " + archiveThis);
					}
				}
			}	
		else if (isTypeOf(mainDSSession, archiveThis, "Calendar"))
			{
			// Created on the archive with containment and no parent.
			DSHandle newCalendar = ((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"containment", 
				null, 
				ownerHandle, 
				aclEntries);
				
			// Registered for rollback before any event is archived.
			rollTheseBack.add(newCalendar);

			DSObjectIterator calIter = 
				archiveThisObject.getDestinations("event",1,DSSelectSet.NO_PROPERTIES);
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: Did Calendar, doing each of the " + calIter.size() + " Events");
				}
			while (calIter.hasNext())
				{
				DSHandle nextEventHandle = 
					new DSHandle(calIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Calendar): about to do next Event: " + nextEventHandle);
					}

				// Each event is archived after the calendar exists, so the Event branch can place
				// it under it.
				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextEventHandle, expungeThese, rollTheseBack);

				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(Calendar): done doing next Event: " + nextEventHandle);
					}
				}
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(Calendar): done with events.  Expunging the whole thing");
				}
			
			// The calendar is expunged from the main server together with its children.
			expungeThese.add(archiveThis);
			}
		else if (isTypeOf(mainDSSession, archiveThis, "Event"))
			{
			// The first event source is taken as the calendar; with none, the event is re-created
			// with a null parent.
			DSObjectIterator calIter = 
				archiveThisObject.getSources("event",false,DSSelectSet.NO_PROPERTIES);
				
			DSHandle parentCalendarHandle = null;
			
			if (calIter.hasNext()) parentCalendarHandle = new DSHandle(calIter.nextObject().getHandle().toString());
			
				
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(Event): about to do this one: " + archiveThis + " with this parent: " + parentCalendarHandle);
				}
			
			((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"event", 
				parentCalendarHandle, 
				ownerHandle, 
				aclEntries);
			}
		else if (isTypeOf(mainDSSession, archiveThis, "MailMessage"))
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(MailMessage): about to do this one: " + archiveThis);
				}

			DSHandle newMailMessage = ((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				"containment", 
				null, 
				ownerHandle, 
				aclEntries);

			// Registered for rollback before attachments and native messages are archived.
			rollTheseBack.add(newMailMessage);
			
			DSObjectIterator attachmentIter = 
				archiveThisObject.getDestinations("attachment",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(MailMessage): Need to archive the " + attachmentIter.size() + " attachments");
				}
			while (attachmentIter.hasNext())
				{
				DSHandle nextAttachmentHandle = 
					new DSHandle(attachmentIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(MailMessage): doing next attachment: " + nextAttachmentHandle);
					}

				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextAttachmentHandle, expungeThese, rollTheseBack);

				DSObject attachmentObject = archiveDSSession.getObject(nextAttachmentHandle, DSSelectSet.NO_PROPERTIES);
				
				DSMailMessage archivedObject = 
					(DSMailMessage)archiveDSSession.getObject(archiveThis, DSSelectSet.NO_PROPERTIES);
				// On the archive each attachment is linked to the message with addAttachment after
				// its own archive call.
				archivedObject.addAttachment(attachmentObject);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(MailMessage): did next attachment: " + nextAttachmentHandle);
					}
				}

			DSObjectIterator nativeMessageIter = 
				archiveThisObject.getDestinations("nativeMessage",1,DSSelectSet.NO_PROPERTIES);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow(MailMessage): Need to archive the " + nativeMessageIter.size() + " native message(s)");
				}
			while (nativeMessageIter.hasNext())
				{
				DSHandle nextNativeMessageHandle = 
					new DSHandle(nativeMessageIter.nextObject().getHandle().toString());
					
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(MailMessage): doing next native message: " + nextNativeMessageHandle);
					}

				archiveNow(mainDSSession, archiveDSSession, synchronizer, nextNativeMessageHandle, expungeThese, rollTheseBack);

				DSDocument nativeMessageObject = (DSDocument)archiveDSSession.getObject(nextNativeMessageHandle, DSSelectSet.NO_PROPERTIES);
				
				DSMailMessage archivedObject = 
					(DSMailMessage)archiveDSSession.getObject(archiveThis, DSSelectSet.NO_PROPERTIES);
				// Each native message is archived first and then linked to the archived message.
				archivedObject.addNativeMessage(nativeMessageObject);
				
				if (logger.isTraceEnabled())
					{
					logger.trace("ObjectArchiver.archiveNow(MailMessage): did next native message: " + nextNativeMessageHandle);
					}
				}
				
			// The message is expunged from the main server together with its children.
			expungeThese.add(archiveThis);
			}
		
		else 
			{
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: re-creating " + archiveThis);
				}

			// use the first container link type of the class, if any
			String containerLinkType = null;

			// Uses the first container link type of the class, or null when the class declares
			// none.
			String[] containerLinkTypes = 
				archiveThisObject.getDSClass().getContainerDestinationFor();

			if ((containerLinkTypes != null) && 
				(containerLinkTypes.length > 0)) 
				{
				containerLinkType = containerLinkTypes[0];
				}
			
			// Created on the archive with a null parent; the original placement is kept only in
			// archivedParents.
			DSHandle newObject = ((DSSessionSpecial)archiveDSSession).recreateObject(
				archiveThis, 
				proto, 
				containerLinkType, 
				null, 
				ownerHandle, 
				aclEntries);
			
			// Registered for rollback before being queued for expunge, so a later failure
			// elsewhere removes this copy.
			rollTheseBack.add(newObject);
			
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: expunging " + archiveThis);
				}
			expungeThese.add(archiveThis);
			if (logger.isTraceEnabled())
				{
				logger.trace("ObjectArchiver.archiveNow: success with " + archiveThis);
				}
			}
		}

	/**
	 * Any exception counts as missing, not only an absent object, so a failed lookup for any
	 * reason drops an ACL entry, a recorded parent or an owner.
	 */
	private boolean exists (DSSession session, DSHandle handle) 
		{
		boolean returnValue;
		
		try 
			{
			session.getObject(handle, DSSelectSet.NO_PROPERTIES);
			returnValue = true;
			}
			
		catch (Exception e) 
			{
			returnValue = false;
			}
		
		return returnValue;
		}

	// copies the ACL of the object, keeping only the entries whose principal
	// exists in the given session.
	private DSAclEntry[] getRestoreAcl (
		DSSession mainDSSession, 
		DSObject restoreThisObject) 
			throws DSException 
		{
		ArrayList finalAcl = new ArrayList();
		
		DSAclEntry[] originalAcl = restoreThisObject.getAclEntries();
		
		// Entries are rebuilt with new handles from class name and index and the same permissions;
		// the object's own ACL array is left unchanged.
		DSAclEntry[] currentACL = new DSAclEntry[originalAcl.length];
		for (int i = 0; i < originalAcl.length; i++) 
			{
			currentACL[i] = new DSAclEntry(
				new DSHandle(originalAcl[i].principal.getClassName(),originalAcl[i].principal.getIndex()),
				originalAcl[i].permissions);
			}
		
		// Example: three entries whose second principal was deleted give a two-entry result that
		// keeps the original order.
		for (int i = 0; i < currentACL.length; i++) 
			{
			if (exists(mainDSSession,currentACL[i].principal))
				{
				finalAcl.add(currentACL[i]);
				}
			}
	
		return (DSAclEntry[])finalAcl.toArray(new DSAclEntry[finalAcl.size()]);
		}
		
	// copies the ACL of the object and synchronizes each of its principals
	// to the archive server.
	private DSAclEntry[] getAndSyncAcl (DSSession mainDSSession, DSSession archiveDSSession, DSObject archiveThisObject, ArchiveSynchronizer synchronizer) throws DSException 
		{
		DSAclEntry[] originalAcl = archiveThisObject.getAclEntries();
		
		DSAclEntry[] aclEntries = new DSAclEntry[originalAcl.length];
		for (int i = 0; i < originalAcl.length; i++) 
			{
			aclEntries[i] = new DSAclEntry(
				new DSHandle(originalAcl[i].principal.getClassName(),originalAcl[i].principal.getIndex()),
				originalAcl[i].permissions);
			}
		

		// Principals go into a HashSet so a principal appearing in several entries is synced once,
		// provided its handles compare equal.
		HashSet principalHandles = new HashSet();
		
		for (int i = 0; i < aclEntries.length; i++) 
			{
			principalHandles.add(aclEntries[i].principal);
			}
			
		// A separate archive admin session is opened for syncing and closed in finally even when a
		// sync throws; the exception then propagates to the archive step.
		DSSession archiveAdminSession = getArchiveSession();
		try
			{
			Iterator iter = principalHandles.iterator();
			while (iter.hasNext())
				{
				synchronizer.syncThis(mainDSSession, archiveAdminSession, (DSHandle)iter.next());		
				}
			}
		finally
			{
			try { archiveAdminSession.close(); } catch (DSException e) {}
			}

		// The copied entries are returned unfiltered after all their principals have been passed
		// to the synchronizer.
		return aclEntries;
		}
		
	/**
	 * Polling loop: sleep for the configured interval, skip the pass when the interval is zero,
	 * the license check fails, or archiving is disabled, wait out admin mode, then search for due
	 * objects and archive each through the public archiveNow. Each pass opens one main session for
	 * the search and closes it in finally, whichever way the pass ends.
	 */
	@Override
	public void run () 
		{
		logger.info("ObjectArchiver: preparing to watch for archived objects");
		// Recorded so setBean can interrupt the sleep of this thread.
		runThread = Thread.currentThread();
		
	    while (keepGoing) 	
			{
				long pollTime = System.currentTimeMillis();
					
				long checkInterval = propertyBean.getArchiveCheckInterval();
				
				// A zero interval would make the sleep return at once; one minute is slept
				// instead, and the check after waking skips the pass while the interval is still
				// zero. Example: an interval of 5 gives 5 × 60 × 1000 = 300000 ms.
				if (checkInterval == 0) checkInterval = 1;
				
				try  
					{
					// sleep is static, so this sleeps the running thread; an interrupt from
					// shutdown or setBean ends it early.
					Thread.currentThread().sleep(
						checkInterval * 
						60 * 
						1000);
					} 
				catch (Exception e) 
					{
					logger.info("ObjectArchiver: woke up from sleep due to an interrupt, I think: " + e.getClass().getName() + " with this message: " + e.getMessage());
					// An interrupt from shutdown ends the loop here; an interrupt from setBean
					// falls through to a pass.
					if (! keepGoing) return;
					}
					
				// The interval is read again from the bean, which setBean may have replaced during
				// the sleep.
				if (propertyBean.getArchiveCheckInterval() == 0) continue;
				
				// just spot-check our status again, as it may have expired
				try {
					// A negative license answer skips the pass; an exception from the check is
					// swallowed and the pass goes on.
					if (!mainDSServer.isLicensed(DSLicenseCodes.ARCHIVING_CLIENT)) continue;	
					} 
				catch (Exception e) 
					{ 
					}

				// wait while the system is in admin mode
				while (systemIsInAdminMode) 
					{
					// An interrupt ends the wait early even though admin mode may still be on.
					try { Thread.currentThread().sleep(5 * 1000); } catch (InterruptedException e) { break; } 
					}
					
				DSSession mainDSSession = null;
				try 
					{
					mainDSSession = getMainSession();
					
					// The server property enableArchiving is read as a Boolean on each pass; when
					// it is false the pass is skipped and finally still closes the session.
					if (! ((Boolean)mainDSSession.getServerProperty("enableArchiving")).booleanValue()) 
						{
						continue;
						}
					
					// the classes whose objects may be archived
					String[] classScopeArray = getTopLevelArchiveClassnames();
					
					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.< archive thread>: querying for archive candidates");
						}
					
					// objects whose archive date has been reached
					DSQueryExp queryExp = 
						DSQuery.le (propertyBean.getArchiveDateProp(),new Date(),1);
					
					// Searches the top-level archive classes for objects whose configured
					// archive-date property is at or before the current time.
					DSQuery theQuery = new DSQuery(
						queryExp,	
						DSSelectSet.NO_PROPERTIES,	
						null,
						classScopeArray,
						null,	
						10000);

					DSSearchResultSet rs = mainDSSession.search(theQuery);
					DSResultIterator iter = rs.iterator();
					
					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.< archive thread>: found " + iter.size() + " archive candidates");
						}

					while (iter.hasNext()) 
						{
						DSHandle nextCandidate = iter.nextObject().getObject().getHandle();
						if (logger.isTraceEnabled())
							{
							logger.trace("ObjectArchiver.< archive thread>: archiving next candidate: " + nextCandidate);
							}
					
						// Each candidate is archived as the main session's login principal through
						// the public archiveNow, which opens and closes its own sessions; a
						// DSException from any candidate ends this pass, leaving the remaining
						// candidates for the next one.
						archiveNow(
							nextCandidate, 
							mainDSSession.getLoginPrincipalHandle(),
							synchronizer
							);
						}
					
					// Closed only when every candidate succeeded; after an exception the pass goes
					// to the catch without reaching this line.
					iter.close();

					if (logger.isTraceEnabled())
						{
						logger.trace("ObjectArchiver.< archive thread>: done with any search candidates.  Going back to sleep");
						}
					} 
				catch (DSException e) 
					{
					// The exception is logged and the loop continues with the next sleep, so one
					// failing pass does not stop the thread.
					logger.error("ObjectArchiver.< archive thread>: Got this exception in the loop to find archive objects: " + e.getClass().getName() + " with the message: " + e.getMessage());
					logger.error("ObjectArchiver.< archive thread>: here's the server-side trace: " + e.getFullStackTraceString());
					}
				finally 
					{
					// Closes the search session even when the pass was skipped with continue.
					if (mainDSSession != null) 
						{
						try{mainDSSession.close();} catch (DSException dse) {}
						}
					}
				}
		}
	}
