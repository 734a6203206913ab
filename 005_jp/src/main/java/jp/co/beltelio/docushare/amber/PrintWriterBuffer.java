package jp.co.beltelio.docushare.amber;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 *  A PrintWriterBuffer represents a buffer implemented using a
 * java.io.PrintWriter over a java.io.StringWriter.
 */

public class PrintWriterBuffer extends PrintWriter
    implements Buffer
{
    /**
     *  Create an empty Buffer.
     */
    public PrintWriterBuffer()
    {
	// Everything written goes into this StringWriter, which size and getAsString read through the
	// inherited out field.
	super(new StringWriter());
    }

    /**
     *  Returns false; the data is not preferably read as a Reader.
     *
     * @return    The asReader value
     */
    public boolean prefersReader()
    {
	return false;
    }

    /**
     *  Gets the Buffer as a reader.
     *
     * @return                      The Buffer data as a Reader
     * @exception  UnsupportedEncodingException  Thrown if the data can't be turned
     *      into a Reader.
     */
    public Reader getAsReader()
	throws UnsupportedEncodingException
    {
	return new StringReader(getAsString());
    }

    /**
     *  Gets the Buffer as a String.
     *
     * @return                      The Buffer as String
     * @exception  UnsupportedEncodingException  Thrown if the data can't be turned
     *      into a String.
     */
    public String getAsString()
	throws UnsupportedEncodingException
    {
	// Writes are not flushed here; the StringWriter holds them directly, so the content is current
	// without flush.
	if(size() == 0)
	    return "";
	else
	    return out.toString();
    }

    /**
     *  The size of the buffer, in characters.
     *
     * @return    The size value
     */
    public int size()
    {
	// Counts characters, not bytes.
	return ((StringWriter) (out)).getBuffer().length();
    }

    
    /**
     *  Closes the Buffer.
     */
    public void close()
    {
    }
}
