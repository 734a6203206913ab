package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import java.io.Serializable;

import org.apache.axis.types.Id;

/**
 * A file sent to the callback service: its id and its content.
 */
public class FileType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Id id;
    private byte[] content;

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * The array is stored as given. reportStatus base64-encodes it, so a file sent with null
     * content fails there.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }
}
