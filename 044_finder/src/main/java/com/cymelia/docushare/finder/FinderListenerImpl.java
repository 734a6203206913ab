/*
 * Registers with the session for one event type under the name CopyFinder. For each delivered
 * event, every Document-typed object is passed to the FinderCFServiceImpl for keyword and language
 * extraction. setDSSession must run before addAsListener or doProcess, since both use the session
 * and service it stores. The service reference is static, so the last setDSSession call decides it
 * for every instance.
 */
package com.cymelia.docushare.finder;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSListener;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.object.DSDocument;

import org.apache.log4j.Logger;

public class FinderListenerImpl
    implements DSListener
{

    public FinderListenerImpl()
    {
        mDSSession = null;
    }

    public void setDSSession(DSSession dssession, FinderCFServiceImpl services)
    {
        mDSSession = dssession;
        ser = services;
    }

    /**
     * Registration errors are printed and not rethrown, so the caller cannot tell whether
     * registration succeeded.
     */
    public void addAsListener()
    {
        try
        {
            mLogger.info("addAsListener: calling addEventListener!");
            mDSSession.addEventListener(this, new int[] {
                4
            }, "CopyFinder");
            mLogger.info("addAsListener: done!");
        }
        catch(DSException ex)
        {
            ex.printStackTrace();
        }
    }

    public void removeAsListener()
    {
        try
        {
            mLogger.info("removeAsListener: calling addEventListener!");
            mDSSession.removeEventListener(this);
            mLogger.info("removeAsListener: done!");
        }
        catch(DSException ex)
        {
            ex.printStackTrace();
        }
    }

    public boolean doProcess(DSEventObj event)
        throws Exception
    {
        return finderProcess(event);
    }

    /**
     * The event is cast to DSObjectEvent, and handles of non-Document types are skipped. Any
     * failure, including a failed cast, is logged and rethrown as a plain Exception carrying only
     * the message. Returns true once every handle has been processed.
     */
    private boolean finderProcess(DSEventObj event)
        throws Exception
    {
        try
        {
            DSHandle handles[] = ((DSObjectEvent)event).getObjectHandles();
            DSSelectSet sele = new DSSelectSet(new String[] {
                "locale", FinderCFServiceImpl.keyPropName, FinderCFServiceImpl.idPropName
            });
            // The message is written only when debug is enabled, though at info level.
            if(mLogger.isDebugEnabled())
                mLogger.info(String.valueOf(System.currentTimeMillis()) + " called finder server do process " + handles.length);
            // Extract keywords and language for every document in the event
            for(int i = 0; i < handles.length; i++)
                if(mDSSession.isTypeOf(handles[i].getClassName(), "Document"))
                {
                    DSDocument doc = (DSDocument)mDSSession.getObject(handles[i], sele);
                    ser.extractCFKeywordAndLangage(doc);
                }

            return true;
        }
        catch(Exception e)
        {
            mLogger.error("Finder Listener error :" + e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    private DSSession mDSSession;
    private static FinderCFServiceImpl ser = null;
    static Logger mLogger;

    static 
    {
        mLogger = Logger.getLogger(com.cymelia.docushare.finder.FinderListenerImpl.class);
    }
}
