/*
 * Holds the configured MIME types in two maps kept in step: one maps each type name to its
 * MimeType, the other maps each extension to its type name. The constructor, addMimeType,
 * removeMimeType and editMimeType update both maps together. getAttributes builds a display order
 * with system types first and custom types after.
 */
package com.cymelia.docushare.impl.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A JavaBean holding the mime types configuration.
 *
 */
public class MimeTypesBean implements DynamicConfigBean, Serializable {

    private HashMap mMap = null;
    /**
     * An extension listed by two types maps to whichever type was added last.
     */
    private HashMap mExtMap = null;
    private MimeType[] mMimeTypes = null;

    /**
     * Constructor. Inits with the supplied mimetypes
     *
     */
    public MimeTypesBean( MimeType[] mimeTypes ) {
	mMimeTypes = mimeTypes;
	mMap = new HashMap();
	mExtMap = new HashMap();
	if ( mimeTypes != null ) {
	    for ( int x=0; x < mMimeTypes.length; x++ ) {
		// A type repeated in the array replaces the earlier entry in mMap, but the earlier entry's
		// extensions stay in mExtMap.
		mMap.put( mMimeTypes[ x ].getType(), mMimeTypes[ x ] );
		addExtensions( mMimeTypes[ x ] );
	    }
	}
    }

    private void addExtensions( MimeType mimeType ) {
	String[] ext = mimeType.getExtensions();
	if ( ext != null ) {
	    for ( int i=0; i < ext.length; i++ )
		mExtMap.put( ext[ i ], mimeType.getType() );
	}
    }

    private void removeExtensions( MimeType mimeType ) {
	String[] ext = mimeType.getExtensions();
	if ( ext != null )
	    for ( int i=0; i < ext.length; i++ )
		mExtMap.remove( ext[ i ] );
    }

    public boolean addMimeType( MimeType mimeType ) {
	if ( mMap.containsKey( mimeType.getType() ) )
	    return false;
	else {
	    mMap.put( mimeType.getType(), mimeType );
	    addExtensions( mimeType );
	    return true;
	}
    }

    /**
     * Matches by type name only, and the extensions removed are those of the argument, not those
     * of the stored entry.
     */
    public boolean removeMimeType( MimeType mimeType ) {
	boolean found = mMap.containsKey( mimeType.getType() );
	if ( found ){
	    mMap.remove( mimeType.getType() );
	    removeExtensions( mimeType );
	}
	return found;
    }

    public boolean editMimeType( MimeType mimeType ) {
	if ( !mMap.containsKey( mimeType.getType() ) )
	    return false;
	else {
	    // replace the old extensions with the edited ones
	    MimeType old = (MimeType)mMap.get( mimeType.getType() );
	    if ( old != null )
		removeExtensions( old );
	    mMap.put( mimeType.getType(), mimeType );
	    addExtensions( mimeType );
	    return true;
	}
    }

    /**
     * Returns the live map, so callers see later edits.
     */
    public HashMap getExtensionMap(){
	return mExtMap;
    }

    public MimeType getMimeType( String type ) {
	return (MimeType)mMap.get( type );
    }

    public MimeType[] getMimeTypes() {
	return (MimeType[])mMap.values().toArray(
	    new MimeType[ mMap.size() ] );
    }

    public Attribute[] getAttributes(){
	Iterator iter = mMap.keySet().iterator();
	// sort them alphabetically
	ArrayList list = new ArrayList();
	while( iter.hasNext() ){
	    list.add( iter.next() );
	}
	// Keys sort in String order, so upper-case names come before lower-case ones.
	Collections.sort( list );

	// next step, order the list according to 1. system 2. custom
	ArrayList finalList = new ArrayList();
	ArrayList customList = new ArrayList();
	// For example, system type application/pdf and custom types image/gif and text/plain come out
	// as application/pdf, image/gif, text/plain; each group stays in alphabetical order.
	for( int x=0; x < list.size(); x++ ){
	    String key = (String)list.get( x );
	    MimeType mime = (MimeType)mMap.get( key );
	    if( mime.isSystem() ){
		finalList.add( new Attribute( key, mime ) );
	    }
	    else {
		customList.add( new Attribute( key, mime ) );
	    }
	}
	for( int x=0; x < customList.size(); x++ ){
	    finalList.add( customList.get( x ) );
	}

	Attribute[] attributes =
	    (Attribute[]) finalList.toArray( new Attribute[ finalList.size() ] );
	return attributes;
    }
}
