package com.cymelia.docushare.workflow.impl;

/**
 * Immutable holder for one configured event: its name, the int type converted from that name, and
 * whether it is enabled.
 */
public class DSWorkflowEventWrapper {

    // the configuration
    private String _sName = null;
    private int _iEvent = 0;
    private boolean _bEnabled = false;

    /**
     * constructor
     *
     * @param String name
     * @param int event
     * @param boolean enabled
     */
    public DSWorkflowEventWrapper(String sName, int iEvent, boolean bEnabled) {

        _sName = sName;
        // 0 when the configuration entry had no name.
        _iEvent = iEvent;
        _bEnabled = bEnabled;

        return;
    }

    /**
     * get name
     *
     * @return String name
     */
    public String getName() {
        return _sName;
    }

    /**
     * get event
     *
     * @return int event
     */
    public int getEvent() {
        return _iEvent;
    }

    /**
     * get enabled
     *
     * @return boolean enabled
     */
    public boolean getEnabled() {
        return _bEnabled;
    }
}
