/*
 * Builds an XML status report for one bulk transaction and writes it to a file. init must be
 * called first: it creates the document from the incoming transaction element, records the date,
 * the run log path, the customer, contact and batch details, and saves once. addSuccess and
 * addError then append result entries under the LOAD element in memory only, so save has to be
 * called again to put them on disk; each save overwrites the whole file.
 */
package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileOutputStream;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class IngesterStatusLogger {

	private String	filename = null;
	private Document	doc = null;
	private Element 	load = null;

	static DSLogger logger = (DSLogger) DSLogger.getInstance( IngesterStatusLogger.class );


	
	public IngesterStatusLogger( String filename ) throws Exception {
		this.filename = filename;
	}
	
	public void init( Element transaction ) throws Exception {
		this.doc = new Document();
        
        Element root = new Element( "BULK_TRANSACTION_STATUS" );
        this.doc.setRootElement( root );

        root.addContent( new Element( "TRANSACTION_DATE" ).setText( new Date().toString() ) );
        root.addContent( new Element( "RUNLOG" ).setText( this.filename ) );
        // The transaction element must contain CUSTOMER, a PRODUCER with PRODUCER_EMAIL and
        // PRODUCER_PHONE, and a BATCH with BATCH_ID; getChild returns null for a missing child, so
        // if any of these is absent init fails with a NullPointerException.
        root.addContent( new Element( "CUSTOMER" ).setText( transaction.getChild("CUSTOMER").getTextTrim() ) );

		Element consumer = new Element( "CONSUMER" );
        // The producer's contact details are written under CONSUMER element names.
        consumer.addContent( new Element( "CONSUMER_EMAIL" ).setText( transaction.getChild("PRODUCER").getChild("PRODUCER_EMAIL").getTextTrim() ) );
		consumer.addContent( new Element( "CONSUMER_PHONE" ).setText( transaction.getChild("PRODUCER").getChild("PRODUCER_PHONE").getTextTrim() ) );
		root.addContent( consumer );
		
		Element batchResult = new Element( "BATCH_RESULT" );
		batchResult.addContent( new Element( "BATCH_ID" ).setText( transaction.getChild("BATCH").getChild("BATCH_ID").getTextTrim() ) );
		// activityID is optional and is copied only when the batch has one.
		if (transaction.getChild("BATCH").getChild("activityID") != null)
			batchResult.addContent( new Element( "activityID" ).setText( transaction.getChild("BATCH").getChild("activityID").getTextTrim() ) );
		this.load = new Element( "LOAD" );
		batchResult.addContent( this.load );

		root.addContent( batchResult );
		
		save();
	}
	
	
	public void addSuccess( String objectID, String docID ) {
		Element success = new Element("SUCCESS");
		success.addContent( new Element( "DOCUMENT_ID" ).setText( docID ) );
		success.addContent( new Element( "OBJECT_ID" ).setText( objectID ) );
		this.load.addContent( success );
	}
	
	
	/**
	 * Like addSuccess, this needs init to have run first, because load is null until then.
	 */
	public void addError( String docID, Exception e ) {
		Element error = new Element("ERROR");
		error.addContent( new Element( "DOCUMENT_ID" ).setText( docID ) );
		error.addContent( new Element( "EXCEPTION" ).setText( e.toString() ) );
		error.addContent( new Element( "MESSAGE" ).setText( e.getMessage() ) );
		this.load.addContent( error );
	}
	
	
	public synchronized void save() {
		try {
			Format format = Format.getPrettyFormat();
			format.setLineSeparator( "\n" );
			XMLOutputter outp = new XMLOutputter( format );

			FileOutputStream os = new FileOutputStream( this.filename );
			outp.output( this.doc, os );
			os.flush();
			os.close();
		} catch ( Exception e ) {
			logger.error( "IngesterStatusLogger.save: Exception: " + e.getMessage() );
		}
	}
	

	public Document getDocument() {
		return this.doc;
	}
}
