package com.cymelia.docushare.amber.util;

/**
 * ItemListing - Contains all necessary information
 * for the display of a single object.  Used with
 * search result listings and the like.
 *
 */

public class ItemListing {
	private String mHandle;
	private String mTitle;
	private String mImage;
	private String mAuthor;
	private String mDate;
	private String mSize;

	/**
	 * Holds display-ready strings exactly as given, with no null checks or formatting. There are
	 * no setters.
	 */
	public ItemListing(
		String handle, String title, String image,
		String author, String date, String size)
	{
		mHandle = handle;
		mTitle  = title;
		mImage  = image;
		mAuthor = author;
		mDate   = date;
		mSize   = size;
	}

	public String getHandle() { return mHandle; }

	public String getTitle() { return mTitle; }

	public String getImage() { return mImage; }

	public String getAuthor() { return mAuthor; }

	public String getDate() { return mDate; }

	public String getSize() { return mSize; }
}
