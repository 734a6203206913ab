package com.cymelia.docushare.jdbcspydb2;

import java.io.OutputStream;
import java.io.PrintWriter;

public class SpyConsolePrintWriter extends PrintWriter{
    private static String footprint = "$Revision:   1.0.2.0  $";

    /**
     * Delegates straight to PrintWriter with the given autoFlush.
     */
    @SuppressWarnings({ "deprecation", "resource" })
	public SpyConsolePrintWriter(OutputStream out, boolean autoFlush){
	        super(out, autoFlush);
    }
  
    // closing is ignored so the console stream stays open
    public void close() {
    }
}
