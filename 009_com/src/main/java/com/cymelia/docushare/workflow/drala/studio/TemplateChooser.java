/*
 * Shows a modal list of the workflow templates the logged-in user may use, and records the ID of
 * the one picked. The constructor fetches templates through getWorkFlowTemplateNamesWithOwners and
 * fills the list with "id : name" rows. It then preselects the row whose ID equals the given value
 * and blocks in setVisible until OK or Cancel disposes the dialog. actionPerformed maps the
 * selected row back to the ID array. The caller reads that ID afterwards with getSelectedTemplate,
 * which gives an empty string when nothing was chosen or Cancel was pressed.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TemplateChooser 
  extends JDialog
  implements ActionListener, ListSelectionListener
{

  private JList listbox = null;
  private JButton cancelButton = null;
  private JButton okButton = null;
  private DefaultListModel listModel = null;
  private DSSession mDSSession = null;
  private static final String OK = "ok";
  /**
   * Selected template ID; it changes only when OK is pressed with a row selected.
   */
  private String mValue = "";
  /**
   * Three parallel arrays from getWorkFlowTemplateNamesWithOwners: [0] display names, [1] owners,
   * [2] template IDs. List row i corresponds to index i in each of them.
   */
  private String[][] routingSlips;

  // constructor
  public TemplateChooser(DSSession session)
  {
    // An empty value means no row is preselected.
    this(session, "");
    
  }
  
  public TemplateChooser(DSSession session, String value)
  {
    // A new hidden JFrame serves as owner, and the true flag makes the dialog modal.
    super(new JFrame(),
          Studio.messageHandler.getMessage(
                        "docushare.routingtask.template_selection_dialog"),
          true );
    mDSSession = session;

    Container parentContent = getContentPane();
    parentContent.setLayout(new BorderLayout());

    JPanel content = new JPanel(new GridLayout(1,2));
    JPanel Panel = new JPanel(new BorderLayout());

    Panel.setBorder (new TitledBorder(
        null,
        Studio.messageHandler.getMessage("docushare.routingtask.templates"),
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION,
        new java.awt.Font("Dialog", Font.BOLD, 11)));

    try
    {
      String user = mDSSession.getLoginPrincipalHandle().toString();
      // If this throws, the catch below leaves listbox null and the panel empty, and pressing OK
      // then selects nothing.
      routingSlips = getWorkFlowTemplateNamesWithOwners(user);
      listModel = new DefaultListModel();
      // The three arrays are filled in lockstep, so their lengths match, and checking both keeps
      // the indexing in range. A template with ID 7 and name Review appears as "7 : Review".
      for (int i =0; i<routingSlips[0].length && i<routingSlips[2].length; i++)
      {
        listModel.addElement(routingSlips[2][i]+" : "+routingSlips[0][i]);
      }

      listbox = new JList(listModel);
      listbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JScrollPane scrollingList = new JScrollPane(listbox);

      // set selector
      if (value != null && value.length()!=0)
      {
        // The preset value is compared with template IDs, not display names; when nothing matches,
        // the list stays unselected.
        int index = contain(routingSlips[2], value);
        if (index >= 0)
          listbox.setSelectedIndex(index);
      }
      Panel.add(scrollingList, BorderLayout.CENTER);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    cancelButton = new JButton(Studio.messageHandler.getMessage("dialog.cancel"));
    okButton = new JButton(Studio.messageHandler.getMessage("dialog.ok"));

    cancelButton.addActionListener(this);
    okButton.addActionListener(this);

    okButton.setActionCommand(OK);

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    content.add(Panel);

    parentContent.add(content, BorderLayout.CENTER);
    parentContent.add(buttonPanel, BorderLayout.SOUTH);

    setSize(580,325);
    setLocationRelativeTo(null);
    // Because the dialog is modal, this call returns only after actionPerformed disposes it, so
    // getSelectedTemplate can be read as soon as the constructor returns.
    setVisible(true);

  }//constructor

  // handle the OK and cancel buttons
  public void actionPerformed(ActionEvent event)
  {
    String actionCommand = event.getActionCommand();

    if(actionCommand.equals(OK))
    {
       // listbox is null when loading the templates failed; -1 then skips the assignment and
       // mValue stays empty.
       int index = (listbox == null) ? -1 : listbox.getSelectedIndex();
       if (index >= 0)
         mValue = routingSlips[2][index];

       this.dispose();
    }
    else
    {
        this.dispose();
    }
  }

  /**
   * Selection changes are not acted upon.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    return;
  }

  public String getSelectedTemplate()
  {
    return mValue;
  }

  // based on current user, get a list of template and owners
  public String[][] getWorkFlowTemplateNamesWithOwners(String user)
      throws RemoteException, DSException
  {
      String ATTRIBUTE_WORKFLOW_PRIVATE_TEMPLATE = "PrivateTemplate";
      String ATTRIBUTE_WORKFLOW_TEMPLATE_NAME = "TemplateName";

      DSWorkflowManager dswfm = null;

     // The session is cast to the client implementation to reach the workflow manager; a session
     // of another type throws ClassCastException, which ends in the constructor's catch.
     dswfm = ((DSSessionImpl)mDSSession).getDSWorkflowManager("123");

      DSWorkflowID[] wfid = dswfm.getWorkflowTemplates();
      ArrayList names = new ArrayList();
      ArrayList owners = new ArrayList();
      ArrayList ids = new ArrayList();

      // Each template is loaded on its own. A failure on one is printed and the loop moves on, so
      // a single unreadable template does not empty the list.
      for (int i = 0; i < wfid.length; i++)
      {
        try{
          DSWorkflow wf = dswfm.getWorkflow(wfid[i]);
          if( wf==null )
              continue;
            String owner = wf.getRootTask().getResource().toString();
            // A template is kept when the user owns its root task, or when it has no
            // PrivateTemplate attribute at all. One with the attribute set, true or false, is kept
            // only for its owner.
            Boolean asPrivate = (Boolean)wf.getAttribute(
                ATTRIBUTE_WORKFLOW_PRIVATE_TEMPLATE );

        // For a private template filter on owner
        // For a public templates
        // we want the display name of the workflow rather than
        // the name associated with the root task.
        if (user.equals(owner) || asPrivate == null)
        {
          // A TemplateName attribute, when present, replaces the workflow name. Only a trailing
          // ".template" is stripped: "Review.template" becomes "Review".
          String name = wf.getName();
          String tempname = (String)wf.getAttribute(ATTRIBUTE_WORKFLOW_TEMPLATE_NAME);
          if (tempname != null) name = tempname;
          //remove .template extension
          if (name.endsWith(".template"))
            name = name.substring(0, name.lastIndexOf('.'));

          names.add(name);
          owners.add(""+owner);
          ids.add(""+wfid[i].getValue());

        } 
        }
        catch(Exception e)
        {
          DSGenPanelFactory.PRINTLN(
              "getWorkFlowTemplateNamesWithOwners("+user+") Id "+wfid[i].getValue()+": "+e);
        }
      }

      // Row 0 holds names, row 1 owners and row 2 IDs. All rows have the same length, since each
      // kept template adds to all three lists.
      String[][] wfname = new String[3][];
      wfname[0] = (String[])names.toArray(new String[names.size()]);
      wfname[1] = (String[])owners.toArray(new String[owners.size()]);
      wfname[2] = (String[])ids.toArray(new String[ids.size()]);
      return wfname;
  }

  /**
   * Linear scan that returns the first index whose entry equals value, or -1 when none does;
   * entries must be non-null.
   */
  private int contain(String[] targetName, String value)
  {
    for (int i = 0; i<targetName.length; i++)
    {
      if (targetName[i].equals(value))
        return i;
    }
    return -1;
  }

}
