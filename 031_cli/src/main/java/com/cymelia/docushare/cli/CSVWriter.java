package com.cymelia.docushare.cli;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Writes CSV rows. A column is quoted only when it contains a quote, a comma, CR or LF. Embedded
 * quotes are doubled, so CSVReader reads the same text back.
 */
public class CSVWriter {
    private final Writer writer;

    /* store the line separator for output */
    public static final String lineSeparator = System.getProperty("line.separator");

    /* at the first column on a row */
    private boolean firstColumn;

    /**
     * @param out output, Writer
     */
    public CSVWriter(Writer out) throws IOException {
        if (out == null) {
            throw new NullPointerException();
        }
        if (out instanceof BufferedWriter) {
            writer = out;
        } else {
            writer = new BufferedWriter(out);
        }
        firstColumn = true;
    }

    public void printColumn(String column) throws IOException {
        /* NULL String is treated as empty */
        if (column == null) {
            column = "";
        }

        int len = column.length();
        // The scan stops at the first character that needs quoting. For example, a,b is written as
        // "a,b" and say "hi" is written as "say ""hi""".
        boolean needQuote = false;
        /* check if needed to quote the column */
        for (int i = 0; i < len; i++) {
            switch (column.charAt(i)) {
            case 0x22: /* " */
            case 0x2c: /* , */
            case 0x0d: /* carriage return */
            case 0x0a: /* line feed */
                needQuote = true;
                break;
            }

            if (needQuote) {
                break;
            }
        }

        if (needQuote) {
            StringWriter swriter = new StringWriter();
            swriter.write(0x22);

            for (int i = 0; i < len; i++) {
                int c = column.charAt(i);
                switch (c) {
                case 0x22: /* " */
                    swriter.write(0x22);
                    swriter.write(0x22);
                    break;
                default:
                    swriter.write(c);
                    break;
                }
            }
            swriter.write(0x22);
            column = swriter.toString();
        }

        /* print the prefix first */
        if (firstColumn) {
            firstColumn = false;
        } else {
            writer.write(0x2c);
        }

        writer.write(column);
    }

    /**
     * The row break is written even if no column was printed, which produces an empty line.
     */
    public void printNewLine() throws IOException {
        writer.write(CSVWriter.lineSeparator);
        firstColumn = true;
    }

    /**
     * Flushes the writer
     *
     * @throws IOException
     */
    public void flush() throws IOException {
        writer.flush();
    }

    /**
     * Closes the writer
     *
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException {
        writer.close();
    }

    /**
     * Closes the writer on finalization
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
