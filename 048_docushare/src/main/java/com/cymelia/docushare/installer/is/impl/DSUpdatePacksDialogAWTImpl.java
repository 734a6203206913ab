/*
 * Builds the graphical wizard panel where the user picks which update or language-pack jars to
 * install, and where new jars can be added by path. The shared `InstallConfig` singleton holds a
 * map of jar wrappers keyed by display name. `buildUI` fills a multi-select list from
 * `DSInstallCheckDialog.getDisplayList()` and pre-selects entries from each wrapper's selected
 * flag. Changing the list writes the flags back by position. Clicking the add button opens the
 * chosen jar, first as a language pack and then as a patch, and puts a new valid entry into the
 * map. `resetUI` then rebuilds the whole panel so the list shows it.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.FileInputComponent;
import com.cymelia.docushare.cli.impl.PatchEngineImpl;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The panel is its own mouse listener for the add button and its own choice listener for the jar
 * list; `buildUI` registers both.
 */
public class DSUpdatePacksDialogAWTImpl extends DSDefaultAWTWizardPanelImpl implements MouseListener, ChoiceComponentListener
{
    /*-----------
     * Constants
     -----------*/
    private static final long serialVersionUID = 1L;

    /*-------------------
     * Instance variables
     -------------------*/
    private Button _bAddJarFile = null;
    /**
     * Read-only help text at the top, worded by install type.
     */
    private TextArea _taTopHelp = null;
    /**
     * Read-only status line that `bAddJarFile_mouseClicked` clears and rewrites on each click.
     */
    private TextField _tfStatusLine = null;
    /**
     * Path input for the jar to add; its selected file name is read when the add button is
     * clicked.
     */
    private FileInputComponent _ficLangJarFile = null;
    /**
     * Multi-select list whose option positions match the order of
     * `DSInstallCheckDialog.getDisplayList()`.
     */
    private ChoiceComponent _ccLangJarFiles = null;

    /*---------------------------------
     * Implementation of MouseListener interface
     * We only need to implement mouseClicked. The
     * rest of these are stubs from the interface.
     --------------------------------------------*/
    public void mouseClicked(MouseEvent e)
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseClicked: start"); }
        // The source of the event is not checked, because in the code shown only the add button
        // has this panel as its mouse listener.
        bAddJarFile_mouseClicked(e);
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseClicked: end of line"); }
    }
    public void mousePressed(MouseEvent e)
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mousePressed: start"); }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mousePressed: end of line"); }
    }
    public void mouseEntered(MouseEvent e)
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseEntered: start"); }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseEntered: end of line"); }
    }
    public void mouseReleased(MouseEvent e)
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseReleased: start"); }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseReleased: end of line"); }
    }
    public void mouseExited(MouseEvent e)
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseExited: start"); }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.mouseExited: end of line"); }
    }
    /*-------------------------------------
     * Wizard panel lifecycle
     -------------------------------------*/
    public void initialize(WizardBeanEvent event )
    {
        // The panel is laid out once here; after that, only `resetUI` rebuilds it, when a jar has
        // been added.
        super.initialize(event);
        buildUI();
    }
    /**
     * Button clicks reach this panel through `mouseClicked`, not through this action handler.
     */
    public void actionPerformed(ActionEvent e)
    {
    }
    /*-----------------------------------------------------------------------
     * Implementation of ChoiceComponentListener interface
     -----------------------------------------------------------------------*/
    public void choiceComponentStateChanged(ChoiceComponentEvent e)
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: start"); }
        // Every entry's selected flag is rewritten on each change, not just the one that was
        // toggled, so the map always mirrors the whole list.
        ChoiceComponent cc = (ChoiceComponent)e.getSource();
        InstallConfig config = InstallConfig.getConfig();
        // This relies on list index i meaning the same jar as position i of the display list.
        // `buildUI` sets the options from that same list, so the two match as long as the map has
        // not changed since the last build.
        String[] saDisplayList = DSInstallCheckDialog.getDisplayList();
        for (int iIndex=0; iIndex < saDisplayList.length; iIndex++)
        {
            // The display string is the map key. For example, with the list ["A","B"] and only
            // index 1 ticked, A's wrapper gets false and B's gets true.
            PatchEngineImplWrapper target = (PatchEngineImplWrapper)config.getPatchJars().get(saDisplayList[iIndex]);
            if (cc.isSelectedIndex(iIndex) == true)
            {
                if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: setting " + saDisplayList[iIndex] + " to selected"); }
                target.setSelected(true);
            }
            else
            {
                if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: setting " + saDisplayList[iIndex] + " to not selected"); }
                target.setSelected(false);
            }
        }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: end"); }
    }
    public void entering(WizardBeanEvent event)
    {
        super.entering(event);
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl: entering - start"); }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl: entering - end"); }
    }
    /*---------------------------
     * Implementation methods
     ---------------------------*/
    private void buildUI()
    {
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: start"); }
        
        // In console mode no AWT components are built, and the component fields stay null.
        if (_bConsole == true)
        {
            return;
        }
        // load the install config singleton
        InstallConfig config = InstallConfig.getConfig();
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: start"); }
        Panel p1 = null;
        Panel p2 = null;
        /*
         *  Statically define the UI -- must be done by hand.
         */
        try
        {
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: now build ui"); }
            // row 1
            p1 = new Panel(new ColumnLayout());
            p2 = new Panel(new FlowLayout());
            // The content pane and `p1` stack their rows vertically with a column layout, while
            // `p2` uses a flow layout to hold the add button.
            getContentPane().setLayout(new ColumnLayout());
            getContentPane().add(p1, ColumnConstraints.createHorizontalFill());
            // if we're on Solaris or Linux, reset the font to 14 point
            if ((config.isSolaris() == true) || (config.isLinux() == true))
            {
                Font headingFont = new Font("Arial", Font.PLAIN, 14);
                p1.setFont(headingFont);
                p2.setFont(headingFont);
            }
            // The `Spacing` rows put fixed vertical gaps of 5 or 20 between the visible rows.
            p1.add(Spacing.createVerticalSpacing(5));
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add spacing"); }
            // row 2  - help text
            String sMessage = null;
            // The help text depends on the install type; for any type other than the two checked
            // here, `sMessage` stays null.
            if (config.getInstallType().equals("docushare_lang_pack"))
            {
                sMessage = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.languagePackMessage)");
            }
            else if (config.getInstallType().equals("docushare_patch"))
            {
                sMessage = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.patchMessage)");
            }
            // A 2-row, 75-column area with no scrollbars, made read-only so the user cannot edit
            // the help text.
            _taTopHelp = new TextArea(sMessage, 2, 75, TextArea.SCROLLBARS_NONE);
            _taTopHelp.setEditable(false);
            p1.add(_taTopHelp, ColumnConstraints.createHorizontalFill());
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _taTopHelp"); }
            p1.add(Spacing.createVerticalSpacing(5));
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.initializeUI: add spacing"); }
            // row 3 - list of packs to choose from
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add choice component"); }
            _ccLangJarFiles = new ChoiceComponent();
            // Multiple selection lets several jars be installed together, and the listener keeps
            // the wrappers' flags in step with the list.
            _ccLangJarFiles.setMultipleSelection(true);
            _ccLangJarFiles.setComponentType(2);
            _ccLangJarFiles.addChoiceComponentListener(this);
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: get display list"); }
            String[] saDisplayList = DSInstallCheckDialog.getDisplayList();
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: back from get display list"); }
            if (_bDebug == true) 
            { 
                logMessage("DSUpdatePacksDialogAWTImpl.buildUI: loaded display list");
                if (saDisplayList == null)
                {
                    logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is null");
                }
                else
                {
                    logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list members " + Integer.toString(saDisplayList.length));
                    for (int iIndex = 0; iIndex < saDisplayList.length; iIndex++)
                    {
                        logMessage("DSUpdatePacksDialogAWTImpl.buildUI: " + Integer.toString(iIndex) + ") " + saDisplayList[iIndex]);
                    }
                }
            }
            // Options are set only when the list is non-empty, and the list is added to the panel
            // only in that case. With no jars, the list component is still created but never
            // shown.
            if ((saDisplayList != null) && (saDisplayList.length > 0))
            {
                if (_bDebug == true) 
                { 
                    logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is not null");
                }
                _ccLangJarFiles.setOptions(saDisplayList);
            }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: create component"); }
            _ccLangJarFiles.createComponentUI();
            if ((saDisplayList != null) && (saDisplayList.length > 0))
            {
                if (_bDebug == true) 
                { 
                    logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is not null");
                }
                // Pre-selecting from the wrappers keeps earlier choices after `resetUI` rebuilds
                // the panel. For example, if "B" was ticked before a new jar "C" was added, index
                // 1 is ticked again and "C" keeps whatever flag its new wrapper reports.
                for (int iIndex = 0; iIndex < saDisplayList.length; iIndex++)
                {
                    PatchEngineImplWrapper target = (PatchEngineImplWrapper)config.getPatchJars().get(saDisplayList[iIndex]);
                    if (target.getSelected() == true)
                    {
                        _ccLangJarFiles.setSelectedIndex(iIndex);
                    }
                }
            }
            else
            {
                if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is null"); }
            }
            if ((saDisplayList != null) && (saDisplayList.length > 0))
            {
                if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _ccLangJarFiles"); }
                p1.add(_ccLangJarFiles, ColumnConstraints.createHorizontalFill());
            }
            else
            {
                if (saDisplayList == null)
                {
                    if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: did not add _ccLangJarFiles - display list is null"); }
                }
                else if ((saDisplayList != null) && (saDisplayList.length == 0))
                {
                    if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: did not add _ccLangJarFiles - display list is zero"); }
                }
                else
                {
                    if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: did not add _ccLangJarFiles for some reason"); }
                }
            }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _taLangJarFiles"); }
            p1.add(Spacing.createVerticalSpacing(5));
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add spacing"); }
            // row 4 - add language pack input
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: get file service"); }
            // If the file service cannot be found, the error is logged and the file input is built
            // with a null service.
            FileService fileService = null;
            try
            {   
                fileService = (FileService)getWizard().getServices().getService( "fileService" );
            }
            catch (ServiceException se)
            {
                logEvent(this, "err", se);
            }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: got file service"); }
            // The file input gets the nearest enclosing Frame of the content pane, found by
            // `getParentFrame`, as the owner of its browse dialog.
            _ficLangJarFile = new FileInputComponent("", getParentFrame(getContentPane()), fileService);
            _ficLangJarFile.setDialogTitle(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.languagePackJarFile)"));
            _ficLangJarFile.setConsoleCaption(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.languagePackJarFile)"));
            // The label for the path field depends on the install type, just like the help text
            // and the button label.
            if (config.getInstallType().equals("docushare_lang_pack"))
            {
                _ficLangJarFile.setLabel(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.langPackJarFileLabel)"));
            }
            else if (config.getInstallType().equals("docushare_patch"))
            {
                _ficLangJarFile.setLabel(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.updateJarFileLabel)"));
            }
            _ficLangJarFile.createComponentUI();
            p1.add(_ficLangJarFile, ColumnConstraints.createHorizontalFill());
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _ficLangJarFile"); }
            // row 5 - button for adding lang pack
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: create button"); }
            // The button caption follows the install type so that it says either "language" or
            // "update".
            if (config.getInstallType().equals("docushare_lang_pack"))
            {
                _bAddJarFile = new Button(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, addLanguageLabel)"));
            }
            else if (config.getInstallType().equals("docushare_patch"))
            {
                _bAddJarFile = new Button(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, addUpdateLabel)"));
            }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: created button"); }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add mouse listener"); }
            // Clicks on this button are handled by `mouseClicked`, which forwards them to
            // `bAddJarFile_mouseClicked`.
            _bAddJarFile.addMouseListener(this);
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: added mouse listener"); }
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add button to frame"); }
            p2.add(_bAddJarFile);
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _bAddJarFile"); }
            p1.add(p2, ColumnConstraints.createHorizontalFill());
            p1.add(p2, ColumnConstraints.createCenterAlign());
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add p2"); }
            // The 20-pixel gap separates the add button from the status line below it.
            p1.add(Spacing.createVerticalSpacing(20));
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add spacing"); }
            // row 6 - status line
            _tfStatusLine = new TextField(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.wizardStatusInfo)"), 60);
            _tfStatusLine.setEditable(false);
            p1.add(_tfStatusLine, ColumnConstraints.createHorizontalFill());
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _tfStatusLine"); }
        }
        catch (Exception e)
        {
            // Any exception during building is swallowed and logged only in debug mode, so the
            // panel keeps whatever rows were added before the failure.
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: caught exception " + e.getMessage()); }
        }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.buildUI: end"); }
    }

    /**
     * Handles a click on the add button. An empty path does nothing. Otherwise the jar is opened
     * against the language-pack control manifest, and if that is not valid, against the patch
     * control manifest. A valid jar whose display name is new is wrapped and put into the shared
     * map, and the panel is rebuilt. A duplicate name, an invalid jar or an exception each put a
     * message in the status line instead.
     */
    void bAddJarFile_mouseClicked( MouseEvent e )
    {
        // The status line is cleared first so that a message from the previous click does not
        // linger after a successful add.
        _tfStatusLine.setText("");
        InstallConfig config = InstallConfig.getConfig();
        String sInstallType = null;
        if (config.getInstallType().equals("docushare_lang_pack"))
        {
            // `sInstallType` is a localized word that is passed as an argument into the status
            // messages further down.
            sInstallType = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeLangPacks)");      
        }
        else if (config.getInstallType().equals("docushare_patch"))
        {
            sInstallType = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeUpdates)");      
        }
        PatchEngineImpl target = null;
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: entered"); }
        int iID = e.getID();
        // Only genuine click events go on to read the file name and try to add the jar.
        if( iID == MouseEvent.MOUSE_CLICKED )
        {
            if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: clicked"); }
            String sJarFile = _ficLangJarFile.getSelectedFileName();
            if (sJarFile.equals("") == true)
            {
                if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: sJarFile = >" + sJarFile + "<"); }
            }
            else
            {
                if (_bDebug == true) { logMessage("DSLangDSUpdatePacksDialogAWTImplPacks.bAddJarFile_mouseClicked: sJarFile = >" + sJarFile + "<"); }
                // first check for a language pack
                try
                {
                    // The home and temp directories from the config are passed to the engine along
                    // with the jar path and the manifest to look for.
                    target = new PatchEngineImpl(sJarFile, "manifest/langControl.properties", config.getHomeDir(), config.getTempDir());
                    target.setCurrentDatabase(config.getDatabaseName());
                    // see if this is a patch for language pack or regular patch
                    if ((target != null) && (target.isValid() == false))
                    {
                        // well, if it's not a language pack, try for a regular patch
                        target = new PatchEngineImpl(sJarFile, "manifest/patchControl.properties", config.getHomeDir(), config.getTempDir());
                    }
                    // `target` now holds whichever of the two attempts was last made, and only a
                    // valid one is added.
                    if ((target != null) && (target.isValid() == true))
                    {
                        String sReturn = target.getDisplay();
                        // Duplicate display names are rejected, so an entry already in the map,
                        // and its selection, are never replaced.
                        if (config.getPatchJars().containsKey(sReturn) == true)
                        {
                            // The `$L` arguments put the install-type word and the clashing
                            // display name into the localized message.
                            _tfStatusLine.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, targetJarDefined," + sInstallType + "," + sReturn +")"));         
                        }
                        else
                        {
                            PatchEngineImplWrapper wrapper = new PatchEngineImplWrapper(target);
                            // The new entry goes into the same map that `buildUI` and
                            // `choiceComponentStateChanged` read through the display list.
                            config.getPatchJars().put(sReturn, wrapper);
                            DSInstallCheckDialog.getDisplayText();
                            // get rid of old choice ui
                            resetUI();
                        }
                    }
                    else
                    {
                        _tfStatusLine.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, targetJarInvalid," + sInstallType +")"));         
                    }
                }
                catch (Exception ex)
                {
                    // Any exception from opening or checking the jar is reported with the entered
                    // path and the install-type word.
                    _tfStatusLine.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.invalidInstallType," + sJarFile + "," + sInstallType +")"));     
                }
            }
        }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: exited"); }
    }
    //---------------
    // custom methods
    //---------------
    public Frame getParentFrame(Component c) 
    {
        // Walks up the container hierarchy one parent at a time. It returns the first Frame it
        // finds, or null if the component is null or no ancestor is a Frame. For example, content
        // pane → panel → Frame returns that Frame after two steps.
        if (c == null) 
        {
            return (null);
        }
        Container p = c.getParent();
        if (p == null) 
        {
            return (null);
        }
        if (p instanceof Frame) 
        {
            return ((Frame) p);
        } 
        return (getParentFrame(p));
    }
    /**
     * Throws away every component and rebuilds the panel from the current map, so a newly added
     * jar shows in the list with the earlier selections restored.
     */
    private void resetUI()
    {
        getContentPane().removeAll();
        buildUI();
        // The wizard UI is cast to the AWT implementation to reach its top frame. Validating that
        // frame makes AWT lay out the components `buildUI` has just added.
        Frame topFrame = ((AWTWizardUI)getWizard().getUI()).getFrame();
        topFrame.validate();        
    }
    public void exiting(WizardBeanEvent event)
    {
        super.exiting(event);
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.exiting: start"); }
        if (_bDebug == true) { logMessage("DSUpdatePacksDialogAWTImpl.exiting: end of line"); }
    }
}
