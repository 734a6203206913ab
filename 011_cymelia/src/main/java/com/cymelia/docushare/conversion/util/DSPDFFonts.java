package com.cymelia.docushare.conversion.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * The widths of text in the fonts that the cover sheet forms use: the standard 14 PDF fonts
 * (Courier, Helvetica, Times and their styles), measured from their font metrics. Another font
 * (the CID fonts of the Asian locales) is measured as Helvetica for the characters it shares with
 * Latin-1 and as one full em for every other character.
 */
public class DSPDFFonts {

    /**
     * Fonts keyed by their resolved name, reached only through the synchronized font().
     */
    private static final Map<String, PDType1Font> fonts = new HashMap<String, PDType1Font>();

    private static synchronized PDType1Font font(String name) {
        // Names outside the standard 14 map to Helvetica, so they all share one cached font.
        String known = Standard14Fonts.containsName(name) ? name : "Helvetica";
        PDType1Font font = fonts.get(known);
        if (font == null) {
            font = new PDType1Font(Standard14Fonts.getMappedFontName(known));
            fonts.put(known, font);
        }
        return font;
    }

    /**
     * @param name the font's name, such as Helvetica-Bold
     * @param size the font size in points
     * @return the width of the text in points
     */
    public static float getStringWidth(String name, float size, String text) {
        if (text == null || text.length() == 0) {
            return 0f;
        }
        PDType1Font font = font(name == null ? "Helvetica" : name);
        // Only a null or non-standard name counts a character above 0xFF as a full em of 1000
        // units.
        boolean standard = name != null && Standard14Fonts.containsName(name);
        float units = 0f;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!standard && c > 0xff) {
                units += 1000f;
                continue;
            }
            try {
                units += font.getStringWidth(String.valueOf(c));
            } catch (Exception e) {
                // a character the font cannot show takes the font's average width
                units += font.getAverageFontWidth();
            }
        }
        // Widths are in thousandths of the size: 1500 units at 12 points is 18 points.
        return units * size / 1000f;
    }
}
