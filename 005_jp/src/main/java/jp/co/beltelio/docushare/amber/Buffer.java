package jp.co.beltelio.docushare.amber;

import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A byte buffer.
 */
public interface Buffer  {

    /**
     * Returns <code>true</code> if the buffer should be accessed by reading
     * characters, rather than bytes.
     *
     * @return <code>true</code> if the buffer prefers character access
     */
    boolean prefersReader();

    /**
     * Returns a <code>Reader</code> for reading from the buffer as character
     * data.
     *
     * @return a <code>Reader</code>
     * @throws UnsupportedEncodingException if the character encoding of a
     * character data buffer is not supported
     */
    Reader getAsReader()
        throws UnsupportedEncodingException;

    /**
     * Converts the buffer to a string.
     *
     * @return the buffer as a string
     * @throws UnsupportedEncodingException if the character encoding of a
     * character data buffer is not supported
     */
    String getAsString()
        throws UnsupportedEncodingException;

    /**
     * Returns the size of the buffer.
     *
     * @return the size of the buffer
     */
    int size();
}
