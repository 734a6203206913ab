/*
 * Keeps the DSSession passed to the constructor and closes it in clear(), logging any failure from
 * close instead of throwing it.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSMailMessage;

/**
 *  Holds the session used for a mail message object and closes it when cleared.
 * **/


public class MailMessageObject {
    
    private DSMailMessage mmo = null;
    private DSSession session = null; 

    /**
     * The session may be null; clear() then does nothing.
     */
    public MailMessageObject ( DSSession sess )
    {
        session = sess;        
    }


    public void makeObject ( String fn ) 
    {

    }


    public void clear() 
    { 
        // Exceptions from close() are caught and logged, so clear() does not pass them to its
        // caller.
        try { if ( session != null ) session.close(); }
        catch (Exception exp) { _dscLog.error(_pfix+"clear() session close caught "+exp.toString()); }
    }


    public void main(String[] args) 
    { 
        new MailMessageObject(null);
    }


    public static final String classname = "MMObj";
    private static final String _pfix = classname+"-";
    public static DSLogger _dscLog = MailagentSVC._dscLog;


} // end of class MailMessageObject
