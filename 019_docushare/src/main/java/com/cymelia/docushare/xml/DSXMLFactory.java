package com.cymelia.docushare.xml;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.xml.impl.DSXMLReaderImpl;
import com.cymelia.docushare.xml.impl.DSXMLWriterImpl;

import org.xml.sax.XMLReader;

/**
 * Factory that creates objects used for converting DocuShare to XML and convert XML to DocuShare
 * objects.
 *
 */
public final class DSXMLFactory
{
    /**
     * Creates a DSXMLReader that reads xml documents and converts in into the appropriate
     * DocuShare objects.
     */
    public static DSXMLReader createXMLReader( XMLReader xmlReader, DSSession session )
        throws DSException
    {
        // The session is passed so the reader can build DocuShare objects tied to it.
        return new DSXMLReaderImpl( xmlReader, session );
    }

    /**
     * Creates a DSXMLReader that is plugged to an externally defined XMLReader.
     */
    public static DSXMLReader createXMLReader( XMLReader xmlReader ) throws DSException
    {
        // Without a session, the reader only wraps the given XMLReader as its parent.
        return new DSXMLReaderImpl( xmlReader );
    }

    /**
     * Creates a DSXMLWriter that converts the DocuShare objects to xml documents.
     */
    public static DSXMLWriter createXMLWriter( ) throws DSException
    {
        // Each call returns a new writer instance.
        return new DSXMLWriterImpl( );
    }
}
