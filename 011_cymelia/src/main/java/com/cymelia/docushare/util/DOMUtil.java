/*
 * Creates W3C DOM documents and parsers through JAXP. The parse methods each take a fresh
 * DocumentBuilder from getDocumentBuilderFactory. With entity expansion on, which is the default,
 * that factory is one lazily created shared instance guarded by the class lock. With expansion
 * off, a new factory is built on each call. Both kinds are non-validating and namespace-aware, and
 * both try to turn off external general and parameter entities. newDocument instead reuses one
 * cached builder, resetting it before each reuse.
 */
package com.cymelia.docushare.util;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class DOMUtil
{
	/**
	 * Shared by every caller that asks for expansion, so its settings must not be changed after
	 * creation.
	 */
	static DocumentBuilderFactory documentBuilderFactory = null;
	/**
	 * Built from the shared expanding factory; only newDocument uses it.
	 */
	static DocumentBuilder privateDocumentBuilder = null;

	/*
	 * Reuses a shared DocumentBuilder, reset before each use, to save on
	 * object creation cost.
	 */
	public static Document newDocument()
	{
		Document docObject = getPrivateDocumentBuilder().newDocument();
		return docObject ;
	}

	public static Document domParse(InputSource inSource) throws SAXException, IOException
	{
		return newDocumentBuilder().parse( inSource );
	}

	public static Document domParse(InputStream inStream) throws SAXException, IOException
	{
		// Passes true, so parsing goes through a builder from the shared factory.
		return domParse(inStream, true);
    }

	public static Document domParse(InputStream inStream, boolean expandEntityReferences) throws SAXException, IOException
	{
		// With false, the builder comes from a factory created just for this call.
		return newDocumentBuilder(expandEntityReferences).parse(inStream);
    }

	public static Document domParse(String uri) throws SAXException, IOException
	{
		return newDocumentBuilder().parse(uri);
    }

	public static Document domParse(File file) throws SAXException, IOException
	{
		return newDocumentBuilder().parse(file);
    }

	public static DocumentBuilderFactory getDocumentBuilderFactory()
    {
	    return getDocumentBuilderFactory(true);
    }

	public static DocumentBuilderFactory getDocumentBuilderFactory(boolean expandEntityReferences)
    {
		DocumentBuilderFactory docFactory;
		// A separate factory here keeps the non-expanding setting off the shared one.
		if ( !expandEntityReferences )
		{
			docFactory = DocumentBuilderFactory.newInstance();
			docFactory.setValidating(false);
			docFactory.setNamespaceAware(true);
			docFactory.setExpandEntityReferences(expandEntityReferences);
			disableExternalEntities(docFactory);
			System.out.println("DOMUtil.getDocumentBuilderFactory: special handling where expandEntityReferences is " + expandEntityReferences);
		}
        else
        {
            synchronized(DOMUtil.class)
            {
                // Checking inside the lock means concurrent first calls create only one factory.
                if (documentBuilderFactory == null)
                {
                    // The platform's built-in factory rather than newInstance, so system property
                    // overrides do not apply to the shared factory.
                    documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
                    documentBuilderFactory.setValidating(false);
                    documentBuilderFactory.setNamespaceAware(true);
                    // Always true on this branch.
                    documentBuilderFactory.setExpandEntityReferences(expandEntityReferences);
                    disableExternalEntities(documentBuilderFactory);
                }
                docFactory = documentBuilderFactory;
            }
        }
        return docFactory;
    }

	// Keeps parsers from resolving external entities.
	private static void disableExternalEntities(DocumentBuilderFactory factory)
	{
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException pex)
		{
			// features not supported by this parser; keep its defaults
		}
	}

	public static DocumentBuilder newDocumentBuilder()
	{
		return newDocumentBuilder(true);
	}

	public static DocumentBuilder newDocumentBuilder(boolean expandEntityReferences)
    {
		DocumentBuilder docBuilder = null;
        try
        {
        	// ParserConfigurationException is rethrown unchecked, keeping only its message, so
        	// none of the parse methods need to declare it.
        	docBuilder = getDocumentBuilderFactory(expandEntityReferences).newDocumentBuilder();
        }
        catch(ParserConfigurationException pex)
        {
        	pex.printStackTrace(System.out);
        	System.out.println( pex.getMessage() );
        	throw new RuntimeException( pex.getMessage() );
        }
		return docBuilder;
    }

	private static DocumentBuilder getPrivateDocumentBuilder()
    {
        // The first call builds the builder. Later calls reset it so that no state from the
        // previous use carries over.
        if( privateDocumentBuilder == null )
        {
        	try 
        	{
	            privateDocumentBuilder = getDocumentBuilderFactory().newDocumentBuilder();
            }
            catch(ParserConfigurationException pex)
            {
        		pex.printStackTrace(System.out);
            	System.out.println( pex.getMessage() );
            	throw new RuntimeException( pex.getMessage() );
            }
        }
        else
        {
        	privateDocumentBuilder.reset();
        }
        return privateDocumentBuilder;
    }
}
