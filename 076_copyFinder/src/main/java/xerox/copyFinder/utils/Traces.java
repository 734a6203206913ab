/*
 * Prints console traces only when the static TRACES level allows. TRACES starts null, so nothing
 * prints until some code sets it. Level 1 methods print when TRACES is high, medium or low in any
 * case, level 2 methods when it is high or medium, and level 3 methods only when it is high.
 * traceln methods end the line, while trace methods do not. recordIntoFile ignores TRACES and
 * always appends to the named file.
 */
package xerox.copyFinder.utils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Traces{
	
	
/**
 * Any value other than high, medium or low, such as "off", silences every trace method.
 */
public static String TRACES;


public static void traceln1(String s){
	// The non-short-circuit | evaluates all three comparisons but gives the same result as ||.
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium") | TRACES.equalsIgnoreCase("low")))
		System.out.println(s);
	}
	
	
public static void traceln1(int i){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium") | TRACES.equalsIgnoreCase("low")))
		System.out.println(i);
	}

	
public static void traceln1(Object x){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium") | TRACES.equalsIgnoreCase("low")))
		System.out.println(x);
	}




/**
 * With TRACES set to "Medium", traceln1 and traceln2 print, but traceln3 does not.
 */
public static void traceln2(String s){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium")))
		System.out.println(s);
	}
	
	
public static void traceln2(int i){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium")))
		System.out.println(i);
	}

	
public static void traceln2(Object x){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium")))
		System.out.println(x);
	}



	

public static void traceln3(String s){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high")))
		System.out.println(s);
	}
	
	
public static void traceln3(int i){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high")))
		System.out.println(i);
	}

	
public static void traceln3(Object x){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high")))
		System.out.println(x);
	}
	
	

/**
 * No line break is added, so successive calls build up a single line.
 */
public static void trace1(String s){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium") | TRACES.equalsIgnoreCase("low")))
		System.out.print(s);
	}
	
	
public static void trace1(int i){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium") | TRACES.equalsIgnoreCase("low")))
		System.out.print(i);
	}

	
public static void trace1(Object x){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium") | TRACES.equalsIgnoreCase("low")))
		System.out.print(x);
	}




public static void trace2(String s){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium")))
		System.out.print(s);
	}
	
	
public static void trace2(int i){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium")))
		System.out.print(i);
	}

	
public static void trace2(Object x){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high") | TRACES.equalsIgnoreCase("medium")))
		System.out.print(x);
	}



	

public static void trace3(String s){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high")))
		System.out.print(s);
	}
	
	
public static void trace3(int i){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high")))
		System.out.print(i);
	}

	
public static void trace3(Object x){
	if ((TRACES!=null) && (TRACES.equalsIgnoreCase("high")))
		System.out.print(x);
	}
		



  /**
   * Synchronized on the class, so appends from threads in this JVM do not mix within one record.
   * Each call opens the file in append mode, writes the text plus a newline, flushes and closes
   * it. Failures are dropped silently after trying to close the stream.
   */
  public static synchronized void recordIntoFile(String fileName, String toDebug){
  	OutputStream out = null;
       Writer outWrite;

   	try{
  	 out= new FileOutputStream(fileName,true);
        outWrite = new BufferedWriter(new OutputStreamWriter(out));
        outWrite.write(toDebug+"\n");
         outWrite.flush();
         out.close();
        }
   	catch(IOException ioe) {
         try {
               if (out != null) out.close();
               }
         catch(IOException e) {}

   	}
       }	
	

	}
