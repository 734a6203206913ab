/*
 * Guice binds each create to the FalconUserBean constructor with matching assisted parameters; the
 * String keys must match the constructor's @Assisted names.
 */
package com.cymelia.falcon.directory.bean;

import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.HashMap;

public interface  FalconUserBeanFactory {
	
	
	FalconUserBean create(@Assisted("handle") String sHandle, 
			@Assisted("provider") String provider,
			@Assisted("rdn") String rdn,
			@Assisted ArrayList<String> al,
			@Assisted HashMap<String,String> hm);
    
	FalconUserBean create();
}
