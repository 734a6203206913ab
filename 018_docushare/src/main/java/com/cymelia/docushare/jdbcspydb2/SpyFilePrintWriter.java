/*
 * Writes log output to files; close is passed through to PrintWriter.close, which also closes the
 * underlying file stream.
 */
package com.cymelia.docushare.jdbcspydb2;

import java.io.OutputStream;
import java.io.PrintWriter;

public class SpyFilePrintWriter extends PrintWriter{
    private static String footprint = "$Revision:   1.0.2.0  $";

    @SuppressWarnings({ "deprecation", "resource" })
    public SpyFilePrintWriter(OutputStream out, boolean autoFlush){
	        super(out, autoFlush);
    }
  
    public void close() {
	super.close();
    }
}
