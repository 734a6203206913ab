/*
 * Edits an email-documents task: it shows the task's FROM_EMAIL, TO_EMAIL, SUBJECT,
 * DOCUMENT_HANDLES and MESSAGE attributes in a five-row grid, prefilling each field whose
 * attribute exists. The from and to "..." buttons open a UserAndGroupDialog with this panel as its
 * listener. The panel records which button opened it in mButtonPressed, so okButtonPressed knows
 * which field to fill from the selection. The documents button opens a DocumentSelectionDialog and
 * copies its result into the field. saveAll writes the trimmed texts back as string attributes on
 * the same task object.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.common.ext.TaskDialogPanel;
import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 *
 * Custom task panel.
 */
public class DSEmailDocumentsTaskPanel extends TaskDialogPanel implements ActionListener, UserAndGroupDialogListener {

    private Frame owner;
    private boolean dirty;
    /**
     * Id used by getTask to look the task up through WorkflowManager.
     */
    private int taskid;
    /**
     * Fetched once in the constructor; every read in initComponents and every write in saveAll
     * goes to this instance.
     */
    private Task task;
    private static final String SEARCH_FROM = "SEARCH_FROM";
    private static final String SEARCH_TO = "SEARCH_TO";
    /**
     * These are the values stored in mButtonPressed; SEARCH_TO_BUTTON selects the branch that
     * expands groups into addresses.
     */
    private static final int SEARCH_FROM_BUTTON = 0;
    private static final int SEARCH_TO_BUTTON = 1;
    /**
     * Stays -1 until a from or to button is clicked, and okButtonPressed ignores the selection
     * while it is -1. The documents button never changes it.
     */
    private int mButtonPressed = -1;
    private JTextField fromTextField = null;
    private JTextField toTextField = null;
    private JTextField subjectTextField = null;
    private JTextArea messageTextArea = null;
    private JTextField mDocumentTextField = null;
    private JButton mDocumentSearchButton = null;
    private static final String DOCUMENT_SEARCH = "DOCUMENT_SEARCH";
    /**
     * Holds the most recent user/group dialog; the clear, OK and close callbacks all act on this
     * reference.
     */
    private UserAndGroupDialog mDialog = null;

    
    /**
     * The task must be fetched before initComponents runs, because building the fields reads its
     * attributes.
     */
    DSEmailDocumentsTaskPanel(int taskid, Frame owner, Icon icon, String tabName) {
        this.taskid = taskid;
        this.owner = owner;
        this.icon = icon;
        this.tabName = tabName;
        this.dirty = false;
        this.task = getTask();
        initComponents();
    }

    /**
     * Column 0 holds labels, column 1 fields and column 2 the "..." buttons. Fields that share a
     * row with a button get weightx 2.0, while subject and message, which have none, get 3.0. One
     * constraints object is reused for every component; this works because
     * GridBagLayout.setConstraints stores a copy of the values at each call.
     */
    private void initComponents() {
        GridBagLayout layout = null;
        GridBagConstraints constraints = null;
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        setLayout(layout);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JLabel fromLabel = new JLabel(Studio.messageHandler.getMessage("docushare.notificationtask.from"));
        layout.setConstraints(fromLabel, constraints);
        add(fromLabel);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 2.0;
        constraints.weighty = 1.0;
        fromTextField = new JTextField();

        // A missing attribute leaves the field empty; the same prefill pattern repeats for each of
        // the five values.
        if (task.retrieveAttribute("FROM_EMAIL") != null) {
            fromTextField.setText((String) task.retrieveAttribute("FROM_EMAIL"));
        }
        layout.setConstraints(fromTextField, constraints);
        add(fromTextField);
        JButton searchButton = new JButton("...");
        searchButton.addActionListener(this);
        searchButton.setActionCommand(SEARCH_FROM);
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        layout.setConstraints(searchButton, constraints);
        add(searchButton);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JLabel toLabel = new JLabel(Studio.messageHandler.getMessage("docushare.notificationtask.to"));
        layout.setConstraints(toLabel, constraints);
        add(toLabel);
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 2.0;
        constraints.weighty = 1.0;
        toTextField = new JTextField();

        if (task.retrieveAttribute("TO_EMAIL") != null) {
            toTextField.setText((String) task.retrieveAttribute("TO_EMAIL"));
        }
        layout.setConstraints(toTextField, constraints);
        add(toTextField);
        JButton toSearchButton = new JButton("...");
        toSearchButton.addActionListener(this);
        toSearchButton.setActionCommand(SEARCH_TO);
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        layout.setConstraints(toSearchButton, constraints);
        add(toSearchButton);

        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JLabel subjectLabel = new JLabel(Studio.messageHandler.getMessage("docushare.routingtask.subject"));
        layout.setConstraints(subjectLabel, constraints);
        add(subjectLabel);
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 3.0;
        constraints.weighty = 1.0;
        subjectTextField = new JTextField();

        if (task.retrieveAttribute("SUBJECT") != null) {
            subjectTextField.setText((String) task.retrieveAttribute("SUBJECT"));
        }
        layout.setConstraints(subjectTextField, constraints);
        add(subjectTextField);

        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JLabel documentLabel = new JLabel(Studio.messageHandler.getMessage("docushare.routingtask.documents"));
        layout.setConstraints(documentLabel, constraints);
        add(documentLabel);
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 2.0;
        constraints.weighty = 1.0;
        mDocumentTextField = new JTextField();

        if (task.retrieveAttribute("DOCUMENT_HANDLES") != null) {
            mDocumentTextField.setText((String) task.retrieveAttribute("DOCUMENT_HANDLES"));
        }
        layout.setConstraints(mDocumentTextField, constraints);
        add(mDocumentTextField);
        JButton docButton = new JButton("...");
        docButton.addActionListener(this);
        docButton.setActionCommand(DOCUMENT_SEARCH);
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        layout.setConstraints(docButton, constraints);
        add(docButton);

        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JLabel messageLabel = new JLabel(Studio.messageHandler.getMessage("docushare.notificationtask.message"));
        layout.setConstraints(messageLabel, constraints);
        add(messageLabel);
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 3.0;
        constraints.weighty = 2.0;
        // The text area is 4 rows by 40 columns. The scroll pane, not the text area, is added to
        // the grid, and weighty 2.0 gives this row extra vertical space.
        messageTextArea = new JTextArea(4, 40);

        JScrollPane scrollPane = new JScrollPane(messageTextArea);

        if (task.retrieveAttribute("MESSAGE") != null) {
            messageTextArea.setText((String) task.retrieveAttribute("MESSAGE"));
        }
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setLineWrap(true);
        layout.setConstraints(scrollPane, constraints);
        add(scrollPane);
    }

    /**
     * Always reports true, so the host treats the panel as changed whether or not anything was
     * edited.
     */
    public boolean isDirty() {
        return true;
    }

    /**
     * Accepts every input, including empty fields.
     */
    public boolean validateAll() {
        return true;
    }

    /**
     * Updates an existing attribute and keeps whichever boolean flag it was found under, checking
     * FALSE first and then TRUE. Only when neither exists is a new java.lang.String attribute
     * added, with FALSE.
     */
    private void setValue(String name, String value) {
        if (task.attributeExists(name, Boolean.FALSE)) {
            task.setAttribute(name, value, Boolean.FALSE);
        } else if (task.attributeExists(name, Boolean.TRUE)) {
            task.setAttribute(name, value, Boolean.TRUE);
        } else {
            task.addAttribute(name, value, "java.lang.String", Boolean.FALSE);
        }
    }

    /**
     * Empty fields are saved as empty strings, so all five attributes exist after the first save
     * even if never filled.
     */
    public void saveAll() {
        setValue("FROM_EMAIL", fromTextField.getText().trim());
        setValue("TO_EMAIL", toTextField.getText().trim());
        setValue("SUBJECT", subjectTextField.getText().trim());
        setValue("MESSAGE", messageTextArea.getText().trim());
        setValue("DOCUMENT_HANDLES", mDocumentTextField.getText().trim());
    }

    public void propertyChange(PropertyChangeEvent pce) {
        Object source = pce.getSource();

        if (source.equals(this)) {
            return;
        }
    }

    private Task getTask() {
        return WorkflowManager.getTask(taskid);
    }

    /**
     * The from and to dialogs differ only in their third constructor argument. For documents, the
     * current field text is passed in and the field is replaced by whatever getSelectedDocuments
     * returns right after construction.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        if (actionCommand.equals(SEARCH_FROM)) {
            mButtonPressed = SEARCH_FROM_BUTTON;
            mDialog = new UserAndGroupDialog(owner, true, false, false);
            mDialog.addUserAndGroupDialogListener(this);
            mDialog.show();
        } else if (actionCommand.equals(SEARCH_TO)) {
            mButtonPressed = SEARCH_TO_BUTTON;
            mDialog = new UserAndGroupDialog(owner, true, true, false);
            mDialog.addUserAndGroupDialogListener(this);
            mDialog.show();
        } else if (actionCommand.equals(DOCUMENT_SEARCH)) {
            DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(),
                                                                         mDocumentTextField.getText(), "Collection,Document,Version");
            mDocumentTextField.setText(dialog.getSelectedDocuments());
        }
    }

    /**
     * Delegates to the dialog opened by the last from or to button.
     */
    public void clearButtonPressed() {
        mDialog.clearResults();
    }

    /**
     * For the from button, the chosen user's email fills the field, or "n/a" when the email is
     * null or empty. For the to button, a user contributes their email and a group is expanded
     * through all nested subgroups. A DSException is only printed and leaves both fields
     * unchanged.
     */
    public void okButtonPressed() {
        try {
            if (mButtonPressed == SEARCH_FROM_BUTTON) {
                Attribute[] attr = mDialog.getSelectedValues();
                if (attr == null || attr.length == 0) {
                    return;
                }

                // Only the first selected value is used
                Attribute selectedUser = attr[0];
                DSSession session = StudioUtility.getDSSession();
                DSUser user = (DSUser) session.getObject(new DSHandle(selectedUser.getName()));
                String email = user.getEmail();
                fromTextField.setText(email == null || email.length() <= 0 ? "n/a" : email);
            } else if (mButtonPressed == SEARCH_TO_BUTTON) {
                Attribute[] attr = mDialog.getSelectedValues();
                if (attr == null || attr.length == 0) {
                    return;
                }

                // A set drops duplicates: a group holding a@x and a subgroup containing a@x and
                // b@x yields two addresses. The join follows the set's iteration order, not member
                // order.
                HashSet emailAddresses = new HashSet();
                DSSession session = StudioUtility.getDSSession();

                // Only the first selected value is used
                Attribute selectedObject = attr[0];
                DSObject obj = session.getObject(new DSHandle(selectedObject.getName()));
                if (obj instanceof DSUser) {
                    DSUser user = (DSUser) obj;
                    String email = user.getEmail();
                    if (email != null && email.length() > 0) {
                        emailAddresses.add(email);
                    }
                } else {
                    DSGroup group = (DSGroup) obj;
                    emailAddresses = recursiveEmailList(group, emailAddresses, new DSSelectSet());

                }
                StringBuffer buf = new StringBuffer();
                Iterator iter = emailAddresses.iterator();
                int count = 0;
                String email = null;
                while (iter.hasNext()) {
                    email = (String) iter.next();
                    // Puts a comma before every address except the first, giving "a@x,b@x" with no
                    // trailing separator.
                    buf.append(count++ > 0 ? "," : "");
                    buf.append(email);
                }
                String emailValue = buf.toString();
                // If no member had an address, a warning is shown and the to field keeps its
                // previous text.
                if (emailValue.equals("")) {
                    new ErrorDialog(owner, Studio.messageHandler.getMessage("docushare.notificationtask.warning"),
                                    Studio.messageHandler.getMessage("docushare.notificationtask.warning_message"));

                    return;
                }
                toTextField.setText(emailValue);

            }
        } catch (DSException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Disposes the dialog and drops the reference so the next button click creates a fresh one.
     */
    public void closeButtonPressed() {
        mDialog.dispose();
        mDialog = null;
    }

    /**
     * Walks members depth-first and adds every non-empty user email to the set passed in, mutating
     * it in place. The recursive call's return value is not used because it is that same set. Any
     * member that is not a group is treated as a user, and the same select set is passed to every
     * level.
     */
    private HashSet recursiveEmailList(DSGroup group, HashSet emailAddress, DSSelectSet selectSet) throws DSException {
        DSObjectIterator iter = group.getMembers(selectSet);
        while (iter.hasNext()) {
            DSObject obj = iter.nextObject();
            if (obj instanceof DSGroup) {
                recursiveEmailList((DSGroup) obj, emailAddress, selectSet);
            } else {
                DSUser user = (DSUser) obj;
                String email = user.getEmail();
                if (email != null && email.length() > 0) {
                    emailAddress.add(email);
                }
            }
        }
        return emailAddress;
    }
}
