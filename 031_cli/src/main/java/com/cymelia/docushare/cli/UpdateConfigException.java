package com.cymelia.docushare.cli;

/**
 * UpdateConfigException is thrown when a step of the configuration update
 * (UpdateConfig, ConfigDriver, Monitor) fails to rewrite its files.
 */
public class UpdateConfigException extends Exception {
    /**
     * Public constructor
     *
     * @param reason a brief message explaining which update failed
     */
    public UpdateConfigException(String reason) {
        // There is no constructor that takes a cause, so any details must go in the reason text.
        super(reason);
    }
}
