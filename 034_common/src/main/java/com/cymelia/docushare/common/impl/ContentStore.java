/*
 * Reads and writes the content-store settings in ContentStore.properties, under the config
 * directory of the install path taken from the com.cymelia.docushare.install system property.
 * update writes the location, the bucket count and any roots queued through addRoot into that
 * file, and makes sure the location exists as a directory. location, buckets, additionalRoots and
 * roots reload the file on every call. All state is static, so every instance shares the same
 * staged values and the same root table; roots rebuilds that table from the file, and getRoot
 * reads from it by index.
 */
package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.content.impl.ContentStorePropertyBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class ContentStore {
	/**
	 * Null when the system property is unset, in which case every path built here starts with the
	 * text null.
	 */
	private static String _sHome = System.getProperty("com.cymelia.docushare.install");
	private static String _sContentStore = null;
	private static final String _sConfigFile = "ContentStore.properties";
	private static int _iContentStoreBuckets = 512;
	/**
	 * Roots are keyed by their zero-based index as a decimal string ("0", "1", ...). The table
	 * stays null until addRoot or roots runs, and parseContentStore relies on the keys running
	 * without gaps from 0.
	 */
	private static Hashtable<String, ContentStoreRoot> _htAdditionalRoots = null;
	
	public ContentStore() {
	}
	
	/**
	 * Writes the settings to the properties file first, then checks the directory; a false from
	 * the file write is kept even when the missing directory is created.
	 */
	public boolean update(String sContentStore, int iContentStoreBuckets) {
		String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
		_sContentStore = sContentStore;
		_iContentStoreBuckets = iContentStoreBuckets;
		boolean bResult = parseContentStore(sFile);
		
		// create the content store directory if necessary
		File fContentStore = new File(sContentStore);
		// If a plain file already sits at this path, the result is false and nothing is created.
		if (fContentStore.exists()) {
			if (! fContentStore.isDirectory()) {
				bResult = false;
			}
		} else {
			bResult = fContentStore.mkdirs() && bResult;
		}
		
		return bResult;
	}
	
	/**
	 * location and buckets return null, and additionalRoots returns false, when the file cannot be
	 * read.
	 */
	public String location() {
		String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
		return getLocation(sFile);
	}
	
	public String buckets() {
		String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
		return getBuckets(sFile);
	}
	
	public boolean additionalRoots() {
		String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
		return getAdditionalRoots(sFile);
	}
	
	public int roots() {
		String sFile = _sHome + File.separator + "config" + File.separator + _sConfigFile;
		return getRoots(sFile);
	}
	
	/**
	 * Uses the same decimal-string key that addRoot and roots assign, so index 1 finds the second
	 * root; an index not in the table gives null.
	 */
	public ContentStoreRoot getRoot(int iRoot) {
		String sKey = Integer.toString(iRoot);
		return _htAdditionalRoots.get(sKey);
	}
	
	public void addRoot(ContentStoreRoot csrRoot) {
		if (_htAdditionalRoots == null) {
			_htAdditionalRoots = new Hashtable<String, ContentStoreRoot>();
		}
		// The new key is the current size, so roots added to an empty table get keys 0, 1, 2 in
		// order.
		int iCount = _htAdditionalRoots.size();
		String sNext = Integer.toString(iCount);
		_htAdditionalRoots.put(sNext, csrRoot);		
	}
	
	private boolean parseContentStore(String sFile) {
		boolean bResult = true;
		ContentStorePropertyBean cspb = new ContentStorePropertyBean();
		
		try {
			// The file is loaded first, the setters are applied on top of what was read, and the
			// result is stored back to the same path.
			cspb.load(sFile);
			cspb.setContentStoreRoot(_sContentStore);
			cspb.setNumberOfDirectories(_iContentStoreBuckets);
		 	// The additional-roots flag is set only when the table exists; with no table this
		 	// method does not touch that flag.
		 	if (_htAdditionalRoots != null) {
		 		cspb.setEnableAdditionalRoots(true);
		 		int iCount = _htAdditionalRoots.size();
		 		for (int i = 0; i < iCount; i++) {
		 			String sKey = Integer.toString(i);
		 			ContentStoreRoot csr = _htAdditionalRoots.get(sKey);
		 			cspb.setAdditionalRoot(csr.getLocation(), csr.getSize(), sKey);
		 		}
		 	}
			cspb.store(sFile);
		} catch (FileNotFoundException fnfe) {
			bResult = false;
		} catch (IOException ioe) {
			bResult = false;
		}
		
		return bResult;
	}
	
	private String getLocation(String sFile) {
		String sResult = null;
		ContentStorePropertyBean cspb = new ContentStorePropertyBean();
		
		try {
			cspb.load(sFile);
			sResult = cspb.getContentStoreRoot();
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe) {
		}

		return sResult;	
	}
	
	private String getBuckets(String sFile) {
		String sResult = null;
		ContentStorePropertyBean cspb = new ContentStorePropertyBean();
		
		try {
			cspb.load(sFile);
			int iBuckets = cspb.getNumberOfDirectories();
			sResult = Integer.toString(iBuckets);
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe) {
		}

		return sResult;			
	}

	private boolean getAdditionalRoots(String sFile) {
		boolean bAdditionalRoots = false;
		ContentStorePropertyBean cspb = new ContentStorePropertyBean();
		
		try {
			cspb.load(sFile);
			bAdditionalRoots = cspb.getEnableAdditionalRoots();
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe) {
		}

		return bAdditionalRoots;	
	}

	private int getRoots(String sFile) {
		int iRoots = 0;
		ContentStorePropertyBean cspb = new ContentStorePropertyBean();
		// The table is replaced before loading, so roots queued by addRoot are dropped, and a
		// failed load leaves it empty with a result of 0.
		_htAdditionalRoots = new Hashtable<String, ContentStoreRoot>();
		
		try {
			cspb.load(sFile);
			boolean bLoop = true;
			while (bLoop) {
				String sLocation;
				String sSize;
				try {
					// Probing stops at the first index whose path is null or whose lookup throws.
					// With paths at 0 and 1 and none at 2, the table gets keys "0" and "1" and 2
					// is returned.
					sLocation = cspb.getRepoPath(iRoots);
					if (sLocation == null) {
						bLoop = false;
					} else {
						// The limit is kept as its decimal text, matching the String size that
						// parseContentStore passes back to the bean.
						sSize = Long.toString(cspb.getRepoLimit(iRoots));
						ContentStoreRoot csr = new ContentStoreRoot(sLocation, sSize);
			 			String sKey = Integer.toString(iRoots);
			 			_htAdditionalRoots.put(sKey, csr);
					}
				} catch (Exception e) {
					bLoop = false;
				}
				if (bLoop) {
					iRoots++;
				}
			}
			
		} catch (FileNotFoundException fnfe) {
			
		} catch (IOException ioe) {
			
		}
		
		return iRoots;	
	}

}
