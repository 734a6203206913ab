package com.cymelia.docushare;

import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSModifySchemaReport;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;
import java.util.Locale;

/**
 *  A DocuShare session with administrative operations.  <p>
 *
 *  To the extent that the act of authenticating and establishing a client
 *  server connection has value in and of itself, a session whose getUser()
 *  returns a guest user should be distinct from an unauthenticated control
 *  connection. However, in many cases it is more convenient to think of guest
 *  session as simply unauthenticated.
 */
public interface DSAdminSession extends DSSession {

    /**
     *  Adds an object to the list of roots from which certain searches are
     *  performed. This is used primarily for sites maintaining an isolated
     *  search index for one or more non-guest enabled collections.
     *
     *@param  obj                   the collection to be added to the set of
     *      search roots.
     *@exception  DSException       operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public void addRoot(DSObject obj)
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Removes an object from the list of search roots.
     *
     *@param  obj                   the collection to be removed from the set of
     *      search roots.
     *@exception  DSException       operation failed or object was not in the
     *      list of search roots.
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public void removeRoot(DSObject obj)
            throws DSException, DSAdminPrivilegeException;


    /**
     * Transfers the content and structure of user u1 to another existing
     * user u2 and then deletes user u1.
     *
     * @param  u1                      a user to be deleted
     * @param  u2                      a user to take over the content of user u1
     * @exception  DSException         failed operation
     * @exception DSAdminPrivilegeException insufficient privilege
     */
    public void changeUser(DSUser u1, DSUser u2)
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Make an empty DSSchemaChangeList object. It is added to and eventually
     *  submitted so that a series of modifications to the schema can be
     *  performed at one server-side operation.
     *
     *@return                       a DSSchemaChangeList to be specified when
     *      calling modifySchema
     *@exception  DSException       operation failed
     */
    public DSSchemaChangeList makeSchemaChangeList()
            throws DSException;


    /**
     *  Submits a list of changes presented in a DSSchemaChangeList to the
     *  server and blocks while server modifies the DocuShare repository's
     *  schema accordingly.
     *
     *@param  changes               list of modifications to be made to the
     *      classes and links
     *@return                       a report of the schema modification
     *@exception  DSException       operation failed
     *@exception  DSInvalidLicenseException		insufficient license
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public DSModifySchemaReport modifySchema(DSSchemaChangeList changes)
            throws DSException, DSAdminPrivilegeException,
            DSInvalidLicenseException;

    /**
     *  Clones an existing instanceable DSClass.
     *
     *@param  dsc                         class to be cloned
     *@param  name                        system name for clone
     *@param  prop_descs                  property descriptions for each inherited property. Order of these descriptions may be arbitrary
     *@param  class_prop_descs            property descriptions for each class prop, must contain labels for TRUE_LABEL and FALSE_LABEL for each boolean property and including any propNames from prop_descs parameter that are also listed in menupropnames
     *@param  labels                      labels for supported locales
     *@param  labels_plural               plurals labels for supported locales
     *@param  help_strings                Help text strings for supported locales
     *@param  menu_desc_default_labels    train sequences of properties to include in the menu display when no display sequence is specified
     *@param  is_cloneable                Can clones of this class be produced?
     *@param  display_sequences           When an object is displayed, for DisplayContext name, property names, or combinations are shown in order of appearance in array from left to right. For example, <code>display_sequences</code> might consist of 3 DSDisplaySequence objects, one for each member of DisplayContext.
     *@param  is_record                   Can objects of this class be filed?
     *@param  is_instantiable             Can objects of this class be created?
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  insufficient privilege
     *@exception  DSInvalidLicenseException  insufficient license
     *@return                             the cloned class
     */
    public DSClass cloneDSClass(DSClass dsc, String name,
                                DSPropDesc[] prop_descs,
                                DSPropDesc[] class_prop_descs,
                                String[] labels,
                                String[] labels_plural,
                                String[] help_strings,
                                String[] menu_desc_default_labels,
                                boolean is_cloneable,
                                DSDisplaySequence[] display_sequences,
                                boolean is_record,
                                boolean is_instantiable)
            throws DSException, DSAdminPrivilegeException,
            DSInvalidLicenseException;


    /**
     *  Convenience form of above method.
     *
     *@param  dsc                         class to be cloned
     *@param  name                        system name for clone
     *@param  prop_descs                  property descriptions for each inherited property. Order of these descriptions may be arbitrary
     *@param  class_prop_descs            property descriptions for each class prop, must contain labels for TRUE_LABEL and FALSE_LABEL for each boolean property and including any propNames from prop_descs parameter that are also listed in menupropnames
     *@param  labels                      labels for supported locales
     *@param  labels_plural               plurals labels for supported locales
     *@param  help_strings                Help text strings for supported locales
     *@param  menu_desc_default_labels    train sequences of properties to include in the menu display when no display sequence is specified
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  insufficient privilege
     *@exception  DSInvalidLicenseException  insufficient license
     *@return                             the cloned class
     */
    public DSClass cloneDSClass(DSClass dsc, String name,
                                DSPropDesc[] prop_descs,
                                DSPropDesc[] class_prop_descs,
                                String[] labels,
                                String[] labels_plural,
                                String[] help_strings,
                                String[] menu_desc_default_labels)
            throws DSException, DSAdminPrivilegeException,
            DSInvalidLicenseException;


    /**
     *  Forcibly ensure that any subclass-specific details in DSClasses that are
     *  out of sync are brought up to date.
     *
     *@exception  DSException                operation failed
     *@exception  DSAdminPrivilegeException  if user does not have Site
     *      Administration privilege.
     */
    public void refreshDSClasses()
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Creates a DSLinkDesc object for a new link type.
     *
     *@param  linkName                    The DS System name for this type of
     *      link.
     *@param  isSource                    If isSource or isDestination set to
     *      false, then this link type serves as a property type prevailing at
     *      this end of the Link.
     *@param  isDestination               If isSource or isDestination set to
     *      false, then this link type serves as a property type prevailing at
     *      this end of the Link.
     *@param  propMustBePresent           If set to true and isSource is set to
     *      true, then any object that gets a link of this type as a source
     *      adds all the properties of the destination.
     *@param  linkTypeLabels              labels for supported locales have
     *      DSSystem naming conventions.  May be null if not to be specified
     *      now.
     *@param  propHasLabelChoice          If set to true and isSource is set to
     *      true, then when this link is added to an object (as a source
     *      object), there is a property added to that object with a set
     *      associated with it of all the handles of the links of this type for
     *      that object; this property is displayed in a manner such that a
     *      label is set for each object whose object we have a link source. If
     *      set to false, there is no such link sub property on the linkSource.
     *@param  linkUsesSequence            Should links be numbered?
     *@param  linkHidden                  Link doesn't show up in user interface
     *@param  linkTypeReadOnly            Link is read-only
     *@param  linkMinDestination          The minimum number of destinations
     *      which will be allowed; the default, if 0, is no minimum.
     *@param  linkMaxDestination          The maximum number of destinations
     *      which will be allowed; the default, if 0, is no maximum.
     *@return                             the DSLinkDesc
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     *@exception  DSInvalidLicenseException		insufficient license
     */
    public DSLinkDesc createLinkDesc(java.lang.String linkName,
                                     boolean isSource,
                                     boolean isDestination,
                                     boolean propMustBePresent,
                                     java.lang.String[] linkTypeLabels,
                                     boolean propHasLabelChoice,
                                     int linkUsesSequence,
                                     boolean linkHidden,
                                     boolean linkTypeReadOnly,
                                     int linkMinDestination,
                                     int linkMaxDestination)
            throws DSException, DSAdminPrivilegeException,
            DSInvalidLicenseException;
	
	/**
	*	Creates a DSLinkDesc object for a new link type.
	*	
	*	@param linkName The DS System name for this type of link.
	*	@param isSource If isSource or isDestination set to false, then this link type serves as a property type prevailing at this end of the Link.
	*	@param isDestination If isSource or isDestination set to false, then this link type serves as a property type prevailing at this end of the Link.
	*	@param propMustBePresent If set to true and isSource is set to true, then any object that gets a link of this type as a source adds all the properties of the destination.
	*	@param linkTypeLabels labels for supported locales have DSSystem naming conventions.  May be null if not to be specified now.
	*	@param propHasLabelChoice If set to true and isSource is set to true, then when this link is added to an object (as a source object), there is a property added to that object with a set associated with it of all the handles of the links of this type for that object; this property is displayed in a manner such that a label is set for each object whose object we have a link source.  If set to false, there is no such link sub property on the linkSource.
	*	@param linkUsesSequence Should links be numbered?
	*	@param linkHidden Link doesn't show up in user interface
	*	@param linkTypeReadOnly Link is read-only
	*	@param linkMinDestination The minimum number of destinations which will be allowed; the default, if 0, is no minimum
	*	@param linkMaxDestination The maximum number of destinations which will be allowed; the default, if 0, is no maximum
	*	@param linkAllowDuplicateDestinations Should duplicate destinations be allowed?
	*	@return DSLinkDesc
	*	@exception DSException	operation failed
	*	@exception DSAdminPrivilegeException operation failed because the currently logged in user does not have privilege to execute it.
	*	@exception DSInvalidLicenseException	insufficient license
	*/
	public DSLinkDesc createLinkDesc(java.lang.String linkName,
                                     boolean isSource,
                                     boolean isDestination,
                                     boolean propMustBePresent,
                                     java.lang.String[] linkTypeLabels,
                                     boolean propHasLabelChoice,
                                     int linkUsesSequence,
                                     boolean linkHidden,
                                     boolean linkTypeReadOnly,
                                     int linkMinDestination,
                                     int linkMaxDestination,
                                     boolean linkAllowDuplicateDestinations)
            throws DSException, DSAdminPrivilegeException,
            DSInvalidLicenseException;


    /**
     *  Returns a list of all the users with private settings of the DSInstance
     *  property identified by the supplied property handle.
     *
     *@param  h                         A unique identifier used by the server
     *      to locate the property.
     *@return                           An array of user handles that have
     *      private settings of this property.
     *@exception  DSAuthorizationException  you aren't authorized to use this
     *      function
     *@exception  DSException           operation failed
     */
    public DSHandle[] getPrivateInstancePropUsers(DSHandle h)
            throws DSAuthorizationException, DSException;

    /**
     *  Sets the label for a class for a specified locale. An empty string
     *  passed as label value has the effect of deleting the label for the
     *  specified class for this locale. If the server is deployed for
     *  localization and no label is associated with the locale, the default
     *  label is used.
     *
     *@param  classname                   the DocuShare system name for this
     *      class.
     *@param  loc                         the locale
     *@param  label                       the label to use for this class in the
     *      given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public void setClassLabel(String classname, Locale loc, String label)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the plural label for a class for a specified locale.
     *
     *@param  classname                   the DocuShare system name for this
     *      class.
     *@param  loc                         the locale
     *@param  label                       the plural label to use for this class
     *      in the given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setClassLabelPlural(String classname, Locale loc, String label)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the label for a property for a specified locale. An empty string
     *  passed as label value has the effect of deleting the label for the
     *  specified property for this locale. If the server is deployed for
     *  localization and no label is associated with the locale, the default
     *  label is used.
     *
     *@param  propName                    the property name
     *@param  loc                         the locale
     *@param  label                       the label to use for this property in
     *      the given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setPropLabel(String propName, Locale loc, String label)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the label for a true value of a boolean property for a specified
     *  locale.
     *
     *@param  trueLabel  the label for the true value of this boolean property
     *@param  propName   the property name
     *@param  loc        the specific locale in question
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setTrueLabel(String propName, Locale loc, String trueLabel)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the label for a false value of a boolean property for a specified
     *  locale. An empty string passed as label value has the effect of deleting
     *  the label for the specified property and locale.
     *
     *@param  falseLabel  the label for the false value of this boolean property
     *@param  propName    the property name
     *@param  loc         the specific locale in question
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setFalseLabel(String propName, Locale loc, String falseLabel)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the label for a menuDesc property for a specified locale and
     *  menuDesc. An empty string passed as label value has the effect of
     *  deleting the label for the specified property, menuDesc, and locale. If
     *  the server is deployed for localization and no label is associated with
     *  the locale, the default label is used.
     *
     *@param  propName                    the propName of the menuDesc property
     *      to be labeled.
     *@param  menuDesc                    the menuDesc for which the label is to
     *      be applied.
     *@param  loc                         the specific locale.
     *@param  label                       the label to use for this menuDesc in
     *      the given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setMenuDescLabel(String propName, String menuDesc, Locale loc,
                                 String label)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the context sensitive help for a property for a specified locale.
     *
     *@param  propName                    the property name
     *@param  loc                         the locale
     *@param  helpText                    the help text to use for this property
     *      in the given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setPropHelp(String propName, Locale loc, String helpText)
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Sets the label for a link type for a specified locale.
     *
     *@param  linkName                    the DocuShare name of the link
     *@param  isSource                    If <code>true</code> set the source
     *      label; otherwise, set the destination label.
     *@param  loc                         the specific locale in question
     *@param  label                       the label to use for this link in the
     *      given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setLinkLabel(String linkName,
                             boolean isSource,
                             Locale loc,
                             String label)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the help for a link type for a specified locale.
     *
     *@param  linkName                    the DocuShare name of the link
     *@param  isSource                    If <code>true</code> set the source
     *      help; otherwise, set the destination help.
     *@param  loc                         the specific locale in question
     *@param  helpText                    the help text to use for this link in
     *      the given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setLinkHelp(String linkName,
                            boolean isSource,
                            Locale loc,
                            String helpText)
            throws DSException, DSAdminPrivilegeException;

    /**
     *  Sets the extended part of the label for the link type for a specified
     *  locale.
     *
     *@param  linkName                    the DocuShare name of the link type
     *@param  loc                         the specific locale in question
     *@param  label                       the label to use for this link type in
     *      the given locale
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it
     */
    public void setLinkTypeLabel(String linkName, Locale loc, String label)
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Notify the server that a change was made to a configuration file.
     *
     *@param  configType                  the kind of configuration that changed
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have Site Administrative
     *      privileges.
     */
    public void configChanged(String configType)
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Notifies the server that the classification settings changed, so that
     *  the search index can be rebuilt.
     *
     *@param  handle                      Any object whose index records need to
     *      be rebuilt.
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public void classificationChanged(DSHandle handle)
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Causes the server to rebuild the search index records for each object.
     *
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public void rebuildSearchIndex()
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Reports the status of the search index rebuild.
     *
     *@return                             the reindex status
     *@exception  DSException             operation failed
     *@exception  DSAdminPrivilegeException  operation failed because the
     *      currently logged in user does not have privilege to execute it.
     */
    public DSReindexAllStatus rebuildSearchIndexStatus()
            throws DSException, DSAdminPrivilegeException;


    /**
     *  Returns the count of objects without parents.
     *
     * @return                            the number of orphan objects
     *@exception  DSException             operation failed
     */
    public int getOrphanObjectCount()
            throws DSException;


    /**
     * Returns the count of objects without parents that have at
     * least one property defined.  If propNames is null, then all
     * properties are considered.  If className is null, then all
     * classes are considered.
     *
     *@return                             the number of orphan objects
     *@exception  DSException             operation failed
     */
    public int getOrphanObjectCount(String className, String[] propNames)
            throws DSException;


    /**
     * Iterates through orphan objects without restriction.  These are
     * objects that have no parents.
     */
    public DSObjectIterator getOrphanObjects(DSSelectSet select)
            throws DSException;


    /**
     * Iterates through orphan objects restricted by class and properties
     * as in getOrphanObjectCount.
     */
    public DSObjectIterator getOrphanObjects(String className,
                                             String[] propNames,
                                             DSSelectSet select)
            throws DSException;

    /**
     * Return the license key.
     */
    public String getLicenseKey()
            throws DSException;

    /**
     * Change the DS license key.
     */
    public void setLicenseKey(String newKey)
            throws DSException, DSAdminPrivilegeException;

    /**
     * Looks up the credential for the given handle through this administrative session.
     */
    public DSCredential getCredential(DSHandle handle)
            throws DSException;

    /**
     * Change the system mode
     */
    public void setSystemMode(int mode)
            throws DSException, DSAdminPrivilegeException;

    /**
     * Trim audit trail (and other system tables) up to timestamp
     * specified.
     */
    public void trimAccessBefore(Date timestamp)
            throws DSException, DSAdminPrivilegeException;

    /**
     * Set records management feature mode for one or more
     * DSClasses, or disable for all.
     *@param  classes                   the DSClasses.  If this parameter is
     * null, then the 'disable' argument is checked.
     *@param  disable                  when classes is null, a value of
     * true means to disable RM for *all* classes.
     *@exception DSInvalidLicenseException if the current license does not
     * permit this feature.
     *@exception  DSException             operation failed
     */
    public void setRMEnable(DSHandle[] classes, boolean disable)
            throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;

    /**
     * Set SOAP interaction features mode for one or more
     * DSClasses, or disable for all.
     *@param  classes                   the DSClasses.  If this parameter is
     * null, then the 'disable' argument is checked.
     *@param  disable                  when classes is null, a value of
     * true means to disable SOAP interaction for *all* classes.
     *@exception DSInvalidLicenseException if the current license does not
     * permit this feature.
     *@exception  DSException             operation failed
     */
    public void setInteractEnable(DSHandle[] classes, boolean disable)
            throws DSInvalidLicenseException, DSAdminPrivilegeException, DSException;

    /**
     * Report the current number of active guest sessions.
     */
    int getActiveGuestCount()
            throws DSException;

    /**
     * Report the number of times that a request for a guest user was
     * rejected because the guest session pool had been exhausted.
     */
    int getGuestLimitExceededCount()
            throws DSException;


    /**
     * Report the number of connection requests the server has processed.
     */
    long getConnectionRequestCount()
            throws DSException;

}
