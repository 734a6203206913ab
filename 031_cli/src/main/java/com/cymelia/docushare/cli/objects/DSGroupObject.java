/*
 * Creates or updates a group in the target repository from an XML node. The constructor looks for
 * the ACL entry whose principal is the group itself, and if that entry has manage permission, add
 * later rewrites the group's entry on its own ACL after creation. add takes one of three paths:
 * system groups are updated in place through the admin session; on import with name
 * reconciliation, an existing group with the same title and owner is reused; otherwise, after an
 * optional one-time confirmation, the group is recreated and its handle mapped. replace only
 * updates an existing group found in DSImport.groupMap by title, owner and handle, copying changed
 * properties and then the ACLs onto it.
 */
package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.cli.impl.DSCommand;
import com.cymelia.docushare.cli.impl.DSImport;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Vector;

import org.w3c.dom.Node;

public class DSGroupObject extends DSImportObject {
  static DSLogger cat = DSLogger.getInstance(DSGroupObject.class);
  /**
   * Defaults to "owner" and is switched to "member" in the constructor. Only the value "member"
   * triggers the ACL rewrite at the end of add.
   */
  private String changeMembership = "owner";

  public DSGroupObject(DSSession session,
    Node objnode, String operation, boolean isImport) throws DSException {
      super(session, objnode, operation, isImport);
      // determine whether to set membership back to member if this group has
      // manage permission on itself (note: owner has manage as well, but this
      // is ignored)
      if ( acls == null && DSImport.isCSVImport )
        return;

      // Stops at the first ACL entry whose principal string equals the group's source handle,
      // whether or not that entry has manage permission.
      for (int i = 0; i < acls.size(); i++) {
        DSAclEntry acl = (DSAclEntry)acls.elementAt(i);
        if ( handle.equals(acl.principal.toString()) ) {
          if (acl.hasManagePermission()){
            changeMembership = "member";
          }
         break;
        }
      }
  }

  public void  add() throws DSException {
    if ( props == null )
      return;

    //administration DSClasses such as ANY_GROUP and ANY_DOMAIN can't be created.
    //Its properties can be listed and modified.
    if (!isImport && Utils.isSysObject(new DSHandle(handle))){
      DSHandle oldgrouphandle = new DSHandle(handle);
      //administration DSClasses can only be, of course, modified by administrators
      DSGroup group = (DSGroup)session.getAdminSession().getObject(oldgrouphandle,DSSelectSet.NO_PROPERTIES);

      String title = (String)props.getPropValue("title");
      //if there are prop values in import file, populate them. Otherwise, use old values (default).
      String tmpSum = (String)props.getPropValue("summary");
      String tmpKey = (String)props.getPropValue("keywords");
      String tmpDesc = (String)props.getPropValue("description");

      // A null, empty or whitespace-only value leaves the existing field unchanged; for example, a
      // summary of "  " is not written.
      if (tmpSum != null && tmpSum.trim().length() >0){
        group.setSummary(tmpSum);
      }
      if (tmpKey != null && tmpKey.trim().length() >0){
          group.setKeywords(tmpKey);
      }
      if (tmpDesc != null && tmpDesc.trim().length() >0){
          group.setDescription(tmpDesc);
      }
      //the old title is the same as the new title (default) if there is no title in the import file.
      if (title != null && title.trim().length() > 0){
          group.setTitle(title);
      }
      group.save();
      mhandle = handle;
      DSImport.addToHandleMap(handle, handle);
      return;
    }

    // The owner is resolved as in the document import: the mapped first owner link is used, or the
    // session principal when DSImport.force is set, and any DSException yields null.
    DSHandle newohandle = null;
    Vector powners = (destlinks == null) ? null : (Vector)destlinks.get("owner");
    String pohandle = ImportUtil.getMappedHandle((powners == null) ? null : (String)powners.firstElement());
    try {
      if ( pohandle == null ) {
        if ( DSImport.force )
          newohandle = ImportUtil.getPrincipalHandle(session);
      } else
        newohandle = new DSHandle(pohandle);
    } catch ( DSException e ) {
      newohandle = null;
    }

    if ( DSImport.what )  // Just showing, so returning
      return;   // Only reported in DSImport

    // With nameRec 1 or 2, an existing group with the same title whose owner matches the resolved
    // owner is reused and marked with useReference instead of being created. nameRec 2 requires
    // such a match and throws NOT_FOUND when there is none.
    if ( isImport && (DSImport.nameRec==1 || DSImport.nameRec== 2) ){
      String tit = (String)props.getPropValue("title");
      if(newohandle != null && DSImport.groupMap.containsKey(tit)){
        String dup_handle = checkDuplicateGroup(newohandle, tit, null); //look for match title
        if(dup_handle != null){
          mhandle = dup_handle;
          useReference = true;
          DSImport.addToHandleMap(handle, mhandle);
          return;
        }
      }
      if(DSImport.nameRec==2){
        cat.error("Group object does not exist, grouphandle = "+handle);
        throw new DSException(DSException.NOT_FOUND, "Group object does not exist, grouphandle = "+handle);
      }
    }

    cat.debug("Creating object...");

    // The prompt appears at most once per run because firstTimeConfirm is cleared first. Answering
    // no sets confirmCreateGroup to false, so this and every later imported group skip the create
    // call.
    if (isImport && !DSImport.quiet) {
      if (DSImport.firstTimeConfirm) {
        DSImport.firstTimeConfirm = false;
        if(!DSCommand.confirm("Do you confirm create new group ? (yes or no):")){
          DSImport.confirmCreateGroup = false;
          return;
        }
      }
    }

    // Migration always creates the group and passes the source handle; import passes null so the
    // server assigns a new handle.
    if (!isImport || DSImport.confirmCreateGroup) {
      DSHandle ghandle = null;
      if (isImport)
        ghandle = ((DSSessionSpecial)session).recreateGroup(null, props, newohandle, null);
      else
        ghandle = ((DSSessionSpecial)session).recreateGroup(new DSHandle(handle), props, newohandle, null);


      mhandle = ghandle.toString();
      cat.debug("   Object "+mhandle+" created.");
      DSImport.newgroupcount++;

      DSImport.addToHandleMap(handle, mhandle);
    }

        //we need to change the manager's role back to member
    if(changeMembership.equals("member")){
      DSHandle adminhandle = new DSHandle(mhandle);
      DSGroup group = (DSGroup)session.getObject(adminhandle, DSSelectSet.NO_PROPERTIES);
      DSAclEntry acl = new DSAclEntry(adminhandle, 126);
      DSAclEntry[]acls = new DSAclEntry[1];
      acls[0] = acl;
      group.modifyAclEntries(acls, null, null, true, true);
    }

    // non-recreated props can be set now that it has been created
    // and acls must be done separate from the recreate call
    addInstanceProps();

  }

  /**
   * Each groupMap entry for a title is a list of String arrays holding username, domain and
   * handle. Entries whose username and domain match the owner's qualify, and when gh is non-null
   * the handle must equal gh as well. Among the matches the one with the lowest idFromHandle wins;
   * for example, ids 12 and 7 return the handle with 7. Returns null when nothing qualifies.
   * Callers check that the title is in groupMap first.
   */
  private String checkDuplicateGroup(DSHandle ohandle, String tit, String gh) throws DSException{
    DSUser duser = (DSUser)session.getObject(ohandle, new DSSelectSet(new String[] {"username", "domain"}));
    String username = duser.getUserName();
    String domain = duser.getDomain();
    String targetHandle = null;
    int max = 0;
    int handlenum = 0;
    boolean findAny = (gh == null) ? true:false;

    Vector groupVec = (Vector)DSImport.groupMap.get(tit);

    // pick the matching group with the lowest id
    for(int i = 0; i < groupVec.size(); i++){
      String[] s = (String[])groupVec.elementAt(i);
      if(findAny){
        if (domain.equals(s[1]) && username.equals(s[0])) {
           handlenum = ImportUtil.idFromHandle(s[2]);
          if(targetHandle == null || handlenum < max){
            max = handlenum;
            targetHandle = s[2];
          }
        }
      } else {
        if(domain.equals(s[1]) && username.equals(s[0]) && gh.equals(s[2])) {
           handlenum = ImportUtil.idFromHandle(s[2]);
          if(targetHandle == null || handlenum < max){
            max = handlenum;
            targetHandle = s[2];
          }
        }
      }
    }
    return targetHandle;
  }


  public void replace(boolean clearNullVals) throws DSException {
    if ( props == null )
      return;

    Vector powners = (destlinks == null) ? null : (Vector)destlinks.get("owner");
    String pohandle = ImportUtil.getMappedHandle((powners == null) ? null : (String)powners.firstElement());
    DSHandle newohandle = null;
      try {
      if ( pohandle == null ) {
        if ( DSImport.force )
          newohandle = ImportUtil.getPrincipalHandle(session);
      } else
        newohandle = new DSHandle(pohandle);
    } catch ( DSException e ) {
      newohandle = null;
    }

    String dup_handle = null;
    String tit = (String)props.getPropValue("title");
    // A match is found only when the owner resolves and the title is present in groupMap; the
    // handle must also equal the source handle. Otherwise NOT_FOUND is thrown.
    if(newohandle != null && DSImport.groupMap.containsKey(tit)){
      dup_handle = checkDuplicateGroup(newohandle, tit, handle); //look for match title + owner
    }

    if (dup_handle == null){
      cat.error("Group or its owner object does not exist, grouphandle = "+handle);
      throw new DSException(DSException.NOT_FOUND, "Group object does not exist, grouphandle = "+handle);
    }

    mhandle = dup_handle;
    DSImport.addToHandleMap(handle, mhandle);

    DSHandle actualhandle = new DSHandle(mhandle);
    DSObject dsobj = session.getObject(actualhandle, DSSelectSet.NO_PROPERTIES);
    // The class prototype supplies the default values that clearNullVals falls back on.
    DSProperties instanceProps = dsobj.getDSClass().createPrototype();

    if ( dsobj == null )
      throw new DSException(DSException.INVALID_HANDLE, "Invalid Handle.");

    // In "what" mode the handle mapping is already recorded, but no property or ACL is changed.
    if ( DSImport.what )  // Just showing, so returning
      return;

    String[] names = props.getPropNames();
    for (int i=0; i<names.length; i++) {
      DSPropDesc pdesc = props.getPropDesc(names[i]);
      Object propval = props.getPropValue(names[i]);
      // When clearNullVals is set and the property is absent from the XML props, the class default
      // is used, or the workaround value if there is no default. When the property is present but
      // null in the XML, the workaround value is used directly.
      if ( propval == null ) {
        if ( clearNullVals ) {
          Node propsNode = ImportUtil.getChildNode(objnode, "props");
          if (ImportUtil.getPropNode(propsNode, names[i]) == null) {
            propval = instanceProps.getPropValue(names[i]);
            if (propval == null) { // didn't get property from property default table, try get from workaround hardcoded table.
              propval = doClientWorkaroundNullReplace(pdesc);
            }
          }
          else { // set property to null (it's null in the xml, that's why we got here)
             propval = doClientWorkaroundNullReplace(pdesc);
          }
        }
      }

      // Only values that differ from the stored ones are written. Read-only properties are logged,
      // and properties that skipProperty excludes are left alone.
      if ( propval != null && !propval.equals(dsobj.get(names[i])) ) {
         if ( pdesc.isReadOnly() )
           cat.log(DSPriority.WARN, "Property " + names[i] + " is readonly, can't be modified");
         else
           if ( !ImportUtil.skipProperty(baseClassname, names[i], true) ) {
           cat.debug(" *** Setting " + names[i] + " = " + propval);
           dsobj.set(names[i], propval);
         }
      }
    }

    // Properties are saved before the ACLs, and CSV input stops here without touching the ACLs.
    dsobj.save();

     //skip modify acl in CSV format.
    if ( DSImport.isCSVImport )
        return;

    // ACLs are replaced only when the login principal can manage the group; otherwise it logs and
    // leaves them as they are.
    if (dsobj.canManage()){
      DSAclEntry[] ae = (acls == null) ? null : (DSAclEntry[])acls.toArray(new DSAclEntry[0]);
      if ( ae != null)
        dsobj.replaceAclEntries(ae, false, false);
    }else{
      cat.info(session.getLoginPrincipalHandle() + " has no manager permission to modify ACL of "+dsobj.getHandle().toString());
    }
  }
}
