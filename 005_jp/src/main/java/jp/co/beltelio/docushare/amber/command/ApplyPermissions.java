/*
 * Serves the permissions form for one object by turning the posted checkbox state into ACL
 * changes. run picks an action from which submit parameter is present. For apply, it first folds
 * the checkboxes into the ACL data set saved in the session, via getAclDataSet and setPermissions.
 * It then either replaces the whole ACL from the form (applyPermissions) or sends only the changed
 * bits (mergePermissions), possibly as a background job. The option and owner-change paths save
 * the same state, then forward to a picker page. run must set the applyScope field before
 * applyPermissions reads it.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.amber.util.AmberUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.AclDataSet;
import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.UserChooser;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFObject;

public class ApplyPermissions implements WebCommand
{
  private final static String APPLY = "ApplySubmit";
  private final static String APPLY_BACKGROUND = "ApplySubmitBackground";
  private final static String RESET = "Reset";
  /**
   * Request parameter that lists one principal handle string per ACL row. Each value is also the
   * prefix for that row's checkbox parameters, such as "<handle>_reader" or "<handle>_manage",
   * read in getPermissions.
   */
  private final static String ACL_MEMBER = "acl_member";
  private final static String ADD_ENTRY = "add_entry";
  private final static String REMOVE_ENTRY = "remove_entry";
  private final static String SEARCH_STRING = "search_string";

  /**
   * Holds the ScopeRadio value for this request. run writes it before any call to
   * applyPermissions, which reads it to choose the cascade mode; mergePermissions reads ScopeRadio
   * again for itself.
   */
  String applyScope=null;

  /**
   * Checks the submit parameters in a fixed order: ChangeOwner, ChangeAccessList,
   * ReassignMembershipGroup, then apply (either button), then Reset. Only the first one present is
   * acted on, and a request with none of them does nothing.
   */
  public void run(WebRequest request) throws DSWebException, DSException, ServletException
  {
    DSHandle handle = request.getHandle();
    if (handle == null)
       throw new DSWebIncompleteException("handle");

    // Throws an info error for a handle that gives no object, before any parameter is read.
    DSObject dsobj = request.getDSSession().makeEmptyObject( handle );
    if ( dsobj == null )
        throw new DSWebInfoException( "not_exist" );

    String applySubmit = request.getParameter( APPLY );
    String applySubmitBackground = request.getParameter( APPLY_BACKGROUND );
    String resetSubmit = request.getParameter( RESET );
    String changeOwner = request.getParameter( "ChangeOwner" );
    String changeAccessList = request.getParameter( "ChangeAccessList" );
    String reassignMembershipGroup = request.getParameter( "ReassignMembershipGroup" );
    String applyWhat = request.getParameter( "ApplyWhat" );
    applyScope = request.getParameter( "ScopeRadio" );

    // Before leaving for the owner picker, the posted checkbox state is merged into the saved data
    // set and the options go into the HTTP session. This way the edits made so far are held when
    // the user comes back.
    if ( changeOwner != null ) {
       // Get saved ACL entries. 
       AclDataSet dataset = getAclDataSet(handle, request.getId());
       setPermissions(request, dataset, dsobj);
       saveOptions(request);

       // Remove old VDF User Chooser data to start fresh.  
       SessionDataManager dataMgr = SessionDataManager.getInstance();
       // The chooser data is keyed by the VDF session id, which is not the request id that keys
       // the ACL data set.
       String key = UserChooser.createKey();
       String id = request.getVDFSession().getId();
       dataMgr.remove( id, key );

       // Continue on with the page to pick the new owner.
       request.forward("ChangeOwner/"+handle.toString());
    } else if (changeAccessList!=null) {
       // Get saved ACL entries. 
       AclDataSet dataset = getAclDataSet(handle, request.getId());
       setPermissions(request, dataset, dsobj);
       saveOptions(request);

       // Continue on with the page to pick the new ACL user.
       request.forward("PickUserForACL/"+handle.toString());       
    } else if (reassignMembershipGroup!=null) {
       request.forward("ReassignMembershipGroup/"+handle.toString());       
    } else {
       // Both apply buttons take the same path. Whether a background job is started depends on the
       // object type and scope, not on which button was pressed.
       if ( applySubmit != null || applySubmitBackground!= null)
       {
          DSBackgroundJobID bg = null;

           try {
               // "onlyChanges" and "onlyChangesNoCascadeWrite" send only the changed bits through
               // mergePermissions. Any other value, including a missing ApplyWhat, rebuilds the
               // whole ACL from the checkboxes in applyPermissions.
               if ( applyWhat != null && (applyWhat.equals("onlyChanges")||applyWhat.equals("onlyChangesNoCascadeWrite")) )
               {
                  boolean noCascadeWrite = applyWhat.equals("onlyChangesNoCascadeWrite");
                  AclDataSet dataset = getAclDataSet(handle, request.getId());
                  setPermissions(request, dataset, dsobj);
                  bg = mergePermissions (request, dataset, dsobj, noCascadeWrite);
               }
               else
               {
                  // Just apply, but still get the ACL entries and set them to ensure
                  // that the ACL entry lists are in sync.
                  AclDataSet dataset = getAclDataSet(handle, request.getId());
                  setPermissions(request, dataset, dsobj);

                  bg = applyPermissions (request, dsobj);
               }
           } catch (DSException e) {
               // Only this error code is turned into a localized message naming the service. Every
               // other DSException is rethrown unchanged.
               if ( e.getErrorCode() == 1150 ) // Background Job Service not enabled
               {
                   DSConfig config = ConfigManager.getInstance().getDSConfig();
                   String serviceName = config.getMessage( "BackgroundJobService", request.getLocale() );

                   throw new DSWebInfoException( "service_not_enabled", serviceName);
               }
               else
               {
                   throw e;
               }
           }

           AclDataSet.createKey(handle);

           // Save the options to the httpSession, not the data set, so applying can be
           // performed over and over again.
           saveOptions(request);

           // bg is non-null only when a cascading scope started a background job. In that case the
           // user goes to the job result page, which is built from the job id and the object
           // handle.
           if (bg != null) {
              request.sendRedirect( request.getCommandBase() + "ResultBackgroundJob/" + bg.toString() + "/" + handle.toString() );
           } else {

              String returnStr = request.getParameter("vdf_results");
              // A non-empty vdf_results parameter makes redirectTo run with no command or
              // arguments. Otherwise the user returns to the object's Permissions page.
              if (returnStr != null && returnStr.length() > 0) {
                  request.redirectTo(null, (String[]) null);
              } else
              request.redirectTo( "ServicesLib", new String[]{ handle.toString(), "Permissions" } );
           }
       }
       else if ( resetSubmit != null )
       {
           // Reset drops this object's saved data set, so a later apply without a fresh
           // Permissions page fails with "expired_post" from getAclDataSet.
           String key = AclDataSet.createKey(handle);
           SessionDataManager.getInstance().remove(request.getId(), key);
           request.redirectTo( "ServicesLib", new String[]{ handle.toString(), "Permissions" } );
       }
    }
  }


  private void saveOptions(WebRequest request) throws DSException, DSWebException {
    // Save the options to the httpSession, not the data set, so applying can be
    // performed over and over again.
    HttpSession httpSession = request.getHttpSession();

    // These three attributes are read back from the raw request parameters and the handle, not
    // from the data set. A missing parameter stores null.
    httpSession.setAttribute("ApplyWhat", request.getParameter("ApplyWhat"));
    httpSession.setAttribute("ScopeRadio", request.getParameter("ScopeRadio"));
    httpSession.setAttribute("PermHandle", request.getHandle().toString()); // ensures parity with current object
  }


  /**
   * Builds a complete ACL from the ACL_MEMBER rows and then replaces the object's ACL with it. Any
   * principal not posted as a row loses its entry. Only the container scopes "excludeContents" and
   * "allContents" return a background job id; every other case returns null after a foreground
   * replace.
   */
  private DSBackgroundJobID applyPermissions(WebRequest request, DSObject dsobj) 
      throws DSException, DSWebException
  {
      List aclList = new ArrayList();

      String[] members = request.getParameterValues(ACL_MEMBER);

     // Check that there are members, and deal with
     // the case where there are none (i.e. the checkboxes
     // weren't there).
     if (members != null) {
        // loop over the ACL check boxes
        for(int i=0; i < members.length; i++) {
            // write out the DSAclEntry
            DSAclEntry entry = new DSAclEntry(new DSHandle(members[i]), getPermissions(request, members[i], dsobj));
            aclList.add(entry);
        }
     }

     // Check to see if the object is private.
     String isPrivate=request.getParameter("private");

     if (isPrivate!=null && isPrivate.equals("yes")) {

        // For a private object, bit 8 ("Search") is taken off the getDomainPrincipal(1002) entry.
        // If that was its only bit, the entry is dropped. For example, 0x2C becomes 0x2C & ~8 =
        // 0x24.
        for (ListIterator iter = aclList.listIterator(); iter.hasNext(); ) {
           DSAclEntry nextEntry = (DSAclEntry) iter.next();
           if (nextEntry.principal.equals(request.getDSSession().getDomainPrincipal(1002))) {
              if (nextEntry.permissions==8) {
                 iter.remove();
              } else {
                 // The secondary permissions are still there, just remove "Search".
                 int newPermissions = nextEntry.permissions & ~8;
                 DSAclEntry newEntry = new DSAclEntry(request.getDSSession().getDomainPrincipal(1002),newPermissions);
                 iter.remove();
                 // The replacement is added to the list directly, not through the iterator. The
                 // break right after stops the loop before the iterator is used again on the
                 // changed list.
                 aclList.add(newEntry);                 
              }
              break;
           }
        }
     } else {
        // We want ALL_USERS to have "Search" on this object.
        boolean foundAllUsers = false;
        int allUsersPermissions = 0;
        // For a non-private object, the getDomainPrincipal(1002) entry is taken out so it can be
        // re-added with bit 8 set. With no such row, the loop leaves allUsersPermissions at 0 and
        // the entry is created below.
        for (ListIterator iter = aclList.listIterator(); iter.hasNext(); ) {
           DSAclEntry nextEntry = (DSAclEntry) iter.next();
           if (nextEntry.principal.equals(request.getDSSession().getDomainPrincipal(1002))) {
              allUsersPermissions = nextEntry.permissions;
              foundAllUsers = true;
              iter.remove();
              break;
           }
        }
        if (foundAllUsers) {
           // The secondary permissions are still there, just add "Search".
           DSAclEntry entry = new DSAclEntry(request.getDSSession().getDomainPrincipal(1002),allUsersPermissions | 8);
           aclList.add(entry);
        } else {
           // There was no ALL_USERS entry. Nothing more than "Search".
           DSAclEntry entry = new DSAclEntry(request.getDSSession().getDomainPrincipal(1002),8);
           aclList.add(entry);           
        }
     }
     
     // All the Acl's added up

     DSAclEntry[] aclEntries = (DSAclEntry[])aclList.toArray(new DSAclEntry[aclList.size()]);

     DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
     DSBackgroundJobID bg = null;

     // For these container types the scope decides the call. "self" is a foreground replace of
     // this object alone. "excludeContents" passes cascade and strict hierarchy as true, true;
     // "allContents" passes true, false. Both of those run as a background job with a localized
     // description made from the untagged title and the handle.
     if ( dsobj.isTypeOf( "Collection" ) ||
          dsobj.isTypeOf( "BulletinBoard" ) ||
          dsobj.isTypeOf( "Calendar" ) ||
          dsobj.isTypeOf( "Workspace" ) ||
          dsobj.isTypeOf( "Wiki" ) ||
          dsobj.isTypeOf( "Weblog" ) )
     {
         if (applyScope!=null) {
            if (applyScope.equals("self")) {
               // this object, no workspace-entries, or containers
               dsobj.replaceAclEntries(aclEntries, false, false);
            } else if (applyScope.equals("excludeContents")) {
               // all this object's workspaces-entries, exclude any containers
               try {
                  String description = dsconfig.getMessage("replaceAclEntriesDescriptionCascade", new Object[] { AmberUtility.untagify(dsobj.getTitle()), dsobj.getHandle() }, request.getDSSession().getLocale());
                  bg = dsobj.replaceAclEntriesBackground(aclEntries, true, true,description);
               }
               catch(DSException e)
               {
                   switch( e.errorCode )
                   {
                      // Error code 5 during a cascade is reported as an authorization problem on
                      // an object inside the container. Other codes propagate.
                      case 5: // no authorization
                         throw new DSWebInfoException( "authorization_error_on_object_in_container" );
                      default: throw e;
                   }
               }
            } else if (applyScope.equals("allContents")) {
               // this object, all workspace-entries, all containers

               try {
                  String description = dsconfig.getMessage("replaceAclEntriesDescriptionCascade", new Object[] { AmberUtility.untagify(dsobj.getTitle()), dsobj.getHandle() }, request.getDSSession().getLocale());
                  bg = dsobj.replaceAclEntriesBackground(aclEntries, true, false,description);
               }
               catch(DSException e)
               {
                   switch( e.errorCode )
                   {
                      case 5: // no authorization
                         throw new DSWebInfoException( "authorization_error_on_object_in_container" );
                      default: throw e;
                   }
               }
            }
         }
      }
      else
      {
          // A Document with no ScopeRadio cascades the same as "allContents", in the foreground.
          // Other scope values leave the ACL unchanged.
          if ( dsobj.isTypeOf( "Document" ) )
          {
              if (applyScope!=null) {
                  if (applyScope.equals("allContents")) {
                      dsobj.replaceAclEntries(aclEntries, true, false);
                  } else if (applyScope.equals("self")) {
                      dsobj.replaceAclEntries(aclEntries, false, false);
                  }
              } else {
                  dsobj.replaceAclEntries(aclEntries, true, false);
              }
          }
          else if ( dsobj.isTypeOf( "Version" ) || dsobj.isTypeOf( "MailMessage" ) ) {
              // Version and MailMessage objects always use cascade true; every remaining type
              // replaces its own ACL only.
              dsobj.replaceAclEntries(aclEntries, true, false);
          } else {
              dsobj.replaceAclEntries(aclEntries, false, false);
          }
      }

      return bg;
  }

  /**
   * Applies only the differences recorded in the data set. Each entry goes to one of three groups:
   * new entries, which are added whole; removed entries, whose principal is dropped; or changed
   * entries, which get per-bit add and remove masks. The masks and the write bits held back from
   * cascading are then passed to modifyAclEntries, as chosen by the object's container links and
   * the scope. The returned job id is non-null only for a cascading scope.
   */
  private DSBackgroundJobID mergePermissions(WebRequest request, AclDataSet dataset, DSObject dsobj, boolean noCascadeWrite) 
     throws DSException, DSWebException
  {
     if ( dataset == null )
     {
         // Could not find *any* ACL data so post was expired
         throw new DSWebInfoException( "expired_post" );
     }

    DSBackgroundJobID bg = null;

    // addEntries holds permissions that may cascade. addEntriesNoCascade holds the write bits
    // split off for "onlyChangesNoCascadeWrite". removeEntries holds bit masks to clear, and
    // permRemove holds the principals to drop entirely.
    List addEntries = new ArrayList();
    List addEntriesNoCascade = new ArrayList();
    List removeEntries = new ArrayList();
    List permRemove = new ArrayList();
    boolean foundAllUsers = false;

    AclDataSet.AclEntry[] entries = dataset.getAclEntries();

     String isPrivate=request.getParameter("private");

    for (int i=0; i<entries.length; i++ ) {

        // Special treatment of ALL_USERS

        if (entries[i].principal.equals(request.getDSSession().getDomainPrincipal(1002)) && !entries[i].isRemoved()) {
           foundAllUsers = true;
           if (isPrivate!=null && isPrivate.equals("yes")) {
              if (entries[i].getPermissions()==8) {
                 // Our good old ACL copy has only "Search" here. Outta here.
                 dataset.removeAclEntry(entries[i].principal);
              } else {
                 // Our good old ACL copy has "Search" AND secondary permissions here. 
                 // The secondary permissions are still there, just remove "Search".
                 int newPermissions = entries[i].getPermissions() & ~8;
                 dataset.addAclEntry(entries[i].principal,newPermissions);
              }
           } else {
              // Not private: make sure ALL_USERS keeps "Search".

              System.out.println("ApplyPermissions.mergePermissions isPrivate=no: add Search permissions principal: "+entries[i].principal+", permissions: "+entries[i].getPermissions());

              // For example, saved permissions 0x24 become 0x24 | 8 = 0x2C.
              int allUsersPermissions = entries[i].getPermissions() | 8;
              dataset.addAclEntry(entries[i].principal, allUsersPermissions);

           }
        }

        if ( entries[i].isNew )
        {
            // new DSAclEntry  
            int addPerm = entries[i].getPermissions(); 

            // When write is being added and cascading writes are off, the write bits go to the
            // no-cascade list and the remainder cascades. In three-permission mode, 0x7E splits
            // into 18 (0x12) and 0x7E & ~0x12 = 0x6C. In the other mode, 0x0E splits into 2 and
            // 0x0C.
            if (noCascadeWrite && (addPerm & 2) != 0)
            {
               if (request.getDSSession().canDo("com.cymelia.docushare.threePermissionMode",dsobj).equals("yes")) {
                  addEntriesNoCascade.add( new DSAclEntry( entries[i].principal, 18 ) );
                  addEntries.add(new DSAclEntry(entries[i].principal, addPerm & ~0x12));
               }
               else {
                   addEntriesNoCascade.add( new DSAclEntry( entries[i].principal, 2 ) );
                   addEntries.add(new DSAclEntry(entries[i].principal, addPerm & ~2));
               }
            }
            else
            {
               addEntries.add(new DSAclEntry(entries[i].principal,addPerm));
            }          
        }
        else if ( entries[i].isRemoved() )
        {
            // remove DSPrincipal 
            permRemove.add( entries[i].principal );   
        }
        else
        {
           // Only bits whose checkbox changed since the set was saved go into a mask. For example,
           // read content turned on and write properties turned off, in five-checkbox mode, give
           // addPerm 0x20 and remPerm 2.
           int addPerm = 0;   // permissions to add to this acl entry
           int remPerm = 0;   // permissions to remove from this acl entry
               
           if (entries[i].isSearchPermissionChanged()) {
              if (entries[i].hasSearchPermission())
              {
                 addPerm = addPerm | 8; 
              }
              else 
              {
                 remPerm = remPerm | 8; 
              }
           }
           // Three-permission mode groups the bits. Read toggles 0x64, which is 0x40 | 0x20 | 4,
           // and write toggles 0x12, which is 0x10 | 2. The other mode toggles each of those five
           // bits on its own.
           if (request.getDSSession().canDo("com.cymelia.docushare.threePermissionMode",dsobj).equals("yes")) {
              if (entries[i].isReadPermissionChanged()) {
                  if (entries[i].hasReadContentPermission())
                  {
                     addPerm = addPerm | 0x64; 
                  }
                  else 
                  {
                     remPerm = remPerm | 0x64; 
                  }
              }
              if (entries[i].isWritePermissionChanged()) {
                  if (entries[i].hasWritePropertiesPermission())
                  {
                     addPerm = addPerm | 0x12; 
                  }
                  else 
                  {
                     remPerm = remPerm | 0x12; 
                  }
              }
           } else {
              if (entries[i].isReadContentPermissionChanged()) {
                  if (entries[i].hasReadContentPermission())
                  {
                     addPerm = addPerm | 0x20; 
                  }
                  else 
                  {
                     remPerm = remPerm | 0x20; 
                  }
              }
              if (entries[i].isReadPropertiesPermissionChanged()) {
                  if (entries[i].hasReadPropertiesPermission())
                  {
                     addPerm = addPerm | 4; 
                  }
                  else 
                  {
                     remPerm = remPerm | 4; 
                  }
              }
              if (entries[i].isReadHistoryPermissionChanged()) {
                  if (entries[i].hasReadHistoryPermission())
                  {
                     addPerm = addPerm | 0x40; 
                  }
                  else 
                  {
                     remPerm = remPerm | 0x40; 
                  }
              }
              if (entries[i].isWritePropertiesPermissionChanged()) {
                  if (entries[i].hasWritePropertiesPermission())
                  {
                     addPerm = addPerm | 2; 
                  }
                  else 
                  {
                     remPerm = remPerm | 2; 
                  }
              }
              if (entries[i].isWriteContentPermissionChanged()) {
                  if (entries[i].hasWriteContentPermission())
                  {
                     addPerm = addPerm | 0x10; 
                  }
                  else 
                  {
                     remPerm = remPerm | 0x10; 
                  }
              }
           }

           // The manage bit 1 is handled the same way in both modes.
           if (entries[i].isManagePermissionChanged()) {
              if (entries[i].hasManagePermission())
              {
                 addPerm = addPerm | 1; 
              }
              else 
              {
                 remPerm = remPerm | 1; 
              }
           }
           
           // An entry whose bits did not change adds nothing to either list, because both masks
           // stay 0.
           if (addPerm>0) {
              if (noCascadeWrite && (addPerm & 2) != 0) 
              {
                 if (request.getDSSession().canDo("com.cymelia.docushare.threePermissionMode",dsobj).equals("yes")) {
                    addEntriesNoCascade.add( new DSAclEntry( entries[i].principal, 18 ) );
                    addEntries.add(new DSAclEntry(entries[i].principal, addPerm & ~0x12));
                 } else {
                    addEntriesNoCascade.add( new DSAclEntry( entries[i].principal, 2 ) );
                    addEntries.add(new DSAclEntry(entries[i].principal, addPerm & ~2));
                 }
              }
              else
              {
              	  addEntries.add(new DSAclEntry(entries[i].principal,addPerm));              	
              }
           }
           if (remPerm>0) {
              removeEntries.add(new DSAclEntry(entries[i].principal,remPerm));              	
           }
        }
    }
    
    // This runs only when "private" is exactly "no" and no live getDomainPrincipal(1002) entry was
    // seen. A Search-only entry is then recorded in the data set and in the additions.
    if (!foundAllUsers && isPrivate!=null && isPrivate.equals("no")) {
       // There was no entry for ALL_USERS, but the object is not private,
       // so create an entry for ALL_USERS here.
       
       dataset.addAclEntry(request.getDSSession().getDomainPrincipal(1002),8);
       addEntries.add(new DSAclEntry(request.getDSSession().getDomainPrincipal(1002),8));
    }

    // We can now call the apply methods.
    //
    // Convert lists back to DSAclEntry, DSHandle, etc arrays
    // and pass them into the various methods.
    DSHandle[] entriesToPermRemove = null;
    if (!permRemove.isEmpty()) {
       entriesToPermRemove = (DSHandle[])permRemove.toArray(new DSHandle[permRemove.size()]);
    }

    DSAclEntry[] entriesToAdd = null;
    if (!addEntries.isEmpty()) {
       entriesToAdd = (DSAclEntry[])addEntries.toArray(new DSAclEntry[addEntries.size()]);
    }

    DSAclEntry[] entriesToAddNoCascade = null;
    if (!addEntriesNoCascade.isEmpty()) {
       entriesToAddNoCascade = (DSAclEntry[])addEntriesNoCascade.toArray(new DSAclEntry[addEntriesNoCascade.size()]);
    }

    DSAclEntry[] entriesToRemove = null;
    if (!removeEntries.isEmpty()) {
       entriesToRemove = (DSAclEntry[])removeEntries.toArray(new DSAclEntry[removeEntries.size()]);
    }
   
    String[] containerLinks = null;
    // MailMessage objects skip the container-link lookup and always go to the branch without
    // container links.
    if ( !dsobj.isTypeOf( "MailMessage" ) )
    {
        containerLinks = dsobj.getDSClass().getContainerSourceFor();
    }
    if (containerLinks != null && containerLinks.length > 0) {

           // Reads ScopeRadio again into a local that hides the applyScope field. Only "self",
           // "excludeContents" and "allContents" set the flags; another value keeps both false and
           // is applied like "self".
           String applyScope=request.getParameter("ScopeRadio");

           if (applyScope!=null) {
              boolean cascade = false;
              boolean strictHierarchy = false;

              if (applyScope.equals("self")) {
                 cascade = false;
                 strictHierarchy = false;
              } else if (applyScope.equals("excludeContents")) {
                 // workspace-only, no containers
                 cascade = true;
                 strictHierarchy = true;
              } else if (applyScope.equals("allContents")) {
                 cascade = true;
                 strictHierarchy = false;
              }

              // Without cascade the change runs in the foreground, and DSException passes through
              // as is. Only the cascading call maps error code 5 to an authorization message.
              if (!cascade) {
                 bg = modifyAclEntries(request, dsobj, entriesToAdd, entriesToAddNoCascade, entriesToRemove, entriesToPermRemove, cascade, strictHierarchy);
              } else {
                   try {
                       bg = modifyAclEntries(request, dsobj, entriesToAdd, entriesToAddNoCascade, entriesToRemove, entriesToPermRemove, cascade, strictHierarchy);
                   } catch( DSException e )
                   {
                       switch( e.errorCode )
                       {
                          case 5: // no authorization
                             throw new DSWebInfoException( "authorization_error_on_object_in_container" );
                          default: throw e;
                       }
                   }
              }              
           }
                      
    } else {
        // Entries split off by "onlyChangesNoCascadeWrite" are written to this object alone first.
        if ( entriesToAddNoCascade != null ) {
           dsobj.modifyAclEntries(entriesToAddNoCascade, null, null, false, false);
        }
        // Documents and MailMessages pass cascade true, and other types false. All three run in
        // the foreground, so bg stays null for this branch.
        if ( dsobj.isTypeOf( "Document" ) )
        {
           modifyAclEntries(request, dsobj, entriesToAdd, entriesToRemove, entriesToPermRemove, true, false);
        }
        else if ( dsobj.isTypeOf( "MailMessage" ) ) {
            modifyAclEntries(request, dsobj, entriesToAdd, entriesToRemove, entriesToPermRemove, true, false);
        }
        else 
        {
           modifyAclEntries(request, dsobj, entriesToAdd, entriesToRemove, entriesToPermRemove, false, false);
        }
     }
        
      return bg;
  }
    
  /**
   * Passes the arrays straight to the object's foreground modify call, so it has no job id to
   * return.
   */
  private void modifyAclEntries(WebRequest request, DSObject dsobj, DSAclEntry[] entriesToAdd, DSAclEntry[] entriesToRemove, DSHandle[] entriesToPermRemove, 
                                boolean cascade, boolean strictHierarchy) throws DSException
  {
     dsobj.modifyAclEntries(entriesToAdd,entriesToRemove,entriesToPermRemove, cascade, strictHierarchy);         
  }

  /**
   * Chooses between a foreground and a background ACL change. Entries held back from cascading are
   * written to this object first, on their own, and only then does the cascading background job
   * start for the rest. Without cascade, the held-back entries and the rest are both written to
   * this object in the foreground.
   */
  private DSBackgroundJobID modifyAclEntries(WebRequest request, DSObject dsobj, DSAclEntry[] entriesToAdd, DSAclEntry[] entriesToAddNoCascade, 
                                             DSAclEntry[] entriesToRemove, DSHandle[] entriesToPermRemove, boolean cascade, boolean strictHierarchy) 
     throws DSException 
  {
     // Returns null unless cascade is true.
     DSBackgroundJobID bg = null;
     DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();

     // The description is built on every call, though only the background call uses it.
     String description = dsconfig.getMessage("modifyAclEntriesDescriptionCascade", new Object[] { AmberUtility.untagify(dsobj.getTitle()), dsobj.getHandle() }, request.getDSSession().getLocale());

     if ( entriesToAddNoCascade != null ) {
        // No cascade-write first
        dsobj.modifyAclEntries(entriesToAddNoCascade,null,null, false, strictHierarchy);
     }
     if (cascade){
        bg = dsobj.modifyAclEntriesBackground(entriesToAdd,entriesToRemove,entriesToPermRemove, true, strictHierarchy, description);
     } else {
        dsobj.modifyAclEntries(entriesToAdd,entriesToRemove,entriesToPermRemove, cascade, strictHierarchy);        
     }

     return bg;
  }
  
  /**
   * Turns one row's checkboxes into a permission mask. Three-permission mode reads "_reader" and
   * "_writer"; the other mode reads five separate boxes, and every mode reads "_manage". For
   * example, reader plus writer in three-permission mode give 0x64 | 8 | 0x12 = 0x7E.
   */
  private int getPermissions(WebRequest request, String handleString, DSObject dsobj) throws DSException
  {
    int permissions = 0;

    String isPrivate=request.getParameter("private");
    
    if (request.getDSSession().canDo("com.cymelia.docushare.threePermissionMode",dsobj).equals("yes")) {
       if (request.getParameter(handleString + "_reader") != null) {
          // Checking reader also sets bit 8. In five-checkbox mode, only read properties does the
          // same.
          permissions = permissions | 0x64 | 8;
       }
       if (request.getParameter(handleString + "_writer") != null) {
          permissions = permissions | 0x12;
       }
    } else {
       if (request.getParameter(handleString + "_read_properties") != null) {
          permissions = permissions | 4 | 8;
       }
       if (request.getParameter(handleString + "_read_content") != null) {
          permissions = permissions | 0x20;
       }
       if (request.getParameter(handleString + "_read_history") != null) {
          permissions = permissions | 0x40;
       }
       if (request.getParameter(handleString + "_write_properties") != null) {
          permissions = permissions | 2;
       }
       if (request.getParameter(handleString + "_write_content") != null) {
          permissions = permissions | 0x10;
       }
    }

    if (request.getParameter(handleString + "_manage") != null) {
       permissions = permissions | 1;
    }

    // Bit 8 is added to every row only when "private" is exactly "no". "yes" or a missing value
    // leaves it as the boxes set it.
    if (isPrivate!=null && isPrivate.equals("no"))  // Check to see if the object is private.
    {
       permissions = permissions | 8;
    }

    // If the row's handle equals the object's owner handle, the checkboxes are discarded and the
    // full mask 4 | 0x20 | 0x40 | 2 | 0x10 | 1 | 8 = 0x7F is used. Any exception while finding the
    // owner keeps the mask built from the checkboxes.
    try {
      // The owner always gets all permissions
      if (handleString.equals(((VDFObject)request.getVDFObject(dsobj).owner()).handle())) 
      {
         permissions = 0;
         permissions = permissions | 4
               | 0x20 | 0x40
               | 2 | 0x10 
               | 1 | 8;     
      }
    } catch (Exception e) { }
 
    return permissions;
  }

  /**
   * Writes each posted row's mask into the data set with addAclEntry. Without ACL_MEMBER values
   * the set is not touched, and rows not posted keep their saved entries.
   */
  private void setPermissions(WebRequest request, AclDataSet dataset, DSObject dsobj)
      throws DSException, DSWebException
  {
    String[] members = request.getParameterValues(ACL_MEMBER);

    if (members != null)
    {
        // loop over the ACL check boxes
        for(int i=0; i < members.length; i++)
        {
            // write out the DSAclEntry
            int perms = getPermissions(request, members[i], dsobj);
            dataset.addAclEntry(new DSHandle(members[i]), perms);
        }
    }
  }


  // Retrieve the data set for the specified handle,
  // or throw an exception if the data isn't there!
  private AclDataSet getAclDataSet(DSHandle handle, String sessionId)
      throws DSWebException
  {
      // The set is found by the request's id together with the key derived from the object handle.
      // A set saved for another object or session is therefore not found.
      SessionDataManager dataMgr = SessionDataManager.getInstance();
      String key = AclDataSet.createKey(handle);

      // retrieve the data set
      AclDataSet dataset = (AclDataSet)dataMgr.get(sessionId, key);
      if ( dataset == null )
      {
          // The post is expired if there is no ACL data.
          throw new DSWebInfoException( "expired_post" );
      }

      return dataset;
  }
}
