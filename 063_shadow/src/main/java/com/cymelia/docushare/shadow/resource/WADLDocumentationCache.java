/*
 * Fetches and parses WADL documentation documents by URL through a Memoizer, which is given the
 * nested Computer to parse a URL's content when it needs a result. reset clears the memoizer, so
 * the next request for a URL reads and parses it again.
 */
package com.cymelia.docushare.shadow.resource;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.net.URL;

import org.jdom.Document;
import org.jdom.JDOMException;

@Singleton
public class WADLDocumentationCache  implements ConfigReset {
	private final Memoizer<URL, Document> cache;

	@Inject
	WADLDocumentationCache(Computer computer) {
		this.cache = new Memoizer<URL, Document>(computer);
	}

	/**
	 * If the thread is interrupted while waiting, its interrupt flag is restored and null is
	 * returned, so callers must handle a null document.
	 */
	public Document getWADLDocumentation(URL url) {
		try {
			return this.cache.compute(url);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	@Override
	public void reset() {
		this.cache.clear();
	}
	
	static class Computer implements Computable<URL, Document> {
		@Inject
		Computer() {
		}
		
		@Override
		public Document compute(URL url) {
			try {
				// A null URL yields a null document; parse and read failures are rethrown
				// unchecked as WebSystemException.
				if (url == null) {
					return null;
				} else {
					return JDOMUtil.jdomParse(url.openStream());
				}
			} catch (JDOMException ex) {
				throw new WebSystemException(ex);
			} catch (IOException ex) {
				throw new WebSystemException(ex);
			}
		}
	}
}
