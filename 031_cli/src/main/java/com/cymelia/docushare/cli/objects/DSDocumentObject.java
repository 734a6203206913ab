/*
 * Rebuilds a document, with its versions and renditions, in the target repository from an XML
 * node, either as a fresh import or as a migration that keeps source handles. The constructor
 * reads draft-version links before it builds the version list, and getVersions sorts the versions
 * and renumbers them so that version_number starts at 1 and strictly increases. add creates the
 * document, its first version and that version's first rendition in one recreateDocument call,
 * maps old handles to new ones, and then adds the extra renditions, the later versions and the
 * remaining instance properties. setLinks and replace call the superclass and, unless the input is
 * CSV or the document is a simple doc, each version object as well.
 */
package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.impl.DSImport;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.DSDocumentPrincipalsBundle;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DSDocumentObject extends DSImportObject {

  /**
   * Holds the version objects in the order set by insertToSortedVector; element 0 is the version
   * created together with the document in add. It is null when objnode has no versions child or
   * that child has no children.
   */
  public Vector versions = null;
  /**
   * Holds the source handles linked as draftVersion and stays null on import. add checks it to
   * decide whether the first version is recreated under "draftContainment".
   */
  public Vector draftVersions = null;
  static DSLogger cat = DSLogger.getInstance(DSDocumentObject.class);
  /**
   * Set in add from the first version's handle prefix and read later by setLinks. Because it
   * defaults to true, calling setLinks before add skips the per-version links.
   */
  public boolean isSimpleDoc = true;

  public DSDocumentObject(DSSession session,Node objnode, String op, boolean isImport )
    throws DSException {
    super(session, objnode, op, isImport);

    cat.debug("DSDocumentObject DSDocumentObject() " + handle);

    // (getDraftVersions) if import ignore else get draftversions
    if ( !isImport && destlinks.containsKey("draftVersion")) {
      draftVersions = (Vector)destlinks.get("draftVersion");
      for (int i=0; i < draftVersions.size(); i++)
        cat.debug("Doc draftversion=" + draftVersions.elementAt(i));
    }

    // This must run after draftVersions is set, because each DSMVersionObject built for a
    // migration receives that list in its constructor.
    versions = getVersions();
  }



  /**
   * Returns without doing anything when props is null. Otherwise it expects versions to hold at
   * least one version with at least one rendition, because both firstElement calls are made
   * unconditionally.
   */
  public void add() throws DSException {
    if ( props == null )
      return;

    DSVersionObject ver = (DSVersionObject)versions.firstElement();
    DSRenditionObject ren = (DSRenditionObject)ver.renditions.firstElement();

    // A simple doc is one whose first version handle starts with "v_Document". For such a document
    // the version and rendition props are cleared, so recreateDocument gets null for them, and
    // their instance props are skipped further down.
    isSimpleDoc = checkSimpleDoc(ver);
    if ( isSimpleDoc ) {
      // don't want to reset these properties for SimpleDoc
      ver.props = null;
      ren.props = null;
    }

    // The first owner link is mapped to its target handle. If nothing maps, the session's
    // principal becomes the owner only when DSImport.force is set. A DSException leaves the owner
    // null instead of aborting the add, and the version and rendition owners below follow the same
    // pattern.
    Vector vowners = (destlinks == null) ? null : (Vector)destlinks.get("owner");
    String oh_str = ImportUtil.getMappedHandle((vowners == null) ? null : (String)vowners.firstElement());
    DSHandle new_oh = null;
    try {
      if ( oh_str == null ) {
        if ( DSImport.force )
          new_oh = ImportUtil.getPrincipalHandle(session);
      }
      else
        new_oh = new DSHandle(oh_str);
    } catch ( DSException e) {
      new_oh = null;
    }

    DSAclEntry[] ae = (acls == null) ? null : (DSAclEntry[])acls.toArray(new DSAclEntry[0]);

    // In "what" mode the method stops once the document owner and ACLs are resolved, so nothing is
    // created, counted or mapped.
    if  ( DSImport.what )
      return;

    vowners = (ver.destlinks == null) ? null : (Vector)ver.destlinks.get("owner");
    Vector rowners = (ren.destlinks == null) ? null : (Vector)ren.destlinks.get("owner");
    String voh_str = (vowners == null) ? null : (String)vowners.firstElement();
    String roh_str = (rowners == null) ? null : (String)rowners.firstElement();
    voh_str = ImportUtil.getMappedHandle(voh_str);
    roh_str = ImportUtil.getMappedHandle(roh_str);

    DSHandle voh = null;
    DSHandle roh = null;

    try {
      if ( voh_str == null ) {
        if ( DSImport.force )
          voh = ImportUtil.getPrincipalHandle(session);
      }
      else
        voh = new DSHandle(voh_str);
    } catch ( DSException e ) {
      voh = null;
    }

    try {
      if ( roh_str == null ) {
        if ( DSImport.force )
          roh = ImportUtil.getPrincipalHandle(session);
      }
      else
        roh = new DSHandle(roh_str);
    } catch ( DSException e ) {
      roh = null;
    }

    // ownership ACL entry handling
    DSAclEntry[] vae = (ver.acls == null) ? null : (DSAclEntry[])ver.acls.toArray(new DSAclEntry[0]);
    DSAclEntry[] rae = (ren.acls == null) ? null : (DSAclEntry[])ren.acls.toArray(new DSAclEntry[0]);

    cat.debug("Creating object... " + handle);

    DSHandle hObj = null;
    try {

      // The document, version and rendition ACLs and owners travel in one bundle, so all three
      // objects get their principals in the same create call.
      DSDocumentPrincipalsBundle docPrincipalsBundle = new DSDocumentPrincipalsBundle(ae, vae, rae, new_oh, voh, roh);
      // On import null handles are passed, so the server assigns new ones. On migration the source
      // document and version handles are reused.
      if ( isImport ) {
          hObj = ((DSSessionSpecial)session).recreateDocument(null,
                                           null,
                                           null,
                                           props,
                                           ver.props,
                                           ren.props,
                                           ren.contentelements,
                                           "containment",
                                           null,
                                           docPrincipalsBundle);

       }
       else {
          // When the first version's source handle is listed as a draft version, it is recreated
          // under the "draftContainment" link; otherwise it is recreated under "containment", as
          // on import.
          if ( draftVersions != null && draftVersions.contains(ver.handle) ) {
             hObj = ((DSSessionSpecial)session).recreateDocument(new DSHandle(handle),
                                             new DSHandle(ver.handle),
                                             null,
                                             props,
                                             ver.props,
                                             ren.props,
                                             ren.contentelements,
                                             "draftContainment",
                                             null,
                                             docPrincipalsBundle);

          }
          else {
             hObj = ((DSSessionSpecial)session).recreateDocument(new DSHandle(handle),
                                             new DSHandle(ver.handle),
                                             null,
                                             props,
                                             ver.props,
                                             ren.props,
                                             ren.contentelements,
                                             "containment",
                                             null,
                                             docPrincipalsBundle);
          }
        }

    } catch ( DSException e) {
      // The exception is logged and rethrown, so no counters or handle mappings are recorded for
      // this document.
      cat.error("While recreateDocument() " + handle + " encountered: " + e.getMessage() );
      throw e;
    }


    // This counts the first version and every rendition listed for it, including the extra
    // renditions added later by addExtraRenditions.
    DSImport.incrVersionCount(1);
    // account for renditions as well
    DSImport.incrRenditionCount(ver.renditions.size());

    // mhandle must be set before addExtraVersions runs, because that method passes it to each
    // later version as its parent.
    mhandle = hObj.toExternalForm(); // new object

    cat.debug("Object " + mhandle + " created.");
    DSImport.addToHandleMap(handle, mhandle);

    // map version and rendition
    DSVersion newver = ((DSDocument)session.getObject(hObj, DSSelectSet.NO_PROPERTIES)).getPreferredVersion(DSSelectSet.NO_PROPERTIES);
    ver.mhandle = newver.getHandle().toExternalForm();
    DSImport.addToHandleMap(ver.handle, ver.mhandle);
    ren.mhandle = newver.getPreferredRendition(DSSelectSet.NO_PROPERTIES).getHandle().toExternalForm();
    DSImport.addToHandleMap(ren.handle, ren.mhandle);

    if (!isSimpleDoc) {
      ver.addInstanceProps();
      ren.addInstanceProps();
    }

    // The order is the extra renditions of the first version, then the later versions, then the
    // document's own instance props.
    ver.addExtraRenditions(newver);

    addExtraVersions();

    addInstanceProps();
  }

  /**
   * Adds the versions at index 1 and up under mhandle, in sorted order, so add must have set
   * mhandle first. Each one counts as one version plus its renditions.
   */
  public void addExtraVersions() throws DSException {
    cat.debug("DSDocumentObject addExtraVersions() " + handle);

    if ( versions.size() < 2)
      return;  // we have already added the first version in add()

    for (int i = 1; i < versions.size(); i++ ) {
      DSVersionObject v = (DSVersionObject)versions.elementAt(i);
      v.add(mhandle);
      DSImport.incrVersionCount(1);
      // account for renditions as well
      DSImport.incrRenditionCount(v.renditions.size());
    }
  }



  /**
   * Version links are set before the document's own links. Any exception, including one from
   * super.setLinks, is logged and swallowed, so one failing document does not stop the run.
   */
  public void setLinks() throws DSException {
    cat.debug("DSDocumentObject setLinks() " + handle);

    try {
      if ( versions != null && !DSImport.isCSVImport ) {
        if ( ! isSimpleDoc ) {
          for (int i=0; i < versions.size(); i++ ) {
            ((DSVersionObject)versions.elementAt(i)).setLinks();
          }
        }
      }

      super.setLinks();

      //skip version and rendition objects in CSV format
      if ( DSImport.isCSVImport ){
				cat.debug("CSV format does not support setLinks() on Version/Rendition: " + handle );
        return;
      }

      if ( ! isSimpleDoc )
        return;

      // This is reached only for simple docs outside CSV input, after super.setLinks has run, and
      // it only logs.
      cat.debug("SimpleDoc does not support setLinks() on Version/Rendition: " + handle );
    } catch (Exception e) {
      cat.error("Error setting links on "+mhandle+". Skipping. Exception: "+e);
    }
  }

  /**
   * The document's own props are replaced first. Versions are touched only when the input is not
   * CSV and the server does not report the document as a simple doc.
   */
  public void replace(boolean clearNullVals) throws DSException {
    super.replace(clearNullVals);

    //skip modify and replace version and rendition objects in CSV format
    if ( DSImport.isCSVImport ){
			cat.debug("CSV format does not support modify/replace on Version/Rendition: " + handle );
      return;
    }

    // Unlike add, which goes by the first version's handle prefix, this asks the server about the
    // existing object under the source handle.
    if ( session.isSimpleDoc(new DSHandle(handle)) ){
      cat.info("SimpleDoc does not support modify or replace on Version/Rendition. ");
      return;
    }

    // If the server says the document is not a simple doc but the first version handle carries the
    // simple-doc prefix, this logs and returns before any version is replaced.
    if ( versions != null && checkSimpleDoc((DSVersionObject)versions.firstElement()) ) {
      cat.error("The document object is not a SimpleDoc. But the import file contains SimpleDoc's Version/Rendition handles for the document.");
      return;
    }

    if ( versions != null ) {
      for (int i=0; i < versions.size(); i++ ) {
        ((DSVersionObject)versions.elementAt(i)).replace(clearNullVals);
      }
    }
  }

  /**
   * Builds one version object per child of the versions element, a DSVersionObject on import and a
   * DSMVersionObject otherwise, and inserts each in sorted order. Returns null when there is no
   * versions element or it has no children.
   */
  private Vector getVersions() throws DSException {
    Vector retvec = null;
    Node verTop = ImportUtil.getChildNode(objnode, "versions");
    if ( verTop != null ) {
      // has at least 1 rendition
      NodeList verlist = verTop.getChildNodes();
      if ( verlist != null && verlist.getLength() != 0 ) {
        retvec = new Vector(1);  // 1st one gonna probably be the only one
        for (int i= 0; i < verlist.getLength(); i++ ) {
          if ( verlist.item(i) != null ) {
            DSVersionObject ver = null;
            if ( isImport )
              ver = new DSVersionObject(session, verlist.item(i), operation, handle, isImport);
            else
              ver = new DSMVersionObject(session, verlist.item(i), operation, draftVersions, handle);

            ver.insertToSortedVector(retvec);
          }
        }

        if ( retvec.size() == 0 ) // Probably redundant code
          return null;

        // version numbers must start at 1 and strictly increase
        if ( retvec.size() >= 1 ) {
            DSVersionObject ver = (DSVersionObject)retvec.elementAt(0);
            int lastNum= ((Integer)ver.props.getPropValue("version_number")).intValue();
            if ( lastNum < 1 ) {
              cat.log(DSPriority.WARN, "version_number of " + ver.handle + " is modified from " + lastNum + " to 1");
              lastNum = 1;
              ver.props.setPropValue("version_number", new Integer(lastNum));
            }
            for (int i= 1; i < retvec.size(); i++ ) {
              ver = (DSVersionObject)retvec.elementAt(i);
              int num = ((Integer)ver.props.getPropValue("version_number")).intValue();
              if ( num <= lastNum ) {
                cat.log(DSPriority.WARN, "version_number of " + ver.handle + " is modified from " + num + " to " + (lastNum+1));
                num = lastNum +1;
                ver.props.setPropValue("version_number", new Integer(num));
              }
              lastNum = num;
            }
        }
      }
    }
    return retvec;
  }

  /**
   * Decides by the handle prefix alone; no property of the version is consulted.
   */
  private Boolean checkSimpleDoc(DSVersionObject DSver) {
     if (DSver.handle.startsWith("v_Document"))
       return true;
     return false;
  }

}
