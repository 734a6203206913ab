/*
 * Rebuilds a DB2DataSource's driver-specific settings from a JNDI Reference. implLoadProperties
 * looks up each known address name and casts its content to String. Where the property needs it,
 * the string is turned into a Boolean or int, and the result goes to the matching setter or, for
 * the key store, trust store and certificate settings, straight into a field. A name absent from
 * the Reference leaves that property as it was on the data source, except stripNewlines, which is
 * then set to true.
 */
package com.cymelia.docushare.jdbcx.db2;

import com.cymelia.docushare.jdbcx.db2base.BaseDataSource;
import com.cymelia.docushare.jdbcx.db2base.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * The reference factory class corresponding to DB2DataSource
 */

public class DB2DataSourceFactory extends BaseDataSourceFactory
{
    private static String footprint = "$Revision:   3.23.2.0  $";

    //---------------------------------------------------------------------

    /**
     * Load properties from Reference for implementation-specific
     * properties only.
     * All properties are assumed to be strings.
     */
    protected void implLoadProperties (Reference ref, BaseDataSource bds)
    {
        // The caller must pass a DB2DataSource; any other BaseDataSource subclass fails this cast
        // with ClassCastException before any property is read.
        DB2DataSource ds = (DB2DataSource)bds;
        // wra is reused for every lookup: each if assigns the next address and tests it, so a
        // property is touched only when its name is present in the Reference.
        RefAddr wra = null;
        if ((wra = ref.get("collectionId")) != null)
        {
            // Every address content is cast to String, so a RefAddr holding any other content type
            // throws ClassCastException and stops loading partway, leaving earlier properties
            // already set.
            ds.setCollectionId ((String)wra.getContent ());
        }
        if ((wra = ref.get ("packageCollection")) != null)
        {
            ds.setPackageCollection ((String)wra.getContent ());
        }
        if ((wra = ref.get ("createDefaultPackage")) != null)
        {
            // new Boolean(String) yields true only for "true" in any letter case; "yes", "1" or an
            // empty string all give false rather than an error.
            ds.setCreateDefaultPackage (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("forceFixRow")) != null)
        {
            ds.setForceFixRow (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("locationName")) != null)
        {
            ds.setLocationName ((String)wra.getContent ());
        }
        if ((wra = ref.get ("password")) != null)
        {
            ds.setPassword ((String)wra.getContent ());
        }
        if ((wra = ref.get ("portNumber")) != null)
        {
            // Integer.parseInt throws NumberFormatException for non-numeric text, for example
            // "50000" gives 50000 but " 50000" with a space fails; properties after this one are
            // then not loaded.
            ds.setPortNumber (Integer.parseInt ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("packageName")) != null)
        {
            ds.setPackageName ((String)wra.getContent ());
        }
        if ((wra = ref.get ("serverName")) != null)
        {
            ds.setServerName ((String)wra.getContent ());
        }
        if ((wra = ref.get ("user")) != null)
        {
            ds.setUser ((String)wra.getContent ());
        }
        if ((wra = ref.get ("withHoldCursors")) != null)
        {
            ds.setWithHoldCursors (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("isolationLevel")) != null)
        {
            ds.setIsolationLevel ((String)wra.getContent ());
        }
        if ((wra = ref.get ("addToCreateTable")) != null)
        {
            ds.setAddToCreateTable ((String)wra.getContent ());
        }
        if ((wra = ref.get ("dynamicSections")) != null)
        {
            // Parsed the same way as portNumber, so the same NumberFormatException rule applies to
            // a malformed count.
            ds.setDynamicSections (Integer.parseInt ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("grantExecute")) != null)
        {
            // Unlike the wrapper Booleans used elsewhere, grantExecute is passed as a primitive
            // boolean, with the same rule that only "true" in any case is true.
            ds.setGrantExecute (Boolean.valueOf ((String)wra.getContent ()).booleanValue ());
        }
        if ((wra = ref.get ("grantee")) != null)
        {
            ds.setGrantee ((String)wra.getContent ());
        }
        if ((wra = ref.get ("packageOwner")) != null)
        {
            ds.setPackageOwner ((String)wra.getContent ());
        }
        if ((wra = ref.get ("defaultQualifier")) != null)
        {
            ds.setDefaultQualifier ((String)wra.getContent ());
        }
        if ((wra = ref.get ("replacePackage")) != null)
        {
            ds.setReplacePackage (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("versionName")) != null)
        {
            ds.setVersionName ((String)wra.getContent ());
        }
        if ((wra = ref.get ("dropDefaultPackage")) != null)
        {
            ds.setDropDefaultPackage (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("alternateID")) != null)
        {
            ds.setAlternateID ((String)wra.getContent ());
        }
        if ((wra = ref.get ("allowImplicitResultSetCloseForXA")) != null)
        {
            ds.setAllowImplicitResultSetCloseForXA (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("stripNewlines")) != null)
        {
            ds.setStripNewlines (new Boolean ((String)wra.getContent ()));
        }
        else
        {
            // the default value is true, if the property doesn't exist, the default value should be used
            ds.setStripNewlines (true);
        }

        if ((wra = ref.get ("sendStreamAsBlob")) != null)
        {
            ds.setSendStreamAsBlob (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("codePageOverride")) != null)
        {
            ds.setCodePageOverride ((String)wra.getContent ());
        }
        if ((wra = ref.get ("securityMechanism")) != null)
        {
            ds.setSecurityMechanism ((String)wra.getContent ());
        }
        if ((wra = ref.get ("authenticationMethod")) != null)
        {
            ds.setAuthenticationMethod ((String)wra.getContent ());
        }
        if ((wra = ref.get ("charSetFor65535")) != null)
        {
            ds.setCharSetFor65535 ((String)wra.getContent ());
        }
        if ((wra = ref.get ("catalogSchema")) != null)
        {
            ds.setCatalogSchema ((String)wra.getContent ());
        }
        if ((wra = ref.get ("useCurrentSchema")) != null)
        {
            ds.setUseCurrentSchema (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("enableCancelTimeout")) != null)
        {
            ds.setEnableCancelTimeout (new Boolean ((String)wra.getContent ()));
        }
        if ((wra = ref.get ("encryptionMethod")) != null)
        {
            ds.setEncryptionMethod ((String)wra.getContent ());
        }
        if ((wra = ref.get ("XMLDescribeType")) != null)
        {
            ds.setXMLDescribeType ((String)wra.getContent ());
        }
        if ((wra = ref.get ("keyStore")) != null)
        {
            // From here on values are written directly into DB2DataSource fields instead of
            // through setters, so any checking a setter might do is not applied to these
            // properties.
            ds.keyStore = (String)wra.getContent ();
        }
        if ((wra = ref.get ("keyStorePassword")) != null)
        {
            ds.keyStorePassword = (String)wra.getContent ();
        }
        if ((wra = ref.get ("keyPassword")) != null)
        {
            ds.keyPassword = (String)wra.getContent ();
        }
        if ((wra = ref.get ("trustStore")) != null)
        {
            ds.trustStore = (String)wra.getContent ();
        }
        if ((wra = ref.get ("trustStorePassword")) != null)
        {
            ds.trustStorePassword = (String)wra.getContent ();
        }
        if ((wra = ref.get ("validateServerCertificate")) != null)
        {
            // Same conversion rule as the other flags: any text other than "true" in any case
            // stores false.
            ds.validateServerCertificate = Boolean.valueOf ((String)wra.getContent ()).booleanValue ();
        }
        if ((wra = ref.get ("hostNameInCertificate")) != null)
        {
            ds.hostNameInCertificate = (String)wra.getContent ();
        }
        if ((wra = ref.get ("currentFunctionPath")) != null)
        {
            // This is the last lookup; names in the Reference other than those checked above are
            // ignored by this method.
            ds.currentFunctionPath = (String)wra.getContent ();
        }
    }

    //---------------------------------------------------------------------


} // end of class
