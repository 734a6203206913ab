package com.cymelia.docushare.ingester.impl;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileOutputStream;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Keeps track of the status of a single run of DSIngester. As status-worthy
 * events occur, they get CC-ed onto an XML document.
 *
 */
public class IngesterStatusLogger {
	// the log file that we're writing to:
	private String filename = null;
	// our document:
	private Document doc = null;
	// the load element:
	private Element load = null;

	/**
	 * Used only to report save failures, not status events.
	 */
	static DSLogger logger = DSLogger.getInstance(IngesterStatusLogger.class);

	/**
	 * Constructor that stores the status log filename as a class variable.
	 * @param filename the name of the XML log file.
	 */
	public IngesterStatusLogger(String filename) throws Exception {
		this.filename = filename;
	}

	/**
	 * Initializes the XML doc, within memory.
	 */
	public void init(Element transaction) throws Exception {
		// create a document
		doc = new Document();

		// the root element
		Element root = new Element("BULK_TRANSACTION_STATUS");
		// The document is built fresh on every init, so a second init discards all earlier
		// successes and errors.
		doc.setRootElement(root);

		// add TRANSACTION_DATE
		root.addContent(new Element("TRANSACTION_DATE").setText(new Date().toString()));

		// add the RUNLOG
		root.addContent(new Element("RUNLOG").setText(filename));

		// add the CUSTOMER
		root.addContent(new Element("CUSTOMER").setText(transaction.getChild("CUSTOMER").getTextTrim()));

		// add the consumer info
		Element consumer = new Element("CONSUMER");
		// The producer's contact details are recorded under CONSUMER; a transaction without
		// PRODUCER, PRODUCER_EMAIL or PRODUCER_PHONE fails here with a NullPointerException.
		consumer.addContent(new Element("CONSUMER_EMAIL").setText(transaction.getChild("PRODUCER").getChild("PRODUCER_EMAIL").getTextTrim()));
		consumer.addContent(new Element("CONSUMER_PHONE").setText(transaction.getChild("PRODUCER").getChild("PRODUCER_PHONE").getTextTrim()));
		root.addContent(consumer);

		// add the batch result
		Element batchResult = new Element("BATCH_RESULT");
		// BATCH and BATCH_ID are required, while activityID below is optional and copied only when
		// present.
		batchResult.addContent(new Element("BATCH_ID").setText(transaction.getChild("BATCH").getChild("BATCH_ID").getTextTrim()));

		if (transaction.getChild("BATCH").getChild("activityID") != null) {
			batchResult.addContent(new Element("activityID").setText(transaction.getChild("BATCH").getChild("activityID").getTextTrim()));
		}

		// add the load element for future use
		load = new Element("LOAD");
		// LOAD is attached before the first save so later addSuccess and addError calls only need
		// the element reference.
		batchResult.addContent(load);

		//add the batch result
		root.addContent(batchResult);

		// save the document to an XML file:
		save();

	}

	/**
	 * Records information that signifies a one-time success.
	 *
	 * @param objectID the handle for the new, successfully added object.
	 * @param docID the ID of the successfully added document.
	 */
	public void addSuccess(String objectID, String docID) {

		// Adds to the in-memory document only; nothing reaches the file until save is called
		// again.
		Element success = new Element("SUCCESS");

		// add the DOCUMENT_ID
		success.addContent((new Element("DOCUMENT_ID")).setText(docID));

		// add the OBJECT_ID
		success.addContent((new Element("OBJECT_ID")).setText(objectID));

		// Requires init first, otherwise load is null.
		load.addContent(success);
	}

	/**
	 * Records information about a specific failure.
	 *
	 * @param docID the handle (if available) for the object to which a
	 * version failed to add.
	 * @param e the error that prevented the version from being added.
	 */
	public void addError(String docID, Exception e) {

		Element error = new Element("ERROR");

		// add the document ID
		error.addContent((new Element("DOCUMENT_ID")).setText(docID));

		// add the exception info
		error.addContent((new Element("EXCEPTION")).setText(e.toString()));
		// A null message is passed to setText, which clears the element's text.
		error.addContent((new Element("MESSAGE")).setText(e.getMessage()));

		load.addContent(error);
	}

	/**
	 * Saves the XML doc, to the XML status log file provided to this
	 * StatusLogger object's constructor.
	 */
	public synchronized void save() {
		FileOutputStream os;
		try {
			// Each save rewrites the whole file from the current document, so the file reflects
			// everything recorded up to the last save.
			Format format = Format.getPrettyFormat();
			format.setLineSeparator("\n");
			XMLOutputter outp = new XMLOutputter(format);

			// write the document to file:
			os = new FileOutputStream(filename);
			outp.output(doc, os);
			os.flush();
			os.close();
		}
		catch (Exception e) {
			// Failures are only logged; the caller is never told the status file is missing or
			// stale.
			logger.error("IngesterStatusLogger.save: Exception: " + e.getMessage());
		}
	}

	/**
	 * @return the JDOM document
	 */
	public Document getDocument() {
		return doc;
	}
}
