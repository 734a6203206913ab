package com.cymelia.docushare.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.NoSuchElementException;

/**
 * A reader of Comma Separate Value (CSV) file.
 * 
 */
public class CSVReader {
	/**
	 * The reader to read CSV.
	 */
	private final Reader reader;

	/**
	 * The next character has been read.
	 */
	private int nextChar;

	/**
	 * It is true after the last column. The reader may need to read an empty
	 * line after the last column.
	 */
	private boolean lastColumn;

	/**
	 * The next column. null to indicate there is no more column.
	 */
	private String nextColumn;

	/**
	 * Constructor. The reader is read-ahead.
	 * 
	 * @param reader
	 *            the reader to read CSV.
	 * @throws NullPointerException
	 *             the reader is null.
	 */
	public CSVReader(final Reader reader) throws IOException {
		// The null check comes before anything touches the reader, so a null argument fails here
		// rather than on the first read.
		if (reader == null)
			throw new NullPointerException();
		// A reader that is already buffered is kept as it is; any other reader is wrapped in a
		// BufferedReader.
		if (reader instanceof BufferedReader)
			this.reader = reader;
		else
			this.reader = new BufferedReader(reader);
		// This primes the single-character look-ahead. From here on, nextChar always holds the
		// next unconsumed character, or -1 at end of input.
		this.nextChar = reader.read();
		// Starting with lastColumn true and nextColumn null means no row is open yet. The caller
		// must call nextRow before the first nextColumn.
		this.lastColumn = true;
		this.nextColumn = null;
	}

	/**
	 * Check the current row has more column.
	 * 
	 * @return true if there are more columns in the current row and
	 *         <code>nextColumn</code> will not throw
	 *         <code>NoSuchElementException</code>. Otherwise (the current row
	 *         is the last column) returns false.
	 */
	public boolean hasNextColumn() {
		return this.nextColumn != null;
	}

	/**
	 * Read the next column.
	 * 
	 * @return the next column of the current row.
	 * @throws NoSuchElementException
	 *             there is no more column in the current row.
	 * @see #hasNextColumn
	 */
	public String nextColumn() throws IOException {
		if (this.nextColumn == null)
			throw new NoSuchElementException("No more column");
		final String current = this.nextColumn;
		// The value is fetched one column ahead. When the column just returned ended its row,
		// nothing more is read, and hasNextColumn reports false until nextRow is called.
		this.nextColumn = this.lastColumn ? null : this.readColumn();
		return current;
	}

	/**
	 * Check there is the next row.
	 * 
	 * @return true if there is more row and <code>nextRow</code> can read
	 *         column. False if the end of file has been reached and
	 *         <code>nextRow</code> will throw <code>NoSuchElementException</code>
	 *         .
	 */
	public boolean hasNextRow() {
		return !this.atEnd();
	}

	/**
	 * Read next row.
	 * 
	 * @throws NoSuchElementException
	 *             There is no more row.
	 * @throws IOException
	 *             There is some column of the current row remains.
	 * @see #hasNextRow
	 */
	public void nextRow() throws IOException {
		if (this.atEnd())
			throw new NoSuchElementException("No more row");
		// A row must be drained with nextColumn before the next row can be started. Otherwise the
		// unread look-ahead column would be lost.
		if (this.nextColumn != null)
			throw new IOException("more columns remain");
		this.lastColumn = false;
		// readColumn can return null here only when the input ends right after the check above,
		// which leaves the new row with no columns.
		this.nextColumn = this.readColumn();
	}

	/**
	 * Close the reader.
	 * 
	 * @throws IOException
	 *             IO error
	 */
	public void close() throws IOException {
		this.reader.close();
	}

	/**
	 * Ensure the stream resource will be collected as garbage.
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			this.close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Read the next character. Throw IOException is the underline reader
	 * throws. -1 if the end of file is reached.
	 * 
	 * @throws IOException
	 *             IO error of the reader
	 * @return the next character.
	 */
	private int nextChar() throws IOException {
		final int current = this.nextChar;
		// Once -1 has been seen, the reader is not read again, so end of input stays sticky for
		// every later call.
		if (current >= 0)
			this.nextChar = this.reader.read();
		return current;
	}

	/**
	 * Is this reader at end? It checks if the next character is the end of the
	 * underline reader.
	 * 
	 * @return true if the end of file is reached, otherwise return false.
	 */
	private boolean atEnd() {
		return this.nextChar == -1;
	}

	/**
	 * Peek the next character.
	 * 
	 * @return the next character without consume it.
	 */
	private int peekChar() {
		return this.nextChar;
	}

	/**
	 * Read the next column from the reader. Doesn't throw any exception except
	 * IO error.
	 * 
	 * @return the next column or null if the end of file is reached.
	 * @throws IOException
	 *             IO error
	 */
	private String readColumn() throws IOException {
		int c = this.nextChar();
		switch (c) {
		// At end of input there is no column at all, not even an empty one. For example, "a,"
		// ending the file yields only "a".
		case -1:
			return null;
		case ',':
			return new String();
		// A bare line break is an empty final column, so an empty line reads as a row with one
		// empty column.
		case '\n':
			this.lastColumn = true;
			return new String();
		case '\r':
			// CRLF counts as one line break. A lone CR also ends the row.
			if (this.peekChar() == '\n')
				this.nextChar();
			this.lastColumn = true;
			return new String();
		// Inside quotes, commas and line breaks are kept as text. For example, "a""b",c gives the
		// column a"b and then c.
		case '\"': {
			final StringWriter writer = new StringWriter();
			while ((c = this.nextChar()) != -1)
				switch (c) {
				case '\"':
					switch (this.peekChar()) {
					case -1:
						return writer.toString();
					// A doubled quote inside a quoted field is one literal quote, and the field
					// continues.
					case '\"':
						this.nextChar();
						writer.write('\"');
						continue;
					case '\n':
						this.nextChar();
						this.lastColumn = true;
						return writer.toString();
					case '\r':
						this.nextChar();
						if (this.peekChar() == '\n')
							this.nextChar();
						this.lastColumn = true;
						return writer.toString();
					case ',':
						this.nextChar();
						return writer.toString();
					// After a closing quote, only a comma, a line break or end of input may
					// follow. Anything else is rejected with the character's code in the message.
					default: {
						throw new IOException(
								"invalid CSV format: " + this.peekChar());
					}
					}
				default:
					writer.write(c);
				}
			return writer.toString();
		}
		// Unquoted fields are taken as written. A quote inside them is plain text, and no
		// whitespace is trimmed.
		default: {
			final StringWriter writer = new StringWriter();
			writer.write(c);
			while ((c = this.nextChar()) != -1)
				switch (c) {
				case ',':
					return writer.toString();
				case '\n':
					this.lastColumn = true;
					return writer.toString();
				case '\r':
					if (this.peekChar() == '\n')
						this.nextChar();
					this.lastColumn = true;
					return writer.toString();
				default:
					writer.write(c);
				}
			return writer.toString();
		}
		}
	}
}
