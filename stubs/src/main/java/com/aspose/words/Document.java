/*
 * Stand-in for com.aspose.words.Document, part of the document-conversion library Aspose.Words
 * (outside code that no registry serves). Word files are read with Apache POI (.doc), the JDK's
 * StAX parser (.docx) and RTF kit (.rtf); the PDF is written by the aspose.pdf stand-in on Apache
 * PDFBox. Only the text of the paragraphs is carried over, without formatting or pictures.
 */
package com.aspose.words;

import aspose.pdf.OfficeOpenXml;
import aspose.pdf.Pdf;
import aspose.pdf.Section;
import aspose.pdf.Text;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * A word-processing document: Word 97-2003 (.doc), Word 2007 and later (.docx, .dotx), RTF or
 * plain text (UTF-8), told apart by the file's first bytes.
 */
public class Document {

    private final List<String> paragraphs;

    public Document(String fileName) throws Exception {
        byte[] content = Files.readAllBytes(Paths.get(fileName));
        byte[] head = Arrays.copyOf(content, Math.min(content.length, 8));
        if (OfficeOpenXml.isOle2(head)) {
            paragraphs = readDoc(fileName);
        } else if (OfficeOpenXml.isZip(head)) {
            ZipFile zip = new ZipFile(fileName);
            try {
                paragraphs = OfficeOpenXml.paragraphs(zip, "word/document.xml");
            } finally {
                zip.close();
            }
        } else if (new String(head, StandardCharsets.US_ASCII).startsWith("{\\rtf")) {
            paragraphs = readRtf(fileName);
        } else {
            paragraphs = Arrays.asList(new String(content, StandardCharsets.UTF_8).split("\r\n|\r|\n", -1));
        }
    }

    private static List<String> readDoc(String fileName) throws IOException {
        InputStream in = Files.newInputStream(Paths.get(fileName));
        try {
            WordExtractor extractor = new WordExtractor(in);
            try {
                List<String> result = new ArrayList<String>();
                for (String paragraph : extractor.getParagraphText()) {
                    result.add(WordExtractor.stripFields(paragraph).replaceAll("[\r\n]+$", ""));
                }
                return result;
            } finally {
                extractor.close();
            }
        } finally {
            in.close();
        }
    }

    private static List<String> readRtf(String fileName) throws IOException, BadLocationException {
        DefaultStyledDocument rtf = new DefaultStyledDocument();
        Reader in = Files.newBufferedReader(Paths.get(fileName), StandardCharsets.ISO_8859_1);
        try {
            new RTFEditorKit().read(in, rtf, 0);
        } finally {
            in.close();
        }
        return Arrays.asList(rtf.getText(0, rtf.getLength()).split("\n", -1));
    }

    /**
     * Writes the document's paragraphs as a PDF; other formats are refused.
     */
    public void save(String fileName, int saveFormat) throws Exception {
        // Only PDF is written here, where the library also saves to its other formats.
        if (saveFormat != SaveFormat.PDF) {
            throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
        }
        Pdf pdf = new Pdf();
        Section section = pdf.getSections().add();
        for (String paragraph : paragraphs) {
            section.getParagraphs().add(new Text(section, paragraph));
        }
        pdf.save(fileName);
    }
}
