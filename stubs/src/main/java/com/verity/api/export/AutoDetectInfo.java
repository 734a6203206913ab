/*
 * Stand-in for com.verity.api.export.AutoDetectInfo (Verity export SDK, not served by a
 * registry): what the format detection found out about a document.
 */
package com.verity.api.export;

public class AutoDetectInfo
{
    private String documentFormat;
    private String characterSet;
    private String documentClass;
    private long version;
    private long attributes;

    public AutoDetectInfo(String documentFormat, String characterSet, String documentClass,
                          long version, long attributes)
    {
        this.documentFormat = documentFormat;
        this.characterSet = characterSet;
        this.documentClass = documentClass;
        this.version = version;
        this.attributes = attributes;
    }

    /** The format name, one of the names DSFileFormat knows (e.g. PDF_Fmt). */
    public String getDocumentFormat()
    {
        return documentFormat;
    }

    public String getCharacterSet()
    {
        return characterSet;
    }

    public String getDocumentClass()
    {
        return documentClass;
    }

    public long getVersion()
    {
        return version;
    }

    public long getAttributes()
    {
        return attributes;
    }

    public String toString()
    {
        return documentFormat + " (" + documentClass + (characterSet == null ? "" : ", " + characterSet) + ")";
    }
}
