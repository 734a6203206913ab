package com.cymelia.docushare.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PaperUI command against the PaperUI service the monitor starts from Monitor.xml: "form" writes
 * the cover sheet of the admin user (PDF with its glyph) and stops where the server, running
 * expired, refuses to store the sheet's validation token; the sheet, printed and scanned (here
 * rendered to a TIFF, followed by a page of text), and a scan without a cover sheet are answered
 * each on its own by "process": the first with the user, the sheet's validation string and the
 * document of the page after the sheet, the second without a form.
 */
public class PaperuiCommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formWritesACoverSheetWhoseScanProcessReadsBack() throws Exception {
        CoreServer.start();
        // PaperUI must be running through the monitor before the command can reach it.
        MonitorServiceControl monitor = (MonitorServiceControl) DSConnect.connect("monitor", 0);
        assertTrue(monitor.startService("123", "PaperUI"));
        File forms = new File(CoreServer.HOME, "temp/ds_paper");
        forms.mkdirs();
        // Lists the files already there, so the single file "form" adds can be found.
        List<String> before = Arrays.asList(forms.list());

        JavaRun.Result form = JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS, PaperuiCommand.class.getName(),
            "form", "http://localhost:8080/docushare", "User-2", "User-2", "admin", "false");
        // The run ends on the licence refusal after writing the sheet. The validation string is
        // printed before that.
        assertTrue(form.output, form.output.contains("DSLicenseException"));
        Matcher hash = Pattern.compile("The string is (\\w+)").matcher(form.output);
        assertTrue(form.output, hash.find());
        List<String> made = new ArrayList<String>(Arrays.asList(forms.list()));
        made.removeAll(before);
        assertEquals(made.toString(), 1, made.size());

        BufferedImage sheet;
        try (PDDocument pdf = Loader.loadPDF(new File(forms, made.get(0)))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Scan to User") && text.contains("admin"));
            // The sheet is rendered in grey at 200 DPI to stand in for a printed and scanned page.
            sheet = new PDFRenderer(pdf).renderImageWithDPI(0, 200, ImageType.GRAY);
        }
        // A text page the size of the sheet, which the scan places after it.
        BufferedImage page = new BufferedImage(sheet.getWidth(), sheet.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        g.drawString("Turbine inspection report", 200, 300);
        g.dispose();
        // scan is the sheet followed by the page. plain is the page alone, with no cover sheet.
        File scan = tiff("scan.tif", sheet, page);
        File plain = tiff("plain.tif", page);

        JavaRun.Result process = JavaRun.run(CoreServer.HOME, null, CoreServer.OPTIONS, PaperuiCommand.class.getName(),
            "process", "application/pdf", "normal", scan.getPath(), plain.getPath());
        assertTrue(process.output, process.output.contains("handle = User-2"));
        assertTrue(process.output, process.output.contains("user = User-2"));
        assertTrue(process.output, process.output.contains("validation string " + hash.group(1)));
        Matcher document = Pattern.compile("document =(\\S+)").matcher(process.output);
        assertTrue(process.output, document.find());
        try (PDDocument pdf = Loader.loadPDF(new File(document.group(1)))) {
            // The document holds only the page after the sheet, not the sheet itself.
            assertEquals(1, pdf.getNumberOfPages());
        }
        // Exactly one "Without form!", from plain. Splitting with -1 counts occurrences even at
        // the end.
        assertEquals(process.output, 1, process.output.split("Without form!", -1).length - 1);
    }

    /**
     * Writes each image as one page of a multi-page TIFF. The writer is disposed even if writing
     * fails.
     */
    private File tiff(String name, BufferedImage... pages) throws Exception {
        File file = folder.newFile(name);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage page : pages) {
                writer.writeToSequence(new IIOImage(page, null, null), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return file;
    }
}
