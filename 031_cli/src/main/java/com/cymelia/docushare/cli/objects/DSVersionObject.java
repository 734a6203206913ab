/*
 * Imports one version from its XML node, with the version's renditions built as DSRenditionObject
 * instances when it is constructed. The rendition list is ordered so that its first element is the
 * one the version is created with, and add depends on that order. add resolves the owners and ACLs
 * for both the version and that first rendition, creates them in one recreateVersion call, and
 * records the new handles in the import handle map. Each further rendition is then added to the
 * created version. setLinks and replace pass through from the version to every rendition.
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
import com.cymelia.docushare.object.DSVersion;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DSVersionObject extends DSImportObject {

  /**
   * Element 0 is created together with the version; any later elements are added separately by
   * addExtraRenditions.
   */
  public Vector renditions = null;

  /**
   * Sent to recreateVersion only when isImport is false; import runs always pass "version".
   */
  public String versionType = "version";

  static DSLogger cat = DSLogger.getInstance(DSVersionObject.class);

  public DSVersionObject(DSSession session, Node objnode, String operation,
                         String handle, boolean isImport)
      throws DSException {
    super(session, objnode, operation, isImport);

    // There must be at least one rendition
    // Get the attachments
    renditions = getRenditions(props.getPropValue("version_number").toString(),
                               handle);
    // Null means there is no renditions node, it has no children, or no rendition object could be
    // built, so a version is never left without a rendition.
    if (renditions == null) {
      String msg = this.handle + " missing rendition information.";
      cat.error(msg);
      throw new DSException(DSException.INVALID_DATA, msg);
    }
  }

  /**
   * parent is the external form of the already mapped parent handle. An unresolvable owner mapping
   * gives a null owner handle unless DSImport.force supplies the session principal.
   */
  public void add(String parent) throws DSException {
    if (props == null) {
      return;
    }

    // Retrieve the rendition to be attached with this version
    DSRenditionObject rnode = (DSRenditionObject) renditions.firstElement();

    // Get the target owner of the new version
    Vector linkv = (destlinks == null) ? null :
        (Vector) destlinks.get("owner");
    String oMapped = ImportUtil.getMappedHandle(
        (linkv == null) ? null : (String) linkv.firstElement());
    DSHandle oHandle = null;
    try {
      oHandle = (oMapped == null)
          ? (DSImport.force ? ImportUtil.getPrincipalHandle(session) : null)
          : new DSHandle(oMapped);
    }
    catch (DSException e) {
      oHandle = null;
    }

    // Get the target owner of the new rendition
    linkv = (rnode.destlinks == null) ? null :
        (Vector) rnode.destlinks.get("owner");
    String roMapped = ImportUtil.getMappedHandle(
        (linkv == null) ? null : (String) linkv.firstElement());
    DSHandle roHandle = null;
    try {
      roHandle = (roMapped == null)
          ? (DSImport.force ? ImportUtil.getPrincipalHandle(session) : null)
          : new DSHandle(roMapped);
    }
    catch (DSException e) {
      roHandle = null;
    }

    // Get the target ACLs of the new version and rendition
    DSAclEntry[] tes = (acls == null) ? null :
        (DSAclEntry[])acls.toArray(new DSAclEntry[0]);
    DSAclEntry[] rtes = (rnode.acls == null) ? null :
        (DSAclEntry[])rnode.acls.toArray(new DSAclEntry[0]);

    // Owners and ACLs are resolved before this check, but when the flag is set nothing is created.
    if (DSImport.what) {
      return;
    }

    cat.debug("Creating object...");

    DSHandle handle = null; // Version

    try {
      DSDocumentPrincipalsBundle bundle =
          new DSDocumentPrincipalsBundle(tes, rtes, oHandle, roHandle);
      // A source handle is passed only when isImport is false, so the target keeps it; otherwise
      // the session assigns a new one.
      if (isImport) {
        handle =
            ( (DSSessionSpecial)session).
            recreateVersion(new DSHandle(parent), null, null, props, rnode.props,
                            rnode.contentelements, "version", bundle);
      }
      else {
        handle =
            ( (DSSessionSpecial)session).
            recreateVersion(new DSHandle(parent), new DSHandle(this.handle), null,
                            props, rnode.props, rnode.contentelements, versionType,
                            bundle);
      }
    }
    catch (DSException e) {
      cat.error("While recreateVersion() " + this.handle + " encountered: " +
                e.getMessage());
      throw e;
    }

    mhandle = handle.toExternalForm();
    cat.debug("   Object " + mhandle + " created.");
    DSImport.addToHandleMap(this.handle, mhandle);

    // Figure out the external handle of the attached rendition and add
    //    to the reference map
    DSVersion vo = (DSVersion) session.getObject(handle,
                                                 DSSelectSet.NO_PROPERTIES);
    // recreateVersion returns only the version handle, so the first rendition's handle is read
    // back as the version's preferred rendition and mapped from its source handle.
    rnode.mhandle = vo.getPreferredRendition(DSSelectSet.NO_PROPERTIES).getHandle().toExternalForm();
    DSImport.addToHandleMap(rnode.handle, rnode.mhandle);
    rnode.addInstanceProps();

    // Now, process any extra renditions
    addExtraRenditions(vo);

    addInstanceProps();
  }

  public void addExtraRenditions(DSVersion vo) throws DSException {
    // Elements from index 1 on go through DSRenditionObject.add, which quietly returns when that
    // rendition has no props or content elements.
    if (renditions.size() < 2) {
      return; // The first rendition was the only one
    }

    for (int ii = 1; ii < renditions.size(); ii++) {
      DSRenditionObject rnode = (DSRenditionObject) renditions.elementAt(ii);
      rnode.add(vo);
    }
  }

  @Override
  public void setLinks() throws DSException {
    cat.debug("DSVersionObject.setLinks called...");
    // Any exception, including one from super.setLinks, is logged and swallowed, so a failure
    // skips the remaining renditions' links without stopping the import.
    try {
      super.setLinks();
      if (renditions != null) {
        for (int ii = 0; ii < renditions.size(); ii++) {
          DSRenditionObject rnode = (DSRenditionObject) renditions.elementAt(ii);
          rnode.setLinks();
        }
      }
    }
    catch (Exception e) {
      cat.error("Error setting links on " + mhandle + ". Skipping. Exception: " +
                e);
    }
  }

  @Override
  public void replace(boolean replaceNullProps) throws DSException {
    // The version is replaced before its renditions, and failures here propagate to the caller.
    super.replace(replaceNullProps);

    if (renditions != null) {
      for (int ii = 0; ii < renditions.size(); ii++) {
        DSRenditionObject rnode = (DSRenditionObject) renditions.elementAt(ii);
        rnode.replace(replaceNullProps);
      }
    }
  }

  private Vector getRenditions(String ver, String handle) throws DSException {
    // Get the attachments
    Node node = ImportUtil.getChildNode(objnode, "renditions");
    if (node == null) {
      return null;
    }
    NodeList nodelist = node.getChildNodes();
    if (nodelist == null || nodelist.getLength() == 0) {
      return null;
    }

    Node linksnode = ImportUtil.getChildNode(objnode, "destinationlinks");
    String prefRend = null;
    if (linksnode != null) {
      node = ImportUtil.getChildNode(linksnode, "preferredRendition");
      if (node != null) {
        prefRend = ImportUtil.getNodeValue(node);
      }
    }

    // lastref holds the lowest rendition id seen so far, and that rendition stays at the front
    // until the preferred one is found.
    boolean firstpass = true;
    boolean gotpref = false;
    int lastref = -1;

    // There must be a rendition for each version
    Vector renditions = new Vector(1);

    for (int ii = 0; ii < nodelist.getLength(); ii++) {
      // A null child is skipped; if none remain, the empty list below turns into null.
      if (nodelist.item(ii) == null) {
        // skip due to missing rendition (will generate error for empty renditions)
        continue;
      }
      DSRenditionObject rnode = new DSRenditionObject(session, nodelist.item(ii),
                                                  operation, ver, handle,
                                                  isImport);
      // If the first rendition is the preferred one, gotpref is set and all later ones are simply
      // appended.
      if (firstpass) {
        lastref = ImportUtil.idFromHandle(rnode.handle);
        renditions.addElement(rnode);
        firstpass = false;
        if ( (prefRend != null) && (rnode.handle.equals(prefRend))) {
          gotpref = true;
        }
      } else {
        if (gotpref) {
          renditions.addElement(rnode);
        } else if ( (prefRend != null) && (rnode.handle.equals(prefRend))) {
          // The preferred rendition always goes to the front. For ids 5, 3, 7 with 7 preferred,
          // the list becomes [3,5] and then [7,3,5].
          gotpref = true;
          renditions.add(0, rnode); // rnode is Preferred noderef
        } else {
          // Without a known preferred rendition, a lower or equal id moves to the front. For ids
          // 5, 3, 7 this gives [5], then [3,5], then [3,5,7].
          int newref = ImportUtil.idFromHandle(rnode.handle);
          if (lastref < newref) {
            renditions.addElement(rnode);
          } else {
            lastref = newref;
            renditions.add(0, rnode);
          }
        }
      }
    }
    if (renditions.size() == 0) {
      return null;
    }
    return renditions;
  }

  @Override
  public boolean preProcessCheck() throws DSException {
    // A version without a node reports false directly, without the parent-link checks in super.
    if (objnode == null) { // An empty version
      // no need for parent linkage
      return false;
    }

    if (super.preProcessCheck()) {
      return true;
    }
    return false;
  }

}
