/*
 * Keeps an input stream given at construction, while compute returns a new empty string without
 * reading that stream.
 */
package xerox.copyFinder.engine.objects;

import java.io.InputStream;

public final class OCRProxy {
	private InputStream inputStream;
	private boolean useBusinessEdition = false; 

	public OCRProxy(InputStream inputStream) {
		this.inputStream = inputStream;	
	}
	
	public String compute() {
		return new String();	
	}
	
}
