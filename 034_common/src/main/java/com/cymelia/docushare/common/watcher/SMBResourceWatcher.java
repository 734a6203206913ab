/*
 * Watches directories for XST job files and uploads the scanned files each job names as DocuShare
 * documents. watchResource searches a watched directory recursively for XST files, takes a per-job
 * lock directory, calls upload, and always releases the lock afterwards. upload reads the XST's
 * raw text and metadata, then uploads either every eligible file of the enclosing .xsm directory
 * or the one sibling file that shares the XST's base name, through glyphUpload or commit, and
 * moves what was uploaded to backup. The session field is set by watchResource and read by the
 * upload steps, so those steps depend on watchResource having run first.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.DSWatchedResource;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SMBResourceWatcher extends ResourceWatcher {
	/**
	 * Set at the start of each watchResource call, either to the caller's session or to m_dss, and
	 * used by commit and glyphUpload for that pass.
	 */
	private DSSession session = null;
	
	/**
	 * Prefix passed to getDocumentName. When it is non-empty it replaces the file's own base name
	 * in every uploaded title.
	 */
	private final String titleroot;
	private final boolean userReadScans;
	private final boolean enableTimestamp;
	private final boolean addXSTAsInstProp;
	private final boolean enableGlyphScan;
	private final NumberFormat nf = NumberFormat.getInstance();
		
	public SMBResourceWatcher(String domainName, String domainUser, String password,
			String inputWatchedDirectories, String uploadCollectionHandles, String dsTempDirectory,
			String dsDomain, String dsUserName,
			String titleroot, boolean userreadscans, boolean enTimestamp, boolean addXST,
			boolean enGlyph) {
		super(domainName, domainUser, password, inputWatchedDirectories, null,
				uploadCollectionHandles, dsTempDirectory, dsDomain, dsUserName, enGlyph);
		this.titleroot = titleroot;
		nf.setMinimumIntegerDigits(3);
		nf.setGroupingUsed(false);
		userReadScans = userreadscans;
		enableTimestamp = enTimestamp;
		addXSTAsInstProp = addXST;
		enableGlyphScan = enGlyph;
	}

	
    /**
     * Set the default pass code for uploaded documents.
     **/
    @Override
    public void setDefaultPassCode(String pc) {
    	// A null code is ignored, so the previously set default pass code stays in effect.
    	if (pc == null) return;
    	
		if (mLogger.isTraceEnabled()) {
	        mLogger.trace("setDefaultPassCode(" + pc + ")");
		}
		
		m_defaultpasscode = pc;
	}

	protected boolean isXsmContent(DSWatchedResource xstfile)
	{
		// An XST counts as XSM content when its parent directory name ends in ".xsm", ignoring
		// case. A trailing slash or backslash is stripped first, so "JOB.XSM/" also matches.
		String parent = xstfile.getParentFile().getName();
		if (parent.endsWith("\\")
				|| parent.endsWith("/"))
			parent = parent.substring(0, parent.length()-1);
		if (parent.toLowerCase().endsWith(".xsm"))
			return true;

		return false;
	}
	
	protected boolean isTiff(DSWatchedResource file)
	{
		if (! file.isFile())
			return false;
		
		String lowercasestr = file.getName().toLowerCase();
		if (! (lowercasestr.endsWith(".tif") || lowercasestr.endsWith("tiff")))
			return false;

		return true;
	}
	
	protected boolean isXDW(DSWatchedResource file)
	{
		if(!file.isFile()) {
			return false;
		}
		String lowercasestr = file.getName().toLowerCase();
		if(!(lowercasestr.endsWith(".xdw") || lowercasestr.endsWith(".xbd"))) {
			return false;
		}

		return true;
	}
	
	protected boolean isJpeg(DSWatchedResource file)
	{
		if (! file.isFile())
			return false;
		
		String lowercasestr = file.getName().toLowerCase();
		if (! (lowercasestr.endsWith(".jpg") || lowercasestr.endsWith("jpeg")))
			return false;

		return true;
	}
	
	/**
	 * Jpeg and XDW files are always uploaded through commit, even when glyph scanning is enabled;
	 * in upload only tiff and pdf files take the glyph path.
	 */
	protected boolean isNoGlyphScanSupport(DSWatchedResource file) {
		return isJpeg(file) || isXDW(file);
	}
	
	protected boolean isPdf(DSWatchedResource file)
	{
		if (! file.isFile())
			return false;
		
		String lowercasestr = file.getName().toLowerCase();
		if (! (lowercasestr.endsWith(".pdf")))
			return false;
		
		return true;
	}
	
	protected boolean isDat(DSWatchedResource file)
	{
		if (! file.isFile())
			return false;
		
		String lowercasestr = file.getName().toLowerCase();
		if (! (lowercasestr.endsWith(".dat")))
			return false;
		
		return true;
	}
	
	protected boolean isXst(DSWatchedResource file)
	{
		if (! file.isFile())
			return false;
		
		String lowercasestr = file.getName().toLowerCase();
		if (! (lowercasestr.endsWith(".xst")))
			return false;
		
		return true;
	}
	
	/**
	 * Uploads one file, then grants read access to registered users if configured, sets a
	 * non-empty title, and applies the XST metadata and client data. Nothing after the upload runs
	 * when it returns no handle, and false is returned.
	 */
	private boolean commit(DSWatchedResource file, Map<String,String> xstMetadata, String xstData, String documentTitle, boolean addPgNum)
	{
		// Every later step depends on a handle. If getObject throws, doc stays null and the title
		// step then fails inside its own catch, so the metadata steps still run.
		DSHandle docHandle = uploadFileToDocuShare(session, file, null);
		if (docHandle != null) {
			DSDocument doc = null;
			try {
                doc = (DSDocument)session.getObject(docHandle);
				if (userReadScans) {
					doc.modifyAclEntries(new DSAclEntry[] { new DSAclEntry(DSGroup.registered_users_handle, 100) }, null, true, true);
				}
            } catch (Exception e) {
                mLogger.error("Exception when adding read permission for 'All Users Except Guest' group to " + docHandle, e);
	        }
			try {
				// An empty title leaves the name given at upload time unchanged.
				if (documentTitle.length() != 0) {
					doc.set("title", documentTitle);
					doc.save();
				}
			} catch (Exception e) {
				mLogger.error("Exception setting document's title to " + documentTitle, e);				
			}
			if (xstMetadata != null)
				com.cymelia.docushare.common.watcher.FtpWatcherUtil.applyXstMetadata(session, docHandle, xstMetadata, addPgNum);
			if (xstData != null) {
				// The XST's raw text is stored on the document only when this option is enabled;
				// the parsed metadata above is applied either way.
				if (addXSTAsInstProp)
					com.cymelia.docushare.common.watcher.FtpWatcherUtil.setClientData(session, docHandle, xstData);
			}
		}
		return docHandle != null;
	}

    @Override
    protected String getDocumentName(String root, DSWatchedResource fn, String timeStamp) {
        String fileName = fn.getName();
        String fileNameLC = fileName.toLowerCase();
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(3);
        nf.setGroupingUsed(false);
        boolean enTimeStamp = enableTimestamp;
        String title = "";
        boolean enPageNum = false;
        int pageNum = 0;
        String pageStr = "";

        // Handles a tiff whose name contains "0000", read as one page of a multi-page scan. The
        // title is built from the parent directory name plus a three-digit page number taken from
        // the last eight characters of the file's base name.
        if ((fileNameLC.endsWith(".tif") || fileNameLC.endsWith(".tiff"))
	         && fileNameLC.contains("0000")) {
            enPageNum = true;
             // name the page after the parent directory, up to its first dot
             String parDirName = fn.getParentFile().getName();
			 int pdIdx = parDirName.indexOf(".");
			 if(pdIdx < 0) {
				 pdIdx = parDirName.length();
			 }
			 fileName = parDirName.substring(0,pdIdx);
             // Example: "doc00000003.tif" in directory "scan.xsm" becomes "doc00000003". The last
             // eight characters are "00000003", which parses to 3 and formats as "003". With no
             // root and no timestamp the title is "scan-PG003". The extension is not kept, because
             // the base name "scan" has no dot.
             String pageNumStr1 = fileNameLC.replaceAll("\\.tif{1,2}","");
             int sIdx1 = pageNumStr1.length() - 8;
             if (sIdx1 < 0) sIdx1 = 0;
             String pageNumStr = pageNumStr1.substring(sIdx1);
             try {
                pageNum = Integer.parseInt(pageNumStr);
                pageStr = nf.format(pageNum);
             } catch (Exception em) {
                // If those eight characters are not a number, for example "_0000abc" from
                // "img_0000abc.tif", the raw last three characters ("abc") are used as the page
                // string instead.
                int sIdx2 = pageNumStr1.length() - 3;
                if (sIdx2 < 0) sIdx2 = 0;
                pageStr = pageNumStr1.substring(sIdx2);
             }
        }

        String postfix = "";
		// With a root, the file's base name is discarded and only its extension is kept. For
		// example, root "Report" and "a.pdf" give "Report.pdf", or "Report-<timestamp>.pdf" when
		// timestamps are enabled.
		if (root != null && root.length() > 0)
		{
		    // find the postfix (.tif, .xdw,...) of the fileName and add it back to the document after add the root
            int idx = fileName.lastIndexOf(".");
            if (idx >= 0)
                    postfix = fileName.substring(idx);
		    title = root;
        } else {
            // find the last dot
            int idx = fileName.lastIndexOf(".");
            // Without a root, the name is split at its last dot, so "scan.v2.tif" gives the base
            // "scan.v2" and the postfix ".tif". A name with no dot is used whole, with no postfix.
            if (idx >= 0) {
                postfix = fileName.substring(idx);
                title = fileName.substring(0,idx);
            } else {
				 title = fileName;
            }
       }
       // Order of suffixes: timestamp first, then page, then extension, as in
       // "scan-<timestamp>-PG003" for a page file.
       if (enTimeStamp) title += "-" + timeStamp;
       if(enPageNum) title += "-"+"PG" + pageStr;
        title += postfix;
        return title;
    }

    /**
     * Appends the extension to the "title" metadata value unless that value already ends with it,
     * ignoring case. For example, "Invoice" becomes "Invoice.tif", while "scan.TIF" is left as it
     * is. Only an existing "title" key is changed; none is added.
     */
    private void addExtensionToTitle(Map<String,String> xstMetaMap, String extension) {
      for(String key: xstMetaMap.keySet()) {
		if(key.equals("title")) {
		  if (!xstMetaMap.get(key).toString().toLowerCase().endsWith(extension.toLowerCase())) {
		    xstMetaMap.put(key,xstMetaMap.get(key).toString()+extension);
		  }
		}
	  }
   }
	/**
	 * upload file and its associated content if present
	 * @param xstfile
	 */
	protected void upload(DSWatchedResource xstfile)
	{
	
		// Two separate readers are used: getXstContent returns the whole XST text, and
		// getXstMetadata returns the parsed key/value map.
		String xstData = getXstContent(xstfile);
		Map<String,String> xstMetadata = getXstMetadata(xstfile);
		// Copy the metadata, normalizing the case of the passcode key
		Map<String,String> xstMetaMap= new HashMap<String,String>();
       // Only the passcode key is rewritten to the spelling in FtpWatcherUtil.passcodeProperty;
       // every other key is copied as it is. The glyph paths receive this copy, while commit
       // receives the original xstMetadata.
       for (String key : xstMetadata.keySet()) {
            if(mLogger.isDebugEnabled())
            	mLogger.debug("xstMetadata Map key="+ key +" val="+xstMetadata.get(key));
            // normalize the passcode key
            if(key.equalsIgnoreCase(FtpWatcherUtil.passcodeProperty)) {
				  xstMetaMap.put(FtpWatcherUtil.passcodeProperty,xstMetadata.get(key));
				  continue;
		   }
		   xstMetaMap.put(key,xstMetadata.get(key));
		}
		// One timestamp is computed per XST, so every file uploaded for the same job gets the same
		// timestamp in its title.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		   Date d = new Date();
		   String timeStamp = sdf.format(d);
	   
		if (isXsmContent(xstfile))
		{
			// file was scanned to XSM
			// upload the scanned files of the XSM directory
			DSWatchedResource[] scannedFiles = listXsmContents(xstfile.getParentFile());
			boolean uploadFailed = false;
			// The glyph path never sets uploadFailed, so the XSM directory is always archived
			// after it.
			if(GlyphScanUtil.isEnabled() && enableGlyphScan) {
				mLogger.info("SMBResourceWather.java multi-file upload, before call glyphUpload");
				glyphUpload(scannedFiles,session,xstMetaMap);
				mLogger.info("SMBResourceWather.java multi-file upload, end call glyphUpload");
			} else {
				// A failed commit does not stop the loop; the remaining files are still uploaded,
				// but the directory is then left in place.
				for (int i=0; i<scannedFiles.length; i++)
					if (!commit(scannedFiles[i], xstMetadata, xstData, getDocumentName(titleroot, scannedFiles[i], timeStamp), scannedFiles.length > 1))
						uploadFailed = true;
			}
            // archive the scannedFiles to backup dir and delete source folder, unless an upload failed
            if (!uploadFailed) backupThenDelete( xstfile.getParentFile(), null, false);
		}
        else
		{
			// file was scanned to individual files
			// upload the xdw, jpeg, tiff or pdf file associated to this xst as individual document
			
			// get all files in the same directory of this one
			DSWatchedResource[] fList = xstfile.getParentFile().listFiles();
			
			// get a file by searching that has the same name but different extension.
			String lookforName = xstfile.getName().substring(0, xstfile.getName().lastIndexOf("."));
			
			// upload the first matching file, then move it and the xst to the backup folder
			for( int i=0; i<fList.length; i++){
				int dotIdx = fList[i].getName().lastIndexOf(".");
				String fListName = dotIdx >= 0 ? fList[i].getName().substring(0, dotIdx) : fList[i].getName();
				// Only the first tiff, pdf, jpeg or XDW file with the same base name is handled;
				// the break at the end of this block stops the search after it.
				if((isTiff(fList[i]) || isPdf(fList[i]) || isNoGlyphScanSupport(fList[i])) && fListName.equals(lookforName)) {
					if(GlyphScanUtil.isEnabled() && enableGlyphScan && (isTiff(fList[i]) || isPdf(fList[i])))  {
						DSWatchedResource[] scannedFiles = {fList[i]};
						mLogger.info("SMBResourceWather.java single-file upload, before call glyphUpload");
						String extension = null;
						if(isTiff(fList[i])) {
							extension = ".tif";
						} else if(isPdf(fList[i])) {
							extension = ".pdf";
						}
					  	// where we add the extension corresponding to scanned type
					  	// since not a XSM
						addExtensionToTitle(xstMetaMap,extension);
						glyphUpload(scannedFiles, session, xstMetaMap);
						mLogger.info("SMBResourceWather.java single-file upload, end call glyphUpload");
					} else {
						mLogger.info("SMBResourceWather.java single-file upload, call commit() - no glyphscan support");
						// a file whose upload failed stays with its xst for the next pass
						if (!commit(fList[i], xstMetadata, xstData, getDocumentName(titleroot, fList[i], timeStamp), false))
							break;
					}
					// create backup for the file and delete original
					backupThenDelete(fList[i], null, false);
					// create backup for the xst and delete original
					backupThenDelete(xstfile, null, false);
					break;
				}
			}
		}
	}

	/**
	 * Treats a lock as held only while its lock directory contains a LOCKINFO.DAT modified within
	 * the last hour. A stale lock, a lock directory without that file, or a lock that is a plain
	 * file is deleted, and the job is reported as unlocked.
	 */
	boolean isLocked(DSWatchedResource xstfile)
	{
		DSWatchedResource lock = getLock(xstfile);
		DSWatchedResource lockf = null;
		if (lock.exists())
		{
			if (lock.isDirectory())
			{
				lockf = makeResource(lock.getPath() + "LOCKINFO.DAT", m_domainName, m_domainUser, m_password, mLogger);
				if (lockf.exists())
				{
					// Example: an info file modified 61 minutes ago is older than the cutoff, so
					// it and its directory are removed and the job can be locked again.
					if (lockf.lastModified() <  System.currentTimeMillis() - 60 * 60 * 1000) // 1 hour
					{
						// old doc expired
						lockf.delete();
						lock.delete();
						if (mLogger.isTraceEnabled())
							mLogger.trace("Lock for " + lock.getPath() + " was deleted due to age");
						return false;
					}
					else
					{
						return true;
					}
				}
				else
				{
					// lock directory with no lockinfo.dat - remove directory
					lock.delete();
					if (mLogger.isTraceEnabled())
						mLogger.trace("Lock directory " + lock.getPath() + " was deleted because LOCKINTO.DAT was not found");
					return false;
				}
			}
			else
			{
				lock.delete(); // remove file since this should be a dir but it isn't
				if (mLogger.isTraceEnabled())
					mLogger.trace("Lock dir was found, but not a directory, deleting " + lock.getPath());
				return false;
			}
		}
		else
			return false;
	}

	/**
	 * Derives the lock path by dropping the last four characters (".xst") of the XST name, adding
	 * ".LCK", and placing it beside the job. For XSM content that is the directory containing the
	 * .xsm folder, so "in/scan.xsm/JOB1.xst" locks "in/JOB1.LCK".
	 */
	protected DSWatchedResource getLock(DSWatchedResource xstfile)
	{
		String xstname = xstfile.getName();
		String base;
		if (isXsmContent(xstfile))
			base = xstfile.getParentFile().getParentFile().getPath();
		else
			base = xstfile.getParentFile().getPath();
		return makeResource(base + xstname.substring(0, xstname.length() - 4) + ".LCK", m_domainName, m_domainUser, m_password, mLogger);
	}

	/**
	 * Returns false without touching anything if the lock already exists. Otherwise it creates the
	 * lock directory, then LOCKINFO.DAT with a marker line, and returns true. Any IOException
	 * along the way gives false.
	 */
	boolean lock(DSWatchedResource xstfile)
	{
		BufferedWriter os = null;
		DSWatchedResource lock = null;
		try
		{
			lock = getLock(xstfile);
			if (lock.exists())
			{
			    if(mLogger.isDebugEnabled())
				    mLogger.debug("Lock exists.");
				return false;
			}
			lock.mkdirs();
			DSWatchedResource lockf = makeResource(lock.getPath() + "LOCKINFO.DAT", m_domainName, m_domainUser, m_password, mLogger);
			lockf.createNewFile();
			
			os = new BufferedWriter(new PrintWriter(lockf.getOutputStream()));
			os.write( "lock by Docushare" );
			os.close();
			os = null;
			if (mLogger.isDebugEnabled())
			    mLogger.debug("Locking " + lockf.getPath());
			return true;
		}
		catch (IOException ioe)
		{
			return false;
		}
		finally
		{
			// Only reached with a non-null writer when writing failed, because a successful close
			// sets os to null first.
			if (os!= null)
			{
				try {
					os.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}

	}
	
	/**
	 * Removes LOCKINFO.DAT and then the lock directory. If the info file is missing, only a
	 * warning is logged and the directory is left in place.
	 */
	void unlock(DSWatchedResource xstfile)
	{
		DSWatchedResource lock = getLock(xstfile);
        DSWatchedResource lockf = makeResource(lock.getPath() + "LOCKINFO.DAT", m_domainName, m_domainUser, m_password, mLogger);
		if (lockf.exists())
		{
			if (! lockf.delete())
			{
				mLogger.warn("Unable to remove lock file: " + lockf.getPath());
			}
            // now remove the directory itself
            if (! lock.delete())
            {
                mLogger.warn("Unable to remove lock directory: " + lock.getPath());
            }
			if(mLogger.isDebugEnabled())
				mLogger.debug("Unlocked - " + xstfile.getPath());
		}
		else
		{
			// the lock info file is missing
			mLogger.warn("When unlocking - LockInfo.dat not found in " + lock.getPath());
		}
	}
	
	/**
	 * Collects every XST under dir, searching subdirectories depth first, including XSTs inside
	 * .xsm directories.
	 */
	List<DSWatchedResource> FindXSTs(DSWatchedResource dir)
	{
		List<DSWatchedResource> l = new ArrayList<DSWatchedResource>();
		FindXSTs(dir, l);
		if (mLogger.isDebugEnabled())
		    mLogger.debug("After searching " + dir.getPath() + " we have " + l.size() + " files to consider.");
		return l;
	}
	
	/**
	 * A directory that cannot be listed or is empty adds nothing. Names are matched on ".xst"
	 * ignoring case.
	 */
	void FindXSTs(DSWatchedResource dir, List<DSWatchedResource> fileList)
	{
		DSWatchedResource[] list = dir.listFiles();
		if ((list == null) || (list.length==0))
		    return;
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug( "Searching For XST in:"+dir.getPath() );
			mLogger.debug("     Number of Files to be Tested:"+list.length );			
		}
		
		for (int i=0; i < list.length; i++)
		{
			if (list[i].isDirectory())
			{
				FindXSTs(list[i], fileList);
			}
			else if (list[i].getName().toLowerCase().endsWith(".xst"))
			{
				fileList.add(list[i]);
				if (mLogger.isDebugEnabled()) 
					mLogger.debug("     XST File Found:"+list[i].getPath() );				
			}
		}
	}
	
	/**
	 * Lists the files in an XSM directory (a directory whose name ends in ".xsm)
	 * keeping tiff and jpeg files, and DAT and XST files unless their
	 * extensions are ignored.
	 *
	 * @param xsmDir The xsm directory
	 * @return The array of files, sorted by name
	 */
	protected DSWatchedResource[] listXsmContents(DSWatchedResource xsmDir)
	{
		// sort the candidates by name, ignoring case
		SortedSet<DSWatchedResource> candidateFiles = new TreeSet<DSWatchedResource>(
			new Comparator<DSWatchedResource>()
            {
                @Override
                public int compare(DSWatchedResource smb0, DSWatchedResource smb1)
			    { return smb0.getName().compareToIgnoreCase(smb1.getName()); }
            }	);
		
		// list all files 
		DSWatchedResource[] allFiles = xsmDir.listFiles();
		if (allFiles != null)
		{
			boolean uploadDAT;
			boolean uploadXST;
			for (int i=0; i < allFiles.length; i++)
			{
				//Check if Metadata should be uploaded to DS
				uploadDAT = !m_ignoredExtensionsUC.contains("DAT");
				uploadXST = !m_ignoredExtensionsUC.contains("XST");
				
				// Pdf and XDW files are not included in an XSM upload.
				if (isTiff(allFiles[i]) || isJpeg(allFiles[i]) ||
						(isDat(allFiles[i]) && uploadDAT) ||
						(isXst(allFiles[i]) && uploadXST))
				{
					if (mLogger.isDebugEnabled()) mLogger.debug("File by DC to upload to DS "+allFiles[i].getName());
					candidateFiles.add(allFiles[i]);
				}
				else
				{
					if (mLogger.isDebugEnabled()) mLogger.debug("File not going to DS "+allFiles[i].getName());
				}
			}
		}
		return candidateFiles.toArray( new DSWatchedResource[0] );
	}
	

		
	protected void watchResource(DSWatchedResource watchedDir, DSWatchedResource[] archiveDirs, DSSession dssOwner) {
		// A null owner falls back to m_dss. This assignment must come before any upload, because
		// commit and glyphUpload read the field.
		session = (dssOwner == null) ? m_dss : dssOwner;
		
		if (archiveDirs != null && archiveDirs.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < archiveDirs.length - 1; i++) {
				sb.append(archiveDirs[i] + ",");
			}
			sb.append(archiveDirs[archiveDirs.length - 1]);
			
			if (mLogger.isTraceEnabled()) {
				mLogger.trace("watchResource(" + watchedDir + ",[" + sb.toString() + "]," + session + ")");
			}
			
		}
		
		// Only a plain file is rejected. A path that does not exist passes this test and simply
		// yields no XSTs.
		if (watchedDir.isFile() && !watchedDir.isDirectory()) {
			mLogger.warn(watchedDir + " is a file and not suitable. Please specify a directory");
			return;
		}
		List<DSWatchedResource> xsts = FindXSTs(watchedDir);
		if (xsts == null || xsts.size() == 0) // no xst files to process
		{
		    if (mLogger.isTraceEnabled())
		        mLogger.trace("No XST Found");
			return;
		}
		
		// The lock is checked and then taken as two separate steps; an XST whose lock cannot be
		// taken is skipped.
		for (DSWatchedResource xstfile : xsts)
		{	
			if (isLocked(xstfile)) 
			{
				if (mLogger.isDebugEnabled())
				    mLogger.debug(xstfile.getName() + " is locked... Skipped");
				continue;
			}
			
			if (!lock(xstfile))
			{
				if (mLogger.isDebugEnabled())
				    mLogger.debug(xstfile.getName() + " could not be locked... Skipped");
				continue;
			}
			
			// Only RuntimeExceptions are caught, so one failed job is logged and the loop moves
			// on. The finally block releases the lock even when upload throws.
			try {
				upload(xstfile);
			} catch (RuntimeException e) {
				mLogger.error("Exception when uploading " + xstfile.getPath(), e);
			} finally {
				unlock(xstfile);
			}
		}		
	}
	@Override
	protected String getXstContent(DSWatchedResource xstfile) {
		if (mLogger.isDebugEnabled())
            mLogger.debug("XST file's path="+xstfile.getPath());
		SimpleXst xst = new SimpleXst(xstfile);
		// The text is trimmed of surrounding whitespace before it is stored as client data.
		return xst.getXstData().trim();	
	}


	@Override
	protected Map<String, String> getXstMetadata(DSWatchedResource xstfile) {
        if (mLogger.isDebugEnabled())
        	mLogger.debug("XST file's path="+xstfile.getPath());
        // Metadata is parsed from a fresh input stream, separately from the text read in
        // getXstContent.
        SimpleXst xst = new SimpleXst(xstfile.getInputStream(),mLogger);
        return xst.getXstMetadata();
	}

}
