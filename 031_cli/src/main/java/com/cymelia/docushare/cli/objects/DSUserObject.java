package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.cli.impl.DSImport;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import org.w3c.dom.Node;

/**
 * Import node for users: system users are updated in place, and others are matched by domain and
 * username according to nameRec.
 */
public class DSUserObject extends DSImportObject {

  static DSLogger cat = DSLogger.getInstance(DSUserObject.class);

  public DSUserObject(DSSession session, Node objnode, String operation, boolean isImport)
    throws DSException
  {
    super(session, objnode, operation, isImport);
  }

  @Override
  public void add() throws DSException {
    if (props == null) {
      return;
    }

    // User-1 and User-2 already exist on every target, so outside import they are updated rather
    // than created; only User-2 takes email and phone.
    if ( (!isImport) && (handle.equalsIgnoreCase("User-1") || handle.equalsIgnoreCase("User-2"))) {

      cat.debug("Begin process system user");

      DSHandle h = new DSHandle(handle);
      DSUser o = (DSUser) session.
          getAdminSession().
          getObject(h,
                    DSSelectSet.NO_PROPERTIES);

      // Call setTitle() only when title exists
      String title = (String) props.getPropValue("title");
      String email = (String) props.getPropValue("email");
      String phone = (String) props.getPropValue("phone");
      if (handle.equalsIgnoreCase("User-2") && (email != null) &&
          (email.trim().length() > 0)) {
        o.setEmail(email);
      }
      if ( (handle.equalsIgnoreCase("User-2")) && (phone != null) &&
          (phone.trim().length() > 0)) {
        o.set("phone", phone);
      }
      if ( (title != null) && (title.trim().length() > 0)) {
        o.setTitle(title);
      }

      o.save();

      mhandle = handle;
      DSImport.addToHandleMap(handle, handle);
    }
    else { // any other user

      // Find the User object by Username+Domain
      DSHandle handle = null;
      String username = (String) props.getPropValue("username");
      String password = (String) props.getPropValue("password");
      String domain = (String) props.getPropValue("domain");

      try {
        // A lookup error is treated the same as not found.
        handle = session.lookupUser(domain, username);
      }
      catch (DSException ex) {
        handle = null;
      }

      // nameRec 1 reuses a match or creates a new user, 2 requires a match, and any other value
      // fails when a match exists.
      if (DSImport.nameRec == 1) { // Preserve existing objects
        if (handle != null) {
          mhandle = handle.toExternalForm(); // The existing handle

          // Don't verify existence in cache as object was processed this invocation
          useReference = true;
          // Store internally and in the cache
          DSImport.addToHandleMap(this.handle, mhandle);

          return;
        }
      }
      else if (DSImport.nameRec == 2) { // Use existing objects
        if (handle == null) {
          cat.error("User object does not exist, username = " + username);
          throw new DSException(
              DSException.NOT_FOUND,
              "User object does not exist, username = " + username);
        }

        mhandle = handle.toExternalForm(); // The existing handle

        // Don't verify existence in cache as object was processed this invocation
        useReference = true;
        // Store internally and in the cache
        DSImport.addToHandleMap(this.handle, mhandle);

        return;
      } // Otherwise still create
      else { // An existing user is an error
        if (handle != null) {
          cat.error("User object already exists, username = " + username);
          throw new DSException(
              DSException.ALREADY_EXISTS,
              "User object already exists, username = " + username +
              " handle = " + handle.toExternalForm());
        }
      }
      // Counted before the dry-run return, so "what" mode still reports how many users would be
      // created.
      DSImport.newusercount++;

      if (DSImport.what) {
        return;
      }

      // USER
      cat.debug("Creating User object...");

      // Hash the password unless it already has the hashed length;
      // a single space stands for an empty password
      if (classname.equals("User") &&
          password.length() != DSImport.passwordLength) {
        if (password.equals(" ")) {
          password = "";
        }
        password = AuthenticationUtilities.encodePassword(username, password);
        props.setPropValue("password", password);
      }

      // Create the object using elements available through the API
      // that can support the creation of a user object
      DSHandle h = null;
      // An import lets the server pick a new handle; otherwise the source handle is kept.
      if (isImport) {
        h = ( (
            DSSessionImpl)session).
            recreateUser(null, props);
      }
      else {
        h = ( (
            DSSessionImpl)session).
            recreateUser(new DSHandle(this.handle), props);
      }

      mhandle = h.toExternalForm();
      cat.debug("User object " + mhandle + " created.");
      DSImport.addToHandleMap(this.handle, mhandle);
      addInstanceProps();
    }
  }

  @Override
  public void replace(boolean replaceNullProps) throws DSException {
    if (props == null) {
      return;
    }

    // Find the User object by Username+Domain
    DSHandle handle = null;
    String username = (String) props.getPropValue("username");
    String domain = (String) props.getPropValue("domain");

    // Cleared first so a failed lookup does not leave a mapping from an earlier call.
    mhandle = null;

    try {
      handle = session.lookupUser(domain, username);
    }
    catch (DSException ex) {
      handle = null;
    }

    if (handle == null) {
      cat.error("User object does not exist, username = " + username);
      throw new DSException(
          DSException.NOT_FOUND,
          "User object does not exist, username = " + username);
    }

    mhandle = handle.toExternalForm();
    DSImport.addToHandleMap(this.handle, mhandle);

    DSHandle h = new DSHandle(mhandle);
    DSObject dso = session.getObject(h, DSSelectSet.NO_PROPERTIES);
    DSProperties dsp = dso.getDSClass().createPrototype();
    if (dso == null) {
      throw new DSException(DSException.INVALID_HANDLE, "Invalid Handle.");
    }

    if (DSImport.what) {
      return;    // We don't want to import actually
    }

    // Set properties as specified in input
    String[] names = props.getPropNames();

    for (int ii = 0; ii < names.length; ii++) {
      DSPropDesc dspd = props.getPropDesc(names[ii]);
      Object val = props.getPropValue(names[ii]);

      // Without replaceNullProps, null inputs leave the target value unchanged.
      if (val == null) {
        if (replaceNullProps) { // Replace with defaults for null props
          // Get the property for this object from the document
          Node node = ImportUtil.getChildNode(objnode, "props");
          Node propnode = ImportUtil.getPropNode(node, names[ii]);
          // An absent prop node takes the class prototype default, while a prop that is present
          // but empty goes straight to the client workaround value.
          if (propnode == null) {
            // Use the default
            val = dsp.getPropValue(names[ii]);
            // Test for null to see if defaults is needed
            if (val == null) {
              val = doClientWorkaroundNullReplace(dspd);
            }
          }
          else {
            // Defaults to be used for empty props
            val = doClientWorkaroundNullReplace(dspd);
          }
        }
        else { // Props is null => don't try to set it - go get the next one
          continue;
        }
      }
      // Values that are already equal are skipped, which avoids pointless writes to read-only or
      // init-only properties.
      if ( (val != null) && (!val.equals(dso.get(names[ii])))) {
        // Don't attempt if property is readonly
        if (dspd.isReadOnly()) {
          cat.log(
              DSPriority.WARN,
              "Property " + names[ii] + " is readonly, can't be modified");
          continue;
        }
        // Don't attempt if this cannot be set except as initialization
        if (ImportUtil.skipProperty(baseClassname, names[ii], true)) {
          continue; // getting next property
        }
        // Replacing a property
        cat.debug(" *** Setting " + names[ii] + " = " + val);
        dso.set(names[ii], val);
      }
    }
    dso.save();

    if (DSImport.isCSVImport) {
      return;    // Omit ACLs for CSV imports
    }

    // Set any specified ACLs
    if (dso.canManage()) {
      DSAclEntry[] tes = null;
      tes = (acls == null) ? null :
          (DSAclEntry[])acls.toArray(new DSAclEntry[0]);
      if (tes != null) {
        dso.replaceAclEntries(tes, false, false);
      }
    }
    else {
      cat.info(session.getLoginPrincipalHandle() +
               " has no manager permission to modify ACL of " +
               dso.getHandle().toExternalForm());
    }
  }
}
