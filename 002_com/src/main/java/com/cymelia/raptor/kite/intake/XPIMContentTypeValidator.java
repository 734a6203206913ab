package com.cymelia.raptor.kite.intake;

import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * The XPIM format illustrates a case where the file can pass a content type check
 * (i.e. <i>null</i>, <i>application/zip</i>, <i>application/x-zip-compressed</i>).
 * However, it still needs to be excluded if it also fails the metadata test
 * (i.e. if the zip's list of entries does not contain a <code>metadata.xml</code>).
 * 
 * @see ContentTypeValidator.
 *
 */
public class XPIMContentTypeValidator extends ContentTypeValidator {
    public XPIMContentTypeValidator(String extension, String contentType, String contentTypeAlt) {
        super(extension, contentType, contentTypeAlt);
    }

    @Override
    public boolean validate(Path path) {
        // Content type is checked first; the zip is opened only if that passes.
        if(!super.validate(path)) {
            return false;
        }
        // A zip is only a valid package when it has a root-level metadata.xml.
        return hasMetadata(path);
    }
    
    /**
     * Verifies that the given xpim package file contains the metadata file
     * 
     * @param path
     *            of the xpim file
     * @return boolean if the given path contains the metadata file
     */
    private boolean hasMetadata(Path path) {

        // Opening fails for a file that is not a readable zip; that is logged and treated as
        // invalid.
        try (ZipFile zipFile = new ZipFile(path.toAbsolutePath().toString()))

        {
            ZipEntry entry = zipFile.getEntry("metadata.xml");
            if (entry != null) {
                return true;
            }
        } catch (IOException ex) {
            logger.error("hasMetadata: " + ex);
        }

        return false;
    }
}
