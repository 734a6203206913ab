/*
 * Shows a modal Swing dialog that finds DocuShare users and groups, either by a wildcard text
 * search or by listing every instance, and turns the chosen entries into a comma-separated string.
 * The constructor builds the layout, opens its own session from system properties and then blocks
 * in setVisible until OK or Close disposes the dialog. Search and show-all both fill mSearchList
 * with Attribute pairs of handle and display text, sort them with UserGroupComparator and wrap
 * that same vector in the list model, so list indexes equal vector indexes. After the dialog
 * closes, the caller reads the result through getNewOwner, which looks the selected handles up
 * again to pull the wanted property.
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
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * The UserGroupChooser class presents a dialog allowing a user to select a set of
 * objects of a particular type such as users and/or groups.
 */
public class UserGroupChooser extends JDialog
  implements ActionListener {
  // The button and label entries for the dialog
  private static final String SEARCH   = "SEARCH";
  private static final String SHOW_ALL = "SHOW_ALL";
  private static final String CLEAR    = "CLEAR";
  private static final String OK       = "OK";
  private static final String CLOSE    = "CLOSE";
  
  //selection attributes
  private boolean mShowUsers=false;
  /**
   * When false, only the user radio button is added to the button group and the panel, so the
   * dialog lists users only and getNewOwner takes its single-user path.
   */
  private boolean mShowGroups=false;
  
  // the GUI Components
  private JRadioButton userButton=null;
  private JRadioButton groupButton=null;
  private JRadioButton bothButton=null;
  private JButton showAllButton=null;
  private JButton goButton=null;
  private JLabel mResultLabel=null;
  private JList mResultList=null;
  private JTextField searchField=null;
  
  // connection variables
  private DSSession mDSSession=null;
  /**
   * Set from the LDAP licence check in createDSSession and read by transformMember to decide
   * whether display texts carry domain details, so it must be set before any search runs.
   */
  private boolean mDomainEnabled=false;
  
  // member variables
  private Vector mSearchList=null;
  /**
   * Paired with mSearchList: every refresh replaces both together, so a selected index in
   * mResultList is also an index into mSearchList, which getNewOwner relies on.
   */
  private UserAndGroupListModel mListModel=null;
  private String mValue="";//returned value of property
  /**
   * In the users-only path it is compared against handle and email; in the group path it is passed
   * to get() as an attribute name.
   */
  private String mPropertyNeeded="";//key required of user or group
  private boolean mExpandGroup= false;//whether to expand group to constituent users
  
  /**
   * Create a new UserGroupChooser dialog.
   */
  public UserGroupChooser (Frame frame) {
    // Defaults are users and groups shown, multiple selection allowed, an empty property name and
    // no group expansion; this call does not return until the dialog is disposed.
    this(frame,true,true,true,"",false);
    System.out.println("UserGroupChooser.constructor: frame only");
  }
  
  /**
   * Create a new UserGroupChooser dialog.
   */
  public UserGroupChooser (Frame frame,
                       boolean showUsers,
                       boolean showGroups,
                       boolean allowMultiple,
                       String  propertyNeeded,
                       boolean expandGroup) {
    // Modal, so the setVisible call at the end of this constructor blocks the caller until
    // dispose.
    super (frame, true);
    System.out.println("UserGroupChooser.constructor: full");
    mShowUsers=showUsers;
    mShowGroups=showGroups;
    mPropertyNeeded=propertyNeeded;//key for use in retrieving a property value
    mExpandGroup=expandGroup;
    getContentPane().setLayout (new BorderLayout ());
    
    // create the to be selected GUI Components
    JLabel showLabel = new JLabel (Studio.messageHandler.getMessage ("docushare.find.dialog.show"));
    userButton = new JRadioButton (Studio.messageHandler.getMessage ("docushare.find.dialog.users"));
    groupButton = new JRadioButton (Studio.messageHandler.getMessage ("docushare.find.dialog.groups"));
    bothButton = new JRadioButton (Studio.messageHandler.getMessage ("docushare.find.dialog.both"));
    ButtonGroup buttonGroup = new ButtonGroup ();
    buttonGroup.add (userButton);
    // Group and Both buttons join the button group only when groups may be shown; otherwise the
    // user button is its only member and stays selected, so getDisplayClass always yields Users.
    if (mShowGroups){
      buttonGroup.add (groupButton);
      buttonGroup.add (bothButton);
    }
    userButton.setSelected (true);
    
    // create the query GUI components
    JLabel searchLabel = new JLabel (Studio.messageHandler.getMessage ("docushare.find.dialog.search"));
    searchField = new JTextField (20);
    goButton = new JButton (Studio.messageHandler.getMessage ("docushare.button.find"));
    goButton.setActionCommand (SEARCH);
    goButton.addActionListener (this);
    
    // create the Show All button
    showAllButton = new JButton (Studio.messageHandler.getMessage ("docushare.button.show_all"));
    showAllButton.setActionCommand (SHOW_ALL);
    showAllButton.addActionListener (this);
    
    // create the result GUI components
    mResultList = new JList ();
    // The selection mode decides how many indexes getNewOwner can see; in single mode it sees at
    // most one.
    if (allowMultiple){
      mResultList.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    } else {
      mResultList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    }
    DefaultListModel listModel = new DefaultListModel ();
    mResultList.setModel (listModel);
    JScrollPane listScrollPane = new JScrollPane ();
    listScrollPane.setViewportView (mResultList);
    
    // create the dialog GUI components
    JButton addButton = new JButton (Studio.messageHandler.getMessage ("cgd.button.clear"));
    addButton.setActionCommand (CLEAR);
    addButton.addActionListener (this);
    
    JButton cancelButton = new JButton (Studio.messageHandler.getMessage ("cgd.button.close"));
    cancelButton.setActionCommand (CLOSE);
    cancelButton.addActionListener (this);
    
    JButton okButton = new JButton (Studio.messageHandler.getMessage ("dialog.ok"));
    okButton.setActionCommand (OK);
    okButton.addActionListener (this);
    
    // create the line panels
    JPanel radioPanel = new JPanel ();
    radioPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
    radioPanel.add (showLabel);
    radioPanel.add (userButton);
    if (mShowGroups){
      radioPanel.add (groupButton);
      radioPanel.add (bothButton);
    }
    
    JPanel searchPanel = new JPanel ();
    searchPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
    searchPanel.add (searchLabel);
    searchPanel.add (searchField);
    searchPanel.add (goButton);
    
    JPanel showAllPanel = new JPanel ();
    showAllPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
    showAllPanel.add (showAllButton);
    
    JPanel resultLabelPanel = new JPanel ();
    resultLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
    mResultLabel = new JLabel ();
    resultLabelPanel.add (mResultLabel);
    
    // setup top line panel
    JPanel radioSearchPanel = new JPanel ();
    // Four rows: radio buttons, search field, Show All button and the result count label.
    radioSearchPanel.setLayout (new GridLayout (4,1));
    radioSearchPanel.add (radioPanel);
    radioSearchPanel.add (searchPanel);
    radioSearchPanel.add (showAllPanel);
    radioSearchPanel.add (mResultLabel);
    
    // add the components
    getContentPane ().add (radioSearchPanel, BorderLayout.NORTH);
    getContentPane ().add (listScrollPane,   BorderLayout.CENTER);
    
    // add the bottom panel
    JPanel buttonPanel = new JPanel ();
    buttonPanel.setLayout (new FlowLayout (FlowLayout.RIGHT));
    buttonPanel.add (addButton);
    buttonPanel.add (okButton);
    buttonPanel.add (cancelButton);
    getContentPane ().add (buttonPanel, BorderLayout.SOUTH);
    
    // set other visibles
    setTitle (Studio.messageHandler.getMessage ("docushare.find.dialog.title"));
    // The session is opened before the dialog is shown because searches run inside the blocking
    // setVisible call below; if this fails, mDSSession stays null, later searches throw, and
    // actionPerformed only prints the trace.
    try {
      mDSSession = createDSSession ();
    } catch (Exception ex) {
      ex.printStackTrace ();
    }
    
    // show the form
    setSize (350, 300);
    setLocationRelativeTo (null);
    // Blocks here until OK or Close disposes the dialog, since the dialog is modal.
    setVisible (true);
  }
  
  
  /**
   * Do a search using the Text supplied in the text field and the 
   * user/group radio button/s selected. The text supplied goes to all
   * the possible text fields in User and Group metadata.
   */
  private void runSearch () throws Exception {
    System.out.println("UserGroupChooser.runSearch:");
    // Users, Groups or Both, mapped below to the class scope of the query.
    String displayClass = getDisplayClass ();
    
    // run the query against DocuShare
    mSearchList = new Vector ();
    
    String findUserString = searchField.getText ();
    StringBuffer buf = new StringBuffer (findUserString);
    
    // A trailing wildcard is added unless already present: typing smi searches smi*, and an empty
    // field searches *.
    if (!findUserString.endsWith ("*")) buf.append ("*");
    
    String[] classScope = null;
    if (displayClass.equals ("Groups")) {
      classScope = new String[] {"Group"};
    }
    else if (displayClass.equals ("Users")) {
      classScope = new String[] {"User"};
    }
    else {
      classScope = new String[] {"Group", "User"};
    }
    
    DSTextSimpleExp textExp = DSQuery.stem (buf.toString ());
    
    // The same stemmed pattern is tried against last name, first name, username and title, joined
    // by or, so a hit on any one field returns the object.
    DSQueryExp[] queryExps = {
      DSQuery.in ("User.last_name", textExp),
      DSQuery.in ("User.first_name", textExp),
      DSQuery.in ("User.username", textExp),
      DSQuery.in ("Object.title", textExp),
    };
    
    DSLogicalExp exp = DSQuery.or (queryExps);
    
    // Attributes for both classes are requested so the fields transformMember reads are asked for
    // whichever class matches.
    DSSelectSet selectSet = new DSSelectSet (new String[] {"Object.title",
        "User.last_name",
        "User.first_name",
        "User.username",
        "User.domain",
        "Group.domain",
        "Object.modified_date"});
    
    DSQuery dsquery = new DSQuery (exp, selectSet, null, classScope, null, 5000);
    
    
    // Results pass through a HashSet first, so entries equal as Attributes collapse to one, and
    // the order is lost until the sort below.
    HashSet set = new HashSet ();
    DSSearchResultSet resultSet = mDSSession.search (dsquery);
    DSResultIterator resultIter = resultSet.iterator ();
    // A null iterator leaves the list empty and the dialog then shows a count of zero.
    if (resultIter != null) {
      while (resultIter.hasNext ()) {
        set.add (transformMember (resultIter.nextObject ().getObject ()));
      }
      resultIter.close ();
    }
    // load the vector
    Iterator iter = set.iterator ();
    while (iter.hasNext ()) {
      mSearchList.add (iter.next ());
    }
    
    // sort the Vector
    System.out.println("UserGroupChooser.runSearch: sort");
    // Sorted by display text under the session locale, then by handle when texts tie.
    java.util.Collections.sort (mSearchList, new UserGroupComparator (mDSSession.getLocale ()));
    
    // update the display
    displayResults (mSearchList);
  }
  
  /**
   * Do a showall using the user/group radio button/s selected.
   */
  private void runShowAll () throws Exception {
    System.out.println("UserGroupChooser.runShowAll: start");
    String displayClass = getDisplayClass ();
    
    // run the query against DocuShare
    mSearchList = new Vector ();
    DSObjectIterator iter=null;
    if (displayClass.equals ("Groups")) {
      iter = mDSSession.instances ("Group",
          new DSSelectSet (new String[] {
        "title",
        "Group.domain",
        "modified_date"
      }));
    }
    else if (displayClass.equals ("Users")) {
      iter = mDSSession.instances ("User",
          new DSSelectSet (new String[] {
        "first_name",
        "last_name",
        "username",
        "User.domain",
        "modified_date"
      }));
    }
    else {
      // For Both, groups are fetched and drained into the list here, then iter is reassigned to
      // users so the shared loop below adds them after the groups; the sort then interleaves both
      // kinds.
      iter = mDSSession.instances ("Group",
          new DSSelectSet (new String[] {
        "title",
        "Group.domain",
        "modified_date"
      }));
      while (iter.hasNext ()) {
        mSearchList.add (transformMember (iter.nextObject ()));
      }
      iter = mDSSession.instances ("User",
          new DSSelectSet (new String[] {
        "first_name",
        "last_name",
        "username",
        "User.domain",
        "modified_date"
      }));
    }
    
    // load the vector
    while (iter.hasNext ()) {
      mSearchList.add (transformMember (iter.nextObject ()));
    }
    
    // sort the Vector
    
    System.out.println("UserGroupChooser.runShowAll: sort");
    java.util.Collections.sort (mSearchList, new UserGroupComparator (mDSSession.getLocale ()));
    // update the display
    displayResults (mSearchList);
  }
  
  
  /**
   * Sort a vector of users by last name
   */
  private Vector sortVector (Vector vector){
    System.out.println("UserGroupChooser.sortVector: start");
    Vector vResult = new Vector ();
    Object[] dResult=vector.toArray();
    boolean bFound=false;
    String sHere="";
    String sNext="";
    int iCompare=0;
    DSUser dsuTemp=null;
    try {
      while(bFound){
        bFound=false;
        for (int i=0;i<dResult.length-1;i++){
          DSUser dsuHere=(DSUser)dResult[i];
          DSUser dsuNext=(DSUser)dResult[i+1];
          sHere=dsuHere.getLastName ();
          sNext=dsuNext.getLastName ();
          iCompare=sNext.compareTo (sHere);
          if (iCompare<-1){
            dsuTemp=(DSUser)dResult[i+1];
            dResult[i+1]=dResult[i];
            dResult[i]=dsuTemp;
            bFound=true;
          }
        }
      }
    } catch (Exception e){
      return null;
    }
    for (int i=0;i<dResult.length;i++){
      vResult.add(dResult[i]);
    }
    System.out.println("UserGroupChooser.sortVector: end of line");
    return vResult;
  }
  
  /**
   * update the display with the search results
   */
  private void displayResults (Vector list) {
    // The result count is the single argument of the localized results message; a list of 12
    // entries passes the string 12.
    String[] results = new String[1];
    results[0] = Integer.toString (list.size ());
    mResultLabel.setText (Studio.messageHandler.getMessage ("docushare.find.dialog.results", results));
    // Note: assume mSearch list is a vector of Attributes to parent
    mListModel = new UserAndGroupListModel (mSearchList);
    // The model is replaced rather than updated, which also drops any previous selection in the
    // JList.
    mResultList.setModel (mListModel);
  }
  
  
  /**
   * Get the type of object being shown.
   */
  private String getDisplayClass () {
    // Users wins when its button is selected; otherwise Groups, and failing that, Both.
    if (userButton.isSelected ()) {
      return "Users";
    }
    else {
      return groupButton.isSelected () ? "Groups" : "Both";
    }
  }
  
  /**
   * get the new owner.
   */
  public String getNewOwner () {
    System.out.println("UserGroupChooser.getNewOwner");
    // Indexes come from the JList but are applied to mSearchList, which works because
    // displayResults and clearResults build the model from that same vector.
    int[] indexes=mResultList.getSelectedIndices ();
    mValue="";//reset as repeats do appends
    // First pass builds the default result, the handles joined by commas: selecting entries whose
    // handles are a and b gives a,b.
    for (int i=0;i<indexes.length;i++){
      mValue+=((Attribute)mSearchList.elementAt (indexes[i])).getName ();
      if (i<(indexes.length-1)){
        mValue+=",";
      }
    }
    System.out.println("UserGroupChooser.getNewOwner: \t mValue = "+mValue);
    
    // Users-only mode: no selection yields n/a; otherwise the handle list above is discarded and
    // replaced by one property of the selected user.
    if (!mShowGroups && indexes.length==0) {
      mValue="n/a";
    } else if (!mShowGroups) {
      // single so can retrieve property of user
      // for example: handle or email
      System.out.println("UserGroupChooser.getNewOwner: single user property retrieval");
      // getSelectedIndex returns the lowest selected index, so with several users selected only
      // the first one is read.
      int index=mResultList.getSelectedIndex ();
      Attribute selectedUser=(Attribute)mSearchList.elementAt (index);
      // Lookups here use the shared session from StudioUtility, not the dialog's own mDSSession.
      DSSession session=StudioUtility.getDSSession ();
      DSUser user;
      try {
        user = (com.cymelia.docushare.object.DSUser) session.getObject (new DSHandle (selectedUser.getName ()));
        String val=null;
        // Only handle and email are recognised; any other property name leaves val null and the
        // result becomes n/a, as does a failed lookup.
        if (mPropertyNeeded.equals ("handle")){
          val=user.getHandle ().toString ();
        } else if (mPropertyNeeded.equals ("email")) {
          val=user.getEmail ();
        }
        mValue=(val!=null && val.length ()>0) ? val : "n/a";
      } catch (DSException e) {
        mValue="n/a";
      }
    } else {
      System.out.println("UserGroupChooser.getNewOwner: property from group");
      // list of properties retrieved from the selected users and groups
      // example: emails of all users
      HashSet wantedValues=new HashSet ();
      
      int index=mResultList.getSelectedIndex ();
      DSSession session=StudioUtility.getDSSession ();
      DSGroup group;
      // Each selected entry is fetched again by its handle; users contribute their property,
      // groups either their expanded members' values or their own value.
      for (int i=0;i<indexes.length;i++){
        Attribute selectedObject=(Attribute)mSearchList.elementAt (indexes[i]);
        System.out.println("UserGroupChooser.getNewOwner: check "
            +selectedObject.getName ());
        try {
          DSObject obj = session.getObject (new DSHandle (selectedObject.getName ()));
          if (obj instanceof DSUser) {
            DSUser user=(DSUser) obj;
            System.out.println("UserGroupChooser.getNewOwner: check "
                +selectedObject.getName ()+" is a user");
            // Null or empty values are skipped, and the set drops repeats across all selections.
            Object prop=user.get (mPropertyNeeded);
            String val=(prop!=null) ? prop.toString () : null;
            if (val!=null && val.length ()>0) wantedValues.add (val);
          } else {
            group = (DSGroup) obj;
            System.out.println("UserGroupChooser.getNewOwner: check "
                +selectedObject.getName ()+" is a group");
            // With expansion on, every nested user of the group is added via
            // recursiveExtractValues, which fills and returns this same set.
            if (mExpandGroup) {
              System.out.println("UserGroupChooser.getNewOwner: check "
                  +selectedObject.getName ()+" is a group and expand!");
              wantedValues=recursiveExtractValues (group, wantedValues,
                  new DSSelectSet ());
            } else {
              String val=null;
              // Without expansion the group's own attribute is used, falling back to the group's
              // toString when that attribute is null.
              if ((group.get (mPropertyNeeded))==null){
                val=group.toString ();
              } else {
                val=(group.get (mPropertyNeeded)).toString ();
              }
              if (val!=null && val.length ()>0) wantedValues.add (val);
            }
          }
        } catch (DSException e) {
          // A failed lookup marks n/a, but values gathered from other selections still replace it
          // below.
          mValue="n/a";
        }
      }
      // Values are joined with commas in set iteration order, so the output order need not follow
      // the list order.
      StringBuffer buf=new StringBuffer ();
      Iterator iter=wantedValues.iterator ();
      int count=0;
      while (iter.hasNext ()){
        String val=(String)iter.next ();
        buf.append ((count++>0)?",":"");
        buf.append (val);
      }
      String csv=buf.toString ();
      // An empty join keeps the earlier value: the handle list, n/a after a failed lookup, or the
      // empty string when nothing was selected.
      if (!csv.equals ("")) mValue=csv;
    }
    System.out.println("UserGroupChooser.getNewOwner: end of line mValue = "+mValue);
    return mValue;
  }
  
  /**
   * Invoked when action occurs.
   */
  public void actionPerformed (ActionEvent ae) {
    System.out.println("UserGroupChooser.actionPerformed: ae="+ae.getActionCommand ());
    String actionCommand = ae.getActionCommand ();
    // The result label is blanked on every action; a search that completes sets it again through
    // displayResults.
    mResultLabel.setText ("");
    if (actionCommand.equals (SEARCH)) {
      try {
        runSearch ();
      }
      catch (Exception ex) {
        ex.printStackTrace ();
      }
      
    }
    else if (actionCommand.equals (SHOW_ALL)) {
      try {
        runShowAll ();
      }
      catch (Exception ex) {
        ex.printStackTrace ();
      }
    }
    else if (actionCommand.equals (CLEAR)) {
      clearResults ();
    }
    else if (actionCommand.equals (OK)) {
      // OK and Close both only dispose; the list selection survives, so getNewOwner returns the
      // same value after either.
      dispose ();
    }
    else if (actionCommand.equals (CLOSE)) {
      dispose ();
    }
  }
  
  
  /**
   * Create a DSSession using the docushare connection parameters held in
   * the system properties.
   *
   * @return DSSession
   * @exception Exception thrown if error occurs creating the DSSession.
   */
  private DSSession createDSSession () throws Exception {
    // Host, port, domain and credentials come from system properties that must be set before the
    // dialog is built.
    String username = System.getProperty ("docushare.username");
    String password = System.getProperty ("docushare.password");
    String hostname = System.getProperty ("docushare.hostname");
    String port = System.getProperty ("docushare.port");
    String domain = System.getProperty ("docushare.domain");
    
    // Integer.parseInt throws for a missing or non-numeric port, which the constructor catches and
    // prints.
    final DSServer server = DSFactory.createServer (hostname, Integer.parseInt (port));
    
    final DSSession dssession = server.createSession (domain, username, password);
    // This licence flag decides whether transformMember appends domain details to display texts.
    mDomainEnabled = dssession.isEnabled (DSLicenseCodes.LDAP_DIRECTORY_SERVICE);
    return dssession;
  }
  
  /**
   * A simple search result transformer producing an Attribute holding the
   * handle and the display text of a user or group.
   */
  protected Attribute transformMember (DSObject member) throws Exception {
    // The handle string becomes the Attribute name, which getNewOwner later turns back into a
    // DSHandle, while the built text becomes the value used for display and sorting.
    String id = member.getHandle ().toString ();
    StringBuffer value = new StringBuffer ();
    // Groups appear as title (handle), or title (handle, domain) when domains are enabled.
    if (member instanceof DSGroup) {
      value.append ((String) member.get ("title"));
      value.append (" (");
      value.append (id);
      if (mDomainEnabled) {
        DSGroup group = (DSGroup) member;
        value.append (", ");
        value.append (group.getDomain ());
      }
    }
    else if (member instanceof DSUser) {
      // Users appear as last, first (handle); without a first name the comma part is dropped, and
      // with domains enabled the handle is followed by , username:domain.
      String lastName = (String) member.get ("last_name");
      String firstName = member.get ("first_name") != null ? (String) member.get ("first_name") : null;
      value.append (lastName);
      if (firstName != null) {
        value.append (", ");
        value.append (firstName);
      }
      value.append (" (");
      value.append (id);
      if (mDomainEnabled) {
        DSUser user = (DSUser) member;
        value.append (", ");
        value.append (user.getUserName ());
        value.append (":");
        value.append (user.getDomain ());
      }
    }
    // The closing parenthesis is added for both kinds; an object that is neither a group nor a
    // user yields just ).
    value.append (")");
    return new Attribute (id, value.toString ());
  }
  
  /**
   * Clear the search results vector and the title field.
   */
  public void clearResults () {
    // A fresh empty vector and model keep mSearchList and the list in step, so getNewOwner
    // afterwards sees no selection.
    mResultLabel.setText ("");
    mSearchList = new Vector ();
    mListModel = new UserAndGroupListModel (mSearchList);
    mResultList.setModel (mListModel);
  }
  
  /**
   * function to recursively extract a value that is wanted from a group in a attribute
   */
  private HashSet recursiveExtractValues (DSGroup group, HashSet preExtractValues,
      DSSelectSet selectSet) throws DSException{
    System.out.println("UserGroupChooser.recursiveExtractValues");
    // Members are fetched with the caller's select set, which in this class is always an empty
    // one.
    DSObjectIterator iter=group.getMembers (selectSet);
    while (iter.hasNext ()){
      DSObject obj=iter.nextObject ();
      // Nested groups are walked depth-first into the same set, so values from every level collect
      // together; the inner call's return value can be ignored because the set is shared.
      if (obj instanceof DSGroup){
        recursiveExtractValues ((DSGroup)obj, preExtractValues, selectSet);
      } else {
        // Any member that is not a group is cast to a user.
        DSUser user=(DSUser)obj;
        System.out.println("UserGroupChooser.recursiveExtractValues: check user "
            +user.getName ());
        Object prop=user.get (mPropertyNeeded);
        String val=(prop!=null) ? prop.toString () : null;
        System.out.println("UserGroupChooser.recursiveExtractValues: check user "
            +user.getName ()+" and "+val);
        // Null and empty values are skipped, and repeats collapse in the set.
        if (val!=null && val.length ()>0) preExtractValues.add (val);
      }
    }
    return preExtractValues;
  }
}
