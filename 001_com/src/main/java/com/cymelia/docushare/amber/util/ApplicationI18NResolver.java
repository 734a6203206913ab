package com.cymelia.docushare.amber.util;

import java.io.IOException;
import java.util.Locale;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * This class is the URIResolver that resolves the links to the labels.xml file.  When it is created,
 * it is passed the message key of the message file that it should resolve, and the locale to use.
 * Its resolve method is called to read the labels.xml URL.  It pulls the appropriate labels.xml
 * file from the jar file, and passes it back as a JDOMSource.  This is then fed into the
 * transformation.  All other URLs go to the original resolver.
 */
public class ApplicationI18NResolver
   implements URIResolver {

   private URIResolver origURIResolver;

   private String appMessageDBKey;
   
   private Locale locale;
   
   private ApplicationMessageDB appMessageDB;

   /**
    * Each resolver is bound to one messages key and locale; ApplicationI18N makes a new one for
    * every pass.
    */
   public ApplicationI18NResolver(URIResolver orig, String appMessageDBKey, Locale locale)
      throws IOException {
      this.origURIResolver = orig;
      this.appMessageDBKey = appMessageDBKey;
      this.locale = locale;
      this.appMessageDB = ApplicationMessageDB.getInstance();
   }

   /**
    * If the labels.xml file is asked for, then we get that from the jar file
    */
   public Source resolve(String href, String base)
      throws TransformerException {
      try {
         Document doc = null;
         // Only the exact relative name labels.xml, as written in the stylesheets, is redirected;
         // every other href goes to the factory's original resolver.
         if (href.equals("labels.xml")) {
            // getLabels may wrap a null document when no labels file exists for the key in any
            // fallback locale.
            return appMessageDB.getLabels(appMessageDBKey, locale);
         } else {
            return origURIResolver.resolve(href, base);
         }
      } catch (IOException ioe) {
         // Checked IO and parse errors are wrapped because URIResolver.resolve may only throw
         // TransformerException.
         throw new TransformerException(ioe);
      } catch (JDOMException je) {
         throw new TransformerException(je);
      }
   }
}
