package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.authentication.impl.ConfigChangeEvent;
import com.cymelia.docushare.directory.DirectoryException;

import java.util.EventListener;

/**
 * Listener of the directory configurations (DirectoryConfigCommon, DirectoryConfigLDAP), told when
 * a configuration is saved; it may refuse the new configuration with a DirectoryException.
 */
public interface ConfigChangeListener extends EventListener {

    /**
     * A DirectoryException thrown here leaves save() after the file is already written, and later
     * listeners are not told.
     */
    public void configChanged(ConfigChangeEvent cceEvent) throws DirectoryException;
}
