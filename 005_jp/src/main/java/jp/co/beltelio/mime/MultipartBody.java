/*
 * Splits a multipart body into parts separated by lines of "--" plus the boundary, and returns
 * each part as a MessageInputStream. delimiter holds the expected bytes, buf keeps those matched
 * so far, next counts them, start points at the next one to replay as data, and nextChar is a
 * one-byte lookahead. getNextBodyPart and BodyPartInputStream share all of these, so only the
 * latest part can be read, and asking for the next part skips the rest of the current one.
 */
package jp.co.beltelio.mime;

import java.io.IOException;
import java.io.InputStream;

public class MultipartBody {

    private static final char HYPHEN = '-';

    private InputStream in;

    private int[] delimiter;
    
   	private String encoding;

    private int[] buf;

    private int nextChar = -1;
    private int start;
    private int next;

    private boolean first = true;

    public MultipartBody(InputStream in, String boundary, String encoding) {
        this.in = in;
        // For boundary "xyz" the delimiter is CR LF - - x y z, seven bytes.
        this.delimiter = new int[4 + boundary.length()];
        this.delimiter[0] = '\r';
        this.delimiter[1] = '\n';
        this.delimiter[2] = HYPHEN;
        this.delimiter[3] = HYPHEN;
        int len = boundary.length();
        for (int i = 0; i < len; i++) {
            this.delimiter[4 + i] = boundary.charAt(i);
        }
		this.encoding = encoding;
        this.buf = new int[delimiter.length];
    }

    public MessageInputStream getNextBodyPart() throws IOException {
        // skip input until the next delimiter unless it was already matched
        if (this.next < buf.length) {
            for (;;) {
            	// The first delimiter may open the input with no line break before it, so matching
            	// starts at the hyphens.
            	if (first) {
            		this.next = 2;        		
            		this.first = false;
            	} else {
	                if (nextChar < 0) {
	                    nextChar = in.read();
	                }
	                if (nextChar == '\r') {
	                    nextChar = in.read();
	                    this.next = 0;
	                    if (nextChar == '\n') {
	                        this.next = 2;
	                    } else {
		                    // nextChar keeps the byte after the lone CR, so it is examined again.
		                    continue;                    	
	                    }                    
	                } else if (nextChar == '\n') {
	                	this.next = 2;
	                } else if (nextChar < 0) {
	                	break;
	                } else {
	                	nextChar = -1;
	                	continue;
	                }
            	}
	            boolean skip = true;
                for (; this.next < buf.length; this.next++) {
					nextChar = in.read();
					if (nextChar == delimiter[this.next]) {
						buf[this.next]= nextChar;
						nextChar = -1;
					} else {
						skip = false;
						// The mismatching byte stays in nextChar and is tested again as a possible
						// line start.
						break;
					}
				}
                if (skip) {
                	break;
                }
        	}
        }
        
        // a delimiter followed by "--" closes the multipart body
        int c = in.read();
        boolean closeDelimiter = (c == HYPHEN);
        while (c >= 0 && c != '\n') {
            c = in.read();
        }
        if (closeDelimiter || c < 0) {
            return null;
        } else {
        	this.start = 0;
        	this.next = 0;
            return new MessageInputStream(new BodyPartInputStream(), encoding);
        }
    }

    private class BodyPartInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            if (next >= buf.length) {
                return -1;
            } else if (start < next) {
                return buf[start++];
            }
            if (nextChar < 0) {
                nextChar = in.read();
            }
            if (nextChar == '\r') {
                nextChar = in.read();
                start = 0;
                next = 0;
                if (nextChar == '\n') {
                    buf[next++] = '\r';
                    buf[next++] = nextChar;
                } else {
                    return '\r';
                }
            } else if (nextChar == '\n') {
            	start = 1;
            	next = 1;
                buf[next++] = nextChar;
            } else {
            	int c = nextChar;
                nextChar = -1;
                return c;
            }
            // buffer a possible delimiter; on mismatch the buffered bytes are returned as data
            for (; next < buf.length; next++) {
                nextChar = in.read();
                if (nextChar == delimiter[next]) {
                    buf[next] = nextChar;
                    nextChar = -1;
                } else {
                	// For boundary "ab" and input CR LF - x, this returns CR, later calls replay
                	// LF and -, and then x comes from nextChar.
                	return buf[start++];
                }
            }
            // Reached when the whole delimiter matched, so the CR LF before it is not data and the
            // part ends.
            return -1;
        }
    }

}
