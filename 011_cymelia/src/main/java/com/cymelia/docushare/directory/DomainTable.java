package com.cymelia.docushare.directory;

import java.util.Map;

/**
 * This interface determines specific methods that can be used to
 * list/return attributes of user directory the domains registered with
 * the DocuShare systems.  Domains interplay nicely with
 * the way DocuShare operates internally to differentiate between external and internal
 * DocuShare users so that external users can be validated via an external authentication mechanism.
 *
 */
public interface DomainTable
{

    /* ------------------------------------------------------------
     * DomainTable - listDomains
     *
     * list all domains
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomains()
        throws DirectoryException;


    /* ------------------------------------------------------------
     * DomainTable - listDomainsEnabled
     *
     * List all domains in the table except those that are inactive.
     * This includes all external and editable domains.
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomainsEnabled()
        throws DirectoryException;


    /* ------------------------------------------------------------
     * DomainTable - listDomainsEditable
     *
     * List all domains that are enabled for editing.  This means domains
     * for which user records can be defined.  No external domain can
     * be editable, because the list of users is obtained externally.
     * This list does not include the Guest domain.
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomainsEditable()
        throws DirectoryException;


    /* ------------------------------------------------------------
     * DomainTable - listDomainsInternal
     *
     * List all domains that are defined as internal; i.e. they have
     * a special DocuShare handling.
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomainsInternal()
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - listDomainsInternalEditable
     *
     * List all domains that are defined as Internal and Editable.
     * This list does not include the GUEST DocuShare domain.
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomainsInternalEditable()
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - listDomainsExternal
     *
     * List all domains that are defined as external; i.e. they have
     * no special internal DocuShare handling.  No user records are
     * defined for these domains.
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomainsExternal()
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - listDomainsInactive
     *
     * List all domains that are defined to be inactive; meaning,
     * logins to accounts in these domains are not permitted.
     *
     * arguments:
     *
     * return: An array of domain names (string)
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        listDomainsInactive()
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainTable
     *
     * This method returns a map of all domains and their attributes.
     * The caller of this method should treat the Map as read-only.
     *
     * arguments: none
     *
     * return: A Map of Domain / Domain attributes.
     * The map's keys are the domain names (String) and the map's
     * values are String arrays.
     * These string arrays contain the labels and locators for the
     * authentication and directory mechanisms.
     *
     * For example, the map is of the form:
     *
     *     map [ domain ] = strings
     *
     * where:
     *     domain is the name of a domain.
     *
     *     strings are strings describing the domain where:
     *
     *     strings[0]  is type
     *     strings[1]  is authentication label
     *     strings[2]  is authentication locator
     *     strings[3]  is directory label
     *     strings[4]  is directory locator
     *     strings[5]  is subtree search enable
     *     strings[6]  is event listener enable
     *
     * exceptions: none
     *
     * ------------------------------------------------------------------ */

    public abstract Map<String,String[]>
        getDomainTable()
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainTableRow
     *
     * This method returns string attributes for a given domain.
     *
     * arguments:
     *
     *    domain is the domain for which we wish to return data.
     *
     * return: An array of attributes for the given domain.
     *
     *    an array of strings whose values are:
     *
     *     strings[0]  is type
     *     strings[1]  is authentication label
     *     strings[2]  is authentication locator
     *     strings[3]  is directory label
     *     strings[4]  is directory locator
     *     strings[5]  is subtree search enable
     *     strings[6]  is event listener enable
     *
     * Null is returned if no information for the given domain is
     * defined.
     *
     * exceptions: none
     *
     * ------------------------------------------------------------------ */

    public abstract String[]
        getDomainTableRow(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainType
     *
     * This method returns the type of the given domain.  The domain must
     * be defined.
     *
     * arguments:
     *
     *    domain is the domain for which we wish to return the type.
     *
     * return: type (string)
     *
     *    type is internal or external.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String
        getDomainType(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainAuthenticationLabel
     *
     * This method returns the authentication label of the given domain.
     * The domain must be defined.
     *
     * arguments:
     *
     *    domain is the domain for which we wish to return the authentication label.
     *
     * return: label (string)
     *
     *    label is the authentication label.  This is a human readable name.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String
        getDomainAuthenticationLabel(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainAuthenticationLocator
     *
     * This method returns the authentication locator of the given domain.
     * The domain must be defined.
     *
     * arguments:
     *
     *    domain is the domain for which we wish to return the authentication locator.
     *
     * return: locator (string)
     *
     *    locator tells how to set up and configure authentication for the domain.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String
        getDomainAuthenticationLocator(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainDirectoryLabel
     *
     * This method returns the user database label of the given domain.
     * The domain must be defined.
     *
     * arguments:
     *
     *    domain is the domain for which we wish to return the user database label.
     *
     * return: label (string)
     *
     *    label is the user directory label. This is a human readable name.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String
        getDomainDirectoryLabel(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - getDomainDirectoryLocator
     *
     * This method returns the user database locator of the given domain.
     * The domain must be defined.
     *
     * arguments:
     *
     *    domain is the domain for which we wish to return the user database locator.
     *
     * return: locator (string)
     *
     *    locator tells how to set up and configure attribute for the domain.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract String
        getDomainDirectoryLocator(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - exists
     *
     * Return whether the domain exists in the table.
     *
     * arguments:
     *
     *    domain is the domain of interest.
     *
     * return: true or false
     *
     *         true   if domain exists in table.
     *         false  if domain does not exist in table.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract boolean
        exists(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - isInternal
     *
     * Return whether the domain is defined to be internal.
     *
     * arguments:
     *
     *    domain is the domain of interest.
     *
     * return: true or false
     *
     *         true   if domain exists in table and type is internal.
     *         false  if domain does not exist in table or is external.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract boolean
        isInternal(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - isExternal
     *
     * Return whether the domain is defined to be external.
     *
     * arguments:
     *
     *    domain is the domain of interest.
     *
     * return: true or false
     *
     *         true   if domain exists in table and type is external.
     *         false  if domain does not exist in table or is internal.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract boolean
        isExternal(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - isInactive
     *
     * Return whether the domain has the flag INACTIVE set.  Inactive
     * domains get their user records declared but may not log into the
     * system.
     *
     * arguments:
     *
     *    domain is the domain of interest.
     *
     * return: true or false
     *
     *         true   if domain exists in table and is inactive.
     *         false  if domain does not exist in table or is active.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract boolean
        isInactive(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - isSystem
     *
     * Return whether the domain has the flag ACTIVE and is not the Guest domain.
     * System is defined to be the set of active, internal domains.
     *
     * arguments:
     *
     *    domain is the domain of interest.
     *
     * return: true or false
     *
     *         true   if domain exists in table and is not inactive, and is not Guest.
     *         false  otherwise.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract boolean
        isSystem(String domain)
        throws DirectoryException;



    /* ------------------------------------------------------------
     * DomainTable - isEnableSubtreeSearch
     *
     * Return whether the domain has enable subtree searching.
     *
     * arguments:
     *
     *    domain is the domain of interest.
     *
     * return: true or false
     *
     *         true   if domain exists in table and subtree search is enabled.
     *         false  if domain does not exist in table or subtree search is disabled.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */

    public abstract boolean
        isEnableSubtreeSearch(String domain);


    /* ------------------------------------------------------------
    * DomainTable - isEnableListener
    *
    * Return whether the domain has the event listener enabled.
    *
    * arguments:
    *
    *    domain is the domain of interest.
    *
    * return: true or false
    *
    *         true   if domain exists in table and the event listener is enabled.
    *         false  if domain does not exist in table or the event listener is disabled.
    *
    * exceptions:
    *
    * ------------------------------------------------------------------ */

    public abstract boolean
        isEnableListener(String domain);


    /* ------------------------------------------------------------
    * DomainTable - getLastSyncTimeStamp
    *
    * Return the value of last modify time stamp, return "" if the
    * last modify time stamp has never been set.
    *
    * arguments:
    *
    *    domain is the domain of interest.
    *
    * return: timestamp format YYYYMMDDHH24MISSZ.
    *
    * exceptions: none
    *
    * ------------------------------------------------------------------ */

    public abstract String
        getLastSyncTimeStamp(String domain);


    /**
     * This returns the LDAP server configuration associated with the given domain.
     */
    public abstract String
        getDomainLdapServerConfig(String domain);

    /**
     * This returns the LDAP server for the given domain.
     */
    public abstract String
        getLdapServer(String domain);

    /**
     * This overload takes no domain, unlike the one below, which sets and saves the timestamp for
     * one domain.
     */
    public abstract void setAndSaveLastSyncTimeStamp();


    /**
     * set and save the timestamp
     */
    public abstract void setAndSaveLastSyncTimeStamp(String domain);

    /* ------------------------------------------------------------
     * DomainTable - hasEnableListener
     *
     *
     * Return whether any domain has the event listener enabled.
     *
     * arguments: none
     *
     * return: true or false
     *
     *         true   if a domain in the table has event listener features enabled.
     *         false  otherwise.
     *
     * exceptions:
     *
     * ------------------------------------------------------------------ */
    public abstract boolean
            hasEnableListener();

}
