/*
 * Stub tool that only reports that its event system is no longer supported: the constructor and
 * run print errMsg with a prefix. main prints errMsg and exits with 0 only for no arguments, -h or
 * help; with any other arguments it returns without printing.
 */
package com.cymelia.docushare.cli.impl;

public class DiagTool implements Runnable {
    
    // The Error Message ...

    private static final String errMsg = " ****ERROR*** IMQ EVENT SYSTEM NO LONGER SUPPORTED! - Docushare/CPX 6.5";

    /************************************************************************
     * Constructor.
     ***********************************************************************/
    public DiagTool(String[] args) {
	System.out.println("diagTool.constructor."+errMsg);

        return;
    }

    /************************************************************************
     * Runnable Interface.
     ***********************************************************************/
    public void run() {
	System.out.println("run the DiagTool."+errMsg);
    }

    public static void main(String[] args) {
	if ((args.length == 0) || ((args[0].equals("-h") || args[0].equals("help")))) {
	    System.out.println(errMsg);
	    System.exit(0);
        }
    }
}
