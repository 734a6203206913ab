/*
 * Stand-in for com.aspose.cells.Workbook, part of the document-conversion library Aspose.Cells
 * (outside code that no registry serves). Excel 97-2003 files are read with Apache POI, Excel 2007
 * and later files with the JDK's StAX parser; the PDF is written by the aspose.pdf stand-in on
 * Apache PDFBox. Only the cells' shown values are carried over, one line a row.
 */
package com.aspose.cells;

import aspose.pdf.OfficeOpenXml;
import aspose.pdf.Pdf;
import aspose.pdf.Section;
import aspose.pdf.Text;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * A spreadsheet (.xls, .xlsx, .xltx): for each sheet, in order, its name and its rows, each row
 * its cell texts separated by tabs.
 */
public class Workbook {

    private final Map<String, List<String>> sheets = new LinkedHashMap<String, List<String>>();

    public Workbook(String fileName) throws Exception {
        byte[] head = new byte[8];
        InputStream in = Files.newInputStream(Paths.get(fileName));
        try {
            head = Arrays.copyOf(head, Math.max(0, in.read(head)));
        } finally {
            in.close();
        }
        if (OfficeOpenXml.isOle2(head)) {
            readXls(fileName);
        } else if (OfficeOpenXml.isZip(head)) {
            readXlsx(fileName);
        } else {
            // Any file that is neither OLE2 nor a zip archive is refused here, while Aspose.Cells
            // also opens other formats such as CSV or HTML.
            throw new IOException("Not a spreadsheet: " + fileName);
        }
    }

    private void readXls(String fileName) throws IOException {
        InputStream in = Files.newInputStream(Paths.get(fileName));
        try {
            HSSFWorkbook workbook = new HSSFWorkbook(in);
            try {
                DataFormatter formatter = new DataFormatter();
                for (Sheet sheet : workbook) {
                    List<String> rows = new ArrayList<String>();
                    for (Row row : sheet) {
                        StringBuilder line = new StringBuilder();
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            if (c > 0) {
                                line.append('\t');
                            }
                            Cell cell = row.getCell(c);
                            if (cell != null) {
                                line.append(formatter.formatCellValue(cell));
                            }
                        }
                        rows.add(line.toString());
                    }
                    sheets.put(sheet.getSheetName(), rows);
                }
            } finally {
                workbook.close();
            }
        } finally {
            in.close();
        }
    }

    private void readXlsx(String fileName) throws IOException {
        ZipFile zip = new ZipFile(fileName);
        try {
            List<String> sharedStrings = zip.getEntry("xl/sharedStrings.xml") == null
                ? new ArrayList<String>()
                : readSharedStrings(zip);
            for (String[] part : OfficeOpenXml.listedParts(zip, "xl/workbook.xml", "sheet")) {
                sheets.put(part[1], readSheet(zip, part[0], sharedStrings));
            }
        } finally {
            zip.close();
        }
    }

    /** The shared strings, each the text of the t elements of an si element. */
    private static List<String> readSharedStrings(ZipFile zip) throws IOException {
        List<String> strings = new ArrayList<String>();
        XMLStreamReader reader = OfficeOpenXml.open(zip, "xl/sharedStrings.xml");
        try {
            StringBuilder text = new StringBuilder();
            boolean inText = false;
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("t")) {
                    inText = true;
                } else if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals("t")) {
                    inText = false;
                } else if (event == XMLStreamConstants.END_ELEMENT && reader.getLocalName().equals("si")) {
                    strings.add(text.toString());
                    text.setLength(0);
                } else if (inText && event == XMLStreamConstants.CHARACTERS) {
                    text.append(reader.getText());
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException("Unreadable shared strings: " + e.getMessage(), e);
        } finally {
            OfficeOpenXml.close(reader);
        }
        return strings;
    }

    /**
     * The rows of a sheet part. A cell of type "s" holds an index into the shared strings, an
     * inline string holds its text in t elements, others hold their value in v.
     */
    private static List<String> readSheet(ZipFile zip, String entryName, List<String> sharedStrings) throws IOException {
        List<String> rows = new ArrayList<String>();
        XMLStreamReader reader = OfficeOpenXml.open(zip, entryName);
        try {
            StringBuilder row = new StringBuilder();
            StringBuilder value = new StringBuilder();
            String type = null;
            int cells = 0;
            boolean inValue = false;
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamConstants.START_ELEMENT) {
                    String name = reader.getLocalName();
                    if (name.equals("row")) {
                        row.setLength(0);
                        cells = 0;
                    } else if (name.equals("c")) {
                        type = reader.getAttributeValue(null, "t");
                        value.setLength(0);
                    } else if (name.equals("v") || name.equals("t")) {
                        inValue = true;
                    }
                } else if (event == XMLStreamConstants.END_ELEMENT) {
                    String name = reader.getLocalName();
                    if (name.equals("v") || name.equals("t")) {
                        inValue = false;
                    } else if (name.equals("c")) {
                        String text = value.toString();
                        if ("s".equals(type) && !text.isEmpty()) {
                            int index = Integer.parseInt(text.trim());
                            text = index < sharedStrings.size() ? sharedStrings.get(index) : "";
                        }
                        if (cells++ > 0) {
                            row.append('\t');
                        }
                        row.append(text);
                    } else if (name.equals("row")) {
                        rows.add(row.toString());
                    }
                } else if (inValue && event == XMLStreamConstants.CHARACTERS) {
                    value.append(reader.getText());
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException("Unreadable sheet " + entryName + ": " + e.getMessage(), e);
        } finally {
            OfficeOpenXml.close(reader);
        }
        return rows;
    }

    /**
     * Writes each sheet as a section of the PDF, its name first; other formats are refused.
     */
    public void save(String fileName, int saveFormat) throws Exception {
        if (saveFormat != SaveFormat.PDF) {
            // Every save format but PDF is refused here, while Aspose.Cells writes its other
            // SaveFormat values, such as XLSX.
            throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
        }
        Pdf pdf = new Pdf();
        for (Map.Entry<String, List<String>> sheet : sheets.entrySet()) {
            Section section = pdf.getSections().add();
            // Each sheet comes out as plain text lines: its name, a blank line, then one
            // tab-separated line a row. Aspose.Cells instead renders the cells as a laid-out grid
            // with their formatting.
            section.getParagraphs().add(new Text(section, sheet.getKey()));
            section.getParagraphs().add(new Text(section, ""));
            for (String row : sheet.getValue()) {
                section.getParagraphs().add(new Text(section, row));
            }
        }
        pdf.save(fileName);
    }
}
