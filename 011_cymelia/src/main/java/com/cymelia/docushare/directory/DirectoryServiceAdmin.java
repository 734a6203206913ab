/*
 * Declares the remote calls an administration client makes against the directory, reached through
 * DirectoryServiceAdminFactory.getAdminService. Every method throws RemoteException, so each call
 * can fail in transport as well as with a DirectoryException from the directory side. The calls
 * cover listing domains, listing accounts on either side, synchronizing and adding external users
 * and groups, moving accounts to a new distinguished name, and converting accounts between
 * internal and external domains. close ends the client's use of the service.
 */
package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.directory.impl.RdnSequence;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Remote administration of the directory: the domains, the users and groups of the external
 * (LDAP) domains and their DocuShare accounts, their synchronization and conversion between
 * internal and external accounts. The lists are ArrayLists of HashMaps keyed by the property
 * names below.
 */
public interface DirectoryServiceAdmin extends Remote {

    /** Properties read for a user. */
    public static final String[] STANDARD_USER_INFO_KEYS = { "username", "first_name", "last_name", "email", "phone", "remote_DN" };

    /** Properties read for a group. */
    public static final String[] STANDARD_GROUP_INFO_KEYS = { "title", "description", "remote_DN" };

    /**
     * Each domain list returns names only, and the kind of domain wanted (all, editable, internal,
     * internal and editable, external) is chosen by which of these five calls is made, not by an
     * argument.
     */
    public String[] getDomains() throws RemoteException, DirectoryException;

    public String[] getDomainsEditable() throws RemoteException, DirectoryException;

    public String[] getDomainsInternal() throws RemoteException, DirectoryException;

    public String[] getDomainsInternalEditable() throws RemoteException, DirectoryException;

    public String[] getDomainsExternal() throws RemoteException, DirectoryException;

    /**
     * The returned object extends Remote but declares no methods of its own, so a caller must know
     * the provider's own type to do anything with it.
     */
    public DirectoryServiceAdminUnique getUniqueAdminService(String sProvider) throws RemoteException, DirectoryException;

    /**
     * The outcome comes back as an int code rather than an exception, and what to test is picked
     * by the int iTestPrincipal together with a DN and password, so client and service must agree
     * on both sets of codes.
     */
    public int testConnection(int iTestPrincipal, String sTestDn, String sTestPassword) throws RemoteException, DirectoryException;

    public void close() throws RemoteException, DirectoryException;

    /**
     * Listing calls come in pairs: the long form narrows the result with sa_filterKeys and caps it
     * at lSizeLimit entries, while the short form takes neither.
     */
    public ArrayList getInternalDsUsers(String sInternalDomain, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getInternalDsUsers(String sInternalDomain) throws RemoteException, DirectoryException;

    public ArrayList getExternalDsUsers(String sExternalDomain, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalDsUsers(String sExternalDomain) throws RemoteException, DirectoryException;

    public ArrayList getExternalDsGroups(String sExternalDomain, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalDsGroups(String sExternalDomain) throws RemoteException, DirectoryException;

    public ArrayList getExternalDsUsersWithoutLdapAccounts(String sExternalDomain, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalDsUsersWithoutLdapAccounts(String sExternalDomain) throws RemoteException, DirectoryException;

    /**
     * Only the calls that read entries from the external directory, getExternalUsers,
     * getExternalGroups and their WithoutDsAccounts forms, take saProperties naming the properties
     * to return; the getExternalDs and getInternalDs calls take no such parameter.
     */
    public ArrayList getExternalUsersWithoutDsAccounts(String sExternalDomain, String[] saProperties, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalUsersWithoutDsAccounts(String sExternalDomain, String[] saProperties) throws RemoteException, DirectoryException;

    public ArrayList getExternalUsers(String sExternalDomain, String[] saProperties, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalUsers(String sExternalDomain, String[] saProperties) throws RemoteException, DirectoryException;

    public ArrayList getExternalGroupsWithoutDsAccounts(String sExternalDomain, String[] saProperties, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalGroupsWithoutDsAccounts(String sExternalDomain, String[] saProperties) throws RemoteException, DirectoryException;

    public ArrayList getExternalGroups(String sExternalDomain, String[] saProperties, String[] sa_filterKeys, long lSizeLimit) throws RemoteException, DirectoryException;

    public ArrayList getExternalGroups(String sExternalDomain, String[] saProperties) throws RemoteException, DirectoryException;

    /**
     * Synchronization is offered for one user name, for an array of names, or for the whole
     * domain, while groups are addressed by distinguished name instead.
     */
    public void synchronize(String sExternalDomain, String sExternalUsername) throws RemoteException, DirectoryException;

    public void synchronize(String sExternalDomain, String[] saExternalUsers) throws RemoteException, DirectoryException;

    public void synchronizeAll(String sExternalDomain) throws RemoteException, DirectoryException;

    public void synchronizeGroup(String sExternalDomain, String sExternalGroupDn) throws RemoteException, DirectoryException;

    /**
     * Only the multi-group and domain-wide group calls, and addGroups, carry autoMemberCreation;
     * synchronizeGroup for a single DN has no such switch.
     */
    public void synchronizeGroups(String sExternalDomain, String[] saExternalGroupDns, boolean autoMemberCreation) throws RemoteException, DirectoryException;

    public void synchronizeGroupsAll(String sExternalDomain, boolean autoMemberCreation) throws RemoteException, DirectoryException;

    /**
     * The three rename calls differ in how names are given: domain and username strings for a
     * user, an RdnSequence plus new RDN text and a domain base for a user, and two RdnSequences
     * for a group.
     */
    public void changeUserDistinguishedName(String sOldExternalDomain, String sOldExternalUsername, String sNewExternalDomain, String sNewExternalUsername) throws RemoteException, DirectoryException;

    public void changeUserDistinguishedName(String sDomain, RdnSequence oldRdn, String newRdn, String domainBase) throws RemoteException, DirectoryException;

    public void changeGroupDistinguishedName(String sOldExternalDomain, RdnSequence oldRdn, RdnSequence newRdn) throws RemoteException, DirectoryException;

    public void addUsers(String sExternalDomain, String[] saExternalUsernames, boolean bSynchronizeGroups) throws RemoteException, DirectoryException;

    public void addGroups(String sExternalDomain, String[] sExternalGroupDns, boolean bSynchronize, boolean bAutoMemberCreation) throws RemoteException, DirectoryException;

    /**
     * The batch form returns an ArrayList and takes sMatchingProperty instead of explicit external
     * names, while the single-user form names both accounts and returns nothing.
     */
    public ArrayList convertUsersToExternal(String sMatchingProperty, String sInternalDomain, String sExternalDomain, String[] saInternalUsers) throws RemoteException, DirectoryException;

    public void convertUserToExternal(String sDsDomain, String sDsUsername, String sExternalDomain, String sExternalUsername) throws RemoteException, DirectoryException;

    /**
     * The operator handle pair throws only RemoteException, unlike the directory calls around it.
     */
    public DSHandle getOperatorHandle() throws RemoteException;

    public void setOperatorHandle(DSHandle h) throws RemoteException;

    /**
     * The only call in the interface that takes a new password.
     */
    public void convertUserToInternal(String sExternalDomain, String sExternalUsername, String sInternalDomain, String sInternalUsername, String sNewPassword) throws RemoteException, DirectoryException;
}
