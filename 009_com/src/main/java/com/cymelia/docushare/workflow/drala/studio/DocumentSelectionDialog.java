/*
 * Shows a modal picker of DocuShare objects of one or more classes. The constructor builds the
 * dialog, runs a first search with an empty title, and then blocks in setVisible until OK or
 * Cancel disposes it, so the caller reads getSelectedDocuments after construction returns. Each
 * search replaces the results Vector and the list model together, so row indexes in the list
 * always match the entries in mResults. OK turns the selected rows into their handles.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.server.Attribute;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog for choosing DocuShare objects of the given classes ("Document,Version",
 * "Collection", ...): it lists their instances, narrowed by a title search, and returns the
 * handles chosen, joined by commas. Cancelling returns the value the dialog was opened with.
 */
public class DocumentSelectionDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * The search button and pressing Enter in the title field both send SEARCH.
     */
    private static final String SEARCH = "SEARCH";
    private static final String OK = "OK";
    private static final String CANCEL = "CANCEL";

    private final DSSession mDSSession;
    private final String[] mClassNames;
    private final JTextField mSearchField = new JTextField(20);
    private final JList mResultList = new JList();
    /**
     * Holds one Attribute per row, in the same order as the list shows them; OK looks the selected
     * indexes up here.
     */
    private Vector mResults = new Vector();
    /**
     * Starts as the value passed in and is replaced only by an OK with at least one row selected.
     */
    private String mSelected;

    public DocumentSelectionDialog(DSSession dsSession, String current, String selectionItems) {
        this(dsSession, current, selectionItems, true);
    }

    public DocumentSelectionDialog(DSSession dsSession, String current, String selectionItems,
                                   boolean allowMultiple) {
        // Passes the class list as the dialog title; the dialog has no owner frame and is modal.
        super((java.awt.Frame) null, selectionItems, true);
        mDSSession = dsSession;
        mSelected = current;
        // A null or empty class list gives no class names, so every search comes back empty.
        StringTokenizer st = new StringTokenizer(selectionItems == null ? "" : selectionItems, ",");
        mClassNames = new String[st.countTokens()];
        for (int i = 0; i < mClassNames.length; i++) {
            mClassNames[i] = st.nextToken().trim();
        }

        getContentPane().setLayout(new BorderLayout());
        JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        searchPanel.add(new JLabel("Title"));
        searchPanel.add(mSearchField);
        JButton searchButton = new JButton("Search");
        searchButton.setActionCommand(SEARCH);
        searchButton.addActionListener(this);
        mSearchField.setActionCommand(SEARCH);
        mSearchField.addActionListener(this);
        searchPanel.add(searchButton);
        getContentPane().add(searchPanel, BorderLayout.NORTH);

        // In single selection mode, OK can return at most one handle.
        mResultList.setSelectionMode(allowMultiple
            ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
            : ListSelectionModel.SINGLE_SELECTION);
        getContentPane().add(new JScrollPane(mResultList), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("OK");
        okButton.setActionCommand(OK);
        okButton.addActionListener(this);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand(CANCEL);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Runs before the dialog is shown; with an empty search field it lists every instance of
        // each class.
        search();
        setSize(450, 400);
        setLocationRelativeTo(null);
        // The dialog is modal, so this call returns only after dispose.
        setVisible(true);
    }

    /** Lists the instances of the classes whose title contains the search text. */
    private void search() {
        // Lowercases both the text and each title, so matching ignores case and finds the text
        // anywhere in the title.
        String text = mSearchField.getText().trim().toLowerCase();
        Vector results = new Vector();
        for (int i = 0; i < mClassNames.length; i++) {
            try {
                DSObjectIterator iter = mDSSession.instances(mClassNames[i], new DSSelectSet("title"));
                while (iter.hasNext()) {
                    DSObject obj = iter.nextObject();
                    String title = obj.getTitle();
                    // An empty search text keeps every object, including ones with no title; any
                    // other text drops untitled objects.
                    if (text.length() > 0 && (title == null || title.toLowerCase().indexOf(text) == -1)) {
                        continue;
                    }
                    String handle = obj.getHandle().toString();
                    // The handle is the Attribute's name, which OK reads back. The display text
                    // joins the title and handle, for example "Report (h1)".
                    results.add(new Attribute(handle, title + " (" + handle + ")"));
                }
            } catch (Exception ex) {
                // A failure for one class is printed, and the classes after it are still searched.
                ex.printStackTrace();
            }
        }
        mResults = results;
        mResultList.setModel(new UserAndGroupListModel(mResults));
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (SEARCH.equals(command)) {
            search();
        } else if (OK.equals(command)) {
            // Rows are joined by commas in ascending index order: selecting rows 0 and 2 gives
            // "h0,h2". With no row selected, OK keeps the earlier value.
            int[] indexes = mResultList.getSelectedIndices();
            if (indexes.length > 0) {
                StringBuffer handles = new StringBuffer();
                for (int i = 0; i < indexes.length; i++) {
                    if (i > 0) handles.append(",");
                    handles.append(((Attribute) mResults.elementAt(indexes[i])).getName());
                }
                mSelected = handles.toString();
            }
            dispose();
        } else if (CANCEL.equals(command)) {
            // Leaves mSelected untouched, so the caller gets back the value the dialog was opened
            // with.
            dispose();
        }
    }

    /** The handles chosen, or the value the dialog was opened with when none was chosen. */
    public String getSelectedDocuments() {
        return mSelected;
    }
}
