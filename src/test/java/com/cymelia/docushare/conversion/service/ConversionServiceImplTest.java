/*
 * Starts the core server, has its monitor start the conversion service, then works through a
 * server object made by ConversionFactorySpiImpl. It converts a generated HTML file and a
 * generated PDF to text/plain and checks that an HTML-to-XML request is refused. It then changes a
 * setting through the configuration interface and reads the properties file on disk to see it
 * saved. The service is stopped in a finally block whatever fails.
 */
package com.cymelia.docushare.conversion.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.MonitorServiceControl;
import com.cymelia.docushare.testing.CoreServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

/**
 * The conversion service started by the monitor of the running server from its entry in Monitor.xml,
 * reached as the index server and the finder reach it (ConversionFactorySpiImpl, "conversion" type
 * 0): an HTML element asked for as the Lucene indexer asks and a PDF asked for as the finder asks
 * come back as text/plain, and a conversion no configured converter makes is refused; the admin
 * pages' change of its settings ("conversion" type 2) is written to ConversionService.properties.
 */
public class ConversionServiceImplTest {

    @Test
    public void convertsHtmlAndPdfToPlainTextThroughTheService() throws Exception {
        CoreServer.start();
        MonitorServiceControl monitor = (MonitorServiceControl) DSConnect.connect("monitor", 0);
        // The same "123" goes to startService, stopService, getConfig and setConfig. The start
        // must report success before anything else runs.
        assertTrue(monitor.startService("123", "conversion"));
        try {
            // The server object is made for localhost, where the monitor has just started the
            // service.
            ConversionServer cvsvc = new ConversionFactorySpiImpl().createServer("localhost");

            // The last argument names the converter the request asks for, and canAccept must be
            // true for it before convert is tried.
            ConversionRequest index = new ConversionRequest("text/html", "text/plain", null, null, null, "VerityTextConverter");
            assertTrue(cvsvc.canAccept(index));
            // With no converter named and text/xml as the target, the request must be refused.
            assertFalse(cvsvc.canAccept(new ConversionRequest("text/html", "text/xml", null, null, null, null)));

            File html = File.createTempFile("page", ".html");
            // The style rule in head must not reach the output; only the paragraph text is
            // expected.
            Files.write(html.toPath(), "<html><head><style>p {}</style></head><body><p>Quarterly report</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
            // The true flag marks the input file as temporary, and the single output element must
            // also be flagged temporary.
            DSContentElement[] text = cvsvc.convert(new DSContentElement[] {new FileContentElement(html.getPath(), true)}, index);
            assertEquals(1, text.length);
            assertTrue(((FileContentElement) text[0]).getFileIsTemporary());
            String plain = read(text[0]);
            assertEquals("Quarterly report", plain.trim());
            html.delete();

            File pdf = File.createTempFile("page", ".pdf");
            // Builds a one-page PDF in a standard Helvetica font, so no font file is needed. The
            // text sits 72 points from the left edge and 700 points up from the bottom.
            try (PDDocument doc = new PDDocument()) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    content.newLineAtOffset(72, 700);
                    content.showText("Invoice total");
                    content.endText();
                }
                doc.save(pdf);
            }
            // This overload takes the source and target types directly instead of a
            // ConversionRequest.
            text = cvsvc.convert(new DSContentElement[] {new FileContentElement(pdf.getPath(), true)}, "application/pdf", "text/plain");
            assertEquals("Invoice total", read(text[0]).trim());
            pdf.delete();

            // Connection type 2 is cast to IConfigurable, and its bean is changed and sent back
            // through setConfig.
            IConfigurable settings = (IConfigurable) DSConnect.connect("conversion", 2);
            ConversionServicePropertyBean props = (ConversionServicePropertyBean) settings.getConfig("123");
            props.setHiFiPDF(true);
            settings.setConfig(props, "123");
            Properties saved = new Properties();
            // The file is read straight from disk once setConfig returns, so the save must be
            // complete by then.
            try (FileInputStream in = new FileInputStream(new File(CoreServer.HOME, "config/ConversionService.properties"))) {
                saved.load(in);
            }
            assertEquals("true", saved.getProperty("hiFiPDF"));
        } finally {
            // Stopping in finally keeps the service from running on when an assertion fails.
            monitor.stopService("123", "conversion");
        }
    }

    private static String read(DSContentElement ce) throws Exception {
        ce.open();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop stops when read returns 0 or less, with -1 at end of stream. The bytes are
        // decoded only once all are gathered, so a UTF-8 character split across buffers still
        // decodes whole.
        for (int n; (n = ce.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        ce.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
