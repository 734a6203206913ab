package jp.co.beltelio.formdata;

import java.io.File;

/**
 * One part of a multipart/form-data body: a field with its value, or a file with the name and
 * type the client gave it and the file its content was written to.
 */
public class FormEntry {

    private final String name;
    private final String value;
    private final String fileName;
    private final String contentType;
    private final File file;

    /**
     * A plain field, where the file name, content type and file are null.
     */
    public FormEntry(String name, String value) {
        this(name, value, null, null, null);
    }

    /**
     * No checks are made. Form passes a null value for file parts and a null file for fields.
     */
    public FormEntry(String name, String value, String fileName, String contentType, File file) {
        this.name = name;
        this.value = value;
        this.fileName = fileName;
        this.contentType = contentType;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    /**
     * The value of a field; null for a file.
     */
    public String getValue() {
        return value;
    }

    /**
     * The file name the client sent (the filename of the part), or null.
     */
    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The file holding the content of a file part; null for a field.
     */
    public File getFile() {
        return file;
    }
}
