package com.cymelia.docushare.workflow.drala.studio;

/**
 * A sub-panel of a DSGenPanel: it reports whether its values changed and are valid, and saves
 * them to the task.
 */
public interface DSGenSubPanelIF {

    public boolean isDirty();

    public boolean validateAll();

    /**
     * Writes the values to the task; any failure is thrown to the caller.
     */
    public void saveAll() throws Exception;
}
