/*
 * Captures everything written to this servlet output stream in an in-memory
 * FastByteArrayOutputStream instead of sending it anywhere. The captured bytes can later be read
 * back as a String or a Reader, decoded with the given charset or, when charset is null, the
 * platform default. Only write(int) is overridden; OutputStream's array writes reach the holder
 * byte by byte through it.
 */
package jp.co.beltelio.docushare.amber;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

public class ServletOutputStreamBuffer extends ServletOutputStream implements Buffer
{
    protected String charset;
    protected FastByteArrayOutputStream holder = new FastByteArrayOutputStream();

    public ServletOutputStreamBuffer(String charset)
    {
        this.charset = charset;
    }

    @Override
    public boolean prefersReader()
    {
        return true;
    }

    @Override
    public Reader getAsReader() throws UnsupportedEncodingException
    {
        // Each call builds a new reader over holder.getInputStream(), so what it yields depends on
        // that stream's view of the bytes written so far.
        if (this.charset != null) {
            return new InputStreamReader(this.holder.getInputStream(), this.charset);
        }
        return new InputStreamReader(this.holder.getInputStream());
    }

    @Override
    public String getAsString() throws UnsupportedEncodingException
    {
        if (this.charset != null) {
            return this.holder.toString(this.charset);
        }
        return this.holder.toString();
    }

    @Override
    public int size()
    {
        return this.holder.size();
    }

    @Override
    public void write(int b) throws IOException
    {
        this.holder.write(b);
    }
}
