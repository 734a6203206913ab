/*
 * Supplies a mail attachment through the JavaBeans Activation DataSource interface. The content is
 * read from a file on disk, while the name reported for the attachment comes from a separate
 * value, so the name shown to recipients can differ from the stored file's name.
 */
package com.cymelia.docushare.emailservicefalcon;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Data source for a mail item
 */
public class MailDataSource implements DataSource {
    private String mimeType;
    private String realFileName;
    private String fileNamePropertyValue;
    
    public MailDataSource(String mimeType, String realFileName, String fileNamePropertyValue) {
        this.mimeType = mimeType;
        this.realFileName = realFileName;
        this.fileNamePropertyValue = fileNamePropertyValue;
    }
    public String getContentType() {
        return mimeType;
    }
    public InputStream getInputStream() throws IOException {
        // Opens a new stream on each call; the caller must close it, and a missing file throws
        // FileNotFoundException.
        return new FileInputStream(realFileName);
    }
    public String getName() {
        return fileNamePropertyValue;
    }
    public OutputStream getOutputStream() throws IOException {
        return null;
    }
}
