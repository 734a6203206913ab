/*
 * Holds one named link with its direction and an ordered list of target handles, which
 * DSLinkCollection writes out as one element carrying a direction attribute and a dsref child per
 * handle.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

/**
 * Class <code>DSLinkElement</code> defines the characteristics of a specific link
 */
public class DSLinkElement {
    private String _linkName;
    private String _linkDirection;
    private ArrayList<DSHandle> _linkHandles;
    
    public DSLinkElement(String linkName, String linkDirection) {
        _linkName = linkName;
        _linkDirection = linkDirection;
        _linkHandles = new ArrayList<DSHandle>();
    }
    
    public void addHandle(DSHandle handle) {
        _linkHandles.add(handle);
    }
    
    /**
     * Returns the live list, so changes made through it alter this element.
     */
    public List<DSHandle> getHandles() {
        return _linkHandles;
    }
    
    public String getName() {
        return _linkName;
    }
    
    public String getDirection() {
        return _linkDirection;
    }
        
    /**
     * Removes the first equal handle and reports whether one was found.
     */
    public boolean remove(DSHandle handle) {
        return _linkHandles.remove(handle);
    }
}
