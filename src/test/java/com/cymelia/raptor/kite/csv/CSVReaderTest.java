package com.cymelia.raptor.kite.csv;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Document;
import org.junit.Test;

/**
 * The intake's CSV reader, run as its command line does: a CSV file becomes csv/record/field
 * XML beside it, each field named after its column in the header line.
 */
public class CSVReaderTest {

    /** Runs the reader on a batch.csv holding the given text and parses the XML it writes. */
    private static Document read(String csvText) throws Exception {
        Path dir = Files.createTempDirectory("csvreader");
        Path csv = dir.resolve("batch.csv");
        Path xml = dir.resolve("batch.csv.xml");
        try {
            Files.write(csv, csvText.getBytes(StandardCharsets.UTF_8));
            CSVReader.main(new String[] {csv.toString()});
            return JDOMUtil.jdomParse(xml.toFile());
        } finally {
            JavaRun.delete(dir.toFile());
        }
    }

    @Test
    public void turnsEachLineIntoARecordNamedByTheHeader() throws Exception {
        Document document = read("\"title\",\"file\"\n\"Q1 report\",q1.pdf,extra\n\n  Plan ,plan.doc\n");
        assertEquals(2, JDOMUtil.selectElements(document, "/csv/record").size());
        assertEquals("Q1 report", JDOMUtil.ref(document, "/csv/record[1]/field[@name='title']", null));
        assertEquals("q1.pdf", JDOMUtil.ref(document, "/csv/record[1]/field[@name='file']", null));
        // a column past the header is named "field"
        assertEquals("extra", JDOMUtil.ref(document, "/csv/record[1]/field[@name='field']", null));
        assertEquals("Plan", JDOMUtil.ref(document, "/csv/record[2]/field[@name='title']", null));
    }

    @Test
    public void keepsEmptyAndQuotedCommaFieldsInTheirColumns() throws Exception {
        Document document = read("title,author,file\n\"Smith, Jones\",,q1.pdf\n");
        assertEquals("Smith, Jones", JDOMUtil.ref(document, "/csv/record[1]/field[@name='title']", null));
        assertEquals("", JDOMUtil.ref(document, "/csv/record[1]/field[@name='author']", null));
        assertEquals("q1.pdf", JDOMUtil.ref(document, "/csv/record[1]/field[@name='file']", null));
    }
}
