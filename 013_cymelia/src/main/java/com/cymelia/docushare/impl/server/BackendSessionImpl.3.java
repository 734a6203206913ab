package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbProperties;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.directory.DomainTable;
import com.cymelia.docushare.directory.impl.DomainTableImpl;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession {
    private final BackendServerImpl server;
    private DSHandle            loginPrincipalHandle;
    private Locale              locale;


    /**
     * count the instances of the requested class which this
     * <code>DSSession</code> knows about
     * @exception DSException if the count cannot be retrieved
     */
    public int getInstanceCount(String  className, boolean showDeleted, boolean applyAcl)
    throws DSException {
        long   startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.getInstanceCount "+className);

        if (!server.readModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("getInstanceCount");

            // count the instances of the requested class
            return connection.getInstanceCount(className, showDeleted, applyAcl,
                                               server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.getInstanceCount", startTime);
        }
    }

    /**
     * retrieve information about all of the instances of the requested class
     * which this <code>DSSession</code> knows about
     * @exception DSException if the instances cannot be retrieved
     */
    public DbInstancesIterator instances(String  className, DSSelectSet selectList, int options, int maxcount, long orderBy)
    throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.instances 1 "+className);

        if (!server.readModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("instances 1");

            // Threshold is set on every connection taken from the pool, since a pooled connection
            // may still carry a value set by an earlier caller.
            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            // retrieve information about the requested class and all of its subclasses
            return connection.instances(className, selectList, options, maxcount, orderBy,
                                        server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.instances 1", startTime);
        }
    }

    public DbInstancesIterator instances(String  className, DSSelectSet selectList, int options,
                                         String filterPropname, Object filterValue, int maxcount, long orderBy)
    throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.instances 2 "+className);

        if (!server.readModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("instances 2");

            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            // retrieve information about the requested class and all of its subclasses
            return connection.instances(className, selectList, options, filterPropname, filterValue,
                                        maxcount, orderBy,
                                        server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.instances 2", startTime);
        }
    }

    /**
     * retrieve information about all of the instances of the requested class
     * and all its subclasses which this <code>DSSession</code> knows about
     */
    public DbInstancesIterator instances(String  classname, DSSelectSet selectList, int options,
                                         String filterPropname, Object filterValue)
    throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.instances 3 "+classname);

        if (!server.readModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("instances 3");

            connection.setThreshold(server.getCommonConfig("123").getPropsThreshold());

            // retrieve information about the requested class and all of its subclasses
            return connection.instancesALL(classname, selectList, options, filterPropname, filterValue,
                                           server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.instances 3", startTime);
        }
    }


    /**
     * Get the public properties for an object.
     *
     * @param obj the object to get public Properties for.
     * @param user the user requesting the properties.
     * @return array of DSPropDesc of all public properties of the obj for user.
     *
     * @exception DSException  if the operation failed
     **/
    public DSPropDesc[] getInstancePropDescs(DSHandle obj, DSHandle user)
        throws DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.getInstancePropDescs" + obj);

        if (!server.readModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read or read-write mode");

        // declare DbConnection
        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("getInstancePropDescs");
            // retrieve information about the requested object
            DSPropDesc[] ret =
                connection.getInstancePropDescs(obj, user, true,
                                                server.getMembership(connection, loginPrincipalHandle));
            return ret;
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.getInstancePropDescs", startTime);
        }
    }

    /**
     * Get a list of user handles for users that are members of any private
     * property sets on this object.
     * The caller must be a content or site admin to call this method.
     *
     * @param obj the object to get private property set members for.
     * @return array of DSHandles for users
     *
     * @exception DSException  if the operation failed
     **/
    public DSHandle[] getPrivateInstancePropUsers(DSHandle obj)
            throws com.cymelia.docushare.DSAuthorizationException, DSException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.getPrivateInstancePropUsers" + obj);

        if (!server.readModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read or read-write mode");

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("getPrivateInstancePropUsers");

            // check membership
            DbMembership membership = server.getMembership(connection, loginPrincipalHandle);
            if (!membership.isContentAdmin() && !membership.isSiteAdmin())
                throw new DSAdminPrivilegeException(6,
                        loginPrincipalHandle.toString()+"Must be content or site admin.");
            return connection.getPrivateInstancePropUsers(obj, server.getMembership(connection, loginPrincipalHandle));
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
            if (server.logger.isTraceEnabled())
                endTrace("BackendSessionImpl.getPrivateInstancePropUsers", startTime);
        }
    }

    /**
     * Assures that the prototype contains all the required properties by
     * checking the required values against a superset of the values provided in the protoype.
     *
     * @param prototype the DbProperties object being set up for creating a new object.
     * @exception DSException a required property is missing
     **/
    private void assureRequiredProperties(DbProperties prototype)
            throws DSException {
        // Precondition: prototype.className must be a key in server.classes; an unknown class name
        // fails here on the cast lookup result before any property is checked.
        DbClass theClass = (DbClass)server.classes.get(prototype.className);

        DSPropDesc[] propDescs = theClass.propDescs;
        for (int i=0; i < propDescs.length; i++) {
            // A required property counts as missing when its map value is null, so an explicit
            // null value is treated the same as an absent key.
            if (propDescs[i].isRequired() &&
                (prototype.propertyMap.get(propDescs[i].getName()) == null)) {

                throw new DSException(12,
                    "Required property not provided at createObject: "+propDescs[i].getName());
            }
        }
    }


    /**
     * Assure that Object's required properties are provided and return them.
     * @param prototype The DbProperties object being set up for creating a new object.
     * @exception DSException a required property is missing
     **/
    private Map assureRequiredPropsInSubObject(DbProperties prototype)
        throws DSException {

        DbClass theClass = (DbClass)server.classes.get(prototype.className);
        DSPropDesc[] propDescs = theClass.propDescs;
        //Store values that require Object in. Later, we may need to copy these values to
        //value change versions.
        Map missingBaseProps = new HashMap();
        // Check each level of potential Object required values
        for (int i=0; i < propDescs.length; i++) {
            if (propDescs[i].isRequired()) {
                String propname = propDescs[i].getName();
                // Unlike assureRequiredProperties, a missing required property declared on Object
                // does not fail here; only properties declared on other classes throw.
                if (prototype.propertyMap.get(propname) == null) {
                    // The value saved for a missing Object-declared property is always null here,
                    // because this branch is reached only when the map lookup returned null; the
                    // returned map therefore records names with null values.
                    if (propDescs[i].getDeclaredClassName()
                        .equals("Object")) {
                        // Save values that request Object in.
                        // This is so we can copy to a value change.
                        missingBaseProps.put(propname,
                                             prototype.propertyMap.get(propname));
                    }
                    else {
                        throw new DSException(12,
                            "Required property not provided at " +
                            "createObject: "+propDescs[i].getName());
                    }
                }
            }
        }
        // An empty map means every required property was present or declared on a class other than
        // Object.
        return missingBaseProps;
    }



    /**
     * Collection of properties which may be copied from the
     * previous version on a type change to keep required properties
     * from being lost.
     *
     * @param oldHandle source of props
     * @param oldClass old (source) properties
     * @param newClass the newclass
     * @param prototype the properties of the new version (being changed)
     * @return DbProperties prototype with copied values added.
     * @exception DSException general error
     */
    private DbProperties assureRequiredChangeClassProperties(DSHandle oldHandle, DbClass oldClass,
                                                             DbClass newClass, DbProperties prototype,
                                                             DbConnection connection)
    throws DSException {
            // Only properties flagged copy-on-change in the old class and also declared by name in
            // the new class are fetched, so values the new class cannot hold are never copied.
            DSSelectSet getThese = new DSSelectSet();
            //Figure out which flagged props are also in new type.
            for (int i=0; i < oldClass.propDescs.length; i++) {
                if (oldClass.propDescs[i].isCopyOnChangeClass()) {
                    for (int j=0; j < newClass.propDescs.length; j++) {
                        if (newClass.propDescs[j].getName().
                            equals(oldClass.propDescs[i].getName())){
                            getThese.add(oldClass.propDescs[i].getName());
                            break;
                        }
                    }
                }
            }

            // With nothing to copy, no load is made and the prototype goes straight to the
            // required-property check.
            if (getThese.size() > 0) {
                //Then, get those props
                DbResultItem  copiedPropVals =
                    connection.loadProperties(oldHandle, getThese,
                                              server.getMembership(connection,loginPrincipalHandle));
                //Now set prototype props with supplied ones, ...
                for (Iterator iter = copiedPropVals.getProperties().keySet().iterator();
                        iter.hasNext();) {
                    String propName = (String)iter.next();
                    Object propValue = copiedPropVals.getProperties().get(propName);
                    // Copied values overwrite any value the caller already placed in the prototype
                    // under the same name.
                    prototype.propertyMap.put(propName, propValue);
                }
            }
            //Now assure required props are in prototype.
            assureRequiredProperties(prototype);
            return prototype;
    }


    /**
     * Log a warning if a version number other than the default is
     * provided.  Used on create and recreate.
     *
     * @param  prototype to check version number
     * @exception DSException
     */

private void checkVersionNumber(DbProperties prototype)
     throws DSException {
     DbClass theClass = (DbClass)server.classes.get(prototype.className);
     DSPropDesc[] propDescs = theClass.propDescs;

     for (int i=0; i < propDescs.length; i++) {
         // Only the first descriptor named version_number is examined; the loop stops there
         // whether or not a value was given.
         if (propDescs[i].getName().equals("version_number")) {
             Object propval = prototype.propertyMap.get("version_number");
             if (propval != null) {
                 // A non-default value is only logged and left in the prototype; no exception is
                 // raised.
                 if (!propval.equals(propDescs[i].getDefaultValue()))
                     server.logger.warn("Cannot set the version number, ignoring value provided.");
             }
             break;
         }
}
}


    /**
     * Require that create and modify dates are supplied.
     *
     * @param prototype properties of the object being recreated
     * @exception DSException a date is missing
     */
    private void assureCreateModifyDates(DbProperties prototype)
        throws DSException {
        // Both dates must be non-null; either one missing fails the recreate before any connection
        // is taken.
        if ((prototype.propertyMap.get("create_date") != null) &&
            (prototype.propertyMap.get("modified_date") != null)) {
        } else {
            throw new DSException(12,
                                  "Recreate needs create and modify dates.");
        }
    }

    /**
     * create an <code>DSObject</code> with the set of
     * user-provided properties specified in the prototype
     * @exception DSException the <code>DSObject</code> could not be created
     * @exception DSAuthorizationException the user does not have create permissions
     * @exception IllegalArgumentException the prototype contains illegal values
     */
    public DSHandle createObject(DbProperties prototype,
                                 String linkType, DSHandle source,
                                 DSHandle owner, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.createObject");

        if (prototype == null)
            throw new IllegalArgumentException();

        // State 0 is passed for a fresh create, while recreateObject passes 1 with a reused
        // handle.
        DSHandle h = createObject(null, prototype, linkType, source, owner, acl, 0);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.createObject", startTime);
        return h;
    }

    public DSHandle recreateObject(DSHandle reuseHandle, DbProperties prototype,
                                   String linkType, DSHandle source, DSHandle owner, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.recreateObject");

        if (prototype == null)
            throw new IllegalArgumentException();

        //Check that modify and create dates were given
        assureCreateModifyDates(prototype);

        DSHandle h = createObject(reuseHandle, prototype, linkType, source, owner, acl, 1);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.recreateObject", startTime);
        return h;
    }

    private DSHandle createObject(DSHandle reuseHandle, DbProperties prototype,
                                  String linkType, DSHandle source,
                                  DSHandle owner, DSAclEntry[] acl, int newState)
        throws DSException, DSAuthorizationException {

        // Creation needs read-write mode, a stricter test than the read mode the query methods
        // require.
        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read-write mode");
        // These classes and their subclasses are rejected because each has its own creation path
        // with extra rules.
        if (isTypeOf(prototype.className, "User") ||
            isTypeOf(prototype.className, "Group") ||
            isTypeOf(prototype.className, "Document") ||
            isTypeOf(prototype.className, "Version") ||
            isTypeOf(prototype.className, "Rendition")) {
            throw new IllegalArgumentException("Use class-specific create for "+
                                                   prototype.className);
        }

        boolean inheritACL = false;
        // A null link type skips link validation and leaves inheritACL false.
        if (linkType != null) {
            // check whether this is a valid link for this destination class
            DbClass dbclass = (DbClass)server.classes.get(prototype.className);
            // The link is accepted only if the target class lists it in destinationLinkTypes; a
            // class with no such list rejects every non-null link type.
            boolean okLink = false;
            if (dbclass.destinationLinkTypes != null) {
                for (int i=0;i<dbclass.destinationLinkTypes.length;i++) {
                    if (linkType.equals(dbclass.destinationLinkTypes[i])) {
                        okLink = true;
                        break;
                    }
                }
            }
            if (!okLink)
                throw new IllegalArgumentException("Invalid parent link type for "+prototype.className+": "+linkType);

            // if this is a container link type, know to inherit ACL from parent
            DbLinkDesc desc = server.getLinkDesc(linkType);
            // A link carrying source permissions, or one listed among the class's container link
            // types, makes the new object inherit the parent's ACL.
            if (desc.getSourcePermissions() > 0)
                inheritACL = true;
            else if (dbclass.containerLinkTypes != null) {
                for (int i=0;i<dbclass.containerLinkTypes.length;i++) {
                    if (linkType.equals(dbclass.containerLinkTypes[i])) {
                        inheritACL = true;
                        break;
                    }
                }
            }
        }

        // Required properties are checked before the locale default is added, so locale cannot
        // satisfy a requirement through that default.
        assureRequiredProperties(prototype);

        // //////  do special case check of saved queries
        if (isTypeOf(prototype.className, "SavedQuery")) {
            try {
                String xmlString = (String)prototype.propertyMap.get("query_string");
                // Any failure to parse the query text, including a missing or non-string
                // query_string, is reported as a DSException wrapping the cause.
                parseQueryXML(xmlString);
            } catch (Exception e) {
                throw new DSException(8,
                                      "Could not create valid DSQuery.",
                                      e);
            }
        }

        // //////   do special case of locale prop
        if ((prototype.propertyMap.get("Object.locale") == null)
            &&
            (prototype.propertyMap.get("locale") == null)) {
            // The session locale fills in only when neither the qualified nor the plain locale key
            // was supplied.
            prototype.propertyMap.put("locale", locale.toString());
        }

        //don't allow isRoot to be set at creation.
        if (prototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the " +
                "isRoot property at create time; use " +
                "DSSession.addRoot after creating the object.");
        }

        //don't allow isRecord to be set at creation.
        if (prototype.propertyMap.get("isRecord") != null) {
            // Identity comparison with Boolean.TRUE: only a value that is that exact instance is
            // rejected, and a non-Boolean value fails the cast.
            if ((Boolean)prototype.propertyMap.get("isRecord") ==
                 Boolean.TRUE) {
                throw new IllegalArgumentException("Cannot create an " +
                    "object with the isRecord property in the initial " +
                    "properties (the DSProperties object).");
            }
        }

        DSHandle objHandle;

        DbConnection connection = null;

        try {

            // open a connection
            connection = server.getConnection("createObject");
            // assure an ACL exists for this object
            acl = assureCreateObjectACL(linkType, acl, source, owner,
                                        inheritACL, connection,
                                        server.getMembership(connection,
                                                      loginPrincipalHandle));

            if (reuseHandle == null) {
                // allocate a handle for the object
                objHandle = connection.allocateHandle(prototype.className);
            } else {
                // A recreate reserves the caller's handle instead of allocating, so the object
                // comes back under its former identity.
                connection.reserveHandle(reuseHandle);
                objHandle = reuseHandle;
            }

            // begin the transaction
            connection.beginTransaction();

            // call database to create object
            connection.createObject(objHandle, prototype, owner, acl, source, linkType,
                                    newState,
                                    server.getMembership(connection, loginPrincipalHandle));

            // the object has been created
            connection.commit();
        } catch (DSException e) {
            // roll back the transaction
            connection.rollback();
            throw e;
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
        }

        // queue an event
        DSEventObjectInfo info = new DSEventObjectInfo(objHandle,
                                                       source, owner,
                                                       null);
        // The event is emitted only after commit and connection release, and lists every key of
        // the prototype including the locale added above.
        emitObjectEvent(4,
                        new DSEventObjectInfo[] { info },
                        (String[])prototype.propertyMap.keySet().toArray(new String[
                                                               prototype.propertyMap.size()]));

        // return the new handle
        return objHandle;
    }

    /**
     * create a group with the set of user-provided properties
     * specified in the prototype
     * @exception DSException the <code>DSGroup</code> could not be created
     * @exception DSAuthorizationException the user does not have create permissions
     * @exception DSInvalidLicenseException current DocuShare license does not allow this operation
     * @exception IllegalArgumentException the prototype contains illegal values
     */
    public  DSHandle createGroup(DbProperties prototype, DSHandle owner)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.createGroup");

        // License flag 48 marks an archive server, where groups may not be created directly;
        // recreateGroup does not make this check.
        if (server.isLicensed(48L))
            throw new DSException(6,
            "Direct group create not allowed on archive server.");
        if (prototype == null)
            throw new IllegalArgumentException();

        DSHandle h = createGroup(null, prototype, owner, null,
                                 0);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.createGroup", startTime);
        return h;
    }


    public DSHandle recreateGroup(DSHandle reuseHandle, DbProperties prototype,
                                  DSHandle owner, DSAclEntry[] acl)
    throws DSException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.recreateGroup");

        if (prototype == null)
            throw new IllegalArgumentException();

        //Check that modify and create dates were given
        assureCreateModifyDates(prototype);

        DSHandle h = createGroup(reuseHandle, prototype, owner, acl,
                                 1);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.recreateGroup", startTime);
        return h;
    }


    private DSHandle createGroup(DSHandle reuseHandle, DbProperties prototype,
                                 DSHandle owner, DSAclEntry[] acl,
                                 int newState)
        throws DSException, DSAuthorizationException, DSInvalidLicenseException {

        if (!server.readWriteModeNeeded())
            throw new DSBadStateException(25,
                                            "Operation failed because system is not in read-write mode");

        if (!isTypeOf(prototype.className, "Group"))
            throw new IllegalArgumentException("not a Group prototype");

        //  verify domain exists before anything else happens
        DomainTable dt = new DomainTableImpl();
        // The domain is checked first so an unknown domain fails before authority checks or
        // database work.
        if (!dt.exists((String)prototype.propertyMap.get("domain")))
            throw new IllegalArgumentException("Domain does not exist: "+prototype.propertyMap.get("domain"));

        //  check whether the configured group authority lets the caller
        //  create groups
        String allowed;
        try {
            // Any failure reading the group authority setting is wrapped as error 1100.
            allowed = server.getCommonConfig("123").getGroupAuthority();
        } catch (Exception e)  {
            throw new DSException(1100, e);
        }
        // With authority "guest" anyone may create groups; otherwise guest is refused, and "admin"
        // further requires an account admin. Any other value allows all non-guest callers.
        if (!allowed.equals("guest")) {
            if (loginPrincipalHandle.equals(DSUser.guest_handle))
                throw new DSException(1115,
                "Guest may not create groups.");
            else if (allowed.equals("admin")) {
                // This membership lookup takes no connection, unlike the others in this class.
                DbMembership mcaller = server.getMembership(loginPrincipalHandle);
                if (!mcaller.isAccountAdmin())
                    throw new DSException(1115,
                    "Group creation is restricted to admin.");
            }
        }

        // Required properties are checked after authority so an unauthorized caller learns nothing
        // about the prototype's completeness.
        assureRequiredProperties(prototype);

        // //////   do special case of locale prop
        if ((prototype.propertyMap.get("Object.locale") == null)
            &&
            (prototype.propertyMap.get("locale") == null)) {
            prototype.propertyMap.put("locale", locale.toString());
        }


        //don't allow isRoot to be set at creation.
        if (prototype.propertyMap.get("isRoot") != null) {
            throw new IllegalArgumentException("Cannot use set the " +
                "isRoot property on this type of object");
        }

        //don't allow isRecord to be set at creation.
        if (prototype.propertyMap.get("isRecord") != null) {
            if ((Boolean)prototype.propertyMap.get("isRecord") ==
                 Boolean.TRUE) {
                throw new IllegalArgumentException("Cannot create an " +
                    "object with the isRecord property in the initial " +
                    "properties (the DSProperties object).");
            }
        }

        // default the ACL, owner
        if (owner == null)
            owner = loginPrincipalHandle;

        // without a given ACL, grant an entry to all users
        if (acl == null)
            acl = new DSAclEntry[] { new DSAclEntry(DSGroup.all_users_handle,12) };

        Object group;

        DbConnection connection = null;

        try {
            // open a connection
            connection = server.getConnection("createGroup");

            if (reuseHandle == null) {
                // allocate a handle for the group
                group = connection.allocateHandle(prototype.className);
            } else {
                //Then connection is reserved from a restored group
                connection.reserveHandle(reuseHandle);
                group = reuseHandle;
            }

            // begin the transaction
            connection.beginTransaction();
            // call database to create group
            connection.createObject((DSHandle)group, prototype, owner, acl, null, null,
                                    newState,
                                    server.getMembership(connection, loginPrincipalHandle));

            // the group has been created
            connection.commit();
        } catch (DSException e) {
            // roll back the transaction
            connection.rollback();
            throw e;
        } finally {
            // release the connection back to the pool
            if (connection != null)
                server.releaseConnection(connection);
        }

        // queue an event
        DSEventObjectInfo info = new DSEventObjectInfo((DSHandle)group,
                                                       null, owner,
                                                       null);
        emitObjectEvent(4,
                        new DSEventObjectInfo[] { info },
                        (String[])prototype.propertyMap.keySet().toArray(new String[
                                                               prototype.propertyMap.size()]));
        // return the new object
        return (DSHandle)group;
    }

    /**
     * create a user with the set of user-provided properties
     * specified in the prototype
     * @exception DSException the <code>DSUser</code> could not be created
     * @exception DSAuthorizationException the user does not have create permissions
     * @exception DSAuthenticationException an invalid login was provided
     * @exception DSInvalidLicenseException current DocuShare license does not allow this operation
     */
    public DSHandle createUser(DbProperties prototype, String domain,
                               String username, String password)
        throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.createUser");

        if (server.isLicensed(48L))
            throw new DSException(6,
            "Direct user create not allowed on archive server.");
        if (prototype == null)
            throw new IllegalArgumentException();
        // All three login values are required because each is written into the prototype or used
        // to derive the stored password.
        if (domain == null || username == null || password == null)
            throw new IllegalArgumentException();

        prototype.propertyMap.put("domain", domain);
        prototype.propertyMap.put("username", username);

        // decode the supplied password and store it in encoded form
        encodeUtility encoder = new encodeUtility();
        // The incoming password arrives in encoded form; it is decoded, then re-encoded with the
        // lowercased username so the stored value does not depend on the username's case.
        password = encoder.decodeThis(password);
        String encodedPassword = AuthenticationUtilities.encodePassword(username.toLowerCase(), password);
        prototype.propertyMap.put("password", encodedPassword);

        // Username, domain and password are placed in the prototype before the shared create path
        // runs its checks.
        DSHandle h = createUser(null, prototype, 0);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.createUser", startTime);
        return h;
    }

    public DSHandle recreateUser(DSHandle reuseHandle, DbProperties prototype)
    throws DSException, DSAuthenticationException, DSAuthorizationException, DSInvalidLicenseException {
        long startTime = 0;
        if (server.logger.isTraceEnabled())
            startTime = beginTrace("BackendSessionImpl.recreateUser");

        if (prototype == null)
            throw new IllegalArgumentException();

        //Check that modify and create dates were given
        assureCreateModifyDates(prototype);

        DSHandle h = createUser(reuseHandle, prototype, 1);
        if (server.logger.isTraceEnabled())
            endTrace("BackendSessionImpl.recreateUser", startTime);
        return h;
    }

    private Boolean uniqueUserSynchronizer = new Boolean(true);


}
