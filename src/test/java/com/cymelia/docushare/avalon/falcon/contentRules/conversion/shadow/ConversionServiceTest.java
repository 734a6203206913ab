/*
 * Runs the conversion service inside an isolated web app and collects the results in order. These
 * are the converter chosen for text to PDF, the text of the PDFs made with the converter named and
 * with one chosen automatically, the error message for a type with no converter, and how fast a
 * damaged Word file fails. The outer test compares the whole list, so each step's outcome is
 * checked, not just that it ran.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.spyglass.servlet.IsolatedWebApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * The conversion of the content rules as the Convert resource runs it: the injector's
 * ConversionServiceFactory picks the PDF converter, which converts in a worker (AsposePDFConv).
 */
public class ConversionServiceTest {

    @Test
    public void convertsTextToPdfAndReportsWhatItCannotConvert() throws Exception {
        assertEquals(Arrays.asList(
                "PDFConverter",
                "Quarterly report\nSecond line",
                "Quarterly report\nSecond line",
                "No converter macthed",
                "failed"), IsolatedWebApp.run(Conversions.class));
    }

    /**
     * IsolatedWebApp.run takes this class by its Class object, so the class is public and static
     * and keeps the default no-argument constructor.
     */
    public static class Conversions implements Callable<List<String>> {
        @Override
        public List<String> call() throws Exception {
            return IsolatedWebApp.withInjector((injector, home) -> {
                ConversionService service = injector.getInstance(ConversionServiceFactory.class).create(new Properties());
                List<String> results = new ArrayList<String>();
                results.add(service.getConverter("text/plain", "application/pdf"));

                Path text = Files.write(home.resolve("report.txt"),
                        "Quarterly report\nSecond line".getBytes(StandardCharsets.UTF_8));
                String pdf = service.convert(text.toString(), home.toString(), "text/plain", "application/pdf",
                        new Properties(), "PDFConverter");
                try (PDDocument document = Loader.loadPDF(new File(pdf))) {
                    // The text is trimmed and CRLF line ends become \n, so the comparison does not
                    // depend on the platform's line separator.
                    results.add(new PDFTextStripper().getText(document).trim().replace("\r\n", "\n"));
                }

                // With no converter named, the service picks one itself, and the expected list
                // requires the same text as from the named run.
                String picked = service.convert(text.toString(), home.toString(), "text/plain", "application/pdf",
                        new Properties());
                try (PDDocument document = Loader.loadPDF(new File(picked))) {
                    results.add(new PDFTextStripper().getText(document).trim().replace("\r\n", "\n"));
                }

                try {
                    // video/mp4 to PDF has no converter, so the message of the caught exception
                    // becomes the list entry.
                    service.convert(text.toString(), home.toString(), "video/mp4", "application/pdf", new Properties());
                    results.add("converted");
                } catch (Exception e) {
                    results.add(e.getMessage());
                }

                // a Word 97 file whose header is cut off: the worker's failure ends the request at once
                byte[] broken = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1, 1, 2, 3};
                Path doc = Files.write(home.resolve("broken.doc"), broken);
                long start = System.currentTimeMillis();
                try {
                    service.convert(doc.toString(), home.toString(), "application/msword", "application/pdf",
                            new Properties(), "PDFConverter");
                    results.add("converted");
                } catch (Exception e) {
                    // A failure within 5000 ms counts as failing at once. A slower one records a
                    // different string, which the expected list rejects.
                    results.add(System.currentTimeMillis() - start < 5000 ? "failed" : "failed after retries");
                }
                return results;
            });
        }
    }
}
