/*
 * Exposes the WebDAV service settings through a remote configuration interface: getConfig copies
 * the current DSWebdavConfig into a DSWebdavPropertyBean, and setConfig writes a received bean
 * back and saves it. All four methods first validate the caller's credential and throw error 16
 * when it fails. getConfig and setConfig also require the servlet state to be Initialized or
 * Running, otherwise error 3101. Testing is reported as unsupported, while testConfig accepts any
 * data once the credential passes.
 */
package jp.co.beltelio.docushare.webdav.servlet;

import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.config.IConfigurable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import jp.co.beltelio.docushare.webdav.DSWebdavException;

public class IConfigurableImpl
    extends UnicastRemoteObject
    implements IConfigurable
{
    public IConfigurableImpl()
        throws RemoteException
    {
        super();
    }

    @Override
    public Object getConfig(Object oCredential)
        throws Exception
    {
        // Validate credentials
        if ( ! AuthenticationUtilities.validateCredential(oCredential) )
        {
            throw new DSWebdavException(16,
                                        "Invalid credentials");
        }

        // Validate the service state before we try to access the config
        String sState = DSWebdavServlet.getState();

        // Only these two exact strings pass, so the config is neither read nor written while the
        // servlet is in any other state.
        if ( ! (sState.equals("Initialized")) &&
             ! (sState.equals("Running")) )
        {
            throw new DSWebdavException(3101,
                                        "Invalid service state");
        }

        DSWebdavPropertyBean   dswpb;
        DSWebdavConfig         dswc;

        dswpb = new DSWebdavPropertyBean();
        dswc = DSWebdavConfig.getConfig();

        dswpb.setEnableWebdav(dswc.getEnableWebdav());
        // The level travels as its toString text; the bean parses it back with DSLevel.toDSLevel
        // when setConfig reads it.
        dswpb.setLogLevel(dswc.getLogLevel().toString());
        dswpb.setEnableWebdavTitles(dswc.getEnableWebdavTitles());
        dswpb.setEnableAutoExtensions(dswc.getEnableAutoExtensions());
        dswpb.setEnableUniqueFilenames(dswc.getEnableUniqueFilenames());
        dswpb.setEnableSanitizedTitles(dswc.getEnableSanitizedTitles());
        dswpb.setEnableStripHtml(dswc.getEnableStripHtml());
        dswpb.setDisallowedChars(dswc.getDisallowedChars());
        dswpb.setSubstitutionChar(dswc.getSubstitutionChar());
        // The bean receives the negation of the config's flag, and setConfig negates it again, so
        // an unchanged bean round-trips to the same stored value; changing only one of the two
        // negations flips the flag on every save.
        dswpb.setTitlesInitialized(!dswc.getTitlesInitialized());
        return dswpb;
    }

    public void setConfig(Object oConfigData, Object oCredential)
        throws Exception
    {
        // Validate credentials
        if ( ! AuthenticationUtilities.validateCredential(oCredential) )
        {
            throw new DSWebdavException(16,
                                        "Invalid credentials");
        }

        // Validate the service state before we try to save the config
        String sState = DSWebdavServlet.getState();

        if ( ! (sState.equals("Initialized")) &&
             ! (sState.equals("Running")) )
        {
            throw new DSWebdavException(3101,
                                        "Invalid service state");
        }

        DSWebdavPropertyBean   dswpb;
        DSWebdavConfig         dswc;

        // An argument that is not a DSWebdavPropertyBean fails here with ClassCastException before
        // anything is written.
        dswpb = (DSWebdavPropertyBean) oConfigData;

        // A bean from getConfig always passes, since every setter raises the updated flag; only a
        // bean with no setter calls skips the save.
        if ( dswpb.isUpdated() )
        {
            dswc = DSWebdavConfig.getConfig();
            dswc.setEnableWebdav(dswpb.getEnableWebdav());
            dswc.setLogLevel(dswpb.getLogLevel());
            dswc.setEnableWebdavTitles(dswpb.getEnableWebdavTitles());
            dswc.setEnableAutoExtensions(dswpb.getEnableAutoExtensions());
            dswc.setEnableUniqueFilenames(dswpb.getEnableUniqueFilenames());
            dswc.setEnableSanitizedTitles(dswpb.getEnableSanitizedTitles());
            dswc.setEnableStripHtml(dswpb.getEnableStripHtml());
            dswc.setDisallowedChars(dswpb.getDisallowedChars());
            dswc.setSubstitutionChar(dswpb.getSubstitutionChar());
            dswc.setTitlesInitialized(!dswpb.getTitlesInitialized());
            dswc.save();
        }
    }

    public boolean testConfig(Object configData, Object credential)
        throws Exception
    {
        if ( ! AuthenticationUtilities.validateCredential(credential) )
        {
            throw new DSWebdavException(16,
                                        "Invalid credentials");
        }
        return true;
    }

    public boolean canTestConfig(Object credential)
        throws Exception
    {
        if ( ! AuthenticationUtilities.validateCredential(credential) )
        {
            throw new DSWebdavException(16,
                                        "Invalid credentials");
        }
        // Always false once the credential is valid, so callers learn that testing is unsupported.
        return false;
    }
}
