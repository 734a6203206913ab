/*
 * Prints a console report of instance counts for repository classes: every class except "Object"
 * when the first argument is "all", otherwise each class named in the arguments. padLine turns
 * each count into a fixed-width line with the name indented, dot leaders, and the count
 * right-aligned. The input names "Topic" and "Discussion" map to "Bulletin" and "BulletinBoard",
 * and padLine maps them back for display. Names that are not valid, and counts that cannot be
 * read, are logged as errors instead of printed.
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.CommandException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.text.DateFormat;
import java.util.Date;

public class DSStats extends DSCommand {
	
	/** 
	 * Constructor DSStats.
	 * Get logger
	 */
	public DSStats() {
		// get logger
		_dscLog = DSLogger.getInstance(DSStats.class);
	}
	
	public static final int LINEWIDTH = 42;
	public static final int INDENTWIDTH = 2;
	
	static {
		registerCommandName("dsstats");
	}
	
	/**
	 *  Invokes getInstanceCount for each class name specified in the
	 *  arguments, or for all classes when the argument is "all".
	 *
	 *  @exception CommandException
	 *  @exception DSException
	 */
	public void run() throws CommandException, DSException {
		int i;
		createLocalSession();
		
		String linefeed = System.getProperty("line.separator");
		StringBuffer theLine = new StringBuffer();
		
		theLine.append (linefeed + "DocuShare Statistics "); 
		theLine.append(DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.LONG, determineLocale()).
				format(new Date()) + linefeed);
		
		DSClass[] dsClass;
		String className;
		// Only args[0] is checked here; an empty argument list prints no counts.
		if (args.length > 0 && args[0].equalsIgnoreCase("all")) {
			dsClass = dssession.getDSClasses();
			
			for (i=0; i < dsClass.length; i++) {
				className = dsClass[i].getName();
				// truncate object-type
				if (!className.equals("Object")) {
					theLine.append(padLine(className,
							dssession.getInstanceCount(className)));
					theLine.append(linefeed);
				}
			}
		} else {
			String title = "";
			for (i=0; i < args.length; i++) {
				try {
					// title is reset before each lookup so the catch names the stage that failed:
					// " is not valid class name" until the class is found, then " count not
					// accessible".
					title = " is not valid class name";
					className = args[i];
					
					if (args[i].equalsIgnoreCase("Topic"))    className = "Bulletin"; 
					else if (args[i].
							equalsIgnoreCase("Discussion")) className = "BulletinBoard"; 
					
					if (dssession.getDSClass(className) == null) {
						_dscLog.error (args[i]+title);
					} else {
						title = " count not accessible";
						theLine.append(padLine(className, dssession.getInstanceCount(className)));
						theLine.append(linefeed);
					}
				} catch (DSException e) {
					_dscLog.error (args[i] + title);
				}
			}
		}
		consoleOut(theLine.toString());
	}
	
	/**
	 * Example: "Topic" with count 17 gives two spaces, "Topic" in columns 2-6, dots in columns
	 * 7-39 and "17" in columns 40-41. A null name yields an empty array.
	 */
	private char[] padLine(String line, int count) {
		char[] fullLine = new char[0];
		char[] newline;
		String borderless;
		
		if (line == null) return fullLine;
		else borderless = line;
		
		// Print 'Topic' instead of 'Bulletin'.
		if (line.equalsIgnoreCase("Bulletin"))	borderless = "Topic";
		else if (line.equalsIgnoreCase("BulletinBoard")) 
			borderless = "Discussion";
		
		newline = new char[LINEWIDTH];
		int i, j;
		
		for (i=0; i<LINEWIDTH; i++) newline[i] = ' ';
		
		// fill with leaders after the name up to the right edge
		if (borderless.length() < LINEWIDTH) {
			// Leaders start one column past the name's length, and the indented name then
			// overwrites that column, so the dots follow the name directly.
			for (i=borderless.length()+1; i<LINEWIDTH; i++) newline[i] = '.';
		}
		
		try {
			// A name over 40 characters runs past the array; the exception is logged and the line
			// keeps the part of the name that fit.
			for (i=0; i<borderless.length(); i++) {
				newline[i+INDENTWIDTH] = borderless.charAt(i);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			_dscLog.info("Class name " + borderless + 
					" too long for display at " +
					line.length() + " characters");
		}
		// now do count field
		String intString = Integer.toString(count);
		// The count's digits overwrite the rightmost columns whether they hold dots or name
		// characters.
		for (j=0; j <intString.length(); j++) {
			newline[LINEWIDTH-intString.length() + j] = intString.charAt(j);
		}
		return newline;
	}
}
