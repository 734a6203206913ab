/*
 * Static console logging helpers controlled by two process-wide flags: messages print only when
 * verbose is on, and errors print unless verbose and allowError are both off. The two-argument
 * forms print a full line with the prefix. Passing duplicate=true prints the bare message with no
 * prefix and no ERROR tag.
 */
package com.cymelia.docushare.impl.util.corpus.impl;

public class Utils {

    static private boolean verbose = false;
    static private boolean allowError = true;
    
    static public void setVerbose(boolean flag) { verbose=flag; } 
    static public void setError (boolean flag) { allowError=flag; } 
    
    static public void printMsg(String prefix,String msg) {
    	printMsg(prefix,msg,true,false);
    }
    
    static public void printError(String prefix,String msg) {
    	printError(prefix,msg,true,false);
    }
    
    static public void printMsg(String prefix,String msg,boolean newline,boolean duplicate) {
    	if (!verbose) return;
    	if (duplicate) {
    		if (newline)
    			System.out.println(msg);
    		else
    			System.out.print(msg);
    	}
    	else {
    		if (newline)
    			System.out.println(prefix+msg);
    		else
    			System.out.print(prefix+msg);
    	}
    }
    
    static public void printError(String prefix,String msg, boolean newline,boolean duplicate) {
    	// With the defaults (verbose false, allowError true) errors still print. Only clearing
    	// both flags silences them.
    	if (!verbose && !allowError) return;
    	if (duplicate) {
    		if (newline)
    			System.out.println(msg);
    		else
    			System.out.print(msg);
    	}
    	else {
    		if (newline)
    			System.out.println(prefix+"ERROR - "+msg);
    		else
    			System.out.print(prefix+"ERROR - "+msg);
    	}
    }
}
