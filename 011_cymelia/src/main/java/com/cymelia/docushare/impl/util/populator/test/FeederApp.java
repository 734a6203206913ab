/*
 * Copies every file from a source directory into a watched directory on a fixed timetable, one
 * file start per interval. main has parseArgs fill the shared fields srcDir, watchDir and _intvl
 * from -src, -dst and -n before run is called. run hands control to the inner cmdBlk, which reads
 * those fields through its enclosing instance. Each file is copied by an external cp under a name
 * ending in _tmp and then renamed to its own name. Files whose copy fails are retried in up to
 * _rCnt more passes, and a last sweep renames any _tmp files still left in the watched directory.
 */
package com.cymelia.docushare.impl.util.populator.test;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is a Populator test driver.
 *
 * It copies files from the source directory into the Populator watcher
 *    directory, one file per interval, and retries the failed ones.
 *
 */
public class FeederApp {

    // --- parse args ---
    String []_args = null;
    /**
     * Filled by parseArgs: each -flag maps to the word after it, and every other word maps to
     * itself. main treats an empty map as a call without arguments.
     */
    Map params = new HashMap();

    /**
     * Set from -src by parseArgs and always given a trailing platform separator, so a file name
     * can be appended directly.
     */
    String srcDir = "";
    String tmpDir = "";
    java.io.File tDir = null;

    /**
     * Set from -dst in the same way as srcDir. Copies land here, first under the _tmp name and
     * then under their own name.
     */
    String watchDir = "";
    /**
     * Milliseconds between file starts. parseArgs replaces the default with 60000 divided by -n,
     * so -n 15 gives 4000 and -n 20 gives 3000.
     */
    long   _intvl = 4000;
    /**
     * Limits both the retry passes over failed copies and the passes of the final rename sweep.
     */
    int    _rCnt = 3;
    boolean b_dbgPrt = true;
    String _p = "++";

    /**
     * Population Driver Task
     *    Run a simple copy command from source directory to populator watch directory 
     *    at the time specified by the sleep interval 
     *
     */
	public FeederApp(String []args) {
        _args = args;
	}


	public void _prtln(String _p, String s) {
		System.out.println(_p + s);
	}

	public void _dbgprt(String _p, String s) {
		if (b_dbgPrt)
            System.out.println(_p + s);
	}

    
    /**
     * Must follow parseArgs, because cmdBlk reads the directories and interval from this instance.
     * The source directory is processed once, then the call waits one second before returning.
     */
    public void run() {
        _dbgprt(_p, "run the ZipFedder.cmdBlk");
        cmdBlk cb = new cmdBlk(this);
        cb.run();
        try { Thread.sleep(1000); }
        catch (InterruptedException exp)    {
            // ignore interruption
        }
    }

    //-----------------------------------------
    // Inner class
    //-----------------------------------------
    private class cmdBlk    {
        FeederApp pt;
        /**
         * The running cp process. onCopy destroys it and sets it back to null in its finally
         * block.
         */
        Process p = null;
        /**
         * Result of the latest onCopy. onRename returns this value unchanged, not a rename result.
         */
        boolean rc = false;
        int cmdType = 0;

        String _p = "+cmd+";
        private final String _TMP = "_tmp";

        public cmdBlk( FeederApp parent) {
            pt = parent;
        }

        /**
         * Polls for watchDir + baseName + _tmp and renames it to baseName once it exists.
         * Existence is checked up to nine times, with a sleep of min(500, _intvl) ms between
         * checks. With the default interval it gives up after 8 × 500 = 4000 ms.
         */
        private boolean onRename(String baseName) {
            String _p = "+onRename+";
            String fn = baseName + _TMP;
            String nfn = baseName;

            _prtln(_p, "rename from "+ fn +" to ["+ nfn +"] in " + watchDir);
            java.io.File f1 = new java.io.File(watchDir + fn);
            java.io.File f2 = new java.io.File(watchDir + nfn);

            boolean cont = true;
            int j = 0;
            do  {
                if (f1.exists())    {
                    _dbgprt(_p, "file exists, rename it to " + nfn);
                    // The boolean from renameTo is not used. The exists check on the target only
                    // picks the log message, and the loop stops either way.
                    f1.renameTo(f2);
                    if (f2.exists())
                        _dbgprt(_p, "......rename is done");
                    else
                        _dbgprt(_p, "\n\n....fail on rename???? - " + f2.getName() );
                    cont =false;
                } else if (j == 8)  {
                    _prtln(_p, "\n\n**** [" + watchDir + fn + "]." + j + " not exisits????? quit now....\n\n");
                    cont = false;
                } else  {
                    // Caps each wait at the interval, so a short interval also shortens the
                    // polling.
                    try { Thread.sleep( (500 > pt._intvl) ? pt._intvl : 500); }
                    catch (InterruptedException iexp)   {
                    }
                    j++;
                }
            } while (cont);

            return rc;
        }

        private boolean onCopy(java.io.File f) throws Exception  {
            String _p = "+onCopy+";
            // This string only feeds the log line below. The process itself is started from the
            // argument array.
            String cmdStr = "cp -pr " + srcDir + f.getName() + " " + watchDir + f.getName() + _TMP ;
            _dbgprt(_p, ">>copy>>" + cmdStr + " at " + new Date(System.currentTimeMillis()).toString() );
            try	{
                Runtime rt = Runtime.getRuntime();
                // pass the arguments separately so file names are not split on whitespace
                p = rt.exec(new String[] {"cp", "-pr", srcDir + f.getName(), watchDir + f.getName() + _TMP}, null);
                // Success means cp's exit status is 0. Any exception while starting or waiting
                // sets rc to false.
                rc = true;
                _dbgprt( _p, "...done");
                if (p != null)
                    rc = (p.waitFor() == 0);
            } catch (Exception e)   {
                e.printStackTrace();
                _prtln(_p, "onCopy: caught " + e.toString() );
                rc = false;
            } finally {
                if (p != null)  {
                    p.destroy();
                    p = null;
                }
            }
            return rc;
        }

        /**
         * Returns null when the copy step succeeded and the source file when it failed. The caller
         * treats a non-null result as a file to retry. Rename problems are only logged and never
         * cause a retry.
         */
        private java.io.File onCopyMove(java.io.File f)    {
            String _p = "+onCopyMove+ ";
            java.io.File tf = f;

            try {
                _dbgprt(_p, "****** goCopy() " + f.getName());
                // A false return and an exception both lead to returning f, so the caller queues
                // the file for retry either way.
                if (!onCopy(f))
                    return f;
            } catch (Exception e1) {
                e1.printStackTrace();
                _prtln(_p, "****** failed to copy " + f.getName() 
                            + ", caught " + e1.toString() );
                return f;
            }
            
            try {
                _dbgprt(_p, "****** goRename() " + f.getName());
                onRename(f.getName());
            } catch (Exception e2) {
                e2.printStackTrace();
                _prtln(_p, "****** failed to rename " + f.getName() 
                            + ", caught " + e2.toString() );
            }
            
            tf = null;
            return tf;
        }

        /**
          * onExec - copy from source dir to watcher dir under a _tmp name,
          *   and then rename it to the original name
          *
          */
        private java.io.File[] onExec(String sDir)  {
            String _p = "+onExec+";
            java.io.File f = new java.io.File(sDir);
            java.io.File wf = new java.io.File(watchDir);
            java.io.File[] fs = null;
            boolean cont = true;
            Set _failSrc = new HashSet();
            long s_time = System.currentTimeMillis();
            long e_time = 0; // initial value, not valid number
            long ck_time = System.currentTimeMillis();
            long nap = e_time - ck_time;

            // When the source is not a directory, nothing is copied and null is returned.
            if (f.isDirectory())    {
                fs = f.listFiles();
                try {
                _prtln(_p, " go list, "+ fs.length + " files in " + srcDir );
                // Sets up an absolute timetable measured from the start. With _intvl 4000 and a
                // start at T, the first deadline is T+4000.
                e_time = s_time + _intvl;
                for (int i=0; i<fs.length; i++) {
                    _prtln(_p, "process File("+i+") "+  fs[i].getName() 
                        + " at " + new Date(System.currentTimeMillis()).toString());

                    if (onCopyMove (fs[i]) != null)
                        _failSrc.add(fs[i]);

                    ck_time = System.currentTimeMillis();
                    // Sleeps only for what is left until the deadline. If file 0 finishes at
                    // T+1500, nap is 2500 and the next deadline becomes T+8000, so starts stay on
                    // the 4000 ms grid however long each copy takes.
                    nap = e_time - ck_time;
                    e_time += _intvl;
                    // A copy that ran past its deadline gives a negative nap. The sleep is
                    // skipped, but e_time still advances, so later files can catch up with the
                    // grid.
                    if (nap < 0)    {
                        s_time = ck_time;
                        _dbgprt(_p, "~~~~~~~~ beyond limit, skip sleep. at "
                                    + new Date(ck_time).toString() );
                    } else  {
                        s_time = e_time;
                        _dbgprt(_p, "ZZZZZ! go nap for " + nap 
                                    + " ms. at " + new Date(ck_time).toString() );
                        // An interruption of this or any later sleep jumps to the outer catch.
                        // That ends onExec silently, skipping the retries and the rename sweep.
                        Thread.sleep(nap);
                    }
                } // for list 

                // ----------------------------------------------
                // re-process the failed ones
                // ----------------------------------------------
                cont = true;
                // Counts the remaining retry passes. The logged retry count (_rCnt - rCnt) runs 1,
                // 2, 3 with the default. Files still failing after the last pass stay in _failSrc
                // and are not tried again.
                int rCnt = _rCnt;
                // The failed set is moved into the array and cleared before the pass, so only
                // files that fail again are carried into the next round. The loop ends when a pass
                // leaves the set empty or after _rCnt passes.
                do  {
                    if (_failSrc.isEmpty()) {
                        _dbgprt(_p, "\n\n**OK** Complete copy operation. at " 
                                    + new Date(System.currentTimeMillis()).toString() );
                        cont = false;
                        break;
                    }
                    // convert Set to an arrays of File[]
                    fs = (java.io.File[]) 
                        _failSrc.toArray(new java.io.File[0]);
                    _failSrc.clear();

                    rCnt--;
                    _prtln(_p, "\n\n*** re-process fail-to-copy list, "+ fs.length + " files in ."
                                + " retry count=" + (_rCnt - rCnt)
                                + "\n\n");

                    for (int i=0; i<fs.length; i++) {
                        _prtln(_p, "re-process File("+i+") "+  fs[i].getName() 
                            + " at " + new Date(System.currentTimeMillis()).toString());

                        if (onCopyMove (fs[i]) != null)
                            _failSrc.add(fs[i]);
                            

                        ck_time = System.currentTimeMillis();
                        // e_time carries on from the main pass, so retries keep the same timetable
                        // instead of starting a new one.
                        nap = e_time - ck_time;
                        e_time += _intvl;

                        if (nap < 0)    {
                            s_time = ck_time;
                            _dbgprt(_p, "~~" + (_rCnt - rCnt) + "~~~ beyond limit, skip sleep. at "
                                        + new Date(ck_time).toString() );
                        } else  {
                            s_time = e_time;
                            _dbgprt(_p, "ZZZ" + (_rCnt - rCnt) + "ZZZ! go nap for " + nap 
                                        + " ms. at " + new Date(ck_time).toString() );
                            Thread.sleep(nap);
                        }
                    }
                } while (cont && rCnt > 0);

                // ----------------------------------------------
                // now try to re-station _tmp file
                // ----------------------------------------------
                rCnt = _rCnt;
                // Sweeps the watched directory for names still ending in _tmp, for example after a
                // rename gave up waiting. A pass that finds none ends the loop.
                cont = true;
                do  {
                    cont = false;
                    fs = wf.listFiles();
                    for (int i=0; i<fs.length; i++)    {
                        if (fs[i].getName().endsWith(_TMP) )   {
                            cont = true;
                            try {
                                _dbgprt(_p, "*(("+ (_rCnt - rCnt) + "))* goRename() " + fs[i].getName());
                                // Strips the suffix, so "a.txt_tmp" is passed as "a.txt". onRename
                                // then finds the _tmp file on its first check and renames it.
                                onRename(fs[i].getName().substring(0, fs[i].getName().length() - _TMP.length()));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                _prtln(_p, "*(("+ (_rCnt - rCnt) + "))* failed to rename " + fs[i].getName() 
                                            + ", caught " + e2.toString() );
                            }
                        }   
                    } 

                    if (cont) {
                        // Allows at most _rCnt sweep passes. With 3, a third pass that still finds
                        // _tmp files logs the warning and stops.
                        if (--rCnt > 0)  
                            _prtln(_p, "\n\n*** go rename again. retry count=" 
                                        + (_rCnt - rCnt)
                                        + "\n\n");
                        else    {
                            _prtln(_p, "\n\n**WARN** run out of retry. SKIP rename!!!\n\n");
                            cont = false;
                        }
                    }
                } while (cont);
                
                } catch (InterruptedException iexp)   {
                }

            } else  {
                _dbgprt(_p, "****Not a directory - " + srcDir);
            }

            // Returns whatever fs last held: after a full run, that is the final listing of the
            // watched directory.
            return fs;
        }

        public void run()   {
            // The array returned by onExec is not used; only the completion line is printed.
            onExec(pt.srcDir);
            _prtln(_p, "-----done processSource at " 
                        + new Date(System.currentTimeMillis()).toString()
                        + "\n\n");
        }
    } // cmdBlk


	public static void main(String args[]) {
        String _p = "=main=";

		try {
			FeederApp dt = new FeederApp(args);
            // Must run before dt.run, since it sets the directories and interval that run reads.
            Map _args = dt.parseArgs(args);
            // Any argument adds at least one entry, so the map is empty only when no arguments are
            // given.
            if (_args.isEmpty() )	{
				dt._prtln(_p, "Syntax:\n\t FeederApp -src <src_dir> -dst <watcher_dir> -n <# in minute> [debug]\n");
				return;
			} else	{
				dt._prtln(_p, "\n\nStart FeederApp....");
				dt.run();
			}
		}  catch (Exception exp1) {
			exp1.printStackTrace();
			System.out.println("***ERROR*** caught " + exp1.toString());
		}
	}


	//--- parse command line arguements
    public final String _SYNTAX = "Syntax:\n\t FeederApp -src <src_dir> -dst <watcher_dir> -n <# in minute> [debug]\n";
	/**
	 * Builds params from the arguments and then copies -src, -dst and -n into the fields.
	 * Directories that do not exist are created.
	 */
	private Map parseArgs(String s[]) {
		String _p = "++args++";
		if (s == null)	{
			_prtln(_p, "<null> args[]!!! " + _SYNTAX);
			return params;
		}
        for (int i=0; i<s.length; i++)  {
			if (s[i].startsWith("-"))	{
				// A flag followed by another word takes that word as its value and skips it. A
				// flag in the last position falls through and is stored mapped to itself.
				if ((i+1) < s.length)	{
					_prtln(_p, "pair parm["+i + "]=" + s[i] + ",val=" + s[i+1]);
					params.put(s[i], s[i+1]);
					i++;
					continue;
				}
			} else if (s[i].equals("debug"))	{
                b_dbgPrt = true;
            }

			_dbgprt(_p, "store singleton parm["+i + "]=" + s[i]);
            // Words that are not flag values, including "debug", are stored as key and value at
            // once.
            params.put(s[i], s[i]);
		}

		Set set1 = params.entrySet();
		Iterator it = set1.iterator();

		_dbgprt(_p, "Print args...");
		for (; it.hasNext(); ) {
			Map.Entry ent = (Map.Entry)it.next();
			String k = (String) ent.getKey();
			String v = (String) ent.getValue();

			_dbgprt(_p, k + " = " + v);
		}

        _prtln(_p, "Print config settings...");
        String v = (String) params.get("-src");
        if (v == null)  {
            _prtln(_p, "-src : not set!!!!");
        } else  {
            srcDir = v; 
            if (!srcDir.endsWith(java.io.File.separator) )    {
                srcDir += java.io.File.separator;
                _dbgprt(_p, "append file separator to source directory " + srcDir);
            }

            java.io.File sf = new java.io.File(srcDir);
            if (!sf.exists() ) {
                try {
                    _dbgprt(_p, " ***WARN*** create non-existed source directory "+ srcDir);
                    // The source directory is created empty when missing, so the run then copies
                    // no files.
                    sf.mkdirs();
                } catch (Exception exps)  {
                    exps.printStackTrace();
                    _prtln(_p, "**WARN** create source directory - " + srcDir
                                + ", caught " + exps.toString() );
                }
            }

            _dbgprt(_p, "source directory is " + srcDir);
        }

        v = (String) params.get("-dst");
        if (v == null)  {
            _prtln(_p, "-dst : not set!!!!");
        } else  {
            watchDir = v; 
            if (!watchDir.endsWith(java.io.File.separator) )    {
                watchDir += java.io.File.separator;
                _dbgprt(_p, "append file separator to watcher directory " + watchDir);
            }

            java.io.File wf = new java.io.File(watchDir);
            if (!wf.exists() )  {
                try {
                    wf.mkdirs();
                } catch (Exception expw) {
                    expw.printStackTrace();
                    _prtln(_p, "**WARNING** create non-existing watcher directory - "+ watchDir 
                        + " caught");
                }
            }

            _dbgprt(_p, "watcher directory is " + watchDir);
        }

        v = (String) params.get("-n");
        if (v == null)  {
            _prtln(_p, "-n : not set!!!!");
        } else  {
            _dbgprt(_p, "-n = "+ v);
        }

        try {
            // A missing -n passes null, which throws NumberFormatException, and _intvl keeps 4000.
            // A value of 0 throws ArithmeticException instead, which is not caught here and ends
            // in main's handler before run is called.
            int il = Integer.parseInt(v);
            _intvl = 60000/il;
        } catch (NumberFormatException nexp)    {
            _prtln(_p, "***Invalid number specified, -n = " + v);
            // params is returned even on an invalid -n, so main still starts the run with the
            // default interval.
            return params;
        }


		return params;
	}
}
