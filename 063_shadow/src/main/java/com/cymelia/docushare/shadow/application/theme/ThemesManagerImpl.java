package com.cymelia.docushare.shadow.application.theme;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Here we implement the getThemes interface method
 */
public class ThemesManagerImpl extends BaseConfigManager 
   implements ThemesManager
{
   private final Provider<ShadowAccess> shadowAccessProvider;
   private final Provider<SAXBuilder> saxBuilderProvider;
 
   /**
    * Selects every theme element directly under the themes root; mergeXMLMessages adds one
    * messages root to each of them.
    */
   public static final String THEMES_XPATH = xpath("/themes/theme");
   
   /**
    * The constructor should not be called explicitly
    * 
    * @param shadowAccessProvider
    * @param saxBuilderProvider
    */
   @Inject
   ThemesManagerImpl(Provider<ShadowAccess> shadowAccessProvider, Provider<SAXBuilder> saxBuilderProvider)
   {
       this.shadowAccessProvider = shadowAccessProvider;
       this.saxBuilderProvider = saxBuilderProvider;
   }

   /**
    * Reads the themes file named by the "src" attribute, relative to the base
    * directory, and merges each theme's messages into it.
    * 
    * @return the themes document, or null if no source is configured
    */
   @Override
   public Document getThemes()
   {
      // The src attribute is resolved against getBaseDir, so a relative value such as "themes.xml"
      // is read from the base directory.
      String fileLocation = getElement().getAttributeValue("src");

      // A missing or empty src means no themes are configured and yields null rather than an
      // error.
      if( fileLocation == null || fileLocation.equals("") ) {
         return null;
      }
      
      try {
         // A src that cannot form a URL is rethrown unchecked, with the src value kept in the
         // message.
         return mergeXMLMessages(getThemesDocument(new URL(getBaseDir(), fileLocation)));
      }
      catch( MalformedURLException e ) {
         throw new WebSystemException(
               String.format("ThemesManagerImpl.getThemes src=%s", fileLocation),
               e
         );
      }
   }

   /** 
    * Convert to xpath. This is an internal function.
    * 
    * @param x the input format
    * @return format (currently just passthrough)
    */
   private static final String xpath( String x )
   {
      return x;
   }

   /**
    * Embeds into each theme element the root of its messages document,
    * found at "{messages}/{theme name}.xml".
    * 
    * @param themes - the themes document
    * @return the combined data
    */
   private Document mergeXMLMessages( Document themes ) {
       // A null themes document passes through unchanged.
       if( themes != null ) {
           final ShadowAccess shadowAccess = shadowAccessProvider.get();
           List<Element> themeElements = JDOMUtil.selectElements(themes, THEMES_XPATH);
           
           for (Element themeElement : themeElements) {
               String themename = themeElement.getAttributeValue("name");
               // The messages path is the text of the messages child plus "/" plus the theme name
               // plus ".xml"; a theme named "dark" under "msgs" loads "msgs/dark.xml".
               Document messagedoc = shadowAccess.get(getElement().getChild("messages").getValue()+"/"+themename+".xml");

               // Attach the root of a copy so the shared document stays intact
               Document doc = (Document)messagedoc.clone();
               // Detaching is only possible on the clone; the root moves into the theme element,
               // so each pass grows the themes document.
               themeElement.addContent(doc.detachRootElement());
           }
       }

       return themes;
   }

   /**
    * Reads and parses the themes XML document.
    * @param url - the URL that has the data to be parsed.
    * @return the parsed document
    */
   private Document getThemesDocument( URL url )
   {
      // try-with-resources closes the stream whether parsing succeeds or fails.
      try( InputStream inputStream = url.openStream() ) {
         return JDOMUtil.jdomParse(saxBuilderProvider.get(), inputStream);
      }
      catch( JDOMException | IOException e ) {
         // Parse and I/O failures are rethrown unchecked, with the URL in the message.
         throw new WebSystemException("ThemesManager " + url, e);
      }
   }
}
