/*
 * Edits a workflow task's ParentCollectionHandle and title attributes, along with an embedded
 * SetPropertiesPanel built on the same task. The constructor fetches the task by id, then lays out
 * three stacked rows: a parent field with a '...' button, a title field, and the properties panel.
 * The button's action command is DOCUMENT_SEARCH, so actionPerformed takes that branch and writes
 * the dialog's result into the parent field. saveAll stores both trimmed texts on the task and
 * then calls the properties panel's saveAll.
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

public class DSCreatePlaceholderDocumentTaskPanel extends TaskDialogPanel implements ActionListener {

    private Frame owner;
    private boolean dirty;
    private int taskid;
    private Task t;

    private SetPropertiesPanel pnlProperties = null;	

    private JButton mDocumentSearchButton = null;
    private static final String DOCUMENT_SEARCH = "DOCUMENT_SEARCH";
	
	private JTextField mDocumentTextField = null;
    private JTextField mTitleTextField = null;

    private JButton mCollectionSearchButton = null;
    private static final String COLLECTION_SEARCH = "COLLECTION_SEARCH";

    /**
     *  Name: DSCreatePlaceholderDocumentTaskPanel
     *  Description: Constructor.
     *  Parameters: 
     *   taskid (the task id)
     *   owner (the parent frame)
     *   icon (a javax.swing.Icon)
     *   tabName (a String)
     *  Returns: Nothing
     */
    DSCreatePlaceholderDocumentTaskPanel(int taskid, Frame owner, Icon icon, String tabName) {
        // Order matters: getTask needs taskid, and initComponents needs the fetched task both to
        // prefill the fields and to build the properties panel.
        this.taskid = taskid;
        this.owner = owner;
        this.icon = icon;
        this.tabName = tabName;
        dirty = false;
        t = getTask();
        initComponents();
    }

    /**
     *  Name: initComponents
     *  Description: Creates display components and initialises values.
     *  Parameters: None
     *  Returns: Nothing
     */
    private void initComponents() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(gbl);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 5, 2, 5);
		
        // One BorderLayout panel per input keeps label, field and button together in a single
        // GridBag cell, with the field taking the width left between them.
        JPanel pnl1 = new JPanel();
        pnl1.setLayout(new BorderLayout(10,2));
        pnl1.add(new JLabel("Parent Collection"), BorderLayout.WEST);

        mDocumentTextField = new JTextField();

        // The field is prefilled from ParentCollectionHandle, and saveAll writes its text back to
        // ParentCollectionHandle.
        String colHandle = (String)t.retrieveAttribute("ParentCollectionHandle");
        if (colHandle != null) {
            mDocumentTextField.setText(colHandle);
        }   

        pnl1.add(mDocumentTextField, BorderLayout.CENTER);

        JButton docButton = new JButton("...");
        docButton.addActionListener(this);
        // actionPerformed compares this string, not the button, so it must equal the
        // DOCUMENT_SEARCH constant exactly.
        docButton.setActionCommand(DOCUMENT_SEARCH);
        pnl1.add(docButton, BorderLayout.EAST);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;
        gbl.setConstraints(pnl1, c);
        add(pnl1);
		
		
		// Document title
		JPanel pnl2 = new JPanel();
		pnl2.setLayout(new BorderLayout(10,2));
		pnl2.add(new JLabel("Document Title"), BorderLayout.WEST);
		
		// The field is prefilled from title, and saveAll writes its text back to title.
		mTitleTextField = new JTextField();

		String docTitle = (String)t.retrieveAttribute("title");
		if (docTitle != null) {
			mTitleTextField.setText(docTitle);
		}

		pnl2.add(mTitleTextField, BorderLayout.CENTER);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;
        gbl.setConstraints(pnl2, c);
        add(pnl2);		
				
		// Set properties
        pnlProperties = new SetPropertiesPanel(t);

        // Row weights 1, 1 and 3 give the properties row three fifths of any spare height; with 50
        // spare pixels that is 30, against 10 for each upper row.
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 3;
        gbl.setConstraints(pnlProperties, c);
        add(pnlProperties);		

    }

    /**
     *  Name: isDirty
     *  Description: Returns true, we assume changes are made here
     */
	public boolean isDirty() {
		// Returns true unconditionally, so the panel never reports itself as unchanged.
		return true;
	}

    public boolean validateAll() {
        return true;
    }

	/**
	 * Reuses whichever Boolean flag the attribute already exists under, testing FALSE before TRUE;
	 * only a name found under neither is added, as a java.lang.String with FALSE.
	 */
	private void setValue(String name, String value) {

		if(t.attributeExists(name, Boolean.FALSE ) ) {
			t.setAttribute(name, value, Boolean.FALSE );
		} else if(t.attributeExists(name, Boolean.TRUE)){
			t.setAttribute(name, value, Boolean.TRUE);
		} else {
			t.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
		}
	}

   	/**
   	 * The two attributes are written before the properties panel saves; a field holding ' Reports
   	 * ' is stored as 'Reports', and an empty field is stored as an empty string.
   	 */
   	public void saveAll() {
		setValue("ParentCollectionHandle", mDocumentTextField.getText().trim());
		setValue("title", mTitleTextField.getText().trim());
		pnlProperties.saveAll();
   	}

    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getSource().equals(this)) {
            return;
        }
    }
	
	private Task getTask() {
	    return WorkflowManager.getTask(taskid);
	}

	public void actionPerformed(ActionEvent e) {
	    String actionCommand = e.getActionCommand();
        // Each branch hands the dialog the field's current text and a type string, then replaces
        // that text with getSelectedDocuments; the task itself is untouched until saveAll.
        if (actionCommand.equals(DOCUMENT_SEARCH)) {
            DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(),
                                                            mDocumentTextField.getText(), "Document,Version");
            mDocumentTextField.setText(dialog.getSelectedDocuments());
        } else if (actionCommand.equals(COLLECTION_SEARCH)) {
            DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(),
                                                            mDocumentTextField.getText(), "Collection");
            mDocumentTextField.setText(dialog.getSelectedDocuments());
        }
    }
}
