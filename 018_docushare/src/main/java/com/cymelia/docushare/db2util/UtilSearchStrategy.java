package com.cymelia.docushare.db2util;

/**
 * An abstract interface for a search algorithm to find a key inside 
 * a byte array.
 */
public interface UtilSearchStrategy {

  /**
   * Both find methods return an index into src itself, or -1 when the key does not occur at or
   * after srcOffset.
   */
  static String footprint = "$Revision:   3.1.3.0  $";
  
	/**
	 * Returns index to the first occurance of the key inside the array.
	 * If not found then return -1;
	 * 
	 * @param src the array to search
	 * @param key the key to search for
	 * @param srcOffset the offset within the source array to start the search at
	 * @return the index into the array or -1 if not found.
	 */
	public int find(
		byte[] src, 
		byte[] key, 
		int srcOffset) 
	throws UtilException;


	/**
	 * Returns index to the first occurance of the key inside the array.
	 * If not found then return -1;
	 * 
	 * @param src the array to search
	 * @param key the key to search for
	 * @param srcOffset the offset within the source array to start the search at
	 * @return the index into the array or -1 if not found.
	 */
	public int find(
		char[] src, 
		char[] key, 
		int srcOffset)
    throws UtilException;

}
