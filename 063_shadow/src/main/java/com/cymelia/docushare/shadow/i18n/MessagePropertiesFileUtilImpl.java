/*
 * Looks up localized strings in .properties files. getMessage resolves the file URL for the
 * provider's current locale under the "messages" folder and loads it through a Memoizer keyed by
 * URL. It returns the value, or the key itself when the key is missing. The variadic form then
 * substitutes {name} placeholders from name/value pairs, and reset() clears the loaded files
 * before the inherited reset.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.common.i18n.LocaleFamilyExpanderFactory;
import com.cymelia.docushare.common.i18n.LocalizedFileUtilBase;
import com.cymelia.docushare.shadow.application.config.ConfigReset;
import com.cymelia.docushare.shadow.error.WebSystemException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Utility to return localized properties file content based on spyglass language pack support.
 * 
 * 
 */
@Singleton
public class MessagePropertiesFileUtilImpl extends LocalizedFileUtilBase implements
    MessagePropertiesFileUtil, ConfigReset
{
  private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

  private final Cache cache;

  private Provider<Locale> localeProvider;

	@Inject
	MessagePropertiesFileUtilImpl(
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

	public String getMessage(String filepath, String filename, String key)
			throws Exception
	{
		URL url = getLocalizedFileURL(filepath, "messages",
				filename, localeProvider.get());
		Properties props = cache.get(url);
		String message = props.getProperty(key);
		// A missing key is logged and echoed back, so a returned message is never null.
		if (message == null)
		{
			logger.warn("getMessageFromProperties: message not found for key="
					+ key);
			message = key;
		}
		return message;
	}

	public String getMessage(String filepath, String filename, String key,
			String... args) throws Exception
	{
		// The lookup runs before the argument check, so a missing file fails before an odd
		// argument count is reported.
		StringBuilder sb = new StringBuilder(getMessage(filepath, filename, key));
		int len = args.length;
		if (len % 2 != 0)  // check if not even number
			throw new IllegalArgumentException(
					"MessagePropertiesFileUtilImpl.getMessage requires even number of args after key");

		// Example: message "Hi {user}, {user}" with args "user","Ann" becomes "Hi Ann, Ann"; pairs
		// are applied in order, so text inserted by one pair can be replaced by a later pair.
		for (int i = 0; i < len; i += 2)
		{
			String name = args[i];
			String value = args[i + 1];
			String k = "{" + name + "}";
			int index;
			int from = 0;

			// Replaces every occurrence; the search resumes after each inserted value.
			while ((index = sb.indexOf(k, from)) != -1)
			{

				// name.length() + 2 is the length of k, covering both braces.
				sb.replace(index, index + name.length() + 2, value);
				// Resuming past the inserted value keeps a value that itself contains k from being
				// replaced again without end.
				from = index + value.length();
			}
		}
		return sb.toString();
	}

	public void reset()
	{
		cache.reset();
		// The memoized Properties are cleared before the inherited reset runs.
		super.reset();
	}

	protected Logger getLogger()
	{
		return logger;
	}

	static class Cache
	{

		@Inject
		Cache()
		{

		}

		Properties get(URL url)
		{
			try
			{
				return memo.compute(url);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return null;
		}

		void reset()
		{
			memo.clear();
		}

		private final Computable<URL, Properties> computer = new Computable<URL, Properties>()
		{
			public Properties compute(URL url)
			{
				Properties props = new Properties();
				InputStream is = null;
				try
				{
					is = url.openStream();
					props.load(is);
				}
				catch (IOException e)
				{
					// An I/O failure is rethrown unchecked with the URL in the message.
					throw new WebSystemException(
							"MessagePropertiesFileUtil.Computable.compute URL="
									+ url, e);
				}
				finally
				{
					// Close errors are ignored once loading has finished or failed.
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
				return props;
			}
		};
		private final Memoizer<URL, Properties> memo = new Memoizer<URL, Properties>(
				computer);

	}

}
