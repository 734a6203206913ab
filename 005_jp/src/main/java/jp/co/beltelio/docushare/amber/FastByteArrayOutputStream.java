package jp.co.beltelio.docushare.amber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A ByteArrayOutputStream whose content can be read back as a stream without copying it.
 */
public class FastByteArrayOutputStream extends ByteArrayOutputStream
{
    public FastByteArrayOutputStream()
    {
        super();
    }

    /**
     * The bytes written so far, read from the buffer itself.
     */
    public synchronized InputStream getInputStream()
    {
        // Shares buf with no copy: after reset(), new writes overwrite bytes this stream still
        // reads.
        return new ByteArrayInputStream(buf, 0, count);
    }
}
