package jp.co.beltelio.docushare.webdav.amber.formdata;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart body (RFC 2046, RFC 2388), read at once from the stream. Its entries, in the order
 * they came, map a key to:
 * <ul>
 * <li>a List of the values of a plain parameter (a named part without a file name);</li>
 * <li>a FormEntry of type 1 for a parameter that carries a Content-Description (the values of a
 * repeated name are added to it);</li>
 * <li>a FormEntry of type 2 for a file (a part with a file name, or without a name), whose
 * content is written to the file the FileFactory gives;</li>
 * <li>a FormEntry of type 3 for a part that is itself multipart (mixed, alternative...), with its
 * own Form.</li>
 * </ul>
 * The key is the part's name, else its file name, made unique with "#n" when taken.
 */
public class Form
{
	private final String type;
	private final String encoding;
	private final FileFactory factory;
	private final Map formEntries = new LinkedHashMap();
	private final ArrayList renditionOrder = new ArrayList();
	private final ArrayList fileOrder = new ArrayList();
	private int partCount = 0;

	/**
	 * Reads a multipart body with that boundary; the values of the parameters are decoded with
	 * the encoding (ISO-8859-1 when null).
	 */
	public Form(InputStream in, String boundary, String encoding, FileFactory factory) throws IOException
	{
		// Buffered because the parser reads byte by byte. Nested forms read from the part stream
		// directly and are not wrapped again.
		this("form-data", new BufferedInputStream(in), boundary, encoding, factory);
	}

	private Form(String type, InputStream in, String boundary, String encoding, FileFactory factory) throws IOException
	{
		// A nested multipart part whose Content-Type has no boundary parameter also fails here.
		if (boundary == null || boundary.length() == 0)
		{
			throw new IOException("multipart body without boundary");
		}
		this.type = type;
		this.encoding = (encoding == null) ? "ISO-8859-1" : encoding;
		this.factory = factory;
		parse(in, boundary);
	}

	/** The multipart subtype: form-data for the body itself, mixed, alternative... for parts. */
	public String getType()
	{
		return type;
	}

	/** key -> List of values, or key -> FormEntry (see the class comment). */
	public Map getFormEntries()
	{
		return formEntries;
	}

	/**
	 * The values of the parameter of that key (a file gives its file name), or null.
	 */
	public String[] getParameterValues(String key)
	{
		Object o = formEntries.get(key);
		if (o instanceof List)
		{
			List list = (List) o;
			return (String[]) list.toArray(new String[list.size()]);
		}
		if (o instanceof FormEntry)
		{
			FormEntry entry = (FormEntry) o;
			if (entry.getType() == FormEntry.TYPE_PARAMETER)
			{
				return entry.getValues();
			}
			if (entry.getType() == FormEntry.TYPE_FILE)
			{
				return new String[] { entry.getFileName() };
			}
		}
		return null;
	}

	/** The keys of the file and nested form entries, in the order they came. */
	public ArrayList getRenditionOrder()
	{
		return renditionOrder;
	}

	/** The keys of the file entries, in the order they came. */
	public ArrayList getFileOrder()
	{
		return fileOrder;
	}

	private void parse(InputStream in, String boundary) throws IOException
	{
		// The first boundary may open the body, so it has no leading CRLF. Later delimiters
		// include the CRLF, which belongs to the delimiter, not the part. For boundary AB these
		// are "--AB" and then "\r\n--AB".
		byte[] dashBoundary = ("--" + boundary).getBytes("ISO-8859-1");
		// the preamble before the first boundary is skipped
		DelimitedInputStream preamble = new DelimitedInputStream(in, dashBoundary);
		drain(preamble);
		// No boundary at all gives an empty form, not an error.
		if (!preamble.found)
		{
			return;
		}
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		while (true)
		{
			// the rest of the boundary line: "--" closes the body
			String rest = readLine(in);
			// After the boundary, an empty rest starts the next part and "--" closes the body. End
			// of stream also ends without an error.
			if (rest == null || rest.startsWith("--"))
			{
				return;
			}
			Map headers = readHeaders(in);
			DelimitedInputStream body = new DelimitedInputStream(in, delimiter);
			readPart(headers, body);
			// Reads up to the delimiter even if readPart stopped early, such as after a nested
			// closing boundary, so the next boundary line is read from the right place.
			drain(body);
			if (!body.found)
			{
				throw new IOException("multipart body ends inside a part");
			}
		}
	}

	private void readPart(Map headers, InputStream body) throws IOException
	{
		// Counted before use, so unnamed parts get keys part1, part2...
		partCount++;
		String disposition = (String) headers.get("content-disposition");
		String name = parameter(disposition, "name");
		String fileName = parameter(disposition, "filename");
		String contentType = (String) headers.get("content-type");
		String description = (String) headers.get("content-description");

		if (contentType != null && contentType.toLowerCase().startsWith("multipart/"))
		{
			String subType = contentType.substring("multipart/".length());
			int semicolon = subType.indexOf(';');
			if (semicolon >= 0)
			{
				subType = subType.substring(0, semicolon);
			}
			FormEntry entry = new FormEntry(uniqueKey(name != null ? name : fileName), FormEntry.TYPE_FORM,
			                                name, fileName, contentType, description);
			// The nested form reads only up to this part's delimiter, never past it.
			entry.setForm(new Form(subType.trim(), body, parameter(contentType, "boundary"), encoding, factory));
			formEntries.put(entry.getEntryKey(), entry);
			renditionOrder.add(entry.getEntryKey());
		}
		else if (fileName != null || name == null)
		{
			FormEntry entry = new FormEntry(uniqueKey(name != null ? name : fileName), FormEntry.TYPE_FILE,
			                                name, fileName, contentType, description);
			// If the copy fails, the stream is still closed, but the entry is not added and the
			// file keeps what was written.
			File file = factory.newFile(entry);
			OutputStream out = new FileOutputStream(file);
			try
			{
				copy(body, out);
			}
			finally
			{
				out.close();
			}
			entry.setFile(file);
			formEntries.put(entry.getEntryKey(), entry);
			renditionOrder.add(entry.getEntryKey());
			fileOrder.add(entry.getEntryKey());
		}
		else
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(body, buf);
			String value = new String(buf.toByteArray(), encoding);
			// Looked up by the plain name, not the unique key, so repeated values join the first
			// entry. If name already keys a file, a new entry is made under name#2.
			Object old = formEntries.get(name);
			if (old instanceof List)
			{
				((List) old).add(value);
			}
			else if (old instanceof FormEntry && ((FormEntry) old).getType() == FormEntry.TYPE_PARAMETER)
			{
				((FormEntry) old).addValue(value);
			}
			else if (description != null)
			{
				FormEntry entry = new FormEntry(uniqueKey(name), FormEntry.TYPE_PARAMETER, name, null, contentType,
				                                description);
				entry.addValue(value);
				formEntries.put(entry.getEntryKey(), entry);
			}
			else
			{
				List values = new ArrayList();
				values.add(value);
				formEntries.put(uniqueKey(name), values);
			}
		}
	}

	/**
	 * Example: with "a" taken, "a#2" is returned, then "a#3"; a null or empty key becomes "part" +
	 * partCount.
	 */
	private String uniqueKey(String key)
	{
		if (key == null || key.length() == 0)
		{
			key = "part" + partCount;
		}
		String unique = key;
		for (int n = 2; formEntries.containsKey(unique); n++)
		{
			unique = key + "#" + n;
		}
		return unique;
	}

	/** Part headers up to the empty line, by lower-case name. */
	private Map readHeaders(InputStream in) throws IOException
	{
		Map headers = new LinkedHashMap();
		while (true)
		{
			String line = readLine(in);
			if (line == null || line.length() == 0)
			{
				return headers;
			}
			int colon = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped. A repeated header replaces
			// the earlier one.
			if (colon > 0)
			{
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
	}

	/** A line up to CRLF (or LF), decoded with the encoding; null at the end of the stream. */
	private String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		// A lone LF also ends a line; a CR is dropped only right before the LF.
		while ((c = in.read()) != -1 && c != '\n')
		{
			buf.write(c);
		}
		// A last line without a newline is still returned; null comes only when nothing was read.
		if (c == -1 && buf.size() == 0)
		{
			return null;
		}
		byte[] bytes = buf.toByteArray();
		int length = bytes.length;
		if (length > 0 && bytes[length - 1] == '\r')
		{
			length--;
		}
		return new String(bytes, 0, length, encoding);
	}

	/** A parameter of a header value, e.g. name in: form-data; name="field". */
	private static String parameter(String header, String param)
	{
		if (header == null)
		{
			return null;
		}
		String[] items = header.split(";");
		// Index 0 is the disposition or media type itself; parameter names match in any case.
		for (int i = 1; i < items.length; i++)
		{
			String item = items[i].trim();
			int eq = item.indexOf('=');
			if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(param))
			{
				String value = item.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				{
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, n);
		}
	}

	private static void drain(InputStream in) throws IOException
	{
		byte[] buffer = new byte[8192];
		while (in.read(buffer) != -1)
		{
			// skipped
		}
	}

	/**
	 * The bytes of a stream up to a delimiter, which is read but not given; found tells whether
	 * the delimiter came before the end of the stream.
	 */
	private static class DelimitedInputStream extends InputStream
	{
		private final InputStream in;
		private final byte[] delimiter;
		private final byte[] pending;
		private int pendingStart = 0;
		private int pendingEnd = 0;
		private int matched = 0;
		private boolean done = false;
		boolean found = false;

		DelimitedInputStream(InputStream in, byte[] delimiter)
		{
			this.in = in;
			this.delimiter = delimiter;
			// Room for the matched bytes plus the byte that broke the match.
			this.pending = new byte[delimiter.length + 1];
		}

		public int read() throws IOException
		{
			while (true)
			{
				if (pendingStart < pendingEnd)
				{
					return pending[pendingStart++] & 0xff;
				}
				if (done)
				{
					return -1;
				}
				int c = in.read();
				if (c == -1)
				{
					// End of stream in the middle of a match: the partly matched delimiter is
					// given back as content.
					done = true;
					// the bytes matched so far were content after all
					System.arraycopy(delimiter, 0, pending, 0, matched);
					pendingStart = 0;
					pendingEnd = matched;
					matched = 0;
					continue;
				}
				// The matched bytes always equal delimiter[0..matched), so they are rebuilt from
				// the delimiter instead of being stored.
				if (c == (delimiter[matched] & 0xff))
				{
					matched++;
					if (matched == delimiter.length)
					{
						// The delimiter is consumed, not returned; every later read gives -1.
						done = true;
						found = true;
						matched = 0;
					}
					continue;
				}
				if (matched == 0)
				{
					return c;
				}
				// the bytes matched so far and c: keep the longest tail that still begins the
				// delimiter, give the bytes before it
				System.arraycopy(delimiter, 0, pending, 0, matched);
				pending[matched] = (byte) c;
				int seen = matched + 1;
				// For delimiter "\r\n--AB" with "\r\n" matched and c = '\r': seen is "\r\n\r" and
				// keep is 1. "\r\n" is given, and matching resumes with "\r".
				int keep = longestPrefix(pending, seen);
				pendingStart = 0;
				pendingEnd = seen - keep;
				matched = keep;
			}
		}

		public int read(byte[] b, int off, int len) throws IOException
		{
			if (len == 0)
			{
				return 0;
			}
			int n = 0;
			while (n < len)
			{
				int c = read();
				if (c == -1)
				{
					break;
				}
				b[off + n++] = (byte) c;
				// Returns a short count instead of blocking when no input is waiting. This only
				// happens while no partly matched bytes are held back.
				if (pendingStart >= pendingEnd && matched == 0 && in.available() == 0)
				{
					break;
				}
			}
			return (n == 0) ? -1 : n;
		}

		/** Length of the longest suffix of seen[0..length) that is a prefix of the delimiter. */
		private int longestPrefix(byte[] seen, int length)
		{
			// A full-length match is impossible because seen ends with the mismatching byte. The
			// bound also keeps matched below delimiter.length, so delimiter[matched] stays in
			// range.
			for (int len = Math.min(length, delimiter.length - 1); len > 0; len--)
			{
				boolean match = true;
				for (int i = 0; i < len; i++)
				{
					if (seen[length - len + i] != delimiter[i])
					{
						match = false;
						break;
					}
				}
				if (match)
				{
					return len;
				}
			}
			return 0;
		}
	}
}
