package com.cymelia.docushare.amber.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;
import org.jdom.xpath.XPath;

/**
 * This class handles the localization for a document using the labels stored in the XML file format described
 * for ApplicationMessageDB.  The main function takes as input a XML document and returns a document with the
 * labels placed into it.  The substitution is done using a standard XSLT transformation, with a URIResolver
 * that finds the labels.xml file, reads it, and passes it back to the transformation.  To use additional
 * labels files, the message keys of those files can be added with addLabels.  All these labels files are
 * pulled in by the URIResolver.
 * <P>
 * The syntax for inserting labels is a new ds:localizeKey attribute.  This has the following syntax:
 * <!-- Replace the element's text with the value from the labels.xml file -->
 *    <pre>
 *    &lt;input name="firstname" class="docushareLabeledTextInput" type="text" ds:localizeKey="firstname" /&gt;&lt;p&gt;
 *    </pre>
 * <P>
 */
public class ApplicationI18N {

   /**
    * The key for the file we want to open for this application.  It is also used in the help links.
    */
   private String applMessageDBKey;
   /**
    * A list of messages file keys of files that have additional labels to include.
    */
   private ArrayList additionalLabels = new ArrayList();
   /**
    * The base URL for the application.  Used to find the help files.
    */
   private String base;

   /**
    * The help links built by getApplicationHelp use this key and the base URL read here, so both
    * are fixed at construction.
    */
   public ApplicationI18N(String applMessageDBKey) {
      this.applMessageDBKey = applMessageDBKey;
      DSConfig config = ConfigManager.getInstance().getDSConfig();
      String amberBase = config.getUrlAmberBase();
      String amberCommand = config.getUrlAmberCommand();
      // The two config values are joined with nothing between them, so the help URL is only well
      // formed if the command part already ends in a slash.
      this.base = amberBase + amberCommand;
   }

   /**
    * A key is only recorded if the message database knows a file for it; null or unknown keys are
    * dropped without error.
    */
   public void addLabels(String applMessageDBKey)
      throws IOException {

      if (applMessageDBKey == null) {
         return;
      }
      String labelsBase = ApplicationMessageDB.getInstance().getMessageFilename(applMessageDBKey);
      if (labelsBase == null) {
         return;
      }
      additionalLabels.add(applMessageDBKey);

   }

   /**
    * Runs one XSLT pass for the primary key and then one per added labels key, in the order they
    * were added, each pass reading the previous pass's output.
    */
   public Document localize(Document form, Locale locale)
      throws TransformerException, IOException, JDOMException {

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      URIResolver resolver = transformerFactory.getURIResolver();
      Document nextDoc = null;
      // With no primary key, or one that has no message file, the form goes straight to the
      // added-labels passes untouched.
      if (applMessageDBKey != null) {
         String labelsBase = ApplicationMessageDB.getInstance().getMessageFilename(applMessageDBKey);
         if (labelsBase != null) {
            transformerFactory.setURIResolver(new ApplicationI18NResolver(resolver, applMessageDBKey,
                                                                          locale));
            Source localizationTransform = null;
            // When more passes follow, the partial transform keeps ds:localizeKey on unmatched
            // elements so a later labels file can still fill them; only the last pass uses the
            // full transform, which drops the attribute and writes the key text instead.
            if (additionalLabels.size() == 0) {
               localizationTransform = new StreamSource(new StringReader(getLocalizeTransform()));
            } else {
               localizationTransform = new StreamSource(new StringReader(getPartialLocalizeTransform()));
            }
            Transformer transformer = transformerFactory.newTransformer(localizationTransform);
            JDOMResult output = new JDOMResult();
            transformer.transform(new JDOMSource(form), output);
            nextDoc = output.getDocument();
         } else {
            nextDoc = form;
         }
      } else {
         nextDoc = form;
      }

      // The size is read once, so labels added during this call are not used by it.
      int additionalLabelsSize = additionalLabels.size();
      for (int i=0; i<additionalLabelsSize; i++) {
         // Stops early once no ds:localizeKey or ds:localizeWithHelpKey is left; later passes
         // would only copy the tree again.
         if (!stillNeedsLocalization(nextDoc)) {
            break;
         }
         // Each pass installs a resolver for its own key, so document('labels.xml') in the
         // stylesheet reads that key's labels file.
         transformerFactory.setURIResolver(new ApplicationI18NResolver(resolver,
                                                                       (String)additionalLabels.get(i),
                                                                       locale));
         Source localizationTransform = null;
         // The last added key gets the full transform so no ds:localizeKey attribute survives the
         // final pass.
         if (i+1 == additionalLabelsSize) {
            localizationTransform = new StreamSource(new StringReader(getLocalizeTransform()));
         } else {
            localizationTransform = new StreamSource(new StringReader(getPartialLocalizeTransform()));
         }

         Transformer transformer = transformerFactory.newTransformer(localizationTransform);
         JDOMResult output = new JDOMResult();
         transformer.transform(new JDOMSource(nextDoc), output);
         nextDoc = output.getDocument();
      }
      return nextDoc;
   }

   private void printDocument(Element el) {
      Format format = Format.getRawFormat();
      format.setLineSeparator("\n");
      XMLOutputter outputter = new XMLOutputter(format);

      String text = outputter.outputString(el);
      System.out.println(text);
   }

   /**
    * The XSL templates to match a node that has a ds:localizeKey attribute.  This returns the message, if it can
    * find one.  If not, it writes the key itself as text.  In both cases the localizeKey attribute is dropped.
    */
   private static String removeLocalizationAttributeTemplate =
      "<xsl:template match=\"*[@ds:localizeKey]\">\n" +
      "<xsl:element name=\"{name()}\" namespace=\"{namespace-uri()}\">\n" +
      "<xsl:copy-of select=\"@*[local-name() != 'localizeKey']\" />\n" +
      "<xsl:for-each select=\"@*\">\n" +
      "<xsl:if test=\"local-name() = 'localizeKey'\">\n" +
      "<xsl:variable name=\"keyMessage\" select=\"document('labels.xml')/ds:labels/ds:label[@key=current()]/node()\" />\n" +
      "<xsl:choose><xsl:when test=\"not($keyMessage)\"><xsl:value-of select=\"current()\" /></xsl:when><xsl:otherwise><xsl:copy-of select=\"$keyMessage\" />\n" +
      "</xsl:otherwise></xsl:choose></xsl:if>\n" +
      "</xsl:for-each> \n" +
      "</xsl:element>\n" +
      "</xsl:template>\n";

   /**
    * This template matches nodes with the localizeKey, but keeps the localizeKey attribute in place if
    * there isn't a value.
    */
   private static String keepLocalizationAttributeTemplate =
      "<xsl:template match=\"*[@ds:localizeKey]\">\n" +
      "<xsl:element name=\"{name()}\" namespace=\"{namespace-uri()}\">\n" +
      "<xsl:copy-of select=\"@*[local-name() != 'localizeKey']\" />\n" +
      "<xsl:for-each select=\"@*\">\n" +
      "<xsl:if test=\"local-name() = 'localizeKey'\">\n" +
      "<xsl:variable name=\"keyMessage\" select=\"document('labels.xml')/ds:labels/ds:label[@key=current()]/node()\" />\n" +
      "<xsl:choose><xsl:when test=\"not($keyMessage)\"><xsl:attribute name=\"localizeKey\" namespace=\"http://www.cymelia.com/2006/dsbu/docushare\">\n" +
      "<xsl:value-of select=\".\" />\n" +
      "</xsl:attribute>\n" +
      "</xsl:when><xsl:otherwise><xsl:copy-of select=\"$keyMessage\" />\n" +
      "</xsl:otherwise></xsl:choose></xsl:if>\n" +
      "</xsl:for-each> \n" +
      "</xsl:element>\n" +
      "</xsl:template>\n";

   /**
    * The catch-all transformation that passes all the text from the original file along without
    * changing it.
    */
   private static String remainingNodesTemplate =
      "<xsl:template match=\"node()\">\n" +
      "<xsl:copy>\n" +
      "<xsl:copy-of select=\"@*\" />\n" +
      "<xsl:apply-templates />\n" +
      "</xsl:copy>\n" +
      "</xsl:template>\n";

   /**
    * Get the string representing the HTML code that displays a link to the help file.  The link
    * is based on the application's message key and the label key.  The label's message is used
    * as the text for the link.
    */
   private String getApplicationHelp() {
      // The href is the base URL, ApplicationHelp/, the primary key, a slash, and then the help
      // key; for base "/dsweb/" and key "app" with help key "name" this gives
      // /dsweb/ApplicationHelp/app/name. It is emitted as XSLT, and relies on the $keyMessage
      // variable of the template it is spliced into.
      StringBuffer sb = new StringBuffer("<a class='helplinklabel labelHelpLink'>\n");
      sb.append("<xsl:attribute name=\"href\">\n");
      sb.append("<xsl:text>");
      sb.append(this.base);
      sb.append("ApplicationHelp/");
      sb.append(this.applMessageDBKey);
      sb.append("/");
      sb.append("</xsl:text>");
      sb.append("<xsl:value-of select=\".\" />");
      sb.append("</xsl:attribute>\n");
      sb.append("<xsl:copy-of select=\"$keyMessage\" />\n");
      sb.append("</a>");
      return sb.toString();
   }

   /**
    * Get the XSL used to perform the transformation, that replaces the text with a localized
    * label.  If there is no localized label, then the localizeKey is removed, so that
    * no more labels are looked up.
    */
   private String getLocalizeTransform() {

      // Template order does not decide the match: the ds:localizeKey and ds:localizeWithHelpKey
      // templates have higher default priority than the node() catch-all, so they win for elements
      // carrying those attributes.
      String localizeTransform = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
         "<xsl:stylesheet version=\"1.0\" xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:ds=\"http://www.cymelia.com/2006/dsbu/docushare\" xmlns:xf=\"http://www.w3.org/2002/xforms\" >\n" +

         removeLocalizationAttributeTemplate +

         "<xsl:template match=\"*[@ds:localizeWithHelpKey]\">\n" +
         "<xsl:element name=\"{name()}\" namespace=\"{namespace-uri()}\">\n" +
         "<xsl:copy-of select=\"@*[local-name() != 'localizeWithHelpKey']\" />\n" +
         "<xsl:for-each select=\"@*\">\n" +
         "<xsl:if test=\"local-name() = 'localizeWithHelpKey'\">\n" +
         "<xsl:variable name=\"keyMessage\" select=\"document('labels.xml')/ds:labels/ds:label[@key=current()]/node()\" />\n" +
         "<xsl:choose>" +
         "<xsl:when test=\"not($keyMessage)\">" +
         "<xsl:value-of select=\"current()\" />" +
         "</xsl:when>" +
         "<xsl:otherwise>" +
         getApplicationHelp() +
         "</xsl:otherwise>" +
         "</xsl:choose>" +
         "</xsl:if>\n" +
         "</xsl:for-each> \n" +
         "</xsl:element>\n" +
         "</xsl:template>\n" +
         remainingNodesTemplate +

      "</xsl:stylesheet>\n";
      return localizeTransform;
   }

   /**
    * Get the XSL that does a localization replacement, but only removes the localizeKey attribute if
    * it succeeded.
    */
   private String getPartialLocalizeTransform() {

      // Same as getLocalizeTransform except an unmatched key attribute is written back in the ds
      // namespace, so stillNeedsLocalization and the next pass can still find it.
      String partialLocalizeTransform = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
         "<xsl:stylesheet version=\"1.0\" xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:ds=\"http://www.cymelia.com/2006/dsbu/docushare\" xmlns:xf=\"http://www.w3.org/2002/xforms\" >\n" +

         keepLocalizationAttributeTemplate +

         "<xsl:template match=\"*[@ds:localizeWithHelpKey]\">\n" +
         "<xsl:element name=\"{name()}\" namespace=\"{namespace-uri()}\">\n" +
         "<xsl:copy-of select=\"@*[local-name() != 'localizeWithHelpKey']\" />\n" +
         "<xsl:for-each select=\"@*\">\n" +
         "<xsl:if test=\"local-name() = 'localizeWithHelpKey'\">\n" +
         "<xsl:variable name=\"keyMessage\" select=\"document('labels.xml')/ds:labels/ds:label[@key=current()]/node()\" />\n" +
         "<xsl:choose>" +
         "<xsl:when test=\"not($keyMessage)\">" +
         "<xsl:attribute name=\"localizeWithHelpKey\" namespace=\"http://www.cymelia.com/2006/dsbu/docushare\">\n" +
         "<xsl:value-of select=\".\" />\n" +
         "</xsl:attribute>\n" +
         "</xsl:when>" +
         "<xsl:otherwise>" +
         getApplicationHelp() +
         "</xsl:otherwise>" +
         "</xsl:choose>" +
         "</xsl:if>\n" +
         "</xsl:for-each> \n" +

         "</xsl:element>\n" +
         "</xsl:template>\n" +
         remainingNodesTemplate +
         "</xsl:stylesheet>\n";
      return partialLocalizeTransform;
   }

   private boolean stillNeedsLocalization(Document document)
      throws JDOMException {

      // The ds prefix must be bound to the same namespace URI the stylesheets use, or the search
      // never matches.
      XPath localizeKeyXPath = XPath.newInstance("//*[@ds:localizeKey or @ds:localizeWithHelpKey]");
      localizeKeyXPath.addNamespace("ds", "http://www.cymelia.com/2006/dsbu/docushare");
      List found = localizeKeyXPath.selectNodes(document);
      if ((found == null) ||
          found.isEmpty()) {
         return false;
      }
      return true;
   }
}
