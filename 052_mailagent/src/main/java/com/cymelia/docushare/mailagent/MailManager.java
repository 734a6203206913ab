/*
 * Runs a background loop that sleeps 120000 ms per pass while the static flag cont is true. stop()
 * or kill() clears the flag, and an interrupt logs, clears it and calls clean().
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

/**
 * description: Background runnable that idles until it is stopped or interrupted.
 */


public class MailManager implements Runnable {
	
    /**
     * Static, so stop() or kill() on any instance ends the loop of every instance.
     */
    private static boolean cont = true;
    
    public boolean start() { 
	
	return true; 
    }
    
    public void stop() {  

	cont = false; 

    }

    public void kill() { cont = false; }



    public void clean() { 


    }

    public void list() {}


    public void run() { 

	while(cont) {
	    
	    try {
		// A cleared flag takes effect only after the current sleep ends, unless the thread is
		// interrupted.
		Thread.sleep(120000);
	    } catch (InterruptedException iexp) { 

		_dscLog.trace(_pfix+" process got shutdown. "); 
                stop();
                cont = false;
                clean();
            }
        } // end while

    } // end run

    
    public void main(String[] args) { MailManager _mm = new MailManager(); }


    private static String classname = "MailMgr";
    private static String _pfix = classname+".040728-";
    public static DSLogger _dscLog = MailagentSVC._dscLog;
    
} //
