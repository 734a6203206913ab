package com.cymelia.docushare.ingester.impl.lister;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProto;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;
import com.cymelia.docushare.ingester.DSIngesterProtoLister;
import com.cymelia.docushare.ingester.DSIngesterProtoParser;
import com.cymelia.docushare.ingester.DSSocketStats;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.jdom.Element;

/**
 * This lister allows a fully-qualified CSV file to be brought in.
 *
 */
public class CSVIngesterProtoLister implements DSIngesterProtoLister {
	/**
	 * Kept for init only; all recovery reporting is delegated to the wrapped lister.
	 */
	private DSIngesterBatchRecovery recoverer = null;
	/**
	 * The wrapped lister supplies the CSV files themselves; this class turns each one into
	 * per-line prototypes.
	 */
	private FileIngesterProtoLister myLister = null;

	/**
	 * Stays false until init succeeds, so iterator returns nothing before init.
	 */
	private boolean keepGoing = false;

	private String parserClass = null;
	private String accompanyingFileDirectory = null;
	static DSLogger logger = DSLogger.getInstance(CSVIngesterProtoLister.class);

	public CSVIngesterProtoLister() throws DSException {
	}

	public void init(Element configElement, DSIngesterBatchRecovery recoverer, DSLogger logger, DSSession session) throws DSException {
		this.recoverer = recoverer;

		// Both attributes must exist or getAttribute returns null and this throws; an empty
		// accompanyingFileDirectory is allowed and is filled in later.
		parserClass = configElement.getAttribute("parserClass").getValue();
		accompanyingFileDirectory = configElement.getAttribute("accompanyingFileDirectory").getValue();
		Element listerElement = configElement.getChild("lister");
		try {
			// load the specified class
			myLister = (FileIngesterProtoLister) Class.forName(listerElement.getAttribute("className").getValue()).newInstance();

			// Initialize the lister
			myLister.init(listerElement, recoverer, logger, session);
		}
		catch (Exception e) {
			// Any failure in loading or initializing the wrapped lister is reported as a missing
			// class.
			logger.fatal("CSVIngesterProtoLister.init: Couldn't find this class: " + listerElement.getAttribute("className").getValue());
			e.printStackTrace();
			throw new DSException("CSVIngesterProtoLister.init: Couldn't find this class: " + listerElement.getAttribute("className").getValue(), e);
		}
		this.keepGoing = true;
	}

	public void start() throws DSException {
	}

	/**
	 * Returns a DSSocketStats object pertaining to the socket in use,
	 * if that information is available.
	 *
	 * @return a DSSocketStats object pertaining to the socket in use.
	 * @throws DSException
	 */
	public DSSocketStats getSocketStats()
	throws DSException
	{
		// there is no socket, just a straight file:
		return new DSSocketStats(0, 0, 0, 0, 0, 0L, 0L, null, null);
	}

	/**
	 * Parses each CSV file delivered by the underlying lister and returns
	 * an iterator over the prototypes built from their lines.
	 *
	 * @throws DSException
	 */
	public DSIngesterProtoIterator iterator() throws DSException {
		DSIngesterProto nextProto = null;
		DSIngesterProtoIterator iteratorToReturn = null;
		DSContentElement ce = null;

		// query the lister that should return us an iterator on CSV files:
		DSIngesterProtoIterator iter = myLister.iterator();
		try {
			iteratorToReturn = new DSIngesterProtoIterator();
			// stop can end the loop between CSV files but not within one.
			while (iter.hasNext() && this.keepGoing) {
				nextProto = iter.nextProto();

				// get the first content element:
				DSContentElement[] ces = nextProto.getContentElements();
				// A CSV file with no content element aborts the whole pass through the catch
				// below.
				if (ces == null || ces.length == 0) { throw new DSException(DSException.INTERNAL_ERROR, "A CSV file is empty"); }

				if (ce != null) {
					ce.close();
				}
				ce = ces[0];

				// The element is opened before asking for its local file name and before parsing.
				ce.open();

				// if the properties don't override this, use the first CSV file's temp dir:
				if (accompanyingFileDirectory == null || accompanyingFileDirectory.equals("")) {
					// Filled in from the first CSV file and then kept for later files and later
					// iterator calls.
					try {
						String localFileName = ce.getLocalFileName();
						File ceFile = new File(localFileName);
						accompanyingFileDirectory = ceFile.getParent();
					}
					catch (IOException ioe) {
						logger.error("CSVIngesterProtoLister.iterator: failed to compute the temp directory because of this exception: " +
								ioe.getClass().getName() + " with this message: " + ioe.getMessage());
						ioe.printStackTrace();
						throw new DSException("CSVIngesterProtoLister.iterator: failed to compute the temp directory", ioe);
					}
				}

				// load each line in the CSV file as a proto:
				DSIngesterProtoParser protoParser = getProtoParser(parserClass);
				// The open content element is passed as the parse input.
				DSIngesterProto[] protos = protoParser.parseToProtos(ce, accompanyingFileDirectory);
				for (int i = 0; i < protos.length; i++) {
					iteratorToReturn.addProto(protos[i]);
				}
			}

			// close the CSV file iterator
			iter.close();

			// close the content element:
			if (ce != null) {
				ce.close();
			}

			// we tell the lister that we succeeded:
			if (nextProto != null) {
				myLister.acknowledgeSuccess(nextProto, null);
			}
		}
		catch (Exception e) {
			logger.error("CSVIngesterProtoLister.iterator: got this error iterating CSV files and extracting the data: " +
					e.getClass().getName() + " with message " + e.getMessage());
			e.printStackTrace();

			// we tell the lister to report failure to DSIngester:
			myLister.reportFailure(nextProto, null);
		}
		finally {
			// make sure the content element is closed:
			try {
				// Only the last opened element is tracked here; earlier ones are closed in the
				// loop above.
				if (ce != null) {
					ce.close();
				}
			}
			catch (IOException ioe) {
				// no one cares that it fails
			}
		}

		// A stop during iteration discards any prototypes already collected.
		if (!this.keepGoing) { return new DSIngesterProtoIterator(); }
		return iteratorToReturn;
	}


	public void acknowledgeSuccess(DSIngesterProto proto, DSHandle resultingDocument) {
		myLister.acknowledgeSuccess(proto, resultingDocument);
	}

	public DSIngesterProto reportFailure(DSIngesterProto proto, Exception e) {
		return myLister.reportFailure(proto, e);
	}

	public void preProcess(DSSession session, DSIngesterProto proto) throws DSException {
	}

	public void postProcess(DSSession session, DSHandle documentHandle, DSIngesterProto proto) throws DSException {
	}

	public void close() throws DSException {
	}

	public void stop() throws DSException {
		this.keepGoing = false;
	}

	private static HashMap parserClassMap = new HashMap();
	/**
	 * Parsers are cached per class name and shared across all listers, so a parser class must not
	 * keep per-call state.
	 */
	private static synchronized DSIngesterProtoParser getProtoParser(String parserClass) throws Exception {
		// try to get a cached parser
		DSIngesterProtoParser parser = (DSIngesterProtoParser) parserClassMap.get(parserClass);
		if (parser == null) {
			parser = (DSIngesterProtoParser) Class.forName(parserClass).newInstance();
			parserClassMap.put(parserClass, parser);
		}
		return parser;
	}
}
