/*
 * Presents a modal dialog for building a list of access-right changes for users and groups on a
 * document server, and returns that list as a comma-separated string. The constructor lays out the
 * widgets, shows any entries passed in, and opens a server session from system properties. It then
 * blocks in setVisible until the dialog is disposed. Searches and show-all listings fill
 * mSearchList and the left-hand result list. The add action turns the selected principal, the
 * operator combo and the rights boxes into an entry in changedAcls, which the right-hand list
 * mirrors. After the dialog closes, the caller reads getChangedACLs, which rewrites the localized
 * right names into fixed English ones.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLicenseCodes;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AclChanger extends javax.swing.JDialog implements java.awt.event.ActionListener {
  /**
   * Action command strings set on the buttons; actionPerformed dispatches on them by string
   * equality, so each must stay distinct.
   */
  private final static String SEARCH = "SEARCH";
  private final static String SHOW_ALL = "SHOW_ALL";
  private final static String ADD = "ADD";
  private final static String REMOVE = "REMOVE";
  private final static String CLEAR = "CLEAR";
  private final static String OK = "OK";
  private final static String CLOSE = "CLOSE";

  /**
   * A ButtonGroup keeps exactly one of the three radio buttons selected; getDisplayClass maps the
   * selection to "Users", "Groups" or "Both".
   */
  private javax.swing.JRadioButton userButton = null;
  private javax.swing.JRadioButton groupButton = null;
  private javax.swing.JRadioButton bothButton = null;
  private javax.swing.JButton showAllButton = null;
  private javax.swing.JButton goButton = null;
  private javax.swing.JButton addButton = null;
  private javax.swing.JButton removeButton = null;
  private javax.swing.JLabel mResultLabel = null;
  /**
   * Row indices of the result list line up with mSearchList, which the add action relies on when
   * it reads the selected principal.
   */
  private javax.swing.JList mResultList = null;
  private javax.swing.JTextField searchField = null;
  /**
   * Holds the three localized operator labels, which the add action maps back to "+", "-" or "=".
   */
  private javax.swing.JComboBox aclOptions = null;
  private javax.swing.JCheckBox readCheck = null;
  private javax.swing.JCheckBox writeCheck = null;
  private javax.swing.JCheckBox manageCheck = null;
  private javax.swing.JCheckBox sCheck = null;
  private javax.swing.JCheckBox allCheck = null;

  /**
   * Opened in the constructor; stays null if opening fails, and searches then throw and the
   * exception is printed.
   */
  private DSSession mDSSession = null;
  /**
   * Set from the session's licence check; when true, transformMember adds domain details to each
   * label.
   */
  private boolean mDomainEnabled = false;
  /**
   * Attributes from the latest search or listing, in the same order as the result list's model.
   */
  private Vector mSearchList = null;
  private UserAndGroupListModel mListModel = null;
  /**
   * Right-hand list showing changedAcls; single selection, so REMOVE deletes one entry by its
   * index.
   */
  private javax.swing.JList listbox = null;
  /**
   * Rebuilt from scratch on each getChangedACLs call.
   */
  private String mValue = "";
  /**
   * Entries in localized form, in the order added: "name+rights", "name=rights", "name-rights" or
   * "-name".
   */
  private Vector changedAcls = null;
  /**
   * Comma-separated initial entries passed to the constructor, read by getInitAclChanges.
   */
  private String value = "";

  /**
   * Filled in the constructor before the combo box is built; the add action compares the combo's
   * selection against them to choose the operator.
   */
  private String acl_change_option_add = null;
  private String acl_change_option_remove = null;
  private String acl_change_option_equal = null;

  // domain principal codes whose handles are shown by name
  private int[] manifest_constants = { 1004, 1001, 2, 1002, 1005, 1, 1003 };
  /**
   * One handle per code, at the same index as manifest_constants; filled after the session opens.
   * getDisplayName compares result handles against these.
   */
  private DSHandle[] constantHandles = null;
  
  /**
   * Opens with no preset entries, because the empty string skips the parsing branch.
   */
  public AclChanger(java.awt.Frame frame) {
    this(frame, "");
  }
  
  /**
   * Because the dialog is modal, setVisible(true) at the end blocks until the dialog is disposed.
   * The constructor therefore returns only after the user closes it, and getChangedACLs can be
   * read right afterwards.
   */
  public AclChanger(java.awt.Frame frame, String val) {
    super(frame, true);
    changedAcls = new Vector();
    // Preset entries are parsed before any widget exists and are shown later by displayAclChanges,
    // once listbox is built.
    if ((val!=null)&&(val.length()>0)) {
      value = val;
      changedAcls.addAll(getInitAclChanges());
    }
    java.awt.Container parentContent = getContentPane();
    parentContent.setLayout(new java.awt.BorderLayout());
    javax.swing.JPanel content = new javax.swing.JPanel(new java.awt.BorderLayout());
    javax.swing.JPanel leftPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    // create panel to place radio buttons on
    javax.swing.JLabel showLabel = new javax.swing.JLabel(Studio.messageHandler.getMessage("docushare.find.dialog.show"));
    userButton = new javax.swing.JRadioButton(Studio.messageHandler.getMessage("docushare.find.dialog.users"));
    groupButton = new javax.swing.JRadioButton(Studio.messageHandler.getMessage("docushare.find.dialog.groups"));
    bothButton = new javax.swing.JRadioButton(Studio.messageHandler.getMessage("docushare.find.dialog.both"));
    javax.swing.ButtonGroup buttonGroup = new javax.swing.ButtonGroup();
    buttonGroup.add(userButton);
    buttonGroup.add(groupButton);
    buttonGroup.add(bothButton);
    userButton.setSelected(true);
    javax.swing.JLabel searchLabel = new javax.swing.JLabel(Studio.messageHandler.getMessage("docushare.find.dialog.search"));
    searchField = new javax.swing.JTextField(20);
    goButton = new javax.swing.JButton(Studio.messageHandler.getMessage("docushare.button.find"));
    goButton.setActionCommand(SEARCH);
    goButton.addActionListener(this);
    showAllButton = new javax.swing.JButton(Studio.messageHandler.getMessage("docushare.button.show_all"));
    showAllButton.setActionCommand(SHOW_ALL);
    showAllButton.addActionListener(this);
    mResultList = new javax.swing.JList();
    mResultList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    javax.swing.DefaultListModel listModel = new javax.swing.DefaultListModel();
    mResultList.setModel(listModel);
    javax.swing.JScrollPane listScrollPane = new javax.swing.JScrollPane();
    listScrollPane.setViewportView(mResultList);
    // place buttons on sub panel
    javax.swing.JPanel radioPanel = new javax.swing.JPanel();
    radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    radioPanel.add(showLabel);
    radioPanel.add(userButton);
    radioPanel.add(groupButton);
    radioPanel.add(bothButton);
    // create panel to place search field on
    javax.swing.JPanel searchPanel = new javax.swing.JPanel();
    searchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    searchPanel.add(searchLabel);
    searchPanel.add(searchField);
    searchPanel.add(goButton);
    // create panel to place show all on
    javax.swing.JPanel showAllPanel = new javax.swing.JPanel();
    showAllPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    showAllPanel.add(showAllButton);
    // create panel to place search results on
    javax.swing.JPanel resultLabelPanel = new javax.swing.JPanel();
    resultLabelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    mResultLabel = new javax.swing.JLabel();
    resultLabelPanel.add(mResultLabel);

    javax.swing.JPanel aclPanel = new javax.swing.JPanel();
    aclPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    // Two rows: the caption, then the operator combo followed by the rights boxes.
    aclPanel.setLayout(new java.awt.GridLayout(2,1));
    javax.swing.JLabel aclChangeLabel = new javax.swing.JLabel(Studio.messageHandler.getMessage("docushare.content_rule.acl_changes"));
    aclPanel.add(aclChangeLabel);
    acl_change_option_add = Studio.messageHandler.getMessage("docushare.acl_change_option.add");
    acl_change_option_remove = Studio.messageHandler.getMessage("docushare.acl_change_option.remove");
    acl_change_option_equal = Studio.messageHandler.getMessage("docushare.acl_change_option.equal");
    aclOptions = new javax.swing.JComboBox(new String[] { acl_change_option_add, acl_change_option_remove, acl_change_option_equal });
    readCheck = new javax.swing.JCheckBox();
    readCheck.setText(Studio.messageHandler.getMessage("docushare.check_box.read"));
    // Unchecking any single right clears All, so All stays checked only while every right is
    // ticked. The same listener repeats for write, manage and search.
    readCheck.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (!readCheck.isSelected()) {
              allCheck.setSelected(false);
            }
          }
      });
    writeCheck = new javax.swing.JCheckBox();
    writeCheck.setText(Studio.messageHandler.getMessage("docushare.check_box.write"));
    writeCheck.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (!writeCheck.isSelected()) {
              allCheck.setSelected(false);
            }
          }
      });
    manageCheck = new javax.swing.JCheckBox();
    manageCheck.setText(Studio.messageHandler.getMessage("docushare.check_box.manage"));
    manageCheck.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (!manageCheck.isSelected()) {
              allCheck.setSelected(false);
            }
          }
      });
    sCheck = new javax.swing.JCheckBox();
    sCheck.setText(Studio.messageHandler.getMessage("docushare.check_box.search"));
    sCheck.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (!sCheck.isSelected()) {
              allCheck.setSelected(false);
            }
          }
      });
    allCheck = new javax.swing.JCheckBox();
    allCheck.setText(Studio.messageHandler.getMessage("docushare.check_box.all"));
    // Checking All ticks the four rights; unchecking it leaves them as they are.
    allCheck.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (allCheck.isSelected()) {
              readCheck.setSelected(true);
              writeCheck.setSelected(true);
              manageCheck.setSelected(true);
              sCheck.setSelected(true);
            }
          }
      });
    
    javax.swing.JPanel innerAclPanel = new javax.swing.JPanel();
    innerAclPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    innerAclPanel.add(aclOptions);
    innerAclPanel.add(readCheck);
    innerAclPanel.add(writeCheck);
    innerAclPanel.add(manageCheck);
    innerAclPanel.add(sCheck);
    innerAclPanel.add(allCheck);
    aclPanel.add(innerAclPanel);
    
    // place sub panels on radio/searchPanel panel
    javax.swing.JPanel radioSearchPanel = new javax.swing.JPanel();
    radioSearchPanel.setLayout(new java.awt.GridLayout(4,1));
    radioSearchPanel.add(radioPanel);
    radioSearchPanel.add(searchPanel);
    radioSearchPanel.add(showAllPanel);
    radioSearchPanel.add(mResultLabel);
    
    // place panels on leftPanel
    leftPanel.add(radioSearchPanel, java.awt.BorderLayout.NORTH);
    leftPanel.add(listScrollPane, java.awt.BorderLayout.CENTER);
    leftPanel.add(aclPanel, java.awt.BorderLayout.SOUTH);
    
    // now set up middle with add and remove arrows
    java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
    javax.swing.JPanel middlePanel = new javax.swing.JPanel(gridbag);
    java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
    // create add button and set action listener
    addButton = new javax.swing.JButton(Studio.messageHandler.getMessage("docushare.acl_change.button.add_arrow"));
    addButton.setActionCommand(ADD);
    addButton.addActionListener(this);
    // create remove button and set action listener
    removeButton = new javax.swing.JButton(Studio.messageHandler.getMessage("docushare.acl_change.button.remove_arrow"));
    removeButton.setActionCommand(REMOVE);
    removeButton.addActionListener(this);
    
    // put add button on panel
    c.gridwidth = java.awt.GridBagConstraints.REMAINDER; //end row
    gridbag.setConstraints(addButton, c);
    middlePanel.add(addButton);
    middlePanel.add(removeButton);
    
    // set up right panel with list
    javax.swing.JPanel rightPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    javax.swing.JLabel selectedLabel = new javax.swing.JLabel(Studio.messageHandler.getMessage("docushare.acl_change.selected_user_group"));
    rightPanel.add(selectedLabel, java.awt.BorderLayout.NORTH);
    
    // Any failure while building the list or showing the preset entries is swallowed, and the
    // right panel is left without them.
    try {
      listbox = new javax.swing.JList();
      listbox.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
      javax.swing.JScrollPane scrollingList = new javax.swing.JScrollPane(listbox);
      rightPanel.add(scrollingList, java.awt.BorderLayout.CENTER);
      displayAclChanges();
    } catch(Exception e) {}
    
    
    // now set up buttonPanel
    javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
    javax.swing.JButton clearButton = new javax.swing.JButton(Studio.messageHandler.getMessage("cgd.button.clear"));
    clearButton.setActionCommand(CLEAR);
    clearButton.addActionListener(this);
    javax.swing.JButton cancelButton = new javax.swing.JButton(Studio.messageHandler.getMessage("cgd.button.close"));
    cancelButton.setActionCommand(CLOSE);
    cancelButton.addActionListener(this);
    javax.swing.JButton okButton = new javax.swing.JButton(Studio.messageHandler.getMessage("dialog.ok"));
    okButton.setActionCommand(OK);
    okButton.addActionListener(this);
    buttonPanel.add(clearButton);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    // now set up panel containing middlePanel and rightPanel
    javax.swing.JPanel middleRightPanel = new javax.swing.JPanel(new java.awt.BorderLayout());
    middleRightPanel.add(middlePanel, java.awt.BorderLayout.WEST);
    middleRightPanel.add(rightPanel, java.awt.BorderLayout.CENTER);
    
    // now place on content
    content.add(leftPanel, java.awt.BorderLayout.WEST);
    content.add(middleRightPanel, java.awt.BorderLayout.CENTER);
    // now set up content area
    parentContent.add(content, java.awt.BorderLayout.NORTH);
    // now place buttonPanel on content area
    parentContent.add(buttonPanel, java.awt.BorderLayout.SOUTH);
    
    setTitle(Studio.messageHandler.getMessage("docushare.content_rule.acl_change_title")); 
    // Searches and getDisplayName need the session and the principal handles. Failures here are
    // only printed, so the dialog still opens.
    try {
      mDSSession = createDSSession();
      constantHandles = new DSHandle[manifest_constants.length];
      for(int i=0;i<manifest_constants.length;i++) {
        // Each code is resolved through the session, and its handle is kept at the matching index.
        constantHandles[i] = mDSSession.getDomainPrincipal(manifest_constants[i]);
      }
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    setSize(750, 450);
    setLocationRelativeTo(null); // center screen
    setVisible(true);
  }
  
  /**
   * Turns the search text into a prefix match by adding a trailing "*" when it is missing: "smi"
   * becomes "smi*", while "smi*" stays as typed. The stemmed text is matched with OR against last
   * name, first name, user name and title. The query is limited to the chosen classes and to at
   * most 5000 results.
   */
  private void runSearch() throws Exception {
    String displayClass = getDisplayClass();
    
    mSearchList = new Vector();
    
    String findUserString = searchField.getText();
    StringBuffer buf = new StringBuffer(findUserString);
    if (!findUserString.endsWith("*")) {
      buf.append("*");
    }
    
    String[] classScope = null;
    if (displayClass.equals("Groups")) {
      classScope = new String[] {"Group"};
    } else if (displayClass.equals("Users")) {
      classScope = new String[] {"User"};
    } else {
      classScope = new String[] {"Group", "User"};
    }
    
    DSTextSimpleExp textExp = DSQuery.stem(buf.toString());
    DSQueryExp[] queryExps = new DSQueryExp[] { DSQuery.in("User.last_name", textExp),
                                                DSQuery.in("User.first_name", textExp),
                                                DSQuery.in("User.username", textExp),
                                                DSQuery.in("Object.title", textExp) };
    DSLogicalExp exp = DSQuery.or(queryExps);
    DSSelectSet selectSet = new DSSelectSet(new String[] { "Object.title",
                                                           "User.last_name",
                                                           "User.first_name",
                                                           "User.username",
                                                           "User.domain",
                                                           "Group.domain",
                                                           "Object.modified_date" });
    DSQuery dsquery = new DSQuery(exp, selectSet, null, classScope, null, 5000);
    // Results pass through a HashSet, so entries that its equality treats as the same are kept
    // once; the set has no order, hence the sort further down.
    HashSet set = new HashSet();
    DSSearchResultSet resultSet = mDSSession.search(dsquery);
    DSResultIterator resultIter = resultSet.iterator();
    
    // A null iterator just leaves the list empty.
    if (resultIter != null) {
      while (resultIter.hasNext()) {
        set.add(transformMember(resultIter.nextObject().getObject()));
      }
      resultIter.close();
    }
    
    Iterator iter = set.iterator();
    while(iter.hasNext()){
      mSearchList.add(iter.next());
    }
    // Sorting with the session's locale fixes the order the result list shows, which keeps the
    // index used by ADD in step with mSearchList.
    Collections.sort(mSearchList, new UserGroupComparator(mDSSession.getLocale()));
    
    displayResults(mSearchList);
  }
  
  /**
   * Lists every group, every user, or all groups followed by all users, with no filter and no
   * sort; the order is whatever the server iterators yield.
   */
  private void runShowAll() throws Exception {
    String displayClass = getDisplayClass();
    
    mSearchList = new Vector();
    
    DSObjectIterator iter = null;
    if (displayClass.equals("Groups")) {
      iter = mDSSession.instances("Group", new DSSelectSet(new String[] { "title", "Group.domain", "modified_date" }));
    } else if (displayClass.equals("Users")) {
      iter = mDSSession.instances("User", new DSSelectSet(new String[] { "first_name", "last_name", "username", "User.domain", "modified_date" }));
    } else {
      // For Both, the groups are drained here first. iter is then reused for users, which the
      // shared loop below collects.
      iter = mDSSession.instances("Group", new DSSelectSet(new String[] { "title", "Group.domain", "modified_date" }));
      while (iter.hasNext()) {
        mSearchList.add(transformMember(iter.nextObject()));
      }
      iter = mDSSession.instances("User", new DSSelectSet(new String[] { "first_name", "last_name", "username", "User.domain", "modified_date" }));
    }
    while (iter.hasNext()) {
      mSearchList.add(transformMember(iter.nextObject()));
    }
    
    displayResults(mSearchList);
    
  }
  
  /**
   * Shows the count through a localized message with one argument, then swaps in a new list model
   * built from mSearchList.
   */
  private void displayResults(Vector list) {
    String[] results = new String[1];
    results[0] = Integer.toString(list.size());
    mResultLabel.setText(Studio.messageHandler.getMessage("docushare.find.dialog.results", results));
    
    mListModel = new UserAndGroupListModel(mSearchList);
    mResultList.setModel(mListModel);
  }
  
  /**
   * Called after every change to changedAcls so the right-hand list shows its current contents.
   */
  private void displayAclChanges() {
    listbox.setListData(changedAcls);
  }
  
  /**
   * Both is the fallback when neither the user nor the group button is selected.
   */
  private String getDisplayClass() {
    if (userButton.isSelected()) {
      return "Users";
    } else if (groupButton.isSelected()) {
      return "Groups";
    }
    return "Both";
  }

  /**
   * Converts each entry to English names and appends a comma after every entry. With rights labels
   * that read Read and Write, the entries "Staff=Read|Write" and "-Bob" give
   * "Staff=Read|Write,-Bob,". An empty list gives "".
   */
  public String getChangedACLs() {
    mValue = "";
    for(int i=0;i<changedAcls.size();i++) {
      mValue = mValue + convertLocalizedAcl((String)changedAcls.elementAt(i)) + ",";
    }
    return mValue;
  }
  
  /**
   * Clears the result count on every action, then dispatches by command; each branch prints
   * exceptions rather than passing them on.
   */
  public void actionPerformed(java.awt.event.ActionEvent ae) {
    String actionCommand = ae.getActionCommand();
    mResultLabel.setText("");
    if (actionCommand.equals(SEARCH)) {
      try {
        runSearch();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (actionCommand.equals(SHOW_ALL)) {
      try {
        runShowAll();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (actionCommand.equals(CLEAR)) {
      try {
        changedAcls.removeAllElements();
        displayAclChanges();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (actionCommand.equals(OK)) {
      dispose();
    } else if (actionCommand.equals(CLOSE)) {
      dispose();
    } else if (actionCommand.equals(ADD)) {
      try {
        // Only the first selected row is used, even though the result list allows several.
        int index = mResultList.getSelectedIndex();
        if (index >= 0) {
          String selected_acl = "";
          // "All" overrides the individual boxes and stores its own localized label in place of a
          // rights list; getChangedACLs turns it into "All".
          if (allCheck.isSelected()) {
            selected_acl = selected_acl + Studio.messageHandler.getMessage("docushare.check_box.all");             
          } else {
            if (readCheck.isSelected()) {
              selected_acl = Studio.messageHandler.getMessage("docushare.acl_option.read") + "|";
            }
            if (writeCheck.isSelected()) {
              selected_acl = selected_acl + Studio.messageHandler.getMessage("docushare.acl_option.write") + "|";
            }
            if (manageCheck.isSelected()) {
              selected_acl = selected_acl + Studio.messageHandler.getMessage("docushare.acl_option.manage") + "|";
            }
            if (sCheck.isSelected()) {
              selected_acl = selected_acl + Studio.messageHandler.getMessage("docushare.acl_option.search") + "|";
            }
            // Drops the last separator, so read plus write gives "Read|Write" rather than
            // "Read|Write|".
            if ((selected_acl.length()>0)&&(selected_acl.endsWith("|"))) {
              selected_acl = selected_acl.substring(0,selected_acl.length()-1);
            }
          }
          // Maps the localized combo label to its operator character; trim ignores any padding
          // around the selection.
          String acl = ((String)aclOptions.getSelectedItem());
          if (acl.trim().equals(acl_change_option_add)) {
            acl = "+";
          } else if (acl.trim().equals(acl_change_option_remove)) {
            acl = "-";
          } else if (acl.trim().equals(acl_change_option_equal)) {
            acl = "=";
          }
          // modify and replace record whether any entry contains "+" or "-", or contains "=". An
          // "=" entry is accepted only into an empty list, and "+" or "-" only while no entry
          // holds "=". Otherwise the add is refused with a console message.
          boolean modify = changedAclsContains(new String[] {"+","-"});
          boolean replace = changedAclsContains(new String[] {"="});
          if (((acl.equals("=")) && (changedAcls.size()==0) && (!modify)) || ((acl.equals("-") || acl.equals("+")) && (!replace))) {
            // Takes the Attribute at the same index in mSearchList and passes its name, the handle
            // string, to getDisplayName.
            String displayName = getDisplayName(((com.cymelia.docushare.impl.server.Attribute)mSearchList.elementAt(index)).getName(), (String)((com.cymelia.docushare.impl.server.Attribute)mSearchList.elementAt(index)).getValue());
            // "-" with no rights removes the principal outright and is stored as "-name". With
            // rights ticked it takes the "name-rights" form like the other operators. "+" or "="
            // with no rights ticked adds nothing.
            if (acl.equals("-") && (selected_acl.length() == 0)) {
              changedAcls.add(acl + displayName);
              displayAclChanges();
            } else if (selected_acl.length() > 0){
              changedAcls.add(displayName + acl + selected_acl);
              displayAclChanges();
            }
          } else {
            System.out.println("AclChanger.actionPerformed(): Add/Remove can not mix with Equal");
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (actionCommand.equals(REMOVE)) {
      try { 
        // Removes the selected entry; nothing happens when no entry is selected.
        int index = listbox.getSelectedIndex();
        if (index >= 0) {
          changedAcls.remove(index);
          displayAclChanges();
        }        
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Reads host, port, domain and credentials from system properties; a missing or non-numeric port
   * makes parseInt throw, which the constructor prints. The licence check decides whether labels
   * carry domain data.
   */
  private DSSession createDSSession() throws Exception {
    String username = System.getProperty("docushare.username");
    String password = System.getProperty("docushare.password");
    String hostname = System.getProperty("docushare.hostname");
    String port = System.getProperty("docushare.port");
    String domain = System.getProperty("docushare.domain");
    DSServer server = DSFactory.createServer(hostname, Integer.parseInt(port));
    DSSession dssession = server.createSession(domain, username, password);
    mDomainEnabled = dssession.isEnabled(DSLicenseCodes.LDAP_DIRECTORY_SERVICE);
    return dssession;
  }
  
  /**
   * Builds an Attribute whose name is the handle string and whose value is a display label. A
   * group gives "title (handle)", or "title (handle, domain)" when domains are enabled. A user
   * gives "last, first (handle)", or "last, first (handle, username:domain)" with domains; the
   * first name and its comma are left out when absent. Any other object type gives just ")".
   */
  protected com.cymelia.docushare.impl.server.Attribute transformMember(DSObject member) throws Exception {
    String id = member.getHandle().toString();
    StringBuffer value = new StringBuffer();
    if (member instanceof DSGroup) {
      value.append((String)member.get("title"));
      value.append(" (");
      value.append(id);
      if (mDomainEnabled) {
        DSGroup group = (DSGroup)member;
        value.append(", ");
        value.append(group.getDomain());
      }
    } else if (member instanceof DSUser){
      String lastName = (String)member.get("last_name");
      String firstName = (member.get("first_name") != null) ? (String)member.get("first_name") : null;
      value.append(lastName);
      if (firstName != null) {
        value.append(", ");
        value.append(firstName);
      }
      value.append(" (");
      value.append(id);
      if (mDomainEnabled) {
        DSUser user = (DSUser)member;
        value.append(", ");
        value.append(user.getUserName());
        value.append(":");
        value.append(user.getDomain());
      }
    }
    value.append(")");
    return new com.cymelia.docushare.impl.server.Attribute(id, value.toString());
  }
  
  /**
   * Returns the Attributes for all selected result rows, in selection order, or null when no row
   * is selected.
   */
  public com.cymelia.docushare.impl.server.Attribute[] getSelectedValues() {
    int[] selectedIndices = mResultList.getSelectedIndices();
    if (selectedIndices.length > 0){
      com.cymelia.docushare.impl.server.Attribute[] atts = new com.cymelia.docushare.impl.server.Attribute[selectedIndices.length];
      for (int x=0; x< selectedIndices.length; x++){
        atts[x] = (com.cymelia.docushare.impl.server.Attribute)mListModel.getElementAt(selectedIndices[x]);
      }
      return atts;
    }
    return null;
  }

  /**
   * Splits value on commas. StringTokenizer skips empty pieces, so the trailing comma that
   * getChangedACLs writes yields no empty entry: "Staff=Read,-Bob," gives two entries.
   */
  public Vector getInitAclChanges() {
    Vector v = new Vector();
    if (value != null) {
      StringTokenizer st = new StringTokenizer(value, ",");
      while (st.hasMoreTokens()) {
        v.add(st.nextToken());
      }
    }
    return v;
  }

  /**
   * For a handle found among constantHandles, fetches the object and returns a group's title or a
   * user's last name. Any other handle, or a match of another type, falls through to the handle
   * string itself.
   */
  private String getDisplayName(String handle, String value) throws DSException {
    for(int i=0;i<constantHandles.length;i++) {
      if (handle.equals(constantHandles[i].toString())){
        DSObject obj = mDSSession.getObject(constantHandles[i]);
        if (obj instanceof DSGroup) {
          return obj.getTitle();
        } else if (obj instanceof DSUser) {
          return (String)obj.get("last_name");
        }
      }
    }
    return handle;
  }

  /**
   * Translates only the text after the last '=', '-' or '+' and keeps everything before it. That
   * text is split on '|', and each localized right or All label is replaced by its English word;
   * other pieces are kept. With labels Read and Write, "Staff=Read|Write" gives "Staff=" plus
   * "Read|Write", and "-Bob" gives "-" plus "Bob". The prefix length comes from the original
   * string, so the operator is kept.
   */
  private String convertLocalizedAcl(String localizedAcl) {
    StringTokenizer st = new StringTokenizer(localizedAcl,"=-+");
    String selected_acl = "";
    while (st.hasMoreTokens()) {
      selected_acl = st.nextToken();
    }
    StringTokenizer st2 = new StringTokenizer(selected_acl,"|");
    String englishAcl = "";
    while (st2.hasMoreTokens()) {
      String s = st2.nextToken();
      if (s.equals(Studio.messageHandler.getMessage("docushare.acl_option.read"))) {
        englishAcl += "Read|";
      } else if (s.equals(Studio.messageHandler.getMessage("docushare.acl_option.write"))) {
        englishAcl += "Write|";
      } else if (s.equals(Studio.messageHandler.getMessage("docushare.acl_option.manage"))) {
        englishAcl += "Manage|";
      } else if (s.equals(Studio.messageHandler.getMessage("docushare.acl_option.search"))) {
        englishAcl += "Search|";
      } else if (s.equals(Studio.messageHandler.getMessage("docushare.check_box.all"))) {
        englishAcl += "All|";
      } else {
        // Anything that is not a localized right or the "all" label, such as a bare name, passes
        // through untranslated.
        englishAcl += s + "|";
      }
    }
    // The trailing bar is dropped. englishAcl lacks it only when the last part had no tokens at
    // all.
    if (englishAcl.endsWith("|")) {
      return localizedAcl.substring(0, localizedAcl.length()-selected_acl.length()) + englishAcl.substring(0,englishAcl.length()-1);
    } else {
      return localizedAcl.substring(0, localizedAcl.length()-selected_acl.length()) + englishAcl;
    }
  }

  /**
   * True as soon as any entry contains any of the given strings anywhere, including inside the
   * name; an empty list gives false.
   */
  private boolean changedAclsContains(String[] acls) {
    for(int i=0;i<changedAcls.size();i++) {
      for(int j=0;j<acls.length;j++) {
        if (((String)changedAcls.elementAt(i)).indexOf(acls[j]) > -1) {
          return true;
        } 
      }
    }
    return false;
  }
}
