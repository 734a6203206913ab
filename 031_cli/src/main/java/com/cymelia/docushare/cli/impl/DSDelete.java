/*
 * Deletes server objects named by handle arguments. run opens a local session and applies the
 * optional -u login user and -o delegate user. It then resolves each argument to a handle, trying
 * the trash when parsing fails, skips handles the login principal cannot manage, and for a User
 * that owns other objects asks whether to delete those too. After one confirmation of the whole
 * list it processes each handle in order. Users and groups go through the expunge path, and with
 * -o a user's owned objects are first handed to the delegate; other objects are deleted, or
 * expunged with -x. With -w nothing is removed, and onDelete lists each object and its children
 * once instead.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSExpungeReport;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.cli.Utils;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DSDelete extends DSCommand
{
    static final String delegateOption = "-o";
    static final String expungeOption = "-x";
    static final String walkerOption = "-w";

    static final String msgConfirm = "dsdelete.confirm";

    static final String msgDeleted =  "dsdelete.deleted";

    static final String msgSysResource = "dsdelete.sysresource";

    static final String msgSucceed =  "dsdelete.succeed";

    static final String msgSucceed2 =  "dsdelete.succeed2";

    static final String msgFailed = "dsdelete.failed";

    static final String msgNotAuth = "err.object.notAuth";

    static final String msgNotFound = "err.object.notfound";

    static final String msgWalker =  "dsdelete.walker";
    static final String msgError = "err.format";

    static {
      registerCommandName("dsdelete");
      registerOption("-u",
                     getMessage("help.user"),
                     4);
      registerOption(delegateOption,
                     getMessage("help.owner"),
                     4);
      registerOption(expungeOption,
                     getMessage("help.expunge"),
                     0);
      registerOption(walkerOption,
                     getMessage("help.walk"),
                     0);
    }

  /**
   * Static, so the flag, the count and the seen list below belong to the class rather than to one
   * command instance; -w sets the flag, and while it is set the owner transfer is skipped and
   * onDelete only lists.
   */
  static boolean walker = false;
  /**
   * Sum of the counts from delete and expunge reports, or in walker mode the number of objects
   * listed; printed in the closing summary.
   */
  static int objectCount = 0;
  /**
   * Walker mode only: the toString of each object already listed, so an object reached through two
   * parents is printed and counted once.
   */
  static ArrayList objList = new ArrayList(50);

  public DSDelete ()
  {
    super();
    _dscLog = DSLogger.getInstance(DSDelete.class);
  }

  public void run() throws CommandException, DSException
  {
    DSLoginPrincipal loginPrincipal;
    DSObject targetObject;
    DSHandle handle;
    DSUser owner= null;
    List deleteObjs;
    int failedCount = 0;

    //Create a local session
    createLocalSession();

    //Check login user
    DSHandle loginPrincipalHandle;
    // -u must name a handle of class User that resolves to an object; only then is it made the
    // login principal.
    if(hasOption("-u")) {
      loginPrincipalHandle = (DSHandle) getOption("-u");
      if(!loginPrincipalHandle.getClassName().equals("User"))
        throw new CommandException(3403, "-u " +
         loginPrincipalHandle.toString());
      loginPrincipal = (DSLoginPrincipal) dssession.getObject(loginPrincipalHandle, DSSelectSet.NO_PROPERTIES);
      if(loginPrincipal == null)
        throw new CommandException(3402,
                                   loginPrincipalHandle.toString());
      setLoginPrincipal(loginPrincipal.getHandle());
    }

   //Check the specified delegate user
    if(hasOption(delegateOption)) {
      DSHandle ownerHandle = (DSHandle) getOption(delegateOption);
      if(!ownerHandle.getClassName().equals("User"))
        throw new CommandException(3403, delegateOption + ownerHandle.toString());

      owner = (DSUser) dssession.getObject(ownerHandle, DSSelectSet.NO_PROPERTIES);
      if(owner == null)
        throw new CommandException(3402,
                                    ownerHandle.toString());
    }

    //Check option walker
    if(hasOption(walkerOption)) {
         walker = true;
    }

    //Check the given handle
    deleteObjs = new ArrayList();
    boolean fromTrash;
    for(int num = 0; num < args.length; num++) {
         //Get the target handle or display error
         fromTrash = false;
         try {
          // Commas become spaces and the ends are trimmed, so an argument copied from a
          // comma-separated list, such as X followed by a comma, parses as X.
          if (args[num].indexOf(",") >= 0) {
            handle = Utils.parseHandle(args[num].replace(',',' ').trim(), dssession);
          } else {
            handle = Utils.parseHandle(args[num], dssession);
          }
         } catch (CommandException ce) {
           // Only error code 14 is retried against the trash, and any other parse error is
           // rethrown; a handle found in the trash skips the manage and ownership checks and goes
           // straight onto the delete list.
           if (ce.errorCode == 14) {
             //Try one more time with getDeletedObject
             try {
               handle = dssession.getDeletedObject(new DSHandle(args[num]), DSSelectSet.ALL_PROPERTIES).getHandle();
               fromTrash = true;
             } catch (DSException de) {
               throw new CommandException(14,
                  "Still invalid handle after checking with trashcan " + args[num]);
             }
          } else {
            throw ce;
          }
         }

         if(handle == null) {
            printMessage(DSPriority.WARN, getMessage(msgNotFound, args[num]));
            continue;
         } else if (fromTrash) {
            //If it is from trashcan add it and go on
            deleteObjs.add(handle);
            continue;
         }

         //Check that the object can be managed by the login principal
         targetObject = dssession.getObject(handle, DSSelectSet.NO_PROPERTIES);

         // A handle the login principal cannot manage is skipped with a warning instead of
         // stopping the run.
         if(!targetObject.canManage()) {
            printMessage(DSPriority.WARN,
                   getMessage(msgNotAuth, new String[] {dssession.getLoginPrincipalHandle().toString(), handle.toString()}));
            continue;
         }
         //Report the handle; it is added to the delete list below
         printMessage("add " + handle);

         //If target object is user, check the objects it oenws
         if (handle.getClassName().equals("User")) {
           // For a User, every owned object other than the user itself is collected, because
           // removing the user requires a decision about those objects.
           DSUser tuser = (DSUser) dssession.makeEmptyObject(handle);
           DSObjectIterator objs = tuser.getOwnedObjects(
                                   new DSSelectSet(
                                   new String[] {"title","isInteract","rendition_type"}));
           int count = 0;
           List subobjs = new ArrayList();
           while (objs.hasNext()) {
             DSObject obj = objs.nextObject();
             if (obj.equals(tuser)) { continue; }
             count ++;
             subobjs.add(obj.getHandle());
           }
           //If the target user(or group) owns any object and none of delegate specified
           //User must confirm to delete them
           if (count > 0 && !hasOption("-o"))  {
             //If in quiet mode, then we print one warning message and continue to next
             if (hasOption("-q")) {
               printMessage(DSPriority.WARN, "In quiet mode, can't delete user object and its belongs ("
                                           + handle.toString()+ " total owns " + count
                                           + " objects). Please remove '-q' option and try again!");
               continue;
             } else {
               //Other mode need confirmation to delete the user(and group) object and its belongs.
               if (confirm("Do you want delete the " + count + " objects owned by "
                          + handle.toString() + " (yes or no):")) {
                 deleteObjs.addAll(subobjs);
                 deleteObjs.add(handle);
               } else {
                 printMessage(DSPriority.INFO, "Skip delete object " + handle.toString());
                 continue;
               }
             }
           } else {
             //If no object belongs to the user(group) or some user/group object is specified
             //to be the delegate to process all objs the user/group owns then do this:
             deleteObjs.add(handle);
           }
         } else {
           //If target object is general object or group object do this:
           deleteObjs.add(handle);
         }
    }
    //If no delete this means on handle found or have permission, we exit from the method
    if(deleteObjs.isEmpty()) {
       _dscLog.warn("No object was specified to be deleted.");
       return;
    }
    //If have delete objects, we confirm then process them one by one
    DSHandle[] effectedObjs = (DSHandle[]) deleteObjs.toArray(new DSHandle[deleteObjs.size()]);
    // Joins all handles for the single confirmation below; for handles A, B and C the text is "A,
    // B, C". With -q no confirmation is asked.
    String objString = "";
    for (int i = 0; i < effectedObjs.length; i++)
        objString = (objString.length() > 0 ? (objString + ", " + effectedObjs[i].toString()) :
                    effectedObjs[i].toString());
    if (!hasOption("-q") && !confirm(getMessage(msgConfirm, objString)))  {
       printMessage("skip delete object=");
       return;
    }
    //Now process them
    printMessage("start delete object=");
    for (int i = 0; i < deleteObjs.size(); i++) {
        handle = (DSHandle) deleteObjs.get(i);
        printMessage("delete object=" + handle);
        try {
          //Try something in trashcan, we should display warnning
          if (dssession.containsObject(handle)) {
            //Go on
          } else {
            printMessage(DSPriority.TRACE, getMessage(msgDeleted, handle.toString()));
            failedCount ++;
            continue;
          }
        } catch (DSException de) {
          try {
            dssession.getDeletedObject(handle, DSSelectSet.NO_PROPERTIES);
          } catch (DSException e) {
            printMessage(DSPriority.TRACE, getMessage(msgDeleted, handle.toString()));
            failedCount ++;
            continue;
          }
        }
        //Try a system object, we should display warnning
        if (Utils.isSysObject(handle)) {
          printMessage(DSPriority.TRACE, getMessage(msgSysResource, handle.toString()));
          failedCount ++;
          continue;
        }
        //Start to process
        String className = handle.getClassName();
        if (className.equals("User")) {
          DSUser tuser = (DSUser) dssession.getObject(handle,DSSelectSet.NO_PROPERTIES);
          printMessage("delete user (" + tuser.getName() + ") and delegates to " + owner);
          // Transfer ownership of the user's objects to the delegate
          if(owner != null) {
           int replyObjectCount = 0;
            //Get owner links
            DSLinkIterator dsli = dssession.getSourcesLinkPairs(new DSHandle[] { tuser.getHandle() },
                                                                new String[] { "owner" }, false, null,
                                                                DSSelectSet.NO_PROPERTIES);
            while (dsli.hasNext()) {
              DSHandle related = dsli.nextObject().getLinkedObjectHandle();
              //Owner links to itself, need not change
              if (related.toString().equals(tuser.getHandle().toString())) {
                continue;
              } //Else, change it
              _dscLog.debug(related.toString() + " previously belonged to " +
                             tuser.getHandle().toString() + " delegated to " +
                             owner.getHandle().toString());
              if (!walker) {
                dssession.getObject(related,DSSelectSet.NO_PROPERTIES)
                         .replaceDestinations("owner", new DSObject[] { owner });
              }
              replyObjectCount++;
            }
            printMessage(DSPriority.INFO, "Transferred " + replyObjectCount +
                               " objects from " + tuser.getHandle().toString() + " to " + owner.getHandle().toString() );
          }
          // Removal of the user comes after the ownership transfer, so the transfer reads the
          // owner links while they still exist.
          onExpunge(tuser.getHandle());
        } else if (className.equals("Group")) {
          DSGroup tgroup = (DSGroup) dssession.getObject(handle, DSSelectSet.NO_PROPERTIES);
          printMessage("delete group (" + tgroup.getName() + ")");
          onExpunge(tgroup.getHandle());
        } else {
          printMessage("delete object (" + handle + ")");
          onDelete(handle, hasOption(expungeOption));
        }
    }

    // failedCount covers handles that were already gone or were system objects; handles skipped
    // earlier for permission or at a prompt are not counted.
    if(failedCount > 0)
      printMessage(DSPriority.WARN, getMessage(msgFailed, new Object[] { new Integer(failedCount) }));
    if(hasOption(expungeOption))
      _dscLog.info("Total " + objectCount + " object(s) expunged.");
    else
      _dscLog.info("Total " + objectCount + " object(s) deleted.");
    _dscLog.info("Ended normally.");
  }


  private void onExpunge(DSHandle handle) throws DSException {
    onDelete(handle, true);
  }

  /**
   * Returns the objects reached from ds through the six listed link types, at most 9999 of them;
   * returns null for a null object, which happens when onDelete cannot load a trashed handle.
   */
  private DSObjectIterator getChildren(DSObject ds) throws DSException {
    if (ds == null) { return null; }
    List types = new ArrayList();
    types.add("containment");
    types.add("subscription");
    types.add("version");
    types.add("rendition");
    types.add("bulletin");
    types.add("event");
    return ds.getDestinations((String[])types.toArray(new String[0]), 9999, DSSelectSet.NO_PROPERTIES);
  }

  /**
   * Logs which children were actually removed. It collects every child handle into a Set,
   * resetting objs first so reading starts at the beginning, then drops each handle the report
   * names as not deleted or not expunged. rpt must be a DSExpungeReport when expunge is true and a
   * DSDeleteReport otherwise; the parent handle is logged by the caller.
   */
  private void deleteObjs(Object rpt, DSObjectIterator objs, boolean expunge) throws DSException {
    if (objs == null) { return; }
    //Remove not being deleted objects, the remains will be printed to screen
    Set toDelObjs = new HashSet();
    objs.reset();
    while (objs.hasNext()) {
      DSObject o = objs.nextObject();
      toDelObjs.add(o.getHandle());
    }
    if (expunge){
      DSExpungeReport report = (DSExpungeReport) rpt;
      DSDeletedObjectInfoIterator objit = report.getObjectsNotExpunged();
      while (objit.hasNext()) {
        toDelObjs.remove(objit.nextInfo().getHandle());
      }
    } else {
      DSDeleteReport report = (DSDeleteReport) rpt;
      DSObjectIterator rptobjs = report.getObjectsNotDeleted();
      while (rptobjs.hasNext()) {
        DSObject o = rptobjs.nextObject();
        toDelObjs.remove(o.getHandle());
      }
    }
    //Finally log the deleted/expunged handles
    DSHandle[] objsarray = (DSHandle[]) toDelObjs.toArray(new DSHandle[0]);
    for (int i = 0 ; i < objsarray.length; i++) {
        if (expunge) {
            _dscLog.info(objsarray[i].toString() + " was expunged.");
        } else {
            _dscLog.info(objsarray[i].toString() + " was deleted.");
        }
    }
  }

  /**
   * Deletes or expunges one handle, or in walker mode lists it, and returns the report, which is
   * null in walker mode or when the server returns none. A DSException from the operation is
   * printed and rethrown, so run stops at this handle.
   */
  private Object onDelete(DSHandle handle, boolean expunge) throws DSException {
      try {
      Object expReport = null;
      Object delReport = null;
      DSObjectIterator subobjs = null;
      DSObject object = null;
      try {
        object = dssession.getObject(handle, DSSelectSet.NO_PROPERTIES);
        subobjs = getChildren(object);
      } catch (DSException de) { //If this is a trash object we'll get an exception
       }
    // Walker mode: the object is listed once with its unseen children. For handle H with unseen
    // children A and B, packIter returns "A, B" and appendString turns it into ", A, B", so the
    // message text is "H, A, B".
    if (walker) {
        // With -w, a handle that is only in the trash leaves object null, so its handle is listed.
        String objKey = (object != null) ? object.toString() : handle.toString();
        if (!objList.contains(objKey)) {
            objList.add(objKey);
            objectCount++;
            String ownObjMsg = handle.toString();
            printMessage(DSPriority.INFO, getMessage(msgWalker, ownObjMsg + appendString(ownObjMsg, packIter(subobjs))));
        }
    } else {
    if (expunge) {
      printMessage("Expunge " + handle.toString() + " and its children.");
      expReport = dssession.expungeObject(handle, DSSelectSet.NO_PROPERTIES);
      if (expReport != null) {
        if(_dscLog.isInfoEnabled()) {
          _dscLog.info(handle.toString() + " was expunged.");
          objectCount += ((DSExpungeReport)expReport).expungedObjectCount();
          deleteObjs(expReport, subobjs, true);
        }
      } else {
        _dscLog.info(handle.toString() + " was not expunged.");
      }
    } else {
      printMessage("Delete " + handle.toString() + " and its children.");
      delReport = dssession.deleteObject(handle, DSSelectSet.NO_PROPERTIES);
      if (delReport != null) {
        if(_dscLog.isInfoEnabled()) {
          int count = ((DSDeleteReport)delReport).deletedObjectCount();
          // A count of zero or less means the server removed nothing, which is read as the object
          // having been deleted before.
          if (count <= 0)
            _dscLog.info(handle.toString() + " was already deleted.");
          else {
            _dscLog.info(handle.toString() + " was deleted.");
            objectCount += count;
            deleteObjs(delReport, subobjs, false);
          }
        }
      } else {
        _dscLog.info(getMessage(msgFailed, handle.toString()));
      }
    }
    }
    return (expunge ? expReport : delReport);
  } catch(DSException e) {
      printMessage("Delete " + handle + " failed, caught " + e.toString());
      printMessage(DSPriority.ERROR, getMessage(msgError, getMessage(msgFailed, handle.toString()) + ", " + e.toString()));
      throw e;
    }
  }

  /**
   * Returns r alone when l is empty, and otherwise a comma and space followed by r; callers append
   * the result to l. Example: l "" and r "A" give "A", while l "A" and r "B" give ", B".
   */
  private String appendString(String l, String r) {
     if (l == null || l.length() == 0) {
       return r;
     } else {
       return ", " + r;
     }
  }

  /**
   * Consumes iter and joins the toString of each object not yet in objList, adding each to objList
   * and objectCount; returns an empty string for a null iterator.
   */
  private String packIter(DSObjectIterator iter) throws DSException, CommandException
  {
    String objs = "";
    if (iter == null) { return objs; }
    while(iter.hasNext()) {
      DSObject obj = iter.nextObject();
      String objH = obj.toString();
      if (!objList.contains(objH)) {
         String toAdd = appendString(objs, objH);
         objs += toAdd;
         objList.add(objH);
         objectCount++;
       }
     }
   return objs;
  }
}
