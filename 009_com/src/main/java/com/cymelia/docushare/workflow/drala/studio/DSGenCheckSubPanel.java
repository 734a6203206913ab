package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.jdom.Element;

/*
    Checkbox Class that honors .xml such as

    TaskAttribute will be type Boolean

      <component>
        <type>DSGenCheckSubPanel</type>
        <labelTextKey>cgd.script.button.convert_other</labelTextKey>
        <taskAttribute>KnownType</taskAttribute>
      </component>
*/
public class DSGenCheckSubPanel  extends DSGenSubPanelCommon implements DSGenSubPanelIF {

    /**
     * Log prefix.
     */
    private static final String HEADER = "DSGenCheckSubPanel ";

    private JCheckBox mJCheck;
    private String mTaskAttribute = null; // Task Attribute




    /*
    Constructor
    */
    public DSGenCheckSubPanel (Element componentElement, DSGenPanel parent) {

        super (componentElement, parent);

        String labelTextKey = null ;

        if ( componentElement.getChild ("labelTextKey") != null ) {
            labelTextKey = componentElement.getChild ("labelTextKey").getTextTrim();
        } else {
            DSGenPanelFactory.PRINTLN ( HEADER + "ERROR missing <component><labelTextKey> node" );
            // continue .. it will be missing
        }

        // A missing taskAttribute leaves the name null; the retrieve and save calls below still
        // run with it.
        if ( componentElement.getChild ("taskAttribute") != null ) {
            mTaskAttribute = componentElement.getChild ("taskAttribute").getTextTrim();
        } else {
            DSGenPanelFactory.PRINTLN ( HEADER + "ERROR missing <component><taskAttribute> node" );
            // continue .. it will be missing
        }

        JLabel aLabel = new JLabel( Studio.messageHandler.getMessage ( labelTextKey )  );

        add ( aLabel );

        mJCheck = new JCheckBox();
        // The attribute must hold a Boolean, or this cast throws; null or FALSE leaves the box
        // unchecked.
        Boolean checked = ( Boolean ) mParent.getTask ().retrieveAttribute (  mTaskAttribute );
        if ( checked != null ) {
            if( checked.booleanValue () ) {
                mJCheck.setSelected ( true );
            }
        }

        add ( mJCheck );

    }


    /**
     * For now we always return TRUE so the save is always done
     *
     * @return boolean TRUE means must execute saveAll() method as well
     *         please see method 'validateAll' below
     */
    public boolean isDirty() {

        // Always true, so saveAll runs on every save and writes the checkbox value even if it is
        // unchanged.
        return true;

    }


    /*
        This is a method in the DSGenSubPanelIF interface
        such that it will be called by this panels Parent DSPanel object.

    */
    public void saveAll() {

        Task t = this.mParent.getTask ();
        // The box state is always stored as a Boolean object, never as a String.
        Boolean value = new Boolean( this.mJCheck.isSelected () ); // convert to obj

        // Updates the attribute under whichever flag it already exists with, checking FALSE first;
        // otherwise adds a new Boolean attribute with FALSE.
        if ( t.attributeExists ( this.mTaskAttribute , Boolean.FALSE )) {
            t.setAttribute ( this.mTaskAttribute , value, Boolean.FALSE ) ;
        } else if ( t.attributeExists ( this.mTaskAttribute , Boolean.TRUE )) {
            t.setAttribute (  this.mTaskAttribute ,  value, Boolean.TRUE );
        } else {
            t.addAttribute (  this.mTaskAttribute , value, "java.lang.Boolean", Boolean.FALSE );
        }
    }

    /*
    This is a method in the DSGenSubPanelIF interface
    such that it will be called by this panels Parent DSPanel object.

    Always reports valid. A TRUE means validation successful and save is ok,
    FALSE means do not allow save .. we stay in panel so they can fix
    */
    public boolean validateAll(){
        return true;
    }

}
