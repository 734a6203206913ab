package com.cymelia.raptor.kite.util;

import java.net.URI;

/**
 * URI helpers for the intake folders.
 */
public class URIUtil {

    private URIUtil() {}

    /**
     * Returns the URI with a slash at the end of its path, so that a name resolved against it lands
     * inside it ("file:/in" and "file:/in/" both give "file:/in/").
     */
    public static URI endsWithSlash(URI uri) {
        String text = uri.toString();
        if (text.endsWith("/")) {
            return uri;
        }
        // Appends to the whole string, so this assumes the URI ends with its path and has no query
        // or fragment after it.
        return URI.create(text + "/");
    }
}
