package xerox.copyFinder.utils;

import java.util.NoSuchElementException;

/**
 * Splits a text into words (runs of letters and digits), walking a position through the text;
 * every other character separates two words.
 */
public class StringTokenizerPosition {

	private String text;
	private int position;

	public StringTokenizerPosition(String text) {
		this.text = text;
		this.position = 0;
	}

	private int skipDelimiters(int from) {
		while (from < text.length() && !Character.isLetterOrDigit(text.charAt(from))) {
			from++;
		}
		return from;
	}

	public boolean hasMoreElements() {
		// Does not move the position; each call scans the delimiters again.
		return skipDelimiters(position) < text.length();
	}

	public String nextToken() {
		int start = skipDelimiters(position);
		if (start >= text.length()) {
			throw new NoSuchElementException();
		}
		int end = start;
		while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
			end++;
		}
		// Stops at the end of the word; "ab, c1" gives "ab" and then "c1".
		position = end;
		return text.substring(start, end);
	}
}
