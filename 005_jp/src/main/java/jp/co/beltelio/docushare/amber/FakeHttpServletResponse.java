package jp.co.beltelio.docushare.amber;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that keeps what is written to it instead of sending it, so that the output of an
 * included page can be taken as a string (getOutputAsString).
 */
public class FakeHttpServletResponse extends HttpServletResponseWrapper
{
    private Buffer buffer = null;

    public FakeHttpServletResponse(HttpServletResponse response)
    {
        super(response);
    }

    public PrintWriter getWriter() throws IOException
    {
        // The first call of getWriter or getOutputStream fixes the kind of buffer. The other then
        // throws, as the servlet API requires.
        if (buffer == null) {
            buffer = new PrintWriterBuffer();
        } else if (!(buffer instanceof PrintWriterBuffer)) {
            throw new IllegalStateException("getOutputStream() has already been called");
        }
        return (PrintWriterBuffer) buffer;
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        if (buffer == null) {
            // The character encoding is taken once, when the stream is first asked for.
            buffer = new ServletOutputStreamBuffer(getCharacterEncoding());
        } else if (!(buffer instanceof ServletOutputStreamBuffer)) {
            throw new IllegalStateException("getWriter() has already been called");
        }
        return (ServletOutputStreamBuffer) buffer;
    }

    public void flushBuffer()
    {
        // Nothing is sent to the wrapped response; only the writer's pending text is pushed into
        // the buffer.
        if (buffer instanceof PrintWriterBuffer) {
            ((PrintWriterBuffer) buffer).flush();
        }
    }

    /**
     * What was written; an empty string when nothing was.
     */
    public String getOutputAsString() throws UnsupportedEncodingException
    {
        // Flush first, or text still held in the writer would be missing from the result.
        flushBuffer();
        return (buffer == null) ? "" : buffer.getAsString();
    }
}
