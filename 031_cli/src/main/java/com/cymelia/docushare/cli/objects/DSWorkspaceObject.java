/*
 * Creates a workspace on the destination server from an imported record. It resolves the owner,
 * ACLs and membership group from the record's links, then calls recreateWorkspace on the session.
 * It can also register the result as a root object, and it records the source-to-new handle pair
 * in DSImport's handle map. add() casts the session to DSSessionSpecial, and to DSAdminSession for
 * root objects, so the session must be both.
 */
package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.impl.DSImport;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.DSSessionSpecial;

import java.util.Vector;

import org.w3c.dom.Node;

public class DSWorkspaceObject extends DSImportObject {

    public DSWorkspaceObject(DSSession session,Node node,String octFile,boolean recovery) throws DSException {
        super(session,node,octFile,recovery);
        cat.debug("DSWorkspaceObject DSWorkspaceObject() "+handle);
    }

    /**
     * add workspace object.
     * @throws DSException
     */
    public void add() throws DSException {
        if (props == null) return;

        // Only the first handle in the owner link is used; with no links or no owner entry the
        // owner stays null.
        Vector owner = destlinks == null?null:(Vector) destlinks.get("owner");
        String owneri = ImportUtil.getMappedHandle((owner == null)?null:(String) owner.firstElement());
        DSHandle principalRef = null;
        try {
            // An unmapped owner falls back to the login principal only in force mode; otherwise
            // the workspace gets no owner, and a failed lookup is treated the same way.
            principalRef = (owneri == null)?(DSImport.force?ImportUtil.getPrincipalHandle(session):null):new DSHandle(owneri);
        } catch (DSException de) {
            principalRef = null;
        }
        DSAclEntry[] SecurityList = (acls == null) ? null
                : (DSAclEntry[]) acls.toArray(new DSAclEntry[0]);

        // In this mode the method stops after resolving owner and ACLs, so nothing is created or
        // added to the handle map.
        if (DSImport.what) return;
        cat.debug("Creating Workspace object...");

        DSHandle retVal = null;
        // On import no handle is passed; otherwise the workspace is recreated under its source
        // handle.
        if(isImport){
            retVal = ((DSSessionSpecial) session).recreateWorkspace(null,props,"workspace",null,
              getMembershipGroup(),principalRef,SecurityList);
        } else {
            retVal = ((DSSessionSpecial) session).recreateWorkspace(new DSHandle(handle),props,"workspace",null,
              getMembershipGroup(),principalRef,SecurityList);
        }

        mhandle = retVal.toString();
        cat.debug("Workspace object: "+mhandle +" is created.");
        // if the map is -root
        if (isRoot) {
            try {
                ((DSAdminSession) this.session).addRoot(session.getObject(retVal,DSSelectSet.NO_PROPERTIES));
                cat.debug(retVal+" is added as root object.");
            } catch (DSAdminPrivilegeException e){
                cat.debug(retVal+" is not added as root object by "
                        +session.getLoginPrincipalHandle().toExternalForm()+". Message: "+e.getMessage());
            }
        }
        // add the mapping information for later child checking
        DSImport.addToHandleMap(handle,mhandle);
    }

    /**
     * Maps the first membershipGroup link through DSImport.handleMap, so only a group whose handle
     * is already recorded there is linked; an unmapped one gives null.
     */
    private DSHandle getMembershipGroup(){
        if(destlinks == null || destlinks.get("membershipGroup") == null){
           return null;
        }
        Vector mg = (Vector)destlinks.get("membershipGroup");
        String mapMg = (String)DSImport.handleMap.get(mg.firstElement());

        cat.debug("Get membershipGroup " + mapMg);
        if(mapMg == null){
           return null;
        } else {
           return new DSHandle(mapMg);
        }
    }

    public void replace(boolean isNew) throws DSException {
        super.replace(isNew);

       if(DSImport.isCSVImport){
          cat.debug("CSV format does not support modify/replace on Version/Rendition: "+handle);
          return;
       }

    }

}
