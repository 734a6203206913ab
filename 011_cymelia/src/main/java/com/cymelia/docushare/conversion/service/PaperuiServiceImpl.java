/*
 * Turns scanned image files into cover-sheet form records, makes the glyph bytes that new cover
 * sheets print, and answers the DocuShare monitor. convert reads each file's pages with readPages
 * and decodes the first page's glyph with readForm. It then uses flags in the first id to decide
 * whether the cover sheet stays in the content, and writes the kept pages with write.
 * getEncodedGlyphData runs the other way: it packs both ids and the URL into one payload, encodes
 * it as marks and packs those into bit rows, the same layout that readForm splits. The state and
 * mode fields are shared by the constructor, the DSService methods and isPaperuiServiceAlive,
 * which answers true only between startService and stopService.
 */
package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.util.DSFormData;
import com.cymelia.docushare.conversion.util.DSFormDefine;
import com.cymelia.docushare.conversion.util.DSGuidGenerator;
import com.cymelia.docushare.conversion.util.DSPaperuiConstants;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import com.parc.dataglyph.DataGlyphs;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * The PaperUI service looked up under "PaperUI": its PaperuiService (type OPS, what PaperuiServer
 * connects to) and its DSService for the monitor (type DSSERVICE). The glyph of a cover sheet holds the
 * form's two ids and its URL, as DSFormDefine prints it (IDglyphRows rows of IDglyphColumns marks).
 * A scanned file (a TIFF or other image, of one or more pages) gives one DSFormData: with the ids
 * and URL of the glyph on its first page, and the pages after that cover sheet (with it, when the
 * ids ask so) as one file of the requested type, PDF or TIFF; without a form when that page has no
 * glyph, its pages then all kept; a bad form when the glyph cannot be read. The glyph's marks are
 * made and read by the DataGlyph stand-in.
 */
public class PaperuiServiceImpl extends UnicastRemoteObject implements PaperuiService, DSService
{
    private static Logger logger = Logger.getLogger(PaperuiServiceImpl.class);

    private static final String SERVICE_NAME = DSPaperuiConstants.paperui;

    /**
     * Each id takes a fixed slot of this many bytes in the glyph payload, so the URL always starts
     * at 2 * ID_LENGTH.
     */
    private static final int ID_LENGTH = DSPaperuiConstants.idLength;

    /** Where a glyph may stand on a letter page (points from the top left): the normal and the fax
     *  glyph, between the glyph rule and the bottom of the page, left of the registration mark. */
    private static final float AREA_LEFT = DSFormDefine.FaxIDglyphRegionX - 10;
    /**
     * These bounds are in letter-page points; readForm multiplies each by the scan's pixels per
     * point before searching.
     */
    private static final float AREA_TOP = DSFormDefine.glyphLine + 6;
    private static final float AREA_RIGHT = DSFormDefine.bottomRightRegistrationX - 4;
    private static final float AREA_BOTTOM = DSFormDefine.FaxIDglyphRegionY + DSFormDefine.FaxIDglyphRegionHeight + 10;

    /**
     * Goes Booting, then Initialized after the monitor export, Running after startService, and Not
     * Running after stopService.
     */
    private String state = "Booting";
    /**
     * The system state from the last startService or changeState, reported back by statusService.
     */
    private String mode = "ReadWrite";

    public PaperuiServiceImpl() throws RemoteException, DSException
    {
        // Only the monitor binding is made here; the OPS binding that conversions use waits for
        // startService. If this export throws, construction fails and main exits.
        DSConnect.export(SERVICE_NAME, ServiceLocator.DSSERVICE, this);
        state = "Initialized";
    }

    public boolean isPaperuiServiceAlive() throws RemoteException
    {
        return "Running".equals(state);
    }

    /** The marks of the form's glyph, each row in whole bytes, first mark in the high bit. */
    public byte[] getEncodedGlyphData(DSFormData glyphInfo) throws RemoteException
    {
        // A null URL leaves the payload as just the two id slots. UTF-8 means a non-ASCII URL
        // takes more bytes than characters.
        byte[] url = glyphInfo.getURL() == null ? new byte[0] : glyphInfo.getURL().getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[2 * ID_LENGTH + url.length];
        // A null id leaves its slot all zero. Otherwise the id must hold at least ID_LENGTH bytes,
        // and only that many are copied.
        if (glyphInfo.getGUID1() != null) {
            System.arraycopy(glyphInfo.getGUID1(), 0, data, 0, ID_LENGTH);
        }
        if (glyphInfo.getGUID2() != null) {
            System.arraycopy(glyphInfo.getGUID2(), 0, data, ID_LENGTH, ID_LENGTH);
        }
        System.arraycopy(url, 0, data, 2 * ID_LENGTH, url.length);
        boolean[][] marks;
        try {
            // A failure to fit the payload into the mark grid reaches the remote caller as a
            // RemoteException carrying the message.
            marks = DataGlyphs.encode(data, DSFormDefine.IDglyphRows, DSFormDefine.IDglyphColumns);
        } catch (IllegalArgumentException e) {
            throw new RemoteException("Cannot encode the form: " + e.getMessage());
        }
        // Rounds up to whole bytes: 20 columns give (20 + 7) / 8 = 3 bytes, and the last 4 bits of
        // each row stay zero.
        int rowBytes = (DSFormDefine.IDglyphColumns + 7) / 8;
        byte[] glyph = new byte[DSFormDefine.IDglyphRows * rowBytes];
        // The loops follow the returned grid, which must not exceed IDglyphRows by IDglyphColumns
        // or the writes overrun the array.
        for (int row = 0; row < marks.length; row++) {
            for (int col = 0; col < marks[row].length; col++) {
                if (marks[row][col]) {
                    // Column 10 sets byte 10 / 8 = 1 of its row, with bit 0x80 >> 2 = 0x20.
                    glyph[row * rowBytes + col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
        }
        return glyph;
    }

    public DSFormData[] convert(DSContentElement[] input, ConversionRequest dest) throws RemoteException
    {
        return convert(input, dest, false);
    }

    /** One form a scanned file; with hasForward, each also carries all its pages, cover sheet included. */
    public DSFormData[] convert(DSContentElement[] input, ConversionRequest dest, boolean hasForward)
        throws RemoteException
    {
        String type = dest.getTargetRenditionMimeType();
        // The type is checked before any input is read, so an unsupported type fails the whole
        // call. Every accepted type other than PDF is written as TIFF.
        if (!"application/pdf".equals(type) && !"image/tiff".equals(type) && !"image/tif".equals(type)) {
            throw new RemoteException("PaperUI cannot make " + type);
        }
        // Results line up with the inputs by index, and every slot is filled, with a form or an
        // error form.
        DSFormData[] forms = new DSFormData[input.length];
        for (int i = 0; i < input.length; i++) {
            // Declared outside the try so the catch can name the file; it stays null if
            // getPreferredFileName itself throws.
            String name = null;
            try {
                name = input[i].getPreferredFileName();
                List<BufferedImage> pages = readPages(input[i]);
                // Only the first page is searched for a glyph.
                forms[i] = readForm(name, pages.get(0));
                // Index of the first content page; 0 keeps the cover sheet.
                int first = 0;
                // A null first id means no glyph or an unreadable one, and then every page is kept
                // as content.
                if (forms[i].getGUID1() != null) {
                    forms[i].setAsFirstPage(DSGuidGenerator.isAsFirstPage(forms[i].getGUID1()));
                    // The cover sheet is dropped only when the id sets neither the as-first-page
                    // nor the clip-region flag. A three-page scan with neither flag gives content
                    // pages 2 and 3 and a page count of 2.
                    if (!forms[i].getAsFirstPage() && !DSGuidGenerator.isClipRegion(forms[i].getGUID1())) {
                        first = 1;
                    }
                }
                // A one-page scan whose only page is a dropped cover sheet gets no content, and
                // setPageCount is not called.
                if (first < pages.size()) {
                    List<BufferedImage> content = pages.subList(first, pages.size());
                    forms[i].setContent(new DSContentElement[] {write(content, type, name)});
                    forms[i].setPageCount(content.size());
                }
                // Forward content always holds every page, cover sheet included, whatever the
                // flags say.
                if (hasForward) {
                    forms[i].setForwardContent(write(pages, type, name));
                }
                logger.info("PaperuiServiceImpl.convert: " + name + (forms[i].noForm() ? " has no form" : " form "
                    + forms[i].getURL()) + ", " + forms[i].getPageCount() + " pages");
            } catch (Exception e) {
                logger.error("PaperuiServiceImpl.convert: " + name, e);
                forms[i] = new DSFormData(null, null, null, null, DSFormDefine.IDglyphFontSize);
                forms[i].setHasError(true);
                forms[i].setErrorMessages("Cannot read " + name + ": " + e.getMessage());
            }
        }
        return forms;
    }

    /** The pages of a scanned file, read through javax.imageio. */
    private static List<BufferedImage> readPages(DSContentElement ce) throws Exception
    {
        List<BufferedImage> pages = new ArrayList<BufferedImage>();
        // The element is opened before the stream is built over it and is closed in the outer
        // finally after the reader and stream.
        ce.open();
        try {
            ImageInputStream in = ImageIO.createImageInputStream(ce);
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            // The first reader that recognises the data is used; if none does, convert reports
            // this file as an error.
            if (!readers.hasNext()) {
                throw new IOException("not an image");
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                // getNumImages(true) scans the whole stream to count pages, and every page is
                // decoded into memory.
                for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                    pages.add(reader.read(i));
                }
            } finally {
                reader.dispose();
                in.close();
            }
        } finally {
            ce.close(false);
        }
        // A file with no frames is rejected here, so pages.get(0) in convert cannot fail.
        if (pages.isEmpty()) {
            throw new IOException("no page");
        }
        return pages;
    }

    /** The form of the glyph on a page scanned at any resolution: the page is as wide as a letter page. */
    private static DSFormData readForm(String name, BufferedImage page)
    {
        // Pixels per point: a scan twice letterWidth pixels wide gives a scale of 2, so every
        // bound of the area doubles.
        float scale = page.getWidth() / DSPaperuiConstants.letterWidth;
        Rectangle area = new Rectangle(Math.round(AREA_LEFT * scale), Math.round(AREA_TOP * scale),
            Math.round((AREA_RIGHT - AREA_LEFT) * scale), Math.round((AREA_BOTTOM - AREA_TOP) * scale));
        boolean[][] marks = DataGlyphs.read(page, area, DSFormDefine.IDglyphRows, DSFormDefine.IDglyphColumns);
        // No glyph in the area gives an empty form without an error, so convert keeps all pages.
        if (marks == null) {
            return new DSFormData(null, null, null, null, DSFormDefine.IDglyphFontSize);
        }
        byte[] data = DataGlyphs.decode(marks);
        // A glyph that decodes to fewer bytes than two ids is a bad form. Its first id is still
        // null, so convert keeps all its pages.
        if (data == null || data.length < 2 * ID_LENGTH) {
            DSFormData bad = new DSFormData(null, null, null, null, DSFormDefine.IDglyphFontSize);
            bad.setIsBadForm(true);
            bad.setHasError(true);
            bad.setErrorMessages("The cover sheet glyph of " + name + " cannot be read");
            return bad;
        }
        // Whatever follows the ids is the URL. An empty tail becomes a null URL, matching how
        // getEncodedGlyphData writes a null URL.
        String url = new String(data, 2 * ID_LENGTH, data.length - 2 * ID_LENGTH, StandardCharsets.UTF_8);
        return new DSFormData(url.length() == 0 ? null : url, Arrays.copyOfRange(data, 0, ID_LENGTH),
            Arrays.copyOfRange(data, ID_LENGTH, 2 * ID_LENGTH), null, DSFormDefine.IDglyphFontSize);
    }

    /** The pages as one temporary file of the type, PDF (pages as wide as a letter page) or TIFF. */
    private static DSContentElement write(List<BufferedImage> pages, String type, String name) throws Exception
    {
        boolean pdf = type.equals("application/pdf");
        String ext = pdf ? ".pdf" : ".tif";
        File out = File.createTempFile("paperui", ext);
        if (pdf) {
            PDDocument doc = new PDDocument();
            try {
                for (BufferedImage page : pages) {
                    // Keeps the aspect ratio: a 1700 by 2200 pixel scan gives a page letterWidth
                    // wide and letterWidth * 2200 / 1700, about 1.29 times that, high.
                    float height = DSPaperuiConstants.letterWidth * page.getHeight() / page.getWidth();
                    PDPage p = new PDPage(new PDRectangle(DSPaperuiConstants.letterWidth, height));
                    doc.addPage(p);
                    // A lossless image keeps the scanned pixels unchanged.
                    PDImageXObject image = LosslessFactory.createFromImage(doc, page);
                    // Each content stream is closed before the next page is added, and the
                    // document is saved only after every page.
                    PDPageContentStream cs = new PDPageContentStream(doc, p);
                    try {
                        cs.drawImage(image, 0, 0, DSPaperuiConstants.letterWidth, height);
                    } finally {
                        cs.close();
                    }
                }
                doc.save(out);
            } finally {
                doc.close();
            }
        } else {
            // The first TIFF writer registered with ImageIO is used; if there is none, next()
            // throws and convert reports the file as an error.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
            ImageOutputStream os = ImageIO.createImageOutputStream(out);
            try {
                writer.setOutput(os);
                // Writing a sequence puts all pages into one multi-page TIFF.
                writer.prepareWriteSequence(null);
                for (BufferedImage page : pages) {
                    writer.writeToSequence(new IIOImage(page, null, null), null);
                }
                writer.endWriteSequence();
            } finally {
                writer.dispose();
                os.close();
            }
        }
        // Only the last extension is removed: "scan1.tiff" becomes "scan1.pdf", a name without a
        // dot is kept whole, and a null name gives "scan".
        String base = name == null ? "scan" : name.replaceFirst("\\.[^.]*$", "");
        return new FileContentElement(out.getPath(), base + ext, true);
    }

    // ------------------------------------------------------------------ DSService

    public boolean startService(String sPassword, ServiceStatus ssStartState)
        throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        // The export comes before the state change, so a failed export leaves the state as it was.
        DSConnect.export(SERVICE_NAME, ServiceLocator.OPS, this);
        mode = ssStartState.getServiceSystemState();
        state = "Running";
        return true;
    }

    /**
     * The credential is ignored.
     */
    public boolean startService(String sPassword, ServiceStatus ssStartState, DSCredential dsc)
        throws RemoteException, DSException, MonitorException
    {
        return startService(sPassword, ssStartState);
    }

    /**
     * Only the password is checked; nothing is reloaded.
     */
    public boolean updateConfig(String sPassword, ServiceStatus ssStatus, String sStatusFile)
        throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        return true;
    }

    public boolean stopService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        // Only the reported state changes, so isPaperuiServiceAlive answers false from now on.
        state = "Not Running";
        return true;
    }

    public void killService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
        logger.info("Killing the PaperUI server...");
        // Ends the whole JVM with status 1 once the password passes.
        System.exit(1);
    }

    /**
     * Pausing is not supported, and no password is checked.
     */
    public boolean pauseService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        return false;
    }

    public ServiceStatus statusService(String sPassword) throws RemoteException, DSException, MonitorException
    {
        checkPassword(sPassword);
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
        // Changes only the mode and leaves the state as it is.
        mode = serviceStatus.getServiceSystemState();
        return true;
    }

    public DSCredential getCredential(String sPassword) throws RemoteException, DSException, MonitorException
    {
        throw new DSException(DSException.NOT_IMPLEMENTED, "Not implemented");
    }

    public boolean serviceRestarted(String sPassword, String sStatFile)
        throws RemoteException, DSException, MonitorException
    {
        // Accepts any call without a password check.
        return true;
    }

    private static void checkPassword(String sPassword) throws DSException
    {
        // Guards every monitor operation that starts, stops, kills, reconfigures or reports the
        // service.
        if (!DSUtil.verifyPassword(sPassword)) {
            throw new DSException(DSException.INVALID_CREDENTIALS);
        }
    }

    public static void main(String[] args)
    {
        try {
            // The exported remote object keeps the JVM running after main returns, with the
            // service Initialized until the monitor calls startService.
            new PaperuiServiceImpl();
            System.out.println("The PaperUI server is up and running");
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
