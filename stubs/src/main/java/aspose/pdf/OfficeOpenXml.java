/*
 * Part of the stand-in for the document-conversion library (Aspose.Words, Aspose.Cells and
 * Aspose.Slides, outside code that no registry serves): reads the text of Office Open XML files
 * (.docx, .xlsx, .pptx), which are zip packages of XML parts, with the JDK's StAX parser.
 */
package aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class OfficeOpenXml {

    private static final String RELATIONSHIPS_NS =
        "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    private OfficeOpenXml() {
    }

    /** True when the file starts like a zip file ("PK"). */
    public static boolean isZip(byte[] head) {
        return head.length >= 2 && head[0] == 'P' && head[1] == 'K';
    }

    /** True when the file starts like an OLE2 compound file (the older binary Office formats). */
    public static boolean isOle2(byte[] head) {
        return head.length >= 4 && (head[0] & 0xFF) == 0xD0 && (head[1] & 0xFF) == 0xCF
            && (head[2] & 0xFF) == 0x11 && (head[3] & 0xFF) == 0xE0;
    }

    /**
     * The paragraphs (elements named p) of a part, each the text of its t elements, with tab
     * elements as tabs and br elements as line breaks.
     */
    public static List<String> paragraphs(ZipFile zip, String entryName) throws IOException {
        List<String> paragraphs = new ArrayList<String>();
        XMLStreamReader reader = open(zip, entryName);
        try {
            StringBuilder paragraph = new StringBuilder();
            boolean inText = false;
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String name = reader.getLocalName();
                    if (name.equals("t")) {
                        inText = true;
                    } else if (name.equals("tab")) {
                        paragraph.append('\t');
                    } else if (name.equals("br")) {
                        paragraph.append('\n');
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    String name = reader.getLocalName();
                    if (name.equals("t")) {
                        inText = false;
                    } else if (name.equals("p")) {
                        paragraphs.add(paragraph.toString());
                        paragraph.setLength(0);
                    }
                } else if (inText && (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA)) {
                    paragraph.append(reader.getText());
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException("Unreadable part " + entryName + ": " + e.getMessage(), e);
        } finally {
            close(reader);
        }
        return paragraphs;
    }

    /**
     * The parts that the main part lists in order by elements of the given local name, each
     * referring to its part by relationship id: for each, the part's entry name and the element's
     * "name" attribute (or null).
     */
    public static List<String[]> listedParts(ZipFile zip, String mainPart, String listElement) throws IOException {
        int slash = mainPart.lastIndexOf('/');
        String dir = mainPart.substring(0, slash + 1);
        Map<String, String> targets = relationshipTargets(zip, dir + "_rels/" + mainPart.substring(slash + 1) + ".rels");
        List<String[]> parts = new ArrayList<String[]>();
        XMLStreamReader reader = open(zip, mainPart);
        try {
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals(listElement)) {
                    String id = reader.getAttributeValue(RELATIONSHIPS_NS, "id");
                    String target = id == null ? null : targets.get(id);
                    if (target != null) {
                        String entry = target.startsWith("/") ? target.substring(1) : dir + target;
                        parts.add(new String[] { entry, reader.getAttributeValue(null, "name") });
                    }
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException("Unreadable part " + mainPart + ": " + e.getMessage(), e);
        } finally {
            close(reader);
        }
        return parts;
    }

    private static Map<String, String> relationshipTargets(ZipFile zip, String relsEntry) throws IOException {
        Map<String, String> targets = new HashMap<String, String>();
        XMLStreamReader reader = open(zip, relsEntry);
        try {
            while (reader.hasNext()) {
                if (reader.next() == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("Relationship")) {
                    targets.put(reader.getAttributeValue(null, "Id"), reader.getAttributeValue(null, "Target"));
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException("Unreadable part " + relsEntry + ": " + e.getMessage(), e);
        } finally {
            close(reader);
        }
        return targets;
    }

    /** A reader over the part; a missing part throws. */
    public static XMLStreamReader open(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            throw new IOException("Missing part " + entryName);
        }
        InputStream in = zip.getInputStream(entry);
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            return factory.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            in.close();
            throw new IOException("Unreadable part " + entryName + ": " + e.getMessage(), e);
        }
    }

    public static void close(XMLStreamReader reader) {
        try {
            reader.close();
        } catch (XMLStreamException e) {
            // the part was read; nothing is left to release
        }
    }
}
