package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Maps numeric IDs, stored as decimal string keys, to class names in one static Properties shared
 * by the whole process. IDs travel as 4-byte big-endian arrays.
 */
public class DSClassNameIDMap {

	private static Properties classnameMap = new Properties();

	/**
	 * Tries to load a classname map, any exception thrown if something
	 * goes wrong. If not, the numbers of classnames will start from 1,
	 * and the map in ram should be saved for later use.
	 * @param mapPath the 'full' path of the map.
	 */
	public synchronized static void loadMapFile(String mapPath) 
	throws DSException
	{
		try (FileInputStream fis = new FileInputStream(new File(mapPath))) {
			classnameMap.load(fis);
		}
		catch (Exception ex) {
			// Any load failure, including a missing file, is rethrown as DSException FILE_NOT_FOUND carrying
			// the cause's message. Entries loaded before the failure stay in the map.
			throw new DSException(DSException.FILE_NOT_FOUND,
				ex.getMessage());
		}
	}


	/**
	 * Tries to save a classname map, any exception thrown if something
	 * goes wrong. If all goes right, the numbers of classnames should
	 * be available next time the server starts.
	 * @param mapPath the 'full' path of the map.
	 */
	public synchronized static void saveMapToFile(String mapPath) 
	throws DSException
	{
		try (FileOutputStream fos = new FileOutputStream(new File(mapPath))) {
			classnameMap.store(fos, "Don't touch!");
		}
		catch (Exception ex) { // whatever problem might have occured
			throw new DSException(DSException.FILE_NOT_FOUND,
				ex.getMessage());
		}
	}


	/**
	 * @param clsname the classname to look up or register
	 * @param mapPath the 'full' path the map is saved to when a new classname is added
	 * @return the ID of the classname as a 4-byte big-endian array,
	 * or null if no ID could be found.
	 */
	public synchronized static byte[] getClassnameID(String clsname, String mapPath)
	{
		String theID = null;

		// containsValue and the key scan below are linear in the map size. The loop takes the
		// first matching key it meets.
		if (classnameMap.containsValue(clsname)) {
			Enumeration en = classnameMap.keys();
			while(en.hasMoreElements()) {
				String key = (String)en.nextElement();
				String cls = (String)classnameMap.get(key);
				if ( cls.equals(clsname) ) {
					theID = key;
					break;
				}
			}
		}
		else { // none found, add one and save the map
			// A new ID is size()+1, so the IDs stay 1..n only while no key is removed. If the map
			// is empty, the first ID is "1".
			theID = String.valueOf(classnameMap.size()+1);
			classnameMap.put(theID, clsname);
			try {
				// A failed save leaves the new entry in memory only, and the ID is still returned.
				saveMapToFile(mapPath);
			} catch (Exception e) { }
		}
		return theID == null? null : longToByteArray(Long.parseLong(theID));
	}

	public static Properties getClassNameMap()
	{
		return classnameMap;
	}

	public static String getClass(byte [] num)
	{
		long n = byteArrayToLong(num);
		String key = String.valueOf(n);
		// An unknown ID gives null instead of an exception.
		if ( !classnameMap.containsKey(key) )
			return null;
		return (String)classnameMap.get(key);
	}

	private static byte [] longToByteArray( long a )
	{
		byte[] ret = new byte[4];
		long b = a;
		for(int i=3; i>=0; i--) {
			// Only the low 32 bits survive. For example, 258 becomes {0,0,1,2}.
			ret[i] = (byte)( 0xff & b );
			b >>= 8;
		}
		return ret;
	}
	
	private static long byteArrayToLong( byte [] a )
	{
		long ret = 0;

		for(int i=0; i<4; i++) {
			ret <<= 8;
			// Masking with 0xff stops a negative byte from sign-extending. The result is always in
			// 0..2^32-1, and the array needs at least 4 bytes.
			int b = 0xff & (int)( a[i] );
			ret |= (long)b ;
		}
		return ret;
	}
}
