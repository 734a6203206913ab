/*
 * Draws the AWT view of the admin-check panel: a single localized caption saying the installer
 * needs an admin account. initialize builds the layout once through buildUI, which creates the
 * caption pane and label and then has refreshDestinationCaption fill in the resolved text.
 */
package com.cymelia.docushare.installer.is.impl;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.Spacing;

import java.awt.Panel;

public class AdminCheckPanelAWTImpl extends DSDefaultAWTWizardPanelImpl
 {
   private static final long serialVersionUID = 1L;
   private Panel captionPane = null;
   private FlowLabel caption = null;

   public void initialize( WizardBeanEvent evt )
   {
      super.initialize( evt );
      
      buildUI();
      }


   public void entering( WizardBeanEvent evt )
   {
      super.entering( evt );
 
      if (_bDebug) logMessage("AdminCheckPanelAWTImpl: entering - start");
      if (_bDebug) logMessage("AdminCheckPanelAWTImpl: entering - end");
      }


   public void exiting( WizardBeanEvent evt )
   { 
      super.exiting( evt );
      }


   /**
    * Clears captionPane before re-adding the label and spacing, so a second call replaces the
    * contents instead of stacking copies; captionPane and caption must already exist.
    */
   private void refreshDestinationCaption()
   {
      captionPane.removeAll();
      caption.setText(getWizard().getServices().resolveString( "$L(com.cymelia.docushare.installer.is.impl.DSInstallLabels, AdminCheckPanelAWTImpl.mustExecFromAdminAccount)" ));
      captionPane.add(caption, ColumnConstraints.createHorizontalFill());
      captionPane.add(Spacing.createVerticalSpacing(4));

      caption.validate();
      caption.repaint();
      }

            
   private void buildUI()
   {
      if (_bDebug) logMessage("AdminCheckPanelAWTImpl.buildUI: start");
      // The spacer is added first, ahead of the caption pane, giving a gap at the top of the
      // content pane.
      getContentPane().add(Spacing.createVerticalSpacing(6));
      getContentPane().setLayout(new ColumnLayout());

      //background pane for the compound label
      captionPane = new Panel();
      getContentPane().add( captionPane, ColumnConstraints.createHorizontalFill());
      captionPane.setLayout( new ColumnLayout());
         
      // Tell the user the installer needs an admin account
      caption = new FlowLabel();
      // Relies on both captionPane and caption being assigned above; calling it before them would
      // dereference null fields.
      refreshDestinationCaption();

      getPanel().setNavigationOptions(4);

      if (_bDebug) logMessage("AdminCheckPanel.buildUI: adding tdcAdminMessage");

      if (_bDebug) logMessage("AdminCheckPanel.buildUI: end");
      }
   }
