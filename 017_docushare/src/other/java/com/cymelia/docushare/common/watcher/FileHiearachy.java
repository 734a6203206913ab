/*
 * Walks a folder tree of watched resources, on local disk or an SMB share, to list its files and
 * folders through a filter, and moves single files out of that tree. getAll and getNotScan gather
 * resources through getAllBySet, which recurses with getChildren into one shared set; getAll turns
 * that set into sorted path strings. move checks the source file and its base folder, can copy the
 * file into each destination under the same relative subfolder, then calls delete, which removes
 * the file and prunes folders left empty up to the base folder. isScan reports whether a folder's
 * first level holds entries named with .XSM, .LCK or .XST.
 */
package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.common.DSWatchedResource;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;


public class FileHiearachy {

    /**
     * Filter values are compared by equality in the walkers, and FILTER_DIR_AND_FILE matches both
     * kinds. Any other value adds nothing to the result, though folders are still descended.
     */
    public static final int FILTER_DIR_ONLY = 1;
    public static final int FILTER_FILE_ONLY = 2;
    public static final int FILTER_DIR_AND_FILE = 3;

    public static void main( String[] args) {
        String testSrcStr = "\\\\fileserver.example\\testsmb\\hierarchy1";
        String testDestStr = "\\\\fileserver.example\\testsmb\\hierarchy2";
        String testDest2Str = "\\\\fileserver.example\\testsmb\\hierarchy2b";

        // Selects the test branch. A value containing "a" runs the path-string test; otherwise a
        // value containing "b" runs the resource-set test.
        String TESTS = "b";

        if (TESTS.indexOf("a") >= 0) {


          String[] all = FileHiearachy.getAll( testSrcStr, FILTER_DIR_AND_FILE, null);
          System.out.println("main() FILTER_DIR_AND_FILE all.length = " + all.length);
          all = FileHiearachy.getAll( testSrcStr, FILTER_DIR_ONLY, null);
          System.out.println("main() FILTER_DIR_ONLY     all.length = " + all.length);
          all = FileHiearachy.getAll( testSrcStr, FILTER_FILE_ONLY, null);
          System.out.println("main() FILTER_FILE_ONLY    all.length = " + all.length);
          debugStringArray( all);

          for( int i = 0; i < all.length; i++) {
            // The tail is the file's parent folder relative to the source base. For example,
            // hierarchy1\x\f.txt gives longer hierarchy1\x and tail \x, so the destination becomes
            // hierarchy2\x.
            int lastSrcSlash = all[i].lastIndexOf('\\');
            String longer = all[i].substring(0, lastSrcSlash);
            String shorter = testSrcStr;
            String tail = longer.substring(shorter.length(), longer.length());
            String destFolderStr = testDestStr + tail;
            move( testSrcStr, all[i], destFolderStr, false);
          }
        }
        else if (TESTS.indexOf("b") >= 0) {
          DSWatchedResource srcBaseWR = makeResource( null, testSrcStr, null, null, null);
          // Collects the files under first-level entries whose names lack .XSM and .LCK. Each one
          // is then moved into both destination folders with backup on.
          Set exceptScanSet = getNotScan( srcBaseWR, FILTER_FILE_ONLY, null);
          if ( exceptScanSet == null) {
            System.out.println("main()->getNotScan() is null");
          }
          else {
            System.out.println("main()->getNotScan() size=" + exceptScanSet.size() +
                                     "\n" + exceptScanSet);
          }

          DSWatchedResource[] destFolders = new DSWatchedResource[2];
          destFolders[0] = makeResource( null, testDestStr, null, null, null);
          destFolders[1] = makeResource( null, testDest2Str, null, null, null);

          Iterator iter = exceptScanSet.iterator();
          while ( iter.hasNext()) {
            DSWatchedResource wr = (DSWatchedResource) iter.next();
            move( srcBaseWR, wr, destFolders, true, null);
          }
        }

        System.out.println("THE END");
    }


    private static void debugStringArray( String [] stuff) {
      if ( stuff == null) {
        return;
      }

      for( int i = 0; i < stuff.length; i++) {
        System.out.println("main()->debugStringArray() " + stuff[i] + "\t\t" + i);
      }

      System.out.println("\n");
    }


    /**
     * Same as the public overload but builds the root with no credentials and returns sorted paths
     * of the matching resources.
     */
    private static String[] getAll( String srcResource, int option, DSLogger logger) {
        Set setOfFile = new HashSet();
        List listOfFileStr = new LinkedList();
        String[] ret;

        DSWatchedResource srcWR = makeResource( null, srcResource, null, null, null);
        Set setOfWR = getAllBySet( srcWR, option, logger);

        Iterator iterFile = setOfWR.iterator();
        while ( iterFile.hasNext()) {
          DSWatchedResource aWR = (DSWatchedResource) iterFile.next();
          listOfFileStr.add( aWR.getPath());
        }

        // String ordering is lexicographic by char value, so parents sort before their children,
        // e.g. \a before \a\b.
        Collections.sort( listOfFileStr);
        ret = (String[]) ((String[]) listOfFileStr.toArray( new String[0]));
        return ret;
    }

    /**
     * Lists matching paths under srcResource, using the given SMB credentials for share paths.
     * Returns an empty array when the root is missing, null or not writable, since getAllBySet
     * then yields null.
     */
    public static String[] getAll( String srcResource, int option, DSLogger logger, String smbDomain, String smbName, String smbPwd) {
        Set setOfFile = new HashSet();
        List listOfFileStr = new LinkedList();
        String[] ret;

        DSWatchedResource srcWR = makeResource( null, srcResource, smbDomain, smbName, smbPwd);

        Set setOfWR = getAllBySet( srcWR, option, logger);
        if ( setOfWR == null) {
          return new String[0];
        }

        Iterator iterFile = setOfWR.iterator();
        while ( iterFile.hasNext()) {
          DSWatchedResource aWR = (DSWatchedResource) iterFile.next();
          listOfFileStr.add( aWR.getPath());
        }

        Collections.sort( listOfFileStr);
        ret = (String[]) ((String[]) listOfFileStr.toArray( new String[0]));

        return ret;
    }

    private static Set getAllBySet( DSWatchedResource wr, int option, DSLogger logger) {
      // A root that is missing or not writable yields null rather than an empty set, and callers
      // test for that.
      if (wr == null || !wr.exists() || !wr.canWrite()) {
        return null;
      }

      Set setOfWR = new HashSet();

      // Each resource is tested on both flags. One that reports both file and folder, or neither,
      // falls into no branch and contributes nothing.
      if ( wr.isFile() && !wr.isDirectory()) {
        if (option == FILTER_DIR_AND_FILE || option == FILTER_FILE_ONLY) {
          setOfWR.add(wr);
        }
      }
      else if ( wr.isDirectory() && !wr.isFile()) {
          if (option == FILTER_DIR_AND_FILE || option == FILTER_DIR_ONLY) {
            setOfWR.add(wr);
          }
          // getChildren fills and returns the same set, so the root entry added above is kept.
          setOfWR = getChildren( setOfWR, wr, option, logger);
      }

      return setOfWR;
    }

    /**
     * Depth-first walk that adds matching children to putInSet and descends into every subfolder
     * whatever the filter, returning the same set. A folder whose listing is null is logged and
     * skipped.
     */
    private static Set getChildren( Set putInSet, DSWatchedResource lookInWR, int option, DSLogger logger) {
      DSWatchedResource[] children = lookInWR.listFiles();
      if (children == null) {
        ResourceWatcher.log(logger, "trace", "Do nothing since getChildren() lookInWR.listFiles() returns null, lookInWR=" + lookInWR.getPath());
        return putInSet;
      }

      for(int i = 0; i < children.length; i++) {
        ResourceWatcher.log(logger, "debug", "getChildren() Under " + lookInWR.getPath() + "\t i=" + i + " " + children[i].getPath());
        DSWatchedResource thisOne = children[i];
        if (thisOne.isFile() && !thisOne.isDirectory()) {
          if (option == FILTER_FILE_ONLY || option == FILTER_DIR_AND_FILE) {
            putInSet.add( thisOne);
          }
        }
        else if ( thisOne.isDirectory() && !thisOne.isFile()) {
          if (option == FILTER_DIR_ONLY || option == FILTER_DIR_AND_FILE) {
            putInSet.add( thisOne);
          }

          // Recursion depth equals the folder depth below the starting resource.
          putInSet = getChildren( putInSet, thisOne, option, logger);
        }
      }

      return putInSet;
    }

    private static boolean copy( DSWatchedResource srcWR, DSWatchedResource destWR) {
        // Success is whatever addResource reports; move treats false as a failed copy and keeps
        // the source.
        return destWR.addResource( srcWR);
    }

    public static void delete( DSWatchedResource srcBaseDir,
                               DSWatchedResource srcWR,
                               boolean pruneUpwards,
                               DSLogger logger) {
      // The parent is captured here and becomes the first candidate for pruning after the file is
      // gone.
      DSWatchedResource container = srcWR.getParentFile();
      ResourceWatcher.log(logger, "debug", "delete() identified container of source file " + container.getPath());

      ResourceWatcher.log(logger, "debug", "delete() going to delete source file " + srcWR.getPath());
      srcWR.delete();

      DSWatchedResource tmp;

      if (pruneUpwards ) {
        // A file directly inside the base folder prunes nothing, so the base folder itself is
        // never removed.
        if (srcBaseDir.getPath().equals(container.getPath())) {
          return;
        }
        if (container.listFiles() != null) {
          ResourceWatcher.log(logger, "debug", "delete()->pruneUpwards Number of siblings (file or folder) to the deleted source file (no pruning if >= 1) = " + container.listFiles().length);
        }
        // Remove now-empty parent folders, stopping at the first non-empty one or at the base folder
        while (container.listFiles() == null || container.listFiles().length == 0) {
          // The parent is read before the empty folder is deleted. Example: base /a, deleted
          // /a/b/c/f: c is empty and removed, then b if empty, after which the parent /a equals
          // the base and the loop stops.
          tmp = container.getParentFile();
          ResourceWatcher.log(logger, "debug", "delete()->pruneUpwards Going to prune " + container.getPath());
          container.delete();

          container = tmp;
          // Compares path strings, so the base must be written the same way as the paths derived
          // from the source.
          if (srcBaseDir.getPath().equals(tmp.getPath())) {
            ResourceWatcher.log(logger, "trace", "delete()->pruneUpwards Stop pruning because we have reached the source base folder");
            break;
          }
        }
      }
    }

    /**
     * String-path wrapper that builds resources with no credentials and a single destination, with
     * no logger.
     */
    private static void move( String srcBase,
                              String src,
                              String dest,
                              boolean doBackup) {
      final DSWatchedResource srcWR = FileHiearachy.makeResource( null, src, null, null, null);
      final DSWatchedResource srcBaseWR = FileHiearachy.makeResource( null, srcBase, null, null, null);
      final DSWatchedResource destWR = FileHiearachy.makeResource( null, dest, null, null, null);

      final DSWatchedResource[] destWRs = new DSWatchedResource[1];
      destWRs[0] = destWR;
      final DSLogger logger = null;

      move( srcBaseWR, srcWR, destWRs, doBackup, logger);
    }

    /**
     * Copies the file into every destination under the same relative folder, then deletes the
     * source and prunes empty folders. The delete runs whenever the checks pass, unless a backup
     * copy to some destination fails.
     */
    static void move( DSWatchedResource srcBaseWR,
                      DSWatchedResource srcWR,
                      DSWatchedResource[] destWRs,
                      boolean doBackup,
                      DSLogger logger) {

      // Each guard below logs and returns without touching anything, so an invalid source or base
      // never leads to a delete.
      if (!srcWR.exists()) {
        ResourceWatcher.log(logger, "warn", srcWR.getName() + " - source file does not exist, cannot copy");
        return;
      }

      if ( srcWR.isDirectory() && !srcWR.isFile()) {
        ResourceWatcher.log(logger, "warn", srcWR.getName() + " - source is a folder, cannot copy");
        return;
      }

      if ( !srcWR.isFile() || srcWR.isDirectory()) {
        return;
      }

      if (!srcBaseWR.exists()) {
        ResourceWatcher.log(logger, "warn", srcBaseWR.getName() + " does not exist, invalid base dir.");
        return;
      }

      // The base must be a folder because delete compares parent paths against it while pruning.
      if (srcBaseWR.isFile() || !srcBaseWR.isDirectory()) {
        ResourceWatcher.log(logger, "warn", srcBaseWR.getName() + " is a file, not suitable. Should be a folder.");
        return;
      }

      ResourceWatcher.log(logger, "info", "move() Source file and source base folder OK: [" + srcBaseWR.getPath() + "] [" + srcWR.getPath() + "]");

      if ( doBackup && destWRs != null) {
        // Example: base \\s\h1 (length 6), source \\s\h1\x\y\f.txt with parent \\s\h1\x\y gives
        // deltaStr \x\y; a file directly in the base gives an empty deltaStr.
        if (srcWR.getPath().startsWith(srcBaseWR.getPath())) {
          final int basePathLength = srcBaseWR.getPath().length();
          final int srcParentLength = srcWR.getParentFile().getPath().length();
          final boolean hasDelta = srcParentLength > basePathLength;
          // Relative folder of the source below the base folder, recreated under each destination
          final String deltaStr = srcWR.getPath().substring(basePathLength, srcParentLength);
          boolean allCopied = true;

          // Every destination is tried even after a failure, so some copies may exist when the
          // source is kept.
          for ( int k = 0; k < destWRs.length; k++) {
            DSWatchedResource aNewDestWR = destWRs[k].getRelativeDir(deltaStr);

            // The destination subfolder is reused when present or created with its parents. If
            // creation or the copy fails, the source is kept.
            if ( aNewDestWR.exists() || aNewDestWR.mkdirs()) {
              ResourceWatcher.log(logger, "trace", srcWR.getName() + " move part 1 is copy, to " + aNewDestWR.getPath());
              if ( !FileHiearachy.copy( srcWR, aNewDestWR)) {
                allCopied = false;
              }
            }
            else {
              allCopied = false;
            }
          }
          if ( !allCopied) {
            ResourceWatcher.log(logger, "warn", srcWR.getName() + " - copy to a destination failed, source file kept");
            return;
          }
        }
      }

      ResourceWatcher.log(logger, "trace", srcWR.getName() + " move part 2 is delete source");
      // Reached when doBackup is false, destWRs is null, the source path does not start with the
      // base path, or every copy succeeded; in each case the source is deleted.
      FileHiearachy.delete( srcBaseWR, srcWR, true, logger);

      ResourceWatcher.log(logger, "trace", srcWR.getName() + " move OK\n");
    }


    /**
     * Builds an SMB resource for paths beginning with two backslashes and a disk resource for any
     * other path; a blank local path yields null.
     */
    private static DSWatchedResource makeResource( DSLogger logger, String path, String smbDomain, String smbName, String smbPwd) {
        DSWatchedResource ret = null;

        if ( path.startsWith("\\\\")) {
            if ( smbDomain == null || smbName == null || smbPwd == null) {
              ret = new SmbResource( "dc01", "testuser", "PASSWORD_PLACEHOLDER", path);
            }
            else {
              ret = new SmbResource( smbDomain, smbName, smbPwd, path);
            }

            // A missing or unreachable path is only logged at info, and the resource is still
            // returned for the caller to check.
            if ( !ret.exists()) {
              ResourceWatcher.log(logger, "info", "SMB path " + path + " does not exist or not accessible");
            }
        }
        else {
            if ( path == null || path.trim().length() <= 0) {
              return null;
            }
            // Local paths go to DiskResource after the blank check, so only non-blank strings
            // reach it.
            ret = new DiskResource( path);

            if ( !ret.exists()) {
              ResourceWatcher.log(logger, "info", "Local disk path " + path + " does not exist");
            }
        }

        return ret;
    }



    // Collects the resources below the first level, skipping entries whose names contain .XSM or .LCK
    public static Set getNotScan( DSWatchedResource wr,
                                  int option,
                                  DSLogger logger) {
        // Returns null when the folder cannot be listed and an empty set when nothing matches.
        DSWatchedResource[] firstLevelWRs = wr.listFiles();
        if (firstLevelWRs == null) {
          return null;
        }

        Set excludeScanDir = new HashSet();

        int j = 0;
        for( j = 0; j < firstLevelWRs.length; j++) {
          String name = firstLevelWRs[j].getName();
          ResourceWatcher.log(logger, "trace", "getNotScan() \t j=" + j + " \t" + name + " before checking");
          // Upper-casing makes the name match case-insensitive, so a.xsm and A.XSM are both
          // skipped.
          if ( name.toUpperCase().indexOf( ".XSM") < 0
              && name.toUpperCase().indexOf( ".LCK") < 0 ) {
            // A first-level file is included itself when the filter allows files. A first-level
            // folder adds itself under the folder filters, plus every matching resource below it.
            Set partial = getAllBySet( firstLevelWRs[j], option, logger);
            if (partial != null) {
              ResourceWatcher.log(logger, "trace", "getNotScan()->getAllBySet(" + firstLevelWRs[j] + ") partial size = " + partial.size());
              excludeScanDir.addAll( partial);
            }
          }
        }

        return excludeScanDir;
    }

    /**
     * Returns true as soon as any first-level name contains .XSM, .LCK or .XST in any case, and
     * false when none does.
     */
    public static boolean isScan( DSWatchedResource wr,
                                  int option,
                                  DSLogger logger) {
        DSWatchedResource[] firstLevelWRs = wr.listFiles();
        boolean ret = false;
        if (firstLevelWRs == null) {
          // A folder that cannot be listed counts as scannable.
          return true;
        }

        int j = 0;
        for( j = 0; j < firstLevelWRs.length; j++) {
          String name = firstLevelWRs[j].getName();
          ResourceWatcher.log(logger, "trace", "isScan() \t j=" + j + " \t" + name + " before checking");
          if ( name.toUpperCase().indexOf( ".XSM") >= 0
            || name.toUpperCase().indexOf( ".LCK") >= 0
            || name.toUpperCase().indexOf( ".XST") >= 0 ) {
            ret = true;
            return ret;
          }
        }

        return ret;
    }



}
