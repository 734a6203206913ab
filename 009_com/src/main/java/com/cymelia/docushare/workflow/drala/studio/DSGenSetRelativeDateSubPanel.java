/*
 * Swing sub-panel that lets a workflow task editor choose a document handle, one of that
 * document's writable date properties, and a relative date made of a quantity, a unit,
 * before/after, a reference point and an optional month/day start. The constructor reads XML
 * settings with defaults, loads earlier values from the task, builds the widgets through
 * initComponents, then fills the combo boxes and selects the stored values. Combos show localized
 * message text while the task stores internal keys; four LinkedHashMaps map key to text and
 * getAttributeFromHashMap maps text back. saveAll writes non-empty choices back to the task, and
 * validateAll only checks that the quantity parses as an integer.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Task;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * Subpanel for getting relative date input
 */
public class DSGenSetRelativeDateSubPanel
    extends DSGenSubPanelCommon
    implements DSGenSubPanelIF
{

/** A string to pass to println as a header when debugging is enabled. */
private static final String HEADER = "DSGenSetRelativeDateSubPanel ";

/**
 * All widget fields stay null until initComponents runs, so the constructor must build the panel
 * before it fills or listens to any of them.
 */
private JComboBox   cmbProperty = null;
private JComboBox   cmbPeriodUnits = null;
private JComboBox   cmbBeforeAfter = null;
private JComboBox   cmbRelativeDate = null;
private JComboBox   cmbMonthStart = null;
private JComboBox   cmbDayStart = null;

private JTextField  textFieldPeriodQty = null;
private JLabel      labelYearStartDate = null;
private JLabel      labelPickMonth = null;
private JLabel      labelPickDay = null;

/**
 * Holds the document handle typed or picked by the user; pressing Enter or the select button
 * refreshes cmbProperty from this text.
 */
private JTextField mTextField;
private String labelTextKey = null;
private String buttonTextKey = null;
private String attribute = null;
private String selectionItems = null;
private boolean allowMultiple = false;

/**
 * Each map is keyed by the value stored in the task and holds the localized text shown in the
 * combo; insertion order sets the order of combo items.
 */
private LinkedHashMap<String,String> hmPeriodUnits;
private LinkedHashMap<String,String> hmBeforeAfter;
private LinkedHashMap<String,String> hmRelativeDate;
private LinkedHashMap<String,String> hmMonthStart;

/**
 * Session used by populatePropertyList to load the object named in mTextField.
 */
DSSession dsSession = null;

/**
 * Values read from the task in the constructor, used only to preselect widgets; saveAll reads the
 * widgets, not these fields.
 */
private String dsObjectHandle = null;
private String property = null;
private Integer periodQuantity = null;
private String periodUnits = null;
private String beforeAfter = null;
private String relativeDate = null;
private String monthStart = null;
private String dayStart = null;

/**
 * Task whose attributes are read in the constructor and written by setValue and setValueInteger.
 */
private Task t;


/**
 * @param componentElement
 * @param parent
 */
public DSGenSetRelativeDateSubPanel(Element componentElement, DSGenPanel parent) {
    // Message texts are fetched first because the maps below and the relative-date listener both
    // compare against them.
    super(componentElement, parent);

    // Load Message strings for panel
    final String sMsgDay  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_day");
    final String sMsgWeek  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_week");
    final String sMsgMonth  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_month");
    final String sMsgQuarter  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_quarter");
    final String sMsgYear  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_year"); 
    final String sMsgBefore = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_before");
    final String sMsgAfter = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_after");
    
    final String sMsgNow  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_now");
    final String sMsgMonthStart  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_monthStart");
    final String sMsgMonthEnd  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_monthEnd");
    final String sMsgQuarterStart  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_quarterStart");
    final String sMsgQuarterEnd  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_quarterEnd");
    final String sMsgYearStart  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_yearStart");
    final String sMsgYearEnd  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_yearEnd");
    
    final String sMsgJanuary  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_january");
    final String sMsgFebruary  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_february");
    final String sMsgMarch  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_march");
    final String sMsgApril  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_april");
    final String sMsgMay  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_may");
    final String sMsgJune  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_june");
    final String sMsgJuly  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_july");
    final String sMsgAugust  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_august");
    final String sMsgSeptember  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_september");
    final String sMsgOctober  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_october");
    final String sMsgNovember  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_november");
    final String sMsgDecember  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_december");
    
    // Stored keys such as "week" are what the task keeps; the combo shows the paired text, and
    // saveAll maps the text back to the key.
    hmPeriodUnits = new LinkedHashMap<String,String>();
    hmPeriodUnits.put("day", sMsgDay);
    hmPeriodUnits.put("week", sMsgWeek);
    hmPeriodUnits.put("month", sMsgMonth);
    hmPeriodUnits.put("quarter", sMsgQuarter);
    hmPeriodUnits.put("year", sMsgYear);
    
    hmBeforeAfter = new LinkedHashMap<String,String>();
    hmBeforeAfter.put("before", sMsgBefore);
    hmBeforeAfter.put("after", sMsgAfter); 
    
    hmRelativeDate = new LinkedHashMap<String,String>();
    hmRelativeDate.put("now", sMsgNow);
    hmRelativeDate.put("monthStart", sMsgMonthStart);
    hmRelativeDate.put("monthEnd", sMsgMonthEnd); 
    hmRelativeDate.put("quarterStart", sMsgQuarterStart);
    hmRelativeDate.put("quarterEnd", sMsgQuarterEnd);
    hmRelativeDate.put("yearStart", sMsgYearStart); 
    hmRelativeDate.put("yearEnd", sMsgYearEnd); 
    
    hmMonthStart = new LinkedHashMap<String,String>();
    // Month keys are the strings "1" to "12" so they can be passed to Integer.parseInt when sizing
    // the day list.
    hmMonthStart.put("1", sMsgJanuary);
    hmMonthStart.put("2", sMsgFebruary);
    hmMonthStart.put("3", sMsgMarch);
    hmMonthStart.put("4", sMsgApril);
    hmMonthStart.put("5", sMsgMay);
    hmMonthStart.put("6", sMsgJune);
    hmMonthStart.put("7", sMsgJuly);
    hmMonthStart.put("8", sMsgAugust);
    hmMonthStart.put("9", sMsgSeptember);
    hmMonthStart.put("10", sMsgOctober);
    hmMonthStart.put("11", sMsgNovember); 
    hmMonthStart.put("12", sMsgDecember); 
    
    DSGenPanelFactory.PRINTLN(HEADER+" constructor() params=(Element,DSGenPanel)");

    // Initialize variables from the generic panel XML file
    try {
        // If the child element is absent, getChild returns null and getTextTrim throws, so the
        // catch supplies the default key.
        labelTextKey = componentElement.getChild("labelTextKey").getTextTrim();
    }
    catch (Exception e) {
        DSGenPanelFactory.PRINTLN(HEADER+"labelTextKey not found");
        /* Set default values */
        labelTextKey = "docushare.content_rule.document";
    }

    try {
        buttonTextKey = componentElement.getChild("buttonTextKey").getTextTrim();
    }
    catch (Exception e) {
        DSGenPanelFactory.PRINTLN(HEADER+"buttonTextKey not found");
        /* Set default values */
        buttonTextKey = "docushare.routingtask.select_document";
    }

    try {
        selectionItems = componentElement.getChild("selectionItems").getTextTrim();
    }
    catch (Exception e) {
        DSGenPanelFactory.PRINTLN(HEADER+"selectionItems not found");
        /* Set default values */
        selectionItems = "Document";
    }

    try {
        // Any text other than "true" in any letter case, including an empty element, gives false.
        allowMultiple = (componentElement.getChild("allowMultiple").getTextTrim().equalsIgnoreCase("true")) ?
            true : false;
    }
    catch (Exception e) {
        DSGenPanelFactory.PRINTLN(HEADER+"allowMultiple not found");
        /* Set default value */
        allowMultiple = false;
    }


    // The session must be set before any populatePropertyList call, since that method loads
    // objects through it.
    dsSession = StudioUtility.getDSSession();

    t = mParent.getTask();

    try {
        // All reads share one try, so a failing read or cast stops the rest and leaves those
        // fields null, which later shows as empty selections.
        dsObjectHandle = (String) t.retrieveAttribute("DSObjectHandle");
        property = (String) t.retrieveAttribute("Property");
        periodQuantity = (Integer) t.retrieveAttribute("PeriodQuantity");
        periodUnits = (String) t.retrieveAttribute("PeriodUnits");
        beforeAfter = (String) t.retrieveAttribute("BeforeAfter");
        relativeDate = (String) t.retrieveAttribute("RelativeDate");
        monthStart = (String) t.retrieveAttribute("MonthStart");
        dayStart = (String) t.retrieveAttribute("DayStart");
        
        DSGenPanelFactory.PRINTLN("retrieved Attributes: PeriodUnits = "+ periodUnits);
        DSGenPanelFactory.PRINTLN("retrieved Attributes: BeforeAfter = "+ beforeAfter);
        DSGenPanelFactory.PRINTLN("retrieved Attributes: RelativeDate = "+ relativeDate);
        DSGenPanelFactory.PRINTLN("retrieved Attributes: MonthStart = "+ monthStart);
        DSGenPanelFactory.PRINTLN("retrieved Attributes: DayStart = "+ dayStart);       
        
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("retrieveAttribute(PeriodUnits), retrieveAttribute(BeforeAfter), retrieveAttribute(RelativeDate), retrieveAttribute(MonthStart), , retrieveAttribute(DayStart): " + e);
    } 

    /* generate panel (call initComponents() method here)*/
    initComponents();

    /* SETUP event listeners */
    /* Key Handler for mTextFields (Enter key) */
    // On entry of a key in the Document field element, show property list
    mTextField.addActionListener(new ActionListener() {
        // Rebuilds the property list only for a non-empty handle; the select button also reaches
        // this through postActionEvent.
        public void actionPerformed(ActionEvent evt) {
             if ( (mTextField.getText() != null) &&
                     (mTextField.getText().length() > 0) ) {
                 populatePropertyList();
             } 
        }
    }
        );

    /* Round out panel with values */
        
    // Initialize Document Field
    try {
        // Setting the text does not fire the action listener, so the property list is filled
        // explicitly in the next block.
        if (dsObjectHandle != null)
            mTextField.setText(dsObjectHandle);
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("dsObjectHandle Textfield: " + e);
    }

    // Initialize Update Property
    try {
        if ( (mTextField.getText() != null) &&
                (mTextField.getText().length() > 0) ) {
            populatePropertyList();
        } 

        // cmbProperty is editable, so a stored name is shown even if the loaded object no longer
        // offers it.
        if (property != null) {
            cmbProperty.setSelectedItem(property);
        } else {
            // Index -1 leaves the combo blank, because the first addItem into an empty combo
            // selects that item on its own.
            cmbProperty.setSelectedIndex(-1);
        }
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("property Combobox: " + e);
    }
    
    // Populate the TextField for PeriodQuantity
    try {
        if (periodQuantity != null)
            textFieldPeriodQty.setText(periodQuantity.toString());
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("periodQuantity Textfield: " + e);
    }

    // Populate the ComboBox for PeriodUnits
    try {
        // Add attributes from the HashMap to the ComboBox
        for (Iterator<String> iterator = hmPeriodUnits.keySet().iterator();  iterator.hasNext();) {
            String sKey = iterator.next();
            String sValue = hmPeriodUnits.get(sKey);
            cmbPeriodUnits.addItem(sValue);
        }   

        if (periodUnits != null) {
            // The combo holds only display text, so the stored key is translated through the map
            // before selecting it.
            cmbPeriodUnits.setSelectedItem(hmPeriodUnits.get(periodUnits));
        } else {
            cmbPeriodUnits.setSelectedIndex(-1);
        }
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("BeforeAfter Combobox: " + e);
    }
    
    // Populate the ComboBox for BeforeAfter
    try {
        // Add attributes from the HashMap to the ComboBox
        for (Iterator<String> iterator = hmBeforeAfter.keySet().iterator();  iterator.hasNext();) {
            String sKey = iterator.next();
            String sValue = hmBeforeAfter.get(sKey);
            cmbBeforeAfter.addItem(sValue);
        }   

        if (beforeAfter != null) {
            cmbBeforeAfter.setSelectedItem(hmBeforeAfter.get(beforeAfter));
        } else {
            cmbBeforeAfter.setSelectedIndex(-1);
        }
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("BeforeAfter Combobox: " + e);
    }
    
    // Populate the ComboBox for RelativeDate
    try {
        // Add attributes from the HashMap to the ComboBox
        for (Iterator<String> iterator = hmRelativeDate.keySet().iterator();  iterator.hasNext();) {
            String sKey = iterator.next();
            String sValue = hmRelativeDate.get(sKey);
            cmbRelativeDate.addItem(sValue);
        }   

        if (relativeDate != null) {
            cmbRelativeDate.setSelectedItem(hmRelativeDate.get(relativeDate));
        } else {
            cmbRelativeDate.setSelectedIndex(-1);
        }
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("RelativeDate Combobox: " + e);
    }

    // Show or Hide MonthDay Combo Boxes, if already set
    if (relativeDate != null) {
        // Here the stored key is compared, while the listener below compares display text, since
        // item events carry the combo item itself.
        if (relativeDate.equalsIgnoreCase("quarterStart") || relativeDate.equalsIgnoreCase("quarterEnd") ||
            relativeDate.equalsIgnoreCase("yearStart") || relativeDate.equalsIgnoreCase("yearEnd")) {
            // Quarter and year reference points need a start month and day, so the whole month/day
            // group is shown only for those four keys.
            labelYearStartDate.setVisible(true);
            labelPickMonth.setVisible(true);
            cmbMonthStart.setVisible(true);
            labelPickDay.setVisible(true);
            cmbDayStart.setVisible(true); 
        } else {
            labelYearStartDate.setVisible(false);
            labelPickMonth.setVisible(false);
            cmbMonthStart.setVisible(false);
            labelPickDay.setVisible(false);
            cmbDayStart.setVisible(false);
        }
    } else {
        // No stored reference point means nothing is selected, so the month/day group starts
        // hidden.
        labelYearStartDate.setVisible(false);
        labelPickMonth.setVisible(false);
        cmbMonthStart.setVisible(false);
        labelPickDay.setVisible(false);
        cmbDayStart.setVisible(false);
    }

    // Define an ItemListener for RelativeDate ComboBox
    // Enable or Disable the MonthDateStart ComboBoxes based on selected RelativeDate
    cmbRelativeDate.addItemListener(new ItemListener() {
         // A change fires a deselect event for the old item and then a select event for the new
         // one, so visibility ends up following the newly chosen item.
         public void itemStateChanged(ItemEvent e) {
             
             //Take the New Relative Date Value
             String sItemRelativeDate = e.getItem().toString().trim();
             
             // If ComboBox Value matches specific values, Show the ComboBoxes
             if (sItemRelativeDate.equalsIgnoreCase(sMsgQuarterStart) ||
                     sItemRelativeDate.equalsIgnoreCase(sMsgQuarterEnd) ||
                     sItemRelativeDate.equalsIgnoreCase(sMsgYearStart) ||
                     sItemRelativeDate.equalsIgnoreCase(sMsgYearEnd)) {
                 
                 labelYearStartDate.setVisible(true);
                 labelPickMonth.setVisible(true);
                 cmbMonthStart.setVisible(true);
                 labelPickDay.setVisible(true);
                 cmbDayStart.setVisible(true);    
                 
             // Otherwise, Hide the ComboBoxes
            } else {
                labelYearStartDate.setVisible(false);
                labelPickMonth.setVisible(false);
                cmbMonthStart.setVisible(false);
                labelPickDay.setVisible(false);
                cmbDayStart.setVisible(false);   
            }
         }
    });
        
        
    // Update Values for MonthStart and DayStart
    try {
        // The month combo is filled before its listener is added below, so the automatic selection
        // made by the first addItem does not rebuild the day list.
        for (Iterator<String> iterator = hmMonthStart.keySet().iterator();  iterator.hasNext();) {
            String sKey = iterator.next();
            String sValue = hmMonthStart.get(sKey);
            cmbMonthStart.addItem(sValue);
        }   

        // Stored months are keys "1" to "12"; for example "3" selects the text for March.
        if (monthStart != null) {
            cmbMonthStart.setSelectedItem(hmMonthStart.get(monthStart));
        } else {
            cmbMonthStart.setSelectedIndex(-1);
        }
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("MonthStart Combobox: " + e);
    }   
    

    // Populate Day Combobox based on Month
    try {
        // With no stored month, parseInt(null) throws NumberFormatException, the catch logs it and
        // the day combo stays empty until a month is picked.
        int iMonthStart = Integer.parseInt(monthStart); 
        int iNumDays = 0;
        
        // February always gets 28 days, April, June, September and November get 30, and every
        // other value gets 31; for example monthStart "4" yields days "1" to "30".
        if (iMonthStart == 2) { iNumDays = 28; } 
        else { 
            if (iMonthStart == 4 || iMonthStart == 6 || iMonthStart == 9 || iMonthStart == 11) {
                iNumDays = 30;
            } else { iNumDays = 31; }        
        }        
        
        // Days are added as strings so they match the stored DayStart value directly in
        // setSelectedItem.
        for (int i=1; i <=iNumDays; i++) {
            Integer j = new Integer(i);
            cmbDayStart.addItem(j.toString());
        }
        
        if (dayStart !=null) {
            cmbDayStart.setSelectedItem(dayStart);
        } else {
            cmbDayStart.setSelectedIndex(-1);
        }
        
    } catch (Exception e) {
        DSGenPanelFactory.PRINTLN("cmbDayStart Combobox: " + e);
    }
        
        
    // Define a Month ComboBox Listener to Respond when the Month changes
    cmbMonthStart.addItemListener(new ItemListener() {
         // The event item is display text, so it is mapped back to a month key; January's text
         // gives "1", and thus 31 days.
         public void itemStateChanged(ItemEvent e) {
             
             //Take the new MonthStart value
             String sMonthStart = getAttributeFromHashMap(hmMonthStart, e.getItem().toString().trim());
             int iMonthStart = Integer.parseInt(sMonthStart); 
             int iNumDays = 0;
             
             if (iMonthStart == 2) { iNumDays = 28; } 
             else { 
                 if (iMonthStart == 4 || iMonthStart == 6 || iMonthStart == 9 || iMonthStart == 11) {
                     iNumDays = 30;
                 } else { iNumDays = 31; }        
             }
                
             //Store any selected Day value for resetting again.
             String selDayStart = (String)cmbDayStart.getSelectedItem();
             
             //Now update Day-of-Month ComboBox to reflect the new number of Days
             cmbDayStart.removeAllItems();
             
             // After removeAllItems the first addItem selects "1", so a remembered day missing
             // from the new month, such as "31" after switching to April, leaves "1" selected
             // because the combo is not editable.
             for (int i=1; i <=iNumDays; i++) {
                 Integer j = new Integer(i);
                 cmbDayStart.addItem(j.toString());
             }   
             
             // The day is restored only when one was selected; the listener also runs on the
             // deselect event, so the list can be rebuilt twice per change.
             if ( (selDayStart != null) && (selDayStart.length() > 0) ) {
                 cmbDayStart.setSelectedItem(selDayStart);
             }


             
         }
    });
    
} // end constructor

/**
 * Lays out five GridBag rows: label, handle field and select button; property combo; quantity,
 * units and before/after; reference-point combo; and the month/day grid. labelTextKey and
 * buttonTextKey must already be read, since the label and button texts come from them.
 */
private void initComponents() {

    // Load Message strings for panel
    final String sMsgUpdate  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_update");
    final String sMsgTo  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_to");
    final String sMsgDate  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_date");
    final String sMsgYearStart  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_yearStart"); 
    final String sMsgPickMonth  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_pickmonth");
    final String sMsgPickDay  = Studio.messageHandler.getMessage("docushare.content_rule.relative_date_pickday");
 

    JPanel pnl = new JPanel();
    pnl.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();

    // One constraints object is reused for every add; GridBagLayout copies it on each add, but
    // values set earlier carry over, so each add resets gridx, gridy and gridwidth.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5, 10, 5, 10); // (top, left, bottom, right)
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1.0;
    c.weighty = 1.0;

    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;

    JLabel labelHandle = new JLabel(Studio.messageHandler.getMessage(labelTextKey));
    pnl.add(labelHandle, c);

    mTextField = new JTextField(20);
    if (attribute != null) { mTextField.setText(attribute); }

    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 2;
    pnl.add(mTextField, c);

    JButton aJButton = new JButton(Studio.messageHandler.getMessage(buttonTextKey));
    // Opens the document selection dialog seeded with the current handle text, writes the result
    // back, then posts an action event so the Enter listener reloads the property list.
    aJButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            DSGenPanelFactory.PRINTLN(HEADER+"show UserAndGroupDialog from JButton ActionListener");

            //DocumentSelectionDialog constructor args
            //    (DSSession dsSession, String parent, String selectionItems,
            //        boolean allowMultiple)
            DocumentSelectionDialog dialog = new DocumentSelectionDialog(StudioUtility.getDSSession(),
                mTextField.getText(), selectionItems, allowMultiple);
            mTextField.setText(dialog.getSelectedDocuments());
            mTextField.postActionEvent();
        }
    });

    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 1;
    pnl.add(aJButton, c);
    
    //Second Row
    c.gridx = 0;
    c.gridy = 1;
    c.gridwidth = 1;
    JLabel labelUpdate = new JLabel( sMsgUpdate );
    pnl.add(labelUpdate, c);

    // fill cmb for Property list;
    c.gridx = 1;
    c.gridy = 1;
    c.gridwidth = 3;
    cmbProperty = new JComboBox();
    // During construction the handle field is normally still empty here, so the property list is
    // filled later once the stored handle is set.
    if ( (mTextField.getText() != null) &&
            (mTextField.getText().length() > 0) ) {
        populatePropertyList();
    } 
    // Editable so a property name can be typed by hand; saveAll stores whatever non-empty text is
    // selected or typed.
    cmbProperty.setEditable(true);
    pnl.add(cmbProperty, c);

    //Third Row
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    JLabel labelTo = new JLabel( sMsgTo );
    pnl.add(labelTo, c);
    
    // Period Quantity
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 1;
    textFieldPeriodQty = new JTextField();
    pnl.add(textFieldPeriodQty, c);
    
    // PeriodUnits ComboBox
    c.gridx = 2;
    c.gridy = 2;
    c.gridwidth = 1;
    cmbPeriodUnits = new JComboBox();
    pnl.add(cmbPeriodUnits, c);
    
    // BeforeAfter ComboBox
    c.gridx = 3;
    c.gridy = 2;
    c.gridwidth = 1;
    cmbBeforeAfter = new JComboBox();
    pnl.add(cmbBeforeAfter, c); 
    
    //Fourth Row
    c.gridx = 0;
    c.gridy = 3;
    c.gridwidth = 1;
    JLabel labelDate = new JLabel( sMsgDate );
    pnl.add(labelDate, c);
    
    // RelativeDate Combo Box
    c.gridx = 1;
    c.gridy = 3;
    c.gridwidth = 3;
    cmbRelativeDate = new JComboBox();
    pnl.add(cmbRelativeDate, c);
    
    // Make a MonthDay Combo Panel to put under Relative Date
    JPanel pnlMonthDay = new JPanel();
    // Three rows by two columns with a 25-pixel horizontal gap, filled row by row: the year-start
    // header with a blank spacer, then the month and day labels, then the month and day combos
    // under their labels.
    GridLayout gLayout = new GridLayout(3,2,25,0);
    pnlMonthDay.setLayout(gLayout);

    // Label: start of "year" for precise QUARTER calculations
    labelYearStartDate = new JLabel( sMsgYearStart );
    pnlMonthDay.add(labelYearStartDate);
    pnlMonthDay.add(new JLabel(" "));
    
    // Label: Select Month
    labelPickMonth = new JLabel( sMsgPickMonth );
    pnlMonthDay.add(labelPickMonth);
    
    // Label: Select Day
    labelPickDay = new JLabel( sMsgPickDay );
    pnlMonthDay.add(labelPickDay);
    
    // MonthStart Combo Box
    cmbMonthStart = new JComboBox();
    pnlMonthDay.add(cmbMonthStart);
    

    // DayStart Combo Box
    cmbDayStart = new JComboBox();
    pnlMonthDay.add(cmbDayStart);
    
    // The month/day grid sits in row 4 under the reference-point combo, spanning columns 1 and 2.
    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 2;
    pnl.add(pnlMonthDay, c);

    
    add(pnl);

} // end initComponents()
    
// DSGenSubPanelIF implementation
@Override
public boolean isDirty() { return true; }

/**
 * Convenience method which sets the attribute or adds a new
 * attribute if it does not already exist.
 * @param name attribute name
 * @param value attribute value
 */
private void setValue(String name,String value) {
    // Updates the attribute under whichever lookup finds it first, the false flag and then the
    // true flag, and otherwise adds a new attribute typed as java.lang.String with the false flag.
    if (t.attributeExists(name, false)) {
        t.setAttribute(name,value, false);
    }
    else if (t.attributeExists(name, true)) {
        t.setAttribute(name, value, true);
    }
    else {
        t.addAttribute(name, value, "java.lang.String", false);
    }
}

/**
 * Convenience method which sets the attribute or adds a new
 * attribute if it does not already exist.
 * @param name attribute name
 * @param value attribute value
 */
private void setValueInteger(String name,Integer value) {
    // Same lookup order as setValue, but a newly added attribute is typed as java.lang.Integer.
    if (t.attributeExists(name, false)) {
        t.setAttribute(name,value, false);
    }
    else if (t.attributeExists(name, true)) {
        t.setAttribute(name,value, true);
    }
    else {
        t.addAttribute(name, value, "java.lang.Integer", false);
    }
}

/**
 * Each empty or unmapped selection is skipped, so the task keeps its previous value for that
 * attribute; only DSObjectHandle is always written, even as an empty string. Month and day are
 * written whenever selected, even if their controls are hidden.
 */
@Override
public void saveAll() {
    
    // Update Document Field
    setValue("DSObjectHandle", mTextField.getText().trim());
  
    // Update Property;
    String selProperty = (String)cmbProperty.getSelectedItem();
    if ( (selProperty != null) &&
            (selProperty.length() > 0) ) 
    { 
        setValue("Property", selProperty);
    }

    // Update TextField: PeriodQuantity
     String sTextFieldPeriodQty = textFieldPeriodQty.getText().trim();
     if ( (sTextFieldPeriodQty != null) &&
            (sTextFieldPeriodQty.length() > 0) ) 
    {
         // parseInt throws NumberFormatException for text such as "abc"; validateAll rejects that
         // text first, so it must succeed before saveAll is called.
         Integer iTextFieldPeriodQty = Integer.parseInt(sTextFieldPeriodQty);
         setValueInteger("PeriodQuantity", iTextFieldPeriodQty);
    }
    
    // Update PeriodUnits
    String selPeriodUnitsCmb = (String)cmbPeriodUnits.getSelectedItem();
    if ( (selPeriodUnitsCmb != null) &&
            (selPeriodUnitsCmb.length() > 0) ) 
    {
        // The combo holds display text, so it is mapped back to the stored key, for example the
        // week text gives "week".
        String selPeriodUnits = getAttributeFromHashMap(hmPeriodUnits, selPeriodUnitsCmb);
        if (selPeriodUnits != null) {
            setValue("PeriodUnits", selPeriodUnits);
        }
    }
    
    // Update BeforeAfter
    String selBeforeAfterCmb = (String)cmbBeforeAfter.getSelectedItem();
    if ( (selBeforeAfterCmb != null) &&
            (selBeforeAfterCmb.length() > 0) ) 
    {
        String selBeforeAfter = getAttributeFromHashMap(hmBeforeAfter, selBeforeAfterCmb);
        if (selBeforeAfter != null) {
            setValue("BeforeAfter", selBeforeAfter);
        }
    }
    
    // Update RelativeDate
    String selRelativeDateCmb = (String)cmbRelativeDate.getSelectedItem();
    if ( (selRelativeDateCmb != null) &&
            (selRelativeDateCmb.length() > 0) ) 
    {
        String selRelativeDate = getAttributeFromHashMap(hmRelativeDate, selRelativeDateCmb);
        if (selRelativeDate != null) {
            setValue("RelativeDate", selRelativeDate);
        }
    }
    
    // Update MonthStart
    String selMonthStartCmb = (String)cmbMonthStart.getSelectedItem();
    if ( (selMonthStartCmb != null) &&
            (selMonthStartCmb.length() > 0) ) 
    {
        // Month text maps back to its number key, such as March's text to "3", matching what the
        // day-list code parses.
        String selMonthStart = getAttributeFromHashMap(hmMonthStart, selMonthStartCmb);
        if (selMonthStart != null) {
            setValue("MonthStart", selMonthStart);
        }
    }
    
    // Update DayStart
    String selDayStart = (String)cmbDayStart.getSelectedItem();    
    // Day items are already plain number strings, so they are stored without a map lookup.
    if ( (selDayStart != null) &&
            (selDayStart.length() > 0) ) 
    {
        setValue("DayStart", selDayStart);
    }
    

}

@Override
public boolean validateAll() {

  
    // Validate TextField Quantity, if already set
    String sTextFieldPeriodQty = textFieldPeriodQty.getText().trim();
    // An empty quantity passes; only non-empty text must parse, so "-3" passes while "12x" or
    // "99999999999", which overflows int, fails.
    if ( (sTextFieldPeriodQty != null) &&
            (sTextFieldPeriodQty.length() > 0) ) 
    {
        try
        {
            Integer.parseInt(sTextFieldPeriodQty);
        }
        catch (final NumberFormatException nfe)
        {
            // The rejected text is passed as the message argument so the warning can show the
            // value the user typed.
            String periodQtyvalue[] = new String[1];
            periodQtyvalue[0] = sTextFieldPeriodQty;
           JOptionPane.showMessageDialog(DSGenSetRelativeDateSubPanel.this, Studio.messageHandler.getMessage("message.save_attributes_warning", periodQtyvalue), Studio.messageHandler.getMessage("title.warning"), JOptionPane.WARNING_MESSAGE);
           
           return (false);
        }
        
    }
    
    // Only the quantity is checked, so a missing handle, property or unit still validates.
    return (true);
}


/**
* Convenience method to add document properties to combobox.
*/
private void populatePropertyList() {
   
    // reuse method and add items to the (initially)existing combobox (JComboBox)
    try {
        // The list is cleared first so repeated calls, one for each Enter or dialog pick, do not
        // pile up duplicates.
        cmbProperty.removeAllItems();
        
        if ( (mTextField.getText() != null) &&
                (mTextField.getText().length() > 0) ) {

            // Loads the object named by the handle with all properties so its property descriptors
            // can be inspected.
            DSObject dsObject = dsSession.getObject(new DSHandle(mTextField.getText().trim()), 
                    DSSelectSet.ALL_PROPERTIES);

            DSPropDesc[] propDescs = dsObject.getPropDescs();

            for ( int i=0; i< propDescs.length; i++ ) {
                // Only date-typed properties that are not read-only are offered, since the panel
                // sets a date value.
                if (propDescs[i].getType() == DSPropTypes.DATE) {
                    if (!propDescs[i].isReadOnly()) {
                       cmbProperty.addItem(propDescs[i].getName());
                    }
                }
            }
        } 
    } catch (DSException e) {
      System.out.println(HEADER+" populateCurrentProperties() " + e);
      // A session error leaves the property list empty rather than showing the previous object's
      // properties.
      cmbProperty.removeAllItems();
    }

}

/**
* Return the key string from the given HashMap with the given value string.
*/
private String getAttributeFromHashMap(LinkedHashMap<String,String> hMap, final String  sValue) {
    // Reverse lookup by linear scan over the map in insertion order, comparing display text
    // without regard to letter case.
    String sValueItem;
    String sKey;

    for (Iterator<String> iterator = hMap.keySet().iterator();  iterator.hasNext();) {
        sKey = iterator.next();
        sValueItem = hMap.get(sKey);

        // The first key whose text matches wins, so two display texts equal apart from case would
        // always resolve to the earlier key.
        if ( sValueItem.compareToIgnoreCase(sValue) == 0 ) {
            return sKey;
        }
    }

    System.out.println("Key for " + sValue + " is not found");
    // Callers in saveAll test for null and skip the write when the text is not in the map, such as
    // an empty or changed message.
    return null;
}


}
