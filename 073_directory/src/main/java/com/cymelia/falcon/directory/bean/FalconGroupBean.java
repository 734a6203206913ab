/*
 * Group variant of FalconObjectBean with no state of its own. Two @AssistedInject constructors let
 * FalconGroupBeanFactory build one from given values or empty.
 */
package com.cymelia.falcon.directory.bean;

import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.util.ArrayList;
import java.util.HashMap;

public class FalconGroupBean extends FalconObjectBean {

	@AssistedInject
	public FalconGroupBean (@Assisted("handle") String sHandle, 
			@Assisted("provider") String provider,
			@Assisted("rdn") String rdn,
			@Assisted ArrayList<String> al,
			@Assisted HashMap<String,String> hm)
	{
		// The parent copies the membership list but keeps the map reference.
		super(sHandle,provider,rdn,al,hm);
	}
	
	@AssistedInject
	public FalconGroupBean()
	{
		
	}
	
}
