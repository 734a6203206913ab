/*
 * Accepts a path only when it is a regular file whose content type matches one of two configured
 * types, falling back to the file extension when the platform cannot probe a type. validate
 * decides on the type, while checkAccess separately confirms that the file can actually be opened
 * for reading.
 */
package com.cymelia.raptor.kite.intake;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;

public class ContentTypeValidator extends PathValidator {
    private final String ext;
    private final String contentType;
    private final String contentTypeAlt;

    public ContentTypeValidator(String ext, String contentType, String contentTypeAlt) {
        super();

        this.ext = ext;
        this.contentType = contentType;
        this.contentTypeAlt = contentTypeAlt;
    }

    @Override
    public boolean validate(Path path) {
        if (Files.isRegularFile(path)) {
            String content = getContentType(path);
            // A null type means both probing and the extension fallback gave nothing; this
            // includes the case where probing threw an IOException.
            if (content != null) {
                if (content.equals(contentType) || content.equals(contentTypeAlt)) {
                    return true;
                }
            } else {
                logger.error("Cannot detect file type: " + path.toString());
            }
        }
        return false;
    }

    @Override
    public boolean checkAccess(Path path) {
        if (isReadable(path)) {
            // Opening and immediately closing a read channel proves the file can really be opened,
            // not just that it looks readable; any IOException is logged and turns into false.
            try (FileChannel fc = FileChannel.open(path, EnumSet.of(StandardOpenOption.READ))) {
                return true;
            } catch (IOException e) {
                logger.error("checkAccess: " + e);
            }
        }
        return false;
    }

    private String getContentType(Path path) {
        String content = null;
        try {
            content = Files.probeContentType(path);

            // The extension fallback runs only when probing returns null; a probed type that
            // differs from both configured types is kept and then rejected. For example, with
            // nothing probed, "form.XML" gives "XML", which matches ext "xml" case-insensitively
            // and reports contentType.
            if (content == null) {
                // No content type found with probeContentType
                // Check for file extension here
                String filename = path.toString();

                int dot = filename.lastIndexOf('.');
                if (dot != -1) {
                    String detected = filename.substring(dot + 1);
                    if (detected.equalsIgnoreCase(ext)) {
                        content = contentType;
                    }
                }
            }
        } catch (IOException e) {
            logger.error("IOException: " + e.getMessage());
        }

        return content;
    }
}
