package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSWatchedResource;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class FileHiearachy {

	public final static int FILTER_DIR_ONLY    =1;
	public final static int FILTER_FILE_ONLY   =2;
	public final static int FILTER_DIR_AND_FILE=3;

	public static void main(String[] args) {
		String testSrcStr =  "\\\\fileserver.example\\testsmb\\hierarchy1";
		String testDestStr = "\\\\fileserver.example\\testsmb\\hierarchy2";
		String testDest2Str= "\\\\fileserver.example\\testsmb\\hierarchy2b";
		String TESTS = "b";

		if(TESTS.indexOf("a")>=0){
			String[] all = FileHiearachy.getAll(testSrcStr, FileHiearachy.FILTER_DIR_AND_FILE,null);
			System.out.println("main() FILTER_DIR_AND_FILE all.length = "+all.length);
			all = FileHiearachy.getAll(testSrcStr, FileHiearachy.FILTER_DIR_ONLY,null);
			System.out.println("main() FILTER_DIR_ONLY     all.length = "+all.length);
			all = FileHiearachy.getAll(testSrcStr, FileHiearachy.FILTER_FILE_ONLY,null);
			System.out.println("main() FILTER_FILE_ONLY    all.length = "+all.length);
			debugStringArray(all);

			for(int i = 0; i<all.length; i++){
				int lastSrcSlash = all[i].lastIndexOf('\\');
				String longer = all[i].substring(0,lastSrcSlash);

				String shorter = testSrcStr;
				// The tail is the source's parent folder relative to the source base, so each file
				// lands in the same relative folder under the destination.
				String tail  = longer.substring(shorter.length(),longer.length());

				String destFolderStr = testDestStr+tail;
				move(testSrcStr,all[i],destFolderStr,false);
			}
		}else if(TESTS.indexOf("b")>=0){
			DSWatchedResource srcBaseWR = makeResource(null,testSrcStr,null,null,null);

			Set<DSWatchedResource> exceptScanSet = FileHiearachy.getNotScan(srcBaseWR, FileHiearachy.FILTER_FILE_ONLY,null);
			if(exceptScanSet==null){
				System.out.println("main()->getNotScan() is null");
			}else{
				System.out.println("main()->getNotScan() size="+exceptScanSet.size()+"\n"+exceptScanSet);
			}

			
			DSWatchedResource[] destFolders = new DSWatchedResource[2];
			destFolders[0] = makeResource(null,testDestStr,null,null,null);
			destFolders[1] = makeResource(null,testDest2Str,null,null,null);
			for(DSWatchedResource wr : exceptScanSet) {
				move(srcBaseWR, wr,destFolders, true,null);
			}
		}

		System.out.println("THE END");
	}

	private static void debugStringArray(String[] stuff){
		if(stuff==null)
			return;
		for(int i=0; i<stuff.length;i++ ){
			System.out.println("main()->debugStringArray() "+stuff[i]+"\t\t"+i);
		}
		System.out.println("\n");
	}


	/** 
	 *  getAll()
	 * @param srcResource  the one and only top/root dir
	 * @param option FILTER_DIR_ONLY FILTER_FILE_ONLY  FILTER_DIR_AND_FILE
	 * @return the sorted paths found
	 */
	private static String[] getAll(String srcResource, int option,Logger logger){
		List<String> listOfFileStr = new LinkedList<String>();
		DSWatchedResource srcWR = makeResource(null,srcResource,null,null,null);
		// A root that is missing or unwritable makes getAllBySet return null and the loop then
		// fails.
		Set<DSWatchedResource> setOfWR = getAllBySet(srcWR,option,logger);
		for(DSWatchedResource aWR : setOfWR){
			listOfFileStr.add(aWR.getPath());
		}
		// Paths are sorted as plain strings, so the order follows character codes rather than
		// folder depth.
		Collections.sort(listOfFileStr);
		return listOfFileStr.toArray(new String[0]);
	}

	/** 
	 *  getAll()
	 * @param srcResource  the one and only top/root dir
	 * @param option FILTER_DIR_ONLY FILTER_FILE_ONLY  FILTER_DIR_AND_FILE
	 * @return the sorted paths found
	 */
	public static String[] getAll(String srcResource, int option,Logger logger, String smbDomain, String smbName,String smbPwd){
		List<String> listOfFileStr = new LinkedList<String>();
		DSWatchedResource srcWR = makeResource(null,srcResource,smbDomain,smbName,smbPwd);
		Set<DSWatchedResource> setOfWR = getAllBySet(srcWR,option,logger);
		if(setOfWR == null)
			return new String[0];
		for(DSWatchedResource aWR : setOfWR){
			listOfFileStr.add(aWR.getPath());
		}
		Collections.sort(listOfFileStr);
		return listOfFileStr.toArray(new String[0]);	
	}


	/**
	 * getAllBySet
	 * If a source file/dir DO NOT EXIST (whether root or children), NOT collecting any info
	 * @param wr  a WatchedResource for src Resource
	 * @param option FILTER_DIR_ONLY FILTER_FILE_ONLY  FILTER_DIR_AND_FILE
	 * @return  null if wr is null, does not exist or cannot be written
	 */
	private static Set<DSWatchedResource> getAllBySet(DSWatchedResource wr, int option,Logger logger){

		// A missing, unwritable or null root yields null rather than an empty set, so callers must
		// check for null.
		if(wr==null){
			return null;
		}else if(!wr.exists() ){
			 return null;
		}else if(!wr.canWrite()){
			return null;
		}
		Set<DSWatchedResource> setOfWR = new HashSet<DSWatchedResource>();

		// An entry reporting both file and directory, or neither, matches neither branch and is
		// left out, as are its children.
		if(wr.isFile() && ! wr.isDirectory()){
			//original DSWatchedResource is a file
			if(option==FILTER_DIR_AND_FILE || option==FILTER_FILE_ONLY){
				setOfWR.add(wr);
			}
		}else if(wr.isDirectory() && ! wr.isFile()){
			//original DSWatchedResource is a folder
			if(option==FILTER_DIR_AND_FILE || option==FILTER_DIR_ONLY){
				setOfWR.add(wr);
			}
			setOfWR = getChildren(setOfWR, wr, option,logger);
		}
		return setOfWR;
	}



	/**
	 * getChildren()
	 * Recursively collects the children of lookInWR that match the option.
	 * @param putInSet  the set to add to
	 * @param lookInWR  the folder to look in
	 * @param option FILTER_DIR_ONLY FILTER_FILE_ONLY  FILTER_DIR_AND_FILE
	 * @return putInSet with the matching children added
	 */
	private static Set<DSWatchedResource> getChildren(Set<DSWatchedResource> putInSet, DSWatchedResource lookInWR,int option,Logger logger){
		// A folder that cannot be listed adds nothing and stops recursion down that branch without
		// failing the whole walk.
		DSWatchedResource[] children = lookInWR.listFiles();
		if(children==null){
			//do nothing since getChildren() lookInWR.listFiles() returns null
			if(logger.isTraceEnabled()){
				logger.trace("Do nothing since getChildren() lookInWR.listFiles() returns null, lookInWR="+lookInWR.getPath());
			}
			return putInSet;
		}
		for(int i=0;i<children.length;i++){
			if(logger.isDebugEnabled()){
				logger.debug("getChildren() Under "+lookInWR.getPath()+"\t i="+i+" "+children[i].getPath());
			}
			DSWatchedResource thisOne = children[i];
			if(thisOne.isFile() && ! thisOne.isDirectory()){
				//this WatchedResource is a file
				if(option==FILTER_FILE_ONLY || option==FILTER_DIR_AND_FILE ){
					putInSet.add(thisOne);
				}
			}else if(thisOne.isDirectory() && ! thisOne.isFile()){
				//this WatchedResource is a dir
				if(option==FILTER_DIR_ONLY || option==FILTER_DIR_AND_FILE  ){
					putInSet.add(thisOne);
				}
				// Recursion goes into every subfolder whatever the option, so FILTER_FILE_ONLY
				// still finds files at any depth.
				putInSet = getChildren(putInSet, thisOne, option,logger);
			}
		}
		return putInSet;
	}




	/** copy()
	 * Copy srcWR into the destWR location.
	 *
	 * @param destWR the target to where srcWR is copied.
	 * destWR could be a SmbResource or a DiskResource
	 * @return  the result of destWR.addResource(srcWR).    */
	private static boolean copy(DSWatchedResource srcWR, DSWatchedResource destWR) {
		return destWR.addResource(srcWR);
	}

	/**
	 * delete()
	 * Delete the source file and, if asked, prune the emptied parent folders above it.
	 * @param srcBaseDir   the one and only top/root source folder; pruning never removes it
	 * @param srcWR        source file to be deleted.
	 * @param pruneUpwards Y, up to upper but excluding srcBaseDir; N, just this single srcWR
	 * @param logger
	 */
	public static void delete(DSWatchedResource srcBaseDir, DSWatchedResource srcWR,boolean pruneUpwards, Logger logger){
		DSWatchedResource tmp;
		DSWatchedResource container = srcWR.getParentFile();

		if(logger.isDebugEnabled()){
			logger.debug("delete() identified container of source file "+container.getPath());
		}
		if(logger.isDebugEnabled()){
			logger.debug("delete() going to delete source file "+srcWR.getPath());
		}

		srcWR.delete();
		// Pruning stops at once when the deleted file sat directly in srcBaseDir, so the base
		// folder itself is never removed.
		if(pruneUpwards == false ||  srcBaseDir.getPath().equals(container.getPath())){
			//container is the same as srcBaseDir so we'd better NOT prune it.
			return;
		}

		if(container.listFiles()!=null && logger.isDebugEnabled()){
			logger.debug("delete()->pruneUpwards Number of siblings (file or folder) to the deleted source file (no pruning if >= 1) = "+container.listFiles().length );
		}
		
		// pruneUpwards == true means go delete parent folder also
		// so when we walk up and come to the srcBaseDir, we must stop.
		for(;; ){

			// A container that cannot be listed is treated as empty and is pruned; only a listing
			// with at least one entry stops the walk.
			if(container.listFiles()!=null){
				if(container.listFiles()==null || container.listFiles().length>0){
					//container has siblings. We don't prune / remove things upper from it
					return;
				}
			}

			// The parent is read before the delete so the walk can still move up after the
			// container is gone.
			tmp = container.getParentFile();
			if(logger.isDebugEnabled()) logger.debug("delete()->pruneUpwards Going to prune "+container.getPath() );
			container.delete();
			container = tmp;

			// Paths are compared as strings, so srcBaseDir and the walked parents must produce the
			// same path text for the walk to stop at the base.
			if(srcBaseDir.getPath().equals(tmp.getPath())){
				if(logger.isTraceEnabled()) logger.trace("delete()->pruneUpwards Stop pruning because we have reached the source base folder" );
				return;
			}
		}
	}





	/** move()
	 * Move one, and only one, file to a destination folder.
	 * Builds the resources from the given paths and moves src under the dest folder.
	 *
	 * @param srcBase   path of the top/root source folder.
	 * @param src       path of the source file to be moved. Could be in the base folder or in a child.
	 * @param dest      path of the destination folder.
	 * @param doBackup  Y, copy to dest before deleting the source
	 */
	private static void move(String srcBase, String src, String dest, boolean doBackup){
		DSWatchedResource srcWR = makeResource(null, src, null, null, null);
		DSWatchedResource srcBaseWR = makeResource(null, srcBase, null, null, null);
		DSWatchedResource destWR = makeResource(null, dest, null, null, null);

		DSWatchedResource[] destWRs = new DSWatchedResource[1];
		destWRs[0] = destWR;

		move(srcBaseWR,srcWR,destWRs, doBackup,null);
	}

	/** move()
	 * Copy the source file into each destination (keeping its path relative to srcBaseWR)
	 * and then delete it from the source, pruning emptied folders up to srcBaseWR.
	 *
	 * @param srcBaseWR  the top/root source folder.
	 * @param srcWR      the source file, somewhere under srcBaseWR.
	 *
	 *  @param destWRs   Could be a list of SmbResource or DiskResource  or any DSWatchedResource implementation
	 *  
	 *  @param doBackup   true, copy to the destinations before deleting the source. false, the source is only deleted.
	 */
	static void move(DSWatchedResource srcBaseWR, DSWatchedResource srcWR,List<DSWatchedResource> destWRs,boolean doBackup, Logger logger) {
		move(srcBaseWR,srcWR,destWRs.toArray(new DSWatchedResource[0]),doBackup,logger);
	}
	
	/** move()
	 * Copy the source file into each destination (keeping its path relative to srcBaseWR)
	 * and then delete it from the source, pruning emptied folders up to srcBaseWR.
	 *
	 * @param srcBaseWR  the top/root source folder.
	 * @param srcWR      the source file, somewhere under srcBaseWR.
	 *
	 *  @param destWRs   Could be SmbResource or DiskResource  or any DSWatchedResource implementation
	 *  if destWRs is null, no backup is made.
	 *  
	 *  @param doBackup   true, copy to the destinations before deleting the source. false, the source is only deleted.
	 */
	static void move(DSWatchedResource srcBaseWR, DSWatchedResource srcWR,DSWatchedResource[] destWRs, boolean doBackup, Logger logger){
		//THIS IS TO MOVE A SINGLE SOURCE FILE (WHETHER ONLY ONE LEVEL BELOW OR MORE LEVELS BELOW SRC BASE DIR)

		
		if (!srcWR.exists()) {
			logger.warn(srcWR.getName() + " - source file does not exist, cannot copy");
			return;
		}

		if(srcWR.isDirectory() && ! srcWR.isFile()){
			logger.warn(srcWR.getName()+ " - source is a folder, cannot copy");
			return;
		}

		if(srcWR.isFile() && ! srcWR.isDirectory() ){
			
			// One single source file whether only one level below srcBaseDir or many levels
			if (!srcBaseWR.exists()) {
				logger.warn(srcBaseWR.getName()+ " does not exist, invalid base dir.");
				return;
			}
			
			if (srcBaseWR.isFile() || ! srcBaseWR.isDirectory() ){
				logger.warn(srcBaseWR.getName()+ " is a file, not suitable. Should be a folder.");
				return;
			}

			if(logger.isInfoEnabled()) logger.info("move() Source file and source base folder OK: ["+srcBaseWR.getPath()+"] ["+srcWR.getPath()+"]" );

			//NOTE, maybe we have many targets, even if only this ONE single source file!!
			if( doBackup
				&& destWRs!=null
				&& srcWR.getPath().startsWith(srcBaseWR.getPath())) {
				//the source lies under srcBaseDir; recreate its relative folder under each destination
				int basePathLength = srcBaseWR.getPath().length();
				int srcParentLength = srcWR.getParentFile().getPath().length();
				boolean hasDelta = srcParentLength > basePathLength;
				String deltaStr = srcWR.getPath().substring(basePathLength,srcParentLength);
				// The source is kept when any copy does not succeed, so a destination that
				// cannot be created or written never leaves the file without a copy.
				boolean allCopied = true;
	
				for (int k=0; k<destWRs.length; k++){
					DSWatchedResource aNewDestWR = destWRs[k].getRelativeDir(deltaStr);
					// A destination whose relative folder neither exists nor can be created gets
					// no copy; the loop goes on to the next destination.
					if(aNewDestWR.exists() || aNewDestWR.mkdirs()) {
						if(logger.isTraceEnabled()) logger.trace(srcWR.getName()+ " move part 1 is copy, to "+aNewDestWR.getPath());
						if(!copy(srcWR,aNewDestWR)){
							allCopied = false;
						}
					}else{
						allCopied = false;
					}
				}
				if(!allCopied){
					logger.warn(srcWR.getName()+ " - copy to a destination failed, source file kept");
					return;
				}
			}
			
			if(logger.isTraceEnabled()) logger.trace(srcWR.getName()+ " move part 2 is delete source");
			// Deletion always runs with pruning on, so folders emptied by the move are removed up
			// to, but not including, srcBaseWR.
			delete(srcBaseWR,srcWR, true, logger);
			
			if(logger.isTraceEnabled())	logger.trace(srcWR.getName()+ " move OK\n");
		}
	}
	
	
	
	private static DSWatchedResource makeResource(Logger logger,String path, String smbDomain,String smbName, String smbPwd){
		DSWatchedResource ret = null;
		// A path starting with two backslashes is treated as an SMB share; any missing credential
		// part makes the fixed placeholder credentials be used instead.
		if(path.startsWith("\\\\")){
			if(smbDomain==null || smbName==null || smbPwd==null){
				ret = new SmbResource("<domain>","<user>","<password>",path);
			}else{
				ret = new SmbResource(smbDomain,smbName,smbPwd,path);	
			}
			if(!ret.exists() && logger != null && logger.isInfoEnabled()){
				logger.info("SMB path "+path+" does not exist or not accessible");
			}
		}else if(path==null || path.trim().length()<=0){
			return null;
		}else{
			ret = new DiskResource(path);
			if(!ret.exists() && logger != null && logger.isInfoEnabled()){
				logger.info("Local disk path "+path+" does not exist");
			}
		}
		return ret;
	}	
	
	
	// FOR IN/OUT INFAC USE
	public static Set<DSWatchedResource> getNotScan(DSWatchedResource wr, int option, Logger logger){
		DSWatchedResource[] firstLevelWRs = wr.listFiles();
		// An unlistable folder returns null, unlike an empty folder, which returns an empty set.
		if(firstLevelWRs==null){
			return null;
		}
		Set<DSWatchedResource> excludeScanDir = new HashSet<DSWatchedResource>();
	
		for(int j = 0; j<firstLevelWRs.length; j++){
			String name = firstLevelWRs[j].getName();

			if(logger.isTraceEnabled()){
				logger.trace("getNotScan() \t j="+j+" \t"+name+" before checking");
			}
			
			//skip first-level entries whose name contains .XSM or .LCK
			if(name.toUpperCase().indexOf(".XSM")>=0 || name.toUpperCase().indexOf(".LCK")>=0){
				continue;
			}

			// Entries that do not exist or cannot be written return null and add nothing.
			Set<DSWatchedResource> partial = getAllBySet(firstLevelWRs[j],option,logger);

			if(partial!=null){
				if(logger.isTraceEnabled()) logger.trace("getNotScan()->getAllBySet("+firstLevelWRs[j]+") partial size = "+partial.size());
				excludeScanDir.addAll(partial);
			}
		}
		return excludeScanDir; 
	}
	
	/**
	 * Check if the out-infac ready folder need scan.
	 * 
	 * Looks at the first level entries only: returns true if any entry name
	 * contains ".XSM", ".LCK" or ".XST", or if the folder cannot be listed.
	 * 
	 * @param wr
	 * @param option not used
	 * @param logger
	 * @return true if a scan is needed
	 */
	public static boolean isScan(DSWatchedResource wr, int option, Logger logger){
		DSWatchedResource[] firstLevelWRs = wr.listFiles();
		boolean result = false;
		// A folder that cannot be listed counts as needing a scan.
		if(firstLevelWRs==null){
			return true;
		}
	
		for(int j = 0; j<firstLevelWRs.length; j++){
			String name = firstLevelWRs[j].getName();
			if(logger.isTraceEnabled()){
				logger.trace("isScan() \t j="+j+" \t"+name+" before checking");
			}
			
			
			// The match is on the name in upper case, so ".xsm" or ".Lck" count too; the first
			// match ends the loop.
			if(name.toUpperCase().indexOf(".XSM")>=0 || name.toUpperCase().indexOf(".LCK")>=0 || name.toUpperCase().indexOf(".XST")>=0){ //need scan for in job
				result = true;
				break;
			}

		}
		
		return result; 
	}
}
