/*
 * Edits two string attributes of one workflow task on a tab panel: a document handle and a
 * collection handle. The constructor looks up the task by id. It then builds a two-row grid of
 * label, text field and '...' button, with the fields prefilled from the task's DSObjectHandle and
 * CollectionHandle attributes. Each button opens a DocumentSelectionDialog on the studio session
 * and puts what it returns into its row's field. saveAll writes the trimmed field texts back to
 * the task, updating an existing attribute or adding a new string one.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.common.ext.TaskDialogPanel;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;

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
import javax.swing.JTextField;

public class DSCopyDocumentTaskPanel extends TaskDialogPanel implements ActionListener {

    private Frame owner;
    private boolean dirty;
    private int taskid;
    private Task t;

    private JTextField mDocumentTextField = null;
    /**
     * actionPerformed matches this command string, not the button object, so the two constants
     * must stay distinct for one listener to tell the rows apart.
     */
    private static final String DOCUMENT_SEARCH = "DOCUMENT_SEARCH";

    private JTextField mCollectionTextField = null;
    private static final String COLLECTION_SEARCH = "COLLECTION_SEARCH";

    /**
     *  Name: DSCopyDocumentTaskPanel
     *  Description: Constructor.
     *  Parameters: 
     *   taskid (the task id)
     *   owner (the parent frame)
     *   icon (a javax.swing.Icon)
     *   tabName (a String)
     *  Returns: Nothing
     */
    DSCopyDocumentTaskPanel(int taskid, Frame owner, Icon icon, String tabName) {
        // The id must be stored before getTask runs, and the task must be fetched before
        // initComponents, which reads its attributes to prefill the fields; icon and tabName are
        // inherited fields.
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

        // The one constraints object is changed and reused for every cell;
        // GridBagLayout.setConstraints keeps a copy, so later changes do not move components
        // already added.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;
		
        JLabel documentLabel = new JLabel("Document:");
        gbl.setConstraints(documentLabel, c);
        add(documentLabel);

        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        // Column weights 1, 2 and 1 split spare width 1:2:1 among label, field and button; with
        // 100 spare pixels the field gets 50 and the other two 25 each.
        c.weightx = 2;
        c.weighty = 1;
		
        mDocumentTextField = new JTextField();
        // A null attribute leaves the field empty; the cast requires any stored value to be a
        // String.
        String objHandle = (String)t.retrieveAttribute("DSObjectHandle");
		if (objHandle != null) {
			mDocumentTextField.setText(objHandle);
		}            
        gbl.setConstraints(mDocumentTextField, c);
        add(mDocumentTextField);
		
        JButton docButton = new JButton("...");
        docButton.addActionListener(this);
        docButton.setActionCommand(DOCUMENT_SEARCH);

        c.gridx = 2;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;

        gbl.setConstraints(docButton, c);
        add(docButton);

		// Collection Handle

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;

        JLabel collectionLabel = new JLabel("Collection:");
        gbl.setConstraints(collectionLabel, c);
        add(collectionLabel);

        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 2;
        c.weighty = 1;
		
        mCollectionTextField = new JTextField();
        String colHandle = (String)t.retrieveAttribute("CollectionHandle");
		if (colHandle != null) {
			mCollectionTextField.setText(colHandle);
		}            
        gbl.setConstraints(mCollectionTextField, c);
        add(mCollectionTextField);

        JButton colButton = new JButton("...");
        colButton.addActionListener(this);
        colButton.setActionCommand(COLLECTION_SEARCH);

        c.gridx = 2;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.weighty = 1;

        gbl.setConstraints(colButton, c);
        add(colButton);

    }

    /**
     *  Name: isDirty
     *  Description: Returns true, we assume changes are made here
     */
	public boolean isDirty() {
		// Constant true, so the panel is reported as modified whether or not anything was edited.
		return true;
	}

    public boolean validateAll() {
        return true;
    }

	/**
	 * Updates the attribute under whichever Boolean flag it already exists with, testing FALSE
	 * first; only when neither test finds it is a java.lang.String attribute added with FALSE.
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

   	public void saveAll() {
		// Trimming stores '  abc ' as 'abc', and a blank field is stored as an empty string rather
		// than skipped.
		setValue("DSObjectHandle", mDocumentTextField.getText().trim());
		setValue("CollectionHandle", mCollectionTextField.getText().trim());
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
        // Each branch passes the field's current text and a type string ('Document,Version' or
        // 'Collection') to the dialog, then overwrites the field with getSelectedDocuments; the
        // task is untouched until saveAll.
        if (actionCommand.equals(DOCUMENT_SEARCH)) {
            DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(),
                                                            mDocumentTextField.getText(), "Document,Version");
            mDocumentTextField.setText(dialog.getSelectedDocuments());
        } else if (actionCommand.equals(COLLECTION_SEARCH)) {
            DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(),
                                                            mCollectionTextField.getText(), "Collection");
            mCollectionTextField.setText(dialog.getSelectedDocuments());
        }
    }
	
}
