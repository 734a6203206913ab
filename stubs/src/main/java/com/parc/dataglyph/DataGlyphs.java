/*
 * Stand-in for the DataGlyph technology (glyph codes printed as fields of small diagonal marks),
 * outside code that no package registry serves. It lays bytes out as a block of marks, one bit a
 * mark, and reads such a block back from a page image. The block holds a two-byte length, the
 * bytes and their CRC-32, then zero bits; it has no error correction: a mark read wrong makes the
 * block unreadable.
 */
package com.parc.dataglyph;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * A mark is true for a forward slash ("/", bit 1) and false for a backslash ("\", bit 0); marks
 * are in rows, top row first, each row left to right.
 */
public final class DataGlyphs {

    private DataGlyphs() {
    }

    /** The bytes as a block of rows x columns marks; IllegalArgumentException when they don't fit. */
    public static boolean[][] encode(byte[] data, int rows, int columns) {
        int capacity = rows * columns / 8;
        if (data.length + 6 > capacity || data.length > 0xFFFF) {
            throw new IllegalArgumentException(data.length + " bytes do not fit in a glyph of " + capacity);
        }
        byte[] block = new byte[data.length + 6];
        block[0] = (byte) (data.length >> 8);
        block[1] = (byte) data.length;
        System.arraycopy(data, 0, block, 2, data.length);
        long crc = crc(block, data.length + 2);
        for (int i = 0; i < 4; i++) {
            block[data.length + 2 + i] = (byte) (crc >> (24 - 8 * i));
        }
        boolean[][] marks = new boolean[rows][columns];
        for (int bit = 0; bit < block.length * 8; bit++) {
            marks[bit / columns][bit % columns] = ((block[bit / 8] >> (7 - bit % 8)) & 1) != 0;
        }
        return marks;
    }

    /** The bytes of a block of marks; null when its length or check sum does not hold. */
    public static byte[] decode(boolean[][] marks) {
        int columns = marks[0].length;
        byte[] block = new byte[marks.length * columns / 8];
        for (int bit = 0; bit < block.length * 8; bit++) {
            if (marks[bit / columns][bit % columns]) {
                block[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
        int length = ((block[0] & 0xFF) << 8) | (block[1] & 0xFF);
        if (length + 6 > block.length) {
            return null;
        }
        long crc = 0;
        for (int i = 0; i < 4; i++) {
            crc = (crc << 8) | (block[length + 2 + i] & 0xFF);
        }
        if (crc != crc(block, length + 2)) {
            return null;
        }
        return Arrays.copyOfRange(block, 2, length + 2);
    }

    /**
     * Reads a block of rows x columns marks printed inside area (pixels) of the page image: the
     * block is the box of the dark pixels there, each of its cells a mark whose stroke leans right
     * ("/") or left ("\"). Null when the area holds no such block (too small, or cells left blank).
     */
    public static boolean[][] read(BufferedImage page, Rectangle area, int rows, int columns) {
        Rectangle r = area.intersection(new Rectangle(0, 0, page.getWidth(), page.getHeight()));
        int[] cols = new int[Math.max(r.width, 0)];
        int[] lines = new int[Math.max(r.height, 0)];
        for (int y = 0; y < r.height; y++) {
            for (int x = 0; x < r.width; x++) {
                if (dark(page, r.x + x, r.y + y)) {
                    cols[x]++;
                    lines[y]++;
                }
            }
        }
        double[] xs = centres(cols, columns);
        double[] ys = centres(lines, rows);
        if (xs == null || ys == null) {
            return null;
        }
        double cw = xs[1] - xs[0], ch = ys[1] - ys[0];
        boolean[][] marks = new boolean[rows][columns];
        int blank = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // the dark pixels of the cell, and how they spread about their own centre:
                // image rows grow downwards, so a "/" spreads with x and y in opposite senses
                double sx = 0, sy = 0, sxy = 0;
                int n = 0;
                for (int y = (int) Math.ceil(ys[row] - ch / 2); y < ys[row] + ch / 2; y++) {
                    for (int x = (int) Math.ceil(xs[col] - cw / 2); x < xs[col] + cw / 2; x++) {
                        if (dark(page, r.x + x, r.y + y)) {
                            sx += x;
                            sy += y;
                            sxy += (double) x * y;
                            n++;
                        }
                    }
                }
                if (n == 0) {
                    blank++;
                }
                marks[row][col] = n > 0 && sxy - sx * sy / n < 0;
            }
        }
        return blank > rows * columns / 20 ? null : marks;
    }

    /**
     * The centres of count evenly spaced marks along a profile of dark pixels: from the middle of
     * the first run of dark to the middle of the last; null when there is too little room.
     */
    private static double[] centres(int[] profile, int count) {
        int first = 0, last = profile.length - 1;
        while (first <= last && profile[first] == 0) {
            first++;
        }
        while (last >= first && profile[last] == 0) {
            last--;
        }
        if (last - first + 1 < 2 * count) {
            return null;
        }
        int firstEnd = first, lastStart = last;
        while (firstEnd < last && profile[firstEnd + 1] > 0) {
            firstEnd++;
        }
        while (lastStart > first && profile[lastStart - 1] > 0) {
            lastStart--;
        }
        double pitch = (last - first + 1) / (double) count;
        // runs that touch their neighbours tell nothing of a mark's size: take most of a cell
        double head = firstEnd - first + 1 < pitch ? (firstEnd - first + 1) / 2.0 : 0.4 * pitch;
        double tail = last - lastStart + 1 < pitch ? (last - lastStart + 1) / 2.0 : 0.4 * pitch;
        double from = first + head, to = last + 1 - tail;
        double[] centres = new double[count];
        for (int i = 0; i < count; i++) {
            centres[i] = from + i * (to - from) / (count - 1);
        }
        return centres;
    }

    private static boolean dark(BufferedImage page, int x, int y) {
        int rgb = page.getRGB(x, y);
        int luminance = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
        return luminance < 128;
    }

    private static long crc(byte[] b, int length) {
        CRC32 crc = new CRC32();
        crc.update(b, 0, length);
        return crc.getValue();
    }
}
