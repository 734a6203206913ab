package jp.co.beltelio.docushare.amber;

import java.io.File;

/**
 * A request whose body carries a file (multipart/form-data or multipart/related): the name and
 * type the client gave the file and the temporary copy of its content. close deletes the copy.
 */
public abstract class FileUploadWebRequest extends WebRequest {

    /**
     * Read the content before close, which deletes this file.
     */
    public abstract String getFileName();

    public abstract String getFileType();

    public abstract File getTempFile();
}
