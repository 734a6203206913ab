package com.cymelia.docushare.msg2mailmsg.rtf;

/** An interface for rtf2html converter.
 */
public interface RTF2HTMLConverter {

    /**
     * Converts rtf to html
     * @param rtf the rtf text
     * @return HTML
     * @throws Exception
     */
    public String rtf2html(String rtf) throws Exception;
}
