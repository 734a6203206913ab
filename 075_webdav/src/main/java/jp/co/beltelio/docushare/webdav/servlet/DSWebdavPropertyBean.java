/*
 * Holds the WebDAV settings as a serializable value object: an on/off switch, a log level kept as
 * text, flags for titles, extensions, unique filenames, sanitized titles and HTML stripping, and
 * the disallowed characters with their substitute. Each setter also raises an updated flag that
 * only the constructor clears, so a reader can tell whether any field was assigned since
 * construction. The log level stays a string until it is read, when it becomes a DSLevel.
 */
package jp.co.beltelio.docushare.webdav.servlet;

import com.cymelia.docushare.impl.util.DSLevel;

import java.io.Serializable;

public class DSWebdavPropertyBean
    implements Serializable
{
    /**
     * Starts false in the constructor and turns true on any setter call, even when the new value
     * equals the old one; nothing ever sets it back to false.
     */
    private boolean _bUpdated;
    private boolean _bEnableWebdav;
    private String  mLogLevel;
    private boolean _bEnableWebdavTitles;
    private boolean _bEnableAutoExtensions;
    private boolean _bEnableUniqueFilenames;
    private boolean _bEnableSanitizedTitles;
    private boolean _bEnableStripHtml;
    private boolean _bTitlesInitialized;
    /**
     * Keeps the very array given to the setter and returns that same reference from the getter, so
     * later changes to the array by either side show through here.
     */
    private char[]  _caDisallowedChars;
    private char    _cSubstitutionChar;

    public DSWebdavPropertyBean()
    {
        this._bUpdated = false;
    }

    public boolean isUpdated()
    {
        return this._bUpdated;
    }

    public boolean getEnableWebdav()
    {
        return this._bEnableWebdav;
    }

    public void setEnableWebdav(boolean bEnableWebdav)
    {
        this._bUpdated      = true;
        this._bEnableWebdav = bEnableWebdav;
    }

    /**
     * Converts the stored text on every call with DSLevel.toDSLevel, so the result depends on how
     * that method maps the string given to setLogLevel.
     */
    public DSLevel getLogLevel()
    {
        return DSLevel.toDSLevel(this.mLogLevel);
    }

    public void setLogLevel(String logLevel)
    {
        this._bUpdated = true;
        this.mLogLevel = logLevel;
    }

    public boolean getEnableWebdavTitles()
    {
        return this._bEnableWebdavTitles;
    }


    public void setEnableWebdavTitles(boolean bEnableWebdavTitles)
    {
        this._bUpdated            = true;
        this._bEnableWebdavTitles = bEnableWebdavTitles;
    }

    public boolean getEnableAutoExtensions()
    {
        return this._bEnableAutoExtensions;
    }

    public void setEnableAutoExtensions(boolean bEnableAutoExtensions)
    {
        this._bUpdated             = true;
        this._bEnableAutoExtensions = bEnableAutoExtensions;
    }

    public boolean getEnableUniqueFilenames()
    {
        return this._bEnableUniqueFilenames;
    }

    public void setEnableUniqueFilenames(boolean bEnableUniqueFilenames)
    {
        this._bUpdated              = true;
        this._bEnableUniqueFilenames = bEnableUniqueFilenames;
    }

    public boolean getEnableSanitizedTitles()
    {
        return this._bEnableSanitizedTitles;
    }

    public void setEnableSanitizedTitles(boolean bEnableSanitizedTitles)
    {
        this._bUpdated              = true;
        this._bEnableSanitizedTitles = bEnableSanitizedTitles;
    }

    public boolean getEnableStripHtml()
    {
        return this._bEnableStripHtml;
    }

    public void setEnableStripHtml(boolean bEnableStripHtml)
    {
        this._bUpdated          = true;
        this._bEnableStripHtml = bEnableStripHtml;
    }

    public boolean getTitlesInitialized()
    {
        return this._bTitlesInitialized;
    }

    public void setTitlesInitialized(boolean bTitlesInitialized)
    {
        this._bUpdated            = true;
        this._bTitlesInitialized = bTitlesInitialized;
    }

    public char[] getDisallowedChars()
    {
        return this._caDisallowedChars;
    }

    public void setDisallowedChars(char[] caDisallowedChars)
    {
        this._bUpdated                = true;
        this._caDisallowedChars      = caDisallowedChars;
    }

    public char getSubstitutionChar()
    {
        return this._cSubstitutionChar;
    }

    public void setSubstitutionChar(char cSubstitutionChar)
    {
        this._bUpdated                = true;
        this._cSubstitutionChar      = cSubstitutionChar;
    }
}
