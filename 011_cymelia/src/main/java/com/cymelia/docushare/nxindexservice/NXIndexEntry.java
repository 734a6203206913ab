/*
 * Carries one DS handle through indexing together with public per-entry flags (time, status,
 * exception, MIME type, XML and conversion flags) and a lazily created map of extra data. Entries
 * compare equal by handle alone, and close() drops the map so that later lookups return null.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**

	NXIndexEntry is a simple bean that is used in IndexService implementation.  
	This is used as a vessel to pass multiple information between classes.

*/
public class NXIndexEntry implements Serializable
{
	private static final long serialVersionUID = 3257291318332962096L;

	public long mytime = 0;
	public DSHandle dshandle = null;
    public boolean created = false;
    public int status = 0;
	public Exception excp = null;
	public boolean hasxml = false;
	public boolean keepConversion = true;
	public String mimetype = null;
	private Map data = null;

	/**
	 * Key names for addData/getData; the map itself accepts any string key.
	 */
	public static final String PARENTS = "parents";
	public static final String CONTENTELEMENTS = "contentElements";
	public static final String SOURCE_CONTENTELEMENTS = "source_contentElements";
	public static final String PREF_VERSION = "preferredVersion";
	public static final String RENDITION_DETAIL = "rendition_detail";


    public NXIndexEntry( DSHandle dshandle ) 
	{
		this.dshandle = dshandle;
    }


    public NXIndexEntry( DSHandle dshandle, boolean created ) 
	{
		this.dshandle = dshandle;
		this.created = created;
    }


    /**
     * The map is created on first use, so an entry that never gets extra data carries no map; a
     * repeated key replaces the earlier value.
     */
    public void addData( String key, Object value ) 
	{
		if ( data == null )
			data = new HashMap();
		data.put( key, value );
    }


    /**
     * Returns null both when nothing was ever added and when the key is absent; after close()
     * every lookup returns null until addData runs again.
     */
    public Object getData( String key ) 
	{
		if ( data == null )
			return null;
		return data.get( key );
    }


    public void close() 
	{
		if ( data != null )
		{
			data.clear();
			data = null;
		}
	}


    /**
     * Only dshandle decides equality, so two entries for the same handle match even when their
     * flags differ, e.g. for Vector.contains or indexOf.
     */
    public boolean equals(Object obj) 
    {
		return  ( (obj instanceof NXIndexEntry) &&
				  dshandle.equals( ( (NXIndexEntry)obj ).dshandle ) );
    }

}
