/*
 * Contract that maps a full path string to a type string.
 */
package com.cymelia.docushare.shadow.platform;

public interface MimeTypes {
    String getTypeFromExtension(String fullpath);
}
