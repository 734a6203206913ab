/*
 * Produces and caches image markup per icon path, using a VDFSession built in the constructor from
 * the session, manager and request. A repeated icon returns the cached string.
 */
package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * Util to create and cache image markup for icons.
 * 
 *
 */
public class PNGImageUtility {
	
	private VDFSession mVDFSession			= null;
	private HashMap mImageMap 				= null;
    private HashMap mImageAttrMap			= null;
    
    
    public PNGImageUtility(DSSession dssession, VDFManager vdfManager, HttpServletRequest hrequest){
    	try{
    		    mVDFSession = new VDFSession(dssession, vdfManager, hrequest);
    	}
    	catch(DSException ex){ex.printStackTrace();}
    	// One attribute map is reused for every call, with only its "src" entry overwritten.
    	mImageAttrMap 	= new HashMap();
		mImageMap		= new HashMap();
    }
    
	public String getImage(String icon){

		if(!mImageMap.containsKey(icon)){
			mImageAttrMap.put("src", icon);
			try{
				mImageMap.put(icon, mVDFSession.img(mImageAttrMap));
			}
			catch(Exception ex){return null;}
		}
		return (String)mImageMap.get(icon);
	    
	}

}
