/*
 * Computes a WebDAV name ("webdav_title") for repository objects and stores it on them.
 * setAllWebdavTitles walks each class the session reports and hands every instance to
 * setWebdavTitle(DSObject, ...). That method builds the name through WebdavTitleUtil from the
 * title, the handle and, for documents, the content type and the server's mime types, and writes
 * it only when it differs from the stored value. The handle overload fetches the object and then
 * delegates to it. Each method relies on the session given to the constructor and returns false
 * when that session is null or an exception is caught.
 */
package jp.co.beltelio.docushare.webdav.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.util.DSLevel;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.WebdavTitleUtil;
import com.cymelia.docushare.object.DSDocument;

import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;

/**
 * This class contains functionality for managing webdav titles
 */
public class TitleManager
{
    /**
     * Every message is guarded by a level check, so the string is only concatenated when that
     * level is on.
     */
    private static DSLogger _dscLog =
        (DSLogger)DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
    /**
     * Joined with each method name to form that method's LOG_HEADER prefix.
     */
    private static final String LOG_CLASS_NAME = "TitleManager.";
    /**
     * Used for every query, fetch and update; the constructor accepts null, but each method checks
     * for it and returns false.
     */
    private DSSession _dssession = null;

    private static Object TestAndSetSemaphore = new Object();

    public TitleManager(DSSession dssession)
    {
        _dssession = dssession;
    }

    /**
     * This method will generate a webdav title for the instances
     * of every DocuShare class
     * @return boolean true if successful
     */
    public boolean setAllWebdavTitles()
        throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "setAllWebdavTitles: ";
        if (_dscLog.isTraceEnabled())
            _dscLog.trace(LOG_HEADER + "CALLED");
        // With no session there is nothing to query, so the pass is skipped and reported as
        // failed.
        if (_dssession == null)
        {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "ERROR: dssession is null, titles not set");
            return false;
        }

        // Exceptions from listing classes or instances end the whole pass with false; objects
        // already updated keep their new names.
        try
        {
            //
            // We will use the classes to issue several queries all of the objects
            // which we have titles and webdav titles for
            //
            DSClass[] classAry = _dssession.getDSClasses();
            // A null class array is treated as nothing to do, and the method still reports
            // success.
            if (classAry != null)
            {
                for (int i=0; i < classAry.length; i++)
                {
                    DSClass dsc = classAry[i];

                    // Loads title and webdav_title so the per-object step can compare the rebuilt
                    // name with the stored one without fetching again.
                    DSObjectIterator titleInstanceIterator = _dssession.instances(
                       dsc.getName(), new DSSelectSet(new String[] {"title", "webdav_title"}));

                    DSWebdavConfig propPlugin = DSWebdavConfig.getConfig();
                    // Stops as soon as the configuration reports titles as initialized, even
                    // partway through a class. If the flag is already set at the start, no object
                    // is touched but true is still returned.
                    while (!propPlugin.getTitlesInitialized() && titleInstanceIterator.hasNext())
                    {
                        //
                        // now generate the the title for each object
                        //
                        // -- do 100 at a time --
                        //
                        int count = 0;
                        // Processes at most 100 objects before re-reading the configuration. For
                        // example, 250 instances run as batches of 100, 100 and 50, with a flag
                        // check after each batch.
                        while (titleInstanceIterator.hasNext())
                        {
                            count++;
                            // The boolean result is ignored, and setWebdavTitle catches its own
                            // exceptions. An unchanged or failing object therefore does not stop
                            // the pass, and a null newTitle makes it use the stored title.
                            setWebdavTitle(titleInstanceIterator.nextObject(), null);

                            if (count >= 100)
                                break;
                        }

                        if (_dscLog.isDebugEnabled())
                        {
                            _dscLog.debug(LOG_HEADER + "quit to check current config");
                        }
                        // Re-fetched so that a change to the initialized flag is noticed before
                        // the next batch.
                        propPlugin = DSWebdavConfig.getConfig();
                    }
                }
            }
            
            if (_dscLog.isInfoEnabled())
            {
                _dscLog.info(LOG_HEADER + "Completed webdav title regeneration on all DocuShare objects");
            }
        }
        catch (Exception e)
        {
            if (_dscLog.isEnabledFor(DSLevel.ERROR))
            {
                _dscLog.error(LOG_HEADER + "Exception occured while setting all titles. reason: " + e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * This method will fetch the object for the specified handle
     * and generate a webdav title for it
     * @return boolean true if successful
     */
    public boolean setWebdavTitle(DSHandle dsh, String newTitle)
        throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "setWebdavTitle(dshandle): ";
        if (_dssession == null)
        {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "ERROR: dssession is null, title not set");
            return false;
        }

        DSObject dsobject = null;
        try
        {
            // Throwing inside the try sends a null handle to the catch below, so the caller gets
            // false rather than an exception.
            if (dsh == null)
            {
                throw new DSException(
                    DSException.ILLEGAL_VALUE,
                    "DSObject can not be null");
            }
            
            // Selects the same two properties as the bulk pass, which is what the object overload
            // reads.
            dsobject = _dssession.getObject(
                dsh, new DSSelectSet(new String[] {"title", "webdav_title"}));
            return setWebdavTitle(dsobject, newTitle);
        }
        catch (Exception e)
        {
            // Failures here are logged only at debug level, unlike the error-level log used by the
            // bulk pass.
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Exception occured while setting webdav title. reason: " + e.getMessage());
            }
            return false;
        }
    }


    /**
     * This method will generate a webdav title for the specified object
     * @return boolean true if successful
     */
    public boolean setWebdavTitle(DSObject dsobject, String newTitle)
        throws DSException
    {
        final String LOG_HEADER = LOG_CLASS_NAME + "setWebdavTitle(dsobject): ";
        if (_dscLog.isTraceEnabled())
            _dscLog.trace(LOG_HEADER + "CALLED -- newTitle: " + newTitle);
        if (_dssession == null)
        {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER + "ERROR: dssession is null, title not set");
            return false;
        }

        try
        {
            DSWebdavConfig propPlugin = DSWebdavConfig.getConfig();
            // With WebDAV titles disabled nothing is written and false is returned, which callers
            // cannot tell apart from a failure.
            if (!propPlugin.getEnableWebdavTitles())
            {
                return false;
            }
            String title = newTitle;
            // A non-null newTitle replaces the object's current title as the base for the name.
            if (title == null)
            {
                title = dsobject.getTitle();
            }
            String newWebdavTitle = null;
            // Only documents pass a content type and the server's mime type list to the builder;
            // every other object passes null for both.
            if (dsobject.isTypeOf("Document"))
            {
                DSDocument dsdoc = (DSDocument)dsobject;
                DSMimeType[] mimeTypes = (DSMimeType[]) _dssession.getServerProperty("mimeTypes");
                // construct the webdav title using the document's content type
                newWebdavTitle = WebdavTitleUtil.constructWebdavTitle(
                                    title,
                                    dsobject.getHandle().toExternalForm(),
                                    dsdoc.getContentType(),
                                    mimeTypes,
                                    propPlugin.getSubstitutionChar(),
                                    propPlugin.getDisallowedChars(),
                                    propPlugin.getEnableSanitizedTitles(),
                                    propPlugin.getEnableStripHtml(),
                                    propPlugin.getEnableUniqueFilenames(),
                                    propPlugin.getEnableAutoExtensions());
            }
            else 
            {
                // construct the webdav title without content type
                newWebdavTitle = WebdavTitleUtil.constructWebdavTitle(
                                    title,
                                    dsobject.getHandle().toExternalForm(),
                                    null,
                                    null,
                                    propPlugin.getSubstitutionChar(),
                                    propPlugin.getDisallowedChars(),
                                    propPlugin.getEnableSanitizedTitles(),
                                    propPlugin.getEnableStripHtml(),
                                    propPlugin.getEnableUniqueFilenames(),
                                    propPlugin.getEnableAutoExtensions());
            }
            // The stored name, loaded by the select set used in either fetch path, for comparison
            // with the rebuilt one.
            String existingWebdavTitle = (String)dsobject.get("webdav_title");
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Existing webdav_title: " + existingWebdavTitle);
            }
            // A write happens when the stored name is missing, empty or different. For example,
            // stored "a.txt" and rebuilt "a.txt" returns false with no write.
            if (existingWebdavTitle == null || existingWebdavTitle.length() == 0 || !existingWebdavTitle.equals(newWebdavTitle))
            {
                // save to database
                DSSessionSpecial dssess = (DSSessionSpecial)dsobject.getSession();
                // The session is cast to DSSessionSpecial to persist the value; a
                // ClassCastException would be caught below and reported as false.
                dssess.updatePropertyInternal(dsobject.getHandle(), "webdav_title", newWebdavTitle);

                // Also set on the in-memory object so later reads of this instance see the new
                // name without fetching it again.
                dsobject.set("webdav_title", newWebdavTitle);
                if (_dscLog.isDebugEnabled())
                {
                    _dscLog.debug(LOG_HEADER + "Webdav title set to " + newWebdavTitle);
                }
            }
            else
            {
                // An unchanged name counts as "not set", and the bulk pass ignores it.
                return false;
            }
        }
        catch (Exception e)
        {
            if (_dscLog.isDebugEnabled())
            {
                _dscLog.debug(LOG_HEADER + "Exception occured while setting webdav title. reason: " + e.getMessage());
            }
            return false;
        }
        // True is returned only after a new name has been written.
        return true;
    }

}
