package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

/**
 * The CSV to import-XML converter run as the command-line tool, without a server: the host block
 * becomes top-level elements, each row of a class block a dsobject, short rows are padded and
 * quoted values keep their commas.
 */
public class CSV2XMLTest {

    private File dir;

    @After
    public void tearDown() {
        JavaRun.delete(dir);
    }

    /** Runs the converter on name.csv holding the given text, in a fresh dir; the root of the XML it writes. */
    private Element convert(String name, String csvText) throws Exception {
        // Each test calls convert once, because tearDown deletes only the last folder made here.
        dir = Files.createTempDirectory("csv2xml").toFile();
        File csv = new File(dir, name + ".csv");
        Files.write(csv.toPath(), csvText.getBytes(StandardCharsets.UTF_8));

        // The XML is written beside the CSV under the same base name, with EXTENSION in place of
        // .csv.
        CSV2XML.main(new String[] { csv.getPath() });

        return JDOMUtil.jdomParse(new File(dir, name + CSV2XML.EXTENSION)).getRootElement();
    }

    @Test
    public void convertsTheHostAndClassBlocks() throws Exception {
        // A blank line ends each block. The quoted description keeps its commas. The Document-13
        // row has two of three fields and is padded, so its description is empty.
        Element root = convert("export", "DocuShare Host,,\nhost,port,encoding\nmyhost,8080,UTF-8\n\n"
            + "Document\nhandle,title,description\nDocument-12,Report,\"A, B & C\"\nDocument-13,Memo\n\n");
        assertEquals("myhost", root.getChildText("host"));
        assertEquals("8080", root.getChildText("port"));
        List<?> objects = root.getChildren("dsobject");
        assertEquals(2, objects.size());
        Element first = (Element) objects.get(0);
        assertEquals("Document-12", first.getAttributeValue("handle"));
        assertEquals("Document", first.getAttributeValue("classname"));
        assertEquals("A, B & C", prop(first, "description"));
        assertEquals("Report", prop(first, "title"));
        Element second = (Element) objects.get(1);
        assertEquals("Memo", prop(second, "title"));
        assertEquals("", prop(second, "description"));
    }

    @Test
    public void convertsAHostBlockThatEndsTheFile() throws Exception {
        // The host block ends the file with no blank line after it, and must still be read.
        Element root = convert("host", "DocuShare Host,,\nhost,port,encoding\nmyhost,8080,UTF-8\n");
        assertEquals("myhost", root.getChildText("host"));
    }

    /**
     * Returns null when no prop has that name, which sets a missing prop apart from a padded empty
     * one.
     */
    private static String prop(Element dsobject, String name) {
        for (Object o : dsobject.getChild("props").getChildren("prop")) {
            Element prop = (Element) o;
            if (name.equals(prop.getAttributeValue("name"))) {
                return prop.getText();
            }
        }
        return null;
    }
}
