/*
 * Runs the conversion server as an RMI object. The constructor sets the logger level from
 * ConversionConfig, loads the converters once, and exports the object for configuration and
 * monitoring; the conversion interface is exported only when the monitor calls startService. The
 * query methods all scan the same converters list in file order. convert copies each source into a
 * temporary file, extracts its text by source MIME type, and writes that text to a new UTF-8
 * temporary file that is returned. setConfig updates the shared settings bean, saves it, and
 * reapplies the log level.
 */
package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionType;
import com.cymelia.docushare.conversion.RenditionType;
import com.cymelia.docushare.conversion.impl.ConversionConfig;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.jdom.Element;

/**
 * The conversion service looked up under "conversion": its ConversionService (type OPS, what
 * ConversionServerImpl connects to), its DSService for the monitor (type DSSERVICE) and its settings
 * (ConversionConfig) for the admin pages (type CONFIG, IConfigurable). The converters are
 * those of config/Converters.xml, each with the source and target MIME types of its ConProperties;
 * the content is turned into text/plain (UTF-8), from text, HTML, PDF (PDFBox) and the Office
 * formats (POI).
 */
public class ConversionServiceImpl extends UnicastRemoteObject implements ConversionService, DSService, IConfigurable
{
    /**
     * Its level comes from the saved settings, both at startup and after each setConfig.
     */
    private static Logger logger = Logger.getLogger(ConversionServiceImpl.class);

    private static final String SERVICE_NAME = "conversion";

    /**
     * This is the only target convert produces, and a source of this type is passed through as
     * UTF-8 text.
     */
    private static final String TEXT = "text/plain";

    /** A converter of Converters.xml. */
    private static class Converter {
        /**
         * Taken from ConName; the other three fields come from ConProperties, and are null or
         * empty when it is missing.
         */
        String name;
        String friendlyName;
        String category;
        /**
         * Holds every source and target pair: for example, two source types and one target give
         * two entries.
         */
        List<ConversionType> types = new ArrayList<ConversionType>();
    }

    /**
     * Filled once by the constructor in the file's order; every lookup returns the first match.
     */
    private final List<Converter> converters = new ArrayList<Converter>();

    /**
     * Reported by statusService. state goes from Booting to Initialized in the constructor, to
     * Running in startService and to Not Running in stopService; mode is copied from the monitor's
     * ServiceStatus.
     */
    private String state = "Booting";
    private String mode = "ReadWrite";

    public ConversionServiceImpl() throws RemoteException, DSException
    {
        // log4j turns an unrecognised level name into DEBUG.
        logger.setLevel(Level.toLevel(ConversionConfig.getProperties().getLoggingLevel()));
        loadConverters(DSUtil.getConfigLocation(DSMainConstants.CONVERSION_CONFIG_KEY, DSMainConstants.CONVERSION_CONFIG));
        // The service is reachable for configuration and monitoring only at this point; clients
        // reach the conversion interface after startService exports OPS.
        DSConnect.export(SERVICE_NAME, ServiceLocator.CONFIG, this);
        DSConnect.export(SERVICE_NAME, ServiceLocator.DSSERVICE, this);
        state = "Initialized";
    }

    private void loadConverters(String fileName) throws DSException
    {
        Element root;
        try {
            root = JDOMUtil.jdomParse(new File(fileName)).getRootElement();
        } catch (Exception e) {
            // A missing or unparsable file fails the constructor, and so keeps the server from
            // starting.
            throw new DSException(DSException.INIT_FAILED, "Cannot read the converters configuration " + fileName, e);
        }
        for (Iterator it = root.getChildren("Converter").iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            Element props = e.getChild("ConProperties");
            Converter c = new Converter();
            c.name = e.getChildTextTrim("ConName");
            c.friendlyName = props == null ? null : props.getChildTextTrim("FriendlyName");
            c.category = props == null ? null : props.getChildTextTrim("Category");
            // Without ConProperties, no source or target types are read, so the converter is still
            // listed but offers no conversions.
            String[] sources = words(props == null ? null : props.getChildTextTrim("SourceMimeTypes"));
            String[] targets = words(props == null ? null : props.getChildTextTrim("TargetMimeTypes"));
            for (int i = 0; i < sources.length; i++) {
                for (int j = 0; j < targets.length; j++) {
                    c.types.add(new ConversionType(new RenditionType(sources[i]), new RenditionType(targets[j])));
                }
            }
            converters.add(c);
            logger.info("ConversionServiceImpl: converter " + c.name + " " + c.types.size() + " conversions");
        }
    }

    private static String[] words(String s)
    {
        // Splits on runs of whitespace. The text arrives already trimmed, so there is no leading
        // empty word; null or empty text gives no words.
        return s == null || s.length() == 0 ? new String[0] : s.split("\\s+");
    }

    private Converter converter(String name)
    {
        for (Converter c : converters) {
            // An exact, case-sensitive name match; an unknown name gives null.
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The converter (the named one, when a name is given) that turns from into to; null if none. */
    private Converter converterFor(RenditionType from, RenditionType to, String name)
    {
        for (Converter c : converters) {
            // A null name lets any converter match; a given name restricts the search to that
            // converter.
            if (name != null && !c.name.equals(name)) {
                continue;
            }
            for (ConversionType t : c.types) {
                if (t.canConvert(from, to)) {
                    return c;
                }
            }
        }
        return null;
    }

    public String ping() throws RemoteException
    {
        return "ok";
    }

    public String[] getSourceMIMETypes() throws RemoteException
    {
        // The LinkedHashSet drops repeats and keeps first-seen order, so a type offered by two
        // converters is listed once.
        Set<String> types = new LinkedHashSet<String>();
        for (Converter c : converters) {
            for (ConversionType t : c.types) {
                types.add(t.getSourceRenditionMimeType());
            }
        }
        return types.toArray(new String[types.size()]);
    }

    public String[] getTargetMIMETypes(String srcRenditionType) throws RemoteException
    {
        Set<String> types = new LinkedHashSet<String>();
        for (Converter c : converters) {
            for (ConversionType t : c.types) {
                // Compares with the exact MIME string, with no wildcard matching.
                if (t.getSourceRenditionMimeType().equals(srcRenditionType)) {
                    types.add(t.getTargetRenditionMimeType());
                }
            }
        }
        return types.toArray(new String[types.size()]);
    }

    public String[] getConverterNames() throws RemoteException
    {
        return getConverterNames(null, null);
    }

    public String[] getConverterNames(String dstRenditionType) throws RemoteException
    {
        return getConverterNames(dstRenditionType, null);
    }

    /** The converters that make dstRenditionType, of the category; a null argument matches all. */
    public String[] getConverterNames(String dstRenditionType, String category) throws RemoteException
    {
        List<String> names = new ArrayList<String>();
        for (Converter c : converters) {
            // A converter without a Category never matches a non-null category.
            if (category != null && !category.equals(c.category)) {
                continue;
            }
            for (ConversionType t : c.types) {
                // The break lists each converter once, however many of its types match. With a
                // null target, any converter with at least one type is listed, and one with no
                // types never is.
                if (dstRenditionType == null || t.getTargetRenditionMimeType().equals(dstRenditionType)) {
                    names.add(c.name);
                    break;
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public String[] getNamedTargetMIMETypes(String converterName) throws RemoteException
    {
        ConversionRenditionType[] types = getNamedTargetRenditionTypes(converterName);
        String[] mimeTypes = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            mimeTypes[i] = types[i].getMimeType();
        }
        return mimeTypes;
    }

    public ConversionRenditionType[] getNamedTargetRenditionTypes(String converterName) throws RemoteException
    {
        Set<RenditionType> targets = new LinkedHashSet<RenditionType>();
        // An unknown name gives an empty array.
        Converter c = converter(converterName);
        if (c != null) {
            for (ConversionType t : c.types) {
                targets.add(t.getTargetRenditionType());
            }
        }
        List<ConversionRenditionType> types = new ArrayList<ConversionRenditionType>();
        for (RenditionType r : targets) {
            types.add(new ConversionRenditionType(r.getMimeType(), r.getSubMimeType()));
        }
        return types.toArray(new ConversionRenditionType[types.size()]);
    }

    public String getFriendlyConverterName(String cname, Locale loc) throws RemoteException
    {
        Converter c = converter(cname);
        // Falls back to the name asked for; the locale does not change the result.
        return c == null || c.friendlyName == null ? cname : c.friendlyName;
    }

    public boolean canAccept(String srcRenditionType, String dstRenditionType) throws RemoteException
    {
        // Any converter may match here, because no converter name is given.
        return converterFor(new RenditionType(srcRenditionType), new RenditionType(dstRenditionType), null) != null;
    }

    public boolean canAccept(ConversionRequest request) throws RemoteException
    {
        // A converter name in the request narrows the search to that converter.
        return converterFor(request.getSourceRenditionType(), request.getTargetRenditionType(), request.getConverterName()) != null;
    }

    public DSContentElement[] convert(DSContentElement[] sources, String srcRenditionType, String dstRenditionType)
        throws RemoteException
    {
        // Builds a request that has only the two types and no converter name.
        return convert(sources, new ConversionRequest(srcRenditionType, dstRenditionType, null, null, null, null));
    }

    /** One converted element a source, each a temporary file of this service. */
    public DSContentElement[] convert(DSContentElement[] sources, ConversionRequest request) throws RemoteException
    {
        String src = request.getSourceRenditionMimeType();
        String dst = request.getTargetRenditionMimeType();
        // A request must both match a configured converter and ask for text/plain, so a type pair
        // that canAccept allows can still be refused here. The check runs before any source is
        // read.
        if (converterFor(request.getSourceRenditionType(), request.getTargetRenditionType(), request.getConverterName()) == null
            || !TEXT.equals(dst)) {
            throw new RemoteException("No converter for " + src + " to " + dst);
        }
        // Results line up with the sources by index; the first source that fails aborts the whole
        // call.
        DSContentElement[] results = new DSContentElement[sources.length];
        for (int i = 0; i < sources.length; i++) {
            File in = null;
            try {
                in = copy(sources[i]);
                File out = File.createTempFile("conversion", ".txt");
                OutputStream os = new FileOutputStream(out);
                try {
                    os.write(text(in, src).getBytes(StandardCharsets.UTF_8));
                } finally {
                    os.close();
                }
                results[i] = new FileContentElement(out.getPath(), true);
            } catch (Exception e) {
                // Logged here with its stack, then passed on as a RemoteException that keeps the
                // cause.
                logger.error("ConversionServiceImpl.convert: " + src + " to " + dst, e);
                throw new RemoteException("Cannot convert " + src + " to " + dst + ": " + e.getMessage(), e);
            } finally {
                // Deletes only the source copy, whether or not extraction succeeded; the output
                // file is what gets returned.
                if (in != null) {
                    in.delete();
                }
            }
        }
        return results;
    }

    /** The source's content in a temporary file; the source itself is kept. */
    private static File copy(DSContentElement ce) throws IOException, DSException
    {
        File f = File.createTempFile("conversion", ".src");
        ce.open();
        try {
            OutputStream os = new FileOutputStream(f);
            try {
                byte[] buf = new byte[8192];
                // Copies 8192 bytes at a time until read returns zero or less.
                for (int n; (n = ce.read(buf)) > 0;) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
            }
        } finally {
            // Runs even when the copy fails, so the element is always closed after open.
            ce.close(false);
        }
        return f;
    }

    private static String text(File in, String mimeType) throws Exception
    {
        // Picks the extractor by exact MIME string; every type other than text, HTML and PDF goes
        // to POI.
        if (mimeType.equals(TEXT)) {
            return new String(Files.readAllBytes(in.toPath()), StandardCharsets.UTF_8);
        }
        if (mimeType.equals("text/html")) {
            final StringBuilder sb = new StringBuilder();
            Reader r = new InputStreamReader(Files.newInputStream(in.toPath()), StandardCharsets.UTF_8);
            try {
                new ParserDelegator().parse(r, new HTMLEditorKit.ParserCallback() {
                    // Counts the open script and style tags, so their text is dropped even when
                    // those tags are nested.
                    private int skip = 0;

                    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                        if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) {
                            skip++;
                        } else if (t.breaksFlow()) {
                            sb.append('\n');
                        }
                    }

                    public void handleEndTag(HTML.Tag t, int pos) {
                        if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) {
                            skip--;
                        }
                    }

                    public void handleText(char[] data, int pos) {
                        if (skip == 0) {
                            sb.append(data).append(' ');
                        }
                    }
                }, true);
            } finally {
                r.close();
            }
            return sb.toString();
        }
        if (mimeType.equals("application/pdf")) {
            // Loads the whole PDF through PDFBox's Loader; the document is closed even when text
            // extraction fails.
            PDDocument doc = Loader.loadPDF(in);
            try {
                return new PDFTextStripper().getText(doc);
            } finally {
                doc.close();
            }
        }
        // POI chooses the extractor from the file's content.
        POITextExtractor extractor = ExtractorFactory.createExtractor(in);
        try {
            return extractor.getText();
        } finally {
            extractor.close();
        }
    }

    // ------------------------------------------------------------------ IConfigurable

    public Object getConfig(Object credential) throws Exception
    {
        // Returns the shared bean itself, not a copy; the credential is not used.
        return ConversionConfig.getProperties();
    }

    public void setConfig(Object configData, Object credential) throws Exception
    {
        ConversionServicePropertyBean bean = (ConversionServicePropertyBean) configData;
        ConversionServicePropertyBean current = ConversionConfig.getProperties();
        // Copies the values into the shared bean before saving. If save then fails, memory keeps
        // the new values while the logger keeps its old level.
        current.setLoggingLevel(bean.getLoggingLevel());
        current.setHiFiPDF(bean.getHiFiPDF());
        current.setOOInstallDir(bean.getOOInstallDir());
        ConversionConfig.save();
        logger.setLevel(Level.toLevel(current.getLoggingLevel()));
    }

    public boolean testConfig(Object configData, Object credential) throws Exception
    {
        // Testing is not offered, so both test methods return false.
        return false;
    }

    public boolean canTestConfig(Object credential) throws Exception
    {
        return false;
    }

    // ------------------------------------------------------------------ DSService

    public boolean startService(String sPassword, ServiceStatus ssStartState)
        throws RemoteException, DSException, MonitorException
    {
        // Every state-changing call below checks the password first and throws INVALID_CREDENTIALS
        // on a mismatch.
        checkPassword(sPassword);
        // This is where clients first get the conversion interface.
        DSConnect.export(SERVICE_NAME, ServiceLocator.OPS, this);
        mode = ssStartState.getServiceSystemState();
        state = "Running";
        return true;
    }

    public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsc)
        throws RemoteException, DSException, MonitorException
    {
        // The credential is not used.
        return startService(sPassword, ssStartState);
    }

    public boolean updateConfig(String sPassword, ServiceStatus ssStatus, String sStatusFile)
        throws RemoteException, DSException, MonitorException
    {
        // Only checks the password and reports success.
        checkPassword(sPassword);
        return true;
    }

    public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        // Changes only the reported state.
        state = "Not Running";
        return true;
    }

    public void killService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        logger.info("Killing the conversion server...");
        // Ends the whole JVM with status 1.
        System.exit(1);
    }

    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        // Pausing is not supported; this and canPause return false without checking the password.
        return false;
    }

    public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        // Reports the current state and the mode from the last start or changeState.
        return new ServiceStatus(SERVICE_NAME, state, mode);
    }

    public boolean canPause(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return false;
    }

    public boolean changeState(String sPassword, ServiceStatus serviceStatus)
        throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        // Changes the mode only; state is left as it is.
        mode = serviceStatus.getServiceSystemState();
        return true;
    }

    public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException
    {
        // Always throws, even with a valid password.
        throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
    }

    public boolean serviceRestarted(String sPassword, String sStatFile)
        throws RemoteException, DSException, MonitorException
    {
        // Returns true without checking the password.
        return true;
    }

    private static void checkPassword(String sPassword) throws DSException
    {
        if (!DSUtil.verifyPassword(sPassword)) {
            throw new DSException(DSException.INVALID_CREDENTIALS);
        }
    }

    public static void main(String[] args)
    {
        try {
            // The constructor does all the setup; on any failure the process exits with status 1.
            new ConversionServiceImpl();
            System.out.println("The conversion server is up and running");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
