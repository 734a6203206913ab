package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

import java.io.Serializable;

/**
 * Represents the labels for a link type in a locale.
 * This object will be empty if the label set does not exist or contain label
 * information.
 * Use the methods in this class to get the link labels.
 *
 */
public class DbLinkLabels implements Serializable {
    
    /**
     * Every label starts out null, and its getter throws LABEL_NOT_DEFINED until the
     * matching setter has been called.
     */
    private String linkName = null;
    private String linkSourceLabel = null;
    private String linkSourceHelpText = null;
    private String linkDestinationLabel = null;
    private String linkDestinationHelpText = null;

    /**
     * Return the link name label.
     */
    public String getLinkName() throws DSException {
        // A missing label throws rather than returning null, so callers must catch DSException
        // instead of testing for null.
        if (linkName == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The link name label for this locale isn't in the database");
        }

        return linkName;
    }

    /**
     * Return the link source label.
     */
    public String getLinkSourceLabel() throws DSException {
        if (linkSourceLabel == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The link source label for this locale isn't in the database.");
        }

        return linkSourceLabel;
    }
    
    /**
     * Return the link source help text.
     */
    public String getLinkSourceHelp() throws DSException {
        if (linkSourceHelpText == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The link source help text for this locale isn't in the database.");
        }

        return linkSourceHelpText;
    }

    /**
     * Return the link destination label.
     */
    public String getLinkDestinationLabel() throws DSException {
        if (linkDestinationLabel == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The link destination label for this locale isn't in the database.");
        }

        return linkDestinationLabel;
    }
    
    /**
     * Return the link destination help text.
     */
    public String getLinkDestinationHelp() throws DSException {
        if (linkDestinationHelpText == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The link destination help text for this locale isn't in the database.");
        }

        return linkDestinationHelpText;
    }

    /**
     * Set link name.
     */
    public void setLinkName(String linkName) {
        // Passing null here puts the field back into the missing state, and getLinkName will throw
        // again.
        this.linkName = linkName;
    }

    /**
     * Add the label
     */
    public void addLinkSourceLabel(String linkSourceLabel) {

        // This replaces any earlier value rather than adding to it, despite the method name.
        this.linkSourceLabel = linkSourceLabel;
    }

    /**
     * Add the help text for the label.
     */
    public void addLinkSourceHelp(String linkSourceHelpText) {
        this.linkSourceHelpText = linkSourceHelpText;
    }

    /**
     * Add the label
     */
    public void addLinkDestinationLabel(String linkDestinationLabel) {
        this.linkDestinationLabel = linkDestinationLabel;
    }

    /**
     * Add the help text for the label.
     */
    public void addLinkDestinationHelp(String linkDestinationHelpText) {
        this.linkDestinationHelpText = linkDestinationHelpText;
    }
}
