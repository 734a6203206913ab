/*
 * Edits a workflow task that sets properties on a document: one field holds the document handle
 * and a SetPropertiesPanel holds the property values. The constructor loads the Task through
 * WorkflowManager before initComponents, which fills the field from the task's "DSObjectHandle"
 * attribute. The "..." button opens a DocumentSelectionDialog and writes its selection back into
 * the field. saveAll writes the trimmed handle through setValue and then lets SetPropertiesPanel
 * save its values to the same Task.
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

/**
 * This class defines the Studio wizard dialog box for the
 * SetPropertiesTask class.  It combines the SetPropertiesPanel();
 */
public class DSSetPropertiesTaskPanel extends TaskDialogPanel implements ActionListener {

	private Frame owner;
	private boolean dirty;
    private int taskid;
    /**
     * Task whose attributes this panel reads and writes; loaded once in the constructor.
     */
    private Task t;

    private SetPropertiesPanel pnlProperties = null;

    // components to define the Document
    private JButton mDocumentSearchButton = null;
    /**
     * Action command that routes the "..." button to the document branch of actionPerformed.
     */
    private final static String DOCUMENT_SEARCH = "DOCUMENT_SEARCH";
    private JTextField mDocumentTextField = null;
    private JButton mCollectionSearchButton = null;
    /**
     * Command for the collection branch of actionPerformed, which limits the selection dialog to
     * "Collection".
     */
    private final static String COLLECTION_SEARCH = "COLLECTION_SEARCH";

	/**
	 * t has to be loaded before initComponents, which reads its DSObjectHandle attribute and hands
	 * it to SetPropertiesPanel.
	 */
	DSSetPropertiesTaskPanel(int taskid, Frame owner, Icon icon, String tabName) {

		this.taskid = taskid;
		this.owner = owner;
		this.icon = icon;
		this.tabName = tabName;
		dirty = false;

		t = getTask();
		initComponents();
	}

	private void initComponents() {

		// Create the outer panel with GridBagConstraints.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 5, 2, 5);

		// create the panel for the document handle.
		JPanel pnl1 = new JPanel();
        pnl1.setLayout(new BorderLayout(10, 2));
        pnl1.add(new JLabel("Document"), BorderLayout.WEST);

		mDocumentTextField = new JTextField();

		// Get the value for the dialog panel field.
		String docHandle = (String) t.retrieveAttribute("DSObjectHandle");
		// When the attribute is absent the field stays empty.
		if (docHandle != null) {
			mDocumentTextField.setText(docHandle);
		}
		
		pnl1.add(mDocumentTextField, BorderLayout.CENTER);

		// This panel is the listener, and the DOCUMENT_SEARCH command routes the click to the
		// document branch.
		final JButton docButton = new JButton("...");
		docButton.addActionListener(this);
		docButton.setActionCommand(DOCUMENT_SEARCH);
		pnl1.add(docButton, BorderLayout.EAST);

        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(pnl1, c);
        add(pnl1);

		// create the panel for the properties and value entry.
		pnlProperties = new SetPropertiesPanel(t);
        c.gridx = 0; c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        // weighty 3 gives the properties panel most of the extra height.
        c.weightx = 1; c.weighty = 3;
        gbl.setConstraints(pnlProperties, c);
        add(pnlProperties);
	}


	/* (non-Javadoc)
	 * @see com.zalbetra.gui.common.ext.TaskDialogPanel#isDirty()
	 */
	public boolean isDirty() {
		// Reports unsaved changes in every case.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zalbetra.gui.common.ext.TaskDialogPanel#validateAll()
	 */
	public boolean validateAll() {
		return true;
	}

	// Updates the attribute where it exists, otherwise adds it as a String attribute.
	private void setValue(String name, String value) {
		// Checks the FALSE flag first, then TRUE, and updates under the flag where the name is
		// found, so a name present under both has only its FALSE copy updated. New names are added
		// under FALSE; for example, a first save of "DSObjectHandle" adds it as a
		// java.lang.String.
		if (t.attributeExists(name, Boolean.FALSE)) {
			t.setAttribute(name, value, Boolean.FALSE);
		} else if (t.attributeExists(name, Boolean.TRUE)) {
			t.setAttribute(name, value, Boolean.TRUE);
		} else {
			t.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
		}
	}

	/* (non-Javadoc)
	 * @see com.zalbetra.gui.common.ext.TaskDialogPanel#saveAll()
	 */
	public void saveAll() {

		//save the document handle
		setValue("DSObjectHandle", mDocumentTextField.getText().trim());

		// The handle is written first, then the properties panel writes its own values to the same
		// Task.
		pnlProperties.saveAll();
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getSource().equals(this)) return;
	}

    private Task getTask() {
    	return WorkflowManager.getTask(taskid);
    }

	@Override
	public void actionPerformed(ActionEvent e) {

        String actionCommand = e.getActionCommand();

        // The dialog starts from the field's current text and is limited to "Document,Version";
        // whatever getSelectedDocuments returns replaces the field text.
        if (actionCommand.equals(DOCUMENT_SEARCH)) {
			DocumentSelectionDialog dialog =
				new DocumentSelectionDialog(
					StudioUtility.getDSSession(),
					mDocumentTextField.getText(),
					"Document,Version"
				);
			mDocumentTextField.setText(dialog.getSelectedDocuments());

        } else if (actionCommand.equals(COLLECTION_SEARCH)) {
			// Same flow as the document branch, with the "Collection" filter.
			DocumentSelectionDialog dialog =
				new DocumentSelectionDialog(
					StudioUtility.getDSSession(),
					mDocumentTextField.getText(),
					"Collection"
				);
			mDocumentTextField.setText(dialog.getSelectedDocuments());

        }
    }

}
