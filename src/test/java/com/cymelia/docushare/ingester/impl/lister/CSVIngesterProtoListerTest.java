/*
 * Checks that the CSV lister, given its wrapped lister through a nested lister element that names
 * the class, yields no prototypes when the wrapped lister finds no files. NoFiles replaces init
 * and iterator, so it reads no directory and returns an empty iterator.
 */
package com.cymelia.docushare.ingester.impl.lister;

import static org.junit.Assert.assertFalse;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.ingester.DSIngesterBatchRecovery;
import com.cymelia.docushare.ingester.DSIngesterProtoIterator;

import org.jdom.Element;
import org.junit.Test;

/**
 * The lister that turns the CSV files of a wrapped file lister into per-line prototypes.
 */
public class CSVIngesterProtoListerTest {

	/** A wrapped lister whose pass finds no CSV file. */
	public static class NoFiles extends FileIngesterProtoLister {
		public NoFiles() throws DSException {
		}

		public void init(Element e, DSIngesterBatchRecovery r, DSLogger l, DSSession s) {
		}

		/**
		 * A new iterator with no elements, so the CSV lister has no file to parse.
		 */
		public DSIngesterProtoIterator iterator() throws DSException {
			return new DSIngesterProtoIterator();
		}
	}

	@Test
	public void passWithoutCsvFilesGivesNoPrototypes() throws Exception {
		Element config = new Element("lister").setAttribute("parserClass", "none").setAttribute("accompanyingFileDirectory", "");
		config.addContent(new Element("lister").setAttribute("className", NoFiles.class.getName()));
		CSVIngesterProtoLister lister = new CSVIngesterProtoLister();
		// NoFiles ignores the recovery, logger and session, so all three can be null here.
		lister.init(config, null, null, null);

		assertFalse(lister.iterator().hasNext());
	}
}
