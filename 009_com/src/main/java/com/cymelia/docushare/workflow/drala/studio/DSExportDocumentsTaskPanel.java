/*
 * Builds a form that edits two string attributes of a workflow task: a document handle list and an
 * export target. The constructor looks up the task by id and then builds the components, which
 * pre-fill both text fields from the task's DOCUMENT_HANDLES and EXPORT_TARGET attributes. The
 * "..." button sends its action command to actionPerformed, which opens a document selection
 * dialog and puts the chosen documents into the field. saveAll trims both fields and writes them
 * back through setValue, which updates an attribute if it exists and otherwise adds it.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.common.ext.TaskDialogPanel;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DSExportDocumentsTaskPanel extends TaskDialogPanel
        implements ActionListener {

    private Frame owner;
    private boolean dirty;
    private int taskid;
    private Task t;

    private JButton mDocumentSearchButton = null;
    private static final String DOCUMENT_SEARCH = "DOCUMENT_SEARCH";
    private JTextField mDocumentTextField = null;
    private JTextField mExportTargetTextField = null;

    /**
     * Creates a new panel.  Requires a reference to the
     * owning Frame, the drala controller task id, an image used as
     * the tab icon, and the displayed tabName.
     */
    DSExportDocumentsTaskPanel(int taskid, Frame owner, Icon icon,
                               String tabName) {
        this.taskid = taskid;
        this.owner = owner;

        this.icon = icon;
        this.tabName = tabName;
        this.dirty = false;

        // The task must be fetched before initComponents, because building the fields reads
        // attributes from t.
        t = getTask();

        initComponents();
    }

    /// Initiates components
    private void initComponents() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 5, 2, 5);

        // prepare our input field

        JPanel pnl1 = new JPanel();
        pnl1.setLayout(new BorderLayout(10, 2));
        pnl1.add(new JLabel("Documents:"), BorderLayout.WEST);
        mDocumentTextField = new JTextField();
        // The stored value is cast to String; saveAll always writes Strings, so a value saved by
        // this panel reads back cleanly.
        Object objHandles = t.retrieveAttribute("DOCUMENT_HANDLES");
        if (objHandles != null) {
            mDocumentTextField.setText((String)objHandles);
        }
        pnl1.add(mDocumentTextField, BorderLayout.CENTER);
        JButton docButton = new JButton("...");
        docButton.addActionListener(this);
        // This command string is what actionPerformed compares against to recognise the search
        // button.
        docButton.setActionCommand(DOCUMENT_SEARCH);
        pnl1.add(docButton, BorderLayout.EAST);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Both rows use weightx 1.0 and HORIZONTAL fill, so each sub-panel stretches to the
        // panel's full width.
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(pnl1, c);
        add(pnl1);

        // prepare our export target field
        JPanel pnl2 = new JPanel();
        pnl2.setLayout(new BorderLayout(10, 2));
        pnl2.add(new JLabel("Export Target:"), BorderLayout.WEST);
        mExportTargetTextField = new JTextField();
        Object odir = t.retrieveAttribute("EXPORT_TARGET");
        if (odir != null) {
            mExportTargetTextField.setText((String)odir);
        }
        pnl2.add(mExportTargetTextField, BorderLayout.CENTER);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        gbl.setConstraints(pnl2, c);
        add(pnl2);
    }

    public boolean isDirty() {
        return true;
    }

    public boolean validateAll() {
        return true;
    }

    private void setValue(String name, String value) {
        // Updates the FALSE-flagged form first, then the TRUE-flagged form, and adds a new String
        // attribute with FALSE only when neither exists. This means a second save never creates a
        // duplicate.
        if (t.attributeExists(name, Boolean.FALSE)) {
            t.setAttribute(name, value, Boolean.FALSE);
        } else if (t.attributeExists(name, Boolean.TRUE)) {
            t.setAttribute(name, value, Boolean.TRUE);
        } else {
            t.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
        }
    }


    public void saveAll() {
        // Whitespace is trimmed. An empty field is saved as an empty string; the attribute is not
        // removed.
        setValue("DOCUMENT_HANDLES", mDocumentTextField.getText().trim());
        setValue("EXPORT_TARGET", mExportTargetTextField.getText().trim());
    }

    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getSource().equals(this)) {
            return;
        }
    }

    /*
       Returns the drala Task object
       */
    private Task getTask() {
        return WorkflowManager.getTask(taskid);
    }

    // handle the search for Documents
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(DOCUMENT_SEARCH)) {
            // The dialog gets the field's current text as its starting selection and a
            // comma-separated list of allowed object types. Its result replaces the field text
            // outright.
            DocumentSelectionDialog dialog =
                    new DocumentSelectionDialog(StudioUtility.getDSSession(),
                                                mDocumentTextField.getText(),
                                                "Collection,Document,Version");
            mDocumentTextField.setText(dialog.getSelectedDocuments());
        }
    }
}
