package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;

import java.io.Serializable;

/** 
 * A form data is all the information we have about a Formlizer form.
 */
public class DSFormData implements Serializable
{
	/**
	 * A fixed UID keeps serialised instances readable as long as the field layout stays
	 * compatible.
	 */
	static final private long serialVersionUID = -2649312999697890552L;

	private String formURL = null;
	/**
	 * A non-null GUID is always held in a fresh 24-byte buffer. A shorter input leaves the tail
	 * zero-filled.
	 */
	private byte [] guid1 = null, guid2 = null;
	private int glyphWidth = 0, glyphHeight = 0;
	/**
	 * No setter exists, so this is always 0.25 unless set by deserialisation.
	 */
	private float eccFraction = 0.25f;
	private float glyphSize = 2.4f;
	private String userName = null;
	private boolean asFirstPage = false;
	private boolean isBadForm = false;
	private int pageCount = 0;
	private DSContentElement [] eles = null;
	private DSContentElement forwardContent = null;
	private boolean hasError = false;
	private DSContentElement errorPage = null;
	private String errorMessages = null;
	

	/** 
	 * Constructs a form data object
	 *
	 * @param url The URL of the form definition file
	 * @param guid1 First GUID. Can be null.
	 * @param guid2 Second GUID. Can be null.
	 * @param userName The user name
	 * @param glyphSize The glyph size
	 */
	public DSFormData (String url, byte [] guid1, byte [] guid2,
					String userName, float glyphSize)
	{
		formURL = url;
		if (guid1 != null) {
			this.guid1 = new byte [24];
			// A source longer than 24 bytes makes arraycopy throw IndexOutOfBoundsException.
			System.arraycopy(guid1, 0, this.guid1, 0, guid1.length);
		}
		if (guid2 != null) {
			this.guid2 = new byte [24];
			System.arraycopy(guid2, 0, this.guid2, 0, guid2.length);
		}
		this.userName = userName;
		this.glyphSize = glyphSize;
	}
	

	/**
	 * Sets the glyph/image width 
	 * @param w Glyph width
	 */
	public void setWidth (int w)
	{
		this.glyphWidth = w;
	}
	

	/**
	 * Sets the glyph/image height 
	 * @param h Glyph height
	 */
	public void setHeight (int h)
	{
		this.glyphHeight = h;
	}
	
	
	/**
	 * Gets the form definition URL
	 * @return form definition URL
	 */
	public String getURL ()
	{
		return formURL;
	}

	
	/**
	 * Gets the first GUID, which could be null
	 * @return first GUID
	 */
	public byte [] getGUID1 ()
	{
		return guid1;
	}


	/**
	 * Gets the second GUID, which could be null
	 * @return second GUID
	 */
	public byte [] getGUID2 ()
	{
		return guid2;
	}
	

	/**
	 * Gets the glyph/image width 
	 * @return glyph width
	 */
	public int getWidth ()
	{
		return glyphWidth;
	}

	
	/**
	 * Gets the glyph/image height 
	 * @return glyph height
	 */
	public int getHeight ()
	{
		return glyphHeight;
	}


	/**
	 * Gets the error correction fraction
	 * @return error correction fraction
	 */
	public float getEcc ()
	{
		return eccFraction;
	}


	/**
	 * Gets the glyph size
	 * @return glyph size
	 */
	public float getGlyphSize ()
	{
		return glyphSize;
	}
	

	/**
	 * Gets the user name 
	 * @return user name
	 */
	public String getUserName ()
	{
		return userName;
	}


		/**
	 * Gets the contents as separate images/files
	 * @return images/files
	 */
	public DSContentElement [] getContent ()
	{
		return eles;
	}


	/**
	 * Indicate whether the images is the first page or not
	 */
	public boolean getAsFirstPage()
	{
		return asFirstPage;
	}


	/**
	 * Indicate whether any bad Formlizer form was created
	 */
	public boolean getIsBadForm()
	{
		return isBadForm;
	}

	/**
	 * True when neither a form URL nor a first GUID is set.
	 */
         public boolean noForm ()
	{
		// A form counts as present if either the URL or the first GUID is set. The second GUID is
		// not checked.
		return formURL == null && guid1 == null;
	}

	/** Gets the page count */
	public int getPageCount() 
	{
		return pageCount;
	}

	/** Gets an indication of whether an error has occurred during conversion */
	public boolean getHasError()
	{
		return hasError;
	}

	public DSContentElement getErrorPage()
	{
		return errorPage;
	}


	/** 
	 * Get more description of the error occurred during conversion.
	 */
	public String getErrorMessages()
	{
		return errorMessages;
	}


	/** 
	 * getForwardContent()
	 * Get the content element containing the forwarded message.
	 */
	public DSContentElement getForwardContent()
	{
		return forwardContent;
	}


	/**
	 * Sets the contents
	 * @param ele images/files
	 */
	public void setContent (DSContentElement [] ele)
	{
		eles = ele;
	}


	/**
         * Indicate whether the images is the first page or not
	 */
	public void setAsFirstPage(boolean b)
	{
		this.asFirstPage = b;
	}


	/**
         * Indicate whether any bad Formlizer form was created
	 */
	public void setIsBadForm(boolean b)
	{
		this.isBadForm = b;
	}
	

	/** Sets the page count */
	public void setPageCount(int c) 
	{
		pageCount = c;
	}


	/** Sets an indication of whether an error has occurred during conversion */
	public void setHasError(boolean b)
	{
		hasError = b;
	}


	public void setErrorPage(DSContentElement ele)
	{
		errorPage = ele;
	}


	/** 
	 * setErrorMessages(String err)
	 * Set more description of the error occurred during conversion.
	 */
	public void setErrorMessages(String err)
	{
		this.errorMessages = err;
	}


	/** 
	 * setForwardContent(DSContentElement ele)
	 * Set the content element containing the forwarded message.
	 */
	public void setForwardContent(DSContentElement ele)
	{
		this.forwardContent = ele;
	}

	
	/**
	 * Each element is opened before close(true), and failures in either call are ignored so that
	 * every element gets processed. Afterwards the array is dropped, so a second call does
	 * nothing.
	 */
	public void closeContents ()
	{
		if ( eles == null)
			return;
		// each element is opened, then closed with close(true); failures are ignored
		for (int i = 0; i < eles.length; i++) {
			try {
				eles[i].open();
			}
			catch (Exception ex) {}
			try {
				// The close(true) call runs even if open() threw.
				eles[i].close(true);
			}
			catch (Exception ex) {}
		}
		eles = null;
	}


	/**
	 * This follows the same open-then-close(true) sequence as closeContents. Errors are ignored,
	 * and the field is cleared so repeated calls do nothing.
	 */
	public void closeForwardContent()
	{
		if (forwardContent == null)
			return;
		try {
			forwardContent.open();
		}
		catch (Exception ex) {}
		try {
			forwardContent.close(true);
		}
		catch (Exception ex) {}
		forwardContent = null;
	}


	/**
	 * This handles the error page the same way: errors are ignored, and clearing the field makes
	 * the call idempotent.
	 */
	public void closeErrorPage()
	{
		if (errorPage == null)
			return;
		try {
			errorPage.open();
		}
		catch (Exception ex) {}
		try {
			errorPage.close(true);
		}
		catch (Exception ex) {}
		errorPage = null;
	}

	
	/**
	 * Releases all three kinds of content held by this object. Each step ignores its own failures,
	 * so a failure in one never stops the later ones.
	 */
	public void close()
	{
		closeContents();
		closeForwardContent();
		closeErrorPage();
	}
}
