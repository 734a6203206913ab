package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads the XML files of the web UI (image store layouts, action icons, select sets...) from
 * the templates folder and keeps them parsed until the file changes. A file may have
 * localized variants, name_ll_CC.xml and name_ll.xml, chosen by the locale of the user.
 */
public class FileFactory {

    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * Created on the first getInstance; there is one cache for the whole process.
     */
    private static FileFactory factory = null;

    /** path -> Cached */
    private final Map cache = new HashMap();

    private static class Cached {
        long lastModified;
        Document document;
    }

    private FileFactory() {
    }

    public static synchronized FileFactory getInstance() {
        if (factory == null) {
            factory = new FileFactory();
        }
        return factory;
    }

    /**
     * The document name.xml for the locale. When no such file is there, a document
     * &lt;error&gt;&lt;message&gt;...&lt;/message&gt;&lt;/error&gt; tells so.
     */
    public Document getXmlDocument(String name, Locale locale) {
        File file = findFile(name, locale);
        if (file == null) {
            // Callers get a document either way and tell an error by its root element.
            return errorDocument("File not found: " + name + ".xml");
        }
        try {
            return read(file);
        } catch (Exception e) {
            mLogger.error("FileFactory: cannot read " + file + ": " + e.getMessage());
            return errorDocument(file.getName() + ": " + e.getMessage());
        }
    }

    /**
     * The action icons of the classes, from name.xml; null when there is no such file.
     */
    public Document getIconDocument(String name) {
        // With no locale, only name.xml is tried.
        File file = findFile(name, null);
        if (file == null) {
            return null;
        }
        try {
            return read(file);
        } catch (Exception e) {
            mLogger.error("FileFactory: cannot read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The document at the path (relative to the templates folder), or null when it cannot be
     * read.
     */
    public Document getDocument(String path) {
        File file = new File(getBaseDirectory(), path);
        if (!file.isFile()) {
            mLogger.error("FileFactory: no file " + file);
            return null;
        }
        try {
            return read(file);
        } catch (Exception e) {
            mLogger.error("FileFactory: cannot read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes the document to name.xml (not localized), as it is when asIs, else indented.
     */
    public void saveXmlDocument(Document document, String name, boolean asIs) throws DSWebException, DSException {
        File file = new File(getBaseDirectory(), name + ".xml");
        Format format = asIs ? Format.getRawFormat() : Format.getPrettyFormat();
        // Held while writing, so read, which takes the same lock, never parses a file this method
        // is writing.
        synchronized (cache) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                new XMLOutputter(format).output(document, out);
            } catch (IOException e) {
                throw new DSWebSystemException("Cannot save " + file + ": " + e.getMessage(), e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // already reported or written
                    }
                }
            }
            // Dropped so the next read parses the file again, even when the write leaves its
            // modification time unchanged.
            cache.remove(file.getPath());
        }
    }

    private File findFile(String name, Locale locale) {
        File dir = getBaseDirectory();
        // Tries name_ll_CC.xml, then name_ll.xml, then name.xml. For example, for ja_JP and name
        // x: x_ja_JP.xml, x_ja.xml, x.xml.
        if (locale != null) {
            // Locale.toString gives ll_CC, or only ll when there is no country; both tries then
            // look for the same file.
            File file = new File(dir, name + "_" + locale.toString() + ".xml");
            if (file.isFile()) {
                return file;
            }
            file = new File(dir, name + "_" + locale.getLanguage() + ".xml");
            if (file.isFile()) {
                return file;
            }
        }
        File file = new File(dir, name + ".xml");
        return file.isFile() ? file : null;
    }

    private Document read(File file) throws JDOMException, IOException {
        synchronized (cache) {
            Cached cached = (Cached) cache.get(file.getPath());
            // Reparsed whenever the modification time differs in either direction, not only when
            // it is newer.
            if (cached == null || cached.lastModified != file.lastModified()) {
                SAXBuilder builder = new SAXBuilder();
                // do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                cached = new Cached();
                cached.lastModified = file.lastModified();
                cached.document = builder.build(file);
                cache.put(file.getPath(), cached);
            }
            // Every caller gets the same Document instance until the file changes, so changes made
            // to it are seen by later callers.
            return cached.document;
        }
    }

    private static Document errorDocument(String message) {
        Element error = new Element("error");
        error.addContent(new Element("message").setText(message));
        return new Document(error);
    }

    private File getBaseDirectory() {
        return new File(ConfigManager.getInstance().getDSConfig().getTemplatesPath());
    }
}
