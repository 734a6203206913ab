package jp.co.beltelio.mime;

import java.io.IOException;

/**
 * A media type (Content-Type value) that does not follow type/subtype *(; attribute=value).
 */
public class MalformedMediaTypeException extends IOException {

    /**
     * The message carries the whole media type as given.
     */
    public MalformedMediaTypeException(String mediaType) {
        super("Malformed media type: " + mediaType);
    }
}
