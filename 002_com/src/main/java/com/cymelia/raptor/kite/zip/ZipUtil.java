package com.cymelia.raptor.kite.zip;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens zip files as NIO file systems, so that their entries are read as paths.
 */
public class ZipUtil {

    private ZipUtil() {}

    /**
     * @param zipFile the zip file
     * @param create true to make the zip file when it does not exist
     * @return the zip's file system; the caller closes it
     */
    public static FileSystem createZipFileSystem(Path zipFile, boolean create) throws IOException {
        Map<String, String> env = new HashMap<String, String>();
        // The zip provider reads "create" as the text "true" or "false". With "false", a missing
        // zip file makes newFileSystem fail instead of creating the file.
        env.put("create", Boolean.toString(create));
        // the URI of the file is made absolute so that a relative path opens the same file
        URI uri = URI.create("jar:" + zipFile.toAbsolutePath().toUri());
        // Throws FileSystemAlreadyExistsException while the same zip is still open here, so each
        // file system must be closed before the zip is opened again.
        return FileSystems.newFileSystem(uri, env);
    }

    public static FileSystem createZipFileSystem(String zipFileName, boolean create) throws IOException {
        return createZipFileSystem(Paths.get(zipFileName), create);
    }
}
