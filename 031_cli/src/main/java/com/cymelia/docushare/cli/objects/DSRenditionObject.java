package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.cli.impl.DSImport;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Import node for one rendition of a version; for "add" it resolves its physical files up front so
 * a version without content fails at construction rather than during creation.
 */
public class DSRenditionObject extends DSImportObject {

  public DSContentElement[] contentelements = null;

  static DSLogger cat = DSLogger.getInstance(DSRenditionObject.class);

  public DSRenditionObject(DSSession session, Node objnode, String operation,
                           String vers, String handle, boolean isImport)
    throws DSException
  {
    super(session, objnode, operation, isImport);

    if (operation.equals("add")) {

      // Null here covers a missing contentelements node, an empty node list and any exception
      // swallowed inside getContentElements, so all of them surface as error 1104.
      contentelements = getContentElements(vers, handle);

      if (contentelements == null) {
        throw new DSException(
                DSException.NO_CONTENT_ELEMENTS,
                this.handle + " missing physical file."
                );
      }
    }
  }

  public void add(DSVersion version) throws DSException {

    // Quietly does nothing when props or content were never built, for example for operations
    // other than "add".
    if (version == null || props == null || contentelements == null) {
      return;
    }

    DSHandle handle = null;
    try {
      handle = version.addRendition(props, contentelements);
    }
    catch (DSException e) {
      cat.error("While addRendition() " + this.handle + " encountered: " +
                e.getMessage());
      throw e;
    }

    // Owner and ACL setting for the new rendition

    try {
      // Get the target owner handle
      DSRendition rendition = (DSRendition) session.getObject(
                                  handle,
                                  DSSelectSet.NO_PROPERTIES
                                  );
      // Only the first "owner" link is used; any further owner entries are ignored.
      Vector linkvect = (destlinks == null ) ? null : (Vector) destlinks.get("owner");
      String ownerHandle = ImportUtil.getMappedHandle(
                                     (linkvect == null) ? null : (String) linkvect.firstElement()
                                     );

      DSLoginPrincipal targetOwner = null;
      // Without an owner mapping and without force, targetHandle is null; any DSException from
      // getObject, for a null or a missing handle, lands on the login principal.
      try { // Fall back to the login principal if the owner cannot be fetched
        DSHandle targetHandle = (ownerHandle == null)
                                ? (DSImport.force ? ImportUtil.getPrincipalHandle(session) : null)
                                : new DSHandle(ownerHandle);
        // Need to verify target owner handle exists
        targetOwner = (DSLoginPrincipal) session.getObject(
                                        targetHandle,
                                        DSSelectSet.NO_PROPERTIES
                                        );
      } catch (DSException e) {
        targetOwner = (DSLoginPrincipal) session.makeEmptyObject(session.getLoginPrincipalHandle());
      }
      // Owner and ACL failures are swallowed by the outer catch, so the rendition is still mapped
      // and keeps its instance props even when these steps fail.
      rendition.setOwner(targetOwner);

      // Now set the ACLs
      rendition.replaceAclEntries((DSAclEntry[])acls.toArray(new DSAclEntry[0]), false, false);
    } catch (Exception e) {
      // Owner and ACL failures on the rendition are ignored
    }

    // Map the imported handle to the handle in the target system
    mhandle = handle.toExternalForm();
    // Registering the mapping lets later links that name the imported handle resolve to the new
    // rendition.
    DSImport.addToHandleMap(this.handle, mhandle);

    addInstanceProps();
  }

  /**
   * Returns null rather than throwing for any failure, including the DSException 9 and 2717 raised
   * inside the loop, since the outer catch turns every exception into a null result.
   */
  private DSContentElement[] getContentElements(String vers, String handle) throws DSException {
    // Get the Attachment(filename)
    Node node = ImportUtil.getChildNode(objnode, "contentelements");
    if (node == null) {
      return null;
    }
    NodeList nodelist = node.getChildNodes();
    if (nodelist == null || nodelist.getLength() == 0) {
      return null;
    }
    Vector cevect = new Vector(1);

    FileContentElement ce = null;
    try {
    // Verify the existence of any and every file specified in the attachment that is not null
    // Add this reference to the newly created rendition
   
    // Name of directory containing the import file
    String fpath = (new File(DSImport.filename)).getParent();
    // Name of the documents directory
    String dpath = fpath + java.io.File.separator + "documents";

    for (int ii=0; ii < nodelist.getLength(); ii++) {
      // get the real filename
      String filename = ImportUtil.getNodePropValue(nodelist.item(ii), "filename");

      // Get the label for this contentelement - it is the same as the original filename in the version instance
      String label = ImportUtil.getNodeValue(nodelist.item(ii));
      // An empty filename attribute falls back to the node text, the original label.
      if (filename == null || filename.length() == 0) {
        filename = label;
      }
      if (filename == null || filename.length() == 0) {
        // if filename is empty then the file is missing (because objects must have a physical file)
        cat.error(this.handle + " No filename specified.");
        throw new DSException(
                DSException.ILLEGAL_VALUE,
                this.handle + " No filename specified."
                );
      } else {
        // Verify file exists
        File fref = null;
        // Without a DS22 base path, files are read from the "documents" directory next to the
        // import file; otherwise the DS22 bucket layout is used.
        if (DSImport.basePath22 == null) {
          fref = new File(dpath, filename);
          // The canonical prefix check refuses names such as "../x" that would resolve outside the
          // documents directory, and they are reported as not found.
          if (fref.exists() && isWithinDirectory(new File(dpath), fref)){
            ce = new FileContentElement(fref.getAbsolutePath(), false);
          }
          else {
            throw new DSException(
                            DSException.FILE_NOT_FOUND,
                            "File " +  filename + " not found."
                            );
          }
        } else {
          ce = getDS22PhysicalFile(vers, handle);
        }
        // A null element from the DS22 lookup is skipped, so a version can end up with fewer
        // elements than nodes, or with none, which returns null.
        if (ce != null) {
          // Need to strip leading oldobjid_ if present to get readable filename
         
          String pfname = getProperFileName(label);

          // Add the readable filename
          ce.setPreferredFileName(pfname);
          cevect.addElement(ce);
        }
      }
    }
    // Text or whitespace child nodes that yield no element can leave the vector empty.
    if (cevect.size() == 0) {
      return null;
    }
    return (DSContentElement[])cevect.toArray(new DSContentElement[0]);
    } catch (Exception e) {
      cat.error("RenditionObject.getContentElements: Caught Exception " + e);
      return null;
    }
  }
  
  /**
   * Resolves a DS22 file in this order: a fake file if one is set, then a copy directory, then the
   * bucket layout, and finally the substitute file.
   */
  private FileContentElement getDS22PhysicalFile(String vers, String handle) throws DSException {
    FileContentElement ce = null;
    boolean fmove = DSImport.fileMove22;
    int numBuckets = 64;  // # of buckets
    String basePath22 = DSImport.basePath22;
    
    String fakefile = DSImport.fakeFile22;
    // A fake file replaces every lookup, and it is never moved because the flag is false.
    if (fakefile != null && fakefile.length() != 0) {
      ce = new FileContentElement(fakefile, false);
      return ce; 
    }
    
    if (basePath22 == null || basePath22.length() == 0) {
      throw new DSException(DSException.INVALID_DATA,
                            "DS22 document base path is not defined.");
    }
    // Build DS22 filename from the handle with "Document" replaced by "File", plus "." and the version
    String extn = vers;
    // For example "Document-123" with vers "2" gives "File-123.2".
    String fileReadable = handle.replaceFirst("Document", "File") + "." + extn;
    int dashIndex = handle.indexOf('-');
    if (dashIndex == -1) {
      // Bad DS22 object
      return ce;
    }
    String path = null;
    
    if(DSImport.copyPath22!= null && DSImport.copyPath22.length()>0){
    	path = DSImport.copyPath22 + File.separator + fileReadable;
    }else{
	    // A suffix that is not numeric throws NumberFormatException, which getContentElements
	    // catches and turns into a null result.
	    int id = Integer.parseInt(handle.substring(dashIndex + 1));
	    // For example id 123 gives bucket 123 % 64 = 59, so the path becomes base/b059/File-123.2.
	    int bucket_num = id % numBuckets;

	    // Derive bucket_path name by number of buckets (e.g. b001, b057, b063)
	    DecimalFormat fmt = null;
	    // The default locale's format may add grouping or non-ASCII digits, but bucket numbers
	    // stay below 64, so grouping never appears.
	    fmt = (DecimalFormat) DecimalFormat.getInstance();
	    fmt.setMinimumIntegerDigits(3);
	    String bucket_path = "b" + fmt.format(bucket_num);

	    // Derive path and construct a FileContentElement referring to it
	     path = basePath22 + File.separator + bucket_path
	                    + File.separator + fileReadable;
    }
    File fileRef = new File(path);
    if (fileRef.exists()) {
      if (cat.isDebugEnabled()) {
        cat.debug("fmove = " + fmove + ", Creating FileContentElement from " + path);
      }
      // Only a file found at its real path honors fmove; fake and substitute files are always
      // passed with false.
      ce = new FileContentElement(fileRef.getAbsolutePath(), fmove);
    }
    else {
      if (DSImport.substituteFile22 != null && DSImport.substituteFile22.length() != 0) {
        cat.info("substituteMissingFiles is enabled. Using this file instead: " + DSImport.substituteFile22);
        ce = new FileContentElement(DSImport.substituteFile22, false);
      } else {
        cat.error("File does not exist: " + path);
      }
    }
    return ce;
  
  }
  
  /**
   * Compares canonical paths, so symlinks and ".." are resolved before the check; the separator
   * suffix stops "documents2" matching "documents".
   */
  private static boolean isWithinDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.startsWith(prefix);
  }

  /**
   * Strips the leading prefix up to the first "_" (two for r_Document labels); it falls back to
   * the full label if nothing is left or there is no "_".
   */
  private String getProperFileName(String label)
  {
    String rv=null;
    int pos = label.indexOf("_");
    if (pos != -1){
      try {
        // Labels of DS22 files start with the database handle
        if (label.startsWith("r_Document")) {
          // Skip past the second _ in the filename using DB handle format r_Document-123_X_
          String tmpv = label.substring(pos+1);
          int pos2 = tmpv.indexOf("_");
          if (pos2 != -1) {
            // For example "r_Document-123_X_report.pdf" gives "X_report.pdf".
            rv = tmpv.substring(pos2+1);
          }
        } // if
        else {
          rv = label.substring(pos+1);
        }
      } catch (Exception e) {
        rv = null;
      }
    }
    if ((rv == null) || (rv.length() == 0)) {
      rv = label;
    }
    return rv;
  }

}
