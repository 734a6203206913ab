/*
 * Modal dialog for finding repository users and groups and passing the chosen ones to registered
 * listeners. The constructor builds the controls, limits the Users/Groups/Both choice by its
 * flags, and opens its own session from docushare.* system properties. Find runs a wildcard text
 * search, and Show all lists every instance of the chosen classes. Both turn each object into an
 * Attribute of handle and display text through transformMember and show them via displayResults.
 * The Clear, OK and Close buttons only notify UserAndGroupDialogListener objects, which then act,
 * for example by reading getSelectedValues or calling clearResults.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.cymelia.docushare.DSFactory;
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
import java.util.ArrayList;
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

public class UserAndGroupDialog
    extends JDialog
    implements ActionListener
{
    private static final String SEARCH = "SEARCH";
    private static final String SHOW_ALL = "SHOW_ALL";
    private static final String CLEAR = "CLEAR";
    private static final String OK = "OK";
    private static final String CLOSE = "CLOSE";

    /**
     * Classes the caller allows; when both flags are false the dialog falls back to users only.
     */
    private boolean mShowUsers = false;
    private boolean mShowGroups = false;

    private JRadioButton userButton = null;
    private JRadioButton groupButton = null;
    private JRadioButton bothButton = null;
    private JButton showAllButton = null;
    private JButton goButton = null;
    private JLabel mResultLabel = null;

    private JList mResultList = null;
    private JTextField searchField = null;

    private DSSession mDSSession = null;
    private boolean mDomainEnabled = false;

    /**
     * Registered UserAndGroupDialogListener objects, kept without duplicates and notified in
     * registration order.
     */
    private ArrayList mListenerList = new ArrayList();

    /**
     * Current results, replaced as a whole by each search, show-all or clearResults.
     */
    private Vector mSearchList = null;

    /**
     * Model behind mResultList once results have been shown; getSelectedValues reads rows from it.
     */
    private UserAndGroupListModel mListModel = null;
    
    public UserAndGroupDialog(Frame frame)
    {
      // Defaults: users and groups both offered, multiple selection allowed.
      this(frame, true, true, true);
    }

    public UserAndGroupDialog(Frame frame,
                              boolean showUsers,
                              boolean showGroups,
                              boolean allowMultiple)
    {
        super(frame, true);
        
        mShowUsers = showUsers;
        mShowGroups = showGroups;
        
        getContentPane().setLayout(new BorderLayout());
        
        JLabel showLabel = new JLabel(
            Studio.messageHandler.getMessage("docushare.find.dialog.show"));

        userButton = new JRadioButton(
            Studio.messageHandler.getMessage("docushare.find.dialog.users"));
        groupButton = new JRadioButton(
            Studio.messageHandler.getMessage("docushare.find.dialog.groups"));
        bothButton = new JRadioButton(
            Studio.messageHandler.getMessage("docushare.find.dialog.both"));

        ButtonGroup buttonGroup = new ButtonGroup();
        // The user button is offered when users are allowed or when neither flag is set, and Both
        // only when users and groups are both allowed. With showUsers false and showGroups true,
        // only the group button appears, and it is preselected.
        if (mShowUsers || !mShowGroups)
          buttonGroup.add(userButton);
        if (mShowGroups)
        {
          buttonGroup.add(groupButton);
          if (mShowUsers)
            buttonGroup.add(bothButton);
        }
        if (mShowUsers || !mShowGroups)
          userButton.setSelected(true);
        else
          groupButton.setSelected(true);

        JLabel searchLabel = new JLabel(
            Studio.messageHandler.getMessage("docushare.find.dialog.search"));
        searchField = new JTextField(20);

        goButton = new JButton(
          Studio.messageHandler.getMessage("docushare.button.find"));
        goButton.setActionCommand(SEARCH);
        goButton.addActionListener(this);

        showAllButton = new JButton(
            Studio.messageHandler.getMessage("docushare.button.show_all"));
        showAllButton.setActionCommand(SHOW_ALL);
        showAllButton.addActionListener(this);

        mResultList = new JList();
        mResultList.setSelectionMode(allowMultiple ?
                                     ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                                     ListSelectionModel.SINGLE_SELECTION);
        // This model stays empty until the first search, so getSelectedValues returns null before
        // any results exist and never touches the unset mListModel.
        DefaultListModel listModel = new DefaultListModel();
        mResultList.setModel(listModel);

        JScrollPane listScrollPane = new JScrollPane();
        listScrollPane.setViewportView(mResultList);

        JButton addButton = new JButton(
                Studio.messageHandler.getMessage("cgd.button.clear"));
        addButton.setActionCommand(CLEAR);
        addButton.addActionListener(this);

        JButton cancelButton = new JButton(
                Studio.messageHandler.getMessage("cgd.button.close"));
        cancelButton.setActionCommand(CLOSE);
        cancelButton.addActionListener(this);

        JButton okButton = new JButton(
                Studio.messageHandler.getMessage("dialog.ok"));
        okButton.setActionCommand(OK);
        okButton.addActionListener(this);

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        radioPanel.add(showLabel);
        if (mShowUsers || !mShowGroups)
          radioPanel.add(userButton);
        if (mShowGroups)
        {
          radioPanel.add(groupButton);
          if (mShowUsers)
            radioPanel.add(bothButton);
        }

        JPanel searchPanel = new JPanel();
        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        searchPanel.add(searchLabel);
        searchPanel.add(searchField);
        searchPanel.add(goButton);

        JPanel showAllPanel = new JPanel();
        showAllPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        showAllPanel.add(showAllButton);

        JPanel resultLabelPanel = new JPanel();
        resultLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        mResultLabel = new JLabel();
        resultLabelPanel.add(mResultLabel);

        JPanel radioSearchPanel = new JPanel();
        radioSearchPanel.setLayout(new GridLayout(4,1));
        radioSearchPanel.add(radioPanel);
        radioSearchPanel.add(searchPanel);
        radioSearchPanel.add(showAllPanel);
        // The result label itself fills the fourth grid row, below the Show all button.
        radioSearchPanel.add(mResultLabel);

        getContentPane().add(radioSearchPanel, BorderLayout.NORTH);
        getContentPane().add(listScrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(addButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        this.setTitle(
            Studio.messageHandler.getMessage("docushare.find.dialog.title"));
      try
      {
        // A failed session leaves mDSSession null. Later searches then throw, and actionPerformed
        // only prints the exception.
        mDSSession = createDSSession();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }


        setSize(350,300);
        setLocationRelativeTo(null);
    }

    private void runSearch() throws Exception
    {
        // Runs the text search for the current field text and class choice, drops repeated results
        // and shows the rest sorted.
        String displayClass = getDisplayClass();
        mSearchList = new Vector();

        // the user has typed something in the searchField, if it
        // doesn't end with a wildcard then we need to append one.
        String findUserString = searchField.getText();
        // A wildcard is appended unless one is already there: "smi" becomes "smi*", and an empty
        // field becomes "*".
        StringBuffer buf = new StringBuffer(findUserString);
        if(!findUserString.endsWith("*"))
            buf.append("*");

        // Restrict the search to the selected classes
        String[] classScope = null;
        if(displayClass.equals("Groups"))
        {
            classScope=new String[]{"Group"};
        }
        else if (displayClass.equals("Users"))
        {
            classScope=new String[]{"User"};
        }
        else
        {
            classScope=new String[]{"Group","User"};
        }

        // Build a set of query expressions on last name, first name, user name and title
        DSTextSimpleExp textExp = DSQuery.stem(buf.toString());
        DSQueryExp[] queryExps = new DSQueryExp[]{
            DSQuery.in("User.last_name",textExp),
            DSQuery.in("User.first_name",textExp),
            DSQuery.in("User.username",textExp),
            DSQuery.in("Object.title",textExp)
        };

        // An object matches when any of last name, first name, user name or title contains the
        // stemmed text.
        DSLogicalExp exp = DSQuery.or(queryExps);

        // Build the result select set
        DSSelectSet selectSet = new DSSelectSet(
            new String[] {
                "Object.title",
                "User.last_name",
                "User.first_name",
                "User.username",
                "User.domain",
                "Group.domain",
                "Object.modified_date"});

        // Build the query to be run
        // we make up to 5000 be be matched to try to get as many as possible.
        DSQuery dsquery = new DSQuery(
            exp,
            selectSet,
            null /* sortSpec */,
            classScope,
            null /* folder */,
            5000 /* paging */ );

        // Run the query
        HashSet set = new HashSet();
        // Hits pass through a HashSet, so Attributes that compare equal are listed once. The
        // Vector is then sorted with a comparator built from the session locale.
        DSSearchResultSet resultSet = mDSSession.search(dsquery);
        DSResultIterator resultIter = resultSet.iterator();
        if(resultIter!=null)
        {
            while(resultIter.hasNext())
            {
                
                set.add(transformMember(resultIter.nextObject().getObject()));
            }
            resultIter.close();
        }

        Iterator iter = set.iterator();
        while(iter.hasNext())
        {
            mSearchList.add(iter.next());
        }
        Collections.sort(mSearchList, new UserGroupComparator(
            mDSSession.getLocale()));
        displayResults(mSearchList);
    }

    private void runShowAll() throws Exception
    {
        // Lists every instance of the chosen class. In Both mode groups are read first and users
        // are appended from a second iterator. Unlike runSearch, there is no duplicate removal or
        // sorting, so entries keep iteration order.
        String displayClass = getDisplayClass();
        mSearchList = new Vector();

        DSObjectIterator iter = null;
        if(displayClass.equals("Groups"))
        {
            iter = mDSSession.instances("Group", new DSSelectSet(
                new String[] { "title","Group.domain", "modified_date" }));
        }
        else if( displayClass.equals("Users") )
        {
            iter = mDSSession.instances("User", new DSSelectSet(
                new String[] { "first_name","last_name","username", "User.domain", "modified_date"}));
        }
        else
        {
            iter = mDSSession.instances("Group", new DSSelectSet(
                new String[] { "title","Group.domain","modified_date" }));
            while(iter.hasNext())
            {
                mSearchList.add(transformMember(iter.nextObject()));
            }
            iter = mDSSession.instances("User", new DSSelectSet(
                new String[] { "first_name","last_name","username","User.domain", "modified_date" }));
        }
        while (iter.hasNext()) 
            mSearchList.add(transformMember(iter.nextObject()));
            
        displayResults(mSearchList);

    }
    
    /**
     * Shows the result count in the label and swaps in a new model over mSearchList. Callers pass
     * that same Vector as list, so the count and the rows agree.
     */
    private void displayResults(Vector list)
    {
        String results[] = new String[1];
        results[0] = Integer.toString(list.size());
        mResultLabel.setText( 
             Studio.messageHandler.getMessage("docushare.find.dialog.results",
             results) );
        mListModel = new UserAndGroupListModel(mSearchList);
        mResultList.setModel(mListModel);
    }

    /**
     * Radio buttons left out of the group are never selected, so with only groups allowed this
     * returns "Groups". "Both" results when neither the user nor the group button is selected.
     */
    private String getDisplayClass()
    {
      if(userButton.isSelected())
        return "Users";
      else
        return (groupButton.isSelected())?"Groups":"Both";
    }

    public void actionPerformed(ActionEvent ae)
    {
      String actionCommand = ae.getActionCommand();

      // clear the display
      mResultLabel.setText("");

      // The label was just cleared; SEARCH and SHOW_ALL refill it through displayResults. On an
      // error the exception is only printed and the label stays empty.
      if (actionCommand.equals(SEARCH))
      {
        try
        {
          runSearch();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else if (actionCommand.equals(SHOW_ALL))
      {
        try
        {
          runShowAll();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else if (actionCommand.equals(CLEAR))
      {
        // Clear, OK and Close only forward to listeners; the dialog itself neither empties the
        // list nor hides. That is left to listener code, such as a call to clearResults.
        for (int x = 0; x < mListenerList.size(); x++)
        {
          UserAndGroupDialogListener listener = (UserAndGroupDialogListener) mListenerList.get(x);
          listener.clearButtonPressed();  
        }
      }
      else if (actionCommand.equals(OK))
      {
        for (int x = 0; x < mListenerList.size(); x++)
        {
          UserAndGroupDialogListener listener = (UserAndGroupDialogListener) mListenerList.get(x);
          listener.okButtonPressed();  
        }
      }
      else if (actionCommand.equals(CLOSE))
      {
        for (int x = 0; x < mListenerList.size(); x++)
        {
          UserAndGroupDialogListener listener = (UserAndGroupDialogListener) mListenerList.get(x);
          listener.closeButtonPressed();  
        }
      }
    }

    private DSSession createDSSession()
        throws Exception
    {
        // Connection settings come from system properties. A missing or non-numeric docushare.port
        // makes Integer.parseInt throw NumberFormatException, which the constructor catches.
        String username = System.getProperty("docushare.username");
        String password = System.getProperty("docushare.password");
        String hostname = System.getProperty("docushare.hostname");
        String port = System.getProperty("docushare.port");
        String domain = System.getProperty("docushare.domain");
        
        DSServer server = DSFactory.createServer(hostname,
            Integer.parseInt(port));
        DSSession dssession = server.createSession(domain,username,password);
        // The LDAP directory license decides whether transformMember adds domain details to each
        // entry.
        mDomainEnabled = dssession.isEnabled(DSLicenseCodes.LDAP_DIRECTORY_SERVICE);
        return dssession;
    }

    /**
     * Builds an Attribute keyed by the object handle, with text naming the member. A group gives
     * "title (handle", plus ", domain" when domain support is on, then ")". A user gives "last,
     * first (handle", plus ", username:domain" when enabled, then ")": with last name Doe and
     * first name Jan that is "Doe, Jan (handle)". Without a first name the comma is omitted. Any
     * other object yields just ")".
     */
    protected Attribute transformMember(DSObject member)
        throws Exception
    {
        String id = member.getHandle().toString();
        StringBuffer value = new StringBuffer();
        if( member instanceof DSGroup )
        {
            value.append( (String)member.get("title") );
            value.append(" (");
            value.append(id);
            if(mDomainEnabled)
            {
                DSGroup group = (DSGroup)member;
                value.append(", ");
                value.append(group.getDomain());
            }
        }
        else if( member instanceof DSUser )
        {
            String lastName = (String)member.get("last_name");
            String firstName = 
                (member.get("first_name")!=null) ? (String)member.get("first_name"): null;

            value.append(lastName);
            if(firstName!=null)
            {
                value.append(", ");
                value.append(firstName);
            }

            value.append(" (");
            value.append(id);
            if(mDomainEnabled)
            {
                DSUser user = (DSUser)member;
                value.append(", ");
                value.append(user.getUserName());
                value.append(":");
                value.append(user.getDomain());
            }
        }
      value.append(")");
        return new Attribute(id,value.toString());
    }
    
    public void removeUserAndGroupDialogListener(UserAndGroupDialogListener listener)
    {
      mListenerList.remove(listener);
    }
    
    public void addUserAndGroupDialogListener(UserAndGroupDialogListener listener)
    {
      // Adding an already registered listener has no effect, so each listener gets one callback
      // per click.
      if (!mListenerList.contains(listener))
        mListenerList.add(listener);
    }
    
    /**
     * Empties the result list and label without contacting the server; the old selection goes away
     * with the old model.
     */
    public void clearResults()
    {
      mResultLabel.setText("");
      mSearchList = new Vector();
      mListModel = new UserAndGroupListModel(mSearchList);
      mResultList.setModel(mListModel);
    }
    
    /**
     * Returns the Attributes of the selected rows in index order, or null rather than an empty
     * array when nothing is selected.
     */
    public Attribute[] getSelectedValues()
    {
      int[] selectedIndices = mResultList.getSelectedIndices();
      if (selectedIndices.length > 0)
      {
        Attribute[] atts = new Attribute[selectedIndices.length];
        for (int x = 0; x < selectedIndices.length; x++)
        {
          atts[x] = (Attribute) mListModel.getElementAt(selectedIndices[x]);
        }
        return atts;
      }
      else
        return null;
    }
}
