package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;

/**
 * Holds a session id and the user's credential, so the user can be logged in again without asking
 * for the password.
 */
public final class TempAuthData
{
    private String sessionId = null;
    
    // Credential of the logged-in user, kept so it doesn't need to be relogged.
    private DSCredential credential = null;

    public TempAuthData() 
    {
    }

    public void setSessionId(String sId)
    {
        sessionId = sId;
    }
    public void setCredential(DSCredential dsc)
    {
        credential = dsc;
    }

    public String getSessionId()
    {
        return sessionId;
    }
    public DSCredential getCredential()
    {
        return credential;
    }

}
