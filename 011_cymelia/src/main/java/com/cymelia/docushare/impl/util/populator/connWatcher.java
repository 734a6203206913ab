/*
 * Command-line monitor that samples the server's JDBC connection pool through a DiagJDBC
 * connection and prints a text histogram of connections and sleepers. main parses the options and
 * opens the output stream, then builds the watcher, whose constructor connects to the server, gets
 * the diag service and loads the pool properties. run then loops until the requested minutes have
 * passed, sleeping the sample interval between samples. Peaks, totals and the comment of the
 * longest-held connection persist across samples and feed the histogram markers and the summary
 * lines. main closes any output stream other than stdout in its finally block before exiting.
 */
package com.cymelia.docushare.impl.util.populator;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.db.jdbc.DiagJDBC;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;
import com.cymelia.docushare.db.jdbc.PoolObject;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class connWatcher {

	DSServer server = null;
	DiagJDBC diag = null;
	/**
	 * Loaded by the constructor. Its pool size sets the width of the histogram row and is read
	 * again on every displayed sample.
	 */
	JDBCPropertyBean propertyBean = new JDBCPropertyBean();

	PrintStream pstream = null;

	/**
	 * Any failure during setup exits the process with -1, so run only ever starts with server,
	 * diag and propertyBean set up.
	 */
	public connWatcher() {
		try  {
		    DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
		    String connectString = DSConnect.lookup("DSServer", ServiceLocator.OPS);
		    server = factorySPI.createServer(connectString);
		    System.out.println("Connected to " + server.getHost());

		    diag = (DiagJDBC) DSConnect.connect("Database_JDBC", ServiceLocator.DSSERVICE);
		    System.out.println("Successfully made Diag connection");
		    String filename = DSUtil.getConfigLocation("JDBCPropertyBean.properties");

		    propertyBean.load(filename);
		} catch (Exception e) {
		    System.out.println("Caught this DSException trying to set up the server and diag connection: " + e.getClass().getName() + " with this message: " + e.getMessage());
		    e.printStackTrace();
		    System.exit(-1);
		    
		}
	}

	private void run(PrintStream outfile, int runTime, int fadenomen, 
						int displayFrequency, FileOutputStream outs, FileInputStream inputfile, 
						boolean doHist) {
	    pstream = outfile;
	    // A null input file selects live sampling from diag. poolStats and otherObj are filled
	    // only in that mode.
	    boolean realtime = (inputfile == null);
	    
	    pstream.println("Beginning connWatcher " + new java.util.Date().toString());
	    pstream.println("Run for " + runTime + " minutes");
	    if (doHist) {
		if (realtime)
		    pstream.println("Sample interval (ms): " + fadenomen);
		if (fadenomen > 1) {
		    pstream.println("Display every " + displayFrequency + " samples");
		}

		pstream.println("");
		pstream.println("Histogram key:");
		pstream.println("C  =Active connection");
		pstream.println("S  =Active sleeper");
		pstream.println("!  =Highest connection/sleeper used");
		pstream.println("*  =Both active connection/sleeper and highest used");
		pstream.println("+  =Average number of connections");
		pstream.println("#  =Both average and highest");
		pstream.println("");
	    } else {
		pstream.println("Suppressing console output");
	    }

	    String comment = "?";

	    int connCount = propertyBean.getPoolSize();
	    char [] printArray = new char[connCount];
	    char [] printArraySleep = null;

	    // These peaks and totals build up over the whole run and are never reset. A shortestTime
	    // of -1 means no allocated connection has been seen yet.
	    int highestOp = 0, highestInUse = 0, highestSleep = 0;
	    long longestTime = 0, numInUse = 0, totalSleep = 0;
	    long shortestTime = -1;
	    int tickCount = 0;
	    float avgUsed = 0;
	    float avgSleep = 0;
	    
	    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	    try {
		// runTime is in minutes and is converted to milliseconds with int arithmetic. For example,
		// 60 gives 3,600,000 ms after the start.
		long endTimeMills = System.currentTimeMillis() + (runTime * 1000 * 60);

		boolean stayInLoop = true;
		while (stayInLoop) {
		    PoolO[] otherObj = null;
		    int[] poolStats = null;
		    long currentTime = System.currentTimeMillis();
		    if (realtime) {
			// Real time - get the pool data from the dsdiag.
			PoolObject[] poolObj = diag.getPoolObjects();
			// Index 0 is the number in use, 1 is the pool size and 2 is the number sleeping, as
			// read just below.
			poolStats = diag.getPoolSizes();

			otherObj = new PoolO[poolObj.length];
			for (int i=0; i< poolObj.length; i++) {
			    otherObj[i] = new PoolO(poolObj[i].isAllocated, poolObj[i].holder,
						    poolObj[i].startTime, poolObj[i].comment);
			}
		    }

		    if (doHist) {
			// Loading up the pool statistics for this loop period.
			int numberInUse = poolStats[0];
			int poolSize = poolStats[1];
			int numberSleeping = poolStats[2];
			tickCount++;
			
			numInUse += numberInUse;
			totalSleep += numberSleeping;
			if (numberInUse > highestInUse)
			    highestInUse = numberInUse;

			if (numberSleeping > highestSleep)
			    highestSleep = numberSleeping;

			if (poolSize > highestOp)
			    highestOp = poolSize;

			// Counts the allocated connections per comment for this sample only; a new map is made
			// on every pass.
			Map map = new HashMap();
			// Count active ops and track elapsed times of allocated connections.
			long tot = 0;
			for (int connCnt=0; connCnt < otherObj.length; connCnt++) {
			    if (otherObj[connCnt].isAllocated) {
				long timeElapsed = currentTime - otherObj[connCnt].startTime;
				// Clamps negative ages, where a start time is later than the local clock, to 0 so
				// they cannot skew min or average.
				if (timeElapsed < 0)
				    timeElapsed = 0;

				if (map.containsKey(otherObj[connCnt].comment))
				    map.put(otherObj[connCnt].comment, new Integer(((Integer)map.get(otherObj[connCnt].comment)).intValue()+1));
				else
				    map.put(otherObj[connCnt].comment, new Integer(1));
				
				tot += timeElapsed;
				// Shortest and longest ages are tracked over the whole run. comment keeps the
				// comment of the longest-held connection seen so far.
				if (shortestTime < 0 || timeElapsed < shortestTime)
				    shortestTime = timeElapsed;

				if (timeElapsed > longestTime) {
				    longestTime = timeElapsed;
				    comment = otherObj[connCnt].comment;
				}
			    }
			}

			// Displays on ticks 1, 1+m, 1+2m and so on. With m=3 the rows print at ticks 1, 4 and
			// 7, while statistics still build up on every tick.
			if (0 == ((tickCount - 1) % displayFrequency)) {
			    // Reallocates the row whenever the configured pool size differs from the current
			    // width.
			    if (connCount != propertyBean.getPoolSize()) {
				connCount = propertyBean.getPoolSize();
				printArray = new char[connCount];
			    }
			    
			    int cnt=0;
			    for (cnt = 0; cnt < connCount; cnt++) {
				printArray[cnt] = '.';
			    }
			
			    // Mark the connections in use.
			    for (cnt=0; cnt < numberInUse; cnt++) {
				printArray[cnt] = 'C';
			    }

			    // If the current count equals the peak, the last C becomes '*'. Otherwise '!'
			    // marks the peak position: with 2 in use and a peak of 5 the row reads "CC..!".
			    if (numberInUse == highestInUse) {
				if (numberInUse > 0)
				    printArray[numberInUse-1] = '*';
			    } else
				printArray[highestInUse-1] = '!';

			    StringBuffer s = sdf.format(new java.util.Date(currentTime), new StringBuffer(), new FieldPosition(9));
			    s.append(" | ");
			    s.append(printArray);
			    
			    pstream.println(s.toString());
			
			    // Sleeper row, averages and op list print only when a connection is in use. This
			    // also keeps the division by numberInUse below away from zero.
			    if (numberInUse>0) {
				avgUsed = ((new Float(numInUse)).floatValue() / (new Float(tickCount)).floatValue());
				// Rounds the average to the nearest count and turns it into an index. For example,
				// an average of 2.6 gives int(3.1)=3, which is index 2.
				cnt = ((new Float(avgUsed + 0.5f)).intValue()) - 1;
				if (cnt>=0) {
				    if (printArray[cnt] == 'C')
					printArray[cnt] = '+';
				    else if (printArray[cnt] == '*')
					printArray[cnt] = '#';
				}

				// The sleeper row's width is the peak number of sleepers seen so far, so it grows
				// as new peaks appear.
				printArraySleep = new char[highestSleep];
				for (int j=0;j<printArraySleep.length;j++) {
				    printArraySleep[j] = '.';
				}
			    
				for (cnt=0; cnt < numberSleeping; cnt++) {
				    printArraySleep[cnt] = 'S';
				}
			    
				if (numberSleeping == highestSleep) {
				    if (numberSleeping > 0) 
				    	printArraySleep[numberSleeping-1] = '*';
				} else
				    printArraySleep[highestSleep-1] = '!';
			    
				// totalSleep and tickCount are both integral, so the quotient is truncated before
				// the +0.5 rounding. For example, 7/2 gives 3, then 3.5, then 3, which is index 2.
				avgSleep = totalSleep / tickCount;
				cnt = ((new Float(avgSleep + 0.5f)).intValue()) - 1;
				if (cnt>=0) {
				    if (printArraySleep[cnt] == 'S')
					printArraySleep[cnt] = '+';
				    else if (printArraySleep[cnt] == '*')
					printArraySleep[cnt] = '#';
				}
    			    
			    
				s = new StringBuffer("  (sleepers)         | ");
				s.append(printArraySleep);
				pstream.println(s.toString());

				pstream.println("  Avg #conn: " + avgUsed);

				// min and max are run-wide values. The middle figure is this sample's summed
				// allocated ages divided by the pool-reported in-use count.
				pstream.println("  Tick elapsed times (min/avg/max(op)): " + shortestTime + "/" + (tot/numberInUse) + "/" + longestTime + " (" + comment + "))");

				pstream.println("  Active ops:");
				Iterator iter = map.keySet().iterator();
				while (iter.hasNext()) {
				    String op = (String)iter.next();
				    pstream.println("    " + op + ": " + map.get(op).toString());
				}

				pstream.println("");

			    } // if numberInUse > 0
			} // end of display check
			
		    } // end of if doHist
		    
		    // Compares the time taken at the start of this sample, so the last sample may begin
		    // just before the deadline. No sleep follows the final sample.
		    stayInLoop = (currentTime < endTimeMills);
		    if (stayInLoop && realtime) {
			Thread.currentThread().sleep(fadenomen);
		    }

		} // While master loop
		
	    } catch (Exception e) {
		// Any exception ends sampling, but run returns normally, so main still prints "Done." and
		// closes its streams.
		System.out.println("Caught this Exception: " + e.getClass().getName() + " with this message: " + e.getMessage());
		e.printStackTrace();
	    }
	}

	/**
	 * Always exits with -1, whether the user asked for help or gave bad options.
	 */
	private static void usage() {
	    System.out.println("Usage: connWatcher [ [-l <logfile>] [-s <num>] [-m <num>] [-c]");
	    System.out.println("       -h (this message)");
	    System.out.println("       -l logfile (default is stdout).");
	    System.out.println("       -r run time in minutes, default 60");
	    System.out.println("       -s <sample rate in ms>, default 500");
	    System.out.println("       -m <number>, display multiplier, every this many samples, default 1");
	    System.exit(-1);
	}
		
	public static void main(String [] args) {
		int fadenomen = 500;
		int runningTime = 60;
		int displayFrequency = 1;
		
		boolean doHist = true;
		String outfile = null;
		String histfile = null;

		// Each recognised option needs a following value that does not start with '-'. Anything
		// else prints usage and exits. Arguments without a leading dash are skipped.
		for (int xx=0; xx < args.length; xx++) {
	    	if (args[xx].startsWith("-")) {
	    		if (args[xx].equalsIgnoreCase("-h"))
	    			usage();
	    		else if ((xx+1<args.length) && !args[xx+1].startsWith("-")) {
	    			if (args[xx].equalsIgnoreCase("-l"))
	    				outfile = args[++xx];
	    			else if (args[xx].equalsIgnoreCase("-r"))
	    				runningTime = (new Integer(args[++xx])).intValue();				
	    			else if (args[xx].equalsIgnoreCase("-s")) 
	    				fadenomen = (new Integer(args[++xx])).intValue();
	    			else if (args[xx].equalsIgnoreCase("-m"))
	    				displayFrequency = (new Integer(args[++xx])).intValue();
	    			else {
	    				System.out.println("Unrecognized command option: " + args[xx]);
	    				usage();
	    			}		
	    		} // if next arg doesn't start with a dash.
	    		else {
	    			System.out.println("Unrecognized command option: " + args[xx] + " (empty)");
	    			usage();
	    		}
	    	} // if first char is a dash
		}

		// Sample intervals under 50 ms are rejected through usage, which exits.
		if (fadenomen < 50) {
			System.out.println("Error: sample rate is < 50, too small: " + fadenomen);
			usage();
		}
		
		// The multiplier is used as a modulus in run, so zero is replaced with 1.
		if (displayFrequency == 0) {
			System.out.println("Changing display multiplier from 0 to 1");
			displayFrequency = 1;
		}

		if ((runningTime != 0) && (histfile != null)) {
			System.out.println("Error: can't use input file and also set runtime");
			usage();
		}

		FileOutputStream outs = null;
		FileInputStream fileInput = null;
		PrintStream pstream = null;
		
		try {
			// Without -l, output goes to stdout. If the file cannot be opened, output also goes to stdout.
			if (outfile == null) {
				pstream = System.out;
			} else {
				try { 
					// append=false truncates an existing log file. autoflush makes each println
					// reach the file immediately.
					boolean append = false;
					boolean autoflush = true;
					FileOutputStream outStream = new FileOutputStream(outfile,append);
					System.out.println("Sending message output to " + outfile);
					pstream = new
						PrintStream(outStream,autoflush);
				} catch (Exception e) {
					System.out.println("Can't setup output file " + outfile 
										+ " because of this exception: " + e.getMessage());
					pstream = System.out;
				}
			} // not null outfile condition
			
			// The constructor may exit the process itself if the server, diag or property setup
			// fails.
			connWatcher s = new connWatcher();

			s.run(pstream, runningTime, fadenomen, displayFrequency, outs, fileInput, doHist);
			System.out.println("Done.");
		} finally {
			// Skips System.out so the console stream is never closed. Exceptions on close are
			// ignored so the remaining cleanup still runs.
			if (pstream != null && pstream != System.out) { 
				try {
					pstream.flush();
					pstream.close();
				} catch (Exception e) {
				   // ignore
				}
			}
			
			if (outs != null) {
				try {
					outs.flush();
					outs.close();
				} catch (Exception e) {
				   // ignore
				} 
			}

			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (Exception e) {
				   // ignore
				} 
			}
		}
		// Exits explicitly with 0 once cleanup is done.
		System.exit(0);
    } // main
    
}
