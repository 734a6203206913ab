/*
 * Holds one MIME type's settings: the type name, flags for indexing, summarizing, HTML, HTML
 * conversion and system status, an image path and its file extensions. All are set once in the
 * constructor, and there are no setters. toString and toMap give two read-only views of the same
 * fields.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.util.CharToEntityReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MimeType implements Serializable
{

    private String mType = null;
    private boolean mIndex = false;
    private boolean mAbstract = false;
    private boolean mHtml = false;
    private boolean mCanHtml = false;
    private boolean mSystem = false;
    private String mImage = null;
    private String[] mExtensions = null;
    private char DELIM = '|';

    public MimeType( String type,
		     boolean index,
		     boolean abst,
		     boolean html,
		     boolean canHtml,
		     boolean system,
		     String image,
		     String[] extensions ) {
	mType = type;
	mIndex = index;
	mAbstract = abst;
	mHtml = html;
	mCanHtml = canHtml;
	mSystem = system;
	mImage = image;
	mExtensions = extensions;
    }
    public String getType() {
	return mType;
    }
    public boolean isIndex() {
	return mIndex;
    }
    public boolean isAbstract() {
	return mAbstract;
    }
    public boolean isHtmlEnabled() {
	return mHtml;
    }
    public boolean isHtmlConvertable() {
	return mCanHtml;
    }
    public boolean isSystem() {
	return mSystem;
    }
    public String getImage() {
	return mImage;
    }
    /**
     * Returns the internal array itself, so changes made through it show in this object and in
     * toMap.
     */
    public String[] getExtensions() {
	return mExtensions;
    }
    /**
     * Fields are joined by DELIM. For example, type text/plain with extensions txt and java ends
     * in "|extensions=txt,java" before the text goes through CharToEntityReference.
     */
    public String toString() {
	StringBuffer buf = new StringBuffer( "type=" );
	buf.append( mType );
	buf.append( DELIM );
	buf.append( "index=" );
	buf.append( mIndex );
	buf.append( DELIM );
	buf.append( "abstract=" );
	buf.append( mAbstract );
	buf.append( DELIM );
	buf.append( "html=" );
	buf.append( mHtml );
	buf.append( DELIM );
	buf.append( "system=" );
	buf.append( mSystem );
	buf.append( DELIM );
	buf.append( "image=" );
	buf.append( mImage );
	buf.append( DELIM );
	buf.append( "extensions=" );
	if ( mExtensions != null ) {
	    for ( int x=0; x < mExtensions.length; x++ ) {
		buf.append( ( x != 0 ) ? "," : "" );
		buf.append( mExtensions[ x ] );
	    }
	}

	return CharToEntityReference.getInstance().parse( buf.toString() );
    }

    public Map toMap(){
	Map map = new HashMap();
	// A missing extension list becomes a one-element array holding null, so the _exts entry is
	// never null.
	map.put( "_exts",         ( mExtensions == null ) ? new String [1] : mExtensions );
	map.put( "_system",       new Boolean( mSystem ) );
	map.put( "_indexed",      new Boolean( mIndex ) );
	map.put( "_summarized",   new Boolean( mAbstract ) );

	// the same image is used for both icon sizes
	map.put( "_iconpath1",    mImage );
	map.put( "_iconpath2",    mImage );

	return map;
    }
}
