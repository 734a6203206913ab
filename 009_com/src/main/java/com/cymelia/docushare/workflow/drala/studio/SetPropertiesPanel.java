/*
 * Edits the property values that a set-properties task stores. The constructor reads the names
 * listed in "AttributeNames", the value attribute for each name, and the "IsAppend" flag into the
 * table and checkbox. Edits stay only in the Swing models until saveAll writes them back through
 * setValue.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.workflow.Task;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the properties a set-properties task gives its DocuShare object: a table of property
 * names and values, and whether values are appended to the existing ones. They are kept in the
 * task's attributes: "AttributeNames" lists the names, one attribute per name holds its value,
 * and "IsAppend" the append flag.
 */
public class SetPropertiesPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Task mTask;
    /**
     * Column 0 holds the property name and column 1 its value; the rows come from the task and
     * from the Add button.
     */
    private final DefaultTableModel mModel = new DefaultTableModel(new Object[] { "Property", "Value" }, 0);
    private final JTable mTable = new JTable(mModel);
    private final JCheckBox mAppend = new JCheckBox("Append to existing values");

    public SetPropertiesPanel(Task task) {
        mTask = task;
        setLayout(new BorderLayout());
        // This is a comma-separated list of names, and each name is trimmed before its own
        // attribute is read.
        String names = (String) task.retrieveAttribute("AttributeNames");
        if (names != null) {
            StringTokenizer st = new StringTokenizer(names, ",");
            while (st.hasMoreTokens()) {
                String name = st.nextToken().trim();
                Object value = task.retrieveAttribute(name);
                // A name with no stored value shows an empty cell.
                mModel.addRow(new Object[] { name, value == null ? "" : value.toString() });
            }
        }
        // A missing flag leaves the checkbox unchecked.
        Boolean append = (Boolean) task.retrieveAttribute("IsAppend");
        mAppend.setSelected(append != null && append.booleanValue());
        add(new JScrollPane(mTable), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton add = new JButton("Add");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mModel.addRow(new Object[] { "", "" });
            }
        });
        JButton remove = new JButton("Remove");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] rows = mTable.getSelectedRows();
                // Removes rows from the bottom up so that the selected indexes still point at the
                // right rows.
                for (int i = rows.length - 1; i >= 0; i--) mModel.removeRow(rows[i]);
            }
        });
        buttons.add(add);
        buttons.add(remove);
        buttons.add(mAppend);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Rewrites an attribute that already exists under either flag value, checking false first, so
     * an existing one is never duplicated. Only a name found neither way is added, with the given
     * type and the flag false.
     */
    private void setValue(String name, Object value, String type) {
        if (mTask.attributeExists(name, false)) {
            mTask.setAttribute(name, value, false);
        } else if (mTask.attributeExists(name, true)) {
            mTask.setAttribute(name, value, true);
        } else {
            mTask.addAttribute(name, value, type, false);
        }
    }

    /** Writes the table and the append flag to the task. */
    public void saveAll() {
        // Commits the cell still being typed into the model; without this, that edit would not be
        // saved.
        if (mTable.isEditing()) {
            mTable.getCellEditor().stopCellEditing();
        }
        StringBuffer names = new StringBuffer();
        for (int row = 0; row < mModel.getRowCount(); row++) {
            String name = String.valueOf(mModel.getValueAt(row, 0)).trim();
            // Rows with a blank name are skipped, along with their values. For example, the rows
            // (a,1), (blank,x) and (b,2) save the names "a,b". A name that appears in two rows is
            // listed twice and keeps the later row's value.
            if (name.length() == 0) continue;
            if (names.length() > 0) names.append(",");
            names.append(name);
            setValue(name, String.valueOf(mModel.getValueAt(row, 1)), "java.lang.String");
        }
        setValue("AttributeNames", names.toString(), "java.lang.String");
        // Stored as a Boolean, which is the type the constructor casts back to.
        setValue("IsAppend", Boolean.valueOf(mAppend.isSelected()), "java.lang.Boolean");
    }
}
