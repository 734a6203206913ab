/*
 * Pairs a handle with an array of names and returns both unchanged through getHandle and getNames;
 * the array is kept by reference, so later changes by the caller show through.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.rm.DSClassificationNameItem;

  public class DSClassificationNameItemImpl implements DSClassificationNameItem {
      
    private DSHandle nextHandle;
    private String[] names;

    public DSClassificationNameItemImpl(DSHandle nextHandle, String[] names) {
        
        this.nextHandle = nextHandle;
        this.names = names;
    }
    
    @Override
    public DSHandle getHandle() {
        
        return nextHandle;
    }

    @Override
    public String[] getNames() {

        return names;
    }

}
