package com.cymelia.docushare.nxindexservice;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
    A bean that contains NetExcerptor IndexService configuration values.
    This class is used to pass these values from the IndexService 
    implementation to the implementation classes.

*/


public class NXIndexConfigBean implements Serializable
{

	// the following members are NetExcerptor configuration parameters:

	private RenditionDetailPropertyTuple[] renditionDetailTuples = null;
	private CollectionDetailTuple[] collectionDetailTuple = null;
	private String logLevel = "INFO";
	private int timeout = 30;
	private int chunkSize = 100;
	private Map data = null;


    /**
        Constructs NXIndexConfigBean object.
    */

	public NXIndexConfigBean() 
	{
		// The map is created eagerly, so put and get never see a null map.
		data = new HashMap();
	}


    /**

        Returns a RenditionDetailPropertyTuple array.<br>  

        @return a RenditionDetailPropertyTuple[] array.

    */
    public RenditionDetailPropertyTuple[] getRenditionDetailPropertyTuples() 
	{
        return renditionDetailTuples;
    }

    /**

        Sets the RenditionDetailPropertyTuple array.  IndexService uses 
		this method to set this member "renditionDetailTuples".<br>  

        @param renditionDetailTuples the 
			RenditionDetailPropertyTuple array to be set.
    */
    public void setRenditionDetailPropertyTuples( 
		RenditionDetailPropertyTuple[] renditionDetailTuples ) 
	{
        this.renditionDetailTuples = renditionDetailTuples;
    }

    /**

        Returns a CollectionDetailTuple array.<br>  

        @return a CollectionDetailTuple[] array.

    */
    public CollectionDetailTuple[] getCollectionDetailTuples() 
	{
        return collectionDetailTuple;
    }

    /**

        Sets the CollectionDetailTuple array.  IndexService uses 
		this method to set this member "collectionDetailTuple".<br>  

        @param collectionDetailTuple the 
			CollectionDetailTuple array to be set.
    */
    public void setCollectionDetailTuples( 
		CollectionDetailTuple[] collectionDetailTuple ) 
	{
        this.collectionDetailTuple = collectionDetailTuple;
    }


    /**
        Gets the value of log level.
        @return String log level value
    */
    public String getLogLevel() 
	{
		return logLevel;
	}


    /**
        Sets the value of log level value.

        @param logLevel log level value.
    */
    public void setLogLevel( String logLevel ) 
	{
		this.logLevel = logLevel;
	}


    /**
        Gets the value of NetExcerptor job timeout value.
        @return int timeout value in minutes.
    */
    public int getTimeout() 
	{
		return timeout;
	}


    /**
        Sets the value of job timeout value.

        @param timeout timeout value in minutes.
    */
    public void setTimeout( int timeout ) 
	{
		// No range check is made; with the default of 30, a job times out after 30 * 60 * 1000 =
		// 1,800,000 ms.
		this.timeout = timeout;
	}


    /**
        Gets the value of IndexAll chunk size.
        @return int IndexAll chunk size.
    */
    public int getIndexAllChunkSize() 
	{
		return chunkSize;
	}


    /**
     * No range check is made, so zero or negative sizes are passed on unchanged.
     */
    public void setIndexAllChunkSize( int chunkSize ) 
	{
		this.chunkSize = chunkSize;
	}


    /**
     * Values are stored as strings; a null key or value is accepted by the HashMap and a later put
     * with the same key replaces the earlier value.
     */
    public void put( String key, String value )
	{
		data.put( key, value ); 
	}


    public String get( String key )
	{
		// Returns null both for a missing key and for a key stored with a null value.
		return (String) data.get( key );
	}


    /**
     * Only the exact lowercase string "true" enables a flag; "TRUE", " true" or a missing key all
     * give false.
     */
    public boolean isEnabled( String key )
	{
		String val = get( key );
		if ( (val != null) && val.equals( "true" ) )
			return true;
		return false;
	}


}
