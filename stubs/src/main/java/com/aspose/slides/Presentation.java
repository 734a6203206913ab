/*
 * Stand-in for com.aspose.slides.Presentation, part of the document-conversion library
 * Aspose.Slides (outside code that no registry serves). PowerPoint 97-2003 files are read with
 * Apache POI, PowerPoint 2007 and later files with the JDK's StAX parser; the PDF is written by
 * the aspose.pdf stand-in on Apache PDFBox. Only the slides' text is carried over, one page a
 * slide.
 */
package com.aspose.slides;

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
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;

/**
 * A presentation (.ppt, .pptx, .potx): for each slide, in order, its paragraphs of text.
 */
public class Presentation {

    /** The save format that writes PDF, the only one the stand-in writes. */
    private static final int PDF = 1;

    private final List<List<String>> slides = new ArrayList<List<String>>();

    public Presentation(String fileName) throws Exception {
        byte[] head = new byte[8];
        InputStream in = Files.newInputStream(Paths.get(fileName));
        try {
            head = Arrays.copyOf(head, Math.max(0, in.read(head)));
        } finally {
            in.close();
        }
        if (OfficeOpenXml.isOle2(head)) {
            readPpt(fileName);
        } else if (OfficeOpenXml.isZip(head)) {
            ZipFile zip = new ZipFile(fileName);
            try {
                for (String[] part : OfficeOpenXml.listedParts(zip, "ppt/presentation.xml", "sldId")) {
                    slides.add(OfficeOpenXml.paragraphs(zip, part[0]));
                }
            } finally {
                zip.close();
            }
        } else {
            throw new IOException("Not a presentation: " + fileName);
        }
    }

    private void readPpt(String fileName) throws IOException {
        InputStream in = Files.newInputStream(Paths.get(fileName));
        try {
            HSLFSlideShow show = new HSLFSlideShow(in);
            try {
                for (HSLFSlide slide : show.getSlides()) {
                    List<String> paragraphs = new ArrayList<String>();
                    for (List<HSLFTextParagraph> textBox : slide.getTextParagraphs()) {
                        paragraphs.addAll(Arrays.asList(HSLFTextParagraph.getText(textBox).split("\r\n|\r|\n", -1)));
                    }
                    slides.add(paragraphs);
                }
            } finally {
                show.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes each slide as a page of the PDF (format 1); other formats are refused.
     */
    public void save(String fileName, int saveFormat) throws Exception {
        // Only PDF is written here, where the library also saves to its other formats.
        if (saveFormat != PDF) {
            throw new IllegalArgumentException("Unsupported save format: " + saveFormat);
        }
        Pdf pdf = new Pdf();
        for (List<String> slide : slides) {
            Section section = pdf.getSections().add();
            for (String paragraph : slide) {
                section.getParagraphs().add(new Text(section, paragraph));
            }
        }
        pdf.save(fileName);
    }
}
