package com.cymelia.docushare.shadow.servlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Splits an HTTP Accept-Language header (for example "fr-CA,fr;q=0.8,en;q=0.5") into its
 * locales, highest quality first; entries of equal quality keep the order of the header. The
 * wild card "*" and entries with a quality of 0 are left out. A null or empty header gives no
 * locales.
 */
public class LocaleTokenizer implements Iterable<Locale>
{
   private final List<Locale> locales;

   public LocaleTokenizer(String acceptLanguageHeader)
   {
      List<Entry> entries = new ArrayList<Entry>();
      if (acceptLanguageHeader != null)
      {
         for (String token : acceptLanguageHeader.split(","))
         {
            Entry entry = parse(token);
            if (entry != null)
               entries.add(entry);
         }
      }
      // Collections.sort is stable, so equal qualities keep their header order.
      Collections.sort(entries);
      List<Locale> result = new ArrayList<Locale>(entries.size());
      for (Entry entry : entries)
         result.add(entry.locale);
      // Callers get a read-only view, so remove on its iterator throws.
      locales = Collections.unmodifiableList(result);
   }

   public Iterator<Locale> iterator()
   {
      return locales.iterator();
   }

   private static Entry parse(String token)
   {
      // An empty token, as between ",,", still gives one part, so parts[0] always exists; its
      // empty range drops the entry.
      String[] parts = token.trim().split(";");
      String range = parts[0].trim();
      if (range.isEmpty() || range.equals("*"))
         return null;

      float quality = 1.0f;
      for (int i = 1; i < parts.length; i++)
      {
         String param = parts[i].trim();
         if (param.startsWith("q=") || param.startsWith("Q="))
         {
            try
            {
               // The last q parameter wins; one that does not parse drops the whole entry rather
               // than falling back to 1.
               quality = Float.parseFloat(param.substring(2).trim());
            }
            catch (NumberFormatException e)
            {
               return null;
            }
         }
      }
      if (quality <= 0.0f)
         return null;

      // language[-country[-variant]], with '-' or '_' as separator
      String[] subtags = range.split("[-_]", 3);
      String language = subtags[0];
      String country = (subtags.length > 1) ? subtags[1] : "";
      String variant = (subtags.length > 2) ? subtags[2] : "";
      return new Entry(new Locale(language, country, variant), quality);
   }

   private static final class Entry implements Comparable<Entry>
   {
      final Locale locale;
      final float quality;

      Entry(Locale locale, float quality)
      {
         this.locale = locale;
         this.quality = quality;
      }

      public int compareTo(Entry other)
      {
         // The arguments are swapped so higher quality sorts first: 0.8 comes before 0.5.
         return Float.compare(other.quality, quality);
      }
   }
}
