/*
 * Desktop window that shows a signed-in user's work from a workflow engine in four tabs: the
 * user's own task list, the workflows linked to the user, tasks the user can claim through roles,
 * and templates from which a new workflow can be started. The single instance first gets an engine
 * through a connection dialog, then a login dialog, and only after login are the tab pane and
 * buttons enabled. Each tab has an array filled by a refresh...Data method under its own lock; a
 * refresh...View call then tells that table's model its data changed, and the get...Table
 * accessors expose each array. Logging out or disconnecting clears all four arrays and redraws the
 * tables, and a timer runs a RefreshTable task every five minutes.
 */
package com.zalbetra.gui.taskmanager;

import com.zalbetra.gui.common.AboutDialog;
import com.zalbetra.gui.common.EngineConnectionDialog;
import com.zalbetra.gui.common.ExceptionDialog;
import com.zalbetra.gui.common.UserPreference;
import com.zalbetra.gui.common.UserPreferenceFrame;
import com.zalbetra.gui.orgmanager.ResourceSelector;
import com.zalbetra.workflow.TaskBean;
import com.zalbetra.workflow.WorkflowBean;
import com.zalbetra.workflow.interfaces.Engine;
import com.zalbetra.workflow.interfaces.EngineStore;
import com.zalbetra.workflow.interfaces.InterfaceFactory;
import com.zalbetra.workflow.interfaces.Resource;
import com.zalbetra.workflow.interfaces.ResourceManager;
import com.zalbetra.workflow.interfaces.Role;
import com.zalbetra.workflow.interfaces.Task;
import com.zalbetra.workflow.interfaces.Workflow;
import com.zalbetra.workflow.interfaces.WorkflowManager;
import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Simple viewer of what the current user's worklist is.
 */
public class TaskManager extends JFrame
{
  // declare statics
  private static final String unspecRole=Constants.messageHandler.getMessage("TaskManager.0");
  private static final String TITLE = Constants.messageHandler.getMessage("TaskManager.1");
  //refresh interval of 5 minute
  private static final long AUTOREFRESH_INTERVAL = 1000*60*5;
  
  // declare statics for user preference/session data
  static UserPreference userpref = UserPreference.getUserPreference();
  
  // declare static data used during a session
  private static Engine eng = null;

  
  // declare session data
  private String userid = null;  // the user  
  /**
   * Set only by authenticate after a successful login and cleared by userExit; connect enables the
   * task controls only when it is true.
   */
  private boolean authenticated = false;
  
  // declare variables needed to construct the manager
  private boolean standalone = false;
  /**
   * A java.util.Timer, so its RefreshTable task runs on the timer's own thread rather than the
   * Swing event thread; it is scheduled in the constructor.
   */
  private Timer timer;
  private JTabbedPane jtp;
  private JTable tasksTable;
  private JTable roleTasksTable;
  private JTable wfTable;
  private JTable wfTasksTable;
  private JButton setDoneButton;
  private JButton refreshButton;
  private JButton refreshButton2;
  private JButton returnToQButton;
  private JButton reassignButton;
  private JButton showWFButton;
  private JButton refreshWFsButton;
  private JButton acquireButton;
  private JButton startButton;
  private JComboBox roles;  
  private LoginDialog ld = null;
  private JComboBox templates; 
  /**
   * Maps each label shown in the templates combo box to the Integer id of the template workflow it
   * stands for; it is filled when the initiate tab is selected and read by the start button and by
   * refreshInitiateWorkflowTableData.
   */
  private HashMap templateMap;

  
  // declare variables for storing the fetched data between sessions
  private TaskBean[] tasks;
  /**
   * Each array here, like tasks above, is replaced wholesale by its refresh...Data method and set
   * to null by userExit, so anything reading it must allow for null.
   */
  private WorkflowBean[] workflows;
  private TaskBean[] roleTasks;
  private TaskBean[] templateTasks;

  // declare data sync to avoid concurrent mods.
  Object myTasksTableLock = new Object();
  /**
   * There is one lock per fetched array: myTasksTableLock guards tasks, myWorkflowsTableLock
   * guards workflows, getTasksTableLock guards roleTasks and initiateWorkflowTableLock guards
   * templateTasks. Button handlers that index into an array take the same lock, so they wait for a
   * running refresh of that array to finish.
   */
  Object myWorkflowsTableLock = new Object();
  Object getTasksTableLock = new Object();
  Object initiateWorkflowTableLock = new Object();

  // declare filter data
  private boolean onlyLeaves = true;
  /**
   * Both flags start true to match the initial checked state of their check boxes. The boxes'
   * listeners flip them by negation instead of reading isSelected, so flag and box stay in step
   * only because they start equal.
   */
  private boolean onlyAsync = true;
  
  // assistive vars
  private boolean myWorkflowFirstTime = true;
  
  private InterfaceFactory factory;

  // declare icons used
  private static final String img = "/com/zalbetra/resource/images/16x16/";
  /**
   * Icons are loaded from the classpath when the class is initialised; the leading slash makes
   * each path absolute rather than relative to this class's package.
   */
  private static final ImageIcon myTaskIcon = getIcon(img + "inbox.png");
  private static final ImageIcon myWFIcon = getIcon(img+"gears.png");
  private static final ImageIcon getTaskIcon = getIcon(img+"components.png");
  private static final ImageIcon initiateIcon = getIcon(img+"gear_run.png");
  
  private static final ImageIcon forwardIcon = getIcon(img+"user1_into.png");
  private static final ImageIcon refreshIcon = getIcon(img+"refresh.png");
  private static final ImageIcon showWFIcon = getIcon(img+"gear.png");
  private static final ImageIcon activateIcon = getIcon(img+"flag_green.png");
  private static final ImageIcon setDoneIcon = getIcon(img+"component_preferences.png");
  private static final ImageIcon acquireIcon = getIcon(img+"user1_back.png");
  private static final ImageIcon returnIcon = getIcon(img+"redo.png");
  
  /**
   * Main function of the task manager
   */
  public static void main(String[] args) {
    // The look and feel class comes from the global.laf user preference; if it cannot be found or
    // loaded, the exception is swallowed and Swing keeps its default look and feel.
    try {
      AlloyLookAndFeel.setProperty("alloy.licenseCode",
          "YOUR-ALLOY-LICENSE-CODE");
      UserPreference up = UserPreference.getUserPreference();
      UIManager.setLookAndFeel(up.getPreference("global.laf"));
    } catch (UnsupportedLookAndFeelException | ClassNotFoundException
        | InstantiationException | IllegalAccessException e) {
    }

    // create a manager singleton object
    tm = getTaskManager();
    // Standalone mode makes closing the window end the process and lets the disconnect menu item
    // be enabled; an embedding application that only calls getTaskManager leaves it false.
    tm.standalone = true;
    tm.setVisible(true);
    // Called after setVisible so the frame is already showing when connect opens its connection
    // and login dialogs with this frame as owner.
    tm.connect(); // connect 
  }
  
  /**
   * Shared by main, by getTaskManager, and by the menu listeners that open the preference and
   * about dialogs with it as owner.
   */
  private static TaskManager tm;

  /**
   * Returns a Singleton instance of the taskmanager.
   */
  public static TaskManager getTaskManager() {
    // The second null test inside the class lock stops two threads that both saw null from each
    // building a frame.
    if (tm == null) {
      synchronized (com.zalbetra.gui.taskmanager.TaskManager.class) {
        if (tm == null) {
          tm = new TaskManager();
        }
      }
    }
    return tm;
  }

  /**
   * Private constructor for singleton object
   */
  private TaskManager() {
    setSize(800, 400);
    setTitle(TITLE);

    // set the icon for the taskmanager
    ImageIcon icon = getIcon("/com/zalbetra/resource/images/16x16/dude4.png");
    if (icon != null) {
      this.setIconImage(icon.getImage());
    }
    
    // initComponents must run before anything login-related, because connect, disconnect and
    // setTaskControlsEnabled use the menu items and buttons it creates.
    initComponents();
    // centerWindow uses the 800 by 400 size set above; on a 1920 by 1080 screen the frame is
    // placed at (560, 340).
    centerWindow(this);

    // set up the refresh timer for the task manager
    timer = new Timer();
    // The first run comes after AUTOREFRESH_INTERVAL, 1000*60*5 = 300000 ms, and later runs every
    // 300000 ms at a fixed rate, timed from the scheduled start rather than from when the previous
    // run ended.
    timer.scheduleAtFixedRate(new RefreshTable(), AUTOREFRESH_INTERVAL,
        AUTOREFRESH_INTERVAL);
  }

  JMenuItem connectMenuItem;
  JMenuItem disconnectMenuItem;
  JMenuItem logInMenuItem;
  JMenuItem logOutMenuItem;

  /**
   * Logging in goes through connect, which skips the engine dialog when an engine is already set
   * and skips the login dialog when the user is already authenticated.
   */
  private void logInUser() {
    connect();
  }

  /**
   * Ends the user session but keeps the engine, so a later log in asks only for credentials; in
   * standalone mode the disconnect item is re-enabled so the engine can also be dropped.
   */
  private void logOutUser() {
    userExit();
    userid = null;
    logOutMenuItem.setEnabled(false);
    setTaskControlsEnabled(false);
    if (standalone) {
      disconnectMenuItem.setEnabled(true);
    }
  }
  
  /**
   * With no engine yet, the user picks one in a connection dialog; if that yields null, nothing
   * else happens and the controls stay disabled. With an engine, it is published to EngineStore
   * before authenticate runs, and the log-out item and task controls are enabled only if login
   * succeeded.
   */
  private void connect() {
    if (eng == null) {
      EngineConnectionDialog ecd = new EngineConnectionDialog(this, false);
      ecd.show();

      Engine e = ecd.getEngine();
      eng = e;
    }
    if (eng != null) {
      EngineStore.setEngine(eng);
      authenticate();
      if (isAuthenticated()) {
        logOutMenuItem.setEnabled(true);
        if (standalone) {
          disconnectMenuItem.setEnabled(true);
        }
        setTaskControlsEnabled(true);
      }
    }
    
  }

  /**
   * Unlike logOutUser, this also drops the static engine, so the next connect shows the connection
   * dialog again; every control that needs a session is disabled.
   */
  private void disconnect() {
    userExit();
    eng = null;
    logOutMenuItem.setEnabled(false);
    disconnectMenuItem.setEnabled(false);  
    setTaskControlsEnabled(false);
  }

  /** Enables or disables the task buttons and the tabs, which are usable only while logged in. */
  private void setTaskControlsEnabled(boolean enabled) {
    setDoneButton.setEnabled(enabled);
    refreshButton.setEnabled(enabled);
    refreshButton2.setEnabled(enabled);
    returnToQButton.setEnabled(enabled);
    reassignButton.setEnabled(enabled);
    showWFButton.setEnabled(enabled);
    refreshWFsButton.setEnabled(enabled);
    acquireButton.setEnabled(enabled);
    startButton.setEnabled(enabled);
    jtp.setEnabled(enabled);
  }
  
  /**
   * Any existing engine is disconnected first, which clears the previous user's data. Because eng
   * is then set before connect runs, connect skips the connection dialog and goes straight to
   * login.
   */
  public void setEngine(Engine e) {
    if (eng != null) {
      disconnect();
    }
    
    eng = e;
    connect();
  }
  
  /**
   * Function that is called to clean up internal data and exit this session
   */
  private void userExit() {
    // reset session variables
    authenticated = false;

    // reset data
    workflows = null;
    // All four arrays are cleared together so that no tab keeps rows from the previous session.
    tasks = null;    
    templateTasks = null;
    roleTasks = null;
    
    // update views
    refreshTaskTableView();
    refreshMyWorkflowsTableView();
    refreshGetTasksTableView();
    refreshInitiateTableView();
    
    // clean up objects
    ld = null;
  }

  /**
   * Internal method used to get the resource manager for this engine
   * 
   * @return The resource manager
   */
  ResourceManager getResourceManager() {
    // Returns null when there is no engine. The refresh methods and button handlers call methods
    // on the result directly, so they may run only while connected.
    return (eng == null ? null : eng.getResourceManager());
  }

  /**
   * Internal method used to get the workflow manager for this engine
   * 
   * @return The workflow manager
   */
  WorkflowManager getWorkflowManager() {
    // Returns null when there is no engine, so callers have the same rule as for
    // getResourceManager.
    return (eng == null ? null : eng.getWorkflowManager());
  }

  /**
   * Internal method used to get the engine for this engine
   * 
   * @return The engine
   */
  Engine getEngine() {
    // Returns the shared static engine, or null before a connection is made.
    Engine e = null;
    try {
      e = eng;
    } catch (Exception ex) {
        ExceptionDialog ed = new ExceptionDialog(this, ex,
                Constants.messageHandler.getMessage("message.taskmanager_connect_error"));
        ed.show();
    }
    return e;
  }
  
  boolean isStandalone() {
    return standalone;
  }
  
  /**
   * Get whether this taskmanager's user has been authenticated
   * 
   * @return True if thisuser is authenticated
   */
  public boolean isAuthenticated() {
    return authenticated;
  }

  /**
   * Method used to authenticate a userid/passwd pair
   */
  private void authenticate() {
    // Returns at once when the session is already authenticated, so repeated log-in clicks do not
    // show the dialog again.
    if (authenticated) {
      return;
    }
    
    // The dialog is built once per session with the current engine and reused until userExit
    // clears it.
    if (ld==null) {
      // create login dialog once and keep for this session
      ld = new LoginDialog(this, eng);
    }
    // The dialog is centred each time before it is shown, using its current size.
    centerWindow(ld);
    ld.show();

    // On success, the user id from the dialog becomes the resource id for every later worklist
    // query, and the my-tasks tab is loaded at once. On failure, authenticated stays false and
    // connect leaves the controls disabled.
    if (ld.loginSuccess()) {
      authenticated = true;
      //get current user id
      setResource(ld.getUser());

      //refresh the table
      refreshTaskTableData();
      refreshTaskTableView();
    }
  }


  /**
   * Convenience method used to center the login dialog on the screen
   */
  private static void centerWindow(Window w) {
    // Centres the window by offsetting it by half the spare screen space. For example, an 800 by
    // 400 window on a 1920 by 1080 screen goes to ((1920-800)/2, (1080-400)/2) = (560, 340); a
    // window larger than the screen gets a negative coordinate.
    double width = w.getSize().getWidth();
    double height = w.getSize().getHeight();

    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

    w.setLocation((int)((d.getWidth() - width) / 2), (int)((d.getHeight() - height) / 2));
  }

  /**
   * Every data refresh and the acquire button pass this id to ResourceManager.getResource, so it
   * must be set before any of them run.
   */
  void setResource(String uid) {
    userid = uid;
  }

  // fetch methods for the task table data
  TaskBean[] getMyTasksTable() {
    return tasks;
  }

  // fetch method for the workflow table data
  WorkflowBean[] getMyWorkflowsTable() {
    return workflows;
  }

  // fetch method for the gettasks
  TaskBean[] getGetTasksTable() {
    return roleTasks;
  }

  TaskBean[] getInitiateWorkflowTable() {
    return templateTasks;
  }  
  
  /**
   * Static, and it calls the engine directly, so it may be called only while connected.
   */
  static String getEngineId() {
    return eng.getId();
  }
  
  
  
  /**
   * Shows the given XML text in a read-only window
   */
  private void showXML(String text) {
    // Each call builds a new viewer frame; closing it or pressing its button only hides it.
    final JFrame frame = new JFrame();
    frame.addWindowListener(
    new java.awt.event.WindowAdapter(){
      public void windowClosing(java.awt.event.WindowEvent e){
        frame.hide();
      }
    });
    // text must not be null, because toString is called on it.
    final JTextArea textArea = new JTextArea(text.toString());
    textArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);

    JScrollPane areaScrollPane = new JScrollPane(textArea);
    areaScrollPane.setVerticalScrollBarPolicy(
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


    // 500 by 700 is both the scroll pane's preferred size and the size used to centre the frame.
    // On a 1920 by 1080 screen the location is (710, 190), set before pack sizes the frame from
    // its contents.
    int width = 500;
    int height = 700;
    areaScrollPane.setPreferredSize(new Dimension(width, height));
    
    String title = Constants.messageHandler.getMessage("TaskManager.2");
    Border titleb = BorderFactory.createTitledBorder(title);
    Border emptyb = BorderFactory.createEmptyBorder(5,5,5,5);
    // The title and the 5-pixel padding wrap the scroll pane's own border, giving, from the
    // outside in, the titled border, then the padding, then the original border.
    Border b = BorderFactory.createCompoundBorder(
        BorderFactory.createCompoundBorder(titleb,emptyb), 
        areaScrollPane.getBorder());
    areaScrollPane.setBorder(b);

    frame.getContentPane().add(areaScrollPane, BorderLayout.NORTH);

    
    // add OK button at the end of the viewer
    JButton jb = new JButton(Constants.messageHandler.getMessage("TaskManager.3"));

    //Listen for the button selection
    jb.addActionListener(new ActionListener() {
      public final void actionPerformed(final ActionEvent e) {
        frame.hide();
      }
    });

   frame.getContentPane().add(areaScrollPane, BorderLayout.NORTH);
   frame.getContentPane().add(jb, BorderLayout.SOUTH);
   frame.setTitle(Constants.messageHandler.getMessage("TaskManager.4"));
   Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

   frame.setLocation((int)((d.getWidth() - width) / 2), (int)((d.getHeight() - height) / 2));
   frame.pack();
   frame.show();
  }
  
  /**
   * Method used to initialize and launch the GUI
   */
  private void initComponents() {
    // add the window listener for the manager
    addWindowListener(
    new java.awt.event.WindowAdapter(){
      // Closing the window ends the session and hides the frame, but unlike the close menu item it
      // keeps the engine. Only standalone mode exits the JVM, which also ends the timer's thread.
      public void windowClosing(java.awt.event.WindowEvent e){
        userExit();
        setVisible(false);
        if (standalone) {
          System.exit(0);
        }
      }
    });

    // create the basic components of a task manager
    getContentPane().setLayout(new BorderLayout());
 
    // create menu
    JMenuBar jmb = new JMenuBar();
    this.setJMenuBar(jmb);
   
    JMenu fileMenu = new JMenu(Constants.messageHandler.getMessage("TaskManager.5"));
    fileMenu.setMnemonic(KeyEvent.VK_F);
    jmb.add(fileMenu);
    
    connectMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.6"));
    connectMenuItem.setMnemonic(KeyEvent.VK_C);
    connectMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          connect();
      }
    });
    connectMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/plug.png"));
    fileMenu.add(connectMenuItem);
    
    disconnectMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.7"));
    disconnectMenuItem.setMnemonic(KeyEvent.VK_D);
    disconnectMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          disconnect();
      }
    });
    disconnectMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/plug_delete.png"));
    // Disconnect starts disabled and is enabled only by connect, or by logOutUser in standalone
    // mode.
    disconnectMenuItem.setEnabled(false);
    fileMenu.add(disconnectMenuItem);
    
    fileMenu.add(new JSeparator());
    
    logInMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.8"));
    logInMenuItem.setMnemonic(KeyEvent.VK_L);
    logInMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          logInUser();
      }
    });
    logInMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/user1_refresh.png"));
    // The log-in item is always enabled; connect and authenticate themselves skip the steps that
    // are already done.
    logInMenuItem.setEnabled(true);
    fileMenu.add(logInMenuItem);
    
    logOutMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.9"));
    logOutMenuItem.setMnemonic(KeyEvent.VK_O);
    logOutMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          logOutUser();
      }
    });
    logOutMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/user1_refresh.png"));
    // Log out starts disabled and is enabled by connect after a successful login.
    logOutMenuItem.setEnabled(false);
    fileMenu.add(logOutMenuItem);
    
    fileMenu.add(new JSeparator());
    
    JMenuItem closeMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.10"));
    closeMenuItem.setMnemonic(KeyEvent.VK_X);
    closeMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/error.png"));
    closeMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Unlike closing the window, this also drops the engine, so an embedded instance that is
        // shown again starts with the connection dialog.
        userExit();
        eng = null;
        setVisible(false);
        if (standalone) {
          System.exit(0);
        }
      }
    });
    fileMenu.add(closeMenuItem);
    
    
    JMenu editMenu = new JMenu(Constants.messageHandler.getMessage("TaskManager.11"));
    editMenu.setMnemonic(KeyEvent.VK_E);
    jmb.add(editMenu);
        
    JMenuItem prefMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.12"));
    prefMenuItem.setMnemonic(KeyEvent.VK_P);
    prefMenuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // tm here is the static singleton field, read when the item is chosen. It is set by
            // then, because getTaskManager assigns it right after this constructor returns.
            JDialog pf = UserPreferenceFrame.getUserPreferenceFrame(tm,
                userpref);
            pf.setVisible(true);
         }
    });
    prefMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/preferences.png"));
    editMenu.add(prefMenuItem);
                
    
    JMenu helpMenu = new JMenu(Constants.messageHandler.getMessage("TaskManager.13"));
    helpMenu.setMnemonic(KeyEvent.VK_H);
    jmb.add(helpMenu);
    
    JMenuItem aboutMenuItem = new JMenuItem(Constants.messageHandler.getMessage("TaskManager.14"));
    aboutMenuItem.setMnemonic(KeyEvent.VK_A);
    aboutMenuItem.setIcon(getIcon("/com/zalbetra/resource/images/16x16/message.png"));
    helpMenu.add(aboutMenuItem);
    aboutMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          AboutDialog ad = new AboutDialog(tm,
                  Constants.messageHandler.getMessage("dialog.about_taskmanager.title"),
                  Constants.messageHandler.getMessage("dialog.about_taskmanager.prompt"));
          ad.setVisible(true);
      }
    });
 
 
    // now create the tabbed pane
    jtp = new JTabbedPane();
    jtp.setEnabled(false);  // it is disabled for now until the user logs in successfully
    
    // Now create the my tasks panel
    JPanel myTasksPanel = new JPanel();
    myTasksPanel.setLayout(new BorderLayout());
      JPanel filters = new JPanel();
        // The active filter is fixed on and cannot be changed; only the leaf and async flags are
        // passed to the worklist query.
        JCheckBox active = new JCheckBox(Constants.messageHandler.getMessage("TaskManager.15"), true);
        active.setEnabled(false);
        filters.add(active);
        
        JCheckBox leaf = new JCheckBox(Constants.messageHandler.getMessage("TaskManager.16"), true);
        filters.add(leaf);
        leaf.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Each toggle reloads the worklist from the engine with the new filter and then
            // redraws the table.
            onlyLeaves = !onlyLeaves;
            refreshTaskTableData();
            refreshTaskTableView();
          }
        });
        
        JCheckBox async = new JCheckBox(Constants.messageHandler.getMessage("TaskManager.17"), true);
        async.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onlyAsync = !onlyAsync;
            refreshTaskTableData();
            refreshTaskTableView();
          }
        });
        filters.add(async);

      myTasksPanel.add(filters, BorderLayout.NORTH);
      TaskTableModel taskModel = new TaskTableModel();
      tasksTable = new JTable(taskModel);
      DefaultListSelectionModel dlsm1 = new DefaultListSelectionModel();
      // Single selection keeps getSelectedRow pointing at the one task that every action on this
      // tab works on.
      dlsm1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tasksTable.setSelectionModel(dlsm1);
      setupTableWidths(tasksTable);
      JScrollPane scrollPane = new JScrollPane(tasksTable);
      myTasksPanel.add(scrollPane, BorderLayout.CENTER);
      
      JPanel actions = new JPanel();
        setDoneButton = new JButton(Constants.messageHandler.getMessage("TaskManager.18"));
        setDoneButton.setIcon(setDoneIcon);
        setDoneButton.setEnabled(false);
        setDoneButton.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            synchronized (myTasksTableLock) {
              // The selected row indexes straight into tasks, which relies on the table showing
              // tasks in array order without sorting. A row past the end, possible after a refresh
              // shrank the array, is ignored.
              int row = tasksTable.getSelectedRow();
              if (row == -1) {
                return;
              }
              if ((tasks!=null) && (row <= tasks.length - 1)) {
                try {
                  // fetch the task object 
                  Task rt = getWorkflowManager().getTask(tasks[row].getId());
                  
                  /**
                   * Check to see what the task type is.  if its approval
                   * or assign approver, an approval screen should be used 
                   * to let the user make a decision on the task 
                   */
                  WorkflowBean wb = getWorkflowManager().getWorkflowBean(rt.getWorkflow());
                  TaskBean tb = wb.getTask(rt.getId());
                  // The type name chooses the dialog. The four types matched here each open a
                  // dialog constructed with true, and the task is marked done only if that dialog
                  // was not cancelled; any other type is marked done straight away. For example, a
                  // com.zalbetra.workflow.Approver task whose ApprovalDialog is cancelled stays
                  // open.
                  String tasktype = tb.getType();
                  if (tasktype.equals("com.zalbetra.workflow.AssignApproverTask")) {
                    RoutingDialog rd = new RoutingDialog(tm, rt, true, getResourceManager());
                    rd.show();
                    if (!rd.getCancelled()) {
                      rt.setDone();
                      // Column 4 of the row is set to "1.0" so the table changes at once; the
                      // refresh at the end of the handler then rebuilds the rows from the engine.
                      tasksTable.setValueAt("1.0",row, 4);
                    }
                  } else if (tasktype.equals("com.zalbetra.workflow.Approver")) {
                    ApprovalDialog ad = new ApprovalDialog(tm, rt, true);
                    ad.show();
                    if (!ad.getCancelled()) {
                      rt.setDone();
                      tasksTable.setValueAt("1.0",row, 4);
                    }
                  } else if (tasktype.equals("com.zalbetra.workflow.AttachDocument")) {
                    AttachDocumentDialog ad = new AttachDocumentDialog(tm, rt, true);
                    ad.show();
                    if (!ad.getCancelled()) {
                      rt.setDone();
                      tasksTable.setValueAt("1.0",row, 4);
                    }
                  } else if (tasktype.equals("com.zalbetra.workflow.RouteBack")) {
                    RouteBackDialog rbd = new RouteBackDialog(tm, rt, true);
                    rbd.show();
                    if (!rbd.getCancelled()) {
                      rt.setDone();
                      tasksTable.setValueAt("1.0",row, 4);
                    }
                  } else {
                    rt.setDone();
                    tasksTable.setValueAt("1.0",row, 4);
                  }
                } catch (IllegalStateException ise) {
                  JOptionPane.showMessageDialog(TaskManager.this, ise.getMessage(),
                          Constants.messageHandler.getMessage("TaskManager.19"), JOptionPane.ERROR_MESSAGE);
                }
                // Only an IllegalStateException from the engine is shown as an error. The table is
                // refreshed afterwards whether or not the task was completed.
                refreshTaskTableData();
                refreshTaskTableView();
              }
            }
          }
        });
        
        refreshButton = new JButton(Constants.messageHandler.getMessage("TaskManager.20"));
        refreshButton.setIcon(refreshIcon);
        refreshButton.setEnabled(false);
        refreshButton.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            refreshTaskTableData();
            refreshTaskTableView();
          }
        });

        returnToQButton = new JButton(Constants.messageHandler.getMessage("TaskManager.21"));
        returnToQButton.setIcon(returnIcon);
        returnToQButton.setEnabled(false);
        returnToQButton.setToolTipText(Constants.messageHandler.getMessage("TaskManager.22"));
        returnToQButton.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            synchronized (myTasksTableLock) {
              int row = tasksTable.getSelectedRow();
              if (row == -1) {
                return;
              }
              if ((tasks!=null) && (row <= tasks.length - 1)) {
                try {
                  // fetch the task object 
                  Task rt = getWorkflowManager().getTask(tasks[row].getId());
                  // Clearing the task's resource removes its assignment. The table is not reloaded
                  // here, so the row stays until the next refresh.
                  rt.setResource(null);
                } catch (IllegalStateException ise) {
                  JOptionPane.showMessageDialog(TaskManager.this, ise.getMessage(),
                          Constants.messageHandler.getMessage("TaskManager.23"), JOptionPane.ERROR_MESSAGE);
                }
              }
            }
          }
        });
        
        // From here on, tm inside listeners means this local reference to the frame, which shadows
        // the static field used by the earlier listeners.
        final TaskManager tm = this;
        reassignButton = new JButton(Constants.messageHandler.getMessage("TaskManager.24"));
        reassignButton.setIcon(forwardIcon);
        reassignButton.setEnabled(false);
        reassignButton.setToolTipText(Constants.messageHandler.getMessage("TaskManager.25"));
        reassignButton.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            synchronized (myTasksTableLock) {
              int row = tasksTable.getSelectedRow();
              // Unlike set done and return, an invalid selection here shows a warning dialog
              // instead of returning silently.
              if (row == -1 || tasks == null || row > tasks.length - 1) {
                String msg = Constants.messageHandler.getMessage("TaskManager.26");
                int warn = JOptionPane.WARNING_MESSAGE;
                JOptionPane.showMessageDialog(getTaskManager(),msg,
                                       Constants.messageHandler.getMessage("TaskManager.27"), warn);
                return;
              }
              // The selector is made modal, so show blocks until the user picks a resource or
              // leaves without one. In the second case getSelectedResource is null and nothing
              // changes.
              ResourceSelector rs = new ResourceSelector(tm);
              rs.setModal(true);
              rs.show();
              
              if (rs.getSelectedResource() != null) {
                // The selection is turned into its string form and used as the resource id for
                // getResource.
                String value = String.valueOf(rs.getSelectedResource());

                // fetch the task  
                Task t = getWorkflowManager().getTask(tasks[row].getId());

                // fetch the resource for the resourceId in question
                Resource rr = getResourceManager().getResource(value);

                // reassign the task to the resource
                t.setResource(rr);
              }
            }
          }
        });
                
 
        // create a button which shows the XML of the selected task's workflow
        showWFButton = new JButton(Constants.messageHandler.getMessage("TaskManager.28"));
        showWFButton.setEnabled(false);
        showWFButton.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Exports the XML of the workflow that owns the selected task and opens it in a
            // viewer.
            int row = tasksTable.getSelectedRow();
            if (row == -1) {
              return;
            }
            if ((tasks!=null) && (row <= tasks.length - 1)) {
              WorkflowManager rwm = getWorkflowManager();
              Task rt = rwm.getTask(tasks[row].getId());
              Workflow rf = rt.getWorkflow();
              String xml = rwm.exportXML(rf.getId());
              showXML(xml);
            }
          }
        });
 
        showWFButton.setIcon(showWFIcon);
        showWFButton.setToolTipText(Constants.messageHandler.getMessage("TaskManager.29"));
      
      actions.add(setDoneButton);
      actions.add(refreshButton);
      actions.add(returnToQButton);
      actions.add(reassignButton);
      actions.add(showWFButton);
      myTasksPanel.add(actions, BorderLayout.SOUTH);
      
      
      // Now create the My Workflows Panel and populate it
      JPanel myWFPanel = new JPanel();
      myWFPanel.setLayout(new BorderLayout());
        WorkflowTableModel wfModel0 = new WorkflowTableModel();
        wfTable = new JTable(wfModel0);
        DefaultListSelectionModel dlsm0 = new DefaultListSelectionModel();
        dlsm0.setSelectionMode(
             ListSelectionModel.SINGLE_SELECTION);
        wfTable.setSelectionModel(dlsm0);
        setupTableWidths(wfTable);
        JScrollPane scrollPane4 = new JScrollPane(wfTable);
        myWFPanel.add(scrollPane4,  BorderLayout.CENTER);
          
        JPanel actions4 = new JPanel();
          refreshWFsButton = new JButton(Constants.messageHandler.getMessage("TaskManager.30"));
          refreshWFsButton.setEnabled(false);
          refreshWFsButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Reloads the workflows linked to the current user and redraws the second tab.
              refreshMyWorkflowsData();
              refreshMyWorkflowsTableView();
            }
          });
          refreshWFsButton.setIcon(refreshIcon);
          actions4.add(refreshWFsButton);
        myWFPanel.add(actions4,  BorderLayout.SOUTH);

      // create the panel to manage the user's get-tasks
      JPanel getTasksPanel = new JPanel();
      getTasksPanel.setLayout(new BorderLayout());
        JPanel rolesPanel = new JPanel();
          JLabel myRoles = new JLabel(Constants.messageHandler.getMessage("TaskManager.31"));
          roles = new JComboBox<String>();
          // The first entry is the unspecified-role label, which refreshGetTasksTableData treats
          // as no role filter. The real role names are added each time the third tab is selected.
          roles.addItem(unspecRole);
          roles.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Every selection event reloads the claimable tasks for the chosen role.
              refreshGetTasksTableData();
              refreshGetTasksTableView();
            }
          });
          rolesPanel.add(myRoles);
          rolesPanel.add(roles);     
        getTasksPanel.add(rolesPanel, BorderLayout.NORTH);
        
        JPanel actions2 = new JPanel();
          refreshButton2 = new JButton(Constants.messageHandler.getMessage("TaskManager.32"));
          refreshButton2.setIcon(refreshIcon);
          refreshButton2.setEnabled(false);
          refreshButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              refreshGetTasksTableData();
              refreshGetTasksTableView();
            }
          });
          actions2.add(refreshButton2);
          
          acquireButton = new JButton(Constants.messageHandler.getMessage("TaskManager.33"));
          acquireButton.setEnabled(false);
          acquireButton.setIcon(acquireIcon);
          acquireButton.setToolTipText(Constants.messageHandler.getMessage("TaskManager.34"));
          acquireButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              synchronized (getTasksTableLock) {
                int row = roleTasksTable.getSelectedRow();
                // Uses the same bounds check as reassign, but against roleTasks rather than tasks.
                if (row == -1 || roleTasks == null || row > roleTasks.length - 1) {
                  String msg = Constants.messageHandler.getMessage("TaskManager.35");
                  int warn = JOptionPane.WARNING_MESSAGE;
                  JOptionPane.showMessageDialog(getTaskManager(),msg,
                                         Constants.messageHandler.getMessage("TaskManager.36"), warn);
                  return;
                }
                WorkflowManager rwm = getWorkflowManager();
                Task rt = rwm.getTask(roleTasks[row].getId());
                
                // The task is assigned to the logged-in user's resource, and the list is then
                // reloaded so it shows the engine's current state.
                Resource rr = getResourceManager().getResource(userid);  // current resource
                rt.setResource(rr);
                refreshGetTasksTableData();
                refreshGetTasksTableView();
              }
             }
          });
          actions2.add(acquireButton);
        getTasksPanel.add(actions2, BorderLayout.SOUTH);

        // This table keeps the default selection model, so several rows can be selected; acquire
        // acts on getSelectedRow, which is the lowest selected index.
        RoleTaskTableModel taskModel2 = new RoleTaskTableModel();        
        roleTasksTable = new JTable(taskModel2);
        JScrollPane scrollPane2 = new JScrollPane(roleTasksTable);
        getTasksPanel.add(scrollPane2, BorderLayout.CENTER);      
        setupTableWidths(roleTasksTable); 
        
      JPanel initiatePanel = new JPanel();
      initiatePanel.setLayout(new BorderLayout());
        JPanel templatePanel = new JPanel();
          JLabel templateLabel = new JLabel(Constants.messageHandler.getMessage("TaskManager.37"));
          // Created empty here; the initiate tab fills it on each visit.
          templateMap = new HashMap();
          templates = new JComboBox<String>();
        templatePanel.add(templateLabel);
        templatePanel.add(templates);
      initiatePanel.add(templatePanel, BorderLayout.NORTH);
      
      WorkflowTaskTableModel wfModel = new WorkflowTaskTableModel();
      wfTasksTable = new JTable(wfModel);
      DefaultListSelectionModel dlsm = new DefaultListSelectionModel();
      dlsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      wfTasksTable.setSelectionModel(dlsm);
      // true chooses the template column widths from setupTableWidthsWF instead of the instance
      // widths.
      setupTableWidths(wfTasksTable, true);

      JScrollPane scrollPane3 = new JScrollPane(wfTasksTable);
      initiatePanel.add(scrollPane3, BorderLayout.CENTER);

      // Registered after the table exists, because the handler reloads and redraws wfTasksTable.
      templates.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          refreshInitiateWorkflowTableData();
          refreshInitiateTableView();
        }
      });

      JPanel actions3 = new JPanel();
        startButton = new JButton(Constants.messageHandler.getMessage("TaskManager.38"));
        startButton.setEnabled(false);
        startButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The selected label must be a key in templateMap. This holds because the tab listener
            // fills the combo box and the map together.
            String selected = (String)templates.getSelectedItem();
            if (selected != null) {
              int wid = ((Integer)templateMap.get(selected)).intValue();
              WorkflowManager rwm = getWorkflowManager();
              Workflow rw = rwm.getWorkflow(wid);
              // A new workflow is created from the template with a fixed localized name, activated
              // through the engine, and its name is reported to the user.
              Workflow newwf = rwm.instantiateWorkflow(rw, 
                                      Constants.messageHandler.getMessage("TaskManager.39"));
              
              // activate the new workflow
              getEngine().activateWorkflow(newwf);
              
              JOptionPane.showMessageDialog(tm, 
                        Constants.messageHandler.getMessage("TaskManager.40") + newwf.getName(),
                        Constants.messageHandler.getMessage("TaskManager.41"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
          }
        });
        startButton.setIcon(activateIcon);
        String tip = Constants.messageHandler.getMessage("TaskManager.42");
        startButton.setToolTipText(tip);
        actions3.add(startButton);
      initiatePanel.add(actions3, BorderLayout.SOUTH);
      
    // add each of the panels into the tabbed pane
    jtp.addTab(Constants.messageHandler.getMessage("TaskManager.43"), myTaskIcon, myTasksPanel, Constants.messageHandler.getMessage("TaskManager.44"));
    jtp.addTab(Constants.messageHandler.getMessage("TaskManager.45"), myWFIcon, myWFPanel, Constants.messageHandler.getMessage("TaskManager.46"));
    jtp.addTab(Constants.messageHandler.getMessage("TaskManager.47"), getTaskIcon,  getTasksPanel, Constants.messageHandler.getMessage("TaskManager.48"));
    jtp.addTab(Constants.messageHandler.getMessage("TaskManager.49"), initiateIcon, initiatePanel, Constants.messageHandler.getMessage("TaskManager.50"));
		
		// add the tabbed pane to the top window
 
		getContentPane().add(jtp, BorderLayout.CENTER);

    // add a listener to know when a user has selected a diff tab
    jtp.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Runs on every tab switch, and each case loads what that tab needs; selecting the first
        // tab does nothing here.
        WorkflowManager rwm = getWorkflowManager();
        int i = jtp.getSelectedIndex();
        switch (i) {
          case 1:
            // My workflows are fetched automatically only on the first visit; later updates come
            // from the tab's refresh button.
            if (myWorkflowFirstTime) {
              myWorkflowFirstTime = false;
              refreshMyWorkflowsData();
            }
            break;
          case 2:
            // The role list is rebuilt from the current user's resource on every visit and always
            // starts with the unspecified-role entry. Roles are listed by fully qualified name,
            // which refreshGetTasksTableData passes to getRole.
            Resource rr = getResourceManager().getResource(userid);
            List rls = rr.getRoles();
            roles.removeAllItems();
            roles.addItem(unspecRole);
            for (int j=0; j<rls.size(); j++) {
              roles.addItem(((Role)rls.get(j)).getFullyQualifiedName());
            }
            break;
          case 3:
            // initiate WF
            templates.removeAllItems();            
            Iterator j = rwm.getWorkflowTemplates().iterator();
            List l = new ArrayList();            
            while (j.hasNext()) {
              Workflow rw = rwm.getWorkflow(((Integer)j.next()).intValue());
              // output: workflow template name and id
              String tuid = rw.getTemplateUID();
              String tver = rw.getVersion();
              // A template with no usable UID or version (null, empty or the literal text null) is
              // labelled by name and id, so name Expense with id 42 gives "Expense, [42]".
              // Otherwise it is labelled by UID and version, so UID exp and version 2 give "exp,
              // 2". Two templates with the same label share one map entry, and the later id wins.
              if (tuid==null || tuid.equals("") || tuid.equals("null") ||
                  tver==null || tver.equals("") || tver.equals("null")) {
                templateMap.put(rw.getName() + ", [" + rw.getId() + "]", new Integer(rw.getId()));
                l.add(rw.getName() + ", [" + rw.getId() + "]");
              } else {
                templateMap.put(rw.getTemplateUID() + ", " + rw.getVersion(), new Integer(rw.getId()));
                l.add(rw.getTemplateUID() + ", " + rw.getVersion());
              }
            }
            // Labels are sorted in String natural order, which is case-sensitive, so "Zeta" sorts
            // before "alpha".
            Collections.sort(l);
            for (int pos=0; pos<l.size(); pos++) { 
              templates.addItem(l.get(pos));
            }
            // Loads the tasks of whichever template the combo box now has selected.
            refreshInitiateWorkflowTableData();
            break;
         }
       }
    });
  }
  
  void refreshTaskTableData()
  {
    // Builds tasks from the user's worklist. The ids come filtered by the leaf and async flags;
    // for each id, the task's workflow bean is fetched and the matching task bean is taken from
    // it, so tasks[j] lines up with the j-th id. An empty worklist gives a zero-length array, not
    // null.
    synchronized(myTasksTableLock) {
      // get resource manager singleton
      ResourceManager rrm = getResourceManager();
      // get workflow manager singleton
      WorkflowManager rwm = getWorkflowManager();
      
      Resource rr = rrm.getResource(userid);  // current resource
  
      // get list of Tasks from resource
      List taskIds = rrm.getResourceWorklist(rr, onlyLeaves, onlyAsync);
  
      // now fetch the workflow linked with the task identified.
      tasks = new TaskBean[taskIds.size()];
  
      
      for (int j = 0; j < taskIds.size(); j++) {
        Task rt = rwm.getTask((Integer)taskIds.get(j));
        
        // fetch the workflow bean for this workflow and 
        // store in local var
        int workflowId = rt.getWorkflow().getId();
        WorkflowBean wfb = null;
        wfb = rwm.getWorkflowBean(workflowId);
        tasks[j] = wfb.getTask((Integer)taskIds.get(j));
      }  
    }
  }
  
  void refreshMyWorkflowsData() {
    // Collects into a local array and publishes it only when it is complete. The entries follow
    // the order of the id list returned by getResourceWorkflows.
    synchronized(myWorkflowsTableLock) {
      // get resource manager singleton
      ResourceManager rrm = getResourceManager();
      // get workflow manager singleton
      WorkflowManager rwm = getWorkflowManager();
  
      Resource rr = rrm.getResource(userid);  // current resource
    
      // now get a list of workflows from resource
      List rwfs = rrm.getResourceWorkflows(rr);
       
      WorkflowBean[] wfb = new WorkflowBean[rwfs.size()];
      
      for (int j = 0; j < rwfs.size(); j++) {
        // fetch the workflow object using bean
        wfb[j] = rwm.getWorkflowBean(((Integer)rwfs.get(j)).intValue());
      }
      workflows = wfb;      
    }
  }  
 
  void refreshGetTasksTableData()
  {
    synchronized(getTasksTableLock) {
      // get resource manager singleton
      ResourceManager rrm = getResourceManager();
      // get workflow manager singleton
      WorkflowManager rwm = getWorkflowManager();
  
      String role = (String)roles.getSelectedItem();
      Role rl = null;
      // A null selection, possible while the combo box is empty, or the unspecified-role label
      // leaves rl null when it is passed to getAssignableTasks.
      if ((role != null) && (!role.equals(unspecRole))) {
        rl = rrm.getRole(role);
      }
      Resource rr = rrm.getResource(userid);  // current resource
      
      // fetch the assignable tasks, restricted to the selected role if any
      List rts = rr.getAssignableTasks(rl);
      
      // this is an indirect way to get the
      // tasks that results from the user's roles
      ArrayList al = new ArrayList();
      // The ids are first resolved to Task objects; then each task's workflow bean supplies its
      // task bean, so roleTasks keeps the order of getAssignableTasks.
      for (int j = 0; j < rts.size(); j++) {
        Task rt = rwm.getTask(((Integer)rts.get(j)).intValue());
        al.add(rt);
      }
       
      roleTasks = new TaskBean[al.size()];

      int c = 0;
      for(Iterator k = al.iterator(); k.hasNext(); ) {
        Task rt = (Task)k.next();
      
        //fetch the workflow that is linked to this task
        int workflowId = rt.getWorkflow().getId();
        roleTasks[c] = rwm.getWorkflowBean(workflowId).getTask(rt.getId());
        c++;
      }
    }
  }
  
  void refreshInitiateWorkflowTableData() {
    synchronized (initiateWorkflowTableLock) {
      // get workflow manager singleton
      WorkflowManager rwm = getWorkflowManager();
  
      String selected = (String)templates.getSelectedItem();
      // With nothing selected, for example when the template list is empty, templateTasks keeps
      // its previous value.
      if (selected == null) {
        return;
      }
       
      int wid = ((Integer)templateMap.get(selected)).intValue();
      Workflow w = rwm.getWorkflow(wid);
      WorkflowBean wb = rwm.getWorkflowBean(w);
      
      // The task iterator is walked twice, first to size the array and then to fill it, so
      // getTasks must yield the same tasks in the same order on both calls.
      int taskCount = 0;
      for(Iterator i = wb.getTasks(); i.hasNext(); ) {
        i.next();
        taskCount++;
      }
      
      // initialize table     
      templateTasks = new TaskBean[taskCount];

      // update the table with the tasks
      int count = 0;
      for(Iterator i = wb.getTasks(); i.hasNext(); ) {
        templateTasks[count] = (TaskBean)i.next();
        count++;
      }
    }
  
  }
  
  /**
   * Makes the table re-read its row count and every row from its model; it has to be called after
   * each change to tasks.
   */
  void refreshTaskTableView() {
    ((AbstractTableModel)tasksTable.getModel()).fireTableDataChanged();
  }

  void refreshMyWorkflowsTableView() {
    ((AbstractTableModel)wfTable.getModel()).fireTableDataChanged();
  }

  void refreshGetTasksTableView() {
    ((AbstractTableModel)roleTasksTable.getModel()).fireTableDataChanged();  
  }

  void refreshInitiateTableView() {
    ((AbstractTableModel)wfTasksTable.getModel()).fireTableDataChanged();
  }
  
  /**
   * Task and workflow tables use the instance widths by default.
   */
  private static void setupTableWidths(JTable table) {
    setupTableWidths(table, false);
  }
  
  private static void setupTableWidths(JTable table, boolean isTemplate) {
    if (isTemplate) {
      setupTableWidthsWF(table);
    } else {
      setupTableWidthsInstance(table);
    }
  }

  
  /**
   * Sets preferred widths by column index for instance tables, for example 8 for column 0 and 100
   * for column 1; columns past index 10 keep the default width.
   */
  private static void setupTableWidthsInstance(JTable table) {
    TableColumn column = null;
    int columnCount = table.getColumnModel().getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      column = table.getColumnModel().getColumn(i);
      switch(i) {
        case 0:
          column.setPreferredWidth(8);
          break;
        case 1:
          column.setPreferredWidth(100);
          break;
        case 2:
          column.setPreferredWidth(30);
          break;   
        case 3:
          column.setPreferredWidth(20);
          break;
        case 4:
          column.setPreferredWidth(20);
          break;          
        case 5:
          column.setPreferredWidth(30);
          break;
        case 6:
          column.setPreferredWidth(30);
          break;
        case 7:
          column.setPreferredWidth(10);
          break;
        case 8:
          column.setPreferredWidth(20);
          break;
        case 9:
          column.setPreferredWidth(10);
          break;
        case 10:
          column.setPreferredWidth(10);
          break;
      }
    }
  }
 
  /**
   * Template tables use the same widths as instance tables for columns 0 to 2 but differ from
   * column 3 on, for example 30 instead of 20 for column 3; columns past index 9 keep the default
   * width.
   */
  private static void setupTableWidthsWF(JTable table) {
    TableColumn column = null;
    int columnCount = table.getColumnModel().getColumnCount();
    for (int i = 0; i < columnCount; i++) {
      column = table.getColumnModel().getColumn(i);
      switch(i) {
        case 0:
          column.setPreferredWidth(8);
          break;
        case 1:
          column.setPreferredWidth(100);
          break;
        case 2:
          column.setPreferredWidth(30);
          break;   
        case 3:
          column.setPreferredWidth(30);
          break;
        case 4:
          column.setPreferredWidth(20);
          break;          
        case 5:
          column.setPreferredWidth(10);
          break;
        case 6:
          column.setPreferredWidth(20);
          break;
        case 7:
          column.setPreferredWidth(10);
          break;
        case 8:
          column.setPreferredWidth(10);
          break;
        case 9:
          column.setPreferredWidth(10);
          break;
      }
    }
  }
  
  /**
   * Resolves the path against the classpath through this class; the result is never null, since a
   * new ImageIcon is always returned.
   */
  private static ImageIcon getIcon(String name) {
      Class cls = TaskManager.class;
      return new ImageIcon(cls.getResource(name));
  }  
}
