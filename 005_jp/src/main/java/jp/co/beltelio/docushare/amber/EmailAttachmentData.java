package jp.co.beltelio.docushare.amber;

import java.io.Serializable;
import java.util.List;

/**
 * How the attachments of a mail message are filed as records (the filing mode) and the handles
 * of those attachments, kept in the HTTP session while they are filed one after the other.
 */
public class EmailAttachmentData implements Serializable
{
    private final String filingMode;
    /**
     * The list is kept as given, not copied. Its elements must be serializable too, for the object
     * to be stored in the session.
     */
    private final List handles;

    public EmailAttachmentData(String filingMode, List handles)
    {
        this.filingMode = filingMode;
        this.handles = handles;
    }

    public String getFilingMode()
    {
        return filingMode;
    }

    /**
     * The handles (DSHandle) of the attachments.
     */
    public List getHandles()
    {
        return handles;
    }
}
