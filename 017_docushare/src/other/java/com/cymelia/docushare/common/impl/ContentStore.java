/*
 * Reads and writes content store settings: location, bucket count and additional roots. The config
 * is home/config/ContentStore.properties, handled by the properties bean; when that file is
 * missing, most methods fall back to the same name ending in .xml, handled by the XML bean.
 * Nothing is cached between calls except the static additional-root table, keyed by consecutive
 * index strings from "0". roots() refills that table from the file, addRoot appends to it, and
 * update writes it out.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.content.impl.ContentStorePropertyBean;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class ContentStore {
    /**
     * Read once when the class loads; if the property is unset, every config path starts with the
     * text null.
     */
    private static String _sHome = System.getProperty( "com.cymelia.docushare.install" );
    private static String _sContentStore = null;
    private static final String _sConfigFile = "ContentStore.properties";
    private static int _iContentStoreBuckets = 512; // default value
    private static Hashtable<String,ContentStoreRoot> _htAdditionalRoots = null;

    /**
     * Write the content store location and bucket count to the config,
     * creating the content store directory if needed.
     *
     *@param  sContentStore         content store location
     *@param  iContentStoreBuckets  number of buckets
     *@return                       true on success
     */
    public boolean update( String sContentStore, int iContentStoreBuckets ) {
	String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
	_sContentStore = sContentStore;
	_iContentStoreBuckets = iContentStoreBuckets;
	// The config is written before the directory is checked, so a failing directory check still
	// leaves the new values on disk.
	boolean bResult = parseContentStore( sFile );

	// Create the dir if it doesn't exist
	File fContentStore = new File( sContentStore );
	if ( fContentStore.exists() ) {
	    // An existing path that is a file, not a directory, fails the update.
	    if ( !fContentStore.isDirectory() ) {
		bResult = false;
	    }
	} else {
	    // A failed config write is kept even when the directory is created successfully.
	    bResult = fContentStore.mkdirs() && bResult;
	}

	return bResult;
    }


    /**
     * Get ContentStore location
     */
    public String location() {
	// Each call rereads the file, so changes from update are seen right away.
	String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
	String sLocation = getLocation( sFile );
	return sLocation;
    }

    /**
     * Get Buckets size
     */
    public String buckets() {
	String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
	String sBuckets = getBuckets( sFile );
	return sBuckets;
    }

    /**
     * Find out if additional Roots are enabled
     */
    public boolean additionalRoots() {
	String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
	return getAdditionalRoots( sFile );
    }

    /**
     * Get number of roots
     */
    public int roots() {
	String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
	return getRoots( sFile );
    }

    /**
     * Get root information
     */
    public ContentStoreRoot getRoot( int iRoot ) {
	String sKey = Integer.toString( iRoot );
	// The table is null until roots() or addRoot has run. An index with no entry returns null.
	return _htAdditionalRoots.get( sKey );
    }


    /**
     * Add an additional root under the next free index.
     *
     *@param  csrRoot  the root to add
     */
    public void addRoot( ContentStoreRoot csrRoot ) {
	if ( _htAdditionalRoots == null ) {
	    _htAdditionalRoots = new Hashtable<String,ContentStoreRoot>();
	}

	// The size works as the next key only because keys run 0 to n-1 and nothing removes entries;
	// with "0" and "1" present, the new root gets "2".
	int iCount = _htAdditionalRoots.size();
	String sNext = Integer.toString( iCount );

	_htAdditionalRoots.put( sNext, csrRoot );
    }

    private boolean parseContentStore( String sFile ) {
	boolean bResult = true;

	// When neither file exists, nothing is written and the result stays true.
	if ( new File( sFile ).exists() ) {
	    ContentStorePropertyBean cspb = new ContentStorePropertyBean();
	    
	    try {
		cspb.load( sFile );
		cspb.setContentStoreRoot( _sContentStore );
		cspb.setNumberOfDirectories( _iContentStoreBuckets );
		if ( _htAdditionalRoots != null ) {

		    // Any non-null table, even an empty one left by roots(), turns additional roots on.
		    cspb.setEnableAdditionalRoots( true );
		    int iCount = _htAdditionalRoots.size();
		    for ( int i = 0; i< iCount; i++ ) {
			String sKey = Integer.toString( i );
			ContentStoreRoot csr = _htAdditionalRoots.get( sKey );
			// The key string doubles as the root's index in the bean.
			cspb.setAdditionalRoot( csr.getLocation(), csr.getSize(), sKey );
		    }
		}
		cspb.store( sFile );
	    } catch ( FileNotFoundException fnfe ) {
		bResult = false;
	    } catch ( IOException ioe ) {
		bResult = false;
	    }
	} 
	else {
	// In the XML branch only the bucket count is written back; the location and roots are not set.
	if ( sFile.endsWith( ".properties" ) ) {
	    // Both strings are regex forms: the pattern matches a literal .properties and the
	    // replacement yields .xml, so config/ContentStore.properties becomes
	    // config/ContentStore.xml.
	    String xmlFileName = sFile.replaceFirst( "\\.properties", "\\.xml" );
	    
	    if ( new File( xmlFileName ).exists() ) {
		ContentStorePropertyBeanXML cspb = new ContentStorePropertyBeanXML();
		
		try {
		    cspb.loadXML( xmlFileName);
		    cspb.setNumberOfDirectories( _iContentStoreBuckets );
		    if ( _htAdditionalRoots != null ) {
			
			int iCount = _htAdditionalRoots.size();
			for ( int i = 0; i< iCount; i++ ) {
			    String sKey = Integer.toString( i );
			    ContentStoreRoot csr = _htAdditionalRoots.get( sKey );
			}
		    }
		    cspb.storeXML( xmlFileName );
		} catch ( FileNotFoundException fnfe ) {
		    bResult = false;
		} catch ( IOException ioe ) {
		    bResult = false;
		}}}}

	return bResult;
    }

    private String getLocation( String sFile ) {
	String sResult = null;

	// Returns null when neither file exists or reading fails, because the exceptions are
	// swallowed.
	if ( new File( sFile ).exists() ) {
	    ContentStorePropertyBean cspb = new ContentStorePropertyBean();

	    try {
		cspb.load( sFile );

		sResult = cspb.getContentStoreRoot();
	    } catch ( FileNotFoundException fnfe ) {
	    } catch ( IOException ioe ) {
	    }
	} else if ( sFile.endsWith( ".properties" ) ) {
	    String xmlFileName = sFile.replaceFirst( "\\.properties", "\\.xml" );
	      
	    if ( new File( xmlFileName ).exists() ) {
		ContentStorePropertyBeanXML cspb = new ContentStorePropertyBeanXML();
	    	  
		try {
		    cspb.loadXML( xmlFileName );
		    sResult = cspb.getContentStoreRoot();
		} catch ( IOException ioe ) {
		}
	    }
	}

	return sResult;
    }

    private String getBuckets( String sFile ) {
	String sResult = null;

	if ( new File( sFile ).exists() ) {
	    ContentStorePropertyBean cspb = new ContentStorePropertyBean();

	    try {
		cspb.load( sFile );

		int iBuckets = cspb.getNumberOfDirectories();
		// The bucket count is returned as a string; it is null on the same failures as
		// getLocation.
		sResult = Integer.toString( iBuckets );
	    } catch ( FileNotFoundException fnfe ) {
	    } catch ( IOException ioe ) {
	    }
	}  else if ( sFile.endsWith( ".properties" ) ) {
	    String xmlFileName = sFile.replaceFirst( "\\.properties", "\\.xml" );
	      
	    if ( new File( xmlFileName ).exists() ) {
		ContentStorePropertyBeanXML cspb = new ContentStorePropertyBeanXML();
	    	  
		try {
		    cspb.loadXML( xmlFileName );
		    int iBuckets = cspb.getNumberOfDirectories();
		    sResult = Integer.toString( iBuckets );
		} catch ( IOException ioe ) {
		}
	    }
	}

	return sResult;
    }

    private boolean getAdditionalRoots( String sFile ) {
	boolean bAdditionalRoots = false;

	// This method has no XML fallback: without the properties file it reports false.
	if ( new File( sFile ).exists() ) {
	    ContentStorePropertyBean cspb = new ContentStorePropertyBean();

	    try {
		cspb.load( sFile );
		bAdditionalRoots = cspb.getEnableAdditionalRoots();
	    } catch ( FileNotFoundException fnfe ) {
	    } catch ( IOException ioe ) {
	    }
	} else {
	    bAdditionalRoots = false;
	}

	return bAdditionalRoots;
    }

    private int getRoots( String sFile ) {
	int iRoots = 0;

	if ( new File( sFile ).exists() ) {
	    ContentStorePropertyBean cspb = new ContentStorePropertyBean();
	    // The table is replaced on every call, discarding roots added with addRoot.
	    _htAdditionalRoots = new Hashtable<String,ContentStoreRoot>();

	    try {
		cspb.load( sFile );

		// Read roots until we don't anymore
		boolean bLoop = true;
		// Example: paths at indexes 0 and 1 and null at 2 store keys "0" and "1" and return 2. Any
		// exception also ends the loop, keeping the roots already read.
		while ( bLoop ) {
		    try {
			String sLocation = cspb.getRepoPath( iRoots );
			if ( sLocation == null ) {
			    bLoop = false;
			} else {
			    String sSize = Long.toString( cspb.getRepoLimit( iRoots ) );

			    ContentStoreRoot csr = new ContentStoreRoot( sLocation, sSize );
			    String sKey = Integer.toString( iRoots );
			    _htAdditionalRoots.put( sKey, csr );
			}
		    } catch ( Exception e ) {
			bLoop = false;
		    }

		    // The count grows only after a root was stored, so it always equals the number of
		    // entries.
		    if ( bLoop ) {
			iRoots++;
		    }
		}
	    } catch ( FileNotFoundException fnfe ) {
	    } catch ( IOException ioe ) {
	    }
	}  else if ( sFile.endsWith( ".properties" ) ) {
	    String xmlFileName = sFile.replaceFirst( "\\.properties", "\\.xml" );
	      
	    if ( new File( xmlFileName ).exists() ) {
		ContentStorePropertyBeanXML cspb = new ContentStorePropertyBeanXML();
	    	  
		try {
		    _htAdditionalRoots = new Hashtable<String,ContentStoreRoot>();
		    
		    cspb.loadXML( xmlFileName );
		    
		    // Read roots until we don't anymore
		    boolean bLoop = true;
		    while ( bLoop ) {
			try {
			    String sLocation = cspb.getRepoPath( iRoots );
			    if ( sLocation == null ) {
				bLoop = false;
			    } else {
				String sSize = Long.toString( cspb.getRepoLimit( iRoots ) );
				
				ContentStoreRoot csr = new ContentStoreRoot( sLocation, sSize );
				String sKey = Integer.toString( iRoots );
				_htAdditionalRoots.put( sKey, csr );
			    }
			} catch ( Exception e ) {
			    bLoop = false;
			}
			
			if ( bLoop ) {
			    iRoots++;
			}
		    }
		} catch ( IOException ioe ) {
		}
	    }
	}

	return iRoots;
    }
}
