/*
 * Activation DataSource for a mail attachment whose bytes are read from a file on disk while its
 * name comes from a separate property value. This lets the name shown on the attachment differ
 * from the stored file name.
 */
package com.cymelia.docushare.avalon.elfbase.email.shadow;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ElfbaseMailDataSource implements DataSource {

    private String mimeType;
    private String realFileName;
    private String fileNamePropertyValue;

    public ElfbaseMailDataSource(String mimeType, String realFileName, String fileNamePropertyValue) {
        this.mimeType = mimeType;
        this.realFileName = realFileName;
        this.fileNamePropertyValue = fileNamePropertyValue;
    }

    @Override
    public String getContentType() {
        return mimeType;
    }

    @Override
    public InputStream getInputStream() throws IOException {
            // Opens a new stream on the file on each call, and the caller must close it; a missing
            // file surfaces here as an IOException.
            return new FileInputStream(realFileName);
    }

    @Override
    public String getName() {
        return fileNamePropertyValue;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }
}
