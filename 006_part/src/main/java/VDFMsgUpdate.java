import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Merges define entries from an append file into a base viewdef file: new keys are added before
 * the closing tag and keys named in the overwrite file get the append file's value.
 */
public class VDFMsgUpdate
{
	static final String sp =  "\\s*?"; // optional space
	static final String sp1 = "\\s+";  // requires a at least 1 space
	static final String sc1 = ".*";    // optional any char
	
	/**
	 * A define line: optional spaces, "<define", at least one space, "id", "=", anything, ">",
	 * anything, "</define>", optional spaces.
	 */
	static final String msgFormat = sp+"<"+sp+"define"+sp1+"id"+sp+"="+sp+sc1+">"+sc1+"</"+sp+"define"+sp+">"+sp;
	static final String closeTag = "</viewdef>";

	public static void main(String[] args)
	{
		System.out.println("VDFMsgUpdate running ...");
		String dir = "";
		String baseFile = "";
		String appendFile = "";
		String overwriteFile = "";
		
		int i = 0;
		// Arguments: directory, base file, append file, and an optional overwrite file; only a
		// missing fourth argument is tolerated.
		dir = args[i++];
		baseFile = args[i++];
		appendFile = args[i++];
		try {
			overwriteFile = args[i++];
		}
		catch( Exception e) {
			// A null path makes getKeyValuePairs fail inside its own catch and return an empty
			// map, so no overwrites happen.
			overwriteFile = null;
			System.out.println("No overwrite list.");
		}
		
		VDFMsgUpdate msgUpdate = new VDFMsgUpdate();
		try {
			msgUpdate.updateKeyValFile(dir , baseFile, appendFile, overwriteFile);
		}
		catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		}
		catch (UnsupportedEncodingException use) {
			use.printStackTrace();
		}
		System.out.println("Done ...");
	}// End main

	private boolean updateKeyValFile(String dir, String baseFile, String appendFile, String overwriteFile)
	throws FileNotFoundException, UnsupportedEncodingException {
		HashMap<String, String> keyValsBase;
		HashMap<String, String> keyValsAppend;
		HashMap<String, String> keyValsOverWrite;
		HashMap<String, String> keyValsAppendTo;
		HashMap<String, String> keyValsOverWriteTo;

		// The directory argument is used as the splitter and the file names are opened as given,
		// relative to the working directory.
		keyValsBase = getKeyValuePairs(baseFile, dir);
		keyValsAppend = getKeyValuePairs(appendFile, dir);
		keyValsOverWrite = getKeyValuePairs(overwriteFile, dir);
		keyValsAppendTo = genAppendKeyVals(keyValsBase, keyValsAppend);
		keyValsOverWriteTo = genOverWriteKeyVals(keyValsBase, keyValsAppend, keyValsOverWrite);
		// The directory is passed on again as the splitter and the base file is the one rewritten.
		return updatePropertyFile(dir, baseFile, keyValsBase, keyValsOverWriteTo, keyValsAppendTo);
	}

	/**
	 * getKeyValuePairs - Construct a list of keys values pairs from the define
	 * lines of a file.
	 * 
	 * @return HashMap: Hashmap containing the key value pairs.
	 * @param filePath:
	 *            String - fullpath of the file
	 * @param splitter:
	 *            String - String to use for spliting the key values
	 */
	private HashMap<String, String> getKeyValuePairs(String filePath,
			String splitter) {
		String line;
		HashMap<String, String> keyValueList = new HashMap<String, String>();
		
		try {
			BufferedReader bufRdr = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
	
			/*
			 * read each line of text file
			 */
			while ((line = bufRdr.readLine()) != null) 
			{
				if ( line.matches(msgFormat) ) 
				{
					// Key is the text before the first splitter, value the text after it, both
					// trimmed; a define line without the splitter gives -1 and substring throws,
					// which the catch below turns into a logged message and the map read so far.
					int i = line.indexOf(splitter) ;
					// A repeated key keeps the value of its last line.
					keyValueList.put(line.substring(0, i).trim(), 
							line.substring(i + splitter.length()).trim());
				}
			}
			bufRdr.close();
		}
		catch (Exception e) {
			logMessage("getKeyValuePairs - " + filePath + " Exception: "
							+ e.getMessage());
		}
			
		return keyValueList;
	}// End getKeyValuePairs

	/**
	 * updatePropertyFile - Overwrites values and adds the new key-values into
	 * the existing file.
	 * 
	 * @return boolean: true when the updated file replaced the original.
	 * @param splitter:
	 *            String - string used for splitting the Key-Value pair
	 * @param appendTo:
	 *            String - path of the file to update
	 * @param keyValsExisting:
	 *            HashMap - key values currently existing in the file
	 * @param keyValsOverwrite:
	 *            HashMap - key values whose values are replaced
	 * @param keyValsAppend:
	 *            HashMap - key values to be appended to the file
	 */
	private boolean updatePropertyFile(String splitter, String appendTo,
			HashMap<String, String> keyValsExisting,
			HashMap<String, String> keyValsOverwrite,
			HashMap<String, String> keyValsAppend) throws FileNotFoundException,
			UnsupportedEncodingException {
		FileInputStream fis = null;
		BufferedReader bufRdr = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bufWtr = null;
		// Output goes to a ".hld" sibling that later replaces the original.
		String tempFile = appendTo + ".hld";
		int errFlag = 0;
		String line = null;
		int callTimes = 5;
		boolean writeErr = false;
	
		try {
			fis = new FileInputStream(appendTo);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			bufRdr = new BufferedReader(isr);
		}
		catch (FileNotFoundException e) {
			throw e;
		}
	
		// New file
		try {
			fos = new FileOutputStream(tempFile);
			osw = new OutputStreamWriter(fos, "UTF-8");
			bufWtr = new BufferedWriter(osw);
	
		}
		catch (Exception e) {
			try {
				bufRdr.close();
			} 
			catch (IOException ioException2) {
				ioException2.printStackTrace();
			}
			return false;
		}
	
		try {
			// An empty file sets the error flag, so no lines are copied but appended keys and the
			// closing tag are still written.
			line = bufRdr.readLine();
			if ( line == null )
				errFlag = 1;
		}
		catch (IOException IOE3) {
			errFlag = 1;
		}
		String keyStr = "";
		String origValueStr = "";
		String newValueStr = "";
		// A null overwrite map skips the copy loop entirely, so no original lines would reach the
		// output.
		while ((errFlag == 0) && (keyValsOverwrite != null)) {
			keyStr = getKeyStr(line, splitter);
			if ( !keyStr.isEmpty() ) {
				origValueStr = keyValsExisting.get(keyStr);
				newValueStr = keyValsOverwrite.get(keyStr);
				// The original value comes from the base map; a key present in the overwrite map
				// is always in the base map, so this is non-null.
				if ((newValueStr != null) && (!origValueStr.equals(newValueStr))) {
					// The rest of the line after the splitter is replaced by the new value,
					// dropping whatever came after it on that line.
					line = line.substring(0, line.indexOf(splitter)) + splitter + newValueStr;
				}
			}
			try {
				bufWtr.write(line);
				bufWtr.newLine();
			}
			catch (IOException IOE3) {
				errFlag = 1;
				writeErr = true;
			}
			try {
				line = bufRdr.readLine();
				// Copying stops at the first line containing the closing tag; it and any following
				// lines are dropped, and the tag is written again after the appended entries.
				if ( (line == null) || (line.indexOf(closeTag) > -1) ) 
					errFlag = 1;
			}
			catch (IOException IOE3) {
				errFlag = 1;
			}
		}
		
		if ( keyValsAppend != null ) {
			Set s = null;
			s = (Set) keyValsAppend.keySet();
			Iterator it = s.iterator();
			String keyVal;
			while (it.hasNext()) {
				keyVal = (String) it.next() ;
				// Appended lines are built as key, splitter, value, in HashMap order, so their
				// order is not predictable.
				line = keyVal + splitter + keyValsAppend.get(keyVal);
				try {
					bufWtr.write(line);
					bufWtr.newLine();
				}
				catch (IOException IOE3) {
					errFlag = 1;
					writeErr = true;
				}
			}
		}
		try {
			bufWtr.write(closeTag);
			bufWtr.newLine();
		}
		catch (IOException IOE3) {
			errFlag = 1;
			writeErr = true;
		}
		
		try {
			bufWtr.flush();
			bufWtr.close();
		}
		catch (Exception e3) {
			writeErr = true;
		}
		try {
			bufRdr.close();
			fis.close();
		}
		catch (Exception e3) {
		}
		if (writeErr) {
			logMessage("write: file failed. File=" + tempFile);
			return false;
		}
		
		// The pause and System.gc calls give stream handles time to be released before the delete
		// and rename.
		mySleep (250);
		
		File f1 = new File(appendTo);
		File hldF = new File(tempFile);
		System.gc();
		boolean delState = true;
		boolean renState = true;
		
		// Up to five attempts with 250 ms pauses; a failed delete is only logged and the rename is
		// still tried.
		for (int i = 0; i < callTimes; i++) 
		{
			delState = f1.delete();
			mySleep (250);
			if (!delState) 
			{
				logMessage("delete: file failed " + i + " times. File="+f1.getAbsolutePath());
				System.gc();
				// Delete failure is reset to true, so the result depends only on the rename.
				delState = true;
			}
			renState = hldF.renameTo(f1);
			mySleep (250);
			if ( renState == false ) 
				logMessage("renameTo: file failed "+i+" times. File=" + f1.getAbsolutePath());
			else {
				renState = true;
				break;
			}
			System.gc();
		}

		return (delState & renState);
	}
	
	/**
	 * genAppendKeyVals - Remove existing key-values from the append key-values.
	 * 
	 * @return HashMap : Hashmap containing key-values to append.
	 * @param keyValsExisting:
	 *            HashMap - HashMap containing the key values currently existing
	 *            in base file.
	 * @param keyValsAppend:
	 *            HashMap - HashMap containing the key values requested to be
	 *            appended
	 */
	private HashMap<String, String> genAppendKeyVals(HashMap<String, String> keyValsExisting, HashMap<String, String> keyValsAppend) 
	{
		HashMap<String, String> keyValsNewRslt = new HashMap<String, String>();
		// If either map is empty the result is empty, so an empty base file gets nothing appended.
		if ((!keyValsExisting.isEmpty()) && (!keyValsAppend.isEmpty())) 
		{
			Set s = keyValsAppend.keySet();
			Iterator it = s.iterator();
			String keyStr;
			
			while (it.hasNext()) 
			{
				keyStr = (String) it.next();
				if (keyValsExisting.containsKey(keyStr) == false) 
				{
					keyValsNewRslt.put(keyStr, keyValsAppend.get(keyStr));
				}
			}
		}
		return keyValsNewRslt;
	}// End genAppendKeyVals
	
	/**
	 * genOverWriteKeyVals - Select the key-values to overwrite: keys present in
	 * the base file and in the overwrite list, with values taken from the
	 * append key-values.
	 * 
	 * @return HashMap : Hashmap containing key-values to overwrite.
	 * @param keyValsExisting:
	 *            HashMap - HashMap containing the key values currently existing
	 *            in base file.
	 * @param keyValsUnderRide:
	 *            HashMap - HashMap containing the new key values
	 * @param keyValsOverRide:
	 *            HashMap - HashMap containing the key values requested to be over
	 *            written
	 */
	private HashMap<String, String> genOverWriteKeyVals(HashMap<String, String> keyValsExisting, 
			HashMap<String, String> keyValsUnderRide,
			HashMap<String, String> keyValsOverRide) 
	{
		
		HashMap<String, String> keyValsOverWriteRslt = new HashMap<String, String>();
		if ((!keyValsExisting.isEmpty()) && (!keyValsUnderRide.isEmpty()) && (!keyValsOverRide.isEmpty())) 
		{
			// Values come from the append map; the overwrite file only selects keys, its values
			// are ignored.
			Set s = keyValsUnderRide.keySet();
			Iterator it = s.iterator();
			String keyStr;
			String valCK = null;
			String valOK = null;
			while (it.hasNext()) 
			{
				keyStr = (String) it.next();
				valCK = keyValsExisting.get(keyStr);
				valOK = keyValsOverRide.get(keyStr);
				if ((valCK != null) && (valOK != null)) {
					keyValsOverWriteRslt.put(keyStr, keyValsUnderRide.get(keyStr));
				}
			}
		}
		return keyValsOverWriteRslt;
	} // end genOverWriteKeyVals
	
	/**
	 * getKeyStr - Return the key string of a define line.
	 * 
	 * @return String: A string containing the key portion of the key-values
	 *         pair.
	 * @param line:
	 *            String - Line of text from file.
	 * @param splitter:
	 *            String - string used for splitting the Key-Value pair
	 * 
	 */
	private String getKeyStr(String line, String splitter) 
	{
		String keyStr = "";
		// Non-define lines give an empty key and are copied unchanged.
		if( line.matches(msgFormat) ) 
			keyStr = line.substring(0, line.indexOf(splitter)).trim();
		return keyStr;
	}
	
	private String unicodeConvert(String str) 
	{
	    StringBuffer ostr = new StringBuffer();
	    for (int i = 0; i < str.length(); i++)
	    {   char ch = str.charAt(i);
	        if ((ch >= 0x0020) && (ch <= 0x007e))     // Does the char need to be converted to unicode?
	        {   
	            ostr.append(ch);                      // No.
	        }
	        else                                      // Yes.
	        {   
	            ostr.append("\\u");                   // standard unicode format.
	            String hex = Integer.toHexString(str.charAt(i) & 0xFFFF);   // Get hex value of the char. 
	            for (int j = 0; j < 4 - hex.length(); j++)                  // Prepend zeros because unicode requires 4 digits
	                ostr.append("0");
	            ostr.append(hex.toUpperCase()); // standard unicode format.
	        }
	    }
	    return (new String(ostr));  //Return the stringbuffer cast as a string.
	}
	
	
  private static void mySleep(int s) {
    try {
      Thread.sleep(s);
    }
    catch (Exception sleepE) {
    } 
  }
  
  private void logMessage(String msg) 
  {
	  System.out.println(msg);
  }
}// end VDFMsgUpdate class
