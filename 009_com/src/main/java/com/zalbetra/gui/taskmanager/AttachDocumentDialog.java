/*
 * Lets the user edit two lists of attachments for a task: file documents, held as a map from file
 * name to an int array of byte values, and URL strings. The constructor builds the components and
 * then calls setInitialValues, which loads the documents of the task's workflow into model2 and
 * documentList and the parent task's "URLDocuments" attribute into model3. The add and remove
 * handlers change only these in-memory copies. The OK handler replaces every workflow document
 * with the contents of documentList and stores the URL list back on the parent task, while cancel
 * and window closing write nothing. Callers read getCancelled after the dialog closes, and it is
 * false only after OK.
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.workflow.interfaces.Task;
import com.zalbetra.workflow.interfaces.Workflow;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JDialog that allows the user to attach Documents to the workflow
 */
public class AttachDocumentDialog extends JDialog {

    /**
     * Construct and initialize the AttachDocumentDialog, modal or non-modal
     *
     * @param parent The parent frame calling this dialog
     * @param tsk The task that will be used to retrieve the already
     * attached documents; may be null
     * @param modal boolean
     */
    public AttachDocumentDialog(Frame parent, com.zalbetra.workflow.interfaces.Task tsk,
                                boolean modal) {
        super(parent, modal);
        // The parent frame is kept because initComponents centres the dialog on it, so this
        // assignment has to come before initComponents runs.
        tmFrame = parent;
        // When tsk is null, atchTask stays null: the lists start empty and the OK handler writes
        // nothing back.
        if(tsk != null)
            atchTask = tsk;
        // The bundle has to be loaded before initComponents, because every title, label and
        // tooltip there is read from it.
        initResources();
        initComponents();
    }
    private void initResources() {
        resources =  ResourceBundle.getBundle("com.zalbetra.resource.properties." + "taskmanageri18n");
    }
    private void initComponents() {
        docPanel = new JPanel();
        docScrollPane1 = new JScrollPane();
        docList1 = new JList();
        addButton1 = new JButton();
        removeButton2 = new JButton();
        buttonPanel1 = new JPanel();
        okButton2 = new JButton();
        cancelButton1 = new JButton();
        uriPanel1 = new JPanel();
        uriScrollPane1 = new JScrollPane();
        uriList1 = new JList();
        addURIButton1 = new JButton();
        removeURIButton1 = new JButton();

        // Maps each file name to its contents and mirrors model2 entry for entry; the add and
        // remove handlers change both together so that OK writes back exactly what the list shows.
        documentList = new HashMap();

        // model2 holds the file names shown in docList1, and model3 holds the URL strings shown in
        // uriList1.
        model2 = new DefaultListModel();
        model3 = new DefaultListModel();

        chooser = new JFileChooser();
        getContentPane().setLayout(new GridBagLayout());
        setTitle(resources.getString("title.attachdocuments"));
        setModal(true);
        setResizable(false);
        // Closing the window is routed to closeDialog so that it counts as a cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        docPanel.setLayout(new GridBagLayout());
        docPanel.setBorder(new TitledBorder(null, resources.getString("title.attachdocuments"), TitledBorder.DEFAULT_JUSTIFICATION,
                                            TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11)));
        docPanel.setPreferredSize(new Dimension(430, 150));
        docList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        docList1.setModel(model2);
        docList1.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                docList1ValueChanged(evt);
            }
        });
        docScrollPane1.setViewportView(docList1);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -3;
        gridBagConstraints.ipady = -51;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 15, 10, 0);
        docPanel.add(docScrollPane1, gridBagConstraints);
        addButton1.setText(resources.getString("label.button.adddoc"));
        addButton1.setToolTipText(resources.getString("tooltip.addbutton"));
        addButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 19;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(10, 9, 0, 16);
        docPanel.add(addButton1, gridBagConstraints);
        removeButton2.setText(resources.getString("label.button.remove"));
        removeButton2.setToolTipText(resources.getString("tooltip.removebutton"));
        removeButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButton2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(10, 9, 0, 16);
        docPanel.add(removeButton2, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -90;
        gridBagConstraints.ipady = -30;
        getContentPane().add(docPanel, gridBagConstraints);
        uriPanel1.setLayout(new GridBagLayout());
        uriPanel1.setBorder(new TitledBorder(null, resources.getString("title.border.attachurl"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                                             new Font("Dialog", 1, 11)));
        uriPanel1.setPreferredSize(new Dimension(430, 130));
        uriList1.setModel(model3);
        uriScrollPane1.setViewportView(uriList1);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 52;
        gridBagConstraints.ipady = -61;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 15, 10, 0);
        uriPanel1.add(uriScrollPane1, gridBagConstraints);
        addURIButton1.setText(resources.getString("label.button.adddoc"));
        addURIButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addURIButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 19;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(3, 9, 0, 16);
        uriPanel1.add(addURIButton1, gridBagConstraints);
        removeURIButton1.setText(resources.getString("label.button.remove"));
        removeURIButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeURIButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(10, 9, 0, 16);
        uriPanel1.add(removeURIButton1, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -10;
        gridBagConstraints.ipady = -25;
        getContentPane().add(uriPanel1, gridBagConstraints);
        buttonPanel1.setLayout(new GridBagLayout());
        buttonPanel1.setPreferredSize(new Dimension(430, 80));
        okButton2.setText(resources.getString("label.button.ok"));
        okButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButton2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 30;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(10, 200, 10, 0);
        buttonPanel1.add(okButton2, gridBagConstraints);
        cancelButton1.setText(resources.getString("cancelButton.label"));
        cancelButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 7;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.insets = new Insets(10, 12, 10, 0);
        buttonPanel1.add(cancelButton1, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -50;
        gridBagConstraints.ipady = -30;
        getContentPane().add(buttonPanel1, gridBagConstraints);
        // Pressing Enter anywhere in the dialog triggers the OK handler.
        getRootPane().setDefaultButton(okButton2);
        pack();
        // The parent must be showing on screen, because getLocationOnScreen throws
        // IllegalComponentStateException otherwise.
        Point p = tmFrame.getLocationOnScreen();
        // Centres the packed dialog over the parent: with the parent at (100, 50) sized 800x600
        // and the dialog sized 440x380, x = 100+400-220 = 280 and y = 50+300-190 = 160.
        setLocation(p.x+tmFrame.getWidth()/2-getWidth()/2, p.y+tmFrame.getHeight()/2-getHeight()/2);
        // Runs last, because it fills the models and map created above.
        setInitialValues();
    }
    private ResourceBundle resources = null;
    /**
     * Whether the user cancelled the dialog or not.
     */
    private boolean cancelled;
    /**
     * The task that will be used to attach documents
     */
    private com.zalbetra.workflow.interfaces.Task atchTask;
    /**
     * The parent frame
     */
    private Frame tmFrame;

    private HashMap documentList;
    private DefaultListModel model2;
    private DefaultListModel model3;

    private JPanel uriPanel1;
    private JScrollPane uriScrollPane1;
    private JList uriList1;
    private JButton removeURIButton1;
    private JButton addURIButton1;

    private JButton addButton1;

    private JPanel buttonPanel1;
    private JButton cancelButton1;
    private JList docList1;
    private JPanel docPanel;
    private JScrollPane docScrollPane1;
    private JButton okButton2;
    
    private JButton removeButton2;
    private JFileChooser chooser;

    /**
     * Copies the current attachments into the dialog's lists and leaves cancelled set to true, so
     * that any way of closing other than OK reports a cancel.
     */
    private void setInitialValues() {
        // If atchTask is not null, get the documents from it
        if(atchTask != null) {
            com.zalbetra.workflow.interfaces.Workflow w = atchTask.getWorkflow();

            Iterator k = w.getDocuments().iterator ();
            while(k.hasNext ()) {
                String s = (String)k.next();
                // Each name from getDocuments is looked up again to get its contents, which are
                // cast to an int array in the same form that readFileInArray produces.
                int[] fArray = (int[])w.getDocument(s);
                //fill up the list with filesnames
                model2.addElement(s);
                // The contents are kept because the OK handler removes every workflow document and
                // sets them again from this map.
                documentList.put(s, fArray); // Keep the file contents
            }

            // Get the URI Documents list
            com.zalbetra.workflow.interfaces.Task drTask = atchTask.getParent();
            // Without a parent task there is nowhere to read URLs from, so the URL list stays
            // empty. The early return ends in the same cancelled state as the normal path.
            if(drTask == null) {
                setCancelled(true);
                return;
            }

            // The OK handler stores an empty list as null, so both null and zero length leave
            // model3 empty.
            String [] dList = (String[])drTask.retrieveAttribute("URLDocuments");

            if((dList != null) && (dList.length != 0)) {
                for(int j=0; j<dList.length; j++) {
                    model3.addElement(dList[j]);
                }
            }
        }
        setCancelled(true);
    }

    private void cancelButton1ActionPerformed(AWTEvent evt) {
        setCancelled(true);
        setVisible(false);
        dispose();
    }
    /**
     * Removes every document currently attached to the workflow and then sets each entry of
     * documentList. Removing them first is what makes names the user deleted from the list
     * disappear from the workflow.
     */
    private void okButton2ActionPerformed(ActionEvent evt) {
        if(atchTask != null) {
            com.zalbetra.workflow.interfaces.Workflow w = atchTask.getWorkflow();
            //To remove all the Documents which are already attached from the Workflow
            Iterator k = w.getDocuments().iterator();
            while(k.hasNext()) {
                w.removeDocument((String)k.next());
            }

            //To attach the remaining documents from Documentlist to the Workflow
            Set entries = documentList.entrySet();
            // Entries come from a HashMap, so documents are set in no particular order.
            Iterator iter = entries.iterator();
            int i = 1;
            while (iter.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iter.next();
                w.setDocument((String)entry.getKey(), (int[])entry.getValue());
                i++;
            }

            // Store the URI document list on the parent task as an attribute
            com.zalbetra.workflow.interfaces.Task drTask = atchTask.getParent();
            if(drTask != null) {
                // copyInto keeps the list order, so the stored array matches what the user sees.
                String[] urlDocumentList = new String[model3.getSize()];
                model3.copyInto(urlDocumentList);
                // An emptied list is stored as null rather than as a zero-length array, and
                // setInitialValues treats both the same way. The type string is the JVM name of
                // the String[] class.
                if(urlDocumentList.length != 0)
                    drTask.storeAttribute("URLDocuments", urlDocumentList,
                                          "[Ljava.lang.String;");
                else
                    drTask.storeAttribute("URLDocuments", null,
                                          "[Ljava.lang.String;");
            }
        }
        // cancelled becomes false even when atchTask is null and nothing was written.
        setCancelled(false);
        setVisible(false);
        dispose();
    }
    private void addButton1ActionPerformed(ActionEvent evt) {
        // The chooser is reset to the working directory on every open, so it does not remember the
        // last folder.
        chooser.setCurrentDirectory(new File("."));
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == chooser.APPROVE_OPTION) {

            File f = chooser.getSelectedFile();
            // Only the file name is used as the key. Two files with the same name from different
            // folders give two list entries, but the map keeps just the contents read last.
            model2.addElement(f.getName());
            // An empty file, or one that could not be opened, is stored under its name with null
            // contents.
            int[] fArray = readFileInArray(f);
            documentList.put(f.getName(), fArray);
        }
    }
    private void removeButton2ActionPerformed(ActionEvent evt) {
        // docList1 uses single selection, so at most one name is removed per click.
        Object o = docList1.getSelectedValue ();
        if(o == null)
            return;
        String s = (String)o;
        // removeElement removes only the first matching entry, while the map loses the key
        // entirely.
        model2.removeElement(s);
        documentList.remove(s);
    }
    /**
     * Returns one int per byte, each in 0..255 as produced by read. It returns null for an empty
     * file or one that cannot be opened. Any exception is printed, and whatever part of the array
     * was already filled is returned.
     */
    private int[] readFileInArray(File f) {
        int [] fArray = null;

        FileInputStream fis  = null;
        BufferedInputStream bis = null;
        int ch = 0;

        try{
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis);

            long fLength = f.length();
            // Checked only after the stream is opened, so a missing file is reported through the
            // catch block instead.
            if(fLength == 0)
                return null;

            int temp = (int)fLength;
            // The array is sized from the length reported before reading. For example, a 3-byte
            // file gives an int[3] such as {72, 105, 10}.
            fArray = new int[temp];

            int i=0;
            // read returns -1 at end of stream, which ends the loop.
            while((ch= bis.read()) > -1)
                fArray[i++] = ch;

        } // end of try

        catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if(fis != null)
                    fis.close();
                if(bis != null)
                    bis.close();
            }
            catch(Exception e1) {
            }
        }

        return fArray;
    }

    private void removeURIButton1ActionPerformed(ActionEvent evt) {
        // uriList1 keeps the default selection mode, which allows several selections, so every
        // selected URL is removed in one click.
        Object[] values = uriList1.getSelectedValues();
        for(int i=0; i<values.length;i++)
            model3.removeElement((String)values[i]);
    }

    /**
     * showInputDialog returns null when the user cancels, and an empty string when they confirm a
     * blank field. Both are ignored.
     */
    private void addURIButton1ActionPerformed(ActionEvent evt) {
        String urlDoc = JOptionPane.showInputDialog(this,
                                                    resources.getString("adduri.prompt"),
                                                    resources.getString("adduri.dialogtitle"),
                                                    JOptionPane.QUESTION_MESSAGE);
        if((urlDoc != null) && (urlDoc.length() != 0)) {
            try {
                // Only validates the URL
                new URL(urlDoc);
                model3.addElement(urlDoc);
            }
            catch(MalformedURLException me) {
                JOptionPane.showMessageDialog(this,
                                              resources.getString("adduri.message"),
                                              resources.getString("adduri.errortitle"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        } // else do nothing...
    }

    /**
     * get state of setup. Whether cancelled or not.
     *
     * @return boolean
     */
    public boolean getCancelled() {
        // Meant to be read after the dialog has been disposed. It stays true unless the OK handler
        // ran.
        return cancelled;
    }

    private void setCancelled(boolean value) {
        cancelled = value;
    }

    /**
     * Selection changes on docList1 are received but not acted on.
     */
    private void docList1ValueChanged(ListSelectionEvent evt) {
    }


    /**
     * Closes the dialog
     *
     * @param evt WindowEvent
     */
    private void closeDialog(WindowEvent evt) {
        // Closing the window has the same effect as the Cancel button.
        setCancelled(true);
        setVisible(false);
        dispose();
    }

    /**
     * main method
     *
     * @param args String[]
     */
    public static void main(String[] args) {
    }
}
