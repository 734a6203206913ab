package com.cymelia.docushare.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.NoSuchElementException;

/**
 * Streaming CSV parser driven by one look-ahead character. Callers alternate nextRow() and
 * nextColumn(); hasNextColumn() is true only while the current row still holds an unread column.
 */
public class CSVReader {
    private final Reader reader;

    /* store a look ahead character */
    private int nextChar;

    /* at the last column on a row */
    private boolean lastColumn;

    /* store a look ahead string */
    private String nextColumn;

    /**
     * @param in input, Reader
     */
    public CSVReader(Reader in) throws IOException {
        if (in == null) {
            throw new NullPointerException();
        }
        if (in instanceof BufferedReader) {
            reader = in;
        } else {
            reader = new BufferedReader(in);
        }

        // The first character is read from the caller's reader, not the buffered wrapper. When a
        // wrapper was made, every later read goes through the wrapper, so this character is taken
        // before any buffering starts.
        nextChar = in.read();
        // lastColumn starts true and nextColumn null, so no column is available until nextRow()
        // has been called.
        lastColumn = true;
        nextColumn = null;
    }

    /**
     * Checks if there is a next column to read
     *
     * @return true if there is a next column to read
     */
    public boolean hasNextColumn() {
        return nextColumn != null;
    }

    /**
     * Reads the next column
     *
     * @return the next column
     * @throws NoSuchElementException if no more column exists
     */
    public String nextColumn() throws IOException {
        if (nextColumn == null) {
            throw new NoSuchElementException("No more column");
        }

        String column = nextColumn;
        // Once the row delimiter has set lastColumn, no further read happens. The next row's first
        // column is only read by nextRow().
        nextColumn = (lastColumn) ? null : readColumn();

        return column;
    }

    /**
     * Checks if there is next row
     *
     * @return true if there is next row
     */
    public boolean hasNextRow() {
        return !atEnd();
    }

    /**
     * Reads the next row
     *
     * @throws IOException if there is still columns to read.
     * @throws NoSuchElementException if no more row exists
     */
    public void nextRow() throws IOException {
        if (atEnd()) {
            throw new NoSuchElementException("No more row");
        }

        // A row must be fully consumed before moving on. Skipping columns raises this error rather
        // than silently dropping them.
        if (nextColumn != null) {
            throw new IOException("more columns remain");
        }

        /* read the first column in the new row */
        lastColumn = false;
        nextColumn = readColumn();
    }

    /**
     * Closes the reader
     *
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException {
        reader.close();
    }

    /**
     * Closes the reader on finalization
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Reads the next char, when possible
     *
     * @return next char
     */
    private int nextChar() throws IOException {
        // Once -1 has been seen, the underlying reader is not read again, so atEnd() stays true.
        int c = nextChar;
        if (c >= 0) {
            nextChar = reader.read();
        }
        return c;
    }

    /**
     * Check if the reader is at the end
     *
     * @return true if the reader is at the end
     */
    private boolean atEnd() {
        return nextChar == -1;
    }

    /**
     * Peeks the next char
     *
     * @return next char
     */
    private int peekChar() {
        return nextChar;
    }

    /**
     * Read a column from the reader
     *
     * @return a column, null if previous token was a column delimeter and
     *         nothing, again, in the reader
     */
    private String readColumn() throws IOException {
        // Returns null only at end of input. For example, "a," followed by end of input yields "a"
        // and then null, so that row's column iteration stops.
        int c = nextChar();

        switch (c) {
        case -1:
            /* no more tokens */
            return null;
        case 0x22:
            /* read a string enclosed in quotes */
            StringWriter writer = new StringWriter();

            while ((c = nextChar()) != -1) {
                switch (c) {
                case 0x22: /* " */
                    // Inside quotes, a quote is decided by the next character. For example, the
                    // input "a""b", gives a"b and consumes the comma.
                    switch (peekChar()) {
                    case -1:
                        /* the enclosing quote and at end of reader */
                        return writer.toString();
                    case 0x2c: /* , */
                        /* the enclosing quote and column delimeter */
                        nextChar();
                        return writer.toString();
                    case 0x0d:
                    case 0x0a:
                        /* the enclosing quote and end of row delimeter */
                        if (nextChar() == 0x0d && peekChar() == 0x0a) {
                            nextChar();
                        }
                        lastColumn = true;
                        return writer.toString();
                    case 0x22: /* " */
                        /* represents a quote inside the column */
                        nextChar();
                        writer.write(0x22);
                        break;
                    default:
                        /* a closing quote followed by anything else */
                        throw new IOException("invalid CSV format: " + peekChar());
                    }
                    break;
                default:
                    writer.write(c);
                    break;
                }
            }

            /* we hit the end of reader inside the quoted column */
            return writer.toString();
        case 0x2c: /* , */
            /* an empty column */
            return new String();
        case 0x0d: /* carriage return */
        case 0x0a: /* line feed */
            /* an empty last column of row */
            if (c == 0x0d && peekChar() == 0x0a) {
                nextChar();
            }
            lastColumn = true;
            return new String();
        default:
            writer = new StringWriter();

            /* read in the whole column */
            writer.write(c);
            // Unquoted columns keep quote characters literally. Only a comma, CR or LF ends them.
            while ((c = nextChar()) != -1) {
                switch (c) {
                case 0x2c: /* , */
                    /* column delimeter */
                    return writer.toString();
                case 0x0d:
                case 0x0a:
                    /* end of row delimeter */
                    if (c == 0x0d && peekChar() == 0x0a) {
                        nextChar();
                    }
                    lastColumn = true;
                    return writer.toString();
                default:
                    /* give the char other than previous three delimeters */
                    writer.write(c);
                }
            }

            /* then, end also indicates end of column */
            return writer.toString();
        }
    }
}
