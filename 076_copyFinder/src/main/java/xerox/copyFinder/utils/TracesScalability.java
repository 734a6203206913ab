package xerox.copyFinder.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;

////////////////////////////////////////////////////////////////////
//																
//	tracesScalability :  Make a scalability test log...  
//
////////////////////////////////////////////////////////////////////

public class TracesScalability {

	private static String TESTSCALABILITY_OUTPUT_FILE = null;
	private static PrintWriter outWrite;
	private static OutputStream out = null;
	private static boolean printMode = false;

	static	Class	traceClass;


	/**
	 * Construction turns printing on, so an instance must be created (or setPrintMode(true)
	 * called) before init, or init opens no file and every write is skipped.
	 */
	public TracesScalability( ) {
		setPrintMode(true);
	}


	/** It configures the output.
		@param outputFile is the test scalability output file name.
	*/
	public static void init( String outputFile ){
		TESTSCALABILITY_OUTPUT_FILE = outputFile;

		// With printing off, no writer is opened, so outWrite stays null until init is called
		// again with printing on.
		if(printMode) {
			try {
				outWrite = new PrintWriter( new BufferedWriter( new FileWriter(TESTSCALABILITY_OUTPUT_FILE) ) );
			} catch(Exception e) { System.out.println(e); }
		}
	}


	public static void addToFile(String message)
	{
		if(printMode) {
			try
			{
				// The Class object is looked up once and cached, so every thread that writes locks
				// on the same monitor.
				Class	lockClass = traceClass;
                if	(lockClass == null) {
					try {
						lockClass = Class.forName("xerox.copyFinder.utils.TracesScalability");
					} catch	(ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					traceClass = lockClass;
				}

				//
				// the synchronized clause is here to ensure that only one
				// thread can write into the file at a time
				//
				synchronized ( lockClass ) {

					// writing into the file
					outWrite.println( message );
					outWrite.flush();
				}

			}
			catch(Exception e)
			{
				// If init was never called, or failed to open the file, outWrite is null and the
				// write fails here; the message is printed, not thrown.
				System.out.println("Be sure you first call the TracesScalability.init() method "
					+" Exception="+e);
			}
		}
	}


	public static void close(){
		try {
			// Closing before a successful init fails on the null writer; the exception is only
			// printed.
			outWrite.close();
		} catch(Exception e) { System.out.println(e); }
	}


	public static void setPrintMode(boolean mode){
		printMode = mode;
	}
}
