/*
 * Serves localized XML message files. Each call resolves a URL under the "messages" folder for the
 * provider's current locale through the inherited getLocalizedFileURL, then loads the parsed
 * document and its last-modified date through the nested Cache. It then reads a label under the
 * /labels root by XPath. String lookups refuse labels typed "xhtml", while element lookups return
 * the label element and fall back to a built element when the key is absent. The map and
 * String-array variants run the resolved text or element through a value-template formatter, and
 * reset() clears the Memoizer holding parsed documents.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.common.i18n.JDOMTreeValueTemplateProcessor;
import com.cymelia.docushare.common.i18n.LocaleFamilyExpanderFactory;
import com.cymelia.docushare.common.i18n.LocalizedFileUtilBase;
import com.cymelia.docushare.common.i18n.ValueTemplateArrayFormatter;
import com.cymelia.docushare.common.i18n.ValueTemplateMapFormatter;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

@Singleton
public class MessageFileUtilImpl extends LocalizedFileUtilBase implements
		MessageFileUtil, ConfigReset
{
	private static final Logger logger = Logger
			.getLogger("com.cymelia.docushare.shadow");

	/**
	 * Shared by every caller of this singleton, so each lookup of the same URL goes through one
	 * Memoizer.
	 */
	private final Cache cache;

	/**
	 * Queried on every lookup rather than once, so each call uses whatever locale the provider
	 * supplies at that moment.
	 */
	private Provider<Locale> localeProvider;
	
	@Inject
	MessageFileUtilImpl(
			Cache cache,
			@Named("com.cymelia.docushare.spyglass.i18n") Map<Locale, Collection<URL>> languagePackLocaleURLTable,
			@Named("com.cymelia.docushare.shadow.i18n.localecollection") Collection<Locale> localeCollection,
			LocaleFamilyExpanderFactory localeFamilyExpanderFactory,
			Provider<Locale> localeProvider)
	{
		super(languagePackLocaleURLTable, localeCollection,
				localeFamilyExpanderFactory);
		this.cache = cache;
		this.localeProvider = localeProvider;
	}

	private boolean isElementTypeXHTML(Document document, String key)
	{
		return "xhtml"
				.equals(JDOMUtil.ref(document,
						String.format(LABEL_TYPE_XPATH, key), null));
	}

	/**
	 * Resolves the same way as getXMLMessage, except that it passes null where getXMLMessage
	 * passes key as the last argument of JDOMUtil.ref.
	 */
	public String getXMLMessageIfExists(String filepath, String filename,
			String key)
	{
		URL url = null;
		try
		{
			url = getLocalizedFileURL(filepath, "messages",
					filename, localeProvider.get());
		}
		catch (FileNotFoundException e)
		{
			// A missing localized file is rethrown unchecked, so callers see
			// IllegalArgumentException rather than FileNotFoundException.
			throw new IllegalArgumentException(
					String.format(
							"MessageFileUtilImpl.getXMLMessage: filepath=%s filename=%s key=%s file not found",
							filepath, filename, key), e);
		}

		// Cache.get returns null if the thread was interrupted while waiting for the document.
		Document document = cache.get(url).document;
		
		// Labels typed "xhtml" are refused here; getXMLMessageElement returns such labels as whole
		// elements.
		if(isElementTypeXHTML(document, key))
		{
			throw new IllegalArgumentException("MessageFileUtilImpl.getXMLMessageIfExists does not support " +
					"type=xhtml, use different API for element type=xhtml");
		}

		return JDOMUtil.ref(document, String.format(LABEL_XPATH, key), null);
	}
			
	public String getXMLMessage(String filepath, String filename, String key)
	{
		URL url = null;
		try
		{
			url = getLocalizedFileURL(filepath, "messages",
					filename, localeProvider.get());
		}
		catch (FileNotFoundException e)
		{
			throw new IllegalArgumentException(
					String.format(
							"MessageFileUtilImpl.getXMLMessage: filepath=%s filename=%s key=%s file not found",
							filepath, filename, key), e);
		}

		Document document = cache.get(url).document;
		
		if(isElementTypeXHTML(document, key))
		{
			throw new IllegalArgumentException("MessageFileUtilImpl.getXMLMessage does not support " +
					"type=xhtml, use different API for element type=xhtml");
		}

		// For key "title" the XPath is "/labels/title", and key is passed as the last JDOMUtil.ref
		// argument.
		return JDOMUtil.ref(document, String.format(LABEL_XPATH, key), key);
	}

	public String getXMLMessage(String filepath, String filename, String key,
			Map<String, String> argsMap)
	{
		// The plain lookup runs first, so its file-not-found and xhtml errors surface before any
		// formatting.
		return new ValueTemplateMapFormatter(argsMap).format(getXMLMessage(
				filepath, filename, key));
	}

	public Element getXMLMessageElement(String filepath, String filename,
			String key)
	{
		URL url = null;
		try
		{
			url = getLocalizedFileURL(filepath, "messages",
					filename, localeProvider.get());
		}
		catch (FileNotFoundException e)
		{
			throw new IllegalArgumentException(
					String.format(
							"MessageFileUtilImpl.getXMLMessageElement: filepath=%s filename=%s key=%s file not found",
							filepath, filename, key), e);
		}

		Document document = cache.get(url).document;
		// No type check is made here, so labels of any type, xhtml included, come back as
		// elements.
		Element e = JDOMUtil.selectElement(document,
				String.format(LABEL_XPATH, key));
		if (e == null)
		{
			logger.info(String
					.format("MessageFileUtilImpl.getXMLMessageElement key=%s not found. Fallback to default.",
							key));
			// The fallback element is named and filled with the key, e.g. key "save" gives
			// <save>save</save>; JDOM rejects a key that is not a legal XML element name.
			e = new Element(key).addContent(key);
		}
		return e;
	}

	public Element getXMLMessageElement(String filepath, String filename,
			String key, Map<String, String> argsMap)
	{
		Element e = getXMLMessageElement(filepath, filename, key);

		// The looked-up element goes to JDOMTreeValueTemplateProcessor with a map formatter, and
		// the element returned by process() is the result.
		return new JDOMTreeValueTemplateProcessor(e,
				new ValueTemplateMapFormatter(argsMap)).process();
	}

	public Element getXMLMessageElement(String filepath, String filename,
			String key, String... args)
	{
		return new JDOMTreeValueTemplateProcessor(getXMLMessageElement(
				filepath, filename, key), new ValueTemplateArrayFormatter(args))
				.process();
	}

	public String getXMLMessage(String filepath, String filename, String key,
			String... args)
	{
		return new ValueTemplateArrayFormatter(args).format(getXMLMessage(
				filepath, filename, key));
	}

	public Element getXMLElement(String path, String filename)
			throws FileNotFoundException
	{
		return getXMLDocument(path, filename).getRootElement();
	}

	public Document getXMLDocument(String path, String filename)
			throws FileNotFoundException
	{
		// Unlike the message lookups, FileNotFoundException from URL resolution reaches the caller
		// unchanged.
		return cache.get(
				getLocalizedFileURL(path, "messages", filename,
						localeProvider.get())).document;
	}

	public Date getLastModified(String path, String filename)
			throws FileNotFoundException
	{
		// The date comes from URLConnection.getLastModified, which gives 0 when the value is
		// unknown, so such files report the epoch.
		return cache.get(
				getLocalizedFileURL(path, "messages", filename,
						localeProvider.get())).date;
	}

	public void reset()
	{
		// Clears the Memoizer, so the next lookup of a URL opens and parses the file again.
		cache.reset();
	}
	
	protected Logger getLogger()
	{
		return logger;
	}

	/**
	 * %s is replaced by the key, so keys are element names directly under the /labels root.
	 */
	private static final String LABEL_XPATH = "/labels/%s";
	private static final String LABEL_TYPE_XPATH = "/labels/%s/@type";

	/**
	 * Holds parsed message documents looked up by URL; a SAXBuilder is taken from the provider for
	 * each parse.
	 */
	static class Cache
	{
		final Provider<SAXBuilder> saxBuilderProvider;

		@Inject
		Cache(Provider<SAXBuilder> saxBuilderProvider)
		{
			this.saxBuilderProvider = saxBuilderProvider;

		}

		DatedDocument get(URL url)
		{
			try
			{
				return memo.compute(url);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so code further up can still see it; the method then
				// returns null.
				Thread.currentThread().interrupt();
			}
			return null;
		}

		void reset()
		{
			memo.clear();
		}

		private final Computable<URL, DatedDocument> computer = new Computable<URL, MessageFileUtilImpl.DatedDocument>()
		{
			// Opens one connection and reads both the stream and the last-modified value from it
			// before parsing.
			public DatedDocument compute(URL url)
			{
				Document document = null;
				Date date = null;
				InputStream is = null;
				try
				{
					URLConnection urlConnection = url
							.openConnection();
					is = urlConnection
							.getInputStream();
					date = new Date(urlConnection.getLastModified());
					document = JDOMUtil.jdomParse(
							saxBuilderProvider.get(), is);
				}
				catch (JDOMException | IOException e)
				{
					// Parse and I/O failures are wrapped in an unchecked WebSystemException that
					// names the URL.
					throw new WebSystemException(
							"MessageFileUtilImpl.Cache: URL=" + url, e);
				}
				finally
				{

					// Closing is best effort; a failure here is swallowed so it cannot replace the
					// parsed result or the original exception.
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
						}
					}
				}
				return new DatedDocument(date, document);

			}
		};
		private final Memoizer<URL, DatedDocument> memo = new Memoizer<URL, DatedDocument>(
				computer);

	}

	/**
	 * Pairs a parsed document with the last-modified date of the URL it was read from.
	 */
	static class DatedDocument
	{
		Date date;
		Document document;

		DatedDocument(Date date, Document document)
		{
			this.date = date;
			this.document = document;
		}

	}

}
