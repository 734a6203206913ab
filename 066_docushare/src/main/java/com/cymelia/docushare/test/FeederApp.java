/*
 * Copies every file in a source directory into a watcher directory at a set rate, as a
 * command-line tool. main calls parseArgs, which fills the srcDir, watchDir and _intvl fields. run
 * then hands off to the inner cmdBlk, whose ckSource walks the source listing. For each file,
 * onCopy runs an external cp to a name ending in "_tmp", then onRename moves it to its real name,
 * so the final name appears only once the copy is whole. ckSource sleeps between files to keep one
 * file per interval.
 */
package com.cymelia.docushare.test;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FeederApp {

	String[] cmdArgs = null;
	Map argMap = new HashMap();
	String 	srcDir = ""; 
	String  tmpDir = ""; 
	File tDir = null;
	String  watchDir = "";
	/**
	 * Pause in milliseconds between file deliveries; parseArgs replaces it with 60000 divided by
	 * the -n value.
	 */
	long 	_intvl = 4 * 1000; // default to 4 seconds
	int	_rCnt  = 3;
	boolean debugPrint = true;
	String _p = "++";

	public FeederApp(String[] args) {
		cmdArgs = args;
	}
	public void _prtln(String _p, String s) {
    	System.out.println(_p + s);
    }
	public void _dbgprt(String _p, String s) {
    	System.out.println(_p + s);
	}	
	
	/**
	 * Fills argMap and the directory and interval fields as a side effect; main treats an empty
	 * returned map as a syntax error.
	 */
	private Map parseArgs(String args[]) 
	{
		String _p ="++args++";
		if (args == null) {
			_prtln(_p, "<null> args[]!!!syntax:\n\t runFeeder -src <src_dir> -dst <watcher_dir> -n <# in minute> [ test ] [ debug ]\n  " );
			return argMap;
		}
		// An argument starting with "-" takes the next one as its value, e.g. "-src /a -n 15
		// debug" gives {-src=/a, -n=15, debug=debug}. A trailing "-x" with nothing after it is
		// stored as a singleton.
		for (int i=0; i<args.length; i++) {
			if (args[i].startsWith("-") && (i+1 <args.length)) {
				_dbgprt(_p, "pair parm["+i+"]="+args[i]+",val="+args[i+1]);
				argMap.put(args[i],args[i+1]);
				i++;
			} 
			else {
				_dbgprt(_p, "store singleton parm[" + i + "]=" + args[i]);
				argMap.put(args[i], args[i]);    // singleton keyword
			}

		}
		Set set1 =  argMap.entrySet();
		Iterator it = set1.iterator();
		_dbgprt(_p, "Print args...");
		while (it.hasNext()) {
			Map.Entry<String, String> ent = (Map.Entry) it.next();
			String k = ent.getKey();
			String v = ent.getValue();
			_dbgprt(_p, k + " = " + v);
		}
		// process source directory config setting 
		_dbgprt(_p, "Print config settings..." );
		String v = (String) argMap.get("-src");
		if ( v == null ) 
			_prtln(_p, "-src : not set!!!!");
		else { 
			srcDir = v;
			// The separator is needed because onCopy and onRename build paths by plain string
			// concatenation.
			if (!srcDir.endsWith(File.separator)) {
				srcDir = srcDir + File.separator;
				_dbgprt(_p, "append file separator to source directory " + srcDir);
			}
			File sf = new File(srcDir);
			if (!sf.exists() ) { 
				try { sf.mkdirs(); }
				catch (Exception exps) {
					exps.printStackTrace();
					_prtln(_p, "**WARNING** create non-existing source directory - " + srcDir);   
				}
			}
			_dbgprt(_p, "source directory is " + srcDir);
		}
		// process watcher directory config setting 
		v = (String) argMap.get("-dst");
		if (v==null)
			_prtln(_p,   "-dst : not set!!!!" );
		else {
			watchDir = v;
			if (!watchDir.endsWith(File.separator)) {
				watchDir = watchDir + File.separator;
				_dbgprt(_p, "append file separator to watcher directory " + watchDir);
			}
			File wf = new File(watchDir); 
			if (!wf.exists()) {
				try { wf.mkdirs(); } 
				catch (Exception expw) {
					expw.printStackTrace();
					_prtln(_p, "**WARNING** create non-existing watcher directory - " + watchDir + " caught");
				}
			}
		_dbgprt(_p, "watcher directory is " + watchDir);
		}
		// process the interval time in use
		v = (String) argMap.get("-n");
    	if (v==null) 
    		_prtln(_p,   "-n : not set!!!!" );
    	else
    		_dbgprt(_p, "-n = " + v );
    	// A missing -n makes parseInt throw NumberFormatException, which is caught here, so the
    	// default interval stays.
    	try {
    		// Integer division, e.g. -n 15 gives 4000 ms and -n 7 gives 8571 ms.
    		int il = Integer.parseInt(v);
    		// convert files per minute into an interval in milliseconds
    		_intvl = 60*1000 / il;
    	} catch (NumberFormatException nexp) {
    		_prtln(_p, "***Invalid number specified, -n = " + v );
    	}
    	// check debug option
    	v = (String) argMap.get("debug");
    	if (v!=null) {
    		_prtln(_p, "!!!record debug log!!!");
    		debugPrint = true;
    	}
		return argMap;
	}	

	/**
	 * Holds the copy loop; the shared rc and p fields carry state between onCopy and its caller.
	 */
	private class cmdBlk {
		FeederApp pt;
		Process p;
		boolean rc = false;
		int cmdType = 0; 
		String _p = "+cmd+";
		
		public cmdBlk(FeederApp parent) {
			pt = parent;
		}
		
		/**
		 * Polls for the "_tmp" file and renames it as soon as it exists. It gives up at the ninth
		 * check, after eight sleeps of at most 500 ms each (less if _intvl is shorter). The value
		 * returned is the rc field last set by onCopy.
		 */
		private boolean onRename(String fn1) {
			String _p = "+onRename+";
			String fn = fn1 + "_tmp";
			String nfn = fn1; 
			_prtln(_p, "rename from " + fn + " to ["+nfn+"] in " + watchDir);
			File f1 = new File(watchDir + fn);
			File f2 = new File(watchDir + nfn);
			boolean cont = true;
			for (int j=0; cont ; j++ ) {
				if (f1.exists()) {
					_dbgprt(_p, "file exists, rename it to " + nfn);
					f1.renameTo(f2);
					if ( f2.exists() ) {
						_dbgprt(_p, "......rename is done");
					} else
						_dbgprt(_p, "\n\n....fail on rename???? - "+f2.getName());
					cont = false;
				} else {
					if ( j==8 ) {
						_prtln(_p, "\n\n**** [" + watchDir + fn + "]." + j + " not exisits????? quit now....\n\n");
						cont = false;
					} else {
						// wait for the copied file to show up
						try {
							Thread.sleep( (500>pt._intvl) ? pt._intvl: 500);
						} catch (java.lang.InterruptedException  iexp) {}
					}
				}
			}
			return rc;
		}	// end of onRename()
		
		/**
		 * The command is passed as an array, so paths are handed to cp without shell word
		 * splitting; cmdStr is built only for the log line.
		 */
		private boolean onCopy(File f) throws Exception {			
			String _p = "+onCopy+";
			String cmdStr = "cp -pr " + srcDir + f.getName() + " " + watchDir + f.getName() + "_tmp" ; 
			String[] cmd = { "cp", "-pr", srcDir + f.getName(), watchDir + f.getName() + "_tmp" };
			_dbgprt(_p, ">>copy>>" + cmdStr + " at " + new Date(System.currentTimeMillis()).toString());
			try {
				Runtime rt = Runtime.getRuntime();
				p = rt.exec( cmd, (String[])null );
				rc = true;
				_dbgprt(_p, "...done");
				// Blocks until cp exits, so onRename starts only after the copy process has
				// finished.
				p.waitFor();
				
			} catch (Exception e) {
				e.printStackTrace();
				_prtln(_p, "onCopy: caught " + e.toString());
				rc = false;
			} finally {
				// The process is destroyed and the field cleared after each copy, so the next call
				// starts with p null.
				if (p!=null) {
					p.destroy();
					p = null;
				}
			}
			return rc;
		}

		private File[] ckSource(String sDir) {
			String _p ="+ckSource+";
			
			File f = new File(sDir);
			File[] fs = null; 
			if (f.isDirectory()) {
				fs = f.listFiles();
				try {
					// Each file's deadline is the start time plus one more _intvl. With a 4000 ms
					// interval and a copy that takes 1000 ms, the first nap is 3000 ms.
					_prtln(_p," go list, " + fs.length + " files in " + srcDir);
					long s_time = System.currentTimeMillis();
					long e_time = s_time + _intvl;  // goal end time for the current interval
					long nap;
					for (int i=0, j=0; i < fs.length; i++, j++ ) {
						try { 
							_prtln(_p, "****** goCopy() " + fs[i].getName());
							onCopy(fs[i]);
							_prtln(_p, "****** goRename() " + fs[i].getName());
							onRename(fs[i].getName());
						} catch (Exception e1) {
							e1.printStackTrace();
							_prtln(_p, "****** failed to copy (" + i + ")" + fs[i].getName() + ", caught " + e1.toString());
							// A failed copy or rename skips the sleep for that file, so the next
							// file follows at once.
							continue;
						}						
						_dbgprt(_p, "listFiles("+i+") " + fs[i].getName() + " at " + System.currentTimeMillis() + ", " + new Date(System.currentTimeMillis()).toString());
						
						if (j>=7) {  
							j = 0;
						}
						// calculate the up-time for sleep. 
						long ck_time = System.currentTimeMillis(); 
						nap = e_time - ck_time;
						// The deadline advances even when a file overran, so later files sleep
						// less and the schedule can catch up.
						e_time += _intvl;   // update new goal end time
						
						if (nap < 0) {  
							s_time = ck_time;
							_dbgprt(_p, "~~~~~~~~ beyond limit, skip sleep. at " + new Date(ck_time).toString());
						}
						else {
							s_time = e_time;
							_dbgprt(_p, "ZZZZZ! go nap for " + nap + " ms. at " + new Date(ck_time).toString());
							Thread.sleep(nap);
						}
					}
		        		
				} catch (java.lang.InterruptedException  iexp) {}
			}
			else {
				_dbgprt(_p, "****Not a directory - " + srcDir);
			}
			return fs;	
		}
		
		public void run() {
			ckSource(pt.srcDir);
			_prtln(_p, "-----done processSource at " + new Date( System.currentTimeMillis() ).toString());
		}
		
	}		


	/**
	 * Runs a single pass over the source directory, then waits a second before returning.
	 */
	public void run() { 
				
		_dbgprt(_p, "run the FeederApp.cmdBlk");
		cmdBlk cb = new cmdBlk(this);
		cb.run();
		try { 
			Thread.sleep(1000);  // wait a second before moving on. 
		} catch (java.lang.InterruptedException iexp) {}

	}	

	public static void main(String[] args) {
	
		try {
			String _p  = "=main=";
			FeederApp dt = new FeederApp(args);
			Map _args = dt.parseArgs(args);
			// An empty map means no arguments were given, including a null args array.
			if (_args.isEmpty()) {
				dt._prtln(_p,  "Syntax:\n\t runFeeder -src <src_dir> -dst <watcher_dir> -n <# in minute> [debug]\n  " );
				return;
			}			
			dt._prtln(_p,  "runFeeder....");
			dt.run();
		} catch (Exception exp1) {
			exp1.printStackTrace();
			System.out.println("caught " + exp1.toString());
		}		
	}

}
