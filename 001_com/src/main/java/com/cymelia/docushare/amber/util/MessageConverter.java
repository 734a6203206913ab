/*
 * Turns a tree of .txt message files into messages.properties files. recursiveProcess walks the
 * tree; a directory whose name contains "_" or is "base" becomes the target, and mFile is shared
 * state, so every .txt below it is appended to the most recently chosen target. write parses id,
 * message and description lines and uses replaceString to turn printf-style placeholders into
 * MessageFormat {n} indexes.
 */
package com.cymelia.docushare.amber.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class MessageConverter {
	private String mDirectory				= ".";
	private File mFile						= null;
	private CharToEntityReference mEntity	= null;
	private int mFormatCount				= 0;

	public MessageConverter() {
		mEntity								= CharToEntityReference.getInstance();
	}
	
	private void recursiveProcess(File file,String dirName) throws Exception {
		String absPath 						 = file.getAbsolutePath();
		if (file.isDirectory()) {
			String[] allFiles			 	 = file.list();
			boolean foundDirectory			 = (file.getName().indexOf("_") > -1) || file.getName().equals("base");
			if (foundDirectory) {
				String newFileName			 = file.getAbsolutePath() + File.separator + "messages.properties";
				mFile					 	 = new File(newFileName);
				if (mFile.exists()) {
					long lastModified		 = mFile.lastModified();
					boolean mDeleteAndBuild	 = false;
					File[] txtFiles			 = file.listFiles();
					// Only direct children are checked; the existing properties file is rebuilt if
					// any .txt among them is newer than it.
					for (int x = 0; x < txtFiles.length; x++) {
						if ((txtFiles[x].getName().indexOf(".txt") > -1) && 
								(txtFiles[x].lastModified() > lastModified)) {
							mDeleteAndBuild	 = true;
							break;
						}
					}
					// When nothing is newer, the return also skips every subdirectory of this one.
					if (!mDeleteAndBuild) {return;}
					// Deleting first makes the appends below start from an empty file.
					mFile.delete();
					mFile					 = new File(newFileName);
				} else {
					mFile					 = new File(newFileName);
				}
			}
			for (int x = 0; x < allFiles.length; x++) {
				File argFile 				 = new File(absPath + File.separator + allFiles[x]);
				mDirectory					 = dirName;
				// A child directory passes its own name down, and a file keeps the parent's name.
				recursiveProcess(argFile,((argFile.isDirectory()) ? argFile.getName() : dirName));
			}
		} else if ((file.getName().indexOf(".txt") > -1) && (!file.getName().startsWith("."))) {
			// Opens in append mode, which relies on mFile having been set by an enclosing matching
			// directory.
			FileWriter fWriter				 = new FileWriter(mFile.getAbsolutePath(),true);
			BufferedReader dStream  		 = new BufferedReader(new FileReader(file));
			write(fWriter,dStream);
			dStream.close();
			fWriter.close();
		}
		return;
	}
	
	/**
	 * Reads the lines that start with id:, message: and description:. An entry is written only at its description:
	 * line, as id=message followed by that line as a # comment.
	 */
	public void write(FileWriter fWriter, BufferedReader dStream) throws Exception {

		//skip over any lines without a ':' separator
		String line				= null;
		String id				= null;
		String description		= null;
		String output			= null;
		String data				= null;
		while ((line = dStream.readLine()) != null) {
			if (line.indexOf(":") == -1) { continue; }
			data			 = line.substring((line.indexOf(":") + 1),line.length()).trim();
			// Numbering restarts at 0 on each line. All %s are numbered before %d, so "%d of %s"
			// becomes "{1} of {0}".
			mFormatCount	 = 0;
			if (data.indexOf("%s") > -1) {
				data		 = replaceString(data,"%s",mFormatCount);
			}
			if (data.indexOf("%d") > -1) {
				data		 = replaceString(data,"%d",mFormatCount);
			}
			if (data.indexOf("%(name)s") > -1) {
				data		 = replaceString(data,"%(name)s",mFormatCount);
			}
			if (data.indexOf("%(handle)s") > -1) {
				data		 = replaceString(data,"%(handle)s",mFormatCount);
			}
			if (line.trim().startsWith("id:")) {
				id			= data;
				continue;
			}
			if (line.trim().startsWith("message:")) {
				output		= id + "=" + data + "\n";
				continue;
			}
			if (line.trim().startsWith("description:")) {
				// Uses the raw untrimmed line, so the comment keeps the "description:" prefix.
				output		= output + "# " + line + "\n\n";
				fWriter.write(output,0,output.length());
				fWriter.flush();
			}
		}
		return;
	}
				
	/**
	 * Each call replaces the first occurrence with {mFormatCount}, increments the counter and
	 * recurses until none is left. For example, "a %s b %s" gives "a {0} b {1}".
	 */
	public String replaceString(String input,String replaceString,int num) {
		int index				= input.indexOf(replaceString);
		String left				= null;
		String right			= null;
		if (index > -1) {
			right				= input.substring(0,index);
			left				= input.substring((index +
									replaceString.length()),input.length());
			input				= right + "{" + (mFormatCount++) + "}" + left;
			input				= replaceString(input,replaceString,mFormatCount);
		}
		return input;
	}
		
	public static void main(String args[]) {
		MessageConverter c		= new MessageConverter();
		if (args.length == 1) {
			// With exactly one argument that path is the root; otherwise the current directory "."
			// is used.
			c.mDirectory		= args[0].trim();
		}
		try {
			File dir 			= new File(c.mDirectory);
			c.recursiveProcess(dir,dir.getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}
}
