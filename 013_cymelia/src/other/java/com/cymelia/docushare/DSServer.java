package com.cymelia.docushare;

import java.util.Date;
import java.util.Locale;

/**
 * The <code>DSServer</code> interface represents a DocuShare server. It is
 * generally used to create sessions that are bound to this server.
 */
public interface DSServer {

    /**
     * Returns server host name.
     *
     * @return server host name
     * @throws DSException on associated problems.
     */
    String getHost()
            throws DSException;

    /**
     * Returns server ID.
     *
     * @return server ID.
     * @throws DSException on associated problems.
     */
    DSServerID getID()
            throws DSException;

    /**
     * Creates an anonymous session bound to this server.
     *
     * @return a DSSession object
     * @throws DSException        if a DocuShare error occurs.
     * @throws DSInvalidLicenseException if the license is not valid.
     */
    DSSession createSession()
            throws DSException, DSInvalidLicenseException;

    /**
     * Creates a named session bound to this server.
     *
     * @param name     login of principal to create session for.
     * @param password password of principal to create session for.
     * @param domain   name of domain the principal can authenticate against.
     * @return a DSSession object
     * @throws DSException               if a DocuShare error occurs.
     * @throws DSAuthenticationException if the authentication fails.
     * @throws DSInvalidLicenseException if the license is not valid.
     */
    DSSession createSession(String name, String password, String domain)
            throws DSException, DSAuthenticationException, DSInvalidLicenseException;

    /**
     * Creates a named session bound to this server using a
     * <code>DSCredential</code>.
     *
     * @param credential a <code>DSCredential</code> object
     * @return a DSSession object
     * @throws DSException               if a DocuShare error occurs.
     * @throws DSAuthenticationException if the authentication fails.
     * @throws DSInvalidLicenseException if the license is not valid.
     */
    DSSession createSession(DSCredential credential)
            throws DSException, DSAuthenticationException, DSInvalidLicenseException;

    /**
     * Returns name of domain that hosts the login accounts of system
     * principals.
     *
     * @return the system domain name.
     * @throws DSException        if a DocuShare error occurs.
     */
    String getSystemDomain()
            throws DSException;

    /**
     * Returns a list of the domains in use.
     *
     * @param internalNames if true, internal names are returned; if false,
     *                      user-readable display names for domains are
     *                      returned where they are defined.
     * @return an array of Strings of domain names
     * @throws DSException        if a DocuShare error occurs.
     */
    String[] getDomainNames(boolean internalNames)
            throws DSException;

    /**
     * Returns a list of the internal names of the domains.
     *
     * @return an array of String of domain names
     * @throws DSException        if a DocuShare error occurs.
     */
    String[] getInternalDomainNames()
            throws DSException;

    /**
     * Determines whether any of the licensed products support the input
     * feature.
     *
     * @param featureBits the bitwise OR of all the features whose presence
     *                    need to be checked.
     * @return <code>true</code> if input feature is supported by license;
     *         otherwise <code>false</code>.
     * @throws DSException        if a DocuShare error occurs.
     */
    boolean isLicensed(long featureBits)
            throws DSException;

    /**
     * Gets the licensed limit for a feature.
     *
     * @param featureBit the feature whose limit is requested.
     * @return the licensed limit for the feature.
     * @throws DSException        if a DocuShare error occurs.
     */
    int getLimit(long featureBit)
            throws DSException;

    /**
     * Returns the effective dates of licenses.
     *
     * @return the effective dates.
     * @throws DSException        on associated problems.
     */
    Date[] getEffectiveDate()
            throws DSException;

    /**
     * Returns the highest product version that is licensed. This could be null.
     *
     * @return the highest effective version, if any; otherwise null.
     * @throws DSException        on associated problems.
     */
    String getEffectiveVersion()
            throws DSException;

    /**
     * Determines whether all the licenses are valid.
     *
     * @return <code>true</code> if all licenses are valid; otherwise
     *         <code>false</code>.
     * @throws DSException        if a DocuShare error occurs.
     */
    boolean isLicenseValid()
            throws DSException;

    /**
     * Returns the string corresponding to an error code.
     *
     * @param errorReturn an error code.
     * @param localeName  the locale for the returned text.
     * @return a string corresponding to an error code.
     * @throws DSException        if a DocuShare error occurs.
     */
    String getErrorCodeString(int errorReturn,
                              Locale localeName)
            throws DSException;

    /**
     * Closes the server connection.
     *
     * @throws DSException        if a DocuShare error occurs.
     */
    void close() throws DSException;
}
