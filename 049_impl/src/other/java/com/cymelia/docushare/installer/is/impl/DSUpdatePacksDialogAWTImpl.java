/*
 * Builds and runs the wizard panel where the user picks packs to apply. buildUI reads the names
 * from DSInstallCheckDialog.getDisplayList and looks each one up in the InstallConfig patch-jar
 * map, which is keyed by display name. It shows them in a ChoiceComponent as radio buttons if any
 * pack's engine asks for radio, or as checkboxes otherwise, and restores earlier selections.
 * choiceComponentStateChanged copies the checked state back into each wrapper by index, so option
 * order must match display-list order. A click path checks a chosen jar, adds it to the map and
 * rebuilds the panel through resetUI; in console mode no components are built.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.Spacing;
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

/* ---------------------
   class DSUpdatePacksDialogAWTImpl
   ---------------------  */
public class DSUpdatePacksDialogAWTImpl extends DSDefaultAWTWizardPanelImpl implements MouseListener , ChoiceComponentListener {

   /**************
   // dataMembers
   **************/
   private static final long serialVersionUID = 1L;

   private Button _bAddJarFile = null;
   private TextArea _taTopHelp = null;
   private TextField _tfStatusLine = null;
   private FileInputComponent _ficLangJarFile = null;
   /**
    * Recreated on every buildUI call, so its options, listener and selection are rebuilt each time
    * resetUI runs.
    */
   private ChoiceComponent _ccLangJarFiles = null;

   /***********************
   // MouseListener
   ***********************/
   public void mouseClicked(MouseEvent evt){ 
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseClicked: start");
      // Every click on any component this listens to goes to the add-jar handler; the source is
      // not checked here.
      bAddJarFile_mouseClicked(evt);
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseClicked: end of line");
   }

   /***********************
   // MouseListener
   ***********************/
   public void mousePressed(MouseEvent evt){ 
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mousePressed: start");
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mousePressed: end of line");
   }

   /***********************
   // MouseListener
   ***********************/
   public void mouseEntered(MouseEvent evt){ 
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseEntered: start");
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseEntered: end of line");
   }

   /***********************
   // MouseListener
   ***********************/
   public void mouseReleased(MouseEvent evt){ 
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseReleased: start");
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseReleased: end of line");
   }

   /***********************
   // MouseListener
   ***********************/
   public void mouseExited(MouseEvent evt){ 
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseExited: start");
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.mouseExited: end of line");
   }

   /**
    * The panel is built once here; later rebuilds happen only through resetUI after a jar is
    * added.
    */
   public void initialize(WizardBeanEvent evt) { 
      super.initialize(evt); 
      buildUI();
   }
   
   public void actionPerformed ( ActionEvent evt ) {
                           
   }

   /***********************
   // ChoiceComponentListener
   ***********************/
   public void choiceComponentStateChanged(ChoiceComponentEvent evt){
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: start");
      ChoiceComponent ccTheParam = (ChoiceComponent) evt.getSource();  
      InstallConfig config = InstallConfig.getConfig();
      PatchEngineImplWrapper peiwTemp = null;

      // Index i of the display list matches option i of the choice component, because buildUI set
      // the options from the same list. For example, with ["A","B"] and only index 1 checked, A's
      // wrapper becomes unselected and B's selected.
      String sDisplayList[] = DSInstallCheckDialog.getDisplayList();
      for(int i = 0; i < sDisplayList.length; i++){
         peiwTemp = (PatchEngineImplWrapper)config.getPatchJars().get(sDisplayList[i]);
         // Each wrapper's flag is set explicitly, so an unchecked entry is cleared rather than
         // left as it was.
         if(ccTheParam.isSelectedIndex(i)){
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: setting " + sDisplayList[i] + " to selected");
            peiwTemp.setSelected(true);
         }else{
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: setting " + sDisplayList[i] + " to not selected");
            peiwTemp.setSelected(false);
         }
      }
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.choiceComponentStateChanged: end");
      
   }

   /***************
   // entering
   ***************/  
   public void entering(WizardBeanEvent evt) { 
      super.entering(evt); 
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl: entering - start");
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl: entering - end");
   } 

   /***************
   // buildUI
   ***************/
   private void buildUI(){
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: start");

      //
      // if we are using console mode, get out of here.
      //
      // 
      if (_bConsole) return;

      InstallConfig config = InstallConfig.getConfig();
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: start");
      try{
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: now build ui");
         Panel pInside = new Panel(new ColumnLayout());
         Panel pPanel = new Panel(new FlowLayout());
      
         // The content pane holds one column, with pInside filling its width; all rows below are
         // added to pInside.
         getContentPane().setLayout(new ColumnLayout());
         getContentPane().add(pInside,ColumnConstraints.createHorizontalFill());
         
         // On Solaris or Linux, a plain 14-point Arial font is set on both panels.
         if(config.isSolaris() || config.isLinux()){
            Font f = new Font("Arial", Font.PLAIN, 14);
            pInside.setFont(f);
            pPanel.setFont(f);
         }
      
         pInside.add(Spacing.createVerticalSpacing(5));
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add spacing");
   
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _taTopHelp");
   
         //
         // add spacing
         //
         pInside.add(Spacing.createVerticalSpacing(5));
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.initializeUI: add spacing");
   
         //
         // Add the choiceComponent
         //
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add choice component");
         String sDisplayList[] = DSInstallCheckDialog.getDisplayList();
         Boolean bUseRadio = Boolean.valueOf(false);
         PatchEngineImpl tempPei = null;
         // If even one pack's engine reports useRadio, the whole list switches to single
         // selection. For example, with three packs and only the second returning true, the list
         // is shown as radio buttons.
         for(int i = 0; i < sDisplayList.length; i++){
            tempPei = ((PatchEngineImplWrapper)config.getPatchJars().get(sDisplayList[i])).getPatchEngineImpl();
            // Unlike most messages here, this one is logged even when debugging is off.
            logMessage("DSUpdatePacksDialogAWTImpl.buildUI: [" + tempPei.getLicenseChecking() + "] useRadio " + tempPei.useRadio());
            if(tempPei.useRadio()){
               bUseRadio = Boolean.valueOf(true);
            }
         }

         _ccLangJarFiles = new ChoiceComponent();

         if(bUseRadio.booleanValue()){
            // In radio mode, the first entry is preselected both in the component and in its
            // wrapper, so one pack starts out chosen.
            _ccLangJarFiles.setMultipleSelection(false);
            _ccLangJarFiles.setComponentType(3);
            _ccLangJarFiles.setSelectedIndex(0);
            ((PatchEngineImplWrapper)config.getPatchJars().get(sDisplayList[0])).setSelected(true);
         }else{
            _ccLangJarFiles.setMultipleSelection(true);
            _ccLangJarFiles.setComponentType(2);
         }


         _ccLangJarFiles.addChoiceComponentListener(this);

         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: get display list");

         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: back from get display list");
   
         if (_bDebug){
            logMessage("DSUpdatePacksDialogAWTImpl.buildUI: loaded display list");
            if(sDisplayList == null){
               logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is null");
            }else{
               logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list members " + Integer.toString(sDisplayList.length));
               for(int i = 0; i < sDisplayList.length; i++){
                  logMessage("DSUpdatePacksDialogAWTImpl.buildUI: " + Integer.toString(i) + ") " + sDisplayList[i]);
               }
            }
         }


         // Options are set only for a non-empty list, and createComponentUI runs after this so the
         // component is built from them.
         if(sDisplayList != null && sDisplayList.length > 0){
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is not null");
            _ccLangJarFiles.setOptions(sDisplayList);
         }
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: create component");
         _ccLangJarFiles.createComponentUI();

         
         // After the component UI exists, each entry whose wrapper is flagged selected is selected
         // again. This keeps choices across a rebuild by resetUI.
         if(sDisplayList != null && sDisplayList.length > 0){
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is not null");
            for(int i = 0; i < sDisplayList.length; i++){
               if(((PatchEngineImplWrapper)config.getPatchJars().get(sDisplayList[i])).getSelected() == true){
                  _ccLangJarFiles.setSelectedIndex(i);
               }
            }
         }else{
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: display list is null");
         }


         // The choice component joins the panel only when there is at least one entry; otherwise
         // only spacing is added.
         if(sDisplayList != null && sDisplayList.length > 0){
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _ccLangJarFiles");
            pInside.add(_ccLangJarFiles, ColumnConstraints.createHorizontalFill());
         }else{
            if(sDisplayList == null){
               if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: did not add _ccLangJarFiles - display list is null");
            }else{
               if(sDisplayList != null && sDisplayList.length == 0){
                  if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: did not add _ccLangJarFiles - display list is zero");
               }else{
                  if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: did not add _ccLangJarFiles for some reason");
               }
            }
         }

         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _taLangJarFiles");
   
         //
         // add spacing
         //
         pInside.add(Spacing.createVerticalSpacing(5));
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add spacing");
   
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: add _tfStatusLine");
   
      } catch(Exception e) {
         // Exceptions raised while building are caught and reported only through the debug log.
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: caught exception " + e.getMessage());
      }

      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.buildUI: end");
   }


   /**************
   // bAddJarFile_mouseClicked
   **************/

   void bAddJarFile_mouseClicked(MouseEvent e) {
      // The status line is cleared first, so a message from an earlier click does not stay on
      // screen.
      _tfStatusLine.setText("");     // clear the status line
      InstallConfig config = InstallConfig.getConfig();
      String sTypeDisplayValue = null;
      // The type label used in status messages depends on the install type; for any other type it
      // stays null.
      if(config.getInstallType().equals("docushare_lang_pack")){
         sTypeDisplayValue = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeLangPacks)");
      }else if(config.getInstallType().equals("docushare_patch")){
         sTypeDisplayValue = getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, installTypeUpdates)");
      }

      PatchEngineImpl peiTemp = null;
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: entered");

      // Only MOUSE_CLICKED events are handled; other event IDs skip straight to the exit log.
      if (e.getID() == MouseEvent.MOUSE_CLICKED) {
         if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: clicked");
         String sJarFile = _ficLangJarFile.getSelectedFileName(); 
         // An empty file name does nothing beyond a debug log entry.
         if(sJarFile.equals("")) {
            if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: sJarFile = >" + sJarFile + "<");
         }else{

            if (_bDebug) logMessage("DSLangDSUpdatePacksDialogAWTImplPacks.bAddJarFile_mouseClicked: sJarFile = >" + sJarFile + "<");   
            try{
               // The jar is first read as a language pack through its lang control manifest. If
               // that engine reports invalid, it is read again with the patch control manifest.
               peiTemp = new PatchEngineImpl(sJarFile, "manifest/langControl.properties", config.getHomeDir(), config.getTempDir());
               peiTemp.setCurrentDatabase(config.getDatabaseName());
               if(peiTemp != null && !peiTemp.isValid()){
                  peiTemp = new PatchEngineImpl(sJarFile, "manifest/patchControl.properties", config.getHomeDir(), config.getTempDir());
               }
               // The jar is rejected when neither manifest gives a valid engine, and the status
               // line names the type label.
               if(peiTemp == null || !peiTemp.isValid()){
                  _tfStatusLine.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, targetJarInvalid," + sTypeDisplayValue + ")"));
               }else{
                  String sTargetJarDisplayValue = peiTemp.getDisplay();
                  // Packs are keyed by display name, so a second jar with the same display name is
                  // refused with a message instead of replacing the first.
                  if(config.getPatchJars().containsKey(sTargetJarDisplayValue)){ 
                     _tfStatusLine.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, targetJarDefined," + sTypeDisplayValue + "," + sTargetJarDisplayValue + ")"));
                  }else{
                     // The new engine is wrapped and stored under its display name, getDisplayText
                     // is called, and resetUI rebuilds the panel from the display list and the
                     // map.
                     PatchEngineImplWrapper peiw = new PatchEngineImplWrapper(peiTemp);
                     config.getPatchJars().put(sTargetJarDisplayValue,peiw);
                     DSInstallCheckDialog.getDisplayText();
                     resetUI();
                  }
               }
            }catch(Exception jdbc){
               // Any exception while building or checking the engine ends here, with a message
               // that names the file and the type label.
               _tfStatusLine.setText(getWizard().getServices().resolveString("$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, DSUpdatePacksDialogAWTImpl.invalidInstallType," + sJarFile + "," + sTypeDisplayValue + ")"));
            }
         }
      }
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.bAddJarFile_mouseClicked: exited");
      return;
   }

	
   /**
    * Walks up the parent chain recursively and returns the first Frame found. It starts from
    * comp's parent, so comp itself is never returned, and it returns null when comp is null or no
    * ancestor is a Frame.
    */
   public Frame getParentFrame(Component comp) {
      if(comp == null) return null;
      Container parent = comp.getParent();
      if(parent == null) return null;
      if(parent instanceof Frame)
         return (Frame)parent;
      else
         return getParentFrame(parent);
   }


   /**
    * Removes every child, builds the panel again, and then validates the wizard frame so the new
    * components are laid out. In console mode buildUI returns early, so the content pane stays
    * empty.
    */
   private void resetUI(){
      getContentPane().removeAll();
      buildUI();
      ((AWTWizardUI)(AWTWizardUI)getWizard().getUI()).getFrame().validate();
   }

   /***************
   // exiting
   ***************/  
   public void exiting(WizardBeanEvent evt) {
      super.exiting(evt);
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.exiting: start");
      if (_bDebug) logMessage("DSUpdatePacksDialogAWTImpl.exiting: end of line");
      
   }

}
