package com.cymelia.docushare.recordsmgmt;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * Defines the DSRME session. The lifetime of a DSRMESession is bounded by
 * a DocuShare user (DSSessionIdentity) session. The first session, a guest
 * session, always has a Locale of en_US. If desired, a Locale other than en_US
 * must be set up by the setLocale(Locale locale) method.
 *
 */
public interface DSRMESession extends Remote {

    /**
     * Performs preparation for ending the session. After calling this method,
     * the session is officially invalid and any subsequent calls on it results
     * in a RemoteException being thrown.
     *
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void close()
      throws RemoteException,
             DSRMEException;

    /**
     * Promotes an object in DocuShare to a new record in the RM component.
     *
     * @param handle        Handle of the object in DocuShare
     * @param componentName Current Records Management component name
     * @param recordType    Record type into which to declare the object
     * @param properties    Set of new property bindings
     * @return Info about the declare, useful for undeclaring
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public DeclarationInfo declareRecord(DSHandle handle,
                                         String componentName,
                                         DSRMERecordType recordType,
                                         Map properties)
      throws RemoteException,
             DSRMEException;

    /**
     * Promotes an object in DocuShare to a new record in the RM component.
     *
     * @param handle Handle of the object in DocuShare
     * @param componentName Current Records Management component name
     * @param recordType Record type into which to declare the object
     * @param properties Set of new property bindings
     * @param containerRecordID Container Record ID of the object to be declared
     * @return Info about the declare, useful for undeclaring
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public DeclarationInfo declareRecord(DSHandle handle,
                                         String componentName,
                                         DSRMERecordType recordType,
                                         Map properties,
                                         String containerRecordID)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns The current Locale of the session.
     *
     * @return Session locale
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public Locale getLocale()
      throws RemoteException,
             DSRMEException;

    /**
     * Retrieves the RM component descriptor display label for the specified
     * RM component descriptor name in the default locale.
     *
     * @param componentName Record Management component name
     * @return Record Management component descriptor localized label
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public String getRMComponentDescriptorLabel(String componentName)
      throws RemoteException,
             DSRMEException;

    /**
     * Retrieves the RM component descriptor display label based on locale and componentDesc name
     * for default locale.
     *
     * @param componentName Name of Records Management component
     * @param componentDesc Descriptor of Records Management component
     * @return Localized label
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public String getRMComponentDescriptorLabel(String componentName,
                                                DSRMEComponentDesc componentDesc)
      throws RemoteException,
             DSRMEException;

    /**
     * Retrieves the Records Management component hierarchy label for the
     * specified component name in the default locale.
     *
     * @param componentName Record Management component name
     * @return Record Management component localized label
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */

    public String getRMComponentLabel(String componentName)
      throws RemoteException,
             DSRMEException;

    /**
     * Retrieves the Records Management component hierarchy 'name' from the
     * component 'display' label.
     *
     * @param label Localized display label of the Records Management component
     * @return Name of the Records Management component
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public String getRMComponentName(String label)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns an array of record types allowed by the records management
     * system within the specified container.
     *
     * @param componentName Name of container component
     * @return Array of legal record types
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public DSRMERecordType[] getRMLegalRecordTypes(String componentName)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns an array of record types allowed by the records management
     * system within the specified container.
     *
     * @param componentType Type of container component
     * @return Array of legal record types
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public DSRMERecordType[] getRMLegalRecordTypes(DSRMEFilePlanComponentType componentType)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns the record declare mapped properties.
     *
     * @param componentDescriptor Component descriptor
     * @param docuShareClassSelectSet
     * @return set of property name/value pairs
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public Map getRMMappedProperties(DSRMEComponentDesc componentDescriptor,
                                     DSSelectSet docuShareClassSelectSet)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns the ERM defined property descriptors mapped to DocuShare classes during
     * record declaration.
     *
     * @param componentDesc Component descriptor
     * @return set of property name/value pairs
     * @throws RemoteException if an RMI exception occurring
     * @throws DSRMEException
     */
    public DSPropDesc[] getRMMappedPropDescs(DSRMEComponentDesc componentDesc)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns RM property values for a given property set.
     *
     * @param componentName Component name
     * @param distinctPropDescs Descriptor of properties to be updated by ERM
     * @return set of property name/value pairs
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public Map getRMPropValues(String componentName, DSPropDesc[] distinctPropDescs)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns the ERM defined properties for the specified records management
     * component.
     *
     * @param componentDescriptor Component descriptor
     * @return set of property descriptors
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public DSPropDesc[] getRMPropDescs(DSRMEComponentDesc componentDescriptor)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns the union of all defined property descriptors based on criteria.
     *
     * @param recordType Component descriptor
     * @param excludeHiddenProps Set to true to exclude hidden properties
     * @param excludeReadOnlyProps Set to true to exclude read only properties
     * @return list of property descriptors
     * @throws RemoteException
     * @throws DSRMEException
     */
    public DSPropDesc[] getRMPropDescsDeclare(DSRMERecordType recordType,
                                              boolean excludeHiddenProps,
                                              boolean excludeReadOnlyProps)
      throws RemoteException,
             DSRMEException;

    /**
     * Returns an iterator over a taxonomy in the record management system.
     *
     * @param startComponentName Name of start container component
     * @param typeName           Type name of items to include
     * @param includeStartItem   Set to true to include start item
     * @param includeLeavesOnly  Set to false to enumerate raw list of items
     * @param includeContainersOnly Set to true to include containers only
     * @param componentTypes        Array of required allowable types for items
     * @return An enumeration of taxonomy items
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public DSRMETaxonomyIterator getRMTaxonomy(String startComponentName,
                                               String typeName,
                                               boolean includeStartItem,
                                               boolean includeLeavesOnly,
                                               boolean includeContainersOnly,
                                               DSRMERecordType[] componentTypes)
      throws RemoteException,
             DSRMEException;

    /**
     * Performs native records management system registration of DocuShare
     * as a recognized host.
     *
     * @return Registered remote host
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public String registerHost()
      throws RemoteException,
             DSRMEException;

    /**
     * Registers specified principal with the records management system.
     * Note: If this fails, the implementation must be sure any required
     * clean up is performed.
     *
     * @param principal Principal to be registered
     * @param world World
     * @return Registered records management user name
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public String registerRMPrincipal(DSHandle principal,
                                      Map world)
      throws RemoteException,
             DSRMEException;

    /**
     * Registers specified principals with the records management system.
     * Note: If this fails, the implementation must be sure any required
     * clean up is performed.
     *
     * @param principals Principals to be registered
     * @param world World
     * @return Registered records management users
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public Map registerRMPrincipals(DSHandle[] principals,
                                    Map world)
      throws RemoteException,
             DSRMEException;

    /**
     * Sets the Locale applies to the session. Setting the Locale for
     * the session impacts the values returned for properties that are
     * internationalized, enumerated types, etc.
     *
     * @param locale Session locale
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void setLocale(java.util.Locale locale)
      throws RemoteException,
             DSRMEException;

    /**
     * Runs a predefined test, optionally with data setup and tear down for
     * the test.
     *
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void runTest()
      throws RemoteException,
             DSRMEException;

    /**
     * Stops the current session. After this method is issued any subsequent
     * calls fail. If resources are shared or serialized through the RME, then
     * this method releases the resources.
     *
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void stop()
      throws RemoteException,
             DSRMEException;

    /**
     * Causes the specified record to be destroyed in the records management
     * system.
     *
     * @param recordID Record to be destroyed
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void submitDestroyRecord(String recordID)
      throws RemoteException,
             DSRMEException;

    /**
     * Changes the record class info for the specified record in the records
     * management system.
     *
     * @param recordID          Record to be undeclared
     * @param componentName     Component name
     * @param recordType        Text describing the new record type info
     * @param properties        Properties to be applied to the reclassified
     *                          record handled by this service class
     * @return                  The information that can be used to reclassify
     *                          the record back to the ERM
     * @throws RemoteException  if an RMI exception occurs
     * @throws DSRMEException
     */
    public DeclarationInfo submitReclassifyRecord(String recordID,
                                                  String componentName,
                                                  DSRMERecordType recordType,
                                                  Map properties)
      throws RemoteException,
             DSRMEException;

    /**
     * Changes record properties in DocuShare and the records management
     * system. Note the DSRMEServer handles any property mapping for any
     * ERM and/or DS class that handles record property maintenance.
     *
     * @param recordID      Record to be modified
     * @param properties    New properties to be applied to the record
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void submitRecordPropertyChange(String recordID,
                                           Map properties)
      throws RemoteException,
             DSRMEException;

    /**
     * Undeclares a record in the records management system.
     *
     * @param recordID Record to be undeclared
     * @param keepObjects Set to true to keep DocuShare objects
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void submitUndeclareRecord(String recordID,
                                      boolean keepObjects)
      throws RemoteException,
             DSRMEException;

    /**
     * Performs native records management system clean up of DocuShare
     * as a recognized host.
     *
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void unregisterHost()
      throws RemoteException,
             DSRMEException;

    /**
     * Performs native records management sustem de-registrationfor user.
     *
     * @param rmPrincipal Records compoent info from registration
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void unregisterRMPrincipal(DSHandle rmPrincipal)
      throws RemoteException,
             DSRMEException;

    /**
     * Performs native records management system
     * de-registration for user.
     *
     * @param componentName Records compoent name from registration
     * @param registeredUserName Registered user name from registration
     * @throws RemoteException if an RMI exception occurs
     * @throws DSRMEException
     */
    public void unregisterRMPrincipal(String componentName,
                                      String registeredUserName)
      throws RemoteException,
             DSRMEException;
}
