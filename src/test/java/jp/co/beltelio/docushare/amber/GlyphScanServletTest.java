package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.ingester.DSSocketStats;
import com.cymelia.docushare.ingester.IngesterService;
import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.util.JDOMUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

/**
 * A glyph scan job posted to the web app the monitor's Tomcat runs (/docushare/glyphscan): the
 * servlet stores it in the watch directory of the ingester's GlyphScan socket, whose lister reads it
 * (PaperUI finds no cover sheet on the page) and whose document creator files the scan into the
 * socket's collection, where the server, running without a licence, refuses the write.
 */
public class GlyphScanServletTest {

    @Test
    public void aScanJobReachesTheIngesterAndStopsAtTheLicence() throws Exception {
        CoreServer.start();
        // the collection of the scans without a cover sheet, set as the ingester's admin page sets
        // it (a new site has no collection, and none can be made without a licence)
        IngesterService ingester = (IngesterService) DSConnect.connect("IngesterService", 0);
        Element socket = null;
        for (Object s : JDOMUtil.jdomParse(ingester.getConfigDocument()).getRootElement().getChildren("socket")) {
            if ("GlyphScan".equals(((Element) s).getAttributeValue("type"))) {
                // A copy, so the parsed configuration stays as it was read; if several sockets
                // have the type GlyphScan, the last one is used.
                socket = (Element) ((Element) s).clone();
            }
        }
        socket.setAttribute("defaultCollection", "Collection-1");
        ingester.putSocket(new XMLOutputter().outputString(socket), true);

        // A one-bit page of 850 by 1100 pixels, that is 8.5 by 11 inches at 100 pixels per inch,
        // white with one line of text.
        BufferedImage page = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 850, 1100);
        g.setColor(Color.BLACK);
        g.drawString("A scanned page", 100, 100);
        g.dispose();
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        ImageIO.write(page, "tiff", tiff);
        MimeMultipart parts = new MimeMultipart("mixed");
        MimeBodyPart image = new MimeBodyPart();
        image.setDataHandler(new DataHandler(new ByteArrayDataSource(tiff.toByteArray(), "image/tiff")));
        parts.addBodyPart(image);
        MimeBodyPart properties = new MimeBodyPart();
        properties.setContent("<properties><title>Glyph scan</title></properties>", "text/xml");
        properties.setDescription("Properties");
        parts.addBodyPart(properties);
        MimeMessage job = new MimeMessage(Session.getInstance(new Properties()));
        job.setContent(parts);
        // Sets the headers, among them the multipart Content-Type with its boundary, before the
        // message is written.
        job.saveChanges();

        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/docushare/glyphscan").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            job.writeTo(out);
        }
        try (InputStream in = c.getInputStream()) {
            // The servlet answers once the job is stored and the ingester works on it later, hence
            // the polling below.
            assertEquals("JobReceived", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        DSSocketStats stats = null;
        // Checks once a second, for at most two minutes, until either of the socket's last
        // exceptions is set.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end;) {
            Thread.sleep(1000);
            stats = ((DSServerImpl) CoreServer.server()).getIngesterStats().socketStats.get("GlyphScan_Socket");
            if (stats.lastCreateDocumentException != null || stats.lastOverheadException != null) {
                break;
            }
        }
        // the write of the document is refused: the licence's expiry date is the message
        assertTrue(stats.lastCreateDocumentException + " / " + stats.lastOverheadException,
            stats.lastCreateDocumentException instanceof DSLicenseException);
    }
}
