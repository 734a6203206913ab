/*
 * Console prompts for an interactive setup: each method prints an indented question with the
 * default or current answer in brackets, reads a line from standard input, and treats an empty
 * reply as that default. The port, list, integer and password questions loop until the reply is
 * acceptable, and the port question calls the yes/no question when a port is reported blocked.
 * Each call wraps System.in in a new reader.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.impl.util.DSUtil;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandLineUtils {

	/**
	 * Returns the port as typed or defaulted, not as a number. The reply must parse as an int;
	 * otherwise NumberFormatException leaves the method.
	 */
	public static String askQuestionPort(String sPrompt, String sPort, boolean bCheckPort) 
			throws IOException {
		
		boolean bPortOK				= false;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInput = "";
		while (!bPortOK) {
			System.out.print( "    " + sPrompt + " [" + sPort + "] ? " );
			sInput  = in.readLine();
			if(sInput.equals("")) sInput = sPort;
			int iPort = Integer.parseInt(sInput);
			bPortOK = DSUtil.isPortOpen(iPort);
			// With checking off, the open-port result is ignored and any number is accepted.
			if (!bCheckPort)
			    bPortOK = true;
			// Answering no, the default, loops back to ask for the port again; yes keeps the
			// blocked port.
			if (!bPortOK)
				bPortOK = askQuestionBoolean("Port " + sInput +" is blocked, use anyway", false);   
		}
		return sInput;
	}
	
	public static String askQuestionString(String sPrompt, String sString) 
			throws IOException {
				
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInput = "";
		System.out.print( "    " + sPrompt + " [" + sString + "] ? " );
		sInput  = in.readLine();
		if(sInput.equals("")) sInput = sString;
		return sInput;
	}

	/**
	 * Only "y" or "yes" in any case give true; any other reply, such as "n" or "sure", gives
	 * false.
	 */
	public static boolean askQuestionBoolean(String sPrompt, boolean bDefault) 
			throws IOException {
				
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInput = "";
		if( bDefault ) {
			System.out.print( "    " + sPrompt + " [yes] ? " );
		} else {
			System.out.print( "    " + sPrompt + " [no] ? " );
		}
		sInput  = in.readLine();
		if(sInput.equals("")) {
			if( bDefault ) {
				sInput = "y";
			} else {
				sInput = "n";
			}
		}
		if(sInput.equalsIgnoreCase("y") || sInput.equalsIgnoreCase("yes") ) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean askQuestionOnOff(String sPrompt, boolean bDefault) 
			throws IOException {
				
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInput = "";
		if( bDefault ) {
			System.out.print( "    " + sPrompt + " [on] ? " );
		} else {
			System.out.print( "    " + sPrompt + " [off] ? " );
		}
		sInput  = in.readLine();
		if(sInput.equals("")) {
			if( bDefault ) {
				sInput = "on";
			} else {
				sInput = "off";
			}
		}
		// Only "on" in any case gives true, so a typo such as "onn" counts as off.
		if(sInput.equalsIgnoreCase("on")) {
			return true;
		} else {
			return false;
		}
	}

	public static String askQuestionStringArray(String sPromptOne, String sPromptTwo, String sCurrent, String[] sArray) 
			throws IOException {
				
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInput = "";
		System.out.println( "    " + sPromptOne );
		// Stays 0 when sCurrent is not in the array; with duplicates the last matching index wins.
		int iCurrent 	= 0;
		int iInput		= 0;
		boolean bGotAnAnswer = false;
		while( ! bGotAnAnswer ) {
			for(int i=0; i<sArray.length; i++) {
				System.out.println( "        " + Integer.toString(i) + "). " + sArray[i] );
				if( sCurrent.equals(sArray[i]) ) {
					iCurrent = i;
				}
			}
			System.out.print( "    " + sPromptTwo + " [" + Integer.toString(iCurrent) + "] ? " );
			sInput  = in.readLine();
			if(sInput.equals("")) sInput = Integer.toString(iCurrent);
			try {
				iInput = (new Integer(sInput)).intValue();
			} catch (Exception e) {
				// A non-number becomes an index past the end, so the range check below rejects it.
				iInput = sArray.length + 1;
			}
			if( iInput >= 0 && iInput < sArray.length ) {
				bGotAnAnswer = true;
				// Returns the chosen element, not its index: for {"a","b","c"} with current "b"
				// the prompt shows [1], an empty reply returns "b" and "5" asks again.
				sInput		 = sArray[iInput];
			} else {
				System.out.println("    Answer not within range");
			}
		}

		return sInput;
	}

	public static int askQuestionInt(String sPrompt, int iCurrent) 
			throws IOException {
				
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInput = "";
		int iInput = 0;
		boolean bGotAnAnswer = false;
		while( ! bGotAnAnswer ) {
			System.out.print( "    " + sPrompt + "[" + Integer.toString(iCurrent) + "] ? " );
			sInput  = in.readLine();
			// Any whole number, negative included, is accepted; only text that fails to parse is
			// asked again.
			if(sInput.equals("")) sInput = Integer.toString(iCurrent);
			try {
				iInput 			= (new Integer(sInput)).intValue();
				bGotAnAnswer	= true;
			} catch (Exception e) {
				System.out.println("    Answer not within range");
			}
		}
		return iInput;
	}

	public static String askQuestionPassword(String sPrompt, String sString) 
			throws IOException {
				
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String sInputOne = "";
		String sInputTwo = "";
		String sInput = "";
		String sOutput = "";
		boolean bGotAnAnswer = false;
		// Shows a fixed mask when there is a current value, so its length stays hidden.
		if(sString.length() > 0) {
			sOutput = "********";
		}
		// Typed input is not echoed where there is a console; piped input is read as before.
		Console console = System.console();
		while ( ! bGotAnAnswer ) {
			System.out.print( "    " + sPrompt + " [" + sOutput + "] ? " );
			sInputOne = console == null ? in.readLine() : new String(console.readPassword());
			System.out.print( "    " + "Confirm " + sPrompt + " [" + sOutput + "] ? " );
			sInputTwo = console == null ? in.readLine() : new String(console.readPassword());
			// Each blank entry falls back to the current value on its own, so pressing Enter twice
			// keeps it; both entries are read before they are compared.
			if(sInputOne.equals("")) sInputOne = sString;
			if(sInputTwo.equals("")) sInputTwo = sString;
			if(sInputOne.equals(sInputTwo)) {
				bGotAnAnswer = true;
				sInput = sInputOne;
			} else {
				System.out.println("    Passwords do not confirm");
			}
		}
		return sInput;
	}
}
