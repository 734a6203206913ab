/*
 * Converts view-definition XML files. Each file is read with VDFBuilder, passed through the
 * stylesheet xhtml-vdf.xsl loaded from the classpath, given a viewdef DOCTYPE whose internal
 * subset declares the nbsp, copy and reg entities, and written pretty-printed in the chosen
 * encoding. The constructor builds the Transformer once, and convert reuses it for every file. run
 * takes a source and a destination: directory to directory converts each .vdf file under the same
 * name, while a single file goes into a destination directory under its own name or straight to
 * the destination path.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

public class DSConvert extends DSCommand {

  /**
   * Internal DTD subset text, built once here and set on every output document so the three entity
   * names are declared in each file.
   */
  protected StringBuffer subset = null;
  protected Transformer transformer = null;
  /**
   * Output encoding; ISO-8859-1 unless run finds the -e option.
   */
  protected String encoding = null;

  protected static final String encodingOption = "-e";

  static {
    registerCommandName("dsconvert");
    registerOption(encodingOption,
                   "Set output VDF encoding (Default is ISO-8859-1).",
                   1);
  }

  public DSConvert () {
    _dscLog = DSLogger.getInstance(DSConvert.class);
    encoding = "ISO-8859-1";

    // Create Internal DTD subset
    subset = new StringBuffer("<!ENTITY nbsp \"&#160;\">");
    subset.append("<!-- no-break space = non-breaking space U+00A0 ISOnum -->\n");
    subset.append("<!ENTITY copy \"&#169;\">");
    subset.append("<!-- copyright sign, U+00A9 ISOnum -->\n");
    subset.append("<!ENTITY reg \"&#174;\">");
    subset.append("<!-- reg sign, U+00AE ISOnum -->\n");

    // Create XSLT Transformer
    InputStream xslstream = ClassLoader.getSystemResourceAsStream("xhtml-vdf.xsl");
    try {
      // A configuration error logs the message and ends the process with status -1, so
      // construction never returns without a transformer.
      transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslstream));
    } catch (TransformerConfigurationException te) {
      _dscLog.error(te.getMessage());
      System.exit(-1);
    }
  }

  public void run () throws CommandException, DSException, DSInvalidLicenseException {
    // Source and destination are the first two arguments; any further arguments are not read.
    if (args.length < 2) {
      throw new CommandException(3407, "Too few arguments.");
    }

    // Set encoding
    if (hasOption(encodingOption)) {
      encoding = (String)getOption(encodingOption);
    }

    //Get input/output directories
    File src = new File(args[0]);
    File dest = new File(args[1]);

    //Check the source directory/file can read or not.
    if (!src.canRead()) {
      throw new CommandException(3406,
                  "Have no read permission on source " + args[0]);
    }

    //Check the destination directory can write or not.
    if (dest.isDirectory() && !dest.canWrite()) {
      throw new CommandException(3406,
                  "Have no write permission on destination " + args[1]);
    }

    //Process
    if (src.isDirectory() && dest.isDirectory()) {
      // Only regular files with a .vdf extension are converted
      File[] vdfs = src.listFiles(new FileFilter() {
        public boolean accept(File file) {
          return file.isFile() && file.getName().toLowerCase().endsWith(".vdf");
        }
      });
      for (int i=0; i < vdfs.length; i++) {
        convert(vdfs[i], new File(dest, vdfs[i].getName()));
      }
    } else if (src.isFile()) {
      if (dest.isDirectory()) {
        convert(src, new File(dest, src.getName()));
      } else {
        convert(src, dest);        
      }
    }
  }

  /**
   * Every failure is logged and not rethrown, so in a directory run one bad file does not stop the
   * rest.
   */
  public void convert (File src, File dest) {
    _dscLog.info("Converting " + src.getAbsoluteFile() + " to " + dest.getAbsolutePath() + " ... ...");
    try {
      SAXBuilder builder = new VDFBuilder();
      Document doc = builder.build(src);
      // The transform returns a new Document, so the DOCTYPE is attached afterwards to the result,
      // not to the parsed input.
      doc = transform(doc);

      //Set the internal DTD subset of document
      DocType dt = new DocType("viewdef");
      dt.setInternalSubset(subset.toString());
      doc.setDocType(dt);

      //Output to VDF with pretty format
      XMLOutputter outputer = new XMLOutputter();
      // The declared encoding comes from the -e option; the stream below is written in that
      // same encoding.
      outputer.setFormat(Format.getPrettyFormat().setEncoding(encoding));
      OutputStream out = new FileOutputStream(dest);
      try {
        outputer.output(doc, out);
      } finally {
        // Closing in finally releases the file even when output fails; the exception still reaches
        // the log handlers below.
        out.close();
      }
    } catch (JDOMException e) {
      _dscLog.error(e.getMessage());
    } catch (IOException e) {
      _dscLog.error(e.getMessage());
    } catch (Exception e) {
      _dscLog.error(e.getMessage());
    }
  }

  /**
   * Wraps the document as a JDOMSource, runs the shared transformer into a JDOMResult and returns
   * its document; a TransformerException is rethrown as JDOMException, so convert needs only one
   * handler for parse and transform errors.
   */
  public Document transform(Document doc) throws JDOMException {
    try {
      JDOMSource jsrc = new JDOMSource(doc);
      JDOMResult result = new JDOMResult();
      transformer.transform(jsrc, result);
      return result.getDocument();
    } catch (TransformerException te) {
      throw new JDOMException("XSLT Transformation failed", te);
    }
  }
}
