/*
 * Multi-threaded load driver. main parses option/value pairs, and runTest starts numOfThreads
 * threads, each running a MyFileVisitor built with the same connection and directory settings and
 * a reference back to this object. didAnother counts one document in the shared atomic docCount
 * and reports whether the limit is still above that count, and done counts one finished thread.
 * runTest polls that finished count once a second and prints the total and the overall rate only
 * when it reaches numOfThreads.
 */
package com.cymelia.elf.kolvir.dbc.util.firehose2;

import java.util.concurrent.atomic.AtomicInteger;

public class Firehose {
	
	/**
	 * Read by runTest's wait loop, which ends only when this reaches numOfThreads.
	 */
	AtomicInteger doneThreadCount = new AtomicInteger(0);
	AtomicInteger docCount = new AtomicInteger(0);
	int maxDocuments = 0;
	/**
	 * Start of the current 10,000-document interval, reset by didAnother after each progress line.
	 */
	long startTime = 0L;
	
	public Firehose(int maxDocs) {
		maxDocuments = maxDocs;
	}
	
	public void runTest(int numOfThreads, String threadName, String dbProvider, String dbServer, int portNum, String instanceName, String dbName, String username, 
						String password, String folderHandle, String sourceDir, String contentStoreDir, int rootID) 
	{
		Thread threads[] = new Thread[numOfThreads];
		for (int i=0; i<numOfThreads; i++)
			threads[i] = new Thread(new MyFileVisitor(this, dbProvider, dbServer, portNum, instanceName, dbName, username, 
					password, folderHandle, sourceDir, contentStoreDir,rootID), threadName+i);
		long t1 = System.currentTimeMillis();
		startTime = t1;
		// start the threads
		for (int i=0; i<numOfThreads; i++)
			threads[i].start();
		// There is no timeout, so this loop keeps sleeping until done has been called numOfThreads
		// times.
		while (doneThreadCount.get()<numOfThreads)
		{
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}
		}
		long t2 = System.currentTimeMillis();
		long duration = t2 - t1;
		System.out.printf("All done. Uploaded %,d documents in %,d ms. %n", docCount.get(), duration);
		// The rate is in documents per second; for example, 5,000 documents in 2,500 ms gives
		// 2000.00 DPS.
		System.out.printf("Overall: %.2f DPS %n", ((double) docCount.get()/(duration/1000d)));
	}
	
	/**
	 * Returns true while the new count is still below maxDocuments, so with maxDocuments 10 the
	 * tenth call returns false. Every 10,000th call prints the rate for that interval and restarts
	 * the interval clock.
	 */
	public boolean didAnother()
	{
		int docs = docCount.incrementAndGet();
		if (docs%10000==0)
		{
			long duration = System.currentTimeMillis() - startTime;
			System.out.printf("Done adding 10,000 docs in: %,d ms. Total uploaded: %,d docs. Rate %.2f DPS. %n", duration, docs, (double) 10000/(duration/1000d));
			startTime = System.currentTimeMillis();
		}
		return (maxDocuments > docs);
	}
	
	public void done()
	{
		doneThreadCount.incrementAndGet();
	}
	
	public static void usage()
	{
		System.out.println("Usage: Firehose ");
		System.out.println("\t-t number of threads");
		System.out.println("\t-tn thread name (optional.  default to Firehose_Thread)");
		System.out.println("\t-m number of docs to create");
		System.out.println("\t-h parentHandle");
		System.out.println("\t-d dbProvider i.e Oracle, SQLServer, Postgres");
		System.out.println("\t-db dbServer name");
		System.out.println("\t-p port number");
		System.out.println("\t-i instanceName (oracle SID or instance Name for SQLServer, not needed if using default instance)");
		System.out.println("\t-n database Name (only for SQLServer and Postgres)");
		System.out.println("\t-u database username ");
		System.out.println("\t-pw database password ");
		System.out.println("\t-s sourceDir ");
		System.out.println("\t-c contentStoreDir ");
		System.out.println("\t-r contentStore rootID (optional. default to 0)");
		System.out.println("Example: Firehose -t 10 -m 100 -h 15 -d SQLServer -db localhost -p 1434 -n Falcon -u sa -pw CHANGE_ME -s F:\\Downloads\\ingestFileFolder\\Folder1\\ingestFiles -c C:\\SVNTree\\trunk\\DocuShare3\\dist\\documents -r 0");
	}
	
	public static void main(String[] args) {
		// Twenty arguments are ten option/value pairs, and fewer prints usage and exits before any
		// parsing.
		if (args.length<20) {
			usage();
			System.exit(0);
		}
		
		String sourceDir = null;
		String contentStoreDir = null;
		int rootID = 0;
		String dbServer = null;
		int port = 0;
		String instanceName = null;
		String dbName = null;
		String username = null;
		String password = null;
		String dbProvider = null;
		String folderHandle = null;
		int numOfThreads = 1;
		int maxDocs = 10;		
		String threadName = "Firehose_Thread";
		
		try {
			for(int i = 0; i < args.length; i++) {
			   // Unrecognized arguments fall through the switch and are skipped. A flag at the end
			   // with no value, or a non-numeric number, throws, and the catch turns that into
			   // usage and exit.
			   switch (args[i])
			   {
				case "-h":
					i++;
					folderHandle = args[i];
					break;
				case "-d":
					i++;
					dbProvider = args[i];
					break;
				case "-db":
					i++;
					dbServer = args[i];
					break;
				case "-p":
					i++;
					port = Integer.parseInt(args[i]);
					break;
				case "-i":
					i++;
					instanceName = args[i];
					break;
				case "-n":
					i++;
					dbName = args[i];
					break;
				case "-u":
					i++;
					username = args[i];
					break;
				case "-pw":
					i++;
					password = args[i];
					break;
				case "-s":
					i++;
					sourceDir = args[i];
					break;
				case "-c":
					i++;
					contentStoreDir = args[i];
					break;
				case "-r":
					i++;
					rootID = Integer.parseInt(args[i]);
					break;
				case "-t":
					i++;
					numOfThreads = Integer.parseInt(args[i]);
					break;
				case "-tn":
					i++;
					threadName = args[i];
					break;
				case "-m":
					i++;
					maxDocs = Integer.parseInt(args[i]);
					break;
			   }
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Firehose.usage();
			System.exit(0);
		}
		System.out.println("Folder-"+folderHandle+", numOfThreads = "+numOfThreads+", maxDocs="+maxDocs);
		System.out.println("source: "+sourceDir);
		System.out.println("contentStore: "+contentStoreDir);
		Firehose p = new Firehose(maxDocs);
		p.runTest(numOfThreads, threadName, dbProvider, dbServer, port, instanceName, dbName, username, password, folderHandle, sourceDir, contentStoreDir, rootID);
	}
}
