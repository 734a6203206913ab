package com.cymelia.docushare.opencmis.fileshare;

/**
 * Enum of the rendition types that can be identified from a stream id.
 */
public enum DSRenditionType
{
    /**
     * The empty name means the native rendition has no suffix, so equalsName("") is true only for
     * NATIVE.
     */
    NATIVE(""),
    HTML("html"),
    THUMB("thumb"),
    UNKNOWN("unknown");

    private static final String STREAMID_NATIVE = "native";
    private static final String STREAMID_HTML = "html";
    private static final String STREAMID_THUMBNAIL = "thumb";

    /**
     * Static Method: create
     * 
     * Description: Based on the streamID, determines the type of rendition
     * 
     * @param streamId the streamID - the Object ID
     * @return DSRenditionType the rendition types supported
     */ 
    static public DSRenditionType create(String streamId) {
        // an empty stream id, or one carrying a "?type=" query, means the native rendition
        if (streamId == null || streamId.length() == 0 || streamId.contains("?type="))
        {
            return NATIVE;
        }

        if (streamId.endsWith(STREAMID_HTML))
        {
            return HTML;
        }

        // Suffix tests are checked in order, and any id with neither suffix falls through to
        // UNKNOWN.
        if (streamId.endsWith(STREAMID_THUMBNAIL))
        {
            return THUMB;
        }

        return UNKNOWN;
    }

    private final String _name;

    private DSRenditionType(String name)
    {
        _name = name;
    }

    public boolean equalsName(String otherName)
    {
        // A null name is never equal, even though NATIVE's own name is empty.
        return (otherName == null) ? false : _name.equals(otherName);
    }

    public String toString()
    {
        return this._name;
    }
}
