/*
 * Builds a modal dialog for setting how a task is routed for approval: an ordered list of
 * approvers, serial or parallel routing, a threshold, route-back and email flags, attached files
 * and URLs. The constructors keep the parent of the given task, load the message bundle, then
 * build the widgets; while building, setInitialValues fills the lists and controls from the
 * attributes and documents already stored on that parent task and its workflow. Button handlers
 * edit the three list models and the name-to-contents map of attached files. OK writes everything
 * back to the parent task and its workflow, and it sets the cancelled flag that the caller reads
 * through getCancelled after the dialog closes.
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.gui.orgmanager.ResourceSelector;
import com.zalbetra.workflow.interfaces.Resource;
import com.zalbetra.workflow.interfaces.ResourceManager;
import com.zalbetra.workflow.interfaces.Role;
import com.zalbetra.workflow.interfaces.Task;
import com.zalbetra.workflow.interfaces.Workflow;

import java.awt.Color;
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

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * All editing state lives in the three list models and the documentList map until OK is pressed;
 * nothing reaches the task or its workflow before then, so Cancel or closing the window leaves
 * both untouched.
 */
public class RoutingDialog extends JDialog {

    
    /** Parent Frame object.
      */
    private Frame tmFrame; 
    
    /**
      * Constructor
      *
      * Initializes the resources and initializes the various swing components.
      */
    public RoutingDialog(Frame parent, Task tsk, boolean modal, ResourceManager rm) {
    	// The modal argument is passed on here, but initComponents later calls setModal(true), so
    	// the dialog ends up modal whatever the caller passes.
    	super(parent, modal);
        this.asgnAprvTask = tsk;
        this.tmFrame = parent;
        
        // A null manager leaves rmgr at its default, so a value given earlier is never overwritten
        // by null.
        if ( rm != null ) {
            this.rmgr = rm;
        }
            
        // Attributes are read from and written to the parent of the given task, not the task
        // itself; with a null task drTask stays null, the dialog opens empty and OK stores
        // nothing.
        if ( asgnAprvTask != null )
            this.drTask = asgnAprvTask.getParent();
            
        // The bundle must be loaded first, because initComponents reads every label and title from
        // it.
        initResources();
        initComponents();
    }
    
    
    /**
     * Without a task, drTask is null, so setInitialValues loads nothing and OK only takes a
     * snapshot of the lists without saving them anywhere.
     */
    public RoutingDialog(Frame parent, boolean modal) {
    	super(parent, modal);
        this.tmFrame = parent;
        initResources();
        initComponents();
    }
    

    /**
     * Every visible label comes from this bundle; if a key used in initComponents is absent,
     * ResourceBundle.getString throws and the dialog is not built.
     */
    private void initResources() {
        this.resources = ResourceBundle.getBundle
                                         (
                                         	"com.zalbetra.resource.properties.taskmanageri18n"
                                         );    
    }

   /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        routingDialogPanel1 = new JPanel();
        resRolePanel1 = new JPanel();
        resRoleScrollPane1 = new JScrollPane();
        resRoleList1 = new JList<>();
        addResourceButton1 = new JButton();
        addRoleButton2 = new JButton();
        removeButton3 = new JButton();
        moveUpButton4 = new JButton();
        moveDownButton5 = new JButton();
        criteriaPanel1 = new JPanel();
        thresholdLabel1 = new JLabel();
        thresholdTextField1 = new JTextField();
        routeBackCheckBox1 = new JCheckBox();
        emailNotifyCheckBox1 = new JCheckBox();
        allApproversCheckBox1 = new JCheckBox();
        seriesRadioButton1 = new JRadioButton();
        parallelRadioButton2 = new JRadioButton();
        serialLabel2 = new JLabel();
        documentPanel1 = new JPanel();
        docScrollPane1 = new JScrollPane();
        docList1 = new JList<>();
        saveDocButton1 = new JButton();
        removeButton1 = new JButton();
        okcancelPanel1 = new JPanel();
        okButton2 = new JButton();
        cancelButton3 = new JButton();
        uriPanel1 = new JPanel();
        uriScrollPane1 = new JScrollPane();
        uriList1 = new JList<>();
        addURIButton1 = new JButton();
        removeURIButton1 = new JButton();
        chooser = new JFileChooser();
        documentList = new HashMap<>();
        model1 = new DefaultListModel<>();
        model2 = new DefaultListModel<>();
        model3 = new DefaultListModel<>();

        // The widgets and models must exist before this call because setInitialValues writes into
        // them; it also runs before the radio buttons join their group, which decides the serial
        // and parallel outcome described below.
        setInitialValues();

        
        getContentPane().setLayout(new GridBagLayout());

        setTitle(resources.getString("label.approval"));
        // Forces modality regardless of the constructor argument, so callers that call
        // setVisible(true) block until OK, Cancel or the window is closed.
        setModal(true);
        setResizable(false);
        // Closing from the window frame goes through closeDialog, which counts as a cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        routingDialogPanel1.setLayout(new GridBagLayout());

        resRolePanel1.setLayout(new GridBagLayout());

        // TitledBorder takes 0 for both justification and position, which are the default
        // placement constants, and Font style 1 is bold.
        resRolePanel1.setBorder(new TitledBorder(null, resources.getString("title.border.approvers"), 0, 0, new Font ("Dialog", 1, 11)));
        resRoleList1.setModel(model1);
        resRoleList1.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                resRoleList1ValueChanged(evt);
            }
        });

        resRoleScrollPane1.setViewportView(resRoleList1);

        // Gives the approver list rows 0 to 5 of the left column; the five buttons sit in column
        // 1, rows 0 to 4, beside it.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 52;
        gridBagConstraints.ipady = 19;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 20, 0);
        resRolePanel1.add(resRoleScrollPane1, gridBagConstraints);

        addResourceButton1.setText(resources.getString("label.button.addresource"));
        addResourceButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addResourceButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 29, 0, 0);
        resRolePanel1.add(addResourceButton1, gridBagConstraints);

        addRoleButton2.setText(resources.getString("label.button.addrole"));
        addRoleButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addRoleButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 30;
        gridBagConstraints.insets = new java.awt.Insets(4, 29, 0, 0);
        resRolePanel1.add(addRoleButton2, gridBagConstraints);

        removeButton3.setText(resources.getString("label.button.remove"));
        removeButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButton3ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 42;
        gridBagConstraints.insets = new java.awt.Insets(4, 29, 0, 1);
        resRolePanel1.add(removeButton3, gridBagConstraints);

        moveUpButton4.setText(resources.getString("label.button.moveup"));
        moveUpButton4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveUpButton4ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 42;
        gridBagConstraints.insets = new java.awt.Insets(4, 29, 0, 16);
        resRolePanel1.add(moveUpButton4, gridBagConstraints);

        moveDownButton5.setText(resources.getString("label.button.movedown"));
        moveDownButton5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveDownButton5ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 25;
        gridBagConstraints.insets = new java.awt.Insets(4, 29, 0, 16);
        resRolePanel1.add(moveDownButton5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Negative internal padding shrinks each section below its preferred size, so the stacked
        // sections stay compact.
        gridBagConstraints.ipadx = -10;
        gridBagConstraints.ipady = -25;
        // The outer panel stacks the sections in one column: approvers in row 0, criteria in row
        // 1, files in row 2, URLs in row 3 and OK/Cancel in row 4.
        routingDialogPanel1.add(resRolePanel1, gridBagConstraints);

        criteriaPanel1.setLayout(new GridBagLayout());

        criteriaPanel1.setBorder(new TitledBorder(null, resources.getString("title.border.criteria"), 0, 0, new Font ("Dialog", 1, 11)));
        serialLabel2.setText(resources.getString("label.routetoapprovers"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        criteriaPanel1.add(serialLabel2, gridBagConstraints);

        allApproversCheckBox1.setText(resources.getString("label.cb.allapprovers"));
        allApproversCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                allApproversCheckBox1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 80, 0, 0);
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        criteriaPanel1.add(allApproversCheckBox1, gridBagConstraints);

        seriesRadioButton1.setText(resources.getString("label.rb.serial"));
        // Serial joins the group before parallel is selected and added; that order is what lets a
        // stored Serial value of true keep its selection.
        buttonGroup1.add(seriesRadioButton1);
        seriesRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                seriesRadioButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        criteriaPanel1.add(seriesRadioButton1, gridBagConstraints);

        thresholdLabel1.setText(resources.getString("label.threshold"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        criteriaPanel1.add(thresholdLabel1, gridBagConstraints);

        // The field's preferred width of 10 plus ipadx 35 sets its width in the grid.
        thresholdTextField1.setPreferredSize(new Dimension(10, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 35;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        criteriaPanel1.add(thresholdTextField1, gridBagConstraints);

        // This runs after setInitialValues. A stored Serial flag of true still wins: serial joined
        // the group first, so adding parallel below clears this selection again.
        parallelRadioButton2.setSelected(true);
        parallelRadioButton2.setText(resources.getString("label.rb.parallel"));
        buttonGroup1.add(parallelRadioButton2);
        parallelRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parallelRadioButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 11, 0, 0);
        criteriaPanel1.add(parallelRadioButton2, gridBagConstraints);

        routeBackCheckBox1.setText(resources.getString("label.cb.routebacktome"));
        routeBackCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                routeBackCheckBox1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 0, 0);
        criteriaPanel1.add(routeBackCheckBox1, gridBagConstraints);

        emailNotifyCheckBox1.setText(resources.getString("label.cb.email"));
        emailNotifyCheckBox1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                emailNotifyCheckBox1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 59, 0, 0);
        criteriaPanel1.add(emailNotifyCheckBox1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -10;
        routingDialogPanel1.add(criteriaPanel1, gridBagConstraints);

        documentPanel1.setLayout(new GridBagLayout());

        documentPanel1.setBorder(new TitledBorder(null, resources.getString("title.border.attachdoc"), 0, 0, new Font ("Dialog", 1, 11)));
        // The background is set on the scroll pane, not on the list, so the colour shows only
        // where the list does not fill the viewport.
        docScrollPane1.setBackground(new Color(0, 204, 204));
        // The file list shows only file names; the file contents are kept in documentList under
        // the same name.
        docList1.setModel(model2);
        docScrollPane1.setViewportView(docList1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 52;
        gridBagConstraints.ipady = -61;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 10, 0);
        documentPanel1.add(docScrollPane1, gridBagConstraints);

        saveDocButton1.setText(resources.getString("label.button.adddoc"));
        saveDocButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveDocButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 55;
        gridBagConstraints.insets = new java.awt.Insets(0, 29, 0, 20);
        documentPanel1.add(saveDocButton1, gridBagConstraints);

        removeButton1.setText(resources.getString("label.button.remove"));
        removeButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.insets = new java.awt.Insets(4, 29, 0, 20);
        documentPanel1.add(removeButton1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -10;
        gridBagConstraints.ipady = -25;
        routingDialogPanel1.add(documentPanel1, gridBagConstraints);

        uriPanel1.setLayout(new GridBagLayout());

        uriPanel1.setBorder(new TitledBorder(null, resources.getString("title.border.attachurl"), 0, 0, new Font ("Dialog", 1, 11)));
        uriScrollPane1.setBackground(new Color(0, 204, 204));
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
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 10, 0);
        uriPanel1.add(uriScrollPane1, gridBagConstraints);

        // The URL add button uses the same bundle key as the file add button, so both show the
        // same text.
        addURIButton1.setText(resources.getString("label.button.adddoc"));
        addURIButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addURIButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 55;
        gridBagConstraints.insets = new java.awt.Insets(0, 29, 0, 20);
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
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.insets = new java.awt.Insets(4, 29, 0, 20);
        uriPanel1.add(removeURIButton1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = -10;
        gridBagConstraints.ipady = -25;
        routingDialogPanel1.add(uriPanel1, gridBagConstraints);

        okcancelPanel1.setLayout(new GridBagLayout());

        okButton2.setText(resources.getString("label.button.ok"));
        okButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 59;
        // The large left inset pushes OK and Cancel to the right edge of the bottom row.
        gridBagConstraints.insets = new java.awt.Insets(10, 273, 10, 0);
        okcancelPanel1.add(okButton2, gridBagConstraints);

        cancelButton3.setText(resources.getString("cancelButton.label"));
        cancelButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButton3ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 37;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 20);
        okcancelPanel1.add(cancelButton3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        routingDialogPanel1.add(okcancelPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(routingDialogPanel1, gridBagConstraints);

        // pack must run before centring, because getWidth and getHeight of the dialog are zero
        // until it has been laid out.
        pack();
        
        //Make OK as the default button for all text fields
        getRootPane().setDefaultButton(okButton2);
        
        
        //Center the dialog over the parent frame
        Point p = tmFrame.getLocationOnScreen();
        // Centres the dialog on the parent, which must be non-null and showing for
        // getLocationOnScreen to work. With the parent at (100,100) and 800x600, and the dialog
        // 400x300, the result is (100+400-200, 100+300-150) = (300,250).
        setLocation(p.x + tmFrame.getWidth()/2 - getWidth()/2,
                    p.y + tmFrame.getHeight()/2  - getHeight()/2);               	
        
    }//GEN-END:initComponents

    private void seriesRadioButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_seriesRadioButton1ActionPerformed
        
    }//GEN-LAST:event_seriesRadioButton1ActionPerformed

    private void parallelRadioButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_parallelRadioButton2ActionPerformed
        
    }//GEN-LAST:event_parallelRadioButton2ActionPerformed

    private void routeBackCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_routeBackCheckBox1ActionPerformed
        
    }//GEN-LAST:event_routeBackCheckBox1ActionPerformed

    /**
     * When all approvers must approve, no partial threshold applies, so the threshold label and
     * field are greyed out; clearing the box turns them back on. OK uses the same checkbox to
     * decide which threshold it stores.
     */
    private void allApproversCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_allApproversCheckBox1ActionPerformed
        if ( this.allApproversCheckBox1.isSelected() )  {
            this.thresholdLabel1.setEnabled(false);        
            this.thresholdTextField1.setEnabled(false);
        } else {
            this.thresholdLabel1.setEnabled(true);        
            this.thresholdTextField1.setEnabled(true);
        }
        
    }//GEN-LAST:event_allApproversCheckBox1ActionPerformed

    private void emailNotifyCheckBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_emailNotifyCheckBox1ActionPerformed
        
    }//GEN-LAST:event_emailNotifyCheckBox1ActionPerformed

    private void okButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButton2ActionPerformed
        // Set before any saving, so getCancelled reports false even when there is no task to save
        // to.
        this.cancelled = false;

        //get the selected approvers and the url docs
        approverList = new String[model1.getSize()];
        model1.copyInto(approverList);
        urlDocumentList = new String[model3.getSize()];
        model3.copyInto(urlDocumentList);

        //if this is modifying already routed task then save the information
        if ( this.drTask != null ) {
            
            Workflow w = drTask.getWorkflow();
            
            // The threshold text is read here but parsed only when the all-approvers box is clear.
            String str = this.thresholdTextField1.getText().trim();
            int tInt = 0;
            
            // An empty approver list is stored as null, which setInitialValues later reads as
            // all-approvers mode.
            if ( approverList.length != 0 )
                this.drTask.storeAttribute("ApproversList", approverList, "[Ljava.lang.String;");
            else 
                this.drTask.storeAttribute("ApproversList", null, "[Ljava.lang.String;");
                
            // Non-numeric text falls back to 0, and the value is capped at the approver count;
            // with 3 approvers, "5" is stored as 3, "2" as 2, and "abc" or "-2" as 0.
            if ( !allApproversCheckBox1.isSelected() )  {
                try {
                    tInt = Integer.parseInt(str);
                } catch(Exception e) {
                    tInt = 0;
                }
                
                if ( tInt > approverList.length)
                    tInt = approverList.length;

                if ( tInt > 0 ) 
                    this.drTask.storeAttribute("Threshold", new Integer(tInt), "java.lang.Integer");
                else 
                    this.drTask.storeAttribute("Threshold", new Integer(0), "java.lang.Integer");
                
            } else {
                // In all-approvers mode the threshold is the full approver count, say 4 for four
                // entries, which is the equality setInitialValues tests when the dialog reopens.
                this.drTask.storeAttribute("Threshold", new Integer(approverList.length), "java.lang.Integer");            
            }
        
            // The booleans are autoboxed to Boolean; the third argument names the stored type, as
            // "[Ljava.lang.String;" names a String array above.
            this.drTask.storeAttribute("Serial", this.seriesRadioButton1.isSelected(), "java.lang.Boolean");
            this.drTask.storeAttribute("RouteBack", this.routeBackCheckBox1.isSelected(), "java.lang.Boolean");
            this.drTask.storeAttribute("EmailNotification", this.emailNotifyCheckBox1.isSelected(), "java.lang.Boolean");
            // An empty URL list is stored as null; setInitialValues skips a null or empty value
            // when it reloads.
            this.drTask.storeAttribute("URLDocuments", (urlDocumentList.length == 0)? null : urlDocumentList , "[Ljava.lang.String;");
            
            
            // Removes every document from the workflow first, so files removed in the dialog
            // disappear and the workflow ends up holding exactly the entries of documentList.
            for (Iterator k = w.getDocuments().iterator () ; k.hasNext(); )
                w.removeDocument((String)k.next());
                
            // Each map entry is written as file name to file contents; HashMap iteration order,
            // not list order, decides the write order.
            Set entries = this.documentList.entrySet();
            Iterator iter = entries.iterator();
            int i = 1;
            
            while ( iter.hasNext() ) {
                Map.Entry entry = (Map.Entry)iter.next();
                w.setDocument((String)entry.getKey(), (int[])entry.getValue());
                i++;
            } 
        } 
                
        // The dialog hides and releases its window resources on both OK and Cancel; callers read
        // the result afterwards through getCancelled.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_okButton2ActionPerformed

    /**
     * Removes only the single selected file, taking both its name from the visible list and its
     * contents from documentList, so the two stay in step.
     */
    private void removeButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButton1ActionPerformed
        Object o = docList1.getSelectedValue();
        
        if ( o == null ) return;
        
        String s = (String)o;
        model2.removeElement(s);
        documentList.remove(s);
    }//GEN-LAST:event_removeButton1ActionPerformed

    private void saveDocButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveDocButton1ActionPerformed
        // With the dw.dralahome property set, the chooser opens in its "dwe" subfolder, joined by
        // Constants.FILE_SEPARATOR; otherwise passing null lets the chooser use its own default
        // directory.
        if ( System.getProperty("dw.dralahome") != null ) {
            String defaultDir = System.getProperty("dw.dralahome") +
                                 Constants.FILE_SEPARATOR + "dwe";

            chooser.setCurrentDirectory(new File(defaultDir));                                 
        } else {
            chooser.setCurrentDirectory(null); 
        }
        
        // Blocks until the user picks a file or closes the chooser.
        int returnVal = chooser.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            // Only the bare file name is kept, so picking another file with the same name adds a
            // second list entry while the map keeps just the latest contents under that key.
            model2.addElement(f.getName());
            
            // An empty or unreadable file gives null here, and that null is stored as the file's
            // contents.
            int fArray[] = readFileInArray(f);
            this.documentList.put(f.getName(), fArray);        
        }
        
    }//GEN-LAST:event_saveDocButton1ActionPerformed

    /**
     * Removes every selected URL; removeElement drops the first matching entry, so one entry goes
     * per selected value.
     */
    private void removeURIButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeURIButton1ActionPerformed
        Object[] values = uriList1.getSelectedValues();
        for (int i = 0; i < values.length; i++) {
            model3.removeElement((String)values[i]);
        }
    }//GEN-LAST:event_removeURIButton1ActionPerformed

    private void addURIButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addURIButton1ActionPerformed
        String urlDoc = JOptionPane.showInputDialog(this, 
                                  resources.getString("adduri.prompt"),
                                  resources.getString("adduri.dialogtitle"),
                                  JOptionPane.QUESTION_MESSAGE);
        
        // A null result means the prompt was cancelled; both a cancel and empty text add nothing.
        if ( urlDoc == null || urlDoc.length() == 0) 
            return;
            
        try {
            // only validates the syntax of the entered URL
            new URL(urlDoc);
            // Reached only when the URL constructor accepted the text, so the list holds
            // syntactically valid URLs only.
            model3.addElement(urlDoc);
        } catch (MalformedURLException me) {
            JOptionPane.showMessageDialog(this,
                                          resources.getString("adduri.message"),
                                          resources.getString("adduri.errortitle"),
                                          JOptionPane.ERROR_MESSAGE);            
        }
        
    }//GEN-LAST:event_addURIButton1ActionPerformed

    /**
     * Moves the selected approver one place up by removing it and reinserting it. In [A,B,C] with
     * B selected, pos is 1 and inspos is 0, giving [B,A,C]; the top entry gets clamped to 0 and
     * stays where it is.
     */
    private void moveUpButton4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_moveUpButton4ActionPerformed
        Object value = this.resRoleList1.getSelectedValue();
        if ( value == null ) return;

        int pos = model1.indexOf(value);        
        int inspos = pos-1;

        if ( inspos < 0 ) inspos=0;
        
        model1.removeElement((String)value);
        model1.insertElementAt(value, inspos);
    }//GEN-LAST:event_moveUpButton4ActionPerformed

    /**
     * Moves the selected approver one place down. In [A,B,C] with B selected, inspos is 2;
     * removing B leaves [A,C] and inserting at 2 gives [A,C,B]. The last entry returns early
     * because inspos would equal the size.
     */
    private void moveDownButton5ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_moveDownButton5ActionPerformed
        Object value = this.resRoleList1.getSelectedValue();
        if ( value == null ) return;

        int pos = model1.indexOf(value);        
        int inspos = pos+1;

        if ( inspos == model1.getSize() ) return;

        model1.removeElement((String)value);
        model1.insertElementAt(value, inspos);
    }//GEN-LAST:event_moveDownButton5ActionPerformed

    /**
     * Removes every selected approver; with duplicate entries, each removal takes the first match.
     */
    private void removeButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButton3ActionPerformed
        Object[] values = this.resRoleList1.getSelectedValues();
        
        for (int i = 0; i < values.length; i++) {
            model1.removeElement((String)values[i]);
        }                          
    }//GEN-LAST:event_removeButton3ActionPerformed

    /**
     * Opens the shared selector in role mode and reads its selection once show() returns; a null
     * role adds nothing.
     */
    private void addRoleButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addRoleButton2ActionPerformed
        ResourceSelector rs = new ResourceSelector(this);
        rs.setNeedsResourceOrRole(false);
        rs.show();
        
        Role r = rs.getSelectedRole();
        
        // The "Role: " prefix and fully qualified name form the exact string stored under
        // ApproversList.
        if ( r != null )
            this.model1.addElement("Role: " + r.getFullyQualifiedName());
    }//GEN-LAST:event_addRoleButton2ActionPerformed

    /**
     * Same flow as adding a role, but the selector is in resource mode and the entry is prefixed
     * "Resource: " with the resource id.
     */
    private void addResourceButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addResourceButton1ActionPerformed
        ResourceSelector rs = new ResourceSelector(this);
        rs.setNeedsResourceOrRole(true);
        rs.show();   
    
        Resource r = rs.getSelectedResource();
        
        if ( r != null )
            this.model1.addElement("Resource: " + r.getId());
                                           
    }//GEN-LAST:event_addResourceButton1ActionPerformed

    /**
     * Marks the dialog cancelled and closes it without writing anything to the task or the
     * workflow.
     */
    private void cancelButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButton3ActionPerformed
        this.cancelled = true;
        
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cancelButton3ActionPerformed

    private void resRoleList1ValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_resRoleList1ValueChanged
        
    }//GEN-LAST:event_resRoleList1ValueChanged
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        this.cancelled = true;
        
        setVisible(false);
        dispose();
    }
    
    /**
     * True after Cancel or closing the window, false after OK; it reads false as well before the
     * dialog is closed, since the field starts at its default.
     */
    public boolean getCancelled() {
        return this.cancelled;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    }
  
    /**
     * Loads the stored routing attributes of the parent task into the controls; it does nothing
     * when there is no parent task. Absent attributes leave the control defaults in place.
     */
    private void setInitialValues() {
    		
  		if ( this.drTask != null ) {
            Workflow w = drTask.getWorkflow();
			// A stored threshold is shown as text whether or not the all-approvers box ends up
			// checked.
			Integer tld = (Integer)drTask.retrieveAttribute("Threshold");
			if ( tld != null )
	  			this.thresholdTextField1.setText(tld.toString());
	  		
	  		// A stored false selects parallel, which is already the default; a stored true selects
	  		// serial, which keeps its selection when the group is set up later.
	  		Boolean ser = (Boolean)drTask.retrieveAttribute("Serial");
	  		if ( ser != null ) {
	  			if ( ser.booleanValue() )
		  			this.seriesRadioButton1.setSelected(true);
		  		else 
		  			this.parallelRadioButton2.setSelected(true);
	  		}
	  		
	  		Boolean rb = (Boolean)drTask.retrieveAttribute("RouteBack");
	  		// The two checkboxes are only ever turned on here, so a missing or false value leaves
	  		// them clear.
	  		if ( rb != null && rb.booleanValue() )
	  			this.routeBackCheckBox1.setSelected(true);
	  		
	  		Boolean en = (Boolean)drTask.retrieveAttribute("EmailNotification");
	  		if ( en != null && en.booleanValue() )
	  			this.emailNotifyCheckBox1.setSelected(true);
	  		
	  		// Approver strings come back in their saved order, including their "Role: " or
	  		// "Resource: " prefixes.
	  		String[] aList = (String[])drTask.retrieveAttribute("ApproversList");
	  		if ( aList != null && aList.length != 0 ) {
	  			for (int j = 0 ; j < aList.length; j++)
	  				this.model1.addElement(aList[j]);
	  		}
	  		
	  		// When no approver list is stored, or the list length equals the stored threshold (say
	  		// 3 approvers and threshold 3), the dialog opens in all-approvers mode with the
	  		// threshold controls disabled, matching what OK stores in that mode.
	  		if ( aList == null || (aList != null && aList.length == tld.intValue()) ) {
	  			this.allApproversCheckBox1.setSelected(true);	
	  			this.thresholdLabel1.setEnabled(false);
      			this.thresholdTextField1.setEnabled(false);
	  		}
	  		
	  		aList = (String[])drTask.retrieveAttribute("URLDocuments");
	  		if ( aList != null && aList.length != 0 ) {
	  			for (int j = 0 ; j < aList.length; j++)
	  				this.model3.addElement(aList[j]);
	  		}
	  		
	  		// Copies every workflow document into both the name list and documentList, so pressing
	  		// OK without changes writes the same contents back after OK clears the workflow.
	  		for (Iterator k = w.getDocuments().iterator () ; k.hasNext(); ) {
                String s = (String)k.next();
                int[] fArray = (int[])w.getDocument(s);
                this.model2.addElement(s);
                this.documentList.put(s, fArray);
            }
	  	}
	  	
    }
    
    /**
     * Reads the whole file into an int array, one element per byte with values 0 to 255; a 3-byte
     * file gives an int[3]. Returns null for an empty or missing file, and for any other read
     * failure returns the array filled so far, with unread slots left at zero.
     */
    private int[] readFileInArray(File f) {
        
        int fArray[] = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        
        try {
                       
            fis = new FileInputStream(f);            
            bis = new BufferedInputStream(fis);
            
            // The array is sized from the length reported on disk, and the loop below fills it
            // until read returns -1.
            long fLength = f.length();
            // Returning here still runs the finally block, so the streams opened above are closed.
            if ( fLength == 0 ) return null;
            
            int temp = (int)fLength;
            fArray = new int[temp];
            
            int ch = 0;
            int i = 0;
            
            while ((ch = bis.read()) > -1 )
               fArray[i++] = ch;

        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            return null;
        } catch(Exception e) {
            e.printStackTrace();
            return fArray;
        } finally {
            try {
                
                // Each close failure is swallowed, so closing never changes the value returned.
                if ( fis != null ) 
                    fis.close();
                
                if ( bis != null )
                    bis.close();
                    
            } catch(Exception e2) {
            }
        }
        
        return fArray;
    }
        
    /**
     * Message bundle for every label and dialog text, loaded once per dialog.
     */
    private ResourceBundle resources = null;
    /**
     * model1 holds the approver strings, model2 the attached file names and model3 the URLs.
     */
    private DefaultListModel model1, model2, model3;
    /**
     * Set only by OK, Cancel and closing the window; read through getCancelled.
     */
    private boolean cancelled;
    /**
     * drTask is the parent of asgnAprvTask and is the task whose attributes the dialog loads and
     * saves.
     */
    private Task asgnAprvTask, drTask;
    /**
     * Filled from model1 and model3 when OK is pressed, whether or not there is a task to save to.
     */
    private String approverList[], urlDocumentList[];
    private JFileChooser chooser;
    /**
     * Maps each attached file name to its contents as an int array; setInitialValues fills it, the
     * add and remove handlers edit it, and OK writes it to the workflow.
     */
    private HashMap documentList;
    private ResourceManager rmgr;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addResourceButton1;
    private JButton addRoleButton2;
    /**
     * Holds the serial and parallel radio buttons so only one of them can be selected.
     */
    private ButtonGroup buttonGroup1;
    private JButton cancelButton3;
    private JPanel criteriaPanel1;
    private JList docList1;
    private JScrollPane docScrollPane1;
    private JPanel documentPanel1;
    private JPanel uriPanel1;
    private JScrollPane uriScrollPane1;
    private JList uriList1;
    private JButton removeURIButton1;
    private JButton addURIButton1;
    private JButton moveDownButton5;
    private JButton moveUpButton4;
    private JButton okButton2;
    private JPanel okcancelPanel1;
    /**
     * Selected by default; it loses that selection when serial was already selected as the group
     * was built.
     */
    private JRadioButton parallelRadioButton2;
    private JButton removeButton1;
    private JButton removeButton3;
    /**
     * Displays model1; the Move Up and Move Down handlers act on its single selected value.
     */
    private JList resRoleList1;
    private JPanel resRolePanel1;
    private JScrollPane resRoleScrollPane1;
    private JCheckBox routeBackCheckBox1;
    private JCheckBox emailNotifyCheckBox1;
    /**
     * Decides whether OK stores the parsed threshold or the full approver count.
     */
    private JCheckBox allApproversCheckBox1;
    private JPanel routingDialogPanel1;
    private JButton saveDocButton1;
    private JLabel serialLabel2;
    private JRadioButton seriesRadioButton1;
    private JLabel thresholdLabel1;
    /**
     * Free text parsed only when OK is pressed; it is disabled while the all-approvers box is
     * checked.
     */
    private JTextField thresholdTextField1;
    // End of variables declaration//GEN-END:variables
    
}
