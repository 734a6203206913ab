/*
 * Builds a Swing form for routing a workflow task to recipients. It has a recipient list with list
 * buttons, an Action panel choosing approval, review or information routing with sub-options, a
 * Notify Me panel and a Message panel. The constructor records the task id, frame, icon and tab
 * name, loads the Task through WorkflowManager, then lays out the components in initComponents.
 * The list buttons send their events to a DSRecipientActionListener and the three action radio
 * buttons to a DSRoutingActionListener, each built with this panel. setForApproval, setForReview
 * and setForInfo switch which sub-options are enabled and selected. One GridBagLayout instance is
 * shared by the outer panel and several inner panels.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.common.ext.TaskDialogPanel;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.WorkflowManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DSRoutingWizardPanel extends TaskDialogPanel {

	private Frame owner;
	/**
	 * Starts false in the constructor and is the value isDirty returns.
	 */
	private boolean dirty;
    /**
     * Workflow task id that getTask passes to WorkflowManager, so it must be assigned before
     * getTask runs.
     */
    private int taskid;
    /**
     * Task loaded once in the constructor.
     */
    private Task mTask;

    private JList mRecipientList = null;
    /**
     * Backing model for mRecipientList; the list shows whatever is put in this model.
     */
    private DefaultListModel mListModel = null;
    private JScrollPane mListScrollPane = null;

    private JButton mAddButton = null;
    private JButton mRemoveAllButton = null;
    private JButton mRemoveButton = null;
    private JButton mMoveUpButton = null;
    private JButton mMoveDownButton = null;

    private JRadioButton mForApprovalButton = null;
    private JRadioButton mForReviewButton = null;
    private JRadioButton mForInfoButton = null;
    
    /**
     * Sub-option buttons: the approval pair is enabled only by setForApproval and the review pair
     * only by setForReview.
     */
    public JRadioButton mApprovalInOrderButton = null;
    public JRadioButton mApprovalAtSameTimeButton = null;
    public JRadioButton mReviewInOrderButton = null;
    public JRadioButton mReviewAtSameTimeButton = null;
    /**
     * Selected by setForInfo; because it belongs to mSubButtonGroup, selecting it clears any
     * approval or review sub-option selection.
     */
    private JRadioButton mForInfoHiddenButton = null;

    private JCheckBox mProgressCheckbox = null;
    private JCheckBox mCompletionCheckbox = null;
    private JCheckBox mNotCompletedByCheckbox = null;
    private JTextField mNotCompletedByTextfield = null;

    private JLabel mSubjectLabel = null;
    private JTextField mSubjectTextfield = null;

    private JLabel mCommentsLabel = null;
    private JTextArea mCommentsTextArea = null;

    private JButton mOKButton = null;
    private JButton mCancelButton = null;

    /**
     * Makes the three action buttons mutually exclusive.
     */
    private ButtonGroup mActionButtonGroup = null;
    /**
     * One group spans all five sub-option buttons, so at most one of them is selected across
     * approval, review and info, and each setFor method selects the default member for its action.
     */
    private ButtonGroup mSubButtonGroup = null;

	
	/**
	 * Package-private constructor. taskid is assigned before getTask, which reads it, and the task
	 * is loaded before initComponents builds the layout.
	 */
	DSRoutingWizardPanel(int taskid, Frame owner, Icon icon, String tabName) {
		super();

		this.taskid = taskid;
		this.owner = owner;
		// icon and tabName are not declared here; they are fields inherited from TaskDialogPanel.
		this.icon = icon;
		this.tabName = tabName;
		dirty = false;
		
    	mTask = getTask();

		initComponents();
	}

	/**
	 * Builds the layout in four rows of the outer grid: recipients in row 0, list buttons in row
	 * 1, Action and Notify Me side by side in row 2, and the message in row 3. The single
	 * constraints object c is reused for every component; GridBagLayout.setConstraints keeps its
	 * own copy, so changing c afterwards does not alter components already registered.
	 */
	private void initComponents() {

		// Create the outer panel with GridBagConstraints.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        setLayout(gbl);
        // HORIZONTAL fill stretches each component to its cell width but keeps its preferred
        // height.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);

        // Create the RECIPIENTS LIST.
        mRecipientList = new JList();
        mListModel = new DefaultListModel();
        mRecipientList.setModel(mListModel);
        mListScrollPane = new JScrollPane();
        mListScrollPane.setViewportView(mRecipientList);

        // Put the Recipients list in a Recipients panel.
        JPanel recipientsPanel = new JPanel();
        recipientsPanel.setLayout(new BorderLayout());
        // Style 1 is Font.BOLD, so the title is bold 11-point Dialog.
        recipientsPanel.setBorder(new TitledBorder(null, "Recipients", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11)));
        // A preferred size of 510 by 125 pixels sets the starting size of the list area; the
        // scroll pane supplies scroll bars once the list outgrows it.
        recipientsPanel.setPreferredSize(new Dimension(510, 125));
        recipientsPanel.add(mListScrollPane, BorderLayout.CENTER);

        // Add the panel to the dialog panel.
        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        // weightx 4 gives this column the extra horizontal space; the outer grid uses only column
        // 0.
        c.weightx = 4.0; c.weighty = 1;
        gbl.setConstraints(recipientsPanel, c);
        add(recipientsPanel, c);

        // Create the LIST BUTTONS.
        DSRecipientActionListener listener = new DSRecipientActionListener(this);
        mAddButton = new JButton("Add...");
        mAddButton.setActionCommand(ADD);
        mAddButton.addActionListener(listener);
        mRemoveAllButton = new JButton("Remove All");
        mRemoveAllButton.setActionCommand(REMOVE_ALL);
        mRemoveAllButton.addActionListener(listener);
        mRemoveButton = new JButton("Remove");
        mRemoveButton.setActionCommand(REMOVE);
        mRemoveButton.addActionListener(listener);
        mMoveUpButton = new JButton("Move Up");
        mMoveUpButton.setActionCommand(MOVE_UP);
        mMoveUpButton.addActionListener(listener);
        mMoveDownButton = new JButton("Move Down");
        mMoveDownButton.setActionCommand(MOVE_DOWN);
        mMoveDownButton.addActionListener(listener);

        // Put the buttons in a panel.
        JPanel buttonPanel = new JPanel();
        // GridBagLayout stores constraints per component, so this one instance can lay out this
        // panel, the outer panel and the later inner panels.
        buttonPanel.setLayout(gbl);
        // The buttons sit in columns 1 to 5 of a single row, each with weightx 1, so extra width
        // is split evenly among them.
        c.gridx = 1; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mAddButton, c);
        buttonPanel.add(mAddButton, c);
        c.gridx = 2; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mRemoveAllButton, c);
        buttonPanel.add(mRemoveAllButton, c);
        c.gridx = 3; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mRemoveButton, c);
        buttonPanel.add(mRemoveButton, c);
        c.gridx = 4; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mMoveUpButton, c);
        buttonPanel.add(mMoveUpButton, c);
        c.gridx = 5; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mMoveDownButton, c);
        buttonPanel.add(mMoveDownButton, c);

        // Add the buttons to the dialog panel.
        c.gridx = 0; c.gridy = 1;
        c.weightx = 4; c.weighty = 1;
        add(buttonPanel, c);

        // Create the ACTION PANEL
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(gbl);
        actionPanel.setBorder(new TitledBorder(null, "Action", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11)));
        actionPanel.setPreferredSize(new Dimension(210, 150));
		// Only the three main action buttons get this listener; the sub-option buttons carry no
		// listener or command.
		DSRoutingActionListener rListener = new DSRoutingActionListener(this);
        mForApprovalButton = new JRadioButton("For Approval");
        mForApprovalButton.setActionCommand(FOR_APPROVAL);
        mForApprovalButton.addActionListener(rListener);
        mForReviewButton = new JRadioButton("For Review");
        mForReviewButton.setActionCommand(FOR_REVIEW);
        mForReviewButton.addActionListener(rListener);
        mForInfoButton = new JRadioButton("For Information");
        mForInfoButton.setActionCommand(FOR_INFO);
        mForInfoButton.addActionListener(rListener);
		mApprovalInOrderButton = new JRadioButton("In Order");
		mApprovalAtSameTimeButton = new JRadioButton("At the Same Time");
		mReviewInOrderButton = new JRadioButton("In Order");
		mReviewAtSameTimeButton = new JRadioButton("At the Same Time");
		mForInfoHiddenButton = new JRadioButton("Hidden");

        mActionButtonGroup = new ButtonGroup();
        mActionButtonGroup.add(mForApprovalButton);
        mActionButtonGroup.add(mForReviewButton);
        mActionButtonGroup.add(mForInfoButton);
        mSubButtonGroup = new ButtonGroup();
        mSubButtonGroup.add(mApprovalInOrderButton);
        mSubButtonGroup.add(mApprovalAtSameTimeButton);
        mSubButtonGroup.add(mReviewInOrderButton);
        mSubButtonGroup.add(mReviewAtSameTimeButton);
        mSubButtonGroup.add(mForInfoHiddenButton);
        // setSelected does not fire an ActionEvent, so setForApproval is called directly to put
        // the sub-options into the matching state. It has to come after all five sub-option
        // buttons exist, because it dereferences them.
        mForApprovalButton.setSelected(true);
        setForApproval();

        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mForApprovalButton, c);
        actionPanel.add(mForApprovalButton, c);
        // Sub-options go in column 1, indented under their parent in column 0; rows 0 to 5
        // alternate a parent with its two children.
        c.gridx = 1; c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mApprovalInOrderButton, c);
        actionPanel.add(mApprovalInOrderButton, c);
        c.gridx = 1; c.gridy = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mApprovalAtSameTimeButton, c);
        actionPanel.add(mApprovalAtSameTimeButton, c);
        c.gridx = 0; c.gridy = 3;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mForReviewButton, c);
        actionPanel.add(mForReviewButton, c);
        c.gridx = 1; c.gridy = 4;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mReviewInOrderButton, c);
        actionPanel.add(mReviewInOrderButton, c);
        c.gridx = 1; c.gridy = 5;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mReviewAtSameTimeButton, c);
        actionPanel.add(mReviewAtSameTimeButton, c);
        // For Information takes row 6.
        c.gridx = 0; c.gridy = 6;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mForInfoButton, c);
        actionPanel.add(mForInfoButton, c);

        // Create the NOTIFY ME PANEL
        JPanel notifyPanel = new JPanel();
        notifyPanel.setLayout(gbl);
        notifyPanel.setBorder(new TitledBorder(null, "Notify Me", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11)));
        notifyPanel.setPreferredSize(new Dimension(280, 150));
        mProgressCheckbox = new JCheckBox("Of Progress");
        mCompletionCheckbox = new JCheckBox("On Completion");
        mNotCompletedByCheckbox =  new JCheckBox("If Not Completed By:");
        mNotCompletedByTextfield = new JTextField(10);
        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mProgressCheckbox, c);
        // add is called without c, so GridBagLayout places each checkbox by the constraints
        // registered for it just before with setConstraints.
        notifyPanel.add(mProgressCheckbox);
        c.gridx = 0; c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mCompletionCheckbox, c);
        notifyPanel.add(mCompletionCheckbox);
        c.gridx = 0; c.gridy = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mNotCompletedByCheckbox, c);
        notifyPanel.add(mNotCompletedByCheckbox);
        // The date text field shares row 2 with its checkbox, in column 1.
        c.gridx = 1; c.gridy = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mNotCompletedByTextfield, c);
        notifyPanel.add(mNotCompletedByTextfield);

        // Create the panel to contain ACTION and NOTIFY ME panels
        JPanel midPanel = new JPanel();
        midPanel.setLayout(gbl);
        // The Action panel goes in column 0 and Notify Me in column 1 of midPanel, side by side.
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(actionPanel, c);
        c.gridx = 1; c.gridy = 0;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(notifyPanel, c);
        midPanel.add(actionPanel);
        midPanel.add(notifyPanel);

        // Add the mid panel to the dialog panel
        c.gridx = 0; c.gridy = 2;
        c.weightx = 4; c.weighty = 1;
        gbl.setConstraints(midPanel, c);
        add(midPanel);

        // Create the MESSAGE PANEL
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(gbl);
        messagePanel.setBorder(new TitledBorder(null, "Message", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11)));
        messagePanel.setPreferredSize(new Dimension(510, 150));
        mSubjectLabel = new JLabel("Subject:");
        mCommentsLabel = new JLabel("Comments:");
        mSubjectTextfield = new JTextField(35);
        mCommentsTextArea = new JTextArea(3, 35);
        JScrollPane commentsPane = new JScrollPane();
        commentsPane.setViewportView(mCommentsTextArea);
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mSubjectLabel, c);
        messagePanel.add(mSubjectLabel);
        c.gridx = 1; c.gridy = 0;
        c.weightx = 3; c.weighty = 1;
        gbl.setConstraints(mSubjectTextfield, c);
        messagePanel.add(mSubjectTextfield);
        c.gridx = 0; c.gridy = 1;
        c.weightx = 1; c.weighty = 1;
        gbl.setConstraints(mCommentsLabel, c);
        messagePanel.add(mCommentsLabel);
        c.gridx = 1; c.gridy = 1;
        // weighty 3 gives the comments area three times the extra height of the subject row.
        c.weightx = 1; c.weighty = 3;
        gbl.setConstraints(commentsPane, c);
        messagePanel.add(commentsPane);

        // Add the message panel to the dialog panel
        c.gridx = 0; c.gridy = 3;
        c.weightx = 4; c.weighty = 1;
        gbl.setConstraints(messagePanel, c);
        add(messagePanel);
	}

	/* (non-Javadoc)
	 * @see com.zalbetra.gui.common.ext.TaskDialogPanel#isDirty()
	 */
	public boolean isDirty() {
		// Returns the flag set in the constructor.
		return dirty;
	}

	/* (non-Javadoc)
	 * @see com.zalbetra.gui.common.ext.TaskDialogPanel#validateAll()
	 */
	public boolean validateAll() {
		// Accepts the form in every case.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zalbetra.gui.common.ext.TaskDialogPanel#saveAll()
	 */
	public void saveAll() {
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		// Returns at once for events this panel fired itself; other events also pass through
		// without effect.
		if (pce.getSource().equals(this)) return;
	}

    /**
     * Looks up the Task by taskid through WorkflowManager, so taskid must be set first.
     */
    private Task getTask() {
    	return WorkflowManager.getTask(taskid);
    }

    /**
     * Disables the review pair, enables the approval pair and selects approval In Order; through
     * the shared group this clears any earlier sub-option.
     */
    public void setForApproval() {

		mReviewInOrderButton.setEnabled(false);
		mReviewAtSameTimeButton.setEnabled(false);
		mApprovalInOrderButton.setEnabled(true);
		mApprovalAtSameTimeButton.setEnabled(true);
		mApprovalInOrderButton.setSelected(true);
    }

    /**
     * Mirror of setForApproval: the approval pair is disabled, the review pair is enabled and
     * review In Order is selected.
     */
    public void setForReview() {

	    mApprovalInOrderButton.setEnabled(false);
	    mApprovalAtSameTimeButton.setEnabled(false);
	    mReviewInOrderButton.setEnabled(true);
	    mReviewAtSameTimeButton.setEnabled(true);
	    mReviewInOrderButton.setSelected(true);
    }

    /**
     * Disables the four approval and review sub-options and selects mForInfoHiddenButton, which
     * through mSubButtonGroup clears whichever sub-option was selected before.
     */
    public void setForInfo() {

	    mReviewInOrderButton.setEnabled(false);
	    mReviewAtSameTimeButton.setEnabled(false);
	    mApprovalInOrderButton.setEnabled(false);
	    mApprovalAtSameTimeButton.setEnabled(false);
	    mForInfoHiddenButton.setSelected(true);
    }

    /**
     * Action command strings; each button carries one so that the event's getActionCommand
     * identifies which button fired.
     */
    public static final String FOR_APPROVAL = "FOR_APPROVAL";
    public static final String FOR_REVIEW = "FOR_REVIEW";
    public static final String FOR_INFO = "FOR_INFO";
	public static final String ADD = "ADD";
	public static final String REMOVE_ALL = "REMOVE_ALL";
	public static final String REMOVE = "REMOVE";
	public static final String MOVE_UP = "MOVE_UP";
	public static final String MOVE_DOWN = "MOVE_DOWN";

	/**
	 * Returns the owner frame passed to the constructor.
	 */
	public Frame getFrame() {
		return owner;
	}
}
