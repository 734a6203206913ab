package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebAuthorizationException;
import com.cymelia.docushare.shadow.servlet.KVServiceProcessor;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.shadow.shrinkWrap.ShrinkWrapSessionExecutor;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;
import com.cymelia.elf.kolvir.content.ContentStore;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;
import com.cymelia.elf.kolvir.dbc.SideEffectContext;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DbCImpl;
import com.cymelia.elf.kolvir.dbc.impl.sparqlGen;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import com.cymelia.elf.kolvir.property.KVPropTypes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds the Elf database connection and transaction state for a shadow session.
 * <ul>
 *  <li>The connection is obtained lazily on the first operation that needs it.</li>
 *  <li>Close the session after the last access to Elf.</li>
 * </ul>
 */


@ShadowSessionScoped
public class ElfSession 
	{
	DatabaseImpl db = null;
	DbCImpl dbC = null;
	DbMembership caller = null; //lazy initialization

	// Is this executing within a transaction?
	// Allows several methods to be grouped into one transaction
	boolean wantTransaction = false;

	// Counts nested uses of the connection (startTransaction and getConnection calls).
	// The connection is only really released when this drops back to 0.
	int 	   connectionReferenceCount = 0;

	HashSet<URI> promotedContent = new HashSet<URI>(); // Content that has been promoted, but not commited; on rollback we need to
	                                                   // delete (promoted) these.
	                                                   // this is cleared on commit.

	HashSet<URI> possiblyDoomedURIs = new HashSet<URI>(); // URIs that may need to be removed from the content store on reallycommit.
	
	HashSet<Path> possiblyDoomedTempPaths = new HashSet<Path>(); // Similar to above, but from getTempPath - if rolled back, these are removed.
	                                                             // cleared on commit.
	
	
	@Inject
	public ElfSession(UserHandleProvider userHandleProvider, EventProcessor eventProcessor
			, KVServiceProcessor kvServiceProcessor, MutableProvider<KVService.ServiceMode> modeProvider
			, @Named("onBehalfOfToken") MutableProvider<String> onBehalfOfTokenProvider, ExceptionMapper exceptionMapper
			)
		{
		this.userHandleProvider = userHandleProvider;
		this.eventProcessor = eventProcessor;
		this.kvServiceProcessor = kvServiceProcessor;
		this.onBehalfOfToken = onBehalfOfTokenProvider.get();
		// Whether the user is untracked is decided once, from the onBehalfOf token, at the time
		// the session is built.
		this.isUntrackedUser = kvServiceProcessor.isUntrackedKVServiceByName(this.onBehalfOfToken);

		// A missing user is allowed only in install mode, when no administrator exists yet.
		if(userHandleProvider.get() == null && 
				!KVService.ServiceMode.install.equals(modeProvider.get())) //Note that the first run, there will be no admin yet.
			throw new WebAuthorizationException("User cannot be null");
		
		this.exceptionMapper = exceptionMapper;
		this.modeProvider = modeProvider;
		}

	final private UserHandleProvider userHandleProvider;
	final private EventProcessor eventProcessor;
	final private String onBehalfOfToken;
	final private KVServiceProcessor kvServiceProcessor;
	final private boolean isUntrackedUser;
	final private ExceptionMapper exceptionMapper;
	final private MutableProvider<KVService.ServiceMode> modeProvider;

	protected void startTransaction()
		{
		// A connection that already exists without a transaction is switched into transaction mode
		// now. A connection opened later picks the mode up in getConnection through the
		// wantTransaction flag.
		if(dbC!=null && !wantTransaction) {
			try {
				dbC.wantTransaction();
			} catch (KVException e) {
				throw tempExceptionMapping(e);
			}
		}
			
		// Increment any existing connection
		wantTransaction = true;
		connectionReferenceCount++;
		}
	protected void commit()
		{
		if(!wantTransaction) {
			System.out.println("ElfSession.commit: 'commit' called outside of a transaction.  Doing nothing");
			new Throwable("ElfSession.commit: 'commit' called outside of a transaction.  Doing nothing").printStackTrace();
			return;
			}
		// Only startTransaction's own reference is dropped here. The count normally stays above
		// zero because the caller still holds a getConnection reference, which is released in that
		// caller's finally block.
		connectionReferenceCount--;
		if(connectionReferenceCount==0) 
			{
			// The count reaches zero only when commit is called without a matching getConnection,
			// which happens when startTransaction is the sole holder. reallyReleaseConnection then
			// commits, because wantTransaction is still true.
			try { reallyReleaseConnection(); }
			catch(KVException e) { throw tempExceptionMapping(e);	}
			}

		// promotedContent is not cleared here. It is cleared only in reallyCommit or rollback, so
		// promoted files stay eligible for removal until the database commit actually happens.
		possiblyDoomedTempPaths.clear();
		}
	protected void rollback()
		{
		// With no connection there is nothing to roll back, and promotedContent and
		// possiblyDoomedTempPaths are left untouched.
		if(dbC==null)
			return;

		try {
			dbC.rollback();
			// wantTransaction is cleared before reallyReleaseConnection so that releasing the
			// rolled-back connection does not go on to call reallyCommit.
			wantTransaction = false;
			// This resets connectionReferenceCount to 0 and sets dbC to null. The finally blocks
			// of callers that run afterwards then return early in releaseConnection, because dbC
			// is null.
			reallyReleaseConnection();
			} catch(KVException e) { throw tempExceptionMapping(e);	}

		// Roll back the content store, by removing all the promoted content.
		try {
			ContentStore cs = ContentStore.getInstance();
			// Promoted content is removed only after the database rollback, so no committed row is
			// left pointing at a deleted file. If any single removal fails, the rest are skipped
			// and the sets are not cleared.
			for(URI rollThisBack : promotedContent)
				cs.removeContent(rollThisBack);
			} catch(Exception e) {
				throw tempExceptionMapping(new KVException(KVException.UNSPECIFIED_DATABASE_PROBLEM,
						"Failed to roll back content on ElfSession.rollback", e));
				}

		// Remove possibly doomed temporary paths
		for(Path p : possiblyDoomedTempPaths)
			{
			try { Files.delete(p); }
			catch(Exception e) {
				System.out.println("Error deleting temp path: " + p + " " + e); // Weird, but not fatal.
				}
			}
		
		possiblyDoomedTempPaths.clear();
		promotedContent.clear();
		}
	public void close()
		{
		// A positive count means an operation or transaction is still open, so its work is
		// discarded rather than committed.
		if(connectionReferenceCount>0) {
			System.out.println("ElfSession.close: ***closing the session while the connection is in a transaction.  Caller loses all work");
			rollback();
			}
		else
			try { reallyReleaseConnection(); } catch(KVException e) { throw tempExceptionMapping(e); }
		}

    // This guards against people never calling close, but we don't want to explicitly close on every exception...
	@Override
    protected void finalize() throws Throwable { close(); }
	
	
	// Lazily get DB or DbCon when called.
	private DbCImpl getConnection(String callerDescription)  throws KVException
		{
		// Unconditionally increment - also make calls to getConnection come in pairs with release connection.
		connectionReferenceCount++;
		// The database and the connection are both fetched on first use. Later calls in the same
		// session reuse the one dbC and only record the additional usage.
		if(db==null)
			db = DatabaseImpl.getInstance();
		if(dbC==null) 
			{
			dbC = (DbCImpl)db.getConnection(callerDescription);
			// A transaction requested before the connection existed is applied to the new
			// connection here.
			if(wantTransaction)
				dbC.wantTransaction();
			}
		else
			db.additionalConnectionUsage(dbC, callerDescription);
			
		return dbC;
		}

	// Drops one reference to the connection.  When none remain the connection is really
	// released, which commits a pending transaction.
	private void releaseConnection() throws KVException
		{
		// A null dbC means a rollback or an earlier full release has already dropped the
		// connection, so the count is left as it is.
		if(dbC==null) return;

		// If we reached 0, then release
		if(--connectionReferenceCount > 0)
			db.recordAndResetUsage(dbC); //make sure the timer is correct
		else
			reallyReleaseConnection();
		}
	private void reallyReleaseConnection() throws KVException
		{
		if(dbC!=null) {			
			// At this point we have to force a commit unless there's a rollback requested - this is the 'last one out
			// of the pool' - (but we may not have otherwise requested one).
			if(wantTransaction)
				reallyCommit();

			// The connection is handed back even when wantTransaction was false, meaning no commit
			// was requested.
			db.releaseConnection(dbC);
			dbC = null;
			}
		wantTransaction = false;
		// Forcing the count to 0 keeps a release that was missed from holding the connection open
		// across later operations.
		connectionReferenceCount = 0;
		}
	private void reallyCommit()
		{
		// The flag is cleared before committing, so a commit that fails still leaves the session
		// out of transaction mode.
		wantTransaction = false;
		if(dbC!=null) {
			try {
				dbC.commit();
				
				// Get the set of truly removeable URIs and remove their content.
				for(URI trulyDoomedURI : dbC.getUnreferencedURIs(possiblyDoomedURIs))
					try {
						removeContent(trulyDoomedURI);
						}
					catch(Throwable t) {
						System.out.println("ElfSession.reallyCommit: failed to remove URI " + trulyDoomedURI
								+ " because of this problem " + t.getClass().getName() + " with this message: " + t.getMessage());
						}
				possiblyDoomedURIs.clear();
				promotedContent.clear();
				} catch(KVException e) { throw tempExceptionMapping(e);	}
			}
		}

	private DbMembership getDbMembership() throws KVException
		{
		// The membership is cached for the session. During install and upgrade it is fetched again
		// on every call, because users and groups can change under those modes.
		if(caller==null || 
				KVService.ServiceMode.install.equals(modeProvider.get()) || //During install and upgrade
				KVService.ServiceMode.upgrade.equals(modeProvider.get()))
			{
			try {
				DbCImpl c = getConnection("getDbMembership");
				caller = new DbMembership(getUserHandle(), c.getMembership(getUserHandle()));
				}
			finally {
				// This balances the getConnection call above. Any release failure is dropped so
				// that it does not hide the membership result or the original exception.
				try {releaseConnection();} catch(KVException e) {}
				}
			}
		return caller;
		}

	public org.jdom.Document search(InputStream sparqlQuery, boolean usePrefixes) 
		{
		DbCImpl dbc = null;
		try {
			StringBuilder query = new StringBuilder();
			try {
				ByteArrayOutputStream queryBytes = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				// The query is read in 1024-byte chunks until end of stream. An empty stream gives
				// an empty query string.
				while ((len = sparqlQuery.read(buf, 0, 1024)) != -1) {
					queryBytes.write(buf, 0, len);
				}
				// Decode once so characters split across reads stay intact
				query.append(new String(queryBytes.toByteArray()));
			}
			catch(Exception ioe) {
				throw tempExceptionMapping(new KVException(KVException.PROBLEM_READING_QUERY_STREAM, ioe));
			}
		    dbc = getConnection(sparqlGen.getQueryName(query.toString()));
		    return dbc.search(query.toString(), usePrefixes, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			// This balances getConnection even when reading the query failed before a connection
			// was taken. In that case, with no prior holder, dbC is null and the call returns
			// early.
			try {releaseConnection();} catch(KVException e) {} // Release connection doesn't throw exceptions outside of a commit...
			}
		}
	public String getUserHandle()
		{
		return userHandleProvider.get();
		}

	// Maps prefix names to their values, without a trailing '/'.
	private Map<String, String> getPrefixMap(org.jdom.Document requestDocument)
		{
		HashMap<String, String> prefixMap = new HashMap<String, String>();
		List<Element> prefixElements = JDOMUtil.selectElements(requestDocument.getRootElement(), "/request/prefixes/prefix");
		for(Element prefixElement : prefixElements) {
			String valueString = prefixElement.getTextTrim();
			
	        if(valueString.endsWith("/"))
	        	valueString = valueString.substring(0, valueString.length()-1); //keep coming up with the / - just easiest here.
			prefixMap.put(prefixElement.getAttributeValue("name"), valueString);
		}
		return prefixMap;
		}
	
	public List<String> createObjects(org.jdom.Document createDoc)
		{
		DbCImpl dbc = null;
		try {
			startTransaction();
			dbc = getConnection("createObjects");

			//
			// Create objects can have prefixes - we don't store them in the doc, but their
			// presence makes it difficult to digest this document.  So we need to strip out the prefixes
			// while we also collapse to digested form.
			org.jdom.Document dClone = (org.jdom.Document)createDoc.clone();
			Map<String, Map<String, KVPropDesc>> propSets = dbc.getPropertySets();
			dbc.getMixins();
			Map<String, String> prefixMap = getPrefixMap(dClone);
			
			// Remove the prefixes from the document
			Element prefixesElement = dClone.getRootElement().getChild("prefixes");
			// The prefixes element itself is kept and only its children are removed, so the
			// document shape stays the same for the database.
			if(prefixesElement!=null)
				prefixesElement.removeContent();

			List<Element> objects = JDOMUtil.selectElements(dClone.getRootElement(), "/request/objects/object");
			for(Element objectElement : objects)
				{
				List<Element> mixinOrClassElements = JDOMUtil.getElementChildren(objectElement);
				for(Element mixinOrClass : mixinOrClassElements)
					{
					// An element name that matches a prefix name is replaced with the prefix
					// value. Any other name is taken as a full class or mixin name.
					String mixinOrClassName = prefixMap.get(mixinOrClass.getName());
					if(mixinOrClassName==null) {
						// Is it a full name?
						mixinOrClassName = mixinOrClass.getName();
						}
					else {
						// It was a prefix, so change the name of the element
						mixinOrClass.setName(mixinOrClassName);
						}
					
					Map<String, KVPropDesc> propSet = propSets.get(mixinOrClassName);
					// Each class or mixin must have a property set, and each property must be
					// declared in that set. Otherwise the whole create is rolled back.
					if(propSet==null) // Then it's not allowed
						throw tempExceptionMapping(new KVException(KVException.ILLEGAL_CLASS_OR_MIXIN_NAME, mixinOrClassName));
					
					List<Element> propElements = JDOMUtil.getElementChildren(mixinOrClass);
					for(Element propNameElement : propElements) {
						KVPropDesc propDesc = propSet.get(propNameElement.getName());
						if(propDesc==null) // Then it's not allowed
							throw tempExceptionMapping(new KVException(KVException.NO_SUCH_PROPERTY, mixinOrClass.getName()+"/"+propNameElement.getName()));

						// If it's a content item, then it may not be promoted, in which
						// case we have to do so.
						if(propDesc.getType()==KVPropTypes.CONTENT && propNameElement.getTextTrim()!=null) {
							ContentStore cs = ContentStore.getInstance();
							URI unpromotedURI = new URI(propNameElement.getTextTrim());
							if(!cs.isPromoted(unpromotedURI)) {
							    URI promotedURI = cs.promoteTempFile(dbc,unpromotedURI);

							    promotedContent.add(promotedURI);
							    // The promoted file no longer lives at its temp path, so rollback
							    // must not try to delete the old path.
							    possiblyDoomedTempPaths.remove(Paths.get(unpromotedURI)); // This is being renamed, so don't delete it on rollback, since it will be part of the content.
							    propNameElement.setText(promotedURI.toString());
							    }
							}							
						}
					}
				}
			
			List<String> createdHandles = dbc.createObjects(dClone, getDbMembership());
			// Nested inside the getConnection reference, this commit only lowers the count. The
			// database commit happens when the finally block releases the last reference.
			commit();
			return createdHandles;
		} catch (Exception e) {
			// Rollback drops the connection and resets the count, so the releaseConnection in
			// finally then does nothing.
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public void saveProperties(org.jdom.Document d, boolean allValuesAreTheSame) 
		{
		saveProperties(d, System.currentTimeMillis(), allValuesAreTheSame);
		}
	public void saveProperties(org.jdom.Document d, long modifiedTime, boolean allValuesAreTheSame) 
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("saveProperties");
			// Save properties can have prefixes - we don't store them in the doc, but their
			// presence makes it difficult to digest this document.  So we need to strip out the prefixes
			// while we also collapse to digested form.
			org.jdom.Document dClone = (org.jdom.Document)d.clone();
			dbc.getPropertySets();
			dbc.getMixins();
			Map<String, String> prefixMap = getPrefixMap(dClone);
			
			// Remove the prefixes from the document
			Element prefixesElement = dClone.getRootElement().getChild("prefixes");
			if(prefixesElement!=null)
				prefixesElement.removeContent();

			// Convert prefix classes to full names 
			List<Element> objects = JDOMUtil.selectElements(dClone.getRootElement(), "/request/objects/object");
			for(Element objectElement : objects)
				{
				List<Element> mixinOrClassElements = JDOMUtil.getElementChildren(objectElement);
				for(Element mixinOrClass : mixinOrClassElements)
					{
					String mixinOrClassName = prefixMap.get(mixinOrClass.getName());
					if(mixinOrClassName==null) {
						// Is it a full name already?
						mixinOrClassName = mixinOrClass.getName();
						}
					else {
						// It was a prefix, so change the name of the element
						mixinOrClass.setName(mixinOrClassName);
						}
					}
				}
			// The transaction starts only after the prefixes have been rewritten, so if prefix
			// handling fails, the rollback has no database work to undo.
			startTransaction();
			// URIs that the save may have stopped referencing are collected here. Their content is
			// removed only after a real commit, and only if nothing else still references them.
			possiblyDoomedURIs.addAll(dbc.saveProperties(dClone, modifiedTime, allValuesAreTheSame, getDbMembership()));
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	public void changeClassType(org.jdom.Document d) 
		{changeClassType(d, System.currentTimeMillis());}
	public void changeClassType(org.jdom.Document d, long modifiedTime) 
		{
		DbCImpl dbc = null;
		try {
		    dbc = getConnection("changeClassType");
			
			// The request can have prefixes - we don't store them in the doc, but their
			// presence makes it difficult to digest this document.  So we need to strip out the prefixes
			// while we also collapse to digested form.
			org.jdom.Document dClone = (org.jdom.Document)d.clone();
			dbc.getPropertySets();
			dbc.getMixins();
			Map<String, String> prefixMap = getPrefixMap(dClone);
			
			// Remove the prefixes from the document
			Element prefixesElement = dClone.getRootElement().getChild("prefixes");
			if(prefixesElement!=null)
				prefixesElement.removeContent();

			// Convert prefix classes to full names 
			List<Element> objects = JDOMUtil.selectElements(dClone.getRootElement(), "/request/objects/object");
			for(Element objectElement : objects)
				{
				List<Element> mixinOrClassElements = JDOMUtil.getElementChildren(objectElement);
				for(Element mixinOrClass : mixinOrClassElements)
					{
					String mixinOrClassName = prefixMap.get(mixinOrClass.getName());
					if(mixinOrClassName==null) {
						// Is it a full name already?
						mixinOrClassName = mixinOrClass.getName();
						}
					else {
						// It was a prefix, so change the name of the element
						mixinOrClass.setName(mixinOrClassName);
						}
					}
				}
			startTransaction();
			// URIs dropped by the class change are held until reallyCommit, which decides whether
			// they are truly unreferenced.
			possiblyDoomedURIs.addAll(dbc.changeClassType(dClone, modifiedTime, getDbMembership()));
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	public void triggerEvents(List<String> triggerHandles, String eventType, Document eventDoc, String crHandle) 
		{
		// Untracked users never record events. The token and this flag are fixed when the session
		// is built.
		if(isUntrackedUser)
			return;
		
		DbCImpl dbc = null;
		try {
			dbc = getConnection("triggerEvents");
			startTransaction();
			dbc.triggerEvents(triggerHandles, eventType, getUserHandle(), this.onBehalfOfToken, eventDoc, crHandle, getDbMembership());
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	public org.jdom.Document getEvents(String queueName, int numberOfEvents, int highestUncommittedEventId) 
		{
		DbCImpl dbc = null;
		try {
		    dbc = getConnection("getEvents");
		    return dbc.getEvents(queueName, numberOfEvents, highestUncommittedEventId, getDbMembership());
		}  catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	// Commits the events in 'd' on 'queueName' and returns how many were committed.
	public int commitEvents(String queueName, org.jdom.Document d)
		{
		DbCImpl dbc = null;
		try {
		    dbc = getConnection("commitEvents");
			startTransaction();
			int numberCommitted = dbc.commitEvents(queueName, d, getDbMembership());
			commit();
			return numberCommitted;
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public boolean haveEventsOnAncestor(String queueName,
			String handle, Set<String> subtreeEventNames, Set<String> nonSubtreeEventNames)
		{
		DbCImpl dbc = null;
		try {
		    dbc = getConnection("haveEventsOnAncestor");
			return dbc.haveEventsOnAncestor(queueName, handle, subtreeEventNames, nonSubtreeEventNames);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	// CAUTION - This inserts a synthetic timed event into the database.
	public void simulateTimedEvent(String isoDateTime)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("simulateTimedEvent");
			Element eventRoot = new Element("event");
			eventRoot.setAttribute("version", "1.0");
			Document d =   new org.jdom.Document(eventRoot);
			
			startTransaction();
			dbc.simulatableTimedEvent(isoDateTime, d, getDbMembership());
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	// CAUTION - This triggers the timed event of 'handle' by hand.
	public void manuallyTriggerTimedEvent(String handle)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("manuallyTriggerTimedEvent");
			Element eventRoot = new Element("event");
			eventRoot.setAttribute("version", "1.0");
			Document d =   new org.jdom.Document(eventRoot);
			
			startTransaction();
			dbc.manuallyTriggerTimedEvent(handle, d, getDbMembership());
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	public ElfWalkerContext getWalkerContext(String eventId)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getWalkerContext");
			return dbc.getWalkerContext(eventId);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}	
		}
	
	// Accumulate the handles for 'action' for the database/tracker query.
	public void discoverForAction(String action, ElfWalkerContext walkerContext, List<String> handles, List<String> skipEnabledMixins)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("discoverForAction");
			dbc.discoverForAction(action, walkerContext, handles, skipEnabledMixins, getDbMembership());
			} catch (KVException e) {
				throw tempExceptionMapping(e);
			} finally {
				try {releaseConnection();} catch(KVException e) {}	
			}
		}
	// Just like the method above but with the query being passed in.
	public void discoverForAction(String action, ElfWalkerContext walkerContext, String sparqlQuery)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("discoverForAction");
			dbc.discoverForAction(action, walkerContext, sparqlQuery, getDbMembership());
			} catch (KVException e) {
				throw tempExceptionMapping(e);
			} finally {
				try {releaseConnection();} catch(KVException e) {}	
			}
		}

	// Returns 0 or more handles to try to act upon for 'action' based
	// on the walker context for this event.
	public List<String> nextChunkForAction(String action, ElfWalkerContext walkerContext, int chunkSize)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("nextChunkForAction");
			
			return dbc.nextChunkForAction(action, walkerContext, chunkSize, getDbMembership());
			} catch (KVException e) {
				throw tempExceptionMapping(e);
			} finally {
				try {releaseConnection();} catch(KVException e) {}	
			}
		}

	// Remove the handles passed in from the remaining set of things to try to process
	// for this action.
	public void removeChunkForAction(String action, ElfWalkerContext walkerContext, List<String> handles)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("removeChunkForAction");
			
			dbc.removeChunkForAction(action, walkerContext, handles, getDbMembership());
			} catch (KVException e) {
				throw tempExceptionMapping(e);
			} finally {
				try {releaseConnection();} catch(KVException e) {}	
			}
		}
	
	// Remove any state kept for the action and walker context.
	public void cleanupForAction(String action, ElfWalkerContext walkerContext)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("cleanupForAction");
			dbc.cleanupForAction(action, walkerContext, getDbMembership());
			} catch (KVException e) {
				throw tempExceptionMapping(e);
			} finally {
				try {releaseConnection();} catch(KVException e) {}	
			}
		}
    public Path getTempPath() {
    	try {
    		ContentStore cs = ContentStore.getInstance();
    		Path p = cs.getTempPath();
    		// Every temp path handed out is recorded so that a rollback can delete it. If the path
    		// is later promoted, createObjects removes it from this set.
    		possiblyDoomedTempPaths.add(p);
    		return p;
    		}
    	catch(KVException e) {throw tempExceptionMapping(e);}
    	}
    public Path getPathFromURI(URI uri) {
    	try {
    		ContentStore cs = ContentStore.getInstance();
    		return cs.getPathFromURI(uri);
    		}
    	catch(KVException e) {throw tempExceptionMapping(e);}
    	}
    public void removeContent(URI uri) {
    	try {
    		ContentStore cs = ContentStore.getInstance();
    		cs.removeContent(uri);
    		}
    	catch(KVException e) {throw tempExceptionMapping(e);}
    	}
	public void directExpunge(List<String> handles)
		{
		DbCImpl dbc = null;
		try {
			// No transaction is started here, and the collected URIs wait for whatever commit
			// later releases this session's connection.
			dbc = getConnection("directExpunge");
			possiblyDoomedURIs.addAll(dbc.directExpunge(handles, getDbMembership()));
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public void expungeObjects(List<String> handles)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("expungeObjects");
			startTransaction();
			possiblyDoomedURIs.addAll(dbc.expungeObjects2(handles));
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	
	// Drops the cached membership so that it is fetched again on next use.
	protected void clearMembershipCache()
		{
		// The next getDbMembership call opens a connection and fetches the membership again.
		caller = null;
		}
	
	/***************************************************************
	 *
	 * Preferences Methods
	 *
	 ***************************************************************/

	public String getPreference(String applicationName, String prefName,
		    String className,
			String classType,
			String instanceHandle, 
			boolean wantPrivate)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getPreference");
			return dbc.getPreference(applicationName, prefName, className, classType, instanceHandle, wantPrivate, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	// Walk the precedence hierarchy for overriding values.
	public String getSitePreferenceByPrecedence(String applicationName, String prefName)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getSitePreferenceByPrecedence");
			return dbc.getSitePreferenceByPrecedence(applicationName, prefName, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public String getClassPreferenceByPrecedence(String applicationName, String prefName,
		    String className,
			String classType
			)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getClassPreferenceByPrecedence");
			return dbc.getClassPreferenceByPrecedence(applicationName, prefName, className, classType, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public String getObjectPreferenceByPrecedence(String applicationName, String prefName, String instanceHandle)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getObjectPreferenceByPrecedence");
			return dbc.getObjectPreferenceByPrecedence(applicationName, prefName, instanceHandle, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	
	/**
	 * Set the value of the preference identified by the application name, preference name,
	 * class name, class type and instance handle.
	 */
	public void setPreference(String applicationName, String prefName,
		    String className,
			String classType,
			String instanceHandle, String preferencesValue, boolean wantPrivate)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("replacePreference");
			dbc.setPreference(applicationName, prefName, className, classType, instanceHandle, preferencesValue, wantPrivate, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	/**
	 * Remove the preference for the combined application name and pref name,
	 * for the specific combination of className, classType and instanceHandle.
	 */
    public void removePreference(String applicationName, String prefName,String className, String classType, String instanceHandle, boolean wantPrivate) {
		DbCImpl dbc = null;
		try {
			dbc = getConnection("removePreference");
			dbc.removePreference(applicationName, prefName, className, classType, instanceHandle, wantPrivate, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
	}
    public void removeAllPreferences(String applicationName, String prefName, String className, String classType, String instanceHandle, String userHandle) {
		DbCImpl dbc = null;
		try {
			dbc = getConnection("removeAllPreferences");
			dbc.removeAllPreferences(applicationName, prefName, className, classType, instanceHandle, userHandle, getDbMembership());
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
	}
    
    /**************************************************************
     * Schema modification methods.
     **************************************************************/
    
    public Document getSchema() {
    	DbCImpl dbc = null;
    	try {
    		dbc = getConnection("getSchema");
    		return dbc.getSchema();
    		}
    	catch(Exception e) { 
    		throw tempExceptionMapping(e);
    	}
    	finally {
    		try {releaseConnection();} catch(KVException e) { e.printStackTrace(); }
    		}
    }
    public long getSchemaID() {
    	DbCImpl dbc = null;
    	try {
    		dbc = getConnection("getSchemaID");
    		return dbc.getSchemaID();
    		}
    	catch(Exception e) { 
    		throw tempExceptionMapping(e);
    	}
    	finally {
    		try {releaseConnection();} catch(KVException e)  { e.printStackTrace(); }
    		}
    }
    public String getSchemaDate() {
    	DbCImpl dbc = null;
    	try {
    		dbc = getConnection("getSchemaDate");
    		return dbc.getSchemaDate();
    		}
    	catch(Exception e) { 
    		throw tempExceptionMapping(e);
    	}
    	finally {
    		try {releaseConnection();} catch(KVException e)  { e.printStackTrace(); }
    		}
    }
    public int getDbVersion() {
    	// Asks the database singleton directly, without a connection.
    	return  DatabaseImpl.getInstance().getDbVersion();
    }
 
    public boolean requiresSingleUserModifySchema(Document doc) 
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("requiresSingleUserModifySchema");
			return dbc.requiresSingleUserModifySchema(doc);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

    // Checks a list of incremental schema changes.
    public void validateSchemaChangesList(Document changes) 
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("validateSchemaChangesList");
			dbc.validateSchemaChangesList(changes);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
    
    // Checks the schema changes against the site.
    public void validateSchemaChangesForSite(Document changes) 
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("validateSchemaChangesForSite");
			dbc.validateSchemaChangesForSite(changes);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

    /**
     * Applies the schema changes and returns the resulting document.
     */
    public Document modifySchema(Document changes, boolean isSingleUserEnvironment) 
	{
	DbCImpl dbc = null;
	try {
		dbc = getConnection("modifySchema");
		return dbc.modifySchema(changes, isSingleUserEnvironment);
	} catch (Exception e) {
		throw tempExceptionMapping(e);
		} finally {
		try {releaseConnection();} catch(KVException e) {}
		}
	}
    
    /**
     * Return the schema document synchronized to the best of our ability
     * with the one provided.
     */
    public Document isCompatibleSchema(Document checkSchema)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("isCompatibleSchema");
			return dbc.isCompatibleSchema(checkSchema);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
    
    /**
     * Return the schema document with the new format
     */
    public Document upgradeSchemaDocumentFormat(Document newSchemaDoc)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("upgradeSchemaDocumentFormat");
			return dbc.upgradeSchemaDocumentFormat(newSchemaDoc);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
    
    /**
     * Rerun the initialization of the SPARQL indexes.
     */
    public void resetIndexes() 
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("resetIndexes");
			dbc.resetIndexes(null);
		} catch (Exception e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

    /**
     * Groups of the calling user, without the user's own handle.
     */
	public List<String> getMembership()
		{
		try {
			// The list is copied so that removing the user's own handle does not change the cached
			// membership.
			List<String> groups = new ArrayList<String>(getDbMembership().getMembership());
			groups.remove(getUserHandle());
			return groups;
			} catch(KVException e) {	throw tempExceptionMapping(e); }
		}
	
	/**
	 * Get the ACLs for 'handle' (the calling user when null) for the given permissions.
	 */
	public List<String> getACLs(String handle, List<String> atomicPermissions)
		{
		String user = handle;
		// A null handle means the ACLs are for the calling user.
		if(handle==null)
			user = getUserHandle(); 
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getACLs");
			return dbc.getACLs(user, atomicPermissions, getDbMembership());
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public List<String> getACLs(String handle, String permissionCapability)
		{
		String user = handle;
		if(handle==null)
			user = getUserHandle(); 
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getACLs");
			List<String> permissions = new ArrayList<String>();
			permissions.add(permissionCapability);
			return dbc.getACLs(user, permissions, getDbMembership());
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	
	
	public String getConfig(String applicationName)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getConfig");
			return dbc.getConfig(applicationName);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public void setConfig(String applicationName, String configDocument)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("setConfig");
			dbc.setConfig(applicationName, configDocument);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}

	public int removeConfig(String applicationName)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("removeConfig");
			return dbc.removeConfig(applicationName);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	
	private final String GROUP_COUNT_QUERY = "BASE <http://localhost:8080/schema/>"
			+ "SELECT (count(?members) as ?hitCount) " 
			+ "WHERE {"
			+ "?members <com.cymelia.xcm.elf.Principals/memberOf>* <com.cymelia.xcm.elf.handle/%s> ."
			+ "?members a 'com.cymelia.xcm.elf.User' ."
			+ "?members a ?mixins ."
			+ "FILTER (?mixins != 'com.cymelia.xcm.elf.Inactive')}";
	public boolean checkGroupLicense(String groupHandle, int licenseAmount) {
		DbCImpl dbc = null;
		try {
			dbc = getConnection("licensedToAddMember");
			// The group handle is formatted straight into the query. The search runs with a null
			// membership.
			org.jdom.Document count= dbc.search(String.format(GROUP_COUNT_QUERY, groupHandle),false, null);
			// A missing count is read as 0, which passes. The check passes when the count equals
			// licenseAmount, and fails only when it is above it.
			return (Integer.parseInt(JDOMUtil.ref(count, "/found/count", "0")) <= licenseAmount );
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
	}
	
	
    private RuntimeException tempExceptionMapping(Exception e)
		{
		return exceptionMapper.mapException(e);
		}

    public void addDisasterRecord(String severity, Document disasterInfo)
    	{
    	DbCImpl dbc = null;
		try {
			dbc = getConnection("addDisasterRecord");
			dbc.addDisasterRecord(onBehalfOfToken, severity, disasterInfo, getDbMembership());
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
    	}
	public Document getDisasterRecords(
			String subsystem,
			String severity, 
			String firstID,  
			boolean forward, 
			long maxResults) {

    	DbCImpl dbc = null;
		try {
			dbc = getConnection("getDisasterRecords");
			return dbc.getDisasterRecords(subsystem, severity, firstID, forward, maxResults, getDbMembership());
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
	}
	public void deleteDisasterRecords(List<String> disasterIDs) {

    	DbCImpl dbc = null;
		try {
			dbc = getConnection("deleteDisasterRecords");
			dbc.deleteDisasterRecords(disasterIDs, getDbMembership());
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		
	}

	public void addCompletedCIMTask(String batchName, String taskName)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("addCompletedCIMTask");
			dbc.addCompletedCIMTask(batchName, taskName);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public Set<String> getCompletedCIMTasks(String batchName)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getCompletedCIMTasks");
			return dbc.getCompletedCIMTasks(batchName);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public void removeCIMTasks(String batchName)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("removeCIMTasks");
			dbc.removeCIMTasks(batchName);
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	public SideEffectContext getSideEffectContext(String handle)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("getSideEffectContext");
			return dbc.getSideEffectContext(handle, getDbMembership());
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}
		}
	
	public void savePropertySideEffectsPaged(Document d, SideEffectContext context, int offset, int limit)
		{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("savePropertySideEffectsPaged");
			startTransaction();
			dbc.savePropertySideEffectsPaged(d, context, offset, limit, getDbMembership());
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}		
		}

	public void savePropertySideEffects(Document d, SideEffectContext context) 
	{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("savePropertySideEffects");
			startTransaction();
			dbc.savePropertySideEffects(d, context, getDbMembership());
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}		
	}
	
	public void savePropertiesOnly(Document d, SideEffectContext context)
	{
		DbCImpl dbc = null;
		try {
			dbc = getConnection("savePropertiesOnly");
			startTransaction();
			possiblyDoomedURIs.addAll(dbc.savePropertiesOnly(d, context, getDbMembership()));
			commit();
		} catch (Exception e) {
			rollback();
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}		
	}

	/**
	 * Runs the executor against a shrink-wrap view of the current connection.
	 */
	public Object runShrinkWrapExecutor(ShrinkWrapSessionExecutor executor)
		{
		DbCImpl dbc = null;
		try {
			// The connection description includes the executor's method name, which identifies it
			// in the database usage records.
			dbc = getConnection("runShrinkWrapExecutor:" + executor.excutionMethod);
			return executor.run(dbc.getShrinkWrapDbc(getDbMembership()));
		} catch (KVException e) {
			throw tempExceptionMapping(e);
			} finally {
			try {releaseConnection();} catch(KVException e) {}
			}		
		}
	}
