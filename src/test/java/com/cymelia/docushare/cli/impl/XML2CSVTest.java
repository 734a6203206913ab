/*
 * Runs the XML2CSV tool in its own JVM against the started core server, with the temporary folder
 * as its working directory and the export file path as its only argument. The test reads
 * export.csv, written beside the input. It checks for the host block first, then the Group class
 * header, then its single row, finding the title cell by its position in the header.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export-XML to CSV converter run as the tool, against the running server whose classes give
 * the columns: the host block first, then each class with the properties and links of its
 * server class, values quoted where they hold commas.
 */
public class XML2CSVTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        CoreServer.start();
    }

    @Test
    public void writesTheHostAndEachObjectUnderItsClassColumns() throws Exception {
        File xml = folder.newFile("export.xml");
        // The description "A, B" holds a comma, so the writer must quote it. The handle Group-900
        // is expected as the first cell of the row.
        Files.write(xml.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<dsobjects>\n  <host>localhost</host>\n"
            + "  <dsobject handle=\"Group-900\" classname=\"Group\" baseClassname=\"Group\">\n    <props>\n"
            + "      <prop name=\"title\">Readers</prop>\n      <prop name=\"description\">A, B</prop>\n"
            + "    </props>\n    <sourcelinks/>\n    <destinationlinks/>\n  </dsobject>\n</dsobjects>\n")
            .getBytes(StandardCharsets.UTF_8));

        JavaRun.Result run = JavaRun.run(folder.getRoot(), null, CoreServer.OPTIONS, XML2CSV.class.getName(), xml.getPath());
        assertEquals(run.output, 0, run.exitCode);

        String csv = new String(Files.readAllBytes(new File(folder.getRoot(), "export.csv").toPath()), StandardCharsets.UTF_8);
        // Expects the "DocuShare Host" title, the header "host,encoding" and the values
        // "localhost,UTF-8", then the class name Group and a header starting with handle that
        // names title.
        assertTrue(csv, csv.matches("(?s)\\s*DocuShare Host\\s+host,encoding\\s+localhost,UTF-8\\s+Group\\s+handle,.*title.*"));
        // Trimming first drops trailing line breaks, so the last two lines are the Group header
        // and its one data row.
        String[] lines = csv.trim().split("\r?\n");
        String[] header = lines[lines.length - 2].split(",");
        String row = lines[lines.length - 1];
        assertTrue(row, row.startsWith("Group-900,"));
        assertTrue(row, row.contains(",\"A, B\","));
        int title = java.util.Arrays.asList(header).indexOf("title");
        // Replacing the quoted "A, B" with AB removes its inner comma, so a plain split lines
        // cells up with header columns. The -1 limit keeps empty trailing cells.
        assertEquals(row, "Readers", row.replace("\"A, B\"", "AB").split(",", -1)[title]);
    }
}
