/*
 * Maps an Accept-Language header to one of the configured locales. Each locale from
 * LocaleTokenizer is tried in turn, first exactly, then as language plus country, then as language
 * alone, and the first hit wins. With no hit, or with a null header, the injected default is
 * returned. Membership checks go through LocaleCache, which memoizes contains() results on the
 * collection and computes them for every installed locale up front. At construction it fails when
 * neither the default nor English is in the collection.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.shadow.servlet.LocaleTokenizer;

import java.util.Collection;
import java.util.Locale;

/**
 * RequestLocaleParser: intended for use for REST server mapping client
 * accept-language to server locale. Supports general locale matching with
 * default. Caller must uses returned locale for i18n content as necessary.
 * Default locale is established.
 */
@Singleton
public class RequestLocaleParserImpl implements RequestLocaleParser
{
   private LocaleCache localeCache = null;
   private final Locale defaultLocale;

   @Inject
	public RequestLocaleParserImpl(
			@Named("com.cymelia.docushare.shadow.i18n.localecollection") Collection<Locale> localeCollection,
			@Named("default") Locale defaultLocale)
	{
		// Building the cache first means a missing English fallback throws here, before the object
		// can be used.
		localeCache = new LocaleCache(defaultLocale, localeCollection);
		this.defaultLocale = defaultLocale;
	}

   public Locale getLocale(String acceptLanguageHeader)
   {
		return getNegotiatedLocale(acceptLanguageHeader);
   }

   private Locale getDefaultLocale()
   {
    return defaultLocale;
  }
   
   private Locale getNegotiatedLocale(String acceptLanguageHeader)
   {
      if (localeCache == null)
         return getDefaultLocale();

      Locale locale = null;
      // A null header skips tokenizing and yields the default.
      if (acceptLanguageHeader == null)
         locale = getDefaultLocale();

      if (locale == null)
         locale = acceptLanguageParser(acceptLanguageHeader);

      return locale;
   }


   private Locale acceptLanguageParser(String acceptLanguageHeader)
   {
      Locale locale = null;

      // Example with collection {en, de}: token locale en_US misses exactly and as en_US, then
      // "en" hits and the loop ends.
      for (Locale acceptLocale : new LocaleTokenizer(acceptLanguageHeader))
      {
         locale = localeCache.get(acceptLocale);

         if (locale == null)
         {
            String language = acceptLocale.getLanguage();
            String country = acceptLocale.getCountry();

            // Trying language plus country drops any variant, e.g. de_DE with a variant becomes
            // plain de_DE.
            if (country != null)
            {
               locale = localeCache.get(new Locale(language, country));
               if (locale != null)
                  break;
            }

            // The last fallback for this token is the bare language; if that also misses, the next
            // token is tried.
            locale = localeCache.get(new Locale(language));
         }

         if (locale != null)
            break;
      }

      return locale == null ? getDefaultLocale() : locale;
   }

   static class LocaleCache
   {
      Locale mDefaultLocale;

      private final Computable<Locale, Locale> computer = new Computable<Locale, Locale>()
      {
         public Locale compute(Locale locale)
         {
            // null marks a locale outside the collection, and get passes it through to the caller.
            return localeCollection.contains(locale) ? locale : null;
         }
      };

      private final Computable<Locale, Locale> cache = new Memoizer<Locale, Locale>(
            computer);
      /**
       * Read by computer, so it must be assigned before the constructor's init calls perform any
       * lookup.
       */
      private final Collection<Locale> localeCollection;

		LocaleCache(Locale mDefaultLocale,
				Collection<Locale> localeCollection)
		{
			this.mDefaultLocale = mDefaultLocale;
			this.localeCollection = localeCollection;
			// Order matters: both fields are set first because the lookups made by these init
			// methods read localeCollection.
			initInstalledLanguageCache();
			initDefaultLocale();

		}

      Locale get(Locale locale)
      {

         try
         {
            return cache.compute(locale);
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
            // On interruption the flag is restored and null is returned, which callers treat as no
            // match.
            return null;
         }
      }



      /**
       * Runs a lookup for each installed locale so their results are computed up front; a null or
       * empty collection leaves nothing to compute.
       */
      private void initInstalledLanguageCache()
      {
         Collection<Locale> installedLanguages = localeCollection;

         if (installedLanguages != null && !installedLanguages.isEmpty())
         {
            for (Locale lpLocale : installedLanguages)
            {
               get(lpLocale);
            }
         }
      }

      /**
       * A null default becomes English, and a default outside the collection is replaced by
       * English; if English is absent too, construction throws. Example: default fr with {en, de}
       * ends as en; with {de} it throws. Locale.ENGLISH has no country, so en_US alone does not
       * satisfy it.
       */
      private void initDefaultLocale()
      {
         if (mDefaultLocale == null)
         {
            mDefaultLocale = Locale.ENGLISH;
         }

         mDefaultLocale = get(mDefaultLocale);

         if (mDefaultLocale == null)
         {
            mDefaultLocale = Locale.ENGLISH;
            mDefaultLocale = get(mDefaultLocale);

            if (mDefaultLocale == null)
               throw new IllegalStateException("RequestLocaleParser: cannot start: English locale is defaulted and is not available.");
         }
      }

   }

}
