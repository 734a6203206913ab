package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

import java.io.Serializable;

/**
 * Represents the labels for an op type in a locale.
 * This object will be empty if the label set does not exist or contain label
 * information.
 * Use the methods in this class to get the op labels.
 *
 */
public class DbOpLabels implements Serializable {
    
    /**
     * op defaults to 0 until setOp is called, and getOp never throws even though it declares
     * DSException.
     */
    private int op;
    private String opLabel = null;
    private String opHelpText = null;

    /**
     * Return the op.
     */
    public int getOp() throws DSException {
	return op;
    }

    /**
     * Return the op label.
     */
    public String getOpLabel() throws DSException {
        // Like the link labels, a missing label throws LABEL_NOT_DEFINED instead of
        // returning null.
        if (opLabel == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The op label for this locale isn't in the database.");
        }

        return opLabel;
    }
    

    /**
     * Return the op help text.
     */
    public String getOpHelp() throws DSException {
        if (opHelpText == null) {
            throw new DSException(DSException.LABEL_NOT_DEFINED,
                                  "The op help text for this locale isn't in the database.");
        }

        return opHelpText;
    }

    /**
     * Set the op.
     */
    public void setOp(int op) {
	this.op = op;
    }

    /**
     * Add the label
     */
    public void addOpLabel(String opLabel) {

        this.opLabel = opLabel;
    }

    /**
     * Add the help text for the label.
     */
    public void addOpHelp(String opHelpText) {
        this.opHelpText = opHelpText;
    }
}
