/*
 * Runs as a timer task that, on each pass, copies files from one or more local or SMB folders into
 * writable collections through a pluggable upload action, then archives, deletes or records those
 * files. A session must be supplied through setSession, and optionally setSessionDetail, before
 * watch does any work. Each pass probes or rebuilds the session, resolves the target collections
 * into m_coll, reloads the shared CSV metadata and walks every watched folder with watchResource.
 * Folder mode mirrors subfolders as collections and can keep a sync record instead of moving
 * files. Scan mode, set by the constructors taking enGlyph, honours lock and XST files and may
 * hand TIFF or PDF files to GlyphScanUtil.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.DSCsvMetadata;
import com.cymelia.docushare.common.DSDefaultUploadAction;
import com.cymelia.docushare.common.DSWatchedResource;
import com.cymelia.docushare.common.NoXSTUploadAction;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 ** Periodically uploads the files found in the watched folders into
 ** DocuShare Collection objects.
 */
public class ResourceWatcher extends TimerTask 
{
	/**
	 * Replaced only through setLogger, setDSLogger or setMetaFile, each of which ignores a null
	 * logger.
	 */
	protected Logger mLogger = Logger.getLogger("com.cymelia.docushare.common");
	
	/**
	 * SMB domain, user and password passed to every makeResource call; the repository login uses
	 * the m_ds fields instead.
	 */
	protected final String m_domainName;
	protected final String m_domainUser;
	protected final String m_password;
	/**
	 * Extensions to skip, stored upper-case and without the dot, for example TIF. Filled by
	 * addIgnoredExtensions and read by uploadFileToDocuShare, copyFileToLocalTmp and
	 * inspectDCScanDir.
	 */
	protected final Set<String> m_ignoredExtensionsUC = new  HashSet<String>();
	protected DSSession m_dss;		//If m_dss is null then watch() and checkAccessRights() will not continue
	/**
	 * Host, RMI port and password are used only by getSession to rebuild a session. watch probes
	 * the session only when these and the owner domain and user are all non-null.
	 */
	protected String m_dsHost;
	protected String m_rmiPort;
	protected String m_dsPassword;
	
	/* Local or SMB (UNC) folders to watch, comma-separated in the configuration. */
	private final Set<String> m_inputWatchedDirectories;
	
	/* Local or SMB (UNC) archive folders, comma-separated in the configuration. */
	private Set<String> m_outputArchiveDirectories;
	
	/*	Handles of the destination collections, for example: Collection-1
		If using AdminSession, we help to do session switching if target collection is not in the context of the DSSession.space directory 
	*/
	private final Set<String> m_uploadCollectionHandles;
	/**
	 * Writable collections found by getUseableContainers, rebuilt at the start of every watch pass
	 * and handed to the upload action for lookups and postUpload. Being a HashSet, its iteration
	 * order does not follow the configured order.
	 */
	private Set<DSObject> m_coll;

	/*	Temporary directory, java.io.tmpdir if not set.
	*/
	private String m_dsTempDirectory;
	
	/** DocuShare domain of the owner user. */
	private final String m_dsDomain;
	/** DocuShare user name of the owner user. */
	private final String m_dsUserName;
	
	/**
	 * Class name handed to UploadActionFactory for every upload; it stays null in the constructors
	 * that do not take it.
	 */
	private String m_sActionClass = null;
	protected String m_sPermission = null;
	/**
	 * When true, files stay in the watched folder and syncRecord decides whether each one needs a
	 * new version, instead of being moved to the archive after upload.
	 */
	protected boolean m_sync = false;
	
	/** Shared CSV meta file **/
 	private List<String> csvHeader = null;
 	private Map<String, List<String>> csvObjects = null;
 	private DSWatchedResource csvMetaFile = null;
 	/**
 	 * Keyed by getPath() concatenated with getName(). When checkExisting finds no entry for a
 	 * file, watchResource compares MD5 content instead of timestamps.
 	 */
 	private SyncRecord syncRecord = new SyncRecord();
 	
 	private boolean firstPass = true;
 	/**
 	 * Passcode applied to uploaded documents, if set
 	 */
 	protected String m_defaultpasscode;

	/**
	 * Optional map passed to preUpload and PropertyCustomizer together with the CSV headers; it
	 * stays null unless setCsvHdrMap is called.
	 */
	private Map<String, String> m_cvsHdrMap; 
	
	/**
	 * Rebuilt by loadMetaFile on every pass, and null until a meta file is set.
	 * uploadFileToDocuShare uses it only when it has both columns and data rows.
	 */
	private DSCsvMetadata m_csvMetaData;
	/**
	 * enableTimestamp and titleRoot feed getDocumentName and NoXSTUploadAction.init.
	 * addXSTAsInstProp stores the raw XST text under xst_content, and userReadScans adds a read
	 * ACL entry after each upload.
	 */
	private boolean enableTimestamp = false;
	private boolean addXSTAsInstProp = false;
	private boolean enableGlyphScan = false;
	private boolean userReadScans = false;
	/**
	 * Selects the scan branch of watchResource; only the constructors taking enGlyph set it.
	 */
	private boolean isScanWatcher = false;
	/**
	 * An empty root means titles are built from file names rather than from a fixed prefix.
	 */
	private String titleRoot = "";
	
	/**
	 * Folder-mode constructor. Each comma-separated list is split by parseCSV, and the action
	 * class is left null and passed as such to UploadActionFactory.
	 */
	public ResourceWatcher( final String domainName
						  , final String domainUser
						  , final String password
						  , final String inputWatchedDirectories
						  , final String outputArchiveDirectories
						  , final String uploadCollectionHandles
						  , final String dsTempDirectory
						  , final String dsDomain
						  , final String dsUserName
						  ) 
	{
		m_domainName = domainName;
		m_domainUser = domainUser;
		m_password = password;
		m_inputWatchedDirectories = parseCSV(inputWatchedDirectories);
		m_outputArchiveDirectories = parseCSV(outputArchiveDirectories);
		m_uploadCollectionHandles = parseCSV (uploadCollectionHandles);
		m_dsTempDirectory = dsTempDirectory;
		m_dsDomain = dsDomain;
		m_dsUserName = dsUserName;
	}
	
	/**
	 * Scan-mode constructor taking only the GlyphScan switch; timestamps, titleRoot and the action
	 * class keep their defaults.
	 */
	public ResourceWatcher( final String domainName
			  , final String domainUser
			  , final String password
			  , final String inputWatchedDirectories
			  , final String outputArchiveDirectories
			  , final String uploadCollectionHandles
			  , final String dsTempDirectory
			  , final String dsDomain
			  , final String dsUserName
			  , final boolean  enGlyph
			  ) 
	{
		m_domainName = domainName;
		m_domainUser = domainUser;
		m_password = password;
		m_inputWatchedDirectories = parseCSV(inputWatchedDirectories);
		m_outputArchiveDirectories = parseCSV(outputArchiveDirectories);
		m_uploadCollectionHandles = parseCSV (uploadCollectionHandles);
		m_dsTempDirectory = dsTempDirectory;
		m_dsDomain = dsDomain;
		m_dsUserName = dsUserName;
		this.enableGlyphScan = enGlyph;
		this.isScanWatcher = true;
	}
	
		
	/**
	 * Folder-mode constructor that names the upload action class given to UploadActionFactory on
	 * each upload.
	 */
	public ResourceWatcher( final String domainName
						  , final String domainUser
						  , final String password
						  , final String inputWatchedDirectories
						  , final String outputArchiveDirectories
						  , final String uploadCollectionHandles
						  , final String dsTempDirectory
						  , final String dsDomain
						  , final String dsUserName
						  , final String actionClass
						  ) 
	{
		m_domainName = domainName;
		m_domainUser = domainUser;
		m_password = password;
		m_inputWatchedDirectories = parseCSV(inputWatchedDirectories);
		m_outputArchiveDirectories = parseCSV(outputArchiveDirectories);
		m_uploadCollectionHandles = parseCSV (uploadCollectionHandles);
		m_dsTempDirectory = dsTempDirectory;
		m_dsDomain = dsDomain;
		m_dsUserName = dsUserName;
		m_sActionClass = actionClass;
	}
	
	/**
	 * Full scan-mode constructor. docRoot becomes titleRoot, which replaces the file name in
	 * generated titles when it is non-empty.
	 */
	public ResourceWatcher( final String domainName
						  , final String domainUser
						  , final String password
						  , final String inputWatchedDirectories
						  , final String outputArchiveDirectories
						  , final String uploadCollectionHandles
						  , final String dsTempDirectory
						  , final String dsDomain
						  , final String dsUserName
						  , final String actionClass
						  , final boolean  enTS
						  , final boolean  addXST
						  , final boolean  enGlyph
						  , final String docRoot
						  , final boolean  userreadscans
						  ) 
	{
		m_domainName = domainName;
		m_domainUser = domainUser;
		m_password = password;
		m_inputWatchedDirectories = parseCSV(inputWatchedDirectories);
		m_outputArchiveDirectories = parseCSV(outputArchiveDirectories);
		m_uploadCollectionHandles = parseCSV (uploadCollectionHandles);
		m_dsTempDirectory = dsTempDirectory;
		m_dsDomain = dsDomain;
		m_dsUserName = dsUserName;
		m_sActionClass = actionClass;
		this.enableTimestamp = enTS;
		this.addXSTAsInstProp = addXST;
		this.titleRoot = docRoot;
		this.enableGlyphScan = enGlyph;
		this.userReadScans = userreadscans;
		this.isScanWatcher = true;
	}
	
	/**
	 * Folder-mode constructor adding a permission string that is forwarded to postUpload
	 * unchanged.
	 */
	public ResourceWatcher(final String domainName
			  , final String domainUser
			  , final String password
			  , final String inputWatchedDirectories
			  , final String outputArchiveDirectories
			  , final String uploadCollectionHandles
			  , final String dsTempDirectory
			  , final String dsDomain
			  , final String dsUserName
			  , final String actionClass
			  , final String permission
			  ) 
	{
		m_domainName = domainName;
		m_domainUser = domainUser;
		m_password = password;
		m_inputWatchedDirectories = parseCSV(inputWatchedDirectories);
		m_outputArchiveDirectories = parseCSV(outputArchiveDirectories);
		m_uploadCollectionHandles = parseCSV (uploadCollectionHandles);
		m_dsTempDirectory = dsTempDirectory;
		m_dsDomain = dsDomain;
		m_dsUserName = dsUserName;
		m_sActionClass = actionClass;
		m_sPermission = permission;
	}
	
	/**
	 * Folder-mode constructor that can enable sync, in which watch keeps files in place and
	 * uploads changed ones as new versions of earlier documents.
	 */
	public ResourceWatcher(final String domainName
			  , final String domainUser
			  , final String password
			  , final String inputWatchedDirectories
			  , final String outputArchiveDirectories
			  , final String uploadCollectionHandles
			  , final String dsTempDirectory
			  , final String dsDomain
			  , final String dsUserName
			  , final String actionClass
			  , final String permission
			  , final boolean sync
			  ) 
	{
		m_domainName = domainName;
		m_domainUser = domainUser;
		m_password = password;
		m_inputWatchedDirectories = parseCSV(inputWatchedDirectories);
		m_outputArchiveDirectories = parseCSV(outputArchiveDirectories);
		m_uploadCollectionHandles = parseCSV (uploadCollectionHandles);
		m_dsTempDirectory = dsTempDirectory;
		m_dsDomain = dsDomain;
		m_dsUserName = dsUserName;
		m_sActionClass = actionClass;
		m_sPermission = permission;
		m_sync = sync;
	}
	
	public void setLogger (Logger log) {
		if(log != null) {
			mLogger = log;
		}
	}

	/**
	 * Accepted by setLogger because DSLogger is a Logger subtype, so it is handled exactly like a
	 * plain logger.
	 */
	public void setDSLogger (DSLogger log) {
		setLogger(log);
	}
	
	/**
	 * Non-throwing, folder-only variant of checkAccessRights. It returns false when no session is
	 * set, when no input folder is configured or none yields a resource, or when any input or
	 * archive folder fails the write probe. Collections are not checked.
	 */
	public boolean checkAccess ()
	{
		if(m_dss == null) {
			mLogger.warn("checkAccess() DSSession not established.");
			return false;
		}
		if(m_inputWatchedDirectories == null || m_inputWatchedDirectories.isEmpty()) {
			mLogger.warn("checkAccess() Required input folder not provided.");
			return false;
		}
		
		// 1. can this product read and write the input folder?
		List<DSWatchedResource> dirs = makeResources (m_inputWatchedDirectories);
		if(dirs.isEmpty()) {
			mLogger.warn("checkAccess() Required input folder provided, but none valid.");
			return false;
		}
		if(!canReadWriteFiles (dirs)) {
			return false;
		}
		
		// 2. can this product read and write the output folder?
		if(m_outputArchiveDirectories != null && !m_outputArchiveDirectories.isEmpty()) {
			dirs = makeResources (m_outputArchiveDirectories);
			// An archive list that yields no resource is accepted here, whereas checkAccessRights
			// rejects the same case with INVALID_DATA.
			if((!dirs.isEmpty()) && (!canReadWriteFiles (dirs))) {
				return false;
			}
		}
		dirs = null;
		
		return true;
	}
	
	/**
	 * Validates the configuration before watching and reports the first problem as a DSException.
	 * It checks that a session is present, input folders resolve and are writable, archive folders
	 * are writable, and every configured collection is readable and writable for the session that
	 * will upload.
	 */
	public void checkAccessRights() throws DSException
	{
		if(mLogger.isTraceEnabled())mLogger.trace("checkAccessRights() start");
		
		//0. do we have a DSSession
		if(m_dss == null) {
			String errorStr = "DSSession not established.";
			mLogger.warn("checkAccessRights() " + errorStr);
			throw new DSException(DSException.NO_SESSION, errorStr);
		}
		if(m_inputWatchedDirectories == null || m_inputWatchedDirectories.isEmpty()) {
			String errorStr = "Required input folder not provided.";
			mLogger.warn("checkAccessRights() " + errorStr);
			throw new DSException(DSException.INVALID_DATA, errorStr);
		}
		// 1. if this product can read and write the input folder
		List<DSWatchedResource> dirs = makeResources (m_inputWatchedDirectories);
		if(dirs.isEmpty()) {
			String errorStr = "Required input folder provided, but none valid.";
			mLogger.warn("checkAccessRights() " + errorStr);
			throw new DSException(DSException.INVALID_DATA, errorStr);
		} else {
			checkFolderOneByOne(dirs, "checkAccessRights() read from and write to specified input folder: ");
		}
		// 2. if this product can read and write the output folder
		if(m_outputArchiveDirectories == null && m_outputArchiveDirectories.size() <= 0) {
			if (mLogger.isDebugEnabled()) mLogger.debug("checkAccessRights() optional archive folder not specified.");
		} else {
			dirs = makeResources (m_outputArchiveDirectories);
			if(!dirs.isEmpty()) {
				checkFolderOneByOne(dirs, "checkAccessRights() read from and write to specified output folder: ");
			} else {
				if(m_outputArchiveDirectories.size() > 0) {
					String errorStr = "Optinoal archive folder provided, but none valid.";
					mLogger.warn("checkAccessRights() " + errorStr);
					throw new DSException(DSException.INVALID_DATA, errorStr);
				}
			}
		}
		dirs = null;
		
		//3. if we are AdminSession, then we can switch session to target user
		if(m_dss.isAdmin(7)) {
			DSAdminSession adminSess = m_dss.getAdminSession();
			if((m_dsDomain != null && m_dsDomain.length() != 0) || (m_dsUserName != null && m_dsUserName.length() != 0)) {
				if(m_dsDomain != null && m_dsDomain.length() != 0) {
					if(m_dsUserName != null && m_dsUserName.length() != 0) {
						// Steps to becoming another user
						DSSession ownerSess = null;
						try {
							// A missing user and any failure obtaining the credential or session
							// are all reported as USER_DOESNT_EXIST, with the original exception
							// nested.
							DSHandle userH = adminSess.lookupUser(m_dsDomain, m_dsUserName);
							if(userH == null) {
								throw new DSException(DSException.USER_DOESNT_EXIST);
							}
							DSCredential userCred = adminSess.getCredential(userH);
							ownerSess = adminSess.getServer().createSession(userCred);
						} catch (DSException e) {
							String errorStr = "User " + m_dsUserName + " does not exist in domain " + m_dsDomain;
							mLogger.warn(errorStr + ". Nested: " + e.getMessage());
							throw new DSException(DSException.USER_DOESNT_EXIST, errorStr, e);
						}
						//check access for ownerSess
						checkCollectionOneByOne (ownerSess, "checkAccessRights() ");
					} else {
						String errorStr = "Please input DocuShare Username as well, or let DocuShare Domain and DocuShare Username both empty.";
						throw new DSException(DSException.NULL_PARAMETER, errorStr);
					}
				} else {
					String errorStr = "Please input DocuShare Domain as well, or let DocuShare Domain and DocuShare Username both empty.";
					throw new DSException(DSException.NULL_PARAMETER, errorStr);
				}
			} else {
				//4.for AdminSession upload to even other spaces' collection we will allow
				checkCollectionOneByOne (adminSess, "checkAccessRights() ");
			}
		} else {
			//5.completely unprivileged CredentialSession
			checkCollectionOneByOne (m_dss, "checkAccessRights() ");
		}
		
		if(mLogger.isTraceEnabled()) mLogger.trace("checkAccessRights() end - all settings good to use");
		
		return;
	}
	
	/**
	 * Throws ACCESS_DENIED naming the first folder whose write probe fails; errorStr is only the
	 * message prefix.
	 */
	private void checkFolderOneByOne (List<DSWatchedResource> dirs, String errorStr) throws DSException {
		for (DSWatchedResource dir : dirs) {
			if(!canReadWriteFiles (dir)) {
				String logString = errorStr + dir.getPath() + " failed.";
				mLogger.warn(logString);
				throw new DSException (DSException.ACCESS_DENIED, logString);
			} else {
				if (mLogger.isDebugEnabled()) mLogger.debug(errorStr + dir.getPath() + " succeeded");
			}
		}
	}
	
	/**
	 * Checks each configured handle with the given session, and the object's original class name
	 * must be Collection, so clones pass. The INVALID_PARAMETER exception for a wrong type is
	 * thrown inside the try, so the DSException handler catches it and rethrows it as NOT_FOUND.
	 * Authorization failures become ACCOUNT_AUTHORITY_PROBLEM.
	 */
	private void checkCollectionOneByOne (DSSession sess, String errorStr) throws DSException {
		for (String collStr : m_uploadCollectionHandles) {
			DSCollection dsColl;
								
			try {
				DSObject dsObj = sess.getObject(new DSHandle(collStr));
				DSClass docClass = dsObj.getDSClass();
				String origClassName = docClass.getOriginalClassName();
				if(!origClassName.equals("Collection")) {
					String logString = errorStr + "handle is not of the correct object type or its clone";
					mLogger.warn(logString);
					throw new DSException (DSException.INVALID_PARAMETER, logString);
				}
				dsColl = (DSCollection)dsObj;
			} catch (DSAuthorizationException e) {
				String logString = errorStr  + e.getMessage();
				mLogger.warn(logString);
				throw new DSException (DSException.ACCOUNT_AUTHORITY_PROBLEM, logString);
			} catch (DSException e) {
				String logString = errorStr  + e.getMessage();
				mLogger.warn(logString);
				throw new DSException (DSException.NOT_FOUND, logString);
			}
				
			// Writing is tested here with canWriteObject, while getUseableContainers accepts
			// collections by canWriteLinked.
			if(!dsColl.canWriteObject()) {
				String logString = errorStr + "lacking Writer permission to " + collStr;
				mLogger.warn(logString);
				throw new DSException (DSException.INVALID_OPERATION, logString);
			}
			
			if (mLogger.isDebugEnabled()) mLogger.debug(errorStr + collStr + " grants read and write permissions to " + sess.getLoginPrincipalHandle().toString());
		}
	}
	
	/**
	 * Stops at the first failing folder; an empty collection of folders passes.
	 */
	private boolean canReadWriteFiles(Collection<DSWatchedResource> resources)
	{
		for (DSWatchedResource resource : resources)
		{
			if (!canReadWriteFiles(resource))
				return false;
		}
		return true;
	}

	/**
	 * Probes a folder by writing a small file, named testaccess plus the current milliseconds,
	 * into the process working directory. The file is copied into the folder with addResource,
	 * then the local file is deleted and the copy is removed from the folder. A non-directory, or
	 * a false result from addResource, fails; any exception thrown during the probe is caught and
	 * the folder is reported as usable.
	 */
	private boolean canReadWriteFiles(DSWatchedResource resource)
	{
		if (!resource.isDirectory() || resource.isFile())
			return false;
		
		if (mLogger.isDebugEnabled()) mLogger.debug("canReadWriteFiles() folder=" + resource.getPath());
		try
		{
			String testName = "testaccess" + System.currentTimeMillis() + ".txt";
			File testFile = new File(testName);
			PrintStream prs = new PrintStream(new FileOutputStream(testFile), true);
			prs.print(testName);
			prs.close();
			
			DSWatchedResource testWR = makeResource(testFile.getCanonicalPath(), m_domainName, m_domainUser, m_password, mLogger);
			if (mLogger.isDebugEnabled()) mLogger.debug("canReadWriteFiles() testFile=" + testFile.getCanonicalPath());
			boolean isAdded = resource.addResource(testWR);
			// The local file is deleted before the add result is checked, so it is removed whether
			// or not the copy worked.
			boolean isDeleted = testFile.delete();
			if (!isDeleted) mLogger.warn("Failed to delete " + testFile.getCanonicalPath());
			
			if (!isAdded) return false;
			
			resource.removeResource(testName);
		}
		catch (Exception ex) {
			//dont care
		}
		
		return true;
	}
	
	/**
	 * Runs one pass: validate or rebuild the session, resolve folders and collections, reload CSV
	 * metadata, process each watched folder, then close only the delegate session. With a null
	 * session the pass does nothing until setSession supplies one.
	 */
	public void watch() {
		if(m_dss == null) {
			if(mLogger.isInfoEnabled()) {
				mLogger.info("DSSession not established. Wait for next watch. Hopefully by then we will be given a valid DSCredential.");
			}
			return;
		}
		try {
			// The lookup serves only as a liveness probe, and it runs only when every reconnection
			// detail is present; otherwise the existing session is used as it is.
			if(m_dsDomain != null && m_dsUserName != null && m_dsHost != null && m_rmiPort != null && m_dsPassword != null) {
				m_dss.lookupUser(m_dsDomain, m_dsUserName);
			}	
		} catch (DSException e) {
			if(mLogger.isInfoEnabled()) {
				mLogger.info("DSSession not established. Try to re-establish a new DSSession to the Server.");
			}
			// On failure a fresh session is built from host, port and owner credentials. If that
			// also fails, the pass ends and the next timer tick tries again.
			DSSession temp_dss = getSession();
			if(temp_dss == null) {
				if(mLogger.isInfoEnabled()) {
					mLogger.info("DSSession not established. Wait for next watch. Hopefully by then we will be given a valid DSCredential.");
				}
				return;
			} else {
				m_dss = temp_dss;
			}
		}
		
		if((m_inputWatchedDirectories != null) && (!m_inputWatchedDirectories.isEmpty())) {
			if(mLogger.isDebugEnabled()) mLogger.debug(getClass().getName() + " watch() begin");
		} else {
			if(mLogger.isTraceEnabled()) {
				mLogger.trace("Required scan.watcher.watchedfolder not provided. Do nothing.");
			}
			return;
		}
		// Nonexistent folders still produce resources; only blank entries are dropped, so an empty
		// list means every entry was blank.
		List <DSWatchedResource> watchedDirs = makeResources(m_inputWatchedDirectories);
		if (watchedDirs.isEmpty()) {
			if(mLogger.isTraceEnabled()) {
				mLogger.trace("Required valid watched folder not found. Do nothing.");
			}
			return;
		}
		// Without archive configuration archiveDirs stays null, and that null is what
		// FileHiearachy.move receives.
		List <DSWatchedResource> archiveDirs = null;
		if((m_outputArchiveDirectories == null) || m_outputArchiveDirectories.isEmpty()) {
			if (mLogger.isDebugEnabled()) mLogger.debug("Optional archive folder not provided.");
		} else {
			archiveDirs = makeResources(m_outputArchiveDirectories);
		}
		
		//Delegation to DSSession
		DSSession dssOwner = getDelegate ();
		// Must run before watchResource, which reads m_coll for document lookup, empty-folder
		// mirroring and postUpload.
		getUseableContainers(((dssOwner==null) ? m_dss : dssOwner), m_uploadCollectionHandles);
		
		// Reloaded on every pass so that edits to the meta file take effect without a restart.
		loadMetaFile();

		for (DSWatchedResource dir : watchedDirs) {
			watchResource(dir, archiveDirs, dssOwner);
		}
		// Only the delegate is closed. m_dss stays open for the next pass, and a null delegate is
		// ignored.
		closeConnectionToDocuShare(dssOwner);
		if (m_sync) {
			firstPass = false;
		}
		mLogger.debug("watch() end");
		
		return;
	}
	
	/**
	 * Processes one watched folder. In folder mode, each file from FileHiearachy.getNotScan is
	 * uploaded with its relative and absolute folder lists, then archived or recorded in
	 * syncRecord. Each subfolder entry from FileHiearachy.getAll is then recreated as a
	 * collection. In scan mode, the folder's lock and XST state decides whether it is skipped;
	 * top-level files are uploaded, and each unlocked subfolder is uploaded as one scan job and
	 * then deleted.
	 */
	protected void watchResource(final DSWatchedResource watchedDir, final List<DSWatchedResource> archiveDirs
			, DSSession dssOwner) {
		
		if(mLogger.isTraceEnabled() && (archiveDirs != null) && !archiveDirs.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("watchResource(");
			sb.append(watchedDir);
			sb.append(",[");
			for (DSWatchedResource dir : archiveDirs) {
				sb.append(dir + ",");
			}
			sb.append("],");
			sb.append(dssOwner);
			sb.append(")");
			mLogger.trace(sb.toString());
		}
		// do not process single ftpfiles
		if (watchedDir.isFile() && !watchedDir.isDirectory()) {
			mLogger.warn(watchedDir + " is a file and not suitable. Please specify a directory");
			return;
		}

		@SuppressWarnings("unchecked")
		Set <DSWatchedResource> resourceSet = FileHiearachy.getNotScan(watchedDir, 2, mLogger);
		if (!isScanWatcher) {
			DSDefaultUploadAction uploadAction = UploadActionFactory.getUploadAction(m_sActionClass);
			if(resourceSet != null && resourceSet.size() > 0) {
				for (DSWatchedResource wr : resourceSet) {
					List<String> dirStruct = getFolderStructure(watchedDir, wr);
					List<String> absoluteDirStruct = getAbsoluteFolderStructure(watchedDir, wr, mLogger);
					if(mLogger.isTraceEnabled()) mLogger.trace("dirStruct=" + dirStruct + "absoluteDirStruct" + absoluteDirStruct); 
					DSHandle docHandle = null;
					if (m_sync) {
						// Sync mode asks the upload action for an existing document matching the
						// folder structure and file name among m_coll before deciding between a
						// new document and a new version.
						DSHandle pastDocHandle = uploadAction.findDocument((dssOwner==null) ? m_dss : dssOwner, dirStruct, m_coll, wr.getName(), mLogger);
						if (pastDocHandle != null) {
							boolean check = syncRecord.checkExisting(wr.getPath()+wr.getName());
							if (check) {
								// Example: with 1000 recorded and 2000 now reported by the file,
								// the file is uploaded as a new version of pastDocHandle; equal
								// times skip the upload.
								if (syncRecord.getSourceModifiedTimestamp(wr.getPath()+wr.getName()) != wr.lastModified()) {
									docHandle = uploadFileToDocuShare((dssOwner==null) ? m_dss : dssOwner, wr, dirStruct, absoluteDirStruct, pastDocHandle);	
								} else {
									if(mLogger.isTraceEnabled()) mLogger.trace("timestamp is the same, no upload needed");
								}
							} else {
								
							    try {
									// Without a record, only the first content element of the
									// preferred rendition is compared by MD5 with the file stream.
									// The document is read through m_dss even when a delegate is
									// in use.
									DSDocument dsDoc = (DSDocument)m_dss.getObject(pastDocHandle);
									DSVersion preferredVersion = dsDoc.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
									DSRendition preferredRendition = preferredVersion.getPreferredRendition(DSSelectSet.NO_PROPERTIES);
									DSContentElement[] renCE = preferredRendition.getContentElements();

									boolean checking = syncRecord.compareMD5(renCE[0], wr.getInputStream());
									if (!checking){
										docHandle = uploadFileToDocuShare((dssOwner==null) ? m_dss : dssOwner, wr, dirStruct, absoluteDirStruct, pastDocHandle);
									} else {
									    // Matching content records the current timestamp, so later
									    // passes can use the cheaper timestamp test.
									    syncRecord.addTimeRecord(wr.getPath()+wr.getName(), wr.lastModified());
									    if(mLogger.isTraceEnabled()) mLogger.trace("the MD5 value is the same, no upload needed");
									}
								} catch (DSException e) {
									mLogger.error("Failed to retrive the ContentElement of the preferredRendition", e);
								}

							}
						} else {
							// No earlier document exists, so the file is uploaded as new; in sync
							// mode the record is added below once a handle comes back.
							docHandle = uploadFileToDocuShare((dssOwner==null) ? m_dss : dssOwner, wr, dirStruct, absoluteDirStruct);
							if(mLogger.isTraceEnabled()) mLogger.trace("upload as new document: " + docHandle);
						}
					} else {
						docHandle = uploadFileToDocuShare((dssOwner==null) ? m_dss : dssOwner, wr, dirStruct, absoluteDirStruct);
					}
					// A null handle leaves the file where it is, neither archived nor recorded.
					if( docHandle != null ) {
						if (m_sync) {
							syncRecord.addTimeRecord(wr.getPath()+wr.getName(), wr.lastModified());
						} else {
							FileHiearachy.move(watchedDir, wr, archiveDirs, true, mLogger);
						}
					}
				}
			}
			DSWatchedResource[] files = watchedDir.listFiles();
			if (files == null) return;
			for (int i=0; i<files.length; ++i) {
				if (!files[i].isFile()&&files[i].isDirectory()) {
					// Entries under each top-level subfolder are listed. Each entry that is not a
					// file is turned into a collection path under the first collection of m_coll.
					String[] contain = FileHiearachy.getAll(files[i].getPath(), 1, mLogger, m_domainName, m_domainUser, m_password);
					// recreate each remaining folder as a collection, then remove it from the watched folder
					for (int j=0; j < contain.length; j++) {
						DSWatchedResource emptyDir = makeResource(contain[j], m_domainName, m_domainUser, m_password, mLogger);
						if (!emptyDir.isFile()){
							// The parent is the first element of the HashSet's array, so with
							// several target collections the choice is not tied to configuration
							// order.
							DSObject[] objarr = m_coll.toArray(new DSObject[0]);
							
							DSCollection firstParent = (DSCollection)objarr[0];
							DSCollection created = (DSCollection)objarr[0];
							StringBuilder sbParentPath = new StringBuilder();
							// Folder names relative to the watched folder are joined with commas,
							// and the trailing comma is then removed. Example: watched folder plus
							// \a\b gives [a, b], which becomes a,b and is passed to
							// findCreateContainer with firstParent.
							List<String> listParentPath = getEmptyFolderStructure(watchedDir, emptyDir);
							for (String afoldername : listParentPath) {
								sbParentPath.append(afoldername);
								sbParentPath.append(",");
							}
							sbParentPath.deleteCharAt(sbParentPath.length()-1);
							created = uploadAction.findCreateContainer(m_dss, "Collection", sbParentPath.toString(), firstParent, mLogger);
							
							if (!m_sync) {
								if (archiveDirs != null) {
									// The part of the path after the watched folder, for example
									// \a\b, is recreated under each archive folder, so the archive
									// keeps the same layout before the source folder is deleted.
									int basePathLength = watchedDir.getPath().length();
									int srcPathLength = emptyDir.getPath().length();
									boolean hasDelta = (srcPathLength > basePathLength);
									String deltaStr = emptyDir.getPath().substring(basePathLength, srcPathLength);
									for (DSWatchedResource archiveDir : archiveDirs) {
										DSWatchedResource aNewDestWR = archiveDir.getRelativeDir(deltaStr);
										if(!aNewDestWR.exists()) aNewDestWR.mkdirs();
								
									}
								}
								// Sync mode keeps the folders, since files there are never moved
								// out.
								FileHiearachy.delete(watchedDir, emptyDir, true, mLogger);
							}
						}
					}
				}
			}
			if(mLogger.isTraceEnabled()) {
				mLogger.trace("Removed empty directory");
			}
			return;
		} else {
			if (resourceSet != null && resourceSet.size() > 0) {
				// A status of 0 means no lock and no XST, 1 means an XST is present, and 2 means
				// locked or unlistable. Status 2 skips the whole folder for this pass, including
				// its subfolders.
				int scanStatus = scanStatus(watchedDir);
				if (scanStatus == 2) {
					return;
				} else {
					DSDefaultUploadAction uploadAction = null;
					// GlyphScan uploads need both the library switch and this watcher's own flag
					// to be on.
					if (GlyphScanUtil.isEnabled() && enableGlyphScan) {
						Map<String, String> xstMetadata = null;
						String xstData = null;
						Map<String, String> xstMetaMap = null;
						uploadAction = UploadActionFactory.getUploadAction(m_sActionClass);
						if (uploadAction != null) {
							if(mLogger.isInfoEnabled())mLogger.info("WARN: UploadAction is null");
							if (uploadAction instanceof NoXSTUploadAction) {
								((NoXSTUploadAction)uploadAction).init(titleRoot, enableTimestamp, enableGlyphScan);
							}
						} else {
							mLogger.warn("WARN: UploadAction is null");
						}
						xstMetaMap = new HashMap<String, String>();
						// Keys are copied only when the top level holds an XST file. They are
						// lower-cased, except the passcode property, which is stored under
						// FtpWatcherUtil's spelling.
						if (scanStatus == 1) {
							xstData = getXstContent(watchedDir);
							// process xst metadata file
							xstMetadata = getXstMetadata(watchedDir);
							for (String key : xstMetadata.keySet())
							{
								if(mLogger.isDebugEnabled())mLogger.debug("xstMetadata Map key="+key+" val="+xstMetadata.get(key));
								if( key.equalsIgnoreCase(FtpWatcherUtil.passcodeProperty)) {
									xstMetaMap.put(FtpWatcherUtil.passcodeProperty, xstMetadata.get(key));
								} else {
									xstMetaMap.put(key.toLowerCase(), xstMetadata.get(key));
								}
							}
							if( (xstData != null) && addXSTAsInstProp) {
								xstMetaMap.put("xst_content", xstData);
							}
						}
						List<String> glyphScanUploadList = new ArrayList<String>();
						DSSession useSession = (dssOwner==null) ? m_dss : dssOwner; 
						for (DSWatchedResource wr : resourceSet) {
							List<String> dirStruct = getFolderStructure(watchedDir, wr);
							List<String> absoluteDirStruct = getAbsoluteFolderStructure(watchedDir, wr, mLogger);
							if(mLogger.isTraceEnabled()) mLogger.trace("ResourceWatcher.java Single file: scan no XST process " + wr.getName());
							// XST files are not uploaded here, but they are still moved to the
							// archive at the end of the loop.
							if (!wr.getName().toUpperCase().endsWith(".XST")) {
								// TIF, TIFF and PDF files are copied to local temp and sent to
								// GlyphScanUtil one per call; other files go through the normal
								// upload path.
								if (wr.getName().toUpperCase().endsWith(".TIF") || wr.getName().toUpperCase().endsWith(".TIFF") || wr.getName().toUpperCase().endsWith(".PDF") ) {
									String localFileAbsPath = copyFileToLocalTmp(useSession, wr, null);
									if(mLogger.isDebugEnabled())mLogger.debug("ResourceWatcher.java Single file: localFileAbsPath =" + localFileAbsPath);
									glyphScanUploadList.add(localFileAbsPath);
									// A title is generated only when none is present and the
									// action is a NoXSTUploadAction. The title is removed after
									// each successful call, so an XST title covers the first file
									// only and later files get generated ones.
									if(xstMetaMap.get("title") == null) {
										SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss"); 
										Date d = new Date(); 
										String timeStamp = sdf.format(d); 
										if (uploadAction instanceof NoXSTUploadAction) {
											String newTitle = ((NoXSTUploadAction)uploadAction).getDocumentName(useSession, titleRoot, wr.getName(), timeStamp, null);
											xstMetaMap.put("title", newTitle);
										}
									}
									// The destination is the first handle the HashSet iterator
									// returns, or the built-in default handle when none is
									// configured or it is empty. The same handle is passed twice
									// to addFiles.
									String destColl = "Collection-10"; //default
									Iterator<String> collStrIter = m_uploadCollectionHandles.iterator();
									if(collStrIter.hasNext()) {
										destColl = collStrIter.next();
									}
									if(destColl == null || destColl.length() <= 0) {
										destColl = "Collection-10";
									}
									if(mLogger.isDebugEnabled())mLogger.debug("ResourceWatcher.java Single file: glyphscan dest collection is " + destColl);
									String[] glyphScanUploadArray = glyphScanUploadList.toArray(new String[0]);
									try {
										GlyphScanUtil.addFiles(xstMetaMap, glyphScanUploadArray, useSession.getLoginPrincipalHandle(), new DSHandle(destColl), new DSHandle(destColl), null);
										// On success the list is cleared. If addFiles throws, the
										// path stays in the list and is sent again together with
										// the next file.
										glyphScanUploadList.clear();
										xstMetaMap.remove("title");
									} catch (Exception e) {
										mLogger.error("ResourceWatcher.java Single file:Call GlyphScanUtil.addFiles", e);
									}
								} else {
									uploadFileToDocuShare((dssOwner==null) ? m_dss : dssOwner, wr, dirStruct, absoluteDirStruct);
								}
							}
							//move file to archive directory
							FileHiearachy.move(watchedDir, wr, archiveDirs, true, mLogger);
						}
						
					} else {
						// Without GlyphScan, each top-level file is uploaded and then moved, again
						// regardless of the returned handle.
						for (DSWatchedResource wr : resourceSet) {
							List<String> dirStruct = getFolderStructure(watchedDir, wr);
							List<String> absoluteDirStruct = getAbsoluteFolderStructure(watchedDir, wr, mLogger);
							if(mLogger.isTraceEnabled()) mLogger.trace("dirStruct=" + dirStruct + "absoluteDirStruct" + absoluteDirStruct);
							uploadFileToDocuShare((dssOwner==null) ? m_dss : dssOwner, wr, dirStruct, absoluteDirStruct);
							//move file to archive directory
							FileHiearachy.move(watchedDir, wr, archiveDirs, true, mLogger);
						}
					}
				}
			}

			// In this second stage, each subdirectory of the watched folder is treated as one scan
			// job; plain files at this level were handled above.
			DSWatchedResource[] files = watchedDir.listFiles();
			if (files == null) return;

			for (int i=0; i<files.length; ++i) {
				if (files[i].isFile()&&(!files[i].isDirectory())) {
					// do not process files in the top level directory
					continue;
				}
				if (!files[i].isFile()&&files[i].isDirectory()) {
					if (mLogger.isDebugEnabled()) mLogger.debug("Inspecting sub-directory " + files[i].getPath());
					// Entries that are locks, or XSM jobs with a matching lock, are left for a
					// later pass.
					if (isLockedXsmOrIsTheLock(files, i)) continue;
					//collect all files which have an extension that is not to be ignored
					Set<DSWatchedResource> candidateFiles = inspectDCScanDir (files[i]);
					// process xst metadata file
					String xstData = getXstContent(files[i]);
					Map<String, String> xstMetadata = getXstMetadata(files[i]);
					Map<String, String> xstMetaMap = new HashMap<String, String>();
					if (xstMetadata != null) {
						for (String key : xstMetadata.keySet())
						{
							if(mLogger.isDebugEnabled())mLogger.debug("xstMetadata Map key="+key+" val="+xstMetadata.get(key));
							xstMetaMap.put(key.toLowerCase(), xstMetadata.get(key));
						}
					}
					if( (xstData != null) && addXSTAsInstProp) {
						xstMetaMap.put("xst_content", xstData);
					}
					// process each file
					DSWatchedResource[] scannedFiles = candidateFiles.toArray(new DSWatchedResource[0]); 
					boolean uploadFailed = false;
					if (GlyphScanUtil.isEnabled() && enableGlyphScan) {
						// The GlyphScan branch never sets uploadFailed, so the folder is deleted
						// after glyphUpload, which reports no result.
						glyphUpload(scannedFiles, ((dssOwner==null) ? m_dss : dssOwner), xstMetaMap);
					} else {
						for (int j=0; j<scannedFiles.length; j++) {
							DSSession useSession = (dssOwner==null) ? m_dss : dssOwner; 
							// A null handle, including one returned for an ignored extension,
							// marks the job as failed. The folder is then kept, so on the next
							// pass all its files, including those already uploaded, are processed
							// again.
							DSHandle docHandle = uploadFileToDocuShare(useSession, scannedFiles[j], null);
							if (docHandle == null) {
								uploadFailed = true;
								continue;
							}
							if (xstMetadata != null) {
								FtpWatcherUtil.applyXstMetadata(useSession, docHandle, xstMetadata);
							}
							if( (xstData != null) && addXSTAsInstProp) {
								FtpWatcherUtil.setClientData(useSession, docHandle, xstData);
							}
						}
					}
					// delete the files inside the folder and the folder itself
					// (not a recursive delete), unless an upload failed
					if (!uploadFailed) backupThenDelete(files[i], null, false);
				} else {
					// Entries that are neither plain files nor directories only produce a warning.
					mLogger.warn("Problem with " + files[i]);
				}
			}
		}
	}
	
	/**
	 * Sends a whole scan job to GlyphScanUtil in one call. Each file is copied to local temp, and
	 * ignored extensions leave a null entry in the array. When the metadata has no title, one is
	 * generated from the first file, because later iterations find the title already set. Failures
	 * from addFiles are logged and not reported to the caller.
	 */
	public void glyphUpload(DSWatchedResource[] scannedFiles, final DSSession useSession, final Map<String, String> xstMetaMap) {
		final String HEADER = "ResourceWather.java glyphUpload(): ";
		String[] glyphScanUploadArray = new String[scannedFiles.length];
		for (int j=0; j<scannedFiles.length; j++) {
			String localFileAbsPath = copyFileToLocalTmp(useSession, scannedFiles[j], null);
			if(mLogger.isDebugEnabled())mLogger.debug(HEADER + "localFileAbsPath j="+j+" val="+localFileAbsPath);
			glyphScanUploadArray[j] = localFileAbsPath;
			if(xstMetaMap.get("title") == null) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss"); 
				Date d = new Date(); 
				String timeStamp = sdf.format(d);
				String newTitle = getDocumentName(titleRoot, scannedFiles[j], timeStamp);
				xstMetaMap.put("title", newTitle);
			}
		}
		// Same destination rule as the top-level GlyphScan path: the first iterated handle, or the
		// default handle when none is usable.
		String destColl = "Collection-10"; //default
		Iterator<String> collStrIter = m_uploadCollectionHandles.iterator();
		if(collStrIter.hasNext()) {
			destColl = collStrIter.next();
		}
		if(destColl == null || destColl.length() <= 0) {
			destColl = "Collection-10";
		}
		if(mLogger.isDebugEnabled())mLogger.debug(HEADER + "Glyphscan dest collection is " + destColl);
		try {
			GlyphScanUtil.addFiles(xstMetaMap, glyphScanUploadArray, useSession.getLoginPrincipalHandle(), new DSHandle(destColl), new DSHandle(destColl), null);
		} catch (Exception e) {
			mLogger.error(HEADER + "Call GlyphScanUtil.addFiles", e);
		}
		return;
	}
	
	/**
	 * Builds a title from the file name, or from titleRoot when that is non-empty, keeping the
	 * extension. A TIF or TIFF name containing 0000 is treated as a page: the parent folder name,
	 * cut at its first dot, replaces the name, and the last eight characters before the extension
	 * become the page number. Example: img00000003.tif in job1.XSM, with no root and no timestamp,
	 * gives job1-PG003 without an extension.
	 */
	protected String getDocumentName(final String root, final DSWatchedResource fn, final String timeStamp)
	{
		String fileName = fn.getName();
		String fileNameLC = fileName.toLowerCase();
		
		NumberFormat nf = NumberFormat.getInstance();
		// Pads page numbers to at least three digits without grouping, so 3 becomes 003 and 1234
		// stays 1234.
		nf.setMinimumIntegerDigits(3);
		nf.setGroupingUsed(false);

		boolean enTimeStamp = enableTimestamp;
		String title = "", postfix = "";
		boolean enPageNum = false;
		int pageNum = 0;
		String pageStr = "";
		if ((fileNameLC.endsWith(".tif") || fileNameLC.endsWith(".tiff")) && fileNameLC.contains("0000")) {
			enPageNum = true;
			String parDirName = fn.getParentFile().getName();
			int pdIdx = parDirName.indexOf(".");
			if (pdIdx < 0) pdIdx = parDirName.length();
			fileName = parDirName.substring(0, pdIdx);
			// Removes .tif or .tiff wherever it occurs in the lower-cased name, not only at the
			// end.
			String pageNumStr1 = fileNameLC.replaceAll("\\.tif{1,2}", "");
			int sIdx1 = pageNumStr1.length() - 8;
			if (sIdx1 < 0) sIdx1 = 0;
			String pageNumStr = pageNumStr1.substring(sIdx1);
			try {
				pageNum = Integer.parseInt(pageNumStr);
				pageStr = nf.format(pageNum);
			} catch (Exception em) {
				int sIdx2 = pageNumStr1.length() - 3;
				if (sIdx2 < 0) sIdx2 = 0;
				pageStr = pageNumStr1.substring(sIdx2);
			}
		}

		// With a root, the root becomes the title and only the extension is kept from the name.
		if (root != null && root.length() > 0) {
			int idx = fileName.lastIndexOf(".");
			if (idx >= 0) {
				postfix = fileName.substring(idx);
			}
			title = root;
		} else {
			int idx = fileName.lastIndexOf(".");
			if (idx >= 0) {
				postfix = fileName.substring(idx);
				title = fileName.substring(0, idx);
			} else {
				title = fileName;
			}
		}

		// The timestamp goes before any page suffix, for example root-01/02/03 10:00:00-PG003.pdf.
		if (enTimeStamp) {
			title = title + "-" + timeStamp;
		}
		if (enPageNum) {
			// GlyphScan uploads get no page suffix, so pages of one job share the same title.
			if (GlyphScanUtil.isEnabled() && (enableGlyphScan)) {
				// do not add page number for Glyphscan upload action
			}
			else
			{
			    title = title + "-PG" + pageStr;
			}
		}
		
		title = title + postfix;
		return title;
	}
	
	/**
	 * Reads only the first level of the folder. Any name containing .LCK in any case gives 2 and
	 * stops the scan; otherwise any name containing .XST gives 1, and anything else gives 0.
	 * Example: job.xst together with job.lck.tmp gives 2.
	 */
	public int scanStatus(final DSWatchedResource wr) {
		DSWatchedResource[] firstLevelWRs = wr.listFiles();
		int result = 0;
		if (firstLevelWRs==null) {
			return 2; // if the watched folder cannot be listed
		} else {
			for (int j=0; j<firstLevelWRs.length; j++) {
				String name = firstLevelWRs[j].getName();
				if(mLogger.isInfoEnabled()) {
					mLogger.info("isLocked() \t j="+j+" \t"+name+" before checking");
				}
				if (name.toUpperCase().indexOf(".LCK")>=0){
					result = 2;
					break;		    	
				} else if (name.toUpperCase().indexOf(".XST")>=0) {
					if (result < 1 ) result = 1;
				}
			}
			return result;
		}
	}
	
	
	/**
	 * Overload with no absolute folder structure and no target document, so the file is uploaded
	 * as a new document.
	 */
	protected DSHandle uploadFileToDocuShare(final DSSession dssession, final DSWatchedResource doc, final List<String> folderStructure) 
	{
		return	uploadFileToDocuShare(dssession,doc,folderStructure,null);
	}
	
	protected DSHandle uploadFileToDocuShare(final DSSession dssession, final DSWatchedResource doc, final List<String> folderStructure, final List<String> absoluteFolderStructure) 
	{
		return uploadFileToDocuShare(dssession,doc,folderStructure,absoluteFolderStructure,null);
	}
		
	/**
	 * Uploads one file. It skips ignored extensions, copies the file to temp, builds a property
	 * prototype with preUpload and fills it from a matching CSV row. It then creates a document,
	 * or a new version when targetDocument is given, and applies the passcode, postUpload and the
	 * optional read ACL. Returns the new handle, or null when skipped or when preUpload or the
	 * upload fails before a handle exists.
	 */
	protected DSHandle uploadFileToDocuShare(final DSSession dssession, final DSWatchedResource doc, final List<String> folderStructure, final List<String> absoluteFolderStructure, DSHandle targetDocument) 
	{
		// Only the text after the last dot counts, so report.tar.gz is checked as GZ and a name
		// without a dot is never skipped here.
		int lastDotIndex = doc.getName().lastIndexOf(".");
		if (lastDotIndex >= 0)
		{
			String ext = doc.getName().substring(lastDotIndex+1);
			if (m_ignoredExtensionsUC.contains(ext.toUpperCase())) {
				return null; 
			}
		}
		
		if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare() processing " + doc.getName());

		// checkTemp creates the directory when it is missing. A blank setting falls back to
		// java.io.tmpdir, which is stored back into the field for later calls.
		m_dsTempDirectory = checkTemp(m_dsTempDirectory, mLogger);
		if(m_dsTempDirectory == null || m_dsTempDirectory.length() <= 0) {
			m_dsTempDirectory = System.getProperty("java.io.tmpdir");
		}
		if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare() +DSH+/tmp = " + m_dsTempDirectory);
		
		DSWatchedResource tmpResource = makeResource(m_dsTempDirectory, m_domainName, m_domainUser, m_password, mLogger);
		if (mLogger.isDebugEnabled()) mLogger.debug("tmp directory name " + tmpResource.getPath());
		// The file is copied into the temp directory, and the upload action reads it from
		// tmpResource's path; the temp copy is not removed here.
		tmpResource.addResource(doc);
		
		// A fresh action is obtained for each file, and a NoXSTUploadAction must be initialised
		// with the title options before use.
		DSDefaultUploadAction uploadAction = UploadActionFactory.getUploadAction(m_sActionClass);
		if(uploadAction == null) {
			mLogger.warn("WARN: UploadAction is null");
			return null;
		} else {
			if (uploadAction instanceof NoXSTUploadAction) {
				((NoXSTUploadAction)uploadAction).init(titleRoot, enableTimestamp, enableGlyphScan);
			}
		}

		DSProperties UAProto = null;	
		DSHandle docHandle = null;
				
		try {
			if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare(): calling preUpload() uploadAction=" + uploadAction);
			UAProto = uploadAction.preUpload(dssession, m_csvMetaData, folderStructure, doc.getName(), mLogger, null, m_cvsHdrMap);
			if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare(): returned from preUpload()");
			if(UAProto != null) {
				if(mLogger.isTraceEnabled()) mLogger.trace("PropertyCustomizer.customize() going to be called after preUpload()");
				// CSV data is used only when the meta file has both columns and data rows. The row
				// is looked up first by the relative folder list, then by the absolute one when
				// the first lookup finds nothing.
				if (m_csvMetaData != null && (m_csvMetaData.getColumnCount() > 0) && (m_csvMetaData.getDataRowCount() > 0)) {
					List<String> aCsvObjLine = DSDefaultUploadAction.smartGetRow(m_csvMetaData, folderStructure, doc.getName(), mLogger);
					if((aCsvObjLine == null || aCsvObjLine.size() <= 0) && (absoluteFolderStructure != null)) {
						aCsvObjLine = DSDefaultUploadAction.smartGetRow(m_csvMetaData, absoluteFolderStructure, doc.getName(), mLogger);
					}
					if(aCsvObjLine != null) {
						// Property conversion follows the class named by the prototype, not the
						// class of any existing document.
						DSClass docClass = dssession.getDSClass(UAProto.getDSClassName());
						if(mLogger.isTraceEnabled()) mLogger.trace("PropertyCustomizer.customize() going to be called with DSClass=" + docClass.getName());
						PropertyCustomizer.customize(m_csvMetaData.getHeaders(), aCsvObjLine, UAProto, docClass, dssession.getLocale(), mLogger, m_cvsHdrMap);
					}
				}
				if(mLogger.isTraceEnabled()) mLogger.trace("PropertyCustomizer.customize() completed after preUpload()");
			} else {
				mLogger.warn("ResourceWatcher uploadFileToDocuShare() -> preUpload() returns null for file \"" + doc.getName() + "\", skipping doUpload() and postUpload()");
				return null;
			}
		} catch (DSException e) {
			mLogger.error("Failed to configure document prototype \"" + doc.getName() + "\" in preUpload() ", e);
			// docHandle is still null at this point, so a preUpload failure returns null.
			return docHandle;
		}
		
		try {
			if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare(): calling doUpload()");
			if(targetDocument == null) {
				docHandle = uploadAction.doUpload(dssession, m_csvMetaData, folderStructure, doc.getName(), mLogger, tmpResource.getPath(), UAProto);
			} else {
				docHandle = uploadAction.doUploadVersion(dssession, m_csvMetaData, folderStructure, doc.getName(), mLogger, tmpResource.getPath(), UAProto, targetDocument);
			}
			if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare(): returned from doUpload()");
			if(docHandle == null) {
				mLogger.warn("ResourceWatcher uploadFileToDocuShare() -> doUpload() returns null for file \"" + doc.getName() + "\", skipping postUpload()");
				return null;
			}
			
			DSObject docOrVer = dssession.getObject(docHandle);
			String className = docOrVer.getDSClass().getOriginalClassName();
			// Only objects whose original class is Document get a passcode, and only when a
			// default passcode is set. TIF, JPG and PDF names get that passcode; other names pass
			// an empty passcode string to addPasscode.
			if ("Document".equals(className) && m_defaultpasscode != null){
				String passcode = "";
				if (doc.getName().toLowerCase().endsWith(".tif") || doc.getName().toLowerCase().endsWith(".jpg") ||doc.getName().toLowerCase().endsWith(".pdf") ) {
					passcode = m_defaultpasscode;
				}
				FtpWatcherUtil.addPasscode(dssession, docHandle, passcode);
			}
			
		} catch (DSException e) {
			mLogger.error("Failed to upload document \"" + doc.getName() + "\" in doUpload()", e);
			// If doUpload succeeded but a later call in this block throws, the non-null handle is
			// still returned, so the caller treats the file as uploaded.
			return docHandle;
		}

		try {
			if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare(): calling postUpload()");	
			uploadAction.postUpload(dssession, m_csvMetaData, folderStructure, absoluteFolderStructure, doc.getName(), mLogger, null, docHandle, m_coll, m_sPermission);
			if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare(): returned from postUpload()");
		} catch (DSException e) {
			// postUpload failures are only logged; the handle is still returned.
			mLogger.error("Failed to configure document \"" + doc.getName() + "\" postUpload()", e);
		}

		if(mLogger.isTraceEnabled()) mLogger.trace("uploadFileToDocuShare() processing \"" + doc.getName() + "\" done.");
		
		try
        {
            // Grant All Users except Guests read permissions
            DSDocument scanDoc = null;
            scanDoc = (DSDocument)dssession.getObject(docHandle);
            if (userReadScans)  //only for scans
            {
				// Adds an entry for the registered-users group with the value 100 through
				// modifyAclEntries. A DSException here is logged and does not change the result.
				scanDoc.modifyAclEntries(new DSAclEntry[] 
				{
					new DSAclEntry (DSGroup.registered_users_handle,  100)
				}
				, null, true, true);
			}
        }
        catch (DSException e)
        {
            mLogger.warn("Exception when adding read permission for 'All Users Except Guest' group to " + docHandle);
        }
			    
		return docHandle;
	}
	
	/**
	 * Copies a file into the temp directory and returns the temp path with the file name appended
	 * directly, with no separator inserted. Returns null for ignored extensions. Unlike
	 * uploadFileToDocuShare, it does not call checkTemp, so the directory is not created here.
	 */
	protected String copyFileToLocalTmp(final DSSession dssession, final DSWatchedResource doc, final List<String> folderStructure) 
	{
		int lastDotIndex = doc.getName().lastIndexOf(".");
		if (lastDotIndex >= 0)
		{
			String ext = doc.getName().substring(lastDotIndex+1);
			if (m_ignoredExtensionsUC.contains(ext.toUpperCase())) {
				return null; 
			}
		}
		
		if(mLogger.isTraceEnabled()) mLogger.trace("copyFileToLocalTmp() processing " + doc.getName());

		if(m_dsTempDirectory == null || m_dsTempDirectory.length() <= 0) {
			m_dsTempDirectory = System.getProperty("java.io.tmpdir");
		}
		if(mLogger.isTraceEnabled()) mLogger.trace("copyFileToLocalTmp() +DSH+/tmp = " + m_dsTempDirectory);
		
		DSWatchedResource tmpResource = makeResource(m_dsTempDirectory, m_domainName, m_domainUser, m_password, mLogger);
		if (mLogger.isDebugEnabled()) mLogger.debug("copyFileToLocalTmp tmp directory name " + tmpResource.getPath());
		tmpResource.addResource(doc);
					    
		return tmpResource.getPath()+doc.getName();
	}
	
	
	/**
	 * Deletes a resource after optionally copying it, when it is a plain file, to each archive
	 * folder. For a directory, only its direct children are deleted before the directory itself,
	 * and nested folders are not descended into. Failures are logged, not thrown.
	 */
	protected void backupThenDelete(DSWatchedResource doc, DSWatchedResource[] archiveDirs, boolean doBackup) 
	{
		// copy doc to the archive folders
		if( (archiveDirs != null) && doBackup && doc.isFile() && !doc.isDirectory()) {
			if(mLogger.isTraceEnabled()) mLogger.trace("backupThenDelete() " + doc.getName());
			for (int i=0; i<archiveDirs.length; ++i) {
				archiveDirs[i].addResource(doc);
			}
		}
		
		if (!doc.isFile() && doc.isDirectory()) {
			DSWatchedResource[] children = doc.listFiles();
			if (children != null) {
				for (int i=0; i<children.length; ++i) {
					if( !children[i].delete() ) {
						mLogger.warn (children[i].getPath() + " not deleted");
					} 
				}	
			}
		}
		
		if( !doc.delete() ) {
			mLogger.warn (doc.getPath() + " not deleted");
		} 
		
	}
	
	// true for a .LCK entry, or for an .XSM entry whose matching .LCK entry exists
	private boolean isLockedXsmOrIsTheLock(final DSWatchedResource[] files, int i)
	{
	    // Trailing slashes are trimmed for listings that mark folders that way. The entry's own
	    // suffix test is case-sensitive, and its short name is cut at the first dot. Example:
	    // JOB1.XSM counts as locked when an entry JOB1.LCK exists.
	    String myDirName = files[i].getName();
	    if (myDirName.endsWith("/")) myDirName = myDirName.substring(0, myDirName.length()-1);

	    //if this is a lock file
	    if ( myDirName.endsWith (".LCK") ) {
	    	return true;
	    }
	    //if this is an .XSM entry, look for its lock
	    if ( myDirName.endsWith (".XSM") ) {
	        String myShortName = myDirName.substring(0, myDirName.indexOf("."));
	        String myLock = myShortName + ".LCK";
	        for (int j=0; j<files.length; ++j) {
	            String tmp = files[j].getName();
	            if ( tmp.endsWith ("/") ) {
	            	//cut off slash
	                tmp = tmp.substring(0, tmp.length()-1);
	            }
	            if (tmp.endsWith("LCK")) { //only check lcks
	                if (myLock.equalsIgnoreCase(tmp)) return true;
	            }
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Collects the uploadable files of one scan job, sorted by name ignoring case. Because the
	 * comparator defines equality, two names differing only in case are kept once. TIF and PDF
	 * files are always taken, and DAT and XST files unless ignored; other extensions, including
	 * TIFF, are left out.
	 */
	private SortedSet<DSWatchedResource> inspectDCScanDir( final DSWatchedResource dcdir )
	{
		SortedSet<DSWatchedResource> candidateFiles = new TreeSet<DSWatchedResource>(new Comparator<DSWatchedResource>() {
			@Override
			public int compare( DSWatchedResource first, DSWatchedResource second ) {
				return first.getName().compareToIgnoreCase(second.getName());
			}
		});

		DSWatchedResource[] allFiles = dcdir.listFiles();

		if (allFiles == null)
			return candidateFiles;

		for (int i=0; i<allFiles.length; i++)
		{
			String 	thisFileNameUC = allFiles[i].getName().toUpperCase();
			boolean	uploadDAT      = !m_ignoredExtensionsUC.contains("DAT");
			boolean uploadXST      = !m_ignoredExtensionsUC.contains("XST");
			if(thisFileNameUC.endsWith(".TIF") ||
			   thisFileNameUC.endsWith(".PDF") ||
			  (thisFileNameUC.endsWith(".DAT") && uploadDAT) ||
			  (thisFileNameUC.endsWith(".XST") && uploadXST)    )
			{
				if (mLogger.isDebugEnabled()) mLogger.debug("File by DC to upload to DS " + allFiles[i].getName());
				candidateFiles.add(allFiles[i]);
			}
			else
			{
				if (mLogger.isDebugEnabled()) mLogger.debug("File not going to DS " + allFiles[i].getName());
			}
		}
		return candidateFiles;
	}
	
	
	/**
	 * Invalid entries are dropped with a warning. makeResource returns null only for blank paths,
	 * so nonexistent folders are still returned.
	 */
	private List<DSWatchedResource> makeResources(final Collection<String> paths)
	{
		if(mLogger.isTraceEnabled() && (paths != null) && !paths.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append("makeResources(");
			for (String path : paths) {
				sb.append(path + " ");
			}
			sb.append(")");
			mLogger.trace(sb.toString());
		}
		List<DSWatchedResource>al = new ArrayList<DSWatchedResource>();
		for (String path: paths) {
			DSWatchedResource wr=makeResource(path, m_domainName, m_domainUser, m_password, mLogger);
			if(wr != null) {
				al.add(wr);
			} else {
				mLogger.warn(path + " is invalid, ignored.");
			}
		}
		return al;
	}
	
	/**
	 * Generic method to handle local drive as well as SMB path
	 * @param path      The path
	 * @param smbDomain Domain (SMB only)
	 * @param smbName   Username (SMB only)
	 * @param smbPwd    Password (SMB only)
	 * @param logger    The logger
	 * @return the resource, or null for an empty path
	 */
	public static DSWatchedResource makeResource(final String path, final String smbDomain, final String smbName, final String smbPwd, final Logger logger) 
	{
		if(logger.isTraceEnabled()) {
			logger.trace("makeResource(" + path + ")");
		}
		DSWatchedResource ret = null;
		if(path != null && path.trim().length() > 0) {
			// A path starting with two backslashes is opened as an SMB share with the given
			// credentials, and anything else as a local path. A missing target is only logged, so
			// callers still receive a resource.
			if( path.startsWith("\\\\") )
			{
				ret = new SmbResource(smbDomain, smbName, smbPwd, path);
				if(!ret.exists()) {
					if(logger.isInfoEnabled()) logger.info("SMB path " + path + " does not exist or not accessible");
				}
			} else {
				ret = new DiskResource(path);
				if(!ret.exists()) {
					logger.info("Local disk path " + path + " does not exist");
				}
			}
			return ret;
		}
		return null;
	}
	
	/**
	 * Creates a local directory if needed and returns the path unchanged, or null for a blank
	 * path. It uses DiskResource for every non-blank path, so SMB temp paths are not handled
	 * specially.
	 */
	public static String checkTemp(final String path, final Logger logger) {
		if(logger.isTraceEnabled()) {
			logger.trace("check temp directory existing (" + path + ")");
		}
		DSWatchedResource ret = null;
		if(path != null && path.trim().length() > 0) {
			ret = new DiskResource(path);
			if(!ret.exists()) {
				if(logger.isTraceEnabled())logger.trace("make the temp directory at (" + path + ")");
				ret.mkdirs();
			}
			return path;
		}
		return null;
	}
	

	/**
	 * Returns FtpWatcherUtil's delegate for the owner domain and user; watch treats a null result
	 * as a signal to use m_dss.
	 */
	private DSSession getDelegate() {
		return FtpWatcherUtil.getDelegate(m_dss, m_dsDomain, m_dsUserName);
	}
	
	/**
	 * Rebuilds m_coll from scratch. A handle is kept only if it resolves, its original class is
	 * Collection and canWriteLinked is true. Each kept collection also sets the session's space,
	 * so with several collections the last one kept wins. Failures are logged per handle and never
	 * abort the pass.
	 */
	private void getUseableContainers (final DSSession sess, final Set<String> collNames)
	{
		m_coll = new HashSet<DSObject> ();
		if(mLogger.isTraceEnabled()) mLogger.trace("getUseableContainers(" + sess + "," + collNames + ")");
		for (String destCollStr : collNames) {
			try {
				DSObject aCollObj = sess.getObject(new DSHandle(destCollStr));
				String typeName = aCollObj.getDSClass().getOriginalClassName();
				if(typeName.equals("Collection")) {
					if(aCollObj.canWriteLinked()) {
						m_coll.add(aCollObj);
						sess.setSpace(aCollObj.getSpace());
						if(aCollObj.getSpace() != null && mLogger.isInfoEnabled()) mLogger.info("Set this session's Space to " + aCollObj.getSpace() );
					} else {
						mLogger.warn("Valid destination " + aCollObj.getHandle().toString() + " but " + sess.getLoginPrincipalHandle().toString() + " has no Writer privilege");
					}
				} else {
					mLogger.warn("Valid object but we need Collection object, not " + destCollStr);
				}
			} catch (DSAuthorizationException e) {
				mLogger.warn("No Reader privilege to destination " + destCollStr);
			} catch (Exception e) {
				mLogger.warn("Invalid destination " + destCollStr);
			}
		}
		return;
	}
	
	private void closeConnectionToDocuShare (final DSSession dssession)
	{
		if(dssession == null) { 
			return;
		}
		if(mLogger.isTraceEnabled()) {
			mLogger.trace("closeConnectionToDocuShare(" + dssession + ")");
		}
		try 
		{
			if (!dssession.isClosed())
			{
				dssession.close();
			}
		}
		catch (DSException e)
		{
			// Close errors are printed to standard error rather than to the logger.
			e.printStackTrace();
		}			
	}
	
	/**
	 * Splits on commas without trimming and collects into a HashSet, so order is lost and
	 * duplicates merge. Example: a,b,a gives a and b, while a, b gives a and b with a leading
	 * space. Null or empty input gives an empty set.
	 */
	private Set<String> parseCSV (String csValues) {
		if(mLogger.isTraceEnabled()) mLogger.trace("ResourceWatcher parseCSV(" + csValues + ")");
		Set<String> rtn = new HashSet<String>();
		if( csValues == null || csValues.length() == 0 )
		{
			return rtn;
		}
				
		while( csValues.indexOf( "," ) >= 0 )
		{
			String dir = csValues.substring( 0, csValues.indexOf( "," ) );
			csValues = csValues.substring( csValues.indexOf( "," )+1, csValues.length() );
			rtn.add( dir );
		}

		// add the last token
		if( csValues.length() > 0 )
		{
			rtn.add( csValues );
		}
		
		return rtn;
	}
	
	// read the xst file of the resource
	// remove any leading and trailing whitespace
	// @param resource
	// @return xst content, or null if there is no xst file
	protected String getXstContent( DSWatchedResource resource )
	{
		// Only the first .XST in listing order is read, and its text is trimmed.
		DSWatchedResource[] files = resource.listFiles();
		if( files == null )
		{
			return null;
		}
		
		for( int i=0; i < files.length; i++ )
		{
			if( files[i].getName().toUpperCase().endsWith( ".XST" ) )
			{
				if (mLogger.isDebugEnabled()) mLogger.debug("XST file's path=" + files[i].getPath());
				return new SimpleXst( files[i] ).getXstData().trim();
			}
		}
		return null;
	}
	

	// @param resource
	// @return xst metadata Map, or null if there is no xst file
	protected Map<String, String> getXstMetadata( DSWatchedResource resource )
	{
		// Selects the file the same way as getXstContent, but parses the stream into key-value
		// metadata.
		DSWatchedResource[] files = resource.listFiles();
		if( files == null )
		{
			return null;
		}
		
		for( int i=0; i < files.length; i++ )
		{
			if( files[i].getName().toUpperCase().endsWith( ".XST" ) )
			{
				if (mLogger.isDebugEnabled()) mLogger.debug("XST file's path=" + files[i].getPath());
				SimpleXst xst = new SimpleXst(files[i].getInputStream(), mLogger);
				return xst.getXstMetadata();
			}
		}
		return null;
	}
	
	
	/**
	 * how ResourceWatcher instance knows what files to ignore.
	 * @param uploadXST
	 * @param uploadDAT
	 */
	public void setDCentrePrefs (final boolean uploadXST, final boolean uploadDAT)
	{
		// Ignored extensions are only ever added, so passing true later does not remove an earlier
		// XST or DAT exclusion.
		if(mLogger.isTraceEnabled()) mLogger.trace(getClass().getName() + " setDCentrePrefs(" + uploadXST + "," + uploadDAT + ")");
		Set<String> toIgnore = new HashSet<String>();
		if(!uploadXST)
		{
			toIgnore.add( "XST" );
		}
		if(!uploadDAT)
		{
			toIgnore.add( "DAT" );
		}
		addIgnoredExtensions( toIgnore );
		return;
	}
	
	/**
	 * Timer entry point. Exceptions are caught so that one failing pass does not end the Timer
	 * thread and cancel every later pass.
	 */
	@Override
	public void run()
	{
		if(mLogger.isTraceEnabled()) mLogger.trace(getClass().getName() + " run()");
		try
		{
			watch();
		}
		catch (Exception e)
		{
			mLogger.error("ResourecWatcher exited", e);
		}
	}
	
	/**
	 * sess must be non-null when trace logging is on, since its hashCode is logged before the
	 * field is set.
	 */
	public void setSession(DSSession sess) {
		if(mLogger.isTraceEnabled()) mLogger.trace(getClass().getName() + " setSession(DSSession)");
		if(mLogger.isTraceEnabled()) mLogger.trace(getClass().getName() + " setSession(DSSession@" + sess.hashCode() +")");
		m_dss = sess;
	}
	
	/**
	 * Needed for reconnection: without all three values, watch never probes the session and
	 * getSession cannot build a new one.
	 */
	public void setSessionDetail (String dsHost, String dsRmiPort, String dsPassword) {
		if(mLogger.isTraceEnabled()) mLogger.trace(getClass().getName() + " setSessionDetail(String, String, String)");
		m_dsHost = dsHost;
		m_rmiPort = dsRmiPort;
		m_dsPassword = dsPassword;
	}
	
	/**
	 * when subclass knows what files to ignore.
	 * @param ext
	 */
	public void addIgnoredExtensions (final Set<String> ext)
	{
		// Normalises each entry to the text after its last dot, upper-cased, so tif, .TIF and
		// scan.tif all become TIF.
		for( String anExt : ext )
		{
			String valueToAdd = null;
			if( anExt.indexOf( "." ) < 0 )
			{
				valueToAdd = anExt;
			}
			// if there is a dot, get the extension string (without dot)
			else
			{
				int lastDot = anExt.lastIndexOf( "." );
				valueToAdd = anExt.substring( lastDot+1 );
			}
			m_ignoredExtensionsUC.add(valueToAdd.toUpperCase());
		}
	}
	
	/**
	 * Shared metafile.
	 * @param path file path.
	 */
	public void setMetaFile(String path)
	{
		setMetaFile (path, null);
	}
	
	/**
	 * Shared metafile.
	 * @param path file path.
	 * @param log logger to use from now on, if not null.
	 */
	public void setMetaFile(final String path, final Logger log)
	{
		// The logger is replaced before the path check, so a blank path still updates it.
		if(log != null) {
			mLogger = log;
		}
		if(path == null || path.length() <= 0) {
			return;
		}
		if (mLogger.isTraceEnabled()) mLogger.trace("setMetaFile(" + path + ")");
		// The meta file may be local or SMB; it is read immediately and again on every watch pass.
		csvMetaFile = makeResource(path, m_domainName, m_domainUser, m_password, mLogger);
		loadMetaFile();
	}
	
	/**
	 * Rows are indexed by their META path column, and a later row with the same value replaces an
	 * earlier one. An incomplete file clears the index, but m_csvMetaData keeps the incomplete
	 * data, which uploadFileToDocuShare then skips through its own column and row checks.
	 */
	protected void loadMetaFile() {
 		if( csvMetaFile == null) {
 			return;
 		}
 			m_csvMetaData = new DSCsvMetadata(csvMetaFile);
 			if((m_csvMetaData.getColumnCount() <= 0) || (m_csvMetaData.getDataRowCount() <= 0)) {
 				csvHeader = null;
 				csvObjects = null;
 				mLogger.warn("Problem with incomplete meta file, ignore meta file.");
 				return;
 			}
 			// index the data rows by their "META path" column
 			csvHeader = m_csvMetaData.getHeaders();
 			csvObjects = new HashMap<String, List<String>>();
 			for (int i = 0; i < m_csvMetaData.getDataRowCount(); i++) {
 				List<String> tmp = m_csvMetaData.getDataRow(i);
 				csvObjects.put(tmp.get(csvHeader.indexOf("META path")), tmp);
 			}
	}
	
	/**
	 * Blank input is ignored, so a passcode that has been set cannot be cleared through this
	 * method.
	 */
	public void setDefaultPassCode(final String pc) {
		if(pc == null || pc.length() == 0) {
			return;
		}
		if(mLogger.isTraceEnabled()) mLogger.trace("setDefaultPassCode(***)");
		m_defaultpasscode = pc;
	}
	
	public void setCsvHdrMap(Map<String, String>csvHeaderMaps){
		m_cvsHdrMap = csvHeaderMaps;
	}
	
	/**
	 * Splits the part of the file's parent path below base into folder names, accepting both
	 * separators. Example: base C:\in and parent C:\in\a\b give [a, b]. Returns null when base is
	 * not a folder, src is not a file, or the parent equals base.
	 */
	private static List<String> getFolderStructure(final DSWatchedResource base, final DSWatchedResource src) {
		if (base.isDirectory() && !base.isFile() && src.isFile() && !src.isDirectory()) {
			if (src.getParentFile().getPath().length() >= base.getPath().length()) {
				List<String> dirNames = new LinkedList<String>();
			    StringBuilder sb = new StringBuilder(src.getParentFile().getPath().substring(base.getPath().length()));
			    if (sb.length() > 0) {
			    	if (sb.charAt(sb.length() - 1) == '\\') {
			    		sb.setLength(sb.length() - 1);
			        } else if (sb.charAt(sb.length() - 1) == '/') {
			        	sb.setLength(sb.length() - 1);
			        }
	
			        while (sb.length() > 0) {
			            // skip the delimiter
			            if (sb.charAt(0) == '\\') sb.deleteCharAt(0);
			            else if (sb.charAt(0) == '/') sb.deleteCharAt(0);
	
			            // test if only one slash begins the remainder
			            int backSlash = sb.indexOf("\\");
			            int fwSlash = sb.indexOf("/");
	
			            // remainder is the last folder name
			            if (backSlash < 0 && fwSlash < 0) {
			            	dirNames.add(sb.toString());
			                sb.setLength(0);
			                continue;
			            }
	
			            // A forward slash is preferred whenever one exists, and the cut leaves the
			            // slash for the next round to skip.
			            int theSlash = fwSlash >= 0 ? fwSlash : backSlash;
			            dirNames.add(sb.substring(0,theSlash));
			            sb.delete(0, theSlash);
			        }
			        return dirNames;
			    }
			}
		}		
		return null;
	}
	
	/**
	 * Performs the same split as getFolderStructure, but on src's own path and without file or
	 * folder checks; it is used to name collections for folders.
	 */
	private static List<String> getEmptyFolderStructure(final DSWatchedResource base, final DSWatchedResource src) {
		if (src.getPath().length() >= base.getPath().length()) {
				List<String> dirNames = new LinkedList<String>();
			    StringBuilder sb = new StringBuilder(src.getPath().substring(base.getPath().length()));
			    if (sb.length() > 0) {
			    	if (sb.charAt(sb.length() - 1) == '\\') {
			    		sb.setLength(sb.length() - 1);
			        } else if (sb.charAt(sb.length() - 1) == '/') {
			        	sb.setLength(sb.length() - 1);
			        }
	
			        while (sb.length() > 0) {
			            // skip the delimiter
			            if (sb.charAt(0) == '\\') sb.deleteCharAt(0);
			            else if (sb.charAt(0) == '/') sb.deleteCharAt(0);
	
			            // test if only one slash begins the remainder
			            int backSlash = sb.indexOf("\\");
			            int fwSlash = sb.indexOf("/");
	
			            // remainder is the last folder name
			            if (backSlash < 0 && fwSlash < 0) {
			            	dirNames.add(sb.toString());
			                sb.setLength(0);
			                continue;
			            }
	
			            int theSlash = fwSlash >= 0 ? fwSlash : backSlash;
			            dirNames.add(sb.substring(0,theSlash));
			            sb.delete(0, theSlash);
			        }
			        return dirNames;
			    }
		}		
		return null;
	}
	
	/**
	 * Splits the whole absolute parent path of src into names, after checking that it starts with
	 * base's absolute path. Example: \\srv\share\a yields a single-backslash marker followed by
	 * srv, share and a, while C:\in\a yields C:, in and a.
	 */
	private static List<String> getAbsoluteFolderStructure(final DSWatchedResource base, final DSWatchedResource src, Logger logger) {
		// this method is used to get all of folder structure
		if (logger.isTraceEnabled()) {
			logger.trace("base.getPath " + base.getAbsolutePath());
			logger.trace("src.getPath "+ src.getAbsolutePath());
		}
		if (base.isDirectory() && !base.isFile() && src.isFile() && !src.isDirectory()) {
			if (src.getParentFile().getAbsolutePath().length() >= base.getAbsolutePath().length()) {
				List<String> dirNames = new LinkedList<String>();
				String parentPath = src.getParentFile().getAbsolutePath().substring(0,base.getAbsolutePath().length());
				String basePath = base.getAbsolutePath();
				if (logger.isTraceEnabled()) {
					logger.trace("parentPath " + parentPath);
					logger.trace("basePath " + basePath);
				}
				boolean firstTime = true, isBaseContainSrc = false;
				if (parentPath.equals(basePath)) {
				    StringBuilder sb = new StringBuilder(src.getParentFile().getAbsolutePath());
				    if (logger.isTraceEnabled()) logger.trace("sb "+sb);
				    if (sb.length() > 0) {
				    	if (sb.charAt(sb.length() - 1) == '\\') {
				    		sb.setLength(sb.length() - 1);
				        } else if (sb.charAt(sb.length() - 1) == '/') {
				        	sb.setLength(sb.length() - 1);
				        }
		
				        while (sb.length() > 0) {
				        	if (sb.toString().startsWith("\\\\"))
				        	{
				        		dirNames.add("\\");
				        		sb.delete(0, 2);
				        		
				        	}
				            // skip the delimiter
				        	else if (sb.charAt(0) == '\\') sb.deleteCharAt(0);
				            else if (sb.charAt(0) == '/')
				            {
				            	if(firstTime) {
				            		dirNames.add("");
				            		firstTime = false;
				            	}
				            	sb.deleteCharAt(0);
				            }
		
				            // test if only one slash begins the remainder
				            int backSlash = sb.indexOf("\\");
				            int fwSlash = sb.indexOf("/");
		
				            // remainder is the last folder name
				            if (backSlash < 0 && fwSlash < 0) {
				            	dirNames.add(sb.toString());
				                sb.setLength(0);
				                continue;
				            }
		
				            int theSlash = fwSlash >= 0 ? fwSlash : backSlash;
				            dirNames.add(sb.substring(0,theSlash));
				            sb.delete(0, theSlash);
				        }
				        return dirNames;
				    }
				}
			}
		}		
		return null;
	}
	
	/**
	 * Builds a new session from host, port and owner credentials. Any failure, including a
	 * non-numeric port, is logged and yields null.
	 */
	public DSSession getSession(){
		DSSession ret = null;
		try {
			DSServer dsserver = DSFactory.createServer(m_dsHost, Integer.parseInt(m_rmiPort));
			ret = dsserver.createSession(m_dsDomain, m_dsUserName, m_dsPassword);	
			return ret;
		} catch (DSException e) {
			mLogger.error("DocuShare error: getSession()", e);
		} catch (Exception e) {
			mLogger.error("Java error: getSession()", e);
		}
		return ret;	
	}
	
}
